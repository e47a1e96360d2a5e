/*
 * Adds pull-to-refresh to a View whose owner forwards touch events and onDraw calls here. A
 * downward drag that begins while the view is at its top enters reload mode: the content offset is
 * applied through the viewScroll hook, and a prompt with a rotating arrow, plus optional animation
 * frames, is drawn above it. Releasing past 15% of the view height calls the listener's onReload,
 * at once if onPreReload returns true, otherwise after a rewind that shrinks the offset on a
 * Handler every 5 ms. Subclasses supply the three scroll hooks, and detach cancels a pending
 * rewind.
 */
package com.renvimex.walkertouch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/*///////////////////////////////////////////////////////////////////////////////
// __description__  
//	リロードスクロールする中身のviewと、制御用UI(事前リロード、オンリロード表示等)をここで制御。
//////////////////////////////////////////////////////////////////////////// */

class ReloadBaseView {
	/**
	 * Set outside this class. onDraw uses it only when non-null and indexes it with frame_no % 14,
	 * so it needs at least 14 bitmaps.
	 */
	static Bitmap[] _rolling_bitmaps;

	/**
	 * If onPreReload returns true on an enabled release, the rewind animation is skipped and
	 * onReload runs immediately; the default false keeps the animated rewind.
	 */
	public static abstract class OnReloadListener {
        public abstract void onReload();
		public boolean onPreReload() { return false; }
	}

	private int _icon_size;
	private Bitmap _icon_bitmap1;
    private int _rolling_width;
    private int _rolling_height;
	
	private OnReloadListener _listener = null;
	/**
	 * True while a drag is tracked. It stays true during the rewind and is cleared when the rewind
	 * ends or the drag goes back above its start.
	 */
	private boolean _in_reload_mode = false;
	/**
	 * Set during the rewind so that further moves are ignored.
	 */
	private boolean _in_reload_rewind = false;
	/**
	 * Set once the drag exceeds DEVICE_HEIGHT/80, so that the release is turned into a cancel.
	 */
	private boolean _selection_cancel = false;
	private float _y;
	/**
	 * Raw drag distance in pixels; the content offset drawn is this times _scroll_rate.
	 */
	private float _scroll_value;

	private Handler _reload_handler = new Handler();
	private Runnable _reload_rewind_task = null;
	/**
	 * Content moves 0.4 px per pixel dragged, and each rewind tick keeps 60% of the remaining drag
	 * distance.
	 */
	private float _scroll_rate = 0.4f;
	private float _rewind_rate = 0.6f;

	private Paint _text_paint= new Paint(Paint.ANTI_ALIAS_FLAG);

	private boolean _enable_reload = false;
	private String _string_pre_reload = "";
	private String _string_on_reload = "";
	private int _text_color = 0xff000000;
	private float _text_size = C.dpScale(12);
    /**
     * DEG0 and DEG180 are resting angles of the arrow. DEG0_ANIM turns it from 0 to 180 and
     * DEG180_ANIM turns it from 180 back to 0.
     */
    private static final int RELOAD_STATE_DEG0 = 0;
    private static final int RELOAD_STATE_DEG0_ANIM = 1;
    private static final int RELOAD_STATE_DEG180 = 2;
    private static final int RELOAD_STATE_DEG180_ANIM = 3;
	private int _rotate_state = RELOAD_STATE_DEG0;
	private float _rotate_deg = 0;
	private long _rotate_time = 0;

    private Matrix _icon_matrix = new Matrix();

    /**
     * No-op hooks for subclasses; _scroll calls initScroll then viewScroll on every offset change,
     * and resetScroll runs when reload mode ends.
     */
    protected void viewScroll(float x, float y){}
    protected void initScroll(){}
    protected void resetScroll(){}

	private View _view;
    public ReloadBaseView(View v) {
        _view = v;
        _icon_size = (int)C.dpScale(20);
        _rolling_width = (int)C.fhdScale(84);
        _rolling_height = (int)C.fhdScale(60);

        int icon_id = R.drawable.a_update_arrow;
        Bitmap src_bitmap = C.loadBitmap(_view.getContext(), icon_id);
        _icon_bitmap1 = Bitmap.createScaledBitmap(src_bitmap, _icon_size, _icon_size, true);

		_string_pre_reload = C.getStr(R.string.pre_reload);
		_string_on_reload = C.getStr(R.string.on_reload);
    }

