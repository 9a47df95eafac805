package com.ei.android;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutTest extends AppTestCase {

	private static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder all = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all.append(text(((ViewGroup) view).getChildAt(i)));
		}
		return all.toString();
	}

	@Test
	public void aboutShowsTheTextAndContactDetails() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		String shown = text(about.getWindow().getDecorView());
		assertTrue(shown, shown.contains(about.getString(R.string.about_content)));
		assertTrue(shown, shown.contains(about.getString(R.string.contact_email)));
		assertTrue(shown, shown.contains(about.getString(R.string.contact_phone1)));
	}
}
