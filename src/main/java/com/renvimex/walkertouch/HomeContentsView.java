/*
 * Builds and runs a scrolling grid of headline cells for one category inside a pull-to-reload
 * scroller. disp_title turns the category's cells, or its middle-category list, into items, packs
 * them into a two-column slot map, sorts them by slot and adds one absolutely positioned
 * FrameLayout per item, which the inner CellAdapter fills through makeView and setItem. Cells are
 * built without loading anything: the scroll listener, installed once layout gives the scroller a
 * width, loads images and web pages near the viewport and frees them far from it. onPause and
 * onResume blank and reload embedded web pages and pause and resume ad views. Taps pass a shared,
 * 200 ms debounced listener to disp_contents, which dispatches on the content type. Each cell view
 * carries a ViewHolder tag linking its child views to its item, and most methods reach cells
 * through that tag.
 */
package com.renvimex.walkertouch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Locale;

public class HomeContentsView extends FrameLayout {
	public static final String ACTIVITY_IDENTIFER = "HomeContentsView" + ".ActivityIdentifer";
	
	/**
	 * Created with no looper argument, so it posts to the thread that builds this view. It carries
	 * the delayed scroll restore, the repeating emphasis task and the sub-image reset.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Lets the first onResume skip the web and ad resume pass, because no onPause has blanked
	 * anything yet.
	 */
	private boolean _firstResume = true;
	
	private GestureDetector _gesture = null;

	/**
	 * Set in onCreate from the tab activity. Pull-to-reload, navigation and several cell widgets
	 * go through it, so onCreate must run before any cell is built or tapped.
	 */
	private TopPageActivity specialActivity;
	
	private boolean _pendingRestart = false;
	
	private Intent _intent = new Intent();
	
	private int PROMOTION_RELOAD_COUNT = 0;

	/**
	 * Debounce flag for cell taps. isTouchEnabled clears it and _touch_flag_clear_task sets it
	 * back RELOAD_ENABLE_TIME ms later.
	 */
	private boolean _touch_enable = true;
	private static final int RELOAD_ENABLE_TIME = 200;	// タッチが再び有効になるまでの時間(ミリ秒)
	private Runnable _touch_flag_clear_task = new Runnable() {
		@Override
		public void run() {
			_touch_enable = true;
		}
	};

	private ImageView readingIndicator = null;

	private static final int RELOAD_ARROW_ANIM_DURATION = 200;
	private static final int RELOAD_STATE_DEG0 = 0;
	private static final int RELOAD_STATE_DEG0_ANIM = 1;
	private static final int RELOAD_STATE_DEG180 = 2;
	private static final int RELOAD_STATE_DEG180_ANIM = 3;

	//--- ReloadScrollView ---
	private ReloadScrollView _contentsScroller = null;
	private LinearLayout _scrollLayout = null;
	private CellAdapter _contentsAdapter = null;
	/**
	 * FrameLayout holding every cell view at absolute margins. Its child order follows the sorted
	 * _cellItems until emphasis cells are moved with bringToFront.
	 */
	private FrameLayout _cellLayout = null;
	
	// カテゴリデータ
	private TopPageActivity.CategoryData _categoryData;
	
	// 全セルの情報
	private MyApplication.HEADLINE_CELLITEM[] _cellItems;

	// デフォルトの背景色
	static int _backColor = Color.parseColor("#dcdddd");
		
	private static final boolean CELL_MAKE_DELAY = false;
	// セルタイプ
	private static final int CELL_TYPE_NORMAL = 1;
	/**
	 * Values held in _cell_layout_map slots: 0 while a slot is free, CELL_TYPE_NORMAL once taken,
	 * CELL_TYPE_HALF when a half-height cell takes it. Packing treats half slots differently so
	 * that a normal cell is not placed beside one.
	 */
	private static final int CELL_TYPE_HALF = 2;
	// セル強調表示アニメーション間隔
	private static final int CELL_EMPHASIS_INTERVAL = 5000;
	/**
	 * Runs one emphasis pass and then reposts itself through set_emphasis_anim, so once started it
	 * repeats every CELL_EMPHASIS_INTERVAL ms.
	 */
	private Runnable _cell_emphasis_task = new Runnable() {
		@Override
		public void run() {
			cell_emphasis_anim();
			set_emphasis_anim();
		}
	};

	//cell_layout_map用
	private int[] _cell_layout_map = new int[128];
	
	// すき間を詰めて配置する
	static final boolean CELL_PACK = true;
	static final boolean TEXT_CONTROL = true;
	private static final boolean ENABLE_TEXT_GRADATION = true;
	static final boolean USE_STROKE2 = true;

	// ビューID
	private static final int ID_TITLE = 103;
	/**
	 * Fixed view ids let the RelativeLayout rules in makeView and setItem place the title, body
	 * text and search button relative to the category icon and to each other.
	 */
	private static final int ID_CATEGORY = 120;
	private static final int ID_SEARCH_ICON = 126;
	
	/**
	 * Size codes. Each one is both an item's cell_size and an index into CellAdapter.cellSize, so
	 * that array's order must match these values.
	 */
	public static final int SIZE_NORMAL = 0;
	public static final int SIZE_WIDE = 1;
	public static final int SIZE_TALL = 2;
	public static final int SIZE_BANNER = 3;
	public static final int SIZE_BORDER = 4;
	public static final int SIZE_HILLY = 5;
	public static final int SIZE_BOX = 6;
	public static final int SIZE_HALF = 7;
	public static final int SIZE_SMALLWIDE = 8;
	public static final int SIZE_SQUARE = 9;
	public static final int SIZE_HALFWIDE = 10;
	public static final int SIZE_ADBANNER = 11;

	private Intent getIntent() {
		return _intent;
	}


	/**
	 * Only stores the category data. No child views exist until onCreate runs.
	 */
	public HomeContentsView(Context context, TopPageActivity.CategoryData categoryData)
	{
		super(context);
		_categoryData = categoryData;		
	}

	/**
	 * Returns true at most once per RELOAD_ENABLE_TIME window: a true result clears the flag and
	 * posts the task that restores it 200 ms later, so a second tap inside that time gets false.
	 * Before the tutorial has ended it returns false without touching the flag.
	 */
	boolean isTouchEnabled() {
		if (MyApplication.isEndedTutorial() == false) {
			return false;
		}
		if (_touch_enable == false) {
			return false;
		}
		_touch_enable = false;
		// new Handler() binds to the calling thread's looper, so this must be called on a looper
		// thread such as the main thread, where click callbacks run.
		new Handler().postDelayed(_touch_flag_clear_task, RELOAD_ENABLE_TIME);
		return true;
	}
	
	/**
	 * Reads _contentsScroller, so it is only valid after onCreate.
	 */
	public void setSwipeGesture(GestureDetector gesture) {
		_contentsScroller.setGestureDetector(gesture);
	}

	/**
	 * Returns 0 before onCreate has made the scroller. onCreate later restores the offset from
	 * _categoryData.scrollPos.
	 */
	public int getRestoreScroll() {
		if (_contentsScroller == null) {
			return 0;
		} else {
			return _contentsScroller.getScrollY();
		}
	}

	/**
	 * Must be called once before the other lifecycle methods. It creates the scroller and its
	 * vertical column, wires pull-to-reload, starts the emphasis timer and builds every cell
	 * through disp_title, which adds the scroller to this view.
	 */
	public void onCreate() {
		log.i("HomeContentsView onCreate ");
		specialActivity = MainTabActivity.tabActivity.getTopPageActivity();

		_contentsScroller = new ReloadScrollView(getContext());
		_contentsScroller.setBackgroundColor(Color.WHITE);
		// onPreReload always allows the reload. onReload reports the pull and asks the top-page
		// activity for a full update of its pages.
		_contentsScroller.setOnReloadListener(new ReloadBaseView.OnReloadListener() {

			@Override
			public boolean onPreReload() {
				return true;
			}

			@Override
			public void onReload() {
				GA.obj().category("UI").action("Pull").send();
				specialActivity.update_toppage(true);
			}
		});
		_scrollLayout = new LinearLayout(getContext());
		_scrollLayout.setOrientation(LinearLayout.VERTICAL);
		_contentsScroller.addView(_scrollLayout);
		// flash_all returns early unless this flag is set.
		_contentsScroller.enableFlash = true;

		set_emphasis_anim();

		disp_title();

		// スクロール位置を復元
		handler.postDelayed(new Runnable() {
			public void run() {
				// A width of 0 means the scroller has not been laid out yet and a scroll would be
				// lost, so the task reposts itself every 100 ms. Once laid out it restores the
				// saved offset, installs the scroll listener and calls it once with y = 0, so
				// cells already on screen load without the slide-in animation.
				if (_contentsScroller.getWidth() != 0) {
					_contentsScroller.scrollTo(0, _categoryData.scrollPos);
					set_scroll_listener();
					_contentsScroller._scrollListener.onScroll(_contentsScroller, 0, 0);
				} else {
					handler.postDelayed(this, 100);
				}
			}
		}, 100);
	}

	private boolean _inPause = true;
	/**
	 * Reverses onPause for every cell. Web cells reload the URL that onPause stored in the
	 * WebView's tag and clear that tag; ad cells resume their AdView.
	 */
	void onResume() {
		log.i("*** HomeContentView onResume() ***");

		if (_firstResume == false) {
			if (_cellLayout != null) {
				forEachView(_cellLayout, new EachViewCallback() {
					@Override
					public boolean run(View view) {
						ViewHolder holder = (ViewHolder)view.getTag();
						if(holder != null) {
							if (holder.item.webCellUrl != null) {
								if (holder.cellWebView != null) {
									holder.cellWebView.onResume();
									holder.cellWebView.loadUrl((String) holder.cellWebView.getTag());
									// Marking the cell loaded stops the scroll listener from
									// loading the page a second time.
									holder.cellWebView.setTag(null);
									holder.item.imageEmpty = false;
									log.i("webview onResume()");
								}
							}
							if (C.eq(holder.item.contents.type, "ad")) {
								AdView adView = (AdView) view.findViewById(R.id.adview);
								if (adView != null) {
									adView.resume();
									log.i("adview resume()");
								}
							}
						}
						return false;
					}
				});
			}
		}
		_inPause = false;
		_firstResume = false;
	}
	/**
	 * Each web cell stores its current URL in the WebView's tag, then is paused, its cache cleared
	 * and a blank page loaded. imageEmpty is set, so the scroll listener and onResume treat it as
	 * unloaded. Ad cells pause their AdView.
	 */
	void onPause() {
		log.i("*** HomeContentView onPause() ***");
		_inPause = true;

		if (_cellLayout != null) {
			forEachView(_cellLayout, new EachViewCallback() {
				@Override
				public boolean run(View view) {
					ViewHolder holder = (ViewHolder)view.getTag();
					if(holder != null) {
						if (holder.item.webCellUrl != null) {
							if (holder.cellWebView != null) {
								holder.cellWebView.setTag(holder.cellWebView.getUrl());
								holder.cellWebView.onPause();
								holder.cellWebView.clearCache(true); // Notice : not clear cookies
								holder.cellWebView.loadUrl("about:blank");
								holder.item.imageEmpty = true;
								log.i("webview onPause()");
							}
						}
						if (C.eq(holder.item.contents.type, "ad")) {
							AdView adView = (AdView) view.findViewById(R.id.adview);
							if (adView != null) {
								adView.pause();
								log.i("adview pause()");
							}
						}
					}
					return false;
				}
			});
		}
	}
	/**
	 * Walks the tree depth-first, recursing into every ViewGroup except AdView. Image views lose
	 * their bitmap, stroke text views purge their cache and ad views are destroyed.
	 */
	private void freeImages(View child) {
		if (child instanceof ViewGroup && !(child instanceof AdView)) {
			ViewGroup g = (ViewGroup) child;
			int n = g.getChildCount();
			for (int i = 0; i < n; i++) {
				freeImages(g.getChildAt(i));
			}
		} else if (child instanceof ImageView) {
			((ImageView) child).setImageBitmap(null); // free
		} else if (child instanceof StrokeTextView2) {
			((StrokeTextView2) child).purgeCache(); // STANDBY
		} else if (child instanceof WebView) {
			// WebView はここでは解放しない
		} else if (child instanceof AdView) {
			((AdView)child).destroy();
			log.i("adview destroy()");
		}
	}
	/**
	 * Frees bitmaps and destroys ads in every cell. _cellLayout must exist, so this has to follow
	 * onCreate.
	 */
	void onDestroy() {
		freeImages(_cellLayout);
	}

	void onBackPressed() {
		log.i("onBackPressed");
	}

	void onStop() {
	}

