package com.calreren.sdk.geometry;

import com.calreren.sdk.util.JsonEquality;
import com.calreren.sdk.util.NumberUtils;

import java.io.Serializable;
import java.util.Collection;

/**
 * Circle with a center point and a radius; the two containment tests use different units, UTM for
 * containsByUtm and meters for contains.
 */
public class JGOCircle implements Serializable {


	private static final long serialVersionUID = 1L;
	public JGOPoint center;
	public double radius;

	/**
	 * Slack added to the radius in containsByUtm, so floating-point error does not push a point on
	 * the edge outside.
	 */
	private static double tolerance = 0.000000000001;

	public JGOCircle (JGOPoint center, double radius) {
		this.center = center;
		this.radius = radius;
	}
	/**
	 * Makes a circle which only consists of one point (center).
	 */
	public static JGOCircle makeCircleWith1Point(JGOPoint p1) {
		return new JGOCircle(p1, 0);
	}

	/**
	 * Makes a circle with having the two given points on its diameter.
	 */
	public static JGOCircle makeCircleWith2Points(JGOPoint p1, JGOPoint p2) {
		// The midpoint in UTM becomes the center. Only x and y are set, so its latitude and
		// longitude stay 0 until they are converted back.
		JGOPoint center  = JGOPoint.makePointWithUtm((p1.x +p2.x) /2, (p1.y+p2.y)/2);
		double radius = p1.distanceToPointUTM(p2)/ 2;
		return new  JGOCircle(center, radius);
	}
	/**
	 * Calculates the circle which passes through the three points.
	 * Returns null if the points are collinear.
	 */
	public static JGOCircle makeCircleWith3Points(JGOPoint p1, JGOPoint p2, JGOPoint p3) {
		// Points are compared by latitude and longitude, not UTM. Two equal points collapse to the
		// circle with the other two on its diameter.
		if (p1.equals(p2)) {
			return makeCircleWith2Points(p1, p3);
		}
		if (p1.equals(p3)) {
			return makeCircleWith2Points(p1, p2);
		}
		if (p2.equals(p3)) {
			return makeCircleWith2Points(p1, p2);
		}

		// This is twice the signed area of the triangle, doubled again. Zero means the points lie
		// on one line and there is no circumcircle.
		double denominator = p1.x * (p2.y - p3.y) +p2.x * (p3.y - p1.y) + p3.x * (p1.y - p2.y) ;
		denominator *= 2;

		if (denominator == 0) {
			//Collinear points are on the same line 
			return null;
		}
		// Circumcenter from the squared norms of the points. For example, (0,0), (2,0) and (0,2)
		// give denominator 8 and center (1,1).
		double constantX = (p1.norm() * (p2.y - p3.y) + p2.norm() * (p3.y - p1.y) + p3.norm() * (p1.y - p2.y) ) / denominator;
		double constantY = (p1.norm() * (p3.x - p2.x) + p2.norm() * (p1.x - p3.x) + p3.norm() * (p2.x - p1.x) ) / denominator;
		JGOPoint center = JGOPoint.makePointWithUtm(constantX, constantY);
		double radius = center.distanceToPointUTM(p1);
		return new JGOCircle(center, radius);
	}
	/**
	 * Returns true if point is inside the circle or on its edge.
	 * This way also points placed on the edge are counted to be inside
	 * the circle. This definition is needed so that the minidisc itself
	 * is returned when all points are on the edge of the minidisc.
	 * 
	 * @param p (in UTM)
	 */
		public boolean containsByUtm(JGOPoint p) {
			double dist = center.distanceToPointUTM(p);
			return dist <= radius + tolerance;
		}
	/**
	 * Returns true if point is strictly inside the circle, measuring the
	 * distance from the center in meters.
	 * 
	 * point p is not within the circle if the distance from the center
	 * of the circle to the point p is exactly the same as the radius of
	 * the circle. 
	 */
	public boolean contains(JGOPoint p) {
		// Uses the latitude and longitude of both points, so radius must be in meters here.
		double dist = NumberUtils.distanceInMeters(this.center, p);
		return dist < this.radius;
	}
	public boolean containsByUtm(Collection<JGOPoint> points) {
		for (JGOPoint p: points) {
			if (!this.containsByUtm(p)) {
				return false;
			}
		}
		return true;
	}
	
	public boolean contains(Collection<JGOPoint> points) {
		for (JGOPoint p: points) {
			if (!this.contains(p)) {
				return false;
			}
		}
		return true;
	}
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (!(o instanceof JGOCircle)) {
			return false;
		}
		// Depends on JGOPoint.equals, which compares only latitude and longitude, so the centers
		// must have been converted back from UTM first.
		if (!this.center.equals(((JGOCircle) o).center)) {
			return false;
		}
		if (!JsonEquality.nearlyEqual(this.radius, ((JGOCircle) o).radius)) {
			return false;
		}
		return true;
	}
	public JGOPoint getCenter() {
		return this.center;
	}
	

	public double getRadius() {
		return radius;
	}
	@Override
	public String toString() {
		return super.toString();
	}
}
