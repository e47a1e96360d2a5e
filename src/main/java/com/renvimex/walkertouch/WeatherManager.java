/*
 * Turns weather XML into plain data objects and builds Android view trees that show them.
 * parseWeather walks a DOM element into WeatherData, a list of area lists whose items may include
 * one flagged main item, while parseWeeklyWeather reads a path-queried tree into
 * WeatherWeeklyData. Both parsers map each native weather code to a WeatherBase of drawable ids
 * through a static table, and initWeatherBase must fill that table before any parse,
 * getWeatherBase or toWeatherItem call. The view builders lay out text and icon views from those
 * objects with fixed margins, and list cells report taps through Callback. Icon views pick a day
 * or night drawable by testing an hour against NOON_START and NOON_END.
 */
package com.renvimex.walkertouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WeatherManager {
	final static private int COLOR_MAX = Color.rgb(0xCA, 0x55, 0x27);
	final static private int COLOR_MIN = Color.rgb(0x5D, 0x99, 0xB6);
	final static private int COLOR_RAIN = Color.rgb(0x89, 0x95, 0xDB);
	final static private int COLOR_GRAY = Color.rgb(100,100,100); // dark gray
	/**
	 * These are hex literals: 0x06 is 6 and 0x15 is 21. Every hour test in this class checks
	 * NOON_START <= hour < NOON_END, so hours 6 through 20 count as noon and hours 21 through 5
	 * count as night.
	 */
	final static public int NOON_START = 0x06; 
	final static public int NOON_END = 0x15; 
	static public String defaultArea = "1298824";

	/**
	 * Holds one centred icon whose side is half the width given to the constructor, so a width of
	 * 200 gives a 100 by 100 image.
	 */
	static class WeatherIconView extends FrameLayout {
    	public static final int TIME_AUTO = 0;
    	public static final int TIME_NOON = 1;
    	public static final int TIME_NIGHT = 2;
    	private WeatherBase base;
    	private int width;
    	private Context context;
    	public WeatherIconView(Context context, WeatherBase base, int width)
    	{
    		super(context);
    		this.context = context;
    		this.base = base;
    		this.width = width;
    	}
    	
    	/**
    	 * Each call adds another ImageView and earlier ones stay, so calling set twice stacks two
    	 * images. A mode other than the three constants adds an ImageView with no image resource.
    	 */
    	public void set(int time_mode)
    	{
			ImageView iconImage = new ImageView(context);
			FrameLayout.LayoutParams ilp = new FrameLayout.LayoutParams(width/2, width/2);
			ilp.gravity = Gravity.CENTER;
			iconImage.setLayoutParams(ilp);
			
			// TIME_AUTO reads the device clock at the moment of the call; the other two modes fix
			// the choice regardless of time.
			switch (time_mode)
			{
			case TIME_AUTO:
				iconImage.setImageResource(base.getTimedRes());break;
			case TIME_NOON:
				iconImage.setImageResource(base.getNoonRes());break;
			case TIME_NIGHT:
				iconImage.setImageResource(base.getNightRes());break;
			}

			addView(iconImage);
    	}
    }

	/**
	 * Same as WeatherIconView, except the image takes three quarters of the given width and the
	 * mode can be chosen from a time string.
	 */
	static class SquareWeatherIconView extends FrameLayout {
    	public static final int TIME_AUTO = 0;
    	public static final int TIME_NOON = 1;
    	public static final int TIME_NIGHT = 2;
    	private WeatherBase base;
    	private int width;
    	private Context context;
    	public SquareWeatherIconView(Context context, WeatherBase base, int width)
    	{
    		super(context);
    		this.context = context;
    		this.base = base;
    		this.width = width;
    	}
    	
    	/**
    	 * Reads the first two characters of the string as a 24-hour hour. For example, "0930"
    	 * gives 9 and picks noon, and "2130" gives 21 and picks night. A string shorter than two
    	 * characters throws StringIndexOutOfBoundsException, and non-digits throw
    	 * NumberFormatException.
    	 */
    	public void set(String date)
    	{
    		int hour = Integer.valueOf(date.substring(0, 2), 10);
    		if ( NOON_START <= hour && hour < NOON_END )
    		{
    			set(TIME_NOON);
    		} else {
    			set(TIME_NIGHT);
    		}
    	}
    	
    	public void set(int time_mode)
    	{
			ImageView iconImage = new ImageView(context);
			// Integer math: a width of 120 gives a 90 by 90 image, and a width of 41 gives 30
			// because 123/4 rounds down.
			FrameLayout.LayoutParams ilp = new FrameLayout.LayoutParams(width*3/4, width*3/4);
			ilp.gravity = Gravity.CENTER;
			iconImage.setLayoutParams(ilp);
			
			switch (time_mode)
			{
			case TIME_AUTO:
				iconImage.setImageResource(base.getTimedRes());break;
			case TIME_NOON:
				iconImage.setImageResource(base.getNoonRes());break;
			case TIME_NIGHT:
				iconImage.setImageResource(base.getNightRes());break;
			}

			addView(iconImage);
    	}
    }
	
	/**
	 * Pairs a day drawable id with a night drawable id. A night id of -1 means there is no
	 * separate night image. One instance is shared by every code and every item that maps to it in
	 * the table.
	 */
	static public class WeatherBase {
		private int _leftNoonResId;
		private int _leftNightResId;

		public WeatherBase(int noon_id, int night_id)
		{
			this._leftNoonResId = noon_id;
			this._leftNightResId = night_id;
		}
		int getNoonRes()
		{
			return this._leftNoonResId;
		}
		int getNightRes()
		{
			// The -1 sentinel falls back to the noon image, so callers always get a usable id.
			if (this._leftNightResId == -1) return this._leftNoonResId;
			return this._leftNightResId;
		}
		int getTimedRes()
		{
			// Uses the device's local time. At 20:59 the hour is 20 and the noon id is returned;
			// at 21:00 the night id is returned, or the noon id when the night id is -1.
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			if (NOON_START <= hour && hour < NOON_END )
			{
				return this._leftNoonResId;
			}
			if (this._leftNightResId == -1) return this._leftNoonResId;
			return this._leftNightResId;
		}
	}
	
    /**
     * Invoked only from the click listener on a list block's main cell. It receives the region
     * name, a fixed colour and the whole WeatherList, so a handler can reach every item and not
     * just the one shown.
     */
    public static interface Callback {
    	void onAreaClick(String regionname, int color, WeatherList wl);
    }

    static public class WeatherLayout {
    	String topMargin;
    	String bottomMargin;
    	String leftMargin;
    	String rightMargin;
    	String inColor;
    	String gravity;
    	String area;
    }
    /**
     * Stays null until initWeatherBase runs; any lookup before that throws NullPointerException.
     */
    static private HashMap<String, WeatherBase> weatherBaseTable;

	/**
	 * Requires the layout to already carry LayoutParams with pixel width and height, because all
	 * child sizes derive from them. For example, with 400 by 200 the icon frame is 240 by 200 and
	 * centred, the icon view receives 200, and the image drawn is 100 by 100.
	 */
	static public void createWeatherItem(Context baseContext, FrameLayout layout, WeatherItem wi, boolean simple, boolean scaled, String type)
    {
		int width = layout.getLayoutParams().width;
    	int height = layout.getLayoutParams().height;
    	// Clearing first lets repeated calls replace the previous content instead of piling views
    	// on top of it.
    	layout.removeAllViews();
    	
		// image area
		{
			WeatherIconView weatherImage = new WeatherIconView(baseContext, wi.base, width/2);
			FrameLayout.LayoutParams ilp = new FrameLayout.LayoutParams(width*3/5, height);
			ilp.gravity = Gravity.CENTER;
			// Pushes the centred icon down by C.fhdScale(16) so it sits below the top-left area
			// name.
			ilp.topMargin = (int)C.fhdScale(16);
			weatherImage.setLayoutParams(ilp);
			weatherImage.set(WeatherIconView.TIME_AUTO);
			layout.addView(weatherImage);		
		}

		{
			// temperature text
			TextView temperatureText = new TextView(baseContext);
			temperatureText.setText(wi.temp + "C");
			FONT.setTextFontMode(temperatureText, Typeface.NORMAL);
			temperatureText.setTextSize(TypedValue.COMPLEX_UNIT_PX, C.fhdScale(50));
			temperatureText.setTextColor(Color.BLACK);

			FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			tlp.gravity = Gravity.CENTER_VERTICAL;
			tlp.leftMargin = (int)C.fhdScale(16);
			// The margin is C.fhdScale(352), since 780-300-78-50 = 352.
			tlp.rightMargin = (int)C.fhdScale(780-300-78-50);
			layout.addView(temperatureText, tlp);
		} 
		{ // high/low temperature and humidity
			LinearLayout phLayout = new LinearLayout(baseContext);
			phLayout.setOrientation(LinearLayout.VERTICAL);
			
			TextView highText = new TextView(baseContext);
			highText.setText(C.getStr(R.string.weather_high) + " " + wi.max + "C");
			FONT.setTextFontMode(highText, Typeface.NORMAL);
			highText.setTextSize(TypedValue.COMPLEX_UNIT_PX, C.fhdScale(30));
			highText.setTextColor(Color.rgb(0xf5, 0xaa, 0x4d));
			LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			hlp.gravity = Gravity.RIGHT;
			
			phLayout.addView(highText, hlp);
			
			TextView lowText = new TextView(baseContext);
			lowText.setText(C.getStr(R.string.weather_low) + " " + wi.min + "C");
			FONT.setTextFontMode(lowText, Typeface.NORMAL);
			lowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, C.fhdScale(30));
			lowText.setTextColor(Color.rgb(77,177,252));
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			llp.gravity = Gravity.RIGHT;
			
			phLayout.addView(lowText, llp);

			TextView humText = new TextView(baseContext);
			// The newline puts the humidity value on its own line under the label, unlike the
			// single-line form in createWeatherListCell.
			humText.setText(C.getStr(R.string.weather_humidity) + "\n" + wi.humidity);
			FONT.setTextFontMode(humText, Typeface.NORMAL);
			humText.setTextSize(TypedValue.COMPLEX_UNIT_PX, C.fhdScale(30));
			humText.setTextColor(Color.BLACK);
			LinearLayout.LayoutParams hulp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			phLayout.addView(humText, hulp);
			
			FrameLayout.LayoutParams plp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The column is pinned right and centred vertically; leftMargin C.fhdScale(347)
			// reserves the left part of the frame for the icon and temperature.
			plp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			plp.leftMargin = (int)C.fhdScale(347);
			plp.rightMargin = (int)C.fhdScale(20);
			
			layout.addView(phLayout, plp);
		}
		
		{
			// Location name
			TextView areaNameText = new TextView(baseContext);
			areaNameText.setText(wi.areaName);
			FONT.setTextFontMode(areaNameText, Typeface.NORMAL);
			areaNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, C.fhdScale(50));
			areaNameText.setTextColor(Color.BLACK);

			FrameLayout.LayoutParams alp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			alp.gravity = Gravity.TOP | Gravity.LEFT;
			alp.leftMargin = (int)C.fhdScale(16);
			// The margin is C.fhdScale(190), since 389-199 = 190.
			alp.rightMargin = (int)C.fhdScale(389-199);

			layout.addView(areaNameText, alp);
		}
    }
		
	/**
	 * Like createWeatherItem, it needs pixel LayoutParams on the layout and clears it first, then
	 * stacks an enlarged icon and a chart view of the same width.
	 */
	static public void createWeatherItemWeekly(Context baseContext, FrameLayout layout, WeatherItem wi) {
		int width = layout.getLayoutParams().width;
    	int height = layout.getLayoutParams().height;
    	
    	layout.removeAllViews();
    	
		// Both sizes are scaled by 1.3. With a width of 400 the icon view receives (int)(200*1.3f)
		// = 260 and draws a 130 by 130 image, inside a frame 240 wide and 30% taller than the
		// layout.
		WeatherIconView weatherImage = new WeatherIconView(baseContext, wi.base, (int)((width/2) * 1.3f));
		FrameLayout.LayoutParams ilp = new FrameLayout.LayoutParams(width*3/5, (int)(height*1.3f));
		ilp.gravity = Gravity.CENTER;
		weatherImage.setLayoutParams(ilp);
		// The noon image is used whatever the current time is.
		weatherImage.set(WeatherIconView.TIME_NOON);
		layout.addView(weatherImage);
		
		FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(width*3/5, height);
		// Added after the icon, so FrameLayout draws it on top of the icon.
		View chartView = new View(baseContext)
		{
			// Fixed when the view is built. When true, drawing goes through an offscreen bitmap;
			// when false, it goes straight to the view canvas on each onDraw.
			private final boolean FAST_DRAW = C.isHardwareEnable();
			private Paint paint;
			private Matrix matrix;
			private Bitmap offlineBitmap = null;
			private Canvas offlineCanvas = null;
			
			{
				paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				matrix = new Matrix();
			}
			
			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				if(FAST_DRAW) {
					// The bitmap is reallocated at every size change to match the new view size.
					// Because it matches the view, the identity matrix in onDraw places it at the
					// origin with no scaling.
					offlineBitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
					offlineCanvas = new Canvas(offlineBitmap);
					update();
				}
			}
			
			// Only called after offlineBitmap is allocated. Erasing to transparent first keeps the
			// previous frame from showing through the new one.
			private void update() {
				if(FAST_DRAW) {
					offlineBitmap.eraseColor(Color.TRANSPARENT);
					offline_draw(offlineCanvas);
				}
			}
			
			@Override
			public void onDraw(Canvas canvas) {
				super.onDraw(canvas);
				
				if(FAST_DRAW) {
					// Before the first onSizeChanged there is no bitmap yet, so nothing is drawn
					// on the buffered path.
					if(offlineBitmap != null) {
						canvas.drawBitmap(offlineBitmap, matrix, paint);
					}
				} else {
					offline_draw(canvas);
				}
			}
			
			private void enableStroke(){
				paint.setStrokeWidth(5);
				paint.setColor(Color.WHITE);
				paint.setStyle(Style.STROKE);
			}
			
			private void disableStroke(){
				paint.setStrokeWidth(1);
				paint.setColor(COLOR_GRAY);
				paint.setStyle(Style.FILL);
			}
			
			private void offline_draw(Canvas c)
			{
				paint.setTextSize(C.spScale(19 * C.tabletScale()));
				Paint.FontMetrics metrics = paint.getFontMetrics();
				float ascent = metrics.ascent;
				float descent = metrics.descent;
				final int offset = (int)C.dpScale(6);
				
				int center_y = getHeight()/4;
				
				final int mosaicSize = (int)C.dpScale(2);
				
				paint.setTextSize(C.spScale(12 * C.tabletScale()));
				metrics = paint.getFontMetrics();
				ascent = metrics.ascent;
				descent = metrics.descent;
				
				center_y = getHeight()*3/4;
			}
		};		
		chartView.setLayoutParams(clp);
		layout.addView(chartView);
	}
	
	/**
	 * Adds a ScrollView to the layout without removing what is already there. Each WeatherList
	 * becomes one block stacked vertically inside it, and the listener is passed to every block.
	 * wd.areaList must be non-null; parseWeather always sets it.
	 */
	static public void setWeatherLayout(Context baseContext, Callback listener, FrameLayout layout, WeatherData wd)
    {
		final Callback f_listener = listener;
    	// ScrollView create
    	ScrollView sw = new ScrollView(baseContext);
    	// linear layout
    	LinearLayout ll = new LinearLayout(baseContext);
    	

    	ll.setOrientation(LinearLayout.VERTICAL);
    	sw.addView(ll);
    	for(int i=0; i<wd.areaList.size(); i++)
    	{
    		// Each block spans the full width and takes its own height: the header plus a main
    		// cell when one exists.
    		LinearLayout.LayoutParams wl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    		View v = createWeatherList(baseContext, f_listener, i, wd.areaList.get(i));
    		
    		ll.addView(v, wl);
    	}
    	
    	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    	layout.addView(sw, lp);

    }
	
	/**
	 * Builds one tappable row and returns it without layout params; createWeatherList gives it a
	 * height of C.dpScale(70). In daily mode the left label shows the item's date instead of the
	 * area name and has no rounded background, the icon is fixed to noon, and the chevron is
	 * hidden.
	 */
	static public View createWeatherListCell(Context baseContext, WeatherItem wi, boolean isDaily)
	{
    	RelativeLayout rll = new RelativeLayout(baseContext);
    	rll.setBackground(C.makeSimpleSelector(new ColorDrawable(Color.WHITE), new ColorDrawable(Color.LTGRAY)));
		
		// The ids only need to be unique among this RelativeLayout's children, because its rules
		// resolve against siblings. Each cell reuses the same values.
		final int ID_AREANAME = 1000;
		final int ID_CHEVRON = 1001;
		final int ID_ICONIMAGE = 1002;
		final int ID_MAXTEXT = 1003;
    	final int ID_MINTEXT = 1004;
    	final int ID_WINDTEXT = 1005;
    	final int ID_HUMIDITYTEXT = 1006;
    	final int ID_WEATHERTEXT = 1007;
    	
		
		TextView areaText = new TextView(baseContext);
		areaText.setId(ID_AREANAME);
		if(isDaily) {
    		// The date is parsed with the pattern yyyyMMdd. Items from parseWeather leave dateStr
    		// null, while toWeatherItem copies the weekly DATE attribute into it.
    		Calendar cal = DateUtl.strToCal(wi.dateStr, "yyyyMMdd");
    		areaText.setText(C.formatDate(cal, 32786));
    	} else {
    		areaText.setText(wi.areaName);
    	}
		FONT.setTextFontMode(areaText, Typeface.NORMAL);
		// TextView.setTextSize(float) takes sp units, unlike the pixel sizes used in
		// createWeatherItem.
		areaText.setTextSize(11);
		areaText.setTextColor(Color.BLACK);
		areaText.setGravity(Gravity.CENTER);
		if(!isDaily) {
			areaText.setBackground(C.makeRoundRectDrawable(C.dpScale(3), Color.rgb(0xF4, 0xDC, 0x9E)));
		}
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)C.dpScale(104), (int)C.dpScale(27));
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.leftMargin = (int)C.dpScale(7);
		rll.addView(areaText, lp);
		
		// image create
		SquareWeatherIconView io = new SquareWeatherIconView(baseContext, wi.base, (int)C.dpScale(40));
		io.setId(ID_ICONIMAGE);
		RelativeLayout.LayoutParams io_lp = new RelativeLayout.LayoutParams((int)C.dpScale(40), (int)C.dpScale(40));
		if(isDaily) {
			io.set(SquareWeatherIconView.TIME_NOON);
		} else {
			io.set(SquareWeatherIconView.TIME_AUTO);
		}
		// The row runs left to right: label, icon, max box, min box, weather name, chevron. Wind
		// and humidity stack under the max box.
		io_lp.addRule(RelativeLayout.RIGHT_OF, ID_AREANAME);
		io_lp.addRule(RelativeLayout.CENTER_VERTICAL);
		io_lp.leftMargin = (int)C.dpScale(7);
		rll.addView(io, io_lp);

		
    	// temperature/wind/humidity section
    	{
    		// max temperature 
			TextView maxText = new TextView(baseContext);
			maxText.setId(ID_MAXTEXT);
			maxText.setText(wi.max + "C");
			FONT.setTextFontMode(maxText, Typeface.NORMAL);
			maxText.setTextSize(11);
			maxText.setTextColor(Color.WHITE);
			maxText.setGravity(Gravity.CENTER);
			maxText.setBackground(C.makeRoundRectDrawable(C.dpScale(3), Color.rgb(0xf5, 0xaa, 0x4d)));
			RelativeLayout.LayoutParams maxp = new RelativeLayout.LayoutParams((int)C.dpScale(44), (int)C.dpScale(20));
			maxp.addRule(RelativeLayout.RIGHT_OF, ID_ICONIMAGE);
			maxp.topMargin = (int)C.dpScale(12);
			maxp.leftMargin = (int)C.dpScale(7);
			rll.addView(maxText, maxp);
			
			// min temperature
			TextView minText = new TextView(baseContext);
			minText.setId(ID_MINTEXT);
			minText.setText(wi.min + "C");
			FONT.setTextFontMode(minText, Typeface.NORMAL);
			minText.setTextSize(11);
			minText.setTextColor(Color.WHITE);
			minText.setGravity(Gravity.CENTER);
			minText.setBackground(C.makeRoundRectDrawable(C.dpScale(3), Color.rgb(77, 177, 252)));
			RelativeLayout.LayoutParams minp = new RelativeLayout.LayoutParams((int)C.dpScale(44), (int)C.dpScale(20));
			minp.addRule(RelativeLayout.RIGHT_OF, ID_MAXTEXT);
			minp.topMargin = (int)C.dpScale(12);
			minp.leftMargin = (int)C.dpScale(2);
			rll.addView(minText, minp);
			
			// wind speed
			TextView windText = new TextView(baseContext);
			windText.setId(ID_WINDTEXT);
			windText.setText(wi.wind_speed + " m/s");
			FONT.setTextFontMode(windText, Typeface.NORMAL);
			windText.setTextSize(11);
			windText.setTextColor(Color.BLACK);
			windText.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams windp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// RIGHT_OF the icon together with BELOW the max box places wind under the temperature
			// boxes rather than after the min box.
			windp.addRule(RelativeLayout.RIGHT_OF, ID_ICONIMAGE);
			windp.addRule(RelativeLayout.BELOW, ID_MAXTEXT);
			windp.leftMargin = (int)C.dpScale(12);
			rll.addView(windText, windp);

			// humidity
			TextView humidityText = new TextView(baseContext);
			humidityText.setId(ID_HUMIDITYTEXT);
			humidityText.setText(C.getStr(R.string.weather_humidity) + " " + wi.humidity);
			FONT.setTextFontMode(humidityText, Typeface.NORMAL);
			humidityText.setTextSize(11);
			humidityText.setTextColor(Color.BLACK);
			humidityText.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams hulp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			hulp.addRule(RelativeLayout.RIGHT_OF, ID_ICONIMAGE);
			hulp.addRule(RelativeLayout.BELOW, ID_WINDTEXT);
			hulp.leftMargin = (int)C.dpScale(12);
			rll.addView(humidityText, hulp);
    	}
    	
    	{ // chevron-right create
			ChevronView chev = new ChevronView(baseContext, Gravity.RIGHT | Gravity.CENTER_VERTICAL, Gravity.CENTER);
			chev.setId(ID_CHEVRON);
			chev.setTextColor(Color.BLACK);
			RelativeLayout.LayoutParams cp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			cp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			cp.rightMargin = (int)C.dpScale(7);
			rll.addView(chev,cp);
			// The chevron stays in the tree when hidden, so the LEFT_OF rule on the weather text
			// still finds its anchor id.
			if(isDaily) {
				chev.setVisibility(View.GONE);
			}
    	}
    		
		// weather info text
		TextView weatherText = new TextView(baseContext);
		weatherText.setId(ID_WEATHERTEXT);
		weatherText.setText(wi.weatherName);
		FONT.setTextFontMode(weatherText, Typeface.NORMAL);
		weatherText.setTextSize(11);
		weatherText.setTextColor(Color.BLACK);
		weatherText.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams wtp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Bounded between the min box and the chevron, so a long weather name wraps inside that
		// span.
		wtp.addRule(RelativeLayout.RIGHT_OF, ID_MINTEXT);
		wtp.addRule(RelativeLayout.LEFT_OF, ID_CHEVRON);
		wtp.topMargin = (int)C.dpScale(12);
		wtp.leftMargin = (int)C.dpScale(12);
		rll.addView(weatherText, wtp);
		
		return rll;
	}
	
	/**
	 * Builds a vertical block with a coloured region header and, when present, a tappable
	 * main-item cell. Only mainItem is rendered here; the other entries in itemList reach the
	 * handler through the callback's WeatherList argument.
	 */
	static private View createWeatherList(Context baseContext, Callback listener, int index, final WeatherList wl)
    {
		// The main item may be null, because parseWeather leaves it null when no entry has
		// MAIN_F="1". The main cell is then left out.
		final WeatherItem wi = wl.mainItem;
    	final int screenWidth = C.DEVICE_WIDTH;
		final Callback l = listener;
    	LinearLayout ll = new LinearLayout(baseContext);
    	ll.setOrientation(LinearLayout.VERTICAL);

    	// Header section
    	{    		
			// Title text
			TextView regionNameText = new TextView(baseContext);
			regionNameText.setText(wl.regionName);
			FONT.setTextFontMode(regionNameText, Typeface.NORMAL);
			regionNameText.setTextSize(20);
			regionNameText.setTextColor(Color.BLACK);
			regionNameText.setGravity(Gravity.CENTER);
			regionNameText.setBackgroundColor(Color.rgb(0xF9,0xE1,0xA3));
			
			// The header fills the width at a fixed height of C.dpScale(33).
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)C.dpScale(33));
			ll.addView(regionNameText,lp);
		}
    	
    	// Main Contents section
    	if (wi != null) {
			// The main cell gets a fixed height of C.dpScale(70) so its relative rules have room
			// to lay out.
			LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)C.dpScale(70));
			View rl = createWeatherListCell(baseContext, wi, false);
			ll.addView(rl,rp);
			
			// click callback
			rl.setOnClickListener(new OnClickListener(){@Override
				public void onClick(View v)
				{
					// process click
					if (l != null)
					{
						// The listener is checked at click time, so a null listener leaves the
						// cell tappable but inert.
						l.onAreaClick(wl.regionName, Color.rgb(0x6a,0x98,0x40), wl);
					}
				}});
			}
	    	
    	return ll;
    }
	
	/**
	 * Expects one DATE element and any number of WEATHER_LIST elements, each holding WEATHER
	 * entries with AREA, TEMPERATURE, RAIN, WIND and HUMIDITY children. Any exception is printed
	 * and swallowed, and the caller receives whatever was added before the failure.
	 */
	static public WeatherData parseWeather(Element e)
    {
    	WeatherData wd = new WeatherData();
    	wd.areaList = new ArrayList<WeatherManager.WeatherList>();
    	WeatherList wl = new WeatherList();

    	try {
    		
    		String strDate;
    		NodeList elemList;
	    	Element doc = e;

	    	// get result data
	    	Element elem = (Element)doc.getElementsByTagName("DATE").item(0);
	    	strDate = elem.getAttribute("DATE");
	    	wd.strDate = strDate;
	    	elemList = doc.getElementsByTagName("WEATHER_LIST");
	    	for(int i=0; i<elemList.getLength(); i++)
	    	{
	    		wl = new WeatherList();
	    		wl.itemList = new ArrayList<WeatherItem>();
	    		Element festElem = (Element)elemList.item(i);
	    		// getElementsByTagName searches all descendants, not just direct children, so a
	    		// WEATHER nested deeper inside the list element is counted too.
	    		NodeList wlList = festElem.getElementsByTagName("WEATHER");
	    		for(int j=0; j<wlList.getLength(); j++)
	    		{
	    			WeatherItem wi = new WeatherItem();
	    			Element wlElem = (Element)wlList.item(j);
	    			{
	    				wi.weatherCodeNative = wlElem.getAttribute("WEATHER_CODE_NATIVE");
	    				// DOM getAttribute returns "" for an absent attribute, so missing names
	    				// reach selectLang as empty strings rather than null.
	    				wi.weatherName = MyApplication.selectLang(wlElem.getAttribute("WEATHER_NAME"), wlElem.getAttribute("WEATHER_NAME_MM"));
	    				wi.weatherIcon = wlElem.getAttribute("WEATHER_ICON");
	    			}
	    			{
	    				// Each child tag is required. A missing one yields null here and a
	    				// NullPointerException on the next line. The list being built is then
	    				// lost, because it is only added to areaList after all its items are
	    				// parsed.
	    				Element areaNode = (Element)(wlElem.getElementsByTagName("AREA").item(0));
	    				wi.areaCode = areaNode.getAttribute("AREA");
	    				wi.areaName = MyApplication.selectLang(areaNode.getAttribute("AREA_NAME"), areaNode.getAttribute("AREA_NAME_MM"));
	    			}
	    			{
	    				Element tempNode = (Element)(wlElem.getElementsByTagName("TEMPERATURE").item(0));
	    				wi.max = tempNode.getAttribute("MAX");
	    				wi.min = tempNode.getAttribute("MIN");
	    				wi.temp = tempNode.getAttribute("VALUE");
	    			}
	    			{
	    				Element rainNode = (Element)wlElem.getElementsByTagName("RAIN").item(0);
	    				wi.rain = rainNode.getAttribute("PERCENT");
	    				wi.rain_mm = rainNode.getAttribute("MM");
	    			}
	    			{
	    				Element windNode = (Element)wlElem.getElementsByTagName("WIND").item(0);
	    				wi.wind_speed = windNode.getAttribute("SPEED");
	    			}
	    			{
	    				Element humiNode = (Element)wlElem.getElementsByTagName("HUMIDITY").item(0);
	    				wi.humidity = humiNode.getAttribute("VALUE");
	    			}
	    			// A missing code attribute gives "", which is not a table key, so it maps to
	    			// the "XXX" fallback like any unknown code.
	    			wi.base = getWeatherBase(wi.weatherCodeNative);

	    			// The first flagged entry wins. For entries A and B both with MAIN_F="1",
	    			// mainItem is A and itemList is [A, B]. Every entry goes into itemList whether
	    			// or not it is flagged.
	    			if( "1".equals(wlElem.getAttribute("MAIN_F")) )
	    			{
	    				if(wl.mainItem == null)
	    				{
	    					wl.mainItem = wi;
	    				}
	    			}
    				wl.itemList.add(wi);
	    		}
	    		wl.regionName = MyApplication.selectLang(festElem.getAttribute("NAME"), festElem.getAttribute("NAME_MM"));
	    		
	    		// The null check guards against a null result from selectLang, so the header
	    		// TextView receives a string.
	    		if(wl.regionName == null) {
	    			wl.regionName = "";
	    		}
	    		
	    		wd.areaList.add(wl);
	    	}
    	} catch (Exception ex) {
    		// Errors are only printed; the areas completed before the failure are still returned.
    		ex.printStackTrace();
    	}

    	return wd;
    }
	
	
	/**
	 * Has no try block, unlike parseWeather, so any exception from the tree walk reaches the
	 * caller.
	 */
	static public WeatherWeeklyData parseWeeklyWeather(Element e)
    {
		XmlNode root = XmlParser.parse(e);
		
		WeatherWeeklyData wwd = new WeatherWeeklyData();
    	wwd.weekItem = new ArrayList<WeatherManager.WeatherWeeklyItem>();
    	wwd.areaCode = root.getPathString("AREA@AREA","");
    	wwd.areaName = MyApplication.selectLang(root.getPathString("AREA@AREA_NAME",""), root.getPathString("AREA@AREA_NAME_MM",""));
    	wwd.regionName = MyApplication.selectLang(root.getPathString("AREA@REGION_NAME", ""), root.getPathString("AREA@REGION_NAME_MM", ""));
    	
    	XmlNode[] weatherNodes = root.getPathNode("WEATHER_LIST/WEATHER");
    	for(XmlNode weatherNode : weatherNodes) {
    		WeatherWeeklyItem item = new WeatherWeeklyItem();
    		item.dateStr = weatherNode.getPathString("@DATE","");
    		item.weatherCodeNative = weatherNode.getPathString("@WEATHER_CODE_NATIVE", "");
    		item.weatherName = MyApplication.selectLang(weatherNode.getPathString("@WEATHER_NAME", ""), weatherNode.getPathString("@WEATHER_NAME_MM", ""));
    		item.weatherIcon = weatherNode.getPathString("@WEATHER_ICON", "");
    		item.temp = weatherNode.getPathString("TEMPERATURE@VALUE", "");
    		// max, min, rain, rain_mm and wind pass null instead of "" as the second argument of
    		// getPathString, unlike the other fields.
    		item.max = weatherNode.getPathString("TEMPERATURE@MAX", null);
    		item.min = weatherNode.getPathString("TEMPERATURE@MIN", null);
    		item.rain = weatherNode.getPathString("RAIN@PERCENT", null);
    		item.rain_mm = weatherNode.getPathString("RAIN@MM", null);
    		item.wind = weatherNode.getPathString("WIND@TEXT",null);
    		item.wind_speed = weatherNode.getPathString("WIND@SPEED", "");
    		item.humidity = weatherNode.getPathString("HUMIDITY@VALUE","");
    		XmlNode[] timeNodes = weatherNode.getPathNode("TIME_WEATHER_LIST/TIME_WEATHER");
    		// time_weather stays null when there are no time entries, so readers must test for
    		// null and not just for an empty list.
    		if(timeNodes != null && timeNodes.length > 0) {
    			item.time_weather = new ArrayList<WeatherManager.WeatherItem>();
    			for(XmlNode timeNode : timeNodes) {
    				WeatherItem wi = new WeatherItem();
    				wi.dateStr = timeNode.getPathString("@TIME", "");
    				// A null code is still safe to look up: HashMap.get(null) returns null, which
    				// selects the "XXX" entry.
    				wi.weatherCodeNative = timeNode.getPathString("@WEATHER_CODE_NATIVE", null);
    				wi.base = getWeatherBase(wi.weatherCodeNative);
    				wi.temp = timeNode.getPathString("@TEMPERATURE", "");
    				wi.wind_speed = timeNode.getPathString("@SPEED", "");
    				item.time_weather.add(wi);
    			}
    		}

    		wwd.weekItem.add(item);
    	}
    	
    	return wwd;
    	
    }
	
	
    /**
     * Falls back to the "XXX" entry for any code not in the table, including null and "". It
     * returns null only if the table lacks "XXX", which initWeatherBase prevents.
     */
    public static WeatherBase getWeatherBase(String wcode)
    {
    	WeatherBase b = weatherBaseTable.get(wcode);
    	if (b == null)
    	{
    		b = weatherBaseTable.get("XXX");
    	}
    	return b;
    }
    /**
     * Builds a new table on each call and discards the old one. It must run before getWeatherBase,
     * both parse methods and toWeatherItem, because they dereference weatherBaseTable.
     */
    public static void initWeatherBase()
    {
    	weatherBaseTable = new HashMap<String, WeatherBase>();
    	// A night id of -1 makes getNightRes and getTimedRes return the noon drawable.
    	weatherBaseTable.put("200", new WeatherBase(R.drawable.weather_200_01, -1));
    	weatherBaseTable.put("201", new WeatherBase(R.drawable.weather_200_01, -1));
    	weatherBaseTable.put("202", new WeatherBase(R.drawable.weather_200_01, -1));
    	weatherBaseTable.put("210", new WeatherBase(R.drawable.weather_200_01, -1));
    	weatherBaseTable.put("211", new WeatherBase(R.drawable.weather_200_01, -1));
    	weatherBaseTable.put("212", new WeatherBase(R.drawable.weather_200_01, -1));
    	weatherBaseTable.put("221", new WeatherBase(R.drawable.weather_200_01, -1));
    	weatherBaseTable.put("230", new WeatherBase(R.drawable.weather_200_01, -1));
    	weatherBaseTable.put("231", new WeatherBase(R.drawable.weather_200_01, -1));
    	weatherBaseTable.put("232", new WeatherBase(R.drawable.weather_200_01, -1));
    	
    	weatherBaseTable.put("300", new WeatherBase(R.drawable.weather_300_02, -1));
    	weatherBaseTable.put("301", new WeatherBase(R.drawable.weather_300_02, -1));
    	weatherBaseTable.put("310", new WeatherBase(R.drawable.weather_300_02, -1));
    	weatherBaseTable.put("311", new WeatherBase(R.drawable.weather_300_02, -1));
    	weatherBaseTable.put("312", new WeatherBase(R.drawable.weather_300_02, -1));
    	weatherBaseTable.put("313", new WeatherBase(R.drawable.weather_300_02, -1));
    	weatherBaseTable.put("314", new WeatherBase(R.drawable.weather_300_02, -1));
    	weatherBaseTable.put("321", new WeatherBase(R.drawable.weather_300_02, -1));
    	// Codes 520 to 531 share the 300 group's drawable, not the 500 group's.
    	weatherBaseTable.put("520", new WeatherBase(R.drawable.weather_300_02, -1));
    	weatherBaseTable.put("521", new WeatherBase(R.drawable.weather_300_02, -1));
    	weatherBaseTable.put("522", new WeatherBase(R.drawable.weather_300_02, -1));
    	weatherBaseTable.put("531", new WeatherBase(R.drawable.weather_300_02, -1));
    	
    	// Codes 500 to 504, 800 and 801 are the only entries with a separate night drawable.
    	weatherBaseTable.put("500", new WeatherBase(R.drawable.weather_500_03, R.drawable.weather_500_04));
    	weatherBaseTable.put("501", new WeatherBase(R.drawable.weather_500_03, R.drawable.weather_500_04));
    	weatherBaseTable.put("502", new WeatherBase(R.drawable.weather_500_03, R.drawable.weather_500_04));
    	weatherBaseTable.put("503", new WeatherBase(R.drawable.weather_500_03, R.drawable.weather_500_04));
    	weatherBaseTable.put("504", new WeatherBase(R.drawable.weather_500_03, R.drawable.weather_500_04));
    	
    	// Code 511 is grouped with the 600 drawable.
    	weatherBaseTable.put("511", new WeatherBase(R.drawable.weather_600_05, -1));
    	weatherBaseTable.put("600", new WeatherBase(R.drawable.weather_600_05, -1));
    	weatherBaseTable.put("601", new WeatherBase(R.drawable.weather_600_05, -1));
    	weatherBaseTable.put("602", new WeatherBase(R.drawable.weather_600_05, -1));
    	weatherBaseTable.put("611", new WeatherBase(R.drawable.weather_600_05, -1));
    	weatherBaseTable.put("612", new WeatherBase(R.drawable.weather_600_05, -1));
    	weatherBaseTable.put("615", new WeatherBase(R.drawable.weather_600_05, -1));
    	weatherBaseTable.put("616", new WeatherBase(R.drawable.weather_600_05, -1));
    	weatherBaseTable.put("620", new WeatherBase(R.drawable.weather_600_05, -1));
    	weatherBaseTable.put("621", new WeatherBase(R.drawable.weather_600_05, -1));
    	weatherBaseTable.put("622", new WeatherBase(R.drawable.weather_600_05, -1));
    	
    	weatherBaseTable.put("701", new WeatherBase(R.drawable.weather_700_06, -1));
    	weatherBaseTable.put("711", new WeatherBase(R.drawable.weather_700_06, -1));
    	weatherBaseTable.put("721", new WeatherBase(R.drawable.weather_700_06, -1));
    	weatherBaseTable.put("731", new WeatherBase(R.drawable.weather_700_06, -1));
    	weatherBaseTable.put("741", new WeatherBase(R.drawable.weather_700_06, -1));
    	weatherBaseTable.put("751", new WeatherBase(R.drawable.weather_700_06, -1));
    	weatherBaseTable.put("761", new WeatherBase(R.drawable.weather_700_06, -1));
    	weatherBaseTable.put("762", new WeatherBase(R.drawable.weather_700_06, -1));
    	weatherBaseTable.put("771", new WeatherBase(R.drawable.weather_700_06, -1));
    	weatherBaseTable.put("781", new WeatherBase(R.drawable.weather_700_06, -1));
    	
    	weatherBaseTable.put("800", new WeatherBase(R.drawable.weather_800_07, R.drawable.weather_800_08));
    	weatherBaseTable.put("801", new WeatherBase(R.drawable.weather_801_09, R.drawable.weather_801_10));
    	weatherBaseTable.put("802", new WeatherBase(R.drawable.weather_802_11, -1));
    	weatherBaseTable.put("803", new WeatherBase(R.drawable.weather_803_12, -1));
    	weatherBaseTable.put("804", new WeatherBase(R.drawable.weather_803_12, -1));
    	
    	weatherBaseTable.put("900", new WeatherBase(R.drawable.weather_900_13, -1));

    	// The fallback key shares the drawable used for code 900.
    	weatherBaseTable.put("XXX", new WeatherBase(R.drawable.weather_900_13, -1));
    }

    
    /**
     * Result of parseWeather; areaList is non-null even when parsing fails early.
     */
    public static class WeatherData 
    {
    	public String strDate;
    	public ArrayList<WeatherList> areaList;
    }
    static public class WeatherList {
    	public String regionName;
    	/**
    	 * Null when no entry in the list has MAIN_F="1"; otherwise it also appears in itemList.
    	 */
    	public WeatherItem mainItem;
    	public ArrayList<WeatherItem> itemList;
    }
    /**
     * Filled differently by each source. parseWeather sets every field except dateStr. Hourly
     * entries from parseWeeklyWeather set only dateStr, which holds the TIME attribute, plus
     * weatherCodeNative, base, temp and wind_speed. toWeatherItem sets every field.
     */
    static public class WeatherItem {
    	public String areaName;
    	public String areaCode;
    	public WeatherBase base;
    	public String weatherName;
    	public String weatherCodeNative;
    	public String weatherIcon;
    	public String temp;
    	public String max;
    	public String min;
    	public String rain;
    	public String rain_mm;
    	public String wind_speed;
    	public String humidity;
    	public String dateStr;
    }    
    /**
     * Result of parseWeeklyWeather; the area fields apply to every entry in weekItem.
     */
    static public class WeatherWeeklyData 
    {
    	public String areaCode;
    	public String areaName;
    	public String regionName;
    	public ArrayList<WeatherWeeklyItem> weekItem;
    }
    
    static public class WeatherWeeklyItem {
    	public String weatherName;
    	public String weatherCodeNative;
    	public String weatherIcon;
    	public String temp;
    	public String max;
    	public String min;
    	public String rain;
    	public String rain_mm;
    	public String wind;
    	public String wind_speed;
    	public String humidity;
    	public String dateStr;
    	/**
    	 * Null when the day has no time entries; otherwise it holds at least one item.
    	 */
    	public ArrayList<WeatherItem> time_weather;
    	
    	/**
    	 * Converts one day into the WeatherItem shape the view builders read. Area name and code
    	 * come from the enclosing weekly data, since a weekly item has none of its own.
    	 */
    	WeatherItem toWeatherItem(WeatherWeeklyData wwd) {
    		WeatherItem wi = new WeatherItem();
    		// The base is looked up again instead of being stored on the weekly item, so
    		// initWeatherBase must already have run.
    		wi.base = getWeatherBase(weatherCodeNative);
			wi.areaName = wwd.areaName;
			wi.areaCode = wwd.areaCode;
			wi.weatherCodeNative = this.weatherCodeNative;
			wi.weatherName = this.weatherName;
			wi.weatherIcon = this.weatherIcon;
			wi.temp = this.temp;
			wi.max = this.max;
			wi.min = this.min;
			wi.rain = this.rain;
			wi.rain_mm = this.rain_mm;
			// The wind text has no WeatherItem field, so it is dropped here; only wind_speed
			// carries over.
			wi.wind_speed = this.wind_speed;
			wi.humidity = this.humidity;
			wi.dateStr = this.dateStr;
			return wi;
    	}
    }


}
