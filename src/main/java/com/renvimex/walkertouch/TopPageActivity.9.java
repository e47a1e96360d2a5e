package com.renvimex.walkertouch;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import java.util.ArrayList;

/**
 * Top page that switches between category pages, each with a row of middle-category buttons and a
 * matching row of pick-up frames. Sizes throughout are scaled from a 480-pixel-wide layout by the
 * screen width.
 */
public class TopPageActivity extends ActivityGroup implements MainTabActivity.TabCallback, Animation.AnimationListener {
    public static TopWeatherData weatherData;

    private Handler handler;
	private int width;
    private int buttonHeight;

    public static boolean scrollFlag = false;
    
    private ArrayList<TopicListItem> topicList;
   
    private CustomHorizontalScrollView categoryScrollView;
    private HorizontalScrollView childScrollView;
    private LinearLayout categoryContainer;
    private LinearLayout childContainer;

    private ImageView selectIcon;
    private int selectCategoryIndex;
    private int selectResource;
    private FrameLayout middleFrame;

    public static AlertDialog progressDialog=null;

    private static ArrayList<CategoryData> categoryList = new ArrayList<CategoryData>();

    private boolean categoryPageChanging;
    private View arrow;
    private boolean categoryArrowAnimationFlag;

    private int pickUpIndex;
    private boolean autoPickUpMoveFlag;
    private UpdatePickUpTask updatePickUpTask;

    
    private ArrayList<MiddleCategoryData> currentMiddleCategoryList;

    private ImageView categoryArrowImage;

    private Animation appearAnimation;
    private Animation disappearAnimation;



    public static class CategoryTextData {
        public String firstText;
        public String secontText;
        public int inColor;
        public int outColor;
        public float topWidth;
        public float topHeight;
        public String topText;
        public int topFontSizeSp;
        public int fontSizeSp;
        public float totalWidth;
    }

    public class MiddleCategoryData {
        public int backColor;
        public String categoryId;
        public String iconType;
        public String middleCategoryId;
        public String name;
        public PickUpData pickUpData;
        public String size;
        public String target;
    }

    public class CategoryData {
        public String categoryId;
        public MyApplication.HEADLINE_CELLITEM[] cells;
        public String defaultIconType;
        public String icon;
        public boolean isTop;
        public String name;
        public boolean schedule_cell_exist;
        public String screenName;
        public int scrollPos;
        public int tabColor;
        public String tabName;
        public String type;
        public String url;
        public ArrayList<MiddleCategoryData> middleCategoryList = null;
    }


    //ウェザーリボン
    public static class WeatherViews {
        FrameLayout weatherFirstView;
        LinearLayout topWeatherContainer;
        View weatherCoverView;
        FrameLayout weatherItemView;
        RibbonButton rightButton;
    }

    public FrameLayout makeWeatherLeft() {
        FrameLayout ret = new FrameLayout(this);
        ret.setId(R.id.top_weather_layout);

        //Set tag
        WeatherViews views = new WeatherViews();
        ret.setTag(views);

        //LinearLayout
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Sized from the 480-wide layout. Width 1080 gives 562 by 198.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            width * 250 / 480, width * 88 / 480);
        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        ret.addView(linearLayout, lp);
        views.topWeatherContainer = linearLayout;

