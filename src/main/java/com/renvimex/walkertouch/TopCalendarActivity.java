/*
 * Runs the calendar tab. A FrameLayout stacks the CalendarSurfaceView, a snapshot image for tab
 * animations, a bottom image strip and an overlay for event-calendar views, and on demand it adds
 * an EditEventView or SealView above them. The header's left button and the back key both go
 * through onLeftButtonClick, which closes the top layer first in the order seal, edit, then event
 * or day calendar; updateLeftButton picks the icon in the same order. Static flags let other
 * screens ask for a month or day view, which onTabSelect applies once. Event calendars are fetched
 * and parsed by an AsyncTask and swapped in on the UI thread.
 */
package com.renvimex.walkertouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import org.w3c.dom.Document;

/**
 * カレンダータブ。MainTabActivity の LocalActivityManager に "calendar" として置かれ、
 * CalendarSurfaceView（月・日・イベントカレンダー）と、その上に重ねる画像エリア・予定編集・ハンコ画面を持つ。
 */
public class TopCalendarActivity extends Activity implements MainTabActivity.TabCallback {

	/** イベントカレンダー開始中（月カレンダー初回読み込みのダイアログを出さない） */
	static boolean startEventCalendarFlag = false;

	/** ホームなどから渡される表示日付 */
	static boolean showMonthCalendarFromHomeFlag = false;
	/**
	 * onTabSelect tests the month flag first, so if both flags are set only the month view is
	 * shown and this flag stays set until the next selection.
	 */
	static boolean showDayCalendarFromHomeFlag = false;
	/**
	 * Set to null at the end of every onTabSelect, so a date passed in applies to one selection
	 * only; in the month path, null means the current month.
	 */
	static Calendar fromHomeCalendar = null;

	/**
	 * Last name given to setScreen, which restoreScreen sends again.
	 */
	private static String _current_screen = "Mynote";

	/**
	 * トップページの EVENT_LIST/EVENT。MyApplication.eventList に入る。
	 */
	public static class EventData {
		public String title;
		public Calendar date;
		public String image;
		public MyApplication.CONTENTS_PARSE_DATA contents;
	}

	/** カレンダー本体（DayCalendar がサーフェスのコールバックとして使う） */
	CalendarSurfaceView calendarView;
	/** イベントカレンダーのダイアログ表示中、戻るキーで実行する処理 */
	Runnable backKeyTask = null;

	/**
	 * Root layout: openEditView and showSealFirst add their views to it, and the close methods
	 * remove them.
	 */
	private FrameLayout baseLayout;
	/** タブ切替アニメーション中にカレンダーの代わりに表示する画像 */
	private ImageView captureView;
	/** 月カレンダー下部の画像エリア */
	private FrameLayout imageContainer;
	private HorizontalPageScrollView imageScroller;
	private LinearLayout imagePageLayout;
	/** イベントカレンダーが重ねるビューの置き場 */
	private FrameLayout extraLayout;

	private EditEventView editView = null;
	private SealView sealView = null;

	/** 選択中の日付（未選択は null） */
	private Calendar selectCalendar = null;
	/**
	 * Height in pixels of the image strip and of each page in it; it is 0 until setSpaceHeight
	 * runs, so pages built before that have no height.
	 */
	private float spaceHeight = 0;

	/**
	 * Stores the name for restoreScreen and then passes it through GA, the same call restoreScreen
	 * makes.
	 */
	public static void setScreen(String name) {
		_current_screen = name;
		GA.obj().screen(_current_screen).send();
	}

	public static void restoreScreen() {
		GA.obj().screen(_current_screen).send();
	}

