/*
 * Contract for objects that report through isActive whether they are currently active.
 */
package com.calreren.sdk.refresh;

public interface Activatable {
    boolean isActive();
}
