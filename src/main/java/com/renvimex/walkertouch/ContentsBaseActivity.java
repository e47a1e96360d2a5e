/*
 * Base activity for content screens: onCreate installs the shared title-bar layout and adds a
 * shadow under the bar. Subclasses then fill the bar's left, center and right slots through the
 * enable and setTitle methods. It also keeps a loading indicator that flips between two images
 * every 500 ms, a time-based gate against repeated taps, and a view-tree walk on resume that
 * retries image loads. For uploads, fileChooserLollipop or fileChooser stores one WebView callback
 * and launches a chooser, optionally with a camera intent. onActivityResult_fileChooser then
 * resolves the picked or captured URI, hands it to that callback and clears it.
 */
package com.renvimex.walkertouch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

public class ContentsBaseActivity extends Activity {

    // region Variables
    public static final int FILECHOOSER_RESULTCODE = R.id.webview_filechooser_request;

    /**
     * Static, so one value is shared by every instance of this class; onStart reads it and then
     * clears it.
     */
    private static boolean _inBackground;

    /**
     * Content area found in onCreate; it stays null until onCreate has run.
     */
    protected RelativeLayout _contentsLayout;

    Handler handler2 = new Handler();

    // region 読み込み中インジケータ関連
    // 読み込み中インジケータ
    protected ImageView readingIndicator = null;
    /**
     * Handler that LoadingData.run reposts itself on; it is created when the activity object is
     * built.
     */
    private Handler handler = new Handler();

    // アニメーション mode
    static private final int RELOAD_STATE_DEG0 = 0;
    /**
     * run only tests for RELOAD_STATE_DEG0: that value shows top_read_00 next, and any other value
     * shows top_read_01 next.
     */
    static private final int RELOAD_STATE_DEG0_ANIM = 1;
    static private final int RELOAD_STATE_DEG180 = 2;
    static private final int RELOAD_STATE_DEG180_ANIM = 3;

    // 矢印回転アニメ時間 ms
    static private final int RELOAD_ARROW_ANIM_DURATION = 200;

    // IDs
    private static final int ID_BASE = 118;
    private static final int ID_IMAGE = 102;
    private static final int ID_TITLE = 103;
    private static final int ID_TEXT = 104;
    private static final int ID_DATE = 106;
    private static final int ID_ACTIVATION = 107;
    private static final int ID_TOUCH = 108;
    private static final int ID_GRADATION = 109;
    private static final int ID_TITLE_IMAGE = 110;
    private static final int ID_RIBBON2 = 111;
    private static final int ID_CAN_IMAGE = 112;
    private static final int ID_RIBBON = 105;

    /**
     * Suffixes accepted for non-content URIs in the single-callback result path; they are compared
     * case-insensitively against the end of the whole URI string.
     */
    static private String[] upload_extentions = {".png", ".jpg", ".jpeg", ".bmp", ".gif"};

    // endregion

