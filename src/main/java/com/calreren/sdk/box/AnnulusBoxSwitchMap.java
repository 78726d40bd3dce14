/*
 * Holds two ordinal-indexed int tables over JGONodeAttributeKey that give each of the eight
 * ANNULUSBOX_ keys a case number from 1 to 8, so a switch can branch on table[key.ordinal()]
 * instead of on the enum itself. Both tables are sized with values().length, so every ordinal is a
 * valid index. Any key not listed, including keys added to the enum later, reads as the int
 * default 0 and matches no numbered case.
 */
package com.calreren.sdk.box;

import com.calreren.sdk.box.params.JGONodeAttributeKey;

public final class AnnulusBoxSwitchMap {
    /**
     * Runs before the static block because static initializers execute in textual order, so the
     * block below can write into this array at once.
     */
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey = new int[JGONodeAttributeKey.values().length];
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$;

    static {
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.ANNULUSBOX_ANIMATE_CHANGES.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.ANNULUSBOX_COLOR.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.ANNULUSBOX_END_CAP_ROUNDING.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.ANNULUSBOX_START_CAP_ROUNDING.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.ANNULUSBOX_RADIUS.ordinal()] = 5;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.ANNULUSBOX_THICKNESS.ordinal()] = 6;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.ANNULUSBOX_ARC.ordinal()] = 7;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.ANNULUSBOX_START_ANGLE.ordinal()] = 8;
        // Assigned only here; it numbers the same eight keys in a different order, e.g.
        // ANNULUSBOX_ARC is 7 in the first table but 2 in this one, so each table must be read
        // only by the switch written against its numbering.
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$ = new int[JGONodeAttributeKey.values().length];
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.ANNULUSBOX_ANIMATE_CHANGES.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.ANNULUSBOX_ARC.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.ANNULUSBOX_COLOR.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.ANNULUSBOX_END_CAP_ROUNDING.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.ANNULUSBOX_RADIUS.ordinal()] = 5;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.ANNULUSBOX_START_ANGLE.ordinal()] = 6;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.ANNULUSBOX_START_CAP_ROUNDING.ordinal()] = 7;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.ANNULUSBOX_THICKNESS.ordinal()] = 8;
    }
}
