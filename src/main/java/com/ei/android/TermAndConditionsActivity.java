/*
 * Shows the terms and conditions from a bundled HTML asset and reports the user's answer to the
 * calling activity through the result code before finishing: Yes returns RESULT_FIRST_USER and No
 * returns RESULT_CANCELED.
 */
package com.ei.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.flurry.android.FlurryAgent;

public class TermAndConditionsActivity extends Activity
{
	@Override
	public void onStart()
	{
		super.onStart();
		// Paired with onEndSession in onStop, so the analytics session spans the time the screen
		// is started.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");


	}

	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);              


	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_and_conditions);
		final Button btnTacYes=(Button)findViewById(R.id.btn_tac_yes);
		final Button btnTacNo=(Button)findViewById(R.id.btn_tac_no);
		// Declared final so both anonymous click listeners can capture the same intent.
		final Intent intent=new Intent();
		btnTacYes.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The intent carries no data beyond the code.
				setResult(RESULT_FIRST_USER, intent);
				finish();
			}
		});
		btnTacNo.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The caller cannot tell No apart from leaving with Back.
				setResult(RESULT_CANCELED,intent);
				finish();
			}
		});
		WebView tac=(WebView)findViewById(R.id.web_view_terms_and_conditions);
		// The android_asset path reads the page from the app's packaged assets, so no network is
		// needed.
		tac.loadUrl("file:///android_asset/terms_and_conditions.html");
	}

}
