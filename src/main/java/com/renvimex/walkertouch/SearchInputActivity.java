/*
 * Builds a search-entry screen in code: a text box with a clear icon on top, and below it a
 * scrollable list of recent search words loaded from the database, plus trend words passed in by
 * the caller. onCreate reads the intent extras, builds the box, then calls updateList. updateList
 * rebuilds the whole list from the database each time it runs, including after removeWordDialog
 * deletes a word. Submitting text or tapping a row goes through go_search, which may store the
 * word as recent and then returns it with specialEventId to the calling activity as RESULT_OK
 * before finishing.
 */
package com.renvimex.walkertouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public class SearchInputActivity extends ContentsBaseActivity {
	private LinearLayout _layout;
	private LinearLayout _scrollLayout;
	private ScrollView _scroller;
	private FrameLayout _editLayout;
	private EditText _edit;
	/**
	 * View id given to the word text inside each list row, so row-level listeners can find it with
	 * findViewById. The search runs inside a single row's FrameLayout, so rows sharing the id do
	 * not clash.
	 */
	private static final int ID_TEXT = 10000;
	/**
	 * Reloaded from the database on every updateList; a word's position in this list is the id
	 * that removeWordDialog passes to removeTabSearchWord.
	 */
	private ArrayList<String> _recent_words;
	private ArrayList<String> _trend_words;
	/**
	 * Used only in the analytics label, e.g. tab_id "x" gives the label "search_x".
	 */
	private String _tabId;
	/**
	 * Scopes the stored recent words for reading, adding and removing, and is returned to the
	 * caller with the chosen word.
	 */
	private String _specialEventId;
	private String _hint;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_tabId = getIntent().getStringExtra("tab_id");
		_specialEventId = getIntent().getStringExtra("specialEventId");
		_hint = getIntent().getStringExtra("hint");
		_trend_words = getIntent().getStringArrayListExtra("trend_words");
		GA.obj().screen("SearchInput");
		GA.obj().category("Screen").action("Show").label("search_" + _tabId).send();

		enableCloseButton(null);

		RelativeLayout.LayoutParams params;
		LinearLayout.LayoutParams param;
		FrameLayout.LayoutParams fparams;

		{
			_layout = new LinearLayout(this);
			_layout.setOrientation(LinearLayout.VERTICAL);
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The vertical layout fills the base activity's content area and stacks the search box
			// above the scroller.
			_contentsLayout.addView(_layout, params);
		}

		{
			_editLayout = new FrameLayout(this);
			int iconsize = (int)C.dpScale(32);

			_edit = new EditText(this);
			_edit.setTextScaleX(0.95f);
			_edit.setTextColor(Color.BLACK);
			_edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)C.fhdScale(34));
			_edit.setGravity(Gravity.CENTER_VERTICAL);
			_edit.setSingleLine(true);
			_edit.setLines(1);
			_edit.setHint(_hint);
			_edit.setBackgroundResource(R.drawable.search_box);
			_edit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			// Returns true for every editor action, so the keyboard's default handling never runs.
			// Only the search action starts a search, and typed text is always offered to
			// go_search as a word to add to recents.
			_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						String search = C.reduceSpace(_edit.getText().toString());
						go_search(search, true);
					}
					return true;
				}
			});
			fparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			fparams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			fparams.leftMargin = (int)C.dpScale(12);
			// The right margin reserves the icon's width plus 12dp, so typed text never runs under
			// the clear icon placed at the right edge of the same FrameLayout.
			fparams.rightMargin = (int)C.dpScale(12) + iconsize;
			_editLayout.addView(_edit, fparams);

			TextView icon = new TextView(this);
			icon.setBackground(C.makeSimpleSelector(R.drawable.top_icon_delete, R.drawable.top_icon_delete_on));
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					_edit.setText("");
				}
			});
			fparams = new FrameLayout.LayoutParams(iconsize, iconsize);
			fparams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			_editLayout.addView(icon, fparams);

			param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			_layout.addView(_editLayout, param);
		}

		{
			_scrollLayout = new LinearLayout(this);
			_scrollLayout.setOrientation(LinearLayout.VERTICAL);
			// updateList needs only _scrollLayout, so it can fill the list before the ScrollView
			// that wraps it exists.
			updateList();
			_scroller = new ScrollView(this);
			_scroller.addView(_scrollLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			_layout.addView(_scroller);
		}

	}

	/**
	 * Expects the row FrameLayout, whose ID_TEXT child carries the row's list index as its tag.
	 * The delete icon (through getParent) and a long press on the row both pass that frame. On
	 * confirm, the word at that index is removed for _specialEventId and the list is rebuilt,
	 * which renumbers the remaining rows so their indexes stay in step; cancel does nothing.
	 */
	private void removeWordDialog(final View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.search_remove_title);
		builder.setMessage(R.string.search_remove_text);
		builder.setPositiveButton(R.string.search_remove_done, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int id = (Integer)((TextView)view.findViewById(ID_TEXT)).getTag();
				DatabaseDao.removeTabSearchWord(DatabaseOpenHelper.getInstance(C.app), _specialEventId, id);
				updateList();
			}
		});
		builder.setNegativeButton(R.string.search_remove_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	private void updateList() {
		// Clears every row first, so each call rebuilds the list from scratch rather than
		// appending.
		_scrollLayout.removeAllViews();
		_recent_words = DatabaseDao.getTabSearchWordArray(DatabaseOpenHelper.getInstance(C.app), _specialEventId);

		View.OnClickListener icon_clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				removeWordDialog((View)view.getParent());
			}
		};
		View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				removeWordDialog(v);
				return true;
			}
		};
		// Inserts the row's word (taken from the icon's tag) at the cursor instead of searching:
		// into an empty box it is appended as is, otherwise it is prefixed with a space. Example:
		// box "ab", cursor at 2, word "cd" gives "ab cd", and the cursor moves to 2 + 3 = 5, just
		// after the inserted word.
		View.OnClickListener icon2_clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = (String)v.getTag();
				int start = _edit.getSelectionStart();
				Editable text = _edit.getText();
				int length = 0;
				if (text.length() == 0) {
					text.append(str);
					length = str.length();
				} else {
					text.insert(start, " " + str);
					length = str.length() + 1;
				}
				start += length;
				_edit.setText(text.toString());
				_edit.setSelection(start);
			}
		};
		// The frame's Boolean tag tells whether the row is a recent word (true) or a trend word
		// (false), which decides whether go_search records it again as recent. Rows whose text is
		// empty after C.reduceSpace are ignored.
		View.OnClickListener wordClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Boolean recent = (Boolean)v.getTag();
				String str = C.reduceSpace(((TextView)v.findViewById(ID_TEXT)).getText().toString());
				if (!TextUtils.isEmpty(str)) {
					go_search(str, recent);
				}
			}
		};
		int sizePx = (int)C.dpScale(40);
		TextView title;
		LinearLayout.LayoutParams params;
		ColorDrawable cd1 = new ColorDrawable(Color.TRANSPARENT);
		ColorDrawable cd2 = new ColorDrawable(Color.LTGRAY);

		{
			// The recent-word header is always added, even with no stored words; the trend header
			// appears only when trend words exist.
			title = new TextView(this);
			title.setText(R.string.search_input_recent_word);
			title.setTextColor(Color.WHITE);
			title.setBackgroundColor(Color.GRAY);
			_scrollLayout.addView(title);
		}

		for (int i = 0; i < _recent_words.size(); i++) {
			String text = _recent_words.get(i);

			FrameLayout frame;
			TextView view;
			FrameLayout.LayoutParams fparams;
			{
				frame = new FrameLayout(this);
				frame.setTag(new Boolean(true));
				frame.setBackground(C.makeSimpleSelector(cd1, cd2));
				frame.setOnClickListener(wordClickListener);
				frame.setOnLongClickListener(longClickListener);
				view = new TextView(this);
				view.setId(ID_TEXT);
				// The row's list index, read back by removeWordDialog as the id to delete.
				view.setTag(Integer.valueOf(i));
				view.setText(text);
				view.setTextSize(20.0f);
				fparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				fparams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
				fparams.leftMargin = (int)C.dpScale(4);
				// Leaves room for two sizePx icons at the right: the delete icon sits sizePx in
				// from the edge, and the insert icon sits at the edge.
				fparams.rightMargin = sizePx * 2;
				frame.addView(view, fparams);

				{
					TextView icon = new TextView(this);
					icon.setTag(text);
					icon.setOnClickListener(icon_clickListener);
					icon.setBackground(C.makeSimpleSelector(R.drawable.top_icon_delete, R.drawable.top_icon_delete_on));
					fparams = new FrameLayout.LayoutParams(sizePx, sizePx);
					fparams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
					fparams.rightMargin = sizePx;
					frame.addView(icon, fparams);
				}

				{
					TextView icon = new TextView(this);
					icon.setTag(text);
					icon.setOnClickListener(icon2_clickListener);
					icon.setBackground(C.makeSimpleSelector(R.drawable.top_icon_searchword, R.drawable.top_icon_searchword_on));
					fparams = new FrameLayout.LayoutParams(sizePx, sizePx);
					fparams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
					frame.addView(icon, fparams);
				}

				params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sizePx);
				_scrollLayout.addView(frame, params);
			}

			// Dividers go only between rows, never after the last one.
			if (i != _recent_words.size() - 1) {
				View divider = new View(this);
				divider.setBackgroundColor(Color.LTGRAY);
				params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)C.dpScale(1));
				_scrollLayout.addView(divider, params);
			}
		}

		if (_trend_words.size() > 0) {
			{
				title = new TextView(this);
				title.setText(R.string.search_input_trend_word);
				title.setTextColor(Color.WHITE);
				title.setBackgroundColor(Color.GRAY);
				_scrollLayout.addView(title);
			}

			for (int i = 0; i < _trend_words.size(); i++) {
				String text = _trend_words.get(i);

				FrameLayout frame;
				TextView view;
				FrameLayout.LayoutParams fparams;
				{
					frame = new FrameLayout(this);
					// Trend rows carry false, so choosing one does not add it to recent words.
					// They also have no long-press handler and no delete icon.
					frame.setTag(new Boolean(false));
					frame.setBackground(C.makeSimpleSelector(cd1, cd2));
					frame.setOnClickListener(wordClickListener);
					view = new TextView(this);
					view.setId(ID_TEXT);
					view.setText(text);
					view.setTextSize(20.0f);
					fparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					fparams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
					fparams.leftMargin = (int)C.dpScale(4);
					// Trend rows have only the insert icon, so only one icon width is reserved.
					fparams.rightMargin = sizePx;
					frame.addView(view, fparams);

					{
						TextView icon = new TextView(this);
						icon.setTag(text);
						icon.setOnClickListener(icon2_clickListener);
						icon.setBackground(C.makeSimpleSelector(R.drawable.top_icon_searchword, R.drawable.top_icon_searchword_on));
						fparams = new FrameLayout.LayoutParams(sizePx, sizePx);
						fparams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
						frame.addView(icon, fparams);
					}

					params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sizePx);
					_scrollLayout.addView(frame, params);
				}

				if (i != _trend_words.size() - 1) {
					View divider = new View(this);
					divider.setBackgroundColor(Color.LTGRAY);
					params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)C.dpScale(1));
					_scrollLayout.addView(divider, params);
				}
			}
		}
	}

	/**
	 * Empty text does nothing and the screen stays open. Otherwise the word is saved with the
	 * current time when add_to_recent is set, then returned under "word" with specialEventId as
	 * RESULT_OK, and the activity finishes.
	 */
	private void go_search(String word, boolean add_to_recent) {
		if (!TextUtils.isEmpty(word)) {
			if (add_to_recent) {
				DatabaseDao.addTabSearchWord(DatabaseOpenHelper.getInstance(C.app), _specialEventId, word, System.currentTimeMillis());
			}
			Intent intent = new Intent();
			intent.putExtra("word", word);
			intent.putExtra("specialEventId", _specialEventId);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
}
