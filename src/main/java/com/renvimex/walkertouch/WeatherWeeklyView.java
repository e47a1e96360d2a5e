/*
 * Builds a scrolling weekly forecast screen for one area from a WeatherManager.WeatherWeeklyData
 * in one onCreate call. The top panel shows the first day's weather, with title, date, icon,
 * temperatures, wind and humidity, placed with RelativeLayout rules. An optional strip shows that
 * day's per-time entries. Below it are buttons that register the area as the user's area or open
 * the nationwide weather view. Below those are rows for the following days. Registering writes the
 * area code to PreferenceManager, rebuilds TopPageActivity.weatherData from this data, then
 * notifies the Callback.
 */
package com.renvimex.walkertouch;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

/**
 * RelativeLayout host whose only direct child is the ScrollView added by onCreate; nothing is
 * built until onCreate is called.
 */
public class WeatherWeeklyView extends RelativeLayout {

	public WeatherWeeklyView(Context context) {
		super(context);
	}

	// ------------------------------------------------------------
	private static int ID_TITLE = 100;
	private static int ID_LEFT_PANEL = 101;
	private static int ID_DATE_VIEW = 102;
	private static int ID_WEATHER_VIEW = 103;
	private static int ID_MAXTEMP_TITLE = 104;
	private static int ID_MINTEMP_TITLE = 105;
	private static int ID_RAIN_TITLE = 106;
	private static int ID_WIND_TITLE = 107;
	private static int ID_MAXTEMP_VALUE = 108;
	private static int ID_MINTEMP_VALUE = 109;
	private static int ID_RAIN_VALUE = 110;
	private static int ID_MYAREA_TEXT = 111;
	private static int ID_MYAREA_HIGE = 112;
	private static int ID_MYAREA_FRAME = 113;
	private static int ID_WEEK_PANEL = 114;
	private static int ID_REGIST_BAR = 115;
	
	
	
	private static final int COLOR_MAX = Color.rgb(202,85,39);
	private static final int COLOR_MIN = Color.rgb(93,153,182);
	private static final int COLOR_RAIN = Color.rgb(137,149,219);
	private static final int COLOR_GRAY = Color.rgb(100, 100, 100);
	
	/**
	 * Created on the first successful registration and kept, so a later registration only changes
	 * its text before showing it again.
	 */
	private Toast toast = null;
	
	
	// ------------------------------------------------------------
	// callback
	private Callback callback;
	/**
	 * Must be set before the registration button can be tapped, because the click handler calls
	 * the callback without a null check.
	 */
	public void setCallback(Callback callback) {
		this.callback = callback; 
	}
	/**
	 * Notified after the new area is stored and TopPageActivity.weatherData has been rebuilt, so
	 * the listener sees the updated data.
	 */
	public interface Callback {
		void onWeatherAreaChanged();
	}
	
	
	
