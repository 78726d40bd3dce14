package com.calreren.sdk.geometry;

/**
 * Transverse Mercator converter. Results are kept in fields, so one instance must not be shared
 * across threads.
 */
public class UtmConverter {
	private double degToRad;

	private double latitude;
	private double longitude;
	private double northing;
	private double easting;

	// Ellipsoid model constants
	private double semiMajorAxis;
	private double semiMinorAxis;
	private double eccentricitySq;
	private double secondEccentricity;
	private double meridianTermA, meridianTermB, meridianTermC, meridianTermD; // meridian arc
																				// coefficients
	private double centralMeridian;
	private double scaleFactor;

	private double meridianArcLength(double phi) {
		// Meridional arc from equator
		return meridianTermA * phi + meridianTermB * Math.sin(2 * phi) + meridianTermC * Math.sin(4 * phi)
				+ meridianTermD * Math.sin(phi * 6);
	}

	private double footpointLatitude(double arc) {
		// Calculate the Footprint Latitude
		double phi1 = arc / (meridianTermA * scaleFactor);
		// First guess at the footpoint latitude. Each loop step then adds the arc error divided by
		// meridianTermA.
		double correction = 0.375 * eccentricitySq + 0.1875 * eccentricitySq * eccentricitySq + Math.sin(2.0 * phi1);
		phi1 = phi1 + (correction + 0.08203125 * eccentricitySq * eccentricitySq * Math.sin(4.0 * phi1));
		// refine by successive approximation until within one meter or after 11 steps
		int count = 0;
		double error;
		do {
			error = arc - scaleFactor * meridianArcLength(phi1);
			phi1 = phi1 + error / meridianTermA;
		} while (++count <= 10 && Math.abs(error) > 1.0);

		return (phi1);
	}

	private void initEllipsoid() {

		degToRad = 0.01745329238474369;
		// Major and minor radii of ellipsoid of revolution
		semiMajorAxis = 6378206.0;
		semiMinorAxis = 6356584.0;

		// eccentricitySq = (a*a-b*b)/(a*a) where a is major and b is minor
		eccentricitySq = (semiMajorAxis * semiMajorAxis - semiMinorAxis * semiMinorAxis)
				/ (semiMajorAxis * semiMajorAxis);
		// The cast to float cuts the precision of this term to single precision.
		secondEccentricity = (float) ((Math.sqrt(semiMajorAxis * semiMajorAxis - semiMinorAxis * semiMinorAxis))
				/ semiMinorAxis);
		scaleFactor = 0.9995999932289124;

		// Calculate the Meridian Arc length coefficients
		double n = semiMajorAxis * (1.0 - eccentricitySq);
		double ecc2 = eccentricitySq * eccentricitySq;
		double ecc3 = ecc2 * eccentricitySq;
		double ecc4 = ecc3 * eccentricitySq;
		meridianTermA = n * (3.0 / 4.0 * eccentricitySq + 1.0 + 45.0 / 64.0 * ecc2
				+ 175.0 / 256.0 * ecc3 + 11025.0 / 16384.0 * ecc4);
		meridianTermB = n / -2.0 * (3.0 / 4.0 * eccentricitySq + 15.0 / 16.0 * ecc2
				+ 525.0 / 512.0 * ecc3 + 2205.0 / 2048.0 * ecc4);
		meridianTermC = n / 4.0 * (15.0 / 64.0 * ecc2 + 105.0 / 256.0 * ecc3 + 2205.0 / 4096.0 * ecc4);
		meridianTermD = n / -6.0 * (35.0 / 512.0 * ecc3 + 315.0 / 2048.0 * ecc4);
	}

