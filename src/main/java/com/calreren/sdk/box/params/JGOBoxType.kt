/*
 * Maps box type strings to enum constants. Each constant registers its lowercased name in a
 * case-insensitive lookup, and FLEX also gets an extra alias. A missing or unknown string resolves
 * to BOX.
 */
package com.calreren.sdk.box.params

import java.util.Locale
import java.util.TreeMap

enum class JGOBoxType(type: String) {
    BOX("box"),
    INCLUDE("include"),
    ANNULUS("annulus"),
    GRADIENT("gradient"),
    HIDDENFIELD("hiddenField"),
    IMAGE("image"),
    PULL("pull"),
    REPLICATOR("replicator"),
    SHAKE("shake"),
    SUBMITBUTTON("submitButton"),
    SWIPE("swipe"),
    TEXT("text"),
    TEXTFIELD("textfield"),
    TEXTAREA("textarea"),
    TIMER("timer"),
    WEBVIEW("webview"),
    HW_BTN("hardwarebutton"),
    FLEX("flex");

    /**
     * Lowercased once at construction, so "submitButton" is stored as "submitbutton" and found
     * again by any casing through the case-insensitive map.
     */
    val jsonValue = type.lowercase(Locale.US)

    companion object {
        private val btMappings: Map<String, JGOBoxType>
        init {
            btMappings = TreeMap<String, JGOBoxType>(String.CASE_INSENSITIVE_ORDER).apply {
                for(type in values()) {
                    this[type.jsonValue] = type
                }
                // Added after the loop, so two keys lead to FLEX.
                this["nonscrollingflex"] = FLEX
            }
        }

        @JvmStatic
        fun getBoxType(value: String?): JGOBoxType {
            // Null and empty input both fall through to the BOX default, as does any key that is
            // absent from the map.
            val key = if (value.isNullOrEmpty()) null else value
            return key?.let { btMappings[it] } ?: BOX
        }
    }
}
