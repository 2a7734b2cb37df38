/*
 * Runs one background upload pass for the car's trip data. It first posts the locally counted
 * distances to the server and merges the server's totals back into the shared GlobalVariable and
 * the preferences. Only when that exchange succeeds does it walk the trip IDs kept on the SD card
 * through CarLogBackupThread, posting each trip's log series, and then send log files from earlier
 * app sessions as multipart uploads. The CarLogUploadThread_State flag on GlobalVariable marks a
 * distance sync in progress, so an overlapping pass skips all network work. When run ends and a
 * handler was given, it posts CarTripShow.UploadSuccess whether or not anything was sent.
 */
package iii.obdcar.threads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import iii.obdcar.car_diago_plus.GlobalVariable;
import iii.obdcar.car_diago_plus.R;
import iii.obdcar.car_diago_plus.SharedPreferencesManage;
import iii.obdcar.car_trip.CarTripShow;
import iii.obdcar.speech.Speech;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SimpleDateFormat", "SdCardPath" })
public class CarLogUploadThread extends Thread {
	// Device identifier, sent as the "idsn" form field in the distance sync and in every trip
	// upload.
	String idsn = "" ;
	Context context;
	GlobalVariable globalVariable;
	// May be null; then no completion message is posted.
	private Handler dataHandler;
	
	// The application context is cast to GlobalVariable so this thread can read and update the
	// shared distance counters and the busy flag.
	public CarLogUploadThread(Handler handler , String idsn , Context context) {
		this.idsn = idsn;
		this.context = context;
		this.dataHandler = handler;
		globalVariable = (GlobalVariable) context.getApplicationContext();
	}
	
	// Each name is both the key loaded from the SD card for a trip and the form field name it is
	// posted under. Entries with no stored data are left out of the request.
	String[] logTypeNames = { "speedLog", "rpmLog", "mafLog", "tmpLog",
			"gpsLog", "gpshighLog", "orientationLog", "accelerometerLog",
			"loadLog", "pedalLog", "voltLog", "distance", "fuelaverage" ,"trip_road_state" ,"trip_weather_state","tireLog","speedup","slowdown" , "pressureLog"};

