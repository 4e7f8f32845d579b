package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

/**
 * Stand-in for Play services' Task, for the only task the app gets: FirebaseMessaging's token,
 * which is made locally and so is already done and never fails. As with the real Task, listeners
 * are called on the main looper, after the call that adds them.
 */
class Task<TResult> internal constructor(val result: TResult) {
    val isSuccessful = true
    val exception: Exception? = null

    fun addOnCompleteListener(listener: OnCompleteListener<TResult>): Task<TResult> {
        Handler(Looper.getMainLooper()).post { listener.onComplete(this) }
        return this
    }
}
