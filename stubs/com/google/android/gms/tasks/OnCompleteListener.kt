package com.google.android.gms.tasks

/** Stand-in for Play services' OnCompleteListener. */
fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}
