package com.renvimex.walkertouch;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class TopPageActivity extends ActivityGroup implements MainTabActivity.TabCallback, Animation.AnimationListener {

	/**
	 * Shared by every instance. Set before a navigation starts and checked together with
	 * progressDialog to ignore repeated taps.
	 */
	public static boolean scrollFlag = false;
	public static AlertDialog progressDialog = null;

	private int width;

	//----カテゴリリスト用
	private int commandButtonHeight;
	private LayoutInflater inflater;
	private int topBarHeight;
	private int buttonHeight;
	private ArrayList<TopicListItem> currentTopicList;

	//------カテゴリ詳細画面
	/** 現在表示されている画面 */
	private FrameLayout currentView;
	/** タッチした位置 */
	private float categoryTouchX, categoryTouchY;
	/** ピックアップ画像のスクロール状態 */
	private int pickUpScrollState;
	/** 上か下の画面に移っている途中 */
	private boolean categoryPageChanging;
	private Handler handler;
	/** アイテム情報取得後に実行する処理 */
	private Runnable afterItemInfoRunnable;
	/** シールなど取得後の処理 */
	private Runnable afterGetEffectRunnable;
	/** カスタムレイアウトの画像フリックスクロールビュー */
	private CustomHorizontalScrollView customHorizontalScrollView;
	private LinearLayout customHorizontalContainer;
	/** 自動でピックアップ画像を移動する(OnDown時にfalse) */
	private boolean autoPickUpMoveFlag;
	/** ピックアップ画像のインデックス */
	private int pickUpIndex;
	/** カスタムレイアウトのピックアップ画像のキャプション */
	private CustomTextView mainImageCaption;
	/** ピックアップ画像の自動遷移用タスク */
	private UpdateCustomDetailTask updateCustomDetailTask;
	/** onResume時にまとめて実行するタスク */
	private OnResumeTasksObservable _onResumeTasks;
	/** 最後に読み込んだURL */
	private String _lastLoadUrl;
	/** Webコンテンツから戻ったときのスクロール復元情報 */
	private CategoryCustomDetailScrollViewRestoreData _customDetailScrollRestore;
	private boolean _theater_detail_goto_flag;
	private boolean _theater_detail_return_flag;
	private ScrollView _theater_detail_scroller;
	/** カスタムレイアウト用のカテゴリ詳細画面スクロールビュー */
	private CategoryCustomDetailScrollView categoryCustomDetailScrollView;

	/** カスタムカテゴリ詳細用データ */
	private class CustomDetailData extends CommonDetailData {
		//カテゴリ詳細の背景URL
		private String backImageUrl;
		//アイテムID
		private String itemId;
		//テーマカラー
		private int themeColor;
		//ピックアップ画像データ
		private CustomDetailImageData mainImageData = null;
		//タイトル表示内容
		private TitleData titleData = null;
		//カテゴリ詳細項目リスト
		private ArrayList<CategoryDetailItem> itemList = new ArrayList<CategoryDetailItem>();
	}

	private class DetailImageData {
		//画像URL
		private String url;
		//キャプション
		private String caption;
	}

	/**
	 * The type selects the row kind. The article_* fields are read only for "article" rows, and
	 * color only for separators.
	 */
	private class AddInfoData {
		private String type = null;
		private String name = null;
		private String text = null;
		private int color;
		private String itemId = null;
		private String urlScheme = null;
		private String packageName = null;
		private String targetUrl = null;
		private String iconUrl = null;
		private String videoUrl = null;
		private String pictureName = null;
		private String pictureUrl = null;
		private ArrayList<DetailInfoData> detailInfoList = null;
		private ArrayList<DetailImageData> imageList = null;
		private SpotData.SpotParseData spotData = null;
		private String article_target;
		private String article_category;
		private String article_id;
		private String article_param_name;
		private String article_param_value;
	}

	private class CategoryDetailWeatherData {
		private WeatherManager.WeatherItem item = new WeatherManager.WeatherItem();
		private String title;
	}

	/** カテゴリ詳細データ内の項目 */
	public class CategoryDetailItem {
		//項目のtype
		//caption-キャプション
		//text-短いテキスト
		//image-画像
		//remarks-補足
		private String type = null;
		//レイアウトタイプ
		private String layout = null;
		//キャプション、text
		private String name = null;
		//remarksの本文
		private String text = null;
		//remarksの画像。imageの時の画像
		private String imageUrl = null;
		//画像のサイズ
		private String imageWidth = null;
		private String imageHeight = null;
		//ホームページ
		private String homepageUrl = null;
		//詳細データ
		private SpotData.DetailCommonData spotDetailData = null;
		//補足データ (タイプがremarksの時)
		private RemarksData remarksData = null;
		//補足カスタムデータ(タイプがremarks_customの時)
		private RemarksCustomData remarksCustomData = null;
		//map
		private SpotData.SpotParseData spotData = null;
		private TwitterData twitterData = null;
		//複数のデータ
		private ArrayList<ParameterData> parameterList = null;
		private ArrayList<CategoryDetailWeatherData> weatherList = null;
		private ArrayList<DetailImageData> imageList = null;
		private ArrayList<AddInfoData> addInfoList = null;
	}

	/** 補足データ */
	private class RemarksData {
		//画像URL
		private String imageUrl;
		//キャプション
		private String name;
		private String text;
	}

	/**
	 * The type is caption, text, image or contents_button. A lockFlag of "1" locks a contents
	 * button.
	 */
	private class RemarksCustomItem {
		private String type;
		private String text;
		private String imageUrl;
		private String imageWidth;
		private String imageHeight;
		private String lockFlag;
	}

	/**
	 * A lockFlag of "1" makes the tag open the market dialog instead of searching.
	 */
	private class CustomTagData {
		private String id;
		private String name;
		private String target;
		private String paramName;
		private String paramValue;
		private String lockFlag;
		private int color;
	}

	/** ゲット演出の画像を読み込む */
	private class GetEffectLoadTask extends AsyncTask<String, Void, Void> {
		private Context context;
		private BubbleView bubbleView;

		public GetEffectLoadTask(Context context, BubbleView bubbleView) {
			this.context = context;
			this.bubbleView = bubbleView;
		}

		@Override
		protected Void doInBackground(String... urls) {
			// Locks on the context, so tasks sharing it load one at a time.
			synchronized (context) {
				try {
					Bitmap image = ImageCache.getImage(urls[0]);
					if(image == null) {
						InputStream stream = HttpConnection.urlConnection(urls[0]);
						BitmapFactory.Options options = new BitmapFactory.Options();
						C.setPurgeable(options, true);
						Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
						ImageCache.setImage(urls[0], bitmap);
						bubbleView.setGetImage(bitmap);
					}
					else {
						bubbleView.setGetImage(image);
					}
				} catch (Exception e) {}
			}
			return null;
		}
	}

	private interface BubbleCallback {
		void onTouch();
	}

	/** カテゴリ詳細用項目作成 */
	private void setCustomDetailLayout(final CustomDetailData data) {
		log.c("", 10);

		log.i("_theater_detail_goto_flag="+_theater_detail_goto_flag);
		log.i("_theater_detail_return_flag="+_theater_detail_return_flag);
		log.i("_theater_detail_scroller="+_theater_detail_scroller);

		//リソースを開放する
		customParamRelease();

		GA.pushScreen("top");
		setScreen("Article");
		pickUpIndex = 0;
		// Requires a non-empty currentTopicList. The newest entry is marked as a custom detail.
		currentTopicList.get(currentTopicList.size()-1).setCustomDetailFlag(true);

		// The theme colour is used as the colour of every bar, line, caption and border below.
		int detailViewMode = data.themeColor;
		DatabaseOpenHelper databaseOpenHelper = DatabaseOpenHelper.getInstance(this);

		FrameLayout frame = new FrameLayout(this);

		LinearLayout containerLayout = new LinearLayout(this);
		LinearLayout.LayoutParams containerLayoutParam = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		containerLayoutParam.gravity = Gravity.TOP;
		containerLayout.setOrientation(LinearLayout.VERTICAL);
		containerLayout.setLayoutParams(containerLayoutParam);

		//表示領域の高さ
		int adHeight = (int)(C.DEVICE_HEIGHT - topBarHeight - buttonHeight);
		//バナー
		FrameLayout bannerLayout = new FrameLayout(this);
		containerLayout.addView(bannerLayout);
		bannerLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
		bannerLayout.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
		bannerLayout.setBackgroundColor(Color.BLACK);
		AsyncImageView bannerImage = new AsyncImageView(this);
		bannerLayout.addView(bannerImage);
		bannerImage.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
		bannerImage.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
		final View bannerPushView = new View(this);
		bannerLayout.addView(bannerPushView);
		bannerPushView.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
		bannerPushView.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
		bannerPushView.setBackgroundResource(R.drawable.normal_white_selector);
		if(data.bannerData != null) {
			GA.obj().category("Screen").action("Show").label(data.bannerData.id).send();

			bannerImage.setAdjustViewBounds(true);
			bannerImage.requestImageCache(data.bannerData.imageUrl);
			// The banner height keeps a 320:50 ratio (112 px at width 720) and is subtracted from
			// the visible height.
			bannerLayout.getLayoutParams().height = width*50/320;
			adHeight -= bannerLayout.getLayoutParams().height;
			bannerPushView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GA.obj().category("Banner").action("Select").label(data.bannerData.id).send();

					if("list".equals(data.bannerData.target) || "list_custom".equals(data.bannerData.target)) {
						// scrollFlag, or a showing progress dialog, drops taps while a navigation
						// is already under way. Each navigating branch sets the flag before
						// starting.
						if(scrollFlag || progressDialog != null && progressDialog.isShowing())
							return;
						scrollFlag = true;
						String url = MyApplication.getServerUrl("category_search");
						url += "?ctl=category_search";
						String param = "&"+data.bannerData.paramName+"="+data.bannerData.paramValue;
						addParamAndCategorySearch(data.bannerData.name, param, url, null, true, false);
					}
					else if("detail".equals(data.bannerData.target) || "detail_custom".equals(data.bannerData.target)) {
						if(scrollFlag || progressDialog != null && progressDialog.isShowing())
							return;
						scrollFlag = true;
						showCategoryDetail(data.bannerData.name, data.bannerData.categoryId, data.bannerData.contentId, true);
					}
					else if("special_top".equals(data.bannerData.target)) {
						if(scrollFlag || progressDialog != null && progressDialog.isShowing())
							return;
						scrollFlag = true;
						showSpecialTop(data.bannerData.name, data.bannerData.specialEventId, true);
					}
					else if("shop".equals(data.bannerData.target)) {
						MyApplication.fromHomeFlag = true;
						goto_shop(data.bannerData);
					}
					else {
						Uri uri = Uri.parse(data.bannerData.targetUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				}
			});
		} else {
			bannerLayout.setVisibility(View.GONE);
		}

		FrameLayout scrollFrame = new FrameLayout(this);
		scrollFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		//詳細画面用スクロールビュー
		categoryCustomDetailScrollView = new CategoryCustomDetailScrollView(this);
		FrameLayout.LayoutParams categoryDetailScrollViewParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		categoryDetailScrollViewParam.gravity = Gravity.TOP;
		categoryCustomDetailScrollView.setLayoutParams(categoryDetailScrollViewParam);
		categoryCustomDetailScrollView.setId(101);

		//画像スクロール用スクローラ
		customHorizontalScrollView = new CustomHorizontalScrollView(this, null);
		// The pickup strip is two-thirds of the width high (480 px at width 720). Each image item
		// uses the same height.
		FrameLayout.LayoutParams customHorizontalScrollViewParam = new FrameLayout.LayoutParams(width, width*2/3);
		customHorizontalScrollViewParam.gravity = Gravity.TOP;
		customHorizontalScrollView.setHorizontalScrollBarEnabled(false);
		customHorizontalScrollView.setLayoutParams(customHorizontalScrollViewParam);
		customHorizontalScrollView.setBackgroundColor(Color.BLACK);
		// The initial offset skips the leading padding item: width + (width*pow - width)/2. At
		// width 720 and pow 1.2 that is 720 + 72 = 792.
		customHorizontalScrollView.smoothScrollTo(width+((int)(width*categoryCustomDetailScrollView.getPow())-width)/2, 0);
		customHorizontalScrollView.setFadingEdgeLength(0);
		scrollFrame.addView(customHorizontalScrollView);

		//画像のコンテナ
		customHorizontalContainer = new LinearLayout(this);
		customHorizontalScrollView.addView(customHorizontalContainer);
		customHorizontalContainer.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
		customHorizontalContainer.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
		customHorizontalContainer.setOrientation(LinearLayout.HORIZONTAL);

		//画像のキャプション
		mainImageCaption = new CustomTextView(this);
		scrollFrame.addView(mainImageCaption);
		mainImageCaption.getLayoutParams().width = width;
		mainImageCaption.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
		((FrameLayout.LayoutParams)mainImageCaption.getLayoutParams()).gravity = Gravity.BOTTOM;
		// The mask keeps the theme colour's RGB and caps its alpha at 0x99. Opaque 0xFFE04020
		// becomes 0x99E04020.
		mainImageCaption.setBackgroundColor(0x99ffffff&detailViewMode);
		mainImageCaption.setTextColor(Color.WHITE);
		mainImageCaption.setTextSize(16);
		mainImageCaption.setPadding((int)C.dpScale(10), (int)C.dpScale(3), (int)C.dpScale(10), (int)C.dpScale(3));
		mainImageCaption.setVisibility(View.INVISIBLE);

		//詳細本文用のレイアウト
		LinearLayout detailContainerLayout = new LinearLayout(this);
		categoryCustomDetailScrollView.addView(detailContainerLayout);
		detailContainerLayout.setOrientation(LinearLayout.VERTICAL);
		detailContainerLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
		detailContainerLayout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
		detailContainerLayout.setGravity(Gravity.CENTER);

		//画像ズーム表示
		final boolean zoom;
		if(data.mainImageData != null) {
			zoom = data.mainImageData.zoom;
			if(zoom) {
				frame.addView(containerLayout);
				containerLayout.addView(scrollFrame);
				//categoryCustomDetailScrollViewを入れるレイヤー
				FrameLayout blockClickFrame = new FrameLayout(this);
				containerLayout.addView(blockClickFrame);
				blockClickFrame.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
				blockClickFrame.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
				blockClickFrame.addView(categoryCustomDetailScrollView);

				//上端の影
				final int SHADOW_SIZE = (int)C.dpScale(5);
				Shape shadowShape = new Shape () {
					@Override public void draw (Canvas canvas, Paint paint) {
						paint.setShader (new LinearGradient (0, 0, 0, SHADOW_SIZE,
							0x99000000, 0x00000000, Shader.TileMode.CLAMP));
						paint.setStyle (Paint.Style.FILL);
						canvas.drawRect (0, 0, C.DEVICE_WIDTH, SHADOW_SIZE, paint);
					}
				};
				final View shadowView = new View (this);
				shadowView.setBackground (new ShapeDrawable (shadowShape));
				blockClickFrame.addView(shadowView);
				shadowView.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
				shadowView.getLayoutParams().height = SHADOW_SIZE;
				((FrameLayout.LayoutParams)shadowView.getLayoutParams()).gravity = Gravity.TOP;
				shadowView.setVisibility(View.GONE);

				categoryCustomDetailScrollView.setZoom(bannerLayout, shadowView);
			}
			else {
				detailContainerLayout.addView(containerLayout);
				containerLayout.addView(scrollFrame);
				frame.addView(categoryCustomDetailScrollView);
			}
		}
		else {
			detailContainerLayout.addView(containerLayout);
			frame.addView(categoryCustomDetailScrollView);
			zoom = false;
		}

		//背景画像
		if(data.backImageUrl != null) {
			// Cached under a digest of the URL. The background is set only when the download
			// reports error code 0, and memory mode makes getData() available.
			String filePath = C.getImageCacheDirName() + C.getStringDigest(data.backImageUrl);
			HttpConnection.downloadCacheAsync(data.backImageUrl, filePath, new HttpConnection.DownloadFileAsyncListener() {
				@Override
				public void onPrepare(HttpConnection cnn) {
					cnn.setMemoryMode(true);
				}

				@Override
				public void onFinish(HttpConnection cnn, int errorCode) {
					if(errorCode == 0) {
						Bitmap bitmap = C.loadBitmapMemory(cnn.getData());
						frame.setBackground(new BitmapDrawable(frame.getContext().getResources(), bitmap));
					}
				}
			}, null);
		}

		//キャプションはループさせない
		mainImageCaption.setLoop(false);

		//先頭の空の画像コンテナ
		if(data.mainImageData != null) {
			LinearLayout firstContainerLayout = (LinearLayout)createMainImageItem();
			customHorizontalContainer.addView(firstContainerLayout);
			firstContainerLayout.setVisibility(View.INVISIBLE);
		}

		if(data.mainImageData != null) {
			int imageCount = data.mainImageData.imageList.size();
			for(int i=0; i<imageCount; i++) {
				DetailImageData imageData = (DetailImageData)data.mainImageData.imageList.get(i);
				View imageItem = createDetailFrame(i, imageData.url, imageData.caption);
				customHorizontalContainer.addView(imageItem);
				imageItem.getLayoutParams().height = width*2/3;
			}

			//最後尾の空の画像コンテナ
			LinearLayout lastContainerLayout = (LinearLayout)createMainImageItem();
			customHorizontalContainer.addView(lastContainerLayout);
			lastContainerLayout.setVisibility(View.INVISIBLE);
		}
		//ジェスチャーリスナー画像フリックスクロール用
		GestureDetector.OnGestureListener pickUpOnGestureListener = new GestureDetector.OnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Each new touch starts from 999 in zoom mode and from 0 otherwise. It also stops
				// the automatic pickup movement and cancels its task.
				if(zoom)
					pickUpScrollState = 999;
				else
					pickUpScrollState = 0;

				categoryTouchX = e.getRawX();
				categoryTouchY = e.getRawY();

				//自動フリックストップ
				autoPickUpMoveFlag = false;
				//自動フリックタスクストップ
				if(updateCustomDetailTask != null)
					updateCustomDetailTask.cancel(true);

				return false;
			}
			@Override
			public void onLongPress(MotionEvent e) {
			}
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				//移動した距離
				int movedX = (int)(categoryTouchX - e2.getRawX());
				int movedY = (int)(categoryTouchY - e2.getRawY());
				// With zoom, a vertical drift of at least 10% of width, or a drag already in state
				// 3 or 4, is handled as vertical. At width 720 the threshold is 72 px.
				if(zoom && (!(Math.abs(movedY)<width*0.1) || pickUpScrollState == 3 || pickUpScrollState == 4)) {
					//縦方向の移動量で状態を決める
					if(Math.abs(movedX)<width*0.1) {
						// State 3 when the finger has moved down by more than 10% of width,
						// otherwise 4. Either state makes the touch listener forward events to the
						// vertical scroll view.
						if(movedY < -width*0.1) {
							pickUpScrollState = 3;
							return false;
						}
						pickUpScrollState = 4;
					}
				}
				else {
					//左に移動する場合
					if(movedX < -width*0.6) {
						pickUpScrollState = 1;
					}
					//右に移動する場合
					else if(movedX > width*0.6) {
						pickUpScrollState = 2;
					}
					else {
						pickUpScrollState = 0;
					}
				}
				return false;
			}
			@Override
			public void onShowPress(MotionEvent e) {
			}
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling only pages when no drag state has been decided: 0, or 999 with zoom.
				// Otherwise the drag is resolved on ACTION_UP in the touch listener.
				if(pickUpScrollState == 0 || pickUpScrollState == 999) {
					int toCatergoryPage = 0;
					// 500 px/s is the minimum horizontal fling speed. A negative velocity (flung
					// left) calls updateCustomDetailIndex(true), matching drag state 2.
					if(velocityX < -500) {
						//左に移動する場合
						toCatergoryPage = updateCustomDetailIndex(true);
					}
					else if(velocityX > 500) {
						//右に移動する場合
						toCatergoryPage = updateCustomDetailIndex(false);
					}

					//上下の画面へのページング
					if(toCatergoryPage > 0) {
						if(toCatergoryPage == 1) {
							//前の画面
							int lastIndex = customHorizontalContainer.getChildCount()-2;
							pickUpIndex = lastIndex-1;
						}
						else {
							//後の画面
							pickUpIndex = 0;
						}
						//上下の端の画像を設定
						customDetailBothEnds(false);
					}
					else {
						//次の画像に移行
						updateCustomDetailData(500);
					}
				}
				return true;
			}
		};
		final GestureDetector gestureDetector = new GestureDetector(this, pickUpOnGestureListener);

		customHorizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result =  gestureDetector.onTouchEvent(event);
				// In states 3 and 4 the vertical drag on the picture is passed to the detail
				// scroll view and the event is reported as consumed.
				if(pickUpScrollState == 3 || pickUpScrollState == 4) {
					categoryCustomDetailScrollView.setImageTouch();
					categoryCustomDetailScrollView.onTouchEvent(event);
					result = true;
				}

				// The drag state is read on ACTION_UP and ACTION_CANCEL. It is not reset here;
				// onDown resets it at the next touch.
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					//フリック状態を取得
					int toCatergoryPage = 0;
					switch(pickUpScrollState) {
						case 1:
							//右に移行
							toCatergoryPage = updateCustomDetailIndex(false);
							break;
						case 2:
							//左に移行
							toCatergoryPage = updateCustomDetailIndex(true);
							break;
					}

					//上下の画面へのページング
					if(toCatergoryPage > 0) {
						if(toCatergoryPage == 1) {
							//前の画面
							int lastIndex = customHorizontalContainer.getChildCount()-2;
							pickUpIndex = lastIndex-1;
						}
						else {
							//後の画面
							pickUpIndex = 0;
						}
						//上下の端の画像を設定
						customDetailBothEnds(false);
					}
					else if(!categoryPageChanging){
						//画像ズーム
						if(pickUpScrollState == 999) {
							categoryCustomDetailScrollView.clickZoomFunc();
						}
						// Posted to the handler, so it runs after the current touch event has been
						// fully dispatched.
						handler.post(new Runnable() {
							@Override
							public void run() {
								//次の画像に移行
								updateCustomDetailData(0);
							}
						});
					}
				}
				return result;
			}
		});
		//両端の画像を設定
		customDetailBothEnds(true);

		// The detail scroll view gets the visible height less one more button height.
		categoryCustomDetailScrollView.setDetailScrollView((int)(adHeight-buttonHeight), data);

		//タイトル情報表示用
		LinearLayout titleContainerLayout = new LinearLayout(this);
		detailContainerLayout.addView(titleContainerLayout);
		titleContainerLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleContainerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
				,LinearLayout.LayoutParams.WRAP_CONTENT));

		//カラーバーの部分
		View colorBarView = new View(this);
		titleContainerLayout.addView(colorBarView);
		//カラーバーの幅はここで指定する
		int colorBarWidth = (int)C.dpScale(9);
		colorBarView.setLayoutParams(new LinearLayout.LayoutParams(colorBarWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		colorBarView.setBackgroundColor(detailViewMode);
		//カラーバーと本文の間隔
		((LinearLayout.LayoutParams)colorBarView.getLayoutParams()).rightMargin = colorBarWidth;

		// Proportional to a 480 px reference width. At width 720 the icon is 66 px and the right
		// column 105 px.
		int iconWidth = width*44/480;
		int rightWidth = width*70/480;

		if(data.titleData != null && !data.titleData.disableTitle) {
			LinearLayout leftLayout = new LinearLayout(this);
			titleContainerLayout.addView(leftLayout);
			leftLayout.setOrientation(LinearLayout.VERTICAL);
			leftLayout.getLayoutParams().width =
					width - colorBarWidth - rightWidth - (int)C.dpScale(20);
			leftLayout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
			((LinearLayout.LayoutParams)leftLayout.getLayoutParams()).topMargin = (int)C.dpScale(4);
			((LinearLayout.LayoutParams)leftLayout.getLayoutParams()).rightMargin = (int)C.dpScale(10);

			//カテゴリアイコンと文字列のタイトル
			LinearLayout namelayout = new LinearLayout(this);
			leftLayout.addView(namelayout);
			namelayout.setOrientation(LinearLayout.HORIZONTAL);
			namelayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			namelayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			//カテゴリアイコンを表示
			ImageView iconView = new ImageView(this);
			namelayout.addView(iconView);
			iconView.setImageResource(getIconResourceFromCategoryId(data.categoryId));
			iconView.getLayoutParams().width = iconWidth;
			iconView.getLayoutParams().height = iconWidth;

			if(data.titleData != null && (data.titleData.textHeadData != null || !TextUtils.isEmpty(data.titleData.subName))) {
				//頭文字の横幅を計算
				Paint paint = new Paint();
				paint.setTextSize(C.spScale(18));
				int headWidth = 0;
				boolean enableHead = false;
				if(data.titleData.textHeadData != null) {
					enableHead = true;
					// Measured at the same 18 sp as the view, with a leading space and two
					// trailing spaces. It stays 0 when there is no head text, so the sub-name
					// keeps its full width.
					headWidth = (int)paint.measureText(" "+data.titleData.textHeadData.text+"  ");
				}

				//カテゴリタイトルの頭文字
				if(enableHead) {
					EllipsizingTextView headTextView = new EllipsizingTextView(this);
					namelayout.addView(headTextView);
					((LinearLayout.LayoutParams)headTextView.getLayoutParams()).leftMargin = (int)C.dpScale(2);
					//ヘッドテキストは一行だけ
					headTextView.setMaxLines(1);
					headTextView.getLayoutParams().width = headWidth;
					headTextView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
					headTextView.setTextSize(18);
					headTextView.setTextColor(Color.BLACK);
					headTextView.setBold(true);
					headTextView.setHeadText(data.titleData.textHeadData.text,data.titleData.textHeadData.color);
					headTextView.setText("", true);
				}

				if(!TextUtils.isEmpty(data.titleData.subName)) {
					//副カテゴリ名
					EllipsizingTextView textView = new EllipsizingTextView(this);
					namelayout.addView(textView);
					textView.setMaxLines(10);
					//最大横幅を設定
					textView.getLayoutParams().width = leftLayout.getLayoutParams().width-iconWidth-(int)(C.dpScale(2))-headWidth;
					textView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
					textView.setTextSize(18);
					textView.setTextColor(Color.BLACK);
					textView.setBold(true);
					textView.setText(data.titleData.subName, false);
				}
			}

			//区切りの点線
			Shape colorLineViewShape = new Shape() {
				@Override
				public void draw(Canvas canvas, Paint paint) {
					// Dashes of 2.5 px on and 2.5 px off, with a 5 px stroke along y=0 across the
					// full width.
					paint.setPathEffect (new DashPathEffect (new float[] {2.5f, 2.5f}, 0));
					paint.setColor(detailViewMode);
					paint.setStrokeWidth (5);
					paint.setStyle (Paint.Style.STROKE);
					canvas.drawLine(0, 0, width, 0, paint);
				}
			};
			View line = new View(this);
			leftLayout.addView(line);
			LinearLayout.LayoutParams colorLineparams = new LinearLayout.LayoutParams(leftLayout.getLayoutParams().width, (int)C.dpScale(4));
			line.setLayoutParams(colorLineparams);
			line.setBackgroundColor(detailViewMode);
			((LinearLayout.LayoutParams)line.getLayoutParams()).topMargin = (int)C.dpScale(2);
			((LinearLayout.LayoutParams)line.getLayoutParams()).bottomMargin = (int)C.dpScale(2);
			line.setBackground(new ShapeDrawable(colorLineViewShape));
			//ソフトウェアレンダリングを強制
			try {
				// Reached by reflection with layer type 1 (software) and no paint. If the method
				// is missing or the call fails, the exception is swallowed and the default layer
				// type stays.
				line.getClass().getMethod("setLayerType", int.class, Paint.class).invoke(line, 1, null);
			} catch (Exception e) {
			}

			//タイトル名
			if(data.titleData != null && data.titleData.name != null) {

				//カテゴリメインタイトル
				EllipsizingTextView textView = new EllipsizingTextView(this);
				leftLayout.addView(textView);
				textView.setMaxLines(10);
				textView.getLayoutParams().width = line.getLayoutParams().width;
				textView.setTextColor(detailViewMode);
				textView.setTextSize(22);
				textView.setBold(true);
				textView.setHeadText(null,0);
				textView.setText(data.titleData.name, false);
				// At least two lines of 22 sp text plus 2 dp each, plus 4 px.
				textView.getLayoutParams().height = Math.max(textView.getDrawHeight(),
						(int)((C.spScale(22)+C.dpScale(2))*2+4));

				//パラメータが有るかどうかで表示を切り替える
				if(data.titleData.parameterList != null) {
					//パラメータを表示
					View parameter = createParameterFrame(data.titleData.parameterList, detailViewMode
							, leftLayout.getLayoutParams().width, false);
					leftLayout.addView(parameter);
				}
				else {
					//パラメータがない場合は空白
					View transView = new View(this);
					leftLayout.addView(transView);
					// With no parameter row, a spacer one 18 sp line high takes its place.
					transView.getLayoutParams().height = (int)(C.spScale(18)+C.dpScale(2)+4);
				}
			}

			//右側のレイアウト
			LinearLayout countLayout = new LinearLayout(this);
			titleContainerLayout.addView(countLayout);
			countLayout.setOrientation(LinearLayout.VERTICAL);
			countLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
					, LinearLayout.LayoutParams.WRAP_CONTENT));
			((LinearLayout.LayoutParams)countLayout.getLayoutParams()).topMargin = (int)C.dpScale(4);
			((LinearLayout.LayoutParams)countLayout.getLayoutParams()).rightMargin = (int)C.dpScale(4);

			if(data.titleData != null) {
				boolean enableSeal = data.titleData.enableSeal;
			}
		}

		/** 項目アイテムの間隔(dp) */
		int NORMAL_ITEM_MARGIN = (int)C.dpScale(15);
		/** 項目の左右の余白(dp) */
		int commonDp = (int)C.dpScale(18);

		String beforeType = "";
		for(CategoryDetailItem itemData : data.itemList) {
			//空白行の部分を作成
			if(!TextUtils.isEmpty(itemData.type)) {
				// Each typed item gets a 15 dp spacer before it. The exceptions are a "parameter"
				// following another "parameter", and "twitter" or "stamp" items.
				boolean textHigh = true;
				if(beforeType.equals(itemData.type) && itemData.type.equals("parameter")) {
					textHigh = false;
				}
				if(itemData.type.equals("twitter") || itemData.type.equals("stamp"))
					textHigh = false;
				if(textHigh) {
					View transView = new View(this);
					detailContainerLayout.addView(transView);
					transView.getLayoutParams().height = NORMAL_ITEM_MARGIN;
				}
				beforeType = itemData.type;

				if(itemData.type.equals("text")) {
					TextView textView = new TextView(this);
					detailContainerLayout.addView(textView);
					textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					textView.setLineSpacing(2, 1);
					((LinearLayout.LayoutParams)textView.getLayoutParams()).leftMargin = commonDp;
					((LinearLayout.LayoutParams)textView.getLayoutParams()).rightMargin = commonDp;
					textView.setTextColor(Color.BLACK);
					textView.setTextSize(18);
					textView.setText(itemData.text);
				}
				//カテゴリ詳細・太字キャプション
				else if(itemData.type.equals("caption")) {
					View captionFrame = createCaptionFrame(itemData.name, detailViewMode);
					detailContainerLayout.addView(captionFrame);
				}
				//カテゴリ詳細・小さいキャプション
				else if(itemData.type.equals("small_caption")) {
					View captionFrame = createSmallCaptionFrame(itemData.text, detailViewMode,width-commonDp*2);
					detailContainerLayout.addView(captionFrame);
					((LinearLayout.LayoutParams)captionFrame.getLayoutParams()).leftMargin = commonDp;
					((LinearLayout.LayoutParams)captionFrame.getLayoutParams()).rightMargin = commonDp;
				}
				//画像
				else if(itemData.type.equals("image")) {
					// The default image fills the width inside both side margins at a 4:3 ratio.
					int imageWidth = width-commonDp*2;
					int imageHeight = imageWidth*3/4;
					if(!TextUtils.isEmpty(itemData.imageWidth) && !TextUtils.isEmpty(itemData.imageHeight)) {
						//横幅が256に満たない場合は縮小
						float pow = Integer.parseInt(itemData.imageWidth)/256f;
						if(pow < 1f)
							imageWidth = (int)(imageWidth*pow);
						imageHeight = Integer.parseInt(itemData.imageHeight)*imageWidth/Integer.parseInt(itemData.imageWidth)+(int)C.dpScale(4)*2;
					}
					View webFrame = createWebFrame(itemData.imageUrl, imageWidth, imageHeight);
					detailContainerLayout.addView(webFrame);
				}
				//補足
				else if(itemData.type.equals("remarks")) {
					// Requires itemData.remarksData to be non-null, as its fields are read
					// directly.
					final RemarksData remarksData = itemData.remarksData;
					LinearLayout linearLayout = new LinearLayout(this);
					detailContainerLayout.addView(linearLayout);
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					((LinearLayout.LayoutParams)linearLayout.getLayoutParams()).leftMargin = commonDp;
					((LinearLayout.LayoutParams)linearLayout.getLayoutParams()).rightMargin = commonDp;
					linearLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
					linearLayout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
					int padding = (int)C.dpScale(10);
					linearLayout.setPadding(padding, padding, padding, padding);

					//テキストレイアウト
					LinearLayout textContainerLayout = new LinearLayout(this);
					linearLayout.addView(textContainerLayout);
					textContainerLayout.setOrientation(LinearLayout.VERTICAL);
					textContainerLayout.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
					textContainerLayout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;

					//テキスト
					int margin = (int)C.dpScale(10);
					// The remarks image is 80% of a quarter of the width by 80% of a third of it.
					// At width 720 that is 144x192.
					int imageWidth = (int)(width/4*0.8);
					int imageHeight = (int)(width/3*0.8);

					// The text column gets what remains after the image slot (image plus 6 dp plus
					// 8 dp), the gap, the side margins and the padding.
					int imageLayoutWidth = imageWidth+(int)C.dpScale(6)+(int)C.dpScale(4)*2;
					EllipsizingTextView textView = (EllipsizingTextView)createSmallCaptionFrame(remarksData.name, detailViewMode, width-imageLayoutWidth-margin-commonDp*2-padding*2);
					textContainerLayout.addView(textView);
					EllipsizingTextView remarksText = (EllipsizingTextView)createSmallTextFrame(remarksData.text, textView.getLayoutParams().width);
					textContainerLayout.addView(remarksText);

					//画像
					View webFrame = createWebFrame(remarksData.imageUrl, imageWidth, imageHeight);
					((LinearLayout.LayoutParams)webFrame.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
					// image_left inserts the image before the text, with a right margin. Any other
					// layout appends it after the text, with a left margin.
					if (itemData.layout != null && itemData.layout.equals("image_left")) {
						linearLayout.addView(webFrame, 0);
						((LinearLayout.LayoutParams)webFrame.getLayoutParams()).rightMargin = margin;
					}
					else {
						linearLayout.addView(webFrame);
						((LinearLayout.LayoutParams)webFrame.getLayoutParams()).leftMargin = margin;
					}

					Math.max(textView.getDrawHeight()+remarksText.getDrawHeight(), webFrame.getLayoutParams().height+(int)C.dpScale(4)+(int)C.dpScale(4)*2);

					//枠
					Shape shape = new Shape() {
						@Override
						public void draw(Canvas canvas, Paint paint) {
							int width = canvas.getWidth();
							int height = canvas.getHeight();

							float colorLineSize = 3;
							paint.setStrokeWidth(colorLineSize);
							int size = (int) paint.getStrokeWidth();

							paint.setColor(Color.WHITE);
							paint.setStyle(Paint.Style.FILL);
							// A white fill and a 3 px theme-coloured stroke, both inset by the
							// stroke width, with a 10 px corner radius.
							canvas.drawRoundRect(new RectF(size, size,
									width - size, height - size), 10, 10, paint);

							paint.setColor(detailViewMode);
							paint.setStyle(Paint.Style.STROKE);
							canvas.drawRoundRect(new RectF(size, size,
									width - size, height - size), 10, 10, paint);
						}
					};
					linearLayout.setBackground(new ShapeDrawable(shape));
				}
				//補足カスタム
				else if(itemData.type.equals("remarks_custom")) {
					// Requires remarksCustomData and its dataList to be non-null.
					final RemarksCustomData remarksCustomData = itemData.remarksCustomData;
					LinearLayout linearLayout = new LinearLayout(this);
					detailContainerLayout.addView(linearLayout);
					((LinearLayout.LayoutParams)linearLayout.getLayoutParams()).leftMargin = commonDp;
					((LinearLayout.LayoutParams)linearLayout.getLayoutParams()).rightMargin = commonDp;
					linearLayout.setOrientation(LinearLayout.VERTICAL);
					linearLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
					linearLayout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
					int paddingNum10 = (int)C.dpScale(10);
					linearLayout.setPadding(0, paddingNum10, 0, paddingNum10);

					//カテゴリ詳細・キャプション
					int titleHeight = 0;
					if(!TextUtils.isEmpty(itemData.name)) {
						int memori = 3;
						Paint paint = new Paint();
						paint.setTextSize(C.spScale(18));
						paint.setStrokeWidth(memori);
						int size = (int) paint.getStrokeWidth();

						LinearLayout captionLayout = new LinearLayout(this);
						linearLayout.addView(captionLayout);
						captionLayout.setOrientation(LinearLayout.HORIZONTAL);
						((LinearLayout.LayoutParams)captionLayout.getLayoutParams()).leftMargin = size;
						captionLayout.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
						captionLayout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
						captionLayout.setBackgroundColor(0x99ffffff&detailViewMode);

						//テキスト左の空白
						View linearLayout2 = new View(this);
						captionLayout.addView(linearLayout2);
						linearLayout2.getLayoutParams().width = commonDp;
						//カテゴリ詳細・キャプション文字
						EllipsizingTextView textView = new EllipsizingTextView(this);
						captionLayout.addView(textView);
						textView.setMaxLines(10);
						int textWidth = width-commonDp*2-((LinearLayout.LayoutParams)captionLayout.getLayoutParams()).leftMargin*2-commonDp*2;
						// The caption is as wide as its text measured at 18 sp, capped at the room
						// left inside the margins and the blanks on both sides.
						textView.getLayoutParams().width = Math.min((int)paint.measureText(itemData.name), textWidth);
						textView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
						textView.setTextColor(Color.WHITE);
						textView.setTextSize(18);
						//太字
						textView.setBold(true);

						textView.setText(itemData.name, false);
						titleHeight = textView.getDrawHeight();

						//テキスト右の空白
						linearLayout2 = new View(this);
						captionLayout.addView(linearLayout2);
						linearLayout2.getLayoutParams().width = commonDp;
					}

					//テキスト周辺のレイアウト
					final LinearLayout remarksCustomDataFrame = new LinearLayout(this);
					linearLayout.addView(remarksCustomDataFrame);
					remarksCustomDataFrame.setOrientation(LinearLayout.VERTICAL);
					remarksCustomDataFrame.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
					remarksCustomDataFrame.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
					int paddingNum = (int)C.dpScale(10);
					remarksCustomDataFrame.setPadding(paddingNum, 0, paddingNum, 0);
					for(RemarksCustomItem itemCustomData : remarksCustomData.dataList) {
						if(!TextUtils.isEmpty(itemCustomData.type)) {
							//キャプション
							if(itemCustomData.type.equals("caption")) {
								EllipsizingTextView remarksCustomText = (EllipsizingTextView)createSmallCaptionFrame(itemCustomData.text, detailViewMode, width-commonDp*2-paddingNum*2);
								remarksCustomDataFrame.addView(remarksCustomText);
							}
							//テキストレイアウト
							else if(itemCustomData.type.equals("text")) {
								EllipsizingTextView remarksCustomText = (EllipsizingTextView)createSmallTextFrame(itemCustomData.text, width-commonDp*2-paddingNum*2);
								remarksCustomDataFrame.addView(remarksCustomText);
							}
							//画像のレイアウト
							else if(itemCustomData.type.equals("image")) {
								int imageWidth = width-(int)C.dpScale(6)-(int)C.dpScale(4)*2-commonDp*2-paddingNum*2;
								int imageHeight = imageWidth*3/4;
								if(!TextUtils.isEmpty(itemCustomData.imageWidth) && !TextUtils.isEmpty(itemCustomData.imageHeight)) {
									//横幅が256に満たない場合は縮小
									float pow = Integer.parseInt(itemCustomData.imageWidth)/256f;
									if(pow < 1f)
										imageWidth = (int)(imageWidth*pow);
									// The custom image adds 12 dp of height (4 dp + 2*4 dp), while
									// the plain image item adds 8 dp.
									imageHeight = Integer.parseInt(itemCustomData.imageHeight)*imageWidth/Integer.parseInt(itemCustomData.imageWidth)+(int)C.dpScale(4)+(int)C.dpScale(4)*2;
								}
								View webFrame = createWebFrame(itemCustomData.imageUrl, imageWidth, imageHeight);
								remarksCustomDataFrame.addView(webFrame);
							}
							//コンテンツボタン
							else if(itemCustomData.type.equals("contents_button")) {
								FrameLayout buttonFrame = new FrameLayout(this);
								final Button button = new Button(this);
								button.setText(itemCustomData.text);
								// For contents_button items, imageUrl holds the button's target
								// URL. It travels through the view tag to the click handler.
								button.setTag(itemCustomData.imageUrl);
								final FrameLayout detailLayout = frame;
								/** ボタンを押した時にWebコンテンツを表示 */
								button.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										String url = (String)v.getTag();
										// Only URLs containing "http:" or "https:" open web
										// content. Any other tag value, or null, does nothing.
										if(url != null && (url.indexOf("http:") != -1 || url.indexOf("https:") != -1)) {
											//復帰時にスクロール位置を復元する設定を予約する
											_customDetailScrollRestore = categoryCustomDetailScrollView.getRestoreData();
											log.i("_prevScrollPow="+_customDetailScrollRestore.pow);
											log.i("_prevScrollPosition="+_customDetailScrollRestore.scrollY);

											// One-shot observer. On the next onResume notification
											// it removes this detail frame, reloads _lastLoadUrl
											// and unregisters itself.
											_onResumeTasks.addObserver(new Observer() {
												//詳細画面を消して最初から再度読み込む
												@Override
												public void update(Observable observable,
														Object arg) {
													currentView.removeView(detailLayout);
													new CategoryDetailTask(_lastLoadUrl).execute();
													observable.deleteObserver(this);
												}
											});
											GA.obj().category("WebView").action("Open").label(url).send();
											MyApplication.CONTENTS_DATA contentsData = new MyApplication.CONTENTS_DATA();
											contentsData.url = url;
											contentsData.type = "webcontents";
											MyApplication.dispContents(TopPageActivity.this, contentsData);
										}
									}
								});
								buttonFrame.addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
								// A lockFlag of "1" disables the button. A transparent view over
								// it takes the taps and shows the market dialog for data.itemId
								// instead.
								if("1".equals(itemCustomData.lockFlag)) {
									button.setEnabled(false);

									View pushView = new View(this);
									pushView.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											showMarketDetailDialog(data.itemId);
										}
									});
									buttonFrame.addView(pushView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
								}

								int imageWidth = width-(int)C.dpScale(6)-(int)C.dpScale(4)*2-commonDp*2-paddingNum*2;
								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
								layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
								remarksCustomDataFrame.addView(buttonFrame, layoutParams);
							}
						}
					}

					//枠
					int menum10 = (int)C.dpScale(10);
					final int nameHeight = titleHeight;
					Shape shape = new Shape() {
						@Override
						public void draw(Canvas canvas, Paint paint) {
							//キャプションと子ビューの高さの合計
							int height = nameHeight;
							if(remarksCustomDataFrame != null) {
								int childCount = remarksCustomDataFrame.getChildCount();
								for(int i=0; i<childCount; i++) {
									View view = remarksCustomDataFrame.getChildAt(i);
									int viewHeight = view.getLayoutParams().height;
									if(viewHeight == LinearLayout.LayoutParams.WRAP_CONTENT) {
										viewHeight = view.getHeight();
									}
									height += viewHeight + ((LinearLayout.LayoutParams)view.getLayoutParams()).topMargin + ((LinearLayout.LayoutParams)view.getLayoutParams()).bottomMargin;
								}
							}

							float colorLineSize = 3;
							paint.setStrokeWidth(colorLineSize);
							int size = (int) paint.getStrokeWidth();

							paint.setColor(Color.WHITE);
							paint.setStyle(Paint.Style.FILL);
							// The rect spans the 10 dp padding above and below (menum10*2). Its
							// right edge is width - stroke - 2*commonDp, the width left inside the
							// item's side margins.
							int innerHeight = height - size;
							canvas.drawRoundRect(new RectF(size, size,
									width - size - commonDp*2, menum10*2 + innerHeight), 10, 10, paint);

							paint.setColor(detailViewMode);
							paint.setStyle(Paint.Style.STROKE);
							canvas.drawRoundRect(new RectF(size, size,
									width - size - commonDp*2, innerHeight + menum10*2), 10, 10, paint);
						}
					};
					linearLayout.setBackground(new ShapeDrawable(shape));
				}
				//マップ
				else if(itemData.type.equals("map")) {
					View captionFrame = createCaptionFrame(itemData.name, detailViewMode);
					detailContainerLayout.addView(captionFrame);
				}
				//カスタムパラメータ
				else if(itemData.type.equals("parameter")) {
					int gapWidth = (int)C.dpScale(9);
					int dp4 = (int)C.dpScale(4);
					View parameterFrame = createParameterFrame(itemData.parameterList, detailViewMode, width-commonDp*2-gapWidth*2, false);
					detailContainerLayout.addView(parameterFrame);
					((LinearLayout.LayoutParams)parameterFrame.getLayoutParams()).leftMargin = commonDp;
					((LinearLayout.LayoutParams)parameterFrame.getLayoutParams()).rightMargin = commonDp;
					parameterFrame.setBackgroundResource(R.drawable.a_cat_picback_00);
					parameterFrame.setPadding(gapWidth, dp4, gapWidth, dp4);
					// Adds the 4 dp top and bottom padding to the height. This relies on
					// createParameterFrame setting a pixel height rather than a WRAP_CONTENT or
					// MATCH_PARENT constant.
					parameterFrame.getLayoutParams().height += dp4*2;
				}
				//天気
				else if(itemData.type.equals("weather")) {
					if(itemData.weatherList != null && itemData.weatherList.size() > 0) {

						for(CategoryDetailWeatherData weatherData : itemData.weatherList) {
							View parameterFrame = createCustomWeatherView(weatherData, detailViewMode);
							detailContainerLayout.addView(parameterFrame);
						}
					}
				}
				//add_info
				else if(itemData.type.equals("add_info")) {
					// Set once any entry has produced output. A video after earlier output gets a
					// 12 dp spacer before it. When set, a 10 dp spacer closes the section.
					boolean flag = false;
					if(itemData.addInfoList != null && itemData.addInfoList.size() > 0) {

						for(final AddInfoData info : itemData.addInfoList) {
							if("video".equals(info.type)) {
								if(flag) {
									//空白行
									View transView = new View(this);
									detailContainerLayout.addView(transView);
									transView.getLayoutParams().height = (int)C.dpScale(12);
								}
								View videoFrame = createVideoListItem(info.name, info.videoUrl, false);
								detailContainerLayout.addView(videoFrame);
								//空白行
								View transView = new View(this);
								detailContainerLayout.addView(transView);
								transView.getLayoutParams().height = (int)C.dpScale(12);
							}
							else if("separator".equals(info.type)) {
								View captionFrame = createCaptionFrame(info.name, info.color);
								LinearLayout.LayoutParams captionFrameParams = (LinearLayout.LayoutParams)captionFrame.getLayoutParams();
								captionFrameParams.topMargin = (int)C.fhdScale(16);
								captionFrameParams.bottomMargin = (int)C.fhdScale(16);
								detailContainerLayout.addView(captionFrame);
								// A separator skips setting the flag, so on its own it adds no
								// closing spacer and no spacer before a following video.
								continue;
							}
							else {
								View.OnClickListener listener = null;
								if("detail".equals(info.type)) {
									listener = new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											GA.obj().category("UI").action("Select").label("Detail").send();
											createDialog(3, info.name, null, null, info.detailInfoList).show();
										}
									};
								}
								else if("gallery".equals(info.type)) {
									listener = new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											GA.obj().category("UI").action("Select").label("Gallery").send();
											createDialog(2, info.name, null, info.imageList, null).show();
										}
									};
								}
								else if("browser".equals(info.type)) {
									listener = new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											GA.obj().category("UI").action("Select").label("Browser").send();
											Uri uri = Uri.parse(info.targetUrl);
											Intent intent = new Intent(Intent.ACTION_VIEW, uri);
											startActivity(intent);
										}
									};
								}
								else if("map".equals(info.type)) {
									listener = new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											GA.obj().category("UI").action("Select").label("Map").send();
											MyApplication.fromHomeFlag = true;
											((MainTabActivity)getParent()).showMapSpot(info.spotData);
										}
									};
								}
								else if("picture".equals(info.type)) {
									listener = new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											GA.obj().category("UI").action("Select").label("Picture").send();
											showImageDialog(info.pictureName, info.pictureUrl);
										}
									};
								}
								else if("item".equals(info.type)) {
									listener = new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											GA.obj().category("UI").action("Select").label("Item").send();
											MyApplication.fromHomeFlag = true;
											MainTabActivity.tabActivity.showMarketItemDetail(info.itemId, false, true);
										}
									};
								}
								else if("url_scheme".equals(info.type)) {
									listener = new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											GA.obj().category("UI").action("Select").label("Url_scheme/"+info.urlScheme).send();
											if(MyApplication.applicationCheckPackage(TopPageActivity.this, info.packageName)) {
												Uri uri = Uri.parse(info.urlScheme);
												Intent intent = new Intent(Intent.ACTION_VIEW, uri);
												startActivity(intent);
											}
											else {
												Uri uri = Uri.parse("market://details?id="+info.packageName);
												Intent intent = new Intent(Intent.ACTION_VIEW, uri);
												startActivity(intent);
											}
										}
									};
								}
								else if("article".equals(info.type)) {
									listener = new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											String target = info.article_target;
											String id = info.article_id;
											String categoryId = info.article_category;
											String paramName = info.article_param_name;
											String paramValue = info.article_param_value;
											// The article target must be non-null. category_id and
											// content_id are appended only when non-empty, and the
											// extra parameter only when a name is given.
											if(target.equals("list") || target.equals("list_custom")) {
												if(scrollFlag || progressDialog != null && progressDialog.isShowing())
													return;
												scrollFlag = true;
												StringBuilder sb = new StringBuilder();
												sb.append(MyApplication.getServerUrl("category_search"));
												sb.append("?ctl=category_search");
												if(!TextUtils.isEmpty(categoryId))
													sb.append("&category_id="+categoryId);
												if(!TextUtils.isEmpty(id))
													sb.append("&content_id="+id);

												String param = "";
												if(!TextUtils.isEmpty(paramName))
													param = "&"+paramName+"="+paramValue;
												addParamAndCategorySearch(info.name, param, sb.toString()
														, null, true, false);
											}
											else if(target.equals("detail") || target.equals("detail_custom")) {
												if(scrollFlag || progressDialog != null && progressDialog.isShowing())
													return;
												scrollFlag = true;
												showCategoryDetail(info.name, categoryId, id, true);
											}
											else if(target.equals("special_top")) {
												if(scrollFlag || progressDialog != null && progressDialog.isShowing())
													return;
												scrollFlag = true;
												showSpecialTop(info.name, id, true);
											}
										}
									};
								}

								// Types with no matching branch get no row, but still set the flag
								// below.
								if(listener != null) {
									View customListItemView = createCustomListItem(info.name, info.text, -1, listener, info.iconUrl, detailViewMode);
									detailContainerLayout.addView(customListItemView);
								}
							}

							flag = true;
						}
					}

					if(itemData.imageList != null && itemData.imageList.size() > 0) {

						final ArrayList<DetailImageData> detailImageDataList = itemData.imageList;

						View parameterFrame = createCustomListItem("フォトギャラリー", "この記事の写真を表示します", R.drawable.a_rep_icpop_04, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								GA.obj().category("UI").action("Select").label("Photogallery").send();
								createDialog(2, "フォトギャラリー", null, detailImageDataList, null).show();
							}
						}, null, detailViewMode);
						detailContainerLayout.addView(parameterFrame);
						flag = true;
					}
					if(itemData.homepageUrl != null && itemData.homepageUrl.length() > 0) {

						final CategoryDetailItem detailData = itemData;
						View parameterFrame = createCustomListItem("ホームページ", "この記事に関連する詳細は\nこちらをご覧ください", R.drawable.a_rep_icpop_03, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								GA.obj().category("UI").action("Select").label("Homepage").send();
								Uri uri = Uri.parse(detailData.homepageUrl);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
							}
						}, null, detailViewMode);
						detailContainerLayout.addView(parameterFrame);
						flag = true;
					}

					if(flag) {
						View transView = new View(this);
						detailContainerLayout.addView(transView);
						transView.getLayoutParams().height = (int)C.dpScale(10);
					}
				}
				//ツイッター
				else if(itemData.type.equals("twitter")) {
				}
				//更新日時
				else if(itemData.type.equals("upddate")) {
					TextView textView = new TextView(this);
					textView.setText(itemData.name);
					textView.setTextSize(16);
					textView.setTextColor(Color.GRAY);
					detailContainerLayout.addView(textView);
					((LinearLayout.LayoutParams)textView.getLayoutParams()).leftMargin = (int)C.dpScale(9);
				}
				//著作権
				else if(itemData.type.equals("copyright")) {
					TextView textView = new TextView(this);
					textView.setText(itemData.name);
					textView.setTextSize(12);
					textView.setTextColor(Color.GRAY);
					detailContainerLayout.addView(textView);
					((LinearLayout.LayoutParams)textView.getLayoutParams()).leftMargin = (int)C.dpScale(9);
				}
				//映画
				else if(itemData.type.equals("spot")) {

					if(itemData.spotDetailData != null) {
						//空白
						View transView = new View(this);
						detailContainerLayout.addView(transView);
						transView.getLayoutParams().height = (int)C.dpScale(10);

						// onCreate runs before each theater view is added, with 10 dp spacers
						// around the location caption.
						TheaterMovieView spotMovieView = new TheaterMovieView(this, itemData.spotDetailData, detailViewMode);
						spotMovieView.onCreate();
						detailContainerLayout.addView(spotMovieView);

						//空白
						transView = new View(this);
						detailContainerLayout.addView(transView);
						transView.getLayoutParams().height = (int)C.dpScale(10);

						//映画館の場所
						View captionFrame = createCaptionFrame("映画館の場所", detailViewMode);
						detailContainerLayout.addView(captionFrame);

						//空白
						transView = new View(this);
						detailContainerLayout.addView(transView);
						transView.getLayoutParams().height = (int)C.dpScale(10);

						TheaterDetailView spotDetailView = new TheaterDetailView(this, itemData.spotDetailData, detailViewMode);
						spotDetailView.onCreate();
						detailContainerLayout.addView(spotDetailView);
					}
				}
			}
		}
		//最後に空白を入れる
		View transView = new View(this);
		detailContainerLayout.addView(transView);
		transView.getLayoutParams().height = (int)NORMAL_ITEM_MARGIN;

		//コマンドバーを開くボタン
		FrameLayout rotateLayout = new FrameLayout(this);
		// The opener is width/12 wide and 87.5% of the command button height, anchored
		// bottom-right.
		FrameLayout.LayoutParams rotateLayoutParam = new FrameLayout.LayoutParams(width/12, (int)(commandButtonHeight*0.875f));
		rotateLayoutParam.gravity = Gravity.BOTTOM|Gravity.RIGHT;
		rotateLayout.setLayoutParams(rotateLayoutParam);
		rotateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(categoryCustomDetailScrollView != null)
					categoryCustomDetailScrollView.dispCommandBar();
			}
		});
		frame.addView(rotateLayout);

		//コマンドバー
		View commandBarLayout = new View(this);
		rotateLayout.addView(commandBarLayout);
		commandBarLayout.getLayoutParams().width = width/20;
		commandBarLayout.getLayoutParams().height = (int)LinearLayout.LayoutParams.MATCH_PARENT;
		((FrameLayout.LayoutParams)commandBarLayout.getLayoutParams()).gravity = Gravity.RIGHT;
		commandBarLayout.setBackgroundResource(R.drawable.command_bar);

		//広げるコマンドバー
		int smallSize = (int)(commandButtonHeight*1.4f);

		FrameLayout shareBarLayout = new FrameLayout(this);
		// One share slot: width/10, one smallSize button and one width/48 gap. The *1 and *0
		// factors are the slot count and the slot index.
		FrameLayout.LayoutParams shareBarLayoutParam = new FrameLayout.LayoutParams(width/10+smallSize*1+(width/48)*1, commandButtonHeight*3/2);
		shareBarLayoutParam.gravity = Gravity.BOTTOM|Gravity.RIGHT;
		shareBarLayout.setLayoutParams(shareBarLayoutParam);
		frame.addView(shareBarLayout);
		shareBarLayout.setVisibility(View.GONE);

		//コマンドバーを閉じる部分
		View blankView = new View(this);
		FrameLayout.LayoutParams hideBarParam = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(commandButtonHeight*0.875f));
		hideBarParam.gravity = Gravity.BOTTOM;
		blankView.setLayoutParams(hideBarParam);
		blankView.setBackgroundResource(R.drawable.command_bar);
		blankView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(categoryCustomDetailScrollView != null)
					categoryCustomDetailScrollView.hideCommandBar();
			}
		});
		shareBarLayout.addView(blankView);

		categoryCustomDetailScrollView.setCommandView(rotateLayout, shareBarLayout);

		//共有ボタン
		View openBtnLayout = new View(this);
		openBtnLayout.setClickable(true);
		FrameLayout.LayoutParams openBtnLayoutParam = new FrameLayout.LayoutParams(smallSize, smallSize);
		openBtnLayoutParam.gravity = Gravity.BOTTOM|Gravity.LEFT;
		openBtnLayoutParam.leftMargin = width/10+smallSize*0+(width/48)*0;
		openBtnLayout.setLayoutParams(openBtnLayoutParam);
		openBtnLayout.setBackgroundResource(R.drawable.icon_share_selector);
		openBtnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share_select(data, null, false);
			}
		});
		shareBarLayout.addView(openBtnLayout);

		//記事データのTwitter情報を更新
		DatabaseDao.ArticleData articleData = DatabaseDao.selectArticleData(databaseOpenHelper, 3, data.categoryId, data.contentId);
		if(articleData != null) {
			// The stored record is updated from a copy, and only when a matching record exists.
			DatabaseDao.ArticleData updateData = DatabaseDao.copy(articleData);
			if(data.twitterData != null) {
				// The official search word takes priority over the common hash tag. Without
				// twitter data, both stored values are cleared.
				if(data.twitterData.officialDispFlag) {
					updateData.officialTwitter = data.twitterData.officailSearchWord;
				}
				else if(data.twitterData.commonDispFlag) {
					updateData.commonTwitter = data.twitterData.commonHashTag;
				}
			}
			else {
				updateData.officialTwitter = null;
				updateData.commonTwitter = null;
			}
			// purchased_billing must be non-null. Any value other than "freepass" clears the
			// stored freepass field.
			if(!data.purchased_billing.equals("freepass")) {
				updateData.freepass = 0;
			}
			DatabaseDao.updateArticleData(databaseOpenHelper, updateData);
		}

		//ゲット用の吹き出し
		FrameLayout getTextFrame = new FrameLayout(this);
		TextView getText = new TextView(this);
		ImageView getTextTail = new ImageView(this);
		// The bubble is 9/10 of the width and width*63/480 high (94 px at width 720). Before the
		// item is obtained it grows to width*82/480 (123 px).
		LinearLayout.LayoutParams getTextFrameParam = new LinearLayout.LayoutParams(width*9/10, width*63/480);
		getTextFrame.setLayoutParams(getTextFrameParam);
		FrameLayout.LayoutParams getTextParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, width*64/480);
		getTextParam.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
		getText.setLayoutParams(getTextParam);
		getText.setGravity(Gravity.CENTER_VERTICAL);
		getText.setTextColor(Color.WHITE);
		getText.setTextSize(14);
		getText.setPadding(width*4/480, width*4/480, width*4/480, width*4/480);
		getTextFrame.addView(getText);
		getTextTail.setImageResource(R.drawable.a_rep_txtbg_a_hige);
		FrameLayout.LayoutParams tailParam = new FrameLayout.LayoutParams(width*35/480, width*35/480);
		tailParam.gravity = Gravity.BOTTOM|Gravity.RIGHT;
		float shareBarWidth = shareBarLayoutParam.width;
		// Puts the tail's centre under the share button's centre. The share bar width minus
		// (width/10 + smallSize/2) is the button centre's distance from the right edge.
		// Subtracting width*0.05 allows for the 9/10-wide bubble being centred, and half the tail
		// width centres the tail.
		tailParam.rightMargin = (int)(shareBarWidth - width/10.0f - smallSize/2.0f - width*0.05f - tailParam.width/2);
		getTextTail.setLayoutParams(tailParam);
		getTextFrame.addView(getTextTail);
		BubbleView bubbleView = new BubbleView(this);

		// The get row appears only with a non-empty getName and a getType other than 7.
		if(data.getName != null && data.getName.length() > 0 && data.getType != 7) {
			//ゲット項目
			LinearLayout.LayoutParams getItemParam = new LinearLayout.LayoutParams(width*9/10, width/5);
			View getItemView = inflater.inflate(R.layout.category_detail_list_item, null);
			detailContainerLayout.addView(getItemView);
			getItemView.setLayoutParams(getItemParam);
			FrameLayout imageFrame = (FrameLayout)getItemView.findViewById(R.id.imageFrame);
			ImageView imageView = (ImageView)getItemView.findViewById(R.id.image);
			EllipsizingTextView titleView = (EllipsizingTextView)getItemView.findViewById(R.id.title);
			getItemView.findViewById(R.id.text).setVisibility(View.GONE);
			titleView.setMaxLines(1);
			titleView.getLayoutParams().width = width*9/10 - width/6;
			titleView.setTextSize(16);
			titleView.setBold(true);
			titleView.setTextColor(Color.WHITE);
			titleView.setOutColor(Color.BLACK);
			imageFrame.getLayoutParams().width = width/6;
			imageFrame.getLayoutParams().height = width/6;
			getItemView.setBackgroundResource(R.drawable.category_poplist_app_selector);
			((LinearLayout.LayoutParams)titleView.getLayoutParams()).topMargin = (width/5 - (int)C.dpScale(26))/2;
			getItemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An enabled getTextFrame means the item has not been obtained yet. Both views
					// are disabled until the get effect finishes, and the runnable re-enables the
					// row.
					if(getTextFrame.isEnabled()) {
						GA.obj().category("UI").action("Select").label("Get").send();
						v.setEnabled(false);
						getTextFrame.setEnabled(false);
						categoryDetailGetItem(data, frame, bubbleView);
						afterGetEffectRunnable = new Runnable() {
							@Override
							public void run() {
								v.setEnabled(true);
								Toast.makeText(TopPageActivity.this, "『"+data.getName+"』\nをゲットしました。", Toast.LENGTH_SHORT).show();
								afterGet(getText, data.getCaptionDone);
								// With the item-get flag set it navigates at once: type 0 to the
								// special spot map, 1 to the tour map, anything else to the event
								// calendar. Otherwise the same move is deferred to
								// afterItemInfoRunnable.
								if(PreferenceManager.getItemGetFlag()) {
									MyApplication.fromHomeFlag = true;
									if(data.getType == 0) {
										MainTabActivity.tabActivity.showMapSpecialSpot(data.getId, data.getName);
									}
									else if(data.getType == 1) {
										MainTabActivity.tabActivity.showMapTour(data.getId, data.getName);
									}
									else {
										MainTabActivity.tabActivity.showEventCalendar(data.getId, data.getName);
									}
								}
								else {
									afterItemInfoRunnable = new Runnable() {
										@Override
										public void run() {
											MyApplication.fromHomeFlag = true;
											if(data.getType == 0) {
												MainTabActivity.tabActivity.showMapSpecialSpot(data.getId, data.getName);
											}
											else if(data.getType == 1) {
												MainTabActivity.tabActivity.showMapTour(data.getId, data.getName);
											}
											else {
												MainTabActivity.tabActivity.showEventCalendar(data.getId, data.getName);
											}
										}
									};
								}
							}
						};
					}
					else if(!MyApplication.fromHomeFlag) {
						MyApplication.fromHomeFlag = true;
						if(data.getType == 0) {
							MainTabActivity.tabActivity.showMapSpecialSpot(data.getId, data.getName);
						}
						else if(data.getType == 1) {
							MainTabActivity.tabActivity.showMapTour(data.getId, data.getName);
						}
						else {
							MainTabActivity.tabActivity.showEventCalendar(data.getId, data.getName);
						}
					}
				}
			});
		}

		if(data.getName != null && data.getName.length() > 0) {
			getTextTail.setVisibility(View.INVISIBLE);
			View spaceView = new View(this);
			detailContainerLayout.addView(spaceView);
			spaceView.getLayoutParams().height = (int)C.dpScale(10);
			detailContainerLayout.addView(getTextFrame);
			//未取得の場合
			if(DatabaseDao.selectArticleData(databaseOpenHelper, data.getType, data.getId) == null) {
				getText.setBackgroundResource(R.drawable.a_rep_txtbg_a);
				getText.setText(data.getCaption);
				getTextFrameParam.height = width*82/480;
				getTextFrame.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GA.obj().category("UI").action("Select").label("Get").send();
						v.setEnabled(false);
						categoryDetailGetItem(data, frame, bubbleView);
						afterGetEffectRunnable = new Runnable() {
							@Override
							public void run() {
								Toast.makeText(TopPageActivity.this, "『"+data.getName+"』\nをゲットしました。", Toast.LENGTH_SHORT).show();
								afterGet(getText, data.getCaptionDone);
								// For type 7 this sets the new-seal flag. With the item-get flag
								// off, the seal screen is deferred to afterItemInfoRunnable. With
								// it on, the screen opens now unless the seal-get flag is set.
								// Other types with the flag off clear any pending runnable.
								if(!PreferenceManager.getItemGetFlag()) {
									if(data.getType == 7) {
										PreferenceManager.setSealNewFlag(true);
										afterItemInfoRunnable = new Runnable() {
											@Override
											public void run() {
												MyApplication.fromHomeFlag = true;
												MainTabActivity.tabActivity.showSealFirst();
											}
										};
									}
									else {
										afterItemInfoRunnable = null;
									}
								}
								else if(data.getType == 7) {
									PreferenceManager.setSealNewFlag(true);
									if(!PreferenceManager.getSealGetFlag()) {
										MyApplication.fromHomeFlag = true;
										MainTabActivity.tabActivity.showSealFirst();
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
						getTextFrame.setEnabled(false);
						categoryDetailGetItem(data, frame, bubbleView);
						afterGetEffectRunnable = new Runnable() {
							@Override
							public void run() {
								Toast.makeText(TopPageActivity.this, "『"+data.getName+"』\nをゲットしました。", Toast.LENGTH_SHORT).show();
								afterGet(getText, data.getCaptionDone);
								if(!PreferenceManager.getItemGetFlag()) {
									if(data.getType == 7) {
										PreferenceManager.setSealNewFlag(true);
										afterItemInfoRunnable = new Runnable() {
											@Override
											public void run() {
												MyApplication.fromHomeFlag = true;
												MainTabActivity.tabActivity.showSealFirst();
											}
										};
									}
									else {
										afterItemInfoRunnable = null;
									}
								}
								else if(data.getType == 7) {
									PreferenceManager.setSealNewFlag(true);
									if(!PreferenceManager.getSealGetFlag()) {
										MyApplication.fromHomeFlag = true;
										MainTabActivity.tabActivity.showSealFirst();
									}
								}
							}
						};
					}
				});
				frame.addView(bubbleView);
				((FrameLayout.LayoutParams)bubbleView.getLayoutParams()).gravity = Gravity.TOP;
				((FrameLayout.LayoutParams)bubbleView.getLayoutParams()).topMargin = width/8;
				if(!TextUtils.isEmpty(data.getEffectImageUrl)) {
					new GetEffectLoadTask(this, bubbleView).execute(new String[]{data.getEffectImageUrl});
				}
			}
			//取得済みの場合
			else {
				getText.setBackgroundResource(R.drawable.a_rep_txtbg_b);
				getText.setText(data.getCaptionDone);
				getText.setPadding(0, 0, 0, 0);
				getText.setGravity(Gravity.CENTER);
				getText.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
				getTextFrame.setEnabled(false);
			}
		}

		//フッタータグ
		HorizontalScrollView footerScrollView = new HorizontalScrollView(this);
		LinearLayout footerTagListLayout = new LinearLayout(this);
		ArrayList<CustomTagData> tagList = data.customTagList;
		boolean execute = tagList != null && tagList.size() > 0;
		if(execute) {

			footerScrollView.setHorizontalScrollBarEnabled(false);
			FrameLayout.LayoutParams footerScrollViewParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			footerScrollViewParam.gravity = Gravity.BOTTOM;
			footerScrollView.setLayoutParams(footerScrollViewParam);

			footerTagListLayout.setOrientation(LinearLayout.HORIZONTAL);
			footerTagListLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			footerScrollView.addView(footerTagListLayout);
			frame.addView(footerScrollView);

			//タグ設定
			if(tagList != null && tagList.size() > 0) {
				for(final CustomTagData tagData : tagList) {

					/** タグを押した時に検索を実行 */
					View.OnClickListener memoLayoutButtonClickListener = null;
					// Locked tags ("1") open the market dialog. Others run a guarded search with
					// this article's category and content ids plus the tag's parameter.
					if("1".equals(tagData.lockFlag)) {
						memoLayoutButtonClickListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showMarketDetailDialog(data.itemId);
							}
						};
					}
					else {
						memoLayoutButtonClickListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(scrollFlag || progressDialog != null && progressDialog.isShowing())
									return;

								scrollFlag = true;
								GA.obj().category("UI").action("Select").label("Related").send();
								String url = MyApplication.getServerUrl("category_search");

								String category_id_param = "&category_id="+data.categoryId;
								String content_id_param = "&content_id="+data.contentId;
								String param = "&"+tagData.paramName+"="+tagData.paramValue;
								addParamAndCategorySearch(tagData.name, param, url+"?ctl=category_search"+category_id_param+content_id_param
										, null, true, false);
							}
						};
					}

					View memoLayoutParent = createTagFrame(tagData.name, detailViewMode, tagList.size(), memoLayoutButtonClickListener, tagData.lockFlag);
					footerTagListLayout.addView(memoLayoutParent);
				}
			}

			// The tag strip starts hidden. The tag button shows it through dispTag.
			footerScrollView.setVisibility(View.GONE);

			//タグボタン
			FrameLayout.LayoutParams tagLayoutParam = new FrameLayout.LayoutParams(width/10, buttonHeight);
			tagLayoutParam.gravity = Gravity.BOTTOM|Gravity.RIGHT;
			final FrameLayout tagFrame = new FrameLayout(this);
			tagFrame.setLayoutParams(tagLayoutParam);
			String text = "関\n連";
			MultiLineTextView textView = new MultiLineTextView(this, text, C.spScale(16), Color.BLACK, Color.WHITE, Gravity.CENTER, 0);
			tagFrame.addView(textView);

			//タグボタン
			View tagBtnLayout = new View(this);
			tagBtnLayout.setClickable(true);
			tagBtnLayout.setBackgroundResource(R.drawable.category_button_selector);
			tagBtnLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					categoryCustomDetailScrollView.dispTag();
				}
			});

			//リボン画像をテーマカラーで着色
			Bitmap bitmap = C.loadBitmap(this, R.drawable.category_ribbon);

			//カラーコードを取得
			int colorWidth = bitmap.getWidth();
			int colorHeight = bitmap.getHeight();
			int[] colors = new int[colorWidth * colorHeight];
			//マスクの色を取得
			int colorMask = detailViewMode;
			int pixel;
			int colorMaskR = Color.red(colorMask);
			int colorMaskG = Color.green(colorMask);
			int colorMaskB = Color.blue(colorMask);

			// The red channel of the ribbon acts as a brightness mask. Below 128 it scales the
			// theme colour toward black; from 128 up it blends from the theme colour toward white.
			// Alpha is kept. With theme (200,100,0): base 64 gives (100,50,0), base 192 gives
			// (227,177,127).
			for (int xx=0; xx<bitmap.getWidth(); xx++) {
				for (int yy=0; yy<bitmap.getHeight(); yy++) {
					pixel = bitmap.getPixel(xx, yy);
					int alpha = Color.alpha(pixel);
					int r,g,b;
					int base = Color.red(pixel);
					if(base < 128) {
						r = colorMaskR*base/128;
						g = colorMaskG*base/128;
						b = base*colorMaskB/128;
					}
					else {
						base -= 128;
						r = (255-colorMaskR)*base/128+colorMaskR;
						g = (255-colorMaskG)*base/128+colorMaskG;
						b = colorMaskB+(255-colorMaskB)*base/128;
					}
					// Pixels are stored row-major (width*yy+xx), the layout
					// Bitmap.createBitmap(int[],w,h,config) reads.
					colors[bitmap.getWidth() * yy + xx] = Color.argb(alpha, r, g, b);
				}
			}

			Bitmap dstBitmap = Bitmap.createBitmap(colors, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			// The nine-patch chunk comes from the source bitmap, so the tinted copy stretches
			// exactly like the original ribbon.
			final NinePatch np = new NinePatch(dstBitmap, bitmap.getNinePatchChunk(), null);
			textView.setBackground(new NinePatchDrawable(this.getResources(), np));

			tagFrame.addView(tagBtnLayout);
			frame.addView(tagFrame);

			// With tags, the command bar and share bar are lifted by buttonHeight + width/48 to
			// sit above the tag button. Otherwise they sit width/48 above the bottom.
			categoryCustomDetailScrollView.setTagView(tagFrame, footerScrollView, footerTagListLayout);
			((FrameLayout.LayoutParams)rotateLayout.getLayoutParams()).bottomMargin = buttonHeight+width/48;
			((FrameLayout.LayoutParams)shareBarLayout.getLayoutParams()).bottomMargin = buttonHeight+width/48;
		}
		else {
			((FrameLayout.LayoutParams)rotateLayout.getLayoutParams()).bottomMargin = width/48;
			((FrameLayout.LayoutParams)shareBarLayout.getLayoutParams()).bottomMargin = width/48;
		}

		View bottomSpaceView = new View(this);
		detailContainerLayout.addView(bottomSpaceView);
		// The bottom spacer is commandButtonHeight + width/16, plus buttonHeight when tags exist.
		// This lets the last content scroll clear of the overlaid bars.
		bottomSpaceView.getLayoutParams().height = commandButtonHeight+width/16;
		if(execute) {
			bottomSpaceView.getLayoutParams().height += buttonHeight;
		}

		// The restore is posted with a 100 ms delay, so it runs after this method has added the
		// frame to currentView. It is cleared after one use.
		if(_customDetailScrollRestore != null) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					categoryCustomDetailScrollView.restoreScroll(_customDetailScrollRestore);
					_customDetailScrollRestore = null;
				}
			}, 100);
		}
		// The finished frame is attached last, after every child and listener is in place.
		currentView.addView(frame);
	}

}
