/*
 * Drives ObdBroadcastReceiver with the broadcast ObdService sends, after setting the preference
 * values by hand. A new record opens its dialog at once, while an alarm and a state report post a
 * notification whose tap opens the dialog. Each dialog's activity must finish after its button is
 * pressed and keep the keyguard off only while it lives. The state dialog's positive button also
 * opens the menu on the diagnosis tab.
 */
package iii.obdcar.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import iii.obdcar.car_diago_plus.MenuActivity;
import iii.obdcar.car_diago_plus.SharedPreferencesManage;
import iii.obdcar.host.Phone;
import iii.obdcar.obd_service.ObdService;

/** The notices of ObdBroadcastReceiver open their dialogs, whose buttons act. */
@RunWith(RobolectricTestRunner.class)
public class ObdBroadcastDialogTest {
	private Application app;

	@Before
	public void setUp() {
		Phone.freshProcess();
		app = RuntimeEnvironment.getApplication();
	}

	// ObdService's broadcast reaches the receiver
	private void broadcast() {
		// setPackage keeps the intent inside the app, as ObdService sends it; idling the main
		// looper delivers it before the caller checks anything.
		app.sendBroadcast(new Intent(ObdService.MY_MESSAGE).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the user taps the notice
	private ActivityController<? extends Activity> tapNotice() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only notification id 0 is read, so each notice is expected under that id; sending its
		// PendingIntent records the activity start that launch then drives.
		shadowOf(nm).getNotification(0).contentIntent.send();
		return Phone.launch(shadowOf(app).getNextStartedActivity());
	}

	// the phone ends the finished activity: the keyguard it lifted is back
	private void end(ActivityController<? extends Activity> dialog) {
		assertTrue(dialog.get().isFinishing());
		assertFalse(keyguardOn());
		dialog.pause().stop().destroy();
		assertTrue(keyguardOn());
	}

	private boolean keyguardOn() {
		return shadowOf(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test")).isEnabled();
	}

	private static AlertDialog dialog(String title, String message) {
		// Only the most recent AlertDialog is checked, so this must run right after the dialog
		// under test opened.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(d).getTitle());
		assertEquals(message, shadowOf(d).getMessage());
		return d;
	}

	private static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void noticesOpenTheRecordAlarmAndStateDialogs() throws Exception {
		SharedPreferencesManage.saveObdRank("speedup:2024-05-01:6.5");
		SharedPreferencesManage.saveObdRankShowed("1");
		broadcast();
		// A record needs no notice: the broadcast itself starts the rank dialog's activity.
		ActivityController<? extends Activity> rank = Phone.launch(shadowOf(app).getNextStartedActivity());
		press(dialog("今日 0~60 km/h\n加速紀錄更新", "6.5秒"), AlertDialog.BUTTON_NEGATIVE);
		end(rank);

		SharedPreferencesManage.saveObdWaterShowed(true);
		broadcast();
		ActivityController<? extends Activity> alarm = tapNotice();
		press(dialog("冷卻水溫度過高", "注意！請立即檢修"), AlertDialog.BUTTON_NEGATIVE);
		end(alarm);

		// a trouble code found while the real-time gauges (class 1) were showing
		SharedPreferencesManage.saveObdState("P0301");
		SharedPreferencesManage.saveObdNowClass("1");
		SharedPreferencesManage.saveObdStateShowed("1");
		broadcast();
		ActivityController<? extends Activity> state = tapNotice();
		press(dialog("車子發現異常！", "請查看。"), AlertDialog.BUTTON_POSITIVE);
		end(state);
		// The state dialog's positive button started the menu, which must open on the diagnosis
		// tab with the going-to-diagnosis flag at "0".
		Activity menu = Phone.open(shadowOf(app).getNextStartedActivity());
		assertEquals(MenuActivity.class, menu.getClass());
		assertEquals("CarDiagnosis", ((TabHost) menu.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		assertEquals("0", SharedPreferencesManage.loadObdGoingCarDiagnosis());
	}
}
