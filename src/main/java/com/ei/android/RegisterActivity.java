/*
 * Drives a registration form: a user fills collapsible sections, taps Save, and the entries are
 * checked, copied into one shared User and sent in the background through SecurityManagerUtil. The
 * Save handler checks connectivity, then the mandatory fields in a fixed order, then the email
 * format, then the terms checkbox, and only then starts a RequestTask. The server's integer result
 * picks a follow-up dialog from onCreateDialog. Those dialogs can restart the flow, either as a
 * contact request (a second RequestTask) or as a password restore that first asks the server for a
 * mode. Header taps on the three sections go through onClick, which toggles each group open or
 * shut.
 */
package com.ei.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ei.android.domain.User;
import com.ei.android.utils.SecurityManagerUtil;
import com.ei.android.utils.Utilities;
import com.flurry.android.FlurryAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends Activity implements OnClickListener {
	
	private EditText editEmail;
	private EditText editFirstName;
	private EditText editLastName;
	private EditText editCompany;
	private EditText editCity;
	private EditText editState;
	private EditText editZip;
	private EditText editCountry;
	private EditText editJob;
	private EditText editDepartment;
	private EditText editPhone;
	private EditText editMotherMaideName;

	private ImageView persBullet;
	private ImageView accBullet;
	private ImageView secretBullet;
	
	private LinearLayout accInfo;
	private LinearLayout accInfoGroup;
	
	private LinearLayout personalData;
	private LinearLayout personalDataGroup;

	private LinearLayout secretQuest;
	private LinearLayout secretQuestGroup;
	
	
	/**
	 * Ticked or cleared only by onActivityResult after the terms screen returns, and read as the
	 * last gate before registering.
	 */
	private CheckBox chkTerm;
	
	/**
	 * Always 0, and onActivityResult does not compare it, so any result from any child activity
	 * sets the checkbox.
	 */
	private int requestCode = 0;
	
	private Context context;
	/**
	 * One User instance for the activity's lifetime; createNewUser overwrites every field each
	 * time, so a later request sends the latest form values.
	 */
	private User user;
	private SecurityManagerUtil secManager;
	
	private RequestTask regTask;
	
	/**
	 * Set just before the mandatory-field dialog is shown, so onCreateDialog can put the missing
	 * field's label into the message.
	 */
	private String fieldName;
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog.
	 */
	static final int DIALOG_NO_INTERNET_CONNECTION = 5;
	static final int DIALOG_ALREADY_REGISTER_ID = 0;
	static final int DIALOG_FILL_MANDATORY_ID = 1;
	static final int DIALOG_ACCOUNT_DOMAIN_ID = 2;
	static final int DIALOG_INCORRECT_MAIL_ID = 3;
	static final int DIALOG_REGISTRATION_OK_ID = 4;
	/**
	 * Task ids that tell RequestTask which progress text, server call and result handling to use.
	 */
	static final int TASK_REGISTER_ID = 101;
	static final int TASK_REQUEST_ID = 102;
	
	/**
	 * Static, so it keeps the last email copied by createNewUser after this activity is gone.
	 */
	public static String USER_NAME;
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
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		
		// Application context, used only for toasts here.
		context = getApplicationContext();
		secManager = new SecurityManagerUtil();
		user = new User();
		
		Button btnSave = (Button)findViewById(R.id.btnSave);
		
		TextView terms = (TextView) findViewById(R.id.txt_terms);
		// Underlines the whole terms label so it reads as a link; tapping it opens the terms
		// screen.
		SpannableString content = new SpannableString(getText(R.string.txt_terms1));
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		terms.setText(content);
		
		editEmail = (EditText)findViewById(R.id.emailRegistr);
		editFirstName = (EditText)findViewById(R.id.firstNameRegistr);
		editLastName = (EditText)findViewById(R.id.lastNameRegistr);
		editCompany = (EditText)findViewById(R.id.companyRegistr);
		editCity = (EditText)findViewById(R.id.cityRegistr);
		editState = (EditText)findViewById(R.id.stateRegistr);
		editZip = (EditText)findViewById(R.id.zipRegistr);
		editCountry = (EditText)findViewById(R.id.countryRegister);
		editJob = (EditText)findViewById(R.id.jobRegistr);
		editDepartment = (EditText)findViewById(R.id.departmentRegistr);
		editPhone = (EditText)findViewById(R.id.phoneRegister);
		editMotherMaideName = (EditText)findViewById(R.id.questionRegistr);
		
		chkTerm = (CheckBox) findViewById(R.id.chkAgreeTerms);
		
		accInfo = (LinearLayout) findViewById(R.id.acc_info);
		accInfoGroup = (LinearLayout) findViewById(R.id.acc_info_group);
		
		personalData = (LinearLayout) findViewById(R.id.personal_data);
		personalDataGroup = (LinearLayout)findViewById(R.id.pers_data_group);
		
		secretQuest = (LinearLayout) findViewById(R.id.secret_question);
		secretQuestGroup = (LinearLayout) findViewById(R.id.secret_quest_group);
		
		accBullet = (ImageView) findViewById(R.id.bullet_acc_info);
		persBullet = (ImageView) findViewById(R.id.bullet_personal_data);
		secretBullet = (ImageView) findViewById(R.id.bullet_secret);
		
		accInfo.setOnClickListener(this);
		personalData.setOnClickListener(this);
		secretQuest.setOnClickListener(this);
		
		terms.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent i = new Intent(RegisterActivity.this, TermAndConditionsActivity.class);
				startActivityForResult(i, requestCode);
			}
		});
		
		btnSave.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Checked first, so with no connection none of the field checks run.
				if(!Utilities.isOnline(RegisterActivity.this)) {
					showDialog(DIALOG_NO_INTERNET_CONNECTION);	
				}
				else {
					// Fields are checked in this order: email, first name, last name, company,
					// city, zip, country. Only the first empty one is reported. State, job,
					// department, phone and the secret answer may stay empty.
					if(TextUtils.isEmpty(editEmail.getText().toString())) {
						fieldName = getString(R.string.email_txt);
						// showDialog caches a dialog per id and calls onCreateDialog only once per
						// id. Removing it first forces a rebuild so the message names the current
						// fieldName.
						removeDialog(DIALOG_FILL_MANDATORY_ID);
						showDialog(DIALOG_FILL_MANDATORY_ID);
					} else {
						if(TextUtils.isEmpty(editFirstName.getText().toString())) {
							fieldName = getString(R.string.txt_first_name);
							removeDialog(DIALOG_FILL_MANDATORY_ID);
							showDialog(DIALOG_FILL_MANDATORY_ID);
						} else {
							if(TextUtils.isEmpty(editLastName.getText().toString())) {
								fieldName = getString(R.string.txt_last_name);
								removeDialog(DIALOG_FILL_MANDATORY_ID);
								showDialog(DIALOG_FILL_MANDATORY_ID);
							} else {
								if(TextUtils.isEmpty(editCompany.getText().toString())) {
									fieldName = getString(R.string.txt_company);
									removeDialog(DIALOG_FILL_MANDATORY_ID);
									showDialog(DIALOG_FILL_MANDATORY_ID);
								} else {
									if(TextUtils.isEmpty(editCity.getText().toString())) {
										fieldName = getString(R.string.txt_city);
										removeDialog(DIALOG_FILL_MANDATORY_ID);
										showDialog(DIALOG_FILL_MANDATORY_ID);
									} else {
										if(TextUtils.isEmpty(editZip.getText().toString())) {
											fieldName = getString(R.string.txt_zip);
											removeDialog(DIALOG_FILL_MANDATORY_ID);
											showDialog(DIALOG_FILL_MANDATORY_ID);
										} else {
											if(TextUtils.isEmpty(editCountry.getText().toString())) {
												fieldName = getString(R.string.txt_country);
												removeDialog(DIALOG_FILL_MANDATORY_ID);
												showDialog(DIALOG_FILL_MANDATORY_ID);
											} else {
												// The format check runs only after every mandatory
												// field is non-empty, so an empty email is always
												// reported as missing, not as malformed.
												if(!isEmailValid(editEmail.getText().toString())){
													Toast.makeText(context, getString(R.string.incorrect_mail_warning), Toast.LENGTH_LONG).show();
												} else {
													// Terms are checked last; createNewUser runs only
													// here, right before the task starts, so user
													// matches the validated form.
													if(chkTerm.isChecked()) {
														createNewUser();
														regTask = new RequestTask(TASK_REGISTER_ID);
														regTask.execute(user);
													} else {
														Toast.makeText(context, getString(R.string.terms_warning), Toast.LENGTH_LONG).show();
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		});
		
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Only RESULT_FIRST_USER ticks the box. Any other code, including RESULT_OK or a back
	    // press (RESULT_CANCELED), clears it.
	    if(resultCode == RESULT_FIRST_USER){
	    	chkTerm.setChecked(true);
		}else {
			chkTerm.setChecked(false);
		}
	}
	
	/**
	 * Copies every form field, optional ones included, into the shared user and records the email
	 * in USER_NAME. Empty optional fields are stored as empty strings.
	 */
	private void createNewUser() {
		user.setEmail(editEmail.getText().toString());
		user.setFirstName(editFirstName.getText().toString());
		user.setLastName(editLastName.getText().toString());
		user.setCompany(editCompany.getText().toString());
		user.setCity(editCity.getText().toString());
		user.setStateProvince(editState.getText().toString());
		user.setZipPostalCode(editZip.getText().toString());
		user.setCountry(editCountry.getText().toString());
		user.setJobtitle(editJob.getText().toString());
		user.setDepartment(editDepartment.getText().toString());
		user.setPhoneNumber(editPhone.getText().toString());
		user.setMotherMaideName(editMotherMaideName.getText().toString());
		
		USER_NAME = editEmail.getText().toString();
	}
	
	private boolean isEmailValid(String mail) {
		boolean matcherResult = false;
		if(mail!=null) {
			Pattern pattern = Pattern.compile(".+@.+\\.[a-zA-Z]+"); 
			Matcher matcher = pattern.matcher(mail);
			matcherResult = matcher.matches();
		}
		return matcherResult;
	}
	
	/**
	 * Builds a dialog the first time an id is shown; showDialog reuses it later unless it was
	 * removed. Unknown ids fall to default and return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Back press can close every dialog built here.
		builder.setCancelable(true);
		
		switch (id) {
			case DIALOG_ALREADY_REGISTER_ID:
				builder.setMessage(getString(R.string.email_alredy_regyster));
				
				builder.setNeutralButton(getString(R.string.use_another_mail), new DialogInterface.OnClickListener() {
					// Empty listeners mean the button only closes the dialog, leaving the form as
					// it was so the user can change the email.
					public void onClick(final DialogInterface dialog, final int id) {
						
					}
				});
				
				builder.setPositiveButton(getString(R.string.restore_password_btn), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						// The mode lookup runs off the main thread; onPostExecute then uses the
						// result on the main thread to start the restore screen.
						new AsyncTask<Void, Void, SecurityManagerUtil.CheckModeResponse>() {
							@Override
							protected SecurityManagerUtil.CheckModeResponse doInBackground(Void... params) {
								return secManager.checkForgotPasswordMode();
							}

							@Override
							protected void onPostExecute(SecurityManagerUtil.CheckModeResponse response) {
								// With no mode the restore screen is not opened and a generic
								// error toast is shown instead.
								if (response.getMode() == null) {
									Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
									return;
								}
								Intent restoreIntent = new Intent(RegisterActivity.this, RestorePasswordActivity.class);
								restoreIntent.putExtra("email", editEmail.getText().toString());
								// The email and the mode name are passed as extras; the mode's key
								// is the simple name of RestorePasswordActivity.Mode.
								restoreIntent.putExtra(RestorePasswordActivity.Mode.class.getSimpleName(), response.getMode().toString());
								startActivity(restoreIntent);
							}
						}.execute();
					}
				});
				
				dialog = builder.create();
				break;
			
			case DIALOG_ACCOUNT_DOMAIN_ID:
				builder.setMessage(getString(R.string.already_has_corp_account));
				
				builder.setNeutralButton(getString(R.string.use_another_mail), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						
					}
				});
				
				builder.setPositiveButton(getString(R.string.request_contact_btn), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						// Copies the fields again, so any edits made since Save are sent, then
						// runs the contact-request variant of the task.
						createNewUser();
						regTask = new RequestTask(TASK_REQUEST_ID);
						regTask.execute(user);
					}
				});
				
				dialog = builder.create();
				break;
				
			case DIALOG_FILL_MANDATORY_ID:
				// The error_message resource is used as a format string, with fieldName as its
				// argument.
				builder.setMessage(String.format(getResources().getString(R.string.error_message), fieldName));
				
				builder.setNeutralButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						
					}
				});
				
				dialog = builder.create();
				break;
				
			case DIALOG_REGISTRATION_OK_ID:
				builder.setTitle(getString(R.string.registration_ok_title));
				builder.setMessage(getString(R.string.registration_ok_message));
				
				// Both buttons of the success dialog only close it.
				builder.setNeutralButton(getString(R.string.btn_freee_content), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						
					}
				});
				
				builder.setPositiveButton(getString(R.string.btn_subscribe), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						
					}
				});
				
				dialog = builder.create();
				break;
			

			case DIALOG_NO_INTERNET_CONNECTION:
				builder.setMessage(getString(R.string.no_internet_connection));
				
				builder.setNeutralButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						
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
	 * Handles taps on the three section headers. Each tap flips its group between VISIBLE and GONE
	 * and sets matching header art: orange with a down bullet when open, black with a right bullet
	 * when closed. Any other view id is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.acc_info:
			if(accInfoGroup.getVisibility() == View.VISIBLE) {
				accInfoGroup.setVisibility(View.GONE);
				v.setBackgroundResource(R.drawable.titlebar_black);
				accBullet.setImageResource(R.drawable.titlebar_bullet_right);
			} else {
				accInfoGroup.setVisibility(View.VISIBLE);
				v.setBackgroundResource(R.drawable.titlebar_orange);
				accBullet.setImageResource(R.drawable.titlebar_bullet_down);
			}
			break;
			
		case R.id.personal_data:
			if(personalDataGroup.getVisibility() == View.VISIBLE) {
				personalDataGroup.setVisibility(View.GONE);
				v.setBackgroundResource(R.drawable.titlebar_black);
				persBullet.setImageResource(R.drawable.titlebar_bullet_right);
			} else {
				personalDataGroup.setVisibility(View.VISIBLE);
				v.setBackgroundResource(R.drawable.titlebar_orange);
				persBullet.setImageResource(R.drawable.titlebar_bullet_down);
			}
			break;
			
		case R.id.secret_question:
			if(secretQuestGroup.getVisibility() == View.VISIBLE) {
				secretQuestGroup.setVisibility(View.GONE);
				v.setBackgroundResource(R.drawable.titlebar_black);
				secretBullet.setImageResource(R.drawable.titlebar_bullet_right);
			} else {
				secretQuestGroup.setVisibility(View.VISIBLE);
				v.setBackgroundResource(R.drawable.titlebar_orange);
				secretBullet.setImageResource(R.drawable.titlebar_bullet_down);
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Runs one server call off the main thread behind a spinning ProgressDialog. The id given to
	 * the constructor selects both the call and how the integer result is handled. The dialog is
	 * created in onPreExecute and dismissed at the end of onPostExecute.
	 */
	class RequestTask extends AsyncTask<User, Void, Integer> {
		private ProgressDialog dialog;
		private int task;
			
		public RequestTask(int taskId) {
			task = taskId;
		}
			
		/**
		 * Only TASK_REGISTER_ID gets the loading text; every other id, including TASK_REQUEST_ID,
		 * gets the contact-request text.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			if(task == TASK_REGISTER_ID) {
				dialog = ProgressDialog.show(RegisterActivity.this, "", RegisterActivity.this.getString(R.string.loading_dialog), true);
			} else {
				dialog = ProgressDialog.show(RegisterActivity.this, "", RegisterActivity.this.getString(R.string.request_contact_message), true);
			}
		}
			
		@Override
		protected Integer doInBackground(User... users) {
			int res = 0;
			switch (task) {
				case TASK_REGISTER_ID:
					res =  secManager.register(users[0]);
					break;
				case TASK_REQUEST_ID:
					try {
						// Waits three seconds before the contact request; an interrupt only prints
						// the trace and the request still goes out.
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					res = secManager.requestContact(users[0]);
					break;
				default:
					break;
			}
			return res;
		}
			
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(task == TASK_REGISTER_ID) {
				// Register results: 0 shows the success dialog, 2 the corporate-account dialog, 3
				// the already-registered dialog, and 10 a connection-error toast. Any other value
				// shows nothing beyond closing the progress dialog.
				switch (result) {
					case 0 :
						showDialog(DIALOG_REGISTRATION_OK_ID);
						break;
					case 2 :
						showDialog(DIALOG_ACCOUNT_DOMAIN_ID);
						break;
					case 3 :
						showDialog(DIALOG_ALREADY_REGISTER_ID);
						break;
					case 10 :
						Toast.makeText(context, "Connection Error. Try later.", Toast.LENGTH_LONG).show();
						break;
					default:
						break;
				}
			} else {
				// For a contact request only 0 has an effect: it opens the login screen. Other
				// results just close the progress dialog.
				switch (result) {
					case 0 :
						if(dialog!=null) {
							dialog.dismiss();
						}
						Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
						startActivity(intent);
						break;
					default:
						break;
				}
			}
			
			// Runs for every result of either task, so the progress dialog never stays up after
			// the task ends.
			if(dialog!=null) {
				dialog.dismiss();
			}
		}
	}
}
