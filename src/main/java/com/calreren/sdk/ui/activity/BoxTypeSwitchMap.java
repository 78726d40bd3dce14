/*
 * Static lookup tables that turn enum constants into small case numbers for switch statements.
 * Each array is indexed by a constant's ordinal() and holds 1, 2, 3 and so on for the constants
 * one switch handles, and 0 for any other. Three tables cover JGOBoxType and three cover
 * JGOExpressionType. All of them are filled once, in the static initializer, when the class is
 * first used.
 */
package com.calreren.sdk.ui.activity;

import com.calreren.sdk.box.params.JGOBoxType;
import com.calreren.sdk.box.params.JGOExpressionType;

public final class BoxTypeSwitchMap {
    /**
     * Sized by values().length, so every constant has a slot. Constants that are never assigned
     * keep the default 0, which a switch treats as its default branch.
     */
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGOBoxType = new int[JGOBoxType.values().length];
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGOBoxType$;
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGOBoxType$$;
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGOExpressionType;
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGOExpressionType$;
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGOExpressionType$$;

    static {
        // Indexes come from ordinal() at run time, so reordering the enum keeps the mapping
        // correct. For example, FLEX maps to 1 here and REPLICATOR to 2.
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType[JGOBoxType.FLEX.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType[JGOBoxType.REPLICATOR.ordinal()] = 2;
        // This table handles FLEX alone, so every other box type reads as 0.
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType$ = new int[JGOBoxType.values().length];
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType$[JGOBoxType.FLEX.ordinal()] = 1;
        // Covers twelve box types. FLEX is 9 here but 1 in the two tables before, because each
        // table numbers only its own cases.
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType$$ = new int[JGOBoxType.values().length];
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType$$[JGOBoxType.BOX.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType$$[JGOBoxType.INCLUDE.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType$$[JGOBoxType.REPLICATOR.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType$$[JGOBoxType.IMAGE.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType$$[JGOBoxType.TEXT.ordinal()] = 5;
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType$$[JGOBoxType.GRADIENT.ordinal()] = 6;
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType$$[JGOBoxType.ANNULUS.ordinal()] = 7;
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType$$[JGOBoxType.WEBVIEW.ordinal()] = 8;
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType$$[JGOBoxType.FLEX.ordinal()] = 9;
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType$$[JGOBoxType.TEXTFIELD.ordinal()] = 10;
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType$$[JGOBoxType.TEXTAREA.ordinal()] = 11;
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType$$[JGOBoxType.SUBMITBUTTON.ordinal()] = 12;
        // The expression tables hold three constants each: AUTO, PROPORTIONAL and PERCENTAGE here,
        // then TOP, MIDDLE and BOTTOM, then LEFT, CENTER and RIGHT, each numbered 1 to 3.
        $SwitchMap$com$calreren$sdk$box$params$JGOExpressionType = new int[JGOExpressionType.values().length];
        $SwitchMap$com$calreren$sdk$box$params$JGOExpressionType[JGOExpressionType.AUTO.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGOExpressionType[JGOExpressionType.PROPORTIONAL.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGOExpressionType[JGOExpressionType.PERCENTAGE.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$params$JGOExpressionType$ = new int[JGOExpressionType.values().length];
        $SwitchMap$com$calreren$sdk$box$params$JGOExpressionType$[JGOExpressionType.TOP.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGOExpressionType$[JGOExpressionType.MIDDLE.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGOExpressionType$[JGOExpressionType.BOTTOM.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$params$JGOExpressionType$$ = new int[JGOExpressionType.values().length];
        $SwitchMap$com$calreren$sdk$box$params$JGOExpressionType$$[JGOExpressionType.LEFT.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGOExpressionType$$[JGOExpressionType.CENTER.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGOExpressionType$$[JGOExpressionType.RIGHT.ordinal()] = 3;
    }
}
