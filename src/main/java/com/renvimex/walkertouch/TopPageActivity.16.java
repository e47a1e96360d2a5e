package com.renvimex.walkertouch;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import java.util.ArrayList;

public class TopPageActivity extends ActivityGroup implements MainTabActivity.TabCallback, Animation.AnimationListener {
	
	/** variables */
	private ArrayList<GetIconView> getIconList;

	/** attributes */
	private int width;
	private int buttonHeight;

	private class GetIconView {
		public String getId;
		public View getIcon;
		
		public GetIconView(String getId, View getIcon) {
			this.getId = getId;
			this.getIcon = getIcon;
		}
	}

	private class CommonDetailData {
		protected String name;
		protected String text_s;
		protected String text_l;
		protected String categoryId;
		protected String contentId;
		protected ArrayList<CustomTagData> customTagList = null;
		protected BannerData bannerData = null;
		protected boolean goodEnable;
		protected int goodPoint;
		protected TwitterData twitterData;
		protected String articleUrl;
		protected String mainImageUrl;
		protected int getType;
		protected long updDate;

		protected String getId = null;
		protected String getName = null;
		protected String getText = null;
		protected String getImageUrl = null;
		protected String getCaption = null;
 		protected String getCaptionDone = null;
		protected String getEffectImageUrl = null;
		protected ArrayList<String> getSealList = null;
		protected ArrayList<ShopItemInfo> shopItemList = null;
		protected String purchased_billing = "none";
	}
	private void categoryDetailGetItem(CommonDetailData data, FrameLayout linear, BubbleView bubble) {
		// The bubble is stopped before the effect screen opens. It is removed later by initTask.
		bubble.stop();
		Intent intent = new Intent();
		intent.setClass(this, GetEffectActivity.class);

		for(GetIconView icon : getIconList) {
			icon.getId.equals(data.getId);
		}

		DatabaseOpenHelper helper = DatabaseOpenHelper.getInstance(this);
		DatabaseDao.ArticleData articleData = new DatabaseDao.ArticleData();
		articleData.articleId = data.getId;
		articleData.type = data.getType;
		articleData.categoryId = data.categoryId;
		articleData.contentId = data.contentId;
		articleData.title = data.getName;
		// An empty or null text is stored as a single space rather than as empty.
		if(TextUtils.isEmpty(data.getText)) {
			articleData.text = " ";
		} else {
			articleData.text = data.getText;
		}
		if(TextUtils.isEmpty(data.getImageUrl)) {
			articleData.imageUrl = " ";
		} else {
			articleData.imageUrl = data.getImageUrl;
		}
		articleData.articleUpdTime = data.updDate;
		articleData.registTime = System.currentTimeMillis();
		DatabaseDao.insertArticleData(helper, articleData);
		
		// Seal rows are written only for type 7 items with a non-empty seal list. Each one is
		// stored as new, with a placeholder image URL.
		if(data.getType == 7 && data.getSealList != null && data.getSealList.size() > 0) {
			for (String sealId : data.getSealList) {
				SealView.SealData sealData = new SealView.SealData();
				sealData.sealId = sealId;
				sealData.imageUrl = " ";
				sealData.newFlag = 1;
				sealData.type = 0;
				sealData.registTime = System.currentTimeMillis();
				SealView.insertSealData(helper, sealData);
			}

		}

		// Type 7 items open the effect screen in mode 8, and all other types open it in mode 7.
		if(data.getType == 7) {
			intent.putExtra("mode", 8);
		} else {
			intent.putExtra("mode", 7);
		}
		
		if(!TextUtils.isEmpty(data.getEffectImageUrl) && ImageCache.getImage(data.getEffectImageUrl) != null)  {
			// Only a cached image is handed over; otherwise GetEffectActivity.bitmap keeps
			// whatever value it already held.
			GetEffectActivity.bitmap = ImageCache.getImage(data.getEffectImageUrl);
		}
		// removes the bubble once the effect screen has started
		GetEffectActivity.initTask = new Runnable() {
			@Override
			public void run() {
				linear.removeView(bubble);
			}
		};
		// The bubble centre goes with the intent so the effect screen can start from the touched
		// spot.
		intent.putExtra("touchX", bubble.getCenterX());
		intent.putExtra("touchY", bubble.getCenterY());
		startActivityForResult(intent, 1);
	}

	
	private void createDetailTag(LinearLayout linear, String detailText, int max, View.OnClickListener listener) {
		// The default width of width / 3.5 applies only when max is above 3. With width 1050, max
		// 1 gives 1050, 2 gives 525, 3 gives 350 and 4 or more gives 300.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int)(width / 3.5f), buttonHeight);
		param.gravity = Gravity.CENTER;
		if(max <= 1) {
			param.width = width;
		} else if(max <= 2) {
			param.width = width / 2;
		} else if(max <= 3) {
			param.width = width / 3;
		}
		
		FrameLayout tagLayout = new FrameLayout(this);
		tagLayout.setLayoutParams(param);
		
		MiddleCategoryTextView textView = new MiddleCategoryTextView(this);
		textView.textData = getTextData(detailText, Color.BLACK, Color.WHITE, 32, 15);
		// widen the tag when the text does not fit
		if(textView.textData.totalWidth > param.width) {
			tagLayout.getLayoutParams().width = (int)textView.textData.totalWidth;
		}
		tagLayout.addView(textView);
		
		View hitArea = new View(this);
		hitArea.setClickable(true);
		hitArea.setBackgroundResource(R.drawable.category_button_selector);
		hitArea.setOnClickListener(listener);
		
		// Added after the text view so the clickable hit area sits on top in the FrameLayout and
		// receives the taps.
		tagLayout.addView(hitArea);

		textView.setBackgroundResource(R.drawable.category_ribbon);
		linear.addView(tagLayout);
	}

}
