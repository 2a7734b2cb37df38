package iii.obdcar.car_diago_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import iii.obdcar.host.Phone;
import iii.obdcar.host.Server;
import iii.obdcar.threads.CarLogBackupThread;
import iii.obdcar.threads.CarLogUploadThread;

/** A GPS-only trip started and stopped on the main tab, its map, and the weather at its first fix. */
@RunWith(RobolectricTestRunner.class)
public class GpsTripTest {
	private static final long HOUR = 3600 * 1000L;
	private final TimeZone zone = TimeZone.getDefault();
	private final String idsn = "gps-" + System.nanoTime();
	private GlobalVariable app;
	private LocationManager gps;
	private ActivityController<? extends Activity> screen;
	private MenuActivity menu;
	private GoogleMap map;

	@Before
	public void setUp() throws Exception {
		Phone.freshProcess();
		// the app reads the time of day from the phone's clock: it shows 10:00 now
		TimeZone.setDefault(new SimpleTimeZone((int) (Math.floorMod(10 * HOUR - System.currentTimeMillis() + 12 * HOUR, 24 * HOUR) - 12 * HOUR), "phone"));
		app = (GlobalVariable) RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		SharedPreferencesManage.saveUserArray(new String[] { idsn, "GPS", "Toyota", "Yaris", "" });
		screen = Phone.launch(new Intent(app, MenuActivity.class));
		menu = (MenuActivity) screen.get();
		((MapFragment) menu.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
			public void onMapReady(GoogleMap m) {
				map = m;
			}
		});
		menu.findViewById(R.id.startTirpsBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	// a fix from the GPS at the given speed (m/s)
	private void fix(double lat, double lon, float speed) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAltitude(12.3);
		fix.setSpeed(speed);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(gps).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void seconds(int n) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
	}

	// minutes pass on the looper and on the phone's clock
	private static void minutes(int n) {
		for (int i = 0; i < n; i++) {
			TimeZone.setDefault(new SimpleTimeZone(TimeZone.getDefault().getRawOffset() + 60000, "phone"));
			seconds(60);
		}
	}

	// as on a phone, the next fix comes after the trip's backup and the upload it runs
	private static void backupsDone() throws InterruptedException {
		Phone.idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t instanceof CarLogBackupThread || t instanceof CarLogUploadThread));
	}

	private static String file(String name) {
		return CarLogBackupThread.loadSdCard(name, 1);
	}

	@Test
	public void fixesAndDistanceReachTheTripFilesEachMinuteAndIdlingPromptsThenCloses() throws Exception {
		fix(25.0330, 121.5654, 12.5f);
		assertTrue(app.valueLog[0].matches("045\\d{5}"));
		assertTrue(app.valueLog[4].matches("0250330000012156540000\\d{5}"));
		assertTrue(app.valueLog[5].matches("00123\\d{5}"));
		seconds(1);
		assertEquals(MenuActivity.Status_Running, menu.NOW_Status);
		backupsDone();
		seconds(10);
		fix(25.0375, 121.5654, 12.5f); // 500 m to the north
		minutes(1);
		// the minute's distance is written (a file read while it is written is empty)
		Phone.idleUntil(() -> file("gpsLog").length() == 2 * 27 && file("distance").matches("[1-9].*|0\\.[1-9].*"));
		assertTrue(file("speedLog").matches("045\\d{5}045\\d{5}"));
		assertEquals(0.5, Double.parseDouble(file("distance")), 0.01);
		assertEquals(0.5, Double.parseDouble(SharedPreferencesManage.loadUnuploadDistanceGPS()), 0.01);
		assertEquals(0.5, app.useDistance_GPS, 0.01);
		// the fixes were logged: the trip has no "GPS poor" notice
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("speech"))
			assertFalse(item.msg, item.msg.endsWith("GPS不佳"));

		minutes(9);
		assertEquals("怠速過久，是否持續行程??", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// the car moves on before the prompt is answered, and idles again: it prompts again
		fix(25.0385, 121.5654, 12.5f);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		minutes(10);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("怠速過久，是否持續行程??", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(menu.isFinishing());
		minutes(10);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void stopMidMinuteKeepsThatMinutesMetresAndUploadsOnlyTheEndedTrip() throws Exception {
		fix(25.0330, 121.5654, 12.5f);
		seconds(1);
		backupsDone();
		seconds(10);
		fix(25.0375, 121.5654, 12.5f); // 500 m to the north
		menu.findViewById(R.id.startTirpsBtn).performClick();
		backupsDone();
		seconds(3);
		backupsDone();
		assertEquals(0.5, Double.parseDouble(file("distance")), 0.01);
		assertEquals(0.5, app.useDistance_GPS, 0.01);
		List<Map<String, String>> trips = Server.trips(idsn);
		assertEquals(1, trips.size());
		assertEquals(0.5, Double.parseDouble(trips.get(0).get("distance")), 0.01);
		// a fix after the stop is not logged; once the user has left the app no fix is asked for
		String logged = app.valueLog[4];
		seconds(10);
		fix(25.0420, 121.5654, 12.5f);
		assertEquals(logged, app.valueLog[4]);
		screen.pause().stop().destroy();
		assertTrue(shadowOf(gps).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void ownMarkerFollowsEachFixAndTheTraceIsDrawnWhileTheTripRuns() {
		fix(25.0330, 121.5654, 10f);
		List<Marker> markers = map.getMarkers();
		assertEquals(1, markers.size());
		assertEquals("我在這裡", markers.get(0).getTitle());
		assertTrue(map.getPolylines().isEmpty());
		seconds(1);
		seconds(10);
		fix(25.0340, 121.5654, 10f);
		seconds(10);
		fix(25.0350, 121.5654, 10f);

		assertEquals(1, markers.size());
		assertEquals(25.0350, markers.get(0).getPosition().latitude, 1e-9);
		List<LatLng> trace = map.getPolylines().get(map.getPolylines().size() - 1).getPoints();
		assertEquals(2, trace.size());
		assertEquals(25.0340, trace.get(0).latitude, 1e-9);
		assertEquals(25.0350, trace.get(1).latitude, 1e-9);
		assertEquals(25.0350, map.getCameraMoves().get(map.getCameraMoves().size() - 1).target.latitude, 1e-9);

		// the user turns location off and looks at the rank tab: the map's refresh stops with its view
		FragmentMain main = (FragmentMain) menu.getSupportFragmentManager().findFragmentByTag("Main");
		shadowOf(gps).setLocationEnabled(false);
		menu.tabHost.setCurrentTabByTag("CarRank");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(menu.mHandler.hasCallbacks(main.ConnectRunnable));
		// the main tab opens again without location, and refreshes again
		menu.tabHost.setCurrentTabByTag("Main");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(menu.mHandler.hasCallbacks(main.ConnectRunnable));
	}

	@Test
	public void weatherAtTheFirstFixShowsOnTheMenuAndIsKeptWithTheTrip() throws Exception {
		// the harbour of Keelung, where it rains
		// the answer comes after the trip starts, a second after the fix, as over a phone's network
		Server.holding(() -> {
			fix(25.131, 121.744, 0f);
			seconds(1);
		});
		final ImageView icon = (ImageView) menu.findViewById(R.id.now_weather);
		Phone.idleUntil(() -> icon.getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.weather_cloud_rain, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("6", file("trip_weather_state"));
	}
}
