/*
 * Serves as the launch screen. It shows the terms block, checks connectivity and the stored
 * session and sign-out flags, then sends the user to the library, the login screen or an offline
 * alert. onCreate wires the views and the SessionManager, SearchSettingsManager and Prefs that
 * later steps read. Each time the activity comes to the front, onResume picks a branch. An
 * authenticated or signed-out session refreshes settings on a worker thread, posts back through
 * the main-thread handler and calls callApiRequestForAuthentication. The error path of that call
 * can fall back to the background UserLoginTask when the saved timestamp is within seven days.
 */
package com.dalredor.parts.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ApiRequest;
import com.dalredor.parts.test.controllers.APIController;
import com.dalredor.parts.test.controllers.ApiResponse;
import com.dalredor.parts.test.data.CatalogController;
import com.dalredor.parts.test.data.DatabaseHandler;
import com.dalredor.parts.test.data.DbsController;
import com.dalredor.parts.test.data.LoginController;
import com.dalredor.parts.test.data.SearchSettingsManager;
import com.dalredor.parts.test.data.SessionManager;
import com.dalredor.parts.test.models.ApplicationSettings;
import com.dalredor.parts.test.models.ApplicationSpace;
import com.dalredor.parts.test.responsemodels.AuthenticationResponse;
import com.dalredor.parts.test.responsemodels.EncryptedResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	SessionManager session;
	SearchSettingsManager searchSession;
	Button btn_ok;
	TextView txt_terms;
	LinearLayout div_loadingCatalogs;
	LinearLayout div_splash;
	LinearLayout div_waiting;
	ProgressBar pg_loadingIndex;
	/**
	 * Created while the activity is built on the main thread, so runnables posted from the worker
	 * thread in onResume, and the delayed catalog launch, run on the UI thread.
	 */
	Handler handler = new Handler();
	/**
	 * Stops repeated resumes from starting a second health-check request while one is still
	 * pending; the response handler clears it.
	 */
	private boolean isApiCallInProgress = false;

	static String contentMD5 = "D41D8CD98F00B204E9800998ECF8427E";
	/**
	 * Fixed to Locale.US so day and month names stay English whatever the device language is.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
	String canonicalizedDateOfRequest;
	String authorizationHeader;
	Prefs prefs = null;
	/**
	 * Keep track of the login task.
	 */
	private UserLoginTask mAuthTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must exist before onResume, which reads its sign-out flags on every resume.
		prefs = new Prefs(MainActivity.this);
		checkForNotifications();
		// Check if the Android Version is Oreo or newer
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Define the Channel ID and Name
			String channelId = "com.dalredor.parts.test";
			String channelName = "testing";
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			// The channel is registered on every launch; if a channel with this ID already exists,
			// the call does not create another one.
			notificationManager.createNotificationChannel(notificationChannel);
		}

		div_loadingCatalogs = (LinearLayout) findViewById(R.id.div_loadingCatalogs);
		div_splash = (LinearLayout) findViewById(R.id.div_splash);
		div_waiting = (LinearLayout) findViewById(R.id.div_waiting);

		btn_ok = (Button) findViewById(R.id.main_btn_ok);
		pg_loadingIndex = (ProgressBar) findViewById(R.id.pg_loadingIndex);
		txt_terms = (TextView) findViewById(R.id.txt_terms);
		txt_terms.setText(Html.fromHtml(getString(R.string.terms)));

		// Both managers read the same preferences file, which the error path of
		// callApiRequestForAuthentication opens again by name.
		SharedPreferences sharedPreferences = getSharedPreferences("com.mcdox.ipc_preferences", Context.MODE_PRIVATE);
		session = SessionManager.getInstance(sharedPreferences);

		searchSession = SearchSettingsManager.getInstance(sharedPreferences);

		// These stay hidden unless onResume finds that the terms have not yet been accepted.
		div_loadingCatalogs.setVisibility(View.GONE);
		pg_loadingIndex.setVisibility(View.GONE);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Recording acceptance makes later resumes skip the terms block and go straight to
				// authentication.
				session.setAcceptedTerms();
				openCatalogsList(false);
			}
		});

		// GOOGLE ANALYTICS BEGIN
		((IPCApplication) getApplication()).getTracker(IPCApplication.TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory("app").setAction("start").build());
		// GOOGLE ANALYTICS END

	}

	private void checkForNotifications() {
		// On Android 8 and later, asks for the notification permission unless it is already
		// granted; the answer arrives in onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
				// Notification permissions are already granted
				Log.d("SettingsActivity", "Notification Permissions are Accepted");
			} else {
				// Request notification permissions
				ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, PERMISSION_REQUEST_CODE);
			}
		}

	}
	private static final int PERMISSION_REQUEST_CODE = 1;


	@Override
	protected void onResume() {
		super.onResume();
		Log.e("onResume", "onResume: IsAuth " + session.IsAuth() + "::" + prefs.isFromSignout());

		// A stored authentication or a pending sign-out state takes the refresh-and-authenticate
		// path; any other state must pass through the login screen.
		if (session.IsAuth() || prefs.isFromSignout()) {

			if (isConnected()) {
				// Read on the main thread before the worker starts, so the comparison below uses
				// the date as it stood at resume time.
				String sessionDate = session.getLastReviewDate();
				final CatalogController catalogController = new CatalogController(this, session);
				final DbsController dbsController = new DbsController(this, session);

				// The controller calls block on the network, so they run on a plain thread, and
				// every view change is posted back through handler.
				Thread run = new Thread() {

					@Override
					public void run() {

						String lastUpdateDate = catalogController.getRepositoryUpdateDate();
						ApplicationSettings appSettings = catalogController.getLoginBrands();
						// null when the settings could not be fetched; the stored ones then stay
						Boolean changedBrands = appSettings != null && session.setSettings(appSettings);
						dbsController.getTestRemoteConection();

						if (changedBrands) {
							Log.d("changeBrands", "reload books");
						}
						// True only when both dates exist and differ; for example, a stored date A
						// with a server date B gives true, while a null from either side gives
						// false.
						boolean updated = lastUpdateDate != null && sessionDate != null && !sessionDate.contentEquals(lastUpdateDate);

						handler.post(new Runnable() {

							@Override
							public void run() {
								// Terms not accepted shows the terms block with OK enabled. A
								// first sign-out without a successful login since then opens
								// LoginActivity. Every other accepted case calls
								// callApiRequestForAuthentication.
								if (session.hasAcceptedTerms()) {
									if (prefs.isFromSignout()) {
										// If the App Opened First Time After signing Out
										if (prefs.isFirstTimeSignout()) {
											if (prefs.isSignoutLoginSucessfull()) {
												callApiRequestForAuthentication();
											} else {
												Intent i = new Intent(MainActivity.this, LoginActivity.class);
												startActivity(i);
											}
										} else {
											callApiRequestForAuthentication();
										}
									} else {
										callApiRequestForAuthentication();
									}
								} else {
									div_loadingCatalogs.setVisibility(View.VISIBLE);
									div_splash.setVisibility(View.GONE);
									btn_ok.setEnabled(true);
									btn_ok.setVisibility(View.VISIBLE);
									pg_loadingIndex.setVisibility(View.GONE);
								}
							}
						});

					}
				};
				run.start();
			} else {

				// Offline with a session, the catalogs open directly without any server call.
				openCatalogsList(false);
			}
		} else {
			if (isConnected()) {
				// Not Authenticated at all: check the server, then go to the login screen
				if (!isApiCallInProgress) {
					isApiCallInProgress = true;
					APIController apiController = new APIController(MainActivity.this, session);
					// A health check on the server decides whether logging in is possible at all.
					String uri = APIController.constructURI("HealthCheck/it").toString();
					apiController.doJSONRequestGET_Async(uri, false, new Handler(Looper.getMainLooper()) {
						@Override
						public void handleMessage(Message msg) {
							ApiResponse response = (ApiResponse) msg.obj;
							// code is the HTTP status; handleAPIResponse opens LoginActivity only
							// on 200 and shows the offline alert for anything else.
							handleAPIResponse(response.code);
							isApiCallInProgress = false;
						}
					});
				}
			} else {
				// Without a connection and without a session there is nothing to open, so the
				// alert offers only closing the activity.
				showOfflineAlert();
			}
		}
	}

	/**
	 * The remember-me path waits 2000 ms on handler before opening LibraryActivity, while the
	 * plain path starts it at once; neither finishes this activity.
	 */
	public void openCatalogsList(boolean isFromRemeberMe) {
		if (isFromRemeberMe) {
			handler.postDelayed(
					() -> {
						Intent i = new Intent(MainActivity.this, LibraryActivity.class);
						startActivity(i);
					},
					2000
			);
		} else {
			Intent i = new Intent(this, LibraryActivity.class);
			this.startActivity(i);
		}
	}

	private void handleAPIResponse(int responseCode) {
		if (responseCode == HttpStatus.SC_OK) {
			Intent i = new Intent(this, LoginActivity.class);
			this.startActivity(i);
		} else {
			showOfflineAlert();
		}
	}

	private void showOfflineAlert() {
		String alertText = getResources().getString(R.string.WorkingOffline) + "\n";
		alertText += getResources().getString(R.string.CannotLoginWhileOffline) + "\n";
		alertText += getResources().getString(R.string.ChangeWorkOffline);
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getResources().getString(R.string.OfflineMode))
				.setMessage(alertText)
				.setPositiveButton(
						getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// OK closes the whole activity rather than only dismissing the
								// dialog.
								finish();
							}
						}).show();
	}

	private boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// A network that is still coming up counts as connected; no active network means offline.
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,	int[] grantResults) {
		if (requestCode == PERMISSION_REQUEST_CODE) {
			// Only the first result is checked because a single permission was requested.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Notification permissions granted
				Log.d("SettingsActivity", "Notification Permissions Granted");
			} else {
				// Notification permissions denied
				Log.d("SettingsActivity", "Notification Permissions Denied");
			}
		}
	}


	/**
	 * Posts the stored email and password as a JSON body, with headers and date taken from prefs.
	 * JSONObject.quote escapes and wraps each value, so quotes or backslashes in a password keep
	 * the body valid.
	 */
	protected void callApiRequestForAuthentication() {
		final String baseUrl = "https://api2.vendor-service.example/api/Authentication/Index";
		String requestBody = "{\"Username\": " + JSONObject.quote(session.getLoginEmail()) + ", \"Password\": " + JSONObject.quote(session.getPassword()) + "}";
		Log.e("callApiRequestForAuthentication", "Request Body prepared");
		ApiRequest apiRequest = new ApiRequest(this, prefs.getPOSTHeader(), prefs.getDate());
		apiRequest.makeApiRequest(baseUrl, requestBody, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("onResponse", "onResponse: " + response);
				JSONObject credentials = null;
				try {
					credentials = new JSONObject(response);
					// Holds only when IsAuthenticated is exactly the string YES; getString throws
					// if the field is missing, which sends control to the catch below.
					Boolean isMatch = credentials.getString("IsAuthenticated").contentEquals("YES");
					// A first sign-out always opens LoginActivity whatever the result. Otherwise a
					// match opens the catalogs after the 2 s delay and records the successful
					// login.
					if (prefs.isFirstTimeSignout()) {
						Intent i = new Intent(MainActivity.this, LoginActivity.class);
						startActivity(i);
					} else if (isMatch) {
						openCatalogsList(true);
						prefs.setIsFirstTimeSignout(false);
						prefs.setIsSignoutLoginSucessfull(true);
					} else {
						Intent i = new Intent(MainActivity.this, LoginActivity.class);
						startActivity(i);
						prefs.setIsFirstTimeSignout(false);
					}
				} catch (JSONException e) {
					// An answer that is no JSON or lacks the authentication field is handled like a
					// server error: the catalogs open.
					openCatalogsList(false);
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Volley routes non-2xx statuses and failures here; only answers that carry a body
				// are examined further.
				if (error.networkResponse != null && error.networkResponse.data != null) {
					try {

						String jsonResponse = new String(error.networkResponse.data, "UTF-8");

						// A 500 shows a toast and opens the catalogs; a 200 arriving on this path
						// does nothing more.
						if (error.networkResponse.statusCode == 200 || error.networkResponse.statusCode == 500) {
							if (error.networkResponse.statusCode == 500) {
								Toast.makeText(MainActivity.this, "Error in Getting Responce", Toast.LENGTH_LONG).show();
								openCatalogsList(false);
							}
						} else {
							try {
								JSONObject jsonObject = new JSONObject(jsonResponse);
								Log.e("onErrorResponse", "onErrorResponse: " + jsonObject);
								if (jsonObject.has("Status")) {
									int status = jsonObject.getInt("Status");
									Log.e("Status", "Status: " + status);
									// Status 2 or 3 leads to the seven-day check; any other Status
									// value opens the catalogs.
									if (status == 2 || status == 3) {
										prefs = new Prefs(MainActivity.this);
										SharedPreferences sharedPreferences = getSharedPreferences("com.mcdox.ipc_preferences", Context.MODE_PRIVATE);
										SessionManager sessionInstance = SessionManager.getInstance(sharedPreferences);
										// The stored value is divided down to seconds, and
										// isTimestampWithin7Days multiplies it back, so only the
										// sub-second part is lost.
										long savedTimeStamp = prefs.getTimeStamp() / 1000;
										Log.e("Current TimeStamp Get: ", "Time : " + savedTimeStamp);
										if (isTimestampWithin7Days(savedTimeStamp)) {
											Log.e("Remember Me", "Rememeber Me : " + sessionInstance.isRememberMeSet());
											Log.e("Remember Me Email", "Rememeber Me : " + sessionInstance.getOldEmail());
											System.out.println("The current timestamp is within 7 days before or after today.");
											// Start the login task
											mAuthTask = new UserLoginTask();
											mAuthTask.execute((Void) null);
										} else {
											System.out.println("The current timestamp is NOT within 7 days before or after today.");
											Toast.makeText(MainActivity.this, "Login Expired", Toast.LENGTH_LONG).show();
											Intent i = new Intent(MainActivity.this, LoginActivity.class);
											startActivity(i);
										}

									} else {
										openCatalogsList(false);
									}

								} else {
									Toast.makeText(MainActivity.this, "Something Went Wrong", Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								Log.e("JSON Error", "Error parsing JSON response: " + e.getMessage());
								openCatalogsList(false);
							}
						}
					} catch (UnsupportedEncodingException e) {
						// UTF-8 is a charset every Java platform must support, so this branch is
						// not expected to run.
						throw new RuntimeException(e);
					}
				} else {
					// No answer from the server (time-out, no connection): the catalogs open, as
					// they do offline.
					openCatalogsList(false);
				}
			}
		});

	}


	/**
	 * The window runs from now minus 7 calendar days to now plus 7, inclusive at both ends. For
	 * example, if now is noon on day 20, a timestamp at noon on day 13 passes and one a second
	 * earlier fails. Calendar.add keeps the wall-clock time, so across a daylight-saving change
	 * the bounds move by an hour.
	 */
	public static boolean isTimestampWithin7Days(long timestampInSeconds) {
		// Get the current timestamp in milliseconds
		long currentTimestamp = System.currentTimeMillis();

		// Create a Calendar instance to work with dates
		Calendar calendar = Calendar.getInstance();

		// Same time 7 days before now
		calendar.setTimeInMillis(currentTimestamp);
		calendar.add(Calendar.DAY_OF_YEAR, -7);
		long startOf7DaysBefore = calendar.getTimeInMillis();

		// Same time 7 days after now
		calendar.setTimeInMillis(currentTimestamp);
		calendar.add(Calendar.DAY_OF_YEAR, 7);
		long endOfDayAfter7Days = calendar.getTimeInMillis();

		// True when the input timestamp (seconds) lies inside the range
		return timestampInSeconds * 1000 >= startOf7DaysBefore && timestampInSeconds * 1000 <= endOfDayAfter7Days;
	}

	/**
	 * Background re-login; its fields are filled from session when the task is built on the main
	 * thread, before doInBackground runs.
	 */
	public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * The remembered old email is compared with the current login email below to detect that
		 * the account has changed.
		 */
		String mEmail = session.getOldEmail();
		String mPassword = session.getPassword();
		DatabaseHandler db = new DatabaseHandler(MainActivity.this, null, session);

		@Override
		protected Boolean doInBackground(Void... params) {

			// if the new email is different than old one
			if (!prefs.getLoginUserEmail().equals(mEmail)) {
				// A change of account resets the authentication flags, forgets the last review
				// date and clears the local database before validating.
				prefs.setIsUserAuthenticate(false);
				prefs.setIsFirstTimeSignout(false);
				session.setLastReviewDate(null);
				db.clearDB();
			}
			LoginController lc = new LoginController(MainActivity.this, session);
			// Each step needs the one before it: a null validation response, an app space that
			// fails to decrypt or a null authentication all fall through to false.
			EncryptedResponse eResponse = lc.ValidateSpace(mEmail, mPassword);
			if (eResponse != null) {
				ApplicationSpace appSpace = LoginController.DecryptResponse(mEmail, mPassword, eResponse.Base64EncryptedResponse);
				if (appSpace != null) {
					// The app space is saved even when the authentication that follows fails.
					session.setAppSpace(appSpace);
					AuthenticationResponse authResponse = lc.Authenticate(mEmail, mPassword);
					Log.e("doInBackground", "doInBackground:Date " + prefs.getDate());
					if (authResponse != null) {
						Log.e("doInBackground", "doInBackground: " + authResponse.IsAuthenticated);
						session.setAuthResponse(authResponse);
						prefs.getDate();
						if (authResponse.IsAuthenticated) {
							// Only a confirmed authentication stores the password for remember-me
							// and marks the login as made by password.
							session.setRememberMe(mPassword);
							prefs.setIsFromPassword(true);
							return true;
						}
					}

				}

			}
			return false;

		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Cleared first so that a later error response can start a fresh task.
			mAuthTask = null;

			if (success) {
				Log.e("TAG", "onPostExecute: " + mEmail + prefs.getLoginUserEmail());
				// Success clears the sign-out state, so the next resume takes the normal
				// authenticated path. This activity is then finished so Back does not return to
				// it. Failure leaves this activity on the stack below LoginActivity.
				prefs.setIsFromSignout(false);
				prefs.setIsSignoutLoginSucessfull(true);
				prefs.setIsFirstTimeSignout(false);

				Intent i = new Intent(MainActivity.this, LibraryActivity.class);
				startActivity(i);
				finish();
			} else {
				Intent i = new Intent(MainActivity.this, LoginActivity.class);
				startActivity(i);
			}

		}

		@Override
		protected void onCancelled() {
			// A cancelled task also releases the reference, so a new one can be started.
			mAuthTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