	@Override
	public void run() {
		
		// Trip logs are sent only after the distance sync succeeds. A failed or skipped sync goes
		// to the network-error branch instead.
		if(SynchronousDistance()){
			Log.i("123" , "uploading");
			String url = GlobalVariable.serverUrl
					+ "/Car_diago_Web2/CreateCarLog";
			int i;
			// An empty Trip_ID means no trip has been recorded, so the trip walk is skipped but
			// log files are still considered.
			String NowRunning_Trip_ID_String = CarLogBackupThread
					.loadSdCard("Trip_ID", -1);
			if (NowRunning_Trip_ID_String.length() > 0) {
				int NowRunning_Trip_ID = Integer
						.parseInt(NowRunning_Trip_ID_String);
				// The current trip ID is appended to the stored list, which makes it the last
				// entry. The loops below compare against it to tell past trips from the running
				// one.
				String readNonUploadData = CarLogBackupThread
						.loadSdCard("Trip_ID_List", -1) + NowRunning_Trip_ID;
				int Trip_ID = 0;
				String[] readDataArray = readNonUploadData.split(",");
				boolean cotainUpload;
				boolean doUp;
				doUp = false;
				String readUploadedData = CarLogBackupThread.loadSdCard(
						"Trip_ID_Uploaded", -1);
				Log.i("123", "uploading " + readUploadedData);
				String[] readUploadedDataArray = readUploadedData.split(",");
				// Finds the first ID not yet in Trip_ID_Uploaded and leaves i on it. On the way it
				// deletes the SD card data of trips more than 20 IDs older than the current one:
				// with current trip 50, trip 29 is removed (29+20 < 50) but trip 30 is kept.
				for (i = 0; i < readDataArray.length; i++) {
					if (Integer.parseInt(readDataArray[i]) + 20 < NowRunning_Trip_ID) {
						CarLogBackupThread.deleteSdCard(readDataArray[i]);
					}
					cotainUpload = false;
					for (int j = 0; j < readUploadedDataArray.length; j++) {
						if ((readDataArray[i].equals(readUploadedDataArray[j]))
								|| (readDataArray[i].length() == 0)) {
							cotainUpload = true;
							break;
						}
					}
					if (!cotainUpload) {
						doUp = true;
						break;
					}
				}
				// Each pass uploads the trip at index i. It then either moves i to the next unsent
				// ID and repeats, or breaks. The loop ends at the running trip or at the first
				// failed upload.
				while (doUp) {
					Trip_ID = Integer.parseInt(readDataArray[i]);
					List<NameValuePair> params;
					params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("idsn", idsn));
					// Trip_ID_Date holds a JSON object that maps trip IDs to their log time.
					String readData = CarLogBackupThread.loadSdCard(
							"Trip_ID_Date", -1);
					// An unreadable map leaves it empty, so no logTime is sent.
					JSONObject jsonObj = new JSONObject();
					try {
						if (readData.length() > 0) {
							jsonObj = new JSONObject(readData);
						} else {
							jsonObj = new JSONObject();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					boolean connect = true;
					for (int k = 0; k < logTypeNames.length; k++) {
						// When a fuelaverage entry exists, it is recomputed from the trip's speed
						// and MAF logs and saved before the read below. The posted value is
						// therefore the recomputed one.
						if (logTypeNames[k].equals("fuelaverage")) {
							if (CarLogBackupThread.loadSdCard(logTypeNames[k],
									Trip_ID).length() > 0) {
								CarLogBackupThread.saveSdCard(
										"fuelaverage",
										computeFuel(
												CarLogBackupThread.loadSdCard(
														"speedLog", Trip_ID),
												CarLogBackupThread.loadSdCard(
														"mafLog", Trip_ID)) + "",
										false, Trip_ID);
							}
						}
						String TheValue = CarLogBackupThread.loadSdCard(
								logTypeNames[k], Trip_ID);
						if (TheValue.length() > 0) {
							params.add(new BasicNameValuePair(logTypeNames[k],
									TheValue));
						}
					}
					String logDate = "";
					try {
						// If the trip ID is absent from the map, a JSONException is thrown here
						// and logDate stays empty.
						logDate = jsonObj.get(Trip_ID + "").toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// 除了ID號沒有任何資料 上傳下一筆
					if ((params.size() == 1) && (Trip_ID != NowRunning_Trip_ID)) {
						// A past trip with no data is still marked uploaded, so later runs skip
						// it. The lists are then reread from storage and the search resumes after
						// index i. For the running trip nothing is marked and the loop ends.
						CarLogBackupThread.saveSdCard("Trip_ID_Uploaded", Trip_ID
								+ ",", true, -1);
						readNonUploadData = CarLogBackupThread.loadSdCard(
								"Trip_ID_List", -1) + NowRunning_Trip_ID;
						readDataArray = readNonUploadData.split(",");
						readUploadedData = CarLogBackupThread.loadSdCard(
								"Trip_ID_Uploaded", -1);
						readUploadedDataArray = readUploadedData.split(",");
						i++;
						doUp = false;
						for (; i < readDataArray.length; i++) {
							cotainUpload = false;
							for (int j = 0; j < readUploadedDataArray.length; j++) {
								if ((readDataArray[i]
										.equals(readUploadedDataArray[j]))
										|| (readDataArray[i].length() == 0)) {
									cotainUpload = true;
									break;
								}
							}
							if (!cotainUpload) {
								doUp = true;
								break;
							}
						}
						// With doUp false, which means no unsent ID is left, this ends the loop.
						continue;
					} else if ((params.size() == 1)
							&& (Trip_ID == NowRunning_Trip_ID))
						break;

					if (logDate.length() > 0) {
						params.add(new BasicNameValuePair("logTime", logDate));
					}
					// 已連線上傳 ID號已登入
					if (!params.isEmpty() && params.size() > 0) {
						try {
							HttpParams httpParameters = new BasicHttpParams();
							// Both the connect timeout and the read timeout are 3000 ms.
							int timeoutConnection = 3000;
							HttpConnectionParams.setConnectionTimeout(
									httpParameters, timeoutConnection);
							int timeoutSocket = 3000;
							HttpConnectionParams.setSoTimeout(httpParameters,
									timeoutSocket);
							HttpPost httpPost = new HttpPost(url);
							HttpEntity entity = new UrlEncodedFormEntity(
									params, "UTF-8");
							httpPost.setEntity(entity);
							httpPost.setHeader(
									"Content-Type",
									"application/x-www-form-urlencoded; charset=utf-8");
							HttpResponse code_res;
							code_res = new DefaultHttpClient(httpParameters)
									.execute(httpPost);
							// Success means HTTP 200 with an RC other than "0". A missing RC or a
							// non-JSON body throws and counts as a failure.
							if (code_res.getStatusLine().getStatusCode() == 200) {
								String result = EntityUtils.toString(
										code_res.getEntity(), "utf-8");
								Log.i("123", "result = " + result);
								JSONObject mainObject = new JSONObject(result);
								String returnState = mainObject.getString("RC");
								if (returnState.equals("0")) {
									connect = false;
								}
							} else
								connect = false;
						} catch (Exception e) {
							e.printStackTrace();
							connect = false;
						}
						params.clear();
					}
					// After a successful upload, a past trip is recorded in Trip_ID_Uploaded and
					// the next unsent entry is found the same way as for an empty trip. A failed
					// upload ends the walk, which leaves that trip and all later ones for a later
					// run.
					if ((connect) && (Trip_ID != NowRunning_Trip_ID)) {
						CarLogBackupThread.saveSdCard("Trip_ID_Uploaded", Trip_ID
								+ ",", true, -1);
						readNonUploadData = CarLogBackupThread.loadSdCard(
								"Trip_ID_List", -1) + NowRunning_Trip_ID;
						readDataArray = readNonUploadData.split(",");
						readUploadedData = CarLogBackupThread.loadSdCard(
								"Trip_ID_Uploaded", -1);
						readUploadedDataArray = readUploadedData.split(",");
						i++;
						doUp = false;
						for (; i < readDataArray.length; i++) {
							cotainUpload = false;
							for (int j = 0; j < readUploadedDataArray.length; j++) {
								if ((readDataArray[i]
										.equals(readUploadedDataArray[j]))
										|| (readDataArray[i].length() == 0)) {
									cotainUpload = true;
									break;
								}
							}
							if (!cotainUpload) {
								doUp = true;
								
								break;
							}
						}
					} else if ((connect) && (Trip_ID == NowRunning_Trip_ID)) {
						// The running trip is marked uploaded only once at least 300000 ms (five
						// minutes) have passed since loadTrip_Update_Time. Until then it stays
						// unsent and is posted again on later runs.
						long NOW = new Date().getTime();
						if (NOW - SharedPreferencesManage.loadTrip_Update_Time() >= 300000) {
							CarLogBackupThread.saveSdCard("Trip_ID_Uploaded",
									Trip_ID + ",", true, -1);
						}
						break;
					} else
						break;
				}

			}
			// Runs after any successful distance sync, even when no trip ID is stored.
			UploadLogcat();
		} else {
			// The spoken warning plays only while the NetWorkErrorShowed preference is false, and
			// it sets that preference. It is skipped while the busy flag is set, as it is when
			// this pass found another sync in progress.
			if(!SharedPreferencesManage.loadNow_NetWorkErrorShowed() && !globalVariable.CarLogUploadThread_State){
				SharedPreferencesManage.saveNow_NetWorkErrorShowed(true);
				Speech.speechRes(R.raw.network_bad);
			}
		}
		
		if (dataHandler != null) {
			// Message.obtain takes a message from the platform's pool instead of allocating one.
			Message db_msg = Message.obtain();
			db_msg.what = CarTripShow.UploadSuccess;
			dataHandler.sendMessage(db_msg);
		}
	}
	
	// Returns true only when the server answers 200 with an RC other than "0". It returns false
	// without any request when the busy flag is already set. The flag is set before the request
	// and cleared on each path that reaches the response or an exception.
	public boolean SynchronousDistance(){
		if(!globalVariable.CarLogUploadThread_State){
			String url = GlobalVariable.serverUrl
				+ "/Car_diago_Web2/SynchronousDistance";
			globalVariable.CarLogUploadThread_State=true;
			List<NameValuePair> params;
			params = new ArrayList<NameValuePair>();
			boolean connect = true;
			params.add(new BasicNameValuePair("idsn", idsn));
			// The counters are copied before the request so that distance added while waiting for
			// the reply can be carried over onto the server's totals.
			double beforeUploadDistance = globalVariable.useDistance;
			double beforeUploadDistance_OBD = globalVariable.useDistance_OBD;
			double beforeUploadDistance_GPS = globalVariable.useDistance_GPS;
			params.add(new BasicNameValuePair("realDistance", String.valueOf(globalVariable.realDistance)));
			params.add(new BasicNameValuePair("useDistance", String.valueOf(globalVariable.useDistance)));
			params.add(new BasicNameValuePair("unuploadDistance", String.valueOf(SharedPreferencesManage.loadUnuploadDistance())));
			params.add(new BasicNameValuePair("obdDistance", String.valueOf(globalVariable.useDistance_OBD)));
			params.add(new BasicNameValuePair("unuploadObdDistance", String.valueOf(SharedPreferencesManage.loadUnuploadDistanceOBD())));
			params.add(new BasicNameValuePair("gpsDistance", String.valueOf(globalVariable.useDistance_GPS)));
			params.add(new BasicNameValuePair("unuploadGpsDistance", String.valueOf(SharedPreferencesManage.loadUnuploadDistanceGPS())));
			
			if (!params.isEmpty() && params.size() > 0) {
				try {
					HttpParams httpParameters = new BasicHttpParams();
					int timeoutConnection = 3000;
					HttpConnectionParams.setConnectionTimeout(
							httpParameters, timeoutConnection);
					int timeoutSocket = 3000;
					HttpConnectionParams.setSoTimeout(httpParameters,
							timeoutSocket);
					HttpPost httpPost = new HttpPost(url);
					HttpEntity entity = new UrlEncodedFormEntity(
							params, "UTF-8");
					httpPost.setEntity(entity);
					httpPost.setHeader(
							"Content-Type",
							"application/x-www-form-urlencoded; charset=utf-8");
					HttpResponse code_res;
					code_res = new DefaultHttpClient(httpParameters)
							.execute(httpPost);
						if (code_res.getStatusLine().getStatusCode() == 200) {
							String result = EntityUtils.toString(
									code_res.getEntity(), "utf-8");
							JSONObject mainObject = new JSONObject(result);
							String returnState = mainObject.get("RC").toString();
							// An RC other than "0" or "1" keeps connect true but changes no local
							// counter.
							if (returnState.equals("0")) {
								connect = false;
							} else if (returnState.equals("1")) {
								// A missing or non-numeric field throws, and the sync is treated
								// as failed.
								double useDistance = Double.parseDouble(mainObject.get("useDistance").toString());
								double useDistance_OBD = Double.parseDouble(mainObject.get("obdDistance").toString());
								double useDistance_GPS = Double.parseDouble(mainObject.get("gpsDistance").toString());
								int point = Integer.parseInt(mainObject.get("point").toString());
								double realDistance = Double.parseDouble(mainObject.get("realDistance").toString());
								// Example: useDistance is copied as 100.0, grows to 100.4 during
								// the request, and the server returns 250.0. The interval is 0.4,
								// so the new useDistance is 250.4. realDistance also adds the
								// useDistance interval.
								double IntervalDistance = globalVariable.useDistance - beforeUploadDistance;
								double IntervalDistance_OBD = globalVariable.useDistance_OBD - beforeUploadDistance_OBD;
								double IntervalDistance_GPS = globalVariable.useDistance_GPS - beforeUploadDistance_GPS;
								// A negative server value leaves that local counter unchanged.
								if(useDistance>=0){
									globalVariable.useDistance = useDistance+(IntervalDistance);
									SharedPreferencesManage.saveUseDistance(Double.toString(globalVariable.useDistance));	
								}
								if(realDistance>=0){
									globalVariable.realDistance = realDistance+(IntervalDistance);
									SharedPreferencesManage.saveRealDistance(Double.toString(globalVariable.realDistance));	
								}
								if(useDistance_OBD>=0){
									globalVariable.useDistance_OBD = useDistance_OBD+(IntervalDistance_OBD);
									SharedPreferencesManage.saveUseDistanceOBD(Double.toString(globalVariable.useDistance_OBD));	
								}
								if(useDistance_GPS>=0){
									globalVariable.useDistance_GPS = useDistance_GPS+(IntervalDistance_GPS);
									SharedPreferencesManage.saveUseDistanceGPS(Double.toString(globalVariable.useDistance_GPS));	
								}
								// The point value is taken straight from the server, with no
								// interval added.
								if(point>=0){
									globalVariable.point = point;
								}
								// The interval is stored as distance still to be uploaded at the
								// next sync. A negative interval is stored as "0".
								if(IntervalDistance>=0){
									SharedPreferencesManage.saveUnuploadDistance(Double.toString(IntervalDistance));	
								}else{
									SharedPreferencesManage.saveUnuploadDistance("0");
								}
								if(IntervalDistance_OBD>=0){
									SharedPreferencesManage.saveUnuploadDistanceOBD(Double.toString(IntervalDistance_OBD));	
								}else{
									SharedPreferencesManage.saveUnuploadDistanceOBD("0");
								}
								if(IntervalDistance_GPS>=0){
									SharedPreferencesManage.saveUnuploadDistanceGPS(Double.toString(IntervalDistance_GPS));	
								}else{
									SharedPreferencesManage.saveUnuploadDistanceGPS("0");
								}
								globalVariable.CarLogUploadThread_State=false;
							}
						} else
							connect = false;
					// Reached after the RC handling and after a non-200 status, so the flag is
					// cleared in both cases.
					globalVariable.CarLogUploadThread_State=false;
					} catch (Exception e) {
					e.printStackTrace();
					connect = false;
					globalVariable.CarLogUploadThread_State=false;
				}
			}
			return connect;
		}else{
			return false;
		}
	}

	// 耗油計算
	public float computeFuel(String speedLog, String AirFlowLog) {
		// 取出vehicle_speed資料處理成Array
		int i;
		ArrayList<int[]> SpeedArray = new ArrayList<int[]>();
		ArrayList<int[]> AirFlowArray = new ArrayList<int[]>();

		// Each record is 8 characters: a 3-digit value followed by a 5-digit time, stored as
		// {time, value}. For example, "06000010" gives speed 60 at time 10. A length that is not a
		// multiple of 8, or non-digit text, throws.
		for (i = 0; i < speedLog.length(); i += 3 + 5) {
			int[] array = { Integer.valueOf(speedLog.substring(i + 3, i + 5
					+ (3))), Integer.valueOf(speedLog.substring(i, i + 3)) };
			SpeedArray.add(array);
		}

		for (i = 0; i < AirFlowLog.length(); i += 3 + 5) {
			int[] array = {
					Integer.valueOf(AirFlowLog.substring(i + 3, i + 5 + (3))),
					Integer.valueOf(AirFlowLog.substring(i, i + 3)) };
			AirFlowArray.add(array);
		}
		float AirFlowSum = 0, SpeedSum = 0;
		// This is a trapezoid sum of value over time. Records (10, 60) and (20, 70) add
		// (60+70)*10/2 = 650. With fewer than two records the sum stays 0.
		for (i = 0; i < SpeedArray.size() - 1; i++) {
			SpeedSum += (SpeedArray.get(i)[1] + (float) SpeedArray.get(i + 1)[1])
					* (SpeedArray.get(i + 1)[0] - (float) SpeedArray.get(i)[0])
					/ 2;
		}
		for (i = 0; i < AirFlowArray.size() - 1; i++) {
			AirFlowSum += (AirFlowArray.get(i)[1] + (float) AirFlowArray
					.get(i + 1)[1])
					* (AirFlowArray.get(i + 1)[0] - (float) AirFlowArray.get(i)[0])
					/ 2;
		}
		// Example: air-flow records of 20 at times 10 and 20 give AirFlowSum 200, so fuel =
		// 3600*200/10878 ≈ 66.19. With SpeedSum 650 the result is about 9.82. When fuel is not
		// positive, 0 is returned instead of dividing.
		float fuel = 60 * 60 * AirFlowSum / 10878;
		float nowFuel = 0;
		if (fuel > 0) {
			nowFuel = SpeedSum / fuel;
		}
		return nowFuel;
	};
	

	// Sends only those log files whose name encodes a time earlier than StartAppTime, which means
	// files written before the current app start.
	private void UploadLogcat() {
		// 以app名稱來命名檔案出來
		File appDirectory = new File(Environment.getExternalStorageDirectory()
				+ "/CarDataPlus");
		File logDirectory = new File(appDirectory + "/log");
		String fullpath = logDirectory.getAbsolutePath();

		if (logDirectory.isDirectory()) {
			String[] fileNames = logDirectory.list();
			for (int i = 0; i < fileNames.length; i++) {
				File tempFile = new File(fullpath + "/" + fileNames[i]);
				if (!tempFile.isDirectory()) {
					// The name is split on "_", with the date at index 1 ("yyyy-MM-dd") and the
					// time at index 2 ("HH-mm-ss"). A name that does not fit throws, and that file
					// is skipped; a failed upload is skipped the same way.
					String[] splitNames = fileNames[i].split("_");
					try {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH-mm-ss");
						Date fileDate = sdf.parse(splitNames[1] + " "
								+ splitNames[2]);
						if (globalVariable.StartAppTime.after(fileDate))
							this.UploadLogcatFile(tempFile, fileNames[i]);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return;
	}

	// Posts one file as multipart/form-data to UpdateLog, with the name (minus ".txt") in the
	// query string. The local file is deleted only when the reply has RC "1"; any other reply
	// keeps it for a later run.
	private synchronized void UploadLogcatFile(File tempFile, String fileName)
			throws IOException {

		// 使用的分隔字元
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		String url = GlobalVariable.serverUrl
				+ "/Car_diago_Web2/UpdateLog";

		URL curl = new URL(url + "?fileName=" + fileName.replace(".txt", ""));
		HttpURLConnection con = (HttpURLConnection) curl.openConnection();

		// 設置傳送的method=POST
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);
		con.setRequestMethod("POST");
		// setRequestProperty
		con.setRequestProperty("Connection", "Keep-Alive");
		con.setRequestProperty("ENCTYPE", "multipart/form-data");
		con.setRequestProperty("Content-Type",
				"multipart/form-data;boundary=" + boundary);
		con.setRequestProperty("uploaded_file", fileName);

		// 設置DataOutputStream
		DataOutputStream dos = new DataOutputStream(con.getOutputStream());

		
		// 再放普通參數
		String postContent = URLEncoder.encode("a1", "UTF-8") + "="
				+ URLEncoder.encode("1", "UTF-8") + "&"
				+ URLEncoder.encode("a2", "UTF-8") + "="
				+ URLEncoder.encode("2", "UTF-8");
		byte[] send = postContent.getBytes();
		// 寫入傳遞的資料
		dos.write(send);
		dos.flush();

		// 放分隔線
		dos.writeBytes(twoHyphens + boundary + end);
		// 放上傳檔案
		dos
				.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";" + "filename=\""
						+ fileName + "\"" + end);
		dos.writeBytes(end);
		// Reads the whole file into one array sized by its length. The loop stops when the array
		// is full or read returns -1.
		FileInputStream tempFileis = new FileInputStream(tempFile);
		long length = tempFile.length();
		byte[] bytes = new byte[(int) length];

		int offset = 0;
		int numRead = 0;
		while (offset < bytes.length
				&& (numRead = tempFileis
						.read(bytes, offset, bytes.length - offset)) >= 0) {
			offset += numRead;
		}

		tempFileis.close();
		dos.write(bytes);
		dos.writeBytes(end);
		dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
		dos.flush();

		// 接收
		InputStream is = con.getInputStream();
		int ch;
		StringBuffer b = new StringBuffer();
		// Reads the response one byte at a time, turning each byte into a char.
		while ((-1 != (ch = is.read()))) {
			b.append((char) ch);
		}

		Log.d("UploadLogcatFile", b.toString());
		try {
			// Wrapping the body in brackets and taking element 0 parses a reply that is a single
			// JSON object. Any parse failure is logged and the file is kept.
			JSONArray dataArray = new JSONArray("[" + b.toString() + "]");
			JSONObject detailObj = new JSONObject(dataArray.getString(0));
			String RC = detailObj.getString("RC");
			if (RC.equals("1")) {
				// 關閉DataOutputStream
				dos.close();
				tempFile.delete();
			} else {
				dos.close();
			}
		} catch (Exception e) {
			Log.e("tag", e.toString());
			// 關閉DataOutputStream
			dos.close();
		}
		return;
	}
}
