package com.dalredor.parts.test;

import com.dalredor.parts.stubapi.CatalogServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the tests that run the app against the stand-in server: a fresh one for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class WithServer {
	protected CatalogServer server;

	@Before
	public void startServer() {
		server = Host.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
