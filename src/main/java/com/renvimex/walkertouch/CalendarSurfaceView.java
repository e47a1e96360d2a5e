/*
 * Hosts one calendar view at a time (month, event month or day) as its only child, and forwards
 * touch, gesture and lifecycle calls to it, choosing type-specific calls with instanceof checks.
 * The show methods switch calendars: they raise drawPause, rebuild the cell bitmaps kept in static
 * fields on BaseCalendar, then swap the child under this object's lock. A render thread is created
 * in surfaceCreated and started in surfaceChanged. It loops in run(), calling update on the
 * current calendar, and draws to the surface holder only while a DayCalendar is shown. Clearing
 * looper, through surfaceDestroyed or purge, ends that loop.
 */
package com.renvimex.walkertouch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Calendar;

public class CalendarSurfaceView extends FrameLayout implements Runnable, GestureDetector.OnGestureListener, SurfaceHolder.Callback	{
	
	static final boolean EVENT_MODE = true;

	private BaseCalendar currentCalendar; 

	/** ジェスチャーを取得するためのオブジェクト */
	private GestureDetector gestureDetector;
	/** イベントカレンダーを開始する際の背景画像 */
	private Bitmap _eventCalendarBackImage=null;
	
	/*===============================================================================*
	 *	SurfaceView用
	 */
	private volatile boolean drawPause = false;
	/**
	 * Set by surfaceCreated and used by draw() on the render thread; purge clears it.
	 */
	private SurfaceHolder holder;
	/**
	 * The render thread, and also the loop flag: run() keeps going only while this is non-null.
	 */
	private volatile Thread looper;
	
	public CalendarSurfaceView(Context context) { this(context, null); }

	public CalendarSurfaceView(Context context, AttributeSet attrs){	
		super(context, attrs);
		setCurrentCalendar(new MonthCalendar(getContext(), getApp()));	/*  月カレンダーを最初に設定しておく */
        BaseCalendar.lineColor = Color.BLACK;		// 枠線の色
        // The square build runs first here, and it is the only branch that fills selectImage, the
        // icons and the weekday backgrounds, so later circle builds keep these.
        this.makeImage(false);		// 画像を生成
        getCurrentCalendar().setBackgroundResource(R.drawable.category_back);
        BaseCalendar.progressDialog = null;
        
        gestureDetector = new GestureDetector(getContext(), this);
        setClickable(true);
	}
	
	/**
	 * The context must be an Activity whose Application is a MyApplication, or a cast throws
	 * ClassCastException.
	 */
	private MyApplication getApp() {
		return ((MyApplication) ((Activity)getContext()).getApplication());
	}

