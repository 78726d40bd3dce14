/*
 * A fence for one beacon, identified by uuid, major and minor and carrying a map position. Its
 * generated identifier keys the pending-task map in BeaconFenceTracker, while the bare uuid serves
 * as the region identifier.
 */
package com.calreren.sdk.location.beacons;

import com.calreren.sdk.geometry.JGOPoint;
import com.calreren.sdk.location.fences.JGOFence;
import com.calreren.sdk.util.JsonEquality;

import java.io.Serializable;
import java.util.Locale;

public class JGOBeacon extends JGOFence implements Serializable {

    private static final long serialVersionUID = 1L;

    String uuid;
    JGOPoint position;
    int major;
    int minor;

    /**
     * Generate a unique identifier for a beacon, lowercase only
     *
     * @return identifier built from uuid, major and minor
     */
    public static String generateBeaconIdentifier(String uuid, int major, int minor) {
        // The numbers are joined with no separator and only the uuid is lowercased: uuid "AB",
        // major 5 and minor 7 give "ab57". A null uuid leaves only the digits.
        return String.format(Locale.US, "%s%d%d", uuid != null ? uuid.toLowerCase() : "", major, minor);
    }

    public JGOBeacon() { }

    public void destroy() {
        uuid = null;
        if (position != null) {
            position = null;
        }
    }

    public void dump() {

    }

    /**
     * Overloads equals rather than overriding it, so collections that rely on Object.equals do not
     * call it. The fence fields inherited from JGOFence are not compared.
     */
    public boolean equals(JGOBeacon other) {
        if (other == null) {
            return false;
        }
        return  major == other.major &&
                minor == other.minor &&
                JsonEquality.equalsCaseSensitive(uuid, other.uuid, false) &&
                position.equals(other.position);
    }

    public String getBeaconRegionIdentifier() {
        return uuid;
    }

    public String getJgoBeaconIdentifier() {
        return generateBeaconIdentifier(uuid, major, minor);
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public JGOPoint getPosition() {
        return position;
    }

    public String getUuid() {
        return uuid;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public void setPosition(JGOPoint position) {
        this.position = position;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setPosition(double lat, double lng) {
        position = JGOPoint.makePointWithLatLng(lat, lng);
    }

}
