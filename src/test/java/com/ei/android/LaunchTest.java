package com.ei.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTestCase {

	@Test
	public void splashOpensLoginAndSendsTheReadLog() throws Exception {
		settings().addArticleIdToLog(7);
		settings().addArticleIdToLog(2);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();

		waitFor(() -> settings().getStringArticlesIdsToLog().isEmpty());
		assertEquals(1, server.readCount(7));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
