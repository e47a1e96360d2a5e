package com.renvimex.walkertouch;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** The user's steps through lists and detail pages on the top page: find what is shown, tap it, scroll a list. */
public abstract class ListDetailSteps extends AppTestBase {

	/**
	 * A custom detail's picture carousel runs its task until the user leaves the page (customParamRelease cancels
	 * it); a test that ends on such a page leaves it the same way, so the task holds no thread into later tests.
	 */
	@After
	public void leaveCustomDetail() {
		if (main != null && top() != null) {
			ReflectionHelpers.callInstanceMethod(top(), "customParamRelease");
		}
	}

	/** From the start, the user searches for the lantern festival and opens it from the results. */
	protected void openLanternFestival() {
		startApp();
		closeDialogs();
		deliver(linkIntent("zeekwatmm://search?query=lantern"));
		press("Lantern festival");
	}

	/** On the lantern festival's page the user follows its banner to the City walk and picks "Old town". */
	protected void openCityWalkOldTown() {
		pressView(top().findViewById(R.id.clickView));
		press("Old town");
	}

	/** From the start, the user searches for the City walk and opens its special page from the results. */
	protected void openCityWalk() {
		startApp();
		closeDialogs();
		deliver(linkIntent("city walk"));
		tap("City walk");
	}

	/** On a detail the user opens the command bar and taps its share button. */
	protected void pressShare() {
		pressView(withBackground(R.drawable.command_bar));
		pressView(withBackground(R.drawable.icon_share_selector));
	}

	/** The shown dialog says the content is for the paid version; the user cancels it. */
	protected void assertPaidDialogAndCancel() {
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(findText(dialog.getWindow().getDecorView(), "このコンテンツは有料版でお楽しみ頂けます。"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();	// キャンセル
		idle(300);
	}

	/** The user's phone has this app, whose activity takes what is shared as plain text (ACTION_SEND). */
	protected void installSharingApp(ComponentName activity) {
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			send.addDataType("text/plain");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new AssertionError(e);
		}
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, send);
	}

	/** The text a view shows: a TextView's, or the lines the app's own text views draw. */
	protected static String textOf(View v) {
		if (v instanceof TextView) {
			return ((TextView)v).getText().toString();
		} else if (v instanceof EllipsizingTextView) {
			StringBuilder sb = new StringBuilder();
			String[] lines = ReflectionHelpers.getField(v, "textArray");
			for (int i = 0; lines != null && i < lines.length && lines[i] != null; i++) {
				sb.append(lines[i]);
			}
			return sb.toString();
		} else if (v instanceof TopPageActivity.MiddleCategoryTextView) {
			TopPageActivity.CategoryTextData d = ((TopPageActivity.MiddleCategoryTextView)v).textData;
			return d == null ? "" : d.topText + d.firstText + (d.secontText == null ? "" : d.secontText);
		} else if (v instanceof TopPageActivity.MultiLineTextView) {
			return ReflectionHelpers.getField(v, "text");
		}
		return "";
	}

	/** The first shown view on the screen whose text, line breaks aside, is text, else the first that starts with it, or null. */
	protected View showing(String text) {
		String want = text.replace("\n", "");
		View start = null;
		for (View v : shownViews(shown.getWindow().getDecorView(), View.class)) {
			String has = textOf(v).replace("\n", "");
			if (has.equals(want)) {
				return v;
			} else if (start == null && has.startsWith(want)) {
				start = v;
			}
		}
		return start;
	}

	/** The first shown view on the screen drawn with this drawable resource as its background, or null. */
	protected View withBackground(int drawable) {
		for (View v : shownViews(shown.getWindow().getDecorView(), View.class)) {
			Drawable d = v.getBackground();
			if (d != null && shadowOf(d).getCreatedFromResId() == drawable) {
				return v;
			}
		}
		return null;
	}

	/** The list on screen. */
	protected ListView list() {
		List<ListView> lists = shownViews(shown.getWindow().getDecorView(), ListView.class);
		if (lists.isEmpty()) {
			fail("no list on the screen:\n" + describe(shown));
		}
		return lists.get(0);
	}

	/**
	 * The user taps the shown text: its row in a list, the view holding it that listens for taps, or the
	 * tap area laid over it; then the app answers.
	 */
	protected void press(String text) {
		View v = showing(text);
		if (v == null) {
			fail("no \"" + text + "\" on the screen:\n" + describe(shown));
		}
		pressView(v);
	}

	protected void pressView(View v) {
		for (; v != null; v = v.getParent() instanceof View ? (View)v.getParent() : null) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>)v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				break;
			}
			if (v.hasOnClickListeners()) {
				v.performClick();
				break;
			}
			View over = overlay(v);
			if (over != null) {
				over.performClick();
				break;
			}
		}
		if (v == null) {
			fail("nothing to tap");
		}
		done();
	}

	/** A later sibling that listens for taps, laid over v in the same frame. */
	private static View overlay(View v) {
		if (!(v.getParent() instanceof ViewGroup)) {
			return null;
		}
		ViewGroup g = (ViewGroup)v.getParent();
		for (int i = g.indexOfChild(v) + 1; i < g.getChildCount(); i++) {
			View o = g.getChildAt(i);
			if (o.isShown() && o.hasOnClickListeners() && !(o instanceof ViewGroup)) {
				return o;
			}
		}
		return null;
	}

	/** The user scrolls the list to its end; a page the app loads then comes in. */
	protected void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		settle();
		idle(500);
	}

	/**
	 * The page the shown dialog's web view holds: the HTML the app wrote into it, else the URL it loads. A web view
	 * the app keeps hidden until its page has loaded is shown as the page finishes (Robolectric loads no page).
	 */
	protected static String dialogPage() {
		Dialog d = ShadowDialog.getLatestDialog();
		List<WebView> pages = views(d.getWindow().getDecorView(), WebView.class);
		if (!d.isShowing() || pages.isEmpty()) {
			fail("no page in a dialog");
		}
		WebView page = pages.get(0);
		if (!page.isShown()) {
			shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
		}
		ShadowWebView.LoadDataWithBaseURL data = shadowOf(page).getLastLoadDataWithBaseURL();
		return page.isShown() ? data != null ? data.data : page.getUrl() : null;
	}

	/** The user closes the shown dialog with back. */
	protected void closeDialog() {
		ShadowDialog.getLatestDialog().onBackPressed();
		idle(300);
	}

	/**
	 * The next activity the app started, created as the system would (without waiting for quiet: a custom
	 * detail's picture carousel keeps a task running); null when it started none of its own.
	 */
	protected Activity startedActivity() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
			return null;
		}
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Lets the app load and slide in what the last step asked for (it posts a load 200 ms after a tap). A custom
	 * detail's picture carousel keeps a background task running, so this waits for the screen, not for quiet.
	 */
	protected void done() {
		idle(300);
		waitFor("the screen to settle", () -> !TopPageActivity.scrollFlag
				&& (TopPageActivity.progressDialog == null || !TopPageActivity.progressDialog.isShowing()));
		idle(500);
	}
}
