/*
 * Lets the user request a subscription to one stream named by the intent extras. When
 * stream_is_request_sent is 0, a button starts AddToSubscriptionsTask. If the device is online,
 * the task sends the request through SecurityManagerUtil and, on success, marks the stream as
 * requested in the local provider. The outcome is reported through managed dialogs built in
 * onCreateDialog. Success shows a message whose OK button closes the activity. A server refusal
 * and a lack of connectivity each show a message with only an OK button.
 */
package com.ei.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ei.android.domain.Stream;
import com.ei.android.provider.StreamColumns;
import com.ei.android.utils.SecurityManagerUtil;
import com.ei.android.utils.Utilities;
import com.flurry.android.FlurryAgent;

public class StreamSubscribeActivity extends Activity {
	/**
	 * Reference to the activity for use inside dialog listeners, where this is the listener.
	 */
	private StreamSubscribeActivity THIS = this;
	private SecurityManagerUtil secManager;
	
	private Button requestBtn;
	private TextView txtRequestSend;
	
	/**
	 * 0 means no request has been sent yet; any other value hides the button and shows the sent
	 * notice.
	 */
	private int isRequestSent;
	/**
	 * Overwritten in onCreate from the stream_id extra; Bundle.getLong gives 0 if that extra is
	 * missing.
	 */
	private long streamId = 1L;
	private String streamName;
	
	private ContentResolver contentResolver;
	/**
	 * Set in onPreExecute and read later in doInBackground.
	 */
	private boolean isOnline;
	
	/** {@inheritDoc} */
    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
    }
    
    /** {@inheritDoc} */
    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stream_subscribe);
        
		secManager = new SecurityManagerUtil();
		contentResolver = getContentResolver();
		
		Intent intent = getIntent();
		isRequestSent = intent.getExtras().getInt("stream_is_request_sent");
		streamName = intent.getExtras().getString("stream_name");
		streamId = intent.getExtras().getLong("stream_id");
		
		txtRequestSend = (TextView)findViewById(R.id.txt_request_send);
        requestBtn = (Button)findViewById(R.id.btnRequestContact);
        
        // 0: subscription request not sent yet
        if(isRequestSent == 0) {
        	txtRequestSend.setVisibility(View.GONE);
        	requestBtn.setVisibility(View.VISIBLE);
        	requestBtn.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					new AddToSubscriptionsTask().execute();		
				}
			});
        } else {
        	requestBtn.setVisibility(View.GONE);
        	txtRequestSend.setVisibility(View.VISIBLE);
        	
        }
	}	
	
	/**
	 * Ids passed to showDialog; as managed dialogs, each is built once by onCreateDialog and then
	 * reused.
	 */
	static final int DIALOG_NO_INTERNET_CONNECTION = 0;
	static final int DIALOG_STREAM_ADDED_TO_SUBSCRIPTION = 1;
	static final int DIALOG_SERVER_ERROR = 2;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// An unrecognised id leaves dialog null, which showDialog does not accept.
		Dialog dialog = null;
		
		builder.setCancelable(true);

		switch(id) {
		case DIALOG_NO_INTERNET_CONNECTION: 
			builder.setMessage(getResources().getString(R.string.no_internet_connection));
			builder.setNeutralButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
				// The OK button only dismisses the dialog.
				public void onClick(DialogInterface dialog, int id) {
					
				}
			});
			dialog = builder.create();
			break;
			
		case DIALOG_STREAM_ADDED_TO_SUBSCRIPTION: 
			
			builder.setMessage(getResources().getString(R.string.requestInProcess));
			builder.setNeutralButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Closes this screen once the user acknowledges that the request was sent.
					THIS.finish();
				}
			});
			dialog = builder.create();
			break;
		case DIALOG_SERVER_ERROR: 
			builder.setMessage(getResources().getString(R.string.server_error));
			builder.setNeutralButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			dialog = builder.create();
			break;
		default:
			break;
		}
		
		return dialog;
	}
	
	 /**
     * Asynchronous task to make add stream to user subscription on server and in local db
     *
     */
	class AddToSubscriptionsTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Checked on the UI thread, and the progress dialog is shown only when the device is
			// online.
			isOnline = Utilities.isOnline(StreamSubscribeActivity.this);
			if (isOnline){
		    	dialog = ProgressDialog.show(StreamSubscribeActivity.this, "", 
					          getString(R.string.loading_dialog), true);
    	    }
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {	
			if (isOnline) {
				int subscribeStateToServer;
				// A result of 0 counts as success, and the stream is then marked locally with
				// REQUEST 1. Any other result returns false.
				subscribeStateToServer = secManager.requestSubscription(RegisterActivity.USER_NAME, "Stream" , streamName);
				if (subscribeStateToServer == 0) {
					ContentValues cv = new ContentValues();
					cv.put(StreamColumns.STREAM_ID.getName(), streamId);
					// 1: subscription request sent
					cv.put(StreamColumns.REQUEST.getName(), 1);
					contentResolver.update(Stream.buildStreamsUri(), cv, null, null);
				} else 
					// dialogs must be shown on the UI thread
					runOnUiThread(new Runnable() {
						public void run() {
							showDialog(DIALOG_SERVER_ERROR);
						}
					});
				
				return subscribeStateToServer == 0;
			} else {
				// null marks offline, kept apart from false, which means the server refused the
				// request.
				return null;
			}
		}

        @Override
        protected void onPostExecute(Boolean result) {
    		super.onPostExecute(result);
    		// A non-null result only comes from the online branch, where onPreExecute created the
    		// progress dialog, so cancel has a dialog to act on. False means the server refused the
    		// request and its error dialog is already up.
    		if (result != null) {
    			if (result)
    				showDialog(DIALOG_STREAM_ADDED_TO_SUBSCRIPTION);
    			dialog.cancel();
    		} else 
    			showDialog(DIALOG_NO_INTERNET_CONNECTION);
    	}
	}


}