	/**
	 * Set instance variables "latitude" and "longitude" from UTM easting and northing
	 * @param easting
	 * @param northing
	 */
	public void utmToLatLng(double easting, double northing) {

		// There is no false northing here. The value is used as the meridian arc directly, so
		// southern hemisphere values come out negative.
		double phif = footpointLatitude(northing);

		double sinpf = Math.sin(phif), cospf = Math.cos(phif), tanpf = sinpf / cospf;
		double ep2 = secondEccentricity * secondEccentricity * cospf * cospf;
		double vv2 = semiMajorAxis / Math.sqrt(1.0 - eccentricitySq * sinpf * sinpf);
		double xx = (easting - 500000.0) / scaleFactor / vv2;
		double v1pow2 = ep2 + 1.0;

		double latTerm6 = 90.0 * tanpf * tanpf + 61.0 + 298.0 * ep2 + Math.pow(tanpf, 4.0) * 45.0;
		double ep2Sq3 = ep2 * 3.0 * ep2;
		double lngTerm5 = (5.0 - ep2 * 2.0 + 28.0 * tanpf * tanpf - ep2Sq3
				+ 8.0 * secondEccentricity * secondEccentricity + Math.pow(tanpf, 4.0) * 24.0) / 120.0 / cospf;

		// Calculate the latitude and longitude
		double latitudeInRad = phif - tanpf / 2.0 * v1pow2 * xx * xx
				+ tanpf / 24.0 * v1pow2 * (tanpf * 3.0 * tanpf + 5.0 + 10.0 * ep2 - ep2 * 4.0 * ep2
						- 9.0 * secondEccentricity * secondEccentricity) * Math.pow(xx, 4.0)
				- tanpf / 720.0 * v1pow2 * (latTerm6 - 252.0 * secondEccentricity * secondEccentricity - ep2Sq3)
						* Math.pow(xx, 6.0);
		double lngInRad = centralMeridian - 1.0 / cospf * xx
				+ (tanpf * 2.0 * tanpf + 1.0 + ep2) / 6.0 / cospf * Math.pow(xx, 3.0)
				- lngTerm5 * Math.pow(xx, 5.0);
		this.latitude = latitudeInRad / degToRad;
		this.longitude = lngInRad / degToRad;
	}
	
	public double getNorthing() {
		return this.northing;
	}

	/**
	 * Initialize the UTM zone of respective coordinate
	 * @param latitude
	 * @param longitude
	 */
	public void initZone(double latitude, double longitude) {
		initEllipsoid();
		// Compute the UTM Zone from the longitude
		int zone = (int) ((180 - longitude) / 6.0) + 1;

		// Calculate the central meridian of the UTM zone
		centralMeridian = (((183.0F - zone * 6.0F)) * degToRad);
	}
	/**
	 * Set instance variables "easting" and "northing"
	 * @param latitude
	 * @param longitude
	 */
	public void latLngToUtm(double latitude, double longitude) {
		double phi = latitude * degToRad;
		// Central meridian minus longitude. The sign is reversed from the usual order, and
		// utmToLatLng matches it.
		double lambda = centralMeridian - degToRad * longitude;

		// Calculate Derived Values
		double s = Math.sin(phi);
		double c = Math.cos(phi);
		double ct = s / c;
		double ep2 = secondEccentricity * secondEccentricity * c * c;
		double M = semiMajorAxis / Math.sqrt(1.0 - eccentricitySq * s * s);
		double T = ct * ct;
		double arc = meridianArcLength(phi);

		// Substitution values
		double l1 = 5.0 - 18.0 * ct * ct + Math.pow(ct, 4.0) + 72.0 * ep2
				- secondEccentricity * 58.0 * secondEccentricity;
		double c1 = 61.0 - 58.0 * ct * ct + Math.pow(ct, 4.0) + ep2 * 600.0
				- 330.0 * secondEccentricity * secondEccentricity;

		// Calculate UTM Values
		double x, y;
		x = M * c * lambda + Math.pow(c, 3.0) * M / 6.0 * (1.0 - T + ep2) * Math.pow(lambda, 3.0)
				+ Math.pow(c, 5.0) * M / 120.0 * l1 * Math.pow(lambda, 5.0);

		// Easting offset
		x = scaleFactor * x + 500000.0;
		this.easting = x;

		y = arc + M / 2.0 * s * c * lambda * lambda
				+ M / 24.0 * s * Math.pow(c, 3.0) * (5.0 - T + 9.0 * ep2 + ep2 * 4.0 * ep2) * Math.pow(lambda, 4.0)
				+ M / 720.0 * s * Math.pow(c, 5.0) * c1 * Math.pow(lambda, 6.0);

		y = y * scaleFactor;
		this.northing = y;
	}

	public double getEasting() {
		return this.easting;
	}

	public double getLatitude() {
		return this.latitude;
	}

	public double getLongitude() {
		return this.longitude;
	}
}
