/*
 * On application creation, defines the string variable "keypr_status" in the supplied variable
 * store, set to the inactive status, and stores the resulting variable on the Keypr integration.
 */
package com.calreren.sdk.integration.keypr;

import com.calreren.sdk.box.BoxEnvironment;
import com.calreren.sdk.box.JGOVariable;
import com.calreren.sdk.infra.LifecycleComponent;

public final class KeyprStatusInitializer extends LifecycleComponent {
    final JGOKeypr keypr;
    final BoxEnvironment variableStore;

    KeyprStatusInitializer(JGOKeypr keypr, BoxEnvironment variableStore) {
        this.keypr = keypr;
        this.variableStore = variableStore;
    }

    @Override
    public void handleApplicationCreated() {
        // The variable store comes from the constructor, not from the integration as in the
        // OpenKey and IGT initializers.
        this.keypr.setEnvStatus(this.variableStore.defineVariable("keypr_status", JGOVariable.VariableValueType.STRING, JGOKeypr.StatusVariableValue.inactive.toString()));
    }
}
