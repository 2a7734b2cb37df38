/*
 * Robolectric tests that drive the CarTripShow screen against one trip, recorded through
 * CarLogBackupThread and, when asked, uploaded through CarLogUploadThread to the in-process
 * Server. setUp resets the Phone process, saves a user whose idsn is new for each test, and clears
 * the Facebook graph and sign-in. recordTrip must run before open, because the screen reads the
 * trip's files and the server when it is built. open waits until the first computation has
 * finished and the progress dialog has closed. Work that posts from other threads is then polled
 * with Phone.idleUntil against Server, the trip files or GraphStore.
 */
package iii.obdcar.car_trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphStore;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import iii.obdcar.car_diago_plus.GlobalVariable;
import iii.obdcar.car_diago_plus.R;
import iii.obdcar.car_diago_plus.SharedPreferencesManage;
import iii.obdcar.host.Phone;
import iii.obdcar.host.Server;
import iii.obdcar.threads.CarLogBackupThread;
import iii.obdcar.threads.CarLogUploadThread;

/** The trip detail screen, opened from a trip row with the 13 extras of FragmentCarTrips. */
@RunWith(RobolectricTestRunner.class)
public class CarTripShowTest {
	/**
	 * The same moment is written as trip 1's date in Trip_ID_Date, passed as the Date extra, and
	 * expected in the mailed report's subject, so all three must stay equal.
	 */
	private static final String DATE = "2015-03-01 10:00:00";
	/**
	 * Built from System.nanoTime so each test has its own user; Server.trips(idsn).get(0) relies
	 * on this trip being the only one stored under this idsn.
	 */
	private String idsn;
	private GlobalVariable app;

	@Before
	public void setUp() {
		Phone.freshProcess();
		Phone.carDataFolder();
		app = (GlobalVariable) RuntimeEnvironment.getApplication();
		// Both screen-size fields are set before any activity is built, so each screen reads these
		// values and not the defaults.
		app.screenInches_h = app.screenInches_w = 1;
		idsn = "show-" + System.nanoTime();
		// The idsn is put first in the user array, and the address matches the one the report test
		// expects in the mail's To line.
		SharedPreferencesManage.saveUserArray(new String[] { idsn, "GPS", "Toyota", "Vios", "me@example.com" });
		// Without this, users, friends and posts left by an earlier test would change the ranking
		// and the share results; the null token makes the first share click ask for a sign-in.
		GraphStore.clear();
		AccessToken.setCurrentAccessToken(null);
	}

	/**
	 * Trip 1 as CarLogBackupThread writes it: 0 to 60 km/h in a minute, 60 for ten minutes, back to
	 * 0 in one, 10 g/s of air, 11 km; uploaded as the app does when upload is true.
	 */
	private String recordTrip(boolean upload) {
		// The twelve slots start as empty strings rather than null, so the appends below build
		// "060..." and not "null060...".
		app.valueLog = new String[12];
		Arrays.fill(app.valueLog, "");
		Handler handler = new Handler(Looper.getMainLooper());
		// The call with true creates the trip's files before any sample exists; the second call
		// below, with false, stores the samples.
		new CarLogBackupThread(handler, app, idsn, app.valueLog, 0, 0, true).run();
		// Maps trip id 1 to DATE, which the screen opened with TripID "1" looks up.
		CarLogBackupThread.saveSdCard("Trip_ID_Date", "{\"1\":\"" + DATE + "\"}", false, -1);
		// Thirteen samples, m from 0 to 12, one minute apart; the first and the last are the
		// stops.
		for (int m = 0; m <= 12; m++) {
			// Seconds of the day: m = 0 gives 36000 (10:00:00) and m = 12 gives 36720 (10:12:00),
			// the last path point the first test checks.
			String time = String.valueOf(36000 + 60 * m);
			// Each sample is a fixed-width value followed by its time; speed takes three digits,
			// 000 at the two stops and 060 between them, which gives the 60 km/h maximum.
			app.valueLog[0] += (m == 0 || m == 12 ? "000" : "060") + time;
			// Five-digit engine speed: 800 at the stops and 2000 while driving, which is the
			// "最高轉速：2000 rpm" row of the report.
			app.valueLog[1] += (m == 0 || m == 12 ? "00800" : "02000") + time;
			// A steady 10 g/s of air for the whole trip, as the javadoc describes.
			app.valueLog[2] += "010" + time;
			app.valueLog[3] += "090" + time;
			// Two 11-character coordinates, each 3 integer digits and 8 decimals: 025 plus %08d of
			// 3300000 + 100000m gives 25.03300000 rising by 0.00100000 each minute, then
			// 121.50000000 fixed.
			app.valueLog[4] += "025" + String.format("%08d", 3300000 + 100000 * m) + "12150000000" + time;
		}
		// Scaled so that the saved trip comes to the 11 km that the TripDistance extra and the
		// mailed "distance: 11.00" expect.
		app.oneMinuteTripDistance = 11 * 7200000f;
		new CarLogBackupThread(handler, app, idsn, app.valueLog, 0, 0, false).run();
		if (!upload)
			return "-1";
		// run() is called directly, not start(), so the trip is on the server before its serial is
		// read on the next line.
		new CarLogUploadThread(handler, idsn, app).run();
		return Server.trips(idsn).get(0).get("serialId");
	}

