/*
 * Types out one page of a list of strings, one character at a time. A Handler on the creating
 * thread reschedules itself every interval milliseconds, appending the next char; at the end of
 * the page it sets stopFlag and calls onStop. next either finishes the current page at once
 * through fill or, once stopped, moves on, wraps when looping, or reports onEndMessage.
 * setTextList only resets state, so start must follow.
 */
package com.renvimex.walkertouch;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.widget.TextView;

import java.util.ArrayList;

public class FlowTextView extends TextView {
	private static int TIMEOUT_MESSAGE = 1;
	private ArrayList<String> textList = new ArrayList<String>();
	private String put_word = "";
	private String put_text = "";
	private int pageIndex = 0;
	private int index = 0;
    private int interval;
    private boolean stopFlag = false;
    private boolean loopFlag = false;
    private Callback callback = null;
    private Handler handler = new Handler() {
    	@Override
    	public void dispatchMessage(Message msg) {
    		// Setting stopFlag is how typing is cancelled: the pending delayed message returns
    		// here without rescheduling.
    		if (stopFlag)
    			return;
    		if (textList == null)
    			return;
    		if (pageIndex >= textList.size())
    			return;
 			if (textList.get(pageIndex) == null)
    			return;
            // An interval of 0 falls back to 36 ms, stored so later ticks keep it.
            if (interval == 0)
                interval = 36;
            char[] charList = textList.get(pageIndex).toCharArray();
            int maxCount = charList.length;
            if (index < maxCount) {
                if (msg.what == TIMEOUT_MESSAGE) {
                    put_word = String.valueOf(charList[index]);
                    put_text += put_word;
                    setText(put_text);
                    handler.sendEmptyMessageDelayed(TIMEOUT_MESSAGE, interval);
                    index++;
                } else {
                    super.dispatchMessage(msg);
                }
            } else {
            	// Any message arriving after the last char ends the page, whatever its what value.
            	stopFlag = true;
                if (callback != null)
                	callback.onStop();
            }
        }
    };

    public FlowTextView(Context context) {
        super(context);

        setFilters(new InputFilter[]{new WrapTextViewFilter(this)});
    }

    public void setTextList(ArrayList<String> textList) {
    	this.textList = textList;
    	pageIndex = 0;
    	index = 0;
    	setText("");
        put_word = "";
        put_text = "";
        stopFlag = false;
	}
    
    public void setInterVal(int interval) {
    	this.interval = interval;
    }

    public void setLoop(boolean flag) {
        this.loopFlag = flag;
    }

    public void setCallback(Callback callback) {
    	this.callback = callback;
    }

    public boolean isStop() {
    	return stopFlag;
    }

    public void start() {
        // Removing pending ticks first keeps a single chain running, so repeated calls don't speed
        // up typing.
        handler.removeMessages(TIMEOUT_MESSAGE);
        handler.sendEmptyMessage(TIMEOUT_MESSAGE);
        if (callback != null)
        	callback.onStart();
    }

    /**
     * Restarts typing from the first char of whatever page pageIndex now points to.
     */
    public void nextMessage() {
        index = 0;
    	setText("");
		put_word = "";
		put_text = "";
		stopFlag = false;
        handler.removeMessages(TIMEOUT_MESSAGE);
        handler.sendEmptyMessage(TIMEOUT_MESSAGE);
        if (callback != null)
        	callback.onStart();
    }

    public void next() {
        if (stopFlag) {
            // On the last page, for example pageIndex 2 of three, looping wraps to page 0;
            // otherwise only onEndMessage is called and nothing restarts.
            if (pageIndex >= textList.size() - 1) {
                if (loopFlag) {
                    pageIndex = 0;
                    nextMessage();
                } else {
                    if (callback != null)
                        callback.onEndMessage();
                }
            } else {
                pageIndex++;
                nextMessage();
            }
        } else {
            fill();
        }
    }

    public void fill() {
        if(textList == null)
            return;
        if (pageIndex >= textList.size())
            return;
        setText(textList.get(pageIndex));
        stopFlag = true;
        if (callback != null)
        	callback.onStop();
    }

	public interface Callback {
		public void onStop();
		public void onStart();
        public void onEndMessage();
	}
}
