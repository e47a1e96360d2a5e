package com.renvimex.walkertouch;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;

// Robolectric's ShadowActivityGroup answers getCurrentActivity() from a field nothing sets, so MainTabActivity's header and tab callbacks get null: answer the LocalActivityManager's current activity, as Android does.
@Implements(ActivityGroup.class)
public class ShadowTabActivityGroup extends ShadowActivityGroup {
	@RealObject
	private ActivityGroup _group;

	@Implementation
	@Override
	protected Activity getCurrentActivity() {
		return _group.getLocalActivityManager().getCurrentActivity();
	}
}
