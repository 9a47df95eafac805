/*
 * DisplayImage first looks the url up in a static memory cache and sets any hit at once. A miss
 * goes to a shared pool of three threads, which download and decode the image and put it in the
 * cache. The result is then posted to the activity's UI thread, where it is set only if the view's
 * tag still holds that url.
 */
package com.ei.android.utils.images;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads list thumbnails off the UI thread and keeps them in a memory cache. A loaded image is set
 * only if the view's tag still holds its url, so a recycled row never shows another row's image.
 */
public class ImageLoader {

	/**
	 * Static and synchronized, so every ImageLoader and every pool thread share it; nothing ever
	 * removes an entry.
	 */
	private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * At most three downloads run at once, and further ones wait in the pool's queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	/** The adapters pass their context; loading needs none, as the cache and threads are shared. */
	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final Activity activity, final ImageView imageView) {
		Bitmap bitmap = cache.get(url);
		// A cached image is set straight away, without the tag check.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap loaded = loadBitmap(url);
				// A failed load is not cached, so the next call for the same url tries again.
				if (loaded == null) {
					return;
				}
				cache.put(url, loaded);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// url.equals is called rather than getTag().equals, so a view with a null
						// tag simply fails the check.
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	private Bitmap loadBitmap(String url) {
		try {
			InputStream is = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				// Closed even when decoding throws.
				is.close();
			}
		} catch (IOException e) {
			Log.e("ImageLoader", "Image loading error: " + url);
			// Only IOException is caught; undecodable data makes decodeStream return null, which
			// also leaves the cache untouched.
			return null;
		}
	}
}
