/*
 * Covers the registration form and each answer the server can give. fill builds a fresh
 * RegisterActivity and types seven fields. agreeAndSave accepts the terms screen, delivers its
 * result and presses save. Each test then checks the dialog, toast or started screen that follows.
 * Every fill call replaces the register field, so later steps act on the newest screen.
 */
package com.ei.android;

import static com.ei.android.LoginTest.dialogMessage;
import static com.ei.android.LoginTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ContentServer;

/** Register, with the terms screen and each answer of the server. */
public class RegisterTest extends AppTestCase {

	/**
	 * Set by fill. A test that calls fill several times works on a new activity each time.
	 */
	private RegisterActivity register;

	private void fill(String email) {
		register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// fields and values are parallel arrays: values[i] is typed into fields[i], so both must
		// keep the same length and order.
		int[] fields = {R.id.emailRegistr, R.id.firstNameRegistr, R.id.lastNameRegistr, R.id.companyRegistr, R.id.cityRegistr,
				R.id.zipRegistr, R.id.countryRegister};
		String[] values = {email, "Ben", "New", "Acme", "Oslo", "0150", "Norway"};
		for (int i = 0; i < fields.length; i++) {
			((EditText) register.findViewById(fields[i])).setText(values[i]);
		}
	}

	private void agreeAndSave() throws Exception {
		// Tapping the terms text starts the terms screen. Its answer is delivered by hand, because
		// Robolectric does not route results between activities.
		register.findViewById(R.id.txt_terms).performClick();
		Intent terms = shadowOf(register).getNextStartedActivity();
		TermAndConditionsActivity tac = Robolectric.buildActivity(TermAndConditionsActivity.class, terms).setup().get();
		tac.findViewById(R.id.btn_tac_yes).performClick();
		shadowOf(register).receiveResult(terms, shadowOf(tac).getResultCode(), shadowOf(tac).getResultIntent());
		// Save would stop at the terms warning if the result had not ticked the box, so this is
		// checked first.
		assertTrue(((CheckBox) register.findViewById(R.id.chkAgreeTerms)).isChecked());
		register.findViewById(R.id.btnSave).performClick();
	}

	private static void press(int button) {
		// Acts on the most recent alert dialog, so it must be called after the dialog it is meant
		// to answer has been shown.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	@Test
	public void newAccountIsRegisteredAndItsPasswordMailed() throws Exception {
		fill("ben@example.org");
		agreeAndSave();
		assertEquals(register.getString(R.string.registration_ok_message), dialogMessage());
		assertEquals("ben@example.org", server.outbox().get(0).to);
	}

	@Test
	public void sectionsFoldAndUnfold() {
		// An empty address is enough here, since only the folding of the section is checked.
		fill("");
		View group = register.findViewById(R.id.pers_data_group);
		register.findViewById(R.id.personal_data).performClick();
		// Each tap on the header toggles the group between GONE and VISIBLE.
		assertEquals(View.GONE, group.getVisibility());
		register.findViewById(R.id.personal_data).performClick();
		assertEquals(View.VISIBLE, group.getVisibility());
	}

	@Test
	public void checksNameTheFirstEmptyFieldThenMailThenTerms() throws Exception {
		fill("ben@example.org");
		((EditText) register.findViewById(R.id.cityRegistr)).setText("");
		((EditText) register.findViewById(R.id.countryRegister)).setText("");
		register.findViewById(R.id.btnSave).performClick();
		// City and country are both empty, but only city is named: the first empty field in form
		// order wins. Its label is formatted into the error_message text.
		assertEquals(String.format(register.getString(R.string.error_message), register.getString(R.string.txt_city)), dialogMessage());

		fill("ben@example");
		// All fields are filled, so the empty-field check passes and the mail check rejects this
		// address with a toast.
		register.findViewById(R.id.btnSave).performClick();
		assertEquals(register.getString(R.string.incorrect_mail_warning), ShadowToast.getTextOfLatestToast());

		fill("ben@example.org");
		// With valid fields and mail but the box unticked, the terms warning comes last.
		register.findViewById(R.id.btnSave).performClick();
		assertEquals(register.getString(R.string.terms_warning), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void termsScreenNoClearsTheBox() {
		fill("ben@example.org");
		CheckBox terms = (CheckBox) register.findViewById(R.id.chkAgreeTerms);
		terms.setChecked(true);
		register.findViewById(R.id.txt_terms).performClick();
		ShadowActivity.IntentForResult intent = shadowOf(register).getNextStartedActivityForResult();
		TermAndConditionsActivity tac = Robolectric.buildActivity(TermAndConditionsActivity.class, intent.intent).setup().get();
		tac.findViewById(R.id.btn_tac_no).performClick();
		// Pressing No finishes the terms screen, and its result clears a box that had been ticked
		// before.
		assertTrue(tac.isFinishing());
		shadowOf(register).receiveResult(intent.intent, shadowOf(tac).getResultCode(), shadowOf(tac).getResultIntent());
		assertFalse(terms.isChecked());
	}

	@Test
	public void corporateDomainRequestsContactThenOpensLogin() throws Exception {
		fill("boss@bigenergy.example");
		agreeAndSave();
		assertEquals(register.getString(R.string.already_has_corp_account), dialogMessage());
		// The positive button opens the login screen. The server has then recorded a contact
		// request carrying the typed address.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class.getName(), started(register));
		assertEquals("boss@bigenergy.example", server.contactRequests().get(0).getString("email"));
	}

	@Test
	public void knownMailOffersPasswordRestoreWithThatMail() throws Exception {
		fill(USER);
		agreeAndSave();
		assertEquals(register.getString(R.string.email_alredy_regyster), dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		// The restore screen can start after background work, so the test waits for the intent
		// before taking it.
		waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
		Intent restore = shadowOf(register).getNextStartedActivity();
		RestorePasswordActivity screen = Robolectric.buildActivity(RestorePasswordActivity.class, restore).setup().get();
		// The restore screen opens with the known address already filled in.
		assertEquals(USER, ((EditText) screen.findViewById(R.id.emailRestore)).getText().toString());
		assertTrue(screen.findViewById(R.id.confirmEmailRestore) != null);
	}

	@Test
	public void unreachableServerShowsTheConnectionToast() throws Exception {
		fill("ben@example.org");
		// Stopping the server before save makes the request fail, which must end in the connection
		// toast.
		ContentServer.stop();
		agreeAndSave();
		waitFor(() -> "Connection Error. Try later.".equals(ShadowToast.getTextOfLatestToast()));
	}
}