	/**
	 * Cells marked not shown that still hold an image cancel any pending load, drop the bitmap and
	 * are marked empty, so scrolling back reloads them. The stroke title and body text of every
	 * cell purge their caches, whether on screen or not.
	 */
	void onLowMemory() {

		if (_cellLayout == null) {
			return;
		}
		for (int i = 0; i < _cellLayout.getChildCount(); ++i) {

			View view = _cellLayout.getChildAt(i);
			ViewHolder holder = (ViewHolder)view.getTag();
			MyApplication.HEADLINE_CELLITEM item = holder.item;
			AsyncImageView v = holder.cellImageView;

			if (item.imageShow == false && item.imageEmpty == false) {
				v.cancel();
				v.setImageBitmap(null); // free
				item.imageEmpty = true;
			}

			TextView titleView = holder.titleView;
			if (titleView != null) {
				if (titleView instanceof StrokeTextView2) {
					((StrokeTextView2)titleView).purgeCache(); // STANDBY
				}
			}
			TextView textView = holder.textView;
			if (textView != null) {
				if (textView instanceof StrokeTextView2) {
					((StrokeTextView2)textView).purgeCache(); // STANDBY
				}
			}
		}
	}

	void finish() {
	}
	boolean isFinishing() {
		return false;
	}

	void showReadingAlert()
	{
	}	
	
	void closeReadingAlert()
	{
	}
	

	private void special_search(String specialEventId, String query, boolean hideImeFlag) {
		specialActivity.special_search(specialEventId, query, hideImeFlag);
	}

	/**
	 * Linear search for the first item whose readId equals readId or whose url equals url. An
	 * empty readId or url on the item never matches. Returns null when the headline menu is not
	 * loaded, when there are no items, or when nothing matches.
	 */
	private MyApplication.HEADLINE_CELLITEM search_contents(String readId, String url) {

		if (MyApplication.HeadlineMenu == null) {
			return null;
		}
		else if (_cellItems == null) {
			return null;
		}

		MyApplication.HEADLINE_CELLITEM item = null;
		for (MyApplication.HEADLINE_CELLITEM i: _cellItems) {
			if ((TextUtils.isEmpty(i.contents.readId) == false && i.contents.readId.equals(readId))
					|| (TextUtils.isEmpty(i.contents.url) == false && i.contents.url.equals(url))) {
				item = i;
				break;
			}
		}

		return item;
	}

	//--- topindex TOP ------------------------------------
	private void topindex_updatecheck() {
		log.i("topindex_updatecheck");
		if (_contentsScroller == null) {
			return;
		}
		if (_cellItems == null) {
			return;
		}
		// Refreshes the ribbon of each cell view that findViewWithTag returns for an item. Items
		// with no matching view are skipped.
		for (MyApplication.HEADLINE_CELLITEM item: _cellItems) {
			View v = _cellLayout.findViewWithTag(item);
			if (v != null) {
				updateRibbon(v);
			}
		}		
	}
	/**
	 * Refreshes the weather widget that setItem adds for a weather cell, found by
	 * R.id.top_weather_layout. Does nothing when no weather cell exists.
	 */
	public void onChangeWeather() {
		log.i("*** onChangeWeather ***");
		FrameLayout v = (FrameLayout)findViewById(R.id.top_weather_layout);
		if (v != null) {
			specialActivity.updateWeatherView(v);
		}
	}
	/**
	 * Reloads the page of every fortune cell that already has a WebView. _cellItems must be
	 * non-null here. Cells whose view cannot be found are skipped.
	 */
	public void onChangeUranai() {
		log.i("*** onChangeUranai ***");
		for (int i = 0; i < _cellItems.length; ++i) {
			MyApplication.HEADLINE_CELLITEM cellitem = _cellItems[i];
			if (cellitem.fortune == false) {
				continue;
			}

			View cellView = searchView(cellitem);
			if (cellView == null) {
				continue;
			}
			ViewHolder holder = (ViewHolder)cellView.getTag();
			if (holder.cellWebView == null) {
				continue;
			}
			String webCellUrl = cellitem.webCellUrl;

			String bth = PreferenceManager.getBirthdayDate();
			if (TextUtils.isEmpty(bth) == false) {
				// Uri.Builder keeps the existing query, so a URL ending in ?a=1 becomes ?a=1&bth=
				// followed by the encoded birthday.
				Uri.Builder b = Uri.parse(webCellUrl).buildUpon();
				b.appendQueryParameter("bth", bth);
				webCellUrl = b.build().toString();
			}

			holder.cellWebView.loadUrl(webCellUrl);
		}
	}

	// 引数のVIEWのタグ(viewHolder)がセル情報を持っている前提なので、必ずholderをセットすること
	private static void setRibbonColor(View item, boolean read) {

		ViewHolder holder = (ViewHolder)item.getTag();
		ImageView ribbonView = holder.ribbonView;
		TextView textView = holder.dateText;

		if (ribbonView == null) {
			return;
		}
		MyApplication.HEADLINE_CELLITEM cell = holder.item;
		if (cell == null) {
			return;
		}

		// Category-labelled cells tint the ribbon by multiplying it with the item's base colour
		// and colour the date text. Other cells with a date get the new-ribbon drawable for the
		// current resolution, tinted orange. parseColor throws unless "#" plus the stored hex
		// forms six or eight hex digits.
		if (cell.category_label != null) {
			ribbonView.setColorFilter(Color.parseColor("#" + cell.category_basecolor)
					,PorterDuff.Mode.MULTIPLY);
			textView.setTextColor(Color.parseColor("#" + cell.category_textcolor));
		}
		else if (TextUtils.isEmpty(cell.date) == false) {
			ribbonView.setColorFilter(null);
			ribbonView.setImageResource(C.getDrawableResource("new_ribbon_" + C.getResolutionName()));
			ribbonView.setColorFilter(Color.argb(255, 255, 128, 0)
					,PorterDuff.Mode.MULTIPLY);
		}
	}
	/**
	 * Opens the URL in the contents screen with a slide transition, taking the options from the
	 * item. Browser items open as type web and others as webcontents; sharing is on unless the
	 * item sets noshare.
	 */
	public static void disp_site(String site_url, MyApplication.HEADLINE_CELLITEM item) {

		log.i("disp_site url=" + site_url);

		MyApplication.CONTENTS_DATA contents_data = new MyApplication.CONTENTS_DATA();
		contents_data.url = site_url;
		if (item.contents.browser) {
			contents_data.type = "web";
		}
		else {
			contents_data.type = "webcontents";
		}
		contents_data.transition = "slide";
		contents_data.view_in_browser = item.contents.view_in_browser;
		contents_data.share = !item.contents.noshare;
		contents_data.toolbar = item.contents.toolbar;
        contents_data.title = item.title;
		contents_data.ad = item.contents.ad_in_page;
		MyApplication.dispContents(MainTabActivity.tabActivity, contents_data);
	}
	/**
	 * Same as the static version, but with explicit flags and the toolbar always on. The
	 * search-site button calls it with share set to false.
	 */
	private void disp_site(String site_url, boolean view_in_browser, boolean browser, boolean share) {

		log.i("disp_site url=" + site_url);

		MyApplication.CONTENTS_DATA contents_data = new MyApplication.CONTENTS_DATA();
		contents_data.url = site_url;
		if (browser) {
			contents_data.type = "web";
		}
		else {
			contents_data.type = "webcontents";
		}
		contents_data.transition = "slide";
		contents_data.view_in_browser = view_in_browser;
		contents_data.share = share;
		contents_data.toolbar = true;
		MyApplication.dispContents(MainTabActivity.tabActivity, contents_data);
	}

	/**
	 * Routes a tapped cell by item.contents.type. Items with no contents or no type do nothing.
	 * Known types go to the gallery, a web screen, the top-page activity's pickup,
	 * middle-category, special or filter screens, the theater or an external app. weather and
	 * uranai do nothing, and any other type opens the generic contents screen.
	 */
	private void disp_contents(final MyApplication.HEADLINE_CELLITEM item, Integer requestCode) {

		if (item.contents == null) {
			return;
		}
		if (item.contents.type == null) {
			return;
		}

		if (item.contents.type.equals("gallery")) {
			MainTabActivity.tabActivity.openGallery();
			return;
		}
		if (item.contents.type.equals("web")) { // ブラウザー
			String site_url = item.contents.url;

			if (item.fortune) {
				log.i("!!! FORTUNE !!!");
				String bth = PreferenceManager.getBirthdayDate();
				if (TextUtils.isEmpty(bth) == false) {
					Uri.Builder b = Uri.parse(site_url).buildUpon();
					b.appendQueryParameter("bth", bth);
					site_url = b.build().toString();
				}
			}
			// adMode "1" wraps the target in the gate URL. The final url, the login token when
			// logged in and the read id when present become query parameters, and Uri.Builder
			// percent-encodes each of them.
			if ("1".equals(item.adMode)) {
				Uri uri = Uri.parse("https://api.service.example/api/account/adgate.php");
				Uri.Builder b = uri.buildUpon();
				b.appendQueryParameter("url", site_url);
				if (Account.isLogin()) {
					b.appendQueryParameter("login_token", Account.getToken());
				}
				if (!TextUtils.isEmpty(item.contents.readId)) {
					b.appendQueryParameter("id", item.contents.readId);
				}
				uri = b.build();
				site_url = uri.toString();
			}
			disp_site(site_url, item);
		}
		else if (item.contents.type.equals("pickup")) {
			specialActivity.showPickUp(item.pickupData);
		}
		else if (item.contents.type.equals("middle_category")) {
			specialActivity.showMiddleCategory(item.middleCategoryData.categoryId, item.middleCategoryData);
		}
		else if (item.contents.type.equals("weather")) {
			// noop
		}
		else if (item.contents.type.equals("uranai")) {
			// noop
		}
		else if (item.contents.type.equals("theater")) {
			MainTabActivity.tabActivity.startTheater(item.theaterData.id);
		}
		else if (item.contents.type.equals("special")) {
			specialActivity.specialButtonOnClick(
					item.specialData.name,
					"color_00",
					item.specialData.specialId,
					null,
					item.specialData.target,
					false);
		}
		else if (item.contents.type.equals("filter")) {
			Runnable callback = new Runnable() {
				@Override
				public void run() {
				}
			};
			MainTabActivity.headerView.updateLeftButton(0);
			specialActivity.dispFilterSearch(item.contents.special_event_id, item.filterData, callback, null);

		}
		else if (item.contents.type.equals("app")) {
			MyApplication.openApp(specialActivity, item.contents.packageName, item.contents.scheme, item.contents.jumpUrl);
		}
		else {
			// Generic path. Game items open as a game page with a fixed title and the toolbar on;
			// other items carry their own title, url, type, preview and toolbar setting.
			// activation is true only when the item is flagged and activationExpire(adate) returns
			// true.
			ContentsActivity.resetModalCount();

			MyApplication.CONTENTS_DATA contents_data = new MyApplication.CONTENTS_DATA();
			if (item.games != null) {
				contents_data.title = "ゲーム";
				contents_data.url = item.games.url;
				contents_data.type = "game";
				contents_data.readId = item.games.id;
				contents_data.activation = false;
				contents_data.preview = null;
				contents_data.toolbar = true;
				contents_data.games = item.games;
			}
			else {
				contents_data.title = item.title;
				contents_data.url = item.contents.url;
				contents_data.type = item.contents.type;
				contents_data.activation = (item.activation) ? MyApplication.activationExpire(item.adate) : false;
				contents_data.preview = item.contents.preview;
				contents_data.toolbar = item.contents.toolbar;
				contents_data.share = true;
				contents_data.readId = item.contents.readId;
			}
			// A non-null requestCode is passed along in the contents data.
			if (requestCode != null) {
				contents_data.requestCode = requestCode;
			}
			MyApplication.dispContents((Activity) getContext(), contents_data);
		}
	}
	
	interface EachViewCallback {
		// return true if you want to break the loop
		boolean run(View view);
	}
	
	/**
	 * Visits only the direct children of g, in order, and returns the first one for which the
	 * callback returns true. Returns null when none does or when c is null.
	 */
	View forEachView(ViewGroup g, EachViewCallback c) {
		for (int i = 0, size = g.getChildCount(); i < size; ++i) {
			
			View v = g.getChildAt(i);
			if (c != null && c.run(v))
				return v;
		}
		return null;
	}
	
	/**
	 * Finds the cell view whose ViewHolder holds this exact item, compared by reference, and skips
	 * children without a ViewHolder tag. Matching by item rather than by index matters because
	 * bringToFront can reorder emphasis cells.
	 */
	private View searchView(final MyApplication.HEADLINE_CELLITEM item) {
		return forEachView(_cellLayout, new EachViewCallback() {
			@Override
			public boolean run(View view) {
				if (view.getTag() == null) {
					return false;
				}
				if (view.getTag() instanceof ViewHolder == false) {
					return false;
				}
				ViewHolder holder = (ViewHolder)view.getTag();				
				return (holder.item == item);
			}
		});		
	}		
	

