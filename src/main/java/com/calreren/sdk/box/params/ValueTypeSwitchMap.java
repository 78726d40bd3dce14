/*
 * Maps each attribute value type, by ordinal, to a case number from 1 to 7 (boolean, integer,
 * double, string, date, box, object), so a switch can branch on the type. The table is filled once
 * when the class initializes.
 */
package com.calreren.sdk.box.params;

// Ordinal lookup table for switches over attribute value types.
public final class ValueTypeSwitchMap {
    /**
     * Because the length comes from values().length, every constant's ordinal is a valid index.
     * Unlisted constants keep 0 and reach a switch's default branch.
     */
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeValueType = new int[JGONodeAttributeValueType.values().length];
    static {
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeValueType[JGONodeAttributeValueType.NA_VT_BOOLEAN.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeValueType[JGONodeAttributeValueType.NA_VT_INTEGER.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeValueType[JGONodeAttributeValueType.NA_VT_DOUBLE.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeValueType[JGONodeAttributeValueType.NA_VT_STRING.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeValueType[JGONodeAttributeValueType.NA_VT_DATE.ordinal()] = 5;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeValueType[JGONodeAttributeValueType.NA_VT_BOX.ordinal()] = 6;
        // NA_VT_OBJECT is the last listed and gets 7; a constant added to the enum later would
        // read 0 here.
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeValueType[JGONodeAttributeValueType.NA_VT_OBJECT.ordinal()] = 7;
    }
}
