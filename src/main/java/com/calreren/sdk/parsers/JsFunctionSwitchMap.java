/*
 * Holds lookup tables from enum ordinals to fixed case numbers, one for JGOJsFunction and one for
 * its CoerceTarget. Each table is sized to its enum and filled in the static block. Listed
 * constants are numbered from 1 in listed order. Any constant not listed keeps 0 and so matches
 * none of the numbered cases. The numbers depend only on this listed order, not on the enum's
 * declaration order.
 */
package com.calreren.sdk.parsers;

import com.calreren.sdk.parsers.JGOJsFunction.Companion.CoerceTarget;

public final class JsFunctionSwitchMap {
    public static final int[] $SwitchMap$com$calreren$sdk$parsers$JGOJsFunction = new int[JGOJsFunction.values().length];
    public static final int[] $SwitchMap$com$calreren$sdk$parsers$JGOJsFunction$Companion$CoerceTarget;

    static {
        // For example, COERCE's ordinal slot holds 1 and SPLIT's holds 16, wherever they sit in
        // the enum.
        $SwitchMap$com$calreren$sdk$parsers$JGOJsFunction[JGOJsFunction.COERCE.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$parsers$JGOJsFunction[JGOJsFunction.CONTAINS.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$parsers$JGOJsFunction[JGOJsFunction.COUNT.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$parsers$JGOJsFunction[JGOJsFunction.FETCH.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$parsers$JGOJsFunction[JGOJsFunction.FORMATDATE.ordinal()] = 5;
        $SwitchMap$com$calreren$sdk$parsers$JGOJsFunction[JGOJsFunction.PRETTYDATE.ordinal()] = 6;
        $SwitchMap$com$calreren$sdk$parsers$JGOJsFunction[JGOJsFunction.FORMATNUMBER.ordinal()] = 7;
        $SwitchMap$com$calreren$sdk$parsers$JGOJsFunction[JGOJsFunction.VERSIONISATLEAST.ordinal()] = 8;
        $SwitchMap$com$calreren$sdk$parsers$JGOJsFunction[JGOJsFunction.ISAFTER.ordinal()] = 9;
        $SwitchMap$com$calreren$sdk$parsers$JGOJsFunction[JGOJsFunction.ISBEFORE.ordinal()] = 10;
        $SwitchMap$com$calreren$sdk$parsers$JGOJsFunction[JGOJsFunction.ISMEMBEROF.ordinal()] = 11;
        $SwitchMap$com$calreren$sdk$parsers$JGOJsFunction[JGOJsFunction.STRINGREPLACE.ordinal()] = 12;
        $SwitchMap$com$calreren$sdk$parsers$JGOJsFunction[JGOJsFunction.CONCAT.ordinal()] = 13;
        $SwitchMap$com$calreren$sdk$parsers$JGOJsFunction[JGOJsFunction.FILTERREAD.ordinal()] = 14;
        $SwitchMap$com$calreren$sdk$parsers$JGOJsFunction[JGOJsFunction.FILTER.ordinal()] = 15;
        $SwitchMap$com$calreren$sdk$parsers$JGOJsFunction[JGOJsFunction.SPLIT.ordinal()] = 16;
        // This table is created inside the static block, after the first one is filled; NUMBER,
        // BOOLEAN and STRING get 1 to 3.
        $SwitchMap$com$calreren$sdk$parsers$JGOJsFunction$Companion$CoerceTarget = new int[CoerceTarget.values().length];
        $SwitchMap$com$calreren$sdk$parsers$JGOJsFunction$Companion$CoerceTarget[CoerceTarget.NUMBER.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$parsers$JGOJsFunction$Companion$CoerceTarget[CoerceTarget.BOOLEAN.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$parsers$JGOJsFunction$Companion$CoerceTarget[CoerceTarget.STRING.ordinal()] = 3;
    }
}
