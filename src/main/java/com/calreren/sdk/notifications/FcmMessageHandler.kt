/*
 * Turns incoming Firebase push data into either an in-app dispatch or a system notification that
 * opens the app's main activity. Messages with no text or no scene id are dropped. While scrolling
 * is locked, the message goes to an ActionDispatchTask on the UI thread instead of being posted.
 * Posted notifications are tagged by scene and content id and get increasing ids, so cancelScene
 * can later rebuild the same tag and cancel every match through NotificationHandler. onNewToken
 * stores the token and, on API 26 and up, creates the channel that the notification builder posts
 * to.
 */
package com.calreren.sdk.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.RemoteMessage
import com.calreren.sdk.R
import com.calreren.sdk.box.params.ValueWithTransition
import com.calreren.sdk.infra.AppContext
import com.calreren.sdk.infra.AppDelegate
import com.calreren.sdk.infra.SoundPlayer
import com.calreren.sdk.infra.InteractionState
import com.calreren.sdk.loading.DialogQueue
import com.calreren.sdk.prefs.SettingsStore
import com.calreren.sdk.report.JGOReport
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.util.SdkLog

/**
 * Handles Firebase messages and shows them as notifications that open the app's main activity.
 */
class FcmMessageHandler internal constructor(
    private val appDelegate: AppDelegate,
    private val interactionState: InteractionState,
    private val appContext: AppContext,
    private val report: JGOReport,
    private val settings: SettingsStore,
    private val audioPlayer: SoundPlayer,
    val dialogs: DialogQueue
) {
    val context: Context get() = appContext.application

    /**
     * Serves as both the PendingIntent request code and the notification id. It is bumped after
     * each post, so each notification from this handler gets its own id and keeps its own intent
     * data.
     */
    private var notificationId: Int = 0

    fun areNotificationsEnabled(): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    fun onDeletedMessages() {
        report.logError(JGOReportEventType.PUSH, "Received deleted messages notification")
    }

    /**
     * The token is kept through settings.setCookie. On API 26 and up, notifications built with
     * CHANNEL_ID need this channel to exist, so it is created here alongside token handling.
     */
    fun onNewToken(registrationId: String?) {
        report.logInfo(JGOReportEventType.PUSH, "onNewToken()")
        settings.setCookie(registrationId)

        // Each Notification has a channel associated with it.
        // Notifications on the same channel share behaviors and settings such as sound to play,
        // vibrations to trigger etc.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                context.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_HIGH
            )
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data

        SdkLog.d(TAG, "FCMIntentService onMessage called ")
        val messageText = data["message"]
        // A push with missing or empty text counts as silent and is only logged, even if it names
        // a scene.
        if (messageText.isNullOrEmpty()) {
            report.logInfo(JGOReportEventType.PUSH, "Received a silent push, ignoring this push")
            return
        }
        val sceneId = data["sceneId"]
        val contentId = data["contentId"]
        val smsKeyword = data["smsKeyword"]

        // Messages without a scene are ignored
        if (sceneId.isNullOrBlank()) {
            return
        }
        report.logInfo(JGOReportEventType.PUSH, "Received a push: $messageText")

        // With scrolling locked, nothing is posted. The scene, text, content id and keyword are
        // passed to the task run on the UI thread.
        if (interactionState.isScrollLocked) {
            appDelegate.runOnUiThread(ActionDispatchTask(
                this,
                sceneId,
                messageText,
                contentId,
                smsKeyword))
        } else if (!messageText.isNullOrEmpty()) {
            // The sound name comes straight from the push data and may be null.
            showNotification(
                messageText,
                data["sound"],
                sceneId,
                contentId,
                smsKeyword)
        }
    }

    private fun showNotification(
        message: String,
        sound: String?,
        sceneId: String?,
        contentId: String?,
        smsKeyword: String?
    ) {
        // Tries app_name first, then jgo_app_name. If both lookups throw, the notification title
        // stays empty.
        var appName = ""
        try {
            appName = appContext.application.getString(R.string.app_name)
        } catch (e: Exception) {
            try {
                appName = appContext.application.getString(R.string.jgo_app_name)
            } catch (inner: Exception) {
            }
        }
        // Targets the main activity by explicit class name. NEW_TASK with CLEAR_TASK restarts the
        // task rather than stacking on an existing one.
        val notificationIntent = Intent.makeMainActivity(
            ComponentName(context, "com.calreren.app.MainActivity"))
        notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TASK

        // Carries sceneId and contentId as query parameters of a notification: URI. smsKeyword is
        // added only when present, so the opened activity can read all three back from the intent
        // data.
        val uri = Uri.Builder().scheme("notification")
            .appendQueryParameter("sceneId", sceneId)
            .appendQueryParameter("contentId", contentId)
        if (smsKeyword != null) {
            uri.appendQueryParameter("smsKeyword", smsKeyword)
        }

        notificationIntent.data = uri.build()

        // a distinct request code per notification keeps the intents' data apart
        val contentIntent = PendingIntent.getActivity(context,
            notificationId, notificationIntent, PendingIntent.FLAG_IMMUTABLE)

        SdkLog.d(TAG, "....notificationIntent= $notificationIntent")

        val notificationBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setContentIntent(contentIntent)
        notificationBuilder.setContentText(message)
        notificationBuilder.setContentTitle(appName)
        notificationBuilder.setSmallIcon(R.mipmap.jgo_ic_notification)

        val notification = notificationBuilder.build()
        // The push's own sound asset, when it plays, stands in for the default sound.
        val isSilent = audioPlayer.playAsset(sound)

        notification.flags = Notification.FLAG_AUTO_CANCEL
        // When playAsset returns false, the default sound and lights are added. When the push's
        // own asset played, they are left off so two sounds don't overlap.
        if (!isSilent) {
            notification.defaults = notification.defaults or Notification.DEFAULT_SOUND or
                    Notification.DEFAULT_LIGHTS
        }

        val notificationManager = NotificationHandler.instance
        // Must use the same tag format as cancelScene, or those notifications could not be found
        // for cancelling.
        val tag = buildTag(sceneId, contentId)

        // Posts first and increments after, so the first notification uses id 0, the next 1, and
        // so on.
        notificationManager.show(tag, notificationId, notification)
        notificationId++
    }

    companion object {
        private val TAG = FcmMessageHandler::class.java.simpleName
        private var CHANNEL_ID = "CalrerenChannelId"

        /**
         * primaryValue is read as the scene id and secondaryValue as the content id. Together they
         * rebuild the tag used when posting. Which ids come back depends on the
         * NotificationHandler subclass chosen for the API level.
         */
        fun cancelScene(scene: ValueWithTransition) {
            val sceneId = scene.primaryValue ?: return // scene tag must have a primaryValue

            val tag = buildTag(sceneId, scene.secondaryValue)
            val notificationManager = NotificationHandler.instance

            // iterate over a copy, cancelling may remove ids from the returned set
            notificationManager.getActiveIds(tag).toList().forEach {
                notificationManager.cancel(tag, it)
            }
        }

        /**
         * A null id is printed as the text null. For example, scene "s1" with no content gives
         * "scene:s1+content:null", so posting and cancelling with null content still match.
         */
        private fun buildTag(sceneId: String?, contentId: String?): String {
            return "scene:$sceneId+content:$contentId"
        }
    }
}
