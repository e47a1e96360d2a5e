package com.renvimex.walkertouch;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import android.widget.Toast;
import java.io.InputStream;
import java.util.ArrayList;

public class TopPageActivity extends ActivityGroup implements MainTabActivity.TabCallback,Animation.AnimationListener{
	
	/**
	 * Shared navigation guard. Click handlers proceed only while it is false and set it to true
	 * before navigating.
	 */
	public static boolean scrollFlag = false;
	private LayoutInflater inflater;
	private FrameLayout currentView;
	
	private Handler handler;
	private int buttonHeight;
	private int commandButtonHeight;
	private Runnable afterGetEffectRunnable;
	private Runnable afterItemInfoRunnable;
	private int width;
	/**
	 * Checked together with scrollFlag. A showing dialog blocks every navigation click on this
	 * screen.
	 */
	public static AlertDialog progressDialog = null;
	private ImageView[] categoryIcon;
	/**
	 * Loads the bubble's effect image, reading ImageCache first and downloading and caching on a
	 * miss. Any exception is swallowed, so the bubble simply keeps no new image.
	 */
	private class GetEffectLoadTask extends AsyncTask<String, Void, Void> {
		private Context context;
		private BubbleView bubbleView;
		
		public GetEffectLoadTask(Context context, BubbleView bubbleView) {
			this.context = context;
			this.bubbleView = bubbleView;
		}
	
		@SuppressWarnings("resource")
		@Override
		protected Void doInBackground(String... params) {
			
			// Tasks started for the same activity run one at a time. Because the cache check and
			// the cache store happen under one lock, a second task for the same URL finds the
			// first task's bitmap in ImageCache and does not download again.
			synchronized(context) {
				
				try {
					// params[0] is both the download URL and the ImageCache key.
					Bitmap bmp = ImageCache.getImage(params[0]);
					
					if(bmp == null) {
						InputStream is = HttpConnection.urlConnection(params[0]);
						
						BitmapFactory.Options options = new BitmapFactory.Options();
						C.setPurgeable(options, true);
						bmp = BitmapFactory.decodeStream(is, null, options);
						ImageCache.setImage(params[0], bmp);
						bubbleView.setGetImage(bmp);
					} else {
						bubbleView.setGetImage(bmp);
					}
				} catch(Exception e) {
				}
			}
			
			return null;
		}
	}
	/**
	 * Called when the bubble is touched. Here it starts the same get as tapping the caption frame.
	 */
	private interface BubbleCallback {
		public void onTouch();
	}
	private class MovieData {
		private String releaseDate;
		private String releaseDateText;
		private String copyright;
		private String productionDate;
		private String country;
		private String distributor;
		private String runningTimeMinutes;
		private String officialSiteUrl;
		private String mp4Url;
		private String genreName;
		private String plot;
		
		/**
		 * When true, the detail screen adds a row that searches for theaters showing the movie.
		 */
		private boolean onScreenFlag = false;
	}
	private class RemarksData {
		private String name;
		private String text;
		private String imageUrl;
	}
	private class TagData {
		private String id;
		private String name;
	}
	private class CustomTagData {
		private int color;
		private String id;
		private String name;
		private String paramName;
		private String paramValue;
		private String target;
		private String lockFlag;
	}
	private class AddInfoData {
		private String type;
		private String pictureName;
		private String pictureUrl;
		private String name;
		private String itemId;
		private String iconUrl;
		private String text;
		private int color;
		private String videoUrl;
		private String urlScheme;
		private String packageName;
		private String targetUrl;
		private String article_target;
		private String article_category;
		private String article_id;
		private String article_param_name;
		private String article_param_value;

		/**
		 * Used by "detail" rows for their dialog. The image list below serves "gallery" rows, and
		 * spotData serves "map" rows.
		 */
		private ArrayList<DetailInfoData> detailInfoList = null;
		private ArrayList<DetailImageData> imageList = null;
		private SpotData.SpotParseData spotData = null;
	}
	private class CategoryDetailWeatherData {
		private String title;
		private WeatherManager.WeatherItem item = new WeatherManager.WeatherItem();
	}
	private class CategoryDetailData extends CommonDetailData {
		private TextHeadData textHeadData = null;
		private int mainImageWidth = 0;
		private int mainImageHeight = 0;
		private String updDateStr;
		private String copyright;
		
		private boolean newsFlag;
		private boolean movieFlag;
		private String homepageUrl;
		
