package com.renvimex.walkertouch;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.io.InputStream;
import java.util.ArrayList;
import org.w3c.dom.Element;

public class TopPageActivity extends ActivityGroup implements MainTabActivity.TabCallback, Animation.AnimationListener{
	private FrameLayout currentView;
	private int width;
    private ArrayList<TopicListItem> currentTopicList;
    public static boolean scrollFlag = false;
    private AsyncTask<Void, Void, CustomSearchData> currentCustomTask;

	private FrameLayout layout2;

	private LayoutInflater inflater;

    public static AlertDialog progressDialog = null;
	private Handler handler;

    /**
     * Result of a custom search. itemId is what the market dialog is opened with, and itemList
     * holds one page of items.
     */
    private static class CustomSearchData extends CategorySearchData {
        private String itemId;
        private ArrayList<CustomSearchItem> itemList = new ArrayList<>();

        private CustomSearchData() {
            super();
        }
    }

    private class CustomSearchItem extends CategorySearchItem {
        private String dispName;
        private String dispSubName;
        private String lockFlag;
        private int themeColor;
        private String sealImageUrl = null;
        private ArrayList<ParameterData> parameterList = null;

        private CustomSearchItem() {
            super();
        }
    }

    /**
     * A tag shown above the list. A lockFlag of "1" makes a tap open the market dialog.
     */
    private class CustomTagData {
        private String id;
        private String name;
        private String paramName;
        private String paramValue;
        private int color;
        private String target;
        private String lockFlag;
    }

