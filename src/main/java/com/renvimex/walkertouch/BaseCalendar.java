/*
 * Base for a paging calendar built on a ViewFlipper with two FrameLayouts that swap roles on every
 * page turn. Five slot indices, kept as a ring of current, two next and two previous, name the
 * pages being preloaded, and a flag per slot records whether it is being read. Subclasses supply
 * the adjacent months, the page building and the loading work, which runs in AsyncTasks. The first
 * onChanged runs initFirst and builds the current page, and InitTask clears firstFlag only after
 * afterInitTask. The paint and bitmaps are static, so every instance shares them and purge clears
 * them for all instances.
 */
package com.renvimex.walkertouch;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import java.util.Calendar;
import java.util.HashMap;

public abstract class BaseCalendar extends ViewFlipper {
	
	protected static Paint paint;
	
	protected FrameLayout _currentView;
	protected FrameLayout _nextView;
	
	/**
	 * Slot indices 0–4 index _reading_index_flags and are handed to updateCalendarView; endScroll
	 * rotates them so that each one names a different slot.
	 */
	protected int currentIndex = 0;
	protected int nextIndex1 = 1;
	protected int nextIndex2 = 2;
	protected int prevIndex1 = 3;
	protected int prevIndex2 = 4;
	
	protected float cellWidth;
	protected float cellHeight;
	
	protected static int height;
	protected static int width;
	
	/**
	 * Static images shared by every calendar instance; purge sets them all to null.
	 */
	protected static Bitmap pastImage;
	protected static Bitmap todayImage;
	protected static Bitmap futureImage;
	protected static Bitmap videoIcon;
	protected static Bitmap scheduleIcon;
	protected static Bitmap dayOfWeekBack;
	protected static Bitmap dayOfWeekEvent;
	protected static Bitmap selectImage;
	
	protected boolean firstFlag = true;
	
	/**
	 * Attached to each in-animation, so the slot rotation and cleanup in endScroll run once the
	 * flip animation has finished.
	 */
	private Animation.AnimationListener _flipAnimationListener = new Animation.AnimationListener(){
		public void onAnimationEnd(Animation animation) {
			endScroll();
		}
		public void onAnimationRepeat(Animation animation) {}
		public void onAnimationStart(Animation animation) {}
	};
	protected Calendar calendar;
	protected boolean touchFlag = false;
	protected boolean scrollXFlag = false;
	protected float touchX;
	protected float touchY;
	protected float scrollStartX;
	protected float scrollStartY;
	protected boolean changeFlag = false;
	protected float scrollDistX;
	protected float toX;
	protected float scrollSpeedX;
	
	/**
	 * startScroll and endScroll choose a direction from this value; endScroll sets it back to
	 * SCROLL_NONE.
	 */
	protected int scrollState = 0;
	protected static final int SCROLL_NONE = 0;
	protected static final int SCROLL_RIGHT = 1;
	protected static final int SCROLL_LEFT = 2;
	
	protected static int lineColor;
	protected int weekdayColor;
	protected int sundayColor;
	protected int saturdayColor;
	protected int outofmonthColor;
	protected int cursorColor;
	protected int dayofweekColor;
	protected int titleColor;
	protected int textColor;
	protected int buttonColor;
	protected int selectCell = -1;
	protected int lastSelectCell = -1;
	
	protected Handler handler = new Handler();
	
	/**
	 * One flag per slot index; true marks a slot whose data is being read.
	 */
	protected boolean[] _reading_index_flags = {false,false,false,false,false};
	/**
	 * Image loads put off until a page turn ends; endScroll requests each stored URL and then
	 * empties the map.
	 */
	protected HashMap<AsyncImageView,String> _delayed_image_map = new HashMap<AsyncImageView,String>();
	
	public static AlertDialog progressDialog;
	
	private void swapView() {
         FrameLayout tmpView = _currentView;
        _currentView = _nextView;
         _nextView = tmpView;
    }
	
