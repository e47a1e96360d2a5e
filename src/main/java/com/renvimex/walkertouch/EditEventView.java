/*
 * Shows a form for creating or editing one calendar event through the calendar content provider,
 * and keeps a list of spots that are stored in the app database under the event's id. After
 * construction, onCreate must run: it inflates the layout and looks up a stored schedule for the
 * given id, which decides between update and insert. It then fills the widgets and sets the two
 * shared Calendar fields that every date and time picker reads and changes. doEdit turns the
 * widgets into ContentValues, writes the event, rewrites the spot rows from addedSpotList and
 * reports through Callback.
 */
package com.renvimex.walkertouch;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.OperationApplicationException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.renvimex.walkertouch.CalendarDao.CalendarData;
import com.renvimex.walkertouch.CalendarDao.ScheduleData;
import com.renvimex.walkertouch.DatabaseDao.ArticleData;
import com.renvimex.walkertouch.SpotData.PointParseData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

public class EditEventView extends FrameLayout implements View.OnClickListener, View.OnKeyListener, View.OnTouchListener, View.OnFocusChangeListener{
	/**
	 * Static, so every instance shares one builder; setDate and setTime clear it before each
	 * format call, because formatDateRange appends to the formatter's builder and the labels would
	 * otherwise pile up.
	 */
	private static StringBuilder m_sb = new StringBuilder(50);
	/**
	 * Writes into m_sb using the default locale read when the class is loaded.
	 */
	private static Formatter m_formatter = new Formatter(m_sb, Locale.getDefault());

	/**
	 * Receives onRegist after a save and onCancel from the cancel button; both calls are
	 * null-checked, so it may be null.
	 */
	private Callback callback;
	
	/**
	 * Set only in onCreate, and only when a stored schedule exists for the id; doEdit uses it to
	 * pick update or insert, and onCreate uses it for the save label and header button.
	 */
	private boolean editMode;
	/**
	 * Guards doEdit against a second run. It is set before any write and is not reset anywhere, so
	 * after one attempt, even one that returned early on a provider error, further save taps do
	 * nothing.
	 */
	private boolean do_edit_flag;
	/**
	 * Stays null in new mode; in edit mode doEdit and checkTimeDependentFields read its original
	 * times, ids and seal data.
	 */
	private ScheduleData scheduleData = null;
	/**
	 * Kept in the same order as the spinner adapter entries, so a spinner position is used
	 * directly as an index into this list.
	 */
	private ArrayList<CalendarData> calendarList;

	private String lastLocationText = "";
	
    private LayoutInflater inflater;
    private HeaderView headerView;

	private FrameLayout.LayoutParams spotImageParams;
    private int locationFrameWidth;
	
    private EditText titleText;
    private EditText locationText;
    private EditText descriptionText;

    private Button startDateButton;
    private Button startTimeButton;
    private Button endDateButton;
    private Button endTimeButton;
    private CheckBox allDayCheckBox;

    private Spinner calendarSpinner;
    
    /**
     * Hold the event's start and end as the user sees them; the picker listeners, the all-day
     * checkbox listener and getContentValuesFromUi all read and change these objects.
     */
    private Calendar m_startTime2;
    private Calendar m_endTime2;

    private Runnable updateCharaTask = new Runnable() {
        @Override
        public void run() {}
    };
	
    /**
     * onRegist receives the saved event id and whether the save was an update of an existing
     * event.
     */
    public interface Callback{
    	public void onRegist(int scheduleId, boolean edit);
    	public void onCancel();
    }
    /**
     * Only stores the callback and clears the save guard; the view has no children until onCreate
     * inflates them.
     */
    public EditEventView(Context context, Callback callback){
    	super(context);
        this.callback = callback;
        this.do_edit_flag = false;
    }