	/**
	 * Builds the list screen into currentView: an optional banner, top image and description
	 * header, the sort bar, the list, and optional tags at the bottom. Later pages are loaded into
	 * the same adapter as the list scrolls.
	 */
	private void setCustomSearchLayout(final CustomSearchData customSearchData, final int page, final String baseUrl) {
		log.c();
		GA.pushScreen("top");
		setScreen("List");
		log.i("baseUrl=" + baseUrl);
		GA.obj().category("Screen").action("Show").label(baseUrl).send();
		final LinearLayout layout = new LinearLayout(this);
		// Views are added to their parent before their layout params are touched, because
		// getLayoutParams() only returns params of the parent's type after addView.
		currentView.addView(layout);
		layout.setOrientation(LinearLayout.VERTICAL);
		((FrameLayout.LayoutParams)layout.getLayoutParams()).gravity = Gravity.TOP;
		if (customSearchData.itemList == null || customSearchData.itemList.size() == 0) {
			// 検索結果なし
			final TextView noResultsTextView = new TextView(this);
			layout.addView(noResultsTextView);
			noResultsTextView.setTextSize(18);
			noResultsTextView.setTextColor(Color.BLACK);
			// Needs currentTopicList to be non-empty; the last entry's text fills the no-results
			// message.
			String searchString = currentTopicList.get(currentTopicList.size() - 1).getText();
			final String noResultsMessage =
				String.format(
					getResources().getString(R.string.search_none_message),
					searchString);
			noResultsTextView.setText(noResultsMessage);
			noResultsTextView.setPadding((int)C.dpScale(4), 0, (int)C.dpScale(4), 0);
			// With no items, only the message is shown and no list, banner or tags are built.
			return;
		}
		final LinearLayout layout2 = new LinearLayout(this);
		layout2.setOrientation(LinearLayout.VERTICAL);
		if (customSearchData.bannerData != null) {
            GA.obj().category("Screen").action("Show").label(customSearchData.bannerData.id).send();
			final FrameLayout bannerFrameLayout = new FrameLayout(this);
			layout2.addView(bannerFrameLayout);
			final AsyncImageView asyncImageView = new AsyncImageView(this);
			final View selectorView = new View(this);
			bannerFrameLayout.addView(asyncImageView);
			bannerFrameLayout.addView(selectorView);
			asyncImageView.setAdjustViewBounds(true);
			asyncImageView.requestImageCache(customSearchData.bannerData.imageUrl);
			// The banner keeps a 320:50 ratio; for example, width 480 gives 75.
			bannerFrameLayout.getLayoutParams().height = width * 50 / 320;
			selectorView.setBackgroundResource(R.drawable.normal_white_selector);
			selectorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    GA.obj().category("Banner").action("Select").label(customSearchData.bannerData.id).send();
					if ("list".equals(customSearchData.bannerData.target) || "list_custom".equals(customSearchData.bannerData.target)) {
						// カテゴリ別特集記事へ
						if (scrollFlag == false && (progressDialog == null || progressDialog.isShowing() == false)) {
							scrollFlag = true;
                            String serverUrl = MyApplication.getServerUrl("category_search");
                            String param = "&" + customSearchData.bannerData.paramName + "=" + customSearchData.bannerData.paramValue;
                            addParamAndCategorySearch(customSearchData.bannerData.name
                                    , param
                                    , serverUrl+"?ctl=category_search"
                                    , null
                                    , true
                                    , false);
						}
					} else if ("detail".equals(customSearchData.bannerData.target) || "detail_custom".equals(customSearchData.bannerData.target)) {
						// 記事詳細へ
						if (scrollFlag == false && (progressDialog == null || progressDialog.isShowing() == false)) {
							scrollFlag = true;
							showCategoryDetail(customSearchData.bannerData.name, customSearchData.bannerData.categoryId, customSearchData.bannerData.contentId, true);
						}
					} else if ("special_top".equals(customSearchData.bannerData.target)) {
						// 特集トップへ
						if (scrollFlag == false && (progressDialog == null || progressDialog.isShowing() == false)) {
							scrollFlag = true;
							showSpecialTop(customSearchData.bannerData.name, customSearchData.bannerData.specialEventId, true);
						}
					} else if ("shop".equals(customSearchData.bannerData.target)) {
						// お店詳細へ
						MyApplication.fromHomeFlag = true;
						// Shop banners skip the scrollFlag and progressDialog guard that the other
						// targets use.
						goto_shop(customSearchData.bannerData);
					} else {
						// Webページ起動
						final Uri uri = Uri.parse(customSearchData.bannerData.targetUrl);
						final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				}
			});
		}
		final String imageUrl = customSearchData.topImageUrl;
		if (imageUrl != null) {
			final FrameLayout topImageFrameLayout = new FrameLayout(this);
			layout2.addView(topImageFrameLayout);
			final WebView topImageWebView = new WebView(this);
            C.webViewFix(topImageWebView);
			final ProgressBar waitBar = new ProgressBar(this, null/*attrs*/, android.R.attr.progressBarStyleSmallInverse);
			topImageFrameLayout.addView(topImageWebView);
			topImageFrameLayout.addView(waitBar);
			waitBar.getLayoutParams().width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
			waitBar.getLayoutParams().height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
			((FrameLayout.LayoutParams)waitBar.getLayoutParams()).gravity = Gravity.CENTER;
			topImageWebView.setBackgroundColor(Color.argb(0, 0, 0, 0));
			C.setVerticalScrollbarOverlay(topImageWebView, true);
			topImageWebView.setHorizontalScrollBarEnabled(false);
			topImageWebView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Consuming only ACTION_MOVE keeps the WebView from scrolling the image while
					// taps still pass through.
					return (event.getAction() == MotionEvent.ACTION_MOVE);
				}
			});
			topImageFrameLayout.getLayoutParams().width = width;
			// 横長の画像は実際の比率で、それ以外は幅の 2/3 の高さで表示する
			if (customSearchData.topImageWidth > 0 && customSearchData.topImageHeight > 0 && customSearchData.topImageWidth * 2 / 3 >= customSearchData.topImageHeight) {
				topImageFrameLayout.getLayoutParams().height = width * customSearchData.topImageHeight / customSearchData.topImageWidth;
			} else {
				topImageFrameLayout.getLayoutParams().height = width * 2 / 3;
			}
			topImageWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// The spinner is hidden and the image fades in only after the page has loaded.
					waitBar.setVisibility(View.GONE);
					view.clearCache(true);
					view.clearHistory();
					view.startAnimation(AnimationUtils.loadAnimation(
							TopPageActivity.this, R.anim.alpha_appear));
				}
			});
			final String topImageWebViewLoadDataString =
				"<html>"
				+ "<head>"
				+ "</head>"
				+ "<body topmargin='0' leftmargin='0' marginwidth='0' marginheight='0'>"
				+ "<center>"
				+ "<img id='img' height='" + (int)((float)C.pixelsDP(topImageFrameLayout.getLayoutParams().height) + 0.5f) + "px;'"
				+ "src='" + TextUtils.htmlEncode(customSearchData.topImageUrl) + "'/>"
				+ "</body>"
				+ "</html>";
			topImageWebView.loadData(topImageWebViewLoadDataString, "text/html", "utf-8");
		}
		if (customSearchData.listDescription != null && customSearchData.listDescription.length() > 0) {
			final TextView explanationTextView = new TextView(this);
			explanationTextView.setTextSize(15);
			explanationTextView.setTextColor(Color.BLACK);
			explanationTextView.setText(customSearchData.listDescription);
			explanationTextView.setPadding((int)C.dpScale(6), (int)C.dpScale(6), (int)C.dpScale(6), 0);
			layout2.addView(explanationTextView);
			((LinearLayout.LayoutParams)explanationTextView.getLayoutParams()).bottomMargin = width / 48;
		} else {
			View spaceView = new View(this);
			layout2.addView(spaceView);
			spaceView.getLayoutParams().height = width / 48;
		}
		final LinearLayout layout3 = new LinearLayout(this);
		layout3.setOrientation(LinearLayout.HORIZONTAL);
		layout2.addView(layout3);
		layout3.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		final TextView sortNameTextView = new TextView(this);
		layout3.addView(sortNameTextView);
		final Paint p = new Paint();
		p.setTextSize(C.spScale(13));
		// The label is as wide as its measured text plus width/24 + width*29/480 of padding, which
		// is 20 + 29 = 49 px at width 480. Its height at that width is 36.
		sortNameTextView.getLayoutParams().width = (int)(p.measureText(customSearchData.sortText) + width / 24 + width * 29 / 480);
		sortNameTextView.getLayoutParams().height = width * 36 / 480;
		sortNameTextView.setTextSize(13);
		sortNameTextView.setText(customSearchData.sortText);
		sortNameTextView.setGravity(Gravity.CENTER);
		sortNameTextView.setTextColor(Color.WHITE);
		sortNameTextView.setBackgroundResource(R.drawable.category_list_top_left);
		final View fillView = new View(this);
		layout3.addView(fillView);
		// Width 0 with weight 1 lets this view take the rest of the row after the label.
		fillView.getLayoutParams().width = 0;
		fillView.getLayoutParams().height = ViewGroup.LayoutParams.FILL_PARENT;
		((LinearLayout.LayoutParams)fillView.getLayoutParams()).weight = 1;
		fillView.setBackgroundResource(R.drawable.category_list_top_right);
		final ReloadListView listView = new ReloadListView(this);
		listView.setOnReloadListener(new ReloadBaseView.OnReloadListener() {
			@Override
			public void onReload() {
                GA.obj().category("UI").action("Pull").label("*pull*").send();
				currentView.removeView(layout);
				// The layout is rebuilt after 100 ms from the same customSearchData, page and
				// baseUrl; no new request is made on pull.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setCustomSearchLayout(customSearchData, page, baseUrl);
					}
				}, 100);
			}
		});
		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);
		listView.addHeaderView(layout2);
        final View footer = inflater.inflate(R.layout.listview_footer, null);
        // The footer is added only when the first page is full (10 items, matching num=10 in the
        // page request). Fewer items means there is nothing more to load.
        if (customSearchData.itemList.size() >= 10) {
            listView.addFooterView(footer); //ここで addFooterView() しなくてはならない。例外が発生するから。
        }
        final CustomSearchAdapter adapter = new CustomSearchAdapter(this, R.layout.category_custom_search_item);
        listView.setDividerHeight((int)C.iosScale(8));
        listView.setAdapter(adapter);
		listView.setBackgroundColor(HomeContentsView._backColor);
		layout.addView(listView);
		((LinearLayout.LayoutParams)listView.getLayoutParams()).weight = 1;
        adapterCallback = new AdapterCallback() {
            @Override
            public void updateAdapter() {
                if (adapter != null) {
                    DatabaseOpenHelper dbOpenHelper = DatabaseOpenHelper.getInstance(TopPageActivity.this);
                    for (int i = 0, count = adapter.getCount(); i < count; i++) {
                        CustomSearchItem item = adapter.getItem(i);
                        // Refreshes each item's seal image from the database and redraws. Items
                        // without a seal get null.
                        SealView.SealData sealData = SealView.selectArticleSealData(dbOpenHelper, item.categoryId, item.contentId);
                        item.sealImageUrl = (sealData == null ? null : sealData.imageUrl);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        };
		final AbsListView.OnScrollListener scrollListener;
		listView.setOnScrollListener(scrollListener = new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }
                @Override
                public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                    // The footer doubles as the "more pages" flag. A fetch starts only when the
                    // last row is visible and the list is scrolled (firstVisibleItem != 0), so a
                    // list that fits on one screen does not page on its own.
                    if (listView.getFooterViewsCount() > 0 && totalItemCount == firstVisibleItem + visibleItemCount && firstVisibleItem != 0) {
                        // Only one page request runs at a time; a scroll while it runs is ignored.
                        if (currentCustomTask == null || currentCustomTask.getStatus() != AsyncTask.Status.RUNNING) {
                            try {
                                currentCustomTask = new AsyncTask<Void, Void, CustomSearchData>() {
                                    @Override
                                    protected CustomSearchData doInBackground(Void... params) {
                                        CustomSearchData tmpBundleInfo = null;
                                        String requestUrl = new StringBuilder(baseUrl)
                                                .append("&page=").append(page + 1)
                                                .append("&num=").append(10)
                                                .append(MyApplication.getDeviceIdRequestParam())
                                                .toString();
                                        try{
                                            InputStream is = HttpConnection.urlConnection(requestUrl);
                                            Element item_list = XmlParser.LoadXmlDocument(is).getDocumentElement();
                                            // Any network or parse exception leaves the result
                                            // null, and onPostExecute then removes the footer,
                                            // ending paging for this list.
                                            tmpBundleInfo = parseCustomSearchList(item_list);
                                            is.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return tmpBundleInfo;
                                    }
                                    @Override
                                    protected void onPostExecute(CustomSearchData result) {
                                        if (result != null) {
                                            updateCustomSearchLayout(listView, adapter, footer, result, page + 1, baseUrl);
                                        } else {
                                            // FooterViewを削除する
                                            listView.removeFooterView(footer);
                                        }
                                    }
                                }.execute();
                            } catch (java.util.concurrent.RejectedExecutionException e) {
                                // この時点では処理中のタスクがある可能性があるので例外が発生する可能性がある
                            }
                        }
                    }
                }
            });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                    // Taps on the header (added without data) return null here and are ignored.
                    final CustomSearchItem item = (CustomSearchItem) parent.getItemAtPosition(position);
                    if (item != null) {
                        // scrollFlag is set before navigating so repeated taps do not start a
                        // second navigation. Taps are also blocked while progressDialog is
                        // showing.
                        if (scrollFlag == false && (progressDialog == null || progressDialog.isShowing() == false)) {
                            // Locked items ("1") open the market dialog for the list's itemId and
                            // do not navigate.
                            if ("1".equals(item.lockFlag)) {
                                showMarketDetailDialog(customSearchData.itemId);
                            } else {
                                scrollFlag = true;
                                GA.obj().category("UI").action("Select").label("Ranking").send();
                                if ("list".equals(item.target) || "list_custom".equals(item.target)) {
                                    String param = "&" + item.paramName + "=" + item.paramValue + item.getReferrer();
                                    // カテゴリ別記事一覧へ
                                    addParamAndCategorySearch(item.name, param, baseUrl, null, true, false);
                                } else if ("special_top".equals(item.target)) {
                                    // 特集トップへ
                                    showSpecialTop(item.name, item.specilaEventId+item.getReferrer(), true);
                                } else {
                                    showCategoryDetail(item.name, item.categoryId, item.contentId+item.getReferrer(), true);
                                }
                            }
                        }
                    }
                }
            });
        for (final CustomSearchItem item : customSearchData.itemList) {
            adapter.add(item);
        }
        if (customSearchData.tagList != null && customSearchData.tagList.size() > 0) {
            HorizontalScrollView scrollView = new HorizontalScrollView(this);
            scrollView.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            scrollView.setHorizontalScrollBarEnabled(false);
            layout.addView(scrollView);
            LinearLayout tagLayout = new LinearLayout(this);
            tagLayout.setOrientation(LinearLayout.HORIZONTAL);
            scrollView.addView(tagLayout);
            tagLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            tagLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            for (final CustomTagData tagData : customSearchData.tagList) {
                View.OnClickListener listener = null;
                // Locked tags ("1") only open the market dialog.
                if ("1".equals(tagData.lockFlag)) {
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMarketDetailDialog(customSearchData.itemId);
                        }
                    };
                } else {
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (scrollFlag == false && (progressDialog == null
                                                        || progressDialog.isShowing() == false)) {
                                scrollFlag = true;
                                GA.obj().category("UI").action("Select")
                                        .label("Tag").send();
                                String param = "&" + tagData.paramName + "=" + tagData.paramValue;
                                // "area" tags use the area search; all other tags use the category
                                // search with the same baseUrl.
                                if ("area".equals(tagData.target)) {
                                    addParamAndCategoryAreaSearch(tagData.name, param, baseUrl);
                                } else {
                                    addParamAndCategorySearch(tagData.name, param, baseUrl,
                                                              null, true, false);
                                }
                            }
                        }
                    };
                }
                tagLayout.addView(createTagFrame(tagData.name, tagData.color, customSearchData.tagList.size()
                                                 ,listener, tagData.lockFlag));
            }
        }
        listView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this, R.anim.la_translate_appear));
        listView.startLayoutAnimation();
    }

    /**
     * Appends a loaded page to the adapter and arms loading of the next one.
     */
    private void updateCustomSearchLayout(final ListView listView
                                          , final CustomSearchAdapter adapter
                                          , final View footer
                                          , final CustomSearchData customSearchData
                                          , final int page, final String baseUrl) {
        // A page with fewer than 10 items means no further page exists. Paging also stops once
        // page reaches 15, and removing the footer disables the scroll listener's fetch.
        if (customSearchData.itemList.size() < 10 || page >= 15) {
            // FooterViewを削除する
            listView.removeFooterView(footer);
        }
        // Replaces the previous listener so the next fetch asks for page + 1. The old listener's
        // captured page would repeat a request.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }
                @Override
                public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                    if (listView.getFooterViewsCount() > 0 && totalItemCount == firstVisibleItem + visibleItemCount && firstVisibleItem != 0) {
                        if (currentCustomTask == null || currentCustomTask.getStatus() != AsyncTask.Status.RUNNING) {
                            try {
                                currentCustomTask = new AsyncTask<Void, Void, CustomSearchData>() {
                                    @Override
                                    protected CustomSearchData doInBackground(Void... params) {
                                        CustomSearchData tmpBundleInfo = null;
                                        String requestUrl = new StringBuilder(baseUrl)
                                                .append("&page=").append(page + 1)
                                                .append("&num=").append(10)
                                                .append(MyApplication.getDeviceIdRequestParam())
                                                .toString();

                                        try{
                                            InputStream is = HttpConnection.urlConnection(requestUrl);
                                            Element item_list = XmlParser.LoadXmlDocument(is).getDocumentElement();
                                            tmpBundleInfo = parseCustomSearchList(item_list);
                                            is.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return tmpBundleInfo;
                                    }
                                    @Override
                                    protected void onPostExecute(CustomSearchData result) {
                                        if (result != null) {
                                            updateCustomSearchLayout(listView, adapter, footer, result, page + 1, baseUrl);
                                        } else {
                                            // FooterViewを削除する
                                            listView.removeFooterView(footer);
                                        }
                                    }
                                }.execute();
                            } catch (java.util.concurrent.RejectedExecutionException e) {
                                // この時点では処理中のタスクがある可能性があるので例外が発生する可能性がある
                            }
                        }
                    }
                }
            });
        for (final CustomSearchItem item : customSearchData.itemList) {
            adapter.add(item);
        }
    }

    private String getEllipsizeText(String str, int widthLimit, int font_size, int max_lines){
        // The font size is passed through C.spScale before getEllipsizeText2 sets it on the Paint.
        return getEllipsizeText2(str, widthLimit, (int)C.spScale(font_size), max_lines);
    }

    /**
     * Splits str into at most max_lines display lines that each fit widthLimit at font_size, which
     * is set directly as the Paint text size. Text beyond the last line is cut and ends in "…".
     * For example, with max_lines 2, "ABCDEFG" and breakText fitting 5 chars, the result is
     * "ABCDE\nFG".
     */
    private String getEllipsizeText2(String str, int widthLimit, int font_size, int max_lines){
        String[] arr = new String[max_lines];
        Paint p = new Paint();
        int char_size = 0;
        int line = 0;
        String result="";
        p.setTextSize(font_size);
        if(str.indexOf("\n") != -1){
            String[] tmpArr = str.split("\n");
            for(int i=0;i<tmpArr.length;i++) {
                arr[i] = tmpArr[i];
            }
        }else{
            arr[0]= str;
        }

        for(int i=max_lines;i>0;i--){
            line = max_lines-i;
            if(!TextUtils.isEmpty(arr[line])){
                char_size = p.breakText(arr[line],true, widthLimit,null);
                if(char_size != 0 && char_size < arr[line].length()){
                    if(i == 1){
                        // 最終行は末尾を削って省略記号を付ける
                        arr[line] = arr[line].substring(0,char_size-1) + "…";
                        char_size = p.breakText(arr[line],true, widthLimit,null);
                        if(char_size != 0 && char_size < arr[line].length()){
                            arr[line] = arr[line].substring(0,char_size-2) + "…";
                        }
                    }else{
                        // はみ出した部分を次の行へ送る
                        String tmpStr = arr[line].substring(char_size,arr[line].length());
                        arr[line] = arr[line].substring(0,char_size);
                        for(int j=max_lines-1;j>line+1;j--){
                            arr[j] = arr[j-1];
                        }
                        arr[line+1]=tmpStr;
                    }
                }
            }
        }
        // Only non-empty lines after the first are joined, so blank input lines vanish from the
        // result.
        result = arr[0];
        for(int i = 1;i<max_lines;i++){
            if(!TextUtils.isEmpty(arr[i])){
                result += "\n" + arr[i];
            }
        }
        return result;
    }

    AdapterCallback adapterCallback;

    public interface AdapterCallback {
        void updateAdapter();
    }

}
