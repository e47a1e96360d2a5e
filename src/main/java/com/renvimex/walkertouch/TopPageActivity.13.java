package com.renvimex.walkertouch;

import android.app.ActivityGroup;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.animation.Animation;
import java.util.ArrayList;
import java.util.Calendar;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TopPageActivity extends ActivityGroup implements
		MainTabActivity.TabCallback, Animation.AnimationListener {

	/**
	 * カテゴリ詳細データ
	 */
	private class CategoryDetailData extends CommonDetailData {
		/**
		 * Fields whose source element is absent keep null (or 0 for the image size). Callers must
		 * check before use.
		 */
		private String homepageUrl;
		private TextHeadData textHeadData = null;

		private String copyright; // COMMON_INFO内のCOPYRIGHTの文字列をそのままセットする

		private int mainImageWidth = 0;
		private int mainImageHeight = 0;
		
		private String updDateStr;

		private ArrayList<RemarksData> remarksList = null;
		private ArrayList<TagData> tagList = null;
		private ArrayList<DetailImageData> imageList = null;
		private ArrayList<CategoryDetailWeatherData> weatherList = null;
		private ArrayList<AddInfoData> addInfoList = null;
		private DetailEventData eventData;
		private MovieData movieData;
		private SpotData.SpotParseData spotData = null;

		/**
		 * Set true only when MOVIE_FLAG's text is exactly "1". It also gates parsing of
		 * MOVIE_INFO.
		 */
		private boolean movieFlag;
		/**
		 * Set true only when NEWS_F's text is exactly "1". When true, tagList starts with a fixed
		 * news search tag.
		 */
		private boolean newsFlag;

		private CategoryDetailData() {
			super();
		}
	}

	/**
	 * Built only when TEXT_HEAD exists. color is Color.RED when the COLOR attribute is empty.
	 */
	private class TextHeadData {
		private String text;
		private int color;
	}

	private class RemarksData {
		private String name;
		private String text;
		private String imageUrl;
	}

	private class BannerData {
		private String id;
		private String imageUrl;
		private String targetUrl;
		private String name;
		private String target;
		private String categoryId;
		private String contentId;
		private String specialEventId;
		private String itemId;
		private String paramName;
		private String paramValue;
	}

	private class DetailImageData {
		private String url;
		private String caption;
	}

	private class TagData {
		private String id;
		private String name;
	}

	private class CustomTagData {
		private String id;
		private String name;
		private String target;
		private String paramName;
		private String paramValue;
		private String lockFlag;
		private int color;

	}

	private class DetailInfoData {
		private String name;
		private String text;
	}

	private class AddInfoData {
		private String type;
		private String name;
		private String text;
		private String iconUrl;
		private int color;

		// サブ項目
		private ArrayList<DetailInfoData> detailInfoList = null;
		private ArrayList<DetailImageData> imageList = null;

		private String targetUrl;
		private SpotData.SpotParseData spotData = null;
		private String videoUrl; // ビデオURL
		private String pictureName; // フォト名
		private String pictureUrl; // フォトURL
		private String itemId; // アイテムID
		private String urlScheme; // URLスキーム
		private String packageName; // Androidパッケージ名

		// 記事参照用
		private String article_target;
		private String article_category;
		private String article_id;
		private String article_param_name;
		private String article_param_value;

	}

	private class CategoryDetailWeatherData {
		/**
		 * item is created up front so the parser can assign its fields directly.
		 */
		private WeatherManager.WeatherItem item = new WeatherManager.WeatherItem();
		private String title;
	}

	private class DetailEventData {

		/**
		 * One yyyyMMdd string per day, with both START and END included. Null when there is no
		 * EVENT_DATE.
		 */
		private ArrayList<String> dateList = null;
		private String caption;
		private String captionDone;
	}

	private class TwitterData {
		private boolean officialDispFlag;
		private boolean commonDispFlag;
		private String officailSearchWord;
		private String commonHashTag;
	}

	private class MovieData {
		private String copyright;
		private String releaseDate;
		private String releaseDateText;
		private String mp4Url;
		private String plot;
		private String genreName;
		private String productionDate;
		private String country;
		private String distributor;
		/**
		 * Kept as the raw text of RUNNING_TIME_MINU and not converted to a number.
		 */
		private String runningTimeMinutes;
		private String officialSiteUrl;
		private boolean onScreenFlag = false;
	}
	

	/**
	 * カテゴリ詳細のXMLをパースする
	 */
	private CategoryDetailData parseCategoryDetailData(Element e) {
		// Sections are read in a fixed order, and later ones depend on earlier ones: the news tag
		// must exist before TAG_LIST is appended, and detailListFlag must be set by ADD_INFO_LIST
		// before the top-level IMAGE_LIST check. A GET_INFO entry returns early, so shop items are
		// parsed only when GET_INFO has none of its four kinds.
		CategoryDetailData data = new CategoryDetailData();
		// common data
		{
			// COMMON_INFO and its IMAGE child are required. If either is missing, the following
			// getAttribute call throws NullPointerException.
			Element elemCommonInfo = (Element) e.getElementsByTagName("COMMON_INFO").item(0);
			data.categoryId = elemCommonInfo.getAttribute("CATEGORY_ID");
			data.contentId = elemCommonInfo.getAttribute("CONTENT_ID");
			data.name = elemCommonInfo.getAttribute("NAME");
			data.updDateStr = elemCommonInfo.getAttribute("UPD_DATE");
			// updDateStr keeps the raw text, and updDate is the same value converted with the
			// pattern shown.
			data.updDate = DateUtl.strToMillis(data.updDateStr, "yyyy-MM-dd HH:mm:ss");
			
			Element elemMovieFlag = (Element) elemCommonInfo.getElementsByTagName("MOVIE_FLAG").item(0);
			// Only the exact text "1" turns the flag on. A missing or empty MOVIE_FLAG leaves it
			// false.
			if( elemMovieFlag != null && elemMovieFlag.getFirstChild() != null){
				String strMovieFlag = elemMovieFlag.getFirstChild().getNodeValue();
				data.movieFlag = "1".equals(strMovieFlag);
			} else {
				data.movieFlag = false;
			}
			{
				Element elemCopyright = (Element) elemCommonInfo.getElementsByTagName("COPYRIGHT").item(0);
				if( elemCopyright != null && elemCopyright.getFirstChild() != null){
					data.copyright = getNodeValue(elemCopyright);
				}
			}
			{
				Element elemImage = (Element) elemCommonInfo.getElementsByTagName("IMAGE").item(0);
				data.mainImageUrl = elemImage.getAttribute("URL");
				// A missing or empty WIDTH or HEIGHT leaves the size at 0. A non-numeric value
				// throws NumberFormatException out of this method, because nothing here catches
				// it.
				if (elemImage.getAttribute("WIDTH") != null && elemImage.getAttribute("WIDTH").length() > 0) {
					data.mainImageWidth = Integer.parseInt(elemImage.getAttribute("WIDTH"));
				}
				if (elemImage.getAttribute("HEIGHT") != null && elemImage.getAttribute("HEIGHT").length() > 0) {
					data.mainImageHeight = Integer.parseInt(elemImage.getAttribute("HEIGHT"));
				}
			}
			{
				Element elemTextS = (Element) elemCommonInfo.getElementsByTagName("TEXT_S").item(0);
				if (elemTextS != null && elemTextS.getFirstChild() != null) {
					data.text_s = getNodeValue(elemTextS);
				}
			}
			{
				Element elemTextL = (Element) elemCommonInfo.getElementsByTagName("TEXT_L").item(0);
				if (elemTextL != null && elemTextL.getFirstChild() != null) {
					data.text_l = getNodeValue(elemTextL);
				}
			}
			{
				Element elemTextHead = (Element) elemCommonInfo.getElementsByTagName("TEXT_HEAD").item(0);
				if ( elemTextHead != null) {
					data.textHeadData = new TextHeadData();
					data.textHeadData.text = elemTextHead.getAttribute("TEXT");
					// An empty or missing COLOR falls back to Color.RED. Color.parseColor throws
					// IllegalArgumentException on an unrecognized color string.
					if (TextUtils.isEmpty(elemTextHead.getAttribute("COLOR"))) {
						data.textHeadData.color = Color.RED;
					} else {
						data.textHeadData.color = Color.parseColor(elemTextHead.getAttribute("COLOR"));
					}
				}
			}
			{
				// 関連ニュースフラグ　＆　独自タグ（関連ニュースのみ）
				Element elemNewsF = (Element) elemCommonInfo.getElementsByTagName("NEWS_F").item(0);
				// Only the exact text "1" turns the flag on.
				if( elemNewsF != null && elemNewsF.getFirstChild() != null){
					String strNewsFlag = elemNewsF.getFirstChild().getNodeValue();
					data.newsFlag = "1".equals(strNewsFlag);
				} else {
					data.newsFlag = false;
				}
				// The news tag has a null id and is inserted before any TAG_LIST tags, so when
				// NEWS_F is "1" it is always at index 0.
				if( data.newsFlag == true ){
					data.tagList = new ArrayList<TagData>();
					TagData tag = new TagData();
					tag.id = null;
					tag.name = "関連ニュース\nを検索";
					data.tagList.add(tag);
				}
			}
			{
				// 独自タグ
				Element elemTagList = (Element) elemCommonInfo.getElementsByTagName("TAG_LIST").item(0);
				if (elemTagList != null) {
					NodeList nodeTagList = elemTagList.getElementsByTagName("TAG");
					if (nodeTagList != null && nodeTagList.getLength() > 0) {
						// Reuses the list holding the news tag, so TAG_LIST entries are appended
						// after it.
						if (data.tagList == null ){
							data.tagList = new ArrayList<TagData>();
						}
						for (int i = 0; i < nodeTagList.getLength(); i++) {
							TagData tag = new TagData();
							Element elemTag = (Element) nodeTagList.item(i);
							tag.id = elemTag.getAttribute("ID");
							tag.name = elemTag.getAttribute("NAME");
							data.tagList.add(tag);
						}
					}
				}
			}
			{
				// URLを取得
				Element elemUrlHomepage = (Element) elemCommonInfo.getElementsByTagName("HOMEPAGE_URL").item(0);
				if (elemUrlHomepage != null && elemUrlHomepage.getFirstChild() != null) {
					data.homepageUrl = getNodeValue(elemUrlHomepage);
				}
				Element elemUrlArticle = (Element) elemCommonInfo.getElementsByTagName("ARTICLE_URL").item(0);
				if (elemUrlArticle != null && elemUrlArticle.getFirstChild() != null) {
					data.articleUrl = getNodeValue(elemUrlArticle);
				}
			}
			{
				Element elemGood = (Element) elemCommonInfo.getElementsByTagName("GOOD").item(0);
				// GOOD being present is what enables it. A missing or non-numeric POINT makes
				// parseInt throw, which is caught and becomes a point of 0.
				if (elemGood != null) {
					data.goodEnable = true;
					try {
						data.goodPoint = Integer.parseInt(elemGood.getAttribute("POINT"));
					} catch (NumberFormatException ex) {
						data.goodPoint = 0;
					}
				}
			}
		}
		// remarks
		{
			Element elemRemarksList = (Element) e.getElementsByTagName("REMARKS_LIST").item(0);
			if (elemRemarksList != null) {
				NodeList nodeRemarksList = elemRemarksList.getElementsByTagName("REMARKS");
				if (nodeRemarksList != null && nodeRemarksList.getLength() > 0) {
					// remarksList stays null when there are no REMARKS. Each remark's text and
					// imageUrl stay null when their element is absent.
					data.remarksList = new ArrayList<RemarksData>();
					for (int i = 0; i < nodeRemarksList.getLength(); i++) {
						RemarksData remark = new RemarksData();
						Element elemRemarks = (Element) nodeRemarksList.item(i);
						remark.name = elemRemarks.getAttribute("NAME");
						{
							// 空の場合があるのでnullチェックしておく
							Element elemText = (Element) elemRemarks.getElementsByTagName("TEXT").item(0);
							if( elemText != null && elemText.getFirstChild() != null){
								remark.text = getNodeValue(elemText);
							}
						}
						{
							// 空の場合があるのでnullチェックしておく
							Element elemImage = (Element) elemRemarks.getElementsByTagName("IMAGE").item(0);
							if( elemImage != null ){
								remark.imageUrl = elemImage.getAttribute("URL");
							}
						}
						data.remarksList.add(remark);
					}
				}
			}
		}
		// /ROOT/BANNER (バナー枠データ)
		{
			Element elemRoot = (Element) e.getElementsByTagName("BANNER").item(0);
			// getElementsByTagName searches the whole subtree, so only the first BANNER in
			// document order is checked. It is taken only if its parent is ROOT.
			if (elemRoot != null && elemRoot.getParentNode().getNodeName().equals("ROOT")) {
				// バナーデータがある
				BannerData bannerData = new BannerData();
				bannerData.id = elemRoot.getAttribute("ID");
				bannerData.imageUrl = elemRoot.getAttribute("IMAGE_URL");
				bannerData.targetUrl = elemRoot.getAttribute("TARGET_URL");
				bannerData.name = elemRoot.getAttribute("NAME");
				bannerData.target = elemRoot.getAttribute("TARGET");
				bannerData.categoryId = elemRoot.getAttribute("CATEGORY_ID");
				bannerData.contentId = elemRoot.getAttribute("CONTENT_ID");
				bannerData.specialEventId = elemRoot.getAttribute("SPECIAL_EVENT_ID");
				bannerData.itemId = elemRoot.getAttribute("ITEM_ID");

				Element elemBannerRequest = (Element) elemRoot.getElementsByTagName("REQUEST").item(0);
				if( elemBannerRequest != null ){
					bannerData.paramName = elemBannerRequest.getAttribute("PARAM_NAME");
					bannerData.paramValue = elemBannerRequest.getAttribute("PARAM_VALUE");
				}
				data.bannerData = bannerData;
			}
		}
		// weather
		{
			Element elemWeatherList = (Element) e.getElementsByTagName("WEATHER_LIST").item(0);
			if (elemWeatherList != null) {
				// The list exists, possibly empty, whenever WEATHER_LIST is present, and stays
				// null when it is absent. Each WEATHER must have AREA, TEMPERATURE and RAIN, or a
				// NullPointerException is thrown. HUMIDITY is optional.
				data.weatherList = new ArrayList<CategoryDetailWeatherData>();
				NodeList nodeWeatherList = elemWeatherList.getElementsByTagName("WEATHER");
				for (int i = 0; i < nodeWeatherList.getLength(); i++) {
					CategoryDetailWeatherData weather = new CategoryDetailWeatherData();
					Element elemWeather = (Element) nodeWeatherList.item(i);
					weather.title = elemWeather.getAttribute("TITLE");
					weather.item.weatherCodeNative = (elemWeather.getAttribute("WEATHER_CODE_NATIVE"));
					{
						Element elemArea = (Element) elemWeather.getElementsByTagName("AREA").item(0);
						weather.item.areaCode = (elemArea.getAttribute("AREA"));
						String strAreaName = (elemArea.getAttribute("AREA_NAME"));
						String strAreaNameMm = (elemArea.getAttribute("AREA_NAME_MM"));
						weather.item.areaName = MyApplication.selectLang(strAreaName, strAreaNameMm);
					}
					{
						Element elemTemperature = (Element) elemWeather.getElementsByTagName("TEMPERATURE").item(0);
						weather.item.max = (elemTemperature.getAttribute("MAX"));
						weather.item.min = (elemTemperature.getAttribute("MIN"));
						weather.item.temp = (elemTemperature.getAttribute("VALUE"));
					}
					{
						Element elemRain = (Element) elemWeather.getElementsByTagName("RAIN").item(0);
						weather.item.rain = (elemRain.getAttribute("PERCENT"));
					}
					{
						Element elemHumidity = (Element) elemWeather.getElementsByTagName("HUMIDITY").item(0);
						if( elemHumidity != null){
							weather.item.humidity = (elemHumidity.getAttribute("VALUE"));
						}else{
							// 湿度がない場合は"-"表示
							weather.item.humidity = "-";
						}
					}
					// The base is derived from weatherCodeNative, so the code must be read before
					// this line.
					weather.item.base = WeatherManager.getWeatherBase(weather.item.weatherCodeNative);
					data.weatherList.add(weather);
				}
			}
		}
		// ADD_INFO_LIST
		boolean detailListFlag = false;
		{
			Element elemAddInfoList = (Element) e.getElementsByTagName("ADD_INFO_LIST").item(0);
			if (elemAddInfoList != null) {
				// addInfoList exists, possibly empty, whenever ADD_INFO_LIST is present. Each
				// entry's optional parts stay null when their element is absent.
				data.addInfoList = new ArrayList<AddInfoData>();
				NodeList nodeAddInfoList = elemAddInfoList.getElementsByTagName("ADD_INFO");
				for (int i = 0; i < nodeAddInfoList.getLength(); i++) {
					AddInfoData adddata = new AddInfoData();
					Element elemAddInfo = (Element) nodeAddInfoList.item(i);
					adddata.name = elemAddInfo.getAttribute("NAME");
					adddata.type = elemAddInfo.getAttribute("TYPE");
					adddata.color = getCategoryColor2(elemAddInfo.getAttribute("COLOR"));
					{
						Element elemText = (Element) elemAddInfo.getElementsByTagName("TEXT").item(0);
						if (elemText != null && elemText.getFirstChild() != null) {
							adddata.text = getNodeValue(elemText);
						}
					}
					{
						Element elemIcon = (Element) elemAddInfo.getElementsByTagName("ICON").item(0);
						if( elemIcon != null){
							adddata.iconUrl = elemIcon.getAttribute("URL");
						}
					}
					{
						Element elemDetailInfoList = (Element) elemAddInfo.getElementsByTagName("DETAIL_INFO_LIST").item(0);
						if( elemDetailInfoList != null ){
							// detailInfoList exists whenever DETAIL_INFO_LIST is present, even
							// with no DETAIL_INFO.
							adddata.detailInfoList = new ArrayList<DetailInfoData>();
							NodeList nodeDetailInfoList = elemDetailInfoList.getElementsByTagName("DETAIL_INFO");
							for(int j = 0; j < nodeDetailInfoList.getLength(); j++){
								DetailInfoData detauldata = new DetailInfoData();
								Element elemDetailInfo = (Element) nodeDetailInfoList.item(j);
								detauldata.name = elemDetailInfo.getAttribute("NAME");
								{
									Element elemText = (Element) elemDetailInfo.getElementsByTagName("TEXT").item(0);
									if( elemText != null && elemText.getFirstChild() != null){
										detauldata.text = getNodeValue(elemText);
									}
								}
								adddata.detailInfoList.add(detauldata);
							}
						}
					}
					{
						Element elemImageList = (Element) elemAddInfo.getElementsByTagName("IMAGE_LIST").item(0);
						if( elemImageList != null){
							adddata.imageList = new ArrayList<DetailImageData>();
							NodeList nodeImageList = elemImageList.getElementsByTagName("IMAGE");
							for(int j = 0; j < nodeImageList.getLength(); j++){
								DetailImageData image = new DetailImageData();
								Element elemImage = (Element) nodeImageList.item(j);
								image.url = elemImage.getAttribute("URL");
								{
									Element elemCaption = (Element) elemImage.getElementsByTagName("CAPTION").item(0);
									image.caption = getNodeValue(elemCaption);
								}
								adddata.imageList.add(image);
							}
							// Once any ADD_INFO has an IMAGE_LIST, even an empty one, the
							// top-level IMAGE_LIST is ignored and data.imageList stays null.
							detailListFlag = true;
						}
					}
					{
						Element elemTarget = (Element) elemAddInfo.getElementsByTagName("TARGET").item(0);
						if( elemTarget != null){
							adddata.targetUrl = elemTarget.getAttribute("URL");
						}
					}
					{
						Element elemSpot = (Element) elemAddInfo.getElementsByTagName("SPOT").item(0);
						if( elemSpot != null){
							SpotData.SpotParseData spotData = new SpotData.SpotParseData();
							// The SPOT element carries only a point, so the list-level fields are
							// filled with fixed defaults before parse_spot reads the point.
							spotData.version = 1;
							spotData.apiVersion = "";
							spotData.name = "";
							spotData.id = "";
							spotData.expireLimit = "";
							spotData.baseUrl = "";
							spotData.logoRequest = "";
							spotData.logoCacheName = "";
							spotData.headerTextColor = 0;	// 透明色
							spotData.headerBackColor = 0;	// 透明色
							spotData.listTextColor = 0;		// 透明色
							spotData.listBackColor = 0;		// 透明色
							SpotData.PointParseData pointData = SpotData.parse_spot(elemSpot, null,spotData);
							// Each SPOT yields a spot list with exactly one point.
							spotData.pointList.add(pointData);
							adddata.spotData = spotData;
							// This SpotParseData object is shared between the ADD_INFO entry and
							// data. When several ADD_INFO entries have SPOT, data.spotData ends up
							// as the last one.
							data.spotData = spotData;
						}
					}
					{
						Element elemVideo = (Element) elemAddInfo.getElementsByTagName("VIDEO").item(0);
						if (elemVideo != null) {
							adddata.videoUrl = elemVideo.getAttribute("URL");
						}
					}
					{
						Element elemPicture = (Element) elemAddInfo.getElementsByTagName("PICTURE").item(0);
						if (elemPicture != null) {
							adddata.pictureName = elemPicture.getAttribute("NAME");
							adddata.pictureUrl = elemPicture.getAttribute("URL");
						}
					}
					{
						Element elemItem = (Element) elemAddInfo.getElementsByTagName("ITEM").item(0);
						if (elemItem != null) {
							adddata.itemId = elemItem.getAttribute("ID");
						}
					}
					{
						// urlスキーム情報
						Element elemUrlScheme = (Element) elemAddInfo.getElementsByTagName("URL_SCHEME").item(0);
						if (elemUrlScheme != null) {
							// Both URL and ANDROID_PACKAGE_NAME are read whenever URL_SCHEME is
							// present.
							Element elUrl = (Element) elemUrlScheme.getElementsByTagName("URL").item(0);
							adddata.urlScheme = getNodeValue(elUrl);
							Element elPname = (Element) elemUrlScheme.getElementsByTagName("ANDROID_PACKAGE_NAME").item(0);
							adddata.packageName = getNodeValue(elPname);
						}
					}
					{
						Element elemArticle = (Element) elemAddInfo.getElementsByTagName("ARTICLE").item(0);
						if (elemArticle != null) {
							adddata.article_target = elemArticle.getAttribute("TARGET");
							adddata.article_category = elemArticle.getAttribute("CATEGORY");
							adddata.article_id = elemArticle.getAttribute("ID");
							{
								Element elemRequest = (Element) elemArticle.getElementsByTagName("REQUEST").item(0);
								if( elemRequest != null ){
									adddata.article_param_name = elemRequest.getAttribute("PARAM_NAME");
									adddata.article_param_value = elemRequest.getAttribute("PARAM_VALUE");
								}
							}
						}
					}
					data.addInfoList.add(adddata);
				}
			}
		}
		// /ROOT/CUSTOM_TAG_LIST
		{
			Element nodeRefer1 = (Element) e.getElementsByTagName("CUSTOM_TAG_LIST").item(0);
			if( nodeRefer1 != null){
				NodeList elemItemList = nodeRefer1.getElementsByTagName("CUSTOM_TAG");
				if( elemItemList != null && elemItemList.getLength() > 0){
					// New custom tags are appended to any list already present rather than
					// replacing it. Every CUSTOM_TAG must have a REQUEST child, or a
					// NullPointerException is thrown. id, lockFlag and color are not set here.
					if( data.customTagList == null ){
						data.customTagList = new ArrayList<CustomTagData>();
					}
					for( int j = 0 ; j < elemItemList.getLength() ; j++ ){
						Element elemCustomTag = (Element) elemItemList.item(j);
						CustomTagData customTag = new CustomTagData();
						customTag.name = elemCustomTag.getAttribute("NAME");
						customTag.target = elemCustomTag.getAttribute("TARGET");
						Element elemRequest = (Element) elemCustomTag.getElementsByTagName("REQUEST").item(0);
						customTag.paramName = elemRequest.getAttribute("PARAM_NAME");
						customTag.paramValue = elemRequest.getAttribute("PARAM_VALUE");
						data.customTagList.add(customTag);
					}
				}
			}
		}
		// ADD_INFOに画像リストがなかった場合のみ、こちらのIMAGE_LISTを使う
		if( detailListFlag == false ){
			// 画像リストがある場合
			Element elemImageList = (Element) e.getElementsByTagName("IMAGE_LIST").item(0);
			// This is the first IMAGE_LIST found anywhere under e, in document order. imageList
			// stays null when it has no IMAGE children.
			if (elemImageList != null) {
				NodeList nodeImageList = elemImageList.getElementsByTagName("IMAGE");
				if (nodeImageList != null && nodeImageList.getLength() > 0) {
					data.imageList = new ArrayList<DetailImageData>();
					for (int i = 0; i < nodeImageList.getLength(); i++) {
						DetailImageData image = new DetailImageData();
						Element elemImage = (Element) nodeImageList.item(i);
						image.url = elemImage.getAttribute("URL");
						{
							Element elemCaption = (Element) elemImage.getElementsByTagName("CAPTION").item(0);
							image.caption = getNodeValue(elemCaption);
						}
						data.imageList.add(image);
					}
				}
			}
		}
		// EVENT
		{
			Element elemEvent = (Element) e.getElementsByTagName("EVENT").item(0);
			if (elemEvent != null) {
				DetailEventData event = new DetailEventData();

				{
					Element elemEventDateList = (Element)elemEvent.getElementsByTagName("EVENT_DATE_LIST").item(0);
					// An EVENT element must contain EVENT_DATE_LIST, or this throws
					// NullPointerException. dateList stays null when there is no EVENT_DATE.
					NodeList nodeEventDateList = elemEventDateList
							.getElementsByTagName("EVENT_DATE");
					if (nodeEventDateList != null
							&& nodeEventDateList.getLength() > 0) {
						event.dateList = new ArrayList<String>();
						for (int i = 0; i < nodeEventDateList.getLength(); i++) {
							Element elemEventDate =(Element) nodeEventDateList
									.item(i);
							String start = elemEventDate.getAttribute("START");
							String end = elemEventDate.getAttribute("END");
							{
								Calendar cal1 = DateUtl.strToCal(start, "yyyyMMdd");
								Calendar cal2 = DateUtl.strToCal(end, "yyyyMMdd");
								// END is made inclusive by moving the limit one day past it. Equal
								// START and END give one entry, and an END one day later gives
								// two. If END is before START, nothing is added. Overlapping
								// EVENT_DATE ranges add duplicate days.
								cal2.add(Calendar.DATE, 1);
								while( cal1.before(cal2)==true ){
									String buf = DateUtl.calToStr(cal1, "yyyyMMdd");
									event.dateList.add(buf);
									cal1.add(Calendar.DATE, 1);
								}
							}
						}
					}
				}
				{
					Element elemCaption = (Element) elemEvent.getElementsByTagName("CAPTION").item(0);
					event.caption = getNodeValue(elemCaption);
				}
				{
					Element elemCaptionDone = (Element) elemEvent.getElementsByTagName("CAPTION_DONE").item(0);
					event.captionDone = getNodeValue(elemCaptionDone);
				}
				data.eventData = event;
			}
		}
		// Twitter
		{
			Element elemTwitter = (Element) e.getElementsByTagName("TWITTER").item(0);
			if (elemTwitter != null) {
				TwitterData twitter = new TwitterData();
				{
					Element elemOfficial = (Element) elemTwitter.getElementsByTagName("OFFICIAL").item(0);
					if (elemOfficial != null) {
						// Display is on only when DISP is exactly "1". A missing DISP attribute
						// gives "" and so false.
						String officialDispFlag = elemOfficial.getAttribute("DISP");
						twitter.officialDispFlag = "1".equals(officialDispFlag);
						twitter.officailSearchWord = elemOfficial.getAttribute("SEARCH_WORD");
					}
				}
				{
					Element elemCommon = (Element) elemTwitter.getElementsByTagName("COMMON").item(0);
					if (elemCommon != null) {
						String commonDispFlag = elemCommon.getAttribute("DISP");
						twitter.commonDispFlag = "1".equals(commonDispFlag);
						twitter.commonHashTag = elemCommon.getAttribute("HASH_TAG");
					}
				}
				// twitterData is set whenever TWITTER is present, even with neither child. In that
				// case both flags are false and both strings are null.
				data.twitterData = twitter;
			}
		}
		// movie
		if( data.movieFlag == true ){
			// 映画データ
			Element elmMovieInfo = (Element) e.getElementsByTagName("MOVIE_INFO").item(0);
			if( elmMovieInfo !=null){
				MovieData movieData = new MovieData();
				{
					Element elm = (Element) elmMovieInfo.getElementsByTagName("COPYRIGHT").item(0);
					if( elm != null && elm.getFirstChild() != null){
						movieData.copyright = getNodeValue(elm);
					}
				}
				{
					Element elm = (Element) elmMovieInfo.getElementsByTagName("RELEASE_DATE").item(0);
					if( elm != null && elm.getFirstChild() != null){
						movieData.releaseDate = getNodeValue(elm);
					}
				}
				{
					Element elm = (Element) elmMovieInfo.getElementsByTagName("RELEASE_DATE_TEXT").item(0);
					if( elm != null && elm.getFirstChild() != null){
						movieData.releaseDateText = getNodeValue(elm);
					}
				}
				{
					Element elm = (Element) elmMovieInfo.getElementsByTagName("TRAILER_MP4_URL").item(0);
					if( elm != null && elm.getFirstChild() != null){
						movieData.mp4Url = getNodeValue(elm);
					}
				}
				{
					Element elm = (Element) elmMovieInfo.getElementsByTagName("PLOT").item(0);
					if( elm != null && elm.getFirstChild() != null){
						movieData.plot = getNodeValue(elm);
					}
				}
				{
					Element elm = (Element) elmMovieInfo.getElementsByTagName("GENRE_NAME").item(0);
					if( elm != null && elm.getFirstChild() != null){
						movieData.genreName = getNodeValue(elm);
					}
				}
				{
					Element elm = (Element) elmMovieInfo.getElementsByTagName("PRODUCTION_DATE").item(0);
					if( elm != null && elm.getFirstChild() != null){
						movieData.productionDate = getNodeValue(elm);
					}
				}
				{
					Element elm = (Element) elmMovieInfo.getElementsByTagName("COUNTRY").item(0);
					if( elm != null && elm.getFirstChild() != null){
						movieData.country = getNodeValue(elm);
					}
				}
				{
					Element elm = (Element) elmMovieInfo.getElementsByTagName("DISTRIBUTOR").item(0);
					if( elm != null && elm.getFirstChild() != null){
						movieData.distributor = getNodeValue(elm);
					}
				}
				{
					Element elm = (Element) elmMovieInfo.getElementsByTagName("RUNNING_TIME_MINU").item(0);
					if( elm != null && elm.getFirstChild() != null){
						movieData.runningTimeMinutes = getNodeValue(elm);
					}
				}
				{
					Element elm = (Element) elmMovieInfo.getElementsByTagName("OFFICIAL_SITE_URL").item(0);
					if( elm != null && elm.getFirstChild() != null){
						movieData.officialSiteUrl = getNodeValue(elm);
					}
				}
				{
					Element elm = (Element) elmMovieInfo.getElementsByTagName("ON_SCREEN_F").item(0);
					if( elm != null && elm.getFirstChild() != null){
						// onScreenFlag is true only for the exact text "1". It stays false when
						// ON_SCREEN_F is absent or empty.
						movieData.onScreenFlag = "1".equals(getNodeValue(elm));
					}
				}
				data.movieData = movieData;
			}
		}
		// get
		{
			// Only one get entry is used. The priority is SPECIAL_SPOT, then TOUR, then CALENDAR,
			// then SEAL_LIST, and the first one found returns data at once. When any of them is
			// found, parseShopItem at the end is never reached and shopItemList keeps its prior
			// value.
			Element elmGetInfo = (Element) e.getElementsByTagName("GET_INFO").item(0);
			if( elmGetInfo != null){
				{
					Element elmSpecialSpot = (Element) elmGetInfo.getElementsByTagName("SPECIAL_SPOT").item(0);
					if( elmSpecialSpot != null){
						data.getId = elmSpecialSpot.getAttribute(("ID"));
						data.getName = elmSpecialSpot.getAttribute(("NAME"));
						data.getEffectImageUrl = elmSpecialSpot.getAttribute(("EFFECT_IMAGE_URL"));
						// getType records which kind matched: 0 for SPECIAL_SPOT, 1 for TOUR, 2
						// for CALENDAR and 7 for SEAL_LIST.
						data.getType = 0;
						{
							Element elmText = (Element) elmSpecialSpot.getElementsByTagName("TEXT").item(0);
							// TEXT, IMAGE, CAPTION and CAPTION_DONE are required here, and each
							// text element must have a child node. Otherwise a
							// NullPointerException is thrown before data is returned.
							data.getText = elmText.getFirstChild().getNodeValue();
						}
						{
							Element elmImage = (Element) elmSpecialSpot.getElementsByTagName("IMAGE").item(0);
							data.getImageUrl = elmImage.getAttribute(("URL"));
						}
						{
							Element elmCaption = (Element) elmSpecialSpot.getElementsByTagName("CAPTION").item(0);
							data.getCaption = elmCaption.getFirstChild().getNodeValue();
						}
						{
							Element elmCaptionDone = (Element) elmSpecialSpot.getElementsByTagName("CAPTION_DONE").item(0);
							data.getCaptionDone = elmCaptionDone.getFirstChild().getNodeValue();
						}
						// Returning here skips TOUR, CALENDAR, SEAL_LIST and parseShopItem.
						return data;
					}
				}
				{
					// ツアー(get)
					Element elmTour = (Element) elmGetInfo.getElementsByTagName("TOUR").item(0);
					if( elmTour != null){
						data.getId = elmTour.getAttribute(("ID"));
						data.getName = elmTour.getAttribute(("NAME"));
						data.getEffectImageUrl = elmTour.getAttribute(("EFFECT_IMAGE_URL"));
						data.getType = 1;
						{
							Element elmText = (Element) elmTour.getElementsByTagName("TEXT").item(0);
							data.getText = elmText.getFirstChild().getNodeValue();
						}
						{
							Element elmImage = (Element) elmTour.getElementsByTagName("IMAGE").item(0);
							data.getImageUrl = elmImage.getAttribute(("URL"));
						}
						{
							Element elmCaption = (Element) elmTour.getElementsByTagName("CAPTION").item(0);
							data.getCaption = elmCaption.getFirstChild().getNodeValue();
						}
						{
							Element elmCaptionDone = (Element) elmTour.getElementsByTagName("CAPTION_DONE").item(0);
							data.getCaptionDone = elmCaptionDone.getFirstChild().getNodeValue();
						}
						return data;
					}
				}
				{
					// カレンダー(get)
					Element elmTour = (Element) elmGetInfo.getElementsByTagName("CALENDAR").item(0);
					if( elmTour != null){
						data.getId = elmTour.getAttribute(("ID"));
						data.getName = elmTour.getAttribute(("NAME"));
						data.getEffectImageUrl = elmTour.getAttribute(("EFFECT_IMAGE_URL"));
						data.getType = 2;
						{
							Element elmText = (Element) elmTour.getElementsByTagName("TEXT").item(0);
							data.getText = elmText.getFirstChild().getNodeValue();
						}
						{
							Element elmImage = (Element) elmTour.getElementsByTagName("IMAGE").item(0);
							data.getImageUrl = elmImage.getAttribute(("URL"));
						}
						{
							Element elmCaption = (Element) elmTour.getElementsByTagName("CAPTION").item(0);
							data.getCaption = elmCaption.getFirstChild().getNodeValue();
						}
						{
							Element elmCaptionDone = (Element) elmTour.getElementsByTagName("CAPTION_DONE").item(0);
							data.getCaptionDone = elmCaptionDone.getFirstChild().getNodeValue();
						}
						return data;
					}
				}
				
				{
					// シール
					Element elmSeal = (Element) elmGetInfo.getElementsByTagName("SEAL_LIST").item(0);
					if( elmSeal != null ){
						Element elm;
						data.getId = elmSeal.getAttribute(("ID"));
						data.getName = elmSeal.getAttribute(("NAME"));
						data.getEffectImageUrl = elmSeal.getAttribute(("EFFECT_IMAGE_URL"));
						data.getType = 7;
						elm = (Element) elmSeal.getElementsByTagName("CAPTION").item(0);
						data.getCaption = elm.getFirstChild().getNodeValue();
			    		elm = (Element) elmSeal.getElementsByTagName("CAPTION_DONE").item(0);
			    		data.getCaptionDone = elm.getFirstChild().getNodeValue();
			    		
			    		// getSealList stays null when there is no SEAL element. Otherwise it holds
			    		// the IDs in document order, and duplicates are kept.
			    		NodeList nodeSeal = elmSeal.getElementsByTagName("SEAL");
				    	if( nodeSeal != null && nodeSeal.getLength() > 0 ){
				    		data.getSealList = new ArrayList<String>();
				    		for(int i = 0 ; i < nodeSeal.getLength() ; i++ ){
				    			elm = (Element) nodeSeal.item(i);
					    		String sealId = elm.getAttribute(("ID"));
					    		data.getSealList.add(sealId);
				    		}
				    	}
						return data;
					}
				}
			}
		}

		// 店舗/スポット情報リストの解析
		data.shopItemList = parseShopItem(e);

		return data;
	}

}
