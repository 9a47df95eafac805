package com.ei.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.ei.android.core.SettingsPreferencesManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		server = ContentServer.start();
		server.reset();
		Field field = SettingsPreferencesManager.class.getDeclaredField("preferencesManager");
		field.setAccessible(true);
		field.set(null, null);
		RegisterActivity.USER_NAME = null;
	}

	protected SettingsPreferencesManager settings() {
		return SettingsPreferencesManager.getInstance(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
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
