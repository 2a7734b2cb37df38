/*
 * Fetches the current weather for a coordinate pair on a background thread and hands the result to
 * the caller's Handler. run downloads JSON, takes data.current_condition[0].weatherCode and sends
 * it as an int under "weatherCode" in a message whose what is 707.
 */
package iii.obdcar.threads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryWeatherState extends Thread {

	public static final int WEATHER_UNKNOW = 0;
	public static final int WEATHER_SUN = 1;
	public static final int WEATHER_BAD_SUN = 2;
	public static final int WEATHER_CLOUDS = 3;
	public static final int WEATHER_CLOUD_LAUND = 4;
	public static final int WEATHER_SUN_RAINY = 5;
	public static final int WEATHER_CLOUD_RAIN = 6;
	public static final int WEATHER_CLOUD_SMALL_RAIN = 7;

	public static final int ROAD_STATE_UNKNOW = 0;
	public static final int ROAD_STATE_GREEN = 1;
	public static final int ROAD_STATE_NORMAL = 2;
	public static final int ROAD_STATE_RED = 3;

	Handler dataHandler;
	/**
	 * Inserted into the query as "lat,lng" using Java's default text for a double, so 25.03 and
	 * 121.5 give q=25.03,121.5.
	 */
	double lat, lng;

	public QueryWeatherState(Handler dataHandler, double lat, double lng) {
		this.dataHandler = dataHandler;
		this.lat = lat;
		this.lng = lng;
	}

	@Override
	public void run() {
		String result = getWeatherData();
		// If getWeatherData returned "" or the JSON lacks any of these keys, a JSONException is
		// thrown and caught here, so no message is sent and the caller receives nothing.
		try {
			JSONObject rootObj = new JSONObject(result);
			JSONObject data = rootObj.getJSONObject("data");
			JSONArray weatherDataArray = data.getJSONArray("current_condition");
			JSONObject weatherStateObj = weatherDataArray.getJSONObject(0);
			String weatherCode = weatherStateObj.getString("weatherCode");

			Bundle data_bundle = new Bundle();
			Message data_msg = new Message();
			data_msg.what = 707;
			data_bundle.putInt("weatherCode", Integer.parseInt(weatherCode));
			data_msg.setData(data_bundle);

			dataHandler.sendMessage(data_msg);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the raw response body, or "" when the request fails with a protocol or I/O error.
	 */
	String getWeatherData() {
		String url = "http://api.worldweatheronline.com/free/v2/weather.ashx?format=json&q=" + lat+","+lng+"&key=YOUR_API_KEY&num_of_days=0&lang=zh_tw";
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		
		try {
			HttpResponse httpResponse = httpclient.execute(httpGet);
			HttpEntity resEntity = httpResponse.getEntity();
			String response = EntityUtils.toString(resEntity);
			
			return response;
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}

		return "";
	}

}
