// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatusUpdate (not served by any registry
// here): a change of the map's centre or zoom level.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

	final LatLng target;   // null: centre unchanged
	final float zoom;      // NaN: zoom unchanged

	MapStatusUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
