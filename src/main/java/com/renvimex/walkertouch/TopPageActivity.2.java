package com.renvimex.walkertouch;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;
import java.util.ArrayList;

/**
 * Top tab screen, showing one page per category in a flipper, with swipe and tab navigation
 * between categories.
 */
public class TopPageActivity extends ActivityGroup
		implements MainTabActivity.TabCallback, AnimationListener {

	public boolean viewInitedFlag;
	private FrameLayout currentView;
	private Animation disappearAnimation;
	private Animation appearAnimation;

	private static String _current_tab = "Top";

	private HeaderView headerView;

	private int selectCategoryIndex;

	// UI構成要素
	private LayoutInflater inflater;
	private FrameLayout topPageFrame;
	private ViewFlipper flipper;
	private FrameLayout layout1;
	private FrameLayout layout2;
	private FrameLayout searchFrame;
	private int pickUpIndex;
	private int width;
	private ImageView arrowImage;
	private Animation topArrowAnimation;
	private boolean arrowAnimationFlag;

	private ImageView categoryArrowImage;
	private Animation categoryArrowAnimationRight;
	private Animation categoryArrowAnimationLeft;
	private boolean categoryArrowAnimationFlag;

	private int topBarHeight;
	private int _categoryTabHeight;
	private int buttonHeight;
	private int commandButtonHeight;

	private Handler handler;
	private CategoryHeaderView _categoryHeaderView;

	private GestureDetector _gestureDetector;

	private TopFlipper _categoryFlipper;
	private int _currentCategoryPage;
	private LinearLayout _tabLayout;

	private ArrayList<TopicListItem> topicList;
	private ArrayList<TopicListItem> currentTopicList;
	private ArrayList<MiddleCategoryData> currentMiddleCategoryList;

	private HorizontalScrollView currentTopicScrollView;
	private FrameLayout currentTopicContainer;
	private HorizontalScrollView topicScrollView;
	private FrameLayout topicContainer;
	private HorizontalScrollView topicScrollViewSub;
	private FrameLayout topicContainerSub;
	private FrameLayout _categoryLayout;

	private String registrationId;

	private BroadcastReceiver mHandleMessageReceiver;

	private boolean _weather_area_changed;
	private boolean _uranai_changed;
	private boolean _schedule_changed;

	private boolean _in_update;
	private TopFlipper.OnFlipEndListener _flip_end_listener;
	public int _force_startup_page;

	public static boolean scrollFlag = false;

	public class CategoryData {
		public String categoryId;
		public String tabName;
		public String screenName;

		public String url;
		public String type;

		public String name;
		public String icon;
		public String defaultIconType;
		public int tabColor;

		public boolean isTop;

		public ArrayList<MiddleCategoryData> middleCategoryList = null;
		public MyApplication.HEADLINE_CELLITEM[] cells;
		public int scrollPos;

		public boolean schedule_cell_exist;
	}

	private static Handler _updateHandler;

	private static ArrayList<CategoryData> categoryList = new ArrayList<>();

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
			if (categoryList.get(i).tabName.equals(tab_name)) {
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

}
