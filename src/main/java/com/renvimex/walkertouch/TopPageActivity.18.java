package com.renvimex.walkertouch;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class TopPageActivity extends ActivityGroup implements MainTabActivity.TabCallback, Animation.AnimationListener {

	public static boolean scrollFlag = false;
	public static AlertDialog progressDialog = null;

	private LayoutInflater inflater;
	private ArrayList<GetIconView> getIconList;

	//表示カテゴリー情報
	private static ArrayList<CategoryData> categoryList = new ArrayList<CategoryData>();
	public static ArrayList<CategoryTypeData> categoryTypeTable = null;


	//画面幅
	private int width;

	private View noticeView;

	private boolean twitterDialogDispFlag;

	//GET中アニメーション
	private class GetIconView {
		public String getId;
		public View getIcon;
		public GetIconView(String getId, View getIcon) {
			this.getId = getId;
			this.getIcon = getIcon;
		}
	}

	public void special_search(String keyWordPara,String titlePara,boolean getFlag){
		log.c();
		String searchUrl = null;
		// The keyword "google" opens a web search for the title; any other keyword is used as a
		// special event id in the category search URL.
		if(keyWordPara.equals("google")){
			Uri.Builder builder = Uri.parse("https://www.google.com.mm/search?ie=UTF-8").buildUpon();
			// Uri.Builder percent-encodes the title, so spaces and non-ASCII text go into the
			// query encoded.
			builder.appendQueryParameter("q", titlePara);
			builder.appendQueryParameter("hl", "my");

			Uri searchUri = builder.build();

			//Google
			MyApplication.CONTENTS_DATA googleContentsData = new MyApplication.CONTENTS_DATA();
			googleContentsData.url = searchUri.toString();
			googleContentsData.type = "webcontents";
			googleContentsData.disableExtraParam = true;
			MyApplication.dispContents(this, googleContentsData);

		}else{
			searchUrl = MyApplication.getServerUrl("category_search") + "?ctl=category_search&special_event_id="+keyWordPara;
			wordSearch(searchUrl, titlePara, getFlag);
		}
	}

	//共通詳細データ
	private class CommonDetailData {

		protected String name;
		protected int getType;
		protected String contentId;
		protected String mainImageUrl;
		protected String text_l;
		protected String text_s;
		protected boolean goodEnable;
		protected int goodPoint;
		protected ArrayList<CustomTagData> customTagList = null;
		protected BannerData bannerData = null;

		protected TwitterData twitterData;
		protected String categoryId;
		protected String articleUrl;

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
		protected long updDate;


	}

	//詳細カテゴリーデータ　天気
	private class CategoryDetailWeatherData {
		private String title;
		private WeatherManager.WeatherItem item = new WeatherManager.WeatherItem();
	}

	/**
	 * Builds the share payload; description is never null, and it is empty when text is null.
	 */
	private FacebookManager.ShareData createShareData(String name,String caption,String text,String imageUrl,String twitterUrl,String meta){

		FacebookManager.ShareData shareData = new FacebookManager.ShareData();
		shareData.name = name;
		shareData.caption = caption;
		shareData.description = "";
		//text
		if(text!=null){
			// split drops trailing empty strings, so "a\nb" gives "a..." while "a\n" gives just
			// "a"; only the first line is shared, and "..." marks that more lines followed.
			String[] lines = text.split("\n");
			shareData.description = lines[0];
			if(lines.length > 1) shareData.description +="...";
		}
		shareData.picture = imageUrl;

		// The link falls back in order: the tweet URL, then meta only when it starts with "http",
		// then the configured default share URL.
		if(twitterUrl !=null){
			shareData.link = twitterUrl;
		}else if(meta !=null && meta.startsWith("http")){
			shareData.link = meta;
		}else{
			shareData.link = MyApplication.systemConfig.defaultShareUrl;
		}

		return shareData;
	}

	//特集トップのアイテムGET
	private void specialTopGetItem(SpecialTopData specialTopData, final FrameLayout detailLayout, final BubbleView bubbleView) {

		Intent intent = new Intent();
		intent.setClass(this, GetEffectActivity.class);

		for(GetIconView getIconView : getIconList) {
			getIconView.getId.equals(specialTopData.getId);
		}

		//記事をデータベースに登録
		DatabaseOpenHelper databaseOpenHelper = DatabaseOpenHelper.getInstance(this);
		DatabaseDao.ArticleData articleData = new DatabaseDao.ArticleData();
		articleData.articleId = specialTopData.getId;
		if(categoryTypeTable != null) {
			articleData.categoryId = getCategoryFromType("special");
		} else {
			articleData.categoryId = categoryList.get(0).categoryId;
		}
		articleData.contentId = specialTopData.specialEventId;
		articleData.type = specialTopData.getType;
		articleData.title = specialTopData.getName;
		if(TextUtils.isEmpty(specialTopData.getText)) {
			// Empty or null text is stored as a single space, so this row never holds null or an
			// empty string here; the image URL below follows the same rule.
			articleData.text = " ";
		} else {
			articleData.text = specialTopData.getText;
		}
		if(TextUtils.isEmpty(specialTopData.getImageUrl)) {
			articleData.imageUrl = " ";
		} else {
			articleData.imageUrl = specialTopData.getImageUrl;
		}
		articleData.articleUpdTime = specialTopData.updDate;
		articleData.registTime = System.currentTimeMillis();
		DatabaseDao.insertArticleData(databaseOpenHelper, articleData);

		//シールを登録
		if(specialTopData.getType == 7 && specialTopData.getSealList != null && specialTopData.getSealList.size() > 0) {
			for(String sealId : specialTopData.getSealList) {
				SealView.SealData sealData = new SealView.SealData();
				sealData.sealId = sealId;
				sealData.imageUrl = " ";
				sealData.newFlag = 1;
				sealData.type = 0;
				sealData.registTime = System.currentTimeMillis();
				SealView.insertSealData(databaseOpenHelper, sealData);
			}
		}

		// Type 7 opens the effect screen in mode 8, and every other type in mode 7.
		if(specialTopData.getType == 7) {
			intent.putExtra("mode", 8);
		} else {
			intent.putExtra("mode", 7);
		}
		if(!TextUtils.isEmpty(specialTopData.getEffectImageUrl) && ImageCache.getImage(specialTopData.getEffectImageUrl) != null) {
			GetEffectActivity.bitmap = ImageCache.getImage(specialTopData.getEffectImageUrl);
		}
		// The effect screen gets this task through a static field; running it removes the tapped
		// bubble from the detail layout.
		GetEffectActivity.initTask = new Runnable() {
			@Override
			public void run() {
				detailLayout.removeView(bubbleView);
			}
		};
		// The bubble centre is passed so the effect can start from where the user tapped; the
		// result comes back with request code 1.
		intent.putExtra("touchX", bubbleView.getCenterX());
		intent.putExtra("touchY", bubbleView.getCenterY());
		startActivityForResult(intent, 1);
	}

	/**
	 * Switches the text view to its after-get look: new background, no padding, centred, and
	 * height fitted to the sentence.
	 */
	private void afterGet(TextView getTextView, String getSentence) {

		getTextView.setBackgroundResource(R.drawable.a_rep_txtbg_b);
		getTextView.setText(getSentence);
		getTextView.setPadding(0, 0, 0, 0);
		getTextView.setGravity(Gravity.CENTER);
		getTextView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
	}

	private View createCustomWeatherView(final CategoryDetailWeatherData categoryDetailWeatherData, int index) {

		View.OnClickListener categoryDetailListener = new View.OnClickListener() {
			public void onClick(View thisView) {
				// A tap is ignored while a scroll is flagged or the progress dialog is showing;
				// setting scrollFlag blocks further taps until it is cleared elsewhere.
				if(!scrollFlag && (progressDialog == null || !progressDialog.isShowing())) {
					scrollFlag = true;

					GA.obj().category("UI").action("Select").label("Weather").send();
					
					showWeeklyWeather(categoryDetailWeatherData.item);
				}
			}
		};

		LinearLayout commonView = new LinearLayout(this);
		LinearLayout itemFrame = (LinearLayout)createCustomItemFrame(commonView, categoryDetailListener, index);

		int space = (int)C.dpScale(7);
		FrameLayout weatherImageFrame = new FrameLayout(this);
		// Image area scales with screen width from a 480-pixel base: width 480 gives 250x88, and
		// width 720 gives 375x132.
		weatherImageFrame.setLayoutParams(new FrameLayout.LayoutParams(width * 250 / 480, width * 88 / 480));
		((FrameLayout.LayoutParams)weatherImageFrame.getLayoutParams()).gravity = Gravity.CENTER;
		commonView.addView(weatherImageFrame);
		((LinearLayout.LayoutParams)weatherImageFrame.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
		((LinearLayout.LayoutParams)weatherImageFrame.getLayoutParams()).rightMargin = space;

		WeatherManager.createWeatherItem(
				TopPageActivity.this,
				weatherImageFrame,
				categoryDetailWeatherData.item,
				false,
				true,
				null);

		// Caption width is the row width minus the weather image and its right margin.
		int captionFrameWidth = commonView.getLayoutParams().width - space - width * 250 / 480;

		LinearLayout captionFrame = new LinearLayout(this);
		captionFrame.setOrientation(LinearLayout.VERTICAL);
		captionFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams)captionFrame.getLayoutParams()).topMargin = width * 6 / 480;
		commonView.addView(captionFrame);

		EllipsizingTextView categoryTitleText =
				(EllipsizingTextView) createSmallCaptionFrame(
						categoryDetailWeatherData.title,
						index,
						captionFrameWidth,
						16
				);
		captionFrame.addView(categoryTitleText);

		EllipsizingTextView categoryText =
				(EllipsizingTextView) createSmallTextFrame(
						categoryDetailWeatherData.item.areaName,
						captionFrameWidth,
						14
				);
		captionFrame.addView(categoryText);

		//ギャップ調整
		int spaceWidth = width * 88 / 480 - categoryTitleText.getDrawHeight() - categoryText.getDrawHeight();
		if(spaceWidth / 2  > 0) {
			((LinearLayout.LayoutParams)categoryText.getLayoutParams()).topMargin = spaceWidth / 2;
		}

		return itemFrame;
	}

	/**
	 * Builds a play row: trailers show a fixed label image, and other videos show the title text;
	 * a tap logs the choice and opens the video screen.
	 */
	private View createVideoListItem(final String videoTitle, final String videoUrl, final boolean trailerFlag) {

		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(width * 9 / 10, width * 87 / 480);

		FrameLayout topFrame = new FrameLayout(this);
		topFrame.setLayoutParams(itemParams);
		topFrame.setBackgroundResource(R.drawable.a_rep_ic_play_a);
		//clickListener
		topFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (trailerFlag) {
					GA.obj()
							.category("UI").action("Select").label("Trailer")
							.send();
				} else {
					GA.obj()
							.category("UI").action("Select").label("Video")
							.send();
				}

				Intent intent = new Intent(TopPageActivity.this, VideoActivity.class);
				intent.putExtra("url",videoUrl);
				startActivity(intent);
			}
		});

		LinearLayout textViewFrame = new LinearLayout(this);
		topFrame.addView(textViewFrame);
		((FrameLayout.LayoutParams)textViewFrame.getLayoutParams()).gravity = Gravity.CENTER;
		textViewFrame.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;

		if(trailerFlag) {
			View categoryArrowView = new View(this);
			categoryArrowView.setBackgroundResource(R.drawable.a_rep_ic_play_c);
			LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
					width * 105 / 480,
					width * 48 / 480
			);
			arrowParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			categoryArrowView.setLayoutParams(arrowParams);
			textViewFrame.addView(categoryArrowView);
		} else {
			MultiLineTextView textView = new MultiLineTextView(
					this,
					videoTitle,
					C.spScale(22),
					Color.rgb(70,70,70),
					Color.WHITE,
					Gravity.CENTER,
					0
			);
			Paint testPaint = new Paint();
			testPaint.setTextSize(C.spScale(22));
			// Title width plus width/40 padding, for example 12 pixels at width 480.
			int drawWidth = (int)testPaint.measureText(videoTitle) + width / 40;
			// The measured width of one full-width character stands in for the line height, plus
			// 4dp.
			float textHeight = testPaint.measureText("あ") + C.dpScale(4);
			int drawHeight = (int)textHeight;
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
					drawWidth,
					drawHeight
			);
			textParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			textView.setLayoutParams(textParams);
			textViewFrame.addView(textView);
		}

		ImageView videoImage = new ImageView(this);
		LinearLayout.LayoutParams videoImageParams = new LinearLayout.LayoutParams(
				width * 47 / 480,
				width * 47 / 480
		);
		videoImageParams.gravity = Gravity.CENTER_VERTICAL;
		videoImage.setLayoutParams(videoImageParams);
		videoImage.setImageResource(R.drawable.a_rep_ic_play_b);
		textViewFrame.addView(videoImage);

		return topFrame;
	}

	private View createCustomListItem(
			String categoryName,
			String categoryText,
			int resId,
			View.OnClickListener clickListener,
			String imageUrl,
			int index) {

		LinearLayout commonView = new LinearLayout(this);
		LinearLayout itemFrame = (LinearLayout)createCustomItemFrame(commonView, clickListener, index);

		FrameLayout iconView = new FrameLayout(this);
		commonView.addView(iconView);
		iconView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
		iconView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
		((LinearLayout.LayoutParams)iconView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;

		ProgressBar waitBar = new ProgressBar(this, null, android.R.attr.progressBarStyleInverse);
		iconView.addView(waitBar);
		waitBar.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
		waitBar.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
		((FrameLayout.LayoutParams)waitBar.getLayoutParams()).gravity = Gravity.CENTER;
		waitBar.setVisibility(View.GONE);

		ImageView iconImage = new ImageView(this);
		iconView.addView(iconImage);
		iconImage.getLayoutParams().width = LinearLayout.LayoutParams.FILL_PARENT;
		iconImage.getLayoutParams().height = LinearLayout.LayoutParams.FILL_PARENT;
		((FrameLayout.LayoutParams)iconImage.getLayoutParams()).gravity = Gravity.CENTER;

		int diff = (int)C.dpScale(4);
		((FrameLayout.LayoutParams)iconImage.getLayoutParams()).setMargins(diff, diff, diff, diff);

		// A null imageUrl uses resId, the keywords below map to built-in icons, and anything else
		// is fetched as a URL.
		if(imageUrl == null) {
			iconImage.setBackgroundResource(resId);
		} else {
			if("detail".equals(imageUrl)) {
				iconImage.setBackgroundResource(R.drawable.a_rep_icpop_02);
			} else if("gallery".equals(imageUrl)) {
				iconImage.setBackgroundResource(R.drawable.a_rep_icpop_04);
			} else if("browser".equals(imageUrl)) {
				iconImage.setBackgroundResource(R.drawable.a_rep_icpop_03);
			} else if("map".equals(imageUrl)) {
				iconImage.setBackgroundResource(R.drawable.a_rep_icpop_06);
			} else {
				waitBar.setVisibility(View.VISIBLE);
				iconImage.setVisibility(View.GONE);
				try {
					// The tag records which URL this image view was started for; the spinner stays
					// visible in its place until the image arrives.
					iconImage.setTag(imageUrl);
					new ImageGetTask(TopPageActivity.this, iconImage, waitBar).execute(imageUrl);
				} catch(Exception e) {
					e.printStackTrace();
					iconImage.setImageResource(R.drawable.network_error);
					waitBar.setVisibility(View.GONE);
					iconImage.setVisibility(View.VISIBLE);
				}
			}
		}


		// Overrides the earlier WRAP_CONTENT: a square icon of width/6, which is 80 pixels at
		// width 480.
		iconView.getLayoutParams().width = width / 6;
		iconView.getLayoutParams().height = width / 6;

		int space = (int)C.dpScale(9);
		((LinearLayout.LayoutParams)iconView.getLayoutParams()).rightMargin = space;

		int captionFrameWidth = commonView.getLayoutParams().width - iconView.getLayoutParams().width - ((LinearLayout.LayoutParams)iconView.getLayoutParams()).rightMargin;

		LinearLayout captionFrame = new LinearLayout(this);
		captionFrame.setOrientation(LinearLayout.VERTICAL);
		captionFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams)captionFrame.getLayoutParams()).topMargin = width * 6 / 480;
		commonView.addView(captionFrame);

		EllipsizingTextView categoryTitleText = (EllipsizingTextView) createSmallCaptionFrame(
				categoryName,
				index,
				captionFrameWidth,
				16
		);
		captionFrame.addView(categoryTitleText);

		EllipsizingTextView categoryTextView = (EllipsizingTextView) createSmallTextFrame(
				categoryText,
				captionFrameWidth,
				14
		);
		captionFrame.addView(categoryTextView);

		//ギャップ調整
		int spaceWidth = width * 88 / 480 - categoryTitleText.getDrawHeight() - categoryTextView.getDrawHeight();
		if(spaceWidth / 2  > 0) {
			((LinearLayout.LayoutParams)categoryTextView.getLayoutParams()).topMargin = spaceWidth / 2;
		}

		return itemFrame;
	}

	//特集のフィルター項目
	private View createSpecialListItem(
			final String specialEventId,
			final String itemId,
			final SpecialTopData.FilterData filterData,
			FrameLayout parentFrame,
			final Runnable getTask,
			final CategoryDetailScrollView scrollView) {

		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(width * 9 / 10, width / 5);
		FrameLayout topFrame = new FrameLayout(this);
		topFrame.setLayoutParams(itemParams);

		View itemView = inflater.inflate(R.layout.category_detail_list_item, null);
		topFrame.addView(itemView);
		itemView.getLayoutParams().width = width * 9 / 10;
		itemView.getLayoutParams().height = width / 5;

		FrameLayout imageFrame = (FrameLayout)itemView.findViewById(R.id.imageFrame);
		((LinearLayout.LayoutParams)imageFrame.getLayoutParams()).leftMargin = (int)C.dpScale(4);
		ProgressBar waitBar = (ProgressBar)itemView.findViewById(R.id.waitBar);
		ImageView iconImage = (ImageView)itemView.findViewById(R.id.image);
		EllipsizingTextView titleText = (EllipsizingTextView)itemView.findViewById(R.id.title);
		TextView filterText = (TextView)itemView.findViewById(R.id.text);
		filterText.getLayoutParams().width = width * 320 / 480;

		titleText.setMaxLines(1);
		ViewGroup.LayoutParams titleParams = titleText.getLayoutParams();
		// Title width is the row width minus the icon and its 4dp margin: at width 480 and density
		// 1, 432 - 80 - 4 = 348.
		titleParams.width = width * 9 / 10 - width / 6 - (int)C.dpScale(4);
		titleText.setTextSize(16);
		titleText.setTextColor(Color.BLACK);
		titleText.setBold(true);
		titleText.setText(filterData.name, false);

		imageFrame.getLayoutParams().width = width / 6;
		imageFrame.getLayoutParams().height = width / 6;

		//アイコン画像取得
		if(!"area".equals(filterData.iconUrl) && !"map".equals(filterData.iconUrl)
				&& !"date".equals(filterData.iconUrl) && !"word".equals(filterData.iconUrl)) {
			waitBar.setVisibility(View.VISIBLE);
			iconImage.setVisibility(View.GONE);
			String iconUrl = filterData.iconUrl;
			try {
				iconImage.setTag(iconUrl);
				new ImageGetTask(TopPageActivity.this, iconImage, waitBar).execute(iconUrl);
			} catch(Exception e) {
				e.printStackTrace();
				iconImage.setImageResource(R.drawable.network_error);
				waitBar.setVisibility(View.GONE);
				iconImage.setVisibility(View.VISIBLE);
			}
		}

		if("game".equals(filterData.type)) {
			itemView.setBackgroundResource(R.drawable.category_poplist_app_selector);
			filterData.gameData.noticeView = createNoticeView(filterData.gameData.noticeData);
			LinearLayout.LayoutParams imageFrameParams = (LinearLayout.LayoutParams)imageFrame.getLayoutParams();
			imageFrameParams.gravity = Gravity.LEFT | Gravity.TOP;
			imageFrameParams.leftMargin = width / 96;
			imageFrameParams.topMargin = width / 80;
			((LinearLayout.LayoutParams)titleText.getLayoutParams()).topMargin = (width / 5 - (int)C.dpScale(26)) / 2;
			titleText.setTextColor(Color.WHITE);
			titleText.setOutColor(Color.BLACK);
			filterText.setVisibility(View.GONE);
		} else {
			itemView.setBackgroundResource(R.drawable.category_poplist_sp_selector);
			((LinearLayout.LayoutParams)titleText.getLayoutParams()).topMargin = (int)C.dpScale(4);
			filterText.setText(filterData.text);
		}

		//ロック中は暗くしてマーケット詳細を表示
		if("1".equals(filterData.lockFlag)) {
			View lockView = new View(this);
			topFrame.addView(lockView);
			lockView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			lockView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			lockView.setBackgroundColor(Color.argb(160, 0, 0, 0));
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GA.obj().category("UI").action("Select").label("Filter/" + specialEventId + "/" + filterData.id).send();
					showMarketDetailDialog(itemId);
				}
			});
		} else {
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dispFilterSearch(specialEventId, filterData, getTask, scrollView);
				}
			});
		}

		return topFrame;
	}

	private void showTweetDialog(
			DatabaseOpenHelper databaseOpenHelper,
			CommonDetailData commonDetailData,
			SpecialTopData specialTopData,
			Object detail,
			final boolean myroomFlag) {

		String tweetSentence = "";
		// Detail data wins over special-top data; if both are null the tweet text is empty. The
		// "#WT_" tag is used only when no Twitter data is set and every id it needs is present.
		if (commonDetailData != null) {
			tweetSentence = "\n" + "「" + commonDetailData.name + "」 ";
			if (commonDetailData.twitterData != null) {
				tweetSentence += commonDetailData.twitterData.commonHashTag;
			} else if (commonDetailData.categoryId != null && commonDetailData.contentId != null) {
				tweetSentence += "#WT_" + commonDetailData.categoryId + "_" + commonDetailData.contentId;
			}
		} else if (specialTopData != null) {
			tweetSentence = "\n" + "「" + specialTopData.name + "」 ";
			if (specialTopData.twitterData != null) {
				tweetSentence += specialTopData.twitterData.commonHashTag;
			} else if (specialTopData.specialEventId != null) {
				tweetSentence += "#WT_" + specialTopData.specialEventId;
			}
		}

		ShareMenu shareMenu = new ShareMenu(tweetSentence, "", "", null);
		// Limits the share menu to the Twitter app package.
		shareMenu.setPackage("com.twitter.android");
		shareMenu.show(TopPageActivity.this);
	}

	/**
	 * Asks before replacing the oldest article once the saved list is at its limit.
	 */
	private void showMyRoomConfirm(final Runnable runnable, final Runnable cancelTask) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("登録の上限です");
		builder.setMessage("快適な操作を行えるようにするため、最も古い記事を削除してこの記事を登録します");
		// The cancel choice goes through dialog.cancel(), so the cancel listener runs cancelTask;
		// the confirm choice only dismisses, so cancelTask does not run and the runnable does.
		builder.setPositiveButton("キャンセル",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.setNegativeButton("削除して登録",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						runnable.run();
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(cancelTask != null) cancelTask.run();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				FONT.setDialogFontMode((AlertDialog)dialog, 0);
			}
		});
		dialog.show();
	}

	private void showTwitterConfigDialog(String title, String comment) {

		TextView commentText = new TextView(this);
		commentText.setTextSize(18);
		commentText.setText(comment);

		AlertDialog.Builder builder = new AlertDialog.Builder(TopPageActivity.this);
		builder.setTitle(title);
		builder.setView(commentText);
		builder.setPositiveButton("設定する",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						twitterDialogDispFlag = false;
						// Requires this activity to be hosted inside MainTabActivity, or the cast
						// throws.
						MainTabActivity callbacks = (MainTabActivity)getParent();
						callbacks.showTwitterConfig();
					}
				});
		builder.setNegativeButton("キャンセル",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				FONT.setDialogFontMode((AlertDialog)dialog, 0);
			}
		});
		// The flag is cleared on both exits: the settings button and cancel.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				twitterDialogDispFlag = false;
			}
		});
		dialog.show();
	}
}
