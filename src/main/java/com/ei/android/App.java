/*
 * Keeps the running Application in a static field that onCreate sets, so getInstance returns null
 * until the application's onCreate has run.
 */
package com.ei.android;

import android.app.Application;

/**
 * The application object. Classes without a context of their own (managers, parsers, adapters,
 * fragments) reach the resources and preferences through getInstance().
 */
public class App extends Application {

	private static App instance;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