	/**
	 * showNext is used for both directions because, with two children, it always moves to the
	 * other child; only the animations differ.
	 */
	private void showNextPage() {
		swapView();
		setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.flipper_left_out));
		setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.flipper_right_in));
		getInAnimation().setAnimationListener(_flipAnimationListener);
		showNext();
	}
	
	private void showPrevPage() {
		swapView();
		setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.flipper_right_out));
		setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.flipper_left_in));
		getInAnimation().setAnimationListener(_flipAnimationListener);
		showNext();
	}
	/**
	 * Also nulls the shared static bitmaps and paint, which affects every other instance that
	 * still draws with them.
	 */
	public void purge() {
		log.i("BaseCalendar#purge()");
		removeAllViews();
		paint = null;
		_nextView = null;
		handler = null;
		pastImage = null;
		todayImage = null;
		futureImage = null;
		videoIcon = null;
		scheduleIcon = null;
		dayOfWeekBack = null;
		dayOfWeekEvent = null;
		selectImage = null;
	}
	/**
	 * The static paint is replaced by each new instance, so all instances draw with the one made
	 * last.
	 */
	public BaseCalendar(Context ctx, MyApplication app) {
		super(ctx);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		_currentView = new FrameLayout(getContext());
		_nextView = new FrameLayout(getContext());
		
		addView(_currentView);
		addView(_nextView);
	}

	/**
	 * Does nothing until the first InitTask has finished and cleared firstFlag.
	 */
	protected void onResume() {
		if (firstFlag) {
			return ;
		}
		
		init();
	}
	
	/**
	 * Stores a clone, so later changes to the caller's Calendar do not move this view; a null
	 * argument keeps the current calendar.
	 */
	protected void onChanged(Calendar cal) {
		
		log.c();
		
		if(cal!=null){
			calendar = (Calendar)cal.clone();
			
			if(this instanceof MonthCalendar){
				((MonthCalendar)this).setSelectCalendar(cal);
			}
		}
		
		if(firstFlag) {
			log.i("makeCalendarView initFirst()");
			initFirst();
			makeCalendarView(calendar,_currentView);
		} else {
			log.i("makeCalendarView init()");
			init();
		}
	}
	
	public void updateCalendarView(){
		updateCalendarView(calendar, currentIndex,_currentView);
	}
	
	void updateCalendarView(Calendar cal,int id,FrameLayout layout){}
	
	/**
	 * Subclasses extend this hook; the base only clears the target layout so each build starts
	 * empty.
	 */
	void makeCalendarView(Calendar calendar,FrameLayout layout){
		layout.removeAllViews();
	}
  
    /**
     * Gesture hooks that handle nothing by default; subclasses override them.
     */
    protected boolean onDown(MotionEvent e) {
        return false;
    }
 
    protected void onLongPress(MotionEvent e) {
    }
 
    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return false;
    }
 
    protected boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }
 
    protected boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
    
    protected boolean onTouchEvent(MotionEvent e,GestureDetector detector){
    	return false;
    }

	protected void init() {
		
		changeFlag = false;	
		
		log.c("init "+calendar);
	}

	protected abstract void initFirst();

	protected void drawOnCanvas(Canvas canvas) {}
	
	/**
	 * Moves scrollDistX toward toX and speeds up on every call by C.getBitmapScale() * 1.6;
	 * starting at 8 with a scale of 1 the steps are 8, 9.6, 11.2 and so on, and endScroll runs
	 * once toX is reached or passed.
	 */
	protected void smoothScroll() {
		if(!scrollXFlag) {
		}
		else {
			if(scrollDistX < toX) {
				scrollDistX = scrollDistX + scrollSpeedX;
				if(scrollDistX >= toX) endScroll();
			}
			else {
				scrollDistX = scrollDistX - scrollSpeedX;
				if(scrollDistX <= toX) endScroll();
			}
			
			scrollSpeedX = scrollSpeedX + C.getBitmapScale()* 1.6f;
		}
	}
	
	protected void startScroll(float toX) {
		
		log.i("startScroll "+toX);
		
		selectCell = -1;
		lastSelectCell = -1;
				
		this.toX = toX;
		scrollSpeedX = C.DEVICE_WIDTH*8/480;
		scrollXFlag = true;
		
		// Advances calendar first, then builds and fills the off-screen view from the slot next to
		// the current one before flipping; with SCROLL_NONE only the scroll fields change.
		if(scrollState == BaseCalendar.SCROLL_LEFT) {
			calendar = getNextCalendar(calendar);
			makeCalendarView(calendar,_nextView);
			updateCalendarView(calendar,nextIndex1,_nextView);
			showNextPage();
			
		} else if (scrollState == BaseCalendar.SCROLL_RIGHT) {
			calendar = getPrevCalendar(calendar);
			makeCalendarView(calendar,_nextView);
			updateCalendarView(calendar,prevIndex1,_nextView);
			showPrevPage();
		}
	}
	
	protected abstract Calendar getNextCalendar(Calendar cal);
	
	protected abstract Calendar getPrevCalendar(Calendar cal);
	
	protected void update(){}
	
	protected void initReadingIndex() {
		for (int i = 0; i < _reading_index_flags.length; ++i) {
			_reading_index_flags[i] = false;
		}
	}
	
	protected void setReadingIndex(int index,boolean read) {
		log.i("setReadingIndex index="+index+" "+read);
		_reading_index_flags[index] = read;
	}
	
	/**
	 * Refuses while either of the two next slots is still being read.
	 */
	protected boolean canReadingNextIndex() {
		log.i("canReadingNextIndex "+nextIndex1+" "+ !_reading_index_flags[nextIndex1]);
		if (_reading_index_flags[nextIndex1]) {
			return false;
		}
		else if (_reading_index_flags[nextIndex2]) {
			return false;
		}
		return true;
	}
	
	/**
	 * Mirrors canReadingNextIndex for the two previous slots.
	 */
	protected boolean canReadingPrevIndex() {
		log.c();
		log.i("canReadingPrevIndex "+prevIndex1+" "+ !_reading_index_flags[prevIndex1]);
		if (_reading_index_flags[prevIndex1]) {
			return false;
		}
		else if (_reading_index_flags[prevIndex2]) {
			return false;
		}
		return true;
	}
	
	protected void endScroll() {
		
		log.c();
		
		scrollXFlag = false;
		int index;
		// Rotates the ring forward: from the start state current becomes 1, next1 2, next2 4,
		// prev2 3 and prev1 0, so the old farthest-back slot becomes the new far-next slot that
		// UpdateNextTask refills.
		if(scrollState == BaseCalendar.SCROLL_LEFT) {
			index = currentIndex;
			currentIndex = nextIndex1;
			nextIndex1 = nextIndex2;
			nextIndex2 = prevIndex2;
			prevIndex2 = prevIndex1;
			prevIndex1 = index;
			execUpdateNextTask();
		}
		else if (scrollState == BaseCalendar.SCROLL_RIGHT) {
			index = currentIndex;
			currentIndex = prevIndex1;
			prevIndex1 = prevIndex2;
			prevIndex2 = nextIndex2;
			nextIndex2 = nextIndex1;
			nextIndex1 = index;
			execUpdatePrevTask();
		}
		scrollDistX = 0;
		
		// _nextView is null after purge, so the check avoids a NullPointerException there.
		if (_nextView != null) {
			_nextView.removeAllViews();
		}
		for(AsyncImageView imageView : _delayed_image_map.keySet()) {
			imageView.requestImageCache(_delayed_image_map.get(imageView));
		}
		
		_delayed_image_map.clear();
		
		scrollState = BaseCalendar.SCROLL_NONE;
	}
	
	protected abstract void afterInitTask();
	
	protected void execInitTask() {
		new InitTask().execute();
	}
	
	protected void execUpdateNextTask() {
		new UpdateNextTask().execute();
	}
	
	protected void execUpdatePrevTask() {
		new UpdatePrevTask().execute();
	}
	protected abstract void initTaskFunc();
	protected abstract void updateNextFunc();
	protected abstract void updatePrevFunc();
	public Calendar getCalendar() { return calendar; }
	
	public class InitTask extends AsyncTask<Void,Void,Void> {

		@Override
		protected void onPreExecute() {
			// The progress dialog appears only on the first load, when the calendar preference is
			// on and startEventCalendarFlag is off, and is not stacked over one that is already
			// showing.
			if(firstFlag && PreferenceManager.getCalendarDisp() && !TopCalendarActivity.startEventCalendarFlag) {
				if(progressDialog == null || !progressDialog.isShowing()) {
					progressDialog = C.makeProgressDialog(getContext(), null, C.getStr(R.string.now_loading));
					progressDialog.show();
				}
			}	
		}

		@Override
		protected Void doInBackground(Void... params) {
			initTaskFunc();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if(firstFlag && progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			afterInitTask();
			// Cleared after afterInitTask, so that method still sees firstFlag as true.
			firstFlag = false;
		}
	}
	
	/**
	 * Has no onPostExecute, so updateNextFunc does all its work on the background thread and
	 * nothing is posted back when it ends.
	 */
	public class UpdateNextTask extends AsyncTask<Void,Void,Void> {

		@Override
		protected Void doInBackground(Void... params) {
			log.watch watch = log.start("UpdateNextTask#doInBackground");
			updateNextFunc();
			watch.goal("UpdateNextTask#doInBackground");
			return null;
		}
		
	}
	
	public class UpdatePrevTask extends AsyncTask<Void,Void,Void> {

		@Override
		protected Void doInBackground(Void... params) {
			log.watch watch = log.start("UpdatePrevTask#doInBackground");
			updatePrevFunc();
			watch.goal("UpdatePrevTask#doInBackground");
			return null;
		}
		
	}
}
