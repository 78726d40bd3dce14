/*
 * A polygon-shaped fence. A location check tests the point against the polygon and hands the
 * inside or outside status to JGOFence.getFenceEvent.
 */
package com.calreren.sdk.location.fences;

import com.calreren.sdk.geometry.JGOPoint;
import com.calreren.sdk.geometry.JGOPolygon;

public class JGOPolygonFence extends JGOFence {

    private static final long serialVersionUID = 1L;

    JGOPolygon polygon;

    public boolean equals(JGOPolygonFence other) {
        return super.equals(other) && polygon.equals(other.polygon);
    }

    public int getFenceEventForLocation(double lat, double lng) {
        // A missing polygon yields an exit event without updating the stored status.
        if (polygon == null) {
            return JGOFence.FENCE_EVENT_EXIT;
        }
        return super.getFenceEvent(polygon.contains(JGOPoint.makePointWithLatLng(lat, lng)) ? JGOFence.FENCE_STATUS_INSIDE : JGOFence.FENCE_STATUS_OUTSIDE);
    }

    public JGOPolygon getPolygon() {
        return polygon;
    }

    public void setPolygon(JGOPolygon polygon) {
        this.polygon = polygon;
    }
}
