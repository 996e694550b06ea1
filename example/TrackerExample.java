/*
 * The library's example: it plays the game's part once, under Robolectric (the Android host
 * here), against the tracking-server stand-in in stubs/. Run: mvn -q test -Dtest=TrackerExample
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zaltatia.tracker.GSNTracker;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class TrackerExample {
	@Test
	public void run() throws Exception {
		TrackingServer server = new TrackingServer();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		GSNTracker.initTracker(activity);
		GSNTracker.setServerURL(server.requestURL(), server.logURL());
		GSNTracker.setAppInfo("ludo", "1.0");
		GSNTracker.setListener(referrer -> System.out.println("listener: install referrer " + referrer));
		GSNTracker.setEnableLog(true);
		// Milliseconds: the 30 idle steps below move the looper 3000 ms, so about three ALIVE
		// beats follow the login.
		GSNTracker.setTimeAliveInterval(1000);

		GSNTracker.sendTracking();
		GSNTracker.login("1001", "zing", "open-1001", "Player One");
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER");
		referrer.putExtra("referrer", "utm_source=google&utm_medium=cpc");
		// The referrer extra is required; the tests show this broadcast sends nothing without it.
		activity.sendBroadcast(referrer);
		GSNTracker.logLoadStart();

		// Replies come back on AsyncTask threads and are handled on the main looper, which also
		// runs the ALIVE heartbeat.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// idleFor only moves the looper's clock; this real sleep lets the AsyncTask threads
			// finish their HTTP calls.
			Thread.sleep(100);
		}
		server.stop();

		System.out.println("The tracking server received and answered:");
		for (TrackingServer.Request request : server.received()) {
			// Only SOURCE requests carry sourceinfo.
			System.out.println("  " + request.action() + " -> " + request.reply
					+ (request.params.containsKey("sourceinfo") ? " " + request.params.get("sourceinfo") : ""));
		}
	}
}
