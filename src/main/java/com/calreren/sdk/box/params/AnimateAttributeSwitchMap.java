/*
 * Translates each animation attribute constant into a small case number, so a switch over the
 * attribute can run on a plain int array looked up by ordinal. The table is filled once, when the
 * class is first initialized.
 */
package com.calreren.sdk.box.params;

import com.calreren.sdk.actiondata.JGOADAnimate;

public final class AnimateAttributeSwitchMap {
    /**
     * Sized to the constant count, so every ordinal is a valid index; any constant not assigned
     * below reads 0 and lands in a switch's default branch.
     */
    public static final int[] $SwitchMap$com$calreren$sdk$actiondata$JGOADAnimate$AnimateAttribute = new int[JGOADAnimate.AnimateAttribute.values().length];

    static {
        $SwitchMap$com$calreren$sdk$actiondata$JGOADAnimate$AnimateAttribute[JGOADAnimate.AnimateAttribute.ANIMATE_ATTR_LEFT.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$actiondata$JGOADAnimate$AnimateAttribute[JGOADAnimate.AnimateAttribute.ANIMATE_ATTR_TOP.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$actiondata$JGOADAnimate$AnimateAttribute[JGOADAnimate.AnimateAttribute.ANIMATE_ATTR_WIDTH.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$actiondata$JGOADAnimate$AnimateAttribute[JGOADAnimate.AnimateAttribute.ANIMATE_ATTR_HEIGHT.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$actiondata$JGOADAnimate$AnimateAttribute[JGOADAnimate.AnimateAttribute.ANIMATE_ATTR_OPACITY.ordinal()] = 5;
    }
}
