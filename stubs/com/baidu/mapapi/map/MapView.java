// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView (not served by any registry here): a
// plain View that holds the BaiduMap and draws no map tiles.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private static boolean customMapEnabled;

	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	/** Turns the custom map style on or off for every MapView. */
	public static void setMapCustomEnable(boolean enable) {
		customMapEnabled = enable;
	}
}
