/*
 * Gives the device's position from the last fix the location manager already holds, trying GPS
 * first and the network provider only when GPS gave nothing; no new fix is requested. When neither
 * has one, callers can offer the location settings through the alert.
 */
package iii.obdcar.roadstatus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

// 取得自己的定位: the last fix of the GPS, else of the network provider
public class TMC_GPSTracker {
	private final Context mContext;
	/**
	 * Null when no enabled provider had a last known fix; the two getters below depend on it being
	 * set.
	 */
	private Location location;

	public TMC_GPSTracker(Context context) {
		mContext = context;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			// The null check keeps a GPS fix from being replaced by the network provider's, and a
			// disabled provider is never asked.
			if (location == null && lm.isProviderEnabled(provider)) {
				location = lm.getLastKnownLocation(provider);
			}
		}
	}

	public boolean canGetLocation() {
		return location != null;
	}

	/**
	 * Call only after canGetLocation() returned true, since location is null otherwise.
	 */
	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	// 沒有定位時，詢問是否前往定位設定
	public void showSettingsAlert() {
		new AlertDialog.Builder(mContext).setTitle("定位")
				.setMessage("目前無法取得定位，是否前往開啟定位？")
				.setPositiveButton("前往開啟", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
}
