/*
 * Builds three lookup tables, each an int array indexed by an enum constant's ordinal and holding
 * a case number counted from 1: one for node attribute keys covering box bounds and environment
 * variables, one for variable value types, and one for variable sources. All three are filled once
 * in the static initializer when the class is first loaded, and only read after that. A constant
 * that is never assigned keeps Java's default of 0, so a lookup on it gives 0 instead of failing.
 */
package com.calreren.sdk.box;

import com.calreren.sdk.box.params.JGONodeAttributeKey;

public final class BoundsAndVariableSwitchMap {
    /**
     * Sized from values().length at load time, so the ordinal of every key in the enum is a valid
     * index. This one is created in its declaration, which runs before the static block below.
     */
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey = new int[JGONodeAttributeKey.values().length];
    /**
     * Declared without a value and assigned exactly once in the static block, which Java allows
     * for a static final field; the next field works the same way.
     */
    public static final int[] $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType;
    public static final int[] $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableSource;

    static {
        // Case numbers follow the order of these assignments, not the enum's order. BOX_BOUNDS_TOP
        // gets 1 whatever its ordinal is, so reordering these lines changes the numbers a lookup
        // returns.
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.BOX_BOUNDS_TOP.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.BOX_BOUNDS_LEFT.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.BOX_BOUNDS_WIDTH.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.BOX_BOUNDS_HEIGHT.ordinal()] = 4;
        // Environment-variable keys continue the count in the same array, from 5 through 27, so
        // they share one numbering with the bounds keys. Any other attribute key reads back 0.
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.ENV_VARIABLE_BUILD_VERSION.ordinal()] = 5;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.ENV_VARIABLE_IS_CALREREN_PLAYER.ordinal()] = 6;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.ENV_VARIABLE_PLATFORM.ordinal()] = 7;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.ENV_VARIABLE_PLATFORM_VERSION.ordinal()] = 8;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.ENV_VARIABLE_DEVICE_TOKEN.ordinal()] = 9;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.ENV_VARIABLE_STATUSBAR_HEIGHT.ordinal()] = 10;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.ENV_VARIABLE_SCALING_FACTOR.ordinal()] = 11;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.ENV_VARIABLE_IS_LANDSCAPE.ordinal()] = 12;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.ENV_VARIABLE_IS_TABLET.ordinal()] = 13;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.ENV_VARIABLE_IS_WIDEMODE.ordinal()] = 14;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.ENV_VARIABLE_HOME_CONTENTID.ordinal()] = 15;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.ENV_VARIABLE_HOME_SCENEID.ordinal()] = 16;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.ENV_VARIABLE_ROOT_SCENEID.ordinal()] = 17;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.ENV_VARIABLE_START_CONTENTID.ordinal()] = 18;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.ENV_VARIABLE_START_SCENEID.ordinal()] = 19;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.ENV_VARIABLE_HEIGHT.ordinal()] = 20;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.ENV_VARIABLE_LEFT.ordinal()] = 21;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.ENV_VARIABLE_TOP.ordinal()] = 22;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.ENV_VARIABLE_WIDTH.ordinal()] = 23;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.ENV_VARIABLE_LOCATION_STATUS.ordinal()] = 24;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.ENV_VARIABLE_PUSH_SERVICE_ACCEPTED.ordinal()] = 25;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.ENV_VARIABLE_LOCATION_SERVICE_ACCEPTED.ordinal()] = 26;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.ENV_VARIABLE_CAMERA_SERVICE_ACCEPTED.ordinal()] = 27;
        // Created only here, after the key table is complete, and sized from
        // VariableValueType.values() so the ordinal of every value type is in range. BOOLEAN maps
        // to 1 and OBJECT to 5.
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType = new int[JGOVariable.VariableValueType.values().length];
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType[JGOVariable.VariableValueType.BOOLEAN.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType[JGOVariable.VariableValueType.NUMBER.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType[JGOVariable.VariableValueType.STRING.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType[JGOVariable.VariableValueType.DATE.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableValueType[JGOVariable.VariableValueType.OBJECT.ordinal()] = 5;
        // Numbers are local to this array: here NONE is 1 and SERVER is 4, while
        // VariableSourceSwitchMap gives CONTENT 1 and NONE 3. A number from one table does not
        // mean the same source in another.
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableSource = new int[JGOVariable.VariableSource.values().length];
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableSource[JGOVariable.VariableSource.NONE.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableSource[JGOVariable.VariableSource.ENV.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableSource[JGOVariable.VariableSource.CONTENT.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$JGOVariable$VariableSource[JGOVariable.VariableSource.SERVER.ordinal()] = 4;
    }
}
