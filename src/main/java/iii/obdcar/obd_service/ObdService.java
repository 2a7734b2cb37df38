package iii.obdcar.obd_service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import iii.obdcar.car_diago_plus.SharedPreferencesManage;
import iii.obdcar.threads.CarLogBackupThread;

/**
 * Runs during a trip (MenuActivity starts it) and turns what the OBD layer leaves in the
 * preferences and the trip files into the "iii.car.obd_service" broadcast that
 * ObdBroadcastReceiver acts on: a due car-state report, a new best 0-60 or 60-0 time of the day,
 * a temperature or voltage alarm, or a spoken state asked for by voice. It stops itself once
 * Service_Destroy is set.
 */
public class ObdService extends Service {
	public static final String MY_MESSAGE = "iii.car.obd_service";
	static final int CHECK_TIME = 2000;

	private final Handler handler = new Handler();
	// Best times of today already announced; 0 while there is none
	private float bestSpeedup, bestSlowdown;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Times of today's earlier trips are known already; only a better one is news.
		bestSpeedup = bestOfToday("speedup");
		bestSlowdown = bestOfToday("slowdown");
		handler.removeCallbacks(checkRun);
		handler.post(checkRun);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(checkRun);
		super.onDestroy();
	}

	private final Runnable checkRun = new Runnable() {
		public void run() {
			if (SharedPreferencesManage.loadService_Destroy()) {
				stopSelf();
				return;
			}
			boolean send = SharedPreferencesManage.loadObdWaterShowed() || SharedPreferencesManage.loadObdOilShowed()
					|| SharedPreferencesManage.loadObdVoltageShowed() || SharedPreferencesManage.loadObdStateSpeeched();
			// "0" is written by ObdMessageHand when the state of the day is new.
			if (SharedPreferencesManage.loadObdStateShowed().equals("0")) {
				SharedPreferencesManage.saveObdStateShowed("1");
				send = true;
			}
			// One record at a time: a record not yet shown ("1") is not overwritten.
			if (!SharedPreferencesManage.loadObdRankShowed().equals("1")) {
				float speedup = bestOfToday("speedup");
				float slowdown = bestOfToday("slowdown");
				if (speedup > 0 && (bestSpeedup == 0 || speedup < bestSpeedup)) {
					bestSpeedup = speedup;
					saveRank("speedup", speedup);
					send = true;
				} else if (slowdown > 0 && (bestSlowdown == 0 || slowdown < bestSlowdown)) {
					bestSlowdown = slowdown;
					saveRank("slowdown", slowdown);
					send = true;
				}
			}
			if (send) {
				sendBroadcast(new Intent(MY_MESSAGE).setPackage(getPackageName()));
			}
			handler.postDelayed(this, CHECK_TIME);
		}
	};

	// Rank text "kind:date:seconds", as ObdBroadcastReceiver and ObdBroadcastRankDialog split it
	private static void saveRank(String kind, float seconds) {
		SharedPreferencesManage.saveObdRank(kind + ":" + today() + ":" + seconds);
		SharedPreferencesManage.saveObdRankShowed("1");
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	// Smallest time in the speedup or slowdown files of the trips started today, or 0
	private static float bestOfToday(String kind) {
		float best = 0;
		try {
			JSONObject tripDates = new JSONObject(load("Trip_ID_Date", -1));
			Iterator<String> ids = tripDates.keys();
			while (ids.hasNext()) {
				String id = ids.next();
				String time = tripDates.getString(id).startsWith(today()) ? load(kind, Integer.parseInt(id)) : "";
				if (time.length() > 0 && (best == 0 || Float.parseFloat(time) < best)) {
					best = Float.parseFloat(time);
				}
			}
		} catch (JSONException e) {
			// no trip yet
		}
		return best;
	}

	// A trip file, or "" when it is not there yet
	private static String load(String name, int tripId) {
		File f = new File(Environment.getExternalStorageDirectory() + "/CarDataPlus/"
				+ (tripId >= 0 ? tripId + "/" : "") + name + ".txt");
		return f.exists() ? CarLogBackupThread.loadSdCard(name, tripId) : "";
	}
}
