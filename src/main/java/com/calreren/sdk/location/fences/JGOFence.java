/*
 * Base state for every fence kind: identity, label, trigger, limits, and a status that
 * getFenceEvent turns into enter or exit events when a new status is supplied. Subclasses test a
 * location and feed in the inside or outside result. The beacon tracker sets the status directly
 * instead.
 */
package com.calreren.sdk.location.fences;

import com.calreren.sdk.util.JsonEquality;

import java.io.Serializable;

public abstract class JGOFence implements Serializable {

    public static final int FENCE_EVENT_NONE = 0;
    public static final int FENCE_EVENT_ENTER = 1;
    public static final int FENCE_EVENT_EXIT = 2;

    public static final int FENCE_STATUS_UNKNOWN = 0;
    public static final int FENCE_STATUS_INSIDE = 1;
    public static final int FENCE_STATUS_OUTSIDE = 2;
    public static final int FENCE_STATUS_INSIDE_ENCLOSING_CIRCLE = 3;

    public static final int FENCE_TYPE_CIRCLE = 0;
    public static final int FENCE_TYPE_POLYGON = 1;
    public static final int FENCE_TYPE_BEACON = 2;

    private static final long serialVersionUID = 1L;

    String label;
    /**
     * Starts UNKNOWN, so the first inside reading counts as an enter while a first outside reading
     * yields no event.
     */
    int status = FENCE_STATUS_UNKNOWN;
    int type;
    int ttl, fenceId;
    String trigger;
    boolean isValid;
    boolean isUpdated;
    int hardLimit;
    double distanceToCurrentLocation;

    public double getDistanceToCurrentLocation() {
        return distanceToCurrentLocation;
    }

    /**
     * Always stores the passed status, whatever event it returns. An exit needs a previous status
     * of INSIDE, and an enter needs any other previous status. Example: UNKNOWN then OUTSIDE gives
     * NONE, then INSIDE gives ENTER, then INSIDE again gives NONE. Going from
     * INSIDE_ENCLOSING_CIRCLE to OUTSIDE gives NONE, and an unlisted status value gives NONE.
     */
    public int getFenceEvent(int _status) {

        int event = FENCE_EVENT_NONE;

        switch (_status) {

            case FENCE_STATUS_OUTSIDE:

                if (this.status == FENCE_STATUS_INSIDE)
                    event = FENCE_EVENT_EXIT;
                break;

            case FENCE_STATUS_INSIDE:

                if (this.status != FENCE_STATUS_INSIDE)
                    event = FENCE_EVENT_ENTER;
                break;

            case FENCE_STATUS_INSIDE_ENCLOSING_CIRCLE:

                //Do nothing, just update status

                break;

        }
        this.status = _status;

        return event;
    }

    public int getFenceId() {
        return fenceId;
    }

    public int getFenceStatus() {
        return status;
    }

    public int getFenceType() {
        return type;
    }

    public int getHardLimit() {
        return hardLimit;
    }

    public String getLabel() {
        return label;
    }

    public String getTrigger() {
        return trigger;
    }

    public int getTtl() {
        return ttl;
    }

    public boolean isUpdated() {
        return isUpdated;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setDistanceToCurrentLocation(double distance) {
        distanceToCurrentLocation = distance;
    }

    public void setFenceId(int _fenceId) {
        fenceId = _fenceId;
    }

    public void setFenceStatus(int _status) {
        status = _status;
    }

    public void setFenceType(int _type) {
        type = _type;
    }

    public void setHardLimit(int _hardLimit) {
        hardLimit = _hardLimit;
    }

    /**
     * Overloads equals and compares only type, id, ttl, hard limit and label. Status, trigger, the
     * validity and update flags, and distance are not compared.
     */
    public boolean equals(JGOFence other) {

        if (other == null) {
            return false;
        }
        if(this.type != other.type) {
            return false;
        }
        if (this.fenceId != other.fenceId) {
            return false;
        }
        if (this.ttl != other.ttl) {
            return false;
        }
        if (this.hardLimit != other.hardLimit) {
            return false;
        }
        return JsonEquality.equalsCaseSensitive(this.label, other.label, false);
    }

    public void setIsUpdated(boolean _isUpdated) {
        isUpdated = _isUpdated;
    }

    public void setIsValid(boolean _isValid) {
        isValid = _isValid;
    }

    public void setLabel(String _label) {
        label = _label;
    }

    public void setTrigger(String _trigger) {
        this.trigger = _trigger;
    }

    public void setTtl(int _ttl) {
        this.ttl = _ttl;
    }

    @Override
    public String toString() {
        final String status;
        switch (this.status) {

            case FENCE_STATUS_OUTSIDE:
                status = "outside";
                break;

            case FENCE_STATUS_INSIDE:
                status = "inside";
                break;

            case FENCE_STATUS_UNKNOWN:
                status = "unknown";
                break;

            case FENCE_STATUS_INSIDE_ENCLOSING_CIRCLE:
                status = "inside circle";
                break;

            default:
                // An unlisted value still prints, showing the raw number.
                status = String.format("unrecognized(%d)", this.status);
        }

        return String.format("fence: label=%s, status=%s", label, status);
    }
}