	/**
	 * 日付文字列（yyyyMMdd）。month は 1 始まり。
	 */
	static String getStrDate(int year, int month, int day) {
		// Example: year 5, month 3, day 7 gives "00050307"; Locale.US keeps the digits ASCII
		// whatever the device locale is.
		return String.format(Locale.US, "%04d%02d%02d", year, month, day);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Children are added bottom to top: calendar, snapshot image, image strip, then the extra
		// overlay. Views added later by the edit and seal screens cover all of these.
		baseLayout = new FrameLayout(this);

		calendarView = new CalendarSurfaceView(this);
		baseLayout.addView(calendarView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		captureView = new ImageView(this);
		captureView.setScaleType(ImageView.ScaleType.FIT_XY);
		captureView.setVisibility(View.GONE);
		baseLayout.addView(captureView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		// 画像エリア（高さは setSpaceHeight で決まる）
		imageContainer = new FrameLayout(this);
		imageContainer.setVisibility(View.GONE);
		imageScroller = new HorizontalPageScrollView(this);
		imagePageLayout = new LinearLayout(this);
		imagePageLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The page row is WRAP_CONTENT wide, so it grows with each page added and the scroller can
		// page across it.
		imageScroller.addView(imagePageLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
		imageContainer.addView(imageScroller, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// The height starts at 0 and is set by setSpaceHeight; gravity BOTTOM pins the strip to
		// the lower edge, over the calendar.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0);
		lp.gravity = Gravity.BOTTOM;
		baseLayout.addView(imageContainer, lp);

		extraLayout = new FrameLayout(this);
		baseLayout.addView(extraLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		setContentView(baseLayout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		calendarView.onResume();
	}

	@Override
	protected void onDestroy() {
		calendarView.purge();
		super.onDestroy();
	}

	/**
	 * MainTabActivity が起動直後に呼ぶ。サイズを決めてから月カレンダーを表示する。
	 */
	public void setSize(int w, int h) {
		// The size must be set first; onChanged(null) then shows the month calendar for the
		// current month.
		calendarView.setSize(w, h);
		calendarView.onChanged(null);
	}

	/** このタブが表示中か */
	private boolean isCurrentTab() {
		// True only when MainTabActivity's LocalActivityManager is currently showing this
		// activity.
		return MainTabActivity.tabActivity != null && MainTabActivity.tabActivity.getLocalActivityManager().getCurrentActivity() == this;
	}

	/*===============================================================================*
	 *	MainTabActivity.TabCallback
	 */
	@Override
	public void onLeftButtonClick(HeaderView v) {
		// Closes the top layer. The seal view goes first. The edit view goes next, unless its own
		// onLeftButtonClick returns true to say it handled the click. After that, an event
		// calendar returns to the month calendar and a day calendar to the month of its shown day.
		// On a plain month calendar the click does nothing.
		BaseCalendar cal = calendarView.getCurrentCalendar();
		if (sealView != null) {
			closeSealView();
		} else if (editView != null) {
			if (!editView.onLeftButtonClick()) {
				closeEditView();
			}
		} else if (cal instanceof EventMonthCalendar) {
			// マイカレンダーへ戻る
			resetCalendar();
		} else if (cal instanceof DayCalendar) {
			// 表示中の日の月カレンダーへ戻る
			showMonthCalendar(calendarView.getCalendar());
		}
	}

	@Override
	public void onRightButtonClick(HeaderView v) {
		// Acts only while the edit view is open; at any other time this tab ignores the right
		// button.
		if (editView != null) {
			editView.doEdit();
		}
	}

	@Override
	public void onSearchButtonClick(HeaderView v) {
	}

	@Override
	public void onTabSelect(HeaderView v) {
		log.c();
		// Every time this tab is selected, the search button is hidden and the left button
		// enabled.
		v.updateSearchButton(false);
		v.setLeftButtonEnabled(true);

		// ホームから渡された日付で表示する
		if (showMonthCalendarFromHomeFlag) {
			showMonthCalendarFromHomeFlag = false;
			closeEditView();
			closeSealView();
			// A plain month calendar that is already showing is reused and moved to the date. An
			// event calendar, a day calendar or a missing date goes through showMonthCalendar
			// instead, which ends any event calendar and switches to the month view.
			if (calendarView.getCurrentCalendar() instanceof MonthCalendar && !(calendarView.getCurrentCalendar() instanceof EventMonthCalendar) && fromHomeCalendar != null) {
				hideImage(false);
				calendarView.update(fromHomeCalendar);
			} else {
				showMonthCalendar(fromHomeCalendar);
			}
		} else if (showDayCalendarFromHomeFlag) {
			showDayCalendarFromHomeFlag = false;
			setSelectCalendar(fromHomeCalendar);
			openDailyCalendar();
		} else {
			// purgeImages で外した画像を戻す
			BaseCalendar cal = calendarView.getCurrentCalendar();
			if (cal instanceof EventMonthCalendar) {
				cal.updateCalendarView();
			} else if (cal instanceof MonthCalendar && !cal.firstFlag) {
				// 他のタブにいる間に変わった予定（起動時に許可されたカレンダーを含む）も読み直す
				calendarView.updateSchedule();
			}
		}
		// Cleared on every path, so a date from home applies to this selection only.
		fromHomeCalendar = null;

		updateLeftButton();
		// While the editor is open, it keeps control of the right button.
		if (editView == null) {
			v.updateRightButton(HeaderView.BUTTON_MYROOM);
		}
	}

	/**
	 * ヘッダの左ボタンを現在の状態に合わせる
	 */
	public void updateLeftButton() {
		// The header is shared by all tabs, so nothing is changed from a tab that is not showing.
		if (!isCurrentTab()) {
			return;
		}
		HeaderView headerView = MainTabActivity.headerView;
		BaseCalendar cal = calendarView.getCurrentCalendar();
		// Uses the same priority as onLeftButtonClick: CLOSE for the seal view, BACK for the
		// editor or the day calendar, MYCALENDAR for an event calendar, and CONFIG otherwise.
		if (sealView != null) {
			headerView.updateLeftButton(HeaderView.BUTTON_CLOSE);
		} else if (editView != null) {
			headerView.updateLeftButton(HeaderView.BUTTON_BACK);
		} else if (cal instanceof EventMonthCalendar) {
			headerView.updateLeftButton(HeaderView.BUTTON_MYCALENDAR);
		} else if (cal instanceof DayCalendar) {
			headerView.updateLeftButton(HeaderView.BUTTON_BACK);
		} else {
			headerView.updateLeftButton(HeaderView.BUTTON_CONFIG);
		}
	}

	/*
	 * 戻るキーでの対応
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A dialog's back task comes before everything else and consumes the key.
			if (backKeyTask != null) {
				backKeyTask.run();
				return true;
			}
			BaseCalendar cal = calendarView.getCurrentCalendar();
			// Back acts like the left button whenever that button would close something or go
			// back; on the plain month calendar the key falls through to the default handling.
			if (sealView != null || editView != null || cal instanceof EventMonthCalendar || cal instanceof DayCalendar) {
				onLeftButtonClick(MainTabActivity.headerView);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onKeyboardHidden() {
		if (editView != null) {
			editView.onKeyboardHidden();
		}
	}

	/*===============================================================================*
	 *	カレンダーの切り替え
	 */

	/**
	 * 月カレンダーに戻す（タブの再選択時など）
	 */
	public void resetCalendar() {
		// Removes every overlay and the selection before the calendar view is reset, then brings
		// the left button up to date.
		closeEditView();
		closeSealView();
		hideImage(false);
		selectCalendar = null;
		calendarView.resetCalendar();
		updateLeftButton();
	}

	/**
	 * 指定日の月カレンダーを表示する（null は今月）
	 */
	private void showMonthCalendar(Calendar cal) {
		// The strip is hidden and emptied, and any event calendar ended, before switching, so no
		// event panels are left in the strip.
		hideImage(false);
		calendarView.finishEventCalendar();
		calendarView.showMonthCalendar();
		calendarView.onChanged(cal);
		updateLeftButton();
	}

	public void setSelectCalendar(Calendar cal) {
		selectCalendar = cal;
	}

	public void resetSelectCalendar() {
		selectCalendar = null;
	}

	/**
	 * 選択日（未選択は今日）の日カレンダーを表示する
	 */
	public void openDailyCalendar() {
		// Calendar.MONTH is zero-based, so the +1 below turns January (0) into month 1 for
		// showDayCalendar.
		Calendar cal = (selectCalendar != null) ? selectCalendar : Calendar.getInstance();
		closeEditView();
		closeSealView();
		hideImage(false);
		calendarView.finishEventCalendar();
		calendarView.showDayCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
		updateLeftButton();
	}

	public void dayCalendarBackToToday() {
		calendarView.backToToday();
	}

	/**
	 * 今日へ戻ったときに呼ばれる。その日を選択日とする。
	 */
	public void searchEvent(Calendar cal) {
		// Cloned so that later changes to the caller's Calendar do not move the selection.
		selectCalendar = (Calendar) cal.clone();
	}

	public void updateEvent(String name, String category_id, String content_id, String type) {
		calendarView.updateEvent(name, category_id, content_id, type);
	}

	/**
	 * 予定などが変わったときの再読み込み。ワーカースレッドからも呼ばれる。
	 */
	public void reload() {
		// Posted to the UI thread because callers may be worker threads; the schedule is refreshed
		// before the day calendar is reloaded.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				calendarView.updateSchedule();
				calendarView.reloadDayCalendar();
			}
		});
	}

	public void pauseDraw(boolean flag) {
		calendarView.pauseDraw(flag);
	}

	public void purgeImages() {
		calendarView.purgeImages();
	}

	/*===============================================================================*
	 *	イベントカレンダー
	 */

	/**
	 * イベントカレンダーをサーバーから取得して表示する
	 * @param id	カレンダーID
	 * @param title	カレンダー名
	 * @param alreadyOnCalendarTab	カレンダータブ表示中か
	 */
	public void showEventCalendar(String id, String title, boolean alreadyOnCalendarTab) {
		log.i("showEventCalendar id=" + id + " title=" + title);
		// Set before the fetch starts and cleared in onPostExecute, whether the fetch succeeds or
		// fails.
		startEventCalendarFlag = true;
		closeEditView();
		closeSealView();
		// 表示中の月カレンダーを開始時の背景にする
		if (alreadyOnCalendarTab && !(calendarView.getCurrentCalendar() instanceof EventMonthCalendar) && calendarView.getCurrentCalendar() instanceof MonthCalendar) {
			calendarView.setEventCalendarBackImage(captureCalendar());
		} else {
			calendarView.setEventCalendarBackImage(null);
		}
		// The request URL is the search endpoint with ctl, calendar_id and the device-id parameter
		// appended.
		String url = MyApplication.getServerUrl(MyApplication.SERVER_CALENDAR_SEARCH) + "?ctl=" + MyApplication.SERVER_CALENDAR_SEARCH
				+ "&calendar_id=" + id
				+ MyApplication.getDeviceIdRequestParam();
		new EventCalendarTask(url, id, title).execute();
	}

	/**
	 * Shows a progress dialog on the UI thread, downloads and parses the XML on a background
	 * thread, and returns null on any exception so that onPostExecute shows the network error.
	 */
	private class EventCalendarTask extends AsyncTask<Void, Void, EventMonthCalendar.EventData> {
		private String strUrl;
		private String id;
		private String title;
		private AlertDialog progressDialog;

		EventCalendarTask(String url, String id, String title) {
			this.strUrl = url;
			this.id = id;
			this.title = title;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = C.makeProgressDialog(TopCalendarActivity.this, null, C.getStr(R.string.now_loading));
			progressDialog.show();
		}

		@Override
		protected EventMonthCalendar.EventData doInBackground(Void... params) {
			try {
				InputStream stream = HttpConnection.urlConnection(strUrl);
				Document document = XmlParser.LoadXmlDocument(stream);
				stream.close();
				return EventMonthCalendar.parseEventXml(document.getDocumentElement());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(EventMonthCalendar.EventData result) {
			// The dialog is dismissed and the flag cleared before the isFinishing check, so
			// neither is left over when the activity is closing.
			progressDialog.dismiss();
			startEventCalendarFlag = false;
			if (isFinishing()) {
				return;
			}
			// null stands for every failure in doInBackground. The background snapshot is dropped
			// and an alert shown, and the current calendar stays in place.
			if (result == null) {
				calendarView.setEventCalendarBackImage(null);
				showAlertDialog(C.getStr(R.string.network_error_text));
				return;
			}
			// The strip is emptied and any old event calendar ended before the new one is shown.
			hideImage(false);
			calendarView.finishEventCalendar();
			// 前のカレンダーを先に外す（外すときの purge が、新しいカレンダー用に作った共有画像を消さないように）
			calendarView.setCurrentCalendar(null);
			calendarView.showEventMonthCalendar(result, title, id);
			updateLeftButton();
		}
	}

	/**
	 * イベントカレンダーが重ねるビューを追加する
	 */
	public void insertExtraView(View view, ViewGroup.LayoutParams params) {
		// Views go into extraLayout, which lies above the image strip but below any edit or seal
		// view added later.
		extraLayout.addView(view, params);
	}

	/*===============================================================================*
	 *	画像エリア
	 */

	/**
	 * 月カレンダー下部の高さ。イベントカレンダーではワーカースレッドから呼ばれる。
	 */
	public void setSpaceHeight(float height) {
		// Stored at once, so updateImage and setImagePages size their pages with it. The strip's
		// own height changes only when the posted runnable runs, and it reads the field then, so
		// if several calls are queued the latest value wins.
		spaceHeight = height;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				imageContainer.getLayoutParams().height = (int) spaceHeight;
				imageContainer.requestLayout();
			}
		});
	}

	HorizontalPageScrollView getImageScroller() {
		return imageScroller;
	}

	/**
	 * 選択日の写真と動画を画像エリアに並べる。month は 1 始まり、type は 0:過去 1:当日 2:未来。
	 * 画像をタップするとその日の日カレンダーを開く。
	 */
	public void updateImage(int year, int month, int day, int type, boolean show) {
		// Only year, month and day are set, so the time of day stays the current one; month 3
		// becomes Calendar month 2, March.
		Calendar cal = Calendar.getInstance();
		cal.set(year, month - 1, day);
		// The selection is set even when show is false, so a later openDailyCalendar or
		// openEditView uses this day.
		selectCalendar = cal;

		if (!show) {
			hideImage(false);
			return;
		}
		// Photos and videos are merged into one list and sorted by ImageFileData's natural order
		// before the pages are built.
		ArrayList<ImageFileDao.ImageFileData> list = ImageFileDao.getDailyImageFileList(this, ImageFileDao.MODE_DAY_ALL, ImageFileDao.THUMBNAIL_MINI, year, month, day, -1, true);
		list.addAll(VideoFileDao.getDailyVideoFileList(this, ImageFileDao.MODE_DAY_ALL, ImageFileDao.THUMBNAIL_MINI, year, month, day, -1, true));
		Collections.sort(list);

		clearImagePages();
		// Each page is one calendar width wide and as tall as the strip, so the scroller moves one
		// item per page.
		LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(BaseCalendar.width, (int) spaceHeight);
		// One listener is shared by every page: any tap opens the day calendar for selectCalendar,
		// which is this day unless it has been changed since.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				C.uiSoundOK();
				openDailyCalendar();
			}
		};
		for (ImageFileDao.ImageFileData data : list) {
			FrameLayout page = new FrameLayout(this);
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setImageBitmap(data.bitmap);
			page.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			if (data.videoFlag) {
				View play = new View(this);
				play.setBackgroundResource(R.drawable.a_rep_ic_play_b);
				// Only video pages get the square play icon, sized C.DEVICE_WIDTH / 8 and centred
				// over the thumbnail.
				FrameLayout.LayoutParams layPlay = new FrameLayout.LayoutParams(C.DEVICE_WIDTH / 8, C.DEVICE_WIDTH / 8);
				layPlay.gravity = Gravity.CENTER;
				page.addView(play, layPlay);
			}
			page.setOnClickListener(listener);
			imagePageLayout.addView(page, pageParams);
		}
		// 写真も動画もない日は日付だけを表示する
		if (list.size() == 0) {
			TextView text = new TextView(this);
			text.setText(C.formatDate(cal, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY));
			text.setTextSize(18);
			text.setTextColor(Color.rgb(96, 76, 63));
			text.setGravity(Gravity.CENTER);
			text.setOnClickListener(listener);
			imagePageLayout.addView(text, pageParams);
		}
		// Page 0 is set for the new day before the strip is made visible.
		imageScroller.setCurrentPage(0, false, true);
		displayImageContainer();
	}

