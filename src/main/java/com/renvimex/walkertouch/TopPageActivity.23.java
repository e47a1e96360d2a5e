package com.renvimex.walkertouch;

import android.app.ActivityGroup;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.animation.Animation;
import java.util.ArrayList;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//******************************************************************************
/**
 * トップページ　コントロールクラス
 *
 */
//******************************************************************************
public class TopPageActivity extends ActivityGroup implements MainTabActivity.TabCallback, Animation.AnimationListener
{


	//--------------------------------------------------------------------------
	/**
	 * カスタム詳細画面データ
	 *
	 */
	//--------------------------------------------------------------------------
	private class CustomDetailData extends CommonDetailData
	{
		/**
		 * This holds everything parsed from one custom detail page. Optional parts stay null when
		 * their element is absent. itemList is never null and keeps CUSTOM elements in document
		 * order.
		 */
		private CustomDetailImageData mainImageData = null;		/*!< メイン画像データ */
		private TitleData titleData = null;						/*!< タイトルデータ */
		private String backImageUrl;			/*!< 背景画像URL */
		private int themeColor;					/*!< テーマカラー */
		private String itemId;					/*!< アイテムID */
		private ArrayList<CategoryDetailItem> itemList = new ArrayList<CategoryDetailItem>();	/*!< 詳細アイテムリスト */
	}

	//--------------------------------------------------------------------------
	/**
	 * 画像データ(メイン画像/詳細画像)
	 *
	 */
	//--------------------------------------------------------------------------
	private class CustomDetailImageData
	{
		private boolean zoom;											/*!< ズーム・フラグ */
		/**
		 * This stays null when MAIN_IMAGE has no IMAGE elements. It is never an empty list.
		 */
		private ArrayList<DetailImageData> imageList = null;			/*!< 画像リスト */
	}

	//--------------------------------------------------------------------------
	/**
	 * 詳細の画像情報
	 *
	 */
	//--------------------------------------------------------------------------
	private class DetailImageData
	{
		private String url;								/*!< URL */
		private String caption;							/*!< キャプション */
	}

	//--------------------------------------------------------------------------
	/**
	 * 備考データ(カスタム版)
	 *
	 */
	//--------------------------------------------------------------------------
	private class RemarksCustomData
	{
		private ArrayList<RemarksCustomItem> dataList;
	}

	//--------------------------------------------------------------------------
	/**
	 * 備考アイテム(カスタム版)
	 *
	 */
	//--------------------------------------------------------------------------
	private class RemarksCustomItem
	{
		private String type;			/*!< 種別 */
		private String imageUrl;		/*!< 画像URL */
		private String imageWidth;		/*!< 画像WIDTH */
		private String imageHeight;		/*!< 画像HEIGHT */
		private String text;			/*!< テキスト */
		private String lockFlag;		/*!< ロックフラグ */
	}

	//--------------------------------------------------------------------------
	/**
	 * 備考データ
	 *
	 */
	//--------------------------------------------------------------------------
	private class RemarksData
	{
		private String name;		/*!< 名前 */
		private String text;		/*!< テキスト */
		private String imageUrl;	/*!< 画像URL */
	}

	//--------------------------------------------------------------------------
	/**
	 * バナーデータ
	 *
	 */
	//--------------------------------------------------------------------------
	private class BannerData
	{
		private String id;				/*!< ID */
		private String name;			/*!< 名前 */
		private String imageUrl;		/*!< 画像URL */
		private String targetUrl;		/*!< ターゲットURL */
		private String target;			/*!< ターゲット */
		private String categoryId;		/*!< カテゴリID */
		private String contentId;		/*!< コンテンツID */
		private String specialEventId;	/*!< スペシャルイベントID */
		private String itemId;			/*!< アイテムID */
		private String paramName;		/*!< パラメータ名 */
		private String paramValue;		/*!< パラメータ値 */
	}

	//--------------------------------------------------------------------------
	/**
	 * カスタムタグデータ
	 *
	 */
	//--------------------------------------------------------------------------
	private class CustomTagData
	{
		private String id;			/*!< ID */
		private String name;		/*!< 名前 */
		private String target;		/*!< ターゲット */
		private String paramName;	/*!< パラメータ名 */
		private String paramValue;	/*!< パラメータ値 */
		private String lockFlag;	/*!< ロックフラグ */
		private int color;			/*!< 色 */
	}

	//--------------------------------------------------------------------------
	/**
	 * 詳細情報
	 *
	 */
	//--------------------------------------------------------------------------
	private class DetailInfoData
	{
		private String name;	/*!< 名前 */
		private String text;	/*!< テキスト */
	}