	private ArrayList<EditText> _editTextList = new ArrayList<EditText>();

	/**
	 * Hides the soft keyboard for each EditText in _editTextList.
	 */
	public void hide_ime() {

		for (EditText editText: _editTextList) {
			InputMethodManager inputMethodManager =
					(InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Hides the keyboard, then runs the special search with the EditText's tag as the event id.
	 * Empty input only hides the keyboard.
	 */
	private void goto_wordsearch(EditText editText) {

		InputMethodManager inputMethodManager =
				(InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		String specialEventId = (String)editText.getTag();
		String s = editText.getText().toString();

		log.i("specialEventId=" + specialEventId);
		log.i("s=" + s);

		if (TextUtils.isEmpty(s) == false) {
			special_search(specialEventId, s, false);
		}
	}

	//--- セルレイアウト ------------------------------------------------------------
	public void updateRibbon(View item) {
		ViewHolder holder = (ViewHolder)item.getTag();
		// The read flag comes from the item's readId, so the view must carry a ViewHolder with an
		// item.
		setRibbonColor(item, MyApplication.getContentsReadFlag(holder.item.contents.readId));
	}

	/**
	 * Removing any pending post before posting again keeps at most one emphasis task queued,
	 * however often this is called. Nothing is scheduled when CELL_EMPHASIS_ANIM is off.
	 */
	private void set_emphasis_anim() {

		if (MyApplication.CELL_EMPHASIS_ANIM == false) {
			return;
		}

		handler.removeCallbacks(_cell_emphasis_task);
		handler.postDelayed(_cell_emphasis_task, CELL_EMPHASIS_INTERVAL);
	}
	
	/**
	 * For each cell marked shown whose item passes is_emphasis_cell, starts the emphasis animation
	 * unless one is already attached to the view. Does nothing before disp_title has made
	 * _cellLayout.
	 */
	private void cell_emphasis_anim() {
		if (_cellLayout == null) {
			return;
		}
		
		for (int i = 0, size = _cellLayout.getChildCount(); i < size; ++i) {
			
			View child = _cellLayout.getChildAt(i);
			ViewHolder holder = (ViewHolder)child.getTag();
			MyApplication.HEADLINE_CELLITEM cellitem = holder.item;

			if (cellitem.imageShow) {
				if (is_emphasis_cell(cellitem)) {
					if (child.getAnimation() == null) {
						start_emphasis_animation(child);
					}
				}
			}
		}
	}	
	/**
	 * True only for items flagged for activation whose activationExpire(adate) returns true.
	 * disp_title uses the same test to bring these cells to the front.
	 */
	private boolean is_emphasis_cell(MyApplication.HEADLINE_CELLITEM cellitem) {
		
		return (cellitem.activation && MyApplication.activationExpire(cellitem.adate));
	}	

	private void start_emphasis_animation(View view) {
	}
	/**
	 * Visits items in array order and, for each one the scroll listener has marked shown, calls
	 * flash_cell with a delay value that grows by 100 per shown cell. Skipped when the headline
	 * menu is missing or flashing is disabled.
	 */
	private void flash_all() {
		if (MyApplication.HeadlineMenu == null) {
			return;
		}
		else if (_contentsScroller.enableFlash == false) {
			return;
		}

		int delay = 0;
		for (int i = 0; i < _cellItems.length; ++i) {
			MyApplication.HEADLINE_CELLITEM cellitem = _cellItems[i];
			if (cellitem.imageShow) {
				flash_cell(searchView(cellitem), delay);
				delay += 100;
			}
		}
	}
	/**
	 * Acts once per item: flashed is set before the ribbon check, so later scrolls skip the item
	 * even when its cell has no ribbon view.
	 */
	private void flash_cell(View cell_view, int delay) {

		ViewHolder holder = (ViewHolder)cell_view.getTag();
		MyApplication.HEADLINE_CELLITEM cellitem = holder.item;
		if (cellitem.flashed) {
			return;
		}
		cellitem.flashed = true;

		ImageView ribbonView = holder.ribbonView;
		TextView textView = holder.dateText;
		if (ribbonView == null) {
			return;
		}
		ribbonView.setVisibility(View.VISIBLE);
		textView.setVisibility(View.VISIBLE);
	}
	/**
	 * Called on tap. It marks the item flashed so flash_all leaves it alone, stops any ribbon and
	 * date animation, recolours the ribbon for the current read state and makes both visible.
	 */
	private void cancel_flash(View cell_view) {

		ViewHolder holder = (ViewHolder)cell_view.getTag();
		MyApplication.HEADLINE_CELLITEM cellitem = holder.item;

		cellitem.flashed = true;
		ImageView ribbonView = holder.ribbonView;
		TextView textView = holder.dateText;
		if (ribbonView == null) {
			return;
		}

		ribbonView.setAnimation(null);
		textView.setAnimation(null);
		setRibbonColor(cell_view, MyApplication.getContentsReadFlag(holder.item.contents.readId));
		ribbonView.setVisibility(View.VISIBLE);
		textView.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the whole grid once. It adds the scroller, derives _cellItems, gives each item a slot
	 * in _cell_layout_map, sorts the items by slot, creates and positions one cell view per item,
	 * then adds _cellLayout to the scroll column. With neither cells nor a middle-category list,
	 * the grid stays empty.
	 */
	private void disp_title() {

		RelativeLayout.LayoutParams scroller_param = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(_contentsScroller, scroller_param);

		_contentsAdapter = new CellAdapter();

		// レイアウト情報
		_contentsScroller.setBackgroundColor(_backColor);
		_contentsScroller.setVerticalScrollBarEnabled(false);
		_cellLayout = new FrameLayout(getContext());
		_cellLayout.setBackgroundColor(_backColor);

		if (_categoryData.cells != null) {
			// Cells from the category data are used as they are. Otherwise each middle category
			// becomes a generated item that opens that category.
			_cellItems = _categoryData.cells;
		}
		else if (_categoryData.middleCategoryList != null) {

			ArrayList<MyApplication.HEADLINE_CELLITEM> itemArray =
					new ArrayList<MyApplication.HEADLINE_CELLITEM>();
			// Each middle category becomes a black-text item whose text and image come from its
			// pickup entry, if it has one; an empty image URL becomes null. Targets weather and
			// uranai get an empty title and text. The size names BOX, TALL, WIDE, HALF and SQUARE
			// map to size codes, and any other name, or none, maps to SIZE_NORMAL.
			for (TopPageActivity.MiddleCategoryData m: _categoryData.middleCategoryList) {

				MyApplication.HEADLINE_CELLITEM item = new MyApplication.HEADLINE_CELLITEM();
				item.title = m.name;
				item.titleInColor = Color.BLACK;
				item.titleOutColor = Color.BLACK;
				if (m.pickUpData != null) {
					item.text = m.pickUpData.title;
					item.imageUrl = m.pickUpData.imageUrl;
					if (TextUtils.isEmpty(item.imageUrl)) {
						item.imageUrl = null;
					}
				} else {
					item.text = "";
				}
				item.textInColor = Color.BLACK;
				item.textOutColor = Color.BLACK;
				item.contents = new MyApplication.CONTENTS_PARSE_DATA();
				if (m.target != null && m.target.equals("weather")) {
					item.contents.type = "weather";
					item.title = "";
					item.text = "";
				}
				else if (m.target != null && m.target.equals("uranai")) {
					item.contents.type = "uranai";
					item.title = "";
					item.text = "";
				}
				else {
					item.contents.type = "middle_category";
				}
				item.cell_size = SIZE_NORMAL;
				if (m.size != null) {
					if (m.size.equals("BOX")) {
						item.cell_size = SIZE_BOX;
					}
					else if (m.size.equals("TALL")) {
						item.cell_size = SIZE_TALL;
					}
					else if (m.size.equals("WIDE")) {
						item.cell_size = SIZE_WIDE;
					}
					else if (m.size.equals("HALF")) {
						item.cell_size = SIZE_HALF;
					}
					else if (m.size.equals("SQUARE")) {
						item.cell_size = SIZE_SQUARE;
					}
				}
				item.middleCategoryData = m;
				itemArray.add(item);
			}
			_cellItems = itemArray.toArray(new MyApplication.HEADLINE_CELLITEM[0]);
		}

		if (_cellItems != null) {
			// Slots are numbered left to right and top to bottom, two per row: slot n sits in
			// column n % 2 of row n / 2. The map has 128 slots, so the packed layout must fit in
			// 64 rows.
			init_layout_map();
			// cellCount is the placement cursor and carries over from item to item. Only
			// SIZE_NORMAL cells look back for earlier holes.
			int cellCount = 0;
			for (int cell_count = 0; cell_count < _cellItems.length; ++cell_count) {

				//-- レイアウト座標を計算 ---
				MyApplication.HEADLINE_CELLITEM item = _cellItems[cell_count];
				int cell_size = item.cell_size;
				// Skips slots already taken, for example by the lower half of a tall or box cell.
				while (_cell_layout_map[cellCount] != 0) {
					++cellCount;
				}
				// Packing pulls a normal cell back to the earliest free slot before the cursor:
				// any free left slot, or a free right slot whose left neighbour is not
				// half-height. A normal cell is therefore never packed beside a half cell.
				if (CELL_PACK) {
					// すき間を埋める高密度レイアウト
					if (cell_size == SIZE_NORMAL) {
						for (int i = 0; i < cellCount; ++i) {
							if ((i % 2) == 1 && _cell_layout_map[i - 1] != CELL_TYPE_HALF
									&& _cell_layout_map[i] == 0) {
								cellCount = i;
								break;
							} else if ((i % 2) == 0 && _cell_layout_map[i] == 0) {
								cellCount = i;
								break;
							}
						}
					}
				}

				switch (cell_size) {
					case SIZE_NORMAL:
					case SIZE_HALFWIDE:
						// A normal cell that would land to the right of a half cell moves on one
						// slot, to the left slot of the next row.
						if (((cellCount % 2) == 1) && (_cell_layout_map[cellCount - 1] == CELL_TYPE_HALF)) {
							cellCount++;
						}
						_cell_layout_map[cellCount] = CELL_TYPE_NORMAL;
						break;

					// Full-width sizes need both slots of one row. The cursor moves to a left slot
					// and then steps a whole row at a time until it finds a free pair. A border
					// also fills every earlier free slot, with CELL_TYPE_HALF beside a half cell
					// and CELL_TYPE_NORMAL elsewhere, so no later normal cell can be packed into a
					// hole above it.
					case SIZE_WIDE:
					case SIZE_BANNER:
					case SIZE_BORDER:
					case SIZE_SMALLWIDE:
					case SIZE_ADBANNER:
						if (cellCount % 2 == 1) { // 奇数のセルから
							cellCount++;
						}
						while (true) {
							if ((_cell_layout_map[cellCount] == 0) && (_cell_layout_map[cellCount + 1] == 0)) {
								_cell_layout_map[cellCount] = CELL_TYPE_NORMAL;
								_cell_layout_map[cellCount + 1] = CELL_TYPE_NORMAL;
								if (cell_size == SIZE_BORDER) {
									for (int i = (cellCount - 1); i >= 0; i--) {
										if ((i % 2) == 1 && _cell_layout_map[i - 1] == CELL_TYPE_HALF
												&& _cell_layout_map[i] == 0) {
											_cell_layout_map[i] = CELL_TYPE_HALF;
										} else if (_cell_layout_map[i] == 0) {
											_cell_layout_map[i] = CELL_TYPE_NORMAL;
										}
									}
								}
								break;
							}
							cellCount += 2;
						}
						break;
					// A tall cell takes one slot and the slot directly below it (n + 2), moving
					// one slot at a time until both are free.
					case SIZE_TALL:
						while (true) {
							if ((_cell_layout_map[cellCount] == 0) && (_cell_layout_map[cellCount + 2] == 0)) {
								_cell_layout_map[cellCount] = CELL_TYPE_NORMAL;
								_cell_layout_map[cellCount + 2] = CELL_TYPE_NORMAL;
								break;
							}
							cellCount++;
						}
						break;
					// Hilly and half cells take only the slot under the cursor. A half cell marks
					// it CELL_TYPE_HALF.
					case SIZE_HILLY:
						_cell_layout_map[cellCount] = CELL_TYPE_NORMAL;
						break;
					case SIZE_HALF:
						_cell_layout_map[cellCount] = CELL_TYPE_HALF;
						break;

					// Box and square cells take a 2 x 2 block that starts at a left slot: slots n
					// to n + 3 cover two full rows.
					case SIZE_BOX:
					case SIZE_SQUARE:  // 正方形
						if (cellCount % 2 != 0) {
							cellCount++;
						}
						while (true) {
							if ((_cell_layout_map[cellCount] == 0) && (_cell_layout_map[cellCount + 1] == 0)
									&& (_cell_layout_map[cellCount + 2] == 0) && (_cell_layout_map[cellCount + 3] == 0)) {
								_cell_layout_map[cellCount] = CELL_TYPE_NORMAL;
								_cell_layout_map[cellCount + 1] = CELL_TYPE_NORMAL;
								_cell_layout_map[cellCount + 2] = CELL_TYPE_NORMAL;
								_cell_layout_map[cellCount + 3] = CELL_TYPE_NORMAL;
								break;
							}
							cellCount += 2;
						}
						break;
				}
				// Example with sizes NORMAL, WIDE, NORMAL, NORMAL. The first normal cell takes
				// slot 0. The wide cell skips to slot 2 and takes 2 and 3. The next normal cell
				// packs back into the free slot 1. The last finds 0 to 3 taken and takes 4.
				// Indices 0, 2, 1, 4 sort to 0, 1, 2, 4.
				item.cell_index = cellCount;
			}
			// Sorting by slot makes array order, and so the order in which cell views are added,
			// run row by row. Slot indices stay small, so subtracting them cannot overflow.
			Arrays.sort(_cellItems, new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					MyApplication.HEADLINE_CELLITEM cellitem1 = (MyApplication.HEADLINE_CELLITEM)lhs;
					MyApplication.HEADLINE_CELLITEM cellitem2 = (MyApplication.HEADLINE_CELLITEM)rhs;
					return (cellitem1.cell_index - cellitem2.cell_index);
				}
			});

			// The grid is positioned as if every row had normal height. topMargin gathers how far
			// everything after a shorter row must move up, and each cell's top is its row times
			// (spacing + normal height) plus this running correction.
			int topMargin = 0;
			for (int cell_count = 0; cell_count < _cellItems.length; ++cell_count) {

				MyApplication.HEADLINE_CELLITEM item = _cellItems[cell_count];

				int cell_size = item.cell_size;
				
				// マーカ表示状態初期化
				item.imageShow = false;
				// Every cell starts not shown and empty, which leaves all loading decisions to the
				// scroll listener.
				item.imageEmpty = true;

				/*-- 行リストのセルのレイアウトを決める --*/
				// 初期状態では画像を表示しない
				FrameLayout cellView = _contentsAdapter.makeView(cell_size);
				// load is !imageEmpty, which is false at this point, so setItem builds the cell
				// without fetching an image or a page. Loading waits for the scroll listener.
				_contentsAdapter.setItem(cellView, item, cell_count, !item.imageEmpty);
				// Each cell view's id is its position in the sorted array.
				cellView.setId(cell_count);

				// row holds the column (cell_index % 2, 0 for left) and col holds the grid row
				// (cell_index / 2).
				int row = (item.cell_index % 2);
				int col = (item.cell_index / 2);
				int cellWidth = _contentsAdapter.cellSize[cell_size].cellWidth;
				int cellHeight = _contentsAdapter.cellSize[cell_size].cellHeight;
				int normalHeight = _contentsAdapter.cellSize[SIZE_NORMAL].cellHeight;

				FrameLayout.LayoutParams scroll_param = new FrameLayout.LayoutParams(cellWidth, cellHeight);
				scroll_param.gravity = Gravity.LEFT;
				if (row == 0) {
					scroll_param.leftMargin = 0;
				}
				else {
					// Right-column cells are placed flush with the right edge. If the scaled
					// normal width came out at 537 on a 1080-pixel-wide device, they would start
					// at 543, leaving a 6-pixel gutter.
					scroll_param.leftMargin = (C.DEVICE_WIDTH - _contentsAdapter.cellSize[SIZE_NORMAL].cellWidth);
				}
				// A border below the first row with no nextMark of "1" or "2" moves up by one
				// spacing, closing the gap above it.
				if (cell_size == SIZE_BORDER && col != 0) {
					if (item.nextMark == null || (!item.nextMark.equals("1") && !item.nextMark.equals("2"))) {
						topMargin -= (int)C.fhdScale(_contentsAdapter.cell_space);
					}
				}
				// When the row above this left slot was two half cells, that row is shorter than
				// normal by normalHeight minus the half height, so this cell and all later ones
				// move up by the difference.
				if ((item.cell_index % 2 == 0) && item.cell_index >= 2 &&
						_cell_layout_map[item.cell_index - 2] == CELL_TYPE_HALF && _cell_layout_map[item.cell_index - 1] == CELL_TYPE_HALF) {
					topMargin -= normalHeight - _contentsAdapter.cellSize[SIZE_HALF].cellHeight ;
				}
				// Example: slot 5 with no correction sits in row 2, at 2 × (spacing +
				// normalHeight) from the top.
				scroll_param.topMargin = col * ((int)C.fhdScale(_contentsAdapter.cell_space) + normalHeight) + topMargin;
				
				_cellLayout.addView(cellView, scroll_param);
				
				// After a cell is placed, later rows are corrected for its real height. Full-width
				// cells are shorter than a normal row by normalHeight - cellHeight, and a border
				// also removes one spacing. Hilly and half-wide cells correct only in the right
				// column, when their row is complete. A 2 x 2 cell spans two normal rows plus one
				// spacing, less its own height.
				switch (cell_size) {
					case SIZE_WIDE:
					case SIZE_BANNER:
					case SIZE_BORDER:
					case SIZE_SMALLWIDE:
					case SIZE_ADBANNER:
						topMargin -= normalHeight - cellHeight;
						if (cell_size == SIZE_BORDER) {
							topMargin -= (int)C.fhdScale(_contentsAdapter.cell_space);
						}
						break;

					case SIZE_HILLY:
					case SIZE_HALFWIDE:
						if (row != 0) {
							topMargin -= normalHeight - cellHeight;
						}
						break;

					case SIZE_BOX:
					case SIZE_SQUARE:
						topMargin -= (normalHeight * 2
								+ (int)C.fhdScale(_contentsAdapter.cell_space))
								- cellHeight;
						break;
				}
			}
			
			// Iterating from the end matters because bringToFront moves a child to the end of the
			// child list. Lower indices, still to be visited, do not shift, so
			// getChildAt(cell_count) still matches _cellItems[cell_count].
			if (MyApplication.CELL_EMPHASIS_ANIM) {
				for (int cell_count = _cellItems.length - 1; cell_count >= 0; --cell_count) {

					if (is_emphasis_cell(_cellItems[cell_count])) {
						_cellLayout.getChildAt(cell_count).bringToFront();
					}
				}
			}
			LinearLayout.LayoutParams cell_param = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// The same spacing used between cells is left below the grid.
			cell_param.bottomMargin = (int) C.fhdScale(_contentsAdapter.cell_space);
			_scrollLayout.addView(_cellLayout, cell_param);
		}
		
		// If this view contains a layout with the main title id, tapping it scrolls smoothly back
		// to the top.
		final RelativeLayout layout = (RelativeLayout) findViewById(R.id.main_title_layout);
		if (layout != null) {
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					_contentsScroller.smoothScrollTo(0, 0);
				}
			});
		}
	}
	
