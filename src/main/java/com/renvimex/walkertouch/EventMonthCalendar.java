/*
 * Shows a month calendar for one event period, marks the days that have events, and lists a chosen
 * day's events as image panels. parseEventXml turns an XML element into EventData: colours,
 * period, filters, banner data, and one Event per listed date. The constructor converts those
 * events into DatabaseDao.ArticleData kept in eventList, which createDayList and getCellData read
 * to fill 42 day cells. init loads the month in the background, then builds the calendar, the
 * filter buttons, the summary bar and the banner, and schedules the title animation. Choices made
 * in the slide-in filter dialogs change the Filter objects, and updateFilter rebuilds eventList
 * through EventData.match and redraws.
 */
package com.renvimex.walkertouch;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.w3c.dom.Element;

/**
 * Calendar subclass driven by one EventData instance. finish removes the filter widgets, banner
 * and title it adds, and purge removes the day-event overlay.
 */
class EventMonthCalendar extends MonthCalendar {
	private static final int ID_DIALOG_BODY = 101;
	private static int ID_PANEL_IMAGE = 100;
	private static int ID_PANEL_NAME = 102;
	private static int ID_PANEL_TEXT = 103;
	/**
	 * Id given to the day overlay layout in onCellSelected_sub; purge looks the overlay up by this
	 * id to remove it.
	 */
	static final int ID_LIST_VIEW = 2012;
	/**
	 * Ids of the left and right arrow images inside the day overlay.
	 */
	private static final int ID_LEFT_BUTTON = 3000;
	private static final int ID_RIGHT_BUTTON = 3001;

	/**
	 * Title phases: INIT with no title view, OPEN while sliding in, OPEN_DONE while waiting to
	 * close on its own, CLOSE while sliding out. closeTitleTask does nothing in CLOSE.
	 */
	private static final int TITLE_STATE_INIT = 0;
	private static final int TITLE_STATE_OPEN = 1;
	private static final int TITLE_STATE_OPEN_DONE = 2;
	private static final int TITLE_STATE_CLOSE = 3;

	@Override
	public void purge() {
		// findViewById returns null when no day overlay is attached, hence the check before the
		// base class purges the rest.
		View view = (View)getActivity().findViewById(ID_LIST_VIEW);
		if (view != null)
			C.removeFromParent(view);

		super.purge();
	}

	void pauseCalendarDraw(boolean flag) {}
	void pauseCalendarDraw2(boolean flag) {}

	/**
	 * Turns a long press into repeated clicks. After onLongClick, the runnable calls performClick
	 * every repeatInterval ms until the finger lifts, the gesture is cancelled, or the view leaves
	 * its window.
	 */
	static class LongClickRepeatAdapter {
		private static final int REPEAT_INTERVAL = 100;
		/**
		 * Mutable flag holder shared by the three anonymous classes below, which can only capture
		 * final locals.
		 */
		private static class BooleanWrapper {
			public BooleanWrapper(boolean value) {
				this.value = value;
			}

			public boolean value;
		}

		/**
		 * Uses the default 100 ms repeat interval.
		 */
		public static void bless(final View view) {
			final int repeatInterval = REPEAT_INTERVAL;
			bless(repeatInterval, view);
		}

