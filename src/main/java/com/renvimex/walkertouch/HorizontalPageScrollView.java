/*
 * A horizontal scroll view that pages through the children of its single LinearLayout child, and
 * each child is resized to the view's own size. When the finger lifts, the view snaps to the
 * nearest page, and a fling faster than 100 pixels per second moves one page instead. currentPage
 * is shared by setCurrentPage, onLayout, onTouchEvent and onFling, and the listener hears of each
 * page change and gets first chance to intercept touches. At construction, reflection grabs the
 * superclass's private scroller so setCurrentPage can animate over pageScrollDuration; without it
 * the platform's smooth scroll is used.
 */
package com.renvimex.walkertouch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import java.lang.reflect.Field;

public class HorizontalPageScrollView extends HorizontalScrollView implements
		GestureDetector.OnGestureListener {
	// ページが切り替わる時に通知を受け取るリスナー
	public interface OnPageChangeListener {
		void onPageChanged(int currentPage, View currentContent);

		/** 
		 * ScrollView上のタッチイベント
		 * @param e タッチイベント
		 * @return true:処理完了 false:処理無し
		 */
		boolean onTouch(MotionEvent e);
	}

	// ジェスチャーを検出するためのオブジェクト
	private GestureDetector detector;
	// フリック時に最小スピードを超えたか判定するための値
	private final float velocityThreshold = 100;
	// 今開いているページ
	private int currentPage = 0;
	// ページ切り替わりの通知のリスナー
	private OnPageChangeListener listener = null;

	/**
	 * This duration, in milliseconds, applies only to scrolls started through
	 * customSmoothScrollBy. The smoothScrollTo calls in onLayout, onTouchEvent and onFling use the
	 * platform's own timing.
	 */
	public int pageScrollDuration = 800;

	/** HorizontalScrollView内部のスクローラー（リフレクションで取得） */
	private OverScroller _scroller = null;
	
	public HorizontalPageScrollView(Context context) {
		super(context);
		initialize(context);
	}

	public HorizontalPageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	/**
	 * Walks up the superclass chain from the runtime class until it reaches HorizontalScrollView,
	 * then reads its mScroller field. If reading the field fails, the exception is caught and
	 * _scroller stays null, so later scrolls take the fallback path.
	 */
	private void scroller_init() {
		try {
	        Class<?> cls = this.getClass();
	        do {
	            cls = cls.getSuperclass();
	        } while (cls.getName().equals("android.widget.HorizontalScrollView") != true);

	        com.renvimex.walkertouch.log.i("class: " + cls.getName());
			Field f = cls.getDeclaredField("mScroller");
			f.setAccessible(true);
			_scroller = (OverScroller)f.get(this);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only setCurrentPage uses this for animated moves.
	 */
	private void _scrollTo(int x, int y) {
		if (_scroller != null)
			customSmoothScrollTo(x, y);
		else
			smoothScrollTo(x, y);
	}

	public void customSmoothScrollBy(int dx, int dy) {
		if (_scroller == null) {
			smoothScrollBy(dx, dy);
			return;
		}
        if (getChildCount() == 0) {
            // Nothing to do.
            return;
        }
        // The target is clamped to the range 0 to maxX. For example, with a 1080-pixel-wide view
        // and a 3240-pixel-wide child, maxX is 2160, so scrollX 2000 with dx 500 becomes dx 160.
        // Any vertical offset is ignored.
        final int width = getWidth() - getPaddingRight() - getPaddingLeft();
        final int right = getChildAt(0).getWidth();
        final int maxX = Math.max(0, right - width);
        final int scrollX = getScrollX();
        dx = Math.max(0, Math.min(scrollX + dx, maxX)) - scrollX;
        _scroller.startScroll(scrollX,getScrollY(), dx, 0, pageScrollDuration);
        // Requests a redraw so the animation started on the view's own scroller is drawn.
        invalidate();			
	}

	public void customSmoothScrollTo(int x, int y) {
		customSmoothScrollBy(x - getScrollX(), y - getScrollY());
	}

	// -------------------------------------------------------------------------------------------------

	private void initialize(Context context) {
		detector = new GestureDetector(context, this);
		setFadingEdgeLength(0); // スクロールバーの端が影になって表示されるエフェクトOFF
		setHorizontalScrollBarEnabled(false);
		
		scroller_init();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * If the width is still 0 (not yet laid out), no scroll happens but the page is still
	 * recorded, and onLayout later scrolls to it.
	 */
	public void setCurrentPage(int page, boolean isNotify, boolean immediateMove) {
		int w = getWidth();
		if (w != 0) {
			if (immediateMove)
				scrollTo(w * page, 0);
			else
				_scrollTo(w * page, 0);
		}
		currentPage = page;
		if (isNotify && listener != null)
			listener.onPageChanged(currentPage,
					((LinearLayout) getChildAt(0)).getChildAt(currentPage));
	}

	public void setOnPageChangedListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	// サイズが変化した時
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Every page gets exactly the view's width and height, which is what makes scroll position
		// divided by width a page number. This assumes child 0 is a LinearLayout.
		super.onSizeChanged(w, h, oldw, oldh);

		// 子要素のサイズを画面にぴったリ合わせる
		int count = ((LinearLayout) getChildAt(0)).getChildCount();
		for (int i = 0; i < count; i++) {
			((LinearLayout) getChildAt(0)).getChildAt(i).setLayoutParams(
					new LinearLayout.LayoutParams(w, h));
		}
	}

	// レイアウト配置時
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Re-aligns to the current page after each layout. For example, a width of 720 on page 2
		// scrolls to 1440.
		super.onLayout(changed, l, t, r, b);

		// 現在のページ番号に合わせる
		smoothScrollTo((r - l) * currentPage, 0);
	}

	// タッチイベントの取得(ScrollView より優先的にここへ来る)
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// ScrollView の中の TouchListener の onTouch が反応するように
		if (listener != null) {
			// When the listener returns true, the event is intercepted and child views no longer
			// receive that gesture.
			if (listener.onTouch(e)) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(e);
	}

	// スクロール可否
	public boolean enableScroll = true;
	 	
	// タッチイベントの取得
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		
		// スクロール無効時は何もしない
		if(!enableScroll)
			return true;
		
		// Every other gesture callback returns false, so this is true only when onFling handled a
		// fling.
		if (detector.onTouchEvent(e)) {
			if (listener != null)
				listener.onTouch(e);
			return true;
		}

		// フリック以外の手動移動時
		else if (e.getAction() == MotionEvent.ACTION_UP) {
			// 現在位置を求め、その最も近いページ番号を求める
			int dx = getScrollX();
			int width = getWidth();
			// Rounds to the nearest page. With a width of 1000, scrollX 1499 gives (1499+500)/1000
			// = 1, and 1500 gives page 2.
			int page = (dx + width / 2) / width;

			// そのページになめらかに移動する
			smoothScrollTo(width * page, 0);

			// The listener is told only when the page actually changed.
			if (currentPage != page) {
				currentPage = page;
				if (listener != null) {
					listener.onPageChanged(currentPage, ((LinearLayout) getChildAt(0))
							.getChildAt(currentPage));
				}
			}
			
			// The listener sees the release, but its return value has no effect here.
			if (listener != null) {
				if (listener.onTouch(e)) {
				}
			}
			return true;
		} else {
			// Down and move events go to the superclass, which performs the normal
			// finger-following scroll.
			return super.onTouchEvent(e);
		}
	}

	// フリック時
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		// スクロール無効時は何もしない
		if(!enableScroll)
			return true;
		
		// 現在位置を求める
		int dx = getScrollX();
		int width = getWidth();
		// A negative velocity means the finger moved left, so the view advances. For example,
		// scrollX 1200 with width 1000 gives nextPage 2.
		if (velocityX < -velocityThreshold) {
			// 次のページ番号を求め、なめらかに移動する
			int nextPage = dx / width + 1;
			smoothScrollTo(width * nextPage, 0);
			// ページ番号変更
			if (nextPage < ((LinearLayout) getChildAt(0)).getChildCount()) {
				currentPage = nextPage;
				if (listener != null)
					listener.onPageChanged(currentPage, ((LinearLayout) getChildAt(0))
							.getChildAt(currentPage));
			}
			return true;

		} else if (velocityX > velocityThreshold) {
			// 前のページ番号を求め、なめらかに移動する
			int prevPage = dx / width;
			smoothScrollTo(width * prevPage, 0);
			// ページ番号変更
			if (prevPage >= 0 && prevPage != currentPage) {
				currentPage = prevPage;
				if (listener != null)
					listener.onPageChanged(currentPage, ((LinearLayout) getChildAt(0))
							.getChildAt(currentPage));
			}
			return true;
		}
		// Below the threshold no fling is handled, so onTouchEvent's ACTION_UP branch snaps to the
		// nearest page instead.
		return false;
	}

	// #################### 以下はダミー OnGestureListener の実装用 ####################
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
