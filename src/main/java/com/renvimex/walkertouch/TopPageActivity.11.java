package com.renvimex.walkertouch;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;
import org.w3c.dom.Element;

public class TopPageActivity extends ActivityGroup implements MainTabActivity.TabCallback, Animation.AnimationListener {

	private int width;
	private int buttonHeight;
	/**
	 * These are static, so the guard and dialog are shared by every instance of this activity.
	 */
	public static boolean scrollFlag = false;
	public static AlertDialog progressDialog = null;
	private HeaderView headerView;
	private LayoutInflater inflater;
	private Handler handler;
	private FrameLayout currentView;
	private FrameLayout layout2;

	private ArrayList<TopicListItem> currentTopicList;
	private AsyncTask<Void, Void, CategorySearchData> currentTask;

	private static class CategorySearchData {
		private boolean rankingFlag = false;
		private boolean genreDispFlag = false;
		protected BannerData bannerData = null;
		protected String topImageUrl = null;
		protected int topImageWidth = 0;
		protected int topImageHeight = 0;
		protected String listDescription;
		protected String sortText;
		protected ArrayList<CustomTagData> tagList = null;
		private ArrayList<CategorySearchItem> itemList = new ArrayList<CategorySearchItem>();
	}

	private class CategorySearchItem {
		protected String categoryId;
		protected String imageUrl;
		protected String name;
		protected String text;
		protected String target;
		protected String contentId;
		protected String target_url;
		protected String specilaEventId;
		protected String paramName;
		protected String paramValue;
		private String tourId;
		private TwitterData twitterData = null;
		private boolean specialSpotFlag = false;
		private String specialSpotId;
		private boolean tourFlag = false;
		private boolean calendarFlag = false;
		private String calendarId;
		protected TextHeadData textHeadData;
		protected String referrer;

		/**
		 * Returns "&referrer=<encoded>" for use in a query string, or "" when there is no
		 * referrer.
		 */
		protected String getReferrer() {
			if (!TextUtils.isEmpty(referrer)) {
				try {
					return "&referrer=" + URLEncoder.encode(referrer, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return "";
				}
			}
			return "";
		}
	}

