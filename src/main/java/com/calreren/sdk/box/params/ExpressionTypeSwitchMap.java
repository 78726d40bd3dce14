/*
 * Maps the AUTO, PROPORTIONAL and PERCENTAGE expression types to case numbers 1 to 3 by ordinal;
 * any other type, OTHER included, reads 0.
 */
package com.calreren.sdk.box.params;

public final class ExpressionTypeSwitchMap {
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGOExpressionType = new int[JGOExpressionType.values().length];

    static {
        $SwitchMap$com$calreren$sdk$box$params$JGOExpressionType[JGOExpressionType.AUTO.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGOExpressionType[JGOExpressionType.PROPORTIONAL.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGOExpressionType[JGOExpressionType.PERCENTAGE.ordinal()] = 3;
    }
}
