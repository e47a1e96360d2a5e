/*
 * Loads a bitmap for the URL passed to execute, from ImageCache or by a fresh download, then sets
 * it as the background of a view once done, provided the view still carries the same tag.
 */
package com.renvimex.walkertouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;

import java.io.InputStream;

/**
 * Viewの背景画像を非同期で取得して設定する
 */
public class ViewImageGetTask extends AsyncTask<String, Void, Bitmap> {
    private Context context;
    private View view;
    private String tag;

    public ViewImageGetTask(Context con, View view) {
        this.context = con;
        this.view = view;
        // The tag's text is captured now, so the view must already have a non-null tag.
        this.tag = view.getTag().toString();
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap image = null;
        try {
            // Locking on the context makes cache lookup, download and store a single step, so
            // tasks sharing that context run it one at a time.
            synchronized (context) {
                // キャッシュになければ取得してキャッシュする
                image = ImageCache.getImage(params[0]);
                if (image == null) {
                    InputStream is = HttpConnection.urlConnection(params[0]);
                    try {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        C.setPurgeable(opts, true);
                        image = BitmapFactory.decodeStream(is, null, opts);
                        ImageCache.setImage(params[0], image);
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                    }
                }
            }
        } catch (Exception er) {
            er.printStackTrace();
            // Any failure, such as a network or decode error, yields null, which later clears the
            // background.
            return null;
        }
        return image;
    }

    @Override
    protected void onPostExecute(Bitmap bmp) {
        // The captured String is compared with the current tag object. A view retagged for another
        // URL, or tagged with a non-String, is left untouched.
        if (tag.equals(view.getTag())) {
            if (bmp != null) {
                view.setBackground(new BitmapDrawable(view.getContext().getResources(), bmp));
            } else {
                view.setBackground(null);
            }
        }
    }
}
