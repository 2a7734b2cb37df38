// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (a renderer, not rebuilt):
// names the drawable a marker shows.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