    // 読み込み中インジケータ表示・アニメーション開始
    void showReadingAlert() {
        // Closing first drops any existing indicator, so a repeated call replaces it instead of
        // stacking a second one.
        closeReadingAlert();

        if (readingIndicator == null) {

            readingIndicator = new ImageView(C.app);
            readingIndicator.setId(R.id.top_loading_image);
            readingIndicator.setImageResource(R.drawable.top_read_00);

            int size_w = (int) C.fhdScale(160);
            int size_h = (int) C.fhdScale(180);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size_w, size_h);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            ((RelativeLayout) findViewById(R.id.main_top_layout)).addView( readingIndicator, lp );

            // Kept as the view's tag so closeReadingAlert can find and stop the same Runnable; the
            // weak reference does not keep the ImageView reachable while a tick is pending.
            LoadingData ld = new LoadingData();
            readingIndicator.setTag(ld);
            ld._imageView = new WeakReference<ImageView>(readingIndicator);
            // The view already shows top_read_00, so starting in DEG0_ANIM makes the first tick at
            // 500 ms show top_read_01, then top_read_00 at 1000 ms, and so on.
            ld.anim = RELOAD_STATE_DEG0_ANIM;
            ld.start(new Handler());

        }
    }

	// 読み込み中インジケータを閉じる
    void closeReadingAlert() {
        // Does nothing when no indicator is showing.
        if (readingIndicator != null) {

            ((RelativeLayout) findViewById(R.id.main_top_layout)).removeView(readingIndicator);

            // The indicator's tag holds the LoadingData set in showReadingAlert.
            LoadingData ld = (LoadingData) readingIndicator.getTag();
            if (ld != null) {
                // stop clears run, so a tick that still fires returns without showing a frame or
                // reposting.
                ld.stop(new Handler());
            }
            readingIndicator = null;
        }
    }

    /**
     * Self-rescheduling Runnable that swaps the indicator between two frames every 500 ms while
     * run is true.
     */
    private class LoadingData implements Runnable {

        boolean run;
        WeakReference<ImageView> _imageView;
        int anim;

        /**
         * Sets run, drops any pending post of this Runnable on the given handler, and schedules
         * the first tick 500 ms later.
         */
        public void start(Handler handler) {
            run = true;
            handler.removeCallbacks(this);
            handler.postDelayed(this, 500L);
        }

        public void stop(Handler handler) {
            run = false;
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            // 停止後は画像の切り替えを続けない
            if (!run) return;
            // The loop ends for good, without reposting, once the view is collected or is not
            // visible; it does not resume if the view is shown again.
            if (_imageView.get() == null) return;
            if (_imageView.get().getVisibility() != View.VISIBLE) return;

            if (anim == RELOAD_STATE_DEG0) {
                _imageView.get().setImageResource(R.drawable.top_read_00);
                anim = RELOAD_STATE_DEG0_ANIM;
            } else {
                _imageView.get().setImageResource(R.drawable.top_read_01);
                anim = RELOAD_STATE_DEG0;
            }

            // Later ticks go through the activity's handler field, not the handler passed to
            // start.
            handler.postDelayed(this, 500L);
        }

    }

    // endregion

    int getTitleBarHeight() {
        return (int) C.dpScale(48);
    }

    /**
     * クリック・タッチイベントの連続発生を防ぐための機構
     */
    private boolean _touch_enable = true;
    /**
     * Posted by isTouchEnabled to reopen the gate after the lock time.
     */
    private Runnable _touch_flag_clear_task = new Runnable() {
        @Override

        public void run() {
            _touch_enable = true;
        }

    };

    /**
     * クリック・タッチイベントの連続発生を防ぐための機構
     */
    boolean isTouchEnabled() {
        // Returns true once and then false until the clear task runs; for example, taps at 0 ms
        // and 150 ms give true then false, and a tap at 250 ms gives true again.
        if (!_touch_enable) return false;

        _touch_enable = false;
        Handler h = new Handler();
        h.postDelayed(_touch_flag_clear_task, RELOAD_ARROW_ANIM_DURATION);

        return true;
    }

    /**
     * クリック・タッチイベントの連続発生を防ぐための機構
     */
    boolean isTouchEnabled(int value) {
        // Same gate as isTouchEnabled(), but the caller chooses the lock time in milliseconds.
        if (!_touch_enable) return false;

        _touch_enable = false;
        Handler h = new Handler();
        h.postDelayed(_touch_flag_clear_task, value);

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // このアプリでは終始タイトルを表示しない
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature must come before setContentView; Android throws if a window feature
        // is requested after content is added.
        setContentView(R.layout.main_title);

        _contentsLayout = (RelativeLayout) findViewById(R.id.main_contents_layout);
        _contentsLayout.setBackgroundColor(Color.TRANSPARENT);
        // Both the contents layout and the top layout are cleared to transparent.
        findViewById(R.id.main_top_layout).setBackgroundColor(Color.TRANSPARENT);

        // タイトルバーの下に影を表示
        ImageView shadow = new ImageView(this);
        shadow.setId(R.id.main_title_shadow);
        shadow.setImageResource(R.drawable.statusbar_shadow);
        shadow.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(C.DEVICE_WIDTH, (int) C.fhdScale(7));
        // The shadow is anchored below main_title_layout by id, so that view must exist in the
        // main_title layout.
        lp.addRule(RelativeLayout.BELOW, R.id.main_title_layout);
        ((RelativeLayout) findViewById(R.id.main_layout)).addView(shadow, lp);
    }

    /**
     * 標準の✕ボタンを有効化
     * @param inflate_view タイトル要素があるViewを作成済のViewを渡す
     */
    public void enableCloseButton(View inflate_view){

        RelativeLayout lay;
        // With no view passed, the title slot is searched for in the activity's own layout.
        if ( inflate_view == null ) lay = (RelativeLayout)findViewById(R.id.title_left_layout);
        else lay = (RelativeLayout)inflate_view.findViewById(R.id.title_left_layout);

        // Returns quietly when the slot does not exist.
        if ( lay == null ) return;

        // Clearing the slot first keeps at most one button in it across repeated calls.
        lay.removeAllViews();

        TextView btn = new TextView(this);
        btn.setBackgroundResource(R.drawable.close_selector);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.i("closeButton");
                onClickCloseButton(v);
            }
        });

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) C.dpScale(48), (int) C.dpScale(48));
        // -1 is RelativeLayout.TRUE, so this turns the vertical-centering rule on.
        lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        lay.addView(btn, lp);
    }

    public void onClickCloseButton(View view) {
        // The close and back buttons both go through onBackPressed; overriding either handler
        // changes only that button.
        onBackPressed();
        return;
    }


    public void onClickBackButton(View view) {
        onBackPressed();
        return;
    }


    /**
     * 標準の<ボタンを有効化
     * @param inflate_view タイトル要素があるViewを作成済のViewを渡す
     */
    public void enableBackButton(View inflate_view){

        RelativeLayout lay;
        // Same as enableCloseButton except for the back_selector drawable and a left margin.
        if ( inflate_view == null ) lay = (RelativeLayout)findViewById(R.id.title_left_layout);
        else lay = (RelativeLayout)inflate_view.findViewById(R.id.title_left_layout);

        if ( lay == null ) return;

        lay.removeAllViews();

        TextView btn = new TextView(this);
        btn.setBackgroundResource(R.drawable.back_selector);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.i("closeButton");
                onClickBackButton(v);
            }
        });

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) C.dpScale(48), (int) C.dpScale(48));
        lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        lp.leftMargin = (int)C.fhdScale(16);
        lay.addView(btn, lp);
    }


    /*
     * 通知がtrueの場合、画面内の画像の読み込みを再試行する
     */
    private Observer _networkObserver = new Observer() {
        @Override
        public void update(Observable obj, Object data) {
            // Only a true notification starts the retry; a false value leaves the views as they
            // are.
            if( (boolean)data ) {
                log.i("updateView");
                updateView(getContentView());
            }
        };
    };

    /**
     * Walks the tree depth first: each ViewGroup's children are visited, each AsyncImageView leaf
     * gets retry(), and other views are skipped.
     */
    private void updateView(View view) {

        if ( view instanceof ViewGroup ) {
            ViewGroup vg = (ViewGroup)view;
            int cnt = vg.getChildCount();
            for ( int i=0; i<cnt; i++ ) {
                updateView(vg.getChildAt(i));
            }
            return;
        }else if ( view instanceof AsyncImageView){
            ((AsyncImageView)view).retry();
        }

        return;
    }


    View getContentView() {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        // The first child of android.R.id.content is the root set by setContentView; with no
        // children this returns null, and updateView then does nothing.
        return content.getChildAt(0);
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Every resume retries the image loads across the whole content tree.
        updateView(getContentView());
    }

    /**
     * タイトルバー中央にタイトルのテキストを設定する
     * @param title タイトルバーに表示する文字列
     * @param view タイトル要素があるViewを作成済のViewを渡す
     * @return 設定したTextView（レイアウトが無い場合はnull）
     */
    public TextView setTitle( final CharSequence title, View view ) {
        // Uses the given view's title slot when one is passed, otherwise the activity's; returns
        // null when neither has title_center_layout.
        RelativeLayout layout = view != null ? (RelativeLayout)view.findViewById(R.id.title_center_layout) :
                                               (RelativeLayout)findViewById(R.id.title_center_layout);
        if ( layout == null ) return null;
        layout.removeAllViews();

        TextView tv = new TextView(this);
        tv.setText(title);
        tv.setTextScaleX(0.95f);    //文字幅を少し狭くするためのScale
        tv.setTextSize(24);
        // Font mode 0 is applied before the color and layout settings.
        FONT.setTextFontMode(tv, 0);
        tv.setTextColor(0xff000000);
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // Single line with an end ellipsis, so a long title is cut off with an ellipsis instead of
        // wrapping.
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.END);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) C.dpScale(40));
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layout.addView(tv, lp);

        return tv;
    }

    /**
     * タイトルバー中央にタイトルのテキストを設定する
     * @param title タイトルバーに表示する文字列
     */
    @Override
    public void setTitle( final CharSequence title ) {
        // Overrides Activity.setTitle so that any title set on the activity goes into the custom
        // bar instead of a window title.
        setTitle( title, null );
    }

    /**
     * タイトルバーの中央にViewを表示したい時に利用
     * @param view 表示するView
     */
    public void setTitleView(View view){
        setTitleView(view,null);
    }

    /**
     * タイトルバーの中央にViewを表示したい時に利用
     * @param view 表示するView
     * @param layoutParams タイトルバー中央のレイアウトに設定するLayoutParams（nullの場合は変更しない）
     */
    public void setTitleView(View view, RelativeLayout.LayoutParams layoutParams){
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.title_center_layout);
        // Searches only the activity's views; passing a null view just empties the center slot.
        layout.removeAllViews();
        if ( view != null ) layout.addView(view);
        // The params replace those of the center slot itself, not those of the added child.
        if ( layoutParams != null )layout.setLayoutParams(layoutParams);
    }

    public void setTitleRightView(View view){
        // Replaces whatever is in the right slot with exactly this one view.
        LinearLayout layout = (LinearLayout)findViewById(R.id.title_right_layout);
        layout.removeAllViews();
        layout.addView(view);
    }

    public void setTitleLeftView(View view){
        // Replaces whatever is in the left slot with exactly this one view.
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.title_left_layout);
        layout.removeAllViews();
        layout.addView(view);
    }

    /**
     * タイトルバーの透過処理を設定
     */
    public void setupTitlebarTransparent(){
        // タイトルバーを透過させたい場合は、タイトルバーの背景の透過を有効にする
        // タイトルバーのalphaを0.95に設定（0.0で完全透過、1.0で完全不透過）
        final ImageView title_layout_imageView = (ImageView)findViewById(R.id.main_title_layout_image);
        final RelativeLayout contents_layout = (RelativeLayout)findViewById(R.id.main_contents_layout);

        if ( title_layout_imageView != null && contents_layout != null ){
            // タイトルバーの透過設定
            title_layout_imageView.setAlpha(0.95f);
            // コンテンツをタイトルバーの下に重ねて全体に配置
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // 上に整列
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            // 下に整列
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // setLayoutParams replaces the old params wholesale, so any rule the contents layout
            // had before is dropped and it spans the full height under the bar.
            contents_layout.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        log.i("ContentsBaseActivity onStop");
    }

    @Override
    protected void onStart() {
        super.onStart();

        log.i("ContentsBaseActivity onStart");

        // The foreground message is logged only when the shared flag was set before this start.
        if ( _inBackground ) {
            log.i("**** Foreground ***");
        }

        _inBackground = false;

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        log.i("ContentsBaseActivity onRestart");
    }

    @Override
    protected void onDestroy() {
        log.i("ContentsBaseActivity onDestroy");
        super.onDestroy();
        // Drops the observer reference once the activity is destroyed.
        _networkObserver = null;
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        log.i("ContentsBaseActivity#finalize");
    }

    /**
     * Always returns 0.
     */
    public static float getSlideRightMargin() {
        return 0;
    }


    /**
     * 戻るキー押下時にキャンセル音を鳴らす
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            log.i("ZTOUCH: ContentBaseActivity#onKeyDown BACK");
            // The cancel sound plays before the default key handling, which still runs.
            C.uiSoundCancel();
        }

        return super.onKeyDown(keyCode, event);
    }


	// ==============================
	// Camera
	// ==============================

    public void fileChooserLollipop(final int requestCode,
                                    final String acceptType,
                                    final boolean enableCamera,
                                    final ValueCallback<Uri[]> filePathCallback) {

        // 前回のコールバックが残っていればnullで終了させる
        if (null != _valueCallbackArray) { _valueCallbackArray.onReceiveValue(null); }
        // Only one callback kind is held at a time; a pending single-Uri callback is dropped
        // without being called.
        _valueCallbackArray = filePathCallback;
        _valueCallbackSingle = null;
        fileChooser(requestCode, acceptType, enableCamera);
        return;
    }

    public void fileChooser(final int requestCode,
                            final String acceptType,
                            final boolean enableCamera,
                            final ValueCallback<Uri> filePathCallback) {
        // A previous single callback gets null so it is not left waiting; any array callback is
        // dropped without being called.
        if (null != _valueCallbackSingle) { _valueCallbackSingle.onReceiveValue(null); }
        _valueCallbackSingle = filePathCallback;
        _valueCallbackArray = null;
        fileChooser(requestCode, acceptType, enableCamera);
        return;
    }

    public void fileChooser(final int requestCode,
                            final String acceptType,
                            final boolean enableCamera) {
        Intent intent= null;
        // Reset on every call so a result never picks up the capture path from an earlier chooser.
        mCameraPhotoPath = null;
        Uri outputUri = null;

        // カメラを起動するIntentの作成
        if (enableCamera){
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }

        // キャプチャインテントがある場合
        if ( intent != null && intent.resolveActivity(getPackageManager()) != null) {

            // 保存先ファイル
            String imagePath = C.getCacheDirName() + "/capture.jpg";

            log.i("imagePath=" + imagePath);

            // 前回の撮影ファイルを削除
            File imageFile = new File(imagePath);
            // Deletes the previous capture so a stale photo cannot be returned as the new result.
            imageFile.delete();

            // Uri
            if (Build.VERSION.SDK_INT >= 24) {
                // 7.0以上の場合
                outputUri = FileProvider.getUriForFile(this, "com.zeekwatmm.android.fileprovider", new File(imagePath) );
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                // 7.0未満の場合
                outputUri = Uri.fromFile(new File(imagePath) );
            }
            log.i("imageUri=" + outputUri.toString() );

            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            // Kept as a URI string; onActivityResult_fileChooser parses it back when the result
            // carries no data.
            mCameraPhotoPath = outputUri.toString();

        } else {
            intent = null;
        }

        Intent i;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // ファイルを取り込むIntent
            i = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        } else {
            // ファイルを取り込むIntent
            i = new Intent(Intent.ACTION_GET_CONTENT);

        }
        // CATEGORY_OPENABLE limits the picker to items that can be opened as a stream; acceptType
        // is the MIME filter.
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(acceptType);

        // ファイルを取り込むIntent(+カメラIntentの追加)
        final Intent   finalIntent = intent;
        Intent[]       extraIntents;
        if ( finalIntent != null ) {
            extraIntents = new Intent[]{finalIntent};
        } else {
            // With no camera intent, an empty array leaves only the document picker.
            extraIntents = new Intent[]{};
        }

        // Intentの作成
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INTENT,        i);
        chooser.putExtra(Intent.EXTRA_TITLE,         "Select");
        // The camera intent is listed next to the picker targets in the same chooser.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

        // 起動
        startActivityForResult(chooser, requestCode);
        return;
    }

    public void onActivityResult_fileChooser(final int requestCode,
                                             final int resultCode,
                                             final Intent intent) {
        log.i("onActivityResult_fileChooser api=" + Build.VERSION.SDK_INT);

        // 変数
        Uri   result;
        String resultStr = null;

        log.i("resultCode=" + resultCode);
        log.i("_valueCallbackArray=" + _valueCallbackArray);
        log.i("_valueCallbackSingle=" + _valueCallbackSingle);

        // The array callback takes priority; if neither callback is set, the result is ignored.
        if (null != _valueCallbackArray) {
            //  結果取得　-----------
            result = null;
            // Any result code other than RESULT_OK, such as a cancel, reports null.
            if (resultCode == RESULT_OK) {

                log.i("intent=" + intent);
                log.i("mCameraPhotoPath=" + mCameraPhotoPath);

                // 結果の取得
                if (intent == null) {
                    // A null intent is treated as a camera capture into the path set by
                    // fileChooser.
                    if (mCameraPhotoPath != null) {
                        result = Uri.parse(mCameraPhotoPath);
                    }
                } else {
                    final String dataString = intent.getDataString();
                    log.i("dataString=" + dataString);
                    if (dataString != null) {
                        result = Uri.parse(dataString);
                    } else {

                        // dataがnullならカメラからの取り込み
                        if (mCameraPhotoPath != null) {
                            result = Uri.parse(mCameraPhotoPath);
                        }
                    }
                }

            }

            // 結果を通知（取得できなかった場合はnull）
            _valueCallbackArray.onReceiveValue(result != null ? new Uri[]{result} : null);
            // Cleared after delivery so a later result cannot reach this callback again.
            _valueCallbackArray = null;

        }
        else if (null != _valueCallbackSingle) {
            //  結果取得
            result = null;
            if (resultCode == RESULT_OK) {
                final Uri uri;
                if (intent != null) {
                    uri = intent.getData();
                } else {
                    uri = null;
                }
                log.i("uri=" + uri);
                log.i("mCameraPhotoPath=" + mCameraPhotoPath);
                // When no data URI came back, the capture path is used if a camera option was
                // offered.
                if (uri == null) {
                    if (mCameraPhotoPath != null) {
                        result = Uri.parse(mCameraPhotoPath);
                    }
                } else {
                    result = uri;
                }
                if(result != null){
                    resultStr = result.toString();
                    // 拡張子の判定
                    boolean bAccess = false;
                    final String scheme = result.getScheme();
                    // content URIs are accepted without checking their type.
                    if (C.eq(scheme, "content")) {
                        bAccess = true;
                    } else {
                        for (String ext : upload_extentions) {
                            if (resultStr.length() >= ext.length()
                                    && resultStr.substring(resultStr.length() - ext.length()).compareToIgnoreCase(ext) == 0) {
                                bAccess = true;
                                break;
                            }

                        }
                    }

                    // ファイル形式が異なる場合は取り込みに失敗したものとする。
                    if (!bAccess) {
                        result = null;
                    }

                }

            }

            // 結果を通知
            _valueCallbackSingle.onReceiveValue(result);
            // Cleared after delivery so a later result cannot reach this callback again.
            _valueCallbackSingle = null;

        }
        return;
    }

    // Lollipop以降
    private ValueCallback<Uri[]> _valueCallbackArray;
    // ICS
    private ValueCallback<Uri> _valueCallbackSingle;
    // Camera
    private String mCameraPhotoPath;
}
