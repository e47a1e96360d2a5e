/*
 * A ListView with a pull-to-reload header. A PaddingView is added as the first header row, and its
 * height follows the pull distance that ReloadBaseView reports through viewScroll. The same header
 * draws the reload graphic in its onDraw. Touches go to the reload base first and reach normal
 * list handling only when it does not consume them. The base is detached before the list leaves
 * its window.
 */
package com.renvimex.walkertouch;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

class ReloadListView extends ListView {
	
	// List View 手動スクロールの進行度によってViewのサイズを変化させるView
	private class PaddingView extends FrameLayout {

		PaddingView(Context context) {
			super(context);
		}
	
		@Override
		protected void onDraw(Canvas canvas) {
			// The header's own content is drawn first, so the reload graphic from the base is
			// painted on top of it.
			super.onDraw(canvas);
			// "更新中の Scroll View" を描画する
			_reloadBase.onDraw(canvas);
		}
	}
	private PaddingView _paddingView;
	private ReloadBaseView _reloadBase;
		
	public ReloadListView(Context context) {
		this(context, null, 0);
	}
	public ReloadListView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	public ReloadListView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		_paddingView = new PaddingView(getContext());
		// A transparent colour still gives the header a background drawable, so the view has
		// something to draw and its onDraw is called.
		_paddingView.setBackgroundColor(0);
		
		// Viewを更新時に、表示を合わせるためのPaddingテーブルを外部に作成する
		_reloadBase = new ReloadBaseView(this) {
			@Override
			protected void viewScroll(float x, float y) {
				// A negative pull offset would mean a negative height, so it is clamped to zero
				// and the header collapses instead.
				if (y < 0.0f) {
					y = 0.0f;
				}
				// The params are the list's own header params. While none are set, the null check
				// skips resizing rather than failing.
				AbsListView.LayoutParams params = (AbsListView.LayoutParams) _paddingView.getLayoutParams();
				if(params != null) {
					params.height = (int) y;			
					_paddingView.setLayoutParams(params);
				}
			}
			@Override
			protected void initScroll() {
			}
			@Override
			protected void resetScroll() {
				
			}
		};
		
		// Listのヘッダにパディング変更用Viewをセット
		addHeaderView(_paddingView);
		// 現在の位置を初期位置にする
		_reloadBase.viewScroll(0.0f, 0.0f);
	}
	
	public void setOnReloadListener(ReloadBaseView.OnReloadListener listener) {
		_reloadBase.setOnReloadListener(listener);
	}
	
	/**
	 * Returning true while a reload pull is in progress takes the gesture away from the rows, so
	 * only the list sees it.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 引き戻し同作中はListViewのスクロールを禁止する
		if (_reloadBase.isReloadScrolling()) {
			// 引き戻し中はタッチイベントを複数のViewで受け取らない
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	public boolean onTouchEvent (MotionEvent ev) {
		// The reload base sees each event first; a consumed event never reaches ListView
		// scrolling.
		if (_reloadBase.onTouchEvent(ev)) return true;
		return super.onTouchEvent(ev);
	}
	
	public void onDetachedFromWindow () {
		_reloadBase.detach();
		super.onDetachedFromWindow ();
	}
}
