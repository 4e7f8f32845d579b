package com.brareto.realestateapp.Network

import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

// The one Retrofit instance behind every Service call. The base URL is a setting: the system property
// "backend.url", by default the stand-in backend on this machine. Callbacks are posted to the main looper,
// as Retrofit does on a device.
object Client {
    /**
     * Built on first use of Client. Retrofit's baseUrl throws at that point if the URL does not
     * end in a slash.
     */
    @JvmField
    val client: Retrofit? = Retrofit.Builder()
        .baseUrl(System.getProperty("backend.url", "http://127.0.0.1:8080/api/"))
        .client(OkHttpClient())
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /**
     * Always returns the same instance, which is non-null despite the nullable type.
     */
    fun getClient(): Retrofit? = client
}
