/*
 * Keeps one ServiceLocator for the application context and builds its DatabaseController in the
 * constructor, so the controller lives as long as the instance.
 */
package com.ei.android.core;

import android.content.Context;

/**
 * Hands out the process-wide services. The only one is the DatabaseController, made on first use
 * for the application context.
 */
public class ServiceLocator {

	private static ServiceLocator instance;

	private final Context context;
	private final DatabaseController databaseController;

	private ServiceLocator(Context context) {
		this.context = context;
		databaseController = new DatabaseController(context);
	}

	public static synchronized ServiceLocator getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// Replaced when called with a different application context, so the instance always
		// matches the latest one passed in.
		if (instance == null || instance.context != appContext) {
			instance = new ServiceLocator(appContext);
		}
		return instance;
	}

	public <T> T getService(Class<T> service) {
		// Every requested type gets the same controller; Class.cast throws ClassCastException when
		// the controller is not of that type.
		return service.cast(databaseController);
	}
}
