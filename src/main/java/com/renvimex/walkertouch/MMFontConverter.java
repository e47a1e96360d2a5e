/*
 * Decides whether Myanmar text is Zawgyi-encoded and converts Zawgyi to Unicode with
 * myanmar-tools. The detector and the transliterator are each built on first use and kept in
 * static fields, and synchronized methods guard that lazy creation.
 */
package com.renvimex.walkertouch;

import com.google.myanmartools.TransliterateZ2U;
import com.google.myanmartools.ZawgyiDetector;

//
// ミャンマー語の Zawgyi エンコード文字列の判定と Unicode への変換（myanmar-tools）
//
public class MMFontConverter {

	// この確率以上なら Zawgyi とみなす（myanmar-tools の推奨値）
	private static final double ZAWGYI_THRESHOLD = 0.95;

	private static ZawgyiDetector _detector = null;
	private static TransliterateZ2U _z2u = null;

	// ミャンマー文字を含まない文字列は -Infinity になるので Zawgyi ではない
	public static synchronized boolean isZawgyi(String text) {
		if (_detector == null) {
			_detector = new ZawgyiDetector();
		}
		// The comparison is inclusive, so a probability of exactly 0.95 counts as Zawgyi.
		return _detector.getZawgyiProbability(text) >= ZAWGYI_THRESHOLD;
	}

	public static synchronized String zawgyiToUni(String text) {
		if (_z2u == null) {
			_z2u = new TransliterateZ2U("Zawgyi to Unicode");
		}
		return _z2u.convert(text);
	}
}
