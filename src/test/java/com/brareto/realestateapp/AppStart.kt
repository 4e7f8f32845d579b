package com.brareto.realestateapp

import android.app.Activity
import android.content.Intent
import android.view.View
import org.robolectric.RuntimeEnvironment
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
        Host.backend
        println("backend: " + System.getProperty("backend.url"))
        var screen = Host.next(Host.start(launcherActivity()).also { Host.idle(4000) })
        report(screen)
        if (screen is ChooseLanguageActivity) {
            screen.findViewById<View>(R.id.choose).performClick()
            screen = Host.next(screen)
            report(screen)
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
            val info = context.packageManager.queryIntentActivities(intent, 0).single().activityInfo
            return Class.forName(info.name) as Class<Activity>
        }
    }
}
