package com.brareto.realestateapp

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import backend.Backend
import com.brareto.realestateapp.Models.UserModel
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.Perefernces.SharedPrefManager
import okhttp3.OkHttpClient
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.Locale
import kotlin.random.Random

/** What the tests share: the stand-in backend (one per Robolectric sandbox) and the host's moves. */
object Host {
    /**
     * Created once when Host is first used, so once per sandbox.
     */
    val backend: Backend = Backend()
    /** This sandbox's backend; Network.Client reads it from backend.url when first used. */
    val url: String = backend.start().also { System.setProperty("backend.url", it) }

    /** A phone number no test used yet (one server serves the whole run). */
    fun newPhone() = String.format(Locale.ROOT, "05%08d", Random.nextInt(100_000_000))

    /** Signs a new phone up through the app's own Service and activates it with the code the stand-in "sent by SMS". */
    fun member(name: String = "Owner"): UserModel {
        val phone = newPhone()
        val service = Client.getClient()!!.create(Service::class.java)
        val token = "Bearer " + service.SignUp(name, phone, "", 1, "secret1", "device", "android", "", "ar").execute().body()!!.data!!.token
        // The user returned is the one activated by the code.
        return service.CheckCode(token, backend.code(phone), "ar").execute().body()!!.data!!
    }

    /** This phone signed in as [user], as LoginActivity leaves it. */
    fun signIn(user: UserModel) = SharedPrefManager(RuntimeEnvironment.getApplication()).run {
        loginStatus = true
        setUserData(user)
    }

    /**
     * With no time given, only tasks already due are run and the clock stays still.
     */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs the main looper until [done] holds (network answers arrive on other threads). */
    fun waitFor(seconds: Long = 10, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < deadline) {
            idle()
            if (done()) return true
            // The sleep gives network threads time to post their answers to the main looper.
            Thread.sleep(10)
        }
        // One last check after the deadline, so a result that arrives late still counts.
        return done()
    }

    /** Waits until no request is in flight and their answers have reached the screens. */
    fun settle() {
        // Client.client must already exist, so some request has been made before this call.
        waitFor { (Client.client!!.callFactory() as OkHttpClient).dispatcher().runningCallsCount() == 0 }
        idle()
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T {
        // Host's initialiser runs once. Setting the property here too makes every start see this
        // sandbox's url.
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
            // Intents without a component are skipped. When the queue is empty the loop breaks,
            // and waitFor tries again later.
            while (intent == null) intent = (shadowOf(from).nextStartedActivity ?: break).takeIf { it.component != null }
            intent != null
        }
        intent ?: error("${from.javaClass.simpleName} started nothing")
        @Suppress("UNCHECKED_CAST")
        return start(Class.forName(intent!!.component!!.className) as Class<Activity>, intent)
    }

    fun screenshot(activity: Activity, name: String): File {
        val v: View = activity.window.decorView
        // A bitmap needs a width and height of at least 1, and a screen not yet laid out measures
        // 0.
        val b = Bitmap.createBitmap(maxOf(v.width, 1), maxOf(v.height, 1), Bitmap.Config.ARGB_8888)
        v.draw(Canvas(b))
        val f = File("target/screens/$name.png").also { it.parentFile.mkdirs() }
        f.outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return f
    }
}
