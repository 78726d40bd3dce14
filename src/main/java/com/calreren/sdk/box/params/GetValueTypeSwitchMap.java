/*
 * Maps each GetValueType constant, by ordinal, to a case number from 1 to 4, which lets a switch
 * branch on it. The table is filled once when the class initializes.
 */
package com.calreren.sdk.box.params;

// Ordinal lookup table for switches over JGONodeAttribute.GetValueType.
public final class GetValueTypeSwitchMap {
    /**
     * The table is sized by the constant count, so any constant not listed below keeps 0 and falls
     * to a switch's default branch.
     */
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGONodeAttribute$GetValueType = new int[JGONodeAttribute.GetValueType.values().length];
    static {
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttribute$GetValueType[JGONodeAttribute.GetValueType.USE_EXISTING_VALUE_ONLY.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttribute$GetValueType[JGONodeAttribute.GetValueType.USE_VALUE_IF_AVAILABLE.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttribute$GetValueType[JGONodeAttribute.GetValueType.USE_UNCONVERTED_VALUE_IF_AVAILABLE.ordinal()] = 3;
        // For example, the slot at EVAL's ordinal holds 4, which selects the fourth case.
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttribute$GetValueType[JGONodeAttribute.GetValueType.EVAL.ordinal()] = 4;
    }
}
