/*
 * Drives GSNTracker end to end under Robolectric against a local TrackingServer, checking which
 * requests arrive, in what order and with which parameters. Each test gets a fresh server and
 * Activity, calls launch() to point a tracker at that server, makes tracker calls, then calls
 * settle() so background requests finish and their replies are handled on the main looper before
 * anything is asserted. Heartbeats are driven by idling the main looper for a set time.
 */
package com.zaltatia.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class GSNTrackerTest {
	/**
	 * Replaced by restartServer(); the new server binds a fresh port, so launch() must run again
	 * to hand the tracker its URLs.
	 */
	private TrackingServer server;
	private Activity activity;
	/**
	 * Filled by the listener set in launch(), in the order the tracker calls it.
	 */
	private final List<String> referrers = new ArrayList<>();

	@Before
	public void start() throws Exception {
		server = new TrackingServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** A launch of the game: a new tracker on the same Activity, pointed at the stand-in. */
	private void launch() {
		// Calling initTracker again on the same Activity stands for a relaunch; tests rely on what
		// survives it, such as a confirmed INSTALL.
		GSNTracker.initTracker(activity);
		GSNTracker.setServerURL(server.requestURL(), server.logURL());
		GSNTracker.setAppInfo("ludo", "1.0");
		GSNTracker.setListener(referrers::add);
	}

	/** Idles the main looper until no AsyncTask runs and nothing waits on it, so replies are handled. */
	private static void settle() throws InterruptedException {
		// The cast gives access to the pool's active count and queue.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// At most 500 rounds of about 10 ms, so roughly five seconds before failing.
		for (int i = 0; i < 500; i++) {
			// Idling runs replies already posted and the sleep lets workers progress; a reply
			// posted during the sleep leaves the looper busy, which forces another round.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
					&& shadowOf(Looper.getMainLooper()).isIdle())
				return;
		}
		fail("the tracker's requests did not settle");
	}

	/**
	 * Only the current server's requests count, so those sent to a replaced server are not
	 * included.
	 */
	private List<String> actions() {
		List<String> actions = new ArrayList<>();
		for (TrackingServer.Request request : server.received())
			actions.add(request.action());
		return actions;
	}

	/**
	 * Gives the latest request with that action, or null when none arrived.
	 */
	private TrackingServer.Request last(String action) {
		TrackingServer.Request found = null;
		for (TrackingServer.Request request : server.received())
			if (action.equals(request.action()))
				found = request;
		return found;
	}

	private void restartServer() throws Exception {
		server.stop();
		server = new TrackingServer();
	}

	// ---------- jobs ---------- //

	@Test
	public void openAppSendsInstallUntilConfirmedThenActive() throws Exception {
		launch();
		GSNTracker.sendTracking();
		settle();
		launch();
		GSNTracker.sendTracking();
		settle();

		assertEquals(Arrays.asList("INSTALL", "ACTIVE"), actions());
		assertTrue(last("INSTALL").params.get("deviceinfo").contains("\"DeviceModel\""));
	}

	@Test
	public void loginCarriesFilteredAccountAndStartsAlive() throws Exception {
		launch();
		GSNTracker.setTimeAliveInterval(1000);
		// accountinfo drops bars and line breaks ("zi|ng" becomes "zing"), while the ALIVE below
		// still carries "Player|One" unfiltered.
		GSNTracker.login("1001", "zi|ng", "open\n1", "Player|One");
		settle();
		assertEquals("{\"AccountID\":\"1001\",\"AccountType\":\"zing\",\"OpenAccount\":\"open1\",\"ZingName\":\"PlayerOne\"}",
				last("LOGIN").params.get("accountinfo"));

		// Idling one 1000 ms interval fires the heartbeat.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		settle();
		TrackingServer.Request alive = last("ALIVE");
		assertEquals("Player|One", alive.params.get("ZingName"));
		assertEquals("1001", alive.params.get("ZingID"));

		// a new tracker, as on the Activity's recreation, and its login keep one ALIVE loop
		launch();
		GSNTracker.setTimeAliveInterval(1000);
		GSNTracker.login("1001", "zing", "open1", "Player");
		settle();
		// One request in the next interval shows the second login did not start a second
		// heartbeat.
		int sent = server.received().size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		settle();
		assertEquals(sent + 1, server.received().size());

		// Three intervals then add nothing, so the loop has stopped.
		GSNTracker.setEnableAlive(false);
		sent = server.received().size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		settle();
		assertEquals(sent, server.received().size());
	}

	@Test
	public void sourceReachesListenerAndServerUntilConfirmed() throws Exception {
		launch();
		// An empty source and a null FB source reach neither the listener nor the server.
		GSNTracker.installSource("");
		GSNTracker.installSourceFB(null);
		GSNTracker.installSourceFB("fb_ad_1");
		settle();
		// After the confirmed FB source, install still reaches the listener but sends no second
		// SOURCE.
		GSNTracker.install("organic");
		settle();

		assertEquals(Arrays.asList("fb_ad_1", "organic"), referrers);
		assertEquals(Arrays.asList("SOURCE"), actions());
		assertEquals("{\"Type\":\"FB\",\"Source\":\"fb_ad_1\"}", last("SOURCE").params.get("sourceinfo"));
	}

	@Test
	public void playStoreReferrerBroadcastReportsGoogleSource() throws Exception {
		launch();
		// A broadcast without the referrer extra produces nothing.
		activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
		settle();
		assertEquals(0, server.received().size());

		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
		intent.putExtra("referrer", "utm_source=google&utm_medium=cpc");
		activity.sendBroadcast(intent);
		settle();

		assertEquals(Arrays.asList("utm_source=google&utm_medium=cpc"), referrers);
		assertEquals("{\"Type\":\"GG\",\"Source\":\"utm_source=google&utm_medium=cpc\"}",
				last("SOURCE").params.get("sourceinfo"));
	}

	@Test
	public void activeGameSendsActiveWithItsAppInfo() throws Exception {
		launch();
		// These values, not those from setAppInfo, fill appname and appVersion.
		GSNTracker.activeGame("Texas Poker", "2.1 beta");
		settle();

		TrackingServer.Request active = last("ACTIVE");
		assertEquals("Texas Poker", active.params.get("appname"));
		assertEquals("2.1 beta", active.params.get("appVersion"));
		assertTrue(active.signed);
	}

	@Test
	public void installGameSendsInstallForTheCallersGame() throws Exception {
		launch();
		GSNTracker.installGame("PARTNER2", "tienlen", "3.0");
		settle();

		TrackingServer.Request install = last("INSTALL");
		assertEquals("PARTNER2", install.params.get("partnerid"));
		assertEquals("tienlen", install.params.get("appname"));
		assertEquals("3.0", install.params.get("appVersion"));
		assertTrue(install.signed);
	}

	@Test
	public void debugLogsAreSentOnlyWhenEnabled() throws Exception {
		launch();
		// Debug logs are dropped until setEnableLog(true).
		GSNTracker.logLoadStart();
		settle();
		assertEquals(0, server.received().size());

		GSNTracker.setEnableLog(true);
		// ErrorMessage is filtered, so "bad|zip\n" arrives as "badzip".
		GSNTracker.logUpdateError("bad|zip\n");
		GSNTracker.logLoginFail("fb", "timeout", "Player One", "denied");
		settle();

		assertEquals(Arrays.asList("UPDATE_ERROR", "LOGIN_FAIL"), actions());
		assertTrue(server.received().get(0).path.endsWith("log_direct_debug.php"));
		assertEquals("badzip", last("UPDATE_ERROR").params.get("ErrorMessage"));
		assertEquals("Player One", last("LOGIN_FAIL").params.get("AccountName"));
	}

	@Test
	public void clearCacheResetsInstallOnlyInTestMode() throws Exception {
		launch();
		GSNTracker.sendTracking();
		settle();
		// Outside test mode clearCache keeps the confirmed INSTALL, so ACTIVE is sent.
		GSNTracker.clearCache();
		GSNTracker.sendTracking();
		settle();

		GSNTracker.setTestSDK(true);
		GSNTracker.setServerURL(server.requestURL(), server.logURL());
		GSNTracker.clearCache();
		GSNTracker.sendTracking();
		settle();

		assertEquals(Arrays.asList("INSTALL", "ACTIVE", "INSTALL"), actions());
	}

	@Test
	public void localCodesPickTheirUrlPair() throws Exception {
		// Reflection reads the current tracker so its urlRequest and urlLog can be checked.
		Field field = GSNTracker.class.getDeclaredField("_inst");
		field.setAccessible(true);
		launch();
		GSNTracker tracker = (GSNTracker) field.get(null);

		GSNTracker.changeLocalURL(GSNTracker.LOCAL_SEA);
		// An unknown code leaves the SEA pair in place.
		GSNTracker.changeLocalURL(99);
		assertEquals("https://tracking-sea.example/TrackClickInstall/log_directclient.php?", tracker.urlRequest);
		assertEquals("https://tracking-sea.example/TrackClickInstall/log_direct_debug.php?", tracker.urlLog);
		GSNTracker.changeLocalURL(GSNTracker.LOCAL_INDIA);
		assertEquals("https://tracking-in.example/TrackClickInstall/log_directclient.php?", tracker.urlRequest);
		// setTestSDK(false) selects the Vietnam pair.
		GSNTracker.setTestSDK(false);
		assertEquals("https://tracking-vn.example/TrackClickInstall/log_direct_debug.php?", tracker.urlLog);

		GSNTracker.changeLocalURL(GSNTracker.LOCAL_TEST);
		String testRequest = tracker.urlRequest, testLog = tracker.urlLog;
		GSNTracker.changeLocalURL(GSNTracker.LOCAL_VIETNAM);
		// setTestSDK(true) gives the same pair as LOCAL_TEST.
		GSNTracker.setTestSDK(true);
		assertEquals(testRequest, tracker.urlRequest);
		assertEquals(testLog, tracker.urlLog);
		// Changing URLs sends no request.
		assertEquals(0, server.received().size());
	}

	// ---------- error paths ---------- //

	@Test
	public void unansweredInstallIsSentAgainNextLaunch() throws Exception {
		// The unanswered INSTALL stays unconfirmed, so the next launch, against a new server,
		// sends INSTALL again.
		server.stop();
		launch();
		GSNTracker.sendTracking();
		settle();

		restartServer();
		launch();
		GSNTracker.sendTracking();
		settle();
		assertEquals(Arrays.asList("INSTALL"), actions());
	}

	@Test
	public void unconfirmedSourceIsResentBySendTracking() throws Exception {
		// The source sent while the server was down is resent by sendTracking after INSTALL.
		server.stop();
		launch();
		GSNTracker.installSource("gg_1");
		settle();

		restartServer();
		launch();
		GSNTracker.sendTracking();
		settle();
		assertEquals(Arrays.asList("INSTALL", "SOURCE"), actions());
		assertEquals("{\"Type\":\"GG\",\"Source\":\"gg_1\"}", last("SOURCE").params.get("sourceinfo"));
	}

	// ---------- rules ---------- //

	@Test
	public void everyKindOfRequestCarriesAValidSignature() throws Exception {
		launch();
		GSNTracker.setEnableLog(true);
		GSNTracker.setTimeAliveInterval(1000);
		GSNTracker.sendTracking();
		GSNTracker.login("1001", "zing", "open1", "Player");
		GSNTracker.installSource("gg_1");
		GSNTracker.activeGame("ludo", "1.0");
		GSNTracker.logLoadSuccess(true);
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		settle();

		assertEquals(Arrays.asList("INSTALL", "LOGIN", "SOURCE", "ACTIVE", "LOAD_SUCCESS", "ALIVE"), actions());
		for (TrackingServer.Request request : server.received())
			assertTrue(request.toString(), request.signed);
	}

	@Test
	public void filterAndFormatDropLineBreaksAndBars() {
		// Removal also catches sequences formed by an earlier removal: "e%7%7CCf" loses its inner
		// %7C, leaving "e%7Cf", which then loses %7C to give "ef".
		assertEquals("abcdef", GSNTracker.filterString("a\rb\nc|d%5Cr%5Cn%7Ce%7%7CCf"));
		assertNull(GSNTracker.filterString(null));
		assertEquals("", GSNTracker.formatString(null));
		// Filtering comes first, then URL encoding: the space becomes + and & becomes %26; null
		// gives "".
		assertEquals("ab+c%26d", GSNTracker.formatString("a|b c&d\n"));
	}
}
