/*
 * Builds three ordinal-indexed int tables, one over JGOTextUtils.TextTransform and two over
 * JGONodeAttributeKey, each giving the listed constants case numbers starting at 1 so a switch can
 * branch on table[constant.ordinal()]. Each table is sized by its enum's values().length, so
 * indexing by ordinal stays in range. Any constant left unlisted, including ones added to either
 * enum later, reads as the int default 0, which matches no numbered case.
 */
package com.calreren.sdk.box;

import com.calreren.sdk.box.params.JGONodeAttributeKey;
import com.calreren.sdk.box.params.JGOTextUtils;

/**
 * Ordinal lookup tables used by switches over text box attribute keys and text transforms.
 */
public final class TextBoxSwitchMaps {
    /**
     * Created by its field initializer, which runs before the static block, so the four transforms
     * can be numbered first: CAPITALIZE 1 through NONE 4.
     */
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGOTextUtils$TextTransform = new int[JGOTextUtils.TextTransform.values().length];
    /**
     * These two are assigned in the static block rather than here, and each must be assigned there
     * exactly once.
     */
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey;
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$;

    static {
        $SwitchMap$com$calreren$sdk$box$params$JGOTextUtils$TextTransform[JGOTextUtils.TextTransform.CAPITALIZE.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGOTextUtils$TextTransform[JGOTextUtils.TextTransform.LOWERCASE.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGOTextUtils$TextTransform[JGOTextUtils.TextTransform.UPPERCASE.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$params$JGOTextUtils$TextTransform[JGOTextUtils.TextTransform.NONE.ordinal()] = 4;
        // Numbers the eleven TEXTBOX_ keys in the order of the lines below, from TEXTBOX_TEXT as 1
        // to TEXTBOX_LINE_HEIGHT as 11.
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey = new int[JGONodeAttributeKey.values().length];
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.TEXTBOX_TEXT.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.TEXTBOX_TEXT_HEIGHT.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.TEXTBOX_TEXT_WIDTH.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.TEXTBOX_TEXT_MAXLENGTH.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.TEXTBOX_TEXT_ALIGN.ordinal()] = 5;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.TEXTBOX_TEXT_DECORATION.ordinal()] = 6;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.TEXTBOX_TEXT_INDENT.ordinal()] = 7;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.TEXTBOX_TEXT_TRANSFORM.ordinal()] = 8;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.TEXTBOX_MARKUP_SUPPORT.ordinal()] = 9;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.TEXTBOX_LETTER_SPACING.ordinal()] = 10;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.TEXTBOX_LINE_HEIGHT.ordinal()] = 11;
        // Same eleven keys in another order, so a key's number differs between the tables:
        // TEXTBOX_TEXT_MAXLENGTH is 4 above but 2 here, and TEXTBOX_TEXT_WIDTH is 3 above but 4
        // here. A switch must therefore index the table whose numbering its cases were written
        // for.
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$ = new int[JGONodeAttributeKey.values().length];
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.TEXTBOX_TEXT.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.TEXTBOX_TEXT_MAXLENGTH.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.TEXTBOX_MARKUP_SUPPORT.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.TEXTBOX_TEXT_WIDTH.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.TEXTBOX_TEXT_HEIGHT.ordinal()] = 5;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.TEXTBOX_TEXT_ALIGN.ordinal()] = 6;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.TEXTBOX_TEXT_DECORATION.ordinal()] = 7;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.TEXTBOX_TEXT_INDENT.ordinal()] = 8;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.TEXTBOX_TEXT_TRANSFORM.ordinal()] = 9;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.TEXTBOX_LETTER_SPACING.ordinal()] = 10;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.TEXTBOX_LINE_HEIGHT.ordinal()] = 11;
    }
}
