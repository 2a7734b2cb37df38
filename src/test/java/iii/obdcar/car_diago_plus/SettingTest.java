/*
 * Tests the settings screen reached from the menu's settingBtn: its toggles, the reset of the fuel
 * and mileage totals, and the Q&A link. open() clicks the button and opens the started Setting.
 * row() asks the list's adapter for a bound row view. answer() presses a button on the newest
 * alert dialog and idles the looper. Toggle state is read back through SharedPreferencesManage,
 * and reset results through GlobalVariable's fields, the preferences and the server's account
 * record.
 */
package iii.obdcar.car_diago_plus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import iii.obdcar.host.Phone;
import iii.obdcar.host.Server;

/** The settings screen, as MenuActivity's settingBtn opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	private GlobalVariable app;
	private MenuActivity menu;

	@Before
	public void setUp() throws Exception {
		Phone.freshProcess();
		app = (GlobalVariable) RuntimeEnvironment.getApplication();
		menu = (MenuActivity) Phone.open(new Intent(app, MenuActivity.class));
	}

	private Setting open() throws Exception {
		menu.findViewById(R.id.settingBtn).performClick();
		// Each call opens a new Setting instance, so a later open shows only what an earlier one
		// saved.
		return (Setting) Phone.open(Phone.next(shadowOf(app)::getNextStartedActivity, Setting.class));
	}

	/** The row the list shows at pos, as the adapter binds it. */
	private static View row(Setting setting, int pos) {
		ListView list = (ListView) setting.findViewById(R.id.lstSetting);
		// Passing null as the view to reuse makes the adapter build a fresh row, so its checkbox
		// reflects the current state rather than a recycled one.
		return list.getAdapter().getView(pos, null, list);
	}

	private static void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void togglesAreSavedOnlyOnConfirmAndQandAOpensTheBrowser() throws Exception {
		Setting setting = open();
		for (int i = 0; i < 4; i++)
			row(setting, i).performClick();
		setting.onBackPressed();
		// Pressing the negative button on the back-press dialog still finishes the screen. The
		// asserts after it show the four taps were not stored, since the settings and both res
		// flags read true.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(setting.isFinishing());
		assertArrayEquals(new boolean[] { true, true, true }, SharedPreferencesManage.loadSettingArray());
		assertTrue(SharedPreferencesManage.loadResGeneral() && SharedPreferencesManage.loadResDanger());

		setting = open();
		row(setting, 1).performClick();
		((CheckBox) row(setting, 3).findViewById(R.id.chkSettingStart)).performClick();
		setting.findViewById(R.id.Back).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(setting.isFinishing());
		// After confirming, the third stored entry and the danger flag read false while the
		// general flag stays true.
		assertArrayEquals(new boolean[] { true, true, false }, SharedPreferencesManage.loadSettingArray());
		assertTrue(SharedPreferencesManage.loadResGeneral());
		assertFalse(SharedPreferencesManage.loadResDanger());

		setting = open();
		assertTrue(((CheckBox) row(setting, 0).findViewById(R.id.chkSettingStart)).isChecked());
		// The reopened screen shows row 1 unchecked, so the rows are bound from the confirmed,
		// stored values.
		assertFalse(((CheckBox) row(setting, 1).findViewById(R.id.chkSettingStart)).isChecked());
		// Row 6 starts a view intent on the support board page rather than a screen inside the
		// app.
		row(setting, 6).performClick();
		Intent browser = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.support.example/LoginValidation/board.html", browser.getDataString());
	}

	private void gatherTotals() {
		// Totals are set both in GlobalVariable and in the preferences so that the reset can be
		// checked in both stores.
		app.recodeDistance = 12.5;
		app.recodeSpeedSum = 72000;
		app.recodeAirflowSum = 10878;
		SharedPreferencesManage.saveRecodeDistance("12.5");
		SharedPreferencesManage.saveRecodeSpeedSum(72000);
		SharedPreferencesManage.saveRecodeAirflowSum(10878);
	}

	private void resetFuelAndMileage() throws Exception {
		row(open(), 4).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void resetFuelAndMileageZeroesTheTotalsThroughResetFuel() throws Exception {
		// With an account id saved, the server accepts the reset and records it under that id.
		SharedPreferencesManage.saveUserArray(new String[] { "settings", "GPS", "", "", "" });
		gatherTotals();
		resetFuelAndMileage();
		// The reset completes in the background, so the test waits for the in-memory airflow sum
		// to reach zero before reading any results.
		assertTrue(Phone.idleUntil(() -> app.recodeAirflowSum == 0));
		Map<String, String> user = Server.user("settings");
		// From distance 12.5, speed sum 72000 and airflow sum 10878, the server records 12.5 as
		// the reset distance and 20.0 as the fuel average.
		assertEquals("12.5", user.get("resetDistance"));
		assertEquals("20.0", user.get("resetFuelaverage"));
		assertEquals(0, app.recodeDistance, 0);
		assertEquals(0, app.recodeSpeedSum, 0);
		// After the reset, the stored distance is the string "0" and both stored sums are zero.
		assertEquals("0", SharedPreferencesManage.loadRecodeDistance());
		assertEquals(0, SharedPreferencesManage.loadRecodeSpeedSum(), 0);
		assertEquals(0, SharedPreferencesManage.loadRecodeAirflowSum(), 0);
	}

	@Test
	public void resetRefusedByTheServerKeepsTheTotalsAndPlaysNetworkBad() throws Exception {
		// with no account saved the server answers "fail"
		gatherTotals();
		resetFuelAndMileage();
		// The refusal shows only as a log line under the tag speech ending in the network phrase,
		// so the test polls the log for it.
		assertTrue(Phone.idleUntil(() -> ShadowLog.getLogsForTag("speech").stream().anyMatch(l -> l.msg.endsWith("speech:網路不佳"))));
		// Memory and preferences still hold 12.5 and 10878, so a refused reset leaves the totals
		// as they were.
		assertEquals(12.5, app.recodeDistance, 0);
		assertEquals("12.5", SharedPreferencesManage.loadRecodeDistance());
		assertEquals(10878, SharedPreferencesManage.loadRecodeAirflowSum(), 0);
	}
}
