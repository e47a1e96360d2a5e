package com.renvimex.walkertouch;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * ActivityGroup that drills down by building a new view, adding a topic entry, making the view
 * current with updateNextView and sliding it in from the right.
 */
public class TopPageActivity extends ActivityGroup
		implements MainTabActivity.TabCallback, Animation.AnimationListener {

	private FrameLayout frame;

	private Runnable afterGetEffectRunnable;
	private Runnable afterItemInfoRunnable;

	private ArrayList<TopicListItem> currentTopicList;

	public static AlertDialog progressDialog = null;
	/**
	 * Shared tap guard: click handlers return while this is set or the progress dialog is showing,
	 * and set it before starting a transition, so a second tap is ignored until it is cleared.
	 */
	public static boolean scrollFlag = false;

	private Handler handler;

	private FrameLayout layout2;
	private FrameLayout currentView;
	
	private int width;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1 and 6 act whatever the result code is, and 6 sets the item flag even when no
		// runnable is waiting; only code 8 checks for RESULT_OK.
		switch(requestCode) {
		case 0:
			if(frame != null)
				updateWeatherView(frame.findViewById(R.id.top_weather_layout));
			break;

		case 1:
			// Posting defers the runnable until after onActivityResult has returned.
			if(afterGetEffectRunnable != null)
				handler.post(afterGetEffectRunnable);
			break;

		case 6:
			PreferenceManager.setItemGetFlag(true);
			if(afterItemInfoRunnable != null) {
				handler.post(afterItemInfoRunnable);
			}
			break;

		case 8:
			if(resultCode == RESULT_OK) {
				// Both extras must be non-empty, or nothing is searched.
				final String word = data.getStringExtra("word");
				final String specialEventId = data.getStringExtra("specialEventId");
				if(!TextUtils.isEmpty(word) && !TextUtils.isEmpty(specialEventId)) {
					log.i("specialEventId=" + specialEventId);
					log.i("s=" + word);
					special_search(specialEventId, word, false);
				}
			}
			break;
		}
	}

	private static class MovieGenreData {
		private String genreId, genreName;
		private int color;

		private MovieGenreData(String genreId, String genreName, int color) {
			this.genreId = genreId;
			this.genreName = genreName;
			this.color = color;
		}
	}

	private void onMovieGenreClick(final MovieGenreData data, String url) {
		// The genre goes into the base url before paging is added, so the url passed last keeps
		// genre_id but not page, num or the device id.
		url += "&genre_id=" + data.genreId;

		categorySearch(url + "&page=" + 1 + "&num=" + 10
				+ MyApplication.getDeviceIdRequestParam(),
				data.genreName, "color_02", 0, false, 1, url, true);
	}

	private void addParamAndCategorySearch(String title, String param,
			String targetUrl, String color, boolean recordFlag, boolean searchCategoryInTitle) {
		String apiUrl = targetUrl;
		// Kept without page, num or the device id; for a param of "&area=5" it is targetUrl +
		// "&area=5", while apiUrl also gets "&page=1&num=10" and the device id param.
		String unEncodedUrl = apiUrl + param;

		apiUrl += param + "&page=" + 1 + "&num=" + 10
			+ MyApplication.getDeviceIdRequestParam();

		// A null color inherits the color of the last topic, so currentTopicList must not be empty
		// here.
		if(color == null) {
			TopicListItem currentTopic = currentTopicList.get(currentTopicList.size() - 1);
			color = currentTopic.getColor();
		}

		categorySearch(apiUrl, title, color, 0, false, 1, unEncodedUrl, recordFlag, searchCategoryInTitle);
	}

	// XMLからカテゴリ検索のレスポンスを解析
	private CategorySearchData parseCategorySearchList(Element doc) {
		CategorySearchData data = new CategorySearchData();

		// Any exception stops parsing, and the fields and items filled so far are still returned.
		try {

			// ランキング有無
			Element ele = (Element) doc.getElementsByTagName("RANKING_FLAG").item(0);
			if(ele != null && ele.getFirstChild() != null) {
				// 0以外ならランキングあり
				data.rankingFlag = !"0".equals(ele.getFirstChild().getNodeValue());
			}

			// This parser always leaves the genre hidden.
			data.genreDispFlag = false;

			ele = (Element) doc.getElementsByTagName("LIST_DESCRIPTION").item(0);
			if(ele != null && ele.getFirstChild() != null) {
				data.listDescription = ele.getFirstChild().getNodeValue();
			}

			ele = (Element) doc.getElementsByTagName("SORT_TEXT").item(0);
			if(ele != null && ele.getFirstChild() != null) {
				data.sortText = ele.getFirstChild().getNodeValue();
			}

			ele = (Element) doc.getElementsByTagName("BANNER").item(0);
			if(ele != null) {
				BannerData bannerData = new BannerData();

				bannerData.id = ele.getAttribute("ID");
				bannerData.imageUrl = ele.getAttribute("IMAGE_URL");
				bannerData.targetUrl = ele.getAttribute("TARGET_URL");

				bannerData.name = ele.getAttribute("NAME");
				bannerData.target = ele.getAttribute("TARGET");
				bannerData.categoryId = ele.getAttribute("CATEGORY_ID");
				bannerData.contentId = ele.getAttribute("CONTENT_ID");
				bannerData.specialEventId = ele.getAttribute("SPECIAL_EVENT_ID");
				bannerData.itemId = ele.getAttribute("ITEM_ID");

				Element requestEle = (Element) ele.getElementsByTagName("REQUEST").item(0);
				if(requestEle != null) {
					bannerData.paramName = requestEle.getAttribute("PARAM_NAME");
					bannerData.paramValue = requestEle.getAttribute("PARAM_VALUE");
				}

				data.bannerData = bannerData;
			}

			ele = (Element) doc.getElementsByTagName("TOP_IMAGE").item(0);
			if(ele != null) {
				data.topImageUrl = ele.getAttribute("URL");
				// getAttribute gives an empty string for an absent attribute, hence the length
				// check; a non-numeric size throws and ends the parse.
				if(ele.getAttribute("WIDTH") != null && ele.getAttribute("WIDTH").length() > 0) {
					data.topImageWidth = Integer.parseInt(ele.getAttribute("WIDTH"));
				}
				if(ele.getAttribute("HEIGHT") != null && ele.getAttribute("HEIGHT").length() > 0) {
					data.topImageHeight = Integer.parseInt(ele.getAttribute("HEIGHT"));
				}
			}

			ele = (Element) doc.getElementsByTagName("TAG_LIST").item(0);
			if(ele != null) {
				NodeList nodeList = ele.getElementsByTagName("TAG");
				if(nodeList != null && nodeList.getLength() > 0) {
					if(data.tagList == null) {
						data.tagList = new ArrayList<>();
					}

					for(int i = 0; i < nodeList.getLength(); i++) {
						CustomTagData tagData = new CustomTagData();

						Element tagEle = (Element) nodeList.item(i);
						tagData.name = tagEle.getAttribute("NAME");

						// A missing COLOR falls back to gray; Color.parseColor throws on a format
						// it does not know, which ends the parse.
						if(TextUtils.isEmpty(tagEle.getAttribute("COLOR")))
							tagData.color = Color.GRAY;
						else
							tagData.color = Color.parseColor(tagEle.getAttribute("COLOR"));

						tagData.target = tagEle.getAttribute("TARGET");

						Element requestEle = (Element) tagEle.getElementsByTagName("REQUEST")
								.item(0);

						// Each TAG needs a REQUEST child; without one, parsing stops here and the
						// remaining tags and all DATA items are lost.
						tagData.paramName = requestEle.getAttribute("PARAM_NAME");
						tagData.paramValue = requestEle.getAttribute("PARAM_VALUE");

						data.tagList.add(tagData);
					}
				}
			}

			// DATA_LIST is required; without it itemList stays empty.
			ele = (Element) doc.getElementsByTagName("DATA_LIST").item(0);
			NodeList dataList = ele.getElementsByTagName("DATA");

			for(int i = 0; i < dataList.getLength(); i++) {
				CategorySearchItem ci = new CategorySearchItem();

				Element e = (Element) dataList.item(i);
				ci.categoryId = e.getAttribute("CATEGORY_ID");
				ci.contentId = e.getAttribute("CONTENT_ID");
				ci.name = e.getAttribute("NAME");
				ci.target = e.getAttribute("TARGET");
				ci.target_url = e.getAttribute("TARGET_URL");
				ci.specilaEventId = e.getAttribute("SPECIAL_EVENT_ID");

				Element requestEle = (Element) e.getElementsByTagName("REQUEST").item(0);
				if(requestEle != null) {
					ci.paramName = requestEle.getAttribute("PARAM_NAME");
					ci.paramValue = requestEle.getAttribute("PARAM_VALUE");
				}

				// Each DATA needs an IMAGE child, or parsing stops at that item.
				ele = (Element) e.getElementsByTagName("IMAGE").item(0);
				ci.imageUrl = ele.getAttribute("URL");

				ele = (Element) e.getElementsByTagName("TEXT").item(0);
				ci.text = getNodeValue(ele);

				Element textHeadEle = (Element) e.getElementsByTagName("TEXT_HEAD").item(0);
				if(textHeadEle != null) {
					ci.textHeadData = new TextHeadData();
					ci.textHeadData.text = textHeadEle.getAttribute("TEXT");
					// The head text defaults to red when no COLOR is given.
					if(TextUtils.isEmpty(textHeadEle.getAttribute("COLOR")))
						ci.textHeadData.color = Color.RED;
					else
						ci.textHeadData.color = Color.parseColor(textHeadEle.getAttribute("COLOR"));
				}

				ele = (Element) e.getElementsByTagName("TWITTER").item(0);
				if(ele != null) {
					TwitterData twitterData = new TwitterData();

					Element officialEle = (Element) ele.getElementsByTagName("OFFICIAL").item(0);
					if(officialEle != null) {
						// Only "1" turns the display on; any other value, or an absent DISP,
						// leaves it off.
						twitterData.officialDispFlag = "1".equals(officialEle.getAttribute("DISP"));
						twitterData.officailSearchWord = officialEle.getAttribute("SEARCH_WORD");
					}

					Element commonEle = (Element) ele.getElementsByTagName("COMMON").item(0);
					if(commonEle != null) {
						twitterData.commonDispFlag = "1".equals(commonEle.getAttribute("DISP"));
						twitterData.commonHashTag = commonEle.getAttribute("HASH_TAG");
					}

					ci.twitterData = twitterData;
				}

				Element specialSpotEle = (Element) e.getElementsByTagName(
						"SPECIAL_SPOT").item(0);
				if(specialSpotEle != null) {
					ci.specialSpotId = specialSpotEle.getAttribute("ID");
					ci.specialSpotFlag = true;
				}

				Element tourEle = (Element) e.getElementsByTagName("TOUR").item(0);
				if(tourEle != null) {
					ci.tourId = tourEle.getAttribute("ID");
					ci.tourFlag = true;
				}

				Element calendarEle = (Element) e.getElementsByTagName("CALENDAR").item(0);
				if(calendarEle != null) {
					ci.calendarId = calendarEle.getAttribute("ID");
					ci.calendarFlag = true;
				}

				Element referrerEle = (Element) e.getElementsByTagName(
						"REFERRER").item(0);
				if(referrerEle != null) {
					ci.referrer = getNodeValue(referrerEle);
				}

				// Added only after every field has parsed, so a failing DATA is never half-added.
				data.itemList.add(ci);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	// カテゴリ検索のレスポンスを解析 areaの配列を解析
	private ArrayList<RegionData> parseCategoryAreaData(Element doc) {
		ArrayList<RegionData> list = new ArrayList<>();

		try {
			// Each AREA_LIST is one region; EVENT_COUNT must be an integer at both levels, or that
			// region and all later ones are dropped.
			NodeList nodeList = doc.getElementsByTagName("AREA_LIST");

			for(int i = 0; i < nodeList.getLength(); i++) {
				RegionData data = new RegionData();
				Element areaListEle = (Element) nodeList.item(i);
				data.regionId = areaListEle.getAttribute("ID");
				data.eventCount = Integer.parseInt(areaListEle.getAttribute("EVENT_COUNT"));

				data.regionName = getNodeValue((Element) areaListEle.getElementsByTagName("NAME").item(0));

				NodeList areaListNode = areaListEle.getElementsByTagName("AREA");
				for(int j = 0; j < areaListNode.getLength(); j++) {
					AreaData aData = new AreaData();
					Element areaEle = (Element) areaListNode.item(j);

					aData.areaId = areaEle.getAttribute("ID");
					aData.areaName = areaEle.getAttribute("NAME");
					aData.eventCount = Integer.parseInt(areaEle.getAttribute("EVENT_COUNT"));
					data.areaList.add(aData);
				}
				list.add(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	public void weather_area_select(String title, WeatherManager.WeatherList data, WeatherAreaView.Callback callback) {
		// Used only when the caller passes no callback; the weather layout passes its own.
		if(callback == null) {
			callback = new WeatherAreaView.Callback() {

				@Override
				public void onSelected(WeatherManager.WeatherItem item) {
					if(scrollFlag
							|| (progressDialog != null
							&& progressDialog.isShowing()))
						return;
					scrollFlag = true;
					showWeeklyWeather(item);
				}
			};
		}

		FrameLayout content = new FrameLayout(this);
		FrameLayout layout = new FrameLayout(this);
		content.addView(layout);

		WeatherAreaView v = new WeatherAreaView(this);
		v.onCreate(title, data, callback);
		layout.addView(v);

		String color = "color_04";

		addTopicListItem(title, color, 0);

		// The cast holds because layout was added to a FrameLayout, which gave it FrameLayout
		// params.
		FrameLayout.LayoutParams params =
				(FrameLayout.LayoutParams) layout.getLayoutParams();
		params.width = width;
		params.gravity = Gravity.TOP;
		layout.setLayoutParams(params);

		currentView = content;
		updateNextView(currentView);

		slideLeft();
	}

	private void showWeeklyWeather(WeatherManager.WeatherItem item) {
		final String url = MyApplication.getServerUrl("weather") + "?ctl=weather_weekly"
				+ "&area=" + item.areaCode + MyApplication.getDeviceIdRequestParam();

		FrameLayout content = new FrameLayout(this);
		FrameLayout layout = new FrameLayout(this);
		content.addView(layout);

		WeatherWeeklyView v = new WeatherWeeklyView(this);
		v.setId(2012);
		layout.addView(v);

		addTopicListItem(item.areaName + "の天気", "color_04", 0);

		FrameLayout.LayoutParams params =
				(FrameLayout.LayoutParams) layout.getLayoutParams();
		params.width = width;
		params.gravity = Gravity.TOP;
		layout.setLayoutParams(params);

		currentView = content;
		updateNextView(currentView);

		slideLeft();

		// 画面遷移の後に週間天気を取得
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new WeatherWeeklySearchTask(url).execute(new Void[0]);
			}
		}, 200);
	}

	private void setWeatherLayout(WeatherManager.WeatherData data) {
		// Does nothing until a view has been made current.
		if(currentView == null)
			return;

		WeatherManager.setWeatherLayout(this, new WeatherManager.Callback() {

			@Override
			public void onAreaClick(String title, int index, WeatherManager.WeatherList list) {
				if(scrollFlag
						|| (progressDialog != null
						&& progressDialog.isShowing()))
					return;
				scrollFlag = true;
				TopPageActivity.this.weather_area_select(title, list, new WeatherAreaView.Callback() {

					@Override
					public void onSelected(WeatherManager.WeatherItem item) {
						if(scrollFlag
								|| (progressDialog != null
								&& progressDialog.isShowing()))
							return;
						scrollFlag = true;
						TopPageActivity.this.showWeeklyWeather(item);
					}
				});
			}
		}, currentView, data);
	}

	private void showCategoryArea(String title, ArrayList<AreaData> list, final String baseUrl) {
		FrameLayout content = new FrameLayout(this);
		ScrollView scrollView = new ScrollView(this);
		content.addView(scrollView);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		scrollView.addView(layout);

		for(int i = 0; i < list.size(); i++) {
			final AreaData data = list.get(i);

			FrameLayout area = new FrameLayout(this);
			// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
			area.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

			TextView txt = new TextView(this);
			txt.setText(data.areaName + "(" + data.eventCount + "件)");
			txt.setTextSize(20);
			txt.setTextColor(Color.BLACK);

			FrameLayout.LayoutParams param;

			param = new FrameLayout.LayoutParams(-2, -2);
			param.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			// Margin scales with screen width; at 720 px it is 15 px.
			param.leftMargin = width / 48;
			area.addView(txt, param);

			// >
			ChevronView chev = new ChevronView(this, 18, 0);
			chev.setTextColor(Color.BLACK);

			param = new FrameLayout.LayoutParams(-2, -1);
			param.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			param.rightMargin = 8;
			area.addView(chev, param);

			View btn = new View(this);
			area.addView(btn);
			btn.setClickable(true);
			btn.setBackgroundResource(R.drawable.normal_blue_selector);
			// getLayoutParams is only non-null after addView, so sizing follows adding. At a width
			// of 720 the row is 110 px high.
			btn.getLayoutParams().width = width;
			btn.getLayoutParams().height = (int) (width / 6.5f);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(scrollFlag
							|| (progressDialog != null
							&& progressDialog.isShowing()))
						return;
					scrollFlag = true;

					String action = "&area=" + data.areaId;
					// A null color makes the result inherit the color of the area list's topic.
					addParamAndCategorySearch(data.areaName, action, baseUrl, null, true, false);
				}
			});

			View bar = new View(this);

			layout.addView(area);
			layout.addView(bar);

			bar.setBackgroundColor(Color.GRAY);
			// Set after addView for the same reason as the button: the params exist only once the
			// bar is added.
			bar.getLayoutParams().width = -1;
			bar.getLayoutParams().height = (int) C.dpScale(1.0f);
		}

		ArrayList<TopicListItem> list2 = currentTopicList;
		// The color is read before addTopicListItem, so the area list takes the color of the topic
		// that opened it.
		TopicListItem topic = list2.get(list2.size() - 1);
		String color = topic.getColor();

		addTopicListItem(title, color, 0);

		FrameLayout.LayoutParams params =
				(FrameLayout.LayoutParams) scrollView.getLayoutParams();
		params.width = width;
		params.gravity = Gravity.TOP;
		// Leaves a top band of one eighth of the width; 90 px at a width of 720.
		params.topMargin = width / 8;
		scrollView.setLayoutParams(params);

		currentView = content;
		updateNextView(currentView);

		slideLeft();
	}

	private class RegionData {
		private String regionId, regionName;
		private int eventCount;
		private ArrayList<AreaData> areaList = new ArrayList<>();
	}

	private class AreaData {
		private String areaId, areaName;
		private int eventCount;
	}

	private class BannerData {
		private String id, imageUrl, targetUrl, name, target, categoryId, contentId, specialEventId,
		itemId;
		private String paramName, paramValue;
	}

	private class TextHeadData {
		private String text;
		private int color;
	}

	private class TwitterData {
		private boolean officialDispFlag;
		private String officailSearchWord;
		private boolean commonDispFlag;
		private String commonHashTag;
	}

	private static class CategorySearchData {
		private boolean rankingFlag = false, genreDispFlag = false;
		protected String listDescription, sortText;
		protected BannerData bannerData = null;
		protected String topImageUrl = null;
		protected int topImageWidth = 0, topImageHeight = 0;
		private ArrayList<CategorySearchItem> itemList = new ArrayList<>();
		protected ArrayList<CustomTagData> tagList = null;
	}

	private class CategorySearchItem {
		protected String categoryId, contentId, name, text, target, target_url, specilaEventId;
		private String specialSpotId, tourId, calendarId;
		private TwitterData twitterData = null;
		private boolean specialSpotFlag = false, tourFlag = false, calendarFlag = false;
		protected String imageUrl;
		protected String paramName, paramValue, referrer;
		protected TextHeadData textHeadData;

		protected String getReferrer() {
			// Empty or null gives "", so callers can append the result without checking; otherwise
			// the value is UTF-8 url-encoded, e.g. "a b" becomes "&referrer=a+b".
			if(TextUtils.isEmpty(referrer))
				return "";
			else {
				try {
					return "&referrer="
						+ URLEncoder.encode(referrer, "utf-8");
				} catch(UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			return "";
		}
	}

	private class CustomTagData {
		private String id, name, lockFlag, target, paramName, paramValue;
		private int color;
	}
}
