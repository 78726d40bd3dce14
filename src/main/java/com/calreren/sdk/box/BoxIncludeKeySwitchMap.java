/*
 * Fills three tables indexed by node attribute key ordinal in its static initializer. Each gives
 * the include-related keys a case number and every other key 0. Only the first table also numbers
 * BOX_INCLUDED_SCENE_INSTANCE, as 3; the other two number just BOX_INCLUDE and
 * BOX_INCLUDE_CONTENTID.
 */
package com.calreren.sdk.box;

import com.calreren.sdk.box.params.JGONodeAttributeKey;

public final class BoxIncludeKeySwitchMap {
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey = new int[JGONodeAttributeKey.values().length];
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$;
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$$;

    static {
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.BOX_INCLUDE.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.BOX_INCLUDE_CONTENTID.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.BOX_INCLUDED_SCENE_INSTANCE.ordinal()] = 3;
        // BOX_INCLUDED_SCENE_INSTANCE is left out here and in the next table, so a lookup of it
        // returns 0 from these two, while the first table returns 3.
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$ = new int[JGONodeAttributeKey.values().length];
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.BOX_INCLUDE.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.BOX_INCLUDE_CONTENTID.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$$ = new int[JGONodeAttributeKey.values().length];
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$$[JGONodeAttributeKey.BOX_INCLUDE.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$$[JGONodeAttributeKey.BOX_INCLUDE_CONTENTID.ordinal()] = 2;
    }
}
