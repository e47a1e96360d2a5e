/*
 * Extends ScrollView so that a GestureDetector sees touch events first, both when intercepting
 * children's touches and in the view's own touch handling. Scroll changes are passed as deltas to
 * an optional listener. When the detector reports an event as consumed, the normal scroll handling
 * is skipped for that event.
 */
package com.renvimex.walkertouch;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class TopScrollView extends ScrollView
{
	// スワイプ機能有効化
	private static final boolean ENABLE_SWIPE = true;

	public boolean enableFlash = false;

	// ジェスチャー
	private GestureDetector _gesture;

	// コンストラクタ
	public TopScrollView(Context context, GestureDetector gesture)
	{
		super(context);
		_gesture = gesture;
	}

	// ジェスチャーの登録
	public void setGesture(GestureDetector gesture)
	{
		_gesture = gesture;
	}

	// スクロールリスナ
	static class OnScrollListener
	{
		/**
		 * Does nothing by default; a subclass overrides it to receive the deltas.
		 */
		public void onScroll(ScrollView vw, int x, int y)
		{
		}
	}

	// スクロールリスナ
	public OnScrollListener _scrollListener = null;

	// スクロールイベント
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		if (_scrollListener != null)
		{
			// Passes deltas, not positions: scrolling from y 100 to 130 reports y = 30.
			_scrollListener.onScroll(this, l - oldl, t - oldt);
		}

		// 親の処理を実行
		super.onScrollChanged(l, t, oldl, oldt);
	}

	// インターセプトタッチ処理
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// ジェスチャー設定されている場合はジェスチャーにまず処理を取得させる
		if (_gesture != null && _gesture.onTouchEvent(ev))
		{
			// Returning true takes the touch stream away from child views, so the rest of the
			// gesture goes to onTouchEvent.
			return true;
		}

        return super.onInterceptTouchEvent(ev);
	}

	// 画面タッチ処理
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// 移動以外のイベントをログ出力する
		if (ev.getAction() != MotionEvent.ACTION_MOVE)
		{
			log.i("CellListView: onTouchEvent " + ev.getAction());
		}

		// ジェスチャー設定されている場合はジェスチャーにまず処理を取得させる
		if (_gesture != null && _gesture.onTouchEvent(ev))
		{
			return true;
		}
		else
		{
			return super.onTouchEvent(ev);
		}
	}
}
