package com.renvimex.walkertouch;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TopPageActivity extends ActivityGroup implements MainTabActivity.TabCallback, Animation.AnimationListener{
	// progress
	public static AlertDialog progressDialog = null;
	
	private int width;
	
	private LayoutInflater inflater = null;
	
	private FrameLayout layout1, layout2;
	
	private String _lastLoadUrl;
	
	
	public class NoticeData{
		public String imageUrl, noticeId, text, title;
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
	
	
	// ===============================================
    // 大カテゴリ（特設トップ）
    // ===============================================
	
    public static class SpecialTopData{
    	private String specialEventId, itemId, name, updDateStr, text_s, text_l, copyright, mainImageUrl, backImageUrl, articleUrl, searchBoxWord, searchBoxHint;
    	private int mainImageWidth, mainImageHeight, goodPoint, getType;
    	private boolean goodEnable, searchBox;
    	private long updDate;
    	private ArrayList<FilterData> filterList = null;
    	private ArrayList<CustomTagData> tagList = null;
    	private BannerData bannerData = null;
    	private TwitterData twitterData;
    	private String purchased_billing = "none";
    	
    	
    	// character
		private String getId = null;
		private String getName = null;
		private String getText = null;
		private String getImageUrl = null;
		private String getCaption = null;
		private String getCaptionDone = null;
		private String getEffectImageUrl = null;
		private ArrayList<String> getSealList = null;
		
		
    	private static class GameData{
    		private String activityName, downloadUrl;
    		private NoticeData noticeData;
    		private View noticeView = null;
    	}
    	
    	public static class FilterData{
    		private String id, special_event_id, itemId, name, text, lockFlag, type, urlScheme, packageName, nextTitle, paramName, paramValue, pictureName, pictureUrl;
    		private int color;
    		public String iconUrl;
    		private GameData gameData = null;
    	}
    }
    
    /**
     * Loads the special-top XML off the UI thread. Any network or parse exception yields a null
     * result, which onPostExecute shows as error layout 5.
     */
    private class SpecialTopTask extends AsyncTask<Void,Void,SpecialTopData>{
		
		private String strUrl;
		
		public SpecialTopTask(String strUrl){
			this.strUrl = strUrl;
		}

		@Override
		protected void onPreExecute(){
			// progressDialog is a shared static field. Each task stores its dialog here, and each
			// task's onPostExecute dismisses and clears whatever dialog the field then holds.
			progressDialog = C.makeProgressDialog(TopPageActivity.this, null, C.getStr(R.string.now_loading));
			progressDialog.show();
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// cancel(true) interrupts the worker. After a cancel, AsyncTask runs
					// onCancelled instead of onPostExecute, so neither a layout nor an error
					// screen is set.
					cancel(true);
				}
			});
		}
		
		@Override
		protected SpecialTopData doInBackground(Void... params) {
			log.i("url:" + strUrl);
			SpecialTopData result = null;
			try{
				InputStream is = HttpConnection.urlConnection(strUrl);
	        	Document xmlDocument = XmlParser.LoadXmlDocument(is);
	        	// load xmlfile and parse
	        	result = parseSpecialTopData(xmlDocument.getDocumentElement());
				// Reached only when parsing succeeded.
				is.close();
			}
			catch(Exception e){
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(SpecialTopData result){
			// Clearing the field right after dismissing lets the next task create a fresh dialog.
			progressDialog.dismiss();
			progressDialog = null;
			
			if(result != null) {
				log.i("setSpecialTopLayout");
				setSpecialTopLayout(result);
        	}else {
        		// A null result covers both a failed download and a failed parse.
        		setErrorLayout(strUrl, 5, null, 0, false);
        	}
		}
	}
    
    // ===============================================
    // カスタム詳細
    // ===============================================
    private class CustomDetailData extends CommonDetailData{
    	private String itemId, backImageUrl;
    	private int themeColor;
    	
    	private CustomDetailImageData mainImageData = null;
    	private TitleData titleData = null;
    	private ArrayList<CategoryDetailItem> itemList = new ArrayList<CategoryDetailItem>();

    }
    
    private class CommonDetailData{
    	protected String contentId, categoryId, name, text_s, text_l, mainImageUrl, articleUrl;
    	protected int goodPoint, getType;
    	protected boolean goodEnable;
    	protected long updDate;
    	protected TwitterData twitterData;
    	protected ArrayList<CustomTagData> customTagList = null;
    	protected BannerData bannerData = null;
    	
    	// character
		protected String getId = null;
		protected String getName = null;
		protected String getText = null;
		protected String getImageUrl = null;
		protected String getCaption = null;
		protected String getCaptionDone = null;
		protected String getEffectImageUrl = null;
		protected ArrayList<String> getSealList = null;	
		
		// shop
		protected ArrayList<ShopItemInfo> shopItemList = null;
		protected String purchased_billing = "none";
    }
    
    private class CustomDetailImageData{
    	private boolean zoom;
    	private ArrayList<DetailImageData> imageList = null;
    }
    
    
    private class TitleData{
    	private String name, subName;
    	private boolean enableSeal = true, disableTitle = false;
    	
    	private TextHeadData textHeadData = null;
    	private ArrayList<ParameterData> parameterList = null;
    	private SpotData.SpotParseData spotData = null;
    }
    
    
    
    private class ParameterData{
    	private String type;
    	private ArrayList<ParamData> paramList;
    }
    
    private class ParamData{
    	private String text, leftText, rightText, value, name;
    	private int level, maxLevel, backColor;
    }
    
    private class TagData{
    	private String id, name;
    }
    
    private class DetailImageData{
    	private String url, caption;
    }
    
    private class TextHeadData{
    	private String text;
    	private int color;
    }
    
    private class TwitterData{
    	private boolean commonDispFlag, officialDispFlag;
    	private String commonHashTag, officailSearchWord;
    }
    
    private class BannerData{
    	private String id, name, imageUrl, specialEventId, categoryId, contentId, itemId, paramName, paramValue, targetUrl, target;
    }
    
    private class CustomTagData{
    	private String id, name, lockFlag, target, paramName, paramValue;
    	private int color;
    }
    
    private class RemarksCustomData{
    	private ArrayList<RemarksCustomItem> dataList;
    }
    
    private class RemarksCustomItem{
    	private String type, text, imageUrl, imageWidth, imageHeight, lockFlag;
    }
    
    
    // ===============================================
    // 中カテゴリ詳細
    // ===============================================
    private class CategoryDetailData extends CommonDetailData{
    	private String updDateStr, copyright, homepageUrl;
    	private int mainImageWidth = 0, mainImageHeight = 0;
    	private boolean movieFlag, newsFlag;
    	
    	private TextHeadData textHeadData = null;
    	private ArrayList<RemarksData> remarksList = null;
    	private ArrayList<TagData> tagList = null;
    	private ArrayList<DetailImageData> imageList = null;
    	private ArrayList<CategoryDetailWeatherData> weatherList = null;
    	private ArrayList<AddInfoData> addInfoList = null;
    	private SpotData.SpotParseData spotData = null;
    	private DetailEventData eventData;
    	private MovieData movieData;
    }
    
    /**
     * Loads one detail page and decides from the XML which of the two detail layouts to build. The
     * result code says which data field to read, and a null field means the load failed.
     */
    private class CategoryDetailTask extends AsyncTask<Void,Void,Integer>{
    	private static final int RESULT_DETAIL = 0;
    	private static final int RESULT_DETAIL_CUSTOM = 1;
    	
    	private CategoryDetailData categoryDetailData = null;
    	private CustomDetailData customDetailData = null;
    	private String strUrl;
    	
    	public CategoryDetailTask(String strUrl){
    		this.strUrl = strUrl;
    		log.c("request:" + strUrl);
    	}
    	
    	@Override
		protected void onPreExecute(){
			progressDialog = C.makeProgressDialog(TopPageActivity.this, null, C.getStr(R.string.now_loading));
			progressDialog.show();
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
		}
    	
    	@Override
		protected Integer doInBackground(Void... params) {
    		// Stays RESULT_DETAIL if parseCustomDetailData throws, so that failure also ends in
    		// the plain error branch with both data fields null.
    		int result = RESULT_DETAIL;
    		try{
    			InputStream is = HttpConnection.urlConnection(strUrl);
    			Element root = XmlParser.LoadXmlDocument(is).getDocumentElement();
    			// a TITLE element marks a custom detail page
    			if(root.getElementsByTagName("TITLE").item(0) != null){
    				log.i("parseCustomDetailData");
    				// result is switched only after this parse returns.
    				customDetailData = parseCustomDetailData(root);
    				result = RESULT_DETAIL_CUSTOM;
    			}else{
    				log.i("parseCategoryDetailData");
    				categoryDetailData = parseCategoryDetailData(root);
    			}
    			is.close();
    		}
    		catch(Exception e){
    			e.printStackTrace();
    		}
    		return result;
    	}
    	
    	@Override
		protected void onPostExecute(Integer result){
			progressDialog.dismiss();
			progressDialog = null;
			
			if(result.intValue() == RESULT_DETAIL_CUSTOM){
				if(customDetailData != null){
					// The analytics label is "categoryId/contentId".
					GA.obj().category("Screen").action("Show").label(customDetailData.categoryId + "/" + customDetailData.contentId).send();
					log.i("setCustomDetailLayout");
					// Only custom detail pages record their URL here. Plain detail pages leave the
					// previous value.
					_lastLoadUrl = strUrl;
					setCustomDetailLayout(customDetailData);
				}else{
					setErrorLayout(strUrl, 0, null, 0, false);
				}
			}else if(categoryDetailData != null){
				GA.obj().category("Screen").action("Show").label(categoryDetailData.categoryId + "/" + categoryDetailData.contentId).send();
				log.i("setDetailLayout");
				setDetailLayout(categoryDetailData);
			}else{
				setErrorLayout(strUrl, 0, null, 0, false);
			}
		}
    }
 
    private class AddInfoData{
    	private String pictureUrl, videoUrl, pictureName, name, text, type, urlScheme, packageName, targetUrl, article_category, article_id, article_target, article_param_name, article_param_value, itemId;
    	private int color;
    	private SpotData.SpotParseData spotData = null;
    	private ArrayList<DetailImageData> imageList = null;
    	private ArrayList<DetailInfoData> detailInfoList = null;
    	private String iconUrl;
    }
    
    private class DetailInfoData{
    	private String name, text;
    }
    
    private class CategoryDetailWeatherData{
    	private String title;
    	private WeatherManager.WeatherItem item = new WeatherManager.WeatherItem();
    }
    
    private class RemarksData{
    	private String name, text, imageUrl;
    }
    
    private class DetailEventData{
    	private String caption, captionDone;
    	private ArrayList<String> dateList = null;
    }
    
    
    //ムービーデータ
    private class MovieData{
    	private String copyright, plot, officialSiteUrl, productionDate, country, runningTimeMinutes, releaseDateText, distributor, releaseDate, genreName, mp4Url;
    	private boolean onScreenFlag = false;
    }
    
    private static class MovieGenreData{
    	private String genreId, genreName;
    	private int color;
    	
    	private MovieGenreData(String genreId, String genreName, int color){
    		this.genreId = genreId;
    		this.genreName = genreName;
    		this.color = color;
    	}
    }
    
    private class AreaData{
    	private String areaId, areaName;
    	private int eventCount;
    }
    
    private class RegionData{
    	private String regionId, regionName;
    	private int eventCount;
    	private ArrayList<AreaData> areaList = new ArrayList<AreaData>();
    }
    // ===============================================
    // カテゴリ検索
    // ===============================================
    
    private class CategorySearchAdapter extends ArrayAdapter<CategorySearchItem>{
		private int layoutId;
		private DatabaseOpenHelper helper;
		private boolean rankingFlag;


		public CategorySearchAdapter(Context context, int layoutId, boolean rankingFlag) {
			super(context, layoutId);
			this.layoutId = layoutId;
			this.rankingFlag = rankingFlag;
			helper = DatabaseOpenHelper.getInstance(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Rows are recycled, so every property that differs between positions is set again
			// below, not only when inflating.
			if(convertView == null){
				if(rankingFlag){
					view = inflater.inflate(R.layout.category_search_item_ranking, null);
				}else{ 
					view = inflater.inflate(layoutId, null);
				}
				// The white background is set only on inflate. Ranking rows get their background
				// per position instead.
				if(!rankingFlag) view.setBackgroundColor(0xffffffff);
			}else{
				view = convertView;
			}
                
			if(rankingFlag){
				if(position==0){
					view.setBackgroundResource(R.drawable.category_list_back_1st_selector);
				}else if(position==1){
					view.setBackgroundResource(R.drawable.category_list_back_2nd_selector);
				}else if(position==2){
					view.setBackgroundResource(R.drawable.category_list_back_3rd_selector);
				}else{
					view.setBackgroundResource(R.drawable.category_list_back_selector);
				}
			}
			
			final CategorySearchItem data =  getItem(position);
			if(data != null){

				FrameLayout imageFrame = (FrameLayout) view.findViewById(R.id.imageFrame);
				TextView title = (TextView) view.findViewById(R.id.title);
				// Overwritten further down with titleWidth.
				title.getLayoutParams().width = width - (width/60);
				ImageView image = (ImageView) view.findViewById(R.id.image);
				ProgressBar waitBar = (ProgressBar) view.findViewById(R.id.waitBar);
				TextView text = (TextView) view.findViewById(R.id.text);
				LinearLayout textLayout = (LinearLayout) view.findViewById(R.id.textLayout);
				View dash = view.findViewById(R.id.dash);
				LinearLayout twitterView = (LinearLayout)view.findViewById(R.id.twitterView);
				ImageView twitterImage = (ImageView)view.findViewById(R.id.twitterImage);
				ProgressBar twitterImageWaitBar = (ProgressBar)view.findViewById(R.id.twitterImageWaitBar);
				TextView twitterName = (TextView)view.findViewById(R.id.twitterName);
				TextView twitterText = (TextView)view.findViewById(R.id.twitterText);
				
				// Gap of 10 dp, scaled to pixels, subtracted from the text and added to image
				// margins.
				final int pngSpace = (int) C.dpScale(10);

				// ランキングINスタイル時
				if(rankingFlag && position==0){
					imageFrame.getLayoutParams().width = width*216/480 + 5;
					imageFrame.getLayoutParams().height = width*162/480 + 5;
				}else{
					
					imageFrame.getLayoutParams().width = (int) C.dpScale(120);
					imageFrame.getLayoutParams().height = (int) C.dpScale(90);
				}
				waitBar.setVisibility(View.VISIBLE);
				image.setVisibility(View.GONE);
				
				int titleWidth = width - 12;
				int textWidth;
				if(rankingFlag){
					TextView rankingIcon = (TextView) view.findViewById(R.id.rankingIcon);
					// The icon square is a tenth of width, 48 on a width of 480.
					rankingIcon.getLayoutParams().width = width*48/480;
					rankingIcon.getLayoutParams().height = width*48/480;
					// Positions 0 to 11 use a drawable from rankingResources, so it needs at least
					// 12 entries. From position 12 on a generic badge shows the 1-based rank as
					// text, so position 12 shows "13".
					if(position<12){
						rankingIcon.setBackgroundResource(rankingResources[position]);
						rankingIcon.setText("");
					}else{
						rankingIcon.setBackgroundResource(R.drawable.a_cat_ic_rank_00);
						rankingIcon.setTextSize(12);
						rankingIcon.setText("" + (position+1));
					}
					// Even positions put the image on the right and the text on the left. Odd
					// positions mirror this, and the text is shifted past the image by width/40.
					if(position%2==0){
						((FrameLayout.LayoutParams)imageFrame.getLayoutParams()).gravity = Gravity.RIGHT;
						((FrameLayout.LayoutParams)textLayout.getLayoutParams()).gravity = Gravity.LEFT|Gravity.TOP;
						((FrameLayout.LayoutParams)textLayout.getLayoutParams()).width = width - imageFrame.getLayoutParams().width - 12 - pngSpace;
						((FrameLayout.LayoutParams)imageFrame.getLayoutParams()).rightMargin = (width/80) + pngSpace;
						((FrameLayout.LayoutParams)textLayout.getLayoutParams()).leftMargin = width/80;
						//ツイッターレイアウトのサイズ調整
						twitterView.getLayoutParams().width = textLayout.getLayoutParams().width-(width/24);
					}else{
						((FrameLayout.LayoutParams)imageFrame.getLayoutParams()).gravity = Gravity.LEFT;
						((FrameLayout.LayoutParams)textLayout.getLayoutParams()).gravity = Gravity.LEFT|Gravity.TOP;
						((FrameLayout.LayoutParams)textLayout.getLayoutParams()).width = width - imageFrame.getLayoutParams().width - 12 - pngSpace;
						((FrameLayout.LayoutParams)imageFrame.getLayoutParams()).leftMargin = width/80;
						((FrameLayout.LayoutParams)textLayout.getLayoutParams()).leftMargin = imageFrame.getLayoutParams().width + width/40;
						//ツイッターレイアウトのサイズ調整
						twitterView.getLayoutParams().width = textLayout.getLayoutParams().width-(width/24);
					}
					// The title shares the row with the ranking icon.
					titleWidth -= rankingIcon.getLayoutParams().width;
				}else{

					ImageView leftIcon = (ImageView) view.findViewById(R.id.leftIcon);
					leftIcon.setVisibility(View.GONE);
				}
				
				if(rankingFlag && position==0){
					text.setMaxLines(3);
					// On a width of 480, width/40 is 12, so the text loses the image width plus 24
					// and pngSpace.
					textWidth = width - imageFrame.getLayoutParams().width - 12 - pngSpace - width/40;
					text.getLayoutParams().width = textWidth;
				}else{
					text.setMinLines(4);
					text.setMaxLines(5);
					textWidth = width - 12 - pngSpace - width/40;
					// Rows without an image give their text the full width, since the image frame
					// is hidden below.
					if(!TextUtils.isEmpty(data.imageUrl)){
						textWidth -= imageFrame.getLayoutParams().width;
					}
					text.getLayoutParams().width = textWidth;
				}

				text.setTextSize(16);
				text.setTextColor(Color.rgb(0x50, 0x50, 0x50));
				text.setEllipsize(TruncateAt.END);
				text.setText(data.text);
			
				
				ImageView rightIcon = (ImageView) view.findViewById(R.id.rightIcon);
				rightIcon.setVisibility(View.GONE);
				// The tag is cleared because a recycled row may still carry one.
				rightIcon.setTag(null);

				title.setGravity(Gravity.CENTER_VERTICAL);
				title.setMinLines(2);
				title.setMaxLines(3);
				title.setEllipsize(TruncateAt.END);
				title.getLayoutParams().width = titleWidth;
				// ランキングINスタイル
				if(rankingFlag){
					if(position==0){
						title.setTextSize(20);
						title.setTextColor(Color.rgb(0x79, 0x6c, 0x02));
					}else if(position==1){
						title.setTextSize(17);
						title.setTextColor(Color.rgb(0x4f, 0x4f, 0x4f));
					}else if(position==2){
						title.setTextSize(17);
						title.setTextColor(Color.rgb(0x78, 0x51, 0x2e));
					}else{
						title.setTextSize(17);
						title.setTextColor(Color.BLACK);
					}
				}else{
					title.setTextSize(17);
					title.setTextColor(Color.BLACK);
				}

				// The optional head text is prefixed to the name with one space.
				if(data.textHeadData != null){
					title.setText(data.textHeadData.text + " " + data.name);
				}else{
					title.setText(data.name);
				}

				if(rankingFlag){	
					if(position==0){
						dash.setBackgroundColor(Color.rgb(0xab, 0x97, 0x15));
					}else if(position==1){
						dash.setBackgroundColor(Color.rgb(120, 120, 120));
					}else if(position==2){
						dash.setBackgroundColor(Color.rgb(172, 66, 33));
					}else{
						// From rank 4 on, the line colour comes from the item's category.
						// Non-ranking lists always use the "top" colour.
						dash.setBackgroundColor(getLineColorFromCategoryId(data.categoryId));
					}
				}else{
					dash.setBackgroundColor(getCategoryColor2("top"));
				}
				
				
				if(!TextUtils.isEmpty(data.imageUrl)) {
					
					final String url = data.imageUrl;
							
					// On a cache hit the image is shown at once. Otherwise the wait bar stays
					// visible and the image hidden while ImageGetTask runs.
					Bitmap bitmap = ImageCache.getImage(url);
					if(bitmap == null){
						try{
							// The URL is stored on the view before the load starts.
							image.setTag(url);
							Context context = getContext();
							new ImageGetTask(context, image, waitBar).execute(url);
						}
						catch(Exception e){
							e.printStackTrace();
							// If the load cannot even be started, the network_error image replaces
							// the wait bar.
							image.setImageResource(R.drawable.network_error);
							waitBar.setVisibility(View.GONE);
							image.setVisibility(View.VISIBLE);
						}
						
					}
					else{
						image.setImageBitmap(bitmap);
						waitBar.setVisibility(View.GONE);
						image.setVisibility(View.VISIBLE);
					}

					imageFrame.setVisibility(View.VISIBLE);
				}
				else{
					imageFrame.setVisibility(View.GONE);
				}				
			}
			
			return view;
		}
    }
    
	
    private static class CategorySearchData{
    	private boolean rankingFlag = false;
    	private boolean genreDispFlag = false;
    	protected String listDescription, sortText;
    	protected BannerData bannerData = null;
    	protected String topImageUrl = null;
    	protected int topImageWidth = 0, topImageHeight = 0;
    	private ArrayList<CategorySearchItem> itemList = new ArrayList<CategorySearchItem>();
    	protected ArrayList<CustomTagData> tagList = null;
    }
    
    
    private class CategorySearchItem{
    	private String calendarId, specialSpotId, tourId;
    	protected TextHeadData textHeadData;
    	protected String categoryId, imageUrl, contentId, target, target_url, specilaEventId, paramName, paramValue, referrer, name, text;

		private TwitterData twitterData = null;		
		private boolean specialSpotFlag = false;
		private boolean tourFlag = false;
		private boolean calendarFlag = false;
		
		/**
		 * Returns a query fragment to append after an existing parameter. It is "" when referrer
		 * is null or empty, otherwise "&referrer=" plus the UTF-8 URL-encoded value, so "a b"
		 * gives "&referrer=a+b".
		 */
		protected String getReferrer(){
			String ret = "";
			if(!TextUtils.isEmpty(referrer)){
				try {
					ret = "&referrer=" + URLEncoder.encode(referrer, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			return ret;
		}
    }
    
    private class ShopItemInfo {
    	private boolean coin;
		private String id, title, text, imageUrl, price, target;
    }
    

    public static class CountUpTask extends AsyncTask<String, Void, Void>{
    	
    	private boolean deleteFlag;
    	private boolean specialFlag;
    	
    	public CountUpTask(boolean deleteFlag, boolean specialFlag){
    		this.deleteFlag = deleteFlag;
    		this.specialFlag = specialFlag;
    	}
    	
    	@Override
    	protected Void doInBackground(String... params) {
    		
    		MainTabActivity.tabActivity.reloadCalendar();
    		
    		return null;
    	}
    }
    
    /**
     * Ranking badge drawables indexed by list position 0 to 11.
     */
    private static final int[] rankingResources;
}
