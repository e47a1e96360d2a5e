/*
 * Callbacks for when a slide menu view opens or closes, each receiving a view.
 */
package com.renvimex.walkertouch;

import android.view.View;

public interface SlideMenuListener {
    public void onOpen(View v);

    public void onClose(View v);
}
