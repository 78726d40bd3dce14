/*
 * Builds a JavaScript call string that hands one requested SDK value to a web page.
 * buildDataScript picks the value by comparing the requested name with each JGOSDKDataType
 * jsonName and wraps it in a small JSON object. It then escapes that JSON so it can sit inside a
 * single-quoted argument to setCalrerenData. jsonString escapes single values for JSON, and
 * jsStringContent escapes the whole JSON text for the JavaScript literal.
 */
package com.calreren.sdk.infra

import com.calreren.sdk.JGOSDKDataType
import com.calreren.sdk.prefs.SettingsStore
import com.calreren.sdk.property.JGOPropertyManager
import com.calreren.sdk.util.JsonEquality

public class DataScriptBuilder internal constructor(
    private val propertyManager: JGOPropertyManager,
    private val uuid: DeviceIdentifier,
    private val settings: SettingsStore
) {
    fun buildDataScript(requestedPropertyName: String?): String {
        // Key under which the value is written. It equals the requested name, except in the
        // PLAYER_INFO branch, which writes under playerid.
        var localDataName = requestedPropertyName
        // Holds already-encoded JSON text placed after the key. A name that matches no branch
        // leaves it empty.
        var data = ""


        when {
            JsonEquality.equalsCaseSensitive(requestedPropertyName, JGOSDKDataType.API_KEY.jsonName,
                caseSensitive = true) ->
                data = jsonString(propertyManager.activeProperty.apiKey)

            JsonEquality.equalsCaseSensitive(requestedPropertyName, JGOSDKDataType.DEVICE_TOKEN.jsonName,
                caseSensitive = true) ->
                data = jsonString(uuid.deviceId)

            JsonEquality.equalsCaseSensitive(requestedPropertyName, JGOSDKDataType.LOCATION.jsonName,
                caseSensitive = true) -> {
                // When a location exists, the value is "lat,lng" as one string, and an address
                // adds a sibling location-extra key. Otherwise an empty value plus an error key is
                // written.
                if (settings.hasLocation()) {
                    data = jsonString("${settings.getLatitude()},${settings.getLongitude()}")

                    val added = settings.getLocationAddress()
                    if (added != null) {
                        data += ", \"location-extra\": " + jsonString(added)
                    }
                } else {
                    data = "\"\", \"error\":\"no location data available\""
                }
            }

            JsonEquality.equalsCaseSensitive(requestedPropertyName, JGOSDKDataType.PLAYER_INFO.jsonName,
                caseSensitive = true) -> {
                data = if (!settings.getLocale().isNullOrEmpty()) {
                    jsonString(settings.getLocale())
                } else {
                    "\"\", \"error\":\"no playerid available\""
                }
                localDataName = "playerid"
            }

            JsonEquality.equalsCaseSensitive(requestedPropertyName, JGOSDKDataType.SESSION_KEY.jsonName,
                caseSensitive = true) ->
                data = if (!settings.getPostalCode().isNullOrEmpty()) {
                    jsonString(settings.getPostalCode())
                } else {
                    "\"\", \"error\":\"no session key available\""
                }
        }

        // The result has the shape {"requested_data_type":<name>, <key>:<data>}. data is spliced
        // in raw, so each branch must already produce JSON text.
        val json = StringBuilder()
        json.append("{\"requested_data_type\":")
        json.append(jsonString(requestedPropertyName))
        json.append(", ")
        json.append(jsonString(localDataName))
        json.append(":")
        json.append(data)
        json.append("}")

        val strbuf = StringBuilder()
        strbuf.append("setCalrerenData(")
        strbuf.append("'")
        strbuf.append(jsStringContent(json.toString()))
        strbuf.append("')")
        return strbuf.toString()
    }

    private fun jsonString(value: Any?): String {
        val text = value.toString()
        val sb = StringBuilder(text.length + 2).append('"')
        for (c in text) {
            if (c == '"' || c == '\\' || c < ' ') {
                sb.append("\\u").append(c.code.toString(16).padStart(4, '0'))
            } else {
                sb.append(c)
            }
        }
        return sb.append('"').toString()
    }

    private fun jsStringContent(text: String): String {
        val sb = StringBuilder(text.length)
        for (c in text) {
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c < ' ' ||
                c == '\u2028' || c == '\u2029'
            ) {
                sb.append("\\u").append(c.code.toString(16).padStart(4, '0'))
            } else {
                sb.append(c)
            }
        }
        return sb.toString()
    }
}
