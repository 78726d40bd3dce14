/*
 * Forwards each Firebase Cloud Messaging callback (received message, new token, deleted messages)
 * to the fcmMessageHandler of ServiceContainer.container. JGOSDKDelegate's construction publishes
 * that container through setInstance.
 */
package com.calreren.sdk

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.calreren.sdk.infra.ServiceContainer

class JGOPushIntentService : FirebaseMessagingService()
{
    override fun onMessageReceived(remoteMessage: RemoteMessage)
    {
        ServiceContainer.container.fcmMessageHandler.onMessageReceived(remoteMessage)
    }

    override fun onNewToken(token: String)
    {
        ServiceContainer.container.fcmMessageHandler.onNewToken(token)
    }

    override fun onDeletedMessages()
    {
        ServiceContainer.container.fcmMessageHandler.onDeletedMessages()
    }
}
