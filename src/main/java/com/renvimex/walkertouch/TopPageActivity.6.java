package com.renvimex.walkertouch;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Locale;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TopPageActivity extends ActivityGroup implements MainTabActivity.TabCallback, Animation.AnimationListener
{
	public static TopWeatherData weatherData;
	private View noticeView;
	private TopPageData topPageData;

	/**
	 * One pop-up notice. The button names, open URL and attached data stay null when their
	 * elements are missing.
	 */
	public class NoticeData
	{
		public String noticeId;
		public String title;
		public String text;
		public String imageUrl;
		public String yesButtonName				= null;
		public String noButtonName				= null;
		public String openUrl					= null;
		public boolean homeNewFlag;
		public boolean mapNewFlag;
		public boolean calendarNewFlag;
		public boolean marketNewFlag;
		public SpecialData specialData			= null;
		public UpdTheaterData updTheaterData	= null;
	}

	private class SpecialData
	{
		public String id;
		public String name;
		public String categoryId;
		public String target;
		public String align;

		public boolean specialSpotFlag	= false;
		public String specialSpotId		= null;
		public boolean hasSpecialSpot	= false;
		public boolean tourFlag			= false;
		public String tourId				= null;
		public boolean hasTour			= false;
		public boolean calendarFlag	= false;
		public String calendarId			= null;
		public boolean hasCalendar		= false;
		public ArrayList<SpecialTextData> textList			= new ArrayList<SpecialTextData>();
	}

	public class UpdTheaterData extends TopBarData
	{
		public String id;
		public String imageUrl;
		public String name;
		public ArrayList<SpecialTextData> textList			= new ArrayList<SpecialTextData>();
	}

	/**
	 * Static so that it can be held in the static weatherData field. The first WEATHER entry goes
	 * to item and the rest go to weekList.
	 */
	public static class TopWeatherData extends TopBarData
	{
		public String strDate;
		public WeatherManager.WeatherItem item;
		public ArrayList<WeatherManager.WeatherWeeklyItem> weekList	= new ArrayList<WeatherManager.WeatherWeeklyItem>();
	}

	/**
	 * Per-parse result. The order fields give the display position of each section.
	 */
	private class TopPageData
	{
		public String backImageFileName;
		public ImageData imageData;
		public int scheduleTodayOrder;		// 今日開催予定の出力順
		public int scheduleFutureOrder;		// 今後開催予定の出力順
		public int uranaiOrder;				// 占いの出力順
		public int eventOrder;				// イベントリストの出力順
		public ArrayList<SpecialData> specialList			= new ArrayList<SpecialData>();
		public ArrayList<TopBarData> topBarList				= new ArrayList<TopBarData>();
		public ArrayList<String> bannerUrlList				= new ArrayList<String>();
		public ArrayList<NoticeData> noticeList				= new ArrayList<NoticeData>();
	}

	/**
	 * トップデータ解析
	 */
	private void parseXml(Downloader target, String filename)
	{
		// Reads the downloaded top-page XML and fills topPageData, plus static settings held
		// elsewhere. Sections are applied in document order. Any exception ends the parse in the
		// catch below, so settings already assigned stay in place and later sections are not
		// applied.
		try
		{
			// The file is parsed from the path given. The target downloader is not read here.
			File temp=new File(filename);

			Element root = XmlParser.LoadXmlDocument(new FileInputStream(temp)).getDocumentElement();

			// Each call starts from a fresh TopPageData, so lists from a previous parse are
			// dropped.
			topPageData = new TopPageData();
			DatabaseOpenHelper helper = DatabaseOpenHelper.getInstance(this);

			Element elem_tag = null;

			// 各種設定
			Element elem_system = (Element)root.getElementsByTagName("SYSTEM").item(0);
			// All of the system configuration below is applied only when a SYSTEM element exists.
			// Otherwise the previous values are kept.
			if(elem_system!=null)
			{
				// 各種フラグ
				Element flags = (Element)elem_system.getElementsByTagName("FLAGS").item(0);
				MyApplication.systemConfig.birthdayMode = XmlParser.getPathString(flags, "BIRTHDAY", null);

				// フォント
				elem_tag = (Element)elem_system.getElementsByTagName("FONT").item(0);
				if(elem_tag!=null)
				{
					String tmp = elem_tag.getAttribute("FILE");
					if(!TextUtils.isEmpty(tmp))
					{
						log.i("defaultFontFile=" + tmp);
						FONT.setDefaultFontFile(tmp);

						// LINESPACE is read only when FILE is non-empty, so a spacing without a
						// font file is ignored.
						tmp = elem_tag.getAttribute("LINESPACE");
						if(!TextUtils.isEmpty(tmp))
						{
							log.i("_line_spacing=" + tmp);
							FONT.setLineSpacing(Float.valueOf(tmp));
						}
					}
				}

				// WebView用フォント
				elem_tag = (Element)elem_system.getElementsByTagName("WEBFONT").item(0);
				if(elem_tag!=null)
				{
					Element elem_fonts = (Element)elem_tag.getElementsByTagName("FONTS").item(0);
					if(elem_fonts!=null)
					{
						// The default id and font list are replaced only when FONTS exists.
						WebViewActivity._defaultFontId = elem_fonts.getAttribute("DEFAULT");

						ArrayList<WebViewActivity.WebfontMenu> color_list = new ArrayList<WebViewActivity.WebfontMenu>();
						NodeList font_nodes = elem_fonts.getElementsByTagName("ITEM");

						for (int j = 0; j < font_nodes.getLength(); j++)
						{
							Element elem_item = (Element)font_nodes.item(j);
							color_list.add(new WebViewActivity.WebfontMenu(elem_item.getAttribute("ID"), elem_item.getAttribute("TEXT"), elem_item.getAttribute("URL")));
						}
						WebViewActivity._webfonts = color_list.toArray(new WebViewActivity.WebfontMenu[0]);
					}

					// The domain table is replaced whenever WEBFONT exists. When DOMAIN is missing
					// it becomes an empty array, not the old table.
					ArrayList<WebViewActivity.WebfontDomainTable> color_list = new ArrayList<WebViewActivity.WebfontDomainTable>();
					Element elem_domains = (Element)elem_tag.getElementsByTagName("DOMAIN").item(0);
					if(elem_domains!=null)
					{
						NodeList font_nodes = elem_domains.getElementsByTagName("ITEM");

						for (int j = 0; j < font_nodes.getLength(); j++)
						{
							Element elem_item = (Element)font_nodes.item(j);
							color_list.add(new WebViewActivity.WebfontDomainTable(elem_item.getAttribute("DOMAIN"),elem_item.getAttribute("PATH_FILTER"), elem_item.getAttribute("ID")));
						}
					}
					WebViewActivity._webfontDomainTable = color_list.toArray(new WebViewActivity.WebfontDomainTable[0]);

				}

				// コンテンツ定義
				// Google Map
				elem_tag = (Element)elem_system.getElementsByTagName("GOOGLEMAP").item(0);
				if(elem_tag!=null) {
					Element elem_child = (Element)elem_tag.getElementsByTagName("APP").item(0);
					if(elem_child!=null) {
						MyApplication.systemConfig.GoogleMap_package = elem_child.getAttribute("PACKAGE");
						MyApplication.systemConfig.GoogleMap_activity = elem_child.getAttribute("ACTIVITY");
						MyApplication.systemConfig.GoogleMap_scheme = elem_child.getAttribute("SCHEME");
					}
					elem_child = (Element)elem_tag.getElementsByTagName("WEB").item(0);
					if(elem_child!=null) {
						MyApplication.systemConfig.GoogleMap_url = elem_child.getAttribute("URL");
					}
				}
				// Facebook
				elem_tag = (Element)elem_system.getElementsByTagName("FACEBOOK").item(0);
				if(elem_tag!=null) {
					Element elem_child = (Element)elem_tag.getElementsByTagName("APP").item(0);
					if(elem_child!=null) {
						MyApplication.systemConfig.Facebook_package = elem_child.getAttribute("PACKAGE");
					}
					elem_child = (Element)elem_tag.getElementsByTagName("WEB").item(0);
					if(elem_child!=null) {
						MyApplication.systemConfig.Facebook_url = elem_child.getAttribute("URL");
					}
				}

				// 各種API URL
				elem_tag = (Element)elem_system.getElementsByTagName("URLS").item(0);
				if(elem_tag!=null) {
					MyApplication.systemConfig.emergencyUrl = XmlParser.getPathString(elem_tag, "EMERGENCY", "");
					MyApplication.systemConfig.privacyPolicyUrl = XmlParser.getPathString(elem_tag, "PRIVACY_POLICY", "");		// プライバシーポリシーURL
					MyApplication.systemConfig.supportUrl		= XmlParser.getPathString(elem_tag, "SUPPORT", "");				// サポートURL
					MyApplication.systemConfig.termsUrl			= XmlParser.getPathString(elem_tag, "TERM", "");				// 利用規約URL
					// Unlike the other URLs, a missing VERSION yields null rather than an empty
					// string.
					MyApplication.systemConfig.versionUrl		= XmlParser.getPathString(elem_tag, "VERSION", null);							// Version情報URL
					MyApplication.systemConfig.youtubeUrl		= XmlParser.getPathString(elem_tag, "YOUTUBE", "https://www.youtube.com/");				// YouTube URL
				}

				// クッキーの有効ドメイン
				ArrayList<String> cookieList = new ArrayList<String>();
				cookieList.add("www.service.example");
				cookieList.add("api.service.example");
				cookieList.add("db.service.example");
				elem_tag = (Element)elem_system.getElementsByTagName("COOKIE").item(0);
				if(elem_tag!=null)
				{
					NodeList domains = elem_tag.getElementsByTagName("DOMAIN");
					for(int i=0; i<domains.getLength(); i++)
					{
						Element elem_domain = (Element)domains.item(i);
						cookieList.add(elem_domain.getTextContent());
					}
				}
				ContentsActivity.cookie_enable_domain	= cookieList.toArray(new String[0]);

				// スマフォ広告IDの取得
				ArrayList<Node> nlIdList = XmlParser.getPathNodeList(elem_system, "AD/ADMOB/ID");
				if(nlIdList!=null) {
					for(Node node : nlIdList) {
						Element elem = (Element)node;
						String unit = XmlParser.getPathString(elem, "@UNIT", null);
						String place = XmlParser.getPathString(elem, "@PLACE", null);

						// An ID lacking either UNIT or PLACE is skipped.
						if(C.empty(unit) || C.empty(place)) {
							continue;
						}

						// Only PLACE "webview" is used. When several match, the last one wins.
						if(place.equals("webview")) {
							AdConfig.WEBVIEW_UNITID = new String(unit);
						}
					}
				}

				// 共有
				elem_tag = (Element)elem_system.getElementsByTagName("SHARE").item(0);
				MyApplication.systemConfig.sharePrefixText = XmlParser.getPathString(elem_tag, "PREFIX_TEXT", "");
				MyApplication.systemConfig.sharePostfixText = XmlParser.getPathString(elem_tag, "POSTFIX_TEXT", "");
				MyApplication.systemConfig.shareTagText = XmlParser.getPathString(elem_tag, "TAG", "");
				MyApplication.systemConfig.defaultShareUrl = XmlParser.getPathString(elem_tag, "DEFAULT_URL", "");

				// ログインパネル
				elem_tag = (Element)elem_system.getElementsByTagName("LOGIN").item(0);
				// A non-numeric LOGIN_POINT throws NumberFormatException, which ends the whole
				// parse.
				MyApplication.systemConfig.loginPoint = Integer.valueOf(XmlParser.getPathString(elem_tag, "LOGIN_POINT", "0"));
				// The regex matches a literal backslash followed by n, so text written as
				// line1\nline2 in the XML becomes two lines.
				MyApplication.systemConfig.loginText1 = XmlParser.getPathString(elem_tag, "LOGIN_TEXT1", "").replaceAll("\\\\n", "\n");
				MyApplication.systemConfig.loginText2 = XmlParser.getPathString(elem_tag, "LOGIN_TEXT2", "").replaceAll("\\\\n", "\n");
				// 広告パネル
				MyApplication.systemConfig.adText1  = XmlParser.getPathString(elem_tag, "CHANCE_AD_TEXT1", "").replaceAll("\\\\n", "\n");
				ArrayList<Node> nlList = XmlParser.getPathNodeList(elem_tag, "CHANCE_AD_LINK/LINK");
				if(nlList!=null&&nlList.size()>0) {
					ArrayList<MyApplication.SystemConfig.AdLink> adLinks = new ArrayList<MyApplication.SystemConfig.AdLink>();
					for(Node node : nlList) {
						Element elem = (Element)node;
						MyApplication.SystemConfig.AdLink link = new MyApplication.SystemConfig.AdLink();
						link.imageUrl	= XmlParser.getPathString(elem, "@IMAGE", null);
						link.point		= Integer.valueOf(XmlParser.getPathString(elem, "@POINT", "0"));
						String text		= XmlParser.getPathString(elem, "@TEXT", null).replaceAll("\\\\n", "\n");
						// TEXT is used as a format pattern with the point value as its argument.
						// For example, "Get %d pt" with POINT 50 gives "Get 50 pt". Locale.US
						// keeps the digits ASCII.
						link.text		= String.format(Locale.US, text, link.point);
						link.url		= XmlParser.getPathString(elem, "@URL", null);
						adLinks.add(link);
					}
					MyApplication.systemConfig.adLinks  = adLinks.toArray(new MyApplication.SystemConfig.AdLink[0]);
				}
				else {
					// A missing or empty link list is stored as null, not as an empty array. The
					// serial and charge lists below follow the same rule.
					MyApplication.systemConfig.adLinks  = null;
				}
				// たからもの
				MyApplication.systemConfig.treasureText1		= XmlParser.getPathString(elem_tag, "CHANCE_TREASURE_TEXT1", "").replaceAll("\\\\n", "\n");
				MyApplication.systemConfig.treasurePoint1		= Integer.valueOf(XmlParser.getPathString(elem_tag, "CHANCE_TREASURE_POINT1", "0"));
				MyApplication.systemConfig.treasurePoint2		= Integer.valueOf(XmlParser.getPathString(elem_tag, "CHANCE_TREASURE_POINT2", "0"));
				MyApplication.systemConfig.treasurePoint3		= Integer.valueOf(XmlParser.getPathString(elem_tag, "CHANCE_TREASURE_POINT3", "0"));
				MyApplication.systemConfig.countdownText		= XmlParser.getPathString(elem_tag, "COUNTDOWN_TEXT", "").replaceAll("\\\\n", "\n");
				// When COUNTDOWN_INTERVAL is missing, 21600 is used.
				MyApplication.systemConfig.countdownInterval	= Integer.valueOf(XmlParser.getPathString(elem_tag, "COUNTDOWN_INTERVAL", "21600"));
				// チャージ告知
				MyApplication.systemConfig.serialText1		= XmlParser.getPathString(elem_tag, "SERIAL_TEXT1", "").replaceAll("\\\\n", "\n");
				nlList = XmlParser.getPathNodeList(elem_tag, "SERIAL_SHOP_LINK/LINK");
				if(nlList!=null&&nlList.size()>0) {
					ArrayList<MyApplication.SystemConfig.SerialLink> serialLinks = new ArrayList<MyApplication.SystemConfig.SerialLink>();
					for(Node node : nlList) {
						Element elem = (Element)node;
						MyApplication.SystemConfig.SerialLink link = new MyApplication.SystemConfig.SerialLink();
						link.imageUrl	= XmlParser.getPathString(elem, "@IMAGE", null);
						link.text		= XmlParser.getPathString(elem, "@TEXT", null).replaceAll("\\\\n", "\n");
						link.url		= XmlParser.getPathString(elem, "@URL", null);
						serialLinks.add(link);
					}
					MyApplication.systemConfig.serialLinks  = serialLinks.toArray(new MyApplication.SystemConfig.SerialLink[0]);
				}
				else {
					MyApplication.systemConfig.serialLinks  = null;
				}
				// ポイント追加告知
				MyApplication.systemConfig.chargeText1 = XmlParser.getPathString(elem_tag, "CHARGE_TEXT1", "").replaceAll("\\\\n", "\n");
				nlList = XmlParser.getPathNodeList(elem_tag, "CHARGE_LINK/LINK");
				if(nlList!=null&&nlList.size()>0) {
					ArrayList<MyApplication.SystemConfig.ChargeLink> chargeLinks = new ArrayList<MyApplication.SystemConfig.ChargeLink>();
					for(Node node : nlList) {
						Element elem = (Element)node;
						MyApplication.SystemConfig.ChargeLink link = new MyApplication.SystemConfig.ChargeLink();
						link.imageUrl	= XmlParser.getPathString(elem, "@IMAGE", null);
						link.text		= XmlParser.getPathString(elem, "@TEXT", null).replaceAll("\\\\n", "\n");
						link.url		= XmlParser.getPathString(elem, "@URL", null);
						chargeLinks.add(link);
					}
					MyApplication.systemConfig.chargeLinks  = chargeLinks.toArray(new MyApplication.SystemConfig.ChargeLink[0]);
				}
				else {
					MyApplication.systemConfig.chargeLinks  = null;
				}
			}

			// Runs whether or not SYSTEM was present, after the FONT settings above have been set.
			FONT.loadFont();

			BitmapFactory.Options option = new BitmapFactory.Options();
			C.setPurgeable(option, true);

			// 天気情報
			weatherData 			= new TopWeatherData();
			weatherData.item					= new WeatherManager.WeatherItem();

			elem_tag = (Element)root.getElementsByTagName("WEATHER_LIST").item(0);
			// Without WEATHER_LIST, order is set to 4, but weatherData is not added to topBarList
			// below. With WEATHER_LIST and no ORDER attribute, order keeps its initial value.
			if(elem_tag==null)
			{
				weatherData.order = 4;
			}
			else
			{
				String orderStr	= elem_tag.getAttribute("ORDER");
				if(orderStr != null && orderStr.length() > 0) {
					weatherData.order = Integer.parseInt(orderStr);
				}
			}
			if(elem_tag!=null)
			{
				NodeList nodes_weath = elem_tag.getElementsByTagName("WEATHER");
				for(int j = 0; j < nodes_weath.getLength(); j++)
				{
					Element elem_weath = (Element)nodes_weath.item(j);
					// The first WEATHER entry fills the detailed current item. Every later entry
					// adds only a date and code to weekList.
					if(j == 0 ) {
						weatherData.strDate					= elem_weath.getAttribute("DATE");

						weatherData.item.weatherCodeNative 	= elem_weath.getAttribute("WEATHER_CODE_NATIVE");
						String weatherName				= elem_weath.getAttribute("WEATHER_NAME");
						String weatherNameMm			= elem_weath.getAttribute("WEATHER_NAME_MM");
						weatherData.item.weatherName		= MyApplication.selectLang(weatherName, weatherNameMm);

						weatherData.item.weatherIcon			= elem_weath.getAttribute("WEATHER_ICON");
						Element elem_child = (Element)elem_weath.getElementsByTagName("AREA").item(0);
						weatherData.item.areaCode			= elem_child.getAttribute("AREA");
						String areaName					= elem_child.getAttribute("AREA_NAME");
						String areaNameMm				= elem_child.getAttribute("AREA_NAME_MM");
						weatherData.item.areaName			= MyApplication.selectLang(areaName, areaNameMm);

						elem_child = (Element)elem_weath.getElementsByTagName("TEMPERATURE").item(0);
						weatherData.item.max					= elem_child.getAttribute("MAX");
						weatherData.item.min				= elem_child.getAttribute("MIN");
						weatherData.item.temp				= elem_child.getAttribute("VALUE");
						elem_child = (Element)elem_weath.getElementsByTagName("RAIN").item(0);
						weatherData.item.rain				= elem_child.getAttribute("PERCENT");
						elem_child = (Element)elem_weath.getElementsByTagName("HUMIDITY").item(0);
						// A missing HUMIDITY element is shown as "-".
						if(elem_child != null) {
							weatherData.item.humidity			= elem_child.getAttribute("VALUE");
						} else {
							weatherData.item.humidity			= "-";
						}
						weatherData.item.base				= WeatherManager.getWeatherBase(weatherData.item.weatherCodeNative);
					} else {
						WeatherManager.WeatherWeeklyItem subData	= new WeatherManager.WeatherWeeklyItem();
						subData.dateStr = elem_weath.getAttribute("DATE");
						subData.weatherCodeNative = elem_weath.getAttribute("WEATHER_CODE_NATIVE");
						weatherData.weekList.add(subData);
					}
				}

				topPageData.topBarList.add(weatherData);
			}
			// イベント情報
			// イベント情報初期化
			MyApplication.eventList = null;
			elem_tag = (Element)root.getElementsByTagName("EVENT_LIST").item(0);
			if(elem_tag!=null) {
				XmlNode xEventList = XmlParser.parse(elem_tag);
				ArrayList<TopCalendarActivity.EventData> eventList = new ArrayList<TopCalendarActivity.EventData>();
				ArrayList<XmlNode> pathNodes = xEventList.getPathNode("EVENT");
				for(final XmlNode node : pathNodes) {
					TopCalendarActivity.EventData eventData = new TopCalendarActivity.EventData();
					eventData.title = node.getPathString("TITLE", "");
					String str = node.getPathString("DATE@DATE", "");
					// An empty DATE leaves eventData.date unset. Otherwise it is parsed with the
					// pattern "yyyy-MM-dd HH:mm:ss z".
					if(!TextUtils.isEmpty(str))
						eventData.date = C.stringToCalendar(str, "yyyy-MM-dd HH:mm:ss z");
					eventData.image = node.getPathString("IMAGE@URL", "");
					eventData.contents = MyApplication.parseContents(node);
					eventList.add(eventData);
				}
				MyApplication.eventList = eventList;
			}

			// お知らせ
			NodeList nlNotice = root.getElementsByTagName("NOTICE");
			// At most the first NOTICE is handled. If its ID is already read, no notice is
			// produced at all, since the loop breaks instead of moving to the next one.
			for(int i=0; i<nlNotice.getLength(); i++)
			{
				//ポップアップは一つしか表示しない。
				if(i>0)
				{
					break;
				}

				NoticeData noticeData = new NoticeData();

				Element elem_notice = (Element)nlNotice.item(i);
				noticeData.noticeId = elem_notice.getAttribute("ID");
				//既読の場合は表示しない。
				if(isNoticeRead(noticeData.noticeId))
				{
					break;
				}

				noticeData.title = elem_notice.getAttribute("TITLE");

				Element elem_tmp = (Element)elem_notice.getElementsByTagName("TEXT").item(0);
				noticeData.text = elem_tmp.getFirstChild().getNodeValue();

				elem_tmp = (Element)elem_notice.getElementsByTagName("IMAGE").item(0);
				if(elem_tmp!=null)
					noticeData.imageUrl = elem_tmp.getAttribute("URL");

				elem_tmp = (Element)elem_notice.getElementsByTagName("BUTTON_YES").item(0);
				if(elem_tmp!=null)
					noticeData.yesButtonName = elem_tmp.getAttribute("NAME");

				elem_tmp = (Element)elem_notice.getElementsByTagName("BUTTON_NO").item(0);
				if(elem_tmp!=null)
					noticeData.noButtonName = elem_tmp.getAttribute("NAME");

				elem_tmp = (Element)elem_notice.getElementsByTagName("ANDROID_OPEN_URL").item(0);
				// The URL is taken only when the element has a child node.
				if(elem_tmp!=null && elem_tmp.getFirstChild()!=null)
					noticeData.openUrl = elem_tmp.getFirstChild().getNodeValue();


				elem_tmp = (Element)elem_notice.getElementsByTagName("SPECIAL").item(0);
				if(elem_tmp!=null)
				{
					SpecialData specialData = new SpecialData();
					specialData.id				= elem_tmp.getAttribute("ID");
					specialData.name			= elem_tmp.getAttribute("NAME");
					specialData.categoryId		= elem_tmp.getAttribute("CATEGORY_ID");
					specialData.target			= elem_tmp.getAttribute("TARGET");
					noticeData.specialData		= specialData;
				}

				elem_tmp = (Element)elem_notice.getElementsByTagName("UPD_THEATER").item(0);
				if(elem_tmp!=null)
				{
					UpdTheaterData updTheaterData = new UpdTheaterData();
					updTheaterData.id				= elem_tmp.getAttribute("ID");
					noticeData.updTheaterData		= updTheaterData;
				}

				// NEW tags are collected from the whole document, not only from inside this
				// notice. Unknown tab names are ignored.
				NodeList nlNew = (NodeList) root.getElementsByTagName("NEW");
				for(int j=0; j<nlNew.getLength(); j++) {
					Element elem_itmp = (Element)nlNew.item(j);
					String tabName = elem_itmp.getFirstChild().getNodeValue();
					if("home".equals(tabName)) {
						noticeData.homeNewFlag = true;
					}
					else if("map".equals(tabName)) {
						noticeData.mapNewFlag = true;
					}
					else if("calendar".equals(tabName)) {
						noticeData.calendarNewFlag = true;
					}
					else if("shop".equals(tabName)) {
						noticeData.marketNewFlag = true;
					}
				}

				topPageData.noticeList.add(noticeData);
				// noticeView is built from this notice only, so it reflects the single notice kept
				// above.
				noticeView = createNoticeView(noticeData);

			}

			// 有効期限切れ処理
			NodeList nl_item = (NodeList)root.getElementsByTagName("EXPIRE_ITEMS");
			if(nl_item.item(0)!=null){
				Element elem_items = (Element)nl_item.item(0);
				nl_item = elem_items.getElementsByTagName("ITEM");
			}
			ArrayList<DatabaseDao.ExpireItem> items = new ArrayList<DatabaseDao.ExpireItem>();
			if(nl_item.getLength()>0)
			{
				for(int i=0; i<nl_item.getLength(); i++) {
					Element elem_item = (Element)nl_item.item(i);
					DatabaseDao.ExpireItem item = new DatabaseDao.ExpireItem();
					item.type				= elem_item.getAttribute("TYPE");
					item.category_id	= elem_item.getAttribute("CATEGORY_ID");
					item.content_id		= elem_item.getAttribute("CONTENT_ID");
					items.add(item);
				}

			}
			// Called even with an empty list. The dialog appears only when at least one article
			// was deleted.
			int ret = DatabaseDao.deleteExpiredArticle(helper, items);
			if(ret>0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("期限が過ぎたチェック記事をマイルームから削除しました");
				builder.setPositiveButton("OK", null);
				AlertDialog dialog = builder.create();
				dialog.show();
			}

			// 祝日情報
			nl_item = (NodeList)root.getElementsByTagName("HOLIDAYS");
			Node node_list = nl_item.item(0);
			if(node_list!=null)
			{
				Element elem_item = (Element)node_list;
				nl_item = elem_item.getElementsByTagName("ENTRY");
				ArrayList<DateUtl.HOLIDAY> holidayList = new ArrayList<DateUtl.HOLIDAY>();
				for(int i=0; i<nl_item.getLength(); i++) {
					elem_item = (Element)nl_item.item(i);
					DateUtl.HOLIDAY holiday = new DateUtl.HOLIDAY();
					// Entries whose DATE is rejected by set are dropped rather than added with no
					// date.
					if(holiday.set(elem_item.getAttribute("DATE"))) {
						String name =      elem_item.getAttribute("NAME");
						String name_mm =   elem_item.getAttribute("NAME_MM");
						holiday.name = MyApplication.selectLang(name, name_mm);
						holidayList.add(holiday);
					}
				}
				DateUtl.holiday_list = holidayList;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
