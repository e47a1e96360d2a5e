package com.renvimex.walkertouch;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;
import java.util.concurrent.RejectedExecutionException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Top tab screen, showing one page per category in a flipper, with swipe and tab navigation
 * between categories.
 */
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

	/**
	 * pickUpData is null for a category without a PICK_UP element.
	 */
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

	/**
	 * ピックアップ（トップ画像・ピックアップセル）のデータ
	 */
	public class PickUpData {
		public String categoryId;
		public String middleCategoryId;
		public String contentId;
		public String target;
		public String title;
		public String text;
		public String imageUrl;
		public String copyright;
		public String specialSpotId;
		public String tourId;
		public String calendarId;
		public boolean specialSpotFlag;
		public boolean tourFlag;
		public boolean calendarFlag;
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
	/**
	 * Static, so the table outlives this activity instance and is read by other code without a
	 * parse.
	 */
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
	/** トピックデータリスト */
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

    /**
     * データ（一覧）
     *
     */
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
		/**
		 * This list hides the inherited itemList of the same name; code typed as
		 * CategorySearchData still sees the superclass list, which stays separate.
		 */
		private ArrayList<CustomSearchItem> itemList = new ArrayList<CustomSearchItem>();
		private String itemId;
	}

	private LinearLayout customHorizontalContainer = null;
	/** カスタムレイアウトの画像フリックスクロールビュー */
	private CustomHorizontalScrollView customHorizontalScrollView = null;
	/** カスタムレイアウト用のカテゴリ詳細画面スクロールビュー */
	private CategoryCustomDetailScrollView categoryCustomDetailScrollView = null;
	/** カスタムレイアウトのピックアップ画像のキャプション */
	private CustomTextView mainImageCaption = null;

	/** ピックアップ画像の自動遷移用タスク */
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

	/**
	 * True while a page slide is animating. Navigation checks it to refuse overlapping
	 * transitions.
	 */
	public static boolean scrollFlag = false;

	/**
	 * Shared busy indicator. Retry and navigation are refused while it is showing.
	 */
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
	/** 現在表示している View */
	private FrameLayout currentView;
	private FrameLayout middleFrame;
	/** 検索用フレーム */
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
	/** ノーティスビュー */
	private View noticeView;
	private View pickUpIcon;
	/** ピックアップ画像のインデックス */
	private int pickUpIndex;

	private int commandButtonHeight;
	private int buttonHeight;

	private ViewFlipper flipper;//カテゴリー
	/** 横幅 */
	private int width;
	/** 上か下の画面に移っている途中 */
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

	/** スレッドUIハンドラ */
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
	/** 検索ゾーン　クローズ中フラグ */
	private boolean searchFrameClosingFlag = false;
	/** ピックアップ画像のスクロール状態 */
	private int pickUpScrollState = 0;
	private boolean pickUpAnimationFlag = false;
	/** 自動でピックアップ画像を移動する(OnDown時にfalse) */
	private boolean autoPickUpMoveFlag = false;
	private UpdatePickUpTask updatePickUpTask = null;
	private AsyncTask<Void, Void, CategorySearchData> currentTask = null;
	private AsyncTask<Void, Void, CustomSearchData> currentCustomTask = null;
	private boolean arrowAnimationFlag = false;
	private boolean categoryArrowAnimationFlag = false;
	private boolean eventDialogDispFlag = false;
	private boolean twitterDialogDispFlag = false;
	/** シールなど取得後の処理 */
	private Runnable afterGetEffectRunnable = null;
	/** アイテム情報取得後に実行する処理 */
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
	/** onResume時にまとめて実行するタスク */
	private OnResumeTasksObservable _onResumeTasks = new OnResumeTasksObservable();
	private int rankIconWidth = 0;
	private int rankIconHeight = 0;
	boolean _slide_back = false;
	/** 最後に読み込んだURL */
	private String _lastLoadUrl = null;
	/** Webコンテンツから戻ったときのスクロール復元情報 */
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

	/**
	 * トップバーに並ぶ項目の共通部分。order は並び順
	 */
	public static class TopBarData {
		public int order;
	}

	/**
	 * Static so that it can be held in the static weatherData field. The first WEATHER entry goes
	 * to item and the rest go to weekList.
	 */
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

	/**
	 * A top bar entry built from the first article found in the database.
	 */
	private class EventData extends TopBarData{

		public String title;
		public String categoryId;
		public String articleId;
		public String contentId;
		public String imageUrl;
	}

	/**
	 * Parsed top page content. The order fields set where schedule and event entries sit in
	 * topBarList.
	 */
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

	private class ImageData {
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		log.i("TopPageActivity.onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toppage);

		// The handler is static and is replaced on each onCreate. Schedule and weather updates
		// only set flags. A fortune update also refreshes the top page at once.
		_updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.MSG_UPDATE_SCHEDULE) {
					log.i("handleMessage: MSG_UPDATE_SCHEDULE");
					_schedule_changed = true;
				}
				else if (msg.what == R.id.MSG_UPDATE_WEATHER) {
					log.i("handleMessage: MSG_UPDATE_WEATHER");
					_weather_area_changed = true;
				}
				else if (msg.what == R.id.MSG_UPDATE_URANAI) {
					log.i("handleMessage: MSG_UPDATE_URANAI");
					_uranai_changed = true;
					updateTop();
				}
				else {
					super.handleMessage(msg);
				}
			}
		};

		_categoryTabHeight = MainTabActivity.headerHeight;

		_gestureDetector = new GestureDetector(this,
				new GestureDetector.OnGestureListener() {
					private boolean _swipeMode = true;
					private boolean _reloadMode = true;

					private float _reloadScrollAmount = 0.0f;
					private long _reloadScrollStartTime = 0;

					private boolean _reloadEnable = false;
					private boolean _reloadInScroll = false;

					// Every new touch resets the gesture state. Returning false reports the down
					// event as not handled.
					public boolean onDown(MotionEvent e) {
						_swipeMode = true;
						_reloadMode = true;
						_reloadScrollAmount = 0.0f;
						_reloadScrollStartTime = 0;
						_reloadEnable = false;
						_reloadInScroll = false;
						return false;
					}

					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						final float deltaX = e2.getX() - e1.getX();

						// Vertical travel beyond a twentieth of the screen height cancels swiping
						// for the rest of the gesture, because only onDown sets _swipeMode back to
						// true.
						if (Math.abs(e2.getY() - e1.getY()) > C.DEVICE_HEIGHT / 20.0f) {
							_swipeMode = false;
						}

						if (_swipeMode) {
							// A drag past a quarter of the screen width fires a single swipe (120
							// px on a 480 px wide screen). Moving the finger right gives the
							// previous page and moving it left gives the next page. Clearing
							// _swipeMode stops the same drag, or its fling, from firing again.
							if (deltaX > C.DEVICE_WIDTH / 4) {
								_swipeMode = false;
								onSwipe(false);
								return true;
							}
							else if (deltaX < -C.DEVICE_WIDTH / 4) {
								_swipeMode = false;
								onSwipe(true);
								return true;
							}
						}

						if (Math.abs(deltaX) > C.DEVICE_HEIGHT / 20.0f && _swipeMode) {
							_reloadMode = false;
						}

						return false;
					}

					public boolean onFling(MotionEvent eventFrom,
							MotionEvent eventTo, float velocityX,
							float velocityY) {
						log.i("onFling");

						if (_swipeMode) {
							// チュートリアルが実行されてる間はスワイプ機能は無効
							if (MyApplication.isEndedTutorial() == false) { return true; }

							// A fling counts only if it lasts under 500 ms and covers more than a
							// tenth of the width (48 px at 480). It returns true even when the
							// distance is too short, so a quick short fling is still consumed.
							if (eventTo.getEventTime()
									- eventFrom.getEventTime() < 500) {
								float tmp = C.DEVICE_WIDTH / 10.0f;
								if (eventTo.getRawX() - eventFrom.getRawX() > tmp) {
									onSwipe(false);
								}
								else if (eventFrom.getRawX()
										- eventTo.getRawX() > tmp) {
									onSwipe(true);
								}
								return true;
							}
						}

						return false;
					}

					public void onLongPress(MotionEvent e) {
					}

					// bLeft selects the next page. Both directions are bounds-checked, so swiping
					// at the first or last category does nothing and never wraps.
					private void onSwipe(boolean bLeft) {
						log.i("onSwipe " + (bLeft ? "left" : "right"));
						if (bLeft) {
							if (_currentCategoryPage + 1 < categoryList.size()) {
								String tab_name = getTabId(_currentCategoryPage
										+ 1);
								if (tab_name != null) {
									GA.obj()
											.category("UI")
											.action("Flick")
											.label(tab_name).send();
								}

								C.uiSoundSwipe();
								disp_category_page(_currentCategoryPage + 1);
							}
						}
						else {
							if (_currentCategoryPage > 0) {
								String tab_name = getTabId(_currentCategoryPage
										- 1);
								if (tab_name != null) {
									GA.obj()
											.category("UI")
											.action("Flick")
											.label(tab_name).send();
								}

								C.uiSoundSwipe();
								disp_category_page(_currentCategoryPage - 1);
							}
						}
					}

					public void onShowPress(MotionEvent e) {
					}

					public boolean onSingleTapUp(MotionEvent e) {
						return false;
					}

				});

		width = C.DEVICE_WIDTH;
		// Sizes are scaled from a 480 px wide base. For example, on a 1080 px screen the top bar
		// is 225 px.
		topBarHeight = width * 100 / 480;
		buttonHeight = C.bitmapScale(68.0f);
		// On a 700 px wide phone with tablet scale 1, this is 100 px.
		commandButtonHeight = (int) (width / 7.0f / C.tabletScale());

		scrollFlag = false;
		viewInitedFlag = false;

		inflater = getLayoutInflater();
		headerView = MainTabActivity.headerView;
		topPageFrame = (FrameLayout) findViewById(R.id.topPageFrame);

		flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		layout1 = (FrameLayout) findViewById(R.id.layout1);
		layout2 = (FrameLayout) findViewById(R.id.layout2);
		searchFrame = (FrameLayout) findViewById(R.id.searchFrame);
		searchFrame.getLayoutParams().width = width;
		searchFrame.setMinimumHeight(C.DEVICE_HEIGHT);
		searchFrame.setOnTouchListener(new View.OnTouchListener() {

			// Any touch-down on the search frame closes the search zone and resets the header
			// buttons. Returning false lets the touch continue to the views below.
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				if (action == MotionEvent.ACTION_DOWN) {
					hideSearchZone();

					if (currentTopicList.size() > 1) {
						headerView.updateLeftButton(0);
					}
					else {
						headerView.updateLeftButton(1);
					}
					headerView.updateRightButton(4);
				}
				return false;
			}
		});

		topicScrollView = (HorizontalScrollView) findViewById(R.id.topicScrollView);
		topicContainer = (FrameLayout) findViewById(R.id.topicContainer);
		topicScrollViewSub = (HorizontalScrollView) findViewById(R.id.topicScrollViewSub);
		topicScrollView.setVisibility(View.GONE);
		topicScrollViewSub.setVisibility(View.GONE);
		topicContainerSub = (FrameLayout) findViewById(R.id.topicContainerSub);

		currentTopicScrollView = topicScrollView;
		currentTopicContainer = topicContainer;
		currentTopicList = topicList;

		layout1.getLayoutParams().height = MainTabActivity.contentsHeight;
		layout2.getLayoutParams().height = MainTabActivity.contentsHeight;

		topArrowAnimation = AnimationUtils
				.loadAnimation(TopPageActivity.this, R.anim.top_arrow_translate_up);
		topArrowAnimation.setAnimationListener(new AnimationListener() {

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}

			// The arrow animation restarts itself for as long as arrowAnimationFlag stays true.
			public void onAnimationEnd(Animation animation) {
				if (arrowAnimationFlag) {
					arrowImage.startAnimation(topArrowAnimation);
				}
			}
		});

		categoryArrowAnimationRight = AnimationUtils
				.loadAnimation(TopPageActivity.this, R.anim.category_arrow_translate_right);
		categoryArrowAnimationRight.setAnimationListener(new AnimationListener() {

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}

			// The right and left category-arrow animations start each other in turn, so the arrow
			// moves back and forth until categoryArrowAnimationFlag is cleared.
			public void onAnimationEnd(Animation animation) {
				if (categoryArrowAnimationFlag) {
					categoryArrowImage.startAnimation(categoryArrowAnimationLeft);
				}
			}
		});
		categoryArrowAnimationLeft = AnimationUtils
				.loadAnimation(TopPageActivity.this, R.anim.category_arrow_translate_left);
		categoryArrowAnimationLeft.setAnimationListener(new AnimationListener() {

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				if (categoryArrowAnimationFlag) {
					categoryArrowImage.startAnimation(categoryArrowAnimationRight);
				}
			}
		});
		_categoryLayout = new FrameLayout(TopPageActivity.this);

		_categoryHeaderView = new CategoryHeaderView(TopPageActivity.this);
		_categoryHeaderView.setBackgroundResource(HeaderView.getResId(-1));

		FrameLayout.LayoutParams categoryContainerParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, _categoryTabHeight);
		categoryContainerParams.gravity = Gravity.TOP;

		_categoryLayout.addView(_categoryHeaderView, categoryContainerParams);

		View logo = new View(TopPageActivity.this);
		logo.setBackgroundResource(R.drawable.a_cat_tut_logo);
		// The logo is 216 by 68 px at 480 px width, centred over the category layout.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width * 216 / 480, width * 68 / 480);
		lp.gravity = Gravity.CENTER;
		_categoryLayout.addView(logo, lp);

		_categoryFlipper = new TopFlipper(TopPageActivity.this);
		int tab_bar_height = C.bitmapScale((70 * C.tabletScale()));

		// Page -1 makes the first disp_category_page treat any index as a change and go forward.
		// With _in_update set, that first flip runs without animation.
		_in_update = true;
		_currentCategoryPage = -1;
		FrameLayout.LayoutParams flipperParams;
		flipperParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// The margins keep the flipper between the category header and the bottom tab bar.
		flipperParams.topMargin = _categoryTabHeight;
		flipperParams.bottomMargin = tab_bar_height;
		_categoryLayout.addView(_categoryFlipper, flipperParams);

		_tabLayout = new LinearLayout(TopPageActivity.this);
		_tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		_tabLayout.setBackgroundResource(R.drawable.top_bottom);

		FrameLayout.LayoutParams tabLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, tab_bar_height);
		tabLayoutParams.gravity = Gravity.BOTTOM;
		_categoryLayout.addView(_tabLayout, tabLayoutParams);

		layout1.addView(_categoryLayout);

		appearAnimation = AnimationUtils.loadAnimation(TopPageActivity.this,
				R.anim.overshoot_appear);
		disappearAnimation = AnimationUtils.loadAnimation(TopPageActivity.this,
				R.anim.alpha_disappear);
		mHandleMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				registrationId = intent.getExtras().getString("registrationId");
				log.i("BroadcastReceiver:onReceive "
						+ registrationId);
				// The registration id is always stored. It is only sent when download_url_flag is
				// false.
				if (MainTabActivity.download_url_flag == false) {
					sendRegistId();
				}
			}
		};
		// 登録完了は RegistrationIntentService からローカルブロードキャストで届く
		LocalBroadcastManager.getInstance(this).registerReceiver(mHandleMessageReceiver,
				new IntentFilter(getString(R.string.registrationComplete)));

		// JavaScript の有効化で NullPointerException が出る端末ではエラーを表示する
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
			log.i("########### CHECK ###########");
			WebView wv = new WebView(TopPageActivity.this);
			WebSettings webSettings = wv.getSettings();
			try {
				// The check runs only on API 17. Any NullPointerException from enabling JavaScript
				// is reported in a dialog instead of ending onCreate.
				webSettings.setJavaScriptEnabled(true);
			}
			catch (NullPointerException e) {
				e.printStackTrace();
				AlertDialog.Builder d = new AlertDialog.Builder(this);
				d.setTitle(R.string.talkback_error_title);
				d.setMessage(R.string.talkback_error_text);
				d.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				AlertDialog ad = d.create();
				ad.show();
			}
			log.i("########### END ###########");
		}

	}

	void update_toppage(boolean refresh) {
		// Records the page on screen before it is reset to -1 below. The current page is then no
		// longer known until the reload completes.
		_force_startup_page = _currentCategoryPage;

		FrameLayout next_page = _categoryFlipper.getNextPage();
		if (next_page != null) {
			View contentsView = next_page.findViewById(R.id.home_content_view);
			if (contentsView != null
					&& contentsView instanceof HomeContentsView) {
				HomeContentsView contentsPage = (HomeContentsView) contentsView;
				// Pages are torn down in pause, stop, destroy order, the same lifecycle a
				// HomeContentsView goes through when it is built in disp_category_page.
				contentsPage.onPause();
				contentsPage.onStop();
				contentsPage.onDestroy();
			}
			next_page.removeAllViews();
		}

		FrameLayout currentPage = _categoryFlipper.getCurrentPage();
		if (currentPage != null) {
			View contentsView = currentPage
					.findViewById(R.id.home_content_view);
			if (contentsView != null
					&& contentsView instanceof HomeContentsView) {
				HomeContentsView contentsPage = (HomeContentsView) contentsView;
				contentsPage.onPause();
				contentsPage.onStop();
				contentsPage.onDestroy();
			}
			currentPage.removeAllViews();
		}
		_currentCategoryPage = -1;
		// Makes the first page shown after the update appear without a slide animation.
		_in_update = true;
		MainTabActivity.tabActivity.showProgressDialog();
		MainTabActivity.tabActivity.updateTopPage(refresh);
	}

	/**
	 * Shows the first category whose tabName matches. Nothing happens when no category matches.
	 */
	void disp_category_page(String tab_name) {
		for (int i = 0; i < categoryList.size(); i++) {
			if (tab_name.equals(categoryList.get(i).tabName)) {
				disp_category_page(i);
				break;
			}
		}
	}

	void disp_category_page(int page) {
		log.i("disp_category_page " + page);

		// Selecting the page already shown reloads it only when it is a TopWebView. A
		// HomeContentsView page is left unchanged.
		if (_currentCategoryPage == page) {
			// リロード
			FrameLayout currentPage = _categoryFlipper.getCurrentPage();
			if (currentPage != null) {
				View currentView = currentPage.getChildAt(0);
				if (currentView instanceof TopWebView) {
					TopWebView view = (TopWebView) currentView;
					view.reload();
				}
			}
			return;
		}

		// Taps and swipes are ignored while the flipper is still animating, so a second flip
		// cannot start mid-transition.
		if (_categoryFlipper.isAnimation()) { return; }

		HomeContentsView contentsView = getCurrentContentsPage();
		if (contentsView != null) {
			if (_currentCategoryPage != -1) {
				// Saves the scroll position of the page being left, so it can be restored when
				// that category is shown again.
				TopPageActivity.categoryList.get(_currentCategoryPage).scrollPos = contentsView.getRestoreScroll();
			}
		}

		int old_page = _currentCategoryPage;
		_currentCategoryPage = page;
		if (categoryList != null && categoryList.size() > 0) {
			// The slide direction follows the index order. A higher index slides in from the
			// right.
			disp_category_page(TopPageActivity.categoryList.get(page),
					old_page < page);
		}
		_categoryHeaderView.selectLabel(page);
	}

	/**
	 * Builds the target category page in the flipper's next slot and then flips to it. The old
	 * content of that slot is removed first.
	 */
	void disp_category_page(CategoryData category, boolean go_to_next_page) {
		if (_categoryFlipper.isAnimation()) { return; }
		_current_tab = category.screenName;
		setScreen(_current_tab);
		sendCurrentTab(_current_tab);

		hide_ime();

		FrameLayout next_page = _categoryFlipper.getNextPage();
		next_page.removeAllViews();

		if (category.type != null && category.type.equals("web")) {
			Uri uri = Uri.parse(category.url);
			// The _zkxw_ query parameter of the category URL is read as an integer and passed to
			// TopWebView. When it is absent or empty, 0 is passed.
			String zkxwValue = uri.getQueryParameter("_zkxw_");
			int forceLinkXWalk = 0;
			if (!TextUtils.isEmpty(zkxwValue)) {
				// Parsed with Integer.valueOf, so the value must be a decimal integer.
				forceLinkXWalk = Integer.valueOf(zkxwValue);
			}
			log.i("forceLinkXWalk=" + forceLinkXWalk);

			TopWebView view = new TopWebView(TopPageActivity.this, false,
					forceLinkXWalk);
			view.setId(R.id.home_content_view);
			view.setSwipeGesture(_gestureDetector);
			view.loadUrl(category.url);
			FrameLayout.LayoutParams contentsParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			_categoryFlipper.getNextPage().addView(view, contentsParams);
		}
		else {
			HomeContentsView view = new HomeContentsView(
					TopPageActivity.this, category);
			view.setId(R.id.home_content_view);
			view.onCreate();
			view.onResume();

			view.setSwipeGesture(_gestureDetector);

			FrameLayout.LayoutParams contentsParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			_categoryFlipper.getNextPage().addView(view, contentsParams);
		}

		if (go_to_next_page) {
			// _in_update is consumed by exactly one flip. That flip uses 0 for both animations and
			// every later flip slides.
			if (_in_update) {
				_categoryFlipper.startNext(0, 0, _flip_end_listener);
				_in_update = false;
			}
			else {
				_categoryFlipper.startNext(R.anim.translate_left_in,
						R.anim.translate_left_out, _flip_end_listener);
			}
		}
		else {
			if (_in_update) {
				_categoryFlipper.startPrev(0, 0, _flip_end_listener);
				_in_update = false;
			}
			else {
				_categoryFlipper.startPrev(R.anim.translate_right_in,
						R.anim.translate_right_out, _flip_end_listener);
			}
		}
	}

	public void hide_ime() {
		// IME が出てる場合は引っ込める
		FrameLayout currentPage = _categoryFlipper.getCurrentPage();
		if (currentPage != null) {
			View currentView = currentPage.getChildAt(0);
			if (currentView != null && currentView instanceof HomeContentsView) {
				((HomeContentsView) currentView).hide_ime();
			}
		}
	}

	HomeContentsView getCurrentContentsPage() {
		View view = _categoryFlipper.getCurrentPage().findViewById(
				R.id.home_content_view);
		if (view != null && view instanceof HomeContentsView) { return (HomeContentsView) view; }
		return null;
	}

	// 0: 同じカテゴリ内で移動, 1: 次のカテゴリへ, 2: 前のカテゴリへ
	private int updatePickUpIndex(boolean swipeLeft) {
		if (swipeLeft) {
			if (pickUpIndex < currentMiddleCategoryList.size() - 1) {
				pickUpIndex += 1;

				return 0;
			}
			else {
				if (selectCategoryIndex < 4) {
					selectCategoryIndex += 1;
				}
				else {
					selectCategoryIndex = 0;
				}
				return 1;
			}
		}
		else {
			if (pickUpIndex > 0) {
				pickUpIndex -= 1;
				return 0;
			}
			else {
				if (selectCategoryIndex > 0) {
					selectCategoryIndex -= 1;
				}
				else {
					selectCategoryIndex = 4;
				}
				return 2;
			}
		}
	}

	/**
	 * The public entry point always opens a new topic level (backFlag false).
	 */
	public void categorySearch(String url, String categoryName,
			String backGroundTag, int detailNum, boolean needSpacer,
			int spotNum, String spotType, boolean slideLeftFlag) {
		categorySearch(url, categoryName, backGroundTag, detailNum,
				needSpacer, spotNum, spotType, slideLeftFlag, false);
	}

	/**
	 * 指定したURLと名前でカテゴリー検索を行う
	 */
	private void categorySearch(String url, String categoryName,
			String backGroundTag, int detailNum, boolean needSpacer,
			int spotNum, String spotType, boolean slideLeftFlag,
			boolean backFlag) {
		log.c();
		currentView = new FrameLayout(this);

		if (backFlag == false) {
			addTopicListItem(categoryName, backGroundTag, detailNum);
			updateNextView(currentView);
			if (slideLeftFlag) {
				slideLeft();
			}
			else {
				showNext();
			}
		}
		else {
			currentTopicContainer.removeViewAt(0);
			currentTopicList.remove(currentTopicList.size() - 1);
			addTopicListItem(categoryName, backGroundTag, detailNum);
			updateNextView(currentView);
			if (slideLeftFlag) {
				slideLeft();
			}
			else {
				showNext();
			}
		}

		// The search task starts 200 ms after the view switch has been started.
		handler.postDelayed(new Runnable() {
			public void run() {
				new CategorySearchTask(url, spotType, spotNum, needSpacer).execute();
			}
		}, 200);
	}

	private void weatherSearch(String categoryName) {
		String url = MyApplication.getServerUrl("weather") + "?ctl=weather"
				+ MyApplication.getDeviceIdRequestParam();

		addTopicListItem(categoryName, "color_04", 0);
		currentView = new FrameLayout(this);
		// The map is sized from the screen width. On a 720 px screen it is 637 by 634 px.
		final int jx = width * 425 / 480;
		final int jy = width * 423 / 480;
		updateNextView(currentView);
		FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.weather_layout, null);
		currentView.addView(layout);
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) layout.getLayoutParams();
		// The top margin leaves room for the topic bar above the weather layout.
		p.topMargin = C.bitmapScale(TopicListItem.TopicHeight);
		p.width = width;
		p.gravity = Gravity.TOP;
		layout.setLayoutParams(p);
		ImageView v = (ImageView) layout.findViewById(R.id.japan);
		v.getLayoutParams().width = jx;
		v.getLayoutParams().height = jy;
		FrameLayout.LayoutParams p2 = (FrameLayout.LayoutParams) v.getLayoutParams();
		p2.topMargin = width / 30;
		slideLeft();

		handler.postDelayed(new Runnable() {
			public void run() {
				new WeatherSearchTask(url).execute();
			}
		}, 200);
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Resume tasks are skipped while the activity is finishing.
		if (!this.isFinishing()) {
			_onResumeTasks.onResume();
		}

		HomeContentsView currentPage = getCurrentContentsPage();
		if (currentPage != null) {
			currentPage.onResume();
		}

		// The server update check runs only when a contents page is showing.
		if (currentPage != null) {
			topindex_updatecheck();
		}
	}

	public void topindex_updatecheck() {

		log.i("*** topindex_updatecheck " + MainTabActivity.tabActivity.isEnableTopUpdate());
		topindex_updatecheck(new Runnable() {

			@Override
			public void run() {
				// tabActivity may be null here, so it is checked before the update flag is read.
				if (MainTabActivity.tabActivity != null) {
					if (MainTabActivity.tabActivity.isEnableTopUpdate()) {
						log.i("*** updateTopPage ***");
						MainTabActivity.tabActivity.updateTopPage(false);
					}
				}
			}
		});
	}

	public void topindex_updatecheck(final Runnable go_update) {

		final String category_list_url = MyApplication.getServerUrl("category_list") + "?ctl=category_list";
		final String category_file = C.getDataDirName() + "/category/category_list.xml";

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			// This is set in doInBackground and read in onPostExecute, so go_update runs on the UI
			// thread only when the check reported an update.
			boolean update = false;

			@Override
			protected Void doInBackground(Void... voids) {

				Calendar now = Calendar.getInstance();

				if (NET.HttpUpdateCheckSync(category_list_url, category_file, now)) {
					update = true;
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (update) {
					go_update.run();
				}
			}

		};
		task.execute();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Clearing these flags stops the pick-up and arrow animations while the activity is
		// paused.
		autoPickUpMoveFlag = false;
		arrowAnimationFlag = false;

		HomeContentsView currentPage = getCurrentContentsPage();

		if (currentPage != null) {

			currentPage.onPause();
		}
	}

	/**
	 * Returns screenName only for an index in range whose tabName is non-empty; otherwise it
	 * returns null.
	 */
	private String getTabId(int idx) {

		String result = null;
		if (categoryList != null) {
			if (idx >= 0 && idx < categoryList.size()) {
				CategoryData data = categoryList.get(idx);
				if (!TextUtils.isEmpty(data.tabName)) {
					result = data.screenName;
				}
			}
		}
		return result;
	}

	@Override
	protected void onDestroy() {

		// Failures here are swallowed so that the rest of the teardown still runs.
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageReceiver);
		} catch (Exception e) {

			// ignore
		}

		super.onDestroy();

		// The special directory is removed only after onFinish has set dataLoadEndFlag.
		if (dataLoadEndFlag) {
			C.removeRecursive(save_dir, false);
		}

		C.removeRecursive(C.getDataDirName() + "/upd_theater/tmp", false);

		if (_categoryLayout != null) {
			_categoryLayout.removeAllViews();
			_categoryLayout = null;
		}
		if (_categoryFlipper != null) {
			_categoryFlipper.purge();
			_categoryFlipper = null;
		}

		_categoryHeaderView = null;

		if (topicScrollViewSub != null) {
			topicScrollViewSub.removeAllViews();
			topicScrollViewSub = null;
		}
		if (topicScrollView != null) {
			topicScrollView.removeAllViews();
			topicScrollView = null;
		}

		if (topicContainer != null) {
			topicContainer.removeAllViews();
			topicContainer = null;
		}
		if (topicContainerSub != null) {
			topicContainerSub.removeAllViews();
			topicContainerSub = null;
		}

		currentTopicScrollView = null;
		currentTopicContainer = null;
		currentTopicList = null;

		if (topicListSub != null) {
			topicListSub.clear();
			topicListSub = null;
		}
		if (topicList != null) {
			topicList.clear();
			topicList = null;
		}

		if (flipper != null) {
			flipper.removeAllViews();
			flipper = null;
		}
		if (layout1 != null) {
			layout1.removeAllViews();
			layout1 = null;
		}
		if (layout2 != null) {
			layout2.removeAllViews();
			layout2 = null;
		}
		if (currentView != null) {
			currentView.removeAllViews();
			currentView = null;
		}

		// categoryList is static, so this clears it for every instance.
		categoryList = null;
		_flip_end_listener = null;

		_defaultStartupCategoryName = null;

		afterGetEffectRunnable = null;
		afterItemInfoRunnable = null;

		_updateHandler = null;
	}

	public void initView() {

		{
			// Top Page
			topItem = new TopicListItem(TopPageActivity.this, 0, "", "color_05", 0);
			topItem.setContentsView(_categoryLayout);

			topicContainer.removeAllViews();
			topicContainer.addView(topItem.getView());

			topicList.clear();
			topicList.add(topItem);

			layout1.removeAllViews();
			layout2.removeAllViews();
			// _categoryLayout is attached to whichever flipper child is showing. Both children are
			// emptied first because a view can have only one parent.
			if (flipper.getCurrentView() == layout1) {
				layout1.addView(_categoryLayout);
			} else {
				layout2.addView(_categoryLayout);
			}

			headerView.updateLeftButton(1);
			headerView.updateRightButton(4);
		}

		viewInitedFlag = true;
	}

	/**
	 * This shows the reload controls and hides the logo, progress bar and indicators. Each view is
	 * null-checked because this can run before the views are assigned.
	 */
	public void onCancelDownload() {

		if (reloadText != null) {
			reloadText.setVisibility(View.VISIBLE);
		}
		if (reloadButton != null) {
			reloadButton.setVisibility(View.VISIBLE);
		}
		if (topLogo != null) {
			topLogo.setVisibility(View.GONE);
		}
		if (topWaitBar != null) {
			topWaitBar.setVisibility(View.GONE);
		}
		if (categoryItem != null && categoryItem.getView() != null) {
			categoryItem.getView().setVisibility(View.GONE);
		}
		if (newImage != null) {
			newImage.setVisibility(View.GONE);
		}
		if (arrowImage != null) {
			arrowImage.setVisibility(View.GONE);
		}
	}

	public void onPreDownload(Downloader pool) {

		topAnimationFlag = false;
		contentsLoadEndFlag = false;

		// The view is built only once. A _currentCategoryPage of -1 means no category page has
		// been shown yet.
		if (!viewInitedFlag) {
			initView();

			_currentCategoryPage = -1;
			_in_update = true;
		}

		special_list_file = C.getLocalFileName("special_list.data");
		save_dir = C.getDataDirName() + "/special";
		category_save_dir = C.getDataDirName() + "/category";

		C.mkdirsParent(special_list_file);
		C.mkdirs(save_dir);
		C.mkdirs(category_save_dir);

		String area = PreferenceManager.getWeatherArea();
		// The area parameter is left out entirely when no weather area is set.
		String url_param = (area == null ? "" : "&area=" + area);

		// スペシャルリスト

		pool.pushBack(MyApplication.getServerUrl("special_list") + "?ctl=special_list" + url_param
				+ "&version=" + C.getAppVersionName() + MyApplication.getDeviceIdRequestParam(), special_list_file);

		// カテゴリーリスト

		String url = MyApplication.getServerUrl("category_list") + "?ctl=category_list";
		pool.pushBack(url + MyApplication.getDeviceIdRequestParam(), category_save_dir + "/category_list.xml");
	}

	private void searchSchedule() {

		// Both results are cleared first, so nothing from an earlier search remains when no
		// article or schedule is found.
		_topScheduleData = null;
		_topEventData = null;

		DatabaseOpenHelper helper = DatabaseOpenHelper.getInstance(this);
		String from = DateUtl.calToStr(Calendar.getInstance(), "yyyyMMdd");
		ArrayList<DatabaseDao.ArticleData> articles = DatabaseDao.selectArticleData(helper, from);
		// Only the first article returned is shown.
		if (articles.size() > 0) {
			DatabaseDao.ArticleData ad = articles.get(0);
			EventData data = new EventData();
			data.title = ad.title;
			data.imageUrl = ad.imageUrl;
			data.order = topPageData.eventOrder;
			data.articleId = ad.articleId;
			data.categoryId = ad.categoryId;
			data.contentId = ad.contentId;

			topPageData.topBarList.add(data);

			_topEventData = data;
		}

		log.i("PreferenceManager.getCalendarDisp()=" + PreferenceManager.getCalendarDisp());
		log.i("PreferenceManager.getDayCalendarDisp()=" + PreferenceManager.getDayCalendarDisp());
		if (PreferenceManager.getCalendarDisp() && PreferenceManager.getDayCalendarDisp()) {
			CalendarDao.ScheduleData scheduleData = CalendarDao.getEventData3(this);
			log.i("scheduleData=" + scheduleData);
			if (scheduleData != null) {
				scheduleData.dump();
				TopScheduleData data = new TopScheduleData();
				// An empty title falls back to the schedule_non_title string.
				if (TextUtils.isEmpty(scheduleData.title)) {
					data.title = C.getStr(R.string.schedule_non_title);
				} else {
					data.title = scheduleData.title;
				}
				long beginTime = scheduleData.begin.getTimeInMillis();
				long endTime = scheduleData.end.getTimeInMillis();

				// All-day times go through C.convertTimeToLocal before they are compared with the
				// local midnight bounds below.
				if (scheduleData.allDay) {
					beginTime = C.convertTimeToLocal(beginTime);
					endTime = C.convertTimeToLocal(endTime);
				}

				Calendar today = Calendar.getInstance();

				today.set(Calendar.HOUR_OF_DAY, 0);
				today.set(Calendar.MINUTE, 0);
				today.set(Calendar.SECOND, 0);
				today.set(Calendar.MILLISECOND, 0);

				// A clone is used so that today keeps its midnight value while tomorrow moves one
				// day ahead.
				Calendar tommarow = (Calendar) today.clone();
				tommarow.add(Calendar.DAY_OF_MONTH, 1);

				long today_begin = today.getTimeInMillis();
				long tommarow_begin = tommarow.getTimeInMillis();

				// The event counts as today if it begins within today, ends after midnight and
				// before tomorrow, or spans the whole day. For example, 22:00 yesterday to 01:00
				// today matches the second test, while an event ending exactly at today's midnight
				// matches none.
				if (today_begin <= beginTime && beginTime < tommarow_begin
						|| today_begin < endTime && endTime < tommarow_begin
						|| (beginTime <= today_begin && tommarow_begin <= endTime)) {
					data.isToday = true;
					// Entries for today use the current time; future entries use the event's begin
					// time.
					data.calendar = Calendar.getInstance();
					data.order = topPageData.scheduleTodayOrder;
				} else {
					data.isToday = false;
					data.calendar = scheduleData.begin;
					data.order = topPageData.scheduleFutureOrder;
				}
				data.original = scheduleData;
				topPageData.topBarList.add(data);

				_topScheduleData = data;
			}
		}
	}

	public void onFinishEntry(Downloader pool, Downloader.Entry ent) {

		File f = new File(ent.local);
		String file_name = f.getName();

		if (file_name != null && file_name.equals("special_list.data")) {

			if (pool == null) {
				return;
			}

			// searchSchedule reads topPageData and appends to its topBarList, so it runs after
			// parseXml.
			parseXml(pool, ent.local);
			searchSchedule();

		} else { // 背景画像はスルー

			// When the file is the background image, this empty branch deliberately does nothing
			// with it.
			if (file_name != null && topPageData != null && file_name.equals(topPageData.backImageFileName)) ;

			else if (file_name != null && file_name.equals("category_list.xml")) {

				parseCategory(ent.local);
				if (_categoryHeaderView != null) {
					int width = (C.DEVICE_WIDTH / (categoryList.size() + 1));
					_categoryHeaderView.setLabelHeight((int) (_categoryTabHeight * 0.25F));
					CategoryHeaderView.OnClickHeader listener = new CategoryHeaderView.OnClickHeader() {

						@Override
						public void onClick(CategoryHeaderView header, View view) {

							// Tab taps are ignored until the tutorial has ended.
							if (!MyApplication.isEndedTutorial()) {
								return;
							}
							// The clicked view's id is used as the category index, matching the
							// order in which the labels are added below.
							int idx = view.getId();

							String label = getTabId(idx);
							if (label != null) {
								GA.obj().category("Tab").action("Select").label(label).send();
							}

							C.uiSoundOK();
							disp_category_page(idx);
						}
					};
					_categoryHeaderView.clearLabel();
					for (int i = 0; i < categoryList.size(); i++) {
						CategoryData data = categoryList.get(i);

						_categoryHeaderView.addLabel(data.name, data.icon, data.tabColor,
								listener);
					}
				}

			} else if (file_name != null && file_name.equals("uranai.xml")) {
			}
		}
	}

	public void onFinish() {

		dataLoadEndFlag = true; // 全てのディレクトリを削除可能に
		contentsLoadEndFlag = true;

		createBottomTab();

		int tab_idx = 0;
		if (_force_startup_page == -1) {
			if (!TextUtils.isEmpty(_defaultStartupCategoryName)) {
				int idx = 0;
				// If no tabName matches, idx ends equal to categoryList.size() and tab_idx stays
				// 0. For example, with 3 categories and no match, idx is 3 and the first tab is
				// shown.
				for (CategoryData data : categoryList) {
					if (!TextUtils.isEmpty(data.tabName)) {
						if (data.tabName.equals(_defaultStartupCategoryName)) {
							break;
						}
					}
					idx++;
				}
				if (idx != categoryList.size()) {
					tab_idx = idx;
				}
			}
		} else {
			// A forced page is used only if it is below the category count. It is then reset to -1
			// so it applies to a single startup.
			if (_force_startup_page < categoryList.size()) {
				tab_idx = _force_startup_page;
			}
			// -1 means no forced startup page.
			_force_startup_page = -1; // 起動時のみ
		}
		log.i("onFinish disp_category_page: " + tab_idx);
		disp_category_page(tab_idx);

		// The server's notice (an unread one) pops up over the new page.
		if (topPageData != null && topPageData.noticeList.size() > 0) {
			backKeyEnabled = false;
			showNoticeDialog(0);
		}

		// The delay grows with the number of top bar entries. For example, 5 entries give 1000 + 5
		// * 100 = 1500 ms.
		int wait = 1000;
		if (topPageData != null) wait += topPageData.topBarList.size() * 100;

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				topAnimationFlag = false;
				if (imageContainer != null) imageContainer.setVisibility(View.VISIBLE);

				PreferenceManager.setTutorialEndFlag(true);
				PreferenceManager.setNewTutorialEndFlag(true);
				PreferenceManager.setMyArea("03");

				if (topPageData != null && topPageData.bannerUrlList != null) {
					AsyncImageView.preLoadingCache(topPageData.bannerUrlList);
				}
			}

		}, wait);
	}

    private void createBottomTab() {

        float labelRatio = 0.8f;
        float iconRatio = 0.7f;
        _tabLayout.removeAllViews();
        final int labelPadding = 0;
        final int labelHeightOrg = _tabLayout.getLayoutParams().height;
        final int tabLayoutHeight = _tabLayout.getLayoutParams().height;

        final int iconWidth = (int) (labelHeightOrg * iconRatio);
        final int iconHeight = (int) (tabLayoutHeight * iconRatio);


        final int labelHeight = tabLayoutHeight - iconHeight;
        final float textSize = labelHeight * labelRatio;

        LinearLayout ll;

        LinearLayout tabLL;
        LinearLayout.LayoutParams lp;
        LinearLayout.LayoutParams ll_params;
        int textColor = Color.rgb(136, 136, 136);
        TextView label;

        // カレンダー
        ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        View calendar = new View(this);
        calendar.setBackground(C.makeSimpleSelector(R.drawable.top_icon_calendar, R.drawable.top_icon_calendar_on));
        calendar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GA.obj().category("BottomTab").action("Select").label("Calendar").send();
                C.uiSoundOK();
                MainTabActivity.tabActivity.openCalendar();
            }
        });
        ll_params = new LinearLayout.LayoutParams(iconWidth, iconHeight);
        ll_params.gravity = Gravity.CENTER_HORIZONTAL;
        ll.addView(calendar, ll_params);
        label = new TextView(this);
        FONT.setTextFontMode(label, Typeface.NORMAL);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        label.setTextColor(textColor);
        label.setGravity(Gravity.CENTER);
        label.setText(R.string.bottom_tab_calendar);
        label.setPadding(labelPadding, 0, labelPadding, 0);
        label.setSingleLine(true);
        label.setEllipsize(TextUtils.TruncateAt.END);
        ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, labelHeight);
        ll_params.gravity = Gravity.CENTER_HORIZONTAL;
        ll.addView(label, ll_params);

        tabLL = ll;
        lp = new LinearLayout.LayoutParams(0, tabLayoutHeight);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.weight = 1.0f;
        _tabLayout.addView(tabLL, lp);

        // Facebook
        if (!TextUtils.isEmpty(MyApplication.systemConfig.Facebook_package) &&
            !TextUtils.isEmpty(MyApplication.systemConfig.Facebook_url)) {

            ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.VERTICAL);
            View facebook = new View(this);
            facebook.setBackground(C.makeSimpleSelector(R.drawable.top_icon_fb, R.drawable.top_icon_fb_on));
            facebook.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GA.obj().category("BottomTab").action("Select").label("Facebook").send();
                    C.uiSoundOK();
                    MainTabActivity.tabActivity.openFacebook();
                }
            });
            ll_params = new LinearLayout.LayoutParams(iconWidth, iconHeight);
            ll_params.gravity = Gravity.CENTER_HORIZONTAL;
            ll.addView(facebook, ll_params);
            label = new TextView(this);
            FONT.setTextFontMode(label, Typeface.NORMAL);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            label.setTextColor(textColor);
            label.setGravity(Gravity.CENTER);
            label.setText(R.string.bottom_tab_facebook);
            label.setPadding(labelPadding, 0, labelPadding, 0);
            label.setEllipsize(TextUtils.TruncateAt.END);

            ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, labelHeight);
            ll_params.gravity = Gravity.CENTER_HORIZONTAL;
            ll.addView(label, ll_params);

            tabLL = ll;
            lp = new LinearLayout.LayoutParams(0, tabLayoutHeight);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.weight = 1.0f;
            _tabLayout.addView(tabLL, lp);
        }

        // マップ
        ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        View map = new View(this);
        map.setBackground(C.makeSimpleSelector(R.drawable.top_icon_map, R.drawable.top_icon_map_on));
        map.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GA.obj().category("BottomTab").action("Select").label("Map").send();
                C.uiSoundOK();
                MainTabActivity.tabActivity.openMap();
            }
        });
        ll_params = new LinearLayout.LayoutParams(iconWidth, iconHeight);
        ll_params.gravity = Gravity.CENTER_HORIZONTAL;
        ll.addView(map, ll_params);
        label = new TextView(this);
        FONT.setTextFontMode(label, Typeface.NORMAL);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        label.setTextColor(textColor);
        label.setGravity(Gravity.CENTER);
        label.setText(R.string.bottom_tab_map);
        label.setPadding(labelPadding, 0, labelPadding, 0);
        label.setEllipsize(TextUtils.TruncateAt.END);

        ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, labelHeight);
        ll_params.gravity = Gravity.CENTER_HORIZONTAL;
        ll.addView(label, ll_params);

        tabLL = ll;
        lp = new LinearLayout.LayoutParams(0, tabLayoutHeight);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.weight = 1.0f;
        _tabLayout.addView(tabLL, lp);

        // SOS
        ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        View sos = new View(this);
        sos.setBackground(C.makeSimpleSelector(R.drawable.top_icon_sos, R.drawable.top_icon_sos_on));
        sos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GA.obj().category("BottomTab").action("Select").label("Emergency").send();
                C.uiSoundOK();
                MainTabActivity.tabActivity.openEmergency();
            }
        });
        ll_params = new LinearLayout.LayoutParams(iconWidth, iconHeight);
        ll_params.gravity = Gravity.CENTER_HORIZONTAL;
        ll.addView(sos, ll_params);
        label = new TextView(this);
        FONT.setTextFontMode(label, Typeface.NORMAL);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        label.setTextColor(textColor);
        label.setGravity(Gravity.CENTER);
        label.setText(R.string.bottom_tab_emergency);
        label.setPadding(labelPadding, 0, labelPadding, 0);
        label.setEllipsize(TextUtils.TruncateAt.END);

        ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, labelHeight);
        ll_params.gravity = Gravity.CENTER_HORIZONTAL;
        ll.addView(label, ll_params);

        tabLL = ll;
        lp = new LinearLayout.LayoutParams(0, tabLayoutHeight);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.weight = 1.0f;
        _tabLayout.addView(tabLL, lp);

        // point
        ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        View picon = new View(this);
        picon.setBackground(C.makeSimpleSelector(R.drawable.point_icon, R.drawable.point_icon_on));
        picon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GA.obj().category("BottomTab").action("Select").label("Point").send();
                C.uiSoundOK();
                MainTabActivity.tabActivity.point_dialog();
            }
        });
        ll_params = new LinearLayout.LayoutParams(iconWidth, iconHeight);
        ll_params.gravity = Gravity.CENTER_HORIZONTAL;
        ll.addView(picon, ll_params);
        label = new TextView(this);
        FONT.setTextFontMode(label, Typeface.NORMAL);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        label.setTextColor(textColor);
        label.setGravity(Gravity.CENTER);
        label.setText(R.string.bottom_tab_point);
        label.setPadding(labelPadding, 0, labelPadding, 0);
        label.setEllipsize(TextUtils.TruncateAt.END);
        ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, labelHeight);
        ll_params.gravity = Gravity.CENTER_HORIZONTAL;
        ll.addView(label, ll_params);

        tabLL = ll;
        lp = new LinearLayout.LayoutParams(0, tabLayoutHeight);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.weight = 1.0f;
        _tabLayout.addView(tabLL, lp);
    }


    private void runUrlSchemeTask() {
        boolean task = MainTabActivity.tabActivity.go_showTopCategoryDetailFromMyroom();
        if (!task) {
            if (MainTabActivity.urlSchemeTask != null) {
                MainTabActivity.urlSchemeTask.run();
                MainTabActivity.urlSchemeTask = null;
            }
        }
    }

    private void action_word_search(String query) {
        String category_search_url = MyApplication.getServerUrl("category_search");
        category_search_url += "?ctl=action_search";

        StringBuilder url = new StringBuilder(category_search_url);
        try {
            url.append("&query=" + URLEncoder.encode(query, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        categorySearch(url.toString(), "", currentTopicList.get(0).getColor(),
                0, false, 1, url.toString(), true, false);
    }

    //
    // URL Scheme でアプリ機能へのアクセス
    // return: 最後に画面に表示したかどうか
    //
    public boolean showUrlScheme(Intent intent) {
        Uri uri = intent.getData();
        String scheme;
        String page = "";
        String query = "";
        if (uri != null) {
            scheme = uri.getScheme();
            if (!TextUtils.isEmpty(scheme)) {
                String host = "";
                if (scheme.equals("zeekwatmm")) {
                    host = uri.getHost();
                    page = uri.getQueryParameter("page");
                    query = uri.getQueryParameter("query");
                    if (TextUtils.isEmpty(host)) {
                        host = "web";
                    }
                } else if (scheme.equals("http") || scheme.equals("https")) {
                    host = "browser";
                    page = uri.toString();
                }

                if (host.equals("search") && !TextUtils.isEmpty(query)) {
                    action_word_search(query);
                    return true;
                }

                if (host.equals("top") && !TextUtils.isEmpty(page)) {
                    disp_category_page(page);
                    return false;
                }
                if (host.equals("calendar")) {
                    if (!TextUtils.isEmpty(page)) {
                        if (page.length() == 6) {
                            page += "01";
                        }
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
                        try {
                            Date date = dateFormat.parse(page);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            MainTabActivity.tabActivity.showMonthCalendar(calendar);
                        } catch (ParseException e) {
                            MainTabActivity.tabActivity.openCalendar();
                        }
                    } else {
                        MainTabActivity.tabActivity.openCalendar();
                    }
                    return false;
                }
                if (host.equals("day")) {
                    Calendar calendar = Calendar.getInstance();
                    if (!TextUtils.isEmpty(page)) {
                        if (page.length() == 6) {
                            page += "01";
                        }
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
                        try {
                            calendar.setTime(dateFormat.parse(page));
                        } catch (ParseException e) {
                        }
                    }
                    MainTabActivity.tabActivity.showDayCalendar(calendar);
                    return false;
                }

                if (host.equals("map")) {
                    MainTabActivity.tabActivity.openMap();
                    return false;
                }
                if (host.equals("emergency")) {
                    MainTabActivity.tabActivity.openEmergency();
                    return false;
                }
                if (host.equals("facebook")) {
                    MainTabActivity.tabActivity.openFacebook();
                    return false;
                }
                if (host.equals("gallery")) {
                    MainTabActivity.tabActivity.openGallery();
                    return false;
                }
                if (host.equals("weather")) {
                    MainTabActivity.tabActivity.openWeather();
                    return false;
                }
                if (host.equals("login")) {
                    MainTabActivity.tabActivity.showLoginConfig(new ConfigView.Callback() {
                        @Override
                        public void onUserRequest() {
                        }

                        @Override
                        public void onClose() {
                        }
                    });
                    return false;
                }
                if (host.equals("web") && !TextUtils.isEmpty(page)) {
                    MyApplication.CONTENTS_DATA cd = new MyApplication.CONTENTS_DATA();
                    cd.url = page;
                    cd.type = "webcontents";
                    cd.transition = "slide";
                    if ("1".equals(uri.getQueryParameter("vib"))) {
                        cd.view_in_browser = true;
                    } else {
                        cd.view_in_browser = false;
                    }
                    ArrayList<TopPageActivity.CategoryData> cat_list = TopPageActivity.categoryList;
                    if (cat_list != null) {
                        for (CategoryData cat : cat_list) {
                            if (cat.cells != null) {
                                for (MyApplication.HEADLINE_CELLITEM cell : cat.cells) {
                                    MyApplication.CONTENTS_PARSE_DATA cont = cell.contents;
                                    if (    cont != null &&
                                            cont.type != null &&
                                            cont.type.equals("web") &&
                                            cont.url != null &&
                                            cont.url.equals(page)
                                    ) {
                                        HomeContentsView.disp_site(cont.url, cell);
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                    MyApplication.dispContents(MainTabActivity.tabActivity, cd);
                    return false;
                }
                if (host.equals("browser") && !TextUtils.isEmpty(page)) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(page));
                        MainTabActivity.tabActivity.startActivity(i);
                        return true;
                    } catch (ActivityNotFoundException e1) {
                        return false;
                    }
                }
                if (host.equals("addpoint")) {
                    String point = uri.getQueryParameter("point");
                    if (!TextUtils.isEmpty(point)) {
                        int add_point;
                        try {
                            add_point = Integer.valueOf(point);
                        } catch (NumberFormatException e) {
                            return false;
                        }
                        Account.addPoint(this, add_point,
                                false, new Account.AddPointListener() {

                                    @Override
                                    public void onFinish() {
                                    }

                                    @Override
                                    public void onFailed(String error_msg) {
                                    }
                                });
                    }
                }
            }
        }
        return false;
    }


    public boolean getDataLoadEndFlag() {
        return dataLoadEndFlag;
    }

    public boolean isSameEvent(String name, String categoryId) {
        if (currentTopicList == null || currentTopicList.size() <= 0) {
            return false;
        }
        TopicListItem item = currentTopicList.get(currentTopicList.size() - 1);
        if (item.getText().equals(name) && item.getColor().equals(
                getColorFromCategoryId(categoryId))) {
            return true;
        }
        return false;
    }

    private void new_top_tutorial(final Runnable finish_task) {
        final Activity activity = MainTabActivity.tabActivity;
        Window w = activity.getWindow();

        final FrameLayout overlayLayout = new FrameLayout(activity);
        overlayLayout.setBackgroundColor(Color.argb(192, 0, 0, 0));
        ViewGroup.LayoutParams layout_params = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        w.addContentView(overlayLayout, layout_params);

        TextView tv = new TextView(activity);
        tv.setText("\u5de6\u53f3\u306b\u30b9\u30ef\u30a4\u30d7\u3057\u3066\n\u30b8\u30e3\u30f3\u30eb\u3092\u5207\u308a\u66ff\u3048\u3089\u308c\u308b\u3088\u3046\u306b\u306a\u308a\u307e\u3057\u305f\n\n\u4e0a\u306e\u30bf\u30d6\u3092\u30bf\u30c3\u30c1\u3057\u3066\u3082\u5207\u308a\u66ff\u3048\u3089\u308c\u307e\u3059");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, C.fhdScale(45));
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, C.DEVICE_HEIGHT /
            2);
        lp.gravity = Gravity.TOP | Gravity.CENTER;
        overlayLayout.addView(tv, lp);
        // swallow taps until the hint is shown
        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        final Runnable finishRunnable = new Runnable() {

            @Override
            public void run() {
                log.i("new_top_tutorial finish");
                PreferenceManager.setNewTutorialEndFlag(true);
                ViewGroup parent = (ViewGroup) overlayLayout.getParent();
                parent.removeView(overlayLayout);
                if (finish_task != null) {
                    handler.postDelayed(finish_task, 100);
                }
            }
        };
        final Runnable showHintRunnable = new Runnable() {

            @Override
            public void run() {
                int BND_DIST = (int) C.iosScale(88);
                int FLICK_BND_WIDTH = (int) C.iosScale(88);
                int FLICK_BND_HEIGHT = BND_DIST;

                int FLICK_YUBI_WIDTH = (int) C.iosScale(300);
                int FLICK_YUBI_HEIGHT = (int) C.iosScale(181);

                // the swipe runs from the right quarter to the left quarter of the screen
                float bnd_left = C.DEVICE_WIDTH / 4.0f * 3.0f;
                float bnd_right = C.DEVICE_WIDTH / 4.0f;

                float line_y = C.DEVICE_HEIGHT * 0.5f;

                float bnd_top = line_y;

                // flick アイコン
                ImageView flickIV = new ImageView(activity);
                flickIV.setImageResource(R.drawable.flick);
                FrameLayout.LayoutParams flickParam =
                    new FrameLayout.LayoutParams(
                        FLICK_BND_WIDTH,
                        FLICK_BND_HEIGHT);
                flickParam.leftMargin = (int) (bnd_left - FLICK_BND_WIDTH);
                flickParam.topMargin = (int) bnd_top;
                overlayLayout.addView(flickIV, flickParam);

                // 指
                ImageView yubiIV = new ImageView(activity);
                yubiIV.setImageResource(R.drawable.i_top_yubi);
                FrameLayout.LayoutParams yubiParam =
                    new FrameLayout.LayoutParams(
                        FLICK_YUBI_WIDTH,
                        FLICK_YUBI_HEIGHT);

                overlayLayout.addView(yubiIV, yubiParam);

                // move first pos
                float yubi_py = line_y - FLICK_YUBI_HEIGHT + (FLICK_BND_HEIGHT * 0.8f);
                float from_x = bnd_left - FLICK_YUBI_WIDTH;
                float to_x = bnd_right - FLICK_YUBI_WIDTH;

                final TranslateAnimation ani_yubi = new TranslateAnimation(from_x, to_x, yubi_py, yubi_py);
                ani_yubi.setDuration(1000);
                ani_yubi.setRepeatCount(-1);
                yubiIV.startAnimation(ani_yubi);

                float len = C.iosScale(88);
                float animation_move_distance_x = (bnd_left - bnd_right + len) / C.iosScale(88);
                ScaleAnimation ani_bg = new ScaleAnimation(
                    1f, animation_move_distance_x,
                    1f, 1f,
                    len, len / 2);

                ani_bg.setDuration(1000);
                ani_bg.setRepeatCount(Animation.INFINITE);
                flickIV.startAnimation(ani_bg);

                overlayLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        overlayLayout.setOnClickListener(null);
                        AlphaAnimation animation = new AlphaAnimation(1, 0);
                        animation.setDuration(500);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                overlayLayout.setVisibility(View.GONE);
                                handler.postDelayed(finishRunnable, 100);
                            }
                        });
                        overlayLayout.startAnimation(animation);
                    }
                });
            }
        };

        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                handler.postDelayed(showHintRunnable, 100); // 0.1秒後に
            }
        });
        overlayLayout.startAnimation(animation);
    }

    private boolean isNoticeRead(String id) {
        String str = PreferenceManager.getNoticeIds();
        if (str == null)
            return false;

        String[] ids = str.split(",");
        for (String s : ids)
            if (s.equals(id))
                return true;

        return false;
    }

    /**
     * ###ノーティスデータ
     */
    public class NoticeData {

        /** ノーティスID */
        public String noticeId;

        /** タイトル */
        public String title;

        /** 文言 */
        public String text;

        /** Yesボタン名 */
        public String yesButtonName = null;

        /** Noボタン名 */
        public String noButtonName = null;

        /** Yesボタン押下時の遷移URL */
        public String openUrl = null;

        /** ホームタブ新着フラグ */
        public boolean homeNewFlag = false;

        /** MAPタブ新着フラグ */
        public boolean mapNewFlag = false;

        /** カレンダータブ新着フラグ */
        public boolean calendarNewFlag = false;

        /** マーケット新着フラグ */
        public boolean marketNewFlag = false;

        /** イメージ画像URL */
        public String imageUrl;

        /** スペシャルデータ */
        public SpecialData specialData = null;

        /** シアター更新データ */
        public UpdTheaterData updTheaterData = null;
    }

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

	//--------------------------------------------------------------------------
	/**
	 * バナーデータ
	 *
	 */
	//--------------------------------------------------------------------------
	private class BannerData
	{
		private String id;				/*!< ID */
		private String name;			/*!< 名前 */
		private String imageUrl;		/*!< 画像URL */
		private String targetUrl;		/*!< ターゲットURL */
		private String target;			/*!< ターゲット */
		private String categoryId;		/*!< カテゴリID */
		private String contentId;		/*!< コンテンツID */
		private String specialEventId;	/*!< スペシャルイベントID */
		private String itemId;			/*!< アイテムID */
		private String paramName;		/*!< パラメータ名 */
		private String paramValue;		/*!< パラメータ値 */
	}

    /**
     * カスタム詳細画面データ
     *
     */
    private class CustomDetailData extends CommonDetailData {
        /**
         * This holds everything parsed from one custom detail page. Optional parts stay null when
         * their element is absent. itemList is never null and keeps CUSTOM elements in document
         * order.
         */
        private CustomDetailImageData mainImageData = null;

        //アイテムID
        private String itemId;
        //カテゴリ詳細の背景URL
        private String backImageUrl;
        //テーマカラー
        private int themeColor;

        //タイトル表示内容
        private TitleData titleData = null;
        //アイテムリスト
        private ArrayList<CategoryDetailItem> itemList = new ArrayList<CategoryDetailItem>();

        private CustomDetailData() {
            super();
        }
    }

    public View reloadCustomDetailLayout(View v) {
        // The view must hold a child with id 101 that is a CategoryCustomDetailScrollView, or the
        // cast or the call fails.
        CustomDetailData e = ((CategoryCustomDetailScrollView) v.findViewById(101)).getCustomDetailData();
        // A new frame replaces currentView before the layout is rebuilt, and that new frame is
        // returned.
        currentView = new FrameLayout(this);
        setCustomDetailLayout(e);
        return currentView;
    }


    public void setCustomScrollReset(){
        if(currentTopicList != null && currentTopicList.size() > 0 &&
                currentTopicList.get(currentTopicList.size()-1).isCustomDetail()){
            // The scroll target centres page pickUpIndex when each page is a scaled width. The
            // width is truncated to int before multiplying. Example: width 720, pow 0.8, index 2
            // gives a page of 576 and 720 + 1152 + (576 - 720) / 2 = 1800.
            if(customHorizontalScrollView != null)
                customHorizontalScrollView.smoothScrollTo(width+(int)(width*categoryCustomDetailScrollView.getPow())*pickUpIndex+((int)(width*categoryCustomDetailScrollView.getPow())-width)/2, 0, 0);
        }
    }




    private void setErrorLayout(final String url, final int requestType, final String imageUrl, final int index, final boolean is_category_head) {
        final FrameLayout layout = new FrameLayout(this);
        Button retryButton = new Button(this);
        retryButton.setText(R.string.common_retry);
        layout.addView(retryButton);
        ((FrameLayout.LayoutParams) retryButton.getLayoutParams()).gravity = Gravity.CENTER;
        retryButton.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
        retryButton.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry is ignored while a request is still in progress.
                if (progressDialog != null && progressDialog.isShowing()) return;
                currentView.removeView(layout);
                // requestType picks the task to rerun. Type 2 only removes the retry layout.
                switch (requestType) {
                    case 0:
                        new CategorySearchTask(url, imageUrl, index, is_category_head).execute();
                        break;
                    case 1:
                        new CategoryDetailTask(url).execute();
                        break;
                    case 2:
                		break;
					case 3:
                        new WeatherSearchTask(url).execute();
                		break;
                    case 4:
                        new WeatherWeeklySearchTask(url).execute();
                		break;
                    case 5:
                        new SpecialTopTask(url).execute();
                		break;
                }
            }
        });
        currentView.addView(layout);
        // The network error dialog appears 300 ms after the retry button.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(TopPageActivity.this);
                builder.setTitle("Error");
                builder.setMessage("Network error.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						FONT.setDialogFontMode((AlertDialog)dialog, 0);
					}
					
				});
                dialog.show();
            }
        }, 300);
    }


    private void back() {
        back(false);
    }

    private void back(boolean all) {
        log.i("back()");
        int size = currentTopicList.size();
        // Does nothing at the root, while a slide is animating, or while the shared progress
        // dialog is up. This stops a double back from popping two entries.
        if (size <= 1 || scrollFlag || (progressDialog != null && progressDialog.isShowing())) return;
        // A sub topic with at most one pushed entry leaves for the other tab instead of popping
        // here.
        if (subTopicFlag && size < 3) {
            backToOtherTab();
            return;
        }
        if (currentTopicList.get(size - 1).isStamprally()){
			log.i("rallyDetailView.removeCameraData check1");
		}
        // Cleared again only in onAnimationEnd, so every path below must end in a slide.
        scrollFlag = true;
        // The newest view sits at child index 0 of the container, while the newest list entry is
        // the last one. Both are removed together to keep them paired.
        currentTopicContainer.removeViewAt(0);
        currentTopicList.remove(size - 1);
        if(currentTopicList.size() == 1){
            GA.clearScreen("top");
            setScreen(_current_tab);
            sendCurrentTab(null);
        }
        else{
            GA.popScreen("top");
        }
        // From here on, size - 2 is the entry now on top.
        if(currentTopicList != null && currentTopicList.size() > 0 &&
            currentTopicList.get(size - 2).isCustomDetail() ){
            // Returning from a theater detail keeps the existing view and restores its saved
            // scroll position. It then returns early, so the pick-up tasks and the root header
            // update below are skipped.
            if(_theater_detail_return_flag){
                _theater_detail_return_flag = false;
                if(_theater_detail_scroller != null)
                	_theater_detail_scroller.scrollTo(0, _theater_detail_scroll_pos);
				_theater_detail_scroller = null;
        		slideRight();
        		return;
            }
            else{
                // Custom detail views are rebuilt rather than shown again as they were.
                updateNextView(reloadCustomDetailLayout(currentTopicList.get(size - 2).getContentsView()));
            }
        }
        else{
            updateNextView(currentTopicList.get(size - 2).getContentsView());
        }
        slideRight(all);
        if (currentTopicList.get(size - 2).isContents()) {
            if (categoryScrollView != null) {
                categoryScrollView.scrollTo(width * pickUpIndex, 0);
                autoPickUpMoveFlag = true;
                // The running task is cancelled first so only one auto-move task drives the
                // scroller.
                if (updatePickUpTask != null)
                    updatePickUpTask.cancel(true);
                updatePickUpTask = new UpdatePickUpTask();
                updatePickUpTask.execute();
            }
        }
        if(currentTopicList.get(size - 2).isCustomDetail()) {
            if (customHorizontalScrollView != null) {
                customHorizontalScrollView.scrollTo(width * pickUpIndex, 0);
                autoPickUpMoveFlag = true;
                if (updateCustomDetailTask != null)
                    updateCustomDetailTask.cancel(true);
                updateCustomDetailTask = new UpdateCustomDetailTask();
                updateCustomDetailTask.execute();
            }
        }
        // Back at the root, the header shows its top-level left button and pending setting changes
        // are applied.
        if (currentTopicList.size() == 1) {
            headerView.updateLeftButton(1);
            updateTop();
        }
    }

	static
	private String getTrackingDir()
	{
		return ".tracking/";
	}

    public void updateTop(){
        // A schedule change on a page with a schedule cell reloads the whole category list. That
        // reload also covers weather and uranai, so their flags are cleared without their own
        // updates running.
        if (_schedule_changed) {
            _schedule_changed = false;
            if(categoryList.size() > 0 && categoryList.get(_currentCategoryPage).schedule_cell_exist) {
                // The page is kept in _force_startup_page before _currentCategoryPage is reset to
                // -1.
                _force_startup_page = _currentCategoryPage;
				_categoryFlipper.getNextPage().removeAllViews();
				_categoryFlipper.getCurrentPage().removeAllViews();
                _currentCategoryPage = -1;
                searchSchedule();
                // Replays the finished download of the saved category_list.xml without a
                // downloader.
                onFinishEntry((Downloader)null, new Downloader.Entry(null, category_save_dir + "/category_list.xml", null));
                _in_update = true;
                onFinish();
                _weather_area_changed = false;
                _uranai_changed = false;
                return;
            }
        }
        if (_weather_area_changed) {
            _weather_area_changed = false;
            HomeContentsView contentsView = getCurrentContentsPage();
            if (contentsView != null)
                contentsView.onChangeWeather();
        }
        if (_uranai_changed) {
            _uranai_changed = false;
            HomeContentsView contentsView = getCurrentContentsPage();
            if (contentsView != null)
                contentsView.onChangeUranai();
        }
    }

    public boolean isTop() {
        if (subTopicFlag) return false;
        // While a sub topic is open the page is never reported as top.
        return topicContainer.getChildCount() <= 1;
    }

    public void backToTop() {
		log.i("backToTop");
        // Does nothing while the seal view is open.
        if(sealView != null)
            return;
        // Read before deleteSubTopic so the check below sees the state on entry.
        boolean subTopicFlag = this.subTopicFlag;
        deleteSubTopic();
        headerView.updateLeftButton(1);
        int childCount = topicContainer.getChildCount();
        // With only the root left, this still proceeds if a sub topic was open.
        if ((childCount <= 1 && !subTopicFlag) || scrollFlag || (progressDialog != null && progressDialog.isShowing())) return;
        scrollFlag = true;
        if (childCount > 1) {
            // Keeps only the last child, the root, and trims topicList to match.
            topicContainer.removeViews(0, childCount - 1);
            while (topicList.size() > 1) {
                topicList.remove(topicList.size() - 1);
            }
        }
        updateNextView(topicList.get(0).getContentsView());
        slideRight();
        updateTop();
    }

    /**
     * Joins the values of direct children only and returns null for a null element. An element
     * child has a null value, which append writes as "null".
     */
    private String getNodeValue(Element element) {
        if (element == null) return null;
        StringBuilder builder = new StringBuilder();
        NodeList childNodes = element.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            builder.append(childNodes.item(i).getNodeValue());
        }
        return builder.toString();
    }

    public void finishSearchZone() {
        if (searchFrame.getVisibility() == View.VISIBLE) {
            searchFrame.setVisibility(View.GONE);
        }
    }


    public void sendCurrentTab(String v) {
        // Sent only at the root. A null label means the current tab.
        if (topicList.size() == 1) {
			if(v == null){
				log.i("HOME ####### Home View ####### "+_current_tab);
				GA.obj().category("Home").action("View").label(_current_tab).send();
			}
			else{
				log.i("HOME ####### Home View ####### "+v);
				GA.obj().category("Home").action("View").label(v).send();
			}
            log.i("HOME ####### Home View ####### Home");
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
           // Returning false leaves the key unconsumed.
           if(!backKeyEnabled)
                return false;
           // Handled in order: open config view, search zone, seal view, back stack, then the
           // default. While config is closing, the key falls through to the default.
           if(MainTabActivity.configView.getVisibility() == View.VISIBLE && MainTabActivity.configView.closingFlag == false){
                MainTabActivity.configView.onLeftButtonClick();
                sendCurrentTab(null);
                log.i("*** CONFIG CLOSE 1 ***");
                if(MainTabActivity.configView.getReloadFlag()){
                    MainTabActivity.configView.setReloadFlag(false);
                    MainTabActivity.tabActivity.updateTopPage(false);
                }
                return true;
            }
            if(!MainTabActivity.configView.closingFlag){
                if (searchFrame.getVisibility() == View.VISIBLE && !searchFrameClosingFlag) {
                    hideSearchZone();
                    if (currentTopicList.size() > 1) {
                        headerView.updateLeftButton(0);
                    } else {
                        headerView.updateLeftButton(1);
                    }
                    headerView.updateRightButton(4);
                }
                else if(sealView != null){
                    closeSealView();
                }
                else if (currentTopicList.size() > 1) {
                    back();
                } 
                else {
                    return super.onKeyDown(keyCode, event);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTabSelect(HeaderView headerView) {
        log.c();
        this.headerView.updateSearchButton(false);
        this.headerView.setLeftButtonEnabled(true);
        setCustomPageMapRestore();
        setCustomScrollReset();
       if (searchFrame.getVisibility() == View.VISIBLE && sealView == null) {
            this.headerView.updateLeftButton(-1);
            this.headerView.updateRightButton(View.GONE);
        }
       else if(sealView != null){
            this.headerView.updateLeftButton(0);
            this.headerView.updateRightButton(false);
        }
        else {
            if (subTopicFlag) {
                this.headerView.updateLeftButton(0);
            } else if (topicList.size() > 1) {
                this.headerView.updateLeftButton(0);
            } else {
                log.i("onTabSelect: top");
                this.headerView.updateLeftButton(1);
				updateTop();
                sendCurrentTab(null);
            }
            this.headerView.updateRightButton(4);
        }
    }

    @Override
    public void onLeftButtonClick(HeaderView headerView) {
		GA.obj().category("Screen").action("Show").label("Back").send();
		// The seal view closes even when back is disabled.
		if(sealView != null){
			closeSealView();
		}
		else{
			if(!backKeyEnabled)
				return;
			back();
		}
    }

    @Override
    public void onRightButtonClick(HeaderView headerView) {
        if (searchFrame.getVisibility() == View.VISIBLE) {
            hideSearchZone();
            if (currentTopicList.size() > 1) {
                headerView.updateLeftButton(0);
            } else {
                headerView.updateLeftButton(1);
            }
            headerView.updateRightButton(4);
        }
    }


    @Override
    public void onSearchButtonClick(HeaderView headerView) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // After a theater detail transition, the first animation end is swallowed whole.
        // scrollFlag stays set and no layout is cleared.
        if (_theater_detail_goto_flag) {
            _theater_detail_goto_flag = false;
            return;
        }
		if(!(currentTopicList != null && currentTopicList.size() > 0 &&
			currentTopicList.get(currentTopicList.size() - 1).isCustomDetail())){
			customParamRelease();
        }
  		// Reopens back and backToTop, which returned early while this was true.
  		scrollFlag = false;
        View currentView = flipper.getCurrentView();
        // The flipper alternates between two frames, and the one no longer shown is emptied.
        if (currentView == layout1) {
            layout2.removeAllViews();
        } else {
            layout1.removeAllViews();
        }
        // A slide back also drops the rebuilt custom detail frame.
        if (_slide_back) {
            _slide_back = false;
            if (this.currentView != null) {
                this.currentView.removeAllViews();
                this.currentView = null;
            }
        }
        if(topicList.size() == 1){
            if(PreferenceManager.getTutorialEndFlag()){
                if(contentsLoadEndFlag){
                    PreferenceManager.getContentsReadFlag();
                }
            }
        }
    }

    private void addParamAndCategoryAreaSearch(String s, String s1, String s2) {}

    private void goto_shop(BannerData data) {}

    public void change_title(int i) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}
    @Override
    public void onAnimationStart(Animation animation) {}

	public void setCustomPageMapStore(){};
	public void setCustomPageMapRestore(){};

    private int getBarResId() {
        int result = 0;
        return result;
    }

	private class SpecialData
	{
		public String id;
		public String name;
		public String categoryId;
		public String target;
		public String align;

		public boolean specialSpotFlag	= false;
		public String specialSpotId		= null;
		public boolean hasSpecialSpot	= false;
		public boolean tourFlag			= false;
		public String tourId				= null;
		public boolean hasTour			= false;
		public boolean calendarFlag	= false;
		public String calendarId			= null;
		public boolean hasCalendar		= false;
		public ArrayList<SpecialTextData> textList			= new ArrayList<SpecialTextData>();
	}

	private class SpecialTextData {
	}

	public class UpdTheaterData extends TopBarData
	{
		public String id;
		public String imageUrl;
		public String name;
		public ArrayList<SpecialTextData> textList			= new ArrayList<SpecialTextData>();
	}

	/**
	 * トップデータ解析
	 */
	private void parseXml(Downloader target, String filename)
	{
		// Reads the downloaded top-page XML and fills topPageData, plus static settings held
		// elsewhere. Sections are applied in document order. Any exception ends the parse in the
		// catch below, so settings already assigned stay in place and later sections are not
		// applied.
		try
		{
			// The file is parsed from the path given. The target downloader is not read here.
			File temp=new File(filename);

			Element root = XmlParser.LoadXmlDocument(new FileInputStream(temp)).getDocumentElement();

			// Each call starts from a fresh TopPageData, so lists from a previous parse are
			// dropped.
			topPageData = new TopPageData();
			DatabaseOpenHelper helper = DatabaseOpenHelper.getInstance(this);

			Element elem_tag = null;

			// 各種設定
			Element elem_system = (Element)root.getElementsByTagName("SYSTEM").item(0);
			// All of the system configuration below is applied only when a SYSTEM element exists.
			// Otherwise the previous values are kept.
			if(elem_system!=null)
			{
				// 各種フラグ
				Element flags = (Element)elem_system.getElementsByTagName("FLAGS").item(0);
				MyApplication.systemConfig.birthdayMode = XmlParser.getPathString(flags, "BIRTHDAY", null);

				// フォント
				elem_tag = (Element)elem_system.getElementsByTagName("FONT").item(0);
				if(elem_tag!=null)
				{
					String tmp = elem_tag.getAttribute("FILE");
					if(!TextUtils.isEmpty(tmp))
					{
						log.i("defaultFontFile=" + tmp);
						FONT.setDefaultFontFile(tmp);

						// LINESPACE is read only when FILE is non-empty, so a spacing without a
						// font file is ignored.
						tmp = elem_tag.getAttribute("LINESPACE");
						if(!TextUtils.isEmpty(tmp))
						{
							log.i("_line_spacing=" + tmp);
							FONT.setLineSpacing(Float.valueOf(tmp));
						}
					}
				}

				// WebView用フォント
				elem_tag = (Element)elem_system.getElementsByTagName("WEBFONT").item(0);
				if(elem_tag!=null)
				{
					Element elem_fonts = (Element)elem_tag.getElementsByTagName("FONTS").item(0);
					if(elem_fonts!=null)
					{
						// The default id and font list are replaced only when FONTS exists.
						WebViewActivity._defaultFontId = elem_fonts.getAttribute("DEFAULT");

						ArrayList<WebViewActivity.WebfontMenu> color_list = new ArrayList<WebViewActivity.WebfontMenu>();
						NodeList font_nodes = elem_fonts.getElementsByTagName("ITEM");

						for (int j = 0; j < font_nodes.getLength(); j++)
						{
							Element elem_item = (Element)font_nodes.item(j);
							color_list.add(new WebViewActivity.WebfontMenu(elem_item.getAttribute("ID"), elem_item.getAttribute("TEXT"), elem_item.getAttribute("URL")));
						}
						WebViewActivity._webfonts = color_list.toArray(new WebViewActivity.WebfontMenu[0]);
					}

					// The domain table is replaced whenever WEBFONT exists. When DOMAIN is missing
					// it becomes an empty array, not the old table.
					ArrayList<WebViewActivity.WebfontDomainTable> color_list = new ArrayList<WebViewActivity.WebfontDomainTable>();
					Element elem_domains = (Element)elem_tag.getElementsByTagName("DOMAIN").item(0);
					if(elem_domains!=null)
					{
						NodeList font_nodes = elem_domains.getElementsByTagName("ITEM");

						for (int j = 0; j < font_nodes.getLength(); j++)
						{
							Element elem_item = (Element)font_nodes.item(j);
							color_list.add(new WebViewActivity.WebfontDomainTable(elem_item.getAttribute("DOMAIN"),elem_item.getAttribute("PATH_FILTER"), elem_item.getAttribute("ID")));
						}
					}
					WebViewActivity._webfontDomainTable = color_list.toArray(new WebViewActivity.WebfontDomainTable[0]);

				}

				// コンテンツ定義
				// Google Map
				elem_tag = (Element)elem_system.getElementsByTagName("GOOGLEMAP").item(0);
				if(elem_tag!=null) {
					Element elem_child = (Element)elem_tag.getElementsByTagName("APP").item(0);
					if(elem_child!=null) {
						MyApplication.systemConfig.GoogleMap_package = elem_child.getAttribute("PACKAGE");
						MyApplication.systemConfig.GoogleMap_activity = elem_child.getAttribute("ACTIVITY");
						MyApplication.systemConfig.GoogleMap_scheme = elem_child.getAttribute("SCHEME");
					}
					elem_child = (Element)elem_tag.getElementsByTagName("WEB").item(0);
					if(elem_child!=null) {
						MyApplication.systemConfig.GoogleMap_url = elem_child.getAttribute("URL");
					}
				}
				// Facebook
				elem_tag = (Element)elem_system.getElementsByTagName("FACEBOOK").item(0);
				if(elem_tag!=null) {
					Element elem_child = (Element)elem_tag.getElementsByTagName("APP").item(0);
					if(elem_child!=null) {
						MyApplication.systemConfig.Facebook_package = elem_child.getAttribute("PACKAGE");
					}
					elem_child = (Element)elem_tag.getElementsByTagName("WEB").item(0);
					if(elem_child!=null) {
						MyApplication.systemConfig.Facebook_url = elem_child.getAttribute("URL");
					}
				}

				// 各種API URL
				elem_tag = (Element)elem_system.getElementsByTagName("URLS").item(0);
				if(elem_tag!=null) {
					MyApplication.systemConfig.emergencyUrl = XmlParser.getPathString(elem_tag, "EMERGENCY", "");
					MyApplication.systemConfig.privacyPolicyUrl = XmlParser.getPathString(elem_tag, "PRIVACY_POLICY", "");		// プライバシーポリシーURL
					MyApplication.systemConfig.supportUrl		= XmlParser.getPathString(elem_tag, "SUPPORT", "");				// サポートURL
					MyApplication.systemConfig.termsUrl			= XmlParser.getPathString(elem_tag, "TERM", "");				// 利用規約URL
					// Unlike the other URLs, a missing VERSION yields null rather than an empty
					// string.
					MyApplication.systemConfig.versionUrl		= XmlParser.getPathString(elem_tag, "VERSION", null);							// Version情報URL
					MyApplication.systemConfig.youtubeUrl		= XmlParser.getPathString(elem_tag, "YOUTUBE", "https://www.youtube.com/");				// YouTube URL
				}

				// クッキーの有効ドメイン
				ArrayList<String> cookieList = new ArrayList<String>();
				cookieList.add("www.service.example");
				cookieList.add("api.service.example");
				cookieList.add("db.service.example");
				elem_tag = (Element)elem_system.getElementsByTagName("COOKIE").item(0);
				if(elem_tag!=null)
				{
					NodeList domains = elem_tag.getElementsByTagName("DOMAIN");
					for(int i=0; i<domains.getLength(); i++)
					{
						Element elem_domain = (Element)domains.item(i);
						cookieList.add(elem_domain.getTextContent());
					}
				}
				ContentsActivity.cookie_enable_domain	= cookieList.toArray(new String[0]);

				// スマフォ広告IDの取得
				ArrayList<Node> nlIdList = XmlParser.getPathNodeList(elem_system, "AD/ADMOB/ID");
				if(nlIdList!=null) {
					for(Node node : nlIdList) {
						Element elem = (Element)node;
						String unit = XmlParser.getPathString(elem, "@UNIT", null);
						String place = XmlParser.getPathString(elem, "@PLACE", null);

						// An ID lacking either UNIT or PLACE is skipped.
						if(C.empty(unit) || C.empty(place)) {
							continue;
						}

						// Only PLACE "webview" is used. When several match, the last one wins.
						if(place.equals("webview")) {
							AdConfig.WEBVIEW_UNITID = new String(unit);
						}
					}
				}

				// 共有
				elem_tag = (Element)elem_system.getElementsByTagName("SHARE").item(0);
				MyApplication.systemConfig.sharePrefixText = XmlParser.getPathString(elem_tag, "PREFIX_TEXT", "");
				MyApplication.systemConfig.sharePostfixText = XmlParser.getPathString(elem_tag, "POSTFIX_TEXT", "");
				MyApplication.systemConfig.shareTagText = XmlParser.getPathString(elem_tag, "TAG", "");
				MyApplication.systemConfig.defaultShareUrl = XmlParser.getPathString(elem_tag, "DEFAULT_URL", "");

				// ログインパネル
				elem_tag = (Element)elem_system.getElementsByTagName("LOGIN").item(0);
				// A non-numeric LOGIN_POINT throws NumberFormatException, which ends the whole
				// parse.
				MyApplication.systemConfig.loginPoint = Integer.valueOf(XmlParser.getPathString(elem_tag, "LOGIN_POINT", "0"));
				// The regex matches a literal backslash followed by n, so text written as
				// line1\nline2 in the XML becomes two lines.
				MyApplication.systemConfig.loginText1 = XmlParser.getPathString(elem_tag, "LOGIN_TEXT1", "").replaceAll("\\\\n", "\n");
				MyApplication.systemConfig.loginText2 = XmlParser.getPathString(elem_tag, "LOGIN_TEXT2", "").replaceAll("\\\\n", "\n");
				// 広告パネル
				MyApplication.systemConfig.adText1  = XmlParser.getPathString(elem_tag, "CHANCE_AD_TEXT1", "").replaceAll("\\\\n", "\n");
				ArrayList<Node> nlList = XmlParser.getPathNodeList(elem_tag, "CHANCE_AD_LINK/LINK");
				if(nlList!=null&&nlList.size()>0) {
					ArrayList<MyApplication.SystemConfig.AdLink> adLinks = new ArrayList<MyApplication.SystemConfig.AdLink>();
					for(Node node : nlList) {
						Element elem = (Element)node;
						MyApplication.SystemConfig.AdLink link = new MyApplication.SystemConfig.AdLink();
						link.imageUrl	= XmlParser.getPathString(elem, "@IMAGE", null);
						link.point		= Integer.valueOf(XmlParser.getPathString(elem, "@POINT", "0"));
						String text		= XmlParser.getPathString(elem, "@TEXT", null).replaceAll("\\\\n", "\n");
						// TEXT is used as a format pattern with the point value as its argument.
						// For example, "Get %d pt" with POINT 50 gives "Get 50 pt". Locale.US
						// keeps the digits ASCII.
						link.text		= String.format(Locale.US, text, link.point);
						link.url		= XmlParser.getPathString(elem, "@URL", null);
						adLinks.add(link);
					}
					MyApplication.systemConfig.adLinks  = adLinks.toArray(new MyApplication.SystemConfig.AdLink[0]);
				}
				else {
					// A missing or empty link list is stored as null, not as an empty array. The
					// serial and charge lists below follow the same rule.
					MyApplication.systemConfig.adLinks  = null;
				}
				// たからもの
				MyApplication.systemConfig.treasureText1		= XmlParser.getPathString(elem_tag, "CHANCE_TREASURE_TEXT1", "").replaceAll("\\\\n", "\n");
				MyApplication.systemConfig.treasurePoint1		= Integer.valueOf(XmlParser.getPathString(elem_tag, "CHANCE_TREASURE_POINT1", "0"));
				MyApplication.systemConfig.treasurePoint2		= Integer.valueOf(XmlParser.getPathString(elem_tag, "CHANCE_TREASURE_POINT2", "0"));
				MyApplication.systemConfig.treasurePoint3		= Integer.valueOf(XmlParser.getPathString(elem_tag, "CHANCE_TREASURE_POINT3", "0"));
				MyApplication.systemConfig.countdownText		= XmlParser.getPathString(elem_tag, "COUNTDOWN_TEXT", "").replaceAll("\\\\n", "\n");
				// When COUNTDOWN_INTERVAL is missing, 21600 is used.
				MyApplication.systemConfig.countdownInterval	= Integer.valueOf(XmlParser.getPathString(elem_tag, "COUNTDOWN_INTERVAL", "21600"));
				// チャージ告知
				MyApplication.systemConfig.serialText1		= XmlParser.getPathString(elem_tag, "SERIAL_TEXT1", "").replaceAll("\\\\n", "\n");
				nlList = XmlParser.getPathNodeList(elem_tag, "SERIAL_SHOP_LINK/LINK");
				if(nlList!=null&&nlList.size()>0) {
					ArrayList<MyApplication.SystemConfig.SerialLink> serialLinks = new ArrayList<MyApplication.SystemConfig.SerialLink>();
					for(Node node : nlList) {
						Element elem = (Element)node;
						MyApplication.SystemConfig.SerialLink link = new MyApplication.SystemConfig.SerialLink();
						link.imageUrl	= XmlParser.getPathString(elem, "@IMAGE", null);
						link.text		= XmlParser.getPathString(elem, "@TEXT", null).replaceAll("\\\\n", "\n");
						link.url		= XmlParser.getPathString(elem, "@URL", null);
						serialLinks.add(link);
					}
					MyApplication.systemConfig.serialLinks  = serialLinks.toArray(new MyApplication.SystemConfig.SerialLink[0]);
				}
				else {
					MyApplication.systemConfig.serialLinks  = null;
				}
				// ポイント追加告知
				MyApplication.systemConfig.chargeText1 = XmlParser.getPathString(elem_tag, "CHARGE_TEXT1", "").replaceAll("\\\\n", "\n");
				nlList = XmlParser.getPathNodeList(elem_tag, "CHARGE_LINK/LINK");
				if(nlList!=null&&nlList.size()>0) {
					ArrayList<MyApplication.SystemConfig.ChargeLink> chargeLinks = new ArrayList<MyApplication.SystemConfig.ChargeLink>();
					for(Node node : nlList) {
						Element elem = (Element)node;
						MyApplication.SystemConfig.ChargeLink link = new MyApplication.SystemConfig.ChargeLink();
						link.imageUrl	= XmlParser.getPathString(elem, "@IMAGE", null);
						link.text		= XmlParser.getPathString(elem, "@TEXT", null).replaceAll("\\\\n", "\n");
						link.url		= XmlParser.getPathString(elem, "@URL", null);
						chargeLinks.add(link);
					}
					MyApplication.systemConfig.chargeLinks  = chargeLinks.toArray(new MyApplication.SystemConfig.ChargeLink[0]);
				}
				else {
					MyApplication.systemConfig.chargeLinks  = null;
				}
			}

			// Runs whether or not SYSTEM was present, after the FONT settings above have been set.
			FONT.loadFont();

			BitmapFactory.Options option = new BitmapFactory.Options();
			C.setPurgeable(option, true);

			// 天気情報
			weatherData 			= new TopWeatherData();
			weatherData.item					= new WeatherManager.WeatherItem();

			elem_tag = (Element)root.getElementsByTagName("WEATHER_LIST").item(0);
			// Without WEATHER_LIST, order is set to 4, but weatherData is not added to topBarList
			// below. With WEATHER_LIST and no ORDER attribute, order keeps its initial value.
			if(elem_tag==null)
			{
				weatherData.order = 4;
			}
			else
			{
				String orderStr	= elem_tag.getAttribute("ORDER");
				if(orderStr != null && orderStr.length() > 0) {
					weatherData.order = Integer.parseInt(orderStr);
				}
			}
			if(elem_tag!=null)
			{
				NodeList nodes_weath = elem_tag.getElementsByTagName("WEATHER");
				for(int j = 0; j < nodes_weath.getLength(); j++)
				{
					Element elem_weath = (Element)nodes_weath.item(j);
					// The first WEATHER entry fills the detailed current item. Every later entry
					// adds only a date and code to weekList.
					if(j == 0 ) {
						weatherData.strDate					= elem_weath.getAttribute("DATE");

						weatherData.item.weatherCodeNative 	= elem_weath.getAttribute("WEATHER_CODE_NATIVE");
						String weatherName				= elem_weath.getAttribute("WEATHER_NAME");
						String weatherNameMm			= elem_weath.getAttribute("WEATHER_NAME_MM");
						weatherData.item.weatherName		= MyApplication.selectLang(weatherName, weatherNameMm);

						weatherData.item.weatherIcon			= elem_weath.getAttribute("WEATHER_ICON");
						Element elem_child = (Element)elem_weath.getElementsByTagName("AREA").item(0);
						weatherData.item.areaCode			= elem_child.getAttribute("AREA");
						String areaName					= elem_child.getAttribute("AREA_NAME");
						String areaNameMm				= elem_child.getAttribute("AREA_NAME_MM");
						weatherData.item.areaName			= MyApplication.selectLang(areaName, areaNameMm);

						elem_child = (Element)elem_weath.getElementsByTagName("TEMPERATURE").item(0);
						weatherData.item.max					= elem_child.getAttribute("MAX");
						weatherData.item.min				= elem_child.getAttribute("MIN");
						weatherData.item.temp				= elem_child.getAttribute("VALUE");
						elem_child = (Element)elem_weath.getElementsByTagName("RAIN").item(0);
						weatherData.item.rain				= elem_child.getAttribute("PERCENT");
						elem_child = (Element)elem_weath.getElementsByTagName("HUMIDITY").item(0);
						// A missing HUMIDITY element is shown as "-".
						if(elem_child != null) {
							weatherData.item.humidity			= elem_child.getAttribute("VALUE");
						} else {
							weatherData.item.humidity			= "-";
						}
						weatherData.item.base				= WeatherManager.getWeatherBase(weatherData.item.weatherCodeNative);
					} else {
						WeatherManager.WeatherWeeklyItem subData	= new WeatherManager.WeatherWeeklyItem();
						subData.dateStr = elem_weath.getAttribute("DATE");
						subData.weatherCodeNative = elem_weath.getAttribute("WEATHER_CODE_NATIVE");
						weatherData.weekList.add(subData);
					}
				}

				topPageData.topBarList.add(weatherData);
			}
			// イベント情報
			// イベント情報初期化
			MyApplication.eventList = null;
			elem_tag = (Element)root.getElementsByTagName("EVENT_LIST").item(0);
			if(elem_tag!=null) {
				XmlNode xEventList = XmlParser.parse(elem_tag);
				ArrayList<TopCalendarActivity.EventData> eventList = new ArrayList<TopCalendarActivity.EventData>();
				XmlNode[] pathNodes = xEventList.getPathNode("EVENT");
				for(final XmlNode node : pathNodes) {
					TopCalendarActivity.EventData eventData = new TopCalendarActivity.EventData();
					eventData.title = node.getPathString("TITLE", "");
					String str = node.getPathString("DATE@DATE", "");
					// An empty DATE leaves eventData.date unset. Otherwise it is parsed with the
					// pattern "yyyy-MM-dd HH:mm:ss z".
					if(!TextUtils.isEmpty(str))
						eventData.date = C.stringToCalendar(str, "yyyy-MM-dd HH:mm:ss z");
					eventData.image = node.getPathString("IMAGE@URL", "");
					eventData.contents = MyApplication.parseContents(node);
					eventList.add(eventData);
				}
				MyApplication.eventList = eventList;
			}

			// お知らせ
			NodeList nlNotice = root.getElementsByTagName("NOTICE");
			// At most the first NOTICE is handled. If its ID is already read, no notice is
			// produced at all, since the loop breaks instead of moving to the next one.
			for(int i=0; i<nlNotice.getLength(); i++)
			{
				//ポップアップは一つしか表示しない。
				if(i>0)
				{
					break;
				}

				NoticeData noticeData = new NoticeData();

				Element elem_notice = (Element)nlNotice.item(i);
				noticeData.noticeId = elem_notice.getAttribute("ID");
				//既読の場合は表示しない。
				if(isNoticeRead(noticeData.noticeId))
				{
					break;
				}

				noticeData.title = elem_notice.getAttribute("TITLE");

				Element elem_tmp = (Element)elem_notice.getElementsByTagName("TEXT").item(0);
				noticeData.text = elem_tmp.getFirstChild().getNodeValue();

				elem_tmp = (Element)elem_notice.getElementsByTagName("IMAGE").item(0);
				if(elem_tmp!=null)
					noticeData.imageUrl = elem_tmp.getAttribute("URL");

				elem_tmp = (Element)elem_notice.getElementsByTagName("BUTTON_YES").item(0);
				if(elem_tmp!=null)
					noticeData.yesButtonName = elem_tmp.getAttribute("NAME");

				elem_tmp = (Element)elem_notice.getElementsByTagName("BUTTON_NO").item(0);
				if(elem_tmp!=null)
					noticeData.noButtonName = elem_tmp.getAttribute("NAME");

				elem_tmp = (Element)elem_notice.getElementsByTagName("ANDROID_OPEN_URL").item(0);
				// The URL is taken only when the element has a child node.
				if(elem_tmp!=null && elem_tmp.getFirstChild()!=null)
					noticeData.openUrl = elem_tmp.getFirstChild().getNodeValue();


				elem_tmp = (Element)elem_notice.getElementsByTagName("SPECIAL").item(0);
				if(elem_tmp!=null)
				{
					SpecialData specialData = new SpecialData();
					specialData.id				= elem_tmp.getAttribute("ID");
					specialData.name			= elem_tmp.getAttribute("NAME");
					specialData.categoryId		= elem_tmp.getAttribute("CATEGORY_ID");
					specialData.target			= elem_tmp.getAttribute("TARGET");
					noticeData.specialData		= specialData;
				}

				elem_tmp = (Element)elem_notice.getElementsByTagName("UPD_THEATER").item(0);
				if(elem_tmp!=null)
				{
					UpdTheaterData updTheaterData = new UpdTheaterData();
					updTheaterData.id				= elem_tmp.getAttribute("ID");
					noticeData.updTheaterData		= updTheaterData;
				}

				// NEW tags are collected from the whole document, not only from inside this
				// notice. Unknown tab names are ignored.
				NodeList nlNew = (NodeList) root.getElementsByTagName("NEW");
				for(int j=0; j<nlNew.getLength(); j++) {
					Element elem_itmp = (Element)nlNew.item(j);
					String tabName = elem_itmp.getFirstChild().getNodeValue();
					if("home".equals(tabName)) {
						noticeData.homeNewFlag = true;
					}
					else if("map".equals(tabName)) {
						noticeData.mapNewFlag = true;
					}
					else if("calendar".equals(tabName)) {
						noticeData.calendarNewFlag = true;
					}
					else if("shop".equals(tabName)) {
						noticeData.marketNewFlag = true;
					}
				}

				topPageData.noticeList.add(noticeData);
				// noticeView is built from this notice only, so it reflects the single notice kept
				// above.
				noticeView = createNoticeView(noticeData);

			}

			// 有効期限切れ処理
			NodeList nl_item = (NodeList)root.getElementsByTagName("EXPIRE_ITEMS");
			if(nl_item.item(0)!=null){
				Element elem_items = (Element)nl_item.item(0);
				nl_item = elem_items.getElementsByTagName("ITEM");
			}
			ArrayList<DatabaseDao.ExpireItem> items = new ArrayList<DatabaseDao.ExpireItem>();
			if(nl_item.getLength()>0)
			{
				for(int i=0; i<nl_item.getLength(); i++) {
					Element elem_item = (Element)nl_item.item(i);
					DatabaseDao.ExpireItem item = new DatabaseDao.ExpireItem();
					item.type				= elem_item.getAttribute("TYPE");
					item.category_id	= elem_item.getAttribute("CATEGORY_ID");
					item.content_id		= elem_item.getAttribute("CONTENT_ID");
					items.add(item);
				}

			}
			// Called even with an empty list. The dialog appears only when at least one article
			// was deleted.
			int ret = DatabaseDao.deleteExpiredArticle(helper, items);
			if(ret>0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("期限が過ぎたチェック記事をマイルームから削除しました");
				builder.setPositiveButton("OK", null);
				AlertDialog dialog = builder.create();
				dialog.show();
			}

			// 祝日情報
			nl_item = (NodeList)root.getElementsByTagName("HOLIDAYS");
			Node node_list = nl_item.item(0);
			if(node_list!=null)
			{
				Element elem_item = (Element)node_list;
				nl_item = elem_item.getElementsByTagName("ENTRY");
				ArrayList<DateUtl.HOLIDAY> holidayList = new ArrayList<DateUtl.HOLIDAY>();
				for(int i=0; i<nl_item.getLength(); i++) {
					elem_item = (Element)nl_item.item(i);
					DateUtl.HOLIDAY holiday = new DateUtl.HOLIDAY();
					// Entries whose DATE is rejected by set are dropped rather than added with no
					// date.
					if(holiday.set(elem_item.getAttribute("DATE"))) {
						String name =      elem_item.getAttribute("NAME");
						String name_mm =   elem_item.getAttribute("NAME_MM");
						holiday.name = MyApplication.selectLang(name, name_mm);
						holidayList.add(holiday);
					}
				}
				DateUtl.holiday_list = holidayList;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private String getBottomSpeicalText(String text){
		String result = text;
		
		Paint paint = new Paint();
		float textSize = C.spScale(14);
		paint.setTextSize(textSize);
		
		// Measures at 14sp against half the width minus 2 pixels. When truncating, one more
		// character is dropped to make room for the ellipsis. For example, if 20 of 30 characters
		// fit, the result is 19 characters plus "…". A result of 0 returns the text unchanged.
		int maxLength = paint.breakText(text, true, width/2 - 2, null);
		if(maxLength != 0 && maxLength < text.length()){
			maxLength--;
			result = text.substring(0, maxLength) + "\u2026";
		}
		
		return result;
	}

    public class SpecialContentsData extends TopBarData {
        public String imageUrl;
        public String name;             // スペシャル名称
        public String category;
        public String specialId;
        public String target;
        public ArrayList<SpecialTextData> textList = new ArrayList<SpecialTextData>();
    }

	/**
	 * Rebuilds the static categoryList from the XML file at path. The list is replaced before
	 * parsing, so any exception leaves only the categories added so far; the outer catch only
	 * prints it. A missing NEW_CATEGORY_LIST element selects the older CATEGORY_LIST layout.
	 */
	private void parseCategory(String path){
		try{
			categoryList = new ArrayList<CategoryData>();
			File file = new File(path);
			Element docElem = XmlParser.LoadXmlDocument(new FileInputStream(file)).getDocumentElement();
			if((Element)docElem.getElementsByTagName("NEW_CATEGORY_LIST").item(0) == null){
				NodeList cateListNode = ((Element)docElem.getElementsByTagName("CATEGORY_LIST").item(0)).getElementsByTagName("CATEGORY");
				for(int i = 0; i < cateListNode.getLength(); ++i){
					CategoryData cateData = new CategoryData();
					Element e = (Element)cateListNode.item(i);
					cateData.categoryId = e.getAttribute("ID");
					cateData.defaultIconType = e.getAttribute("CATEGORY");
					cateData.name = ((Element)e.getElementsByTagName("NAME").item(0)).getFirstChild().getNodeValue();
					cateData.middleCategoryList = getMiddleCategoryList((Element)e.getElementsByTagName("MIDDLE_CATEGORY_LIST").item(0), cateData.categoryId, cateData.defaultIconType);
					categoryList.add(cateData);
				}
			}else{
				XmlNode root = XmlParser.parse(docElem);
				XmlNode categoryTable = root.getPathNodeFirst("NEW_CATEGORY_LIST/CATEGORY_TABLE");
				if(categoryTable != null){
					// The static table is replaced only when CATEGORY_TABLE is present. Otherwise
					// the previous table is kept.
					categoryTypeTable = new ArrayList<CategoryTypeData>();
					for(XmlNode tableNode : categoryTable.getPathNode("TABLE")){
						CategoryTypeData typeData = new CategoryTypeData();
						typeData.id = tableNode.getPathString("@ID", "0");
						typeData.type = tableNode.getPathString("@TYPE", "0");
						categoryTypeTable.add(typeData);
					}
				}
				
				_defaultStartupCategoryName = root.getPathString("NEW_CATEGORY_LIST@STARTUP", null);
				XmlNode[] categoryNodeList = root.getPathNode("NEW_CATEGORY_LIST/CATEGORY");
				for(XmlNode categoryNode : categoryNodeList){ 
					String platform = categoryNode.getPathString("@PLATFORM", null);
					// Categories without PLATFORM are kept; those for any platform other than
					// ANDROID are skipped.
					if(platform != null && !platform.equals("ANDROID"))continue;
					
					CategoryData categoryData = new CategoryData();
					categoryData.defaultIconType = categoryNode.getPathString("@ICON", null);
					categoryData.tabName = categoryNode.getPathString("@TAB_ID", null);
					categoryData.isTop = categoryNode.getPathString("@TOP", "0").equals("1");
					categoryData.screenName = categoryNode.getPathString("@GA_SCREEN", null);
					String strColor = categoryNode.getPathString("@COLOR", null);
					// An empty or missing color falls back to gray.
					if(TextUtils.isEmpty(strColor)) categoryData.tabColor = Color.GRAY;
					else categoryData.tabColor = getCategoryColor2(strColor);
					categoryData.type = categoryNode.getPathString("@TYPE", null);
					categoryData.url = categoryNode.getPathString("@URL", null);
					
					XmlNode nameNode = categoryNode.getPathNodeFirst("NAME");
					if(nameNode != null){
						categoryData.name = nameNode.value;
						categoryData.icon = nameNode.getPathString("@ICON", null);
					}else{
						// A category without a NAME is shown as "empty" with no icon.
						categoryData.name = "empty";
						categoryData.icon = null;
					}
					XmlNode[] cellNodeList = categoryNode.getPathNode("CELL");
					if(cellNodeList != null && cellNodeList.length > 0){
						
						ArrayList<MyApplication.HEADLINE_CELLITEM> cellList = new ArrayList<MyApplication.HEADLINE_CELLITEM>();
						for(XmlNode cellNode : cellNodeList){
							MyApplication.HEADLINE_CELLITEM cellData = MyApplication.parseCell(cellNode, null);
							if(cellData == null)continue;
							
							if(TextUtils.isEmpty(cellData.imageUrl)) cellData.imageUrl = null;
							// Guarantees contents and a non-null type, so the string comparisons
							// below cannot fail on null.
							if(cellData.contents == null){
								cellData.contents = new MyApplication.CONTENTS_PARSE_DATA();
								cellData.contents.type = "";
							}
							// Cells without an icon inherit the category's default icon.
							if(TextUtils.isEmpty(cellData.iconType)) cellData.iconType = categoryData.defaultIconType;
							
							XmlNode cellContentsNode = cellNode.getPathNodeFirst("CONTENTS");
							if(cellContentsNode != null){
								if(cellData.contents.type.equals("middle_category")){
									MiddleCategoryData midData = new MiddleCategoryData();
									midData.name = "middle";
									midData.categoryId = cellContentsNode.getPathString("@CATEGORY", categoryData.categoryId);
									midData.iconType = categoryData.defaultIconType;
									midData.middleCategoryId = cellContentsNode.getPathString("@ID", null);
									try{
										// A missing COLOR gives white; an unparsable one gives
										// black.
										midData.backColor = Color.parseColor(cellContentsNode.getPathString("@COLOR", "#ffffff"));
									}catch(IllegalArgumentException e){
										e.printStackTrace();
										midData.backColor = Color.BLACK;
									}
									midData.target = cellContentsNode.getPathString("@TARGET", "");
									cellData.middleCategoryData = midData;
								}else if(cellData.contents.type.equals("pickup")){
									PickUpData pickupData = new PickUpData();
									pickupData.categoryId = cellContentsNode.getPathString("@CATEGORY", null);
									pickupData.middleCategoryId = "";
									pickupData.contentId = cellContentsNode.getPathString("@ID", null);
									pickupData.target = cellContentsNode.getPathString("@TARGET", null);
									pickupData.title = "";
									cellData.pickupData = pickupData;
								}else if(cellData.contents.type.equals("special")){
									SpecialContentsData specialData = new SpecialContentsData();
									specialData.specialId = cellContentsNode.getPathString("@ID", null);
									specialData.name = cellContentsNode.getPathString("@NAME", "");
									specialData.target = cellContentsNode.getPathString("@TARGET", null);
									specialData.category = cellContentsNode.getPathString("@CATEGORY", null);
									specialData.order = 1;
									cellData.specialData = specialData;
								}else if(cellData.contents.type.equals("theater")){
									UpdTheaterData theaterData = new UpdTheaterData();
									theaterData.id = cellContentsNode.getPathString("@ID", null);
									cellData.theaterData = theaterData;
								}else if(cellData.contents.type.equals("today")){
									categoryData.schedule_cell_exist = true;
									// Exactly one of today and future survives: today only when
									// the schedule is for today, future only when it is not. The
									// survivor is renamed to the shared "schedule" type.
									if(_topScheduleData != null && _topScheduleData.isToday)
										cellData.contents.type = "schedule";
									else continue;
								}else if(cellData.contents.type.equals("future")){
									categoryData.schedule_cell_exist = true;
									if(_topScheduleData != null && !_topScheduleData.isToday)
										cellData.contents.type = "schedule";
									else continue;
								}else if(cellData.contents.type.equals("event")){
									categoryData.schedule_cell_exist = true;
									// Event cells are kept unchanged only while _topEventData
									// exists; otherwise the continue drops them.
									if(_topEventData != null)
										;
									else continue;
								}else if(cellData.contents.type.equals("schedule_half")){
									categoryData.schedule_cell_exist = true;
								}else if(cellData.contents.type.equals("market")){
									SpecialContentsData marketData = new SpecialContentsData();
									marketData.specialId = cellContentsNode.getPathString("@ID", "");
									marketData.name = "";
									marketData.target = cellContentsNode.getPathString("@TARGET", "top");
									
									cellData.specialData = marketData;
								}else if(cellData.contents.type.equals("search_box")){
									cellData.contents.searchHint = cellContentsNode.getPathString("HINT", null);
									cellData.contents.searchWord = cellContentsNode.getPathString("WORD", null);
									cellData.contents.searchSite = cellContentsNode.getPathString("URL", null);
									cellData.contents.searchIcon = cellContentsNode.getPathString("URL@ICON", null);
									
									ArrayList<String> trendList = new ArrayList<String>();
									XmlNode[] wordNodeList = cellContentsNode.getPathNode("TRENDWORDS/WORD");
									if(wordNodeList != null){
										for(XmlNode wordNode : wordNodeList){
											String wordData = new String(wordNode.value);
											trendList.add(wordData);
										}
									}
									cellData.contents.searchTrends = trendList;
									
									// A search box with neither hint nor word is dropped.
									if(TextUtils.isEmpty(cellData.contents.searchHint) && TextUtils.isEmpty(cellData.contents.searchWord)){
										continue;
									}
								}else if(cellData.contents.type.equals("app")){
									cellData.contents.packageName = cellContentsNode.getPathString("PACKAGE", null);
									cellData.contents.jumpUrl = cellContentsNode.getPathString("JUMP", null);
									cellData.contents.scheme = cellContentsNode.getPathString("SCHEME", null);
								}
								
								// The event id and FILTER are read for every contents type, after
								// the type-specific fields.
								cellData.contents.special_event_id = cellContentsNode.getPathString("@SPECIAL_EVENT_ID", null);
								XmlNode filterNode = cellContentsNode.getPathNodeFirst("FILTER");
								if(filterNode != null){
									SpecialTopData.FilterData filterData = new SpecialTopData.FilterData();
									filterData.id = filterNode.getPathString("@ID", null);
									filterData.name = filterNode.getPathString("@NAME", "filter");
									filterData.type = filterNode.getPathString("@TYPE", null);
									filterData.lockFlag = filterNode.getPathString("@LOCK_F", null);
									filterData.special_event_id = filterNode.getPathString("@SPECIAL_EVENT_ID", null);
									
									// Game filters take no TEXT.
									if(!"game".equals(filterData.type)){
										filterData.text = filterNode .getPathString("TEXT", null);
									}
									
									filterData.iconUrl = filterNode.getPathString("ICON@URL", null);
									
									filterData.paramName = filterNode.getPathString("REQUEST@PARAM_NAME", null);
									filterData.paramValue = filterNode.getPathString("REQUEST@PARAM_VALUE", null);
									
									filterData.pictureName = filterNode.getPathString("PICTURE@NAME", null);
									filterData.pictureUrl = filterNode.getPathString("PICTURE@URL", null);
									
									filterData.itemId = filterNode.getPathString("ITEM@ID", null);
									
									filterData.urlScheme = filterNode.getPathString("URL_SCHEME/URL", null);
									filterData.packageName = filterNode.getPathString("URL_SCHEME/ANDROID_PACKAGE_NAME", null);
									
									filterData.nextTitle = filterNode.getPathString("TITLE", null);
									// The next title falls back to the filter name, which itself
									// defaults to "filter".
									if(filterData.nextTitle == null)
										filterData.nextTitle = filterData.name;
									
									if("game".equals(filterData.type)){
										SpecialTopData.GameData gameData = new SpecialTopData.GameData();
										gameData.downloadUrl = filterNode.getPathString("ANDROID_DOWNLOAD_URL", null);
										gameData.activityName = filterNode.getPathString("ANDROID_ACTIVITY_NAME", null);
										
										NoticeData noticeData = new NoticeData();
										XmlNode noticeNode = filterNode.getPathNodeFirst("ANDROID_NOTICE");
										// A game filter needs an ANDROID_NOTICE child. Without it
										// the exception ends the whole parse at the outer catch.
										noticeData.title = noticeNode.getPathString("@TITLE", null);
										noticeData.text = noticeNode.getPathString("TEXT", null);
										noticeData.imageUrl = noticeNode.getPathString("IMAGE@URL", null);
										noticeData.yesButtonName = noticeNode.getPathString("BUTTON_YES@NAME", null);
										noticeData.noButtonName = noticeNode.getPathString("BUTTON_NO@NAME", null);
										
										gameData.noticeData = noticeData;
										
										filterData.gameData = gameData;
									}
									
									cellData.filterData = filterData;
								}
							}
							
							cellList.add(cellData);
						}
						
						// Facebook cells are added only when at least one configured cell
						// survived. Otherwise cells stays null.
						if(cellList.size() > 0){
							// Logged-in users get Facebook profile, gallery and friends cells on the top category
							if(categoryData.isTop && Account.isLogin()){
								// The profile cell goes first, or second when the leading
								// configured cell has cell_size 4, so that cell stays on top.
								int pos = 0;
								if(cellList.get(0).cell_size == 4){
									pos = 1;
								}
								MyApplication.HEADLINE_CELLITEM cell = new MyApplication.HEADLINE_CELLITEM();
								cell.title = "NAME";
								cell.text = "";
								cell.titleInColor = Color.BLACK;
								cell.titleOutColor = Color.BLACK;
								cell.titleFont = 0;
								cell.textInColor = Color.BLACK;
								cell.textOutColor = Color.BLACK;
								cell.textFont = 0;
								cell.facebook = true;
								cell.cell_size = 8;
								cell.contents = new MyApplication.CONTENTS_PARSE_DATA();
								cell.contents.type = "";
								
								String profile = Account.getFacebookProfile();
								if(profile != null){
									try{
										JSONObject json =  new JSONObject(profile);
										String result = json.optString("result");
										if(result != null && result.equals("ok")){
											JSONObject data = json.optJSONObject("data");
											
											String id =  data.optString("id");
											
											String name =  data.optString("name");
											cell.title = name;
											
											String birthday = data.optString("birthday");
											if(birthday != null){
												cell.date = birthday;
											}
											String link =  data.optString("link");
											if(link != null){
												cell.contents.type = "web";
												cell.contents.url = link;
												cell.contents.view_in_browser = true;
											}
											
											JSONObject picture = data.optJSONObject("picture");
											if(picture != null){
												JSONObject pData = picture.optJSONObject("data");
												if(pData != null){
													String url =  pData.optString("url");
													if(url != null){
														cell.imageUrl = url;
													}
												}
											}
										}
									}catch(JSONException e){
										e.printStackTrace();
									}
								}
								
								String posts = Account.getFacebookLatest();
								
								if(posts != null){
									try{
										JSONObject json =  new JSONObject(posts);
										String result = json.optString("result");
										if(result != null && result.equals("ok")){
											JSONObject data = json.optJSONObject("data");
											JSONObject post = data.optJSONObject("posts");
											if(post != null){
												JSONArray array = post.optJSONArray("data");
												// Takes the first post that is not a story without a
												// message. Its message, possibly empty, becomes the
												// cell text.
												for(int i = 0; i < array.length(); i++){
													JSONObject value = array.optJSONObject(i);
													String story =  value.optString("story");
													String message =  value.optString("message");
													log.i("*** story=" + story);
													log.i("*** message=" + message);
													if(!TextUtils.isEmpty(story) && TextUtils.isEmpty(message)) continue;
													cell.text = message;
													break;
												}
											}else{
												// Without a posts object, the text falls back to the
												// last update time, always formatted in English. For
												// example, "2020-01-02T03:04:05+0000" becomes "Last
												// updated: Thu, 02 Jan 2020 03:04:05".
												String updated_time =  data.optString("updated_time");
												if(!TextUtils.isEmpty(updated_time)){
													
													Calendar date = C.stringToCalendar(updated_time, "yyyy-MM-dd'T'HH:mm:ssZ");
													String time = "";
													if(date != null){
														time = C.calendarToString(date, "EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
														cell.text = "Last updated: " + time;
													}
												}
											}
										}
									}catch(JSONException e){
										e.printStackTrace();
									}
								}
								
								// pos is moved past the profile cell so the gallery search below
								// starts after it.
								cellList.add(pos, cell);
								pos++;
								
								cell = new MyApplication.HEADLINE_CELLITEM();
								cell.title = "";
								cell.text = "";
								cell.titleInColor = Color.BLACK;
								cell.titleOutColor = Color.BLACK;
								cell.titleFont = 0;
								cell.textInColor = Color.BLACK;
								cell.textOutColor = Color.BLACK;
								cell.textFont = 0;
								cell.facebook_gallery = true;
								cell.cell_size = 1;
								
								cell.contents = new MyApplication.CONTENTS_PARSE_DATA();
								cell.contents.type = "web";
								cell.contents.url = null;
								
								if(posts != null){
									try{
										JSONObject json =  new JSONObject(posts);
										String result = json.optString("result");
										if(result != null && result.equals("ok")){
											JSONObject data = json.optJSONObject("data");
											String id =  data.optString("id");
											
											JSONObject data_albums = data.optJSONObject("albums");
											if(data_albums != null){
												JSONArray albums_array = data_albums.optJSONArray("data");
												ArrayList<MyApplication.IMAGE_GALLERY> cells = new ArrayList<MyApplication.IMAGE_GALLERY>();
												
												for (int i = 0; i < albums_array.length(); i++) {
													JSONObject album = albums_array.optJSONObject(i);
													String album_id = album.optString("id");
													JSONObject data_photos = album.optJSONObject("photos");
													if(data_photos != null){
														JSONArray photos = data_photos.optJSONArray("data");
														for(int j = 0; j < photos.length(); j++){
															JSONObject photo = photos.optJSONObject(j);
															MyApplication.IMAGE_GALLERY val = new MyApplication.IMAGE_GALLERY();
															val.imageUrl = photo.optString("source");
															// pageUrl packs three ids as photo:album:user. For
															// example, photo 11 in album 22 of user 33 gives
															// "11:22:33".
															val.pageUrl = photo.optString("id") + ":" + album_id + ":" + id;
															cells.add(val);
														}
													}
												}
												
												// Set whenever an albums object exists, even if no
												// photo was found. Only then is the gallery cell
												// inserted below.
												cell.image_gallery_array = cells.toArray(new MyApplication.IMAGE_GALLERY[0]);
											}
										}
										
									}catch(JSONException e){
										e.printStackTrace();
									}
								}
								
								// The gallery cell goes just before the first existing gallery
								// cell after the inserted profile cell, and both are resized to
								// 10. If there is none, it is appended at the end and keeps
								// cell_size 1.
								if(cell.image_gallery_array != null){
									while(pos < cellList.size()){
										if(cellList.get(pos).gallery)
											break;
										pos++;
									}
									if(pos == cellList.size()){
										cellList.add(cell);
									}else{
										cellList.add(pos, cell);
										pos++;
										// After add(pos, cell) and pos++, index pos holds the
										// existing gallery cell that was pushed one place right.
										cellList.get(pos).cell_size = 10;
										cell.cell_size = 10;
									}
								}
								
								// Friends come last: one size-4 header cell when the list is
								// non-empty, then one size-8 cell per friend, in array order.
								if(profile != null){
									try{
										JSONObject json =  new JSONObject(profile);
										String result = json.optString("result");
										if(result != null && result.equals("ok")){
											JSONObject data = json.optJSONObject("data");
											JSONObject friends = data.optJSONObject("friends");
											if(friends != null){
												JSONArray array = friends.optJSONArray("data");
												
												int len = array.length();
												if(len > 0) 
												{
													cell = new MyApplication.HEADLINE_CELLITEM();
													cell.cellColor = "top";
													cell.cell_size = 4;
													cell.title = "Facebook friends";
													cell.text = "";
													
													cell.titleInColor = Color.WHITE;
													cell.titleOutColor = Color.WHITE;
													cell.titleFont = 0;
													cell.textInColor = Color.WHITE;
													cell.textOutColor = Color.WHITE;
													cell.textFont = 0;
													
													cell.contents = new MyApplication.CONTENTS_PARSE_DATA();
													cell.contents.type = "";
													
													cellList.add(cell);
												}
												for(int i = 0; i < len; i++){
													JSONObject value = array.optJSONObject(i);
													String id =  value.optString("id");
													
													String name =  value.optString("name");
													
													String updated =  value.optString("updated_time");
													String update = "";
													if(!TextUtils.isEmpty(updated)){
														Calendar date = C.stringToCalendar(updated, "yyyy-MM-dd'T'HH:mm:ssZ");
														if(date != null){
															// Unlike the profile cell, this date is formatted
															// without an explicit locale.
															updated = "Last updated: " + C.calendarToString(date, "EEE, dd MMM yyyy HH:mm:ss");
														}
														
														update = updated;
													}
													
													if(TextUtils.isEmpty(update)) update = "";
													
													String link =  value.optString("link");
													
													JSONObject picture = value.optJSONObject("picture");
													String pictureUrl = picture.optJSONObject("data").optString("url");
													
													cell = new MyApplication.HEADLINE_CELLITEM();
													cell.title = name;
													cell.text =update;
													
													cell.titleInColor = Color.BLACK;
													cell.titleOutColor = Color.BLACK;
													cell.titleFont = 0;
													cell.textInColor = Color.BLACK;
													cell.textOutColor = Color.BLACK;
													cell.textFont = 0;
													
													cell.cell_size = 8;
													
													cell.contents = new MyApplication.CONTENTS_PARSE_DATA();
													cell.contents.type = "web";
													if(!TextUtils.isEmpty(link)){
														cell.contents.url = link; 
													}else{
														// Without a link, the friend cell opens the profile
														// page built from the friend id.
														cell.contents.url = "https://www.facebook.com/" + id;
													}
													cell.imageUrl = pictureUrl;
													cell.fitMode = "fit"; 
													
													cellList.add(cell);
												}
											}
										}
										
									}catch(JSONException e){
										e.printStackTrace();
									}
								}
							}
							
							categoryData.cells = cellList.toArray(new MyApplication.HEADLINE_CELLITEM[0]);
						}
					}
					
					// Categories are added even when they have no cells.
					categoryList.add(categoryData);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    /**
     * テーマ一覧取得を処理する
     */
    private ArrayList<MiddleCategoryData> getMiddleCategoryList(Element parent, String categoryId, String iconType) {
        // One entry per MIDDLE_CATEGORY; with none, an empty list is returned, never null.
        ArrayList<MiddleCategoryData> dataList = new ArrayList<MiddleCategoryData>();
        NodeList nodeList = parent.getElementsByTagName("MIDDLE_CATEGORY"); // ID,COLOR(背景色),TARGET
        // getElementsByTagName matches descendants at any depth, so nested MIDDLE_CATEGORY
        // elements are listed too, in document order.
        for (int i = 0; i < nodeList.getLength(); ++i) {
            MiddleCategoryData data = new MiddleCategoryData();
            Element element = (Element) nodeList.item(i);
            data.categoryId = categoryId;
            data.iconType   = iconType;
            // A missing ID reads as an empty string, and that value is also copied into pickUpData
            // below.
            data.middleCategoryId = element.getAttribute("ID"); //TODO IDが無い場合
            try {
                // parseColor throws on an unknown color string, and an absent COLOR attribute
                // reads as an empty string, which also throws; both fall back to black.
                data.backColor = Color.parseColor(element.getAttribute("COLOR"));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                data.backColor = Color.BLACK;
            }
            data.target = element.getAttribute("TARGET");
            data.size = element.getAttribute("SIZE");

            // NAME カテゴリ名
            Element titleElement = (Element) element.getElementsByTagName("NAME").item(0);
            if(titleElement != null) {
                data.name = titleElement.getFirstChild().getNodeValue();
            } else {
                data.name = "";
            }

            // pickUpData stays null when there is no PICK_UP element, so users of the entry must
            // check it.
            PickUpData pickUpData = null;
            Element pickUpElement = (Element) element.getElementsByTagName("PICK_UP").item(0);
            if(pickUpElement != null) {
                pickUpData = new PickUpData();
                pickUpData.categoryId = categoryId;
                pickUpData.middleCategoryId = data.middleCategoryId;
                pickUpData.contentId = pickUpElement.getAttribute("CONTENT_ID"); //TODO IDが無い場合
                pickUpData.target = pickUpElement.getAttribute("TARGET");

                titleElement = (Element) pickUpElement.getElementsByTagName("TITLE").item(0);   // タイトル
                if(titleElement != null && titleElement.getFirstChild() != null) {
                    pickUpData.title = titleElement.getFirstChild().getNodeValue();
                }

                titleElement = (Element) pickUpElement.getElementsByTagName("TEXT").item(0);
                if(titleElement != null && titleElement.getFirstChild() != null) {
                    pickUpData.text  = titleElement.getFirstChild().getNodeValue();
                }

                titleElement = (Element) pickUpElement.getElementsByTagName("IMAGE").item(0);   // IMAGE URL
                if(titleElement != null) {
                    pickUpData.imageUrl = titleElement.getAttribute("URL");
                }

                titleElement = (Element) pickUpElement.getElementsByTagName("COPYRIGHT").item(0);   // 著作権者
                if(titleElement != null && titleElement.getFirstChild() != null) {
                    pickUpData.copyright = titleElement.getFirstChild().getNodeValue();
                }

                titleElement = (Element) pickUpElement.getElementsByTagName("SPECIAL_SPOT").item(0);   // スポットID
                if(titleElement != null) {
                    pickUpData.specialSpotId = titleElement.getAttribute("ID");
                    // The flag is set whenever the element exists, even without an ID. The spot,
                    // tour and calendar flags are independent, and several can be true at once.
                    pickUpData.specialSpotFlag = true;
                }

                titleElement = (Element) pickUpElement.getElementsByTagName("TOUR").item(0);   // ツアーID
                if(titleElement != null) {
                    pickUpData.tourId = titleElement.getAttribute("ID");
                    pickUpData.tourFlag = true;
                }

                titleElement = (Element) pickUpElement.getElementsByTagName("CALENDAR").item(0);   // イベントID
                if(titleElement != null) {
                    pickUpData.calendarId = titleElement.getAttribute("ID");
                    pickUpData.calendarFlag = true;
                }
            }
            data.pickUpData = pickUpData;

            dataList.add(data);
        }
        return dataList;
    }

    /**
     * タウトップ注目スペシャル.
     */
    private void setSpecialImage(Bitmap bmp, FrameLayout layout2, ProgressBar waitBar, final SpecialContentsData specialData) {
        waitBar.setVisibility(View.GONE);   // プログレスバー消去

        // スペシャル画像追加
        ImageView specialImage = new ImageView(this);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageParams.gravity = Gravity.CENTER;
        specialImage.setLayoutParams(imageParams);
        specialImage.setAdjustViewBounds(true);
        specialImage.setImageBitmap(bmp);
        // The overlay view is added after the image so it lies on top, takes the taps and shows
        // the pressed state from the selector.
        layout2.addView(specialImage);

        View view = new View(this);
        view.setBackgroundResource(R.drawable.normal_white_selector);
        view.setClickable(true);
        layout2.addView(view);

        setSpecialButtonOnClick(view, specialData.name, "color_00", specialData.specialId, null, specialData.target, false);

        specialImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_appear));
    }

    /**
     * 新シアター画像追加、ボタンイベント処理.
     */
    private void setUpdTheaterImage(Bitmap bmp, FrameLayout layout2, ProgressBar waitBar, final UpdTheaterData data) {
        waitBar.setVisibility(View.GONE);

        // シアター画像追加
        ImageView specialImage = new ImageView(this);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageParams.gravity = Gravity.CENTER;
        specialImage.setLayoutParams(imageParams);
        specialImage.setAdjustViewBounds(true);
        specialImage.setImageBitmap(bmp);
        layout2.addView(specialImage);

        View view = new View(this);
        view.setBackgroundResource(R.drawable.normal_white_selector);
        view.setClickable(true);
        layout2.addView(view);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both checks read static state, so scrolling or a progress dialog started from
                // any instance blocks theater taps.
                if (scrollFlag ||
                        (progressDialog != null && progressDialog.isShowing())) {
                    return;
                }
                GA.obj().category("UI").action("Select").label("Yupit_theater").send();
                MainTabActivity.tabActivity.startTheater(data.id);
            }
        });

        specialImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_appear));
    }

    /**
     * 近日のスケジュールの箇所設定.
     */
    public FrameLayout makeTopSchedule(boolean fitTop) {
        log.i("makeTopSchedule " + this._topScheduleData);
        // A null is returned only outside fitTop mode. With fitTop a bar is always built, even
        // without data: it shows schedule_empty, and a tap opens the current month.
        if(fitTop == false && this._topScheduleData == null) {
            return null;
        }
        return makeTopSchedule(_topScheduleData, fitTop);
    }
    /**
     * 日付フォーマット.
     */
    private String calToStr(Calendar date, String format) {
        // Locale.ENGLISH keeps month and day names in English whatever the device language; the
        // time zone is set to the device default explicitly.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(date.getTime());
    }
    /**
     * 近日のスケジュールバー作成.
     */
    public FrameLayout makeTopSchedule(final TopScheduleData topScheduleData, boolean fitTop) {
        // When fitTop is false, topScheduleData and its original must be non-null, since isToday
        // and scheduleCount are read without a check. With fitTop, null data is allowed.
        FrameLayout layout = new FrameLayout(this);
        if(fitTop == false) {
            FrameLayout layoutS = new FrameLayout(this);
            // Multiplying before dividing keeps integer precision: width 1080 gives 1080 * 250 /
            // 480 = 562. Writing 250/480 first would give 0.
            FrameLayout.LayoutParams layoutSParams = new FrameLayout.LayoutParams(
                    width * 250/480,
                    width * 88/480
            );
            layoutSParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            layout.addView(layoutS, layoutSParams);
            ImageView iconImageView = new ImageView(this);
            FrameLayout.LayoutParams layoutSIconParams = new FrameLayout.LayoutParams(
                    (int) C.iosScale(96),
                    (int) C.iosScale(96)
            );
            layoutSIconParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            layoutSIconParams.leftMargin = (int) C.iosScale(8);
            layoutS.addView(iconImageView, layoutSIconParams);

            String text = C.getStr(topScheduleData.isToday ? R.string.schedule_today : R.string.schedule_future);
            TextView textView = new TextView(this);
            textView.setTextColor(Color.rgb(21, 138, 118));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, C.spScale(18.0f) * C.tabletScale());
            textView.setText(text);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            FrameLayout.LayoutParams layoutSTextParams = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT
            );
            layoutSTextParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            // The text starts where the icon ends: icon width 96 plus its left margin 8, both
            // scaled.
            layoutSTextParams.leftMargin = (int) C.iosScale(96) + (int) C.iosScale(8);
            layoutS.addView(textView, layoutSTextParams);

            if(topScheduleData.original.scheduleCount > 1) {
                TextView textView2 = new TextView(this);
                textView2.setTextColor(Color.rgb(21, 138, 118));
                textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, C.spScale(12.0f) * C.tabletScale());
                // Locale.US keeps the count in ASCII digits regardless of device locale.
                textView2.setText(String.format(Locale.US, C.getStr(R.string.schedule_count_format), topScheduleData.original.scheduleCount));
                textView2.setGravity(Gravity.CENTER_VERTICAL);
                FrameLayout.LayoutParams layoutS2TextParams = new FrameLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT
                );
                layoutS2TextParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                layoutS2TextParams.leftMargin = (int) C.iosScale(96) + (int) C.iosScale(8);
                layoutS2TextParams.bottomMargin = (int) C.iosScale(8);
                layoutS.addView(textView2, layoutS2TextParams);
            }
        }
        // The icon is a square of 40/480 of the width, so 90 px at width 1080. The title's left
        // margin equals this width, so the text starts right of the icon.
        int schedulePlanWidth = width * 40/480;
        int schedulePlanHeight = width * 40/480;
        Bitmap bmp = C.loadBitmap(this, R.drawable.icon_plan_mini);
        bmp = Bitmap.createScaledBitmap(bmp, schedulePlanWidth, schedulePlanHeight, true);
        FrameLayout layout1 = new FrameLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                width * 240/480,
                topBarHeight/2
        );
        // With fitTop the title block sits top-left; otherwise it sits top-right, beside the label
        // block on the left.
        if(fitTop == true) {
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        } else {
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        }
        layout.addView(layout1, layoutParams);
        ImageView icon = new ImageView(this);
        icon.setImageBitmap(bmp);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(schedulePlanWidth, schedulePlanHeight);
        iconParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        layout1.addView(icon, iconParams);
        TextView title = new TextView(this);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, C.spScale(14.0f) * C.tabletScale());
        title.setMinLines(1);
        title.setMaxLines(2);
        title.setEllipsize(TruncateAt.END);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        if(topScheduleData != null) {  // 予定があれば表示
            title.setText(topScheduleData.title);
        } else {                        // 予定が無い場合
            title.setText(R.string.schedule_empty);
        }
        FrameLayout.LayoutParams title_layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        title_layoutParams.leftMargin = schedulePlanWidth;
        layout1.addView(title, title_layoutParams);

        TextView contents = new TextView(this);
        contents.setGravity(Gravity.CENTER_VERTICAL);
        contents.setTextColor(GRAY_COLOR);
        contents.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) C.iosScale(20));
        StringBuffer buf = new StringBuffer();
        // 日時・場所はフィールドの近日スケジュールから作成
        if(_topScheduleData != null) {
            if (_topScheduleData.original.allDay) {
                Calendar calendarS = Calendar.getInstance();
                calendarS.setTimeInMillis(_topScheduleData.original.begin.getTimeInMillis());
                Calendar calendarE = Calendar.getInstance();
                // Taking one millisecond off the end makes an end at exactly midnight format as
                // the day before. With begin and end at midnight one day apart, s and e match, so
                // a single date with the all-day label is shown.
                calendarE.setTimeInMillis(_topScheduleData.original.end.getTimeInMillis() - 1);
                String s = C.formatDate(calendarS, 32786);
                String e = C.formatDate(calendarE, 32786);
                buf.append(s);
                // Equal start and end strings mean a one-day event, so only one date is shown.
                if (s.equals(e) == true) {
                    buf.append(" " + C.getStr(R.string.schedule_detail_lable_allday));
                } else {
                    buf.append(" - " + e + " " + C.getStr(R.string.schedule_detail_lable_allday));
                }
            } else {
                Calendar calendarS = Calendar.getInstance();
                calendarS.setTimeInMillis(_topScheduleData.original.begin.getTimeInMillis());
                Calendar calendarE = Calendar.getInstance();
                calendarE.setTimeInMillis(_topScheduleData.original.end.getTimeInMillis());
                // On the same day the end uses a shorter format than the start; across days both
                // ends use the start's format.
                if (DateUtl.isSameDay(calendarS, calendarE) == true) {
                    buf.append(C.formatDate(calendarS, 32787));
                    buf.append(" - " + C.formatDate(calendarE, 1));
                } else {
                    buf.append(C.formatDate(calendarS, 32787));
                    buf.append(" - " + C.formatDate(calendarE, 32787));
                }
            }
            // The location goes on a second line only when it is non-empty; TextUtils.isEmpty also
            // treats null as empty.
            if (TextUtils.isEmpty(_topScheduleData.original.eventLocation) == false) {
                buf.append("\n");
                buf.append(_topScheduleData.original.eventLocation);
            }
            contents.setText(buf.toString());
        }
        FrameLayout.LayoutParams contents_layoutParams = new FrameLayout.LayoutParams(
                width * 240/480,
                topBarHeight/2);
        contents_layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layout.addView(contents, contents_layoutParams);
        final OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                GA.obj().category("UI").action("Select").label("Schedule").send();
                C.uiSoundOK();
                // Only a tap made while fromHomeFlag is false navigates. The Facebook branch
                // clears the flag right away; the calendar branches leave it set.
                if(MyApplication.fromHomeFlag == false) {
                    MyApplication.fromHomeFlag = true;
                    if(topScheduleData != null && topScheduleData.original.isFacebook == true) {
                        MyApplication.fromHomeFlag = false;
                        Account.openFacebookEvent(MainTabActivity.tabActivity, topScheduleData.original.facebookId);
                    } else if (topScheduleData != null && topScheduleData.isToday == true) {
                        MainTabActivity.tabActivity.showDayCalendar(topScheduleData.calendar);
                    } else if(topScheduleData != null) {
                        MainTabActivity.tabActivity.showMonthCalendar(topScheduleData.calendar);
                    } else {    // 登録済スケジュールが無い場合
                        MainTabActivity.tabActivity.showMonthCalendar(Calendar.getInstance());
                    }
                }
            }
        };

        View view = new View(this);
        view.setClickable(true);
        view.setBackgroundResource(R.drawable.normal_white_selector);
        view.setOnClickListener(onClickListener);
        FrameLayout.LayoutParams view_layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Added last, so this full-size view covers the whole bar and receives every tap.
        layout.addView(view, view_layoutParams);

        return layout;
    }

    /**
     * 注目のイベントの箇所設定.
     */
    public FrameLayout makeTopEvent() {
        // No event data means no bar; callers must handle null.
        if(_topEventData == null) {
            return null;
        }
        return makeTopEvent(_topEventData);
    }

    /**
     * 注目のイベントバー作成.
     */
    public FrameLayout makeTopEvent(final EventData topBarData) {
        FrameLayout layout = new FrameLayout(this);

        final FrameLayout layout2 = new FrameLayout(this);
        FrameLayout.LayoutParams layout2Params = new FrameLayout.LayoutParams(
                width * 250/480,
                width * 88/480
        );
        layout2Params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        layout.addView(layout2, layout2Params);
        FrameLayout layoutImage = new FrameLayout(this);
        // This id lets setEventImage find this box with findViewById on layout2. The lookup is per
        // bar, so several bars can share the id.
        layoutImage.setId(R.id.top_event_image);
        int height;
        // This local shadows the width field and holds only the image box width; the bar's own
        // sizes below use this.width explicitly.
        int width;
        // The image box is 4 dp shorter than the bar, so it stays clear of the bar's edges.
        int _17dp = (int)C.dpScale(4F);
        height = this.topBarHeight - _17dp;
        width = (int)C.fwvgaScale(180F);
        FrameLayout.LayoutParams layoutImageParams = new FrameLayout.LayoutParams(width, height);
        layoutImageParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        layout2.addView(layoutImage, layoutImageParams);
        ImageView iconImageView = new ImageView(this);
        iconImageView.setImageResource(R.drawable.a_rep_ic_ev_a);
        FrameLayout.LayoutParams layout2IconParams = new FrameLayout.LayoutParams(
                (int) C.iosScale(96),
                (int) C.iosScale(96)
        );
        layout2IconParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        layout2IconParams.leftMargin = (int) C.iosScale(8);
        layout2.addView(iconImageView, layout2IconParams);
        // プログレスバー
        final ProgressBar waitBar = new ProgressBar(this, null, android.R.attr.progressBarStyleSmallInverse);
        FrameLayout.LayoutParams waitBarParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        waitBarParams.gravity = Gravity.CENTER;
        layoutImage.addView(waitBar, waitBarParams);
        // イベントイメージ
        String imageUrl = topBarData.imageUrl;
        String cacheFileName = C.getImageCacheDirName() + C.getStringDigest(imageUrl);
        HttpConnection.downloadCacheAsync(imageUrl, cacheFileName, new HttpConnection.DownloadFileAsyncListener() {
            // メモリダウンロードモードに
            public void onPrepare(HttpConnection connection) {
                // Memory mode keeps the download in the connection, so onFinish can decode it with
                // getData() instead of reading the cache file.
                connection.setMemoryMode(true);
            }
            // ダウンロード完了通知
            public void onFinish(final HttpConnection connection, int responseCode) {
                if (responseCode == -100 ||
                        responseCode == -99 ||
                        responseCode == 2) {
                    // Both outcomes are applied through handler after 2000 ms, so the wait bar
                    // stays up at least that long after the download ends. Codes other than these
                    // three and 0 post nothing, and the wait bar stays visible.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            Bitmap bmp = C.loadBitmap(TopPageActivity.this, R.drawable.network_error);
                            setEventImage(bmp, layout2, waitBar);
                        }
                    }, 2000);
                } else if (responseCode == 0) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            Bitmap bmp = C.loadBitmapMemory(connection.getData());
                            setEventImage(bmp, layout2, waitBar);

                            // The buffer is purged only after the bitmap has been decoded from it;
                            // moving this above loadBitmapMemory would decode empty data.
                            connection.purgeMemoryData();
                        }
                    }, 2000);
                }
            }
        }, null);
        int topBurPwi = this.width * 40/480;
        int topBurPhi = this.width * 40/480;
        Bitmap bmp = C.loadBitmap(this, R.drawable.icon_event_mini);
        bmp = Bitmap.createScaledBitmap(bmp, topBurPwi, topBurPhi, true);
        FrameLayout layout1 = new FrameLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                this.width * 240/480,
                topBarHeight/2
        );
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        layout.addView(layout1, layoutParams);
        ImageView icon = new ImageView(this);
        icon.setImageBitmap(bmp);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(topBurPwi, topBurPhi);
        iconParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        layout1.addView(icon, iconParams);
        TextView title = new TextView(this);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, C.spScale(14.0f) * C.tabletScale());
        title.setMinLines(1);
        title.setMaxLines(2);
        title.setEllipsize(TruncateAt.END);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        title.setText(topBarData.title);
        FrameLayout.LayoutParams title_layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        title_layoutParams.leftMargin = topBurPwi;
        layout1.addView(title, title_layoutParams);

        TextView contents = new TextView(this);
        contents.setGravity(Gravity.CENTER_VERTICAL);
        contents.setTextColor(GRAY_COLOR);
        contents.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) C.iosScale(20));
        contents.setText("登録中のイベントをチェック");
        contents.setEllipsize(TruncateAt.END);
        contents.setMinLines(1);
        contents.setMaxLines(2);
        FrameLayout.LayoutParams contents_layoutParams = new FrameLayout.LayoutParams(
                this.width * 240/480,
                topBarHeight/2);
        contents_layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layout.addView(contents, contents_layoutParams);

        final EventData final_data = topBarData;

        View view = new View(this);
        view.setClickable(true);
        view.setBackgroundResource(R.drawable.normal_white_selector);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GA.obj().category("UI").action("Select").label("Event").send();
                C.uiSoundOK();
                headerView.updateLeftButton(0);
                showCategoryDetail(final_data.title, final_data.categoryId, final_data.contentId, true);
            }
        });
        FrameLayout.LayoutParams view_layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layout.addView(view, view_layoutParams);

        return layout;
    }

    /**
     * 特定イベント画像追加.
     */
    private void setSpecialEventData(EventData data, int phase) {
        // phase is the row index below the top image; see the margin computed next.
        FrameLayout topEvent = makeTopEvent(data);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, topBarHeight);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Bars stack below the top image, one topBarHeight per phase. With an image height of 400
        // and a bar height of 120, phase 2 gives a margin of 640. topImage must already have
        // layout params with a set height.
        layoutParams.topMargin = topImage.getLayoutParams().height + (phase * topBarHeight);
        frame.addView(topEvent, layoutParams);
    }
    /**
     * イベントイメージ追加.
     */
    private void setEventImage(Bitmap bmp, final FrameLayout layout2, ProgressBar waitBar) {
        waitBar.setVisibility(View.GONE);

        FrameLayout eventImage = (FrameLayout) layout2.findViewById(R.id.top_event_image);
        // 特定イベント画像追加
        ImageView imageView = new ImageView(this);
        // The event image is 4 dp smaller than its box on each axis. This relies on the box's
        // layout params set when it was added in makeTopEvent. If dpScale(4F) gives 8, a 300 x 116
        // box holds a 292 x 108 image.
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                eventImage.getLayoutParams().width - (int)C.dpScale(4F),
                eventImage.getLayoutParams().height - (int)C.dpScale(4F)
        );
        imageParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(imageParams);
        imageView.setImageBitmap(bmp);
        eventImage.addView(imageView);

        // ボタンイベント処理
        View hitView = new View(this);
        hitView.setBackgroundResource(R.drawable.normal_white_selector);
        hitView.setClickable(true);
        eventImage.addView(hitView);
        hitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                C.uiSoundOK();
                GA.obj().category("UI").action("Select").label("Event").send();
                headerView.updateLeftButton(1);
                headerView.updateRightButton(8);
            }
        });
        // The whole box fades in, the tap overlay included.
        eventImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_appear));
    }

    /**
     * 週間天気を表示する.
     */
    public void openWeather() {
        // Setting scrollFlag blocks theater taps until it is cleared again. weatherData is static
        // and must be loaded before this is called.
        scrollFlag = true;
        headerView.updateLeftButton(0);
        showWeeklyWeather(weatherData.item);
    }



    public static class CategoryTextData {
        public String firstText;
        public String secontText;
        public int inColor;
        public int outColor;
        public float topWidth;
        public float topHeight;
        public String topText;
        public int topFontSizeSp;
        public int fontSizeSp;
        public float totalWidth;
    }


    //ウェザーリボン
    public static class WeatherViews {
        FrameLayout weatherFirstView;
        LinearLayout topWeatherContainer;
        View weatherCoverView;
        FrameLayout weatherItemView;
        RibbonButton rightButton;
    }

    private static class RibbonButton {
    }

    public FrameLayout makeWeatherLeft() {
        FrameLayout ret = new FrameLayout(this);
        ret.setId(R.id.top_weather_layout);

        //Set tag
        WeatherViews views = new WeatherViews();
        ret.setTag(views);

        //LinearLayout
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Sized from the 480-wide layout. Width 1080 gives 562 by 198.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            width * 250 / 480, width * 88 / 480);
        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        ret.addView(linearLayout, lp);
        views.topWeatherContainer = linearLayout;

        //ItemView.
        FrameLayout weatherItemView = new FrameLayout(this);
        weatherItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while scrolling or while the progress dialog is showing.
                if(scrollFlag==true)return;
                if(progressDialog!=null&&progressDialog.isShowing())return;
                C.uiSoundOK();
                openWeather();
            }
        });
        views.weatherItemView = weatherItemView;

        //First View
        FrameLayout weatherFirstView = new FrameLayout(this);
        weatherFirstView.setBackgroundResource(R.drawable.i_top_weather);
        lp = new FrameLayout.LayoutParams(
            width * 240 / 480, width * 81 / 480);
        lp.gravity = Gravity.CENTER;
        ret.addView(weatherFirstView, lp);
        views.weatherFirstView = weatherFirstView;

        //Cover view over the whole frame
        View coverView = new View(this);
        // Added last with default match-parent params, so it lies over the whole frame and takes
        // touches first.
        ret.addView(coverView);
        coverView.setBackgroundResource(R.drawable.normal_white_selector);
        setWeatherClick(coverView);
        views.weatherCoverView = coverView;

        return ret;
    }

    public void updateWeatherView(View view) {
        // The tag must be the WeatherViews set in makeWeatherLeft.
        WeatherViews views = (WeatherViews) view.getTag();
        String weatherArea = PreferenceManager.getWeatherArea();
        // With no area chosen, the first view and its cover stay in place of the weather item.
        if (weatherArea == null) {
            //No area yet. Show first view
            views.weatherFirstView.setVisibility(View.VISIBLE);
            views.topWeatherContainer.setVisibility(View.GONE);
        }
        else {
            views.weatherFirstView.setVisibility(View.GONE);
            views.weatherCoverView.setVisibility(View.GONE);
            views.topWeatherContainer.setVisibility(View.VISIBLE);
            // Clearing first detaches the item view, so it can be added again on every update.
            views.topWeatherContainer.removeAllViews();
            views.topWeatherContainer.addView(views.weatherItemView);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                width * 240 / 480, width * 88 / 480);
            lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            views.weatherItemView.setLayoutParams(lp);
            // weatherData must already be loaded when an area is set.
            WeatherManager.createWeatherItem(this, views.weatherItemView,
                weatherData.item, true, true, weatherData.strDate);

            //RIBBON
            lp = new LinearLayout.LayoutParams(
                width * 88 / 480, width * 88 / 480);
            lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            // Width 480 gives 250, the same width as the container.
            int realWidth = width * 250 / 480;
            if (views.weatherCoverView != null) {
                views.weatherCoverView.getLayoutParams().width = realWidth;
            }
        }
    }

    //Splits the name into a large first character and up to two lines, and measures them
    public static CategoryTextData getTextData(String text, int inColor, int outColor,
                                               int topFontSizeSp, int fontSizeSp) {
        CategoryTextData ret = new CategoryTextData();
        ret.inColor = inColor;
        ret.outColor = outColor;
        ret.topFontSizeSp = topFontSizeSp;
        ret.fontSizeSp = fontSizeSp;

        String[] texts;

        // Spaces take priority over newlines, and only the first two pieces are used. A null text
        // throws.
        if (text.contains(" ")) {
            texts = text.split(" ");
        }
        else if (text.contains("\n")) {
            texts = text.split("\n");
        }
        else {
            // Without separators, text longer than five characters is split after the fifth.
            // "abcdefgh" becomes "abcde" and "fgh".
            if (text.length() > 5) {
                texts = new String[]{
                    text.substring(0, 5),
                    text.substring(5, text.length())
                };
            }
            else {
                texts = new String[]{text};
            }
        }

        // An empty first piece, as with a leading space, leaves no large first character.
        if (TextUtils.isEmpty(texts[0])) {
            ret.topText = "";
            ret.firstText = "";
        }
        else {
            // The first character is drawn in the larger top font, and the rest of the piece
            // follows it.
            ret.topText = texts[0].substring(0, 1);
            ret.firstText = texts[0].substring(1, texts[0].length());
        }

        ret.secontText = null;
        if (texts.length > 1) {
            ret.secontText = texts[1];
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(C.spScale(topFontSizeSp));
        ret.topWidth = paint.measureText(ret.topText);
        // The advance width of a full-width character is used as the height of the large
        // character.
        ret.topHeight = paint.measureText("\u3042");

        paint.setTextSize(C.spScale(fontSizeSp));
        float firstWidth = paint.measureText(ret.firstText);
        // Integer arithmetic, so a size of 15 gives 20.
        float pad = fontSizeSp * 4 / 3;
        float firstLine = firstWidth + pad;
        float secondLine;
        if (texts.length > 1) {
            secondLine = paint.measureText(ret.secontText) + pad;
        }
        else {
            secondLine = 0.0f;
        }
        // The large character's width plus the wider of the two lines.
        ret.totalWidth = ret.topWidth + (firstLine > secondLine ? firstLine : secondLine);

        return ret;
    }


    //カテゴリーオンクリックリスナーの設定
    private void setCategoryOnclickListner(final ImageView scrollIcon, final int index,
                                           final int selectResource, final int defaultResource,
                                           final boolean autoFlag) {
        //タッチイベント
        scrollIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Analytics labels exist only for indexes 0 to 4. Other indexes send nothing but
                // still switch.
                switch (index) {
                    case 0:
                        GA.obj().category("UI").action("Select").label("Special").send();
                        break;
                    case 1:
                        GA.obj().category("UI").action("Select").label("News").send();
                        break;
                    case 2:
                        GA.obj().category("UI").action("Select").label("Movie").send();
                        break;
                    case 3:
                        GA.obj().category("UI").action("Select").label("Event").send();
                        break;
                    case 4:
                        GA.obj().category("UI").action("Select").label("Weather").send();
                        break;
                }
                categoryOnclick(scrollIcon, index, selectResource, defaultResource, autoFlag, -1, true);
            }
        });
    }

    private void categoryOnclick(final ImageView scrollIcon, final int index, final int selectResource, final int defaultResource, final boolean autoFlag, final int middleTarget, final boolean autoPickUpMoveFlag) {
        //カテゴリーをタッチした時
        if (this.selectIcon != scrollIcon) {
            if (this.selectIcon != null)
                this.selectIcon.setImageResource(this.selectResource);
            // Drops every pending runnable, so a quick second tap cannot build a stale page or run
            // the earlier arrow-hide timer.
            handler.removeCallbacksAndMessages(null);
            scrollIcon.setImageResource(selectResource);
            this.selectIcon = scrollIcon;
            // Holds the unselected resource of the new icon so the next switch can restore it.
            this.selectResource = defaultResource;
            this.selectCategoryIndex = index;
            this.categoryPageChanging = true;
            
            PreferenceManager.setContentsIndex(index);

            int delayTime = 0;
            // The 200 ms delay lets the disappear animation play before the row is rebuilt.
            if (autoFlag) {
                childContainer.startAnimation(disappearAnimation);
                delayTime = 200;
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int carno = index;

                    Drawable drawable = C.getDrawable(getResources(), R.drawable.category_bar);
                    drawable.setColorFilter(getColorFromIndex(carno), PorterDuff.Mode.SRC_ATOP);
                    middleFrame.setBackground(drawable);

                    drawable = C.getDrawable(getResources(), R.drawable.category_arrow);
                    drawable.setColorFilter(getColorFromIndex(carno), PorterDuff.Mode.SRC_ATOP);
                    arrow.setBackground(drawable);

                    int arrowWidth = arrow.getLayoutParams().width;
                    ((FrameLayout.LayoutParams) arrow.getLayoutParams()).leftMargin =
                        width / 10 + width / 5 * carno - arrowWidth / 2;

                    childContainer.removeAllViews();
                    categoryContainer.removeAllViews();

                    // The index must be valid in categoryList, and that entry's middleCategoryList
                    // must be non-null, or the loop below throws.
                    CategoryData catdata = categoryList.get(carno);
                    ArrayList<MiddleCategoryData> list = catdata.middleCategoryList;

                    currentMiddleCategoryList = list;

                    // -1 means no target item, so the first pick-up is used.
                    if (middleTarget == -1) {
                        pickUpIndex = 0;
                    }
                    else {
                        pickUpIndex = middleTarget;
                    }
                    
                    int count = 0;
                    for (MiddleCategoryData centerTab : list) {
                        // Default is 3.5 buttons per screen (1080 gives 308), so longer lists
                        // scroll. Two or fewer fill halves, three fill thirds.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (width / 3.5f), buttonHeight);
                        lp.gravity = Gravity.CENTER;

                        if (list.size() <= 2) {
                            lp.width = width / 2;
                        }
                        else if (list.size() <= 3) {
                            lp.width = width / 3;
                        }

                        FrameLayout base = new FrameLayout(TopPageActivity.this);
                        base.setLayoutParams(lp);

                        MiddleCategoryTextView textView = new MiddleCategoryTextView(TopPageActivity.this);
                        textView.textData = getTextData(centerTab.name, Color.rgb(60, 60, 60), Color.WHITE, 32, 15);

                        // Widens the button so its label fits.
                        if (textView.textData.totalWidth > lp.width) {
                            base.getLayoutParams().width = (int) textView.textData.totalWidth;
                        }
                        base.addView(textView);

                        View coverView = new View(TopPageActivity.this);
                        coverView.setClickable(true);
                        coverView.setBackgroundResource(R.drawable.category_button_selector);
                        coverView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    // The first touch stops automatic pick-up cycling. Returning
                                    // false lets the click still go through.
                                    if (TopPageActivity.this.autoPickUpMoveFlag) {
                                        TopPageActivity.this.autoPickUpMoveFlag = false;

                                        if (updatePickUpTask != null) {
                                            updatePickUpTask.cancel(true);
                                        }
                                        hidePickUpIcon();
                                    }
                                }
                                return false;
                            }
                        });

                        base.addView(coverView);

                        //Tint the ribbon with the category color
                        Bitmap orgbmp = C.loadBitmap(TopPageActivity.this, R.drawable.category_ribbon);
                        int w = orgbmp.getWidth();
                        int h = orgbmp.getHeight();
                        int[] pixels = new int[w * h];

                        // Recolours the ribbon with the item's back colour, using the source red
                        // channel as brightness and keeping alpha. Below 128 it scales from black
                        // to the colour; at 128 and above it blends towards white. With cr=200,
                        // c=64 gives r=100, and c=192 gives 55*64/128+200=227.
                        int cr = Color.red(centerTab.backColor);
                        int cg = Color.green(centerTab.backColor);
                        int cb = Color.blue(centerTab.backColor);
                        for (int x = 0; x < w; x++) {
                            for (int y = 0; y < h; y++) {
                                int dc = orgbmp.getPixel(x, y);
                                int da = Color.alpha(dc);
                                int r, g, b;
                                int c = Color.red(dc);
                                if (c < 128) {
                                    r = cr * c / 128;
                                    g = cg * c / 128;
                                    b = c * cb / 128;
                                }
                                else {
                                    c -= 128;
                                    r = (255 - cr) * c / 128 + cr;
                                    g = (255 - cg) * c / 128 + cg;
                                    b = cb + (255 - cb) * c / 128;
                                }
                                pixels[y * w + x] = Color.argb(da, r, g, b);
                            }
                        }
                        Bitmap colorBmp = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
                        // Reusing the original nine-patch chunk keeps the ribbon's stretch areas
                        // on the recoloured bitmap.
                        NinePatch np = new NinePatch(colorBmp, orgbmp.getNinePatchChunk(), null);
                        textView.setBackground(new NinePatchDrawable(getResources(), np));

                        setMiddleCategoryOnclick(coverView, catdata.categoryId, centerTab);

                        childContainer.addView(base);

                        View pickupPicture = createPickUpFrame(centerTab, count);
                        categoryContainer.addView(pickupPicture);

                        // The pick-up frame takes the height left after the first topic item and
                        // the middle frame with its bottom margin. topicList must not be empty.
                        pickupPicture.getLayoutParams().height = MainTabActivity.contentsHeight
                            - topicList.get(0).getLayoutParams().height - middleFrame.getLayoutParams().height
                            - ((FrameLayout.LayoutParams) middleFrame.getLayoutParams()).bottomMargin;

                        count++;
                    }

                    if (autoFlag) {
                        childContainer.startAnimation(appearAnimation);
                    }

                    // Posted so the scrolls run after the new children are laid out.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (middleTarget == -1) {
                                childScrollView.scrollTo(0, 0);
                                categoryScrollView.scrollTo(0, 0);
                            }
                            else {
                                // Each pick-up page is one screen width wide.
                                categoryScrollView.smoothScrollTo(width * middleTarget, 0);
                                int target_x = 0;
                                // Sums the explicit widths of the buttons before pickUpIndex to
                                // find its offset.
                                for (int x = 0; x < (pickUpIndex); x++) {
                                    target_x += childContainer.getChildAt(x).getLayoutParams().width;
                                }
                                childScrollView.smoothScrollTo(target_x, 0);
                            }

                            // The auto-move flag and the page-changing state are only restored
                            // once the new page exists.
                            TopPageActivity.this.autoPickUpMoveFlag = autoPickUpMoveFlag;
                            categoryPageChanging = false;
                            showPickUpIcon();
                            if (updatePickUpTask != null) {
                                updatePickUpTask.cancel(true);
                            }
                        }
                    });

                    // Hides the category arrow image after 5 seconds, unless the next category
                    // change removes this callback first.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            categoryArrowAnimationFlag = false;
                            categoryArrowImage.setVisibility(View.GONE);
                        }
                    }, 5000);
                }
            }, delayTime);
        }
    }

	@SuppressLint("SetJavaScriptEnabled")
	private View createPickUpFrame(MiddleCategoryData category, int index) {
		final PickUpData pickUp = category.pickUpData;

		final int i = index;
		WebViewClient webViewClient = null;

         FrameLayout frameLayout = (FrameLayout)getLayoutInflater().inflate(R.layout.category_frame, null);
         final  ProgressBar waitBar = (ProgressBar)frameLayout.findViewById(R.id.waitBar);
         LinearLayout webFrame = (LinearLayout)frameLayout.findViewById(R.id.webFrame);

         final WebView pickUpImage = (WebView)frameLayout.findViewById(R.id.webView);
         C.webViewFix(pickUpImage);
 		pickUpImage.getSettings().setJavaScriptEnabled(true);
 		C.setVerticalScrollbarOverlay(pickUpImage, true);
 		pickUpImage.setHorizontalScrollBarEnabled(false);

 		final LinearLayout titleLayout = (LinearLayout)frameLayout.findViewById(R.id.titleLayout);

         final ImageView titleIcon  = (ImageView)frameLayout.findViewById(R.id.titleIcon);
         ViewGroup.LayoutParams iconParams = titleIcon.getLayoutParams();
         // Icon side is width / 12, e.g. 60 for width 720. The title then takes the remaining 660
         // and a height of width / 8, or 90.
         iconParams.width = width / 12;
         iconParams.height = width / 12;

 		int icon = getIconResourceFromCategoryId(category.categoryId);
 		Drawable d = C.getDrawable(getResources(), icon);
         d.setBounds(0, 0, width / 12, width / 12);
         titleIcon.setImageDrawable(d);

         final TextView titleText = new TextView(this);
         titleLayout.addView(titleText);
         titleText.setGravity(Gravity.CENTER_VERTICAL);
         ViewGroup.LayoutParams textlayoutParams = titleText.getLayoutParams();
         textlayoutParams.width = width - width / 12;
         textlayoutParams.height = width / 8;

         TextView text    = (TextView)frameLayout.findViewById(R.id.text);
         ViewGroup.LayoutParams textParams = text.getLayoutParams();
         textParams.width    = width;
         textParams.height    = width / 8;
         text.setText(pickUp.text);
         text.setTextSize(C.tabletScale() * 14);

         TextView copyright = (TextView)frameLayout.findViewById(R.id.copyright);
         copyright.getLayoutParams().width    = width;

  		 if(pickUp.copyright != null && pickUp.copyright.length() > 0) {
  		  copyright.setVisibility(View.VISIBLE);
  		  copyright.setText(pickUp.copyright);
  		 } else {
  		  copyright.setVisibility(View.GONE);
  		 }

         // Requires topicList to have at least one item.
         int typeGuideHeight 		= topicList.get(0).getLayoutParams().height;
         int categoryScrollHeight 	= middleFrame.getLayoutParams().height;
         int bottomMarginHeight 	= ((FrameLayout.LayoutParams)middleFrame.getLayoutParams()).bottomMargin;
         // Frame height is whatever is left of contentsHeight after the topic bar, the category
         // scroller, the title row, the text row and the bottom margin. With contentsHeight 1000,
         // topic bar 80, scroller 200, width 720 (both rows 90) and margin 40, that gives
         // 1000-80-200-90-90-40 = 500.
         int pickupFrameHeight = MainTabActivity.contentsHeight - typeGuideHeight - categoryScrollHeight - textlayoutParams.height - textParams.height - bottomMarginHeight;

         View e = frameLayout.findViewById(R.id.pickUpFrame);
         e.getLayoutParams().width    =  width;
         e.getLayoutParams().height    = pickupFrameHeight;
         ((FrameLayout.LayoutParams)e.getLayoutParams()).topMargin = textlayoutParams.height;

         webViewClient = new WebViewClient() {
 			@Override
 			public void onPageStarted(WebView view, String url, Bitmap favicon) {
 				super.onPageStarted(view, url, favicon);
 			}
             @Override
             public void onPageFinished(WebView view, String url) {
                 super.onPageFinished(view, url);
                 waitBar.setVisibility(View.GONE);

                 // Cache and history are cleared after each load, then the page's onLoad runs to
                 // size the image.
                 view.clearCache(true);
                 view.clearHistory();
                 view.loadUrl("javascript:onLoad()");
                 view.startAnimation(AnimationUtils.loadAnimation(TopPageActivity.this, R.anim.alpha_appear));

                 // restart the automatic pick-up rotation once the current frame has loaded
                 if (autoPickUpMoveFlag && pickUpIndex == i) {
                 	// The previous task is cancelled first, so updatePickUpTask refers to at most
                 	// one live task.
                 	if (updatePickUpTask != null) {
                 		updatePickUpTask.cancel(true);
                 	}
                 	updatePickUpTask = new UpdatePickUpTask();
                 	updatePickUpTask.execute();
                 }

             }
         };
         pickUpImage.setWebViewClient(webViewClient);

 		// Transparent, so the frame behind shows until the image loads.
 		pickUpImage.setBackgroundColor(Color.parseColor("#00000000"));
         pickUpImage.getLayoutParams().width    =  width;
         webFrame.getLayoutParams().height    = pickupFrameHeight;
         ((FrameLayout.LayoutParams)webFrame.getLayoutParams()).topMargin = textlayoutParams.height;

         handler.post(new Runnable() {
 			public void run() {
 				String html;
 				titleText.setText(pickUp.title);
 				titleText.setTextSize(C.tabletScale() * 16);
 				titleText.setTextColor(getCategoryFontColor(pickUp.categoryId));
 				if("uranai".equals(pickUp.target)) {
 			         html =
 			                 "<body marginwidth='0' marginheight='0' style='overflow: hidden;'><center>" +
 			                 "<img style='height:" + C.pixelsDP(pickUpImage.getHeight());
		                 // With width 720 and a WebView height of 480, this is (640 - 720*360/480)
		                 // / 2 = (640 - 540) / 2 = 50. The image then shifts left by 50 and is
		                 // clipped at 50. When the value is zero or below, the clip edge is
		                 // "auto". The WebView height must be nonzero when this runs, or the
		                 // integer division throws.
		                 int imgTranslate = ((640 - (width * 360 / pickUpImage.getHeight())) / 2);

		                 html += "px; margin: 0 0 0 " + C.pixelsDP(-imgTranslate) + "px;" +
		                         "position:absolute;clip:rect(auto auto auto " + (imgTranslate <= 0 ? "auto" : C.pixelsDP(imgTranslate)) + ");'";
 					        html += "src='" +
 					                TextUtils.htmlEncode(pickUp.imageUrl == null ? "" : pickUp.imageUrl) +
 			                 "'></center></body>";

 				} else {
 			         // onLoad is called from onPageFinished. If the image is wider than the view
 			         // in proportion, it is fitted to the view width and centred vertically with
 			         // vspace. Otherwise it keeps the fixed height set on the img tag.
 			         html = "<html><head><script language=\"javascript\">" +
 			                 "function onLoad() {" +
 			                 "if(img.naturalWidth * " + pickUpImage.getHeight() + " / " + pickUpImage.getWidth() + "> img.naturalHeight){" +
 			                 "img.width=" + C.pixelsDP(pickUpImage.getWidth()) + ";" +
 			                 " img.height=" + C.pixelsDP(pickUpImage.getWidth()) + " * img.naturalHeight / img.naturalWidth;" +
 			                 " img.vspace=(" + C.pixelsDP(pickUpImage.getHeight()) + " - img.height) / 2;}}" +
 			                 "</script>" +
 			                 "</head><body topmargin='0' leftmargin='0' marginwidth='0' marginheight='0'>" +
 			                 "<center><img id='img' height='" +
 			                 C.pixelsDP(pickUpImage.getHeight()) +
 			                 "px;'src='" +
 			                 TextUtils.htmlEncode(pickUp.imageUrl == null ? "" : pickUp.imageUrl) +
 			                 "'/></center></body></html>";
 			     }
 				 log.i("html=" + html);
                 pickUpImage.loadData(html, "text/html", "utf-8");

 			}
 		});

 		e.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				showPickUp(pickUp);
 			}
 		});

 		e.setOnTouchListener(new View.OnTouchListener() {
 			@Override
 			public boolean onTouch(View v, MotionEvent event) {
 	        	// A touch stops the automatic rotation. Returning false lets the click listener
 	        	// still open the pick-up.
 	        	if (event.getAction() == MotionEvent.ACTION_DOWN) {
 	        		categoryTouchX = event.getRawX();

 	        		autoPickUpMoveFlag = false;
 	        		if (updatePickUpTask != null) {
 	            		updatePickUpTask.cancel(true);
 	            	}
 	        	}
 				return false;
 			}
 		});

         return frameLayout;
	}

	private void updatePickUpData(int duration){
		if (duration > 0)
		{
			categoryScrollView.smoothScrollTo(width * pickUpIndex, 0, duration);
		}
		else
  		{
  			categoryScrollView.smoothScrollTo(width * pickUpIndex, 0);
  		}
  		int px = 0;
		// Scroll offset is the total width of the children before pickUpIndex, e.g. widths 100 and
		// 120 with index 2 give 220. pickUpIndex must not exceed the child count.
		for (int j = 0; j < pickUpIndex; j++) {
          View child = childContainer.getChildAt(j);
          px += child.getLayoutParams().width;
		}
		childScrollView.smoothScrollTo(px, 0);
		showPickUpIcon();
     	autoPickUpMoveFlag = true;
     	if (updatePickUpTask != null) {
     		updatePickUpTask.cancel(true);
     	}
     	updatePickUpTask = new UpdatePickUpTask();
     	updatePickUpTask.execute();
	}

	public void showPickUp(PickUpData data) {
		final PickUpData d = data;
		autoPickUpMoveFlag = false;

		hidePickUpIcon();

		// scrollFlag is set before navigating, and an open progressDialog also blocks. This
		// ignores repeated taps until the flag is cleared.
		if (!scrollFlag && (progressDialog == null || !progressDialog.isShowing())) {
			scrollFlag = true;
			GA.obj().category("UI").action("Select").label("Article").send();
			headerView.updateLeftButton(View.VISIBLE);
			if("detail".equals(d.target) || "detail_custom".equals(d.target)){
				showCategoryDetail(data.title, data.categoryId, data.contentId, true);
			}else if("uranai".equals(d.target)){
			}else if("weather".equals(d.target)){
				weatherSearch(data.title);
			}else if("special_top".equals(d.target)){
				showSpecialTop(data.title, data.contentId, true);
			}
		}
	}

	private void hidePickUpIcon(){
		if (pickUpIcon != null && pickUpIcon.getVisibility() == View.VISIBLE) {
			// fade out the pickUpIcon
    		Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha_disappear);
    		anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					pickUpIcon.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationStart(Animation animation) {

				}
    		});
       		pickUpIcon.startAnimation(anim);
		}
	}

	private void showPickUpIcon(){
		int translate = 0;
		for (int j = 0; j < pickUpIndex; j++) {
          View child = childContainer.getChildAt(j);
          translate += child.getLayoutParams().width;
		}

		// The icon only moves once the target lies past the child strip's maximum scroll. With a
		// strip width of 1000 and a screen width of 720, the maximum scroll is 280. If the
		// children before pickUpIndex sum to 400, the left margin is 400-280 = 120. Any sum of 280
		// or less gives 0.
		if (pickUpIndex > 0 && translate > (childContainer.getWidth() - width)) {
			translate = translate - (childContainer.getWidth() - width);
		}
		else {
			translate = 0;
		}
		((FrameLayout.LayoutParams)pickUpIcon.getLayoutParams()).leftMargin = translate;
        pickUpIcon.setVisibility(View.GONE);
		final Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha_appear);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				pickUpAnimationFlag = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The fade-out is scheduled 700 ms later and skipped if another fade-in has
				// started meanwhile.
				pickUpAnimationFlag = false;
				handler.postDelayed(new Runnable() {
					public void run() {
						if (!pickUpAnimationFlag) {
							hidePickUpIcon();
						}
					}}, 700);
			}
		});
		handler.post(new Runnable() {
			public void run() {
				pickUpIcon.setVisibility(View.VISIBLE);
				pickUpIcon.startAnimation(anim);
			}});
	}

	/**
	 * Returns true when a navigation was started. Returns false when blocked or when the target is
	 * not one of the listed values.
	 */
	public boolean showMiddleCategory(String mercatorId, MiddleCategoryData middleCategoryData){
		final MiddleCategoryData data = middleCategoryData;
		final String mercatorId2 = mercatorId;
		if (!scrollFlag && (progressDialog == null || !progressDialog.isShowing())) {
	  		scrollFlag = true;
	  		GA.obj().category("UI").action("Select").label("Category").send();
	  		headerView.updateLeftButton(View.VISIBLE);

	  		StringBuilder sb = new StringBuilder();
	   		if("list".equals(data.target) || "list_custom".equals(data.target)){
		  		sb.append(MyApplication.getServerUrl("category_search"));
	     		sb.append("?ctl=category_search");
	     		sb.append("&category_id=").append(mercatorId);
	     		sb.append("&middle_category_id=").append(data.middleCategoryId);

	      		// The path is captured before the paging and device parameters, so it holds only
	      		// the category query.
	      		String path = sb.toString();
	      		sb.append("&page=1&num=").append(10);
	      		sb.append(MyApplication.getDeviceIdRequestParam());
				boolean isMovie = isMovie(mercatorId2);
	      		categorySearch(sb.toString(), data.name, getColorFromCategoryId(mercatorId2), View.VISIBLE, isMovie, 1, path, true);
	   		}else if("uranai".equals(data.target)){
	        }else if("weather".equals(data.target)){
				weatherSearch(data.name);
	        }else if("special_top".equals(data.target)) {
	        	showSpecialTop(data.name, data.middleCategoryId, true);
	        }else if("detail".equals(data.target)) {
	        	showCategoryDetail(data.name, mercatorId, data.middleCategoryId, true);
	        }else {
	        	return false;
	        }
			return true;
		}
		return false;
	}

	private void setMiddleCategoryOnclick(View frameLayout, String mercatorId, MiddleCategoryData middleCategoryData) {
		final MiddleCategoryData data = middleCategoryData;
		final String mercatorId2 = mercatorId;

	   frameLayout.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
	    	showMiddleCategory(mercatorId2, data);
	    }
	   });

	}

	// 左右スライド用（下層へ移動）
	private void slideLeft(){

        _slide_back = false;

        Animation in  = AnimationUtils.loadAnimation(this, R.anim.translate_left_in);
        Animation out = AnimationUtils.loadAnimation(this, R.anim.translate_left_out);

        in.setAnimationListener(this);
        flipper.setInAnimation(in);
        flipper.setOutAnimation(out);

        flipper.showNext();

        change_title(2);
    }

	private void slideRight(){
		slideRight(false);
	}

	// 左右スライド用（上層へ移動）
	private void slideRight(boolean immediate){

		// _slide_back is set only when returning to a list with a single entry.
		if (currentTopicList.size() == 1) {
			_slide_back = true;
		}
        Animation in  = AnimationUtils.loadAnimation(this, R.anim.translate_right_in);
        Animation out = AnimationUtils.loadAnimation(this, R.anim.translate_right_out);
        // Zero duration makes the flip instant, while the in-animation listener still fires.
        if(immediate){
        	in.setDuration(0);
        	out.setDuration(0);
        }

        in.setAnimationListener(this);
        flipper.setInAnimation(in);
        flipper.setOutAnimation(out);

        flipper.showPrevious();

        change_title(2);
    }

	private void showNext(){
		flipper.setInAnimation(null);
		flipper.setOutAnimation(null);

		flipper.showNext();
        change_title(2);
	}

	/**
	 * The flipper alternates between layout1 and layout2, and the view goes into whichever one is
	 * not showing. currentTopicList must be non-empty, since its last entry records the view.
	 */
	private void updateNextView(View view){

		ImageCache.clearCache();

		autoPickUpMoveFlag = false;
		if(flipper.getCurrentView() == layout1){
			layout2.removeAllViews();
			layout2.addView(view);
		}else{
			layout1.removeAllViews();
			layout1.addView(view);
		}

		currentTopicList.get(currentTopicList.size() - 1).setContentsView(view);
	}

	private void addTopicListItem(String text, String contentId, int left){
		int listType = 1;

		// This local hides the screen-width field. It is the summed inner width of the existing
		// items, which is the scroll offset where the new item starts.
		int width = 0;
		for(TopicListItem item : currentTopicList){
			width += item.getInnerWidth();
		}

    	final TopicListItem item = new TopicListItem(this, listType, text, contentId, width);

		// Inserted at index 0, so the container's order is the reverse of currentTopicList.
		currentTopicContainer.addView(item.getView(), 0);

		final int px = width;
    	// The scroll to the new item waits for the delay given in left, in milliseconds.
    	handler.postDelayed(new Runnable() {
    		public void run() {
    			currentTopicScrollView.smoothScrollTo(px, 0);
    		}
    	}, left);

		currentTopicList.add(item);

		// Position of this item in currentTopicList, captured for the click handler.
		final int index = currentTopicList.size() - 1;

   	    item.setOnclickListner(new View.OnClickListener() {
    		public void onClick(View v) {
    			int viewCount = currentTopicContainer.getChildCount();

    			// Acts only when there are entries after the tapped one.
    			if (viewCount > (index + 1)
     					&& !scrollFlag && (progressDialog == null || !progressDialog.isShowing())) {
    				scrollFlag = true;
    				GA.obj().category("UI").action("Select").label("Log").send();
    					// Newer topics are inserted at child index 0, so the container holds them
    					// in reverse order. Removing from the front drops exactly the entries
    					// after the tapped one.
    					currentTopicContainer.removeViews(0, viewCount - (index + 1));

            			// drop every topic after the tapped one
            			while (currentTopicList.size() > (index + 1)) {
            				int jndex = currentTopicList.size() - 1;

            				if (currentTopicList.get(jndex).isStamprally()) {
            					log.i("rallyDetailView.removeCameraData check2");
            				}
            				currentTopicList.remove(jndex);
               			}

						final View e;
						// After trimming, index is the last entry.
						if(currentTopicList != null && currentTopicList.size() > 0 && currentTopicList.get(index).isCustomDetail()){
							 e = reloadCustomDetailLayout(currentTopicList.get(index).getContentsView());
			 				 updateNextView(e);
						}else{
							updateNextView(currentTopicList.get(index).getContentsView());
						}

  				   slideRight();
    			}
    		}
    });
	}
    
    
    private class CategorySearchItem{
    	private String calendarId, specialSpotId, tourId;
    	protected TextHeadData textHeadData;
    	protected String categoryId, imageUrl, contentId, target, target_url, specilaEventId, paramName, paramValue, referrer, name, text;

		private TwitterData twitterData = null;		
		private boolean specialSpotFlag = false;
		private boolean tourFlag = false;
		private boolean calendarFlag = false;
		
		/**
		 * Returns a query fragment to append after an existing parameter. It is "" when referrer
		 * is null or empty, otherwise "&referrer=" plus the UTF-8 URL-encoded value, so "a b"
		 * gives "&referrer=a+b".
		 */
		protected String getReferrer(){
			String ret = "";
			if(!TextUtils.isEmpty(referrer)){
				try {
					ret = "&referrer=" + URLEncoder.encode(referrer, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			return ret;
		}
    }

	/**
	 * Builds the list screen for one category search result. This covers the optional banner, the
	 * top image, the description or a spacer, the sort bar, and a paging list of items. An empty
	 * itemList shows only a no-results message.
	 */
	private void setCategorySearchLayout(final CategorySearchData categorySearchData,  final int page ,  final String baseUrl) {
		log.c();
		GA.pushScreen("top");
		setScreen("List");
		log.i("baseUrl=" + baseUrl);
		GA.obj().category("Screen").action("Show").label(baseUrl).send();
		headerView.updateLeftButton(0);
		final LinearLayout linearLayout = new LinearLayout(this);
		currentView.addView(linearLayout);
		linearLayout.setOrientation(1);
		((FrameLayout.LayoutParams) linearLayout.getLayoutParams()).gravity = 48;
		if (categorySearchData.itemList == null || categorySearchData.itemList.size() == 0) {
			TextView textView = new TextView(this);
			linearLayout.addView(textView);
			textView.setTextSize(18.0f);
			textView.setTextColor(-16777216);
			// The no-results message names the last entry of currentTopicList, so that list must
			// not be empty here.
			String text = currentTopicList.get(currentTopicList.size() - 1).getText();
			textView.setText(String.format(getResources().getString(R.string.search_none_message), text));
			textView.setPadding((int) C.dpScale(4.0f), 0, (int) C.dpScale(4.0f), 0);
			return;
		}
		final LinearLayout linearLayout2 = new LinearLayout(this);
		linearLayout2.setOrientation(1);
		if (categorySearchData.bannerData != null) {
			GA.obj().category("Screen").action("Show").label(categorySearchData.bannerData.id).send();
			FrameLayout frameLayout = new FrameLayout(this);
			linearLayout2.addView(frameLayout);
			final AsyncImageView asyncImageView = new AsyncImageView(this);
			View view = new View(this);
			frameLayout.addView(asyncImageView);
			frameLayout.addView(view);
			asyncImageView.setAdjustViewBounds(true);
			asyncImageView.requestImageCache(categorySearchData.bannerData.imageUrl);
			// The banner keeps a 320:50 ratio, so width 720 gives 112.
			frameLayout.getLayoutParams().height = (this.width * 50) / 320;
			view.setBackgroundResource(R.drawable.normal_white_selector);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GA.obj().category("Banner").action("Select").label(categorySearchData.bannerData.id).send();
					if ("list".equals(categorySearchData.bannerData.target) || "list_custom".equals(categorySearchData.bannerData.target)) {
						// scrollFlag is a static guard against opening two screens from rapid
						// taps. It is set before navigating and checked together with the shared
						// progress dialog.
						if (!scrollFlag && (progressDialog == null || !progressDialog.isShowing())) {
							scrollFlag = true;
							String serverUrl = MyApplication.getServerUrl("category_search");
							String param = "&" + categorySearchData.bannerData.paramName + "=" + categorySearchData.bannerData.paramValue;
							addParamAndCategorySearch(categorySearchData.bannerData.name, param, serverUrl + "?ctl=category_search", null, true , false );
						}
					} else if ("detail".equals(categorySearchData.bannerData.target) || "detail_custom".equals(categorySearchData.bannerData.target)) {

						if (scrollFlag || progressDialog != null && progressDialog.isShowing()) {
							return;
						}
						scrollFlag = true;
						showCategoryDetail(categorySearchData.bannerData.name, categorySearchData.bannerData.categoryId, categorySearchData.bannerData.contentId, true);

					} else if ("special_top".equals(categorySearchData.bannerData.target)) {

						if (scrollFlag || progressDialog != null && progressDialog.isShowing()) {
							return;
						}
						scrollFlag = true;

						showSpecialTop(categorySearchData.bannerData.name, categorySearchData.bannerData.specialEventId , true);

					} else if ("shop".equals(categorySearchData.bannerData.target)) {
						MyApplication.fromHomeFlag = true;
						goto_shop(categorySearchData.bannerData);
					} else {

						Uri uri = Uri.parse(categorySearchData.bannerData.targetUrl);

						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				}
			});

		}
		if (categorySearchData.topImageUrl != null) {
			FrameLayout frameLayout2 = new FrameLayout(this);
			linearLayout2.addView(frameLayout2);
			final WebView webView = new WebView(this);
			C.webViewFix(webView);
			final ProgressBar waitBar = new ProgressBar(this, null, android.R.attr.progressBarStyleSmallInverse);
			frameLayout2.addView(webView);
			frameLayout2.addView(waitBar);
			waitBar.getLayoutParams().width = -2;
			waitBar.getLayoutParams().height = -2;
			((FrameLayout.LayoutParams) waitBar.getLayoutParams()).gravity = 17;
			// The background is transparent until the image loads and fades in, so the header
			// behind shows through.
			webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
			C.setVerticalScrollbarOverlay(webView, true);
			webView.setHorizontalScrollBarEnabled(false);
			// Swallow move events so the image cannot be scrolled inside the list header.
			webView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					// Action 2 is ACTION_MOVE. Returning true only for moves lets taps through.
					return motionEvent.getAction() == 2;
				}
			});
			frameLayout2.getLayoutParams().width = this.width;
			// The header is as tall as the image scaled to full width, but never taller than two
			// thirds of the width. Non-positive sizes also fall back to two thirds, which avoids
			// dividing by zero below. With width 480: a 600x300 image gives 240, while a 600x500
			// image (600*2/3 = 400 < 500) is capped at 320.
			if (categorySearchData.topImageWidth <= 0 || categorySearchData.topImageHeight <= 0 || ((categorySearchData.topImageWidth * 2) / 3) < categorySearchData.topImageHeight) {
				frameLayout2.getLayoutParams().height = (this.width * 2) / 3;
			} else {
				frameLayout2.getLayoutParams().height = (this.width * categorySearchData.topImageHeight) / categorySearchData.topImageWidth;
			}
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView webView2, String str) {
					super.onPageFinished(webView2, str);
					waitBar.setVisibility(8);
					// The cache and history are cleared after each load, so the WebView keeps no
					// copy of the image page.
					webView2.clearCache(true);
					webView2.clearHistory();
					webView2.startAnimation(AnimationUtils.loadAnimation(TopPageActivity.this, R.anim.alpha_appear));
				}
			});
			// The img height is the frame height converted from pixels to dp and rounded (+0.5),
			// because the page measures in CSS pixels, not device pixels.
			webView.loadData("<html><head></head><body topmargin='0' leftmargin='0' marginwidth='0' marginheight='0'><center><img id='img' height='" + ((int) (C.pixelsDP(frameLayout2.getLayoutParams().height) + 0.5f)) + "px;'src='" + categorySearchData.topImageUrl + "'/></body></html>", "text/html", "utf-8");
		}
		if (categorySearchData.listDescription != null && categorySearchData.listDescription.length() > 0) {
			TextView textView2 = new TextView(this);
			textView2.setTextSize(15.0f);
			textView2.setTextColor(-16777216);
			textView2.setText(categorySearchData.listDescription);
			textView2.setPadding((int) C.dpScale(6.0f), (int) C.dpScale(6.0f), (int) C.dpScale(6.0f), 0);
			linearLayout2.addView(textView2);
		} else {
			View view2 = new View(this);
			linearLayout2.addView(view2);
			// When there is no description, a spacer of width/48 is used instead, so width 480
			// gives 10.
			view2.getLayoutParams().height = this.width / 48;
		}

		if (!TextUtils.isEmpty(categorySearchData.sortText)) {
			int sortHeight = (int) C.fhdScale(122.0f);
			TextView textView3 = new TextView(this);
			textView3.setText(categorySearchData.sortText);
			// Unit 0 is pixels, because iosScale already returns a pixel size.
			textView3.setTextSize(0, (int) C.iosScale(32.0f));
			textView3.setTextColor(-1);
			textView3.setGravity(17);
			textView3.setSingleLine(true);
			textView3.setEllipsize(TextUtils.TruncateAt.END);
			textView3.setBackgroundColor(getCategoryColor2("top"));
			linearLayout2.addView(textView3, new LinearLayout.LayoutParams(-1, sortHeight));
		}

		final ReloadListView reloadListView = new ReloadListView(this);
		reloadListView.setOnReloadListener(new ReloadBaseView.OnReloadListener() {
			@Override
			public void onReload() {
				GA.obj().category("UI").action("Pull").label("*pull*").send();
				// The pull-to-reload rebuilds the view from the same categorySearchData after 100
				// ms. It does not fetch again.
				currentView.removeView(linearLayout);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setCategorySearchLayout(categorySearchData, page, baseUrl);
					}
				}, 100);
			}
		});
		reloadListView.setCacheColorHint(0);
		reloadListView.setDivider(new PaintDrawable(-3355444));
		reloadListView.setDividerHeight((int) C.dpScale(1.0f));
		reloadListView.addHeaderView(linearLayout2);
		final View footer = inflater.inflate(R.layout.listview_footer, null);
		// The footer, which also enables paging, is added only when the first page came back full.
		if (categorySearchData.itemList.size() >= 10) {
			reloadListView.addFooterView(footer);
		}
		final CategorySearchAdapter categorySearchAdapter = new CategorySearchAdapter(this, R.layout.category_search_item, categorySearchData.rankingFlag);
		reloadListView.setAdapter(categorySearchAdapter);
		linearLayout.addView(reloadListView);
		((LinearLayout.LayoutParams) reloadListView.getLayoutParams()).weight = 1.0f;
		// Load the next page once the footer scrolls into view.
		reloadListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires only while a footer is still attached, the last row is on screen, and the
				// list is scrolled past its first row. A list whose rows all fit on the first
				// screen therefore never triggers a page load.
				if (reloadListView.getFooterViewsCount() > 0 && totalItemCount == visibleItemCount + firstVisibleItem && firstVisibleItem != 0) {
					// Only one page request runs at a time, and currentTask is shared by both
					// scroll listeners.
					if (currentTask == null || currentTask.getStatus() != AsyncTask.Status.RUNNING) {
						try {
							currentTask = new AsyncTask<Void, Void, CategorySearchData>() {
								@Override
								protected void onPostExecute(CategorySearchData data) {
									// A null result means the request or parse failed, and
									// removing the footer ends paging for this list.
									if (data != null) {
										updateCategorySearchLayout(reloadListView, categorySearchAdapter, footer, data, page + 1, baseUrl);
										return;
									}
									reloadListView.removeFooterView(footer);
								}

								@Override
								protected CategorySearchData doInBackground(Void... voids) {
									CategorySearchData data = null;
									// num=10 must match the footer threshold of 10 rows and the
									// short-page check in updateCategorySearchLayout.
									StringBuilder builder = new StringBuilder(baseUrl).append("&page=").append(page + 1).append("&num=").append(10).append(MyApplication.getDeviceIdRequestParam());
									try {
										InputStream stream = HttpConnection.urlConnection(builder.toString());
										Element documentElement = XmlParser.LoadXmlDocument(stream).getDocumentElement();
										data = parseCategorySearchList(documentElement);
										stream.close();
										return data;
									} catch (Exception e) {
										e.printStackTrace();
										return data;
									}
								}
							}.execute(new Void[0]);
						} catch (RejectedExecutionException e) {
						}
					}
				}
			}
		});
		reloadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				CategorySearchItem item = (CategorySearchItem) adapterView.getItemAtPosition(position);
				if (item == null || scrollFlag || (progressDialog != null && progressDialog.isShowing())) {
					return;
				}
				scrollFlag = true;
				GA.obj().category("UI").action("Select").label("Ranking").send();
				if ("list".equals(item.target) || "list_custom".equals(item.target)) {
					// The referrer, URL-encoded, is appended to the request parameters. It is
					// omitted when empty or when encoding fails.
					String param = "&" + item.paramName + "=" + item.paramValue + item.getReferrer();
					addParamAndCategorySearch(item.name, param, baseUrl, null, true , false );
				} else if ("special_top".equals(item.target)) {
					showSpecialTop(item.name, item.specilaEventId + item.getReferrer(), true);
				} else if ("web".equals(item.target)) {
					// Web items release the guard at once, so the next tap is accepted.
					scrollFlag = false;
					MyApplication.CONTENTS_DATA contents_data = new MyApplication.CONTENTS_DATA();
					contents_data.url = item.target_url;
					contents_data.type = "webcontents";
					contents_data.transition = "slide";
					MyApplication.dispContents(MainTabActivity.tabActivity, contents_data);
				} else {
					showCategoryDetail(item.name, item.categoryId, item.contentId + item.getReferrer(), true);
				}
			}
		});
		for (CategorySearchItem categorySearchItem : categorySearchData.itemList) {
			categorySearchAdapter.add(categorySearchItem);
		}
		if (categorySearchData.tagList == null || categorySearchData.tagList.size() <= 0) {
			if (!categorySearchData.genreDispFlag) {
				return;
			}
		}
	}

	/**
	 * Appends a loaded page to the adapter and arms loading of the next page.
	 */
	private void updateCategorySearchLayout(final ListView listView, final CategorySearchAdapter adapter, final View footer, final CategorySearchData data, final int page, final String baseUrl) {
		// Paging stops after a short page (fewer than the 10 requested) or at page 15, so at most
		// 150 rows are loaded.
		if (data.itemList.size() < 10 || page >= 15) {
			listView.removeFooterView(footer);
		}
		// The listener is replaced because each one captures a fixed page number. This one
		// requests page + 1.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (listView.getFooterViewsCount() > 0 && totalItemCount == visibleItemCount + firstVisibleItem && firstVisibleItem != 0) {
					if (currentTask == null || currentTask.getStatus() != AsyncTask.Status.RUNNING) {
						try {
							currentTask = new AsyncTask<Void, Void, CategorySearchData>() {
								@Override
								protected void onPostExecute(CategorySearchData data1) {
									if (data1 != null) {
										updateCategorySearchLayout(listView, adapter, footer, data1, page + 1, baseUrl);
										return;
									}
									listView.removeFooterView(footer);
								}

								@Override
								protected CategorySearchData doInBackground(Void... voids) {
									CategorySearchData data1 = null;
									StringBuilder builder = new StringBuilder(baseUrl).append("&page=").append(page + 1).append("&num=").append(10).append(MyApplication.getDeviceIdRequestParam());
									try {
										InputStream stream = HttpConnection.urlConnection(builder.toString());
										Element documentElement = XmlParser.LoadXmlDocument(stream).getDocumentElement();
										data1 = parseCategorySearchList(documentElement);
										stream.close();
										return data1;
									} catch (Exception e) {
										e.printStackTrace();
										return data1;
									}
								}
							}.execute(new Void[0]);
						} catch (RejectedExecutionException e) {
						}
					}
				}
			}
		});
		for (CategorySearchItem categorySearchItem : data.itemList) {
			adapter.add(categorySearchItem);
		}
	}

	/**
	 * Builds one tag button with a text view, a clickable overlay and a ribbon tinted to
	 * ribbonColor.
	 */
	private FrameLayout createTagFrame(String text, int ribbonColor, int columns, View.OnClickListener listener, String colorType) {
		// More than three columns gives width/3.5 per tag (720 gives 205). One to three columns
		// split the full width evenly.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (((float) this.width) / 3.5f), this.buttonHeight);
		layoutParams.gravity = 17;
		if (columns <= 1) {
			layoutParams.width = this.width;
		} else if (columns <= 2) {
			layoutParams.width = this.width / 2;
		} else if (columns <= 3) {
			layoutParams.width = this.width / 3;
		}
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.setLayoutParams(layoutParams);
		int inColor = Color.rgb(60, 60, 60);
		int outColor = -1;
		// Color type "1" replaces the caller's ribbon color with near-black and uses gray text.
		if ("1".equals(colorType)) {
			inColor = Color.rgb(180, 180, 180);
			outColor = Color.rgb(80, 80, 80);
			ribbonColor = Color.rgb(30, 30, 30);
		}
		MiddleCategoryTextView middleCategoryTextView = new MiddleCategoryTextView(this);
		middleCategoryTextView.textData = getTextData(text, inColor, outColor, 32, 15);
		// A tag widens past its column when its text does not fit.
		if (middleCategoryTextView.textData.totalWidth > layoutParams.width) {
			frameLayout.getLayoutParams().width = (int) middleCategoryTextView.textData.totalWidth;
		}
		frameLayout.addView(middleCategoryTextView);
		View view = new View(this);
		view.setClickable(true);
		view.setBackgroundResource(R.drawable.category_button_selector);
		view.setOnClickListener(listener);
		frameLayout.addView(view);

		// Tint the ribbon: dark pixels scale toward the color, light pixels blend from the color toward white.
		Bitmap ribbon = C.loadBitmap(this, R.drawable.category_ribbon);
		int[] pixels = new int[ribbon.getWidth() * ribbon.getHeight()];
		int red = Color.red(ribbonColor);
		int green = Color.green(ribbonColor);
		int blue = Color.blue(ribbonColor);
		for (int x = 0; x < ribbon.getWidth(); x++) {
			for (int y = 0; y < ribbon.getHeight(); y++) {
				int pixel = ribbon.getPixel(x, y);
				int alpha = Color.alpha(pixel);
				int shade = Color.red(pixel);
				int newBlue = 0;
				int newGreen = 0;
				int newRed = 0;
				// The source ribbon is treated as grayscale, read from its red channel. Dark
				// pixels scale from black to the color. Light pixels blend from the color to
				// white. With a color red of 200: shade 64 gives 100, and shade 192 gives 200 +
				// 55*64/128 = 227.
				if (shade < 128) {
					newRed = (shade * red) / 128;
					newGreen = (shade * green) / 128;
					newBlue = (shade * blue) / 128;
				} else {
					int lightness = shade - 128;
					newRed = red + (((255 - red) * lightness) / 128);
					newGreen = green + (((255 - green) * lightness) / 128);
					newBlue = blue + (((255 - blue) * lightness) / 128);
				}
				// The index is row-major, as Bitmap.createBitmap expects, even though x is the
				// outer loop.
				pixels[(y * ribbon.getWidth()) + x] = Color.argb(alpha, newRed, newGreen, newBlue);
			}
		}
		// Reusing the source nine-patch chunk keeps the ribbon's stretch regions and padding.
		NinePatch ninePatch = new NinePatch(Bitmap.createBitmap(pixels, ribbon.getWidth(), ribbon.getHeight(), Bitmap.Config.ARGB_8888), ribbon.getNinePatchChunk(), null);
		middleCategoryTextView.setBackground(new NinePatchDrawable(getResources(), ninePatch));
		return frameLayout;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1 and 6 act whatever the result code is, and 6 sets the item flag even when no
		// runnable is waiting; only code 8 checks for RESULT_OK.
		switch(requestCode) {
		case 0:
			if(frame != null)
				updateWeatherView(frame.findViewById(R.id.top_weather_layout));
			break;

		case 1:
			// Posting defers the runnable until after onActivityResult has returned.
			if(afterGetEffectRunnable != null)
				handler.post(afterGetEffectRunnable);
			break;

		case 6:
			PreferenceManager.setItemGetFlag(true);
			if(afterItemInfoRunnable != null) {
				handler.post(afterItemInfoRunnable);
			}
			break;

		case 8:
			if(resultCode == RESULT_OK) {
				// Both extras must be non-empty, or nothing is searched.
				final String word = data.getStringExtra("word");
				final String specialEventId = data.getStringExtra("specialEventId");
				if(!TextUtils.isEmpty(word) && !TextUtils.isEmpty(specialEventId)) {
					log.i("specialEventId=" + specialEventId);
					log.i("s=" + word);
					special_search(specialEventId, word, false);
				}
			}
			break;
		}
	}

	private static class MovieGenreData {
		private String genreId, genreName;
		private int color;

		private MovieGenreData(String genreId, String genreName, int color) {
			this.genreId = genreId;
			this.genreName = genreName;
			this.color = color;
		}
	}

	private void onMovieGenreClick(final MovieGenreData data, String url) {
		// The genre goes into the base url before paging is added, so the url passed last keeps
		// genre_id but not page, num or the device id.
		url += "&genre_id=" + data.genreId;

		categorySearch(url + "&page=" + 1 + "&num=" + 10
				+ MyApplication.getDeviceIdRequestParam(),
				data.genreName, "color_02", 0, false, 1, url, true);
	}

	private void addParamAndCategorySearch(String title, String param,
			String targetUrl, String color, boolean recordFlag, boolean searchCategoryInTitle) {
		String apiUrl = targetUrl;
		// Kept without page, num or the device id; for a param of "&area=5" it is targetUrl +
		// "&area=5", while apiUrl also gets "&page=1&num=10" and the device id param.
		String unEncodedUrl = apiUrl + param;

		apiUrl += param + "&page=" + 1 + "&num=" + 10
			+ MyApplication.getDeviceIdRequestParam();

		// A null color inherits the color of the last topic, so currentTopicList must not be empty
		// here.
		if(color == null) {
			TopicListItem currentTopic = currentTopicList.get(currentTopicList.size() - 1);
			color = currentTopic.getColor();
		}

		categorySearch(apiUrl, title, color, 0, false, 1, unEncodedUrl, recordFlag, searchCategoryInTitle);
	}

	// XMLからカテゴリ検索のレスポンスを解析
	private CategorySearchData parseCategorySearchList(Element doc) {
		CategorySearchData data = new CategorySearchData();

		// Any exception stops parsing, and the fields and items filled so far are still returned.
		try {

			// ランキング有無
			Element ele = (Element) doc.getElementsByTagName("RANKING_FLAG").item(0);
			if(ele != null && ele.getFirstChild() != null) {
				// 0以外ならランキングあり
				data.rankingFlag = !"0".equals(ele.getFirstChild().getNodeValue());
			}

			// This parser always leaves the genre hidden.
			data.genreDispFlag = false;

			ele = (Element) doc.getElementsByTagName("LIST_DESCRIPTION").item(0);
			if(ele != null && ele.getFirstChild() != null) {
				data.listDescription = ele.getFirstChild().getNodeValue();
			}

			ele = (Element) doc.getElementsByTagName("SORT_TEXT").item(0);
			if(ele != null && ele.getFirstChild() != null) {
				data.sortText = ele.getFirstChild().getNodeValue();
			}

			ele = (Element) doc.getElementsByTagName("BANNER").item(0);
			if(ele != null) {
				BannerData bannerData = new BannerData();

				bannerData.id = ele.getAttribute("ID");
				bannerData.imageUrl = ele.getAttribute("IMAGE_URL");
				bannerData.targetUrl = ele.getAttribute("TARGET_URL");

				bannerData.name = ele.getAttribute("NAME");
				bannerData.target = ele.getAttribute("TARGET");
				bannerData.categoryId = ele.getAttribute("CATEGORY_ID");
				bannerData.contentId = ele.getAttribute("CONTENT_ID");
				bannerData.specialEventId = ele.getAttribute("SPECIAL_EVENT_ID");
				bannerData.itemId = ele.getAttribute("ITEM_ID");

				Element requestEle = (Element) ele.getElementsByTagName("REQUEST").item(0);
				if(requestEle != null) {
					bannerData.paramName = requestEle.getAttribute("PARAM_NAME");
					bannerData.paramValue = requestEle.getAttribute("PARAM_VALUE");
				}

				data.bannerData = bannerData;
			}

			ele = (Element) doc.getElementsByTagName("TOP_IMAGE").item(0);
			if(ele != null) {
				data.topImageUrl = ele.getAttribute("URL");
				// getAttribute gives an empty string for an absent attribute, hence the length
				// check; a non-numeric size throws and ends the parse.
				if(ele.getAttribute("WIDTH") != null && ele.getAttribute("WIDTH").length() > 0) {
					data.topImageWidth = Integer.parseInt(ele.getAttribute("WIDTH"));
				}
				if(ele.getAttribute("HEIGHT") != null && ele.getAttribute("HEIGHT").length() > 0) {
					data.topImageHeight = Integer.parseInt(ele.getAttribute("HEIGHT"));
				}
			}

			ele = (Element) doc.getElementsByTagName("TAG_LIST").item(0);
			if(ele != null) {
				NodeList nodeList = ele.getElementsByTagName("TAG");
				if(nodeList != null && nodeList.getLength() > 0) {
					if(data.tagList == null) {
						data.tagList = new ArrayList<>();
					}

					for(int i = 0; i < nodeList.getLength(); i++) {
						CustomTagData tagData = new CustomTagData();

						Element tagEle = (Element) nodeList.item(i);
						tagData.name = tagEle.getAttribute("NAME");

						// A missing COLOR falls back to gray; Color.parseColor throws on a format
						// it does not know, which ends the parse.
						if(TextUtils.isEmpty(tagEle.getAttribute("COLOR")))
							tagData.color = Color.GRAY;
						else
							tagData.color = Color.parseColor(tagEle.getAttribute("COLOR"));

						tagData.target = tagEle.getAttribute("TARGET");

						Element requestEle = (Element) tagEle.getElementsByTagName("REQUEST")
								.item(0);

						// Each TAG needs a REQUEST child; without one, parsing stops here and the
						// remaining tags and all DATA items are lost.
						tagData.paramName = requestEle.getAttribute("PARAM_NAME");
						tagData.paramValue = requestEle.getAttribute("PARAM_VALUE");

						data.tagList.add(tagData);
					}
				}
			}

			// DATA_LIST is required; without it itemList stays empty.
			ele = (Element) doc.getElementsByTagName("DATA_LIST").item(0);
			NodeList dataList = ele.getElementsByTagName("DATA");

			for(int i = 0; i < dataList.getLength(); i++) {
				CategorySearchItem ci = new CategorySearchItem();

				Element e = (Element) dataList.item(i);
				ci.categoryId = e.getAttribute("CATEGORY_ID");
				ci.contentId = e.getAttribute("CONTENT_ID");
				ci.name = e.getAttribute("NAME");
				ci.target = e.getAttribute("TARGET");
				ci.target_url = e.getAttribute("TARGET_URL");
				ci.specilaEventId = e.getAttribute("SPECIAL_EVENT_ID");

				Element requestEle = (Element) e.getElementsByTagName("REQUEST").item(0);
				if(requestEle != null) {
					ci.paramName = requestEle.getAttribute("PARAM_NAME");
					ci.paramValue = requestEle.getAttribute("PARAM_VALUE");
				}

				// Each DATA needs an IMAGE child, or parsing stops at that item.
				ele = (Element) e.getElementsByTagName("IMAGE").item(0);
				ci.imageUrl = ele.getAttribute("URL");

				ele = (Element) e.getElementsByTagName("TEXT").item(0);
				ci.text = getNodeValue(ele);

				Element textHeadEle = (Element) e.getElementsByTagName("TEXT_HEAD").item(0);
				if(textHeadEle != null) {
					ci.textHeadData = new TextHeadData();
					ci.textHeadData.text = textHeadEle.getAttribute("TEXT");
					// The head text defaults to red when no COLOR is given.
					if(TextUtils.isEmpty(textHeadEle.getAttribute("COLOR")))
						ci.textHeadData.color = Color.RED;
					else
						ci.textHeadData.color = Color.parseColor(textHeadEle.getAttribute("COLOR"));
				}

				ele = (Element) e.getElementsByTagName("TWITTER").item(0);
				if(ele != null) {
					TwitterData twitterData = new TwitterData();

					Element officialEle = (Element) ele.getElementsByTagName("OFFICIAL").item(0);
					if(officialEle != null) {
						// Only "1" turns the display on; any other value, or an absent DISP,
						// leaves it off.
						twitterData.officialDispFlag = "1".equals(officialEle.getAttribute("DISP"));
						twitterData.officailSearchWord = officialEle.getAttribute("SEARCH_WORD");
					}

					Element commonEle = (Element) ele.getElementsByTagName("COMMON").item(0);
					if(commonEle != null) {
						twitterData.commonDispFlag = "1".equals(commonEle.getAttribute("DISP"));
						twitterData.commonHashTag = commonEle.getAttribute("HASH_TAG");
					}

					ci.twitterData = twitterData;
				}

				Element specialSpotEle = (Element) e.getElementsByTagName(
						"SPECIAL_SPOT").item(0);
				if(specialSpotEle != null) {
					ci.specialSpotId = specialSpotEle.getAttribute("ID");
					ci.specialSpotFlag = true;
				}

				Element tourEle = (Element) e.getElementsByTagName("TOUR").item(0);
				if(tourEle != null) {
					ci.tourId = tourEle.getAttribute("ID");
					ci.tourFlag = true;
				}

				Element calendarEle = (Element) e.getElementsByTagName("CALENDAR").item(0);
				if(calendarEle != null) {
					ci.calendarId = calendarEle.getAttribute("ID");
					ci.calendarFlag = true;
				}

				Element referrerEle = (Element) e.getElementsByTagName(
						"REFERRER").item(0);
				if(referrerEle != null) {
					ci.referrer = getNodeValue(referrerEle);
				}

				// Added only after every field has parsed, so a failing DATA is never half-added.
				data.itemList.add(ci);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	// カテゴリ検索のレスポンスを解析 areaの配列を解析
	private ArrayList<RegionData> parseCategoryAreaData(Element doc) {
		ArrayList<RegionData> list = new ArrayList<>();

		try {
			// Each AREA_LIST is one region; EVENT_COUNT must be an integer at both levels, or that
			// region and all later ones are dropped.
			NodeList nodeList = doc.getElementsByTagName("AREA_LIST");

			for(int i = 0; i < nodeList.getLength(); i++) {
				RegionData data = new RegionData();
				Element areaListEle = (Element) nodeList.item(i);
				data.regionId = areaListEle.getAttribute("ID");
				data.eventCount = Integer.parseInt(areaListEle.getAttribute("EVENT_COUNT"));

				data.regionName = getNodeValue((Element) areaListEle.getElementsByTagName("NAME").item(0));

				NodeList areaListNode = areaListEle.getElementsByTagName("AREA");
				for(int j = 0; j < areaListNode.getLength(); j++) {
					AreaData aData = new AreaData();
					Element areaEle = (Element) areaListNode.item(j);

					aData.areaId = areaEle.getAttribute("ID");
					aData.areaName = areaEle.getAttribute("NAME");
					aData.eventCount = Integer.parseInt(areaEle.getAttribute("EVENT_COUNT"));
					data.areaList.add(aData);
				}
				list.add(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	public void weather_area_select(String title, WeatherManager.WeatherList data, WeatherAreaView.Callback callback) {
		// Used only when the caller passes no callback; the weather layout passes its own.
		if(callback == null) {
			callback = new WeatherAreaView.Callback() {

				@Override
				public void onSelected(WeatherManager.WeatherItem item) {
					if(scrollFlag
							|| (progressDialog != null
							&& progressDialog.isShowing()))
						return;
					scrollFlag = true;
					showWeeklyWeather(item);
				}
			};
		}

		FrameLayout content = new FrameLayout(this);
		FrameLayout layout = new FrameLayout(this);
		content.addView(layout);

		WeatherAreaView v = new WeatherAreaView(this);
		v.onCreate(title, data, callback);
		layout.addView(v);

		String color = "color_04";

		addTopicListItem(title, color, 0);

		// The cast holds because layout was added to a FrameLayout, which gave it FrameLayout
		// params.
		FrameLayout.LayoutParams params =
				(FrameLayout.LayoutParams) layout.getLayoutParams();
		params.width = width;
		params.gravity = Gravity.TOP;
		layout.setLayoutParams(params);

		currentView = content;
		updateNextView(currentView);

		slideLeft();
	}

	private void showWeeklyWeather(WeatherManager.WeatherItem item) {
		final String url = MyApplication.getServerUrl("weather") + "?ctl=weather_weekly"
				+ "&area=" + item.areaCode + MyApplication.getDeviceIdRequestParam();

		FrameLayout content = new FrameLayout(this);
		FrameLayout layout = new FrameLayout(this);
		content.addView(layout);

		WeatherWeeklyView v = new WeatherWeeklyView(this);
		v.setId(2012);
		layout.addView(v);

		addTopicListItem(item.areaName + "の天気", "color_04", 0);

		FrameLayout.LayoutParams params =
				(FrameLayout.LayoutParams) layout.getLayoutParams();
		params.width = width;
		params.gravity = Gravity.TOP;
		layout.setLayoutParams(params);

		currentView = content;
		updateNextView(currentView);

		slideLeft();

		// 画面遷移の後に週間天気を取得
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new WeatherWeeklySearchTask(url).execute(new Void[0]);
			}
		}, 200);
	}

	private void setWeatherLayout(WeatherManager.WeatherData data) {
		// Does nothing until a view has been made current.
		if(currentView == null)
			return;

		WeatherManager.setWeatherLayout(this, new WeatherManager.Callback() {

			@Override
			public void onAreaClick(String title, int index, WeatherManager.WeatherList list) {
				if(scrollFlag
						|| (progressDialog != null
						&& progressDialog.isShowing()))
					return;
				scrollFlag = true;
				TopPageActivity.this.weather_area_select(title, list, new WeatherAreaView.Callback() {

					@Override
					public void onSelected(WeatherManager.WeatherItem item) {
						if(scrollFlag
								|| (progressDialog != null
								&& progressDialog.isShowing()))
							return;
						scrollFlag = true;
						TopPageActivity.this.showWeeklyWeather(item);
					}
				});
			}
		}, currentView, data);
	}

	private void showCategoryArea(String title, ArrayList<AreaData> list, final String baseUrl) {
		FrameLayout content = new FrameLayout(this);
		ScrollView scrollView = new ScrollView(this);
		content.addView(scrollView);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		scrollView.addView(layout);

		for(int i = 0; i < list.size(); i++) {
			final AreaData data = list.get(i);

			FrameLayout area = new FrameLayout(this);
			// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
			area.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

			TextView txt = new TextView(this);
			txt.setText(data.areaName + "(" + data.eventCount + "件)");
			txt.setTextSize(20);
			txt.setTextColor(Color.BLACK);

			FrameLayout.LayoutParams param;

			param = new FrameLayout.LayoutParams(-2, -2);
			param.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			// Margin scales with screen width; at 720 px it is 15 px.
			param.leftMargin = width / 48;
			area.addView(txt, param);

			// >
			ChevronView chev = new ChevronView(this, 18, 0);
			chev.setTextColor(Color.BLACK);

			param = new FrameLayout.LayoutParams(-2, -1);
			param.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			param.rightMargin = 8;
			area.addView(chev, param);

			View btn = new View(this);
			area.addView(btn);
			btn.setClickable(true);
			btn.setBackgroundResource(R.drawable.normal_blue_selector);
			// getLayoutParams is only non-null after addView, so sizing follows adding. At a width
			// of 720 the row is 110 px high.
			btn.getLayoutParams().width = width;
			btn.getLayoutParams().height = (int) (width / 6.5f);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(scrollFlag
							|| (progressDialog != null
							&& progressDialog.isShowing()))
						return;
					scrollFlag = true;

					String action = "&area=" + data.areaId;
					// A null color makes the result inherit the color of the area list's topic.
					addParamAndCategorySearch(data.areaName, action, baseUrl, null, true, false);
				}
			});

			View bar = new View(this);

			layout.addView(area);
			layout.addView(bar);

			bar.setBackgroundColor(Color.GRAY);
			// Set after addView for the same reason as the button: the params exist only once the
			// bar is added.
			bar.getLayoutParams().width = -1;
			bar.getLayoutParams().height = (int) C.dpScale(1.0f);
		}

		ArrayList<TopicListItem> list2 = currentTopicList;
		// The color is read before addTopicListItem, so the area list takes the color of the topic
		// that opened it.
		TopicListItem topic = list2.get(list2.size() - 1);
		String color = topic.getColor();

		addTopicListItem(title, color, 0);

		FrameLayout.LayoutParams params =
				(FrameLayout.LayoutParams) scrollView.getLayoutParams();
		params.width = width;
		params.gravity = Gravity.TOP;
		// Leaves a top band of one eighth of the width; 90 px at a width of 720.
		params.topMargin = width / 8;
		scrollView.setLayoutParams(params);

		currentView = content;
		updateNextView(currentView);

		slideLeft();
	}

	private class RegionData {
		private String regionId, regionName;
		private int eventCount;
		private ArrayList<AreaData> areaList = new ArrayList<>();
	}

	private class AreaData {
		private String areaId, areaName;
		private int eventCount;
	}

	//--------------------------------------------------------------------------
	/**
	 * テキストヘッド
	 *
	 */
	//--------------------------------------------------------------------------
	private class TextHeadData
	{
		private String text;		/*!< テキスト */
		private int color;			/*!< 色	*/
	}

	//--------------------------------------------------------------------------
	/**
	 * Twitterデータ
	 *
	 */
	//--------------------------------------------------------------------------
	private class TwitterData
	{
		private boolean commonDispFlag;				/*!< 一般の表示フラグ */
		private String  commonHashTag;				/*!< ハッシュタグ */
		private boolean officialDispFlag;			/*!< 公式の表示フラグ */
		private String  officailSearchWord;			/*!< 公式の検索文字 */
	}

	//--------------------------------------------------------------------------
	/**
	 * カスタムタグデータ
	 *
	 */
	//--------------------------------------------------------------------------
	private class CustomTagData
	{
		private String id;			/*!< ID */
		private String name;		/*!< 名前 */
		private String target;		/*!< ターゲット */
		private String paramName;	/*!< パラメータ名 */
		private String paramValue;	/*!< パラメータ値 */
		private String lockFlag;	/*!< ロックフラグ */
		private int color;			/*!< 色 */
	}
	
	
	// ===============================================
    // 大カテゴリ（特設トップ）
    // ===============================================
	
    public static class SpecialTopData{
    	private String specialEventId, itemId, name, updDateStr, text_s, text_l, copyright, mainImageUrl, backImageUrl, articleUrl, searchBoxWord, searchBoxHint;
    	private int mainImageWidth, mainImageHeight, goodPoint, getType;
    	private boolean goodEnable, searchBox;
    	private long updDate;
    	private ArrayList<FilterData> filterList = null;
    	private ArrayList<CustomTagData> tagList = null;
    	private BannerData bannerData = null;
    	private TwitterData twitterData;
    	private String purchased_billing = "none";
    	
    	
    	// character
		private String getId = null;
		private String getName = null;
		private String getText = null;
		private String getImageUrl = null;
		private String getCaption = null;
		private String getCaptionDone = null;
		private String getEffectImageUrl = null;
		private ArrayList<String> getSealList = null;
		
		
    	private static class GameData{
    		private String activityName, downloadUrl;
    		private NoticeData noticeData;
    		private View noticeView = null;
    	}
    	
    	public static class FilterData{
    		private String id, special_event_id, itemId, name, text, lockFlag, type, urlScheme, packageName, nextTitle, paramName, paramValue, pictureName, pictureUrl;
    		private int color;
    		public String iconUrl;
    		private GameData gameData = null;
    	}
    }
    
    /**
     * Loads the special-top XML off the UI thread. Any network or parse exception yields a null
     * result, which onPostExecute shows as error layout 5.
     */
    private class SpecialTopTask extends AsyncTask<Void,Void,SpecialTopData>{
		
		private String strUrl;
		
		public SpecialTopTask(String strUrl){
			this.strUrl = strUrl;
		}

		@Override
		protected void onPreExecute(){
			// progressDialog is a shared static field. Each task stores its dialog here, and each
			// task's onPostExecute dismisses and clears whatever dialog the field then holds.
			progressDialog = C.makeProgressDialog(TopPageActivity.this, null, C.getStr(R.string.now_loading));
			progressDialog.show();
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// cancel(true) interrupts the worker. After a cancel, AsyncTask runs
					// onCancelled instead of onPostExecute, so neither a layout nor an error
					// screen is set.
					cancel(true);
				}
			});
		}
		
		@Override
		protected SpecialTopData doInBackground(Void... params) {
			log.i("url:" + strUrl);
			SpecialTopData result = null;
			try{
				InputStream is = HttpConnection.urlConnection(strUrl);
	        	Document xmlDocument = XmlParser.LoadXmlDocument(is);
	        	// load xmlfile and parse
	        	result = parseSpecialTopData(xmlDocument.getDocumentElement());
				// Reached only when parsing succeeded.
				is.close();
			}
			catch(Exception e){
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(SpecialTopData result){
			// Clearing the field right after dismissing lets the next task create a fresh dialog.
			progressDialog.dismiss();
			progressDialog = null;
			
			if(result != null) {
				log.i("setSpecialTopLayout");
				setSpecialTopLayout(result);
        	}else {
        		// A null result covers both a failed download and a failed parse.
        		setErrorLayout(strUrl, 5, null, 0, false);
        	}
		}
	}

	//-----------------------------------------------------
	//詳細共通データ
	private class CommonDetailData {
		//取得カスタムディテールタイプ
		protected int getType;
		//ボタン押下済みかどうか
		protected boolean goodEnable;
		//ログインユーザーに対するおしポイント
		protected int goodPoint;
		//記事URL
		protected String articleUrl;
		//コンテンツID
		protected String contentId;
		//カテゴリID
		protected String categoryId;
		//名前
		protected String name;
		//短文説明文
		protected String text_s;
		//長文説明文
		protected String text_l;
		//ツイッターデータ
		protected TwitterData twitterData;
		//メイン画像URL
		protected String mainImageUrl;
		protected long updDate;
		//カスタムタグリスト
		protected ArrayList<CustomTagData> customTagList = null;
		//バナーデータ
		protected BannerData bannerData = null;

		//ゲット情報
		protected String getId = null;
		protected String getName = null;
		protected String getText = null;
		protected String getImageUrl = null;
		protected String getCaption = null;
		protected String getCaptionDone = null;
		protected String getEffectImageUrl = null;
		protected ArrayList<String> getSealList = null;

		//ショップアイテムリスト
		protected ArrayList<ShopItemInfo> shopItemList = null;
		//課金状態
		protected String purchased_billing = "none";
	}

	//--------------------------------------------------------------------------
	/**
	 * 画像データ(メイン画像/詳細画像)
	 *
	 */
	//--------------------------------------------------------------------------
	private class CustomDetailImageData
	{
		private boolean zoom;											/*!< ズーム・フラグ */
		/**
		 * This stays null when MAIN_IMAGE has no IMAGE elements. It is never an empty list.
		 */
		private ArrayList<DetailImageData> imageList = null;			/*!< 画像リスト */
	}


	//--------------------------------------------------------------------------
	/**
	 * タイトルデータ
	 *
	 */
	//--------------------------------------------------------------------------
	private class TitleData
	{
		private String name;			/*!< 名前	*/
		private String subName;			/*!< サブ名 */
		private TextHeadData textHeadData = null;		/*!< テキストヘッド */
		private ArrayList<ParameterData> parameterList = null;	/*!< パラメータリスト */
		private SpotData.SpotParseData spotData = null;			/*!< スポットデータ */
		/**
		 * This is cleared only by SEAL="0".
		 */
		private boolean enableSeal = true;
		/**
		 * This is set only by NODISPLAY="1".
		 */
		private boolean disableTitle = false;
	}

    //================================================================================
    // parse用クラス
    //================================================================================

    /** 1つのパラメタータイプ情報とその中のパラメータ情報を格納しているクラス */
    private class ParameterData {
        private String type;
        private ArrayList<ParamData> paramList;
    }

	/**
	 * The fields used depend on the section type. "initial" uses name, text and backColor. "data"
	 * uses name and text. "level" uses level, maxLevel, leftText and rightText. "percent" uses
	 * name and value.
	 */
	private class ParamData {
		private String name;
		private String value;
		private int level;
		private int maxLevel;
		private String text;
		private String leftText;
		private String rightText;
		private int backColor;
	}
    
    private class TagData{
    	private String id, name;
    }

	//--------------------------------------------------------------------------
	/**
	 * 詳細の画像情報
	 *
	 */
	//--------------------------------------------------------------------------
	private class DetailImageData
	{
		private String url;								/*!< URL */
		private String caption;							/*!< キャプション */
	}

	//--------------------------------------------------------------------------
	/**
	 * 備考データ(カスタム版)
	 *
	 */
	//--------------------------------------------------------------------------
	private class RemarksCustomData
	{
		private ArrayList<RemarksCustomItem> dataList;
	}

	//--------------------------------------------------------------------------
	/**
	 * 備考アイテム(カスタム版)
	 *
	 */
	//--------------------------------------------------------------------------
	private class RemarksCustomItem
	{
		private String type;			/*!< 種別 */
		private String imageUrl;		/*!< 画像URL */
		private String imageWidth;		/*!< 画像WIDTH */
		private String imageHeight;		/*!< 画像HEIGHT */
		private String text;			/*!< テキスト */
		private String lockFlag;		/*!< ロックフラグ */
	}

	/**
	 * カテゴリ詳細データ
	 */
	private class CategoryDetailData extends CommonDetailData {
		/**
		 * Fields whose source element is absent keep null (or 0 for the image size). Callers must
		 * check before use.
		 */
		private String homepageUrl;
		private TextHeadData textHeadData = null;

		private String copyright; // COMMON_INFO内のCOPYRIGHTの文字列をそのままセットする

		private int mainImageWidth = 0;
		private int mainImageHeight = 0;
		
		private String updDateStr;

		private ArrayList<RemarksData> remarksList = null;
		private ArrayList<TagData> tagList = null;
		private ArrayList<DetailImageData> imageList = null;
		private ArrayList<CategoryDetailWeatherData> weatherList = null;
		private ArrayList<AddInfoData> addInfoList = null;
		private DetailEventData eventData;
		private MovieData movieData;
		private SpotData.SpotParseData spotData = null;

		/**
		 * Set true only when MOVIE_FLAG's text is exactly "1". It also gates parsing of
		 * MOVIE_INFO.
		 */
		private boolean movieFlag;
		/**
		 * Set true only when NEWS_F's text is exactly "1". When true, tagList starts with a fixed
		 * news search tag.
		 */
		private boolean newsFlag;

		private CategoryDetailData() {
			super();
		}
	}
    
    /**
     * Loads one detail page and decides from the XML which of the two detail layouts to build. The
     * result code says which data field to read, and a null field means the load failed.
     */
    private class CategoryDetailTask extends AsyncTask<Void,Void,Integer>{
    	private static final int RESULT_DETAIL = 0;
    	private static final int RESULT_DETAIL_CUSTOM = 1;
    	
    	private CategoryDetailData categoryDetailData = null;
    	private CustomDetailData customDetailData = null;
    	private String strUrl;
    	
    	public CategoryDetailTask(String strUrl){
    		this.strUrl = strUrl;
    		log.c("request:" + strUrl);
    	}
    	
    	@Override
		protected void onPreExecute(){
			progressDialog = C.makeProgressDialog(TopPageActivity.this, null, C.getStr(R.string.now_loading));
			progressDialog.show();
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
		}
    	
    	@Override
		protected Integer doInBackground(Void... params) {
    		// Stays RESULT_DETAIL if parseCustomDetailData throws, so that failure also ends in
    		// the plain error branch with both data fields null.
    		int result = RESULT_DETAIL;
    		try{
    			InputStream is = HttpConnection.urlConnection(strUrl);
    			Element root = XmlParser.LoadXmlDocument(is).getDocumentElement();
    			// a TITLE element marks a custom detail page
    			if(root.getElementsByTagName("TITLE").item(0) != null){
    				log.i("parseCustomDetailData");
    				// result is switched only after this parse returns.
    				customDetailData = parseCustomDetailData(root);
    				result = RESULT_DETAIL_CUSTOM;
    			}else{
    				log.i("parseCategoryDetailData");
    				categoryDetailData = parseCategoryDetailData(root);
    			}
    			is.close();
    		}
    		catch(Exception e){
    			e.printStackTrace();
    		}
    		return result;
    	}
    	
    	@Override
		protected void onPostExecute(Integer result){
			progressDialog.dismiss();
			progressDialog = null;
			
			if(result.intValue() == RESULT_DETAIL_CUSTOM){
				if(customDetailData != null){
					// The analytics label is "categoryId/contentId".
					GA.obj().category("Screen").action("Show").label(customDetailData.categoryId + "/" + customDetailData.contentId).send();
					log.i("setCustomDetailLayout");
					// Only custom detail pages record their URL here. Plain detail pages leave the
					// previous value.
					_lastLoadUrl = strUrl;
					setCustomDetailLayout(customDetailData);
				}else{
					setErrorLayout(strUrl, 0, null, 0, false);
				}
			}else if(categoryDetailData != null){
				GA.obj().category("Screen").action("Show").label(categoryDetailData.categoryId + "/" + categoryDetailData.contentId).send();
				log.i("setDetailLayout");
				setDetailLayout(categoryDetailData);
			}else{
				setErrorLayout(strUrl, 0, null, 0, false);
			}
		}
    }

	//--------------------------------------------------------------------------
	/**
	 * 詳細 付随情報
	 *
	 */
	//--------------------------------------------------------------------------
	private class AddInfoData
	{
		private String name;	/*!< 名前 */
		private String text;	/*!< テキスト */
		private String type;	/*!< タイプ */
		private int color;		/*!< 色 */
		private String iconUrl;	/*!< アイコンURL */

		/**
		 * This is null when DETAIL_INFO_LIST is absent and empty when the list has no entries.
		 */
		private ArrayList<DetailInfoData> detailInfoList = null;		/*!< 詳細情報リスト */
		private ArrayList<DetailImageData> imageList = null;			/*!< 詳細画像リスト */
		private SpotData.SpotParseData spotData = null;					/*!< スポットデータ */
		private String targetUrl;				/*!< ターゲットURL */
		private String videoUrl;				/*!< ビデオURL */
		private String pictureName;				/*!< 写真名 */
		private String pictureUrl;				/*!< 写真URL */
		private String itemId;					/*!< アイテムID */
		private String urlScheme;				/*!< URLスキーム */
		private String packageName;				/*!< パッケージ名 */

		private String article_target;			/*!< 記事(ターゲット) */
		private String article_category;		/*!< 記事(カテゴリ)*/
		private String article_id;				/*!< 記事(ID) */
		private String article_param_name;		/*!< 記事(パラメータ名) */
		private String article_param_value;		/*!< 記事(パラメータ値) */
	}

	//--------------------------------------------------------------------------
	/**
	 * 詳細情報
	 *
	 */
	//--------------------------------------------------------------------------
	private class DetailInfoData
	{
		private String name;	/*!< 名前 */
		private String text;	/*!< テキスト */
	}

	//--------------------------------------------------------------------------
	/**
	 * 天気 アイテム
	 *
	 */
	//--------------------------------------------------------------------------
	private class CategoryDetailWeatherData
	{
		private String title;
		/**
		 * item is created up front so the parser can assign its fields directly.
		 */
		private WeatherManager.WeatherItem item = new WeatherManager.WeatherItem();	/*!< 天気情報 */
	}

	//--------------------------------------------------------------------------
	/**
	 * 備考データ
	 *
	 */
	//--------------------------------------------------------------------------
	private class RemarksData
	{
		private String name;		/*!< 名前 */
		private String text;		/*!< テキスト */
		private String imageUrl = "";	/*!< 画像URL (empty without IMAGE) */
	}

	private class DetailEventData {

		/**
		 * One yyyyMMdd string per day, with both START and END included. Null when there is no
		 * EVENT_DATE.
		 */
		private ArrayList<String> dateList = null;
		private String caption;
		private String captionDone;
	}

    //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // 映画データ
    private class MovieData extends Object {
        private String genreName; // ジャンル
        private String productionDate; // 制作年
        private String country; // 制作国
        /**
         * Kept as the raw text of RUNNING_TIME_MINU and not converted to a number.
         */
        private String runningTimeMinutes; // 上映時間
        private String releaseDate; //上映日
        private String releaseDateText; //上映日文字列
        private String distributor; // 配給
        private String plot; // あらすじ
        private String officialSiteUrl; // 公式ホームページ
        private String copyright; //コピーライト
        private String mp4Url; //mp4ムービーURL
        /**
         * When true, the detail screen adds a row that searches for theaters showing the movie.
         */
        private boolean onScreenFlag = false;
    }
    // ===============================================
    // カテゴリ検索
    // ===============================================
    
    private class CategorySearchAdapter extends ArrayAdapter<CategorySearchItem>{
		private int layoutId;
		private DatabaseOpenHelper helper;
		private boolean rankingFlag;


		public CategorySearchAdapter(Context context, int layoutId, boolean rankingFlag) {
			super(context, layoutId);
			this.layoutId = layoutId;
			this.rankingFlag = rankingFlag;
			helper = DatabaseOpenHelper.getInstance(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Rows are recycled, so every property that differs between positions is set again
			// below, not only when inflating.
			if(convertView == null){
				if(rankingFlag){
					view = inflater.inflate(R.layout.category_search_item_ranking, null);
				}else{ 
					view = inflater.inflate(layoutId, null);
				}
				// The white background is set only on inflate. Ranking rows get their background
				// per position instead.
				if(!rankingFlag) view.setBackgroundColor(0xffffffff);
			}else{
				view = convertView;
			}
                
			if(rankingFlag){
				if(position==0){
					view.setBackgroundResource(R.drawable.category_list_back_1st_selector);
				}else if(position==1){
					view.setBackgroundResource(R.drawable.category_list_back_2nd_selector);
				}else if(position==2){
					view.setBackgroundResource(R.drawable.category_list_back_3rd_selector);
				}else{
					view.setBackgroundResource(R.drawable.category_list_back_selector);
				}
			}
			
			final CategorySearchItem data =  getItem(position);
			if(data != null){

				FrameLayout imageFrame = (FrameLayout) view.findViewById(R.id.imageFrame);
				TextView title = (TextView) view.findViewById(R.id.title);
				// Overwritten further down with titleWidth.
				title.getLayoutParams().width = width - (width/60);
				ImageView image = (ImageView) view.findViewById(R.id.image);
				ProgressBar waitBar = (ProgressBar) view.findViewById(R.id.waitBar);
				TextView text = (TextView) view.findViewById(R.id.text);
				LinearLayout textLayout = (LinearLayout) view.findViewById(R.id.textLayout);
				View dash = view.findViewById(R.id.dash);
				LinearLayout twitterView = (LinearLayout)view.findViewById(R.id.twitterView);
				ImageView twitterImage = (ImageView)view.findViewById(R.id.twitterImage);
				ProgressBar twitterImageWaitBar = (ProgressBar)view.findViewById(R.id.twitterImageWaitBar);
				TextView twitterName = (TextView)view.findViewById(R.id.twitterName);
				TextView twitterText = (TextView)view.findViewById(R.id.twitterText);
				
				// Gap of 10 dp, scaled to pixels, subtracted from the text and added to image
				// margins.
				final int pngSpace = (int) C.dpScale(10);

				// ランキングINスタイル時
				if(rankingFlag && position==0){
					imageFrame.getLayoutParams().width = width*216/480 + 5;
					imageFrame.getLayoutParams().height = width*162/480 + 5;
				}else{
					
					imageFrame.getLayoutParams().width = (int) C.dpScale(120);
					imageFrame.getLayoutParams().height = (int) C.dpScale(90);
				}
				waitBar.setVisibility(View.VISIBLE);
				image.setVisibility(View.GONE);
				
				int titleWidth = width - 12;
				int textWidth;
				if(rankingFlag){
					TextView rankingIcon = (TextView) view.findViewById(R.id.rankingIcon);
					// The icon square is a tenth of width, 48 on a width of 480.
					rankingIcon.getLayoutParams().width = width*48/480;
					rankingIcon.getLayoutParams().height = width*48/480;
					// Positions 0 to 11 use a drawable from rankingResources, so it needs at least
					// 12 entries. From position 12 on a generic badge shows the 1-based rank as
					// text, so position 12 shows "13".
					if(position<12){
						rankingIcon.setBackgroundResource(rankingResources[position]);
						rankingIcon.setText("");
					}else{
						rankingIcon.setBackgroundResource(R.drawable.a_cat_ic_rank_00);
						rankingIcon.setTextSize(12);
						rankingIcon.setText("" + (position+1));
					}
					// Even positions put the image on the right and the text on the left. Odd
					// positions mirror this, and the text is shifted past the image by width/40.
					if(position%2==0){
						((FrameLayout.LayoutParams)imageFrame.getLayoutParams()).gravity = Gravity.RIGHT;
						((FrameLayout.LayoutParams)textLayout.getLayoutParams()).gravity = Gravity.LEFT|Gravity.TOP;
						((FrameLayout.LayoutParams)textLayout.getLayoutParams()).width = width - imageFrame.getLayoutParams().width - 12 - pngSpace;
						((FrameLayout.LayoutParams)imageFrame.getLayoutParams()).rightMargin = (width/80) + pngSpace;
						((FrameLayout.LayoutParams)textLayout.getLayoutParams()).leftMargin = width/80;
						//ツイッターレイアウトのサイズ調整
						twitterView.getLayoutParams().width = textLayout.getLayoutParams().width-(width/24);
					}else{
						((FrameLayout.LayoutParams)imageFrame.getLayoutParams()).gravity = Gravity.LEFT;
						((FrameLayout.LayoutParams)textLayout.getLayoutParams()).gravity = Gravity.LEFT|Gravity.TOP;
						((FrameLayout.LayoutParams)textLayout.getLayoutParams()).width = width - imageFrame.getLayoutParams().width - 12 - pngSpace;
						((FrameLayout.LayoutParams)imageFrame.getLayoutParams()).leftMargin = width/80;
						((FrameLayout.LayoutParams)textLayout.getLayoutParams()).leftMargin = imageFrame.getLayoutParams().width + width/40;
						//ツイッターレイアウトのサイズ調整
						twitterView.getLayoutParams().width = textLayout.getLayoutParams().width-(width/24);
					}
					// The title shares the row with the ranking icon.
					titleWidth -= rankingIcon.getLayoutParams().width;
				}else{

					ImageView leftIcon = (ImageView) view.findViewById(R.id.leftIcon);
					leftIcon.setVisibility(View.GONE);
				}
				
				if(rankingFlag && position==0){
					text.setMaxLines(3);
					// On a width of 480, width/40 is 12, so the text loses the image width plus 24
					// and pngSpace.
					textWidth = width - imageFrame.getLayoutParams().width - 12 - pngSpace - width/40;
					text.getLayoutParams().width = textWidth;
				}else{
					text.setMinLines(4);
					text.setMaxLines(5);
					textWidth = width - 12 - pngSpace - width/40;
					// Rows without an image give their text the full width, since the image frame
					// is hidden below.
					if(!TextUtils.isEmpty(data.imageUrl)){
						textWidth -= imageFrame.getLayoutParams().width;
					}
					text.getLayoutParams().width = textWidth;
				}

				text.setTextSize(16);
				text.setTextColor(Color.rgb(0x50, 0x50, 0x50));
				text.setEllipsize(TruncateAt.END);
				text.setText(data.text);
			
				
				ImageView rightIcon = (ImageView) view.findViewById(R.id.rightIcon);
				rightIcon.setVisibility(View.GONE);
				// The tag is cleared because a recycled row may still carry one.
				rightIcon.setTag(null);

				title.setGravity(Gravity.CENTER_VERTICAL);
				title.setMinLines(2);
				title.setMaxLines(3);
				title.setEllipsize(TruncateAt.END);
				title.getLayoutParams().width = titleWidth;
				// ランキングINスタイル
				if(rankingFlag){
					if(position==0){
						title.setTextSize(20);
						title.setTextColor(Color.rgb(0x79, 0x6c, 0x02));
					}else if(position==1){
						title.setTextSize(17);
						title.setTextColor(Color.rgb(0x4f, 0x4f, 0x4f));
					}else if(position==2){
						title.setTextSize(17);
						title.setTextColor(Color.rgb(0x78, 0x51, 0x2e));
					}else{
						title.setTextSize(17);
						title.setTextColor(Color.BLACK);
					}
				}else{
					title.setTextSize(17);
					title.setTextColor(Color.BLACK);
				}

				// The optional head text is prefixed to the name with one space.
				if(data.textHeadData != null){
					title.setText(data.textHeadData.text + " " + data.name);
				}else{
					title.setText(data.name);
				}

				if(rankingFlag){	
					if(position==0){
						dash.setBackgroundColor(Color.rgb(0xab, 0x97, 0x15));
					}else if(position==1){
						dash.setBackgroundColor(Color.rgb(120, 120, 120));
					}else if(position==2){
						dash.setBackgroundColor(Color.rgb(172, 66, 33));
					}else{
						// From rank 4 on, the line colour comes from the item's category.
						// Non-ranking lists always use the "top" colour.
						dash.setBackgroundColor(getLineColorFromCategoryId(data.categoryId));
					}
				}else{
					dash.setBackgroundColor(getCategoryColor2("top"));
				}
				
				
				if(!TextUtils.isEmpty(data.imageUrl)) {
					
					final String url = data.imageUrl;
							
					// On a cache hit the image is shown at once. Otherwise the wait bar stays
					// visible and the image hidden while ImageGetTask runs.
					Bitmap bitmap = ImageCache.getImage(url);
					if(bitmap == null){
						try{
							// The URL is stored on the view before the load starts.
							image.setTag(url);
							Context context = getContext();
							new ImageGetTask(context, image, waitBar).execute(url);
						}
						catch(Exception e){
							e.printStackTrace();
							// If the load cannot even be started, the network_error image replaces
							// the wait bar.
							image.setImageResource(R.drawable.network_error);
							waitBar.setVisibility(View.GONE);
							image.setVisibility(View.VISIBLE);
						}
						
					}
					else{
						image.setImageBitmap(bitmap);
						waitBar.setVisibility(View.GONE);
						image.setVisibility(View.VISIBLE);
					}

					imageFrame.setVisibility(View.VISIBLE);
				}
				else{
					imageFrame.setVisibility(View.GONE);
				}				
			}
			
			return view;
		}
    }
	
	// ショップアイテム
	private class ShopItemInfo {
		private String id;			// アイテムID
		private String target;		// 遷移先
		private String title;		// アイテム名
		private String price; 		// 購入価格
		private boolean coin;		// コインアイコン表示フラグ
		private String text;		// 説明文
		private String imageUrl;	// アイテムのイメージ画像URL
	}
    

    public static class CountUpTask extends AsyncTask<String, Void, Void>{
    	
    	private boolean deleteFlag;
    	private boolean specialFlag;
    	
    	public CountUpTask(boolean deleteFlag, boolean specialFlag){
    		this.deleteFlag = deleteFlag;
    		this.specialFlag = specialFlag;
    	}
    	
    	@Override
    	protected Void doInBackground(String... params) {
    		
    		MainTabActivity.tabActivity.reloadCalendar();
    		
    		return null;
    	}
    }

    private class CategorySearchTask extends AsyncTask<String, Void, Integer> {
        private static final int RESULT_SEARCH = 0; // カテゴリー検索
        private static final int RESULT_DETAIL = 1; // カテゴリー詳細
        private static final int RESULT_SEARCH_CUSTOM = 2;
        private static final int RESULT_DETAIL_CUSTOM = 3;
        private static final int RESULT_URL = 4;//外部url
        private String strUrl = null;
        private String baseUrl = null;
        private int page = 0;
        private boolean movieFlag = false;

        private CategorySearchData categorySearchData = null;
        private CategoryDetailData categoryDetailData = null;
        private CustomSearchData customSearchData = null;
        private CustomDetailData customDetailData = null;
        private String  resultUrl = null;

        public CategorySearchTask(String strUrl, String baseUrl, int page, boolean movieFlag) {
            super();
            this.strUrl = strUrl;
            this.movieFlag = movieFlag;
            this.baseUrl = baseUrl;
            this.page = page;
        }
        @Override
        protected void onPreExecute() {
            progressDialog = C.makeProgressDialog(TopPageActivity.this, null, C.getStr(R.string.now_loading));
            progressDialog.show();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so no
                    // result or error layout is set for a cancelled load.
                    cancel(true);
                }
            });
        }
        @Override
        protected Integer doInBackground(String... params) {
            // Stays 0, which equals RESULT_SEARCH, when anything below throws. With
            // categorySearchData still null, onPostExecute then shows the error layout.
            int result = 0;
            try {
                log.i("category_search.url:" + strUrl);
                URL url = new URL(strUrl);
                InputStream stream = HttpConnection.urlConnection(strUrl);
                BufferedReader breader = new BufferedReader(new InputStreamReader(stream));
                StringBuilder strBuilder = new StringBuilder();
                String line = null;
                while ((line = breader.readLine()) != null) {
                    strBuilder.append(line);
                }
                breader.close();
                stream.close();
                String xmlStr = strBuilder.toString();
                // A body shorter than five characters makes substring throw; the catch leaves
                // result at RESULT_SEARCH with no data, so the error layout is shown.
                String s = xmlStr.substring(0,5) ;


                // Any body not starting with "<?xml" is taken whole as a URL to open. readLine
                // dropped the line breaks, so a URL sent on its own line arrives without a
                // trailing newline.
                if( !s.equals("<?xml")){
                    result = RESULT_URL;
                    resultUrl = xmlStr;
                }else{
                    // The text was read with the platform default charset and is re-encoded as
                    // UTF-8 for the parser.
                    InputStream inputStream = new ByteArrayInputStream(xmlStr.getBytes("utf-8"));
                    Document document = XmlParser.LoadXmlDocument(inputStream);

                    Element eSpotRoot = document.getDocumentElement();
                    // getElementsByTagName searches all descendants, not only direct children. A
                    // DATA_LIST anywhere under the root marks a list response; otherwise the
                    // response is a detail.
                    Element eDataList = (Element)eSpotRoot.getElementsByTagName("DATA_LIST").item(0);
                    if (eDataList != null) {
                        Element eName = (Element)eSpotRoot.getElementsByTagName("NAME").item(0);
                        Element eSubName = (Element)eSpotRoot.getElementsByTagName("SUB_NAME").item(0);
                        log.i("check1");
                        //NAME か SUB_NAME の要素があればカスタムに
                        if(eName == null && eSubName == null){
                           categorySearchData = parseCategorySearchList(eSpotRoot);
                           result = RESULT_SEARCH;

                        }else{
                           customSearchData = parseCustomSearchList(eSpotRoot);
                            result = RESULT_SEARCH_CUSTOM;
                        }
                    }
                    else {
                        Element eTitle = (Element)eSpotRoot.getElementsByTagName("TITLE").item(0);
                        log.i("check2");
                        //TITLE の要素があればカスタム詳細に
                        if(eTitle != null){
                            customDetailData = parseCustomDetailData(eSpotRoot);
                            result = RESULT_DETAIL_CUSTOM;
                        }else{
                            categoryDetailData = parseCategoryDetailData(eSpotRoot);
                            result = RESULT_DETAIL;
                        }
                    }
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        @Override
        protected void onPostExecute(Integer result) {
            progressDialog.dismiss();
            progressDialog = null;

            if (result == RESULT_URL) {

                log.i("RESULT_URL: " + resultUrl);

                // back(true) runs before MainTabActivity is restarted with the URL as data.
                // CLEAR_TOP removes the activities above an existing MainTabActivity.
                TopPageActivity.this.back(true);

                Intent intent2 = new Intent(TopPageActivity.this, MainTabActivity.class);
                intent2.setAction(Intent.ACTION_VIEW);
                intent2.setData(Uri.parse(resultUrl));
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                TopPageActivity.this.startActivity(intent2);

                return;

            }
            if(result == RESULT_DETAIL) {
                log.i("RESULT_DETAIL");
                if(categoryDetailData != null) {
                    GA.obj()
                            .category("Screen").action("Show")
                            .label(categoryDetailData.categoryId + "/" + categoryDetailData.contentId)
                            .send();
                    setDetailLayout(categoryDetailData);
                }
                else {
                    // Category errors pass 0 as the second argument, weather errors pass 3 and
                    // weekly weather errors pass 4.
                    setErrorLayout(strUrl, 0, baseUrl, page, movieFlag);
                }
            }
            else if(result == RESULT_DETAIL_CUSTOM) {
                log.i("RESULT_DETAIL_CUSTOM");
                if(customDetailData != null) {
                    GA.obj()
                            .category("Screen").action("Show")
                            .label(customDetailData.categoryId + "/" + customDetailData.contentId)
                            .send();
                    setCustomDetailLayout(customDetailData);
                }
                else {
                    setErrorLayout(strUrl, 0, baseUrl, page, movieFlag);
                }
            }
            else if (result == RESULT_SEARCH_CUSTOM) {
                log.i("RESULT_SEARCH_CUSTOM");
                if(customSearchData != null) {
                    setCustomSearchLayout(customSearchData, page, baseUrl);
                }
                else {
                    setErrorLayout(strUrl, 0, baseUrl, page, movieFlag);
                }
            }
            else {
                log.i("RESULT_SEARCH");
                if(categorySearchData != null) {
                    setCategorySearchLayout(categorySearchData, page, baseUrl);
                }
                else {
                    setErrorLayout(strUrl, 0, baseUrl, page, movieFlag);
                }
            }
        }
    }

    private class WeatherWeeklySearchTask  extends AsyncTask<Void, Void, WeatherManager.WeatherWeeklyData> {

        private String strUrl;

        public WeatherWeeklySearchTask(String url){
            this.strUrl = url;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = C.makeProgressDialog(TopPageActivity.this, null, C.getStr(R.string.now_loading));
            progressDialog.show();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
        }

        @Override
        protected WeatherManager.WeatherWeeklyData doInBackground(Void... params) {
            try {
                InputStream stream = HttpConnection.urlConnection(strUrl);

                Document document = XmlParser.LoadXmlDocument(stream);
                stream.close();
                WeatherManager.WeatherWeeklyData data = WeatherManager.parseWeeklyWeather(document.getDocumentElement());

                return data;

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(WeatherManager.WeatherWeeklyData result) {
            progressDialog.dismiss();
            progressDialog = null;

            if (result != null) {
                // The weekly view must already be in currentView under id 2012; the cast assumes
                // it is a WeatherWeeklyView.
                WeatherWeeklyView view = (WeatherWeeklyView) currentView.findViewById(2012);
                view.setCallback(new WeatherWeeklyView.Callback() {
                    @Override
                    public void onWeatherAreaChanged() {
                        log.i("*** onWeatherAreaChanged ***");
                        // Changing the area posts an update message and also redraws the top
                        // weather block when frame exists.
                        getUpdateHandler().sendEmptyMessage(R.id.MSG_UPDATE_WEATHER);
                        if (frame != null) {
                            updateWeatherView(frame.findViewById(R.id.top_weather_layout));
                        }
                    }
                });
                view.onCreate(result);
            }
            else {
                TopPageActivity.this.setErrorLayout(strUrl, 4, null, 0, false);
            }
        }

    }

    private class WeatherSearchTask  extends AsyncTask<Void, Void, WeatherManager.WeatherData> {

        private String strUrl = null;

        public WeatherSearchTask(String strUrl) {
            super();
            this.strUrl = strUrl;
        }
        @Override
        protected void onPreExecute() {
            progressDialog = C.makeProgressDialog(TopPageActivity.this, null, C.getStr(R.string.now_loading));
            progressDialog.show();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
        }
        @Override
        protected WeatherManager.WeatherData doInBackground(Void... params) {
            WeatherManager.WeatherData weather = null;
            try {
                log.i(strUrl);
                InputStream stream = HttpConnection.urlConnection(strUrl);

                Document document = XmlParser.LoadXmlDocument(stream);
                weather = WeatherManager.parseWeather(document.getDocumentElement());

                stream.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return weather;
        }
        @Override
        protected void onPostExecute(WeatherManager.WeatherData result) {
            progressDialog.dismiss();
            progressDialog = null;
            if (result != null) {
                setWeatherLayout(result);
            }
            else {
                setErrorLayout(strUrl, 3, null, 0, false);
            }

        }
    }

    /**
     * Waits four seconds and then advances the pick-up. With three middle categories, pickUpIndex
     * goes 0, 1, 2; the next step wraps it to 0 and moves to the next category icon.
     */
    private class UpdatePickUpTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try{
                // An interrupt ends the wait early and is ignored.
                Thread.sleep(4000);
            }catch(Exception e){

            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // The flag is read after the wait, so clearing it during the four seconds stops the
            // advance.
            if(autoPickUpMoveFlag){
                if(pickUpIndex < currentMiddleCategoryList.size()-1){
                    pickUpIndex++;
                    updatePickUpData(0);
                }else{
                    pickUpIndex = 0;
                    // Cycles 0 to 4, one step per icon. Both icon resource arrays have five
                    // entries and must stay in step with this bound.
                    if(selectCategoryIndex<4){
                        selectCategoryIndex++;
                    }else{
                        selectCategoryIndex = 0;
                    }

                    categoryOnclick(categoryIcon[selectCategoryIndex], selectCategoryIndex, categoryIconPressResource[selectCategoryIndex], categoryIconResource[selectCategoryIndex], true, -1, true);
                }

            }
        }
    }

    public static class MiddleCategoryTextView extends View {
        public CategoryTextData textData;

        private Paint paint;

        public MiddleCategoryTextView(Context context) {
            super(context);
            setClickable(true);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            float centerX = getWidth() / 2;
            // Moves the text centre 4 px above the view centre.
            float centerY = getHeight() / 2 - 4;

            paint.setTextSize(C.spScale(textData.topFontSizeSp));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Half the glyph height, negative because ascent is negative. With ascent -30 and
            // descent 8 this is -11, so y = centerY + 11 centres the text on centerY.
            float textHeight = (fm.ascent + fm.descent) / 2;

            float startX = centerX - textData.totalWidth / 2;

            // Shifts the whole block 10 px right of true centre.
            startX += 10;
            float x = startX;
            float y = centerY - textHeight;

            // The outline is drawn first and the fill on top, so the stroke shows only around the
            // glyphs.
            enableStroke();
            canvas.drawText(textData.topText, x, y, paint);
            disableStroke();
            canvas.drawText(textData.topText, x, y, paint);

            paint.setTextSize(C.spScale(textData.fontSizeSp));

            x += textData.topWidth;

            if (!TextUtils.isEmpty(textData.secontText)) {
                // firstText is raised by half of topHeight. The next step restores y, so
                // secondText sits on the topText baseline.
                y -= textData.topHeight / 2;

                enableStroke();
                canvas.drawText(textData.firstText, x, y + 2, paint);
                disableStroke();
                canvas.drawText(textData.firstText, x, y + 2, paint);

                y += textData.topHeight / 2;

                enableStroke();
                canvas.drawText(textData.secontText, x, y + 2, paint);
                disableStroke();
                canvas.drawText(textData.secontText, x, y + 2, paint);
            }
            else {
                enableStroke();
                canvas.drawText(textData.firstText, x, y + 2, paint);
                disableStroke();
                canvas.drawText(textData.firstText, x, y + 2, paint);
            }
        }
        private void enableStroke() {
            paint.setStrokeWidth(4);
            paint.setColor(textData.outColor);
            paint.setStyle(Paint.Style.STROKE);
        }
        private void disableStroke() {
            paint.setStrokeWidth(0);
            paint.setColor(textData.inColor);
            paint.setStyle(Paint.Style.FILL);
        }
    }

    public static class MultiLineTextView extends View {
        /**
         * Fixed when the view is built. When true, text is rendered into an offscreen bitmap that
         * onDraw only copies.
         */
        private final boolean FAST_DRAW = C.isHardwareEnable();

        private String text;
        private float textSize;
        private int inColor;
        private int inLineSize = 0;
        private int outLineSize = 3;
        private int outColor;
        private int gravity;

        private int viewWidth;
        private int viewHeight;

        private int secondColor = 0;

        private Paint paint;
        private Bitmap offlineBitmap = null;
        private Canvas offlineCanvas = null;

        Matrix matrix = new Matrix();

        public MultiLineTextView(Context context, String text, float textSize, int inColor, int outColor, int gravity, int secondColor) {
            super(context);
            this.text = text;
            this.textSize = textSize;
            this.inColor = inColor;
            this.outColor = outColor;
            this.gravity = gravity;
            this.secondColor = secondColor;
        }
        public MultiLineTextView(Context context) {
            super(context);
        }
        public void setData(String text, float textSize, int inColor, int outColor, int gravity) {
            this.text = text;
            this.textSize = textSize;
            this.inColor = inColor;
            this.outColor = outColor;
            this.gravity = gravity;
            update();
            invalidate();
        }
        public void setText(String text) {
            this.text = text;
            update();
            invalidate();
        }
        /**
         * Takes effect at the next update or draw; this setter does not redraw.
         */
        public void setInLineSize(int size) {
            this.inLineSize = size;
        }
        public void setOutLineSize(int size) {
            this.outLineSize = size;
        }
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            viewWidth  = w;
            viewHeight = h;
            if (FAST_DRAW) {
                this.offlineBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                this.offlineCanvas = new Canvas(offlineBitmap);
                update();
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (FAST_DRAW) {
                if (offlineBitmap != null) {
                    canvas.drawBitmap(offlineBitmap, matrix, paint);
                }
            }
            else {
                offline_draw(canvas);
            }
        }

        public void update() {
            if (FAST_DRAW) {
                if (offlineBitmap != null && offlineCanvas != null) {
                    // Clears to transparent so earlier text does not remain under the new text.
                    offlineBitmap.eraseColor(0);
                    offline_draw(offlineCanvas);
                }
            }
        }

        private void offline_draw(Canvas canvas) {
            if (text == null) {
                return;
            }

            // A new Paint on every render, so settings from the previous call do not carry over.
            // onDraw also copies the bitmap with this paint.
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            FONT.setPaintFontMode(paint, 0);

            float centerX = getWidth() / 2;

            paint.setTextSize(textSize);

            String line1 = null;
            String line2 = null;

            // An explicit line break wins over width breaking. Only the first two lines are drawn.
            int index = text.indexOf("\n");
            if (index != -1) {
                String[] lineArray = text.split("\n");

                line1 = lineArray[0];
                line2 = lineArray[1];
            }
            else {
                // Counts the characters that fit in the view width. If the whole text fits, or
                // none fits, line1 stays null and the text is drawn as one line.
                int length = paint.breakText(text, true, getWidth(), null);
                if (length != 0 && length < text.length()) {
                    line1 = text.substring(0, length);
                    line2 = text.substring(length, text.length());
                    // If the rest is also too wide, it is cut to one character less than fits and
                    // an ellipsis is added. With room for 10 characters, a 25-character text gives
                    // line1 of 10 and line2 of 9 plus "…".
                    length = paint.breakText(line2, true, getWidth(), null);
                    if (length != 0 && length < line2.length()) {
                        line2 = line2.substring(0, length - 1) + "…";
                    }
                }
            }
            Paint.FontMetrics fm = paint.getFontMetrics();
            float textHeight = (fm.ascent + fm.descent) / 2;

            float startX = 0;
            // Any gravity other than CENTER or RIGHT keeps startX at 0, which left-aligns the
            // text.
            if (this.gravity == Gravity.CENTER) {
                if (line1 == null) {
                    startX = centerX - paint.measureText(text) / 2;
                }
                else {
                    startX = centerX - paint.measureText(line1) / 2;
                }
            }
            else if (this.gravity == Gravity.RIGHT) {
                if (line1 == null) {
                    startX = getWidth() - paint.measureText(text);
                }
                else {
                    startX = getWidth() - paint.measureText(line1);
                }
            }

            if (line1 == null) {
                float y = (getHeight()) / 2 - textHeight;

                this.enableStroke();
                canvas.drawText(text, startX, y, paint);
                this.disableStroke();
                canvas.drawText(text, startX, y, paint);
            }
            else {
                // With two lines, the baselines centre on the first and third quarters of the
                // height; for a height of 80 these are 20 and 60, each shifted by -textHeight.
                float y = (getHeight()) / 4 - textHeight;

                this.enableStroke();
                canvas.drawText(line1, startX, y, paint);
                this.disableStroke();
                canvas.drawText(line1, startX, y, paint);
            }
            if (line2 !=  null) {
                if (this.gravity == Gravity.CENTER) {
                    startX = centerX - paint.measureText(line2) / 2;
                }
                else if (this.gravity == Gravity.RIGHT) {
                    startX = getWidth() - paint.measureText(line2);
                }
                float y = (getHeight() * 3) / 4 - textHeight;

                this.enableStroke();
                canvas.drawText(line2, startX, y, paint);
                // A secondColor of 0 means unset, so line2 is filled with inColor. A fully
                // transparent second colour cannot be requested.
                if ( this.secondColor == 0 ) {
                    this.disableStroke();
                } else {
                    // The fill keeps inLineSize as its stroke width, the same as disableStroke,
                    // and only the colour changes.
                    paint.setStrokeWidth(inLineSize);
                    paint.setColor(secondColor);
                    paint.setStyle(Paint.Style.FILL);
                }
                canvas.drawText(line2, startX, y, paint);
            }
        }
        private void enableStroke() {
            paint.setStrokeWidth(outLineSize);
            paint.setColor(outColor);
            paint.setStyle(Paint.Style.STROKE);
        }
        private void disableStroke() {
            paint.setStrokeWidth(inLineSize);
            paint.setColor(inColor);
            paint.setStyle(Paint.Style.FILL);
        }
    }
	

	/**
	 * カテゴリ詳細のXMLをパースする
	 */
	private CategoryDetailData parseCategoryDetailData(Element e) {
		// Sections are read in a fixed order, and later ones depend on earlier ones: the news tag
		// must exist before TAG_LIST is appended, and detailListFlag must be set by ADD_INFO_LIST
		// before the top-level IMAGE_LIST check. A GET_INFO entry returns early, so shop items are
		// parsed only when GET_INFO has none of its four kinds.
		CategoryDetailData data = new CategoryDetailData();
		// common data
		{
			// COMMON_INFO and its IMAGE child are required. If either is missing, the following
			// getAttribute call throws NullPointerException.
			Element elemCommonInfo = (Element) e.getElementsByTagName("COMMON_INFO").item(0);
			data.categoryId = elemCommonInfo.getAttribute("CATEGORY_ID");
			data.contentId = elemCommonInfo.getAttribute("CONTENT_ID");
			data.name = elemCommonInfo.getAttribute("NAME");
			data.updDateStr = elemCommonInfo.getAttribute("UPD_DATE");
			// updDateStr keeps the raw text, and updDate is the same value converted with the
			// pattern shown.
			data.updDate = DateUtl.strToMillis(data.updDateStr, "yyyy-MM-dd HH:mm:ss");
			
			Element elemMovieFlag = (Element) elemCommonInfo.getElementsByTagName("MOVIE_FLAG").item(0);
			// Only the exact text "1" turns the flag on. A missing or empty MOVIE_FLAG leaves it
			// false.
			if( elemMovieFlag != null && elemMovieFlag.getFirstChild() != null){
				String strMovieFlag = elemMovieFlag.getFirstChild().getNodeValue();
				data.movieFlag = "1".equals(strMovieFlag);
			} else {
				data.movieFlag = false;
			}
			{
				Element elemCopyright = (Element) elemCommonInfo.getElementsByTagName("COPYRIGHT").item(0);
				if( elemCopyright != null && elemCopyright.getFirstChild() != null){
					data.copyright = getNodeValue(elemCopyright);
				}
			}
			{
				Element elemImage = (Element) elemCommonInfo.getElementsByTagName("IMAGE").item(0);
				data.mainImageUrl = elemImage.getAttribute("URL");
				// A missing or empty WIDTH or HEIGHT leaves the size at 0. A non-numeric value
				// throws NumberFormatException out of this method, because nothing here catches
				// it.
				if (elemImage.getAttribute("WIDTH") != null && elemImage.getAttribute("WIDTH").length() > 0) {
					data.mainImageWidth = Integer.parseInt(elemImage.getAttribute("WIDTH"));
				}
				if (elemImage.getAttribute("HEIGHT") != null && elemImage.getAttribute("HEIGHT").length() > 0) {
					data.mainImageHeight = Integer.parseInt(elemImage.getAttribute("HEIGHT"));
				}
			}
			{
				Element elemTextS = (Element) elemCommonInfo.getElementsByTagName("TEXT_S").item(0);
				if (elemTextS != null && elemTextS.getFirstChild() != null) {
					data.text_s = getNodeValue(elemTextS);
				}
			}
			{
				Element elemTextL = (Element) elemCommonInfo.getElementsByTagName("TEXT_L").item(0);
				if (elemTextL != null && elemTextL.getFirstChild() != null) {
					data.text_l = getNodeValue(elemTextL);
				}
			}
			{
				Element elemTextHead = (Element) elemCommonInfo.getElementsByTagName("TEXT_HEAD").item(0);
				if ( elemTextHead != null) {
					data.textHeadData = new TextHeadData();
					data.textHeadData.text = elemTextHead.getAttribute("TEXT");
					// An empty or missing COLOR falls back to Color.RED. Color.parseColor throws
					// IllegalArgumentException on an unrecognized color string.
					if (TextUtils.isEmpty(elemTextHead.getAttribute("COLOR"))) {
						data.textHeadData.color = Color.RED;
					} else {
						data.textHeadData.color = Color.parseColor(elemTextHead.getAttribute("COLOR"));
					}
				}
			}
			{
				// 関連ニュースフラグ　＆　独自タグ（関連ニュースのみ）
				Element elemNewsF = (Element) elemCommonInfo.getElementsByTagName("NEWS_F").item(0);
				// Only the exact text "1" turns the flag on.
				if( elemNewsF != null && elemNewsF.getFirstChild() != null){
					String strNewsFlag = elemNewsF.getFirstChild().getNodeValue();
					data.newsFlag = "1".equals(strNewsFlag);
				} else {
					data.newsFlag = false;
				}
				// The news tag has a null id and is inserted before any TAG_LIST tags, so when
				// NEWS_F is "1" it is always at index 0.
				if( data.newsFlag == true ){
					data.tagList = new ArrayList<TagData>();
					TagData tag = new TagData();
					tag.id = null;
					tag.name = "関連ニュース\nを検索";
					data.tagList.add(tag);
				}
			}
			{
				// 独自タグ
				Element elemTagList = (Element) elemCommonInfo.getElementsByTagName("TAG_LIST").item(0);
				if (elemTagList != null) {
					NodeList nodeTagList = elemTagList.getElementsByTagName("TAG");
					if (nodeTagList != null && nodeTagList.getLength() > 0) {
						// Reuses the list holding the news tag, so TAG_LIST entries are appended
						// after it.
						if (data.tagList == null ){
							data.tagList = new ArrayList<TagData>();
						}
						for (int i = 0; i < nodeTagList.getLength(); i++) {
							TagData tag = new TagData();
							Element elemTag = (Element) nodeTagList.item(i);
							tag.id = elemTag.getAttribute("ID");
							tag.name = elemTag.getAttribute("NAME");
							data.tagList.add(tag);
						}
					}
				}
			}
			{
				// URLを取得
				Element elemUrlHomepage = (Element) elemCommonInfo.getElementsByTagName("HOMEPAGE_URL").item(0);
				if (elemUrlHomepage != null && elemUrlHomepage.getFirstChild() != null) {
					data.homepageUrl = getNodeValue(elemUrlHomepage);
				}
				Element elemUrlArticle = (Element) elemCommonInfo.getElementsByTagName("ARTICLE_URL").item(0);
				if (elemUrlArticle != null && elemUrlArticle.getFirstChild() != null) {
					data.articleUrl = getNodeValue(elemUrlArticle);
				}
			}
			{
				Element elemGood = (Element) elemCommonInfo.getElementsByTagName("GOOD").item(0);
				// GOOD being present is what enables it. A missing or non-numeric POINT makes
				// parseInt throw, which is caught and becomes a point of 0.
				if (elemGood != null) {
					data.goodEnable = true;
					try {
						data.goodPoint = Integer.parseInt(elemGood.getAttribute("POINT"));
					} catch (NumberFormatException ex) {
						data.goodPoint = 0;
					}
				}
			}
		}
		// remarks
		{
			Element elemRemarksList = (Element) e.getElementsByTagName("REMARKS_LIST").item(0);
			if (elemRemarksList != null) {
				NodeList nodeRemarksList = elemRemarksList.getElementsByTagName("REMARKS");
				if (nodeRemarksList != null && nodeRemarksList.getLength() > 0) {
					// remarksList stays null when there are no REMARKS. Each remark's text and
					// imageUrl stay null when their element is absent.
					data.remarksList = new ArrayList<RemarksData>();
					for (int i = 0; i < nodeRemarksList.getLength(); i++) {
						RemarksData remark = new RemarksData();
						Element elemRemarks = (Element) nodeRemarksList.item(i);
						remark.name = elemRemarks.getAttribute("NAME");
						{
							// 空の場合があるのでnullチェックしておく
							Element elemText = (Element) elemRemarks.getElementsByTagName("TEXT").item(0);
							if( elemText != null && elemText.getFirstChild() != null){
								remark.text = getNodeValue(elemText);
							}
						}
						{
							// 空の場合があるのでnullチェックしておく
							Element elemImage = (Element) elemRemarks.getElementsByTagName("IMAGE").item(0);
							if( elemImage != null ){
								remark.imageUrl = elemImage.getAttribute("URL");
							}
						}
						data.remarksList.add(remark);
					}
				}
			}
		}
		// /ROOT/BANNER (バナー枠データ)
		{
			Element elemRoot = (Element) e.getElementsByTagName("BANNER").item(0);
			// getElementsByTagName searches the whole subtree, so only the first BANNER in
			// document order is checked. It is taken only if its parent is ROOT.
			if (elemRoot != null && elemRoot.getParentNode().getNodeName().equals("ROOT")) {
				// バナーデータがある
				BannerData bannerData = new BannerData();
				bannerData.id = elemRoot.getAttribute("ID");
				bannerData.imageUrl = elemRoot.getAttribute("IMAGE_URL");
				bannerData.targetUrl = elemRoot.getAttribute("TARGET_URL");
				bannerData.name = elemRoot.getAttribute("NAME");
				bannerData.target = elemRoot.getAttribute("TARGET");
				bannerData.categoryId = elemRoot.getAttribute("CATEGORY_ID");
				bannerData.contentId = elemRoot.getAttribute("CONTENT_ID");
				bannerData.specialEventId = elemRoot.getAttribute("SPECIAL_EVENT_ID");
				bannerData.itemId = elemRoot.getAttribute("ITEM_ID");

				Element elemBannerRequest = (Element) elemRoot.getElementsByTagName("REQUEST").item(0);
				if( elemBannerRequest != null ){
					bannerData.paramName = elemBannerRequest.getAttribute("PARAM_NAME");
					bannerData.paramValue = elemBannerRequest.getAttribute("PARAM_VALUE");
				}
				data.bannerData = bannerData;
			}
		}
		// weather
		{
			Element elemWeatherList = (Element) e.getElementsByTagName("WEATHER_LIST").item(0);
			if (elemWeatherList != null) {
				// The list exists, possibly empty, whenever WEATHER_LIST is present, and stays
				// null when it is absent. Each WEATHER must have AREA, TEMPERATURE and RAIN, or a
				// NullPointerException is thrown. HUMIDITY is optional.
				data.weatherList = new ArrayList<CategoryDetailWeatherData>();
				NodeList nodeWeatherList = elemWeatherList.getElementsByTagName("WEATHER");
				for (int i = 0; i < nodeWeatherList.getLength(); i++) {
					CategoryDetailWeatherData weather = new CategoryDetailWeatherData();
					Element elemWeather = (Element) nodeWeatherList.item(i);
					weather.title = elemWeather.getAttribute("TITLE");
					weather.item.weatherCodeNative = (elemWeather.getAttribute("WEATHER_CODE_NATIVE"));
					{
						Element elemArea = (Element) elemWeather.getElementsByTagName("AREA").item(0);
						weather.item.areaCode = (elemArea.getAttribute("AREA"));
						String strAreaName = (elemArea.getAttribute("AREA_NAME"));
						String strAreaNameMm = (elemArea.getAttribute("AREA_NAME_MM"));
						weather.item.areaName = MyApplication.selectLang(strAreaName, strAreaNameMm);
					}
					{
						Element elemTemperature = (Element) elemWeather.getElementsByTagName("TEMPERATURE").item(0);
						weather.item.max = (elemTemperature.getAttribute("MAX"));
						weather.item.min = (elemTemperature.getAttribute("MIN"));
						weather.item.temp = (elemTemperature.getAttribute("VALUE"));
					}
					{
						Element elemRain = (Element) elemWeather.getElementsByTagName("RAIN").item(0);
						weather.item.rain = (elemRain.getAttribute("PERCENT"));
					}
					{
						Element elemHumidity = (Element) elemWeather.getElementsByTagName("HUMIDITY").item(0);
						if( elemHumidity != null){
							weather.item.humidity = (elemHumidity.getAttribute("VALUE"));
						}else{
							// 湿度がない場合は"-"表示
							weather.item.humidity = "-";
						}
					}
					// The base is derived from weatherCodeNative, so the code must be read before
					// this line.
					weather.item.base = WeatherManager.getWeatherBase(weather.item.weatherCodeNative);
					data.weatherList.add(weather);
				}
			}
		}
		// ADD_INFO_LIST
		boolean detailListFlag = false;
		{
			Element elemAddInfoList = (Element) e.getElementsByTagName("ADD_INFO_LIST").item(0);
			if (elemAddInfoList != null) {
				// addInfoList exists, possibly empty, whenever ADD_INFO_LIST is present. Each
				// entry's optional parts stay null when their element is absent.
				data.addInfoList = new ArrayList<AddInfoData>();
				NodeList nodeAddInfoList = elemAddInfoList.getElementsByTagName("ADD_INFO");
				for (int i = 0; i < nodeAddInfoList.getLength(); i++) {
					AddInfoData adddata = new AddInfoData();
					Element elemAddInfo = (Element) nodeAddInfoList.item(i);
					adddata.name = elemAddInfo.getAttribute("NAME");
					adddata.type = elemAddInfo.getAttribute("TYPE");
					adddata.color = getCategoryColor2(elemAddInfo.getAttribute("COLOR"));
					{
						Element elemText = (Element) elemAddInfo.getElementsByTagName("TEXT").item(0);
						if (elemText != null && elemText.getFirstChild() != null) {
							adddata.text = getNodeValue(elemText);
						}
					}
					{
						Element elemIcon = (Element) elemAddInfo.getElementsByTagName("ICON").item(0);
						if( elemIcon != null){
							adddata.iconUrl = elemIcon.getAttribute("URL");
						}
					}
					{
						Element elemDetailInfoList = (Element) elemAddInfo.getElementsByTagName("DETAIL_INFO_LIST").item(0);
						if( elemDetailInfoList != null ){
							// detailInfoList exists whenever DETAIL_INFO_LIST is present, even
							// with no DETAIL_INFO.
							adddata.detailInfoList = new ArrayList<DetailInfoData>();
							NodeList nodeDetailInfoList = elemDetailInfoList.getElementsByTagName("DETAIL_INFO");
							for(int j = 0; j < nodeDetailInfoList.getLength(); j++){
								DetailInfoData detauldata = new DetailInfoData();
								Element elemDetailInfo = (Element) nodeDetailInfoList.item(j);
								detauldata.name = elemDetailInfo.getAttribute("NAME");
								{
									Element elemText = (Element) elemDetailInfo.getElementsByTagName("TEXT").item(0);
									if( elemText != null && elemText.getFirstChild() != null){
										detauldata.text = getNodeValue(elemText);
									}
								}
								adddata.detailInfoList.add(detauldata);
							}
						}
					}
					{
						Element elemImageList = (Element) elemAddInfo.getElementsByTagName("IMAGE_LIST").item(0);
						if( elemImageList != null){
							adddata.imageList = new ArrayList<DetailImageData>();
							NodeList nodeImageList = elemImageList.getElementsByTagName("IMAGE");
							for(int j = 0; j < nodeImageList.getLength(); j++){
								DetailImageData image = new DetailImageData();
								Element elemImage = (Element) nodeImageList.item(j);
								image.url = elemImage.getAttribute("URL");
								{
									Element elemCaption = (Element) elemImage.getElementsByTagName("CAPTION").item(0);
									image.caption = getNodeValue(elemCaption);
								}
								adddata.imageList.add(image);
							}
							// Once any ADD_INFO has an IMAGE_LIST, even an empty one, the
							// top-level IMAGE_LIST is ignored and data.imageList stays null.
							detailListFlag = true;
						}
					}
					{
						Element elemTarget = (Element) elemAddInfo.getElementsByTagName("TARGET").item(0);
						if( elemTarget != null){
							adddata.targetUrl = elemTarget.getAttribute("URL");
						}
					}
					{
						Element elemSpot = (Element) elemAddInfo.getElementsByTagName("SPOT").item(0);
						if( elemSpot != null){
							SpotData.SpotParseData spotData = new SpotData.SpotParseData();
							// The SPOT element carries only a point, so the list-level fields are
							// filled with fixed defaults before parse_spot reads the point.
							spotData.version = 1;
							spotData.apiVersion = "";
							spotData.name = "";
							spotData.id = "";
							spotData.expireLimit = "";
							spotData.baseUrl = "";
							spotData.logoRequest = "";
							spotData.logoCacheName = "";
							spotData.headerTextColor = 0;	// 透明色
							spotData.headerBackColor = 0;	// 透明色
							spotData.listTextColor = 0;		// 透明色
							spotData.listBackColor = 0;		// 透明色
							SpotData.PointParseData pointData = SpotData.parse_spot(elemSpot, null,spotData);
							// Each SPOT yields a spot list with exactly one point.
							spotData.pointList.add(pointData);
							adddata.spotData = spotData;
							// This SpotParseData object is shared between the ADD_INFO entry and
							// data. When several ADD_INFO entries have SPOT, data.spotData ends up
							// as the last one.
							data.spotData = spotData;
						}
					}
					{
						Element elemVideo = (Element) elemAddInfo.getElementsByTagName("VIDEO").item(0);
						if (elemVideo != null) {
							adddata.videoUrl = elemVideo.getAttribute("URL");
						}
					}
					{
						Element elemPicture = (Element) elemAddInfo.getElementsByTagName("PICTURE").item(0);
						if (elemPicture != null) {
							adddata.pictureName = elemPicture.getAttribute("NAME");
							adddata.pictureUrl = elemPicture.getAttribute("URL");
						}
					}
					{
						Element elemItem = (Element) elemAddInfo.getElementsByTagName("ITEM").item(0);
						if (elemItem != null) {
							adddata.itemId = elemItem.getAttribute("ID");
						}
					}
					{
						// urlスキーム情報
						Element elemUrlScheme = (Element) elemAddInfo.getElementsByTagName("URL_SCHEME").item(0);
						if (elemUrlScheme != null) {
							// Both URL and ANDROID_PACKAGE_NAME are read whenever URL_SCHEME is
							// present.
							Element elUrl = (Element) elemUrlScheme.getElementsByTagName("URL").item(0);
							adddata.urlScheme = getNodeValue(elUrl);
							Element elPname = (Element) elemUrlScheme.getElementsByTagName("ANDROID_PACKAGE_NAME").item(0);
							adddata.packageName = getNodeValue(elPname);
						}
					}
					{
						Element elemArticle = (Element) elemAddInfo.getElementsByTagName("ARTICLE").item(0);
						if (elemArticle != null) {
							adddata.article_target = elemArticle.getAttribute("TARGET");
							adddata.article_category = elemArticle.getAttribute("CATEGORY");
							adddata.article_id = elemArticle.getAttribute("ID");
							{
								Element elemRequest = (Element) elemArticle.getElementsByTagName("REQUEST").item(0);
								if( elemRequest != null ){
									adddata.article_param_name = elemRequest.getAttribute("PARAM_NAME");
									adddata.article_param_value = elemRequest.getAttribute("PARAM_VALUE");
								}
							}
						}
					}
					data.addInfoList.add(adddata);
				}
			}
		}
		// /ROOT/CUSTOM_TAG_LIST
		{
			Element nodeRefer1 = (Element) e.getElementsByTagName("CUSTOM_TAG_LIST").item(0);
			if( nodeRefer1 != null){
				NodeList elemItemList = nodeRefer1.getElementsByTagName("CUSTOM_TAG");
				if( elemItemList != null && elemItemList.getLength() > 0){
					// New custom tags are appended to any list already present rather than
					// replacing it. Every CUSTOM_TAG must have a REQUEST child, or a
					// NullPointerException is thrown. id, lockFlag and color are not set here.
					if( data.customTagList == null ){
						data.customTagList = new ArrayList<CustomTagData>();
					}
					for( int j = 0 ; j < elemItemList.getLength() ; j++ ){
						Element elemCustomTag = (Element) elemItemList.item(j);
						CustomTagData customTag = new CustomTagData();
						customTag.name = elemCustomTag.getAttribute("NAME");
						customTag.target = elemCustomTag.getAttribute("TARGET");
						Element elemRequest = (Element) elemCustomTag.getElementsByTagName("REQUEST").item(0);
						customTag.paramName = elemRequest.getAttribute("PARAM_NAME");
						customTag.paramValue = elemRequest.getAttribute("PARAM_VALUE");
						data.customTagList.add(customTag);
					}
				}
			}
		}
		// ADD_INFOに画像リストがなかった場合のみ、こちらのIMAGE_LISTを使う
		if( detailListFlag == false ){
			// 画像リストがある場合
			Element elemImageList = (Element) e.getElementsByTagName("IMAGE_LIST").item(0);
			// This is the first IMAGE_LIST found anywhere under e, in document order. imageList
			// stays null when it has no IMAGE children.
			if (elemImageList != null) {
				NodeList nodeImageList = elemImageList.getElementsByTagName("IMAGE");
				if (nodeImageList != null && nodeImageList.getLength() > 0) {
					data.imageList = new ArrayList<DetailImageData>();
					for (int i = 0; i < nodeImageList.getLength(); i++) {
						DetailImageData image = new DetailImageData();
						Element elemImage = (Element) nodeImageList.item(i);
						image.url = elemImage.getAttribute("URL");
						{
							Element elemCaption = (Element) elemImage.getElementsByTagName("CAPTION").item(0);
							image.caption = getNodeValue(elemCaption);
						}
						data.imageList.add(image);
					}
				}
			}
		}
		// EVENT
		{
			Element elemEvent = (Element) e.getElementsByTagName("EVENT").item(0);
			if (elemEvent != null) {
				DetailEventData event = new DetailEventData();

				{
					Element elemEventDateList = (Element)elemEvent.getElementsByTagName("EVENT_DATE_LIST").item(0);
					// An EVENT element must contain EVENT_DATE_LIST, or this throws
					// NullPointerException. dateList stays null when there is no EVENT_DATE.
					NodeList nodeEventDateList = elemEventDateList
							.getElementsByTagName("EVENT_DATE");
					if (nodeEventDateList != null
							&& nodeEventDateList.getLength() > 0) {
						event.dateList = new ArrayList<String>();
						for (int i = 0; i < nodeEventDateList.getLength(); i++) {
							Element elemEventDate =(Element) nodeEventDateList
									.item(i);
							String start = elemEventDate.getAttribute("START");
							String end = elemEventDate.getAttribute("END");
							{
								Calendar cal1 = DateUtl.strToCal(start, "yyyyMMdd");
								Calendar cal2 = DateUtl.strToCal(end, "yyyyMMdd");
								// END is made inclusive by moving the limit one day past it. Equal
								// START and END give one entry, and an END one day later gives
								// two. If END is before START, nothing is added. Overlapping
								// EVENT_DATE ranges add duplicate days.
								cal2.add(Calendar.DATE, 1);
								while( cal1.before(cal2)==true ){
									String buf = DateUtl.calToStr(cal1, "yyyyMMdd");
									event.dateList.add(buf);
									cal1.add(Calendar.DATE, 1);
								}
							}
						}
					}
				}
				{
					Element elemCaption = (Element) elemEvent.getElementsByTagName("CAPTION").item(0);
					event.caption = getNodeValue(elemCaption);
				}
				{
					Element elemCaptionDone = (Element) elemEvent.getElementsByTagName("CAPTION_DONE").item(0);
					event.captionDone = getNodeValue(elemCaptionDone);
				}
				data.eventData = event;
			}
		}
		// Twitter
		{
			Element elemTwitter = (Element) e.getElementsByTagName("TWITTER").item(0);
			if (elemTwitter != null) {
				TwitterData twitter = new TwitterData();
				{
					Element elemOfficial = (Element) elemTwitter.getElementsByTagName("OFFICIAL").item(0);
					if (elemOfficial != null) {
						// Display is on only when DISP is exactly "1". A missing DISP attribute
						// gives "" and so false.
						String officialDispFlag = elemOfficial.getAttribute("DISP");
						twitter.officialDispFlag = "1".equals(officialDispFlag);
						twitter.officailSearchWord = elemOfficial.getAttribute("SEARCH_WORD");
					}
				}
				{
					Element elemCommon = (Element) elemTwitter.getElementsByTagName("COMMON").item(0);
					if (elemCommon != null) {
						String commonDispFlag = elemCommon.getAttribute("DISP");
						twitter.commonDispFlag = "1".equals(commonDispFlag);
						twitter.commonHashTag = elemCommon.getAttribute("HASH_TAG");
					}
				}
				// twitterData is set whenever TWITTER is present, even with neither child. In that
				// case both flags are false and both strings are null.
				data.twitterData = twitter;
			}
		}
		// movie
		if( data.movieFlag == true ){
			// 映画データ
			Element elmMovieInfo = (Element) e.getElementsByTagName("MOVIE_INFO").item(0);
			if( elmMovieInfo !=null){
				MovieData movieData = new MovieData();
				{
					Element elm = (Element) elmMovieInfo.getElementsByTagName("COPYRIGHT").item(0);
					if( elm != null && elm.getFirstChild() != null){
						movieData.copyright = getNodeValue(elm);
					}
				}
				{
					Element elm = (Element) elmMovieInfo.getElementsByTagName("RELEASE_DATE").item(0);
					if( elm != null && elm.getFirstChild() != null){
						movieData.releaseDate = getNodeValue(elm);
					}
				}
				{
					Element elm = (Element) elmMovieInfo.getElementsByTagName("RELEASE_DATE_TEXT").item(0);
					if( elm != null && elm.getFirstChild() != null){
						movieData.releaseDateText = getNodeValue(elm);
					}
				}
				{
					Element elm = (Element) elmMovieInfo.getElementsByTagName("TRAILER_MP4_URL").item(0);
					if( elm != null && elm.getFirstChild() != null){
						movieData.mp4Url = getNodeValue(elm);
					}
				}
				{
					Element elm = (Element) elmMovieInfo.getElementsByTagName("PLOT").item(0);
					if( elm != null && elm.getFirstChild() != null){
						movieData.plot = getNodeValue(elm);
					}
				}
				{
					Element elm = (Element) elmMovieInfo.getElementsByTagName("GENRE_NAME").item(0);
					if( elm != null && elm.getFirstChild() != null){
						movieData.genreName = getNodeValue(elm);
					}
				}
				{
					Element elm = (Element) elmMovieInfo.getElementsByTagName("PRODUCTION_DATE").item(0);
					if( elm != null && elm.getFirstChild() != null){
						movieData.productionDate = getNodeValue(elm);
					}
				}
				{
					Element elm = (Element) elmMovieInfo.getElementsByTagName("COUNTRY").item(0);
					if( elm != null && elm.getFirstChild() != null){
						movieData.country = getNodeValue(elm);
					}
				}
				{
					Element elm = (Element) elmMovieInfo.getElementsByTagName("DISTRIBUTOR").item(0);
					if( elm != null && elm.getFirstChild() != null){
						movieData.distributor = getNodeValue(elm);
					}
				}
				{
					Element elm = (Element) elmMovieInfo.getElementsByTagName("RUNNING_TIME_MINU").item(0);
					if( elm != null && elm.getFirstChild() != null){
						movieData.runningTimeMinutes = getNodeValue(elm);
					}
				}
				{
					Element elm = (Element) elmMovieInfo.getElementsByTagName("OFFICIAL_SITE_URL").item(0);
					if( elm != null && elm.getFirstChild() != null){
						movieData.officialSiteUrl = getNodeValue(elm);
					}
				}
				{
					Element elm = (Element) elmMovieInfo.getElementsByTagName("ON_SCREEN_F").item(0);
					if( elm != null && elm.getFirstChild() != null){
						// onScreenFlag is true only for the exact text "1". It stays false when
						// ON_SCREEN_F is absent or empty.
						movieData.onScreenFlag = "1".equals(getNodeValue(elm));
					}
				}
				data.movieData = movieData;
			}
		}
		// get
		{
			// Only one get entry is used. The priority is SPECIAL_SPOT, then TOUR, then CALENDAR,
			// then SEAL_LIST, and the first one found returns data at once. When any of them is
			// found, parseShopItem at the end is never reached and shopItemList keeps its prior
			// value.
			Element elmGetInfo = (Element) e.getElementsByTagName("GET_INFO").item(0);
			if( elmGetInfo != null){
				{
					Element elmSpecialSpot = (Element) elmGetInfo.getElementsByTagName("SPECIAL_SPOT").item(0);
					if( elmSpecialSpot != null){
						data.getId = elmSpecialSpot.getAttribute(("ID"));
						data.getName = elmSpecialSpot.getAttribute(("NAME"));
						data.getEffectImageUrl = elmSpecialSpot.getAttribute(("EFFECT_IMAGE_URL"));
						// getType records which kind matched: 0 for SPECIAL_SPOT, 1 for TOUR, 2
						// for CALENDAR and 7 for SEAL_LIST.
						data.getType = 0;
						{
							Element elmText = (Element) elmSpecialSpot.getElementsByTagName("TEXT").item(0);
							// TEXT, IMAGE, CAPTION and CAPTION_DONE are required here, and each
							// text element must have a child node. Otherwise a
							// NullPointerException is thrown before data is returned.
							data.getText = elmText.getFirstChild().getNodeValue();
						}
						{
							Element elmImage = (Element) elmSpecialSpot.getElementsByTagName("IMAGE").item(0);
							data.getImageUrl = elmImage.getAttribute(("URL"));
						}
						{
							Element elmCaption = (Element) elmSpecialSpot.getElementsByTagName("CAPTION").item(0);
							data.getCaption = elmCaption.getFirstChild().getNodeValue();
						}
						{
							Element elmCaptionDone = (Element) elmSpecialSpot.getElementsByTagName("CAPTION_DONE").item(0);
							data.getCaptionDone = elmCaptionDone.getFirstChild().getNodeValue();
						}
						// Returning here skips TOUR, CALENDAR, SEAL_LIST and parseShopItem.
						return data;
					}
				}
				{
					// ツアー(get)
					Element elmTour = (Element) elmGetInfo.getElementsByTagName("TOUR").item(0);
					if( elmTour != null){
						data.getId = elmTour.getAttribute(("ID"));
						data.getName = elmTour.getAttribute(("NAME"));
						data.getEffectImageUrl = elmTour.getAttribute(("EFFECT_IMAGE_URL"));
						data.getType = 1;
						{
							Element elmText = (Element) elmTour.getElementsByTagName("TEXT").item(0);
							data.getText = elmText.getFirstChild().getNodeValue();
						}
						{
							Element elmImage = (Element) elmTour.getElementsByTagName("IMAGE").item(0);
							data.getImageUrl = elmImage.getAttribute(("URL"));
						}
						{
							Element elmCaption = (Element) elmTour.getElementsByTagName("CAPTION").item(0);
							data.getCaption = elmCaption.getFirstChild().getNodeValue();
						}
						{
							Element elmCaptionDone = (Element) elmTour.getElementsByTagName("CAPTION_DONE").item(0);
							data.getCaptionDone = elmCaptionDone.getFirstChild().getNodeValue();
						}
						return data;
					}
				}
				{
					// カレンダー(get)
					Element elmTour = (Element) elmGetInfo.getElementsByTagName("CALENDAR").item(0);
					if( elmTour != null){
						data.getId = elmTour.getAttribute(("ID"));
						data.getName = elmTour.getAttribute(("NAME"));
						data.getEffectImageUrl = elmTour.getAttribute(("EFFECT_IMAGE_URL"));
						data.getType = 2;
						{
							Element elmText = (Element) elmTour.getElementsByTagName("TEXT").item(0);
							data.getText = elmText.getFirstChild().getNodeValue();
						}
						{
							Element elmImage = (Element) elmTour.getElementsByTagName("IMAGE").item(0);
							data.getImageUrl = elmImage.getAttribute(("URL"));
						}
						{
							Element elmCaption = (Element) elmTour.getElementsByTagName("CAPTION").item(0);
							data.getCaption = elmCaption.getFirstChild().getNodeValue();
						}
						{
							Element elmCaptionDone = (Element) elmTour.getElementsByTagName("CAPTION_DONE").item(0);
							data.getCaptionDone = elmCaptionDone.getFirstChild().getNodeValue();
						}
						return data;
					}
				}
				
				{
					// シール
					Element elmSeal = (Element) elmGetInfo.getElementsByTagName("SEAL_LIST").item(0);
					if( elmSeal != null ){
						Element elm;
						data.getId = elmSeal.getAttribute(("ID"));
						data.getName = elmSeal.getAttribute(("NAME"));
						data.getEffectImageUrl = elmSeal.getAttribute(("EFFECT_IMAGE_URL"));
						data.getType = 7;
						elm = (Element) elmSeal.getElementsByTagName("CAPTION").item(0);
						data.getCaption = elm.getFirstChild().getNodeValue();
			    		elm = (Element) elmSeal.getElementsByTagName("CAPTION_DONE").item(0);
			    		data.getCaptionDone = elm.getFirstChild().getNodeValue();
			    		
			    		// getSealList stays null when there is no SEAL element. Otherwise it holds
			    		// the IDs in document order, and duplicates are kept.
			    		NodeList nodeSeal = elmSeal.getElementsByTagName("SEAL");
				    	if( nodeSeal != null && nodeSeal.getLength() > 0 ){
				    		data.getSealList = new ArrayList<String>();
				    		for(int i = 0 ; i < nodeSeal.getLength() ; i++ ){
				    			elm = (Element) nodeSeal.item(i);
					    		String sealId = elm.getAttribute(("ID"));
					    		data.getSealList.add(sealId);
				    		}
				    	}
						return data;
					}
				}
			}
		}

		// 店舗/スポット情報リストの解析
		data.shopItemList = parseShopItem(e);

		return data;
	}
	/**
	 * Loads the bubble's effect image, reading ImageCache first and downloading and caching on a
	 * miss. Any exception is swallowed, so the bubble simply keeps no new image.
	 */
	private class GetEffectLoadTask extends AsyncTask<String, Void, Void> {
		private Context context;
		private BubbleView bubbleView;
		
		public GetEffectLoadTask(Context context, BubbleView bubbleView) {
			this.context = context;
			this.bubbleView = bubbleView;
		}
	
		@SuppressWarnings("resource")
		@Override
		protected Void doInBackground(String... params) {
			
			// Tasks started for the same activity run one at a time. Because the cache check and
			// the cache store happen under one lock, a second task for the same URL finds the
			// first task's bitmap in ImageCache and does not download again.
			synchronized(context) {
				
				try {
					// params[0] is both the download URL and the ImageCache key.
					Bitmap bmp = ImageCache.getImage(params[0]);
					
					if(bmp == null) {
						InputStream is = HttpConnection.urlConnection(params[0]);
						
						BitmapFactory.Options options = new BitmapFactory.Options();
						C.setPurgeable(options, true);
						bmp = BitmapFactory.decodeStream(is, null, options);
						is.close();
						ImageCache.setImage(params[0], bmp);
						bubbleView.setGetImage(bmp);
					} else {
						bubbleView.setGetImage(bmp);
					}
				} catch(Exception e) {
				}
			}
			
			return null;
		}
	}
	/**
	 * Called when the bubble is touched. Here it starts the same get as tapping the caption frame.
	 */
	private interface BubbleCallback {
		public void onTouch();
	}
	/**
	 * Builds the whole article detail screen into a fresh FrameLayout and attaches it to
	 * currentView only at the very end. A pull-to-reload discards this layout and calls the method
	 * again with the same data object, so nothing is fetched again.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "ClickableViewAccessibility" })
	private void setDetailLayout(final CategoryDetailData data) {
		final DatabaseOpenHelper openHelper = DatabaseOpenHelper.getInstance(this);
		GA.pushScreen("top");
		setScreen("Article");
		
		FrameLayout.LayoutParams params;
		final FrameLayout detailLayout = new FrameLayout(this);
		
		//ReloadScrollView = ScrollView + 最上部でReload(スクロールダウン)できる
		CategoryDetailScrollView reloadDetailScroll = new CategoryDetailScrollView(this);

		//リロードがあった場合にリロードの処理を登録する
		reloadDetailScroll.setOnReloadListener(new ReloadBaseView.OnReloadListener() {
			public void onReload() {
				GA.obj().category("UI").action("Pull").label("*pull*").send();
				// The old layout is removed before the rebuild is posted, so the two layouts never
				// stack in currentView. The rebuild runs 100 ms later on the handler.
				currentView.removeView(detailLayout);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setDetailLayout(data);
					}
				}, 100);
			}
		});
		params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP;
		reloadDetailScroll.setLayoutParams(params);
		detailLayout.addView(reloadDetailScroll);
		
		LinearLayout 	layout;
		layout = (LinearLayout)inflater.inflate(R.layout.category_detail,null);
		reloadDetailScroll.addView(layout);

        // The inflated row was created without a parent, so it has layout params only after
        // addView above. Reading getLayoutParams() before that line would return null. The same
        // add-then-size order is used for every row and spacer below.
        layout.getLayoutParams().width = width;
        
        
		FrameLayout		bannerFrame;
		AsyncImageView			imgBanner;
		View			viewBannerClick;
		WebView			imgWebView;
		ProgressBar 	imgWaitBar;
		View 			leftLine;
		View 			dash;
		EllipsizingTextView		title;
		TextView		caption;
		View 			categotyIcon;
		TextView 		headText;
		TextView 		date;
		TextView 		text;
		final ProgressBar			waitBar;
		final FrameLayout getTextFrame;
		final TextView getTextView;
		final ImageView getTextBg;
		FrameLayout		commandFrame;
		FrameLayout 	commandMenuFrame;
		final CategoryDetailScrollView detailScroll = reloadDetailScroll;
		View			commandBarView;
		HorizontalScrollView tagView;
		LinearLayout tagInnerFrame;
		
		bannerFrame		= (FrameLayout)layout.findViewById(R.id.bannerFrame);
		imgBanner 		= (AsyncImageView)layout.findViewById(R.id.banner);
		viewBannerClick = layout.findViewById(R.id.clickView);
		imgWebView 		= (WebView)layout.findViewById(R.id.imageWebView);
		C.webViewFix(imgWebView);
		imgWaitBar 		= (ProgressBar)layout.findViewById(R.id.waitBar);
		leftLine 		= layout.findViewById(R.id.leftLine);
		dash			= layout.findViewById(R.id.dash);
		title			= (EllipsizingTextView)layout.findViewById(R.id.title);
		caption 		= (TextView)layout.findViewById(R.id.caption);
		categotyIcon 	= layout.findViewById(R.id.categoryIcon);
		waitBar = imgWaitBar;
		headText 		= (TextView)layout.findViewById(R.id.headText);
		date 			= (TextView)layout.findViewById(R.id.date);
		text 			= (TextView)layout.findViewById(R.id.text);
		
		final int categoryColor = getCategoryColor(data.categoryId);
		
		getTextFrame = new FrameLayout(this);
		getTextView = new TextView(this);
		getTextBg = new ImageView(this);

		
		/* ナビゲーションの設定 */
		commandFrame = new FrameLayout(this);
		// At width 480 the bar frame is 40 px wide, and its height is 7/8 of commandButtonHeight.
		params = new FrameLayout.LayoutParams(width/12 , (int) (commandButtonHeight * 0.875f));
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		commandFrame.setLayoutParams(params);
		commandFrame.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				detailScroll.dispCommandBar();
			}
		});
		detailLayout.addView(commandFrame);
		commandBarView = new View(this);
		commandFrame.addView(commandBarView);
		// The bar's params exist only after it was added to commandFrame. The bar is 1/20 of the
		// screen width, pinned to the right edge.
		commandBarView.getLayoutParams().width = width/20;
		commandBarView.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
		((FrameLayout.LayoutParams)commandBarView.getLayoutParams()).gravity = Gravity.RIGHT;
		commandBarView.setBackgroundResource(R.drawable.command_bar);

		
		final int shareSize = (int) (commandButtonHeight * 1.4f);
		commandMenuFrame = new FrameLayout(this);
		// The menu width is the left offset (width / 10), plus one share button, plus one width /
		// 48 gap. The factor of 1 counts the button slots, and the leftMargin for slot 0 below
		// uses the same formula with 0. With width 480 and commandButtonHeight 60, shareSize is
		// 84, the width is 48 + 84 + 10 = 142 and the height is 90.
		params = new FrameLayout.LayoutParams((width / 10) + (shareSize *1) + (width / 48 * 1),
				commandButtonHeight * 3 / 2);
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		commandMenuFrame.setLayoutParams(params);
		detailLayout.addView(commandMenuFrame);
		// The menu starts hidden. Tapping the bar or the menu base toggles between them through
		// the scroll view, which receives both frames below.
		commandMenuFrame.setVisibility(View.GONE);
		// ナビゲーションオブジェクト基準ボタン
		final View commandBtn = new View(this);
		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,(int) (commandButtonHeight * 0.875f));
		params.gravity =  Gravity.BOTTOM;
		commandBtn.setLayoutParams(params);
		commandBtn.setBackgroundResource(R.drawable.command_bar);
		commandMenuFrame.addView(commandBtn);
		commandBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				detailScroll.hideCommandBar();
			}
		});

		{
			
			boolean groupListFlag;
			View shareView;
			{
				// True only when the event has at least one date. This flag is handed to
				// share_select.
				groupListFlag = (data.eventData != null && data.eventData.dateList != null && data.eventData.dateList.size() > 0);
				
				// Both stored rows for this article (kind 3 here, kind 4 below) get their Twitter
				// fields refreshed. The update works on a copy of the selected row. If no row is
				// stored, nothing is written.
				DatabaseDao.ArticleData artData =  DatabaseDao.selectArticleData(openHelper, 3, data.categoryId, data.contentId);
				if(artData != null) {
					
					DatabaseDao.ArticleData updArtData = DatabaseDao.copy(artData);
					
					// An official account wins over a common hashtag, and only the winning field
					// is overwritten. When twitterData exists but neither flag is set, both stored
					// fields are left untouched. When twitterData is null, both are cleared.
					if(data.twitterData != null) {
						if(data.twitterData.officialDispFlag) {	// 公式アカウント有
							updArtData.officialTwitter = data.twitterData.officailSearchWord;
						} else if(data.twitterData.commonDispFlag) {
							updArtData.commonTwitter = data.twitterData.commonHashTag;
						}
					} else {
						updArtData.officialTwitter = null;
						updArtData.commonTwitter = null;
					}
					// purchased_billing must be non-null here. Any value other than "freepass"
					// resets the stored freepass to 0. Only the kind-3 row carries this reset.
					if (!data.purchased_billing.equals("freepass"))
					{
						updArtData.freepass =0;
					}
					DatabaseDao.updateArticleData(openHelper, updArtData);
					
				}
				DatabaseDao.ArticleData artAdData =  DatabaseDao.selectArticleData(openHelper, 4, data.categoryId, data.contentId);
				if(artAdData != null) {
					
					DatabaseDao.ArticleData updArtData = DatabaseDao.copy(artAdData);
					
					if(data.twitterData != null) {
						if(data.twitterData.officialDispFlag) {	// 公式アカウント有
							updArtData.officialTwitter = data.twitterData.officailSearchWord;
						} else if(data.twitterData.commonDispFlag) {
							updArtData.commonTwitter = data.twitterData.commonHashTag;
						}
					} else {
						updArtData.officialTwitter = null;
						updArtData.commonTwitter = null;
					}
					
					DatabaseDao.updateArticleData(openHelper, updArtData);
					
				}
				
				// シェア情報ボタン生成
				shareView = new View(this);
				shareView.setClickable(true);
				params = new FrameLayout.LayoutParams(shareSize, shareSize);
				params.gravity =  Gravity.BOTTOM | Gravity.LEFT;
				params.leftMargin = (width / 10) + (shareSize *0) + (width / 48 * 0);
				shareView.setLayoutParams(params);
				shareView.setBackgroundResource(R.drawable.icon_share_selector);
				final CategoryDetailData tmpData = data;
				final boolean tmpEventFlag = groupListFlag;
				shareView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						share_select(tmpData,null,tmpEventFlag);
					}
				});
				commandMenuFrame.addView(shareView);
			}
		}
		
		reloadDetailScroll.setCommandView(commandFrame,commandMenuFrame);
		
		/* タグ */
		{
			tagView = new HorizontalScrollView(this);
			tagInnerFrame = new LinearLayout(this);
		}


		leftLine.setBackgroundColor(categoryColor);
		// The icon is 44 / 480 of the screen width on each side: 44 px at width 480 and 66 px at
		// width 720.
		categotyIcon.getLayoutParams().width = 44 * width / 480;
		categotyIcon.getLayoutParams().height = 44 * width / 480;
		categotyIcon.setBackgroundResource(getIconResourceFromCategoryId(data.categoryId));
		if(data.textHeadData != null) {
			headText.setVisibility(View.VISIBLE);
			headText.setBackgroundColor(data.textHeadData.color);
			headText.setText(data.textHeadData.text);
		}
		if(data.movieFlag) {
			if(data.movieData != null) {
				date.setText(data.movieData.releaseDateText);
			} else {
				// A movie without movieData, and any non-movie article, shows the update time
				// parsed as "yyyy-MM-dd HH:mm:ss" and reformatted as "yyyy/M/d", followed by "
				// 更新".
				date.setText(DateUtl.calToStr(DateUtl.strToCal(data.updDateStr, "yyyy-MM-dd HH:mm:ss"), "yyyy/M/d") + " 更新");
			}
		} else {
			date.setText(DateUtl.calToStr(DateUtl.strToCal(data.updDateStr, "yyyy-MM-dd HH:mm:ss"), "yyyy/M/d") + " 更新");
		}
		dash.setBackgroundColor(categoryColor);
		
		int titleWidth = width - (int)C.dpScale(19);
		int iconW = 70 * width / 480;
		if(data.spotData != null) {
			
			View spotFrame = layout.findViewById(R.id.spotFrame);
			spotFrame.setVisibility(View.VISIBLE);
			View spotIcon = layout.findViewById(R.id.spotIcon);
			final SpotData.SpotParseData spotData = data.spotData;
			// spotData.pointList must hold at least one entry, or get(0) throws before the spot
			// row is shown.
			SpotData.PointParseData pointData = spotData.pointList.get(0);
			spotIcon.getLayoutParams().width = iconW;
			spotIcon.getLayoutParams().height = iconW;
			View spotArrow = layout.findViewById(R.id.spotArrow);
			spotArrow.getLayoutParams().width = iconW / 2;
			spotArrow.getLayoutParams().height = iconW / 2;
			spotFrame.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GA.obj().category("UI").action("Select").label("Map_icon").send();
					MyApplication.fromHomeFlag = true;
					// This cast requires the activity to be hosted inside a MainTabActivity.
					MainTabActivity mainTabActivity = (MainTabActivity)TopPageActivity.this.getParent();
					mainTabActivity.showMapSpot(data.spotData);
				}
			});
			// A spot icon takes iconW (70 / 480 of the width, 70 px at width 480) away from the
			// title, so the title and icon share one row.
			titleWidth = titleWidth - iconW;
		}

		// 最大行
        title.setMaxLines(10);
		title.getLayoutParams().width = titleWidth;
		title.setTextSize(18);
		title.setTextColor(categoryColor);
		title.setBold(true);
		title.setText(data.name,false);
		if(data.text_s == null || data.text_s.length() == 0) {
			caption.setVisibility(View.GONE);
		} else {
			caption.setText(data.text_s);
		}
		if(data.text_l == null || data.text_l.length() == 0) {
			text.setVisibility(View.GONE);
		} else {
			text.setText(data.text_l);
		}
		/* バナー */
		if(data.bannerData != null) {
			GA.obj().category("Screen").action("Show").label(data.bannerData.id).send();
			imgBanner.setAdjustViewBounds(true);
			imgBanner.requestImageCache(data.bannerData.imageUrl);
			// The banner height keeps a 320:50 ratio to the width: 75 px at width 480.
			bannerFrame.getLayoutParams().height = 50 * width / 320;
			final CategoryDetailData tmpData = data;
			
			viewBannerClick.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GA.obj().category("Banner").action("Select").label(data.bannerData.id).send();
					// The banner target picks the destination. "list" and "list_custom" open a
					// category search with paramName=paramValue appended. "detail" and
					// "detail_custom" open another article, "special_top" opens a special page,
					// and "shop" goes to the shop. Any other value opens targetUrl in an external
					// viewer.
					if("list".equals(data.bannerData.target) ||
							"list_custom".equals(data.bannerData.target)) {
						// Every in-app navigation first checks that no navigation is already
						// running (scrollFlag) and no progress dialog is showing. It then sets
						// scrollFlag at once, so a double tap opens only one screen.
						if(!scrollFlag && (progressDialog == null || !progressDialog.isShowing())) {
							scrollFlag = true;
							StringBuilder url = new StringBuilder();
							url.append(MyApplication.getServerUrl("category_search"));
							url.append("?ctl=category_search");
							String value = "&" + data.bannerData.paramName + "=" + data.bannerData.paramValue;
							addParamAndCategorySearch(data.bannerData.name, value, url.toString(), null, true, false);
						}
					} else if("detail".equals(data.bannerData.target) ||
							"detail_custom".equals(data.bannerData.target)) {
						if(!scrollFlag && (progressDialog == null || !progressDialog.isShowing())) {
							scrollFlag = true;
							showCategoryDetail(data.bannerData.name, data.bannerData.categoryId, data.bannerData.contentId, true);
						}
					} else if("special_top".equals(data.bannerData.target)) {
						if(!scrollFlag && (progressDialog == null || !progressDialog.isShowing())) {
							scrollFlag = true;
							showSpecialTop(data.bannerData.name, data.bannerData.specialEventId, true);
						}
					} else if("shop".equals(data.bannerData.target)) {
						MyApplication.fromHomeFlag = true;
						goto_shop(data.bannerData);
					} else {
						Uri uri = Uri.parse(tmpData.bannerData.targetUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				}
			});
		} else {
			imgBanner.setVisibility(View.GONE);
		}
		
		imgWebView.getSettings().setJavaScriptEnabled(true);
		C.webViewFix(imgWebView);
		imgWebView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		C.setVerticalScrollbarOverlay(imgWebView, true);
		imgWebView.setHorizontalScrollBarEnabled(false);
		// Returning true only for ACTION_MOVE consumes drags, so the image page does not scroll.
		// Every other event is left to the WebView, so taps still arrive.
		imgWebView.setOnTouchListener(new View.OnTouchListener() {    
			
            public boolean onTouch(View v, MotionEvent event) {
            	int action = event.getAction();
            	boolean flag = false;
        		if (action == MotionEvent.ACTION_MOVE) {
        			flag = true;
        		}
    			return flag;
            }
        });
		imgWebView.getLayoutParams().width = width;
		// The image is sized to its own aspect only when both sizes are known and it is at least
		// 3:2 wide (w * 2 / 3 >= h, integer math). Otherwise a fixed 3:2 box is used. At width
		// 480, a 600x300 image gets height 240, while a 600x500 image falls back to 320.
		if(data.mainImageWidth > 0 && data.mainImageHeight > 0 && data.mainImageWidth * 2 / 3 >= data.mainImageHeight) {
			imgWebView.getLayoutParams().height = width * data.mainImageHeight / data.mainImageWidth;
		} else {
			imgWebView.getLayoutParams().height = width * 2 / 3;
		}
		WebViewClient client = new WebViewClient() {
			@Override
			public void onPageFinished(WebView arg0, String arg1) {
				super.onPageFinished(arg0, arg1);
				waitBar.setVisibility(View.GONE);
				arg0.clearCache(true);
				arg0.clearHistory();
				// onLoad exists only when the script block was emitted. When it is absent, the
				// call does not change the page.
				arg0.loadUrl("javascript:onLoad()");
				arg0.startAnimation(AnimationUtils.loadAnimation(TopPageActivity.this, R.anim.alpha_appear));
			}
		};
		
		String html = "";
		// This must test the same condition as the height choice above. The script is emitted only
		// for the fixed 3:2 box. When the loaded image is wider than 3:2, onLoad rescales it to
		// the box width and centres it vertically through vspace. All sizes are passed through
		// C.pixelsDP, and the script compares with > where the Java side uses >=.
		if(!(data.mainImageWidth > 0 && data.mainImageHeight > 0 && data.mainImageWidth * 2 / 3 >= data.mainImageHeight)) {
			html += "<script language=\"javascript\">";
			html += "function onLoad() {"
							+ "if(img.naturalWidth * 2 / 3 > img.naturalHeight){"
								+ "img.width=" + C.pixelsDP(imgWebView.getLayoutParams().width) + ";"
								+ " img.height=" + C.pixelsDP(imgWebView.getLayoutParams().width) + " * img.naturalHeight / img.naturalWidth;"
								+ " img.vspace=(" + C.pixelsDP(imgWebView.getLayoutParams().height) + " - img.height) / 2;}}";
			html += "</script>";
		}
		
		imgWebView.setWebViewClient(client);
		// The image URL is HTML-escaped before it is placed in the attribute. String.valueOf turns
		// a null URL into the text "null" instead of throwing.
		imgWebView.loadData("<html><head>" + html + "</head>"
				+ "<body topmargin='0' leftmargin='0' marginwidth='0' marginheight='0'>" 
				+ "<center><img id='img' height='" + C.pixelsDP(imgWebView.getLayoutParams().height) + "px;'"
				+ "src='" + TextUtils.htmlEncode(String.valueOf(data.mainImageUrl)) + "'/>" 
				+ "</body></html>", "text/html", "utf-8");
		
		final BubbleView bubbleView = new BubbleView(this);
		
		// The list-style get row appears only for a non-empty getName whose getType is not 7. Type
		// 7 is handled only by the get-caption frame further down. Type 0 opens a special map
		// spot, type 1 opens a map tour, and any other type opens the event calendar.
		if (data.getName != null && data.getName.length() > 0 && data.getType != 7)
		{
			LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(9 * width / 10, width / 5);
			View listItem;
			FrameLayout imageFrame;
			ImageView imageView;
			EllipsizingTextView title1;
			View text1;
			listItem = inflater.inflate(R.layout.category_detail_list_item, null);
			layout.addView(listItem);
			listItem.setLayoutParams(listParams);
			imageFrame = (FrameLayout)listItem.findViewById(R.id.imageFrame);
			imageView = (ImageView)listItem.findViewById(R.id.image);
			title1 = (EllipsizingTextView)listItem.findViewById(R.id.title);
			text1 = listItem.findViewById(R.id.text);
			text1.setVisibility(View.GONE);

			title1.setMaxLines(1);
			title1.getLayoutParams().width = 9 * width / 10 - width / 6;
			title1.setTextSize(16);
			title1.setBold(true);
			title1.setTextColor(Color.WHITE);
			title1.setOutColor(Color.BLACK);
			title1.setText(data.getName, false);
			imageFrame.getLayoutParams().width = width / 6;
			imageFrame.getLayoutParams().height = width / 6;
			listItem.setBackgroundResource(R.drawable.category_poplist_app_selector);

			((LinearLayout.LayoutParams)title1.getLayoutParams()).topMargin = (width / 5 - (int)C.dpScale(26)) / 2;
			
			final CategoryDetailData tmpData = data;
			final FrameLayout tmpLayout = detailLayout;
			final FrameLayout getTextFrame1 = getTextFrame;
			final BubbleView getBubble = bubbleView;
			listItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The enabled state of the get-caption frame stands for "not yet gotten". The
					// frame is disabled when the item is already stored, or once a get starts from
					// the frame or the bubble. After that, taps here skip the get and only
					// navigate, and only while fromHomeFlag is false.
					if (getTextFrame1.isEnabled())
					{
						GA.obj().category("UI").action("Select").label("Get").send();
						getTextFrame1.setEnabled(false);
						v.setEnabled(false);
						categoryDetailGetItem(tmpData, tmpLayout,getBubble);
						// The field holds one pending action. A later get from any path overwrites
						// it.
						afterGetEffectRunnable = new Runnable() {
							
							@Override
							public void run() {
								v.setEnabled(true);
								Toast.makeText(TopPageActivity.this, "『" + tmpData.getName + "』\nをゲットしました。", Toast.LENGTH_SHORT).show();
								afterGet(getTextView, tmpData.getCaptionDone);
								// When the item-get preference is set, navigation happens right
								// after the get. Otherwise it is parked in afterItemInfoRunnable
								// for later.
								if(PreferenceManager.getItemGetFlag()) {
									MyApplication.fromHomeFlag = true;
									if (tmpData.getType == 0)
									{
										MainTabActivity tabActivity =  MainTabActivity.tabActivity;
										tabActivity.showMapSpecialSpot(tmpData.getId, tmpData.getName);
									}
									else if (tmpData.getType == 1)
									{
										MainTabActivity tabActivity =  MainTabActivity.tabActivity;
										tabActivity.showMapTour(tmpData.getId, tmpData.getName);
									}
									else
									{
										MainTabActivity tabActivity =  MainTabActivity.tabActivity;
										tabActivity.showEventCalendar(tmpData.getId, tmpData.getName);
									}
								} else {
									afterItemInfoRunnable = new Runnable() {
										
										@Override
										public void run() {
											MyApplication.fromHomeFlag = true;
											if (tmpData.getType == 0)
											{
												MainTabActivity tabActivity =  MainTabActivity.tabActivity;
												tabActivity.showMapSpecialSpot(tmpData.getId, tmpData.getName);
											}
											else if (tmpData.getType == 1)
											{
												MainTabActivity tabActivity =  MainTabActivity.tabActivity;
												tabActivity.showMapTour(tmpData.getId, tmpData.getName);
											}
											else
											{
												MainTabActivity tabActivity =  MainTabActivity.tabActivity;
												tabActivity.showEventCalendar(tmpData.getId, tmpData.getName);
											}
										}
									};
								}
							}
						};
					}
					else
					{
						if (!MyApplication.fromHomeFlag)
						{
							MyApplication.fromHomeFlag = true;
							if (tmpData.getType == 0)
							{
								MainTabActivity tabActivity =  MainTabActivity.tabActivity;
								tabActivity.showMapSpecialSpot(tmpData.getId, tmpData.getName);
							}
							else if (tmpData.getType == 1)
							{
								MainTabActivity tabActivity =  MainTabActivity.tabActivity;
								tabActivity.showMapTour(tmpData.getId, tmpData.getName);
							}
							else
							{
								MainTabActivity tabActivity =  MainTabActivity.tabActivity;
								tabActivity.showEventCalendar(tmpData.getId, tmpData.getName);
							}
						}
					}
				}
			});
		}
		
		/* リマークス */
		if(data.remarksList != null && data.remarksList.size() > 0) {
			int background = getCategoryShapeResId(data.categoryId);
			for (RemarksData remarksData : data.remarksList) {
				View listItem = inflater.inflate(R.layout.remarks_item, null);
				layout.addView(listItem);
				listItem.getLayoutParams().width = width * 9 / 10;
				View remarksLayout = listItem.findViewById(R.id.remarksLayout);
				TextView title1 = (TextView)listItem.findViewById(R.id.title);
				TextView text1 = (TextView)listItem.findViewById(R.id.text);
				remarksLayout.setBackgroundResource(background);
				title1.setText(remarksData.name);
				title1.setTextColor(categoryColor);
				text1.setText(remarksData.text);
				
				View imgFrame = listItem.findViewById(R.id.imageFrame);

				// 画像があるか
				if (remarksData.imageUrl != null && remarksData.imageUrl.length() != 0)
				{
					WebView remarksWebView = (WebView)listItem.findViewById(R.id.imageWebView);
					C.webViewFix(remarksWebView);
					C.setVerticalScrollbarOverlay(remarksWebView, true);
					remarksWebView.setHorizontalScrollBarEnabled(false);
					final ProgressBar remarksWaitBar = (ProgressBar)listItem.findViewById(R.id.waitBar);
					
					// The remarks image is 19/20 of the row width, in a 3:2 box. At width 480 the
					// row is 432 px, the image 410 px and the box 273 px.
					remarksWebView.getLayoutParams().width = listItem.getLayoutParams().width * 19 / 20;
					remarksWebView.getLayoutParams().height = remarksWebView.getLayoutParams().width * 2 / 3;
					remarksWebView.setOnTouchListener(new View.OnTouchListener() {    
						
						// 移動していなければ＝falseを戻して(終了時点で)Clickになる　重なったイベント用
			            public boolean onTouch(View v, MotionEvent event) {
			            	int action = event.getAction();
			            	boolean flag = false;
			        		if (action == MotionEvent.ACTION_MOVE) {
			        			flag = true;
			        		}
			    			return flag;
			            }
			        });
					WebViewClient webViewClient = new WebViewClient() {
						@Override
						public void onPageFinished(WebView arg0, String arg1) {
							super.onPageFinished(arg0, arg1);
							remarksWaitBar.setVisibility(View.GONE);
							arg0.clearCache(true);
							arg0.clearHistory();
							arg0.startAnimation(AnimationUtils.loadAnimation(TopPageActivity.this, R.anim.alpha_appear));
						}
					};
					remarksWebView.setWebViewClient(webViewClient);
					remarksWebView.loadData("<BODY topmargin='0' leftmargin='0' marginwidth='0' marginheight='0'>" 
							+ "<center><img "
								+ "style='height:" + C.pixelsDP(remarksWebView.getLayoutParams().height) + "px;'"
								+ "src='" + TextUtils.htmlEncode(remarksData.imageUrl) + "'>" 
							+ "</BODY>", "text/html", "utf-8");
				// 画像なし
				} else {
					imgFrame.setVisibility(View.GONE);
				}
			}
		}

		/* お天気情報 */
		if(data.weatherList != null && data.weatherList.size() > 0) {
			// The 10 dp spacer goes only before the first weather block.
			int count = 0;
			for (CategoryDetailWeatherData weatherData : data.weatherList) {
				if(count == 0) {
					View image = new View(this);
					layout.addView(image);
					image.getLayoutParams().height = (int)C.dpScale(10);
				}
				View v = createCustomWeatherView(weatherData, categoryColor);
				layout.addView(v);
				count++;
			}
		}
		{
			View image = new View(this);
			layout.addView(image);
			image.getLayoutParams().height = (int)C.dpScale(10);
		}
		
		boolean addInfoFlag = false;
		if(data.addInfoList != null && data.addInfoList.size() > 0) {
			for (AddInfoData addInfoData : data.addInfoList) {
				// A video gets a 12 dp spacer above it only when something came before, and always
				// gets one below it.
				if("video".equals(addInfoData.type)) {
					if(addInfoFlag) {
						View image = new View(this);
						layout.addView(image);
						image.getLayoutParams().height = (int)C.dpScale(12);
					}
					View v = createVideoListItem(addInfoData.name, addInfoData.videoUrl, false);
					layout.addView(v);
					View image = new View(this);
					layout.addView(image);
					image.getLayoutParams().height = (int)C.dpScale(12);
					addInfoFlag = true;
				} else if("separator".equals(addInfoData.type)) {
					View v = createCaptionFrame(addInfoData.name, addInfoData.color);
					LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams)v.getLayoutParams();
					listParams.topMargin = (int)C.fhdScale(16);
					listParams.bottomMargin = (int)C.fhdScale(16);
					layout.addView(v);
				} else {
					// An unknown type leaves listener null, so no row is added. addInfoFlag is
					// still set for it below.
					OnClickListener listener = null;
					if("detail".equals(addInfoData.type)) {
						listener = new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								GA.obj().category("UI").action("Select").label("Detail").send();
								Dialog dialog = createDialog(3, addInfoData.name, 
										null, null, addInfoData.detailInfoList);
								dialog.show();
							}
						};
					} else if("gallery".equals(addInfoData.type)) {
						listener = new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								GA.obj().category("UI").action("Select").label("Gallery").send();
								Dialog dialog = createDialog(2, addInfoData.name, 
										null, addInfoData.imageList, null);
								dialog.show();
							}
						};
					} else if("browser".equals(addInfoData.type)) {
						listener = new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								GA.obj().category("UI").action("Select").label("Browser").send();
								Uri uri = Uri.parse(addInfoData.targetUrl);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
							}
						};
					} else if("map".equals(addInfoData.type)) {
						listener = new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								GA.obj().category("UI").action("Select").label("Map").send();
								MyApplication.fromHomeFlag = true;
								MainTabActivity mainTabActivity = (MainTabActivity)TopPageActivity.this.getParent();
								mainTabActivity.showMapSpot(addInfoData.spotData);
							}
						};
					} else if("picture".equals(addInfoData.type)) {
						listener = new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								GA.obj().category("UI").action("Select").label("Picture").send();
								showImageDialog(addInfoData.pictureName, addInfoData.pictureUrl);
							}
						};
					} else if("item".equals(addInfoData.type)) {
						listener = new OnClickListener(){
							@Override
							public void onClick(View v) {
								GA.obj().category("UI").action("Select").label("Item").send();
								MyApplication.fromHomeFlag = true;
								MainTabActivity mainTabActivity = MainTabActivity.tabActivity;
								mainTabActivity.showMarketItemDetail(addInfoData.itemId, false, true);
							}
						};
					} else if("url_scheme".equals(addInfoData.type)) {
						listener = new OnClickListener(){
							@Override
							public void onClick(View v) {
								GA.obj().category("UI").action("Select").label("Url_scheme/" + addInfoData.urlScheme).send();
								if(MyApplication.applicationCheckPackage(TopPageActivity.this, addInfoData.packageName)) {
									Uri uri = Uri.parse(addInfoData.urlScheme);
				    				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				    				startActivity(intent);
								} else {
									Uri uri = Uri.parse("market://details?id=" + addInfoData.packageName);
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(intent);
								}
							}
						};
					} else if("article".equals(addInfoData.type)) {
						listener = new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								String target = addInfoData.article_target;
								String categoryId = addInfoData.article_category;
					            String contentId = addInfoData.article_id;
					            String paramName = addInfoData.article_param_name;
					            String paramValue = addInfoData.article_param_value;
								
								// article_target must be non-null. The URL gets category_id and
								// content_id only when they are non-empty. The custom parameter is
								// passed separately, and only when a name is given.
								if(target.equals("list") || target.equals("list_custom")) {
									if(!scrollFlag && (progressDialog == null || !progressDialog.isShowing())) {
										scrollFlag = true;
										StringBuilder url = new StringBuilder();
										url.append(MyApplication.getServerUrl("category_search"));
										url.append("?ctl=category_search");
										
										String param = "";
										if(!TextUtils.isEmpty(categoryId)) {
											url.append("&category_id=" + categoryId);
										}
										if(!TextUtils.isEmpty(contentId)) {
											url.append("&content_id=" + contentId);
										}
										if(!TextUtils.isEmpty(paramName)) {
											param = "&" + paramName + "=" + paramValue;
										}
										addParamAndCategorySearch(addInfoData.name, param, url.toString(), null, true, false);
									}
								} else if(target.equals("detail") || target.equals("detail_custom")) {
									if(!scrollFlag && (progressDialog == null || !progressDialog.isShowing())) {
										scrollFlag = true;
										showCategoryDetail(addInfoData.name, categoryId, contentId, true);
									}
								} else if(target.equals("special_top")) {
									if(!scrollFlag && (progressDialog == null || !progressDialog.isShowing())) {
										scrollFlag = true;
										showSpecialTop(addInfoData.name, contentId, true);
									}
								}
							}
						};
					}
					if(listener != null) {
						View v = createCustomListItem(addInfoData.name, addInfoData.text,
								-1, listener, addInfoData.iconUrl, categoryColor);
						layout.addView(v);
					}
					addInfoFlag = true;
				}
			}
		}
		
		String copyright = null;
		if(data.movieFlag && data.movieData != null) {
			if(data.movieData.mp4Url != null && data.movieData.mp4Url.length() > 0) {
				if(addInfoFlag) {
					View image = new View(this);
					layout.addView(image);
					image.getLayoutParams().height = (int)C.dpScale(12);
				}
				View v = createVideoListItem("予告編", data.movieData.mp4Url, true);
				layout.addView(v);
				View image = new View(this);
				layout.addView(image);
				image.getLayoutParams().height = (int)C.dpScale(12);
				addInfoFlag = true;
			}
			if(data.movieData.plot != null && data.movieData.plot.length() > 0) {
        		final MovieData tmpData = data.movieData;
				OnClickListener listener = new OnClickListener() {
        			
        			@Override
        			public void onClick(View v) {
        				GA.obj().category("UI").action("Select").label("Story").send();
        				Dialog dialog = createDialog(0, "ストーリー", 
        						tmpData, null, null);
        				dialog.show();
        			}
        		};
        		View v = createCustomListItem("ストーリー", "映画のストーリーを表示します\n結末の記載を含むものもあります", 
        				R.drawable.a_rep_icpop_01, listener, null, categoryColor);
				layout.addView(v);
				addInfoFlag = true;
			}
			// The work-details row appears when a genre, distributor or running time is present,
			// or when both the production date and the country are.
			if(data.movieData.genreName != null || (data.movieData.productionDate != null && data.movieData.country != null) ||
					data.movieData.distributor != null || data.movieData.runningTimeMinutes != null) {
        		final MovieData tmpData = data.movieData;
        		OnClickListener listener = new OnClickListener() {
        			
        			@Override
        			public void onClick(View v) {
        				GA.obj().category("UI").action("Select").label("Product").send();
        				Dialog dialog = createDialog(1, "作品詳細",
        						tmpData, null, null);
        				dialog.show();
        			}
        		};
        		View v = createCustomListItem("作品詳細", "作品の詳細データを表示します", 
        				R.drawable.a_rep_icpop_02, listener, null, categoryColor);
				layout.addView(v);
				addInfoFlag = true;
			}
			if(data.movieData.officialSiteUrl != null && data.movieData.officialSiteUrl.length() > 0) {
				final MovieData tmpData = data.movieData;
				OnClickListener listener = new OnClickListener() {
        			
        			@Override
        			public void onClick(View v) {
        				GA.obj().category("UI").action("Select").label("Officialpage").send();
        				Uri uri = Uri.parse(tmpData.officialSiteUrl);
        				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        				startActivity(intent);
        			}
        		};
        		View v = createCustomListItem("オフィシャルHP", "作品のオフィシャルサイトを\nブラウザで表示します", 
        				R.drawable.a_rep_icpop_03, listener, null, categoryColor);
				layout.addView(v);
				addInfoFlag = true;
			}
			if(data.movieData.onScreenFlag) {
				OnClickListener listener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						GA.obj().category("UI").action("Select").label("Theater").send();
						MyApplication.fromHomeFlag = true;
						MainTabActivity mainTabActivity = (MainTabActivity)TopPageActivity.this.getParent();
						mainTabActivity.showMapWordSearch(data.name + " 上映館");
					}
				};
				View v = createCustomListItem("映画館を探す", "上映館を検索してスケジュールや\n料金などを確認できます", 
        				R.drawable.a_rep_icpop_05, listener, null, categoryColor);
				layout.addView(v);
				addInfoFlag = true;
			}
		} else {
			if(data.imageList != null && data.imageList.size() > 0) {
        		final ArrayList<DetailImageData> tmpImageList = data.imageList;
        		OnClickListener listener = new OnClickListener() {
        			
        			@Override
        			public void onClick(View v) {
        				GA.obj().category("UI").action("Select").label("Photogallery").send();
        				Dialog dialog = createDialog(2,"フォトギャラリー" , 
        						null,  tmpImageList, null);
        				dialog.show();
        			}
        		};
        		View v = createCustomListItem("フォトギャラリー", "この記事の写真を表示します", 
        				R.drawable.a_rep_icpop_04, listener, null, categoryColor);
				layout.addView(v);
				addInfoFlag = true;
			}
			if(data.homepageUrl != null && data.homepageUrl.length() > 0) {
		        OnClickListener listener = new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						GA.obj().category("UI").action("Select").label("Homepage").send();
						Uri uri = Uri.parse(data.homepageUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				};
		        View v = createCustomListItem("ホームページ", "この記事に関連する詳細は\nこちらをご覧ください", 
        				R.drawable.a_rep_icpop_03, listener, null, categoryColor);
		        layout.addView(v);
				addInfoFlag = true;
			}
		}
		
		if(data.movieFlag && data.movieData != null) {
			if(data.movieData.copyright != null && data.movieData.copyright.length() > 0) {
				copyright = data.movieData.copyright;
			} else if(data.copyright != null && data.copyright.length() > 0) {
				copyright = data.copyright;
			}
		} else {
			if(data.copyright != null && data.copyright.length() > 0) {
				copyright = data.copyright;
			}
		}
		
		if(copyright != null) {
			if(addInfoFlag) {
				View image = new View(this);
				layout.addView(image);
				image.getLayoutParams().height = (int)C.dpScale(6);
			}
			TextView copyrightText = new TextView(this);
			copyrightText.setText(copyright);
			copyrightText.setTextSize(12);
			copyrightText.setTextColor(Color.GRAY);
			layout.addView(copyrightText);
		}
		if(addInfoFlag) {
			View image = new View(this);
			layout.addView(image);
			image.getLayoutParams().height = (int)C.dpScale(10);
		}
		
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(9 * width / 10, 63 * width / 480);
		getTextFrame.setLayoutParams(listParams);
		FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 64 * width / 480);
		textParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
		getTextView.setLayoutParams(textParams);
		getTextView.setGravity(Gravity.CENTER_VERTICAL);
		getTextView.setTextColor(Color.WHITE);
		getTextView.setTextSize(14);
		getTextView.setPadding(width * 4 / 480, width * 4 / 480, width * 4 / 480, width * 4 / 480);
		getTextFrame.addView(getTextView);
		
		getTextBg.setImageResource(R.drawable.a_rep_txtbg_a_hige);
		FrameLayout.LayoutParams bubbleParams = new FrameLayout.LayoutParams(35 * width / 480, 35 * width / 480);
		bubbleParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		// This lines the bubble tail up under the centre of the share button. It takes the menu
		// width, then subtracts the left offset, half the share size, 5% of the width and half the
		// bubble. With width 480 and commandButtonHeight 60: 142 - 48 - 42 - 24 - 17 = 11 px. The
		// bubble half uses integer division.
		bubbleParams.rightMargin = (int) (commandMenuFrame.getLayoutParams().width - (width / 10.0f) - (shareSize / 2.0f) - (width * 0.05f) - bubbleParams.width / 2);
		getTextBg.setLayoutParams(bubbleParams);
		getTextFrame.addView(getTextBg);
		
		boolean tagFlag = false;
		// Custom tags take precedence. When both lists are non-empty, only the custom tags are
		// built.
		if((data.customTagList != null && data.customTagList.size() > 0)||(data.tagList != null && data.tagList.size() > 0)) {
			tagFlag = true;
		}
		
		if(tagFlag) {
			tagView.setHorizontalScrollBarEnabled(false);
			params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.BOTTOM;
			tagView.setLayoutParams(params);
			tagInnerFrame.setOrientation(LinearLayout.HORIZONTAL);
			tagInnerFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			tagView.addView(tagInnerFrame);
			detailLayout.addView(tagView);
			if(data.customTagList != null && data.customTagList.size() > 0) {
				for (int i = 0; i < data.customTagList.size(); i++) {
					final CustomTagData tmpData = data.customTagList.get(i);
					final CategoryDetailData tmpDetailData = data;
					OnClickListener tagClickListener = new OnClickListener() {

						@Override
						public void onClick(View v) {
							if(!scrollFlag && (progressDialog == null || !progressDialog.isShowing())) {
								scrollFlag = true;
								GA.obj().category("UI").action("Select").label("Related").send();
								StringBuilder url = new StringBuilder();
								url.append(MyApplication.getServerUrl("category_search"));
								url.append("?ctl=category_search");
								url.append("&category_id=" + tmpDetailData.categoryId);
								url.append("&content_id=" + tmpDetailData.contentId);
								String value = "&" + tmpData.paramName + "=" + tmpData.paramValue;
								addParamAndCategorySearch(tmpData.name, value, url.toString(), null, true, false);
							}
						}
					};
					// Each tag button is given the total tag count along with its own name.
					createDetailTag(tagInnerFrame, tmpData.name, data.customTagList.size(), tagClickListener);
				}
			} else if(data.tagList != null && data.tagList.size() > 0) {
				for (int i = 0; i < data.tagList.size(); i++) {
					final TagData tmpData = data.tagList.get(i);
					final CategoryDetailData tmpDetailData = data;
					OnClickListener tagClickListener = new OnClickListener() {

						@Override
						public void onClick(View v) {
							if(!scrollFlag && (progressDialog == null || !progressDialog.isShowing())) {
								scrollFlag = true;
								GA.obj().category("UI").action("Select").label("Related").send();
								onTagClick(tmpData, tmpDetailData.categoryId, tmpDetailData.contentId);
							}
						}
					};
					createDetailTag(tagInnerFrame, tmpData.name, data.tagList.size(), tagClickListener);
				}
			}
			
			// The strip starts hidden. The 関連 button below reveals it through dispTag.
			tagView.setVisibility(View.GONE);

			// 関連ボタン
			params = new FrameLayout.LayoutParams(width / 10, buttonHeight);
			params.gravity =  Gravity.BOTTOM | Gravity.RIGHT;
			FrameLayout tintFrame = new FrameLayout(this);
			tintFrame.setLayoutParams(params);
			MultiLineTextView tintText = new MultiLineTextView(this, "関\n連", 
					C.spScale(16), Color.BLACK, Color.WHITE, Gravity.CENTER, 0);
			tintFrame.addView(tintText);
			@SuppressLint("UnusedLayoutParams") View buttonImg = new View(this);
			buttonImg.setClickable(true);
			buttonImg.setBackgroundResource(R.drawable.category_button_selector);
			final CategoryDetailScrollView tmpScrollView = detailScroll;
			buttonImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tmpScrollView.dispTag();
				}
			});
			tintText.setBackgroundResource(R.drawable.category_ribbon);
			tintFrame.addView(buttonImg);
			detailLayout.addView(tintFrame);
			reloadDetailScroll.setTagView(tintFrame,tagView,tagInnerFrame);
			((FrameLayout.LayoutParams)commandFrame.getLayoutParams()).bottomMargin = buttonHeight + width/48;
			((FrameLayout.LayoutParams)commandMenuFrame.getLayoutParams()).bottomMargin = buttonHeight + width/48;
		}
		else
		{
			((FrameLayout.LayoutParams)commandFrame.getLayoutParams()).bottomMargin = width/48;
			((FrameLayout.LayoutParams)commandMenuFrame.getLayoutParams()).bottomMargin = width/48;
		}
		
		// An article row stored under getType and getId means the item was already gotten. In that
		// case the frame shows the done caption and stays disabled. Otherwise it shows the get
		// caption, and the frame, the list row and the bubble all become ways to get it.
		if (data.getName != null && data.getName.length() > 0)
		{
			getTextBg.setVisibility(View.INVISIBLE);
			View view = new View(this);
			layout.addView(view);
			view.getLayoutParams().height = (int)C.dpScale(10);
			layout.addView(getTextFrame);
			boolean selectFlag = DatabaseDao.selectArticleData(openHelper, data.getType, data.getId) != null;
			if(!selectFlag) {
				final CategoryDetailData tmpData = data;
				final FrameLayout tmpLayout = detailLayout;
				getTextView.setBackgroundResource(R.drawable.a_rep_txtbg_a);
				getTextView.setText(data.getCaption);
				// listParams is the frame's own layout object, so raising the height here still
				// takes effect. At width 480 the frame is 63 px tall normally and 82 px before the
				// get.
				listParams.height = 82 * width / 480;
				
				getTextFrame.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(final View v) {
						GA.obj().category("UI").action("Select").label("Get").send();
						// Disabling the frame stops a second tap from starting another get.
						v.setEnabled(false);
						categoryDetailGetItem(tmpData, tmpLayout,bubbleView);
						afterGetEffectRunnable = new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(TopPageActivity.this, "『" + tmpData.getName + "』\nをゲットしました。", Toast.LENGTH_SHORT).show();
								afterGet(getTextView, tmpData.getCaptionDone);
								if(PreferenceManager.getItemGetFlag()) {
									if (tmpData.getType == 7)
									{
										PreferenceManager.setSealNewFlag(true);
										if (!PreferenceManager.getSealGetFlag())
										{
											MyApplication.fromHomeFlag = true;
											MainTabActivity tabActivity =  MainTabActivity.tabActivity;
											tabActivity.showSealFirst();
										}
									}
								} else {
									if (tmpData.getType == 7)
									{
										PreferenceManager.setSealNewFlag(true);
										afterItemInfoRunnable = new Runnable() {
											
											@Override
											public void run() {
												MyApplication.fromHomeFlag = true;
												MainTabActivity tabActivity =  MainTabActivity.tabActivity;
												tabActivity.showSealFirst();
											}
										};
									} else {
										// Clearing the field keeps an earlier deferred action from
										// running for an item that is not type 7.
										afterItemInfoRunnable = null;
									}
								}
							}
						};
					}
				});
				
	        	bubbleView.onCreate(new BubbleCallback() {
					@Override
					public void onTouch() {
						
						GA.obj().category("Bubbleget").action("Select").label(data.getId).send();
						// A bubble touch disables the frame too, so the item cannot be gotten
						// twice by using both.
						getTextFrame.setEnabled(false);
						categoryDetailGetItem(tmpData, tmpLayout,bubbleView);
						afterGetEffectRunnable = new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(TopPageActivity.this, "『" + tmpData.getName + "』\nをゲットしました。", Toast.LENGTH_SHORT).show();
								afterGet(getTextView, tmpData.getCaptionDone);
								if(PreferenceManager.getItemGetFlag()) {
									if (tmpData.getType == 7)
									{
										PreferenceManager.setSealNewFlag(true);
										if (!PreferenceManager.getSealGetFlag())
										{
											MyApplication.fromHomeFlag = true;
											MainTabActivity tabActivity =  MainTabActivity.tabActivity;
											tabActivity.showSealFirst();
										}
									}
								} else {
									if (tmpData.getType == 7)
									{
										PreferenceManager.setSealNewFlag(true);
										afterItemInfoRunnable = new Runnable() {
											
											@Override
											public void run() {
												MyApplication.fromHomeFlag = true;
												MainTabActivity tabActivity =  MainTabActivity.tabActivity;
												tabActivity.showSealFirst();
											}
										};
									} else {
										afterItemInfoRunnable = null;
									}
								}
							}
						};
			        	
					}
				});
				tmpLayout.addView(bubbleView);
				((FrameLayout.LayoutParams)bubbleView.getLayoutParams()).gravity = Gravity.TOP;
				((FrameLayout.LayoutParams)bubbleView.getLayoutParams()).topMargin = width / 8;
		 		// The effect image is fetched only for a non-empty URL. Without it, the bubble
		 		// gets no image from this task.
		 		if(!TextUtils.isEmpty(data.getEffectImageUrl)) {
		    		new GetEffectLoadTask(this, bubbleView).execute(data.getEffectImageUrl);
		    	}
			} else {
				getTextView.setBackgroundResource(R.drawable.a_rep_txtbg_b);
				getTextView.setText(data.getCaptionDone);
				getTextView.setPadding(0, 0, 0, 0);
				getTextView.setGravity(Gravity.CENTER);
				getTextView.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
				getTextFrame.setEnabled(false);
			}
		}
		
		{
			View image = new View(this);
			layout.addView(image);
			
			// This bottom spacer keeps the last content clear of the command buttons. It grows by
			// buttonHeight when the tag button also sits at the bottom. With commandButtonHeight
			// 60 at width 480, it is 90 px without tags.
			image.getLayoutParams().height = commandButtonHeight + width / 16;
			if(tagFlag) {
				image.getLayoutParams().height += buttonHeight;
			}
			
		}
		// The finished layout is attached last, so it appears fully built.
		currentView.addView(detailLayout);
	}
	private void categoryDetailGetItem(CommonDetailData data, FrameLayout linear, BubbleView bubble) {
		// The bubble is stopped before the effect screen opens. It is removed later by initTask.
		bubble.stop();
		Intent intent = new Intent();
		intent.setClass(this, GetEffectActivity.class);

		for(GetIconView icon : getIconList) {
			icon.getId.equals(data.getId);
		}

		DatabaseOpenHelper helper = DatabaseOpenHelper.getInstance(this);
		DatabaseDao.ArticleData articleData = new DatabaseDao.ArticleData();
		articleData.articleId = data.getId;
		articleData.type = data.getType;
		articleData.categoryId = data.categoryId;
		articleData.contentId = data.contentId;
		articleData.title = data.getName;
		// An empty or null text is stored as a single space rather than as empty.
		if(TextUtils.isEmpty(data.getText)) {
			articleData.text = " ";
		} else {
			articleData.text = data.getText;
		}
		if(TextUtils.isEmpty(data.getImageUrl)) {
			articleData.imageUrl = " ";
		} else {
			articleData.imageUrl = data.getImageUrl;
		}
		articleData.articleUpdTime = data.updDate;
		articleData.registTime = System.currentTimeMillis();
		DatabaseDao.insertArticleData(helper, articleData);
		
		// Seal rows are written only for type 7 items with a non-empty seal list. Each one is
		// stored as new, with a placeholder image URL.
		if(data.getType == 7 && data.getSealList != null && data.getSealList.size() > 0) {
			for (String sealId : data.getSealList) {
				SealView.SealData sealData = new SealView.SealData();
				sealData.sealId = sealId;
				sealData.imageUrl = " ";
				sealData.newFlag = 1;
				sealData.type = 0;
				sealData.registTime = System.currentTimeMillis();
				SealView.insertSealData(helper, sealData);
			}

		}

		// Type 7 items open the effect screen in mode 8, and all other types open it in mode 7.
		if(data.getType == 7) {
			intent.putExtra("mode", 8);
		} else {
			intent.putExtra("mode", 7);
		}
		
		if(!TextUtils.isEmpty(data.getEffectImageUrl))  {
			// The cached image goes to the effect; once a page change has emptied the cache, the
			// bubble's own copy of the image does.
			GetEffectActivity.bitmap = ImageCache.getImage(data.getEffectImageUrl) != null ? ImageCache.getImage(data.getEffectImageUrl) : bubble.getImage;
		}
		// removes the bubble once the effect screen has started
		GetEffectActivity.initTask = new Runnable() {
			@Override
			public void run() {
				linear.removeView(bubble);
			}
		};
		// The bubble centre goes with the intent so the effect screen can start from the touched
		// spot.
		intent.putExtra("touchX", bubble.getCenterX());
		intent.putExtra("touchY", bubble.getCenterY());
		startActivityForResult(intent, 1);
	}

	
	private void createDetailTag(LinearLayout linear, String detailText, int max, View.OnClickListener listener) {
		// The default width of width / 3.5 applies only when max is above 3. With width 1050, max
		// 1 gives 1050, 2 gives 525, 3 gives 350 and 4 or more gives 300.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int)(width / 3.5f), buttonHeight);
		param.gravity = Gravity.CENTER;
		if(max <= 1) {
			param.width = width;
		} else if(max <= 2) {
			param.width = width / 2;
		} else if(max <= 3) {
			param.width = width / 3;
		}
		
		FrameLayout tagLayout = new FrameLayout(this);
		tagLayout.setLayoutParams(param);
		
		MiddleCategoryTextView textView = new MiddleCategoryTextView(this);
		textView.textData = getTextData(detailText, Color.BLACK, Color.WHITE, 32, 15);
		// widen the tag when the text does not fit
		if(textView.textData.totalWidth > param.width) {
			tagLayout.getLayoutParams().width = (int)textView.textData.totalWidth;
		}
		tagLayout.addView(textView);
		
		View hitArea = new View(this);
		hitArea.setClickable(true);
		hitArea.setBackgroundResource(R.drawable.category_button_selector);
		hitArea.setOnClickListener(listener);
		
		// Added after the text view so the clickable hit area sits on top in the FrameLayout and
		// receives the taps.
		tagLayout.addView(hitArea);

		textView.setBackgroundResource(R.drawable.category_ribbon);
		linear.addView(tagLayout);
	}


	/**
	 * Defaults to the translucent background and a text size of 18.
	 */
	private View createCaptionFrame(String text, int color) {

		return createCaptionFrame(text, color, true, 18);
	}

	private View createCaptionFrame(String text, int color,
			boolean background, int textSize) {

		LinearLayout resultFrame = new LinearLayout(this);
		resultFrame.setOrientation(LinearLayout.VERTICAL);
		resultFrame.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		if (!TextUtils.isEmpty(text)) {

			LinearLayout frame = new LinearLayout(this);
			resultFrame.addView(frame);

			frame.setOrientation(LinearLayout.HORIZONTAL);
			frame.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
			frame.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;

			if (background) {
				// Masking keeps the RGB and caps the alpha at 0x99. An opaque 0xFF alpha becomes
				// 0x99 (153 of 255, about 60%), and a lower alpha can only drop further.
				frame.setBackgroundColor(color & 0x99FFFFFF);
			} else {
				frame.setBackgroundColor(color);
			}

			final int margin = (int) C.dpScale(textSize);

			EllipsizingTextView textView = new EllipsizingTextView(this);
			frame.addView(textView);

			textView.setMaxLines(10);
			// Divides before multiplying, so the remainder is lost: a width of 483 gives 483 / 5 =
			// 96, times 3 = 288, minus the margin.
			textView.getLayoutParams().width = width / 5 * 3 - margin;
			textView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;

			((LinearLayout.LayoutParams) (textView.getLayoutParams()))
					.topMargin = (int) C.dpScale(6);
			((LinearLayout.LayoutParams) (textView.getLayoutParams())).leftMargin = margin;
			((LinearLayout.LayoutParams) (textView.getLayoutParams())).rightMargin = margin;

			textView.setTextColor(Color.WHITE);
			textView.setTextSize(textSize);
			textView.setBold(true);
			textView.setText(text, false);

			View bar = new View(this);
			resultFrame.addView(bar);

			bar.getLayoutParams().height = (int) C.dpScale(6);

			if (background) {
				bar.setBackgroundColor(color & 0x99FFFFFF);
			} else {
				bar.setBackgroundColor(color);
			}
		} else {
			// Empty text still returns a frame, hidden with GONE, so callers can add it without a
			// null check.
			resultFrame.setVisibility(View.GONE);
		}

		return resultFrame;

	}

	private View createSmallCaptionFrame(String text, int color, int width) {

		return createSmallCaptionFrame(text, color, width, 18);
	}

	private View createSmallCaptionFrame(String text, int color, int width,
			int textSize) {

		EllipsizingTextView textView = new EllipsizingTextView(this);
		textView.setMaxLines(10);
		textView.setLayoutParams(new LinearLayout.LayoutParams(width,
						LinearLayout.LayoutParams.WRAP_CONTENT));

		if (!TextUtils.isEmpty(text)) {

			textView.setTextColor(color);
			textView.setTextSize(textSize);
			textView.setBold(true);
			textView.setHeadText(null, 0);
			textView.setText(text, false);

		} else {
			textView.setVisibility(View.GONE);
		}

		return textView;

	}

	private View createSmallTextFrame(String text, int width) {

		return createSmallTextFrame(text, width, 18);
	}

	private View createSmallTextFrame(String text, int width, int textSize) {

		final EllipsizingTextView textView = new EllipsizingTextView(this);
		textView.setMaxLines(10);
		textView.setLayoutParams(new LinearLayout.LayoutParams(width,
						LinearLayout.LayoutParams.WRAP_CONTENT));

		if (!TextUtils.isEmpty(text)) {

			textView.setTextColor(Color.BLACK);
			textView.setTextSize(textSize);
			textView.setText(text, false);

		} else {

			textView.setVisibility(View.GONE);

		}

		return textView;
	}

	private View createImageFrame(String imagePath, int width, int height) {

		FrameLayout resultView = new FrameLayout(this);

		final LinearLayout.LayoutParams imageFrameLayout = new LinearLayout.LayoutParams(
				width, height);
		imageFrameLayout.gravity = Gravity.CENTER;
		final int dp = (int) C.dpScale(4);
		imageFrameLayout.setMargins(dp, dp, dp, dp);
		resultView.setBackgroundResource(R.drawable.a_cat_picback_00);
		resultView.setLayoutParams(imageFrameLayout);

		final ProgressBar imageWaitBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleInverse);
		resultView.addView(imageWaitBar);
		imageWaitBar.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
		imageWaitBar.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
		((FrameLayout.LayoutParams) imageWaitBar.getLayoutParams()).gravity = Gravity.CENTER;
		imageWaitBar.setVisibility(View.VISIBLE);

		ImageView image = new ImageView(this);
		resultView.addView(image);
		image.getLayoutParams().width = LinearLayout.LayoutParams.FILL_PARENT;
		image.getLayoutParams().height = LinearLayout.LayoutParams.FILL_PARENT;
		((FrameLayout.LayoutParams) image.getLayoutParams()).gravity = Gravity.CENTER;

		final int padding2 = (int) C.dpScale(2);
		((FrameLayout.LayoutParams) image.getLayoutParams()).setMargins(
				padding2, padding2, padding2, padding2);

		// The image stays hidden until a bitmap or the error image is set, so only the spinner
		// shows at first.
		image.setVisibility(View.GONE);
		image.setScaleType(ScaleType.CENTER_CROP);

		// On a cache hit the bitmap is shown at once. Otherwise the spinner stays up while the
		// task loads the image.
		Bitmap bmp = ImageCache.getImage(imagePath);

		if (bmp == null) {
			try {
				image.setTag(imagePath);
				ImageGetTask task = new ImageGetTask(this, image, imageWaitBar);
				task.execute(imagePath);
			} catch (Exception e) {

				e.printStackTrace();

				image.setImageResource(R.drawable.network_error);
				imageWaitBar.setVisibility(View.GONE);
				image.setVisibility(View.VISIBLE);
			}
		} else {
			image.setImageBitmap(bmp);
			imageWaitBar.setVisibility(View.GONE);
			image.setVisibility(View.VISIBLE);
		}

		return resultView;
	}

	private View createWebFrame(final String imagePath, final int width,
			final int height) {

		final FrameLayout resultView = new FrameLayout(this);
		final LinearLayout.LayoutParams imageFrameLayout = new LinearLayout.LayoutParams(
				width, height);
		imageFrameLayout.gravity = Gravity.CENTER;
		final int dp = (int) C.dpScale(4);
		imageFrameLayout.setMargins(dp, dp, dp, dp);
		resultView.setBackgroundResource(R.drawable.a_cat_picback_00);
		resultView.setLayoutParams(imageFrameLayout);

		final ProgressBar imageWaitBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleInverse);
		resultView.addView(imageWaitBar);
		imageWaitBar.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
		imageWaitBar.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
		((FrameLayout.LayoutParams) imageWaitBar.getLayoutParams()).gravity = Gravity.CENTER;
		imageWaitBar.setVisibility(View.VISIBLE);

		final WebView webView = new WebView(this);
		C.webViewFix(webView);
		resultView.addView(webView);

		webView.getSettings().setJavaScriptEnabled(true);
		C.setVerticalScrollbarOverlay(webView, true);
		C.setHorizontalScrollbarOverlay(webView, true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getLayoutParams().width = LinearLayout.LayoutParams.FILL_PARENT;
		webView.getLayoutParams().height = LinearLayout.LayoutParams.FILL_PARENT;
		webView.setVisibility(View.GONE);

		final Handler handler = new Handler();

		// Called from the page's script to resize the frame to the loaded image
		final class JavascriptInterface {

			@SuppressWarnings("unused")
			final public void setLayout(final String returnWidth,
					final String returnHeight) {

				// Script calls arrive off the UI thread, so the resize is posted to the handler
				// created when this frame was built.
				handler.post(new Runnable() {
					public void run() {

						// Both arguments must be integer strings, or parseInt throws inside the
						// posted Runnable.
						int imageWidth = (int) C
								.dpScale(Integer.parseInt(returnWidth));
						int imageHeight = (int) C
								.dpScale(Integer.parseInt(returnHeight));

						// A zero from the script leaves that dimension at its current size. The
						// extra 6 and 4 add room around the web view's margins.
						if (imageWidth != 0)
							resultView.getLayoutParams().width = imageWidth
									+ dp * 2 + (int) C.dpScale(6);

						if (imageHeight != 0)
							resultView.getLayoutParams().height = imageHeight
									+ dp * 2 + (int) C.dpScale(4);

						resultView.requestLayout();
					}
				});

			}
		}

		webView.addJavascriptInterface(new JavascriptInterface(), "android");

		((FrameLayout.LayoutParams) webView.getLayoutParams()).gravity = Gravity.CENTER;
		((FrameLayout.LayoutParams) webView.getLayoutParams())
				.setMargins(dp, dp, dp, dp);
		final WebViewClient client = new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				webView.setVisibility(View.VISIBLE);
				imageWaitBar.setVisibility(View.GONE);

				// onLoad must run before setLayout so that the reported size is the one after the
				// resize.
				view.clearCache(true);
				view.clearHistory();
				view.loadUrl("javascript:onLoad()");

				view.loadUrl("javascript:android.setLayout(getWidth(), getHeight())");

				view.startAnimation(AnimationUtils.loadAnimation(
						TopPageActivity.this, R.anim.alpha_appear));
			}
		};


		// The frame width minus the left and right margins is the width the image is fitted to.
		float fWidth = width - dp * 2;

		String javascript = "";

		// The image is shrunk only when it is wider, relative to its height, than the frame. For a
		// 300x200 frame and a 600x200 image, 600 * 200 / 300 = 400 > 200, so the width becomes the
		// fitted width and the height becomes that width * 200 / 600.
		javascript = "<script language=\"javascript\">"
				+ "function onLoad() {" + "if(img.naturalWidth * "
				+ height + " / " + width + " > img.naturalHeight){"
				+ "img.width=" + C.pixelsDP(fWidth) + "; img.height="
				+ C.pixelsDP(fWidth) + " * img.naturalHeight"
				+ " / img.naturalWidth;" + "}" + "}"
				+ "function getWidth() { return img.width; }"
				+ "function getHeight() { return img.height; }" + "</script>";

		webView.setWebViewClient(client);
		// The img height defaults to the frame height minus its margins, and onLoad overrides it
		// only for wide images. The path is HTML-encoded before it goes into the src attribute.
		webView.loadData("<html><head>"
				+ javascript
				+ "</head><body topmargin='0' leftmargin='0' "
				+ "marginwidth='0' marginheight='0'>"
				+ "<center><img id='img' height='"
				+ C.pixelsDP(height - dp * 2) + "px;" + "'src='"
				+ TextUtils.htmlEncode(imagePath)
				+ "'/>" + "</body></html>", "text/html", "utf-8");

		return resultView;
	}

	/**
	 * Shrinks the text size one unit at a time until the text fits the width, with 10 as the
	 * floor. It returns 10 even when the text is still too wide. A size already at 10 or below
	 * that does not fit is raised to 10.
	 */
	private float getFitTextSize(float size, String text, int width) {

		Paint paint = new Paint();
		paint.setTextSize(size);
		float textSize = paint.measureText(text);

		while (width < textSize) {
			if (10 >= size) {
				size = 10;
				break;
			}

			size--;
			paint.setTextSize(size);
			textSize = paint.measureText(text);
		}

		return size;
	}

	private class CategoryCustomDetailScrollView extends ReloadScrollView
	{
		private FrameLayout commandBar;
		private View commandButton;
		private CustomDetailData data = null;
		private boolean zoomFlag = false;
		private boolean clickZoomFlag = false;
		private View shadow = null;
		private FrameLayout bannerFrame = null;
		private int bannerFrameHeight = 0;
		private boolean scrollFlag = false;
		private int width = 0;
		private int height = 0;
		private float pow = 1.0f;
		private float minPow = 0.5f;
		private float maxPow = 2.0f;
		private float addPow = 0.0f;
		private float touchY = 0.0f;
		private boolean scroll = false;
		private boolean scrollTop = true;
		private boolean imageTouch = false;
		private boolean touchFlag = false;
		private boolean tagDispFlag = false;
		private FrameLayout tagButton = null;
		private HorizontalScrollView tagScrollView = null;
		private LinearLayout tagContainer = null;
		private Handler _handler = new Handler();
		private boolean _restoreMode = false;

		public CategoryCustomDetailScrollView(Context context)
		{
			super(context);
			setEnableReload(false);
		}

		public void slowScrollTo(final int x, final int y, int duration, final Runnable finishTask)
		{
			// The rate advances 0.05 per step, so a full run takes about 20 steps; for example 500
			// ms gives a 25 ms interval. Durations under 20 give 0, and the steps are then posted
			// back to back.
			final int interval = duration / 20;
			Runnable task = new Runnable()
			{
				private float _rate = 0.0f;
				private int _startX = CategoryCustomDetailScrollView.this.getScrollX();
				private int _startY = CategoryCustomDetailScrollView.this.getScrollY();

				@Override
				public void run()
				{
					// Stops once the rate passes 1.0 or the view already sits at the target.
					// finishTask then runs exactly once, on the handler's thread.
					if (!(_rate > 1.0f) && (CategoryCustomDetailScrollView.this.getScrollX() != x
							|| CategoryCustomDetailScrollView.this.getScrollY() != y))
					{
						float f = getEaseInOut(_rate);
						CategoryCustomDetailScrollView.this.smoothScrollTo(
								(int)(_startX + (x - _startX) * f),
								(int)(_startY + (y - _startY) * f));
						_rate += 0.05f;
						_handler.postDelayed(this, interval);
						return;
					}
					if (finishTask != null) {
						finishTask.run();
					}
				}
			};
			_handler.postDelayed(task, 0);
		}

		// Speeds up below 0.2, runs linearly in between and slows down from 0.8.
		private float getEaseInOut(float rate)
		{
			double d = rate;
			if (d < 0.2)
			{
				return (float)(3.125 * d * d);
			}
			double edge = 0.2f;
			double start = (float)(3.125 * edge * edge);
			double linear = (float)(d - 0.2);
			if (d >= 0.8)
			{
				double middle = (float)(start + linear * 1.25);
				double rest = (float)(d - 0.8);
				return (float)(middle - 3.1250000000000004 * rest * rest);
			}
			return (float)(start + linear * 1.25);
		}

		public void setDetailScrollView(int maxHeight, CustomDetailData data)
		{
			height = TopPageActivity.this.customHorizontalScrollView.getLayoutParams().height;
			width = TopPageActivity.this.customHorizontalScrollView.getLayoutParams().width;
			// Zoom is capped so the scaled height never exceeds maxHeight; for example maxHeight
			// 1200 over a height of 600 gives 2.0. A zero height makes this float division yield
			// Infinity, or NaN when maxHeight is also 0, instead of throwing.
			maxPow = (float)maxHeight / height;
			if (pow > maxPow) {
				pow = maxPow;
			}
			drawFunc();
			this.data = data;
		}

		public void setCommandView(View commandButton, FrameLayout commandBar)
		{
			this.commandButton = commandButton;
			this.commandBar = commandBar;
		}

		public void setTagView(FrameLayout tagButton, HorizontalScrollView tagScrollView, LinearLayout tagContainer)
		{
			this.tagButton = tagButton;
			this.tagScrollView = tagScrollView;
			this.tagContainer = tagContainer;
		}

		public void dispCommandBar()
		{
			// Runs only when the button is shown and the bar hidden. The button is hidden at
			// animation end, so repeated calls do nothing while the bar is up.
			if (commandButton.getVisibility() == VISIBLE && commandBar.getVisibility() != VISIBLE)
			{
				commandBar.setVisibility(VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(TopPageActivity.this, R.anim.translate_left_in);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						commandButton.setVisibility(GONE);
					}
				});
				commandBar.startAnimation(animation);
			}
		}

		public void hideCommandBar()
		{
			// This is the reverse of dispCommandBar. The button is shown immediately, but the bar
			// is hidden only after it slides out.
			if (commandButton.getVisibility() != VISIBLE && commandBar.getVisibility() == VISIBLE)
			{
				commandButton.setVisibility(VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(TopPageActivity.this, R.anim.translate_right_out);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						commandBar.setVisibility(GONE);
					}
				});
				commandBar.startAnimation(animation);
			}
		}

		public void dispTag()
		{
			// The tags open once. The flag is set here and nothing in this class clears it, and
			// all three views must have been supplied through setTagView.
			if (!tagDispFlag)
			{
				if (tagButton != null && tagScrollView != null && tagContainer != null)
				{
					tagDispFlag = true;
					tagButton.setVisibility(GONE);
					tagScrollView.setVisibility(VISIBLE);
					Animation animation = AnimationUtils.loadAnimation(TopPageActivity.this, R.anim.overshoot_appear);
					tagContainer.startAnimation(animation);
				}
			}
		}

		/**
		 * Taps toggle the zoom. At maxPow it shrinks to minPow, otherwise it grows to maxPow,
		 * moving 0.3 per posted step. With maxPow 2.0 the shrink goes 1.7, 1.4, 1.1, 0.8, then
		 * clamps to 0.5. clickZoomFlag blocks another tap until the final clamped step.
		 */
		public void clickZoomFunc()
		{
			if (zoomFlag && !clickZoomFlag)
			{
				clickZoomFlag = true;
				// The handler binds to the caller's looper, so every pow change and redraw runs
				// there rather than on the worker thread. This must therefore be called from a
				// looper thread such as the UI thread.
				final Handler handler = new Handler();
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (pow >= maxPow)
						{
							// 縮小.
							Runnable task = new Runnable() {
								@Override
								public void run() {
									pow = pow - 0.3f;
									if (pow > minPow) {
										requestLayout();
										drawFunc();
										handler.post(this);
									} else {
										pow = minPow;
										requestLayout();
										drawFunc();
										clickZoomFlag = false;
									}
								}
							};
							handler.post(task);
						}
						else
						{
							// 拡大.
							Runnable task = new Runnable() {
								@Override
								public void run() {
									pow = pow + 0.3f;
									if (pow < maxPow) {
										requestLayout();
										drawFunc();
										handler.post(this);
									} else {
										pow = maxPow;
										requestLayout();
										drawFunc();
										clickZoomFlag = false;
									}
								}
							};
							handler.post(task);
						}
					}
				}).start();
			}
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if(zoomFlag && customHorizontalScrollView != null) {
				float touchRawY = event.getRawY();
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					if(!touchFlag) {
						autoPickUpMoveFlag = false;
						if(updateCustomDetailTask != null){
							updateCustomDetailTask.cancel(true);
						}
						touchY = touchRawY;
						addPow = 0;
						touchFlag = true;	
					}
					break;
				// Release re-enables automatic movement and restarts the update task. Any running
				// task is cancelled first, so only one runs at a time.
				case MotionEvent.ACTION_UP:
					autoPickUpMoveFlag = true;
					if(updateCustomDetailTask != null){
						updateCustomDetailTask.cancel(true);
					}
					updateCustomDetailTask = new UpdateCustomDetailTask();
					updateCustomDetailTask.execute();
					touchFlag = false;
					imageTouch = false;
					break;
				case MotionEvent.ACTION_MOVE:
					
					if(!touchFlag) {
						autoPickUpMoveFlag = false;
						if(updateCustomDetailTask != null){
							updateCustomDetailTask.cancel(true);
						}
						touchY = touchRawY;
						addPow = 0;
						touchFlag = true;	
						
						// タッチイベントをリセットする
						if (!imageTouch) {
							// Send a cancel and then a fresh down at the current point, so the
							// scroll view's own gesture handling starts again from here and the
							// earlier movement is not counted.
							MotionEvent cancelE = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
							dispatchTouchEvent(cancelE);
							
							MotionEvent downE = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, event.getX(), event.getY(), 0);
							dispatchTouchEvent(downE);
						}
					}
					addPow = 0;
					if(touchRawY - touchY > 0) {
						addPow = touchRawY - touchY;
						if (scrollTop || imageTouch) {
							// The zoom ratio comes from the container's current height plus the
							// drag distance. Example: height 400, current height 400, drag 100
							// gives 1.25. This branch only clamps to maxPow; the upward branch
							// below only clamps to minPow.
							pow = (float)(customHorizontalScrollView.getLayoutParams().height + addPow) / (float)height;
						
							if(pow >= maxPow) {
								pow = maxPow;
							}
							if(scroll && !imageTouch) {
								// スクロールしない
								this.smoothScrollTo(0, 0);
								
								// タッチイベントをリセットする
								MotionEvent cancelE = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, event.getX(), event.getY(), 0);
								dispatchTouchEvent(cancelE);
								
								scroll = false;
								
								MotionEvent downE = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, event.getX(), event.getY(), 0);
								dispatchTouchEvent(downE);
							}
						}
						requestLayout();
						
					}else if(touchRawY - touchY < 0) {
						addPow = touchRawY - touchY;
						pow = (float)(customHorizontalScrollView.getLayoutParams().height + addPow) / (float)height;
						
						if(pow <= minPow) {
							pow = minPow;

							// スクロールしない 1度のみ呼ばれるようにする
							if (!scroll) {
								// タッチイベントをリセットする
								MotionEvent cancelE = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
								dispatchTouchEvent(cancelE);
								
								scroll = true;
							
								MotionEvent downE = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, event.getX(), event.getY(), 0);
								dispatchTouchEvent(downE);
								
								scrollFlag = true;
							}
						}
						requestLayout();
					}
					touchY = touchRawY;
					drawFunc();
					break;
				}
				// While zoomed out of scroll mode, or while an image is being touched, the event
				// is consumed so the vertical scroll does not move.
				if(scroll && !imageTouch) {
					return super.onTouchEvent(event);
				} else {
					return true;
				}
			}
			
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				autoPickUpMoveFlag = false;			
				if(updateCustomDetailTask != null){
					updateCustomDetailTask.cancel(true);
				}
				break;
			case MotionEvent.ACTION_UP:
				autoPickUpMoveFlag = true;
				if(updateCustomDetailTask != null){
					updateCustomDetailTask.cancel(true);
				}
				updateCustomDetailTask = new UpdateCustomDetailTask();
				updateCustomDetailTask.execute();
				break;
			}
			return super.onTouchEvent(event);
		}
		
		private void drawFunc() {
			
			if(bannerFrame != null) {
				final Handler handler = new Handler();
				// バナーのアニメーション(縮小・拡大)
				if((bannerFrame.getLayoutParams().height == bannerFrameHeight && pow < 1.0f)
						|| (bannerFrame.getLayoutParams().height == 0 && pow > 1.0f))
				{
					new Thread(new Runnable() {
						public void run() {
							if(bannerFrame.getLayoutParams().height == bannerFrameHeight && pow < 1.0f) {
								Runnable runnable = new Runnable() {
									public void run() {
										// The banner shrinks by a third of its full height per
										// step. Example: 150 goes to 100, 50, then 0, and is then
										// pinned to exactly 0.
										bannerFrame.getLayoutParams().height -= bannerFrameHeight/3;
										bannerFrame.requestLayout();
										if(bannerFrame.getLayoutParams().height > 0) {
											handler.post(this);
										}else {
											bannerFrame.getLayoutParams().height = 0;
											bannerFrame.requestLayout();
										}
									}
								};
								handler.post(runnable);
							}else if(bannerFrame.getLayoutParams().height == 0 && pow > 1.0f) {
								Runnable runnable = new Runnable() {
									public void run() {
										bannerFrame.getLayoutParams().height += bannerFrameHeight/3;
										bannerFrame.requestLayout();
										if(bannerFrame.getLayoutParams().height < bannerFrameHeight) {
											handler.post(this);
										}else {
											bannerFrame.getLayoutParams().height = bannerFrameHeight;
											bannerFrame.requestLayout();
										}
									}
								};
								handler.post(runnable);
							}
						}
					}).start();
				}
				
			}
			
			if(shadow != null) {
				// The shadow appears only after scrolling more than 10 px past the top, and hides
				// again at the top.
				if(scrollTop && shadow.getVisibility() == View.VISIBLE) {
					shadow.setVisibility(View.GONE);
				}else if(!scrollTop && this.getScrollY() > 10 && shadow.getVisibility() == View.GONE) {
					shadow.setVisibility(View.VISIBLE);
				}
			}
			
			boolean flg = false;
			Matrix matrix = new Matrix();
			matrix.preScale(pow, pow);
			
			if(customHorizontalContainer != null) {
				int count = customHorizontalContainer.getChildCount();
				// Only children 1 to count-2 are resized, so the first and last children keep
				// their size. Each resized child must contain an ImageView with id 102.
				for(int i=1; i<count - 1; i++) {
					View view = customHorizontalContainer.getChildAt(i);
					view.getLayoutParams().width = (int) (width * pow);
					view.getLayoutParams().height = (int) (height * pow);
					
					ImageView imgView = (ImageView)view.findViewById(102);
					imgView.setImageMatrix(matrix);
					imgView.getLayoutParams().width = (int) (width * pow);
					imgView.getLayoutParams().height = (int) (height * pow);
				}
			}

			// The horizontal position is recalculated only when the height actually changes.
			if(customHorizontalContainer.getLayoutParams().height != (int) (height * pow)) {
				flg = true;
 			}
			
			customHorizontalContainer.getLayoutParams().height = (int) (height * pow);
			customHorizontalScrollView.getLayoutParams().height = (int) (height * pow);
			customHorizontalScrollView.requestLayout();
			
			if(flg) {
				// Scroll target that keeps the picked-up item centred after a resize. The leading
				// width skips child 0, which the resize loop never scales, and the last term
				// splits the size growth between both sides. Example: width 480, pow 1.5 (scaled
				// 720), pickUpIndex 2 gives 480 + 1440 + 120 = 2040.
				int scrollX = width + (int) (width * pow) * pickUpIndex + ((int) (width * pow) - width)/2;
				customHorizontalScrollView.smoothScrollTo(scrollX, 0, 0);
				// If the smooth scroll did not land on the target, fall back to
				// smoothStartScrollTo.
				if(customHorizontalScrollView.getScrollX() != scrollX) {
					customHorizontalScrollView.smoothStartScrollTo(scrollX, 0, 0);
				}
				
			}
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			if(zoomFlag && customHorizontalScrollView != null) {
				if(!touchFlag && addPow != 0) {
					if(scrollTop) {
						scroll = false;
						this.smoothScrollTo(0, 0);
						pow = (float)(customHorizontalScrollView.getLayoutParams().height + addPow) / (float)height;
						if(pow >= maxPow) {
							pow = maxPow;
							addPow = 0;
						}else if(pow <= minPow) {
							scroll = true;
							this.fling((int)(10.0f * Math.abs(addPow)));
							pow = minPow;
							scrollFlag = true;
						}
					}
					// Inertia after release: the leftover drag decays by 0.7 each draw until it
					// drops below 0.05. Example: 100 reaches zero after about 22 frames.
					addPow *= 0.7f;
					if(Math.abs(addPow) < 0.05f) {
						addPow = 0.0f;
					}
					drawFunc();
				}
			}
			super.onDraw(canvas);
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
		
			// restoreScroll sets this flag so its own scrollTo is not snapped back to the top by
			// the zoom correction below.
			if(_restoreMode) return;
			
			if(zoomFlag) {
				//スクロールされたときにガクッとなるのを止める
				if(scrollFlag || !scroll || (!touchFlag && scrollTop && addPow > 0)) {
					// sy is the scroll delta in the other direction. addPow is clamped so the
					// bounce is never larger than the distance just scrolled. Example: addPow -30
					// and sy -10 give -10. The view is then held at the top, so t becomes 0.
					int sy = (oldt - t);
					if(sy < 0) {
						addPow = Math.max(addPow, sy);
					}else if(sy > 0){
						addPow = Math.min(addPow, sy);
					}
					if(!touchFlag && scrollTop && scroll) {
						scroll = false;
					}
					scrollFlag = false;
					this.smoothScrollTo(0, 0);
					t = 0;
				}
				scrollTop = (t <= 0);
			}
			
			// At the bottom of the content, show the tags and the command bar; anywhere else, hide
			// the command bar.
			if (this.getChildAt(0) != null && t >= (this.getChildAt(0).getHeight() - getHeight())) {
				dispTag();
				dispCommandBar();
			} else {
				hideCommandBar();
			}
		}
		
		public float getPow() {
			return pow;
		}
		
		public void setZoom(FrameLayout bannerFrame, View shadow) {
			zoomFlag = true;
			this.bannerFrame = bannerFrame;
			// The banner height at this call becomes the full height that the expand animation
			// returns to.
			bannerFrameHeight = bannerFrame.getLayoutParams().height;
			this.shadow = shadow;
		}
		
		public void setImageTouch() {
			imageTouch = true;
		}

		public CustomDetailData getCustomDetailData() {
			return data;
		}
		
		/**
		 * Clearing the references makes drawFunc skip the banner and shadow from now on.
		 */
		public void setDispGone() {
			if(bannerFrame != null) {
				bannerFrame.setVisibility(View.GONE);
				bannerFrame = null;
			}
			if(shadow != null) {
				shadow.setVisibility(View.GONE);
				shadow = null;
			}
		}

		/**
		 * 現在の画面情報を返す
		 */
		public CategoryCustomDetailScrollViewRestoreData getRestoreData() {
			// Only the zoom ratio and the vertical offset are saved.
			CategoryCustomDetailScrollViewRestoreData ret = new CategoryCustomDetailScrollViewRestoreData();
			ret.pow = pow;
			ret.scrollY = getScrollY();
			return ret;
		}

		/**
		 * 保存していた状態にする
		 */
		public void restoreScroll(CategoryCustomDetailScrollViewRestoreData data) {
			// Marking the view as scrolled and not at the top keeps drawFunc and the next touches
			// from treating the restored position as a zoom gesture.
			scrollTop = false;
			pow = data.pow;
			
			_restoreMode = true;
			scrollFlag = false;
			scroll = true;
			super.scrollTo(0, data.scrollY);
			requestLayout();
			drawFunc();
			_restoreMode = false;
		}
	}
	
	
	class CategoryDetailScrollView extends ReloadScrollView{
		
		private FrameLayout commandBar;
		private View commandButton;
		private boolean tagDispFlag = false;
		private FrameLayout tagButton = null;
		private HorizontalScrollView tagScrollView = null;
		private LinearLayout tagContainer = null;
		
		public CategoryDetailScrollView(Context context) {
			super(context);
			
			setEnableReload(false);
		}	
		
		public void setCommandView(View commandButton, FrameLayout commandBar){
			this.commandButton = commandButton;
			this.commandBar = commandBar;
			return;
		}
		
		public void setTagView(FrameLayout tagButton, HorizontalScrollView tagScrollView, LinearLayout tagContainer){
			this.tagButton = tagButton;
			this.tagScrollView = tagScrollView;
			this.tagContainer = tagContainer;
		}
		
		public void dispCommandBar(){
			// The bar slides in, and the button is hidden only after the animation ends.
			if(commandButton.getVisibility() == View.VISIBLE && commandBar.getVisibility() != View.VISIBLE){
				commandBar.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(TopPageActivity.this, R.anim.translate_left_in);
				animation.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationEnd(Animation a) {
						commandButton.setVisibility(View.GONE);
					}
					@Override
					public void onAnimationRepeat(Animation a) {}
					@Override
					public void onAnimationStart(Animation a) {}
				});
				commandBar.startAnimation(animation);
			}
		}
		
		public void hideCommandBar(){
			if(commandButton.getVisibility() != View.VISIBLE && commandBar.getVisibility() == View.VISIBLE){
				commandButton.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(TopPageActivity.this, R.anim.translate_right_out);
				animation.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationEnd(Animation a) {
						commandBar.setVisibility(View.GONE);
					}
					@Override
					public void onAnimationRepeat(Animation a) {}
					@Override
					public void onAnimationStart(Animation a) {}
				});
				commandBar.startAnimation(animation);
			}
		}
		/**
		 * タグを表示する
		 */
		public void dispTag(){
			// Tags are shown once; nothing here resets tagDispFlag.
			if(tagDispFlag || tagButton == null || tagScrollView == null || tagContainer == null){
				return;
			}
			tagDispFlag = true;
			tagButton.setVisibility(View.GONE);
			tagScrollView.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(TopPageActivity.this, R.anim.overshoot_appear);
			tagContainer.startAnimation(animation);
		}
		
		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);

			if (t >= (this.getChildAt(0).getHeight() - getHeight())) {
				dispTag();
				dispCommandBar();
            } else {
                hideCommandBar();
            }
		}	
	}

	// 画面内を跳ね回るバブル
	private class BubbleView extends View {
		private Bitmap bubbleImage;
		private Bitmap burstImage;
		private BubbleCallback callback;
		private float centerX;
		private float centerY;
		private Bitmap getImage;
		private float getImageSize;
		private float scaleX;
		private float scaleY;
		private float size;
		private boolean updateFlag;
		private float velX;
		private float velY;
		private int viewHeight;
		private int counter = 0;

		public BubbleView(Context context) {
			super(context);
		}

		public float getCenterX() {
			return centerX;
		}

		public float getCenterY() {
			return centerY;
		}

		public void stop() {
			updateFlag = false;
		}

		/**
		 * Sizes follow the screen width: the bubble is half of it and the image a third. The
		 * movement area is the content height minus an eighth of the width, and the speed is in
		 * pixels per frame.
		 */
		public void onCreate(BubbleCallback callback) {
			this.callback = callback;
			updateFlag = true;
			viewHeight = MainTabActivity.contentsHeight - TopPageActivity.this.width / 8;
			size = TopPageActivity.this.width / 2;
			bubbleImage = Bitmap.createScaledBitmap(C.loadBitmap(getContext(), R.drawable.bubble), (int)size, (int)size, true);
			burstImage = Bitmap.createScaledBitmap(C.loadBitmap(getContext(), R.drawable.burst), (int)size, (int)size, true);
			getImageSize = TopPageActivity.this.width / 3;
			centerX = TopPageActivity.this.width / 2;
			centerY = viewHeight / 2;
			velX = 1.4f;
			velY = 0.6f;
			invalidate();
		}

		public void setGetImage(Bitmap bitmap) {
			getImage = Bitmap.createScaledBitmap(bitmap, (int)getImageSize, (int)getImageSize, true);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if(!updateFlag) {
				if(getImage != null) {
					canvas.drawBitmap(getImage, centerX - getImageSize / 2.0f, centerY - getImageSize / 2.0f, null);
				}
				// 破裂画像は2回だけ描画する
				if(counter < 2) {
					canvas.drawBitmap(burstImage, centerX - size / 2.0f, centerY - size / 2.0f, null);
					counter++;
				}
				invalidate();
			}else {
				if(getImage != null) {
					canvas.drawBitmap(getImage, centerX - getImageSize / 2.0f, centerY - getImageSize / 2.0f, null);
				}
				canvas.drawBitmap(bubbleImage, centerX - size / 2.0f, centerY - size / 2.0f, null);
				centerX += velX;
				centerY += velY;
				// 画面端で跳ね返る
				if(velX > 0) {
					if(centerX > TopPageActivity.this.width - size / 2.0f) {
						velX *= -1.0f;
					}
				}else if(velX < 0 && centerX < size / 2.0f) {
					velX *= -1.0f;
				}
				if(velY > 0) {
					if(centerY > viewHeight - size / 2.0f) {
						velY *= -1.0f;
					}
				}else if(velY < 0 && centerY < size / 2.0f) {
					velY *= -1.0f;
				}
				invalidate();
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// After stop, all touches are consumed. Before that, only a down inside the bubble's
			// square calls the callback.
			if(!updateFlag) {
				return true;
			}
			float x = event.getX();
			float y = event.getY();
			RectF rect = new RectF(centerX - size / 2.0f, centerY - size / 2.0f,
					centerX + size / 2.0f, centerY + size / 2.0f);
			if(rect.contains(x, y)) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					callback.onTouch();
				}
				return true;
			}
			return super.onTouchEvent(event);
		}
	}
	
	/**
	 * プッシュ通知の登録IDをサーバーへ送る（IDが届いていて、まだ送っていないときだけ）
	 */
	public void sendRegistId() {
		if (registrationId == null || sendRegistIdFlag) return;
		sendRegistIdFlag = true;
		new NotificationTask().execute();
	}

	private class NotificationTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// 通知
			String param = MyApplication.getServerUrl("notification") 
					+ "?ctl=notification" 
					+ "&regist_id=" + registrationId 
					+ MyApplication.getDeviceIdRequestParam();

			try {
				HttpConnection.urlConnection(param).close();
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			return null;
		}
		
	}
	/**
	 * Returns null, never an empty list, when SHOP_ITEM or ITEMS is absent or ITEMS contains no
	 * ITEM. Only the first SHOP_ITEM and ITEMS are used.
	 */
	private ArrayList<ShopItemInfo> parseShopItem(Element parent) {		
		log.c();
		Element e;
		Element shop_item = (Element)parent.getElementsByTagName("SHOP_ITEM").item(0);
		if(shop_item == null) return null;
		
		Element items = (Element)shop_item.getElementsByTagName("ITEMS").item(0);
		if(items == null) return null;
		
		NodeList item_list = items.getElementsByTagName("ITEM");
		if(item_list.getLength() > 0) {
			ArrayList<ShopItemInfo> shop_item_list = new ArrayList<ShopItemInfo>();
			for(int i = 0; i < item_list.getLength(); i++) {
				Element item = (Element)item_list.item(i);
				ShopItemInfo shopItem = new ShopItemInfo();
				shopItem.id = item.getAttribute("ID");
				shopItem.target = item.getAttribute("TARGET");
				// getAttribute yields an empty string for a missing attribute, so an absent TARGET
				// becomes "item".
				if(TextUtils.isEmpty(shopItem.target)) shopItem.target = "item";
				
				e = (Element)item.getElementsByTagName("ITEM_TITLE").item(0);
				shopItem.title = getNodeValue(e);
				
				e = (Element)item.getElementsByTagName("ITEM_PRICE").item(0);
				shopItem.price = getNodeValue(e);
				
				shopItem.coin = false;
				// The coin flag comes from the COIN attribute of the same ITEM_PRICE element. It
				// is true only for exactly "1" and stays false when ITEM_PRICE is missing.
				e = (Element)item.getElementsByTagName("ITEM_PRICE").item(0);
				if(e != null) {
					String coin = e.getAttribute("COIN");
					if(!TextUtils.isEmpty(coin) && coin.equals("1")) {
						shopItem.coin = true;
					}
				}

				e = (Element)item.getElementsByTagName("ITEM_TEXT").item(0);
				shopItem.text = getNodeValue(e);
					
				e = (Element)item.getElementsByTagName("ITEM_IMAGE_URL").item(0);
				shopItem.imageUrl = getNodeValue(e);

				log.i("item_id=" + shopItem.id);
				log.i("target=" + shopItem.target);
				log.i("title=" + shopItem.title);
				log.i("price=" + shopItem.price);
				log.i("coin=" + shopItem.coin);
				log.i("text=" + shopItem.text);
				log.i("url=" + shopItem.imageUrl);
					
				shop_item_list.add(shopItem);
			}
			return shop_item_list;
		}
		return null;
	}
	
	/**
	 * This requires a DATA element with an IMAGE child, because both are dereferenced directly.
	 * Most other sections are optional and leave their fields at defaults when absent.
	 */
	private SpecialTopData parseSpecialTopData(Element top) {
		Element e;
		
		SpecialTopData specialTopData = new SpecialTopData();
		
		Element data = (Element)top.getElementsByTagName("DATA").item(0);
		specialTopData.specialEventId = data.getAttribute("SPECIAL_EVENT_ID");
		specialTopData.name = data.getAttribute("NAME");
		specialTopData.itemId = data.getAttribute("ITEM_ID");
		specialTopData.updDateStr = data.getAttribute("UPD_DATE");					// yyyy-MM-dd HH:mm:ss
		// UPD_DATE is expected in yyyy-MM-dd HH:mm:ss form; updDate holds the same moment
		// converted by DateUtl.strToMillis.
		specialTopData.updDate = DateUtl.strToMillis(specialTopData.updDateStr, "yyyy-MM-dd HH:mm:ss"); 
		
		e = (Element)data.getElementsByTagName("IMAGE").item(0);
		specialTopData.mainImageUrl = e.getAttribute("URL");
		String width = e.getAttribute("WIDTH");
		if(width != null && width.length() > 0) {
			// WIDTH and HEIGHT are parsed only when non-empty. A non-numeric value throws
			// NumberFormatException out of the whole parse.
			specialTopData.mainImageWidth = Integer.parseInt(width);
		}
		String height = e.getAttribute("HEIGHT");
		if(height != null && height.length() > 0) {
			specialTopData.mainImageHeight = Integer.parseInt(height);
		}
		
		e = (Element)data.getElementsByTagName("BACK_IMAGE").item(0);
		if(e != null) specialTopData.backImageUrl = e.getAttribute("URL");
		
		e = (Element)data.getElementsByTagName("BANNER").item(0);
		if(e != null) {
			BannerData bannerData = new BannerData();
			bannerData.id = e.getAttribute("ID");
			bannerData.imageUrl = e.getAttribute("IMAGE_URL");
			bannerData.targetUrl = e.getAttribute("TARGET_URL");
			bannerData.name = e.getAttribute("NAME");
			bannerData.target =  e.getAttribute("TARGET");
			bannerData.categoryId = e.getAttribute("CATEGORY_ID");
			bannerData.contentId = e.getAttribute("CONTENT_ID");
			bannerData.specialEventId = e.getAttribute("SPECIAL_EVENT_ID");
			bannerData.itemId = e.getAttribute("ITEM_ID");
			
			Element request = (Element)e.getElementsByTagName("REQUEST").item(0);
			if(request != null) {
				bannerData.paramName = request.getAttribute("PARAM_NAME");
				bannerData.paramValue = request.getAttribute("PARAM_VALUE"); 
			}
			
			specialTopData.bannerData = bannerData;
		}
		
		e = (Element)data.getElementsByTagName("TEXT_S").item(0);
		if(e != null && e.getFirstChild() != null) specialTopData.text_s = getNodeValue(e);
		
		e = (Element)data.getElementsByTagName("TEXT_L").item(0);
		if(e != null && e.getFirstChild() != null) specialTopData.text_l = getNodeValue(e);
		
		e = (Element)data.getElementsByTagName("SEARCH_BOX").item(0);
		if(e != null) {
			Element item;
			item = (Element)e.getElementsByTagName("HINT").item(0);
			specialTopData.searchBoxHint = getNodeValue(item);
			
			item = (Element)e.getElementsByTagName("WORD").item(0);
			specialTopData.searchBoxWord = getNodeValue(item);
			
			log.i("hint=" + specialTopData.searchBoxHint);
			log.i("word=" + specialTopData.searchBoxWord);

			// The search box is enabled only by a non-empty HINT; a WORD alone does not turn it
			// on.
			if(TextUtils.isEmpty(specialTopData.searchBoxHint) == false) {
				specialTopData.searchBox = true;
			}
		}
		
		e = (Element)data.getElementsByTagName("GOOD").item(0);
		if(e != null) {
			specialTopData.goodEnable = true;
			// When a GOOD element exists, its POINT must be a decimal integer. Integer.parseInt
			// throws on an empty or missing attribute.
			specialTopData.goodPoint = Integer.parseInt(e.getAttribute("POINT"));
		}
		
		e = (Element)data.getElementsByTagName("FILTER_LIST").item(0);
		if(e != null) {
			NodeList items = e.getElementsByTagName("FILTER");
			if(items != null && items.getLength() > 0) {
				// The list is created only when at least one FILTER exists, so filterList stays
				// null otherwise.
				if(specialTopData.filterList == null) specialTopData.filterList = new ArrayList<SpecialTopData.FilterData>();
				
				for(int i = 0; i < items.getLength(); i++) {
					SpecialTopData.FilterData filterData = new SpecialTopData.FilterData();
					
					// This reuses e for each FILTER. Every later section reloads e from data
					// before reading it, so the value left here is never used afterwards.
					e = (Element)items.item(i);
					filterData.id = e.getAttribute("ID");
					filterData.name = e.getAttribute("NAME");
					filterData.type = e.getAttribute("TYPE");
					String color = e.getAttribute("COLOR");
					filterData.color = getCategoryColor2(color);
					filterData.lockFlag = e.getAttribute("LOCK_F");
					filterData.special_event_id = e.getAttribute("SPECIAL_EVENT_ID");
					// getElementsByTagName searches all descendants. For a game filter the first
					// TEXT could be the one inside ANDROID_NOTICE, and that one is read into the
					// notice instead.
					if("game".equals(filterData.type) == false) {
						Element text = (Element)e.getElementsByTagName("TEXT").item(0);
						if(text != null && text.getFirstChild() != null) filterData.text = getNodeValue(text);
					}
					
					Element icon = (Element)e.getElementsByTagName("ICON").item(0);
					if(icon != null) filterData.iconUrl = icon.getAttribute("URL");
					
					Element request = (Element)e.getElementsByTagName("REQUEST").item(0);
					if(request != null) {
						filterData.paramName = request.getAttribute("PARAM_NAME");
						filterData.paramValue = request.getAttribute("PARAM_VALUE"); 
					}
					
					Element picture = (Element)e.getElementsByTagName("PICTURE").item(0);
					if(picture != null) {
						filterData.pictureName = picture.getAttribute("NAME");
						filterData.pictureUrl = picture.getAttribute("URL");
					}
					
					Element item = (Element)e.getElementsByTagName("ITEM").item(0);
					if(item != null) {
						filterData.itemId = item.getAttribute("ID");
					}

					Element urlSchemeElement = (Element)e.getElementsByTagName("URL_SCHEME").item(0);
					if(urlSchemeElement != null) {
						Element urlSchemeURLElement = (Element)urlSchemeElement.getElementsByTagName("URL").item(0);
						filterData.urlScheme = getNodeValue(urlSchemeURLElement);
						Element packageNameElement =(Element)urlSchemeElement.getElementsByTagName("ANDROID_PACKAGE_NAME").item(0);
						filterData.packageName = getNodeValue(packageNameElement);
					}

					// Without a TITLE element, the next screen's title falls back to the filter
					// NAME.
					Element title = (Element)e.getElementsByTagName("TITLE").item(0);
					if(title != null) {
						filterData.nextTitle = getNodeValue(title);
					}else {
						filterData.nextTitle =filterData.name;
					}
					
					// ゲーム
					if("game".equals(filterData.type) == true) {
						SpecialTopData.GameData gameData = new SpecialTopData.GameData();
						
						Element android = (Element)e.getElementsByTagName("ANDROID_DOWNLOAD_URL").item(0);
						gameData.downloadUrl = getNodeValue(android);
						
						android = (Element)e.getElementsByTagName("ANDROID_ACTIVITY_NAME").item(0);
						gameData.activityName = getNodeValue(android);
						
						NoticeData noticeData = new NoticeData();
						android =(Element)e.getElementsByTagName("ANDROID_NOTICE").item(0);
						noticeData.title =android.getAttribute("TITLE");
						Element noticeElement = (Element)android.getElementsByTagName("TEXT").item(0);
						noticeData.text= getNodeValue(noticeElement);
						Element imageElement = (Element)android.getElementsByTagName("IMAGE").item(0);
						noticeData.imageUrl = imageElement.getAttribute("URL");
						Element yesElement = (Element)android.getElementsByTagName("BUTTON_YES").item(0);
						noticeData.yesButtonName = yesElement.getAttribute("NAME");
						Element noElement = (Element)android.getElementsByTagName("BUTTON_NO").item(0);
						noticeData.noButtonName = noElement.getAttribute("NAME");
						gameData.noticeData = noticeData;
						
						filterData.gameData = gameData;
					}

					specialTopData.filterList.add(filterData);
				}
			}
		}
		
		e = (Element)data.getElementsByTagName("TAG_LIST").item(0);
		if(e != null) {
			NodeList items = e.getElementsByTagName("TAG");
			if(items != null && items.getLength() > 0) {
				if(specialTopData.tagList == null) specialTopData.tagList = new ArrayList<CustomTagData>();
				
				for(int i=0; i< items.getLength(); i++) {
					CustomTagData tagData = new CustomTagData();
					
					e = (Element)items.item(i);
					tagData.id = e.getAttribute("ID");
					tagData.name = e.getAttribute("NAME");
					if(TextUtils.isEmpty(e.getAttribute("COLOR"))){
						tagData.color = Color.GRAY;
					} else {
						// Color.parseColor accepts forms such as "#FF0000" and throws
						// IllegalArgumentException on an unknown format. Only an empty or absent
						// COLOR falls back to gray.
						tagData.color = Color.parseColor(e.getAttribute("COLOR"));
					}
					tagData.target =  e.getAttribute("TARGET");
					tagData.lockFlag =  e.getAttribute("LOCK_F");
					
					// Each TAG must contain a REQUEST element, which is read without a check.
					Element request = (Element)e.getElementsByTagName("REQUEST").item(0);
					tagData.paramName = request.getAttribute("PARAM_NAME");
					tagData.paramValue = request.getAttribute("PARAM_VALUE"); 
					
					specialTopData.tagList.add(tagData);
				}
			}
		}
		
		e = (Element)data.getElementsByTagName("TWITTER").item(0);
		if(e != null) {
			TwitterData twitterData = new TwitterData();
			Element twitter = (Element)e.getElementsByTagName("OFFICIAL").item(0);
			if(twitter != null) {
				// A display flag is true only when DISP is exactly "1". A missing OFFICIAL or
				// COMMON element leaves its flag false and its text null.
				twitterData.officialDispFlag = "1".equals(twitter.getAttribute("DISP"));
				twitterData.officailSearchWord = twitter.getAttribute("SEARCH_WORD");
			}
			twitter = (Element)e.getElementsByTagName("COMMON").item(0);
			if(twitter != null) {
				twitterData.commonDispFlag = "1".equals(twitter.getAttribute("DISP"));
				twitterData.commonHashTag = twitter.getAttribute("HASH_TAG");
			}
			
			specialTopData.twitterData = twitterData;
		}
		
		e = (Element)data.getElementsByTagName("ARTICLE_URL").item(0);
		if(e != null && e.getFirstChild() != null) specialTopData.articleUrl = getNodeValue(e);
		
		e = (Element)data.getElementsByTagName("COPYRIGHT").item(0);
		if(e != null && e.getFirstChild() != null) specialTopData.copyright = getNodeValue(e);
		
		/** 取得情報 **/
		e = (Element)data.getElementsByTagName("GET_INFO").item(0);
		// The first child found wins and the method returns at once: SPECIAL_SPOT sets getType 0,
		// TOUR 1, CALENDAR 2 and SEAL_LIST 7. If several are present, only the earliest in this
		// order is read. Nothing is parsed after this block, so the early returns skip no other
		// fields.
		if(e != null){
			Element get = (Element)e.getElementsByTagName("SPECIAL_SPOT").item(0);
			// スポット
			if(get != null){
				specialTopData.getId = get.getAttribute("ID");
				specialTopData.getName = get.getAttribute("NAME");
				specialTopData.getEffectImageUrl = get.getAttribute("EFFECT_IMAGE_URL");
				specialTopData.getType = 0;
				
				e = (Element)get.getElementsByTagName("TEXT").item(0);
				// TEXT, IMAGE, CAPTION and CAPTION_DONE must all be present, and TEXT, CAPTION and
				// CAPTION_DONE must each have child content. The values are read with no null
				// checks.
				specialTopData.getText = e.getFirstChild().getNodeValue();
				
				e = (Element)get.getElementsByTagName("IMAGE").item(0);
				specialTopData.getImageUrl = e.getAttribute("URL");
				
				e = (Element)get.getElementsByTagName("CAPTION").item(0);
				specialTopData.getCaption = e.getFirstChild().getNodeValue();
				
				e = (Element)get.getElementsByTagName("CAPTION_DONE").item(0);
				specialTopData.getCaptionDone = e.getFirstChild().getNodeValue();
				
				return specialTopData;
			}
			
			get = (Element)e.getElementsByTagName("TOUR").item(0);
			// ツアー
			if(get != null) {
				specialTopData.getId = get.getAttribute("ID");
				specialTopData.getName = get.getAttribute("NAME");
				specialTopData.getEffectImageUrl = get.getAttribute("EFFECT_IMAGE_URL");
				specialTopData.getType = 1;
				
				e = (Element)get.getElementsByTagName("TEXT").item(0);
				specialTopData.getText = e.getFirstChild().getNodeValue();
				
				e = (Element)get.getElementsByTagName("IMAGE").item(0);
				specialTopData.getImageUrl = e.getAttribute("URL");
				
				e = (Element)get.getElementsByTagName("CAPTION").item(0);
				specialTopData.getCaption = e.getFirstChild().getNodeValue();
				
				e = (Element)get.getElementsByTagName("CAPTION_DONE").item(0);
				specialTopData.getCaptionDone = e.getFirstChild().getNodeValue();
				
				return specialTopData;
			}
			
			get = (Element)e.getElementsByTagName("CALENDAR").item(0);
			// カレンダー
			if(get != null) {
				specialTopData.getId = get.getAttribute("ID");
				specialTopData.getName = get.getAttribute("NAME");
				specialTopData.getEffectImageUrl = get.getAttribute("EFFECT_IMAGE_URL");
				specialTopData.getType = 2;
				
				e = (Element)get.getElementsByTagName("TEXT").item(0);
				specialTopData.getText = e.getFirstChild().getNodeValue();
				
				e = (Element)get.getElementsByTagName("IMAGE").item(0);
				specialTopData.getImageUrl = e.getAttribute("URL");
				
				e = (Element)get.getElementsByTagName("CAPTION").item(0);
				specialTopData.getCaption = e.getFirstChild().getNodeValue();
				
				e = (Element)get.getElementsByTagName("CAPTION_DONE").item(0);
				specialTopData.getCaptionDone = e.getFirstChild().getNodeValue();
				
				return specialTopData;
			}
			
			// SEAL_LIST has no TEXT or IMAGE, so getText and getImageUrl stay unset for type 7.
			// getSealList is created only when at least one SEAL exists, so it stays null for an
			// empty list.
			get = (Element)e.getElementsByTagName("SEAL_LIST").item(0);
			// シールリスト
			if(get != null) {
				specialTopData.getId = get.getAttribute("ID");
				specialTopData.getName = get.getAttribute("NAME");
				specialTopData.getEffectImageUrl = get.getAttribute("EFFECT_IMAGE_URL");
				specialTopData.getType = 7;
				
				e = (Element)get.getElementsByTagName("CAPTION").item(0);
				specialTopData.getCaption = e.getFirstChild().getNodeValue();
				
				e = (Element)get.getElementsByTagName("CAPTION_DONE").item(0);
				specialTopData.getCaptionDone = e.getFirstChild().getNodeValue();
				
				NodeList sealItems = get.getElementsByTagName("SEAL");
				if(sealItems != null && sealItems.getLength() > 0) {
					specialTopData.getSealList = new ArrayList<String>();
					for(int k = 0; k < sealItems.getLength(); k++){
						Element seal = (Element)sealItems.item(k);
						String sealId = 	 seal.getAttribute("ID");
						specialTopData.getSealList.add(sealId);
					}
				}

			}
		}
		
		return specialTopData;
	}
	
	/**
	 * カテゴリ詳細を表示する。scrollFlag が true ならスライド、false なら切り替えのみ
	 */
	private void showCategoryDetail(String title, String categoryId, String contentId, boolean scrollFlag){
		addTopicListItem(title, getColorFromCategoryId(categoryId), scrollFlag ? 0 : 120);
		
		currentView = new FrameLayout(this);
		updateNextView(currentView);
		
		if(scrollFlag){
			slideLeft();
		}else{
			showNext();
		}
		
		// contentId は呼び出し元で "&referrer=…" が付くことがあるので最後に置く
		final String url = MyApplication.getServerUrl(MyApplication.SERVER_CATEGORY_DETAIL)
				+ "?ctl=category_detail&category_id=" + categoryId + "&content_id=" + contentId;
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				new CategoryDetailTask(url + MyApplication.getDeviceIdRequestParam()).execute();
			}}, 200L);
	}
	
	/**
	 * 特集トップを表示する。scrollFlag が true ならスライド、false なら切り替えのみ
	 */
	private void showSpecialTop(String title, String specialEventId, boolean scrollFlag){
		addTopicListItem(title, "color_00", scrollFlag ? 0 : 120);
		
		currentView = new FrameLayout(this);
		updateNextView(currentView);
		
		if(scrollFlag){
			slideLeft();
		}else{
			showNext();
		}
		
		final String url = MyApplication.getServerUrl(MyApplication.SERVER_SPECIAL_TOP)
				+ "?ctl=special_top&special_event_id=" + specialEventId;
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				new SpecialTopTask(url + MyApplication.getDeviceIdRequestParam()).execute();
			}}, 200L);
	}
	
	// -------------------------------------------------------------------------
	// マップ・カレンダー・マーケットなどメイン以外のタブ起動時処理
	// -------------------------------------------------------------------------
	public void showDetailFromOtherTab(String title, String artistId, String contentId, int mode){
		fromOtherTab(mode);
		showCategoryDetail(title, artistId, contentId, false);
	}
	public void showSpecialTopFromOtherTab(String title, String specialEventId, int mode){
		fromOtherTab(mode);
		showSpecialTop(title, specialEventId, false);
	}
	public void showSpecialTopFromMarket(String title, final String url){
		// Mode 3 takes the else branch in fromOtherTab, so the root item is the store.
		int mode = 3;
		fromOtherTab(mode);
		
		addTopicListItem(title, "color_00", 120);
		
		currentView = new FrameLayout(this);
		updateNextView(currentView);
		
		showNext();
		
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				new SpecialTopTask(url + MyApplication.getDeviceIdRequestParam()).execute();
			}}, 200L);
	}
	
	public void showListFromOtherTab(String title, String artist_id, String param,  int mode){
		fromOtherTab(mode);
		String serverUrl = MyApplication.getServerUrl("category_search");
		// For artist_id "12" this yields serverUrl + "?ctl=category_search&category_id=12". The id
		// is appended without encoding.
		String url = serverUrl + "?ctl=" + "category_search";
		url += "&category_id=" + artist_id;
		addParamAndCategorySearch(title, param, url, getColorFromCategoryId(artist_id), false, false);
	}
	public void showListFromOtherTab(String title, String param, int mode){
		fromOtherTab(mode);
		String serverUrl = MyApplication.getServerUrl("category_search");
		String url = serverUrl + "?ctl=" + "category_search";
		addParamAndCategorySearch(title, param, url, "color_00", false, false);
	}
	// -------------------------------------------------------------------------
	
	// マイルームからの表示（スクロール中・読み込み中は無視）
	public void showDetailFromMyroom(String title, String categoryId, String contentId, boolean scrollFlag){
		if(TopPageActivity.scrollFlag) return;
		if(progressDialog != null && progressDialog.isShowing()) return;
		
		TopPageActivity.scrollFlag = scrollFlag;
		showCategoryDetail(title, categoryId, contentId, scrollFlag);
		headerView.updateLeftButton(0);
		headerView.updateRightButton(4);
	}
	public void showSpecialTopFromMyroom(String title, String specialEventId, boolean scrollFlag){
		if(TopPageActivity.scrollFlag) return;
		if(progressDialog != null && progressDialog.isShowing()) return;
		
		TopPageActivity.scrollFlag = scrollFlag;
		showSpecialTop(title, specialEventId, scrollFlag);
		headerView.updateLeftButton(0);
		headerView.updateRightButton(4);
	}
	public void showPurchaseSpecialTopFromMyroom(String title, final String apiUrl, boolean scrollFlag){
		if(TopPageActivity.scrollFlag) return;
		if(progressDialog != null && progressDialog.isShowing()) return;
		
		TopPageActivity.scrollFlag = scrollFlag;
		// The scrollFlag choice selects both the transition and the third argument: slideLeft with
		// 0, or showNext with 120.
		addTopicListItem(title, "color_00", scrollFlag ? 0 : 120);
		
		currentView = new FrameLayout(this);
		updateNextView(currentView);
		
		if(scrollFlag){
			slideLeft();
		}else{
			showNext();
		}
		
		// The task starts 200 ms after the view switch is triggered, with the device-id parameter
		// appended to apiUrl.
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				new SpecialTopTask(apiUrl + MyApplication.getDeviceIdRequestParam()).execute();
			}}, 200L);
		
		headerView.updateLeftButton(0);
		headerView.updateRightButton(4);
	}
	
	/**
	 * This empties the sub topic bar and points the current* fields at it, so later topic items go
	 * into the sub bar rather than the main one. Mode 1 gives the map root with tag 3, mode 2 the
	 * calendar with tag 4, and any other value the store with tag 5.
	 */
	private void fromOtherTab(int mode){
		topicContainerSub.removeAllViews();
		topicListSub.clear();
		subTopicFlag = true;
		subMode = mode;
		
		currentTopicList = topicListSub;
		currentTopicScrollView = topicScrollViewSub;
		currentTopicContainer = topicContainerSub;
		
		String title = "";
		int tag = 0;
		if(mode == 1){
			title = "マップ";
			tag = 3;
		}else if(mode == 2){
			title = "カレンダー";
			tag = 4;
		}else{
			title = "ストア";
			tag = 5;
		}
		TopicListItem item = new TopicListItem(this, tag, title, "color_08", 0);
		topicContainerSub.addView(item.getView());
		topicListSub.add(item);
		// Tapping the root item returns to the tab that opened this view.
		item.setOnclickListner(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				backToOtherTab();
			}});
	}
	
	/**
	 * サブトピックを閉じてメインのトピックに戻す（fromOtherTab の逆）
	 */
	private void deleteSubTopic(){
		topicContainerSub.removeAllViews();
		topicListSub.clear();
		subTopicFlag = false;
		
		currentTopicList = topicList;
		currentTopicScrollView = topicScrollView;
		currentTopicContainer = topicContainer;
	}
	
	/**
	 * サブトピックを閉じ、メインの画面を戻してから呼び出し元のタブ（マップ・カレンダー・ストア）へ戻る
	 */
	private void backToOtherTab(){
		int mode = subMode;
		deleteSubTopic();
		updateNextView(topicList.get(topicList.size() - 1).getContentsView());
		showNext();
		
		MainTabActivity mainTabActivity = (MainTabActivity)getParent();
		if(mode == 1){
			mainTabActivity.openMap();
		}else if(mode == 2){
			mainTabActivity.showContents(MainTabActivity.INDEX_CALENDAR);
		}else{
			mainTabActivity.showMarketTop();
		}
	}

	
	/**
	 * 特集トップページのレイアウトを作成
	 */
	private void setSpecialTopLayout(final SpecialTopData data) {
		GA.obj().category("Screen").action("Show").label(data.specialEventId).send();

		DatabaseOpenHelper dbHelper = DatabaseOpenHelper.getInstance(this);

		final FrameLayout detailLayout = new FrameLayout(this);

		final CategoryDetailScrollView scrollView = new CategoryDetailScrollView(this);
		scrollView.setOnReloadListener(new ReloadBaseView.OnReloadListener() {
			@Override
			public void onReload() {
				GA.obj().category("UI").action("Pull").label("*pull*").send();
				
				// This page's layout is removed before the rebuild is posted 100 ms later. The
				// rebuild adds a fresh detailLayout to currentView, so removing first keeps the
				// two copies from stacking.
				currentView.removeView(detailLayout);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setSpecialTopLayout(data);
					}
				}, 100);
			}
		});
		FrameLayout.LayoutParams scrollViewParam = new FrameLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
		scrollViewParam.gravity = Gravity.TOP;
		scrollView.setLayoutParams(scrollViewParam);
		detailLayout.addView(scrollView);
		
        if (data.backImageUrl != null) {
            // The cache file name comes from a digest of the URL, so the same URL always maps to
            // the same file.
            final String cacheFileName = C.getImageCacheDirName() + C.getStringDigest(data.backImageUrl);
			HttpConnection.downloadCacheAsync(data.backImageUrl, cacheFileName, new HttpConnection.DownloadFileAsyncListener() {
                
                @Override
                public void onPrepare(HttpConnection httpConnection) {
                    httpConnection.setMemoryMode(true);
                }

				@Override
				public void onFinish(HttpConnection httpConnection, int resultCode) {
				    // Only resultCode 0 sets the background; any other result leaves the page
				    // without one.
				    if (resultCode == 0) {
                        // 取得したデータから画像を作成
                        Bitmap backImage = C.loadBitmapMemory(httpConnection.getData());
                        detailLayout.setBackground(new BitmapDrawable(getResources(), backImage));
                    }
				}
			}, null);
        }

		
		final LinearLayout specialTopLayout = (LinearLayout) inflater.inflate(R.layout.special_top, null);
		scrollView.addView(specialTopLayout);
		specialTopLayout.getLayoutParams().width = width;
		
		// バナー用フレームを設定する
		final FrameLayout bannerFrame = (FrameLayout) specialTopLayout.findViewById(R.id.bannerFrame);
		// AsyncImageView instance
		final AsyncImageView bannerImage = (AsyncImageView) specialTopLayout.findViewById(R.id.banner);
		// Banner click area
		final View clickView = specialTopLayout.findViewById(R.id.clickView);

		final WebView imageWebView = (WebView) specialTopLayout.findViewById(R.id.imageWebView);
        C.webViewFix(imageWebView);
		final ProgressBar waitBar = (ProgressBar) specialTopLayout.findViewById(R.id.waitBar);
		final StrokeTextView title = (StrokeTextView) specialTopLayout.findViewById(R.id.title);
		final TextView caption = (TextView) specialTopLayout.findViewById(R.id.caption);
		final TextView date = (TextView) specialTopLayout.findViewById(R.id.date);
		final TextView text = (TextView) specialTopLayout.findViewById(R.id.text);
		final FrameLayout search_box_layout = (FrameLayout) specialTopLayout.findViewById(R.id.search_box_layout);
		final View search_box_separator = specialTopLayout.findViewById(R.id.search_box_separator);
		// A layout without the search box skips this. When searchBox is false, the box and its
		// separator are both hidden.
		if (search_box_layout != null) {
			if (!data.searchBox) {
				search_box_layout.setVisibility(View.GONE);
				search_box_separator.setVisibility(View.GONE);
			}
			else {
				final EditText s = (EditText) search_box_layout.findViewById(R.id.search_box_input);
				s.setHint(data.searchBoxHint);
				s.setText(data.searchBoxWord);
				s.setSingleLine();
				s.setLines(1);
				s.setMinLines(1);
				s.setMaxLines(1);
				s.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
				s.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							EditText s = (EditText) search_box_layout.findViewById(R.id.search_box_input);
							InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputMethodManager.hideSoftInputFromWindow(s.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							String str = s.getText().toString();
							log.i("s=" + str);
							// An empty query is ignored, but the keyboard is hidden either way.
							if (!TextUtils.isEmpty(str)) {
								special_search(data.specialEventId, str, false);
							}
						}
						// Returning true consumes every editor action, not only search.
						return true;
					}
				});

				Button b = (Button) search_box_layout.findViewById(R.id.search_box_button);
				b.setBackgroundResource(R.drawable.a_map_ic_search_selector);
				b.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						log.i("onClick");
						EditText s = (EditText) search_box_layout.findViewById(R.id.search_box_input);
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(s.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						String str = s.getText().toString();
						log.i("s=" + str);
						if (!TextUtils.isEmpty(str)) {
							special_search(data.specialEventId, str, false);
						}
					}
				});
				search_box_separator.setBackgroundColor(Color.rgb(0xe8, 0x6b, 0x8a));
			}
		}
		
		// GET用テキストを作成
		final FrameLayout getTextLayout = new FrameLayout(this);
		final TextView getText = new TextView(this);
		
		// Command button frame
		final FrameLayout commandButtonFrame = new FrameLayout(this);
		// The frame (width/12) is wider than the strip drawn inside it (width/20, right-aligned),
		// so the tap area extends past the visible bar. At width 480 that is 40 against 24 px.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width / 12, (int)(commandButtonHeight * 0.875f));
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		commandButtonFrame.setLayoutParams(params);
		commandButtonFrame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollView.dispCommandBar();
			}
		});
		detailLayout.addView(commandButtonFrame);

		View v = new View(this);
		commandButtonFrame.addView(v);
		v.getLayoutParams().width = width / 20;
		v.getLayoutParams().height = LayoutParams.MATCH_PARENT;
		((FrameLayout.LayoutParams) v.getLayoutParams()).gravity = Gravity.RIGHT;
		v.setBackgroundResource(R.drawable.command_bar);
		
		// Command bar frame
		int barButtonSize = (int) (commandButtonHeight * 1.4f);
		final FrameLayout commandBarFrame = new FrameLayout(this);
		// The bar holds one button slot: width/10 of left space, one barButtonSize button and one
		// width/48 gap. The *1 and *0 below are slot indices, and share is slot 0. For example,
		// width 480 and commandButtonHeight 40 give 48 + 56 + 10 = 114 px wide and 60 px tall.
		params = new FrameLayout.LayoutParams(width / 10 + barButtonSize * 1 + width / 48 * 1, commandButtonHeight * 3 / 2);
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		commandBarFrame.setLayoutParams(params);
		detailLayout.addView(commandBarFrame);
		commandBarFrame.setVisibility(View.GONE);
		
		v = new View(this);
		params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (commandButtonHeight * 0.875f));
		params.gravity = Gravity.BOTTOM;
		v.setLayoutParams(params);
		v.setBackgroundResource(R.drawable.command_bar);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollView.hideCommandBar();
			}
		});
		commandBarFrame.addView(v);
		
		DatabaseDao.ArticleData articleData = null;
		// 保存済みの記事データを更新
		if ((articleData = DatabaseDao.selectArticleData(dbHelper, 5, data.specialEventId)) != null) {
			DatabaseDao.ArticleData temp = DatabaseDao.copy(articleData);
			if (data.twitterData != null) {
				if (data.twitterData.officialDispFlag) {
					temp.officialTwitter = data.twitterData.officailSearchWord;
				}
				else if (data.twitterData.commonDispFlag) {
					temp.commonTwitter = data.twitterData.commonHashTag;
				}
			}
			else {
				temp.officialTwitter = null;
				temp.commonTwitter = null;
			}
			if (!data.purchased_billing.equals("freepass")) {
				temp.freepass = 0;
			}
			DatabaseDao.updateArticleData(dbHelper, temp);
		}
		
		// Share button of command bar 
		v = new View(this);
		v.setClickable(true);
		int buttonSize = barButtonSize;
		params = new FrameLayout.LayoutParams(buttonSize, buttonSize);
		params.gravity = Gravity.LEFT | Gravity.BOTTOM;
		params.leftMargin = width / 10 + buttonSize * 0 + width / 48 * 0;
		v.setLayoutParams(params);
		v.setBackgroundResource(R.drawable.icon_share_selector);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				share_select(null, data, false);
			}
		});
		commandBarFrame.addView(v);


		scrollView.setCommandView(commandButtonFrame, commandBarFrame);

		

		final HorizontalScrollView tagScrollView = new HorizontalScrollView(this);
		final LinearLayout tagLayout = new LinearLayout(this);

		title.setTextStrokeColor(Color.WHITE);
		title.setTextColor(Color.rgb(166, 39, 70));
        title.setText(data.name);
		Drawable drawable = C.getDrawable(getResources(), R.drawable.icon_sp_mini);
		// The icon scales with screen width, 44 px at 480 and 66 px at 720.
		drawable.setBounds(0, 0, width * 44 / 480, width * 44 / 480);
		title.setCompoundDrawables(drawable, null, null, null);
		if (data.text_s == null || data.text_s.length() == 0) {
            caption.setVisibility(View.GONE);
		}
		else {
			caption.setText(data.text_s);
		}
		Calendar cal = DateUtl.strToCal(data.updDateStr, "yyyy-MM-dd HH:mm:ss");
		date.setText("(" + DateUtl.calToStr(cal, "yyyy/M/d") + " 更新)");
		if (data.text_l == null || data.text_l.length() == 0) {
            text.setVisibility(View.GONE);
		}
		else {
			text.setText(data.text_l);
		}
		
		// バナー設定
		if (data.bannerData != null) {
			GA.obj().category("Screen").action("Show").label(data.bannerData.id).send();			
			
			
			bannerImage.setAdjustViewBounds(true);
			bannerImage.requestImageCache(data.bannerData.imageUrl);
			// The banner keeps a 320:50 ratio, so it is 75 px tall at width 480.
			bannerFrame.getLayoutParams().height = width * 50 / 320;
			clickView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					GA.obj().category("Banner").action("Select").label(data.bannerData.id).send();
					// List, detail and special_top targets are ignored while scrollFlag is set or
					// the progress dialog is showing. They set scrollFlag before navigating, which
					// blocks repeat taps. The shop and external URL targets skip this check.
					boolean progress = (progressDialog != null && progressDialog.isShowing());
					if ("list".equals(data.bannerData.target) || "list_custom".equals(data.bannerData.target)) {
						if (scrollFlag || progress) return;
						scrollFlag = true;
						String category_search_url = MyApplication.getServerUrl("category_search");
						// Unlike the tag buttons, the banner search does not add special_event_id.
						String search_param = "&" + data.bannerData.paramName + "=" + data.bannerData.paramValue;
						addParamAndCategorySearch(data.bannerData.name, search_param, category_search_url + "?ctl=category_search", null, true, false);
					}
					else if ("detail".equals(data.bannerData.target) || "detail_custom".equals(data.bannerData.target)) {
						if (scrollFlag || progress) return;
						scrollFlag = true;
						showCategoryDetail(data.bannerData.name, data.bannerData.categoryId, data.bannerData.contentId, true);
					}
					else if ("special_top".equals(data.bannerData.target)) {
						if (scrollFlag || progress) return;
						scrollFlag = true;
						showSpecialTop(data.bannerData.name, data.bannerData.specialEventId, true);
					}
					else if ("shop".equals(data.bannerData.target)) {
						MyApplication.fromHomeFlag = true;
						goto_shop(data.bannerData);
					}
					else {
				        Uri uri = Uri.parse(data.bannerData.targetUrl);
				        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				        startActivity(intent);
					}
				}
			});
		}
		else {
			bannerImage.setVisibility(View.GONE);
		}


		// WebViewを設定
		imageWebView.getSettings().setJavaScriptEnabled(true);
		imageWebView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		
		
		C.setVerticalScrollbarOverlay(imageWebView, true);
		imageWebView.setHorizontalScrollBarEnabled(false);
		// Set touch listener beacause webView is not scrolled at scrollView vertical move
		imageWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// 子画面のスクロールが上から下にいったとき、上の画面のスクロールが効かないので、MOVEイベントのみ返す
				return e.getAction() == MotionEvent.ACTION_MOVE;
			}
		});
		imageWebView.getLayoutParams().width = width;
		// The WebView keeps the main image's aspect ratio. For example, width 480 and a 600x400
		// image give 480*400/600 = 320. Without both sizes it falls back to 2:3 (320 at width
		// 480), which also avoids dividing by zero.
		if (data.mainImageWidth > 0 && data.mainImageHeight > 0) {
			imageWebView.getLayoutParams().height = width * data.mainImageHeight / data.mainImageWidth;
		}
		else {
			imageWebView.getLayoutParams().height = width * 2 / 3;	
		}

		imageWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
                waitBar.setVisibility(View.GONE);
				// When loading finishes, the wait bar is hidden, the WebView's cache and history
				// are cleared, and the image fades in.
				view.clearCache(true);
				view.clearHistory();
				view.startAnimation(AnimationUtils.loadAnimation(TopPageActivity.this, R.anim.alpha_appear));
			}
		});
		
		String tag = "";
		tag += "<html><head></head>";
		tag += "<body topmargin='0' leftmargin='0' marginwidth='0' marginheight='0'>";
		tag += "<center>";
		// The image height is taken from the WebView height set above, so the picture fills the
		// view vertically. htmlEncode escapes quotes and ampersands in the URL before it goes into
		// the attribute.
		tag += "<img id='img' height='" + C.pixelsDP(imageWebView.getLayoutParams().height) + "px;'";
		tag += "src='" + (data.mainImageUrl != null ? TextUtils.htmlEncode(data.mainImageUrl) : null) + "'/>";
		tag += "</body></html>";
		imageWebView.loadData(tag, "text/html", "utf-8");
		
		// Banner and GET item bubble spacing
		View v3 = new View(this);
        specialTopLayout.addView(v3);
        // 10dp height
        v3.getLayoutParams().height = (int) C.dpScale(10);

		// GET用テキストの設定
		LinearLayout.LayoutParams getTextLayoutParams = new LinearLayout.LayoutParams(width * 9 / 10, width * 63 / 480);
		getTextLayout.setLayoutParams(getTextLayoutParams);

		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, width * 64 / 480);
		params2.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		getText.setLayoutParams(params2);
		getText.setGravity(Gravity.CENTER_VERTICAL);
		getText.setTextColor(Color.WHITE);
		getText.setTextSize(14);
		getText.setPadding(width * 4 / 480, width * 4 / 480, width * 4 / 480, width * 4 / 480);
		getTextLayout.addView(getText);
		
		
		
		// Create GET bubble view
		final BubbleView bubble = new BubbleView(this);
		// 取得アイテムがある場合
		if (data.getName != null && data.getName.length() > 0 ) {
			DatabaseDao.ArticleData ad = DatabaseDao.selectArticleData(dbHelper, data.getType, data.getId);
			// An item counts as already got whenever a saved article row exists for its getType
			// and getId. Only an item not yet got shows the bubble and stays tappable.
			boolean get = ad != null ? true : false;
			// 未取得の場合
			if (!get) {
				getText.setBackgroundResource(R.drawable.a_rep_txtbg_a);
				getText.setText(data.getCaption);

				getTextLayoutParams.height = width * 82 / 480;

				bubble.onCreate(new BubbleCallback() {					
					@Override
					public void onTouch() {
						GA.obj().category("Bubbleget").action("Select").label(data.getId).send();
						// The layout is disabled before the get starts, so getRunnable treats the
						// item as taken and does not start a second get.
						getTextLayout.setEnabled(false);
						specialTopGetItem(data, detailLayout, bubble);
						// This runnable is only stored here. The field holds a single runnable, so
						// whichever get path assigns it last is the one kept.
						afterGetEffectRunnable = new Runnable() {
							@Override
							public void run() {
								Toast.makeText(TopPageActivity.this, "\u300e" +  data.getName + "\u300f\n\u3092\u30b2\u30c3\u30c8\u3057\u307e\u3057\u305f\u3002", Toast.LENGTH_SHORT).show();
								afterGet(getText, data.getCaptionDone);
								// アイテム説明の未読状態をチェック
								if (!PreferenceManager.getItemGetFlag()) {
									if (data.getType == 7) {
											PreferenceManager.setSealNewFlag(true);
											afterItemInfoRunnable = new Runnable() {
												@Override
												public void run() {
													MyApplication.fromHomeFlag = true;
													MainTabActivity.tabActivity.showSealFirst();
												}
											};
									}
									else {
										afterItemInfoRunnable = null;
									}
								}
								else {
									// From sticker ?
									if (data.getType == 7) {
										PreferenceManager.setSealNewFlag(true);
										// Already get item explain ?
										if (!PreferenceManager.getSealGetFlag()) {
											MyApplication.fromHomeFlag = true;
											MainTabActivity.tabActivity.showSealFirst();
										}
									}
								}

							}
						};
						
					}
				});
				detailLayout.addView(bubble);

				((FrameLayout.LayoutParams) bubble.getLayoutParams()).gravity = Gravity.TOP;
				((FrameLayout.LayoutParams) bubble.getLayoutParams()).topMargin = width / 8;

				// キャッシュから画像を取得
				if (!TextUtils.isEmpty(data.getEffectImageUrl)) {
					GetEffectLoadTask task = new GetEffectLoadTask(this, bubble);
					task.execute(data.getEffectImageUrl);
				}
			}
			else {
				getText.setBackgroundResource(R.drawable.a_rep_txtbg_b);
				getText.setText(data.getCaptionDone);
				
				getText.setPadding(0, 0, 0, 0);
				getText.setGravity(Gravity.CENTER);
				getText.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
				getTextLayout.setEnabled(false);
			}
		}
		
		
        final FrameLayout rootFrame = detailLayout;
        final BubbleView bubbleView = bubble;
		final TextView txt = getText;
		// Item list rows receive this runnable. On the first call it disables getTextLayout,
		// starts the get and queues the event-calendar step. Once the layout is disabled, later
		// calls only open the calendar, and only when fromHomeFlag is false.
		final Runnable getRunnable = new Runnable() {
			@Override
			public void run() {
				if (getTextLayout.isEnabled()) {
					GA.obj().category("UI").action("Select").label("Get").send();
					// Show event calendar dialog
					getTextLayout.setEnabled(false);
					specialTopGetItem(data, rootFrame, bubbleView);
					afterGetEffectRunnable = new Runnable() {
						@Override
						public void run() {
							Toast.makeText(TopPageActivity.this, "\u300e" +  data.getName + "\u300f\n\u3092\u30b2\u30c3\u30c8\u3057\u307e\u3057\u305f\u3002", Toast.LENGTH_SHORT).show();
							afterGet(txt, data.getCaptionDone);
							// If the item-get flag is already set, the calendar opens at once.
							// Otherwise it waits in afterItemInfoRunnable.
							if (PreferenceManager.getItemGetFlag()) {
								MyApplication.fromHomeFlag = true;
								MainTabActivity.tabActivity.showEventCalendar(data.getId, data.getName);
							}
							else {
								afterItemInfoRunnable = new Runnable() {
									@Override
									public void run() {
										MyApplication.fromHomeFlag = true;
										MainTabActivity.tabActivity.showEventCalendar(data.getId, data.getName);
									}
								};
							}
						}
					};
				}
				else {
					if (!MyApplication.fromHomeFlag) {
						MyApplication.fromHomeFlag = true;
						MainTabActivity.tabActivity.showEventCalendar(data.getId, data.getName);
					}
				}
			}
		};
		
		
		
		if (data.filterList != null) {
			for (SpecialTopData.FilterData filterData : data.filterList) {

				// Create split line
				if ("separator".equals(filterData.type)) {
					// Entries of type "separator" become caption frames with 16 margins above and
					// below. All other entries become list items, and "game" items get an extra
					// 10dp gap after them.
					View sView = createCaptionFrame(filterData.name, Color.RED);
					LinearLayout.LayoutParams sParams = (LinearLayout.LayoutParams) sView.getLayoutParams();
					sParams.topMargin = (int) C.fhdScale(16);
					sParams.bottomMargin = (int) C.fhdScale(16);
					specialTopLayout.addView(sView);
				}
				else {
					// Create list item
					specialTopLayout.addView(createSpecialListItem(data.specialEventId, data.itemId, filterData, detailLayout, getRunnable, scrollView));

					if ("game".equals(filterData.type)) {
						View gameSpacer = new View(this);
						specialTopLayout.addView(gameSpacer);
                        // 10dp height
						gameSpacer.getLayoutParams().height = (int) C.dpScale(10);
                    }
				}
			}
		}

		// Copyright
		if (!TextUtils.isEmpty(data.copyright)) {
			TextView copyright = new TextView(this);
			copyright.setText(data.copyright);
			copyright.setTextSize(12);
			copyright.setTextColor(Color.GRAY);
			LinearLayout.LayoutParams copyrightParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			copyrightParam.gravity = Gravity.LEFT;
			copyrightParam.topMargin = (int) C.dpScale(6);
			copyrightParam.bottomMargin = (int) C.dpScale(6);
			copyrightParam.leftMargin = (int) C.dpScale(16);
			copyrightParam.rightMargin = (int) C.dpScale(16);
			specialTopLayout.addView(copyright, copyrightParam);
		}

		// タグ作成
		ArrayList<CustomTagData> customCategories = data.tagList;
		if (customCategories != null && customCategories.size() > 0) {
			
			
			tagScrollView.setHorizontalScrollBarEnabled(false);
			FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			scrollParams.gravity = Gravity.BOTTOM;
			tagScrollView.setLayoutParams(scrollParams);
			tagLayout.setOrientation(LinearLayout.HORIZONTAL);
			tagLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			tagScrollView.addView(tagLayout);
			detailLayout.addView(tagScrollView);


			int textColor;
			for (final CustomTagData tagData : customCategories) {
				// Button frame
				LinearLayout.LayoutParams buttonframeParams = new LinearLayout.LayoutParams((int)(width / 3.5f), buttonHeight);
				buttonframeParams.gravity = Gravity.CENTER;
				// Modify width at count of button
				if (customCategories.size() <= 1) {
					buttonframeParams.width = width;
				}
				else if (customCategories.size() <= 2) {
					buttonframeParams.width = width / 2;
				}
				else if (customCategories.size() <= 3) {
					buttonframeParams.width = width / 3;
				}

				FrameLayout buttonFrame = new FrameLayout(this);
				buttonFrame.setLayoutParams(buttonframeParams);


				textColor = Color.rgb(60, 60, 60);
				int ribbonColor = tagData.color;

				int frameGravity = 32;
				int textSizeSP = 15;
				int strokeColor = Color.WHITE;
				// A tag is locked only when lockFlag is exactly "1". It is drawn greyed on a dark
				// ribbon, and a tap opens the market dialog instead of a search.
				if ("1".equals(tagData.lockFlag)) {
					textColor = Color.rgb(180, 180, 180);
					strokeColor = Color.rgb(80, 80, 80);
					ribbonColor = Color.rgb(30, 30, 30);
				}
				MiddleCategoryTextView mcTextView = new MiddleCategoryTextView(this);
				mcTextView.textData = getTextData(tagData.name, textColor, strokeColor, frameGravity, textSizeSP);

				// A label wider than its share only widens its own frame; frames are never
				// narrowed below the share.
				if (mcTextView.textData.totalWidth > buttonframeParams.width) {
					buttonFrame.getLayoutParams().width = (int) mcTextView.textData.totalWidth;
				}

				buttonFrame.addView(mcTextView);
				
				// Button frame event
				View v2 = new View(this);
				v2.setClickable(true);
				v2.setBackgroundResource(R.drawable.category_button_selector);
				if ("1".equals(tagData.lockFlag)) {
					v2.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							GA.obj().category("UI").action("Select").label("custom_tag/" + data.specialEventId + "/" + tagData.id).send();
							showMarketDetailDialog(data.itemId);
						}
					});
				}
				else {
					v2.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							boolean progress = (progressDialog != null && progressDialog.isShowing());
							if (scrollFlag || progress) return;
							scrollFlag = true;
							GA.obj().category("UI").action("Select").label("custom_tag/" + data.specialEventId + "/" + tagData.id).send();
							String categorySearchUrl = MyApplication.getServerUrl("category_search");
							String paramSpecialEventId = "&special_event_id=" + data.specialEventId;
							// Tag searches always include special_event_id, followed by the tag's
							// own name=value pair.
							String sp = "&" + tagData.paramName + "=" + tagData.paramValue;
							addParamAndCategorySearch(tagData.name, sp, categorySearchUrl + "?ctl=category_search" + paramSpecialEventId, null, true, false);
						}
					});
				}
				
				buttonFrame.addView(v2);

				// ボタンに色をつける
				Bitmap buttonBackImage = C.loadBitmap(this, R.drawable.category_ribbon);
				int[] nr = new int[buttonBackImage.getWidth() * buttonBackImage.getHeight()];
				
                int r2 = Color.red(ribbonColor);
                int g2 = Color.green(ribbonColor);
                int b2 = Color.blue(ribbonColor);
				int k, r, g, b;
	            for (int x = 0; x < buttonBackImage.getWidth(); x++) {
	                for (int y = 0; y < buttonBackImage.getHeight(); y++) {
	                    int b0 = buttonBackImage.getPixel(x, y); 
	                    int a = Color.alpha(b0);
	                    k = Color.red(b0);
	                    r = r2;
	                    g = g2;
	                    b = b2;
	                    // The red channel of the ribbon template is used as a shade value, and
	                    // each pixel becomes the tag colour shaded by it. Below 128 the colour is
	                    // scaled toward black; for example, a channel of 200 with k=64 gives
	                    // 200*64/128 = 100.
	                    if (k < 128) {
	                        r = r * k / 128;
	                        g = g * k / 128;
	                        b = b * k / 128;
	                    }
	                    else {
	                        // From 128 up, the colour is blended toward white. For example, k=192
	                        // becomes 64, and a channel of 200 gives 200 + 55*64/128 = 227. At
	                        // k=128 the tag colour is kept exactly, and since k stays at or below
	                        // 127 here, no result exceeds 255.
	                        k -= 128;
	                        r = r + (255 - r) * k / 128;
	                        g = g + (255 - g) * k / 128;
	                        b = b + (255 - b) * k / 128;
	                    }
	                    // The array is row-major (y * width + x), the layout Bitmap.createBitmap
	                    // expects, even though the loops walk columns first. The template's alpha
	                    // is carried over unchanged.
	                    nr[buttonBackImage.getWidth() * y + x] = Color.argb(a, r, g, b);
	                }
	            }

				Bitmap coloredBitmap = Bitmap.createBitmap(nr, buttonBackImage.getWidth(), buttonBackImage.getHeight(), Bitmap.Config.ARGB_8888);
				// The coloured bitmap has the template's exact size, so the template's nine-patch
				// chunk still matches it and the ribbon stretches the same way.
				NinePatch np = new NinePatch(coloredBitmap, buttonBackImage.getNinePatchChunk(), null);
				mcTextView.setBackground(new NinePatchDrawable(getResources(), np));

				// タグレイアウトに追加
				tagLayout.addView(buttonFrame);
			}
			
			// The tag row starts hidden. Its visibility afterwards is handed to scrollView through
			// setTagView.
			tagScrollView.setVisibility(View.GONE);
			
			
			
			
			// Create relative tag button
			final FrameLayout referenceLayout = new FrameLayout(this);
			params2 = new FrameLayout.LayoutParams(width / 10, buttonHeight);
			params2.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			referenceLayout.setLayoutParams(params2);

			// Relative tag button text
			MultiLineTextView mltext = new MultiLineTextView(this, "関\n連", C.spScale(16), Color.BLACK, Color.WHITE, Gravity.CENTER, 0);
			referenceLayout.addView(mltext);

			View referenceView = new View(this);
			referenceView.setClickable(true);
			referenceView.setBackgroundResource(R.drawable.category_button_selector);
			mltext.setBackgroundResource(R.drawable.category_ribbon);
			referenceLayout.addView(referenceView);

			detailLayout.addView(referenceLayout);

			scrollView.setTagView(referenceLayout, tagScrollView, tagLayout);
			scrollView.dispTag();

			((FrameLayout.LayoutParams) commandButtonFrame.getLayoutParams()).bottomMargin = buttonHeight + width / 48;
			((FrameLayout.LayoutParams) commandBarFrame.getLayoutParams()).bottomMargin = buttonHeight + width / 48;
		}
		else {
			((FrameLayout.LayoutParams) commandButtonFrame.getLayoutParams()).bottomMargin = width / 48;
			((FrameLayout.LayoutParams) commandBarFrame.getLayoutParams()).bottomMargin = width / 48;
		}
		
		// GET項目の場合にBOTTOMに配置
		if (data.getName != null && data.getName.length() > 0) {
			// GET spacing
            View v3_2 = new View(this);
            specialTopLayout.addView(v3_2);
            // 10dp height
            v3_2.getLayoutParams().height = (int) C.dpScale(10);

            // The GET text box is added to the page only when the item has a name. Otherwise only
            // the spacer is added.
            specialTopLayout.addView(getTextLayout);
			final FrameLayout rf = detailLayout;
			final BubbleView bv = bubble;
			final TextView tv = getText;
			getTextLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					GA.obj().category("UI").action("Select").label("Get").send();
					// This handler disables the tapped view itself, which is getTextLayout, so
					// getRunnable also sees the item as taken.
					v.setEnabled(false);
					specialTopGetItem(data, rf, bv);
					afterGetEffectRunnable = new Runnable() {
						@Override
						public void run() {
							Toast.makeText(TopPageActivity.this, "\u300e" +  data.getName + "\u300f\n\u3092\u30b2\u30c3\u30c8\u3057\u307e\u3057\u305f\u3002", Toast.LENGTH_SHORT).show();
							afterGet(tv, data.getCaptionDone);
							if (!PreferenceManager.getItemGetFlag()) {
								if (data.getType == 7) {
									PreferenceManager.setSealNewFlag(true);
									afterItemInfoRunnable = new Runnable() {
										@Override
										public void run() {
											MyApplication.fromHomeFlag = true;
											MainTabActivity.tabActivity.showSealFirst();
										}
									};
								}
								else {
									afterItemInfoRunnable = null;
								}
							}
							else {
								// From sticker ?
								if (data.getType == 7) {
									PreferenceManager.setSealNewFlag(true);
									// Already get item explain ?
									if (!PreferenceManager.getSealGetFlag()) {
										MyApplication.fromHomeFlag = true;
										MainTabActivity.tabActivity.showSealFirst();
									}
								}
							}
						}
					};
				}
			});
		}
		else {
			// GET spacing
            View v3_2 = new View(this);
            specialTopLayout.addView(v3_2);
            // 10dp height
            v3_2.getLayoutParams().height = (int) C.dpScale(10);
		}

		// The bottom spacer lets the last content scroll clear of the overlaid controls. It is
		// commandButtonHeight + width/28 (17 px at width 480) + 10dp, plus buttonHeight when the
		// tag row is shown.
		int spacerHeight = this.commandButtonHeight + width / 28 + (int) C.dpScale(10);
		if (customCategories != null && customCategories.size() > 0) {
			spacerHeight = spacerHeight + buttonHeight;
		}
		
		// 下部の余白
		View adSpacer = new View(this);
		specialTopLayout.addView(adSpacer);
		adSpacer.getLayoutParams().height = spacerHeight;
		
		// The layout is attached only after it is fully built.
		currentView.addView(detailLayout);
	}

	public void special_search(String keyWordPara,String titlePara,boolean getFlag){
		log.c();
		String searchUrl = null;
		// The keyword "google" opens a web search for the title; any other keyword is used as a
		// special event id in the category search URL.
		if(keyWordPara.equals("google")){
			Uri.Builder builder = Uri.parse("https://www.google.com.mm/search?ie=UTF-8").buildUpon();
			// Uri.Builder percent-encodes the title, so spaces and non-ASCII text go into the
			// query encoded.
			builder.appendQueryParameter("q", titlePara);
			builder.appendQueryParameter("hl", "my");

			Uri searchUri = builder.build();

			//Google
			MyApplication.CONTENTS_DATA googleContentsData = new MyApplication.CONTENTS_DATA();
			googleContentsData.url = searchUri.toString();
			googleContentsData.type = "webcontents";
			googleContentsData.disableExtraParam = true;
			MyApplication.dispContents(this, googleContentsData);

		}else{
			searchUrl = MyApplication.getServerUrl("category_search") + "?ctl=category_search&special_event_id="+keyWordPara;
			wordSearch(searchUrl, titlePara, getFlag);
		}
	}

	/**
	 * Builds the share payload; description is never null, and it is empty when text is null.
	 */
	private FacebookManager.ShareData createShareData(String name,String caption,String text,String imageUrl,String twitterUrl,String meta){

		FacebookManager.ShareData shareData = new FacebookManager.ShareData();
		shareData.name = name;
		shareData.caption = caption;
		shareData.description = "";
		//text
		if(text!=null){
			// split drops trailing empty strings, so "a\nb" gives "a..." while "a\n" gives just
			// "a"; only the first line is shared, and "..." marks that more lines followed.
			String[] lines = text.split("\n");
			shareData.description = lines[0];
			if(lines.length > 1) shareData.description +="...";
		}
		shareData.picture = imageUrl;

		// The link falls back in order: the tweet URL, then meta only when it starts with "http",
		// then the configured default share URL.
		if(twitterUrl !=null){
			shareData.link = twitterUrl;
		}else if(meta !=null && meta.startsWith("http")){
			shareData.link = meta;
		}else{
			shareData.link = MyApplication.systemConfig.defaultShareUrl;
		}

		return shareData;
	}

	//特集トップのアイテムGET
	private void specialTopGetItem(SpecialTopData specialTopData, final FrameLayout detailLayout, final BubbleView bubbleView) {

		Intent intent = new Intent();
		intent.setClass(this, GetEffectActivity.class);

		for(GetIconView getIconView : getIconList) {
			getIconView.getId.equals(specialTopData.getId);
		}

		//記事をデータベースに登録
		DatabaseOpenHelper databaseOpenHelper = DatabaseOpenHelper.getInstance(this);
		DatabaseDao.ArticleData articleData = new DatabaseDao.ArticleData();
		articleData.articleId = specialTopData.getId;
		if(categoryTypeTable != null) {
			articleData.categoryId = getCategoryFromType("special");
		} else {
			articleData.categoryId = categoryList.get(0).categoryId;
		}
		articleData.contentId = specialTopData.specialEventId;
		articleData.type = specialTopData.getType;
		articleData.title = specialTopData.getName;
		if(TextUtils.isEmpty(specialTopData.getText)) {
			// Empty or null text is stored as a single space, so this row never holds null or an
			// empty string here; the image URL below follows the same rule.
			articleData.text = " ";
		} else {
			articleData.text = specialTopData.getText;
		}
		if(TextUtils.isEmpty(specialTopData.getImageUrl)) {
			articleData.imageUrl = " ";
		} else {
			articleData.imageUrl = specialTopData.getImageUrl;
		}
		articleData.articleUpdTime = specialTopData.updDate;
		articleData.registTime = System.currentTimeMillis();
		DatabaseDao.insertArticleData(databaseOpenHelper, articleData);

		//シールを登録
		if(specialTopData.getType == 7 && specialTopData.getSealList != null && specialTopData.getSealList.size() > 0) {
			for(String sealId : specialTopData.getSealList) {
				SealView.SealData sealData = new SealView.SealData();
				sealData.sealId = sealId;
				sealData.imageUrl = " ";
				sealData.newFlag = 1;
				sealData.type = 0;
				sealData.registTime = System.currentTimeMillis();
				SealView.insertSealData(databaseOpenHelper, sealData);
			}
		}

		// Type 7 opens the effect screen in mode 8, and every other type in mode 7.
		if(specialTopData.getType == 7) {
			intent.putExtra("mode", 8);
		} else {
			intent.putExtra("mode", 7);
		}
		if(!TextUtils.isEmpty(specialTopData.getEffectImageUrl)) {
			GetEffectActivity.bitmap = ImageCache.getImage(specialTopData.getEffectImageUrl) != null ? ImageCache.getImage(specialTopData.getEffectImageUrl) : bubbleView.getImage;
		}
		// The effect screen gets this task through a static field; running it removes the tapped
		// bubble from the detail layout.
		GetEffectActivity.initTask = new Runnable() {
			@Override
			public void run() {
				detailLayout.removeView(bubbleView);
			}
		};
		// The bubble centre is passed so the effect can start from where the user tapped; the
		// result comes back with request code 1.
		intent.putExtra("touchX", bubbleView.getCenterX());
		intent.putExtra("touchY", bubbleView.getCenterY());
		startActivityForResult(intent, 1);
	}

	/**
	 * Switches the text view to its after-get look: new background, no padding, centred, and
	 * height fitted to the sentence.
	 */
	private void afterGet(TextView getTextView, String getSentence) {

		getTextView.setBackgroundResource(R.drawable.a_rep_txtbg_b);
		getTextView.setText(getSentence);
		getTextView.setPadding(0, 0, 0, 0);
		getTextView.setGravity(Gravity.CENTER);
		getTextView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
	}

	private View createCustomWeatherView(final CategoryDetailWeatherData categoryDetailWeatherData, int index) {

		View.OnClickListener categoryDetailListener = new View.OnClickListener() {
			public void onClick(View thisView) {
				// A tap is ignored while a scroll is flagged or the progress dialog is showing;
				// setting scrollFlag blocks further taps until it is cleared elsewhere.
				if(!scrollFlag && (progressDialog == null || !progressDialog.isShowing())) {
					scrollFlag = true;

					GA.obj().category("UI").action("Select").label("Weather").send();
					
					showWeeklyWeather(categoryDetailWeatherData.item);
				}
			}
		};

		LinearLayout commonView = new LinearLayout(this);
		LinearLayout itemFrame = (LinearLayout)createCustomItemFrame(commonView, categoryDetailListener, index);

		int space = (int)C.dpScale(7);
		FrameLayout weatherImageFrame = new FrameLayout(this);
		// Image area scales with screen width from a 480-pixel base: width 480 gives 250x88, and
		// width 720 gives 375x132.
		weatherImageFrame.setLayoutParams(new FrameLayout.LayoutParams(width * 250 / 480, width * 88 / 480));
		((FrameLayout.LayoutParams)weatherImageFrame.getLayoutParams()).gravity = Gravity.CENTER;
		commonView.addView(weatherImageFrame);
		((LinearLayout.LayoutParams)weatherImageFrame.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
		((LinearLayout.LayoutParams)weatherImageFrame.getLayoutParams()).rightMargin = space;

		WeatherManager.createWeatherItem(
				TopPageActivity.this,
				weatherImageFrame,
				categoryDetailWeatherData.item,
				false,
				true,
				null);

		// Caption width is the row width minus the weather image and its right margin.
		int captionFrameWidth = commonView.getLayoutParams().width - space - width * 250 / 480;

		LinearLayout captionFrame = new LinearLayout(this);
		captionFrame.setOrientation(LinearLayout.VERTICAL);
		captionFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams)captionFrame.getLayoutParams()).topMargin = width * 6 / 480;
		commonView.addView(captionFrame);

		EllipsizingTextView categoryTitleText =
				(EllipsizingTextView) createSmallCaptionFrame(
						categoryDetailWeatherData.title,
						index,
						captionFrameWidth,
						16
				);
		captionFrame.addView(categoryTitleText);

		EllipsizingTextView categoryText =
				(EllipsizingTextView) createSmallTextFrame(
						categoryDetailWeatherData.item.areaName,
						captionFrameWidth,
						14
				);
		captionFrame.addView(categoryText);

		//ギャップ調整
		int spaceWidth = width * 88 / 480 - categoryTitleText.getDrawHeight() - categoryText.getDrawHeight();
		if(spaceWidth / 2  > 0) {
			((LinearLayout.LayoutParams)categoryText.getLayoutParams()).topMargin = spaceWidth / 2;
		}

		return itemFrame;
	}

	/**
	 * Builds a play row: trailers show a fixed label image, and other videos show the title text;
	 * a tap logs the choice and opens the video screen.
	 */
	private View createVideoListItem(final String videoTitle, final String videoUrl, final boolean trailerFlag) {

		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(width * 9 / 10, width * 87 / 480);

		FrameLayout topFrame = new FrameLayout(this);
		topFrame.setLayoutParams(itemParams);
		topFrame.setBackgroundResource(R.drawable.a_rep_ic_play_a);
		//clickListener
		topFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (trailerFlag) {
					GA.obj()
							.category("UI").action("Select").label("Trailer")
							.send();
				} else {
					GA.obj()
							.category("UI").action("Select").label("Video")
							.send();
				}

				Intent intent = new Intent(TopPageActivity.this, VideoActivity.class);
				intent.putExtra("url",videoUrl);
				startActivity(intent);
			}
		});

		LinearLayout textViewFrame = new LinearLayout(this);
		topFrame.addView(textViewFrame);
		((FrameLayout.LayoutParams)textViewFrame.getLayoutParams()).gravity = Gravity.CENTER;
		textViewFrame.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;

		if(trailerFlag) {
			View categoryArrowView = new View(this);
			categoryArrowView.setBackgroundResource(R.drawable.a_rep_ic_play_c);
			LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
					width * 105 / 480,
					width * 48 / 480
			);
			arrowParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			categoryArrowView.setLayoutParams(arrowParams);
			textViewFrame.addView(categoryArrowView);
		} else {
			MultiLineTextView textView = new MultiLineTextView(
					this,
					videoTitle,
					C.spScale(22),
					Color.rgb(70,70,70),
					Color.WHITE,
					Gravity.CENTER,
					0
			);
			Paint testPaint = new Paint();
			testPaint.setTextSize(C.spScale(22));
			// Title width plus width/40 padding, for example 12 pixels at width 480.
			int drawWidth = (int)testPaint.measureText(videoTitle) + width / 40;
			// The measured width of one full-width character stands in for the line height, plus
			// 4dp.
			float textHeight = testPaint.measureText("あ") + C.dpScale(4);
			int drawHeight = (int)textHeight;
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
					drawWidth,
					drawHeight
			);
			textParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			textView.setLayoutParams(textParams);
			textViewFrame.addView(textView);
		}

		ImageView videoImage = new ImageView(this);
		LinearLayout.LayoutParams videoImageParams = new LinearLayout.LayoutParams(
				width * 47 / 480,
				width * 47 / 480
		);
		videoImageParams.gravity = Gravity.CENTER_VERTICAL;
		videoImage.setLayoutParams(videoImageParams);
		videoImage.setImageResource(R.drawable.a_rep_ic_play_b);
		textViewFrame.addView(videoImage);

		return topFrame;
	}

	private View createCustomListItem(
			String categoryName,
			String categoryText,
			int resId,
			View.OnClickListener clickListener,
			String imageUrl,
			int index) {

		LinearLayout commonView = new LinearLayout(this);
		LinearLayout itemFrame = (LinearLayout)createCustomItemFrame(commonView, clickListener, index);

		FrameLayout iconView = new FrameLayout(this);
		commonView.addView(iconView);
		iconView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
		iconView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
		((LinearLayout.LayoutParams)iconView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;

		ProgressBar waitBar = new ProgressBar(this, null, android.R.attr.progressBarStyleInverse);
		iconView.addView(waitBar);
		waitBar.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
		waitBar.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
		((FrameLayout.LayoutParams)waitBar.getLayoutParams()).gravity = Gravity.CENTER;
		waitBar.setVisibility(View.GONE);

		ImageView iconImage = new ImageView(this);
		iconView.addView(iconImage);
		iconImage.getLayoutParams().width = LinearLayout.LayoutParams.FILL_PARENT;
		iconImage.getLayoutParams().height = LinearLayout.LayoutParams.FILL_PARENT;
		((FrameLayout.LayoutParams)iconImage.getLayoutParams()).gravity = Gravity.CENTER;

		int diff = (int)C.dpScale(4);
		((FrameLayout.LayoutParams)iconImage.getLayoutParams()).setMargins(diff, diff, diff, diff);

		// A null imageUrl uses resId, the keywords below map to built-in icons, and anything else
		// is fetched as a URL.
		if(imageUrl == null) {
			iconImage.setBackgroundResource(resId);
		} else {
			if("detail".equals(imageUrl)) {
				iconImage.setBackgroundResource(R.drawable.a_rep_icpop_02);
			} else if("gallery".equals(imageUrl)) {
				iconImage.setBackgroundResource(R.drawable.a_rep_icpop_04);
			} else if("browser".equals(imageUrl)) {
				iconImage.setBackgroundResource(R.drawable.a_rep_icpop_03);
			} else if("map".equals(imageUrl)) {
				iconImage.setBackgroundResource(R.drawable.a_rep_icpop_06);
			} else {
				waitBar.setVisibility(View.VISIBLE);
				iconImage.setVisibility(View.GONE);
				try {
					// The tag records which URL this image view was started for; the spinner stays
					// visible in its place until the image arrives.
					iconImage.setTag(imageUrl);
					new ImageGetTask(TopPageActivity.this, iconImage, waitBar).execute(imageUrl);
				} catch(Exception e) {
					e.printStackTrace();
					iconImage.setImageResource(R.drawable.network_error);
					waitBar.setVisibility(View.GONE);
					iconImage.setVisibility(View.VISIBLE);
				}
			}
		}


		// Overrides the earlier WRAP_CONTENT: a square icon of width/6, which is 80 pixels at
		// width 480.
		iconView.getLayoutParams().width = width / 6;
		iconView.getLayoutParams().height = width / 6;

		int space = (int)C.dpScale(9);
		((LinearLayout.LayoutParams)iconView.getLayoutParams()).rightMargin = space;

		int captionFrameWidth = commonView.getLayoutParams().width - iconView.getLayoutParams().width - ((LinearLayout.LayoutParams)iconView.getLayoutParams()).rightMargin;

		LinearLayout captionFrame = new LinearLayout(this);
		captionFrame.setOrientation(LinearLayout.VERTICAL);
		captionFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams)captionFrame.getLayoutParams()).topMargin = width * 6 / 480;
		commonView.addView(captionFrame);

		EllipsizingTextView categoryTitleText = (EllipsizingTextView) createSmallCaptionFrame(
				categoryName,
				index,
				captionFrameWidth,
				16
		);
		captionFrame.addView(categoryTitleText);

		EllipsizingTextView categoryTextView = (EllipsizingTextView) createSmallTextFrame(
				categoryText,
				captionFrameWidth,
				14
		);
		captionFrame.addView(categoryTextView);

		//ギャップ調整
		int spaceWidth = width * 88 / 480 - categoryTitleText.getDrawHeight() - categoryTextView.getDrawHeight();
		if(spaceWidth / 2  > 0) {
			((LinearLayout.LayoutParams)categoryTextView.getLayoutParams()).topMargin = spaceWidth / 2;
		}

		return itemFrame;
	}

	//特集のフィルター項目
	private View createSpecialListItem(
			final String specialEventId,
			final String itemId,
			final SpecialTopData.FilterData filterData,
			FrameLayout parentFrame,
			final Runnable getTask,
			final CategoryDetailScrollView scrollView) {

		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(width * 9 / 10, width / 5);
		FrameLayout topFrame = new FrameLayout(this);
		topFrame.setLayoutParams(itemParams);

		View itemView = inflater.inflate(R.layout.category_detail_list_item, null);
		topFrame.addView(itemView);
		itemView.getLayoutParams().width = width * 9 / 10;
		itemView.getLayoutParams().height = width / 5;

		FrameLayout imageFrame = (FrameLayout)itemView.findViewById(R.id.imageFrame);
		((LinearLayout.LayoutParams)imageFrame.getLayoutParams()).leftMargin = (int)C.dpScale(4);
		ProgressBar waitBar = (ProgressBar)itemView.findViewById(R.id.waitBar);
		ImageView iconImage = (ImageView)itemView.findViewById(R.id.image);
		EllipsizingTextView titleText = (EllipsizingTextView)itemView.findViewById(R.id.title);
		TextView filterText = (TextView)itemView.findViewById(R.id.text);
		filterText.getLayoutParams().width = width * 320 / 480;

		titleText.setMaxLines(1);
		ViewGroup.LayoutParams titleParams = titleText.getLayoutParams();
		// Title width is the row width minus the icon and its 4dp margin: at width 480 and density
		// 1, 432 - 80 - 4 = 348.
		titleParams.width = width * 9 / 10 - width / 6 - (int)C.dpScale(4);
		titleText.setTextSize(16);
		titleText.setTextColor(Color.BLACK);
		titleText.setBold(true);
		titleText.setText(filterData.name, false);

		imageFrame.getLayoutParams().width = width / 6;
		imageFrame.getLayoutParams().height = width / 6;

		//アイコン画像取得
		if(!"area".equals(filterData.iconUrl) && !"map".equals(filterData.iconUrl)
				&& !"date".equals(filterData.iconUrl) && !"word".equals(filterData.iconUrl)) {
			waitBar.setVisibility(View.VISIBLE);
			iconImage.setVisibility(View.GONE);
			String iconUrl = filterData.iconUrl;
			try {
				iconImage.setTag(iconUrl);
				new ImageGetTask(TopPageActivity.this, iconImage, waitBar).execute(iconUrl);
			} catch(Exception e) {
				e.printStackTrace();
				iconImage.setImageResource(R.drawable.network_error);
				waitBar.setVisibility(View.GONE);
				iconImage.setVisibility(View.VISIBLE);
			}
		}

		if("game".equals(filterData.type)) {
			itemView.setBackgroundResource(R.drawable.category_poplist_app_selector);
			filterData.gameData.noticeView = createNoticeView(filterData.gameData.noticeData);
			LinearLayout.LayoutParams imageFrameParams = (LinearLayout.LayoutParams)imageFrame.getLayoutParams();
			imageFrameParams.gravity = Gravity.LEFT | Gravity.TOP;
			imageFrameParams.leftMargin = width / 96;
			imageFrameParams.topMargin = width / 80;
			((LinearLayout.LayoutParams)titleText.getLayoutParams()).topMargin = (width / 5 - (int)C.dpScale(26)) / 2;
			titleText.setTextColor(Color.WHITE);
			titleText.setOutColor(Color.BLACK);
			filterText.setVisibility(View.GONE);
		} else {
			itemView.setBackgroundResource(R.drawable.category_poplist_sp_selector);
			((LinearLayout.LayoutParams)titleText.getLayoutParams()).topMargin = (int)C.dpScale(4);
			filterText.setText(filterData.text);
		}

		//ロック中は暗くしてマーケット詳細を表示
		if("1".equals(filterData.lockFlag)) {
			View lockView = new View(this);
			topFrame.addView(lockView);
			lockView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			lockView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			lockView.setBackgroundColor(Color.argb(160, 0, 0, 0));
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GA.obj().category("UI").action("Select").label("Filter/" + specialEventId + "/" + filterData.id).send();
					showMarketDetailDialog(itemId);
				}
			});
		} else {
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dispFilterSearch(specialEventId, filterData, getTask, scrollView);
				}
			});
		}

		return topFrame;
	}

	/**
	 * 記事・特集トップのシェアボタン。ツイート画面（ShareMenu）を開く
	 */
	private void share_select(CommonDetailData commonDetailData, SpecialTopData specialTopData, boolean myroomFlag) {
		showTweetDialog(DatabaseOpenHelper.getInstance(this), commonDetailData, specialTopData, null, myroomFlag);
	}

	private void showTweetDialog(
			DatabaseOpenHelper databaseOpenHelper,
			CommonDetailData commonDetailData,
			SpecialTopData specialTopData,
			Object detail,
			final boolean myroomFlag) {

		String tweetSentence = "";
		// Detail data wins over special-top data; if both are null the tweet text is empty. The
		// "#WT_" tag is used only when no Twitter data is set and every id it needs is present.
		if (commonDetailData != null) {
			tweetSentence = "\n" + "「" + commonDetailData.name + "」 ";
			if (commonDetailData.twitterData != null) {
				tweetSentence += commonDetailData.twitterData.commonHashTag;
			} else if (commonDetailData.categoryId != null && commonDetailData.contentId != null) {
				tweetSentence += "#WT_" + commonDetailData.categoryId + "_" + commonDetailData.contentId;
			}
		} else if (specialTopData != null) {
			tweetSentence = "\n" + "「" + specialTopData.name + "」 ";
			if (specialTopData.twitterData != null) {
				tweetSentence += specialTopData.twitterData.commonHashTag;
			} else if (specialTopData.specialEventId != null) {
				tweetSentence += "#WT_" + specialTopData.specialEventId;
			}
		}

		ShareMenu shareMenu = new ShareMenu(tweetSentence, "", "", null);
		// Limits the share menu to the Twitter app package.
		shareMenu.setPackage("com.twitter.android");
		shareMenu.show(TopPageActivity.this);
	}

	/**
	 * Asks before replacing the oldest article once the saved list is at its limit.
	 */
	private void showMyRoomConfirm(final Runnable runnable, final Runnable cancelTask) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("登録の上限です");
		builder.setMessage("快適な操作を行えるようにするため、最も古い記事を削除してこの記事を登録します");
		// The cancel choice goes through dialog.cancel(), so the cancel listener runs cancelTask;
		// the confirm choice only dismisses, so cancelTask does not run and the runnable does.
		builder.setPositiveButton("キャンセル",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.setNegativeButton("削除して登録",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						runnable.run();
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(cancelTask != null) cancelTask.run();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				FONT.setDialogFontMode((AlertDialog)dialog, 0);
			}
		});
		dialog.show();
	}

	private void showTwitterConfigDialog(String title, String comment) {

		TextView commentText = new TextView(this);
		commentText.setTextSize(18);
		commentText.setText(comment);

		AlertDialog.Builder builder = new AlertDialog.Builder(TopPageActivity.this);
		builder.setTitle(title);
		builder.setView(commentText);
		builder.setPositiveButton("設定する",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						twitterDialogDispFlag = false;
						// Requires this activity to be hosted inside MainTabActivity, or the cast
						// throws.
						MainTabActivity callbacks = (MainTabActivity)getParent();
						callbacks.showTwitterConfig();
					}
				});
		builder.setNegativeButton("キャンセル",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				FONT.setDialogFontMode((AlertDialog)dialog, 0);
			}
		});
		// The flag is cleared on both exits: the settings button and cancel.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				twitterDialogDispFlag = false;
			}
		});
		dialog.show();
	}

    //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // フィルター検索＊＊＊＊＊
    public void dispFilterSearch(String specialEventId, SpecialTopData.FilterData fd, Runnable dateRun, final CategoryDetailScrollView scrollView) {

        log.i("dispFilterSearch");

        GA.obj()
                .category("UI")
                .action("Select")
                .label("Filter/" + specialEventId + "/" + fd.id)
                .send();

        String categoryBaseUrl = MyApplication.getServerUrl("category_search");
        String url1 = "&special_event_id=" + specialEventId;
        String categoryUrl = categoryBaseUrl + "?ctl=category_search" + url1;

        if ("area".equals(fd.type)) {

            // エリア
            if (!TopPageActivity.scrollFlag) {
                if (TopPageActivity.progressDialog != null && TopPageActivity.progressDialog.isShowing()) {
                    return;
                }
                TopPageActivity.scrollFlag = true;
                String url2 = "&" + fd.paramName + "=" + fd.paramValue;
                addParamAndCategoryAreaSearch(fd.name, url2, categoryUrl);
            }

        } else if ("map".equals(fd.type)) {

            // マップ
            MyApplication.fromHomeFlag = true;
            ((MainTabActivity) getParent()).showMapWordSearch(fd.paramValue);

        } else if ("date".equals(fd.type)) {

            // カレンダー
            handler.post(dateRun);

        } else if ("word".equals(fd.type)) {

            // ワード
            showSearchZone(categoryUrl);

        } else if ("picture".equals(fd.type)) {

            // ピクチャー
            showImageDialog(fd.pictureName, fd.pictureUrl);

        } else if ("item".equals(fd.type)) {

            // 商品明細
            MyApplication.fromHomeFlag = true;
            MainTabActivity.tabActivity.showMarketItemDetail(fd.itemId, false, true);

        } else if ("url_scheme".equals(fd.type)) {

            // URLスキーム
            boolean b = MyApplication.applicationCheckPackage(this, fd.packageName);
            if (b) {
                // パッケージあり→起動
                Uri uri = Uri.parse(fd.urlScheme);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } else {
                // パッケージなし→マーケットへ
                Uri uri = Uri.parse("market://details?id=" + fd.packageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

        } else if ("game".equals(fd.type)) {

            // ミニゲーム
            SpecialTopData.GameData gameData = fd.gameData;

            if (gameData == null) {
                // ゲーム情報がありません
                return;
            }

            boolean b = MyApplication.applicationCheckActivity(this, gameData.activityName);
            if (b) {

                // インテントデータ
                Bundle b2 = new Bundle();
                b2.putString("application", "zeekwat");
                if (PreferenceManager.getWeatherArea() != null) {
                    int temperature = 100;
                    try {
                        temperature = Integer.parseInt(weatherData.item.weatherCodeNative);
                    } catch (Exception e) {
                        // パースエラー
                    }
                    b2.putInt("weather", temperature);
                }
                b2.putString("returnActivity", "com.renvimex.walkertouch.MainTabActivity");

                // アプリ起動
                boolean result = MyApplication.applicationRun(this, gameData.activityName, b2);
                if (result) {

                    // メニュー非表示
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            scrollView.scrollTo(0, width * 3 / 4);
                        }
                    }, 2000);
                    return;

                }

                // アプリ起動失敗→ダウンロード案内
                showDownloadNoticeDialog(gameData);
                return;

            } else {

                // ダウンロード案内
                showDownloadNoticeDialog(gameData);
            }

        } else if ("special_top".equals(fd.type)) {

            // スペシャルトップ
            if (!TopPageActivity.scrollFlag) {
                if (TopPageActivity.progressDialog != null && TopPageActivity.progressDialog.isShowing()) {
                    return;
                }
                TopPageActivity.scrollFlag = true;
                showSpecialTop(fd.nextTitle, fd.special_event_id, true);
            }
        } else {
            // その他
            if (!TopPageActivity.scrollFlag) {
                if (TopPageActivity.progressDialog != null && TopPageActivity.progressDialog.isShowing()) {
                    return;
                }
                TopPageActivity.scrollFlag = true;

                String url2 = "&" + fd.paramName + "=" + fd.paramValue;
                addParamAndCategorySearch(fd.name, url2, categoryUrl, null, true, false);
            }
        }
    }

    /**
     * 有料版案内ダイアログ
     */
    private void showMarketDetailDialog(final String itemId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("確認");
        builder.setMessage("このコンテンツは有料版でお楽しみ頂けます。");
        builder.setPositiveButton("キャンセル", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        builder.setNegativeButton("商品ページへ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                MyApplication.fromHomeFlag = true;
                ((MainTabActivity) getParent()).showMarketItemDetail(itemId, true, true);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FONT.setDialogFontMode((AlertDialog) dialog, 0);
            }
        });
        dialog.show();
    }

    /**
     * 画像表示ダイアログ
     */
    private void showImageDialog(String caption, String imageUrl) {

        final FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(0xFFFFFFFF);

        final WebView web = new WebView(this);
        layout.addView(web);
        web.getLayoutParams().height = C.DEVICE_HEIGHT * 2 / 3;
        C.webViewFix(web);

        final WebSettings settings = web.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        web.setInitialScale(1);

        final ProgressBar progressbar = new ProgressBar(this, null, android.R.attr.progressBarStyleInverse);
        layout.addView(progressbar);
        progressbar.getLayoutParams().width = FrameLayout.LayoutParams.WRAP_CONTENT;
        progressbar.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
        ((FrameLayout.LayoutParams) progressbar.getLayoutParams()).gravity = Gravity.CENTER;

        web.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressbar.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);

                Toast toast = Toast.makeText(TopPageActivity.this, "タッチで拡大・縮小できます。", Toast.LENGTH_SHORT);
                toast.show();
            }
        });
        web.setVisibility(View.INVISIBLE);
        web.loadUrl(imageUrl);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(caption);
        dialog.setView(layout);
        dialog.setNegativeButton("閉じる", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dlg = dialog.create();
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FONT.setDialogFontMode((AlertDialog) dialog, 0);
            }
        });

        dlg.show();
    }

    /**
     * ダウンロード案内ダイアログ
     */
    private void showDownloadNoticeDialog(final SpecialTopData.GameData gameData) {

        // データ追い出し
        NoticeData noticeData = gameData.noticeData;
        final View noticeView = gameData.noticeView;

        if (noticeView == null) {
            return;
        }
        // ダイアログ呼び出し
        ViewGroup group = (ViewGroup) noticeView.getParent();
        if (group != null) {
            group.removeView(noticeView);
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(noticeData.title);
        dialog.setView(noticeView);

        // お知らせ：Yesボタン（無い場合ボタンなし）
        if (noticeData.yesButtonName != null) {
            dialog.setNegativeButton(noticeData.yesButtonName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Uri uri = Uri.parse(gameData.downloadUrl);
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent2);

                }
            });
        }

        // お知らせ：Noボタン（無い場合ボタンなし）
        if (noticeData.noButtonName != null) {
            dialog.setPositiveButton(noticeData.noButtonName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }
        final AlertDialog dialog2 = dialog.create();
        dialog2.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FONT.setDialogFontMode((AlertDialog) dialog, 0);
                ((AlertDialog) dialog2).getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(14);
                ((AlertDialog) dialog2).getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(14);
            }
        });
        dialog2.show();
    }

    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊

    /** サーチボタン押下 */
    private void showSearchZone(final String baseUrl) {

        searchFrame.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(TopPageActivity.this, R.anim.translate_down_in);
        animation.setDuration(300);
        searchFrame.startAnimation(animation);

        // ワード
        final EditText searchText = (EditText) findViewById(R.id.searchWord);
        searchText.setText("");
        searchText.requestFocus();

        // ソフトキーボード表示
        InputMethodManager inputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethod.showSoftInput(searchText, 0);
        searchText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    String word = searchText.getText().toString();
                    if (word != null && word.length() > 0) {
                        // 検索
                        wordSearch(baseUrl, word, false);
                    }
                    return true;
                }
                return false;
            }
        });

        // ワード　サーチボタン
        View btnView = findViewById(R.id.searchButton);
        btnView.getLayoutParams().width = width / 8;
        btnView.getLayoutParams().height = width / 8;

        btnView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String word = searchText.getText().toString();
                if (word == null || word.length() == 0) {
                    // ワード未入力
                    return;
                }
                wordSearch(baseUrl, word, false);
            }
        });

        // ヘッダボタン更新
        headerView.updateLeftButton(-1);
        headerView.updateRightButton(View.GONE);
    }

    /** ワード検索 */
    private void wordSearch(String baseUrl, String searchWord, boolean isLocal) {

        // 処理中またはダイアログ表示中ならキャンセル
        if (TopPageActivity.scrollFlag) {
            return;
        }
        if (TopPageActivity.progressDialog != null && TopPageActivity.progressDialog.isShowing()) {
            return;
        }
        TopPageActivity.scrollFlag = true;

        hideSearchZone();

        StringBuilder sb = new StringBuilder();

        sb.append("&search_word=");
        try {
            sb.append(URLEncoder.encode(searchWord, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            sb.append(searchWord);
        }
        String postUrl = sb.toString();

        addParamAndCategorySearch(searchWord, postUrl, baseUrl, null, true, isLocal);

        if (currentTopicList.size() > 1) {
            // バックボタンあり
            headerView.updateLeftButton(0);
        } else {
            // バックボタンなし
            headerView.updateLeftButton(1);
        }
        headerView.updateRightButton(View.INVISIBLE);

    }

    /** 検索ゾーンを消す */
    private void hideSearchZone() {

        if (searchFrame.getVisibility() == View.VISIBLE) {

            InputMethodManager inputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethod.hideSoftInputFromWindow(searchFrame.getWindowToken(), 0);

            Animation animation = AnimationUtils.loadAnimation(TopPageActivity.this, R.anim.translate_up_out);
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation arg0) {
                    searchFrameClosingFlag = true;
                }
                public void onAnimationRepeat(Animation arg0) {
                }
                public void onAnimationEnd(Animation arg0) {
                    searchFrame.setVisibility(View.GONE);
                    searchFrameClosingFlag = false;
                }
            });
            searchFrame.startAnimation(animation);
        }
    }

    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    // 　あらすじ／スペック／ＨＴＭＬ生成など　＊＊＊＊＊＊
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊

    /** detailView */
    private Dialog createDialog(int dialogType, String title, MovieData movieData, ArrayList<DetailImageData> movieImageList, ArrayList<DetailInfoData> detailInfoList) {
        StringBuffer html = new StringBuffer(1024);
        Dialog dialog = null;

        switch (dialogType) {
        case 0:
            { // あらすじ
                WebView webView = new WebView(this);

                C.webViewFix(webView);
                setHTML(webView, html.append("<font size=\"4\">").append(movieData.plot).append("</font>"));
                dialog = createDialog(title, webView);
                break;
            }

        case 1:
            { // スペック

                html.append("<table border=\"1\" cellspacing=\"0\" cellpadding=\"6\" hspace=\"0\" vspace=\"0\" width=\"100%25\">");

                WebView webView = new WebView(this);
                C.webViewFix(webView);

                html.append(makeRow("ジャンル", movieData.genreName));
                if (movieData.productionDate != null) {
                    String productionDate = movieData.productionDate.substring(0, 4);
                    html.append(makeRow("制作年", productionDate));
                }
                html.append(makeRow("制作国", movieData.country));
                html.append(makeRow("配給", movieData.distributor));
                if (movieData.runningTimeMinutes != null) {
                    html.append(makeRow("上映時間", movieData.runningTimeMinutes + "分"));
                }

                setHTML(webView, html.append("</table>"));

                dialog = createDialog(title, webView);
                break;
            }

        case 2:
            { // 画像一覧

                final ScrollView scrollView = new ScrollView(this);
                C.webViewFix(scrollView);

                // HTML文の生成
                WebView webView = new WebView(this);
                C.webViewFix(webView);

                // HTML対応
                StringBuffer sb = new StringBuffer(1024);
                DetailImageData data;

                int pxHeight = (int) (C.getDPScale() * 260.0F);
                for (int i = 0, n = movieImageList.size(); i < n; i++) {
                    data = movieImageList.get(i);
                    sb.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"6\" align=\"center\" width=\"100%25\">");
                    sb.append("<tr><td align=\"center\"><img src=\"" + data.url + "\" style=\"max-width:" + pxHeight + "; max-height:" + pxHeight + ";\"" + "></td></tr>");
                    sb.append("<tr><td>" + data.caption + "</td></tr>");
                    sb.append("</table>");
                    sb.append("<br>");
                }
                setHTML(webView, sb);
                scrollView.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

                // ダイアログ
                dialog = createDialog(title, scrollView);
                break;
            }

        case 3:
            { // 詳細情報
                html.append("<table border=\"1\" cellspacing=\"0\" cellpadding=\"6\" hspace=\"0\" vspace=\"0\" width=\"100%25\">");

                WebView webView = new WebView(this);
                C.webViewFix(webView);

                for (DetailInfoData infoData : detailInfoList) {
                    html.append(makeRow(infoData.name, infoData.text));
                }
                setHTML(webView, html.append("</table>"));

                dialog = createDialog(title, webView);

                break;
            }

        default:
            break;
        }

        return dialog;
    }

    /** ダイアログシンプル生成 */
    private Dialog createDialog(String title, View view) {

        view.setBackgroundResource(R.drawable.category_back);

        // ダイアログ
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setView(view);
        dialog.setNegativeButton("閉じる", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dlg = dialog.create();

        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FONT.setDialogFontMode((AlertDialog) dialog, 0);
            }
        });

        return dlg;
    }

    /** Web HTMLの追加 */
    private static void setHTML(WebView webView, StringBuffer sb) {

        webView.setBackgroundColor(Color.argb(0, 0, 0, 0));

        if (sb.toString().indexOf("<html>") == -1) {

            String headHeader = "";
            sb.insert(0, "<body>");

            StringBuilder html = new StringBuilder();
            html.append("<html><head>");
            html.append("<meta http-equiv=\"content-type\" content=\"text/html;charset=UTF-8\"></meta>");
            html.append(headHeader);
            html.append("</head>");
            sb.insert(0, html.toString());
            sb.append("</body></html>");

        }

        String url = "file:///android_asset/detail_view/";
        webView.loadDataWithBaseURL(url, sb.toString(), "text/html", "utf-8", null);
    }

    private static void setHTML2(WebView webView, StringBuffer sb) {

        webView.setBackgroundColor(Color.argb(0, 0, 0, 0));

        if (sb.toString().indexOf("<html>") == -1) {

            String headHeader = "";
            sb.insert(0, "<body bgcolor=\"#ffffff\">");

            StringBuilder html = new StringBuilder();
            html.append("<html><head>");
            html.append("<meta http-equiv=\"content-type\" content=\"text/html;charset=UTF-8\"></meta>");
            html.append(headHeader);
            html.append("</head>");
            sb.insert(0, html.toString());
            sb.append("</body></html>");

        }

        String url = "file:///android_asset/detail_view/";
        webView.loadDataWithBaseURL(url, sb.toString(), "text/html", "utf-8", null);
    }

    private static StringBuffer makeRow(String a, String b) {

        StringBuffer sb = new StringBuffer(128);
        if (b == null) {
            return sb;
        } else if (b.length() == 0) {
            return sb;
        }

        sb.append("<tr><td width=\"30%\">");
        sb.append(a);
        sb.append("</td><td>");
        sb.append(b);
        sb.append("</td></tr>");
        return sb;
    }

    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊

    /** タグクリック時のカテゴリ検索 */
    private void onTagClick(TagData tagData, String categoryId, String contentId) {

        StringBuilder sb = new StringBuilder();

        sb.append(MyApplication.getServerUrl("category_search"));
        sb.append("?ctl=category_search");

        if (tagData.id == null) {
            // 親

            sb.append("&category_id=");
            sb.append(categoryId);
            sb.append("&content_id=");
            sb.append(contentId);
            sb.append("&news_f=1");

        } else {

            // タグ子
            sb.append("&category_id=");
            sb.append(categoryId);
            sb.append("&tag_id=");
            sb.append(tagData.id);
        }
        String catUrl = sb.toString();
        String param = "&page=1&num=" + 10 + MyApplication.getDeviceIdRequestParam();
        String postUrl = catUrl + param;

        categorySearch(postUrl, tagData.name, "color_07", 0, false, 1, catUrl, true);

    }

    /** XMLから取り出した一件分のデータを格納するためのクラス */
    private class CustomSearchItem extends CategorySearchItem {
        private String dispName;
        private String dispSubName;
        private String lockFlag;
        private int themeColor;
        private String sealImageUrl = null;
        private ArrayList<ParameterData> parameterList = null;

        private CustomSearchItem() {
            super();
        }
    }
	
	/**
	 * XMLをパースして、内容をCustomSearchDataオブジェクトに格納
	 * @param root	パース対象のXML要素
	 * @return	パースしたデータを格納したオブジェクト
	 */
	private CustomSearchData parseCustomSearchList(Element root) {
		// Never null; on failure this holds whatever was parsed before the exception.
		CustomSearchData searchData = new CustomSearchData();
		try {
			Element parseElem;
			// getElementsByTagName searches all descendants, so each lookup takes the first match
			// at any depth, not only direct children.
			parseElem = (Element)root.getElementsByTagName("LIST_DESCRIPTION").item(0);
			if(parseElem != null && parseElem.getFirstChild() != null) {
				searchData.listDescription = parseElem.getFirstChild().getNodeValue();
			}
			
			parseElem = (Element)root.getElementsByTagName("SORT_TEXT").item(0);
			if(parseElem != null && parseElem.getFirstChild() != null) {
				searchData.sortText = parseElem.getFirstChild().getNodeValue();
			}

			parseElem = (Element)root.getElementsByTagName("ITEM").item(0);
			if(parseElem != null) {
				searchData.itemId = parseElem.getAttribute("ITEM_ID");
			}
			
			parseElem = (Element)root.getElementsByTagName("BANNER").item(0);
			if(parseElem != null) {
				BannerData banner = new BannerData();
				banner.id = parseElem.getAttribute("ID");
				banner.imageUrl = parseElem.getAttribute("IMAGE_URL");
				banner.targetUrl = parseElem.getAttribute("TARGET_URL");
				banner.name = parseElem.getAttribute("NAME");
				banner.target = parseElem.getAttribute("TARGET");
				banner.categoryId = parseElem.getAttribute("CATEGORY_ID");
				banner.contentId = parseElem.getAttribute("CONTENT_ID");
				banner.specialEventId = parseElem.getAttribute("SPECIAL_EVENT_ID");
				banner.itemId = parseElem.getAttribute("ITEM_ID");
				Element requestElem = (Element)parseElem.getElementsByTagName("REQUEST").item(0);
				if(requestElem != null) {
					banner.paramName = requestElem.getAttribute("PARAM_NAME");
					banner.paramValue = requestElem.getAttribute("PARAM_VALUE");
				}
				searchData.bannerData = banner;
			}

			parseElem = (Element)root.getElementsByTagName("TOP_IMAGE").item(0);
			if(parseElem != null) {
				searchData.topImageUrl = parseElem.getAttribute("URL");
                // An absent or empty WIDTH or HEIGHT leaves the current size untouched, and
                // parseInt is never called on it.
                if (parseElem.getAttribute("WIDTH") != null && parseElem.getAttribute("WIDTH").length() > 0) {
                    searchData.topImageWidth = Integer.parseInt(parseElem.getAttribute("WIDTH"));
                }
                if (parseElem.getAttribute("HEIGHT") != null && parseElem.getAttribute("HEIGHT").length() > 0) {
                    searchData.topImageHeight = Integer.parseInt(parseElem.getAttribute("HEIGHT"));
                }
			}

            parseElem = (Element)root.getElementsByTagName("TAG_LIST").item(0);
            if(parseElem != null) {
                NodeList tagList = parseElem.getElementsByTagName("TAG");
                if(tagList != null && tagList.getLength() > 0) {
                	// Tags are appended to any existing list rather than replacing it.
                	if(searchData.tagList == null) {
                		searchData.tagList = new ArrayList<>();
                	}
                    for(int i = 0; i < tagList.getLength(); i++) {
                    	CustomTagData tagData = new CustomTagData();
                        Element elem = (Element)tagList.item(i);
                        tagData.name  = elem.getAttribute("NAME");
                        // Tags with no color show in gray; text heads with no color show in red.
                        if(TextUtils.isEmpty(elem.getAttribute("COLOR"))) {
                        	tagData.color = Color.GRAY;
                        }
                        else {
                        	tagData.color = Color.parseColor(elem.getAttribute("COLOR"));
                        }
                        tagData.target = elem.getAttribute("TARGET");
                        tagData.lockFlag = elem.getAttribute("LOCK_F");
                        
                        // REQUESTのパース
                        Element requestElem = (Element)elem.getElementsByTagName("REQUEST").item(0);
                        // Every TAG is expected to carry a REQUEST child, because this result is
                        // used without a null check.
                        tagData.paramName = requestElem.getAttribute("PARAM_NAME");
                        tagData.paramValue = requestElem.getAttribute("PARAM_VALUE");
                        searchData.tagList.add(tagData);
                    }
                }
            }
			
            // DATA_LIST内のDATAを全部パース
            Element list = (Element)root.getElementsByTagName("DATA_LIST").item(0);
            NodeList catList = list.getElementsByTagName("DATA");
			for (int j = 0; j < catList.getLength(); j++) {
				// １件分のデータをXMLから取りだす (DATAの中身をパース)
				CustomSearchItem item = new CustomSearchItem();
				Element catElem = (Element)catList.item(j);
				item.categoryId = catElem.getAttribute("CATEGORY_ID");
				item.contentId = catElem.getAttribute("CONTENT_ID");		
				item.name = catElem.getAttribute("NAME");
				item.lockFlag = catElem.getAttribute("LOCK_F");
				item.target = catElem.getAttribute("TARGET");
				item.specilaEventId = catElem.getAttribute("SPECIAL_EVENT_ID");
				Element requestElem = (Element)catElem.getElementsByTagName("REQUEST").item(0);
				if(requestElem != null) {
					item.paramName = requestElem.getAttribute("PARAM_NAME");
					item.paramValue = requestElem.getAttribute("PARAM_VALUE");
				}
				// Every DATA is expected to carry an IMAGE child, for the same reason.
				Element eleSub = (Element)catElem.getElementsByTagName("IMAGE").item(0);
				item.imageUrl = eleSub.getAttribute("URL");
				
				// textのデータをパース
				eleSub = (Element)catElem.getElementsByTagName("TEXT").item(0);
				if(eleSub != null && eleSub.getFirstChild() != null){
                    item.text = getNodeValue(eleSub);
				}

				// TEXT_HEADのデータをパース
				eleSub = (Element)catElem.getElementsByTagName("TEXT_HEAD").item(0);
				if(eleSub != null) {
					item.textHeadData = new TextHeadData();
					item.textHeadData.text = eleSub.getAttribute("TEXT");
					
					// カラー指定が無ければ赤
					if(TextUtils.isEmpty(eleSub.getAttribute("COLOR"))) {
						item.textHeadData.color = Color.RED;
					}
					else {
						item.textHeadData.color = Color.parseColor(eleSub.getAttribute("COLOR"));
					}
				}	
				
				// NAMEのデータをパース
				eleSub = (Element)catElem.getElementsByTagName("NAME").item(0);
				if(eleSub != null && eleSub.getFirstChild() != null) {
                    item.dispName = getNodeValue(eleSub);
                }
				
				// SUB_NAMEのデータをパース
				eleSub = (Element)catElem.getElementsByTagName("SUB_NAME").item(0);
				if(eleSub != null && eleSub.getFirstChild() != null) {
                    item.dispSubName = getNodeValue(eleSub);
                }
				
				// THEMEのデータをパース
				eleSub = (Element)catElem.getElementsByTagName("THEME").item(0);
				// THEME must be parsed first, because its color is passed into the PARAMETER
				// parsing that follows.
				if(eleSub != null) {
					item.themeColor = Color.parseColor(eleSub.getAttribute("COLOR"));
				}
				else {
					// カラー指定がなければデフォルト
					item.themeColor = Color.GRAY;
				}
				
				// PARAMETERのデータをパース
				item.parameterList = parseParameterData(catElem, item.themeColor);
				
				// パラメータの数を最大２件に制限する（initialは１件として数える）
				if(item.parameterList != null) {
					// The copy is shallow, so trimming a paramList below changes the same
					// ParameterData objects that both lists hold; only whole trailing entries are
					// dropped from the copy, and the loop keeps reading the original list. Entries
					// with an empty type cost nothing and stay unless they come after the cut.
					ArrayList<ParameterData> parameterList = new ArrayList<ParameterData>(item.parameterList);
					// 残りの表示可能数
					int inContentCount = 2;
					// At most 2 display slots per item. An "initial" entry takes 1 slot, and any
					// other type takes one slot per param. For example, [initial, A with 3 params,
					// B] becomes [initial, A with 1 param]: initial leaves 1 slot, A is cut to 1
					// param, and B is removed.
					for (int p = 0; p < item.parameterList.size(); p++) {
						ParameterData tempParameter = item.parameterList.get(p);
						// タイプが空なら数えない
						if ( !TextUtils.isEmpty( tempParameter.type ) ) {
							if ( tempParameter.type.equals("initial") ){
								inContentCount -= 1;
							} else {
								int mLimit = tempParameter.paramList.size();
								// The count never goes below zero, because mLimit is capped at the
								// slots that remain.
								if ( inContentCount < tempParameter.paramList.size() ) {
									int pCount = tempParameter.paramList.size() - inContentCount;
									for (int x = 0; x < pCount; x++ ) {
										tempParameter.paramList.remove( tempParameter.paramList.size() -1  );
									}
									mLimit = inContentCount;
								}
								inContentCount -= mLimit;
							}
						}
						// Once the slots are used up, every entry after index p is removed from
						// the copy.
						if ( inContentCount <= 0 ) {
							int plCount = item.parameterList.size() - (p + 1);
							for (int x = 0; x < plCount; x++ ) {
								parameterList.remove( parameterList.size() -1  );
							}
							break;
						}
					}
					item.parameterList = parameterList;
				}
				
				// シールの情報をDBから取得
				SealView.SealData sealData = SealView.selectArticleSealData(DatabaseOpenHelper.getInstance(this), item.categoryId, item.contentId);
				// With no seal row for this category and content, sealImageUrl stays null.
				if(sealData != null) {
					item.sealImageUrl = sealData.imageUrl;
				}
				
				Element referrerElem = (Element)catElem.getElementsByTagName("REFERRER").item(0);
				if(referrerElem != null) {
					item.referrer = getNodeValue(referrerElem);
				}
				
				// リストに追加
				searchData.itemList.add(item);
			}
		}
		catch(Exception e) {
			// Any exception stops the whole parse, such as a bad number or color string or a
			// missing element that is read without a check. Fields and items set before that point
			// are kept and returned.
			e.printStackTrace();
		}
		return searchData;
	}

	/**
	 * Builds the list screen into currentView: an optional banner, top image and description
	 * header, the sort bar, the list, and optional tags at the bottom. Later pages are loaded into
	 * the same adapter as the list scrolls.
	 */
	private void setCustomSearchLayout(final CustomSearchData customSearchData, final int page, final String baseUrl) {
		log.c();
		GA.pushScreen("top");
		setScreen("List");
		log.i("baseUrl=" + baseUrl);
		GA.obj().category("Screen").action("Show").label(baseUrl).send();
		final LinearLayout layout = new LinearLayout(this);
		// Views are added to their parent before their layout params are touched, because
		// getLayoutParams() only returns params of the parent's type after addView.
		currentView.addView(layout);
		layout.setOrientation(LinearLayout.VERTICAL);
		((FrameLayout.LayoutParams)layout.getLayoutParams()).gravity = Gravity.TOP;
		if (customSearchData.itemList == null || customSearchData.itemList.size() == 0) {
			// 検索結果なし
			final TextView noResultsTextView = new TextView(this);
			layout.addView(noResultsTextView);
			noResultsTextView.setTextSize(18);
			noResultsTextView.setTextColor(Color.BLACK);
			// Needs currentTopicList to be non-empty; the last entry's text fills the no-results
			// message.
			String searchString = currentTopicList.get(currentTopicList.size() - 1).getText();
			final String noResultsMessage =
				String.format(
					getResources().getString(R.string.search_none_message),
					searchString);
			noResultsTextView.setText(noResultsMessage);
			noResultsTextView.setPadding((int)C.dpScale(4), 0, (int)C.dpScale(4), 0);
			// With no items, only the message is shown and no list, banner or tags are built.
			return;
		}
		final LinearLayout layout2 = new LinearLayout(this);
		layout2.setOrientation(LinearLayout.VERTICAL);
		if (customSearchData.bannerData != null) {
            GA.obj().category("Screen").action("Show").label(customSearchData.bannerData.id).send();
			final FrameLayout bannerFrameLayout = new FrameLayout(this);
			layout2.addView(bannerFrameLayout);
			final AsyncImageView asyncImageView = new AsyncImageView(this);
			final View selectorView = new View(this);
			bannerFrameLayout.addView(asyncImageView);
			bannerFrameLayout.addView(selectorView);
			asyncImageView.setAdjustViewBounds(true);
			asyncImageView.requestImageCache(customSearchData.bannerData.imageUrl);
			// The banner keeps a 320:50 ratio; for example, width 480 gives 75.
			bannerFrameLayout.getLayoutParams().height = width * 50 / 320;
			selectorView.setBackgroundResource(R.drawable.normal_white_selector);
			selectorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    GA.obj().category("Banner").action("Select").label(customSearchData.bannerData.id).send();
					if ("list".equals(customSearchData.bannerData.target) || "list_custom".equals(customSearchData.bannerData.target)) {
						// カテゴリ別特集記事へ
						if (scrollFlag == false && (progressDialog == null || progressDialog.isShowing() == false)) {
							scrollFlag = true;
                            String serverUrl = MyApplication.getServerUrl("category_search");
                            String param = "&" + customSearchData.bannerData.paramName + "=" + customSearchData.bannerData.paramValue;
                            addParamAndCategorySearch(customSearchData.bannerData.name
                                    , param
                                    , serverUrl+"?ctl=category_search"
                                    , null
                                    , true
                                    , false);
						}
					} else if ("detail".equals(customSearchData.bannerData.target) || "detail_custom".equals(customSearchData.bannerData.target)) {
						// 記事詳細へ
						if (scrollFlag == false && (progressDialog == null || progressDialog.isShowing() == false)) {
							scrollFlag = true;
							showCategoryDetail(customSearchData.bannerData.name, customSearchData.bannerData.categoryId, customSearchData.bannerData.contentId, true);
						}
					} else if ("special_top".equals(customSearchData.bannerData.target)) {
						// 特集トップへ
						if (scrollFlag == false && (progressDialog == null || progressDialog.isShowing() == false)) {
							scrollFlag = true;
							showSpecialTop(customSearchData.bannerData.name, customSearchData.bannerData.specialEventId, true);
						}
					} else if ("shop".equals(customSearchData.bannerData.target)) {
						// お店詳細へ
						MyApplication.fromHomeFlag = true;
						// Shop banners skip the scrollFlag and progressDialog guard that the other
						// targets use.
						goto_shop(customSearchData.bannerData);
					} else {
						// Webページ起動
						final Uri uri = Uri.parse(customSearchData.bannerData.targetUrl);
						final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				}
			});
		}
		final String imageUrl = customSearchData.topImageUrl;
		if (imageUrl != null) {
			final FrameLayout topImageFrameLayout = new FrameLayout(this);
			layout2.addView(topImageFrameLayout);
			final WebView topImageWebView = new WebView(this);
            C.webViewFix(topImageWebView);
			final ProgressBar waitBar = new ProgressBar(this, null/*attrs*/, android.R.attr.progressBarStyleSmallInverse);
			topImageFrameLayout.addView(topImageWebView);
			topImageFrameLayout.addView(waitBar);
			waitBar.getLayoutParams().width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
			waitBar.getLayoutParams().height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
			((FrameLayout.LayoutParams)waitBar.getLayoutParams()).gravity = Gravity.CENTER;
			topImageWebView.setBackgroundColor(Color.argb(0, 0, 0, 0));
			C.setVerticalScrollbarOverlay(topImageWebView, true);
			topImageWebView.setHorizontalScrollBarEnabled(false);
			topImageWebView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Consuming only ACTION_MOVE keeps the WebView from scrolling the image while
					// taps still pass through.
					return (event.getAction() == MotionEvent.ACTION_MOVE);
				}
			});
			topImageFrameLayout.getLayoutParams().width = width;
			// 横長の画像は実際の比率で、それ以外は幅の 2/3 の高さで表示する
			if (customSearchData.topImageWidth > 0 && customSearchData.topImageHeight > 0 && customSearchData.topImageWidth * 2 / 3 >= customSearchData.topImageHeight) {
				topImageFrameLayout.getLayoutParams().height = width * customSearchData.topImageHeight / customSearchData.topImageWidth;
			} else {
				topImageFrameLayout.getLayoutParams().height = width * 2 / 3;
			}
			topImageWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// The spinner is hidden and the image fades in only after the page has loaded.
					waitBar.setVisibility(View.GONE);
					view.clearCache(true);
					view.clearHistory();
					view.startAnimation(AnimationUtils.loadAnimation(
							TopPageActivity.this, R.anim.alpha_appear));
				}
			});
			final String topImageWebViewLoadDataString =
				"<html>"
				+ "<head>"
				+ "</head>"
				+ "<body topmargin='0' leftmargin='0' marginwidth='0' marginheight='0'>"
				+ "<center>"
				+ "<img id='img' height='" + (int)((float)C.pixelsDP(topImageFrameLayout.getLayoutParams().height) + 0.5f) + "px;'"
				+ "src='" + TextUtils.htmlEncode(customSearchData.topImageUrl) + "'/>"
				+ "</body>"
				+ "</html>";
			topImageWebView.loadData(topImageWebViewLoadDataString, "text/html", "utf-8");
		}
		if (customSearchData.listDescription != null && customSearchData.listDescription.length() > 0) {
			final TextView explanationTextView = new TextView(this);
			explanationTextView.setTextSize(15);
			explanationTextView.setTextColor(Color.BLACK);
			explanationTextView.setText(customSearchData.listDescription);
			explanationTextView.setPadding((int)C.dpScale(6), (int)C.dpScale(6), (int)C.dpScale(6), 0);
			layout2.addView(explanationTextView);
			((LinearLayout.LayoutParams)explanationTextView.getLayoutParams()).bottomMargin = width / 48;
		} else {
			View spaceView = new View(this);
			layout2.addView(spaceView);
			spaceView.getLayoutParams().height = width / 48;
		}
		final LinearLayout layout3 = new LinearLayout(this);
		layout3.setOrientation(LinearLayout.HORIZONTAL);
		layout2.addView(layout3);
		layout3.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		final TextView sortNameTextView = new TextView(this);
		layout3.addView(sortNameTextView);
		final Paint p = new Paint();
		p.setTextSize(C.spScale(13));
		// The label is as wide as its measured text plus width/24 + width*29/480 of padding, which
		// is 20 + 29 = 49 px at width 480. Its height at that width is 36.
		sortNameTextView.getLayoutParams().width = (int)(p.measureText(customSearchData.sortText != null ? customSearchData.sortText : "") + width / 24 + width * 29 / 480);
		sortNameTextView.getLayoutParams().height = width * 36 / 480;
		sortNameTextView.setTextSize(13);
		sortNameTextView.setText(customSearchData.sortText);
		sortNameTextView.setGravity(Gravity.CENTER);
		sortNameTextView.setTextColor(Color.WHITE);
		sortNameTextView.setBackgroundResource(R.drawable.category_list_top_left);
		final View fillView = new View(this);
		layout3.addView(fillView);
		// Width 0 with weight 1 lets this view take the rest of the row after the label.
		fillView.getLayoutParams().width = 0;
		fillView.getLayoutParams().height = ViewGroup.LayoutParams.FILL_PARENT;
		((LinearLayout.LayoutParams)fillView.getLayoutParams()).weight = 1;
		fillView.setBackgroundResource(R.drawable.category_list_top_right);
		final ReloadListView listView = new ReloadListView(this);
		listView.setOnReloadListener(new ReloadBaseView.OnReloadListener() {
			@Override
			public void onReload() {
                GA.obj().category("UI").action("Pull").label("*pull*").send();
				currentView.removeView(layout);
				// The layout is rebuilt after 100 ms from the same customSearchData, page and
				// baseUrl; no new request is made on pull.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setCustomSearchLayout(customSearchData, page, baseUrl);
					}
				}, 100);
			}
		});
		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);
		listView.addHeaderView(layout2);
        final View footer = inflater.inflate(R.layout.listview_footer, null);
        // The footer is added only when the first page is full (10 items, matching num=10 in the
        // page request). Fewer items means there is nothing more to load.
        if (customSearchData.itemList.size() >= 10) {
            listView.addFooterView(footer); //ここで addFooterView() しなくてはならない。例外が発生するから。
        }
        final CustomSearchAdapter adapter = new CustomSearchAdapter(this, R.layout.category_custom_search_item);
        listView.setDividerHeight((int)C.iosScale(8));
        listView.setAdapter(adapter);
		listView.setBackgroundColor(HomeContentsView._backColor);
		layout.addView(listView);
		((LinearLayout.LayoutParams)listView.getLayoutParams()).weight = 1;
        adapterCallback = new AdapterCallback() {
            @Override
            public void updateAdapter() {
                if (adapter != null) {
                    DatabaseOpenHelper dbOpenHelper = DatabaseOpenHelper.getInstance(TopPageActivity.this);
                    for (int i = 0, count = adapter.getCount(); i < count; i++) {
                        CustomSearchItem item = adapter.getItem(i);
                        // Refreshes each item's seal image from the database and redraws. Items
                        // without a seal get null.
                        SealView.SealData sealData = SealView.selectArticleSealData(dbOpenHelper, item.categoryId, item.contentId);
                        item.sealImageUrl = (sealData == null ? null : sealData.imageUrl);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        };
		final AbsListView.OnScrollListener scrollListener;
		listView.setOnScrollListener(scrollListener = new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }
                @Override
                public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                    // The footer doubles as the "more pages" flag. A fetch starts only when the
                    // last row is visible and the list is scrolled (firstVisibleItem != 0), so a
                    // list that fits on one screen does not page on its own.
                    if (listView.getFooterViewsCount() > 0 && totalItemCount == firstVisibleItem + visibleItemCount && firstVisibleItem != 0) {
                        // Only one page request runs at a time; a scroll while it runs is ignored.
                        if (currentCustomTask == null || currentCustomTask.getStatus() != AsyncTask.Status.RUNNING) {
                            try {
                                currentCustomTask = new AsyncTask<Void, Void, CustomSearchData>() {
                                    @Override
                                    protected CustomSearchData doInBackground(Void... params) {
                                        CustomSearchData tmpBundleInfo = null;
                                        String requestUrl = new StringBuilder(baseUrl)
                                                .append("&page=").append(page + 1)
                                                .append("&num=").append(10)
                                                .append(MyApplication.getDeviceIdRequestParam())
                                                .toString();
                                        try{
                                            InputStream is = HttpConnection.urlConnection(requestUrl);
                                            Element item_list = XmlParser.LoadXmlDocument(is).getDocumentElement();
                                            // Any network or parse exception leaves the result
                                            // null, and onPostExecute then removes the footer,
                                            // ending paging for this list.
                                            tmpBundleInfo = parseCustomSearchList(item_list);
                                            is.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return tmpBundleInfo;
                                    }
                                    @Override
                                    protected void onPostExecute(CustomSearchData result) {
                                        if (result != null) {
                                            updateCustomSearchLayout(listView, adapter, footer, result, page + 1, baseUrl);
                                        } else {
                                            // FooterViewを削除する
                                            listView.removeFooterView(footer);
                                        }
                                    }
                                }.execute();
                            } catch (java.util.concurrent.RejectedExecutionException e) {
                                // この時点では処理中のタスクがある可能性があるので例外が発生する可能性がある
                            }
                        }
                    }
                }
            });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                    // Taps on the header (added without data) return null here and are ignored.
                    final CustomSearchItem item = (CustomSearchItem) parent.getItemAtPosition(position);
                    if (item != null) {
                        // scrollFlag is set before navigating so repeated taps do not start a
                        // second navigation. Taps are also blocked while progressDialog is
                        // showing.
                        if (scrollFlag == false && (progressDialog == null || progressDialog.isShowing() == false)) {
                            // Locked items ("1") open the market dialog for the list's itemId and
                            // do not navigate.
                            if ("1".equals(item.lockFlag)) {
                                showMarketDetailDialog(customSearchData.itemId);
                            } else {
                                scrollFlag = true;
                                GA.obj().category("UI").action("Select").label("Ranking").send();
                                if ("list".equals(item.target) || "list_custom".equals(item.target)) {
                                    String param = "&" + item.paramName + "=" + item.paramValue + item.getReferrer();
                                    // カテゴリ別記事一覧へ
                                    addParamAndCategorySearch(item.name, param, baseUrl, null, true, false);
                                } else if ("special_top".equals(item.target)) {
                                    // 特集トップへ
                                    showSpecialTop(item.name, item.specilaEventId+item.getReferrer(), true);
                                } else {
                                    showCategoryDetail(item.name, item.categoryId, item.contentId+item.getReferrer(), true);
                                }
                            }
                        }
                    }
                }
            });
        for (final CustomSearchItem item : customSearchData.itemList) {
            adapter.add(item);
        }
        if (customSearchData.tagList != null && customSearchData.tagList.size() > 0) {
            HorizontalScrollView scrollView = new HorizontalScrollView(this);
            scrollView.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            scrollView.setHorizontalScrollBarEnabled(false);
            layout.addView(scrollView);
            LinearLayout tagLayout = new LinearLayout(this);
            tagLayout.setOrientation(LinearLayout.HORIZONTAL);
            scrollView.addView(tagLayout);
            tagLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            tagLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            for (final CustomTagData tagData : customSearchData.tagList) {
                View.OnClickListener listener = null;
                // Locked tags ("1") only open the market dialog.
                if ("1".equals(tagData.lockFlag)) {
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMarketDetailDialog(customSearchData.itemId);
                        }
                    };
                } else {
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (scrollFlag == false && (progressDialog == null
                                                        || progressDialog.isShowing() == false)) {
                                scrollFlag = true;
                                GA.obj().category("UI").action("Select")
                                        .label("Tag").send();
                                String param = "&" + tagData.paramName + "=" + tagData.paramValue;
                                // "area" tags use the area search; all other tags use the category
                                // search with the same baseUrl.
                                if ("area".equals(tagData.target)) {
                                    addParamAndCategoryAreaSearch(tagData.name, param, baseUrl);
                                } else {
                                    addParamAndCategorySearch(tagData.name, param, baseUrl,
                                                              null, true, false);
                                }
                            }
                        }
                    };
                }
                tagLayout.addView(createTagFrame(tagData.name, tagData.color, customSearchData.tagList.size()
                                                 ,listener, tagData.lockFlag));
            }
        }
        listView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this, R.anim.la_translate_appear));
        listView.startLayoutAnimation();
    }

    /**
     * Appends a loaded page to the adapter and arms loading of the next one.
     */
    private void updateCustomSearchLayout(final ListView listView
                                          , final CustomSearchAdapter adapter
                                          , final View footer
                                          , final CustomSearchData customSearchData
                                          , final int page, final String baseUrl) {
        // A page with fewer than 10 items means no further page exists. Paging also stops once
        // page reaches 15, and removing the footer disables the scroll listener's fetch.
        if (customSearchData.itemList.size() < 10 || page >= 15) {
            // FooterViewを削除する
            listView.removeFooterView(footer);
        }
        // Replaces the previous listener so the next fetch asks for page + 1. The old listener's
        // captured page would repeat a request.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }
                @Override
                public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                    if (listView.getFooterViewsCount() > 0 && totalItemCount == firstVisibleItem + visibleItemCount && firstVisibleItem != 0) {
                        if (currentCustomTask == null || currentCustomTask.getStatus() != AsyncTask.Status.RUNNING) {
                            try {
                                currentCustomTask = new AsyncTask<Void, Void, CustomSearchData>() {
                                    @Override
                                    protected CustomSearchData doInBackground(Void... params) {
                                        CustomSearchData tmpBundleInfo = null;
                                        String requestUrl = new StringBuilder(baseUrl)
                                                .append("&page=").append(page + 1)
                                                .append("&num=").append(10)
                                                .append(MyApplication.getDeviceIdRequestParam())
                                                .toString();

                                        try{
                                            InputStream is = HttpConnection.urlConnection(requestUrl);
                                            Element item_list = XmlParser.LoadXmlDocument(is).getDocumentElement();
                                            tmpBundleInfo = parseCustomSearchList(item_list);
                                            is.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return tmpBundleInfo;
                                    }
                                    @Override
                                    protected void onPostExecute(CustomSearchData result) {
                                        if (result != null) {
                                            updateCustomSearchLayout(listView, adapter, footer, result, page + 1, baseUrl);
                                        } else {
                                            // FooterViewを削除する
                                            listView.removeFooterView(footer);
                                        }
                                    }
                                }.execute();
                            } catch (java.util.concurrent.RejectedExecutionException e) {
                                // この時点では処理中のタスクがある可能性があるので例外が発生する可能性がある
                            }
                        }
                    }
                }
            });
        for (final CustomSearchItem item : customSearchData.itemList) {
            adapter.add(item);
        }
    }

    private String getEllipsizeText(String str, int widthLimit, int font_size, int max_lines){
        // The font size is passed through C.spScale before getEllipsizeText2 sets it on the Paint.
        return getEllipsizeText2(str, widthLimit, (int)C.spScale(font_size), max_lines);
    }

    /**
     * Splits str into at most max_lines display lines that each fit widthLimit at font_size, which
     * is set directly as the Paint text size. Text beyond the last line is cut and ends in "…";
     * input lines past max_lines are dropped.
     * For example, with max_lines 2, "ABCDEFG" and breakText fitting 5 chars, the result is
     * "ABCDE\nFG".
     */
    private String getEllipsizeText2(String str, int widthLimit, int font_size, int max_lines){
        String[] arr = new String[max_lines];
        Paint p = new Paint();
        int char_size = 0;
        int line = 0;
        String result="";
        p.setTextSize(font_size);
        if(str.indexOf("\n") != -1){
            String[] tmpArr = str.split("\n");
            for(int i=0;i<tmpArr.length && i<max_lines;i++) {
                arr[i] = tmpArr[i];
            }
        }else{
            arr[0]= str;
        }

        for(int i=max_lines;i>0;i--){
            line = max_lines-i;
            if(!TextUtils.isEmpty(arr[line])){
                char_size = p.breakText(arr[line],true, widthLimit,null);
                if(char_size != 0 && char_size < arr[line].length()){
                    if(i == 1){
                        // 最終行は末尾を削って省略記号を付ける
                        arr[line] = arr[line].substring(0,char_size-1) + "…";
                        char_size = p.breakText(arr[line],true, widthLimit,null);
                        if(char_size != 0 && char_size < arr[line].length()){
                            arr[line] = arr[line].substring(0,char_size-2) + "…";
                        }
                    }else{
                        // はみ出した部分を次の行へ送る
                        String tmpStr = arr[line].substring(char_size,arr[line].length());
                        arr[line] = arr[line].substring(0,char_size);
                        for(int j=max_lines-1;j>line+1;j--){
                            arr[j] = arr[j-1];
                        }
                        arr[line+1]=tmpStr;
                    }
                }
            }
        }
        // Only non-empty lines after the first are joined, so blank input lines vanish from the
        // result.
        result = arr[0];
        for(int i = 1;i<max_lines;i++){
            if(!TextUtils.isEmpty(arr[i])){
                result += "\n" + arr[i];
            }
        }
        return result;
    }

	/**
	 * Builds one ParameterData per PARAMETER element in document order, with backColor "on"
	 * entries taking color1.
	 */
	private ArrayList<ParameterData> parseParameterData(Element mElement, int color1) {
		NodeList routeNodes = mElement.getElementsByTagName("PARAMETER");
		if (routeNodes != null) {
			if (routeNodes.getLength() > 0) {
				ArrayList<ParameterData> parameterArray = new ArrayList<ParameterData>();
				for (int i = 0; i < routeNodes.getLength(); i++) {
					ParameterData data = new ParameterData();
					Element routeElement = (Element) routeNodes.item(i);

					data.type = routeElement.getAttribute("TYPE");

					// getElementsByTagName searches all descendants, so PARAM elements nested
					// deeper under this PARAMETER are collected too.
					NodeList paramNodes = routeElement.getElementsByTagName("PARAM");
					if (paramNodes != null) {
						if (paramNodes.getLength() > 0) {
							// paramList stays null when a PARAMETER has no PARAM children.
							data.paramList = new ArrayList<TopPageActivity.ParamData>();
							for (int j = 0; j < paramNodes.getLength(); j++) {
								ParamData pd = new ParamData();
								Element paramElement = (Element) paramNodes.item(j);

								pd.name = paramElement.getAttribute("NAME");
								pd.text = paramElement.getAttribute("TEXT");

								// "on" takes the given color, "off" gray, anything else is a color string
								String backColor = paramElement.getAttribute("BACK_COLOR");
								// A missing attribute reads as an empty string, leaving backColor
								// at 0. An unrecognised color string makes parseColor throw and
								// aborts the whole parse.
								if (!TextUtils.isEmpty(backColor)) {
									if (backColor.equals("on"))
										pd.backColor = color1;
									else if (backColor.equals("off"))
										pd.backColor = Color.GRAY;
									else
										pd.backColor = Color
												.parseColor(backColor);
								}

								String maxLevel = paramElement.getAttribute("MAX_LEVEL");
								// Missing levels stay 0. Non-numeric text throws
								// NumberFormatException out of this method.
								if (!TextUtils.isEmpty(maxLevel))
									pd.maxLevel = Integer.parseInt(maxLevel);
								String level = paramElement.getAttribute("LEVEL");
								if (!TextUtils.isEmpty(level))
									pd.level = Integer.parseInt(level);
								pd.leftText = paramElement.getAttribute("LEFT_TEXT");
								pd.rightText = paramElement.getAttribute("RIGHT_TEXT");
								pd.value = paramElement.getAttribute("VALUE");

								data.paramList.add(pd);
							}
						}

					}

					parameterArray.add(data);

				}
				return parameterArray;
			}

		}
		// Callers get null, not an empty list, when no PARAMETER element exists.
		return null;
	}
	/**
	 * Builds the vertical parameter panel. Each ParameterData is one section, chosen by type:
	 * "initial", "data", "level" or "percent". Other types add no rows. collapse true gives a
	 * fixed layout with no expander and single-line data rows.
	 */
	private View createParameterFrame(ArrayList<ParameterData> paramDataList, final int desiredTextColor, final int desiredFrameWidth, boolean collapse) {
		// This returns null for a null or empty list.
		if(paramDataList == null || paramDataList.size() <= 0) return null;
		final LinearLayout parameterFrame = new LinearLayout(this);
		parameterFrame.setOrientation(LinearLayout.VERTICAL);
		parameterFrame.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		int totHeight = 0;
		final int dpMargin = (int)C.dpScale(2.0f);
		Iterator<ParameterData> paramDataIter = paramDataList.iterator();
		while(paramDataIter.hasNext()) {
			ParameterData paramData = paramDataIter.next();
			if(!TextUtils.isEmpty(paramData.type) && paramData.paramList != null && paramData.paramList.size() > 0) {
				if(paramData.type.equals("initial")) {
					final int size = paramData.paramList.size();
					final int dpWeight = (int)C.dpScale(3.0f);
					// The block row height is 18sp of text plus 2dp plus 4px. The level and
					// percent sections use the same formula.
					final int dpHeight = (int)(C.spScale(18.0f) + C.dpScale(2.0f) + 4);
					// When expandable, the square arrow of width dpHeight is inserted at the left,
					// so the blocks share the remaining width.
					final int frameWidth = (!collapse ? desiredFrameWidth - dpHeight : desiredFrameWidth);
					// These are equal blocks with dpWeight gaps. For example, frameWidth 300,
					// dpWeight 6 and size 3 give (300 - 12) / 3 = 96. size is at least 1 here
					// because of the check above.
					final int blockWidth = (frameWidth - (dpWeight * (size - 1))) / size;
					final LinearLayout initialFrame = new LinearLayout(this);
					parameterFrame.addView(initialFrame);
					initialFrame.setOrientation(LinearLayout.HORIZONTAL);
					initialFrame.getLayoutParams().width = desiredFrameWidth;
					initialFrame.getLayoutParams().height = dpHeight;
					Iterator<ParamData> paramIter = paramData.paramList.iterator();
					while(paramIter.hasNext()) {
						ParamData param = paramIter.next();
						TextView initialView = new TextView(this);
						initialFrame.addView(initialView);
						// The last block matches the parent and takes up the pixels lost to
						// integer division.
						initialView.getLayoutParams().width = (paramIter.hasNext() ? blockWidth : -1);
						initialView.getLayoutParams().height = -1;
						initialView.setBackgroundColor(param.backColor);
						initialView.setText(param.name);
						initialView.setTextSize(16.0f);
						// The 16sp size is read back in pixels, passed with the block width to
						// getFitTextSize, and the result is applied in pixels.
						initialView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getFitTextSize(initialView.getTextSize(), (String)initialView.getText(), blockWidth));
						initialView.setTextColor(0xffffffff);
						initialView.setGravity(Gravity.CENTER);
						if(paramIter.hasNext()) {
							View view = new View(this);
							initialFrame.addView(view);
							view.getLayoutParams().width = dpWeight;
							view.getLayoutParams().height = dpHeight;
						}
					}
					totHeight += dpHeight;
					if(!collapse) {
						final ImageView collapseButton = new ImageView(this);
						initialFrame.addView(collapseButton, 0);
						Bitmap dstArrowBitmap = C.loadBitmap(this, R.drawable.a_rep_arrow);
						int[] pixels = new int[dstArrowBitmap.getWidth() * dstArrowBitmap.getHeight()];
						int red = Color.red(desiredTextColor);
						int green = Color.green(desiredTextColor);
						int blue = Color.blue(desiredTextColor);
						// Tint the arrow: dark pixels scale toward the theme colour, light ones toward white.
						for(int x = 0; x < dstArrowBitmap.getWidth(); x ++) {
							for(int y = 0; y < dstArrowBitmap.getHeight(); y ++) {
								int pixel = dstArrowBitmap.getPixel(x, y);
								int alpha = Color.alpha(pixel);
								int gray = Color.red(pixel);
								int dstRed, dstGreen, dstBlue;
								// Only the red channel is taken as the grey level. With theme red
								// 200, grey 64 gives 200*64/128 = 100, and grey 192 gives
								// (255-200)*64/128+200 = 227.
								if(gray < 128) {
									dstRed = red * gray / 128;
									dstGreen = green * gray / 128;
									dstBlue = blue * gray / 128;
								} else {
									gray -= 128;
									dstRed = (255 - red) * gray / 128 + red;
									dstGreen = (255 - green) * gray / 128 + green;
									dstBlue = (255 - blue) * gray / 128 + blue;
								}
								pixels[dstArrowBitmap.getWidth() * y + x] = Color.argb(alpha, dstRed, dstGreen, dstBlue);
							}
						}
						final Bitmap finalArrowBitmap = Bitmap.createBitmap(pixels, dstArrowBitmap.getWidth(), dstArrowBitmap.getHeight(), Bitmap.Config.ARGB_8888);
						collapseButton.setBackground(new BitmapDrawable(getResources(), finalArrowBitmap));
						collapseButton.getLayoutParams().width = dpHeight;
						collapseButton.getLayoutParams().height = dpHeight;
						// This covers rows 2 to size plus one spacer above each:
						// (size-1)*(dpHeight+dpWeight). It is not part of totHeight; the animation
						// adds it to parameterFrame. With size 1 it is 0.
						final int compressedHeight = (dpHeight * (size - 1)) + (dpWeight * (size - 1));
						final LinearLayout compressedFrame = new LinearLayout(this);
						parameterFrame.addView(compressedFrame);
						compressedFrame.setOrientation(LinearLayout.VERTICAL);
						compressedFrame.getLayoutParams().width = frameWidth;
						compressedFrame.getLayoutParams().height = 0;
						((LinearLayout.LayoutParams)compressedFrame.getLayoutParams()).leftMargin = dpHeight;
						compressedFrame.setVisibility(View.GONE);
						View.OnClickListener collapseButtonOnClickListener = new View.OnClickListener() {
							// This handler is created with the listener, so posted steps run on
							// that thread's looper, not on the worker thread started for each tap.
							Handler handler = new Handler();

							@Override
							public void onClick(View view) {
								// A height of 0 means collapsed and compressedHeight means
								// expanded. Any other value is mid-animation, so taps are ignored
								// then.
								if(compressedFrame.getLayoutParams().height != 0 && compressedFrame.getLayoutParams().height != compressedHeight) return;
								(new Thread(new Runnable() {
									@Override
									public void run() {
										if(compressedFrame.getLayoutParams().height == 0) {
											GA.obj().category("UI").action("Select").label("Parameter").send();
											// fillAfter keeps the arrow turned 90 degrees while
											// expanded. The reverse rotation has no fillAfter and
											// ends at 0.
											RotateAnimation rotateAnim = new RotateAnimation(0.0f, 90.0f, collapseButton.getWidth() / 2, collapseButton.getHeight() / 2);
											rotateAnim.setDuration(100);
											rotateAnim.setFillAfter(true);
											collapseButton.setAnimation(rotateAnim);
											handler.post(new Runnable() {
												@Override
												public void run() {
													// The visibility swap runs only on the first step,
													// while the height is still 0.
													if(compressedFrame.getLayoutParams().height == 0) {
														compressedFrame.setVisibility(View.VISIBLE);
														// initialFrame's children are fixed by build order.
														// Index 0 is the arrow and indexes 1 to 2*size-1 are
														// the blocks and their spacers. Index 2*size is the
														// hidden full copy of the first row. Expanding hides
														// the strip and shows that copy.
														for(int i = 0; i < size + (size - 1); i ++)
															initialFrame.getChildAt(1 + i).setVisibility(View.GONE);
														initialFrame.getChildAt(1 + size + (size - 1)).setVisibility(View.VISIBLE);
													}
													parameterFrame.getLayoutParams().height += compressedHeight / 3;
													parameterFrame.requestLayout();
													compressedFrame.getLayoutParams().height += compressedHeight / 3;
													compressedFrame.requestLayout();
													// Each posted step grows the frame by a third and
													// reposts until the target is passed, then takes the
													// overshoot back from the parent. With
													// compressedHeight 100 the steps are 33, 66, 99,
													// 132. The parent then gets 100 - 132 = -32, a net
													// +100, and the frame is clamped to 100.
													if(compressedFrame.getLayoutParams().height < compressedHeight) handler.post(this);
													else {
														parameterFrame.getLayoutParams().height += compressedHeight - compressedFrame.getLayoutParams().height;
														parameterFrame.requestLayout();
														compressedFrame.getLayoutParams().height = compressedHeight;
														compressedFrame.requestLayout();
													}
												}
											});
										} else if(compressedFrame.getLayoutParams().height == compressedHeight) {
											RotateAnimation rotateAnim = new RotateAnimation(90.0f, 0.0f, collapseButton.getWidth() / 2, collapseButton.getHeight() / 2);
											rotateAnim.setDuration(100);
											collapseButton.setAnimation(rotateAnim);
											handler.post(new Runnable() {
												@Override
												public void run() {
													parameterFrame.getLayoutParams().height -= compressedHeight / 3;
													parameterFrame.requestLayout();
													compressedFrame.getLayoutParams().height -= compressedHeight / 3;
													compressedFrame.requestLayout();
													// The frame shrinks by thirds until its height is 0
													// or below. The negative remainder is then
													// subtracted from the parent, which adds it back.
													// With 100 the steps are 67, 34, 1, -32, a net
													// parent change of -100.
													if(compressedFrame.getLayoutParams().height > 0) handler.post(this);
													else {
														compressedFrame.setVisibility(View.GONE);
														for(int i = 0; i < size + (size - 1); i ++)
															initialFrame.getChildAt(1 + i).setVisibility(View.VISIBLE);
														initialFrame.getChildAt(1 + size + (size - 1)).setVisibility(View.GONE);
														parameterFrame.getLayoutParams().height -= compressedFrame.getLayoutParams().height;
														parameterFrame.requestLayout();
														compressedFrame.getLayoutParams().height = 0;
														compressedFrame.requestLayout();
													}
												}
											});
										}
									}
								})).start();
							}
						};
						// Both frames share one listener, so tapping either the strip or the
						// expanded list toggles.
						initialFrame.setOnClickListener(collapseButtonOnClickListener);
						compressedFrame.setOnClickListener(collapseButtonOnClickListener);
						for(int i = 0; i < size; i ++) {
							ParamData param = paramData.paramList.get(i);
							LinearLayout compressedInitialFrame = new LinearLayout(this);
							// The first row goes into initialFrame, hidden, after the arrow and
							// blocks. All other rows go into compressedFrame.
							if(i == 0) compressedInitialFrame.setVisibility(View.GONE);
							(i == 0 ? initialFrame : compressedFrame).addView(compressedInitialFrame);
							compressedInitialFrame.setOrientation(LinearLayout.HORIZONTAL);
							compressedInitialFrame.getLayoutParams().width = -1;
							compressedInitialFrame.getLayoutParams().height = dpHeight;
							compressedInitialFrame.setGravity(Gravity.CENTER_VERTICAL);
							TextView initialView = new TextView(this);
							compressedInitialFrame.addView(initialView);
							initialView.getLayoutParams().width = blockWidth;
							initialView.getLayoutParams().height = dpHeight;
							initialView.setBackgroundColor(param.backColor);
							initialView.setText(param.name);
							initialView.setTextSize(16.0f);
							initialView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getFitTextSize(initialView.getTextSize(), (String)initialView.getText(), initialView.getLayoutParams().width));
							initialView.setTextColor(0xffffffff);
							initialView.setGravity(Gravity.CENTER);
							TextView compressedView = new TextView(this);
							compressedInitialFrame.addView(compressedView);
							compressedView.getLayoutParams().width = frameWidth - blockWidth;
							compressedView.getLayoutParams().height = dpHeight;
							compressedView.setText("…" + param.text);
							compressedView.setTextSize(18.0f);
							compressedView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getFitTextSize(compressedView.getTextSize(), (String)compressedView.getText(), compressedView.getLayoutParams().width));
							compressedView.setTextColor(0xff000000);
							compressedView.setGravity(Gravity.CENTER_VERTICAL);
							// This spacer goes into compressedFrame even for the first row, whose
							// row sits in initialFrame. So compressedFrame starts with a spacer
							// and holds size-1 spacers and size-1 rows, which matches
							// compressedHeight.
							if(i != size - 1) {
								View view = new View(this);
								compressedFrame.addView(view);
								view.getLayoutParams().height = dpWeight;
							}
						}
					}
				} else if(paramData.type.equals("data")) {
					float textSize = C.spScale(18.0f);
					// When collapsed, every row uses the smallest fitted size among them, so all
					// rows share one text size.
					if(collapse) {
						for(ParamData param : paramData.paramList) {
							float t = getFitTextSize(textSize, param.name + param.text, desiredFrameWidth);
							textSize = Math.min(textSize, t);
						}
					}
					for(ParamData param : paramData.paramList) {
						final LinearLayout dataFrame = new LinearLayout(this);
						parameterFrame.addView(dataFrame);
						dataFrame.setOrientation(LinearLayout.VERTICAL);
						dataFrame.getLayoutParams().width = desiredFrameWidth;
						dataFrame.getLayoutParams().height = -2;
						final LinearLayout dataBaseFrame = new LinearLayout(this);
						dataFrame.addView(dataBaseFrame);
						dataBaseFrame.setOrientation(LinearLayout.HORIZONTAL);
						dataBaseFrame.getLayoutParams().width = -1;
						dataBaseFrame.getLayoutParams().height = -2;
						final TextView dataNameView = new TextView(this);
						dataBaseFrame.addView(dataNameView);
						dataNameView.setTextSize(18.0f);
						dataNameView.setTextColor(desiredTextColor);
						dataNameView.setText(param.name);
						int rowHeight;
						if(!collapse) {
							Paint p = new Paint();
							p.setTextSize(dataNameView.getTextSize());
							Paint.FontMetrics fm = p.getFontMetrics();
							String paramText = param.name + param.text;
							int alreadyFitIndex = 0;
							boolean firstLine = true;
							rowHeight = 0;
							// Wrap name + text by width; the first line sits beside the name view without the name itself.
							for(;;) {
								// Text is broken on pixel width using the name's paint. The loop
								// ends when nothing is left or when not even one character fits.
								int fitCount = p.breakText(paramText.substring(alreadyFitIndex), true, desiredFrameWidth, null);
								if(fitCount == 0) break;
								int fitIndex = alreadyFitIndex;
								alreadyFitIndex += fitCount;
								String text = paramText.substring(fitIndex, alreadyFitIndex);
								// This removes every occurrence of the name within that line, not
								// only the leading one.
								if(firstLine) text = text.replace(param.name, "");
								TextView paramTextView = new TextView(this);
								if(firstLine) dataBaseFrame.addView(paramTextView);
								else dataFrame.addView(paramTextView);
								firstLine = false;
								paramTextView.setHorizontallyScrolling(true);
								paramTextView.setText(text);
								paramTextView.setTextSize(18.0f);
								paramTextView.setTextColor(0xff000000);
								// Each wrapped line adds the font height plus 2dp. The name view
								// is not counted separately because its text belongs to the first
								// line.
								rowHeight += (int)(fm.bottom - fm.top + C.dpScale(2.0f));
							}
						} else {
							dataNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
							final TextView dataValueView = new TextView(this);
							dataBaseFrame.addView(dataValueView);
							dataValueView.setHorizontallyScrolling(true);
							dataValueView.setText(param.text);
							dataValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
							dataValueView.setTextColor(0xff000000);
							Paint p = new Paint();
							p.setTextSize(dataNameView.getTextSize());
							Paint.FontMetrics fm = p.getFontMetrics();
							rowHeight = (int)(fm.bottom - fm.top + C.dpScale(2.0f));
						}
						totHeight += rowHeight;
					}
				} else if(paramData.type.equals("level")) {
					for(ParamData param : paramData.paramList) {
						LinearLayout levelFrame = new LinearLayout(this);
						parameterFrame.addView(levelFrame);
						levelFrame.setOrientation(LinearLayout.HORIZONTAL);
						levelFrame.getLayoutParams().width = desiredFrameWidth;
						levelFrame.getLayoutParams().height = -2;
						int dpDoubleMargin = (int)C.dpScale(5.0f);
						TextView leftView = new TextView(this);
						levelFrame.addView(leftView);
						((LinearLayout.LayoutParams)leftView.getLayoutParams()).rightMargin = dpDoubleMargin;
						((LinearLayout.LayoutParams)leftView.getLayoutParams()).gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
						leftView.setText(param.leftText);
						leftView.setTextSize(16.0f);
						leftView.setTextColor(desiredTextColor);
						Paint p = new Paint();
						p.setTextSize(leftView.getTextSize());
						// This is the width left for the blocks after both margins and both
						// labels, measured at the left label's pixel size.
						int levelWidth = desiredFrameWidth - (dpDoubleMargin * 2) - (int)p.measureText(param.leftText + param.rightText);
						LinearLayout mainFrame = new LinearLayout(this);
						levelFrame.addView(mainFrame);
						mainFrame.setOrientation(LinearLayout.HORIZONTAL);
						mainFrame.getLayoutParams().width = -2;
						mainFrame.getLayoutParams().height = -2;
						((LinearLayout.LayoutParams)mainFrame.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
						int dpWeight = (int)C.dpScale(3.0f);
						// Blocks and gaps fill levelWidth. For example, levelWidth 200, maxLevel 5
						// and dpWeight 6 give (200 - 24) / 5 = 35.
						int blockWidth = (levelWidth - (param.maxLevel - 1) * dpWeight) / param.maxLevel;
						int blockHeight = (int)(C.spScale(18.0f) + C.dpScale(2.0f) + 4);
						for(int i = 0; i < param.maxLevel; i ++) {
							View levelView = new View(this);
							mainFrame.addView(levelView);
							levelView.getLayoutParams().width = blockWidth;
							levelView.getLayoutParams().height = blockHeight;
							// level is 1-based: the block at index level-1 gets the star. A level
							// of 0 or above maxLevel leaves every block grey.
							if(i != param.level - 1) levelView.setBackgroundColor(0xff888888);
							else {
								// The current level is a theme-coloured block with a white star.
								Shape starShape = new Shape() {
									@Override
									public void draw(Canvas canvas, Paint paint) {
										paint.setColor(desiredTextColor);
										paint.setStyle(Paint.Style.FILL);
										canvas.drawRect(0, 0, blockWidth, blockHeight, paint);
										paint.setStyle(Paint.Style.FILL_AND_STROKE);
										final float r1 = Math.min(blockWidth, blockHeight) / 2f;
										// The two angles are 72 and 144 degrees in radians. The
										// path joins the five points of a star, skipping every
										// other vertex, and the centre is shifted down by y.
										double adjAngle = 1.2566371f;
										float x = (float)(r1 * Math.cos(adjAngle)) / 2;
										float y = x;
										paint.setColor(0xffffffff);
										Path path = new Path();
										float r2 = (r1 + x / 2);
										float adjX = (float)(r2 * Math.sin(adjAngle));
										double oppAngle = 2.5132742f;
										float opX = (float)(r2 * Math.sin(oppAngle));
										float opY = (float)(r2 * Math.cos(adjAngle));
										float adjY = (float)(r2 * Math.cos(oppAngle));
										PointF center = new PointF(blockWidth / 2f, (blockHeight / 2f) + y);
										path.moveTo(center.x, center.y - r2);
										path.lineTo(center.x - opX, center.y - adjY);
										path.lineTo(center.x + adjX, center.y - opY);
										path.lineTo(center.x - adjX, center.y - opY);
										path.lineTo(center.x + opX, center.y - adjY);
										path.lineTo(center.x, center.y - r2);
										canvas.drawPath(path, paint);
									}
								};
								levelView.setBackground(new ShapeDrawable(starShape));
							}
							if(i != param.maxLevel - 1) {
								View dpView = new View(this);
								mainFrame.addView(dpView);
								dpView.getLayoutParams().width = dpWeight;
								dpView.getLayoutParams().height = blockHeight;
							}
						}
						TextView rightView = new TextView(this);
						levelFrame.addView(rightView);
						((LinearLayout.LayoutParams)rightView.getLayoutParams()).leftMargin = dpDoubleMargin;
						((LinearLayout.LayoutParams)rightView.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
						rightView.setText(param.rightText);
						rightView.setTextSize(16.0f);
						rightView.setTextColor(desiredTextColor);
						totHeight += blockHeight;
					}
				} else if(paramData.type.equals("percent")) {
					for(ParamData param : paramData.paramList) {
						LinearLayout paramFrame = new LinearLayout(this);
						parameterFrame.addView(paramFrame);
						paramFrame.setOrientation(LinearLayout.HORIZONTAL);
						paramFrame.getLayoutParams().width = desiredFrameWidth;
						paramFrame.getLayoutParams().height = -2;
						TextView nameView = new TextView(this);
						paramFrame.addView(nameView);
						((LinearLayout.LayoutParams)nameView.getLayoutParams()).rightMargin = (int)C.dpScale(5.0f);
						nameView.setText(param.name);
						nameView.setTextSize(16.0f);
						nameView.setTextColor(desiredTextColor);
						Paint p = new Paint();
						p.setTextSize(nameView.getTextSize());
						int dpHeight = (int)(C.spScale(18.0f) + C.dpScale(2.0f) + 4);
						FrameLayout mainFrame = new FrameLayout(this);
						paramFrame.addView(mainFrame);
						mainFrame.getLayoutParams().width = -1;
						mainFrame.getLayoutParams().height = -2;
						LinearLayout secondFrame = new LinearLayout(this);
						mainFrame.addView(secondFrame);
						secondFrame.setOrientation(LinearLayout.HORIZONTAL);
						secondFrame.getLayoutParams().width = -1;
						secondFrame.getLayoutParams().height = -2;
						View frontBoxView = new View(this);
						secondFrame.addView(frontBoxView);
						int frontBoxWidth = desiredFrameWidth - (int)p.measureText(param.name) - ((LinearLayout.LayoutParams)nameView.getLayoutParams()).rightMargin;
						// value must be an integer string, or parseInt throws
						// NumberFormatException. For example, frontBoxWidth 250 and value 40 give
						// a 100px filled box, and the grey box takes the rest.
						frontBoxView.getLayoutParams().width = (int)(frontBoxWidth * Integer.parseInt(param.value) / 100f);
						frontBoxView.getLayoutParams().height = dpHeight;
						frontBoxView.setBackgroundColor(desiredTextColor);
						View backBoxView = new View(this);
						secondFrame.addView(backBoxView);
						backBoxView.getLayoutParams().width = -1;
						backBoxView.getLayoutParams().height = dpHeight;
						backBoxView.setBackgroundColor(0xff888888);
						TextView valueView = new TextView(this);
						// The label lies centred on top of the bars inside the FrameLayout.
						mainFrame.addView(valueView);
						valueView.getLayoutParams().width = -1;
						valueView.getLayoutParams().height = dpHeight;
						valueView.setGravity(Gravity.CENTER);
						valueView.setText(param.value + "％");
						valueView.setTextSize(16.0f);
						valueView.setTextColor(0xffffffff);
						totHeight += dpHeight;
					}
				}
			}
			// A 2dp spacer follows every section with a non-empty type except the last, even for
			// unknown types or empty lists. Its height is counted.
			if(!TextUtils.isEmpty(paramData.type) && paramDataIter.hasNext()) {
				View dpBoundView = new View(this);
				parameterFrame.addView(dpBoundView);
				dpBoundView.getLayoutParams().height = dpMargin;
				totHeight += dpMargin;
			}
		}
		// The height is the explicit sum of counted rows, not wrap_content. The expand animation
		// changes it directly.
		parameterFrame.getLayoutParams().height = totHeight;
		return parameterFrame;
	}

	//--------------------------------------------------------------------------
	/**
	 * 詳細アイテム
	 *
	 */
	//--------------------------------------------------------------------------
	public class CategoryDetailItem
	{
		/**
		 * Only the fields that match type are filled by parseCustomDetailData. All others stay
		 * null.
		 */
		private String type = null;		/*!< 種別 */
		private String layout = null;	/*!< レイアウト */
		private String name = null;		/*!< 名前 */
		private String text = null;		/*!< テキスト */
		private String imageUrl = null;	/*!< 画像URL */
		private String imageWidth = null;	/*!< 画像WIDTH */
		private String imageHeight = null;	/*!< 画像HEIGHT */
		private String homepageUrl = null;	/*!< ホームページURL */
		private RemarksData remarksData = null;	/*!< 備考データ */
		private RemarksCustomData remarksCustomData = null;	/*!< 備考データ(カスタム版) */
		private ArrayList<DetailImageData> imageList = null;	/*!< 詳細画像リスト */
		private SpotData.SpotParseData spotData = null;			/*!< スポットデータ */
		private ArrayList<CategoryDetailWeatherData> weatherList = null;	/*!< 天気リスト */
		private ArrayList<AddInfoData> addInfoList = null;		/*!< 付随情報リスト */
		private ArrayList<ParameterData> parameterList = null;	/*!< パラメータリスト */
		private SpotData.DetailCommonData spotDetailData = null;	/*!< 詳細データ */
		private TwitterData twitterData = null;		/*!< Twitterデータ */
	}

	//読み込みとキャプション表示の完了を待ってから次のピックアップへ移動する
	private class UpdateCustomDetailTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			boolean finish = false;
			try {
				// The child at pickUpIndex + 1 is read, so child 0 of the container is never a
				// pick-up. Visibility is polled every 100 ms until the progress bar with id 103 is
				// no longer shown. Any exception, including interruption, ends the waiting early,
				// and onPostExecute still runs.
				ProgressBar pb = (ProgressBar)customHorizontalContainer.getChildAt(pickUpIndex + 1).findViewById(103);
				
				while(true) {
					if(pb.getVisibility() != View.VISIBLE) {
						break;
					}
					Thread.sleep(100);
				}
				
				// The caption counts as done only once it has no running animation and reports a
				// finished message. An animation still attached keeps the loop waiting even if the
				// message is finished.
				while(true) {
					if(mainImageCaption.getAnimation() == null) {
						//キャプションアニメーションを終了
						if(mainImageCaption.isFinishMessage()) {
							finish = true;
							break;
						}
					}
					
					if(finish) {
						break;
					}
					else {
						Thread.sleep(100);
					}
				}
				
				//表示遅延
				Thread.sleep(2500);
				
			} catch (Exception e) {

			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			//入れ物が破棄済みの場合は何もしない
			if(customHorizontalContainer == null) {
				return;
			}
			
			//自動ピックアップ移動フラグが立っている場合は移動させる
			if(autoPickUpMoveFlag) {
				//最後じゃない場合
				if(pickUpIndex < customHorizontalContainer.getChildCount() - 2 - 1) {
					pickUpIndex++;
					updateCustomDetailData(1500);
				}
				//最後の場合
				else {
					pickUpIndex = 0;
					
					//入れ物自体のスクロール位置を動作させる
					customDetailBothEnds(false);
				}
			}
		}
	}
	
	//カスタム検索リスト用アダプタ
	private class CustomSearchAdapter extends ArrayAdapter<CustomSearchItem> {
		
		private Context context;

		private int layoutId;
		/**
		 * These ids are looked up with findViewById on this row only, so they need to be unique
		 * just within one row, together with 998 and 999.
		 */
		private final int ITEM_LAYOUT_ID = 0;
		private final int SUB_NAME_ID = 1;
		private final int DASH_ID = 2; 
		private final int NAME_ID = 3;
		private final int ICON_LAYOUT = 4;
		private final int PARAM_LAYOUT = 5; 

		public CustomSearchAdapter(Context context, int resourceId) {
			super(context, resourceId);
			this.layoutId = resourceId;
			this.context = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			//サイズ調整
			int padding = (int)C.dpScale(3);
			int itemImageWidth = (int)C.dpScale(112);
			int itemImageHeight = (int)C.dpScale(112);
			int subNameSize = (int)C.spScale(16);
			int nameSize = (int)C.spScale(16);
			int spaceSize = (int)C.dpScale(2);
			int paramIconSize = (int)C.dpScale(45);
			
			//追加余白
			int addPadding = (int)C.dpScale(18);
			int paramPadding = addPadding/2;
			
			//レイアウト生成
			if(view == null) {
				view = inflater.inflate(layoutId, null);
				view.setBackgroundColor(Color.WHITE);
				FrameLayout container = (FrameLayout)view.findViewById(R.id.searchContainer);
								
				//アイテム背景
				LinearLayout itemLayout = new LinearLayout(context);
				itemLayout.setId(ITEM_LAYOUT_ID);

				itemLayout.setPadding(padding, padding, padding, padding);
				itemLayout.setOrientation(LinearLayout.HORIZONTAL);
				container.addView(itemLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

				//画像レイアウト
				View imageFrame = createImageFrame(null, itemImageWidth, itemImageHeight);
				((LinearLayout.LayoutParams)imageFrame.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
				itemLayout.addView(imageFrame);
				
				//アイテムテキストレイアウト
				LinearLayout itemTxtContainer = new LinearLayout(context);
				itemTxtContainer.setOrientation(LinearLayout.VERTICAL);
				itemLayout.addView(itemTxtContainer, new LinearLayout.LayoutParams(width - imageFrame.getLayoutParams().width - addPadding, LinearLayout.LayoutParams.WRAP_CONTENT));
				
				//アイコンレイアウト
				LinearLayout paramIconLayout = new LinearLayout(context);
				paramIconLayout.setId(ICON_LAYOUT);
				paramIconLayout.setOrientation(LinearLayout.VERTICAL);
				container.addView(paramIconLayout, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				
				//名前レイアウト
				LinearLayout nameLayout = new LinearLayout(context);
				nameLayout.setOrientation(LinearLayout.HORIZONTAL);
				itemTxtContainer.addView(nameLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				
				LinearLayout nameTxtLayout = new LinearLayout(context);
				nameTxtLayout.setPadding(0, 0, padding, 0);
				nameTxtLayout.setOrientation(LinearLayout.VERTICAL);
				nameLayout.addView(nameTxtLayout, new LinearLayout.LayoutParams(itemTxtContainer.getLayoutParams().width - padding - padding, LinearLayout.LayoutParams.WRAP_CONTENT));
				
				LinearLayout subNameLayout = new LinearLayout(context);
				subNameLayout.setOrientation(LinearLayout.HORIZONTAL);
				nameTxtLayout.addView(subNameLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.FILL_PARENT));
				
				EllipsizingTextView subNameText = new EllipsizingTextView(context);
				subNameText.setMaxLines(10);
				subNameText.setTextColor(Color.BLACK);
				subNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, subNameSize);
				subNameText.setBold(true);
				subNameText.setId(SUB_NAME_ID);
				
				LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(nameTxtLayout.getLayoutParams().width,LinearLayout.LayoutParams.WRAP_CONTENT);
				nameParams.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
				nameParams.leftMargin = (int)C.dpScale(2);
				subNameLayout.addView(subNameText,nameParams);
				
				//点線の生成
				View dashView = new View(context);
				dashView.setId(DASH_ID);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(nameTxtLayout.getLayoutParams().width, (int)C.dpScale(4));
				params.topMargin = (int)C.dpScale(2);
				params.bottomMargin = (int)C.dpScale(2);
				nameTxtLayout.addView(dashView, params);
				
				TextView nameText = new TextView(context);
				nameText.setMaxLines(10);
				nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSize);
				nameText.setId(NAME_ID);
				nameText.setEllipsize(TextUtils.TruncateAt.END);
				nameTxtLayout.addView(nameText,new LinearLayout.LayoutParams(nameTxtLayout.getLayoutParams().width - padding, LinearLayout.LayoutParams.WRAP_CONTENT));

				Paint paint = new Paint();
				paint.setTextSize(C.spScale(18));
				Paint.FontMetrics fontMetrics = paint.getFontMetrics();
				// One parameter row is the 18 sp font height plus 2 dp. The area holds
				// paramRowCount rows plus spaceSize.
				int textHeight = (int)(fontMetrics.bottom - fontMetrics.top + C.dpScale(2));
				
				int paramRowCount = 2;
				
				//パラメーター用レイアウト
				LinearLayout paramLayout = new LinearLayout(context);
				paramLayout.setOrientation(LinearLayout.VERTICAL);
				paramLayout.setId(PARAM_LAYOUT);
				paramLayout.setGravity(Gravity.BOTTOM);
				LinearLayout.LayoutParams paramParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, textHeight*paramRowCount + spaceSize);
				itemTxtContainer.addView(paramLayout, paramParams);
				
				//タップ用ビュー
				View tapView = new View(context);
				tapView.setBackgroundResource(R.drawable.normal_white_selector);
				tapView.setId(998);
				container.addView(tapView,new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));
				
				//ロックイメージ
				View lockView = new View(context);
				lockView.setBackgroundColor(Color.argb(160, 0, 0, 0));
				lockView.setVisibility(View.GONE);
				lockView.setId(999);
				container.addView(lockView,new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));
				
				//>
				ChevronView image = new ChevronView(context, 16, 17);
				image.setTextColor(Color.DKGRAY);

				int chevronSize = (int)C.dpScale(16);
				FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(chevronSize, FrameLayout.LayoutParams.WRAP_CONTENT);
				imgParams.gravity = Gravity.RIGHT| Gravity.CENTER_VERTICAL;
				container.addView(image, imgParams);
			}
			
			//アイテムセットアップ
			CustomSearchItem item = (CustomSearchItem)this.getItem(position);
			// A null item leaves the row as it was created or last bound.
			if(item == null) {
				return view;
			}
			
			//色取得
			int themeColor = item.themeColor;

			//アイテムイメージ
			LinearLayout itemLayout = (LinearLayout)view.findViewById(ITEM_LAYOUT_ID);
			View imageFrame = createImageFrame(item.imageUrl, itemImageWidth, itemImageHeight);
			// The image frame must stay the first child of itemLayout, because each bind swaps out
			// index 0 for a frame built with this item's URL.
			itemLayout.removeViewAt(0);
			((LinearLayout.LayoutParams)imageFrame.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
			itemLayout.addView(imageFrame,0);
			
			//サブネーム書き込み
			EllipsizingTextView subNameView = (EllipsizingTextView)view.findViewById(SUB_NAME_ID);
			
			if(item.textHeadData != null) {
				subNameView.setHeadText(item.textHeadData.text, item.textHeadData.color);
			}
			else {
				subNameView.setHeadText(null, 0);
			}
			
			//テキスト書き込み
			if(!TextUtils.isEmpty(item.dispSubName)) {
				int startPadding = 0;
				
				if(item.textHeadData != null) {
					Paint tPaint = new Paint();
					tPaint.setTextSize(subNameSize);
					// The head text plus its surrounding spaces is measured so the shortened
					// sub-name fits in the width left after it.
					startPadding = (int)tPaint.measureText(" " + item.textHeadData.text + "  ");
				}
				
				subNameView.setText(getEllipsizeText2(item.dispSubName, 
						subNameView.getLayoutParams().width - startPadding, subNameSize, 1), false);
			}
			else {
				subNameView.setText("", false);
			}
			
			if(item.textHeadData == null && TextUtils.isEmpty(item.dispSubName)) {
				subNameView.setVisibility(View.GONE);
			}
			else {
				subNameView.setVisibility(View.VISIBLE);
			}
			
				//テーマカラーの点線
				Shape shape = new Shape() {
					@Override
					public void draw(Canvas canvas, Paint paint) {
						// The line spans the full width with 2.5 on and 2.5 off dashes in the
						// theme color.
						paint.setPathEffect(new DashPathEffect(new float[] { 2.5f, 2.5f }, 0));
					    	paint.setColor(themeColor);
					    	paint.setStrokeWidth(5);
						paint.setStyle(Paint.Style.STROKE);
						canvas.drawLine(0, 0, width, 0, paint);
					}
				};
				
				View dashView = view.findViewById(DASH_ID);
				dashView.setBackgroundColor(themeColor);
				// This background replaces the plain color set just before it.
				dashView.setBackground(new ShapeDrawable(shape));
				
				//点線描画のためソフトウェアレイヤーにする
				try {
					// Dash path effects are drawn here on a software layer. The call goes through
					// reflection, so if the method cannot be found or invoked, the exception is
					// ignored and the default layer is kept.
					dashView.getClass().getMethod("setLayerType", int.class, Paint.class).invoke(dashView, View.LAYER_TYPE_SOFTWARE, null);
				} catch (Exception e) {
				}
				
				if(item.textHeadData == null && TextUtils.isEmpty(item.dispSubName)) {
					dashView.setVisibility(View.GONE);
				}
				else {
					dashView.setVisibility(View.VISIBLE);
				}
			
				TextView nameText = (TextView)view.findViewById(NAME_ID);
				nameText.setTextColor(themeColor);
				
				//最大行数調整
				int minLines;
				if(item.textHeadData == null && TextUtils.isEmpty(item.dispSubName)) {
					minLines = 3;
				}
				else {
					minLines = 2;
				}
				
				nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSize);
				nameText.setMinLines(1);
				nameText.setMaxLines(minLines);
				nameText.setText(item.dispName);
				
				//ネームの高さと位置
				LinearLayout.LayoutParams nameParams = (LinearLayout.LayoutParams)nameText.getLayoutParams();
				// Each line takes nameSize plus 2 dp, plus 4 px overall. With nameSize 16 and 2 dp
				// as 2, three lines give 58 and the top margin is (16 + 2 + 4) / 2 = 11, which
				// pushes the name down when there is no sub-name.
				nameParams.height = (int)((nameSize + C.dpScale(2))*(minLines)) + 4;
				if(item.textHeadData == null && TextUtils.isEmpty(item.dispSubName)) {
					nameParams.topMargin = (int)(nameSize + C.dpScale(2) + 4)/2;
				}
				else {
					nameParams.topMargin = 0;
				}
				
				//アイコンレイアウト
				LinearLayout paramCircleLayout = (LinearLayout)view.findViewById(ICON_LAYOUT);
				// The icon column is rebuilt on every bind with an invisible placeholder that only
				// reserves paramIconSize.
				ImageView imageView = new ImageView(context);
				paramCircleLayout.removeAllViews();
				imageView.setVisibility(View.INVISIBLE);
				LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(paramIconSize, paramIconSize);
				iconParams.gravity  = Gravity.LEFT;
				paramCircleLayout.addView(imageView, iconParams);
				
					//アイテムサイズ
					int itemWidth = width - imageFrame.getLayoutParams().width - addPadding - padding - paramPadding;
					
					LinearLayout paramLayout = (LinearLayout)view.findViewById(PARAM_LAYOUT);
					paramLayout.removeAllViews();
					
					//テキスト表示可能な残り行数
					int paramCount = 2;
					
					if(item.parameterList != null) {
						for(ParameterData data : item.parameterList) {
							if(!TextUtils.isEmpty(data.type)) {
								// When type is non-empty, paramList must be non-null. An "initial"
								// entry uses one row whatever its size, and any other type uses
								// one row per entry.
								int count = data.paramList.size();
								if(data.type.equals("initial")) {
									paramCount -= 1;
								}
								else {
									paramCount -= count;
								}
							}
						}
					}
					
					if(paramCount > 0 && item.text != null) {
						TextView text = new TextView(context);
						text.setMinLines(1);
						text.setMaxLines(2);
						text.setGravity(Gravity.BOTTOM);
						text.setTextSize(TypedValue.COMPLEX_UNIT_PX, C.dpScale(11));
						text.setTextColor(Color.rgb(80, 80, 80));
						text.setEllipsize(TextUtils.TruncateAt.END);
						text.setText(item.text);
						
						paramLayout.addView(text);
						text.getLayoutParams().width = itemWidth;
					}
						
						if(item.parameterList != null) {
							paramLayout.addView(createParameterFrame(item.parameterList, themeColor, itemWidth, true));
						}
				
				Paint paint = new Paint();
				paint.setTextSize(C.spScale(16));
				Paint.FontMetrics fontMetrics = paint.getFontMetrics();
				
				int rightHeight = 0;
				// The row is at least as tall as the icon plus one text line, or the text column
				// if that is taller. The parameter area, width / 60 and the padding are added on
				// top.
				rightHeight = Math.max(dashView.getLayoutParams().height + ((LinearLayout.LayoutParams)dashView.getLayoutParams()).topMargin +
						((LinearLayout.LayoutParams)dashView.getLayoutParams()).bottomMargin
						+ (subNameView.getLayoutParams().height + nameText.getLayoutParams().height),
						paramIconSize + (int)(fontMetrics.bottom - fontMetrics.top + C.dpScale(2)));
				
				rightHeight += paramLayout.getLayoutParams().height + (width/60);
				rightHeight += padding;
				
				View tapView = view.findViewById(998);
				// The tap and lock overlays both get the computed height so they cover the whole
				// row.
				tapView.getLayoutParams().height = rightHeight;
				
				//ロックイメージ
				View lockView = view.findViewById(999);
				lockView.getLayoutParams().height = rightHeight;
				
				// The overlay is shown only for a lockFlag of exactly "1". Null or any other value
				// hides it.
				if("1".equals(item.lockFlag)) {
					lockView.setVisibility(View.VISIBLE);
				}
				else {
					lockView.setVisibility(View.GONE);
				}
			
			return view;
		}
	}
	
	private static class CategoryHeaderView extends FrameLayout {
		public static interface OnClickHeader {
			void onClick(CategoryHeaderView parent, View v);
		}
		LinearLayout _layout;
		HorizontalScrollView _scroller;
		private static final int ID_FOCUS		= 100;
		private static final int ID_TEXT		= 101;
		private static final int ID_ICON		= 102;
		private GradientDrawable _select_tab_back;
		View _colorBar;
		Handler _handler;
		
		int _labelHeight;
		
		CategoryHeaderView(Context context) {
			super(context);
			
			int dim = (int) C.dpScale(4);
			_select_tab_back = new GradientDrawable();
			_select_tab_back.setStroke(0, 0);
			_select_tab_back.setCornerRadii(new float[] {dim,dim,dim,dim,dim,dim,dim,dim});
			_scroller = new HorizontalScrollView(getContext());
			_scroller.setHorizontalScrollBarEnabled(false);
			_layout = new LinearLayout(getContext());
			_scroller.addView(_layout, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			addView(_scroller,
					new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
			
			_colorBar = null;
			
			setBackgroundColor(Color.TRANSPARENT);
			_layout.setOrientation(LinearLayout.HORIZONTAL);
			
			_handler = new Handler();
		}
		/**
		 * Call this before addLabel, because the label text size is read from _labelHeight when
		 * the label is built.
		 */
		public void setLabelHeight(int height) {
			_labelHeight = height;
		}
		void clearLabel() {
			_layout.removeAllViews();
		}
		FrameLayout addLabel(String str, String imageUrl, int color, final OnClickHeader listener) {
			FrameLayout layout = new FrameLayout(getContext());
			layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A null listener makes the label ignore clicks.
					if(listener != null) {
						listener.onClick(CategoryHeaderView.this, v);
					}
				}
			});
			ImageView iv = new ImageView(getContext());
			iv.setId(ID_FOCUS);
			iv.setTag(new Integer(color));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			FrameLayout.LayoutParams img_layout = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			img_layout.leftMargin = (int)C.dpScale(4);
			img_layout.rightMargin = (int)C.dpScale(4);
			img_layout.topMargin = (int)C.dpScale(8);
			img_layout.bottomMargin = (int)C.dpScale(8);
			layout.addView(iv, img_layout);
			
			//画像サイズ
			int lpWidth = (int)C.dpScale(30);
			int lpHeight = (int)C.dpScale(30);
			
			LinearLayout linearLayout = new LinearLayout(getContext());
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			//アイコンイメージ
			AsyncImageView imageView = new AsyncImageView(getContext());
			imageView.setId(ID_ICON);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			MyApplication.setImageURL(imageView, imageUrl, 0);
			
			//画像サイズ
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(lpWidth, lpHeight);
			params.gravity = Gravity.CENTER_VERTICAL;
			linearLayout.addView(imageView, params);

			// The icon view is still added when there is no URL, but it is hidden so it takes no
			// space.
			if(TextUtils.isEmpty(imageUrl)) {
				imageView.setVisibility(View.GONE);
			}

			TextView textView = new TextView(getContext());
			textView.setId(ID_TEXT);
			
			if(!TextUtils.isEmpty(str)) {
				textView.setText(str);
			}
			FONT.setTextFontMode(textView, 0, 1);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, _labelHeight);
			textView.setTextColor(Color.GRAY);
			textView.setGravity(Gravity.CENTER);
			
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			textParams.gravity = Gravity.CENTER_VERTICAL;
			linearLayout.addView(textView, textParams);
			
			img_layout = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			img_layout.gravity = Gravity.CENTER;
			
			layout.addView(linearLayout, img_layout);
			
			//最長行の幅に合わせてラベル幅を決める
			String longStr = textView.getText().toString();
			int textWidth = (int)textView.getTextSize();
			TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTextSize(textWidth);
			FONT.setPaintFontMode(textPaint, 0);
			
			String[] lineStr = longStr.split("\n");
			float maxWidth = 0.0f;
			for(String line : lineStr) {
				float width = textPaint.measureText(line + "  ");
				if(width > maxWidth) {
					maxWidth = width;
				}
			}
			
			int addSpace = (int)C.dpScale(20);
			// The width is the widest line plus two spaces, times 1.1, plus addSpace. A maxWidth
			// of 100 with addSpace 20 gives 130, and an icon adds lpWidth on top.
			int reWidth = (int)(maxWidth * 1.1f) + addSpace;
			
			if(!TextUtils.isEmpty(imageUrl)) {
				reWidth += lpWidth;
			}
			
			if(reWidth < (C.DEVICE_WIDTH/8)) {
				reWidth = (C.DEVICE_WIDTH/8);
			}
			
			//テキストなしの場合はアイコン幅に合わせる
			if(TextUtils.isEmpty(str) && !TextUtils.isEmpty(imageUrl)) {
				reWidth = (int)(lpWidth * 2.2f);
			}
			
			// The label id equals its child position, and selectLabel looks labels up by id 0 to
			// n-1. Ids stay matched only if labels are appended after clearLabel and never removed
			// one by one.
			layout.setId(_layout.getChildCount());
			LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(reWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			// Weight shares any spare scroller width among labels when together they are narrower
			// than the screen.
			labelParams.weight = 1.0f;
			_layout.addView(layout, labelParams);
			return layout;
		}
		void selectLabel(int index) {
			View v = null;
			for(int i=0; i<_layout.getChildCount(); ++i) {
				v = _layout.findViewById(i);
				if(v == null) continue;
				TextView tv = (TextView)v.findViewById(ID_TEXT);
				ImageView label = (ImageView)v.findViewById(ID_FOCUS);
				ImageView icon = (ImageView)v.findViewById(ID_ICON);
				if(i == index) {
					tv.setTextColor(Color.WHITE);
					icon.setColorFilter(null);
					Object o = label.getTag();
					// The tag must be the Integer color stored by addLabel, or this cast fails.
					int c = ((Integer)o).intValue();
					// One drawable is shared by all labels. It is re-colored here and attached
					// only to the selected label, while the others are cleared to null.
					_select_tab_back.setColor(c);
					label.setImageDrawable(_select_tab_back);
					if(_colorBar != null) {
						_colorBar.setBackgroundColor(c);
					}
				} else {
					tv.setTextColor(Color.GRAY);
					// Unselected labels use grey text and a grey multiply tint on the icon. The
					// selected label gets white text and no tint.
					icon.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
					label.setImageDrawable(null);
				}
			}
			v = _layout.findViewById(index);
			if(v != null) {
				//選択ラベルを中央にスクロール
				int scrollWidth = v.getWidth() / 2 + v.getLeft() - C.DEVICE_WIDTH / 2;
				_scroller.smoothScrollTo(scrollWidth, 0);
			}
		}
	}

	//--------------------------------------------------------------------------
	/**
	 * カスタム詳細画面データの解析
	 *
	 * @param e	カスタム詳細画面データ ノード
	 * @return カスタム詳細画面データ
	 */
	//--------------------------------------------------------------------------
    private CustomDetailData parseCustomDetailData(Element e)
    {
    	// Every lookup here uses getElementsByTagName, which searches all descendants in document
    	// order, not only direct children, and item(0) takes the first match at any depth. A
    	// missing attribute comes back from getAttribute as an empty string, not null.
    	CustomDetailData data = new CustomDetailData();
		Element child1;
		Element child2;
		Element child3;
		Element child4;
		int i;
		int j;

		NodeList nlist1 = null;
		NodeList nlist2 = null;
		NodeList nlist3 = null;

		//CommonInfo
		Element commonInfo = (Element)e.getElementsByTagName("COMMON_INFO").item(0);
		// COMMON_INFO is used without a null check, so the page must contain one.
		data.categoryId = commonInfo.getAttribute("CATEGORY_ID");
		data.contentId = commonInfo.getAttribute("CONTENT_ID");
		data.name = commonInfo.getAttribute("NAME");
		data.itemId = commonInfo.getAttribute("ITEM_ID");
		data.updDate = DateUtl.strToMillis(commonInfo.getAttribute("UPD_DATE"), "yyyy-MM-dd HH:mm:ss");


		Element backImage = (Element)commonInfo.getElementsByTagName("BACK_IMAGE").item(0);
		if (backImage != null)
		{
			data.backImageUrl = backImage.getAttribute("URL");
		}

		Element theme = (Element)commonInfo.getElementsByTagName("THEME").item(0);
		if (theme != null)
		{
			// Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB. An empty or
			// unrecognized COLOR throws IllegalArgumentException out of this method.
			data.themeColor = Color.parseColor(theme.getAttribute("COLOR"));
		}
		else
		{
			// This fallback color is also what parseParameterData receives when THEME is absent.
			data.themeColor = Color.GRAY;
		}

		//ARTICLE_URL
		Element articleUrl = (Element) commonInfo.getElementsByTagName("ARTICLE_URL").item(0);
		// ARTICLE_URL is kept only when the element has content. An empty element leaves
		// articleUrl unset.
		if (articleUrl != null && articleUrl.getFirstChild() != null)
		{
			data.articleUrl = getNodeValue(articleUrl);
		}

		//GOOD
		Element good = (Element)commonInfo.getElementsByTagName("GOOD").item(0);
		if(good != null)
		{
			data.goodEnable = true;

			try
			{
				// A missing POINT arrives as an empty string and lands here as 0, the same as a
				// non-numeric value. goodEnable stays true either way.
				data.goodPoint =  Integer.parseInt(good.getAttribute("POINT"));
			}
			catch(NumberFormatException exception)
			{
				data.goodPoint =  0;
			}

		}


		//MainImage
		Element mainImage = (Element)e.getElementsByTagName("MAIN_IMAGE").item(0);
		if (mainImage != null)
		{
			CustomDetailImageData imageData = new CustomDetailImageData();

			String zoom_f = mainImage.getAttribute("ZOOM_F");
			// Only ZOOM_F equal to "1" enables zoom. A missing attribute comes back empty, so zoom
			// stays false.
			if (zoom_f != null && zoom_f.equals("1"))
			{
				imageData.zoom = true;
			}

			nlist2 = mainImage.getElementsByTagName("IMAGE");
			if (nlist2 != null && nlist2.getLength() > 0)
			{
				imageData.imageList = new ArrayList<DetailImageData>();

				for(j = 0; j < nlist2.getLength(); j++)
				{
					child2 = (Element)nlist2.item(j);

					DetailImageData iData = new DetailImageData();

					iData.url = child2.getAttribute("URL");

					child3 = (Element)child2.getElementsByTagName("CAPTION").item(0);
					if (child3 != null && child3.getFirstChild() != null)
					{
						iData.caption = getNodeValue(child3);
					}

					imageData.imageList.add(iData);

					// The first IMAGE also supplies the list fields mainImageUrl and text_s.
					// text_s stays null when that image has no caption.
					if (j == 0)
					{
						// 最初の画像
						data.mainImageUrl = iData.url;
						data.text_s = iData.caption;
					}
				}
			}

			data.mainImageData = imageData;
		}


		// タイトルデータ
		Element title = (Element)e.getElementsByTagName("TITLE").item(0);
		if (title != null)
		{
			TitleData titleData = new TitleData();

			child1 = (Element)title.getElementsByTagName("NAME").item(0);
			if (child1 != null && child1.getFirstChild() != null)
			{
				titleData.name = getNodeValue(child1);
			}

			child1 = (Element)title.getElementsByTagName("SUB_NAME").item(0);
			if (child1 != null && child1.getFirstChild() != null)
			{
				titleData.subName = getNodeValue(child1);
			}

			child1 = (Element)title.getElementsByTagName("TEXT_HEAD").item(0);
			if (child1 != null)
			{
				titleData.textHeadData = new TextHeadData();

				titleData.textHeadData.text = child1.getAttribute("TEXT");

				// A TEXT_HEAD without COLOR is drawn in red. A present COLOR goes through
				// Color.parseColor under the same rules as THEME.
				if(TextUtils.isEmpty(child1.getAttribute("COLOR")) == true)
				{
					titleData.textHeadData.color = Color.RED;
				}
				else
				{
					titleData.textHeadData.color = Color.parseColor(child1.getAttribute("COLOR"));
				}
			}

			// This runs after THEME is read, so parameters receive the theme color, or Color.GRAY
			// when THEME is absent.
			titleData.parameterList = parseParameterData(title, data.themeColor);

			String sealValue = title.getAttribute("SEAL");
			// SEAL disables the seal only when it is exactly "0". A missing value or any other
			// value keeps the default true.
			if(TextUtils.isEmpty(sealValue) == false && sealValue.equals("0"))
			{
				titleData.enableSeal = false;
			}

			String titleDispValue = title.getAttribute("NODISPLAY");
			// NODISPLAY hides the title only when it is exactly "1".
			if(TextUtils.isEmpty(titleDispValue) == false && titleDispValue.equals("1"))
			{
				titleData.disableTitle = true;
			}

			//SPOT
			child1 = (Element)title.getElementsByTagName("SPOT").item(0);
			if(child1 != null)
			{
				SpotData.SpotParseData spotData = new SpotData.SpotParseData();

				// These are the SpotParseData defaults for a single inline SPOT: version 1, empty
				// strings and transparent colors. The map and add_info branches repeat the same
				// block, so keep the three in step.
				spotData.version = 1;
				spotData.apiVersion = "";
				spotData.name = "";
				spotData.id = "";
				spotData.expireLimit = "";
				spotData.baseUrl = "";
				spotData.logoRequest = "";
				spotData.logoCacheName = "";
				spotData.headerTextColor = Color.TRANSPARENT;
				spotData.headerBackColor = Color.TRANSPARENT;
				spotData.listTextColor = Color.TRANSPARENT;
				spotData.listBackColor = Color.TRANSPARENT;

				SpotData.PointParseData pointData = SpotData.parse_spot(child1, null, spotData);

				// The spot built here holds exactly one point, the one parsed from this SPOT.
				spotData.pointList.add(pointData);

				titleData.spotData = spotData;
			}

			data.titleData = titleData;
		}


		//バナーデータ
		Element banner = (Element)e.getElementsByTagName("BANNER").item(0);
		if (banner != null)
		{
			// Only the first BANNER in document order is examined. If it is not a direct child of
			// ROOT, bannerData stays unset even when a later BANNER sits under ROOT.
			if(banner.getParentNode().getNodeName().equals("ROOT"))
			{
				BannerData bannerData = new BannerData();
				bannerData.id = banner.getAttribute("ID");
				bannerData.imageUrl = banner.getAttribute("IMAGE_URL");
				bannerData.targetUrl = banner.getAttribute("TARGET_URL");
				bannerData.name = banner.getAttribute("NAME");
				bannerData.target = banner.getAttribute("TARGET");
				bannerData.categoryId = banner.getAttribute("CATEGORY_ID");
				bannerData.contentId = banner.getAttribute("CONTENT_ID");
				bannerData.specialEventId = banner.getAttribute("SPECIAL_EVENT_ID");
				bannerData.itemId = banner.getAttribute("ITEM_ID");
				child1 = (Element)banner.getElementsByTagName("REQUEST").item(0);
				if (child1 != null)
				{
					bannerData.paramName = child1.getAttribute("PARAM_NAME");
					bannerData.paramValue = child1.getAttribute("PARAM_VALUE");
				}
				data.bannerData = bannerData;
			}
		}

		//カスタムタグリスト
		child1 = (Element)e.getElementsByTagName("CUSTOM_TAG_LIST").item(0);
		if (child1 != null)
		{
			nlist1 = child1.getElementsByTagName("CUSTOM_TAG");
			if (nlist1 != null && nlist1.getLength() > 0)
			{
				// A list already present on the shared detail data is reused and appended to. A
				// new list is created only when the field is null.
				if (data.customTagList == null)
				{
					data.customTagList = new ArrayList<CustomTagData>();
				}

				for(i = 0; i < nlist1.getLength(); i++)
				{
					CustomTagData customTagData = new CustomTagData();

					child2 = (Element)nlist1.item(i);

					customTagData.name = child2.getAttribute("NAME");
					customTagData.target = child2.getAttribute("TARGET");
					customTagData.lockFlag = child2.getAttribute("LOCK_F");

					child2 = (Element)child2.getElementsByTagName("REQUEST").item(0);
					customTagData.paramName = child2.getAttribute("PARAM_NAME");
					customTagData.paramValue = child2.getAttribute("PARAM_VALUE");

					data.customTagList.add(customTagData);
				}
			}
		}


		// 詳細アイテムの解析
		boolean tempSetFlag = false;
		nlist1 = e.getElementsByTagName("CUSTOM");
		if (nlist1 != null && nlist1.getLength() > 0)
		{
			for(i = 0; i < nlist1.getLength(); i++)
			{
				CategoryDetailItem item = new CategoryDetailItem();

				Element customTag = (Element)nlist1.item(i);

				// TYPE selects which of the fields below get filled. The rest of the item stays
				// null.
				item.type = customTag.getAttribute("TYPE");
				item.name = customTag.getAttribute("NAME");

				child1 = (Element)customTag.getElementsByTagName("TEXT").item(0);
				if (child1 != null && child1.getFirstChild() != null)
				{
					item.text = getNodeValue(child1);
					// text_l takes the TEXT of the first CUSTOM that has one, whatever its TYPE.
					// Later items never replace it.
					if (!tempSetFlag)
					{
						tempSetFlag = true;
						data.text_l = item.text;
					}
				}

				// An empty TYPE skips all type-specific parsing, but the item is still added to
				// itemList.
				if (!TextUtils.isEmpty(item.type))
				{
					//画像
					if (item.type.equals("image"))
					{
						item.imageUrl = customTag.getAttribute("URL");
						item.imageWidth = customTag.getAttribute("WIDTH");
						item.imageHeight = customTag.getAttribute("HEIGHT");
					}
					else if (item.type.equals("remarks"))
					{
						//備考


						item.layout = customTag.getAttribute("LAYOUT");

						RemarksData remarksData = new RemarksData();

						child2 = (Element)customTag.getElementsByTagName("IMAGE").item(0);
						if (child2 != null)
						{
							remarksData.imageUrl = child2.getAttribute("URL");
						}

						child2 = (Element)customTag.getElementsByTagName("TITLE").item(0);
						if (child2 != null && child2.getFirstChild() != null)
						{
							remarksData.name = getNodeValue(child2);
						}

						child2 = (Element)customTag.getElementsByTagName("TEXT").item(0);
						if (child2 != null && child2.getFirstChild() != null)
						{
							remarksData.text = getNodeValue(child2);
						}

						item.remarksData = remarksData;
					}
					else if (item.type.equals("remarks_custom"))
					{
						// 備考(カスタム)

						nlist2 = customTag.getElementsByTagName("DATA");
						if (nlist2 != null && nlist2.getLength() > 0)
						{
							item.remarksCustomData = new RemarksCustomData();
							item.remarksCustomData.dataList = new ArrayList<RemarksCustomItem>();

							for(j = 0; j < nlist2.getLength(); j++)
							{
								RemarksCustomItem remarksCustomItem = new RemarksCustomItem();

								child2 = (Element)nlist2.item(j);

								remarksCustomItem.type = child2.getAttribute("TYPE");
								remarksCustomItem.imageUrl = child2.getAttribute("URL");
								remarksCustomItem.imageWidth = child2.getAttribute("WIDTH");
								remarksCustomItem.imageHeight = child2.getAttribute("HEIGHT");
								remarksCustomItem.lockFlag = child2.getAttribute("LOCK_F");

								// The text is the DATA element's own content and stays null for an
								// empty DATA.
								if (child2 != null && child2.getFirstChild() != null)
								{
									remarksCustomItem.text = getNodeValue(child2);
								}

								item.remarksCustomData.dataList.add(remarksCustomItem);
							}
						}
					}
					else if (item.type.equals("map"))
					{
						// Map items take TEXT from the attribute and replace any TEXT child read
						// above. text_l may already hold that child's text.
						item.text = customTag.getAttribute("TEXT");
						child2 = (Element)customTag.getElementsByTagName("SPOT").item(0);

						SpotData.SpotParseData spotData = new SpotData.SpotParseData();

						spotData.version = 1;
						spotData.apiVersion = "";
						spotData.name = "";
						spotData.id = "";
						spotData.expireLimit = "";
						spotData.baseUrl = "";
						spotData.logoRequest = "";
						spotData.logoCacheName = "";
						spotData.headerTextColor = Color.TRANSPARENT;
						spotData.headerBackColor = Color.TRANSPARENT;
						spotData.listTextColor = Color.TRANSPARENT;
						spotData.listBackColor = Color.TRANSPARENT;

						SpotData.PointParseData pointData = SpotData.parse_spot(child2, null, spotData);

						spotData.pointList.add(pointData);

						item.spotData = spotData;

					}
					else if (item.type.equals("parameter"))
					{
						// パラメータ

						item.parameterList = parseParameterData(customTag, data.themeColor);
					}
					else if (item.type.equals("weather"))
					{
						// 天気

						nlist2 = customTag.getElementsByTagName("WEATHER");
						if (nlist2 != null && nlist2.getLength() > 0)
						{
							item.weatherList = new ArrayList<CategoryDetailWeatherData>();

							for(j = 0; j < nlist2.getLength(); j++)
							{
								child2 = (Element)nlist2.item(j);

								CategoryDetailWeatherData weatherData = new CategoryDetailWeatherData();

								weatherData.title = child2.getAttribute("TITLE");
								weatherData.item.weatherCodeNative = child2.getAttribute("WEATHER_CODE_NATIVE");

								child3 = (Element)child2.getElementsByTagName("AREA").item(0);
								// AREA, TEMPERATURE and RAIN are read without null checks, so each
								// WEATHER must contain them. HUMIDITY is the only optional child.
								weatherData.item.areaCode = child3.getAttribute("AREA");
								String area_name = child3.getAttribute("AREA_NAME");
								String area_name_mm = child3.getAttribute("AREA_NAME_MM");

								weatherData.item.areaName = MyApplication.selectLang(area_name, area_name_mm);

								child3 = (Element)child2.getElementsByTagName("TEMPERATURE").item(0);
								weatherData.item.max = child3.getAttribute("MAX");
								weatherData.item.min = child3.getAttribute("MIN");
								weatherData.item.temp = child3.getAttribute("VALUE");

								child3 = (Element)child2.getElementsByTagName("RAIN").item(0);
								weatherData.item.rain = child3.getAttribute("PERCENT");

								child3 = (Element)child2.getElementsByTagName("HUMIDITY").item(0);
								if (child3 != null)
								{
									weatherData.item.humidity = child3.getAttribute("VALUE");
								}
								else
								{
									// A WEATHER without HUMIDITY shows "-".
									weatherData.item.humidity= "-";
								}

								// This must run after WEATHER_CODE_NATIVE is stored, since base is
								// derived from it.
								weatherData.item.base = WeatherManager.getWeatherBase(weatherData.item.weatherCodeNative);

								item.weatherList.add(weatherData);
							}
						}
					}
					else if (item.type.equals("add_info"))
					{
						// 詳細 付随情報

						boolean setImageList = false;

						nlist2 = customTag.getElementsByTagName("ADD_INFO");
						if (nlist2 != null && nlist2.getLength() > 0)
						{
							item.addInfoList = new ArrayList<AddInfoData>();

							for(j = 0; j < nlist2.getLength(); j++)
							{
								child2 = (Element)nlist2.item(j);

								AddInfoData addInfoData = new AddInfoData();
								addInfoData.name = child2.getAttribute("NAME");
								addInfoData.type = child2.getAttribute("TYPE");
								addInfoData.color = getCategoryColor2(child2.getAttribute("COLOR"));

								child3 = (Element)child2.getElementsByTagName("TEXT").item(0);
								if (child3 != null && child3.getFirstChild() != null)
								{
									addInfoData.text = getNodeValue(child3);
								}
								
								child3 = (Element)child2.getElementsByTagName("ICON").item(0);
								if (child3 != null)
								{
									addInfoData.iconUrl = child3.getAttribute("URL");
								}

								child3 = (Element)child2.getElementsByTagName("DETAIL_INFO_LIST").item(0);
								if (child3 != null)
								{
									addInfoData.detailInfoList = new ArrayList<DetailInfoData>();

									nlist3 = child3.getElementsByTagName("DETAIL_INFO");
									// A DETAIL_INFO_LIST with no entries still yields an empty,
									// non-null list.
									for(int k = 0; k < nlist3.getLength(); k++)
									{
										// child3 is reused inside the loop. Iteration stays
										// correct because the loop walks nlist3, not child3.
										child3 = (Element)nlist3.item(k);

										DetailInfoData detailInfoData = new DetailInfoData();

										detailInfoData.name = child3.getAttribute("NAME");

										child3 = (Element)child3.getElementsByTagName("TEXT").item(0);
										if (child3 != null && child3.getFirstChild() != null)
										{
											detailInfoData.text = getNodeValue(child3);
										}

										addInfoData.detailInfoList.add(detailInfoData);
									}
								}

								child3 = (Element)child2.getElementsByTagName("IMAGE_LIST").item(0);
								if (child3 != null)
								{
									addInfoData.imageList = new ArrayList<DetailImageData>();

									nlist3 = child3.getElementsByTagName("IMAGE");
									for(int k = 0; k < nlist3.getLength(); k++)
									{
										// child3 is reused here as well, and the loop is driven by
										// nlist3 only.
										child3 = (Element)nlist3.item(k);

										DetailImageData detailImageInfoData = new DetailImageData();

										detailImageInfoData.url = child3.getAttribute("URL");

										child3 = (Element)child3.getElementsByTagName("CAPTION").item(0);
										detailImageInfoData.caption = getNodeValue(child3);

										addInfoData.imageList.add(detailImageInfoData);
									}
									// This is set even when the IMAGE_LIST holds no IMAGE. An
									// empty IMAGE_LIST still suppresses the root-level fallback
									// below.
									setImageList = true;
								}

								child3 = (Element)child2.getElementsByTagName("TARGET").item(0);
								if (child3 != null)
								{
									addInfoData.targetUrl = child3.getAttribute("URL");
								}

								child3 = (Element)child2.getElementsByTagName("SPOT").item(0);
								if (child3 != null)
								{
									SpotData.SpotParseData spotData = new SpotData.SpotParseData();

									spotData.version = 1;
									spotData.apiVersion = "";
									spotData.name = "";
									spotData.id = "";
									spotData.expireLimit = "";
									spotData.baseUrl = "";
									spotData.logoRequest = "";
									spotData.logoCacheName = "";
									spotData.headerTextColor = Color.TRANSPARENT;
									spotData.headerBackColor = Color.TRANSPARENT;
									spotData.listTextColor = Color.TRANSPARENT;
									spotData.listBackColor = Color.TRANSPARENT;

									SpotData.PointParseData pointData = SpotData.parse_spot(child3, null, spotData);

									spotData.pointList.add(pointData);

									addInfoData.spotData = spotData;
								}

								child3 = (Element)child2.getElementsByTagName("VIDEO").item(0);
								if (child3 != null)
								{
									addInfoData.videoUrl = child3.getAttribute("URL");
								}

								child3 = (Element)child2.getElementsByTagName("PICTURE").item(0);
								if (child3 != null)
								{
									addInfoData.pictureName = child3.getAttribute("NAME");
									addInfoData.pictureUrl = child3.getAttribute("URL");
								}

								child3 = (Element)child2.getElementsByTagName("ITEM").item(0);
								if (child3 != null)
								{
									addInfoData.itemId = child3.getAttribute("ID");
								}

								child3 = (Element)child2.getElementsByTagName("URL_SCHEME").item(0);
								if (child3 != null)
								{
									nlist3 = child3.getElementsByTagName("URL");
									// Only the first URL and the first ANDROID_PACKAGE_NAME under
									// URL_SCHEME are used.
									child4 = (Element)nlist3.item(0);
									addInfoData.urlScheme = getNodeValue(child4);

									nlist3 = child3.getElementsByTagName("ANDROID_PACKAGE_NAME");
									child4 = (Element)nlist3.item(0);
									addInfoData.packageName = getNodeValue(child4);
								}

								child3 = (Element)child2.getElementsByTagName("ARTICLE").item(0);
								if (child3 != null)
								{
									addInfoData.article_target = child3.getAttribute("TARGET");
									addInfoData.article_category = child3.getAttribute("CATEGORY");
									addInfoData.article_id = child3.getAttribute("ID");

									child4 = (Element)child3.getElementsByTagName("REQUEST").item(0);
									if(child4 != null)
									{
										addInfoData.article_param_name = child4.getAttribute("PARAM_NAME");
										addInfoData.article_param_value = child4.getAttribute("PARAM_VALUE");
									}
								}

								item.addInfoList.add(addInfoData);
							}
						}

						// setImageList is reset for each CUSTOM. When no ADD_INFO in this item had
						// an IMAGE_LIST, the item falls back to the first IMAGE_LIST anywhere
						// under the root element e, not under this CUSTOM. Several add_info items
						// can therefore end up with the same images.
						if (!setImageList)
						{
							child2 = (Element) e.getElementsByTagName("IMAGE_LIST").item(0);
							if (child2 != null)
							{
								nlist3 = child2.getElementsByTagName("IMAGE");
								if (nlist3 != null && nlist3.getLength() > 0)
								{
									item.imageList = new ArrayList<DetailImageData>();

									for(int k = 0; k < nlist3.getLength(); k++)
									{
										child2 = (Element)nlist3.item(k);

										DetailImageData detailInfoData = new DetailImageData();

										detailInfoData.url = child2.getAttribute("URL");

										child2 = (Element)child2.getElementsByTagName("CAPTION").item(0);
										detailInfoData.caption = getNodeValue(child2);

										item.imageList.add(detailInfoData);
									}
								}
							}
						}
					}
					else if (item.type.equals("twitter"))
					{
						// Twitterデータ

						TwitterData twitterData = new TwitterData();

						child2 = (Element)customTag.getElementsByTagName("OFFICIAL").item(0);
						if(child2 != null)
						{
							String disp = child2.getAttribute("DISP");
							// Only DISP "1" turns display on. A missing OFFICIAL or COMMON leaves
							// its flag false and its string null.
							twitterData.officialDispFlag = "1".equals(disp);

							twitterData.officailSearchWord = child2.getAttribute("SEARCH_WORD");
						}

						child2 = (Element)customTag.getElementsByTagName("COMMON").item(0);
						if(child2 != null)
						{
							String disp = child2.getAttribute("DISP");
							twitterData.commonDispFlag = "1".equals(disp);

							twitterData.commonHashTag  = child2.getAttribute("HASH_TAG");
						}

						// The same object is shared by the page and the item. With several twitter
						// items, data.twitterData keeps the last one.
						data.twitterData = twitterData;
						item.twitterData = twitterData;
					}
					else if (item.type.equals("shop"))
					{
						// ショップアイテム解析
						data.shopItemList = parseShopItem(customTag);
					}
					else if (item.type.equals("spot"))
					{
						// スポット
						child2 = (Element)customTag.getElementsByTagName("SPOT").item(0);
						item.spotDetailData = SpotData.parseDetailData2(child2);
					}
					else if (item.type.equals("stamp"))
					{
						// スタンプ/トロフィーアイテム
					}
				}

				// Every CUSTOM is appended, including ones with an empty or unrecognized TYPE and
				// stamp items, which carry only type, name and text. Shop items keep their parsed
				// list on data.shopItemList, where the last shop item wins.
				data.itemList.add(item);
			}
		}

		child1 = (Element)e.getElementsByTagName("GET_INFO").item(0);
		if (child1 != null)
		{

			// GET_INFO is checked for SPECIAL_SPOT, TOUR and CALENDAR in that order. The first one
			// found sets getType to 0, 1 or 2, and the others are ignored. Its TEXT, IMAGE,
			// CAPTION and CAPTION_DONE are read without null checks, so each must be present, and
			// the text ones must be non-empty.
			child2 = (Element)child1.getElementsByTagName("SPECIAL_SPOT").item(0);
			if (child2 != null)
			{
				data.getId = child2.getAttribute("ID");
				data.getName = child2.getAttribute("NAME");
				data.getType = 0;
				child3 = (Element)child2.getElementsByTagName("TEXT").item(0);
				data.getText = child3.getFirstChild().getNodeValue();
				child3 = (Element)child2.getElementsByTagName("IMAGE").item(0);
				data.getImageUrl = child3.getAttribute("URL");
				child3 = (Element)child2.getElementsByTagName("CAPTION").item(0);
				data.getCaption = child3.getFirstChild().getNodeValue();
				child3 = (Element)child2.getElementsByTagName("CAPTION_DONE").item(0);
				data.getCaptionDone = child3.getFirstChild().getNodeValue();
			}
			else
			{
				child2 = (Element)child1.getElementsByTagName("TOUR").item(0);
				if (child2 != null)
				{
					data.getId = child2.getAttribute("ID");
					data.getName = child2.getAttribute("NAME");
					data.getType = 1;
					child3 = (Element)child2.getElementsByTagName("TEXT").item(0);
					data.getText = child3.getFirstChild().getNodeValue();
					child3 = (Element)child2.getElementsByTagName("IMAGE").item(0);
					data.getImageUrl = child3.getAttribute("URL");
					child3 = (Element)child2.getElementsByTagName("CAPTION").item(0);
					data.getCaption = child3.getFirstChild().getNodeValue();
					child3 = (Element)child2.getElementsByTagName("CAPTION_DONE").item(0);
					data.getCaptionDone = child3.getFirstChild().getNodeValue();
				}
				else
				{
					child2 = (Element)child1.getElementsByTagName("CALENDAR").item(0);
					if (child2 != null)
					{
						data.getId = child2.getAttribute("ID");
						data.getName = child2.getAttribute("NAME");
						data.getType = 2;
						child3 = (Element)child2.getElementsByTagName("TEXT").item(0);
						data.getText = child3.getFirstChild().getNodeValue();
						child3 = (Element)child2.getElementsByTagName("IMAGE").item(0);
						data.getImageUrl = child3.getAttribute("URL");
						child3 = (Element)child2.getElementsByTagName("CAPTION").item(0);
						data.getCaption = child3.getFirstChild().getNodeValue();
						child3 = (Element)child2.getElementsByTagName("CAPTION_DONE").item(0);
						data.getCaptionDone = child3.getFirstChild().getNodeValue();
					}
				}
			}
		}


		return data;
	}


	private View createCustomItemFrame(final LinearLayout customDetail, final View.OnClickListener onClick, final int imageColor) {
		// The row height scales with screen width at 100 per 480, e.g. 480 gives 100 and 720 gives
		// 150.
		final int height = (100*width)/480;
		
		final LinearLayout customHorizontalContent = new LinearLayout(this);
		customHorizontalContent.setOrientation(LinearLayout.HORIZONTAL);
		customHorizontalContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height));

		/*カスタムディテールの背景*/
		final Shape shape = new Shape() {
			@Override
			public void draw(Canvas canvas, Paint paint) {
				paint.setColor(Color.WHITE);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(0, 0, width, height, paint);
				paint.setColor(Color.BLACK);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(1);
				// The edge lines are drawn one stroke width inside the top and bottom, so the
				// stroke stays within the bounds.
				final int lineWidth = (int) paint.getStrokeWidth();
				Path line = new Path();
				line.moveTo(0, lineWidth);
				line.lineTo(width, lineWidth);
				canvas.drawPath(line, paint);
				line.reset();
				line.moveTo(0, height-lineWidth);
				line.lineTo(width, height-lineWidth);
				canvas.drawPath(line, paint);
			}
		};
		final ShapeDrawable backGround = new ShapeDrawable(shape);
		customHorizontalContent.setBackground(backGround);
		
		final Paint paint = new Paint();
		paint.setStrokeWidth(1);
		final int lineWidth = (int) paint.getStrokeWidth();

		/*カスタムディテールの色の部分*/
		final View imageColorView = new View(this);
		customHorizontalContent.addView(imageColorView);

		final int colorWidth = (int) C.dpScale(9);
		// The colour strip is four stroke widths shorter than the row, leaving room for the two
		// edge lines (96 for a height of 100).
		imageColorView.setLayoutParams(new LinearLayout.LayoutParams(colorWidth, height-lineWidth*2*2));
		imageColorView.setBackgroundColor(imageColor);
		((LinearLayout.LayoutParams) imageColorView.getLayoutParams()).gravity = Gravity.LEFT| Gravity.CENTER_VERTICAL;
		
		final int chevronWidth = (int) C.dpScale(15);

		/*カスタムディテールのクリック可能な部分*/
		final FrameLayout frame = new FrameLayout(this);
		// The colour strip, this left margin, the frame and the chevron add up to the full width:
		// colorWidth + colorWidth + (width - 2*colorWidth - chevronWidth) + chevronWidth.
		LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(width - colorWidth*2 - chevronWidth, height);
		frameParams.leftMargin = colorWidth;
		frame.setLayoutParams(frameParams);
		customHorizontalContent.addView(frame);
		
		/*カスタムディテール本体*/
		customDetail.setOrientation(LinearLayout.HORIZONTAL);
		customDetail.setLayoutParams(frameParams);
		frame.addView(customDetail);
		
		final View button = new View(this);
		button.setLayoutParams(new LinearLayout.LayoutParams(width - colorWidth - chevronWidth, height - lineWidth*2*2));
		button.setBackgroundResource(R.drawable.normal_white_selector);
		frame.addView(button);
		((FrameLayout.LayoutParams) button.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
		button.setOnClickListener(onClick);
		
		/*カスタムディテールの矢印部分*/
		final ChevronView chevronView = new ChevronView(this, Gravity.CENTER_VERTICAL, Gravity.CENTER);
		chevronView.setLayoutParams(new LinearLayout.LayoutParams(chevronWidth, LinearLayout.LayoutParams.FILL_PARENT));
		chevronView.setTextColor(Color.DKGRAY);
		
		customHorizontalContent.addView(chevronView);

		return customHorizontalContent;
	}


	/*メイン画像（ID 102）とプログレスバー（ID 103）を持つ枠*/
	private View createMainImageItem() {
		final LinearLayout item = new LinearLayout(this);
		item.setOrientation(LinearLayout.VERTICAL);
		item.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		item.setGravity(Gravity.CENTER);
		
		final FrameLayout frame = new FrameLayout(this);
		frame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		item.addView(frame);
		
		final ImageView image = new ImageView(this);
		frame.addView(image);
		image.getLayoutParams().width = FrameLayout.LayoutParams.FILL_PARENT;
		image.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
		image.setId(102);
		
		final ProgressBar progress = new ProgressBar(this, null, android.R.attr.progressBarStyleInverse);
		frame.addView(progress);
		progress.getLayoutParams().width = FrameLayout.LayoutParams.WRAP_CONTENT;
		progress.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
		((FrameLayout.LayoutParams) progress.getLayoutParams()).gravity = Gravity.CENTER;
		progress.setId(103);
		
		return item;
	}


	private int updateCustomDetailIndex(final boolean up) {
		int index = 0;
		if (up) {
			// The container holds one extra child before and one after the picked items, so the
			// last valid pickUpIndex is childCount-3. The return value is 0 when the index moved,
			// 1 when it was already at the last item, and 2 when it was already at the first.
			if (pickUpIndex < customHorizontalContainer.getChildCount()-2-1) {
				pickUpIndex++;
			}
			else {
				index = 1;
			}
		}
		else {
			if (pickUpIndex > 0) {
				pickUpIndex--;
			}
			else {
				index = 2;
			}
		}
		return index;
	}


	private void updateCustomDetailData(final int duration) {	
		if (duration > 0) {
			// The scroll target centres the picked item, using the scaled item width
			// (int)(width*getPow()) after a leading offset of one full width. For example, width
			// 480, pow 0.8 and pickUpIndex 2 give 480 + 384*2 + (384-480)/2 = 1200.
			customHorizontalScrollView.smoothScrollTo(width+((int)(width * categoryCustomDetailScrollView.getPow())) * pickUpIndex + ((int)(width * categoryCustomDetailScrollView.getPow()) - width)/2, 0, duration);
		}
		else {
			customHorizontalScrollView.smoothScrollTo(width+((int)(width * categoryCustomDetailScrollView.getPow())) * pickUpIndex + ((int)(width * categoryCustomDetailScrollView.getPow()) - width)/2, 0);
		}

		if (mainImageCaption.getVisibility() == View.VISIBLE) {
			setMainImageCaptionDisappear(true, duration);
		}
		else {
			setMainImageCaptionAppear(duration);
		}
		autoPickUpMoveFlag = true;
		// Any earlier task is cancelled so that at most one UpdateCustomDetailTask is started from
		// here at a time.
		if (updateCustomDetailTask != null) {
			updateCustomDetailTask.cancel(true);
		}
		updateCustomDetailTask = new UpdateCustomDetailTask();
		updateCustomDetailTask.execute();
	}


	private void customDetailBothEnds(final boolean firstFlag) {
		// The body runs 200 ms later on the handler's thread. Scrolling, caption changes and task
		// restarts all happen there.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				handler.post(new Runnable() {				
					@Override
					public void run() {
						if (updateCustomDetailTask != null) {
							updateCustomDetailTask.cancel(true);
						}
						int duration = 1000; 
						// On the first call, the view jumps with duration 0 and the caption comes
						// from setMainImageCaptionFirst instead of a fade-out.
						if (firstFlag) {
							duration = 0;
						}
						if (customHorizontalScrollView != null) {
							customHorizontalScrollView.smoothScrollTo(width+((int)(width * categoryCustomDetailScrollView.getPow())) * pickUpIndex + ((int)(width * categoryCustomDetailScrollView.getPow()) - width)/2, 0, duration);
						}
						updateCustomDetailTask = new UpdateCustomDetailTask();
						updateCustomDetailTask.execute();
						
						if (!firstFlag) {
							setMainImageCaptionDisappear(true, duration);
						}
						else {
							setMainImageCaptionFirst();
						}
						autoPickUpMoveFlag = true;
						// categoryPageChanging is cleared only after the scroll and task restart
						// have been issued.
						categoryPageChanging = false;
					}
				});
			}
		}, 200);
	}


	private void setMainImageCaptionDisappear(final boolean appear, final int duration) {
		// Child pickUpIndex+1 is the picked item because child 0 is the leading extra child. Its
		// tag is the caption string set by createDetailFrame, not an image address.
		if (customHorizontalContainer != null && customHorizontalContainer.getChildAt(pickUpIndex + 1) != null) {
			final String imageURL = (String) customHorizontalContainer.getChildAt(pickUpIndex + 1).getTag();
			final String caption = mainImageCaption.getListText();
			// Newlines are ignored when comparing. The caption only fades out when the shown text
			// differs from the picked item's caption. A null current caption skips everything.
			if (caption != null && !caption.replaceAll("\n", "").equals(imageURL != null ? imageURL.replaceAll("\n", "") : imageURL)) {
				// If the caption is already animating or hidden, there is no fade-out, and the new
				// caption can appear straight away.
				if (mainImageCaption.getAnimation() != null || mainImageCaption.getVisibility() == View.INVISIBLE)
				{
					if (appear) {
						setMainImageCaptionAppear(duration);
					}
				} else {			
					final Animation alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_disappear);
					alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(final Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(final Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(final Animation animation) {
							mainImageCaption.setVisibility(View.INVISIBLE);
							if (appear) {
								setMainImageCaptionAppear(duration);
							}
						}
					});
					mainImageCaption.startAnimation(alphaAnimation);
				}
			}
		}
	}


	private void setMainImageCaptionAppear(final int duration) {
		// Unlike the other caption methods, this one does not null-check the container or the
		// child, so callers must make sure they exist.
		final String imageURL = (String) customHorizontalContainer.getChildAt(pickUpIndex + 1).getTag();
		if (imageURL != null) {
			mainImageCaption.clearText();
			mainImageCaption.reset();
			mainImageCaption.addText(imageURL);
			// A 0-to-0 alpha animation works here only as a timer. It keeps the caption invisible
			// for duration+500 ms (1500 ms for a 1000 ms scroll) before the fade-in starts.
			final AlphaAnimation a = new AlphaAnimation(0.0f, 0.0f);
			a.setDuration(duration + 500);
			a.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(final Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(final Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(final Animation animation) {
					mainImageCaption.setVisibility(View.VISIBLE);
					final Animation alphaAnimation = AnimationUtils.loadAnimation(TopPageActivity.this, R.anim.alpha_appear);
					alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(final Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(final Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(final Animation animation) {
							mainImageCaption.start();
						}
					});
					mainImageCaption.startAnimation(alphaAnimation);
				}
			});
			mainImageCaption.startAnimation(a);
		}
		else if(mainImageCaption.getVisibility() == View.INVISIBLE) {
			mainImageCaption.clearText();
			mainImageCaption.reset();
			mainImageCaption.setAnimation(null);
		}
	}


	private void setMainImageCaptionFirst() {
		if (customHorizontalContainer != null && customHorizontalContainer.getChildAt(1) != null) {
			final String imageURL = (String) customHorizontalContainer.getChildAt(1).getTag();
			if (imageURL != null) {
				final AlphaAnimation a = new AlphaAnimation(0.0f, 0.0f);
				// The first caption waits 700 ms (a 0-to-0 alpha timer) before it is filled and
				// faded in.
				a.setDuration(700);
				a.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(final Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(final Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(final Animation animation) {
						mainImageCaption.setVisibility(View.VISIBLE);
						mainImageCaption.clearText();
						mainImageCaption.reset();
						mainImageCaption.addText(imageURL);
						final Animation alphaAnimation = AnimationUtils.loadAnimation(TopPageActivity.this, R.anim.alpha_appear);
						alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(final Animation animation) {
							}
							
							@Override
							public void onAnimationRepeat(final Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(final Animation animation) {
								mainImageCaption.start();
							}
						});
						mainImageCaption.startAnimation(alphaAnimation);
					}
				});
				mainImageCaption.startAnimation(a);
			}
		}
	}


	private View createDetailFrame(final int index, final String imageURL, final String caption) {
		final LinearLayout img = (LinearLayout) createMainImageItem();
		// IDs 102 and 103 are the image and progress bar created by createMainImageItem.
		final ImageView view = (ImageView) img.findViewById(102);
		final ProgressBar progress = (ProgressBar) img.findViewById(103);
		img.setTag(caption);

		view.setBackgroundColor(Color.argb(0, 0, 0, 0));
		view.setHorizontalScrollBarEnabled(false);
		// The image is two thirds as tall as it is wide, e.g. 480 wide gives 320 tall.
		view.getLayoutParams().height = (width*2)/3;
		view.getLayoutParams().width = width;
		final Bitmap image = ImageCache.getImage(imageURL);
		if (image == null) {
			try {
				view.setTag(imageURL);
				new ImageGetTask(TopPageActivity.this, view, progress).execute(imageURL);
			} catch (final Exception e) {
				// If starting the download throws, the network error image is shown and the
				// spinner is hidden.
				e.printStackTrace();
				view.setImageResource(R.drawable.network_error);
				progress.setVisibility(View.GONE);
				view.setVisibility(View.VISIBLE);
			}
		}
		else {
			view.setImageBitmap(image);
			progress.setVisibility(View.GONE);
			view.setVisibility(View.VISIBLE);
		}
		
		// The update task restarts only when the frame being built is the currently picked item.
		if (pickUpIndex == index) {
			if (updateCustomDetailTask != null) {
				updateCustomDetailTask.cancel(true);
			}
			updateCustomDetailTask = new UpdateCustomDetailTask();
			updateCustomDetailTask.execute();
		}
		return img;
	}


	public void closeSealView() {
		// Nothing happens when there is no seal view or when sealViewClosingFlag is set.
		if (sealView != null && !sealViewClosingFlag) {
			final Animation hideAnimation = AnimationUtils.loadAnimation(this, R.anim.translate_right_out);
			hideAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(final Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(final Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(final Animation animation) {
					// The seal view is removed and nulled only after the slide-out animation ends.
					topPageFrame.removeView(sealView);
					sealView = null;
					headerView.updateRightButton(4);
				}
			});
			sealView.startAnimation(hideAnimation);
		}
	}


	private void customParamRelease() {
		if (customHorizontalScrollView != null) {
			customHorizontalScrollView.removeAllViews();
			customHorizontalScrollView.setVisibility(View.GONE);
			customHorizontalScrollView = null;
		}
		if (customHorizontalContainer != null) {
			final int childNum = customHorizontalContainer.getChildCount();
			// The first and last children are skipped because they are not image items. Every
			// child in between must contain view 102 from createMainImageItem.
			for (int i = 1; i < childNum -1; i++) {
				final ImageView imageView = (ImageView) customHorizontalContainer.getChildAt(i).findViewById(102);
				imageView.setImageDrawable(null);
			}
			customHorizontalContainer.removeAllViews();
			customHorizontalContainer.setVisibility(View.GONE);
			customHorizontalContainer = null;
		}
		if (categoryCustomDetailScrollView != null) {
			categoryCustomDetailScrollView.removeAllViews();
			categoryCustomDetailScrollView.setDispGone();
			categoryCustomDetailScrollView = null;
		}
		if (mainImageCaption != null) {
			mainImageCaption.clearText();
			mainImageCaption.reset();
			mainImageCaption = null;
		}
		// The running task is cancelled and dropped after the views it would update have been
		// released.
		if (updateCustomDetailTask != null) {
			updateCustomDetailTask.cancel(true);
			updateCustomDetailTask = null;
		}
	}

	/** カテゴリ詳細用項目作成 */
	private void setCustomDetailLayout(final CustomDetailData data) {
		log.c("", 10);

		log.i("_theater_detail_goto_flag="+_theater_detail_goto_flag);
		log.i("_theater_detail_return_flag="+_theater_detail_return_flag);
		log.i("_theater_detail_scroller="+_theater_detail_scroller);

		//リソースを開放する
		customParamRelease();

		GA.pushScreen("top");
		setScreen("Article");
		pickUpIndex = 0;
		// Requires a non-empty currentTopicList. The newest entry is marked as a custom detail.
		currentTopicList.get(currentTopicList.size()-1).setCustomDetailFlag(true);

		// The theme colour is used as the colour of every bar, line, caption and border below.
		int detailViewMode = data.themeColor;
		DatabaseOpenHelper databaseOpenHelper = DatabaseOpenHelper.getInstance(this);

		FrameLayout frame = new FrameLayout(this);

		LinearLayout containerLayout = new LinearLayout(this);
		LinearLayout.LayoutParams containerLayoutParam = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		containerLayoutParam.gravity = Gravity.TOP;
		containerLayout.setOrientation(LinearLayout.VERTICAL);
		containerLayout.setLayoutParams(containerLayoutParam);

		//表示領域の高さ
		int adHeight = (int)(C.DEVICE_HEIGHT - topBarHeight - buttonHeight);
		//バナー
		FrameLayout bannerLayout = new FrameLayout(this);
		containerLayout.addView(bannerLayout);
		bannerLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
		bannerLayout.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
		bannerLayout.setBackgroundColor(Color.BLACK);
		AsyncImageView bannerImage = new AsyncImageView(this);
		bannerLayout.addView(bannerImage);
		bannerImage.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
		bannerImage.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
		final View bannerPushView = new View(this);
		bannerLayout.addView(bannerPushView);
		bannerPushView.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
		bannerPushView.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
		bannerPushView.setBackgroundResource(R.drawable.normal_white_selector);
		if(data.bannerData != null) {
			GA.obj().category("Screen").action("Show").label(data.bannerData.id).send();

			bannerImage.setAdjustViewBounds(true);
			bannerImage.requestImageCache(data.bannerData.imageUrl);
			// The banner height keeps a 320:50 ratio (112 px at width 720) and is subtracted from
			// the visible height.
			bannerLayout.getLayoutParams().height = width*50/320;
			adHeight -= bannerLayout.getLayoutParams().height;
			bannerPushView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GA.obj().category("Banner").action("Select").label(data.bannerData.id).send();

					if("list".equals(data.bannerData.target) || "list_custom".equals(data.bannerData.target)) {
						// scrollFlag, or a showing progress dialog, drops taps while a navigation
						// is already under way. Each navigating branch sets the flag before
						// starting.
						if(scrollFlag || progressDialog != null && progressDialog.isShowing())
							return;
						scrollFlag = true;
						String url = MyApplication.getServerUrl("category_search");
						url += "?ctl=category_search";
						String param = "&"+data.bannerData.paramName+"="+data.bannerData.paramValue;
						addParamAndCategorySearch(data.bannerData.name, param, url, null, true, false);
					}
					else if("detail".equals(data.bannerData.target) || "detail_custom".equals(data.bannerData.target)) {
						if(scrollFlag || progressDialog != null && progressDialog.isShowing())
							return;
						scrollFlag = true;
						showCategoryDetail(data.bannerData.name, data.bannerData.categoryId, data.bannerData.contentId, true);
					}
					else if("special_top".equals(data.bannerData.target)) {
						if(scrollFlag || progressDialog != null && progressDialog.isShowing())
							return;
						scrollFlag = true;
						showSpecialTop(data.bannerData.name, data.bannerData.specialEventId, true);
					}
					else if("shop".equals(data.bannerData.target)) {
						MyApplication.fromHomeFlag = true;
						goto_shop(data.bannerData);
					}
					else {
						Uri uri = Uri.parse(data.bannerData.targetUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				}
			});
		} else {
			bannerLayout.setVisibility(View.GONE);
		}

		FrameLayout scrollFrame = new FrameLayout(this);
		scrollFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		//詳細画面用スクロールビュー
		categoryCustomDetailScrollView = new CategoryCustomDetailScrollView(this);
		FrameLayout.LayoutParams categoryDetailScrollViewParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		categoryDetailScrollViewParam.gravity = Gravity.TOP;
		categoryCustomDetailScrollView.setLayoutParams(categoryDetailScrollViewParam);
		categoryCustomDetailScrollView.setId(101);

		//画像スクロール用スクローラ
		customHorizontalScrollView = new CustomHorizontalScrollView(this, null);
		// The pickup strip is two-thirds of the width high (480 px at width 720). Each image item
		// uses the same height.
		FrameLayout.LayoutParams customHorizontalScrollViewParam = new FrameLayout.LayoutParams(width, width*2/3);
		customHorizontalScrollViewParam.gravity = Gravity.TOP;
		customHorizontalScrollView.setHorizontalScrollBarEnabled(false);
		customHorizontalScrollView.setLayoutParams(customHorizontalScrollViewParam);
		customHorizontalScrollView.setBackgroundColor(Color.BLACK);
		// The initial offset skips the leading padding item: width + (width*pow - width)/2. At
		// width 720 and pow 1.2 that is 720 + 72 = 792.
		customHorizontalScrollView.smoothScrollTo(width+((int)(width*categoryCustomDetailScrollView.getPow())-width)/2, 0);
		customHorizontalScrollView.setFadingEdgeLength(0);
		scrollFrame.addView(customHorizontalScrollView);

		//画像のコンテナ
		customHorizontalContainer = new LinearLayout(this);
		customHorizontalScrollView.addView(customHorizontalContainer);
		customHorizontalContainer.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
		customHorizontalContainer.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
		customHorizontalContainer.setOrientation(LinearLayout.HORIZONTAL);

		//画像のキャプション
		mainImageCaption = new CustomTextView(this);
		scrollFrame.addView(mainImageCaption);
		mainImageCaption.getLayoutParams().width = width;
		mainImageCaption.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
		((FrameLayout.LayoutParams)mainImageCaption.getLayoutParams()).gravity = Gravity.BOTTOM;
		// The mask keeps the theme colour's RGB and caps its alpha at 0x99. Opaque 0xFFE04020
		// becomes 0x99E04020.
		mainImageCaption.setBackgroundColor(0x99ffffff&detailViewMode);
		mainImageCaption.setTextColor(Color.WHITE);
		mainImageCaption.setTextSize(16);
		mainImageCaption.setPadding((int)C.dpScale(10), (int)C.dpScale(3), (int)C.dpScale(10), (int)C.dpScale(3));
		mainImageCaption.setVisibility(View.INVISIBLE);

		//詳細本文用のレイアウト
		LinearLayout detailContainerLayout = new LinearLayout(this);
		categoryCustomDetailScrollView.addView(detailContainerLayout);
		detailContainerLayout.setOrientation(LinearLayout.VERTICAL);
		detailContainerLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
		detailContainerLayout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
		detailContainerLayout.setGravity(Gravity.CENTER);

		//画像ズーム表示
		final boolean zoom;
		if(data.mainImageData != null) {
			zoom = data.mainImageData.zoom;
			if(zoom) {
				frame.addView(containerLayout);
				containerLayout.addView(scrollFrame);
				//categoryCustomDetailScrollViewを入れるレイヤー
				FrameLayout blockClickFrame = new FrameLayout(this);
				containerLayout.addView(blockClickFrame);
				blockClickFrame.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
				blockClickFrame.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
				blockClickFrame.addView(categoryCustomDetailScrollView);

				//上端の影
				final int SHADOW_SIZE = (int)C.dpScale(5);
				Shape shadowShape = new Shape () {
					@Override public void draw (Canvas canvas, Paint paint) {
						paint.setShader (new LinearGradient (0, 0, 0, SHADOW_SIZE,
							0x99000000, 0x00000000, Shader.TileMode.CLAMP));
						paint.setStyle (Paint.Style.FILL);
						canvas.drawRect (0, 0, C.DEVICE_WIDTH, SHADOW_SIZE, paint);
					}
				};
				final View shadowView = new View (this);
				shadowView.setBackground (new ShapeDrawable (shadowShape));
				blockClickFrame.addView(shadowView);
				shadowView.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
				shadowView.getLayoutParams().height = SHADOW_SIZE;
				((FrameLayout.LayoutParams)shadowView.getLayoutParams()).gravity = Gravity.TOP;
				shadowView.setVisibility(View.GONE);

				categoryCustomDetailScrollView.setZoom(bannerLayout, shadowView);
			}
			else {
				detailContainerLayout.addView(containerLayout);
				containerLayout.addView(scrollFrame);
				frame.addView(categoryCustomDetailScrollView);
			}
		}
		else {
			detailContainerLayout.addView(containerLayout);
			frame.addView(categoryCustomDetailScrollView);
			zoom = false;
		}

		//背景画像
		if(data.backImageUrl != null) {
			// Cached under a digest of the URL. The background is set only when the download
			// reports error code 0, and memory mode makes getData() available.
			String filePath = C.getImageCacheDirName() + C.getStringDigest(data.backImageUrl);
			HttpConnection.downloadCacheAsync(data.backImageUrl, filePath, new HttpConnection.DownloadFileAsyncListener() {
				@Override
				public void onPrepare(HttpConnection cnn) {
					cnn.setMemoryMode(true);
				}

				@Override
				public void onFinish(HttpConnection cnn, int errorCode) {
					if(errorCode == 0) {
						Bitmap bitmap = C.loadBitmapMemory(cnn.getData());
						frame.setBackground(new BitmapDrawable(frame.getContext().getResources(), bitmap));
					}
				}
			}, null);
		}

		//キャプションはループさせない
		mainImageCaption.setLoop(false);

		//先頭の空の画像コンテナ
		if(data.mainImageData != null) {
			LinearLayout firstContainerLayout = (LinearLayout)createMainImageItem();
			customHorizontalContainer.addView(firstContainerLayout);
			firstContainerLayout.setVisibility(View.INVISIBLE);
		}

		if(data.mainImageData != null) {
			int imageCount = data.mainImageData.imageList.size();
			for(int i=0; i<imageCount; i++) {
				DetailImageData imageData = (DetailImageData)data.mainImageData.imageList.get(i);
				View imageItem = createDetailFrame(i, imageData.url, imageData.caption);
				customHorizontalContainer.addView(imageItem);
				imageItem.getLayoutParams().height = width*2/3;
			}

			//最後尾の空の画像コンテナ
			LinearLayout lastContainerLayout = (LinearLayout)createMainImageItem();
			customHorizontalContainer.addView(lastContainerLayout);
			lastContainerLayout.setVisibility(View.INVISIBLE);
		}
		//ジェスチャーリスナー画像フリックスクロール用
		GestureDetector.OnGestureListener pickUpOnGestureListener = new GestureDetector.OnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Each new touch starts from 999 in zoom mode and from 0 otherwise. It also stops
				// the automatic pickup movement and cancels its task.
				if(zoom)
					pickUpScrollState = 999;
				else
					pickUpScrollState = 0;

				categoryTouchX = e.getRawX();
				categoryTouchY = e.getRawY();

				//自動フリックストップ
				autoPickUpMoveFlag = false;
				//自動フリックタスクストップ
				if(updateCustomDetailTask != null)
					updateCustomDetailTask.cancel(true);

				return false;
			}
			@Override
			public void onLongPress(MotionEvent e) {
			}
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				//移動した距離
				int movedX = (int)(categoryTouchX - e2.getRawX());
				int movedY = (int)(categoryTouchY - e2.getRawY());
				// With zoom, a vertical drift of at least 10% of width, or a drag already in state
				// 3 or 4, is handled as vertical. At width 720 the threshold is 72 px.
				if(zoom && (!(Math.abs(movedY)<width*0.1) || pickUpScrollState == 3 || pickUpScrollState == 4)) {
					//縦方向の移動量で状態を決める
					if(Math.abs(movedX)<width*0.1) {
						// State 3 when the finger has moved down by more than 10% of width,
						// otherwise 4. Either state makes the touch listener forward events to the
						// vertical scroll view.
						if(movedY < -width*0.1) {
							pickUpScrollState = 3;
							return false;
						}
						pickUpScrollState = 4;
					}
				}
				else {
					//左に移動する場合
					if(movedX < -width*0.6) {
						pickUpScrollState = 1;
					}
					//右に移動する場合
					else if(movedX > width*0.6) {
						pickUpScrollState = 2;
					}
					else {
						pickUpScrollState = 0;
					}
				}
				return false;
			}
			@Override
			public void onShowPress(MotionEvent e) {
			}
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling only pages when no drag state has been decided: 0, or 999 with zoom.
				// Otherwise the drag is resolved on ACTION_UP in the touch listener.
				if(pickUpScrollState == 0 || pickUpScrollState == 999) {
					int toCatergoryPage = 0;
					// 500 px/s is the minimum horizontal fling speed. A negative velocity (flung
					// left) calls updateCustomDetailIndex(true), matching drag state 2.
					if(velocityX < -500) {
						//左に移動する場合
						toCatergoryPage = updateCustomDetailIndex(true);
					}
					else if(velocityX > 500) {
						//右に移動する場合
						toCatergoryPage = updateCustomDetailIndex(false);
					}

					//上下の画面へのページング
					if(toCatergoryPage > 0) {
						if(toCatergoryPage == 1) {
							//前の画面
							int lastIndex = customHorizontalContainer.getChildCount()-2;
							pickUpIndex = lastIndex-1;
						}
						else {
							//後の画面
							pickUpIndex = 0;
						}
						//上下の端の画像を設定
						customDetailBothEnds(false);
					}
					else {
						//次の画像に移行
						updateCustomDetailData(500);
					}
				}
				return true;
			}
		};
		final GestureDetector gestureDetector = new GestureDetector(this, pickUpOnGestureListener);

		customHorizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result =  gestureDetector.onTouchEvent(event);
				// In states 3 and 4 the vertical drag on the picture is passed to the detail
				// scroll view and the event is reported as consumed.
				if(pickUpScrollState == 3 || pickUpScrollState == 4) {
					categoryCustomDetailScrollView.setImageTouch();
					categoryCustomDetailScrollView.onTouchEvent(event);
					result = true;
				}

				// The drag state is read on ACTION_UP and ACTION_CANCEL. It is not reset here;
				// onDown resets it at the next touch.
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					//フリック状態を取得
					int toCatergoryPage = 0;
					switch(pickUpScrollState) {
						case 1:
							//右に移行
							toCatergoryPage = updateCustomDetailIndex(false);
							break;
						case 2:
							//左に移行
							toCatergoryPage = updateCustomDetailIndex(true);
							break;
					}

					//上下の画面へのページング
					if(toCatergoryPage > 0) {
						if(toCatergoryPage == 1) {
							//前の画面
							int lastIndex = customHorizontalContainer.getChildCount()-2;
							pickUpIndex = lastIndex-1;
						}
						else {
							//後の画面
							pickUpIndex = 0;
						}
						//上下の端の画像を設定
						customDetailBothEnds(false);
					}
					else if(!categoryPageChanging){
						//画像ズーム
						if(pickUpScrollState == 999) {
							categoryCustomDetailScrollView.clickZoomFunc();
						}
						// Posted to the handler, so it runs after the current touch event has been
						// fully dispatched.
						handler.post(new Runnable() {
							@Override
							public void run() {
								//次の画像に移行
								updateCustomDetailData(0);
							}
						});
					}
				}
				return result;
			}
		});
		//両端の画像を設定
		customDetailBothEnds(true);

		// The detail scroll view gets the visible height less one more button height.
		categoryCustomDetailScrollView.setDetailScrollView((int)(adHeight-buttonHeight), data);

		//タイトル情報表示用
		LinearLayout titleContainerLayout = new LinearLayout(this);
		detailContainerLayout.addView(titleContainerLayout);
		titleContainerLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleContainerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
				,LinearLayout.LayoutParams.WRAP_CONTENT));

		//カラーバーの部分
		View colorBarView = new View(this);
		titleContainerLayout.addView(colorBarView);
		//カラーバーの幅はここで指定する
		int colorBarWidth = (int)C.dpScale(9);
		colorBarView.setLayoutParams(new LinearLayout.LayoutParams(colorBarWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		colorBarView.setBackgroundColor(detailViewMode);
		//カラーバーと本文の間隔
		((LinearLayout.LayoutParams)colorBarView.getLayoutParams()).rightMargin = colorBarWidth;

		// Proportional to a 480 px reference width. At width 720 the icon is 66 px and the right
		// column 105 px.
		int iconWidth = width*44/480;
		int rightWidth = width*70/480;

		if(data.titleData != null && !data.titleData.disableTitle) {
			LinearLayout leftLayout = new LinearLayout(this);
			titleContainerLayout.addView(leftLayout);
			leftLayout.setOrientation(LinearLayout.VERTICAL);
			leftLayout.getLayoutParams().width =
					width - colorBarWidth - rightWidth - (int)C.dpScale(20);
			leftLayout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
			((LinearLayout.LayoutParams)leftLayout.getLayoutParams()).topMargin = (int)C.dpScale(4);
			((LinearLayout.LayoutParams)leftLayout.getLayoutParams()).rightMargin = (int)C.dpScale(10);

			//カテゴリアイコンと文字列のタイトル
			LinearLayout namelayout = new LinearLayout(this);
			leftLayout.addView(namelayout);
			namelayout.setOrientation(LinearLayout.HORIZONTAL);
			namelayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			namelayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			//カテゴリアイコンを表示
			ImageView iconView = new ImageView(this);
			namelayout.addView(iconView);
			iconView.setImageResource(getIconResourceFromCategoryId(data.categoryId));
			iconView.getLayoutParams().width = iconWidth;
			iconView.getLayoutParams().height = iconWidth;

			if(data.titleData != null && (data.titleData.textHeadData != null || !TextUtils.isEmpty(data.titleData.subName))) {
				//頭文字の横幅を計算
				Paint paint = new Paint();
				paint.setTextSize(C.spScale(18));
				int headWidth = 0;
				boolean enableHead = false;
				if(data.titleData.textHeadData != null) {
					enableHead = true;
					// Measured at the same 18 sp as the view, with a leading space and two
					// trailing spaces. It stays 0 when there is no head text, so the sub-name
					// keeps its full width.
					headWidth = (int)paint.measureText(" "+data.titleData.textHeadData.text+"  ");
				}

				//カテゴリタイトルの頭文字
				if(enableHead) {
					EllipsizingTextView headTextView = new EllipsizingTextView(this);
					namelayout.addView(headTextView);
					((LinearLayout.LayoutParams)headTextView.getLayoutParams()).leftMargin = (int)C.dpScale(2);
					//ヘッドテキストは一行だけ
					headTextView.setMaxLines(1);
					headTextView.getLayoutParams().width = headWidth;
					headTextView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
					headTextView.setTextSize(18);
					headTextView.setTextColor(Color.BLACK);
					headTextView.setBold(true);
					headTextView.setHeadText(data.titleData.textHeadData.text,data.titleData.textHeadData.color);
					headTextView.setText("", true);
				}

				if(!TextUtils.isEmpty(data.titleData.subName)) {
					//副カテゴリ名
					EllipsizingTextView textView = new EllipsizingTextView(this);
					namelayout.addView(textView);
					textView.setMaxLines(10);
					//最大横幅を設定
					textView.getLayoutParams().width = leftLayout.getLayoutParams().width-iconWidth-(int)(C.dpScale(2))-headWidth;
					textView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
					textView.setTextSize(18);
					textView.setTextColor(Color.BLACK);
					textView.setBold(true);
					textView.setText(data.titleData.subName, false);
				}
			}

			//区切りの点線
			Shape colorLineViewShape = new Shape() {
				@Override
				public void draw(Canvas canvas, Paint paint) {
					// Dashes of 2.5 px on and 2.5 px off, with a 5 px stroke along y=0 across the
					// full width.
					paint.setPathEffect (new DashPathEffect (new float[] {2.5f, 2.5f}, 0));
					paint.setColor(detailViewMode);
					paint.setStrokeWidth (5);
					paint.setStyle (Paint.Style.STROKE);
					canvas.drawLine(0, 0, width, 0, paint);
				}
			};
			View line = new View(this);
			leftLayout.addView(line);
			LinearLayout.LayoutParams colorLineparams = new LinearLayout.LayoutParams(leftLayout.getLayoutParams().width, (int)C.dpScale(4));
			line.setLayoutParams(colorLineparams);
			line.setBackgroundColor(detailViewMode);
			((LinearLayout.LayoutParams)line.getLayoutParams()).topMargin = (int)C.dpScale(2);
			((LinearLayout.LayoutParams)line.getLayoutParams()).bottomMargin = (int)C.dpScale(2);
			line.setBackground(new ShapeDrawable(colorLineViewShape));
			//ソフトウェアレンダリングを強制
			try {
				// Reached by reflection with layer type 1 (software) and no paint. If the method
				// is missing or the call fails, the exception is swallowed and the default layer
				// type stays.
				line.getClass().getMethod("setLayerType", int.class, Paint.class).invoke(line, 1, null);
			} catch (Exception e) {
			}

			//タイトル名
			if(data.titleData != null && data.titleData.name != null) {

				//カテゴリメインタイトル
				EllipsizingTextView textView = new EllipsizingTextView(this);
				leftLayout.addView(textView);
				textView.setMaxLines(10);
				textView.getLayoutParams().width = line.getLayoutParams().width;
				textView.setTextColor(detailViewMode);
				textView.setTextSize(22);
				textView.setBold(true);
				textView.setHeadText(null,0);
				textView.setText(data.titleData.name, false);
				// At least two lines of 22 sp text plus 2 dp each, plus 4 px.
				textView.getLayoutParams().height = Math.max(textView.getDrawHeight(),
						(int)((C.spScale(22)+C.dpScale(2))*2+4));

				//パラメータが有るかどうかで表示を切り替える
				if(data.titleData.parameterList != null) {
					//パラメータを表示
					View parameter = createParameterFrame(data.titleData.parameterList, detailViewMode
							, leftLayout.getLayoutParams().width, false);
					leftLayout.addView(parameter);
				}
				else {
					//パラメータがない場合は空白
					View transView = new View(this);
					leftLayout.addView(transView);
					// With no parameter row, a spacer one 18 sp line high takes its place.
					transView.getLayoutParams().height = (int)(C.spScale(18)+C.dpScale(2)+4);
				}
			}

			//右側のレイアウト
			LinearLayout countLayout = new LinearLayout(this);
			titleContainerLayout.addView(countLayout);
			countLayout.setOrientation(LinearLayout.VERTICAL);
			countLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
					, LinearLayout.LayoutParams.WRAP_CONTENT));
			((LinearLayout.LayoutParams)countLayout.getLayoutParams()).topMargin = (int)C.dpScale(4);
			((LinearLayout.LayoutParams)countLayout.getLayoutParams()).rightMargin = (int)C.dpScale(4);

			if(data.titleData != null) {
				boolean enableSeal = data.titleData.enableSeal;
			}
		}

		/** 項目アイテムの間隔(dp) */
		int NORMAL_ITEM_MARGIN = (int)C.dpScale(15);
		/** 項目の左右の余白(dp) */
		int commonDp = (int)C.dpScale(18);

		String beforeType = "";
		for(CategoryDetailItem itemData : data.itemList) {
			//空白行の部分を作成
			if(!TextUtils.isEmpty(itemData.type)) {
				// Each typed item gets a 15 dp spacer before it. The exceptions are a "parameter"
				// following another "parameter", and "twitter" or "stamp" items.
				boolean textHigh = true;
				if(beforeType.equals(itemData.type) && itemData.type.equals("parameter")) {
					textHigh = false;
				}
				if(itemData.type.equals("twitter") || itemData.type.equals("stamp"))
					textHigh = false;
				if(textHigh) {
					View transView = new View(this);
					detailContainerLayout.addView(transView);
					transView.getLayoutParams().height = NORMAL_ITEM_MARGIN;
				}
				beforeType = itemData.type;

				if(itemData.type.equals("text")) {
					TextView textView = new TextView(this);
					detailContainerLayout.addView(textView);
					textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					textView.setLineSpacing(2, 1);
					((LinearLayout.LayoutParams)textView.getLayoutParams()).leftMargin = commonDp;
					((LinearLayout.LayoutParams)textView.getLayoutParams()).rightMargin = commonDp;
					textView.setTextColor(Color.BLACK);
					textView.setTextSize(18);
					textView.setText(itemData.text);
				}
				//カテゴリ詳細・太字キャプション
				else if(itemData.type.equals("caption")) {
					View captionFrame = createCaptionFrame(itemData.name, detailViewMode);
					detailContainerLayout.addView(captionFrame);
				}
				//カテゴリ詳細・小さいキャプション
				else if(itemData.type.equals("small_caption")) {
					View captionFrame = createSmallCaptionFrame(itemData.text, detailViewMode,width-commonDp*2);
					detailContainerLayout.addView(captionFrame);
					((LinearLayout.LayoutParams)captionFrame.getLayoutParams()).leftMargin = commonDp;
					((LinearLayout.LayoutParams)captionFrame.getLayoutParams()).rightMargin = commonDp;
				}
				//画像
				else if(itemData.type.equals("image")) {
					// The default image fills the width inside both side margins at a 4:3 ratio.
					int imageWidth = width-commonDp*2;
					int imageHeight = imageWidth*3/4;
					if(!TextUtils.isEmpty(itemData.imageWidth) && !TextUtils.isEmpty(itemData.imageHeight)) {
						//横幅が256に満たない場合は縮小
						float pow = Integer.parseInt(itemData.imageWidth)/256f;
						if(pow < 1f)
							imageWidth = (int)(imageWidth*pow);
						imageHeight = Integer.parseInt(itemData.imageHeight)*imageWidth/Integer.parseInt(itemData.imageWidth)+(int)C.dpScale(4)*2;
					}
					View webFrame = createWebFrame(itemData.imageUrl, imageWidth, imageHeight);
					detailContainerLayout.addView(webFrame);
				}
				//補足
				else if(itemData.type.equals("remarks")) {
					// Requires itemData.remarksData to be non-null, as its fields are read
					// directly.
					final RemarksData remarksData = itemData.remarksData;
					LinearLayout linearLayout = new LinearLayout(this);
					detailContainerLayout.addView(linearLayout);
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					((LinearLayout.LayoutParams)linearLayout.getLayoutParams()).leftMargin = commonDp;
					((LinearLayout.LayoutParams)linearLayout.getLayoutParams()).rightMargin = commonDp;
					linearLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
					linearLayout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
					int padding = (int)C.dpScale(10);
					linearLayout.setPadding(padding, padding, padding, padding);

					//テキストレイアウト
					LinearLayout textContainerLayout = new LinearLayout(this);
					linearLayout.addView(textContainerLayout);
					textContainerLayout.setOrientation(LinearLayout.VERTICAL);
					textContainerLayout.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
					textContainerLayout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;

					//テキスト
					int margin = (int)C.dpScale(10);
					// The remarks image is 80% of a quarter of the width by 80% of a third of it.
					// At width 720 that is 144x192.
					int imageWidth = (int)(width/4*0.8);
					int imageHeight = (int)(width/3*0.8);

					// The text column gets what remains after the image slot (image plus 6 dp plus
					// 8 dp), the gap, the side margins and the padding.
					int imageLayoutWidth = imageWidth+(int)C.dpScale(6)+(int)C.dpScale(4)*2;
					EllipsizingTextView textView = (EllipsizingTextView)createSmallCaptionFrame(remarksData.name, detailViewMode, width-imageLayoutWidth-margin-commonDp*2-padding*2);
					textContainerLayout.addView(textView);
					EllipsizingTextView remarksText = (EllipsizingTextView)createSmallTextFrame(remarksData.text, textView.getLayoutParams().width);
					textContainerLayout.addView(remarksText);

					//画像
					View webFrame = createWebFrame(remarksData.imageUrl, imageWidth, imageHeight);
					((LinearLayout.LayoutParams)webFrame.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
					// image_left inserts the image before the text, with a right margin. Any other
					// layout appends it after the text, with a left margin.
					if (itemData.layout != null && itemData.layout.equals("image_left")) {
						linearLayout.addView(webFrame, 0);
						((LinearLayout.LayoutParams)webFrame.getLayoutParams()).rightMargin = margin;
					}
					else {
						linearLayout.addView(webFrame);
						((LinearLayout.LayoutParams)webFrame.getLayoutParams()).leftMargin = margin;
					}

					Math.max(textView.getDrawHeight()+remarksText.getDrawHeight(), webFrame.getLayoutParams().height+(int)C.dpScale(4)+(int)C.dpScale(4)*2);

					//枠
					Shape shape = new Shape() {
						@Override
						public void draw(Canvas canvas, Paint paint) {
							int width = canvas.getWidth();
							int height = canvas.getHeight();

							float colorLineSize = 3;
							paint.setStrokeWidth(colorLineSize);
							int size = (int) paint.getStrokeWidth();

							paint.setColor(Color.WHITE);
							paint.setStyle(Paint.Style.FILL);
							// A white fill and a 3 px theme-coloured stroke, both inset by the
							// stroke width, with a 10 px corner radius.
							canvas.drawRoundRect(new RectF(size, size,
									width - size, height - size), 10, 10, paint);

							paint.setColor(detailViewMode);
							paint.setStyle(Paint.Style.STROKE);
							canvas.drawRoundRect(new RectF(size, size,
									width - size, height - size), 10, 10, paint);
						}
					};
					linearLayout.setBackground(new ShapeDrawable(shape));
				}
				//補足カスタム
				else if(itemData.type.equals("remarks_custom")) {
					// Requires remarksCustomData and its dataList to be non-null.
					final RemarksCustomData remarksCustomData = itemData.remarksCustomData;
					LinearLayout linearLayout = new LinearLayout(this);
					detailContainerLayout.addView(linearLayout);
					((LinearLayout.LayoutParams)linearLayout.getLayoutParams()).leftMargin = commonDp;
					((LinearLayout.LayoutParams)linearLayout.getLayoutParams()).rightMargin = commonDp;
					linearLayout.setOrientation(LinearLayout.VERTICAL);
					linearLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
					linearLayout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
					int paddingNum10 = (int)C.dpScale(10);
					linearLayout.setPadding(0, paddingNum10, 0, paddingNum10);

					//カテゴリ詳細・キャプション
					int titleHeight = 0;
					if(!TextUtils.isEmpty(itemData.name)) {
						int memori = 3;
						Paint paint = new Paint();
						paint.setTextSize(C.spScale(18));
						paint.setStrokeWidth(memori);
						int size = (int) paint.getStrokeWidth();

						LinearLayout captionLayout = new LinearLayout(this);
						linearLayout.addView(captionLayout);
						captionLayout.setOrientation(LinearLayout.HORIZONTAL);
						((LinearLayout.LayoutParams)captionLayout.getLayoutParams()).leftMargin = size;
						captionLayout.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
						captionLayout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
						captionLayout.setBackgroundColor(0x99ffffff&detailViewMode);

						//テキスト左の空白
						View linearLayout2 = new View(this);
						captionLayout.addView(linearLayout2);
						linearLayout2.getLayoutParams().width = commonDp;
						//カテゴリ詳細・キャプション文字
						EllipsizingTextView textView = new EllipsizingTextView(this);
						captionLayout.addView(textView);
						textView.setMaxLines(10);
						int textWidth = width-commonDp*2-((LinearLayout.LayoutParams)captionLayout.getLayoutParams()).leftMargin*2-commonDp*2;
						// The caption is as wide as its text measured at 18 sp, capped at the room
						// left inside the margins and the blanks on both sides.
						textView.getLayoutParams().width = Math.min((int)paint.measureText(itemData.name), textWidth);
						textView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
						textView.setTextColor(Color.WHITE);
						textView.setTextSize(18);
						//太字
						textView.setBold(true);

						textView.setText(itemData.name, false);
						titleHeight = textView.getDrawHeight();

						//テキスト右の空白
						linearLayout2 = new View(this);
						captionLayout.addView(linearLayout2);
						linearLayout2.getLayoutParams().width = commonDp;
					}

					//テキスト周辺のレイアウト
					final LinearLayout remarksCustomDataFrame = new LinearLayout(this);
					linearLayout.addView(remarksCustomDataFrame);
					remarksCustomDataFrame.setOrientation(LinearLayout.VERTICAL);
					remarksCustomDataFrame.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
					remarksCustomDataFrame.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
					int paddingNum = (int)C.dpScale(10);
					remarksCustomDataFrame.setPadding(paddingNum, 0, paddingNum, 0);
					for(RemarksCustomItem itemCustomData : remarksCustomData.dataList) {
						if(!TextUtils.isEmpty(itemCustomData.type)) {
							//キャプション
							if(itemCustomData.type.equals("caption")) {
								EllipsizingTextView remarksCustomText = (EllipsizingTextView)createSmallCaptionFrame(itemCustomData.text, detailViewMode, width-commonDp*2-paddingNum*2);
								remarksCustomDataFrame.addView(remarksCustomText);
							}
							//テキストレイアウト
							else if(itemCustomData.type.equals("text")) {
								EllipsizingTextView remarksCustomText = (EllipsizingTextView)createSmallTextFrame(itemCustomData.text, width-commonDp*2-paddingNum*2);
								remarksCustomDataFrame.addView(remarksCustomText);
							}
							//画像のレイアウト
							else if(itemCustomData.type.equals("image")) {
								int imageWidth = width-(int)C.dpScale(6)-(int)C.dpScale(4)*2-commonDp*2-paddingNum*2;
								int imageHeight = imageWidth*3/4;
								if(!TextUtils.isEmpty(itemCustomData.imageWidth) && !TextUtils.isEmpty(itemCustomData.imageHeight)) {
									//横幅が256に満たない場合は縮小
									float pow = Integer.parseInt(itemCustomData.imageWidth)/256f;
									if(pow < 1f)
										imageWidth = (int)(imageWidth*pow);
									// The custom image adds 12 dp of height (4 dp + 2*4 dp), while
									// the plain image item adds 8 dp.
									imageHeight = Integer.parseInt(itemCustomData.imageHeight)*imageWidth/Integer.parseInt(itemCustomData.imageWidth)+(int)C.dpScale(4)+(int)C.dpScale(4)*2;
								}
								View webFrame = createWebFrame(itemCustomData.imageUrl, imageWidth, imageHeight);
								remarksCustomDataFrame.addView(webFrame);
							}
							//コンテンツボタン
							else if(itemCustomData.type.equals("contents_button")) {
								FrameLayout buttonFrame = new FrameLayout(this);
								final Button button = new Button(this);
								button.setText(itemCustomData.text);
								// For contents_button items, imageUrl holds the button's target
								// URL. It travels through the view tag to the click handler.
								button.setTag(itemCustomData.imageUrl);
								final FrameLayout detailLayout = frame;
								/** ボタンを押した時にWebコンテンツを表示 */
								button.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										String url = (String)v.getTag();
										// Only URLs containing "http:" or "https:" open web
										// content. Any other tag value, or null, does nothing.
										if(url != null && (url.indexOf("http:") != -1 || url.indexOf("https:") != -1)) {
											//復帰時にスクロール位置を復元する設定を予約する
											_customDetailScrollRestore = categoryCustomDetailScrollView.getRestoreData();
											log.i("_prevScrollPow="+_customDetailScrollRestore.pow);
											log.i("_prevScrollPosition="+_customDetailScrollRestore.scrollY);

											// One-shot observer. On the next onResume notification
											// it removes this detail frame, reloads _lastLoadUrl
											// and unregisters itself.
											_onResumeTasks.addObserver(new Observer() {
												//詳細画面を消して最初から再度読み込む
												@Override
												public void update(Observable observable,
														Object arg) {
													currentView.removeView(detailLayout);
													new CategoryDetailTask(_lastLoadUrl).execute();
													observable.deleteObserver(this);
												}
											});
											GA.obj().category("WebView").action("Open").label(url).send();
											MyApplication.CONTENTS_DATA contentsData = new MyApplication.CONTENTS_DATA();
											contentsData.url = url;
											contentsData.type = "webcontents";
											MyApplication.dispContents(TopPageActivity.this, contentsData);
										}
									}
								});
								buttonFrame.addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
								// A lockFlag of "1" disables the button. A transparent view over
								// it takes the taps and shows the market dialog for data.itemId
								// instead.
								if("1".equals(itemCustomData.lockFlag)) {
									button.setEnabled(false);

									View pushView = new View(this);
									pushView.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											showMarketDetailDialog(data.itemId);
										}
									});
									buttonFrame.addView(pushView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
								}

								int imageWidth = width-(int)C.dpScale(6)-(int)C.dpScale(4)*2-commonDp*2-paddingNum*2;
								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
								layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
								remarksCustomDataFrame.addView(buttonFrame, layoutParams);
							}
						}
					}

					//枠
					int menum10 = (int)C.dpScale(10);
					final int nameHeight = titleHeight;
					Shape shape = new Shape() {
						@Override
						public void draw(Canvas canvas, Paint paint) {
							//キャプションと子ビューの高さの合計
							int height = nameHeight;
							if(remarksCustomDataFrame != null) {
								int childCount = remarksCustomDataFrame.getChildCount();
								for(int i=0; i<childCount; i++) {
									View view = remarksCustomDataFrame.getChildAt(i);
									int viewHeight = view.getLayoutParams().height;
									if(viewHeight == LinearLayout.LayoutParams.WRAP_CONTENT) {
										viewHeight = view.getHeight();
									}
									height += viewHeight + ((LinearLayout.LayoutParams)view.getLayoutParams()).topMargin + ((LinearLayout.LayoutParams)view.getLayoutParams()).bottomMargin;
								}
							}

							float colorLineSize = 3;
							paint.setStrokeWidth(colorLineSize);
							int size = (int) paint.getStrokeWidth();

							paint.setColor(Color.WHITE);
							paint.setStyle(Paint.Style.FILL);
							// The rect spans the 10 dp padding above and below (menum10*2). Its
							// right edge is width - stroke - 2*commonDp, the width left inside the
							// item's side margins.
							int innerHeight = height - size;
							canvas.drawRoundRect(new RectF(size, size,
									width - size - commonDp*2, menum10*2 + innerHeight), 10, 10, paint);

							paint.setColor(detailViewMode);
							paint.setStyle(Paint.Style.STROKE);
							canvas.drawRoundRect(new RectF(size, size,
									width - size - commonDp*2, innerHeight + menum10*2), 10, 10, paint);
						}
					};
					linearLayout.setBackground(new ShapeDrawable(shape));
				}
				//マップ
				else if(itemData.type.equals("map")) {
					View captionFrame = createCaptionFrame(itemData.name, detailViewMode);
					detailContainerLayout.addView(captionFrame);
				}
				//カスタムパラメータ
				else if(itemData.type.equals("parameter")) {
					int gapWidth = (int)C.dpScale(9);
					int dp4 = (int)C.dpScale(4);
					View parameterFrame = createParameterFrame(itemData.parameterList, detailViewMode, width-commonDp*2-gapWidth*2, false);
					detailContainerLayout.addView(parameterFrame);
					((LinearLayout.LayoutParams)parameterFrame.getLayoutParams()).leftMargin = commonDp;
					((LinearLayout.LayoutParams)parameterFrame.getLayoutParams()).rightMargin = commonDp;
					parameterFrame.setBackgroundResource(R.drawable.a_cat_picback_00);
					parameterFrame.setPadding(gapWidth, dp4, gapWidth, dp4);
					// Adds the 4 dp top and bottom padding to the height. This relies on
					// createParameterFrame setting a pixel height rather than a WRAP_CONTENT or
					// MATCH_PARENT constant.
					parameterFrame.getLayoutParams().height += dp4*2;
				}
				//天気
				else if(itemData.type.equals("weather")) {
					if(itemData.weatherList != null && itemData.weatherList.size() > 0) {

						for(CategoryDetailWeatherData weatherData : itemData.weatherList) {
							View parameterFrame = createCustomWeatherView(weatherData, detailViewMode);
							detailContainerLayout.addView(parameterFrame);
						}
					}
				}
				//add_info
				else if(itemData.type.equals("add_info")) {
					// Set once any entry has produced output. A video after earlier output gets a
					// 12 dp spacer before it. When set, a 10 dp spacer closes the section.
					boolean flag = false;
					if(itemData.addInfoList != null && itemData.addInfoList.size() > 0) {

						for(final AddInfoData info : itemData.addInfoList) {
							if("video".equals(info.type)) {
								if(flag) {
									//空白行
									View transView = new View(this);
									detailContainerLayout.addView(transView);
									transView.getLayoutParams().height = (int)C.dpScale(12);
								}
								View videoFrame = createVideoListItem(info.name, info.videoUrl, false);
								detailContainerLayout.addView(videoFrame);
								//空白行
								View transView = new View(this);
								detailContainerLayout.addView(transView);
								transView.getLayoutParams().height = (int)C.dpScale(12);
							}
							else if("separator".equals(info.type)) {
								View captionFrame = createCaptionFrame(info.name, info.color);
								LinearLayout.LayoutParams captionFrameParams = (LinearLayout.LayoutParams)captionFrame.getLayoutParams();
								captionFrameParams.topMargin = (int)C.fhdScale(16);
								captionFrameParams.bottomMargin = (int)C.fhdScale(16);
								detailContainerLayout.addView(captionFrame);
								// A separator skips setting the flag, so on its own it adds no
								// closing spacer and no spacer before a following video.
								continue;
							}
							else {
								View.OnClickListener listener = null;
								if("detail".equals(info.type)) {
									listener = new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											GA.obj().category("UI").action("Select").label("Detail").send();
											createDialog(3, info.name, null, null, info.detailInfoList).show();
										}
									};
								}
								else if("gallery".equals(info.type)) {
									listener = new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											GA.obj().category("UI").action("Select").label("Gallery").send();
											createDialog(2, info.name, null, info.imageList, null).show();
										}
									};
								}
								else if("browser".equals(info.type)) {
									listener = new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											GA.obj().category("UI").action("Select").label("Browser").send();
											Uri uri = Uri.parse(info.targetUrl);
											Intent intent = new Intent(Intent.ACTION_VIEW, uri);
											startActivity(intent);
										}
									};
								}
								else if("map".equals(info.type)) {
									listener = new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											GA.obj().category("UI").action("Select").label("Map").send();
											MyApplication.fromHomeFlag = true;
											((MainTabActivity)getParent()).showMapSpot(info.spotData);
										}
									};
								}
								else if("picture".equals(info.type)) {
									listener = new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											GA.obj().category("UI").action("Select").label("Picture").send();
											showImageDialog(info.pictureName, info.pictureUrl);
										}
									};
								}
								else if("item".equals(info.type)) {
									listener = new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											GA.obj().category("UI").action("Select").label("Item").send();
											MyApplication.fromHomeFlag = true;
											MainTabActivity.tabActivity.showMarketItemDetail(info.itemId, false, true);
										}
									};
								}
								else if("url_scheme".equals(info.type)) {
									listener = new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											GA.obj().category("UI").action("Select").label("Url_scheme/"+info.urlScheme).send();
											if(MyApplication.applicationCheckPackage(TopPageActivity.this, info.packageName)) {
												Uri uri = Uri.parse(info.urlScheme);
												Intent intent = new Intent(Intent.ACTION_VIEW, uri);
												startActivity(intent);
											}
											else {
												Uri uri = Uri.parse("market://details?id="+info.packageName);
												Intent intent = new Intent(Intent.ACTION_VIEW, uri);
												startActivity(intent);
											}
										}
									};
								}
								else if("article".equals(info.type)) {
									listener = new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											String target = info.article_target;
											String id = info.article_id;
											String categoryId = info.article_category;
											String paramName = info.article_param_name;
											String paramValue = info.article_param_value;
											// The article target must be non-null. category_id and
											// content_id are appended only when non-empty, and the
											// extra parameter only when a name is given.
											if(target.equals("list") || target.equals("list_custom")) {
												if(scrollFlag || progressDialog != null && progressDialog.isShowing())
													return;
												scrollFlag = true;
												StringBuilder sb = new StringBuilder();
												sb.append(MyApplication.getServerUrl("category_search"));
												sb.append("?ctl=category_search");
												if(!TextUtils.isEmpty(categoryId))
													sb.append("&category_id="+categoryId);
												if(!TextUtils.isEmpty(id))
													sb.append("&content_id="+id);

												String param = "";
												if(!TextUtils.isEmpty(paramName))
													param = "&"+paramName+"="+paramValue;
												addParamAndCategorySearch(info.name, param, sb.toString()
														, null, true, false);
											}
											else if(target.equals("detail") || target.equals("detail_custom")) {
												if(scrollFlag || progressDialog != null && progressDialog.isShowing())
													return;
												scrollFlag = true;
												showCategoryDetail(info.name, categoryId, id, true);
											}
											else if(target.equals("special_top")) {
												if(scrollFlag || progressDialog != null && progressDialog.isShowing())
													return;
												scrollFlag = true;
												showSpecialTop(info.name, id, true);
											}
										}
									};
								}

								// Types with no matching branch get no row, but still set the flag
								// below.
								if(listener != null) {
									View customListItemView = createCustomListItem(info.name, info.text, -1, listener, info.iconUrl, detailViewMode);
									detailContainerLayout.addView(customListItemView);
								}
							}

							flag = true;
						}
					}

					if(itemData.imageList != null && itemData.imageList.size() > 0) {

						final ArrayList<DetailImageData> detailImageDataList = itemData.imageList;

						View parameterFrame = createCustomListItem("フォトギャラリー", "この記事の写真を表示します", R.drawable.a_rep_icpop_04, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								GA.obj().category("UI").action("Select").label("Photogallery").send();
								createDialog(2, "フォトギャラリー", null, detailImageDataList, null).show();
							}
						}, null, detailViewMode);
						detailContainerLayout.addView(parameterFrame);
						flag = true;
					}
					if(itemData.homepageUrl != null && itemData.homepageUrl.length() > 0) {

						final CategoryDetailItem detailData = itemData;
						View parameterFrame = createCustomListItem("ホームページ", "この記事に関連する詳細は\nこちらをご覧ください", R.drawable.a_rep_icpop_03, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								GA.obj().category("UI").action("Select").label("Homepage").send();
								Uri uri = Uri.parse(detailData.homepageUrl);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
							}
						}, null, detailViewMode);
						detailContainerLayout.addView(parameterFrame);
						flag = true;
					}

					if(flag) {
						View transView = new View(this);
						detailContainerLayout.addView(transView);
						transView.getLayoutParams().height = (int)C.dpScale(10);
					}
				}
				//ツイッター
				else if(itemData.type.equals("twitter")) {
				}
				//更新日時
				else if(itemData.type.equals("upddate")) {
					TextView textView = new TextView(this);
					textView.setText(itemData.name);
					textView.setTextSize(16);
					textView.setTextColor(Color.GRAY);
					detailContainerLayout.addView(textView);
					((LinearLayout.LayoutParams)textView.getLayoutParams()).leftMargin = (int)C.dpScale(9);
				}
				//著作権
				else if(itemData.type.equals("copyright")) {
					TextView textView = new TextView(this);
					textView.setText(itemData.name);
					textView.setTextSize(12);
					textView.setTextColor(Color.GRAY);
					detailContainerLayout.addView(textView);
					((LinearLayout.LayoutParams)textView.getLayoutParams()).leftMargin = (int)C.dpScale(9);
				}
				//映画
				else if(itemData.type.equals("spot")) {

					if(itemData.spotDetailData != null) {
						//空白
						View transView = new View(this);
						detailContainerLayout.addView(transView);
						transView.getLayoutParams().height = (int)C.dpScale(10);

						// onCreate runs before each theater view is added, with 10 dp spacers
						// around the location caption.
						TheaterMovieView spotMovieView = new TheaterMovieView(this, itemData.spotDetailData, detailViewMode);
						spotMovieView.onCreate();
						detailContainerLayout.addView(spotMovieView);

						//空白
						transView = new View(this);
						detailContainerLayout.addView(transView);
						transView.getLayoutParams().height = (int)C.dpScale(10);

						//映画館の場所
						View captionFrame = createCaptionFrame("映画館の場所", detailViewMode);
						detailContainerLayout.addView(captionFrame);

						//空白
						transView = new View(this);
						detailContainerLayout.addView(transView);
						transView.getLayoutParams().height = (int)C.dpScale(10);

						TheaterDetailView spotDetailView = new TheaterDetailView(this, itemData.spotDetailData, detailViewMode);
						spotDetailView.onCreate();
						detailContainerLayout.addView(spotDetailView);
					}
				}
			}
		}
		//最後に空白を入れる
		View transView = new View(this);
		detailContainerLayout.addView(transView);
		transView.getLayoutParams().height = (int)NORMAL_ITEM_MARGIN;

		//コマンドバーを開くボタン
		FrameLayout rotateLayout = new FrameLayout(this);
		// The opener is width/12 wide and 87.5% of the command button height, anchored
		// bottom-right.
		FrameLayout.LayoutParams rotateLayoutParam = new FrameLayout.LayoutParams(width/12, (int)(commandButtonHeight*0.875f));
		rotateLayoutParam.gravity = Gravity.BOTTOM|Gravity.RIGHT;
		rotateLayout.setLayoutParams(rotateLayoutParam);
		rotateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(categoryCustomDetailScrollView != null)
					categoryCustomDetailScrollView.dispCommandBar();
			}
		});
		frame.addView(rotateLayout);

		//コマンドバー
		View commandBarLayout = new View(this);
		rotateLayout.addView(commandBarLayout);
		commandBarLayout.getLayoutParams().width = width/20;
		commandBarLayout.getLayoutParams().height = (int)LinearLayout.LayoutParams.MATCH_PARENT;
		((FrameLayout.LayoutParams)commandBarLayout.getLayoutParams()).gravity = Gravity.RIGHT;
		commandBarLayout.setBackgroundResource(R.drawable.command_bar);

		//広げるコマンドバー
		int smallSize = (int)(commandButtonHeight*1.4f);

		FrameLayout shareBarLayout = new FrameLayout(this);
		// One share slot: width/10, one smallSize button and one width/48 gap. The *1 and *0
		// factors are the slot count and the slot index.
		FrameLayout.LayoutParams shareBarLayoutParam = new FrameLayout.LayoutParams(width/10+smallSize*1+(width/48)*1, commandButtonHeight*3/2);
		shareBarLayoutParam.gravity = Gravity.BOTTOM|Gravity.RIGHT;
		shareBarLayout.setLayoutParams(shareBarLayoutParam);
		frame.addView(shareBarLayout);
		shareBarLayout.setVisibility(View.GONE);

		//コマンドバーを閉じる部分
		View blankView = new View(this);
		FrameLayout.LayoutParams hideBarParam = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(commandButtonHeight*0.875f));
		hideBarParam.gravity = Gravity.BOTTOM;
		blankView.setLayoutParams(hideBarParam);
		blankView.setBackgroundResource(R.drawable.command_bar);
		blankView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(categoryCustomDetailScrollView != null)
					categoryCustomDetailScrollView.hideCommandBar();
			}
		});
		shareBarLayout.addView(blankView);

		categoryCustomDetailScrollView.setCommandView(rotateLayout, shareBarLayout);

		//共有ボタン
		View openBtnLayout = new View(this);
		openBtnLayout.setClickable(true);
		FrameLayout.LayoutParams openBtnLayoutParam = new FrameLayout.LayoutParams(smallSize, smallSize);
		openBtnLayoutParam.gravity = Gravity.BOTTOM|Gravity.LEFT;
		openBtnLayoutParam.leftMargin = width/10+smallSize*0+(width/48)*0;
		openBtnLayout.setLayoutParams(openBtnLayoutParam);
		openBtnLayout.setBackgroundResource(R.drawable.icon_share_selector);
		openBtnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share_select(data, null, false);
			}
		});
		shareBarLayout.addView(openBtnLayout);

		//記事データのTwitter情報を更新
		DatabaseDao.ArticleData articleData = DatabaseDao.selectArticleData(databaseOpenHelper, 3, data.categoryId, data.contentId);
		if(articleData != null) {
			// The stored record is updated from a copy, and only when a matching record exists.
			DatabaseDao.ArticleData updateData = DatabaseDao.copy(articleData);
			if(data.twitterData != null) {
				// The official search word takes priority over the common hash tag. Without
				// twitter data, both stored values are cleared.
				if(data.twitterData.officialDispFlag) {
					updateData.officialTwitter = data.twitterData.officailSearchWord;
				}
				else if(data.twitterData.commonDispFlag) {
					updateData.commonTwitter = data.twitterData.commonHashTag;
				}
			}
			else {
				updateData.officialTwitter = null;
				updateData.commonTwitter = null;
			}
			// purchased_billing must be non-null. Any value other than "freepass" clears the
			// stored freepass field.
			if(!data.purchased_billing.equals("freepass")) {
				updateData.freepass = 0;
			}
			DatabaseDao.updateArticleData(databaseOpenHelper, updateData);
		}

		//ゲット用の吹き出し
		FrameLayout getTextFrame = new FrameLayout(this);
		TextView getText = new TextView(this);
		ImageView getTextTail = new ImageView(this);
		// The bubble is 9/10 of the width and width*63/480 high (94 px at width 720). Before the
		// item is obtained it grows to width*82/480 (123 px).
		LinearLayout.LayoutParams getTextFrameParam = new LinearLayout.LayoutParams(width*9/10, width*63/480);
		getTextFrame.setLayoutParams(getTextFrameParam);
		FrameLayout.LayoutParams getTextParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, width*64/480);
		getTextParam.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
		getText.setLayoutParams(getTextParam);
		getText.setGravity(Gravity.CENTER_VERTICAL);
		getText.setTextColor(Color.WHITE);
		getText.setTextSize(14);
		getText.setPadding(width*4/480, width*4/480, width*4/480, width*4/480);
		getTextFrame.addView(getText);
		getTextTail.setImageResource(R.drawable.a_rep_txtbg_a_hige);
		FrameLayout.LayoutParams tailParam = new FrameLayout.LayoutParams(width*35/480, width*35/480);
		tailParam.gravity = Gravity.BOTTOM|Gravity.RIGHT;
		float shareBarWidth = shareBarLayoutParam.width;
		// Puts the tail's centre under the share button's centre. The share bar width minus
		// (width/10 + smallSize/2) is the button centre's distance from the right edge.
		// Subtracting width*0.05 allows for the 9/10-wide bubble being centred, and half the tail
		// width centres the tail.
		tailParam.rightMargin = (int)(shareBarWidth - width/10.0f - smallSize/2.0f - width*0.05f - tailParam.width/2);
		getTextTail.setLayoutParams(tailParam);
		getTextFrame.addView(getTextTail);
		BubbleView bubbleView = new BubbleView(this);

		// The get row appears only with a non-empty getName and a getType other than 7.
		if(data.getName != null && data.getName.length() > 0 && data.getType != 7) {
			//ゲット項目
			LinearLayout.LayoutParams getItemParam = new LinearLayout.LayoutParams(width*9/10, width/5);
			View getItemView = inflater.inflate(R.layout.category_detail_list_item, null);
			detailContainerLayout.addView(getItemView);
			getItemView.setLayoutParams(getItemParam);
			FrameLayout imageFrame = (FrameLayout)getItemView.findViewById(R.id.imageFrame);
			ImageView imageView = (ImageView)getItemView.findViewById(R.id.image);
			EllipsizingTextView titleView = (EllipsizingTextView)getItemView.findViewById(R.id.title);
			getItemView.findViewById(R.id.text).setVisibility(View.GONE);
			titleView.setMaxLines(1);
			titleView.getLayoutParams().width = width*9/10 - width/6;
			titleView.setTextSize(16);
			titleView.setBold(true);
			titleView.setTextColor(Color.WHITE);
			titleView.setOutColor(Color.BLACK);
			titleView.setText(data.getName, false);
			imageFrame.getLayoutParams().width = width/6;
			imageFrame.getLayoutParams().height = width/6;
			getItemView.setBackgroundResource(R.drawable.category_poplist_app_selector);
			((LinearLayout.LayoutParams)titleView.getLayoutParams()).topMargin = (width/5 - (int)C.dpScale(26))/2;
			getItemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An enabled getTextFrame means the item has not been obtained yet. Both views
					// are disabled until the get effect finishes, and the runnable re-enables the
					// row.
					if(getTextFrame.isEnabled()) {
						GA.obj().category("UI").action("Select").label("Get").send();
						v.setEnabled(false);
						getTextFrame.setEnabled(false);
						categoryDetailGetItem(data, frame, bubbleView);
						afterGetEffectRunnable = new Runnable() {
							@Override
							public void run() {
								v.setEnabled(true);
								Toast.makeText(TopPageActivity.this, "『"+data.getName+"』\nをゲットしました。", Toast.LENGTH_SHORT).show();
								afterGet(getText, data.getCaptionDone);
								// With the item-get flag set it navigates at once: type 0 to the
								// special spot map, 1 to the tour map, anything else to the event
								// calendar. Otherwise the same move is deferred to
								// afterItemInfoRunnable.
								if(PreferenceManager.getItemGetFlag()) {
									MyApplication.fromHomeFlag = true;
									if(data.getType == 0) {
										MainTabActivity.tabActivity.showMapSpecialSpot(data.getId, data.getName);
									}
									else if(data.getType == 1) {
										MainTabActivity.tabActivity.showMapTour(data.getId, data.getName);
									}
									else {
										MainTabActivity.tabActivity.showEventCalendar(data.getId, data.getName);
									}
								}
								else {
									afterItemInfoRunnable = new Runnable() {
										@Override
										public void run() {
											MyApplication.fromHomeFlag = true;
											if(data.getType == 0) {
												MainTabActivity.tabActivity.showMapSpecialSpot(data.getId, data.getName);
											}
											else if(data.getType == 1) {
												MainTabActivity.tabActivity.showMapTour(data.getId, data.getName);
											}
											else {
												MainTabActivity.tabActivity.showEventCalendar(data.getId, data.getName);
											}
										}
									};
								}
							}
						};
					}
					else if(!MyApplication.fromHomeFlag) {
						MyApplication.fromHomeFlag = true;
						if(data.getType == 0) {
							MainTabActivity.tabActivity.showMapSpecialSpot(data.getId, data.getName);
						}
						else if(data.getType == 1) {
							MainTabActivity.tabActivity.showMapTour(data.getId, data.getName);
						}
						else {
							MainTabActivity.tabActivity.showEventCalendar(data.getId, data.getName);
						}
					}
				}
			});
		}

		if(data.getName != null && data.getName.length() > 0) {
			getTextTail.setVisibility(View.INVISIBLE);
			View spaceView = new View(this);
			detailContainerLayout.addView(spaceView);
			spaceView.getLayoutParams().height = (int)C.dpScale(10);
			detailContainerLayout.addView(getTextFrame);
			//未取得の場合
			if(DatabaseDao.selectArticleData(databaseOpenHelper, data.getType, data.getId) == null) {
				getText.setBackgroundResource(R.drawable.a_rep_txtbg_a);
				getText.setText(data.getCaption);
				getTextFrameParam.height = width*82/480;
				getTextFrame.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GA.obj().category("UI").action("Select").label("Get").send();
						v.setEnabled(false);
						categoryDetailGetItem(data, frame, bubbleView);
						afterGetEffectRunnable = new Runnable() {
							@Override
							public void run() {
								Toast.makeText(TopPageActivity.this, "『"+data.getName+"』\nをゲットしました。", Toast.LENGTH_SHORT).show();
								afterGet(getText, data.getCaptionDone);
								// For type 7 this sets the new-seal flag. With the item-get flag
								// off, the seal screen is deferred to afterItemInfoRunnable. With
								// it on, the screen opens now unless the seal-get flag is set.
								// Other types with the flag off clear any pending runnable.
								if(!PreferenceManager.getItemGetFlag()) {
									if(data.getType == 7) {
										PreferenceManager.setSealNewFlag(true);
										afterItemInfoRunnable = new Runnable() {
											@Override
											public void run() {
												MyApplication.fromHomeFlag = true;
												MainTabActivity.tabActivity.showSealFirst();
											}
										};
									}
									else {
										afterItemInfoRunnable = null;
									}
								}
								else if(data.getType == 7) {
									PreferenceManager.setSealNewFlag(true);
									if(!PreferenceManager.getSealGetFlag()) {
										MyApplication.fromHomeFlag = true;
										MainTabActivity.tabActivity.showSealFirst();
									}
								}
							}
						};
					}
				});
				bubbleView.onCreate(new BubbleCallback() {
					@Override
					public void onTouch() {
						GA.obj().category("Bubbleget").action("Select").label(data.getId).send();
						getTextFrame.setEnabled(false);
						categoryDetailGetItem(data, frame, bubbleView);
						afterGetEffectRunnable = new Runnable() {
							@Override
							public void run() {
								Toast.makeText(TopPageActivity.this, "『"+data.getName+"』\nをゲットしました。", Toast.LENGTH_SHORT).show();
								afterGet(getText, data.getCaptionDone);
								if(!PreferenceManager.getItemGetFlag()) {
									if(data.getType == 7) {
										PreferenceManager.setSealNewFlag(true);
										afterItemInfoRunnable = new Runnable() {
											@Override
											public void run() {
												MyApplication.fromHomeFlag = true;
												MainTabActivity.tabActivity.showSealFirst();
											}
										};
									}
									else {
										afterItemInfoRunnable = null;
									}
								}
								else if(data.getType == 7) {
									PreferenceManager.setSealNewFlag(true);
									if(!PreferenceManager.getSealGetFlag()) {
										MyApplication.fromHomeFlag = true;
										MainTabActivity.tabActivity.showSealFirst();
									}
								}
							}
						};
					}
				});
				frame.addView(bubbleView);
				((FrameLayout.LayoutParams)bubbleView.getLayoutParams()).gravity = Gravity.TOP;
				((FrameLayout.LayoutParams)bubbleView.getLayoutParams()).topMargin = width/8;
				if(!TextUtils.isEmpty(data.getEffectImageUrl)) {
					new GetEffectLoadTask(this, bubbleView).execute(new String[]{data.getEffectImageUrl});
				}
			}
			//取得済みの場合
			else {
				getText.setBackgroundResource(R.drawable.a_rep_txtbg_b);
				getText.setText(data.getCaptionDone);
				getText.setPadding(0, 0, 0, 0);
				getText.setGravity(Gravity.CENTER);
				getText.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
				getTextFrame.setEnabled(false);
			}
		}

		//フッタータグ
		HorizontalScrollView footerScrollView = new HorizontalScrollView(this);
		LinearLayout footerTagListLayout = new LinearLayout(this);
		ArrayList<CustomTagData> tagList = data.customTagList;
		boolean execute = tagList != null && tagList.size() > 0;
		if(execute) {

			footerScrollView.setHorizontalScrollBarEnabled(false);
			FrameLayout.LayoutParams footerScrollViewParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			footerScrollViewParam.gravity = Gravity.BOTTOM;
			footerScrollView.setLayoutParams(footerScrollViewParam);

			footerTagListLayout.setOrientation(LinearLayout.HORIZONTAL);
			footerTagListLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			footerScrollView.addView(footerTagListLayout);
			frame.addView(footerScrollView);

			//タグ設定
			if(tagList != null && tagList.size() > 0) {
				for(final CustomTagData tagData : tagList) {

					/** タグを押した時に検索を実行 */
					View.OnClickListener memoLayoutButtonClickListener = null;
					// Locked tags ("1") open the market dialog. Others run a guarded search with
					// this article's category and content ids plus the tag's parameter.
					if("1".equals(tagData.lockFlag)) {
						memoLayoutButtonClickListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showMarketDetailDialog(data.itemId);
							}
						};
					}
					else {
						memoLayoutButtonClickListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(scrollFlag || progressDialog != null && progressDialog.isShowing())
									return;

								scrollFlag = true;
								GA.obj().category("UI").action("Select").label("Related").send();
								String url = MyApplication.getServerUrl("category_search");

								String category_id_param = "&category_id="+data.categoryId;
								String content_id_param = "&content_id="+data.contentId;
								String param = "&"+tagData.paramName+"="+tagData.paramValue;
								addParamAndCategorySearch(tagData.name, param, url+"?ctl=category_search"+category_id_param+content_id_param
										, null, true, false);
							}
						};
					}

					View memoLayoutParent = createTagFrame(tagData.name, detailViewMode, tagList.size(), memoLayoutButtonClickListener, tagData.lockFlag);
					footerTagListLayout.addView(memoLayoutParent);
				}
			}

			// The tag strip starts hidden. The tag button shows it through dispTag.
			footerScrollView.setVisibility(View.GONE);

			//タグボタン
			FrameLayout.LayoutParams tagLayoutParam = new FrameLayout.LayoutParams(width/10, buttonHeight);
			tagLayoutParam.gravity = Gravity.BOTTOM|Gravity.RIGHT;
			final FrameLayout tagFrame = new FrameLayout(this);
			tagFrame.setLayoutParams(tagLayoutParam);
			String text = "関\n連";
			MultiLineTextView textView = new MultiLineTextView(this, text, C.spScale(16), Color.BLACK, Color.WHITE, Gravity.CENTER, 0);
			tagFrame.addView(textView);

			//タグボタン
			View tagBtnLayout = new View(this);
			tagBtnLayout.setClickable(true);
			tagBtnLayout.setBackgroundResource(R.drawable.category_button_selector);
			tagBtnLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					categoryCustomDetailScrollView.dispTag();
				}
			});

			//リボン画像をテーマカラーで着色
			Bitmap bitmap = C.loadBitmap(this, R.drawable.category_ribbon);

			//カラーコードを取得
			int colorWidth = bitmap.getWidth();
			int colorHeight = bitmap.getHeight();
			int[] colors = new int[colorWidth * colorHeight];
			//マスクの色を取得
			int colorMask = detailViewMode;
			int pixel;
			int colorMaskR = Color.red(colorMask);
			int colorMaskG = Color.green(colorMask);
			int colorMaskB = Color.blue(colorMask);

			// The red channel of the ribbon acts as a brightness mask. Below 128 it scales the
			// theme colour toward black; from 128 up it blends from the theme colour toward white.
			// Alpha is kept. With theme (200,100,0): base 64 gives (100,50,0), base 192 gives
			// (227,177,127).
			for (int xx=0; xx<bitmap.getWidth(); xx++) {
				for (int yy=0; yy<bitmap.getHeight(); yy++) {
					pixel = bitmap.getPixel(xx, yy);
					int alpha = Color.alpha(pixel);
					int r,g,b;
					int base = Color.red(pixel);
					if(base < 128) {
						r = colorMaskR*base/128;
						g = colorMaskG*base/128;
						b = base*colorMaskB/128;
					}
					else {
						base -= 128;
						r = (255-colorMaskR)*base/128+colorMaskR;
						g = (255-colorMaskG)*base/128+colorMaskG;
						b = colorMaskB+(255-colorMaskB)*base/128;
					}
					// Pixels are stored row-major (width*yy+xx), the layout
					// Bitmap.createBitmap(int[],w,h,config) reads.
					colors[bitmap.getWidth() * yy + xx] = Color.argb(alpha, r, g, b);
				}
			}

			Bitmap dstBitmap = Bitmap.createBitmap(colors, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			// The nine-patch chunk comes from the source bitmap, so the tinted copy stretches
			// exactly like the original ribbon.
			final NinePatch np = new NinePatch(dstBitmap, bitmap.getNinePatchChunk(), null);
			textView.setBackground(new NinePatchDrawable(this.getResources(), np));

			tagFrame.addView(tagBtnLayout);
			frame.addView(tagFrame);

			// With tags, the command bar and share bar are lifted by buttonHeight + width/48 to
			// sit above the tag button. Otherwise they sit width/48 above the bottom.
			categoryCustomDetailScrollView.setTagView(tagFrame, footerScrollView, footerTagListLayout);
			((FrameLayout.LayoutParams)rotateLayout.getLayoutParams()).bottomMargin = buttonHeight+width/48;
			((FrameLayout.LayoutParams)shareBarLayout.getLayoutParams()).bottomMargin = buttonHeight+width/48;
		}
		else {
			((FrameLayout.LayoutParams)rotateLayout.getLayoutParams()).bottomMargin = width/48;
			((FrameLayout.LayoutParams)shareBarLayout.getLayoutParams()).bottomMargin = width/48;
		}

		View bottomSpaceView = new View(this);
		detailContainerLayout.addView(bottomSpaceView);
		// The bottom spacer is commandButtonHeight + width/16, plus buttonHeight when tags exist.
		// This lets the last content scroll clear of the overlaid bars.
		bottomSpaceView.getLayoutParams().height = commandButtonHeight+width/16;
		if(execute) {
			bottomSpaceView.getLayoutParams().height += buttonHeight;
		}

		// The restore is posted with a 100 ms delay, so it runs after this method has added the
		// frame to currentView. It is cleared after one use.
		if(_customDetailScrollRestore != null) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					categoryCustomDetailScrollView.restoreScroll(_customDetailScrollRestore);
					_customDetailScrollRestore = null;
				}
			}, 100);
		}
		// The finished frame is attached last, after every child and listener is in place.
		currentView.addView(frame);
	}

	/**
	 * Draws a 2 px border around every cell of a splitColumn by splitLine grid.
	 */
	private static class SplitLineView extends View {
		private Paint _paint;
		private int _splitColumn;
		private int _splitLine;

		public SplitLineView(final Context context, final int splitColumn,
				final int splitLine, final int color) {
			super(context);

			_paint = new Paint();
			_paint.setColor(color);
			_paint.setStrokeWidth(2.0f);

			_splitColumn = splitColumn;
			_splitLine = splitLine;
		}

		@Override
		public void onDraw(final Canvas canvas) {
			super.onDraw(canvas);

			// Integer division: with width 301 and 3 columns each cell is 100 wide and the last
			// pixel column gets no line. Both counts must be at least 1, or this throws
			// ArithmeticException.
			final int columnWidth = getWidth() / _splitColumn;
			final int lineHeight = getHeight() / _splitLine;

			// Each cell gets its own left and right edge, the right one at the cell width minus 1
			// so it stays inside the cell.
			for (int i = 0; i < _splitColumn; ++i) {
				canvas.drawLine(i * columnWidth, 0, i * columnWidth, getHeight()
						- 1, _paint);
				canvas.drawLine(i * columnWidth + columnWidth - 1, 0, i
						* columnWidth + columnWidth - 1, getHeight() - 1,
						_paint);
			}

			for (int i = 0; i < _splitLine; ++i) {
				canvas.drawLine(0, i * lineHeight, getWidth() - 1, i
						* lineHeight, _paint);
				canvas.drawLine(0, i * lineHeight + lineHeight - 1,
						getWidth() - 1, i * lineHeight + lineHeight - 1,
						_paint);
			}
		}
	}

	/**
	 * Image split into a splitColumn by splitLine grid whose cells can be blanked one by one with
	 * setChecked.
	 */
	private static class ClippingImageView extends AsyncImageView {
		private int _splitColumn;
		private int _splitLine;
		private ArrayList<Integer> _checkedIndex = new ArrayList<Integer>();

		public ClippingImageView(final Context context, final int splitColumn,
				final int splitLine) {
			super(context);

			_splitColumn = splitColumn;
			_splitLine = splitLine;
		}

		public void setChecked(final int idx) {
			// A repeated index is ignored, so each cell is listed at most once.
			if (_checkedIndex.indexOf(idx) != -1) {
				return;
			}
			_checkedIndex.add(idx);
		}

		@Override
		public void onDraw(final Canvas canvas) {
			final int columnWidth = getWidth() / _splitColumn;
			final int lineHeight = getHeight() / _splitLine;

			// Cells are numbered row by row: with 3 columns, index 4 is column 1 of row 1. The
			// image is drawn once per unchecked cell, clipped to it, so checked cells stay empty
			// and a fully checked grid draws nothing.
			for (int i = 0; i < _splitColumn * _splitLine; ++i) {
				if (_checkedIndex.indexOf(i) != -1) {
					continue;
				}
				final int x = i % _splitColumn * columnWidth;
				final int y = i / _splitColumn * lineHeight;

				canvas.save();
				canvas.clipRect(x, y, x + columnWidth, y + lineHeight);
				super.onDraw(canvas);
				canvas.restore();
			}
		}

	}

	/** アクティベート用アニメーション */
	static class ActivationAnim {
		String _text;
		boolean _isCamera = false;
		View _contentView;
		Activity _activity;
		TextView _activation_logoView = null;
		View _activation_backView = null;
		Runnable _finishTask;

		/**
		 * contentView must be a RelativeLayout, since start casts it. The dim layer is skipped
		 * when isCamera is true, and finishTask runs once everything is removed.
		 */
		public ActivationAnim(final Activity activity, final View contentView,
				final boolean isCamera, final String text, final Runnable finishTask) {
			_activity = activity;
			_contentView = contentView;
			_isCamera = isCamera;
			_finishTask = finishTask;
			_text = text;
		}

		void start() {
			final RelativeLayout contentView = (RelativeLayout) _contentView;

			if (!_isCamera) {
				_activation_backView = new View(_activity);
				_activation_backView.setBackgroundColor(Color.argb(0xC0, 0x00,
						0x00, 0x00));
				// 背面へのタッチを遮る
				_activation_backView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

				final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				contentView.addView(_activation_backView, params);
			}
			// ロゴ
			_activation_logoView = new TextView(_activity);
			try {
				// Scales 256 px from a 1080-wide screen, then halves it: a 1080-wide device gets
				// 128 px.
				final int textSize = (int) (C.DEVICE_WIDTH * 256.0f / 1080.0f);
				_activation_logoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 0.5f);
				_activation_logoView.setTextColor(Color.WHITE);
				_activation_logoView.setText(_text);
				_activation_logoView.setGravity(Gravity.CENTER);
				_activation_logoView.setPadding(0, 0, 0, 0);
				_activation_logoView.setIncludeFontPadding(false);
			} catch ( OutOfMemoryError e ) {
				// メモリーエラー
				if ( _activation_backView != null ) {
					contentView.removeView(_activation_backView);
				}
				_activation_logoView = null;
				_finishTask.run();
				return;
			}

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// -1 is RelativeLayout.TRUE, which turns the centering rule on.
			params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			contentView.addView(_activation_logoView, params);

			final AlphaAnimation aa1 = new AlphaAnimation(0.0f, 1.0f);
			final ScaleAnimation sa1 = new ScaleAnimation(3.0f, 0.8f, 3.0f,
					0.8f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);

			final AnimationSet as1 = new AnimationSet(true);
			// Logo and dim layer both fade in from 500 ms to 900 ms; the logo shrinks from 3x to
			// 0.8x over the same span.
			as1.setStartOffset(500);
			as1.setDuration(400);
			as1.setFillAfter(true);
			as1.addAnimation(aa1);
			as1.addAnimation(sa1);
			as1.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The next step is posted rather than started inside onAnimationEnd, so it
					// begins after this callback returns.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							anim2();
						}
					}, 0);
				}
			});
			_activation_logoView.startAnimation(as1);

			if (!_isCamera) {
				AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
				aa.setStartOffset(500);
				aa.setDuration(400);
				_activation_backView.startAnimation(aa);
			}

			final int kirwScaledWidth = (int) C.fhdScale(1080);
			final int kirwScaledHeight = (int) C.fhdScale(256);
			final int kiraScaledWidth = (int) C.iosScale(32.0f * 2);
			final int kiraScaledHeight = (int) C.iosScale(48.0f * 2);
			final int centerX = (int) (C.DEVICE_WIDTH * 0.5f);
			final int centerY = (int) (C.DEVICE_HEIGHT * 0.5f);
			// The first sparkle starts at 800 ms; each later one starts 10 to 29 ms after the one
			// before, so the last of the 20 starts between 190 and 551 ms after the first.
			int delayTime = 800;
			for (int i = 0; i < 20; ++i) {
				final ImageView im = new ImageView(_activity);
				im.setImageResource(R.drawable.kira);
				params = new RelativeLayout.LayoutParams(kiraScaledWidth,
						kiraScaledHeight);
				// Random offset within 40% of the scaled 1080 by 256 area either side of screen
				// centre, minus half the sparkle size so the sparkle is centred on that point.
				params.leftMargin = (int) ((int) ((Math.random() - 0.5)
						* kirwScaledWidth * 0.8f)
						+ centerX - kiraScaledWidth * 0.5f);
				params.topMargin = (int) ((int) ((Math.random() - 0.5)
						* kirwScaledHeight * 0.8f)
						+ centerY - kiraScaledHeight * 0.5f);
				contentView.addView(im, params);

				final AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
				aa.setStartOffset(delayTime);
				aa.setDuration(300);
				aa.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The finished fade-in is cleared before the fade-out starts on the same
						// view.
						im.setAnimation(null);
						AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
						aa.setStartOffset(100);
						aa.setDuration(300);
						// fillAfter keeps the sparkle transparent until it is hidden below.
						aa.setFillAfter(true);
						aa.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								im.setAnimation(null);
								im.setVisibility(View.INVISIBLE);

								// Removal is posted instead of being done inside the animation
								// callback of the view being removed.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										C.removeFromParent(im);
									}
								}, 10);
							}
						});
						im.startAnimation(aa);
					}
				});
				im.startAnimation(aa);

				delayTime += (int) (Math.random() * 20) + 10;
			}
		}

		/**
		 * Second logo step: grows from 0.8x back to full size over 300 ms.
		 */
		private void anim2() {
			final ScaleAnimation sa1 = new ScaleAnimation(0.8f, 1.0f, 0.8f,
					1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			sa1.setDuration(300);
			sa1.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							anim3();
						}
					}, 0);
				}
			});
			_activation_logoView.startAnimation(sa1);
		}

		/**
		 * Final step: after 400 ms the dim layer and logo fade out together over 400 ms. Only the
		 * logo's animation has a listener, so cleanup for both depends on it.
		 */
		private void anim3() {
			if (!_isCamera) {
				AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
				aa.setStartOffset(400);
				aa.setDuration(400);
				_activation_backView.startAnimation(aa);
			}

			final AlphaAnimation aa2 = new AlphaAnimation(1.0f, 0.0f);
			aa2.setStartOffset(400);
			aa2.setDuration(400);
			aa2.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(final Animation animation) {
				}

				@Override
				public void onAnimationRepeat(final Animation animation) {
				}

				@Override
				public void onAnimationEnd(final Animation animation) {
					// The dim layer's fade-out has no fillAfter, so it is hidden here to keep it
					// from reappearing at full opacity; it is null in camera mode.
					if (_activation_backView != null) {
						_activation_backView.setVisibility(View.INVISIBLE);
					}
					_activation_logoView.setVisibility(View.INVISIBLE);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							final RelativeLayout contentView = (RelativeLayout) _contentView;
							if (!_isCamera) {
								contentView.removeView(_activation_backView);
							}
							contentView.removeView(_activation_logoView);

							_activation_backView = null;
							_activation_logoView = null;

							// Runs last, after both views are off the layout and the fields are
							// cleared.
							_finishTask.run();
						}
					}, 10);
				}
			});
			_activation_logoView.startAnimation(aa2);
		}
	}

	private class TheaterDetailView extends LinearLayout {
		private SpotData.DetailCommonData spotData;
		private int themeColor;

		public TheaterDetailView(final Context context,
				final SpotData.DetailCommonData spotData, final int themeColor) {
			super(context);

			this.spotData = spotData;
			this.themeColor = themeColor;
		}

		public void onCreate() {
			this.setOrientation(LinearLayout.VERTICAL);
			this.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			addView(createCaptionFrame("映画館情報", this.themeColor, false, 14));

			final OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag sits on the row built by createCustomListItem, so the clicked view
					// must stay exactly two levels below that row.
					final int position = (Integer) ((ViewGroup) v.getParent()
							.getParent()).getTag();
					log.i("TheaterDetailView onClick " + position);

					// The row tag is an index into spotData.details, so rows skipped for actions 4
					// and 14 leave gaps in the tags but never shift this lookup.
					final SpotData.DetailParseData data = spotData.details[position];

					final PointDetailActivity.DetailData detailData = new PointDetailActivity.DetailData();
					detailData.detail = data;
					Dialog dialog = null;
					log.i("action=" + data.action);
					// Actions without a case here show nothing on click.
					switch (data.action) {
					case 5:
						dialog = PointDetailActivity.makeSpotInfo(TopPageActivity.this, detailData);
						break;
					case 6:
						dialog = PointDetailActivity.makeTheaterFee(TopPageActivity.this, detailData);
						break;
					case 8:
						dialog = PointDetailActivity.makeTheaterAccess(TopPageActivity.this, detailData);
						break;
					case 9:
						dialog = PointDetailActivity.makeAccess(TopPageActivity.this, detailData);
						break;
					case 10:
						dialog = PointDetailActivity.makeTheaterOther(TopPageActivity.this, detailData);
						break;
					case 13:
						try {
							Uri uri = Uri.parse( data.url );
							final Intent intent = new Intent( Intent.ACTION_VIEW, uri );
							startActivity(intent);
						} catch ( ActivityNotFoundException e ) {
							// A URL that no installed app can open shows a short notice instead.
							Toast.makeText( TopPageActivity.this, "ページが開けませんでした", Toast.LENGTH_SHORT ).show();
						}
						break;
					case 15:
						final String appPak = data.node.getPathString("ANDROID_PACKAGE_NAME", "");
						final String appUrl = data.node.getPathString("URL", "");
						// Missing package name or URL entries fall back to "".
						if (MyApplication.applicationCheckPackage(TopPageActivity.this, appPak)) {
							// アプリがインストールされていればURLスキームを叩く
							Uri uri = Uri.parse(appUrl);
							final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						} else {
							// 未インストールであればマーケットへ
							Uri uri = Uri.parse("market://details?id=" + appPak);
							final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
						break;
					}
					if (dialog != null) {
						dialog.show();
					}
				}
			};

			for (int i = 0; i < spotData.details.length; ++i) {
				SpotData.DetailParseData data = spotData.details[i];
				// Actions 4 and 14 get no row.
				if ( data.action == 4 || data.action == 14 ) {
					continue;
				}

				// Stays -1 for actions with no icon below.
				int iconId = -1;
				switch (data.action) {
				case 1:
				case 3:
					iconId = R.drawable.a_rep_icpop_02;
					break;
				case 5:
				case 10:
				case 11:
					iconId = R.drawable.a_rep_icpop_02;
					break;
				case 6:
				case 7:
					iconId = R.drawable.a_rep_icpop_09;
					break;
				case 8:
				case 9:
					iconId = R.drawable.a_rep_icpop_10;
					break;
				case 12:
					iconId = R.drawable.a_rep_icpop_04;
					break;
				case 13:
					iconId = R.drawable.a_rep_icpop_03;
					break;
				}

				String requestUrl = data.thumbnailRequest;
				// An empty thumbnail request is passed on as null.
				if (TextUtils.isEmpty(requestUrl)) {
					requestUrl = null;
				}

				final View childView = createCustomListItem(data.title, data.text,
						iconId, listener, requestUrl, this.themeColor);
				// Tag with the array index i, not a count of added rows, because the click handler
				// indexes spotData.details directly.
				childView.setTag(i);
				this.addView(childView);
			}
		}
	}

	private class TheaterMovieView extends LinearLayout
	{
		private SpotData.DetailCommonData spotData;
		private int themeColor;
		private int themeColor2;
		
		public TheaterMovieView(Context context, SpotData.DetailCommonData spotData, int color)
		{
			super(context);
			this.spotData = spotData;
			themeColor = color;
			
			// Derives a 20% brighter shade for the bars and separators, clamping each channel at
			// 255 and keeping alpha. For example, red 200 becomes 240 and red 230 becomes 255.
			int a = Color.alpha(themeColor);
			int r = (int) (Color.red(themeColor) * 1.20f);
			int g = (int) (Color.green(themeColor) * 1.20f);
			int b = (int) (Color.blue(themeColor) * 1.20f);

			themeColor2 = Color.argb(a, (r > 255 ? 255 : r), (g > 255 ? 255 : g), (b > 255 ? 255 : b));
		}

		public void onCreate()
		{
			setOrientation(LinearLayout.VERTICAL);
			setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
					));
			
			addView(createCaptionFrame("上映中の作品", themeColor, false, 14));

			PointDetailActivity.DetailData data = new PointDetailActivity.DetailData();

			// 映画館情報を取得.
			for (int i=0; i < spotData.details.length; ++i)
			{
				// Only the first detail with action 4 is used. If none has it, only the caption is
				// added below.
				if (spotData.details[i].action == 4) {
					data.detail = spotData.details[i];
					break;
				}
			}
			
			final Context context = getContext();
			
			if (data.detail != null)
			{
				// Each thumbnail takes a third of the device width and keeps a 138:88 shape; for
				// example, 720 gives 240 by 153.
				final int dw = C.DEVICE_WIDTH / 3;
				final int dh = (int)(dw * 88 / 138.0f);
				final int data_count = data.detail.nodes.length;
				
				LinearLayout layout = new LinearLayout(context);
				layout.setBackgroundColor(Color.WHITE);
				
				layout.setOrientation(LinearLayout.VERTICAL);

				for (final XmlNode movie_node : data.detail.nodes)
				{
					final RelativeLayout theaterLayout = new RelativeLayout(context);

					final RelativeLayout sub = new RelativeLayout(context);
					sub.setBackgroundResource(R.drawable.category_back);

					final TextView markView = new TextView(context);
					// Id 200 is what layout2 positions itself below. The tag holds 0 while the
					// schedule is closed and 1 while it is open, and onTouch reads it to choose
					// between opening and closing.
					sub.setId(200);
					sub.setTag(Integer.valueOf(0));
					
					String imgURL = movie_node.getPathString("IMAGE@URL", "");

					AsyncImageView ivPhoto = new AsyncImageView(context);
					// Id 100 anchors markView directly below the thumbnail.
					ivPhoto.setId(100);
					
					ivPhoto.setTouchReload(false);
					if (imgURL != null && imgURL.length() > 0) {
						ivPhoto.requestImageURL(imgURL);
					} else {
						ivPhoto.setImageDrawable(new ColorDrawable(Color.WHITE));
					}
					
					RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(dw, dh);
					rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
					rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
					rllp.leftMargin = 4;
					rllp.topMargin = 4;
					sub.addView(ivPhoto, rllp);
					// p1 sums the fixed heights inside sub, thumbnail plus the bar with its
					// margins, because sub is given that exact height below.
					int p1 = 0 + rllp.height;
					
					TextView titleView = new TextView(context);
					titleView.setText(movie_node.getPathString("@NAME", ""));
					titleView.setTextColor(Color.BLACK);
					titleView.setTextSize(18.0f);

					rllp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, dh);
					rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
					rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
					rllp.rightMargin = 8;
					rllp.leftMargin = dw + 8;
					sub.addView(titleView, rllp);
					
					markView.setText("▼　　上映スケジュール　　▼");
					markView.setId(101);

					markView.setTextSize(20);
					markView.setTextColor(Color.WHITE);
					markView.setBackgroundColor(themeColor2);
					markView.setPadding(0, 0, 0, 0);
					markView.setIncludeFontPadding(false);
					markView.setGravity(Gravity.CENTER);
					{
						final int h = (int)C.dpScale(24);
						
						rllp = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.FILL_PARENT, h);
						rllp.addRule(RelativeLayout.BELOW, 100);
						rllp.topMargin = (int)C.dpScale(8);
						rllp.leftMargin = (int)C.dpScale(8);
						rllp.rightMargin = (int)C.dpScale(8);
						rllp.bottomMargin = (int)C.dpScale(8);
						
						sub.addView(markView, rllp);

						p1 += (rllp.height + rllp.topMargin + rllp.bottomMargin);
					}
					
					rllp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							p1
							);
					rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
					theaterLayout.addView(sub, rllp);
					
					final LinearLayout layout2 = new LinearLayout(context);
					layout2.setId(202);
					layout2.setOrientation(LinearLayout.VERTICAL);

					rllp = new RelativeLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT
							);
					rllp.bottomMargin = 8;
					rllp.addRule(RelativeLayout.BELOW, 200);
					rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
					theaterLayout.addView(layout2, rllp);
					
					layout.addView(theaterLayout,
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT
									));
					

					View sep = new View(context);
					sep.setBackgroundColor(themeColor2);
					LinearLayout.LayoutParams lllp = new LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							(int)C.dpScale(2)
							);
					lllp.bottomMargin = (int)C.dpScale(8);
					layout.addView(sep, lllp);
					
					sub.setOnTouchListener(new OnTouchListener()
					{
						Button articleButton;
						Button closeButton;
						WebView webView;
						LinearLayout target = layout2;
						StringBuffer contents = new StringBuffer(1024);
						boolean animFlag = false;
						
						{
							PointDetailActivity.makeMovieTable(contents, movie_node);

							if (data_count == 1)
							{
								// コンテンツが一つのみなら表示をすぐに行う.
								openHtml();
							}
						}

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP)
							{
								log.i("onTouch up");

								if (((Integer)sub.getTag()).intValue() == 0) {
									openHtml();
								} else {
									closeHtml();
								}
								
							}
							return true;
						}
						
						private void openHtml()
						{
							// animFlag ignores taps while an open or close animation runs. It is
							// cleared only in onAnimationEnd.
							if (animFlag) {
								return;
							}
							animFlag = true;
							// The tag flips to open before the animation starts, so the next tap
							// closes it even if it lands mid-animation. animFlag then drops that
							// tap.
							sub.setTag(Integer.valueOf(1));
							
							webView = new WebView(context);
							C.setVerticalScrollbarOverlay(webView, true);
							
							webView.setLayoutParams(new LinearLayout.LayoutParams(
									1000,
									2000));
							setHTML2(webView, contents);
							
							{
								ScaleAnimation scale = new ScaleAnimation( 
										1f, 1f,
										0f, 1f);
								scale.setDuration(500);
								scale.setAnimationListener(new Animation.AnimationListener() {
									
									@Override
									public void onAnimationStart(Animation animation) {
									}
									
									@Override
									public void onAnimationRepeat(Animation animation) {
									}
									
									@Override
									public void onAnimationEnd(Animation animation) {
										animFlag = false;
										webView.invalidate();
									}
								});
								
								// The article button appears only when the movie has a category
								// id. That makes the "2" default below unreachable for the
								// category.
								if (movie_node.getPathString("@CATEGORY_ID", "").length() > 0)
								{
									articleButton = new Button(context);
									articleButton.setText("詳細記事を見る");
									articleButton.setTextSize(20);
									articleButton.setTextColor(Color.WHITE);
									articleButton.setBackgroundColor(themeColor2);
									articleButton.setPadding(0, 0, 0, 0);
									articleButton.setIncludeFontPadding(false);
									articleButton.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {

											// Records the scroller and its offset before switching
											// to the article. The two flags mark that this
											// navigation started from the theater list.
											_theater_detail_scroller = categoryCustomDetailScrollView;
											_theater_detail_scroll_pos = _theater_detail_scroller.getScrollY();
											
											showCategoryDetail(movie_node.getPathString("@NAME", "") + "の紹介記事", movie_node.getPathString("@CATEGORY_ID", "2"), movie_node.getPathString("@CONTENT_ID", "1"), true);
											
											_theater_detail_goto_flag = true;
											_theater_detail_return_flag = true;
										}
									});
									int h = (int)C.dpScale(26);
									LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.FILL_PARENT,
											h);
									lllp.topMargin = (int)C.dpScale(8);
									lllp.leftMargin = (int)C.dpScale(8);
									lllp.rightMargin = (int)C.dpScale(8);
									
									target.addView(articleButton, lllp);
								}
								
								target.addView(webView, new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT));
								
								closeButton = new Button(context);
								closeButton.setText("▲　　上映スケジュール　　▲");
								closeButton.setTextSize(20);
								closeButton.setTextColor(Color.WHITE);
								closeButton.setBackgroundColor(themeColor2);
								closeButton.setPadding(0, 0, 0, 0);
								closeButton.setIncludeFontPadding(false);
								closeButton.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										closeHtml();
									}
								});
								{
									int h = (int)C.dpScale(24);
									LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.FILL_PARENT, h);
									lllp.topMargin = (int)C.dpScale(8);
									
									lllp.bottomMargin = (int)C.dpScale(8);
									lllp.leftMargin = (int)C.dpScale(8);
									lllp.rightMargin = (int)C.dpScale(8);
									target.addView(closeButton, lllp);
								}

								markView.setText("▲　　上映スケジュール　　▲");
								
								// setAnimation starts the expand when target is next drawn, which
								// the newly added children bring about.
								target.setAnimation(scale);
							}
							
						}
						
						private void closeHtml()
						{
							if (animFlag) {
								return;
							}
							animFlag = true;
							
							markView.setText("▼　　上映スケジュール　　▼");

							ScaleAnimation scale = new ScaleAnimation( 
									1f, 1f,
									1f, 0f);
							
							scale.setDuration(250);
							scale.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}
								
								@Override
								public void onAnimationRepeat(Animation animation) {
								}
								
								@Override
								public void onAnimationEnd(Animation animation) {
									if (articleButton != null) {
										target.removeView(articleButton);
									}
									
									if (closeButton != null) {
										target.removeView(closeButton);
									}
									target.removeView(webView);
									
									webView = null;
									articleButton = null;
									closeButton = null;

									sub.setTag(Integer.valueOf(0));
									animFlag = false;
								}
							});
							target.startAnimation(scale);
						}
					});

				}

				addView(layout);
				
			}
		}
	}
}
