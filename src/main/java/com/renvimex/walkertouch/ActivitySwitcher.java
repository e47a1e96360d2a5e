/*
 * Turns a view about a vertical axis through the screen centre until it is edge-on, then reports
 * the end to a listener. The two public methods differ only in the sign of the angle, 90 for
 * opening and -90 for closing, and both pass through flip. About a second after the listener runs,
 * the view's rotation is reset to zero so that it shows again when the screen is returned to.
 */
package com.renvimex.walkertouch;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;

//
// 画面切り替えアニメーション "flip2"
// 画面の中心を軸に View を縦軸回転させ、真横を向いたところで終了を通知する。
//
public class ActivitySwitcher {

	private static final int DURATION = 300;		// 回転時間 ms
	private static final int RESTORE_DELAY = 1000;	// 次の画面が出た後に元の角度へ戻すまでの時間 ms

	public interface AnimationFinishedListener {
		void onAnimationFinished();
	}

	// 画面を開くとき：右側が奥へ回り込む
	public static void animationOut(View view, WindowManager windowManager, AnimationFinishedListener listener) {
		flip(view, windowManager, 90f, listener);
	}

	// 画面を閉じるとき：逆向きに回る
	public static void animationOutReverse(View view, WindowManager windowManager, AnimationFinishedListener listener) {
		flip(view, windowManager, -90f, listener);
	}

	private static void flip(final View view, WindowManager windowManager, float degree, final AnimationFinishedListener listener) {
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		// The pivot uses half of the display size, for example (540, 960) on a 1080x1920 screen.
		// These are view-local coordinates, so the axis lands on the screen centre when the view
		// covers the whole screen from its top-left corner.
		view.setPivotX(dm.widthPixels / 2f);
		view.setPivotY(dm.heightPixels / 2f);
		// The camera distance is multiplied by density, so the depth of the turn scales with the
		// display density instead of with raw pixels.
		view.setCameraDistance(8000 * dm.density);

		view.animate()
			.rotationY(degree)
			.setDuration(DURATION)
			.setInterpolator(new AccelerateInterpolator())
			.withEndAction(new Runnable() {
				@Override
				public void run() {
					// A null listener is allowed. The delayed reset below is still scheduled.
					if (listener != null) {
						listener.onAnimationFinished();
					}
					// 戻ってきたときに表示されるよう、元の角度に戻しておく
					view.postDelayed(new Runnable() {
						@Override
						public void run() {
							view.setRotationY(0f);
						}
					}, RESTORE_DELAY);
				}
			})
			.start();
	}
}
