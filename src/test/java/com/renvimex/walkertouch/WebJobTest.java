package com.renvimex.walkertouch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The web screens: the content router, the in-app browser pages, the Guide tab, the emergency page. */
public class WebJobTest extends AppTestBase {
	private static final String SERVER = "https://api.service.example";
	private static final String GUIDE = SERVER + "/files/guide.html";
	private static final String EMERGENCY = SERVER + "/files/emergency.html";	// the server's SYSTEM/URLS/EMERGENCY

	private ContentsActivity openWeb(String link) {
		return (ContentsActivity)deliver(linkIntent(link));
	}

	private static String webLink(String page) {
		return "zeekwatmm://web?page=" + Uri.encode(page);
	}

	/** The intent the app last handed to another app (or to itself), taken off the list. */
	private Intent handedOut() {
		return shadowOf(app).getNextStartedActivity();
	}

	// A zeekwatmm://web link opens the in-app content screen on its page; the router strips its own
	// flags (_zkid_, _zkad_) and adds the device's model, uuid and app version for the app's server.
	@Test
	public void webLinkOpensTheContentsScreenOnThatPage() {
		startApp();
		closeDialogs();
		ContentsActivity screen = openWeb(webLink(SERVER + "/news/page?a=1&_zkid_=1&_zkad_=1"));
		Uri url = Uri.parse(screen._webView.getUrl());
		assertEquals(SERVER + "/news/page", url.buildUpon().clearQuery().build().toString());
		assertEquals("[a, model, uuid, appver]", url.getQueryParameterNames().toString());
		assertEquals(MyApplication.getUUID(), url.getQueryParameter("uuid"));
		assertEquals("1(1.0.0)", url.getQueryParameter("appver"));
	}

	// The router's rules: a relative address is on the content server; data files (.html …) get no device
	// parameters; _zkext_=1 hands the page to the browser; an asset .zip that the app lacks opens nothing; a file
	// outside the assets opens as it is.
	@Test
	public void routerRules() {
		startApp();
		closeDialogs();
		ContentsActivity screen = openWeb(webLink("news/page"));
		assertTrue(screen._webView.getUrl().startsWith(MyApplication.getServerUrl(MyApplication.SERVER_CONTENTS) + "news/page?model="));
		assertEquals(R.anim.translate_right_in2, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
		assertEquals(GUIDE, openWeb(webLink(GUIDE))._webView.getUrl());

		controller.newIntent(linkIntent(webLink(SERVER + "/news/page?a=1&_zkext_=1")));
		settle();
		Intent browser = handedOut();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(SERVER + "/news/page?a=1", browser.getDataString());

		controller.newIntent(linkIntent(webLink("file:///android_asset/game.zip")));
		settle();
		assertNull(handedOut());
		assertEquals("file:/sdcard/guide.html", openWeb(webLink("file:/sdcard/guide.html"))._webView.getUrl());
	}

	// The content screen's toolbar menu goes back and forward through the pages followed, reloads,
	// and opens the page in the browser (offered when the link says vib=1).
	@Test
	public void contentsToolbarNavigatesReloadsAndOpensInBrowser() {
		startApp();
		closeDialogs();
		ContentsActivity screen = openWeb("zeekwatmm://web?vib=1&page=" + Uri.encode(GUIDE));
		WebView web = screen._webView;
		ShadowWebView page = shadowOf(web);
		String info = SERVER + "/files/info.html";
		assertFalse("the page follows its own link", page.getWebViewClient().shouldOverrideUrlLoading(web, info));
		page.pushEntryToHistory(GUIDE);
		page.pushEntryToHistory(info);

		Menu menu = openMenu(screen);
		assertFalse(menu.findItem(R.id.webview_next_button).isEnabled());
		select(menu, R.id.webview_prev_button);
		assertEquals(1, page.getGoBackInvocations());
		select(openMenu(screen), R.id.webview_next_button);
		assertEquals(1, page.getGoForwardInvocations());
		select(openMenu(screen), R.id.webview_reload_button);
		assertEquals(1, page.getReloadInvocations());
		select(openMenu(screen), R.id.webview_on_browser);
		assertEquals(GUIDE, handedOut().getDataString());
	}

	private Menu openMenu(Activity screen) {
		screen.findViewById(R.id.main_title_option_button).performClick();
		return ShadowPopupMenu.getLatestPopupMenu().getMenu();
	}

	private static void select(Menu menu, int id) {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		assertTrue(menu.findItem(id).isEnabled());
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(id));
	}

