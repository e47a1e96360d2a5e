/*
 * Shows a list of text pages one at a time with a typewriter effect: a Handler tick appends one
 * character of the current page every mInterval milliseconds and reposts itself until the page is
 * complete. nextMessage steps through the pages. updateBounds rewraps every page to the view width
 * and sizes the view to the tallest page. A blinking icon, pulsed from onDraw, shows that more
 * text follows. mPageIndex, mNumberIndex and mDispText are shared by the tick, nextMessage and
 * reset.
 */
package com.renvimex.walkertouch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomTextView extends TextView {
	private static int MESSAGE_WHAT = 1;
	
	int mPageIndex = 0;
	int mNumberIndex = 0;
	int mInterval = 50;
	boolean mLoop = false;
	ArrayList<String> mTextList = new ArrayList<String>();
	String mOneChar = "";
	String mDispText = "";
	int mTextHeight = 0;
	
	int mAlphaCnt = 0;
	Drawable mNextIcon = null;
	
	/**
	 * Once mNumberIndex reaches the page length, a tick neither appends nor reposts, so typing
	 * stops by itself; an empty list or an empty page only clears the text.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if(mTextList.size() == 0) {
				mTextView.setText("");
				super.dispatchMessage(msg);
				return;
			}
			
			String text = mTextList.get(mPageIndex);
			char[] nowText = text.toCharArray();
			
			int length = nowText.length;
			if(length == 0) {
				mTextView.setText("");
				super.dispatchMessage(msg);
				return;
			}

			if(mNumberIndex < length) {
				
				if(msg.what==MESSAGE_WHAT) {
					mOneChar = String.valueOf(nowText[mNumberIndex]);
					mDispText += mOneChar;
					mTextView.setText(mDispText);
					handler.sendEmptyMessageDelayed(MESSAGE_WHAT, mInterval);
					
					// The icon appears after the last character only if another page follows or
					// looping will restart the list.
					if (mNumberIndex == length - 1) {
						//次へ進むアイコンを表示させる
						if (mLoop || mPageIndex < mTextList.size() - 1) {
							visibleNextIcon();
						}
					}
					
					mNumberIndex++;
				}else{
					super.dispatchMessage(msg);
				}
			}
		}
	};
	
	private TextView mTextView = this;
	
	/**
	 * Both constructors turn off wrapping so that the only line breaks are those updateBounds puts
	 * into each page.
	 */
	public CustomTextView(Context context) {
		super(context);
		//文字の折り返し無効
		setHorizontallyScrolling(true);
	}
	
	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		//文字の折り返し無効
		setHorizontallyScrolling(true);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		// While the icon is visible, each draw advances the counter and calls invalidate, so
		// frames keep coming. The mask keeps the low 16 bits, which makes the counter wrap.
		// cos*100+155 gives an alpha from 55 to 255, and it is 255 when those bits are 0.
		if (mNextIcon != null && mNextIcon.isVisible()) {
			//余弦による点滅
			mAlphaCnt = (mAlphaCnt+1) & 0xFFFF | 0x10000;

			double radian = (mAlphaCnt & 0xFFFF) * (Math.toRadians(393120.0) / 65536.0);
			int alpha = (int)Math.min(255, Math.max(0, (Math.cos(radian)*100)+155));
			mNextIcon.setAlpha(alpha);
			invalidate();
		}
		super.onDraw(canvas);
	}
	

	public String getListText(int index) {
		if(index < mTextList.size()){
			return mTextList.get(index);
		}
		return null;
	}

	public String getListText() {
		return getListText(mPageIndex);
	}

	public void setLoop(boolean loop) {
	
		mLoop = loop;
	}
	
	public void setInterval(int itv) {
		mInterval = itv;
	}
	
	public void setNextIconDrawable(Drawable icon) {
		mNextIcon = icon;
	}
	
	//終了しているか否かを取得する
	public boolean isFinishMessage(){
		// True when the list is empty or every character of the page has been shown; an empty
		// page has length 0, so it also counts.
		return (mTextList.size() == 0) ||
				(mPageIndex < mTextList.size())
				&&
				(mNumberIndex >= mTextList.get(mPageIndex).length());
	}

	//全ての終了しているか否かを取得する
	public boolean isAllFinishMessage() {
		// True for an empty list, or when looping is off and the current page is the last one; it
		// does not check whether that page has finished typing.
		return (mTextList.size() == 0) ||
			(!mLoop) &&
			(mPageIndex < mTextList.size()) &&
			(mPageIndex >= mTextList.size() - 1);
	}
	
	public void visibleNextIcon() {
		//次へ進むアイコンを表示させる
		if (mNextIcon != null) {
			// Bounds are set by hand because setCompoundDrawables uses the drawable's current
			// bounds. The icon is centred in mTextHeight, and the counter and alpha are reset so
			// the blink restarts from transparent.
			int top = (mTextHeight - mNextIcon.getIntrinsicHeight()) / 2;
			mNextIcon.setBounds(0, top, 
					mNextIcon.getIntrinsicWidth(),
					top + mNextIcon.getIntrinsicHeight());
			setCompoundDrawables(null, null, mNextIcon, null);
			setCompoundDrawablePadding(-mNextIcon.getIntrinsicWidth());
			mNextIcon.setVisible(true, false);
			
			//初期値にする
			mAlphaCnt = 0;
			mNextIcon.setAlpha(0);
		}
	}
	
	public void invisibleNextIcon() {
		if (mNextIcon != null) {
			setCompoundDrawables(null, null, null, null);
			mNextIcon.setVisible(false, false);
			
			//初期値にする
			mAlphaCnt = 0;
			mNextIcon.setAlpha(0);
		}
	}

	public void reset() {
		mPageIndex = 0;
		mNumberIndex = 0;
		mOneChar = "";
		mDispText = "";

		// Dropping pending ticks keeps an earlier run from appending to the cleared text.
		handler.removeMessages(MESSAGE_WHAT);
		mTextView.setText("");

		invisibleNextIcon();
	}
	
	public void start() {
		reset();

		if (mTextList.size() > 0) {
			handler.sendEmptyMessage(MESSAGE_WHAT);
		}
	}
	
	/**
	 * Each call does one step: a page still typing is shown whole, a complete page moves on to the
	 * next one, and a complete last page restarts from page 0 when looping is on. An empty page,
	 * or a complete last page without looping, is left as it is.
	 */
	public void nextMessage() {
		if (mTextList.size() > 0) {
			String text = mTextList.get(mPageIndex);
			int length = text.length();
			
			if (length != 0) { 
				if (mNumberIndex < length) {
					//強制的に該当ページの残りのテキスト文字を全部表示させる
					handler.removeMessages(MESSAGE_WHAT);
					mTextView.setText(text);
					// With length the next call takes the advance branch, and the removed ticks
					// mean no handler message re-adds characters.
					mNumberIndex = length;
					mOneChar = "";
					mDispText = text;
					
					//次へ進むアイコンを表示させる
					if (mLoop || mPageIndex < mTextList.size() - 1) {
						visibleNextIcon();
					}
				} else if(mPageIndex < mTextList.size() - 1) {
					//次へ進む
					handler.removeMessages(MESSAGE_WHAT);
					mTextView.setText("");
					mPageIndex++;
					mNumberIndex = 0;
					mOneChar = "";
					mDispText = "";
					handler.sendEmptyMessage(MESSAGE_WHAT);

					invisibleNextIcon();
				} else if(mLoop) {
					//最初から
					start();
				}
			}
		}
	}
	
	/**
	 * Needs layout params, since it reads their width and writes their height. Each page is split
	 * at its newlines, each line is cut into pieces that breakText fits to the width, and the
	 * pieces are rejoined and stored back; an empty line yields no piece, so blank lines drop out.
	 * A page's height is the line spacing times the line count plus the ascent-top and
	 * bottom-descent gaps, and the largest height is kept.
	 */
	public void updateBounds() {
		Paint paint = new Paint();
		paint.setTextSize(getTextSize());
		FONT.setPaintFontMode(paint, 0);

		Paint.FontMetrics fm = paint.getFontMetrics();
		
		int count = mTextList.size();
		int width = getLayoutParams().width - (getPaddingLeft() + getPaddingRight());
		// Padding comes off the old height here and is added back after the loop: with a height of
		// 100 and padding of 10 and 10, the pages are compared against 80 and the result stays at
		// least 100.
		mTextHeight = Math.max(0, mTextHeight - (getPaddingTop() + getPaddingBottom()));
		
		for (int i = 0; i < count; i++) {
			String text = mTextList.get(i);
			String[] lines = text.split("\n");
			
			//改行自動計算対応（改行＋ワードラップ）
			ArrayList<String> array = new ArrayList<>();
			for (String line : lines) {
				for (int start = 0; ; ) {
					int count2 = paint.breakText(line.substring(start), true, width, null);
					if (count2 != 0) {
						int end = start + count2;
						array.add(line.substring(start, end));
						start = end;
					} else {
						break;
					}
				}
			}
			
			//表示するテキストデータを更新する
			String str = "";
			for (String item : array) {
				str += item+"\n";
			}
			if (str.length() > 0) {
				str = str.substring(0, str.length()-1);
			}
			mTextList.set(i, str);
			
			//１ページ分のテキストの大きさを算出する
			int mTextHeight2 = (int)((paint.getFontMetrics(null) * array.size()) + (fm.ascent - fm.top) + (fm.bottom - fm.descent));
			if (mTextHeight2 > mTextHeight) {
				mTextHeight = mTextHeight2;
			}
		}

		//テキストの大きさより余白（パディング）も含んだ大きさを算出する
		mTextHeight += getPaddingTop() + getPaddingBottom();

		//テキストより算出された大きさを反映しレイアウトを更新する
		getLayoutParams().height = mTextHeight;
		requestLayout();
	}

	public void addText(String text) {
		mTextList.add(text);
		updateBounds();
	}

	/**
	 * Inserts only when pos is below the current size, so appending at the end or inserting into
	 * an empty list does nothing.
	 */
	public void addText(int pos, String text) {
		if (pos < mTextList.size()) {
			mTextList.add(pos, text);
			updateBounds();
		}
	}

	public void addText(ArrayList<String> texts) {
		mTextList = new ArrayList<>(texts);
		updateBounds();
	}
	
	public void clearText() {
		mTextView.setText("");
		mTextList.clear();

		mTextHeight = 0;
		
		getLayoutParams().height = 0;
		requestLayout();
	}
}
