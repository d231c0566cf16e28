// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation (not served by any registry
// here): one location fix. A run builds it with the setters and hands it to LocationClient.deliver.
package com.baidu.location;

public class BDLocation {

	/** Result types (getLocType). */
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkException = 63;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private int locType;
	private double latitude;
	private double longitude;
	private float radius;

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}
}
