/*
 * Shows one newsletter's name and its logo from the assets. The pub_is_request_sent extra decides
 * whether the screen shows a request button or a request-sent note. Tapping the button runs
 * AddToSubscriptionsTask: onPreExecute checks connectivity and shows a progress dialog,
 * doInBackground asks the security server for a subscription and on success marks the publication
 * as requested through the content resolver, and onPostExecute picks a dialog. Dialogs are built
 * by onCreateDialog from their id, and the success dialog's OK closes the activity.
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
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.android.domain.Publication;
import com.ei.android.provider.PublicationColumns;
import com.ei.android.utils.SecurityManagerUtil;
import com.ei.android.utils.Utilities;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.io.InputStream;

public class NewsletterRequestActivity extends Activity{

    /**
     * Ids passed to showDialog and matched in onCreateDialog; each must stay distinct, since the
     * activity keys its managed dialogs by id.
     */
    static final int DIALOG_NO_INTERNET_CONNECTION = 0;
    static final int DIALOG_NEWSLETTER_ADDED_TO_SUBSCRIPTION = 1;
    static final int DIALOG_SERVER_ERROR = 2;

    private ImageView newsletterImg;
    private TextView txtNewsletterName;
    private TextView txtRequestSend;
    private String newsletterName;
    private Button requestBtn;
    /**
     * 0 means no request has been sent yet and shows the button; any other value hides it and
     * shows txtRequestSend instead.
     */
    private int isRequestSent;
    private SecurityManagerUtil secManager;
    private boolean isOnline;
    /**
     * Lets the anonymous dialog listener in onCreateDialog reach the activity to finish it.
     */
    private NewsletterRequestActivity THIS = this;
    private ContentResolver contentResolver;
    /**
     * Holds the publication id, used both as the asset file name and as the PUBLICATION_ID written
     * after a successful request.
     */
    private int imgId;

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
        setContentView(R.layout.newsletters_request);
        contentResolver = getContentResolver();
        // get object for communicating with security server
        secManager = new SecurityManagerUtil();
        newsletterImg = (ImageView) findViewById(R.id.newsletterlogo);
        txtNewsletterName = (TextView) findViewById(R.id.newsletterName);
        txtRequestSend = (TextView) findViewById(R.id.txt_request_send);
        Intent intent = getIntent();
        // getExtras() is dereferenced directly, so the starting intent has to carry
        // pub_is_request_sent, pub_name and pub_id.
        isRequestSent = intent.getExtras().getInt("pub_is_request_sent");
        newsletterName = intent.getExtras().getString("pub_name");
        // pub_id arrives as a long and is narrowed to int; for id 7 the logo is read from asset
        // 7.png.
        imgId = (int) intent.getExtras().getLong("pub_id");
        txtNewsletterName.setText(newsletterName);
        txtRequestSend.setVisibility(View.GONE);
        try {
            // A missing or unreadable asset only logs an error and leaves the image view as the
            // layout defines it.
            newsletterImg.setImageBitmap(getBitmapFromAsset(imgId));
        } catch (IOException e) {
            Log.e("NewsletterRequestActivity", "Newsletter image opening error");
        }
        requestBtn = (Button)findViewById(R.id.btnRequestContact);
        // check if subscription request has been sent or not
        if(isRequestSent == 0){
            // not sent
            txtRequestSend.setVisibility(View.GONE);
            requestBtn.setVisibility(View.VISIBLE);
            // listener for request subscription button
            requestBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AddToSubscriptionsTask().execute();
                }
            });
        }else{
            // has been sent
            requestBtn.setVisibility(View.GONE);
            txtRequestSend.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the asset named after the id plus .png and decodes it; decodeStream returns null for
     * data it cannot decode, and setImageBitmap then receives that null.
     */
    private Bitmap getBitmapFromAsset(int id) throws IOException {
        AssetManager assetManager = getAssets();
        InputStream is = assetManager.open(id+".png");
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        is.close();
        return bitmap;
    }

    // handle dialogs
    @Override
    protected Dialog onCreateDialog(int id){
        // Built once per id: the activity keeps the returned dialog and shows it again on later
        // showDialog calls; an unknown id yields null.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Dialog dialog = null;
        builder.setCancelable(true);

        switch(id){

            case DIALOG_NEWSLETTER_ADDED_TO_SUBSCRIPTION:

                builder.setMessage(getResources().getString(R.string.requestInProcess));
                builder.setNeutralButton(getString(R.string.btn_ok),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Finishing here returns the user to the previous screen once the request
                        // is confirmed.
                        THIS.finish();
                    }
                });
                dialog = builder.create();
                break;

            case DIALOG_NO_INTERNET_CONNECTION:

                builder.setMessage(getResources().getString(R.string.no_internet_connection));
                builder.setNeutralButton(getString(R.string.btn_ok),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                dialog = builder.create();
                break;

            case DIALOG_SERVER_ERROR:

                builder.setMessage(getResources().getString(R.string.server_error));
                builder.setNeutralButton(getString(R.string.btn_ok),new DialogInterface.OnClickListener() {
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
     * Class for handling adding newsletter to subscriptions
     */
    class AddToSubscriptionsTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Stays null when offline, because onPreExecute only shows it when isOnline is true.
         */
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // check if the app is online
            isOnline = Utilities.isOnline(NewsletterRequestActivity.this);
            if (isOnline) {
                // display indefinite progress dialog
                dialog = ProgressDialog.show(NewsletterRequestActivity.this, "",
                        getString(R.string.loading_dialog), true);
            }
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // true - request was processed
            // false - the server refused it
            // null - app is in offline state
            Boolean processed = null;
            if(isOnline){
                // begin request
                processed = true;
                // Runs on the background thread; newsletterName identifies the publication to the
                // server and the user name comes from RegisterActivity.USER_NAME.
                Integer result = secManager.requestSubscription(RegisterActivity.USER_NAME, "Publication", newsletterName);
                // 0 means the request passed
                if(result == 0){
                    ContentValues cv = new ContentValues();
                    cv.put(PublicationColumns.PUBLICATION_ID.getName(), imgId);
                    // flag 1 means that request been send successfully
                    cv.put(PublicationColumns.IS_REQUEST_SENT.getName(), 1);
                    // The publication id goes into the values with IS_REQUEST_SENT set to 1 and no
                    // selection is passed, so which rows change is up to the provider behind
                    // buildPublicationsUri.
                    contentResolver.update(Publication.buildPublicationsUri(), cv, null, null);
                }else{
                    processed = false;
                    // showDialog must run on the UI thread, so the error dialog is posted from
                    // here; onPostExecute then does nothing further for false.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showDialog(DIALOG_SERVER_ERROR);
                        }
                    });
                }
            }
            return processed;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(dialog != null){
                dialog.dismiss();
            }
            // True shows the confirmation, whose OK closes the activity. False leaves the server
            // error dialog alone. Null shows the offline dialog and leaves the button active for
            // another try.
            if(result != null){
                if(result){
                    showDialog(DIALOG_NEWSLETTER_ADDED_TO_SUBSCRIPTION);
                }
            }else{
                showDialog(DIALOG_NO_INTERNET_CONNECTION);
            }
        }
    }
}
