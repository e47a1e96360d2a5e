package com.renvimex.walkertouch;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Top page host: shows notices and maps category ids to the colors, shapes and icons of their
 * type.
 */
public class TopPageActivity extends ActivityGroup implements MainTabActivity.TabCallback , Animation.AnimationListener
{
	public static boolean scrollFlag = false ;

	public static AlertDialog progressDialog = null ;

	private static ArrayList<CategoryData> categoryList = new ArrayList<CategoryData>();
	public static ArrayList<CategoryTypeData> categoryTypeTable = null;

	private static HashMap<String,Integer> _themeColorMap = new HashMap<String,Integer>();

	/**
	 * Inner, not static, so each instance belongs to a TopPageActivity.
	 */
	public class CategoryData {
		public String name;
		public String icon;
		public boolean isTop;
		public String categoryId;
		public String defaultIconType ;
		public MyApplication.HEADLINE_CELLITEM[]  cells;
		public int tabColor;
		public String screenName;
		public int scrollPos;
		public boolean schedule_cell_exist;
		public String url;
		public String type ;
		public String tabName ;
		public ArrayList<MiddleCategoryData> middleCategoryList = null ;
	};

	
	public static class CategoryTypeData {
		String id ;
		String type ;
	}

	
	public class NoticeData {
		public String noticeId;
		public String title;
		public String text;
		public String imageUrl;
		public String yesButtonName = null;
		public String noButtonName = null;
		public String openUrl = null;
		public boolean homeNewFlag = false ;
		public boolean mapNewFlag = false ;
		public boolean calendarNewFlag = false ;
		public boolean marketNewFlag = false ;
		public SpecialData specialData = null;
		public UpdTheaterData updTheaterData = null;
	 }

	private HeaderView headerView;

	private int width;

	private View noticeView;
	private TopPageData topPageData;

	private boolean backKeyEnabled;

	private FrameLayout layout1;

