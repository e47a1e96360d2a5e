package com.renvimex.walkertouch;

import android.app.ActivityGroup;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import java.io.InputStream;
import java.util.ArrayList;

public class TopPageActivity extends ActivityGroup implements MainTabActivity.TabCallback, Animation.AnimationListener {

	public static class CategoryCustomDetailScrollViewRestoreData {
		int scrollY;
		float pow;
	}
	private class CategoryCustomDetailScrollView extends ReloadScrollView{
		
		private CustomDetailData data = null;
		private boolean zoomFlag = false;
		private View shadow = null;
		private FrameLayout bannerFrame = null;
		private int bannerFrameHeight = 0;
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if(zoomFlag && customHorizontalScrollView != null) {
				float touchRawY = event.getRawY();
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					if(!touchFlag) {
						autoPickUpMoveFlag = false;
						if(updateCustomDetailTask != null){
							updateCustomDetailTask.cancel(true);
						}
						touchY = touchRawY;
						addPow = 0;
						touchFlag = true;	
					}
					break;
				// Release re-enables automatic movement and restarts the update task. Any running
				// task is cancelled first, so only one runs at a time.
				case MotionEvent.ACTION_UP:
					autoPickUpMoveFlag = true;
					if(updateCustomDetailTask != null){
						updateCustomDetailTask.cancel(true);
					}
					updateCustomDetailTask = new UpdateCustomDetailTask();
					updateCustomDetailTask.execute();
					touchFlag = false;
					imageTouch = false;
					break;
				case MotionEvent.ACTION_MOVE:
					
					if(!touchFlag) {
						autoPickUpMoveFlag = false;
						if(updateCustomDetailTask != null){
							updateCustomDetailTask.cancel(true);
						}
						touchY = touchRawY;
						addPow = 0;
						touchFlag = true;	
						
						// タッチイベントをリセットする
						if (!imageTouch) {
							// Send a cancel and then a fresh down at the current point, so the
							// scroll view's own gesture handling starts again from here and the
							// earlier movement is not counted.
							MotionEvent cancelE = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
							dispatchTouchEvent(cancelE);
							
							MotionEvent downE = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, event.getX(), event.getY(), 0);
							dispatchTouchEvent(downE);
						}
					}
					addPow = 0;
					if(touchRawY - touchY > 0) {
						addPow = touchRawY - touchY;
						if (scrollTop || imageTouch) {
							// The zoom ratio comes from the container's current height plus the
							// drag distance. Example: height 400, current height 400, drag 100
							// gives 1.25. This branch only clamps to maxPow; the upward branch
							// below only clamps to minPow.
							pow = (float)(customHorizontalScrollView.getLayoutParams().height + addPow) / (float)height;
						
							if(pow >= maxPow) {
								pow = maxPow;
							}
							if(scroll && !imageTouch) {
								// スクロールしない
								this.smoothScrollTo(0, 0);
								
								// タッチイベントをリセットする
								MotionEvent cancelE = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, event.getX(), event.getY(), 0);
								dispatchTouchEvent(cancelE);
								
								scroll = false;
								
								MotionEvent downE = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, event.getX(), event.getY(), 0);
								dispatchTouchEvent(downE);
							}
						}
						requestLayout();
						
					}else if(touchRawY - touchY < 0) {
						addPow = touchRawY - touchY;
						pow = (float)(customHorizontalScrollView.getLayoutParams().height + addPow) / (float)height;
						
						if(pow <= minPow) {
							pow = minPow;

							// スクロールしない 1度のみ呼ばれるようにする
							if (!scroll) {
								// タッチイベントをリセットする
								MotionEvent cancelE = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
								dispatchTouchEvent(cancelE);
								
								scroll = true;
							
								MotionEvent downE = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, event.getX(), event.getY(), 0);
								dispatchTouchEvent(downE);
								
								scrollFlag = true;
							}
						}
						requestLayout();
					}
					touchY = touchRawY;
					drawFunc();
					break;
				}
				// While zoomed out of scroll mode, or while an image is being touched, the event
				// is consumed so the vertical scroll does not move.
				if(scroll && !imageTouch) {
					return super.onTouchEvent(event);
				} else {
					return true;
				}
			}
			
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				autoPickUpMoveFlag = false;			
				if(updateCustomDetailTask != null){
					updateCustomDetailTask.cancel(true);
				}
				break;
			case MotionEvent.ACTION_UP:
				autoPickUpMoveFlag = true;
				if(updateCustomDetailTask != null){
					updateCustomDetailTask.cancel(true);
				}
				updateCustomDetailTask = new UpdateCustomDetailTask();
				updateCustomDetailTask.execute();
				break;
			}
			return super.onTouchEvent(event);
		}
		
		
		private boolean scrollFlag = false;
		private int width = 0;
		private int height = 0;
		private float pow = 1.0f;
		private float minPow = 0.5f;
		private float maxPow = 2.0f;
		private float addPow = 0.0f;
		private float touchY = 0.0f;
		private boolean scroll = false;			//スクロールの有無
		private boolean scrollTop = true;		//スクロール位置が一番上にあるかどうか
		private boolean imageTouch = false;		//イメージがタッチされているかどうか
		private boolean touchFlag = false;
		private boolean _restoreMode = false;	// 保存状態から復元中かどうか
		
		private void drawFunc() {
			
			if(bannerFrame != null) {
				final Handler handler = new Handler();
				// バナーのアニメーション(縮小・拡大)
				if((bannerFrame.getLayoutParams().height == bannerFrameHeight && pow < 1.0f)
						|| (bannerFrame.getLayoutParams().height == 0 && pow > 1.0f))
				{
					new Thread(new Runnable() {
						public void run() {
							if(bannerFrame.getLayoutParams().height == bannerFrameHeight && pow < 1.0f) {
								Runnable runnable = new Runnable() {
									public void run() {
										// The banner shrinks by a third of its full height per
										// step. Example: 150 goes to 100, 50, then 0, and is then
										// pinned to exactly 0.
										bannerFrame.getLayoutParams().height -= bannerFrameHeight/3;
										bannerFrame.requestLayout();
										if(bannerFrame.getLayoutParams().height > 0) {
											handler.post(this);
										}else {
											bannerFrame.getLayoutParams().height = 0;
											bannerFrame.requestLayout();
										}
									}
								};
								handler.post(runnable);
							}else if(bannerFrame.getLayoutParams().height == 0 && pow > 1.0f) {
								Runnable runnable = new Runnable() {
									public void run() {
										bannerFrame.getLayoutParams().height += bannerFrameHeight/3;
										bannerFrame.requestLayout();
										if(bannerFrame.getLayoutParams().height < bannerFrameHeight) {
											handler.post(this);
										}else {
											bannerFrame.getLayoutParams().height = bannerFrameHeight;
											bannerFrame.requestLayout();
										}
									}
								};
								handler.post(runnable);
							}
						}
					}).start();
				}
				
			}
			
			if(shadow != null) {
				// The shadow appears only after scrolling more than 10 px past the top, and hides
				// again at the top.
				if(scrollTop && shadow.getVisibility() == View.VISIBLE) {
					shadow.setVisibility(View.GONE);
				}else if(!scrollTop && this.getScrollY() > 10 && shadow.getVisibility() == View.GONE) {
					shadow.setVisibility(View.VISIBLE);
				}
			}
			
			boolean flg = false;
			Matrix matrix = new Matrix();
			matrix.preScale(pow, pow);
			
			if(customHorizontalContainer != null) {
				int count = customHorizontalContainer.getChildCount();
				// Only children 1 to count-2 are resized, so the first and last children keep
				// their size. Each resized child must contain an ImageView with id 102.
				for(int i=1; i<count - 1; i++) {
					View view = customHorizontalContainer.getChildAt(i);
					view.getLayoutParams().width = (int) (width * pow);
					view.getLayoutParams().height = (int) (height * pow);
					
					ImageView imgView = (ImageView)view.findViewById(102);
					imgView.setImageMatrix(matrix);
					imgView.getLayoutParams().width = (int) (width * pow);
					imgView.getLayoutParams().height = (int) (height * pow);
				}
			}

			// The horizontal position is recalculated only when the height actually changes.
			if(customHorizontalContainer.getLayoutParams().height != (int) (height * pow)) {
				flg = true;
 			}
			
			customHorizontalContainer.getLayoutParams().height = (int) (height * pow);
			customHorizontalScrollView.getLayoutParams().height = (int) (height * pow);
			customHorizontalScrollView.requestLayout();
			
			if(flg) {
				// Scroll target that keeps the picked-up item centred after a resize. The leading
				// width skips child 0, which the resize loop never scales, and the last term
				// splits the size growth between both sides. Example: width 480, pow 1.5 (scaled
				// 720), pickUpIndex 2 gives 480 + 1440 + 120 = 2040.
				int scrollX = width + (int) (width * pow) * pickUpIndex + ((int) (width * pow) - width)/2;
				customHorizontalScrollView.smoothScrollTo(scrollX, 0, 0);
				// If the smooth scroll did not land on the target, fall back to
				// smoothStartScrollTo.
				if(customHorizontalScrollView.getScrollX() != scrollX) {
					customHorizontalScrollView.smoothStartScrollTo(scrollX, 0, 0);
				}
				
			}
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			if(zoomFlag && customHorizontalScrollView != null) {
				if(!touchFlag && addPow != 0) {
					if(scrollTop) {
						scroll = false;
						this.smoothScrollTo(0, 0);
						pow = (float)(customHorizontalScrollView.getLayoutParams().height + addPow) / (float)height;
						if(pow >= maxPow) {
							pow = maxPow;
							addPow = 0;
						}else if(pow <= minPow) {
							scroll = true;
							this.fling((int)(10.0f * Math.abs(addPow)));
							pow = minPow;
							scrollFlag = true;
						}
					}
					// Inertia after release: the leftover drag decays by 0.7 each draw until it
					// drops below 0.05. Example: 100 reaches zero after about 22 frames.
					addPow *= 0.7f;
					if(Math.abs(addPow) < 0.05f) {
						addPow = 0.0f;
					}
					drawFunc();
				}
			}
			super.onDraw(canvas);
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
		
			// restoreScroll sets this flag so its own scrollTo is not snapped back to the top by
			// the zoom correction below.
			if(_restoreMode) return;
			
			if(zoomFlag) {
				//スクロールされたときにガクッとなるのを止める
				if(scrollFlag || !scroll || (!touchFlag && scrollTop && addPow > 0)) {
					// sy is the scroll delta in the other direction. addPow is clamped so the
					// bounce is never larger than the distance just scrolled. Example: addPow -30
					// and sy -10 give -10. The view is then held at the top, so t becomes 0.
					int sy = (oldt - t);
					if(sy < 0) {
						addPow = Math.max(addPow, sy);
					}else if(sy > 0){
						addPow = Math.min(addPow, sy);
					}
					if(!touchFlag && scrollTop && scroll) {
						scroll = false;
					}
					scrollFlag = false;
					this.smoothScrollTo(0, 0);
					t = 0;
				}
				scrollTop = (t <= 0);
			}
			
			// At the bottom of the content, show the tags and the command bar; anywhere else, hide
			// the command bar.
			if (this.getChildAt(0) != null && t >= (this.getChildAt(0).getHeight() - getHeight())) {
				dispTag();
				dispCommandBar();
			} else {
				hideCommandBar();
			}
		}
		
		public float getPow() {
			return pow;
		}
		
		public void setZoom(FrameLayout bannerFrame, View shadow) {
			zoomFlag = true;
			this.bannerFrame = bannerFrame;
			// The banner height at this call becomes the full height that the expand animation
			// returns to.
			bannerFrameHeight = bannerFrame.getLayoutParams().height;
			this.shadow = shadow;
		}
		
		public void setImageTouch() {
			imageTouch = true;
		}

		public CustomDetailData getCustomDetailData() {
			return data;
		}
		
		/**
		 * Clearing the references makes drawFunc skip the banner and shadow from now on.
		 */
		public void setDispGone() {
			if(bannerFrame != null) {
				bannerFrame.setVisibility(View.GONE);
				bannerFrame = null;
			}
			if(shadow != null) {
				shadow.setVisibility(View.GONE);
				shadow = null;
			}
		}

		/**
		 * 現在の画面情報を返す
		 */
		public CategoryCustomDetailScrollViewRestoreData getRestoreData() {
			// Only the zoom ratio and the vertical offset are saved.
			CategoryCustomDetailScrollViewRestoreData ret = new CategoryCustomDetailScrollViewRestoreData();
			ret.pow = pow;
			ret.scrollY = getScrollY();
			return ret;
		}

		/**
		 * 保存していた状態にする
		 */
		public void restoreScroll(CategoryCustomDetailScrollViewRestoreData data) {
			// Marking the view as scrolled and not at the top keeps drawFunc and the next touches
			// from treating the restored position as a zoom gesture.
			scrollTop = false;
			pow = data.pow;
			
			_restoreMode = true;
			scrollFlag = false;
			scroll = true;
			super.scrollTo(0, data.scrollY);
			requestLayout();
			drawFunc();
			_restoreMode = false;
		}
	}
	
	
	class CategoryDetailScrollView extends ReloadScrollView{
		
		private FrameLayout commandBar;
		private View commandButton;
		private boolean tagDispFlag = false;
		private FrameLayout tagButton = null;
		private HorizontalScrollView tagScrollView = null;
		private LinearLayout tagContainer = null;
		
		public CategoryDetailScrollView(Context context) {
			super(context);
			
			setEnableReload(false);
		}	
		
		public void setCommandView(View commandButton, FrameLayout commandBar){
			this.commandButton = commandButton;
			this.commandBar = commandBar;
			return;
		}
		
		public void setTagView(FrameLayout tagButton, HorizontalScrollView tagScrollView, LinearLayout tagContainer){
			this.tagButton = tagButton;
			this.tagScrollView = tagScrollView;
			this.tagContainer = tagContainer;
		}
		
		public void dispCommandBar(){
			// The bar slides in, and the button is hidden only after the animation ends.
			if(commandButton.getVisibility() == View.VISIBLE && commandBar.getVisibility() != View.VISIBLE){
				commandBar.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(TopPageActivity.this, R.anim.translate_left_in);
				animation.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationEnd(Animation a) {
						commandButton.setVisibility(View.GONE);
					}
					@Override
					public void onAnimationRepeat(Animation a) {}
					@Override
					public void onAnimationStart(Animation a) {}
				});
				commandBar.startAnimation(animation);
			}
		}
		
		public void hideCommandBar(){
			if(commandButton.getVisibility() != View.VISIBLE && commandBar.getVisibility() == View.VISIBLE){
				commandButton.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(TopPageActivity.this, R.anim.translate_right_out);
				animation.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationEnd(Animation a) {
						commandBar.setVisibility(View.GONE);
					}
					@Override
					public void onAnimationRepeat(Animation a) {}
					@Override
					public void onAnimationStart(Animation a) {}
				});
				commandBar.startAnimation(animation);
			}
		}
		/**
		 * タグを表示する
		 */
		public void dispTag(){
			// Tags are shown once; nothing here resets tagDispFlag.
			if(tagDispFlag || tagButton == null || tagScrollView == null || tagContainer == null){
				return;
			}
			tagDispFlag = true;
			tagButton.setVisibility(View.GONE);
			tagScrollView.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(TopPageActivity.this, R.anim.overshoot_appear);
			tagContainer.startAnimation(animation);
		}
		
		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);

			if (t >= (this.getChildAt(0).getHeight() - getHeight())) {
				dispTag();
				dispCommandBar();
            } else {
                hideCommandBar();
            }
		}	
	}
	
	public static boolean scrollFlag = false;
	
	private int width;
	
	private String registrationId;
	
	private Handler handler;
	
	private LinearLayout customHorizontalContainer;
	private boolean autoPickUpMoveFlag;
	private UpdateCustomDetailTask updateCustomDetailTask;
	private int pickUpIndex;
	private CustomHorizontalScrollView customHorizontalScrollView; //カスタムイベント用条幅スクロール

	private class CustomDetailData extends CommonDetailData {
		private CustomDetailImageData mainImageData;
		private TitleData titleData;
		private String backImageUrl;
		private ArrayList<CategoryDetailItem> itemList;
		private String itemId;
		private int themeColor;
		
		private CustomDetailData() {
			super();
			mainImageData = null;
			titleData = null;
			itemList = new ArrayList<CategoryDetailItem>();
		}
	}

	// エフェクト画像を読み込んでバブルに渡すタスク
	private class GetEffectLoadTask extends AsyncTask<String, Void, Void> {
		private Context context;
		private BubbleView bubbleView;

		public GetEffectLoadTask(Context context, BubbleView bubbleView) {
			this.context = context;
			this.bubbleView = bubbleView;
		}

		@Override
		protected Void doInBackground(String... urls) {
			// Locking on the context runs loads that share it one at a time. Any failure is
			// swallowed, so the bubble then simply gets no image.
			synchronized (context) {
				try {
					Bitmap image = ImageCache.getImage(urls[0]);
					if(image == null) {
						InputStream stream = HttpConnection.urlConnection(urls[0]);
						BitmapFactory.Options options = new BitmapFactory.Options();
						C.setPurgeable(options, true);
						Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
						ImageCache.setImage(urls[0], bitmap);
						bubbleView.setGetImage(bitmap);
					}else {
						bubbleView.setGetImage(image);
					}
				} catch (Exception e) {
				}
			}
			return null;
		}
	}

	private interface BubbleCallback {
		void onTouch();
	}

	// 画面内を跳ね回るバブル
	private class BubbleView extends View {
		private Bitmap bubbleImage;
		private Bitmap burstImage;
		private BubbleCallback callback;
		private float centerX;
		private float centerY;
		private Bitmap getImage;
		private float getImageSize;
		private float scaleX;
		private float scaleY;
		private float size;
		private boolean updateFlag;
		private float velX;
		private float velY;
		private int viewHeight;
		private int counter = 0;

		public BubbleView(Context context) {
			super(context);
		}

		public float getCenterX() {
			return centerX;
		}

		public float getCenterY() {
			return centerY;
		}

		public void stop() {
			updateFlag = false;
		}

		/**
		 * Sizes follow the screen width: the bubble is half of it and the image a third. The
		 * movement area is the content height minus an eighth of the width, and the speed is in
		 * pixels per frame.
		 */
		public void onCreate(BubbleCallback callback) {
			this.callback = callback;
			updateFlag = true;
			viewHeight = MainTabActivity.contentsHeight - TopPageActivity.this.width / 8;
			size = TopPageActivity.this.width / 2;
			getImageSize = TopPageActivity.this.width / 3;
			centerX = TopPageActivity.this.width / 2;
			centerY = viewHeight / 2;
			velX = 1.4f;
			velY = 0.6f;
			invalidate();
		}

		public void setGetImage(Bitmap bitmap) {
			getImage = Bitmap.createScaledBitmap(bitmap, (int)getImageSize, (int)getImageSize, true);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if(!updateFlag) {
				if(getImage != null) {
					canvas.drawBitmap(getImage, centerX - getImageSize / 2.0f, centerY - getImageSize / 2.0f, null);
				}
				// 破裂画像は2回だけ描画する
				if(counter < 2) {
					canvas.drawBitmap(burstImage, centerX - size / 2.0f, centerY - size / 2.0f, null);
					counter++;
				}
				invalidate();
			}else {
				if(getImage != null) {
					canvas.drawBitmap(getImage, centerX - getImageSize / 2.0f, centerY - getImageSize / 2.0f, null);
				}
				canvas.drawBitmap(bubbleImage, centerX - size / 2.0f, centerY - size / 2.0f, null);
				centerX += velX;
				centerY += velY;
				// 画面端で跳ね返る
				if(velX > 0) {
					if(centerX > TopPageActivity.this.width - size / 2.0f) {
						velX *= -1.0f;
					}
				}else if(velX < 0 && centerX < size / 2.0f) {
					velX *= -1.0f;
				}
				if(velY > 0) {
					if(centerY > viewHeight - size / 2.0f) {
						velY *= -1.0f;
					}
				}else if(velY < 0 && centerY < size / 2.0f) {
					velY *= -1.0f;
				}
				invalidate();
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// After stop, all touches are consumed. Before that, only a down inside the bubble's
			// square calls the callback.
			if(!updateFlag) {
				return true;
			}
			float x = event.getX();
			float y = event.getY();
			RectF rect = new RectF(centerX - size / 2.0f, centerY - size / 2.0f,
					centerX + size / 2.0f, centerY + size / 2.0f);
			if(rect.contains(x, y)) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					callback.onTouch();
				}
				return true;
			}
			return super.onTouchEvent(event);
		}
	}
	
	private class NotificationTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// 通知
			String param = MyApplication.getServerUrl("notification") 
					+ "?ctl=notification" 
					+ "&regist_id=" + registrationId 
					+ MyApplication.getDeviceIdRequestParam();

			try {
				HttpConnection.urlConnection(param);
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			return null;
		}
		
	}
}
