/*
 * Holds two tables indexed by JGONodeAttributeKey ordinal that map the five form field box keys
 * (current, default and rollback value, form field id, form id) to case numbers 1 to 5. Both
 * tables are filled with identical entries in the static block, so a switch on either one picks
 * the same branch for a key.
 */
package com.calreren.sdk.box;

import com.calreren.sdk.box.params.JGONodeAttributeKey;

// Ordinal lookup tables for switches over form field attribute keys.
public final class FormFieldBoxSwitchMap2 {
    /**
     * Sized by values().length so that every key's ordinal is a valid index. Keys not listed below
     * keep Java's default 0, so a switch reading them falls to its default branch instead of
     * throwing.
     */
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey = new int[JGONodeAttributeKey.values().length];
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$;
    static {
        // For example, the slot at FORMFIELDBOX_CURRENTVALUE's ordinal becomes 1, which a switch
        // maps to its first case.
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.FORMFIELDBOX_CURRENTVALUE.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.FORMFIELDBOX_DEFAULTVALUE.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.FORMFIELDBOX_ROLLBACKVALUE.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.FORMFIELDBOX_FORMFIELDID.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.FORMFIELDBOX_FORMID.ordinal()] = 5;
        // The second table is final with no initializer, so it must be assigned exactly once here
        // before class initialization ends.
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$ = new int[JGONodeAttributeKey.values().length];
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.FORMFIELDBOX_CURRENTVALUE.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.FORMFIELDBOX_DEFAULTVALUE.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.FORMFIELDBOX_ROLLBACKVALUE.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.FORMFIELDBOX_FORMFIELDID.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.FORMFIELDBOX_FORMID.ordinal()] = 5;
    }
}
