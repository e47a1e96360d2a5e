/*
 * An Activity subclass with no members, adding nothing to Activity.
 */
package com.renvimex.walkertouch;

import android.app.Activity;

public class DummyActivity extends Activity {

}
