/*
 * Plays a one-shot "item obtained" animation on a full-screen custom view and then finishes the
 * activity. Intent extras pick the mode and starting touch point. The image to animate comes from
 * static fields that must be set before launch, and onDestroy recycles them. Each frame, onDraw
 * draws the image, calls update to advance a state machine, then invalidates. The image pops in,
 * flies toward a target point, and either fades out there or bursts into three colours of
 * particles. Tutorial mode runs this twice, the second pass using bitmap2.
 */
package com.renvimex.walkertouch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import java.util.Random;

public class GetEffectActivity extends Activity {

	/**
	 * Mode values come from the "mode" extra. Each one sets the start position, the target point,
	 * and whether the run ends with a fade at the target or with a particle burst.
	 */
	public static final int MODE_TUTORIAL   = 0;
	public static final int MODE_ITEM_MYROOM = 4;
	public static final int MODE_MYAREA = 5;
	public static final int MODE_ADD_MARKET = 6;
	public static final int MODE_GET_ITEM_MYROOM = 7;
	public static final int MODE_GET_SEAL = 8;

	private float touchX;
	private float touchY;

	private int mode;
	private boolean eventFlag = false;

	/**
	 * Runs once, on the first frame that is actually drawn, and is then cleared. Because it is
	 * static, the caller assigns it before starting the activity.
	 */
	public static Runnable initTask;
	/**
	 * These images are handed over by the launcher. init replaces bitmap and bitmap2 with scaled
	 * copies, and onDestroy recycles whatever the fields hold at that time.
	 */
	public static Bitmap bitmap, bitmap2, bitmap3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mode = getIntent().getIntExtra("mode", MODE_ITEM_MYROOM);
		eventFlag = getIntent().getBooleanExtra("eventFlag", false);
		touchX = getIntent().getFloatExtra("touchX", C.DEVICE_WIDTH/2);
		// The header height and width/8 are added to the passed value and to the default alike.
		// For example, with touchY 100, headerHeight 60 and width 480, the result is 100 + 60 + 60
		// = 220.
		touchY = getIntent().getFloatExtra("touchY", MainTabActivity.contentsHeight - C.DEVICE_WIDTH/6) + MainTabActivity.headerHeight + C.DEVICE_WIDTH/8;


		setContentView(new GetEffectView(this));

