/*
 * Holds one ordinal-indexed table where only FORMFIELDBOX_EDITTEXT_HEIGHT maps to case 1; every
 * other JGONodeAttributeKey ordinal reads 0.
 */
package com.calreren.sdk.box;

import com.calreren.sdk.box.params.JGONodeAttributeKey;

public final class FormFieldBoxSwitchMap {
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey = new int[JGONodeAttributeKey.values().length];

    static {
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.FORMFIELDBOX_EDITTEXT_HEIGHT.ordinal()] = 1;
    }
}
