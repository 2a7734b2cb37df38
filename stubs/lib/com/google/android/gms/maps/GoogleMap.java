// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (a renderer, not rebuilt):
// keeps the markers, polylines and camera moves it is given, for tests to read.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	private final Context context;
	private boolean myLocationEnabled;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final List<CameraPosition> cameraMoves = new ArrayList<CameraPosition>();

	GoogleMap(Context context) {
		this.context = context;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	// The my-location layer shows the device's last GPS fix.
	public Location getMyLocation() {
		if (!myLocationEnabled || context == null) {
			return null;
		}
		try {
			return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (SecurityException e) {
			return null;
		}
	}

	public void moveCamera(CameraUpdate update) {
		cameraMoves.add(update.position);
	}

	public void animateCamera(CameraUpdate update) {
		cameraMoves.add(update.position);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	// The markers on the map now (removed and cleared ones left out).
	public List<Marker> getMarkers() {
		return markers;
	}

	// The polylines on the map now (cleared ones left out).
	public List<Polyline> getPolylines() {
		return polylines;
	}

	// Every camera move and animation, in order.
	public List<CameraPosition> getCameraMoves() {
		return cameraMoves;
	}
}
