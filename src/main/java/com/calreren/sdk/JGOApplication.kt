/*
 * Base Application that builds the SDK delegate and listens on its event bus for broadcasts. The
 * subclass calls onCreate(property, ...) once; that creates JGOSDKDelegate and registers this
 * object as an Observer. From then on, update receives each SdkEventBus broadcast. Get-data
 * responses are unwrapped, decoded and parsed as JSON, then sent to a logging handler chosen by
 * their requested_data_type. The "jgo_start_unity" event launches JGOUnityPlayerActivity.
 */
package com.calreren.sdk

import android.app.Application
import android.content.Intent
import android.util.Log
import com.calreren.sdk.infra.reportError
import com.calreren.sdk.infra.JGOErrors
import com.calreren.sdk.infra.SdkEventBus
import com.calreren.sdk.property.JGOProperty
import com.calreren.sdk.unity.JGOUnityPlayerActivity
import com.calreren.sdk.util.Callback
import java.util.Observable
import java.util.Observer
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * App extensions must derive from this class and call onCreate to set up the SDK delegate
 */
abstract class JGOApplication : Application(), Observer
{
    companion object
    {
        /**
         * Log tag
         */
        private val TAG = JGOApplication::class.java.simpleName
    }

    private fun handleCalrerenData_ApiKey(payload: JSONObject)
    {
        // Each handler uses getString, which throws JSONException when a key is missing; update
        // catches that and passes it to reportError.
        val apiKey = payload.getString(JGOSDKDataType.API_KEY.jsonName)
        Log.v(TAG, "apiKey= $apiKey")
    }

    private fun handleCalrerenData_DeviceToken(payload: JSONObject)
    {
        val deviceToken = payload.getString(JGOSDKDataType.DEVICE_TOKEN.jsonName)
        Log.v(TAG, "deviceToken= $deviceToken")
    }

    private fun handleCalrerenData_Location(payload: JSONObject)
    {
        val location = payload.getString(JGOSDKDataType.LOCATION.jsonName)
        // Location payloads must carry both "location" and "location-extra", or JSONException is
        // thrown before anything is logged.
        val locationExtra = payload.getString("location-extra")
        Log.v(TAG, "location= $location")
        Log.v(TAG, "location-extra= $locationExtra")
    }

    private fun handleCalrerenData_PlayerInfo(payload: JSONObject)
    {
        val playerId = payload.getString("playerid")
        Log.v(TAG, "playerid= $playerId")
    }

    private fun handleCalrerenData_SessionKey(payload: JSONObject)
    {
        val sessionKey = payload.getString(JGOSDKDataType.SESSION_KEY.jsonName)
        Log.v(TAG, "sessionKey= $sessionKey")
    }

    /**
     * Performs error parsing, returns true if valid
     */
    private fun isDataValid(payload: JSONObject): Boolean
    {
        var retVal = true

        try
        {
            // A missing "error" key makes getString throw, and the catch leaves retVal true. So a
            // payload is valid only when it has no "error" entry.
            val error = payload.getString("error")

            if(null != error)
            {
                Log.e(TAG, "error receiving calreren data: $error")
            }

            retVal = null == error
        }
        catch(ignore: JSONException) { }

        return retVal
    }

    /**
     * JGOApp must call this method at start
     *
     * reportedErrorCallback, breadcrumbCallback - if needed, pass your instance else pass null
     */
    fun onCreate(property: JGOProperty,
                 aemProperties: List<JGOProperty>?,
                 isDebugBuild: Boolean,
                 reportedErrorCallback: Callback<JGOErrors.ReportedError>?,
                 breadcrumbCallback: Callback<JGOErrors.Breadcrumb>?)
    {

        // jgoSDKDelegate is lateinit, so reading it before this line runs throws
        // UninitializedPropertyAccessException.
        jgoSDKDelegate = JGOSDKDelegate(this, property, aemProperties, isDebugBuild, reportedErrorCallback, breadcrumbCallback)
        // Without this registration, update never receives get-data responses or the Unity start
        // event.
        jgoSDKDelegate.addObserver(this)
    }

    lateinit var jgoSDKDelegate: JGOSDKDelegate

    /**
     * Handles events broadcast by the SDK: get-data responses and the Unity start request
     */
    override fun update(observable: Observable?, argument: Any?)
    {
        if(observable is JGOSDKObservable)
        {
            val event = observable.event

            if(event.equals(SdkEventBus.GET_DATA_EVENT, ignoreCase = true))
            {
                val script = argument as String
                // The argument is trimmed of "setCalrerenData(" and the closing ")" and the quoted
                // script string left is decoded before parsing. A string shorter than 17
                // characters throws StringIndexOutOfBoundsException, which the JSONException
                // handler below does not catch.
                val json = JSONTokener(script.substring(16, script.length - 1)).nextValue() as String

                try
                {
                    // The decoded value is itself JSON text, so it is parsed a second time into an
                    // object.
                    val jsonObject = JSONObject(json)

                    if(isDataValid(jsonObject))
                    {
                        val requestedDataType = jsonObject.getString("requested_data_type")
                        // Matching ignores case, and any name not in the enum maps to UNKNOWN. For
                        // example, "Api_Key" selects API_KEY and "foo" selects UNKNOWN.
                        val dataType = JGOSDKDataType.getDataType(requestedDataType)

                        when(dataType)
                        {
                            JGOSDKDataType.API_KEY ->
                            {
                                handleCalrerenData_ApiKey(jsonObject)
                            }
                            JGOSDKDataType.DEVICE_TOKEN ->
                            {
                                handleCalrerenData_DeviceToken(jsonObject)
                            }
                            JGOSDKDataType.LOCATION ->
                            {
                                handleCalrerenData_Location(jsonObject)
                            }
                            JGOSDKDataType.PLAYER_INFO ->
                            {
                                handleCalrerenData_PlayerInfo(jsonObject)
                            }
                            JGOSDKDataType.SESSION_KEY ->
                            {
                                handleCalrerenData_SessionKey(jsonObject)
                            }
                            JGOSDKDataType.UNKNOWN ->
                            {
                                Log.e(TAG, "unknown Data Type: $requestedDataType")
                            }
                        }
                    }
                }
                catch(e: JSONException)
                {
                    reportError(e)
                }
            }
            else if(event.equals("jgo_start_unity", ignoreCase = true))
            {
                JGOUnityPlayerActivity.configure(false)
                val intent = Intent(applicationContext, JGOUnityPlayerActivity::class.java)
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from the
                // application context rather than an activity. CLEAR_TOP removes activities
                // stacked above an existing instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                applicationContext.startActivity(intent)
            }
        }
    }
}
