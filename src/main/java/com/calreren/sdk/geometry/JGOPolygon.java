package com.calreren.sdk.geometry;

import com.calreren.sdk.util.NumberUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Polygon whose points get UTM coordinates in the zone of the first point added.
 */
public class JGOPolygon implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Transient, so it is rebuilt in readObject after deserialization.
	 */
	transient UtmConverter utmInst;
	boolean isUtmInited;

	JGOCircle smallestEnclosingCircle;
	final ArrayList<JGOPoint> points = new ArrayList<JGOPoint>();;

	/**
	 * Smallest circle through p that also holds every point in the list, grown one point at a
	 * time.
	 */
	private JGOCircle enclosingCircleWithPoint(JGOPoint p, List<JGOPoint> points) {
		JGOCircle c = JGOCircle.makeCircleWith1Point(p);
		int size = points.size();
		for (int i = 0; i < size; i++) {
			JGOPoint point = points.get(i);
			if (!c.containsByUtm(point)) {
				// While c holds only p, the first outside point gives the two-point circle
				// directly.
				if (c.radius == 0)  {
					c = JGOCircle.makeCircleWith2Points(p, point);
				} else {
					// Only the earlier points need rechecking; the new circle passes through both
					// p and this point.
					c = enclosingCircleWithTwoPoints(p, point, points.subList(0, i));
				}
			}
		}
		return c;
	}
	public JGOPolygon() {
		this.isUtmInited = false;
		this.utmInst = new UtmConverter();
	}
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		this.utmInst = new UtmConverter();
		if (this.isUtmInited && !this.points.isEmpty()) {
			JGOPoint first = this.points.get(0);
			this.utmInst.initZone(first.latitude, first.longitude);
		}
	}
	public JGOPolygon(ArrayList<JGOPoint> points) {
		this();
		for (JGOPoint point: points) {
			this.addPoint(point);
		}
	}
	public void addPoint(JGOPoint p) {
		// The zone is fixed by the first point. Later points are projected with that central
		// meridian even if they lie in another zone.
		if (!this.isUtmInited) {
			this.isUtmInited = true;
			this.utmInst.initZone(p.latitude, p.longitude);
		}
		this.utmInst.latLngToUtm(p.latitude, p.longitude);
		// Mutates the caller's point object, which is then stored by reference.
		p.setXY(this.utmInst.getEasting(), this.utmInst.getNorthing());
		this.points.add(p);
	}

	/**
	 * Algorithm for calculation of the Smallest Enclosing Circle. 
	 * (Also known as the Minimum Circle Problem or Minimum Bounding Circle.)
	 * It is implemented in UTM coordinates.
	 */
	public void constructEnclosingCircle() {
		if (this.points.size() == 0) {
			return;
		}
		// Incremental smallest enclosing circle. It runs in expected linear time only if the input
		// order is random, and this order is not shuffled.
		List<JGOPoint> points = new ArrayList<JGOPoint>(this.points);
		final int n = points.size();
		JGOCircle mc = null;
		for (int i = 0; i < n; ++i) {
			JGOPoint p = points.get(i);
			if (mc == null || !mc.containsByUtm(p)) {
				mc = enclosingCircleWithPoint(p, points.subList(0, i));
			}
		}
		this.smallestEnclosingCircle = mc;
		if (this.smallestEnclosingCircle != null) {
			// Fills in the center's latitude and longitude so that meter-based checks and equals
			// work on it.
			this.smallestEnclosingCircle.center.reverseUtm(this.utmInst);
		}
	}
	/**
	 * Point-in-polygon inclusion test by non-zero winding number counting
	 * 
	 * Input:   P = a point,
	 *          V[] = vertex points of a polygon V[n+1] with V[n] = V[0]
	 * Return:  true when the winding number is non-zero, false when P is outside
	 *          (or the polygon has fewer than three points)
	 */
	public boolean contains(JGOPoint p) {
		if (this.points.size() < 3) {
			// only point or line
			return false;
		}
		List<JGOPoint> v = new ArrayList<JGOPoint>(this.points);
		v.add(v.get(0));
		// Latitude is used as x and longitude as y. Edges are straight lines in degrees, not UTM.
		double x = p.getLatitude();
		double y = p.getLongitude();
		int wn = 0;    // the  winding number counter

		// loop through all edges of the polygon
		int n = v.size() - 1;
		for (int i = 0; i < n; i++) {   // edge from V[i]  to V[i+1]

			JGOPoint point1 = v.get(i);
			JGOPoint point2 = v.get(i + 1);

			// The half-open test, <= at the start and > at the end, counts a vertex lying on the
			// ray only once.
			if (point1.getLatitude() <= x) {          // start y <= P.y
				if (point2.getLatitude() > x)
					// an upward crossing
					if (NumberUtils.orientation(point1.getLatitude(), point1.getLongitude(),
							point2.getLatitude(), point2.getLongitude(),
							x, y) > 0)
					// P left of edge
					++wn;            // have a valid up intersect
			} else {                      // start y > P.y (no test needed)
				if (point2.getLatitude() <= x)
					// a downward crossing
					if (NumberUtils.orientation(point1.getLatitude(), point1.getLongitude(),
							point2.getLatitude(), point2.getLongitude(),
							x, y) < 0) {
						// P right of edge
						--wn;            // have a valid down intersect
					}
			}
		}
		if (wn != 0) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		JGOPolygon p = null;
		if (!(o instanceof JGOPolygon)) {
			return false;
		} else {
			p = (JGOPolygon) o;
			if (this.points.size() != p.points.size()) {
				return false;
			}
			int thisSize = this.points.size();
			JGOPoint other;
			JGOPoint thisPoint;
			for (int i = 0; i < thisSize; i++) {
				thisPoint = this.points.get(i);
				other = p.points.get(i);
				if (!thisPoint.equals(other)) {
					return false;
				}
			}
			return true;
		}
		
	}
	public ArrayList<JGOPoint> getPoints() {
		return points;
	}

	public JGOCircle getSmallestEnclosingCircle() {
		return smallestEnclosingCircle;
	}
	
	/**
	 * Smallest circle with p1 and p2 on its edge that holds the given points.
	 */
	private JGOCircle enclosingCircleWithTwoPoints(JGOPoint p1, JGOPoint p2, List<JGOPoint> points) {
		JGOCircle c = JGOCircle.makeCircleWith2Points(p1, p2);
		if (c.containsByUtm(points)) {
			return c;
		}
		JGOCircle left = null;
		JGOCircle right = null;
		// for each point check which side it is
		for (JGOPoint p: points) {
			// which side does it fall?
			JGOPoint line = p2.subtract(p1);
			double crossProduct = line.cross(p.subtract(p1));
			JGOCircle circle = JGOCircle.makeCircleWith3Points(p1, p2, p);
			// Collinear points produce no circumcircle; they fall inside the diameter circle or
			// are skipped.
			if (circle == null) {
				continue;
			}
			// Keep the circle whose center lies farthest out on each side of the line.
			if (crossProduct > 0 && (left == null || line.cross(circle.center.subtract(p1)) > line.cross(left.center.subtract(p1)))) {
				left = circle;
			} else if (crossProduct < 0 && (right == null || line.cross(circle.center.subtract(p1)) < line.cross(right.center.subtract(p1)))) {
				right = circle;
			}
		}
		// With candidates on both sides, the larger one is taken. This returns null only when both
		// sides are empty.
		if (left == null || (right != null && left.radius > right.radius)) {
			return right;
		} else {
			return left;
		}
	}
}
