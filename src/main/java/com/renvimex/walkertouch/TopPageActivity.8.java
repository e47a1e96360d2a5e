package com.renvimex.walkertouch;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * トップページ.
 */
public class TopPageActivity extends ActivityGroup implements MainTabActivity.TabCallback, Animation.AnimationListener {

    public static       int    GRAY_COLOR          = Color.rgb(70, 70, 70);
    /**
     * Shared by all instances: openWeather sets it, and the theater tap handler reads it.
     */
    public static       boolean scrollFlag          = false;

    public static AlertDialog progressDialog = null;

    public static TopWeatherData    weatherData;       // 天気データ

    /**
     * isToday picks both the today/future label and, on tap, the day or month calendar. original
     * must be set whenever this is passed to the bar builder.
     */
    private class TopScheduleData extends TopBarData {
        public String           title;
        public Calendar         calendar;
        public boolean          isToday = false;
        public CalendarDao.ScheduleData original;
    }
    private TopScheduleData _topScheduleData;    // 近日のスケジュール

    private class EventData extends TopBarData {
        public String imageUrl;
        public String title;
        public String categoryId;
        public String contentId;
        public String articleId;
    }
    private EventData _topEventData;             // 注目のイベント

    public class SpecialContentsData extends TopBarData {
        public String imageUrl;
        public String name;             // スペシャル名称
        public String category;
        public String specialId;
        public String target;
        public ArrayList<SpecialTextData> textList = new ArrayList<SpecialTextData>();
    }

    /**
     * pickUpData is null for a category without a PICK_UP element.
     */
    public class MiddleCategoryData {
        public int    backColor;
        public String name;
        public String middleCategoryId;
        public String categoryId;
        public String iconType;
        public String target;
        public String size;
        public PickUpData pickUpData;
    }

    public class UpdTheaterData extends TopBarData {
        public String id;
        public String name;
        public String imageUrl;
        public ArrayList<SpecialTextData> textList = new ArrayList<SpecialTextData>();
    }

    private int      width;
    private int      topBarHeight;
    private Handler  handler;

    private FrameLayout frame;
    private ImageView   topImage;
    private HeaderView  headerView;
    private FrameLayout layout1;

