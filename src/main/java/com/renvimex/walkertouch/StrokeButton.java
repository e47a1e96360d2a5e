/*
 * Outlines button text: when the stroke width is positive, onDraw paints the text twice with the
 * view's own Paint, first as a stroke in the stroke color and then filled in the text color on
 * top. The stroke setters redraw only when the value changes, and setTextColor records the color
 * so onDraw can put it back after the outline pass.
 */
package com.renvimex.walkertouch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

class StrokeButton extends Button {
    private int strokeColor = Color.WHITE;
    private int textColor = Color.BLACK;
    private float strokeWidth = 3.0f;

    public StrokeButton(Context context) {
        super(context);
    }

    public StrokeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrokeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getTextStrokeColor() {
        return strokeColor;
    }

    public void setTextStrokeColor(int strokeColor) {
        boolean modified = this.strokeColor != strokeColor;
        this.strokeColor = strokeColor;
        if (modified) {
            invalidate();
        }
    }

    public float getTextStrokeWidth() {
        return strokeWidth;
    }

    public void setTextStrokeWidth(float strokeWidth) {
        boolean modified = this.strokeWidth != strokeWidth;
        this.strokeWidth = strokeWidth;
        if (modified) {
            invalidate();
        }
    }

    /**
     * Overrides the int setter to remember the fill color.
     */
    public void setTextColor(int color) {
        textColor = color;
        super.setTextColor(color);
    }

    /**
     * The paint's width and style are saved and restored around the outline pass, so the fill pass
     * draws with the original settings; a width of 0 or less skips the outline.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeWidth <= 0) {
            super.onDraw(canvas);
        }
        else {
            Paint paint = getPaint();
            float f = paint.getStrokeWidth();
            Paint.Style style = paint.getStyle();

            paint.setStrokeWidth(strokeWidth);
            super.setTextColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);

            super.onDraw(canvas);

            paint.setStrokeWidth(f);
            super.setTextColor(textColor);
            paint.setStyle(style);

            super.onDraw(canvas);
        }
    }
}
