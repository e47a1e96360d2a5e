/*
 * Shows a swipeable month calendar as a grid of 42 day cells, six weeks starting on Sunday, where
 * each cell can show a photo or video thumbnail, a banner image, a schedule mark and colored seal
 * arrows. createDayList builds a month's cell data from one photo, video, banner and schedule
 * query each. Five such months (the current one plus one and two before and after) are kept in
 * dataLists under the rotating indices that drive paging. makeCalendarView lays out the 42 empty
 * cell frames once per page, and updateCalendarView fills them from one month's data. Gestures
 * select a cell or page between months, and backToToday, update, updateEvent and updateSchedule
 * rebuild or patch the data before posting a redraw on the handler.
 */
package com.renvimex.walkertouch;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.media.ThumbnailUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class MonthCalendar extends BaseCalendar {
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000; every day cell is treated as this fixed span starting at
	 * its own local midnight.
	 */
	public static final long DAY_MILLISECOND					= 24 * 60 * 60 * 1000;

	/**
	 * Set by casting the constructor's context and nulled in purge, so any call made through it
	 * after purge meets null.
	 */
	private TopCalendarActivity activity;

	/**
	 * Set to 255 when a forced rebuild starts, then lowered by 40 on each update() call while
	 * backToTodayFlag holds, never going below 0.
	 */
	private int alpha;

	/**
	 * All three are set in initFirst as fixed fractions of MainTabActivity.contentsHeight; the six
	 * cell rows share whatever height remains.
	 */
	protected float headerHeight;
	protected float dayweekHeight;
	protected float spaceHeight;

	/**
	 * Shown when a forced rebuild starts; afterInitTask dismisses it, and only in that case does
	 * it clear backToTodayFlag.
	 */
	protected AlertDialog progressDialog = null;

	/**
	 * Passed to setImageScale on every banner AsyncImageView; THUMBNAIL_DISP must be true for
	 * banner images to be requested at all.
	 */
	protected int THUMBNAIL_SCALE = 3;
	protected boolean THUMBNAIL_DISP = true;

	/**
	 * ID_CELL_LAYOUT finds the frame that holds the 42 cells. ID_CELL_SELECT finds the single
	 * highlight view, so it can be removed before a new one is added.
	 */
	protected int ID_CELL_LAYOUT = 1000;
	protected int ID_CELL_SELECT = 1001;

	private int limitStart = -1;
	private int limitEnd = -1;

	/**
	 * Kept so that update() can tell whether the latest rebuild task was cancelled.
	 */
	private InitTask initTask = null;

	/**
	 * True from the start of a forced rebuild until afterInitTask runs with a dialog present;
	 * while it is true, update() skips the base-class update.
	 */
	private boolean backToTodayFlag = false;

	/**
	 * Date to highlight once the current month's data exists; initTaskFunc consumes it and resets
	 * it to null.
	 */
	private Calendar selectCal = null;

	protected Paint alphaPaint = new Paint();

	/**
	 * One grid cell. month is 1-based, unlike Calendar.MONTH. The last* fields are scratch state,
	 * used only while createDayList ranks seals, and are nulled before the grid is returned.
	 */
	protected static class MonthCellData {
		public int year;
		public int month;
		public int day;

		public boolean isInMonth = false;
		public boolean holidayFlag = false;
		public boolean hasSchedule = false;

		/**
		 * Banner identity and image for the day; updateEvent uses the category and content pair to
		 * clear the banner from the cell that held it before.
		 */
		public String categoryId = null;
		public String contentId = null;
		public String imageUrl = null;
		public String sealImageUrl = null;
		/**
		 * Arrow color names, resolved by getArrowResource. A left or right arrow with order 1 is
		 * drawn after the centre arrow and so covers it; with order 0 it is drawn beneath.
		 */
		public String rightArrow = null;
		public String leftArrow = null;
		public String centerArrow = null;
		public int rightOrder = 0;
		public int leftOrder = 0;

		public int type; // 0:過去 1:当日 2:未来

		/**
		 * The first photo of the day, or a later-taken video that replaced it; its bitmap has
		 * already been cut to cell size in getCellData.
		 */
		public ImageFileDao.ImageFileData imageData;

		public CalendarDao.ScheduleData lastScheduleData;
		public SealView.SealData lastLeftSealData;
		public SealView.SealData lastCenterSealData;
		/**
		 * End time of the schedule whose seal currently wins this cell; isPriority compares new
		 * candidates against it.
		 */
		public long lastEndTime;
	};

	/**
	 * One month's grid: cellList holds exactly 42 cells, Sunday first. calMin is the first cell's
	 * midnight and calMax the midnight after the last cell; every query in createDayList and
	 * updateSchedule uses this range.
	 */
	protected static class MonthData {
		MonthCellData[] cellList;
		Calendar calMin;
		Calendar calMax;

		MonthData() {
			cellList = new MonthCellData[42];
		}
	};

	/**
	 * Five months of grid data, addressed by currentIndex, nextIndex1, nextIndex2, prevIndex1 and
	 * prevIndex2; a slot stays null until its month is built, so readers check for that.
	 */
	private MonthData[] dataLists;

	/**
	 * When true, cells drop seals, arrows and schedule marks, and day numbers get a shadow. Past
	 * cells that have a banner use the future frame, and image requests are queued instead of sent
	 * while a scroll runs.
	 */
	protected boolean eventCalendarMode = false;

	/**
	 * The context must be a TopCalendarActivity, or the cast throws. The calendar is cut back to
	 * the first of the current month at midnight, the form every month step in this class starts
	 * from.
	 */
	public MonthCalendar(Context context, MyApplication app) {
		super(context, app);
		activity = (TopCalendarActivity) context;

		dataLists = new MonthData[5];

		loadArrowDrawable();
		initColor();

		eventCalendarMode = false;

		calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	TopCalendarActivity getActivity() {
		return activity;
	}

	/**
	 * Drops the activity, the dialog and any pending selection after the base-class purge; nothing
	 * here keeps later callbacks from reaching the null activity.
	 */
	@Override
	public void purge() {
		log.i("MonthCalendar#purge()");
		super.purge();

		progressDialog = null;
		activity = null;

		selectCal = null;
	}

	private int[] blueArrow;
	private int[] cyanArrow;
	private int[] emeraldArrow;
	private int[] greenArrow;
	private int[] magentaArrow;
	private int[] orangeArrow;
	private int[] purpleArrow;
	private int[] redArrow;
	private int[] yellowArrow;

	/**
	 * Each color gets three drawables. updateCalendarView uses index 0 for the right arrow, 1 for
	 * the centre arrow and 2 for the left arrow.
	 */
	private void loadArrowDrawable() {
		blueArrow = new int[3];
		cyanArrow = new int[3];
		emeraldArrow = new int[3];
		greenArrow = new int[3];
		magentaArrow = new int[3];
		orangeArrow = new int[3];
		purpleArrow = new int[3];
		redArrow = new int[3];
		yellowArrow = new int[3];

		blueArrow[0] = R.drawable.a_sl_arrow_blue_00;
		blueArrow[1] = R.drawable.a_sl_arrow_blue_01;
		blueArrow[2] = R.drawable.a_sl_arrow_blue_02;
		cyanArrow[0] = R.drawable.a_sl_arrow_cyan_00;
		cyanArrow[1] = R.drawable.a_sl_arrow_cyan_01;
		cyanArrow[2] = R.drawable.a_sl_arrow_cyan_02;
		emeraldArrow[0] = R.drawable.a_sl_arrow_emerald_00;
		emeraldArrow[1] = R.drawable.a_sl_arrow_emerald_01;
		emeraldArrow[2] = R.drawable.a_sl_arrow_emerald_02;
		greenArrow[0] = R.drawable.a_sl_arrow_green_00;
		greenArrow[1] = R.drawable.a_sl_arrow_green_01;
		greenArrow[2] = R.drawable.a_sl_arrow_green_02;
		magentaArrow[0] = R.drawable.a_sl_arrow_magenta_00;
		magentaArrow[1] = R.drawable.a_sl_arrow_magenta_01;
		magentaArrow[2] = R.drawable.a_sl_arrow_magenta_02;
		orangeArrow[0] = R.drawable.a_sl_arrow_orange_00;
		orangeArrow[1] = R.drawable.a_sl_arrow_orange_01;
		orangeArrow[2] = R.drawable.a_sl_arrow_orange_02;
		purpleArrow[0] = R.drawable.a_sl_arrow_purple_00;
		purpleArrow[1] = R.drawable.a_sl_arrow_purple_01;
		purpleArrow[2] = R.drawable.a_sl_arrow_purple_02;
		redArrow[0] = R.drawable.a_sl_arrow_red_00;
		redArrow[1] = R.drawable.a_sl_arrow_red_01;
		redArrow[2] = R.drawable.a_sl_arrow_red_02;
		yellowArrow[0] = R.drawable.a_sl_arrow_yellow_00;
		yellowArrow[1] = R.drawable.a_sl_arrow_yellow_01;
		yellowArrow[2] = R.drawable.a_sl_arrow_yellow_02;
	}

	/**
	 * Any name not listed, including null, falls back to blue. type must be 0, 1 or 2, or the
	 * array access throws.
	 */
	private int getArrowResource(String color, int type) {
		if ("cyan".equals(color))
			return cyanArrow[type];
		if ("emerald".equals(color))
			return emeraldArrow[type];
		if ("green".equals(color))
			return greenArrow[type];
		if ("magenta".equals(color))
			return magentaArrow[type];
		if ("orange".equals(color))
			return orangeArrow[type];
		if ("purple".equals(color))
			return purpleArrow[type];
		if ("red".equals(color))
			return redArrow[type];
		if ("yellow".equals(color))
			return yellowArrow[type];

		return blueArrow[type];
	}

	protected void initColor() {
		titleColor = (Color.rgb(128, 128, 128));
		weekdayColor = (Color.rgb(96, 76, 63));
		sundayColor = (Color.rgb(204, 102, 102));
		saturdayColor = (Color.rgb(114, 129, 212));
		outofmonthColor = (Color.GRAY);
		dayofweekColor = (Color.rgb(96, 76, 63));

		buttonColor = (Color.rgb(96, 76, 63));
		cursorColor = (Color.argb(120, 5, 210, 255));

		textColor = (Color.rgb(96, 76, 63));
	}

	/**
	 * Cuts the calendar back to day 1 at midnight before the layout pass, so that the months built
	 * by the init task line up with the grid.
	 */
	@Override
	protected void initFirst() {
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		initFirst(true);
	}

	/**
	 * Example: a contentsHeight of 1256 gives a header of 108, a weekday row of 48 and a bottom
	 * space of 340; with a height of 1500, each of the six rows gets (1500 − 108 − 48 − 340) / 6 ≈
	 * 167.3. Only the first pass starts the init task.
	 */
	protected void initFirst(boolean first) {
		cellWidth = width / 7.0f;
		headerHeight = MainTabActivity.contentsHeight * 54.0f / 628.0f;
		dayweekHeight = MainTabActivity.contentsHeight * 24.0f / 628.0f;
		spaceHeight = MainTabActivity.contentsHeight * 170.0f / 628.0f;
		cellHeight = (height - headerHeight - dayweekHeight - spaceHeight) / 6.0f;

		activity.setSpaceHeight(spaceHeight);

		if (first)
			execInitTask();
	}

	/**
	 * Puts the calendar back on day 1 at midnight after the base init. getNextCalendar and
	 * getPrevCalendar rely on this, because moving the month of a day-1 calendar never spills into
	 * a further month.
	 */
	@Override
	protected void init() {
		super.init();

		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * 日付をコードで選択状態にする
	 * 
	 * @param c
	 *            選択する日付
	 */
	public void setSelectCell(final Calendar c) {
		// Returns at once if the current month is not built yet. Otherwise the search runs later
		// on the handler, so it reads whichever month is current at that time. A date that appears
		// as a spill-over cell is matched there too, and the matching index becomes both
		// selectCell and lastSelectCell.
		if (dataLists[currentIndex] == null)
			return;

		handler.post(new Runnable() {
			@Override
			public void run() {
				MonthCellData[] cellList = dataLists[currentIndex].cellList;

				if (cellList == null)
					return;

				int i = 0;
				// createDayList fills all 42 cells, so each entry can be read without a null
				// check.
				for (MonthCellData cellData : cellList) {
					if (cellData.year == c.get(Calendar.YEAR) && cellData.month == (c.get(Calendar.MONTH) + 1)
							&& cellData.day == c.get(Calendar.DAY_OF_MONTH)) {
						selectCell = i;
						updateSelectCell();
						lastSelectCell = selectCell;
						return;
					}
					i++;
				}
			}
		});
	}

	public void setSelectCalendar(Calendar c) {
		selectCal = c;
	}

	/**
	 * Removes the old highlight by id and, when selectCell is 0 or more, adds a cell-sized
	 * highlight view to that cell's frame. selectCell must be below 42, so that getChildAt returns
	 * a frame.
	 */
	protected void updateSelectCell() {
		log.c("selectCell=" + selectCell);

		// 現在のビューにアクセス
		View view = _currentView.findViewById(ID_CELL_SELECT);

		if (view != null)
			C.removeFromParent(view);

		if (selectCell >= 0) {
			FrameLayout cellBaseImg = (FrameLayout) _currentView.findViewById(ID_CELL_LAYOUT);
			cellBaseImg = (FrameLayout) cellBaseImg.getChildAt(selectCell);
			View v = new View(getContext());
			v.setId(ID_CELL_SELECT);
			v.setBackgroundResource(R.drawable.square_sel);
			FrameLayout.LayoutParams laySelect = new FrameLayout.LayoutParams((int) cellWidth, (int) cellHeight);
			cellBaseImg.addView(v, laySelect);
		}
	}

	/**
	 * Rebuilds every cell's child views from dataLists[index], which must already hold a month. It
	 * returns early if the page's grid frame has not been made yet.
	 */
	@Override
	void updateCalendarView(Calendar calendar, int index, FrameLayout parent) {
		log.i("updateCalendarView _index=" + index + "month=" + (calendar.get(Calendar.MONTH) + 1));
		super.updateCalendarView(calendar, index, parent);

		FrameLayout cellBaseImg = (FrameLayout) parent.findViewById(ID_CELL_LAYOUT);
		if (cellBaseImg == null) {
			return;
		}

		// Header
		TextView header = (TextView) parent.findViewById(R.id.calendar_month_header);
		if (header != null) {
			// makeCalendarView sets the header text only when the page is built, so it is reset
			// here from the calendar passed in.
			header.setText(C.formatDate(calendar, 524340));
		}

		int childCount = cellBaseImg.getChildCount();
		MonthData data = dataLists[index];

		for (int i = 0; i < childCount; i++) {
			MonthCellData cellData = data.cellList[i];
			FrameLayout child = (FrameLayout) cellBaseImg.getChildAt(i);
			// Clearing first means each redraw builds the cell from scratch rather than stacking
			// new views on those from an earlier draw.
			child.removeAllViews();

			// Images are inset by 12 scaled units in each dimension and centred in the cell.
			int cellImgWidth = (int) cellWidth - (int) C.fhdScale(12);
			int cellImgHeight = (int) cellHeight - (int) C.fhdScale(12);

			// With neither gallery nor video permission, only the banner can appear; device media
			// is ignored even if imageData was found.
			if (!PreferenceManager.getGalleryPermit() && !PreferenceManager.getVideoPermit()) {
				if (cellData.imageUrl != null) {
					AsyncImageView cellImg = new AsyncImageView(getContext());
					cellImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
					cellImg.setScaling(true);
					cellImg.setEnableIndicator(false);

					cellImg.setImageScale(THUMBNAIL_SCALE);

					// Cells outside the month are drawn at 60 % opacity, and so is their frame
					// further down.
					if (!cellData.isInMonth)
						cellImg.setAlpha(0.6f);

					if (THUMBNAIL_DISP) {
						// Outside event mode, or when no scroll is running, the image is requested
						// at once; otherwise the view and its URL are queued in _delayed_image_map
						// instead.
						if (!eventCalendarMode || scrollState == 0) {
							cellImg.requestImageCache(cellData.imageUrl);
						} else {
							_delayed_image_map.put(cellImg, cellData.imageUrl);
						}
					}
					cellImg.setScaleType(ImageView.ScaleType.FIT_CENTER);

					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(cellImgWidth, cellImgHeight);
					lp.gravity = Gravity.CENTER;
					child.addView(cellImg, lp);
				}
			} else {
				// With a permission granted, a device photo (needs gallery permission) or video
				// (needs video permission) replaces the banner. If the item's kind is not
				// permitted, the banner is used instead.
				if (cellData.imageData != null && cellData.imageData.bitmap != null) {
					if (PreferenceManager.getGalleryPermit() && !cellData.imageData.videoFlag) {
						ImageView cellImg = new ImageView(getContext());
						cellImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
						cellImg.setImageBitmap(cellData.imageData.bitmap);

						if (!cellData.isInMonth)
							cellImg.setAlpha(0.6f);

						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(cellImgWidth, cellImgHeight);
						lp.gravity = Gravity.CENTER;
						child.addView(cellImg, lp);
					} else if (PreferenceManager.getVideoPermit() && cellData.imageData.videoFlag) {
						ImageView cellImg = new ImageView(getContext());
						cellImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
						cellImg.setImageBitmap(cellData.imageData.bitmap);

						if (!cellData.isInMonth)
							cellImg.setAlpha(0.6f);

						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(cellImgWidth, cellImgHeight);
						lp.gravity = Gravity.CENTER;
						child.addView(cellImg, lp);
						// Videos get a play icon, a square one sixteenth of the device width,
						// centred over the thumbnail.
						View play = new View(getContext());
						play.setBackgroundResource(R.drawable.a_rep_ic_play_b);
						FrameLayout.LayoutParams layPlay = new FrameLayout.LayoutParams(C.DEVICE_WIDTH / 16, C.DEVICE_WIDTH / 16);
						layPlay.gravity = Gravity.CENTER;
						child.addView(play, layPlay);
					} else if (cellData.imageUrl != null) {
						AsyncImageView cellImg = new AsyncImageView(getContext());
						cellImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
						cellImg.setScaling(true);
						cellImg.setEnableIndicator(false);

						cellImg.setImageScale(THUMBNAIL_SCALE);

						if (!cellData.isInMonth)
							cellImg.setAlpha(0.6f);

						if (THUMBNAIL_DISP) {
							if (!eventCalendarMode || scrollState == 0) {
								cellImg.requestImageCache(cellData.imageUrl);
							} else {
								_delayed_image_map.put(cellImg, cellData.imageUrl);
							}
						}
						cellImg.setScaleType(ImageView.ScaleType.FIT_CENTER);

						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(cellImgWidth, cellImgHeight);
						lp.gravity = Gravity.CENTER;
						child.addView(cellImg, lp);
					}
				} else {
					if (cellData.imageUrl != null) {
						AsyncImageView cellImg = new AsyncImageView(getContext());
						cellImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
						cellImg.setScaling(true);
						cellImg.setEnableIndicator(false);

						if (!cellData.isInMonth)
							cellImg.setAlpha(0.6f);

						cellImg.setImageScale(THUMBNAIL_SCALE);

						if (THUMBNAIL_DISP) {
							if (!eventCalendarMode || scrollState == 0) {
								cellImg.requestImageCache(cellData.imageUrl);
							} else {
								_delayed_image_map.put(cellImg, cellData.imageUrl);
							}
						}
						cellImg.setScaleType(ImageView.ScaleType.FIT_CENTER);

						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(cellImgWidth, cellImgHeight);
						lp.gravity = Gravity.CENTER;
						child.addView(cellImg, lp);
					}
				}
			}

			// 矩形のパーツ
			ImageView square = new ImageView(getContext());
			square.setScaleType(ImageView.ScaleType.FIT_XY);

			// Today and future cells always get a fixed frame. A past cell gets the future frame
			// only when it shows something: a banner in event mode, or permitted device media
			// otherwise. Example: outside event mode, a past day with only a banner keeps the past
			// frame even though the banner is drawn.
			if (cellData.type == 0) {
				if (eventCalendarMode) {
					if (cellData.imageUrl != null) {
						square.setImageResource(R.drawable.square_future);
					} else {
						square.setImageResource(R.drawable.square_past);
					}
				} else {
					if (!PreferenceManager.getGalleryPermit() && !PreferenceManager.getVideoPermit()) {
						square.setImageResource(R.drawable.square_past);
					} else if (cellData.imageData != null && cellData.imageData.bitmap != null) {
						if (PreferenceManager.getGalleryPermit() && !cellData.imageData.videoFlag) {
							square.setImageResource(R.drawable.square_future);
						} else if (PreferenceManager.getVideoPermit() && cellData.imageData.videoFlag) {
							square.setImageResource(R.drawable.square_future);
						} else {
							square.setImageResource(R.drawable.square_past);
						}
					} else {
						square.setImageResource(R.drawable.square_past);
					}
				}
			} else if (cellData.type == 1) {
				square.setImageResource(R.drawable.square_today);
			} else {
				square.setImageResource(R.drawable.square_future);
			}

			if (!cellData.isInMonth) {
				square.setAlpha(0.6f);
			} else {
				square.setAlpha(1.0f);
			}
			FrameLayout.LayoutParams layoutParamsImg = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			layoutParamsImg.gravity = Gravity.CENTER;

			child.addView(square, layoutParamsImg);

			// Seal layers, outside event mode only. They are drawn in this order: left (order 0),
			// right (order 0), centre, left (order 1), right (order 1), then the seal image. An
			// arrow whose seal was registered after the centre's is therefore painted over the
			// centre arrow.
			if (PreferenceManager.getSealPermit() && !eventCalendarMode) {
				if (cellData.leftArrow != null && cellData.leftOrder == 0) {
					// Added without layout params, so FrameLayout gives the view its default
					// match-parent size and the drawable fills the whole cell.
					View arrow = new View(getContext());
					arrow.setBackgroundResource(getArrowResource(cellData.leftArrow, 2));
					child.addView(arrow);
				}

				if (cellData.rightArrow != null && cellData.rightOrder == 0) {
					View arrow = new View(getContext());
					arrow.setBackgroundResource(getArrowResource(cellData.rightArrow, 0));
					child.addView(arrow);
				}

				if (cellData.centerArrow != null) {
					View arrow = new View(getContext());
					arrow.setBackgroundResource(getArrowResource(cellData.centerArrow, 1));
					child.addView(arrow);
				}

				if (cellData.leftArrow != null && cellData.leftOrder == 1) {
					View arrow = new View(getContext());
					arrow.setBackgroundResource(getArrowResource(cellData.leftArrow, 2));
					child.addView(arrow);
				}

				if (cellData.rightArrow != null && cellData.rightOrder == 1) {
					View arrow = new View(getContext());
					arrow.setBackgroundResource(getArrowResource(cellData.rightArrow, 0));
					child.addView(arrow);
				}

				// Seal image, a square one twelfth of the device width, pinned to the bottom-right
				// corner; it is queued instead of requested in event mode while scrolling, as
				// banners are.
				if (cellData.sealImageUrl != null) {
					AsyncImageView sealImg = new AsyncImageView(getContext());
					sealImg.setScaling(true);
					sealImg.setEnableIndicator(false);
					if (eventCalendarMode && scrollState != 0) {
						_delayed_image_map.put(sealImg, cellData.sealImageUrl);
					} else {
						sealImg.requestImageCache(cellData.sealImageUrl);
					}

					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(C.DEVICE_WIDTH / 12, C.DEVICE_WIDTH / 12);
					lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
					child.addView(sealImg, lp);
				}
			}

			TextView tv = new TextView(getContext());
			// Locale.US keeps the digits ASCII whatever the device locale is.
			tv.setText(String.format(Locale.US, "%d", cellData.day));
			tv.setTextSize(16);
			if (eventCalendarMode) {
				tv.setShadowLayer(2, 1, 1, Color.BLACK);
			}

			if (!cellData.isInMonth) {
				tv.setTextColor(outofmonthColor);
			} else {
				if (!cellData.holidayFlag) {
					// Column i % 7 is the weekday because the grid starts on Sunday: 0 is Sunday
					// and 6 is Saturday. Holidays inside the month take the Sunday color; days
					// outside the month use the out-of-month color regardless.
					int w = i % 7;
					if (w == 0) {
						tv.setTextColor(sundayColor);
					} else if (w == 6) {
						tv.setTextColor(saturdayColor);
					} else {
						tv.setTextColor(weekdayColor);
					}
				} else {
					tv.setTextColor(sundayColor);
				}
			}

			FrameLayout.LayoutParams layoutParamsTv = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			layoutParamsTv.gravity = Gravity.TOP | Gravity.LEFT;
			layoutParamsTv.leftMargin = (int) C.fhdScale(12);
			child.addView(tv, layoutParamsTv);

			// Schedule marker, a square one twenty-fourth of the device width, placed top-right;
			// it is shown only outside event mode.
			if (!eventCalendarMode) {
				if (cellData.hasSchedule) {
					View mark = new View(getContext());
					mark.setBackgroundResource(R.drawable.a_cal_mark);
					FrameLayout.LayoutParams lay = new FrameLayout.LayoutParams(C.DEVICE_WIDTH / 24, C.DEVICE_WIDTH / 24);
					lay.gravity = Gravity.TOP | Gravity.RIGHT;
					lay.topMargin = 1;
					child.addView(mark, lay);
				}
			}
		}

		// The highlight is added again because removeAllViews above dropped it along with the
		// cell's other children.
		updateSelectCell();
	}

	/**
	 * Builds a page's fixed frame once: the header, two action buttons, two arrow icons, the
	 * weekday row and 42 empty cell frames for updateCalendarView to fill. From the top, the
	 * header, the weekday row plus a 2 px gap and the six cell rows are stacked.
	 */
	@Override
	void makeCalendarView(Calendar calendar, FrameLayout parent) {
		log.i("makeCalendarView month=" + (calendar.get(Calendar.MONTH) + 1));
		super.makeCalendarView(calendar, parent);

		// ＊＊＊カレンダタイトル（年1行目）＊＊＊
		TextView header = new TextView(getContext());

		boolean customColorFlag = eventCalendarMode;

		header.setTextColor(titleColor);

		header.setId(R.id.calendar_month_header);
		header.setTextSize(22);
		header.setShadowLayer(2, 1, 1, Color.BLACK);
		// The header gets the id that updateCalendarView uses to find it and rewrite its text.
		header.setText(C.formatDate(calendar, 524340));
		header.setGravity(Gravity.CENTER);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (int) headerHeight);

		lp.gravity = (Gravity.TOP | Gravity.CENTER);
		lp.topMargin = 0;

		parent.addView(header, lp);

		// The buttons take the full header height. The back and forward icons sit next to them, 8
		// + 82 + 8 dp in from each edge, and are centred vertically by (headerHeight − iconSize) /
		// 2.
		int buttonHeight = (int) (headerHeight);
		int buttonWidth = (int) C.dpScale(82);
		int iconSize = (int) C.dpScale(32);

		// 今日ボタン
		ImageView todayButton = new ImageView(getContext());
		todayButton.setImageDrawable(C.makeSimpleSelector(R.drawable.cal_today, R.drawable.cal_today_on));
		todayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				C.uiSoundOK();
				// The today button hands off to the activity rather than calling backToToday here.
				activity.dayCalendarBackToToday();
			}
		});
		lp = new FrameLayout.LayoutParams(buttonWidth, buttonHeight);
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		lp.topMargin = 0;
		lp.leftMargin = (int) C.dpScale(8);
		parent.addView(todayButton, lp);

		// 新規作成ボタン
		ImageView createButton = new ImageView(getContext());
		createButton.setImageDrawable(C.makeSimpleSelector(R.drawable.cal_create, R.drawable.cal_create_on));
		createButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				C.uiSoundOK();
				activity.openEditView();
			}
		});
		lp = new FrameLayout.LayoutParams(buttonWidth, buttonHeight);
		lp.gravity = Gravity.TOP | Gravity.RIGHT;
		lp.topMargin = 0;
		lp.rightMargin = (int) C.dpScale(8);
		parent.addView(createButton, lp);

		ImageView backButton = new ImageView(getContext());
		backButton.setImageResource(R.drawable.ic_web_back);
		backButton.setColorFilter(titleColor, PorterDuff.Mode.MULTIPLY);
		lp = new FrameLayout.LayoutParams(iconSize, iconSize);
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		lp.topMargin = (int) ((headerHeight-iconSize)/2);
		lp.leftMargin = (int) C.dpScale(8)+buttonWidth+(int) C.dpScale(8);
		parent.addView(backButton, lp);

		ImageView forwardButton = new ImageView(getContext());
		forwardButton.setImageResource(R.drawable.ic_web_forward);
		forwardButton.setColorFilter(titleColor, PorterDuff.Mode.MULTIPLY);
		lp = new FrameLayout.LayoutParams(iconSize, iconSize);
		lp.gravity = Gravity.TOP | Gravity.RIGHT;
		lp.topMargin = (int) ((headerHeight-iconSize)/2);
		lp.rightMargin = (int) C.dpScale(8)+buttonWidth+(int) C.dpScale(8);
		parent.addView(forwardButton, lp);

		// ＊＊＊各日付データ＊＊＊

		float baseTop = 0;
		baseTop += headerHeight;
		// ＊＊＊日行＊＊＊
		int curTopMargin = (int) baseTop;

		String[] names = getResources().getStringArray(R.array.weekday_names);
		for (int i = 0; i < 7; ++i) {
			TextView tv = new TextView(getContext());
			tv.setText(names[i]);
			tv.setTextSize(14);
			tv.setGravity(Gravity.CENTER);
			tv.setIncludeFontPadding(false);

			if (eventCalendarMode) {
				tv.setBackgroundResource(R.drawable.a_cal_event_day);
			} else {
				tv.setBackgroundResource(R.drawable.a_cal_day);
			}

			if (i == 0) {
				tv.setTextColor(sundayColor);
			} else if (i == 6) {
				tv.setTextColor(saturdayColor);
			} else {
				tv.setTextColor(dayofweekColor);
			}

			// Weekday labels scale with the device width; at 1080 px they measure 144 × 54. Each
			// label is centred in its column by adding half of cellWidth − dayWidth.
			int dayWidth = C.DEVICE_WIDTH * 64 / 480;
			int dayHeight = C.DEVICE_WIDTH * 24 / 480;

			FrameLayout.LayoutParams laySun = new FrameLayout.LayoutParams(dayWidth, dayHeight);
			laySun.gravity = (Gravity.TOP | Gravity.LEFT);
			laySun.leftMargin = (int) (cellWidth * i + (cellWidth - dayWidth) / 2);
			laySun.topMargin = curTopMargin;

			parent.addView(tv, laySun);

		}

		// ＊＊＊日付表示（各日付）＊＊＊
		curTopMargin += (int) (dayweekHeight + 2);

		FrameLayout cellFrame = new FrameLayout(getContext());
		cellFrame.setId(ID_CELL_LAYOUT);

		// 枠と日付表示
		for (int i = 0; i < 42; i++) {
			int left = (int) (cellWidth * (i % 7));
			int top = (int) (cellHeight * (i / 7));

			FrameLayout row = new FrameLayout(getContext());
			row.setBackgroundResource(R.drawable.square_future);

			FrameLayout.LayoutParams rowLayoutParams = new FrameLayout.LayoutParams((int) cellWidth, (int) cellHeight);
			rowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			rowLayoutParams.leftMargin = left;
			rowLayoutParams.topMargin = top;

			cellFrame.addView(row, rowLayoutParams);
		}

		FrameLayout.LayoutParams alignCenter = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (cellHeight * 6));
		alignCenter.gravity = Gravity.TOP | Gravity.LEFT;
		alignCenter.leftMargin = 0;
		alignCenter.topMargin = curTopMargin;

		parent.addView(cellFrame, alignCenter);

		baseTop += cellHeight * 6;
	}

	/**
	 * Feeds the gesture detector unless a page change is running, then confirms the cell picked in
	 * onDown when the finger lifts. Returns false when there is no detector and no change is
	 * running. A finger-up also returns false during a change or a horizontal scroll, and when the
	 * touch lands above the grid, below row six or on a month not yet built.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev, GestureDetector gesDe) {
		if (!changeFlag) {
			if (gesDe == null)
				return false;
			gesDe.onTouchEvent(ev);
		}

		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_UP:
			if (changeFlag)
				return false;

			if (scrollXFlag)
				return false;

			if (touchFlag) {
				// Example: a touchX of 500 with a cellWidth of 154.3 gives column 3; a y of 400
				// after removing the header and weekday heights, with a cellHeight of 167.3, gives
				// row 2; so index = 2 × 7 + 3 = 17. onDown does the same arithmetic with the same
				// touch values.
				float y = touchY - headerHeight - dayweekHeight;
				if (y < 0.0f)
					return false;

				int cellX = (int) (touchX / cellWidth);
				int cellY = (int) (y / cellHeight);

				int index = cellY * 7 + cellX;
				if (index >= 42)
					return false;

				if (dataLists[currentIndex] == null)
					return false;

				MonthCellData cellData = dataLists[currentIndex].cellList[index];
				if (cellData == null)
					return false;

				// A tap confirms the cell only when it differs from the last confirmed one, or
				// when the press started in the bottom space. A repeat tap on the confirmed cell
				// is ignored here, and onLongPress treats that case as a request to open the
				// editor.
				if (selectCell != lastSelectCell || !(scrollStartY < height - spaceHeight)) {
					GA.obj().category("UI").action("Select").label("Date").send();
					lastSelectCell = selectCell;
					onCellSelected(cellData);
				}
			}
			break;
		}
		return true;
	}

	/**
	 * index must be from 0 to 41; the method returns silently if the current month is not built
	 * yet.
	 */
	protected void selectCellIndex(int index) {
		if (dataLists[currentIndex] == null)
			return;

		MonthCellData cellData = dataLists[currentIndex].cellList[index];
		if (cellData == null)
			return;

		onCellSelected(cellData);
	}

	/**
	 * Tells the activity which day was chosen. The last argument is false only for a past day with
	 * no permitted device media and no banner; in every other case it is true.
	 */
	protected void onCellSelected(MonthCellData cellData) {
		C.uiSoundOK();
		if (cellData.type == 0) {
			if (cellData.imageData != null && cellData.imageData.bitmap != null && PreferenceManager.getGalleryPermit() && !cellData.imageData.videoFlag) {
				activity.updateImage(cellData.year, cellData.month, cellData.day, cellData.type, true);
			} else if (cellData.imageData != null && cellData.imageData.bitmap != null && PreferenceManager.getVideoPermit() && cellData.imageData.videoFlag) {
				activity.updateImage(cellData.year, cellData.month, cellData.day, cellData.type, true);
			} else {
				if (cellData.imageUrl != null) {
					activity.updateImage(cellData.year, cellData.month, cellData.day, cellData.type, true);
				} else {
					activity.updateImage(cellData.year, cellData.month, cellData.day, cellData.type, false);
				}
			}
		} else {
			activity.updateImage(cellData.year, cellData.month, cellData.day, cellData.type, true);
		}
	}

	/**
	 * Records where the press started, for scrolling and for onTouchEvent and onLongPress, and
	 * highlights the cell under it at once. A press in the bottom space or during a horizontal
	 * scroll leaves the selection alone, as does a press above the grid; a press below row six
	 * sets the selection to −1.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		float x = e.getX();
		float y = e.getY();
		scrollStartX = x;
		scrollStartY = y;

		touchX = x;
		touchY = y;

		if (y > height - spaceHeight) {
			return true;
		}

		if (scrollXFlag)
			return true;

		touchFlag = true;
		int cellX = (int) (touchX / cellWidth);
		y = touchY - headerHeight - dayweekHeight;
		if (y < 0.0f)
			return true;
		int cellY = (int) (y / cellHeight);


		selectCell = cellY * 7 + cellX;
		if (selectCell >= 42) {
			selectCell = -1;
		}

		updateSelectCell();
		return true;
	}

	/**
	 * A fling faster than 40 px/s changes the month, if the check hook and canReadingNextIndex or
	 * canReadingPrevIndex agree; a negative velocityX, a leftward fling, goes to the next month. A
	 * slower fling snaps back with startScroll(0). Flings are ignored during a horizontal scroll,
	 * when they start in the bottom space, or while a page move is already running.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (scrollXFlag)
			return true;
		if (scrollStartY > height - spaceHeight) {
			return true;
		}
		if (scrollState != 0) {
			return true;
		}
		if (velocityX < -40) {
			if (!checkNextMonth(calendar))
				return true;

			if (canReadingNextIndex() == false)
				return true;

			// scrollState 2 means a move to the next month, with the content shifted by −width; 1
			// means the previous month, shifted by +width.
			scrollState = 2;
			C.uiSoundSwipe();
			startScroll(-width);
			touchFlag = false;
		} else if (velocityX > 40) {
			if (!checkPrevMonth(calendar))
				return true;

			if (canReadingPrevIndex() == false)
				return true;

			scrollState = 1;
			C.uiSoundSwipe();
			startScroll(width);
			touchFlag = false;
		} else {
			startScroll(0);
			touchFlag = false;
		}
		return true;
	}

	/**
	 * A long press on the cell already confirmed opens the editor directly. On any other cell it
	 * first confirms the cell through onCellSelected and then opens the editor. The same grid
	 * bounds as in onTouchEvent apply.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		// 選択処理を行う
		if (changeFlag)
			return;

		if (scrollXFlag)
			return;

		if (touchFlag) {
			float y = touchY - headerHeight - dayweekHeight;
			if (y < 0.0f)
				return;

			int cellX = (int) (touchX / cellWidth);
			int cellY = (int) (y / cellHeight);


			int index = cellY * 7 + cellX;
			if (index >= 42)
				return;

			if (dataLists[currentIndex] == null)
				return;

			MonthCellData cellData = dataLists[currentIndex].cellList[index];
			if (cellData == null)
				return;

			if (selectCell == lastSelectCell && scrollStartY < height - spaceHeight) {
				C.uiSoundOK();
				activity.openEditView();

			} else {
				GA.obj().category("UI").action("Select").label("Date").send();
				lastSelectCell = selectCell;
				onCellSelected(cellData);

				activity.openEditView();

			}
		}
	}

	/**
	 * Turns a horizontal drag into a month change once the finger has moved more than 15 % of the
	 * width from the anchor; at a width of 1080 that is 162 px. A rightward drag (negative move)
	 * goes to the previous month. It returns true only when a hook or canReading check blocks the
	 * move, and false otherwise. During scrollXFlag the anchor follows the finger, so the distance
	 * is counted afresh once the flag clears.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (scrollStartY > height - spaceHeight) {
			return false;
		}

		if (scrollXFlag) {
			scrollStartX = e2.getX();
			return false;
		}

		int move = (int) (scrollStartX - e2.getX());

		if (move < -width * 0.15) {
			// 前月へ移動
			if (!checkPrevMonth(calendar))
				return true;

			if (canReadingPrevIndex() == false)
				return true;

			scrollState = 1;
			C.uiSoundSwipe();
			startScroll(width);
			touchFlag = false;
		} else if (move > width * 0.15) {
			// 次月へ移動
			if (!checkNextMonth(calendar))
				return true;

			if (canReadingNextIndex() == false)
				return true;

			scrollState = 2;
			C.uiSoundSwipe();
			startScroll(-width);
			touchFlag = false;
		} else {
			scrollState = 0;
		}
		return false;
	}

	/**
	 * Both hooks allow every month here; an override that returns false blocks both swipes and
	 * flings in that direction.
	 */
	protected boolean checkNextMonth(Calendar cal) {
		return true;
	}

	protected boolean checkPrevMonth(Calendar cal) {
		return true;
	}

	/**
	 * Calls cancel2 on every AsyncImageView in the current page's cells, which covers both banner
	 * and seal images.
	 */
	protected void imageLoadCancel() {
		// 現在のビューにアクセス
		FrameLayout _cells = (FrameLayout) _currentView.findViewById(ID_CELL_LAYOUT);
		if (_cells != null) {
			int len = _cells.getChildCount();
			for (int i = 0; i < len; i++) {
				FrameLayout _child = (FrameLayout) _cells.getChildAt(i);
				int len2 = _child.getChildCount();
				for (int z = 0; z < len2; z++) {
					View _image = _child.getChildAt(z);
					if (_image instanceof AsyncImageView) {
						((AsyncImageView) _image).cancel2();
					}
				}
			}
		}
	}

	/**
	 * Pending image loads are cancelled only for a real page move; dx 0 is the snap-back and keeps
	 * them. The activity's image and selected date are reset on every call, snap-back included.
	 */
	@Override
	protected void startScroll(float dx) {
		if (dx != 0) {
			imageLoadCancel();
		}
		super.startScroll(dx);

		activity.hideImage(false);
		activity.resetSelectCalendar();
	}

	/**
	 * openBannerView runs on the handler 1 ms later rather than inside endScroll; here it returns
	 * false and does nothing else.
	 */
	@Override
	protected void endScroll() {
		super.endScroll();

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				openBannerView();
			}
		}, 1);
	}

	/**
	 * Returns the argument itself, not a copy.
	 */
	protected Calendar getNearCalendar(Calendar cal) {
		return cal;
	}

	/**
	 * Works on a clone, so the caller's calendar is left unchanged. A lenient Calendar turns month
	 * 12 into January of the next year, and since callers pass day-1 calendars the day never
	 * overflows.
	 */
	@Override
	protected Calendar getNextCalendar(Calendar cal) {
		Calendar c = (Calendar) cal.clone();
		c.set(Calendar.MONTH, c.get(Calendar.MONTH) + 1);
		return c;
	}

	/**
	 * Month −1 from January rolls back to December of the previous year on the clone.
	 */
	@Override
	protected Calendar getPrevCalendar(Calendar cal) {
		Calendar c = (Calendar) cal.clone();
		c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 1);
		return c;
	}

	/**
	 * Builds all five months in one run, current month first. setSelectCell only posts the lookup,
	 * so when it runs it finds the current month already in place.
	 */
	@Override
	protected void initTaskFunc() {
		Calendar prevCal = getPrevCalendar(calendar);
		Calendar nextCal = getNextCalendar(calendar);

		dataLists[currentIndex] = createDayList(calendar);
		if (selectCal != null) {
			setSelectCell(selectCal);
			selectCal = null;
		}

		dataLists[nextIndex1] = createDayList(nextCal);
		dataLists[prevIndex1] = createDayList(prevCal);
		dataLists[nextIndex2] = createDayList(getNextCalendar(nextCal));
		dataLists[prevIndex2] = createDayList(getPrevCalendar(prevCal));
	}

	protected boolean closeBannerView() {
		return false;
	}

	protected boolean openBannerView() {
		return false;
	}

	/**
	 * Ends a forced rebuild and draws the current month into the current page.
	 */
	@Override
	protected void afterInitTask() {
		log.i("afterInitTask");

		if (progressDialog != null) {
			progressDialog.dismiss();
			backToTodayFlag = false;
		}
		updateCalendarView(calendar, currentIndex, _currentView);
	}

	/**
	 * Refills the slot two months ahead after a move forward. Because the month is found by
	 * stepping calendar forward twice, calendar must already hold the new current month.
	 * setReadingIndex marks the slot while it is built, and the spinner calls are posted to the
	 * handler since they add and remove views.
	 */
	@Override
	protected void updateNextFunc() {
		log.c("nextIndex2=" + nextIndex2);

		// The slot index is captured once, so the build writes to the slot that was marked as
		// being read.
		final int index = nextIndex2;

		handler.post(new Runnable() {
			@Override
			public void run() {
				showReadingIndicator();
			}
		});

		setReadingIndex(index, true);
		dataLists[index] = createDayList(getNextCalendar(getNextCalendar(calendar)));
		setReadingIndex(index, false);

		handler.post(new Runnable() {
			@Override
			public void run() {
				hideReadingIndicator();
			}
		});
	}

	/**
	 * Mirror of updateNextFunc: rebuilds the slot two months back from calendar once a backward
	 * move has set the new current month.
	 */
	@Override
	protected void updatePrevFunc() {
		log.c("prevIndex2=" + prevIndex2);

		final int index = prevIndex2;

		handler.post(new Runnable() {
			@Override
			public void run() {
				showReadingIndicator();
			}
		});

		setReadingIndex(index, true);
		dataLists[index] = createDayList(getPrevCalendar(getPrevCalendar(calendar)));
		setReadingIndex(index, false);

		handler.post(new Runnable() {
			@Override
			public void run() {
				hideReadingIndicator();
			}
		});
	}

	/**
	 * While a forced rebuild runs, the base update is skipped and alpha fades from 255 by 40 per
	 * call: 215, 175, … 15, then 0 on the seventh call. If the rebuild task was cancelled, the
	 * fade state ends instead.
	 */
	@Override
	protected void update() {
		if (backToTodayFlag) {
			if (initTask != null && initTask.isCancelled()) {
				backToTodayFlag = false;
			} else {
				alpha -= 40;
				if (alpha < 0)
					alpha = 0;
			}
		} else {
			super.update();
		}
	}

	/**
	 * Clears both the current and the confirmed selection, so the next tap on any cell counts as
	 * new.
	 */
	public void clearCursor() {
		selectCell = -1;
		lastSelectCell = -1;

		updateSelectCell();
	}

	/**
	 * With force, or when the shown month is today's month or not next to it, the grid is rebuilt
	 * around today's month behind a progress dialog. When the shown month is one after today's
	 * (state 1) it scrolls back, and when it is one before (state 2) it scrolls forward, using the
	 * neighbour month already built. Every path asks the activity to search events for the current
	 * moment.
	 */
	public void backToToday(boolean force) {
		if (force) {
			// 強制的にカレンダーを作り直す
			progressDialog = C.makeProgressDialog(getContext(), null, C.getStr(R.string.now_loading));
			progressDialog.show();
			backToTodayFlag = true;

			alpha = 255;
			calendar = Calendar.getInstance();
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			initTask = new InitTask();
			initTask.execute();

			activity.searchEvent(Calendar.getInstance());
			return;
		}

		Calendar todayCal = Calendar.getInstance();

		// Across a year boundary, showing January of next year while today is in December gives
		// state 1; showing December of last year while today is in January gives state 2.
		int state = 0;
		if (calendar.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR)) {
			if (calendar.get(Calendar.MONTH) == todayCal.get(Calendar.MONTH)) {
				state = 0;
			} else if (calendar.get(Calendar.MONTH) - todayCal.get(Calendar.MONTH) == 1) {
				state = 1;
			} else if (calendar.get(Calendar.MONTH) - todayCal.get(Calendar.MONTH) == -1) {
				state = 2;
			} else {
				state = 0;
			}
		} else if (calendar.get(Calendar.YEAR) - todayCal.get(Calendar.YEAR) == 1 && calendar.get(Calendar.MONTH) == Calendar.JANUARY && todayCal.get(Calendar.MONTH) == Calendar.DECEMBER) {
			state = 1;
		} else if (calendar.get(Calendar.YEAR) - todayCal.get(Calendar.YEAR) == -1 && calendar.get(Calendar.MONTH) == Calendar.DECEMBER && todayCal.get(Calendar.MONTH) == Calendar.JANUARY) {
			state = 2;
		} else {
			state = 0;
		}
		log.i("state=" + state);

		if (state == 1) {
			// 前月へスクロール表示
			scrollState = 1;
			startScroll(width);
			touchFlag = false;
			activity.searchEvent(Calendar.getInstance());
		} else if (state == 2) {
			// 翌月へスクロール表示
			scrollState = 2;
			startScroll(-width);
			touchFlag = false;
			activity.searchEvent(Calendar.getInstance());
		} else if (state == 0) {
			// 強制的にカレンダーを作り直す
			progressDialog = C.makeProgressDialog(getContext(), null, C.getStr(R.string.now_loading));
			progressDialog.show();
			backToTodayFlag = true;

			alpha = 255;
			calendar = Calendar.getInstance();
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			initTask = new InitTask();
			initTask.execute();

			activity.searchEvent(Calendar.getInstance());
		}
	}

	/**
	 * Rebuilds all five months around cal's month, and keeps cal itself, not a copy, as selectCal
	 * so that day is highlighted once the current month is built; calendar becomes a clone cut
	 * back to day 1.
	 */
	public void update(Calendar cal) {
		// 強制的にカレンダーを作り直す
		progressDialog = C.makeProgressDialog(getContext(), null, C.getStr(R.string.now_loading));
		progressDialog.show();
		backToTodayFlag = true;

		selectCal = cal;
		calendar = (Calendar) cal.clone();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		initTask = new InitTask();
		initTask.execute();
	}

	/**
	 * Builds one month's 42-cell grid and its query range: leading days of the previous month back
	 * to the last Sunday, then every day of the month, then the next month's first days until 42
	 * cells are filled. Being synchronized, two builds on this object never overlap.
	 */
	protected synchronized MonthData createDayList(Calendar c) {
		MonthData data = new MonthData();
		MonthCellData[] dayList = new MonthCellData[42];

		Calendar cStart = (Calendar) c.clone();
		cStart.set(Calendar.DAY_OF_MONTH, 1);
		int year = cStart.get(Calendar.YEAR);
		int month = cStart.get(Calendar.MONTH);

		int weekday = cStart.get(Calendar.DAY_OF_WEEK);
		// Example: a month whose 1st is a Friday has weekday 6; if the previous month has 29 days,
		// 29 − 6 + 2 = 25, so the grid opens on that month's 25th with five leading cells. For
		// January, month −1 rolls back to December of the prior year.
		if (weekday != Calendar.SUNDAY) {
			cStart.set(Calendar.MONTH, month - 1);
			cStart.set(Calendar.DAY_OF_MONTH, cStart.getActualMaximum(Calendar.DAY_OF_MONTH) - weekday + Calendar.MONDAY);
		}

		Calendar cEnd = (Calendar) c.clone();
		int endday = cEnd.getActualMaximum(Calendar.DAY_OF_MONTH);
		cEnd.set(Calendar.MONTH, cEnd.get(Calendar.MONTH) + 1);
		// cEnd becomes the midnight after the last cell. In the same example with 31 days, 42 − 31
		// − 5 + 1 = 7, so the trailing cells are days 1 to 6 and the range ends on day 7. A 30-day
		// month that starts on a Sunday gives 42 − 30 + 1 = 13.
		cEnd.set(Calendar.DAY_OF_MONTH, 42 - endday - (weekday - Calendar.SUNDAY) + 1);

		int row = 0;

		data.calMin = (Calendar) cStart.clone();
		data.calMax = (Calendar) cEnd.clone();

		// Media, banners and schedules are each fetched once for the whole range and then split
		// per cell, so no cell runs a query of its own.
		ArrayList<ImageFileDao.ImageFileData> photoList = ImageFileDao.getImageFileList(getContext(), 0, 3, cStart.getTimeInMillis(), cEnd.getTimeInMillis(), -1, true);
		ArrayList<ImageFileDao.ImageFileData> videoList = VideoFileDao.getVideoFileList(getContext(), 0, 3, cStart.getTimeInMillis(), cEnd.getTimeInMillis(), -1, true);

		// カレンダー用バナーをDBから取得
		DatabaseOpenHelper helper = DatabaseOpenHelper.getInstance(getContext());
		ArrayList<DatabaseDao.ArticleData> bannerList = DatabaseDao.selectArticleData(helper, DateUtl.calToStr(cStart, "yyyyMMdd"), DateUtl.calToStr(cEnd, "yyyyMMdd"));

		// スケジュールを取得
		ArrayList<CalendarDao.ScheduleData> calList = CalendarDao.getEventData(getContext(), cStart, cEnd, false, helper);

		// Leading cells run from cStart's day to the end of its month; the loop is skipped when
		// the month starts on a Sunday.
		if (weekday != Calendar.SUNDAY) {
			int maxDay = cStart.getActualMaximum(Calendar.DAY_OF_MONTH);
			for (int i = cStart.get(Calendar.DAY_OF_MONTH); i <= maxDay; i++) {
				// Each cell start is that day's own local midnight.
				long start = getDayStart(cStart.get(Calendar.YEAR), cStart.get(Calendar.MONTH) + 1, i);

				dayList[row] = getCellData(cStart.get(Calendar.YEAR), cStart.get(Calendar.MONTH) + 1, i, false, start, photoList, videoList, bannerList, calList, row == 0 ? null : dayList[row - 1]);

				row++;
			}
		}

		// Only c's month is used here, so the day c holds has no effect on the grid.
		int mDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 1; i <= mDay; i++) {
			long start = getDayStart(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, i);

			dayList[row] = getCellData(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, i, true, start, photoList, videoList, bannerList, calList, row == 0 ? null : dayList[row - 1]);

			row++;
		}
		// Setting day 1 puts cEnd at the start of the following month, so the trailing cells count
		// from its 1st; mEnd is whatever remains of 42, six in the Friday example.
		cEnd.set(Calendar.DAY_OF_MONTH, 1);

		int mEnd = 42 - row;
		for (int i = 1; i <= mEnd; i++) {
			long start = getDayStart(cEnd.get(Calendar.YEAR), cEnd.get(Calendar.MONTH) + 1, i);

			dayList[row] = getCellData(cEnd.get(Calendar.YEAR), cEnd.get(Calendar.MONTH) + 1, i, false, start, photoList, videoList, bannerList, calList, row == 0 ? null : dayList[row - 1]);

			row++;
		}
		// Second pass: each schedule is tested against all 42 cells, so the work grows with the
		// number of schedules times 42.
		int len = calList.size();

		for (int i = 0; i < len; i++) {
			CalendarDao.ScheduleData schedule = calList.get(i);
			long st = schedule.begin.getTimeInMillis();
			long ed = schedule.end.getTimeInMillis();

			// 終日予定はローカル時刻に変換する
			if (schedule.allDay) {
				st = C.convertTimeToLocal(st);
				ed = C.convertTimeToLocal(ed);
			}

			if (schedule.sealData == null) {
				// Walks the 42 cells, each as a 24-hour window from its own midnight. A schedule
				// marks every cell it starts in, ends in or fully covers.
				for (int z = 0; z < dayList.length; z++) {
					long start = getDayStart(dayList[z].year, dayList[z].month, dayList[z].day);
					long end = start + DAY_MILLISECOND;
					// A cell is marked when the schedule starts in it, ends strictly inside it, or
					// covers it whole. Example: an event from 22:00 on day 3 to 02:00 on day 4
					// marks day 3 by its start and day 4 by its end. An end falling exactly on a
					// cell's midnight does not mark that cell by the end test.
					if (start <= st && st < end) {
						dayList[z].hasSchedule = true;
					} else if (start < ed && ed < end) {
						dayList[z].hasSchedule = true;
					} else if (st <= start && end <= ed) {
						// 中
						dayList[z].hasSchedule = true;
					}
				}
			} else {
				for (int z = 0; z < dayList.length; z++) {
					long start = getDayStart(dayList[z].year, dayList[z].month, dayList[z].day);
					long end = start + DAY_MILLISECOND;
					// The seal schedule that starts in this cell competes through isPriority for
					// the seal image and the right arrow; the right arrow is kept only when the
					// schedule runs past the cell's end.
					if (start <= st && st < end) {
						dayList[z].hasSchedule = true;
						if (isPriority(dayList[z].lastScheduleData, schedule, ed, end, dayList[z].lastEndTime)) {
							dayList[z].sealImageUrl = schedule.sealData.imageUrl;
							if (ed > end) {
								// イベントの終わりが１日の終わり以降であるなら、
								// 日付セルの右側に三角形マークを表示する。
								dayList[z].rightArrow = schedule.sealData.arrowType;
							} else {
								dayList[z].rightArrow = null;
							}
							dayList[z].lastScheduleData = schedule;
							dayList[z].lastEndTime = ed;
						}

					} else if (start < ed && ed <= end) {
						dayList[z].hasSchedule = true;
						if (dayList[z].lastLeftSealData == null || dayList[z].lastLeftSealData.registTime < schedule.sealData.registTime) {
							dayList[z].leftArrow = schedule.sealData.arrowType;
							dayList[z].lastLeftSealData = schedule.sealData;
						}
					} else if (st <= start && end <= ed) {
						// 中
						dayList[z].hasSchedule = true;
						// A schedule spanning the whole cell can set the centre arrow; again the
						// latest registTime wins.
						if (dayList[z].lastCenterSealData == null || dayList[z].lastCenterSealData.registTime < schedule.sealData.registTime) {
							dayList[z].centerArrow = schedule.sealData.arrowType;
							dayList[z].lastCenterSealData = schedule.sealData;
						}
					}
				}
			}
		}
		// An edge arrow gets order 1 (drawn over the centre) when there is no centre arrow, or
		// when its seal was registered after the centre's. Example: a right seal with registTime
		// 200 against a centre at 150 gives rightOrder 1, while 100 would leave it at 0 so the
		// centre covers it. The scratch references are then dropped.
		for (int z = 0; z < dayList.length; z++) {
			if (dayList[z].rightArrow != null) {
				if (dayList[z].centerArrow != null) {
					if (dayList[z].lastScheduleData.sealData.registTime > dayList[z].lastCenterSealData.registTime) {
						dayList[z].rightOrder = 1;
					}
				} else {
					dayList[z].rightOrder = 1;
				}
			}
			if (dayList[z].leftArrow != null) {
				if (dayList[z].centerArrow != null) {
					if (dayList[z].lastLeftSealData.registTime > dayList[z].lastCenterSealData.registTime) {
						dayList[z].leftOrder = 1;
					}
				} else {
					dayList[z].leftOrder = 1;
				}
			}

			dayList[z].lastScheduleData = null;
			dayList[z].lastLeftSealData = null;
			dayList[z].lastCenterSealData = null;
		}

		data.cellList = dayList;
		return data;
	}

	/**
	 * Builds one cell with its holiday flag, at most one device photo or video, at most one
	 * banner, and its past, today or future type. dayStart must be that date's local midnight, and
	 * media counts when taken within [dayStart, dayStart + 24 h).
	 */
	private MonthCellData getCellData(int year, int month, int day, boolean inMonth, long dayStart, ArrayList<ImageFileDao.ImageFileData> photoList, ArrayList<ImageFileDao.ImageFileData> videoList,
			ArrayList<DatabaseDao.ArticleData> bannerList, ArrayList<CalendarDao.ScheduleData> calList, MonthCellData prev) {
		MonthCellData data = new MonthCellData();
		data.year = year;
		data.month = month;
		data.day = day;
		data.isInMonth = inMonth;

		DateUtl.DateData dateData = new DateUtl.DateData();
		dateData.setDate(year, month, day);
		data.holidayFlag = DateUtl.holidayCheck(dateData);

		long dayEnd = dayStart + DAY_MILLISECOND;

		// Only the first photo in list order whose time falls within the day is used.
		for (ImageFileDao.ImageFileData d : photoList) {
			long takenTime = d.takenTime;

			if (dayStart <= takenTime && takenTime < dayEnd) {
				if (data.imageData == null) {
					Bitmap srcbmp = d.bitmap;
					int width = srcbmp.getWidth();
					int height = srcbmp.getHeight();

					// If the bitmap is no wider than the cell, ThumbnailUtils scales it to the
					// cell size less 2 px and recycles the source. Otherwise a centred crop of the
					// cell size less 2 px is cut. Example: a 300 × 200 bitmap in a 100 × 150 cell
					// gives a 98 × 148 crop taken from (100, 25).
					int cropLeft = 0;
					int cropTop = 0;
					boolean thumbFlag = true;
					if (width > cellWidth) {
						thumbFlag = false;
						cropLeft = (int) ((width - cellWidth) / 2);
						width = (int) (cellWidth);
					}
					if (height > cellHeight) {
						cropTop = (int) ((height - cellHeight) / 2);
						height = (int) (cellHeight);
					}

					if (thumbFlag) {
						d.bitmap = ThumbnailUtils.extractThumbnail(srcbmp, (int) (cellWidth - 2), (int) (cellHeight - 2), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					} else {
						// The cut bitmap replaces the one in the list entry itself, so that entry
						// keeps the smaller image afterwards.
						d.bitmap = Bitmap.createBitmap(srcbmp, cropLeft, cropTop, width - 2, height - 2);
					}
				}

				data.imageData = d;
				break;
			}
		}
		// A video from the same day replaces the photo only if it was taken later; only the first
		// matching video is considered either way.
		for (ImageFileDao.ImageFileData d : videoList) {
			long takenTime = d.takenTime;

			if (dayStart <= takenTime && takenTime < dayEnd) {
				if (data.imageData == null || data.imageData.takenTime < takenTime) {
					Bitmap srcbmp = d.bitmap;
					int width = srcbmp.getWidth();
					int height = srcbmp.getHeight();

					int cropLeft = 0;
					int cropTop = 0;
					boolean thumbFlag = true;
					if (width > cellWidth) {
						thumbFlag = false;
						cropLeft = (int) ((width - cellWidth) / 2);
						width = (int) (cellWidth);
					}
					if (height > cellHeight) {
						cropTop = (int) ((height - cellHeight) / 2);
						height = (int) (cellHeight);
					}

					if (thumbFlag) {
						d.bitmap = ThumbnailUtils.extractThumbnail(srcbmp, (int) (cellWidth - 2), (int) (cellHeight - 2), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					} else {
						d.bitmap = Bitmap.createBitmap(srcbmp, cropLeft, cropTop, width - 2, height - 2);
					}
					data.imageData = d;
				}
				break;
			}
		}

		// Banners are matched on the integer value of getStrDate's string compared with eventDate,
		// and the first match fills the cell.
		int date = Integer.parseInt(TopCalendarActivity.getStrDate(year, month, day));
		for (DatabaseDao.ArticleData d : bannerList) {
			if (date == d.eventDate) {
				if (data.imageUrl == null) {
					data.categoryId = d.categoryId;
					data.contentId = d.contentId;
					data.imageUrl = d.imageUrl;
					break;
				}
			}
		}

		// The type is 1 when the date is today, 0 when its midnight is before now, and 2
		// otherwise.
		Calendar now = Calendar.getInstance();
		if (now.get(Calendar.YEAR) == data.year && now.get(Calendar.MONTH) + 1 == data.month && now.get(Calendar.DAY_OF_MONTH) == data.day) {
			data.type = 1;
		} else if ((new GregorianCalendar(data.year, data.month - 1, data.day)).before(now)) {
			data.type = 0;
		} else {
			data.type = 2;
		}
		return data;
	}

	/**
	 * カレンダーイベントが同じ日の中で複数ある場合の優先順位を付ける。
	 * 
	 * @param lastData
	 *            これまで優先順位が最も高いデータ
	 * @param scheduleData
	 *            この回に判定を行っているデータ
	 * @param eventEnd
	 *            イベントの終わりの時間
	 * @param dayEnd
	 *            その日の終わり時間
	 * @param lastEventEnd
	 *            これまで優先順位が最も高いイベントの終わりの時間
	 * @return scheduleData を優先する場合は true
	 */
	private boolean isPriority(CalendarDao.ScheduleData lastData, CalendarDao.ScheduleData scheduleData, long eventEnd, long dayEnd, long lastEventEnd) {
		// Examples with a day end D: if the current winner ends at D and the new seal ends at D +
		// 1 h, the result is true, since only the new one crosses D. If both cross D, a registTime
		// of 300 against 200 gives true, and equal times give false. With no winner yet, the
		// result is always true.
		if (lastData == null) {
			return true;
		} else {
			// イベントの終わりが１日の終わりより長く、これまで優先順位が高い予定の終わりがそれ以下の場合は、イベントの終わりが１日の終わりより長い方を優先する。
			if (eventEnd > dayEnd && lastEventEnd <= dayEnd) {
				return true;
			} else if (lastEventEnd > dayEnd && eventEnd <= dayEnd) {
				return false;
			} else {
				// 上記ケース以外は登録順番。後で登録されている方を優先する。
				return lastData.sealData.registTime < scheduleData.sealData.registTime;
			}
		}
	}

	/**
	 * Applies a banner change to every loaded month: the cell for date takes the banner, and any
	 * other cell still holding the same category and content loses it. categoryId and contentId
	 * must not be null, since equals is called on them. The redraw is posted with a 1 ms delay.
	 */
	public void updateEvent(String date, String categoryId, String contentId, String imageUrl) {
		for (MonthData data : dataLists) {
			if (data == null)
				continue;
			if (data.cellList == null)
				continue;

			for (MonthCellData cell : data.cellList) {
				if (cell == null)
					continue;

				if (TopCalendarActivity.getStrDate(cell.year, cell.month, cell.day).equals(date)) {
					cell.categoryId = categoryId;
					cell.contentId = contentId;
					cell.imageUrl = imageUrl;
				} else if (categoryId.equals(cell.categoryId) && contentId.equals(cell.contentId) && cell.imageUrl != null) {
					cell.categoryId = null;
					cell.contentId = null;
					cell.imageUrl = null;
				}
			}
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateCalendarView(calendar, currentIndex, _currentView);
			}
		}, 1);
	}

	/**
	 * Recomputes schedule marks, seal images and arrows for every cell of every loaded month,
	 * using a fresh query over each month's calMin to calMax range. It follows createDayList's
	 * rules and does not reload media or banners.
	 */
	public void updateSchedule() {
		log.i("updateSchedule start");
		DatabaseOpenHelper helper = DatabaseOpenHelper.getInstance(getContext());

		for (MonthData data : dataLists) {
			if (data == null)
				continue;
			if (data.cellList == null)
				continue;

			// スケジュールを取得
			ArrayList<CalendarDao.ScheduleData> calList = CalendarDao.getEventData(getContext(), data.calMin, data.calMax, false, helper);

			for (MonthCellData cell : data.cellList) {
				if (cell == null)
					continue;

				// Each cell's window is its local midnight plus 24 hours, the same rule
				// getDayStart applies.
				Calendar min = Calendar.getInstance();
				min.set(cell.year, cell.month - 1, cell.day, 0, 0, 0);
				min.set(Calendar.MILLISECOND, 0);

				Calendar max = (Calendar) min.clone();
				max.setTimeInMillis(min.getTimeInMillis() + DAY_MILLISECOND);

				long allStart = min.getTimeInMillis();
				long allEnd = max.getTimeInMillis();

				String sealImageUrl = null;
				String rightArrow = null;
				String leftArrow = null;
				String centerArrow = null;
				boolean hasSchedule = false;
				SealView.SealData leftSealData = null;
				SealView.SealData centerSealData = null;
				int rightOrder = 0;
				int leftOrder = 0;
				long lastEndTime = 0;
				CalendarDao.ScheduleData lastScheduleData = null;
				for (CalendarDao.ScheduleData schedule : calList) {
					long st = schedule.begin.getTimeInMillis();
					long ed = schedule.end.getTimeInMillis();
					// 終日でない予定の開始が当日の終わり以降であれば、以降は検索しない。
					if (schedule.allDay == false && allEnd <= st) {
						// All-day schedules never stop the scan. Once it stops, the entries after
						// that schedule are not examined for this cell.
						break;
					}

					// 終日予定はローカル時刻に変換する
					if (schedule.allDay) {
						st = C.convertTimeToLocal(st);
						ed = C.convertTimeToLocal(ed);
					}

					if (schedule.sealData == null) {
						if (allStart <= st && st < allEnd) {
							hasSchedule = true;
						} else if (allStart < ed && ed < allEnd) {
							hasSchedule = true;
						} else if (st <= allStart && allEnd <= ed) {
							// 中
							hasSchedule = true;
						}
					} else {
						if (allStart <= st && st < allEnd) {
							hasSchedule = true;
							if (isPriority(lastScheduleData, schedule, ed, allEnd, lastEndTime)) {
								sealImageUrl = schedule.sealData.imageUrl;
								if (ed > allEnd) {
									// イベントの終わりが１日の終わり以降であるなら、
									// 日付セルの右側に三角形マークを表示する。
									rightArrow = schedule.sealData.arrowType;
								} else {
									rightArrow = null;
								}
								lastScheduleData = schedule;
								lastEndTime = ed;
							}
						} else if (allStart < ed && ed <= allEnd) {
							hasSchedule = true;
							if (leftSealData == null || leftSealData.registTime < schedule.sealData.registTime) {
								leftArrow = schedule.sealData.arrowType;
								leftSealData = schedule.sealData;
							}
						} else if (st <= allStart && allEnd <= ed) {
							// 中
							hasSchedule = true;
							if (centerSealData == null || centerSealData.registTime < schedule.sealData.registTime) {
								centerArrow = schedule.sealData.arrowType;
								centerSealData = schedule.sealData;
							}
						}
					}
				}

				// Same ordering rule as in createDayList: an edge arrow goes above the centre when
				// there is no centre arrow or its seal is newer.
				if (rightArrow != null) {
					if (centerArrow != null) {
						if (lastScheduleData.sealData.registTime > centerSealData.registTime) {
							rightOrder = 1;
						}
					} else {
						rightOrder = 1;
					}
				}
				if (leftArrow != null) {
					if (centerArrow != null) {
						if (leftSealData.registTime > centerSealData.registTime) {
							leftOrder = 1;
						}
					} else {
						leftOrder = 1;
					}
				}

				// Every field is overwritten, so marks for schedules that no longer exist
				// disappear on the next redraw.
				cell.hasSchedule = hasSchedule;
				cell.sealImageUrl = sealImageUrl;
				cell.rightArrow = rightArrow;
				cell.leftArrow = leftArrow;
				cell.centerArrow = centerArrow;
				cell.rightOrder = rightOrder;
				cell.leftOrder = leftOrder;
			}
		}
		log.i("updateSchedule end");
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateCalendarView(calendar, currentIndex, _currentView);
			}
		}, 1);
	}

	/**
	 * month is 1-based. The result is local midnight in the default time zone; a lenient Calendar
	 * rolls day 32 of January over to February 1.
	 */
	private static long getDayStart(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month - 1, day, 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * Non-null while the spinner is shown; showReadingIndicator adds it only once, so repeated
	 * calls never stack spinners.
	 */
	private ProgressBar _readingIndicator = null;

	/**
	 * Placed below the six rows, at headerHeight + dayweekHeight + 6 × cellHeight + 4 px + 24 dp
	 * from the top of the page current when it is shown.
	 */
	protected void showReadingIndicator() {
		FrameLayout layout = _currentView;
		if (_readingIndicator == null) {
			_readingIndicator = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmallInverse);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = (Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			lp.topMargin = (int) (headerHeight + dayweekHeight + cellHeight * 6 + 4 + C.dpScale(24));
			layout.addView(_readingIndicator, lp);
		}
	}

	/**
	 * Removing the spinner and clearing the field lets the next show create a fresh one in
	 * whichever page is then current.
	 */
	protected void hideReadingIndicator() {
		if (_readingIndicator != null) {
			C.removeFromParent(_readingIndicator);
			_readingIndicator = null;
		}
	}

}
