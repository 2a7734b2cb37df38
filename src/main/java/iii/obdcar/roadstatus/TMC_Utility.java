/*
 * Two network helpers: a connectivity check, and a blocking HTTP GET that returns the response
 * body as text.
 */
package iii.obdcar.roadstatus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

public class TMC_Utility {
	// 檢查網路連線
	public static boolean CheckInternetConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False both when there is no active network and when one exists but is not connected.
		return info != null && info.isConnected();
	}

	// 以GET取回網址的內容；失敗時回傳空字串
	public static String getJSon(String url) {
		try {
			// Blocks the calling thread: connecting may take up to 10 s and each read up to 20 s.
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			Reader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
			StringBuilder body = new StringBuilder();
			char[] buffer = new char[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				body.append(buffer, 0, n);
			}
			in.close();
			conn.disconnect();
			return body.toString();
		} catch (Exception e) {
			// Any failure, including a timeout or an error status that makes getInputStream throw,
			// is only logged; the caller then gets "", the same as for an empty body.
			Log.i("getJSon", url + " " + e);
			return "";
		}
	}
}