    /**
     * テーマ一覧取得を処理する
     */
    private ArrayList<MiddleCategoryData> getMiddleCategoryList(Element parent, String categoryId, String iconType) {
        // One entry per MIDDLE_CATEGORY; with none, an empty list is returned, never null.
        ArrayList<MiddleCategoryData> dataList = new ArrayList<MiddleCategoryData>();
        NodeList nodeList = parent.getElementsByTagName("MIDDLE_CATEGORY"); // ID,COLOR(背景色),TARGET
        // getElementsByTagName matches descendants at any depth, so nested MIDDLE_CATEGORY
        // elements are listed too, in document order.
        for (int i = 0; i < nodeList.getLength(); ++i) {
            MiddleCategoryData data = new MiddleCategoryData();
            Element element = (Element) nodeList.item(i);
            data.categoryId = categoryId;
            data.iconType   = iconType;
            // A missing ID reads as an empty string, and that value is also copied into pickUpData
            // below.
            data.middleCategoryId = element.getAttribute("ID"); //TODO IDが無い場合
            try {
                // parseColor throws on an unknown color string, and an absent COLOR attribute
                // reads as an empty string, which also throws; both fall back to black.
                data.backColor = Color.parseColor(element.getAttribute("COLOR"));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                data.backColor = Color.BLACK;
            }
            data.target = element.getAttribute("TARGET");

            // NAME カテゴリ名
            Element titleElement = (Element) element.getElementsByTagName("NAME").item(0);
            if(titleElement != null) {
                data.name = titleElement.getFirstChild().getNodeValue();
            } else {
                data.name = "";
            }

            // pickUpData stays null when there is no PICK_UP element, so users of the entry must
            // check it.
            PickUpData pickUpData = null;
            Element pickUpElement = (Element) element.getElementsByTagName("PICK_UP").item(0);
            if(pickUpElement != null) {
                pickUpData = new PickUpData();
                pickUpData.categoryId = categoryId;
                pickUpData.middleCategoryId = data.middleCategoryId;
                pickUpData.contentId = pickUpElement.getAttribute("CONTENT_ID"); //TODO IDが無い場合
                pickUpData.target = pickUpElement.getAttribute("TARGET");

                titleElement = (Element) pickUpElement.getElementsByTagName("TITLE").item(0);   // タイトル
                if(titleElement != null && titleElement.getFirstChild() != null) {
                    pickUpData.title = titleElement.getFirstChild().getNodeValue();
                }

                titleElement = (Element) pickUpElement.getElementsByTagName("TEXT").item(0);
                if(titleElement != null && titleElement.getFirstChild() != null) {
                    pickUpData.text  = titleElement.getFirstChild().getNodeValue();
                }

                titleElement = (Element) pickUpElement.getElementsByTagName("IMAGE").item(0);   // IMAGE URL
                if(titleElement != null) {
                    pickUpData.imageUrl = titleElement.getAttribute("URL");
                }

                titleElement = (Element) pickUpElement.getElementsByTagName("COPYRIGHT").item(0);   // 著作権者
                if(titleElement != null && titleElement.getFirstChild() != null) {
                    pickUpData.copyright = titleElement.getFirstChild().getNodeValue();
                }

                titleElement = (Element) pickUpElement.getElementsByTagName("SPECIAL_SPOT").item(0);   // スポットID
                if(titleElement != null) {
                    pickUpData.specialSpotId = titleElement.getAttribute("ID");
                    // The flag is set whenever the element exists, even without an ID. The spot,
                    // tour and calendar flags are independent, and several can be true at once.
                    pickUpData.specialSpotFlag = true;
                }

                titleElement = (Element) pickUpElement.getElementsByTagName("TOUR").item(0);   // ツアーID
                if(titleElement != null) {
                    pickUpData.tourId = titleElement.getAttribute("ID");
                    pickUpData.tourFlag = true;
                }

                titleElement = (Element) pickUpElement.getElementsByTagName("CALENDAR").item(0);   // イベントID
                if(titleElement != null) {
                    pickUpData.calendarId = titleElement.getAttribute("ID");
                    pickUpData.calendarFlag = true;
                }
            }
            data.pickUpData = pickUpData;

            dataList.add(data);
        }
        return dataList;
    }

