/*
 * Holds two tables indexed by node attribute key ordinal and filled at class load. In both, only
 * FORMFIELDBOX_SUBMIT_REQUIREPIN has a case number, 1, and every other key reads 0.
 */
package com.calreren.sdk.box;

import com.calreren.sdk.box.params.JGONodeAttributeKey;

public final class FormFieldKeySwitchMap {
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey = new int[JGONodeAttributeKey.values().length];
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$;

    static {
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.FORMFIELDBOX_SUBMIT_REQUIREPIN.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$ = new int[JGONodeAttributeKey.values().length];
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.FORMFIELDBOX_SUBMIT_REQUIREPIN.ordinal()] = 1;
    }
}
