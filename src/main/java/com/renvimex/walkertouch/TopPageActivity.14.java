package com.renvimex.walkertouch;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import java.util.ArrayList;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TopPageActivity extends ActivityGroup implements MainTabActivity.TabCallback, Animation.AnimationListener{
	private Handler handler;

	// メイン
	private FrameLayout currentView;

	// ヘッダー
	private HeaderView headerView;
	
	private FrameLayout topicContainerSub;
	private HorizontalScrollView topicScrollViewSub;
	private ArrayList<TopicListItem> topicListSub;
	private int subMode;
	private boolean subTopicFlag;
	
	private ArrayList<TopicListItem> currentTopicList;
	private HorizontalScrollView currentTopicScrollView;
	private FrameLayout currentTopicContainer;
	
	/**
	 * These are static, so every instance of this activity shares them.
	 */
	public static boolean scrollFlag = false;
	public static AlertDialog progressDialog = null;
	
	// Twitter表示設定
	private class TwitterData {
		private boolean commonDispFlag;		// 共通表示フラグ
		private String commonHashTag;		// 共通ハッシュタグ
		private String officailSearchWord;	// 公式検索ワード
		private boolean officialDispFlag;	// 公式表示フラグ
	}
	
	// バナー
	private class BannerData {
		private String categoryId;
		private String contentId;
		private String id;
		private String imageUrl;
		private String itemId;
		private String name;
		private String paramName;
		private String paramValue;
		private String specialEventId;
		private String target;
		private String targetUrl;
	}
	
	// カスタムタグ
	private class CustomTagData {
		private int color;
		private String id;
		private String lockFlag;
		private String name;
		private String paramName;
		private String paramValue;
		private String target;
	}
	
	// ショップアイテム
	private class ShopItemInfo {
		private String id;			// アイテムID
		private String target;		// 遷移先
		private String title;		// アイテム名
		private String price; 		// 購入価格
		private boolean coin;		// コインアイコン表示フラグ
		private String text;		// 説明文
		private String imageUrl;	// アイテムのイメージ画像URL
	}
	/**
	 * Returns null, never an empty list, when SHOP_ITEM or ITEMS is absent or ITEMS contains no
	 * ITEM. Only the first SHOP_ITEM and ITEMS are used.
	 */
	private ArrayList<ShopItemInfo> parseShopItem(Element parent) {		
		log.c();
		Element e;
		Element shop_item = (Element)parent.getElementsByTagName("SHOP_ITEM").item(0);
		if(shop_item == null) return null;
		
		Element items = (Element)shop_item.getElementsByTagName("ITEMS").item(0);
		if(items == null) return null;
		
		NodeList item_list = items.getElementsByTagName("ITEM");
		if(item_list.getLength() > 0) {
			ArrayList<ShopItemInfo> shop_item_list = new ArrayList<ShopItemInfo>();
			for(int i = 0; i < item_list.getLength(); i++) {
				Element item = (Element)item_list.item(i);
				ShopItemInfo shopItem = new ShopItemInfo();
				shopItem.id = item.getAttribute("ID");
				shopItem.target = item.getAttribute("TARGET");
				// getAttribute yields an empty string for a missing attribute, so an absent TARGET
				// becomes "item".
				if(TextUtils.isEmpty(shopItem.target)) shopItem.target = "item";
				
				e = (Element)item.getElementsByTagName("ITEM_TITLE").item(0);
				shopItem.title = getNodeValue(e);
				
				e = (Element)item.getElementsByTagName("ITEM_PRICE").item(0);
				shopItem.price = getNodeValue(e);
				
				shopItem.coin = false;
				// The coin flag comes from the COIN attribute of the same ITEM_PRICE element. It
				// is true only for exactly "1" and stays false when ITEM_PRICE is missing.
				e = (Element)item.getElementsByTagName("ITEM_PRICE").item(0);
				if(e != null) {
					String coin = e.getAttribute("COIN");
					if(!TextUtils.isEmpty(coin) && coin.equals("1")) {
						shopItem.coin = true;
					}
				}

				e = (Element)item.getElementsByTagName("ITEM_TEXT").item(0);
				shopItem.text = getNodeValue(e);
					
				e = (Element)item.getElementsByTagName("ITEM_IMAGE_URL").item(0);
				shopItem.imageUrl = getNodeValue(e);

				log.i("item_id=" + shopItem.id);
				log.i("target=" + shopItem.target);
				log.i("title=" + shopItem.title);
				log.i("price=" + shopItem.price);
				log.i("coin=" + shopItem.coin);
				log.i("text=" + shopItem.text);
				log.i("url=" + shopItem.imageUrl);
					
				shop_item_list.add(shopItem);
			}
			return shop_item_list;
		}
		return null;
	}

	public class NoticeData{
		public String imageUrl;
		public String noticeId;
		public String text;
		public String title;
		public String yesButtonName = null;
		public String noButtonName = null;
		public String openUrl = null;
		public boolean homeNewFlag = false;
		public boolean mapNewFlag = false;
		public boolean calendarNewFlag = false;
		public boolean marketNewFlag = false;
		public SpecialData specialData = null;
		public UpdTheaterData updTheaterData = null;
	}
	
	/**
	 * This requires a DATA element with an IMAGE child, because both are dereferenced directly.
	 * Most other sections are optional and leave their fields at defaults when absent.
	 */
	private SpecialTopData parseSpecialTopData(Element top) {
		Element e;
		
		SpecialTopData specialTopData = new SpecialTopData();
		
		Element data = (Element)top.getElementsByTagName("DATA").item(0);
		specialTopData.specialEventId = data.getAttribute("SPECIAL_EVENT_ID");
		specialTopData.name = data.getAttribute("NAME");
		specialTopData.itemId = data.getAttribute("ITEM_ID");
		specialTopData.updDateStr = data.getAttribute("UPD_DATE");					// yyyy-MM-dd HH:mm:ss
		// UPD_DATE is expected in yyyy-MM-dd HH:mm:ss form; updDate holds the same moment
		// converted by DateUtl.strToMillis.
		specialTopData.updDate = DateUtl.strToMillis(specialTopData.updDateStr, "yyyy-MM-dd HH:mm:ss"); 
		
		e = (Element)data.getElementsByTagName("IMAGE").item(0);
		specialTopData.mainImageUrl = e.getAttribute("URL");
		String width = e.getAttribute("WIDTH");
		if(width != null && width.length() > 0) {
			// WIDTH and HEIGHT are parsed only when non-empty. A non-numeric value throws
			// NumberFormatException out of the whole parse.
			specialTopData.mainImageWidth = Integer.parseInt(width);
		}
		String height = e.getAttribute("HEIGHT");
		if(height != null && height.length() > 0) {
			specialTopData.mainImageHeight = Integer.parseInt(height);
		}
		
		e = (Element)data.getElementsByTagName("BACK_IMAGE").item(0);
		if(e != null) specialTopData.backImageUrl = e.getAttribute("URL");
		
		e = (Element)data.getElementsByTagName("BANNER").item(0);
		if(e != null) {
			BannerData bannerData = new BannerData();
			bannerData.id = e.getAttribute("ID");
			bannerData.imageUrl = e.getAttribute("IMAGE_URL");
			bannerData.targetUrl = e.getAttribute("TARGET_URL");
			bannerData.name = e.getAttribute("NAME");
			bannerData.target =  e.getAttribute("TARGET");
			bannerData.categoryId = e.getAttribute("CATEGORY_ID");
			bannerData.contentId = e.getAttribute("CONTENT_ID");
			bannerData.specialEventId = e.getAttribute("SPECIAL_EVENT_ID");
			bannerData.itemId = e.getAttribute("ITEM_ID");
			
			Element request = (Element)e.getElementsByTagName("REQUEST").item(0);
			if(request != null) {
				bannerData.paramName = request.getAttribute("PARAM_NAME");
				bannerData.paramValue = request.getAttribute("PARAM_VALUE"); 
			}
			
			specialTopData.bannerData = bannerData;
		}
		
		e = (Element)data.getElementsByTagName("TEXT_S").item(0);
		if(e != null && e.getFirstChild() != null) specialTopData.text_s = getNodeValue(e);
		
		e = (Element)data.getElementsByTagName("TEXT_L").item(0);
		if(e != null && e.getFirstChild() != null) specialTopData.text_l = getNodeValue(e);
		
		e = (Element)data.getElementsByTagName("SEARCH_BOX").item(0);
		if(e != null) {
			Element item;
			item = (Element)e.getElementsByTagName("HINT").item(0);
			specialTopData.searchBoxHint = getNodeValue(item);
			
			item = (Element)e.getElementsByTagName("WORD").item(0);
			specialTopData.searchBoxWord = getNodeValue(item);
			
			log.i("hint=" + specialTopData.searchBoxHint);
			log.i("word=" + specialTopData.searchBoxWord);

			// The search box is enabled only by a non-empty HINT; a WORD alone does not turn it
			// on.
			if(TextUtils.isEmpty(specialTopData.searchBoxHint) == false) {
				specialTopData.searchBox = true;
			}
		}
		
		e = (Element)data.getElementsByTagName("GOOD").item(0);
		if(e != null) {
			specialTopData.goodEnable = true;
			// When a GOOD element exists, its POINT must be a decimal integer. Integer.parseInt
			// throws on an empty or missing attribute.
			specialTopData.goodPoint = Integer.parseInt(e.getAttribute("POINT"));
		}
		
		e = (Element)data.getElementsByTagName("FILTER_LIST").item(0);
		if(e != null) {
			NodeList items = e.getElementsByTagName("FILTER");
			if(items != null && items.getLength() > 0) {
				// The list is created only when at least one FILTER exists, so filterList stays
				// null otherwise.
				if(specialTopData.filterList == null) specialTopData.filterList = new ArrayList<SpecialTopData.FilterData>();
				
				for(int i = 0; i < items.getLength(); i++) {
					SpecialTopData.FilterData filterData = new SpecialTopData.FilterData();
					
					// This reuses e for each FILTER. Every later section reloads e from data
					// before reading it, so the value left here is never used afterwards.
					e = (Element)items.item(i);
					filterData.id = e.getAttribute("ID");
					filterData.name = e.getAttribute("NAME");
					filterData.type = e.getAttribute("TYPE");
					String color = e.getAttribute("COLOR");
					filterData.color = getCategoryColor2(color);
					filterData.lockFlag = e.getAttribute("LOCK_F");
					filterData.special_event_id = e.getAttribute("SPECIAL_EVENT_ID");
					// getElementsByTagName searches all descendants. For a game filter the first
					// TEXT could be the one inside ANDROID_NOTICE, and that one is read into the
					// notice instead.
					if("game".equals(filterData.type) == false) {
						Element text = (Element)e.getElementsByTagName("TEXT").item(0);
						if(text != null && text.getFirstChild() != null) filterData.text = getNodeValue(text);
					}
					
					Element icon = (Element)e.getElementsByTagName("ICON").item(0);
					if(icon != null) filterData.iconUrl = icon.getAttribute("URL");
					
					Element request = (Element)e.getElementsByTagName("REQUEST").item(0);
					if(request != null) {
						filterData.paramName = request.getAttribute("PARAM_NAME");
						filterData.paramValue = request.getAttribute("PARAM_VALUE"); 
					}
					
					Element picture = (Element)e.getElementsByTagName("PICTURE").item(0);
					if(picture != null) {
						filterData.pictureName = picture.getAttribute("NAME");
						filterData.pictureUrl = picture.getAttribute("URL");
					}
					
					Element item = (Element)e.getElementsByTagName("ITEM").item(0);
					if(item != null) {
						filterData.itemId = item.getAttribute("ID");
					}

					Element urlSchemeElement = (Element)e.getElementsByTagName("URL_SCHEME").item(0);
					if(urlSchemeElement != null) {
						Element urlSchemeURLElement = (Element)urlSchemeElement.getElementsByTagName("URL").item(0);
						filterData.urlScheme = getNodeValue(urlSchemeURLElement);
						Element packageNameElement =(Element)urlSchemeElement.getElementsByTagName("ANDROID_PACKAGE_NAME").item(0);
						filterData.packageName = getNodeValue(packageNameElement);
					}

					// Without a TITLE element, the next screen's title falls back to the filter
					// NAME.
					Element title = (Element)e.getElementsByTagName("TITLE").item(0);
					if(title != null) {
						filterData.nextTitle = getNodeValue(title);
					}else {
						filterData.nextTitle =filterData.name;
					}
					
					// ゲーム
					if("game".equals(filterData.type) == true) {
						SpecialTopData.GameData gameData = new SpecialTopData.GameData();
						
						Element android = (Element)e.getElementsByTagName("ANDROID_DOWNLOAD_URL").item(0);
						gameData.downloadUrl = getNodeValue(android);
						
						android = (Element)e.getElementsByTagName("ANDROID_ACTIVITY_NAME").item(0);
						gameData.activityName = getNodeValue(android);
						
						NoticeData noticeData = new NoticeData();
						android =(Element)e.getElementsByTagName("ANDROID_NOTICE").item(0);
						noticeData.title =android.getAttribute("TITLE");
						Element noticeElement = (Element)android.getElementsByTagName("TEXT").item(0);
						noticeData.text= getNodeValue(noticeElement);
						Element imageElement = (Element)android.getElementsByTagName("IMAGE").item(0);
						noticeData.imageUrl = imageElement.getAttribute("URL");
						Element yesElement = (Element)android.getElementsByTagName("BUTTON_YES").item(0);
						noticeData.yesButtonName = yesElement.getAttribute("NAME");
						Element noElement = (Element)android.getElementsByTagName("BUTTON_NO").item(0);
						noticeData.noButtonName = noElement.getAttribute("NAME");
						gameData.noticeData = noticeData;
						
						filterData.gameData = gameData;
					}

					specialTopData.filterList.add(filterData);
				}
			}
		}
		
		e = (Element)data.getElementsByTagName("TAG_LIST").item(0);
		if(e != null) {
			NodeList items = e.getElementsByTagName("TAG");
			if(items != null && items.getLength() > 0) {
				if(specialTopData.tagList == null) specialTopData.tagList = new ArrayList<CustomTagData>();
				
				for(int i=0; i< items.getLength(); i++) {
					CustomTagData tagData = new CustomTagData();
					
					e = (Element)items.item(i);
					tagData.id = e.getAttribute("ID");
					tagData.name = e.getAttribute("NAME");
					if(TextUtils.isEmpty(e.getAttribute("COLOR"))){
						tagData.color = Color.GRAY;
					} else {
						// Color.parseColor accepts forms such as "#FF0000" and throws
						// IllegalArgumentException on an unknown format. Only an empty or absent
						// COLOR falls back to gray.
						tagData.color = Color.parseColor(e.getAttribute("COLOR"));
					}
					tagData.target =  e.getAttribute("TARGET");
					tagData.lockFlag =  e.getAttribute("LOCK_F");
					
					// Each TAG must contain a REQUEST element, which is read without a check.
					Element request = (Element)e.getElementsByTagName("REQUEST").item(0);
					tagData.paramName = request.getAttribute("PARAM_NAME");
					tagData.paramValue = request.getAttribute("PARAM_VALUE"); 
					
					specialTopData.tagList.add(tagData);
				}
			}
		}
		
		e = (Element)data.getElementsByTagName("TWITTER").item(0);
		if(e != null) {
			TwitterData twitterData = new TwitterData();
			Element twitter = (Element)e.getElementsByTagName("OFFICIAL").item(0);
			if(twitter != null) {
				// A display flag is true only when DISP is exactly "1". A missing OFFICIAL or
				// COMMON element leaves its flag false and its text null.
				twitterData.officialDispFlag = "1".equals(twitter.getAttribute("DISP"));
				twitterData.officailSearchWord = twitter.getAttribute("SEARCH_WORD");
			}
			twitter = (Element)e.getElementsByTagName("COMMON").item(0);
			if(twitter != null) {
				twitterData.commonDispFlag = "1".equals(twitter.getAttribute("DISP"));
				twitterData.commonHashTag = twitter.getAttribute("HASH_TAG");
			}
			
			specialTopData.twitterData = twitterData;
		}
		
		e = (Element)data.getElementsByTagName("ARTICLE_URL").item(0);
		if(e != null && e.getFirstChild() != null) specialTopData.articleUrl = getNodeValue(e);
		
		e = (Element)data.getElementsByTagName("COPYRIGHT").item(0);
		if(e != null && e.getFirstChild() != null) specialTopData.copyright = getNodeValue(e);
		
		/** 取得情報 **/
		e = (Element)data.getElementsByTagName("GET_INFO").item(0);
		// The first child found wins and the method returns at once: SPECIAL_SPOT sets getType 0,
		// TOUR 1, CALENDAR 2 and SEAL_LIST 7. If several are present, only the earliest in this
		// order is read. Nothing is parsed after this block, so the early returns skip no other
		// fields.
		if(e != null){
			Element get = (Element)e.getElementsByTagName("SPECIAL_SPOT").item(0);
			// スポット
			if(get != null){
				specialTopData.getId = get.getAttribute("ID");
				specialTopData.getName = get.getAttribute("NAME");
				specialTopData.getEffectImageUrl = get.getAttribute("EFFECT_IMAGE_URL");
				specialTopData.getType = 0;
				
				e = (Element)get.getElementsByTagName("TEXT").item(0);
				// TEXT, IMAGE, CAPTION and CAPTION_DONE must all be present, and TEXT, CAPTION and
				// CAPTION_DONE must each have child content. The values are read with no null
				// checks.
				specialTopData.getText = e.getFirstChild().getNodeValue();
				
				e = (Element)get.getElementsByTagName("IMAGE").item(0);
				specialTopData.getImageUrl = e.getAttribute("URL");
				
				e = (Element)get.getElementsByTagName("CAPTION").item(0);
				specialTopData.getCaption = e.getFirstChild().getNodeValue();
				
				e = (Element)get.getElementsByTagName("CAPTION_DONE").item(0);
				specialTopData.getCaptionDone = e.getFirstChild().getNodeValue();
				
				return specialTopData;
			}
			
			get = (Element)e.getElementsByTagName("TOUR").item(0);
			// ツアー
			if(get != null) {
				specialTopData.getId = get.getAttribute("ID");
				specialTopData.getName = get.getAttribute("NAME");
				specialTopData.getEffectImageUrl = get.getAttribute("EFFECT_IMAGE_URL");
				specialTopData.getType = 1;
				
				e = (Element)get.getElementsByTagName("TEXT").item(0);
				specialTopData.getText = e.getFirstChild().getNodeValue();
				
				e = (Element)get.getElementsByTagName("IMAGE").item(0);
				specialTopData.getImageUrl = e.getAttribute("URL");
				
				e = (Element)get.getElementsByTagName("CAPTION").item(0);
				specialTopData.getCaption = e.getFirstChild().getNodeValue();
				
				e = (Element)get.getElementsByTagName("CAPTION_DONE").item(0);
				specialTopData.getCaptionDone = e.getFirstChild().getNodeValue();
				
				return specialTopData;
			}
			
			get = (Element)e.getElementsByTagName("CALENDAR").item(0);
			// カレンダー
			if(get != null) {
				specialTopData.getId = get.getAttribute("ID");
				specialTopData.getName = get.getAttribute("NAME");
				specialTopData.getEffectImageUrl = get.getAttribute("EFFECT_IMAGE_URL");
				specialTopData.getType = 2;
				
				e = (Element)get.getElementsByTagName("TEXT").item(0);
				specialTopData.getText = e.getFirstChild().getNodeValue();
				
				e = (Element)get.getElementsByTagName("IMAGE").item(0);
				specialTopData.getImageUrl = e.getAttribute("URL");
				
				e = (Element)get.getElementsByTagName("CAPTION").item(0);
				specialTopData.getCaption = e.getFirstChild().getNodeValue();
				
				e = (Element)get.getElementsByTagName("CAPTION_DONE").item(0);
				specialTopData.getCaptionDone = e.getFirstChild().getNodeValue();
				
				return specialTopData;
			}
			
			// SEAL_LIST has no TEXT or IMAGE, so getText and getImageUrl stay unset for type 7.
			// getSealList is created only when at least one SEAL exists, so it stays null for an
			// empty list.
			get = (Element)e.getElementsByTagName("SEAL_LIST").item(0);
			// シールリスト
			if(get != null) {
				specialTopData.getId = get.getAttribute("ID");
				specialTopData.getName = get.getAttribute("NAME");
				specialTopData.getEffectImageUrl = get.getAttribute("EFFECT_IMAGE_URL");
				specialTopData.getType = 7;
				
				e = (Element)get.getElementsByTagName("CAPTION").item(0);
				specialTopData.getCaption = e.getFirstChild().getNodeValue();
				
				e = (Element)get.getElementsByTagName("CAPTION_DONE").item(0);
				specialTopData.getCaptionDone = e.getFirstChild().getNodeValue();
				
				NodeList sealItems = get.getElementsByTagName("SEAL");
				if(sealItems != null && sealItems.getLength() > 0) {
					specialTopData.getSealList = new ArrayList<String>();
					for(int k = 0; k < sealItems.getLength(); k++){
						Element seal = (Element)sealItems.item(k);
						String sealId = 	 seal.getAttribute("ID");
						specialTopData.getSealList.add(sealId);
					}
				}

			}
		}
		
		return specialTopData;
	}
	
	// -------------------------------------------------------------------------
	// マップ・カレンダー・マーケットなどメイン以外のタブ起動時処理
	// -------------------------------------------------------------------------
	public void showDetailFromOtherTab(String title, String artistId, String contentId, int mode){
		fromOtherTab(mode);
		showCategoryDetail(title, artistId, contentId, false);
	}
	public void showSpecialTopFromOtherTab(String title, String specialEventId, int mode){
		fromOtherTab(mode);
		showSpecialTop(title, specialEventId, false);
	}
	public void showSpecialTopFromMarket(String title, final String url){
		// Mode 3 takes the else branch in fromOtherTab, so the root item is the store.
		int mode = 3;
		fromOtherTab(mode);
		
		addTopicListItem(title, "color_00", 120);
		
		currentView = new FrameLayout(this);
		updateNextView(currentView);
		
		showNext();
		
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				new SpecialTopTask(url + MyApplication.getDeviceIdRequestParam()).execute();
			}}, 200L);
	}
	
	public void showListFromOtherTab(String title, String artist_id, String param,  int mode){
		fromOtherTab(mode);
		String serverUrl = MyApplication.getServerUrl("category_search");
		// For artist_id "12" this yields serverUrl + "?ctl=category_search&category_id=12". The id
		// is appended without encoding.
		String url = serverUrl + "?ctl=" + "category_search";
		url += "&category_id=" + artist_id;
		addParamAndCategorySearch(title, param, url, getColorFromCategoryId(artist_id), false, false);
	}
	public void showListFromOtherTab(String title, String param, int mode){
		fromOtherTab(mode);
		String serverUrl = MyApplication.getServerUrl("category_search");
		String url = serverUrl + "?ctl=" + "category_search";
		addParamAndCategorySearch(title, param, url, "color_00", false, false);
	}
	// -------------------------------------------------------------------------
	
	// マイルームからの表示（スクロール中・読み込み中は無視）
	public void showDetailFromMyroom(String title, String categoryId, String contentId, boolean scrollFlag){
		if(TopPageActivity.scrollFlag) return;
		if(progressDialog != null && progressDialog.isShowing()) return;
		
		TopPageActivity.scrollFlag = scrollFlag;
		showCategoryDetail(title, categoryId, contentId, scrollFlag);
		headerView.updateLeftButton(0);
		headerView.updateRightButton(4);
	}
	public void showSpecialTopFromMyroom(String title, String specialEventId, boolean scrollFlag){
		if(TopPageActivity.scrollFlag) return;
		if(progressDialog != null && progressDialog.isShowing()) return;
		
		TopPageActivity.scrollFlag = scrollFlag;
		showSpecialTop(title, specialEventId, scrollFlag);
		headerView.updateLeftButton(0);
		headerView.updateRightButton(4);
	}
	public void showPurchaseSpecialTopFromMyroom(String title, final String apiUrl, boolean scrollFlag){
		if(TopPageActivity.scrollFlag) return;
		if(progressDialog != null && progressDialog.isShowing()) return;
		
		TopPageActivity.scrollFlag = scrollFlag;
		// The scrollFlag choice selects both the transition and the third argument: slideLeft with
		// 0, or showNext with 120.
		addTopicListItem(title, "color_00", scrollFlag ? 0 : 120);
		
		currentView = new FrameLayout(this);
		updateNextView(currentView);
		
		if(scrollFlag){
			slideLeft();
		}else{
			showNext();
		}
		
		// The task starts 200 ms after the view switch is triggered, with the device-id parameter
		// appended to apiUrl.
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				new SpecialTopTask(apiUrl + MyApplication.getDeviceIdRequestParam()).execute();
			}}, 200L);
		
		headerView.updateLeftButton(0);
		headerView.updateRightButton(4);
	}
	
	/**
	 * This empties the sub topic bar and points the current* fields at it, so later topic items go
	 * into the sub bar rather than the main one. Mode 1 gives the map root with tag 3, mode 2 the
	 * calendar with tag 4, and any other value the store with tag 5.
	 */
	private void fromOtherTab(int mode){
		topicContainerSub.removeAllViews();
		topicListSub.clear();
		subTopicFlag = true;
		subMode = mode;
		
		currentTopicList = topicListSub;
		currentTopicScrollView = topicScrollViewSub;
		currentTopicContainer = topicContainerSub;
		
		String title = "";
		int tag = 0;
		if(mode == 1){
			title = "マップ";
			tag = 3;
		}else if(mode == 2){
			title = "カレンダー";
			tag = 4;
		}else{
			title = "ストア";
			tag = 5;
		}
		TopicListItem item = new TopicListItem(this, tag, title, "color_08", 0);
		topicContainerSub.addView(item.getView());
		topicListSub.add(item);
		// Tapping the root item returns to the tab that opened this view.
		item.setOnclickListner(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				backToOtherTab();
			}});
	}
}
