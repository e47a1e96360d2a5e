/*
 * Infers whether the soft keyboard is showing from the height it is measured at and tells a
 * registered KeyboardListener. Nothing happens until setKeyboardListener is called. Each height
 * change is compared with MainTabActivity.contentsHeight after the measure pass. keyboardDispFlag
 * makes sure hidden is reported only after shown.
 */
package com.renvimex.walkertouch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 *  キーボードが表示しているイベントを検出
 */
public class ContentsLayout extends FrameLayout{
    private KeyboardListener keyboardListener;
    public interface KeyboardListener {
        public void onKeyboardShown();
        public void onKeyboardHidden();
    }
    /**
     * True after a shown notification, false after a hidden one; it starts false.
     */
    public boolean keyboardDispFlag = false;
    public ContentsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public void setKeyboardListener(KeyboardListener listener) {
        this.keyboardListener = listener;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // キーボード表示／非表示の検知
        if( this.keyboardListener == null){
            return;
        }
        final int proposedheight = View.MeasureSpec.getSize(heightMeasureSpec);
        final int actualHeight = getHeight();
        // 値が同じ場合は何もしない
        if(actualHeight - proposedheight == 0) return;

        // Posted, so the listener runs after the measure pass instead of inside it.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // A height below contentsHeight reports shown on every such pass; hidden is
                // reported only when the flag says shown was sent before.
                if (proposedheight < MainTabActivity.contentsHeight) {
                    // キーボードを表示した場合
                    keyboardListener.onKeyboardShown();
                    keyboardDispFlag = true;
                } else if((keyboardDispFlag == true) && (proposedheight >= MainTabActivity.contentsHeight)){
                    // キーボードを非表示にした場合
                    keyboardListener.onKeyboardHidden();
                    keyboardDispFlag = false;
                }
            }
        });
    }
}
