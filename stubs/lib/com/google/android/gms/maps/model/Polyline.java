// Stand-in for Google Maps' com.google.android.gms.maps.model.Polyline (a renderer, not rebuilt).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<LatLng> points;

	public Polyline(PolylineOptions options) {
		points = new ArrayList<LatLng>(options.points);
	}

	public void setWidth(float width) {
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
