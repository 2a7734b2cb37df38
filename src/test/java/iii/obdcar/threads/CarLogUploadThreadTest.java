package iii.obdcar.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import iii.obdcar.car_diago_plus.GlobalVariable;
import iii.obdcar.car_diago_plus.SharedPreferencesManage;
import iii.obdcar.host.Phone;

/** J9: a finished trip's files go up to the server, which lists the trip with figures from its logs. */
@RunWith(RobolectricTestRunner.class)
public class CarLogUploadThreadTest {
	private GlobalVariable app;
	private boolean uploaded;
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			uploaded |= msg.what == 905;
		}
	};

	@Before
	public void setUp() {
		Phone.freshProcess();
		Phone.carDataFolder();
		app = (GlobalVariable) RuntimeEnvironment.getApplication();
		app.valueLog = new String[12];
		Arrays.fill(app.valueLog, "");
	}

	private void backup(boolean created) {
		new CarLogBackupThread(handler, app, "J9", app.valueLog, 0, 0, created).run();
	}

	@Test
	public void finishedTripIsUploadedAndListedWithFiguresFromItsLogs() throws Exception {
		File logcat = new File(Phone.carDataFolder(), "log/J9_2015-03-01_09-00-00.txt");
		logcat.getParentFile().mkdirs();
		Files.write(logcat.toPath(), "old log".getBytes());
		backup(true);
		CarLogBackupThread.saveSdCard("Trip_ID_Date", "{\"1\":\"2015-03-01 10:00:00\"}", false, -1);
		// 0 to 60 km/h in a minute, 60 for ten minutes, back to 0 in one; 10 g/s of air all along
		app.valueLog[0] = "00036000" + "06036060" + "06036660" + "00036720";
		app.valueLog[2] = "01036000" + "01036720";
		app.oneMinuteTripDistance = 11 * 7200000f;
		backup(false);
		// five minutes later a new trip starts, and the finished one is uploaded
		SharedPreferencesManage.saveTrip_Update_Time(System.currentTimeMillis() - 5 * 60 * 1000);
		backup(false);
		Phone.idleUntil(() -> uploaded);
		assertTrue(CarLogBackupThread.loadSdCard("Trip_ID_Uploaded", -1).startsWith("1,"));
		assertFalse(logcat.exists());

		HttpPost post = new HttpPost(GlobalVariable.serverUrl + "/Car_diago_Web2/lookCarReport2");
		post.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("idsn", "J9")), "UTF-8"));
		JSONArray trips = new JSONObject(EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity()))
				.getJSONArray("data");
		JSONObject trip = trips.getJSONObject(trips.length() - 1);
		assertEquals("2015-03-01 10:00:00", trip.getString("date"));
		assertEquals("11.00", trip.getString("distance"));
		// 11 km on 7200 g of air, 0.662 l of petrol
		assertEquals("16.62", trip.getString("avgFuel"));
		assertEquals("55.00 km/h", trip.getString("avgSpeed"));
		assertEquals("00:12:00", trip.getString("totalTime"));
	}
}
