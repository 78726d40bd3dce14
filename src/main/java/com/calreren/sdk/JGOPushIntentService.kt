package com.calreren.sdk

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.calreren.sdk.infra.ServiceContainer

class JGOPushIntentService : FirebaseMessagingService()
{
    override fun onMessageReceived(remoteMessage: RemoteMessage)
    {
        // Relies on JGOApplication.onCreate having built the delegate, which sets the
        // ServiceContainer instance.
        ServiceContainer.getInstance().firebaseHandler.onMessageReceived(remoteMessage)
    }

    override fun onNewToken(token: String?)
    {
        ServiceContainer.getInstance().firebaseHandler.onNewToken(token)
    }

    override fun onDeletedMessages()
    {
        ServiceContainer.getInstance().firebaseHandler.onDeletedMessages()
    }
}
