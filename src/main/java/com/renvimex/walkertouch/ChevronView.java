/*
 * Shows one right-pointing chevron image in a FrameLayout, sized and placed like text: the text
 * size sets the image height, the width is 43/64 of that, and gravity positions it. When inflated,
 * init() reads size, gravity and textColor from the XML attributes. The programmatic constructor
 * takes size and gravity directly and leaves tinting to setTextColor.
 */
package com.renvimex.walkertouch;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

// 右や左を示すシェブロン
class ChevronView extends FrameLayout {

	private ImageView _view;
	private int _size;
	
    public ChevronView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	init(0, 0, attrs);
    }
    
    public ChevronView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	init(0, 0, attrs);
    }

    public ChevronView(Context context, int textSize, int gravity) {
        super(context);
        init(textSize, gravity, null);
    }
    
    private void init(int defTextSize, int defGravity, AttributeSet attrs) {
    	int textSize = defTextSize;
    	int gvty = defGravity;
    	if (attrs != null) {
    		// Size is read as a dimension and converted to dp; gravity is read from the android
    		// namespace as a plain integer. The defaults are 16 for size and 0 for gravity.
    		float density = getResources().getDisplayMetrics().density;
    		TypedArray a = getContext().obtainStyledAttributes(attrs, new int[] { android.R.attr.textSize });
    		textSize = Math.round(a.getDimension(0, 16 * density) / density);
    		a.recycle();
    		gvty = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "gravity", 0);
    	}
        _size = (int) C.dpScale(textSize);
    	_view = new ImageView(getContext());
    	_view.setImageResource(R.drawable.chevron_white_right);
    	_view.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	// Keeps the image's 43:64 width-to-height ratio; a _size of 64 gives a 43 by 64 view.
    	LayoutParams vp = new LayoutParams((int) (_size * (float) 43 / 64), _size);
    	vp.gravity = gvty;
    	this.addView(_view, vp);
    	
    	if (attrs != null) {
    		// Falls back to opaque 0xff0000ff when the attribute is missing.
    		int color = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textColor", 0xff0000ff);
    		setTextColor(color);
    	}
    }

    public void setTextColor(int color) {
    	// MULTIPLY scales each pixel by the colour, so the chevron's white areas take the given
    	// colour and transparent areas stay transparent.
    	_view.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }
    
}
