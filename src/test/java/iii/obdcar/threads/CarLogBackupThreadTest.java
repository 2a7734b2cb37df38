package iii.obdcar.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import iii.obdcar.car_diago_plus.GlobalVariable;
import iii.obdcar.car_diago_plus.SharedPreferencesManage;
import iii.obdcar.host.Phone;

/** The per-minute backup of a trip to its files on the SD card. */
@RunWith(RobolectricTestRunner.class)
public class CarLogBackupThreadTest {
	private GlobalVariable app;
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Before
	public void setUp() {
		Phone.freshProcess();
		Phone.carDataFolder();
		app = (GlobalVariable) RuntimeEnvironment.getApplication();
		app.valueLog = new String[12];
		for (int i = 0; i < 12; i++) app.valueLog[i] = "";
	}

	private void backup(boolean created, float speedup, float slowdown) {
		new CarLogBackupThread(handler, app, "idsn1", app.valueLog, speedup, slowdown, created).run();
	}

	private static String file(String name, int trip) {
		return CarLogBackupThread.loadSdCard(name, trip);
	}

	@Test
	public void minuteBackupWritesLogsAndAddsUpTotals() {
		backup(true, 0, 0);
		assertEquals("1", file("Trip_ID", -1));
		assertTrue(new File(Phone.carDataFolder(), "1/speedLog.txt").exists());
		assertEquals("0", file("trip_road_state", 1));

		app.valueLog[0] = "06043200";
		app.valueLog[4] = "02503300000121500000043200";
		app.oneMinuteTripDistance = 7200000f * 0.5f;
		app.oneMinuteSpeedSum = 600f;
		app.oneMinuteAirflowSum = 10878f / 3600f * 60f;
		backup(false, 7.5f, 0);
		app.valueLog[0] = "07043260";
		app.oneMinuteTripDistance = 7200000f * 0.25f;
		app.oneMinuteSpeedSum = 600f;
		app.oneMinuteAirflowSum = 10878f / 3600f * 60f;
		backup(false, 9f, 4f);

		assertEquals("0604320007043260", file("speedLog", 1));
		assertEquals("02503300000121500000043200", file("gpsLog", 1));
		assertEquals("", app.valueLog[0]);
		assertEquals(70, SharedPreferencesManage.loadNowSpeed());
		assertEquals(0.75f, Float.parseFloat(file("distance", 1)), 1e-6);
		assertEquals(10f, Float.parseFloat(file("fuelaverage", 1)), 1e-4);
		assertEquals("7.5", file("speedup", 1));
		assertEquals("4.0", file("slowdown", 1));
		assertEquals(0f, app.oneMinuteTripDistance, 0f);
	}

	@Test
	public void fiveIdleMinutesStartANewTrip() {
		backup(true, 0, 0);
		SharedPreferencesManage.saveTrip_Update_Time(System.currentTimeMillis() - 4 * 60 * 1000);
		backup(false, 0, 0);
		assertEquals("1", file("Trip_ID", -1));

		SharedPreferencesManage.saveTrip_Update_Time(System.currentTimeMillis() - 5 * 60 * 1000);
		backup(false, 0, 0);
		assertEquals("2", file("Trip_ID", -1));
		assertEquals("1,", file("Trip_ID_List", -1));
		assertTrue(file("Trip_ID_Date", -1).contains("\"2\""));
	}

	@Test
	public void minuteThatStartsANewTripKeepsItsTotals() {
		backup(true, 0, 0);
		SharedPreferencesManage.saveTrip_Update_Time(System.currentTimeMillis() - 5 * 60 * 1000);
		app.oneMinuteTripDistance = 7200000f * 0.5f;
		app.oneMinuteSpeedSum = 600f;
		app.oneMinuteAirflowSum = 10878f / 3600f * 60f;
		backup(false, 0, 0);
		assertEquals("2", file("Trip_ID", -1));
		assertEquals(0.5f, Float.parseFloat(file("distance", 2)), 1e-6);
		assertEquals(600f, Float.parseFloat(file("speedsum", 2)), 1e-3);
		assertEquals(10f, SharedPreferencesManage.loadNowFuel(), 1e-4);
	}

	@Test
	public void unreadableTripDatesStartOneNewTripOnly() {
		backup(true, 0, 0);
		// the map of trip dates was cut short
		CarLogBackupThread.saveSdCard("Trip_ID_Date", "{\"1\":\"2015-03-01", false, -1);
		SharedPreferencesManage.saveTrip_Update_Time(System.currentTimeMillis() - 5 * 60 * 1000);
		backup(false, 0, 0);
		backup(false, 0, 0);
		assertEquals("2", file("Trip_ID", -1));
		assertTrue(file("Trip_ID_Date", -1).contains("\"2\""));
	}

	@Test
	public void changingModeStartsANewTrip() {
		backup(true, 0, 0);
		app.Mode = 1;
		backup(false, 0, 0);
		assertEquals("2", file("Trip_ID", -1));
		assertEquals("1", file("Trip_Mode", -1));
	}
}
