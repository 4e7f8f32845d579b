package com.brareto.realestateapp

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import backend.Backend
import com.brareto.realestateapp.Network.Client
import okhttp3.OkHttpClient
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** What the tests share: the stand-in backend (one per Robolectric sandbox) and the host's moves. */
object Host {
    val backend: Backend = Backend()
    /** This sandbox's backend; Network.Client reads it from backend.url when first used. */
    val url: String = backend.start().also { System.setProperty("backend.url", it) }

    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs the main looper until [done] holds (network answers arrive on other threads). */
    fun waitFor(seconds: Long = 10, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < deadline) {
            idle()
            if (done()) return true
            Thread.sleep(10)
        }
        return done()
    }

    /** Waits until no request is in flight and their answers have reached the screens. */
    fun settle() {
        waitFor { (Client.client!!.callFactory() as OkHttpClient).dispatcher().runningCallsCount() == 0 }
        idle()
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T {
        System.setProperty("backend.url", url)
        // A phone has its ANDROID_ID, which login and sign-up send (the settings are reset for each test).
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "5f2b9c0d1e")
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Starts the activity that [from] started last, as the system would. */
    fun next(from: Activity): Activity {
        var intent: Intent? = null
        // Permission requests are the system's dialogs, not the app's screens.
        waitFor {
            while (intent == null) intent = (shadowOf(from).nextStartedActivity ?: break).takeIf { it.component != null }
            intent != null
        }
        intent ?: error("${from.javaClass.simpleName} started nothing")
        @Suppress("UNCHECKED_CAST")
        return start(Class.forName(intent!!.component!!.className) as Class<Activity>, intent)
    }

    fun screenshot(activity: Activity, name: String): File {
        val v: View = activity.window.decorView
        val b = Bitmap.createBitmap(maxOf(v.width, 1), maxOf(v.height, 1), Bitmap.Config.ARGB_8888)
        v.draw(Canvas(b))
        val f = File("target/screens/$name.png").also { it.parentFile.mkdirs() }
        f.outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return f
    }
}
