/*
 * Two tables map six form field validator keys to case numbers by ordinal, one table for each of
 * two switches. Every other attribute key reads 0 and so goes to a switch's default branch. Both
 * tables are sized to the full key count and filled in one static block when the class is first
 * initialized.
 */
package com.calreren.sdk.box.params;

public final class FormFieldValidatorSwitchMap {
    /**
     * Numbering: ALLOWEDCHARS 1, MINLENGTH 2, MAXLENGTH 3, FORMFIELDBOX_VALIDATORS 4, MINVALUE 5,
     * MAXVALUE 6. The value bounds come after the plural key, not next to the length bounds.
     */
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey = new int[JGONodeAttributeKey.values().length];
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$;

    static {
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.FORMFIELDBOX_VALIDATOR_ALLOWEDCHARS.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.FORMFIELDBOX_VALIDATOR_MINLENGTH.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.FORMFIELDBOX_VALIDATOR_MAXLENGTH.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.FORMFIELDBOX_VALIDATORS.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.FORMFIELDBOX_VALIDATOR_MINVALUE.ordinal()] = 5;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.FORMFIELDBOX_VALIDATOR_MAXVALUE.ordinal()] = 6;
        // Filled with exactly the same numbering as the first table, so
        // FORMFIELDBOX_VALIDATOR_MAXVALUE, for example, reads 6 from both, and
        // FORMFIELDBOX_VALIDATORS reads 4 from both.
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$ = new int[JGONodeAttributeKey.values().length];
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.FORMFIELDBOX_VALIDATOR_ALLOWEDCHARS.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.FORMFIELDBOX_VALIDATOR_MINLENGTH.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.FORMFIELDBOX_VALIDATOR_MAXLENGTH.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.FORMFIELDBOX_VALIDATORS.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.FORMFIELDBOX_VALIDATOR_MINVALUE.ordinal()] = 5;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.FORMFIELDBOX_VALIDATOR_MAXVALUE.ordinal()] = 6;
    }
}
