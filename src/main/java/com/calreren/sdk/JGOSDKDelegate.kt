/*
 * Public entry point of the SDK. Creating it builds a ServiceContainer, publishes it globally,
 * subscribes optional error and breadcrumb callbacks, and initializes the app lifecycle. Its
 * methods then delegate to that container's services: the event bus for observers and data
 * requests, the settings store for extra data, and box variables for player and unread counts.
 * They also reach reporting, the Firebase message handler and the Unity handler.
 */
package com.calreren.sdk

import android.app.Application
import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import com.calreren.sdk.box.JGOVariable
import com.calreren.sdk.infra.AppContext
import com.calreren.sdk.infra.JGOErrors
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.property.JGOProperty
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.ui.activity.JGOMainActivity
import com.calreren.sdk.unity.JGOUnityHandler
import com.calreren.sdk.util.Callback
import java.util.Observer
import org.json.simple.JSONObject

/**
 * SDK exposed interface
 */
class JGOSDKDelegate @JvmOverloads constructor(
    app: Application,
    property: JGOProperty,
    propertyList: List<JGOProperty>? = null,
    debug: Boolean = false,
    reportedErrorCallback: Callback<JGOErrors.ReportedError>? = null,
    breadcrumbCallback: Callback<JGOErrors.Breadcrumb>? = null
)
{
    /**
     * Inside also, setInstance runs first, and both callback subscriptions are in place before
     * appLifecycle.initialize runs.
     */
    val singletons = ServiceContainer(AppContext(app, isDebug = debug), property, propertyList).also()
    {
        ServiceContainer.setInstance(it)
        reportedErrorCallback?.let { callback ->
            it.errors.reportedErrors.subscribe(callback)
        }

        breadcrumbCallback?.let { callback ->
            it.errors.breadcrumbs.subscribe(callback)
        }

        it.appLifecycle.initialize(app, property)
    }

    fun addObserver(observer: Observer)
    {
        this.singletons.sdkEventBus.addObserver(observer)
    }

    fun getExtraData(): String
    {
        // Returns whatever setExtraData last wrote through the same settings store.
        return this.singletons.settingsStore.readExtraData()
    }

    /**
     * @see JGOSDKDataType
     * @see JGOSDKDataType.API_KEY
     * @see JGOSDKDataType.DEVICE_TOKEN
     * @see JGOSDKDataType.LOCATION
     * @see JGOSDKDataType.PLAYER_INFO
     * @see JGOSDKDataType.SESSION_KEY
     * @see JGOSDKDataType.UNKNOWN
     */
    fun getCalrerenData(dataType: JGOSDKDataType)
    {
        // Observers added through addObserver receive the result; JGOApplication.update handles it
        // under GET_DATA_EVENT.
        singletons.sdkEventBus.sendData(dataType)
    }

    fun getPlayerId(): String?
    {
        var playerId: String? = null
        singletons.boxEnvironment.getVariable("patronId")?.let {
            // If the variable is missing or cast yields null, the result stays null. A non-String
            // value throws ClassCastException.
            it.cast(it.value)?.also { id ->
                playerId = id as String
            }
        }

        return playerId
    }

    fun getUnreadMessageCount(): Int
    {
        var unreadMessageCount: Int = 0
        singletons.boxEnvironment.getVariable("messages_unread_count")?.let {
            // A missing variable leaves 0. Otherwise the cast value must be a Number, and toInt
            // truncates, so 3.9 gives 3.
            unreadMessageCount = (it.cast(it.value) as Number).toInt()
        }

        return unreadMessageCount
    }

    fun getUnreadOffersCount(): Int
    {
        var unreadMessageCount: Int = 0
        singletons.boxEnvironment.getVariable("offers_unread_count")?.let {
            unreadMessageCount = (it.cast(it.value) as Number).toInt()
        }

        return unreadMessageCount
    }

    fun logReport(reportTypeName: String, description: String, optionalData: HashMap<String, String>)
    {
        // valueOf needs an exact, case-sensitive enum name and throws IllegalArgumentException
        // otherwise.
        val reportEventType = JGOReportEventType.valueOf(reportTypeName)
        singletons.report.logInfoWithData(reportEventType, description, optionalData)
    }

    fun onDeletedMessagesFirebase()
    {
        // These three methods reach the same fcmMessageHandler that JGOPushIntentService calls.
        singletons.fcmMessageHandler.onDeletedMessages()
    }

    fun onMessageReceivedFirebase(remoteMessage: RemoteMessage)
    {
        singletons.fcmMessageHandler.onMessageReceived(remoteMessage)
    }

    fun onNewTokenFirebase(newToken: String?)
    {
        singletons.fcmMessageHandler.onNewToken(newToken)
    }

    fun pauseUnity()
    {
        // The !! throws NullPointerException when JGOUnityHandler has no instance.
        JGOUnityHandler.getInstance()!!.pause()
    }

    /**
     * Stores the map as its JSON representation; a null map is ignored
     */
    fun setExtraData(extraDataCalreRen: Map<*, *>?)
    {
        if(null == extraDataCalreRen)
        {
            return
        }

        // json-simple serializes the map; for example, a map of "a" to 1 is stored as {"a":1}.
        val extraDataString = JSONObject.toJSONString(extraDataCalreRen)
        singletons.settingsStore.writeExtraData(extraDataString)
    }

    fun startCalreren(ctx: Context)
    {
        val intent = Intent(ctx, JGOMainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // NEW_TASK allows ctx to be a non-activity context such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
    }
}
