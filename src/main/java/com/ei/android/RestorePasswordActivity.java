/*
 * Shows a password-restore form in one of two modes, chosen by the Mode name passed in the
 * launching intent, and sends the request to SecurityManagerUtil off the UI thread. onCreate
 * inflates the mode's field layout into a view stub and wires the Restore button to the matching
 * logic method. In name mode, the email and the first and last names are checked, copied into the
 * shared User and sent by RestoreTask. In confirmation mode, the two emails must match and
 * RestoreTask2 sends only the email. Each task shows a progress dialog while it runs and reports
 * the outcome through a dialog from onCreateDialog or through a toast.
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
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ei.android.domain.User;
import com.ei.android.utils.SecurityManagerUtil;
import com.ei.android.utils.Utilities;
import com.flurry.android.FlurryAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Displays restore password form and do password restoring action
 * 
 */
public class RestorePasswordActivity extends Activity {

	/**
	 * Ids passed to showDialog and built in onCreateDialog; the Activity caches each dialog it
	 * creates under its id.
	 */
	static final int DIALOG_FILL_MANDATORY_ID = 0;
	static final int DIALOG_INCORRECT_MAIL_ID = 1;
	static final int DIALOG_RESTORE_OK_ID = 2;
	static final int DIALOG_NO_INTERNET_CONNECTION = 3;
	static final int DIALOG_RESTORE2_OK_ID = 4;

	private EditText emailRestore, secretAnswerRestore, firstNameRestore, lastNameRestore, emailConfirmationRestore;
	private User user;
	/**
	 * Label of the first empty mandatory field, set just before DIALOG_FILL_MANDATORY_ID is shown
	 * and inserted into that dialog's message.
	 */
	private String fieldName;
	private SecurityManagerUtil secManager;
	private Mode mode;

	/**
	 * Each mode pairs the layout inflated into the view stub with the message shown above the
	 * form. launchForMode passes the constant's name and onCreate turns it back into a constant
	 * with valueOf, so renaming a constant changes the value the intent must carry.
	 */
	public enum Mode {
		FIRST_AND_LAST_NAME(R.layout.inline_forgot_pass_first_and_last_name,
				R.string.restore_password_message_first_and_last),
		EMAIL_CONFIRMATION(R.layout.inline_forgot_pass_confirm_email, R.string.restore_password_message_confirmation);

		private int inflateResId;
		private int messageResId;

		Mode(int inflateResId, int messageResId) {
			this.inflateResId = inflateResId;
			this.messageResId = messageResId;
		}
	}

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

		setContentView(R.layout.restore_password_activity);

		Bundle extras = getIntent().getExtras();

		// Reads the key written by launchForMode; a name that matches no constant makes valueOf
		// throw.
		mode = Mode.valueOf(extras.getString(Mode.class.getSimpleName()));

		( (TextView) findViewById(R.id.txt_restore_password_message)).setText(mode.messageResId);

		ViewStub vs = (ViewStub) findViewById(R.id.viewStub);
		// The stub is inflated before the field lookups below so that views from the mode's layout
		// can be found. Only the current mode's own fields are looked up, and the other EditText
		// fields stay null.
		vs.setLayoutResource(mode.inflateResId);
		vs.inflate();

		TextView txtTitle = (TextView) findViewById(R.id.txt_header_title);
		txtTitle.setText(getResources().getString(R.string.restore_password));

		Button restoreBtn = (Button) findViewById(R.id.btnRestore);

		emailRestore = (EditText) findViewById(R.id.emailRestore);
		if (mode == Mode.FIRST_AND_LAST_NAME) {
			firstNameRestore = (EditText) findViewById(R.id.firstNameRestore);
			lastNameRestore = (EditText) findViewById(R.id.lastNameRestore);
			secretAnswerRestore = (EditText) findViewById(R.id.questionRestore);
		} else {
			emailConfirmationRestore = (EditText) findViewById(R.id.confirmEmailRestore);
		}

