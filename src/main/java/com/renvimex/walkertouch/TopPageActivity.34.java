package com.renvimex.walkertouch;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TopPageActivity extends ActivityGroup implements MainTabActivity.TabCallback, Animation.AnimationListener {

    /**
     * Parallel to categoryIconPressResource and to the categoryIcon views; all are indexed by
     * selectCategoryIndex, so the order must match.
     */
    private static final int[] categoryIconResource =
        {R.drawable.icon_sp_selector,  R.drawable.icon_news_selector, R.drawable.icon_movie_selector,
         R.drawable.icon_event_selector, R.drawable.icon_weather_selector};
    private static final int[] categoryIconPressResource =
        {R.drawable.icon_sp_sel,  R.drawable.icon_news_sel, R.drawable.icon_movie_sel,
         R.drawable.icon_event_sel, R.drawable.icon_weather_sel};

    private class CategorySearchTask extends AsyncTask<String, Void, Integer> {
        private static final int RESULT_SEARCH = 0; // カテゴリー検索
        private static final int RESULT_DETAIL = 1; // カテゴリー詳細
        private static final int RESULT_SEARCH_CUSTOM = 2;
        private static final int RESULT_DETAIL_CUSTOM = 3;
        private static final int RESULT_URL = 4;//外部url
        private String strUrl = null;
        private String baseUrl = null;
        private int page = 0;
        private boolean movieFlag = false;

        private CategorySearchData categorySearchData = null;
        private CategoryDetailData categoryDetailData = null;
        private CustomSearchData customSearchData = null;
        private CustomDetailData customDetailData = null;
        private String  resultUrl = null;

        public CategorySearchTask(String strUrl, String baseUrl, int page, boolean movieFlag) {
            super();
            this.strUrl = strUrl;
            this.movieFlag = movieFlag;
            this.baseUrl = baseUrl;
            this.page = page;
        }
        @Override
        protected void onPreExecute() {
            progressDialog = C.makeProgressDialog(TopPageActivity.this, null, C.getStr(R.string.now_loading));
            progressDialog.show();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so no
                    // result or error layout is set for a cancelled load.
                    cancel(true);
                }
            });
        }
        @Override
        protected Integer doInBackground(String... params) {
            // Stays 0, which equals RESULT_SEARCH, when anything below throws. With
            // categorySearchData still null, onPostExecute then shows the error layout.
            int result = 0;
            try {
                log.i("category_search.url:" + strUrl);
                URL url = new URL(strUrl);
                InputStream stream = HttpConnection.urlConnection(strUrl);
                BufferedReader breader = new BufferedReader(new InputStreamReader(stream));
                StringBuilder strBuilder = new StringBuilder();
                String line = null;
                while ((line = breader.readLine()) != null) {
                    strBuilder.append(line);
                }
                breader.close();
                stream.close();
                String xmlStr = strBuilder.toString();
                // A body shorter than five characters makes substring throw; the catch leaves
                // result at RESULT_SEARCH with no data, so the error layout is shown.
                String s = xmlStr.substring(0,5) ;


                // Any body not starting with "<?xml" is taken whole as a URL to open. readLine
                // dropped the line breaks, so a URL sent on its own line arrives without a
                // trailing newline.
                if( !s.equals("<?xml")){
                    result = RESULT_URL;
                    resultUrl = xmlStr;
                }else{
                    // The text was read with the platform default charset and is re-encoded as
                    // UTF-8 for the parser.
                    InputStream inputStream = new ByteArrayInputStream(xmlStr.getBytes("utf-8"));
                    Document document = XmlParser.LoadXmlDocument(inputStream);

                    Element eSpotRoot = document.getDocumentElement();
                    // getElementsByTagName searches all descendants, not only direct children. A
                    // DATA_LIST anywhere under the root marks a list response; otherwise the
                    // response is a detail.
                    Element eDataList = (Element)eSpotRoot.getElementsByTagName("DATA_LIST").item(0);
                    if (eDataList != null) {
                        Element eName = (Element)eSpotRoot.getElementsByTagName("NAME").item(0);
                        Element eSubName = (Element)eSpotRoot.getElementsByTagName("SUB_NAME").item(0);
                        log.i("check1");
                        //NAME か SUB_NAME の要素があればカスタムに
                        if(eName == null && eSubName == null){
                           categorySearchData = parseCategorySearchList(eSpotRoot);
                           result = RESULT_SEARCH;

                        }else{
                           customSearchData = parseCustomSearchList(eSpotRoot);
                            result = RESULT_SEARCH_CUSTOM;
                        }
                    }
                    else {
                        Element eTitle = (Element)eSpotRoot.getElementsByTagName("TITLE").item(0);
                        log.i("check2");
                        //TITLE の要素があればカスタム詳細に
                        if(eTitle != null){
                            customDetailData = parseCustomDetailData(eSpotRoot);
                            result = RESULT_DETAIL_CUSTOM;
                        }else{
                            categoryDetailData = parseCategoryDetailData(eSpotRoot);
                            result = RESULT_DETAIL;
                        }
                    }
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        @Override
        protected void onPostExecute(Integer result) {
            progressDialog.dismiss();
            progressDialog = null;

            if (result == RESULT_URL) {

                log.i("RESULT_URL: " + resultUrl);

                // back(true) runs before MainTabActivity is restarted with the URL as data.
                // CLEAR_TOP removes the activities above an existing MainTabActivity.
                TopPageActivity.this.back(true);

                Intent intent2 = new Intent(TopPageActivity.this, MainTabActivity.class);
                intent2.setAction(Intent.ACTION_VIEW);
                intent2.setData(Uri.parse(resultUrl));
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                TopPageActivity.this.startActivity(intent2);

                return;

            }
            if(result == RESULT_DETAIL) {
                log.i("RESULT_DETAIL");
                if(categoryDetailData != null) {
                    GA.obj()
                            .category("Screen").action("Show")
                            .label(categoryDetailData.categoryId + "/" + categoryDetailData.contentId)
                            .send();
                    setDetailLayout(categoryDetailData);
                }
                else {
                    // Category errors pass 0 as the second argument, weather errors pass 3 and
                    // weekly weather errors pass 4.
                    setErrorLayout(strUrl, 0, baseUrl, page, movieFlag);
                }
            }
            else if(result == RESULT_DETAIL_CUSTOM) {
                log.i("RESULT_DETAIL_CUSTOM");
                if(customDetailData != null) {
                    GA.obj()
                            .category("Screen").action("Show")
                            .label(customDetailData.categoryId + "/" + customDetailData.contentId)
                            .send();
                    setCustomDetailLayout(customDetailData);
                }
                else {
                    setErrorLayout(strUrl, 0, baseUrl, page, movieFlag);
                }
            }
            else if (result == RESULT_SEARCH_CUSTOM) {
                log.i("RESULT_SEARCH_CUSTOM");
                if(customSearchData != null) {
                    setCustomSearchLayout(customSearchData, page, baseUrl);
                }
                else {
                    setErrorLayout(strUrl, 0, baseUrl, page, movieFlag);
                }
            }
            else {
                log.i("RESULT_SEARCH");
                if(categorySearchData != null) {
                    setCategorySearchLayout(categorySearchData, page, baseUrl);
                }
                else {
                    setErrorLayout(strUrl, 0, baseUrl, page, movieFlag);
                }
            }
        }
    }

    private class WeatherWeeklySearchTask  extends AsyncTask<Void, Void, WeatherManager.WeatherWeeklyData> {

        private String strUrl;

        public WeatherWeeklySearchTask(String url){
            this.strUrl = url;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = C.makeProgressDialog(TopPageActivity.this, null, C.getStr(R.string.now_loading));
            progressDialog.show();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
        }

        @Override
        protected WeatherManager.WeatherWeeklyData doInBackground(Void... params) {
            try {
                InputStream stream = HttpConnection.urlConnection(strUrl);

                Document document = XmlParser.LoadXmlDocument(stream);
                WeatherManager.WeatherWeeklyData data = WeatherManager.parseWeeklyWeather(document.getDocumentElement());

                return data;

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(WeatherManager.WeatherWeeklyData result) {
            progressDialog.dismiss();
            progressDialog = null;

            if (result != null) {
                // The weekly view must already be in currentView under id 2012; the cast assumes
                // it is a WeatherWeeklyView.
                WeatherWeeklyView view = (WeatherWeeklyView) currentView.findViewById(2012);
                view.setCallback(new WeatherWeeklyView.Callback() {
                    @Override
                    public void onWeatherAreaChanged() {
                        log.i("*** onWeatherAreaChanged ***");
                        // Changing the area posts an update message and also redraws the top
                        // weather block when frame exists.
                        getUpdateHandler().sendEmptyMessage(R.id.MSG_UPDATE_WEATHER);
                        if (frame != null) {
                            updateWeatherView(frame.findViewById(R.id.top_weather_layout));
                        }
                    }
                });
                view.onCreate(result);
            }
            else {
                TopPageActivity.this.setErrorLayout(strUrl, 4, null, 0, false);
            }
        }

    }

    private class WeatherSearchTask  extends AsyncTask<Void, Void, WeatherManager.WeatherData> {

        private String strUrl = null;

        public WeatherSearchTask(String strUrl) {
            super();
            this.strUrl = strUrl;
        }
        @Override
        protected void onPreExecute() {
            progressDialog = C.makeProgressDialog(TopPageActivity.this, null, C.getStr(R.string.now_loading));
            progressDialog.show();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
        }
        @Override
        protected WeatherManager.WeatherData doInBackground(Void... params) {
            WeatherManager.WeatherData weather = null;
            try {
                log.i(strUrl);
                InputStream stream = HttpConnection.urlConnection(strUrl);

                Document document = XmlParser.LoadXmlDocument(stream);
                weather = WeatherManager.parseWeather(document.getDocumentElement());

                stream.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return weather;
        }
        @Override
        protected void onPostExecute(WeatherManager.WeatherData result) {
            progressDialog.dismiss();
            progressDialog = null;
            if (result != null) {
                setWeatherLayout(result);
            }
            else {
                setErrorLayout(strUrl, 3, null, 0, false);
            }

        }
    }
    /**
     * データ（一覧）
     *
     */
    private static class CategorySearchData{
        protected String sortText;
        protected String listDescription;

        private boolean rankingFlag = false;
        private boolean genreDispFlag = false;
        protected BannerData bannerData = null;
        protected String topImageUrl = null;
        protected int topImageWidth = 0;
        protected int topImageHeight = 0;

        private ArrayList<CategorySearchItem> itemList = new ArrayList<CategorySearchItem>();

        protected ArrayList<CustomTagData> tagList = null;
    }

    /**
     * カテゴリー詳細データ
     *
     */
    private class CategoryDetailData extends CommonDetailData{

        private TextHeadData textHeadData = null;


        private MovieData movieData;

        private int mainImageWidth = 0;
        private int mainImageHeight = 0;
        private ArrayList<RemarksData> remarksList = null;
        private ArrayList<TagData> tagList = null;
        private ArrayList<DetailImageData> imageList = null;
        private ArrayList<CategoryDetailWeatherData> weatherList = null;
        private ArrayList<AddInfoData> addInfoList = null;
        private SpotData.SpotParseData spotData = null;
        private String homepageUrl;
        private DetailEventData eventData;
        private String copyright;
        private String updDateStr;

        //ニュースフラグ
        private boolean newsFlag;
        //映画フラグ
        private boolean movieFlag;

        private CategoryDetailData() {
            super();
        }
    }

    /**
     * This itemList hides the inherited one rather than replacing it. Code that holds the object
     * as CategorySearchData sees the other, empty list.
     */
    private static class CustomSearchData extends CategorySearchData {
        private String itemId;

        private ArrayList<CustomSearchItem> itemList = new ArrayList<CustomSearchItem>();

        private CustomSearchData() {
            super();
        }
    }

    private class CustomDetailData extends CommonDetailData {
        private CustomDetailImageData mainImageData = null;

        private String itemId;
        private String backImageUrl;
        private int themeColor;

        private TitleData titleData = null;
        private ArrayList<CategoryDetailItem> itemList = new ArrayList<CategoryDetailItem>();

        private CustomDetailData() {
            super();
        }
    }

    private int pickUpIndex;
    private int selectCategoryIndex;

    private boolean autoPickUpMoveFlag;

    private ArrayList<MiddleCategoryData> currentMiddleCategoryList;
    private ImageView[] categoryIcon;
    private FrameLayout currentView;
    private FrameLayout frame;

    /**
     * Waits four seconds and then advances the pick-up. With three middle categories, pickUpIndex
     * goes 0, 1, 2; the next step wraps it to 0 and moves to the next category icon.
     */
    private class UpdatePickUpTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try{
                // An interrupt ends the wait early and is ignored.
                Thread.sleep(4000);
            }catch(Exception e){

            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // The flag is read after the wait, so clearing it during the four seconds stops the
            // advance.
            if(autoPickUpMoveFlag){
                if(pickUpIndex < currentMiddleCategoryList.size()-1){
                    pickUpIndex++;
                    updatePickUpData(0);
                }else{
                    pickUpIndex = 0;
                    // Cycles 0 to 4, one step per icon. Both icon resource arrays have five
                    // entries and must stay in step with this bound.
                    if(selectCategoryIndex<4){
                        selectCategoryIndex++;
                    }else{
                        selectCategoryIndex = 0;
                    }

                    categoryOnclick(categoryIcon[selectCategoryIndex], selectCategoryIndex, categoryIconPressResource[selectCategoryIndex], categoryIconResource[selectCategoryIndex], true, -1, true);
                }

            }
        }
    }

    /**
     * Shared by every task in this class: each onPreExecute overwrites it and each onPostExecute
     * dismisses and clears it. Only one loading task should run at a time, or the first dialog
     * loses its reference.
     */
    public static AlertDialog progressDialog = null;

    private class GetIconView{
        public String getId;
        public View getIcon;
        public GetIconView(String getId,View getIcon){
            this.getId = getId;
            this.getIcon = getIcon;
        }
    }

    public static class CategoryTextData {
        public int topFontSizeSp;
        public String topText;
        public float topWidth;
        public float topHeight;
        public String firstText;
        public String secontText;

        public float totalWidth;

        public int fontSizeSp;
        public int outColor;
        public int inColor;
    }

    public static class MiddleCategoryTextView extends View {
        public CategoryTextData textData;

        private Paint paint;

        public MiddleCategoryTextView(Context context) {
            super(context);
            setClickable(true);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            float centerX = getWidth() / 2;
            // Moves the text centre 4 px above the view centre.
            float centerY = getHeight() / 2 - 4;

            paint.setTextSize(C.spScale(textData.topFontSizeSp));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Half the glyph height, negative because ascent is negative. With ascent -30 and
            // descent 8 this is -11, so y = centerY + 11 centres the text on centerY.
            float textHeight = (fm.ascent + fm.descent) / 2;

            float startX = centerX - textData.totalWidth / 2;

            // Shifts the whole block 10 px right of true centre.
            startX += 10;
            float x = startX;
            float y = centerY - textHeight;

            // The outline is drawn first and the fill on top, so the stroke shows only around the
            // glyphs.
            enableStroke();
            canvas.drawText(textData.topText, x, y, paint);
            disableStroke();
            canvas.drawText(textData.topText, x, y, paint);

            paint.setTextSize(C.spScale(textData.fontSizeSp));

            x += textData.topWidth;

            if (!TextUtils.isEmpty(textData.secontText)) {
                // firstText is raised by half of topHeight. The next step restores y, so
                // secondText sits on the topText baseline.
                y -= textData.topHeight / 2;

                enableStroke();
                canvas.drawText(textData.firstText, x, y + 2, paint);
                disableStroke();
                canvas.drawText(textData.firstText, x, y + 2, paint);

                y += textData.topHeight / 2;

                enableStroke();
                canvas.drawText(textData.secontText, x, y + 2, paint);
                disableStroke();
                canvas.drawText(textData.secontText, x, y + 2, paint);
            }
            else {
                enableStroke();
                canvas.drawText(textData.firstText, x, y + 2, paint);
                disableStroke();
                canvas.drawText(textData.firstText, x, y + 2, paint);
            }
        }
        private void enableStroke() {
            paint.setStrokeWidth(4);
            paint.setColor(textData.outColor);
            paint.setStyle(Paint.Style.STROKE);
        }
        private void disableStroke() {
            paint.setStrokeWidth(0);
            paint.setColor(textData.inColor);
            paint.setStyle(Paint.Style.FILL);
        }
    }

    public static class MultiLineTextView extends View {
        /**
         * Fixed when the view is built. When true, text is rendered into an offscreen bitmap that
         * onDraw only copies.
         */
        private final boolean FAST_DRAW = C.isHardwareEnable();

        private String text;
        private float textSize;
        private int inColor;
        private int inLineSize = 0;
        private int outLineSize = 3;
        private int outColor;
        private int gravity;

        private int viewWidth;
        private int viewHeight;

        private int secondColor = 0;

        private Paint paint;
        private Bitmap offlineBitmap = null;
        private Canvas offlineCanvas = null;

        Matrix matrix = new Matrix();

        public MultiLineTextView(Context context, String text, float textSize, int inColor, int outColor, int gravity, int secondColor) {
            super(context);
            this.text = text;
            this.textSize = textSize;
            this.inColor = inColor;
            this.outColor = outColor;
            this.gravity = gravity;
            this.secondColor = secondColor;
        }
        public MultiLineTextView(Context context) {
            super(context);
        }
        public void setData(String text, float textSize, int inColor, int outColor, int gravity) {
            this.text = text;
            this.textSize = textSize;
            this.inColor = inColor;
            this.outColor = outColor;
            this.gravity = gravity;
            update();
            invalidate();
        }
        public void setText(String text) {
            this.text = text;
            update();
            invalidate();
        }
        /**
         * Takes effect at the next update or draw; this setter does not redraw.
         */
        public void setInLineSize(int size) {
            this.inLineSize = size;
        }
        public void setOutLineSize(int size) {
            this.outLineSize = size;
        }
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            viewWidth  = w;
            viewHeight = h;
            if (FAST_DRAW) {
                this.offlineBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                this.offlineCanvas = new Canvas(offlineBitmap);
                update();
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (FAST_DRAW) {
                if (offlineBitmap != null) {
                    canvas.drawBitmap(offlineBitmap, matrix, paint);
                }
            }
            else {
                offline_draw(canvas);
            }
        }

        public void update() {
            if (FAST_DRAW) {
                if (offlineBitmap != null && offlineCanvas != null) {
                    // Clears to transparent so earlier text does not remain under the new text.
                    offlineBitmap.eraseColor(0);
                    offline_draw(offlineCanvas);
                }
            }
        }

        private void offline_draw(Canvas canvas) {
            if (text == null) {
                return;
            }

            // A new Paint on every render, so settings from the previous call do not carry over.
            // onDraw also copies the bitmap with this paint.
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            FONT.setPaintFontMode(paint, 0);

            float centerX = getWidth() / 2;

            paint.setTextSize(textSize);

            String line1 = null;
            String line2 = null;

            // An explicit line break wins over width breaking. Only the first two lines are drawn.
            int index = text.indexOf("\n");
            if (index != -1) {
                String[] lineArray = text.split("\n");

                line1 = lineArray[0];
                line2 = lineArray[1];
            }
            else {
                // Counts the characters that fit in the view width. If the whole text fits, or
                // none fits, line1 stays null and the text is drawn as one line.
                int length = paint.breakText(text, true, getWidth(), null);
                if (length != 0 && length < text.length()) {
                    line1 = text.substring(0, length);
                    line2 = text.substring(length, text.length());
                    // If the rest is also too wide, it is cut to one character less than fits and
                    // an ellipsis is added. With room for 10 characters, a 25-character text gives
                    // line1 of 10 and line2 of 9 plus "…".
                    length = paint.breakText(line2, true, getWidth(), null);
                    if (length != 0 && length < line2.length()) {
                        line2 = line2.substring(0, length - 1) + "…";
                    }
                }
            }
            Paint.FontMetrics fm = paint.getFontMetrics();
            float textHeight = (fm.ascent + fm.descent) / 2;

            float startX = 0;
            // Any gravity other than CENTER or RIGHT keeps startX at 0, which left-aligns the
            // text.
            if (this.gravity == Gravity.CENTER) {
                if (line1 == null) {
                    startX = centerX - paint.measureText(text) / 2;
                }
                else {
                    startX = centerX - paint.measureText(line1) / 2;
                }
            }
            else if (this.gravity == Gravity.RIGHT) {
                if (line1 == null) {
                    startX = getWidth() - paint.measureText(text);
                }
                else {
                    startX = getWidth() - paint.measureText(line1);
                }
            }

            if (line1 == null) {
                float y = (getHeight()) / 2 - textHeight;

                this.enableStroke();
                canvas.drawText(text, startX, y, paint);
                this.disableStroke();
                canvas.drawText(text, startX, y, paint);
            }
            else {
                // With two lines, the baselines centre on the first and third quarters of the
                // height; for a height of 80 these are 20 and 60, each shifted by -textHeight.
                float y = (getHeight()) / 4 - textHeight;

                this.enableStroke();
                canvas.drawText(line1, startX, y, paint);
                this.disableStroke();
                canvas.drawText(line1, startX, y, paint);
            }
            if (line2 !=  null) {
                if (this.gravity == Gravity.CENTER) {
                    startX = centerX - paint.measureText(line2) / 2;
                }
                else if (this.gravity == Gravity.RIGHT) {
                    startX = getWidth() - paint.measureText(line2);
                }
                float y = (getHeight() * 3) / 4 - textHeight;

                this.enableStroke();
                canvas.drawText(line2, startX, y, paint);
                // A secondColor of 0 means unset, so line2 is filled with inColor. A fully
                // transparent second colour cannot be requested.
                if ( this.secondColor == 0 ) {
                    this.disableStroke();
                } else {
                    // The fill keeps inLineSize as its stroke width, the same as disableStroke,
                    // and only the colour changes.
                    paint.setStrokeWidth(inLineSize);
                    paint.setColor(secondColor);
                    paint.setStyle(Paint.Style.FILL);
                }
                canvas.drawText(line2, startX, y, paint);
            }
        }
        private void enableStroke() {
            paint.setStrokeWidth(outLineSize);
            paint.setColor(outColor);
            paint.setStyle(Paint.Style.STROKE);
        }
        private void disableStroke() {
            paint.setStrokeWidth(inLineSize);
            paint.setColor(inColor);
            paint.setStyle(Paint.Style.FILL);
        }
    }

}
