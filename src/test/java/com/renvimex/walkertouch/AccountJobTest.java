package com.renvimex.walkertouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign-in, points, the addpoint link, the account's own actions and its Facebook-shaped cells. */
public class AccountJobTest extends AppTestBase {
	private static final int SIGNED_IN_CELL = 0xbfe6df;	// the home page's LOGIN="1" cell (mynote_light)
	private static final int GUEST_CELL = 0x56bfac;		// its NOTLOGIN="1" cell (mynote)

	// On the first start the sign-in prompt opens the login panel; the server's login page
	// hands its token back through the web screen, and the top page is rebuilt for the signed-in user.
	@Test
	public void firstStartPromptSignsTheUserIn() throws Exception {
		startApp();
		AlertDialog prompt = (AlertDialog)shownDialog();
		assertNotNull(findText(prompt.getWindow().getDecorView(), "Get 10 points for signing in."));
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(400);
		assertTrue("the login panel", MainTabActivity.configView.isShown());
		submitLoginForm((ContentsActivity)openStarted());

		AlertDialog welcome = (AlertDialog)shownDialog();
		assertNotNull(findText(welcome.getWindow().getDecorView(), "Welcome, Walker."));
		welcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForHome();
		assertFalse("the panel closed", MainTabActivity.configView.isShown());
		assertTrue(homeColors().contains(SIGNED_IN_CELL));
		assertFalse(homeColors().contains(GUEST_CELL));
	}

	// A stored token signs in at the next start (check_login), with no prompt again.
	@Test
	public void storedTokenSignsInAtTheNextStart() throws Exception {
		startSignedIn();
		controller.pause().stop().destroy();
		startApp();
		assertEquals("ログインしました", ShadowToast.getTextOfLatestToast());
		assertNull("no second prompt", shownDialog());
		assertTrue(homeColors().contains(SIGNED_IN_CELL));
	}

