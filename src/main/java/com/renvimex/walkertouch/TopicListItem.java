/*
 * Builds a clickable custom view for one entry of a horizontal topic strip and fixes its pixel
 * width when the item is constructed. The constructor strips newlines, shortens the label,
 * measures it with the shared paint, and turns the measured width plus joint, margin and optional
 * icon widths into fixed layout params. The inner view's onDraw later reuses the same paint, text,
 * type and widths to place the label and icon. The flags and the contents view are only stored and
 * returned for callers.
 */
package com.renvimex.walkertouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * カテゴリ類の表示
 */
public class TopicListItem {

	public final static String COLOR_NEWS = "color_01";
	public final static String COLOR_MOVIE = "color_02";
	public final static String COLOR_EVENT = "color_03";
	public final static String COLOR_WEATHER = "color_04";
	public final static String COLOR_TOP = "color_05";
	public final static String COLOR_MYROOM = "color_06";
    public final static String COLOR_SEARCH = "color_07";
    public final static String COLOR_MAP_CALENDAR = "color_08";	// マップ・カレンダー
    public final static String COLOR_SPEICAL = "color_00";
	
	/**
	 * Mutable and shared by every item: each constructor reads it once for the layout height, and
	 * onDraw reads it again on every draw for the icon rectangle.
	 */
	public static int TopicHeight = 60;
	
	public final static int TYPE_LEFT = 0;
	public final static int TYPE_MIDDLE = 1;
	public final static int TYPE_RIGHT = 2;
	public final static int TYPE_MAP = 3;
	public final static int TYPE_CALENDAR = 4;
    public final static int TYPE_MARKET = 5;
	
	private int type;
	private String text;
	private String color;
	private Paint paint;
	private int width;
	private int innerWidth;
	private int jointWidth;
	private int marginLeft;
	private TopicListItemView view;
	private View contentsView;
	private Bitmap icon = null;
	private boolean contentsFlag = false;
	private boolean customDetailFlag = false;
	private boolean stamprallyFlag = false;
	
    private int getResourceFromString(String name) {
        return 0;
    }
    
	public TopicListItem(Context con, int type, String text, String color, int marginLeft) {
		this.type = type;
		this.text = text.replaceAll("\n", "");
		this.color = color;
		this.marginLeft = marginLeft;

		// Scales 24 units of a 480-unit reference width by C.DEVICE_WIDTH, with integer division
		// truncating; with C.DEVICE_WIDTH of 720 this gives 36.
		jointWidth = C.DEVICE_WIDTH * 24 / 480;

		view = new TopicListItemView(con);
		view.setClickable(true);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(C.spScale(15.0f));
		// Labels longer than 12 characters keep 11 and gain an ellipsis, so a 13-character label
		// ends up 12 long, while one of exactly 12 is kept. Measuring happens after this, so the
		// widths match the drawn text.
		if (this.text.length() > 12) {
			this.text = this.text.substring(0,11);
			this.text += "\u2026";
		}
		// Label width plus 8 pixels of padding. Example with C.DEVICE_WIDTH 480 (joint 24) and a
		// 100-pixel label: inner is 108, so a middle item is 108+48=156 wide, a right item
		// 108+24+20=152, and the others 132, each plus marginLeft.
		innerWidth = (int) paint.measureText(this.text) + 6 + 2;
		
		if (type == TYPE_MIDDLE) {
			width = innerWidth + jointWidth * 2;
		} else if (type == TYPE_RIGHT) {
			width = innerWidth + jointWidth + 20;
		} else {
			width = innerWidth + jointWidth;
		}
		width += marginLeft;
		
		// アイコン付きの場合、アイコン幅を含める
		if (type == TYPE_MAP) {
			// Icon types first take the plain branch above. They then add the same icon slot (50
			// of 480 reference units, 50 pixels at width 480) to both the inner and the total
			// width.
			innerWidth += C.DEVICE_WIDTH * 50 / 480;
			width += C.DEVICE_WIDTH * 50 / 480;
			icon = C.loadBitmap(con, R.drawable.a_top_ic_map_white);
		} else if (type == TYPE_CALENDAR) {
			innerWidth += C.DEVICE_WIDTH * 50 / 480;
			width += C.DEVICE_WIDTH * 50 / 480;
			icon = C.loadBitmap(con, R.drawable.a_top_ic_cal_white);
		} else if (type == TYPE_MARKET) {
            innerWidth += C.DEVICE_WIDTH * 50 / 480;
            width += C.DEVICE_WIDTH * 50 / 480;
            icon = C.loadBitmap(con, R.drawable.a_top_ic_shop_white);
        }
		
		// The width is fixed here for good; the height comes from C.bitmapScale applied to the
		// current TopicHeight.
		view.setLayoutParams(new FrameLayout.LayoutParams(width, C.bitmapScale(TopicHeight)));
	}
	
