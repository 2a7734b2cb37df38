// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory (a renderer, not rebuilt).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Works without Maps being initialized first, unlike Google Maps, which throws until it is.
 */
public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(new CameraPosition.Builder().target(latLng).zoom(zoom).build());
	}

	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate(position);
	}
}
