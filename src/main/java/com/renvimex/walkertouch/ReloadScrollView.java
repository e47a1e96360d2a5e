/*
 * A ScrollView with pull-to-reload that moves its single content child down by setting its top
 * margin to the pull distance from ReloadBaseView. Each touch is offered first to an optional
 * GestureDetector, then to the reload base when reloading is enabled, and only then to normal
 * scrolling. Scroll changes are passed on to an optional listener as deltas. The reload graphic is
 * drawn over the content after the normal draw.
 */
package com.renvimex.walkertouch;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

public class ReloadScrollView extends ScrollView {
	private boolean _enable_reload = true;
	
	private GestureDetector _gesture = null;
	public boolean enableFlash = false;

	/**
	 * The pull offset y becomes the child's top margin, pinned to the top, so y = 120 shifts the
	 * content 120 pixels down. Unlike the list version, y is not clamped here.
	 */
	private ReloadBaseView _reloadBase = new ReloadBaseView(this) {
		@Override
		protected void viewScroll(float x, float y) {
			ReloadScrollView scrollView = ReloadScrollView.this;

			View contentView = scrollView.getChildAt(0);
			if (contentView != null) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams(); 
				if (params != null) {
					params.gravity = Gravity.TOP;
					params.topMargin = (int) y;
					contentView.setLayoutParams(params);
				}
			}
		}
		@Override
		protected void initScroll() {
			ReloadScrollView scrollView = ReloadScrollView.this;
			// Returning to the top keeps the shifted content aligned with the reload area.
			scrollView.scrollTo(0, 0);
		}
	};

	static class OnScrollListener {
		public void onScroll(ScrollView view, int dx, int dy) { }
	}
	public OnScrollListener _scrollListener = null;
	
	
	public ReloadScrollView(Context context) {
		this(context, null);
	}
	public ReloadScrollView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	public ReloadScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setEnableReload(boolean enable) {
		_enable_reload = enable;
	}
	
	public void setGestureDetector(GestureDetector gesture) {
		_gesture = gesture;
	}
	
	public void setOnReloadListener(ReloadBaseView.OnReloadListener listener) {
		_reloadBase.setOnReloadListener(listener);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if(_scrollListener != null){
			// Listeners get movement rather than position: moving from t = 100 to t = 130 reports
			// dy = 30.
			_scrollListener.onScroll(this, l - oldl, t - oldt);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (_gesture != null && _gesture.onTouchEvent(ev)) return true;
		// The reload base must consume the event for it to be intercepted. Even then, the
		// ScrollView keeps the event from its children only while the content is actually
		// displaced, meaning its top margin is non-zero.
		if (_enable_reload && _reloadBase.onTouchEvent(ev)) {
			View contentView = getChildAt(0);
			if (contentView != null) {
				LayoutParams params = (LayoutParams) contentView.getLayoutParams(); 
				if (params != null && params.topMargin != 0) {
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
	public boolean onTouchEvent (MotionEvent ev) {
		if (_gesture != null && _gesture.onTouchEvent(ev)) return true;
		// Turning reload off skips the base entirely, so the view scrolls like a plain ScrollView.
		if (_enable_reload && _reloadBase.onTouchEvent(ev)) return true;
		return super.onTouchEvent(ev);
	}
	
	public void onDetachedFromWindow () {
		_reloadBase.detach();
		super.onDetachedFromWindow ();
	}
	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		_reloadBase.onDraw(canvas);
	}
}