	/**
	 * Builds the list screen for one category search result. This covers the optional banner, the
	 * top image, the description or a spacer, the sort bar, and a paging list of items. An empty
	 * itemList shows only a no-results message.
	 */
	private void setCategorySearchLayout(final CategorySearchData categorySearchData,  final int page ,  final String baseUrl) {
		log.c();
		GA.pushScreen("top");
		setScreen("List");
		log.i("baseUrl=" + baseUrl);
		GA.obj().category("Screen").action("Show").label(baseUrl).send();
		headerView.updateLeftButton(0);
		final LinearLayout linearLayout = new LinearLayout(this);
		currentView.addView(linearLayout);
		linearLayout.setOrientation(1);
		((FrameLayout.LayoutParams) linearLayout.getLayoutParams()).gravity = 48;
		if (categorySearchData.itemList == null || categorySearchData.itemList.size() == 0) {
			TextView textView = new TextView(this);
			linearLayout.addView(textView);
			textView.setTextSize(18.0f);
			textView.setTextColor(-16777216);
			// The no-results message names the last entry of currentTopicList, so that list must
			// not be empty here.
			String text = currentTopicList.get(currentTopicList.size() - 1).getText();
			textView.setText(String.format(getResources().getString(R.string.search_none_message), text));
			textView.setPadding((int) C.dpScale(4.0f), 0, (int) C.dpScale(4.0f), 0);
			return;
		}
		final LinearLayout linearLayout2 = new LinearLayout(this);
		linearLayout2.setOrientation(1);
		if (categorySearchData.bannerData != null) {
			GA.obj().category("Screen").action("Show").label(categorySearchData.bannerData.id).send();
			FrameLayout frameLayout = new FrameLayout(this);
			linearLayout2.addView(frameLayout);
			final AsyncImageView asyncImageView = new AsyncImageView(this);
			View view = new View(this);
			frameLayout.addView(asyncImageView);
			frameLayout.addView(view);
			asyncImageView.setAdjustViewBounds(true);
			asyncImageView.requestImageCache(categorySearchData.bannerData.imageUrl);
			// The banner keeps a 320:50 ratio, so width 720 gives 112.
			frameLayout.getLayoutParams().height = (this.width * 50) / 320;
			view.setBackgroundResource(R.drawable.normal_white_selector);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GA.obj().category("Banner").action("Select").label(categorySearchData.bannerData.id).send();
					if ("list".equals(categorySearchData.bannerData.target) || "list_custom".equals(categorySearchData.bannerData.target)) {
						// scrollFlag is a static guard against opening two screens from rapid
						// taps. It is set before navigating and checked together with the shared
						// progress dialog.
						if (!scrollFlag && (progressDialog == null || !progressDialog.isShowing())) {
							scrollFlag = true;
							String serverUrl = MyApplication.getServerUrl("category_search");
							String param = "&" + categorySearchData.bannerData.paramName + "=" + categorySearchData.bannerData.paramValue;
							addParamAndCategorySearch(categorySearchData.bannerData.name, param, serverUrl + "?ctl=category_search", null, true , false );
						}
					} else if ("detail".equals(categorySearchData.bannerData.target) || "detail_custom".equals(categorySearchData.bannerData.target)) {

						if (scrollFlag || progressDialog != null && progressDialog.isShowing()) {
							return;
						}
						scrollFlag = true;
						showCategoryDetail(categorySearchData.bannerData.name, categorySearchData.bannerData.categoryId, categorySearchData.bannerData.contentId, true);

					} else if ("special_top".equals(categorySearchData.bannerData.target)) {

						if (scrollFlag || progressDialog != null && progressDialog.isShowing()) {
							return;
						}
						scrollFlag = true;

						showSpecialTop(categorySearchData.bannerData.name, categorySearchData.bannerData.specialEventId , true);

					} else if ("shop".equals(categorySearchData.bannerData.target)) {
						MyApplication.fromHomeFlag = true;
						goto_shop(categorySearchData.bannerData);
					} else {

						Uri uri = Uri.parse(categorySearchData.bannerData.targetUrl);

						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				}
			});

		}
		if (categorySearchData.topImageUrl != null) {
			FrameLayout frameLayout2 = new FrameLayout(this);
			linearLayout2.addView(frameLayout2);
			final WebView webView = new WebView(this);
			C.webViewFix(webView);
			final ProgressBar waitBar = new ProgressBar(this, null, android.R.attr.progressBarStyleSmallInverse);
			frameLayout2.addView(webView);
			frameLayout2.addView(waitBar);
			waitBar.getLayoutParams().width = -2;
			waitBar.getLayoutParams().height = -2;
			((FrameLayout.LayoutParams) waitBar.getLayoutParams()).gravity = 17;
			// The background is transparent until the image loads and fades in, so the header
			// behind shows through.
			webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
			C.setVerticalScrollbarOverlay(webView, true);
			webView.setHorizontalScrollBarEnabled(false);
			// Swallow move events so the image cannot be scrolled inside the list header.
			webView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					// Action 2 is ACTION_MOVE. Returning true only for moves lets taps through.
					return motionEvent.getAction() == 2;
				}
			});
			frameLayout2.getLayoutParams().width = this.width;
			// The header is as tall as the image scaled to full width, but never taller than two
			// thirds of the width. Non-positive sizes also fall back to two thirds, which avoids
			// dividing by zero below. With width 480: a 600x300 image gives 240, while a 600x500
			// image (600*2/3 = 400 < 500) is capped at 320.
			if (categorySearchData.topImageWidth <= 0 || categorySearchData.topImageHeight <= 0 || ((categorySearchData.topImageWidth * 2) / 3) < categorySearchData.topImageHeight) {
				frameLayout2.getLayoutParams().height = (this.width * 2) / 3;
			} else {
				frameLayout2.getLayoutParams().height = (this.width * categorySearchData.topImageHeight) / categorySearchData.topImageWidth;
			}
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView webView2, String str) {
					super.onPageFinished(webView2, str);
					waitBar.setVisibility(8);
					// The cache and history are cleared after each load, so the WebView keeps no
					// copy of the image page.
					webView2.clearCache(true);
					webView2.clearHistory();
					webView2.startAnimation(AnimationUtils.loadAnimation(TopPageActivity.this, R.anim.alpha_appear));
				}
			});
			// The img height is the frame height converted from pixels to dp and rounded (+0.5),
			// because the page measures in CSS pixels, not device pixels.
			webView.loadData("<html><head></head><body topmargin='0' leftmargin='0' marginwidth='0' marginheight='0'><center><img id='img' height='" + ((int) (C.pixelsDP(frameLayout2.getLayoutParams().height) + 0.5f)) + "px;'src='" + categorySearchData.topImageUrl + "'/></body></html>", "text/html", "utf-8");
		}
		if (categorySearchData.listDescription != null && categorySearchData.listDescription.length() > 0) {
			TextView textView2 = new TextView(this);
			textView2.setTextSize(15.0f);
			textView2.setTextColor(-16777216);
			textView2.setText(categorySearchData.listDescription);
			textView2.setPadding((int) C.dpScale(6.0f), (int) C.dpScale(6.0f), (int) C.dpScale(6.0f), 0);
			linearLayout2.addView(textView2);
		} else {
			View view2 = new View(this);
			linearLayout2.addView(view2);
			// When there is no description, a spacer of width/48 is used instead, so width 480
			// gives 10.
			view2.getLayoutParams().height = this.width / 48;
		}

		if (!TextUtils.isEmpty(categorySearchData.sortText)) {
			int sortHeight = (int) C.fhdScale(122.0f);
			TextView textView3 = new TextView(this);
			textView3.setText(categorySearchData.sortText);
			// Unit 0 is pixels, because iosScale already returns a pixel size.
			textView3.setTextSize(0, (int) C.iosScale(32.0f));
			textView3.setTextColor(-1);
			textView3.setGravity(17);
			textView3.setSingleLine(true);
			textView3.setEllipsize(TextUtils.TruncateAt.END);
			textView3.setBackgroundColor(getCategoryColor2("top"));
			linearLayout2.addView(textView3, new LinearLayout.LayoutParams(-1, sortHeight));
		}

		final ReloadListView reloadListView = new ReloadListView(this);
		reloadListView.setOnReloadListener(new ReloadBaseView.OnReloadListener() {
			@Override
			public void onReload() {
				GA.obj().category("UI").action("Pull").label("*pull*").send();
				// The pull-to-reload rebuilds the view from the same categorySearchData after 100
				// ms. It does not fetch again.
				currentView.removeView(linearLayout);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setCategorySearchLayout(categorySearchData, page, baseUrl);
					}
				}, 100);
			}
		});
		reloadListView.setCacheColorHint(0);
		reloadListView.setDivider(new PaintDrawable(-3355444));
		reloadListView.setDividerHeight((int) C.dpScale(1.0f));
		reloadListView.addHeaderView(linearLayout2);
		final View footer = inflater.inflate(R.layout.listview_footer, null);
		// The footer, which also enables paging, is added only when the first page came back full.
		if (categorySearchData.itemList.size() >= 10) {
			reloadListView.addFooterView(footer);
		}
		final CategorySearchAdapter categorySearchAdapter = new CategorySearchAdapter(this, R.layout.category_search_item, categorySearchData.rankingFlag);
		reloadListView.setAdapter(categorySearchAdapter);
		linearLayout.addView(reloadListView);
		((LinearLayout.LayoutParams) reloadListView.getLayoutParams()).weight = 1.0f;
		// Load the next page once the footer scrolls into view.
		reloadListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires only while a footer is still attached, the last row is on screen, and the
				// list is scrolled past its first row. A list whose rows all fit on the first
				// screen therefore never triggers a page load.
				if (reloadListView.getFooterViewsCount() > 0 && totalItemCount == visibleItemCount + firstVisibleItem && firstVisibleItem != 0) {
					// Only one page request runs at a time, and currentTask is shared by both
					// scroll listeners.
					if (currentTask == null || currentTask.getStatus() != AsyncTask.Status.RUNNING) {
						try {
							currentTask = new AsyncTask<Void, Void, CategorySearchData>() {
								@Override
								protected void onPostExecute(CategorySearchData data) {
									// A null result means the request or parse failed, and
									// removing the footer ends paging for this list.
									if (data != null) {
										updateCategorySearchLayout(reloadListView, categorySearchAdapter, footer, data, page + 1, baseUrl);
										return;
									}
									reloadListView.removeFooterView(footer);
								}

								@Override
								protected CategorySearchData doInBackground(Void... voids) {
									CategorySearchData data = null;
									// num=10 must match the footer threshold of 10 rows and the
									// short-page check in updateCategorySearchLayout.
									StringBuilder builder = new StringBuilder(baseUrl).append("&page=").append(page + 1).append("&num=").append(10).append(MyApplication.getDeviceIdRequestParam());
									try {
										InputStream stream = HttpConnection.urlConnection(builder.toString());
										Element documentElement = XmlParser.LoadXmlDocument(stream).getDocumentElement();
										data = parseCategorySearchList(documentElement);
										stream.close();
										return data;
									} catch (Exception e) {
										e.printStackTrace();
										return data;
									}
								}
							}.execute(new Void[0]);
						} catch (RejectedExecutionException e) {
						}
					}
				}
			}
		});
		reloadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				CategorySearchItem item = (CategorySearchItem) adapterView.getItemAtPosition(position);
				if (item == null || scrollFlag || (progressDialog != null && progressDialog.isShowing())) {
					return;
				}
				scrollFlag = true;
				GA.obj().category("UI").action("Select").label("Ranking").send();
				if ("list".equals(item.target) || "list_custom".equals(item.target)) {
					// The referrer, URL-encoded, is appended to the request parameters. It is
					// omitted when empty or when encoding fails.
					String param = "&" + item.paramName + "=" + item.paramValue + item.getReferrer();
					addParamAndCategorySearch(item.name, param, baseUrl, null, true , false );
				} else if ("special_top".equals(item.target)) {
					showSpecialTop(item.name, item.specilaEventId + item.getReferrer(), true);
				} else if ("web".equals(item.target)) {
					// Web items release the guard at once, so the next tap is accepted.
					scrollFlag = false;
					MyApplication.CONTENTS_DATA contents_data = new MyApplication.CONTENTS_DATA();
					contents_data.url = item.target_url;
					contents_data.type = "webcontents";
					contents_data.transition = "slide";
					MyApplication.dispContents(MainTabActivity.tabActivity, contents_data);
				} else {
					showCategoryDetail(item.name, item.categoryId, item.contentId + item.getReferrer(), true);
				}
			}
		});
		for (CategorySearchItem categorySearchItem : categorySearchData.itemList) {
			categorySearchAdapter.add(categorySearchItem);
		}
		if (categorySearchData.tagList == null || categorySearchData.tagList.size() <= 0) {
			if (!categorySearchData.genreDispFlag) {
				return;
			}
		}
	}

	/**
	 * Appends a loaded page to the adapter and arms loading of the next page.
	 */
	private void updateCategorySearchLayout(final ListView listView, final CategorySearchAdapter adapter, final View footer, final CategorySearchData data, final int page, final String baseUrl) {
		// Paging stops after a short page (fewer than the 10 requested) or at page 15, so at most
		// 150 rows are loaded.
		if (data.itemList.size() < 10 || page >= 15) {
			listView.removeFooterView(footer);
		}
		// The listener is replaced because each one captures a fixed page number. This one
		// requests page + 1.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (listView.getFooterViewsCount() > 0 && totalItemCount == visibleItemCount + firstVisibleItem && firstVisibleItem != 0) {
					if (currentTask == null || currentTask.getStatus() != AsyncTask.Status.RUNNING) {
						try {
							currentTask = new AsyncTask<Void, Void, CategorySearchData>() {
								@Override
								protected void onPostExecute(CategorySearchData data1) {
									if (data1 != null) {
										updateCategorySearchLayout(listView, adapter, footer, data1, page + 1, baseUrl);
										return;
									}
									listView.removeFooterView(footer);
								}

								@Override
								protected CategorySearchData doInBackground(Void... voids) {
									CategorySearchData data1 = null;
									StringBuilder builder = new StringBuilder(baseUrl).append("&page=").append(page + 1).append("&num=").append(10).append(MyApplication.getDeviceIdRequestParam());
									try {
										InputStream stream = HttpConnection.urlConnection(builder.toString());
										Element documentElement = XmlParser.LoadXmlDocument(stream).getDocumentElement();
										data1 = parseCategorySearchList(documentElement);
										stream.close();
										return data1;
									} catch (Exception e) {
										e.printStackTrace();
										return data1;
									}
								}
							}.execute(new Void[0]);
						} catch (RejectedExecutionException e) {
						}
					}
				}
			}
		});
		for (CategorySearchItem categorySearchItem : data.itemList) {
			adapter.add(categorySearchItem);
		}
	}

	/**
	 * Builds one tag button with a text view, a clickable overlay and a ribbon tinted to
	 * ribbonColor.
	 */
	private FrameLayout createTagFrame(String text, int ribbonColor, int columns, View.OnClickListener listener, String colorType) {
		// More than three columns gives width/3.5 per tag (720 gives 205). One to three columns
		// split the full width evenly.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (((float) this.width) / 3.5f), this.buttonHeight);
		layoutParams.gravity = 17;
		if (columns <= 1) {
			layoutParams.width = this.width;
		} else if (columns <= 2) {
			layoutParams.width = this.width / 2;
		} else if (columns <= 3) {
			layoutParams.width = this.width / 3;
		}
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.setLayoutParams(layoutParams);
		int inColor = Color.rgb(60, 60, 60);
		int outColor = -1;
		// Color type "1" replaces the caller's ribbon color with near-black and uses gray text.
		if ("1".equals(colorType)) {
			inColor = Color.rgb(180, 180, 180);
			outColor = Color.rgb(80, 80, 80);
			ribbonColor = Color.rgb(30, 30, 30);
		}
		MiddleCategoryTextView middleCategoryTextView = new MiddleCategoryTextView(this);
		middleCategoryTextView.textData = getTextData(text, inColor, outColor, 32, 15);
		// A tag widens past its column when its text does not fit.
		if (middleCategoryTextView.textData.totalWidth > layoutParams.width) {
			frameLayout.getLayoutParams().width = (int) middleCategoryTextView.textData.totalWidth;
		}
		frameLayout.addView(middleCategoryTextView);
		View view = new View(this);
		view.setClickable(true);
		view.setBackgroundResource(R.drawable.category_button_selector);
		view.setOnClickListener(listener);
		frameLayout.addView(view);

		// Tint the ribbon: dark pixels scale toward the color, light pixels blend from the color toward white.
		Bitmap ribbon = C.loadBitmap(this, R.drawable.category_ribbon);
		int[] pixels = new int[ribbon.getWidth() * ribbon.getHeight()];
		int red = Color.red(ribbonColor);
		int green = Color.green(ribbonColor);
		int blue = Color.blue(ribbonColor);
		for (int x = 0; x < ribbon.getWidth(); x++) {
			for (int y = 0; y < ribbon.getHeight(); y++) {
				int pixel = ribbon.getPixel(x, y);
				int alpha = Color.alpha(pixel);
				int shade = Color.red(pixel);
				int newBlue = 0;
				int newGreen = 0;
				int newRed = 0;
				// The source ribbon is treated as grayscale, read from its red channel. Dark
				// pixels scale from black to the color. Light pixels blend from the color to
				// white. With a color red of 200: shade 64 gives 100, and shade 192 gives 200 +
				// 55*64/128 = 227.
				if (shade < 128) {
					newRed = (shade * red) / 128;
					newGreen = (shade * green) / 128;
					newBlue = (shade * blue) / 128;
				} else {
					int lightness = shade - 128;
					newRed = red + (((255 - red) * lightness) / 128);
					newGreen = green + (((255 - green) * lightness) / 128);
					newBlue = blue + (((255 - blue) * lightness) / 128);
				}
				// The index is row-major, as Bitmap.createBitmap expects, even though x is the
				// outer loop.
				pixels[(y * ribbon.getWidth()) + x] = Color.argb(alpha, newRed, newGreen, newBlue);
			}
		}
		// Reusing the source nine-patch chunk keeps the ribbon's stretch regions and padding.
		NinePatch ninePatch = new NinePatch(Bitmap.createBitmap(pixels, ribbon.getWidth(), ribbon.getHeight(), Bitmap.Config.ARGB_8888), ribbon.getNinePatchChunk(), null);
		middleCategoryTextView.setBackground(new NinePatchDrawable(getResources(), ninePatch));
		return frameLayout;
	}
}
