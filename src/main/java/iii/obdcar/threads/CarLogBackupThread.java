/*
 * Writes a minute's worth of car and sensor logs into per-trip text files under CarDataPlus on
 * external storage, and holds the static read/write helpers that use those files. run first
 * numbers the trip under a class-wide lock. It then either appends the copied log strings and adds
 * this minute's totals, fuel estimate and acceleration extremes, or, when created is set, prepares
 * the files of the current trip. Every helper picks the folder from TripID: a non-negative ID uses
 * that trip's folder, -1 the CarDataPlus root and -2 its RoadMaps folder. After a normal backup,
 * the shared one-minute counters on the application object are zeroed and the handler gets a
 * message.
 */
package iii.obdcar.threads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import iii.obdcar.car_diago_plus.GlobalVariable;
import iii.obdcar.car_diago_plus.ObdMessageHand;
import iii.obdcar.car_diago_plus.R;
import iii.obdcar.car_diago_plus.SharedPreferencesManage;
import iii.obdcar.speech.Speech;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

//這邊有備份與讀取SDcard檔案的方法
@SuppressLint({ "SdCardPath", "SimpleDateFormat", "DefaultLocale" })
public class CarLogBackupThread extends Thread {
	private Handler dataHandler;
	private String idsn;
	private Context context;
	private String[] uploadLog;
	private CarLogUploadThread carDataUpload;
	float speedup;
	float slowdown;
	// Picks the branch of run: false backs up one minute of data, true only prepares the trip's
	// files.
	boolean created = false;

	public CarLogBackupThread(Handler Handler, Context ct, String Idsn,
			String[] carLogs, float speedup, float slowdown, boolean created) {
		idsn = Idsn;
		uploadLog = carLogs;
		context = ct;
		dataHandler = Handler;
		this.speedup = speedup;
		this.slowdown = slowdown;
		this.created = created;
	}

