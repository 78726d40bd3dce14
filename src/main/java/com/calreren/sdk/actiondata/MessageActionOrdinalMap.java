/*
 * Maps AT_SUBMIT_FORM, AT_SHOW_SPINNER, AT_SHOW_MESSAGE and AT_SHOW_ERROR_MESSAGE to case numbers
 * 1 to 4 by ordinal; every other JGOActionType reads 0.
 */
package com.calreren.sdk.actiondata;

public final class MessageActionOrdinalMap {
    public static final int[] $SwitchMap$com$calreren$sdk$actiondata$JGOActionType = new int[JGOActionType.values().length];

    static {
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_SUBMIT_FORM.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_SHOW_SPINNER.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_SHOW_MESSAGE.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_SHOW_ERROR_MESSAGE.ordinal()] = 4;
    }
}