	// The point button's free chance: the sponsor's ad gives its points (user_data_save,
	// add_item), shows them and opens the sponsor's page; the chance count is kept on the server.
	@Test
	public void freeChanceAdGivesPoints() throws Exception {
		startSignedIn();
		tapBottomBar("ポイント");
		View dialog = shownDialog().getWindow().getDecorView();
		assertNotNull(findText(dialog, "Look at a sponsor page\nand get points."));
		tap(clickable(dialog, AsyncImageView.class));
		assertNotNull(findText(shownDialog().getWindow().getDecorView(), "5ポイントを獲得しました！"));
		Intent sponsor = shadowOf(app).getNextStartedActivity();
		assertEquals("https://api.service.example/files/points.html?page=sponsor", sponsor.getDataString());
		assertEquals(5, points());
		tap(((AlertDialog)shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		tapBottomBar("ポイント");
		tap(clickable(shownDialog().getWindow().getDecorView(), AsyncImageView.class));
		tap(((AlertDialog)shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		tapBottomBar("ポイント");
		assertNotNull("after two ads, the treasure boxes", findText(shownDialog().getWindow().getDecorView(), "Open a treasure box!"));
	}

	// From the settings panel a signed-in user signs out, and the top page shows the guest's cells again.
	@Test
	public void settingsPanelSignsOut() throws Exception {
		startSignedIn();
		tapSettingsButton();
		tapRow("ログアウト");
		assertNotNull(findText(MainTabActivity.configView, "未ログイン"));
		tapSettingsButton();	// the same button, now "閉じる"
		waitForHome();
		assertTrue(homeColors().contains(GUEST_CELL));
		assertNull(Account.getToken());
	}

	// Deleting the account (delete_user) signs the user out; the server forgets the account, so the
	// token, were it kept, would be refused at the next start, which leaves the user signed out and says why.
	@Test
	public void settingsPanelDeletesTheAccount() throws Exception {
		startSignedIn();
		String token = Account.getToken();
		tapSettingsButton();
		tapRow("アカウントの削除");
		tap(((AlertDialog)shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		assertNotNull(findText(MainTabActivity.configView, "未ログイン"));
		assertNull(Account.getToken());
		RuntimeEnvironment.getApplication().getSharedPreferences("account", 0).edit().putString("token", token).commit();
		controller.pause().stop().destroy();
		startApp();
		assertEquals("ログインできませんでした：Not signed in.", ShadowToast.getTextOfLatestToast());
		assertTrue(homeColors().contains(GUEST_CELL));
	}

	// Signed in, the top category starts with the user's profile cell (read_profile, read_latest),
	// which opens the profile's page.
	@Test
	public void topCategoryShowsTheProfileCell() throws Exception {
		startSignedIn();
		View home = top().findViewById(R.id.home_content_view);
		TextView name = findText(home, "Walker");
		assertTrue(texts(home).get(texts(home).indexOf(name) + 1).getText().toString().startsWith("Last updated: "));
		View cell = name;
		while (clickable(cell, View.class) == null) {
			cell = (View)cell.getParent();
		}
		tap(clickable(cell, View.class));
		assertEquals("https://api.service.example/files/info.html", ((ContentsActivity)openStarted())._webView.getUrl());
	}

	// Rules of the point dialog: a serial number is checked by the server, which refuses it, and
	// the refusal is shown; the SIM charge tab opens the charge page with the phone's number.
	@Test
	public void serialIsRefusedAndSimChargeOpensItsPage() throws Exception {
		startSignedIn();
		tapBottomBar("ポイント");
		findText(shownDialog().getWindow().getDecorView(), "シリアルコードでチャージ").performClick();
		AlertDialog serial = (AlertDialog)shownDialog();
		for (int id = 1000; id <= 1003; id++) {
			((EditText)serial.findViewById(id)).setText("1234");
		}
		tap(serial.getButton(AlertDialog.BUTTON_POSITIVE));
		View refusal = shownDialog().getWindow().getDecorView();
		assertNotNull(findText(refusal, "シリアルコードエラー"));
		assertNotNull(findText(refusal, "Error: This serial number is not valid."));
		assertEquals(0, points());

		closeDialogs();
		tapBottomBar("ポイント");
		findText(shownDialog().getWindow().getDecorView(), "SIMでチャージ").performClick();
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.telephony.TelephonyManager.class)).setLine1Number("0912345678");
		View charge = shownDialog().getWindow().getDecorView();
		assertNotNull(findText(charge, "Charge by phone"));
		clickable(charge, AsyncImageView.class).performClick();
		ContentsActivity page = (ContentsActivity)openStarted();
		assertEquals("https://api.service.example/files/points.html?page=charge&tel=0912345678", page._webView.getUrl());
	}

	// A page's zeekwatmm://addpoint?point=N link adds N points for a signed-in user; signed out it adds none,
	// nor does the same link from another app, nor a point that is no number.
	@Test
	public void addPointLinkAddsPointsWhenSignedIn() throws Exception {
		startApp();
		closeDialogs();
		followPageLink("zeekwatmm://addpoint?point=7");
		signIn();
		assertEquals("nothing was added before the sign-in", 0, points());
		followPageLink("zeekwatmm://addpoint?point=7");
		assertEquals(7, points());
		deliver(linkIntent("zeekwatmm://addpoint?point=7"));
		followPageLink("zeekwatmm://addpoint?point=seven");
		assertEquals(7, points());
	}

	/** On the guide page in the content screen, the page follows this link. */
	private void followPageLink(String link) {
		WebView web = ((ContentsActivity)deliver(linkIntent("zeekwatmm://web?page=https://api.service.example/files/guide.html")))._webView;
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		settle();
	}

	// ------------------------------------------------------------------ helpers

	/** From the start (the sign-in prompt closed), the user signs in. */
	private void startSignedIn() throws Exception {
		startApp();
		closeDialogs();
		signIn();
	}

	/** Signs in as a user would from the running app: the login link, then the server's login form. */
	private void signIn() throws Exception {
		deliver(linkIntent("zeekwatmm://login"));
		submitLoginForm((ContentsActivity)shown);
		waitForHome();
	}

	/** The user sends the login page's form; the page's redirect to the app's link goes to the web screen's client. */
	private void submitLoginForm(ContentsActivity page) throws Exception {
		WebView web = page._webView;
		HttpURLConnection c = (HttpURLConnection)new URL(web.getUrl() + "?name=Walker&mode=google").openConnection();
		c.setInstanceFollowRedirects(false);
		c.setConnectTimeout(10000);
		c.setReadTimeout(10000);
		c.setRequestProperty("Connection", "close");
		String location = c.getHeaderField("Location");
		c.disconnect();
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location));
		assertTrue("the login page closes", page.isFinishing());
		settle();
		idle(400);
	}

	/** The user taps the settings panel's row with this label. */
	private void tapRow(String label) {
		tap(findText(MainTabActivity.configView, label));
	}

	/** The point balance as the app reads it from the server (get_item point/system). */
	private int points() {
		int[] balance = { -1 };
		Account.getPoint(new Account.GetPointCallback() {
			@Override
			public void onFinish(int point) {
				balance[0] = point;
			}
			@Override
			public void onFailed() {
			}
		});
		waitFor("the balance", () -> balance[0] >= 0);
		return balance[0];
	}

	private void waitForHome() {
		waitFor("the home page", () -> top().getDataLoadEndFlag() && top().findViewById(R.id.home_content_view) != null);
		settle();
		idle(400);
	}

	/** The background colours of the home page's cells, on screen or scrolled away. */
	private Set<Integer> homeColors() {
		Set<Integer> colors = new HashSet<>();
		collectColors(top().findViewById(R.id.home_content_view), colors);
		return colors;
	}

	private static void collectColors(View v, Set<Integer> colors) {
		if (v.getBackground() instanceof ColorDrawable) {
			colors.add(((ColorDrawable)v.getBackground()).getColor() & 0xffffff);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
				collectColors(((ViewGroup)v).getChildAt(i), colors);
			}
		}
	}
}