        //ItemView.
        FrameLayout weatherItemView = new FrameLayout(this);
        weatherItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while scrolling or while the progress dialog is showing.
                if(scrollFlag==true)return;
                if(progressDialog!=null&&progressDialog.isShowing())return;
                C.uiSoundOK();
                openWeather();
            }
        });
        views.weatherItemView = weatherItemView;

        //First View
        FrameLayout weatherFirstView = new FrameLayout(this);
        weatherFirstView.setBackgroundResource(R.drawable.i_top_weather);
        lp = new FrameLayout.LayoutParams(
            width * 240 / 480, width * 81 / 480);
        lp.gravity = Gravity.CENTER;
        ret.addView(weatherFirstView, lp);
        views.weatherFirstView = weatherFirstView;

        //Cover view over the whole frame
        View coverView = new View(this);
        // Added last with default match-parent params, so it lies over the whole frame and takes
        // touches first.
        ret.addView(coverView);
        coverView.setBackgroundResource(R.drawable.normal_white_selector);
        setWeatherClick(coverView);
        views.weatherCoverView = coverView;

        return ret;
    }

    public void updateWeatherView(View view) {
        // The tag must be the WeatherViews set in makeWeatherLeft.
        WeatherViews views = (WeatherViews) view.getTag();
        String weatherArea = PreferenceManager.getWeatherArea();
        // With no area chosen, the first view and its cover stay in place of the weather item.
        if (weatherArea == null) {
            //No area yet. Show first view
            views.weatherFirstView.setVisibility(View.VISIBLE);
            views.topWeatherContainer.setVisibility(View.GONE);
        }
        else {
            views.weatherFirstView.setVisibility(View.GONE);
            views.weatherCoverView.setVisibility(View.GONE);
            views.topWeatherContainer.setVisibility(View.VISIBLE);
            // Clearing first detaches the item view, so it can be added again on every update.
            views.topWeatherContainer.removeAllViews();
            views.topWeatherContainer.addView(views.weatherItemView);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                width * 240 / 480, width * 88 / 480);
            lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            views.weatherItemView.setLayoutParams(lp);
            // weatherData must already be loaded when an area is set.
            WeatherManager.createWeatherItem(this, views.weatherItemView,
                weatherData.item, true, true, weatherData.strDate);

            //RIBBON
            lp = new LinearLayout.LayoutParams(
                width * 88 / 480, width * 88 / 480);
            lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            // Width 480 gives 250, the same width as the container.
            int realWidth = width * 250 / 480;
            if (views.weatherCoverView != null) {
                views.weatherCoverView.getLayoutParams().width = realWidth;
            }
        }
    }

    //Splits the name into a large first character and up to two lines, and measures them
    public static CategoryTextData getTextData(String text, int inColor, int outColor,
                                               int topFontSizeSp, int fontSizeSp) {
        CategoryTextData ret = new CategoryTextData();
        ret.inColor = inColor;
        ret.outColor = outColor;
        ret.topFontSizeSp = topFontSizeSp;
        ret.fontSizeSp = fontSizeSp;

        String[] texts;

        // Spaces take priority over newlines, and only the first two pieces are used. A null text
        // throws.
        if (text.contains(" ")) {
            texts = text.split(" ");
        }
        else if (text.contains("\n")) {
            texts = text.split("\n");
        }
        else {
            // Without separators, text longer than five characters is split after the fifth.
            // "abcdefgh" becomes "abcde" and "fgh".
            if (text.length() > 5) {
                texts = new String[]{
                    text.substring(0, 5),
                    text.substring(5, text.length())
                };
            }
            else {
                texts = new String[]{text};
            }
        }

        // An empty first piece, as with a leading space, leaves no large first character.
        if (TextUtils.isEmpty(texts[0])) {
            ret.topText = "";
            ret.firstText = "";
        }
        else {
            // The first character is drawn in the larger top font, and the rest of the piece
            // follows it.
            ret.topText = texts[0].substring(0, 1);
            ret.firstText = texts[0].substring(1, texts[0].length());
        }

        ret.secontText = null;
        if (texts.length > 1) {
            ret.secontText = texts[1];
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(C.spScale(topFontSizeSp));
        ret.topWidth = paint.measureText(ret.topText);
        // The advance width of a full-width character is used as the height of the large
        // character.
        ret.topHeight = paint.measureText("\u3042");

        paint.setTextSize(C.spScale(fontSizeSp));
        float firstWidth = paint.measureText(ret.firstText);
        // Integer arithmetic, so a size of 15 gives 20.
        float pad = fontSizeSp * 4 / 3;
        float firstLine = firstWidth + pad;
        float secondLine;
        if (texts.length > 1) {
            secondLine = paint.measureText(ret.secontText) + pad;
        }
        else {
            secondLine = 0.0f;
        }
        // The large character's width plus the wider of the two lines.
        ret.totalWidth = ret.topWidth + (firstLine > secondLine ? firstLine : secondLine);

        return ret;
    }


    //カテゴリーオンクリックリスナーの設定
    private void setCategoryOnclickListner(final ImageView scrollIcon, final int index,
                                           final int selectResource, final int defaultResource,
                                           final boolean autoFlag) {
        //タッチイベント
        scrollIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Analytics labels exist only for indexes 0 to 4. Other indexes send nothing but
                // still switch.
                switch (index) {
                    case 0:
                        GA.obj().category("UI").action("Select").label("Special").send();
                        break;
                    case 1:
                        GA.obj().category("UI").action("Select").label("News").send();
                        break;
                    case 2:
                        GA.obj().category("UI").action("Select").label("Movie").send();
                        break;
                    case 3:
                        GA.obj().category("UI").action("Select").label("Event").send();
                        break;
                    case 4:
                        GA.obj().category("UI").action("Select").label("Weather").send();
                        break;
                }
                categoryOnclick(scrollIcon, index, selectResource, defaultResource, autoFlag, -1, true);
            }
        });
    }

    private void categoryOnclick(final ImageView scrollIcon, final int index, final int selectResource, final int defaultResource, final boolean autoFlag, final int middleTarget, final boolean autoPickUpMoveFlag) {
        //カテゴリーをタッチした時
        if (this.selectIcon != scrollIcon) {
            if (this.selectIcon != null)
                this.selectIcon.setImageResource(this.selectResource);
            // Drops every pending runnable, so a quick second tap cannot build a stale page or run
            // the earlier arrow-hide timer.
            handler.removeCallbacksAndMessages(null);
            scrollIcon.setImageResource(selectResource);
            this.selectIcon = scrollIcon;
            // Holds the unselected resource of the new icon so the next switch can restore it.
            this.selectResource = defaultResource;
            this.selectCategoryIndex = index;
            this.categoryPageChanging = true;
            
            PreferenceManager.setContentsIndex(index);

            int delayTime = 0;
            // The 200 ms delay lets the disappear animation play before the row is rebuilt.
            if (autoFlag) {
                childContainer.startAnimation(disappearAnimation);
                delayTime = 200;
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int carno = index;

                    Drawable drawable = C.getDrawable(getResources(), R.drawable.category_bar);
                    drawable.setColorFilter(getColorFromIndex(carno), PorterDuff.Mode.SRC_ATOP);
                    middleFrame.setBackground(drawable);

                    drawable = C.getDrawable(getResources(), R.drawable.category_arrow);
                    drawable.setColorFilter(getColorFromIndex(carno), PorterDuff.Mode.SRC_ATOP);
                    arrow.setBackground(drawable);

                    int arrowWidth = arrow.getLayoutParams().width;
                    ((FrameLayout.LayoutParams) arrow.getLayoutParams()).leftMargin =
                        width / 10 + width / 5 * carno - arrowWidth / 2;

                    childContainer.removeAllViews();
                    categoryContainer.removeAllViews();

                    // The index must be valid in categoryList, and that entry's middleCategoryList
                    // must be non-null, or the loop below throws.
                    CategoryData catdata = categoryList.get(carno);
                    ArrayList<MiddleCategoryData> list = catdata.middleCategoryList;

                    currentMiddleCategoryList = list;

                    // -1 means no target item, so the first pick-up is used.
                    if (middleTarget == -1) {
                        pickUpIndex = 0;
                    }
                    else {
                        pickUpIndex = middleTarget;
                    }
                    
                    int count = 0;
                    for (MiddleCategoryData centerTab : list) {
                        // Default is 3.5 buttons per screen (1080 gives 308), so longer lists
                        // scroll. Two or fewer fill halves, three fill thirds.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (width / 3.5f), buttonHeight);
                        lp.gravity = Gravity.CENTER;

                        if (list.size() <= 2) {
                            lp.width = width / 2;
                        }
                        else if (list.size() <= 3) {
                            lp.width = width / 3;
                        }

                        FrameLayout base = new FrameLayout(TopPageActivity.this);
                        base.setLayoutParams(lp);

                        MiddleCategoryTextView textView = new MiddleCategoryTextView(TopPageActivity.this);
                        textView.textData = getTextData(centerTab.name, Color.rgb(60, 60, 60), Color.WHITE, 32, 15);

                        // Widens the button so its label fits.
                        if (textView.textData.totalWidth > lp.width) {
                            base.getLayoutParams().width = (int) textView.textData.totalWidth;
                        }
                        base.addView(textView);

                        View coverView = new View(TopPageActivity.this);
                        coverView.setClickable(true);
                        coverView.setBackgroundResource(R.drawable.category_button_selector);
                        coverView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    // The first touch stops automatic pick-up cycling. Returning
                                    // false lets the click still go through.
                                    if (TopPageActivity.this.autoPickUpMoveFlag) {
                                        TopPageActivity.this.autoPickUpMoveFlag = false;

                                        if (updatePickUpTask != null) {
                                            updatePickUpTask.cancel(true);
                                        }
                                        hidePickUpIcon();
                                    }
                                }
                                return false;
                            }
                        });

                        base.addView(coverView);

                        //Tint the ribbon with the category color
                        Bitmap orgbmp = C.loadBitmap(TopPageActivity.this, R.drawable.category_ribbon);
                        int w = orgbmp.getWidth();
                        int h = orgbmp.getHeight();
                        int[] pixels = new int[w * h];

                        // Recolours the ribbon with the item's back colour, using the source red
                        // channel as brightness and keeping alpha. Below 128 it scales from black
                        // to the colour; at 128 and above it blends towards white. With cr=200,
                        // c=64 gives r=100, and c=192 gives 55*64/128+200=227.
                        int cr = Color.red(centerTab.backColor);
                        int cg = Color.green(centerTab.backColor);
                        int cb = Color.blue(centerTab.backColor);
                        for (int x = 0; x < w; x++) {
                            for (int y = 0; y < h; y++) {
                                int dc = orgbmp.getPixel(x, y);
                                int da = Color.alpha(dc);
                                int r, g, b;
                                int c = Color.red(dc);
                                if (c < 128) {
                                    r = cr * c / 128;
                                    g = cg * c / 128;
                                    b = c * cb / 128;
                                }
                                else {
                                    c -= 128;
                                    r = (255 - cr) * c / 128 + cr;
                                    g = (255 - cg) * c / 128 + cg;
                                    b = cb + (255 - cb) * c / 128;
                                }
                                pixels[y * w + x] = Color.argb(da, r, g, b);
                            }
                        }
                        Bitmap colorBmp = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
                        // Reusing the original nine-patch chunk keeps the ribbon's stretch areas
                        // on the recoloured bitmap.
                        NinePatch np = new NinePatch(colorBmp, orgbmp.getNinePatchChunk(), null);
                        textView.setBackground(new NinePatchDrawable(getResources(), np));

                        setMiddleCategoryOnclick(coverView, catdata.categoryId, centerTab);

                        childContainer.addView(base);

                        View pickupPicture = createPickUpFrame(centerTab, count);
                        categoryContainer.addView(pickupPicture);

                        // The pick-up frame takes the height left after the first topic item and
                        // the middle frame with its bottom margin. topicList must not be empty.
                        pickupPicture.getLayoutParams().height = MainTabActivity.contentsHeight
                            - topicList.get(0).getLayoutParams().height - middleFrame.getLayoutParams().height
                            - ((FrameLayout.LayoutParams) middleFrame.getLayoutParams()).bottomMargin;

                        count++;
                    }

                    if (autoFlag) {
                        childContainer.startAnimation(appearAnimation);
                    }

                    // Posted so the scrolls run after the new children are laid out.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (middleTarget == -1) {
                                childScrollView.scrollTo(0, 0);
                                categoryScrollView.scrollTo(0, 0);
                            }
                            else {
                                // Each pick-up page is one screen width wide.
                                categoryScrollView.smoothScrollTo(width * middleTarget, 0);
                                int target_x = 0;
                                // Sums the explicit widths of the buttons before pickUpIndex to
                                // find its offset.
                                for (int x = 0; x < (pickUpIndex); x++) {
                                    target_x += childContainer.getChildAt(x).getLayoutParams().width;
                                }
                                childScrollView.smoothScrollTo(target_x, 0);
                            }

                            // The auto-move flag and the page-changing state are only restored
                            // once the new page exists.
                            TopPageActivity.this.autoPickUpMoveFlag = autoPickUpMoveFlag;
                            categoryPageChanging = false;
                            showPickUpIcon();
                            if (updatePickUpTask != null) {
                                updatePickUpTask.cancel(true);
                            }
                        }
                    });

                    // Hides the category arrow image after 5 seconds, unless the next category
                    // change removes this callback first.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            categoryArrowAnimationFlag = false;
                            categoryArrowImage.setVisibility(View.GONE);
                        }
                    }, 5000);
                }
            }, delayTime);
        }
    }
}
