/*
 * Exercises sign-in and password recovery against the server. The cases are remember-me sign-in,
 * field checks before any request, a wrong password, a stopped server, offline sign-in from
 * remembered credentials and both forgot-password forms. offline, dialogMessage and started are
 * shared with other test classes. dialogMessage and started poll through waitFor, so they return
 * only once the asynchronous result is on screen.
 */
package com.ei.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ContentServer;

/** Sign in and forgot password. */
public class LoginTest extends AppTestCase {

	/**
	 * These are the default shared preferences the app writes, read back to check what login
	 * stored.
	 */
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * Clearing the active network info makes the app see no connection for the rest of the test.
	 */
	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private LoginActivity typeAndLogin(String email, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.emailView)).setText(email);
		((EditText) login.findViewById(R.id.passView)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	/**
	 * A ProgressDialog is an AlertDialog, so it is skipped to avoid returning the loading dialog.
	 * Callers reset ShadowAlertDialog when an earlier alert could still match.
	 */
	static String dialogMessage() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * peek leaves the intent queued, so the get that follows returns it.
	 */
	static String started(android.app.Activity activity) throws Exception {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void signInOpensTheDashboardAndRemembersTheAccount() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.emailView)).setText(USER);
		((EditText) login.findViewById(R.id.passView)).setText(PASSWORD);
		login.findViewById(R.id.chkRemMe).performClick();
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(DashboardActivity.class.getName(), started(login));
		assertTrue(login.isFinishing());
		assertEquals(USER, preferences.getString("loginEI", ""));

		// A new login screen with the remembered account goes straight to DashboardActivity.
		LoginActivity nextStart = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(DashboardActivity.class.getName(), started(nextStart));
	}

	@Test
	public void fieldChecksComeBeforeTheRequest() throws Exception {
		// An empty password gets fill_fields_warning and a malformed address gets
		// incorrect_mail_warning, each before any request is sent.
		typeAndLogin(USER, "");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fill_fields_warning), dialogMessage());
		typeAndLogin("reader@example", PASSWORD);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.incorrect_mail_warning), dialogMessage());
	}

	@Test
	public void wrongPasswordAndUnreachableServerEachGetTheirDialog() throws Exception {
		LoginActivity login = typeAndLogin(USER, "wrong");
		assertEquals(login.getString(R.string.fail_login), dialogMessage());
		// A failed login starts no activity.
		assertNull(shadowOf(login).getNextStartedActivity());

		// With the server stopped, the next login is expected to show server_timeout.
		ContentServer.stop();
		typeAndLogin(USER, PASSWORD);
		assertEquals(login.getString(R.string.server_timeout), dialogMessage());
	}

	@Test
	public void offlineWithARememberedAccountGoesToTheDashboard() throws Exception {
		// Remembered credentials and no network lead to the dashboard, and LoginWithoutInternet is
		// stored as true.
		preferences.edit().putBoolean("remember", true).putString("loginEI", USER).putString("passwordEI", PASSWORD).commit();
		offline();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(DashboardActivity.class.getName(), started(login));
		assertTrue(preferences.getBoolean("LoginWithoutInternet", false));
	}

	/**
	 * Clicks forgot-password on a fresh login screen and builds the restore screen from the intent
	 * it starts.
	 */
	private RestorePasswordActivity forgot() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnTxtForgotPass).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent intent = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(RestorePasswordActivity.class, intent).setup().get();
	}

	private static void type(RestorePasswordActivity restore, int id, String text) {
		((EditText) restore.findViewById(id)).setText(text);
	}

	@Test
	public void forgotPasswordByEmailConfirmation() throws Exception {
		RestorePasswordActivity restore = forgot();
		// By default the restore form has no first-name field and asks for the address twice. A
		// mismatch is reported in a toast.
		assertNull(restore.findViewById(R.id.firstNameRestore));
		type(restore, R.id.emailRestore, USER);
		type(restore, R.id.confirmEmailRestore, "other@example.com");
		restore.findViewById(R.id.btnRestore).performClick();
		assertEquals(restore.getString(R.string.restore_emails_missmatch), ShadowToast.getTextOfLatestToast());

		type(restore, R.id.confirmEmailRestore, USER);
		restore.findViewById(R.id.btnRestore).performClick();
		assertEquals(restore.getString(R.string.restore_ok_message2), dialogMessage());
		assertEquals(USER, server.outbox().get(0).to);
	}

	@Test
	public void forgotPasswordByNamesChecksFieldsAndAnswers() throws Exception {
		// UseOldForgot switches the restore screen to the form that asks for names and an answer.
		server.setConfig("UseOldForgot", "true");
		RestorePasswordActivity restore = forgot();
		type(restore, R.id.emailRestore, USER);
		// A missing first name gets error_message formatted with that field's label.
		restore.findViewById(R.id.btnRestore).performClick();
		assertEquals(String.format(restore.getString(R.string.error_message), restore.getString(R.string.txt_first_name)),
				dialogMessage());

		type(restore, R.id.firstNameRestore, "Anna");
		type(restore, R.id.lastNameRestore, "Wrong");
		restore.findViewById(R.id.btnRestore).performClick();
		// A wrong last name is answered with a connection-error toast.
		waitFor(() -> "Connection Error. Try later.".equals(ShadowToast.getTextOfLatestToast()));

		type(restore, R.id.lastNameRestore, "Reader");
		type(restore, R.id.questionRestore, "Smith");
		// Correct names and answer show restore_ok_message, send one mail and leave a long toast.
		restore.findViewById(R.id.btnRestore).performClick();
		assertEquals(restore.getString(R.string.restore_ok_message), dialogMessage());
		assertEquals(1, server.outbox().size());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}
}
