package com.renvimex.walkertouch;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class TopPageActivity extends ActivityGroup implements MainTabActivity.TabCallback, Animation.AnimationListener {

    /** 処理中フラグ（多重実行防止） */
    static public boolean scrollFlag = false;

    /** プログレスダイアログ */
    public static AlertDialog progressDialog = null;

    /** 横幅 */
    private int width;

    /** 検索用フレーム */
    private FrameLayout searchFrame;

    /** スレッドUIハンドラ */
    private Handler handler;

    /** @see HeaderView */
    private HeaderView headerView;

    /** 天気データ */
    public static TopWeatherData weatherData;

    /** トピックデータリスト */
    private ArrayList<TopicListItem> currentTopicList;

    //ノーティス ++++++++++++++++++++++++++++++++++++++++++++++++++
    /** ノーティスビュー */
    private View noticeView;

    /**
     * ###ノーティスデータ
     */
    public class NoticeData {

        /** ノーティスID */
        public String noticeId;

        /** タイトル */
        public String title;

        /** 文言 */
        public String text;

        /** Yesボタン名 */
        public String yesButtonName = null;

        /** Noボタン名 */
        public String noButtonName = null;

        /** Yesボタン押下時の遷移URL */
        public String openUrl = null;

        /** ホームタブ新着フラグ */
        public boolean homeNewFlag = false;

        /** MAPタブ新着フラグ */
        public boolean mapNewFlag = false;

        /** カレンダータブ新着フラグ */
        public boolean calendarNewFlag = false;

        /** マーケット新着フラグ */
        public boolean marketNewFlag = false;

        /** イメージ画像URL */
        public String imageUrl;

        /** スペシャルデータ */
        public SpecialData specialData = null;

        /** シアター更新データ */
        public UpdTheaterData updTheaterData = null;
    }

    //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // 映画データ
    private class MovieData extends Object {
        private String genreName; // ジャンル
        private String productionDate; // 制作年
        private String country; // 制作国
        private String runningTimeMinutes; // 上映時間
        private String releaseDate; //上映日
        private String releaseDateText; //上映日文字列
        private String distributor; // 配給
        private String plot; // あらすじ
        private String officialSiteUrl; // 公式ホームページ
        private String copyright; //コピーライト
        private String mp4Url; //mp4ムービーURL
        private boolean onScreenFlag = false;
    }

    private class DetailImageData extends Object {
        private String caption;
        private String url;
    }

    private class TagData extends Object {
        private String name;
        private String id;
    }

    private class DetailInfoData extends Object {
        private String name;
        private String text;
    }

    //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // フィルター検索＊＊＊＊＊
    public void dispFilterSearch(String specialEventId, SpecialTopData.FilterData fd, Runnable dateRun, final CategoryDetailScrollView scrollView) {

        log.i("dispFilterSearch");

        GA.obj()
                .category("UI")
                .action("Select")
                .label("Filter/" + specialEventId + "/" + fd.id)
                .send();

        String categoryBaseUrl = MyApplication.getServerUrl("category_search");
        String url1 = "&special_event_id=" + specialEventId;
        String categoryUrl = categoryBaseUrl + "?ctl=category_search" + url1;

        if ("area".equals(fd.type)) {

            // エリア
            if (!TopPageActivity.scrollFlag) {
                if (TopPageActivity.progressDialog != null && TopPageActivity.progressDialog.isShowing()) {
                    return;
                }
                TopPageActivity.scrollFlag = true;
                String url2 = "&" + fd.paramName + "=" + fd.paramValue;
                addParamAndCategoryAreaSearch(fd.name, url2, categoryUrl);
            }

        } else if ("map".equals(fd.type)) {

            // マップ
            MyApplication.fromHomeFlag = true;
            ((MainTabActivity) getParent()).showMapWordSearch(fd.paramValue);

        } else if ("date".equals(fd.type)) {

            // カレンダー
            handler.post(dateRun);

        } else if ("word".equals(fd.type)) {

            // ワード
            showSearchZone(categoryUrl);

        } else if ("picture".equals(fd.type)) {

            // ピクチャー
            showImageDialog(fd.pictureName, fd.pictureUrl);

        } else if ("item".equals(fd.type)) {

            // 商品明細
            MyApplication.fromHomeFlag = true;
            MainTabActivity.tabActivity.showMarketItemDetail(fd.itemId, false, true);

        } else if ("url_scheme".equals(fd.type)) {

            // URLスキーム
            boolean b = MyApplication.applicationCheckPackage(this, fd.packageName);
            if (b) {
                // パッケージあり→起動
                Uri uri = Uri.parse(fd.urlScheme);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } else {
                // パッケージなし→マーケットへ
                Uri uri = Uri.parse("market://details?id=" + fd.packageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

        } else if ("game".equals(fd.type)) {

            // ミニゲーム
            SpecialTopData.GameData gameData = fd.gameData;

            if (gameData == null) {
                // ゲーム情報がありません
                return;
            }

            boolean b = MyApplication.applicationCheckActivity(this, gameData.activityName);
            if (b) {

                // インテントデータ
                Bundle b2 = new Bundle();
                b2.putString("application", "zeekwat");
                if (PreferenceManager.getWeatherArea() != null) {
                    int temperature = 100;
                    try {
                        temperature = Integer.parseInt(weatherData.item.weatherCodeNative);
                    } catch (Exception e) {
                        // パースエラー
                    }
                    b2.putInt("weather", temperature);
                }
                b2.putString("returnActivity", "com.renvimex.walkertouch.MainTabActivity");

                // アプリ起動
                boolean result = MyApplication.applicationRun(this, gameData.activityName, b2);
                if (result) {

                    // メニュー非表示
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            scrollView.scrollTo(0, width * 3 / 4);
                        }
                    }, 2000);
                    return;

                }

                // アプリ起動失敗→ダウンロード案内
                showDownloadNoticeDialog(gameData);
                return;

            } else {

                // ダウンロード案内
                showDownloadNoticeDialog(gameData);
            }

        } else if ("special_top".equals(fd.type)) {

            // スペシャルトップ
            if (!TopPageActivity.scrollFlag) {
                if (TopPageActivity.progressDialog != null && TopPageActivity.progressDialog.isShowing()) {
                    return;
                }
                TopPageActivity.scrollFlag = true;
                showSpecialTop(fd.nextTitle, fd.special_event_id, true);
            }
        } else {
            // その他
            if (!TopPageActivity.scrollFlag) {
                if (TopPageActivity.progressDialog != null && TopPageActivity.progressDialog.isShowing()) {
                    return;
                }
                TopPageActivity.scrollFlag = true;

                String url2 = "&" + fd.paramName + "=" + fd.paramValue;
                addParamAndCategorySearch(fd.name, url2, categoryUrl, null, true, false);
            }
        }
    }

    /**
     * 有料版案内ダイアログ
     */
    private void showMarketDetailDialog(final String itemId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("確認");
        builder.setMessage("このコンテンツは有料版でお楽しみ頂けます。");
        builder.setPositiveButton("キャンセル", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        builder.setNegativeButton("商品ページへ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                MyApplication.fromHomeFlag = true;
                ((MainTabActivity) getParent()).showMarketItemDetail(itemId, true, true);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FONT.setDialogFontMode((AlertDialog) dialog, 0);
            }
        });
        dialog.show();
    }

    /**
     * 画像表示ダイアログ
     */
    private void showImageDialog(String caption, String imageUrl) {

        final FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(0xFFFFFFFF);

        final WebView web = new WebView(this);
        layout.addView(web);
        web.getLayoutParams().height = C.DEVICE_HEIGHT * 2 / 3;
        C.webViewFix(web);

        final WebSettings settings = web.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        web.setInitialScale(1);

        final ProgressBar progressbar = new ProgressBar(this, null, android.R.attr.progressBarStyleInverse);
        layout.addView(progressbar);
        progressbar.getLayoutParams().width = FrameLayout.LayoutParams.WRAP_CONTENT;
        progressbar.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
        ((FrameLayout.LayoutParams) progressbar.getLayoutParams()).gravity = Gravity.CENTER;

        web.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressbar.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);

                Toast toast = Toast.makeText(TopPageActivity.this, "タッチで拡大・縮小できます。", Toast.LENGTH_SHORT);
                toast.show();
            }
        });
        web.setVisibility(View.INVISIBLE);
        web.loadUrl(imageUrl);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(caption);
        dialog.setView(layout);
        dialog.setNegativeButton("閉じる", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dlg = dialog.create();
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FONT.setDialogFontMode((AlertDialog) dialog, 0);
            }
        });

        dlg.show();
    }

    /**
     * ダウンロード案内ダイアログ
     */
    private void showDownloadNoticeDialog(final SpecialTopData.GameData gameData) {

        // データ追い出し
        NoticeData noticeData = gameData.noticeData;
        final View noticeView = gameData.noticeView;

        if (noticeView == null) {
            return;
        }
        // ダイアログ呼び出し
        ViewGroup group = (ViewGroup) noticeView.getParent();
        if (group != null) {
            group.removeView(noticeView);
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(noticeData.title);
        dialog.setView(noticeView);

        // お知らせ：Yesボタン（無い場合ボタンなし）
        if (noticeData.yesButtonName != null) {
            dialog.setNegativeButton(noticeData.yesButtonName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Uri uri = Uri.parse(gameData.downloadUrl);
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent2);

                }
            });
        }

        // お知らせ：Noボタン（無い場合ボタンなし）
        if (noticeData.noButtonName != null) {
            dialog.setPositiveButton(noticeData.noButtonName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }
        final AlertDialog dialog2 = dialog.create();
        dialog2.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FONT.setDialogFontMode((AlertDialog) dialog, 0);
                ((AlertDialog) dialog2).getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(14);
                ((AlertDialog) dialog2).getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(14);
            }
        });
        dialog2.show();
    }

    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊

    /** サーチボタン押下 */
    private void showSearchZone(final String baseUrl) {

        searchFrame.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(TopPageActivity.this, R.anim.translate_down_in);
        animation.setDuration(300);
        searchFrame.startAnimation(animation);

        // ワード
        final EditText searchText = (EditText) findViewById(R.id.searchWord);
        searchText.setText("");
        searchText.requestFocus();

        // ソフトキーボード表示
        InputMethodManager inputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethod.showSoftInput(searchText, 0);
        searchText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    String word = searchText.getText().toString();
                    if (word != null && word.length() > 0) {
                        // 検索
                        wordSearch(baseUrl, word, false);
                    }
                    return true;
                }
                return false;
            }
        });

        // ワード　サーチボタン
        View btnView = findViewById(R.id.searchButton);
        btnView.getLayoutParams().width = width / 8;
        btnView.getLayoutParams().height = width / 8;

        btnView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String word = searchText.getText().toString();
                if (word == null || word.length() == 0) {
                    // ワード未入力
                    return;
                }
                wordSearch(baseUrl, word, false);
            }
        });

        // ヘッダボタン更新
        headerView.updateLeftButton(-1);
        headerView.updateRightButton(View.GONE);
    }

    /** ワード検索 */
    private void wordSearch(String baseUrl, String searchWord, boolean isLocal) {

        // 処理中またはダイアログ表示中ならキャンセル
        if (TopPageActivity.scrollFlag) {
            return;
        }
        if (TopPageActivity.progressDialog != null && TopPageActivity.progressDialog.isShowing()) {
            return;
        }
        TopPageActivity.scrollFlag = true;

        hideSearchZone();

        StringBuilder sb = new StringBuilder();

        sb.append("&search_word=");
        try {
            sb.append(URLEncoder.encode(searchWord, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            sb.append(searchWord);
        }
        String postUrl = sb.toString();

        addParamAndCategorySearch(searchWord, postUrl, baseUrl, null, true, isLocal);

        if (currentTopicList.size() > 1) {
            // バックボタンあり
            headerView.updateLeftButton(0);
        } else {
            // バックボタンなし
            headerView.updateLeftButton(1);
        }
        headerView.updateRightButton(View.INVISIBLE);

    }

    /** 検索ゾーンを消す */
    private void hideSearchZone() {

        if (searchFrame.getVisibility() == View.VISIBLE) {

            InputMethodManager inputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethod.hideSoftInputFromWindow(searchFrame.getWindowToken(), 0);

            Animation animation = AnimationUtils.loadAnimation(TopPageActivity.this, R.anim.translate_up_out);
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation arg0) {
                    searchFrameClosingFlag = true;
                }
                public void onAnimationRepeat(Animation arg0) {
                }
                public void onAnimationEnd(Animation arg0) {
                    searchFrame.setVisibility(View.GONE);
                    searchFrameClosingFlag = false;
                }
            });
            searchFrame.startAnimation(animation);
        }
    }

    /** 検索ゾーン　クローズ中フラグ */
    private boolean searchFrameClosingFlag;

    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    // 　あらすじ／スペック／ＨＴＭＬ生成など　＊＊＊＊＊＊
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊

    /** detailView */
    private Dialog createDialog(int dialogType, String title, MovieData movieData, ArrayList<DetailImageData> movieImageList, ArrayList<DetailInfoData> detailInfoList) {
        StringBuffer html = new StringBuffer(1024);
        Dialog dialog = null;

        switch (dialogType) {
        case 0:
            { // あらすじ
                WebView webView = new WebView(this);

                C.webViewFix(webView);
                setHTML(webView, html.append("<font size=\"4\">").append(movieData.plot).append("</font>"));
                dialog = createDialog(title, webView);
                break;
            }

        case 1:
            { // スペック

                html.append("<table border=\"1\" cellspacing=\"0\" cellpadding=\"6\" hspace=\"0\" vspace=\"0\" width=\"100%25\">");

                WebView webView = new WebView(this);
                C.webViewFix(webView);

                html.append(makeRow("ジャンル", movieData.genreName));
                if (movieData.productionDate != null) {
                    String productionDate = movieData.productionDate.substring(0, 4);
                    html.append(makeRow("制作年", productionDate));
                }
                html.append(makeRow("制作国", movieData.country));
                html.append(makeRow("配給", movieData.distributor));
                if (movieData.runningTimeMinutes != null) {
                    html.append(makeRow("上映時間", movieData.runningTimeMinutes + "分"));
                }

                setHTML(webView, html.append("</table>"));

                dialog = createDialog(title, webView);
                break;
            }

        case 2:
            { // 画像一覧

                final ScrollView scrollView = new ScrollView(this);
                C.webViewFix(scrollView);

                // HTML文の生成
                WebView webView = new WebView(this);
                C.webViewFix(webView);

                // HTML対応
                StringBuffer sb = new StringBuffer(1024);
                DetailImageData data;

                int pxHeight = (int) (C.getDPScale() * 260.0F);
                for (int i = 0, n = movieImageList.size(); i < n; i++) {
                    data = movieImageList.get(i);
                    sb.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"6\" align=\"center\" width=\"100%25\">");
                    sb.append("<tr><td align=\"center\"><img src=\"" + data.url + "\" style=\"max-width:" + pxHeight + "; max-height:" + pxHeight + ";\"" + "></td></tr>");
                    sb.append("<tr><td>" + data.caption + "</td></tr>");
                    sb.append("</table>");
                    sb.append("<br>");
                }
                setHTML(webView, sb);
                scrollView.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

                // ダイアログ
                dialog = createDialog(title, scrollView);
                break;
            }

        case 3:
            { // 詳細情報
                html.append("<table border=\"1\" cellspacing=\"0\" cellpadding=\"6\" hspace=\"0\" vspace=\"0\" width=\"100%25\">");

                WebView webView = new WebView(this);
                C.webViewFix(webView);

                for (DetailInfoData infoData : detailInfoList) {
                    html.append(makeRow(infoData.name, infoData.text));
                }
                setHTML(webView, html.append("</table>"));

                dialog = createDialog(title, webView);

                break;
            }

        default:
            break;
        }

        return dialog;
    }

    /** ダイアログシンプル生成 */
    private Dialog createDialog(String title, View view) {

        view.setBackgroundResource(R.drawable.category_back);

        // ダイアログ
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setView(view);
        dialog.setNegativeButton("閉じる", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dlg = dialog.create();

        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FONT.setDialogFontMode((AlertDialog) dialog, 0);
            }
        });

        return dlg;
    }

    /** Web HTMLの追加 */
    private static void setHTML(WebView webView, StringBuffer sb) {

        webView.setBackgroundColor(Color.argb(0, 0, 0, 0));

        if (sb.toString().indexOf("<html>") == -1) {

            String headHeader = "";
            sb.insert(0, "<body>");

            StringBuilder html = new StringBuilder();
            html.append("<html><head>");
            html.append("<meta http-equiv=\"content-type\" content=\"text/html;charset=UTF-8\"></meta>");
            html.append(headHeader);
            html.append("</head>");
            sb.insert(0, html.toString());
            sb.append("</body></html>");

        }

        String url = "file:///android_asset/detail_view/";
        webView.loadDataWithBaseURL(url, sb.toString(), "text/html", "utf-8", null);
    }

    private static void setHTML2(WebView webView, StringBuffer sb) {

        webView.setBackgroundColor(Color.argb(0, 0, 0, 0));

        if (sb.toString().indexOf("<html>") == -1) {

            String headHeader = "";
            sb.insert(0, "<body bgcolor=\"#ffffff\">");

            StringBuilder html = new StringBuilder();
            html.append("<html><head>");
            html.append("<meta http-equiv=\"content-type\" content=\"text/html;charset=UTF-8\"></meta>");
            html.append(headHeader);
            html.append("</head>");
            sb.insert(0, html.toString());
            sb.append("</body></html>");

        }

        String url = "file:///android_asset/detail_view/";
        webView.loadDataWithBaseURL(url, sb.toString(), "text/html", "utf-8", null);
    }

    private static StringBuffer makeRow(String a, String b) {

        StringBuffer sb = new StringBuffer(128);
        if (b == null) {
            return sb;
        } else if (b.length() == 0) {
            return sb;
        }

        sb.append("<tr><td width=\"30%\">");
        sb.append(a);
        sb.append("</td><td>");
        sb.append(b);
        sb.append("</td></tr>");
        return sb;
    }

    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊

    /** タグクリック時のカテゴリ検索 */
    private void onTagClick(TagData tagData, String categoryId, String contentId) {

        StringBuilder sb = new StringBuilder();

        sb.append(MyApplication.getServerUrl("category_search"));
        sb.append("?ctl=category_search");

        if (tagData.id == null) {
            // 親

            sb.append("&category_id=");
            sb.append(categoryId);
            sb.append("&content_id=");
            sb.append(contentId);
            sb.append("&news_f=1");

        } else {

            // タグ子
            sb.append("&category_id=");
            sb.append(categoryId);
            sb.append("&tag_id=");
            sb.append(tagData.id);
        }
        String catUrl = sb.toString();
        String param = "&page=1&num=" + 10 + MyApplication.getDeviceIdRequestParam();
        String postUrl = catUrl + param;

        categorySearch(postUrl, tagData.name, "color_07", 0, false, 1, catUrl, true);

    }

}
