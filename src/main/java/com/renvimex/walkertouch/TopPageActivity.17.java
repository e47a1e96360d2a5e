package com.renvimex.walkertouch;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * ActivityGroup that builds its pages inside currentView. Here it builds the special-event top
 * page.
 */
public class TopPageActivity extends ActivityGroup implements MainTabActivity.TabCallback, Animation.AnimationListener {

	/** スクロールフラグ */
	static public boolean scrollFlag = false;
	/** プログレス */
	static public AlertDialog progressDialog = null;

	// 画面幅
	private int width;
	private int buttonHeight;
	private int commandButtonHeight;
	private LayoutInflater inflater;
	private Handler handler;
	private Runnable afterGetEffectRunnable;
	private Runnable afterItemInfoRunnable;

	/** 現在表示している View */
	private FrameLayout currentView;
	
	private interface BubbleCallback {
		public void onTouch();
	}

	/**
	 * Tag button data. The color field is the ribbon tint, and lockFlag "1" marks a locked tag.
	 */
	private class CustomTagData {
		private String id;
		private String name;
		private String paramName;
		private String paramValue;
		private String target;
		private int color;
		private String lockFlag;
	}

	
	/**
	 * 特集トップページのレイアウトを作成
	 */
	private void setSpecialTopLayout(final SpecialTopData data) {
		GA.obj().category("Screen").action("Show").label(data.specialEventId).send();

		DatabaseOpenHelper dbHelper = DatabaseOpenHelper.getInstance(this);

		final FrameLayout detailLayout = new FrameLayout(this);

		final CategoryDetailScrollView scrollView = new CategoryDetailScrollView(this);
		scrollView.setOnReloadListener(new ReloadBaseView.OnReloadListener() {
			@Override
			public void onReload() {
				GA.obj().category("UI").action("Pull").label("*pull*").send();
				
				// This page's layout is removed before the rebuild is posted 100 ms later. The
				// rebuild adds a fresh detailLayout to currentView, so removing first keeps the
				// two copies from stacking.
				currentView.removeView(detailLayout);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setSpecialTopLayout(data);
					}
				}, 100);
			}
		});
		FrameLayout.LayoutParams scrollViewParam = new FrameLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
		scrollViewParam.gravity = Gravity.TOP;
		scrollView.setLayoutParams(scrollViewParam);
		detailLayout.addView(scrollView);
		
        if (data.backImageUrl != null) {
            // The cache file name comes from a digest of the URL, so the same URL always maps to
            // the same file.
            final String cacheFileName = C.getImageCacheDirName() + C.getStringDigest(data.backImageUrl);
			HttpConnection.downloadCacheAsync(data.backImageUrl, cacheFileName, new HttpConnection.DownloadFileAsyncListener() {
                
                @Override
                public void onPrepare(HttpConnection httpConnection) {
                    httpConnection.setMemoryMode(true);
                }

				@Override
				public void onFinish(HttpConnection httpConnection, int resultCode) {
				    // Only resultCode 0 sets the background; any other result leaves the page
				    // without one.
				    if (resultCode == 0) {
                        // 取得したデータから画像を作成
                        Bitmap backImage = C.loadBitmapMemory(httpConnection.getData());
                        detailLayout.setBackground(new BitmapDrawable(getResources(), backImage));
                    }
				}
			}, null);
        }

		
		final LinearLayout specialTopLayout = (LinearLayout) inflater.inflate(R.layout.special_top, null);
		scrollView.addView(specialTopLayout);
		specialTopLayout.getLayoutParams().width = width;
		
		// バナー用フレームを設定する
		final FrameLayout bannerFrame = (FrameLayout) specialTopLayout.findViewById(R.id.bannerFrame);
		// AsyncImageView instance
		final AsyncImageView bannerImage = (AsyncImageView) specialTopLayout.findViewById(R.id.banner);
		// Banner click area
		final View clickView = specialTopLayout.findViewById(R.id.clickView);

		final WebView imageWebView = (WebView) specialTopLayout.findViewById(R.id.imageWebView);
        C.webViewFix(imageWebView);
		final ProgressBar waitBar = (ProgressBar) specialTopLayout.findViewById(R.id.waitBar);
		final StrokeTextView title = (StrokeTextView) specialTopLayout.findViewById(R.id.title);
		final TextView caption = (TextView) specialTopLayout.findViewById(R.id.caption);
		final TextView date = (TextView) specialTopLayout.findViewById(R.id.date);
		final TextView text = (TextView) specialTopLayout.findViewById(R.id.text);
		final FrameLayout search_box_layout = (FrameLayout) specialTopLayout.findViewById(R.id.search_box_layout);
		final View search_box_separator = specialTopLayout.findViewById(R.id.search_box_separator);
		// A layout without the search box skips this. When searchBox is false, the box and its
		// separator are both hidden.
		if (search_box_layout != null) {
			if (!data.searchBox) {
				search_box_layout.setVisibility(View.GONE);
				search_box_separator.setVisibility(View.GONE);
			}
			else {
				final EditText s = (EditText) search_box_layout.findViewById(R.id.search_box_input);
				s.setHint(data.searchBoxHint);
				s.setText(data.searchBoxWord);
				s.setSingleLine();
				s.setLines(1);
				s.setMinLines(1);
				s.setMaxLines(1);
				s.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
				s.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							EditText s = (EditText) search_box_layout.findViewById(R.id.search_box_input);
							InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputMethodManager.hideSoftInputFromWindow(s.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							String str = s.getText().toString();
							log.i("s=" + str);
							// An empty query is ignored, but the keyboard is hidden either way.
							if (!TextUtils.isEmpty(str)) {
								special_search(data.specialEventId, str, false);
							}
						}
						// Returning true consumes every editor action, not only search.
						return true;
					}
				});

				Button b = (Button) search_box_layout.findViewById(R.id.search_box_button);
				b.setBackgroundResource(R.drawable.a_map_ic_search_selector);
				b.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						log.i("onClick");
						EditText s = (EditText) search_box_layout.findViewById(R.id.search_box_input);
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(s.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						String str = s.getText().toString();
						log.i("s=" + str);
						if (!TextUtils.isEmpty(str)) {
							special_search(data.specialEventId, str, false);
						}
					}
				});
				search_box_separator.setBackgroundColor(Color.rgb(0xe8, 0x6b, 0x8a));
			}
		}
		
		// GET用テキストを作成
		final FrameLayout getTextLayout = new FrameLayout(this);
		final TextView getText = new TextView(this);
		
		// Command button frame
		final FrameLayout commandButtonFrame = new FrameLayout(this);
		// The frame (width/12) is wider than the strip drawn inside it (width/20, right-aligned),
		// so the tap area extends past the visible bar. At width 480 that is 40 against 24 px.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width / 12, (int)(commandButtonHeight * 0.875f));
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		commandButtonFrame.setLayoutParams(params);
		commandButtonFrame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollView.dispCommandBar();
			}
		});
		detailLayout.addView(commandButtonFrame);

		View v = new View(this);
		commandButtonFrame.addView(v);
		v.getLayoutParams().width = width / 20;
		v.getLayoutParams().height = LayoutParams.MATCH_PARENT;
		((FrameLayout.LayoutParams) v.getLayoutParams()).gravity = Gravity.RIGHT;
		v.setBackgroundResource(R.drawable.command_bar);
		
		// Command bar frame
		int barButtonSize = (int) (commandButtonHeight * 1.4f);
		final FrameLayout commandBarFrame = new FrameLayout(this);
		// The bar holds one button slot: width/10 of left space, one barButtonSize button and one
		// width/48 gap. The *1 and *0 below are slot indices, and share is slot 0. For example,
		// width 480 and commandButtonHeight 40 give 48 + 56 + 10 = 114 px wide and 60 px tall.
		params = new FrameLayout.LayoutParams(width / 10 + barButtonSize * 1 + width / 48 * 1, commandButtonHeight * 3 / 2);
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		commandBarFrame.setLayoutParams(params);
		detailLayout.addView(commandBarFrame);
		commandBarFrame.setVisibility(View.GONE);
		
		v = new View(this);
		params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (commandButtonHeight * 0.875f));
		params.gravity = Gravity.BOTTOM;
		v.setLayoutParams(params);
		v.setBackgroundResource(R.drawable.command_bar);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollView.hideCommandBar();
			}
		});
		commandBarFrame.addView(v);
		
		DatabaseDao.ArticleData articleData = null;
		// 保存済みの記事データを更新
		if ((articleData = DatabaseDao.selectArticleData(dbHelper, 5, data.specialEventId)) != null) {
			DatabaseDao.ArticleData temp = DatabaseDao.copy(articleData);
			if (data.twitterData != null) {
				if (data.twitterData.officialDispFlag) {
					temp.officialTwitter = data.twitterData.officailSearchWord;
				}
				else if (data.twitterData.commonDispFlag) {
					temp.commonTwitter = data.twitterData.commonHashTag;
				}
			}
			else {
				temp.officialTwitter = null;
				temp.commonTwitter = null;
			}
			if (!data.purchased_billing.equals("freepass")) {
				temp.freepass = 0;
			}
			DatabaseDao.updateArticleData(dbHelper, temp);
		}
		
		// Share button of command bar 
		v = new View(this);
		v.setClickable(true);
		int buttonSize = barButtonSize;
		params = new FrameLayout.LayoutParams(buttonSize, buttonSize);
		params.gravity = Gravity.LEFT | Gravity.BOTTOM;
		params.leftMargin = width / 10 + buttonSize * 0 + width / 48 * 0;
		v.setLayoutParams(params);
		v.setBackgroundResource(R.drawable.icon_share_selector);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				share_select(null, data, false);
			}
		});
		commandBarFrame.addView(v);


		scrollView.setCommandView(commandButtonFrame, commandBarFrame);

		

		final HorizontalScrollView tagScrollView = new HorizontalScrollView(this);
		final LinearLayout tagLayout = new LinearLayout(this);

		title.setTextStrokeColor(Color.WHITE);
		title.setTextColor(Color.rgb(166, 39, 70));
        title.setText(data.name);
		Drawable drawable = C.getDrawable(getResources(), R.drawable.icon_sp_mini);
		// The icon scales with screen width, 44 px at 480 and 66 px at 720.
		drawable.setBounds(0, 0, width * 44 / 480, width * 44 / 480);
		title.setCompoundDrawables(drawable, null, null, null);
		if (data.text_s == null || data.text_s.length() == 0) {
            caption.setVisibility(View.GONE);
		}
		else {
			caption.setText(data.text_s);
		}
		Calendar cal = DateUtl.strToCal(data.updDateStr, "yyyy-MM-dd HH:mm:ss");
		date.setText("(" + DateUtl.calToStr(cal, "yyyy/M/d") + " 更新)");
		if (data.text_l == null || data.text_l.length() == 0) {
            text.setVisibility(View.GONE);
		}
		else {
			text.setText(data.text_l);
		}
		
		// バナー設定
		if (data.bannerData != null) {
			GA.obj().category("Screen").action("Show").label(data.bannerData.id).send();			
			
			
			bannerImage.setAdjustViewBounds(true);
			bannerImage.requestImageCache(data.bannerData.imageUrl);
			// The banner keeps a 320:50 ratio, so it is 75 px tall at width 480.
			bannerFrame.getLayoutParams().height = width * 50 / 320;
			clickView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					GA.obj().category("Banner").action("Select").label(data.bannerData.id).send();
					// List, detail and special_top targets are ignored while scrollFlag is set or
					// the progress dialog is showing. They set scrollFlag before navigating, which
					// blocks repeat taps. The shop and external URL targets skip this check.
					boolean progress = (progressDialog != null && progressDialog.isShowing());
					if ("list".equals(data.bannerData.target) || "list_custom".equals(data.bannerData.target)) {
						if (scrollFlag || progress) return;
						scrollFlag = true;
						String category_search_url = MyApplication.getServerUrl("category_search");
						// Unlike the tag buttons, the banner search does not add special_event_id.
						String search_param = "&" + data.bannerData.paramName + "=" + data.bannerData.paramValue;
						addParamAndCategorySearch(data.bannerData.name, search_param, category_search_url + "?ctl=category_search", null, true, false);
					}
					else if ("detail".equals(data.bannerData.target) || "detail_custom".equals(data.bannerData.target)) {
						if (scrollFlag || progress) return;
						scrollFlag = true;
						showCategoryDetail(data.bannerData.name, data.bannerData.categoryId, data.bannerData.contentId, true);
					}
					else if ("special_top".equals(data.bannerData.target)) {
						if (scrollFlag || progress) return;
						scrollFlag = true;
						showSpecialTop(data.bannerData.name, data.bannerData.specialEventId, true);
					}
					else if ("shop".equals(data.bannerData.target)) {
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
		}
		else {
			bannerImage.setVisibility(View.GONE);
		}


		// WebViewを設定
		imageWebView.getSettings().setJavaScriptEnabled(true);
		imageWebView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		
		
		C.setVerticalScrollbarOverlay(imageWebView, true);
		imageWebView.setHorizontalScrollBarEnabled(false);
		// Set touch listener beacause webView is not scrolled at scrollView vertical move
		imageWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// 子画面のスクロールが上から下にいったとき、上の画面のスクロールが効かないので、MOVEイベントのみ返す
				return e.getAction() == MotionEvent.ACTION_MOVE;
			}
		});
		imageWebView.getLayoutParams().width = width;
		// The WebView keeps the main image's aspect ratio. For example, width 480 and a 600x400
		// image give 480*400/600 = 320. Without both sizes it falls back to 2:3 (320 at width
		// 480), which also avoids dividing by zero.
		if (data.mainImageWidth > 0 && data.mainImageHeight > 0) {
			imageWebView.getLayoutParams().height = width * data.mainImageHeight / data.mainImageWidth;
		}
		else {
			imageWebView.getLayoutParams().height = width * 2 / 3;	
		}

		imageWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
                waitBar.setVisibility(View.GONE);
				// When loading finishes, the wait bar is hidden, the WebView's cache and history
				// are cleared, and the image fades in.
				view.clearCache(true);
				view.clearHistory();
				view.startAnimation(AnimationUtils.loadAnimation(TopPageActivity.this, R.anim.alpha_appear));
			}
		});
		
		String tag = "";
		tag += "<html><head></head>";
		tag += "<body topmargin='0' leftmargin='0' marginwidth='0' marginheight='0'>";
		tag += "<center>";
		// The image height is taken from the WebView height set above, so the picture fills the
		// view vertically. htmlEncode escapes quotes and ampersands in the URL before it goes into
		// the attribute.
		tag += "<img id='img' height='" + C.pixelsDP(imageWebView.getLayoutParams().height) + "px;'";
		tag += "src='" + (data.mainImageUrl != null ? TextUtils.htmlEncode(data.mainImageUrl) : null) + "'/>";
		tag += "</body></html>";
		imageWebView.loadData(tag, "text/html", "utf-8");
		
		// Banner and GET item bubble spacing
		View v3 = new View(this);
        specialTopLayout.addView(v3);
        // 10dp height
        v3.getLayoutParams().height = (int) C.dpScale(10);

		// GET用テキストの設定
		LinearLayout.LayoutParams getTextLayoutParams = new LinearLayout.LayoutParams(width * 9 / 10, width * 63 / 480);
		getTextLayout.setLayoutParams(getTextLayoutParams);

		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, width * 64 / 480);
		params2.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		getText.setLayoutParams(params2);
		getText.setGravity(Gravity.CENTER_VERTICAL);
		getText.setTextColor(Color.WHITE);
		getText.setTextSize(14);
		getText.setPadding(width * 4 / 480, width * 4 / 480, width * 4 / 480, width * 4 / 480);
		getTextLayout.addView(getText);
		
		
		
		// Create GET bubble view
		final BubbleView bubble = new BubbleView(this);
		// 取得アイテムがある場合
		if (data.getName != null && data.getName.length() > 0 ) {
			DatabaseDao.ArticleData ad = DatabaseDao.selectArticleData(dbHelper, data.getType, data.getId);
			// An item counts as already got whenever a saved article row exists for its getType
			// and getId. Only an item not yet got shows the bubble and stays tappable.
			boolean get = ad != null ? true : false;
			// 未取得の場合
			if (!get) {
				getText.setBackgroundResource(R.drawable.a_rep_txtbg_a);
				getText.setText(data.getCaption);

				getTextLayoutParams.height = width * 82 / 480;

				bubble.onCreate(new BubbleCallback() {					
					@Override
					public void onTouch() {
						GA.obj().category("Bubbleget").action("Select").label(data.getId).send();
						// The layout is disabled before the get starts, so getRunnable treats the
						// item as taken and does not start a second get.
						getTextLayout.setEnabled(false);
						specialTopGetItem(data, detailLayout, bubble);
						// This runnable is only stored here. The field holds a single runnable, so
						// whichever get path assigns it last is the one kept.
						afterGetEffectRunnable = new Runnable() {
							@Override
							public void run() {
								Toast.makeText(TopPageActivity.this, "\u300e" +  data.getName + "\u300f\n\u3092\u30b2\u30c3\u30c8\u3057\u307e\u3057\u305f\u3002", Toast.LENGTH_SHORT).show();
								afterGet(getText, data.getCaptionDone);
								// アイテム説明の未読状態をチェック
								if (!PreferenceManager.getItemGetFlag()) {
									if (data.getType == 7) {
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
								else {
									// From sticker ?
									if (data.getType == 7) {
										PreferenceManager.setSealNewFlag(true);
										// Already get item explain ?
										if (!PreferenceManager.getSealGetFlag()) {
											MyApplication.fromHomeFlag = true;
											MainTabActivity.tabActivity.showSealFirst();
										}
									}
								}

							}
						};
						
					}
				});
				detailLayout.addView(bubble);

				((FrameLayout.LayoutParams) bubble.getLayoutParams()).gravity = Gravity.TOP;
				((FrameLayout.LayoutParams) bubble.getLayoutParams()).topMargin = width / 8;

				// キャッシュから画像を取得
				if (!TextUtils.isEmpty(data.getEffectImageUrl)) {
					GetEffectLoadTask task = new GetEffectLoadTask(this, bubble);
					task.execute(data.getEffectImageUrl);
				}
			}
			else {
				getText.setBackgroundResource(R.drawable.a_rep_txtbg_b);
				getText.setText(data.getCaptionDone);
				
				getText.setPadding(0, 0, 0, 0);
				getText.setGravity(Gravity.CENTER);
				getText.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
				getTextLayout.setEnabled(false);
			}
		}
		
		
        final FrameLayout rootFrame = detailLayout;
        final BubbleView bubbleView = bubble;
		final TextView txt = getText;
		// Item list rows receive this runnable. On the first call it disables getTextLayout,
		// starts the get and queues the event-calendar step. Once the layout is disabled, later
		// calls only open the calendar, and only when fromHomeFlag is false.
		final Runnable getRunnable = new Runnable() {
			@Override
			public void run() {
				if (getTextLayout.isEnabled()) {
					GA.obj().category("UI").action("Select").label("Get").send();
					// Show event calendar dialog
					getTextLayout.setEnabled(false);
					specialTopGetItem(data, rootFrame, bubbleView);
					afterGetEffectRunnable = new Runnable() {
						@Override
						public void run() {
							Toast.makeText(TopPageActivity.this, "\u300e" +  data.getName + "\u300f\n\u3092\u30b2\u30c3\u30c8\u3057\u307e\u3057\u305f\u3002", Toast.LENGTH_SHORT).show();
							afterGet(txt, data.getCaptionDone);
							// If the item-get flag is already set, the calendar opens at once.
							// Otherwise it waits in afterItemInfoRunnable.
							if (PreferenceManager.getItemGetFlag()) {
								MyApplication.fromHomeFlag = true;
								MainTabActivity.tabActivity.showEventCalendar(data.getId, data.getName);
							}
							else {
								afterItemInfoRunnable = new Runnable() {
									@Override
									public void run() {
										MyApplication.fromHomeFlag = true;
										MainTabActivity.tabActivity.showEventCalendar(data.getId, data.getName);
									}
								};
							}
						}
					};
				}
				else {
					if (!MyApplication.fromHomeFlag) {
						MyApplication.fromHomeFlag = true;
						MainTabActivity.tabActivity.showEventCalendar(data.getId, data.getName);
					}
				}
			}
		};
		
		
		
		if (data.filterList != null) {
			for (SpecialTopData.FilterData filterData : data.filterList) {

				// Create split line
				if ("separator".equals(filterData.type)) {
					// Entries of type "separator" become caption frames with 16 margins above and
					// below. All other entries become list items, and "game" items get an extra
					// 10dp gap after them.
					View sView = createCaptionFrame(filterData.name, Color.RED);
					LinearLayout.LayoutParams sParams = (LinearLayout.LayoutParams) sView.getLayoutParams();
					sParams.topMargin = (int) C.fhdScale(16);
					sParams.bottomMargin = (int) C.fhdScale(16);
					specialTopLayout.addView(sView);
				}
				else {
					// Create list item
					specialTopLayout.addView(createSpecialListItem(data.specialEventId, data.itemId, filterData, detailLayout, getRunnable, scrollView));

					if ("game".equals(filterData.type)) {
						View gameSpacer = new View(this);
						specialTopLayout.addView(gameSpacer);
                        // 10dp height
						gameSpacer.getLayoutParams().height = (int) C.dpScale(10);
                    }
				}
			}
		}

		// Copyright
		if (!TextUtils.isEmpty(data.copyright)) {
			TextView copyright = new TextView(this);
			copyright.setText(data.copyright);
			copyright.setTextSize(12);
			copyright.setTextColor(Color.GRAY);
			LinearLayout.LayoutParams copyrightParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			copyrightParam.gravity = Gravity.LEFT;
			copyrightParam.topMargin = (int) C.dpScale(6);
			copyrightParam.bottomMargin = (int) C.dpScale(6);
			copyrightParam.leftMargin = (int) C.dpScale(16);
			copyrightParam.rightMargin = (int) C.dpScale(16);
			specialTopLayout.addView(copyright, copyrightParam);
		}

		// タグ作成
		ArrayList<CustomTagData> customCategories = data.tagList;
		if (customCategories != null && customCategories.size() > 0) {
			
			
			tagScrollView.setHorizontalScrollBarEnabled(false);
			FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			scrollParams.gravity = Gravity.BOTTOM;
			tagScrollView.setLayoutParams(scrollParams);
			tagLayout.setOrientation(LinearLayout.HORIZONTAL);
			tagLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			tagScrollView.addView(tagLayout);
			detailLayout.addView(tagScrollView);


			int textColor;
			for (final CustomTagData tagData : customCategories) {
				// Button frame
				LinearLayout.LayoutParams buttonframeParams = new LinearLayout.LayoutParams((int)(width / 3.5f), buttonHeight);
				buttonframeParams.gravity = Gravity.CENTER;
				// Modify width at count of button
				if (customCategories.size() <= 1) {
					buttonframeParams.width = width;
				}
				else if (customCategories.size() <= 2) {
					buttonframeParams.width = width / 2;
				}
				else if (customCategories.size() <= 3) {
					buttonframeParams.width = width / 3;
				}

				FrameLayout buttonFrame = new FrameLayout(this);
				buttonFrame.setLayoutParams(buttonframeParams);


				textColor = Color.rgb(60, 60, 60);
				int ribbonColor = tagData.color;

				int frameGravity = 32;
				int textSizeSP = 15;
				int strokeColor = Color.WHITE;
				// A tag is locked only when lockFlag is exactly "1". It is drawn greyed on a dark
				// ribbon, and a tap opens the market dialog instead of a search.
				if ("1".equals(tagData.lockFlag)) {
					textColor = Color.rgb(180, 180, 180);
					strokeColor = Color.rgb(80, 80, 80);
					ribbonColor = Color.rgb(30, 30, 30);
				}
				MiddleCategoryTextView mcTextView = new MiddleCategoryTextView(this);
				mcTextView.textData = getTextData(tagData.name, textColor, strokeColor, frameGravity, textSizeSP);

				// A label wider than its share only widens its own frame; frames are never
				// narrowed below the share.
				if (mcTextView.textData.totalWidth > buttonframeParams.width) {
					buttonFrame.getLayoutParams().width = (int) mcTextView.textData.totalWidth;
				}

				buttonFrame.addView(mcTextView);
				
				// Button frame event
				View v2 = new View(this);
				v2.setClickable(true);
				v2.setBackgroundResource(R.drawable.category_button_selector);
				if ("1".equals(tagData.lockFlag)) {
					v2.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							GA.obj().category("UI").action("Select").label("custom_tag/" + data.specialEventId + "/" + tagData.id).send();
							showMarketDetailDialog(data.itemId);
						}
					});
				}
				else {
					v2.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							boolean progress = (progressDialog != null && progressDialog.isShowing());
							if (scrollFlag || progress) return;
							scrollFlag = true;
							GA.obj().category("UI").action("Select").label("custom_tag/" + data.specialEventId + "/" + tagData.id).send();
							String categorySearchUrl = MyApplication.getServerUrl("category_search");
							String paramSpecialEventId = "&special_event_id=" + data.specialEventId;
							// Tag searches always include special_event_id, followed by the tag's
							// own name=value pair.
							String sp = "&" + tagData.paramName + "=" + tagData.paramValue;
							addParamAndCategorySearch(tagData.name, sp, categorySearchUrl + "?ctl=category_search" + paramSpecialEventId, null, true, false);
						}
					});
				}
				
				buttonFrame.addView(v2);

				// ボタンに色をつける
				Bitmap buttonBackImage = C.loadBitmap(this, R.drawable.category_ribbon);
				int[] nr = new int[buttonBackImage.getWidth() * buttonBackImage.getHeight()];
				
                int r2 = Color.red(ribbonColor);
                int g2 = Color.green(ribbonColor);
                int b2 = Color.blue(ribbonColor);
				int k, r, g, b;
	            for (int x = 0; x < buttonBackImage.getWidth(); x++) {
	                for (int y = 0; y < buttonBackImage.getHeight(); y++) {
	                    int b0 = buttonBackImage.getPixel(x, y); 
	                    int a = Color.alpha(b0);
	                    k = Color.red(b0);
	                    r = r2;
	                    g = g2;
	                    b = b2;
	                    // The red channel of the ribbon template is used as a shade value, and
	                    // each pixel becomes the tag colour shaded by it. Below 128 the colour is
	                    // scaled toward black; for example, a channel of 200 with k=64 gives
	                    // 200*64/128 = 100.
	                    if (k < 128) {
	                        r = r * k / 128;
	                        g = g * k / 128;
	                        b = b * k / 128;
	                    }
	                    else {
	                        // From 128 up, the colour is blended toward white. For example, k=192
	                        // becomes 64, and a channel of 200 gives 200 + 55*64/128 = 227. At
	                        // k=128 the tag colour is kept exactly, and since k stays at or below
	                        // 127 here, no result exceeds 255.
	                        k -= 128;
	                        r = r + (255 - r) * k / 128;
	                        g = g + (255 - g) * k / 128;
	                        b = b + (255 - b) * k / 128;
	                    }
	                    // The array is row-major (y * width + x), the layout Bitmap.createBitmap
	                    // expects, even though the loops walk columns first. The template's alpha
	                    // is carried over unchanged.
	                    nr[buttonBackImage.getWidth() * y + x] = Color.argb(a, r, g, b);
	                }
	            }

				Bitmap coloredBitmap = Bitmap.createBitmap(nr, buttonBackImage.getWidth(), buttonBackImage.getHeight(), Bitmap.Config.ARGB_8888);
				// The coloured bitmap has the template's exact size, so the template's nine-patch
				// chunk still matches it and the ribbon stretches the same way.
				NinePatch np = new NinePatch(coloredBitmap, buttonBackImage.getNinePatchChunk(), null);
				mcTextView.setBackground(new NinePatchDrawable(getResources(), np));

				// タグレイアウトに追加
				tagLayout.addView(buttonFrame);
			}
			
			// The tag row starts hidden. Its visibility afterwards is handed to scrollView through
			// setTagView.
			tagScrollView.setVisibility(View.GONE);
			
			
			
			
			// Create relative tag button
			final FrameLayout referenceLayout = new FrameLayout(this);
			params2 = new FrameLayout.LayoutParams(width / 10, buttonHeight);
			params2.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			referenceLayout.setLayoutParams(params2);

			// Relative tag button text
			MultiLineTextView mltext = new MultiLineTextView(this, "関\n連", C.spScale(16), Color.BLACK, Color.WHITE, Gravity.CENTER, 0);
			referenceLayout.addView(mltext);

			View referenceView = new View(this);
			referenceView.setClickable(true);
			referenceView.setBackgroundResource(R.drawable.category_button_selector);
			mltext.setBackgroundResource(R.drawable.category_ribbon);
			referenceLayout.addView(referenceView);

			detailLayout.addView(referenceLayout);

			scrollView.setTagView(referenceLayout, tagScrollView, tagLayout);
			scrollView.dispTag();

			((FrameLayout.LayoutParams) commandButtonFrame.getLayoutParams()).bottomMargin = buttonHeight + width / 48;
			((FrameLayout.LayoutParams) commandBarFrame.getLayoutParams()).bottomMargin = buttonHeight + width / 48;
		}
		else {
			((FrameLayout.LayoutParams) commandButtonFrame.getLayoutParams()).bottomMargin = width / 48;
			((FrameLayout.LayoutParams) commandBarFrame.getLayoutParams()).bottomMargin = width / 48;
		}
		
		// GET項目の場合にBOTTOMに配置
		if (data.getName != null && data.getName.length() > 0) {
			// GET spacing
            View v3_2 = new View(this);
            specialTopLayout.addView(v3_2);
            // 10dp height
            v3_2.getLayoutParams().height = (int) C.dpScale(10);

            // The GET text box is added to the page only when the item has a name. Otherwise only
            // the spacer is added.
            specialTopLayout.addView(getTextLayout);
			final FrameLayout rf = detailLayout;
			final BubbleView bv = bubble;
			final TextView tv = getText;
			getTextLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					GA.obj().category("UI").action("Select").label("Get").send();
					// This handler disables the tapped view itself, which is getTextLayout, so
					// getRunnable also sees the item as taken.
					v.setEnabled(false);
					specialTopGetItem(data, rf, bv);
					afterGetEffectRunnable = new Runnable() {
						@Override
						public void run() {
							Toast.makeText(TopPageActivity.this, "\u300e" +  data.getName + "\u300f\n\u3092\u30b2\u30c3\u30c8\u3057\u307e\u3057\u305f\u3002", Toast.LENGTH_SHORT).show();
							afterGet(tv, data.getCaptionDone);
							if (!PreferenceManager.getItemGetFlag()) {
								if (data.getType == 7) {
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
							else {
								// From sticker ?
								if (data.getType == 7) {
									PreferenceManager.setSealNewFlag(true);
									// Already get item explain ?
									if (!PreferenceManager.getSealGetFlag()) {
										MyApplication.fromHomeFlag = true;
										MainTabActivity.tabActivity.showSealFirst();
									}
								}
							}
						}
					};
				}
			});
		}
		else {
			// GET spacing
            View v3_2 = new View(this);
            specialTopLayout.addView(v3_2);
            // 10dp height
            v3_2.getLayoutParams().height = (int) C.dpScale(10);
		}

		// The bottom spacer lets the last content scroll clear of the overlaid controls. It is
		// commandButtonHeight + width/28 (17 px at width 480) + 10dp, plus buttonHeight when the
		// tag row is shown.
		int spacerHeight = this.commandButtonHeight + width / 28 + (int) C.dpScale(10);
		if (customCategories != null && customCategories.size() > 0) {
			spacerHeight = spacerHeight + buttonHeight;
		}
		
		// 下部の余白
		View adSpacer = new View(this);
		specialTopLayout.addView(adSpacer);
		adSpacer.getLayoutParams().height = spacerHeight;
		
		// The layout is attached only after it is fully built.
		currentView.addView(detailLayout);
	}

	/**
	 * Loads the GET effect image for the bubble. The cache is checked first; on a miss the image
	 * is downloaded, decoded and stored. Tasks sharing the same context run this body one at a
	 * time. Any exception leaves the bubble without an image.
	 */
	private class GetEffectLoadTask extends AsyncTask<String, Void, Void> {
		private Context context;
		private BubbleView bubbleView;

		public GetEffectLoadTask(Context context, BubbleView bubbleView) {
			this.context = context;
			this.bubbleView = bubbleView;
		}

		@Override
		protected Void doInBackground(String... args) {
			synchronized(context) {
				try {
					Bitmap b = ImageCache.getImage(args[0]);
					if (b == null) {
						InputStream is = HttpConnection.urlConnection(args[0]);
						BitmapFactory.Options opt = new BitmapFactory.Options();
						C.setPurgeable(opt, true);
						b = BitmapFactory.decodeStream(is, null, opt);
						ImageCache.setImage(args[0], b);
						bubbleView.setGetImage(b);
					}
					else {
						bubbleView.setGetImage(b);
					}
				} catch (Exception e) {
				}
			}
			return null;
		}
	}


}