	//--------------------------------------------------------------------------
	/**
	 * 詳細 付随情報
	 *
	 */
	//--------------------------------------------------------------------------
	private class AddInfoData
	{
		private String name;	/*!< 名前 */
		private String text;	/*!< テキスト */
		private String type;	/*!< タイプ */
		private int color;		/*!< 色 */
		private String iconUrl;	/*!< アイコンURL */

		/**
		 * This is null when DETAIL_INFO_LIST is absent and empty when the list has no entries.
		 */
		private ArrayList<DetailInfoData> detailInfoList = null;		/*!< 詳細情報リスト */
		private ArrayList<DetailImageData> imageList = null;			/*!< 詳細画像リスト */
		private SpotData.SpotParseData spotData = null;					/*!< スポットデータ */
		private String targetUrl;				/*!< ターゲットURL */
		private String videoUrl;				/*!< ビデオURL */
		private String pictureName;				/*!< 写真名 */
		private String pictureUrl;				/*!< 写真URL */
		private String itemId;					/*!< アイテムID */
		private String urlScheme;				/*!< URLスキーム */
		private String packageName;				/*!< パッケージ名 */

		private String article_target;			/*!< 記事(ターゲット) */
		private String article_category;		/*!< 記事(カテゴリ)*/
		private String article_id;				/*!< 記事(ID) */
		private String article_param_name;		/*!< 記事(パラメータ名) */
		private String article_param_value;		/*!< 記事(パラメータ値) */
	}

	//--------------------------------------------------------------------------
	/**
	 * 天気 アイテム
	 *
	 */
	//--------------------------------------------------------------------------
	private class CategoryDetailWeatherData
	{
		private String title;
		private WeatherManager.WeatherItem item = new WeatherManager.WeatherItem();	/*!< 天気情報 */
	}

	//--------------------------------------------------------------------------
	/**
	 * 詳細アイテム
	 *
	 */
	//--------------------------------------------------------------------------
	public class CategoryDetailItem
	{
		/**
		 * Only the fields that match type are filled by parseCustomDetailData. All others stay
		 * null.
		 */
		private String type = null;		/*!< 種別 */
		private String layout = null;	/*!< レイアウト */
		private String name = null;		/*!< 名前 */
		private String text = null;		/*!< テキスト */
		private String imageUrl = null;	/*!< 画像URL */
		private String imageWidth = null;	/*!< 画像WIDTH */
		private String imageHeight = null;	/*!< 画像HEIGHT */
		private String homepageUrl = null;	/*!< ホームページURL */
		private RemarksData remarksData = null;	/*!< 備考データ */
		private RemarksCustomData remarksCustomData = null;	/*!< 備考データ(カスタム版) */
		private ArrayList<DetailImageData> imageList = null;	/*!< 詳細画像リスト */
		private SpotData.SpotParseData spotData = null;			/*!< スポットデータ */
		private ArrayList<CategoryDetailWeatherData> weatherList = null;	/*!< 天気リスト */
		private ArrayList<AddInfoData> addInfoList = null;		/*!< 付随情報リスト */
		private ArrayList<ParameterData> parameterList = null;	/*!< パラメータリスト */
		private SpotData.DetailCommonData spotDetailData = null;	/*!< 詳細データ */
		private TwitterData twitterData = null;		/*!< Twitterデータ */
	}

	//--------------------------------------------------------------------------
	/**
	 * Twitterデータ
	 *
	 */
	//--------------------------------------------------------------------------
	private class TwitterData
	{
		private boolean commonDispFlag;				/*!< 一般の表示フラグ */
		private String  commonHashTag;				/*!< ハッシュタグ */
		private boolean officialDispFlag;			/*!< 公式の表示フラグ */
		private String  officailSearchWord;			/*!< 公式の検索文字 */
	}


	//--------------------------------------------------------------------------
	/**
	 * タイトルデータ
	 *
	 */
	//--------------------------------------------------------------------------
	private class TitleData
	{
		private String name;			/*!< 名前	*/
		private String subName;			/*!< サブ名 */
		private TextHeadData textHeadData = null;		/*!< テキストヘッド */
		private ArrayList<ParameterData> parameterList = null;	/*!< パラメータリスト */
		private SpotData.SpotParseData spotData = null;			/*!< スポットデータ */
		/**
		 * This is cleared only by SEAL="0".
		 */
		private boolean enableSeal = true;
		/**
		 * This is set only by NODISPLAY="1".
		 */
		private boolean disableTitle = false;
	}

	//--------------------------------------------------------------------------
	/**
	 * テキストヘッド
	 *
	 */
	//--------------------------------------------------------------------------
	private class TextHeadData
	{
		private String text;		/*!< テキスト */
		private int color;			/*!< 色	*/
	}

