/*
 * Robolectric tests of the app's start. The first launches AppStart's launcher activity and checks
 * which activity follows it, first without and then with a stored login. The second picks English
 * on ChooseLanguageActivity and checks three things: the saved language, the cleared login flag
 * and the text on the login screen.
 */
package com.brareto.realestateapp

import android.widget.Button
import android.widget.TextView
import com.brareto.realestateapp.Perefernces.LanguagePrefManager
import com.brareto.realestateapp.Perefernces.SharedPrefManager
import com.brareto.realestateapp.UI.Activities.Auth.LoginActivity
import com.brareto.realestateapp.UI.Activities.ChooseLanguageActivity
import com.brareto.realestateapp.UI.Activities.Main.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J1 opening the app, J2 choosing the language. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun openingRoutesByLoginStatus() {
        val splash = Host.start(AppStart.launcherActivity())
        Host.idle(3000)
        // The launcher must still be open after the first wait and must have moved on only after
        // the second, so its delay falls between the two totals.
        assertFalse(splash.isFinishing)
        Host.idle(1000)
        assertTrue(Host.next(splash) is ChooseLanguageActivity)

        // The login flag is stored in preferences, so setting it here is the only thing that
        // changes where the second launch goes.
        SharedPrefManager(splash).loginStatus = true
        val again = Host.start(AppStart.launcherActivity())
        Host.idle(4000)
        assertTrue(Host.next(again) is SearchActivity)
    }

    @Test
    fun choosingEnglishSavesItAndOpensLoginInEnglish() {
        val arabicLogin = Host.start(LoginActivity::class.java)
        val arabic = arabicLogin.findViewById<Button>(R.id.login).text.toString()

        val choose = Host.start(ChooseLanguageActivity::class.java)
        // The flag is set to true first, so reading false below proves that choosing a language
        // cleared it.
        SharedPrefManager(choose).loginStatus = true
        choose.findViewById<android.view.View>(R.id.en).performClick()
        choose.findViewById<android.view.View>(R.id.choose).performClick()
        assertEquals("en", LanguagePrefManager(choose).appLanguage)
        assertEquals(false, SharedPrefManager(choose).loginStatus)
        val login = Host.next(choose)
        assertTrue(login is LoginActivity)
        val english = login.findViewById<TextView>(R.id.login).text.toString()
        assertEquals(login.getString(R.string.sign_in), english)
        // The label read from the login screen opened before any choice must differ, which shows
        // the language change reached the text.
        assertTrue(english != arabic)
    }
}