		public static void bless(final int repeatInterval, final View view) {
			// The Handler binds to the looper of the thread that calls bless, so bless must run on
			// a thread with a looper, normally the UI thread.
			final Handler handler = new Handler();
			final BooleanWrapper isContinue = new BooleanWrapper(false);
			final Runnable repeatRunnable = new Runnable() {
				@Override
				public void run() {
					// The flag is checked before each repeat. Clearing it ends the chain at the
					// next tick without removing the posted callback.
					if (!isContinue.value)
						return;
					// A null window token means the view is detached, so the loop stops instead of
					// clicking a view that is no longer shown.
					if (view.getWindowToken() == null) {
						isContinue.value = false;
						return;
					}

					view.performClick();
					handler.postDelayed(this, repeatInterval);
				}
			};

			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Returning true consumes the long press, so no extra click follows on
					// release. The first repeat runs at once through post, not after a delay.
					isContinue.value = true;
					handler.post(repeatRunnable);
					return true;
				}
			});

			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
						isContinue.value = false;
					// Returning false leaves normal click and long-click detection working.
					// ACTION_UP or ACTION_CANCEL only clears the flag, which stops the next scheduled repeat.
					return false;
				}
			});
		}
	}

	/**
	 * Builds the view for a tapped day inside the Runnable handed to activity.hideImage: an
	 * adapter of that day's events, an overlay with left and right arrow strips, the image pages,
	 * and a count toast. A day with no events only reopens the banner.
	 */
	private void onCellSelected_sub(final MonthCalendar.MonthCellData data) {
		final TopCalendarActivity activity = getActivity();
		activity.getImageScroller().setHorizontalScrollBarEnabled(false);

		activity.hideImage(true, new Runnable() {
			@Override
			public void run() {
				// Builds yyyyMMdd digits (four-digit year, two-digit month and day) and parses
				// them to an int, the same form convertData stores in eventDate, so
				// EventListAdapter can match with ==. Locale.US keeps the digits ASCII whatever
				// the device locale.
				String dateStr = String.format(Locale.US, "%04d%02d%02d", data.year, data.month, data.day);
				int currentEventDate = Integer.valueOf(dateStr);

				final EventListAdapter listAdapter = new EventListAdapter(eventList, currentEventDate);
				// An empty day returns before any overlay is inserted, so purge later finds
				// nothing to remove for it.
				if (listAdapter.getCount() == 0) {
					openBannerView();
					return;
				}

				pauseCalendarDraw(true);
				// -1 equals neither 0 nor count-1, so both arrow pulses play for a freshly opened
				// day.
				currentCenterIndex = -1;

				final int count = listAdapter.getCount();

				// Left
				RelativeLayout layout = new RelativeLayout(getActivity());
				// Each arrow strip is 64 scaled units wide and spans the overlay's full height.
				int buttonWidth = C.bitmapScale(64.0f);
				{
					RelativeLayout leftLayout = new RelativeLayout(getActivity());
					// An empty click listener makes the strip clickable, so taps around the arrow
					// are consumed by the strip and do not reach views behind the overlay.
					leftLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
						}
					});

					ImageView leftButton = new ImageView(getActivity());
					leftButton.setId(ID_LEFT_BUTTON);
					// The arrow starts invisible; ID_LEFT_BUTTON lets it be found again through
					// findViewById.
					leftButton.setVisibility(View.INVISIBLE);
					leftButton.setScaleType(ScaleType.CENTER);

					// touchState1 is the not-pressed state set and touchState2 the pressed one,
					// giving the normal and highlighted arrow images.
					StateListDrawable bmp = new StateListDrawable();
					bmp.addState(touchState1, C.getDrawable(C.app.getResources(), R.drawable.a_cal_list_l));
					bmp.addState(touchState2, C.getDrawable(C.app.getResources(), R.drawable.a_cal_list_lsel));

					leftButton.setImageDrawable(bmp);
					leftButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pauseCalendarDraw(true);

							// On the first page (index 0) the pulse is skipped. Otherwise the
							// arrow grows to 1.2x and back once, because CycleInterpolator(0.5)
							// runs half a sine wave over the 200 ms.
							if (currentCenterIndex != 0) {
								Animation a = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
								a.setInterpolator(new CycleInterpolator(0.5f));
								a.setDuration(200);
								v.startAnimation(a);
							}
						}
					});
					// Holding the arrow repeats its click every 400 ms.
					LongClickRepeatAdapter.bless(400, leftButton);

					RelativeLayout.LayoutParams leftButtonParams = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT
					);
					leftButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
					leftLayout.addView(leftButton, leftButtonParams);

					RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
							buttonWidth,
							LayoutParams.MATCH_PARENT
					);
					leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
					leftParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
					layout.addView(leftLayout, leftParams);
				}

				// Right
				{
					RelativeLayout rightLayout = new RelativeLayout(getActivity());
					rightLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
						}
					});

					ImageView rightButton = new ImageView(getActivity());
					rightButton.setId(ID_RIGHT_BUTTON);
					rightButton.setVisibility(View.INVISIBLE);
					rightButton.setScaleType(ScaleType.CENTER);

					StateListDrawable bmp = new StateListDrawable();
					bmp.addState(touchState1, C.getDrawable(C.app.getResources(), R.drawable.a_cal_list_r));
					bmp.addState(touchState2, C.getDrawable(C.app.getResources(), R.drawable.a_cal_list_rsel));
					rightButton.setImageDrawable(bmp);
					rightButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pauseCalendarDraw(true);

							// Mirror of the left arrow: the pulse is skipped on the last page,
							// count-1.
							if (currentCenterIndex != count-1) {
								Animation a = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
								a.setInterpolator(new CycleInterpolator(0.5f));
								a.setDuration(200);
								v.startAnimation(a);
							}
						}
					});
					LongClickRepeatAdapter.bless(400, rightButton);

					RelativeLayout.LayoutParams rightButtonParams = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT
					);
					rightButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
					rightLayout.addView(rightButton, rightButtonParams);

					RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
							buttonWidth,
							LayoutParams.MATCH_PARENT
					);
					rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
					rightParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
					layout.addView(rightLayout, rightParams);
				}

				// The id lets purge find and remove this overlay.
				layout.setId(ID_LIST_VIEW);
				// Full device width, with a height of spaceHeight less 24 dp, anchored to the
				// bottom of the frame.
				FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
						C.DEVICE_WIDTH,
						((int) spaceHeight) - (int) C.dpScale(24.0F)
				);
				frameParams.gravity = Gravity.BOTTOM;
				getActivity().insertExtraView(layout, frameParams);
				// その日のイベントのパネルを画像エリアに並べ、タップで記事を開く
				activity.setImagePages(listAdapter, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onTouchPanel(listAdapter.getOriginalIndex(v.getId()));
					}
				});

				float toastSpace = height - spaceHeight;
				// A toast from an earlier day is cancelled first, so quick taps show only the
				// latest count. The new toast sits height minus spaceHeight below the top, centred
				// horizontally, and shows the count with a counter suffix.
				if (eventCountToast != null) {
					eventCountToast.cancel();
				}
				eventCountToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
				eventCountToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) toastSpace);
				eventCountToast.setText(""+count+"件");
				eventCountToast.show();

				// The image container is shown and the banner closed only after the pages are set,
				// so the banner gives way to the event panels.
				activity.displayImageContainer();
				closeBannerView();

				pauseCalendarDraw(false);
			}
		});
	}

	@Override protected void onCellSelected(MonthCalendar.MonthCellData data) {
		// Logs the date selection to analytics under this calendar's id before building the day
		// view.
		GA.obj().category("UI").action("Select").label(this.calendarId + "/Date").send();
		onCellSelected_sub(data);
	}

	/**
	 * Builds or refills one event panel for the pager. A new panel stacks a frame image, a picture
	 * backing, an async image, a yellow one-line title, a white description and, on top, a clear
	 * View with a selector background sized to the frame drawable. A recycled convertView is
	 * expected to have that layout and only gets its image URL, title and text replaced.
	 */
	private View createEventPanel(DatabaseDao.ArticleData data, View convertView, int id) {
		TopCalendarActivity activity = this.getActivity();
		RelativeLayout layout;

		if (convertView == null) {
			layout = new RelativeLayout(activity);

			ImageView fireView = new ImageView(activity);
			fireView.setImageResource(R.drawable.a_cal_firelist);
			fireView.setScaleType(ScaleType.FIT_XY);
			layout.addView(fireView);

			ImageView view = new ImageView(activity);
			view.setImageResource(R.drawable.a_cat_picback_00);
			// imageBaseParams place the backing image_margin units up and left of the picture:
			// left 10 and width 125 against the picture's left 14 and width 116 (unscaled), so it
			// frames the loaded image.
			layout.addView(view, this.imageBaseParams);

			AsyncImageView imageView = new AsyncImageView(activity);
			imageView.setScaling(false);
			imageView.setImageScale(2);
			imageView.setEnableIndicator(false);
			imageView.setId(ID_PANEL_IMAGE);
			layout.addView(imageView, this.eventImageParams);

			StrokeTextView nameView = new StrokeTextView(activity);
			nameView.setId(ID_PANEL_NAME);
			nameView.setSingleLine(true);
			nameView.setMaxLines(1);
			nameView.setTextSize(14);
			nameView.setTextColor(Color.YELLOW);
			nameView.setEllipsize(TextUtils.TruncateAt.END);
			layout.addView(nameView, this.nameViewParams);

			StrokeTextView textView = new StrokeTextView(activity);
			textView.setId(ID_PANEL_TEXT);
			textView.setTextSize(12);
			textView.setTextColor(Color.WHITE);
			textView.setTextStrokeColor(Color.BLACK);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			layout.addView(textView, this.textViewParams);

			// Added last, so it lies above the other children, takes the touches, and shows the
			// selector highlight over the whole frame.
			View listView = new View(activity);
			listView.setId(id);
			listView.setBackgroundResource(R.drawable.normal_white_selector);
			RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
					fireView.getDrawable().getIntrinsicWidth(),
					fireView.getDrawable().getIntrinsicHeight()
			);
			layout.addView(listView, listParams);

		} else {
			layout = (RelativeLayout)convertView;
		}

		// Runs for both new and recycled panels, so every bind replaces the image request, title
		// and text.
		AsyncImageView imageView = (AsyncImageView)layout.findViewById(ID_PANEL_IMAGE);
		imageView.requestImageURL(data.imageUrl);

		StrokeTextView nameView = (StrokeTextView)layout.findViewById(ID_PANEL_NAME);
		nameView.setText(data.title);

		StrokeTextView textView = (StrokeTextView)layout.findViewById(ID_PANEL_TEXT);
		textView.setText(data.text);

		// The layout id is reset to the position on every bind; click handlers read it back with
		// getId.
		layout.setId(id);
		return layout;
	}

	/**
	 * Opens the tapped event's detail through the tab parent activity; index is a position in
	 * eventList. Without a MainTabActivity parent nothing happens, not even the analytics event.
	 */
	private void onTouchPanel(int index) {
		DatabaseDao.ArticleData data = eventList.get(index);
		MainTabActivity parent = (MainTabActivity)getActivity().getParent();
		if (parent != null) {
			GA.obj().category("UI").action("Select").label(this.calendarId + "/Event").send();
			parent.showTopCategoryDetail(data.title, data.categoryId, data.contentId, 2);
		}
	}

	/**
	 * Adapter over only the events whose eventDate equals the given int, keeping each one's
	 * position in the source list. Example: source dates [A, B, A] filtered for A keep items 0 and
	 * 2, so getOriginalIndex(1) returns 2.
	 */
	class EventListAdapter extends BaseAdapter {
		ArrayList<DatabaseDao.ArticleData> m_list = new ArrayList<>();
		ArrayList<Integer> m_originalIndex = new ArrayList<>();

		public EventListAdapter(ArrayList<DatabaseDao.ArticleData> list, int eventDate) {
			int n = 0;
			for (DatabaseDao.ArticleData data : list) {
				if (data.eventDate == eventDate) {
					m_list.add(data);
					m_originalIndex.add(n);
				}
				n++;
			}
		}

		int getOriginalIndex(int index) {
			return m_originalIndex.get(index);
		}

		@Override
		public int getCount() {
			return m_list.size();
		}

		@Override
		public Object getItem(int index) {
			return m_list.get(index);
		}

		@Override
		public long getItemId(int index) {
			// Item ids are positions within the filtered list.
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The position doubles as the panel's view id.
			return createEventPanel(m_list.get(position), convertView, position);
		}
	}

	/**
	 * One choice of a Filter. value is compared with an event's filter value. all marks the choice
	 * that turns its filter off when selected. saved_selected snapshots selected while the
	 * multiple-choice dialog is open, so the back key can undo.
	 */
	public static class FilterItem {
		String name;
		String value;
		boolean selected;
		boolean all;
		boolean saved_selected;
	}

	/**
	 * Filter parsed from one FILTER node. filterIndex is that node's position in the FILTER list
	 * and picks the event's matching value. In single mode currentFilter indexes the selected
	 * item.
	 */
	public static class Filter {
		String name;
		boolean multiple;
		int filterIndex;
		int filterType;
		int currentFilter = 0;
		int buttonColor = Color.BLACK;
		ArrayList<FilterItem> itemList = new ArrayList<>();

		/**
		 * In multiple mode only the flag at index changes. In single mode the previous choice is
		 * cleared, index takes the flag, and a cleared flag falls back to item 0. Example: with
		 * currentFilter 2, select(4, true) clears item 2, sets item 4 and makes 4 current.
		 */
		void select(int index, boolean selected) {
			if (multiple) {
				itemList.get(index).selected = selected;
			} else {
				itemList.get(currentFilter).selected = false;
				itemList.get(index).selected = selected;
				if (!selected)
					itemList.get(0).selected = true;
				currentFilter = index;
			}
		}

		/**
		 * Multiple-choice filters have no single current item and report -1. Callers index
		 * itemList with this value only for single filters.
		 */
		int currentIndex() {
			return multiple ? (-1) : currentFilter;
		}
	}

	/**
	 * Raw value of one FILTER node inside an event. Its position in Event.filterList lines up with
	 * Filter.filterIndex.
	 */
	public static class EventFilter {
		String value;
	}

	/**
	 * One event on one date, as parsed from XML. An event listing several dates becomes several
	 * Event objects that differ only in dateStr.
	 */
	public static class Event {
		String categoryId;
		String contentId;
		String name;
		String text;
		String dateStr;
		String imageUrl;
		ArrayList<EventFilter> filterList = new ArrayList<>();

		/**
		 * Copies the string fields into new String objects, but the copy uses the same filterList
		 * object. Changes to one copy's filter values therefore show in every copy made from the
		 * same event.
		 */
		Event copy() {
			Event event = new Event();
			event.categoryId = new String(this.categoryId);
			event.contentId = new String(this.contentId);
			event.name = new String(this.name);
			event.text = new String(this.text);
			event.dateStr = new String(this.dateStr);
			event.imageUrl = new String(this.imageUrl);
			event.categoryId = new String(this.categoryId);
			event.categoryId = new String(this.categoryId);
			event.categoryId = new String(this.categoryId);
			event.categoryId = new String(this.categoryId);
			event.filterList = this.filterList;
			return event;
		}
	}

	/**
	 * Everything parsed for one event calendar: period, cell shape, colours, banner link data,
	 * filters and the expanded event list.
	 */
	public static class EventData {
		static final int SHAPE_SQUARE = 0;
		static final int SHAPE_CIRCLE = 1;

		/**
		 * Comparison modes for single-choice filters, applied in match with the event value on the
		 * left.
		 */
		static final int FILTER_EQUALS = 0;
		static final int FILTER_OVER = 1;
		static final int FILTER_UNDER = 2;

		/**
		 * Period bounds, read with the yyyyMM pattern by checkPrevMonth, checkNextMonth and
		 * getNearCalendar.
		 */
		String startDate;
		String endDate;

		int shapeType;

		int titleColor;
		int weekdayColor;
		int sundayColor;
		int saturdayColor;
		int outofmonthColor;
		int dayofweekColor;
		int buttonColor;
		int cursorColor;
		int textColor;

		String backImageUrl;

		String bannerId;
		String bannerImageUrl;
		String bannerTargetUrl;
		String bannerName;
		String bannerTarget;
		String bannerCategoryId;
		String bannerContentId;
		String bannerSpecialEventId;
		String bannerItemId;
		String bannerParamName;
		String bannerParamValue;

		ArrayList<Filter> filterList = new ArrayList<>();

		ArrayList<Event> eventList = new ArrayList<>();

		/**
		 * An event passes only if every filter accepts it. Its value for a filter is taken at
		 * filter.filterIndex, so each event needs a FILTER entry at every such index.
		 */
		boolean match(Event event) {
			for (Filter filter : filterList) {
				int ix = filter.filterIndex;
				String str = event.filterList.get(ix).value;
				// A multiple filter restricts nothing when none of its items is selected or when a
				// selected item is an all item.
				if (filter.multiple) {
					boolean cancel = false;
					int count = 0;
					for (FilterItem item : filter.itemList) {
						if (item.selected)
							++count;

						if (item.selected && item.all) {
							cancel = true;
							break;
						}
					}
					if (count == 0)
						cancel = true;

					// an event whose value belongs to an unselected item is excluded
					if (!cancel) {
						// Otherwise only values equal to an unselected item's value are rejected,
						// and values not listed in any item pass. Example: items A on, B off, C on
						// reject B and accept A, C or any other value.
						for (FilterItem item : filter.itemList) {
							if (!item.selected) {
								if (item.value.equals(str))
									return false;
							}
						}
					}
				} else {
					// Single filters compare both sides as ints, so event and item values must be
					// decimal digits; Integer.valueOf throws NumberFormatException otherwise.
					// Example: with FILTER_OVER and item value 3, event value 5 passes and 2
					// fails. FILTER_UNDER is the reverse, and equal values pass both.
					int v1 = Integer.valueOf(str);
					int v2 = Integer.valueOf(filter.itemList.get(filter.currentIndex()).value);

					if (filter.filterType == FILTER_EQUALS) {
						if (v1 != v2)
							return false;
					} else if (filter.filterType == FILTER_OVER) {
						if (v1 < v2)
							return false;
					} else if (filter.filterType == FILTER_UNDER) {
						if (v1 > v2)
							return false;
					}
				}
			}
			return true;
		}

		/**
		 * Builds the summary shown in the bar under the calendar. Filters are separated by two
		 * spaces, each written as its name, a full-width colon and its choice.
		 */
		String makeFilterString() {
			StringBuffer buf = new StringBuffer();
			for (Filter filter : this.filterList) {
				if (filter.multiple) {
					if (buf.length() > 0)
						buf.append("  ");
					StringBuffer sBuf = new StringBuffer();
					int count = 0;
					// Up to two selected names are listed, joined by an ideographic comma. The
					// third adds ' ...' and later ones add nothing, while count keeps rising.
					// Example: a, b, c, d selected give 'a、b ...' followed by '(4)'.
					for (FilterItem item : filter.itemList) {
						// A selected all item replaces whatever was collected with its own name
						// and resets count, so no '(n)' suffix follows.
						if (item.selected && item.all) {
							sBuf.setLength(0);
							sBuf.append(item.name);
							count = 0;
							break;
						} else if (item.selected) {
							if (++count == 3)
								sBuf.append(" ...");
							else if (count < 3) {
								if (count > 1)
									sBuf.append("、");
								sBuf.append(item.name);
							}
						}
					}
					// With nothing selected, a fixed placeholder text is shown instead.
					if (sBuf.length() == 0)
						sBuf.append("未設定");

					buf.append(filter.name+"：");
					buf.append(sBuf);
					if (count > 0)
						buf.append("("+count+")");
				} else {
					if (buf.length() > 0)
						buf.append("  ");
					buf.append(filter.name+"：");
					// A single filter shows its current item's name.
					buf.append(filter.itemList.get(filter.currentIndex()).name);
				}
			}
			return buf.toString();
		}
	}

	/**
	 * Page index that the arrow handlers compare with 0 and count-1; set to -1 whenever a day is
	 * opened.
	 */
	private int currentCenterIndex = 0;
	private boolean currentCenterIndexChanged = false;
	private int pause_counter = 0;
	private int image_width = 116;
	private int image_height = 86;
	private int image_margin = 4;
	/**
	 * Frame size around the event picture: the picture plus image_margin on both sides plus one,
	 * here 116+8+1 = 125 by 86+8+1 = 95 unscaled units.
	 */
	private int image_frame_width = image_width + image_margin * 2 + 1;
	private int image_frame_height = image_height + image_margin * 2 + 1;
	/**
	 * Android state sets: touchState1 matches when not pressed, touchState2 when pressed.
	 */
	private int[] touchState1 = new int[] {-android.R.attr.state_pressed};
	private int[] touchState2 = new int[] {android.R.attr.state_pressed};
	/**
	 * Layout params shared by every panel that createEventPanel builds; the constructor sets their
	 * margins once.
	 */
	private RelativeLayout.LayoutParams imageBaseParams = new RelativeLayout.LayoutParams(
			C.bitmapScale(image_frame_width),
			C.bitmapScale(image_frame_height)
	);
	private RelativeLayout.LayoutParams eventImageParams = new RelativeLayout.LayoutParams(
			C.bitmapScale(image_width),
			C.bitmapScale(image_height)
	);
	private RelativeLayout.LayoutParams nameViewParams = new RelativeLayout.LayoutParams(
			C.bitmapScale(248.0f),
			C.bitmapScale(86.0f)
	);
	private RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
			C.bitmapScale(248.0f),
			C.bitmapScale(62.0f)
	);
	/**
	 * allEventList holds every converted event. eventList holds those that pass the current
	 * filters, and day cells and the day overlay read it. Both start as the same list object.
	 */
	private ArrayList<DatabaseDao.ArticleData> allEventList = new ArrayList<>();
	private ArrayList<DatabaseDao.ArticleData> eventList = new ArrayList<>();
	private EventData eventData;
	private String calendarName;
	private String calendarId;
	/**
	 * Filter buttons and summary bar created by setupView and removed by finish; null when absent.
	 */
	Button filterButton1 = null;
	Button filterButton2 = null;
	TextView filterStringView = null;
	private View dialogView;
	/**
	 * Item index ticked in the open single-choice dialog, applied only when its confirm button is
	 * pressed.
	 */
	int m_singleFilterIndex = 0;
	BannerView bannerView = null;
	Handler handler = new Handler();
	private Toast eventCountToast = null;

	private StrokeTextView titleView = null;
	/**
	 * One of the TITLE_STATE_ values, tracking the title view's animation phase.
	 */
	private int titleViewState = TITLE_STATE_INIT;

	/**
	 * Copies the parsed colours into the inherited colour fields; init calls it before building
	 * the calendar view.
	 */
	private void setColor() {
		titleColor = eventData.titleColor;
		weekdayColor = eventData.weekdayColor;
		sundayColor = eventData.sundayColor;
		saturdayColor = eventData.saturdayColor;
		outofmonthColor = eventData.outofmonthColor;
		dayofweekColor = eventData.dayofweekColor;
		buttonColor = eventData.buttonColor;
		cursorColor = eventData.cursorColor;
		textColor = eventData.textColor;
	}

	public EventMonthCalendar(Context context, MyApplication app, EventData eventData, String title, String id) {
		super(context, app);

		// Places the picture at x 14, y 16 and its frame image_margin units up and left at 10, 12,
		// with the title and text columns at x 138 and y 8 and 50. All are unscaled units passed
		// through C.bitmapScale.
		imageBaseParams.topMargin = C.bitmapScale(16 - image_margin);
		imageBaseParams.leftMargin = C.bitmapScale(14 - image_margin);
		eventImageParams.topMargin = C.bitmapScale(16.0f);
		eventImageParams.leftMargin = C.bitmapScale(14.0f);
		nameViewParams.topMargin = C.bitmapScale(8.0f);
		nameViewParams.leftMargin = C.bitmapScale(138.0f);
		textViewParams.topMargin = C.bitmapScale(50.0f);
		textViewParams.leftMargin = C.bitmapScale(138.0f);

		eventCalendarMode = true;
		this.eventData = eventData;
		this.calendarName = new String(title);
		this.calendarId = new String(id);

		// Every parsed event is converted once. eventList starts as this same list, so no
		// filtering applies until updateFilter replaces it.
		for (Event event : this.eventData.eventList) {
			allEventList.add(convertData(event));
		}
		eventList = allEventList;
	}

	/**
	 * Maps an Event to the article record that the cells and panels use; fields an event does not
	 * carry get fixed empty or zero values. dateStr must be all digits because it becomes the int
	 * eventDate that day lookups compare with.
	 */
	private DatabaseDao.ArticleData convertData(Event event) {
		DatabaseDao.ArticleData data = new DatabaseDao.ArticleData();
		data._id = 0L;
		data.articleId = "";
		data.type = 4; // 記事種別
		data.categoryId = event.categoryId; // 対応カテゴリID
		data.contentId = event.contentId; // 対応コンテンツID
		data.title = event.name; // タイトル
		data.text = event.text; // テキスト
		data.imageUrl = event.imageUrl; // 画像URL
		data.tweetFlag = 0; // ツイートフラグ
		data.goodFlag = 0; // いいねフラグ
		data.eventDate = Integer.valueOf(event.dateStr); // イベント日付
		data.officialTwitter = ""; // 関連公式Twitterアカウント
		data.commonTwitter = ""; // 関連ハッシュタグ
		data.articleUpdTime = 0L; // 記事更新時刻
		data.registTime = 0L; // 記事登録時刻
		return data;
	}

	/**
	 * Reads every setting from an XML element through XmlParser. Missing attributes fall back to
	 * the defaults given to getPathString. Without a COLOR node the colour ints stay 0, and any
	 * SHAPE value other than square means circle.
	 */
	public static EventData parseEventXml(Element elem) {
		EventData eventData = new EventData();

		XmlNode xml = XmlParser.parse(elem);

		eventData.startDate = xml.getPathString("TERM@START", "");
		eventData.endDate = xml.getPathString("TERM@END", "");

		eventData.backImageUrl = xml.getPathString("BACK_IMAGE@URL", "");

		XmlNode[] colorXml = xml.getPathNode("COLOR");
		if (colorXml != null && colorXml.length > 0) {
			// Each colour defaults to white. Color.parseColor accepts forms such as #RRGGBB and
			// throws IllegalArgumentException on other text.
			eventData.titleColor = parseColor(colorXml[0].getPathString("@TITLE", "#ffffff"), "#ffffff");
			eventData.buttonColor = parseColor(colorXml[0].getPathString("@BUTTON", "#ffffff"), "#ffffff");
			eventData.cursorColor = parseColor(colorXml[0].getPathString("@CURSOR", "#ffffff"), "#ffffff");
			eventData.weekdayColor = parseColor(colorXml[0].getPathString("@WEEKDAY", "#ffffff"), "#ffffff");
			eventData.sundayColor = parseColor(colorXml[0].getPathString("@SUNDAY", "#ffffff"), "#ffffff");
			eventData.saturdayColor = parseColor(colorXml[0].getPathString("@SATURDAY", "#ffffff"), "#ffffff");
			eventData.outofmonthColor = parseColor(colorXml[0].getPathString("@OUT_OF_MONTH", "#ffffff"), "#ffffff");
			eventData.dayofweekColor = parseColor(colorXml[0].getPathString("@DAY_OF_WEEK", "#ffffff"), "#ffffff");
			eventData.textColor = parseColor(colorXml[0].getPathString("@TEXT", "#ffffff"), "#ffffff");
		}

		String shapeStr = xml.getPathString("SHAPE@SHAPE", "square");
		if (shapeStr.equals("square")) {
			eventData.shapeType = EventData.SHAPE_SQUARE;
		} else {
			eventData.shapeType = EventData.SHAPE_CIRCLE;
		}

		// ix counts every FILTER node, empty ones included. filterIndex therefore stays equal to
		// the node's position and matches the position of the corresponding value in each event's
		// own FILTER list.
		XmlNode[] filterListXml = xml.getPathNode("FILTER_LIST/FILTER");
		if (filterListXml != null) {
			int ix = 0;
			for (XmlNode filterXml : filterListXml) {
				if (filterXml.isEmpty()) {
					ix++;
					continue;
				}

				Filter filter = new Filter();
				filter.filterIndex = ix;
				filter.name = filterXml.getPathString("@NAME", "");
				// Only ITEM_TYPE multiple makes a multiple-choice filter; any other value, or no
				// attribute, means single choice.
				filter.multiple = filterXml.getPathString("@ITEM_TYPE", "single").equals("multiple");

				// Unknown FILTER_TYPE text falls back to equals.
				String filterTypeStr = filterXml.getPathString("@FILTER_TYPE", "equals");
				if (filterTypeStr.equals("equals")) {
					filter.filterType = EventData.FILTER_EQUALS;
				} else if (filterTypeStr.equals("over")) {
					filter.filterType = EventData.FILTER_OVER;
				} else if (filterTypeStr.equals("under")) {
					filter.filterType = EventData.FILTER_UNDER;
				} else {
					filter.filterType = EventData.FILTER_EQUALS;
				}

				// An absent or empty BUTTON_COLOR leaves the button black.
				String buttonColorStr = filterXml.getPathString("@BUTTON_COLOR", null);
				if (buttonColorStr != null && buttonColorStr.length() != 0) {
					filter.buttonColor = Color.parseColor(buttonColorStr);
				} else {
					filter.buttonColor = ((Color.BLACK));
				}

				XmlNode[] filterItemListXml = filterXml.getPathNode("ITEM_LIST/ITEM");
				for (XmlNode filterItemXml : filterItemListXml) {
					FilterItem item = new FilterItem();
					item.name = filterItemXml.getPathString("@NAME", "");
					item.value = filterItemXml.getPathString("@VALUE", "");
					String allStr = filterItemXml.getPathString("@ALL_F", "");
					// ALL_F of exactly 1 marks the item that turns the whole filter off when
					// selected.
					item.all = allStr.equals("1") ? true : false;
					filter.itemList.add(item);
				}
				eventData.filterList.add(filter);
				ix++;
			}
		}

		eventData.bannerId = xml.getPathString("BANNER@ID", "");
		eventData.bannerImageUrl = xml.getPathString("BANNER@IMAGE_URL", "");
		eventData.bannerTargetUrl = xml.getPathString("BANNER@TARGET_URL", "");
		eventData.bannerName = xml.getPathString("BANNER@NAME", "");
		eventData.bannerTarget = xml.getPathString("BANNER@TARGET", "");
		eventData.bannerCategoryId = xml.getPathString("BANNER@CATEGORY_ID", "");
		eventData.bannerContentId = xml.getPathString("BANNER@CONTENT_ID", "");
		eventData.bannerSpecialEventId = xml.getPathString("BANNER@SPECIAL_EVENT_ID", "");
		eventData.bannerItemId = xml.getPathString("BANNER@ITEM_ID", "");
		eventData.bannerParamName = xml.getPathString("BANNER/REQUEST@PARAM_NAME", "");
		eventData.bannerParamValue = xml.getPathString("BANNER/REQUEST@PARAM_VALUE", "");

		XmlNode[] eventListXml = xml.getPathNode("EVENT_LIST/EVENT");
		if (eventListXml != null && eventListXml.length > 0) {
			for (XmlNode eventXml : eventListXml) {
				Event event = new Event();
				event.categoryId = eventXml.getPathString("@CATEGORY_ID", "");
				event.contentId = eventXml.getPathString("@CONTENT_ID", "");
				event.name = eventXml.getPathString("NAME", "");
				event.text = eventXml.getPathString("TEXT", "");
				event.dateStr = "";
				event.imageUrl = eventXml.getPathString("IMAGE@URL", "");

				// Event FILTER values are kept in document order with no skipping, so position i
				// holds the value for the filter whose filterIndex is i.
				XmlNode[] filterListXml2 = eventXml.getPathNode("FILTER_LIST/FILTER");
				if (filterListXml2 != null && filterListXml2.length > 0) {
					for (XmlNode filterXml2 : filterListXml2) {
						EventFilter filter = new EventFilter();
						filter.value = filterXml2.value;
						event.filterList.add(filter);
					}
				}

				// DATE is a comma-separated list. One entry, including an empty attribute (which
				// splits to one empty string), yields one event. Several entries yield one copy
				// per date; for example, three dates give three Events sharing one filterList.
				String[] dateList = eventXml.getPathString("DATE@DATE", "").split(",");
				if (dateList.length == 1) {
					event.dateStr = eventXml.getPathString("DATE@DATE", "");
					eventData.eventList.add(event);
				} else {
					for (String dateStr : dateList) {
						Event event2 = event.copy();
						event2.dateStr = dateStr;
						eventData.eventList.add(event2);
					}
				}
			}
		}
		return eventData;
	}

	/**
	 * Parses colorCode, or defaultColor when colorCode is null or empty.
	 */
	private static int parseColor(String colorCode, String defaultColor) {
		if (!TextUtils.isEmpty(colorCode))
			return Color.parseColor(colorCode);
		else
			return Color.parseColor(defaultColor);
	}

	@Override
	protected void initTaskFunc() {
		super.initTaskFunc();
	}

	/**
	 * Moves the calendar into the event period first, so the base setup never starts on a month
	 * outside it, then runs the base setup and the task function. init calls this on a background
	 * thread.
	 */
	@Override
	protected void initFirst() {
		calendar = getNearCalendar (calendar);
		super.initFirst(false);

		initTaskFunc();
	}

	/**
	 * Fills a six-week grid of 42 cells starting on Sunday: the tail of the previous month, every
	 * day of this month, then the start of the next. Example: a 31-day month whose first day is a
	 * Wednesday (DAY_OF_WEEK 4), after a 30-day month, gets 3 cells for days 28 to 30, then 31
	 * cells, then 8 cells for days 1 to 8.
	 */
	@Override
	protected synchronized MonthData createDayList (Calendar cal) {
		MonthData data = new MonthData();
		MonthCellData[] cellList = new MonthCellData[42];

		Calendar workCal = (Calendar)cal.clone();
		workCal.set(Calendar.DATE, 1);
		int year = workCal.get(Calendar.YEAR);
		int month = workCal.get(Calendar.MONTH);
		int dayofweek = workCal.get(Calendar.DAY_OF_WEEK);

		// DAY_OF_WEEK 1 is Sunday, so a month starting on Sunday needs no leading cells. Otherwise
		// the calendar moves to the previous month (lenient Calendar rolls January back to
		// December of the prior year), at day max - (dayofweek-1) + 1.
		if (dayofweek != 1) {
			workCal.set(Calendar.MONTH, month-1);
			int day = workCal.getActualMaximum(Calendar.DATE); // 先月の日数
			workCal.set(Calendar.DATE, day - (dayofweek - 1) + 1);
		}
		Calendar minCal = (Calendar)workCal.clone();

		workCal = (Calendar)cal.clone();
		// calMax is set to day 42 - dayMax - (dayofweek-1) + 1 of the next month, one past the
		// last grid cell. In the example above that is 42-31-3+1 = 9.
		int dayMax = workCal.getActualMaximum(Calendar.DATE);
		workCal.set(Calendar.MONTH, workCal.get(Calendar.MONTH) + 1);
		workCal.set(Calendar.DATE, 42 - dayMax - (dayofweek-1) + 1);
		Calendar maxCal = (Calendar)workCal.clone();

		data.calMin = minCal;
		data.calMax = maxCal;

		int ix = 0;

		// 今月一日前日分
		if (dayofweek != 1) {
			// Runs from minCal's day to the end of its month; cells store months 1-based, hence
			// the +1.
			int d = minCal.getActualMaximum(Calendar.DATE); // 先月の日数
			int i = minCal.get(Calendar.DAY_OF_MONTH);
			for ( ; i <= d; ++i) {
				cellList[ix++] = getCellData(minCal.get(Calendar.YEAR), minCal.get(Calendar.MONTH)+1, i, false, eventList);
			}
		}

		// 今月
		int d = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 1; i <= d; ++i) {
			cellList[ix++] = getCellData(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, i, true, eventList);
		}

		// 来月一日後日分
		workCal.set(Calendar.DATE, 1);
		// workCal still points into the next month, with its day just reset to 1, so the remaining
		// 42 - ix cells are numbered from 1.
		int e = 42 - ix;
		for (int j = 1; j <= e; ++j) {
			cellList[ix++] = getCellData(workCal.get(Calendar.YEAR), workCal.get(Calendar.MONTH) + 1, j, false, eventList);
		}

		data.cellList = cellList;

		return data;
	}

	/**
	 * Builds one cell. It gets a holiday flag from DateUtl, and the category, content and image of
	 * the first event in eventList whose eventDate equals the cell's yyyyMMdd value. Its type is 1
	 * for today, 0 for past and 2 for future days. month is 1-based, and edgeFlag is stored as
	 * isInMonth.
	 */
	private MonthCellData getCellData(int year, int month, int day, boolean edgeFlag, ArrayList<DatabaseDao.ArticleData> eventList) {
		MonthCellData cellData = new MonthCellData();
		{
			cellData.year = year;
			cellData.month = month;
			cellData.day = day;
			cellData.isInMonth = edgeFlag;
		}

		// 今日との比較
		Calendar workCal = new GregorianCalendar(year, month - 1, day);
		Calendar today = Calendar.getInstance();
		DateUtl.DateData dateData = new DateUtl.DateData();
		{
			dateData.setDate(year, month, day);
			cellData.holidayFlag = DateUtl.holidayCheck(dateData);
		}
		{
			String str_date = TopCalendarActivity.getStrDate(year, month, day);
			int currentEventDate = Integer.parseInt(str_date);
			for (DatabaseDao.ArticleData data : eventList) {
				if (currentEventDate == data.eventDate && cellData.imageUrl == null) {
					cellData.categoryId = data.categoryId;
					cellData.contentId = data.contentId;
					cellData.imageUrl = data.imageUrl;
					break;
				}
			}
		}

		// Today is tested first because midnight of today is already before the current time and
		// would otherwise count as past.
		if ((today.get(Calendar.YEAR) == year) // 今日
				&& (today.get(Calendar.MONTH) + 1 == month)
				&& (today.get(Calendar.DAY_OF_MONTH) == day)) {
			cellData.type = 1;
		} else if (workCal.before(today)) { // 過去日
			cellData.type = 0;
		} else { // 未来日
			cellData.type = 2;
		}

		return cellData;
	}

	@Override
	public void init() {
		// Shows a loading dialog if none is visible and runs initFirst off the UI thread. Back on
		// the UI thread, it dismisses the dialog, applies colours, builds and fills the calendar
		// view, adds the filter widgets and banner, and opens the title after one second.
		new AsyncTask<Void, Void, Void>() {
			@Override
			public void onPreExecute() {
				if (progressDialog == null || ! progressDialog.isShowing()) {
					progressDialog = C.makeProgressDialog(getContext(), null, C.getStr(R.string.now_loading));
					progressDialog.show();
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				initFirst();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				setColor();
				makeCalendarView(calendar, _currentView);
				updateCalendarView(calendar, currentIndex, _currentView);
				setupView();
				handler.postDelayed(openTitleTask, 1000);
			}
		}.execute();
	}

	// scales the filter button image to the given size
	private static Drawable makeColorButton(Context context, int color, boolean mode, int width, int height) {
		// mode picks the pressed image. createScaledBitmap with filtering off scales by nearest
		// neighbour.
		Bitmap before = C.loadBitmap(context, mode ? R.drawable.a_cal_setup_firesel : R.drawable.a_cal_setup_fire);
		Bitmap after = Bitmap.createScaledBitmap(before, width, height, false);
		return new BitmapDrawable(context.getResources(), after);
	}

	/**
	 * Adds up to two filter buttons to a full-width strip at the top, for filterList items 0
	 * (right) and 1 (left); later filters get no button. Then adds the filter summary bar under
	 * the calendar grid and opens the banner.
	 */
	private void setupView() {
		final TopCalendarActivity activity = getActivity();

		RelativeLayout layout = new RelativeLayout(activity);

		int buttonWidth = C.bitmapScale(150.0f);
		int captionWidth = C.bitmapScale(124.0f);
		int buttonHeight = C.bitmapScale(43.0f);
		if (eventData.filterList.size() > 0) {
			final Filter filter = eventData.filterList.get(0);
			String text = filter.name+"選択";
			filterButton1 = new Button(activity);
			filterButton1.setText(text);
			filterButton1.setTextSize(14);
			filterButton1.setTextColor(textColor);
			filterButton1.setPadding(0, 0, 0, 0); // left, top, right, bottom
			{
				Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
				p.setStyle(Paint.Style.STROKE);
				p.setStrokeWidth(3);
				p.setTextSize(C.dpScale(14));
				float width = p.measureText(text);
				// Caption text wider than captionWidth is squeezed horizontally to fit. Example: a
				// measured width of 155 against 124 gives a scale of 0.8.
				if (width > captionWidth) {
					float rate = captionWidth / width;
					filterButton1.setTextScaleX(rate);
				} else {
					filterButton1.setTextScaleX(1.0f);
				}
			}
			// The normal and pressed backgrounds are two scaled bitmaps in a StateListDrawable.
			StateListDrawable drawable = new StateListDrawable();
			Drawable off = makeColorButton(activity, filter.buttonColor, false, buttonWidth, buttonHeight);
			drawable.addState(new int[]{-android.R.attr.state_pressed}, off);
			Drawable on = makeColorButton(activity, filter.buttonColor, true, buttonWidth, buttonHeight);
			drawable.addState(new int[]{android.R.attr.state_pressed}, on);
			filterButton1.setBackground(drawable);
			filterButton1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onSelectFilter(eventData.filterList.get(0));
				}
			});

			RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
					buttonWidth,
					buttonHeight
			);
			buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			buttonParams.topMargin = (C.bitmapScale(6.0f));
			layout.addView(filterButton1, buttonParams);
		}

		if (eventData.filterList.size() > 1) {
			final Filter filter = eventData.filterList.get(1);
			String text = filter.name+"選択";
			filterButton2 = new Button(activity);
			filterButton2.setText(text);
			filterButton2.setTextSize(14);
			filterButton2.setTextColor(textColor);
			filterButton2.setPadding(0, 0, 0, 0); // left, top, right, bottom
			{
				Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
				p.setStyle(Paint.Style.STROKE);
				p.setStrokeWidth(3);
				p.setTextSize(C.dpScale(14));
				float width = p.measureText(text);
				if (width > captionWidth) {
					float rate = captionWidth / width;
					filterButton2.setTextScaleX(rate);
				} else {
					filterButton2.setTextScaleX(1.0f);
				}
			}
			StateListDrawable drawable = new StateListDrawable();
			Drawable off = makeColorButton(activity, filter.buttonColor, false, buttonWidth, buttonHeight);
			drawable.addState(new int[]{-android.R.attr.state_pressed}, off);
			Drawable on = makeColorButton(activity, filter.buttonColor, true, buttonWidth, buttonHeight);
			drawable.addState(new int[]{android.R.attr.state_pressed}, on);
			filterButton2.setBackground(drawable);
			filterButton2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onSelectFilter(eventData.filterList.get(1));
				}
			});

			RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
					buttonWidth,
					buttonHeight
			);
			buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
			buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			buttonParams.topMargin = C.bitmapScale(6.0f);
			layout.addView(filterButton2, buttonParams);
		}
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, as tall as the buttons.
		activity.insertExtraView(layout, new ViewGroup.LayoutParams(-1, -2));

		filterStringView = new TextView(activity);
		filterStringView.setText(eventData.makeFilterString());
		filterStringView.setTextSize(16);
		filterStringView.setTextColor(Color.BLACK);
		filterStringView.setGravity(Gravity.CENTER);
		filterStringView.setBackgroundColor(0xe0aaaaaa);
		filterStringView.setPadding(8,0,8,0);

		// A marquee scrolls only while the single-line view has focus, hence the focus settings.
		filterStringView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		filterStringView.setSingleLine();
		filterStringView.setFocusable(true);
		filterStringView.setFocusableInTouchMode(true);

		FrameLayout.LayoutParams filterStringLayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				(int)C.dpScale(24.0f)
		);
		filterStringLayoutParams.gravity = Gravity.TOP;
		// The bar sits below the header, the day-of-week row, five cell rows and the today image,
		// plus 4.
		filterStringLayoutParams.topMargin = (int)(headerHeight + dayweekHeight + cellHeight*5 + todayImage.getHeight() + 4);
		activity.insertExtraView(filterStringView, filterStringLayoutParams);

		openBannerView();
	}

	/**
	 * Detaches every view that setupView and openBannerView added, and removes the title at once
	 * without animation. Each stored view is expected to still be attached, as its parent is used
	 * directly.
	 */
	public void finish() {
		if (filterButton1 != null) {
			ViewGroup vg = (ViewGroup)filterButton1.getParent();
			vg.removeView(filterButton1);
			filterButton1 = null;
		}
		if (filterButton2 != null) {
			ViewGroup vg = (ViewGroup)filterButton2.getParent();
			vg.removeView(filterButton2);
			filterButton2 = null;
		}
		if (filterStringView != null) {
			ViewGroup vg = (ViewGroup)filterStringView.getParent();
			vg.removeView(filterStringView);
			filterStringView = null;
		}
		if (bannerView != null) {
			ViewGroup vg = (ViewGroup)bannerView.getParent();
			vg.removeView(bannerView);
			bannerView = null;
		}
		closeTitle(false);
	}

	private void onSelectFilter(Filter filter) {
		// Logs the tap and opens the dialog that matches the filter's mode.
		GA.obj().category("UI").action("Select").label("Custommenu").send();
		if (filter.multiple) {
			selectMultipleFilter(filter);
		} else {
			selectSingleFilter(filter);
		}
	}

	/**
	 * Applies the Filter objects' current state. The summary text changes at once, then a
	 * non-cancelable spinner covers the rebuild of eventList from eventData.eventList through
	 * match in the background. The calendar redraw is posted through handler, and any selected
	 * cell is selected again afterwards.
	 */
	private void updateFilter() {
		filterStringView.setText(eventData.makeFilterString());

		new AsyncTask <Void, Void, Void>() {
			AlertDialog spinner;

			@Override
			protected void onPreExecute() {
				spinner = C.makeProgressDialog(getActivity(), null, "しばらくお待ち下さい...");
				spinner.setCancelable(false);
				MyApplication.dialogSearchCanceller(spinner);
				spinner.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				pauseCalendarDraw(true);
				final ArrayList<DatabaseDao.ArticleData> newList = new ArrayList<>();
				for (Event event : eventData.eventList) {
					if (eventData.match(event))
						newList.add(convertData(event));
				}
				// allEventList is left untouched, so every event stays available for later filter
				// changes.
				eventList = newList;

				// Calls the base class's task function directly, past this class's override.
				EventMonthCalendar.super.initTaskFunc();

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateCalendarView(calendar, currentIndex, _currentView);
					}
				}, 0);

				pauseCalendarDraw(false);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				spinner.dismiss();
				// -1 means no cell is selected; otherwise the same cell is selected again once the
				// list has been replaced.
				if (selectCell != -1) {
					selectCellIndex(selectCell);
				}
			}
		}.execute();
	}

	/**
	 * Builds the slide-in chooser: a half-transparent black frame that fills the parent and
	 * swallows all touches. It holds a 458 by 578 panel at the right edge, with a title line at
	 * the top, the body in the middle and a confirm button at the bottom. The panel starts GONE
	 * with id ID_DIALOG_BODY so callers can show and animate it.
	 */
	private RelativeLayout makeDialog(Context context, String msg, View body, View.OnClickListener listener) {
		RelativeLayout frame = new RelativeLayout(context);
		frame.setBackgroundColor(Color.argb(128, 0, 0, 0));

		RelativeLayout layout = new RelativeLayout(context);
		layout.setId(ID_DIALOG_BODY);
		layout.setVisibility(View.GONE);

		ImageView img = new ImageView(context);
		img.setScaleType(ScaleType.FIT_XY);
		RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT
		);
		imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		imgParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		layout.addView(img, imgParams);

		StrokeTextView textView = new StrokeTextView(context);
		textView.setText(msg);
		textView.setTextSize(C.getFontSize(24.0f));
		textView.setTextColor(Color.WHITE);
		textView.setTextStrokeColor(Color.BLACK);
		// Long titles scroll instead of being cut, and requestFocus starts the marquee.
		textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		textView.setGravity(Gravity.CENTER);
		textView.setSingleLine();
		textView.setFocusable(true);
		textView.setFocusableInTouchMode(true);
		textView.requestFocus();
		RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT
		);
		textViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		textViewLayoutParams.topMargin = (C.bitmapScale(12.0f));
		textViewLayoutParams.leftMargin = C.bitmapScale(16.0f);
		textViewLayoutParams.rightMargin = C.bitmapScale(16.0f);

		layout.addView(textView, textViewLayoutParams);

		StrokeButton button = new StrokeButton(context);
		button.setText("決定");
		button.setTextColor(Color.WHITE);
		button.setTextStrokeColor(Color.BLACK);
		button.setOnClickListener(listener);
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
				C.bitmapScale(219f),
				C.bitmapScale(71f)
		);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		buttonParams.bottomMargin = C.bitmapScale(10.0f);
		layout.addView(button, buttonParams);

		RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT
		);

		bodyParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		bodyParams.leftMargin = C.bitmapScale(19.0f);
		bodyParams.rightMargin = C.bitmapScale(16.0f);
		// The body fills the space between the title (top margin 70) and the button (bottom margin
		// 93).
		bodyParams.topMargin = C.bitmapScale(70.0f);
		bodyParams.bottomMargin = C.bitmapScale(93.0f);
		layout.addView(body, bodyParams);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				C.bitmapScale(458f),
				C.bitmapScale(578f)
		);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		frame.addView(layout, layoutParams);

		// Consuming every touch keeps taps from reaching the screen under the dialog while it is
		// open.
		frame.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return frame;
	}

	/**
	 * Fades the whole frame and slides the panel right by its own width over 200 ms. Only when the
	 * slide ends is the dialog removed, dialogView cleared and drawing resumed. dialogView must be
	 * set and attached when this is called.
	 */
	private void closeDialog() {
		Animation animation_a = new AlphaAnimation(1.0f, 0.0f);
		animation_a.setDuration(200);
		dialogView.startAnimation(animation_a);

		Animation animation_b = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		animation_b.setDuration(200);
		animation_b.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// backKeyTask is cleared here as well, since the close may come from the confirm
				// button.
				getActivity().backKeyTask = null;
				ViewGroup vg = (ViewGroup)dialogView.getParent();
				vg.removeView(dialogView);
				dialogView = null;
				getActivity().pauseDraw(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) { }
		});
		dialogView.findViewById(ID_DIALOG_BODY).startAnimation(animation_b);
	}

	/**
	 * Shows a single-choice list of the filter's items. Taps only move the tick and
	 * m_singleFilterIndex. The confirm button applies a changed choice through Filter.select and
	 * updateFilter, while the back key closes without applying anything. Drawing stays paused
	 * until closeDialog resumes it.
	 */
	private void selectSingleFilter(final Filter filter) {
		getActivity().pauseDraw(true);

		final MainTabActivity parent = (MainTabActivity)getActivity().getParent();

		// m_singleFilterIndex starts at the current choice, and saved_index keeps it for the
		// change check on confirm.
		m_singleFilterIndex = filter.currentIndex();

		final int saved_index = m_singleFilterIndex;
		final LinearLayout layout = new LinearLayout(parent);
		layout.setOrientation(LinearLayout.VERTICAL);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each row's id is its item index and its child position, so the tapped id tells
				// which row to tick and which to clear.
				int id = v.getId();
				m_singleFilterIndex = id;

				int count = layout.getChildCount();
				for (int i = 0; i < count; ++i) {
					CheckedTextView view = (CheckedTextView) layout.getChildAt(i);
					if (id == i) {
						view.setChecked(true);
					} else {
						view.setChecked(false);
					}
				}
			}
		};

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) C.dpScale(40f));
		int i = 0;
		for (FilterItem item : filter.itemList) {
			CheckedTextView pView = (CheckedTextView) getActivity().getLayoutInflater().inflate(android.R.layout.select_dialog_singlechoice, null);
			pView.setText(item.name);
			pView.setTextSize(16);
			pView.setTextColor(Color.BLACK);
			pView.setId(i);
			pView.setOnClickListener(listener);

			if (i == filter.currentIndex()) {
				pView.setChecked(true);
			} else {
				pView.setChecked(false);
			}
			layout.addView(pView, lp);
			++i;
		}

		ScrollView container = new ScrollView(parent);
		container.addView(layout);
		dialogView = makeDialog(parent, filter.name+"を選んでください", container, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().backKeyTask = null;
				closeDialog();

				int newIndex = m_singleFilterIndex;
				// An unchanged choice skips the filter rebuild.
				if (newIndex != saved_index) {
					filter.select(newIndex, true);
					updateFilter();
				}
			}
		});
		// While the dialog is open, the back key closes it without applying the choice.
		getActivity().backKeyTask = new Runnable() {
			@Override
			public void run() {
				getActivity().backKeyTask = null;
				closeDialog();
			}
		};

		// setAnimation defers both animations until the dialog is first drawn after addContentView
		// below.
		Animation a = new AlphaAnimation(0.0f, 1.0f);
		a.setDuration(200);
		dialogView.setAnimation(a);

		// モーダルウインドウを作成
		Animation animation_b = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		animation_b.setDuration(200);
		dialogView.findViewById(ID_DIALOG_BODY).setVisibility(View.VISIBLE);
		dialogView.findViewById(ID_DIALOG_BODY).setAnimation(animation_b);

		parent.addContentView(dialogView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Shows a multiple-choice list whose taps change the Filter at once, after saved_selected
	 * snapshots the flags. Confirm runs updateFilter only when some flag differs from the
	 * snapshot, and the back key copies the snapshot back.
	 */
	private void selectMultipleFilter(final Filter filter) {
		getActivity().pauseDraw(true);

		final MainTabActivity parent = (MainTabActivity)getActivity().getParent();

		final ScrollView container = new ScrollView(parent);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = Integer.valueOf(v.getId());
				CheckedTextView view = (CheckedTextView)v;
				view.toggle();

				boolean value = view.isChecked();

				// Ticking the all item greys out and disables every other row, and unticking it
				// enables them again. The other rows keep their flags, which match ignores while
				// an all item is selected.
				if (filter.itemList.get(index).all) {
					if (value) {
						for (int i = 0; i < filter.itemList.size(); ++i) {
							if (i != index) {
								CheckedTextView pView = (CheckedTextView)container.findViewById(i);
								pView.setEnabled(false);
								pView.setTextColor(Color.GRAY);
							}
						}
					} else {
						for (int i = 0; i < filter.itemList.size(); ++i) {
							if (i != index) {
								CheckedTextView pView = (CheckedTextView) container.findViewById(i);
								pView.setEnabled(true);
								pView.setTextColor(Color.BLACK);
							}
						}
					}
				}
				// Applied live, which is why the back key has to restore saved_selected.
				filter.select(index, value);
			}
		};

		// If the all item is already on when the dialog opens, the other rows start disabled.
		boolean allFilterSelected = false;
		final LinearLayout layout = new LinearLayout(parent);
		layout.setOrientation(LinearLayout.VERTICAL);

		for (FilterItem item : filter.itemList) {
			item.saved_selected = item.selected;
			if (item.all && item.selected)
				allFilterSelected = true;
		}


		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) C.dpScale(40f));
		int i = 0;
		for (FilterItem item : filter.itemList) {
			CheckedTextView pView = (CheckedTextView) getActivity().getLayoutInflater().inflate(android.R.layout.select_dialog_multichoice, null);
			pView.setText(item.name);
			pView.setTextSize(16);
			pView.setId(i);
			pView.setChecked(item.selected);
			pView.setOnClickListener(listener);
			if (allFilterSelected) {
				if (item.all) {
					pView.setEnabled(true);
					pView.setTextColor(Color.BLACK);
				} else {
					pView.setEnabled(false);
					pView.setTextColor(Color.GRAY);
				}
			} else {
				pView.setEnabled(true);
				pView.setTextColor(Color.BLACK);
			}
			layout.addView(pView, lp);
			++i;
		}
		container.addView(layout);

		dialogView = makeDialog(parent, filter.name+"を選んでください(複数可)", container, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().backKeyTask = null;
				closeDialog();

				// Only a flag that differs from its snapshot triggers a rebuild.
				boolean update_f = false;
				for (FilterItem item : filter.itemList) {
					if (item.saved_selected != item.selected) {
						update_f = true;
						break;
					}
				}
				if (!update_f)
					return;

				updateFilter();
			}
		});

		if (dialogView == null) {
			getActivity().pauseDraw(false);
			return;
		}

		getActivity().backKeyTask = new Runnable() {
			@Override
			public void run() {
				getActivity().backKeyTask = null;
				closeDialog();

				for (FilterItem item : filter.itemList) {
					item.selected = item.saved_selected;
				}
			}
		};

		Animation a = new AlphaAnimation(0.0f, 1.0f);
		a.setDuration(200);
		dialogView.setAnimation(a);

		// モーダルウインドウを作成
		Animation animation_b = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		animation_b.setDuration(200);
		dialogView.findViewById(ID_DIALOG_BODY).setVisibility(View.VISIBLE);
		dialogView.findViewById(ID_DIALOG_BODY).setAnimation(animation_b);

		parent.addContentView(dialogView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Slides the calendar name in from the left with a fade over 400 ms, on a white-to-transparent
	 * gradient just below the header and day-of-week row. Does nothing while a title view exists.
	 * If the state is still OPEN when the animation ends, the title is scheduled to close after 2
	 * seconds.
	 */
	private void openTitle() {
		if (titleView != null)
			return;
		titleViewState = TITLE_STATE_OPEN;

		TopCalendarActivity activity = getActivity();

		titleView = new StrokeTextView(activity);
		titleView.setText(" "+calendarName);
		titleView.setTextColor(Color.YELLOW);
		titleView.setTextSize(24.0f);
		titleView.setSingleLine(true);
		titleView.setMaxLines(1);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setBackground(new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT,
				new int[] {
						Color.argb(255, 255, 255, 255),
						Color.argb(0, 255, 255, 255)
				}
		));

		AnimationSet set = new AnimationSet(true);
		Animation a1 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		Animation a2 = new AlphaAnimation(0, 1);
		set.addAnimation(a1);
		set.addAnimation(a2);
		set.setDuration(400);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (titleViewState == TITLE_STATE_OPEN) {
					titleViewState = TITLE_STATE_OPEN_DONE;
					handler.postDelayed(closeTitleTask, 2000);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.topMargin = (int)(headerHeight + dayweekHeight);
		titleView.setAnimation(set);
		getActivity().insertExtraView(titleView, params);
	}

	/**
	 * Cancels the pending open and close tasks, then removes the title: at once when anim is
	 * false, or after a 400 ms slide-out and fade when true. With animation, the view is hidden
	 * when the animation ends and detached 100 ms later, when the state returns to INIT.
	 */
	private void closeTitle(boolean anim) {
		handler.removeCallbacks(openTitleTask);
		handler.removeCallbacks(closeTitleTask);

		if (titleView == null) {
			titleViewState = TITLE_STATE_INIT;
			return;
		}
		// With the state at CLOSE, the open animation's end handler no longer schedules a close.
		titleViewState = TITLE_STATE_CLOSE;

		if (titleView.getAnimation() != null) {
			titleView.getAnimation().cancel();
		}

		if (!anim) {
			titleViewState = TITLE_STATE_INIT;
			ViewGroup vg = (ViewGroup) titleView.getParent();
			vg.removeView(titleView);
			titleView = null;
			return;
		}

		AnimationSet set = new AnimationSet(true);
		Animation a1 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		Animation a2 = new AlphaAnimation(1, 0);
		set.addAnimation(a1);
		set.addAnimation(a2);
		set.setDuration(400);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (titleView != null) {
					titleView.setVisibility(View.INVISIBLE);
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						titleViewState = TITLE_STATE_INIT;
						if (titleView != null) {
							ViewGroup vg = (ViewGroup) titleView.getParent();
							if (vg != null) {
								vg.removeView(titleView);
							}
							titleView = null;
						}
					}
				}, 100);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		titleView.startAnimation(set);
	}

	/**
	 * Posted one second after init finishes and removed by closeTitle.
	 */
	private Runnable openTitleTask = new Runnable() {
		@Override
		public void run() {
			openTitle();
		}
	};

	/**
	 * Skips the close when one is already running.
	 */
	private Runnable closeTitleTask = new Runnable() {
		@Override
		public void run() {
			if (titleViewState == TITLE_STATE_CLOSE)
				return;
			closeTitle(true);
		}
	};

	/**
	 * Shows the event banner at the bottom, sliding in from the right with a fade over 400 ms.
	 * Returns false and does nothing when a banner is already shown or no banner image URL is set;
	 * otherwise logs the impression and returns true.
	 */
	@Override
	protected boolean openBannerView() {
		log.i("openBannerView "+bannerView);
		if (bannerView != null)
			return false;

		if ((eventData.bannerImageUrl == null) || (eventData.bannerImageUrl.length() == 0)) {
			return false;
		}

		GA.obj().category("Screen").action("Show").label(eventData.bannerId).send();
		String bannerId = eventData.bannerId;

		BannerView view = new BannerView(getActivity());
		view.setData(eventData.bannerTargetUrl,
				eventData.bannerName,
				eventData.bannerTarget,
				eventData.bannerCategoryId,
				eventData.bannerContentId,
				eventData.bannerSpecialEventId,
				eventData.bannerItemId,
				eventData.bannerParamName,
				eventData.bannerParamValue,
				bannerId,
				2
		);
		view.setFocusable(false);
		view.requestImageCache(eventData.bannerImageUrl);
		// Stored before insertion, so a second call returns early.
		bannerView = view;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				C.DEVICE_WIDTH,
				LayoutParams.WRAP_CONTENT
		);

		params.gravity = Gravity.BOTTOM;

		AnimationSet animationSet = new AnimationSet(true);
		Animation a1 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
		a1.setInterpolator(new DecelerateInterpolator());
		Animation a2 = new AlphaAnimation(0, 1);
		a2.setInterpolator(new AccelerateInterpolator(0.5f));
		animationSet.addAnimation(a1);
		animationSet.addAnimation(a2);
		animationSet.setDuration(400);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				log.i("openBannerView (2) "+bannerView);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		bannerView.setAnimation(animationSet);

		getActivity().insertExtraView(view, params);
		return true;
	}

	/**
	 * Fades the banner out over 200 ms and removes it 100 ms after the fade ends. The field is
	 * cleared at once, so openBannerView may add a new banner while the old one is still fading.
	 * Returns true even when no banner was shown.
	 */
	@Override
	protected boolean closeBannerView() {
		log.i("closeBannerView (1) "+bannerView);
		if (bannerView != null) {
			if( bannerView.getAnimation() != null ) {
				bannerView.getAnimation().cancel();
			}

			final BannerView banner = bannerView;
			bannerView = null;

			AnimationSet animationSet = new AnimationSet(true);
			Animation a1 = new AlphaAnimation(1, 0);
			a1.setInterpolator(new DecelerateInterpolator());
			animationSet.addAnimation(a1);
			animationSet.setDuration(200);
			// fillAfter keeps the banner transparent between the end of the fade and its removal.
			animationSet.setFillAfter(true);
			animationSet.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							log.i("closeBannerView (2) "+banner);
							ViewGroup vg = (ViewGroup) banner.getParent();
							vg.removeView(banner);
						}
					}, 100);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			banner.startAnimation(animationSet);
		} else {
			log.i("closeBannerView (3)");
		}
		return true;
	}

	/**
	 * Allows moving back when the previous month lies in the period: not before the start, and
	 * before the month after the end, so the end month itself is allowed.
	 */
	@Override
	protected boolean checkPrevMonth(Calendar cal) {
		Calendar baseCal = (Calendar)cal.clone();
		baseCal.add(Calendar.MONTH, -1);

		Calendar calMin = DateUtl.strToCal(eventData.startDate, "yyyyMM");
		Calendar calMax = DateUtl.strToCal(eventData.endDate, "yyyyMM");
		calMax.add(Calendar.MONTH, 1);

		if (calMin.compareTo(baseCal) <= 0
				&& baseCal.compareTo(calMax) < 0)
			return true;
		else
			return false;
	}

	/**
	 * The same range test as checkPrevMonth, applied to the following month.
	 */
	@Override
	protected boolean checkNextMonth(Calendar cal) {
		Calendar baseCal = (Calendar)cal.clone();
		baseCal.add(Calendar.MONTH, 1);

		Calendar calMin = DateUtl.strToCal(eventData.startDate, "yyyyMM");
		Calendar calMax = DateUtl.strToCal(eventData.endDate, "yyyyMM");
		calMax.add(Calendar.MONTH, 1);

		if (calMin.compareTo(baseCal) <= 0
				&& baseCal.compareTo(calMax) < 0)
			return true;
		else
			return false;
	}

	/**
	 * Clamps cal into the period. Earlier dates give the start month, dates from the month after
	 * the end onwards give the end month, and anything inside is returned unchanged.
	 */
	@Override
	protected Calendar getNearCalendar(Calendar cal) {
		Calendar calMin = DateUtl.strToCal(eventData.startDate, "yyyyMM");
		Calendar calMax = DateUtl.strToCal(eventData.endDate, "yyyyMM");
		calMax.add(Calendar.MONTH, 1);

		if (cal.compareTo(calMin) < 0)
			return calMin;
		else if (cal.compareTo(calMax) >= 0) {
			calMax.add(Calendar.MONTH, -1);
			return calMax;
		} else
			return cal;
	}
}
