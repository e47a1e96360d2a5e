/*
 * Downloads a bitmap for one URL on a background thread, trying ImageCache first and storing
 * downloads there. On completion it shows the bitmap, or an error image on failure, in the
 * ImageView and hides the optional progress bar. The view's tag is captured at construction and
 * checked again on completion, so a view that was re-tagged in the meantime is left untouched.
 */
package com.renvimex.walkertouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;

public class ImageGetTask extends AsyncTask<String, Void, Bitmap> {

    private Context context;
    private ImageView imageView;
    private ProgressBar progressBar;
    /**
     * Snapshot of the view's tag as a string, or empty when the view has no tag.
     */
    private String tag;
    /**
     * Set only on a cache miss, so the fade-in runs for downloaded images but not for cached ones.
     */
    private boolean animationFlag = false;
	
	public ImageGetTask(Context context, ImageView imageView, ProgressBar progressBar) {
        super();
        this.context = context;
        this.imageView = imageView;
        this.progressBar = progressBar;
        if (imageView.getTag() != null) {
        	tag = imageView.getTag().toString();
        } else {
        	tag = "";
        }
    }
	
	@Override
    protected Bitmap doInBackground(String... params) {
        Bitmap image = null;
        // Locking on the shared context lets only one task per context check the cache and
        // download at a time. A second task for the same URL therefore checks the cache only after
        // the first has stored its image.
        synchronized (context) {
            try {
                image = ImageCache.getImage(params[0]);
                if (image == null) {
                    animationFlag = true;
                    InputStream in = HttpConnection.urlConnection(params[0]);
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        C.setPurgeable(options, true);
                        image = BitmapFactory.decodeStream(in, null, options);
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    ImageCache.setImage(params[0], image);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return image;
    }


	
	@Override
    protected void onPostExecute(Bitmap result) {
    	// A missing tag counts as empty, matching how the constructor captured it; on a mismatch
    	// nothing is changed, not even the progress bar.
    	if (tag.equals(imageView.getTag() == null ? "" : imageView.getTag())) {
    		if (result != null) {
            	imageView.setImageBitmap(result);
            } else {
            	imageView.setImageResource(R.drawable.network_error);
            }
    		
            if (progressBar != null) {
            	progressBar.setVisibility(View.GONE);
            }
            imageView.setVisibility(View.VISIBLE);
            
            if (animationFlag) {
            	Animation animAlpha = AnimationUtils.loadAnimation(context, R.anim.alpha_appear);
            	imageView.startAnimation(animAlpha);
            }
    	}
    }
}
