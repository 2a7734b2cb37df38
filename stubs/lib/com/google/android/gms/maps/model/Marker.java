// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (a renderer, not rebuilt).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final MarkerOptions options;
	private final List<Marker> onMap;

	// onMap: the map's list of markers, which remove() takes this marker out of.
	public Marker(MarkerOptions options, List<Marker> onMap) {
		this.options = options;
		this.onMap = onMap;
	}

	public void remove() {
		onMap.remove(this);
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}
}