	//--------------------------------------------------------------------------
	/**
	 * カスタム詳細画面データの解析
	 *
	 * @param e	カスタム詳細画面データ ノード
	 * @return カスタム詳細画面データ
	 */
	//--------------------------------------------------------------------------
    private CustomDetailData parseCustomDetailData(Element e)
    {
    	// Every lookup here uses getElementsByTagName, which searches all descendants in document
    	// order, not only direct children, and item(0) takes the first match at any depth. A
    	// missing attribute comes back from getAttribute as an empty string, not null.
    	CustomDetailData data = new CustomDetailData();
		Element child1;
		Element child2;
		Element child3;
		Element child4;
		int i;
		int j;

		NodeList nlist1 = null;
		NodeList nlist2 = null;
		NodeList nlist3 = null;

		//CommonInfo
		Element commonInfo = (Element)e.getElementsByTagName("COMMON_INFO").item(0);
		// COMMON_INFO is used without a null check, so the page must contain one.
		data.categoryId = commonInfo.getAttribute("CATEGORY_ID");
		data.contentId = commonInfo.getAttribute("CONTENT_ID");
		data.name = commonInfo.getAttribute("NAME");
		data.itemId = commonInfo.getAttribute("ITEM_ID");
		data.updDate = DateUtl.strToMillis(commonInfo.getAttribute("UPD_DATE"), "yyyy-MM-dd HH:mm:ss");


		Element backImage = (Element)commonInfo.getElementsByTagName("BACK_IMAGE").item(0);
		if (backImage != null)
		{
			data.backImageUrl = backImage.getAttribute("URL");
		}

		Element theme = (Element)commonInfo.getElementsByTagName("THEME").item(0);
		if (theme != null)
		{
			// Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB. An empty or
			// unrecognized COLOR throws IllegalArgumentException out of this method.
			data.themeColor = Color.parseColor(theme.getAttribute("COLOR"));
		}
		else
		{
			// This fallback color is also what parseParameterData receives when THEME is absent.
			data.themeColor = Color.GRAY;
		}

		//ARTICLE_URL
		Element articleUrl = (Element) commonInfo.getElementsByTagName("ARTICLE_URL").item(0);
		// ARTICLE_URL is kept only when the element has content. An empty element leaves
		// articleUrl unset.
		if (articleUrl != null && articleUrl.getFirstChild() != null)
		{
			data.articleUrl = getNodeValue(articleUrl);
		}

		//GOOD
		Element good = (Element)commonInfo.getElementsByTagName("GOOD").item(0);
		if(good != null)
		{
			data.goodEnable = true;

			try
			{
				// A missing POINT arrives as an empty string and lands here as 0, the same as a
				// non-numeric value. goodEnable stays true either way.
				data.goodPoint =  Integer.parseInt(good.getAttribute("POINT"));
			}
			catch(NumberFormatException exception)
			{
				data.goodPoint =  0;
			}

		}


		//MainImage
		Element mainImage = (Element)e.getElementsByTagName("MAIN_IMAGE").item(0);
		if (mainImage != null)
		{
			CustomDetailImageData imageData = new CustomDetailImageData();

			String zoom_f = mainImage.getAttribute("ZOOM_F");
			// Only ZOOM_F equal to "1" enables zoom. A missing attribute comes back empty, so zoom
			// stays false.
			if (zoom_f != null && zoom_f.equals("1"))
			{
				imageData.zoom = true;
			}

			nlist2 = mainImage.getElementsByTagName("IMAGE");
			if (nlist2 != null && nlist2.getLength() > 0)
			{
				imageData.imageList = new ArrayList<DetailImageData>();

				for(j = 0; j < nlist2.getLength(); j++)
				{
					child2 = (Element)nlist2.item(j);

					DetailImageData iData = new DetailImageData();

					iData.url = child2.getAttribute("URL");

					child3 = (Element)child2.getElementsByTagName("CAPTION").item(0);
					if (child3 != null && child3.getFirstChild() != null)
					{
						iData.caption = getNodeValue(child3);
					}

					imageData.imageList.add(iData);

					// The first IMAGE also supplies the list fields mainImageUrl and text_s.
					// text_s stays null when that image has no caption.
					if (j == 0)
					{
						// 最初の画像
						data.mainImageUrl = iData.url;
						data.text_s = iData.caption;
					}
				}
			}

			data.mainImageData = imageData;
		}


		// タイトルデータ
		Element title = (Element)e.getElementsByTagName("TITLE").item(0);
		if (title != null)
		{
			TitleData titleData = new TitleData();

			child1 = (Element)title.getElementsByTagName("NAME").item(0);
			if (child1 != null && child1.getFirstChild() != null)
			{
				titleData.name = getNodeValue(child1);
			}

			child1 = (Element)title.getElementsByTagName("SUB_NAME").item(0);
			if (child1 != null && child1.getFirstChild() != null)
			{
				titleData.subName = getNodeValue(child1);
			}

			child1 = (Element)title.getElementsByTagName("TEXT_HEAD").item(0);
			if (child1 != null)
			{
				titleData.textHeadData = new TextHeadData();

				titleData.textHeadData.text = child1.getAttribute("TEXT");

				// A TEXT_HEAD without COLOR is drawn in red. A present COLOR goes through
				// Color.parseColor under the same rules as THEME.
				if(TextUtils.isEmpty(child1.getAttribute("COLOR")) == true)
				{
					titleData.textHeadData.color = Color.RED;
				}
				else
				{
					titleData.textHeadData.color = Color.parseColor(child1.getAttribute("COLOR"));
				}
			}

			// This runs after THEME is read, so parameters receive the theme color, or Color.GRAY
			// when THEME is absent.
			titleData.parameterList = parseParameterData(title, data.themeColor);

			String sealValue = title.getAttribute("SEAL");
			// SEAL disables the seal only when it is exactly "0". A missing value or any other
			// value keeps the default true.
			if(TextUtils.isEmpty(sealValue) == false && sealValue.equals("0"))
			{
				titleData.enableSeal = false;
			}

			String titleDispValue = title.getAttribute("NODISPLAY");
			// NODISPLAY hides the title only when it is exactly "1".
			if(TextUtils.isEmpty(titleDispValue) == false && titleDispValue.equals("1"))
			{
				titleData.disableTitle = true;
			}

			//SPOT
			child1 = (Element)title.getElementsByTagName("SPOT").item(0);
			if(child1 != null)
			{
				SpotData.SpotParseData spotData = new SpotData.SpotParseData();

				// These are the SpotParseData defaults for a single inline SPOT: version 1, empty
				// strings and transparent colors. The map and add_info branches repeat the same
				// block, so keep the three in step.
				spotData.version = 1;
				spotData.apiVersion = "";
				spotData.name = "";
				spotData.id = "";
				spotData.expireLimit = "";
				spotData.baseUrl = "";
				spotData.logoRequest = "";
				spotData.logoCacheName = "";
				spotData.headerTextColor = Color.TRANSPARENT;
				spotData.headerBackColor = Color.TRANSPARENT;
				spotData.listTextColor = Color.TRANSPARENT;
				spotData.listBackColor = Color.TRANSPARENT;

				SpotData.PointParseData pointData = SpotData.parse_spot(child1, null, spotData);

				// The spot built here holds exactly one point, the one parsed from this SPOT.
				spotData.pointList.add(pointData);

				titleData.spotData = spotData;
			}

			data.titleData = titleData;
		}


		//バナーデータ
		Element banner = (Element)e.getElementsByTagName("BANNER").item(0);
		if (banner != null)
		{
			// Only the first BANNER in document order is examined. If it is not a direct child of
			// ROOT, bannerData stays unset even when a later BANNER sits under ROOT.
			if(banner.getParentNode().getNodeName().equals("ROOT"))
			{
				BannerData bannerData = new BannerData();
				bannerData.id = banner.getAttribute("ID");
				bannerData.imageUrl = banner.getAttribute("IMAGE_URL");
				bannerData.targetUrl = banner.getAttribute("TARGET_URL");
				bannerData.name = banner.getAttribute("NAME");
				bannerData.target = banner.getAttribute("TARGET");
				bannerData.categoryId = banner.getAttribute("CATEGORY_ID");
				bannerData.contentId = banner.getAttribute("CONTENT_ID");
				bannerData.specialEventId = banner.getAttribute("SPECIAL_EVENT_ID");
				bannerData.itemId = banner.getAttribute("ITEM_ID");
				child1 = (Element)banner.getElementsByTagName("REQUEST").item(0);
				if (child1 != null)
				{
					bannerData.paramName = child1.getAttribute("PARAM_NAME");
					bannerData.paramValue = child1.getAttribute("PARAM_VALUE");
				}
				data.bannerData = bannerData;
			}
		}

		//カスタムタグリスト
		child1 = (Element)e.getElementsByTagName("CUSTOM_TAG_LIST").item(0);
		if (child1 != null)
		{
			nlist1 = child1.getElementsByTagName("CUSTOM_TAG");
			if (nlist1 != null && nlist1.getLength() > 0)
			{
				// A list already present on the shared detail data is reused and appended to. A
				// new list is created only when the field is null.
				if (data.customTagList == null)
				{
					data.customTagList = new ArrayList<CustomTagData>();
				}

				for(i = 0; i < nlist1.getLength(); i++)
				{
					CustomTagData customTagData = new CustomTagData();

					child2 = (Element)nlist1.item(i);

					customTagData.name = child2.getAttribute("NAME");
					customTagData.target = child2.getAttribute("TARGET");
					customTagData.lockFlag = child2.getAttribute("LOCK_F");

					child2 = (Element)child2.getElementsByTagName("REQUEST").item(0);
					customTagData.paramName = child2.getAttribute("PARAM_NAME");
					customTagData.paramValue = child2.getAttribute("PARAM_VALUE");

					data.customTagList.add(customTagData);
				}
			}
		}


		// 詳細アイテムの解析
		boolean tempSetFlag = false;
		nlist1 = e.getElementsByTagName("CUSTOM");
		if (nlist1 != null && nlist1.getLength() > 0)
		{
			for(i = 0; i < nlist1.getLength(); i++)
			{
				CategoryDetailItem item = new CategoryDetailItem();

				Element customTag = (Element)nlist1.item(i);

				// TYPE selects which of the fields below get filled. The rest of the item stays
				// null.
				item.type = customTag.getAttribute("TYPE");
				item.name = customTag.getAttribute("NAME");

				child1 = (Element)customTag.getElementsByTagName("TEXT").item(0);
				if (child1 != null && child1.getFirstChild() != null)
				{
					item.text = getNodeValue(child1);
					// text_l takes the TEXT of the first CUSTOM that has one, whatever its TYPE.
					// Later items never replace it.
					if (!tempSetFlag)
					{
						tempSetFlag = true;
						data.text_l = item.text;
					}
				}

				// An empty TYPE skips all type-specific parsing, but the item is still added to
				// itemList.
				if (!TextUtils.isEmpty(item.type))
				{
					//画像
					if (item.type.equals("image"))
					{
						item.imageUrl = customTag.getAttribute("URL");
						item.imageWidth = customTag.getAttribute("WIDTH");
						item.imageHeight = customTag.getAttribute("HEIGHT");
					}
					else if (item.type.equals("remarks"))
					{
						//備考


						item.layout = customTag.getAttribute("LAYOUT");

						RemarksData remarksData = new RemarksData();

						child2 = (Element)customTag.getElementsByTagName("IMAGE").item(0);
						if (child2 != null)
						{
							remarksData.imageUrl = child2.getAttribute("URL");
						}

						child2 = (Element)customTag.getElementsByTagName("TITLE").item(0);
						if (child2 != null && child2.getFirstChild() != null)
						{
							remarksData.name = getNodeValue(child2);
						}

						child2 = (Element)customTag.getElementsByTagName("TEXT").item(0);
						if (child2 != null && child2.getFirstChild() != null)
						{
							remarksData.text = getNodeValue(child2);
						}

						item.remarksData = remarksData;
					}
					else if (item.type.equals("remarks_custom"))
					{
						// 備考(カスタム)

						nlist2 = customTag.getElementsByTagName("DATA");
						if (nlist2 != null && nlist2.getLength() > 0)
						{
							item.remarksCustomData = new RemarksCustomData();
							item.remarksCustomData.dataList = new ArrayList<RemarksCustomItem>();

							for(j = 0; j < nlist2.getLength(); j++)
							{
								RemarksCustomItem remarksCustomItem = new RemarksCustomItem();

								child2 = (Element)nlist2.item(j);

								remarksCustomItem.type = child2.getAttribute("TYPE");
								remarksCustomItem.imageUrl = child2.getAttribute("URL");
								remarksCustomItem.imageWidth = child2.getAttribute("WIDTH");
								remarksCustomItem.imageHeight = child2.getAttribute("HEIGHT");
								remarksCustomItem.lockFlag = child2.getAttribute("LOCK_F");

								// The text is the DATA element's own content and stays null for an
								// empty DATA.
								if (child2 != null && child2.getFirstChild() != null)
								{
									remarksCustomItem.text = getNodeValue(child2);
								}

								item.remarksCustomData.dataList.add(remarksCustomItem);
							}
						}
					}
					else if (item.type.equals("map"))
					{
						// Map items take TEXT from the attribute and replace any TEXT child read
						// above. text_l may already hold that child's text.
						item.text = customTag.getAttribute("TEXT");
						child2 = (Element)customTag.getElementsByTagName("SPOT").item(0);

						SpotData.SpotParseData spotData = new SpotData.SpotParseData();

						spotData.version = 1;
						spotData.apiVersion = "";
						spotData.name = "";
						spotData.id = "";
						spotData.expireLimit = "";
						spotData.baseUrl = "";
						spotData.logoRequest = "";
						spotData.logoCacheName = "";
						spotData.headerTextColor = Color.TRANSPARENT;
						spotData.headerBackColor = Color.TRANSPARENT;
						spotData.listTextColor = Color.TRANSPARENT;
						spotData.listBackColor = Color.TRANSPARENT;

						SpotData.PointParseData pointData = SpotData.parse_spot(child2, null, spotData);

						spotData.pointList.add(pointData);

						item.spotData = spotData;

					}
					else if (item.type.equals("parameter"))
					{
						// パラメータ

						item.parameterList = parseParameterData(customTag, data.themeColor);
					}
					else if (item.type.equals("weather"))
					{
						// 天気

						nlist2 = customTag.getElementsByTagName("WEATHER");
						if (nlist2 != null && nlist2.getLength() > 0)
						{
							item.weatherList = new ArrayList<CategoryDetailWeatherData>();

							for(j = 0; j < nlist2.getLength(); j++)
							{
								child2 = (Element)nlist2.item(j);

								CategoryDetailWeatherData weatherData = new CategoryDetailWeatherData();

								weatherData.title = child2.getAttribute("TITLE");
								weatherData.item.weatherCodeNative = child2.getAttribute("WEATHER_CODE_NATIVE");

								child3 = (Element)child2.getElementsByTagName("AREA").item(0);
								// AREA, TEMPERATURE and RAIN are read without null checks, so each
								// WEATHER must contain them. HUMIDITY is the only optional child.
								weatherData.item.areaCode = child3.getAttribute("AREA");
								String area_name = child3.getAttribute("AREA_NAME");
								String area_name_mm = child3.getAttribute("AREA_NAME_MM");

								weatherData.item.areaName = MyApplication.selectLang(area_name, area_name_mm);

								child3 = (Element)child2.getElementsByTagName("TEMPERATURE").item(0);
								weatherData.item.max = child3.getAttribute("MAX");
								weatherData.item.min = child3.getAttribute("MIN");
								weatherData.item.temp = child3.getAttribute("VALUE");

								child3 = (Element)child2.getElementsByTagName("RAIN").item(0);
								weatherData.item.rain = child3.getAttribute("PERCENT");

								child3 = (Element)child2.getElementsByTagName("HUMIDITY").item(0);
								if (child3 != null)
								{
									weatherData.item.humidity = child3.getAttribute("VALUE");
								}
								else
								{
									// A WEATHER without HUMIDITY shows "-".
									weatherData.item.humidity= "-";
								}

								// This must run after WEATHER_CODE_NATIVE is stored, since base is
								// derived from it.
								weatherData.item.base = WeatherManager.getWeatherBase(weatherData.item.weatherCodeNative);

								item.weatherList.add(weatherData);
							}
						}
					}
					else if (item.type.equals("add_info"))
					{
						// 詳細 付随情報

						boolean setImageList = false;

						nlist2 = customTag.getElementsByTagName("ADD_INFO");
						if (nlist2 != null && nlist2.getLength() > 0)
						{
							item.addInfoList = new ArrayList<AddInfoData>();

							for(j = 0; j < nlist2.getLength(); j++)
							{
								child2 = (Element)nlist2.item(j);

								AddInfoData addInfoData = new AddInfoData();
								addInfoData.name = child2.getAttribute("NAME");
								addInfoData.type = child2.getAttribute("TYPE");
								addInfoData.color = getCategoryColor2(child2.getAttribute("COLOR"));

								child3 = (Element)child2.getElementsByTagName("TEXT").item(0);
								if (child3 != null && child3.getFirstChild() != null)
								{
									addInfoData.text = getNodeValue(child3);
								}
								
								child3 = (Element)child2.getElementsByTagName("ICON").item(0);
								if (child3 != null)
								{
									addInfoData.iconUrl = child3.getAttribute("URL");
								}

								child3 = (Element)child2.getElementsByTagName("DETAIL_INFO_LIST").item(0);
								if (child3 != null)
								{
									addInfoData.detailInfoList = new ArrayList<DetailInfoData>();

									nlist3 = child3.getElementsByTagName("DETAIL_INFO");
									// A DETAIL_INFO_LIST with no entries still yields an empty,
									// non-null list.
									for(int k = 0; k < nlist3.getLength(); k++)
									{
										// child3 is reused inside the loop. Iteration stays
										// correct because the loop walks nlist3, not child3.
										child3 = (Element)nlist3.item(k);

										DetailInfoData detailInfoData = new DetailInfoData();

										detailInfoData.name = child3.getAttribute("NAME");

										child3 = (Element)child3.getElementsByTagName("TEXT").item(0);
										if (child3 != null && child3.getFirstChild() != null)
										{
											detailInfoData.text = getNodeValue(child3);
										}

										addInfoData.detailInfoList.add(detailInfoData);
									}
								}

								child3 = (Element)child2.getElementsByTagName("IMAGE_LIST").item(0);
								if (child3 != null)
								{
									addInfoData.imageList = new ArrayList<DetailImageData>();

									nlist3 = child3.getElementsByTagName("IMAGE");
									for(int k = 0; k < nlist3.getLength(); k++)
									{
										// child3 is reused here as well, and the loop is driven by
										// nlist3 only.
										child3 = (Element)nlist3.item(k);

										DetailImageData detailImageInfoData = new DetailImageData();

										detailImageInfoData.url = child3.getAttribute("URL");

										child3 = (Element)child3.getElementsByTagName("CAPTION").item(0);
										detailImageInfoData.caption = getNodeValue(child3);

										addInfoData.imageList.add(detailImageInfoData);
									}
									// This is set even when the IMAGE_LIST holds no IMAGE. An
									// empty IMAGE_LIST still suppresses the root-level fallback
									// below.
									setImageList = true;
								}

								child3 = (Element)child2.getElementsByTagName("TARGET").item(0);
								if (child3 != null)
								{
									addInfoData.targetUrl = child3.getAttribute("URL");
								}

								child3 = (Element)child2.getElementsByTagName("SPOT").item(0);
								if (child3 != null)
								{
									SpotData.SpotParseData spotData = new SpotData.SpotParseData();

									spotData.version = 1;
									spotData.apiVersion = "";
									spotData.name = "";
									spotData.id = "";
									spotData.expireLimit = "";
									spotData.baseUrl = "";
									spotData.logoRequest = "";
									spotData.logoCacheName = "";
									spotData.headerTextColor = Color.TRANSPARENT;
									spotData.headerBackColor = Color.TRANSPARENT;
									spotData.listTextColor = Color.TRANSPARENT;
									spotData.listBackColor = Color.TRANSPARENT;

									SpotData.PointParseData pointData = SpotData.parse_spot(child3, null, spotData);

									spotData.pointList.add(pointData);

									addInfoData.spotData = spotData;
								}

								child3 = (Element)child2.getElementsByTagName("VIDEO").item(0);
								if (child3 != null)
								{
									addInfoData.videoUrl = child3.getAttribute("URL");
								}

								child3 = (Element)child2.getElementsByTagName("PICTURE").item(0);
								if (child3 != null)
								{
									addInfoData.pictureName = child3.getAttribute("NAME");
									addInfoData.pictureUrl = child3.getAttribute("URL");
								}

								child3 = (Element)child2.getElementsByTagName("ITEM").item(0);
								if (child3 != null)
								{
									addInfoData.itemId = child3.getAttribute("ID");
								}

								child3 = (Element)child2.getElementsByTagName("URL_SCHEME").item(0);
								if (child3 != null)
								{
									nlist3 = child3.getElementsByTagName("URL");
									// Only the first URL and the first ANDROID_PACKAGE_NAME under
									// URL_SCHEME are used.
									child4 = (Element)nlist3.item(0);
									addInfoData.urlScheme = getNodeValue(child4);

									nlist3 = child3.getElementsByTagName("ANDROID_PACKAGE_NAME");
									child4 = (Element)nlist3.item(0);
									addInfoData.packageName = getNodeValue(child4);
								}

								child3 = (Element)child2.getElementsByTagName("ARTICLE").item(0);
								if (child3 != null)
								{
									addInfoData.article_target = child3.getAttribute("TARGET");
									addInfoData.article_category = child3.getAttribute("CATEGORY");
									addInfoData.article_id = child3.getAttribute("ID");

									child4 = (Element)child3.getElementsByTagName("REQUEST").item(0);
									if(child4 != null)
									{
										addInfoData.article_param_name = child4.getAttribute("PARAM_NAME");
										addInfoData.article_param_value = child4.getAttribute("PARAM_VALUE");
									}
								}

								item.addInfoList.add(addInfoData);
							}
						}

						// setImageList is reset for each CUSTOM. When no ADD_INFO in this item had
						// an IMAGE_LIST, the item falls back to the first IMAGE_LIST anywhere
						// under the root element e, not under this CUSTOM. Several add_info items
						// can therefore end up with the same images.
						if (!setImageList)
						{
							child2 = (Element) e.getElementsByTagName("IMAGE_LIST").item(0);
							if (child2 != null)
							{
								nlist3 = child2.getElementsByTagName("IMAGE");
								if (nlist3 != null && nlist3.getLength() > 0)
								{
									item.imageList = new ArrayList<DetailImageData>();

									for(int k = 0; k < nlist3.getLength(); k++)
									{
										child2 = (Element)nlist3.item(k);

										DetailImageData detailInfoData = new DetailImageData();

										detailInfoData.url = child2.getAttribute("URL");

										child2 = (Element)child2.getElementsByTagName("CAPTION").item(0);
										detailInfoData.caption = getNodeValue(child2);

										item.imageList.add(detailInfoData);
									}
								}
							}
						}
					}
					else if (item.type.equals("twitter"))
					{
						// Twitterデータ

						TwitterData twitterData = new TwitterData();

						child2 = (Element)customTag.getElementsByTagName("OFFICIAL").item(0);
						if(child2 != null)
						{
							String disp = child2.getAttribute("DISP");
							// Only DISP "1" turns display on. A missing OFFICIAL or COMMON leaves
							// its flag false and its string null.
							twitterData.officialDispFlag = "1".equals(disp);

							twitterData.officailSearchWord = child2.getAttribute("SEARCH_WORD");
						}

						child2 = (Element)customTag.getElementsByTagName("COMMON").item(0);
						if(child2 != null)
						{
							String disp = child2.getAttribute("DISP");
							twitterData.commonDispFlag = "1".equals(disp);

							twitterData.commonHashTag  = child2.getAttribute("HASH_TAG");
						}

						// The same object is shared by the page and the item. With several twitter
						// items, data.twitterData keeps the last one.
						data.twitterData = twitterData;
						item.twitterData = twitterData;
					}
					else if (item.type.equals("shop"))
					{
						// ショップアイテム解析
						data.shopItemList = parseShopItem(customTag);
					}
					else if (item.type.equals("spot"))
					{
						// スポット
						child2 = (Element)customTag.getElementsByTagName("SPOT").item(0);
						item.spotDetailData = SpotData.parseDetailData2(child2);
					}
					else if (item.type.equals("stamp"))
					{
						// スタンプ/トロフィーアイテム
					}
				}

				// Every CUSTOM is appended, including ones with an empty or unrecognized TYPE and
				// stamp items, which carry only type, name and text. Shop items keep their parsed
				// list on data.shopItemList, where the last shop item wins.
				data.itemList.add(item);
			}
		}

		child1 = (Element)e.getElementsByTagName("GET_INFO").item(0);
		if (child1 != null)
		{

			// GET_INFO is checked for SPECIAL_SPOT, TOUR and CALENDAR in that order. The first one
			// found sets getType to 0, 1 or 2, and the others are ignored. Its TEXT, IMAGE,
			// CAPTION and CAPTION_DONE are read without null checks, so each must be present, and
			// the text ones must be non-empty.
			child2 = (Element)child1.getElementsByTagName("SPECIAL_SPOT").item(0);
			if (child2 != null)
			{
				data.getId = child2.getAttribute("ID");
				data.getName = child2.getAttribute("NAME");
				data.getType = 0;
				child3 = (Element)child2.getElementsByTagName("TEXT").item(0);
				data.getText = child3.getFirstChild().getNodeValue();
				child3 = (Element)child2.getElementsByTagName("IMAGE").item(0);
				data.getImageUrl = child3.getAttribute("URL");
				child3 = (Element)child2.getElementsByTagName("CAPTION").item(0);
				data.getCaption = child3.getFirstChild().getNodeValue();
				child3 = (Element)child2.getElementsByTagName("CAPTION_DONE").item(0);
				data.getCaptionDone = child3.getFirstChild().getNodeValue();
			}
			else
			{
				child2 = (Element)child1.getElementsByTagName("TOUR").item(0);
				if (child2 != null)
				{
					data.getId = child2.getAttribute("ID");
					data.getName = child2.getAttribute("NAME");
					data.getType = 1;
					child3 = (Element)child2.getElementsByTagName("TEXT").item(0);
					data.getText = child3.getFirstChild().getNodeValue();
					child3 = (Element)child2.getElementsByTagName("IMAGE").item(0);
					data.getImageUrl = child3.getAttribute("URL");
					child3 = (Element)child2.getElementsByTagName("CAPTION").item(0);
					data.getCaption = child3.getFirstChild().getNodeValue();
					child3 = (Element)child2.getElementsByTagName("CAPTION_DONE").item(0);
					data.getCaptionDone = child3.getFirstChild().getNodeValue();
				}
				else
				{
					child2 = (Element)child1.getElementsByTagName("CALENDAR").item(0);
					if (child2 != null)
					{
						data.getId = child2.getAttribute("ID");
						data.getName = child2.getAttribute("NAME");
						data.getType = 2;
						child3 = (Element)child2.getElementsByTagName("TEXT").item(0);
						data.getText = child3.getFirstChild().getNodeValue();
						child3 = (Element)child2.getElementsByTagName("IMAGE").item(0);
						data.getImageUrl = child3.getAttribute("URL");
						child3 = (Element)child2.getElementsByTagName("CAPTION").item(0);
						data.getCaption = child3.getFirstChild().getNodeValue();
						child3 = (Element)child2.getElementsByTagName("CAPTION_DONE").item(0);
						data.getCaptionDone = child3.getFirstChild().getNodeValue();
					}
				}
			}
		}


		return data;
	}

}
