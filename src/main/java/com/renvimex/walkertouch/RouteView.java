/*
 * Draws a horizontal route of points in equal columns dataWidth wide. The first pass draws shadows
 * and the second draws joints, back plates, point icons, titles, time ranges and travel times
 * between neighbours. A tap on a point's icon region selects that index. On release it redraws the
 * highlight, tells the callback to scroll the route, and 100 ms later asks it to move the map and
 * record the spot.
 */
package com.renvimex.walkertouch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Locale;

/**
 * ルート画面の描画
 */
class RouteView extends View {

	/**
	 * These drawables are assigned from outside the class, and all ten must be set before the
	 * first draw, because draw uses them without a null check.
	 */
	Drawable point1;
	Drawable point2;
	Drawable point_joint;
	Drawable point_shadow_left;
	Drawable point_shadow_middle;
	Drawable point_shadow_right;
	Drawable point_back_left;
	Drawable point_back_middle;
	Drawable point_back_right;
	Drawable point_joint_shadow;

	private ArrayList<PointData> points;
	private Paint paint;
	private int dataWidth;
	private int barWidth;
	private int pointWidth;

	/**
	 * touchIndex is the highlighted point. touchIndexTmp holds the candidate found on ACTION_DOWN
	 * and is committed on ACTION_UP only when touchFlag says the press landed on an icon.
	 */
	private int touchIndex = 0;
	private int touchIndexTmp = 0;
	private boolean touchFlag = false;
	private Handler handler = new Handler();
	private GoogleMapCallback callback = null;

	private Runnable scrollMapTask = new Runnable() {
		public void run() {
			// This runs later on the view's handler, so it reads whatever touchIndex holds when
			// the delay expires.
			callback.scrollMap(touchIndex);
			callback.setLastSpot(touchIndex + MyApplication.TOUR_POINT_ADDITIONAL);
		}
	};

	public RouteView(Context context, int dataWidth, int barWidth,
			int pointWidth, ArrayList<PointData> points,
			GoogleMapCallback callback) {
		super(context);
		this.callback = callback;
		this.dataWidth = dataWidth;
		this.barWidth = barWidth;
		this.pointWidth = pointWidth;
		this.points = points;
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(C.bitmapScale(20f));
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// Icons occupy yPos1 to yPos2, joints sit between yPos3 and yPos4, and the title, time
		// range and travel time lines sit at yPos5, yPos6 and yPos7.
		int yPos1 = C.bitmapScale(14f);
		int yPos2 = yPos1 + pointWidth;
		int yPos3 = yPos1 + C.bitmapScale(10f);
		int yPos4 = yPos2 - C.bitmapScale(10f);
		int yPos5 = yPos2 + C.bitmapScale(20f);
		int yPos6 = yPos5 + C.bitmapScale(20f);
		int yPos7 = yPos3 + C.bitmapScale(52f);
		int dy = C.bitmapScale(6f);
		int dx = C.bitmapScale(12f);

		// ポイント間のジョイント描画（内部）
		int i = 0;
		// The first pass only lays down shadows, so every shadow sits beneath the joints and icons
		// drawn in the second pass. The first and last points use their own left and right shadow
		// shapes.
		for (PointData pt : points) {
			int xPos = dataWidth * i;
			if (i > 0) {
				point_joint_shadow.setBounds(xPos, yPos3, xPos + barWidth,
						yPos4);
				point_joint_shadow.draw(canvas);
			}
			xPos += barWidth;
			if (i == 0) {
				point_shadow_left.setBounds(xPos, yPos1 - dy, xPos + pointWidth
						+ dx, yPos2 + 6);
				point_shadow_left.draw(canvas);
			} else if (i == points.size() - 1) {
				point_shadow_right.setBounds(xPos, yPos1 - dy, xPos
						+ pointWidth + dx, yPos2 + 6);
				point_shadow_right.draw(canvas);
			} else {
				point_shadow_middle.setBounds(xPos, yPos1 - dy, xPos
						+ pointWidth + dx, yPos2 + 6);
				point_shadow_middle.draw(canvas);
			}
			if (i < points.size() - 1) {
				xPos += dy + pointWidth + dy;
				point_joint_shadow.setBounds(xPos, yPos3, xPos + barWidth,
						yPos4);
				point_joint_shadow.draw(canvas);
			}
			i++;
		}

		// ポイント間のジョイント描画（外部）
		i = 0;
		// The second pass draws, for each column, the joints, then the back plate, then the icon,
		// then the text, so later items overlap earlier ones.
		for (PointData pt : points) {
			int xPos = dataWidth * i;
			if (i > 0) {
				point_joint.setBounds(xPos, yPos3, xPos + barWidth, yPos4);
				point_joint.draw(canvas);
			}
			if (i < points.size() - 1) {
				xPos += barWidth + dx + pointWidth;
				point_joint.setBounds(xPos, yPos3, xPos + barWidth, yPos4);
				point_joint.draw(canvas);
			}
			xPos = dataWidth * i;
			xPos += barWidth;

			if (i == 0) {
				point_back_left.setBounds(xPos, yPos1 - dy, xPos + pointWidth
						+ dx, yPos2 + dy);
				point_back_left.draw(canvas);
			} else if (i == points.size() - 1) {
				point_back_right.setBounds(xPos, yPos1 - dy, xPos + pointWidth
						+ dx, yPos2 + dy);
				point_back_right.draw(canvas);
			} else {
				point_back_middle.setBounds(xPos, yPos1 - dy, xPos + pointWidth
						+ dx, yPos2 + dy);
				point_back_middle.draw(canvas);
			}

			xPos = dataWidth * i;
			xPos += barWidth + dy;
			// ポイント描画
			if (i == touchIndex) {
				point2.setBounds(xPos, yPos1, xPos + pointWidth, yPos2);
				point2.draw(canvas);
			} else {
				point1.setBounds(xPos, yPos1, xPos + pointWidth, yPos2);
				point1.draw(canvas);
			}

			// 文字描画（ポイント名）
			paint.setTextSize(C.bitmapScale(20f));
			String text = C.text_truncate(paint, pt.getTitle(),
					dataWidth - C.bitmapScale(16f));
			// The text is centred in its column: with dataWidth 200, i = 2 and text width 80, x =
			// 400 + 100 − 40 = 460.
			int x = (int) ((dataWidth * i) + ((dataWidth / 2) - paint
					.measureText(text) / 2));
			// Drawing a black stroked copy first and then a white filled copy on top gives the
			// text an outline that stays readable over any background.
			enableStroke();
			canvas.drawText(text, x, yPos5, paint);
			disableStroke();
			canvas.drawText(text, x, yPos5, paint);

			// 文字描画（時刻）
			if (pt.getStartHour() != -1) {
				text = pt.getStartHour() + ":" + zeroPadding(pt.getStartMinute());
				// A single time is shown when the start equals the end; otherwise the end time is
				// appended after a separator.
				if ((pt.getStartHour() != pt.getEndHour())
						|| (pt.getStartMinute() != pt.getEndMinute())) {
					text = text + "\uff5e" + pt.getEndHour() + ":"
							+ zeroPadding(pt.getEndMinute());
				}
				paint.setTextSize(C.bitmapScale(16f));
				x = (int) ((dataWidth * i) + ((dataWidth / 2) - paint
						.measureText(text) / 2));
				enableStroke();
				canvas.drawText(text, x, yPos6, paint);
				disableStroke();
				canvas.drawText(text, x, yPos6, paint);
			}

			// 文字描画（ポイント間の移動時間）
			if (i < points.size() - 1) {
				// getPassTime returns text only when this point has a start time, and in that case
				// the 16 size set above is still active, so travel times always use the smaller
				// size.
				String diff = getPassTime(pt, points.get(i + 1));
				if (!TextUtils.isEmpty(diff)) {
					// Travel time is centred on the boundary between the two columns, at dataWidth
					// × (i + 1).
					x = (int) ((dataWidth * (i + 1)) - paint.measureText(diff)
							/ 2);
					enableStroke();
					canvas.drawText(diff, x, yPos7, paint);
					disableStroke();
					canvas.drawText(diff, x, yPos7, paint);
				}
			}
			i++;
		}
	}

