/*
 * Horizontal scroll view whose programmatic scrolls take a caller-chosen duration. At construction
 * it uses reflection to find the base class's private mScroller field and wraps either an
 * OverScroller or a Scroller behind ScrollerEx. Each animated scroll builds a fresh scroller and
 * writes it into that field, so the base class's own scroll computation drives the new animation.
 * If the reflection setup fails, scrollerEx stays null and every scroll falls back to an instant
 * scrollBy.
 */
package com.renvimex.walkertouch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CustomHorizontalScrollView extends HorizontalScrollView {
    /**
     * Calls to smoothScrollBy within 250 ms of the previous scroll jump instead of animating.
     */
    static final int ANIMATED_SCROLL_GAP = 250;

    /**
     * Time of the last scroll in AnimationUtils time; it starts at 0, so the first smoothScrollBy
     * normally animates.
     */
    private long mLastScroll;

	private Field mScrollerField;

	/** Scroller/OverScrollerの違いを吸収するインターフェース */
	private interface ScrollerEx {
		void startScroll(int startX, int startY, int dx, int dy, int duration);

		boolean isFinished();

		Object getScroller();

		void create(Context context, Interpolator interpolator);

		void abortAnimation();
	}

	ScrollerEx scrollerEx = null;

	/**
	 * mScrollerの型がOverScrollerかScrollerかを判別し、対応するラッパーをセットします。
	 */
	private void initScroller() {
		try {
			mScrollerField = HorizontalScrollView.class
					.getDeclaredField("mScroller");
			mScrollerField.setAccessible(true);
			// The field's simple type name picks the wrapper; any type other than OverScroller
			// gets the Scroller wrapper.
			if ("OverScroller".equals(mScrollerField.getType().getSimpleName())) {
				// OverScrollerの場合
				scrollerEx = new ScrollerEx() {
					Object mScroller = null;

					@Override
					public void startScroll(int startX, int startY, int dx,
                                            int dy, int duration) {
						try {
							mScroller
									.getClass()
									.getMethod("startScroll", int.class,
											int.class, int.class, int.class,
											int.class)
									.invoke(mScroller, startX, startY, dx, dy,
											duration);
						} catch (Exception e) {
						}
					}

					@Override
					public boolean isFinished() {
						try {
							Method isFinished = mScroller.getClass()
									.getMethod("isFinished");
							return (Boolean) isFinished.invoke(mScroller);
						} catch (Exception e) {
						}
						// A failed reflective call counts as finished, so callers do not wait on a
						// scroller that cannot answer.
						return true; // 例外時は完了扱い
					}

					@Override
					public Object getScroller() {
						return mScroller;
					}

					@Override
					public void create(Context context,
                                       Interpolator interpolator) {
						try {
							Class<?> cls = Class
									.forName("android.widget.OverScroller");
							Constructor<?> constructor = cls.getConstructor(
									Context.class, Interpolator.class);
							mScroller = constructor.newInstance(context,
									interpolator);
						} catch (Exception e) {
						}

					}

					@Override
					public void abortAnimation() {
						if (mScroller != null) {
							try {
								mScroller.getClass()
										.getMethod("abortAnimation")
										.invoke(mScroller);
							} catch (Exception e) {
							}
						}
					}
				};

			} else {
				// Scrollerの場合
				scrollerEx = new ScrollerEx() {
					private android.widget.Scroller mScroller = null;

					@Override
					public void startScroll(int startX, int startY, int dx,
                                            int dy, int duration) {
						mScroller.startScroll(startX, startY, dx, dy, duration);
					}

					@Override
					public boolean isFinished() {
						return mScroller.isFinished();
					}

					@Override
					public Object getScroller() {
						return mScroller;
					}

					@Override
					public void create(Context context,
                                       Interpolator interpolator) {
						mScroller = new Scroller(context, interpolator);
					}

					@Override
					public void abortAnimation() {
						if (mScroller != null)
							mScroller.abortAnimation();
					}
				};

			}
		} catch (Exception e) {
		}
	}

	public CustomHorizontalScrollView(Context context) {
		super(context);
        // Turns off the base class's own smooth scrolling; animated moves go through the methods
        // below.
        setSmoothScrollingEnabled(false);
        initScroller();
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
        setSmoothScrollingEnabled(false);
		initScroller();
	}

	/**
	 * 指定時間でdx, dyだけスクロールします。
	 * 前回のスクロールから間もない場合はアニメーションせずに移動します。
	 */
	public final void smoothScrollBy(int dx, int dy, int duration) {
		// With tension 0, the OvershootInterpolator used below eases out without passing the
		// target.
		if (scrollerEx == null) {
			scrollBy(dx, dy);
			return;
		}
		// 実行中のアニメーションを中止
		scrollerEx.abortAnimation();

		// 移動係数オブジェクト
		OvershootInterpolator interpolator = new OvershootInterpolator(0.0f);
		// スクローラー初期化
		scrollerEx.create(getContext(), interpolator);

		try {
			// Replacing the base class's mScroller lets its scroll computation step this new
			// scroller with the given duration and interpolator.
			mScrollerField.set(this, scrollerEx.getScroller()); // mScrollerを強制的にセッティング

		} catch (Exception e) {
		}

		try {
			long duration2 = AnimationUtils.currentAnimationTimeMillis()
					- mLastScroll;
			// Example: calls at 1000 ms and 1100 ms give a gap of 100 ms, which is not over 250,
			// so the second call moves instantly with scrollBy.
			if (duration2 > ANIMATED_SCROLL_GAP) {
				scrollerEx.startScroll(getScrollX(), getScrollY(), dx, dy,
						duration);
				awakenScrollBars();
				invalidate();
			} else {
				if (!scrollerEx.isFinished()) {
					scrollerEx.abortAnimation();
				}

				scrollBy(dx, dy);
			}
		} catch (Exception e) {
		}
		// Updated on both branches, so a rapid series of calls keeps jumping until the caller
		// pauses for more than 250 ms.
		mLastScroll = AnimationUtils.currentAnimationTimeMillis();
	}

	/**
	 * 指定時間で(x, y)までスクロールします。
	 */
	public final void smoothScrollTo(int x, int y, int duration) {
		// Turns the absolute target into a distance from the current scroll position.
		smoothScrollBy(x - getScrollX(), y - getScrollY(), duration);
	}

	/**
	 * 前回のスクロールからの経過時間に関わらず、指定時間でdx, dyだけスクロールします。
	 */
	public final void smoothStartScrollBy(int dx, int dy, int duration) {
		if (scrollerEx == null) {
			scrollBy(dx, dy);
			return;
		}
		// 実行中のアニメーションを中止
		scrollerEx.abortAnimation();

		// 移動係数オブジェクト
		OvershootInterpolator interpolator = new OvershootInterpolator(0.0f);
		// スクローラー初期化
		scrollerEx.create(getContext(), interpolator);

		try {
			mScrollerField.set(this, scrollerEx.getScroller()); // mScrollerを強制的にセッティング

		} catch (Exception e) {
		}

		try {
			// Always animates, whatever the time since the last scroll.
			scrollerEx.startScroll(getScrollX(), getScrollY(), dx, dy, duration);
			awakenScrollBars();
			invalidate();
		} catch (Exception e) {
		}
		// Still records the time, so a smoothScrollBy within 250 ms after this call jumps instead
		// of animating.
		mLastScroll = AnimationUtils.currentAnimationTimeMillis();
	}

	/**
	 * 前回のスクロールからの経過時間に関わらず、指定時間で(x, y)までスクロールします。
	 */
	public final void smoothStartScrollTo(int x, int y, int duration) {
		// Turns the absolute target into a distance from the current scroll position.
		smoothStartScrollBy(x - getScrollX(), y - getScrollY(), duration);
	}

}