	/** Opens the trip as a row of the trips tab does, and waits until its data is drawn. */
	private CarTripShow open(String local, String tripId, String cloudId) throws Exception {
		// An empty report keeps the report rows empty for tests that do not open them.
		return open(local, tripId, cloudId, "");
	}

	/** The same, with the trip's report as the trips tab takes it from lookCarReport2. */
	private CarTripShow open(String local, String tripId, String cloudId, String report) throws Exception {
		// Keys and values are paired by index; the two arrays must stay the same length and in the
		// same order.
		String[] keys = { "Date", "TripID", "CloudTripID", "Local", "TripDistance", "TripAvgFuel", "TripAvgSpeed",
				"TripDuration", "TripBestFuel", "TripMaxSpeed", "TripIdleTime", "TripRunning", "TripReport" };
		// Local is "1" with cloud id "-1" for a trip only on the phone, "2" with a serial for an
		// uploaded one, and "0" with TripID "-1" for one read back only from the server, as the
		// tests below pass them.
		String[] values = { DATE, tripId, cloudId, local, "11.0", "16.62", "55.00 km/h", "00:12:00", "", "", "", "0", report };
		Bundle bundle = new Bundle();
		for (int i = 0; i < keys.length; i++)
			bundle.putString(keys[i], values[i]);
		// setup() runs create, start and resume, and the window focus is then reported to the
		// activity before the wait below.
		final CarTripShow show = Robolectric.buildActivity(CarTripShow.class,
				new Intent(app, CarTripShow.class).putExtras(bundle)).setup().windowFocusChanged(true).get();
		// Both conditions are needed: firstComputeOver alone can be true while the progress dialog
		// is still open over the drawn data.
		assertTrue("timed out", Phone.idleUntil(() -> show.firstComputeOver && !show.progressD.isShowing()));
		return show;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the drawable's source resource id, so the tests compare it with an R.drawable
	 * constant.
	 */
	private static int image(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Pairs alternate name and value; an odd count makes pairs[i + 1] throw. The response body is
	 * consumed so that the connection is released.
	 */
	private static void post(String path, String... pairs) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2)
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		HttpPost post = new HttpPost(GlobalVariable.serverUrl + path);
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		new DefaultHttpClient().execute(post).getEntity().consumeContent();
	}

	/**
	 * Calls the latest popup's item listener directly with the item found by id, as a tap on that
	 * menu row would.
	 */
	private static void clickMenu(int id) {
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
	}

