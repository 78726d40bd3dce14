/*
 * Immutable value that wraps one permission request code. Equality, hash and string form all
 * depend on that int alone.
 */
package com.calreren.sdk.ui.activity;

public final class ActivityPermissionResult {
    private final int requestCode;

    public final int getRequestCode() {
        return this.requestCode;
    }

    public ActivityPermissionResult(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    public int hashCode() {
        // Using the code as the hash gives equal objects equal hashes, because equals compares
        // only the code.
        return this.requestCode;
    }

    @Override
    public String toString() {
        return "ActivityPermissionResult(requestCode=" + this.requestCode + ")";
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof ActivityPermissionResult) && this.requestCode == ((ActivityPermissionResult) obj).requestCode;
        } else {
            return true;
        }
    }
}
