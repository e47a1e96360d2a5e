package com.renvimex.walkertouch;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

// Robolectric's ShadowViewAnimator keeps its own displayed index, which doesn't wrap as Android's does (TopFlipper then shows its empty page): let ViewAnimator's own code run.
@Implements(ViewAnimator.class)
public class ShadowAndroidViewAnimator extends ShadowViewGroup {
}
