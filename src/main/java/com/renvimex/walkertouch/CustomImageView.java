/*
 * Displays an image that the user can drag, pinch-zoom and double-tap to zoom, keeping its own
 * working Matrix and drawing with it. Touches enter through onTouch, which first runs a
 * GestureDetector for double taps and then a small mode state machine (none, drag, zoom,
 * pointer-up) that routes move events to panning or pinching. After each transform the scale and
 * translation are copied into a cache, which onDraw and loadInit put back onto the matrix when it
 * is found at the minimum scale. On release, Handler-driven frame loops carry the image on with
 * inertia, snap it back so it fills or centres in the view, or animate a double-tap zoom. In multi
 * mode, reaching the minimum size or a horizontal edge passes the gesture to the view two levels
 * up.
 */
package com.renvimex.walkertouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * All three Handlers use the no-argument constructor, so their frame Runnables run on the looper
 * of the thread that created the view.
 */
public class CustomImageView extends AsyncImageView implements View.OnTouchListener {

	private static final String TAG = "CustomImageView";

	// タッチモード
	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;
	/**
	 * Marks that a second finger was lifted: the remaining finger's moves are then ignored, and
	 * the final ACTION_UP snaps back instead of starting inertia.
	 */
	private static final int MODE_POINTER_UP = 3;

	// 拡大率
	private static final float DEFAULT_SCALE = 0.0f;
	/**
	 * Zero doubles as the not-yet-set marker that initialize tests before taking the minimum scale
	 * from the superclass matrix.
	 */
	private static final float DEFAULT_MIN_SCALE = 0.0f;
	/**
	 * Multiplier applied in setMinScale, so the maximum zoom is three times the minimum.
	 */
	private static final float MAX_SCALE = 3.0f;

	// デフォルト座標
	private static final PointF DEFAULT_POINT = new PointF(1, 1);

	// アニメーションスピード
	private static final int ANIMATION_SPEED = 35;
	/**
	 * Used both as the frame delay in milliseconds and in the step formula, where delta * 3 / 1000
	 * * 35 gives a base step of 0.105 of the total distance.
	 */
	private static final int ANIMATION_SMOOTH = 3;

	private static final int MATRIX_VALUES_NUM = 9;

	// 変数初期化
	private Bitmap mBitmap = null;
	private PointF mMovePoint = new PointF();
	/**
	 * Working matrix that drags, pinches and animations edit and that onDraw draws with; scale[2]
	 * and scale[5] read from it are its x and y translation.
	 */
	private Matrix mImageMatrix = new Matrix();
	/**
	 * Snapshot taken at pinch start; each pinch move restarts from it, so the finger ratio is
	 * applied once instead of compounding frame after frame.
	 */
	private Matrix mSavedImageMatrix = new Matrix();
	/**
	 * Finger distance at pinch start, at least 10 px once set; it is the divisor in getScale.
	 */
	private float mSpan = DEFAULT_SCALE;
	
	private float mInitialScale = DEFAULT_SCALE;
	/**
	 * Last pinch ratio that kept the scale in range, used as the fallback when a new ratio would
	 * cross a limit.
	 */
	private float minMatrixScale = DEFAULT_SCALE;
	private float maxMatrixScale = DEFAULT_SCALE;
	private float mMinScale = DEFAULT_MIN_SCALE;
	private float mMaxScale = 1;

	/**
	 * Zero means nothing is cached yet, which makes loadInit return early.
	 */
	private float mCacheScale = DEFAULT_SCALE;

	private PointF mMidPoint = new PointF();
	private PointF mCachePoint = new PointF();
	/**
	 * Starts as the shared DEFAULT_POINT object; initialize tests identity, not value, to tell
	 * whether it has been replaced.
	 */
	private PointF mDefaultPoint = DEFAULT_POINT;
	private int mMode = MODE_NONE;
	/**
	 * Finger movement of the last drag event; at release it serves as the speed for inertia.
	 */
	private float deltaX = 0;
	private float deltaY = 0;
	private GestureDetector gesDetect;

	// アニメーション関係の変数
	private Handler widthHandler = new Handler();
	private Handler heightHandler = new Handler();
	private Handler scaleHandler = new Handler();
	/**
	 * Current animated coordinate per axis; each frame advances it until it reaches or passes the
	 * goal.
	 */
	private float widthStart;
	private float heightStart;
	private float sizeCountUp;
	/**
	 * Input to the easing parabola in the AnimRun methods, growing by one base step per frame.
	 */
	private float widthCountUp;
	private float heightCountUp;
	private boolean firstTouch = true;
	/**
	 * Set only through the four-argument constructor; enables handing gestures up to the
	 * grandparent view.
	 */
	private boolean multiMode = false;