	private void enableStroke() {
		paint.setStrokeWidth(3);
		paint.setColor(Color.BLACK);
		paint.setStyle(Style.STROKE);
	}

	private void disableStroke() {
		paint.setStrokeWidth(0);
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.FILL);
	}

	/**
	 * Locale.US keeps ASCII digits: 5 becomes "05".
	 */
	private String zeroPadding(int n) {
		return String.format(Locale.US, "%02d", n);
	}

	/**
	 * Counts the minutes from p1's end to p2's start, for example 10:30 to 12:15 gives 105, shown
	 * as "1時間45分". Exactly 60 stays "60分" because only values above 60 are split into hours. The
	 * result is null when either point has no start time (-1).
	 */
	private String getPassTime(PointData p1, PointData p2) {
		if ((p1.getStartHour() != -1) && (p2.getStartHour() != -1)) {
			int diff = (p2.getStartHour() * 60 + p2.getStartMinute())
					- (p1.getEndHour() * 60 + p1.getEndMinute());
			if (diff > 60) {
				return diff / 60 + "時間" + diff % 60 + "分";
			} else {
				return diff + "分";
			}
		}
		return null;
	}

	public void setTouchIndex(int index) {
		touchIndex = index;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only presses whose y falls between 0 and pointWidth are considered; others leave
			// touchFlag unset.
			if (event.getY() < 0 || event.getY() > pointWidth + 0) {
				break;
			}
			int touchXPos = (int) event.getX();
			// With dataWidth 200, barWidth 40 and pointWidth 100, x = 650 gives column 3 with
			// remainder 50. That lies within 40–140, so the press is on the icon. Presses past the
			// last column are clamped to the last point.
			touchIndexTmp = touchXPos / dataWidth;
			if (touchIndexTmp >= points.size()) {
				touchIndexTmp = points.size() - 1;
			}
			touchXPos = touchXPos % dataWidth;
			if (touchXPos >= barWidth && touchXPos <= barWidth + pointWidth) {
				touchFlag = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (touchFlag) {
				touchIndex = touchIndexTmp;
				callback.scrollRoute(touchIndex);
				// The route scrolls at once, and the map update is deferred 100 ms through the
				// handler.
				handler.postDelayed(scrollMapTask, 100);
				touchFlag = false;
				invalidate();
			}
			break;
		}
		// The view returns true for every event, so it keeps receiving the gesture after
		// ACTION_DOWN and gets the ACTION_UP that commits the selection.
		return true;
	}
}
