/*
 * Drives the app's start, terms, sign-in, password and sign-out flows under Robolectric against
 * the inherited server field, then checks the screens, toasts, dialogs and SessionManager values
 * that result. Each test builds a real activity, fills its fields and clicks its buttons. It then
 * waits with Host.next or Host.waitFor, with timeouts of up to 20 seconds, rather than asserting
 * right after the click. Session state lives in the "com.mcdox.ipc_preferences" file read by
 * session(), so tests seed it through Host.signIn, SessionManager or Prefs before starting
 * MainActivity. Request signatures are recomputed here with the JDK Mac so the app's header can be
 * compared to a separate calculation.
 */
package com.dalredor.parts.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.preference.PreferenceFragment;
import android.view.View;
import android.text.Html;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalredor.parts.test.data.LoginController;
import com.dalredor.parts.test.data.SessionManager;
import com.dalredor.parts.test.models.ApplicationSpace;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** The start, terms, sign-in and account jobs, each run through the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends WithServer {

	/**
	 * One day in milliseconds. The L on the last factor makes the product a long; tests divide by
	 * 1000 where seconds are needed.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	/**
	 * This is the preferences file DialogSettingsFragment also opens, so SessionManager here reads
	 * what the screens stored.
	 */
	private static SessionManager session() {
		return SessionManager.getInstance(RuntimeEnvironment.getApplication().getSharedPreferences("com.mcdox.ipc_preferences", Context.MODE_PRIVATE));
	}

	/**
	 * setup() creates, starts and resumes MainActivity; callers then wait for whatever screen it
	 * launches.
	 */
	private static Activity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * The same LoginActivity is returned so callers can read its field errors or hand it to
	 * Host.next.
	 */
	private static LoginActivity fillLogin(LoginActivity login, String email, String password, boolean rememberMe) {
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.txt_password)).setText(password);
		((CheckBox) login.findViewById(R.id.login_chk_rememberme)).setChecked(rememberMe);
		login.findViewById(R.id.sign_in_button).performClick();
		return login;
	}

	/** Signs in the data set's user on the sign-in screen and returns the screen it opens. */
	private static Activity signIn(String password, boolean rememberMe) {
		// Waits up to 20 seconds for the screen opened after the click. Callers test the result
		// with instanceof, which is false when nothing opened.
		return Host.next(fillLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), Host.EMAIL, password, rememberMe), 20000);
	}

	private static boolean toastShown(int text) {
		return toastShown(RuntimeEnvironment.getApplication().getString(text));
	}

	private static boolean toastShown(String text) {
		// Only the latest toast's text is compared, polling until it matches or the time runs out.
		return Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 20000);
	}

	/** Clicks the preference with that key in the settings list, as a tap on its row does. */
	private static void clickPreference(Activity settings, String key) {
		// The settings screen hosts its PreferenceFragment in android.R.id.content. A row is
		// matched by identity with findPreference(key) and clicked by position, as a tap on that
		// row would be.
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		ListView list = fragment.getView().findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == fragment.findPreference(key)) {
				list.performItemClick(null, i, adapter.getItemId(i));
				return;
			}
		}
		// Reached when the key matches no row in the list.
		throw new AssertionError("no preference " + key);
	}

	private static String gmt(long millis) {
		// English day and month names with the GMT zone give the same form as the date header the
		// app sends, which the test at the end parses back.
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(millis));
	}

	/** The Authorization header of a POST signed at that date, computed here as the server checks it. */
	private static String authorization(String date) throws Exception {
		// This reads the space kept by an earlier sign-in, so it must be called after one.
		ApplicationSpace space = session().getAppSpace();
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(space.AccessKeySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		// The signed text is the access key id, the method, the date and a fixed hex value, joined
		// by newlines. The HMAC-SHA1 key is the space's secret, and the header becomes
		// "<SpaceName> <AccessKeyId>:<Base64 hash>".
		byte[] hash = mac.doFinal((space.AccessKeyId + "\nPOST\n" + date + "\nD495655882F9D46F63A4F23FEACB0C09").getBytes(StandardCharsets.UTF_8));
		return space.SpaceName + " " + space.AccessKeyId + ":" + Base64.getEncoder().encodeToString(hash);
	}

	private static Activity settings(LibraryActivity library) {
		// The settings screen is opened through the library's options menu item, as a user would
		// open it.
		shadowOf(library).clickMenuItem(R.id.action_settings);
		return Host.next(library, 5000);
	}

	@Test
	public void startSendsANewUserToSignInAndShowsTheOfflineAlertWithoutServer() {
		// With nothing stored, a first start ends on the sign-in screen.
		assertTrue(Host.next(start(), 20000) instanceof LoginActivity);

		// With the server stopped, a start shows the OfflineMode alert, and its positive button
		// finishes MainActivity.
		server.stop();
		Activity main = start();
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.OfflineMode), shadowOf(alert).getTitle().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(main::isFinishing, 5000));
	}

	@Test
	public void startAsksASignedInUserToAcceptTheTermsThenChecksTheStoredSignIn() {
		Host.signIn();
		Activity main = start();
		Button ok = main.findViewById(R.id.main_btn_ok);
		// Both the OK button and the loading area must be visible, so the terms are offered while
		// catalogs still load.
		assertTrue(Host.waitFor(() -> ok.getVisibility() == View.VISIBLE && main.findViewById(R.id.div_loadingCatalogs).getVisibility() == View.VISIBLE, 20000));
		assertEquals(Html.fromHtml(main.getString(R.string.terms)).toString(), ((TextView) main.findViewById(R.id.txt_terms)).getText().toString());
		assertEquals(main.getString(R.string.Accept), ok.getText().toString());
		ok.performClick();
		assertTrue(Host.next(main, 5000) instanceof LibraryActivity);
		// Acceptance is stored, so later starts skip the terms step.
		assertTrue(session().hasAcceptedTerms());

		// Terms accepted: the sign-in kept for ApiRequest is checked. Without remember me no
		// password was kept, the server says "NO" and the sign-in screen opens.
		assertTrue(Host.next(start(), 20000) instanceof LoginActivity);
	}

	@Test
	public void startTakesARememberedUserToTheLibrary() {
		signIn(Host.PASSWORD, true);
		session().setAcceptedTerms();
		// Remember me kept the password and the terms are accepted, so start goes to the library.
		assertTrue(Host.next(start(), 20000) instanceof LibraryActivity);
	}

	/** Signs in, accepts the terms, and makes the stored header 20 minutes old: the server answers 401 {"Status":2}. */
	private static Prefs signInWithAStaleStoredHeader(boolean rememberMe) throws Exception {
		signIn(Host.PASSWORD, rememberMe);
		session().setAcceptedTerms();
		Prefs prefs = new Prefs(RuntimeEnvironment.getApplication());
		// The header is signed correctly for this date, so only its age makes the server refuse
		// it.
		String date = gmt(System.currentTimeMillis() - 20 * 60 * 1000L);
		prefs.setDate(date);
		prefs.setPOSTHeader(authorization(date));
		return prefs;
	}

	@Test
	public void rememberedSignInIsRenewedWithinSevenDaysOnly() throws Exception {
		Prefs prefs = signInWithAStaleStoredHeader(true);

		// A timestamp 8 days back lies outside the window. The re-login is refused with "Login
		// Expired", the sign-in screen opens and MainActivity stays open.
		prefs.setTimeStamp(System.currentTimeMillis() - 8 * DAY);
		Activity main = start();
		assertTrue(toastShown("Login Expired"));
		assertTrue(Host.next(main, 20000) instanceof LoginActivity);
		assertFalse(main.isFinishing());

		// At 6 days back the stored sign-in is renewed, the library opens and MainActivity
		// finishes.
		prefs.setTimeStamp(System.currentTimeMillis() - 6 * DAY);
		main = start();
		assertTrue(Host.next(main, 20000) instanceof LibraryActivity);
		assertTrue(main.isFinishing());
	}

	@Test
	public void aFailedReLoginWithoutRememberMeOpensTheSignInScreen() throws Exception {
		signInWithAStaleStoredHeader(false);
		// Without remember me no password was kept, so the stale header cannot be renewed and
		// sign-in opens.
		assertTrue(Host.next(start(), 20000) instanceof LoginActivity);
	}

	@Test
	public void startOpensTheLibraryWhenTheServerDoesNotAnswerOrAnswersNoSignInState() throws IOException {
		signIn(Host.PASSWORD, true);
		session().setAcceptedTerms();
		server.stop();
		// With no server answering, a remembered, terms-accepted user still reaches the library.
		assertTrue(Host.next(start(), 20000) instanceof LibraryActivity);

		// a server that answers every request with an empty object, so no IsAuthenticated
		HttpServer empty = Host.serve(ex -> {
			// Length 2 is the byte count of the "{}" body written next.
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
			ex.close();
		});
		try {
			assertTrue(Host.next(start(), 20000) instanceof LibraryActivity);
		} finally {
			// stop(0) shuts the extra server at once, even when the assertion fails.
			empty.stop(0);
		}
	}

	@Test
	public void signInWithTheDataSetsUserOpensTheLibraryAndRemembersThePassword() {
		assertTrue(signIn(Host.PASSWORD, true) instanceof LibraryActivity);
		// Each value below is read back from what the sign-in stored in the preferences.
		assertTrue(session().IsAuth());
		assertEquals(Host.EMAIL, session().getLoginEmail());
		assertTrue(session().isRememberMeSet());
		assertEquals(Host.PASSWORD, session().getPassword());

		// signing in again with remember me unticked forgets the password
		assertTrue(signIn(Host.PASSWORD, false) instanceof LibraryActivity);
		assertFalse(session().isRememberMeSet());
		assertNull(session().getPassword());
	}

	@Test
	public void signInRejectsAWrongPasswordAndEmptyFields() {
		// A wrong password is sent to the server, and the refusal comes back as the password
		// field's error.
		LoginActivity login = fillLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), Host.EMAIL, "Harvest-2025", false);
		EditText password = login.findViewById(R.id.txt_password);
		assertTrue(Host.waitFor(() -> password.getError() != null, 20000));
		assertEquals(login.getString(R.string.InvalidCredentials), password.getError().toString());
		assertFalse(session().IsAuth());

		EditText email = login.findViewById(R.id.email);
		// An empty email is caught on the device, so its error is checked right after the click,
		// without waiting.
		fillLogin(login, "", Host.PASSWORD, false);
		assertEquals(login.getString(R.string.error_field_required), email.getError().toString());
		fillLogin(login, Host.EMAIL, "", false);
		assertEquals(login.getString(R.string.error_field_required), password.getError().toString());
		// Correcting the email clears its error, leaving only the password field marked.
		assertNull(email.getError());
		// no request went out: the form stays up and no screen opens
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
		// Within half a second no new screen opens, so Host.next returns null.
		assertNull(Host.next(login, 500));
	}

	@Test
	public void recoverPasswordFromTheSignInScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_btn_resetPassword).performClick();
		Activity recover = Host.next(login, 5000);
		assertTrue(recover instanceof RecoverPasswordActivity);
		EditText email = recover.findViewById(R.id.recover_txt_email);

		email.setText("nobody@example.com");
		recover.findViewById(R.id.recover_btn_reset).performClick();
		// An unknown address fails with a toast, and the screen stays open for another try.
		assertTrue(toastShown(R.string.PasswordResetFailed));
		assertFalse(recover.isFinishing());

		email.setText(Host.EMAIL);
		recover.findViewById(R.id.recover_btn_reset).performClick();
		assertTrue(toastShown(R.string.PasswordResetRequestSent));
		assertTrue(recover.isFinishing());
		// Only the successful request was recorded by the server, so the count is one.
		assertEquals(1, server.passwordResets().size());
	}

	@Test
	public void changePasswordFromSettings() {
		Activity settings = settings(Host.signIn());
		clickPreference(settings, "btn_ChangePassword");
		Activity change = Host.next(settings, 5000);
		assertTrue(change instanceof ChangePasswordActivity);
		EditText current = change.findViewById(R.id.change_txt_currentPassword);
		EditText next = change.findViewById(R.id.change_txt_newPassword);
		View button = change.findViewById(R.id.change_btn_changePassword);

		current.setText(Host.PASSWORD);
		next.setText("Short1");
		button.performClick();
		// "Short1" is refused on the device, so the toast is read at once with no wait.
		assertEquals(change.getString(R.string.PasswordInvalid), ShadowToast.getTextOfLatestToast());

		// A wrong current password with a valid new one is refused, and the screen stays open.
		current.setText("Harvest-2025");
		next.setText("Combine-2030");
		button.performClick();
		assertTrue(toastShown(R.string.PasswordChangeFailed));
		assertFalse(change.isFinishing());

		// Only the current password is corrected here; the new one is still "Combine-2030".
		current.setText(Host.PASSWORD);
		button.performClick();
		assertTrue(toastShown(R.string.PasswordChangeSuccessful));
		assertTrue(change.isFinishing());

		// The changed password now signs in.
		assertTrue(signIn("Combine-2030", false) instanceof LibraryActivity);
	}

	@Test
	public void passwordRequestsLeftWhileTheyRunEndQuietly() throws Exception {
		ActivityController<RecoverPasswordActivity> recover = Robolectric.buildActivity(RecoverPasswordActivity.class).setup();
		View reset = recover.get().findViewById(R.id.recover_btn_reset);
		((EditText) recover.get().findViewById(R.id.recover_txt_email)).setText(Host.EMAIL);
		// The reset button hides while the request runs, and its being visible again is the
		// condition given to leaveWhileHeld.
		assertTrue(Host.leaveWhileHeld(recover, reset::performClick, () -> reset.getVisibility() == View.VISIBLE));

		Host.signIn();
		ActivityController<ChangePasswordActivity> change = Robolectric.buildActivity(ChangePasswordActivity.class).setup();
		View button = change.get().findViewById(R.id.change_btn_changePassword);
		((EditText) change.get().findViewById(R.id.change_txt_currentPassword)).setText(Host.PASSWORD);
		((EditText) change.get().findViewById(R.id.change_txt_newPassword)).setText("Combine-2030");
		assertTrue(Host.leaveWhileHeld(change, button::performClick, () -> button.getVisibility() == View.VISIBLE));
	}

	@Test
	public void signOutFromSettingsLeadsToTheSignInScreen() {
		LibraryActivity library = Host.signIn();
		session().setAcceptedTerms(); // on an earlier start
		Activity settings = settings(library);
		clickPreference(settings, "btn_SignOut");
		Activity main = Host.next(settings, 5000);
		// Signing out returns to MainActivity, which then sends the user to sign-in.
		assertTrue(main instanceof MainActivity);
		assertTrue(Host.next(main, 20000) instanceof LoginActivity);
	}

	@Test
	public void theRememberMeWindowIsSevenDaysEitherSideOfNow() {
		TimeZone zone = TimeZone.getDefault();
		// The default zone is pinned to UTC for these checks and restored in finally, so later
		// tests keep their own zone.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			// Values are in seconds, so week is 604800. One minute inside either edge passes and
			// one minute outside fails, e.g. now - 604800 + 60 is inside.
			long now = System.currentTimeMillis() / 1000;
			long week = 7 * DAY / 1000;
			assertTrue(MainActivity.isTimestampWithin7Days(now - week + 60));
			assertFalse(MainActivity.isTimestampWithin7Days(now - week - 60));
			assertTrue(MainActivity.isTimestampWithin7Days(now + week - 60));
			assertFalse(MainActivity.isTimestampWithin7Days(now + week + 60));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void onlyTheRightPasswordDecryptsTheSpace() {
		LoginController controller = new LoginController(RuntimeEnvironment.getApplication(), session());
		String encrypted = controller.ValidateSpace(Host.EMAIL, Host.PASSWORD).Base64EncryptedResponse;
		// DecryptResponse takes the email and password, so the same answer opens only with the
		// right password and gives null for a wrong one.
		assertEquals("northfield", LoginController.DecryptResponse(Host.EMAIL, Host.PASSWORD, encrypted).SpaceName);
		assertNull(LoginController.DecryptResponse(Host.EMAIL, "Harvest-2025", encrypted));
	}

	@Test
	public void requestsAreSignedAsTheServerChecks() throws Exception {
		Host.signIn();
		HashMap<String, String> headers = new HashMap<>();
		// signHeaders fills the date and Authorization headers for a "post" request. The
		// Authorization value must equal the one computed here for that same date.
		new LoginController(RuntimeEnvironment.getApplication(), session()).signHeaders(headers, "post");
		String date = headers.get("x-altovientosolutions-date");
		assertEquals(authorization(date), headers.get("Authorization"));
		// The date must also parse back to within one minute of the current time.
		assertTrue(Math.abs(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US).parse(date).getTime() - System.currentTimeMillis()) < 60000);
	}
}
