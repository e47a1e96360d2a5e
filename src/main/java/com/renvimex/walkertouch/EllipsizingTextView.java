/*
 * Wraps a string into at most maxLines rows that fit a pixel width, ends cut-off text with "…",
 * and draws the rows itself, optionally outlined and after a coloured label. setText does all the
 * measuring: it builds the Paint from the current size, bold flag and font, fills textArray and
 * sets the height. So size, line count, width, label and bold must be set before it. draw then
 * only paints textArray row by row from the padding offset.
 */
package com.renvimex.walkertouch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class EllipsizingTextView extends View {

	private float textSize = 0;
	private float maxWidth = 0;
	private float paddingLeft = 0;
	private float paddingTop = 0;
	private int textColor;
	private int outColor = 0;
	private int maxLines;
	private int height;
	private String[] textArray;
	private Paint paint;
    private boolean bold = false;
    private String headText = null;
    private int headColor = 0;
	
	private int lineNum;

	public EllipsizingTextView(Context context) {
		super(context);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.draw(canvas, paddingLeft, paddingTop);
	}

	/**
	 * startY is the first baseline, one text size below y. Rows stop at the first null slot, and
	 * setText must have run to supply paint and textArray.
	 */
	public void draw(Canvas canvas, float x, float y) {
		if(textSize == 0)
			return;
		int startY = (int)textSize;
		for(int i = 0; i < maxLines; i++) {
			if(textArray[i] == null)
				break;
			if(i == 0 && headText != null) {
				// header_paint is the same object as paint, so its white colour carries on until a
				// branch below resets it.
				Paint header_paint = paint;
				RectF rect = new RectF();
				rect.left = x;
				rect.right = x + paint.measureText(headText);
				rect.top = y + 1;
				rect.bottom = y + textSize + C.dpScale(3);
				header_paint.setColor(headColor);
				canvas.drawRect(rect, header_paint);
				header_paint.setColor(Color.WHITE);
				canvas.drawText(headText, x, y + startY, header_paint);
				if(outColor != 0) {
					// Outline: a wide stroke pass in outColor, then a fill pass in textColor over
					// it, leaving the outline visible only around the glyphs.
					enableStroke();
					canvas.drawText(textArray[i], x + paint.measureText(headText), y + startY, paint);
					disableStroke();
					canvas.drawText(textArray[i], x + paint.measureText(headText), y + startY, paint);
				}
				else {
					paint.setColor(textColor);
                    if (bold) {
                        paint.setStyle(Paint.Style.FILL_AND_STROKE);
                        paint.setStrokeWidth(0.5f);
                    }
					canvas.drawText(textArray[i], x + paint.measureText(headText), y + startY, paint);
				}
				startY += textSize + C.dpScale(3);
			}
			else {
				if(outColor != 0) {
					enableStroke();
					canvas.drawText(textArray[i], x, y + startY, paint);
					disableStroke();
					canvas.drawText(textArray[i], x, y + startY, paint);
				}
				else {
					paint.setColor(textColor);
                    if (bold) {
                        paint.setStyle(Paint.Style.FILL_AND_STROKE);
                        paint.setStrokeWidth(0.5f);
                    }
					canvas.drawText(textArray[i], x, y + startY, paint);
				}
				startY += textSize + C.dpScale(2);
			}
		}
	}

	private void enableStroke() {
		paint.setStrokeWidth(C.spScale(3));
		paint.setColor(outColor);
		paint.setStyle(Paint.Style.STROKE);
	}

	private void disableStroke() {
		paint.setStrokeWidth(1);
		paint.setColor(textColor);
		paint.setStyle(Paint.Style.FILL);
	}

	public void setTextSize(int size) {
		textSize = C.spScale(size);
	}
	public void setTextSize(int unit, float size) {
        textSize = TypedValue.applyDimension(unit, size, getContext().getResources().getDisplayMetrics());
    }

	public float getTextSize() {
		return textSize;
	}

	public void setPadding(float left, float top) {
		paddingLeft = left;
		paddingTop = top;
	}

	public void setMaxWidth(float width) {
		maxWidth = width;
	}

	public void setTextColor(int color) {
		this.textColor = color;
	}

	public void setOutColor(int color) {
		this.outColor = color;
	}

	public void setMaxLines(int num) {
		this.maxLines = num;
	}

    public void setBold(boolean flag) { bold = flag; }

    /**
     * Padded with a space on each side; the width of this padded string is where the first row's
     * text starts in draw.
     */
    public void setHeadText(String head, int color) {
        if(head == null)
            headText = null;
        else
            headText = " " + head + " ";
        headColor = color;
    }

	public void setText(String content, boolean flag) {
        if (headText != null)
            content = headText + " " + content;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
        FONT.setPaintFontMode(paint, FONT.FONT_AUTO);
		paint.setColor(textColor);
        if (bold) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(0.5f);
        }

		// When layout params give a fixed width, it replaces any value given to setMaxWidth.
		if(getLayoutParams() != null && getLayoutParams().width > 0)
			maxWidth = getLayoutParams().width;

		int lineNum = Integer.MAX_VALUE;
		String text = content;
		textArray = new String[maxLines];
		String[] splitLine;
		splitLine = content.split("\n");
		// i counts output rows, j is the source line from splitting at newlines, and k is the
		// offset already placed from splitLine[j].
		int i = 0;
		int j = 0;
		int k;
		// each pass of the outer loop starts at the beginning of a source line
		outer:
		while(true) {
			k = 0;
			lineNum = Integer.MAX_VALUE;
			while(lineNum != 0 && i < maxLines) {
				text = splitLine[j];
				text = text.substring(k);
				// The number of leading chars of the remaining text that fit within maxWidth. When
				// it is 0 for a non-empty line the inner loop ends through its condition.
				lineNum = paint.breakText(text, true, maxWidth, null);
				if(lineNum == 0 && text.length() > 0)
					continue;
				if(k + lineNum >= splitLine[j].length())
					lineNum = splitLine[j].length() - k;

				String tmp = splitLine[j].substring(k, k + lineNum);
                String tmp2 = text;

                // With a label, the first source line gets one row only: if it overflows, it is
                // cut to lineNum - 1 chars plus "…" and tmp is made equal to tmp2, so it is not
                // continued. If that row is shorter than the label, the label becomes the whole
                // row.
                if (headText != null && j == 0 && k + lineNum < tmp2.length()) {
                    tmp2 = tmp2.substring(0, lineNum - 1) + "…";
                    if (headText.length() > tmp2.length())
                        headText = tmp2;
                    tmp = tmp2;
                    k = 0;
                }

				// On the last allowed row, text still left in this or a later line replaces the
				// last char with "…". With four chars per row and maxLines 2, "abcdefghij" gives
				// "abcd" and "efg…", while "abcdefgh" gives "abcd" and "efgh".
				if(i >= maxLines - 1 && (!tmp2.equals(tmp) || j < splitLine.length - 1)) {
					tmp = tmp.substring(0, Math.max(0, tmp.length() - 1));
					textArray[i] = tmp + "…";
				}
				else {
					textArray[i] = tmp;
					if(!tmp2.equals(tmp)) {
						k += lineNum;
						i++;
						continue;
					}
					else {
						j++;
						if(j < splitLine.length) {
							i++;
							continue outer;
						}
					}
				}
				i++;
				break;
			}

			// Cuts the label prefix from row 0, as draw paints the label separately; the space
			// added by setText stays at the row's start.
			if (headText != null && headText.length() <= textArray[0].length()) {
				textArray[0] = textArray[0].substring(headText.length(), textArray[0].length());
			}
			// flag true reserves all maxLines rows, false only the i filled ones. For example,
			// textSize 30, a C.dpScale(2) of 6 and 3 rows give (30+6)*3+4 = 112.
			if(flag)
				height = (int)((textSize + C.dpScale(2)) * maxLines) + 4;
			else
				height = (int)((textSize + C.dpScale(2)) * i) + 4;
			this.lineNum = i;

			// Pushing the height into the layout params and requesting layout resizes the view to
			// its rows.
			if(getLayoutParams() != null) {
				getLayoutParams().height = height;
				requestLayout();
			}
			return;
		}
	}

	public int getDrawHeight() {
		return height;
	}

	public int getLineNum() {
		return lineNum;
	}
}