		private MovieData movieData;
		private DetailEventData eventData;
		private ArrayList<RemarksData> remarksList = null;
		private ArrayList<TagData> tagList = null;
		private ArrayList<DetailImageData> imageList = null;
		private ArrayList<CategoryDetailWeatherData> weatherList = null;
		private ArrayList<AddInfoData> addInfoList = null;
		private SpotData.SpotParseData spotData = null;
	}
	/**
	 * Builds the whole article detail screen into a fresh FrameLayout and attaches it to
	 * currentView only at the very end. A pull-to-reload discards this layout and calls the method
	 * again with the same data object, so nothing is fetched again.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "ClickableViewAccessibility" })
	private void setDetailLayout(final CategoryDetailData data) {
		final DatabaseOpenHelper openHelper = DatabaseOpenHelper.getInstance(this);
		GA.pushScreen("top");
		setScreen("Article");
		
		FrameLayout.LayoutParams params;
		final FrameLayout detailLayout = new FrameLayout(this);
		
		//ReloadScrollView = ScrollView + 最上部でReload(スクロールダウン)できる
		CategoryDetailScrollView reloadDetailScroll = new CategoryDetailScrollView(this);

		//リロードがあった場合にリロードの処理を登録する
		reloadDetailScroll.setOnReloadListener(new ReloadBaseView.OnReloadListener() {
			public void onReload() {
				GA.obj().category("UI").action("Pull").label("*pull*").send();
				// The old layout is removed before the rebuild is posted, so the two layouts never
				// stack in currentView. The rebuild runs 100 ms later on the handler.
				currentView.removeView(detailLayout);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setDetailLayout(data);
					}
				}, 100);
			}
		});
		params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP;
		reloadDetailScroll.setLayoutParams(params);
		detailLayout.addView(reloadDetailScroll);
		
		LinearLayout 	layout;
		layout = (LinearLayout)inflater.inflate(R.layout.category_detail,null);
		reloadDetailScroll.addView(layout);

        // The inflated row was created without a parent, so it has layout params only after
        // addView above. Reading getLayoutParams() before that line would return null. The same
        // add-then-size order is used for every row and spacer below.
        layout.getLayoutParams().width = width;
        
        
		FrameLayout		bannerFrame;
		AsyncImageView			imgBanner;
		View			viewBannerClick;
		WebView			imgWebView;
		ProgressBar 	imgWaitBar;
		View 			leftLine;
		View 			dash;
		EllipsizingTextView		title;
		TextView		caption;
		View 			categotyIcon;
		TextView 		headText;
		TextView 		date;
		TextView 		text;
		final ProgressBar			waitBar;
		final FrameLayout getTextFrame;
		final TextView getTextView;
		final ImageView getTextBg;
		FrameLayout		commandFrame;
		FrameLayout 	commandMenuFrame;
		final CategoryDetailScrollView detailScroll = reloadDetailScroll;
		View			commandBarView;
		HorizontalScrollView tagView;
		LinearLayout tagInnerFrame;
		
		bannerFrame		= (FrameLayout)layout.findViewById(R.id.bannerFrame);
		imgBanner 		= (AsyncImageView)layout.findViewById(R.id.banner);
		viewBannerClick = layout.findViewById(R.id.clickView);
		imgWebView 		= (WebView)layout.findViewById(R.id.imageWebView);
		C.webViewFix(imgWebView);
		imgWaitBar 		= (ProgressBar)layout.findViewById(R.id.waitBar);
		leftLine 		= layout.findViewById(R.id.leftLine);
		dash			= layout.findViewById(R.id.dash);
		title			= (EllipsizingTextView)layout.findViewById(R.id.title);
		caption 		= (TextView)layout.findViewById(R.id.caption);
		categotyIcon 	= layout.findViewById(R.id.categoryIcon);
		waitBar = imgWaitBar;
		headText 		= (TextView)layout.findViewById(R.id.headText);
		date 			= (TextView)layout.findViewById(R.id.date);
		text 			= (TextView)layout.findViewById(R.id.text);
		
		final int categoryColor = getCategoryColor(data.categoryId);
		
		getTextFrame = new FrameLayout(this);
		getTextView = new TextView(this);
		getTextBg = new ImageView(this);

		
		/* ナビゲーションの設定 */
		commandFrame = new FrameLayout(this);
		// At width 480 the bar frame is 40 px wide, and its height is 7/8 of commandButtonHeight.
		params = new FrameLayout.LayoutParams(width/12 , (int) (commandButtonHeight * 0.875f));
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		commandFrame.setLayoutParams(params);
		commandFrame.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				detailScroll.dispCommandBar();
			}
		});
		detailLayout.addView(commandFrame);
		commandBarView = new View(this);
		commandFrame.addView(commandBarView);
		// The bar's params exist only after it was added to commandFrame. The bar is 1/20 of the
		// screen width, pinned to the right edge.
		commandBarView.getLayoutParams().width = width/20;
		commandBarView.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
		((FrameLayout.LayoutParams)commandBarView.getLayoutParams()).gravity = Gravity.RIGHT;
		commandBarView.setBackgroundResource(R.drawable.command_bar);

		
		final int shareSize = (int) (commandButtonHeight * 1.4f);
		commandMenuFrame = new FrameLayout(this);
		// The menu width is the left offset (width / 10), plus one share button, plus one width /
		// 48 gap. The factor of 1 counts the button slots, and the leftMargin for slot 0 below
		// uses the same formula with 0. With width 480 and commandButtonHeight 60, shareSize is
		// 84, the width is 48 + 84 + 10 = 142 and the height is 90.
		params = new FrameLayout.LayoutParams((width / 10) + (shareSize *1) + (width / 48 * 1),
				commandButtonHeight * 3 / 2);
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		commandMenuFrame.setLayoutParams(params);
		detailLayout.addView(commandMenuFrame);
		// The menu starts hidden. Tapping the bar or the menu base toggles between them through
		// the scroll view, which receives both frames below.
		commandMenuFrame.setVisibility(View.GONE);
		// ナビゲーションオブジェクト基準ボタン
		final View commandBtn = new View(this);
		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,(int) (commandButtonHeight * 0.875f));
		params.gravity =  Gravity.BOTTOM;
		commandBtn.setLayoutParams(params);
		commandBtn.setBackgroundResource(R.drawable.command_bar);
		commandMenuFrame.addView(commandBtn);
		commandBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				detailScroll.hideCommandBar();
			}
		});

		{
			
			boolean groupListFlag;
			View shareView;
			{
				// True only when the event has at least one date. This flag is handed to
				// share_select.
				groupListFlag = (data.eventData != null && data.eventData.dateList != null && data.eventData.dateList.size() > 0);
				
				// Both stored rows for this article (kind 3 here, kind 4 below) get their Twitter
				// fields refreshed. The update works on a copy of the selected row. If no row is
				// stored, nothing is written.
				DatabaseDao.ArticleData artData =  DatabaseDao.selectArticleData(openHelper, 3, data.categoryId, data.contentId);
				if(artData != null) {
					
					DatabaseDao.ArticleData updArtData = DatabaseDao.copy(artData);
					
					// An official account wins over a common hashtag, and only the winning field
					// is overwritten. When twitterData exists but neither flag is set, both stored
					// fields are left untouched. When twitterData is null, both are cleared.
					if(data.twitterData != null) {
						if(data.twitterData.officialDispFlag) {	// 公式アカウント有
							updArtData.officialTwitter = data.twitterData.officailSearchWord;
						} else if(data.twitterData.commonDispFlag) {
							updArtData.commonTwitter = data.twitterData.commonHashTag;
						}
					} else {
						updArtData.officialTwitter = null;
						updArtData.commonTwitter = null;
					}
					// purchased_billing must be non-null here. Any value other than "freepass"
					// resets the stored freepass to 0. Only the kind-3 row carries this reset.
					if (!data.purchased_billing.equals("freepass"))
					{
						updArtData.freepass =0;
					}
					DatabaseDao.updateArticleData(openHelper, updArtData);
					
				}
				DatabaseDao.ArticleData artAdData =  DatabaseDao.selectArticleData(openHelper, 4, data.categoryId, data.contentId);
				if(artAdData != null) {
					
					DatabaseDao.ArticleData updArtData = DatabaseDao.copy(artAdData);
					
					if(data.twitterData != null) {
						if(data.twitterData.officialDispFlag) {	// 公式アカウント有
							updArtData.officialTwitter = data.twitterData.officailSearchWord;
						} else if(data.twitterData.commonDispFlag) {
							updArtData.commonTwitter = data.twitterData.commonHashTag;
						}
					} else {
						updArtData.officialTwitter = null;
						updArtData.commonTwitter = null;
					}
					
					DatabaseDao.updateArticleData(openHelper, updArtData);
					
				}
				
				// シェア情報ボタン生成
				shareView = new View(this);
				shareView.setClickable(true);
				params = new FrameLayout.LayoutParams(shareSize, shareSize);
				params.gravity =  Gravity.BOTTOM | Gravity.LEFT;
				params.leftMargin = (width / 10) + (shareSize *0) + (width / 48 * 0);
				shareView.setLayoutParams(params);
				shareView.setBackgroundResource(R.drawable.icon_share_selector);
				final CategoryDetailData tmpData = data;
				final boolean tmpEventFlag = groupListFlag;
				shareView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						share_select(tmpData,null,tmpEventFlag);
					}
				});
				commandMenuFrame.addView(shareView);
			}
		}
		
		reloadDetailScroll.setCommandView(commandFrame,commandMenuFrame);
		
		/* タグ */
		{
			tagView = new HorizontalScrollView(this);
			tagInnerFrame = new LinearLayout(this);
		}


		leftLine.setBackgroundColor(categoryColor);
		// The icon is 44 / 480 of the screen width on each side: 44 px at width 480 and 66 px at
		// width 720.
		categotyIcon.getLayoutParams().width = 44 * width / 480;
		categotyIcon.getLayoutParams().height = 44 * width / 480;
		categotyIcon.setBackgroundResource(getIconResourceFromCategoryId(data.categoryId));
		if(data.textHeadData != null) {
			headText.setVisibility(View.VISIBLE);
			headText.setBackgroundColor(data.textHeadData.color);
			headText.setText(data.textHeadData.text);
		}
		if(data.movieFlag) {
			if(data.movieData != null) {
				date.setText(data.movieData.releaseDateText);
			} else {
				// A movie without movieData, and any non-movie article, shows the update time
				// parsed as "yyyy-MM-dd HH:mm:ss" and reformatted as "yyyy/M/d", followed by "
				// 更新".
				date.setText(DateUtl.calToStr(DateUtl.strToCal(data.updDateStr, "yyyy-MM-dd HH:mm:ss"), "yyyy/M/d") + " 更新");
			}
		} else {
			date.setText(DateUtl.calToStr(DateUtl.strToCal(data.updDateStr, "yyyy-MM-dd HH:mm:ss"), "yyyy/M/d") + " 更新");
		}
		dash.setBackgroundColor(categoryColor);
		
		int titleWidth = width - (int)C.dpScale(19);
		int iconW = 70 * width / 480;
		if(data.spotData != null) {
			
			View spotFrame = layout.findViewById(R.id.spotFrame);
			spotFrame.setVisibility(View.VISIBLE);
			View spotIcon = layout.findViewById(R.id.spotIcon);
			final SpotData.SpotParseData spotData = data.spotData;
			// spotData.pointList must hold at least one entry, or get(0) throws before the spot
			// row is shown.
			SpotData.PointParseData pointData = spotData.pointList.get(0);
			spotIcon.getLayoutParams().width = iconW;
			spotIcon.getLayoutParams().height = iconW;
			View spotArrow = layout.findViewById(R.id.spotArrow);
			spotArrow.getLayoutParams().width = iconW / 2;
			spotArrow.getLayoutParams().height = iconW / 2;
			spotFrame.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GA.obj().category("UI").action("Select").label("Map_icon").send();
					MyApplication.fromHomeFlag = true;
					// This cast requires the activity to be hosted inside a MainTabActivity.
					MainTabActivity mainTabActivity = (MainTabActivity)TopPageActivity.this.getParent();
					mainTabActivity.showMapSpot(data.spotData);
				}
			});
			// A spot icon takes iconW (70 / 480 of the width, 70 px at width 480) away from the
			// title, so the title and icon share one row.
			titleWidth = titleWidth - iconW;
		}

		// 最大行
        title.setMaxLines(10);
		title.getLayoutParams().width = titleWidth;
		title.setTextSize(18);
		title.setTextColor(categoryColor);
		title.setBold(true);
		title.setText(data.name,false);
		if(data.text_s == null || data.text_s.length() == 0) {
			caption.setVisibility(View.GONE);
		} else {
			caption.setText(data.text_s);
		}
		if(data.text_l == null || data.text_l.length() == 0) {
			text.setVisibility(View.GONE);
		} else {
			text.setText(data.text_l);
		}
		/* バナー */
		if(data.bannerData != null) {
			GA.obj().category("Screen").action("Show").label(data.bannerData.id).send();
			imgBanner.setAdjustViewBounds(true);
			imgBanner.requestImageCache(data.bannerData.imageUrl);
			// The banner height keeps a 320:50 ratio to the width: 75 px at width 480.
			bannerFrame.getLayoutParams().height = 50 * width / 320;
			final CategoryDetailData tmpData = data;
			
			viewBannerClick.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GA.obj().category("Banner").action("Select").label(data.bannerData.id).send();
					// The banner target picks the destination. "list" and "list_custom" open a
					// category search with paramName=paramValue appended. "detail" and
					// "detail_custom" open another article, "special_top" opens a special page,
					// and "shop" goes to the shop. Any other value opens targetUrl in an external
					// viewer.
					if("list".equals(data.bannerData.target) ||
							"list_custom".equals(data.bannerData.target)) {
						// Every in-app navigation first checks that no navigation is already
						// running (scrollFlag) and no progress dialog is showing. It then sets
						// scrollFlag at once, so a double tap opens only one screen.
						if(!scrollFlag && (progressDialog == null || !progressDialog.isShowing())) {
							scrollFlag = true;
							StringBuilder url = new StringBuilder();
							url.append(MyApplication.getServerUrl("category_search"));
							url.append("?ctl=category_search");
							String value = "&" + data.bannerData.paramName + "=" + data.bannerData.paramValue;
							addParamAndCategorySearch(data.bannerData.name, value, url.toString(), null, true, false);
						}
					} else if("detail".equals(data.bannerData.target) ||
							"detail_custom".equals(data.bannerData.target)) {
						if(!scrollFlag && (progressDialog == null || !progressDialog.isShowing())) {
							scrollFlag = true;
							showCategoryDetail(data.bannerData.name, data.bannerData.categoryId, data.bannerData.contentId, true);
						}
					} else if("special_top".equals(data.bannerData.target)) {
						if(!scrollFlag && (progressDialog == null || !progressDialog.isShowing())) {
							scrollFlag = true;
							showSpecialTop(data.bannerData.name, data.bannerData.specialEventId, true);
						}
					} else if("shop".equals(data.bannerData.target)) {
						MyApplication.fromHomeFlag = true;
						goto_shop(data.bannerData);
					} else {
						Uri uri = Uri.parse(tmpData.bannerData.targetUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				}
			});
		} else {
			imgBanner.setVisibility(View.GONE);
		}
		
		imgWebView.getSettings().setJavaScriptEnabled(true);
		C.webViewFix(imgWebView);
		imgWebView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		C.setVerticalScrollbarOverlay(imgWebView, true);
		imgWebView.setHorizontalScrollBarEnabled(false);
		// Returning true only for ACTION_MOVE consumes drags, so the image page does not scroll.
		// Every other event is left to the WebView, so taps still arrive.
		imgWebView.setOnTouchListener(new View.OnTouchListener() {    
			
            public boolean onTouch(View v, MotionEvent event) {
            	int action = event.getAction();
            	boolean flag = false;
        		if (action == MotionEvent.ACTION_MOVE) {
        			flag = true;
        		}
    			return flag;
            }
        });
		imgWebView.getLayoutParams().width = width;
		// The image is sized to its own aspect only when both sizes are known and it is at least
		// 3:2 wide (w * 2 / 3 >= h, integer math). Otherwise a fixed 3:2 box is used. At width
		// 480, a 600x300 image gets height 240, while a 600x500 image falls back to 320.
		if(data.mainImageWidth > 0 && data.mainImageHeight > 0 && data.mainImageWidth * 2 / 3 >= data.mainImageHeight) {
			imgWebView.getLayoutParams().height = width * data.mainImageHeight / data.mainImageWidth;
		} else {
			imgWebView.getLayoutParams().height = width * 2 / 3;
		}
		WebViewClient client = new WebViewClient() {
			@Override
			public void onPageFinished(WebView arg0, String arg1) {
				super.onPageFinished(arg0, arg1);
				waitBar.setVisibility(View.GONE);
				arg0.clearCache(true);
				arg0.clearHistory();
				// onLoad exists only when the script block was emitted. When it is absent, the
				// call does not change the page.
				arg0.loadUrl("javascript:onLoad()");
				arg0.startAnimation(AnimationUtils.loadAnimation(TopPageActivity.this, R.anim.alpha_appear));
			}
		};
		
		String html = "";
		// This must test the same condition as the height choice above. The script is emitted only
		// for the fixed 3:2 box. When the loaded image is wider than 3:2, onLoad rescales it to
		// the box width and centres it vertically through vspace. All sizes are passed through
		// C.pixelsDP, and the script compares with > where the Java side uses >=.
		if(!(data.mainImageWidth > 0 && data.mainImageHeight > 0 && data.mainImageWidth * 2 / 3 >= data.mainImageHeight)) {
			html += "<script language=\"javascript\">";
			html += "function onLoad() {"
							+ "if(img.naturalWidth * 2 / 3 > img.naturalHeight){"
								+ "img.width=" + C.pixelsDP(imgWebView.getLayoutParams().width) + ";"
								+ " img.height=" + C.pixelsDP(imgWebView.getLayoutParams().width) + " * img.naturalHeight / img.naturalWidth;"
								+ " img.vspace=(" + C.pixelsDP(imgWebView.getLayoutParams().height) + " - img.height) / 2;}}";
			html += "</script>";
		}
		
		imgWebView.setWebViewClient(client);
		// The image URL is HTML-escaped before it is placed in the attribute. String.valueOf turns
		// a null URL into the text "null" instead of throwing.
		imgWebView.loadData("<html><head>" + html + "</head>"
				+ "<body topmargin='0' leftmargin='0' marginwidth='0' marginheight='0'>" 
				+ "<center><img id='img' height='" + C.pixelsDP(imgWebView.getLayoutParams().height) + "px;'"
				+ "src='" + TextUtils.htmlEncode(String.valueOf(data.mainImageUrl)) + "'/>" 
				+ "</body></html>", "text/html", "utf-8");
		
		final BubbleView bubbleView = new BubbleView(this);
		
		// The list-style get row appears only for a non-empty getName whose getType is not 7. Type
		// 7 is handled only by the get-caption frame further down. Type 0 opens a special map
		// spot, type 1 opens a map tour, and any other type opens the event calendar.
		if (data.getName != null && data.getName.length() > 0 && data.getType != 7)
		{
			LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(9 * width / 10, width / 5);
			View listItem;
			FrameLayout imageFrame;
			ImageView imageView;
			EllipsizingTextView title1;
			View text1;
			listItem = inflater.inflate(R.layout.category_detail_list_item, null);
			layout.addView(listItem);
			listItem.setLayoutParams(listParams);
			imageFrame = (FrameLayout)listItem.findViewById(R.id.imageFrame);
			imageView = (ImageView)listItem.findViewById(R.id.image);
			title1 = (EllipsizingTextView)listItem.findViewById(R.id.title);
			text1 = listItem.findViewById(R.id.text);
			text1.setVisibility(View.GONE);

			title1.setMaxLines(1);
			title1.getLayoutParams().width = 9 * width / 10 - width / 6;
			title1.setTextSize(16);
			title1.setBold(true);
			title1.setTextColor(Color.WHITE);
			title1.setOutColor(Color.BLACK);
			imageFrame.getLayoutParams().width = width / 6;
			imageFrame.getLayoutParams().height = width / 6;
			listItem.setBackgroundResource(R.drawable.category_poplist_app_selector);

			((LinearLayout.LayoutParams)title1.getLayoutParams()).topMargin = (width / 5 - (int)C.dpScale(26)) / 2;
			
			final CategoryDetailData tmpData = data;
			final FrameLayout tmpLayout = detailLayout;
			final FrameLayout getTextFrame1 = getTextFrame;
			final BubbleView getBubble = bubbleView;
			listItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The enabled state of the get-caption frame stands for "not yet gotten". The
					// frame is disabled when the item is already stored, or once a get starts from
					// the frame or the bubble. After that, taps here skip the get and only
					// navigate, and only while fromHomeFlag is false.
					if (getTextFrame1.isEnabled())
					{
						GA.obj().category("UI").action("Select").label("Get").send();
						getTextFrame1.setEnabled(false);
						v.setEnabled(false);
						categoryDetailGetItem(tmpData, tmpLayout,getBubble);
						// The field holds one pending action. A later get from any path overwrites
						// it.
						afterGetEffectRunnable = new Runnable() {
							
							@Override
							public void run() {
								v.setEnabled(true);
								Toast.makeText(TopPageActivity.this, "『" + tmpData.getName + "』\nをゲットしました。", Toast.LENGTH_SHORT).show();
								afterGet(getTextView, tmpData.getCaptionDone);
								// When the item-get preference is set, navigation happens right
								// after the get. Otherwise it is parked in afterItemInfoRunnable
								// for later.
								if(PreferenceManager.getItemGetFlag()) {
									MyApplication.fromHomeFlag = true;
									if (tmpData.getType == 0)
									{
										MainTabActivity tabActivity =  MainTabActivity.tabActivity;
										tabActivity.showMapSpecialSpot(tmpData.getId, tmpData.getName);
									}
									else if (tmpData.getType == 1)
									{
										MainTabActivity tabActivity =  MainTabActivity.tabActivity;
										tabActivity.showMapTour(tmpData.getId, tmpData.getName);
									}
									else
									{
										MainTabActivity tabActivity =  MainTabActivity.tabActivity;
										tabActivity.showEventCalendar(tmpData.getId, tmpData.getName);
									}
								} else {
									afterItemInfoRunnable = new Runnable() {
										
										@Override
										public void run() {
											MyApplication.fromHomeFlag = true;
											if (tmpData.getType == 0)
											{
												MainTabActivity tabActivity =  MainTabActivity.tabActivity;
												tabActivity.showMapSpecialSpot(tmpData.getId, tmpData.getName);
											}
											else if (tmpData.getType == 1)
											{
												MainTabActivity tabActivity =  MainTabActivity.tabActivity;
												tabActivity.showMapTour(tmpData.getId, tmpData.getName);
											}
											else
											{
												MainTabActivity tabActivity =  MainTabActivity.tabActivity;
												tabActivity.showEventCalendar(tmpData.getId, tmpData.getName);
											}
										}
									};
								}
							}
						};
					}
					else
					{
						if (!MyApplication.fromHomeFlag)
						{
							MyApplication.fromHomeFlag = true;
							if (tmpData.getType == 0)
							{
								MainTabActivity tabActivity =  MainTabActivity.tabActivity;
								tabActivity.showMapSpecialSpot(tmpData.getId, tmpData.getName);
							}
							else if (tmpData.getType == 1)
							{
								MainTabActivity tabActivity =  MainTabActivity.tabActivity;
								tabActivity.showMapTour(tmpData.getId, tmpData.getName);
							}
							else
							{
								MainTabActivity tabActivity =  MainTabActivity.tabActivity;
								tabActivity.showEventCalendar(tmpData.getId, tmpData.getName);
							}
						}
					}
				}
			});
		}
		
		/* リマークス */
		if(data.remarksList != null && data.remarksList.size() > 0) {
			int background = getCategoryShapeResId(data.categoryId);
			for (RemarksData remarksData : data.remarksList) {
				View listItem = inflater.inflate(R.layout.remarks_item, null);
				layout.addView(listItem);
				listItem.getLayoutParams().width = width * 9 / 10;
				View remarksLayout = listItem.findViewById(R.id.remarksLayout);
				TextView title1 = (TextView)listItem.findViewById(R.id.title);
				TextView text1 = (TextView)listItem.findViewById(R.id.text);
				remarksLayout.setBackgroundResource(background);
				title1.setText(remarksData.name);
				title1.setTextColor(categoryColor);
				text1.setText(remarksData.text);
				
				View imgFrame = listItem.findViewById(R.id.imageFrame);

				// 画像があるか
				if (remarksData.imageUrl != null && remarksData.imageUrl.length() != 0)
				{
					WebView remarksWebView = (WebView)listItem.findViewById(R.id.imageWebView);
					C.webViewFix(remarksWebView);
					C.setVerticalScrollbarOverlay(remarksWebView, true);
					remarksWebView.setHorizontalScrollBarEnabled(false);
					final ProgressBar remarksWaitBar = (ProgressBar)listItem.findViewById(R.id.waitBar);
					
					// The remarks image is 19/20 of the row width, in a 3:2 box. At width 480 the
					// row is 432 px, the image 410 px and the box 273 px.
					remarksWebView.getLayoutParams().width = listItem.getLayoutParams().width * 19 / 20;
					remarksWebView.getLayoutParams().height = remarksWebView.getLayoutParams().width * 2 / 3;
					remarksWebView.setOnTouchListener(new View.OnTouchListener() {    
						
						// 移動していなければ＝falseを戻して(終了時点で)Clickになる　重なったイベント用
			            public boolean onTouch(View v, MotionEvent event) {
			            	int action = event.getAction();
			            	boolean flag = false;
			        		if (action == MotionEvent.ACTION_MOVE) {
			        			flag = true;
			        		}
			    			return flag;
			            }
			        });
					WebViewClient webViewClient = new WebViewClient() {
						@Override
						public void onPageFinished(WebView arg0, String arg1) {
							super.onPageFinished(arg0, arg1);
							remarksWaitBar.setVisibility(View.GONE);
							arg0.clearCache(true);
							arg0.clearHistory();
							arg0.startAnimation(AnimationUtils.loadAnimation(TopPageActivity.this, R.anim.alpha_appear));
						}
					};
					remarksWebView.setWebViewClient(webViewClient);
					remarksWebView.loadData("<BODY topmargin='0' leftmargin='0' marginwidth='0' marginheight='0'>" 
							+ "<center><img "
								+ "style='height:" + C.pixelsDP(remarksWebView.getLayoutParams().height) + "px;'"
								+ "src='" + TextUtils.htmlEncode(remarksData.imageUrl) + "'>" 
							+ "</BODY>", "text/html", "utf-8");
				// 画像なし
				} else {
					imgFrame.setVisibility(View.GONE);
				}
			}
		}

		/* お天気情報 */
		if(data.weatherList != null && data.weatherList.size() > 0) {
			// The 10 dp spacer goes only before the first weather block.
			int count = 0;
			for (CategoryDetailWeatherData weatherData : data.weatherList) {
				if(count == 0) {
					View image = new View(this);
					layout.addView(image);
					image.getLayoutParams().height = (int)C.dpScale(10);
				}
				View v = createCustomWeatherView(weatherData, categoryColor);
				layout.addView(v);
				count++;
			}
		}
		{
			View image = new View(this);
			layout.addView(image);
			image.getLayoutParams().height = (int)C.dpScale(10);
		}
		
		boolean addInfoFlag = false;
		if(data.addInfoList != null && data.addInfoList.size() > 0) {
			for (AddInfoData addInfoData : data.addInfoList) {
				// A video gets a 12 dp spacer above it only when something came before, and always
				// gets one below it.
				if("video".equals(addInfoData.type)) {
					if(addInfoFlag) {
						View image = new View(this);
						layout.addView(image);
						image.getLayoutParams().height = (int)C.dpScale(12);
					}
					View v = createVideoListItem(addInfoData.name, addInfoData.videoUrl, false);
					layout.addView(v);
					View image = new View(this);
					layout.addView(image);
					image.getLayoutParams().height = (int)C.dpScale(12);
					addInfoFlag = true;
				} else if("separator".equals(addInfoData.type)) {
					View v = createCaptionFrame(addInfoData.name, addInfoData.color);
					LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams)v.getLayoutParams();
					listParams.topMargin = (int)C.fhdScale(16);
					listParams.bottomMargin = (int)C.fhdScale(16);
					layout.addView(v);
				} else {
					// An unknown type leaves listener null, so no row is added. addInfoFlag is
					// still set for it below.
					OnClickListener listener = null;
					if("detail".equals(addInfoData.type)) {
						listener = new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								GA.obj().category("UI").action("Select").label("Detail").send();
								Dialog dialog = createDialog(3, addInfoData.name, 
										null, null, addInfoData.detailInfoList);
								dialog.show();
							}
						};
					} else if("gallery".equals(addInfoData.type)) {
						listener = new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								GA.obj().category("UI").action("Select").label("Gallery").send();
								Dialog dialog = createDialog(2, addInfoData.name, 
										null, addInfoData.imageList, null);
								dialog.show();
							}
						};
					} else if("browser".equals(addInfoData.type)) {
						listener = new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								GA.obj().category("UI").action("Select").label("Browser").send();
								Uri uri = Uri.parse(addInfoData.targetUrl);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
							}
						};
					} else if("map".equals(addInfoData.type)) {
						listener = new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								GA.obj().category("UI").action("Select").label("Map").send();
								MyApplication.fromHomeFlag = true;
								MainTabActivity mainTabActivity = (MainTabActivity)TopPageActivity.this.getParent();
								mainTabActivity.showMapSpot(addInfoData.spotData);
							}
						};
					} else if("picture".equals(addInfoData.type)) {
						listener = new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								GA.obj().category("UI").action("Select").label("Picture").send();
								showImageDialog(addInfoData.pictureName, addInfoData.pictureUrl);
							}
						};
					} else if("item".equals(addInfoData.type)) {
						listener = new OnClickListener(){
							@Override
							public void onClick(View v) {
								GA.obj().category("UI").action("Select").label("Item").send();
								MyApplication.fromHomeFlag = true;
								MainTabActivity mainTabActivity = MainTabActivity.tabActivity;
								mainTabActivity.showMarketItemDetail(addInfoData.itemId, false, true);
							}
						};
					} else if("url_scheme".equals(addInfoData.type)) {
						listener = new OnClickListener(){
							@Override
							public void onClick(View v) {
								GA.obj().category("UI").action("Select").label("Url_scheme/" + addInfoData.urlScheme).send();
								if(MyApplication.applicationCheckPackage(TopPageActivity.this, addInfoData.packageName)) {
									Uri uri = Uri.parse(addInfoData.urlScheme);
				    				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				    				startActivity(intent);
								} else {
									Uri uri = Uri.parse("market://details?id=" + addInfoData.packageName);
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(intent);
								}
							}
						};
					} else if("article".equals(addInfoData.type)) {
						listener = new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								String target = addInfoData.article_target;
								String categoryId = addInfoData.article_category;
					            String contentId = addInfoData.article_id;
					            String paramName = addInfoData.article_param_name;
					            String paramValue = addInfoData.article_param_value;
								
								// article_target must be non-null. The URL gets category_id and
								// content_id only when they are non-empty. The custom parameter is
								// passed separately, and only when a name is given.
								if(target.equals("list") || target.equals("list_custom")) {
									if(!scrollFlag && (progressDialog == null || !progressDialog.isShowing())) {
										scrollFlag = true;
										StringBuilder url = new StringBuilder();
										url.append(MyApplication.getServerUrl("category_search"));
										url.append("?ctl=category_search");
										
										String param = "";
										if(!TextUtils.isEmpty(categoryId)) {
											url.append("&category_id=" + categoryId);
										}
										if(!TextUtils.isEmpty(contentId)) {
											url.append("&content_id=" + contentId);
										}
										if(!TextUtils.isEmpty(paramName)) {
											param = "&" + paramName + "=" + paramValue;
										}
										addParamAndCategorySearch(addInfoData.name, param, url.toString(), null, true, false);
									}
								} else if(target.equals("detail") || target.equals("detail_custom")) {
									if(!scrollFlag && (progressDialog == null || !progressDialog.isShowing())) {
										scrollFlag = true;
										showCategoryDetail(addInfoData.name, categoryId, contentId, true);
									}
								} else if(target.equals("special_top")) {
									if(!scrollFlag && (progressDialog == null || !progressDialog.isShowing())) {
										scrollFlag = true;
										showSpecialTop(addInfoData.name, contentId, true);
									}
								}
							}
						};
					}
					if(listener != null) {
						View v = createCustomListItem(addInfoData.name, addInfoData.text,
								-1, listener, addInfoData.iconUrl, categoryColor);
						layout.addView(v);
					}
					addInfoFlag = true;
				}
			}
		}
		
		String copyright = null;
		if(data.movieFlag && data.movieData != null) {
			if(data.movieData.mp4Url != null && data.movieData.mp4Url.length() > 0) {
				if(addInfoFlag) {
					View image = new View(this);
					layout.addView(image);
					image.getLayoutParams().height = (int)C.dpScale(12);
				}
				View v = createVideoListItem("予告編", data.movieData.mp4Url, true);
				layout.addView(v);
				View image = new View(this);
				layout.addView(image);
				image.getLayoutParams().height = (int)C.dpScale(12);
				addInfoFlag = true;
			}
			if(data.movieData.plot != null && data.movieData.plot.length() > 0) {
        		final MovieData tmpData = data.movieData;
				OnClickListener listener = new OnClickListener() {
        			
        			@Override
        			public void onClick(View v) {
        				GA.obj().category("UI").action("Select").label("Story").send();
        				Dialog dialog = createDialog(0, "ストーリー", 
        						tmpData, null, null);
        				dialog.show();
        			}
        		};
        		View v = createCustomListItem("ストーリー", "映画のストーリーを表示します\n結末の記載を含むものもあります", 
        				R.drawable.a_rep_icpop_01, listener, null, categoryColor);
				layout.addView(v);
				addInfoFlag = true;
			}
			// The work-details row appears when a genre, distributor or running time is present,
			// or when both the production date and the country are.
			if(data.movieData.genreName != null || (data.movieData.productionDate != null && data.movieData.country != null) ||
					data.movieData.distributor != null || data.movieData.runningTimeMinutes != null) {
        		final MovieData tmpData = data.movieData;
        		OnClickListener listener = new OnClickListener() {
        			
        			@Override
        			public void onClick(View v) {
        				GA.obj().category("UI").action("Select").label("Product").send();
        				Dialog dialog = createDialog(1, "作品詳細",
        						tmpData, null, null);
        				dialog.show();
        			}
        		};
        		View v = createCustomListItem("作品詳細", "作品の詳細データを表示します", 
        				R.drawable.a_rep_icpop_02, listener, null, categoryColor);
				layout.addView(v);
				addInfoFlag = true;
			}
			if(data.movieData.officialSiteUrl != null && data.movieData.officialSiteUrl.length() > 0) {
				final MovieData tmpData = data.movieData;
				OnClickListener listener = new OnClickListener() {
        			
        			@Override
        			public void onClick(View v) {
        				GA.obj().category("UI").action("Select").label("Officialpage").send();
        				Uri uri = Uri.parse(tmpData.officialSiteUrl);
        				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        				startActivity(intent);
        			}
        		};
        		View v = createCustomListItem("オフィシャルHP", "作品のオフィシャルサイトを\nブラウザで表示します", 
        				R.drawable.a_rep_icpop_03, listener, null, categoryColor);
				layout.addView(v);
				addInfoFlag = true;
			}
			if(data.movieData.onScreenFlag) {
				OnClickListener listener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						GA.obj().category("UI").action("Select").label("Theater").send();
						MyApplication.fromHomeFlag = true;
						MainTabActivity mainTabActivity = (MainTabActivity)TopPageActivity.this.getParent();
						mainTabActivity.showMapWordSearch(data.name + " 上映館");
					}
				};
				View v = createCustomListItem("映画館を探す", "上映館を検索してスケジュールや\n料金などを確認できます", 
        				R.drawable.a_rep_icpop_05, listener, null, categoryColor);
				layout.addView(v);
				addInfoFlag = true;
			}
		} else {
			if(data.imageList != null && data.imageList.size() > 0) {
        		final ArrayList<DetailImageData> tmpImageList = data.imageList;
        		OnClickListener listener = new OnClickListener() {
        			
        			@Override
        			public void onClick(View v) {
        				GA.obj().category("UI").action("Select").label("Photogallery").send();
        				Dialog dialog = createDialog(2,"フォトギャラリー" , 
        						null,  tmpImageList, null);
        				dialog.show();
        			}
        		};
        		View v = createCustomListItem("フォトギャラリー", "この記事の写真を表示します", 
        				R.drawable.a_rep_icpop_04, listener, null, categoryColor);
				layout.addView(v);
				addInfoFlag = true;
			}
			if(data.homepageUrl != null && data.homepageUrl.length() > 0) {
		        OnClickListener listener = new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						GA.obj().category("UI").action("Select").label("Homepage").send();
						Uri uri = Uri.parse(data.homepageUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				};
		        View v = createCustomListItem("ホームページ", "この記事に関連する詳細は\nこちらをご覧ください", 
        				R.drawable.a_rep_icpop_03, listener, null, categoryColor);
		        layout.addView(v);
				addInfoFlag = true;
			}
		}
		
		if(data.movieFlag && data.movieData != null) {
			if(data.movieData.copyright != null && data.movieData.copyright.length() > 0) {
				copyright = data.movieData.copyright;
			} else if(data.copyright != null && data.copyright.length() > 0) {
				copyright = data.copyright;
			}
		} else {
			if(data.copyright != null && data.copyright.length() > 0) {
				copyright = data.copyright;
			}
		}
		
		if(copyright != null) {
			if(addInfoFlag) {
				View image = new View(this);
				layout.addView(image);
				image.getLayoutParams().height = (int)C.dpScale(6);
			}
			TextView copyrightText = new TextView(this);
			copyrightText.setText(copyright);
			copyrightText.setTextSize(12);
			copyrightText.setTextColor(Color.GRAY);
			layout.addView(copyrightText);
		}
		if(addInfoFlag) {
			View image = new View(this);
			layout.addView(image);
			image.getLayoutParams().height = (int)C.dpScale(10);
		}
		
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(9 * width / 10, 63 * width / 480);
		getTextFrame.setLayoutParams(listParams);
		FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 64 * width / 480);
		textParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
		getTextView.setLayoutParams(textParams);
		getTextView.setGravity(Gravity.CENTER_VERTICAL);
		getTextView.setTextColor(Color.WHITE);
		getTextView.setTextSize(14);
		getTextView.setPadding(width * 4 / 480, width * 4 / 480, width * 4 / 480, width * 4 / 480);
		getTextFrame.addView(getTextView);
		
		getTextBg.setImageResource(R.drawable.a_rep_txtbg_a_hige);
		FrameLayout.LayoutParams bubbleParams = new FrameLayout.LayoutParams(35 * width / 480, 35 * width / 480);
		bubbleParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		// This lines the bubble tail up under the centre of the share button. It takes the menu
		// width, then subtracts the left offset, half the share size, 5% of the width and half the
		// bubble. With width 480 and commandButtonHeight 60: 142 - 48 - 42 - 24 - 17 = 11 px. The
		// bubble half uses integer division.
		bubbleParams.rightMargin = (int) (commandMenuFrame.getLayoutParams().width - (width / 10.0f) - (shareSize / 2.0f) - (width * 0.05f) - bubbleParams.width / 2);
		getTextBg.setLayoutParams(bubbleParams);
		getTextFrame.addView(getTextBg);
		
		boolean tagFlag = false;
		// Custom tags take precedence. When both lists are non-empty, only the custom tags are
		// built.
		if((data.customTagList != null && data.customTagList.size() > 0)||(data.tagList != null && data.tagList.size() > 0)) {
			tagFlag = true;
		}
		
		if(tagFlag) {
			tagView.setHorizontalScrollBarEnabled(false);
			params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.BOTTOM;
			tagView.setLayoutParams(params);
			tagInnerFrame.setOrientation(LinearLayout.HORIZONTAL);
			tagInnerFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			tagView.addView(tagInnerFrame);
			detailLayout.addView(tagView);
			if(data.customTagList != null && data.customTagList.size() > 0) {
				for (int i = 0; i < data.customTagList.size(); i++) {
					final CustomTagData tmpData = data.customTagList.get(i);
					final CategoryDetailData tmpDetailData = data;
					OnClickListener tagClickListener = new OnClickListener() {

						@Override
						public void onClick(View v) {
							if(!scrollFlag && (progressDialog == null || !progressDialog.isShowing())) {
								scrollFlag = true;
								GA.obj().category("UI").action("Select").label("Related").send();
								StringBuilder url = new StringBuilder();
								url.append(MyApplication.getServerUrl("category_search"));
								url.append("?ctl=category_search");
								url.append("&category_id=" + tmpDetailData.categoryId);
								url.append("&content_id=" + tmpDetailData.contentId);
								String value = "&" + tmpData.paramName + "=" + tmpData.paramValue;
								addParamAndCategorySearch(tmpData.name, value, url.toString(), null, true, false);
							}
						}
					};
					// Each tag button is given the total tag count along with its own name.
					createDetailTag(tagInnerFrame, tmpData.name, data.customTagList.size(), tagClickListener);
				}
			} else if(data.tagList != null && data.tagList.size() > 0) {
				for (int i = 0; i < data.tagList.size(); i++) {
					final TagData tmpData = data.tagList.get(i);
					final CategoryDetailData tmpDetailData = data;
					OnClickListener tagClickListener = new OnClickListener() {

						@Override
						public void onClick(View v) {
							if(!scrollFlag && (progressDialog == null || !progressDialog.isShowing())) {
								scrollFlag = true;
								GA.obj().category("UI").action("Select").label("Related").send();
								onTagClick(tmpData, tmpDetailData.categoryId, tmpDetailData.contentId);
							}
						}
					};
					createDetailTag(tagInnerFrame, tmpData.name, data.tagList.size(), tagClickListener);
				}
			}
			
			// The strip starts hidden. The 関連 button below reveals it through dispTag.
			tagView.setVisibility(View.GONE);

			// 関連ボタン
			params = new FrameLayout.LayoutParams(width / 10, buttonHeight);
			params.gravity =  Gravity.BOTTOM | Gravity.RIGHT;
			FrameLayout tintFrame = new FrameLayout(this);
			tintFrame.setLayoutParams(params);
			MultiLineTextView tintText = new MultiLineTextView(this, "関\n連", 
					C.spScale(16), Color.BLACK, Color.WHITE, Gravity.CENTER, 0);
			tintFrame.addView(tintText);
			@SuppressLint("UnusedLayoutParams") View buttonImg = new View(this);
			buttonImg.setClickable(true);
			buttonImg.setBackgroundResource(R.drawable.category_button_selector);
			final CategoryDetailScrollView tmpScrollView = detailScroll;
			buttonImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tmpScrollView.dispTag();
				}
			});
			tintText.setBackgroundResource(R.drawable.category_ribbon);
			tintFrame.addView(buttonImg);
			detailLayout.addView(tintFrame);
			reloadDetailScroll.setTagView(tintFrame,tagView,tagInnerFrame);
			((FrameLayout.LayoutParams)commandFrame.getLayoutParams()).bottomMargin = buttonHeight + width/48;
			((FrameLayout.LayoutParams)commandMenuFrame.getLayoutParams()).bottomMargin = buttonHeight + width/48;
		}
		else
		{
			((FrameLayout.LayoutParams)commandFrame.getLayoutParams()).bottomMargin = width/48;
			((FrameLayout.LayoutParams)commandMenuFrame.getLayoutParams()).bottomMargin = width/48;
		}
		
		// An article row stored under getType and getId means the item was already gotten. In that
		// case the frame shows the done caption and stays disabled. Otherwise it shows the get
		// caption, and the frame, the list row and the bubble all become ways to get it.
		if (data.getName != null && data.getName.length() > 0)
		{
			getTextBg.setVisibility(View.INVISIBLE);
			View view = new View(this);
			layout.addView(view);
			view.getLayoutParams().height = (int)C.dpScale(10);
			layout.addView(getTextFrame);
			boolean selectFlag = DatabaseDao.selectArticleData(openHelper, data.getType, data.getId) != null;
			if(!selectFlag) {
				final CategoryDetailData tmpData = data;
				final FrameLayout tmpLayout = detailLayout;
				getTextView.setBackgroundResource(R.drawable.a_rep_txtbg_a);
				getTextView.setText(data.getCaption);
				// listParams is the frame's own layout object, so raising the height here still
				// takes effect. At width 480 the frame is 63 px tall normally and 82 px before the
				// get.
				listParams.height = 82 * width / 480;
				
				getTextFrame.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(final View v) {
						GA.obj().category("UI").action("Select").label("Get").send();
						// Disabling the frame stops a second tap from starting another get.
						v.setEnabled(false);
						categoryDetailGetItem(tmpData, tmpLayout,bubbleView);
						afterGetEffectRunnable = new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(TopPageActivity.this, "『" + tmpData.getName + "』\nをゲットしました。", Toast.LENGTH_SHORT).show();
								afterGet(getTextView, tmpData.getCaptionDone);
								if(PreferenceManager.getItemGetFlag()) {
									if (tmpData.getType == 7)
									{
										PreferenceManager.setSealNewFlag(true);
										if (!PreferenceManager.getSealGetFlag())
										{
											MyApplication.fromHomeFlag = true;
											MainTabActivity tabActivity =  MainTabActivity.tabActivity;
											tabActivity.showSealFirst();
										}
									}
								} else {
									if (tmpData.getType == 7)
									{
										PreferenceManager.setSealNewFlag(true);
										afterItemInfoRunnable = new Runnable() {
											
											@Override
											public void run() {
												MyApplication.fromHomeFlag = true;
												MainTabActivity tabActivity =  MainTabActivity.tabActivity;
												tabActivity.showSealFirst();
											}
										};
									} else {
										// Clearing the field keeps an earlier deferred action from
										// running for an item that is not type 7.
										afterItemInfoRunnable = null;
									}
								}
							}
						};
					}
				});
				
	        	bubbleView.onCreate(new BubbleCallback() {
					@Override
					public void onTouch() {
						
						GA.obj().category("Bubbleget").action("Select").label(data.getId).send();
						// A bubble touch disables the frame too, so the item cannot be gotten
						// twice by using both.
						getTextFrame.setEnabled(false);
						categoryDetailGetItem(tmpData, tmpLayout,bubbleView);
						afterGetEffectRunnable = new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(TopPageActivity.this, "『" + tmpData.getName + "』\nをゲットしました。", Toast.LENGTH_SHORT).show();
								afterGet(getTextView, tmpData.getCaptionDone);
								if(PreferenceManager.getItemGetFlag()) {
									if (tmpData.getType == 7)
									{
										PreferenceManager.setSealNewFlag(true);
										if (!PreferenceManager.getSealGetFlag())
										{
											MyApplication.fromHomeFlag = true;
											MainTabActivity tabActivity =  MainTabActivity.tabActivity;
											tabActivity.showSealFirst();
										}
									}
								} else {
									if (tmpData.getType == 7)
									{
										PreferenceManager.setSealNewFlag(true);
										afterItemInfoRunnable = new Runnable() {
											
											@Override
											public void run() {
												MyApplication.fromHomeFlag = true;
												MainTabActivity tabActivity =  MainTabActivity.tabActivity;
												tabActivity.showSealFirst();
											}
										};
									} else {
										afterItemInfoRunnable = null;
									}
								}
							}
						};
			        	
					}
				});
				tmpLayout.addView(bubbleView);
				((FrameLayout.LayoutParams)bubbleView.getLayoutParams()).gravity = Gravity.TOP;
				((FrameLayout.LayoutParams)bubbleView.getLayoutParams()).topMargin = width / 8;
		 		// The effect image is fetched only for a non-empty URL. Without it, the bubble
		 		// gets no image from this task.
		 		if(!TextUtils.isEmpty(data.getEffectImageUrl)) {
		    		new GetEffectLoadTask(this, bubbleView).execute(data.getEffectImageUrl);
		    	}
			} else {
				getTextView.setBackgroundResource(R.drawable.a_rep_txtbg_b);
				getTextView.setText(data.getCaptionDone);
				getTextView.setPadding(0, 0, 0, 0);
				getTextView.setGravity(Gravity.CENTER);
				getTextView.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
				getTextFrame.setEnabled(false);
			}
		}
		
		{
			View image = new View(this);
			layout.addView(image);
			
			// This bottom spacer keeps the last content clear of the command buttons. It grows by
			// buttonHeight when the tag button also sits at the bottom. With commandButtonHeight
			// 60 at width 480, it is 90 px without tags.
			image.getLayoutParams().height = commandButtonHeight + width / 16;
			if(tagFlag) {
				image.getLayoutParams().height += buttonHeight;
			}
			
		}
		// The finished layout is attached last, so it appears fully built.
		currentView.addView(detailLayout);
	}

	
}
