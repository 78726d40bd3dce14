/*
 * Two ordinal-indexed tables map the border width and border color attribute keys to case numbers
 * for two separate switches. Both tables are sized to the full key count and filled in the static
 * block, so keys a table does not list read 0 there. The tables use different side orders, so a
 * number read from one table means nothing against the other table's cases.
 */
package com.calreren.sdk.box.params;

public final class NodeBorderKeySwitchMap {
    /**
     * Covers ten keys: BOX_BORDERS 1, then the bottom, left, right and top widths 2 to 5, then
     * BOX_BORDER_COLORS 6, and the four color sides 7 to 10 in the same side order.
     */
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey = new int[JGONodeAttributeKey.values().length];
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$;

    static {
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.BOX_BORDERS.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.BOX_BORDER_BOTTOM.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.BOX_BORDER_LEFT.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.BOX_BORDER_RIGHT.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.BOX_BORDER_TOP.ordinal()] = 5;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.BOX_BORDER_COLORS.ordinal()] = 6;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.BOX_BORDER_COLOR_BOTTOM.ordinal()] = 7;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.BOX_BORDER_COLOR_LEFT.ordinal()] = 8;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.BOX_BORDER_COLOR_RIGHT.ordinal()] = 9;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.BOX_BORDER_COLOR_TOP.ordinal()] = 10;
        // Covers only the eight per-side keys, in bottom, right, left, top order: widths 1 to 4,
        // then colors 5 to 8. BOX_BORDERS and BOX_BORDER_COLORS read 0. For example,
        // BOX_BORDER_RIGHT is 4 in the first table but 2 here.
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$ = new int[JGONodeAttributeKey.values().length];
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.BOX_BORDER_BOTTOM.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.BOX_BORDER_RIGHT.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.BOX_BORDER_LEFT.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.BOX_BORDER_TOP.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.BOX_BORDER_COLOR_BOTTOM.ordinal()] = 5;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.BOX_BORDER_COLOR_RIGHT.ordinal()] = 6;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.BOX_BORDER_COLOR_LEFT.ordinal()] = 7;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.BOX_BORDER_COLOR_TOP.ordinal()] = 8;
    }
}
