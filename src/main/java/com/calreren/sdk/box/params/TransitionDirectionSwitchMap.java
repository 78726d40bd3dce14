/*
 * Two tables map transition constants to case numbers by ordinal: one lists the four slide
 * transitions and the other the four flip transitions, and each is read by its own switch. Any
 * transition outside a table's four, such as TT_NONE or TT_FADE, reads 0 there.
 */
package com.calreren.sdk.box.params;

public final class TransitionDirectionSwitchMap {
    /**
     * Slides in up 1, down 2, left 3, right 4 order.
     */
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGOTransition = new int[JGOTransition.values().length];
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGOTransition$;

    static {
        $SwitchMap$com$calreren$sdk$box$params$JGOTransition[JGOTransition.TT_SLIDE_UP.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGOTransition[JGOTransition.TT_SLIDE_DOWN.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGOTransition[JGOTransition.TT_SLIDE_LEFT.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$params$JGOTransition[JGOTransition.TT_SLIDE_RIGHT.ordinal()] = 4;
        // Flips are numbered down 1, up 2, left 3, right 4, so down comes before up, unlike the
        // slide table where up is first.
        $SwitchMap$com$calreren$sdk$box$params$JGOTransition$ = new int[JGOTransition.values().length];
        $SwitchMap$com$calreren$sdk$box$params$JGOTransition$[JGOTransition.TT_FLIP_DOWN.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGOTransition$[JGOTransition.TT_FLIP_UP.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGOTransition$[JGOTransition.TT_FLIP_LEFT.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$params$JGOTransition$[JGOTransition.TT_FLIP_RIGHT.ordinal()] = 4;
    }
}