    /**
     * Returns true only for a move while in reload mode. ACTION_DOWN does nothing, because reload
     * mode starts on the first move that finds the view at its top.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = false;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_MOVE:
            move_touch(event);
            if(_in_reload_mode)
                return true;
            break;
        case MotionEvent.ACTION_UP:
        	// Captured first, because end_touch can clear _in_reload_mode on the immediate-reload
        	// path.
        	boolean _final_in_reload_mode = _in_reload_mode;
            end_touch(event);
			if(_final_in_reload_mode && _selection_cancel) {
				// Changing the action means any code that handles this event object afterwards
				// sees a cancel instead of an up, so a pull does not also fire a click.
				event.setAction(MotionEvent.ACTION_CANCEL);
				return false;
			}
            break;
        case MotionEvent.ACTION_CANCEL:
            end_touch(event);
            break;
        }
        return res;
    }

    public void setOnReloadListener(OnReloadListener listener) { _listener = listener; }
	public float getTextSize(){ return _text_size; }
	public Bitmap getIcon1(){ return _icon_bitmap1; }
	public int getIconSize(){ return _icon_size; }

	/**
	 * _y is taken from the move that found the view at its top, so the drag distance counts from
	 * there and not from the down point.
	 */
	private void start_touch(MotionEvent event) {
		_y = event.getRawY();
		_scroll_value = 0;
		_in_reload_mode = true;
		_in_reload_rewind = false;
		_reload_rewind_task = null;
		_enable_reload = false;
		_selection_cancel = false;
        _text_paint.setTextSize(_text_size);
        FONT.setPaintFontMode(_text_paint, 0);
	}
	private void move_touch(MotionEvent event) {
		if(_in_reload_rewind)
			return;
		
		if(!_in_reload_mode) {
			if(_view instanceof ListView){
				ListView lv = (ListView) _view; 
				// A ListView is at its top when item 0 is first visible and either has no children
				// or its first child's top is 0; other views use getScrollY.
				if (lv.getFirstVisiblePosition() == 0 && (lv.getChildCount() == 0 || lv.getChildAt(0).getTop() == 0)) {
					start_touch(event);
				}
			}else if (_view.getScrollY() == 0) {
				start_touch(event);
			}
		}
		if(_in_reload_mode) {
			_scroll_value = event.getRawY() - _y;
			// For a 1920 px device height the threshold is 24 px.
			if(_scroll_value > C.DEVICE_HEIGHT/80.0f)
				_selection_cancel = true;

			// Dragging back above the start leaves reload mode and restores a zero offset; a later
			// move can start again with a new _y.
			if(_scroll_value < 0) {
				_in_reload_mode = false;
				_scroll(0, 0);
				return;
			}

            // For example, a 300 px drag gives a 120 px offset.
            _scroll(0, _scroll_value*_scroll_rate);
		}
	}
    
    private void _scroll(float x, float y) {
		initScroll();
        viewScroll(x, y);

        // With a 1000 px view, release is enabled once the offset passes 150 px, that is, a drag
        // of more than 375 px.
        if(_view.getHeight()*0.15f < y)
        	_enable_reload = true;
        else
        	_enable_reload = false;

        _view.invalidate();
    }

    private void end_touch(MotionEvent event) {
		if(!_in_reload_mode)
			return;

		_in_reload_rewind = true;
		initScroll();
        
		// Captured now because each rewind tick calls _scroll, which recomputes _enable_reload as
		// the offset shrinks.
		final boolean _final_enable_reload = _enable_reload;
		final long _final_rewind_period = 5;
		if(_final_enable_reload && _listener != null && _listener.onPreReload()) {
			_in_reload_rewind = false;
			_in_reload_mode = false;
			resetScroll();
            if(_listener != null)
            	_listener.onReload();
            _scroll(0, 0);
			return;
		}
		
		// Each tick multiplies the drag distance by 0.6 until it falls below 1; from 400 this
		// takes 12 shrinks, and onReload is called on the 13th tick.
		_reload_rewind_task = new Runnable() {
			public void run() {
				if(_scroll_value < 1) {
					_scroll(0, 0);
					_in_reload_rewind = false;
					_in_reload_mode = false;
					resetScroll();
		            if(_final_enable_reload && _listener != null)
		            	_listener.onReload();
					return;
				} else
					_scroll_value = _scroll_value * _rewind_rate;

	            _scroll(0, _scroll_value*_scroll_rate);
	            _reload_handler.postDelayed(this, _final_rewind_period);
	        }
		};
		
		_reload_handler.postDelayed(_reload_rewind_task, _final_rewind_period);
    }
    
    /**
     * Only the pending task is removed; the state flags keep their current values.
     */
    public void detach() {
		if(_reload_rewind_task != null) {
			_reload_handler.removeCallbacks(_reload_rewind_task);
			_reload_rewind_task = null;
		}
    }

    public boolean isReloadScrolling() { return _in_reload_mode; }
    public boolean isReloadEnabled() { return _enable_reload; }
    
