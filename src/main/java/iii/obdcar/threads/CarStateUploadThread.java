/*
 * Uploads the car's current state to the server as one form POST. The POST carries the idsn given
 * at construction, a latitude/longitude pair and the pcode string from
 * SharedPreferencesManage.loadObdState(). Coordinates come from the live GPS log entry in the
 * shared GlobalVariable; if that is too short, they come from the GPS log saved on the SD card for
 * the current trip; otherwise they keep the zero placeholders. A non-200 reply or any exception
 * counts as a failed upload, and a failure plays a spoken network warning only while the saved
 * shown-flag is not yet set.
 */
package iii.obdcar.threads;

import android.annotation.SuppressLint;
import android.content.Context;

import iii.obdcar.car_diago_plus.GlobalVariable;
import iii.obdcar.car_diago_plus.ObdMessageHand;
import iii.obdcar.car_diago_plus.R;
import iii.obdcar.car_diago_plus.SharedPreferencesManage;
import iii.obdcar.speech.Speech;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressLint({ "SimpleDateFormat", "SdCardPath" })
public class CarStateUploadThread extends Thread {
	
	// Application-wide state, reached through the context's application object; run reads its GPS
	// log entry.
	GlobalVariable globalVariable;
	String idsn = "";

	public CarStateUploadThread(String idsn, Context context) {
		this.idsn = idsn;
		globalVariable = (GlobalVariable) context.getApplicationContext();
	}

	@Override
	public void run() {
		boolean isNormalUpload = true;
		String carStateUrl = GlobalVariable.serverUrl + "/Car_diago_Web2/CreateTrubleMessage";
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("idsn", idsn));
		
		String latitude = "000.00000000";
		String longitude = "000.00000000";		
		// Stays -1 unless a saved trip ID exists, and only a positive value enables the SD-card
		// GPS fallback below.
		int Trip_ID = -1;
		
		if (CarLogBackupThread.loadSdCard("Trip_ID", -1).length() > 0) {
			Trip_ID = Integer.parseInt(CarLogBackupThread.loadSdCard("Trip_ID", -1));
		} 
		
		//取得經緯度
		if(globalVariable.valueLog[ObdMessageHand.Log_GPS].length() >= 27 ) {
			latitude = globalVariable.valueLog[ObdMessageHand.Log_GPS].substring(globalVariable.valueLog[ObdMessageHand.Log_GPS].length() - 27, globalVariable.valueLog[ObdMessageHand.Log_GPS].length() - 16);
			longitude = globalVariable.valueLog[ObdMessageHand.Log_GPS].substring(globalVariable.valueLog[ObdMessageHand.Log_GPS].length() - 16, globalVariable.valueLog[ObdMessageHand.Log_GPS].length() - 5);
			latitude = latitude.substring(0,3) + "." + latitude.substring(3,11);
			longitude = longitude.substring(0,3) + "." + longitude.substring(3,11);			
		} else if(Trip_ID > 0){
			
			// Uses the same tail layout as the live entry, read from the saved log of the current
			// trip.
			String gpsTmp = CarLogBackupThread.loadSdCard("gpsLog", Trip_ID);
			
			if(gpsTmp.length() >= 27) {
				latitude = gpsTmp.substring(gpsTmp.length() - 27, gpsTmp.length() - 16);
				longitude = gpsTmp.substring(gpsTmp.length() - 16, gpsTmp.length() - 5);
				latitude = latitude.substring(0,3) + "." + latitude.substring(3,11);
				longitude = longitude.substring(0,3) + "." + longitude.substring(3,11);
			}
		}
		
		postParams.add(new BasicNameValuePair("latitude",latitude));
		postParams.add(new BasicNameValuePair("longitude",longitude));	
			
		String pcode = SharedPreferencesManage.loadObdState();
		postParams.add(new BasicNameValuePair("pcode", pcode));
		
		try {

			HttpParams httpParameters = new BasicHttpParams();
			// Connect and read waits are both capped at 3000 ms, so a dead network ends the run
			// quickly as a failed upload.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			HttpConnectionParams.setSoTimeout(httpParameters, 3000);
			HttpPost httpPost = new HttpPost(carStateUrl);
			httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
			httpPost.setHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8");
			HttpResponse code_res = new DefaultHttpClient(httpParameters).execute(httpPost);
			if (code_res.getStatusLine().getStatusCode() != 200) {
				isNormalUpload = false;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			isNormalUpload = false;
		}
		postParams.clear();
		
		if(!isNormalUpload){
			// Setting the flag before speaking keeps later failed uploads silent for as long as
			// the flag stays set.
			if(!SharedPreferencesManage.loadNow_NetWorkErrorShowed()){
				SharedPreferencesManage.saveNow_NetWorkErrorShowed(true);
				Speech.speechRes(R.raw.network_bad);				
			}
		} 

	}

}
