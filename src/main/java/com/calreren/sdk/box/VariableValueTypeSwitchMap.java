/*
 * Holds two ordinal-indexed tables over JGOVariable.VariableValueType with identical contents,
 * BOOLEAN 1, NUMBER 2, OBJECT 3, STRING 4 and DATE 5, so a switch can branch on
 * table[type.ordinal()]. Both are sized by values().length, and a type added to the enum later
 * would read 0 and match no numbered case until it is listed here. This numbering differs from the
 * tables in VariableSwitchMaps, where STRING is 1 or 4, so tables from the two classes cannot be
 * swapped.
 */
package com.calreren.sdk.box;

public final class VariableValueTypeSwitchMap {
    public static final int[] $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType = new int[JGOVariable.VariableValueType.values().length];
    public static final int[] $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType$;

    static {
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType[JGOVariable.VariableValueType.BOOLEAN.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType[JGOVariable.VariableValueType.NUMBER.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType[JGOVariable.VariableValueType.OBJECT.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType[JGOVariable.VariableValueType.STRING.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType[JGOVariable.VariableValueType.DATE.ordinal()] = 5;
        // Allocated after the first table, which its field initializer created before this block
        // runs.
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType$ = new int[JGOVariable.VariableValueType.values().length];
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType$[JGOVariable.VariableValueType.BOOLEAN.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType$[JGOVariable.VariableValueType.NUMBER.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType$[JGOVariable.VariableValueType.OBJECT.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType$[JGOVariable.VariableValueType.STRING.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType$[JGOVariable.VariableValueType.DATE.ordinal()] = 5;
    }
}
