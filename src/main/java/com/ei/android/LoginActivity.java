/*
 * Runs the login screen: it checks the typed email and password, then logs in on a background
 * thread through SecurityManagerUtil. On success it saves the login, and the password if
 * "remember" is checked, to the default shared preferences before opening DashboardActivity. On
 * the next start, autologin reads those saved values back and logs in again, or goes straight to
 * the dashboard if the device is offline. Errors are shown through showDialog ids that
 * onCreateDialog turns into alert dialogs. The forgot-password link first asks the server which
 * restore mode to use, then opens RestorePasswordActivity for that mode.
 */
package com.ei.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ei.android.utils.SecurityManagerUtil;
import com.ei.android.utils.Utilities;
import com.flurry.android.FlurryAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog's switch, so each must stay
	 * distinct.
	 */
	static final int DIALOG_LOGIN_FAIL_ID = 0;
	static final int DIALOG_FILL_FIELDS_ID = 1;
	static final int DIALOG_INCORRECT_MAIL_ID = 2;
	static final int BAD_SERVER_REQUEST = 4;

	private EditText email;
	private EditText password;
	private CheckBox chkRememberMe;
	private SharedPreferences preferences;
	/**
	 * One editor shared by autologin, onCheckedChanged and LoginTask; each writer calls commit
	 * itself after its puts.
	 */
	private SharedPreferences.Editor editor;
	private LoginTask loginTask;
	private SecurityManagerUtil secManager;

	@Override
	public void onStart() {
		super.onStart();
		// Starts an analytics session for this screen; onStop ends it.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.login_activity);

		this.email = (EditText) this.findViewById(R.id.emailView);
		this.password = (EditText) this.findViewById(R.id.passView);

		final Button btnLogin = (Button) this.findViewById(R.id.btnLogin);
		final TextView btnTxtForgot = (TextView) this.findViewById(R.id.btnTxtForgotPass);
		final Button btnRegister = (Button) this.findViewById(R.id.btnRegister);

		btnLogin.setOnClickListener(this);
		btnTxtForgot.setOnClickListener(this);
		btnRegister.setOnClickListener(this);

		this.chkRememberMe = (CheckBox) this.findViewById(R.id.chkRemMe);
		this.chkRememberMe.setOnCheckedChangeListener(this);

		secManager = new SecurityManagerUtil();

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Preferences and editor must exist before autologin runs, since it reads the saved flags
		// and may write LoginWithoutInternet.
		editor = preferences.edit();

		// Called last because it fills the email and password fields and may start a login or
		// finish this activity.
		this.autologin();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnTxtForgotPass:
			checkForgotPassPageTypeAndOpenIt();
			break;

		case R.id.btnLogin:
			String loginText = email.getText().toString();
			String passText = this.password.getText().toString();

			// TextUtils.isEmpty is true only for empty text, so a field holding just spaces still
			// counts as filled.
			final boolean hasLogin = !TextUtils.isEmpty(loginText);
			final boolean hasPass = !TextUtils.isEmpty(passText);
			
			if (hasLogin && hasPass) {
				final boolean isEmailRight = isEmailValid(loginText);
				if (isEmailRight) {
					loginTask = new LoginTask();
					// Email goes first and password second; doInBackground reads them as params[0]
					// and params[1].
					loginTask.execute(loginText, passText);
				} else {
					showDialog(DIALOG_INCORRECT_MAIL_ID);
				}

			} else {
				showDialog(DIALOG_FILL_FIELDS_ID);
			}
			break;

		case R.id.btnRegister:
			final Intent regIntent = new Intent(this, RegisterActivity.class);
			startActivity(regIntent);
			break;
		}
	}

	private void checkForgotPassPageTypeAndOpenIt() {
		if (Utilities.isOnline(this)) {
			// The restore mode is fetched only when a connection is present; otherwise a short
			// toast is shown and nothing starts.
			new ForgotPassPageCheckTask().execute();
		} else {
			Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		
		// For BAD_SERVER_REQUEST, the online check that picks the message runs while this dialog
		// is being built.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		Dialog dialog = null;
		
		switch (id) {
		case DIALOG_LOGIN_FAIL_ID:

			builder.setMessage(this.getString(R.string.fail_login));
			// The empty listener only closes the dialog; setCancelable(true) also lets the back
			// key close it.
			builder.setNeutralButton(this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {

				}
			});

			dialog = builder.create();
			break;
			
		case DIALOG_FILL_FIELDS_ID:
			builder.setMessage(this.getString(R.string.fill_fields_warning));
			builder.setNeutralButton(this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {

				}
			});

			dialog = builder.create();
			break;
		case DIALOG_INCORRECT_MAIL_ID:
			builder.setMessage(this.getString(R.string.incorrect_mail_warning));
			builder.setNeutralButton(this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {

				}
			});

			dialog = builder.create();
			break;
			
		case BAD_SERVER_REQUEST:
			builder.setTitle(this.getString(R.string.error));
			
			if (Utilities.isOnline(this)) {
				builder.setMessage(this.getString(R.string.server_timeout));
			} else {
				builder.setMessage(this.getString(R.string.no_internet_connection));
			}
			
			builder.setNeutralButton(this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {

				}
			});
			dialog = builder.create();
			break;
			
		
		}

		// An id not handled above returns null.
		return dialog;
	}

	private boolean isEmailValid(String mail) {
		boolean isRight = false;
		if (mail != null) {
			Pattern pattern = Pattern.compile(".+@.+\\.[a-zA-Z]+");
			Matcher matcher = pattern.matcher(mail);
			isRight = matcher.matches();
		}
		return isRight;
	}

	private void autologin() {
		// "remember" is set true only by LoginTask after a successful login with the box checked.
		if (preferences.getBoolean("remember", false)) {

			if (Utilities.isOnline(this)) {
				// Checking the box here calls onCheckedChanged, which writes nothing for a checked
				// box.
				this.chkRememberMe.setChecked(true);
				email.setText(preferences.getString("loginEI", ""));
				password.setText(preferences.getString("passwordEI", ""));

				this.loginTask = new LoginTask();

				// Logs in with the stored values just copied into the fields, so a success saves
				// the same credentials again.
				loginTask.execute(preferences.getString("loginEI", ""), preferences.getString("passwordEI", ""));
			} else {
				// Offline, no login is attempted and the dashboard opens with LoginWithoutInternet
				// set to true.
				editor.putBoolean("LoginWithoutInternet", true);
				editor.commit();
				Intent dashboardIntent = new Intent(this, DashboardActivity.class);
				startActivity(dashboardIntent);
				finish();
			}
		}
	}
 
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking clears "remember" at once. Checking writes nothing until a later login
		// succeeds.
		if (!isChecked) {
			this.editor.putBoolean("remember", false);
			this.editor.commit();
		}

	}



	/** 
	 * Responses : 0 - success, 1 - authorisation error, 2 - server not available
	*/
	class LoginTask extends AsyncTask<String, Void, Integer> {
		/**
		 * Progress dialog shown in onPreExecute and dismissed at the end of onPostExecute, after
		 * the result is handled.
		 */
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog = ProgressDialog.show(LoginActivity.this, "", LoginActivity.this.getString(R.string.loading_dialog),
					true);
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Runs off the UI thread; the returned code decides what onPostExecute does.
			return secManager.login(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(final Integer result) {
			super.onPostExecute(result);

			switch (result) {
			// Success
			case SecurityManagerUtil.LOGIN_OK:
				// The login is saved on every success. The password is saved only when the box is
				// checked.
				editor.putString("loginEI", email.getText().toString());
				if (chkRememberMe.isChecked()) {
					editor.putBoolean("remember", true);
					editor.putString("passwordEI", password.getText().toString());
				} else {
					editor.putBoolean("remember", false);
				}

				editor.commit();

				final Intent dashboardIntent = new Intent(LoginActivity.this, DashboardActivity.class);
				startActivity(dashboardIntent);
				// Finishing removes the login screen, so back from the dashboard does not return
				// here.
				finish();
				break;
			
			// Authorisation error
			case SecurityManagerUtil.LOGIN_FAILD: 
				showDialog(DIALOG_LOGIN_FAIL_ID);
				break;
				
			// Bad server response
			case SecurityManagerUtil.BAD_CONNECTION: 
				showDialog(BAD_SERVER_REQUEST);
				break;
				
			}
			
			// Any code not matched above shows nothing; only the progress dialog is closed.
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}
	
	private class ForgotPassPageCheckTask extends AsyncTask<Void, Void, SecurityManagerUtil.CheckModeResponse> {

		private ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			dialog = ProgressDialog.show(LoginActivity.this, null, LoginActivity.this.getString(R.string.loading_dialog),
					true);
		}
		
		@Override
		protected SecurityManagerUtil.CheckModeResponse doInBackground(Void... params) {
			return secManager.checkForgotPasswordMode();
		}
		
		@Override
		protected void onPostExecute(SecurityManagerUtil.CheckModeResponse response) {
			super.onPostExecute(response);
			
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			
			// A non-null mode opens the restore screen for that mode; a null mode shows a generic
			// error toast.
			if (response.getMode() != null) {
				RestorePasswordActivity.launchForMode(LoginActivity.this, response.getMode());
			} else {
				Toast.makeText(LoginActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}

}
