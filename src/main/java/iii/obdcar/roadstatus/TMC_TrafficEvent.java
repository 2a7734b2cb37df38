/*
 * Shows the traffic event page in a WebView and feeds it data already stored by TMC_GetData.
 * onActivityCreated reads the event and parking JSON strings and the saved location from shared
 * preferences once. onStart loads the page with this fragment exposed to its script as
 * AndroidFunction, and the four bridge methods hand back those cached values. Data fetched after
 * this point is not seen until onActivityCreated runs again.
 */
package iii.obdcar.roadstatus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import iii.obdcar.car_diago_plus.R;

public class TMC_TrafficEvent extends Fragment {

	private WebView trafficevent_web;

	private static final String MAP_URL = "file:///android_asset/tmc/event.html";

	private SharedPreferences data_SharedPreferences;
	private String eventData;
	private SharedPreferences myLat_SharedPreferences;
	private float myLatitude;
	private SharedPreferences myLng_SharedPreferences;
	private float myLongitude;

	private SharedPreferences park_SharedPreferences;
	private String parkData;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tmc_traffic_event, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		data_SharedPreferences = getActivity().getSharedPreferences("DATA", 0);
		// Empty string when no event data has been fetched yet, so the page receives "" rather
		// than null.
		eventData = data_SharedPreferences.getString("event", "");
		Log.i("get data_SharedPreferences", eventData);

		park_SharedPreferences = getActivity().getSharedPreferences("parkDATA", 0);
		parkData = park_SharedPreferences.getString("park", "");
		Log.i("get data_SharedPreferences", parkData);

		// 緯度
		myLat_SharedPreferences = getActivity().getSharedPreferences("Location", 0);
		// Uses the same Location keys that TMC_GetData.getLoc writes; reads 0 when they are unset.
		myLatitude = myLat_SharedPreferences.getFloat("myLat", 0);
		Log.i("get myLat_SharedPreferences", String.valueOf(myLatitude));
		// 經度
		myLng_SharedPreferences = getActivity().getSharedPreferences("Location", 0);
		myLongitude = myLng_SharedPreferences.getFloat("myLng", 0);
		Log.i("get myLng_SharedPreferences", String.valueOf(myLongitude));

		findViews();

	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onStart() {
		trafficevent_web.getSettings().setJavaScriptEnabled(true);
		// Registered before loadUrl so the page's script can find the bridge as soon as it runs.
		trafficevent_web.addJavascriptInterface(this, "AndroidFunction");
		trafficevent_web.loadUrl(MAP_URL);
		super.onStart();
	}

	private void findViews() {
		trafficevent_web = (WebView) getView().findViewById(R.id.trafficevent_web);
	}

	@JavascriptInterface
	public String GetJson() {
		return eventData;
	}

	@JavascriptInterface
	public String GetParkJson() {
		return parkData;
	}

	@JavascriptInterface
	public String MyLoc_lat() {
		String myLatitude_S = String.valueOf(myLatitude);
	
		return myLatitude_S;
	}

	@JavascriptInterface
	public String MyLoc_lon() {
		String myLongitude_S = String.valueOf(myLongitude);

		return myLongitude_S;
	}
}
