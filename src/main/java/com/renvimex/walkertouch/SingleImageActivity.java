/*
 * Shows one image: takes the first URL from the "url" string-list extra and hands it to a
 * CustomImageView set as the whole content view.
 */
package com.renvimex.walkertouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class SingleImageActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getUrl();
        CustomImageView imageView = new CustomImageView(this);
        imageView.requestImageURL(url);
        setContentView(imageView);
    }

    private String getUrl() {
        Intent intent = getIntent();
        ArrayList<String> urls = new ArrayList<String>();
        urls = intent.getStringArrayListExtra("url");
        // Only the first URL is used; the extra must hold a non-empty list.
        return urls.get(0);
    }


}