    /**
     * The calendar argument is used only in new mode as the starting time, with null meaning now;
     * scheduleId is looked up to find a stored event. populateWhen runs last because it reads both
     * Calendars after they have been filled.
     */
    public void onCreate(LayoutInflater inflater, Calendar calendar, int scheduleId, HeaderView headerView, boolean editMode){
        this.inflater = inflater;
        this.headerView = headerView;
        
        setClickable(true);
        // Inflated with a null root and then added, so the root's XML layout attributes are not
        // applied and addView gives it the FrameLayout defaults.
        LinearLayout lo = (LinearLayout)this.inflater.inflate(R.layout.edit_event, null);
        this.addView(lo);

        // Get widgets and put listeners
        titleText = (EditText)this.findViewById(R.id.title);
        locationText = (EditText)this.findViewById(R.id.location);
        descriptionText = (EditText)this.findViewById(R.id.description);
        startDateButton = (Button)this.findViewById(R.id.start_date);
        startTimeButton = (Button)this.findViewById(R.id.start_time);
        endDateButton = (Button)this.findViewById(R.id.end_date);
        endTimeButton = (Button)this.findViewById(R.id.end_time);
        allDayCheckBox = (CheckBox)this.findViewById(R.id.is_all_day);
        calendarSpinner = (Spinner) this.findViewById(R.id.calendars);
        
        // スポット画像
        locationFrameWidth = (int)(C.DEVICE_WIDTH - C.dpScale(13));

        //
        DatabaseOpenHelper dbHelper = DatabaseOpenHelper.getInstance(this.getContext());
	    scheduleData = CalendarDao.getScheduleData(this.getContext(), scheduleId, true, dbHelper);
	    // Edit mode comes only from finding a stored schedule for scheduleId. Its stored spots start
	    // the list, so that saving writes them back.
	    if(scheduleData!=null){
	    	this.editMode = true;
	    	// Spots are keyed by the event id as a string, the same key doEdit writes as
	    	// articleId, so spots saved earlier come back here.
	    	ArrayList<ArticleData> spots = DatabaseDao.selectScheduleSpotData(dbHelper, Integer.toString(scheduleData.eventId));
	    	if(spots!=null){
	    		for(ArticleData spot : spots){
	    			addedSpotList.add(SpotData.createSpotDataFromDB(spot));
	    		}
	    	}
	    }
        
        // Enter on the title or location is handled in onKey; location also starts a spot search
        // when it loses focus.
        titleText.setOnKeyListener(this);
        
        locationText.setOnKeyListener(this);
        locationText.setOnFocusChangeListener(this);
        
        Button saveButton = (Button)this.findViewById(R.id.save);
        Button cancelButton = (Button)this.findViewById(R.id.cancel);
        
        // onTouch returns false, so the fields still receive the touch after the footer is hidden.
        titleText.setOnTouchListener(this);
        locationText.setOnTouchListener(this);
        descriptionText.setOnTouchListener(this);

        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        m_startTime2 = Calendar.getInstance();
        m_endTime2 = Calendar.getInstance();

        // Keeps the shown end date consistent with the all-day convention, where the end is the
        // next midnight. Checking the box with start Mar 5 10:00 and end Mar 6 00:00 moves the end
        // back to Mar 5. Unchecking with an end of Mar 5 00:00 moves it forward to Mar 6. Ends at
        // any other time are left alone.
        allDayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                long millis;
                if (checked) {
                    // Remove the time from the date widgets
                    if (m_endTime2.get(Calendar.HOUR_OF_DAY)==0 && m_endTime2.get(Calendar.MINUTE)==0) {
                        m_endTime2.add(Calendar.DATE, -1);
                        millis = m_endTime2.getTimeInMillis();
                        // If stepping back a day puts the end before the start, for example start
                        // Mar 5 12:00 and end Mar 5 00:00 giving Mar 4, the end becomes a copy of
                        // the start.
                        if (m_endTime2.getTimeInMillis() < m_startTime2.getTimeInMillis()) {
                        	m_endTime2 = (Calendar)m_startTime2.clone();
                            millis = m_endTime2.getTimeInMillis();
                        }
                        setDate(endDateButton, millis);

                        setTime(endTimeButton, millis);
                    }
                    startTimeButton.setVisibility(View.GONE);
                    endTimeButton.setVisibility(View.GONE);
                } else {
                    // Add the time to the date widgets
                    if (m_endTime2.get(Calendar.HOUR_OF_DAY)==0 && m_endTime2.get(Calendar.MINUTE)==0) {
                        m_endTime2.add(Calendar.DATE, 1);
                        millis = m_endTime2.getTimeInMillis();
                        setDate(endDateButton, millis);

                        setTime(endTimeButton, millis);
                    }
                    startTimeButton.setVisibility(View.VISIBLE);
                    endTimeButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // Set adapter for Calendars
        calendarList = CalendarDao.getCalendarData(getContext());
        // Entries are added in calendarList order; a null display name becomes an empty entry
        // rather than being skipped, so positions stay aligned with the list.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for(CalendarData calendar2 :calendarList){
        	if(calendar2.displayName==null){
        		adapter.add("");
        	}
        	else{
            	adapter.add(calendar2.displayName);
        	}
        }
        calendarSpinner.setAdapter(adapter);
        
        // 編集モード
        if(this.editMode){
	        titleText.setText(scheduleData.title);
	        locationText.setText(scheduleData.eventLocation);
	        descriptionText.setText(scheduleData.description);

	        Button saveButton2 = (Button)this.findViewById(R.id.save);
	        saveButton2.setText(R.string.schedule_update);
	        
	        long startMillis = scheduleData.begin.getTimeInMillis();
	        long endMillis = scheduleData.end.getTimeInMillis();
	        if (startMillis != 0) {
	            if (scheduleData.allDay) {
	            	// The stored all-day start is a UTC midnight; subtracting the zone offset
	            	// turns it into local midnight of the same date. With a +9h offset, Mar 5
	            	// 00:00 UTC is Mar 5 09:00 local, and minus 9 hours gives Mar 5 00:00 local.
	            	// ZONE_OFFSET excludes daylight saving.
	            	m_startTime2.setTimeInMillis(startMillis - m_startTime2.get(Calendar.ZONE_OFFSET));
	            } else {
	            	m_startTime2.setTimeInMillis(startMillis);
	            }
	        }
	        if (endMillis != 0 ) {
	            if (scheduleData.allDay) {
	            	// The all-day end is the next UTC midnight, so it shows as 00:00 on the day
	            	// after the last day until the checkbox listener moves it back.
	            	m_endTime2.setTimeInMillis(endMillis - m_endTime2.get(Calendar.ZONE_OFFSET));
	            } else {
	            	m_endTime2.setTimeInMillis(endMillis);
	            }
	        }
	        if (scheduleData.allDay) {
	            // setChecked fires the listener above when the box was unchecked, which moves the
	            // midnight end back one day and hides the time buttons.
	            allDayCheckBox.setChecked(true);
	        }

	        // Finds the spinner row for the event's calendar by id; with no match the spinner
	        // keeps its default selection.
	        int calendarIndex = 0;
	        for(CalendarData calendar2 :calendarList){
	        	if(calendar2.id==scheduleData.calendarId){
	        		calendarSpinner.setSelection(calendarIndex);
	        		break;
	        	}
	        	calendarIndex++;
	        }
        }
        // 新規登録モード
        else{
    		// 初期日付
            Calendar calendar2;
            // A null argument means the event starts from the current time.
            if(calendar!=null){
            	calendar2 = calendar;
            }
            else{
            	calendar2 = Calendar.getInstance();
            }
            m_startTime2.setTimeInMillis(calendar2.getTimeInMillis());

            // Round up to the next half hour
            m_startTime2.set(Calendar.SECOND, 0);
            // With seconds cleared, 10:17 becomes 10:30, 10:45 becomes 11:00 and 10:00 stays
            // unchanged.
            int min = m_startTime2.get(Calendar.MINUTE);
            if(min!=0){
	            if(min > 0 && min <= 30){
	        		m_startTime2.set(Calendar.MINUTE, 30);
	            }
	            else{
	        		m_startTime2.set(Calendar.MINUTE, 0);
	        		// Adding an hour carries into the date, so 23:45 becomes 00:00 on the next
	        		// day.
	        		m_startTime2.add(Calendar.HOUR_OF_DAY, 1);
	            }
            }
            // A new event lasts one hour by default: a start of 10:30 gives an end of 11:30.
            m_endTime2.setTimeInMillis(m_startTime2.getTimeInMillis() + 60 * 60 * 1000);


            // 前回の選択カレンダーを選択しておく
            String selectCalendar = PreferenceManager.getSelectCalendar();
            if(selectCalendar!=null){
		        int calendarIndex = 0;
            	for(CalendarData calendar3 : calendarList){
		        	if(selectCalendar.equals(String.valueOf(calendar3.id))){
		        		calendarSpinner.setSelection(calendarIndex);
		        		break;
		        	}
		        	calendarIndex++;
		        }
            }
        }
        populateWhen();
        headerView.updateLeftButton(0);
        // The right header button gets a different value in edit mode than in new mode.
        if(this.editMode){
            headerView.updateRightButton(11);
        }
        else{
            headerView.updateRightButton(10);
        }
    }
    
