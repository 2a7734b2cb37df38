/*
 * Robolectric tests of ObdService, which checks every CHECK_TIME ms what the trip files and the
 * stored state report hold and sends the "iii.car.obd_service" broadcast when there is news. setUp
 * creates the day's trip files; trip(false, t) then records a 0-60 time of t seconds. Each idle()
 * moves the main looper on by one check period, so one check runs. The broadcasts sent are read
 * back from the application's shadow.
 */
package iii.obdcar.obd_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import iii.obdcar.broadcast.ObdBroadcastRankDialog;
import iii.obdcar.car_diago_plus.GlobalVariable;
import iii.obdcar.car_diago_plus.SharedPreferencesManage;
import iii.obdcar.host.Phone;
import iii.obdcar.threads.CarLogBackupThread;

/** What the OBD layer leaves during a trip becomes the "iii.car.obd_service" broadcast. */
@RunWith(RobolectricTestRunner.class)
public class ObdServiceTest {
	private GlobalVariable app;
	/**
	 * Same yyyy-MM-dd form as the date inside the stored rank string.
	 */
	private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	@Before
	public void setUp() {
		Phone.freshProcess();
		Phone.carDataFolder();
		app = (GlobalVariable) RuntimeEnvironment.getApplication();
		// Creates the trip's files, with a 0-60 time of 0, before any test records a time.
		trip(true, 0);
	}

	// the trip's files, as MenuActivity's trip start and ObdMessageHand's 0-60 timing write them
	private void trip(boolean created, float speedup) {
		new CarLogBackupThread(new Handler(Looper.getMainLooper()), app, "idsn1", null, speedup, 0f, created).run();
	}

	private static ObdService startService() {
		// Cleared before the start, since the service stops itself on a check that finds this set.
		SharedPreferencesManage.saveService_Destroy(false);
		// Creates the service and delivers one start command, with flags 0 and start id 1.
		return Robolectric.buildService(ObdService.class).create().startCommand(0, 1).get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ObdService.CHECK_TIME));
	}

	private List<Intent> broadcasts() {
		return shadowOf(app).getBroadcastIntents();
	}

	@Test
	public void dueStateReportAndNewBestTimeBecomeTheBroadcast() {
		ObdService service = startService();
		// A state report marked as not yet shown is due at the next check.
		SharedPreferencesManage.saveObdState("狀況良好");
		SharedPreferencesManage.saveObdStateShowed("0");
		trip(false, 6.5f);
		idle();

		// A single broadcast carries both the state report and the new best time.
		assertEquals(1, broadcasts().size());
		assertEquals("iii.car.obd_service", broadcasts().get(0).getAction());
		assertEquals("speedup:" + today + ":6.5", SharedPreferencesManage.loadObdRank());
		// ObdBroadcastReceiver took both: the report is spoken and notified, the record opens its dialog
		assertEquals("-2", SharedPreferencesManage.loadObdStateShowed());
		assertEquals("2", SharedPreferencesManage.loadObdRankShowed());
		assertEquals(ObdBroadcastRankDialog.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("狀況良好，請安心駕駛。\n上路前，請務必檢查胎壓。",
				shadowOf(shadowOf(nm).getNotification(0)).getContentText().toString());
		assertTrue(ShadowLog.getLogsForTag("speech").get(0).msg.endsWith("開頭語音")); // car_ok_tpms

		// Setting the destroy flag makes the next check stop the service.
		SharedPreferencesManage.saveService_Destroy(true);
		idle();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void onlyATimeBetterThanTheDaysBestIsNews() {
		// The first trip of the day sets 6 seconds as the day's best.
		trip(false, 6f);
		// a second trip of the day: five idle minutes start it
		SharedPreferencesManage.saveTrip_Update_Time(System.currentTimeMillis() - 5 * 60 * 1000);
		trip(false, 0f);
		startService();
		trip(false, 7f);
		// 7 seconds is slower than the day's best of 6, so no broadcast is sent.
		idle();
		assertTrue(broadcasts().isEmpty());

		// 5.5 seconds beats 6, so it is sent and stored as the new rank.
		trip(false, 5.5f);
		idle();
		assertEquals(1, broadcasts().size());
		assertEquals("speedup:" + today + ":5.5", SharedPreferencesManage.loadObdRank());
	}
}
