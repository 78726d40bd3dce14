/*
 * Runs once as a TimerTask and acts only if the connection attempt is still in the CONNECTING
 * state when it fires; otherwise the connection and its status are left alone.
 */
package com.calreren.sdk.integration.igt;

import com.calreren.sdk.integration.igt.IGTConnection.Companion.ConnectionState;
import com.calreren.sdk.integration.igt.IGTConnection.Companion.Status;

import java.util.TimerTask;

/**
 * Times out a connection attempt that is still `CONNECTING`: disconnects and reports an error.
 */
public final class IGTConnectionTimeoutTask extends TimerTask {
    final IGTConnection connection;

    IGTConnectionTimeoutTask(IGTConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        IGTConnection connection = this.connection;
        // Synchronizing on the connection-state object makes the CONNECTING check, the disconnect
        // and the status change one step with respect to other code that locks the same object.
        synchronized (connection.getConnectionState()) {
            if (this.connection.getConnectionState().get() == ConnectionState.CONNECTING) {
                this.connection.disconnect();
                // The status is set to ERROR after the disconnect, so the error status is the one
                // left in place.
                this.connection.setStatus(Status.ERROR);
            }
        }
    }
}