	/**
	 * Installs the listener that drives lazy loading. onCreate calls it only after the scroller
	 * has a width, because the listener measures view positions.
	 */
	private void set_scroll_listener() {
		
		_contentsScroller._scrollListener = new ReloadScrollView.OnScrollListener() {
			
			@Override
			public void onScroll(ScrollView v, int x, int y) {
				
				if (_cellLayout == null) {
					return;
				}
				
				// The visible height of the scroller; cells above this offset from the scroll top
				// are on screen.
				int scroll_pos = v.getHeight() + 0;

				int start, end, addValue;
				// A negative y visits cells from last to first, so the staggered delays start with
				// the last cells. Any other y visits them from first to last.
				if (y < 0) {
					start = _cellLayout.getChildCount() - 1;
					end = -1;
					addValue = -1;
				}
				else {
					start = 0;
					end = _cellLayout.getChildCount();
					addValue = 1;					
				}
				
				int anim_delay = 100;
				int image_delay = 100;
				for (int cell_count = start; cell_count != end; cell_count += addValue) {
					
					// Items are taken by sorted index and their views found through searchView,
					// because bringToFront can change the child order.
					MyApplication.HEADLINE_CELLITEM item = _cellItems[cell_count];					
					View cellView = searchView(item);
					if (cellView == null) {
						continue;
					}
					ViewHolder holder = (ViewHolder)cellView.getTag();
					AsyncImageView cancel_view = holder.cellImageView;  // 未処理タスクをキャンセル
					WebView cellWebView = holder.cellWebView;
					View titleView = holder.titleView;
					View textView = holder.textView;

					// The cell's top edge measured from the visible top of the scroller.
					int top = (_cellLayout.getTop() + cellView.getTop()) - v.getScrollY();
					// A cell overlapping the viewport is marked shown. The first time this happens
					// during a scroll with non-zero y, it slides in from 20% of its own height,
					// and each newly shown cell starts 100 ms after the previous one. Cells
					// outside the viewport are marked not shown.
					if (top < scroll_pos && (top + cellView.getHeight() > 0)) {
						
						if (item.imageShow == false) {
							item.imageShow = true;
							
							if (MyApplication.CELL_SHOW_ANIM && y != 0) {

								float from = (y < 0) ? -0.2f : 0.2f;

								TranslateAnimation anim = new TranslateAnimation(
										  TranslateAnimation.RELATIVE_TO_SELF , 0.0f
										, TranslateAnimation.RELATIVE_TO_SELF , 0.0f
										, TranslateAnimation.RELATIVE_TO_SELF , from
										, TranslateAnimation.RELATIVE_TO_SELF , 0.0f
										);
								anim.setDuration(300);
								anim.setFillBefore(true);
								anim.setStartOffset(anim_delay);
								anim.setInterpolator(new DecelerateInterpolator(1.0f));
								
								cellView.startAnimation(anim);
							}
							anim_delay += 100;
						}
					}
					else {
						item.imageShow = false;
					}
					
					// Loading uses a wider window: the viewport extended by one cell height above
					// and below, so cells just off screen are loaded before they come into view.
					if (top < (scroll_pos + cellView.getHeight())
									&& ((top + cellView.getHeight()) > (0 - cellView.getHeight()))) {

						// 画像の読み込み
						if (item.imageEmpty) {
							// Image cells: a corner-colour cell shows its tinted corner mark.
							// Otherwise plain images, galleries and multi-image galleries start
							// loading, each with a start offset that grows by 100 ms for every
							// cell loaded in this pass. Cells with text2 load no image.
							if (item.webCellUrl == null) {
								cancel_view.cancel();
								cancel_view.setImageBitmap(null);
								if (item.cornerColor != null) {
									cancel_view.setImageResource(R.drawable.corner_mark);
									cancel_view.setColorFilter(specialActivity.getCategoryColor2(item.cornerColor),
											PorterDuff.Mode.MULTIPLY);
								} else {
									if ((item.text2 == null) && (item.imageUrl != null)
											&& !item.gallery && !item.facebook_gallery) {
										// 手動で遅延を指定
										cancel_view.setStartOffset(image_delay);
										cancel_view.requestImageCache(item.imageUrl);
									}
									if ((item.text2 == null) && item.gallery) {
										cancel_view.setStartOffset(image_delay);
										cancel_view.startGallery();
									}
									if ((item.text2 == null) && item.facebook_gallery) {
										cancel_view.setStartOffset(image_delay);
										cancel_view.startGallery(item.image_gallery_array);    
									}	
								}
							}
							else {
								log.i("webview onResume()");
								// Web cells load their page, with the birthday parameter added for
								// fortune cells, and resume the WebView.
								if (cellWebView != null) {
									String webCellUrl = item.webCellUrl;
									if (item.fortune) {
										String bth = PreferenceManager.getBirthdayDate();
										if (TextUtils.isEmpty(bth) == false) {
											Uri.Builder b = Uri.parse(webCellUrl).buildUpon();
											b.appendQueryParameter("bth", bth);
											webCellUrl = b.build().toString();
										}
									}
									log.i("webview url=" + webCellUrl);
									cellWebView.loadUrl(webCellUrl);
									cellWebView.onResume();
								}
							}
							// The cell counts as loaded even when nothing was requested, so this
							// block runs once until the cell is freed again.
							item.imageEmpty = false;
							image_delay += 100;
						}

						// Stroke text is shown only near the viewport. Far from it, the text is
						// purged and hidden, which bounds how much rendered text stays cached.
						if (titleView != null && titleView instanceof StrokeTextView2
								&& titleView.getVisibility() == View.INVISIBLE) {
							titleView.setVisibility(View.VISIBLE);	
						}
						if (textView != null && textView instanceof StrokeTextView2
								&& textView.getVisibility() == View.INVISIBLE) {
							textView.setVisibility(View.VISIBLE);								
						}						
					}
					else {
						// With CELL_IMAGE_PURGE on, cells far from the viewport cancel pending
						// loads and drop their bitmap, and reload when they come back.
						if (item.imageEmpty == false && MyApplication.CELL_IMAGE_PURGE) {
							cancel_view.cancel();
							cancel_view.setImageBitmap(null); // free
							item.imageEmpty = true;
						}

						// A web cell still marked loaded at this point is paused, its cache
						// cleared and a blank page loaded.
						if (item.imageEmpty == false && item.webCellUrl != null) {
							if (cellWebView != null) {
								cellWebView.onPause();
								cellWebView.clearCache(true); // Notice : not clear cookies
								cellWebView.loadUrl("about:blank");
								item.imageEmpty = true;
								log.i("webview onPause()");
							}
						}

						if (titleView != null && titleView instanceof StrokeTextView2
								&& titleView.getVisibility() == View.VISIBLE) {
							((StrokeTextView2) titleView).purgeCache(); // STANDBY
							titleView.setVisibility(View.INVISIBLE);
						}
						if (textView != null && textView instanceof StrokeTextView2
								&& textView.getVisibility() == View.VISIBLE) {
							((StrokeTextView2) textView).purgeCache(); // STANDBY
							textView.setVisibility(View.INVISIBLE);
						}
					}
				}
				// Reveals ribbons for the cells just marked shown.
				flash_all();
			}
		};
	}	

