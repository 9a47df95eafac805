/*
 * Resolves the launcher activity through the package manager rather than naming it, builds it,
 * then moves the main looper three seconds of fake time ahead and builds whatever activity the
 * first one started, with that same intent. Both screens are printed by a recursive walk over the
 * content view that lists only visible text views.
 */
package com.ei.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ContentServer;

/**
 * The app's start (see the README), not a test: starts the server replacement, launches the
 * manifest's launcher activity, lets the splash run and prints the screen that then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ContentServer.start();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) throws if the manifest has no launcher activity for this package. If there are
		// several, the first one the package manager returns is used.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> first = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(first).setup().get();
		print(splash);
		// Robolectric's main looper is paused, so delayed posts such as a splash timer run only
		// when the clock is moved ahead. If nothing has started an activity by then, next is null
		// and getComponent throws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		print(screen);
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
	}

	/**
	 * A view that is not visible is skipped along with all its children. Any TextView, buttons and
	 * edit fields included, is printed as a leaf, so the indent never deepens.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty EditText shows its hint in brackets instead: an empty field with the hint
			// Email prints as EditText [Email]. Any other text view prints its text in quotes,
			// even when that text is empty.
			String shown = text.getText().length() > 0 || !(view instanceof EditText) ? "\"" + text.getText() + "\""
					: "[" + text.getHint() + "]";
			System.out.println(indent + view.getClass().getSimpleName() + " " + shown);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
