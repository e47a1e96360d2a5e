/*
 * An ImageView that decodes images on a shared thread pool from streams, files, URLs, app assets
 * or an HTTP download cache, then posts the bitmap back through a Handler to show it, fade it in
 * and notify a Callback. A single loadState field drives everything: request methods return early
 * while a load is running, and cancel or cancel2 only mark it canceled so the posted result is
 * dropped. While a load runs, onDraw draws a rotating spinner instead of the image and keeps
 * scheduling redraws. A gallery mode shows up to five images in turn, posting each next step on
 * the handler every five seconds. The spinner bitmap and the thread pool are static and shared by
 * all instances.
 */
package com.renvimex.walkertouch;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 非同期に画像をロードするImageView
 *
 */
public class AsyncImageView extends ImageView
{
    /**
     * Caps the entries read from ImageFileDao, and the gallery index wraps back to zero when it
     * reaches this value.
     */
    private static final int GALLERY_MAX = 5;           /* 表示最大画像枚数 */
    private static final int GALLERY_INTERVAL = 5000;   /* ギャラリー画像の切り替え間隔(ms) */

    /**
     * loadState values; STATE_INIT is only the starting value and is not assigned again.
     */
    private static final int STATE_INIT = 0;      /* 初期化(何も無い状態) */
    private static final int STATE_LOADING = 1;   /* ロード中 */
    private static final int STATE_COMPLETE = 2;  /* ロード完了 */
    private static final int STATE_ERROR = 3;     /* エラー */
    private static final int STATE_CANCELED = 4;  /* キャンセル */

    /**
     * onFinish fires after a bitmap is shown, and also when the gallery has no entry to show;
     * onError fires when opening, decoding or downloading fails.
     */
    public interface Callback {
        public void onFinish(AsyncImageView v);
        public void onError(AsyncImageView v);
    }
    /**
     * Loaded on the first construction, while loadingResID is still -1, and then reused by every
     * instance.
     */
    private static Bitmap _loadingBitmap;   /* 描画するスピナー画像 */
    private static int loadingResID = -1;
    /**
     * Shown by setErrorBitmap; -1 makes it clear the drawable instead.
     */
    private int noimageResID = R.drawable.network_error;
    /**
     * Spinner angle in degrees, increased by 10 on every spinner frame in onDraw.
     */
    private int _loadingDegree = 0;         /* 画像を回転させるための情報 */
    private Matrix _loadingMatrix = new Matrix();

    /**
     * While true, a failed decode leaves inputStream open so retry() can resubmit the same stream.
     */
    private boolean touchReload = true;

    /**
     * Created on the first construction; runs decodes, the gallery list query and the
     * HttpConnection downloads.
     */
    private static ExecutorService executor;
    /**
     * Stream being decoded; set by the request methods, read on the worker thread, and closed and
     * nulled in the posted result.
     */
    private InputStream inputStream;
    /**
     * Written from both the worker thread and the main thread; the cancel checks in
     * requestImageURL and requestImageStreamThread read it.
     */
    private int loadState = STATE_INIT;
    /**
     * Bound to the thread that built the view; results and gallery steps are posted to it.
     */
    private Handler handler = new Handler();
    private boolean _enableFade = true;
    private int _fadeDuration = 300;
    private boolean _dispIndicator = true;
    private boolean resize = false;
    /**
     * Degrees to rotate the decoded bitmap by when nonzero; each gallery step sets it from its
     * entry.
     */
    private int _orientation = 0;
    /**
     * Selects downloadUpdateAsync instead of downloadCacheAsync in requestImageCache.
     */
    private boolean _dateCheck = false;

    private Callback callback = null;
    /**
     * While true, onDraw draws only the spinner and not the image.
     */
    private boolean display_spinner = false;
    /**
     * Passed to BitmapFactory as inSampleSize; requestImageURL overwrites it when _autoDownscale
     * is on.
     */
    private int _image_scale = 1;
    private int _wait_ms = 0;	/* 画像のロードを遅延させる */
    /**
     * Index of the next gallery entry to load, so the entry on screen is the one before it.
     */
    private int _current_gallery_index = 0;