	/**
	 * Resets all 128 slots to free. disp_title calls this before placing any item.
	 */
	private void init_layout_map() {
		
		for (int i = 0, size = _cell_layout_map.length; i < size; ++i) {
			_cell_layout_map[i] = 0;
		}
	}
		
	/**
	 * Per-cell references stored as the cell view's tag. item links the view back to its data and
	 * is the key that searchView matches on.
	 */
	private static class ViewHolder {
		int index;
		ImageView categoryImage;
		WebView cellWebView;
		AsyncImageView cellImageView;
		ImageView cellGradationView;
		TextView titleView;
		TextView textView;
		RelativeLayout textLayout;
		FrameLayout imageLayout;
		FrameLayout subImageLayout;
		ImageView nextMark;
		View touchView;
		MyApplication.HEADLINE_CELLITEM item;

		ImageView ribbonView;
		TextView dateText;
		ImageView searchButton;
	}
	
	// ReloadScrollView用のレンダラ
	private class CellAdapter {

		private Context m_context;

		int textMargin = (int) C.fhdScale(16);
		int categoryIconSize = (int)C.fhdScale(72);
		final int image_delay = 100;
		float title_fontsize = 34;
		float text_fontsize = 34;
		float title_big_fontsize = 40;
		/**
		 * Gap between cells in base units. It sets the normal cell width below and the vertical
		 * spacing in disp_title.
		 */
		int cell_space = 6;
		float text_area_height = 230;

		int cell_image_size_wide = 1080;
		int cell_image_size_tall = 1080 - 22;
		/**
		 * Two normal cells plus one gap fill the 1080-unit width: 1080 / 2 - 6 / 2 = 537.
		 */
		int cell_image_width = 1080 / 2 - cell_space / 2;
		/**
		 * A 4:3 image: 537 * 3 / 4 = 402 with integer division.
		 */
		int cell_image_height = cell_image_width * 3 / 4;
		int cell_image_size_banner = 1080;

		int border_color = Color.RED;

		/**
		 * String hashCodes of the icon and content-type names, computed once. setItem compares
		 * each item's string by hash against these.
		 */
		int special_icon_hash = "special".hashCode();
		int news_icon_hash = "news".hashCode();
		int movie_icon_hash = "movie".hashCode();
		int event_icon_hash = "event".hashCode();
		int weather_icon_hash = "weather".hashCode();
		int rank1_icon_hash = "rank1".hashCode();
		int rank2_icon_hash = "rank2".hashCode();
		int rank3_icon_hash = "rank3".hashCode();
		int rank4_icon_hash = "rank4".hashCode();
		int rank5_icon_hash = "rank5".hashCode();
		int rank6_icon_hash = "rank6".hashCode();
		int rank7_icon_hash = "rank7".hashCode();
		int rank8_icon_hash = "rank8".hashCode();
		int rank9_icon_hash = "rank9".hashCode();
		int rank10_icon_hash = "rank10".hashCode();
		int weather_type_hash = "weather".hashCode();
		int uranai_type_hash = "uranai".hashCode();
		int schedule_type_hash = "schedule".hashCode();
		int schedule_half_type_hash = "schedule_half".hashCode();
		int event_type_hash = "event".hashCode();
		int search_type_hash = "search_box".hashCode();

		/**
		 * Sizes for one size code: the image box, the whole cell box, the image's gravity within
		 * the cell, and title and text font sizes in pixels.
		 */
		class CellLayout {
			int imageWidth;
			int imageHeight;
			int cellWidth;
			int cellHeight;
			int imageGravity;
			int titleFontSize;
			int textFontSize;

			public CellLayout(int imageWidth, int imageHeight,
							  int cellWidth, int cellHeight, int gravity, int titleFontSize, int textFontSize) {
				this.imageWidth = imageWidth;
				this.imageHeight = imageHeight;
				this.cellWidth = cellWidth;
				this.cellHeight = cellHeight;
				this.imageGravity = gravity;
				this.titleFontSize = titleFontSize;
				this.textFontSize = textFontSize;
			}
		}
		
		/**
		 * Indexed by the SIZE_ codes, twelve entries in code order. In base units before scaling,
		 * a normal cell is 537 wide with a 402 image over the 230 text area, 632 tall in all.
		 * Wide, box and square span 1080, and tall doubles the image to 804. Banner and half
		 * heights are DEVICE_WIDTH × 120 / 480 and × 100 / 480, so 270 and 225 for a width of
		 * 1080. Small-wide puts a 360 × 270 image inside a 1080 × 270 cell.
		 */
		CellLayout[] cellSize = new CellLayout[] {
                new CellLayout((int) C.fhdScale(cell_image_width),
                        (int) C.fhdScale(cell_image_height),
                        (int) C.fhdScale(cell_image_width),
                        (int) C.fhdScale(cell_image_height + text_area_height),
                        Gravity.TOP | Gravity.CENTER_HORIZONTAL, (int) C.fhdScale(title_fontsize),
                        (int) C.fhdScale(text_fontsize)),
                new CellLayout((int) C.fhdScale(cell_image_size_wide),
                        (int) C.fhdScale(cell_image_height),
                        (int) C.fhdScale(cell_image_size_wide),
                        (int) C.fhdScale(cell_image_height), Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                        (int) C.fhdScale(title_big_fontsize),
                        (int) C.fhdScale(text_fontsize)),
                new CellLayout((int) C.fhdScale(cell_image_width),
                        (int) C.fhdScale(cell_image_height * 2),
                        (int) C.fhdScale(cell_image_width),
                        (int) C.fhdScale(cell_image_height * 2 + text_area_height),
                        Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                        (int) C.fhdScale(title_fontsize),
                        (int) C.fhdScale(text_fontsize)),
               new CellLayout((int) C.fhdScale(cell_image_size_banner),
                        (int) (C.DEVICE_WIDTH * 120 / 480),
                        (int) C.fhdScale(cell_image_size_banner),
                        (int) (C.DEVICE_WIDTH * 120 / 480), Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                        (int)C.fhdScale(title_fontsize),
                        (int) C.fhdScale(text_fontsize)),
                new CellLayout((int) C.fhdScale(1080),(int) C.fhdScale(122),
                        (int) C.fhdScale(1080), (int) C.fhdScale(122),
                        Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                        (int) C.iosScale(32),
                        (int) C.fhdScale(text_fontsize)),
                new CellLayout((int) C.fhdScale(cell_image_width),
                        (int) C.fhdScale(384),
                        (int) C.fhdScale(cell_image_width),
                        (int) C.fhdScale(384),
                        Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                        (int) C.fhdScale(title_fontsize),
                        (int) C.fhdScale(text_fontsize)),
                new CellLayout((int) C.fhdScale(cell_image_size_wide),
                        (int) C.fhdScale(608),
                        (int) C.fhdScale(cell_image_size_wide),
                        (int) C.fhdScale(608),
                        Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                        (int) C.fhdScale(title_big_fontsize),
                        (int) C.fhdScale(text_fontsize)),
                new CellLayout((int) C.fhdScale(cell_image_width),
                        (int) (C.DEVICE_WIDTH * 100 / 480),
                        (int) C.fhdScale(cell_image_width),
                        (int) (C.DEVICE_WIDTH * 100 / 480),
                        Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                        (int) C.fhdScale(title_fontsize),
                        (int) C.fhdScale(text_fontsize)),
                new CellLayout((int) C.fhdScale(360),
                        (int) C.fhdScale(270),
                        (int) C.fhdScale(1080),
                        (int) C.fhdScale(270),
                        Gravity.LEFT | Gravity.CENTER_VERTICAL,
                        (int) C.fhdScale(title_big_fontsize),
                        (int) C.fhdScale(text_fontsize)),

                new CellLayout((int) C.fhdScale(cell_image_size_wide),
                        (int) C.fhdScale(cell_image_size_wide),
                        (int) C.fhdScale(cell_image_size_wide),
                        (int) C.fhdScale(cell_image_size_wide), Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                        (int) C.fhdScale(title_big_fontsize),
                        (int) C.fhdScale(text_fontsize)),
				new CellLayout((int) C.fhdScale(cell_image_width),
						(int) C.fhdScale(cell_image_height),
						(int) C.fhdScale(cell_image_width),
						(int) C.fhdScale(cell_image_height),
						Gravity.TOP | Gravity.CENTER_HORIZONTAL, (int)C.fhdScale(title_fontsize),
						(int) C.fhdScale(text_fontsize)),
				new CellLayout((int) C.fhdScale(cell_image_size_banner),
						(int) C.dpScale(100),
						(int) C.fhdScale(cell_image_size_banner),
						(int) C.dpScale(100),
						Gravity.TOP | Gravity.CENTER_HORIZONTAL, (int)C.fhdScale(title_fontsize),
						(int) C.fhdScale(text_fontsize)),
		};

		/**
		 * Shared by every cell's touch view, whose parent is the cell view carrying the
		 * ViewHolder. Taps inside the debounce window are dropped. Fortune cells with no stored
		 * birthday call configView.show(7) instead of opening. Multi-image gallery cells are
		 * turned into a browser link for the image currently shown before disp_contents runs.
		 */
		View.OnClickListener cellClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isTouchEnabled() == false) {
					return;
				}
				C.uiSoundOK();

				View viewColl = (View)v.getParent();
				ViewHolder holder = (ViewHolder)viewColl.getTag();
				MyApplication.HEADLINE_CELLITEM item = holder.item;
				cancel_flash(viewColl);

				if (item.fortune) {
					String bth = PreferenceManager.getBirthdayDate();
					if (bth == null) {
						MainTabActivity.configView.show(7);
						return;
					}
				}

				GA.obj().send(item.ga);

