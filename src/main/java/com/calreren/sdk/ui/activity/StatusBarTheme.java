/*
 * Two status bar appearance choices: LIGHT and DARK.
 */
package com.calreren.sdk.ui.activity;

public enum StatusBarTheme {
    LIGHT,
    DARK
}
