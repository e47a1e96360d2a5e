/*
 * A settings panel that slides in from the left over its host screen and keeps a stack of pages,
 * each built from a mode number by makePage. show either pushes a page onto the visible stack or
 * resets all per-session state and slides in. The header's left button, the back key or the close
 * button pops pages one at a time and closes the panel from the root page. close slides the panel
 * out, and onClosed then clears the stack, restores the header button and tells MainTabActivity or
 * the Callback what changed. The flags _topChanged, _calendarChanged and _reloadFlag carry changes
 * made inside pages to that closing step. onCreate must run before show, because it builds the
 * page area that show fills.
 */
package com.renvimex.walkertouch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import org.w3c.dom.Document;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 設定画面
 * ヘッダの下にスライドして表示し、ヘッダの左ボタンか戻るキーで閉じる。
 * モード : 0 設定トップ, 1 Twitter, 2 Facebook, 3 カレンダー, 4 エリア, 5 ログイン,
 *          6 通知, 7 誕生日, 8 ログイン(ログインダイアログから), 9 ログイン(コンテンツ画面内)
 */
public class ConfigView extends FrameLayout {

	private static final int MODE_TOP = 0;
	private static final int MODE_TWITTER = 1;
	private static final int MODE_FACEBOOK = 2;
	private static final int MODE_CALENDAR = 3;
	private static final int MODE_AREA = 4;
	private static final int MODE_LOGIN = 5;
	private static final int MODE_NOTIFI = 6;
	private static final int MODE_BIRTHDAY = 7;
	/**
	 * Modes 5, 8 and 9 all build the same account page. When 8 or 9 is the root page, a finished
	 * login leaves _topChanged unset, so no top reload is requested.
	 */
	private static final int MODE_LOGIN2 = 8;
	private static final int MODE_POINT_LOGIN = 9;

	/** 設定画面のコールバック */
	public interface Callback {
		/**
		 * Called from the "ログイン" row just before the login screen opens.
		 */
		void onUserRequest();

		/**
		 * Called once from onClosed, after the panel is hidden and the page stack is cleared. show
		 * clears _callback whenever it opens the panel fresh, so setCallback has to be called
		 * after show.
		 */
		void onClose();
	}

	/** 表示アニメーション中 */
	public boolean openingFlag = false;
	/** 非表示アニメーション中 */
	public boolean closingFlag = false;

	/** コールバック */
	private Callback _callback = null;
	/** 閉じたときにトップを更新する */
	private boolean _reloadFlag = false;
	/** トップの更新が必要な変更があった */
	private boolean _topChanged = false;
	/** カレンダーの表示設定が変わった */
	private boolean _calendarChanged = false;
	/** MainTabActivity のレイアウト内にある(コンテンツ画面内ではない) */
	private boolean _inMainTab = false;
	/** 表示前のヘッダ左ボタン */
	private int _savedLeftButton = HeaderView.BUTTON_CONFIG;
	/** 選択したエリア名 */
	private String _areaName = null;
	/** 表示中のダイアログ */
	private Dialog _dialog = null;

	/** ページの表示枠と、重ねたページとそのモード */
	private FrameLayout _pageLayout;
	/**
	 * _pages and _pageModes are parallel lists. Index i of each describes the same page, and index
	 * 0 is the root. Every add and remove below touches both lists at the same index.
	 */
	private ArrayList<View> _pages = new ArrayList<View>();
	private ArrayList<Integer> _pageModes = new ArrayList<Integer>();

