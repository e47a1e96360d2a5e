package com.renvimex.walkertouch;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class TopPageActivity extends ActivityGroup implements MainTabActivity.TabCallback, Animation.AnimationListener {

	private static Handler _updateHandler;

	private TopFlipper _categoryFlipper;
	private FrameLayout _categoryLayout;

	private HeaderView headerView;
	private Button reloadButton;
	private TextView reloadText;
	private ProgressBar topWaitBar;

	private ImageView newImage;
	private ImageView arrowImage;
	private HorizontalScrollView topicScrollViewSub;
	private FrameLayout topicContainerSub;
	private ArrayList<TopicListItem> topicListSub;

	private TopicListItem topItem;
	private TopicListItem categoryItem;
	private View topLogo;
	private TopPageData topPageData;
	private FrameLayout currentView;
	private FrameLayout layout1;
	private FrameLayout layout2;
	private ViewFlipper flipper;

	private HorizontalScrollView topicScrollView;

	private ArrayList<TopicListItem> topicList;
	private FrameLayout topicContainer;

	private HorizontalScrollView currentTopicScrollView;
	private FrameLayout currentTopicContainer;
	private ArrayList<TopicListItem> currentTopicList;

	private FrameLayout imageContainer;

	private String special_list_file;
	private String save_dir;
	private String category_save_dir;

	private Handler handler;

	private TopScheduleData _topScheduleData;
	private EventData _topEventData;

	private Runnable afterGetEffectRunnable;
	private Runnable afterItemInfoRunnable;
	private BroadcastReceiver mHandleMessageReceiver;

	public int _force_startup_page;

	/**
	 * A top bar entry built from the first article found in the database.
	 */
	private class EventData extends TopBarData {
		public String title;
		public String imageUrl;

		public String articleId;
		public String categoryId;
		public String contentId;
	}

	private boolean _in_update;

	private int _currentCategoryPage;

	private String _defaultStartupCategoryName = "";

	/**
	 * A top bar entry built from a calendar schedule. isToday selects which order value it uses.
	 */
	private class TopScheduleData extends TopBarData {

		public boolean isToday = false;
		public Calendar calendar;
		public String title;
		public CalendarDao.ScheduleData original;
	}

	/**
	 * Parsed top page content. The order fields set where schedule and event entries sit in
	 * topBarList.
	 */
	private class TopPageData {

		public ArrayList<SpecialData> specialList = new ArrayList<SpecialData>();
		public ArrayList<TopBarData> topBarList = new ArrayList<TopPageActivity.TopBarData>();
		public ArrayList<String> bannerUrlList = new ArrayList<String>();
		public ArrayList<NoticeData> noticeList = new ArrayList<NoticeData>();

		public String backImageFileName;
		public ImageData imageData;
		public int scheduleTodayOrder;
		public int scheduleFutureOrder;
		public int uranaiOrder;
		public int eventOrder;
	}

	public class CategoryData {

		public String url;
		public String name;
		public String icon;
		public int tabColor;
		public int scrollPos;
		public String type;
		public String categoryId;
		public boolean isTop;
		public boolean schedule_cell_exist;
		public String screenName;
		public ArrayList<MiddleCategoryData> middleCategoryList = null;
		public String tabName;
		public String defaultIconType;
		public MyApplication.HEADLINE_CELLITEM[] cells;
	}

	private static ArrayList<CategoryData> categoryList = new ArrayList<CategoryData>();

	private int _categoryTabHeight;

	private TopFlipper.OnFlipEndListener _flip_end_listener;

	private CategoryHeaderView _categoryHeaderView;
	public boolean viewInitedFlag;
	private boolean dataLoadEndFlag;
	private boolean contentsLoadEndFlag;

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

	public boolean topAnimationFlag;
	private boolean autoPickUpMoveFlag;
	private boolean arrowAnimationFlag;

	private ArrayList<CategoryData> unusedPlaceholderNeverDeclared_doNotUse;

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
			unregisterReceiver(mHandleMessageReceiver);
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

	private OnResumeTasksObservable _onResumeTasks;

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

}