	/**
	 * イベントカレンダーの選択日のイベントのパネル（ID は位置）を画像エリアに並べる
	 */
	public void setImagePages(BaseAdapter adapter, View.OnClickListener listener) {
		// Unlike updateImage, this does not make the strip visible. Each page is built by
		// adapter.getView with no recycled view and gets the same listener.
		clearImagePages();
		LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(BaseCalendar.width, (int) spaceHeight);
		for (int i = 0; i < adapter.getCount(); i++) {
			View page = adapter.getView(i, null, imagePageLayout);
			page.setOnClickListener(listener);
			imagePageLayout.addView(page, pageParams);
		}
		imageScroller.setCurrentPage(0, false, true);
	}

	private void clearImagePages() {
		imagePageLayout.removeAllViews();
	}

	public void displayImageContainer() {
		imageContainer.setVisibility(View.VISIBLE);
	}

	public void hideImage(boolean animation) {
		hideImage(animation, null);
	}

	/**
	 * 画像エリアを隠し、隠し終えてから after を実行する
	 */
	public void hideImage(boolean animation, final Runnable after) {
		// The fade runs only when the strip is visible. In every other case it is hidden, emptied
		// and after is run at once, so after runs on both paths.
		if (animation && imageContainer.getVisibility() == View.VISIBLE) {
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha_disappear);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation a) {
					imageContainer.setVisibility(View.GONE);
					clearImagePages();
					if (after != null) after.run();
				}
				@Override public void onAnimationRepeat(Animation a) {}
				@Override public void onAnimationStart(Animation a) {}
			});
			imageContainer.startAnimation(anim);
		} else {
			imageContainer.setVisibility(View.GONE);
			clearImagePages();
			if (after != null) after.run();
		}
	}

	/**
	 * 日カレンダーのスクロールに合わせて呼ばれる（描画スレッドからも呼ばれる）。
	 * 出し入れするコマンドバーはこのタブにはない。
	 */
	public void hideCommandBar() {
	}

	public void dispCommandBar() {
	}

	/*===============================================================================*
	 *	タブ切替アニメーション用の画像
	 */

	/**
	 * 現在のカレンダーの一画面。日カレンダーは SurfaceView なので直接描画する。
	 */
	private Bitmap captureCalendar() {
		// Returns null until BaseCalendar has a positive size, because Bitmap.createBitmap rejects
		// zero or negative dimensions.
		if (BaseCalendar.width <= 0 || BaseCalendar.height <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(BaseCalendar.width, BaseCalendar.height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		BaseCalendar cal = calendarView.getCurrentCalendar();
		if (cal instanceof DayCalendar) {
			cal.drawOnCanvas(canvas);
		} else {
			calendarView.draw(canvas);
		}
		return bitmap;
	}

	public void enableCaptureView() {
		// Does nothing when no snapshot can be made.
		Bitmap bitmap = captureCalendar();
		if (bitmap == null) {
			return;
		}
		captureView.setImageBitmap(bitmap);
		captureView.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the calendar's layout while the snapshot stands in for
		// it.
		calendarView.setVisibility(View.INVISIBLE);
	}

	public void disableCaptureView() {
		// Runs in the reverse order: the calendar is shown before the snapshot is hidden, then the
		// bitmap reference is dropped.
		calendarView.setVisibility(View.VISIBLE);
		captureView.setVisibility(View.GONE);
		captureView.setImageBitmap(null);
	}

	/*===============================================================================*
	 *	予定の編集
	 */

	/**
	 * 選択日（未選択は今日）の予定を新規作成する
	 */
	public void openEditView() {
		// selectCalendar may be null, and in that case the new schedule uses the current date and
		// time.
		openEditView(selectCalendar, -1);
	}

	/**
	 * 日カレンダーに表示中の日の予定を新規作成する
	 */
	public void openNewSchedule() {
		// Copies only the year, month and day of the shown day onto the current time, so the new
		// schedule gets today's time of day on that date.
		Calendar day = calendarView.getCalendar();
		Calendar cal = Calendar.getInstance();
		cal.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		openEditView(cal, -1);
	}

	/**
	 * @param cal	新規作成時の日付（null は今）
	 * @param instanceId	編集する予定のインスタンスID（新規は -1）
	 */
	private void openEditView(Calendar cal, int instanceId) {
		// Only one editor can be open at a time; a request while one is open is ignored.
		if (editView != null) {
			return;
		}
		closeSealView();
		// onRegist closes the editor before refreshing, then looks the saved schedule up again by
		// id and hands it to the calendar only if it is found.
		editView = new EditEventView(this, new EditEventView.Callback() {
			@Override
			public void onRegist(int scheduleId, boolean edit) {
				closeEditView();
				// 月カレンダーの予定マークと日カレンダーの予定を更新
				calendarView.updateSchedule();
				CalendarDao.ScheduleData sd = CalendarDao.getScheduleData(TopCalendarActivity.this, scheduleId, false, DatabaseOpenHelper.getInstance(TopCalendarActivity.this));
				if (sd != null) {
					calendarView.onEditSchedule(sd, edit);
				}
			}

			@Override
			public void onCancel() {
				closeEditView();
			}
		});
		baseLayout.addView(editView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// The view is added to the layout before onCreate; the last argument is true when an
		// existing instance is being edited.
		editView.onCreate(getLayoutInflater(), cal, instanceId, MainTabActivity.headerView, instanceId != -1);
	}

	private void closeEditView() {
		if (editView == null) {
			return;
		}
		// The keyboard is hidden with the edit view's window token while the view is still
		// attached.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
		baseLayout.removeView(editView);
		editView = null;
		updateLeftButton();
		if (isCurrentTab()) {
			MainTabActivity.headerView.updateRightButton(HeaderView.BUTTON_MYROOM);
		}
	}

	/**
	 * 予定の詳細画面を開く。結果は onActivityResult で受け取る。
	 */
	public void showScheduleDetailDialog(CalendarDao.ScheduleData scheduleData) {
		Intent intent = new Intent(this, ScheduleDetailActivity.class);
		intent.putExtra("instanceId", scheduleData.instanceId);
		startActivityForResult(intent, TopPageActivity.REQUEST_SCHEDULE_DETAIL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores other request codes, cancelled results and results with no data.
		if (requestCode != TopPageActivity.REQUEST_SCHEDULE_DETAIL || resultCode != RESULT_OK || data == null) {
			return;
		}
		// editMode is checked first, so it wins if both extras are present; the editor then opens
		// on instanceId with no date.
		if (data.getBooleanExtra("editMode", false)) {
			// 編集
			openEditView(null, data.getIntExtra("instanceId", -1));
		} else if (data.hasExtra("eventId")) {
			// 削除済み
			calendarView.onDeleteSchedule(data.getIntExtra("eventId", -1));
			calendarView.updateSchedule();
			// The top page is notified only if its handler exists.
			if (TopPageActivity.getUpdateHandler() != null) {
				TopPageActivity.getUpdateHandler().sendEmptyMessage(R.id.MSG_UPDATE_SCHEDULE);
			}
		}
	}

	/*===============================================================================*
	 *	ハンコ・アラート
	 */

	/**
	 * 初めてハンコをゲットしたとき、カレンダータブでハンコ画面を先に開く
	 */
	public void showSealFirst() {
		// The flag is saved even when the seal view is already open.
		PreferenceManager.setSealGetFlag(true);
		if (sealView != null) {
			return;
		}
		closeEditView();
		sealView = new SealView(this);
		// Choosing any seal simply closes the view.
		sealView.onCreate(getLayoutInflater(), new SealView.Callback() {
			@Override
			public void onSelect(SealView.SealData data) {
				closeSealView();
			}
		}, null);
		baseLayout.addView(sealView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		updateLeftButton();
	}

	private void closeSealView() {
		if (sealView == null) {
			return;
		}
		baseLayout.removeView(sealView);
		sealView = null;
		updateLeftButton();
	}

	/**
	 * カレンダータブの NEW マーク
	 */
	public void showNewIcon() {
		PreferenceManager.setCalendarNewFlag(true);
		// The flag is always saved; the NEW image is shown only when both tab references exist.
		if (MainTabActivity.calendarTab != null && MainTabActivity.tabActivity != null) {
			MainTabActivity.tabActivity.showNewImage(MainTabActivity.INDEX_CALENDAR);
		}
	}

	public void showAlertDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		// A null listener on the button lets the dialog simply dismiss.
		builder.setPositiveButton("OK", null);
		builder.show();
	}
}