    /**
     * Drawn whenever reload mode is on, including during the rewind.
     */
    public void onDraw(Canvas canvas) {
		if(isReloadScrolling()) {
			Paint.FontMetrics fm = _text_paint.getFontMetrics();

			String text = isReloadEnabled() ? _string_on_reload : _string_pre_reload;
			float w_on_reload = _text_paint.measureText(_string_on_reload);
			float w_pre_reload = _text_paint.measureText(_string_pre_reload);
			// The text slot is as wide as the longer of the two strings, so the icon position does
			// not shift when the text switches.
			float width = w_on_reload < w_pre_reload ? w_pre_reload : w_on_reload;
			float height = _text_paint.getTextSize();

			// Centres the icon-plus-text block horizontally.
			float xstart = (canvas.getWidth() - (_icon_size + width)) / 2;
			final float ofs = (_scroll_value * _scroll_rate);
			final float min_ofs = C.DEVICE_HEIGHT/80.0f;

			_text_paint.setColor(_text_color);
			canvas.drawText(text, xstart + _icon_size + (width - _text_paint.measureText(text)) / 2, height / 2 - (fm.ascent + fm.descent), _text_paint);

			// Frame index grows two steps per DEVICE_HEIGHT/80 of offset; for example, with 24 px
			// and a 120 px offset it is 10, and the frame moves right by fhdScale(8) per step.
			int frame_no = (int)((_scroll_value * _scroll_rate)/min_ofs*2);

			if(!isReloadEnabled()) {
                // From DEG0_ANIM or DEG180, the arrow starts turning back to 0 and the timer
                // restarts; the angle is then computed from 180, whatever angle was reached.
                if (_rotate_state != RELOAD_STATE_DEG180_ANIM && _rotate_state != RELOAD_STATE_DEG0) {
                    _rotate_state = RELOAD_STATE_DEG180_ANIM;
                    _rotate_time = System.currentTimeMillis();
                }
                if (_rotate_state == RELOAD_STATE_DEG180_ANIM) {
                    long ptime = System.currentTimeMillis() - _rotate_time;
                    if (ptime >= getReloadDuration()) {
                        _rotate_state = RELOAD_STATE_DEG0;
                        _rotate_deg = 0;
                    } else {
                        // Linear over getReloadDuration; 100 ms in gives 90 degrees. The
                        // invalidate keeps frames coming until the turn ends.
                        _rotate_deg = 180 - (float)ptime / getReloadDuration() * 180;
                        if (_rotate_deg < 0) _rotate_deg = 0;
                        _view.invalidate();
                    }
                }
            } else {
                // From DEG180_ANIM or DEG0, the arrow starts turning toward 180 with a fresh start
                // time.
                if (_rotate_state != RELOAD_STATE_DEG0_ANIM && _rotate_state != RELOAD_STATE_DEG180) {
                    _rotate_state = RELOAD_STATE_DEG0_ANIM;
                    _rotate_time = System.currentTimeMillis();
                }
                if (_rotate_state == RELOAD_STATE_DEG0_ANIM) {
                    long ptime = System.currentTimeMillis() - _rotate_time;
                    if (ptime >= getReloadDuration()) {
                        _rotate_state = RELOAD_STATE_DEG180;
                        _rotate_deg = 180;
                    } else {
                        _rotate_deg = (float)ptime / getReloadDuration() * 180;
                        if (_rotate_deg > 180) _rotate_deg = 180;
        				_view.invalidate();
                    }
                }
			}
            // Rotates the icon about its centre, then places it at the left edge of the centred
            // block.
            _icon_matrix.reset();
            _icon_matrix.postTranslate(-0.5f * _icon_size, -0.5f * _icon_size);
            _icon_matrix.postRotate(_rotate_deg);
            _icon_matrix.postTranslate(0.5f * _icon_size, 0.5f * _icon_size);
            _icon_matrix.postTranslate(xstart, 0);
			canvas.drawBitmap(_icon_bitmap1, _icon_matrix, _text_paint);

            //アニメーションBitmap表示処理
            if (_rolling_bitmaps != null) {
                _icon_matrix.reset();
                _icon_matrix.postTranslate(-0.5f * _rolling_width,-0.5f * _rolling_height);
                _icon_matrix.postTranslate(0.5f * _rolling_width, 0.5f * _rolling_height);
                // The frame sits just above the current content offset and shifts right as
                // frame_no grows.
                _icon_matrix.postTranslate((C.fhdScale(8) * frame_no) + 0, ofs - _rolling_height);
                canvas.drawBitmap(_rolling_bitmaps[frame_no % 14], _icon_matrix, _text_paint);
            }

		}else{
			// The angle resets outside reload mode, but _rotate_state keeps its last value.
			_rotate_deg = 0;
		}
	}

	/**
	 * Time in milliseconds for the arrow's half turn in either direction.
	 */
	public int getReloadDuration(){ return 200; }
}
