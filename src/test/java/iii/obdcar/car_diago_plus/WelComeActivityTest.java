/*
 * Checks where the launcher's splash leads after its two-second wait and the server version check.
 * splash() opens the launch intent and advances the main looper two seconds. launch() then waits
 * until the activity finishes or shows the consent panel. An older version sees an update dialog,
 * and the bad-reply and no-account cases go to registration. A stored account gets the consent
 * panel until the user agrees. Pausing the activity delays the check until it is back in front.
 */
package iii.obdcar.car_diago_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import iii.obdcar.host.Phone;
import iii.obdcar.host.Server;

/** The splash, then the version check routes to registration, the consent panel or the menu. */
@RunWith(RobolectricTestRunner.class)
public class WelComeActivityTest {
	private Application app;

	@Before
	public void setUp() {
		Phone.freshProcess();
		app = RuntimeEnvironment.getApplication();
	}

	// the launcher's activity after its two seconds, when the version check starts
	private WelComeActivity splash() throws Exception {
		WelComeActivity welcome = (WelComeActivity) Phone.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// Advancing the looper's clock runs the delayed step without a real wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return welcome;
	}

	// the launcher's activity after its two seconds and the version check
	private WelComeActivity launch() throws Exception {
		final WelComeActivity welcome = splash();
		// Either end state counts: finishing means a route was chosen, while a visible consent
		// panel keeps the activity open.
		Phone.idleUntil(() -> welcome.isFinishing() || consentShown(welcome));
		return welcome;
	}

	@Test
	public void olderAppIsOfferedTheUpdateFirst() throws Exception {
		// the server's version.txt names 1.0
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		// With 0.9 installed against the server's 1.0, the check offers the update before routing
		// on.
		splash();
		assertTrue(Phone.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("目前不是最新版本，為了確保APP保持最佳體驗，建議將程式更新為最新版!", shadowOf(update).getMessage());
		// The neutral button dismisses the offer and routing goes on; with no account saved, it
		// leads to registration.
		update.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RegistrationActivity.class.getName(), started());
	}

	private static boolean consentShown(WelComeActivity welcome) {
		return welcome.findViewById(R.id.pdpa_layout).getVisibility() == View.VISIBLE;
	}

	private String started() {
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void freshInstallGoesToRegistration() throws Exception {
		// With no account stored, launch finishes the splash and starts registration.
		assertTrue(launch().isFinishing());
		assertEquals(RegistrationActivity.class.getName(), started());
	}

	@Test
	public void versionAnswerThatIsNoNumberStillRoutesOn() throws Exception {
		// where the app asks, the server has only its "not found" page
		GlobalVariable.serverUrl = "http://127.0.0.1/moved";
		// The reply that is no version number does not stop routing, and with no account saved,
		// registration starts.
		assertTrue(launch().isFinishing());
		assertEquals(RegistrationActivity.class.getName(), started());
	}

	@Test
	public void leavingDuringTheSplashHoldsTheNextScreenUntilTheUserIsBack() throws Exception {
		PausedExecutorService tasks = new PausedExecutorService();
		// PausedExecutorService queues AsyncTask work without running it, so hasQueuedTasks shows
		// whether the check was started.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		ActivityController<WelComeActivity> splash = Robolectric.buildActivity(WelComeActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).create().start().resume();
		// the user goes to the home screen: no version check starts while the app is away
		splash.pause().stop();
		// Five seconds pass while stopped, more than the two-second delay, and still nothing is
		// queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(tasks.hasQueuedTasks());
		// two seconds after the user is back, the check routes on
		splash.restart().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(tasks.hasQueuedTasks());
		// Queued tasks run only on runAll, and idling afterwards lets the route be taken.
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RegistrationActivity.class.getName(), started());
	}

	@Test
	public void registeredUserSeesTheConsentPanelUntilAgreeing() throws Exception {
		// The nanoTime suffix keeps each run's account id apart on the server.
		final String idsn = "welcome-" + System.nanoTime();
		SharedPreferencesManage.saveUserArray(new String[] { idsn, "GPS", "Toyota", "Yaris", "welcome@example.com" });

		WelComeActivity welcome = launch();
		assertTrue(consentShown(welcome));
		welcome.findViewById(R.id.PDPA_no_agree_btn).performClick();
		// Declining closes the activity without starting another screen.
		assertTrue(welcome.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());

		welcome = launch();
		// Declining stored no agreement, so the next launch shows the panel again and stays open.
		assertFalse(welcome.isFinishing());
		welcome.findViewById(R.id.PDPA_agree_btn).performClick();
		assertEquals(MenuActivity.class.getName(), started());
		// Waiting for the stored flag to read 1 lets the agreement's background work run before
		// the server record is checked.
		Phone.idleUntil(() -> SharedPreferencesManage.loadPDPA_agree() == 1);
		assertEquals("1", Server.user(idsn).get("infoagree"));

		// After agreeing, a launch skips the panel and goes straight to the menu.
		assertTrue(launch().isFinishing());
		assertEquals(MenuActivity.class.getName(), started());
	}
}
