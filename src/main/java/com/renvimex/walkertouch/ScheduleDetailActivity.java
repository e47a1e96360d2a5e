/*
 * Shows one calendar schedule, found through the "instanceId" intent extra, and returns the user's
 * choice to the caller through the activity result. onCreate loads the schedule with CalendarDao.
 * If the lookup fails, it posts an error dialog and returns. Otherwise it fills in the seal image,
 * title, calendar name, time range, location, description and a horizontal strip of spots read
 * through DatabaseDao. The instanceId and scheduleData fields hold state that the click listeners
 * read later. Edit returns instanceId with editMode true; delete removes the event and its spot
 * rows and then returns the eventId.
 */
package com.renvimex.walkertouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

public class ScheduleDetailActivity extends Activity {
	/**
	 * Created during onCreate on the main thread, so a runnable posted to it runs after onCreate
	 * has returned.
	 */
	private Handler handler = new Handler();
	/**
	 * Stays null when the lookup fails; in that case onCreate returns before any listener that
	 * reads it is attached.
	 */
	private CalendarDao.ScheduleData scheduleData = null;
	/**
	 * Taken from the launching intent, and -1 when the extra is absent. It is sent back unchanged
	 * in the edit result.
	 */
	private int instanceId;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_detail);

		TextView startLabel = (TextView) findViewById(R.id.startLabel);
		final TextView startView = (TextView) findViewById(R.id.start);
		final View endLayout = (View) findViewById(R.id.endLayout);
		final ImageView sealView = (ImageView) findViewById(R.id.seal);
		final TextView titleView = (TextView) findViewById(R.id.title);
		final TextView calendarView = (TextView) findViewById(R.id.calendar);
		final TextView endView = (TextView) findViewById(R.id.end);
		final TextView locationView = (TextView) findViewById(R.id.location);
		final TextView descriptionView = (TextView) findViewById(R.id.description);
		TextView spotLabel = (TextView) findViewById(R.id.spotLabel);
		TextView alertView = (TextView) findViewById(R.id.alert);
		HorizontalScrollView spotScrollView = (HorizontalScrollView) findViewById(R.id.spotScrollView);
		LinearLayout spotContainer = (LinearLayout) findViewById(R.id.spotContainer);
		final Button editButton = (Button) findViewById(R.id.edit);
		final Button deleteButton = (Button) findViewById(R.id.delete);
		Button cancelButton = (Button) findViewById(R.id.cancel);

		DatabaseOpenHelper databaseOpenHelper = DatabaseOpenHelper
				.getInstance(this);

		Intent intent = getIntent();
		instanceId = intent.getIntExtra("instanceId", -1);

		// 表示用のスケジュールデータ
		scheduleData = CalendarDao.getScheduleData(this, instanceId, true,
				databaseOpenHelper);

		// On a failed lookup none of the rows are filled and no button listener is set. The dialog
		// is posted through the handler and onCreate returns at once; its OK button cancels the
		// dialog and finishes the activity.
		if (scheduleData == null) {
			// スケジュールデータの取得エラー
			handler.post(new Runnable() {
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ScheduleDetailActivity.this);
					builder.setTitle(R.string.schedule_error_title);
					builder.setMessage(C
							.getStr(R.string.schedule_error_text));
					builder.setNegativeButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									finish();
								}
							});
					final AlertDialog dialog = builder.create();
					// Sets the OK button's text size to 14 inside onShow, so the button is looked
					// up only after the dialog has been shown.
					dialog.setOnShowListener(new DialogInterface.OnShowListener() {
						public void onShow(DialogInterface fdialog) {
							Button btn = dialog
									.getButton(DialogInterface.BUTTON_NEGATIVE);
							btn.setTextSize(14);
						}
					});
					dialog.show();
				}
			});
			return;
		}

		// カレンダーデータの取得
		CalendarDao.CalendarData calendar = CalendarDao.getCalendarData(this,
				scheduleData.calendarId);
		// If there is no calendar, the calendar text stays at its layout default.
		if (calendar != null) {
			calendarView.setText(calendar.displayName);
		}

		// 編集・削除可否判定
		boolean enableEdit = scheduleData.accessLevel >= 500;
		// Edit and delete use the same test: an accessLevel of 500 or more allows the action, and
		// anything lower hides that button.
		boolean enableDelete = scheduleData.accessLevel >= 500;

		// 印
		if (PreferenceManager.getSealPermit()) {
			SealView.SealData seal = scheduleData.sealData;
			if (seal == null) {
				sealView.setVisibility(View.GONE);
			} else {
				// The seal is a square one sixth of the device width, for example 120 by 120 on a
				// screen 720 pixels wide.
				sealView.getLayoutParams().width = C.DEVICE_WIDTH / 6;
				sealView.getLayoutParams().height = C.DEVICE_WIDTH / 6;
				final String urlString = seal.imageUrl;
				SealView.loadImage(this, sealView, urlString);
			}
		} else {
			// 印の表示が許可されていない場合は非表示
			sealView.setVisibility(View.GONE);
		}

		// タイトル行
		String titleText = TextUtils.isEmpty(scheduleData.title) ? C
				.getStr(R.string.schedule_error_non_title) : scheduleData.title;
		setTitle(R.string.schedule_detail_title);
		titleView.setText(titleText);

		// A non-empty recurrence rule makes the screen read-only. The notice is shown, edit and
		// delete are hidden, and cancel is widened to a third of the device width.
		if (!TextUtils.isEmpty(scheduleData.rRule)) {
			// 繰り返しスケジュールの場合、編集・削除はアプリ対応しない
			alertView.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			cancelButton.getLayoutParams().width = C.DEVICE_WIDTH / 3;
		} else {
			alertView.setVisibility(View.GONE);
			if (enableEdit) {
				// 編集ボタン
				editButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent editIntent = new Intent();
						editIntent.putExtra("instanceId", instanceId);
						editIntent.putExtra("editMode", true);
						// Only reports instanceId and editMode=true as the result and finishes;
						// this activity does not edit anything itself.
						setResult(Activity.RESULT_OK, editIntent);
						finish();
					}
				});
			} else {
				// 編集ボタン非表示
				editButton.setVisibility(View.GONE);
				// When one button is hidden, each of the two that remain is set to a third of the
				// device width.
				deleteButton.getLayoutParams().width = C.DEVICE_WIDTH / 3;
				cancelButton.getLayoutParams().width = C.DEVICE_WIDTH / 3;
			}
			if (enableDelete) {
				// 削除ボタン
				deleteButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ScheduleDetailActivity.this);
						builder.setTitle(R.string.schedule_delete_title);
						builder.setMessage(R.string.schedule_delete_text);
						builder.setPositiveButton(
								R.string.schedule_delete_do,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// The steps run in this order: delete the calendar event
										// by its eventId URI, delete the spot rows stored under
										// the same eventId as a string, show the toast, and
										// finally return the eventId as the result.
										CalendarDao.deleteEvent(
												ScheduleDetailActivity.this,
												CalendarDao
														.getEventUri(scheduleData.eventId));

										// スポットデータ削除
										DatabaseDao
												.deleteScheduleSpotData(
														DatabaseOpenHelper
																.getInstance(ScheduleDetailActivity.this),
														Integer.toString(scheduleData.eventId));

										// 完了表示
										Toast.makeText(
												ScheduleDetailActivity.this,
												R.string.schedule_delete_done,
												Toast.LENGTH_SHORT).show();

										Intent deleteIntent = new Intent();
										deleteIntent.putExtra("eventId",
												scheduleData.eventId);
										setResult(Activity.RESULT_OK,
												deleteIntent);
										finish();
									}
								});
						builder.setNegativeButton(
								R.string.schedule_delete_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								});
						final AlertDialog dialog = builder.create();
						dialog.setOnShowListener(new DialogInterface.OnShowListener() {
							public void onShow(DialogInterface fdialog) {
							}
						});
						dialog.show();
					}
				});
			} else {
				// 削除ボタン非表示
				deleteButton.setVisibility(View.GONE);
				editButton.getLayoutParams().width = C.DEVICE_WIDTH / 3;
				cancelButton.getLayoutParams().width = C.DEVICE_WIDTH / 3;
			}
		}
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// 開始・終了行
		if (scheduleData.allDay) {
			// 終日の場合は終了時間-1sをgetする
			String begin = C.formatDateUTC(scheduleData.begin, 32786);
			// The end is cloned before one second is subtracted, so scheduleData.end itself is not
			// changed. For example, an event from day D 00:00 to D+1 00:00 gives D 23:59:59, and
			// both ends then format to the same date.
			Calendar end = (Calendar) scheduleData.end.clone();
			end.add(Calendar.SECOND, -1);
			String endStr = C.formatDateUTC(end, 32786);
			// Equal strings mean a single date: the start label switches to the time label, the
			// all-day text is appended, and the end row is hidden.
			if (begin.equals(endStr)) {
				startLabel.setText(R.string.schedule_detail_lable_time);
				startView.setText(begin + " "
						+ C.getStr(R.string.schedule_detail_lable_allday));
				endLayout.setVisibility(View.GONE);
			} else {
				startView.setText(begin + " "
						+ C.getStr(R.string.schedule_detail_lable_allday));
				endView.setText(endStr);
			}
		} else {
			// Timed events use formatDate, not the UTC formatter used for all-day events, and a
			// different format code.
			startView.setText(C.formatDate(scheduleData.begin, 32787));
			endView.setText(C.formatDate(scheduleData.end, 32787));
		}

		// 場所行
		locationView.setText(scheduleData.eventLocation);

		// 説明行
		descriptionView.setText(scheduleData.description);

		// スポット行
		ArrayList<DatabaseDao.ArticleData> spotList = DatabaseDao
				.selectScheduleSpotData(databaseOpenHelper,
						Integer.toString(scheduleData.eventId));
		// A null or empty list hides both the spot label and the strip.
		if (spotList == null || spotList.size() <= 0) {
			// スポットデータ無し
			spotLabel.setVisibility(View.GONE);
			spotScrollView.setVisibility(View.GONE);
		} else {
			// スポットデータ有り
			spotScrollView.getLayoutParams().height = C.DEVICE_WIDTH * 180 / 480;
			// The strip was just sized to 180/480 of the device width, for example 270 on 720
			// pixels. Each item is (width − 13dp) / 2.9 wide, so a little under three items fit
			// across the screen.
			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
					(int) ((C.DEVICE_WIDTH - C.dpScale(13)) / 2.9f),
					LinearLayout.LayoutParams.MATCH_PARENT);
			itemParams.setMargins(6, 4, 6, 4);
			for (final DatabaseDao.ArticleData spot : spotList) {
				LinearLayout item = (LinearLayout) getLayoutInflater().inflate(
						R.layout.calendar_image, null);

				// 画像伸縮対応
				FrameLayout layout = (FrameLayout) item
						.findViewById(R.id.frame);
				// Zero height with weight 1 makes the image frame take the item height left over
				// once the title view is added below it.
				layout.getLayoutParams().height = 0;
				((LinearLayout.LayoutParams) layout.getLayoutParams()).weight = 1.0f;
				item.setLayoutParams(itemParams);

				ProgressBar progress = (ProgressBar) item
						.findViewById(R.id.waitBar);
				ImageView image = (ImageView) item.findViewById(R.id.image);
				layout.setBackgroundResource(R.drawable.a_cat_picback_00);
				progress.setVisibility(View.VISIBLE);
				image.setVisibility(View.GONE);
				try {
					// The URL is stored as the image's tag before ImageGetTask starts with the
					// same image and progress bar. If starting the task throws, the item shows the
					// network error image and hides the progress bar.
					image.setTag(spot.imageUrl);
					new ImageGetTask(ScheduleDetailActivity.this, image,
							progress).execute(spot.imageUrl);
				} catch (Exception e) {
					e.printStackTrace();
					image.setImageResource(R.drawable.network_error);
					progress.setVisibility(View.GONE);
					image.setVisibility(View.VISIBLE);
				}

				EllipsizingTextView title = new EllipsizingTextView(
						ScheduleDetailActivity.this);
				item.addView(title);

				// The title is 2dp narrower than the item and offset 2dp from the left. It is
				// limited to two lines of black 12-size text.
				title.getLayoutParams().width = itemParams.width
						- (int) C.dpScale(2);
				((LinearLayout.LayoutParams) title.getLayoutParams()).leftMargin = (int) C
						.dpScale(2);
				title.setTextSize(12);
				title.setMaxLines(2);
				title.setTextColor(Color.BLACK);
				title.setText(spot.title, true);

				// A clickable overlay is added last to the frame, so it lies over the image and
				// takes taps on it.
				View click = new View(ScheduleDetailActivity.this);
				click.setClickable(true);
				click.setBackgroundResource(R.drawable.normal_white_selector);
				click.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The activity finishes first. Then a spot set holding one point, built
						// from the stored article with blank or zero metadata, is passed to
						// MainTabActivity.tabActivity.showMapSpot.
						finish();

						SpotData.SpotParseData data = new SpotData.SpotParseData();
						data.version = 1;
						data.apiVersion = "";
						data.name = "";
						data.id = "";
						data.expireLimit = "";
						data.baseUrl = "";
						data.logoRequest = "";
						data.logoCacheName = "";
						data.headerTextColor = 0;
						data.headerBackColor = 0;
						data.listTextColor = 0;
						data.listBackColor = 0;
						SpotData.PointParseData point = SpotData
								.createSpotDataFromDB(spot);
						data.pointList.add(point);
						// The flag is set before showMapSpot is called, so it is already true when
						// that call runs.
						MyApplication.fromCalendarFlag = true;
						MainTabActivity.tabActivity.showMapSpot(data);
					}
				});
				layout.addView(click);

				spotContainer.addView(item);
			}
		}

	}
}