	@Test
	public void localTripShowsItsSummaryChartAndPath() throws Exception {
		recordTrip(false);
		CarTripShow show = open("1", "1", "-1");

		assertEquals("平均油耗\n16.62km/l", text(show, R.id.txtAvgFuel));
		assertEquals("最高速度\n60km/h", text(show, R.id.txtMaxSpeed));
		assertEquals("怠速時間\n00:01:00", text(show, R.id.txtIdleTime));
		// 5 km on 3000 g of air in the best five minutes
		assertEquals("最佳油耗\n18.13km/l", text(show, R.id.txtBestFuel));
		// The chart area gets at least one child view once the data is drawn.
		assertTrue(((ViewGroup) show.findViewById(R.id.carhistoryrecode_paint)).getChildCount() > 0);

		WebView map = (WebView) show.findViewById(R.id.webView);
		// The map page never loads under Robolectric, so the finished-page callback is called by
		// hand; idling then runs what the screen posts, which ends in the drawPath call checked
		// below.
		shadowOf(map).getWebViewClient().onPageFinished(map, "file:///android_asset/googlemap.html");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:drawPath()", shadowOf(map).getLastLoadedUrl());
		// the path ends at the trip's last fix, 10:12:00
		assertEquals("36720", show.MapPathArray.get(show.MapPathArray.size() - 1)[2]);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a phone does: not an image gives null
	public void aKeptPhotoThatNoLongerDecodesLeavesTheTripWithoutOne() throws Exception {
		recordTrip(false);
		File photo = new File(Phone.carDataFolder(), "photo_1.jpg");
		// Bytes that are not an image, saved under a photo name and recorded as trip 1's
		// trip_image so the screen tries to decode them when it opens.
		Files.write(photo.toPath(), "not a photo".getBytes("UTF-8"));
		CarLogBackupThread.saveSdCard("trip_image", Uri.fromFile(photo).toString(), false, 1);
		CarTripShow show = open("1", "1", "-1");
		// The preview stays hidden and the photo button falls back to the add-photo drawable.
		assertEquals(View.GONE, show.findViewById(R.id.preview_show).getVisibility());
		assertEquals(R.drawable.photo_add, image(show, R.id.imagePhoto));
	}

	@Test
	public void roadWeatherAndRemarkGoToTheFilesAndTheServerAndComeBackThroughLookCarLog() throws Exception {
		final String serial = recordTrip(true);
		// The trip is opened as both local and uploaded, so each pick is written to the files and
		// also posted to the server.
		CarTripShow show = open("2", "1", serial);
		show.findViewById(R.id.imageRoadStateGreen).performClick();
		// each pick posts both states from its own thread; a person picks the next after it lands
		assertTrue("timed out", Phone.idleUntil(() -> "1".equals(Server.trips(idsn).get(0).get("trip_road_state"))));
		show.findViewById(R.id.imageWeatherClouds).performClick();
		// The first confirm comes before any text is typed; the remark checked below is the text
		// set before the second confirm.
		show.findViewById(R.id.mark_confirm).performClick();
		((TextView) show.findViewById(R.id.txtEdit)).setText("雨後塞車");
		show.findViewById(R.id.mark_confirm).performClick();

		// The picks are stored in trip 1's files: road state "1" after the green light and weather
		// "3" after clouds.
		assertEquals("1", CarLogBackupThread.loadSdCard("trip_road_state", 1));
		assertEquals("3", CarLogBackupThread.loadSdCard("trip_weather_state", 1));
		assertEquals("雨後塞車", CarLogBackupThread.loadSdCard("trip_remark", 1));
		// The server copy is updated from other threads, so all three fields are polled together
		// until they match.
		assertTrue("timed out", Phone.idleUntil(() -> {
			Map<String, String> trip = Server.trips(idsn).get(0);
			return trip.get("trip_remark").equals("雨後塞車") && "3".equals(trip.get("trip_weather_state"))
					&& "1".equals(trip.get("trip_road_state"));
		}));

		// Opened with Local "0" and TripID "-1", so the figures, remark and states below can only
		// have come back from the server.
		CarTripShow cloud = open("0", "-1", serial);
		assertEquals("最高速度\n60km/h", text(cloud, R.id.txtMaxSpeed));
		assertEquals("雨後塞車", text(cloud, R.id.txtEditTxt));
		assertEquals(R.drawable.traffic_green, image(cloud, R.id.imageRoadState));
		// The picked road state shows both as the state icon and as the accepted form of the green
		// button.
		assertEquals(R.drawable.traffic_green_accept, image(cloud, R.id.imageRoadStateGreen));
		assertEquals(R.drawable.weather_clouds, image(cloud, R.id.imageWeatherState));
	}

	@Test
	public void photoFromTheCameraIsShownKeptAndUploaded() throws Exception {
		String serial = recordTrip(true);
		CarTripShow show = open("2", "1", serial);
		show.findViewById(R.id.take_photo_manual).performClick();
		Intent pick = shadowOf(show).getNextStartedActivityForResult().intent;
		// The screen asks for a photo with PhotoType 66.
		assertEquals(66, pick.getIntExtra("PhotoType", 0));

		// TakePicture is started with the same intent and in turn asks the camera for a picture.
		TakePicture picker = Robolectric.buildActivity(TakePicture.class, pick).setup().get();
		Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera app writes the photo where it was asked to, through the media store
		OutputStream out = app.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Robolectric does not pass results between activities, so the camera's result goes to the
		// picker, and the picker's result code and intent are handed to the screen by hand.
		shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(picker.isFinishing());
		shadowOf(show).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		// The kept photo's URI is read back from trip 1's files, and its file is checked to hold
		// the camera's bytes.
		Uri kept = Uri.parse(CarLogBackupThread.loadSdCard("trip_image", 1));
		assertEquals((byte) 0xff, Files.readAllBytes(Paths.get(kept.getPath()))[0]); // the start of the camera's JPEG
		assertEquals(View.VISIBLE, show.findViewById(R.id.preview_show).getVisibility());
		// The upload runs on its own thread, so the server's trip_image is polled until it is not
		// empty.
		assertTrue("timed out", Phone.idleUntil(() -> !Server.trips(idsn).get(0).get("trip_image").isEmpty()));
	}

	@Test
	public void reportShowsEveryFigureAndIsMailedToTheUsersAddress() throws Exception {
		// The server must know the user's address before the report is mailed.
		post("/Car_diago_Web2/updateUserData", "idsn", idsn, "email", "me@example.com");
		// The mail count before the test, so the new mail is the one at this index.
		int before = Server.outbox().size();
		String serial = recordTrip(true);
		HttpPost look = new HttpPost(GlobalVariable.serverUrl + "/Car_diago_Web2/lookCarReport2");
		look.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("idsn", idsn)), "UTF-8"));
		// The first element of the report's data array is passed on as a JSON string, as the trips
		// tab takes it.
		String report = new JSONObject(EntityUtils.toString(new DefaultHttpClient().execute(look).getEntity(), "UTF-8"))
				.getJSONArray("data").getJSONObject(0).toString();
		CarTripShow show = open("2", "1", serial, report);
		show.findViewById(R.id.option_set).performClick();
		clickMenu(R.id.item_score);
		ViewGroup rows = (ViewGroup) show.findViewById(R.id.report_layout);
		// Fifteen rows; the last two are engine speed and total fuel.
		assertEquals(15, rows.getChildCount());
		assertEquals("最高轉速：2000 rpm", ((TextView) rows.getChildAt(13)).getText().toString());
		assertEquals("總油耗：0.66l", ((TextView) rows.getChildAt(14)).getText().toString());

		show.findViewById(R.id.option_set).performClick();
		show.findViewById(R.id.option_set).performClick();
		clickMenu(R.id.item_email);
		// The positive button of the confirm dialog sends the mail; the dialog message then
		// changes once it has been sent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue("timed out", Phone.idleUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().equals("今日車況已寄出")));
		String mail = Server.outbox().get(before);
		assertTrue(mail.startsWith("To: me@example.com\nSubject: Car-Diago 行程報告 " + DATE));
		assertTrue(mail.contains("distance: 11.00"));
	}

	@Test
	public void friendRankingShowsThreeRowsAroundMeAndSwapsAFriendIn() throws Exception {
		// Each friend is {facebook id, name, fuel average, 0-60 time}. Ranked by fuel average, Amy
		// 40 comes first, Me 16.62 second, Ben 10 third and Cat 5 fourth, so the list shows Me,
		// then Ben at rank 3, then Cat.
		String[][] friends = { { "fbA", "Amy", "40", "8.6" }, { "fbB", "Ben", "10", "9.1" }, { "fbC", "Cat", "5", "10.2" } };
		GraphStore.addUser("fbMe", "Me", null);
		post("/Car_diago_Web2/updateUserData", "idsn", idsn, "name", "Me", "facebookid", "fbMe");
		for (String[] f : friends) {
			GraphStore.addUser(f[0], f[1], null);
			GraphStore.addFriends("fbMe", f[0]);
			// Each friend is a separate server user under idsn plus the friend's id, linked to the
			// Facebook id.
			post("/Car_diago_Web2/updateUserData", "idsn", idsn + f[0], "name", f[1], "facebookid", f[0]);
			// One log for each friend, on the same day as the trip, carrying that friend's fuel
			// average and 0-60 time.
			post("/Car_diago_Web2/CreateCarLog", "idsn", idsn + f[0], "logTime", DATE, "distance", "10", "fuelaverage", f[2], "speedup", f[3]);
		}
		// The sign-in is set before the screen opens so the ranking is loaded as soon as it is
		// built.
		AccessToken.setCurrentAccessToken(new AccessToken("token", "fbMe"));
		final CarTripShow show = open("2", "1", recordTrip(true));
		final LinearLayout list = (LinearLayout) show.findViewById(R.id.personal_rank_list);
		// One title row plus three person rows.
		assertTrue("timed out", Phone.idleUntil(() -> list.getChildCount() == 4));
		assertEquals("今日CarDiago油耗排名", ((TextView) list.getChildAt(0)).getText().toString());
		assertEquals("Me", ((PersonalRank) list.getChildAt(1)).PersonName);
		assertEquals("16.62", ((PersonalRank) list.getChildAt(1)).PersonData);
		assertEquals("Ben", ((PersonalRank) list.getChildAt(2)).PersonName);
		assertEquals(3, ((PersonalRank) list.getChildAt(2)).rank);
		assertEquals("Cat", ((PersonalRank) list.getChildAt(3)).PersonName);

		// Clicking Ben's row opens the picker of other users; picking Amy puts her in that row
		// with her rank of 1 and hides the picker.
		list.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout picker = (LinearLayout) show.findViewById(R.id.personal_all_users);
		assertEquals(2, picker.getChildCount());
		assertEquals("Amy", ((PersonalRank) picker.getChildAt(0)).PersonName);
		picker.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Amy", ((PersonalRank) list.getChildAt(2)).PersonName);
		assertEquals(1, ((PersonalRank) list.getChildAt(2)).rank);
		assertEquals(View.GONE, show.findViewById(R.id.scroll_personal_all_users).getVisibility());
		// The value text of a row ends with its unit, km/l for fuel.
		assertEquals("16.62km/l", rowValue(list, 1));

		show.findViewById(R.id.option_set).performClick();
		clickMenu(R.id.item_rank);
		// The rank item opens a submenu, from which today's 0-60 ranking is chosen; the list is
		// rebuilt under a new title.
		clickMenu(R.id.item_rank_todayspeedup);
		assertTrue("timed out", Phone.idleUntil(() -> list.getChildCount() > 1
				&& ((TextView) list.getChildAt(0)).getText().toString().equals("今日0-60加速排名")));
		assertTrue(rowValue(list, 1).endsWith("秒"));
	}

	private static String rowValue(LinearLayout list, int row) {
		// The third child of a PersonalRank row holds its value text.
		return ((TextView) ((PersonalRank) list.getChildAt(row)).getChildAt(2)).getText().toString();
	}

	@Test
	public void facebookShareNeedsASignInThenReachesTheGraphAndMarksTheTripShared() throws Exception {
		GraphStore.addUser("fbMe", "Me", null);
		GraphStore.addUser("fbA", "Amy", null);
		GraphStore.addFriends("fbMe", "fbA");
		final String serial = recordTrip(true);
		final CarTripShow show = open("2", "1", serial);
		show.findViewById(R.id.relativeLayoutFBShare).performClick();
		// Without a Facebook token the share click only shows this dialog.
		assertEquals("您未使用FB登入", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		AccessToken.setCurrentAccessToken(new AccessToken("token", "fbMe"));
		((TextView) show.findViewById(R.id.txtEdit)).setText("週末出遊");
		show.findViewById(R.id.relativeLayoutFBShare).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout tags = (LinearLayout) show.findViewById(R.id.linearLayout_Tags);
		((ViewGroup) tags.getChildAt(0)).getChildAt(1).performClick();
		show.findViewById(R.id.car_trip_fbshare_setting_share_button).performClick();
		// The shared mark reaches the server from another thread, so it is polled before the post,
		// the file and the icon are checked.
		assertTrue("timed out", Phone.idleUntil(() -> "1".equals(Server.trips(idsn).get(0).get("trip_fbshared"))));
		List<Bundle> posts = GraphStore.getPosts("fbMe", "photos");
		assertEquals(1, posts.size());
		assertEquals("週末出遊", posts.get(0).getString("message"));
		assertEquals("fbA", posts.get(0).getString("tags"));
		assertEquals("1", CarLogBackupThread.loadSdCard("trip_fbshared", 1));
		assertEquals(R.drawable.icon_fb, image(show, R.id.imageFB));
	}
}
