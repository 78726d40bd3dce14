/*
 * On application creation, registers three environment variables for the IGT connection manager
 * and stores each on it: status (string, starting INACTIVE), slots (object, starting null) and
 * multimode (boolean, starting false). It then asks the manager to refresh from the connection
 * status.
 */
package com.calreren.sdk.integration.igt;

import com.calreren.sdk.integration.igt.IGTConnection.Companion.Status;

import com.calreren.sdk.box.JGOVariable;
import com.calreren.sdk.infra.LifecycleComponent;

public final class IGTStatusInitializer extends LifecycleComponent {
    final IGTConnectionManager owner;

    IGTStatusInitializer(IGTConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public void handleApplicationCreated() {
        IGTConnectionManager owner = this.owner;
        owner.setEnvStatus(owner.getEnvironment()
                .defineVariable(
                        "igt_status",
                        JGOVariable.VariableValueType.STRING,
                        Status.INACTIVE.toString())
        );

        owner = this.owner;
        owner.setEnvSlots(owner.getEnvironment()
                .defineVariable("igt_slots", JGOVariable.VariableValueType.OBJECT, null)
        );

        owner = this.owner;
        owner.setEnvMultimode(owner.getEnvironment()
                .defineVariable("igt_multimode", JGOVariable.VariableValueType.BOOLEAN, false)
        );

        // Besides being defined with false, the multimode variable's last value is also set to
        // false here.
        this.owner.getEnvMultimode().setLastValue(false);
        // Called last, once the status, slots and multimode variables have all been stored on the
        // manager.
        this.owner.onConnectionStatusUpdate();
    }
}
