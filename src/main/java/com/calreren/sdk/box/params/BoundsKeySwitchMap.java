/*
 * Holds eight ordinal-indexed tables that map box type and node attribute key constants to case
 * numbers, one table for each separate switch. Each table is sized to its enum's constant count
 * and filled in the static block, so constants not listed read 0 and go to a switch's default
 * branch. The tables differ only in which constants they list and in the order the numbers are
 * handed out, so the same constant can carry different numbers in different tables.
 */
package com.calreren.sdk.box.params;

public final class BoundsKeySwitchMap {
    /**
     * Lists four box types: ANNULUS 1, TEXT 2, TEXTAREA 3, TEXTFIELD 4; IMAGE is not listed and
     * reads 0.
     */
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGOBoxType = new int[JGOBoxType.values().length];
    /**
     * This and the later blank finals have no initializer; Java requires each to be assigned
     * exactly once in the static block below before class initialization completes.
     */
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey;
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$;
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGOBoxType$;
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGOBoxType$$;
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGOBoxType$$$;
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGOBoxType$$$$;
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$$;

    static {
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType[JGOBoxType.ANNULUS.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType[JGOBoxType.TEXT.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType[JGOBoxType.TEXTAREA.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType[JGOBoxType.TEXTFIELD.ordinal()] = 4;
        // Four bounds keys, with height first. The numbers shift between tables: BOX_BOUNDS_TOP is
        // 3 here, 1 in the next key table and 2 in the last one.
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey = new int[JGONodeAttributeKey.values().length];
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.BOX_BOUNDS_HEIGHT.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.BOX_BOUNDS_LEFT.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.BOX_BOUNDS_TOP.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.BOX_BOUNDS_WIDTH.ordinal()] = 4;
        // Repeats the four bounds keys in top, left, width, height order and adds six constraint
        // keys numbered 5 through 10, so this table covers ten keys.
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$ = new int[JGONodeAttributeKey.values().length];
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.BOX_BOUNDS_TOP.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.BOX_BOUNDS_LEFT.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.BOX_BOUNDS_WIDTH.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.BOX_BOUNDS_HEIGHT.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.BOX_CONSTRAINTS_INNER_WIDTH.ordinal()] = 5;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.BOX_CONSTRAINTS_INNER_HEIGHT.ordinal()] = 6;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.BOX_CONSTRAINTS_OUTER_WIDTH.ordinal()] = 7;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.BOX_CONSTRAINTS_OUTER_HEIGHT.ordinal()] = 8;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.BOX_CONSTRAINTS_EXTENT_X.ordinal()] = 9;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.BOX_CONSTRAINTS_EXTENT_Y.ordinal()] = 10;
        // Only TEXT 1 and IMAGE 2; every other box type reads 0.
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType$ = new int[JGOBoxType.values().length];
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType$[JGOBoxType.TEXT.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType$[JGOBoxType.IMAGE.ordinal()] = 2;
        // Lists IMAGE alone as 1, so a switch on this table can only tell IMAGE apart from every
        // other type.
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType$$ = new int[JGOBoxType.values().length];
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType$$[JGOBoxType.IMAGE.ordinal()] = 1;
        // TEXT, TEXTFIELD, TEXTAREA and IMAGE take 1 to 4, the same order BoxTypeSwitchMap uses.
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType$$$ = new int[JGOBoxType.values().length];
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType$$$[JGOBoxType.TEXT.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType$$$[JGOBoxType.TEXTFIELD.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType$$$[JGOBoxType.TEXTAREA.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType$$$[JGOBoxType.IMAGE.ordinal()] = 4;
        // Again IMAGE alone as 1, held in its own table for a separate switch.
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType$$$$ = new int[JGOBoxType.values().length];
        $SwitchMap$com$calreren$sdk$box$params$JGOBoxType$$$$[JGOBoxType.IMAGE.ordinal()] = 1;
        // Only left 1 and top 2; width, height and every constraint key read 0 here.
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$$ = new int[JGONodeAttributeKey.values().length];
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$$[JGONodeAttributeKey.BOX_BOUNDS_LEFT.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$$[JGONodeAttributeKey.BOX_BOUNDS_TOP.ordinal()] = 2;
    }
}
