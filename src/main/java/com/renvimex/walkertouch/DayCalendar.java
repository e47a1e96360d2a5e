/*
 * Draws a swipeable one-day view onto a canvas. The top of each page is a rotating grid of photo
 * and article tiles, followed by an events block, a date bar, and an hour-by-hour timeline of
 * calendar schedules, photos and videos, and checked articles. Five DayData pages sit in slots
 * reached through prevIndex2, prevIndex1, currentIndex, nextIndex1 and nextIndex2. createDayData
 * queries the DAOs for one day and gives every item a rectangle relative to its block, and
 * drawSchedule places those blocks using the page's vertical scroll offset. onDown picks one
 * ClickObject to press and onTouchEvent fires its onClick on release, while horizontal flings or
 * drags rotate the slots and rebuild the farthest page. Item bitmaps are loaded by AsyncTasks and
 * fade in once a task sets the item's searchEndFlag.
 */
package com.renvimex.walkertouch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Formatter;
import java.util.Iterator;
import java.util.Locale;

public class DayCalendar extends BaseCalendar {

	/**
	 * Number of update frames to wait before one digest tile is swapped for the next. The frames
	 * are counted only while the tile due to be replaced has finished loading.
	 */
	private final static int UPDATE_DIGEST_INTERVAL = 300;
	
	private TopCalendarActivity activity;
	private DatabaseOpenHelper helper;
	/**
	 * The single ClickObject pressed by the current touch. onDown sets it; it is cleared when the
	 * touch scrolls, flings, slides off the object, or ends in a click.
	 */
	private ClickObject selectObj = null;
	/**
	 * Pages are addressed only through the inherited slot indexes; endScroll rotates those indexes
	 * instead of moving entries in the array.
	 */
	private DayData[] dayList;
	/**
	 * While true, touches bypass the gesture detector, and update returns right after
	 * smoothScroll.
	 */
	private boolean scaleFlag = false;
	/**
	 * True during the ten-frame swap of one digest tile; digestCounter counts those frames, and
	 * updateDigestCounter counts the waiting frames before a swap.
	 */
	private boolean updateDigestFlag = false;
	/**
	 * scrollYFlag marks a vertical fling in progress; scrollYSpeed is the pixels added to the
	 * page's scrollDistY per frame, decaying toward zero in smoothScroll.
	 */
	private boolean scrollYFlag = false;
	private float scrollYSpeed;
	private int digestCounter = 0;
	private int updateDigestCounter = 0;
	/**
	 * One Options instance shared by every thumbnail lookup and stream decode in this class,
	 * including the background tasks.
	 */
	private BitmapFactory.Options opt = new BitmapFactory.Options();
	
	/**
	 * Layout sizes, all set in initFirst as fractions of the view width. At a width of 480 they
	 * are: header 48, digest area 360, bar 40, article 156, schedule box 120, spot row 150, hour
	 * column 86, category icon 44, and hour badge 36.
	 */
	private float headerHeight;
	private float digestHeight;
	private float barHeight;
	private float scheduleHeight;
	private float spotHeight;
	private float hourWidth;
	private float articleHeight;
	private float hourInnerWidth;
	private float hourHeight;
	private float categoryIconHeight;
	
	/**
	 * progressRadius is the distance of the spinner dots from the centre. progressLength is radius
	 * times sin 45°, the x and y offset of the diagonal dots, so all eight dots sit on one circle
	 * (12 and about 8.49 at width 480).
	 */
	private float progressRadius;
	private float progressLength;
	
	/**
	 * Scaled once to device width by content height and drawn first on every frame.
	 */
	private Bitmap backImage;
	public SurfaceView _surfaceView;
	
	/**
	 * Paints shared by all drawing steps. Each step sets its own style, colour and text size
	 * before drawing, because the previous step left them changed.
	 */
	Paint header_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Matrix mtx = new Matrix();
	Paint schedule_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Paint for item bitmaps and schedule text. Each item sets its alpha from its own fade-in
	 * value just before drawing, so one shared paint serves every item.
	 */
	private Paint image_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint click_paint = new Paint();

	/**
	 * Nine-patch frames are stretched to each item's current bounds with setBounds right before
	 * draw.
	 */
	private NinePatchDrawable imageBack;
	private NinePatchDrawable eventBack;
	private NinePatchDrawable checkBack;
	private NinePatchDrawable pressBack;
	private NinePatchDrawable scheduleBack;
	private Drawable hourBack;
	private Drawable calendarDrawable;
	private Drawable spIcon;
	private Drawable newsIcon;
	private Drawable movieIcon;
	private Drawable eventIcon;
	private Drawable weatherIcon;
	private Drawable checkIcon;
	private Drawable eventCheckIcon;
	private Drawable tweetIcon;
	private Drawable tweetFacebookIcon;
	private Drawable videoIcon;
	
	private static final int _gray_color = Color.rgb(181, 182, 182);
	/**
	 * Off and pressed bitmaps for the two header buttons, scaled in initFirst.
	 */
	private Bitmap _todayButtonImage, _todayButtonOnImage;
	private Bitmap _newButtonImage, _newButtonOnImage;
	private Bitmap _chevronImage;
	ClickableButton _todayButton;
	ClickableButton _createButton;

	/**
	 * Loads drawables and the background, replaces any child views with one SurfaceView whose
	 * holder callbacks go to the activity's calendarView, and sets calendar to midnight of the
	 * current day.
	 */
	public DayCalendar(Context context, MyApplication app) {
		super(context, app);
		// The context must be a TopCalendarActivity; any other context makes this cast throw.
		activity = (TopCalendarActivity)context;
		helper = DatabaseOpenHelper.getInstance(context);
		dayList = new DayData[5];
		
		backImage = Bitmap.createScaledBitmap(C.loadBitmap(context, R.drawable.category_back), C.DEVICE_WIDTH, MainTabActivity.contentsHeight, true);
		
		_surfaceView = new SurfaceView(getContext());
		_surfaceView.getHolder().addCallback(activity.calendarView);
		removeAllViews();
		addView(_surfaceView);
		
		imageBack = (NinePatchDrawable)C.getDrawable(context.getResources(), R.drawable.a_cat_picback_00);
		eventBack = (NinePatchDrawable)C.getDrawable(context.getResources(), R.drawable.category_list_back_green);
		checkBack = (NinePatchDrawable)C.getDrawable(context.getResources(), R.drawable.category_list_back);
		pressBack = (NinePatchDrawable)C.getDrawable(context.getResources(), R.drawable.category_list_back_press);
		scheduleBack = (NinePatchDrawable)C.getDrawable(context.getResources(), R.drawable.a_cal_picback_memo);
		hourBack = C.getDrawable(context.getResources(), R.drawable.cal_timeline);
		calendarDrawable = C.getDrawable(context.getResources(), R.drawable.cal_create);
		spIcon = C.getDrawable(context.getResources(), R.drawable.icon_sp_mini);
		newsIcon = C.getDrawable(context.getResources(), R.drawable.icon_news_mini);
		movieIcon = C.getDrawable(context.getResources(), R.drawable.icon_movie_mini);
		eventIcon = C.getDrawable(context.getResources(), R.drawable.icon_event_mini);
		weatherIcon = C.getDrawable(context.getResources(), R.drawable.icon_weather_mini);
		checkIcon = C.getDrawable(context.getResources(), R.drawable.a_rep_ic_ck_mini);
		eventCheckIcon = C.getDrawable(context.getResources(), R.drawable.a_rep_ic_ev_mini);
		videoIcon = C.getDrawable(context.getResources(), R.drawable.a_rep_ic_play_b);
		
		// Zeroing the time fields makes calendar the start of its day. createDayData and
		// onEditSchedule use a page calendar's millis as the start of the [midnight, next
		// midnight) range.
		calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}
	
	/**
	 * Must run once the view width is known and before any page is built. The sizes computed here
	 * feed createDayData and every draw, which is why init runs last.
	 */
	public void initFirst(int year, int month, int day) {
		headerHeight = width / 10;
		digestHeight = width * 3 / 4;
		barHeight = width / 12;
		articleHeight = (width/3 - width/120);
		scheduleHeight = (width / 4);
		spotHeight = scheduleHeight * 5 / 4;
		hourWidth = (width * 86) / 480;
		categoryIconHeight = (width * 44) / 480;
		progressRadius = width/40;
		progressLength = (float)(progressRadius*Math.sin(Math.toRadians(45)));
		
		// Time and Hour width
		Paint p = new Paint();
		// hourInnerWidth is the width of the widest label "24:00" at 15sp plus a small margin.
		// drawSchedule uses it to centre each "H:00" label inside the hour column.
		p.setTextSize(C.spScale(15));
		hourInnerWidth = p.measureText("24:00") + width/80;
		hourHeight = width * 36/480;
		
		// Create button
		int createButtonWidth = (int)C.dpScale(82);
		// Keeps the source artwork's 82:32 ratio, so a width of 82 px gives a height of 32 px.
		int createButtonHeight = (int)(createButtonWidth * (32.0f / 82.0f));
		_todayButtonImage = Bitmap.createScaledBitmap(C.loadBitmap(getContext(), R.drawable.cal_today), createButtonWidth, createButtonHeight, true);
		_todayButtonOnImage = Bitmap.createScaledBitmap(C.loadBitmap(getContext(), R.drawable.cal_today_on), createButtonWidth, createButtonHeight, true);
		
		_newButtonImage = Bitmap.createScaledBitmap(C.loadBitmap(getContext(), R.drawable.cal_create), createButtonWidth, createButtonHeight, true);
		_newButtonOnImage = Bitmap.createScaledBitmap(C.loadBitmap(getContext(), R.drawable.cal_create_on), createButtonWidth, createButtonHeight, true);
		
		
		// The chevron is a square as tall as a header button.
		_chevronImage = Bitmap.createScaledBitmap(C.loadBitmap(getContext(), R.drawable.ic_web_forward), createButtonHeight, createButtonHeight, true);
		
		// The today button calls back into the activity to jump to today; the create button asks
		// the activity to open a new schedule. Both run from ClickObject.onClick on release.
		_todayButton = new ClickableButton(_todayButtonImage, _todayButtonOnImage);
		_todayButton.clickTask = new Runnable() {
			@Override
			public void run() {
				activity.dayCalendarBackToToday();
			}
		};
		_createButton = new ClickableButton(_newButtonImage, _newButtonOnImage);
		_createButton.clickTask = new Runnable() {
			@Override
			public void run() {
				activity.openNewSchedule();
			}
		};
		
		// The private init sets the date and starts page building, so it must follow the size
		// setup above.
		super.init();
		init(year, month, day);
	}
	
	/**
	 * Takes a 1-based month and converts it for Calendar, whose months start at 0; for example,
	 * month 3 is stored as 2.
	 */
	private void init(int year, int month, int day) {

		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month-1);
		calendar.set(Calendar.DATE, day);
		
