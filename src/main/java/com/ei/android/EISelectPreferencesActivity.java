/*
 * Lets the user view and edit one EI Select newsletter's settings and save them to the server.
 * onCreate reads the id from the intent and runs GetEISelectSettings with GET_SETTINGS, which
 * fetches the settings in the background and fills the name, description and both spinners. Topic,
 * company, stream and geography choices are picked in CustomizeEISelectActivity, and
 * onActivityResult writes each one into the shared eiSelect object. Save checks the required
 * fields, builds a JSON body from eiSelect and the form, then runs the same task with
 * UPDATE_SETTINGS. The task's integer result decides whether the form is filled, a success dialog
 * opens or an error toast is shown.
 */
package com.ei.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ei.android.domain.EISelect;
import com.ei.android.utils.EIManager;
import com.ei.android.utils.Utilities;
import com.flurry.android.FlurryAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class EISelectPreferencesActivity extends Activity implements View.OnClickListener {
	
    private Button btnSave;
    private EditText newsletterName;
    private EditText newsletterDescription;
    private View topicsAreas;
    private View companiesSettings;
    private View streamsSettings;
    private View geoSettings;
    private ArrayAdapter<CharSequence> deliveryAdapter;
    private ArrayAdapter<CharSequence> frequencyAdapter;
    private Spinner spinerFrequency;
    private Spinner spinerDelivery;
    private long eiSelectId;
    private EIManager eiSelectManager;
    /**
     * Shared by the background task, the chooser results and createRequestBody; it starts empty
     * and is replaced only by a successful load.
     */
    private EISelect eiSelect;
    private boolean isOnline;
    /**
     * Set on the UI thread just before the update task starts, and read by doInBackground.
     */
    private String body;
    /**
     * Task parameter codes; they are a separate code space from the 0, 1 and 2 results that
     * doInBackground returns.
     */
    private final int GET_SETTINGS = 1;
    private final int UPDATE_SETTINGS = 2;
    
    /**
     * Dialog ids passed to showDialog and built in onCreateDialog; they only need to differ from
     * each other.
     */
    private static final int DIALOG_UPDATED = 20;
    private static final int DIALOG_MANDATORY_FIELD_NAME = 30;
    private static final int DIALOG_MANDATORY_FIELD_DESC = 40;
    private static final int DIALOG_MANDATORY_FIELD = 10;
     
    /**
     * Request codes for startActivityForResult; onActivityResult maps each one back to the
     * eiSelect field it sets.
     */
    private static final int TOPIC = 1;
    private static final int COMPANY = 2;
    private static final int STREAM = 3;
    private static final int GEO = 4;
    
    /**
     * Extra keys and settings-type values put into the chooser intent; CHECKED_ITEM is also read
     * back from the result in onActivityResult.
     */
    static final String SINGLE_CHOISE = "singleChoise";
    static final String CHECKED_ITEM = "checkedItem";
    static final String SETTINGS_TYPE = "settingsType";
    static final String STREAMS = "STREAMS";
    static final String TOPICS_AREA = "Topic Areas";
    static final String COMPANIES = "COMPANIES";
    static final String GEOGRAPHY = "GEOGRAPHY";
    
	@Override
	public void onStart() {
		super.onStart();
		// The analytics session opened here is closed in onStop, so it spans the time the screen
		// is visible.
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
		}
 
		@Override
		public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		}
	/**
	 * Build view and UI elements
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customize_ei_select);
        
        btnSave = (Button)findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
       
        newsletterName = (EditText)findViewById(R.id.newsletterName);
        newsletterDescription = (EditText)findViewById(R.id.descriptions);
        
        topicsAreas = findViewById(R.id.topicsAreaSettings);
        topicsAreas.setOnClickListener(this);
        
        companiesSettings = findViewById(R.id.companiesSettings);
        companiesSettings.setOnClickListener(this);
        
        streamsSettings = findViewById(R.id.streamsSettings);
        streamsSettings.setOnClickListener(this);
        
        geoSettings = findViewById(R.id.geographySettings);
        geoSettings.setOnClickListener(this);
        
        //Frequency adapter
        spinerFrequency = (Spinner)findViewById(R.id.spinnerFrequency);
        // Array order matters: onPostExecute selects position 1 for a loaded "Weekly" frequency,
        // and createRequestBody sends the selected item's text.
        frequencyAdapter = ArrayAdapter.createFromResource(
                this, R.array.frequency, android.R.layout.simple_spinner_item);
        frequencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinerFrequency.setAdapter(frequencyAdapter);	
        
        //Delivery adapter
        spinerDelivery = (Spinner)findViewById(R.id.spinnerDelivery);
        // onPostExecute selects position 1 here when the loaded delivery is "TEXT".
        deliveryAdapter = ArrayAdapter.createFromResource(
                this, R.array.delivery, android.R.layout.simple_spinner_item);
        deliveryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinerDelivery.setAdapter(deliveryAdapter);	
   	    
        Intent intent = getIntent();
        // EISelectArticlesActivity passes this id as a long under the same key.
        eiSelectId = intent.getExtras().getLong("eiSelect_id");
        eiSelectManager = new EIManager();
        eiSelect  = new EISelect();
        // Until this load succeeds, eiSelect stays empty, so Save's check finds no companies or
        // geography.
        GetEISelectSettings settingsTask = new GetEISelectSettings();
        settingsTask.execute(GET_SETTINGS);
    }
    
	/**
     * Task that loads or updates the EI Select settings
     */
    	class GetEISelectSettings extends AsyncTask <Integer, Void, Integer>{
		private ProgressDialog dialog; 
		
		/**
		 * Display progress dialog until task will finish
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Checked once on the UI thread, then read by doInBackground and onPostExecute. When
			// offline, no dialog opens and the task returns 2.
			isOnline = Utilities.isOnline(EISelectPreferencesActivity.this);
			if(isOnline){
				dialog = ProgressDialog.show(EISelectPreferencesActivity.this, "", 
            			getString(R.string.loading_dialog), true);
				}
		}

		/**
		 * Load or update EI Settings: 0 loaded, 1 updated, 2 failed or offline
		 */
		@Override
		protected Integer doInBackground(Integer... params) {
			// The default 2 covers being offline, a failed load and a rejected update.
			Integer attr = 2; 
			if(isOnline){
				switch (params[0]) {
							
				case GET_SETTINGS:
						// A loaded object replaces eiSelect, and onPostExecute dereferences it
						// directly. A failed load keeps the current one and returns 2.
						EISelect loaded = eiSelectManager.getCustomerNewLetterInfo(eiSelectId);
						if(loaded != null){
							eiSelect = loaded;
							attr = 0;
						}
					break;
					
				case UPDATE_SETTINGS:
						// Relies on body having been set by onClick before execute.
						boolean update = eiSelectManager.updateCustomerNewLetterInfo(body);
						if(update)
							attr = 1;
					break;
				
				}
			}
			
			return attr;
		}

		/**
		 * Load all EI Settings or display message of no internet connection
		 */
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			// Dismissed before branching, so every outcome closes the progress dialog.
			if(dialog!=null)
				dialog.dismiss();
			
			// Example: a loaded delivery "TEXT" and frequency "Weekly" select position 1 in both
			// spinners. Any other value leaves that spinner where it is, position 0 on first load.
			if(result == 0){
				if(eiSelect.getDelivery()!=null && eiSelect.getDelivery().equals("TEXT"))
					spinerDelivery.setSelection(1);
				
				if(eiSelect.getFrequency()!=null && eiSelect.getFrequency().equals("Weekly"))
					spinerFrequency.setSelection(1);
				
				newsletterName.setText(eiSelect.getNewsletterName());
				newsletterDescription.setText(eiSelect.getDescription());
			} else if(result == 1) {
				// The OK button of this dialog closes the activity.
				showDialog(DIALOG_UPDATED);
			} else {
				// Online, 2 means the server did not accept the update.
				Toast.makeText(getApplicationContext(), getString(isOnline ? R.string.server_error : R.string.no_internet_connection), Toast.LENGTH_SHORT).show();	
			}	
		}
	}
	
	/**
	 * Start new activity for current setting
	 */
	@Override
	public void onClick(View v) {
		// A single intent serves all four chooser branches; the Save branch never uses it.
		Intent intent = new Intent(this, CustomizeEISelectActivity.class);
		switch (v.getId()) {
		case R.id.btnSave:{
			// Checks run in order: companies or geography, then name, then description, and only
			// the first failure shows a dialog. Example: with no companies, no geography and an
			// empty name, only DIALOG_MANDATORY_FIELD appears.
			if(TextUtils.isEmpty(eiSelect.getCompanies()) && TextUtils.isEmpty(eiSelect.getGeography()))
				showDialog(DIALOG_MANDATORY_FIELD);
			else if (TextUtils.isEmpty((newsletterName.getText())))
				showDialog(DIALOG_MANDATORY_FIELD_NAME);
			else if (TextUtils.isEmpty((newsletterDescription.getText())))
				showDialog(DIALOG_MANDATORY_FIELD_DESC);
			else{
				// Built before execute, because doInBackground reads the field rather than a
				// parameter.
				body = createRequestBody();
				GetEISelectSettings settingsTask = new GetEISelectSettings();
		        settingsTask.execute(UPDATE_SETTINGS);
			}
		}
			break;
				case R.id.topicsAreaSettings:
					// SINGLE_CHOISE is true for topics and streams and false for companies and
					// geography.
					intent.putExtra(SINGLE_CHOISE, true);
					intent.putExtra(SETTINGS_TYPE, TOPICS_AREA);
					intent.putExtra(CHECKED_ITEM, eiSelect.getTopicsArea());
		            startActivityForResult(intent, TOPIC);
				break;
				
				case R.id.companiesSettings:
					intent.putExtra(SINGLE_CHOISE, false);
					intent.putExtra(SETTINGS_TYPE, COMPANIES);
					intent.putExtra(CHECKED_ITEM,  eiSelect.getCompanies());
		            startActivityForResult(intent, COMPANY);
				break;
				
				case R.id.streamsSettings:
					intent.putExtra(SINGLE_CHOISE, true);
					intent.putExtra(SETTINGS_TYPE, STREAMS);
					intent.putExtra(CHECKED_ITEM, eiSelect.getStreamId());
		            startActivityForResult(intent, STREAM);
				break;
				
				case R.id.geographySettings:
					intent.putExtra(SINGLE_CHOISE, false);
					intent.putExtra(SETTINGS_TYPE, GEOGRAPHY);
					intent.putExtra(CHECKED_ITEM, eiSelect.getGeography());
		            startActivityForResult(intent, GEO);
				break;
				
				default:
					break;
			
		}
	}
	
	/**
	 * Generate request body for Http request
	 * @return request body
	 */
	private String createRequestBody(){
		
		JSONObject obj = new JSONObject();
		
		// Form values are written into eiSelect first, so the object and the sent body agree.
		eiSelect.setNewsletterName(newsletterName.getText().toString());
		eiSelect.setDescription(newsletterDescription.getText().toString());
		
		
		// The visible spinner text is sent as-is for delivery and frequency.
		String delivery = (String)deliveryAdapter.getItem(spinerDelivery.getSelectedItemPosition());
		String  frequency = (String)frequencyAdapter.getItem(spinerFrequency.getSelectedItemPosition());
		eiSelect.setDelivery(delivery);
		eiSelect.setFrequency(frequency);

		try {
			obj.put("newsLetterName", eiSelect.getNewsletterName());
			obj.put("frequency", eiSelect.getFrequency()); 
			// String.valueOf sends the text "null" for a missing setting instead of leaving the
			// key out.
			obj.put("topicAreasTopics", String.valueOf(eiSelect.getTopicsArea()));
			obj.put("regionTopics", String.valueOf(eiSelect.getGeography()));
			obj.put("mailOption", eiSelect.getDelivery());
			obj.put("description", eiSelect.getDescription());
			obj.put("newsLetterID", eiSelect.getNewsletterId());
			obj.put("companyTopics", String.valueOf(eiSelect.getCompanies()));
			obj.put("streamsTopics", String.valueOf(eiSelect.getStreamId()));
			// Sub-topic fields are always sent empty.
			obj.put("companySubTopics", "");
			obj.put("regionSubTopics","");
			
		} catch (JSONException e) {
			// Only logged; the object built so far is still returned and sent.
			Log.e("createRequestBody", "JSONException");
		}
	    
		return obj.toString();
	}
	
	 /**
     * Handle results from activities
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    
         // A cancelled chooser leaves eiSelect unchanged.
         if (resultCode == RESULT_OK) {
            Bundle extra = data.getExtras();
            switch(requestCode) {
                case TOPIC:
                	// Each result overwrites one field locally; nothing reaches the server until
                	// Save.
                	eiSelect.setTopicsArea(extra.getString(CHECKED_ITEM));
                    break;
                case COMPANY:
                	eiSelect.setCompanies(extra.getString(CHECKED_ITEM));
                    break;
                case STREAM:
                	eiSelect.setStreamId(extra.getString(CHECKED_ITEM));
                    break;
                case GEO:
                	eiSelect.setGeography(extra.getString(CHECKED_ITEM));
                    break;
            }
        }
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		// Stays null for an id no case handles.
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		switch(id) {
		case DIALOG_MANDATORY_FIELD:
			builder.setMessage(getString(R.string.mandatory_ei));
			builder.setNeutralButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			dialog = builder.create();
			break;
			case DIALOG_UPDATED:
				builder.setMessage(getString(R.string.update_successful));
				builder.setNeutralButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The activity closes only after a successful update is confirmed.
						EISelectPreferencesActivity.this.finish();
					}
				});
				dialog = builder.create();
				break;
			case DIALOG_MANDATORY_FIELD_NAME:
				builder.setMessage(getString(R.string.mandatory_ei_name));
				builder.setNeutralButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				dialog = builder.create();
				break;
			case DIALOG_MANDATORY_FIELD_DESC:
				builder.setMessage(getString(R.string.mandatory_ei_desc));
				builder.setNeutralButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				dialog = builder.create();
				break;
			}
		return dialog;
}
}