	public void setOnclickListner(View.OnClickListener con) {
		view.setOnClickListener(con);
	}
	
	public int getWidth() {
		return width;
	}
	
	/**
	 * Left and icon types return innerWidth unchanged. Middle and right items add one joint width,
	 * so the 108-pixel middle example reports 132.
	 */
	public int getInnerWidth() {
		if (type == TYPE_LEFT || type == TYPE_MAP || type == TYPE_CALENDAR || type == TYPE_MARKET) {
			return innerWidth;
		}
		return innerWidth + jointWidth;
	}
	
	public String getColor() {
		return color;
	}
	
	public String getText() {
		return text;
	}
	
	public View getView() {
		return view;
	}
	
	/**
	 * 特集リンクし表示対象
	 * @param contentsView
	 */
	public void setContentsView(View contentsView) {
		this.contentsView = contentsView;
	}
	
	/**
	 * 特集リンクに表示対象取得
	 * @return
	 */
	public View getContentsView() {
		return contentsView;
	}
	
	/**
	 * 特集リンクか？
	 * @param flag
	 */
	public void setContentsFlag(boolean flag) {
		contentsFlag = flag;
	}
	
	public boolean isContents() {
		return contentsFlag;
	}
	
	/**
	 * カスタム詳細
	 * @param flag
	 */
	public void setCustomDetailFlag(boolean flag) {
		customDetailFlag = flag;
	}
	
	public boolean isCustomDetail() {
		return customDetailFlag;
	}
	
	/**
	 * カテゴリ別スタンプラリー対応
	 * @param flag
	 */
	public void setStamprallyFlag(boolean flag) {
		stamprallyFlag = flag;
	}
	
	public boolean isStamprally() {
		return stamprallyFlag;
	}

	public ViewGroup.LayoutParams getLayoutParams() {
		return view.getLayoutParams();
	}

	public static class TopicListData {
		public int backColor;
		public String text;
		public int type;
	}
	
	/**
	 * トピクスリスト書きのView
	 */
	private class TopicListItemView extends View {
		
		public TopicListItemView(Context con) {
			super(con);
		}
		
		@Override
		public void onDraw(Canvas c) {
			super.onDraw(c);
			
			paint.setColor(Color.WHITE);
			
			// メッセージ表示のX座標計算
			int w;
			// Left items center the label in the inner area after the margin, and middle and right
			// items skip one joint first. Icon types center on the label width alone (not the
			// innerWidth that includes the icon), starting after the margin and the icon slot.
			if (type == TYPE_LEFT) {
				w = marginLeft + innerWidth / 2;
			} else if (type == TYPE_MAP || type == TYPE_CALENDAR || type == TYPE_MARKET) {
				// アイコン付きはアイコンこみでセンタリング
				w = marginLeft + C.DEVICE_WIDTH * 50 / 480
						+ ((int) paint.measureText(text) + 6 + 2) / 2;
			} else {
				w = marginLeft + jointWidth + innerWidth / 2;
			}
			
			// メッセージを独自にセンタリング
			float x = w;
			// Ascent is negative, so subtracting half of ascent plus descent moves the baseline
			// down until the glyph box sits around the view's vertical middle.
			float y = getHeight() / 2;
			Paint.FontMetrics fm = paint.getFontMetrics();
			float fontTotalHeight = fm.ascent + fm.descent;
			x -= paint.measureText(text) / 2;
			y -= fontTotalHeight / 2;
			c.drawText(text, x, y, paint);
			
			if (icon != null) {
				// The whole bitmap is scaled into a box at the left edge, 5/6 of the item height
				// wide and running from 1/10 to 9/10 of that height. If C.bitmapScale(TopicHeight)
				// gives 60, that box spans x 0-50 and y 6-54.
				Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
				Rect dst = new Rect(
						0, 
						C.bitmapScale(TopicHeight) / 10, 
						C.bitmapScale(TopicHeight) * 5 / 6, 
						C.bitmapScale(TopicHeight) * 9 / 10
						);
				c.drawBitmap(icon, src, dst, null);
			}
		}
	}
}
