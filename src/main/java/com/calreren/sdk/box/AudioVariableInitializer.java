/*
 * Registers a boolean environment variable named audioEnabled, set to true, on the owner's
 * environment when the application-created lifecycle callback fires.
 */
package com.calreren.sdk.box;

import com.calreren.sdk.infra.LifecycleComponent;

public final class AudioVariableInitializer extends LifecycleComponent {
    final SoundController owner;

    AudioVariableInitializer(SoundController owner) {
        this.owner = owner;
    }

    @Override
    public void handleApplicationCreated() {
        owner.getEnvironment().defineVariable("audioEnabled", JGOVariable.VariableValueType.BOOLEAN, Boolean.valueOf(true));
    }
}
