package iii.obdcar.realtime_info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import iii.obdcar.car_diago_plus.CircleBall;
import iii.obdcar.car_diago_plus.FragmentCarDiagnosisTest;
import iii.obdcar.car_diago_plus.MenuActivity;
import iii.obdcar.car_diago_plus.R;
import iii.obdcar.car_diago_plus.SharedPreferencesManage;
import iii.obdcar.host.Elm327;
import iii.obdcar.host.Phone;

/** The real-time gauges, opened from the menu's RealTime_Btn, live or as a demo. */
@RunWith(RobolectricTestRunner.class)
public class RealTimeCarInfoTest {
	private Application app;
	private MenuActivity menu;
	private RealTimeCarInfo gauges;

	@Before
	public void setUp() {
		Phone.freshProcess();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		if (menu != null)
			menu.StopTrip();
		// the simulated feed ConnectOBDData starts runs until it is interrupted
		for (Thread t : Thread.getAllStackTraces().keySet())
			for (StackTraceElement e : t.getStackTrace())
				if (e.getClassName().startsWith(RealTimeCarInfo.class.getName() + "$"))
					t.interrupt();
	}

	private void openGauges() throws Exception {
		menu.findViewById(R.id.RealTime_Btn).performClick();
		// the adapter waits while the screen is built: idling runs to the end only without replies
		Elm327.setPaused(true);
		gauges = (RealTimeCarInfo) Phone.open(shadowOf(app).getNextStartedActivity());
		Elm327.setPaused(false);
	}

	private String reading(int gauge) {
		return ((TextView) gauges.array_rde[gauge].findViewById(R.id.realtime_RealData)).getText().toString();
	}

	private boolean attached(int gauge) {
		return gauges.array_cb[gauge].getParent() == gauges.findViewById(R.id.gearShowLayout);
	}

