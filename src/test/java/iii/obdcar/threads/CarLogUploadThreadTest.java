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
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import iii.obdcar.car_diago_plus.GlobalVariable;
import iii.obdcar.car_diago_plus.SharedPreferencesManage;
import iii.obdcar.host.Phone;
import iii.obdcar.host.Server;

/** A finished trip's files go up to the server, with the figures the app works out from its logs. */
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
		new CarLogBackupThread(handler, app, "upload", app.valueLog, 0, 0, created).run();
	}

	@Test
	public void finishedTripIsUploadedAndListedWithFiguresFromItsLogs() throws Exception {
		File logcat = new File(Phone.carDataFolder(), "log/upload_2015-03-01_09-00-00.txt");
		logcat.getParentFile().mkdirs();
		Files.write(logcat.toPath(), "old log".getBytes());
		backup(true);
		CarLogBackupThread.saveSdCard("Trip_ID_Date", "{\"1\":\"2015-03-01 10:00:00\"}", false, -1);
		// 0 to 60 km/h in a minute, 60 for ten minutes, back to 0 in one; 10 g/s of air all along
		String speeds = "00036000" + "06036060" + "06036660" + "00036720", airflows = "01036000" + "01036720";
		app.valueLog[0] = speeds;
		app.valueLog[2] = airflows;
		app.oneMinuteTripDistance = 11 * 7200000f;
		backup(false);
		// five minutes later a new trip starts, and the finished one is uploaded
		SharedPreferencesManage.saveTrip_Update_Time(System.currentTimeMillis() - 5 * 60 * 1000);
		backup(false);
		Phone.idleUntil(() -> uploaded);
		assertTrue(CarLogBackupThread.loadSdCard("Trip_ID_Uploaded", -1).startsWith("1,"));
		assertFalse(logcat.exists());

		// the trip as the app sent it: its logs, its start and the figures the app worked out
		List<Map<String, String>> trips = Server.trips("upload");
		Map<String, String> trip = trips.get(trips.size() - 1);
		assertEquals("2015-03-01 10:00:00", trip.get("logTime"));
		assertEquals(speeds, trip.get("speedLog"));
		assertEquals(airflows, trip.get("mafLog"));
		assertEquals(11, Double.parseDouble(trip.get("distance")), 0.01);
		// 11 km on 7200 g of air, 0.662 l of petrol
		assertEquals(16.62, Double.parseDouble(trip.get("fuelaverage")), 0.01);
	}

	@Test
	public void unreadableTripDatesStillLetTheTripGoUp() throws Exception {
		backup(true);
		app.valueLog[0] = "06036000" + "06036060";
		backup(false);
		// the map of trip dates was cut short
		CarLogBackupThread.saveSdCard("Trip_ID_Date", "{\"1\":\"2015-03-01", false, -1);
		new CarLogUploadThread(handler, "upload-dates", app).start();
		assertTrue(Phone.idleUntil(() -> uploaded));
		assertEquals("0603600006036060", Server.trips("upload-dates").get(0).get("speedLog"));
	}

	@Test
	public void stalledServerLetsTheNextSyncTryAgain() {
		CarLogUploadThread upload = new CarLogUploadThread(null, "upload", app);
		boolean[] waiting = new boolean[1];
		Server.holding(() -> {
			upload.start();
			try {
				upload.join(10000);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			waiting[0] = upload.isAlive();
		});
		assertFalse(waiting[0]);
		assertFalse(app.CarLogUploadThread_State);
	}
}
