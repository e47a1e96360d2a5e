package com.renvimex.walkertouch;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TopPageActivity extends ActivityGroup implements MainTabActivity.TabCallback, Animation.AnimationListener {


    private FrameLayout layout1;
    private LinearLayout _tabLayout;

    private ArrayList<TopicListItem> currentTopicList;

    private static ArrayList<CategoryData> categoryList = new ArrayList<TopPageActivity.CategoryData>();
    private boolean dataLoadEndFlag = false;

    private Handler handler;

    public class CategoryData {
        public ArrayList<MiddleCategoryData> middleCategoryList = null;
        public boolean isTop;
        public int scrollPos;
        public String name;
        public String screenName;
        public String icon;
        public String categoryId;
        public String url;
        public String type;
        public MyApplication.HEADLINE_CELLITEM cells[];
        public String tabName;
        public int tabColor;
        public String defaultIconType;
        public boolean schedule_cell_exist;
    }

    private void createBottomTab() {

        float labelRatio = 0.8f;
        float iconRatio = 0.7f;
        _tabLayout.removeAllViews();
        final int labelPadding = 0;
        final int labelHeightOrg = _tabLayout.getLayoutParams().height;
        final int tabLayoutHeight = _tabLayout.getLayoutParams().height;

        final int iconWidth = (int) (labelHeightOrg * iconRatio);
        final int iconHeight = (int) (tabLayoutHeight * iconRatio);


        final int labelHeight = tabLayoutHeight - iconHeight;
        final float textSize = labelHeight * labelRatio;

        LinearLayout ll;

        LinearLayout tabLL;
        LinearLayout.LayoutParams lp;
        LinearLayout.LayoutParams ll_params;
        int textColor = Color.rgb(136, 136, 136);
        TextView label;

        // カレンダー
        ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        View calendar = new View(this);
        calendar.setBackground(C.makeSimpleSelector(R.drawable.top_icon_calendar, R.drawable.top_icon_calendar_on));
        calendar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GA.obj().category("BottomTab").action("Select").label("Calendar").send();
                C.uiSoundOK();
                MainTabActivity.tabActivity.openCalendar();
            }
        });
        ll_params = new LinearLayout.LayoutParams(iconWidth, iconHeight);
        ll_params.gravity = Gravity.CENTER_HORIZONTAL;
        ll.addView(calendar, ll_params);
        label = new TextView(this);
        FONT.setTextFontMode(label, Typeface.NORMAL);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        label.setTextColor(textColor);
        label.setGravity(Gravity.CENTER);
        label.setText(R.string.bottom_tab_calendar);
        label.setPadding(labelPadding, 0, labelPadding, 0);
        label.setSingleLine(true);
        label.setEllipsize(TextUtils.TruncateAt.END);
        ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, labelHeight);
        ll_params.gravity = Gravity.CENTER_HORIZONTAL;
        ll.addView(label, ll_params);

        tabLL = ll;
        lp = new LinearLayout.LayoutParams(0, tabLayoutHeight);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.weight = 1.0f;
        _tabLayout.addView(tabLL, lp);

        // Facebook
        if (!TextUtils.isEmpty(MyApplication.systemConfig.Facebook_package) &&
            !TextUtils.isEmpty(MyApplication.systemConfig.Facebook_url)) {

            ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.VERTICAL);
            View facebook = new View(this);
            facebook.setBackground(C.makeSimpleSelector(R.drawable.top_icon_fb, R.drawable.top_icon_fb_on));
            facebook.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GA.obj().category("BottomTab").action("Select").label("Facebook").send();
                    C.uiSoundOK();
                    MainTabActivity.tabActivity.openFacebook();
                }
            });
            ll_params = new LinearLayout.LayoutParams(iconWidth, iconHeight);
            ll_params.gravity = Gravity.CENTER_HORIZONTAL;
            ll.addView(facebook, ll_params);
            label = new TextView(this);
            FONT.setTextFontMode(label, Typeface.NORMAL);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            label.setTextColor(textColor);
            label.setGravity(Gravity.CENTER);
            label.setText(R.string.bottom_tab_facebook);
            label.setPadding(labelPadding, 0, labelPadding, 0);
            label.setEllipsize(TextUtils.TruncateAt.END);

            ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, labelHeight);
            ll_params.gravity = Gravity.CENTER_HORIZONTAL;
            ll.addView(label, ll_params);

            tabLL = ll;
            lp = new LinearLayout.LayoutParams(0, tabLayoutHeight);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.weight = 1.0f;
            _tabLayout.addView(tabLL, lp);
        }

        // マップ
        ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        View map = new View(this);
        map.setBackground(C.makeSimpleSelector(R.drawable.top_icon_map, R.drawable.top_icon_map_on));
        map.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GA.obj().category("BottomTab").action("Select").label("Map").send();
                C.uiSoundOK();
                MainTabActivity.tabActivity.openMap();
            }
        });
        ll_params = new LinearLayout.LayoutParams(iconWidth, iconHeight);
        ll_params.gravity = Gravity.CENTER_HORIZONTAL;
        ll.addView(map, ll_params);
        label = new TextView(this);
        FONT.setTextFontMode(label, Typeface.NORMAL);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        label.setTextColor(textColor);
        label.setGravity(Gravity.CENTER);
        label.setText(R.string.bottom_tab_map);
        label.setPadding(labelPadding, 0, labelPadding, 0);
        label.setEllipsize(TextUtils.TruncateAt.END);

        ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, labelHeight);
        ll_params.gravity = Gravity.CENTER_HORIZONTAL;
        ll.addView(label, ll_params);

        tabLL = ll;
        lp = new LinearLayout.LayoutParams(0, tabLayoutHeight);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.weight = 1.0f;
        _tabLayout.addView(tabLL, lp);

        // SOS
        ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        View sos = new View(this);
        sos.setBackground(C.makeSimpleSelector(R.drawable.top_icon_sos, R.drawable.top_icon_sos_on));
        sos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GA.obj().category("BottomTab").action("Select").label("Emergency").send();
                C.uiSoundOK();
                MainTabActivity.tabActivity.openEmergency();
            }
        });
        ll_params = new LinearLayout.LayoutParams(iconWidth, iconHeight);
        ll_params.gravity = Gravity.CENTER_HORIZONTAL;
        ll.addView(sos, ll_params);
        label = new TextView(this);
        FONT.setTextFontMode(label, Typeface.NORMAL);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        label.setTextColor(textColor);
        label.setGravity(Gravity.CENTER);
        label.setText(R.string.bottom_tab_emergency);
        label.setPadding(labelPadding, 0, labelPadding, 0);
        label.setEllipsize(TextUtils.TruncateAt.END);

        ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, labelHeight);
        ll_params.gravity = Gravity.CENTER_HORIZONTAL;
        ll.addView(label, ll_params);

        tabLL = ll;
        lp = new LinearLayout.LayoutParams(0, tabLayoutHeight);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.weight = 1.0f;
        _tabLayout.addView(tabLL, lp);

        // point
        ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        View picon = new View(this);
        picon.setBackground(C.makeSimpleSelector(R.drawable.point_icon, R.drawable.point_icon_on));
        picon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GA.obj().category("BottomTab").action("Select").label("Point").send();
                C.uiSoundOK();
                MainTabActivity.tabActivity.point_dialog();
            }
        });
        ll_params = new LinearLayout.LayoutParams(iconWidth, iconHeight);
        ll_params.gravity = Gravity.CENTER_HORIZONTAL;
        ll.addView(picon, ll_params);
        label = new TextView(this);
        FONT.setTextFontMode(label, Typeface.NORMAL);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        label.setTextColor(textColor);
        label.setGravity(Gravity.CENTER);
        label.setText(R.string.bottom_tab_point);
        label.setPadding(labelPadding, 0, labelPadding, 0);
        label.setEllipsize(TextUtils.TruncateAt.END);
        ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, labelHeight);
        ll_params.gravity = Gravity.CENTER_HORIZONTAL;
        ll.addView(label, ll_params);

        tabLL = ll;
        lp = new LinearLayout.LayoutParams(0, tabLayoutHeight);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.weight = 1.0f;
        _tabLayout.addView(tabLL, lp);
    }


    private void runUrlSchemeTask() {
        boolean task = MainTabActivity.tabActivity.go_showTopCategoryDetailFromMyroom();
        if (!task) {
            if (MainTabActivity.urlSchemeTask != null) {
                MainTabActivity.urlSchemeTask.run();
                MainTabActivity.urlSchemeTask = null;
            }
        }
    }

    private void action_word_search(String query) {
        String category_search_url = MyApplication.getServerUrl("category_search");
        category_search_url += "?ctl=action_search";

        StringBuilder url = new StringBuilder(category_search_url);
        try {
            url.append("&query=" + URLEncoder.encode(query, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        categorySearch(url.toString(), "", currentTopicList.get(0).getColor(),
                0, false, 1, url.toString(), true, false);
    }

    //
    // URL Scheme でアプリ機能へのアクセス
    // return: 最後に画面に表示したかどうか
    //
    public boolean showUrlScheme(Intent intent) {
        Uri uri = intent.getData();
        String scheme;
        String page = "";
        String query = "";
        if (uri != null) {
            scheme = uri.getScheme();
            if (!TextUtils.isEmpty(scheme)) {
                String host = "";
                if (scheme.equals("zeekwatmm")) {
                    host = uri.getHost();
                    page = uri.getQueryParameter("page");
                    query = uri.getQueryParameter("query");
                    if (TextUtils.isEmpty(host)) {
                        host = "web";
                    }
                } else if (scheme.equals("http") || scheme.equals("https")) {
                    host = "browser";
                    page = uri.toString();
                }

                if (host.equals("search") && !TextUtils.isEmpty(query)) {
                    action_word_search(query);
                    return true;
                }

                if (host.equals("top") && !TextUtils.isEmpty(page)) {
                    disp_category_page(page);
                    return false;
                }
                if (host.equals("calendar")) {
                    if (!TextUtils.isEmpty(page)) {
                        if (page.length() == 6) {
                            page += "01";
                        }
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
                        try {
                            Date date = dateFormat.parse(page);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            MainTabActivity.tabActivity.showMonthCalendar(calendar);
                        } catch (ParseException e) {
                            MainTabActivity.tabActivity.openCalendar();
                        }
                    } else {
                        MainTabActivity.tabActivity.openCalendar();
                    }
                    return false;
                }
                if (host.equals("day")) {
                    Calendar calendar = Calendar.getInstance();
                    if (!TextUtils.isEmpty(page)) {
                        if (page.length() == 6) {
                            page += "01";
                        }
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
                        try {
                            calendar.setTime(dateFormat.parse(page));
                        } catch (ParseException e) {
                        }
                    }
                    MainTabActivity.tabActivity.showDayCalendar(calendar);
                    return false;
                }

                if (host.equals("map")) {
                    MainTabActivity.tabActivity.openMap();
                    return false;
                }
                if (host.equals("emergency")) {
                    MainTabActivity.tabActivity.openEmergency();
                    return false;
                }
                if (host.equals("facebook")) {
                    MainTabActivity.tabActivity.openFacebook();
                    return false;
                }
                if (host.equals("gallery")) {
                    MainTabActivity.tabActivity.openGallery();
                    return false;
                }
                if (host.equals("weather")) {
                    MainTabActivity.tabActivity.openWeather();
                    return false;
                }
                if (host.equals("login")) {
                    MainTabActivity.tabActivity.showLoginConfig(new ConfigView.Callback() {
                        @Override
                        public void onUserRequest() {
                        }

                        @Override
                        public void onClose() {
                        }
                    });
                    return false;
                }
                if (host.equals("web") && !TextUtils.isEmpty(page)) {
                    MyApplication.CONTENTS_DATA cd = new MyApplication.CONTENTS_DATA();
                    cd.url = page;
                    cd.type = "webcontents";
                    cd.transition = "slide";
                    if ("1".equals(uri.getQueryParameter("vib"))) {
                        cd.view_in_browser = true;
                    } else {
                        cd.view_in_browser = false;
                    }
                    ArrayList<TopPageActivity.CategoryData> cat_list = TopPageActivity.categoryList;
                    if (cat_list != null) {
                        for (CategoryData cat : cat_list) {
                            if (cat.cells != null) {
                                for (MyApplication.HEADLINE_CELLITEM cell : cat.cells) {
                                    MyApplication.CONTENTS_DATA cont = cell.contents;
                                    if (    cont != null &&
                                            cont.type != null &&
                                            cont.type.equals("web") &&
                                            cont.url != null &&
                                            cont.url.equals(page)
                                    ) {
                                        HomeContentsView.disp_site(cont.url, cell);
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                    MyApplication.dispContents(MainTabActivity.tabActivity, cd);
                    return false;
                }
                if (host.equals("browser") && !TextUtils.isEmpty(page)) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(page));
                        MainTabActivity.tabActivity.startActivity(i);
                        return true;
                    } catch (ActivityNotFoundException e1) {
                        return false;
                    }
                }
                if (host.equals("addpoint")) {
                    String point = uri.getQueryParameter("point");
                    if (!TextUtils.isEmpty(point)) {
                        Account.addPoint(this, Integer.valueOf(point),
                                false, new Account.AddPointListener() {

                                    @Override
                                    public void onFinish() {
                                    }

                                    @Override
                                    public void onFailed(String error_msg) {
                                    }
                                });
                    }
                }
            }
        }
        return false;
    }


    public boolean getDataLoadEndFlag() {
        return dataLoadEndFlag;
    }

    public boolean isSameEvent(String name, String categoryId) {
        if (currentTopicList == null || currentTopicList.size() <= 0) {
            return false;
        }
        TopicListItem item = currentTopicList.get(currentTopicList.size() - 1);
        if (item.getText().equals(name) && item.getColor().equals(
                getColorFromCategoryId(categoryId))) {
            return true;
        }
        return false;
    }

    private void new_top_tutorial(final Runnable finish_task) {
        final Activity activity = MainTabActivity.tabActivity;
        Window w = activity.getWindow();

        final FrameLayout overlayLayout = new FrameLayout(activity);
        overlayLayout.setBackgroundColor(Color.argb(192, 0, 0, 0));
        ViewGroup.LayoutParams layout_params = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        w.addContentView(overlayLayout, layout_params);

        TextView tv = new TextView(activity);
        tv.setText("\u5de6\u53f3\u306b\u30b9\u30ef\u30a4\u30d7\u3057\u3066\n\u30b8\u30e3\u30f3\u30eb\u3092\u5207\u308a\u66ff\u3048\u3089\u308c\u308b\u3088\u3046\u306b\u306a\u308a\u307e\u3057\u305f\n\n\u4e0a\u306e\u30bf\u30d6\u3092\u30bf\u30c3\u30c1\u3057\u3066\u3082\u5207\u308a\u66ff\u3048\u3089\u308c\u307e\u3059");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, C.fhdScale(45));
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, C.DEVICE_HEIGHT /
            2);
        lp.gravity = Gravity.TOP | Gravity.CENTER;
        overlayLayout.addView(tv, lp);
        // swallow taps until the hint is shown
        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        final Runnable finishRunnable = new Runnable() {

            @Override
            public void run() {
                log.i("new_top_tutorial finish");
                PreferenceManager.setNewTutorialEndFlag(true);
                ViewGroup parent = (ViewGroup) overlayLayout.getParent();
                parent.removeView(overlayLayout);
                if (finish_task != null) {
                    handler.postDelayed(finish_task, 100);
                }
            }
        };
        final Runnable showHintRunnable = new Runnable() {

            @Override
            public void run() {
                int BND_DIST = (int) C.iosScale(88);
                int FLICK_BND_WIDTH = (int) C.iosScale(88);
                int FLICK_BND_HEIGHT = BND_DIST;

                int FLICK_YUBI_WIDTH = (int) C.iosScale(300);
                int FLICK_YUBI_HEIGHT = (int) C.iosScale(181);

                // the swipe runs from the right quarter to the left quarter of the screen
                float bnd_left = C.DEVICE_WIDTH / 4.0f * 3.0f;
                float bnd_right = C.DEVICE_WIDTH / 4.0f;

                float line_y = C.DEVICE_HEIGHT * 0.5f;

                float bnd_top = line_y;

                // flick アイコン
                ImageView flickIV = new ImageView(activity);
                flickIV.setImageResource(R.drawable.flick);
                FrameLayout.LayoutParams flickParam =
                    new FrameLayout.LayoutParams(
                        FLICK_BND_WIDTH,
                        FLICK_BND_HEIGHT);
                flickParam.leftMargin = (int) (bnd_left - FLICK_BND_WIDTH);
                flickParam.topMargin = (int) bnd_top;
                overlayLayout.addView(flickIV, flickParam);

                // 指
                ImageView yubiIV = new ImageView(activity);
                yubiIV.setImageResource(R.drawable.i_top_yubi);
                FrameLayout.LayoutParams yubiParam =
                    new FrameLayout.LayoutParams(
                        FLICK_YUBI_WIDTH,
                        FLICK_YUBI_HEIGHT);

                overlayLayout.addView(yubiIV, yubiParam);

                // move first pos
                float yubi_py = line_y - FLICK_YUBI_HEIGHT + (FLICK_BND_HEIGHT * 0.8f);
                float from_x = bnd_left - FLICK_YUBI_WIDTH;
                float to_x = bnd_right - FLICK_YUBI_WIDTH;

                final TranslateAnimation ani_yubi = new TranslateAnimation(from_x, to_x, yubi_py, yubi_py);
                ani_yubi.setDuration(1000);
                ani_yubi.setRepeatCount(-1);
                yubiIV.startAnimation(ani_yubi);

                float len = C.iosScale(88);
                float animation_move_distance_x = (bnd_left - bnd_right + len) / C.iosScale(88);
                ScaleAnimation ani_bg = new ScaleAnimation(
                    1f, animation_move_distance_x,
                    1f, 1f,
                    len, len / 2);

                ani_bg.setDuration(1000);
                ani_bg.setRepeatCount(Animation.INFINITE);
                flickIV.startAnimation(ani_bg);

                overlayLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        overlayLayout.setOnClickListener(null);
                        AlphaAnimation animation = new AlphaAnimation(1, 0);
                        animation.setDuration(500);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                overlayLayout.setVisibility(View.GONE);
                                handler.postDelayed(finishRunnable, 100);
                            }
                        });
                        overlayLayout.startAnimation(animation);
                    }
                });
            }
        };

        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                handler.postDelayed(showHintRunnable, 100); // 0.1秒後に
            }
        });
        overlayLayout.startAnimation(animation);
    }

    private boolean isNoticeRead(String id) {
        String str = PreferenceManager.getNoticeIds();
        if (str == null)
            return false;

        String[] ids = str.split(",");
        for (String s : ids)
            if (s.equals(id))
                return true;

        return false;
    }

}
