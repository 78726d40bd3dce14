/*
 * On application creation, defines the string variable "openkey_status" in the OpenKey
 * integration's environment with the inactive status value, and stores the resulting variable on
 * that integration.
 */
package com.calreren.sdk.integration;

import com.calreren.sdk.box.JGOVariable;
import com.calreren.sdk.infra.LifecycleComponent;

public final class OpenKeyStatusInitializer extends LifecycleComponent {
    final JGOOpenKey openKey;

    OpenKeyStatusInitializer(JGOOpenKey openKey) {
        this.openKey = openKey;
    }

    @Override
    public void handleApplicationCreated() {
        this.openKey.setEnvStatus(this.openKey.getEnvironment().defineVariable("openkey_status", JGOVariable.VariableValueType.STRING, JGOOpenKey.StatusVariableValue.inactive.getValue()));
    }
}
