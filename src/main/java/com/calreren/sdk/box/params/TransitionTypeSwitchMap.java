/*
 * Maps ten transition constants to case numbers 1 through 10 by ordinal: TT_NONE, TT_FADE, then
 * slides left, right, up, down, then flips left, right, up, down. Any constant not listed reads 0.
 */
package com.calreren.sdk.box.params;

public final class TransitionTypeSwitchMap {
    /**
     * The numbers here differ from TransitionDirectionSwitchMap: TT_SLIDE_UP is 5 here but 1
     * there, so a number read from one table cannot be matched against the other's cases.
     */
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGOTransition = new int[JGOTransition.values().length];

    static {
        $SwitchMap$com$calreren$sdk$box$params$JGOTransition[JGOTransition.TT_NONE.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGOTransition[JGOTransition.TT_FADE.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGOTransition[JGOTransition.TT_SLIDE_LEFT.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$params$JGOTransition[JGOTransition.TT_SLIDE_RIGHT.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$box$params$JGOTransition[JGOTransition.TT_SLIDE_UP.ordinal()] = 5;
        $SwitchMap$com$calreren$sdk$box$params$JGOTransition[JGOTransition.TT_SLIDE_DOWN.ordinal()] = 6;
        $SwitchMap$com$calreren$sdk$box$params$JGOTransition[JGOTransition.TT_FLIP_LEFT.ordinal()] = 7;
        $SwitchMap$com$calreren$sdk$box$params$JGOTransition[JGOTransition.TT_FLIP_RIGHT.ordinal()] = 8;
        $SwitchMap$com$calreren$sdk$box$params$JGOTransition[JGOTransition.TT_FLIP_UP.ordinal()] = 9;
        $SwitchMap$com$calreren$sdk$box$params$JGOTransition[JGOTransition.TT_FLIP_DOWN.ordinal()] = 10;
    }
}
