package com.renvimex.walkertouch;
import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.util.ArrayList;

public class TopPageActivity extends ActivityGroup implements MainTabActivity.TabCallback, Animation.AnimationListener {

	/**
	 * Static, so the flags are shared by every instance.
	 */
	public static boolean scrollFlag = false;
	public static AlertDialog progressDialog = null;

	public class MiddleCategoryData {
		public String categoryId;
		public String middleCategoryId;
		public String name;
		public String iconType;
		public int backColor;
		public String target;
		public PickUpData pickUpData;
		public String size;
	};

	@SuppressLint("SetJavaScriptEnabled")
	private View createPickUpFrame(MiddleCategoryData category, int index) {
		final PickUpData pickUp = category.pickUpData;

		final int i = index;
		WebViewClient webViewClient = null;

         FrameLayout frameLayout = (FrameLayout)getLayoutInflater().inflate(R.layout.category_frame, null);
         final  ProgressBar waitBar = (ProgressBar)frameLayout.findViewById(R.id.waitBar);
         LinearLayout webFrame = (LinearLayout)frameLayout.findViewById(R.id.webFrame);

         final WebView pickUpImage = (WebView)frameLayout.findViewById(R.id.webView);
         C.webViewFix(pickUpImage);
 		pickUpImage.getSettings().setJavaScriptEnabled(true);
 		C.setVerticalScrollbarOverlay(pickUpImage, true);
 		pickUpImage.setHorizontalScrollBarEnabled(false);

 		final LinearLayout titleLayout = (LinearLayout)frameLayout.findViewById(R.id.titleLayout);

         final ImageView titleIcon  = (ImageView)frameLayout.findViewById(R.id.titleIcon);
         ViewGroup.LayoutParams iconParams = titleIcon.getLayoutParams();
         // Icon side is width / 12, e.g. 60 for width 720. The title then takes the remaining 660
         // and a height of width / 8, or 90.
         iconParams.width = width / 12;
         iconParams.height = width / 12;

 		int icon = getIconResourceFromCategoryId(category.categoryId);
 		Drawable d = C.getDrawable(getResources(), icon);
         d.setBounds(0, 0, width / 12, width / 12);
         titleIcon.setImageDrawable(d);

         final TextView titleText = new TextView(this);
         titleLayout.addView(titleText);
         titleText.setGravity(Gravity.CENTER_VERTICAL);
         ViewGroup.LayoutParams textlayoutParams = titleText.getLayoutParams();
         textlayoutParams.width = width - width / 12;
         textlayoutParams.height = width / 8;

         TextView text    = (TextView)frameLayout.findViewById(R.id.text);
         ViewGroup.LayoutParams textParams = text.getLayoutParams();
         textParams.width    = width;
         textParams.height    = width / 8;
         text.setText(pickUp.text);
         text.setTextSize(C.tabletScale() * 14);

         TextView copyright = (TextView)frameLayout.findViewById(R.id.copyright);
         copyright.getLayoutParams().width    = width;

  		 if(pickUp.copyright != null && pickUp.copyright.length() > 0) {
  		  copyright.setVisibility(View.VISIBLE);
  		  copyright.setText(pickUp.copyright);
  		 } else {
  		  copyright.setVisibility(View.GONE);
  		 }

         // Requires topicList to have at least one item.
         int typeGuideHeight 		= topicList.get(0).getLayoutParams().height;
         int categoryScrollHeight 	= middleFrame.getLayoutParams().height;
         int bottomMarginHeight 	= ((FrameLayout.LayoutParams)middleFrame.getLayoutParams()).bottomMargin;
         // Frame height is whatever is left of contentsHeight after the topic bar, the category
         // scroller, the title row, the text row and the bottom margin. With contentsHeight 1000,
         // topic bar 80, scroller 200, width 720 (both rows 90) and margin 40, that gives
         // 1000-80-200-90-90-40 = 500.
         int pickupFrameHeight = MainTabActivity.contentsHeight - typeGuideHeight - categoryScrollHeight - textlayoutParams.height - textParams.height - bottomMarginHeight;

         View e = frameLayout.findViewById(R.id.pickUpFrame);
         e.getLayoutParams().width    =  width;
         e.getLayoutParams().height    = pickupFrameHeight;
         ((FrameLayout.LayoutParams)e.getLayoutParams()).topMargin = textlayoutParams.height;

         webViewClient = new WebViewClient() {
 			@Override
 			public void onPageStarted(WebView view, String url, Bitmap favicon) {
 				super.onPageStarted(view, url, favicon);
 			}
             @Override
             public void onPageFinished(WebView view, String url) {
                 super.onPageFinished(view, url);
                 waitBar.setVisibility(View.GONE);

                 // Cache and history are cleared after each load, then the page's onLoad runs to
                 // size the image.
                 view.clearCache(true);
                 view.clearHistory();
                 view.loadUrl("javascript:onLoad()");
                 view.startAnimation(AnimationUtils.loadAnimation(TopPageActivity.this, R.anim.alpha_appear));

                 // restart the automatic pick-up rotation once the current frame has loaded
                 if (autoPickUpMoveFlag && pickUpIndex == i) {
                 	// The previous task is cancelled first, so updatePickUpTask refers to at most
                 	// one live task.
                 	if (updatePickUpTask != null) {
                 		updatePickUpTask.cancel(true);
                 	}
                 	updatePickUpTask = new UpdatePickUpTask();
                 	updatePickUpTask.execute();
                 }

             }
         };
         pickUpImage.setWebViewClient(webViewClient);

 		// Transparent, so the frame behind shows until the image loads.
 		pickUpImage.setBackgroundColor(Color.parseColor("#00000000"));
         pickUpImage.getLayoutParams().width    =  width;
         webFrame.getLayoutParams().height    = pickupFrameHeight;
         ((FrameLayout.LayoutParams)webFrame.getLayoutParams()).topMargin = textlayoutParams.height;

         handler.post(new Runnable() {
 			public void run() {
 				String html;
 				titleText.setText(pickUp.title);
 				titleText.setTextSize(C.tabletScale() * 16);
 				titleText.setTextColor(getCategoryFontColor(pickUp.categoryId));
 				if("uranai".equals(pickUp.target)) {
 			         html =
 			                 "<body marginwidth='0' marginheight='0' style='overflow: hidden;'><center>" +
 			                 "<img style='height:" + C.pixelsDP(pickUpImage.getHeight());
		                 // With width 720 and a WebView height of 480, this is (640 - 720*360/480)
		                 // / 2 = (640 - 540) / 2 = 50. The image then shifts left by 50 and is
		                 // clipped at 50. When the value is zero or below, the clip edge is
		                 // "auto". The WebView height must be nonzero when this runs, or the
		                 // integer division throws.
		                 int imgTranslate = ((640 - (width * 360 / pickUpImage.getHeight())) / 2);

		                 html += "px; margin: 0 0 0 " + C.pixelsDP(-imgTranslate) + "px;" +
		                         "position:absolute;clip:rect(auto auto auto " + (imgTranslate <= 0 ? "auto" : C.pixelsDP(imgTranslate)) + ");'";
 					        html += "src='" +
 					                TextUtils.htmlEncode(pickUp.imageUrl == null ? "" : pickUp.imageUrl) +
 			                 "'></center></body>";

 				} else {
 			         // onLoad is called from onPageFinished. If the image is wider than the view
 			         // in proportion, it is fitted to the view width and centred vertically with
 			         // vspace. Otherwise it keeps the fixed height set on the img tag.
 			         html = "<html><head><script language=\"javascript\">" +
 			                 "function onLoad() {" +
 			                 "if(img.naturalWidth * " + pickUpImage.getHeight() + " / " + pickUpImage.getWidth() + "> img.naturalHeight){" +
 			                 "img.width=" + C.pixelsDP(pickUpImage.getWidth()) + ";" +
 			                 " img.height=" + C.pixelsDP(pickUpImage.getWidth()) + " * img.naturalHeight / img.naturalWidth;" +
 			                 " img.vspace=(" + C.pixelsDP(pickUpImage.getHeight()) + " - img.height) / 2;}}" +
 			                 "</script>" +
 			                 "</head><body topmargin='0' leftmargin='0' marginwidth='0' marginheight='0'>" +
 			                 "<center><img id='img' height='" +
 			                 C.pixelsDP(pickUpImage.getHeight()) +
 			                 "px;'src='" +
 			                 TextUtils.htmlEncode(pickUp.imageUrl == null ? "" : pickUp.imageUrl) +
 			                 "'/></center></body></html>";
 			     }
 				 log.i("html=" + html);
                 pickUpImage.loadData(html, "text/html", "utf-8");

 			}
 		});

 		e.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				showPickUp(pickUp);
 			}
 		});

 		e.setOnTouchListener(new View.OnTouchListener() {
 			@Override
 			public boolean onTouch(View v, MotionEvent event) {
 	        	// A touch stops the automatic rotation. Returning false lets the click listener
 	        	// still open the pick-up.
 	        	if (event.getAction() == MotionEvent.ACTION_DOWN) {
 	        		categoryTouchX = event.getRawX();

 	        		autoPickUpMoveFlag = false;
 	        		if (updatePickUpTask != null) {
 	            		updatePickUpTask.cancel(true);
 	            	}
 	        	}
 				return false;
 			}
 		});

         return frameLayout;
	}

	private void updatePickUpData(int duration){
		if (duration > 0)
		{
			categoryScrollView.smoothScrollTo(width * pickUpIndex, 0, duration);
		}
		else
  		{
  			categoryScrollView.smoothScrollTo(width * pickUpIndex, 0);
  		}
  		int px = 0;
		// Scroll offset is the total width of the children before pickUpIndex, e.g. widths 100 and
		// 120 with index 2 give 220. pickUpIndex must not exceed the child count.
		for (int j = 0; j < pickUpIndex; j++) {
          View child = childContainer.getChildAt(j);
          px += child.getLayoutParams().width;
		}
		childScrollView.smoothScrollTo(px, 0);
		showPickUpIcon();
     	autoPickUpMoveFlag = true;
     	if (updatePickUpTask != null) {
     		updatePickUpTask.cancel(true);
     	}
     	updatePickUpTask = new UpdatePickUpTask();
     	updatePickUpTask.execute();
	}

	public void showPickUp(PickUpData data) {
		final PickUpData d = data;
		autoPickUpMoveFlag = false;

		hidePickUpIcon();

		// scrollFlag is set before navigating, and an open progressDialog also blocks. This
		// ignores repeated taps until the flag is cleared.
		if (!scrollFlag && (progressDialog == null || !progressDialog.isShowing())) {
			scrollFlag = true;
			GA.obj().category("UI").action("Select").label("Article").send();
			headerView.updateLeftButton(View.VISIBLE);
			if("detail".equals(d.target) || "detail_custom".equals(d.target)){
				showCategoryDetail(data.title, data.categoryId, data.contentId, true);
			}else if("uranai".equals(d.target)){
			}else if("weather".equals(d.target)){
				weatherSearch(data.title);
			}else if("special_top".equals(d.target)){
				showSpecialTop(data.title, data.contentId, true);
			}
		}
	}

	private void hidePickUpIcon(){
		if (pickUpIcon != null && pickUpIcon.getVisibility() == View.VISIBLE) {
			// fade out the pickUpIcon
    		Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha_disappear);
    		anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					pickUpIcon.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationStart(Animation animation) {

				}
    		});
       		pickUpIcon.startAnimation(anim);
		}
	}

	private void showPickUpIcon(){
		int translate = 0;
		for (int j = 0; j < pickUpIndex; j++) {
          View child = childContainer.getChildAt(j);
          translate += child.getLayoutParams().width;
		}

		// The icon only moves once the target lies past the child strip's maximum scroll. With a
		// strip width of 1000 and a screen width of 720, the maximum scroll is 280. If the
		// children before pickUpIndex sum to 400, the left margin is 400-280 = 120. Any sum of 280
		// or less gives 0.
		if (pickUpIndex > 0 && translate > (childContainer.getWidth() - width)) {
			translate = translate - (childContainer.getWidth() - width);
		}
		else {
			translate = 0;
		}
		((FrameLayout.LayoutParams)pickUpIcon.getLayoutParams()).leftMargin = translate;
        pickUpIcon.setVisibility(View.GONE);
		final Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha_appear);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				pickUpAnimationFlag = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The fade-out is scheduled 700 ms later and skipped if another fade-in has
				// started meanwhile.
				pickUpAnimationFlag = false;
				handler.postDelayed(new Runnable() {
					public void run() {
						if (!pickUpAnimationFlag) {
							hidePickUpIcon();
						}
					}}, 700);
			}
		});
		handler.post(new Runnable() {
			public void run() {
				pickUpIcon.setVisibility(View.VISIBLE);
				pickUpIcon.startAnimation(anim);
			}});
	}

	/**
	 * Returns true when a navigation was started. Returns false when blocked or when the target is
	 * not one of the listed values.
	 */
	public boolean showMiddleCategory(String mercatorId, MiddleCategoryData middleCategoryData){
		final MiddleCategoryData data = middleCategoryData;
		final String mercatorId2 = mercatorId;
		if (!scrollFlag && (progressDialog == null || !progressDialog.isShowing())) {
	  		scrollFlag = true;
	  		GA.obj().category("UI").action("Select").label("Category").send();
	  		headerView.updateLeftButton(View.VISIBLE);

	  		StringBuilder sb = new StringBuilder();
	   		if("list".equals(data.target) || "list_custom".equals(data.target)){
		  		sb.append(MyApplication.getServerUrl("category_search"));
	     		sb.append("?ctl=category_search");
	     		sb.append("&category_id=").append(mercatorId);
	     		sb.append("&middle_category_id=").append(data.middleCategoryId);

	      		// The path is captured before the paging and device parameters, so it holds only
	      		// the category query.
	      		String path = sb.toString();
	      		sb.append("&page=1&num=").append(10);
	      		sb.append(MyApplication.getDeviceIdRequestParam());
				boolean isMovie = isMovie(mercatorId2);
	      		categorySearch(sb.toString(), data.name, getColorFromCategoryId(mercatorId2), View.VISIBLE, isMovie, 1, path, true);
	   		}else if("uranai".equals(data.target)){
	        }else if("weather".equals(data.target)){
				weatherSearch(data.name);
	        }else if("special_top".equals(data.target)) {
	        	showSpecialTop(data.name, data.middleCategoryId, true);
	        }else if("detail".equals(data.target)) {
	        	showCategoryDetail(data.name, mercatorId, data.middleCategoryId, true);
	        }else {
	        	return false;
	        }
			return true;
		}
		return false;
	}

	private void setMiddleCategoryOnclick(View frameLayout, String mercatorId, MiddleCategoryData middleCategoryData) {
		final MiddleCategoryData data = middleCategoryData;
		final String mercatorId2 = mercatorId;

	   frameLayout.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
	    	showMiddleCategory(mercatorId2, data);
	    }
	   });

	}

	// =========== member ==============================
	private CustomHorizontalScrollView categoryScrollView;
	private HorizontalScrollView childScrollView;
	private LinearLayout childContainer;

	private ViewFlipper flipper;

	private FrameLayout layout1;
	private FrameLayout layout2;

	private HeaderView headerView;
	private int width;

	private float categoryTouchX;

	private View pickUpIcon;
	private Handler handler;
	private boolean pickUpAnimationFlag;

	private boolean autoPickUpMoveFlag;
	private int pickUpIndex;
	private UpdatePickUpTask updatePickUpTask;

	private FrameLayout middleFrame;
	private HorizontalScrollView currentTopicScrollView;
	private FrameLayout currentTopicContainer;
	private ArrayList<TopicListItem> currentTopicList;

	private ArrayList<TopicListItem> topicList;

	// 左右スライド用（下層へ移動）
	private void slideLeft(){

        _slide_back = false;

        Animation in  = AnimationUtils.loadAnimation(this, R.anim.translate_left_in);
        Animation out = AnimationUtils.loadAnimation(this, R.anim.translate_left_out);

        in.setAnimationListener(this);
        flipper.setInAnimation(in);
        flipper.setOutAnimation(out);

        flipper.showNext();

        change_title(2);
    }

	private void slideRight(){
		slideRight(false);
	}

	// 左右スライド用（上層へ移動）
	private void slideRight(boolean immediate){

		// _slide_back is set only when returning to a list with a single entry.
		if (currentTopicList.size() == 1) {
			_slide_back = true;
		}
        Animation in  = AnimationUtils.loadAnimation(this, R.anim.translate_right_in);
        Animation out = AnimationUtils.loadAnimation(this, R.anim.translate_right_out);
        // Zero duration makes the flip instant, while the in-animation listener still fires.
        if(immediate){
        	in.setDuration(0);
        	out.setDuration(0);
        }

        in.setAnimationListener(this);
        flipper.setInAnimation(in);
        flipper.setOutAnimation(out);

        flipper.showPrevious();

        change_title(2);
    }

    boolean _slide_back;

	private void showNext(){
		flipper.setInAnimation(null);
		flipper.setOutAnimation(null);

		flipper.showNext();
        change_title(2);
	}

	/**
	 * The flipper alternates between layout1 and layout2, and the view goes into whichever one is
	 * not showing. currentTopicList must be non-empty, since its last entry records the view.
	 */
	private void updateNextView(View view){

		ImageCache.clearCache();

		autoPickUpMoveFlag = false;
		if(flipper.getCurrentView() == layout1){
			layout2.removeAllViews();
			layout2.addView(view);
		}else{
			layout1.removeAllViews();
			layout1.addView(view);
		}

		currentTopicList.get(currentTopicList.size() - 1).setContentsView(view);
	}

	private void addTopicListItem(String text, String contentId, int left){
		int listType = 1;

		// This local hides the screen-width field. It is the summed inner width of the existing
		// items, which is the scroll offset where the new item starts.
		int width = 0;
		for(TopicListItem item : currentTopicList){
			width += item.getInnerWidth();
		}

    	final TopicListItem item = new TopicListItem(this, listType, text, contentId, width);

		// Inserted at index 0, so the container's order is the reverse of currentTopicList.
		currentTopicContainer.addView(item.getView(), 0);

		final int px = width;
    	// The scroll to the new item waits for the delay given in left, in milliseconds.
    	handler.postDelayed(new Runnable() {
    		public void run() {
    			currentTopicScrollView.smoothScrollTo(px, 0);
    		}
    	}, left);

		currentTopicList.add(item);

		// Position of this item in currentTopicList, captured for the click handler.
		final int index = currentTopicList.size() - 1;

   	    item.setOnclickListner(new View.OnClickListener() {
    		public void onClick(View v) {
    			int viewCount = currentTopicContainer.getChildCount();

    			// Acts only when there are entries after the tapped one.
    			if (viewCount > (index + 1)
     					&& !scrollFlag && (progressDialog == null || !progressDialog.isShowing())) {
    				scrollFlag = true;
    				GA.obj().category("UI").action("Select").label("Log").send();
    					// Newer topics are inserted at child index 0, so the container holds them
    					// in reverse order. Removing from the front drops exactly the entries
    					// after the tapped one.
    					currentTopicContainer.removeViews(0, viewCount - (index + 1));

            			// drop every topic after the tapped one
            			while (currentTopicList.size() > (index + 1)) {
            				int jndex = currentTopicList.size() - 1;

            				if (currentTopicList.get(jndex).isStamprally()) {
            					log.i("rallyDetailView.removeCameraData check2");
            				}
            				currentTopicList.remove(jndex);
               			}

						final View e;
						// After trimming, index is the last entry.
						if(currentTopicList != null && currentTopicList.size() > 0 && currentTopicList.get(index).isCustomDetail()){
							 e = reloadCustomDetailLayout(currentTopicList.get(index).getContentsView());
			 				 updateNextView(e);
						}else{
							updateNextView(currentTopicList.get(index).getContentsView());
						}

  				   slideRight();
    			}
    		}
    });
	}

}
