/*
 * Gets the device location, stores it in the Location preferences and builds the traffic event and
 * parking request URLs around it. getData then fetches both URLs and stores the raw responses
 * under DATA/event and parkDATA/park. All state is static, so getLoc must run before getData for
 * the URLs to point at the current position. The stored values are read back by TMC_Condition and
 * TMC_TrafficEvent.
 */
package iii.obdcar.roadstatus;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import iii.obdcar.car_diago_plus.GlobalVariable;

public class TMC_GetData {
	// 交通資料
	private static String dataURL;
	private static String eventData;
	// 停車場資料
	private static String parkURL;
	private static String parkData;
	// 自己的定位
	static TMC_GPSTracker gps;

	private static double myLatitude;
	private static double myLongitude;
	
	private static SharedPreferences myLocationLat_SharedPreferences;
	private static SharedPreferences myLocationLng_SharedPreferences;
	// event data並儲存在shared preferences
	private static SharedPreferences data_SharedPreferences;
	// park date並儲存在shared preferences
	private static SharedPreferences park_SharedPreferences;

	public static void getLoc(TMC_Condition condition) {
		gps = new TMC_GPSTracker(condition.getActivity());
		// When no fix is available, nothing is stored and the URLs keep whatever a previous call
		// set; the user is shown the settings prompt instead.
		if (gps.canGetLocation()) {
			myLatitude = gps.getLatitude();
			myLongitude = gps.getLongitude();
			Log.i("i am lat", String.valueOf(myLatitude));
			Log.i("i am lng", String.valueOf(myLongitude));
			// 儲存自己的經緯度
			myLocationLat_SharedPreferences = condition.getActivity().getSharedPreferences(
					"Location", 0);
			// Coordinates are narrowed to float to fit putFloat, and commit writes them before the
			// caller reads them back.
			myLocationLat_SharedPreferences.edit().putFloat("myLat", (float) myLatitude)
					.commit();
			myLocationLng_SharedPreferences = condition.getActivity().getSharedPreferences(
					"Location", 0);
			myLocationLng_SharedPreferences.edit()
					.putFloat("myLng", (float) myLongitude).commit();

            // Event and parking queries use different range values, 10000 and 1000.
            dataURL = GlobalVariable.serverUrl + ":38080/TrafficEvent/TrafficEvent?type=go&lon="+myLongitude+"&lat="+myLatitude+"&range=10000";
		parkURL = GlobalVariable.serverUrl + ":38080/ParkingSearch/ParkingSearch?lon="+myLongitude+"&lat="+myLatitude+"&range=1000";
			Log.i("my loacation is ", "Your Location is - \nLat: " + myLatitude + "\nLong: " + myLongitude);
		} else {
			gps.showSettingsAlert();
		}
	}

	// 抓所需要的data

	public static void getData(Context activity) {
		// 交通事件
		eventData = TMC_Utility.getJSon(dataURL);
		Log.i("event Data is", eventData);
		// 儲存event data
		data_SharedPreferences = activity.getSharedPreferences("DATA", 0);
		data_SharedPreferences.edit().putString("event", eventData).commit();

		// 停車場

		parkData = TMC_Utility.getJSon(parkURL);
		Log.i("park data is", parkData);
		// 儲存park data
		park_SharedPreferences = activity.getSharedPreferences("parkDATA", 0);
		park_SharedPreferences.edit().putString("park", parkData).commit();
	}
}
