/*
 * Holds two ordinal-to-case-number tables, one for JGONodeAttributeValueType and one for
 * JGOVariable.VariableValueType. Each table is sized to its enum's constant count. The static
 * block numbers each listed constant from 1 upward in listed order and leaves unlisted constants
 * at 0.
 */
package com.calreren.sdk.parsers;

import com.calreren.sdk.box.JGOVariable;
import com.calreren.sdk.box.params.JGONodeAttributeValueType;

public final class NodeAttributeSwitchMap {
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeValueType = new int[JGONodeAttributeValueType.values().length];
    public static final int[] $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType;

    static {
        // For example, NA_VT_BOOLEAN maps to 1 and NA_VT_OBJECT to 7; seven attribute types are
        // numbered in all.
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeValueType[JGONodeAttributeValueType.NA_VT_BOOLEAN.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeValueType[JGONodeAttributeValueType.NA_VT_INTEGER.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeValueType[JGONodeAttributeValueType.NA_VT_DOUBLE.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeValueType[JGONodeAttributeValueType.NA_VT_STRING.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeValueType[JGONodeAttributeValueType.NA_VT_BOX.ordinal()] = 5;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeValueType[JGONodeAttributeValueType.NA_VT_DATE.ordinal()] = 6;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeValueType[JGONodeAttributeValueType.NA_VT_OBJECT.ordinal()] = 7;
        // This table is built in the static block after the attribute table; the five variable
        // types get 1 to 5, so DATE maps to 5 while NUMBER maps to 2.
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType = new int[JGOVariable.VariableValueType.values().length];
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType[JGOVariable.VariableValueType.BOOLEAN.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType[JGOVariable.VariableValueType.NUMBER.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType[JGOVariable.VariableValueType.STRING.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType[JGOVariable.VariableValueType.OBJECT.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType[JGOVariable.VariableValueType.DATE.ordinal()] = 5;
    }
}
