/*
 * Sends the results of AsyncQueryHandler queries to a single listener. startQuery launches a
 * query, then either the framework or the catch branch calls onQueryComplete, which posts the
 * listener call onto this handler's looper. One listener receives every token, so callers tell
 * their queries apart by the token.
 */
package com.ei.android.core;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

/**
 * Runs provider queries off the UI thread and hands each result to its listener on the thread
 * that made the handler.
 */
public class NotifyingAsyncQueryHandler extends AsyncQueryHandler {

	/**
	 * Set once in the constructor; every query result of this handler goes to it.
	 */
	private AsyncQueryListener listener;

	public interface AsyncQueryListener {
		void onQueryComplete(int token, Object cookie, Cursor cursor);
	}

	public NotifyingAsyncQueryHandler(ContentResolver resolver, AsyncQueryListener listener) {
		super(resolver);
		this.listener = listener;
	}

	/**
	 * A query that fails reaches the listener as a null cursor, as it does from the framework's
	 * worker thread, also where the query runs in place.
	 */
	public void startQuery(int token, Uri uri, String[] projection, String sortOrder) {
		try {
			// No cookie and no selection are passed, so the uri alone picks the rows.
			startQuery(token, null, uri, projection, null, null, sortOrder);
		} catch (RuntimeException e) {
			// The failure is reported through the same override, so it too arrives later via post.
			onQueryComplete(token, null, null);
		}
	}

	/**
	 * Delivered through this handler's queue, so a listener never gets a result while it is still
	 * in the call that started the query.
	 */
	@Override
	protected void onQueryComplete(final int token, final Object cookie, final Cursor cursor) {
		// The cursor is handed on unchanged; the listener owns it and must close it.
		post(new Runnable() {
			public void run() {
				listener.onQueryComplete(token, cookie, cursor);
			}
		});
	}
}
