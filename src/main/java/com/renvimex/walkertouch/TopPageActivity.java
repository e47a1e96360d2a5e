package com.renvimex.walkertouch;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Observable;

public class TopPageActivity extends ActivityGroup
						implements MainTabActivity.TabCallback, Animation.AnimationListener {

	private static String _current_screen = "Home";
	private static String _current_tab = "Top";
	/**
	 * The screen name is static, so it is shared across instances, and restoreScreen resends
	 * whichever name was stored last, starting from "Home".
	 */
	public static void setScreen(String name) {
		_current_screen = name;
		GA.obj().screen(_current_screen).send();
	}

	public static void restoreScreen() {
		GA.obj().screen(_current_screen).send();
	}

	private static Handler _updateHandler;
	/**
	 * Returns null until the static field is assigned.
	 */
	public static Handler getUpdateHandler() {
		return _updateHandler;
	}

	private TopFlipper _categoryFlipper;
	private FrameLayout _categoryLayout;
	private CategoryHeaderView _categoryHeaderView;
	private int _categoryTabHeight;
	private int _currentCategoryPage;
	private LinearLayout _tabLayout;
	// カテゴリに関する変数群
	private FrameLayout layout1;
	private FrameLayout layout2;
	private FrameLayout topPageFrame;

	private String _defaultStartupCategoryName = "";
	private static final boolean ENABLE_TOP = false;
	private static final boolean TOPIC_SHOW = false;
	private static final boolean CATEGORY_SHOW = false;

	private static String TRACKING_ZIP_PASSWORD = "TRACKING_ZIP_PASSWORD_PLACEHOLDER";

	private final boolean FACEBOOK_ENABLED = false;

	/**
	 * Not final, so any class can reassign this shared color.
	 */
	public static int GRAY_COLOR = Color.rgb(0x46, 0x46, 0x46);

	// テーマ名ごとの色
	private static HashMap<String, Integer> _themeColorMap = new HashMap<String, Integer>();
	static {
		_themeColorMap.put("special", Color.rgb(0xe8, 0x6b, 0x8a));
		_themeColorMap.put("special_light", Color.rgb(0xf2, 0xce, 0xd7));
		_themeColorMap.put("news", Color.rgb(0xa2, 0x72, 0xd3));
		_themeColorMap.put("news_light", Color.rgb(0xe1, 0xd3, 0xf2));
		_themeColorMap.put("movie", Color.rgb(0x69, 0xa5, 0xe9));
		_themeColorMap.put("movie_light", Color.rgb(0xce, 0xdf, 0xf2));
		_themeColorMap.put("event", Color.rgb(0x87, 0xc4, 0x13));
		_themeColorMap.put("event_light", Color.rgb(0xd2, 0xe8, 0x9e));
		// トップ
		_themeColorMap.put("top", Color.rgb(0xf2, 0xa1, 0x00));
		_themeColorMap.put("top_light", Color.rgb(0xf2, 0xdd, 0xa9));
		// マイノート
		_themeColorMap.put("mynote", Color.rgb(0x56, 0xbf, 0xac));
		_themeColorMap.put("mynote_light", Color.rgb(0xbf, 0xe6, 0xdf));
	}

	/**
	 * Twelve entries, indexes 0 to 11; any other index throws ArrayIndexOutOfBoundsException.
	 */
	private static final int[] rankingResources = {
		R.drawable.a_cat_ic_rank_01,
		R.drawable.a_cat_ic_rank_02,
		R.drawable.a_cat_ic_rank_03,
		R.drawable.a_cat_ic_rank_04,
		R.drawable.a_cat_ic_rank_05,
		R.drawable.a_cat_ic_rank_06,
		R.drawable.a_cat_ic_rank_07,
		R.drawable.a_cat_ic_rank_08,
		R.drawable.a_cat_ic_rank_09,
		R.drawable.a_cat_ic_rank_10,
		R.drawable.a_cat_ic_rank_11,
		R.drawable.a_cat_ic_rank_12,
	};

	private ImageView[] categoryIcon;//はじめのカテゴリアイコン
	//押されたあとの表示
	private static final int[] categoryIconPressResource = {
		R.drawable.icon_sp_sel, R.drawable.icon_news_sel, R.drawable.icon_movie_sel, R.drawable.icon_event_sel,R.drawable.icon_weather_sel
	};
	//押される前の表示
	private static final int[] categoryIconResource = {
		R.drawable.icon_sp_selector, R.drawable.icon_news_selector, R.drawable.icon_movie_selector, R.drawable.icon_event_selector,R.drawable.icon_weather_selector
	};

	/**
	 * Inner, not static, so each instance can only be created through an activity instance and
	 * keeps a reference to it. middleCategoryList starts as null, not empty, so readers must check
	 * for null.
	 */
	public class CategoryData {
		public CategoryData() {
			this.middleCategoryList = null;
		}

		public String name;
		public String icon;
		public String type;
		public String tabName;
		public String screenName;
		public String defaultIconType;
		public int tabColor;
		public String categoryId;
		public String url;
		public MyApplication.HEADLINE_CELLITEM[] cells;
		public boolean isTop;

		public int scrollPos;

		public  ArrayList<MiddleCategoryData> middleCategoryList;

		// スケジュールのセルがあるか無いかフラグ
		public boolean schedule_cell_exist;
	}

	public class MiddleCategoryData {
		public String categoryId;
		public String name;
		public String iconType;
		public String size;
		public int backColor;

		public String middleCategoryId;
		public String target;

		public PickUpData pickUpData;
	}

	private ArrayList<MiddleCategoryData> currentMiddleCategoryList;
	private TopicListItem categoryItem;
	/**
	 * Static nested with package-private fields, so it needs no activity instance and is filled
	 * from within this package.
	 */
	public static class CategoryTypeData {
		String id;
		String type;
	}
	public static ArrayList<CategoryTypeData> categoryTypeTable;
	/**
	 * Static, so the list is shared by every instance of this activity and outlives any single
	 * one.
	 */
	private static ArrayList<CategoryData> categoryList = new ArrayList<CategoryData>();
	private String category_save_dir;

	private LayoutInflater inflater;

	//タブ選択時の表示
	private ImageView selectIcon;
	private int selectEventDateIndex;
	private int selectCategoryIndex;

	private ImageView topImage;

	private FrameLayout specialContents;
	private String special_list_file;
	private String save_dir;

	private LinearLayout childContainer;
	private HorizontalScrollView childScrollView;

	private FrameLayout imageContainer;
	private LinearLayout categoryContainer;
	private CustomHorizontalScrollView categoryScrollView;

	private HorizontalScrollView topicScrollViewSub;
	private FrameLayout topicContainerSub;
	private ArrayList<TopicListItem> topicListSub = new ArrayList<TopicListItem>();
	private boolean subTopicFlag = false;
	private FrameLayout currentTopicContainer;
	private HorizontalScrollView currentTopicScrollView;
	private ArrayList<TopicListItem> currentTopicList;

	/**
	 * Static, so the last weather result is shared by every instance of this activity.
	 */
	public static TopWeatherData weatherData;

	public interface AdapterCallback {
		void updateAdapter();
	}

	public static final boolean URANAI_RANKING_DISP_MODE = true;
	public static final boolean WEATHER_AREA_DISP_MODE = false;

	/**
	 * Request codes 0 to 9 are all distinct, so a returning result can be matched to the screen
	 * that produced it; a new code must not reuse one of them.
	 */
	private static final int REQUEST_WEATHER = 0;

	public static final boolean AREA_SELECT_MODE = false;

	private static final int REQUEST_GET_EFFECT = 1;
	private static final int REQUEST_ITEM_INFORMATION = 6;
	private static final int REQUEST_TRACKING = 7;

	public static final int REQUEST_FACEBOOK = 2;
	public static final int REQUEST_SCHEDULE_BAR = 3;
	public static final int REQUEST_SCHEDULE_DETAIL = 4;
	public static final int REQUEST_SCHEDULE_SELECT = 5;
	public static final int REQUEST_WORD_SEARCH = 8;//ワード検索画面
	public static final int REQUEST_DEBUG_OVERLAY = 9;//デバッグオーバーレイ

	private float categoryTouchX;
	private float categoryTouchY;

    private static class CategorySearchData {

		private boolean rankingFlag = false;

		private boolean genreDispFlag = false;

		protected BannerData bannerData = null;

		protected String topImageUrl = null;
		protected int topImageWidth = 0;
		protected int topImageHeight = 0;

		private ArrayList<CategorySearchItem> itemList = new ArrayList<CategorySearchItem>();

		protected String listDescription;

		protected String sortText;

		protected ArrayList<CustomTagData> tagList = null;
	}

    /**
     * The itemList here hides the parent's itemList rather than replacing it, so code holding this
     * object as a CategorySearchData reads the parent's CategorySearchItem list, not this one.
     */
    private static class CustomSearchData extends CategorySearchData {
		private ArrayList<CustomSearchItem> itemList = new ArrayList<CustomSearchItem>();
		private String itemId;
	}

	private LinearLayout customHorizontalContainer = null;
	private CustomHorizontalScrollView customHorizontalScrollView = null;
	private CategoryCustomDetailScrollView categoryCustomDetailScrollView = null;
	private CustomTextView mainImageCaption = null;

	private UpdateCustomDetailTask updateCustomDetailTask = null;

	public static class CategoryCustomDetailScrollViewRestoreData {
		int scrollY;
		float pow;
	}

	private int selectResource;

	private HeaderView headerView;//メニュー周り

	/**
	 * Dialog ids 0 to 3 must stay distinct so each id opens a single dialog.
	 */
	private static final int DIALOG_DETAIL = 3;
	private static final int DIALOG_STORY = 0;
	private static final int DIALOG_MOVIE_DETAIL = 1;
	private static final int DIALOG_GALLERY = 2;

	/**
	 * Directions use 0 to 4, and SCROLL_CLICK is kept far outside that range so it is never read
	 * as a direction.
	 */
	private static final int SCROLL_DOWN = 4;
	private static final int SCROLL_UP = 3;
	private static final int SCROLL_NONE = 0;
	private static final int SCROLL_RIGHT = 1;
	private static final int SCROLL_LEFT = 2;
	private static final int SCROLL_CLICK = 999;

	private int subMode;

	private String dateText;

	public static boolean scrollFlag = false;

	public static AlertDialog progressDialog = null;

	private static final int LIST_GET_NUM = 10;

	/**
	 * The width holds "100%25", which is the percent-encoded form of 100%.
	 */
	private static final String NORMAL_TABLE = "<table border=\"1\" cellspacing=\"0\" cellpadding=\"6\" hspace=\"0\" vspace=\"0\" width=\"100%25\">";

	/**
	 * Uses HH, so hours run 00 to 23 with no AM/PM marker.
	 */
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private HorizontalScrollView topicScrollView;
	private FrameLayout topicContainer;
	private GestureDetector _gestureDetector;

	private int topBarHeight;

	private FrameLayout frame;
	private FrameLayout currentView;
	private FrameLayout middleFrame;
	private FrameLayout searchFrame;
	private ScrollView topScrollView;
	private ProgressBar topWaitBar;

	//ロゴ
	private View topLogo;

	//メニューボタンアニメーション
	private ImageView arrowImage;
	private ImageView categoryArrowImage;
	private View arrow;
	private Animation topArrowAnimation;
	private Animation categoryArrowAnimationLeft;
	private Animation categoryArrowAnimationRight;
	private Animation appearAnimation;
	private Animation disappearAnimation;

	private ImageView newImage;
	private View noticeView;
	private View pickUpIcon;
	private int pickUpIndex;

	private int commandButtonHeight;
	private int buttonHeight;

	private ViewFlipper flipper;//カテゴリー
	private int width;
	private boolean categoryPageChanging = false;

	private Button reloadButton;
	private ImageView reloadChara;
	private TextView reloadText;
	private static final int MAX_PAGE = 15;

	private static final int REQUEST_TYPE_CATEGORY_SERACH = 0;
	private static final int REQUEST_TYPE_CATEGORY_DETAIL = 1;
	private static final int REQUEST_TYPE_URANAI = 2;
	private static final int REQUEST_TYPE_WEATHER = 3;
	private static final int REQUEST_TYPE_WEATHERWEEKLY = 4;
	private static final int REQUEST_TYPE_SPECIAL_TOP = 5;
	private static final int REQUEST_TYPE_CATEGORY_AREA = 6;

	private ArrayList<GetIconView> getIconList = new ArrayList<GetIconView>();
	private ArrayList<TopicListItem> topicList = new ArrayList<TopicListItem>();
	private TopicListItem topItem;

	private TopPageData topPageData;

	private Handler handler = new Handler();
	private TopScheduleData _topScheduleData = null;
	private EventData _topEventData = null;
	public boolean viewInitedFlag = false;
	private boolean dataLoadEndFlag = false;
	private boolean contentsLoadEndFlag = false;
	private boolean topImageDownloadSuccess = false;
	public boolean topAnimationFlag = false;
	private boolean backKeyEnabled = true;
	private boolean uranaiOpenFlag = false;
	private boolean imageTouchFlag = false;
	private boolean searchFrameClosingFlag = false;
	private int pickUpScrollState = 0;
	private boolean pickUpAnimationFlag = false;
	private boolean autoPickUpMoveFlag = false;
	private UpdatePickUpTask updatePickUpTask = null;
	private AsyncTask<Void, Void, CategorySearchData> currentTask = null;
	private AsyncTask<Void, Void, CustomSearchData> currentCustomTask = null;
	private boolean arrowAnimationFlag = false;
	private boolean categoryArrowAnimationFlag = false;
	private boolean eventDialogDispFlag = false;
	private boolean twitterDialogDispFlag = false;
	private Runnable afterGetEffectRunnable = null;
	private Runnable afterItemInfoRunnable = null;
	/**
	 * These ids are set on views built in code, so they must not match another id in the same view
	 * tree or findViewById may return the wrong view.
	 */
	private final int ID_CUSTOM_DETAIL_SCROLL = 101;
	private final int ID_CUSTOM_MAIN_IMAGE = 102;
	private final int ID_CUSTOM_MAIN_PROGRESS = 103;
	private SealView sealView = null;
	private boolean sealViewClosingFlag = false;
	AdapterCallback adapterCallback = null;
	private String registrationId = null;
	private BroadcastReceiver mHandleMessageReceiver = null;
	private boolean sendRegistIdFlag = false;
	private boolean _weather_area_changed = false;
	private boolean _uranai_changed = false;
	private boolean _schedule_changed = false;
	private boolean _in_update = false;
	// ページめくり後、次ページのホームコンテンツを破棄する
	private TopFlipper.OnFlipEndListener _flip_end_listener = new TopFlipper.OnFlipEndListener() {
		@Override
		public void onFlipEnd(TopFlipper flipper) {
			log.i("onFlipEnd");
			View view = flipper.getNextPage().findViewById(R.id.home_content_view);
			if (view != null && view instanceof HomeContentsView) {
				HomeContentsView contentsView = (HomeContentsView) view;
				contentsView.onPause();
				contentsView.onStop();
				contentsView.onDestroy();
			}
			flipper.getNextPage().removeAllViews();
		}
	};
	private OnResumeTasksObservable _onResumeTasks = new OnResumeTasksObservable();
	private int rankIconWidth = 0;
	private int rankIconHeight = 0;
	boolean _slide_back = false;
	private String _lastLoadUrl = null;
	private CategoryCustomDetailScrollViewRestoreData _customDetailScrollRestore = null;
	private float _prevScrollPow = 0.0f;
	private int _prevScrollPosition = 0;
	private boolean _theater_detail_goto_flag = false;
	private boolean _theater_detail_return_flag = false;
	private ScrollView _theater_detail_scroller = null;
	private int _theater_detail_scroll_pos = 0;
	/**
	 * Starts at -1, a value no page index can take.
	 */
	public int _force_startup_page = -1;

	public static class TopWeatherData extends TopBarData{

		public String strDate;
		public ArrayList<WeatherManager.WeatherWeeklyItem> weekList = new ArrayList<WeatherManager.WeatherWeeklyItem>();
		public WeatherManager.WeatherItem item;
	}

	/**
	 * Keeps the original schedule record next to the fields taken from it.
	 */
	private class TopScheduleData extends TopBarData{

		public Calendar calendar;
		public String title;
		public boolean isToday = false;
		public CalendarDao.ScheduleData original;
	}

	private class EventData extends TopBarData{

		public String title;
		public String categoryId;
		public String articleId;
		public String contentId;
		public String imageUrl;
	}

	private class TopPageData {

		public int scheduleFutureOrder;

		public int eventOrder;
		public int scheduleTodayOrder;

		public int uranaiOrder;

		public String backImageFileName;

		public ArrayList<SpecialData> specialList = new ArrayList<SpecialData>();

		public ArrayList<TopBarData> topBarList = new ArrayList<TopBarData>();

		public ImageData imageData;
		public ArrayList<String> bannerUrlList = new ArrayList<String>();

		public ArrayList<NoticeData> noticeList = new ArrayList<NoticeData>();
	}

	// onResume時にまとめて実行する処理の通知用
	private static class OnResumeTasksObservable extends Observable {
		/**
		 * Observable.notifyObservers calls no observer unless the changed flag is set first, so
		 * setChanged must come before it.
		 */
		public void onResume() {
			setChanged();
			notifyObservers();
			clearChanged();
		}
	}

	/**
	 * Pairs an id with its icon view so the view can be found again by id.
	 */
	private class GetIconView {
		public View getIcon;
		public String getId;

		public GetIconView(String id, View view) {
			getId = id;
			getIcon = view;
		}
	}

}
