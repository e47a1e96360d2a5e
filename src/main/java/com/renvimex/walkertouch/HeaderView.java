/*
 * Builds a title bar entirely in code, and onCreate must run before any other method that touches
 * the buttons, because it creates leftButton and the point display. The centre is a FrameLayout
 * tagged header_title_layout whose single child is swapped between a plain text title, a logo
 * image and a search field. Before each swap, salvageSearchWord copies any typed search text into
 * _prevSearchWord so it survives the mode change. A click on the left button is forwarded to the
 * registered Callback. The right side shows a point count that updatePoint rewrites.
 */
package com.renvimex.walkertouch;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class HeaderView extends FrameLayout {

	/**
	 * These are state codes for updateLeftButton and getResId; the numbering has gaps (5, 6 and 9
	 * are unused).
	 */
	public static final int BUTTON_BACK = 0;
	public static final int BUTTON_CONFIG = 1;
	public static final int BUTTON_LOCATION = 2;
	public static final int BUTTON_TODAY = 3;
	public static final int BUTTON_MYROOM = 4;
	public static final int BUTTON_MYCALENDAR = 7;
	public static final int BUTTON_CLOSE = 8;
	public static final int BUTTON_REGIST = 10;
	public static final int BUTTON_UPDATE = 11;
	public static final int BUTTON_CANCEL = 12;
	public static final int BUTTON_MYROOM_OPEN = 13;

	/**
	 * This value hides the left button, and getResId turns it into the plain white color that
	 * onCreate also uses as the bar background.
	 */
	public static final int BUTTON_INVISIBLE = -1;

	/**
	 * leftButtonState holds the last visible state passed to updateLeftButton; passing
	 * BUTTON_INVISIBLE leaves it unchanged.
	 */
	public int leftButtonState = BUTTON_CONFIG;
	public int rightButtonState = BUTTON_MYROOM;

	
	/** 画面タイトルバーその他のコールバック */
	public interface Callback {
		void onLeftButtonClick();
		
		void onRightButtonClick();
		
		void onSearchButtonClick();
	}

	/** 最後の検索ワード */
	private String _prevSearchWord = "";
	/** 保存したタイトルテキスト */
	private String _savedTitleText = "";
	/** タイトルバー高さ */
	private int _headerHeight;

	/**
	 * 作成
	 * @param context
	 * @param attrs
	 */
	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 作成
	 * @param context
	 */
	public HeaderView(Context context) {
		this(context, null);
	}

	// ---------------------------------------------------------------------------------------------

	/**
	 * 検索ワードをトースト表示する
	 * @param word
	 */
	private void search(String word) {
		// No query is run; the word is only shown in a short toast after a prefix string.
		final String text = C.getStr(R.string.titlebar_word) + word;
		Toast.makeText(this.getContext(), text, Toast.LENGTH_SHORT).show();
	}

	// ---------------------------------------------------------------------------------------------

	/**
	 * 作成
	 * @param height
	 */
	public void onCreate(int height) {
		// background
		setBackgroundResource(getResId(BUTTON_INVISIBLE));
		// The layout params must match the parent's type. LinearLayout and FrameLayout parents get
		// their own kind, and any other parent, including no parent yet, gets RelativeLayout
		// params.
		_headerHeight = height;

		if (getParent() instanceof LinearLayout) {
			// Linearlayout(縦配置)に配置されている場合
			setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
		}
		else 
		if (getParent() instanceof FrameLayout) {
			// FrameLayoutに配置されている場合
			setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
		}
		else {
			// RelativeLayout or XX に配置されている場合
			setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
		}

		// このフレーム背景は、タイトル用レイアウトが始めから作られている
		final FrameLayout contentLayout = new FrameLayout(getContext());
		// The title methods find this container through the id. It starts empty, so setTitle has
		// no visible effect until one of the mode methods adds a child.
		contentLayout.setId(R.id.header_title_layout);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		params.gravity = Gravity.CENTER;
		addView(contentLayout, params);

		//
		// 左の設定ボタン
		//
		leftButton = new TextView(getContext());
		leftButton.setClickable(true);
		leftButton.setBackgroundResource(getResId(BUTTON_CONFIG));
		leftButton.setGravity(Gravity.CENTER);
		leftButton.setTextSize(14);
		FONT.setTextFontMode(leftButton, Typeface.NORMAL);
		leftButton.setTextColor(MainTabActivity.getUnselectFontColor());
		leftButton.setText(R.string.titlebar_settings);
		params = new FrameLayout.LayoutParams(C.bitmapScale(100 * C.tabletScale()), C.bitmapScale(52 * C.tabletScale()));
		params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		params.leftMargin = C.DEVICE_WIDTH / 80;
		leftButton.setLayoutParams(params);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onLeftButtonClick();
				}
			}
		});
		addView(leftButton);

		// This call replaces the size set just above with 43 by 43 scaled units, clears the
		// settings text and resets the left margin.
		updateLeftButton(BUTTON_CONFIG);

		//
		// ポイント表示
		//
		final int headerHeight = C.bitmapScale(66 * C.tabletScale());
		LinearLayout vLayoutPoint = new LinearLayout(this.getContext());
		vLayoutPoint.setOrientation(LinearLayout.HORIZONTAL);
		int dp = (int)(headerHeight * 0.5f);
		ImageView point = new ImageView(getContext());
		point.setImageResource(R.drawable.point_icon);
		LinearLayout.LayoutParams point_params =
				new LinearLayout.LayoutParams(dp, dp);
		point_params.gravity = Gravity.CENTER_VERTICAL;
		vLayoutPoint.addView(point, point_params);

		final TextView tvPoint = new TextView(this.getContext());
		tvPoint.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tvPoint.setTextSize(20);
		tvPoint.setTextColor(0xff000000);
		LinearLayout.LayoutParams tvPoint_params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, headerHeight);
		tvPoint_params.gravity = Gravity.CENTER_VERTICAL;
		vLayoutPoint.addView(tvPoint, tvPoint_params);
		params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, headerHeight);
		params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		params.rightMargin = C.DEVICE_WIDTH / 80;
		vLayoutPoint.setLayoutParams(params);
		addView(vLayoutPoint);
		// updatePoint relies on this layout holding the icon at index 0 and the number TextView at
		// index 1.
		rightButton = vLayoutPoint;

		updatePoint(0);
	}

	// --------------------------------------------------------------------------------------------
	// ポイント表示更新
	// --------------------------------------------------------------------------------------------

	public void updatePoint(int point) {
		// Before onCreate rightButton is null, so the call does nothing.
		if (rightButton != null) {
			TextView tv = (TextView)(((ViewGroup)rightButton).getChildAt(1));
			if (tv != null)
				tv.setText(MyApplication.getPointString(point));
		}
	}

	// --------------------------------------------------------------------------------------------
	// 以下、タイトルの表示モード変更処理
	// --------------------------------------------------------------------------------------------

	/**
	 * タイトル表示処理 : テキストのみ
	 * @param title
	 */
	public void setTitle(String title) {
		// Only an existing TextView child is updated. In logo or search mode the text is only
		// saved, and it appears on the next setTitleTextMode(null).
		FrameLayout titleLayout = (FrameLayout)findViewById(R.id.header_title_layout);
		if (titleLayout == null)
			return;

		_savedTitleText = title;
		if (titleLayout.getChildCount() > 0) {
			View view = titleLayout.getChildAt(0);
			if (view instanceof TextView) {
				((TextView)view).setText(title);
			}
		}
	}

	/**
	 * タイトル表示処理 : タイトルTextViewを新規作成
	 * @param title 
	 */
	public void setTitleTextMode(String title) {
		//　直前が編集モードなら、編集テキストを利用するために最後の文字を保存
		salvageSearchWord();

		FrameLayout titleLayout = (FrameLayout)findViewById(R.id.header_title_layout);
		if (titleLayout == null)
			return;

		// Children are removed only after salvageSearchWord has read any EditText, otherwise the
		// typed word would be lost.
		titleLayout.removeAllViews();

		TextView view = new TextView(getContext());

		if (title != null) {
			_savedTitleText = title;
		}
		view.setText(_savedTitleText);
		view.setTextColor(0xFF000000);
		view.setEllipsize(TextUtils.TruncateAt.END);
		// The title is half the device width wide and 80% of the header height tall, and long text
		// is cut off with an ellipsis.
		titleLayout.addView(view,
				new FrameLayout.LayoutParams((int)(C.DEVICE_WIDTH * 0.5f), 
						(int)(_headerHeight * 0.8f)));
	}

	/**
	 * タイトル表示処理 : ロゴ画像
	 */
	public void setTitleLogoMode() {

		// 直前が編集モードなら、編集テキストを利用するために最後の文字を保存
		salvageSearchWord();

		FrameLayout titleLayout = (FrameLayout)findViewById(R.id.header_title_layout);
		if (titleLayout == null)
			return;

		titleLayout.removeAllViews();

		ImageView view = new ImageView(getContext());
		view.setImageResource(R.drawable.title_logo);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		titleLayout.addView(view, params);
	}

	/**
	 * タイトル表示処理 : 検索モードに切り替える
	 */
	public void setTitleSearchMode() {

		//　直前が編集モードなら、編集テキストを利用するために最後の文字を保存
		salvageSearchWord();

		FrameLayout titleLayout = (FrameLayout)findViewById(R.id.header_title_layout);
		if (titleLayout == null)
			return;

		titleLayout.removeAllViews();

		EditText text = new EditText(getContext());
		text.setHint("検索ワード");
		// The field is pre-filled with the word saved from the previous search mode.
		text.setText(_prevSearchWord);
		text.setMinLines(1);
		text.setMaxLines(1);
		text.setSingleLine(true);
		text.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The listener returns true for every action id, so each editor action counts as
				// handled, but only the search action hides the keyboard and runs search.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			        // キーボードが表示されていれば閉じる
					final InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			        
					// 検索処理
					search(v.getText().toString());
				}
				return true;
			}
		});

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(C.DEVICE_WIDTH * 0.5f), (int)(_headerHeight * 0.8f));
		params.gravity = Gravity.CENTER;
		titleLayout.addView(text, params);
	}


	/**
	 * The saved word changes only when the current title child is an EditText; in text or logo
	 * mode the previous word is kept.
	 */
	private void salvageSearchWord() {
		FrameLayout titleLayout = (FrameLayout)findViewById(R.id.header_title_layout);
		if (titleLayout == null)
			return;

		// 直前が編集モードなら、編集テキストを利用するために最後の文字を保存
		if (titleLayout.getChildCount() > 0) {
			View view = titleLayout.getChildAt(0);
			if (view instanceof EditText) {
				_prevSearchWord = ((EditText)view).getText().toString();
			}
		}
	}

	// --------------------------------------------------------------------------------------------
	// 以下、とにかくボタン関連の制御
	// --------------------------------------------------------------------------------------------
	/** コールバック */
	private Callback callback;
	/** 左ボタン(文字のみ) */
	private TextView leftButton;
	/** 右ボタン(ポイント表示用のLineaLayout) */
	private View rightButton;
	/** コールバックセット */
	public void setCallback(Callback callback) {
		this.callback = callback;
	}
	/** 左ボタン表示更新 */
	public void updateLeftButton(int state) {
		// This requires onCreate to have run, because leftButton is created there. The size and
		// margin are reset on every call, so the 43 by 43 CONFIG size does not carry over to other
		// states.
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)leftButton.getLayoutParams();
		param.width = C.bitmapScale(100 * C.tabletScale());
		param.height = C.bitmapScale(52 * C.tabletScale());
		param.leftMargin = C.bitmapScale(6 * C.tabletScale());

		leftButton.setBackgroundResource(getResId(state));
		// An invisible button keeps its previous text and recorded state.
		if (state == BUTTON_INVISIBLE) {
			leftButton.setVisibility(View.INVISIBLE);
		}
		else {
			leftButton.setVisibility(View.VISIBLE);

			// The back text is squeezed to 80% width and the calendar text to 50%, so the labels
			// fit the fixed button width.
			if (state == BUTTON_BACK) {
				leftButton.setTextScaleX(0.8f);
				leftButton.setText(R.string.titlebar_back);
			}
			else
			if (state == BUTTON_MYCALENDAR) {
				leftButton.setTextScaleX(0.5f);
				leftButton.setText(R.string.titlebar_calendar);
			}
			else
			if (state == BUTTON_CONFIG) {
				param.width = C.bitmapScale(43 * C.tabletScale());
				param.height = C.bitmapScale(43 * C.tabletScale());
				// テキストは表示しない
				leftButton.setText("");
			}
			else
			if (state == BUTTON_CLOSE) {
				leftButton.setText(R.string.titlebar_close);
			}
			else
			if (state == BUTTON_CANCEL) {
				leftButton.setText(R.string.titlebar_cancel);
			}
			else {
				// LOCATION, TODAY, MYROOM, REGIST, UPDATE and MYROOM_OPEN, and any unlisted code,
				// all show the current-location label.
				leftButton.setText(R.string.titlebar_now_location);
			}
			leftButtonState = state;
		}

		// The font is set again after each text change.
		FONT.setTextFontMode(leftButton, Typeface.NORMAL);
	}
	
	/** 左ボタン有効・無効状態の切り替え */
	public void setLeftButtonEnabled(boolean enabled){
		leftButton.setEnabled(enabled);
	}
	
	public void updateRightButton(int state) {
	}

	public void updateRightButton(boolean enabled){
	}
	
	public void updateSearchButton(boolean enabled) {
	}


	/**
	 * ボタンの種類とリソースIDをマッチングする。
	 * @param state
	 * @return
	 */
	public static int getResId(int state)  {
		// White is the result for BUTTON_INVISIBLE and for any code without a case, such as 5, 6
		// or 9.
		int resId = R.color.white;
		
		switch (state) {
			case BUTTON_CONFIG:
				resId = R.drawable.settings_selector;
				break;
			case BUTTON_TODAY:
			case BUTTON_MYROOM:
			case BUTTON_MYCALENDAR:
			case BUTTON_LOCATION:
			case BUTTON_REGIST:
			case BUTTON_UPDATE:
			case BUTTON_CANCEL:
				resId = R.drawable.header_button_selector;
				break;
			case BUTTON_MYROOM_OPEN:
				resId = R.drawable.header_button_selector;
				break;
			case BUTTON_BACK:
				resId = R.drawable.header_button_back_selector;
				break;
			case BUTTON_CLOSE:
				resId = R.drawable.header_button_selector;
				break;

			default:
				break;
		}

		return resId;
	}


	/**
	 * 右ボタンを表示したか
	 * @return 常に true
	 */
	public boolean isRightButtonVisible() {
		return true;
	}

	/**
	 * 検索ボタンを表示したか
	 * @return 常に false
	 */
	public boolean isSearchButtonVisible() {
		return false;
	}

}
