/*
 * A relative-layout view whose run method does nothing, used here mainly as a holder for static
 * lookups. getPinResource maps a category number to a pin drawable, and getCategoryColor groups
 * the same numbers into five color bands numbered 0 to 4. POPUP_BOTTOM_MARGIN fixes how far a
 * popup sits above a pin.
 */
package com.renvimex.walkertouch;

import android.content.Context;
import android.widget.RelativeLayout;

public class GoogleMapView extends RelativeLayout implements Runnable {

	/**
	 * 作成
	 * @param context
	 */
	public GoogleMapView(Context context) {
		super(context);
	}


	/**
	 * ポップアップ位置、ピン下マージン
	 */
	static final int POPUP_BOTTOM_MARGIN = 71;

	
	/** カテゴリ番号に対応するピン画像 */
	public static int getPinResource(int category) {
		// Each listed category has its own drawable. Category 3 maps to the b02 image, and
		// categories 4 to 22 map in order to c01 through c19.
		switch(category) {
		case 1:
			return R.drawable.a_map_ic_a01;
		case 2:
			return R.drawable.a_map_ic_a02;
		case 3:
			return R.drawable.a_map_ic_b02;
		case 4:
			return R.drawable.a_map_ic_c01;
		case 5:
			return R.drawable.a_map_ic_c02;
		case 6:
			return R.drawable.a_map_ic_c03;
		case 7:
			return R.drawable.a_map_ic_c04;
		case 8:
			return R.drawable.a_map_ic_c05;
		case 9:
			return R.drawable.a_map_ic_c06;
		case 10:
			return R.drawable.a_map_ic_c07;
		case 11:
			return R.drawable.a_map_ic_c08;
		case 12:
			return R.drawable.a_map_ic_c09;
		case 13:
			return R.drawable.a_map_ic_c10;
		case 14:
			return R.drawable.a_map_ic_c11;
		case 15:
			return R.drawable.a_map_ic_c12;
		case 16:
			return R.drawable.a_map_ic_c13;
		case 17:
			return R.drawable.a_map_ic_c14;
		case 18:
			return R.drawable.a_map_ic_c15;
		case 19:
			return R.drawable.a_map_ic_c16;
		case 20:
			return R.drawable.a_map_ic_c17;
		case 21:
			return R.drawable.a_map_ic_c18;
		case 22:
			return R.drawable.a_map_ic_c19;
		case 23:
			return R.drawable.a_map_ic_d01;
		case 25:
			return R.drawable.a_map_ic_d03;
		case 26:
			return R.drawable.a_map_ic_e01;
		case 27:
			return R.drawable.a_map_ic_e02;
		case 28:
			return R.drawable.a_map_ic_e03;
		default:
			break;
		}
		// Category 24, zero, negatives and anything above 28 all fall through to the d02 pin.
		return R.drawable.a_map_ic_d02;
	}


	@Override
	public void run() {
	}
	
	/**
	 * The thresholds are checked from the highest down, so the first match wins. For example, 10
	 * gives 2, 23 to 25 give 3, 26 and above give 4, 3 gives 1, and 2 or less (including
	 * negatives) gives 0.
	 */
	public static int getCategoryColor(int ctg) {
		int c;
		if (ctg >= 26)
			c = 4;
		else if (ctg >= 23)
			c = 3;
		else if (ctg >= 4)
			c = 2;
		else if (ctg >= 3)
			c = 1;
		else
			c = 0;
		return c;
	}
}