    public boolean onLeftButtonClick(){
    	return false;
    }

    @Override
	public void onClick(View v) {
        // Save goes to doEdit; cancel skips saving entirely and only notifies the callback.
        if(v.getId() == R.id.save) {
            doEdit();
        }
        else if(v.getId() == R.id.cancel) {
    		getHandler().removeCallbacks(updateCharaTask);
    		if(callback!=null) callback.onCancel();
        }
	}

    /**
     * The range check runs before the guard is set, so a tap with no valid calendar, such as
     * position -1 when the adapter is empty, saves nothing and can be retried.
     */
    public void doEdit(){
    	if(this.do_edit_flag) return;
    	if(calendarSpinner.getSelectedItemPosition() < 0 || calendarSpinner.getSelectedItemPosition() >= calendarList.size()) return;
    	this.do_edit_flag = true;
    	
        DatabaseOpenHelper dbHelper = DatabaseOpenHelper.getInstance(getContext());
        // Reading the values also changes m_startTime2 and m_endTime2; for all-day events it
        // zeroes the times and adds a day to the end, so this must run once per save.
        ContentValues values = getContentValuesFromUi();
        String finishMsg = C.getStr(R.string.schedule_edit_created);
        String eventIdStr;
        if(this.editMode){
            log.i("scheduleData.organizer:"+scheduleData.organizer);
            log.i("scheduleData.accessLevel:"+scheduleData.accessLevel);

            // Drops the four time columns when they match the stored event, so the update below
            // changes only the remaining fields.
            checkTimeDependentFields(values);

            eventIdStr = Integer.toString(scheduleData.eventId);
            Uri uri = CalendarDao.getEventUri(scheduleData.eventId);

            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            // A single update operation sent in one batch to the calendar authority; a failure
            // returns before the spot and seal rows are touched and before the callback runs.
            ops.add(ContentProviderOperation.newUpdate(uri).withValues(values).build());

            // Provider failures are printed and end the save before the steps below run.
            try {
                ContentResolver resolver = this.getContext().getContentResolver();
                resolver.applyBatch(CalendarDao.getCalendarAuthority(), ops);
            } catch (RemoteException e) {
                e.printStackTrace();
                return;
            } catch (OperationApplicationException e) {
                e.printStackTrace();
                return;
            }

            // スポット情報の削除
            DatabaseDao.deleteScheduleSpotData(dbHelper, eventIdStr);
            // スタンプ情報の削除
            SealView.deleteScheduleSealData(dbHelper, eventIdStr);
            // The seal read when the form opened goes back under the event.
            if(scheduleData.sealData!=null){
            	// Seal rows are deleted for the event, and the one read when the form opened is
            	// inserted again, so an edit keeps it.
            	SealView.insertSealData(dbHelper, scheduleData.sealData);
            }
            
            finishMsg = C.getStr(R.string.schedule_edit_updated);
        }
        else{
        	values.put("hasAttendeeData", 1);
        	values.put("hasAlarm", 0);
        	// This range is API levels 8 through 13; other levels do not get the sync account type
        	// column.
        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
        		values.put("_sync_account_type", "com.google");
        	}

            Uri uri = CalendarDao.insertEvent(this.getContext(), values);
            // The new event's id is the last path segment of the returned URI; it is parsed as an
            // int for the callback below.
            eventIdStr = uri.getLastPathSegment();
        }
        