		firstFlag = true;
		execInitTask();
	}
	
	/**
	 * Feeds the gesture detector unless a scale or page change is active, then resolves the
	 * pressed object. On release the object is clicked; on move it is released if the finger left
	 * it. A null detector makes the event unhandled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event, GestureDetector gestureDetector) {
		if (scaleFlag) {
			// do nothing
		} else if (changeFlag) {
			// do nothing
		} else {
			if (gestureDetector == null) {
				return false;
			} else {
				gestureDetector.onTouchEvent(event);
			}	
		}
		
		// A click fires only if touchFlag is still set. Starting a horizontal page change clears
		// it, so a swipe never clicks what it started on.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (scaleFlag) {
				return false;
			} else if (changeFlag) {
				return false;
			} else if (scrollXFlag) {
				return false;
			} else if (touchFlag) {
				if (selectObj != null) {
					selectObj.pressFlag = false;
					selectObj.onClick();
					selectObj = null;
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (scaleFlag) {
				return false;
			} else if (changeFlag) {
				return false;
			} else if (scrollXFlag) {
				return false;
			} else if (touchFlag) {
				// Sliding off the pressed object cancels the press without a click; sliding back
				// does not re-press it.
				if (selectObj != null && !selectObj.isContain(event.getX(), event.getY())) {
					selectObj.pressFlag = false;
					selectObj = null;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Records where the touch began for the scroll handlers, stops any vertical fling, and presses
	 * the first object under the finger. The search runs in this order: header buttons, digest
	 * tiles, events, then per hour: spots, seal, schedule box, photos, more-photos link, and
	 * checked articles.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		float mx = e.getX();
		float my = e.getY();
		
		scrollStartX = mx;
		scrollStartY = my;
		touchX = mx;
		touchY = my;

		// While a page change animates, only the start point is recorded and no object is pressed.
		if (scrollXFlag) {
			return true;
		}
		
		touchFlag = true;
		scrollYFlag = false;
		scrollYSpeed = 0;
		
		if (_todayButton.isContain(mx, my)) {
			_todayButton.pressFlag = true;
			selectObj = _todayButton;
			return true;
		}
		if (_createButton.isContain(mx, my)) {
			_createButton.pressFlag = true;
			selectObj = _createButton;
			return true;
		}
		
		// The page may not be built yet while the initial task is running.
		DayData data = dayList[currentIndex];
		if (data == null)
			return true;
		
		if (data.currentDigestList != null) {
			for (ClickObject obj : data.currentDigestList) {
				if (obj.isContain(mx, my)) {
					obj.pressFlag = true;
					selectObj = obj;
					return true;
				}
			}
		}
		
		if (data.eventList != null) {
			for (ClickObject obj : data.eventList) {
				if (obj.isContain(mx, my)) {
					obj.pressFlag = true;
					selectObj = obj;
					return true;
				}
			}
		}
		
		if (data.hourList != null) {
			for (HourData hourData : data.hourList) {
				if (hourData == null){ 
					continue;
				}
				
				if (hourData.scheduleList != null) {
					for (ClickObject obj : hourData.scheduleList) {
						HourScheduleData sData = (HourScheduleData)obj;
						
						// Spots are tested before their schedule box because the box's baseDst is
						// extended downward over the spot row. Otherwise the box would take taps
						// meant for a spot.
						if (sData.spotList != null && sData.spotList.size() > 0) {
							for (ClickObject spotObj : sData.spotList) {
								if (spotObj.isContain(mx, my)) {
									spotObj.pressFlag = true;
									selectObj = spotObj;
									return true;
								}
							}
						}
						
						if (sData.scheduleSealData != null && sData.scheduleSealData.isContain(mx, my)) {
						    sData.scheduleSealData.pressFlag = true;
						    selectObj = sData.scheduleSealData;
						    return true;
						}
						
						if (obj.isContain(mx, my)) {
							obj.pressFlag = true;
							selectObj = obj;
							return true;
						}
					}
				}
				
				if (hourData.imageList != null) {
					for (ClickObject obj : hourData.imageList) {
						if (obj.isContain(mx, my)) {
							obj.pressFlag = true;
							selectObj = obj;
							return true;
						}
					}
					// The more-photos link is only reachable when the hour has photos, since its
					// rectangle sits at the bottom right of the photo block.
					if (hourData.moreImageText != null && hourData.moreImageText.isContain(mx, my)) {
						hourData.moreImageText.pressFlag = true;
						selectObj = hourData.moreImageText;
						return true;
					}
				}
				
				if (hourData.checkList != null) {
					for (ClickObject obj : hourData.checkList) {
						if (obj.isContain(mx, my)) {
							obj.pressFlag = true;
							selectObj = obj;
							return true;
						}
					}
				}
			}
		}

		return true;
	}
	
	/**
	 * Starts the horizontal page animation toward distX and moves calendar to the destination day
	 * at once, so the header shows the new date during the slide. State 2 moves to the next day
	 * with content sliding left to -width; state 1 moves to the previous day. With state 0 the
	 * calendar stays put and the page snaps back.
	 */
	@Override
	protected void startScroll(float distX) {
		selectCell = -1;
		lastSelectCell = -1;
		
		toX = distX;
		// Animation speed in pixels per frame, scaled with the bitmap scale so the slide takes
		// about the same time on every density.
		scrollSpeedX = 8.0f * C.getBitmapScale();
		scrollXFlag = true;
		
		if (scrollState == 2) {
			calendar = getNextCalendar(calendar);
		} else if (scrollState == 1){
			calendar = getPrevCalendar(calendar);
		}
	}
	
	/**
	 * Finishes a page change by rotating the five slot indexes. Moving forward, the old next1
	 * becomes current and the old prev2, the page farthest behind, becomes nextIndex2 to be
	 * rebuilt. updateNextFunc builds the day two after calendar into nextIndex2. Moving back
	 * mirrors this into prevIndex2.
	 */
	@Override
	protected void endScroll() {
		scrollXFlag = false;

		if (scrollState == 2) {
			int t = currentIndex;
			currentIndex = nextIndex1;
			nextIndex1 = nextIndex2;
			nextIndex2 = prevIndex2;
			prevIndex2 = prevIndex1;
			prevIndex1 = t;
			
			execUpdateNextTask();
		} else if (scrollState == 1){
			int t = currentIndex;
			currentIndex = prevIndex1;
			prevIndex1 = prevIndex2;
			prevIndex2 = nextIndex2;
			nextIndex2 = nextIndex1;
			nextIndex1 = t;
			
			execUpdatePrevTask();
		}
		
		scrollState = 0;
		scrollDistX = 0;

		// Resets digest timing so the new page waits a full interval before its first tile swap.
		updateDigestFlag = false;
		updateDigestCounter = 0;
	}
	
	/**
	 * Turns a horizontal fling into a page change, or a vertical fling into inertial scrolling.
	 * Either one cancels any press.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (scrollXFlag) {
			return true;
		}
		
		// Gestures that begin inside the header belong to the header buttons and never scroll the
		// pages.
		if (scrollStartY < headerHeight) {
			return true;
		}
		
		if (selectObj != null) {
			selectObj.pressFlag = false;
			selectObj = null;
		}
		
		// Only a mainly horizontal fling with no page change pending moves pages. Speeds above 40
		// px/s pick a direction; a slower horizontal fling calls startScroll(0) to snap back.
		if (Math.abs(velocityX) > Math.abs(velocityY) && scrollState == 0) {
			if (velocityX < -40) {
				scrollState = 2;
				startScroll(-width);
				
				touchFlag = false;
				
				// The floating command bar is hidden when the destination page has timeline
				// content; an empty page leaves it visible.
				DayData data = dayList[nextIndex1];
				if (data != null && data.dataHeight > 0) {
					// hide floating button
					activity.hideCommandBar();
				}
			} else if (velocityX > 40) {
				scrollState = 1;
				startScroll(width);
				touchFlag = false;
				
				DayData data = dayList[prevIndex1];
				if (data != null && data.dataHeight > 0) {
					// hide floating button
					activity.hideCommandBar();
				}
			} else {
				startScroll(0);
				touchFlag = false;
			}
		} 
		
		// A vertical fling turns into per-frame movement of -velocityY/80. For example, an upward
		// fling at -4000 px/s scrolls down 50 px per frame, decaying by 0.4 px per frame at bitmap
		// scale 1, so it stops after about 125 frames unless it hits a bound first.
		if (!scrollXFlag) {
			scrollYFlag = true;
			scrollYSpeed = -velocityY/80;
		}

		return true;
	}

	/**
	 * Handles drags: a mainly horizontal drag past 15% of the width starts a page change, and
	 * anything else scrolls the current page vertically. Drags that start in the header are
	 * ignored, and during a page animation the start point follows the finger.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (scrollStartY < headerHeight)
			return false;
		
		if (scrollXFlag) {
			scrollStartX = e2.getX();
			return false;
		}
		
		if (selectObj != null) {
			selectObj.pressFlag = false;
			selectObj = null;
		}
		
		if (Math.abs(distanceX) > Math.abs(distanceY)) {
			// tmpDist is the distance from the start point to the finger. A negative value means
			// the finger moved right, which goes to the previous day. At width 480 the threshold
			// is 72 px either way.
			int tmpDist = (int)(scrollStartX - e2.getX());

			if (tmpDist < -width*0.15) {
				scrollState = 1;
				startScroll(width);
				touchFlag = false;
				DayData data = dayList[prevIndex1];
				if (data != null && data.dataHeight > 0) {
					// hide floating button
					activity.hideCommandBar();
				}
			} else if (tmpDist > width*0.15) {
				scrollState = 2;
				startScroll(-width);
				touchFlag = false;

				DayData data = dayList[nextIndex1];
				if (data != null && data.dataHeight > 0) {
					// hide floating button
					activity.hideCommandBar();
				}
			} else {
				scrollState = 0;
			}
		} else {
			if (scrollXFlag == false) {
				DayData data = dayList[currentIndex];
				// The scroll offset is clamped to [0, maxScrollDistY]. Reaching the bottom shows
				// the command bar, and any position in between hides it.
				data.scrollDistY += distanceY;
				if (data.scrollDistY < 0) {
					data.scrollDistY = 0;
				} else if (data.scrollDistY > data.maxScrollDistY) {
					data.scrollDistY = data.maxScrollDistY;
					
					// show floating button
					activity.dispCommandBar();
				} else {
					// hide floating button
					activity.hideCommandBar();
				}
			}
		}
		
		return false;
	}

	/**
	 * Runs once per frame. It advances scrolling and, on an idle current page that has more digest
	 * items than tiles, rotates one tile at a time.
	 */
	@Override
	protected void update() {

		smoothScroll();
		
		if (scaleFlag) {
			return;
		}
		if (changeFlag) {
			return;
		}
		if (scrollXFlag) {
			return;
		}

		DayData data = dayList[currentIndex];
		if (data == null) {
			return;
		}
		
		// An empty timeline keeps the command bar visible on every frame.
		if (data.dataHeight == 0) {
			// show floating button
			activity.dispCommandBar();
		}
		
		// Rotation needs spare items. For example, with 6 items in 3 tiles, slot 0 first receives
		// item 3, slot 1 item 4, slot 2 item 5, then slot 0 item 0, because both indexes wrap.
		if (data.digestList != null && data.digestList.size() > data.digestNum) {
			// Change digest image
			if (updateDigestFlag) {
				// Swap sequence: at frame 5 the old tile's bitmap is cleared so it disappears, and
				// at frame 10 the preloaded next item takes the slot with alpha 0 so it fades in.
				// The following item is then placed in the next slot's rectangle and starts
				// loading ahead of its turn.
				if (digestCounter == 5) {
					data.currentDigestList.get(data.updateDigestIndex).bitmap = null;
				} else if (digestCounter >= 10) {
					(data.currentDigestList.get(data.updateDigestIndex)).searchEndFlag = false;
					data.currentDigestList.set(data.updateDigestIndex, data.nextDigestData);
					data.nextDigestData.alpha = 0;
					
					// define next digest index
					data.currentDigestIndex++;
					if (data.currentDigestIndex >= data.digestList.size()) {
						data.currentDigestIndex = 0;
					}
					data.updateDigestIndex++;
					if (data.updateDigestIndex >= data.digestNum) {
						data.updateDigestIndex = 0;
					}
					
					// The upcoming item is given the rectangle of the slot it will replace,
					// because the load tasks size their bitmap from that rectangle.
					DigestData tmpData = data.digestList.get(data.currentDigestIndex);
					tmpData.baseDst = getDigestRect(data.digestNum, data.updateDigestIndex);
					
					if (tmpData.articleFlag) {
						new LoadArticleDigestTask((ArticleDigestData)tmpData, tmpData.baseDst).execute();
					} else {
						new LoadImageDigestTask((ImageDigestData)tmpData).execute();
					}

					data.nextDigestData = tmpData;
					
					// reset fadein speed
					updateDigestFlag = false;
					updateDigestCounter = 0;
				}
				digestCounter++;
			} else {
				// The wait counter only advances once the tile to be replaced has finished
				// loading, so a slow load postpones the swap instead of cutting it short.
				if (updateDigestCounter >= UPDATE_DIGEST_INTERVAL) {
					updateDigestFlag = true;
					digestCounter = 0;
				}
				if ((data.currentDigestList.get(data.updateDigestIndex)).searchEndFlag) {
					updateDigestCounter++;
				}
			}
		}
		
	}
	
	/**
	 * Applies the vertical fling to the current page. The fling stops when it reaches either
	 * scroll bound or when its speed decays through zero. Reaching the bottom bound shows the
	 * command bar.
	 */
	@Override
	protected void smoothScroll() {
		super.smoothScroll();
		
		if (scrollYFlag) {
			dayList[currentIndex].scrollDistY += scrollYSpeed;
			if (dayList[currentIndex].scrollDistY < 0) {
				dayList[currentIndex].scrollDistY = 0;
				scrollYFlag = false;
			} else if (dayList[currentIndex].scrollDistY > dayList[currentIndex].maxScrollDistY) {
				dayList[currentIndex].scrollDistY = dayList[currentIndex].maxScrollDistY;
				scrollYFlag = false;
				
				// show floating button
				activity.dispCommandBar();
			}

			if (scrollYSpeed > 0) {
				// Friction of 0.4 px per frame times the bitmap scale, applied toward zero from
				// either sign. Overshooting zero ends the fling instead of reversing it.
				this.scrollYSpeed -= 0.4f * C.getBitmapScale();
				if (this.scrollYSpeed < 0) {
					this.scrollYSpeed = 0;
					scrollYFlag = false;
				}	
			} else if (scrollYSpeed < 0){
				this.scrollYSpeed += 0.4f * C.getBitmapScale();
				if (this.scrollYSpeed > 0) {
					this.scrollYSpeed = 0;
					scrollYFlag = false;
				}
			}
		}
	}
	
	/**
	 * Works on a clone so the caller's calendar is untouched. Setting DATE past the month end
	 * relies on Calendar's lenient mode to roll over, so day 31 plus one becomes day 1 of the next
	 * month.
	 */
	@Override
	protected Calendar getNextCalendar(Calendar cal) {
		Calendar dst = (Calendar) cal.clone();
		dst.set(Calendar.DATE, dst.get(Calendar.DATE) + 1);
		return dst;
	}

	@Override
	protected Calendar getPrevCalendar(Calendar cal) {
		Calendar dst = (Calendar) cal.clone();
		dst.set(Calendar.DATE, dst.get(Calendar.DATE) - 1);
		return dst;
	}
	
	/**
	 * Animates toward today from the page shown. It reuses the normal forward or backward slide,
	 * but first rebuilds all five pages so the neighbour being slid onto is today. A page already
	 * on today does nothing.
	 */
	public void backToToday(boolean animation) {
		log.i("DayCalendar#backToToday");
		Calendar current = dayList[currentIndex].calendar;
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		if (DateUtl.isSameDay(current, today)) {
			return;
		}
		
		// Viewing an earlier day: the current slot is rebuilt as yesterday and nextIndex1 as
		// today, then the slide to the next page lands on today and endScroll rotates it into
		// currentIndex. calendar ends on today so the header is right during the slide.
		if (current.compareTo(today) < 0) {
			scrollState = 2;
			startScroll(-width);
			touchFlag = false;
			
			// rebuild the pages around the day before today, then step onto today
			calendar = (Calendar) today.clone();
			calendar.add(Calendar.DATE, -1);
			Calendar prevCal = getPrevCalendar(calendar);
			Calendar nextCal = getNextCalendar(calendar);
			dayList[currentIndex] = createDayData((Calendar) calendar.clone(), true);
			dayList[nextIndex1] = createDayData(nextCal, false);
			dayList[prevIndex1] = createDayData(prevCal, false);
			dayList[nextIndex2] = createDayData(getNextCalendar(nextCal), false);
			dayList[prevIndex2] = createDayData(getPrevCalendar(prevCal), false);
			calendar.add(Calendar.DATE, 1);
			
			DayData data = dayList[nextIndex1];
			if (data != null && data.dataHeight > 0) {
				// hide floating button
				activity.hideCommandBar();
			}
		} else {
			// Viewing a later day: the mirror case. The current slot becomes tomorrow, prevIndex1
			// becomes today, and the backward slide lands on today.
			scrollState = 1;
			startScroll(width);
			touchFlag = false;
			
			// rebuild the pages around the day after today, then step onto today
			calendar = (Calendar) today.clone();
			calendar.add(Calendar.DATE, 1);
			Calendar prevCal = getPrevCalendar(calendar);
			Calendar nextCal = getNextCalendar(calendar);
			dayList[currentIndex] = createDayData((Calendar) calendar.clone(), true);
			dayList[nextIndex1] = createDayData(nextCal, false);
			dayList[prevIndex1] = createDayData(prevCal, false);
			dayList[nextIndex2] = createDayData(getNextCalendar(nextCal), false);
			dayList[prevIndex2] = createDayData(getPrevCalendar(prevCal), false);
			calendar.add(Calendar.DATE, -1);
			
			DayData data = dayList[prevIndex1];
			if (data != null && data.dataHeight > 0) {
				// hide floating button
				activity.hideCommandBar();
			}
		}
	}
	
	@Override
	protected void initFirst() {
		
	}
	
	/**
	 * Builds all five pages around calendar, two on each side of the current day. reload calls
	 * this to rebuild everything after data changes.
	 */
	@Override
	protected void initTaskFunc() {
		Calendar prevCal = getPrevCalendar(calendar);
		Calendar nextCal = getNextCalendar(calendar);

		dayList[currentIndex] = createDayData(calendar, true);
		dayList[nextIndex1] = createDayData(nextCal, false);
		dayList[prevIndex1] = createDayData(prevCal, false);
		
		nextCal = getNextCalendar(nextCal);
		prevCal = getPrevCalendar(prevCal);
		dayList[nextIndex2] = createDayData(nextCal, false);
		dayList[prevIndex2] = createDayData(prevCal, false);
	}

	@Override
	protected void afterInitTask() {
		
	}

	/**
	 * Fills nextIndex2 with the day two after calendar, which is the slot endScroll recycles when
	 * moving forward.
	 */
	@Override
	protected void updateNextFunc() {
		Calendar tmp = getNextCalendar(calendar);
		tmp = getNextCalendar(tmp);
		DayData data = createDayData(tmp, false);
		dayList[nextIndex2] = data;
	}

	/**
	 * Mirror of updateNextFunc: fills prevIndex2 with the day two before calendar.
	 */
	@Override
	protected void updatePrevFunc() {
		Calendar tmp = getPrevCalendar(calendar);
		tmp = getPrevCalendar(tmp);
		DayData data = createDayData(tmp, false);
		dayList[prevIndex2] = data;
	}

	/**
	 * The header is drawn last so it covers any content scrolled up beneath it.
	 */
	@Override
	protected void drawOnCanvas(Canvas c) {
		// draw back image
		if (backImage != null) {
			c.drawBitmap(backImage, 0, 0, null);
		}

		// draw schedule and line
		drawSchedule(c);
		
		// draw header
		drawHeader(c);
	}
	
	/**
	 * Draws the white header bar with the centred date (red on holidays, gray otherwise), the
	 * today button on the left, the create button on the right, and a chevron inside each button's
	 * edge.
	 */
	private void drawHeader(Canvas c) {
		// draw header back
		header_paint.setColor(Color.WHITE);
		c.drawRect(0, 0, width, headerHeight, header_paint);

		// draw header title
		header_paint.setTextSize(C.spScale(22));
		String date = C.formatDate(calendar, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		FontMetrics fm = header_paint.getFontMetrics();
		float textWidth = header_paint.measureText(date);
		float centerY = headerHeight/2;
		float x = width/2 - textWidth/2;
		// Centres the text on centerY: ascent is negative, so subtracting the average of ascent
		// and descent shifts the baseline down. For example, with ascent -20, descent 5 and
		// centerY 24, the baseline is 31.5.
		float y = centerY - (fm.ascent + fm.descent)/2;
		
		header_paint.setStrokeWidth(0);
		header_paint.setStyle(Style.FILL);
		// Calendar months are 0-based while the holiday check takes 1-based months, hence the +1.
		if (DateUtl.holidayCheck(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE), 0)) {
			header_paint.setColor(Color.RED);
		} else {
			header_paint.setColor(Color.rgb(128, 128, 128));
		}
		c.drawText(date, x, y, header_paint);
		
		// Draw button
		int createButtonWidth = _newButtonImage.getWidth();
		int createButtonHeight = _newButtonImage.getHeight();
		int marginRight = (int)C.dpScale(8);
		
		if (_todayButton != null) {
			// Both buttons are vertically centred in the header, with the same margin from their
			// screen edge.
			_todayButton.draw(c, marginRight, centerY - (createButtonHeight / 2));
		}
		
		if (_createButton != null) {
			_createButton.draw(c, width - createButtonWidth - marginRight, centerY - (createButtonHeight / 2));
		}
		
		// Add chevron
		header_paint.setColorFilter(new PorterDuffColorFilter(Color.rgb(128, 128, 128), PorterDuff.Mode.MULTIPLY));
		int chevronWidth = _chevronImage.getWidth();
		int chevronHeight = _chevronImage.getHeight();
		int horizontalPadding = (int)C.dpScale(8);
		// Mirrors the chevron in place: move its centre to x 0, flip horizontally, move it back.
		// It is then placed just right of the today button. That placement uses the create
		// button's width, since both buttons share one size.
		mtx.reset();
		mtx.postTranslate(-chevronWidth / 2, 0);
		mtx.postScale(-1.0f, 1.0f);
		mtx.postTranslate(chevronWidth / 2, 0);
		mtx.postTranslate(horizontalPadding + _newButtonImage.getWidth() + horizontalPadding, centerY - (chevronHeight / 2));
		c.drawBitmap(_chevronImage, mtx, header_paint);
		
		mtx.reset();
		// The second chevron is unflipped and sits just left of the create button.
		mtx.postTranslate(width - _newButtonImage.getWidth() - horizontalPadding - chevronWidth - horizontalPadding, centerY - (chevronHeight / 2));
		c.drawBitmap(_chevronImage, mtx, header_paint);
		header_paint.setColorFilter(null);
	}
	
	/**
	 * Draws the pages visible during a slide. Slot r of prev1, current and next1 sits at x =
	 * -width + width*r, shifted by scrollDistX while sliding. Each page stacks: the digest area,
	 * an optional events block, the date bar, and then the hour timeline, all offset by
	 * -scrollDistY.
	 */
	private void drawSchedule(Canvas c) {
		
		DayData[] targetList = new DayData[] {dayList[prevIndex1], dayList[currentIndex], dayList[nextIndex1]};
		
		float base_x = -width;
		if (scrollXFlag) {
			base_x += scrollDistX;
		}
		
		int r = 0;
		for (DayData data : targetList) {
			// At rest only the current page is drawn. Sliding to the previous day skips the next
			// page, sliding to the next day skips the previous page, and a snap-back draws all
			// three.
			if ((!scrollXFlag && r != 1) || (scrollXFlag && scrollState == 1 && r == 2) || (scrollXFlag && scrollState == 2 && r == 0)) {
				r++;
				continue;
			}
			
			if (data == null) {
				r++;
				continue;
			}
			
			// Locks the page while drawing; onDeleteSchedule edits pages under the same lock.
			synchronized (data) {
				float y = -data.scrollDistY;
				
				// A page with no digest tiles shows a placeholder: text beside the calendar icon,
				// a second line, and a dashed rounded frame the size of the digest area.
				if (data.digestNum == 0) {
					schedule_paint.setPathEffect(null);
					schedule_paint.setStrokeWidth(0);
					schedule_paint.setStyle(Style.FILL);

					// draw NO DATA
					schedule_paint.setColor(_gray_color);
					schedule_paint.setTextSize(C.spScale(18));
					
					// The width of one full-width character is used as the line spacing unit for
					// the placeholder text.
					float BW = schedule_paint.measureText("あ");
					FontMetrics fm = schedule_paint.getFontMetrics();
					float titleWidth = schedule_paint.measureText("");
					float x = base_x + width*r + width/2;
					float y2 = headerHeight*3 + y - (fm.ascent + fm.descent)/2;
					c.drawText("", x - titleWidth/2, y2, schedule_paint);
					
					schedule_paint.setTextSize(C.spScale(14));
					fm = schedule_paint.getFontMetrics();
					String text = C.getStr(R.string.daycalendar_text1);
					float tmpWidth = schedule_paint.measureText(text) + headerHeight;
					
					float tmp_y = headerHeight*3 + y + BW*2;
					float tmp_x = x - tmpWidth/2; 
					c.drawText(text, tmp_x + headerHeight, tmp_y - (fm.ascent + fm.descent)/2, schedule_paint);
					int headerLength = (int)(headerHeight * 0.3902439f);
					calendarDrawable.setBounds((int)tmp_x, (int)(tmp_y-headerLength/2), (int)(tmp_x + headerHeight), (int)(tmp_y + headerLength/2));
					calendarDrawable.draw(c);
					
					c.drawText(C.getStr(R.string.daycalendar_text2), tmp_x, headerHeight*3 + y + BW*4 - (fm.ascent + fm.descent)/2, schedule_paint);
					
					schedule_paint.setStyle(Style.STROKE);
					schedule_paint.setStrokeWidth(2);
					schedule_paint.setPathEffect(new DashPathEffect(new float[] { 10, 10 }, 0));
					RectF nodataRect = new RectF(base_x+width*r+2, y+headerHeight+2, base_x+width*(r+1)-2, y+headerHeight+digestHeight-4);
					c.drawRoundRect(nodataRect, 8, 8, schedule_paint);
				} else {
					float tmp_x = base_x+width*r;
					for (DigestData tmpData : data.currentDigestList) {
						tmpData.draw(c, tmp_x, y);
					}
				}

				// eventHeight keeps the events block height. Because dataHeight includes that
				// block, dataHeight <= eventHeight later means the day has nothing but events.
				float eventHeight = 0;
				if (data.eventList != null && data.eventList.size() > 0) {
					schedule_paint.setPathEffect(null);
					schedule_paint.setStrokeWidth(0);
					schedule_paint.setStyle(Style.FILL);

					// draw schedule box
					schedule_paint.setColor(Color.rgb(128, 128, 128));
					// The events block is a gray title bar followed by one article per event; each
					// article advances by its articleHeight plus titleHeight.
					c.drawRect(base_x+width*r, y+headerHeight+digestHeight, base_x+width*(r+1), (y+headerHeight+digestHeight+barHeight), schedule_paint);
					
					// draw schedule title
					schedule_paint.setColor(Color.WHITE);
					schedule_paint.setTextSize(C.spScale(17));
					String title = C.getStr(R.string.daycalendar_event_text1);
					FontMetrics fm = schedule_paint.getFontMetrics();
					schedule_paint.measureText(title);
					float tmp_y = y+headerHeight+digestHeight+barHeight/2;
					float tmp_x = base_x+width*r;
					c.drawText(title, tmp_x, tmp_y - (fm.ascent + fm.descent)/2, schedule_paint);
					
					float boxHeight = barHeight;
					float tmpY = y + headerHeight + digestHeight + barHeight;
					for (HourArticleData articleData : data.eventList) {
						articleData.draw(c, tmp_x, tmpY);
						tmpY += articleHeight + (int)articleData.titleHeight;
						boxHeight += articleHeight + articleData.titleHeight;
					}

					// Everything below, from the date bar to the timeline, moves down by the
					// events block.
					y += boxHeight;
					eventHeight = boxHeight;
				}
				
				schedule_paint.setPathEffect(null);
				schedule_paint.setStrokeWidth(0);
				schedule_paint.setStyle(Style.FILL);
				
				// draw schedule box
				schedule_paint.setColor(_gray_color);
				c.drawRect(base_x+width*r, y+headerHeight+digestHeight, base_x+width*(r+1), (y+headerHeight+digestHeight+barHeight), schedule_paint);
				
				// draw schedule title
				schedule_paint.setColor(Color.WHITE);
				schedule_paint.setTextSize(C.spScale(17));
				String date = String.format(C.getStr(R.string.daycalendar_schedule_text1), C.formatDate(data.calendar, DateUtils.FORMAT_SHOW_DATE));
				FontMetrics fm = schedule_paint.getFontMetrics();
				schedule_paint.measureText(date);
				float tmp_y = y+headerHeight+digestHeight+barHeight/2;
				float tmp_x = base_x+this.width*r;
				c.drawText(date, tmp_x, tmp_y - (fm.ascent + fm.descent)/2, schedule_paint);
				
				if (data.holidayName != null) {
					schedule_paint.setColor(Color.RED);
					schedule_paint.setTextSize(C.spScale(14));
					FONT.setPaintFontMode(schedule_paint, 0);
					fm = schedule_paint.getFontMetrics();
					float tmpY = y+headerHeight+digestHeight+barHeight - (fm.ascent + fm.descent) + C.spScale(10);
					float tmpX = base_x + this.width*r + hourWidth/2 - this.width/100 + C.spScale(5);
					// With no timeline column to align to, the holiday name moves to the left
					// margin.
					if (data.dataHeight <= eventHeight) {
						tmpX = base_x + this.width*r + this.width/40;
					}
					c.drawText(data.holidayName, tmpX, tmpY, schedule_paint);
					schedule_paint.setTypeface(Typeface.DEFAULT);
				}
				
				// A day with nothing but events shows a message below the date bar. breakText
				// returns how many characters fit in 95% of the width; when that is neither 0 nor
				// all of them, the text is split into two lines three quarters of a bar apart.
				if (data.dataHeight <= eventHeight) {
					schedule_paint.setColor(Color.BLACK);
					schedule_paint.setTextSize(C.spScale(14));
					fm = schedule_paint.getFontMetrics();
					String text = C.getStr(R.string.daycalendar_schedule_text2);
					float tmpY = y+headerHeight+digestHeight+barHeight+barHeight/2 - (fm.ascent + fm.descent) * 2;
					int breakIndex = schedule_paint.breakText(text, true, this.width * 19 / 20, null);
					if (breakIndex == 0 || breakIndex >= text.length()) {
						c.drawText(text, base_x + this.width*r + this.width/40, tmpY, schedule_paint);
					} else {
						String sub1 = text.substring(0, breakIndex);
						String sub2 = text.substring(breakIndex, text.length());
						c.drawText(sub1, base_x + this.width*r + this.width/40, tmpY, schedule_paint);
						c.drawText(sub2, base_x + this.width*r + this.width/40, tmpY + this.barHeight*3/4, schedule_paint);
					}
				}
				
				tmp_x = base_x+this.width*r;
				
				// draw hour line
				if (data.dataHeight > eventHeight) {
					tmp_y = y+headerHeight+digestHeight+barHeight;
					schedule_paint.setStrokeWidth(this.width/200.0f);
					schedule_paint.setStyle(Style.FILL_AND_STROKE);
					schedule_paint.setColor(_gray_color);
					c.drawLine(tmp_x + hourWidth / 2 - this.width / 100, tmp_y, tmp_x + hourWidth / 2 - this.width / 100, tmp_y + 500 + data.dataHeight, schedule_paint);
				}

				// draw 24 hour
				y += headerHeight+digestHeight+barHeight + this.width / 8;
				for (int hour = 0; hour < 24; hour++) {
					HourData hourData = data.hourList[hour];
					if (hourData == null) {
						continue;
					}
					
					// Each hour's badge is centred on the hour's first y, with the label "H:00"
					// centred inside it using hourInnerWidth.
					hourBack.setBounds((int)tmp_x, (int)(y - hourHeight/2), (int)(hourWidth + tmp_x), (int)(y + hourHeight/2));
					hourBack.draw(c);
					
					// draw time
					schedule_paint.setStyle(Style.FILL);
					schedule_paint.setTextSize(C.spScale(15));
					schedule_paint.setColor(_gray_color);
					c.drawText(hour + ":00", tmp_x+(hourWidth-hourInnerWidth)/2, y - (fm.ascent + fm.descent)/2, schedule_paint);					
					
					float tmp = 0;
					schedule_paint.setStrokeWidth(1.5f);
					schedule_paint.setStyle(Style.FILL_AND_STROKE);
					schedule_paint.setColor(_gray_color);
					
					// draw schedule
					if (hourData.scheduleList != null && hourData.scheduleList.size() > 0) {
						tmp = 0;
						
						for (HourScheduleData sData : hourData.scheduleList) {
							sData.draw(c, tmp_x, y + tmp);
							
							tmp += scheduleHeight + C.dpScale(10);
							if (sData.spotList != null) {
								if (sData.spotList.size() > 0) {
									tmp += spotHeight;
								}
							}
						}
					}
					
					// draw image
					if (hourData.imageList != null && hourData.imageList.size() > 0) {
						
						// All photos of an hour share one y; their baseDst rectangles already hold
						// their positions inside the photo block.
						for (HourImageData iData : hourData.imageList) {
							iData.draw(c, tmp_x, y + tmp);
						}
						if (hourData.moreImageFlag) {
							hourData.moreImageText.draw(c, tmp_x, y + tmp);
						}
					}
					
					// draw check
					if (hourData.checkList != null && hourData.checkList.size() > 0) {
						// Checked articles start below the photo block and step by articleHeight +
						// titleHeight + 20dp, the height counted for each in createDayData.
						float qstnY = y + tmp + hourData.imageHeight;
						for (HourArticleData qstnData : hourData.checkList) {
							qstnData.draw(c, tmp_x, qstnY);
							qstnY += articleHeight + qstnData.titleHeight + C.dpScale(20);
						}
					}
					
					// Advancing by the precomputed hour height keeps the drawing in step with the
					// scroll limit computed in createDayData.
					y += hourData.height;
				}
			}
			
			r++;
		}
	}
	
	/**
	 * Builds one page for the day of cal, which must be at midnight. It queries schedules, photos
	 * and videos, events and checked articles, places each item into its hour, sums the heights
	 * that set the scroll limit, picks the digest tiles and starts their loads, and looks up the
	 * holiday name. It is synchronized on this view, like the schedule edit methods.
	 */
	private synchronized DayData createDayData(Calendar cal, boolean initFlag) {
		DayData data = new DayData();
		data.calendar = cal;

		Calendar startCalendar = (Calendar)cal.clone();
		Calendar endCalendar = (Calendar)cal.clone();
		// The day's range is [midnight, next midnight); adding 1 to DATE lets Calendar roll across
		// month ends.
		endCalendar.set(Calendar.DATE, endCalendar.get(Calendar.DATE)+1);
		long start = startCalendar.getTimeInMillis();
		long end = endCalendar.getTimeInMillis();
		
		// total scrollable content height
		float sumHeight = digestHeight + barHeight + width/8;
		
		// Check seal permit
		boolean sealPermitFlag = PreferenceManager.getSealPermit();
		
		// Collect data section
		ArrayList<CalendarDao.ScheduleData> scheduleList = CalendarDao.getDailyEventData(getContext(), cal, helper);
		// Photos and videos are merged into one list and sorted by their own natural ordering
		// before being placed into hours.
		ArrayList<ImageFileDao.ImageFileData> imageList = ImageFileDao.getImageFileList(getContext(), 3, 3, start, end, -1, false);
		imageList.addAll(VideoFileDao.getVideoFileList(getContext(), 3, 3, start, end, -1, false));
		Collections.sort(imageList);
		// Events are looked up by the day's yyyyMMdd string, and checked articles by the
		// millisecond range of the day.
		ArrayList<DatabaseDao.ArticleData> eventList = DatabaseDao.selectArticleData(helper, DateUtl.calToStr(cal, "yyyyMMdd"), DateUtl.calToStr(cal, "yyyyMMdd"));
		ArrayList<DatabaseDao.ArticleData> articleList = DatabaseDao.selectArticleData(helper, cal.getTimeInMillis(), endCalendar.getTimeInMillis());
		
		// Calculate parameter section
		boolean dispFlag = false;
		float hourSum = 0;
		
		// schedule data
		if (scheduleList != null && scheduleList.size() > 0) {
			dispFlag = true;
			float tmpHeight = C.dpScale(2);
			for (CalendarDao.ScheduleData tmpData : scheduleList) {
				// A timed schedule starting on this day goes under its start hour. All-day
				// schedules, and schedules that began on an earlier day, go under hour 0.
				int hour = 0;
				if (!tmpData.allDay) {
					if (DateUtl.isSameDay(tmpData.begin, cal)) {
						hour = tmpData.begin.get(Calendar.HOUR_OF_DAY);
					} 
				}

				if (data.hourList[hour] == null) {
					data.hourList[hour] = new HourData();
					data.hourList[hour].hour = hour;
				}

				HourData hourData = data.hourList[hour];
				if (hourData.scheduleList == null) {
					hourData.scheduleList = new ArrayList<HourScheduleData>();
				}

				HourScheduleData schData = new HourScheduleData();
				schData.scheduleData = tmpData;
				if (tmpData.title == null || tmpData.title.length() == 0) {
					schData.title = C.getStr(R.string.schedule_non_title);
				} else {
					image_paint.setTextSize(C.spScale(16));
					// Truncates the title to the box's inner width: the full width minus the hour
					// column, the 2dp margins and the 3dp text inset.
					schData.title = breakText(tmpData.title, C.spScale(16), width - tmpHeight - (hourWidth + tmpHeight + C.dpScale(3)));
				}
				// The schedule's rectangle is relative to its stack position, starting right of
				// the hour column and inset 2dp.
				schData.baseDst = new RectF(hourWidth + tmpHeight, tmpHeight, width - tmpHeight, scheduleHeight);

				// setup spot data
				ArrayList<DatabaseDao.ArticleData> spotList = DatabaseDao.selectScheduleSpotData(helper, Integer.toString(tmpData.eventId));
				if (spotList != null && spotList.size() > 0) {
					schData.spotList = new ArrayList<ScheduleSpotData>();
					
					// Spot thumbnail size shrinks as width grows; at width 480 it is 144 by 108.
					// These locals apply only inside this block; the boxHeight added below uses
					// the field spotHeight.
					float spotWidth = (int)(240*288/width);
					float spotHeight = (int)(180*288/width);
					float tmpX = C.dpScale(4);
					int r = 0;
					for (DatabaseDao.ArticleData article : spotList) {
						// At most two spots get thumbnails; the rest are only counted. For
						// example, 5 spots gives 2 thumbnails and moreSpotNum 3.
						if (r >= 2) {
							schData.moreSpotFlag = true;
							schData.moreSpotNum = spotList.size()-2;
							break;
						}
						
						ScheduleSpotData sData = new ScheduleSpotData();
						sData.spotData = article;
						sData.spotName = breakText(article.title, C.spScale(13), spotWidth);
						// The spots sit side by side under the schedule text, each spotWidth wide
						// with a 4dp gap before it.
						sData.baseDst = new RectF(hourWidth + tmpHeight + tmpX + (spotWidth+tmpX) * r, tmpX, hourWidth + tmpHeight + (spotWidth+tmpX) * (r+1), tmpX + spotHeight);
						schData.spotList.add(sData);
						r++;
					}
				}
				
				if (sealPermitFlag) {
					SealView.SealData sealData = tmpData.sealData;
					if (sealData != null) {
						// The seal is a square inside the hour column, vertically centred on the
						// schedule box.
						float width = hourWidth - tmpHeight * 2;
						
						ScheduleSealData data2 = new ScheduleSealData();
						data2.sealData = sealData;
						data2.scheduleData = tmpData;
						data2.baseDst = new RectF(tmpHeight, (scheduleHeight - width) / 2, hourWidth - tmpHeight, (scheduleHeight - width) / 2 + width);
						schData.scheduleSealData = data2;
					}
				}
				
				hourData.scheduleList.add(schData);
				
				// Each schedule takes scheduleHeight plus 10dp. With spots it grows by spotHeight,
				// and the rectangle grows with it so the spot row lies inside the box's hit area.
				float boxHeight = scheduleHeight + C.dpScale(10);
				if (spotList != null && spotList.size() > 0) {
					boxHeight += spotHeight;
					schData.baseDst.bottom += spotHeight;
				}
				
				hourData.height += boxHeight;
				
				sumHeight += boxHeight;
				hourSum += boxHeight;
			}
		}
		
		// create digest list
		ArrayList<DigestData> tmpList = new ArrayList<DigestData>();
		Calendar tmpCal = Calendar.getInstance();
		if (imageList != null && imageList.size() > 0) {
			for (ImageFileDao.ImageFileData imageData : imageList) {
				
				// The hour comes from the photo's taken time in the default time zone.
				tmpCal.setTimeInMillis(imageData.takenTime);
				int hour = tmpCal.get(Calendar.HOUR_OF_DAY);
				
				if (data.hourList[hour] == null) {
					data.hourList[hour] = new HourData();
					data.hourList[hour].hour = hour;
				}
				
				HourData hourData = data.hourList[hour];
				if (hourData.imageList == null) {
					hourData.imageList = new ArrayList<HourImageData>();
				}
				
				// Only the first three photos of an hour get thumbnails and become digest
				// candidates; later ones just raise moreImageNum.
				if (hourData.imageList.size() < 3) {
					ImageDigestData digestData = new ImageDigestData();
					digestData.imageData = imageData;
					tmpList.add(digestData);
					
					HourImageData iData = new HourImageData();
					iData.imageData = imageData;
					hourData.imageList.add(iData);
				} else {
					hourData.moreImageFlag = true;
					hourData.moreImageNum += 1;
				}
			}

			for (int hour = 0; hour < 24; hour++) {
				HourData hData = data.hourList[hour];
				if (hData == null) {
					continue;
				}
				
				// Photo block height at width 480: 270 for a single photo; 192 for two or more
				// when there is a more-photos link; 182 otherwise.
				if (hData.imageList != null && hData.imageList.size() > 0) {
					float height;
					if (hData.imageList.size() > 1) {
						if (hData.moreImageFlag) {
							height = width*192/480;
						} else {
							height = width*(192-10)/480;
						}
					} else {
						height = width*270/480;
					}
					
					hData.height += height;
 					sumHeight += height;
 					hourSum += height; 
 					
 					hData.imageHeight = height;
					
					int r = 0;
					for (HourImageData iData : hData.imageList) {
						// Each thumbnail's rectangle depends on how many the hour shows and its
						// position among them.
						iData.baseDst = getHourImageRect(hData.imageList.size(), r);
						r++;
					}
					
					if (hData.moreImageFlag) {
						hData.moreImageText = new MoreImageText();
						hData.moreImageText.imageData = hData.imageList.get(0).imageData;
						hData.moreImageText.moreImageNum = hData.moreImageNum;
						
						schedule_paint.setTextSize(C.spScale(15));
						// Formats the count with Locale.US so the digits are plain ASCII; the
						// measured text width right-aligns the link.
						String otherText = String.format(Locale.US, C.getStr(R.string.daycalendar_other_picture), hData.moreImageNum);
						float width = schedule_paint.measureText(otherText);
						// The "more" link sits at the bottom right of the hour's photo block, one
						// tenth of the width high, and opens the first photo of that hour.
						hData.moreImageText.baseDst = new RectF(this.width - width, hData.imageHeight - this.width/10, this.width, hData.imageHeight);
					}
				}
			}
			
			dispFlag = true;
		}

		// create article list
		if (eventList != null && eventList.size() > 0) {
			// The events block adds one bar height for its title bar, and each event adds its
			// article and title heights.
			sumHeight += barHeight;
			hourSum += barHeight;
			ArrayList<HourArticleData> hourArticleList = new ArrayList<DayCalendar.HourArticleData>();
			
			for (DatabaseDao.ArticleData articleData : eventList) {
				ArticleDigestData digestData = new ArticleDigestData();
				digestData.articleFlag = true;
				digestData.articleData = articleData;
				tmpList.add(digestData);
				
				HourArticleData article = createHourArticleData(articleData);
				
				// Seal images are looked up only when the preference allows them; each one is a
				// square of width/10 placed in the article's title row.
				if (sealPermitFlag) {
					SealView.SealData sealData = SealView.selectArticleSealData(helper, articleData.categoryId, articleData.contentId);
					if (sealData != null) {
						article.drawSealData = new DrawSealData();
						article.drawSealData.sealData = sealData;
						article.drawSealData.baseDst = new RectF(0, 0, width/10, width/10);
					}
				}
				hourArticleList.add(article);
				sumHeight += articleHeight + article.titleHeight;
				hourSum += articleHeight + article.titleHeight;
				
			}
			dispFlag = true;

			
			data.eventList = hourArticleList;
		}

		// create check list
		if (articleList != null && articleList.size() > 0) {
			// Checked articles go under the hour of their registration time, and each is also a
			// digest candidate.
			for (DatabaseDao.ArticleData articleData : articleList) {
				ArticleDigestData digestData = new ArticleDigestData();
				digestData.articleFlag = true;
				digestData.articleData = articleData;
				tmpList.add(digestData);
				
				tmpCal.setTimeInMillis(articleData.registTime);
				int hour = tmpCal.get(Calendar.HOUR_OF_DAY);
				if (data.hourList[hour] == null) {
					data.hourList[hour] = new HourData();
					data.hourList[hour].hour = hour;
				}
				HourData hourData = data.hourList[hour];
				if (hourData.checkList == null) {
					hourData.checkList = new ArrayList<HourArticleData>();
				}
				
				HourArticleData article = createHourArticleData(articleData);
				
				if (sealPermitFlag) {
					SealView.SealData sealData = SealView.selectArticleSealData(helper, articleData.categoryId, articleData.contentId);
					if (sealData != null) {
						article.drawSealData = new DrawSealData();
						article.drawSealData.sealData = sealData;
						article.drawSealData.baseDst = new RectF(0, 0, width/10, width/10);
					}
				}
				
				hourData.checkList.add(article);
				
				// Each checked article needs its article and title heights plus 20dp, matching the
				// step drawSchedule uses.
				float tmpHeight = articleHeight + article.titleHeight + C.dpScale(20); 
				sumHeight += tmpHeight;
				hourSum += tmpHeight;
				hourData.height += tmpHeight;
			}
			dispFlag = true;
		}
		
		// Random order, so the tiles shown first differ from one build to the next.
		Collections.shuffle(tmpList);
		data.digestList = tmpList;
		if (tmpList.size() > 0) {
			// Tile count by number of candidates: 1 to 3 give one tile, 4 to 8 give three, 9 or
			// more give five. For example, 2 candidates give 1 tile with one spare to rotate in.
			if (1 <= tmpList.size() && tmpList.size() <= 3) {
				data.digestNum = 1;
			} else if (4 <= tmpList.size() && tmpList.size() <= 8) {
				data.digestNum = 3;
			} else {
				data.digestNum = 5;
			}
		}
		tmpList = new ArrayList<DigestData>();
		// The first digestNum candidates fill the tiles in order and start loading right away.
		for (int r = 0; r < data.digestNum; r++) {
			DigestData digestData = data.digestList.get(r);
			digestData.baseDst = getDigestRect(data.digestNum, r);
			
			if (digestData.articleFlag) {
				new LoadArticleDigestTask((ArticleDigestData)digestData, digestData.baseDst).execute();
			} else {
				new LoadImageDigestTask((ImageDigestData)digestData).execute();
			}
			
			tmpList.add(digestData);
		}

		// currentDigestIndex points at the candidate currently being preloaded; update advances it
		// after each swap.
		data.currentDigestIndex = data.digestNum;
		data.currentDigestList = tmpList;
		
		// With spare candidates, the next one is preloaded into slot 0's rectangle so the first
		// swap can happen without a wait.
		if (data.digestList.size() > data.digestNum) {
			data.updateDigestIndex = 0;
			int nextIndex = data.digestNum;
			DigestData digestData = data.digestList.get(nextIndex);
			digestData.baseDst = getDigestRect(data.digestNum, data.updateDigestIndex);
			
			if (digestData.articleFlag) {
				new LoadArticleDigestTask((ArticleDigestData)digestData, digestData.baseDst).execute();
			} else {
				new LoadImageDigestTask((ImageDigestData)digestData).execute();
			}
			
			data.nextDigestData = digestData;
		}
		data.scrollDistY = 0;

		if (dispFlag) {
			// Pages with any content get a width/4 bottom margin.
			sumHeight += width/4;
		}
		
		// Floors the content to one viewport so the limit is never negative. For example, at
		// height 800 with a header of 48 the viewport is 752; an empty day's 460 is raised to 752,
		// giving a maxScrollDistY of 0.
		if (sumHeight < height - headerHeight) {
			sumHeight = height - headerHeight;
		}
		data.maxScrollDistY = sumHeight - (height - headerHeight);
		// dataHeight counts only events, schedules, photos and checked articles, without the
		// digest area and the gaps. Zero means an empty timeline.
		data.dataHeight = hourSum;
		
		if (DateUtl.holidayCheck(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE), 0)) {
			data.holidayName = DateUtl.getHolidayName(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE), 0);
		}
		
		return data;
	}
	
	/**
	 * Gets a media-store thumbnail and centre-crops it to width by height. Videos use the micro
	 * kind. Photos use the micro kind unless the target is wider than a fifth of the screen (96 px
	 * at 480), then the mini kind. Photos with an orientation are rotated before cropping.
	 */
	@SuppressWarnings("deprecation")
	private Bitmap getImageBitmap(ImageFileDao.ImageFileData imageData, int width, int height) {
		Bitmap bitmap = null;
		Bitmap tmpBitmap = null;
		
		if (imageData.videoFlag) {
			C.setPurgeable(opt, true);
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			tmpBitmap =  MediaStore.Video.Thumbnails.getThumbnail(activity.getContentResolver(), imageData.origId, MediaStore.Video.Thumbnails.MICRO_KIND, opt);
			bitmap = tmpBitmap;
		} else {
			C.setPurgeable(opt, true);
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			
			int kind = MediaStore.Images.Thumbnails.MICRO_KIND;
			if (width > BaseCalendar.width/5) {
				kind = MediaStore.Images.Thumbnails.MINI_KIND;
			}
			tmpBitmap = MediaStore.Images.Thumbnails.getThumbnail(activity.getContentResolver(), imageData.origId, kind, opt);
			
			if (imageData.orientation != 0) {
				int w = tmpBitmap.getWidth();
				int h = tmpBitmap.getHeight();
				Matrix matrix = new Matrix();
				matrix.postRotate(imageData.orientation);
				bitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, w, h, matrix, true);
			} else {
				bitmap = tmpBitmap;
			}
		}
		
		// OPTIONS_RECYCLE_INPUT lets the crop free the uncropped bitmap, so only the returned one
		// stays valid.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
	
	/**
	 * Thumbnail rectangles inside an hour's photo block, at width 480 with a 4 px gap. One photo
	 * spans x 129 to 437 and is 236 tall. Two photos are each 192 by 146, left after the hour
	 * column and right against the edge. Three photos keep the 192 by 146 one on the left, plus 95
	 * px squares at x 284 to 379 and 381 to 476.
	 */
	private RectF getHourImageRect(int num, int index) {
		float space = width*4/480;
		if (num == 1) {
			return new RectF(hourWidth + width*43/480, space, width - width*43/480, space + width*236/480);
		} else if (num == 2) {
			if (index == 0) {
				return new RectF(hourWidth + space, space, hourWidth + space + width*192/480, space + width*146/480);
			} else {
				return new RectF(width - space - width*192/480, space, width - space, space + width*146/480);
			}
		} else {
			if (index == 0) {
				return new RectF(hourWidth + space, space, hourWidth + space + width*192/480, space + width*146/480);
			} else if (index == 1) {
				return new RectF(width - space - width*192/480, space, width - space - width*97/480, space + width*95/480);
			} else {
				return new RectF(width - space - width*95/480, space, width - space, space + width*95/480);
			}
		}
	}
	
	/**
	 * Tile rectangles in the digest area, in screen coordinates below the header. At width 480
	 * with a 360 px area: one tile fills it. Three tiles give a 300 px wide main tile plus a right
	 * column of two 180 px squares. Five tiles give a top row 210 tall (0 to 210 and 210 to 480)
	 * over a bottom row 150 tall (0 to 150, 150 to 300 and 300 to 480).
	 */
	private RectF getDigestRect(int num, int index) {
		if (num == 1) {
			return new RectF(0, headerHeight, width, headerHeight + digestHeight);
		} else if (num == 3) {
			if (index == 0) {
				return new RectF(0, headerHeight, width - digestHeight/2, headerHeight + digestHeight);
			} else if (index == 1) {
				return new RectF(width - digestHeight/2, headerHeight, width, headerHeight + digestHeight/2);
			} else {
				return new RectF(width - digestHeight/2, headerHeight + digestHeight/2, width, headerHeight + digestHeight);
			}
		} else {
			if (index == 0) {
				return new RectF(0, headerHeight, digestHeight - ((width - digestHeight/2)/2), headerHeight + digestHeight - ((width - digestHeight/2)/2));
			} else if (index == 1) {
				return new RectF(digestHeight - ((width - digestHeight/2)/2), headerHeight, width, headerHeight + digestHeight - ((width - digestHeight/2)/2));
			} else if (index == 2) {
				return new RectF(0, headerHeight + digestHeight - ((width - digestHeight/2)/2), ((width - digestHeight/2)/2), headerHeight + digestHeight);
			} else if (index == 3) {
				return new RectF(((width - digestHeight/2)/2), headerHeight + digestHeight - ((width - digestHeight/2)/2), 2*((width - digestHeight/2)/2), headerHeight + digestHeight);
			} else {
				return new RectF(2*((width - digestHeight/2)/2), headerHeight + digestHeight - ((width - digestHeight/2)/2), width, headerHeight + digestHeight);
			}
		}
	}
	
	/**
	 * Maps an icon resource id to the drawable loaded in the constructor; any other id falls back
	 * to spIcon.
	 */
	private Drawable getCategoryDrawable(int r) {
		switch (r) {
		// icon resource
		case R.drawable.icon_weather_mini:
			return weatherIcon;
		case R.drawable.icon_event_mini:
			return eventIcon;
		case R.drawable.icon_movie_mini:
			return movieIcon;
		case R.drawable.icon_news_mini:
			return newsIcon;
		}
		return spIcon;
	}
	
	/**
	 * Lays out one article card. Events (type 4) span the full width; other articles start after
	 * the hour column. The title gets the width left after the hour column, 12 px, the category
	 * icon, and one or two button widths.
	 */
	private HourArticleData createHourArticleData(DatabaseDao.ArticleData articleData) {
		HourArticleData data = new HourArticleData();

		data.articleData = articleData;

		float iw = width;
		float xx = 0;
		if (articleData.type != 4) {
			xx = hourWidth;
			iw -= hourWidth;
		}
		// For example, at width 480, a non-event article with goodFlag 1 and no tweet leaves 480 -
		// 86 - 12 - 44 - 40 = 298 px for its title.
		iw -= 12;
		// draw category image
		iw -= (width * 44)/480;
		data.resId = TopPageActivity.getIconResourceFromCategoryId(articleData.categoryId);

		float buttonWidth = (width/12);
		if (articleData.tweetFlag > 0) {
			iw -= buttonWidth*2;
		} else if (articleData.goodFlag == 1) {
			iw -= buttonWidth;
		}
		
		EllipsizingTextView title = new EllipsizingTextView(getContext());
		title.setMaxLines(2);
		title.setMaxWidth(iw);
		title.setTextSize(17);
		title.setTextColor(Color.BLACK);
		title.setBold(true);
		title.setText(articleData.title, false);
		data.title = title;
		
		// The title row is as tall as the title plus 2, or the icon plus 8 if that is taller, so
		// the icon always fits.
		if (title.getDrawHeight() > categoryIconHeight) {
			data.titleHeight = (title.getDrawHeight()) + 2; 
		} else {
			data.titleHeight = (categoryIconHeight) + 8;
		}
		
		float tmpHeight = articleHeight + data.titleHeight;
		// The card's height, articleHeight plus the title row, is the same amount the callers add
		// to the page height.
		data.baseDst = new RectF(xx, 0, width, tmpHeight);
		
		EllipsizingTextView text = new EllipsizingTextView(getContext());
		text.setMaxLines(2);
		// The body text fills the space right of the image box, with a 16 px and 8dp allowance.
		text.setMaxWidth(this.width - xx - this.width/3 - 16 - C.dpScale(8));
		text.setTextSize(16);
		text.setTextColor(Color.rgb(80, 80, 80));
		text.setText(articleData.text, false);
		data.text = text;
		
		// The image box sits under the title row, width/3 + 4 wide by width/4 + 4 tall (164 by 124
		// at width 480).
		float imageBackHeight = this.width/4 + 4;
		data.imageDst = new RectF(xx+6 + C.dpScale(4), data.titleHeight + C.dpScale(4)
									, xx+6 + C.dpScale(4) + this.width/3 + 4, data.titleHeight + C.dpScale(4) + imageBackHeight);
		
		
		return data;
	}
	
	/**
	 * Removes every schedule with this event id from all five pages. Each page's heights, scroll
	 * limit and offset shrink by the box height, plus spotHeight when the box had spots, then the
	 * offset is clamped back into range.
	 */
	public synchronized void onDeleteSchedule(int eventId) {
		for (DayData data :dayList) {
			if (data == null) continue;
			synchronized (data) {
			
			for (int hour = 0; hour < 24; hour++) {
				HourData hourData = data.hourList[hour];
				if (hourData == null) continue;
				
				if (hourData.scheduleList != null) {
					for (Iterator<HourScheduleData> it = hourData.scheduleList.iterator(); it.hasNext(); ) {
						HourScheduleData sData = it.next();
						if (sData.scheduleData.eventId == eventId) {
							hourData.height -= (scheduleHeight + C.dpScale(10));
							data.maxScrollDistY -= (scheduleHeight + C.dpScale(10));
							data.dataHeight -= (scheduleHeight + C.dpScale(10));
							data.scrollDistY -= (scheduleHeight + C.dpScale(10));

							if (sData.spotList != null && sData.spotList.size() > 0) {
								hourData.height -= (spotHeight);
								data.maxScrollDistY -= spotHeight;
								data.dataHeight -= spotHeight;
							}
							
							// Removing through the iterator keeps the loop valid while the list
							// shrinks.
							it.remove();
							
							// An hour left with no height is emptied so drawSchedule skips it.
							if (hourData.height <= 0) {
								data.hourList[hour] = null;
							}
							// The bound here works out to zero, so maxScrollDistY never goes
							// negative.
							if (data.maxScrollDistY < this.height - headerHeight - (this.height - headerHeight)) {
								data.maxScrollDistY = this.height - headerHeight - (this.height - headerHeight);
							}
							if (data.scrollDistY < 0) {
								data.scrollDistY = 0;
							} else if (data.scrollDistY > data.maxScrollDistY) {
								data.scrollDistY = data.maxScrollDistY;
							}
						}
	 				}
				}
			}
			}
		}

	}
	
	/**
	 * Inserts a new or changed schedule into every loaded page whose day it overlaps. A change
	 * first removes the old copy by event id. Unlike createDayData, the scroll limit is recomputed
	 * here from dataHeight.
	 */
	public synchronized void onEditSchedule(CalendarDao.ScheduleData scheduleData, boolean isModification) {
		if (isModification) {
			onDeleteSchedule(scheduleData.eventId);
		}
		
		long start = scheduleData.begin.getTimeInMillis();
		long end = scheduleData.end.getTimeInMillis();
		if (scheduleData.allDay) {
			start = C.convertTimeToLocal(start);
			end = C.convertTimeToLocal(end);
		}
		
		float tmpHeight = C.dpScale(2);
		
		// Check seal permit
		boolean sealPermitFlag = PreferenceManager.getSealPermit();
		
		for (DayData data : dayList) {
			if (data == null) {
				continue;
			}
			long startTime = data.calendar.getTimeInMillis();
			// Each page's window is 24 hours from its midnight.
			long endTime = data.calendar.getTimeInMillis() + 86400000;
			
			// Overlap test: the schedule starts inside the day, ends inside the day, or covers the
			// whole day. For example, a schedule from 22:00 the day before to 01:00 matches by its
			// end, and is filed under hour 0 because it did not begin that day.
			if ((startTime <= start && start < endTime) || (startTime < end && end < endTime) || (start <= startTime && endTime <= end)) {
				int hour = 0;
				if (!scheduleData.allDay) {
					if (DateUtl.isSameDay(scheduleData.begin, data.calendar)) {
						hour = scheduleData.begin.get(Calendar.HOUR_OF_DAY);
					}
				}

				if (data.hourList[hour] == null) {
					data.hourList[hour] = new HourData();
					data.hourList[hour].hour = hour;
				}

				HourData hourData = data.hourList[hour];
				if (hourData.scheduleList == null) {
					hourData.scheduleList = new ArrayList<HourScheduleData>();
				}

				HourScheduleData schData = new HourScheduleData();
				schData.scheduleData = scheduleData;
				if (scheduleData.title == null || scheduleData.title.length() == 0) {
					schData.title = C.getStr(R.string.schedule_non_title);
				} else {
					image_paint.setTextSize(C.spScale(16));
					schData.title = breakText(scheduleData.title, C.spScale(16), width - tmpHeight - (hourWidth + tmpHeight + C.dpScale(3)));
				}
				schData.baseDst = new RectF(hourWidth + tmpHeight, tmpHeight, width - tmpHeight, scheduleHeight);
				
				
				// setup spot data
				ArrayList<DatabaseDao.ArticleData> spotList = DatabaseDao.selectScheduleSpotData(helper, Integer.toString(scheduleData.eventId));
				if (spotList != null && spotList.size() > 0) {
					schData.spotList = new ArrayList<ScheduleSpotData>();
					
					float spotWidth = (int)(240*288/width);
					float spotHeight = (int)(180*288/width);
					float tmpX = C.dpScale(4);
					int r = 0;
					for (DatabaseDao.ArticleData article : spotList) {
						if (r >= 2) {
							schData.moreSpotFlag = true;
							schData.moreSpotNum = spotList.size()-2;
							break;
						}
						
						ScheduleSpotData sData = new ScheduleSpotData();
						sData.spotData = article;
						sData.spotName = breakText(article.title, C.spScale(13), spotWidth);
						sData.baseDst = new RectF(hourWidth + tmpHeight + tmpX + (spotWidth+tmpX) * r, tmpX, hourWidth + tmpHeight + (spotWidth+tmpX) * (r+1), tmpX + spotHeight);
						schData.spotList.add(sData);
						r++;
					}
				}
				
				if (sealPermitFlag) {
					SealView.SealData sealData = scheduleData.sealData;
					if (sealData != null) {
						float width = hourWidth - tmpHeight * 2;
						
						ScheduleSealData data2 = new ScheduleSealData();
						data2.sealData = sealData;
						data2.scheduleData = scheduleData;
						data2.baseDst = new RectF(tmpHeight, (scheduleHeight - width) / 2, hourWidth - tmpHeight, (scheduleHeight - width) / 2 + width);
						schData.scheduleSealData = data2;
					}
				}
				
				// insert in order: all-day first, then by begin time and instance id
				int r = 0;
				if (hourData.scheduleList.size() > 0) {
					for (HourScheduleData hData : hourData.scheduleList) {
						CalendarDao.ScheduleData tmpData2 = hData.scheduleData;
						if (scheduleData.allDay && tmpData2.allDay) {
							if (scheduleData.instanceId < tmpData2.instanceId) {
								break;
							}
						} else if (scheduleData.allDay && !tmpData2.allDay) {
							break;
						} else if (scheduleData.begin.getTimeInMillis() == tmpData2.begin.getTimeInMillis()) {
							if (scheduleData.instanceId < tmpData2.instanceId) {
								break;
							}
						} else if (scheduleData.begin.getTimeInMillis() < tmpData2.begin.getTimeInMillis()) {
							break;
						}
						r++;
					}
				}
				hourData.scheduleList.add(r, schData);
				
				float boxHeight = scheduleHeight + C.dpScale(10);
				if (spotList != null && spotList.size() > 0) {
					boxHeight += spotHeight;
					schData.baseDst.bottom += spotHeight;
				}
				hourData.height += boxHeight;
				data.dataHeight += boxHeight;
				
				// Rebuilds the scroll limit from the base sizes, the content height and the bottom
				// margin, floored at one viewport, then clamps the current offset into range.
				float sumHeight = digestHeight + barHeight + width/16 + data.dataHeight + width/4;
				
				if (sumHeight < this.height - headerHeight) {
					sumHeight = this.height - headerHeight;
				}
				data.maxScrollDistY = sumHeight - (this.height - headerHeight);
				if (data.scrollDistY < 0) {
					data.scrollDistY = 0;
				} else if (data.scrollDistY > data.maxScrollDistY) {
					data.scrollDistY = data.maxScrollDistY;
				}
			}
		}
	}
	
	/**
	 * Rebuilds all five pages from the database around the current calendar.
	 */
	public synchronized void reload() {
		initTaskFunc();
	}

	/**
	 * Closing failures are only logged, so a stream error never hides an already decoded bitmap.
	 */
	private static void closeStream(InputStream ims) {
		if (ims != null) {
			try {
				ims.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the text on one line, cut to fit maxWidth. Newlines become spaces; if not all
	 * characters fit, the result is the first breakNum - 1 characters plus an ellipsis. For
	 * example, if 20 of 30 characters fit, the result is 19 characters and "…".
	 */
	public static String breakText(String str, float textSize, float maxWidth) {
		String result = str.replaceAll("\n", " ");

		Paint pnt = new Paint();
		pnt.setTextSize(textSize);
		int breakNum = pnt.breakText(str, true, maxWidth, null);
		
		if (breakNum == 0 || breakNum >= result.length()) {
			return result;
		} else {
			result = result.substring(0, breakNum-1) + "…";
		}

		return result;
	}
	
	/**
	 * Base for everything that can be drawn and tapped. baseDst is relative to the item's block,
	 * topY is the block's y from the last draw, alpha drives the fade-in, and pressFlag the
	 * pressed look.
	 */
	private abstract class ClickObject {
		float topY;
		boolean pressFlag = false;
		RectF baseDst;
		Bitmap bitmap = null;
		int alpha = 0;

		/**
		 * Hit testing uses the y from the last draw and no x offset, so it matches the on-screen
		 * current page. An item that has never been drawn is tested at y 0.
		 */
		boolean isContain(float x, float y) {
			RectF rect = new RectF(baseDst.left, topY + baseDst.top, baseDst.right, topY + baseDst.bottom);
			return rect.contains(x, y);
		}
		
		/**
		 * Skips items whose block starts below the view or whose rectangle ends above it.
		 */
		void draw(Canvas canvas, float topX, float topY) {
			if (topY > BaseCalendar.height) {
				return;
			}
			if (baseDst.bottom + topY < 0) {
				return;
			}
			
			if (bitmap != null) {
				DayCalendar.this.image_paint.setAlpha(alpha);
				canvas.drawBitmap(bitmap, topX + baseDst.left, topY + baseDst.top, image_paint);
			}
		}
		
		abstract void onClick(); 
	}
	
	/**
	 * A digest tile. searchFlag marks a load in progress and searchEndFlag a finished one, both
	 * set by the load tasks.
	 */
	private abstract class DigestData extends ClickObject {
		boolean articleFlag = false;
		
		boolean searchFlag = false;
		boolean searchEndFlag = false;

		ProgressBar progressBar = new ProgressBar();
		
		/**
		 * Records topY for hit testing and skips tiles off any side of the view. Until the load
		 * ends, a spinner shows at the tile centre. After it ends, alpha rises by 30 per frame,
		 * reaching 255 on the ninth frame. A pressed tile gets a translucent white overlay.
		 */
		@Override
		void draw(Canvas canvas, float topX, float topY) {
			this.topY = topY;
			
			if (topY > BaseCalendar.height) {
				return;
			}
			if (baseDst.bottom + topY < 0) {
				return;
			}
			if (baseDst.left + topX > BaseCalendar.width) {
				return;
			}
			if (baseDst.right + topX < 0) {
				return;
			}
			
			if (searchEndFlag) {
				progressBar = null;
				alpha += 30;
				if (alpha > 255) {
					alpha = 255;
				}
			} else {
				if (progressBar != null) {
					progressBar.draw(canvas, (baseDst.left+baseDst.right)/2+topX, (baseDst.top+baseDst.bottom)/2+topY);
				}
			}

			super.draw(canvas, topX, topY);
			
			if (pressFlag) {
				click_paint.setColor(Color.WHITE);
				click_paint.setStyle(Style.FILL_AND_STROKE);
				click_paint.setAlpha(100);
				canvas.drawRect(baseDst.left + topX, baseDst.top + topY, baseDst.right + topX, baseDst.bottom + topY, click_paint);
			}
		}
	}
	
	private class ArticleDigestData extends DigestData {
		DatabaseDao.ArticleData articleData;
		
		/**
		 * Type 5 opens a special page by article id; every other type opens the category detail,
		 * logged as Event for type 4 and Article otherwise. The parent activity must be a
		 * MainTabActivity.
		 */
		@Override
		void onClick() {
			if (articleData.type == 5) {
				GA.obj().category("UI").action("Select").label("Article").send();
				((MainTabActivity)activity.getParent()).showTopSpecialTop(articleData.title, articleData.articleId, 2);
			} else {
				if (articleData.type == 4) {
					GA.obj().category("UI").action("Select").label("Event").send();
				} else {
					GA.obj().category("UI").action("Select").label("Article").send();					
				}
				((MainTabActivity)activity.getParent()).showTopCategoryDetail(articleData.title, articleData.categoryId, articleData.contentId, 2);
			}
		}
		
	}
	
	/**
	 * An event or checked-article card with a category icon, title, image, body text, optional
	 * seal and check icon, and a box for one tweet. Its image, seal and tweet each load separately
	 * the first time the card is drawn.
	 */
	private class HourArticleData extends ClickObject {
		DatabaseDao.ArticleData articleData;
		int resId;
		EllipsizingTextView text;
		EllipsizingTextView title;
		RectF imageDst;

		float titleHeight;

		boolean searchFlag = false;
		boolean searchEndFlag = false;
		
		boolean tweetSearchFlag = false;
		boolean tweetSearchEndFlag = false;
		
		boolean tweetImageSearchFlag = false;
		boolean tweetImageSearchEndFlag = false;
		int tweetAlpha = 0;
		int tweetImageAlpha = 0;
		
		String tweetName = null;
		String tweetImageUrl = null;
		Bitmap tweetImage;
		
		EllipsizingTextView tweetText = null;
		
		DrawSealData drawSealData;
		ProgressBar progressBar = new ProgressBar();
		ProgressBar tweetProgressBar = new ProgressBar();

		@Override
		void draw(Canvas canvas, float topX, float topY) {
			this.topY = topY;
			
			if (baseDst.top + topY > BaseCalendar.height) {
				return;
			}
			// Cards whose rectangle ends above the header's bottom edge are not drawn, since the
			// header would cover them.
			if (baseDst.bottom + topY < headerHeight) {
				return;
			}
			if (baseDst.left + topX > BaseCalendar.width) {
				return;
			}
			if (baseDst.right + topX < 0) {
				return;
			}
			
			if (pressFlag) {
				pressBack.setBounds((int)(baseDst.left+topX), (int)(baseDst.top+topY), (int)(baseDst.right+topX), (int)(baseDst.bottom+topY));
				pressBack.draw(canvas);
			} else {
				NinePatchDrawable data;
				if (articleData.type == 4) {
					data = eventBack;
				} else {
					data = checkBack;
				}
				
				data.setBounds((int)(baseDst.left+topX), (int)(baseDst.top+topY), (int)(baseDst.right+topX), (int)(baseDst.bottom+topY));
				data.draw(canvas);
			}
			
			// draw category
			Drawable data = getCategoryDrawable(this.resId);
			// The icon is vertically centred on the title row, 6 px in from the card's left edge.
			int top_y = (int)(baseDst.top+topY + (titleHeight - categoryIconHeight)/2) + 2;
			data.setBounds((int)(baseDst.left+topX + 6), top_y, (int)(baseDst.left+topX + categoryIconHeight) + 6, (int)(top_y + categoryIconHeight));
			data.draw(canvas);

			// A title taller than the icon starts at the top of the row; a shorter one sits on the
			// row's bottom edge.
			if (title.getDrawHeight() > categoryIconHeight) {
				title.draw(canvas, baseDst.left+topX + categoryIconHeight + 6, baseDst.top+topY+2);
			} else {
				title.draw(canvas, baseDst.left+topX + categoryIconHeight + 6, baseDst.top+topY + titleHeight - (title.getDrawHeight()));
			}
			
			// The seal sits at the right end of the title row. When a seal is present, the check
			// icon shrinks from width/12 to width/20.
			if (drawSealData != null) {
				drawSealData.draw(canvas, baseDst.right+topX - 6 - width/10, baseDst.top+topY + titleHeight - width/10);
			}

			if (articleData.goodFlag == 1) {				
				Drawable tmpData;
				
				if (articleData.eventDate > 0) {
					tmpData = eventCheckIcon;
				} else {
					tmpData = checkIcon;
				}
				
				if (drawSealData != null) {
					tmpData.setBounds((int)(baseDst.right+topX - 6 - width/20), (int)(baseDst.top+topY + titleHeight - width/20), (int)(baseDst.right+topX - 6), (int)(baseDst.top+topY + titleHeight));
				} else {
					tmpData.setBounds((int)(baseDst.right+topX - 6 - width/12), (int)(baseDst.top+topY + titleHeight - width/12), (int)(baseDst.right+topX - 6), (int)(baseDst.top+topY + titleHeight));
				}
				tmpData.draw(canvas);
			}
			
			schedule_paint.setStrokeWidth(C.dpScale(1));
			schedule_paint.setStyle(Style.FILL);
			schedule_paint.setColor(TopPageActivity.getLineColorFromCategoryId(articleData.categoryId));
			// A separator line in the category's colour runs under the title row, inset width/60
			// on each side.
			canvas.drawLine(baseDst.left+topX+width/60, baseDst.top+topY+titleHeight, baseDst.right+topX-width/60, baseDst.top+topY+titleHeight, schedule_paint);
			
			imageBack.setBounds((int)(imageDst.left+topX), (int)(imageDst.top+topY)
							, (int)(imageDst.right+topX), (int)(imageDst.bottom+topY));
			imageBack.draw(canvas);
			
			// draw image or loading indicator
			if (searchEndFlag) {
				this.progressBar = null;
				alpha += 30;
				if (alpha > 255) {
					alpha = 255;
				}
			} else {
				if (progressBar != null) {
					progressBar.draw(canvas, (imageDst.left + imageDst.right)/2 + topX, (imageDst.top + imageDst.bottom)/2 + topY);
				}
				
				// The image load starts the first time the card is drawn; searchFlag stops repeat
				// loads on later frames.
				if (!searchFlag) {
					searchFlag = true;
					new LoadHourArticleTask(this, imageDst.right - imageDst.left - 5 - C.dpScale(4), imageDst.bottom - imageDst.top - 5 - C.dpScale(4), false).execute();
				}
			}
			
			if (bitmap != null) {
				// Centres the bitmap in the box's inner area, inset 2 px with 5 px taken off. For
				// example, a 100 px bitmap in a 164 px box starts at 2 + 59.5 px.
				float tmpX = (imageDst.left + 2) + (imageDst.right - imageDst.left - 5 - bitmap.getWidth()) / 2;
				float tmpY = (imageDst.top + 2) + (imageDst.bottom - imageDst.top - 5 - bitmap.getHeight()) / 2;
				image_paint.setAlpha(alpha);
				canvas.drawBitmap(bitmap, topX + tmpX, topY + tmpY, image_paint);
			}
			
			this.text.draw(canvas, imageDst.right + C.dpScale(4) + topX, imageDst.top + topY);
			
			// The tweet box fills the lower right of the card, from the middle of the image down
			// to width/60 above the card's bottom.
			RectF tweetRect = new RectF(imageDst.right + width/60+topX, (imageDst.top + imageDst.bottom)/2+topY, baseDst.right - width/60+topX, baseDst.bottom - width/60+topY);
			
			// Once the tweet lookup ends and a name was found, the box fades in: amber for
			// official accounts, yellow otherwise. It holds the name and text right of a 32dp
			// avatar slot, and the avatar loads once its URL is known.
			if (tweetSearchEndFlag) {
				if (tweetName != null) {
					tweetAlpha += 30;
					if (tweetAlpha > 255) {
						tweetAlpha = 255;
					}

					image_paint.setStyle(Paint.Style.FILL);
					if (articleData.officialTwitter != null && articleData.officialTwitter.length() > 0) {
						image_paint.setColor(Color.rgb(255, 186, 0));
					} else {
						image_paint.setColor(Color.rgb(255, 230, 0));
					}
					// draw outline
					image_paint.setAlpha(tweetAlpha);
					canvas.drawRoundRect(tweetRect, width/60, width/60, image_paint);

					image_paint.setTypeface(Typeface.DEFAULT_BOLD);
					image_paint.setTextSize(C.spScale(12));
					image_paint.setColor(Color.rgb(102, 102, 255));
					FontMetrics fm = image_paint.getFontMetrics();
					float tmpY = tweetRect.top + (tweetRect.bottom - tweetRect.top)/4;
					canvas.drawText(tweetName, tweetRect.left + width/60 + C.dpScale(32) + 4, tmpY - (fm.ascent + fm.descent)/2, image_paint);

					tweetText.draw(canvas, tweetRect.left + width/60 + C.dpScale(32) + 4, (tweetRect.top + tweetRect.bottom)/2 - 6);
					
					if (tweetImageSearchEndFlag) {
						tweetProgressBar = null;
						tweetImageAlpha += 30;
						if (tweetImageAlpha > 255) {
							tweetImageAlpha = 255;
						}
					} else {
						if (tweetProgressBar != null) {
							tweetProgressBar.draw(canvas, (tweetRect.left + width/60 + C.dpScale(32)/2), tweetRect.top + (tweetRect.bottom - tweetRect.top - C.dpScale(32))/2 + C.dpScale(32)/2);
						}
						
						if (!tweetImageSearchFlag) {
							if (tweetImageUrl != null) {
								tweetImageSearchFlag = true;
								new LoadHourArticleTask(this, C.dpScale(32), C.dpScale(32), true).execute();
							}
						}
					}
				}
				
				if (tweetImage != null) {
					float tmpX = tweetRect.left + width/60;
					float tmpY = tweetRect.top + (tweetRect.bottom - tweetRect.top - C.dpScale(32))/2;
					image_paint.setAlpha(tweetImageAlpha);
					canvas.drawBitmap(tweetImage, tmpX, tmpY, image_paint);
				}
			} else {
				if (!tweetSearchFlag) {
					tweetSearchFlag = true;
					new LoadTweetTask(this, tweetRect.right - tweetRect.left - C.dpScale(32) - width/30 - 4).execute();
				}
			}
			
			// Non-event cards show the check time, right-aligned just below the card.
			if (articleData.type != 4) {
				schedule_paint.setStrokeWidth(0);
				schedule_paint.setStyle(Style.FILL);
				schedule_paint.setColor(Color.rgb(128, 128, 128));
				schedule_paint.setTextSize(C.spScale(12));
				
				Calendar t_cal = Calendar.getInstance();
				t_cal.setTimeInMillis(articleData.registTime);
				String registString = DateUtl.calToStr(t_cal, "H:mm") + "にチェック";
				canvas.drawText(registString, baseDst.right+topX - schedule_paint.measureText(registString) - 3, baseDst.bottom + topY + width/30, schedule_paint);
			}
		}

		@Override
		void onClick() {
			if (articleData.type == 5) {
				GA.obj().category("UI").action("Select").label("Article").send();
				((MainTabActivity)activity.getParent()).showTopSpecialTop(articleData.title, articleData.articleId, 2);
			} else {
				if (articleData.type == 4) {
					GA.obj().category("UI").action("Select").label("Event").send();
				} else {
					GA.obj().category("UI").action("Select").label("Article").send();					
				}
				((MainTabActivity)activity.getParent()).showTopCategoryDetail(articleData.title, articleData.categoryId, articleData.contentId, 2);
			}
		}
		
	}
	
	private class ImageDigestData extends DigestData {
		ImageFileDao.ImageFileData imageData;

		/**
		 * After the tile's own drawing, a video tile gets a play icon of width/12 centred on it.
		 * The icon uses the alpha the tile just set, so it fades in with the tile.
		 */
		@Override
		void draw(Canvas canvas, float topX, float topY) {
			super.draw(canvas, topX, topY);
			
			if (bitmap != null) {
				if (imageData.videoFlag) {
					float tmpX = topX + ((baseDst.left + baseDst.right)/ 2 - width / 24);
					float tmpY = topY + ((baseDst.top + baseDst.bottom)/ 2 - width / 24);
					videoIcon.setBounds((int)tmpX, (int)tmpY, (int)(tmpX + width / 12), (int)(tmpY + width / 12));
					videoIcon.setAlpha(image_paint.getAlpha());
					videoIcon.draw(canvas);
				}
			}
		}
		
		/**
		 * Opens the photo or video in a viewer, or shows an error when it is no longer in the
		 * media store.
		 */
		@Override
		void onClick() {
			GA.obj().category("UI").action("Select").label("Picture").send();
			
			if (imageData.videoFlag) {
				if (VideoFileDao.isVideoExist(activity, imageData.origId)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, imageData.uri);
					activity.startActivity(intent);
				} else {
					activity.showAlertDialog(C.getStr(R.string.daycalendar_error_video));
				}
			} else {
				if (ImageFileDao.isImageExist(activity, imageData.origId)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, imageData.uri);
					activity.startActivity(intent);
				} else {
					activity.showAlertDialog(C.getStr(R.string.daycalendar_error_picture));
				}
			}
		}
		
	}
	
	/**
	 * A photo or video thumbnail in an hour's photo block, loaded the first time it is drawn.
	 */
	private class HourImageData extends ClickObject {
		ImageFileDao.ImageFileData imageData;
		
		boolean searchFlag = false;
		boolean searchEndFlag = false;
		
		ProgressBar progressBar = new ProgressBar();
		
		@Override
		void draw(Canvas canvas, float topX, float topY) {
			this.topY = topY;
			if (baseDst.top + topY > BaseCalendar.height) {
				return;
			}
			if (baseDst.bottom + topY < headerHeight) {
				return;
			}
			if (baseDst.left + topX > BaseCalendar.width) {
				return;
			}
			if (baseDst.right + topX < 0) {
				return;
			}
			
			imageBack.setBounds((int)(baseDst.left+topX), (int)(baseDst.top+topY), (int)(baseDst.right+topX), (int)(baseDst.bottom+topY));
			imageBack.draw(canvas);
			
			if (searchEndFlag) {
				progressBar = null;
				alpha += 30;
				if (alpha > 255) {
					alpha = 255;
				}
			} else {
				if (progressBar != null) {
					progressBar.draw(canvas, (baseDst.left+baseDst.right)/2+topX, (baseDst.top+baseDst.bottom)/2+topY);
				}
				
				if (!searchFlag) {
					searchFlag = true;
					
					// The requested bitmap leaves room for the frame: 5 px plus 6 px at width 480,
					// so a 192 px slot asks for 181 px.
					new LoadHourImageTask(this, (int)(baseDst.right-baseDst.left-5-BaseCalendar.width*6/480), (int)(baseDst.bottom-baseDst.top-5-BaseCalendar.width*6/480)).execute();
				}
			}
			
			if (bitmap != null) {
				// The bitmap is inset 2 px plus width*3/480 so it sits inside the picture frame.
				float tmpX = baseDst.left+topX + 2 + BaseCalendar.width*3/480;
				float tmpY = baseDst.top+topY + 2 + BaseCalendar.width*3/480;
				image_paint.setAlpha(alpha);
				canvas.drawBitmap(bitmap, tmpX, tmpY, image_paint);
				
				if (imageData.videoFlag) {
					tmpX = (baseDst.left+baseDst.right)/2+topX - BaseCalendar.width/24;
					tmpY = (baseDst.top+baseDst.bottom)/2+topY - BaseCalendar.width/24;
					videoIcon.setBounds((int)tmpX, (int)tmpY, (int)(tmpX + BaseCalendar.width/12), (int)(tmpY + BaseCalendar.width/12));
					videoIcon.draw(canvas);
				}
			}
			
			if (pressFlag) {
				click_paint.setColor(Color.WHITE);
				click_paint.setStyle(Style.FILL_AND_STROKE);
				click_paint.setAlpha(100);

				canvas.drawRect(baseDst.left + 2 + topX, baseDst.top + 2 + topY, baseDst.right + topX - 3, baseDst.bottom + topY - 3, click_paint);
			}
			
			schedule_paint.setStrokeWidth(0);
			schedule_paint.setStyle(Style.FILL);
			schedule_paint.setColor(_gray_color);
			schedule_paint.setTextSize(C.spScale(12));
			
			// The taken time is shown right-aligned just under the thumbnail.
			Calendar t_cal = Calendar.getInstance();
			t_cal.setTimeInMillis(imageData.takenTime);
			String dateString = DateUtl.calToStr(t_cal, "H:mm");
			canvas.drawText(dateString, baseDst.right+topX - schedule_paint.measureText(dateString) - 3, baseDst.bottom + topY + width/30, schedule_paint);
		}

		@Override
		void onClick() {
			GA.obj().category("UI").action("Select").label("Picture").send();
			
			if (imageData.videoFlag) {
				if (VideoFileDao.isVideoExist(activity, imageData.origId)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, imageData.uri);
					activity.startActivity(intent);
				} else {
					activity.showAlertDialog(C.getStr(R.string.daycalendar_error_video));
				}
			} else {
				if (ImageFileDao.isImageExist(activity, imageData.origId)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, imageData.uri);
					activity.startActivity(intent);
				} else {
					activity.showAlertDialog(C.getStr(R.string.daycalendar_error_picture));
				}
			}

		}
		
	}
	
	/**
	 * A schedule box with title, time, place and memo rows, followed by up to two spot thumbnails
	 * and a seal in the hour column.
	 */
	private class HourScheduleData extends ClickObject {
		ArrayList<ScheduleSpotData> spotList = null;
		ScheduleSealData scheduleSealData = null;
		CalendarDao.ScheduleData scheduleData;
		String title;
		boolean moreSpotFlag = false;
		int moreSpotNum = 0;
		
		@Override
		void draw(Canvas canvas, float topX, float topY) {
			this.topY = topY;
			if (baseDst.top + topY > BaseCalendar.height) {
				return;
			}
			if (baseDst.bottom + topY < headerHeight) {
				return;
			}
			if (baseDst.left + topX > BaseCalendar.width) {
				return;
			}
			if (baseDst.right + topX < 0) {
				return;
			}
			
			scheduleBack.setBounds((int)(baseDst.left+topX), (int)(baseDst.top+topY), (int)(baseDst.right+topX), (int)(baseDst.bottom+topY));
			scheduleBack.draw(canvas);
			
			image_paint.setAlpha(255);
			image_paint.setStyle(Style.FILL);
			image_paint.setTypeface(Typeface.DEFAULT_BOLD);
			image_paint.setTextSize(C.spScale(16));
			image_paint.setColor(Color.rgb(122, 78, 36));
			FontMetrics fm = image_paint.getFontMetrics();
			
			float tmp_x = baseDst.left+topX + C.dpScale(3);
			// Text rows sit at 1/5, 1/2.4, 1/1.6 and 1/1.2 of scheduleHeight; at 120 that is 24,
			// 50, 75 and 100 px below the box's y.
			float y = scheduleHeight/5 + topY;
			canvas.drawText(title, tmp_x, y - (fm.ascent+fm.descent)/2, image_paint);
			
			image_paint.setTypeface(Typeface.DEFAULT);
			image_paint.setTextSize(C.spScale(13));
			image_paint.setColor(Color.rgb(170, 127, 82));
			y = scheduleHeight/2.4f + topY;
			String time = null;
			if (scheduleData.allDay) { //全日
				String timezone = C.TIMEZONE_UTC;
				long t_start = scheduleData.begin.getTimeInMillis();
				String startDate = DateUtils.formatDateRange(getContext(), new Formatter(new StringBuilder(50), Locale.getDefault()), t_start, t_start, DateUtils.FORMAT_SHOW_DATE, timezone).toString();

				// The end is moved back 1 ms so an end at midnight formats as the last day it
				// covers. Both ends are formatted in UTC, and equal dates give the single-day
				// label.
				long t_end = scheduleData.end.getTimeInMillis() - 1;
				String endDate = DateUtils.formatDateRange(getContext(), new Formatter(new StringBuilder(50), Locale.getDefault()), t_end, t_end, DateUtils.FORMAT_SHOW_DATE, timezone).toString();

				if (startDate.equals(endDate)) {
					time = C.getStr(R.string.daycalendar_label_time) + C.getStr(R.string.daycalendar_label_allday);
				} else {
					time = C.getStr(R.string.daycalendar_label_time) + startDate + " - " + endDate + " " + C.getStr(R.string.daycalendar_label_allday);
				}
				
			} else { 
				// Same-day schedules show only times; longer ones add month and day to each end.
				if (DateUtl.isSameDay(scheduleData.begin, scheduleData.end)) {
					time = C.getStr(R.string.daycalendar_label_time) + DateUtl.calToStr(scheduleData.begin, "HH:mm") + " - " + DateUtl.calToStr(scheduleData.end, "HH:mm") ;
				} else { //複数日 
					time = C.getStr(R.string.daycalendar_label_time) + DateUtl.calToStr(scheduleData.begin, "M/d HH:mm") + " - " + DateUtl.calToStr(scheduleData.end, "M/d HH:mm");
				} 
			}
			
			canvas.drawText(time, tmp_x, y - (fm.ascent+fm.descent)/2, image_paint);
			
			y = scheduleHeight/1.6f + topY;
			String place = C.getStr(R.string.daycalendar_label_place);
			if (scheduleData.eventLocation != null && scheduleData.eventLocation.length() > 0) {
				// The place and memo rows are truncated to the box width with breakText; without a
				// value they show only their labels.
				place = breakText(place+scheduleData.eventLocation, C.spScale(13), baseDst.right+topX-tmp_x);
			}
			
			canvas.drawText(place, tmp_x, y - (fm.ascent+fm.descent)/2, image_paint);
			
			y = scheduleHeight/1.2f + topY;
			String memo = C.getStr(R.string.daycalendar_label_memo);
			if (scheduleData.description != null && scheduleData.description.length() > 0) {
				memo = breakText(memo+scheduleData.description, C.spScale(13), baseDst.right+topX-tmp_x-8);
			}

			canvas.drawText(memo, tmp_x, y - (fm.ascent+fm.descent)/2, image_paint);
			
			image_paint.setStrokeWidth(C.dpScale(2));
			image_paint.setColor(Color.rgb(228, 206, 166));
			// The divider under the title sits at scheduleHeight/3.2, which is 37.5 px at 120.
			canvas.drawLine(tmp_x, scheduleHeight/3.2f + topY, baseDst.right + topX - C.dpScale(3), scheduleHeight/3.2f + topY, image_paint);
		
			if (pressFlag) {
				click_paint.setColor(Color.rgb(27, 173, 210));
				click_paint.setStyle(Style.FILL_AND_STROKE);
				click_paint.setAlpha(100);

				canvas.drawRect(baseDst.left + 2 + topX, baseDst.top + 2 + topY, baseDst.right + topX - 3, baseDst.bottom + topY - 3, click_paint);
			}
			
			if (spotList != null && spotList.size() > 0) {
				for (ScheduleSpotData sData : spotList) {
					// Spots are drawn one scheduleHeight lower, and their rectangles already hold
					// their x positions.
					sData.draw(canvas, topX, topY+scheduleHeight);
				}
				if (moreSpotFlag) {
					image_paint.setTextSize(C.spScale(13));
					image_paint.setColor(Color.BLACK);
					float tmp = C.dpScale(4);
					float x = baseDst.left + BaseCalendar.width*144/480;
				}
			}
			
			if (scheduleSealData != null) {
				scheduleSealData.draw(canvas, topX, topY);
			}
		}

		/**
		 * Opens the activity's detail dialog for this schedule.
		 */
		@Override
		void onClick() {
			GA.obj().category("UI").action("Select").label("Schedule_check").send();
			
			activity.showScheduleDetailDialog(scheduleData);
		}
		
	}
	
	/**
	 * A spot thumbnail with its name under a schedule box, loaded from the spot's image URL the
	 * first time it is drawn.
	 */
	private class ScheduleSpotData extends ClickObject {
		DatabaseDao.ArticleData spotData;
		String spotName;
		
		boolean searchFlag = false;
		boolean searchEndFlag = false;
		
		ProgressBar progressBar = new ProgressBar();
		
		@Override
		void draw(Canvas canvas, float topX, float topY) {
			this.topY = topY;
			if (baseDst.top + topY > BaseCalendar.height) {
				return;
			}
			if (baseDst.bottom + topY < headerHeight) {
				return;
			}
			if (baseDst.left + topX > BaseCalendar.width) {
				return;
			}
			if (baseDst.right + topX < 0) {
				return;
			}
			
			imageBack.setBounds((int)(baseDst.left+topX), (int)(baseDst.top+topY), (int)(baseDst.right+topX), (int)(baseDst.bottom+topY));
			imageBack.draw(canvas);
			
			// draw image
			if (searchEndFlag) {
				progressBar = null;
				alpha += 30;
				if (alpha > 255) {
					alpha = 255;
				}
			} else {
				if (progressBar != null) {
					progressBar.draw(canvas, (baseDst.left+baseDst.right)/2+topX, (baseDst.top+baseDst.bottom)/2+topY);
				}
				
				if (!searchFlag) {
					searchFlag = true;
					float width = baseDst.right - baseDst.left - 5 - C.dpScale(4);
					float height = baseDst.bottom - baseDst.top - 5 - C.dpScale(4);
					new LoadScheduleSpotTask(this, width, height).execute();
				}
			}
			
			if (bitmap != null) {
				float tmpX = (baseDst.left + 2) + (baseDst.right - baseDst.left - 5 - bitmap.getWidth()) / 2;
				float tmpY = (baseDst.top + 2) + (baseDst.bottom - baseDst.top - 5 - bitmap.getHeight()) / 2;
				image_paint.setAlpha(alpha);
				canvas.drawBitmap(bitmap, topX + tmpX, topY + tmpY, image_paint);
			}
			
			if (pressFlag) {
				click_paint.setColor(Color.WHITE);
				click_paint.setStyle(Style.FILL_AND_STROKE);
				click_paint.setAlpha(100);

				canvas.drawRect(baseDst.left + topX, baseDst.top + topY, baseDst.right + topX, baseDst.bottom + topY, click_paint);
			}
			
			schedule_paint.setStrokeWidth(0);
			schedule_paint.setStyle(Style.FILL);
			schedule_paint.setColor(Color.BLACK);
			schedule_paint.setTextSize(C.spScale(13));
			
			// The name is drawn below the thumbnail, width/22 under its bottom edge.
			canvas.drawText(spotName, baseDst.left+topX + 2, baseDst.bottom + topY + width/22, schedule_paint);			
	
			
		}

		/**
		 * Builds a one-point spot set from the stored article and opens it on the map tab, first
		 * flagging that the request comes from the calendar.
		 */
		@Override
		void onClick() {
			SpotData.SpotParseData parseData = new SpotData.SpotParseData();
			parseData.version = 1;
			parseData.apiVersion = "";
			parseData.name = "";
			parseData.id = "";
			parseData.expireLimit = "";
			parseData.baseUrl = "";
			parseData.logoRequest = "";
			parseData.logoCacheName = "";
			parseData.headerTextColor = 0;
			parseData.headerBackColor = 0;
			parseData.listTextColor = 0;
			parseData.listBackColor = 0;
			
			SpotData.PointParseData point = SpotData.createSpotDataFromDB(spotData);
			parseData.pointList.add(point);
			
			MyApplication.fromCalendarFlag = true;
			MainTabActivity.tabActivity.showMapSpot(parseData);
		}
		
	}
	
	/**
	 * The text link right-aligned at the bottom of an hour's photo block, showing how many photos
	 * were left out.
	 */
	private class MoreImageText extends ClickObject {

		ImageFileDao.ImageFileData imageData;
		
		int moreImageNum = 0;
		
		@Override
		void draw(Canvas canvas, float topX, float topY) {
			this.topY = topY;
			if (baseDst.top + topY > BaseCalendar.height) {
				return;
			}
			if (baseDst.bottom + topY < headerHeight) {
				return;
			}
			if (baseDst.left + topX > BaseCalendar.width) {
				return;
			}
			if (baseDst.right + topX < 0) {
				return;
			}
			
			schedule_paint.setStrokeWidth(0);
			schedule_paint.setStyle(Style.FILL);
			schedule_paint.setTextSize(C.spScale(15));
			String otherText = String.format(Locale.US, C.getStr(R.string.daycalendar_other_picture), moreImageNum);
			FontMetrics fm = schedule_paint.getFontMetrics();
			// Pressed links are red, and blue otherwise.
			if (pressFlag) {
				schedule_paint.setColor(Color.RED);
				
			} else {
				schedule_paint.setColor(Color.BLUE);
			}
			canvas.drawText(otherText, baseDst.left+topX, baseDst.top+topY + (baseDst.bottom-baseDst.top)/2 - (fm.ascent+fm.descent)/2, schedule_paint);
			
		}

		/**
		 * Opens the hour's first photo or video, checking that it still exists in the media store.
		 */
		@Override
		void onClick() {
			GA.obj().category("UI").action("Select").label("Picture").send();
			
			if (imageData.videoFlag) {
				if (VideoFileDao.isVideoExist(activity, imageData.origId)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, imageData.uri);
					activity.startActivity(intent);
				} else {
					activity.showAlertDialog(C.getStr(R.string.daycalendar_error_video));
				}
			} else {
				if (ImageFileDao.isImageExist(activity, imageData.origId)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, imageData.uri);
					activity.startActivity(intent);
				} else {
					activity.showAlertDialog(C.getStr(R.string.daycalendar_error_picture));
				}
			}
		}
		
	}
	
	/**
	 * A seal image fitted into its square and loaded the first time it is drawn.
	 */
	private class DrawSealData extends ClickObject {
		SealView.SealData sealData;
		
		boolean searchFlag = false;
		boolean searchEndFlag = false;
		
		ProgressBar progressBar = new ProgressBar();
		
		@Override
		void draw(Canvas canvas, float topX, float topY) {
			this.topY = topY;
			if (baseDst.top + topY > BaseCalendar.height) {
				return;
			}
			if (baseDst.bottom + topY < headerHeight) {
				return;
			}
			if (baseDst.left + topX > BaseCalendar.width) {
				return;
			}
			if (baseDst.right + topX < 0) {
				return;
			}

			// draw image
			if (searchEndFlag) {
				progressBar = null;
				alpha += 30;
				if (alpha > 255) {
					alpha = 255;
				}
			} else {
				if (progressBar != null) {
					progressBar.draw(canvas, (baseDst.left+baseDst.right)/2+topX, (baseDst.top+baseDst.bottom)/2+topY);
				}
				
				if (!searchFlag) {
					searchFlag = true;
					float width = baseDst.right - baseDst.left;
					float height = baseDst.bottom - baseDst.top;
					new LoadDrawSealTask(this, width, height).execute();
				}
			}
			
			if (bitmap != null) {
				float tmpX = baseDst.left+topX;
				float tmpY = baseDst.top+topY;
				image_paint.setAlpha(alpha);
				canvas.drawBitmap(bitmap, tmpX, tmpY, image_paint);
			}
		}

		@Override
		void onClick() {
			
		}
	}
	
	/**
	 * A schedule's seal; tapping it opens the same detail dialog as the schedule box.
	 */
	private class ScheduleSealData extends DrawSealData {
		CalendarDao.ScheduleData scheduleData;
		
		@Override
		void onClick() {
			GA.obj().category("UI").action("Select").label("Schedule_check").send();
			activity.showScheduleDetailDialog(scheduleData);
		}
	}
	
	/**
	 * One day's page. scrollDistY stays within [0, maxScrollDistY]. digestList holds every tile
	 * candidate, currentDigestList the ones on screen, nextDigestData the preloaded next one, and
	 * updateDigestIndex the slot it will replace.
	 */
	private class DayData {
		Calendar calendar;
		HourData[] hourList;
		float maxScrollDistY;
		float scrollDistY;
		ArrayList<DigestData> digestList;
		ArrayList<DigestData> currentDigestList;
		DigestData nextDigestData = null;
		ArrayList<HourArticleData> eventList;
		float dataHeight;
		int digestNum = 0;
		int currentDigestIndex;
		int updateDigestIndex = -1;
		String holidayName;
		
		DayData() {
			// hourList has one entry per hour of the day; null entries are hours with nothing to
			// show.
			hourList = new HourData[24];
			digestNum = 0;
		}
	}
	
	/**
	 * One hour's timeline content. height is the sum of its schedule boxes, photo block and
	 * checked articles. imageHeight is the photo block alone, which checked articles are drawn
	 * below.
	 */
	private class HourData {
		int hour;
		float height = 0;
		float imageHeight = 0;
		ArrayList<HourImageData> imageList = null;
		boolean moreImageFlag = false;
		int moreImageNum = 0;
		MoreImageText moreImageText = null;
		ArrayList<HourArticleData> checkList = null;
		ArrayList<HourScheduleData> scheduleList = null;
	}

	/**
	 * Eight-dot loading spinner. One dot is black and the rest gray, and the highlight moves one
	 * dot about every 7.5 draws.
	 */
	private class ProgressBar {
		
		int counter = 0;
		float radius = C.dpScale(2);
		
		/**
		 * Dots go from the left of the centre around clockwise on screen. Each draw adds 16 to
		 * counter and wraps at 960, so a full turn takes 60 draws.
		 */
		void draw(Canvas c, float x, float y) {
			image_paint.setStyle(Style.FILL);
			image_paint.setAlpha(255);

			updatePaint(0);
			c.drawCircle(x-DayCalendar.this.progressRadius, y, radius, image_paint);
			
			updatePaint(1);
			c.drawCircle(x-DayCalendar.this.progressLength, y-DayCalendar.this.progressLength, radius, image_paint);
			
			updatePaint(2);
			c.drawCircle(x, y-DayCalendar.this.progressRadius, radius, image_paint);
			
			updatePaint(3);
			c.drawCircle(x+DayCalendar.this.progressLength, y-DayCalendar.this.progressLength, radius, image_paint);
			
			updatePaint(4);
			c.drawCircle(x+DayCalendar.this.progressRadius, y, radius, image_paint);
			
			updatePaint(5);
			c.drawCircle(x+DayCalendar.this.progressLength, y+DayCalendar.this.progressLength, radius, image_paint);
			
			updatePaint(6);
			c.drawCircle(x, y+DayCalendar.this.progressRadius, radius, image_paint);
			
			updatePaint(7);
			c.drawCircle(x-DayCalendar.this.progressLength, y+DayCalendar.this.progressLength, radius, image_paint);
			
			counter += 16;
			if (counter >= 960) {
				counter = 0;
			}
		}
		
		void updatePaint(int index) {
			// counter/120 picks the highlighted dot: 0 to 119 lights dot 0, 120 to 239 dot 1, and
			// so on up to dot 7.
			if (counter/120 == index) {
				image_paint.setColor(Color.BLACK);
			} else {
				image_paint.setColor(Color.GRAY);
			}
		}
	}
	
	/**
	 * Downloads a seal image in the background and fits it into the seal square. A failed download
	 * falls back to the network error bitmap.
	 */
	private class LoadDrawSealTask extends AsyncTask<Void, Void, Void> {

		private DrawSealData drawSealData;
		private float width, height;
		
		public LoadDrawSealTask(DrawSealData drawSealData, float width, float height) {
			this.drawSealData = drawSealData;
			this.width = width;
			this.height = height;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			drawSealData.bitmap = null;
			drawSealData.searchFlag = true;

			Bitmap bmp = null;
			C.setPurgeable(opt, true);
			InputStream ims = null;
			try {
                ims = HttpConnection.urlConnection(drawSealData.sealData.imageUrl);
                C.setPurgeable(opt, true);
                try {
                    bmp = BitmapFactory.decodeStream(ims, null, opt);
                } finally {
                    closeStream(ims);
                }

			} catch (Exception e) {
				e.printStackTrace();
			}
	        if (bmp == null) {
	            bmp = C.loadBitmap(getContext(), R.drawable.network_error);
	        }
			
	        // Uses the smaller of the two ratios so the whole image fits. For example, a 300x400
	        // image in a 150x100 box gives 0.5 and 0.25, so 0.25 makes it 75x100.
	        float scaleWidth = width / bmp.getWidth();
	        float scaleHeight = height / bmp.getHeight();
	        if (scaleWidth < scaleHeight) {
	        	scaleHeight = scaleWidth;
	        } else {
	        	scaleWidth = scaleHeight;
	        }

	        Matrix m = new Matrix();
	        m.postScale(scaleWidth, scaleHeight);
	        drawSealData.bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread once the bitmap is in place; the next draw then drops the
			// spinner and starts the fade-in.
			drawSealData.searchEndFlag = true;
		}
		
		@Override
		protected void onCancelled() {
			// Clearing searchFlag lets the next draw start the load again.
			drawSealData.searchFlag = false;
		}
	}
	
	/**
	 * Same download, fallback and fit steps as the seal task, for a spot thumbnail.
	 */
	private class LoadScheduleSpotTask extends AsyncTask<Void, Void, Void> {

		private ScheduleSpotData scheduleSpotData;
		private float width, height;
		
		public LoadScheduleSpotTask(ScheduleSpotData scheduleSpotData, float width, float height) {
			this.scheduleSpotData = scheduleSpotData;
			this.width = width;
			this.height = height;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			scheduleSpotData.bitmap = null;
			scheduleSpotData.searchFlag = true;

			Bitmap bmp = null;
			C.setPurgeable(opt, true);
			InputStream ims = null;
			try {
                ims = HttpConnection.urlConnection(scheduleSpotData.spotData.imageUrl);
                C.setPurgeable(opt, true);
                try {
                    bmp = BitmapFactory.decodeStream(ims, null, opt);
                } finally {
                    closeStream(ims);
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
	        if (bmp == null) {
	            bmp = C.loadBitmap(getContext(), R.drawable.network_error);
	        }
			
	        float scaleWidth = width / bmp.getWidth();
	        float scaleHeight = height / bmp.getHeight();
	        if (scaleWidth < scaleHeight) {
	        	scaleHeight = scaleWidth;
	        } else {
	        	scaleWidth = scaleHeight;
	        }

	        Matrix m = new Matrix();
	        m.postScale(scaleWidth, scaleHeight);
	        scheduleSpotData.bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			scheduleSpotData.searchEndFlag = true;
		}
		
		@Override
		protected void onCancelled() {
			scheduleSpotData.searchFlag = false;
		}
	}
	
	/**
	 * Loads a photo or video tile's thumbnail from the media store, centre-cropped to the tile.
	 * Callers set baseDst before execute, because its size is read here.
	 */
	private class LoadImageDigestTask extends AsyncTask<Void, Void, Void> {

		private ImageDigestData digestData;
		
		public LoadImageDigestTask(ImageDigestData digestData) {
			this.digestData = digestData;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			digestData.bitmap = null;
			digestData.searchFlag = true;
			digestData.searchEndFlag = false;

			digestData.bitmap = getImageBitmap(this.digestData.imageData, (int)(this.digestData.baseDst.right-this.digestData.baseDst.left), (int)(this.digestData.baseDst.bottom-this.digestData.baseDst.top));
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			digestData.searchEndFlag = true;
		}
		
		@Override
		protected void onCancelled() {
			digestData.searchFlag = false;
		}
	}
	
	/**
	 * Downloads an article tile's image and centre-crops it to fill dst, unlike the fit-inside
	 * scaling of the card tasks. A failure shows the cropped network error bitmap.
	 */
	private class LoadArticleDigestTask extends AsyncTask<Void, Void, Void> {
		
		private ArticleDigestData digestData;
		private RectF dst;
		
		public LoadArticleDigestTask(ArticleDigestData digestData, RectF dst) {
			this.digestData = digestData;
			this.dst = dst;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			digestData.bitmap = null;
			digestData.searchFlag = true;
			digestData.searchEndFlag = false;

			Bitmap bmp = null;
			C.setPurgeable(opt, true);
			InputStream ims = null;
			try {
                ims = HttpConnection.urlConnection(digestData.articleData.imageUrl);
                C.setPurgeable(opt, true);
                try {
                    bmp = BitmapFactory.decodeStream(ims, null, opt);
                } finally {
                    closeStream(ims);
                }
			} catch (Exception e) {
                e.printStackTrace();
			}
	        if (bmp == null) {
	            bmp = C.loadBitmap(getContext(), R.drawable.network_error);
	        }
	        
	        this.digestData.bitmap = ThumbnailUtils.extractThumbnail(bmp, (int)(dst.right-dst.left), (int)(dst.bottom-dst.top), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			digestData.searchEndFlag = true;
		}
		
		@Override
		protected void onCancelled() {
			digestData.searchFlag = false;
		}
	}
	
	/**
	 * Loads either a card's main image or its tweet avatar, chosen by tweetFlag. Each kind has its
	 * own bitmap and flags, so the two loads can run side by side.
	 */
	private class LoadHourArticleTask extends AsyncTask<Void, Void, Void> {
		
		private HourArticleData hourArticleData;
		private float width, height;
		private boolean tweetFlag = false;
		
		public LoadHourArticleTask(HourArticleData hourArticleData, float width, float height, boolean tweetFlag) {
			this.hourArticleData = hourArticleData;
			this.width = width;
			this.height = height;
			this.tweetFlag = tweetFlag;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			if (tweetFlag) {
				hourArticleData.tweetImage = null;
				hourArticleData.tweetImageSearchFlag = true;
			} else {
				hourArticleData.bitmap = null;
				hourArticleData.searchFlag = true;
			}

			Bitmap bmp = null;
			C.setPurgeable(opt, true);
			InputStream ims = null;
			try {
				URL imageUrl;
				if (tweetFlag) {
					imageUrl = new URL(hourArticleData.tweetImageUrl);
				} else {
					imageUrl = new URL(hourArticleData.articleData.imageUrl);
				}
                ims = HttpConnection.urlConnection(imageUrl);
                C.setPurgeable(opt, true);
                try {
                    bmp = BitmapFactory.decodeStream(ims, null, opt);
                } finally {
                    closeStream(ims);
                }
			} catch (Exception e) {
                e.printStackTrace();
			}
	        if (bmp == null) {
	            bmp = C.loadBitmap(getContext(), R.drawable.network_error);
	        }
			
	        float scaleWidth = width / bmp.getWidth();
	        float scaleHeight = height / bmp.getHeight();
	        if (scaleWidth < scaleHeight) {
	        	scaleHeight = scaleWidth;
	        } else {
	        	scaleWidth = scaleHeight;
	        }

	        Matrix m = new Matrix();
	        m.postScale(scaleWidth, scaleHeight);
	        if (tweetFlag) {
		        hourArticleData.tweetImage = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
	        } else {
	        	hourArticleData.bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
	        }
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (tweetFlag) {
				hourArticleData.tweetImageSearchEndFlag = true;
			} else {
				hourArticleData.searchEndFlag = true;				
			}
		}
		
		@Override
		protected void onCancelled() {
			if (tweetFlag) {
				hourArticleData.tweetImageSearchFlag = false;
			} else {
				hourArticleData.searchFlag = false;				
			}
		}
	}
	
	/**
	 * Loads an hour thumbnail from the media store at the size the item requested.
	 */
	private class LoadHourImageTask extends AsyncTask<Void, Void, Void> {
		
		private HourImageData hourImageData;
		private int width, height;
		
		public LoadHourImageTask(HourImageData hourImageData, int width, int height) {
			this.hourImageData = hourImageData;
			this.width = width;
			this.height = height;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			hourImageData.bitmap = null;
			hourImageData.searchFlag = true;
			
			hourImageData.bitmap = getImageBitmap(this.hourImageData.imageData, this.width, this.height);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			hourImageData.searchEndFlag = true;
		}
		
		@Override
		protected void onCancelled() {
			hourImageData.searchFlag = false;
		}
	}
	
	/**
	 * Picks the article's official account URL, or the common one when that is empty.
	 * onPostExecute marks the lookup finished, and after that draw does not start it again.
	 */
	private class LoadTweetTask extends AsyncTask<Void, Void, Void> {

		private HourArticleData hourArticleData;
		private float textWidth;
		
		public LoadTweetTask(HourArticleData hourArticleData, float textWidth) {
			this.hourArticleData = hourArticleData;
			this.textWidth = textWidth;
		}

		@Override
		protected Void doInBackground(Void... params) {
			hourArticleData.tweetSearchFlag = true;
			
			String twitterUrl = null;
			if (hourArticleData.articleData.officialTwitter != null && hourArticleData.articleData.officialTwitter.length() > 0) {
				twitterUrl = hourArticleData.articleData.officialTwitter;
			} else if (hourArticleData.articleData.commonTwitter != null && hourArticleData.articleData.commonTwitter.length() > 0) {
				twitterUrl = hourArticleData.articleData.commonTwitter;
			}
			
			if (twitterUrl != null) {
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			hourArticleData.tweetSearchEndFlag = true;
		}
		
		@Override
		protected void onCancelled() {
			hourArticleData.tweetSearchFlag = false;
		}
	}
	
	/**
	 * A header button that draws its pressed or normal bitmap and runs clickTask when clicked.
	 */
	private class ClickableButton extends ClickObject {
		Bitmap _offBitmap, _onBitmap;
		Paint paint;
		float x, y;
		Runnable clickTask;
		
		boolean _hasDraw = false;
		
		ClickableButton(Bitmap offBitmap, Bitmap onBitmap) {
			_offBitmap = offBitmap;
			_onBitmap = onBitmap;
			
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		
		/**
		 * Its position is only known after the first draw, so before then no touch can hit it; the
		 * normal bitmap's size is the hit area.
		 */
		@Override
		boolean isContain(float x, float y) {
			if (_hasDraw == false) {
				return false;
			}
			RectF btnRect = new RectF(this.x, this.y, this.x + _offBitmap.getWidth(), this.y + _offBitmap.getHeight());
			return btnRect.contains(x, y);
		}
		
		/**
		 * Stores the drawn position for hit testing, since the header does not scroll.
		 */
		@Override
		void draw(Canvas canvas,float x, float y) {
			_hasDraw = true;
			
			this.x = x;
			this.y = y;
			
			if (pressFlag) {
				canvas.drawBitmap(_onBitmap, x, y, paint);
			} else {
				canvas.drawBitmap(_offBitmap, x, y, paint);
			}
		}
		
		@Override
		void onClick() {
			if (clickTask != null) {
				clickTask.run();
			}
		}
		
	}

}
