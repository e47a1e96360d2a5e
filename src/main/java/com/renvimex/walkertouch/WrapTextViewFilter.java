/*
 * Inserts line breaks into typed or pasted text so that no line grows wider than the TextView's
 * text area. It measures from the start of the current line in the existing text. For example, if
 * only two characters fit, inserting "abc" at a line start yields "ab\nc".
 */
package com.renvimex.walkertouch;

import android.text.InputFilter;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.widget.TextView;

public class WrapTextViewFilter implements InputFilter
{
	private final TextView view;

	public WrapTextViewFilter(TextView view)
	{
		super();
		this.view = view;
	}

	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		TextPaint paint = this.view.getPaint();
		float viewWidth = this.view.getWidth() - this.view.getCompoundPaddingLeft() - this.view.getCompoundPaddingRight();
		int lineStart = dstart;
		while( lineStart > 0 && dest.charAt(lineStart-1) != '\n' ) --lineStart;
		// lineOffset is the width already taken on the current line before the insertion point, so
		// the first break accounts for the text already there.
		float lineOffset = Layout.getDesiredWidth(dest, lineStart, dstart, paint);
		
		SpannableStringBuilder resultString = new SpannableStringBuilder();
		int currentStringBegin = start;
		for( int i=start; i<end; ++i ) {
			// 文字列の長さチェック
			if( lineOffset + Layout.getDesiredWidth(source, currentStringBegin, i+1, paint) > viewWidth ) {
				resultString.append( source.subSequence(currentStringBegin, i) );
				resultString.append("\n");
				// Restarting at i carries the character that overflowed onto the new line, and the
				// offset resets because that line starts empty.
				currentStringBegin = i;
				lineOffset = 0;
				continue;
			}

			// 改行チェック
			char code = source.charAt(i);
			if( code == '\n' ) {
				resultString.append( source.subSequence(currentStringBegin, i) );
				currentStringBegin = i;
				lineOffset = 0;
			}
		}
		if( currentStringBegin < end ) {
			resultString.append( source.subSequence(currentStringBegin, end) );
		}

		return resultString;
	}
}
