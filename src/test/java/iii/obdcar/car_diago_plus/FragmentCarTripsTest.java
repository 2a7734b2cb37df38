/*
 * Drives the trips tab of MenuActivity against a test server. Trips are created either by posting
 * to the server's CreateCarLog endpoint or by running CarLogBackupThread over the phone's files.
 * The menu is then opened, which uploads the phone's trip, and the tab's table rows are read back
 * as date plus source. The calendar checks open the calendar panel, step months with its previous
 * and next buttons, and find cells by month and day so they can test the marker dot or pick a day.
 */
package iii.obdcar.car_diago_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import iii.obdcar.calendarview.CalendarItem;
import iii.obdcar.car_trip.CarTripData;
import iii.obdcar.car_trip.CarTripShow;
import iii.obdcar.host.Phone;
import iii.obdcar.host.Server;
import iii.obdcar.threads.CarLogBackupThread;

/** The trips tab lists local and server trips newest first, filters them by a calendar day and opens one. */
@RunWith(RobolectricTestRunner.class)
public class FragmentCarTripsTest {
	private GlobalVariable app;
	private MenuActivity menu;
	/**
	 * The CarTrips fragment's root view, set by openTripsTab or inside the slow-server test; rows
	 * and the calendar lookups read from it, so they only work after it is set.
	 */
	private View trips;

	@Before
	public void setUp() {
		Phone.freshProcess();
		Phone.carDataFolder();
		app = (GlobalVariable) RuntimeEnvironment.getApplication();
		// Each slot starts as an empty string rather than null; localTrip overwrites slots 0 and 2
		// and hands the whole array to CarLogBackupThread.
		app.valueLog = new String[12];
		Arrays.fill(app.valueLog, "");
	}

	// a trip that another phone of the user uploaded
	private static void serverTrip(String idsn, String logTime, String speedLog, String distance) throws Exception {
		// Only logTime is URL-encoded, because it holds a space between date and time; the other
		// fields are sent as passed, and fuelaverage is 12.5 for every server trip.
		String body = "idsn=" + idsn + "&logTime=" + URLEncoder.encode(logTime, "UTF-8") + "&speedLog=" + speedLog
				+ "&distance=" + distance + "&fuelaverage=12.5";
		// The endpoint hangs off GlobalVariable.serverUrl, so the trip lands on the same server
		// the app itself reads.
		HttpURLConnection c = (HttpURLConnection) new URL(GlobalVariable.serverUrl + "/Car_diago_Web2/CreateCarLog").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		// Any status other than 200 fails the test here, before the tab is opened without the trip
		// it expects.
		assertEquals(200, c.getResponseCode());
	}

	// the phone's own trip: its files as the minute backup writes them
	private void localTrip(String idsn, String logTime) {
		Handler handler = new Handler(Looper.getMainLooper());
		// The first run passes true and the second false; the Trip_ID_Date entry saved between
		// them ties key 1 to logTime, and the second run writes the values put into valueLog
		// below.
		new CarLogBackupThread(handler, app, idsn, app.valueLog, 0, 0, true).run();
		CarLogBackupThread.saveSdCard("Trip_ID_Date", "{\"1\":\"" + logTime + "\"}", false, -1);
		// 0 to 60 km/h in ten minutes, 60 for twenty, back to 0 in ten; 10 g/s of air
		app.valueLog[0] = "00028800" + "06029400" + "06030600" + "00031200";
		app.valueLog[2] = "01028800" + "01031200";
		// The detail check later expects TripDistance 30.0 for this trip, so this value must come
		// out as 30 km.
		app.oneMinuteTripDistance = 30 * 7200000f;
		new CarLogBackupThread(handler, app, idsn, app.valueLog, 0, 0, false).run();
	}

	private void openTripsTab(final String idsn, final int serverTrips) throws Exception {
		// The user is saved before the menu opens so the menu starts as this idsn; Server.trips is
		// queried with the same idsn.
		SharedPreferencesManage.saveUserArray(new String[] { idsn, "GPS", "Toyota", "Yaris", "trips@example.com" });
		menu = (MenuActivity) Phone.open(new Intent(app, MenuActivity.class));
		// the menu uploads the phone's trip first
		Phone.idleUntil(() -> Server.trips(idsn).size() == serverTrips);
		// Tab 3 is the trips tab; idling the main looper after the click lets the fragment attach
		// so findFragmentByTag finds CarTrips.
		menu.tabHost.getTabWidget().getChildTabViewAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		trips = menu.getSupportFragmentManager().findFragmentByTag("CarTrips").getView();
	}