	/**
	 * Each field holds the latest animation; starting a new one replaces it, and removeCallbacks
	 * acts on that latest Runnable.
	 */
	private Runnable widthUpdate;
	private Runnable heightUpdate;
	private Runnable scaleUpdate;

	public CustomImageView(Context context) {
		super(context);
		init(context, false);
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, false);
	}

	public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, false);
	}

	/**
	 * Passing true turns on multi mode; the other constructors leave it off.
	 */
	public CustomImageView(Context context, boolean flag) {
		super(context);
		init(context, flag);
	}

	// タッチリスナーを設定する
	private void init(Context context, boolean flag) {
		// マルチモード
		if (flag) {
			multiMode = true;
		}
		// Touches reach this class through onTouch rather than an onTouchEvent override.
		super.setOnTouchListener(this);
	}

	// 画像表示の初期化処理
	public void imageInit() {
		Log.d(TAG, "imageInit");
		// Pending pan frames are cancelled first, or they would keep moving the image after the
		// reset.
		heightHandler.removeCallbacks(heightUpdate);
		widthHandler.removeCallbacks(widthUpdate);
		mCacheScale = mMinScale;
		mCachePoint = mDefaultPoint;

		// 画像を最小サイズと初期位置に設定
		float scale[] = new float[9];
		// These values are read before the reset and feed only the log lines below.
		mImageMatrix.getValues(scale);

		// setScale discards any earlier translation, so the default point is added afterwards in
		// view pixels.
		mImageMatrix.setScale(mMinScale, mMinScale);
		mImageMatrix.postTranslate(mCachePoint.x, mCachePoint.y);
		Log.d(TAG, "scale = " + scale[0]);
		Log.d(TAG, "x = " + scale[2]);
		Log.d(TAG, "y = " + scale[5]);
		// 画像再描画
		invalidate();
	}

	/**
	 * The bitmap's size drives the edge and centring maths; initialize replaces it with the
	 * drawable's bitmap on the first touch.
	 */
	public void setRowImage(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidate();
	}

	private void loadInit() {
		float scale[] = new float[9];
		mImageMatrix.getValues(scale);		
		// Restores only when the matrix sits at exactly the minimum scale and a cache exists;
		// otherwise the matrix is left as it is.
		if (scale[0] != mMinScale || mCacheScale == DEFAULT_SCALE) {
			return;
		}

		Log.d(TAG, "loadInit");
		float x = scale[2];
		float y = scale[5];

		// キャッシュした大きさと位置に設定
		mImageMatrix.setScale(mCacheScale, mCacheScale);
		// When the cached scale is itself the minimum, the matrix's current position is kept
		// instead of the cached point.
		if (getMatrixScale(mImageMatrix) == mMinScale) {
			Log.d(TAG, "sizeDefault");
			// 現在の位置に設定
			mCachePoint = new PointF(x, y);
		}
		mImageMatrix.postTranslate(mCachePoint.x, mCachePoint.y);

		mImageMatrix.getValues(scale);
		Log.d(TAG, "scale = " + scale[0]);
		Log.d(TAG, "x = " + scale[2]);
		Log.d(TAG, "y = " + scale[5]);
	}

	// 初回タッチ時に画像と初期の大きさ・座標を取得する
	private void initialize() {
		Log.d(TAG, "initialize");
		// Requires a non-null BitmapDrawable; any other drawable makes this line throw.
		mBitmap = ((BitmapDrawable) super.getDrawable()).getBitmap();
		// A minimum set by setMinScale before the first touch is kept; otherwise the superclass's
		// current scale becomes the minimum, and three times it the maximum.
		if (mMinScale == DEFAULT_MIN_SCALE) {
			setMinScale(getMatrixScale(super.getImageMatrix()));
		}
		if (mDefaultPoint == DEFAULT_POINT) {
			Log.d(TAG, "defaultPoint");
			mDefaultPoint = getMatrixTranslate(super.getImageMatrix());
		}
		firstTouch = false;

		// インスタンス生成
		gesDetect = new GestureDetector(getContext(), touchDetector);
	}

	/**
	 * Per event: one-time setup, restore the cached transform, then the double-tap detector; only
	 * if it does not consume the event does the drag handler run, then the pinch handler for
	 * actions it declines.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (firstTouch) {
			initialize();
		}

		loadInit();

		if (gesDetect.onTouchEvent(event)) {
			return true;
		}

		boolean rc = false;
		// Masking drops the pointer index bits so ACTION_POINTER_DOWN and ACTION_POINTER_UP match
		// for any finger.
		int action = event.getAction() & MotionEvent.ACTION_MASK;

		// ACTION_MOVE is claimed by the drag handler only in drag mode; in zoom mode it returns
		// false and falls through to the pinch handler.
		rc = onTouchDragEvent(event, action);
		if (!rc) {
			rc = onTouchPointerEvent(event, action);
		}
		return rc;
	}

	// 画像の表示
	@Override
	protected void onDraw(Canvas canvas) {
		// The view is drawn twice: first with the superclass matrix, then, after an opaque black
		// fill hides that pass, with the working matrix.
		Log.d(TAG, "onDraw 開始");

		// 既存のMatrixを退避
		Matrix tmpImageMatrix = super.getImageMatrix();
		super.onDraw(canvas);

		// mImageMatrix is rebound to the superclass's matrix object each frame, and loadInit then
		// reapplies the cached scale and position to it before the second pass.
		mImageMatrix = super.getImageMatrix();
		canvas.drawColor(Color.BLACK, PorterDuff.Mode.SRC_OVER);
		loadInit();

		// 画像位置、大きさを適用
		super.setImageMatrix(mImageMatrix);
		super.onDraw(canvas);

		// 既存のMatrixを元に戻す
		super.setImageMatrix(tmpImageMatrix);
	}

	// 画像の最小サイズを指定する
	public void setMinScale(float scale) {
		// mInitialScale only grows, keeping the largest minimum passed in.
		if (mInitialScale < scale) {
			mInitialScale = scale;
		}
		mMinScale = scale;
		// For example, a minimum of 0.5 gives a maximum of 1.5.
		mMaxScale = scale * MAX_SCALE;
	}

	private void setMode(int mode) {
		mMode = mode;
	}

	/**
	 * True when the superclass matrix is at or below the minimum and no larger zoom is cached
	 * (cache zero or equal to the minimum); actionMove uses it in multi mode to hand the gesture
	 * off.
	 */
	private boolean minSizeDecision() {
		float scale[] = new float[MATRIX_VALUES_NUM];
		mImageMatrix.getValues(scale);
		float tmp1 = mMinScale;
		float tmp2 = getMatrixScale(super.getImageMatrix());
		if(tmp1 >= tmp2 &&(mCacheScale == 0 || mCacheScale == mMinScale)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false for actions it does not take, so onTouchPointerEvent can try them.
	 */
	private boolean onTouchDragEvent(MotionEvent event, int action) {
		boolean rc = true;
		switch (action) {

		case MotionEvent.ACTION_DOWN:
			actionDown(event);
			setMode(MODE_DRAG);
			break;

		case MotionEvent.ACTION_MOVE:
			if (mMode == MODE_DRAG) {
				actionMove(event);
				// The point is stored after the move so each delta covers one event, not the whole
				// drag.
				mMovePoint.set(event.getX(), event.getY());
			} else {
				rc = false;
			}
			break;

		case MotionEvent.ACTION_UP:
			// After a pinch the last drag delta is stale, so only the snap-back runs; otherwise
			// inertia decides between sliding on and snapping.
			if (mMode != MODE_POINTER_UP) {
				inertiaProcess(event);
			} else {
				bandProcessDecision();
			}
			// 移動・ズームモード解除
			setMode(MODE_NONE);

			// 移動座標保存
			mSavedImageMatrix.set(super.getImageMatrix());
			break;

		default:
			rc = false;
		}
		return rc;
	}

	private boolean onTouchPointerEvent(MotionEvent event, int action) {
		boolean rc = true;
		switch (action) {

		case MotionEvent.ACTION_POINTER_DOWN:
			// Zoom mode starts only if the fingers are at least 10 px apart.
			if (actionPointerDown(event)) {
				setMode(MODE_ZOOM);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (mMode == MODE_ZOOM) {
				rc = actionPointerMove(event);
			} else {
				rc = false;
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// 移動・ズームモード解除
			setMode(MODE_POINTER_UP);
			// The mode set just above makes both handlers decline the remaining finger's moves, so
			// the image stays put until ACTION_UP.
			bandProcessDecision();
			// 移動座標保存
			mSavedImageMatrix.set(super.getImageMatrix());
			break;

		default:
			rc = false;
		}
		return rc;
	}

	private void inertiaProcess(MotionEvent event) {
		// Thresholds scale with 1080 / C.DEVICE_WIDTH, and the smaller of C.DEVICE_WIDTH and
		// C.DEVICE_HEIGHT gets a proportionally smaller one: with 1080 and 1920 the unit is 1, so
		// the width threshold is 10 × 0.5625 = 5.625 px and the height threshold 10 px.
		float unit = 1080.0f / C.DEVICE_WIDTH;
		float widthSpeedSizeUnit;
		float heightSpeedSizeUnit;
		if (C.DEVICE_WIDTH < C.DEVICE_HEIGHT) {
			widthSpeedSizeUnit = ((float) C.DEVICE_WIDTH / C.DEVICE_HEIGHT)
					* unit;
			heightSpeedSizeUnit = unit;
		} else {
			heightSpeedSizeUnit = ((float) C.DEVICE_HEIGHT / C.DEVICE_WIDTH)
					* unit;
			widthSpeedSizeUnit = unit;
		}

		float widthSpeedSizeMax = 10 * widthSpeedSizeUnit;
		float heightSpeedSizeMax = 10 * heightSpeedSizeUnit;
		float widthOver = widthOverCheck(deltaX);
		float heightOver = heightOverCheck(deltaY);
		// Inertia runs only if neither axis is about to reach an edge and the last delta beats its
		// threshold on some axis; every other release snaps back.
		if (widthOver == 0.0f && heightOver == 0.0f
				&& (deltaX > widthSpeedSizeMax || deltaX < -widthSpeedSizeMax
						|| deltaY > heightSpeedSizeMax || deltaY < -heightSpeedSizeMax)) {
			widthHandler.removeCallbacks(widthUpdate);
			heightHandler.removeCallbacks(heightUpdate);

			// Only the distance matters to the animation: with deltaX 20 and a 5.625 threshold the
			// image travels a further 112.5 px.
			float widthGoal = event.getX() + deltaX * widthSpeedSizeMax;
			widthInertiaAnimation(event.getX(), widthGoal);

			float heightGoal = event.getY() + deltaY * heightSpeedSizeMax;
			heightInertiaAnimation(event.getY(), heightGoal);
			return;
		}
		bandProcessDecision();
	}

	/**
	 * Same frame loop as widthAnimation, except that reaching the goal also runs the snap-back, so
	 * a slide that ends out of bounds is pulled back.
	 */
	private void widthInertiaAnimation(float start, float goal) {
		float tmp = goal - start;
		// The base step is 0.105 of the distance, so 112.5 px gives about 11.8 px, shaped per
		// frame by widthAnimRun.
		float velocity = (tmp * ANIMATION_SMOOTH) / 1000 * ANIMATION_SPEED;
		widthStart = start;
		widthCountUp = velocity;
		// The direction picks which comparison ends the loop, so a step that overshoots the goal
		// ends it on the next frame.
		if (tmp < 0) {
			widthUpdate = new Runnable() {
				@Override
				public void run() {
					if (goal < widthStart) {
						widthAnimRun(tmp, velocity);
					} else {
						widthAnimStop(goal);
						bandProcessDecision();
					}

				}
			};
			widthHandler.postDelayed(widthUpdate, ANIMATION_SMOOTH);

		} else {
			widthUpdate = new Runnable() {
				@Override
				public void run() {
					if (goal > widthStart) {
						widthAnimRun(tmp, velocity);
					} else {
						widthAnimStop(goal);
						bandProcessDecision();
					}
				}
			};
			widthHandler.postDelayed(widthUpdate, ANIMATION_SMOOTH);
		}
	}

	/**
	 * Vertical twin of widthInertiaAnimation on heightHandler, so both axes animate at the same
	 * time.
	 */
	private void heightInertiaAnimation(float start, float goal) {

		float tmp = goal - start;
		float velocity = (tmp * ANIMATION_SMOOTH) / 1000 * ANIMATION_SPEED;

		heightStart = start;
		heightCountUp = velocity;
		if (tmp < 0) {
			heightUpdate = new Runnable() {
				@Override
				public void run() {
					if (goal < heightStart) {
						heightAnimRun(tmp, velocity);
					} else {
						heightAnimStop(goal);
						bandProcessDecision();
					}
				}
			};
			heightHandler.postDelayed(heightUpdate, ANIMATION_SMOOTH);

		} else {
			heightUpdate = new Runnable() {
				@Override
				public void run() {
					if (goal > heightStart) {
						heightAnimRun(tmp, velocity);
					} else {
						heightAnimStop(goal);
						bandProcessDecision();
					}
				}
			};
			heightHandler.postDelayed(heightUpdate, ANIMATION_SMOOTH);
		}
	}

	/**
	 * Cancels pan frames, then settles each axis on its own: a side larger than the view is pulled
	 * so no gap shows at its edges, a smaller side is centred. mBitmap must be non-null.
	 */
	private void bandProcessDecision() {
		widthHandler.removeCallbacks(widthUpdate);
		heightHandler.removeCallbacks(heightUpdate);
		float scale[] = new float[MATRIX_VALUES_NUM];
		mImageMatrix.getValues(scale);

		// 横方向の調整
		float viewWidth = getWidth();
		float imageWidth = mBitmap.getWidth() * getMatrixScale(mImageMatrix);
		if (viewWidth < imageWidth) {
			imageSizeOverBandProcess(viewWidth, imageWidth, scale[2], true);
		} else {
			imageSizeUnderBandProcess(viewWidth, imageWidth, scale[2], true);
		}

		// 縦方向の調整
		float viewHeight = getHeight();
		float imageHeight = mBitmap.getHeight() * getMatrixScale(mImageMatrix);
		if (viewHeight < imageHeight) {
			imageSizeOverBandProcess(viewHeight, imageHeight, scale[5], false);
		} else {
			imageSizeUnderBandProcess(viewHeight, imageHeight, scale[5], false);
		}
	}

	// 画像サイズが小さかったら画像を中央に寄せる
	private void imageSizeUnderBandProcess(float viewSize, float imageSize,
			float imagePoint, boolean flag) {
		Log.d(TAG, "imagePoint = " + imagePoint);
		// The target offset centres the image: a view of 1080 and an image of 600 give 240.
		float cal = (viewSize / 2) - (imageSize / 2);
		Log.d(TAG, "cal = " + cal);
		// Within 0.1 px counts as centred, which also stops a zero-distance animation from
		// starting.
		if (Math.abs(cal - imagePoint) < 0.1f) {
			return;
		}
		if (flag) {
			widthAnimation(imagePoint, cal);
		} else {
			heightAnimation(imagePoint, cal);
		}

	}

	// 画像サイズが画面サイズよりも大きかったら画像が満杯に表示なるようにする
	private void imageSizeOverBandProcess(float viewSize, float imageSize,
			float imagePoint, boolean flag) {
		// 画像の位置を設定する
		if (viewSize > imagePoint + imageSize) {
			if (viewSize < imagePoint) {
				if (flag) {
					mImageMatrix.postTranslate(viewSize - imagePoint, 0);
				} else {
					mImageMatrix.postTranslate(0, viewSize - imagePoint);
				}
				imagePoint = viewSize;
			}
			// Gap on the far side: animating from the far edge to the view edge moves the image by
			// viewSize − (imagePoint + imageSize), e.g. 180 px for view 1080, image 1500 and point
			// −600.
			float goal = imagePoint + imageSize;
			if (flag) {
				widthAnimation(goal, viewSize);
			} else {
				heightAnimation(goal, viewSize);
			}
		}
		// Gap on the near side: the image moves back by imagePoint, e.g. 100 px from point 100;
		// since the image is larger than the view, only one of the two gaps can exist.
		if (0 < imagePoint) {
			float goal;
			if (imagePoint < -imageSize) {
				if (flag) {
					mImageMatrix.postTranslate(-(imagePoint + imageSize), 0);
				} else {
					mImageMatrix.postTranslate(0, -(imagePoint + imageSize));
				}
				goal = -imageSize;
			} else {
				goal = imagePoint;
			}
			if (flag) {
				widthAnimation(goal, 0);
			} else {
				heightAnimation(goal, 0);
			}
		}
	}

	/**
	 * Eased slide from start to goal, one frame per ANIMATION_SMOOTH ms; only goal − start reaches
	 * the matrix, so both may be given in any shared coordinate.
	 */
	private void widthAnimation(float start, float goal) {
		float tmp = goal - start;
		float velocity = (tmp * ANIMATION_SMOOTH) / 1000 * ANIMATION_SPEED;
		widthStart = start;
		widthCountUp = velocity;
		if (tmp < 0) {
			widthUpdate = new Runnable() {
				@Override
				public void run() {
					if (goal < widthStart) {
						widthAnimRun(tmp, velocity);
					} else {
						widthAnimStop(goal);
					}

				}
			};
			widthHandler.postDelayed(widthUpdate, ANIMATION_SMOOTH);

		} else {
			widthUpdate = new Runnable() {
				@Override
				public void run() {
					if (goal > widthStart) {
						widthAnimRun(tmp, velocity);
					} else {
						widthAnimStop(goal);
					}
				}
			};
			widthHandler.postDelayed(widthUpdate, ANIMATION_SMOOTH);
		}
	}

	/**
	 * b works out to zero for any nonzero tmp, so the factor is 2.2 − 4(c/tmp)² with c/tmp =
	 * 0.105k on frame k: 2.156 on frame 1, 0.039 on frame 7, about 97% of the distance by then,
	 * after which ySafety's 0.1 floor covers the rest. tmp is never zero here, since a zero
	 * distance ends the loop on its first frame.
	 */
	private void widthAnimRun(float tmp, float velocity) {
		// 二次曲線で移動量を調整する
		float a = -4 / (tmp * tmp);
		float b = a * tmp + 4 / tmp;
		float y = ySafety(a * (widthCountUp * widthCountUp) + b * widthCountUp
				+ 2.2f);
		Log.d(TAG, "y = " + y);
		widthAnimProcess(y * velocity);
		widthCountUp += velocity;
	}

	private void widthAnimStop(float goal) {
		// Adds the remaining difference, negative after an overshoot, so the image lands exactly
		// on the goal.
		mImageMatrix.postTranslate(goal - widthStart, 0);
		mCachePointUpdate();
		postInvalidate();
		widthHandler.removeCallbacks(widthUpdate);
	}

	private void widthAnimProcess(float velocity) {
		mImageMatrix.postTranslate(velocity, 0);
		mCachePointUpdate();
		widthStart += velocity;
		postInvalidate();
		// Removing before posting keeps a single pending frame per axis.
		widthHandler.removeCallbacks(widthUpdate);
		widthHandler.postDelayed(widthUpdate, ANIMATION_SMOOTH);
	}

	/**
	 * Vertical twin of widthAnimation.
	 */
	private void heightAnimation(float start, float goal) {
		float tmp = goal - start;
		float velocity = (tmp * ANIMATION_SMOOTH) / 1000 * ANIMATION_SPEED;

		heightStart = start;
		heightCountUp = velocity;
		if (tmp < 0) {
			heightUpdate = new Runnable() {
				@Override
				public void run() {
					if (goal < heightStart) {
						heightAnimRun(tmp, velocity);
					} else {
						heightAnimStop(goal);
					}
				}
			};
			heightHandler.postDelayed(heightUpdate, ANIMATION_SMOOTH);

		} else {
			heightUpdate = new Runnable() {
				@Override
				public void run() {
					if (goal > heightStart) {
						heightAnimRun(tmp, velocity);
					} else {
						heightAnimStop(goal);
					}
				}
			};
			heightHandler.postDelayed(heightUpdate, ANIMATION_SMOOTH);
		}
	}

	private void heightAnimRun(float tmp, float velocity) {
		// 二次曲線で移動量を調整する
		float a = -4 / (tmp * tmp);
		float b = a * tmp + 4 / tmp;
		float y = ySafety(a * (heightCountUp * heightCountUp) + b
				* heightCountUp + 2.2f);
		heightAnimProcess(y * velocity);
		heightCountUp += velocity;
	}

	private void heightAnimStop(float goal) {
		mImageMatrix.postTranslate(0, goal - heightStart);
		mCachePointUpdate();
		postInvalidate();
		heightHandler.removeCallbacks(heightUpdate);
	}

	private void heightAnimProcess(float velocity) {
		mImageMatrix.postTranslate(0, velocity);
		mCachePointUpdate();
		heightStart += velocity;
		postInvalidate();
		heightHandler.removeCallbacks(heightUpdate);
		heightHandler.postDelayed(heightUpdate, ANIMATION_SMOOTH);
	}

	/**
	 * Passes the scaled width and current x offset to focusChangeCheck; a nonzero result means
	 * this move reaches a horizontal edge.
	 */
	private float widthOverCheck(float dw) {
		float check = 0.0f;
		float viewWidth = getWidth();
		float imageWidth = mBitmap.getWidth();
		float scale[] = new float[MATRIX_VALUES_NUM];
		mImageMatrix.getValues(scale);

		check = focusChangeCheck(viewWidth, imageWidth
				* getMatrixScale(mImageMatrix), scale[2], dw);
		return check;
	}

	private float heightOverCheck(float dh) {
		float check = 0.0f;
		float viewHeight = getHeight();
		float imageHeight = mBitmap.getHeight();
		float scale[] = new float[MATRIX_VALUES_NUM];
		mImageMatrix.getValues(scale);

		check = focusChangeCheck(viewHeight, imageHeight
				* getMatrixScale(mImageMatrix), scale[5], dh);
		return check;
	}

	/**
	 * For dw < 0 it fires when moving by dw would bring the far edge to or inside the view,
	 * returning viewSize − imageSize + imagePoint; for dw ≥ 0 it fires when the near edge would
	 * reach 0 or beyond, returning −imagePoint. With imagePoint exactly 0 that second result is 0,
	 * which callers read as no edge.
	 */
	private float focusChangeCheck(float viewSize, float imageSize,
			float imagePoint, float dw) {
		float check = 0.0f;
		if (dw < 0) {
			if (imagePoint + imageSize <= viewSize - dw) {
				check = viewSize - imageSize - (-imagePoint);
				Log.d(TAG, "あっち");
			}
		} else {
			if (0 <= imagePoint + dw) {
				check = -imagePoint;
				Log.d(TAG, "こっち");
			}
		}
		return check;
	}

	/**
	 * Disables the view, sends itself a synthetic ACTION_UP at (C.DEVICE_WIDTH / 2,
	 * C.DEVICE_HEIGHT / 2), sends an ACTION_DOWN at the current touch point to the parent's
	 * parent, then re-enables itself. Needs two ancestors, the second a View, or the calls fail.
	 */
	private void setFocusChange(MotionEvent event) {
		// 画面のタッチを無効
		setEnabled(false);

		// 自身にアップイベント、親の親にダウンイベントを送る。
		int width = C.DEVICE_WIDTH;
		int height = C.DEVICE_HEIGHT;
		dispatchTouchEvent((MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis() + 1, MotionEvent.ACTION_UP,
				width / 2, height / 2, 0)));

		((View) getParent().getParent())
				.dispatchTouchEvent(MotionEvent.obtain(SystemClock
						.uptimeMillis(), SystemClock.uptimeMillis() + 1,
						MotionEvent.ACTION_DOWN, event.getX(), event.getY(), 0));

		// 画面のタッチを有効
		setEnabled(true);
	}

	// タッチスタート処理
	private void actionDown(MotionEvent event) {
		// Deltas are zeroed so a tap without movement cannot start inertia from an earlier drag.
		mMovePoint.set(event.getX(), event.getY());
		deltaX = 0;
		deltaY = 0;
	}

	// 移動処理
	private void actionMove(MotionEvent event) {
		// In multi mode a drag at minimum size goes straight to the ancestor.
		if (minSizeDecision() && multiMode) {
			setFocusChange(event);
		} else {
			float scale[] = new float[9];
			Matrix image = super.getImageMatrix();
			image.getValues(scale);
			// スワイプ
			PointF mdy = new PointF(event.getX(), event.getY());
			deltaX = mdy.x - mMovePoint.x;
			deltaY = mdy.y - mMovePoint.y;
			if (multiMode) {
				// In multi mode, reaching a horizontal edge snaps the image back and passes the
				// gesture on instead of moving it.
				if (widthOverCheck(deltaX) != 0.0f) {
					bandProcessDecision();
					setFocusChange(event);
					return;
				}
			} else {
				widthOverCheck(deltaX);
			}
			heightOverCheck(deltaY);
			mImageMatrix.postTranslate(deltaX, deltaY);
			mCachePointUpdate();

			// 画像再描画
			invalidate();
		}
	}

	// 2分岐センサーを押下時の処理
	private boolean actionPointerDown(MotionEvent event) {
		float span = getSpan(event);
		// Spans under 10 px are ignored: mSpan keeps its earlier value and the caller stays out of
		// zoom mode.
		if (span < 10) {
			return false;
		}
		mSpan = span;
		float scale[] = new float[9];
		Matrix image = super.getImageMatrix();
		image.getValues(scale);
		// ピンチイン、ピンチアウト処理
		float mx = event.getX(0) + event.getX(1);
		float my = event.getY(0) + event.getY(1);
		// The midpoint between the two fingers is the pivot for the whole pinch.
		mMidPoint.set(mx / 2, my / 2);

		// 移動座標保存
		mSavedImageMatrix.set(super.getImageMatrix());
		return true;
	}

	// 2分岐のセンサーが動いた場合の処理
	private boolean actionPointerMove(MotionEvent event) {

		// Restarting from the snapshot makes ps the ratio since pinch start: fingers moving from
		// 200 px to 300 px apart give ps 1.5.
		mImageMatrix.set(mSavedImageMatrix);
		float scale = getMatrixScale(mImageMatrix);
		// ピンチ率
		float ps = getScale(event);
		float tmpScale = ps * scale;

		// Below the minimum, the last in-range ratio is reused, and if that still falls short, as
		// the initial 0 does, the frame is skipped; with snapshot scale 1.0, minimum 0.8 and ps
		// 0.7, an earlier ratio of 0.85 is applied instead.
		if (tmpScale < mMinScale) {
			Log.d(TAG, "最小");
			ps = minMatrixScale;
			tmpScale = ps * scale;
			Log.d(TAG, "tmpScale = " + tmpScale);
			if (tmpScale < mMinScale) {
				return false;
			}
		} else {
			minMatrixScale = ps;
		}
		if (tmpScale > mMaxScale) {
			Log.d(TAG, "最大");
			ps = maxMatrixScale;
			float maxScale = scale * ps;
			Log.d(TAG, "tmpScale = " + maxScale);
			if (maxScale > mMaxScale) {
				return false;
			}
		} else {
			maxMatrixScale = ps;
		}

		// Scaling about the midpoint keeps that point fixed on screen.
		mImageMatrix.postScale(ps, ps, mMidPoint.x, mMidPoint.y);
		mCachePointUpdate();

		// 画像再描画
		invalidate();
		return true;
	}

	// 画像の位置を再設定
	private void mCachePointUpdate() {
		// 座標と大きさをキャッシュに一時保存
		float scale[] = new float[MATRIX_VALUES_NUM];
		// Called after each change to mImageMatrix so the cache that loadInit restores follows the
		// latest transform; the point is updated in place, not replaced.
		mImageMatrix.getValues(scale);

		mCacheScale = scale[Matrix.MSCALE_X];
		mCachePoint.x = scale[Matrix.MTRANS_X];
		mCachePoint.y = scale[Matrix.MTRANS_Y];
	}

	// ピンチ率を取得
	private float getScale(MotionEvent event) {
		// mSpan is at least 10 once zoom mode is on, so this divisor is never zero there.
		return getSpan(event) / mSpan;
	}

	private float getMatrixScale(Matrix matrix) {
		float scale[] = new float[MATRIX_VALUES_NUM];
		matrix.getValues(scale);
		// A zero scale is reported as 1, which keeps ScaleAnimation's divisions by the current
		// scale finite.
		if (scale[Matrix.MSCALE_X] == 0) {
			return 1.0f;
		}
		return scale[Matrix.MSCALE_X];
	}

	private PointF getMatrixTranslate(Matrix matrix) {
		float scale[] = new float[MATRIX_VALUES_NUM];
		matrix.getValues(scale);
		PointF tramsform = new PointF();
		tramsform.x = scale[Matrix.MTRANS_X];
		tramsform.y = scale[Matrix.MTRANS_Y];
		return tramsform;
	}

	private float getSpan(MotionEvent event) {
		// Uses pointer indices 0 and 1, so the event must carry at least two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private float ySafety(float y) {
		// The 0.1 floor keeps late frames moving so the loop still reaches its goal.
		if (y <= 0) {
			return 0.1f;
		} else {
			return y;
		}
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	/**
	 * onDoubleTap returns true, so that event stops in onTouch; the other overridden callbacks
	 * return false.
	 */
	private GestureDetector.SimpleOnGestureListener touchDetector = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDoubleTap(MotionEvent motionEvent) {
			Log.d(TAG, "onDoubleTap");
			actionDoubleDown(motionEvent);
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent motionEvent) {
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
			return false;
		}
	};

	/**
	 * Toggles: above the minimum it zooms out to the minimum, otherwise in to the maximum, about
	 * the tap point.
	 */
	private void actionDoubleDown(MotionEvent motionEvent) {
		Log.d(TAG, "maxScale = " + mMaxScale);
		Log.d(TAG, "minScale = " + mMinScale);
		final float scale = getMatrixScale(mImageMatrix);
		if (mMinScale < scale) {
			ScaleAnimation(scale, mMinScale, motionEvent.getX(),
					motionEvent.getY());
		} else {
			ScaleAnimation(scale, mMaxScale, motionEvent.getX(),
					motionEvent.getY());
		}
	}

	/**
	 * Steps the absolute scale linearly by 0.105 of the range per frame, applying
	 * target-to-current ratios with postScale: from 1.0 to 3.0 the step is 0.21, frames land on
	 * 1.21 to 2.89, the tenth sets exactly 3.0, and the snap-back follows.
	 */
	private void ScaleAnimation(final float start, final float goal,
			final float x, final float y) {
		float moveSize = (goal - start) * ANIMATION_SMOOTH / 1000
				* ANIMATION_SPEED;
		sizeCountUp = Math.abs(goal - start) * ANIMATION_SMOOTH / 1000
				* ANIMATION_SPEED;
		scaleUpdate = new Runnable() {
			@Override
			public void run() {
				float scale = getMatrixScale(mImageMatrix);
				if (start < goal) {
					// Multiplying back by scale cancels out, so this compares start + sizeCountUp
					// with goal.
					if (((start + sizeCountUp) / scale) * scale < goal) {
						moveAnimStart(((start + sizeCountUp) / scale),
								moveSize, x, y);
						sizeCountUp += moveSize;
					} else {
						moveAnimStop((goal / scale), x, y);
					}
				} else {
					if (((start - sizeCountUp) / scale) * scale > goal) {
						moveAnimStart(((start - sizeCountUp) / scale),
								moveSize, x, y);
						// When zooming out moveSize is negative, so subtracting it still grows
						// sizeCountUp.
						sizeCountUp -= moveSize;
					} else {
						moveAnimStop((goal / scale), x, y);
					}
				}
			}
		};
		scaleHandler.postDelayed(scaleUpdate, ANIMATION_SMOOTH);
	}

	private void moveAnimProcess(float size, float x, float y) {
		mImageMatrix.postScale(size, size, x, y);
		Log.d(TAG, "scale = " + getMatrixScale(mImageMatrix));
		mCachePointUpdate();
		postInvalidate();
		// Removing here and reposting only in moveAnimStart lets moveAnimStop end the loop.
		scaleHandler.removeCallbacks(scaleUpdate);
	}

	private void moveAnimStart(float size, float moveSize, float x, float y) {
		moveAnimProcess(size, x, y);
		scaleHandler.postDelayed(scaleUpdate, ANIMATION_SMOOTH);
	}

	private void moveAnimStop(float size, float x, float y) {
		moveAnimProcess(size, x, y);
		bandProcessDecision();
	}

}
