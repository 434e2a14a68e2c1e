/*
 * One form serves both login and registration: onClick picks registration when the confirmation
 * and nickname fields are filled, validates the fields, then shows a progress dialog and runs a
 * LoginTask or RegisterTask off the UI thread. Each task sends the form values through APIHelper.
 * In onPostExecute it dismisses the progress dialog, then either maps the numeric codes in the
 * reply's errors array to an alert or stores the token, username and time in AuthPreferences and
 * sets the activity result. Dialogs are built by key in createDialog and shown or dismissed by id
 * through DialogHelper.
 */
package com.jalvivia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.jalvivia.android.contracts.TaggedDialogs;
import com.jalvivia.dialogs.DialogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener,
		TaggedDialogs {

	/**
	 * Key of the non-cancelable progress dialog shown while either task runs; each task dismisses
	 * it first thing in onPostExecute.
	 */
	public static final int DIALOG1_KEY = 1;

	public static final int DIALOG_ERROR_GENERAL = 2;
	public static final int DIALOG_USERNAMETAKEN = 3;
	public static final int DIALOG_REG_SUCCESS = 4;
	public static final int DIALOG_BAD_USERPASS = 5;
	public static final int DIALOG_NOT_ACTIVE = 6;
	public static final int DIALOG_ACCT_LOCKED = 7;
	public static final int DIALOG_BAD_LOGIN_FORM = 8;
	public static final int DIALOG_BAD_REGISTER_FORM = 9;
	public static final int DIALOG_LOGIN_SUCCESS = 10;
	public static final int DIALOG_LOGIN_HELP = 11;
	/**
	 * Returned by getDialogs; this class itself never reads or writes it.
	 */
	SparseArray<Dialog> dialogs = new SparseArray<>();

	/**
	 * Length bounds are inclusive and measured after trimming: a password of 6 to 30 characters
	 * and a nickname of 2 to 20 characters pass.
	 */
	private static final int MAX_PASS_LENGTH = 30;
	private static final int MIN_PASS_LENGTH = 6;
	private static final int MAX_NICK_LENGTH = 20;
	private static final int MIN_NICK_LENGTH = 2;

	/**
	 * Codes the server puts in the reply's errors array; RegisterTask checks the first two and
	 * LoginTask checks the other three plus ERROR_GENERAL.
	 */
	public static final int ERROR_GENERAL = 1001;
	public static final int ERROR_USERNAME_TAKEN = 1062;
	public static final int ERROR_BAD_USERPASS = 9999;
	public static final int ERROR_NOT_ACTIVATED = 5555;
	public static final int ERORR_ACCT_LOCKED = 6666;

	@Override
	public Dialog createDialog(final int key) {
		final Dialog dialog;

		switch (key) {
		case DIALOG1_KEY: {
			// Indeterminate because the tasks report no progress; non-cancelable so back presses
			// do not dismiss it while a task runs.
			dialog = new ProgressDialog(this);

			// Dialogs are created with a set of default settings. We then:
			// customize the returned Dialog object...
			dialog.setTitle("Logging In");
			((ProgressDialog) dialog)
					.setMessage("Please wait...");
			((ProgressDialog) dialog).setIndeterminate(true);
			((ProgressDialog) dialog).setCancelable(false);
			break;
		}

		case DIALOG_ERROR_GENERAL: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("Error");
			builder.setMessage("Got an unknown error.\n\n"
					+ "Check your data connection and please try again.");
			builder.setPositiveButton("OK", null);
			builder.setCancelable(false);
			dialog = builder.create();

			break;
		}
		case DIALOG_REG_SUCCESS: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("Account Activation Sent");
			builder.setMessage("We've sent you an account activation email. "
					+ "Please click the link in the email to activate your account");
			builder.setCancelable(false);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LoginActivity.this.finish();
						}
					});
			dialog = builder.create();

			break;
		}

		case DIALOG_LOGIN_SUCCESS: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage("Thank You");
			builder.setCancelable(false);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LoginActivity.this.finish();
						}
					});
			dialog = builder.create();

			break;
		}

		case DIALOG_USERNAMETAKEN: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("User Id Taken");
			builder.setMessage("We already have an account with that email address. "
					+ "Clear the registration entries to login with that account");
			builder.setPositiveButton("OK", null);
			builder.setCancelable(false);
			dialog = builder.create();

			break;
		}

		case DIALOG_BAD_USERPASS: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("Bad UserID or Password");
			builder.setMessage("The User Id (email) or Password was invalid.\n\n"
					+ "Please try again, or fill out the other fields to register a new account.");
			builder.setPositiveButton("OK", null);
			builder.setCancelable(false);
			dialog = builder.create();

			break;
		}

		case DIALOG_NOT_ACTIVE: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("Account not Active");
			builder.setMessage("Please check your email account for the activation email that was sent and click the link inside.");
			builder.setPositiveButton("OK", null);
			builder.setCancelable(false);
			dialog = builder.create();

			break;
		}

		case DIALOG_ACCT_LOCKED: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("Account Locked");
			builder.setMessage("Due to too many failed logins the account is locked.\n\n"
					+ "Please email contact@support.example for help.");
			builder.setPositiveButton("OK", null);
			builder.setCancelable(false);
			dialog = builder.create();

			break;
		}

		case DIALOG_BAD_LOGIN_FORM: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("Bad Entries");
			builder.setMessage("Some login entries were not valid.\n\n"
					+ "Make sure you use an email address for a username and that your password has a length of 6 or more.");
			builder.setPositiveButton("OK", null);
			builder.setCancelable(false);
			dialog = builder.create();

			break;
		}

		case DIALOG_BAD_REGISTER_FORM: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("Bad Entries");
			builder.setMessage("Some registration entries were not valid.\n\n"
					+ "Make sure your password entries match and use an email address for a username");
			builder.setPositiveButton("OK", null);
			builder.setCancelable(false);
			dialog = builder.create();

			break;
		}

		case DIALOG_LOGIN_HELP: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("Help");
			// The text comes from a string resource rather than a literal, and this is the only
			// alert the back key can dismiss.
			builder.setMessage(R.string.login_help_details);
			builder.setPositiveButton("OK", null);
			builder.setCancelable(true);
			dialog = builder.create();

			break;
		}

		default: {
			dialog = null;
			break;
		}

		}
		return dialog;
	}

	private void displayNameTakenError() {
		this.presentDialog(DIALOG_USERNAMETAKEN);
	}

	private void displayGeneralError() {
		this.presentDialog(DIALOG_ERROR_GENERAL);
		
	}

	private void displayRegSuccess() {
		this.presentDialog(DIALOG_REG_SUCCESS);
	}

	/**
	 * Registration is chosen purely by whether both the confirmation and nickname fields are
	 * non-empty after trimming; filling just one of them, e.g. nickname "bob" with an empty
	 * confirmation, sends the form down the login path.
	 */
	private boolean isRegister() {
		if (this.getPasswordConf() != null
				&& this.getPasswordConf().length() > 0
				&& this.getNickname() != null && this.getNickname().length() > 0)
			return true;
		return false;
	}

	private boolean isValidNickname() {
		if (this.getNickname() != null && this.getNickname().length() >= MIN_NICK_LENGTH
				&& getNickname().length() <= MAX_NICK_LENGTH)
			return true;
		else
			return false;
	}

	/**
	 * Each getter returns null only when the view is absent from the layout; otherwise it returns
	 * the trimmed text, with the email lower-cased so an address typed in any case reaches the
	 * server and AuthPreferences in one form.
	 */
	private String getEmail() {
		TextView tv = (TextView) findViewById(R.id.username);
		if (tv != null) {
			return tv.getText().toString().trim().toLowerCase();
		} else {
			return null;
		}
	}
	
	private String getNickname() {
		TextView tv = (TextView) findViewById(R.id.nickname);
		if (tv != null) {
			return tv.getText().toString().trim();
		} else {
			return null;
		}
	}

	/**
	 * The password is trimmed and lower-cased the same way as its confirmation, so passwordsMatch
	 * compares both in one form.
	 */
	private String getPassword() {
		TextView tv = (TextView) findViewById(R.id.password);
		if (tv != null) {
			return tv.getText().toString().trim().toLowerCase();
		} else {
			return null;
		}
	}

	private String getPasswordConf() {
		TextView tv = (TextView) findViewById(R.id.confPassword);
		if (tv != null) {
			return tv.getText().toString().trim().toLowerCase();
		} else {
			return null;
		}
	}

	/**
	 * Accepts any text longer than two characters that contains an @: "a@b" (length 3) passes,
	 * while "ab" or "abc" fail.
	 */
	private boolean isValidEmail() {
		String user = this.getEmail();

		if (user == null || user.length() <= 2 || user.contains("@") == false)
			return false;
		else
			return true;
	}

	private boolean isValidPassword(String s) {
		if (s == null || s.length() < MIN_PASS_LENGTH || s.length() > MAX_PASS_LENGTH)
			return false;
		else
			return true;
	}

	/**
	 * isValidPassword runs first and rejects null, so the equals call that follows never runs on a
	 * null password.
	 */
	private boolean passwordsMatch() {
		if (this.isValidPassword(this.getPassword())
				&& this.getPassword().equals(this.getPasswordConf()))
			return true;
		else
			return false;
	}

	private boolean validateLogin() {
		boolean validU = this.isValidEmail();
		boolean validP = this.isValidPassword(this.getPassword());

		if (validU && validP)
			return true;
		else
			return false;
	}

	/**
	 * All four checks run even when an earlier one fails, since each is computed before the
	 * combined test.
	 */
	private boolean validateReg() {
		boolean validU = this.isValidEmail();
		boolean validP = this.isValidPassword(this.getPassword());
		boolean validPWs = this.passwordsMatch();
		boolean validNick = this.isValidNickname();
		if (validU && validP && validPWs && validNick)
			return true;
		else
			return false;
	}

	/**
	 * The progress dialog is shown before the task starts, so it is already up when onPostExecute
	 * dismisses it.
	 */
	public void doLogin() {
		presentDialog(DIALOG1_KEY);
		closeSoftKeyboard(findViewById(R.id.password));
		new LoginTask().execute((Void[]) null);
	}

	public void doRegister() {
		presentDialog(DIALOG1_KEY);
		closeSoftKeyboard(findViewById(R.id.password));

		new RegisterTask().execute((Void[]) null);
	}

	/**
	 * Uses the password field's window token; the field only identifies the window whose keyboard
	 * is hidden.
	 */
	private void closeSoftKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v) {
		// The login and help buttons have different ids, so at most one of these two branches runs
		// per click.
		if (v.getId() == R.id.loginButton) {
			if (this.isRegister()) {
				if (this.validateReg())
					this.doRegister();
				else
					this.presentDialog(DIALOG_BAD_REGISTER_FORM);
			} else {
				if (this.validateLogin())
					this.doLogin();
				else
					this.presentDialog(DIALOG_BAD_LOGIN_FORM);
			}
		}
		
		if(v.getId()==R.id.helpButton){
			this.presentDialog(DIALOG_LOGIN_HELP);
			return;
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_login);

		Button b = (Button) findViewById(R.id.loginButton);
		b.setOnClickListener(this);

		
		// A username saved by an earlier login or registration is prefilled; without one, focus
		// goes to the empty username field.
		TextView tv = (TextView) findViewById(R.id.username);
		String username = AuthPreferences.getInstance().getUsername();
		
		
		if(username!=null){
			tv.setText(username);
		}else{
			tv.requestFocus();
		}
		
		tv = (TextView) findViewById(R.id.forgotPass);

		// Makes links in the forgot-password text clickable.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		
		b = (Button) findViewById(R.id.helpButton);
		b.setOnClickListener(this);
		
	}

	/**
	 * Single-use task: its two flags live on the instance and are never reset, so doRegister
	 * creates a fresh task for every attempt.
	 */
	class RegisterTask extends AsyncTask<Void, Void, JSONObject> {
		boolean hasUserNameError = false;
		boolean hasGeneralError = false;

		@Override
		protected JSONObject doInBackground(Void... params) {

			APIHelper api = new APIHelper(LoginActivity.this, null);
			return api.doRegister(getEmail(), getPassword(), getNickname());
		}

		@Override
		protected void onPostExecute(JSONObject results) {

			// Dismissing first ensures the progress dialog is gone on every path, including a null
			// reply.
			finishDialog(DIALOG1_KEY);

			// A null reply from APIHelper is shown as the general error.
			if (results == null) {
				displayGeneralError();
			} else {
				// The reply carries the session token, so only its errors are logged.
				Log.i("RegisterTask", "Reults=" + results.opt("errors"));
				JSONArray errorArray = null;
				try {
					try {
						// getJSONArray throws when the key is missing or not an array; swallowing
						// that leaves errorArray null, which is then handled as a successful
						// reply.
						errorArray = results.getJSONArray("errors");
					} catch (JSONException e) {
						// not an error
					}

					boolean hasError = false;
					if (errorArray != null && errorArray.length() > 0) {
						for (int i = 0; i < errorArray.length(); i++) {
							int errorCode = errorArray.getInt(i);
							hasError = false;

							if (errorCode == ERROR_GENERAL) {
								hasError = true;
								hasGeneralError = true;
							}
							if (errorCode == ERROR_USERNAME_TAKEN) {
								hasError = true;
								hasUserNameError = true;
							}
							// hasError tells whether this code is known, so [1062, 42] and [42, 1062]
							// both show the general error.
							if (!hasError)
								hasGeneralError = true; // unknown code
						}
						// A general or unknown code outranks username-taken, so only one alert is
						// shown even when several codes arrive.
						if (hasGeneralError)
							displayGeneralError();
						else if (hasUserNameError)
							displayNameTakenError();
					} else {// no errors
						// getString throws when token or username is missing, and the outer catch
						// turns that into the general error; a present but empty token skips
						// storing credentials yet still shows the activation dialog.
						String token = results.getString("token");
						String username = results.getString("username");
						if (token != null && token.length() > 0) {
							AuthPreferences.getInstance().setUsername(username);
							AuthPreferences.getInstance().setToken(token);
							AuthPreferences.getInstance().setAuthTime(
									System.currentTimeMillis());
							// Sets RoundList.SYNC_ON_RESUME_RESULT as this activity's result,
							// which the calling activity receives when this one finishes.
							setResult(RoundList.SYNC_ON_RESUME_RESULT);
						}
						LoginActivity.this.displayRegSuccess();
					}
				} catch (Exception e) {
					e.printStackTrace();
					displayGeneralError();
				}
			}
		}
	}

	/**
	 * Login counterpart of RegisterTask; unlike it, success stores the email typed into the form
	 * as the username, not one taken from the reply.
	 */
	class LoginTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			Log.i("LoginActivity", "Logging in...");
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			APIHelper api = new APIHelper(LoginActivity.this, null);
			return api.doLogin2(getEmail(), getPassword());
		}

		@Override
		protected void onPostExecute(JSONObject results) {

			finishDialog(DIALOG1_KEY);

			if (results == null) {
				displayGeneralError();
				return;
			}

			// The reply carries the session token, so only its errors are logged.
			Log.i("LoginActivity", "Reults=" + results.opt("errors"));
			JSONArray errorArray = null;
			try {
				try {
					errorArray = results.getJSONArray("errors");
				} catch (JSONException e) {
					// not an error
				}

				// Alert priority is fixed by the if-chain at the end, not by order in the array:
				// errors [6666, 9999] shows DIALOG_BAD_USERPASS because the bad username or
				// password check comes before the locked check.
				boolean hasError = false;
				boolean hasUsernameOrPassError = false;
				boolean hasAccountError = false;
				boolean hasAccountLocked = false;
				if (errorArray != null && errorArray.length() > 0) {
					// Any code is an error; codes not listed below reach the general error.
					hasError = true;
					for (int i = 0; i < errorArray.length(); i++) {
						int errorCode = errorArray.getInt(i);

						if (errorCode == ERROR_BAD_USERPASS) {
							hasError = true;
							hasUsernameOrPassError = true;
						}
						if (errorCode == ERROR_NOT_ACTIVATED) {
							hasError = true;
							hasAccountError = true;
						}
						if (errorCode == ERORR_ACCT_LOCKED) {
							hasAccountLocked = true;
							hasError = true;
						}
						// ERROR_GENERAL, like any code not listed here, only sets hasError and so
						// reaches the final else.
						if (errorCode == ERROR_GENERAL) {
							hasError = true;
						}
					}
				} else {// no errors
					// A missing token throws into the catch and shows the general error; an empty
					// token leaves hasError false, so the success dialog still appears although
					// nothing was stored.
					String token = results.getString("token");
					if (token != null && token.length() > 0) {
						AuthPreferences.getInstance().setUsername(getEmail());
						AuthPreferences.getInstance().setToken(token);
						AuthPreferences.getInstance().setAuthTime(
								System.currentTimeMillis());
						setResult(RoundList.SYNC_ON_RESUME_RESULT);
					}
				}
				if (hasError) {
					if (hasUsernameOrPassError)
						LoginActivity.this.presentDialog(DIALOG_BAD_USERPASS);
					else if (hasAccountError)
						LoginActivity.this.presentDialog(DIALOG_NOT_ACTIVE);
					else if (hasAccountLocked)
						LoginActivity.this.presentDialog(DIALOG_ACCT_LOCKED);
					else
						displayGeneralError();
				} else {
					LoginActivity.this.presentDialog(DIALOG_LOGIN_SUCCESS);
				}
			} catch (Exception e) {
				e.printStackTrace();
				displayGeneralError();
			}
		}
	}

	@Override
	public void presentDialog(final int dialogId) {
		DialogHelper.showDialog(this, dialogId);
	}

	@Override
	public void prepareDialog(final int dialogId, final Dialog dialog) {
		switch (dialogId) {
			default: {
				break;
			}
		}
	}

	@Override
	public void finishDialog(final int dialogId) {
		DialogHelper.dismissDialog(this, dialogId);
	}

	@Override
	public SparseArray<Dialog> getDialogs() {
		return dialogs;
	}

}