	private void showNoticeDialog( int index ) {
		// The index must be valid before the null check below, because the notice is looked up
		// first; with no notice view prepared, nothing is shown.
		final NoticeData noticeData = topPageData.noticeList.get(index);
		if ( noticeView == null ) {
			return;
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder( this );

		builder.setTitle( noticeData.title );
		builder.setView( noticeView );

		// The "yes" label goes on the negative slot and the "no" label on the positive slot;
		// onShow resizes both by slot, so keep the pairing if either changes.
		if( noticeData.yesButtonName != null ){
			builder.setNegativeButton( noticeData.yesButtonName, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					backKeyEnabled = true;
					dialog.cancel();
					// When a URL scheme task is pending, the notice's own action is skipped.
					if( MainTabActivity.urlSchemeTask != null ){
						return;
					}

					// Only the first non-null target is acted on: a special page first, then a
					// theater, then an external URL.
					if( noticeData.specialData != null ){
						specialButtonOnClick( noticeData.specialData.name, getColorFromCategoryId( noticeData.specialData.categoryId ), noticeData.specialData.id, noticeData.specialData.categoryId, noticeData.specialData.target, false );
			
					}

					else if( noticeData.updTheaterData != null ){
						MainTabActivity.tabActivity.startTheater(noticeData.updTheaterData.id);
					}

					else if( noticeData.openUrl != null ){
						Uri uri = Uri.parse( noticeData.openUrl );
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}
				}
			});
		}
		if( noticeData.noButtonName != null ){
			builder.setPositiveButton( noticeData.noButtonName, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					backKeyEnabled = true;
					dialog.cancel();
				}
			});
		}


		final AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {				
			@Override
			public void onShow(DialogInterface d) {
				FONT.setDialogFontMode((AlertDialog)d, 0 );
				//文字サイズ指定
				dialog.getButton( AlertDialog.BUTTON_NEGATIVE ).setTextSize( 14 );
				dialog.getButton( AlertDialog.BUTTON_POSITIVE ).setTextSize( 14 );
			}
		});

		// Both buttons call cancel(), so this listener runs however the dialog is closed,
		// including the back key: the notice id is stored as seen and the tab badges are set
		// either way.
		dialog.setOnCancelListener( new DialogInterface.OnCancelListener() {				
			@Override
			public void onCancel(DialogInterface dialog) {
				backKeyEnabled = true;
				PreferenceManager.addNoticeIds( noticeData.noticeId );
				// Indexes 0 to 3 passed to showNewImage are the home, map, calendar and market
				// tabs, in the same order as the stored flags.
				if( noticeData.homeNewFlag ){
					MainTabActivity.tabActivity.showNewImage( 0 );
					PreferenceManager.setHomeNewFlag( true );
				}
				if( noticeData.mapNewFlag ){
					MainTabActivity.tabActivity.showNewImage( 1 );
					PreferenceManager.setMapNewFlag( true );
				}
				if( noticeData.calendarNewFlag ){
					MainTabActivity.tabActivity.showNewImage( 2 );
					PreferenceManager.setCalendarNewFlag( true );
				}
				if( noticeData.marketNewFlag ){
					MainTabActivity.tabActivity.showNewImage( 3 );
					PreferenceManager.setMarketNewFlag( true );
				}

				runUrlSchemeTask();
			}
		});

		dialog.show();

	}

	/**
	 * visual is a drawable resource id shown above the text; the whole block scrolls when it is
	 * taller than the dialog.
	 */
	private View createDialogView( int visual, String text ) {
		LinearLayout mainLayout = new LinearLayout( this );
		mainLayout.setOrientation( LinearLayout.VERTICAL );
		mainLayout.setBackgroundResource( R.drawable.category_back );

		ImageView imageView = new ImageView( this );
		mainLayout.addView( imageView );
		imageView.getLayoutParams().width = LinearLayout.LayoutParams.FILL_PARENT;
		imageView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
		imageView.setAdjustViewBounds(true);
		imageView.setImageResource( visual );

		TextView textView = new TextView( this );
		textView.setTextColor(Color.BLACK);
		textView.setTextSize( 17 );
		textView.setPadding( (int)C.dpScale( 4 ), 0, (int)C.dpScale( 4 ), (int)C.dpScale( 4 ) );
		textView.setText( text );
		mainLayout.addView(textView);

		ScrollView scrollView = new ScrollView(this) ;
		scrollView.addView(mainLayout);

		return scrollView;
	}

	private View createNoticeView( final NoticeData noticeData ) {
		LinearLayout mainLayout = new LinearLayout( this );
		mainLayout.setOrientation( LinearLayout.VERTICAL );
		mainLayout.setBackgroundResource( R.drawable.category_back );

		if( noticeData.imageUrl != null ){
			// The image area is 390/480 of the stored width, so 480 gives 390 and 720 gives 585.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams( width*390/480, LinearLayout.LayoutParams.WRAP_CONTENT );
			param.setMargins( (int)C.dpScale( 4 ), (int)C.dpScale( 4 ), (int)C.dpScale( 4 ), (int)C.dpScale( 4 ) );
			param.gravity = Gravity.CENTER_HORIZONTAL;

			// This local shadows the layout1 field, which this method leaves untouched.
			FrameLayout layout1 = new FrameLayout( this );
			layout1.setLayoutParams( param );

			WebView webView = new WebView( this );
			C.webViewFix( webView );
			webView.setBackgroundColor(Color.argb(0,0,0,0));
			layout1.addView( webView );

			final ProgressBar waitBar = new ProgressBar( this );
			layout1.addView( waitBar );
			waitBar.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
			waitBar.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
			((FrameLayout.LayoutParams) waitBar.getLayoutParams()).gravity = Gravity.CENTER;

			// ドラッグ操作を無効にする
			webView.setOnTouchListener( new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only move events are consumed, so the image cannot be dragged while taps
					// still reach the page.
					return event.getAction() == MotionEvent.ACTION_MOVE;
				}
			} );
			webView.setHorizontalScrollBarEnabled(false) ;
			webView.setWebViewClient( new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					waitBar.setVisibility( View.GONE );
					// The spinner is hidden and the page fades in only after loading ends; the
					// cache and history are cleared each time.
					view.clearCache( true );
					view.clearHistory();

					Animation anime = AnimationUtils.loadAnimation( TopPageActivity.this, R.anim.alpha_appear );
					view.startAnimation( anime );
				}

			} );

			String content = "" +
							"<BODY topmargin='0' leftmargin='0' marginwidth='0' marginheight='0'>" +
							"<center>" +
							"<img style='width:" + 
							C.pixelsDP( layout1.getLayoutParams().width ) + 
							"px;'src='" +
							noticeData.imageUrl + 
							"'>" +
							"</BODY>";
			webView.loadData( content, "text/html", "utf-8" );

			mainLayout.addView( layout1 );
		}

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		param.setMargins( (int)C.dpScale( 4 ), (int)C.dpScale( 4 ), (int)C.dpScale( 4 ), 0 );
		param.gravity = Gravity.CENTER_HORIZONTAL;

		TextView textView = new TextView( this );
		textView.setLayoutParams( param );
		textView.setTextColor(Color.BLACK);
		textView.setTextSize( 18 );
		textView.setText( noticeData.text );
		textView.setPadding( 0, 0, 0, (int)C.dpScale( 4 ) );

		mainLayout.addView(textView);

		ScrollView scrollView = new ScrollView(this) ;
		scrollView.addView(mainLayout);

		return scrollView;
	}

	
	/**
	 * Returns null only while the type table is not loaded; an id missing from a loaded table is
	 * treated as "special".
	 */
	public static String getCategoryType( String category ){
		if( categoryTypeTable == null ){
			return null;
		}
			
		for( CategoryTypeData d : categoryTypeTable ){
			if( d.id.equals( category ) ){
				return d.type ;
			}
		}
		
		return "special";
	}
		
	
	/**
	 * Returns "0" when no entry has the type, and null while the table is not loaded.
	 */
	public static String getCategoryFromType( String type ){
		if( categoryTypeTable == null ){
			return null;
		}

		for( CategoryTypeData d : categoryTypeTable ){
			if( d.type.equals( type ) ){
				return d.id ;
			}
		}

		return "0" ;
	}


	/**
	 * The type table wins when loaded; otherwise the third category in the list (index 2) counts
	 * as the movie category.
	 */
	public static boolean isMovie( String category ){
		if( category == null ){
			return false ;
		}

		String type = getCategoryType( category );
		if( type != null ){
			return type.equals( "movie" );
		}

		int index = 0 ;
		for (final CategoryData cat : categoryList) {
			if( category.equals( cat.categoryId ) )
				return index == 2 ;
			index++ ;
		}

		return false ;
	}


	private String getColorFromCategoryId( String category ){
		String type = getCategoryType( category );
		if( type != null ){
			if( type.equals( "special" ) ){
				return "color_00" ;
			}
			if( type.equals( "news" ) ){
				return "color_01" ;
			}
			if( type.equals( "movie" ) ){
				return "color_02" ;
			}
			if( type.equals( "event" ) ){
				return "color_03" ;
			}
			return "color_04" ;
		}

		// This position lookup is reached only while the type table is unloaded, since
		// getCategoryType never returns null once it is loaded. The list order 0 to 3 is special,
		// news, movie, event, and later positions share the fifth style.
		int index = 0 ;
		for (final CategoryData cat : categoryList) {
			if( category.equals( cat.categoryId ) ) {
				if( index == 0 ){
					return "color_00" ;
				}
				if( index == 1 ){
					return "color_01" ;
				}
				if( index == 2 ){
					return "color_02" ;
				}
				if( index == 3 ){
					return "color_03" ;
				}
				return "color_04" ;
			}
			index++ ;
		}

		// Unlike the other lookups, an id not in the list falls back to color_04 here, not to the
		// first style.
		return "color_04" ;
	}


	private int getCategoryColor( String category ){
		String type = getCategoryType( category );
		if( type != null ){
			if( type.equals( "special" ) ){
				return Color.rgb( 232, 107, 138 );
			}
			if( type.equals( "news" ) ){
				return Color.rgb( 162, 114, 211 );
			}
			if( type.equals( "movie" ) ){
				return Color.rgb( 105, 165, 233 );
			}
			if( type.equals( "event" ) ){
				return Color.rgb( 135, 196, 19 );
			}
			return Color.rgb( 242, 161, 0 );
		}

		int index = 0 ;
		for (final CategoryData cat : categoryList) {
			if( category.equals( cat.categoryId ) ) {
				if( index == 0 ){
					return Color.rgb( 232, 107, 138 );
				}
				if( index == 1 ){
					return Color.rgb( 162, 114, 211 );
				}
				if( index == 2 ){
					return Color.rgb( 105, 165, 233 );
				}
				if( index == 3 ){
					return Color.rgb( 135, 196, 19 );
				}
				return Color.rgb( 242, 161, 0 );
			}
			index++ ;
		}

		// An id not in the list gets the first (special) style.
		return Color.rgb( 232, 107, 138 );
	}

	
	private int getCategoryShapeResId( String category ){
		String type = getCategoryType( category );
		if( type != null ){
			if( type.equals( "special" ) ){
				return R.drawable.category_remarks_shape_sp ;
			}
			if( type.equals( "news" ) ){
				return R.drawable.category_remarks_shape_news ;
			}
			if( type.equals( "movie" ) ){
				return R.drawable.category_remarks_shape_movie ;
			}
			if( type.equals( "event" ) ){
				return R.drawable.category_remarks_shape_event ;
			}
			return R.drawable.category_remarks_shape_fortune ;
		}

		int index = 0 ;
		for (final CategoryData cat : categoryList) {
			if( category.equals( cat.categoryId ) ) {
				if( index == 0 ){
					return R.drawable.category_remarks_shape_sp ;
				}
				if( index == 1 ){
					return R.drawable.category_remarks_shape_news ;
				}
				if( index == 2 ){
					return R.drawable.category_remarks_shape_movie ;
				}
				if( index == 3 ){
					return R.drawable.category_remarks_shape_event ;
				}
				return R.drawable.category_remarks_shape_fortune ;				
			}
			index++ ;
		}

		return R.drawable.category_remarks_shape_sp ;
	}

	public static int getLineColorFromCategoryId( String category ) {
		String type = getCategoryType( category );
		if( type != null ){
			if( type.equals( "special" ) ){
				return Color.rgb( 245, 127, 197 );
			}
			if( type.equals( "news" ) ){
				return Color.rgb( 209, 115, 227 );
			}
			if( type.equals( "movie" ) ){
				return Color.rgb( 90, 136, 208 );
			}
			if( type.equals( "event" ) ){
				return Color.rgb( 80, 202, 0 );
			}
			return Color.rgb( 243, 130, 33 );
		}

		int index = 0 ;
		for (final CategoryData cat : categoryList) {
			if( category.equals( cat.categoryId ) ) {
				if( index == 0 ){
					return Color.rgb( 245, 127, 197 );
				}
				if( index == 1 ){
					return Color.rgb( 209, 115, 227 );
				}
				if( index == 2 ){
					return Color.rgb( 90, 136, 208 );
				}
				if( index == 3 ){
					return Color.rgb( 80, 202, 0 );
				}
				return Color.rgb( 243, 130, 33 );
			}
			index++ ;
		}

		return Color.rgb( 245, 127, 197 );
	}

	
	public static int getIconResourceFromCategoryId( String category ) {
		String type = getCategoryType( category );
		if( type != null ){
			log.i( "getIconResourceFromCategoryId " + category + " type=" + type ) ;
			if( type.equals( "special" ) ){
				return R.drawable.icon_sp_mini ;
			}
			if( type.equals( "news" ) ){
				return R.drawable.icon_news_mini ;
			}
			if( type.equals( "movie" ) ){
				return R.drawable.icon_movie_mini ;
			}
			if( type.equals( "event" ) ){
				return R.drawable.icon_event_mini ;
			}
			return R.drawable.icon_weather_mini ;
		}
		
		int index = 0 ;
		for (final CategoryData cat : categoryList) {
			if( category.equals( cat.categoryId ) ) {
				if( index == 0 ){
					return R.drawable.icon_sp_mini ;
				}
				if( index == 1 ){
					return R.drawable.icon_news_mini ;
				}
				if( index == 2 ){
					return R.drawable.icon_movie_mini ;
				}
				if( index == 3 ){
					return R.drawable.icon_event_mini ;
				}
				return R.drawable.icon_weather_mini ;
				
			}
			index++ ;
		}

		return R.drawable.icon_sp_mini ;
	}
	
	
	
	
	/**
	 * A value starting with '#' is parsed as a color string, which Color.parseColor rejects with
	 * an exception when malformed. Otherwise the theme map is tried, then orange. The length check
	 * keeps an empty string off the '#' test.
	 */
	public static int getCategoryColor2( String category ){
		if( category != null ){
			if( category.length() > 0 && category.charAt( 0 ) == '#' ){
				return Color.parseColor( category );
			}

			Integer v = _themeColorMap.get( category );
			if( v != null ){
				return v;
			}
		}
		
		return Color.rgb( 242, 161, 0 );
	}	
	
	

	private int getCategoryFontColor( String category ){
		String type = getCategoryType( category );
		if( type != null ){
			if( type.equals( "special" ) ){
				return Color.rgb( 166, 39, 70 );
			}
			if( type.equals( "news" ) ){
				return Color.rgb( 113, 65, 163 );
			}
			if( type.equals( "movie" ) ){
				return Color.rgb( 41, 98, 163 );
			}
			if( type.equals( "event" ) ){
				return Color.rgb( 79, 115, 0 );
			}
			return Color.rgb( 183, 90, 0 );
		}

		int index = 0 ;
		for (final CategoryData cat : categoryList) {
			if( category.equals( cat.categoryId ) ) {
				if( index == 0 ){
					return Color.rgb( 166, 39, 70 );
				}
				if( index == 1 ){
					return Color.rgb( 113, 65, 163 );
				}
				if( index == 2 ){
					return Color.rgb( 41, 98, 163 );
				}
				if( index == 3 ){
					return Color.rgb( 79, 115, 0 );
				}
				return Color.rgb( 183, 90, 0 );
			}
			index++ ;
		}

		return Color.rgb( 166, 39, 70 );
	}

	
	/**
	 * Takes a type name such as "movie", not a category id; a '#' value is parsed as a color.
	 */
	public static int getCategoryFontColor2( String category ){
		if( category != null ){
			if( category.length() > 0 && category.charAt( 0 ) == '#' ){
				return Color.parseColor( category );
			}
				
			if( category.equals( "special" ) ){
				return Color.rgb( 166, 39, 70 );
			}
			if( category.equals( "news" ) ){
				return Color.rgb( 113, 65, 163 );
			}
			if( category.equals( "movie" ) ){
				return Color.rgb( 41, 98, 163 );
			}
			if( category.equals( "event" ) ){
				return Color.rgb( 79, 115, 0 );
			}
			return Color.rgb( 183, 90, 0 );
		}
		
		return Color.rgb( 183, 90, 0 );
	}	
	
	

	/**
	 * Indexes 0 to 4 map to color_00 to color_04; any other index gets color_00.
	 */
	private int getColorFromIndex(int index) {		
		switch( index ){
		case 0:
			return getColorFromStrColor( "color_00" );
		case 1:
			return getColorFromStrColor( "color_01" );
		case 2:
			return getColorFromStrColor( "color_02" );
		case 3:
			return getColorFromStrColor( "color_03" );
		case 4:
			return getColorFromStrColor( "color_04" );
		}

		return getColorFromStrColor( "color_00" );
	}


	/**
	 * color_00 to color_04 are opaque; color_05 to color_07 and any other value, null included,
	 * use alpha 160 of 255. The constant-first equals keeps null from throwing.
	 */
	private int getColorFromStrColor(String strColor){
		if("color_00".equals(strColor)){
			return Color.argb(255, 242, 169, 187);
		}
		else if("color_01".equals(strColor)){
			return Color.argb(255, 208, 177, 242);
		}
		else if("color_02".equals(strColor)){
			return Color.argb(255, 157, 197, 242);
		}
		else if("color_03".equals(strColor)){
			return Color.argb(255, 184, 217, 108);
		}
		else if("color_04".equals(strColor)){
			return Color.argb(255, 245, 194, 123);
		}
		else if("color_05".equals(strColor)){
			return Color.argb(160, 238, 28, 37);
		}
		else if("color_06".equals(strColor)){
			return Color.argb(160, 119, 92, 55);
		}
		else if("color_07".equals(strColor)){
			return Color.argb(160, 63, 66, 89);
		}
		else{
			return Color.argb(160, 115, 115, 106);
		}
	}

	/**
	 * スペシャルボタンが押された時の動作を定義
	 */
	private void setSpecialButtonOnClick(final View  ve , final String name , final String color , final String specialId , final String categoryId , final String target , final boolean newsFlag) {
		ve.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				specialButtonOnClick( name, color, specialId, categoryId, target, newsFlag );
			}
		});
	}

	public void specialButtonOnClick( final String name , final String color , final String specialId , final String categoryId , final String target , final boolean newsFlag) {
		// scrollFlag blocks a second navigation until it is cleared; it is static, so the guard is
		// shared by every instance. Taps are also ignored while the progress dialog is up.
		if( scrollFlag ){
			return;
		}
		if( progressDialog != null && progressDialog.isShowing() ){
			return;
		}

		scrollFlag = true;
		headerView.updateLeftButton( 0 );

		log.c();

		log.i( "name=" + name );
		log.i( "color=" + color );
		log.i( "specialId=" + specialId );
		log.i( "categoryId=" + categoryId );
		log.i( "target=" + target );
		log.i( "newsFlag=" + newsFlag );

		// "special_top" opens the special's top page; any other target runs a category search.
		if( "special_top".equals( target ) ){
			GA.obj().category( "UI").action( "Select" ).label( specialId ).send() ;

			showSpecialTop( name, specialId, true );
		}		
		else{
			// Analytics labels news taps as "News" and every other tap with the special id.
			if( newsFlag ){
				GA.obj().category( "UI").action( "Select" ).label( "News" ).send() ;
			}
			else{
				GA.obj().category( "UI").action( "Select" ).label( specialId ).send() ;
			}
			// baseUrl is passed on without page and num, while the first request asks for page 1
			// with 10 results.
			String baseUrl = MyApplication.getServerUrl( "category_search" ) + "?ctl=category_search" + "&special_id=" + specialId;
			String url = baseUrl + "&page=1&num=" + 10 + MyApplication.getDeviceIdRequestParam();
			boolean flg_movie = isMovie( categoryId );
			categorySearch( url, name, color, 0, flg_movie, 1, baseUrl, true );
		}
	}


	/**
	 * Public entry point for the private weather display; it goes through the same guards.
	 */
	public void dispWeatherZenkoku2(){
		dispWeatherZenkoku();
	}

	/**
	 * 全国の天気を表示する
	 */
	private void dispWeatherZenkoku() {
		// Same guards as specialButtonOnClick: ignored while a navigation is in progress or the
		// progress dialog is showing.
		if( scrollFlag ){
			return;
		}
		if( progressDialog != null && progressDialog.isShowing() ){
			return;
		}

		scrollFlag = true;
		GA.obj().category( "UI").action( "Select" ).label( "Weather" ).send() ;

		headerView.updateLeftButton( 0 );

		weatherSearch( "全国の天気" );

	}


	/**
	 * 天気ボタンが押された時の動作を定義
	 */
	private void setWeatherClick(View ve) {
		ve.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispWeatherZenkoku();
			}
		});
	}
	
}
