// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Marker (not served by any registry here).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

	private final LatLng position;
	private final BitmapDescriptor icon;
	private final int zIndex;

	Marker(LatLng position, BitmapDescriptor icon, int zIndex) {
		this.position = position;
		this.icon = icon;
		this.zIndex = zIndex;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public int getZIndex() {
		return zIndex;
	}
}
