/*
 * Holds two lookup tables that turn a JGOActionType constant into a small int case number, indexed
 * by the constant's ordinal(), so code can branch on an action type through an int switch. Both
 * arrays are filled once, in the static initializer, when the class is first used, and nothing in
 * this file writes them afterwards. The first table numbers 58 constants from 1 to 58. The second
 * numbers a subset of five from 1 to 5 on its own scale. Any constant not assigned in a table
 * reads 0.
 */
package com.calreren.sdk.actiondata;

/**
 * Declares only static fields and no methods, so it serves purely as a holder for the two tables.
 */
public final class ActionTypeOrdinalMap {
    /**
     * Sized by values().length, so every ordinal from 0 to count minus 1 is a valid index for an
     * existing constant. A constant added to the enum later reads 0 here until a line for it is
     * added below.
     */
    public static final int[] $SwitchMap$com$calreren$sdk$actiondata$JGOActionType = new int[JGOActionType.values().length];
    /**
     * Declared final without an initializer, so the static block must assign it exactly once,
     * which it does after the first table is filled. Its numbers are independent of the first
     * table's.
     */
    public static final int[] $SwitchMap$com$calreren$sdk$actiondata$JGOActionType$;

    static {
        // Each line stores the case number at the constant's current ordinal rather than at a
        // fixed index, so the table stays correct if the enum constants are reordered; AT_NONE
        // reads 1 whatever its position.
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_NONE.ordinal()] = 1;
        // Worked lookup: reading this array at AT_HTTP.ordinal() gives 2, which a switch then
        // matches against its case label 2.
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_HTTP.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_EMAIL.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_TEL.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_SMS.ordinal()] = 5;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_OPEN_APP.ordinal()] = 6;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_FACEBOOK_CONNECT.ordinal()] = 7;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_SHARE.ordinal()] = 8;
        // AT_TOGGLE_TRAY maps to 9 here but to 4 in the second table, so a switch must use the
        // labels of the table it reads.
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_TOGGLE_TRAY.ordinal()] = 9;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_CHANGE_TRAY.ordinal()] = 10;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_CLOSE_TRAY.ordinal()] = 11;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_LOGOUT.ordinal()] = 12;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_CARD_SCAN.ordinal()] = 13;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_QR_SCAN.ordinal()] = 14;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_SUBMIT_FORM.ordinal()] = 15;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_SHOW_ERROR_MESSAGE.ordinal()] = 16;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_SHOW_SPINNER.ordinal()] = 17;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_SHOW_MESSAGE.ordinal()] = 18;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_TRIGGER_SUBMIT.ordinal()] = 19;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_ANIMATE.ordinal()] = 20;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_EXPANDO.ordinal()] = 21;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_NAVIGATE_BACK.ordinal()] = 22;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_REPLACE_ROOT_SCENE.ordinal()] = 23;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_REPLACE_PARENT_SCENE.ordinal()] = 24;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_REPLACE_INCLUDE.ordinal()] = 25;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_REPLACE_REPLICATOR.ordinal()] = 26;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_REFRESH_SCENE.ordinal()] = 27;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_REFRESH_VARIABLE.ordinal()] = 28;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_SET_VARIABLE.ordinal()] = 29;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_SET_LAYER_PROPERTY.ordinal()] = 30;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_MARK_CONTENT_READ.ordinal()] = 31;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_PROMPT_FOR_SERVICES.ordinal()] = 32;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_INVOKE_HANDLER.ordinal()] = 33;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_ADJUST_BOUNDS.ordinal()] = 34;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_ADJUST_UI.ordinal()] = 35;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_UPDATE_IMAGE_DIMENSION.ordinal()] = 36;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_UPDATE_TEXT_DIMENSION.ordinal()] = 37;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_LIST_PICKER.ordinal()] = 38;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_DATE_PICKER.ordinal()] = 39;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_FINGERPRINT.ordinal()] = 40;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_VOICE.ordinal()] = 41;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_ADD_TO_CALENDAR.ordinal()] = 42;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_MAX_BRIGHTNESS.ordinal()] = 43;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_OPEN_SETTINGS.ordinal()] = 44;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_EXIT.ordinal()] = 45;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_GT_CONNECT.ordinal()] = 46;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_GT_DISCONNECT.ordinal()] = 47;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_IGT_CONNECT.ordinal()] = 48;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_IGT_DISCONNECT.ordinal()] = 49;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_KEYPR_INIT_KEY.ordinal()] = 50;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_KEYPR_UNLOCK.ordinal()] = 51;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_OPENKEY_UNLOCK.ordinal()] = 52;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_CHANGE_PROPERTY.ordinal()] = 53;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_UNITY.ordinal()] = 54;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_COCOS2D.ordinal()] = 55;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_PAUSE_SDK.ordinal()] = 56;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_PLAY_VIDEO.ordinal()] = 57;
        // Last entry of the first table, and 58 is the highest value it holds. The numbers 1 to 58
        // are each used once, so no two constants share a case.
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType[JGOActionType.AT_PLAY_AUDIO.ordinal()] = 58;
        // Allocated only at this point, with the same length as the first table, so the same
        // ordinal indexing applies.
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType$ = new int[JGOActionType.values().length];
        // Only these five constants get a nonzero value in the second table. The rest, including
        // AT_REPLACE_REPLICATOR and AT_CHANGE_TRAY, read 0 and so match no positive case label.
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType$[JGOActionType.AT_REPLACE_ROOT_SCENE.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType$[JGOActionType.AT_REPLACE_PARENT_SCENE.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType$[JGOActionType.AT_REPLACE_INCLUDE.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType$[JGOActionType.AT_TOGGLE_TRAY.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$actiondata$JGOActionType$[JGOActionType.AT_CLOSE_TRAY.ordinal()] = 5;
    }
}
