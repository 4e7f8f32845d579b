/*
 * Opens the manifest's launcher activity at a 360x640dp screen and follows the app forward,
 * printing each reached activity's class name with what Host.screenshot returns. A language
 * chooser met first is passed by tapping choose. With the login property set and the login screen
 * reached, the account is signed up and verified through the app's Service and then entered in the
 * form; any toast and any next screen are reported.
 */
package com.brareto.realestateapp

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowToast
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.UI.Activities.Auth.LoginActivity
import com.brareto.realestateapp.UI.Activities.ChooseLanguageActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: opens the app from its launcher entry, as a phone does, against the
 * stand-in backend, prints each screen it reaches and saves a screenshot of it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class AppStart {
    @Test
    fun start() {
        println("backend: " + Host.url)
        // The also block idles 4000 ms after start returns and before Host.next is called, so the
        // launcher has time to open whatever it leads to.
        var screen = Host.next(Host.start(launcherActivity()).also { Host.idle(4000) })
        report(screen)
        if (screen is ChooseLanguageActivity) {
            screen.findViewById<View>(R.id.choose).performClick()
            screen = Host.next(screen)
            report(screen)
        }
        // -Dlogin=PHONE,PASSWORD: that account is registered and activated on the backend, then
        // signed in from the login screen; it reports where that leads.
        val login = System.getProperty("login")?.split(",")
        // Only the login screen with the property set takes this path; the property must hold
        // phone and password split by a comma, read as login[0] and login[1].
        if (screen is LoginActivity && login != null) {
            val service = Client.getClient()!!.create(Service::class.java)
            val token = service.SignUp("Tester", login[0], "tester@example.com", 1, login[1], "", "android", "", "en").execute().body()?.data?.token
            // The sign-up token authorizes checking the code that Host.backend gives for this
            // phone.
            service.CheckCode("Bearer " + token, Host.backend.code(login[0]), "en").execute()
            screen.findViewById<EditText>(R.id.phone).setText(login[0])
            screen.findViewById<EditText>(R.id.password).setText(login[1])
            screen.findViewById<View>(R.id.login).performClick()
            val from = screen
            // Waits for either outcome of the tap: a started activity, only peeked so Host.next
            // can still take it below, or a toast.
            Host.waitFor { Shadows.shadowOf(from).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null }
            ShadowToast.getTextOfLatestToast()?.let { println("server said: $it") }
            if (Shadows.shadowOf(from).peekNextStartedActivity() != null) report(Host.next(from))
        }
    }

    private fun report(screen: Activity) {
        Host.idle(100)
        println("reached: " + screen.javaClass.simpleName + " (" + Host.screenshot(screen, screen.javaClass.simpleName) + ")")
    }

    companion object {
        /** The activity the manifest names for MAIN/LAUNCHER. */
        @Suppress("UNCHECKED_CAST")
        fun launcherActivity(): Class<Activity> {
            val context = RuntimeEnvironment.getApplication()
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
            // single() throws unless exactly one activity in this package answers MAIN/LAUNCHER.
            val info = context.packageManager.queryIntentActivities(intent, 0).single().activityInfo
            return Class.forName(info.name) as Class<Activity>
        }
    }
}
