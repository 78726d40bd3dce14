/*
 * Builds two tables at class load that map the ordinal of each image-box attribute key to a case
 * number from 1 to 8, leaving every other attribute key at 0. Both tables get the same eight
 * assignments in the same order, so a key reads the same number from either one.
 */
package com.calreren.sdk.box;

import com.calreren.sdk.box.params.JGONodeAttributeKey;

public final class ImageBoxKeySwitchMap {
    /**
     * Sized from the full key enum, not just the eight image keys, so indexing with any
     * attribute's ordinal stays in bounds.
     */
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey = new int[JGONodeAttributeKey.values().length];
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$;

    static {
        // Numbering follows these lines: IMAGEBOX_IMAGE_POSITION is 1 and IMAGEBOX_ZOOMABLE is 8,
        // whatever their ordinals in the enum.
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.IMAGEBOX_IMAGE_POSITION.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.IMAGEBOX_IMAGE_REPEAT.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.IMAGEBOX_IMAGE_SIZE.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.IMAGEBOX_IMAGE_SOURCE.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.IMAGEBOX_NATURAL_ASPECT_RATIO.ordinal()] = 5;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.IMAGEBOX_NATURAL_HEIGHT.ordinal()] = 6;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.IMAGEBOX_NATURAL_WIDTH.ordinal()] = 7;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.IMAGEBOX_ZOOMABLE.ordinal()] = 8;
        // A separate array instance, so writing an entry in one table does not change the other.
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$ = new int[JGONodeAttributeKey.values().length];
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.IMAGEBOX_IMAGE_POSITION.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.IMAGEBOX_IMAGE_REPEAT.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.IMAGEBOX_IMAGE_SIZE.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.IMAGEBOX_IMAGE_SOURCE.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.IMAGEBOX_NATURAL_ASPECT_RATIO.ordinal()] = 5;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.IMAGEBOX_NATURAL_HEIGHT.ordinal()] = 6;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.IMAGEBOX_NATURAL_WIDTH.ordinal()] = 7;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.IMAGEBOX_ZOOMABLE.ordinal()] = 8;
    }
}