	private static void touch(View view, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
			at[i].pressure = 1;
			at[i].size = 1;
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static void drag(View gauge, float dx, float dy) {
		touch(gauge, MotionEvent.ACTION_DOWN, 80, 70);
		touch(gauge, MotionEvent.ACTION_MOVE, 80 + dx, 70 + dy);
		touch(gauge, MotionEvent.ACTION_UP, 80 + dx, 70 + dy);
	}

	@Test
	public void liveGaugesAreShownHiddenMovedScaledAndSaved() throws Exception {
		menu = FragmentCarDiagnosisTest.menuWithObdTrip(app);
		Elm327.setValue("05", 88.0);
		// a car that also gives its fuel rate, oxygen sensor 1's voltage (FF: the sensor sets no
		// fuel trim) and exhaust gas sensor 1 of bank 1
		Elm327.setValue("5E", 12.0);
		Elm327.setValue("14", 0.45);
		Elm327.setValue("78", 450.0);
		openGauges();
		ViewGroup shownGauges = (ViewGroup) gauges.findViewById(R.id.gearShowLayout);
		assertTrue(Phone.idleUntil(() -> reading(1).equals("最後讀數88.0") && reading(108).startsWith("最後讀數")));

		// the six gauges of a first start, and the rows of what is polled, show the car's values
		assertEquals(6, shownGauges.getChildCount());
		assertEquals("最後讀數14.2", reading(108)); // 13.4 V and the app's correction
		assertEquals(View.VISIBLE, gauges.array_rde[12].getVisibility());
		assertEquals(View.GONE, gauges.array_rde[46].getVisibility());

		// edit: drag gauge 0, pinch it to twice its size, close gauge 2 with its ×
		gauges.findViewById(R.id.editButton).performClick();
		assertEquals(View.VISIBLE, gauges.findViewById(R.id.editLayout).getVisibility());
		CircleBall first = gauges.array_cb[0];
		drag(first, 50, 30);
		touch(first, MotionEvent.ACTION_DOWN, 0, 70);
		touch(first, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 70, 200, 70);
		touch(first, MotionEvent.ACTION_MOVE, -20, 70, 220, 70);
		touch(first, MotionEvent.ACTION_MOVE, -140, 70, 340, 70);
		touch(gauges.array_cb[2], MotionEvent.ACTION_DOWN, 124, 26);
		assertTrue(Phone.idleUntil(() -> !attached(2)));

		// the table polls every PID once: the oil temperature row gets a value and is switched on
		gauges.findViewById(R.id.gearButton).performClick();
		assertEquals(View.VISIBLE, gauges.findViewById(R.id.gearEditLayout).getVisibility());
		assertTrue(Phone.idleUntil(() -> gauges.array_rde[46].getVisibility() == View.VISIBLE && gauges.array_rde[100].getVisibility() == View.VISIBLE));
		assertTrue(reading(46).startsWith("最後讀數"));
		assertEquals("最後讀數12.0", reading(48)); // (256A+B)/20 L/h
		assertEquals(View.VISIBLE, gauges.array_rde[50].getVisibility());
		assertEquals(View.GONE, gauges.array_rde[51].getVisibility()); // no trim
		assertEquals("最後讀數450.0", reading(100)); // the sensor byte A marks, two bytes: (256B+C)/10-40
		assertEquals(View.GONE, gauges.array_rde[14].getVisibility()); // engine run time: the car has none
		gauges.array_rde[46].GetGearEnable().performClick();
		assertTrue(Phone.idleUntil(() -> attached(46)));
		// the list shows names and readings only
		gauges.findViewById(R.id.gearListButton).performClick();
		assertEquals(View.VISIBLE, gauges.array_rde[46].findViewById(R.id.realtime_RowName2).getVisibility());
		assertEquals(View.GONE, gauges.array_rde[46].findViewById(R.id.realtime_DataEnable).getVisibility());
		gauges.findViewById(R.id.layoutButton).performClick();
		assertEquals(View.VISIBLE, shownGauges.getVisibility());

		gauges.findViewById(R.id.toggleEditButton).performClick();
		boolean[] enabled = SharedPreferencesManage.loadDataEnable();
		assertTrue(enabled[0] && !enabled[2] && enabled[46]);
		assertEquals(50, SharedPreferencesManage.loadCircleX()[0]);
		assertEquals(30, SharedPreferencesManage.loadCircleY()[0]);
		assertEquals(2f, SharedPreferencesManage.loadCircleScale()[0], 0.01f);
		assertEquals(View.INVISIBLE, gauges.findViewById(R.id.editLayout).getVisibility());
	}

	@Test
	public void withoutATripTheGaugesShowDemoValuesAndTheLayoutCanBeRestored() throws Exception {
		menu = (MenuActivity) Phone.open(new Intent(app, MenuActivity.class));
		openGauges();
		assertTrue(Phone.idleUntil(() -> reading(5).equals("最後讀數0.0")));
		assertEquals("此為Demo資訊", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 6; i++)
			assertEquals("最後讀數0.0", reading(i));
		assertEquals(View.GONE, gauges.array_rde[6].getVisibility());

		gauges.findViewById(R.id.editButton).performClick();
		drag(gauges.array_cb[0], 50, 30);
		gauges.findViewById(R.id.toggleEditButton).performClick();
		gauges.findViewById(R.id.editButton).performClick();
		drag(gauges.array_cb[0], 20, 20);
		// restore to the last save, then to the first start's layout
		for (int button : new int[] { DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE }) {
			gauges.findViewById(R.id.returnButton).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("還原到？", shadowOf(d).getMessage().toString());
			d.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(button == DialogInterface.BUTTON_NEUTRAL ? 50 : 0, gauges.array_cb[0].getTranslationX(), 0f);
		}
		assertEquals(0, SharedPreferencesManage.loadCircleX()[0]);
		assertEquals(6, ((ViewGroup) gauges.findViewById(R.id.gearShowLayout)).getChildCount());

		// the simulated feed: whole numbers in each shown gauge's range
		gauges.ConnectOBDData();
		assertTrue(Phone.idleUntil(() -> !reading(0).equals("最後讀數0.0")));
		float rpm = Float.parseFloat(reading(0).substring(4));
		assertTrue(rpm >= gauges.array_cb[0].Minimum && rpm < gauges.array_cb[0].Maximum && rpm == (int) rpm);
	}
}