	/**
	 * 作成
	 * @param context
	 * @param attrs
	 */
	public ConfigView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 作成
	 * @param inflater
	 */
	public void onCreate(LayoutInflater inflater) {
		// This decides whether the panel drives MainTabActivity.headerView's left button or draws
		// its own close button instead.
		_inMainTab = (getContext() instanceof MainTabActivity);

		setBackgroundColor(Color.WHITE);
		// 下の画面にタッチを通さない
		setClickable(true);
		// The panel starts hidden and only show makes it visible.
		setVisibility(View.GONE);

		LinearLayout baseLayout = new LinearLayout(getContext());
		baseLayout.setOrientation(LinearLayout.VERTICAL);
		addView(baseLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// コンテンツ画面内ではヘッダが無いので閉じるボタンを置く
		if (!_inMainTab) {
			TextView closeButton = new TextView(getContext());
			closeButton.setText("閉じる");
			FONT.setTextFontMode(closeButton, 0);
			closeButton.setTextSize(16);
			closeButton.setTextColor(Color.BLACK);
			closeButton.setGravity(Gravity.CENTER);
			closeButton.setBackground(C.makeSimpleSelector(new ColorDrawable(Color.rgb(249, 225, 163)), new ColorDrawable(Color.rgb(230, 190, 110))));
			closeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps during the slide-in animation are ignored.
					if (!openingFlag) {
						onLeftButtonClick();
					}
				}
			});
			baseLayout.addView(closeButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) C.dpScale(44)));
		}

		_pageLayout = new FrameLayout(getContext());
		// A height of 0 with weight 1 makes the page area fill whatever space is left below the
		// optional close button.
		baseLayout.addView(_pageLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	// ---------------------------------------------------------------------------------------------
	// 表示・非表示
	// ---------------------------------------------------------------------------------------------

	/**
	 * 表示する。表示中なら、そのモードのページを上に重ねる。
	 * @param mode
	 */
	public void show(int mode) {
		log.i("ConfigView#show mode=" + mode);

		// While the panel is visible and not closing, the new mode is stacked on the current
		// pages. For example, an open top page followed by show(MODE_AREA) gives two pages and a
		// back button. If a close is in progress, the panel is restarted from scratch instead.
		if (getVisibility() == View.VISIBLE && !closingFlag) {
			pushPage(mode);
		}
		else {
			// 閉じている途中なら、ヘッダの左ボタンは保存済み
			if (_inMainTab && getVisibility() != View.VISIBLE) {
				_savedLeftButton = MainTabActivity.headerView.leftButtonState;
			}
			// The listener is detached before cancel, so the close animation's end callback cannot
			// run onClosed and wipe the page that is about to be pushed.
			animate().setListener(null);
			animate().cancel();
			closingFlag = false;
			_callback = null;
			_topChanged = false;
			_calendarChanged = false;
			_areaName = null;
			clearPages();
			pushPage(mode);

			// 左からスライドイン
			setVisibility(View.VISIBLE);
			openingFlag = true;
			// The panel starts one device width to the left and slides to 0 over 300 ms.
			// openingFlag stays true until that animation ends.
			setTranslationX(-C.DEVICE_WIDTH);
			animate().translationX(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					animate().setListener(null);
					openingFlag = false;
				}
			});
		}

		// ログインはそのままログイン画面を、誕生日は日付の選択を開く
		if (isLoginMode(mode) && !Account.isLogin()) {
			login();
		}
		else if (mode == MODE_BIRTHDAY) {
			selectBirthday(null);
		}
	}

	/**
	 * アニメーションせずに閉じる(コールバックは呼ばない)
	 */
	public void hide() {
		// Unlike close, this skips onClosed. No Callback.onClose call, calendar reset or
		// MainTabActivity notification happens, and the change flags keep their values; only the
		// header's left button is restored.
		animate().setListener(null);
		animate().cancel();
		dismissDialog();
		setVisibility(View.GONE);
		setTranslationX(0);
		openingFlag = false;
		closingFlag = false;
		_callback = null;
		clearPages();
		if (_inMainTab) {
			MainTabActivity.headerView.updateLeftButton(_savedLeftButton);
		}
	}

	/**
	 * ヘッダの左ボタンまたは戻るキー : 重ねたページなら一つ前に戻り、最初のページなら閉じる
	 */
	public void onLeftButtonClick() {
		// Ignored while closing and before any page exists.
		if (closingFlag || _pages.isEmpty()) {
			return;
		}
		// For example, a stack of top, region list and area list has three pages, so one press
		// pops the area list.
		if (_pages.size() > 1) {
			popPage();
		}
		else {
			close();
		}
	}

	private void close() {
		log.i("ConfigView#close");
		// closingFlag is set first so that further left-button presses, showAreaList and
		// selectArea are all ignored while sliding out.
		closingFlag = true;
		openingFlag = false;
		dismissDialog();
		// _topChanged becomes _reloadFlag. That flag survives onClosed's clearing and the host can
		// read it through getReloadFlag.
		if (_topChanged) {
			_topChanged = false;
			_reloadFlag = true;
		}

		animate().setListener(null);
		animate().cancel();
		// onClosed runs only from this animation's end listener, which show or hide detach if they
		// interrupt it.
		animate().translationX(-C.DEVICE_WIDTH).setDuration(300).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				animate().setListener(null);
				onClosed();
			}
		});
	}

	/**
	 * 閉じ終わった
	 */
	private void onClosed() {
		// The root mode is captured before clearPages empties the lists, because it picks which
		// MainTabActivity method runs below.
		final int rootMode = _pageModes.isEmpty() ? MODE_TOP : _pageModes.get(0);

		setVisibility(View.GONE);
		setTranslationX(0);
		closingFlag = false;
		clearPages();

		// Outside MainTabActivity, only the Callback is notified.
		MainTabActivity tab = _inMainTab ? (MainTabActivity) getContext() : null;
		if (tab != null) {
			MainTabActivity.headerView.updateLeftButton(_savedLeftButton);
			// The saved button is restored first. A calendar screen then overrides it with its own
			// left-button state.
			if (_calendarChanged) {
				_calendarChanged = false;
				tab.resetCalendar();
			}
			// カレンダー表示中はカレンダーの状態で左ボタンを戻す
			if (tab.getCurrentActivity() instanceof TopCalendarActivity) {
				tab.updateCalendarLeftButton();
			}
		}

		// The callback is cleared before it is invoked, so a callback that calls show and
		// setCallback keeps its new callback.
		Callback callback = _callback;
		_callback = null;
		if (callback != null) {
			callback.onClose();
		}

		if (tab != null) {
			// 戻るキーで閉じた場合は MainTabActivity 側で更新済み
			if (_reloadFlag) {
				_reloadFlag = false;
				tab.updateTopPage(false);
			}
			else if (rootMode == MODE_TOP) {
				tab.onCloseTopMenu();
			}
			else {
				tab.onCloseConfig();
			}
		}
	}

	public boolean getReloadFlag() {
		return _reloadFlag;
	}

	/**
	 * Clearing the flag before the slide-out ends makes onClosed skip updateTopPage and fall
	 * through to onCloseTopMenu or onCloseConfig.
	 */
	public void setReloadFlag(boolean flag) {
		_reloadFlag = flag;
	}

	public void setCallback(Callback callback) {
		_callback = callback;
	}

	public void onPause() {
		// The dialog is dismissed and forgotten, so onResume will not show it again.
		dismissDialog();
	}

	public void onResume() {
		// ログイン画面やアカウント編集画面から戻ったときなど、表示を最新にする
		refresh();
	}

	// ---------------------------------------------------------------------------------------------
	// ページ
	// ---------------------------------------------------------------------------------------------

	private static boolean isLoginMode(int mode) {
		// All three modes show the account page and finish the same way after a login.
		return (mode == MODE_LOGIN) || (mode == MODE_LOGIN2) || (mode == MODE_POINT_LOGIN);
	}

	private int topMode() {
		// This throws on an empty stack, so callers check _pages.isEmpty() first.
		return _pageModes.get(_pageModes.size() - 1);
	}

	private void pushPage(int mode) {
		pushPage(mode, makePage(mode));
	}

	private void pushPage(int mode, View page) {
		if (!_pages.isEmpty()) {
			// The previous page is hidden instead of removed, so popPage can show it again with
			// its state kept.
			_pages.get(_pages.size() - 1).setVisibility(View.GONE);
		}
		_pages.add(page);
		_pageModes.add(mode);
		_pageLayout.addView(page, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The button shows back or close depending on the new stack depth.
		updateLeftButton();
	}

	private void popPage() {
		// Needs at least two pages, because topMode is read on what remains. onLeftButtonClick and
		// finishPage both keep to this.
		int last = _pages.size() - 1;
		_pageLayout.removeView(_pages.remove(last));
		_pageModes.remove(last);
		// エリア一覧はそのまま、設定のページは作り直して表示
		if (topMode() == MODE_AREA) {
			_pages.get(last - 1).setVisibility(View.VISIBLE);
		}
		else {
			refresh();
		}
		updateLeftButton();
	}

	/**
	 * ページの用事が済んだ : 同じモードのページを外して前のページに戻る。前が無ければ閉じる。
	 */
	private void finishPage() {
		// This counts consecutive pages of the current mode from the top. For example, modes [0,
		// 4, 4] (top, region list, area list) give n = 1, so two pops return to the rebuilt top
		// page. Modes [4, 4] give n = 0, so the panel closes.
		int mode = topMode();
		int n = _pages.size();
		while (n > 0 && _pageModes.get(n - 1) == mode) {
			n--;
		}
		if (n == 0) {
			close();
			return;
		}
		while (_pages.size() > n) {
			popPage();
		}
	}

	private void clearPages() {
		// _pageLayout is null until onCreate, and hide may be called before then.
		if (_pageLayout != null) {
			_pageLayout.removeAllViews();
		}
		_pages.clear();
		_pageModes.clear();
	}

	/**
	 * 一番上の設定ページを作り直す
	 */
	private void refresh() {
		// Area pages are skipped because makePage would start a new server fetch and the region
		// list pushed on top would be lost.
		if (_pages.isEmpty() || topMode() == MODE_AREA) {
			return;
		}
		int last = _pages.size() - 1;
		View page = makePage(topMode());
		// Only the view changes. The mode at this index stays the same.
		_pageLayout.removeView(_pages.get(last));
		_pageLayout.addView(page, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		_pages.set(last, page);
	}

	/** 左ボタン : 重ねたページでは「戻る」、最初のページでは「閉じる」 */
	private void updateLeftButton() {
		// A panel inside a content screen uses its own close button, so the header is left alone
		// there.
		if (_inMainTab && !_pages.isEmpty()) {
			MainTabActivity.headerView.updateLeftButton(_pages.size() > 1 ? HeaderView.BUTTON_BACK : HeaderView.BUTTON_CLOSE);
		}
	}

	private View makePage(int mode) {
		// The area page is returned as is, without the ScrollView wrapper that other modes get.
		if (mode == MODE_AREA) {
			return makeAreaPage();
		}

		ScrollView sv = new ScrollView(getContext());
		LinearLayout base = new LinearLayout(getContext());
		base.setOrientation(LinearLayout.VERTICAL);
		sv.addView(base, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		switch (mode) {
		case MODE_TWITTER:
			addTwitterRows(base);
			break;
		case MODE_FACEBOOK:
			addFacebookRows(base);
			break;
		case MODE_CALENDAR:
			addCalendarRows(base);
			break;
		case MODE_NOTIFI:
			addNotifiRows(base);
			break;
		case MODE_BIRTHDAY:
			addSection(base, "誕生日");
			addBirthdayRow(base);
			break;
		case MODE_LOGIN:
		case MODE_LOGIN2:
		case MODE_POINT_LOGIN:
			addAccountRows(base);
			break;
		// This covers MODE_TOP and any mode number not listed above.
		default:
			addTopRows(base);
			break;
		}
		return sv;
	}

	// ---------------------------------------------------------------------------------------------
	// 設定トップ
	// ---------------------------------------------------------------------------------------------

	private void addTopRows(LinearLayout base) {
		// The account section comes first, so the top page changes with the login state and is
		// rebuilt by refresh.
		addAccountRows(base);

		addSection(base, "設定");
		addBirthdayRow(base);
		// 各設定のページは MainTabActivity から開く
		addRow(base, "天気エリア", areaName(), new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainTabActivity.tabActivity.showFirstAreaConfig();
			}
		});
		addRow(base, "通知", PreferenceManager.getNotifiFlag() ? "オン" : "オフ", new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainTabActivity.tabActivity.showFirstNotifiConfig();
			}
		});
		// A null value leaves the value text empty.
		addRow(base, "カレンダー", null, new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainTabActivity.tabActivity.showCalendarConfig();
			}
		});
		addRow(base, "Twitter連携", isTwitterLinked() ? "連携中" : "未連携", new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainTabActivity.tabActivity.showTwitterConfig();
			}
		});
		addRow(base, "Facebook連携", isFacebookLinked() ? "連携中" : "未連携", new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainTabActivity.tabActivity.showFacebookConfig();
			}
		});
		// The switch writes the preference at once. No flag is set for the close step.
		addSwitch(base, "効果音", PreferenceManager.getUISoundFlag(), new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceManager.setUISoundFlag(isChecked);
			}
		});

		addSection(base, "その他");
		// Rows whose URL is empty are left out by addLinkRow.
		addLinkRow(base, "利用規約", MyApplication.systemConfig.termsUrl);
		addLinkRow(base, "プライバシーポリシー", MyApplication.systemConfig.privacyPolicyUrl);
		addLinkRow(base, "サポート", MyApplication.systemConfig.supportUrl);
		final String versionUrl = MyApplication.systemConfig.versionUrl;
		// The version row can be tapped only when a version URL is configured.
		addRow(base, "バージョン", C.getAppVersionName(), TextUtils.isEmpty(versionUrl) ? null : new OnClickListener() {
			@Override
			public void onClick(View v) {
				openUrl(versionUrl);
			}
		});
	}

	private void addLinkRow(LinearLayout base, String label, final String url) {
		// Null or empty URLs add no row at all.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		addRow(base, label, null, new OnClickListener() {
			@Override
			public void onClick(View v) {
				openUrl(url);
			}
		});
	}

	private void openUrl(String url) {
		// getContext() is cast to Activity, so the panel must be created with an Activity context.
		MyApplication.CONTENTS_DATA data = new MyApplication.CONTENTS_DATA();
		data.url = url;
		data.type = "webcontents";
		data.transition = MyApplication.TRANSITION_SLIDE;
		MyApplication.dispContents((Activity) getContext(), data);
	}

	// ---------------------------------------------------------------------------------------------
	// アカウント
	// ---------------------------------------------------------------------------------------------

	private void addAccountRows(LinearLayout base) {
		addSection(base, "アカウント");
		// The rows reflect the login state at build time. The callbacks below call refresh so the
		// page is rebuilt after a change.
		if (Account.isLogin()) {
			addRow(base, "ログイン状態", "ログイン中", null);
			addRow(base, "アカウントの編集", null, new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Editing reuses the login callback, so finishing an edit refreshes the page
					// or finishes a login page.
					Account.edit(getContext(), makeLoginCallback());
				}
			});
			addRow(base, "ログアウト", null, new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Logout errors are ignored. Only success refreshes the page.
					Account.logout(getContext(), new Account.LoginCallback() {
						@Override
						public void onFinish() {
							onAccountChanged();
						}
						@Override
						public void onError(String message) {
						}
					});
				}
			});
			addRow(base, "アカウントの削除", null, new OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmAccountDelete();
				}
			});
		}
		else {
			addRow(base, "ログイン状態", "未ログイン", null);
			addRow(base, "ログイン", null, new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The host is notified before the login screen opens.
					if (_callback != null) {
						_callback.onUserRequest();
					}
					login();
				}
			});
		}
	}

	/**
	 * ログイン画面を開く
	 */
	private void login() {
		Account.login(getContext(), makeLoginCallback());
	}

	private Account.LoginCallback makeLoginCallback() {
		return new Account.LoginCallback() {
			@Override
			public void onFinish() {
				log.i("ConfigView: login finished");
				// Results that arrive after the panel was closed or reset are dropped.
				if (getVisibility() != View.VISIBLE || closingFlag || _pages.isEmpty()) {
					return;
				}
				// ログインダイアログから開いた場合は、呼び出し側がトップを更新する
				int rootMode = _pageModes.get(0);
				if (rootMode != MODE_LOGIN2 && rootMode != MODE_POINT_LOGIN) {
					_topChanged = true;
				}
				if (_inMainTab) {
					MainTabActivity.tabActivity.requestUpdatePoint();
				}
				// A login page has done its job, so it is removed. For example, [0, 5] returns to
				// a rebuilt top page that shows the logged-in rows, and a single [9] closes the
				// panel. Any other page is only rebuilt in place.
				if (isLoginMode(topMode())) {
					finishPage();
				}
				else {
					refresh();
				}
			}

			@Override
			public void onError(String message) {
				log.i("ConfigView: login error " + message);
				// Empty error messages produce no toast.
				if (!TextUtils.isEmpty(message)) {
					Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * ログアウト・アカウント削除の後
	 */
	private void onAccountChanged() {
		// A logout or account deletion always asks for a top reload when the panel closes.
		_topChanged = true;
		if (_inMainTab) {
			MainTabActivity.tabActivity.requestUpdatePoint();
		}
		refresh();
	}

	private void confirmAccountDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage("アカウントを削除しますか？");
		builder.setPositiveButton("削除する", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletion starts only after the positive button is pressed. On failure, a
				// non-empty error is shown as a toast.
				Account.accountDelete(new Account.ApiListener() {
					@Override
					public void onFinish(String json) {
						onAccountChanged();
					}
					@Override
					public void onFailed(String error) {
						if (!TextUtils.isEmpty(error)) {
							Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
		builder.setNegativeButton("キャンセル", null);
		// The dialog goes through showDialog, so onPause and close can dismiss it.
		showDialog(builder.create());
	}

	// ---------------------------------------------------------------------------------------------
	// 誕生日
	// ---------------------------------------------------------------------------------------------

	private void addBirthdayRow(LinearLayout base) {
		// The one-element array lets the click listener reach the TextView that addRow returns,
		// after the listener has already been passed in.
		final TextView[] valueView = new TextView[1];
		valueView[0] = addRow(base, "誕生日", birthdayText(), new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectBirthday(valueView[0]);
			}
		});
	}

	/** 保存形式 yyyyMMdd を表示用にする */
	private static String birthdayText() {
		String bth = PreferenceManager.getBirthdayDate();
		if (TextUtils.isEmpty(bth)) {
			return "未設定";
		}
		// For example, "19900315" is shown as "1990/03/15".
		return DateUtl.calToStr(DateUtl.strToCal(bth, "yyyyMMdd"), "yyyy/MM/dd");
	}

	private void selectBirthday(final TextView valueView) {
		String bth = PreferenceManager.getBirthdayDate();
		// When no birthday is stored, the picker opens on today's date.
		Calendar cal = TextUtils.isEmpty(bth) ? Calendar.getInstance() : DateUtl.strToCal(bth, "yyyyMMdd");
		DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// DatePicker months start at 0, so March arrives as 2 and is stored as 3.
				PreferenceManager.setBirthdayDate(TopCalendarActivity.getStrDate(year, month + 1, day));
				// 占いセルを誕生日付きで読み直す
				_topChanged = true;
				// When the birthday page is on top (opened with MODE_BIRTHDAY), finishing it
				// returns to the rebuilt previous page, or closes the panel if the birthday page
				// is the root. Otherwise the row on the current page is updated in place.
				if (!_pages.isEmpty() && topMode() == MODE_BIRTHDAY) {
					finishPage();
				}
				else if (valueView != null) {
					valueView.setText(birthdayText());
				}
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		showDialog(dialog);
	}

	// ---------------------------------------------------------------------------------------------
	// 天気エリア
	// ---------------------------------------------------------------------------------------------

	private String areaName() {
		// Priority: the name picked in this session, then the cached weather name when its code
		// matches the stored code, then the raw code. A null code gives an empty value text.
		String code = PreferenceManager.getWeatherArea();
		if (_areaName != null) {
			return _areaName;
		}
		if (code != null && TopPageActivity.weatherData != null && TopPageActivity.weatherData.item != null
				&& code.equals(TopPageActivity.weatherData.item.areaCode)) {
			return TopPageActivity.weatherData.item.areaName;
		}
		return code;
	}

	/**
	 * 地域の一覧(サーバーから取得)
	 */
	private View makeAreaPage() {
		FrameLayout page = new FrameLayout(getContext());
		// A spinner is shown until the task replaces the contents of this frame. The frame is
		// returned at once.
		page.addView(new ProgressBar(getContext()), new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		new WeatherAreaTask(page).execute(new Void[0]);
		return page;
	}

	/**
	 * The task fills the page it was given. onPostExecute runs on the UI thread, after
	 * doInBackground returns.
	 */
	private class WeatherAreaTask extends AsyncTask<Void, Void, WeatherManager.WeatherData> {

		private FrameLayout page;

		public WeatherAreaTask(FrameLayout page) {
			super();
			this.page = page;
		}

		@Override
		protected WeatherManager.WeatherData doInBackground(Void... params) {
			WeatherManager.WeatherData weather = null;
			try {
				String url = MyApplication.getServerUrl("weather") + "?ctl=weather" + MyApplication.getDeviceIdRequestParam();
				log.i(url);
				InputStream stream = HttpConnection.urlConnection(url);
				try {
					Document document = XmlParser.LoadXmlDocument(stream);
					weather = WeatherManager.parseWeather(document.getDocumentElement());
				} finally {
					if (stream != null) {
						stream.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return weather;
		}

		@Override
		protected void onPostExecute(WeatherManager.WeatherData result) {
			// The spinner is removed in both outcomes.
			page.removeAllViews();
			// A null result or an empty area list shows a message instead of the list.
			if (result == null || result.areaList.isEmpty()) {
				TextView tv = new TextView(getContext());
				tv.setText("天気情報を取得できませんでした");
				FONT.setTextFontMode(tv, 0);
				tv.setTextSize(16);
				tv.setTextColor(Color.BLACK);
				tv.setGravity(Gravity.CENTER);
				page.addView(tv, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				return;
			}
			WeatherManager.setWeatherLayout(getContext(), new WeatherManager.Callback() {
				@Override
				public void onAreaClick(String regionname, int color, WeatherManager.WeatherList wl) {
					showAreaList(regionname, wl);
				}
			}, page, result);
		}
	}

	/**
	 * 地域内のエリア一覧
	 */
	private void showAreaList(String title, WeatherManager.WeatherList list) {
		// Taps are ignored while closing, or when the area page is no longer on top.
		if (closingFlag || _pages.isEmpty() || topMode() != MODE_AREA) {
			return;
		}
		WeatherAreaView v = new WeatherAreaView(getContext());
		v.onCreate(title, list, new WeatherAreaView.Callback() {
			@Override
			public void onSelected(WeatherManager.WeatherItem item) {
				selectArea(item);
			}
		});
		// The region's area list is stacked under the same mode, so finishPage later removes both
		// area pages together.
		pushPage(MODE_AREA, v);
	}

	private void selectArea(WeatherManager.WeatherItem item) {
		if (closingFlag) {
			return;
		}
		log.i("ConfigView: area=" + item.areaCode);
		// The preference and the global flag are written only when the code actually changes.
		// Picking the same area again only updates the shown name.
		if (!TextUtils.equals(item.areaCode, PreferenceManager.getWeatherArea())) {
			PreferenceManager.setWeatherArea(item.areaCode);
			// 閉じたときにトップを更新する(MainTabActivity.onCloseConfig)
			MyApplication.myAreaChangeFlag = true;
		}
		// This is kept for areaName, so the top page's area row shows the new name when it is
		// rebuilt.
		_areaName = item.areaName;
		finishPage();
	}

	// ---------------------------------------------------------------------------------------------
	// 通知
	// ---------------------------------------------------------------------------------------------

	private void addNotifiRows(LinearLayout base) {
		addSection(base, "通知");
		addSwitch(base, "通知を受け取る", PreferenceManager.getNotifiFlag(), new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceManager.setNotifiFlag(isChecked);
				// Turning notifications on reschedules the alarms, and turning them off cancels
				// them.
				if (isChecked) {
					LocalNotificationActivity.resettingAlarm(getContext());
				}
				else {
					LocalNotificationActivity.cancelAlarm(getContext());
				}
			}
		});
		// This switch writes its preference only and does not reschedule.
		addSwitch(base, "新しい通知で置き換える", PreferenceManager.getNotifiOverrideFlag(), new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceManager.setNotifiOverrideFlag(isChecked);
			}
		});
		addSwitch(base, "前日に予定を通知", PreferenceManager.getNotifiTomorrowFlag(), new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceManager.setNotifiTomorrowFlag(isChecked);
				LocalNotificationActivity.resettingAlarm(getContext());
			}
		});
		addTimeRow(base, "前日の通知時刻", true);
		addSwitch(base, "当日に予定を通知", PreferenceManager.getNotifiTodayFlag(), new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceManager.setNotifiTodayFlag(isChecked);
				LocalNotificationActivity.resettingAlarm(getContext());
			}
		});
		addTimeRow(base, "当日の通知時刻", false);
	}

	/** HHMM の整数を表示用にする */
	private static String timeText(int time) {
		// The time is stored as HHMM in one integer. For example, 730 becomes "07:30" and 2145
		// becomes "21:45". Locale.US keeps the digits ASCII.
		return String.format(Locale.US, "%02d:%02d", time / 100, time % 100);
	}

	private void addTimeRow(LinearLayout base, String label, final boolean tomorrow) {
		final int time = tomorrow ? PreferenceManager.getNotifiAlarmTomorrow() : PreferenceManager.getNotifiAlarmToday();
		final TextView[] valueView = new TextView[1];
		valueView[0] = addRow(base, label, timeText(time), new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored time is read again at tap time, so a value set since the row was
				// built is used.
				int now = tomorrow ? PreferenceManager.getNotifiAlarmTomorrow() : PreferenceManager.getNotifiAlarmToday();
				showDialog(new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// Packed as HHMM, so 21:05 is stored as 2105.
						int t = hourOfDay * 100 + minute;
						if (tomorrow) {
							PreferenceManager.setNotifiAlarmTomorrow(t);
						}
						else {
							PreferenceManager.setNotifiAlarmToday(t);
						}
						valueView[0].setText(timeText(t));
						LocalNotificationActivity.resettingAlarm(getContext());
					}
				}, now / 100, now % 100, true));
			}
		});
	}

	// ---------------------------------------------------------------------------------------------
	// カレンダー
	// ---------------------------------------------------------------------------------------------

	private void addCalendarRows(LinearLayout base) {
		addSection(base, "カレンダー");
		addSwitch(base, "スケジュールを表示", PreferenceManager.getScheduleDisp(), new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceManager.setScheduleDisp(isChecked);
				// This only takes effect through onClosed, which calls tab.resetCalendar when the
				// panel is hosted in MainTabActivity.
				_calendarChanged = true;
			}
		});
		addSwitch(base, "アルバムの写真を表示", PreferenceManager.getGalleryPermit(), new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceManager.setGalleryPermit(isChecked);
				_calendarChanged = true;
			}
		});
		addSwitch(base, "動画を表示", PreferenceManager.getVideoPermit(), new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceManager.setVideoPermit(isChecked);
				_calendarChanged = true;
			}
		});
		addSwitch(base, "ハンコ履歴を表示", PreferenceManager.getSealPermit(), new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceManager.setSealPermit(isChecked);
				_calendarChanged = true;
			}
		});
	}

	// ---------------------------------------------------------------------------------------------
	// Twitter / Facebook 連携
	// ---------------------------------------------------------------------------------------------

	private static boolean isTwitterLinked() {
		// The account counts as linked when a non-empty token is stored.
		return !TextUtils.isEmpty(PreferenceManager.getTwitterToken());
	}

	private static boolean isFacebookLinked() {
		return !TextUtils.isEmpty(PreferenceManager.getFacebookAccessToken());
	}

	// 連携の状態のみ表示する（このアプリには連携する処理が無い）
	private void addTwitterRows(LinearLayout base) {
		addSection(base, "Twitter連携");
		addRow(base, "連携状態", isTwitterLinked() ? "連携中" : "未連携", null);
	}

	private void addFacebookRows(LinearLayout base) {
		addSection(base, "Facebook連携");
		addRow(base, "連携状態", isFacebookLinked() ? "連携中" : "未連携", null);
		// Facebook のコンテンツはアカウントのログインで表示される
		if (!Account.isLogin()) {
			// Account rows with a login entry are added under the link status.
			addAccountRows(base);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// 行の作成
	// ---------------------------------------------------------------------------------------------

	private void addSection(LinearLayout base, String title) {
		TextView tv = new TextView(getContext());
		tv.setText(title);
		FONT.setTextFontMode(tv, 0);
		tv.setTextSize(16);
		tv.setTextColor(Color.BLACK);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) C.dpScale(12);
		tv.setPadding(pad, 0, pad, 0);
		tv.setBackgroundColor(Color.rgb(249, 225, 163));
		base.addView(tv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) C.dpScale(33)));
	}

	/**
	 * ラベルと値の行。listener があれば押せる行になる。
	 * @return 値の TextView
	 */
	private TextView addRow(LinearLayout base, String label, String value, OnClickListener listener) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) C.dpScale(12);
		row.setPadding(pad, 0, pad, 0);

		TextView labelView = new TextView(getContext());
		labelView.setText(label);
		FONT.setTextFontMode(labelView, 0);
		labelView.setTextSize(16);
		// Clickable rows get a coloured label and plain rows a black one. The value TextView is
		// returned so callers can update it later.
		labelView.setTextColor(listener != null ? Color.rgb(0x1a, 0x4f, 0x9c) : Color.BLACK);
		row.addView(labelView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));

		TextView valueView = new TextView(getContext());
		valueView.setText(value);
		FONT.setTextFontMode(valueView, 0);
		valueView.setTextSize(16);
		valueView.setTextColor(Color.DKGRAY);
		valueView.setGravity(Gravity.RIGHT);
		row.addView(valueView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		if (listener != null) {
			// The pressed-state background is used only for clickable rows.
			row.setBackground(C.makeSimpleSelector(new ColorDrawable(Color.WHITE), new ColorDrawable(Color.LTGRAY)));
			row.setOnClickListener(listener);
		}
		base.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) C.dpScale(52)));
		// Each row is a fixed 52 dp tall and followed by a 1 dp divider line.
		addLine(base);
		return valueView;
	}

	private void addSwitch(LinearLayout base, String label, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
		Switch sw = new Switch(getContext());
		sw.setText(label);
		FONT.setTextFontMode(sw, 0);
		sw.setTextSize(16);
		sw.setTextColor(Color.BLACK);
		int pad = (int) C.dpScale(12);
		sw.setPadding(pad, 0, pad, 0);
		sw.setChecked(checked);
		// The listener is attached after setChecked, so setting the initial value does not write
		// preferences or reschedule alarms.
		sw.setOnCheckedChangeListener(listener);
		base.addView(sw, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) C.dpScale(52)));
		addLine(base);
	}

	/** 区切り線 */
	private void addLine(LinearLayout base) {
		View line = new View(getContext());
		line.setBackgroundColor(Color.GRAY);
		base.addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) C.dpScale(1)));
	}

	private void showDialog(Dialog dialog) {
		// Only one dialog is tracked, so showing a new one dismisses the previous one.
		dismissDialog();
		_dialog = dialog;
		_dialog.show();
	}

	private void dismissDialog() {
		if (_dialog != null && _dialog.isShowing()) {
			_dialog.dismiss();
		}
		// The reference is cleared even when the dialog was already gone.
		_dialog = null;
	}
}