	/**
	 * Builds the past, today and future cell bitmaps, plus more images in square mode, scaled to
	 * one calendar cell, and stores them in static fields on BaseCalendar for all calendars to
	 * share.
	 */
	private void makeImage(boolean shapeCircle){
		int contentsHeight = MainTabActivity.contentsHeight;
		float cellWidth= C.DEVICE_WIDTH/7.0f;		// セルの横幅
		// Six rows share the height left after removing 54/628, 24/628 and 170/628 of it, plus one
		// pixel; for contentsHeight 628 that is 380/6+1 ≈ 64.33, and a width of 480 gives
		// cellWidth ≈ 68.57.
		float cellHeight= (contentsHeight-contentsHeight*54f/628-contentsHeight*24f/628-contentsHeight*170f/628)/6+1;        					// セルの縦幅
		Bitmap bitmap1 = shapeCircle ? C.loadBitmap(getContext(), R.drawable.a_cal_circle_past):C.loadBitmap(getContext(), R.drawable.square_past);
		int width = bitmap1.getWidth();
	    int height = bitmap1.getHeight();
	    Matrix matrix = new Matrix();
        if(shapeCircle){
			// Uses the smaller cell side minus one for a uniform scale so the circle fits; with
			// the numbers above, cellHeight wins and the scale is 63.33/height.
			if(cellWidth > cellHeight) {
				float scaleH = (cellHeight-1)/height;
				matrix.postScale(scaleH,scaleH);
			} else {
				float scaleW = (cellWidth-1)/width;
				matrix.postScale(scaleW, scaleW);
			}
			BaseCalendar.pastImage = Bitmap.createBitmap(bitmap1, 0, 0, width, height, matrix, true); 
			// All three crops use bitmap1's width and height, so the today and future drawables
			// must be at least that large or createBitmap throws.
			BaseCalendar.todayImage = Bitmap.createBitmap(C.loadBitmap(getContext(), R.drawable.a_cal_circle_today), 0, 0, width, height, matrix, true);    
			BaseCalendar.futureImage = Bitmap.createBitmap(C.loadBitmap(getContext(), R.drawable.a_cal_circle_future), 0, 0, width, height, matrix, true);    
        }else{
			// Square cells scale unevenly to one pixel past the cell on each axis, about 69.57 by
			// 65.33 for the example numbers, so neighbouring cells overlap by a pixel.
			float scaleW = (cellWidth+1)/width;
			float scaleH = (cellHeight+1)/height;
			matrix.postScale(scaleW, scaleH);	
			BaseCalendar.pastImage = Bitmap.createBitmap(bitmap1, 0, 0, width, height, matrix, true); 
			BaseCalendar.todayImage = Bitmap.createBitmap(C.loadBitmap(getContext(), R.drawable.square_today), 0, 0, width, height, matrix, true);
			BaseCalendar.futureImage = Bitmap.createBitmap(C.loadBitmap(getContext(), R.drawable.square_future), 0, 0, width, height, matrix, true);    
        	BaseCalendar.selectImage = Bitmap.createBitmap(C.loadBitmap(getContext(), R.drawable.square_sel), 0, 0, width, height, matrix, true);
	        // Icon sizes follow device width; at 480 the play icon is 30 px, the schedule mark 20
	        // px and the weekday backgrounds 64 by 24.
	        BaseCalendar.videoIcon = Bitmap.createScaledBitmap(C.loadBitmap(getContext(), R.drawable.a_rep_ic_play_b), C.DEVICE_WIDTH/16, C.DEVICE_WIDTH/16, false);
	        BaseCalendar.scheduleIcon =  Bitmap.createScaledBitmap(C.loadBitmap(getContext(), R.drawable.a_cal_mark), C.DEVICE_WIDTH/24, C.DEVICE_WIDTH/24, false);
			BaseCalendar.dayOfWeekBack =  Bitmap.createScaledBitmap(C.loadBitmap(getContext(), R.drawable.a_cal_day), C.DEVICE_WIDTH*64/480, C.DEVICE_WIDTH*24/480, false);
			BaseCalendar.dayOfWeekEvent = Bitmap.createScaledBitmap(C.loadBitmap(getContext(), R.drawable.a_cal_event_day), C.DEVICE_WIDTH*64/480, C.DEVICE_WIDTH*24/480, false);
        }
	}
	
	/**
	 * イベントカレンダー開始時に、月カレンダーの一画面をセットする
	 * @param bitmap　月カレンダーを一画面表示したビットマップ
	 */
	void setEventCalendarBackImage(Bitmap bitmap) {
		if (bitmap==null) {
			_eventCalendarBackImage = null;
		} else {
			// Keeps a copy at half of BaseCalendar's size, so setSize must have set positive
			// dimensions (createScaledBitmap rejects zero). The argument is recycled next, so the
			// caller must not draw it again.
			_eventCalendarBackImage = Bitmap.createScaledBitmap(bitmap, BaseCalendar.width/2, BaseCalendar.height/2, true);
			bitmap.recycle();
		}
	}
	
	/**
	 * イベントカレンダー開始時の一画面を取得し、クリアする
	 * @return BitmapかnullをBitmapで返す
	 */
	Bitmap getEventCalendarBackImage() {
		if (_eventCalendarBackImage==null) {
			return null;
		}
		// Hands the image over only once: a second call returns null until a new image is set.
		Bitmap bitmap = _eventCalendarBackImage;
		_eventCalendarBackImage= null;
		return bitmap;
	}
	
	/**
	 * Shares the lock with setCurrentCalendar and run(). Clearing looper stops the render loop,
	 * and after this the forwarding methods that call getCurrentCalendar() without a null check
	 * expect a new calendar first.
	 */
	public synchronized void purge() {
		log.i("CalendarSurfaceView#purge()");
		this.removeAllViews();
		if (currentCalendar != null) {
			currentCalendar.purge();
			currentCalendar = null;
		}
		gestureDetector = null;
		_eventCalendarBackImage = null;
		holder = null;
		looper = null;
	}
	
	public void setSize(int w, int h) {
		BaseCalendar.width = w;
		BaseCalendar.height = h;
	}

	/**
	 * Walks the view tree depth first and clears the bitmap of every AsyncImageView that is not
	 * itself a ViewGroup.
	 */
	private void purgeImages_sub(ViewGroup v) {
		int nc = v.getChildCount();
		for (int i = 0; i < nc; i++) {
			View v2 = v.getChildAt(i);
			if (v2 instanceof ViewGroup) {
				purgeImages_sub((ViewGroup) v2);
			} else if (v2 instanceof AsyncImageView) {
				((AsyncImageView) v2).setImageBitmap(null);
			}
		}

	}
	
