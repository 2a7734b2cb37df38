package iii.obdcar.car_diago_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import iii.obdcar.host.Elm327;
import iii.obdcar.host.Phone;

/** The diagnosis tab, with the trouble codes of the ELM327 stand-in or as a demo. */
@RunWith(RobolectricTestRunner.class)
public class FragmentCarDiagnosisTest {
	private Application app;
	private MenuActivity menu;
	private FragmentCarDiagnosis tab;

	@Before
	public void setUp() {
		Phone.freshProcess();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void endTrip() {
		if (menu != null)
			menu.StopTrip();
	}

	/**
	 * The menu of a user registered with the ELM327 stand-in, after the main tab's start button
	 * has started an OBD trip and the adapter's first reply confirmed the connection.
	 */
	public static MenuActivity menuWithObdTrip(Application app, String... codes) throws Exception {
		Elm327.start();
		Elm327.setCodes(codes);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		SharedPreferencesManage.saveUserArray(new String[] { "obd-" + System.nanoTime(), Elm327.ADDRESS, "Toyota", "Yaris", "obd@example.com" });
		MenuActivity menu = (MenuActivity) Phone.open(new Intent(app, MenuActivity.class));
		menu.findViewById(R.id.startTirpsBtn).performClick();
		assertTrue(Phone.idleUntil(() -> MenuActivity.bluetoothConnected));
		assertTrue(MenuActivity.bluetoothConnected);
		return menu;
	}

	private View openTab() throws InterruptedException {
		((TabHost) menu.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(4).performClick();
		assertTrue(Phone.idleUntil(() -> menu.getSupportFragmentManager().findFragmentByTag("CarDiagnosis") != null));
		tab = (FragmentCarDiagnosis) menu.getSupportFragmentManager().findFragmentByTag("CarDiagnosis");
		return tab.getView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int color(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	// The codes of the badges on the car, in their list's order
	private List<String> badges() {
		List<String> codes = new ArrayList<>();
		for (ErrorCode badge : tab.ErrCodeArray)
			codes.add(text(badge, R.id.errorcode_txt).split(" ")[0]);
		return codes;
	}

	private static String dialogTitle() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing() ? "" : shadowOf(d).getTitle().toString();
	}

	@Test
	public void troubleCodesAreShownExplainedAndCleared() throws Exception {
		menu = menuWithObdTrip(app, "P0133", "C0035");
		ShadowChoreographer.setPaused(true); // the badges' pointers wobble for ever: frames as the clock moves
		final View screen = openTab();
		assertTrue(Phone.idleUntil(() -> tab.ErrCodeArray.size() == 2 && text(screen, R.id.cardiagnosis_volt_state).endsWith(" V")));

		assertEquals("車子發生故障", text(screen, R.id.cardiagnosis_list_state));
		View rr = screen.findViewById(R.id.cardiagnosis_rrlayout);
		assertEquals(Color.rgb(170, 17, 17), color(rr));
		assertEquals("14.2 V", text(screen, R.id.cardiagnosis_volt_state)); // the adapter's 13.4 V, corrected
		assertEquals(Color.GREEN, ((TextView) screen.findViewById(R.id.cardiagnosis_volt_state)).getCurrentTextColor());
		assertTrue(text(screen, R.id.cardiagnosis_water_state).matches("\\d+ °C"));
		assertEquals("P0133 發生問題", text(tab.ErrCodeArray.get(0), R.id.errorcode_txt));
		assertEquals("C0035 發生問題", text(tab.ErrCodeArray.get(1), R.id.errorcode_txt));
		// the status panel is scaled to the screen once
		float density = menu.getResources().getDisplayMetrics().density;
		assertEquals((int) (240 * density * tab.screenInches), screen.findViewById(R.id.cardiagnosis_list).getLayoutParams().width);
		// and stays so when the menu comes back to the front: the menu takes the link back, the tab
		// takes it again, with its one explanation panel
		Instrumentation phone = InstrumentationRegistry.getInstrumentation();
		phone.callActivityOnPause(menu);
		phone.callActivityOnResume(menu);
		assertTrue(Phone.idleUntil(() -> MenuActivity.obdMessageHand.p_classtype == ObdMessageHand.CLASS_CarDiagnosis));
		assertEquals((int) (240 * density * tab.screenInches), screen.findViewById(R.id.cardiagnosis_list).getLayoutParams().width);
		int panels = 0;
		for (int i = 0; i < ((ViewGroup) rr).getChildCount(); i++)
			if (((ViewGroup) rr).getChildAt(i) instanceof ErrorContent)
				panels++;
		assertEquals(1, panels);
		for (ErrorCode badge : tab.ErrCodeArray) // each at its own anchor on the car, none to fan out
			assertEquals(badge.positionY, badge.truepositionY);
		// the tab polls speed and airflow five times a round, as the menu does
		assertEquals(5, Collections.frequency(MenuActivity.obdMessageHand.commands, "01 10"));

		// the badge's explanation comes from obd.jsp, its pictures from the addresses it names
		tab.ErrCodeArray.get(0).performClick();
		final ErrorContent panel = tab.econtent;
		assertTrue(Phone.idleUntil(() -> panel.ErrorContentOn && panel.findViewById(0) != null && ((ImageView) panel.findViewById(0)).getDrawable() != null));
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("P0133", text(panel, R.id.cardiagnosis_content_title));
		assertEquals("含氧感知器反應過慢（第1排感知器1）", text(panel, R.id.cardiagnosis_content_defined));
		assertNotNull(((ImageView) panel.findViewById(0)).getDrawable());
		panel.findViewById(R.id.cardiagnosis_content_solution_on).performClick();
		assertEquals(View.VISIBLE, panel.findViewById(R.id.cardiagnosis_content_solutionlayout).getVisibility());
		panel.findViewById(R.id.cardiagnosis_content_close).performClick();
		assertEquals(View.GONE, panel.getVisibility());

		// the car lists a new code before one shown, then that one is gone: each badge goes with
		// its own code
		Elm327.setCodes("P0300", "P0133");
		assertTrue(Phone.idleUntil(() -> badges().equals(Arrays.asList("P0133", "P0300"))));
		Elm327.setCodes("P0300", "P0420");
		assertTrue(Phone.idleUntil(() -> badges().contains("P0420")));
		assertEquals(Arrays.asList("P0300", "P0420"), badges());

		// clearing: OBD 04 empties the car's memory, the next status shows it
		screen.findViewById(R.id.cardiagnosis_button_list_reset).performClick();
		// the first status without codes drops the request for them, and no polled value
		assertTrue(Phone.idleUntil(() -> !MenuActivity.obdMessageHand.haveDTC));
		assertEquals(5, Collections.frequency(MenuActivity.obdMessageHand.commands, "01 10"));
		assertTrue(Phone.idleUntil(() -> dialogTitle().equals("故障碼已清除")));
		assertEquals("故障碼已清除", dialogTitle());
		assertEquals(Collections.emptyList(), Elm327.storedCodes());
		assertEquals(0, tab.ErrCodeArray.size());
		assertEquals("狀況良好", text(screen, R.id.cardiagnosis_list_state));
		assertEquals(Color.rgb(15, 155, 75), color(rr));

		// a new code whose clearing the car does not confirm: the status asked for before the 04
		// still shows the code, and no other answer comes in the next five seconds
		Elm327.setCodes("P0300");
		assertTrue(Phone.idleUntil(() -> tab.ErrCodeArray.size() == 1 && screen.findViewById(R.id.cardiagnosis_progressBar_mask).getVisibility() == View.GONE));
		screen.findViewById(R.id.cardiagnosis_button_list_reset).performClick();
		assertTrue(Phone.idleUntil(() -> Elm327.storedCodes().isEmpty()));
		Elm327.setPaused(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("故障碼清除失敗", dialogTitle());
		assertEquals("車子發生故障", text(screen, R.id.cardiagnosis_list_state));
	}

	@Test
	public void aSessionOfTheTabItselfReadsTheCarAndReportsALostLinkToTheMenu() throws Exception {
		menu = menuWithObdTrip(app);
		ShadowChoreographer.setPaused(true);
		openTab();
		// the tab's own session takes the link over from the menu's
		MenuActivity.obdMessageHand.onDestroy(false);
		ObdMessageHand session = new ObdMessageHand(null, tab, null, menu, ObdMessageHand.CLASS_CarDiagnosis);
		Elm327.setCodes("P0133");
		assertTrue(Phone.idleUntil(() -> badges().equals(Arrays.asList("P0133"))));

		// the adapter falls silent: the session's watchdog tells the menu, which looks for it again
		Elm327.setSilent(true);
		session.CheckConnectLive();
		for (int i = 0; i < 300 && menu.NOW_Status != MenuActivity.Status_Searching; i++) {
			TimeUnit.MILLISECONDS.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(MenuActivity.Status_Searching, menu.NOW_Status);
	}

	@Test
	public void withoutATripTheTabIsADemoAndTakesTpmsIds() throws Exception {
		menu = (MenuActivity) Phone.open(new Intent(app, MenuActivity.class));
		View screen = openTab();
		assertTrue(Phone.idleUntil(() -> text(screen, R.id.cardiagnosis_list_txt).equals("未與Dongle連結")));
		assertEquals("此為Demo資訊", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(screen, R.id.cardiagnosis_list_state));
		assertEquals(Color.GRAY, color(screen.findViewById(R.id.cardiagnosis_rrlayout)));
		assertEquals("0.0 V", text(screen, R.id.cardiagnosis_volt_state));
		assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.cardiagnosis_volt_state)).getCurrentTextColor());
		assertEquals("0 °C", text(screen, R.id.cardiagnosis_water_state));

		// the sensor id of a tyre: five characters, kept in upper case; anything else is refused
		LinearLayout rightTop = (LinearLayout) screen.findViewById(R.id.rightTop_TPMS);
		for (String typed : new String[] { "ab12c", "123" }) {
			rightTop.performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("請輸入右前輪ID：", shadowOf(d).getMessage().toString());
			((EditText) shadowOf(d).getView()).setText(typed);
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("AB12C", SharedPreferencesManage.loadTPMS_RightTop());
		assertEquals("設定胎壓偵測器ID", dialogTitle());
	}
}