    /**
     * True from startGallery until cancel(); nextGallery and the background list query stop once
     * it is false.
     */
    private boolean _gallery_loading = false;
    private boolean _gallery_facebook = false;
    private ArrayList<ImageFileDao.ImageFileData> _galleryImageList;
    private Runnable _galery_task = null;
    /**
     * Set by startGallery and not cleared, so every later URL load on this view probes the image
     * size first.
     */
    private boolean _autoDownscale = false;
    /**
     * URL of the last cache download that failed, kept so retry() can start it again.
     */
    private String _requestImageCache_url = null;

    /**
     * Active cache download; a new requestImageCache, cancel2 and detaching from the window cancel
     * it.
     */
    private HttpConnection _loader = null;

    public AsyncImageView(Context context) {
        super(context);
        initialize(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Chooses which of the two HttpConnection download calls requestImageCache uses.
     */
    public void setUpdateMode(boolean updateMode)
    {
    	_dateCheck = updateMode;
    }
    
    /**
     * When true, a decoded bitmap bigger than the layout size is shrunk by scaling().
     */
    public void setScaling(boolean resize) {
        this.resize = resize;
    }

    public void setCallback(Callback c) {
        callback = c;
    }
    protected int getLoadState() {
    	return loadState;
    }

    /**
     * The static spinner and pool are set up once, from C.app rather than the given context.
     */
    private void initialize(Context context) {
        if (loadingResID == -1) {
            loadingResID = C.getBlackSpinner();
            _loadingBitmap = C.loadBitmap(C.app, loadingResID);
        }
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
    }

    /**
     * 画像表示時のフェード・イン効果を有効にするかどうか
     * @param enable 有効にするかどうか
     */
    public void setEnableFade(boolean enable) {
        _enableFade = enable;
    }

    /**
     * フェード効果の時間(ms)
     * @param duration
     */
    public void setFadeDuration(int duration) {
        _fadeDuration = duration;
    }

    /**
     * ロード中のインジケータを表示するかどうか
     * @param enable
     */
    public void setEnableIndicator(boolean enable) {
        _dispIndicator = enable;
    }

    /**
     * リロード処理
     */
    public void retry() {
        // Resubmits the kept stream after a failed decode; requestImageStream sets STATE_LOADING,
        // so the URL check below then fails and one retry path at most runs per call.
        if (loadState == STATE_ERROR && inputStream != null) {
            requestImageStream(inputStream);
        }
        if (loadState == STATE_ERROR && _requestImageCache_url != null) {
        	String	url;

        	// Cleared before the call; a new failure stores the URL again.
        	url = new String(_requestImageCache_url);
        	_requestImageCache_url = null;
        	this.requestImageCache(url, C.getCacheName(url));
        }
    }

    /**
     * インジケータ(ぐるぐる)を表示
     */
    private void startLoadingAnimation() {
        // Does nothing while the indicator is disabled or already shown; the invalidate starts the
        // onDraw loop that keeps the spinner turning.
        if (!display_spinner && _dispIndicator) {
            display_spinner = true;
            invalidate();
        }
    }

    /**
     * インジケータ(ぐるぐる)を非表示に
     */
    private void stopLoadingAnimation() {
        if (!display_spinner) {
            return;
        }
        display_spinner = false;
        invalidate();
    }

    private void setErrorBitmap() {
        if (noimageResID == -1) {
            super.setImageDrawable(null);
        } else {
            super.setImageResource(noimageResID);
        }
    }

    /**
     * 画像ロード時の大きさを設定する
     * @param scale 画像を1/scaleになるようLoadingする
     */
    public void setImageScale(int scale) {
        // With scale 4, the decoder returns about a quarter of each side, e.g. 1600x1200 becomes
        // about 400x300.
        _image_scale = scale;
    }

    /**
     * Runs on an executor thread: decodes inputStream, optionally shrinks and rotates it, then
     * hands the result to the main thread, where loadState decides whether it is shown.
     */
    private void requestImageStreamThread() {
        Bitmap bitmap;

        BitmapFactory.Options options = new BitmapFactory.Options();
        C.setPurgeable(options, true);
        options.inSampleSize = _image_scale;
        bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        // scaling() returns null when no shrink is needed, and the decoded bitmap is kept.
        if (bitmap != null && resize) {
            Bitmap t = scaling(bitmap);
            if (t != null) {
                bitmap = t;
            }
        }
        // Example: _orientation 90 turns a 400x300 bitmap into 300x400.
        if (bitmap != null && _orientation != 0) {
            Matrix matrix = new Matrix();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            matrix.postRotate(_orientation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }

        // handler.postでbitmapを指定するときはfinalになっていなければならない
        final Bitmap finalResult = bitmap;

        // The view is held weakly; when the reference is cleared, the callbacks and the fade are
        // skipped.
        handler.post(new Runnable() {
        	private WeakReference<AsyncImageView> ref = new WeakReference<AsyncImageView>(AsyncImageView.this);

            @Override
            public void run() {
            	AsyncImageView asyncImageView = this.ref.get();
            	if(asyncImageView == null){
            		log.i("*** AsyncImageView == null ***");
            	}
            	stopLoadingAnimation();
                // A canceled load closes and drops its stream without notice; any other failure
                // shows the error image and calls onError. Both end in STATE_ERROR.
                if (finalResult == null) {
                	if (loadState != STATE_CANCELED) {
                        setErrorBitmap();
                        if (!touchReload) {
                        	if (inputStream != null) {
                        		try { inputStream.close(); } catch (IOException e) {}
                        	}
                            inputStream = null;
                        }
                        if (callback != null && asyncImageView != null) {
                            callback.onError(asyncImageView);
                        }
                	} else {
                        if (inputStream != null) {
                            try { inputStream.close(); } catch (IOException e) {}
                        }
                        inputStream = null;
                    }
                    loadState = STATE_ERROR;
                    return;
                }
                                
                // The stream is closed before the bitmap is shown, because a later request
                // replaces it.
                if (inputStream != null) {
                    try { inputStream.close(); } catch (IOException e) {}
                }
                inputStream = null;

                // A canceled load still ends in STATE_COMPLETE, but its bitmap is not shown and
                // onFinish is not called.
                if (loadState != STATE_CANCELED) {
                    loadState = STATE_COMPLETE;
                    AsyncImageView.super.setImageBitmap(finalResult);
                    if (callback != null && asyncImageView != null) {
                        callback.onFinish(asyncImageView);
                    }
                }
                loadState = STATE_COMPLETE;

                // Fades the view from transparent to opaque over _fadeDuration ms.
                if (_enableFade && asyncImageView != null) {
                    AlphaAnimation animation = new AlphaAnimation(0, 1);
                    animation.setDuration(_fadeDuration);
                    asyncImageView.startAnimation(animation);
                }
            }
        });
    }

    public boolean isLoadCompleted() {
        return loadState == STATE_COMPLETE;
    }
    public boolean isLoadError() {
        return loadState == STATE_ERROR;
    }

    public boolean isLoading() {
        return loadState == STATE_LOADING;
    }

    /**
     * 画像ロード処理をキャンセルする
     * ユーザーからの中断など、中途半端なタイミングでキャンセルする場合に利用
     */
    public void cancel() {
        // Marks only a running load as canceled; the worker keeps going and its result is dropped
        // later. Also stops the gallery, because any pending gallery step returns at once when
        // _gallery_loading is false.
        stopLoadingAnimation();
        if (loadState == STATE_LOADING) {
            loadState = STATE_CANCELED;
        }

        _gallery_loading = false;
    }

    /**
     * Unlike cancel(), leaves the gallery running and also stops the current cache download.
     */
    public void cancel2() {
        stopLoadingAnimation();
        if (loadState == STATE_LOADING) {
            loadState = STATE_CANCELED;
        }
        if (_loader != null) {
            _loader.cancel();
            _loader = null;
        }
    }

    public void setStartOffset(int ms) {
    	_wait_ms = ms;
    }
    
    /**
     * The index points at the next entry, so the shown one is one back with wrap-around: with 5
     * entries and index 0, (0+5-1)%5 = 4.
     */
    public String getCurrentGalleryPageUrl() {
        if (_galleryImageList == null || _current_gallery_index >= _galleryImageList.size()) {
            return null;
        }
        int index = (_current_gallery_index + _galleryImageList.size() - 1) % _galleryImageList.size();
        Uri u = _galleryImageList.get(index).uri;
        if (u == null) {
            return null;
        }
        return u.toString();
    }

    /**
     * Ignored while a gallery runs. An array makes the entries URLs loaded through
     * requestImageURL; with null, the list is read from ImageFileDao on the executor whenever the
     * index is 0.
     */
    public void startGallery(MyApplication.IMAGE_GALLERY[] facebook_image_gallery) {
        if (_gallery_loading) {
            return;
        }

        if (facebook_image_gallery != null) {
            _gallery_facebook = true;
            _galleryImageList = new ArrayList<ImageFileDao.ImageFileData>();
            for (MyApplication.IMAGE_GALLERY element : facebook_image_gallery) {
                ImageFileDao.ImageFileData fd;

                fd = new ImageFileDao.ImageFileData();
                fd.filePath = element.imageUrl;
                fd.orientation = 0;
                fd.uri = Uri.parse(element.pageUrl);
                _galleryImageList.add(fd);
            }
        } else {
            _gallery_facebook = false;
        }

        _gallery_loading = true;
        _autoDownscale = true;
        // nextGallery() から delay をかけて次 GALLERY 表示を行うための Runnable
        if (_galery_task == null) {
            _galery_task = new Runnable() {
                @Override
                public void run() {
                    nextGallery();
                }
            };
        } else {
            // Removes a pending step so a restart does not run two scheduling chains at once.
            handler.removeCallbacks(_galery_task);
        }
        nextGallery();
    }

    public void startGallery() {
        startGallery(null);
    }

    private void nextGallery() {
        if (!_gallery_loading) {
            return;
        }

        // Waits for the running load by checking again sooner than the normal interval.
        if (loadState == STATE_LOADING) {
            // 前回のが終わってないので次までの delay を 1s にさげる.
            nextGalleryDelay(1000L);
            return;
        }

        // 最初だけバックグランドで読み込み(IO)を行う
        if (_current_gallery_index == 0 && !_gallery_facebook) {
            // Because this branch runs whenever the index has wrapped to 0, the local list is
            // queried again on each pass through the gallery.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    // cancel()されていた場合ここでやめるための判定.
                    if (!_gallery_loading) {
                        return;
                    }

                    // GALLERY_MAX 枚だけ画像データを取得
                    _galleryImageList = ImageFileDao.getImageFileList(getContext(),
                            3, 1, 0,
                            System.currentTimeMillis(), GALLERY_MAX, false);

                    // メインスレッドで表示処理
                    if (!_gallery_loading) {
                        return;
                    }

                    // doGallery starts view animations, so it is posted back to the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            doGallery();
                        }
                    });
                }
            });
        } else {
            doGallery();
        }
    }

    /**
     * Fades the current image out, and when the fade ends loads the entry at the index, advances
     * the index and schedules the next step. With no entry at the index it shows the error image,
     * calls onFinish and schedules nothing.
     */
    private void doGallery() {
        // フェードアウト
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(_fadeDuration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the old picture so the spinner shows on an empty view while the next one
                // loads.
                setImageBitmap(null);
                if (_galleryImageList.size() > _current_gallery_index) {
                    _orientation = _galleryImageList.get(_current_gallery_index).orientation;

                    if (_gallery_facebook) {
                        requestImageURL(_galleryImageList.get(_current_gallery_index).filePath);
                    } else {
                        requestImageFile(_galleryImageList.get(_current_gallery_index).filePath);
                    }
                    _current_gallery_index++;
                    nextGalleryDelay(GALLERY_INTERVAL);
                    return;
                }

                setErrorBitmap();
                if (callback != null) {
                    callback.onFinish(AsyncImageView.this);
                }
            }
        });
        startAnimation(animation);
    }

    /**
     * Wraps the index to 0 after GALLERY_MAX entries or at the end of the list: with 3 entries,
     * index 3 becomes 0. An empty list schedules nothing, which ends the chain.
     */
    private void nextGalleryDelay(long delay) {
        if (_current_gallery_index == GALLERY_MAX || _current_gallery_index == _galleryImageList.size()) {
            _current_gallery_index = 0;
        }
        if (_galleryImageList.size() > _current_gallery_index) {
            handler.postDelayed(_galery_task, delay);
        }        
    }

    /**
     * Converts the path to a file URI for URL.getContent, e.g. "/sdcard/a.jpg" gives
     * "file:/sdcard/a.jpg".
     */
    public void requestImageFile(String path)
    {
    	File f = new File(path);
    	URI u = f.toURI();
    	String url = u.toString();

    	log.i("requestImageFile: url=" + url);
    	requestImageURL(url);
    	return;
    }

    /**
     * Ignored while a load runs. State and spinner are set on the calling thread, and opening and
     * decoding run on the executor.
     */
    public void requestImageURL(final String url) {
        if (loadState == STATE_LOADING) {
            return;
        }
        loadState = STATE_LOADING;

        startLoadingAnimation();

        executor.submit(new Runnable() {
            @Override
            public void run() {
                // 開始前にキャンセルされていないかをチェックする
            	if (loadState != STATE_LOADING) {
                    stopLoadingAnimation();
                	return;
            	}

                // 読み込み開始を遅らせる
                C.SafeSleep(_wait_ms);

                // wait中にcancelされているかもしれない
            	if (loadState != STATE_LOADING) {
                    stopLoadingAnimation();
                	return;
            	}

                try {
                	// Reading the bounds consumes the stream, so it is closed here and the URL is
                	// opened again below for the real decode.
                	if (_autoDownscale) {
                        BitmapFactory.Options	options;
                        int	maxSize;

                        _image_scale = 1;
                		inputStream = (InputStream)new URI(url).toURL().getContent();

                        options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(inputStream, null, options);
                        // Example: a 5000x3000 image gives maxSize 5000; 5000/1 and 5000/2=2500
                        // are above 2048, 5000/3=1666 is not, so the scale is 3. Unknown bounds
                        // leave it at 1.
                        if (options.outWidth > 0 && options.outHeight > 0) {
                        	maxSize = (options.outWidth > options.outHeight) ? options.outWidth : options.outHeight;
                        	while (maxSize / _image_scale > 2048) {
                            	_image_scale++;
                        	}
                        }
                        try { inputStream.close(); } catch (IOException e) {}
                	}

                    // Decoding and posting the result continue on this same worker thread.
                    inputStream = (InputStream)new URI(url).toURL().getContent();
                    requestImageStreamThread();
                    return;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                // Reached only when opening the URL threw; the error is reported on the main
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopLoadingAnimation();
                        setErrorBitmap();
                        loadState = STATE_ERROR;
                        if (callback != null) {
                            callback.onError(AsyncImageView.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * ストリームから画像を非同期に読み込む
     */
    public void requestImageStream(InputStream stream) {
        // Ignored while a load runs. The view takes the stream and closes it after decoding,
        // except after a failed decode while touchReload is set.
        if (loadState == STATE_LOADING) {
            return;
        }
        loadState = STATE_LOADING;

        startLoadingAnimation();

        this.inputStream = stream;
        executor.submit(new Runnable() {
            @Override
            public void run() {
                requestImageStreamThread();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops only a pending cache download; work already on the executor keeps running.
        if (_loader != null) {
            _loader.cancel();
            _loader = null;
        }

        super.onDetachedFromWindow();
    }

    public void requestImageCache(final String url, final String cacheName) {
    	log.i("requestImageCache: " + url + " cache=" + cacheName);

    	_requestImageCache_url = null;

    	if (url.indexOf("assets://" ) == 0) {
            AssetManager assetManager = C.app.getResources().getAssets();
            
            try {
            	InputStream	in;

            	in = assetManager.open(url.substring(9));
            	requestImageStream(in);
            } catch (IOException e) {
                setErrorBitmap();
                loadState = STATE_ERROR;
                if (callback != null) {
                    callback.onError(AsyncImageView.this);
                }
            }
            return;
    	}

    	if (_loader != null) {
    		_loader.cancel();
    	}

        // Set before the download starts so isLoading() is true during it and the spinner shows.
        loadState = STATE_LOADING;
        startLoadingAnimation();

        HttpConnection.DownloadFileAsyncListener listener = new HttpConnection.DownloadFileAsyncListener() {

            @Override
            public void onFinish(HttpConnection connection, int result) {
            	switch (result) {
            	case 0:     // 成功
                    _loader = null;
                    stopLoadingAnimation();
                    loadState = STATE_COMPLETE;
                    // The state is set to complete first because requestImageURL returns early
                    // while it is STATE_LOADING; the file load then sets it back to loading.
                    requestImageFile(cacheName);
                    break;

                // Codes -99, -100 and 2 show the error image and keep the URL for retry; code 1
                // only records the error and calls onError, leaving the image and spinner as they
                // are; other codes are ignored.
                case -99:
                case -100:
                case 2:
        		    stopLoadingAnimation();
                    setErrorBitmap();
                    loadState = STATE_ERROR;
                    _requestImageCache_url = new String(url);    	// Retryする為に必要
                    if (callback != null) {
                        callback.onError(AsyncImageView.this);
                    }
                    _loader = null;
            		break;

                case 1:
                    loadState = STATE_ERROR;
                    if (callback != null) {
                        callback.onError(AsyncImageView.this);
                    }
                    _loader = null;
            		break;

            	default:
            		break;
            	}
            }
        };
        if (_dateCheck) {
            _loader = HttpConnection.downloadUpdateAsync(url, cacheName, listener, executor);
        } else {
            _loader = HttpConnection.downloadCacheAsync(url, cacheName, listener, executor);            
        }
    }

    /**
     * Uses layout params, so negative sizes such as MATCH_PARENT return null. Also returns null
     * unless the image is larger than the view in both width and height.
     */
    private Bitmap scaling(Bitmap bitmap) {
        ViewGroup.LayoutParams params = getLayoutParams();
        int vw = params.width;
        int vh = params.height;
        int iw = bitmap.getWidth();
        int ih = bitmap.getHeight();

        if (vw < 1 || vh < 1 || vw >= iw || vh >= ih) {
            return null;
        }
        Point p = C.aspectSize(vw, vh, iw, ih);
        return Bitmap.createScaledBitmap(bitmap, p.x, p.y, true);
    }

    public void requestImageCache(final String urlString) {
        requestImageCache(urlString, C.getCacheName(urlString));
    }

    /**
     * Queues each URL into one Downloader, each aimed at its cache file name; entries whose file
     * already exists are skipped, and parent folders are created before each entry. An empty list
     * starts nothing.
     */
    public static void preLoadingCache(List<String> imgUrls) {
        // callback instance for PreLoading
        Downloader.Callback callback = new Downloader.Callback() {
            @Override public void onCancel(Downloader.Entry entry) {}
            @Override public boolean onFailed(Downloader.Entry entry) {
                return false;
            }
            @Override public void onFinish() {}
            @Override
            public void onFinishEntry(Downloader.Entry entry) {}
            @Override
            public void onProgress(Downloader.Entry entry, int progress) {}
            @Override
            public void onRetry(int count, long wait) {}
            @Override
            public void onStart(Downloader self) {}
            @Override
            public void onStartEntry(Downloader.Entry entry) {
                C.mkdirsParent(entry.local);
            }
            @Override
            public void onStop() {}

            @Override
            public boolean onEntryCheck(Downloader.Entry entry) {
                if (new File(entry.local).exists()) {
                    return false;
                }
                return true;
            }
        };

        if (imgUrls.size() > 0) {
            Downloader downloader = new Downloader();
            for (String url : imgUrls) {
                downloader.pushBack(url, C.getCacheName(url));
            }
            downloader.start(callback);
        }
    }

    /**
     * Spinner frame: the bitmap is centred on its own origin, rotated, scaled to half the smaller
     * view side, then moved to the view centre. A 400x200 view gives a 100x100 spinner.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    	if (display_spinner == false){
    		super.onDraw(canvas);
    		return;
    	}

        float vw = getWidth();
        float vh = getHeight();
        // A view with no size draws nothing and does not request another frame.
        if (vw <= 0 || vh <= 0) {
            return;
        }
        float lw = _loadingBitmap.getWidth();
        float lh = _loadingBitmap.getHeight();
        _loadingMatrix.reset();
        _loadingMatrix.postTranslate(-lw * 0.5f, -lh * 0.5f);
        _loadingMatrix.postRotate(_loadingDegree);
        if (vw > vh) {
            _loadingMatrix.postScale(vh * 0.5f / lw, vh * 0.5f / lh);
        } else {
            _loadingMatrix.postScale(vw * 0.5f / lw, vw * 0.5f / lh);
        }
        _loadingMatrix.postTranslate(vw * 0.5f, vh * 0.5f);

        canvas.drawBitmap(_loadingBitmap, _loadingMatrix, null);
        // Requests the next frame, so the spinner keeps turning until display_spinner is false.
        invalidate();
        _loadingDegree += 10;
    }

    public void setTouchReload(boolean reload) {
    }
}
