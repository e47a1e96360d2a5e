/*
 * Draws an outline behind a TextView's text: a stroke pass in strokeColor, then a fill pass in
 * textColor. The setters redraw through privateInvalidate only when a value changes, and
 * subclasses get hooks to redraw, to set the color alone, or to draw without the outline.
 */
package com.renvimex.walkertouch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

class StrokeTextView extends TextView {
    protected int strokeColor = Color.BLACK;
    protected int textColor = Color.WHITE;
    protected float strokeWidth = 3.0f;

    public StrokeTextView(Context context) {
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Protected hook, so subclasses can change how a redraw is requested.
     */
    protected void privateInvalidate(){
        invalidate();
    }

    public int getTextStrokeColor() {
        return strokeColor;
    }

    public void setTextStrokeColor(int strokeColor) {
        boolean modified = this.strokeColor != strokeColor;
        this.strokeColor = strokeColor;
        if (modified) {
            privateInvalidate();
        }
    }

    public float getTextStrokeWidth() {
        return strokeWidth;
    }

    public void setTextStrokeWidth(float strokeWidth) {
        boolean modified = this.strokeWidth != strokeWidth;
        this.strokeWidth = strokeWidth;
        if (modified) {
            privateInvalidate();
        }
    }


    /**
     * Sets the view's color without updating textColor, so with a positive stroke width the next
     * onDraw brings textColor back.
     */
    public void setTextColorOriginal(int color) {
        super.setTextColor(color);
    }
    
    public void setTextColor(int color) {
        boolean textColor_modified = this.textColor != color;
        textColor = color;
        super.setTextColor(color);
        if (textColor_modified) {
            privateInvalidate();
        }
    }

    /**
     * Draws the text once with the current paint and no outline.
     */
    protected void onDrawOriginal(Canvas canvas){
        super.onDraw(canvas);
    }
    
    /**
     * The fill pass sets width 0 and FILL style directly instead of restoring the paint's earlier
     * values.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeWidth <= 0) {
            super.onDraw(canvas);
        }
        else {
            Paint paint = getPaint();

            paint.setStrokeWidth(strokeWidth);
            super.setTextColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);

            super.onDraw(canvas);

            paint.setStrokeWidth(0);
            super.setTextColor(textColor);
            paint.setStyle(Paint.Style.FILL);

            super.onDraw(canvas);
        }
    }
}
