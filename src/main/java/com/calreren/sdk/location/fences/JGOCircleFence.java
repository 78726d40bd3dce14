/*
 * A circular fence that turns a latitude and longitude into an enter, exit or no event. It tests
 * the point against its circle and passes the result through JGOFence.getFenceEvent, which also
 * records the new status.
 */
package com.calreren.sdk.location.fences;

import com.calreren.sdk.geometry.JGOCircle;
import com.calreren.sdk.geometry.JGOPoint;

public class JGOCircleFence extends JGOFence {

    private static final long serialVersionUID = 1L;

    JGOCircle circle;

    public JGOCircleFence(JGOCircle _circle) {
        super();
        circle = _circle;
    }

    public boolean equals(JGOCircleFence other) {
        // Overloads equals rather than overriding it. A null circle matches only another null
        // circle.
        return super.equals(other)
                && (circle == null ? other.getCircle() == null : circle.equals(other.getCircle()));
    }

    public JGOCircle getCircle() {
        return circle;
    }

    public int getFenceEventForLocation(double lat, double lng) {
        // Without a circle it reports an exit and leaves the stored status unchanged.
        if (circle == null) {
            return JGOFence.FENCE_EVENT_EXIT;
        }
        final boolean isInsideFence = circle.contains(JGOPoint.makePointWithLatLng(lat, lng));
        return super.getFenceEvent(isInsideFence ? JGOFence.FENCE_STATUS_INSIDE : JGOFence.FENCE_STATUS_OUTSIDE);
    }

}
