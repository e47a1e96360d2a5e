package com.renvimex.walkertouch;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ComponentCaller;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * The host's part of the app's tests and of its start: the stub server, the launcher
 * MainTabActivity run through its startup sequence to the home page as a user would see it, and
 * small helpers to let time pass, find views, describe the screen and take screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
	protected static final long TIMEOUT_MS = 30000;

	protected Application app;
	protected ActivityController<MainTabActivity> controller;
	protected MainTabActivity main;
	/** The activity on screen: the last one the app started (see openStarted), else main. */
	protected Activity shown;
	private ShadowActivity.PermissionsRequest _answered;
	private String _data;

	/** The user's answer at the system permission prompts: "allow" unless a test sets this false ("deny"). */
	protected boolean allowAtPrompts = true;

	/** Launches MainTabActivity as the launcher does and runs the startup sequence to the home page. */
	protected MainTabActivity startApp() {
		launch();
		waitFor("the home page", () -> top() != null && top().getDataLoadEndFlag()
				&& main.findViewById(R.id.titleView).getVisibility() == View.GONE);
		settle();
		return main;
	}

	/** Launches MainTabActivity as the launcher does, with the stub server up; the startup sequence has begun. */
	protected MainTabActivity launch() {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		// Robolectric's ShadowActivity answers getParent() from its own field, null for the tabs that the
		// LocalActivityManager starts (TopPageActivity etc. cast it to MainTabActivity): hand it the parent Activity.attach set.
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityPreCreated(Activity activity, Bundle state) {
				shadowOf(activity).setParent(ReflectionHelpers.getField(activity, "mParent"));
			}
			@Override public void onActivityCreated(Activity activity, Bundle state) {}
			@Override public void onActivityStarted(Activity activity) {}
			@Override public void onActivityResumed(Activity activity) {}
			@Override public void onActivityPaused(Activity activity) {}
			@Override public void onActivityStopped(Activity activity) {}
			@Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
			@Override public void onActivityDestroyed(Activity activity) {}
		});
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(MainTabActivity.class, launcher).setup().windowFocusChanged(true);
		main = controller.get();
		shown = main;
		return main;
	}

	/**
	 * From now until the test ends the server answers from a copy of its data (under target/) in
	 * which the file name holds content, or is missing when content is null; returns that file.
	 */
	protected File serveData(String name, String content) {
		try {
			if (_data == null) {
				_data = System.getProperty("stub.server.data");
				Path from = Paths.get(_data);
				Path copy = Files.createTempDirectory(Paths.get("target"), "stub-data");
				try (Stream<Path> files = Files.walk(from)) {
					for (Path f : (Iterable<Path>)files::iterator) {
						if (!Files.isDirectory(f)) {
							Files.createDirectories(copy.resolve(from.relativize(f)).getParent());
							Files.copy(f, copy.resolve(from.relativize(f)));
						}
					}
				}
				System.setProperty("stub.server.data", copy.toAbsolutePath().toString());
			}
			Path file = Paths.get(System.getProperty("stub.server.data"), name);
			if (content == null) {
				Files.deleteIfExists(file);
			} else {
				Files.write(file, content.getBytes(StandardCharsets.UTF_8));
			}
			return file.toFile();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The server answers from its own data again. */
	@After
	public void serveOwnData() {
		if (_data != null) {
			System.setProperty("stub.server.data", _data);
			_data = null;
		}
	}

	/**
	 * The app keeps one database helper per process (a static), which would hand the next test this test's
	 * database: forget it, so that each test starts on an empty database in its own data directory, as after an install.
	 */
	@After
	public void forgetDatabase() {
		ReflectionHelpers.setStaticField(DatabaseOpenHelper.class, "_instance", null);
	}

	/** A file of the server's own data. */
	protected static String data(String name) {
		try {
			return new String(Files.readAllBytes(Paths.get(System.getProperty("stub.server.data"), name)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The intent a tap on a zeekwatmm://… link makes, or else the search assistant's intent for these words. */
	protected static Intent linkIntent(String link) {
		if (link.startsWith("zeekwatmm:")) {
			return new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
		}
		return new Intent("com.google.android.gms.actions.SEARCH_ACTION").putExtra("query", link);
	}

	/** Hands an intent to the running MainTabActivity (singleTask: onNewIntent) and lets the app answer it. */
	protected Activity deliver(Intent intent) {
		controller.newIntent(intent);
		settle();
		return openStarted();
	}

	/** Creates, as the system would, the activities of this app that the app started; returns the last (also in shown), or null. */
	protected Activity openStarted() {
		Activity last = null;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
				continue;	// the prompts, answered in allowPermissions
			}
			ComponentName c = intent.resolveActivity(app.getPackageManager());
			if (c == null || !c.getPackageName().equals(app.getPackageName())) {
				System.out.println("(the app hands to another app: " + intent + ")");
				continue;
			}
			try {
				Class<? extends Activity> type = Class.forName(c.getClassName()).asSubclass(Activity.class);
				last = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			settle();
		}
		if (last != null) {
			shown = last;
		}
		return last;
	}

	/** The user taps the shown text on the screen (as tap(View), or its row where it stands in a list), then the app answers. */
	protected void tap(String text) {
		View v = findText(shown.getWindow().getDecorView(), text);
		if (v == null) {
			fail("no \"" + text + "\" on the screen:\n" + describe(shown));
		}
		View row = v;
		while (!row.isClickable() && row.getParent() instanceof View && !(row.getParent() instanceof AbsListView)) {
			row = (View)row.getParent();
		}
		if (row.getParent() instanceof AbsListView) {
			AbsListView list = (AbsListView)row.getParent();
			list.performItemClick(row, list.getPositionForView(row), 0);
			settle();
			idle(400);
		} else {
			tap(v);
		}
		settle();
	}

	/**
	 * A finished activity's result goes back to the tab that started it for a result, as Android delivers it
	 * (ActivityGroup hands it to the tab by its id); then the app answers.
	 */
	protected void returnResult(String tab, Activity finished) {
		ShadowActivity.IntentForResult request;
		do {
			request = shadowOf(main).getNextStartedActivityForResult();
		} while (!finished.getComponentName().equals(request.intent.getComponent()));
		ReflectionHelpers.callInstanceMethod(Activity.class, main, "dispatchActivityResult",
				ReflectionHelpers.ClassParameter.from(String.class, tab),
				ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
				ReflectionHelpers.ClassParameter.from(int.class, shadowOf(finished).getResultCode()),
				ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(finished).getResultIntent()),
				ReflectionHelpers.ClassParameter.from(ComponentCaller.class, null),
				ReflectionHelpers.ClassParameter.from(String.class, "ACTIVITY_RESULT"));
		if (shown == finished) {
			shown = main;
		}
		settle();
		idle(1000);
		settle();
	}

	/** The user closes each shown dialog: with its negative button ("cancel") where it has one, else with back. */
	protected void closeDialogs() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				View cancel = d instanceof AlertDialog ? ((AlertDialog)d).getButton(AlertDialog.BUTTON_NEGATIVE) : null;
				if (cancel != null && cancel.isShown()) {
					cancel.performClick();
				} else {
					d.onBackPressed();
				}
			}
		}
		settle();
	}

	/** Lets the app work until no background task has run for a second of its time. */
	protected void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor)AsyncTask.THREAD_POOL_EXECUTOR;
		int[] quiet = { 0 };
		waitFor("the background tasks", () -> (quiet[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet[0] + 1 : 0) >= 10);
	}

	/** Advances the main looper by ms of the app's time, in steps between which background answers come in. */
	protected void idle(long ms) {
		for (long t = 0; t < ms; t += 100) {
			step();
		}
	}

	/** Lets time pass until the condition holds, answering permission prompts with "allow"; fails after TIMEOUT_MS. */
	protected void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			step();
		}
	}

	private void step() {
		allowPermissions();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
	}

	/** The user taps "allow" (or "deny", see allowAtPrompts) at a pending system permission prompt; the answer comes back as Android sends it. */
	private void allowPermissions() {
		if (main == null) {
			return;
		}
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		if (request == null || request == _answered) {
			return;
		}
		_answered = request;
		int[] results = new int[request.requestedPermissions.length];
		if (allowAtPrompts) {
			shadowOf(app).grantPermissions(request.requestedPermissions);
		}
		Arrays.fill(results, allowAtPrompts ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		Intent answer = new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
		shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
	}

	/** The user taps the bottom bar's button above this label. */
	protected void tapBottomBar(String label) {
		tap(((ViewGroup)findText(main.getWindow().getDecorView(), label).getParent()).getChildAt(0));
	}

	/** The user taps the header's left button: the settings button (which opens the settings panel), or its close or back button. */
	protected void tapSettingsButton() {
		tap(clickable(MainTabActivity.headerView, TextView.class));
	}

	/** The user presses and lets go a hardware key. */
	protected void key(int code) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		settle();
	}

	/** The get effect (GetEffectActivity, started for the top page) plays to its end, a step each frame it draws; its result goes back. */
	protected void playEffect(Activity effect) {
		View screen = effect.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		for (int frame = 0; frame < 1000 && !effect.isFinishing(); frame++) {
			screen.draw(canvas);
		}
		assertTrue("the effect ends by itself", effect.isFinishing());
		returnResult("special", effect);
	}

	/** Whether a TextView on the screen of MainTabActivity (and its tabs) shows exactly this text. */
	protected boolean onScreen(String text) {
		return findText(main.getWindow().getDecorView(), text) != null;
	}

	/** The shown dialog that shows this text, or null. */
	protected static AlertDialog dialogWith(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && findText(d.getWindow().getDecorView(), text) != null) {
				return (AlertDialog)d;
			}
		}
		return null;
	}

	/** Lets time pass until a dialog shows this text; returns it. */
	protected AlertDialog waitForDialog(String text) {
		waitFor("a dialog with " + text, () -> dialogWith(text) != null);
		return dialogWith(text);
	}

	/** The dialog shown on top, or null. */
	protected static Dialog shownDialog() {
		Dialog top = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				top = d;
			}
		}
		return top;
	}

	/** The first clickable view of this type under root (root included), or null. */
	protected static <T extends View> T clickable(View root, Class<T> type) {
		if (type.isInstance(root) && root.isClickable()) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)root).getChildCount(); i++) {
				T v = clickable(((ViewGroup)root).getChildAt(i), type);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** The user taps v: the tap goes to v or its nearest clickable parent; then the app answers. */
	protected void tap(View v) {
		while (!v.isClickable()) {
			v = (View)v.getParent();
		}
		v.performClick();
		settle();
		idle(400);
	}

	/** A tab's activity in MainTabActivity's LocalActivityManager: "special" (TopPageActivity) or "calendar" (TopCalendarActivity). */
	protected Activity child(String id) {
		return main.getLocalActivityManager().getActivity(id);
	}

	protected TopPageActivity top() {
		return (TopPageActivity)child("special");
	}

	protected TopCalendarActivity calendar() {
		return (TopCalendarActivity)child("calendar");
	}

	/** Every shown TextView with text under root, in drawing order. */
	protected static List<TextView> texts(View root) {
		List<TextView> list = new ArrayList<>();
		collect(root, list);
		return list;
	}

	private static void collect(View v, List<TextView> list) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView)v).getText().length() > 0) {
			list.add((TextView)v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup)v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), list);
			}
		}
	}

	/** Every shown view of the type under root, in drawing order. */
	protected static <T extends View> List<T> shownViews(View root, Class<T> type) {
		List<T> list = new ArrayList<>();
		for (T v : views(root, type)) {
			if (v.isShown()) {
				list.add(v);
			}
		}
		return list;
	}

	/** Every view of the type under root (shown or not), in drawing order. */
	protected static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> list = new ArrayList<>();
		if (type.isInstance(root)) {
			list.add(type.cast(root));
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup)root).getChildCount(); i++) {
			list.addAll(views(((ViewGroup)root).getChildAt(i), type));
		}
		return list;
	}

	/** The first shown TextView under root whose text is text, or null. */
	protected static TextView findText(View root, String text) {
		for (TextView v : texts(root)) {
			if (v.getText().toString().equals(text)) {
				return v;
			}
		}
		return null;
	}

	/** What the activity's window and its shown dialogs show: the app's own views, lists, web pages, coloured panels and texts, as an indented outline. */
	protected static String describe(Activity activity) {
		StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
		outline(activity.getWindow().getDecorView(), 1, sb);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				sb.append("Dialog\n");
				outline(d.getWindow().getDecorView(), 1, sb);
			}
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			sb.append("Toast \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
		}
		return sb.toString();
	}

	private static void outline(View v, int depth, StringBuilder sb) {
		String line = null;
		String name = v.getClass().getSimpleName();
		View parent = v.getParent() instanceof View ? (View)v.getParent() : v;
		if (!v.isShown()) {
			return;
		} else if (v instanceof WebView) {
			line = name + " " + ((WebView)v).getUrl();	// Robolectric's WebView shows no page
		} else if (!v.getGlobalVisibleRect(new Rect())) {
			return;
		} else if (v instanceof TextView && ((TextView)v).getText().length() > 0) {
			line = "\"" + ((TextView)v).getText().toString().replace("\n", "\\n") + "\""
					+ (v instanceof EditText || v.isClickable() ? " (" + name + ")" : "");
		} else if (v.getClass().getName().startsWith("com.renvimex.") || v instanceof AbsListView || v instanceof ScrollView) {
			line = name + " " + v.getWidth() + "x" + v.getHeight();
		} else if (v.getBackground() instanceof ColorDrawable && ((ColorDrawable)v.getBackground()).getAlpha() > 0
				&& v.getWidth() * v.getHeight() < parent.getWidth() * parent.getHeight()) {
			line = String.format("panel #%06x %dx%d", ((ColorDrawable)v.getBackground()).getColor() & 0xffffff, v.getWidth(), v.getHeight());
		} else if (v.isClickable()) {
			line = "button " + v.getWidth() + "x" + v.getHeight();
		}
		if (line != null) {
			for (int i = 0; i < depth; i++) {
				sb.append("  ");
			}
			sb.append(line).append('\n');
			depth++;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup)v;
			for (int i = 0; i < g.getChildCount(); i++) {
				outline(g.getChildAt(i), depth, sb);
			}
		}
	}

	/** Draws the activity's window, with its shown dialogs centred on top, to target/NAME.png. */
	protected static File screenshot(Activity activity, String name) {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			View v = d.getWindow().getDecorView();
			if (d.isShowing() && v.getWidth() > 0) {
				canvas.drawColor(0x80000000);
				canvas.save();
				canvas.translate((bitmap.getWidth() - v.getWidth()) / 2f, (bitmap.getHeight() - v.getHeight()) / 2f);
				v.draw(canvas);
				canvas.restore();
			}
		}
		File file = new File("target", name + ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return file;
	}
}
