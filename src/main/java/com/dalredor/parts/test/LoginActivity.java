package com.dalredor.parts.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalredor.parts.test.data.CatalogController;
import com.dalredor.parts.test.data.DatabaseHandler;
import com.dalredor.parts.test.data.DbsController;
import com.dalredor.parts.test.data.LoginController;
import com.dalredor.parts.test.data.SessionManager;
import com.dalredor.parts.test.models.ApplicationSettings;
import com.dalredor.parts.test.models.ApplicationSpace;
import com.dalredor.parts.test.responsemodels.AuthenticationResponse;
import com.dalredor.parts.test.responsemodels.EncryptedResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.helpshift.Helpshift;

import java.util.HashMap;

/**
 * Sign-in screen, opened by MainActivity when there is no valid session. Signs in the way
 * MainActivity.UserLoginTask does, keeps what MainActivity reads on the next start (remember me,
 * login time, user e-mail, the signed header for ApiRequest, the sign-out flags) and opens the
 * library.
 */
public class LoginActivity extends Activity {

	private static final String TAG = "LoginActivity";

	// results of UserLoginTask
	private static final int LOGIN_OK = 0;
	private static final int LOGIN_INVALID_CREDENTIALS = 1;
	private static final int LOGIN_NO_ANSWER = 2;

	SessionManager session;
	Prefs prefs = null;

	// Values for email and password at the time of the login attempt.
	private String mEmail;
	private String mPassword;
	private boolean mRememberMe;

	// UI references.
	private EditText mEmailView;
	private EditText mPasswordView;
	private CheckBox mRememberMeView;
	private View mLoginFormView;
	private View mLoginStatusView;
	private TextView mLoginStatusMessageView;

	/**
	 * Keep track of the login task, so only one runs at a time.
	 */
	private UserLoginTask mAuthTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		prefs = new Prefs(LoginActivity.this);
		SharedPreferences sharedPreferences = getSharedPreferences("com.mcdox.ipc_preferences", Context.MODE_PRIVATE);
		session = SessionManager.getInstance(sharedPreferences);

