package com.calreren.sdk.geometry;

import com.calreren.sdk.util.NumberUtils;

public class GeoSegment {

	private final JGOPoint start;
	private final JGOPoint end;
	
	public GeoSegment(JGOPoint start, JGOPoint end) {
		this.start = start;
		this.end = end;
	}
	/**
	 * Finds the closest point on this segment to the given point by
	 * repeatedly bisecting the segment.
	 */
	public JGOPoint nearestPoint(JGOPoint point) {
		double distance1, distance2;

		// Only copies of the endpoints are used, so the segment's own points are never changed.
		JGOPoint leftPoint = JGOPoint.makePointWithLatLng(start.getLatitude(), start.getLongitude());
		JGOPoint rightPoint = JGOPoint.makePointWithLatLng(end.getLatitude(), end.getLongitude());
		JGOPoint nearestPoint = rightPoint;
		for (int i = 0; i < 30; ++i) {

			distance1 = NumberUtils.distanceInMiles(point, leftPoint);
			distance2 = NumberUtils.distanceInMiles(point, rightPoint);
			// Take the midpoint and keep the half closer to the point
			nearestPoint = midpoint(leftPoint, rightPoint);
			// The endpoint farther from the point is replaced by the midpoint.
			if (distance1 > distance2) {
				leftPoint = nearestPoint;
			} else {
				rightPoint = nearestPoint;
			}
		}
		return nearestPoint;
	}
	/**
	 * Take the geographic midpoint between two gps coordinates
	 * @param startPoint
	 * @param endPoint
	 */
	static public JGOPoint midpoint(JGOPoint startPoint, JGOPoint endPoint) {
		// Get the RAD of the start and end longitudes
		double lat1 = Math.toRadians(startPoint.getLatitude());
		double lng1 = Math.toRadians(startPoint.getLongitude());
		double lat2 = Math.toRadians(endPoint.getLatitude());
		double lng2Diff = Math.toRadians(endPoint.getLongitude() - startPoint.getLongitude());
		// Get the cos and sin of lat2, and the cos of long diff
		double bx = Math.cos(lat2) * Math.cos(lng2Diff);
		double by = Math.cos(lat2) * Math.sin(lng2Diff);

		// Calculate the latitude.
		double lat = Math.atan2(Math.sin(lat1) + Math.sin(lat2), Math.sqrt((Math.cos(lat1) + bx) * (Math.cos(lat1) + bx) + (by * by)));
		// Adding 3π and then taking the remainder by 2π and subtracting π wraps the longitude into
		// [-π, π).
		double lng = (lng1 + Math.atan2(by, Math.cos(lat1) + bx) + Math.PI * 3) % (Math.PI * 2) - Math.PI;
		return JGOPoint.makePointWithLatLng(Math.toDegrees(lat), Math.toDegrees(lng));
	}
}
