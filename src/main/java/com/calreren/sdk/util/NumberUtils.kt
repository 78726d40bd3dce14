package com.calreren.sdk.util

import com.calreren.sdk.geometry.JGOPoint
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object NumberUtils {
    @JvmStatic
    fun Double.isNotNaN(): Boolean = !isNaN()

    /** A value is set unless it is the MIN_VALUE (Int) or NaN (Double) that marks "none". */
    @JvmStatic
    fun isValid(value: Int): Boolean = value.isNotMinValue()

    @JvmStatic
    fun isValid(value: Double): Boolean = value.isNotNaN()

    @JvmStatic
    fun isSet(value: Int): Boolean = isValid(value)

    @JvmStatic
    fun isValidNumber(value: Double): Boolean = isValid(value)

    /** A dimension is valid when it is set and not negative. */
    @JvmStatic
    fun isValidDimension(value: Int): Boolean = isValid(value) && value >= 0

    @JvmStatic
    fun isValidDimension(value: Double): Boolean = isValid(value) && value >= 0.0

    private var metersPerMile = 1609.34
    private var milesPerMeter = 0.000621371
    private var earthRadiusMiles = 3958.75

    @JvmStatic
    fun Double.toMiles() = this * milesPerMeter

    @JvmStatic
    fun distanceInMeters(pointA: JGOPoint, pointB: JGOPoint): Double = distanceInMiles(pointA, pointB) * metersPerMile

    @JvmStatic
    fun distanceInMiles(pointA: JGOPoint, pointB: JGOPoint): Double {
        // Haversine formula over the latitude and longitude differences, converted to radians.
        val lat = Math.toRadians(pointB.latitude - pointA.latitude)
        val lon = Math.toRadians(pointB.longitude - pointA.longitude)

        val havLat = sin(lat / 2.0).pow(2.0)
        val havLon = sin(lon / 2.0).pow(2.0)

        val haversine = havLat + cos(Math.toRadians(pointA.latitude)) * cos(Math.toRadians(pointB.latitude)) * havLon

        // Central angle times earth radius, so one degree of latitude is about 3958.75 × π / 180 ≈
        // 69.1 miles.
        return earthRadiusMiles * (2.0 * atan2(sqrt(haversine), sqrt(1.0 - haversine)))
    }

    // Determine the orientation of 3 vertices
    // returns  1 if points are clockwise (y axis pointing up),
    // returns -1 if points are counterclockwise,
    // returns  0 if points are colinear
    @JvmStatic
    fun orientation(x1: Double, y1: Double, x2: Double, y2: Double, x3: Double, y3: Double): Int =
        ((y2 - y1) * (x3 - x1) - (y3 - y1) * (x2 - x1)).compareTo(0.0)

    @JvmStatic
    fun Int.isNotMinValue(): Boolean = this != Int.MIN_VALUE
}