		mEmailView = (EditText) findViewById(R.id.email);
		mPasswordView = (EditText) findViewById(R.id.txt_password);
		mRememberMeView = (CheckBox) findViewById(R.id.login_chk_rememberme);
		mLoginFormView = findViewById(R.id.login_form);
		mLoginStatusView = findViewById(R.id.login_status);
		mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);

		// A remembered user finds the form filled in.
		if (session.isRememberMeSet()) {
			mEmailView.setText(session.getOldEmail());
			mPasswordView.setText(session.getPassword());
			mRememberMeView.setChecked(true);
		}

		mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				if (id == R.id.login || id == EditorInfo.IME_NULL) {
					attemptLogin();
					return true;
				}
				return false;
			}
		});

		Button btn_signIn = (Button) findViewById(R.id.sign_in_button);
		btn_signIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptLogin();
			}
		});

		Button btn_resetPassword = (Button) findViewById(R.id.login_btn_resetPassword);
		btn_resetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(LoginActivity.this, RecoverPasswordActivity.class));
			}
		});

		View.OnClickListener helpListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HashMap<String, Object> config = new HashMap<String, Object>();
				Helpshift.showFAQs(LoginActivity.this, config);
			}
		};
		ImageButton btn_help = (ImageButton) findViewById(R.id.login_btn_help);
		btn_help.setOnClickListener(helpListener);
		TextView lbl_help = (TextView) findViewById(R.id.login_btn_help_label);
		lbl_help.setOnClickListener(helpListener);

		TextView lbl_version = (TextView) findViewById(R.id.login_lbl_versionLabel);
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			lbl_version.setText(getString(R.string.Version) + " " + pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		registerScreenView();
	}

	/**
	 * Checks the form and, when it is complete, starts the sign-in. Empty fields and an e-mail
	 * without "@" are marked on the field and no request is sent.
	 */
	public void attemptLogin() {
		if (mAuthTask != null) {
			return;
		}

		// Reset errors.
		mEmailView.setError(null);
		mPasswordView.setError(null);

		// Store values at the time of the login attempt.
		mEmail = mEmailView.getText().toString().trim();
		mPassword = mPasswordView.getText().toString();
		mRememberMe = mRememberMeView.isChecked();

		boolean cancel = false;
		View focusView = null;

		// Check for a password.
		if (TextUtils.isEmpty(mPassword)) {
			mPasswordView.setError(getString(R.string.error_field_required));
			focusView = mPasswordView;
			cancel = true;
		}

		// Check for a valid email address.
		if (TextUtils.isEmpty(mEmail)) {
			mEmailView.setError(getString(R.string.error_field_required));
			focusView = mEmailView;
			cancel = true;
		} else if (!mEmail.contains("@")) {
			mEmailView.setError(getString(R.string.InvalidEmail));
			focusView = mEmailView;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the first form field with an error.
			focusView.requestFocus();
		} else if (!isConnected()) {
			Toast.makeText(this, R.string.UnableToConnectToServer, Toast.LENGTH_LONG).show();
		} else {
			// Show a progress spinner, and kick off a background task to perform the user login
			// attempt.
			mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
			showProgress(true);
			mAuthTask = new UserLoginTask();
			mAuthTask.execute((Void) null);
		}
	}

	/**
	 * Shows the progress UI and hides the login form, or the other way round.
	 */
	private void showProgress(final boolean show) {
		mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
		mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	private boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}

	/**
	 * Back leaves the app: MainActivity, below this screen, would only open it again.
	 */
	@Override
	public void onBackPressed() {
		finishAffinity();
	}

	private void registerScreenView() {
		Tracker tracker = ((IPCApplication) getApplication()).getTracker(IPCApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName("Login");
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Signs in off the main thread: ValidateSpace, DecryptResponse and setAppSpace, then
	 * Authenticate and setAuthResponse, as MainActivity.UserLoginTask does; then loads the settings.
	 */
	public class UserLoginTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			LoginController lc = new LoginController(LoginActivity.this, session);

			EncryptedResponse eResponse = lc.ValidateSpace(mEmail, mPassword);
			if (eResponse == null) {
				return LOGIN_INVALID_CREDENTIALS;
			}
			// The key is built from e-mail and password, so wrong ones cannot decrypt the space.
			ApplicationSpace appSpace = LoginController.DecryptResponse(mEmail, mPassword, eResponse.Base64EncryptedResponse);
			if (appSpace == null) {
				return LOGIN_INVALID_CREDENTIALS;
			}
			session.setAppSpace(appSpace);

			AuthenticationResponse authResponse = lc.Authenticate(mEmail, mPassword);
			if (authResponse == null) {
				return LOGIN_NO_ANSWER;
			}
			Log.d(TAG, "doInBackground: " + authResponse.IsAuthenticated);
			session.setAuthResponse(authResponse);
			if (!authResponse.IsAuthenticated) {
				return LOGIN_INVALID_CREDENTIALS;
			}

			// Another user than the last one: drop the previous user's local catalogs, as
			// MainActivity.UserLoginTask does. Done only after a successful sign-in, so a mistyped
			// e-mail keeps the local content.
			if (!prefs.getLoginUserEmail().equals(authResponse.Email)) {
				prefs.setIsFirstTimeSignout(false);
				session.setLastReviewDate(null);
				DatabaseHandler db = new DatabaseHandler(LoginActivity.this, null, session);
				db.clearDB();
				db.close();
			}

			// Remember me keeps the password (and the e-mail setAuthResponse stored) for the form
			// and for MainActivity's sign-in on the next start.
			if (mRememberMe) {
				session.setRememberMe(mPassword);
			} else {
				session.clearRememberMe();
			}

			prefs.setIsUserAuthenticate(true);
			prefs.setIsFromPassword(true);
			prefs.setLoginUserEmail(authResponse.Email);
			// milliseconds; MainActivity divides by 1000
			prefs.setTimeStamp(System.currentTimeMillis());

			// Authorization and date headers, signed now for a POST, that ApiRequest sends when
			// MainActivity checks the credentials on the next start.
			HashMap<String, String> headers = new HashMap<String, String>();
			lc.signHeaders(headers, "POST");
			prefs.setPOSTHeader(headers.get("Authorization"));
			prefs.setDate(headers.get("x-altovientosolutions-date"));

			// The application settings and the parts information service state, as
			// MainActivity.onResume loads them on a start.
			ApplicationSettings appSettings = new CatalogController(LoginActivity.this, session).getLoginBrands();
			if (appSettings != null) {
				session.setSettings(appSettings);
			}
			new DbsController(LoginActivity.this, session).getTestRemoteConection();

			return LOGIN_OK;
		}

		@Override
		protected void onPostExecute(final Integer result) {
			mAuthTask = null;
			showProgress(false);

			if (result == LOGIN_OK) {
				prefs.setIsFromSignout(false);
				prefs.setIsSignoutLoginSucessfull(true);
				prefs.setIsFirstTimeSignout(false);

				Intent i = new Intent(LoginActivity.this, LibraryActivity.class);
				startActivity(i);
				finish();
			} else if (result == LOGIN_INVALID_CREDENTIALS) {
				mPasswordView.setError(getString(R.string.InvalidCredentials));
				mPasswordView.requestFocus();
			} else {
				Toast.makeText(LoginActivity.this, R.string.UnableToConnectToServer, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;
			showProgress(false);
		}
	}
}
