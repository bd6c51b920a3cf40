package com.dalredor.parts.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dalredor.parts.stubapi.CatalogServer;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for the tests and the start command: runs the catalog web service
 * stand-in, points the app at it through the api.server setting, lets the main looper run
 * while the app's worker threads answer, and starts the activities the app asks for.
 */
public final class Host {
	private Host() {}

	public static final String EMAIL = "ana.silva@example.com";
	public static final String PASSWORD = "Harvest-2024";

	/**
	 * Starts the server on a free port and forgets the app's process-wide singletons, whose
	 * preferences would otherwise outlive the test that made them.
	 */
	public static CatalogServer start() {
		for (String name : new String[] {"data.SessionManager", "data.SearchSettingsManager", "data.DownloadManager"}) {
			try {
				Field instance = Class.forName("com.dalredor.parts.test." + name).getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return startServer(0);
	}

	public static CatalogServer startServer(int port) {
		CatalogServer server = CatalogServer.start(port);
		System.setProperty("api.server", server.url());
		return server;
	}

	/** Runs the main looper, advancing its clock with real time, until the condition holds. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/**
	 * Waits until the activity starts another of the app's activities, then creates, starts and
	 * resumes it. Intents for other apps (the permission request, e-mail) are passed over.
	 */
	public static Activity next(Activity from, long timeoutMs) {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null && started[0].getComponent() != null, timeoutMs);
		if (started[0] == null || started[0].getComponent() == null) {
			return null;
		}
		try {
			Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, started[0]).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Points the app at a server of the test's own, which answers every request with the handler. */
	public static HttpServer serve(HttpHandler handler) throws IOException {
		HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fake.createContext("/", handler);
		fake.start();
		System.setProperty("api.server", "http://127.0.0.1:" + fake.getAddress().getPort());
		return fake;
	}

	/**
	 * Takes the step, whose requests a server holds unanswered, and leaves the screen; then lets
	 * the server answer 503, waits until the condition holds, and points the app back at the
	 * server it had.
	 */
	public static boolean leaveWhileHeld(ActivityController<?> screen, Runnable step, BooleanSupplier condition) throws IOException {
		String server = System.getProperty("api.server");
		CountDownLatch left = new CountDownLatch(1);
		HttpServer held = serve(ex -> {
			try {
				left.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			ex.sendResponseHeaders(503, -1);
			ex.close();
		});
		try {
			step.run();
			screen.pause().stop().destroy();
			left.countDown();
			return waitFor(condition, 20000);
		} finally {
			left.countDown();
			held.stop(0);
			System.setProperty("api.server", server);
		}
	}

	/** Signs in through the sign-in screen as a user would and returns the library it opens. */
	public static LibraryActivity signIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.email)).setText(EMAIL);
		((EditText) login.findViewById(R.id.txt_password)).setText(PASSWORD);
		login.findViewById(R.id.sign_in_button).performClick();
		return (LibraryActivity) next(login, 20000);
	}
}
