package com.renvimex.walkertouch;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * 広告設定とバナービューの生成
 */
public class AdConfig {

    static public boolean ENABLE_ADMOB = true;

    static public boolean ADMOB_TEST = false;
    static public String WEBVIEW_UNITID = "xxx";

    static private String test_banner_unitid = "ca-app-pub-3940256099942544/6300978111";

    static public String getWebViewUnitId() {
        // While ADMOB_TEST is set, every unit id resolves to test_banner_unitid.
        return ADMOB_TEST ? test_banner_unitid : WEBVIEW_UNITID;
    }

    static public String getTopBannerUnitId(String id) {
        return ADMOB_TEST ? test_banner_unitid : id;
    }

    static private void adLoad(AdView adView) {
        AdRequest.Builder builder = new AdRequest.Builder();
        if(ADMOB_TEST)
            builder.addTestDevice("0AEEB556EB8468D22EFFE31CEBCBE5CE");
        adView.loadAd(builder.build());
    }

    static public View makeAdView(final Context context, String unitId, AdSize adsize, final TextView textView) {
        // The Handler binds to the calling thread's Looper, so makeAdView must be called on a
        // thread that has one, normally the UI thread.
        final Handler handler = new Handler();
        final AdView adView;

        adView = new AdView(context);
        // retry counter
        adView.setTag(new Integer(0));
        adView.setAdSize(adsize);
        log.i("setAdUnitId " + unitId);
        adView.setAdUnitId(unitId);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                log.i("onAdLoaded");
                if (textView != null) {
                    textView.setText("");
                    // force update
                    if (textView instanceof StrokeTextView2) {
                        ((StrokeTextView2) textView).purgeCache();
                        textView.invalidate();
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                log.i("onAdFailedToLoad");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Retries only when the context is an Activity that is not finishing; any
                        // other context never retries, so the view stays empty after the first
                        // failure.
                        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) return;
                        // The tag holds the retry count set to 0 at creation. Failures retry every
                        // 5000 ms up to 10 times, so loading stops after 11 failed requests in
                        // all.
                        int retry = (int) adView.getTag();
                        if (retry < 10) {
                            adView.setTag(new Integer(++retry));
                            log.i("retry...");
                            adLoad(adView);
                        } else log.i("giveup...");
                    }
                }, 5000);
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                log.i("onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                log.i("onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                log.i("onAdClosed");
            }
        });

        // "Loading..." is cleared only by onAdLoaded, so it stays visible after the final failure.
        if (textView != null)
            textView.setText("Loading...");
        adLoad(adView);

        return adView;
    }
}
