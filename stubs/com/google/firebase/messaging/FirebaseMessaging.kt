package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import java.util.UUID

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging. There is no messaging server here, so
 * the registration token is a random id made once per process.
 */
class FirebaseMessaging private constructor() {
    val token: Task<String>
        get() = Task(TOKEN)

    companion object {
        // A new id each process, whereas a real FCM token persists across app restarts.
        private val TOKEN = UUID.randomUUID().toString()
        private val INSTANCE = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
