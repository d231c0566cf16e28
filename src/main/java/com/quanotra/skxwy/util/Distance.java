/*
 * Computes the great-circle distance between two longitude/latitude points on a sphere of fixed
 * radius.
 */
package com.quanotra.skxwy.util;

/**
 * 两个经纬度之间的距离。
 */
public class Distance {

    /** 地球半径（米） */
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * 按球面（haversine）公式计算两点间的距离，单位米。参数为角度制的经度、纬度。
     */
    public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        // s is the central angle in radians, and multiplying by the radius gives metres. With this
        // radius, one degree of latitude along a meridian is about 111,319 metres.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * EARTH_RADIUS;
    }
}
