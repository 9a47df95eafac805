/*
 * Gives every screen test a freshly reset ContentServer, a cleared SettingsPreferencesManager
 * singleton and a null RegisterActivity.USER_NAME, so no state carries over between tests in one
 * JVM. Subclasses sign in, build activities and then sync with the app's background threads
 * through waitFor, which the other helpers also use. holdBackgroundWork lets a test catch a screen
 * mid-load. leaveWhileLoading and recycledRowDropsItsThumbnail are shared checks that several
 * screens must pass.
 */
package com.ei.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.ei.android.core.SettingsPreferencesManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.ContentServer;

/**
 * Runs the app under Robolectric against the server replacement, which starts once per JVM and is
 * reset before every test, as is the app's process-wide state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static final String USER = "reader@example.com";
	protected static final String PASSWORD = "secret1";

	protected ContentServer server;

	@Before
	public void startServer() throws Exception {
		// start runs before every test; reset then clears grants, requests and mail left by the
		// previous test.
		server = ContentServer.start();
		server.reset();
		// Nulling the static singleton by reflection makes the next getInstance build a new
		// manager over this test's preferences. Renaming that field makes every test fail here
		// with NoSuchFieldException.
		Field field = SettingsPreferencesManager.class.getDeclaredField("preferencesManager");
		field.setAccessible(true);
		field.set(null, null);
		RegisterActivity.USER_NAME = null;
	}

	protected SettingsPreferencesManager settings() {
		return SettingsPreferencesManager.getInstance(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
	}

	/** Holds every AsyncTask's background work back until the test runs it. */
	protected static List<Runnable> holdBackgroundWork() {
		List<Runnable> held = new ArrayList<Runnable>();
		// The executor only appends each task's runnable to the list, so no background work runs
		// until the test calls run on an element.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	/** Leaves the screen while its loading is held back: its progress dialog must close with it. */
	protected static void leaveWhileLoading(Class<? extends Activity> screen, Intent intent) throws Exception {
		holdBackgroundWork();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
		// The held-back load never finishes, so the dialog stays up until the controller tears the
		// screen down.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog loading = ShadowDialog.getLatestDialog();
		controller.pause().stop().destroy();
		assertFalse(loading.isShowing());
	}

	/** Waits for the row's thumbnail, binds an article without one into the row: the image must go. */
	protected static void recycledRowDropsItsThumbnail(View row, Runnable rebind) throws Exception {
		ImageView thumbnail = (ImageView) row.findViewById(R.id.img_article);
		waitFor(() -> thumbnail.getDrawable() != null);
		rebind.run();
		assertNull(thumbnail.getDrawable());
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The wait gives up after 15 seconds of wall time. Each round drains the main looper
		// first, so callbacks posted by finished background work run before the condition is
		// checked. It then sleeps 20 ms to let worker threads progress.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not met in time");
	}
}
