package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService. No messaging server delivers
 * anything here: a message is handed over by building RemoteMessage(mapOf(...)) and calling
 * onMessageReceived on the service (for example one made with Robolectric.setupService).
 */
open class FirebaseMessagingService : Service() {
    /**
     * Never called by this stub, while the real service calls it whenever a new token is issued.
     */
    open fun onNewToken(token: String) {}

    open fun onMessageReceived(message: RemoteMessage) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
