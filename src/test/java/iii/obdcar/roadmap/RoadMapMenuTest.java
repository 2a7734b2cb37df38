/*
 * A Robolectric test of the RoadMapMenu screen on a fresh install, with two roads listed. setUp
 * builds the activity, gives it window focus and idles so the first road's data and path are
 * shown. touch drives the panel's toggles with raw down and up events, and assertPathOf compares
 * the loaded path with the stored path file it names. The test walks through the direction, the
 * time slot, the panel view and the second road, checking the panel text and the map call after
 * each step.
 */
package iii.obdcar.roadmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import iii.obdcar.car_diago_plus.R;
import iii.obdcar.host.Phone;
import iii.obdcar.threads.CarLogBackupThread;

/** The road map statistics, opened from its launcher entry on a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class RoadMapMenuTest {
	private RoadMapMenu menu;

	@Before
	public void setUp() {
		Phone.freshProcess();
		// The idle lets the posted work fill the panel and load the first path.
		menu = Robolectric.buildActivity(RoadMapMenu.class).setup().windowFocusChanged(true).get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) menu.findViewById(id)).getText().toString();
	}

	private void touch(int id) {
		View v = menu.findViewById(id);
		// These panel toggles react to touch events, so a down and an up are dispatched rather
		// than a click, and the looper is idled after them.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertPathOf(String pathFile) {
		// Index -2 reads the whole path file; each point is 22 characters, two coordinates of 3
		// integer digits and 8 decimals.
		String gps = CarLogBackupThread.loadSdCard(pathFile, -2);
		assertEquals(gps.length() / 22, menu.MapPathArray.size());
		// Integer.parseInt drops the leading zeros of the integer part, so "025" and "03300000"
		// become "25.03300000"; the third field of the first point is "0".
		assertArrayEquals(new String[] { Integer.parseInt(gps.substring(0, 3)) + "." + gps.substring(3, 11),
				Integer.parseInt(gps.substring(11, 14)) + "." + gps.substring(14, 22), "0" }, menu.MapPathArray.get(0));
		// A non-empty path ends with the page asked to draw it.
		assertEquals("javascript:drawPath()", shadowOf((WebView) menu.findViewById(R.id.roadmap_webView)).getLastLoadedUrl());
	}

	@Test
	public void roadsDirectionsAndTimeSlotsUpdateThePanelAndThePath() {
		LinearLayout roads = (LinearLayout) menu.findViewById(R.id.roadmap_roads_scrollview_layout);
		// A fresh install lists two roads, and the first one starts selected.
		assertEquals(2, roads.getChildCount());
		RoadDataView first = (RoadDataView) roads.getChildAt(0), second = (RoadDataView) roads.getChildAt(1);
		assertTrue(first.thisSel);
		assertEquals("環東大道", text(R.id.road_name_select_title));
		assertEquals("台北市", text(R.id.roadmap_menu_right_content_city));
		assertEquals("西向東 >", text(R.id.roadmap_menu_right_content_direction));
		assertEquals("12公里", text(R.id.roadmap_menu_right_content_distance));
		assertEquals("平均速度:133.5km/h", text(R.id.roadmap_menu_right_content_avg_speed));
		assertEquals("完成時間:00:01:20", text(R.id.roadmap_menu_right_content_avg_finishedtime));
		assertPathOf("1");

		// The direction toggle switches to the road's other direction and to path file 2, which
		// has no average speed.
		touch(R.id.roadmap_menu_right_content_direction);
		assertEquals("南向北 >", text(R.id.roadmap_menu_right_content_direction));
		assertEquals("3公里", text(R.id.roadmap_menu_right_content_distance));
		assertEquals("平均速度:無資料", text(R.id.roadmap_menu_right_content_avg_speed));
		assertPathOf("2");

		// The time slot toggle moves to the afternoon slot, which has speed but no idle time.
		touch(R.id.roadmap_menu_right_content_duration);
		assertEquals("下午 >", text(R.id.roadmap_menu_right_content_duration));
		assertEquals("平均速度:16.2km/h", text(R.id.roadmap_menu_right_content_avg_speed));
		assertEquals("怠速時間:無資料", text(R.id.roadmap_menu_right_content_avg_idletime));

		// The change toggle hides the options panel and shows the averages panel.
		touch(R.id.roadmap_menu_right_content_change);
		assertEquals("平均資訊", text(R.id.roadmap_menu_right_content_change_right_title));
		assertEquals(View.GONE, menu.findViewById(R.id.roadmap_menu_right_content_option).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.roadmap_menu_right_content_avgvalue).getVisibility());

		// Choosing the second road deselects the first and resets the time slot to the morning.
		second.findViewById(R.id.roadData).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(first.thisSel);
		assertEquals("陽明山大道", text(R.id.road_name_select_title));
		assertEquals("早上 >", text(R.id.roadmap_menu_right_content_duration));
		assertEquals("總油耗:12.53L", text(R.id.roadmap_menu_right_content_avg_totalfuel));
		assertPathOf("3");

		// the second direction of this road names path 4, which no file holds
		touch(R.id.roadmap_menu_right_content_direction);
		assertEquals("東向西 >", text(R.id.roadmap_menu_right_content_direction));
		// An empty path clears the map instead of drawing it.
		assertEquals(0, menu.MapPathArray.size());
		assertEquals("javascript:clearPath()", shadowOf((WebView) menu.findViewById(R.id.roadmap_webView)).getLastLoadedUrl());
	}
}