	// The app's server gets the device's uuid as a cookie (other hosts don't); a page keeps its data
	// through backup_storage / restore_storage links, handed back to the page's callback.
	@Test
	public void contentPagesGetTheApiCookieAndKeepTheirData() {
		startApp();
		closeDialogs();
		ContentsActivity screen = openWeb(webLink(GUIDE));
		assertTrue(CookieManager.getInstance().getCookie(SERVER).contains("uuid=" + MyApplication.getUUID()));
		openWeb(webLink("https://elsewhere.example/page"));
		assertNull(CookieManager.getInstance().getCookie("https://elsewhere.example/"));

		WebView web = screen._webView;
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(web, "zeekwatmm://backup_storage?id=quiz&d=" + Uri.encode("{\"score\":3}")));
		assertTrue(client.shouldOverrideUrlLoading(web, "zeekwatmm://restore_storage?id=quiz&cb=game.restore"));
		assertEquals("game.restore(\"{\\\"score\\\":3}\");", shadowOf(web).getLastEvaluatedJavascript());
		assertTrue(client.shouldOverrideUrlLoading(web, "zeekwatmm://backup_storage?id=note&d=" + Uri.encode("line 1\nline 2")));
		assertTrue(client.shouldOverrideUrlLoading(web, "zeekwatmm://restore_storage?id=note&cb=game.restore"));
		assertEquals("game.restore(\"line 1\\nline 2\");", shadowOf(web).getLastEvaluatedJavascript());
		client.shouldOverrideUrlLoading(web, "zeekwatmm://restore_storage?id=other");
		assertEquals("__zk_restore_storage__(null);", shadowOf(web).getLastEvaluatedJavascript());
	}

	// A page's file field opens the chooser for images; the image picked goes back to the page.
	@Test
	public void pageFileChooserHandsBackThePickedImage() {
		startApp();
		closeDialogs();
		ContentsActivity screen = openWeb(webLink(GUIDE));
		Uri[][] picked = { null };
		shadowOf(screen._webView).getWebChromeClient().onShowFileChooser(screen._webView, v -> picked[0] = v, null);
		ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		assertEquals("image/*", ((Intent)chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		Uri image = Uri.parse("content://media/external/images/media/7");
		shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
		assertArrayEquals(new Uri[] { image }, picked[0]);
	}

	/** A webcontents page whose address carries the Crosswalk mode under the empty name that the router reads. */
	private XWalkActivity openCrosswalk() {
		startApp();
		closeDialogs();
		return (XWalkActivity)deliver(linkIntent(webLink(GUIDE + "?=1")));
	}

	// On the Crosswalk screen, with the Unicode font chosen (the server's SYSTEM/FONT), a page title in
	// Zawgyi shows converted to Unicode.
	@Test
	public void crosswalkScreenShowsAZawgyiTitleInUnicode() {
		XWalkActivity screen = openCrosswalk();
		assertEquals(GUIDE, screen.topUrl);
		WebView web = (WebView)screen._webView.getChildAt(0);
		// Robolectric's WebView answers getTitle with its last history entry
		shadowOf(web).pushEntryToHistory("\u101c\u1030\u1094\u1021\u1001\u103c\u1004\u1037\u1039\u1021\u1031\u101b\u1038");
		shadowOf(web).getWebViewClient().onPageFinished(web, GUIDE);
		assertNotNull(findText(screen.findViewById(R.id.title_center_layout),
				"\u101c\u1030\u1037\u1021\u1001\u103d\u1004\u1037\u103a\u1021\u101b\u1031\u1038"));
	}

	// On the Crosswalk screen, the page's share definition (reported by an _share_: alert) adds the share
	// button, a plain address removes it; _log_: alerts are only logged; any other alert is shown.
	@Test
	public void crosswalkPageAlertsSetTheShareButtonAndLog() {
		XWalkActivity screen = openCrosswalk();
		WebView web = (WebView)screen._webView.getChildAt(0);
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		assertTrue(chrome.onJsAlert(web, GUIDE, "_share_:share://twitter?txt=Guide&url=" + Uri.encode(GUIDE), result()));
		assertNotNull(screen.findViewById(R.id.main_title_share_button));
		Dialog before = ShadowDialog.getLatestDialog();
		assertTrue(chrome.onJsAlert(web, GUIDE, "_log_:loaded", result()));
		assertSame(before, ShadowDialog.getLatestDialog());
		assertTrue(chrome.onJsAlert(web, GUIDE, "_share_:" + GUIDE, result()));
		assertNull(screen.findViewById(R.id.main_title_share_button));
		assertTrue(chrome.onJsAlert(web, GUIDE, "Closed on Mondays", result()));
		assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Closed on Mondays"));
	}

	private static JsResult result() {
		JsResult.ResultReceiver receiver = r -> { };
		return ReflectionHelpers.callConstructor(JsResult.class, ClassParameter.from(JsResult.ResultReceiver.class, receiver));
	}

	// The server's web-type category (Guide) shows its page in the tab, which keeps the keys typed on it; http(s)
	// links open the content screen (lob=1: the browser), mailto goes to the mail app, zeekwatmm links run in the app.
	@Test
	public void guideTabShowsTheServersPageAndRoutesItsLinks() {
		startApp();
		closeDialogs();
		View label = findText(main.getWindow().getDecorView(), "Guide");
		while (!label.isClickable()) {
			label = (View)label.getParent();
		}
		label.performClick();
		settle();
		WebView web = shownViews(top().getWindow().getDecorView(), WebView.class).get(0);
		assertEquals(GUIDE, web.getUrl());
		new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A).dispatch(web, null, null);	// as the view system hands it on
		assertNull("no exit dialog", shownDialog());
		WebViewClient client = shadowOf(web).getWebViewClient();

		String info = SERVER + "/files/info.html?page=support";
		assertTrue(client.shouldOverrideUrlLoading(web, info));
		assertEquals(info, ((ContentsActivity)openStarted())._webView.getUrl());
		assertTrue(client.shouldOverrideUrlLoading(web, info + "&lob=1"));
		assertEquals(info, handedOut().getDataString());
		assertTrue(client.shouldOverrideUrlLoading(web, "mailto:guide@service.example"));
		assertEquals("mailto:guide@service.example", handedOut().getDataString());
		assertTrue(client.shouldOverrideUrlLoading(web, "zeekwatmm://weather"));
		settle();
		assertFalse(shownViews(main.getWindow().getDecorView(), WeatherWeeklyView.class).isEmpty());
	}

	// The SOS button opens the server's emergency page; when it can't be had, the bundled one shows.
	@Test
	public void sosButtonOpensTheEmergencyPage() {
		startApp();
		closeDialogs();
		tapBottomBar("緊急情報");
		ContentsActivity screen = (ContentsActivity)openStarted();
		WebView web = screen._webView;
		assertEquals(EMERGENCY, web.getUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, EMERGENCY, null);
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no network", EMERGENCY);
		assertEquals("file:///android_asset/emergency.html", web.getUrl());
	}
}
