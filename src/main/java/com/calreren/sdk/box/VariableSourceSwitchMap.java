/*
 * Builds two tables at class load, indexed by VariableSource ordinal, that both number CONTENT 1,
 * SERVER 2, NONE 3 and ENV 4. Because all four sources are listed, none of them reads the default
 * 0.
 */
package com.calreren.sdk.box;

public final class VariableSourceSwitchMap {
    public static final int[] $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableSource = new int[JGOVariable.VariableSource.values().length];
    public static final int[] $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableSource$;

    static {
        // This order differs from BoundsAndVariableSwitchMap, where NONE is 1, so a number read
        // here must be matched against this table's own order.
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableSource[JGOVariable.VariableSource.CONTENT.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableSource[JGOVariable.VariableSource.SERVER.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableSource[JGOVariable.VariableSource.NONE.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableSource[JGOVariable.VariableSource.ENV.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableSource$ = new int[JGOVariable.VariableSource.values().length];
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableSource$[JGOVariable.VariableSource.CONTENT.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableSource$[JGOVariable.VariableSource.SERVER.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableSource$[JGOVariable.VariableSource.NONE.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableSource$[JGOVariable.VariableSource.ENV.ordinal()] = 4;
    }
}
