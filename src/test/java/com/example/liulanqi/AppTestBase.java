/*
 * Base class for the app's Robolectric tests. Before each test it starts the data server, and
 * after each test it restores the JVM's default ProxySelector. start() builds MainTabs as the
 * launcher would, and tab() and press() read or change its current tab. The remaining helpers run
 * the main looper, wait on worker-thread results, read started intents and dialogs, and read text
 * from views.
 */
package com.example.liulanqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.DataServer;

/**
 * Starts the app as the launcher does, with the data server stand-in up, and drives it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Base of the data server's addresses; tests put it in front of the page paths they expect the
	 * app to open.
	 */
	protected static final String DATA_URL = "http://127.0.0.1:18077/";
	/**
	 * Captured once when the class loads, so that turning failures off restores the JVM's original
	 * selector.
	 */
	private static final ProxySelector PROXIES = ProxySelector.getDefault();
	protected ActivityController<MainTabs> app;
	protected MainTabs tabs;

	@Before
	public void startDataServer() throws Exception {
		DataServer.start();
	}

	@After
	public void hostLookupWorks() {
		// Runs after every test, so a test that turned failures on does not affect the ones after
		// it.
		hostLookupFails(false);
	}

	/** While on, every request fails as one to a host that can't be found, as without DNS. */
	protected static void hostLookupFails(boolean fails) {
		// The replacement sends every URI to one HTTP proxy whose host is left unresolved; the
		// original selector comes back when fails is false.
		ProxySelector.setDefault(!fails ? PROXIES : new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return List.of(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("[unknown", 80)));
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	protected MainTabs start() {
		// setup() carries MainTabs through creation, start and resume to a visible window, so its
		// tabs exist when this returns.
		app = Robolectric.buildActivity(MainTabs.class).setup();
		tabs = app.get();
		return tabs;
	}

	protected Activity tab() {
		return tabs.getCurrentActivity();
	}

	/** Presses a bottom button and returns the tab it shows. */
	protected Activity press(int button) {
		// The looper is run after the click so that the tab switch is finished before the current
		// tab is read.
		tabs.findViewById(button).performClick();
		idle();
		return tab();
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Builds a screen on its own, outside the tab host.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static void idle() {
		// idleFor moves the main looper clock 20 ms ahead and runs whatever is due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Runs the main looper while the app's worker threads load, until done holds. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of idle plus a 10 ms sleep, so at least about 5 s, with an early exit
		// once done holds. The sleep gives the app's real threads time to work between rounds.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** The next screen the app started, or null. */
	protected static Intent started() {
		// getNextStartedActivity removes the intent it returns, so each call yields the next
		// started screen.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static void assertStarted(Class<?> screen, String url) {
		Intent intent = started();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("url"));
	}

	protected static void click(AdapterView<?> list, int position) {
		// No child view is passed; the position also serves as the item id.
		list.performItemClick(null, position, position);
		idle();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The title a grid or list shows in a cell. */
	protected static String cell(AdapterView<?> list, int position, int textId) {
		// getView with no recycled view builds a fresh cell, so this also works for rows that are
		// not laid out on screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
	}

	protected static void back(Activity screen) {
		// Both the press and the release are sent, since a screen may act on either one.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}
}
