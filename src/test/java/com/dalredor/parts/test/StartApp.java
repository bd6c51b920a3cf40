package com.dalredor.parts.test;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalredor.parts.stubapi.CatalogServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): starts the catalog web service stand-in on port
 * stubapi.port (8095), unless stubapi.run=false, launches the app as the manifest declares it,
 * follows the screens it opens until it settles, and prints the screen in front.
 * Not a test: Surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		int port = Integer.parseInt(System.getProperty("stubapi.port", "8095"));
		CatalogServer server = null;
		if (!"false".equals(System.getProperty("stubapi.run"))) {
			server = Host.startServer(port);
		} else {
			System.setProperty("api.server", "http://127.0.0.1:" + port);
		}
		try {
			Activity front = Robolectric.buildActivity(MainActivity.class).setup().get();
			for (Activity next; (next = Host.next(front, 5000)) != null; ) {
				front = next;
			}
			System.out.println("Activity in front: " + front.getClass().getName());
			print(front.getWindow().getDecorView(), "  ");
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("Dialog:");
				print(dialog.getWindow().getDecorView(), "  ");
			}
		} finally {
			if (server != null) {
				server.stop();
			}
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0) {
				System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText());
			} else if (text.getHint() != null) {
				System.out.println(indent + view.getClass().getSimpleName() + " (empty, hint): " + text.getHint());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}
