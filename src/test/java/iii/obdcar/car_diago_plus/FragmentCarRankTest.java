/*
 * Fills the test server through its web endpoints, opens the menu's rank tab and reads the rows
 * its list shows: the user's neighbourhood in the speedup ranking, then the top ten, then distance
 * and fuel. Each tap starts a new query, and its progress dialog is awaited before any row is
 * read. The second test covers an empty result and a server that cannot be reached.
 */
package iii.obdcar.car_diago_plus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import iii.obdcar.host.Phone;
import iii.obdcar.host.Server;

/** The rank tab asks QueryCarRank by measure and period and marks the user's own row. */
@RunWith(RobolectricTestRunner.class)
public class FragmentCarRankTest {
	private static final String ME = "rank-me";
	private MenuActivity menu;
	private View rank;

	@Before
	public void setUp() {
		Phone.freshProcess();
		Server.clear();
		SharedPreferencesManage.saveUserArray(new String[] { ME, "GPS", "Toyota", "Yaris", "rank@example.com" });
	}

	private static void post(String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		// kv alternates key and value, so an odd count throws at kv[i + 1]; only the values are
		// URL-encoded.
		for (int i = 0; i < kv.length; i += 2)
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(GlobalVariable.serverUrl + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		assertEquals(200, c.getResponseCode());
	}

	private static void trip(String idsn, String logTime, String... values) throws Exception {
		// The four leading slots hold idsn and logTime, so values must itself be key/value pairs;
		// trip("a", t, "distance", "10") posts idsn, logTime and distance=10.
		String[] kv = new String[values.length + 4];
		kv[0] = "idsn";
		kv[1] = idsn;
		kv[2] = "logTime";
		kv[3] = logTime;
		System.arraycopy(values, 0, kv, 4, values.length);
		post("/Car_diago_Web2/CreateCarLog", kv);
	}

	private void openRankTab() throws Exception {
		menu = (MenuActivity) Phone.open(new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class));
		// Tab index 1 is the rank tab; idling lets its fragment start the first query before the
		// view is read.
		menu.tabHost.getTabWidget().getChildTabViewAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		rank = menu.getSupportFragmentManager().findFragmentByTag("CarRank").getView();
		answered();
	}

	// waits for the query's progress dialog to close
	private void answered() throws InterruptedException {
		final Dialog progress = ShadowDialog.getLatestDialog();
		Phone.idleUntil(() -> !progress.isShowing());
	}

	private void tap(int id) throws InterruptedException {
		// the answer comes after the tap is handled, as over a phone's network
		Server.holding(() -> rank.findViewById(id).performClick());
		answered();
	}

	// a row as the list shows it: rank, value, name, and "*" when it is highlighted as the user's own
	private String row(int i) {
		ListView list = (ListView) rank.findViewById(R.id.lstRank);
		// Each row is built afresh by the adapter; it counts as the user's own only when its
		// background is a plain colour equal to 0xfffcbb23.
		View row = list.getAdapter().getView(i, null, list);
		boolean mine = row.getBackground() instanceof ColorDrawable
				&& ((ColorDrawable) row.getBackground()).getColor() == 0xfffcbb23;
		return text(row, R.id.txtRank) + " " + text(row, R.id.txtTime) + " " + text(row, R.id.txtName) + (mine ? " *" : "");
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void measuresAndPeriodsRankTwelveDrivers() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		String today = day.format(new Date()) + " 08:00:00";
		String yesterday = day.format(new Date(System.currentTimeMillis() - 86400000L)) + " 08:00:00";
		// Driver i gets speedup 5+i s, distance 20+i km and fuel 10+i km/l today, so driver 10
		// leads the others in distance (30) and fuel (20).
		for (int i = 0; i <= 10; i++) {
			post("/Car_diago_Web2/updateUserData", "idsn", "rank-" + i, "name", "司機" + i, "brand", "Ford", "model", "Focus");
			trip("rank-" + i, today, "speedup", "" + (5 + i), "distance", "" + (20 + i), "fuelaverage", "" + (10 + i));
		}
		post("/Car_diago_Web2/updateUserData", "idsn", ME, "name", "我", "brand", "Toyota", "model", "Yaris");
		// At 20 s the user is slower than all eleven drivers (5 to 15 s), so rank 12 of 12; the
		// trip of yesterday adds distance only.
		trip(ME, today, "speedup", "20", "distance", "10", "fuelaverage", "25");
		trip(ME, yesterday, "distance", "500");

		// speedup today: the ten around the user, who is last
		openRankTab();
		// The ten rows around a user at rank 12 are ranks 3 to 12, so row 0 is driver 2 at 5+2 = 7
		// s.
		assertEquals("3 7.000秒 司機2", row(0));
		assertEquals("12 20.000秒 我 *", row(9));
		// the first ten, without the user
		tap(R.id.imgTop10);
		assertEquals("1 5.000秒 司機0", row(0));
		assertEquals("10 14.000秒 司機9", row(9));
		tap(R.id.imgDistance);
		// The user's 10 km today plus 500 km yesterday give 510, ahead of driver 10's 30, so this
		// query's period takes in yesterday's trip.
		assertEquals("1 510公里 我 *", row(0));
		assertEquals("2 30.0公里 司機10", row(1));
		// the user scrolls down the list, back up to the own row and on a little past it: the list
		// stays there when it lays out again
		ListView list = (ListView) rank.findViewById(R.id.lstRank);
		shadowOf(Looper.getMainLooper()).idle();
		// Two list heights down and back up returns to the top; the further 10 px leaves the first
		// row partly above the list, at top -10.
		list.scrollListBy(2 * list.getHeight());
		list.scrollListBy(-2 * list.getHeight());
		list.scrollListBy(10);
		assertEquals(0, list.getFirstVisiblePosition());
		assertEquals(-10, list.getChildAt(0).getTop());
		list.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-10, list.getChildAt(0).getTop());
		tap(R.id.imgFuel);
		// Higher fuel economy ranks first: the user's 25 beats driver 10's 20.
		assertEquals("1 25.0km/l 我 *", row(0));
		assertEquals("2 20.0km/l 司機10", row(1));
	}

	@Test
	public void noDataThenNetworkError() throws Exception {
		openRankTab();
		assertEquals(View.VISIBLE, rank.findViewById(R.id.txtError).getVisibility());
		assertEquals(View.INVISIBLE, rank.findViewById(R.id.lstRank).getVisibility());

		// The next query goes to this local port and fails, which the tab reports with the dialog
		// checked below.
		GlobalVariable.serverUrl = "http://127.0.0.1:1";
		tap(R.id.imgSlowDown);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("連接資料失敗", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}
