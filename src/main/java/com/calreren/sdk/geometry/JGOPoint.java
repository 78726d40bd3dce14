/*
 * Holds one geographic point in two forms, latitude/longitude and UTM x/y, used by the circle and
 * polygon geometry. Each factory sets only one pair and leaves the other at zero until setXY or
 * reverseUtm fills it in. Distances to circles and polygons are measured geographically through
 * NumberUtils, while norm, subtract and cross treat x/y as a plane vector.
 */
package com.calreren.sdk.geometry;

import com.calreren.sdk.util.JsonEquality;
import com.calreren.sdk.util.NumberUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class JGOPoint implements Serializable {
	
	private static final long serialVersionUID = 1L;
	double latitude;
	double longitude;
	
	double x;
	double y;
	
	/**
	 * Construct through make function
	 */
	private JGOPoint() {
		
	}
	public static JGOPoint makePointWithLatLng(double latitude, double longitude) {
		JGOPoint p = new JGOPoint();
		p.latitude = latitude;
		p.longitude = longitude;
		return p;
	}
	public static JGOPoint makePointWithUtm(double x, double y) {
		JGOPoint p = new JGOPoint();
		p.x = x;
		p.y = y;
		return p;
	}

	/**
	 * Negative when the point lies inside the circle; the radius is taken as meters, since the
	 * miles variant converts it with toMiles.
	 */
	public double distanceToCircle_meters(JGOCircle c) {
		return NumberUtils.distanceInMeters(this, c.center) - c.radius;		
	}
	
	public double distanceToCircle_miles(JGOCircle c) {
		double circleRadiusMiles = NumberUtils.toMiles(c.radius);
		return NumberUtils.distanceInMiles(this, c.center) - circleRadiusMiles;
	}

	/**
	 * Distance in UTM coordinates
	 */
	public double distanceToPointUTM(JGOPoint point) {
		double x1 = point.x;
		double x2 = this.x;
		double y1 = point.y;
		double y2 = this.y;
		double distance = Math.hypot(x1 - x2, y1 - y2);
		return distance;
	}

	public double distanceToPolygon_meters(JGOPolygon polygon) {
		if (polygon == null) {
			return Double.MAX_VALUE;
		}
		double distance = Double.MAX_VALUE;
		int polyPointCount = polygon.getPoints().size();
		// Visits every edge, including the closing one, because j wraps to 0 at the last vertex;
		// an empty polygon leaves MAX_VALUE, and a one-point polygon gives a zero-length segment.
		for (int i = 0; i < polyPointCount; ++i) {
			int j = i + 1;
			if (j == polyPointCount) {
				j = 0;
			}
			GeoSegment s = new GeoSegment(polygon.getPoints().get(i), polygon.getPoints().get(j));
			
			JGOPoint nearestPoint = s.nearestPoint(this);
			
			double tempDist = NumberUtils.distanceInMeters(this, nearestPoint);
			
			if (tempDist < distance) {
				distance = tempDist;
			}
		}
		return distance;

	}
	public double distanceToPolygon_miles(JGOPolygon polygon) {
		// Double.MAX value distance infinite
		double meterDistance = this.distanceToPolygon_meters(polygon);
		// MAX_VALUE means no distance and is returned unconverted, so callers can test for the
		// same sentinel in either unit.
		if (Double.compare(meterDistance, Double.MAX_VALUE) == 0) {
			return Double.MAX_VALUE;
		}
		return NumberUtils.toMiles(meterDistance);
	}
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (!(o instanceof JGOPoint)) {
			return false;
		}
		JGOPoint po = (JGOPoint) o;
		// Only latitude and longitude are compared, each within nearlyEqual; x and y play no part.
		if (JsonEquality.nearlyEqual(this.latitude, po.latitude) && JsonEquality.nearlyEqual(this.longitude, po.longitude) ) {
			return true;
		} else {
			return false;
		}
	}
	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
	public double getX() {
		return this.x;
	}

	public double getY() {
		return this.y;
	}
	public double norm() {
		// norm() of a complex number is just x * x + y * y, nothing to do with latitude and longitude
		return (this.x * this.x + this.y * this.y);
	}
	
	/**
	 * Use utmConverter to convert UTM data back to lat/lng
	 */
	void reverseUtm(UtmConverter c) {
		// The getters return what utmToLatLng last stored, so that call must come first, and the
		// converter's zone must already be set by initZone.
		c.utmToLatLng(this.x, this.y);
		this.latitude = c.getLatitude();
		this.longitude = c.getLongitude();
	}
	
	
	public void setXY(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public JGOPoint subtract(JGOPoint p) {
		return JGOPoint.makePointWithUtm(this.x - p.x, this.y - p.y);
	}
	@Override
	public String toString() {
		return "[" + this.latitude + "," + this.longitude + " > " +  (long) this.x + "," + (long) this.y + "]";
	}

	/**
	 * Cross product
	 */
	public double cross(JGOPoint p) {
		// The z part of the plane cross product: positive when p lies counterclockwise of this
		// vector, for example (1,0) cross (0,1) = 1.
		return this.x * p.y - this.y * p.x;
	}
}
