package com.google.firebase.messaging

/**
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: a data message. Priorities are 1 (high)
 * or 2 (normal, FCM's default for data messages); ttl is in seconds, FCM's default being 4 weeks.
 */
class RemoteMessage(
    val data: Map<String, String>,
    val priority: Int = 2,
    val originalPriority: Int = priority,
    val sentTime: Long = System.currentTimeMillis(),
    val ttl: Int = 2419200
)
