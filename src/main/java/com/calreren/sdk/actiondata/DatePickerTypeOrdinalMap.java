/*
 * Holds two lookup tables that map the DATE, TIME and DATE_TIME picker types to case numbers 1, 2
 * and 3 by ordinal, both filled once in the static initializer.
 */
package com.calreren.sdk.actiondata;

public final class DatePickerTypeOrdinalMap {
    public static final int[] $SwitchMap$com$calreren$sdk$actiondata$JGOADDatePicker$DatePickerType = new int[JGOADDatePicker.DatePickerType.values().length];
    public static final int[] $SwitchMap$com$calreren$sdk$actiondata$JGOADDatePicker$DatePickerType$;

    static {
        $SwitchMap$com$calreren$sdk$actiondata$JGOADDatePicker$DatePickerType[JGOADDatePicker.DatePickerType.DATE.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$actiondata$JGOADDatePicker$DatePickerType[JGOADDatePicker.DatePickerType.TIME.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$actiondata$JGOADDatePicker$DatePickerType[JGOADDatePicker.DatePickerType.DATE_TIME.ordinal()] = 3;
        // The second table is final without an initializer, so it gets its own array of the same
        // length here. It holds the same three values, so either table yields, for example, 2 for
        // TIME, and any other constant reads 0.
        $SwitchMap$com$calreren$sdk$actiondata$JGOADDatePicker$DatePickerType$ = new int[JGOADDatePicker.DatePickerType.values().length];
        $SwitchMap$com$calreren$sdk$actiondata$JGOADDatePicker$DatePickerType$[JGOADDatePicker.DatePickerType.DATE.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$actiondata$JGOADDatePicker$DatePickerType$[JGOADDatePicker.DatePickerType.TIME.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$actiondata$JGOADDatePicker$DatePickerType$[JGOADDatePicker.DatePickerType.DATE_TIME.ordinal()] = 3;
    }
}
