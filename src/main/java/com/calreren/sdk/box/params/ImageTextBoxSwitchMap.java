/*
 * Maps IMAGE to case 1 and TEXT to case 2 by box type ordinal, the reverse of BoxTypeSwitchMap
 * where TEXT is 1; other types read 0.
 */
package com.calreren.sdk.box.params;

public final class ImageTextBoxSwitchMap {
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGOBoxType = new int[JGOBoxType.values().length];

    static {
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType[JGOBoxType.IMAGE.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType[JGOBoxType.TEXT.ordinal()] = 2;
    }
}
