/*
 * Lets the user choose between top stories only and all articles, using two toggle buttons kept as
 * an exclusive pair. onCreate reads the newsletter_top boolean from the default shared
 * preferences, defaulting to false (all articles), sets the toggles to match and keeps an editor.
 * Each click then reconciles the pair and commits the new value.
 */
package com.ei.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;

public class NewslettersPreferenceActivity extends Activity implements View.OnClickListener {

    private ToggleButton btnTop;
    private ToggleButton btnViewFull;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Same key string as the literal the class reads and writes.
     */
    static final String NEWSLETTER_PREF = "newsletter_top";
    private boolean isTop;

    @Override
    public void onStart()
    {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newsletters_preference);
        btnTop = (ToggleButton) findViewById(R.id.btnTopStory);
        btnViewFull = (ToggleButton) findViewById(R.id.btnAllArticles);
        btnTop.setOnClickListener(this);
        btnViewFull.setOnClickListener(this);
        TextView txtHeadr = (TextView) findViewById(R.id.txt_header_static_title);
        txtHeadr.setText(getString(R.string.prefHeader));

        // get app user preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        isTop = preferences.getBoolean("newsletter_top", false);

        // set buttons status
        if(isTop){
            btnTop.setChecked(true);
            btnViewFull.setChecked(false);
        }else{
            btnTop.setChecked(false);
            btnViewFull.setChecked(true);
        }

        editor = preferences.edit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnAllArticles:
                // The clicked toggle has already flipped its own state, so the other one is set to
                // the opposite: unchecking All articles checks Top story, and the reverse.
                btnTop.setChecked(!btnViewFull.isChecked() ? true : false);
                break;
            case R.id.btnTopStory:
                btnViewFull.setChecked(!btnTop.isChecked() ? true: false);
                break;
            default:
                break;
            }
        // modify preference
        editor.putBoolean("newsletter_top", btnTop.isChecked());
        // commit() writes synchronously, so the value is stored before onClick returns; it holds
        // true exactly when Top story is checked.
        editor.commit();
    }
}
