/*
 * Keeps a three-slot typeface table indexed by FONT_AUTO, FONT_ZAWGYI and FONT_UNICODE and applies
 * it to text views, paints, view trees and dialogs. initApplication loads both typefaces from
 * assets, and loadFont then fills the table, choosing the auto slot from defaultFontFile. Until
 * both have run the slots are null, so setPaintFontMode and the two-argument setTextFontMode
 * change nothing.
 */
package com.renvimex.walkertouch;

import android.app.AlertDialog;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FONT {
    public static final int FONT_AUTO = 0;
    public static final int FONT_ZAWGYI = 1;
    public static final int FONT_UNICODE = 2;
    /**
     * Line spacing multiplier, applied with zero extra spacing whenever a table font is set on a
     * TextView.
     */
    private static float _line_spacing = 0.8f;
    private static String _zawgyi_font_name = "SmartZawgyiPro.ttf";
    private static String defaultFontFile = _zawgyi_font_name;
    private static Typeface _zawgyi_font;
    private static Typeface _padauk_font;
    private static Typeface[] _font_table = new Typeface[3];

    /**
     * Takes effect only at the next loadFont call.
     */
    public static void setDefaultFontFile(String fontFile) {
        defaultFontFile = fontFile;
    }

    public static void initApplication() {
        _zawgyi_font = Typeface.createFromAsset(C.app.getAssets(), _zawgyi_font_name);
        _padauk_font = Typeface.createFromAsset(C.app.getAssets(), "Padauk.ttf");
    }

    public static void setLineSpacing(float linspacing) {
        _line_spacing = linspacing;
    }

    public static boolean isUnicodeFont() {
        if (_font_table[FONT_AUTO] == _padauk_font)
            return true;

        return false;
    }

    public static void loadFont() {
        if (defaultFontFile.equals(_zawgyi_font_name))
            _font_table[FONT_AUTO] = _zawgyi_font;
        else
            _font_table[FONT_AUTO] = _padauk_font;
        _font_table[FONT_ZAWGYI] = _zawgyi_font;
        _font_table[FONT_UNICODE] = _padauk_font;
    }

    public static void setTextFontMode(TextView v, int mode) {
        // mode must be 0, 1 or 2, since it indexes the table directly.
        if (_font_table[mode] != null) {
            v.setTypeface(_font_table[mode]);
            v.setLineSpacing(0.0f, _line_spacing);
        }
    }

    public static void setTextFontMode(TextView v, int mode, int style) {
        if (_font_table[mode] != null) {
            v.setTypeface(_font_table[mode], style);
            v.setLineSpacing(0.0f, _line_spacing);
        } else
            v.setTypeface(Typeface.defaultFromStyle(style));
    }

    public static void setPaintFontMode(Paint v, int mode) {
        if (_font_table[mode] != null)
            v.setTypeface(_font_table[mode]);
    }

    /**
     * Walks the tree depth-first. Any TextView, subclasses included, is styled and not descended
     * into; other non-group views are skipped.
     */
    public static void setViewFontMode(View view, int mode) {
        if (view instanceof TextView) {
            setTextFontMode((TextView)view, mode);
        } else if(view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0, len = viewGroup.getChildCount(); i < len; i++) {
                setViewFontMode(viewGroup.getChildAt(i), mode);
            }
        }
    }

    public static void setDialogFontMode(AlertDialog dialog, int mode) {
        final View view = dialog.getWindow().getDecorView();
        if (view != null)
            setViewFontMode(view, mode);
    }
}
