/*
 * Final class with no members, so it holds no state and has no behavior.
 */
package com.calreren.sdk.ui.view;

public final class TextStyleSwitchMaps {
}