		user = new User();
		secManager = new SecurityManagerUtil();
		fieldName = new String();

		((ProgressBar) findViewById(R.id.progressBar1)).setVisibility(View.GONE);

		// Prefills the email from an optional "email" extra.
		if (extras != null) {
			emailRestore.setText(extras.getString("email"));
		}

		// The click branches on the mode fixed in onCreate.
		restoreBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (mode == Mode.FIRST_AND_LAST_NAME) {
					firstAndLastNameRestoreLogic();
				} else {
					emailConfirmationRestoreLogic();
				}
			}
		});
	}

	/**
	 * Checks run in order: connectivity, email, first name, last name, then email format. The
	 * first failure shows one dialog and stops. The secret answer is sent as typed, with no
	 * emptiness check.
	 */
	private void firstAndLastNameRestoreLogic() {
		// if internet connection is not available
		if (!Utilities.isOnline(RestorePasswordActivity.this)) {
			showDialog(DIALOG_NO_INTERNET_CONNECTION);

		} else if (TextUtils.isEmpty(emailRestore.getText().toString())) {
			fieldName = getString(R.string.email_txt);
			// Removing the dialog first drops the cached one, so onCreateDialog runs again and the
			// message uses the new fieldName; without this, a second error would repeat the first
			// field's label.
			removeDialog(DIALOG_FILL_MANDATORY_ID);
			showDialog(DIALOG_FILL_MANDATORY_ID);
			Log.e("###", "1");

		} else if (TextUtils.isEmpty(firstNameRestore.getText().toString())) {
			fieldName = getString(R.string.txt_first_name);
			removeDialog(DIALOG_FILL_MANDATORY_ID);
			showDialog(DIALOG_FILL_MANDATORY_ID);
			Log.e("###", "2");

		} else if (TextUtils.isEmpty(lastNameRestore.getText().toString())) {
			fieldName = getString(R.string.txt_last_name);
			removeDialog(DIALOG_FILL_MANDATORY_ID);
			showDialog(DIALOG_FILL_MANDATORY_ID);
			Log.e("###", "3");

		} else {
			// check if the mail field has a valid mail value
			boolean isCheckMail = RestorePasswordActivity.this.isEmailValid(emailRestore.getText().toString());

			if (isCheckMail) {
				// Fills the shared User from the fields before the task reads it on a background
				// thread.
				createNewUser();

				RestoreTask restoretTask = new RestoreTask();
				restoretTask.execute(user);
			} else {
				showDialog(DIALOG_INCORRECT_MAIL_ID);
			}
		}
	}

	private void emailConfirmationRestoreLogic() {
		if (!Utilities.isOnline(this)) {
			showDialog(DIALOG_NO_INTERNET_CONNECTION);
		} else {
			String email = emailRestore.getText().toString();
			String confirmEmail = emailConfirmationRestore.getText().toString();

			if (TextUtils.isEmpty(email) || TextUtils.isEmpty(confirmEmail) || !isEmailValid(email)
					|| !isEmailValid(confirmEmail) || !email.equals(confirmEmail)) {
				Toast.makeText(this, R.string.restore_emails_missmatch, Toast.LENGTH_SHORT).show();
			} else {
				new RestoreTask2().execute(email);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int dialogID) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		Dialog dialog = null;

		switch (dialogID) {
		case DIALOG_FILL_MANDATORY_ID:
			// The error_message resource is a format string that takes the field label.
			builder.setMessage(String.format(getResources().getString(R.string.error_message), fieldName));

			builder.setNeutralButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {
				}
			});

			dialog = builder.create();
			break;
		case DIALOG_INCORRECT_MAIL_ID:

			builder.setMessage(getString(R.string.incorrect_mail_warning));

			builder.setNeutralButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {
				}
			});

			dialog = builder.create();
			break;

		// RestoreTask shows this on success. OK opens LoginActivity while this activity stays on
		// the stack.
		case DIALOG_RESTORE_OK_ID:
			builder.setMessage(getString(R.string.restore_ok_message));

			builder.setNeutralButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {

					Intent intent = new Intent(RestorePasswordActivity.this, LoginActivity.class);
					RestorePasswordActivity.this.startActivity(intent);
				}
			});
			dialog = builder.create();
			break;
		// RestoreTask2 shows this on success. OK finishes this activity and returns to the
		// previous screen.
		case DIALOG_RESTORE2_OK_ID:
			builder.setMessage(getString(R.string.restore_ok_message2));

			builder.setNeutralButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {
					RestorePasswordActivity.this.finish();
				}
			});
			dialog = builder.create();
			break;

		case DIALOG_NO_INTERNET_CONNECTION:
			builder.setMessage(getString(R.string.no_internet_connection));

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
	 * Copies the four name-mode fields; it is called only in that mode, where all four EditTexts
	 * were looked up.
	 */
	private void createNewUser() {
		user.setEmail(emailRestore.getText().toString());
		user.setFirstName(firstNameRestore.getText().toString());
		user.setLastName(lastNameRestore.getText().toString());
		user.setMotherMaideName(secretAnswerRestore.getText().toString());
	}

	/**
	 * Runs restorePassword on a worker thread. Result code 0 means success; any other code shows a
	 * generic connection-error toast.
	 */
	class RestoreTask extends AsyncTask<User, Void, Integer> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// An indeterminate progress dialog is created on the UI thread before the work starts
			// and dismissed in onPostExecute after the outcome is shown.
			dialog = ProgressDialog.show(RestorePasswordActivity.this, "",
					RestorePasswordActivity.this.getString(R.string.loading_dialog), true);
		}

		@Override
		protected Integer doInBackground(User... values) {

			int result = secManager.restorePassword(values[0]);

			return result;
		}

		@Override
		protected void onPostExecute(Integer resultCode) {
			super.onPostExecute(resultCode);
			switch (resultCode) {
			case 0:
				showDialog(DIALOG_RESTORE_OK_ID);
				break;

			default:
				Toast.makeText(RestorePasswordActivity.this, "Connection Error. Try later.", Toast.LENGTH_LONG).show();
				break;
			}
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Same flow as RestoreTask, but it sends only the email and, on failure, shows the response's
	 * own message.
	 */
	class RestoreTask2 extends AsyncTask<String, Void, SecurityManagerUtil.RestorePassword2Response> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(RestorePasswordActivity.this, "",
					RestorePasswordActivity.this.getString(R.string.loading_dialog), true);
		}

		@Override
		protected SecurityManagerUtil.RestorePassword2Response doInBackground(String... values) {
			return secManager.restorePassword2(values[0]);
		}

		@Override
		protected void onPostExecute(SecurityManagerUtil.RestorePassword2Response result) {
			super.onPostExecute(result);

			// The progress dialog is dismissed before the outcome is shown and then cleared, so it
			// cannot be dismissed twice.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

			switch (result.getCode()) {
			case 0:
				showDialog(DIALOG_RESTORE2_OK_ID);
				break;

			default:
				Toast.makeText(RestorePasswordActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

	private boolean isEmailValid(final String email) {
		boolean valid = false;

		if (email != null) {
			Pattern pattern = Pattern.compile(".+@.+\\.[a-zA-Z]+");
			Matcher matcher = pattern.matcher(email);
			valid = matcher.matches();
		}

		return valid;
	}

	/**
	 * Entry point for other screens: puts the mode's name under the key onCreate reads, then
	 * starts the activity.
	 */
	public static void launchForMode(Activity activity, Mode mode) {
		Intent restoreIntent = new Intent(activity, RestorePasswordActivity.class);
		restoreIntent.putExtra(Mode.class.getSimpleName(), mode.toString());
		activity.startActivity(restoreIntent);
	}
}
