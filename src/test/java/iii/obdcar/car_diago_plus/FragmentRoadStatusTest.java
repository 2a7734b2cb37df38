/*
 * Checks the road-status tab with location permission granted, the GPS provider on and one
 * simulated fix, all set before the menu opens. The first test opens tab 0, waits for the parkDATA
 * preferences to get a park entry, then finds the two child fragments by tag. For each it checks
 * the WebView's asset page, its AndroidFunction bridge and the position it reports. On the second
 * page it compares the JSON handed to the page with the server's answers fetched directly. The
 * second test recreates the menu while the server holds its answers, then runs the looper past the
 * load timeout.
 */
package iii.obdcar.car_diago_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import iii.obdcar.host.Phone;
import iii.obdcar.host.Server;
import iii.obdcar.roadstatus.TMC_Condition;
import iii.obdcar.roadstatus.TMC_TrafficEvent;

/** The road status tab's two pages get the phone's position and the events and car parks near it. */
@RunWith(RobolectricTestRunner.class)
public class FragmentRoadStatusTest {
	private Application app;
	private MenuActivity menu;

	@Before
	public void setUp() throws Exception {
		Phone.freshProcess();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// the phone stands near Songshan, Taipei
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(25.0581339);
		fix.setLongitude(121.5553064);
		shadowOf(gps).simulateLocation(fix);
		SharedPreferencesManage.saveUserArray(new String[] { "road", "GPS", "Toyota", "Yaris", "road@example.com" });
		menu = (MenuActivity) Phone.open(new Intent(app, MenuActivity.class));
	}

	private static ShadowWebView page(View root, int id) {
		return shadowOf((WebView) root.findViewById(id));
	}

	private static String get(String path) throws Exception {
		// Port 38080 of the server host is asked directly, so the fragment's JSON can be compared
		// with exactly what the server returns for the same query.
		try (InputStream in = new URL(GlobalVariable.serverUrl + ":38080/" + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void bothPagesGetThePositionAndTheServersEventsAndCarParks() throws Exception {
		menu.tabHost.getTabWidget().getChildTabViewAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final SharedPreferences parks = app.getSharedPreferences("parkDATA", 0);
		// A non-empty park entry in parkDATA is taken as the sign that the car-park download has
		// finished before the fragments are inspected.
		Phone.idleUntil(() -> parks.getString("park", "").length() > 0);

		Fragment road = menu.getSupportFragmentManager().findFragmentByTag("RoadStatus");
		TMC_Condition live = (TMC_Condition) road.getChildFragmentManager().findFragmentByTag("即時路況");
		ShadowWebView map = page(live.getView(), R.id.condition_web);
		assertEquals("file:///android_asset/tmc/index.html", map.getLastLoadedUrl());
		assertSame(live, map.getJavascriptInterface("AndroidFunction"));
		// The position comes back as a string with six decimals, not the fix's full digits.
		assertEquals("25.058134", live.MyLoc_lat());
		assertEquals("121.555305", live.MyLoc_lon());

		((TabHost) road.getView()).getTabWidget().getChildTabViewAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TMC_TrafficEvent events = (TMC_TrafficEvent) road.getChildFragmentManager().findFragmentByTag("交通事件/停車場");
		ShadowWebView list = page(events.getView(), R.id.trafficevent_web);
		assertEquals("file:///android_asset/tmc/event.html", list.getLastLoadedUrl());
		assertSame(events, list.getJavascriptInterface("AndroidFunction"));
		assertEquals("25.058134", events.MyLoc_lat());
		assertEquals("121.555305", events.MyLoc_lon());
		// the page gets the server's answers for the phone's position: events within 10 km, car parks within 1 km
		assertEquals(get("TrafficEvent/TrafficEvent?type=go&lon=121.5553064&lat=25.0581339&range=10000"), events.GetJson());
		assertEquals(get("ParkingSearch/ParkingSearch?lon=121.5553064&lat=25.0581339&range=1000"), events.GetParkJson());
	}

	@Test
	public void screenMadeAnewWhileTheDataLoadsLeavesNoTimeoutBehind() throws Exception {
		// a slow network: the server holds its answers
		Server.holding(() -> {
			menu.tabHost.getTabWidget().getChildTabViewAt(0).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// the page's load waits on the network, its 30 s timeout set
			long due = SystemClock.uptimeMillis() + TMC_Condition.timerEnd - 1000;
			for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() < due; i++)
				SystemClock.sleep(10);
			// the phone turns: the menu and its pages are made anew
			menu.recreate();
			// Idling for a whole timerEnd lets any timeout posted by the old screen come due after
			// recreate; the test passes if nothing thrown here escapes holding.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TMC_Condition.timerEnd));
		});
	}
}
