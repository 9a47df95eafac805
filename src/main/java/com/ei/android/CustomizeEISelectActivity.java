/*
 * Lets the user pick topics of one settings type, either a single topic or several, and hands the
 * choice back to the caller. onCreate reads the "settingsType", "singleChoise" and "checkedItem"
 * extras into checkedItemid or checkedTopics, then starts GetEISelectTopics. That task fetches the
 * topic list off the main thread and passes it to buildSettingslist, which adds one checkbox row
 * per topic, pre-checked from the incoming selection. onCheckedChanged keeps the selection state
 * current, and Back packs it into a "checkedItem" extra and finishes with RESULT_OK.
 */
package com.ei.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ei.android.domain.Topic;
import com.ei.android.utils.EIManager;
import com.ei.android.utils.Utilities;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeEISelectActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

	private EIManager topicManager;
	private ArrayList<Topic> topicsList;
	private boolean isOnline;
	private LayoutInflater inflater;
	private LinearLayout settingsList;
	private ArrayList<CheckBox> checkBoxList;
	/**
	 * Id of the chosen topic in single-choice mode; 0 means nothing is chosen, both when read from
	 * the extra and when written back.
	 */
	private int checkedItemid;
	private String settingsType;
	private boolean singleChoise;
	/**
	 * Index into checkBoxList of the box checked in single-choice mode, or -1 when none is, so the
	 * previous box can be unchecked.
	 */
	private int chekedPosition;
	/**
	 * Topic ids checked in multi-choice mode, parsed from and written back as a comma-separated
	 * string.
	 */
	private ArrayList<Integer> checkedTopics;
	
	@Override
	public void onStart() {
	  super.onStart();
	  FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	public void onStop() {
	  super.onStop();
	  FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.streams_settings_activity);
		checkBoxList = new ArrayList<CheckBox>();
		
		Intent intent = getIntent();
		checkedTopics = new ArrayList<Integer>();
		settingsType = intent.getExtras().getString("settingsType");
		singleChoise = intent.getExtras().getBoolean("singleChoise");
		if (singleChoise == true) {
			String str = intent.getExtras().getString("checkedItem");
			if (TextUtils.isEmpty(str)) {
				checkedItemid = 0;
			} else {
				// A non-empty extra must be a decimal id, so "12" preselects topic 12.
				checkedItemid = Integer.valueOf(str);
			}
		} else {
			
			getCheckedItems();

		}

		settingsList = (LinearLayout) findViewById(R.id.streamsSettings);

		inflater = getLayoutInflater();
		topicsList = new ArrayList<Topic>();
		TextView tv = (TextView) findViewById(R.id.txtCaption);
		tv.setVisibility(View.GONE);
		ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar1);
		pb.setVisibility(View.GONE);

		TextView headerText = (TextView) findViewById(R.id.txt_header_title);
		headerText.setText(settingsType.toUpperCase());
		
		topicManager = new EIManager();
		GetEISelectTopics task = new GetEISelectTopics();
		task.execute("asd");
		// onPostExecute runs later on the main thread, so this reset happens before
		// buildSettingslist can set a real position.
		chekedPosition = -1;
	}

	class GetEISelectTopics extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// Read once here into the activity field, so when offline neither the dialog nor the
			// fetch in doInBackground happens.
			isOnline = Utilities.isOnline(CustomizeEISelectActivity.this);
			if (isOnline) {
				dialog = ProgressDialog.show(
						CustomizeEISelectActivity.this, "",
						getString(R.string.loading_dialog), true);
			}

		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			Boolean b = false;
			if (isOnline) {

				JSONObject jobj = new JSONObject();
				try {
					jobj.put("topics", settingsType);
				} catch (JSONException e) {

					Log.e("Customize EI Select", "Json exeption");
				}
				topicsList = topicManager.getTopics(jobj.toString());
				b = true;
			}

			// Stays false only when offline, which makes onPostExecute show the no-connection
			// toast instead of building the list.
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);
			if (result) {
				buildSettingslist(topicsList);
				if (dialog != null) {
					dialog.dismiss();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.no_internet_connection),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	private void buildSettingslist(ArrayList<Topic> topicList) {
		for (int i = 0; i < topicList.size(); i++) {
			View viewItem = new View(this);
			viewItem = inflater.inflate(R.layout.stream_setting_item, null);

			View viewDivider = new View(this);
			viewDivider = inflater.inflate(R.layout.divider_newsletters, null);

			TextView tv = (TextView) viewItem
					.findViewById(R.id.txt_stream_title);
			tv.setText(topicList.get(i).getTopicName());

			CheckBox chkBoxSetting = (CheckBox) viewItem
					.findViewById(R.id.checkBoxSetting);
			chkBoxSetting.setTag(topicList.get(i).getTopicId());
			checkBoxList.add(chkBoxSetting);
			if (singleChoise == true) {
				if (topicList.get(i).getTopicId() == checkedItemid) {
					// The listener is attached only afterwards, so these initial checks do not
					// call onCheckedChanged or add duplicate ids.
					chkBoxSetting.setChecked(true);
					chekedPosition = i;
				}
			} else {
				if (checkedTopics.contains(topicList.get(i).getTopicId())) {
					chkBoxSetting.setChecked(true);

				}

			}
			chkBoxSetting.setOnCheckedChangeListener(this);
			settingsList.addView(viewItem);
			settingsList.addView(viewDivider);
		}
		// drop the trailing divider
		if (settingsList.getChildCount() > 0) {
			// Each topic adds an item and then a divider, so the last child is always a divider;
			// for 3 topics there are 6 children and index 5 is removed.
			settingsList.removeViewAt(settingsList.getChildCount() - 1);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag is the topic id set in buildSettingslist.
		int itemId = (Integer) buttonView.getTag();

		if (singleChoise == true) {
			if (isChecked) {
				if (chekedPosition != -1) {
					// Unchecking the old box calls this listener again with isChecked false, which
					// resets the position and id; the two assignments below must come after it so
					// the new choice wins.
					checkBoxList.get(chekedPosition).setChecked(false);
				}
				chekedPosition = checkBoxList.indexOf(buttonView);
				checkedItemid = itemId;
			} else {
				chekedPosition = -1;
				checkedItemid = 0;
			}

		} else {

			if (isChecked) {
				checkedTopics.add(itemId);
			} else {
				// Passing an Integer selects remove(Object), so itemId 3 removes the value 3
				// rather than the element at index 3.
				checkedTopics.remove(Integer.valueOf(itemId));
			}

		}

	}

	private void getCheckedItems() {
		Intent intent = getIntent();
		String items = intent.getExtras().getString("checkedItem");
		if (!items.equals("")) {
			StringTokenizer st = new StringTokenizer(items, ",");
			while (st.hasMoreTokens()) {

				// For example, "4,7" yields checkedTopics [4, 7].
				checkedTopics.add(Integer.valueOf(st.nextToken()));
			}
		} 

	}

	
	
	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On Back the current selection is returned: single choice as one id or "" when the id is
		// 0, multi choice as a comma list.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (singleChoise == true) {
				Intent i = new Intent();
				if (checkedItemid == 0) {
					i.putExtra("checkedItem", "");
				} else {
					i.putExtra("checkedItem", String.valueOf(checkedItemid));
				}
				setResult(RESULT_OK, i);
				finish();

			} else {
				Intent i = new Intent();
				i.putExtra("checkedItem", getResultString());
				setResult(RESULT_OK, i);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Joins checkedTopics with commas, the reverse of getCheckedItems; [4, 7] gives "4,7" and an
	 * empty list gives "".
	 */
	private String getResultString() {
		String s = "";
		if (checkedTopics.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (Integer item : checkedTopics) {
				sb.append(item + ",");
			}
			// Drops the comma appended after the last id.
			sb.deleteCharAt(sb.length() - 1);
			s = sb.toString();
		}
		return s;
	}
}