		// The finishing branch in update sets this button back with updateRightButton(4) for the
		// same two modes.
		if(mode == MODE_GET_ITEM_MYROOM || mode == MODE_ITEM_MYROOM)
			MainTabActivity.headerView.updateRightButton(13);
	}


	@Override
    protected void onDestroy() {
        super.onDestroy();

        if(bitmap != null)
        	bitmap.recycle();
        if(bitmap2 != null)
        	bitmap2.recycle();
        if(bitmap3 != null)
        	bitmap3.recycle();
    }

	/**
	 * Back returns false without calling super, so the default back handling never runs and the
	 * animation cannot be cut short.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {

		if(keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}

		return super.onKeyDown(keyCode, keyEvent);
	}

	private class GetEffectView extends View
	{
		/**
		 * States advance BIG1, SMALL1, BIG2, SMALL2, MOVE, then PARTICLE (for some modes) and END.
		 * MODE_ITEM_MYROOM starts directly at MOVE.
		 */
		private static final int STATE_BIG1    = 1;
		private static final int STATE_SMALL1  = 2;
		private static final int STATE_BIG2    = 3;
		private static final int STATE_SMALL2  = 4;
		private static final int STATE_MOVE    = 5;
		private static final int STATE_PARTICLE = 6;
		private static final int STATE_END  = 7;

		private static final int PARTICLE_NUM = 18;



		private float centerX;
		private float centerY;
		/**
		 * Rises only in BIG1 for tutorial and market modes, then counts down by 20 per frame in
		 * END; the activity finishes once it drops below zero.
		 */
		private int alpha = 0;
		private int imageAlpha = 0xff;

		private float scale = 1.0f;
		private float addScale = 0.07f;
		private RectF dst = new RectF();

		/**
		 * onDraw draws nothing until startCounter reaches 10. init sets it to 9 for the two GET
		 * modes, so they wait one frame, while the other modes wait ten.
		 */
		private int  startCounter = 0;
		private int  counter = 0;
		private int  state;
		private float targetX;
		private float targetY;
		private float velX;
		private float velY;

		private Random rand = new Random();

		private Bitmap particleBitmap;
		private Bitmap particleBitmap2;
		private Bitmap particleBitmap3;
		private Particle[] particleList;
		private Particle[] particleList2;
		private Particle[] particleList3;

		private boolean mapGetEndFlag = false;
		private boolean endFlag = false;

		private int width;


		public GetEffectView(Context con) {
			super(con);

			if(mode == MODE_ITEM_MYROOM)
				state = STATE_MOVE;
			else
				state = STATE_BIG1;

			width = C.DEVICE_WIDTH;

			particleBitmap = C.loadBitmap(con, R.drawable.particle_blue);
			particleBitmap2 = C.loadBitmap(con, R.drawable.particle_white);
			particleBitmap3 = C.loadBitmap(con, R.drawable.particle_yellow);


		}

		/**
		 * init reads getWidth() and getHeight(), which the view has by the time its window gains
		 * focus. Any later focus change before endFlag is set restarts the animation from its
		 * first state.
		 */
		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			super.onWindowFocusChanged(hasFocus);

			if(!endFlag)
				init();
		}

		private void init() {

			// The longer side is scaled to width*254/480, in integer arithmetic evaluated left to
			// right. For example, with width 480 a 300x200 image becomes 254 x (254*200/300) =
			// 254x169.
			if(mode != MODE_ITEM_MYROOM && bitmap != null && !bitmap.isRecycled()) {
				if(bitmap.getWidth() > bitmap.getHeight()) {
					bitmap = Bitmap.createScaledBitmap(bitmap, width*254 / 480, width*254 / 480 * bitmap.getHeight() / bitmap.getWidth(), true);
				}
				else if(bitmap.getWidth() < bitmap.getHeight()) {
					bitmap = Bitmap.createScaledBitmap(bitmap, width*254 / 480 * bitmap.getWidth() / bitmap.getHeight(), width*254 / 480, true);
				}
				else {
					bitmap = Bitmap.createScaledBitmap(bitmap, width*254 / 480, width*254 / 480, true);
				}
			}

			if(mode != MODE_ITEM_MYROOM && bitmap2 != null && !bitmap2.isRecycled()) {
				// bitmap2 is forced square at the same size, whatever its aspect ratio.
				bitmap2 = Bitmap.createScaledBitmap(bitmap2, width*254 / 480, width*254 / 480, true);
			}

			centerX = getWidth()/2.0f;
			particleList = null;
			particleList2 = null;
			particleList3 = null;
			imageAlpha = 0xff;
			counter = 0;
			startCounter = 0;

			if(mode == MODE_ITEM_MYROOM) {
				centerY = MainTabActivity.headerHeight + MainTabActivity.contentsHeight/2;
				targetX = width*453/480;
				targetY = MainTabActivity.headerHeight/2;

				// The first step covers a tenth of the distance. In MOVE the velocity is then
				// recomputed each frame as 1/13 of the remaining gap.
				velX = (targetX - centerX)/10.0f;
				velY = (targetY - centerY)/10.0f;

				scale = 1.0f;
				// The shrink step starts at scale/54 and grows 0.5% per frame in MOVE.
				addScale = scale/54;

				state = STATE_MOVE;
			}
			else if(mode == MODE_GET_ITEM_MYROOM || mode == MODE_GET_SEAL) {
				startCounter = 9;

				state = STATE_BIG1;

				centerX = touchX;
				targetX = getWidth()/2.0f;
				centerY = touchY;
				targetY = MainTabActivity.headerHeight + MainTabActivity.contentsHeight/2;

				velY = (targetY - centerY)/300.0f;

				addScale = 0.07f;

				// The divisor is an integer. With width 480 this gives 160/254, about 0.63.
				scale = (width/3.0f) / ((width*254 / 480));
			}
			else {
				state = STATE_BIG1;

				centerX = getWidth()/2.0f;
				targetX = getWidth()/2.0f;
				centerY = getHeight() - MainTabActivity.tabHeight - width/6;
				targetY = MainTabActivity.headerHeight + MainTabActivity.contentsHeight/2;

				velY = (targetY - centerY)/300.0f;

				scale = 0.0f;
				addScale = 0.07f;
			}


			// ITEM_MYROOM draws the bitmap at full scale, centred. Every other mode draws it at
			// two thirds of the scale, centred, because left is offset by a third and the width is
			// two thirds.
			if(mode == MODE_ITEM_MYROOM)
				dst.left = centerX - bitmap.getWidth()*scale/2;
			else
				dst.left = centerX - bitmap.getWidth()*scale/3;


			if(mode == MODE_ITEM_MYROOM) {
				dst.top = centerY - bitmap.getHeight()*scale/2;
				dst.right = dst.left + bitmap.getWidth()*scale;
				dst.bottom = dst.top + bitmap.getHeight()*scale;
			}
			else {
				dst.top = centerY - bitmap.getHeight()*scale/3;
				dst.right = dst.left + bitmap.getWidth()*scale*2/3;
				dst.bottom = dst.top + bitmap.getHeight()*scale*2/3;
			}

			// In tutorial, the first pass announces tab 1; when init reruns after mapGetEndFlag is
			// set, the second pass announces tab 2. The matching addTab call happens in update,
			// when the image has shrunk in MOVE.
			if(mode == MODE_TUTORIAL) {
				if(mapGetEndFlag) {
					MainTabActivity.tabActivity.addTabBefore(2);
					Toast.makeText(GetEffectActivity.this , "はじめての方に\n『カレンダー』機能も\nプレゼント！", Toast.LENGTH_SHORT).show();
				}
				else {
					MainTabActivity.tabActivity.addTabBefore(1);
					Toast.makeText(GetEffectActivity.this , "はじめての方に\n『マップ』機能を\nプレゼント！", Toast.LENGTH_SHORT).show();
				}
			}

			if(mode == MODE_ADD_MARKET) {
				MainTabActivity.tabActivity.addTabBefore(3);
				Toast.makeText(GetEffectActivity.this , "新しくゆぴと店長のストアが\n開店しました", Toast.LENGTH_SHORT).show();
			}
		}


		@Override
		protected void onDraw(Canvas canvas) {

			// The first frames only count up, but invalidate still runs, so the redraw loop keeps
			// going until finish.
			if(startCounter < 10) {
				startCounter++;
			}
			else {
				if(initTask != null) {
					initTask.run();
					initTask = null;
				}

				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

				paint.setAlpha(imageAlpha);
				// bitmap2 replaces bitmap after the tutorial's first pass.
				if(mapGetEndFlag) {
					canvas.drawBitmap(bitmap2, new Rect(0, 0, bitmap2.getWidth(), bitmap2.getHeight()), dst, paint);
				}
				else {
					canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), dst, paint);
				}

				// The particle lists are null outside STATE_PARTICLE; they are created in MOVE and
				// cleared by init.
				if(state == STATE_PARTICLE) {
					for(Particle particle: particleList)
						particle.draw(canvas);
					for(Particle particle: particleList2)
						particle.draw(canvas);
					for(Particle particle: particleList3)
						particle.draw(canvas);
				}

				update();
			}
			invalidate();
		}

		private void update() {

			switch(state) {
			case STATE_BIG1:
				if(mode == MODE_TUTORIAL || mode == MODE_ADD_MARKET) {
					alpha += 30;
					if(alpha > 170)
						alpha = 170;
				}

				// Scale closes 1/2.4 of its gap to 2.15 each frame. Starting from 0, the gap is
				// 2.15*(1.4/2.4)^n, so on frame 7 the scale is about 2.1006 and the state
				// switches. The position likewise closes a third of its remaining gap to the
				// target each frame.
				addScale = (2.15f - scale)/2.4f;
				scale += addScale;

				centerX += velX;
				centerY += velY;

				velX = (targetX - centerX)/3;
				velY = (targetY - centerY)/3;

				if(scale > 2.1f) {
					addScale = 0.1f;
					state = STATE_SMALL1;
				}
				break;
			case STATE_SMALL1:
				// Shrink speed starts at 0.1 and accelerates by 0.004 each frame until the scale
				// falls below 1.35.
				addScale += 0.004f;
				scale -= addScale;

				if(scale < 1.35f) {
					addScale = 0.04f;

					state = STATE_BIG2;
				}
				break;
			case STATE_BIG2:
				// Eases toward 1.75 by a third of the gap each frame, switching once the scale
				// passes 1.7.
				addScale = (1.75f - scale)/3.0f;
				scale += addScale;

				if(scale > 1.7f) {
					addScale = 0.04f;

					state = STATE_SMALL2;
				}
				break;
			case STATE_SMALL2:
				addScale += 0.002f;
				scale -= addScale;

				// Scale is clamped to 1.5 before MOVE starts. The 1/300 velocities are replaced by
				// 1/13 easing once MOVE begins moving.
				if(scale < 1.5f) {
					scale = 1.5f;

					velX = (targetX - centerX)/300.0f;
					velY = (targetY - centerY)/300.0f;

					addScale = scale/54.0f;
					state = STATE_MOVE;

					// By default the target is the vertical centre of the tab bar; GET_ITEM_MYROOM
					// and MYAREA move it to the header instead.
					targetY = getHeight() - MainTabActivity.tabHeight/2;

					switch(mode) {
					case MODE_TUTORIAL:
						if(mapGetEndFlag)
							targetX = width*5/8;
						else
							targetX = width/2;
						break;
					case MODE_ADD_MARKET:
						targetX = width*7/8;
						break;
					case MODE_GET_ITEM_MYROOM:
						targetX = width*453/480;
						targetY = MainTabActivity.headerHeight/2;
						break;
					case MODE_MYAREA:
						targetX = width*56/480;
						targetY = MainTabActivity.headerHeight/2;
						break;
					case MODE_GET_SEAL:
						targetX = width*5/8;
						break;
					default:
						targetX = width/2;
					}
				}
				break;
			case STATE_MOVE:
				// counter increases on every MOVE frame, so the image waits 31 frames before
				// moving. ITEM_MYROOM, which skips the pop-in, moves at once. Image alpha drops by
				// 2 per frame while moving.
				if(counter > 30 || mode == MODE_ITEM_MYROOM) {
					imageAlpha -= 2;

					centerX += velX;
					centerY += velY;

					velX = (targetX - centerX)/13.0f;
					velY = (targetY - centerY)/13.0f;

					scale -= addScale;
					addScale *= 1.005f;

					if(mode == MODE_ITEM_MYROOM || mode == MODE_GET_ITEM_MYROOM) {
						// The image ends once it passes the target to the right or above it, or
						// once the scale or alpha goes negative. MYAREA tests the left side
						// instead, since its target lies on the left.
						if(scale < 0 || centerX > targetX || centerY < targetY || imageAlpha < 0) {
							scale = 0.0f;
							imageAlpha = 0;
							state = STATE_END;
						}
					}
					else if(mode == MODE_MYAREA) {
						if(scale < 0 || centerX < targetX || centerY < targetY || imageAlpha < 0) {
							scale = 0.0f;
							imageAlpha = 0;
							state = STATE_END;
						}
					}
					else if(scale < 0.2f) {
						if(mode == MODE_TUTORIAL) {
							if(mapGetEndFlag)
								MainTabActivity.tabActivity.addTab(2);
							else
								MainTabActivity.tabActivity.addTab(1);
						}
						else if(mode == MODE_ADD_MARKET) {
							MainTabActivity.tabActivity.addTab(3);
						}

						scale = 0.0f;
						imageAlpha = 0;
						state = STATE_PARTICLE;

						particleList = new Particle[PARTICLE_NUM];
						for(int i=0; i<PARTICLE_NUM; i++) {
							particleList[i] = new Particle(centerX, centerY, 0, i);
						}
						particleList2 = new Particle[PARTICLE_NUM];
						for(int i=0; i<PARTICLE_NUM; i++) {
							particleList2[i] = new Particle(centerX, centerY, 1, i);
						}
						particleList3 = new Particle[PARTICLE_NUM];
						for(int i=0; i<PARTICLE_NUM; i++) {
							particleList3[i] = new Particle(centerX, centerY, 2, i);
						}
					}
				}
				counter++;
				break;
			case STATE_PARTICLE:
				// All particles are created on the same frame and updated once per frame, so they
				// report done together after 81 updates.
				for(Particle particle: particleList)
					if(particle.update())
						state = STATE_END;
				for(Particle particle: particleList2)
					if(particle.update())
						state = STATE_END;
				for(Particle particle: particleList3)
					if(particle.update())
						state = STATE_END;

				break;
			case STATE_END:
				// The first time tutorial mode reaches END, it reruns init for a second pass with
				// bitmap2; the next time it falls through to the fade-out.
				if(mode == MODE_TUTORIAL && !mapGetEndFlag) {
					mapGetEndFlag = true;

					init();
				}
				else {
					alpha -= 20;
					if(alpha < 0) {
						alpha = 0;
						endFlag = true;

						if(mode == MODE_GET_ITEM_MYROOM || mode == MODE_ITEM_MYROOM)
							MainTabActivity.headerView.updateRightButton(4);

						GetEffectActivity.this.finish();
					}
				}
				break;
			}


			// The destination rectangle is recomputed with the same rule init uses, so the drawn
			// size follows scale and centre.
			if(mode == MODE_ITEM_MYROOM)
				dst.left = centerX - bitmap.getWidth()*scale/2;
			else
				dst.left = centerX - bitmap.getWidth()*scale/3;

			if(mode == MODE_ITEM_MYROOM) {
				dst.top = centerY - bitmap.getHeight()*scale/2;
				dst.right = dst.left + bitmap.getWidth()*scale;
				dst.bottom = dst.top + bitmap.getHeight()*scale;
			}
			else {
				dst.top = centerY - bitmap.getHeight()*scale/3;
				dst.right = dst.left + bitmap.getWidth()*scale*2/3;
				dst.bottom = dst.top + bitmap.getHeight()*scale*2/3;
			}
		}

		private class Particle
		{
			private float x;
			private float y;
			private RectF dst;
			private float velX;
			private float velY;
			private int  counter = 0;
			private float sizeX;
			private float sizeY;
			private int alpha;
			private int type;

			public Particle(float posX, float posY, int t, int number) {
				x = posX;
				y = posY;
				type = t;
				// nextInt(50) is in 0..49, so the starting alpha
				// is 206..255.
				alpha = 0xff - rand.nextInt(50);

				// The initial vertical speed ranges from -4.8 to -16.8, so particles always start
				// moving upward.
				velY = -4.8f - rand.nextFloat()*12;

				// Indices 0 to 8 drift left and 9 to 17 drift right, so each colour splits evenly.
				if(number < 9)
					velX = -rand.nextFloat()*4;
				else
					velX =  rand.nextFloat()*4;

				// Size is 0.5 to 1.5 times the blue particle bitmap's size, for all three colours.
				float tmpSize = 0.5f + rand.nextFloat();
				sizeX = particleBitmap.getWidth()*tmpSize;
				sizeY = particleBitmap.getHeight()*tmpSize;

				dst = new RectF();
			}

			public boolean update() {
				x += velX;
				y += velY;
				alpha -= 4;

				// Upward speed decays 5% per frame until it is slower than 0.1, then flips to a
				// downward 0.2 that grows 20% per frame. This makes the particle rise, slow and
				// fall.
				velX *= 0.98f;

				if(velY < 0) {
					velY *= 0.95f;

					if(velY > -0.1f)
						velY = 0.2f;
				}
				else {
					velY *= 1.2f;
				}

				counter++;

				// Starting alpha is at most 255 and falls by 4 per frame, so it reaches the 0
				// clamp within 64 frames, before update returns true on call 81.
				if(alpha < 0)
					alpha = 0;

				if(counter > 80)
					return true;
				else
					return false;
			}

			/**
			 * Draws the chosen colour's bitmap stretched into a rectangle of sizeX by sizeY,
			 * centred on the particle.
			 */
			public void draw(Canvas canvas) {
				dst.left = x - sizeX/2;
				dst.top = y - sizeY/2;
				dst.right = x + sizeX/2;
				dst.bottom = y + sizeY/2;

				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setAlpha(alpha);

				Bitmap bitmap;

				if(type == 0)
					bitmap = particleBitmap;
				else if(type == 1)
					bitmap = particleBitmap2;
				else
					bitmap = particleBitmap3;

				canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), dst, paint);
			}

		}
	}
}
