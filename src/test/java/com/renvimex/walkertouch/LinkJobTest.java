package com.renvimex.walkertouch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The zeekwatmm:// link hosts whose screens no other test opens (web: WebJobTest). */
public class LinkJobTest extends AppTestBase {
	private static final String SERVER = "https://api.service.example";

	/** Hands the intent to the running app; returns what the app then started (another app's screen, or its own). */
	private Intent open(Intent intent) {
		controller.newIntent(intent);
		settle();
		return shadowOf(app).getNextStartedActivity();
	}

	// top shows that tab, even past a category with no tab id; map, facebook, gallery (the first one it names) and
	// browser hand over to those apps; emergency opens the emergency page; an https address (a push message's link,
	// tapped) goes to the browser too.
	@Test
	public void linkHostsOpenTheirScreens() {
		startApp();
		closeDialogs();
		List<TopPageActivity.CategoryData> categories = ReflectionHelpers.getStaticField(TopPageActivity.class, "categoryList");
		categories.get(0).tabName = null;	// as a category without TAB_ID reads
		deliver(linkIntent("zeekwatmm://top?page=news"));
		assertEquals("the News tab", 1, (int)ReflectionHelpers.getField(top(), "_currentCategoryPage"));

		Intent map = open(linkIntent("zeekwatmm://map"));
		assertEquals(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.driveabout.app.NavigationActivity"),
				map.getComponent());
		Intent emergency = open(linkIntent("zeekwatmm://emergency"));
		assertEquals(ContentsActivity.class.getName(), emergency.getComponent().getClassName());
		assertEquals(SERVER + "/files/emergency.html", emergency.getStringExtra("url"));
		assertEquals(SERVER + "/files/info.html?page=facebook", open(linkIntent("zeekwatmm://facebook")).getDataString());
		assertEquals("com.android.gallery3d", open(linkIntent("zeekwatmm://gallery")).getComponent().getPackageName());

		String page = SERVER + "/files/info.html?page=terms";
		Intent browser = open(linkIntent("zeekwatmm://browser?page=" + Uri.encode(page)));
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(page, browser.getDataString());
		Intent pushTap = new Intent(app, MainTabActivity.class).setAction(Intent.ACTION_VIEW).setData(Uri.parse(page));
		assertEquals(page, open(pushTap).getDataString());
	}

	// With neither of the gallery apps that the app names on the phone, zeekwatmm://gallery hands the media
	// store's images to whichever app views them.
	@Test
	public void galleryLinkFallsBackToAnyImageViewer() {
		ComponentName photos = new ComponentName("com.example.photos", "com.example.photos.View");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("content");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(photos);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(photos, filter);
		startApp();
		closeDialogs();
		shadowOf(app).checkActivities(true);
		Intent started = open(linkIntent("zeekwatmm://gallery"));
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, started.getData());
	}
}