        // 選択カレンダーを保存
        PreferenceManager.setSelectCalendar(""+calendarList.get(calendarSpinner.getSelectedItemPosition()).id);

        // スポット情報の保存
        for(PointParseData data : addedSpotList){
        	// Each spot is stored with the event id as articleId, which is the key onCreate uses
        	// to load them again.
        	ArticleData addData = new ArticleData();
        	addData.articleId = eventIdStr;
        	addData.categoryId = data.categoryId;
        	addData.contentId = data.contentId;
        	addData.type = 6;

        	addData.title = data.pointName;
        	addData.text = data.pointText;
        	addData.imageUrl = data.imageRequest;
        	
        	addData.latitude = data.latitude;
        	addData.longitude = data.longitude;
        	
        	addData.genreId = data.genreId;
        	
        	addData.articleUpdTime = System.currentTimeMillis();
        	addData.registTime = System.currentTimeMillis();
        	DatabaseDao.insertArticleData(dbHelper, addData);
        }
        Toast.makeText(getContext(), finishMsg, Toast.LENGTH_SHORT).show();
        
        this.getHandler().removeCallbacks(updateCharaTask);
        // The callback runs after the toast, and the top page is then told to refresh its
        // schedules.
        if(callback!=null) callback.onRegist(Integer.parseInt(eventIdStr), this.editMode);
        TopPageActivity.getUpdateHandler().sendEmptyMessage(R.id.MSG_UPDATE_SCHEDULE);
    }
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the finger-up action hides the footer; returning false leaves the touch to the
		// field itself.
		if(event.getAction()==MotionEvent.ACTION_UP){
			MainTabActivity.tabActivity.hideFooter();
		}
		return false;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-up of Enter is consumed; it hides the soft keyboard and, from the location
		// field, starts a spot search.
		if(event.getAction()==KeyEvent.ACTION_UP && keyCode==KeyEvent.KEYCODE_ENTER){
			InputMethodManager inputMethodManager = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
			
			if(v.getId()==R.id.location){
				startSearchSpot();
			}
			return true;
		}
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Leaving the location field starts a spot search, just as pressing Enter in it does.
		if(v.getId()==R.id.location && !hasFocus){
			startSearchSpot();
		}
	}
	
	/**
	 * Lets the owner start a spot search when the keyboard is dismissed while the location field
	 * still has focus.
	 */
	public void onKeyboardHidden(){
		if(locationText.hasFocus()){
			startSearchSpot();
		}
	}

	/**
	 * Fades a visible view out, then sets it to GONE and runs afterTask; a view that is not
	 * visible is left alone and afterTask does not run.
	 */
	private void hideView(View view, final Runnable afterTask){
		if(view.getVisibility()!=View.VISIBLE) return;
		
		Animation animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.alpha_disappear);
		animation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation anime) {
				view.setVisibility(View.GONE);
				if(afterTask!=null) afterTask.run();
			}
			@Override public void onAnimationRepeat(Animation anime) {}
			@Override public void onAnimationStart(Animation anime) {}
		});
		view.startAnimation(animation);
	}
	
	/**
	 * Spots that will be saved with the event. Two spots count as the same when both categoryId
	 * and contentId are equal. The field initializer runs at construction, before onCreate adds
	 * the stored spots.
	 */
	private ArrayList<SpotData.PointParseData> addedSpotList = new ArrayList<SpotData.PointParseData>();

	private void startSearchSpot(){
	}

	/**
	 * The check button of the tile whose dialog is open; set when a tile is tapped, recoloured by
	 * the dialog's positive button, and cleared by either dialog button.
	 */
	private Button selectCheckBox = null;
	/**
	 * Builds one spot tile whose image frame has zero height and weight 1, so it takes the height
	 * that the text leaves. The check image starts on or off according to whether the spot is
	 * already in addedSpotList.
	 */
	private LinearLayout createSpotLayout(LinearLayout.LayoutParams params, final SpotData.PointParseData data) {
		LinearLayout spotLayout = (LinearLayout)inflater.inflate(R.layout.calendar_image, null);
		FrameLayout frame = (FrameLayout)spotLayout.findViewById(R.id.frame);
		frame.getLayoutParams().height = 0;
		((LinearLayout.LayoutParams)frame.getLayoutParams()).weight = 1.0f;
		
		spotLayout.setLayoutParams(params);
		
		ProgressBar waitBar = (ProgressBar)spotLayout.findViewById(R.id.waitBar);
		
		ImageView spotImage = (ImageView)spotLayout.findViewById(R.id.image);

		frame.setBackgroundResource(R.drawable.a_cat_picback_00);
		
		waitBar.setVisibility(View.VISIBLE);
		spotImage.setVisibility(View.GONE);
		// If creating or starting the image task throws, the tile shows the network error image
		// instead of the progress bar.
		try{
			spotImage.setTag(data.imageRequest);
			new ImageGetTask(getContext(), spotImage, waitBar).execute(data.imageRequest);
		}
		catch(Exception e){
			e.printStackTrace();
			spotImage.setImageResource(R.drawable.network_error);
			waitBar.setVisibility(View.GONE);
			spotImage.setVisibility(View.VISIBLE);
		}
		
		EllipsizingTextView pointText = new EllipsizingTextView(getContext());
		spotLayout.addView(pointText);
		// The text is the tile width minus its 2dp left margin, so params.width must be a real
		// pixel width: MATCH_PARENT (-1) would give a negative width.
		pointText.getLayoutParams().width = params.width - (int)C.dpScale(2);
		((LinearLayout.LayoutParams)pointText.getLayoutParams()).leftMargin = (int)C.dpScale(2);
		pointText.setTextSize(12);
		pointText.setMaxLines(2);
		pointText.setTextColor(Color.BLACK);
		pointText.setText(data.pointName, true);
		
		Button checkBox = new Button(getContext()); 
		frame.addView(checkBox);
		// The check button is sized in raw pixels, not scaled dp, and sits in the top right corner
		// of the frame.
		checkBox.getLayoutParams().width = 30;
		checkBox.getLayoutParams().height = 27;
		((FrameLayout.LayoutParams)checkBox.getLayoutParams()).gravity = Gravity.TOP | Gravity.RIGHT;
		
		boolean addFlag = false;
		for(SpotData.PointParseData data2 : addedSpotList){
			if(data2.categoryId.equals(data.categoryId) && data2.contentId.equals(data.contentId)){
				addFlag = true;
				break;
			}
		}

		if(addFlag){
			checkBox.setBackgroundResource(R.drawable.a_cal_check_on);
		}
		else{
			checkBox.setBackgroundResource(R.drawable.a_cal_check_off);
		}

		// スポット全体のタップを受けるView
		View spotButton = new View(this.getContext());
		spotButton.setClickable(true);
		spotButton.setBackgroundResource(R.drawable.normal_white_selector);
		// A tap on the tile remembers its check button and opens the spot dialog.
		spotButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GA.obj().category("UI").action("Select").label("Spot").send();
				
				selectCheckBox = checkBox;
				showSpotDialog(data);
			}
		});
		// Added last with FrameLayout's default match-parent size, so it covers the image and the
		// check button and receives taps on the whole frame.
		frame.addView(spotButton);
		
		return spotLayout;
    }

	/**
	 * Builds the dialog body: a caption, the spot image, its text and a row that opens the map.
	 * Sizes are fractions of a 480-wide design applied to DEVICE_WIDTH. The positive button adds
	 * or removes the spot from addedSpotList.
	 */
	private void showSpotDialog(final PointParseData pointData){
		final int DEVICE_WIDTH = C.DEVICE_WIDTH;

		LinearLayout mainLayout = new LinearLayout(getContext());
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundResource(R.drawable.category_back);
		
		LinearLayout.LayoutParams params;
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = (int)C.dpScale(4);
		params.bottomMargin = (int)C.dpScale(4);

		TextView addBotText = new TextView(getContext());
		mainLayout.addView(addBotText);
		addBotText.setLayoutParams(params);
		addBotText.setTextColor(Color.RED);
		addBotText.setTextSize(15);
		addBotText.setText("気になる情報は予定に追加しておこう！");
		addBotText.setGravity(Gravity.CENTER_HORIZONTAL);
		
		
		// On a 1080-pixel-wide device, 1080*390/480 gives a 877-pixel width and 1080*260/480 a
		// 585-pixel height, using integer division.
		params = new LinearLayout.LayoutParams(DEVICE_WIDTH*390/480, DEVICE_WIDTH*260/480);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		FrameLayout imageFrame = new FrameLayout(getContext());
		imageFrame.setLayoutParams(params);
		
		ImageView spotImage = new ImageView(getContext());
		imageFrame.addView(spotImage);
		spotImage.getLayoutParams().width = LayoutParams.MATCH_PARENT;
		spotImage.getLayoutParams().height = LayoutParams.MATCH_PARENT;
		((FrameLayout.LayoutParams)spotImage.getLayoutParams()).gravity = Gravity.CENTER;
		spotImage.setAdjustViewBounds(true);	// 縦横比を維持
		
		ProgressBar waitBar = new ProgressBar(getContext());
		imageFrame.addView(waitBar);
		waitBar.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		waitBar.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		((FrameLayout.LayoutParams)waitBar.getLayoutParams()).gravity = Gravity.CENTER;
		
		waitBar.setVisibility(View.VISIBLE);
		spotImage.setVisibility(View.GONE);
		try{
			spotImage.setTag(pointData.imageRequest);
			new ImageGetTask(getContext(), spotImage, waitBar).execute(pointData.imageRequest);
		}
		catch(Exception e){
			e.printStackTrace();
			spotImage.setImageResource(R.drawable.network_error);
			waitBar.setVisibility(View.GONE);
			spotImage.setVisibility(View.VISIBLE);
		}
		mainLayout.addView(imageFrame);


		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins((int)C.dpScale(8), (int)C.dpScale(4), (int)C.dpScale(8), (int)C.dpScale(12));
		params.gravity = Gravity.CENTER_HORIZONTAL;

		TextView infoText = new TextView(getContext());
		infoText.setLayoutParams(params);
		infoText.setTextColor(Color.BLACK);
		infoText.setTextSize(15);
		infoText.setText(pointData.pointText);
		mainLayout.addView(infoText);

		
		LinearLayout pointButton = new LinearLayout(getContext());
		pointButton.setOrientation(LinearLayout.HORIZONTAL);
		pointButton.setBackgroundResource(R.drawable.category_poplist_sp_selector);
		// The map row is 1080*90/480 = 202 pixels high on a 1080-pixel-wide device.
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DEVICE_WIDTH*90/480);
		params.setMargins((int)C.dpScale(8), 0,     (int)C.dpScale(8), (int)C.dpScale(16));
		pointButton.setLayoutParams(params);
		mainLayout.addView(pointButton);

		ImageView pointImage = new ImageView(getContext());
		pointButton.addView(pointImage);
		// The icon is 1080*74/480 = 166 pixels square, with a left margin of 1080/32 = 33 pixels.
		params = new LinearLayout.LayoutParams(DEVICE_WIDTH*74/480, DEVICE_WIDTH*74/480);
		params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		params.leftMargin = DEVICE_WIDTH/32;
		pointImage.setLayoutParams(params);
		pointImage.setImageResource(R.drawable.a_rep_icpop_07);
		
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		TextView textView = new TextView(getContext());
		textView.setLayoutParams(params);
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(14);
		textView.setText("さらに詳しい情報をマップで\n見ることができます。");
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		pointButton.addView(textView);
		

		String btnStr = "予定に追加";


		// The positive button gets its other label when the spot is already in the list.
		boolean addFlag = false;
		for(SpotData.PointParseData data2 : addedSpotList){
			if(data2.categoryId.equals(pointData.categoryId) && data2.contentId.equals(pointData.contentId)){
				addFlag = true;
				break;
			}
		}
		if(addFlag) btnStr = "予定から外す";
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(pointData.pointName);
		builder.setView(mainLayout);
		builder.setPositiveButton(btnStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				
				// Looks up the matching entry at click time and removes that object; spots loaded
				// from the database are separate objects from pointData, so removing pointData
				// itself would not match them.
				boolean addFlag = false;
				PointParseData removeData = null;
				for(PointParseData data2 : addedSpotList){
					if(data2.categoryId.equals(pointData.categoryId) && data2.contentId.equals(pointData.contentId)){
						addFlag = true;
						removeData = data2;
						break;
					}
				}
				
				if(addFlag){
					GA.obj().category("Out").action("Select").label("Spot").send();
					
					addedSpotList.remove(removeData);
					if(selectCheckBox!=null){
						selectCheckBox.setBackgroundResource(R.drawable.a_cal_check_off);
					}
					
					Toast.makeText(EditEventView.this.getContext(), "『"+pointData.pointName+"』を予定から外しました。", Toast.LENGTH_SHORT).show();
				}
				else{
					GA.obj().category("Add").action("Select").label("Spot").send();
					
					addedSpotList.add(pointData);
					if(selectCheckBox!=null){
						selectCheckBox.setBackgroundResource(R.drawable.a_cal_check_on);
					}
					Toast.makeText(EditEventView.this.getContext(), "『"+pointData.pointName+"』を予定に追加しました。", Toast.LENGTH_SHORT).show();
				}
				// Clearing the button reference here stops a later dialog from recolouring this
				// tile.
				selectCheckBox = null;
			}
		});
		builder.setNegativeButton("閉じる", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				selectCheckBox = null;
			}
		});
		
		final AlertDialog dialog = builder.create();
		// The button text size is set in onShow because getButton returns null until the dialog
		// has been shown.
		dialog.setOnShowListener(new DialogInterface.OnShowListener(){
			@Override
			public void onShow(DialogInterface dialog2) {
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(14);
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(14);
			}
		});
		
		// Closes the dialog and opens the map for a one-spot SpotParseData whose other fields are
		// empty or zero, after setting MyApplication.fromCalendarFlag.
		pointButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				GA.obj().category("Screen").action("Show").label("Spot").send();
				
				dialog.dismiss();

				SpotData.SpotParseData spotData = new SpotData.SpotParseData();
				spotData.version = 1;
				spotData.apiVersion = "";
				spotData.name = "";
				spotData.id = "";
				spotData.expireLimit = "";
				spotData.baseUrl = "";
				spotData.logoRequest = "";
				spotData.logoCacheName = "";
				spotData.headerTextColor = 0;		// 先にデフォルトを入れておく。
				spotData.headerBackColor = 0;		// 先にデフォルトを入れておく。
				spotData.listTextColor = 0;			// 先にデフォルトを入れておく。
				spotData.listBackColor = 0;			// 先にデフォルトを入れておく。
				spotData.pointList.add(pointData);
				MyApplication.fromCalendarFlag = true;
				MainTabActivity.tabActivity.showMapSpot(spotData);
			}
		});
		dialog.show();
	}
    
    /**
     * Formats a range whose start and end are the same instant, so the label is a single date with
     * weekday, year and abbreviated month.
     */
    private void setDate(TextView view, long millis) {
        m_sb.setLength(0);
        view.setText(DateUtils.formatDateRange(this.getContext(), m_formatter, millis, millis,
        		DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY
        		).toString());
    }
    
    /**
     * The 24-hour flag is added only on Jelly Bean and earlier, and only when the user's setting
     * is 24-hour; on later versions the flag is not added.
     */
    private void setTime(TextView view, long millis) {
        int flags = DateUtils.FORMAT_SHOW_TIME;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN
        		&& DateFormat.is24HourFormat(this.getContext())) {
            flags |= DateUtils.FORMAT_24HOUR;
        }
        m_sb.setLength(0);
        view.setText(DateUtils.formatDateRange(this.getContext(), m_formatter, millis, millis, flags).toString());
    }
    
    /**
     * Writes all four labels, then binds each picker listener to the Calendar that it changes.
     */
    private void populateWhen() {
        long startMillis = m_startTime2.getTimeInMillis();
        long endMillis = m_endTime2.getTimeInMillis();

        setDate(startDateButton, startMillis);
        setDate(endDateButton, endMillis);
        setTime(startTimeButton, startMillis);
        setTime(endTimeButton, endMillis);

        startDateButton.setOnClickListener(new DateClickListener(m_startTime2));
        endDateButton.setOnClickListener(new DateClickListener(m_endTime2));
        startTimeButton.setOnClickListener(new TimeClickListener(m_startTime2));
        endTimeButton.setOnClickListener(new TimeClickListener(m_endTime2));
    }

    /**
     * m_view is the button that opened the picker; comparing it with startDateButton decides
     * whether the start or the end date changed.
     */
    private class DateListener implements DatePickerDialog.OnDateSetListener {
        View m_view;

        public DateListener(View view) {
            m_view = view;
        }

        @Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        	Calendar startTime = m_startTime2;
        	Calendar endTime = m_endTime2;
            long startMillis;
            long endMillis;
            //If the start date has changed then move the end date along with it.
            if (m_view == startDateButton) {
                    //Calculate the offset between start and end.
                    int yearOffset = endTime.get(Calendar.YEAR) - startTime.get(Calendar.YEAR);
                    int monthOffset = endTime.get(Calendar.MONTH) - startTime.get(Calendar.MONTH);
                    // Offsets are taken field by field and added back through a lenient Calendar,
                    // which keeps the day gap. Start Mar 30 and end Apr 2 give offsets of 0, +1
                    // and -28; a new start of May 10 sets June -18, which resolves to May 13,
                    // still three days later.
                    int dayOffset = endTime.get(Calendar.DAY_OF_MONTH) - startTime.get(Calendar.DAY_OF_MONTH);

                    // Now set the date to the new values.
                    startTime.set(year, monthOfYear, dayOfMonth);
                    // Cache the millis
                    startMillis = startTime.getTimeInMillis();

                    //Update the end time.
                    endTime.set(year + yearOffset, monthOfYear + monthOffset, dayOfMonth + dayOffset);
                    endMillis = endTime.getTimeInMillis();
            } else {
                // Otherwise update the end date.
                startMillis = startTime.getTimeInMillis();
                endTime.set(year, monthOfYear, dayOfMonth);
                endMillis = endTime.getTimeInMillis();
                // An end date before the start is clamped to the start instant, including its
                // time, which is why the end time label is refreshed too.
                if (endTime.before(startTime)) {
                	endTime.setTimeInMillis(startMillis);
                    endMillis = startMillis;
                }
            }

            setDate(startDateButton, startMillis);
            setDate(endDateButton, endMillis);
            setTime(endTimeButton, endMillis);
        }
    }

    private class DateClickListener implements View.OnClickListener {
        private Calendar m_time;

        public DateClickListener(Calendar time) {
            m_time = time;
        }

        @Override
        public void onClick(View v) {
            new DatePickerDialog(EditEventView.this.getContext(),
            		new DateListener(v), m_time.get(Calendar.YEAR), m_time.get(Calendar.MONTH),
                    m_time.get(Calendar.DAY_OF_MONTH)).show();
        }
    }

    /**
     * Works like DateListener but for the time of day; the dates are kept except when the end is
     * rolled over.
     */
    private class TimeListner implements TimePickerDialog.OnTimeSetListener {
        View m_view;

        public TimeListner(View view) {
            m_view = view;
        }

        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
        	Calendar startTime = m_startTime2;
        	Calendar endTime = m_endTime2;
            long startMillis;
            long endMillis;
            //If the start time has changed then move the end time along with it.
            if (m_view == startTimeButton) {
                    //Calculate the offset between start and end.
                    int offset = endTime.get(Calendar.HOUR_OF_DAY) - startTime.get(Calendar.HOUR_OF_DAY);
                    // Start 10:30 and end 11:15 give offsets of +1 hour and -15 minutes; a new
                    // start of 14:00 sets the end to 15 and -15, which resolves to 14:45.
                    int minuteOffset = endTime.get(Calendar.MINUTE) - startTime.get(Calendar.MINUTE);

                    // Now set the time to the new values.
                    startTime.set(Calendar.HOUR_OF_DAY, hour);
                    startTime.set(Calendar.MINUTE, minute);
                    // Cache the millis
                    startMillis = startTime.getTimeInMillis();

                    //Update the end time.
                    endTime.set(Calendar.HOUR_OF_DAY, hour + offset);
                    endTime.set(Calendar.MINUTE, minute + minuteOffset);
                    endMillis = endTime.getTimeInMillis();
            } else {
                // Otherwise update the end time.
                startMillis = startTime.getTimeInMillis();
                endTime.set(Calendar.HOUR_OF_DAY, hour);
                endTime.set(Calendar.MINUTE, minute);
                if (endTime.before(startTime)) {
                    // The start time is after the end time.
                    // Roll the end day ahead and update the end date.
                    endTime.set(Calendar.DAY_OF_MONTH, startTime.get(Calendar.DAY_OF_MONTH)+1);

                }
                endMillis = endTime.getTimeInMillis();
            }

            // The start date label is not refreshed because only the end date can change here.
            setDate(endDateButton, endMillis);
            setTime(startTimeButton, startMillis);
            setTime(endTimeButton, endMillis);
        }
    }

    private class TimeClickListener implements View.OnClickListener {
        private Calendar m_time;

        public TimeClickListener(Calendar time) {
            m_time = time;
        }

        @Override
        public void onClick(View v) {
            new TimePickerDialog(EditEventView.this.getContext(),
            		new TimeListner(v), m_time.get(Calendar.HOUR_OF_DAY), m_time.get(Calendar.MINUTE), DateFormat.is24HourFormat(EditEventView.this.getContext())).show();
        }
    }

    /**
     * Reads the widgets into calendar provider event columns. For all-day events both Calendars
     * are set to midnight and the end moves one day later, so Mar 5 becomes Mar 5 00:00 to Mar 6
     * 00:00. Both then go through C.changeTimeZone with C.TIMEZONE_UTC, which is also stored as
     * the event timezone.
     */
    private ContentValues getContentValuesFromUi() {
        String title = titleText.getText().toString().trim();
        boolean allDay = allDayCheckBox.isChecked();
        String location = locationText.getText().toString().trim();
        String description = descriptionText.getText().toString().trim();
        String timezone = TimeZone.getDefault().getID();
        // doEdit has already checked that the spinner position is inside calendarList.
        long calendarId = calendarList.get(calendarSpinner.getSelectedItemPosition()).id;

        ContentValues values = new ContentValues();

		long startMillis;
		long endMillis;
		if (allDay) {
			timezone = C.TIMEZONE_UTC;
			
			m_startTime2.set(Calendar.HOUR_OF_DAY, 0);
			m_startTime2.set(Calendar.MINUTE, 0);
			m_startTime2.set(Calendar.SECOND, 0);
			C.changeTimeZone(m_startTime2, TimeZone.getTimeZone(C.TIMEZONE_UTC));
			
			m_endTime2.set(Calendar.HOUR_OF_DAY, 0);
			m_endTime2.set(Calendar.MINUTE, 0);
			m_endTime2.set(Calendar.SECOND, 0);
			m_endTime2.add(Calendar.DATE, 1); // 終日イベントの終了は翌日0時
			C.changeTimeZone(m_endTime2, TimeZone.getTimeZone(C.TIMEZONE_UTC));

			startMillis = m_startTime2.getTimeInMillis();
			endMillis = m_endTime2.getTimeInMillis();
		}
		else{
			C.changeTimeZone(m_startTime2, TimeZone.getDefault());
			C.changeTimeZone(m_endTime2, TimeZone.getDefault());
			startMillis = m_startTime2.getTimeInMillis();
			endMillis = m_endTime2.getTimeInMillis();
		}

        // These keys are the calendar provider's event column names.
        values.put("calendar_id", calendarId);
        values.put("eventTimezone", timezone);
        values.put("title", title);
        values.put("allDay", allDay ? 1 : 0);
        values.put("dtstart", startMillis);
        values.put("dtend", endMillis);
        values.put("description", description);
        values.put("eventLocation", location);

        return values;
    }

	/**
	 * values must come from getContentValuesFromUi, because the four keys are unboxed and a
	 * missing one would throw. When start, end, all-day flag and timezone all equal the stored
	 * event, those keys are removed. Editing only the title therefore sends just calendar_id,
	 * title, description and eventLocation.
	 */
	private void checkTimeDependentFields(ContentValues values) {
		long DTSTART = scheduleData.begin.getTimeInMillis();
		long DTEND = scheduleData.end.getTimeInMillis();
		boolean allDay = scheduleData.allDay;
		String EVENT_TIMEZONE = scheduleData.eventTimezone;

		long DTSTART2 = values.getAsLong("dtstart");
		long DTEND2 = values.getAsLong("dtend");
		boolean allDay2 = values.getAsInteger("allDay") != 0;
		String EVENT_TIMEZONE2 = values.getAsString("eventTimezone");

		if (DTSTART == DTSTART2 && DTEND == DTEND2
				&& allDay == allDay2
				&& TextUtils.equals(EVENT_TIMEZONE, EVENT_TIMEZONE2)) {
			values.remove("dtstart");
			values.remove("dtend");
			values.remove("allDay");
			values.remove("eventTimezone");
		}
	}
}
