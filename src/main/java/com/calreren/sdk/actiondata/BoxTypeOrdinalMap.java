/*
 * Maps PULL, SHAKE, TIMER, HW_BTN and SWIPE to case numbers 1 to 5 by ordinal, filled once at
 * class initialization; any other JGOBoxType constant reads 0.
 */
package com.calreren.sdk.actiondata;

import com.calreren.sdk.box.params.JGOBoxType;

public final class BoxTypeOrdinalMap {
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGOBoxType = new int[JGOBoxType.values().length];

    static {
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType[JGOBoxType.PULL.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType[JGOBoxType.SHAKE.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType[JGOBoxType.TIMER.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType[JGOBoxType.HW_BTN.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType[JGOBoxType.SWIPE.ordinal()] = 5;
    }
}
