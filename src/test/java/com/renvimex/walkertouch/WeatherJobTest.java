package com.renvimex.walkertouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Weather: the weekly forecast of my area, the national list, an area's list, choosing my area. */
public class WeatherJobTest extends AppTestBase {

	private TextView text(String text) {
		return findText(main.getWindow().getDecorView(), text);
	}

	// zeekwatmm://weather shows my area's week; from there the national list, a region's areas and another
	// area's week; registering that area saves it, and the top page's weather (and the link) follow it.
	@Test
	public void weatherLinkNationalListAndChoosingMyArea() {
		startApp();
		closeDialogs();
		assertEquals(WeatherManager.defaultArea, PreferenceManager.getWeatherArea());
		deliver(linkIntent("zeekwatmm://weather"));
		assertNotNull("my area's week", text("Old town"));
		assertFalse("already my area", text("マイエリアに登録").isEnabled());

		tap("全国の天気");
		assertNotNull("a region", text("River and hills"));
		tap("Riverside");
		tap("Hillside");
		assertNotNull(text("Thunderstorm"));	// the weekly forecast of the area
		assertTrue(text("マイエリアに登録").isEnabled());
		tap("マイエリアに登録");
		assertEquals("1302439", PreferenceManager.getWeatherArea());
		assertEquals("Hillsideをマイエリアに登録しました", ShadowToast.getTextOfLatestToast());
		assertFalse(text("マイエリアに登録").isEnabled());
		assertEquals("the top page's weather", "Hillside", TopPageActivity.weatherData.item.areaName);

		for (int i = 0; i < 4; i++) {
			tap("戻る");
		}
		assertTrue("home", top().findViewById(R.id.home_content_view).isShown());
		deliver(linkIntent("zeekwatmm://weather"));
		assertNotNull(text("Hillside"));
		assertFalse(text("マイエリアに登録").isEnabled());
	}
}
