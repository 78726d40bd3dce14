/*
 * Maps the TEXT, TEXTFIELD, TEXTAREA and IMAGE box types to case numbers 1 through 4 by ordinal,
 * leaving every other box type at 0 for a switch's default branch.
 */
package com.calreren.sdk.box.params;

public final class BoxTypeSwitchMap {
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGOBoxType = new int[JGOBoxType.values().length];

    static {
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType[JGOBoxType.TEXT.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType[JGOBoxType.TEXTFIELD.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType[JGOBoxType.TEXTAREA.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType[JGOBoxType.IMAGE.ordinal()] = 4;
    }
}