	// the rows, top down, as date and source (1 phone, 0 server, 2 both)
	private List<String> rows(final int count) throws InterruptedException {
		// The table fills asynchronously, so rows waits until it has exactly count children; each
		// child is cast to CarTripData.
		final TableLayout table = (TableLayout) trips.findViewById(R.id.carTripsDataTBL);
		Phone.idleUntil(() -> table.getChildCount() == count);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < table.getChildCount(); i++)
			rows.add(((CarTripData) table.getChildAt(i)).Trip_Date + " " + ((CarTripData) table.getChildAt(i)).local);
		return rows;
	}

	/**
	 * Scans from index 0 with no upper bound and returns the first item whose month and day match;
	 * CalendarItem.month is zero-based, so March is 2, and the year is not compared.
	 */
	private static int cell(ListAdapter days, LocalDate date) {
		for (int i = 0;; i++) {
			CalendarItem item = (CalendarItem) days.getItem(i);
			if (item.month == date.getMonthValue() - 1 && item.day == date.getDayOfMonth())
				return i;
		}
	}

	private static boolean marked(GridView grid, LocalDate date) {
		// The cell's view is built fresh through the adapter with no recycled view, and a VISIBLE
		// bluepoint child counts as marked.
		View cell = grid.getAdapter().getView(cell(grid.getAdapter(), date), null, grid);
		return cell.findViewById(R.id.bluepoint).getVisibility() == View.VISIBLE;
	}

	@Test
	public void phoneAndServerTripsMergeNewestFirstAndADayFiltersThem() throws Exception {
		// Both trip days fall in last month, which is why the calendar is later stepped back once
		// with calendar_prev.
		LocalDate tenth = LocalDate.now().minusMonths(1).withDayOfMonth(10), twelfth = tenth.plusDays(2);
		localTrip("trips", tenth + " 08:00:00");
		serverTrip("trips", tenth + " 07:00:00", "03025200" + "03025800", "5");
		serverTrip("trips", twelfth + " 18:00:00", "09064800" + "09068400", "90");
		openTripsTab("trips", 3);
		// Newest first: the twelfth at 18:00 from the server, then the tenth at 08:00 on both
		// phone and server (2), then the tenth at 07:00 from the server only.
		assertEquals(Arrays.asList(twelfth + " 18:00:00 0", tenth + " 08:00:00 2", tenth + " 07:00:00 0"), rows(3));

		// last month's calendar marks the days the server has trips on
		trips.findViewById(R.id.calendar_p).performClick();
		assertEquals(View.VISIBLE, trips.findViewById(R.id.calender).getVisibility());
		trips.findViewById(R.id.calendar_prev).performClick();
		GridView days = (GridView) trips.findViewById(R.id.calendar_days);
		// The eleventh lies between the two trip days and has no trip, so it must stay unmarked.
		assertEquals(Arrays.asList(true, false, true), Arrays.asList(marked(days, tenth), marked(days, tenth.plusDays(1)),
				marked(days, twelfth)));
		int pick = cell(days.getAdapter(), tenth);
		// performItemClick gets a null view; idling afterwards lets the pick close the calendar
		// and show that day alone.
		days.performItemClick(null, pick, days.getAdapter().getItemId(pick));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, trips.findViewById(R.id.calender).getVisibility());
		assertEquals(tenth.toString(), ((TextView) trips.findViewById(R.id.calendar_date)).getText().toString());
		assertEquals(Arrays.asList(tenth + " 08:00:00 2", tenth + " 07:00:00 0"), rows(2));

		// the phone's trip opens its detail with the row's figures
		((TableLayout) trips.findViewById(R.id.carTripsDataTBL)).getChildAt(0).performClick();
		// The row opened CarTripShow for a result, which is what lets receiveResult later hand the
		// detail's answer back to the menu.
		IntentForResult detail = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(CarTripShow.class.getName(), detail.intent.getComponent().getClassName());
		Bundle extras = detail.intent.getExtras();
		String serialId = "";
		for (Map<String, String> t : Server.trips("trips"))
			serialId = t.get("logTime").equals(tenth + " 08:00:00") ? t.get("serialId") : serialId;
		assertEquals(13, extras.size());
		// The figures follow from localTrip: 30 km over 00:40:00 gives 30 / (40/60 h) = 45.00
		// km/h, TripID 1 is the phone's trip key and CloudTripID the server's serialId. The
		// thirteen extras are these twelve plus TripReport.
		assertEquals(Arrays.asList(tenth + " 08:00:00", "1", serialId, "2", "30.0", "13.60", "45.00 km/h", "00:40:00", "", "", "", "0"),
				Arrays.asList(extras.getString("Date"), extras.getString("TripID"), extras.getString("CloudTripID"),
						extras.getString("Local"), extras.getString("TripDistance"), extras.getString("TripAvgFuel"),
						extras.getString("TripAvgSpeed"), extras.getString("TripDuration"), extras.getString("TripBestFuel"),
						extras.getString("TripMaxSpeed"), extras.getString("TripIdleTime"), extras.getString("TripRunning")));
		assertEquals(serialId, new JSONObject(extras.getString("TripReport")).getString("serialId"));

		// the detail deleted the trip from the phone: the list is read again (it was emptied at once) and
		// the server's copy stays
		CarLogBackupThread.deleteSdCard("1");
		shadowOf(menu).receiveResult(detail.intent, Activity.RESULT_OK, new Intent());
		assertEquals(Arrays.asList(tenth + " 08:00:00 0", tenth + " 07:00:00 0"), rows(2));
	}

	@Test
	public void aDayPickedWhileTheServerIsSlowListsThatDayAlone() throws Exception {
		LocalDate tenth = LocalDate.now().minusMonths(1).withDayOfMonth(10), twelfth = tenth.plusDays(2);
		serverTrip("trips-slow", tenth + " 07:00:00", "03025200" + "03025800", "5");
		serverTrip("trips-slow", twelfth + " 18:00:00", "09064800" + "09068400", "90");
		SharedPreferencesManage.saveUserArray(new String[] { "trips-slow", "GPS", "Toyota", "Yaris", "trips@example.com" });
		menu = (MenuActivity) Phone.open(new Intent(app, MenuActivity.class));
		// the answer to the tab's first download (all days) comes after the day is picked
		Server.holding(() -> {
			try {
				menu.tabHost.getTabWidget().getChildTabViewAt(3).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				trips = menu.getSupportFragmentManager().findFragmentByTag("CarTrips").getView();
				View progress = trips.findViewById(R.id.TripProgress);
				Phone.idleUntil(() -> progress.getVisibility() == View.GONE);
				trips.findViewById(R.id.calendar_p).performClick();
				trips.findViewById(R.id.calendar_prev).performClick();
				GridView days = (GridView) trips.findViewById(R.id.calendar_days);
				int pick = cell(days.getAdapter(), tenth);
				days.performItemClick(null, pick, days.getAdapter().getItemId(pick));
				shadowOf(Looper.getMainLooper()).idle();
				Phone.idleUntil(() -> progress.getVisibility() == View.GONE);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals(Arrays.asList(tenth + " 07:00:00 0"), rows(1));
		final long settled = System.nanoTime() + 1_000_000_000L; // both answers are in
		Phone.idleUntil(() -> System.nanoTime() > settled);
		assertEquals(Arrays.asList(tenth + " 07:00:00 0"), rows(1));
	}

	@Test
	public void aMarchOfAnotherYearStartsWithThatYearsLastDaysOfFebruary() throws Exception {
		// the next March whose February is not as long as this year's
		YearMonth march = YearMonth.now().withMonth(3);
		do
			march = march.plusYears(1);
		while (march.minusMonths(1).lengthOfMonth() == YearMonth.now().withMonth(2).lengthOfMonth()
				|| march.atDay(1).getDayOfWeek().getValue() == 7);
		openTripsTab("trips-march", 0);
		trips.findViewById(R.id.calendar_p).performClick();
		for (YearMonth m = YearMonth.now(); m.isBefore(march); m = m.plusMonths(1))
			trips.findViewById(R.id.calendar_next).performClick();
		ListAdapter days = ((GridView) trips.findViewById(R.id.calendar_days)).getAdapter();
		CalendarItem beforeFirst = (CalendarItem) days.getItem(cell(days, march.atDay(1)) - 1);
		assertEquals(march.minusMonths(1).lengthOfMonth(), beforeFirst.day);
	}

	@Test
	public void aFirstDaysTripMarksTodayInTheCalendar() throws Exception {
		LocalDate today = LocalDate.now();
		serverTrip("trips-first", today + " 00:00:00", "03000000" + "03000600", "3");
		openTripsTab("trips-first", 1);
		rows(1);
		trips.findViewById(R.id.calendar_p).performClick();
		assertTrue(marked((GridView) trips.findViewById(R.id.calendar_days), today));
	}
}