	public void purgeImages() {
		if (currentCalendar != null) {
			purgeImages_sub(currentCalendar);
		}
	}
	

/*--------------------------------------------------------------------------------------*/
	/**
	 * 下記イベントハンドラはイベントを子のカレンダーに流す。
	 */

    @Override
	public boolean onTouchEvent(MotionEvent event) { return getCurrentCalendar().onTouchEvent(event, gestureDetector); }
    /**
     * gestureDetector was built with this object as its listener, so its callbacks arrive here and
     * pass to the current calendar. Each one needs a calendar to be set; onShowPress alone does
     * nothing.
     */
    @Override
	public boolean onDown(MotionEvent e) { return getCurrentCalendar().onDown(e); }
    @Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { return getCurrentCalendar().onFling(e1,e2,velocityX,velocityY); }
    @Override
	public void onLongPress(MotionEvent e) { getCurrentCalendar().onLongPress(e); }
    @Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { return getCurrentCalendar().onScroll(e1,e2,distanceX,distanceY);}
    @Override
	public void onShowPress(MotionEvent e) {}
    @Override
	public boolean onSingleTapUp(MotionEvent e) { return getCurrentCalendar().onSingleTapUp(e); }

    public void onResume() {
    	getCurrentCalendar().onResume();
    }
    
    /**
     * 描画一時停止
     * @param flag
     */
    public void pauseDraw(boolean flag) {
    	// volatile, so the render thread sees the new value on its next loop pass.
    	drawPause = flag;
    }

    /**
     * イべエントカレンダーの表示を開始
     * @param data
     * @param imageTitle　タイトル画面用背景
     * @param imageMain   カレンダー画面用背景
     */
	public void showEventMonthCalendar(EventMonthCalendar.EventData data, String imageTitle, String imageMain) {
		log.c();
		// Keeps the render loop in its unlocked back-off branch while images and the calendar are
		// replaced.
		drawPause = true;
		// shapeType 1 selects circle cells; any other value selects squares.
		makeImage(data.shapeType == 1);
		EventMonthCalendar newCalendar = new EventMonthCalendar(getContext(), getApp(), data, imageTitle, imageMain);
		// Takes the saved image, so a second start without a new setEventCalendarBackImage call
		// gets a drawable without a bitmap.
		newCalendar.setBackground(new BitmapDrawable(getContext().getResources(), getEventCalendarBackImage())); // 最初の画像はタイトルから引継ぎ
		newCalendar.init();
		// Waits for the lock, so it cannot interleave with an update or draw that is already
		// running.
		setCurrentCalendar(newCalendar); 
		drawPause = false;
	}

    /**
     * イべエントカレンダーの表示を終了
     */
	public void finishEventCalendar() {
		if (getCurrentCalendar() instanceof EventMonthCalendar) {
			((EventMonthCalendar) getCurrentCalendar()).finish();
		}
	}

	public void showMonthCalendar() {
		drawPause = true;
		this.makeImage(false);
		MonthCalendar newCalendar = new MonthCalendar(getContext(), getApp());
    	newCalendar.setBackgroundResource(R.drawable.category_back);
		setCurrentCalendar(newCalendar);
		drawPause = false;
	}

	public void showDayCalendar(int year, int month, int day) {
		drawPause = true;
		this.makeImage(false);
		DayCalendar newCalendar = new DayCalendar(getContext(), getApp());
		newCalendar.initFirst(year, month, day);
		// Switches the activity's screen to the day view before the calendar is swapped.
		TopCalendarActivity.setScreen("Mynote");
		setCurrentCalendar(newCalendar);
		drawPause = false;
	}

	public void finishDayCalendar() {
	}

	public void backToToday() {
		log.c();
		BaseCalendar cal = getCurrentCalendar();
		if (cal == null) return;
		// EventMonthCalendar is checked before MonthCalendar, so an event calendar takes its own
		// branch even if it also matches a later type.
		if (cal instanceof EventMonthCalendar) {
			((EventMonthCalendar) cal).backToToday(false);
		} else if (cal instanceof DayCalendar) {
			((DayCalendar) cal).backToToday(false);
		} else if (cal instanceof MonthCalendar) {
			((MonthCalendar) cal).backToToday(false);
		}
	}

	public void resetCalendar() {
		log.c();
		// Must run before showMonthCalendar, because afterwards the current calendar is no longer
		// an EventMonthCalendar and finish() would be skipped.
		finishEventCalendar();
		finishDayCalendar();
		showMonthCalendar();
		// Notifies the new month calendar with a null date.
		onChanged(null);
	}

