/*
 * Builds five ordinal-indexed int tables: one over JGOVariable.VariableSource and four over
 * JGOVariable.VariableValueType, each sized by its enum's values().length. Each table gives the
 * listed constants case numbers from 1 upward, so a switch can branch on
 * table[constant.ordinal()]; a constant left out reads as 0 and matches no numbered case. The four
 * VariableValueType tables cover the same five types but use two different orders, so each must be
 * read by the switch written against its numbering.
 */
package com.calreren.sdk.box;

public final class VariableSwitchMaps {
    /**
     * Allocated by its field initializer, which runs before the static block; the block gives the
     * four sources NONE, CONTENT, ENV and SERVER the numbers 1 to 4.
     */
    public static final int[] $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableSource = new int[JGOVariable.VariableSource.values().length];
    public static final int[] $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType;
    public static final int[] $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType$;
    public static final int[] $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType$$;
    public static final int[] $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType$$$;

    static {
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableSource[JGOVariable.VariableSource.NONE.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableSource[JGOVariable.VariableSource.CONTENT.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableSource[JGOVariable.VariableSource.ENV.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableSource[JGOVariable.VariableSource.SERVER.ordinal()] = 4;
        // First value-type order is STRING 1, NUMBER 2, BOOLEAN 3, DATE 4, OBJECT 5, and the table
        // assigned next repeats it exactly.
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType = new int[JGOVariable.VariableValueType.values().length];
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType[JGOVariable.VariableValueType.STRING.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType[JGOVariable.VariableValueType.NUMBER.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType[JGOVariable.VariableValueType.BOOLEAN.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType[JGOVariable.VariableValueType.DATE.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType[JGOVariable.VariableValueType.OBJECT.ordinal()] = 5;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType$ = new int[JGOVariable.VariableValueType.values().length];
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType$[JGOVariable.VariableValueType.STRING.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType$[JGOVariable.VariableValueType.NUMBER.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType$[JGOVariable.VariableValueType.BOOLEAN.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType$[JGOVariable.VariableValueType.DATE.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType$[JGOVariable.VariableValueType.OBJECT.ordinal()] = 5;
        // Second order, starting from BOOLEAN: a BOOLEAN value reads 3 from the two tables above
        // but 1 from this table and the next one, while OBJECT is 5 in all four tables.
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType$$ = new int[JGOVariable.VariableValueType.values().length];
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType$$[JGOVariable.VariableValueType.BOOLEAN.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType$$[JGOVariable.VariableValueType.DATE.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType$$[JGOVariable.VariableValueType.NUMBER.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType$$[JGOVariable.VariableValueType.STRING.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType$$[JGOVariable.VariableValueType.OBJECT.ordinal()] = 5;
        // Same contents as the table just above, held in a separate array.
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType$$$ = new int[JGOVariable.VariableValueType.values().length];
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType$$$[JGOVariable.VariableValueType.BOOLEAN.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType$$$[JGOVariable.VariableValueType.DATE.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType$$$[JGOVariable.VariableValueType.NUMBER.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType$$$[JGOVariable.VariableValueType.STRING.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType$$$[JGOVariable.VariableValueType.OBJECT.ordinal()] = 5;
    }
}