	// ------------------------------------------------------------
	public void onCreate(final WeatherManager.WeatherWeeklyData data) {
				
		// Builds the whole view tree on each call, so calling it twice adds a second ScrollView.
		// The stored area is read once here, which means the button's enabled state reflects the
		// preference at build time. data.weekItem must hold at least one entry, because index 0
		// feeds the top panel.
		Context context = getContext();
		String myWeatherArea = PreferenceManager.getWeatherArea();

		// add scroll view
		ScrollView scrollView = new ScrollView(getContext());  
		// A ScrollView holds a single child, so every section is stacked inside the vertical
		// scrollLayout added next.
		addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// create main table
		LinearLayout scrollLayout = new LinearLayout(getContext());
		scrollLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(scrollLayout);
			
		
		// create top panel
		RelativeLayout leftPanel = new RelativeLayout(context);
		leftPanel.setBackgroundColor(Color.rgb(255, 224, 177));
		// The top panel has a fixed height of 136dp, and the title, icon, left column and right
		// column are all laid out inside that height.
		scrollLayout.addView(leftPanel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)C.dpScale(136)));
		
	
		// Entry 0 is the day summarised in the top panel; the week list further down starts at
		// index 1 so that this day is not repeated.
		final WeatherManager.WeatherWeeklyItem item = data.weekItem.get(0);
		// title view
		TextView title = new TextView(context);
		// The literal id 1000 is the anchor that the date's LEFT_OF rule and the temperature
		// block's BELOW rule refer to, so it must stay unique within leftPanel.
		title.setId(1000); 
		title.setText(data.areaName);
		FONT.setTextFontMode(title, 0);
		title.setTextSize(11);
		title.setTextColor(Color.BLACK);
		title.setGravity(Gravity.CENTER);
		title.setBackground(C.makeRoundRectDrawable(C.dpScale(3), Color.rgb(255, 246, 236)));
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams((int)C.dpScale(104), (int)C.dpScale(27));
		titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleParams.topMargin=(int)C.dpScale(5);
		leftPanel.addView(title, titleParams);
		
		// date string
		Calendar cal = DateUtl.strToCal(item.dateStr, "yyyyMMdd");
		TextView dateText = new TextView(context);
		dateText.setId(1001); 
		dateText.setText(C.formatDate(cal, 32786));
		FONT.setTextFontMode(dateText, 0);
		dateText.setTextSize(11);
		dateText.setTextColor(Color.BLACK);
		dateText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams dateParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int)C.dpScale(27));
		dateParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Aligning to the parent's left edge and also to the left of the title confines the date
		// to the space between the left edge and the centred title.
		dateParams.addRule(RelativeLayout.LEFT_OF, 1000);
		dateParams.topMargin=(int)C.dpScale(5);
		dateParams.leftMargin=(int)C.dpScale(12);
		leftPanel.addView(dateText, dateParams);
		
		int iconWidth, iconHeight;
		iconWidth=iconHeight=(int)C.dpScale(64);
		// The weekly entry is converted with the shared data so that its base value can choose the
		// icon graphic; the same conversion is used for the rows below and on registration.
		WeatherManager.WeatherItem best = item.toWeatherItem(data);
		WeatherManager.SquareWeatherIconView iconView = new WeatherManager.SquareWeatherIconView(context, best.base, iconWidth);
		// The id 1003 lets the left temperature block (LEFT_OF) and the right detail column
		// (RIGHT_OF) sit on either side of the centred icon.
		iconView.setId(1003);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
		iconView.set( 0 );
		iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		leftPanel.addView(iconView, iconParams);

		LinearLayout mainTemp = new LinearLayout(context);
		mainTemp.setOrientation(LinearLayout.VERTICAL);
		
		TextView tempLocation = new TextView(context); // 1002
		tempLocation.setId(1002);
		tempLocation.setText(item.weatherName);
		FONT.setTextFontMode(tempLocation, 0);
		tempLocation.setTextSize(20);
		tempLocation.setTextColor(Color.rgb(239, 167, 69));
		tempLocation.setGravity(Gravity.CENTER);
		mainTemp.addView(tempLocation, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		

		TextView temp = new TextView(context); // 1004
		temp.setId(1004);
		temp.setText(item.temp + "C");
		FONT.setTextFontMode(temp, 0);
		temp.setTextSize(28);
		temp.setTextColor(Color.RED);
		temp.setGravity(Gravity.CENTER);
		mainTemp.addView(temp, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		
		// The weather name and temperature block is constrained to lie left of the icon and below
		// the title, and is centred vertically in the remaining height.
		RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mainParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mainParams.addRule(RelativeLayout.CENTER_VERTICAL);
		mainParams.addRule(RelativeLayout.LEFT_OF, 1003);
		mainParams.addRule(RelativeLayout.BELOW, 1000);
		leftPanel.addView(mainTemp, mainParams);
			
		
		LinearLayout rightPanel = new LinearLayout(context);
		rightPanel.setOrientation(LinearLayout.VERTICAL);
		
		//気温
		TextView temp2 = new TextView(context);
		temp2.setText(C.getStr(R.string.weather_high) + " " + item.max + "C");
		FONT.setTextFontMode(temp2, 0);
		temp2.setTextSize(13);
		temp2.setTextColor(Color.rgb(245, 170, 77));
		temp2.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams temp2Params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		temp2Params.gravity = Gravity.RIGHT;
		rightPanel.addView(temp2, temp2Params);

		TextView temp3 = new TextView(context);
		temp3.setText(C.getStr(R.string.weather_low) + " " + item.min + "C");
		FONT.setTextFontMode(temp3, 0);
		temp3.setTextSize(13);
		temp3.setTextColor(Color.rgb(77, 177, 252));
		temp3.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams temp3Params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		temp3Params.gravity = Gravity.RIGHT;
		rightPanel.addView(temp3, temp3Params);

		//風速
		TextView wind = new TextView(context);
		wind.setText(item.wind_speed + " m/s");
		FONT.setTextFontMode(wind, 0);
		wind.setTextSize(13);
		wind.setTextColor(Color.BLACK);
		wind.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams windParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		windParams.gravity = Gravity.RIGHT;
		rightPanel.addView(wind, windParams);

		TextView humidity = new TextView(context);
		humidity.setText(C.getStr(R.string.weather_humidity) + " " + item.humidity);
		FONT.setTextFontMode(humidity, 0);
		humidity.setTextSize(13);
		humidity.setTextColor(Color.BLACK);
		humidity.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams humidityParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		humidityParams.gravity = Gravity.RIGHT;
		rightPanel.addView(humidity, humidityParams);
		
		// The detail column is pinned to the right edge and right of the icon, with a 12dp margin
		// that mirrors the date's left margin.
		RelativeLayout.LayoutParams rightPanelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rightPanelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightPanelParams.addRule(RelativeLayout.CENTER_VERTICAL);
		rightPanelParams.addRule(RelativeLayout.RIGHT_OF, 1003);
		rightPanelParams.rightMargin = (int)C.dpScale(12);
		leftPanel.addView(rightPanel, rightPanelParams);
		
		
		/**
		 * 時間帯ごとのデータ
		 */
		if ( (data.weekItem.get(0).time_weather != null) && (data.weekItem.get(0).time_weather.size() > 0) ) {

			// This strip is built only when the first day has a non-empty time_weather list;
			// otherwise the buttons follow the top panel directly.
			LinearLayout lv = new LinearLayout(context);
			lv.setOrientation(LinearLayout.HORIZONTAL);
		
			// Sizes come from the raw device width in pixels rather than dp. For example, with
			// DEVICE_WIDTH 1080, rowHigh is 135, colWidth is 108 and fontSize is 108/5 = 21 px
			// after integer division.
			int rowHigh = C.DEVICE_WIDTH / 8;
			int colWidth = C.DEVICE_WIDTH / 10;
			int fontSize = colWidth / 5;
			
			// Each time entry becomes one vertical column with a time label, an icon, a
			// temperature and a wind speed, added left to right in list order.
			for ( WeatherManager.WeatherItem item2 : data.weekItem.get(0).time_weather ) {

				LinearLayout layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams lr;

				TextView txt = new TextView(context);
				txt.setText(item2.dateStr);
				// The time label is 1.2 times the base size, about 25.2 px in the 1080 example,
				// while the other two lines use fontSize unchanged.
				txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize*1.2f);
				txt.setGravity(Gravity.CENTER_HORIZONTAL);
				lr = new LinearLayout.LayoutParams(colWidth, LayoutParams.WRAP_CONTENT);
				lr.gravity = Gravity.CENTER_HORIZONTAL;
				layout.addView(txt, lr);
				WeatherManager.SquareWeatherIconView icon = new WeatherManager.SquareWeatherIconView(context, item2.base, colWidth);
				lr = new LinearLayout.LayoutParams(colWidth, colWidth);
				icon.set( item2.dateStr );
				lr.gravity = Gravity.CENTER_HORIZONTAL;
				layout.addView(icon, lr);
				
				txt = new TextView(context);
				txt.setText(item2.temp + "C");
				txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
				txt.setGravity(Gravity.CENTER_HORIZONTAL);
				lr = new LinearLayout.LayoutParams(colWidth, LayoutParams.WRAP_CONTENT);
				lr.gravity = Gravity.CENTER_HORIZONTAL;
				layout.addView(txt, lr);

				txt = new TextView(context);
				txt.setText(item2.wind_speed + "m/s");
				txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
				txt.setGravity(Gravity.CENTER_HORIZONTAL);
				lr = new LinearLayout.LayoutParams(colWidth, LayoutParams.WRAP_CONTENT);
				lr.gravity = Gravity.CENTER_HORIZONTAL;
				layout.addView(txt, lr);
				
				// Each column slot is rowHigh wide (135 px in the example), which is wider than
				// the colWidth content (108 px), so the centred content leaves a gap between
				// columns.
				lr = new LinearLayout.LayoutParams(rowHigh, LayoutParams.WRAP_CONTENT);
				lr.gravity = Gravity.CENTER_HORIZONTAL;
				lv.addView(layout, lr);
			}

			LinearLayout.LayoutParams lv2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lv2.topMargin = (int)C.dpScale(12);
			lv2.gravity = Gravity.CENTER_HORIZONTAL;
			scrollLayout.addView(lv, lv2);

		}
		
		/**
		 * エリア登録ボタン
		 */
		LinearLayout registButtonLayout = new LinearLayout(context);
		registButtonLayout.setOrientation(LinearLayout.VERTICAL);
		
		
		log.i("data.areaCode="+data.areaCode);
		log.i("weatherArea="+myWeatherArea); // 以前設定された値
		// This equality decides whether the register button starts disabled; data.areaCode must be
		// non-null, while a null stored area simply counts as different.
		boolean isCurrentMyArea = data.areaCode.equals(myWeatherArea);
		
	
		// These drawables are shared by both buttons: the first is the normal background, the
		// second the disabled one, and the third is passed to every selector as its second state.
		final Drawable btnDraw = C.makeRoundRectDrawable(C.dpScale(3), Color.rgb(184,199,254));
		final Drawable btnDrawDisable = C.makeRoundRectDrawable(C.dpScale(3), Color.LTGRAY);
		final Drawable btnDrawHige = C.makeRoundRectDrawable(C.dpScale(3), Color.rgb(164,179,234));

		// create registration button
		final Button registButton = new Button(context);
		registButton.setTextSize(20);
		registButton.setText(R.string.weather_myarea_text8);
		
		// When the area is already registered, the button is greyed out and gets no click
		// listener, so it can never trigger registration.
		if ( isCurrentMyArea ){
			registButton.setTextColor(Color.GRAY);
			registButton.setBackground(C.makeSimpleSelector(btnDrawDisable, btnDrawHige));
			registButton.setEnabled(false);
		}
		else {
			registButton.setTextColor(Color.BLACK);
			registButton.setBackground(C.makeSimpleSelector(btnDraw, btnDrawHige));
			
			registButton.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// The preference is written first, so anything reading the area from the
					// callback onward already sees the new code.
					PreferenceManager.setWeatherArea(data.areaCode);
					
					/*
					 * WeatherWeeklyViewで選択（設定）された表示エリアのtodayのweekItemとshort版のweekListを再設定
					 */
					TopPageActivity.weatherData.weekList.clear();
					int idx = 0;
					// 999 acts as "today not found yet", so days before today's match are never
					// added. For example, with dates [today, tomorrow, day after], idx 0 matches
					// and sets todayIdx to 0, and then idx 1 and idx 2 are added. If strDate
					// matches no date, weekList stays empty and item keeps its old value.
					int todayIdx = 999;
					for ( WeatherManager.WeatherWeeklyItem weekitem : data.weekItem){
						/*
						 *  今日のデータを取り出す。明日以降はすべて weekList に入れてしまう
						 *	data.weekItemには「今日」と「明日」もあるので、TopPageActivityのshort版では明日以降だけにしたい
						 */
						if ( TopPageActivity.weatherData.strDate.equals(weekitem.dateStr)){			// TopPageActivityのstrDateの比較
							todayIdx = idx;
							TopPageActivity.weatherData.item = weekitem.toWeatherItem(data);		// 今日の表示を上書き
						}
						else {
							if ( idx > todayIdx ) {		// 明日以降
								TopPageActivity.weatherData.weekList.add( weekitem );
							}
						}
						idx++;
					}
					
					// This runs only after weatherData has been fully rebuilt, because the
					// listener redraws from it.
					callback.onWeatherAreaChanged();
					
					if (toast == null) {
						toast = Toast.makeText(getContext(),String.format(C.getStr(R.string.weather_myarea_text3), data.areaName), Toast.LENGTH_SHORT);
					} else {
						toast.setText(String.format(C.getStr(R.string.weather_myarea_text3), data.areaName));
					}
					toast.show();

					// 登録ボタンを無効化する
					Button rbtn = (Button)v;
					rbtn.setTextColor(Color.GRAY);
					rbtn.setBackground(C.makeSimpleSelector(btnDrawDisable, btnDrawHige));
					rbtn.setEnabled(false);
	    		}
			});
		}
		LinearLayout.LayoutParams paramsReg = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    paramsReg.gravity = Gravity.CENTER_HORIZONTAL;
	    registButtonLayout.addView( registButton, paramsReg );
		
		// 全国の天気ボタン
		final Button otherAreaButton = new Button(context);
		otherAreaButton.setTextSize(20);
		otherAreaButton.setText(R.string.weather_myarea_text9);
		otherAreaButton.setTextColor(Color.BLACK);
		otherAreaButton.setBackground(C.makeSimpleSelector(btnDraw, btnDrawHige));
		otherAreaButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches to the nationwide weather view through the static tab activity's top
				// page; no state of this view changes.
				MainTabActivity.tabActivity.getTopPageActivity().dispWeatherZenkoku2();
    		}
		});
		LinearLayout.LayoutParams paramsOther = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsOther.gravity = Gravity.CENTER_HORIZONTAL;
		paramsOther.topMargin = (int)C.dpScale(16);
		registButtonLayout.addView( otherAreaButton, paramsOther );


		LinearLayout.LayoutParams registButtonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		registButtonLayoutParams.topMargin = (int)C.dpScale(12);
		registButtonLayoutParams.bottomMargin = (int)C.dpScale(12);
		registButtonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		scrollLayout.addView(registButtonLayout, registButtonLayoutParams);
		
		
		// add weather panel
		LinearLayout weekPanel = new LinearLayout(context);
		weekPanel.setOrientation(LinearLayout.VERTICAL);
		// The loop starts at 1 because index 0 is in the top panel, and it stops at 6, so at most
		// six day rows are shown, or fewer when weekItem is shorter.
		for ( int i=1; i<7; ++i ) {
			if ( i < data.weekItem.size() ){
				weekPanel.addView(WeatherManager.createWeatherListCell(context, data.weekItem.get(i).toWeatherItem(data), true), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)C.dpScale(70)));
			
				// add border
				View border = new View(getContext());
				// The border is added before its layout params are edited, because addView is what
				// gives it the params that getLayoutParams returns; the border is then stretched
				// to full width and 1dp high.
				weekPanel.addView(border);
				border.setBackgroundColor(Color.GRAY);
				border.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				border.getLayoutParams().height = (int)C.dpScale(1);
			}
		}

		scrollLayout.addView(weekPanel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
