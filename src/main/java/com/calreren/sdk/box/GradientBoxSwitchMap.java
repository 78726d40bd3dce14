/*
 * Holds two tables indexed by JGONodeAttributeKey ordinal that map the five gradient keys (angle,
 * start and end color, start and end opacity) to case numbers 1 to 5. Both tables are filled with
 * identical entries in the static block, so a switch on either one branches the same way for a
 * key.
 */
package com.calreren.sdk.box;

import com.calreren.sdk.box.params.JGONodeAttributeKey;

// Ordinal lookup tables for switches over gradient attribute keys.
public final class GradientBoxSwitchMap {
    /**
     * The length equals the number of keys, so any key's ordinal indexes safely. Every
     * non-gradient key stays 0 and lands in a switch's default branch.
     */
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey = new int[JGONodeAttributeKey.values().length];
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$;
    static {
        // For example, GRADIENTBOX_ANGLE's ordinal slot gets 1, so it matches the first case.
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.GRADIENTBOX_ANGLE.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.GRADIENTBOX_START_COLOR.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.GRADIENTBOX_START_OPACITY.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.GRADIENTBOX_END_COLOR.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.GRADIENTBOX_END_OPACITY.ordinal()] = 5;
        // This final field has no initializer, so this single assignment in the static block is
        // required before it can be filled.
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$ = new int[JGONodeAttributeKey.values().length];
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.GRADIENTBOX_ANGLE.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.GRADIENTBOX_START_COLOR.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.GRADIENTBOX_START_OPACITY.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.GRADIENTBOX_END_COLOR.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.GRADIENTBOX_END_OPACITY.ordinal()] = 5;
    }
}