	public void clearCursor() {
		BaseCalendar cal = getCurrentCalendar();
		if (cal != null && cal instanceof MonthCalendar)  {
			((MonthCalendar)cal).clearCursor();
		}
	}

	public void updateEvent(String user_id, String screen, String pic_type, String image_type) {
		BaseCalendar cal = getCurrentCalendar();
		if (cal == null) return;
		if (cal instanceof EventMonthCalendar) {
			((EventMonthCalendar) cal).updateEvent(user_id, screen, pic_type, image_type);
		} else if (cal instanceof MonthCalendar) {
			((MonthCalendar) cal).updateEvent(user_id, screen, pic_type, image_type);
		}
	}
	
	public void updateSchedule() {
		BaseCalendar cal = getCurrentCalendar();
		if (cal == null) return;
		if (cal instanceof EventMonthCalendar) {
			((EventMonthCalendar) cal).updateSchedule();
		}
		// This is a separate if, not else-if, so a calendar that matches both types gets both
		// updateSchedule calls.
		if (cal instanceof MonthCalendar) {
			((MonthCalendar) cal).updateSchedule();
		}
	}

	public void reloadDayCalendar() {
		if (getCurrentCalendar() instanceof DayCalendar) {
			((DayCalendar) getCurrentCalendar()).reload();
		}
	}

	public void onDeleteSchedule(int id) {
		if (getCurrentCalendar() instanceof DayCalendar) {
			((DayCalendar) getCurrentCalendar()).onDeleteSchedule(id);
		}
	}
	
	public void onEditSchedule(CalendarDao.ScheduleData sd, boolean create) {
		if (getCurrentCalendar() instanceof DayCalendar) {
			((DayCalendar) getCurrentCalendar()).onEditSchedule(sd, create);
		}
	}

	public void update(Calendar nc) {
		BaseCalendar cs = getCurrentCalendar();
		if (cs != null && cs instanceof MonthCalendar) {
			((MonthCalendar) cs).update(nc);
		}
	}

	
    public void onChanged(Calendar c) {
    	getCurrentCalendar().onChanged(c);
    }

    
	/*================================================================================*
	 * 現在のカレンダーを指定のキャンバスに描画する
	 *================================================================================*/	
	private void drawOnCanvas(Canvas c) {
		currentCalendar.drawOnCanvas(c);
	}


	public Calendar getCalendar() {
		return getCurrentCalendar().getCalendar();
	}

	public BaseCalendar getCurrentCalendar() {
		return currentCalendar;
	}

	/**
	 * Purges and detaches the old calendar, then attaches the new one to fill this layout. Passing
	 * null leaves no child.
	 */
	public synchronized void setCurrentCalendar(BaseCalendar cal) {
		if (currentCalendar != null) {
			currentCalendar.purge();
			removeView(currentCalendar);
		}
		// Asks for a collection after the old calendar's purge, before the new one is attached.
		System.gc();
		this.currentCalendar = cal;
		if (currentCalendar != null) {
			super.addView(currentCalendar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public void run() {
		// Ends once surfaceDestroyed or purge clears the looper. update() runs on every pass that
		// is not paused, even when nothing is drawn. While paused, draw() only backs off, outside
		// the lock, so that a calendar switch can take it.
		while (looper != null) {
			// While paused, draw() sleeps 100 ms only for a DayCalendar; for other calendars it
			// returns at once and the loop turns again.
			if (drawPause) {
				draw();
				continue;
			}
			synchronized (this) {
				BaseCalendar cal = currentCalendar;
				// continue leaves the synchronized block, so the lock is released on every pass.
				if (cal == null) continue;
				cal.update();
				draw();
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        // The thread is only created here; surfaceChanged starts it.
        looper = new Thread(this);
	}
	

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
		if (looper != null) {
			// The isAlive check keeps later surfaceChanged calls from starting a running thread
			// again.
			if (!looper.isAlive()) {
				looper.start();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		// The render loop exits the next time it checks looper.
		looper = null;
	}
	
	private void draw() {
		BaseCalendar view = getCurrentCalendar();
		// Only a DayCalendar is drawn to the surface; for any other calendar this does nothing.
		if (view != null && view instanceof DayCalendar) {
			if (drawPause) {
				try {
					// Throttles the render thread while a calendar switch is in progress.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return;
			}
			// lockCanvas can return null, for example when the surface is not ready, and then the
			// frame is skipped; otherwise the frame is posted after drawing.
			Canvas c = holder.lockCanvas();
			if (c == null) return;
			this.drawOnCanvas(c);
			holder.unlockCanvasAndPost(c);
		}

	}
}