				if (item.facebook_gallery) {
					item.contents.type = "web";
					item.contents.view_in_browser = true;
					// The current gallery page URL is split on ':' and its third and first fields
					// fill the photos link, so it must contain at least two colons.
					String[] s = holder.cellImageView.getCurrentGalleryPageUrl().split(":");
					item.contents.url = "https://www.facebook.com/" + s[2] + "/photos/" + s[0];

					String url = item.contents.url;
				}
				disp_contents(item, null);
			}
		};
		
		public CellAdapter() {
			super();
			m_context = getContext();
		}

		private FrameLayout makeView(int cell_size) {
			FrameLayout cellView = new FrameLayout(m_context);
			makeView(cellView, cell_size);
			return cellView;
		}
		
		/**
		 * Builds a cell from back to front: the image layer (image plus a translucent black
		 * overlay, except for small-wide cells), then the text layer, then a full-size touch view.
		 * The touch view is added last, so it lies on top and receives taps. The ViewHolder is
		 * attached first so that setItem can find every part.
		 */
		private FrameLayout makeView(FrameLayout cellView, int cell_size) {

			int imageWidth = cellSize[cell_size].imageWidth;
			int imageHeight = cellSize[cell_size].imageHeight;
			int titleFontsize = cellSize[cell_size].titleFontSize;
			int textFontsize = cellSize[cell_size].textFontSize;

			ViewHolder holder = new ViewHolder();
			cellView.setTag(holder);

			//-- イメージ ---------------------------------------------------------
			FrameLayout cellImageLayout = new FrameLayout(m_context);
			holder.imageLayout = cellImageLayout;

			AsyncImageView cellImageView = new AsyncImageView(m_context);
			holder.cellImageView = cellImageView;
			cellImageView.setEnableIndicator(false);
			// CENTER_CROP is the default here; setItem may change it from the item's fitMode.
			cellImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			FrameLayout.LayoutParams CellImage = new FrameLayout.LayoutParams(imageWidth, imageHeight);
			CellImage.gravity = Gravity.CENTER;
			cellImageLayout.addView(cellImageView, CellImage);

			//-- 画像のグラデーション --------------------------------------------------
			if (cell_size != SIZE_SMALLWIDE) {
				ImageView cellGradationView = new AsyncImageView(m_context);
				holder.cellGradationView = cellGradationView;
				cellGradationView.setScaleType(ImageView.ScaleType.FIT_XY);
				cellGradationView.setBackgroundColor(Color.argb(128, 0, 0, 0));
				FrameLayout.LayoutParams GradationImage = new FrameLayout.LayoutParams(imageWidth, imageHeight);
				GradationImage.gravity = Gravity.CENTER;
				cellImageLayout.addView(cellGradationView, GradationImage);
			}

			FrameLayout.LayoutParams CellImageLayout = new FrameLayout.LayoutParams(imageWidth, imageHeight);
			// The image layer is sized to the image box and positioned by the size's gravity,
			// which is left and vertically centred only for small-wide cells.
			CellImageLayout.gravity = cellSize[cell_size].imageGravity;
			cellView.addView(cellImageLayout, CellImageLayout);

			// -- テキストレイアウト -----------------------------------------------------
			RelativeLayout textLayout = new RelativeLayout(m_context);
			holder.textLayout = textLayout;

			//-- タイトル ----------------------------------------------------------
			StrokeTextView titleView = new StrokeTextView2(m_context);
			titleView.setId(ID_TITLE);
			holder.titleView = titleView;
			titleView.setTextScaleX(0.95f);
			titleView.setTextColor(Color.WHITE);
			titleView.setTextStrokeColor(Color.BLACK);
			// Stroke width comes from the base title size, while the font size uses the per-size
			// value, so big titles keep the normal outline width.
			titleView.setTextStrokeWidth(getStrokeWidth(C.fhdScale(title_fontsize)));
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleFontsize);
			titleView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			titleView.setSingleLine(false);
			titleView.setMinLines(1);
			titleView.setMaxLines(2);
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			titleView.setPadding(0, 0, 0, 0);
			titleView.setIncludeFontPadding(false);
			// Title and text start invisible; the scroll listener shows them when the cell nears
			// the viewport.
			titleView.setVisibility(View.INVISIBLE);

			//-- 本文 ---------------------------------------------------------------
			StrokeTextView textView = new StrokeTextView2(m_context);
			holder.textView = textView;
			textView.setTextScaleX(0.95f);
			textView.setTextColor(Color.WHITE);
			textView.setTextStrokeColor(Color.BLACK);
			textView.setTextStrokeWidth(getStrokeWidth(C.fhdScale(text_fontsize)));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFontsize);
			textView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setPadding(0, 0, 0, 0);
			textView.setSingleLine(false);
			textView.setMinLines(1);
			textView.setMaxLines(3);
			textView.setIncludeFontPadding(false);
			textView.setVisibility(View.INVISIBLE);

			ImageView categoryImage = new ImageView(m_context);
			categoryImage.setId(ID_CATEGORY);
			holder.categoryImage = categoryImage;
			categoryImage.setImageResource(R.drawable.icon_news_mini);
			RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(categoryIconSize,categoryIconSize);
			iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			iconParams.topMargin = (int) C.fhdScale(8f);
			iconParams.leftMargin = (int) C.fhdScale(8f);
			textLayout.addView(categoryImage, iconParams);

			RelativeLayout.LayoutParams layoutTitle = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			layoutTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutTitle.addRule(RelativeLayout.RIGHT_OF, ID_CATEGORY);
			// A border title fills the cell height less 22 units, so it can be centred vertically
			// within the strip.
			if (cell_size == SIZE_BORDER) {
				layoutTitle.height = cellSize[SIZE_BORDER].cellHeight - (int)C.fhdScale(22);
			}

			layoutTitle.leftMargin = (int) C.fhdScale(22);
			layoutTitle.rightMargin = (int) C.fhdScale(22);
			textLayout.addView(titleView, layoutTitle);

			RelativeLayout.LayoutParams layoutText = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			// For box, wide and square cells the text flows below the title. The second BELOW rule
			// replaces the first, so the text is anchored to the title only. Other sizes pin the
			// text to the bottom.
			if (cell_size == SIZE_BOX || cell_size == SIZE_WIDE || cell_size == SIZE_SQUARE) {
				layoutText.addRule(RelativeLayout.BELOW, ID_CATEGORY);
				layoutText.addRule(RelativeLayout.BELOW, ID_TITLE);
				layoutText.topMargin = (int) C.fhdScale(22);
			}
			else {
				layoutText.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}

			layoutText.leftMargin = (int) C.fhdScale(22);
			layoutText.rightMargin = (int) C.fhdScale(22);
			layoutText.bottomMargin = (int)C.fhdScale(8);
			textLayout.addView(textView, layoutText);

			// Border cells hide the body text, centre the text layer vertically and add a
			// right-hand arrow 80% as tall as the cell. setItem shows the arrow only for nextMark
			// "1" or "2".
			if (cell_size == SIZE_BORDER) { // ボーダー
				textView.setVisibility(View.GONE);
				
				LayoutParams textLayoutParam2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				textLayoutParam2.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				cellView.addView(textLayout, textLayoutParam2);
				
				ImageView nextMark = new ImageView(m_context);
				holder.nextMark = nextMark;
				nextMark.setImageResource(R.drawable.i_top_more_arrow);
				nextMark.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
				int size = (int)(cellSize[SIZE_BORDER].cellHeight * 0.8f);
				FrameLayout.LayoutParams editBoxParam = new FrameLayout.LayoutParams(size, size);
				editBoxParam.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
				cellView.addView(nextMark, editBoxParam);
			}
			else if (cell_size == SIZE_SMALLWIDE) {
				FrameLayout.LayoutParams textLayoutParam2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				textLayoutParam2.gravity = Gravity.LEFT;
				// Small-wide text starts to the right of the image; setItem resets this margin to
				// 0 when there is no image.
				textLayoutParam2.leftMargin = cellSize[SIZE_SMALLWIDE].imageWidth;
				cellView.addView(textLayout, textLayoutParam2);
			}
			else if (cell_size == SIZE_NORMAL) {
				// Normal cells get an opaque white text panel, text_area_height tall, at the
				// bottom, below the image.
				textLayout.setBackgroundColor(Color.WHITE);
				FrameLayout.LayoutParams textLayoutParam2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						(int)C.fhdScale(text_area_height));
				textLayoutParam2.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				cellView.addView(textLayout, textLayoutParam2);
			}
			else {
				FrameLayout.LayoutParams textLayoutParam2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				textLayoutParam2.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				cellView.addView(textLayout, textLayoutParam2);
			}
			//-- タップ --------------------------------------------------------------------------------
			View touchView = new View(m_context);
			holder.touchView = touchView;
			touchView.setBackgroundResource(R.drawable.text_selector2);
			touchView.setOnClickListener(cellClickListener);

			FrameLayout.LayoutParams touchViewParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			cellView.addView(touchView, touchViewParam);

			return cellView;
		}
		
		/**
		 * The outline is 12% of the text size, truncated and never below 1: 34 gives 4, and 5
		 * gives 1.
		 */
		int getStrokeWidth(float textSize) {
			int size = (int) (textSize * 0.12f);
			if (size == 0)
				size = 1;
			return size;
		}
		
		/**
		 * Fills a cell built by makeView with an item's content. A null item hides the cell. load
		 * decides whether image or page fetching starts now. index staggers start offsets (odd
		 * indices wait 100 ms) and becomes the touch view's tag. The content branch is picked in
		 * order: ad, web cell, text2 colour, corner mark, then ordinary image.
		 */
		private void setItem(final View cellView, final MyApplication.HEADLINE_CELLITEM item, int index, boolean load) {
			
			if (item == null) {
				cellView.setVisibility(View.INVISIBLE);
				return;
			}

			ViewHolder holder = (ViewHolder)cellView.getTag();
			holder.item = item;

			// Background priority: an explicit cell colour, then white for small-wide cells and
			// for borders with nextMark "1" or "2".
			if (TextUtils.isEmpty(item.cellColor) == false) {
				cellView.setBackgroundColor(specialActivity.getCategoryColor2(item.cellColor));
			}
			else if (item.cell_size == SIZE_SMALLWIDE) {
				cellView.setBackgroundColor(Color.WHITE);
			}
			else if (item.cell_size == SIZE_BORDER && item.nextMark != null
							&& (item.nextMark.equals("1") || item.nextMark.equals("2"))) {
				cellView.setBackgroundColor(Color.WHITE);
			}

			// nextMark "2" swaps the border arrow for a search icon.
			if (item.cell_size == SIZE_BORDER && item.nextMark != null && (item.nextMark.equals("2"))) {
				holder.nextMark.setImageResource(R.drawable.ic_search_web);
			}
			boolean is_ad = TextUtils.equals(item.contents.type, "ad");
			
			cellView.setVisibility(View.VISIBLE);				
			
			AsyncImageView image_view = holder.cellImageView;
			// Any pending load and any previous bitmap are cleared before the cell is filled.
			image_view.cancel();
			image_view.setImageBitmap(null);
			if ("1".equals(item.adMode)) {
				image_view.setUpdateMode(true);
			}

			WebView webView = holder.cellWebView;
			// Ad cells hide the web view, load the optional image and restyle the text. They then
			// insert an ad view, or a plain View when AdConfig.ENABLE_ADMOB is off, at child index
			// 0, beneath every other layer and sized to the whole cell.
			if (is_ad) {
				if (webView != null) {
					webView.setVisibility(View.GONE);
				}
				if (TextUtils.isEmpty(item.imageUrl)) {
					image_view.setVisibility(View.GONE);
				}
				else {
					if (load) {
						image_view.setStartOffset((index % 2 == 0) ? 0 : 100);
						image_view.requestImageCache(item.imageUrl);
					}
				}

				FrameLayout imageLayou = (FrameLayout)image_view.getParent();
				int imageWidth = cellSize[item.cell_size].cellWidth;
				int imageHeight = cellSize[item.cell_size].cellHeight;
				
				StrokeTextView titleView = (StrokeTextView) holder.titleView;
				StrokeTextView textView = (StrokeTextView) holder.textView;				
				titleView.setTextColor(item.titleInColor);
				titleView.setTextStrokeColor(item.titleOutColor);
				if (item.titleInColor == item.titleOutColor) {
					titleView.setTextStrokeWidth(0.0f);
				}
				textView.setTextColor(item.textInColor);
				textView.setTextStrokeColor(item.textOutColor);
				if (item.textInColor == item.textOutColor) {
					textView.setTextStrokeWidth(0.0f);
				}

				FONT.setTextFontMode(titleView, item.titleFont);
				FONT.setTextFontMode(textView, item.textFont);

				View ad_view;
				if (AdConfig.ENABLE_ADMOB) {
					String unitId = AdConfig.getTopBannerUnitId(item.contents.url);
					ad_view = AdConfig.makeAdView(m_context, unitId, AdSize.LARGE_BANNER, textView);
					ad_view.setId(R.id.adview);
				}
				else {
					ad_view = new View(m_context);
				}
				FrameLayout.LayoutParams adviewParams = new FrameLayout.LayoutParams(
						imageWidth,
						imageHeight);
				adviewParams.gravity = Gravity.CENTER;
				FrameLayout cellView2 = (FrameLayout) cellView;
				cellView2.addView(ad_view, 0, adviewParams);

				if (!TextUtils.isEmpty(item.title)) {
					titleView.setText(item.title.replace("\\n", "\n"));
				}
			}
			else if (item.webCellUrl != null) {
				// The WebView is created once per cell, kept in the holder and given a software
				// layer at creation. No-cache mode and the cookie setup are applied on every call,
				// before any load.
				if (webView == null) {
					int imageWidth = cellSize[item.cell_size].imageWidth;
					int imageHeight = cellSize[item.cell_size].imageHeight;
					webView = new WebView(m_context);
					WebViewActivity.setupWebView(webView);
					holder.cellWebView = webView;
					webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					FrameLayout.LayoutParams l2 = new FrameLayout.LayoutParams(
							imageWidth,
							imageHeight);
					l2.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
					holder.imageLayout.addView(webView, l2);
				}
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				image_view.setVisibility(View.GONE);

				String webCellUrl = item.webCellUrl;
				ContentsActivity.setupCookie(webCellUrl);

				if (load) {
					if (item.fortune) {
						String bth = PreferenceManager.getBirthdayDate();
						if (TextUtils.isEmpty(bth) == false) {
							Uri.Builder b = Uri.parse(webCellUrl).buildUpon();
							b.appendQueryParameter("bth", bth);
							webCellUrl = b.build().toString();
						}
					}

					log.i("cellWebView: url=" + webCellUrl);
					webView.loadUrl(webCellUrl);
				}
			}
			else if (item.text2 != null) {

				// text2 cells show a solid colour from the item's hex bgcolor instead of an image.
				image_view.setBackgroundColor(Color.parseColor("#" + item.bgcolor));
			}
			else if (item.cornerColor != null) { // 角マークの色付け
				// Corner-mark cells clear the image URL and are marked loaded, since the tinted
				// mark is drawn here. The image view shrinks to the mark's size at the top left.
				item.imageUrl = null;
				item.imageEmpty = false;

				FrameLayout.LayoutParams l = (FrameLayout.LayoutParams)image_view.getLayoutParams();
				l.width  = (int)C.iosScale(104);
				l.height = (int)C.iosScale(112);
				l.gravity = Gravity.LEFT | Gravity.TOP;
				image_view.setLayoutParams(l);

				image_view.setScaleType(ImageView.ScaleType.FIT_XY);
				image_view.setImageResource(R.drawable.corner_mark);
				image_view.setColorFilter(specialActivity.getCategoryColor2(item.cornerColor),
						PorterDuff.Mode.MULTIPLY);

			}
			else {

				String scaleType = item.fitMode;

				if (scaleType == null) {
					image_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				else if (scaleType.equals("inside")) {
					image_view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}
				else if (scaleType.equals("fit")) {
					image_view.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
				else if (scaleType.equals("top")) {
					// top: the bitmap is scaled to the view's width and keeps its top edge, so any
					// overflow is cut at the bottom.
					image_view.setScaleType(ImageView.ScaleType.MATRIX);
					image_view.setCallback(new AsyncImageView.Callback() {
						@Override
						public void onError(AsyncImageView v) {
						}						
						@Override
						public void onFinish(AsyncImageView v) {
							Bitmap b = ((BitmapDrawable)v.getDrawable()).getBitmap();
							if (b != null) {
								float scale = (float)v.getWidth() / (float)b.getWidth();
								Matrix l = new Matrix();
								l.reset();
								l.postScale(scale, scale);
								v.setImageMatrix(l);
							}
						}						
					});
				}
				else if (scaleType.equals("bottom")) {
					image_view.setScaleType(ImageView.ScaleType.MATRIX);
					image_view.setCallback(new AsyncImageView.Callback() {
						@Override
						public void onError(AsyncImageView v) {
						}						
						@Override
						public void onFinish(AsyncImageView v) {
							Bitmap b = ((BitmapDrawable)v.getDrawable()).getBitmap();
							if (b != null) {
								float scale = (float)v.getWidth() / (float)b.getWidth();
								Matrix l = new Matrix();
								l.reset();
								l.postScale(scale, scale);
								float h = b.getHeight() * scale;
								// bottom: the bitmap is scaled the same way and shifted so its
								// bottom edge meets the view's. A 1000 × 800 bitmap in a 500 × 300
								// view scales by 0.5 to 400 tall and moves up by 100.
								l.postTranslate(0, v.getHeight() - h);
								v.setImageMatrix(l);
							}
						}						
					});
				}
				else {
					image_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}

				if (load) {
					//-- この CELL の IMAGE_VIEW の画像を読み込み ---------------
					// 手動で遅延を指定
					image_view.setStartOffset((index % 2 == 0) ? 0 : 100);
					// Multi-image galleries, single galleries and plain images exclude each other
					// and are checked in that order.
					if (item.facebook_gallery) {
						image_view.startGallery(item.image_gallery_array);

					}
					else {
						if (item.gallery){
							image_view.startGallery();
						}
						else {

							image_view.requestImageCache(item.imageUrl);
						}
					}					
				}
			}

			// The filter icon is inserted just below the text layer in child order, at the bottom
			// right. The names area, map, date and word are not fetched as URLs.
			if (item.filterData != null) {
				// アイコン画像を右下に表示する
				String iconUrl = item.filterData.iconUrl;
				if (TextUtils.isEmpty(iconUrl) == false) {
					AsyncImageView iconView = new AsyncImageView(m_context);
					int index2 = ((FrameLayout)cellView).indexOfChild(holder.textLayout);
					int w = (int)C.iosScale(74);
					int h = (int)C.iosScale(74);
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
					lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
					((FrameLayout)cellView).addView(iconView, index2, lp);

					if (iconUrl.equals("area")
							|| iconUrl.equals("map")
							|| iconUrl.equals("date")
							|| iconUrl.equals("word"))
					{
						// 何もしない
					}
					else {
						iconView.requestImageCache(iconUrl);
					}
				}
			}

			View cellGradationView = holder.cellGradationView;
			if (cellGradationView != null) {
				// The dark overlay is hidden when the cell has neither title nor text, or has no
				// image, and always for border and normal cells.
				if (TextUtils.isEmpty(item.title) && TextUtils.isEmpty(item.text)) {
					cellGradationView.setVisibility(View.INVISIBLE);
				}
				else if (TextUtils.isEmpty(item.imageUrl)) {
					cellGradationView.setVisibility(View.INVISIBLE);
				}
				if (item.cell_size == SIZE_BORDER || item.cell_size == SIZE_NORMAL) {
					cellGradationView.setVisibility(View.INVISIBLE);
				}
			}

			//-- タイトル ------------------------------------------------------------------------------------
			StrokeTextView titleView = (StrokeTextView)holder.titleView;
			StrokeTextView textView  = (StrokeTextView)holder.textView;
			titleView.setTextColor(item.titleInColor);
			titleView.setTextStrokeColor(item.titleOutColor);
			if (item.titleInColor == item.titleOutColor) {
				titleView.setTextStrokeWidth(0.0f);
			}
			textView.setTextColor(item.textInColor);
			textView.setTextStrokeColor(item.textOutColor);
			if (item.textInColor == item.textOutColor) {
				textView.setTextStrokeWidth(0.0f);
			}
			FONT.setTextFontMode(titleView, item.titleFont);
			FONT.setTextFontMode(textView, item.textFont);

			// Line counts per size. Normal cells with no body text give the title three lines;
			// other sizes in the default branch give it two.
			switch (item.cell_size) {

				case SIZE_WIDE:
					titleView.setMinLines(1);
					titleView.setMaxLines(2);
					textView.setLines(2);
					break;

				case SIZE_BORDER:
					titleView.setLines(1);
					titleView.setGravity(Gravity.CENTER);
					break;

				case SIZE_BOX:
					titleView.setMinLines(1);
					titleView.setMaxLines(2);
					textView.setLines(2);
					break;

				case SIZE_SMALLWIDE:
					titleView.setLines(2);
					textView.setLines(3);
					break;

				case SIZE_SQUARE:
					titleView.setMinLines(1);
					titleView.setMaxLines(2);
					textView.setLines(2);
					break;

				default:
					if (TextUtils.isEmpty(item.text) && item.cell_size == SIZE_NORMAL) {
						titleView.setLines(3);
					}
					else {
						titleView.setLines(2);
					}
					textView.setLines(3);
					break;
			}

			// Ad cells set only their title earlier. All other items need non-null title and text
			// here, and a literal backslash followed by n in them becomes a line break.
			if (is_ad == false) {
				titleView.setText(item.title.replace("\\n", "\n"));
				textView.setText(item.text.replace("\\n", "\n"));
			}

			//--- アイコンのある場合は、テキストエリアの右側を開けておく
			if (item.filterData != null && TextUtils.isEmpty(item.filterData.iconUrl) == false) {
				// Leaves room at the right for the 74-unit filter icon.
				RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) textView.getLayoutParams();
				l.rightMargin = (int) C.iosScale(74);
				textView.setLayoutParams(l);
			}

			//-- この CELL を表示する --------------------------------------------------------------------------
			if (item.cell_size == SIZE_NORMAL || item.cell_size == SIZE_HALF) {

				// Only normal and half cells are checked, and forceShow keeps such a cell visible.
				if (TextUtils.isEmpty(item.imageUrl)
						&& TextUtils.isEmpty(item.title)
						&& TextUtils.isEmpty(item.text)) {
					// 空データの場合, 非表示
					if (item.forceShow == false) {
						cellView.setVisibility(View.GONE);
					}
				}
			}
			// Gallery cells move the text layer to the top of the cell.
			if (item.facebook_gallery) {
				View l = holder.textLayout;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.LEFT | Gravity.TOP;
				l.setLayoutParams(params);
			}
			if (item.gallery) {
				View l = holder.textLayout;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.LEFT | Gravity.TOP;
				l.setLayoutParams(params);
			}

			// Items flagged facebook use a white card: a square image, its side equal to the
			// size's image height, at the left and centred vertically, with the text layer filling
			// the rest. lx1 works out to 0 because the side equals that height, so lx2, the text's
			// left margin, is just the side.
			if (item.facebook) {
				int bg = Color.WHITE;
				cellView.setBackgroundColor(bg);

				int imageWidth = cellSize[item.cell_size].imageHeight;
				int imageHeight = imageWidth;

				int lx1 = (cellSize[item.cell_size].imageHeight - imageHeight) / 2;
				int lx2 = lx1 + imageHeight + lx1;

				FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) holder.cellImageView.getLayoutParams();
				l.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				l.width = imageWidth;
				l.height  = imageHeight;
				l.leftMargin = lx1;
				holder.cellImageView.setLayoutParams(l);
				if (holder.cellGradationView != null) {
					holder.cellGradationView.setVisibility(View.GONE);
				}
				holder.textView.setLines(2);

				int textHeight_2 = cellSize[item.cell_size].imageHeight / 4;

				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.textLayout.getLayoutParams();
				params.width = LayoutParams.MATCH_PARENT;
				params.height = LayoutParams.MATCH_PARENT;
				params.leftMargin = lx2;
				params.gravity = Gravity.LEFT;
				holder.textLayout.setLayoutParams(params);

				if (!TextUtils.isEmpty(item.date)) {
					int imageWidth_2 = (int) C.fhdScale(90);
					RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) holder.titleView.getLayoutParams();
					params3.leftMargin = imageWidth_2;
					holder.titleView.setLayoutParams(params3);

					// The date is read as MM/dd/yyyy in the English locale. Its weekday picks a
					// 90-unit badge at the text layer's top left, and the title moves right to
					// make room for it.
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
					Calendar c = C.stringToCalendar(item.date, sdf, C.tz_default);

					ImageView view = new ImageView(getContext());
					switch (c.get(Calendar.DAY_OF_WEEK)) {
						case Calendar.MONDAY:
							view.setImageResource(R.drawable.week_mon);
							break;
						case Calendar.TUESDAY:
							view.setImageResource(R.drawable.week_tue);
							break;
						case Calendar.WEDNESDAY:
							view.setImageResource(R.drawable.week_wed);
							break;
						case Calendar.THURSDAY:
							view.setImageResource(R.drawable.week_thu);
							break;
						case Calendar.FRIDAY:
							view.setImageResource(R.drawable.week_fri);
							break;
						case Calendar.SATURDAY:
							view.setImageResource(R.drawable.week_sat);
							break;
						case Calendar.SUNDAY:
							view.setImageResource(R.drawable.week_sun);
							break;
					}

					RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
							imageWidth_2, imageWidth_2);
					params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					holder.textLayout.addView(view, params2);
				}
				// The title grows to 1.5 times its current pixel size, and the body text may run
				// to ten lines.
				holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.titleView.getTextSize() * 1.5f);
				holder.textView.setMaxLines(10);
			}

			// サブ画像の表示と、タッチ時の切り替えアニメーション
			if (TextUtils.isEmpty(item.subImageUrl) == false) {
				// A sub image is a 180-unit square at the bottom right holding two stacked images:
				// the first at rest, the second while pressed.
				final FrameLayout subImageLayout = new FrameLayout(getContext());
				holder.subImageLayout = subImageLayout;
				// The Boolean tag makes the layout listener's work run once, on the first layout
				// pass, after which the listener removes itself.
				subImageLayout.setTag(false);
				subImageLayout.getViewTreeObserver()
						.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								boolean done = (Boolean)subImageLayout.getTag();
								if (done == false) {
									subImageLayout.setTag(true);
									ViewHolder holder = (ViewHolder)cellView.getTag();
									MyApplication.HEADLINE_CELLITEM item2 = holder.item;

									View targetText = holder.textView;
									if (targetText != null) {
										FrameLayout.LayoutParams l = (FrameLayout.LayoutParams)subImageLayout.getLayoutParams();
										// Lifts the sub image above the body text by the text's
										// measured height, which is known only after layout.
										l.bottomMargin = targetText.getHeight();
										subImageLayout.setLayoutParams(l);
									}

									// For box, wide and square cells the title's right margin
									// becomes the sub image's width, so the title does not run
									// under it.
									if (item2.cell_size == SIZE_BOX
												|| item2.cell_size == SIZE_WIDE
												|| item2.cell_size == SIZE_SQUARE)
									{
										// タイトルの幅を制限する。
										View title = cellView.findViewById(ID_TITLE);
										if (title != null) {
											RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) title.getLayoutParams();
											l.rightMargin = subImageLayout.getWidth();
											title.setLayoutParams(l);
										}
									}

									// 200 ms later the resting image is shown and the pressed one
									// hidden. Both start GONE, so neither appears before layout.
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											// １枚目を表示しておく
											subImageLayout.getChildAt(0).setVisibility(VISIBLE);
											subImageLayout.getChildAt(1).setVisibility(GONE);
										}
									}, 200l);
									subImageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
								}
							}
						});
				final AsyncImageView subImageView1 = new AsyncImageView(getContext());
				final AsyncImageView subImageView2 = new AsyncImageView(getContext());
				subImageView1.setVisibility(View.GONE);
				subImageView2.setVisibility(View.GONE);
				subImageView1.setEnableIndicator(false);
				subImageView2.setEnableIndicator(false);

				subImageView1.requestImageCache(item.subImageUrl);
				subImageView2.requestImageCache(item.subActionImageUrl);

				subImageLayout.addView(subImageView1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				subImageLayout.addView(subImageView2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

				FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams((int)C.iosScale(180), (int)C.iosScale(180));
				params2.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				((FrameLayout)cellView).addView(subImageLayout, params2);

				// Pressing swaps to the second image and plays the up animation; release or cancel
				// swaps back and plays the down animation. imageTouchFlag stops either swap from
				// repeating, and returning true consumes the whole gesture.
				subImageLayout.setOnTouchListener(new OnTouchListener() {
					private boolean imageTouchFlag = false;

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							GA.obj().category("UI").action("Select").label("Yupit").send();
							if (imageTouchFlag == false) {
								imageTouchFlag = true;
								subImageLayout.getChildAt(0).setVisibility(GONE);
								subImageLayout.getChildAt(1).setVisibility(VISIBLE);
								Animation anim = AnimationUtils.loadAnimation(getContext(),
										R.anim.top_chara_translate_up2);
								anim.setFillAfter(true);
								anim.setFillEnabled(true);
								subImageLayout.startAnimation(anim);
							}
						} else if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL
								) {
							if (imageTouchFlag == true) {
								imageTouchFlag = false;
								subImageLayout.getChildAt(0).setVisibility(VISIBLE);
								subImageLayout.getChildAt(1).setVisibility(GONE);
								Animation anim = AnimationUtils.loadAnimation(getContext(),
										R.anim.top_chara_translate_down2);
								anim.setFillAfter(true);
								anim.setFillEnabled(true);
								subImageLayout.startAnimation(anim);
							}
						}
						// 子のイベントまでは考慮しない
						return true;
					}
				});
			}

			//-- 上位カテゴリマークの調整
			ImageView categoryImage = (ImageView) cellView.findViewById(ID_CATEGORY);
			if (categoryImage != null) {
				if (TextUtils.isEmpty(item.iconType)) {
					categoryImage.setVisibility(View.GONE);
				}
				else {
					// アイコンを置き換える
					int iconResId = 0;
					// Matching compares hashCodes against the precomputed names. A type that
					// matches none leaves iconResId at 0 and hides the icon; an empty type hides
					// it too.
					int iconType = item.iconType.hashCode();
					if (iconType == special_icon_hash) {
						iconResId = R.drawable.icon_sp_mini;
					}
					else if (iconType == news_icon_hash) {
						iconResId = R.drawable.icon_news_mini;
					}
					else if (iconType == movie_icon_hash) {
						iconResId = R.drawable.icon_movie_mini;
					}
					else if (iconType == event_icon_hash) {
						iconResId = R.drawable.icon_event_mini;
					}
					else if (iconType == weather_icon_hash) {
						iconResId = R.drawable.icon_weather_mini;
					}
					else if (iconType == rank1_icon_hash) {
						iconResId = R.drawable.a_cat_ic_rank_01;
					}
					else if (iconType == rank2_icon_hash) {
						iconResId = R.drawable.a_cat_ic_rank_02;
					}
					else if (iconType == rank3_icon_hash) {
						iconResId = R.drawable.a_cat_ic_rank_03;
					}
					else if (iconType == rank4_icon_hash) {
						iconResId = R.drawable.a_cat_ic_rank_04;
					}
					else if (iconType == rank5_icon_hash) {
						iconResId = R.drawable.a_cat_ic_rank_05;
					}
					else if (iconType == rank6_icon_hash) {
						iconResId = R.drawable.a_cat_ic_rank_06;
					}
					else if (iconType == rank7_icon_hash) {
						iconResId = R.drawable.a_cat_ic_rank_07;
					}
					else if (iconType == rank8_icon_hash) {
						iconResId = R.drawable.a_cat_ic_rank_08;
					}
					else if (iconType == rank9_icon_hash) {
						iconResId = R.drawable.a_cat_ic_rank_09;
					}
					else if (iconType == rank10_icon_hash) {
						iconResId = R.drawable.a_cat_ic_rank_10;
					}
					if (iconResId == 0) {
						categoryImage.setVisibility(View.GONE);
					}
					else {
						categoryImage.setImageResource(iconResId);
						categoryImage.setVisibility(View.VISIBLE);
					}
				}
			}
			
			// コンテンツ種別ごとの特殊処理
			boolean disableGradationDisp = false;
			// The content type adds extra widgets, so the type must be non-null here. Cells that
			// get a weather, schedule or event widget hide the dark overlay at the end.
			int typeHash = item.contents.type.hashCode();
			if (typeHash == weather_type_hash) {
				FrameLayout weatherView;
				weatherView = specialActivity.makeWeatherLeft();
				weatherView.setId(R.id.top_weather_layout);

				specialActivity.updateWeatherView(weatherView);

				// The weather widget is as wide as a normal cell plus 10 scaled units and as tall
				// as a half cell. The title is hidden under it.
				FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(
						  cellSize[0].cellWidth + (int)C.fwvgaScale(10)
						, cellSize[SIZE_HALF].cellHeight
						);
				((FrameLayout)cellView).addView(weatherView, l);

				titleView.setVisibility(View.GONE);

				disableGradationDisp = true;
			}
			else if (typeHash == uranai_type_hash) {
				// 何もしない
			}
			else if (typeHash == schedule_type_hash) {
				FrameLayout scheduleView = specialActivity.makeTopSchedule(false);
				if (scheduleView != null) {
					scheduleView.setId(R.id.top_schedule_layout);
					FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					((FrameLayout)cellView).addView(scheduleView, l);
				}
				disableGradationDisp = true;
			}
			else if (typeHash == schedule_half_type_hash) {
				FrameLayout scheduleView = specialActivity.makeTopSchedule(true);
				if (scheduleView != null) {
					scheduleView.setId(R.id.top_schedule_layout);
					FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					((FrameLayout)cellView).addView(scheduleView, l);
				}
				disableGradationDisp = true;
			}
			else if (typeHash == event_type_hash) {
				FrameLayout eventView = specialActivity.makeTopEvent();
				if (eventView != null) {
					eventView.setId(R.id.top_event_layout);
					FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					((FrameLayout)cellView).addView(eventView, l);
				}
				disableGradationDisp = true;
			}
			else if (typeHash == search_type_hash) {
				// The title is replaced by a tappable search-box TextView that reuses the old
				// title's id and layout params. Tapping it opens SearchInputActivity for a result
				// with request code 8, passing the tab name, event id, hint and trend words.
				if (holder.textLayout != null) {
					holder.textLayout.removeView(titleView);

					TextView searchBoxTextView = new TextView(getContext());
					searchBoxTextView.setId(ID_TITLE);
					holder.titleView = searchBoxTextView;
					searchBoxTextView.setTag(item.contents.special_event_id);
					searchBoxTextView.setTextScaleX(0.95f);
					searchBoxTextView.setTextColor(Color.BLACK);
					searchBoxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)C.fhdScale(title_fontsize));
					searchBoxTextView.setGravity(Gravity.CENTER_VERTICAL);
					searchBoxTextView.setSingleLine(true);
					searchBoxTextView.setLines(1);
					FONT.setTextFontMode(searchBoxTextView, item.titleFont);
					searchBoxTextView.setText(item.contents.searchHint);
					searchBoxTextView.setBackgroundResource(R.drawable.search_box);
					searchBoxTextView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String specialEventId = (String)v.getTag();
							GA.obj().send(item.ga);
							Intent intent = new Intent(specialActivity, SearchInputActivity.class);
							intent.putExtra("tab_id", _categoryData.tabName);
							intent.putExtra("specialEventId", specialEventId);
							intent.putExtra("hint", item.contents.searchHint);
							intent.putStringArrayListExtra("trend_words", item.contents.searchTrends);
							specialActivity.startActivityForResult(intent, 8);
						}
					});

					// With a search site, a right-aligned icon button, 80% as tall as a border
					// cell, opens the site with sharing off. The box is placed left of it through
					// ID_SEARCH_ICON.
					if (TextUtils.isEmpty(item.contents.searchSite) == false)
					{
						// 検索サイト表示処理

						final String site_url = item.contents.searchSite;

						//サイトボタン
						AsyncImageView searchButton = new AsyncImageView(getContext());
						searchButton.setId(ID_SEARCH_ICON);
						holder.searchButton = searchButton;
						MyApplication.setImageURL(searchButton, item.contents.searchIcon, R.drawable.ic_search_web);
						searchButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								disp_site(site_url,
										item.contents.view_in_browser,
										item.contents.browser,
										false);
							}
						});

						int editBoxHeight = (int)(cellSize[SIZE_BORDER].cellHeight * 0.8f);
						RelativeLayout.LayoutParams editBoxParam2 = new RelativeLayout.LayoutParams(
								editBoxHeight, editBoxHeight);
						editBoxParam2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						editBoxParam2.rightMargin = (int)C.fhdScale(22);
						holder.textLayout.addView(searchButton, editBoxParam2);


						//検索ボックスのレイアウト
						RelativeLayout.LayoutParams editBoxParam = (RelativeLayout.LayoutParams)titleView.getLayoutParams();
						editBoxParam.topMargin = 0;
						editBoxParam.bottomMargin = 0;
						editBoxParam.addRule(RelativeLayout.CENTER_VERTICAL);
						editBoxParam.addRule(RelativeLayout.LEFT_OF, ID_SEARCH_ICON); // searchButton
						holder.textLayout.addView(searchBoxTextView, editBoxParam);
					}
					else {
						// サイト指定なし
						RelativeLayout.LayoutParams editBoxParam = (RelativeLayout.LayoutParams)titleView.getLayoutParams();
						editBoxParam.topMargin = 0;
						editBoxParam.bottomMargin = 0;
						editBoxParam.addRule(RelativeLayout.CENTER_VERTICAL);
						holder.textLayout.addView(searchBoxTextView, editBoxParam);
					}
				}
			}

			if (disableGradationDisp && cellGradationView != null) {
				cellGradationView.setVisibility(View.INVISIBLE);
			}

			// The border arrow or search icon is shown only for nextMark "1" or "2".
			View nextMark = holder.nextMark;
			if (nextMark != null) {
				if (item.nextMark != null && (item.nextMark.equals("1") || item.nextMark.equals("2"))) {
					nextMark.setVisibility(View.VISIBLE);
				}
				else {
					nextMark.setVisibility(View.GONE);
				}
			}

			// タップイベントのデータを設定
			View touchView = holder.touchView;
			// 検索ボックスセルはタップ無効
			if (item.cell_size == SIZE_BORDER) {
				// The touch view stays, tagged with the cell index, only when a tap can lead
				// somewhere. Border cells need a type other than search_box, ad cells never keep
				// it, and other cells need any non-empty type. Otherwise it is removed, so it no
				// longer covers the views beneath.
				if (TextUtils.isEmpty(item.contents.type) == false &&
						item.contents.type.equals("search_box") == false) {
					touchView.setTag(index);
				} else {
					C.removeFromParent(touchView);
				}
			} else if (is_ad) {
				C.removeFromParent(touchView);
			} else {
				if (TextUtils.isEmpty(item.contents.type) == false) {
					touchView.setTag(index);
				} else {
					C.removeFromParent(touchView);
				}
			}

			// Small-wide cells without an image let the text start at the left edge.
			if (item.cell_size == SIZE_SMALLWIDE && TextUtils.isEmpty(item.imageUrl)) {
				if (holder.textLayout != null) {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.textLayout.getLayoutParams();
					params.leftMargin = 0;
					holder.textLayout.setLayoutParams(params);
				}
			}
		}
	}
}
