/*
 * Builds a scrolling list of weather areas: a colored title header followed by one fixed-height
 * cell per item from WeatherManager, with a gray line after each cell. onCreate must be called
 * after construction to fill the view. Tapping a cell passes its item to the callback.
 */
package com.renvimex.walkertouch;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * お天気エリアの表示枠
 */
public class WeatherAreaView extends RelativeLayout {

	public WeatherAreaView(Context context) {
		super(context);
	}
	
	/**
	 * Read at click time, so while it is null, taps do nothing.
	 */
	private Callback callback = null;
	
	interface Callback {
		// 地区が選択された
		public void onSelected(WeatherManager.WeatherItem item);
	}
	
	public void onCreate(String title, final WeatherManager.WeatherList list, Callback c) {
		callback = c;
		
		ScrollView sv = new ScrollView(getContext());
		this.addView(sv, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.MATCH_PARENT));
		
		// ベースレイアウト
		LinearLayout baseLayout = new LinearLayout(getContext());
		baseLayout.setOrientation(LinearLayout.VERTICAL);
		sv.addView(baseLayout);
		
		final int LIST_ROW_HEIGH = (int) C.dpScale(70);
		
		// 種別ヘッダ
		{
			final int sw = C.DEVICE_WIDTH;
			
			TextView tvTitle = new TextView(getContext());
			tvTitle.setText(title);
            FONT.setTextFontMode(tvTitle, 0);
			tvTitle.setTextSize(20);
			tvTitle.setTextColor(Color.BLACK);
			tvTitle.setGravity(Gravity.CENTER);
			tvTitle.setBackgroundColor(Color.rgb(249, 225, 163));
			baseLayout.addView(tvTitle, 
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
					(int) C.dpScale(33)));
		}
		
		// リスト内容
		if (list != null && list.itemList.size() > 0) {
			for (final WeatherManager.WeatherItem item: list.itemList) {
				
				// セル作成
				View cell = WeatherManager.createWeatherListCell(getContext(), item, false);
				baseLayout.addView(cell, 
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LIST_ROW_HEIGH));
				
				// item is a fresh final variable on each loop pass, so each listener reports its
				// own entry.
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (callback != null) {
							callback.onSelected(item);
						}
					}
				});
				
				// 区切り線
				View spaceView = new View(getContext());
				// The divider is added before it is sized because addView without params gives it
				// default layout params, which getLayoutParams then returns for editing to full
				// width and 1 dp height.
				baseLayout.addView(spaceView);
				spaceView.setBackgroundColor(Color.GRAY);
				spaceView.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
				spaceView.getLayoutParams().height = (int) C.dpScale(1);
			}
		}
	}
	
}