	@Override
	public void run() {
		// The application object holds the live logs and one-minute counters that this thread
		// reads and resets.
		GlobalVariable globalVariable = (GlobalVariable) context
				.getApplicationContext();
		try {
			// The minute backup and MenuActivity's backup at a confirmed link may run at once:
			// one of them at a time numbers the trip.
			synchronized (CarLogBackupThread.class) {
				checkDateUpdate();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Read after checkDateUpdate, so the data goes into the trip that may just have been
		// opened.
		int Trip_ID = Integer
				.parseInt(loadSdCard("Trip_ID", -1));
		if (created == false) {
			if (uploadLog != null) {// 寫入所有資料LOG
				// A copy: the checks below read what is written, after valueLog is cleared.
				uploadLog = uploadLog.clone();
				// The shared log entry is cleared only when its write succeeded, so data that
				// failed to save stays in memory for the next minute.
				if (saveSdCard("speedLog", uploadLog[ObdMessageHand.Log_Speed], true, Trip_ID)) {
					globalVariable.valueLog[ObdMessageHand.Log_Speed] = "";
				}
				if (saveSdCard("rpmLog", uploadLog[ObdMessageHand.Log_Rpm], true, Trip_ID)) {
					globalVariable.valueLog[ObdMessageHand.Log_Rpm] = "";
				}
				if (saveSdCard("mafLog", uploadLog[ObdMessageHand.Log_AirFlow], true, Trip_ID)) {
					globalVariable.valueLog[ObdMessageHand.Log_AirFlow] = "";
				}
				if (saveSdCard("tmpLog", uploadLog[ObdMessageHand.Log_EnginTemp], true, Trip_ID)) {
					globalVariable.valueLog[ObdMessageHand.Log_EnginTemp] = "";
				}
				if (saveSdCard("gpsLog", uploadLog[ObdMessageHand.Log_GPS], true, Trip_ID)) {
					globalVariable.valueLog[ObdMessageHand.Log_GPS] = "";
				}
				if (saveSdCard("gpshighLog", uploadLog[ObdMessageHand.Log_AltitudeGPS], true, Trip_ID)) {
					globalVariable.valueLog[ObdMessageHand.Log_AltitudeGPS] = "";
				}
				if (saveSdCard("orientationLog", uploadLog[ObdMessageHand.Log_Orientation], true, Trip_ID)) {
					globalVariable.valueLog[ObdMessageHand.Log_Orientation] = "";
				}
				if (saveSdCard("accelerometerLog", uploadLog[ObdMessageHand.Log_Acceleration], true, Trip_ID)) {
					globalVariable.valueLog[ObdMessageHand.Log_Acceleration] = "";
				}
				if (saveSdCard("loadLog", uploadLog[ObdMessageHand.Log_EnginLoad], true, Trip_ID)) {
					globalVariable.valueLog[ObdMessageHand.Log_EnginLoad] = "";
				}
				if (saveSdCard("pedalLog", uploadLog[ObdMessageHand.Log_AcceleratorPedal], true, Trip_ID)) {
					globalVariable.valueLog[ObdMessageHand.Log_AcceleratorPedal] = "";
				}
				if (saveSdCard("voltLog", uploadLog[ObdMessageHand.Log_Voltage], true, Trip_ID)) {
					globalVariable.valueLog[ObdMessageHand.Log_Voltage] = "";
				}
				if (saveSdCard("pressureLog", uploadLog[ObdMessageHand.Log_IntakePressure], true, Trip_ID)) {
					globalVariable.valueLog[ObdMessageHand.Log_IntakePressure] = "";
				}
				// The speed is taken from three characters near the end of the speed log, e.g. a
				// log ending in "06012345" gives "060", saved as 60; a log shorter than eight
				// characters saves 0.
				if (uploadLog[ObdMessageHand.Log_Speed].length() >= 8) {
					SharedPreferencesManage
							.saveNowSpeed(Integer.parseInt(uploadLog[ObdMessageHand.Log_Speed]
									.substring(uploadLog[ObdMessageHand.Log_Speed].length() - 8,
											uploadLog[ObdMessageHand.Log_Speed].length() - 5)));
				} else {
					SharedPreferencesManage.saveNowSpeed(0);
				}

				// 當目前GPS有時回傳空字串則說明GPS異常
				if (uploadLog[ObdMessageHand.Log_GPS].length() == 0
						&& SharedPreferencesManage.loadNow_GPSErrorShowed() == false) {
					// The flag keeps the spoken GPS warning to one time while it stays set.
					SharedPreferencesManage.saveNow_GPSErrorShowed(true);
					Speech.speechRes(R.raw.gps_bad);
				}
				// Tire data is logged only when all four pressures are non-negative.
				if (globalVariable.tirePressureData[0] >= 0
						&& globalVariable.tirePressureData[1] >= 0
						&& globalVariable.tirePressureData[2] >= 0
						&& globalVariable.tirePressureData[3] >= 0) {
					int value = 0;
					String tireInformation = "";
					for (int i = 0; i < 4; i++) {// 每個輪胎：3位壓力、1位正負號（1為負）、2位溫度；最後5位為當日秒數
						// E.g. a pressure of 32 with a temperature of -5 adds "032" then "105";
						// with +5 it would add "032005".
						tireInformation += String.format("%03d", (int) globalVariable.tirePressureData[i]);
						
						
						if (globalVariable.tireTempureData[i] < 0) {
							value = (int)(-1 * globalVariable.tireTempureData[i]);
							
							
							tireInformation += "1"+String.format("%02d", value);
							
						} else {
							tireInformation += "0"+String.format("%02d", (int)(globalVariable.tireTempureData[i]));
							
						}
					}
					Calendar c = Calendar.getInstance();
					// Seconds since midnight, e.g. 14:30:05 gives 52205, padded to five digits by
					// the next line.
					int nowTime = c.get(Calendar.HOUR_OF_DAY) * 3600+ c.get(Calendar.MINUTE) * 60+ c.get(Calendar.SECOND);
					String nowTime_s = String.format("%05d", nowTime);

					saveSdCard("tireLog", tireInformation + nowTime_s, true,
							Trip_ID);
				}

			}

			// Zero values are never stored. A stored value is replaced only by a smaller one, so
			// the file keeps the smallest non-zero value passed in for this trip.
			if (speedup != 0 && loadSdCard("speedup", Trip_ID).equals("")) {// 這邊儲存急速度
				saveSdCard("speedup", String.valueOf(speedup), false, Trip_ID);
			} else if (!loadSdCard("speedup", Trip_ID).equals("")
					&& speedup != 0
					&& speedup < Float.parseFloat(loadSdCard("speedup", Trip_ID))) {
				saveSdCard("speedup", String.valueOf(speedup), false, Trip_ID);
			}

			if (slowdown != 0 && loadSdCard("slowdown", Trip_ID).equals("")) {// 不儲存0的資料
				saveSdCard("slowdown", String.valueOf(slowdown), false,
						Trip_ID);
			} else if (!loadSdCard("slowdown", Trip_ID).equals("")
					&& slowdown != 0
					&& slowdown < Float.parseFloat(loadSdCard("slowdown",
							Trip_ID))) {
				saveSdCard("slowdown", String.valueOf(slowdown), false,
						Trip_ID);
			}

			// 儲存每分鐘資料
			// 里程(使用gps測距LOG)、讀取每分鐘平均速度、油耗(使用加速度)

			if (globalVariable.Mode == 1) {// 使用gps里程
				saveSdValueCard("distance",
						globalVariable.oneMinutegpsTripDistance, Trip_ID);// 儲存每分鐘測量距離

			} else {// 使用obd里程
				saveSdValueCard("distance",
						globalVariable.oneMinuteTripDistance / 7200000f, Trip_ID);// 儲存每分鐘測量距離

			}
			saveSdValueCard("speedsum", globalVariable.oneMinuteSpeedSum,
					Trip_ID);
			saveSdValueCard("airflowsum", globalVariable.oneMinuteAirflowSum,
					Trip_ID);

			// 計算空燃比（公升）
			float airfuel = (globalVariable.oneMinuteAirflowSum) * 60 * 60
					/ 10878;
			float AverageFuel = 0;
			if (airfuel > 0) {// 計算 油耗
				AverageFuel = (globalVariable.oneMinuteSpeedSum) / (airfuel);
			}

			// This reads the trip's cumulative speed sum, after this minute was added, so -1 is
			// saved only while the whole trip shows no speed.
			if (Float.parseFloat(loadSdCard("speedsum", Trip_ID)) > 0) {
				// The preference gets the value before the cap below, so it can exceed 40 while
				// the file cannot.
				SharedPreferencesManage.saveNowFuel(AverageFuel);
			} else {
				SharedPreferencesManage.saveNowFuel(-1);// 此為一分鐘都沒移動 又只開啟引擎的情況
			}

			if (AverageFuel > 40) {// 油耗最大為40
				AverageFuel = 40;
			}

			// Overwrites the file, so it holds only the latest minute's capped figure.
			saveSdCard("fuelaverage", String.valueOf(AverageFuel), false,
					Trip_ID);

			// 重置每分鐘報告狀態與累計值
			SharedPreferencesManage.saveMinuteReportShowed(false);

			// The counters are zeroed only after they were added to the files; skipping this would
			// count the same minute twice.
			globalVariable.oneMinuteTripDistance = 0;
			globalVariable.oneMinuteAirflowSum = 0;
			globalVariable.oneMinuteSpeedSum = 0;
			globalVariable.oneMinutegpsTripDistance = 0;

			// Sent after every normal backup, once the files and counters are updated.
			Message db_msg = Message.obtain();
			db_msg.what = 405;
			dataHandler.sendMessage(db_msg);

		} else {// 初始化所有成員
			// Appending empty text creates a missing file and leaves an existing one unchanged,
			// and adding 0f below does the same for the totals.
			saveSdCard("speedLog", "", true, Trip_ID);
			saveSdCard("rpmLog", "", true, Trip_ID);
			saveSdCard("mafLog", "", true, Trip_ID);
			saveSdCard("tmpLog", "", true, Trip_ID);
			saveSdCard("gpsLog", "", true, Trip_ID);
			saveSdCard("gpshighLog", "", true, Trip_ID);
			saveSdCard("orientationLog", "", true, Trip_ID);
			saveSdCard("accelerometerLog", "", true, Trip_ID);
			saveSdCard("loadLog", "", true, Trip_ID);
			saveSdCard("pedalLog", "", true, Trip_ID);
			saveSdCard("voltLog", "", true, Trip_ID);
			saveSdCard("pressureLog", "", true, Trip_ID);
			saveSdCard("tireLog", "", true, Trip_ID);
			saveSdValueCard("distance", 0f, Trip_ID);
			saveSdValueCard("fuelaverage", 0f, Trip_ID);
			saveSdValueCard("speedsum", 0f, Trip_ID);
			saveSdValueCard("airflowsum", 0f, Trip_ID);
			// Road and weather state are set to 0 only when the trip has none yet, so earlier
			// choices survive.
			if (loadSdCard("trip_road_state", Trip_ID).length() == 0) {
				saveSdCard("trip_road_state", "0", false, Trip_ID);// 當之前沒有資料則初始化
				saveSdCard("trip_weather_state", "0", false, Trip_ID);
			}
		}

	}

	// On a first run it creates the counter "1", a date map {"1": now} and the mode file. Because
	// the time and mode were just saved, that same call opens no new trip. A new trip is opened
	// when at least five minutes passed since the last call or the mode changed. The time is saved
	// on every call, so the five minutes are a gap between calls, not a trip length. Opening a
	// trip appends the old ID to Trip_ID_List, e.g. "1,2,", adds 1 to Trip_ID, maps the new ID to
	// the current date and time, and starts an upload.
	public void checkDateUpdate() throws JSONException {
		long timestamp = new Date().getTime();
		GlobalVariable globalVariable = (GlobalVariable) context
				.getApplicationContext();

		if (loadSdCard("Trip_ID", -1).length() <= 0) {// 表示這是機器新開的
																				// 一次行程
			saveSdCard("Trip_ID", "1", false, -1);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String currentDateandTime = sdf.format(new Date());
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("1", currentDateandTime);
			saveSdCard("Trip_ID_Date", jsonObj.toString(), false,
					-1);
			SharedPreferencesManage.saveTrip_Update_Time(timestamp);// 儲存現在時間
			saveSdCard("Trip_Mode", Integer.toString(globalVariable.Mode),
					false, -1);
		}

		if (timestamp - SharedPreferencesManage.loadTrip_Update_Time() >= 5 * 60 * 1000
		// 5分鐘同步一次
				|| !loadSdCard("Trip_Mode", -1).equals(
						Integer.toString(globalVariable.Mode))) {// 換使用模式則同步
			saveSdCard("Trip_Mode", Integer.toString(globalVariable.Mode),
					false, -1);

			saveSdCard("Trip_ID_List",
					loadSdCard("Trip_ID", -1) + ",",
					true, -1);
			// Uses the int version, which adds 1 to the stored counter, so "2" becomes "3".
			saveSdValueCard("Trip_ID", 1, -1);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String currentDateandTime = sdf.format(new Date());
			String readData = loadSdCard("Trip_ID_Date",
					-1);
			JSONObject jsonObj;
			if (readData.length() > 0) {
				try {
					jsonObj = new JSONObject(readData);
				} catch (JSONException e) {
					// An unreadable map starts again, so the new trip is still dated and uploaded.
					jsonObj = new JSONObject();
				}
			} else {
				jsonObj = new JSONObject();
			}
			// Trip_ID is read again here, so the key is the new ID, not the one just listed.
			jsonObj.put(
					loadSdCard("Trip_ID", -1),
					currentDateandTime);
			saveSdCard("Trip_ID_Date", jsonObj.toString(), false,
					-1);	
			uploadNoBackupData();// 開新行程時啟動上傳
		}
		SharedPreferencesManage.saveTrip_Update_Time(timestamp);// 儲存現在時間
	}

	@SuppressLint("SdCardPath")
	public void saveSdValueCard(String fileName, float Value, int TripID) {
		String FN = "";
		if (TripID >= 0) {// 儲存檔案進入合理行程資料夾內
			File f = new File(Environment.getExternalStorageDirectory()
					+ "/CarDataPlus/" + TripID);
			if (!f.isDirectory()) {
				f.mkdir();
			}
			FN = Environment.getExternalStorageDirectory() + "/CarDataPlus/"
					+ TripID + "/" + fileName + ".txt";
		} else if (TripID == -1) {
			FN = Environment.getExternalStorageDirectory() + "/CarDataPlus/"
					+ fileName + ".txt";
		} else if (TripID == -2) {
			FN = Environment.getExternalStorageDirectory() + "/CarDataPlus/RoadMaps/"
					+ fileName + ".txt";
		}

		/* write data to file */
		String readData = "";
		// A missing file holds nothing yet, so it gets the value itself.
		float WriteValue = Value;
		try {
			FileReader fr = new FileReader(FN);
			BufferedReader br = new BufferedReader(fr);
			String temp;
			temp = br.readLine();
			// Lines are joined without separators, so the file is expected to hold one number.
			while (temp != null) {
				readData += temp;
				temp = br.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (readData.length() > 0) {
			WriteValue = Float.parseFloat(readData) + Value;
		}
		try {
			FileWriter fw = new FileWriter(FN, false);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(String.valueOf(WriteValue));
			bw.flush();
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("outputLog", fileName + " saveSdValueCard Error "
					+ e.toString());
		}
	}

	@SuppressLint("SdCardPath")
	public static void deleteSdCard(String trip_ID) {
		File dir = new File(Environment.getExternalStorageDirectory()
				+ "/CarDataPlus/" + trip_ID);
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				new File(dir, children[i]).delete();
			}
			dir.delete();
		}
	}

	@SuppressLint("SdCardPath")
	public static void saveSdValueCard(String fileName, int Value, int TripID) {
		String FN = "";
		if (TripID >= 0) {// 儲存檔案進入合理行程資料夾內
			File f = new File(Environment.getExternalStorageDirectory()
					+ "/CarDataPlus/" + TripID);
			if (!f.isDirectory()) {
				f.mkdir();
			}
			FN = Environment.getExternalStorageDirectory() + "/CarDataPlus/"
					+ TripID + "/" + fileName + ".txt";
		} else if (TripID == -1) {
			FN = Environment.getExternalStorageDirectory() + "/CarDataPlus/"
					+ fileName + ".txt";
		} else if (TripID == -2) {
			FN = Environment.getExternalStorageDirectory() + "/CarDataPlus/RoadMaps/"
					+ fileName + ".txt";
		}

		/* write data to file */
		String readData = "";
		int WriteValue = Value;
		try {
			FileReader fr = new FileReader(FN);
			BufferedReader br = new BufferedReader(fr);
			String temp;
			temp = br.readLine();
			while (temp != null) {
				readData += temp;
				temp = br.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (readData.length() > 0) {
			WriteValue = Integer.parseInt(readData) + Value;
		}
		try {
			FileWriter fw = new FileWriter(FN, false);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(String.valueOf(WriteValue));
			bw.flush();
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("outputLog", fileName + " saveSdValueCard Error "
					+ e.toString());
		}
	}

	@SuppressLint("SdCardPath")
	public static boolean saveSdCard(String fileName, String Content,boolean WirteOrAppend, int TripID) {
		String FN = "";

		if (TripID >= 0) {// 儲存檔案進入合理行程資料夾內
			File f = new File(Environment.getExternalStorageDirectory()
					+ "/CarDataPlus/" + TripID);
			if (!f.isDirectory()) {
				f.mkdir();
			}
			FN = Environment.getExternalStorageDirectory() + "/CarDataPlus/"
					+ TripID + "/" + fileName + ".txt";
		} else if (TripID == -1) {
			FN = Environment.getExternalStorageDirectory() + "/CarDataPlus/"
					+ fileName + ".txt";
		} else if (TripID == -2) {
			FN = Environment.getExternalStorageDirectory() + "/CarDataPlus/RoadMaps/"
					+ fileName + ".txt";
		}

		/* write data to file */
		try {
			FileWriter fw = new FileWriter(FN, WirteOrAppend);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(Content);
			bw.flush();
			bw.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("outputLog", fileName + " saveSdCard Error " + e.toString());
		}
		return false;
	}

	@SuppressLint("SdCardPath")
	public static String loadSdCard(String fileName, int TripID) {
		String FN = "";
		if (TripID >= 0) {// 讀取合理行程資料夾內的檔案
			FN = Environment.getExternalStorageDirectory() + "/CarDataPlus/"
					+ TripID + "/" + fileName + ".txt";
		} else if (TripID == -1) {
			FN = Environment.getExternalStorageDirectory() + "/CarDataPlus/"
					+ fileName + ".txt";
		} else if (TripID == -2) {
			FN = Environment.getExternalStorageDirectory() + "/CarDataPlus/RoadMaps/"
					+ fileName + ".txt";
		}

		try {
			FileReader fr = new FileReader(FN);
			BufferedReader br = new BufferedReader(fr);
			String temp;
			String content = "";
			temp = br.readLine();
			while (temp != null) {
				content += temp;
				temp = br.readLine();
			}
			return content;
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	// Keeps the started thread in carDataUpload; each call replaces the one kept before.
	public void uploadNoBackupData() {
		carDataUpload = new CarLogUploadThread(dataHandler, idsn, context);
		carDataUpload.start();
	}
}
