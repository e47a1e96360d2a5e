/*
 * Shows or hides a command bar according to how far the content is scrolled. When the scroll
 * reaches the bottom, the bar slides in from the right and the command button disappears once the
 * animation ends. Scrolling back up reverses this. setCommandView must supply both views, or
 * nothing happens.
 */
package com.renvimex.walkertouch;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ScrollView;

class WeeklyWeatherScrollView extends ScrollView
{
	private View commandButton;
	private FrameLayout commandBar;
	
	public WeeklyWeatherScrollView(Context context)
	{
		super(context);
	}

	public void setCommandView(View commandButton, FrameLayout commandBar) {
		this.commandButton = commandButton;
		this.commandBar = commandBar;
	}
	
	/**
	 * The guard passes only while the button shows and the bar is hidden. During the slide-in the
	 * bar is already visible and the button is not yet gone, so repeated scroll events start
	 * neither animation again.
	 */
	public void dispCommandBar() { // 右サイドから
		if (commandButton!=null && commandBar!=null) {
			if ( commandButton.getVisibility()==View.VISIBLE && commandBar.getVisibility()!=View.VISIBLE) {
				commandBar.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(getContext(),R.anim.translate_left_in);
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						commandButton.setVisibility(View.GONE);
					}
				});
				commandBar.startAnimation(anim);
			}
		}
	}

	public void hideCommandBar() {
		if (commandButton!=null && commandBar!=null) {
			if ( commandButton.getVisibility()!=View.VISIBLE && commandBar.getVisibility()==View.VISIBLE) {
				commandButton.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(getContext(),R.anim.translate_right_out);
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						commandBar.setVisibility(View.GONE);
					}
				});
				commandBar.startAnimation(anim);
			}
		}
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		// 画面縦スクロールに応じ, commandBarの表示
		if ( t >= getChildAt(0).getHeight()-getHeight() ) {
			dispCommandBar();
		}
		else {
			hideCommandBar();
		}
	}
}