    /**
     * タウトップ注目スペシャル.
     */
    private void setSpecialImage(Bitmap bmp, FrameLayout layout2, ProgressBar waitBar, final SpecialContentsData specialData) {
        waitBar.setVisibility(View.GONE);   // プログレスバー消去

        // スペシャル画像追加
        ImageView specialImage = new ImageView(this);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageParams.gravity = Gravity.CENTER;
        specialImage.setLayoutParams(imageParams);
        specialImage.setAdjustViewBounds(true);
        specialImage.setImageBitmap(bmp);
        // The overlay view is added after the image so it lies on top, takes the taps and shows
        // the pressed state from the selector.
        layout2.addView(specialImage);

        View view = new View(this);
        view.setBackgroundResource(R.drawable.normal_white_selector);
        view.setClickable(true);
        layout2.addView(view);

        setSpecialButtonOnClick(view, specialData.name, "color_00", specialData.specialId, null, specialData.target, false);

        specialImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_appear));
    }

    /**
     * 新シアター画像追加、ボタンイベント処理.
     */
    private void setUpdTheaterImage(Bitmap bmp, FrameLayout layout2, ProgressBar waitBar, final UpdTheaterData data) {
        waitBar.setVisibility(View.GONE);

        // シアター画像追加
        ImageView specialImage = new ImageView(this);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageParams.gravity = Gravity.CENTER;
        specialImage.setLayoutParams(imageParams);
        specialImage.setAdjustViewBounds(true);
        specialImage.setImageBitmap(bmp);
        layout2.addView(specialImage);

        View view = new View(this);
        view.setBackgroundResource(R.drawable.normal_white_selector);
        view.setClickable(true);
        layout2.addView(view);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both checks read static state, so scrolling or a progress dialog started from
                // any instance blocks theater taps.
                if (scrollFlag ||
                        (progressDialog != null && progressDialog.isShowing())) {
                    return;
                }
                GA.obj().category("UI").action("Select").label("Yupit_theater").send();
                MainTabActivity.tabActivity.startTheater(data.id);
            }
        });

        specialImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_appear));
    }

    /**
     * 近日のスケジュールの箇所設定.
     */
    public FrameLayout makeTopSchedule(boolean fitTop) {
        log.i("makeTopSchedule " + this._topScheduleData);
        // A null is returned only outside fitTop mode. With fitTop a bar is always built, even
        // without data: it shows schedule_empty, and a tap opens the current month.
        if(fitTop == false && this._topScheduleData == null) {
            return null;
        }
        return makeTopSchedule(_topScheduleData, fitTop);
    }
    /**
     * 日付フォーマット.
     */
    private String calToStr(Calendar date, String format) {
        // Locale.ENGLISH keeps month and day names in English whatever the device language; the
        // time zone is set to the device default explicitly.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(date.getTime());
    }
    /**
     * 近日のスケジュールバー作成.
     */
    public FrameLayout makeTopSchedule(final TopScheduleData topScheduleData, boolean fitTop) {
        // When fitTop is false, topScheduleData and its original must be non-null, since isToday
        // and scheduleCount are read without a check. With fitTop, null data is allowed.
        FrameLayout layout = new FrameLayout(this);
        if(fitTop == false) {
            FrameLayout layoutS = new FrameLayout(this);
            // Multiplying before dividing keeps integer precision: width 1080 gives 1080 * 250 /
            // 480 = 562. Writing 250/480 first would give 0.
            FrameLayout.LayoutParams layoutSParams = new FrameLayout.LayoutParams(
                    width * 250/480,
                    width * 88/480
            );
            layoutSParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            layout.addView(layoutS, layoutSParams);
            ImageView iconImageView = new ImageView(this);
            FrameLayout.LayoutParams layoutSIconParams = new FrameLayout.LayoutParams(
                    (int) C.iosScale(96),
                    (int) C.iosScale(96)
            );
            layoutSIconParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            layoutSIconParams.leftMargin = (int) C.iosScale(8);
            layoutS.addView(iconImageView, layoutSIconParams);

            String text = C.getStr(topScheduleData.isToday ? R.string.schedule_today : R.string.schedule_future);
            TextView textView = new TextView(this);
            textView.setTextColor(Color.rgb(21, 138, 118));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, C.spScale(18.0f) * C.tabletScale());
            textView.setText(text);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            FrameLayout.LayoutParams layoutSTextParams = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT
            );
            layoutSTextParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            // The text starts where the icon ends: icon width 96 plus its left margin 8, both
            // scaled.
            layoutSTextParams.leftMargin = (int) C.iosScale(96) + (int) C.iosScale(8);
            layoutS.addView(textView, layoutSTextParams);

            if(topScheduleData.original.scheduleCount > 1) {
                TextView textView2 = new TextView(this);
                textView2.setTextColor(Color.rgb(21, 138, 118));
                textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, C.spScale(12.0f) * C.tabletScale());
                // Locale.US keeps the count in ASCII digits regardless of device locale.
                textView2.setText(String.format(Locale.US, C.getStr(R.string.schedule_count_format), topScheduleData.original.scheduleCount));
                textView2.setGravity(Gravity.CENTER_VERTICAL);
                FrameLayout.LayoutParams layoutS2TextParams = new FrameLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT
                );
                layoutS2TextParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                layoutS2TextParams.leftMargin = (int) C.iosScale(96) + (int) C.iosScale(8);
                layoutS2TextParams.bottomMargin = (int) C.iosScale(8);
                layoutS.addView(textView2, layoutS2TextParams);
            }
        }
        // The icon is a square of 40/480 of the width, so 90 px at width 1080. The title's left
        // margin equals this width, so the text starts right of the icon.
        int schedulePlanWidth = width * 40/480;
        int schedulePlanHeight = width * 40/480;
        Bitmap bmp = C.loadBitmap(this, R.drawable.icon_plan_mini);
        bmp = Bitmap.createScaledBitmap(bmp, schedulePlanWidth, schedulePlanHeight, true);
        FrameLayout layout1 = new FrameLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                width * 240/480,
                topBarHeight/2
        );
        // With fitTop the title block sits top-left; otherwise it sits top-right, beside the label
        // block on the left.
        if(fitTop == true) {
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        } else {
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        }
        layout.addView(layout1, layoutParams);
        ImageView icon = new ImageView(this);
        icon.setImageBitmap(bmp);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(schedulePlanWidth, schedulePlanHeight);
        iconParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        layout1.addView(icon, iconParams);
        TextView title = new TextView(this);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, C.spScale(14.0f) * C.tabletScale());
        title.setMinLines(1);
        title.setMaxLines(2);
        title.setEllipsize(TruncateAt.END);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        if(topScheduleData != null) {  // 予定があれば表示
            title.setText(topScheduleData.title);
        } else {                        // 予定が無い場合
            title.setText(R.string.schedule_empty);
        }
        FrameLayout.LayoutParams title_layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        title_layoutParams.leftMargin = schedulePlanWidth;
        layout1.addView(title, title_layoutParams);

        TextView contents = new TextView(this);
        contents.setGravity(Gravity.CENTER_VERTICAL);
        contents.setTextColor(GRAY_COLOR);
        contents.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) C.iosScale(20));
        StringBuffer buf = new StringBuffer();
        // 日時・場所はフィールドの近日スケジュールから作成
        if(_topScheduleData != null) {
            if (_topScheduleData.original.allDay) {
                Calendar calendarS = Calendar.getInstance();
                calendarS.setTimeInMillis(_topScheduleData.original.begin.getTimeInMillis());
                Calendar calendarE = Calendar.getInstance();
                // Taking one millisecond off the end makes an end at exactly midnight format as
                // the day before. With begin and end at midnight one day apart, s and e match, so
                // a single date with the all-day label is shown.
                calendarE.setTimeInMillis(_topScheduleData.original.end.getTimeInMillis() - 1);
                String s = C.formatDate(calendarS, 32786);
                String e = C.formatDate(calendarE, 32786);
                buf.append(s);
                // Equal start and end strings mean a one-day event, so only one date is shown.
                if (s.equals(e) == true) {
                    buf.append(" " + C.getStr(R.string.schedule_detail_lable_allday));
                } else {
                    buf.append(" - " + e + " " + C.getStr(R.string.schedule_detail_lable_allday));
                }
            } else {
                Calendar calendarS = Calendar.getInstance();
                calendarS.setTimeInMillis(_topScheduleData.original.begin.getTimeInMillis());
                Calendar calendarE = Calendar.getInstance();
                calendarE.setTimeInMillis(_topScheduleData.original.end.getTimeInMillis());
                // On the same day the end uses a shorter format than the start; across days both
                // ends use the start's format.
                if (DateUtl.isSameDay(calendarS, calendarE) == true) {
                    buf.append(C.formatDate(calendarS, 32787));
                    buf.append(" - " + C.formatDate(calendarE, 1));
                } else {
                    buf.append(C.formatDate(calendarS, 32787));
                    buf.append(" - " + C.formatDate(calendarE, 32787));
                }
            }
            // The location goes on a second line only when it is non-empty; TextUtils.isEmpty also
            // treats null as empty.
            if (TextUtils.isEmpty(_topScheduleData.original.eventLocation) == false) {
                buf.append("\n");
                buf.append(_topScheduleData.original.eventLocation);
            }
            contents.setText(buf.toString());
        }
        FrameLayout.LayoutParams contents_layoutParams = new FrameLayout.LayoutParams(
                width * 240/480,
                topBarHeight/2);
        contents_layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layout.addView(contents, contents_layoutParams);
        final OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                GA.obj().category("UI").action("Select").label("Schedule").send();
                C.uiSoundOK();
                // Only a tap made while fromHomeFlag is false navigates. The Facebook branch
                // clears the flag right away; the calendar branches leave it set.
                if(MyApplication.fromHomeFlag == false) {
                    MyApplication.fromHomeFlag = true;
                    if(topScheduleData != null && topScheduleData.original.isFacebook == true) {
                        MyApplication.fromHomeFlag = false;
                        Account.openFacebookEvent(MainTabActivity.tabActivity, topScheduleData.original.facebookId);
                    } else if (topScheduleData != null && topScheduleData.isToday == true) {
                        MainTabActivity.tabActivity.showDayCalendar(topScheduleData.calendar);
                    } else if(topScheduleData != null) {
                        MainTabActivity.tabActivity.showMonthCalendar(topScheduleData.calendar);
                    } else {    // 登録済スケジュールが無い場合
                        MainTabActivity.tabActivity.showMonthCalendar(Calendar.getInstance());
                    }
                }
            }
        };

        View view = new View(this);
        view.setClickable(true);
        view.setBackgroundResource(R.drawable.normal_white_selector);
        view.setOnClickListener(onClickListener);
        FrameLayout.LayoutParams view_layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Added last, so this full-size view covers the whole bar and receives every tap.
        layout.addView(view, view_layoutParams);

        return layout;
    }

    /**
     * 注目のイベントの箇所設定.
     */
    public FrameLayout makeTopEvent() {
        // No event data means no bar; callers must handle null.
        if(_topEventData == null) {
            return null;
        }
        return makeTopEvent(_topEventData);
    }

    /**
     * 注目のイベントバー作成.
     */
    public FrameLayout makeTopEvent(final EventData topBarData) {
        FrameLayout layout = new FrameLayout(this);

        final FrameLayout layout2 = new FrameLayout(this);
        FrameLayout.LayoutParams layout2Params = new FrameLayout.LayoutParams(
                width * 250/480,
                width * 88/480
        );
        layout2Params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        layout.addView(layout2, layout2Params);
        FrameLayout layoutImage = new FrameLayout(this);
        // This id lets setEventImage find this box with findViewById on layout2. The lookup is per
        // bar, so several bars can share the id.
        layoutImage.setId(R.id.top_event_image);
        int height;
        // This local shadows the width field and holds only the image box width; the bar's own
        // sizes below use this.width explicitly.
        int width;
        // The image box is 4 dp shorter than the bar, so it stays clear of the bar's edges.
        int _17dp = (int)C.dpScale(4F);
        height = this.topBarHeight - _17dp;
        width = (int)C.fwvgaScale(180F);
        FrameLayout.LayoutParams layoutImageParams = new FrameLayout.LayoutParams(width, height);
        layoutImageParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        layout2.addView(layoutImage, layoutImageParams);
        ImageView iconImageView = new ImageView(this);
        iconImageView.setImageResource(R.drawable.a_rep_ic_ev_a);
        FrameLayout.LayoutParams layout2IconParams = new FrameLayout.LayoutParams(
                (int) C.iosScale(96),
                (int) C.iosScale(96)
        );
        layout2IconParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        layout2IconParams.leftMargin = (int) C.iosScale(8);
        layout2.addView(iconImageView, layout2IconParams);
        // プログレスバー
        final ProgressBar waitBar = new ProgressBar(this, null, android.R.attr.progressBarStyleSmallInverse);
        FrameLayout.LayoutParams waitBarParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        waitBarParams.gravity = Gravity.CENTER;
        layoutImage.addView(waitBar, waitBarParams);
        // イベントイメージ
        String imageUrl = topBarData.imageUrl;
        String cacheFileName = C.getImageCacheDirName() + C.getStringDigest(imageUrl);
        HttpConnection.downloadCacheAsync(imageUrl, cacheFileName, new HttpConnection.DownloadFileAsyncListener() {
            // メモリダウンロードモードに
            public void onPrepare(HttpConnection connection) {
                // Memory mode keeps the download in the connection, so onFinish can decode it with
                // getData() instead of reading the cache file.
                connection.setMemoryMode(true);
            }
            // ダウンロード完了通知
            public void onFinish(final HttpConnection connection, int responseCode) {
                if (responseCode == -100 ||
                        responseCode == -99 ||
                        responseCode == 2) {
                    // Both outcomes are applied through handler after 2000 ms, so the wait bar
                    // stays up at least that long after the download ends. Codes other than these
                    // three and 0 post nothing, and the wait bar stays visible.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            Bitmap bmp = C.loadBitmap(TopPageActivity.this, R.drawable.network_error);
                            setEventImage(bmp, layout2, waitBar);
                        }
                    }, 2000);
                } else if (responseCode == 0) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            Bitmap bmp = C.loadBitmapMemory(connection.getData());
                            setEventImage(bmp, layout2, waitBar);

                            // The buffer is purged only after the bitmap has been decoded from it;
                            // moving this above loadBitmapMemory would decode empty data.
                            connection.purgeMemoryData();
                        }
                    }, 2000);
                }
            }
        }, null);
        int topBurPwi = this.width * 40/480;
        int topBurPhi = this.width * 40/480;
        Bitmap bmp = C.loadBitmap(this, R.drawable.icon_event_mini);
        bmp = Bitmap.createScaledBitmap(bmp, topBurPwi, topBurPhi, true);
        FrameLayout layout1 = new FrameLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                this.width * 240/480,
                topBarHeight/2
        );
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        layout.addView(layout1, layoutParams);
        ImageView icon = new ImageView(this);
        icon.setImageBitmap(bmp);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(topBurPwi, topBurPhi);
        iconParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        layout1.addView(icon, iconParams);
        TextView title = new TextView(this);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, C.spScale(14.0f) * C.tabletScale());
        title.setMinLines(1);
        title.setMaxLines(2);
        title.setEllipsize(TruncateAt.END);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        title.setText(topBarData.title);
        FrameLayout.LayoutParams title_layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        title_layoutParams.leftMargin = topBurPwi;
        layout1.addView(title, title_layoutParams);

        TextView contents = new TextView(this);
        contents.setGravity(Gravity.CENTER_VERTICAL);
        contents.setTextColor(GRAY_COLOR);
        contents.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) C.iosScale(20));
        contents.setText("登録中のイベントをチェック");
        contents.setEllipsize(TruncateAt.END);
        contents.setMinLines(1);
        contents.setMaxLines(2);
        FrameLayout.LayoutParams contents_layoutParams = new FrameLayout.LayoutParams(
                this.width * 240/480,
                topBarHeight/2);
        contents_layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layout.addView(contents, contents_layoutParams);

        final EventData final_data = topBarData;

        View view = new View(this);
        view.setClickable(true);
        view.setBackgroundResource(R.drawable.normal_white_selector);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GA.obj().category("UI").action("Select").label("Event").send();
                C.uiSoundOK();
                headerView.updateLeftButton(0);
                showCategoryDetail(final_data.title, final_data.categoryId, final_data.contentId, true);
            }
        });
        FrameLayout.LayoutParams view_layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layout.addView(view, view_layoutParams);

        return layout;
    }

    /**
     * 特定イベント画像追加.
     */
    private void setSpecialEventData(EventData data, int phase) {
        // phase is the row index below the top image; see the margin computed next.
        FrameLayout topEvent = makeTopEvent(data);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, topBarHeight);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Bars stack below the top image, one topBarHeight per phase. With an image height of 400
        // and a bar height of 120, phase 2 gives a margin of 640. topImage must already have
        // layout params with a set height.
        layoutParams.topMargin = topImage.getLayoutParams().height + (phase * topBarHeight);
        frame.addView(topEvent, layoutParams);
    }
    /**
     * イベントイメージ追加.
     */
    private void setEventImage(Bitmap bmp, final FrameLayout layout2, ProgressBar waitBar) {
        waitBar.setVisibility(View.GONE);

        FrameLayout eventImage = (FrameLayout) layout2.findViewById(R.id.top_event_image);
        // 特定イベント画像追加
        ImageView imageView = new ImageView(this);
        // The event image is 4 dp smaller than its box on each axis. This relies on the box's
        // layout params set when it was added in makeTopEvent. If dpScale(4F) gives 8, a 300 x 116
        // box holds a 292 x 108 image.
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                eventImage.getLayoutParams().width - (int)C.dpScale(4F),
                eventImage.getLayoutParams().height - (int)C.dpScale(4F)
        );
        imageParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(imageParams);
        imageView.setImageBitmap(bmp);
        eventImage.addView(imageView);

        // ボタンイベント処理
        View hitView = new View(this);
        hitView.setBackgroundResource(R.drawable.normal_white_selector);
        hitView.setClickable(true);
        eventImage.addView(hitView);
        hitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                C.uiSoundOK();
                GA.obj().category("UI").action("Select").label("Event").send();
                headerView.updateLeftButton(1);
                headerView.updateRightButton(8);
            }
        });
        // The whole box fades in, the tap overlay included.
        eventImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_appear));
    }

    /**
     * 週間天気を表示する.
     */
    public void openWeather() {
        // Setting scrollFlag blocks theater taps until it is cleared again. weatherData is static
        // and must be loaded before this is called.
        scrollFlag = true;
        headerView.updateLeftButton(0);
        showWeeklyWeather(weatherData.item);
    }
}
