/*
 * Shows a full-width banner made of a white backing strip, a status text and an asynchronously
 * loaded image, and acts on taps. The constructor lays out a placeholder whose height is 64/480 of
 * the device width. The image callbacks then either resize the strip and image to the picture's
 * aspect ratio or show an error text. A tap either retries the load after an error or routes by
 * the stored target to a screen of MainTabActivity.tabActivity, falling back to opening targetUrl.
 * setData and requestImageCache must both be called to fill the routing fields and the URL that a
 * retry reuses.
 */
package com.renvimex.walkertouch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class BannerView extends RelativeLayout {
    private String m_image_url = null;
    private AsyncImageView m_imageView = null;
    private View m_baseView = null;
    private TextView m_errorView = null;
    private boolean is_error = false;
    private String click_ga = null;
    
    private String targetUrl;
    private String name;
    private String target;
    private String categoryId;
    private String contentId;
    private String specialEventId;
    private String itemId;
    private int tabIndex;
    private String paramName;
    private String paramValue;
    
 
    public BannerView(Context context) {
        super(context);
        
        // Sizes are designed for a 480-pixel-wide screen and scaled up; at a device width of 720
        // the scale is 1.5, so the placeholder strip is (int)(64 * 1.5) = 96 pixels tall.
        float scale = C.DEVICE_WIDTH / 480.0f;
        final int totalWidth = C.DEVICE_WIDTH;
        final int totalHeight = (int)(64 * scale);
        
                m_baseView = new View(getContext());
                m_baseView.setBackgroundColor(Color.WHITE);
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(totalWidth, totalHeight);
                params1.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                addView(m_baseView, params1);
                
                m_errorView = new TextView(getContext());
                m_errorView.setText("バナー画像を読み込み中...");
                m_errorView.setTextColor(Color.BLACK);
                m_errorView.setGravity(Gravity.CENTER_VERTICAL);
                
                RelativeLayout.LayoutParams errorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, totalHeight);
                // The left margin equals the strip height, so the status text starts just right of
                // the square image slot at the left edge.
                errorParams.leftMargin = totalHeight;
                errorParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                addView(m_errorView, errorParams);
                
                m_imageView = new AsyncImageView(getContext());
                m_imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Until the image arrives it sits in a totalHeight-by-totalHeight square at the
                // left, with CENTER_INSIDE keeping its proportions.
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(totalHeight, totalHeight);
                params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                addView(m_imageView, params2);
                
                m_imageView.setCallback(new AsyncImageView.Callback() {
                    // Scales the picture to full device width and keeps its aspect ratio; with a
                    // device width of 720 and a 640x100 drawable, s = 1.125 and the height becomes
                    // 112, applied to both the backing view and the image view.
                    public void onFinish(AsyncImageView view) {
                        is_error = false;
                        Drawable drawable = view.getDrawable();
                        m_errorView.setText("");
                        float s = C.DEVICE_WIDTH / (float)drawable.getIntrinsicWidth();
                        int width = C.DEVICE_WIDTH;
                        int height = (int)(drawable.getIntrinsicHeight() * s);
                        
                        RelativeLayout.LayoutParams tmpParams = (RelativeLayout.LayoutParams)m_baseView.getLayoutParams();
                        tmpParams.width = width;
                        tmpParams.height = height;
                        m_baseView.setLayoutParams(tmpParams);
                        
                        tmpParams = (RelativeLayout.LayoutParams)m_imageView.getLayoutParams();
                        tmpParams.width = width;
                        tmpParams.height = height;
                        m_imageView.setLayoutParams(tmpParams);
                        
                        // FIT_XY is used only now, because the view box has just been given the
                        // picture's own aspect ratio, so stretching does not distort it.
                        m_imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    public void onError(AsyncImageView view) {
                        // Marks the error so that the next tap retries the load instead of
                        // navigating.
                        is_error = true;
                        m_errorView.setText("バナー画像の読み込みエラー\nタッチして再読込み");
                    }
                });
                
                setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // is_error is changed only by the image callbacks, so a tap before either
                        // callback fires is treated as a normal navigation tap.
                        if (is_error) {
                            // Retries with the URL kept by requestImageCache, then shows the
                            // loading text again until a callback replaces it.
                            m_imageView.requestImageCache(m_image_url);
                            m_errorView.setText("バナー画像を読み込み中...");
                        } else {
                        	// The analytics event is sent only when setData supplied a label.
                        	if(click_ga != null) {
                        		GA.obj().category("Banner").action("Select").label(click_ga).send();
                        	}
                        	if("list".equals(target) || "list_custom".equals(target)) {
                        		String url = MyApplication.getServerUrl("category_search") + "?ctl=category_search";
                        		// Builds a single "&name=value" query fragment from the stored
                        		// pair and passes it with the banner name and tab index.
                        		String param = "&" + paramName + "=" + paramValue;
                        		MainTabActivity.tabActivity.showTopCategoryList(name, param, tabIndex);
                        	} else if("detail".equals(target) || "detail_custom".equals(target)) {
                        		MainTabActivity.tabActivity.showTopCategoryDetail(name, categoryId, contentId, tabIndex);
                        	} else if("special_top".equals(target)) {
                        		MainTabActivity.tabActivity.showTopSpecialTop(name, specialEventId, tabIndex);
                        	} else if("shop".equals(target)) {
                        		// Tab indices 1 and 2 set the matching MyApplication flag before
                        		// the market screen opens; other indices set neither.
                        		if(tabIndex == 1) {
                        			MyApplication.fromMapFlag = true;
                        		} else if(tabIndex == 2) {
                        			MyApplication.fromCalendarFlag = true;
                        		}
                        		// A non-empty itemId opens that item's detail; a null or empty one
                        		// opens the market top instead.
                        		if(!TextUtils.isEmpty(itemId)) {
                        			MainTabActivity.tabActivity.showMarketItemDetail(itemId, true, true);
                        		} else {
                        			MainTabActivity.tabActivity.showMarketTop();
                        		}
                        	} else {
            					// Any other target value, including null, hands targetUrl to
            					// whatever activity handles ACTION_VIEW for that URI.
            					Uri uri = Uri.parse(targetUrl);
            					Intent intent = new Intent (Intent.ACTION_VIEW,uri);
            					getContext().startActivity(intent);
            				}

                            
                        }
                    }
                });
         
    }

	/**
	 * Only stores the values; none of them is read until the view is tapped.
	 */
	public void setData(String targetUrl, String name, String target, String categoryId, String contentId, String specialEventId, String itemId, String paramName, String paramValue, String click_ga, int tabIndex) {
		this.targetUrl = targetUrl;
		this.name = name;
		this.target = target;
		this.categoryId = categoryId;
		this.contentId = contentId;
		this.specialEventId = specialEventId;
		this.itemId = itemId;
		this.paramName = paramName;
		this.paramValue = paramValue;
		this.click_ga = click_ga;
		this.tabIndex = tabIndex;
	}
	
    public void requestImageCache(String url) {
        // Keeps the URL so that a tap after a load error can request it again; a null url throws
        // NullPointerException in the String constructor.
        m_image_url = new String(url);
        m_imageView.requestImageCache(m_image_url);
    }
 
}
