/*
 * Drives the account screens end to end under Robolectric. Each test starts activities, types into
 * and taps their views, and follows the started intents to the next screen, while Retrofit sends
 * real HTTP calls to the backend at Host.url. Server answers arrive on the main looper, so the
 * helpers wait with Host.waitFor before reading toasts or started screens. Before each action the
 * toast count is taken, so only a toast shown after it is read. Api loads the expected messages
 * from the backend's data file and calls endpoints directly, either to set state up or to check it
 * afterwards, such as whether a token still works.
 */
package com.brareto.realestateapp

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brareto.realestateapp.Models.UserModel
import com.brareto.realestateapp.Perefernces.SharedPrefManager
import com.brareto.realestateapp.UI.Activities.AppInfo.UserGideActivity
import com.brareto.realestateapp.UI.Activities.Auth.ActiviateCodeActivity
import com.brareto.realestateapp.UI.Activities.Auth.EditProfileActivity
import com.brareto.realestateapp.UI.Activities.Auth.ForgotPasswordActivity
import com.brareto.realestateapp.UI.Activities.Auth.LoginActivity
import com.brareto.realestateapp.UI.Activities.Auth.NewPasswordActivity
import com.brareto.realestateapp.UI.Activities.Auth.OfficeActivity
import com.brareto.realestateapp.UI.Activities.Auth.ProfileActivity
import com.brareto.realestateapp.UI.Activities.Auth.RegisterActivity
import com.brareto.realestateapp.UI.Activities.Main.MenuActivity
import com.brareto.realestateapp.UI.Activities.Main.MenueActivity
import com.brareto.realestateapp.UI.Activities.Main.SearchActivity
import com.brareto.realestateapp.UI.Activities.SplashActivity
import com.brareto.realestateapp.UI.Views.ListDialog
import com.fxn.pix.Pix
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** J3-J13, the account jobs, through the screens against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    /**
     * A getter, so each read builds a new SharedPrefManager and sees what the app saved last.
     */
    private val user get() = SharedPrefManager(RuntimeEnvironment.getApplication())

    @Test
    fun newUserRegistersActivatesLogsInEditsProfileChangesPasswordAndLogsOut() {
        val splash = Host.start(AppStart.launcherActivity())
        // Idling lets the launcher screen's delayed work run before the next screen is taken.
        Host.idle(4000)
        val choose = Host.next(splash)
        choose.tap(R.id.choose)
        val login = Host.next(choose) as LoginActivity

        // J5 register, with the country picked in the list the server sent
        login.tap(R.id.register)
        val register = Host.next(login) as RegisterActivity
        register.tap(R.id.terms)
        // The terms link only starts the user guide screen; the test checks the intent and stays
        // on the registration screen.
        assertEquals(UserGideActivity::class.java.name, shadowOf(register).nextStartedActivity.component!!.className)
        val phone = Host.newPhone()
        register.type(R.id.name, "Salem")
        register.type(R.id.phone, phone)
        // The email is built from the phone number, so it changes whenever the phone does.
        register.type(R.id.email, "salem$phone@mail.test")
        register.tap(R.id.city)
        // Row 1 of the server's country list; the name it shows must then appear in the city
        // field.
        val kuwait = chooseRow(1)
        assertEquals(kuwait, register.text(R.id.city))
        register.type(R.id.password, "secret1")
        register.type(R.id.confirm_pass, "secret1")
        register.tap(R.id.register)
        // Activation opens only after the server answers, so nextAfter waits instead of Host.next.
        val activate = nextAfter(register) as ActiviateCodeActivity
        assertTrue(register.isFinishing)

        // J6 activate: a wrong code answers the server's msg, the code the server sent activates
        var toasts = ShadowToast.shownToastCount()
        activate.type(R.id.code, "0000")
        activate.tap(R.id.confirm)
        assertEquals(Api.msg("bad_code"), toastAfter(toasts))
        // The code the backend holds for this phone; !! fails the test when none was issued.
        activate.type(R.id.code, Host.backend.code(phone)!!)
        activate.tap(R.id.confirm)
        val login2 = nextAfter(activate) as LoginActivity

        // J3 log in: the user is stored with its token and the push token, then the search screen opens
        login2.type(R.id.phone, phone)
        login2.type(R.id.password, "secret1")
        login2.tap(R.id.login)
        val search = nextAfter(login2) as SearchActivity
        assertTrue(login2.isFinishing)
        assertEquals(true, user.loginStatus)
        assertEquals("Salem", user.userData.name)
        assertTrue(!user.userData.token.isNullOrBlank())
        // device_id must equal the push token, read here from the same FirebaseMessaging instance.
        assertEquals(FirebaseMessaging.getInstance().token.result, user.userData.device_id)
        assertEquals("5f2b9c0d1e", user.userData.mac_address)

        // J8 my profile, from the member menu
        search.tap(R.id.menu)
        val menu = Host.next(search) as MenueActivity
        assertEquals(menu.getString(R.string.logout), menu.text(R.id.logout))
        assertEquals("Salem", menu.text(R.id.name))
        menu.tap(R.id.profile)
        val profile = Host.next(menu) as ProfileActivity
        // The profile loads from the server, so its fields are waited for before they are
        // compared.
        assertTrue(Host.waitFor { profile.text(R.id.name) == "Salem" })
        assertEquals(phone, profile.text(R.id.phone))
        assertEquals(kuwait, profile.text(R.id.country))
        assertEquals("0", profile.text(R.id.ads_num))

        // J9 edit name and country
        profile.tap(R.id.image)
        val edit = Host.next(profile) as EditProfileActivity
        assertTrue(Host.waitFor { edit.text(R.id.name) == "Salem" })
        assertEquals(kuwait, edit.text(R.id.city))
        edit.type(R.id.name, "Salem Ali")
        edit.tap(R.id.city)
        val egypt = chooseRow(2)
        toasts = ShadowToast.shownToastCount()
        edit.tap(R.id.confirm)
        assertEquals(edit.getString(R.string.data_updated), toastAfter(toasts))
        assertTrue(edit.isFinishing)
        assertEquals("Salem Ali", user.userData.name)
        // The menu is still open under the finished edit screen, so a new profile screen opens and
        // reloads the saved data.
        menu.tap(R.id.profile)
        val profile2 = Host.next(menu) as ProfileActivity
        assertTrue(Host.waitFor { profile2.text(R.id.name) == "Salem Ali" })
        assertEquals(egypt, profile2.text(R.id.country))

        // J10 change the photo: the picker asks for the permissions first, then sends the picked file
        profile2.tap(R.id.image)
        val edit2 = Host.next(profile2) as EditProfileActivity
        edit2.tap(R.id.image)
        // With nothing granted yet, the first tap must ask for the camera permission.
        assertTrue(Manifest.permission.CAMERA in shadowOf(edit2).lastRequestedPermission.requestedPermissions)
        grantPictures()
        // A 4x4 picture in one colour, so the upload can be compared byte for byte.
        val photo = picture("me.png", 0xff3366cc.toInt())
        edit2.tap(R.id.image)
        pick(edit2, photo)
        assertTrue(Host.waitFor { edit2.isFinishing })
        val avatar = user.userData.avatar!!
        assertTrue(avatar.startsWith(Host.url.removeSuffix("api/") + "files/"))
        // The file served back must match the picked file exactly.
        assertTrue(URL(avatar).readBytes().contentEquals(photo.readBytes()))

        // J11 change the password in the dialog: a wrong current one answers the server's msg
        profile2.tap(R.id.change_pass)
        // The password dialog is read from the shadow as the latest dialog shown.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.type(R.id.old_pass, "wrong1")
        dialog.type(R.id.new_pass, "secret2")
        dialog.type(R.id.confirm_pass, "secret2")
        toasts = ShadowToast.shownToastCount()
        dialog.tap(R.id.confirm)
        assertEquals(Api.msg("bad_password"), toastAfter(toasts))
        // A refused change leaves the dialog open; the accepted one below closes it.
        assertTrue(dialog.isShowing)
        dialog.type(R.id.old_pass, "secret1")
        toasts = ShadowToast.shownToastCount()
        dialog.tap(R.id.confirm)
        assertEquals(Api.msg("password_changed"), toastAfter(toasts))
        assertFalse(dialog.isShowing)

        // J13 log out: the server ends the session, the prefs are cleared and the app starts over
        val token = user.userData.token!!
        toasts = ShadowToast.shownToastCount()
        menu.tap(R.id.logout)
        assertEquals(Api.msg("logged_out"), toastAfter(toasts))
        assertEquals(SplashActivity::class.java.name, shadowOf(menu).nextStartedActivity.component!!.className)
        assertTrue(menu.isFinishing)
        assertEquals(false, user.loginStatus)
        assertNull(stored())
        // The old token must now be refused, which the server reports as "401" in value.
        assertEquals("401", Api.post("edit-profile", token)["value"].asString)

        // J3 again: the old password no longer works, the new one does
        val login3 = Host.start(LoginActivity::class.java)
        login3.type(R.id.phone, phone)
        login3.type(R.id.password, "secret1")
        toasts = ShadowToast.shownToastCount()
        login3.tap(R.id.login)
        assertEquals(Api.msg("bad_login"), toastAfter(toasts))
        assertFalse(login3.isFinishing)
        login3.type(R.id.password, "secret2")
        login3.tap(R.id.login)
        assertTrue(nextAfter(login3) is SearchActivity)
        assertEquals("Salem Ali", user.userData.name)
    }

    @Test
    fun signInChecksFieldsAndFollowsTheServersAnswer() {
        val login = Host.start(LoginActivity::class.java)
        Host.idle()
        // The latest dialog before any tap. While a field check fails, the same dialog must still
        // be the latest, so no progress dialog opened and nothing was sent.
        val shown = ShadowDialog.getLatestDialog()
        login.tap(R.id.login)
        assertEquals(login.getString(R.string.enter_phone), login.findViewById<EditText>(R.id.phone).error)
        login.type(R.id.phone, "0512345678")
        login.tap(R.id.login)
        assertEquals(login.getString(R.string.enter_password), login.findViewById<EditText>(R.id.password).error)
        assertSame(shown, ShadowDialog.getLatestDialog())

        // an unknown phone or wrong password: the server's msg, and the screen stays
        login.type(R.id.password, "whatever")
        var toasts = ShadowToast.shownToastCount()
        login.tap(R.id.login)
        assertEquals(Api.msg("bad_login"), toastAfter(toasts))
        assertFalse(login.isFinishing)
        assertEquals(false, user.loginStatus)

        // a registered phone not yet activated goes to activation with its user, and the code activates it
        val phone = Host.newPhone()
        // Registered directly through the API, so the account exists but is never activated.
        Api.post("sign-up", null, "name" to "Huda", "phone" to phone, "email" to "", "country_id" to 1, "password" to "secret1")
        login.type(R.id.phone, phone)
        login.type(R.id.password, "secret1")
        login.tap(R.id.login)
        val activate = nextAfter(login) as ActiviateCodeActivity
        // The activation screen gets the user as its "user" Serializable extra.
        assertEquals("Huda", (activate.intent.getSerializableExtra("user") as UserModel).name)
        assertEquals(false, user.loginStatus)
        activate.type(R.id.code, Host.backend.code(phone)!!)
        activate.tap(R.id.confirm)
        val again = nextAfter(activate) as LoginActivity

        // registered and activated: the user with its token, and the search screen
        again.type(R.id.phone, phone)
        again.type(R.id.password, "secret1")
        again.tap(R.id.login)
        assertTrue(nextAfter(again) is SearchActivity)
        assertEquals(true, user.loginStatus)
        assertEquals(phone, user.userData.phone)
        // An endpoint that needs a login must accept the saved token; "1" means success.
        assertEquals("1", Api.post("edit-profile", user.userData.token)["value"].asString)
    }

    @Test
    fun registerStopsAtTheFirstFailingCheckAndSendsNothing() {
        val register = Host.start(RegisterActivity::class.java)
        val phone = Host.newPhone()
        // Taps register and asserts the field's error text, with no new dialog and no screen
        // started.
        fun fails(field: Int, message: Int) {
            val shown = ShadowDialog.getLatestDialog()
            register.tap(R.id.register)
            assertEquals(register.getString(message), register.findViewById<TextView>(field).error)
            assertSame(shown, ShadowDialog.getLatestDialog())
            assertNull(shadowOf(register).nextStartedActivity)
        }
        fails(R.id.name, R.string.enter_name)
        register.type(R.id.name, "Omar")
        fails(R.id.phone, R.string.enter_phone)
        // Five digits are too short to pass the phone length check.
        register.type(R.id.phone, "05123")
        fails(R.id.phone, R.string.phone_length)
        register.type(R.id.phone, phone)
        fails(R.id.email, R.string.email)
        // Contains an @ but is not a full address, so the email pattern rejects it.
        register.type(R.id.email, "omar@")
        fails(R.id.email, R.string.correct_email)
        register.type(R.id.email, "omar$phone@mail.test")
        fails(R.id.city, R.string.Country)
        register.tap(R.id.city)
        chooseRow(0)
        fails(R.id.password, R.string.password)
        // Five characters fail the password length check; six pass it.
        register.type(R.id.password, "12345")
        fails(R.id.password, R.string.password_length)
        register.type(R.id.password, "123456")
        fails(R.id.confirm_pass, R.string.confirm_password)
        // A mismatch is reported by a toast rather than on a field, and the backend must hold no
        // code for this phone, so nothing was sent.
        register.type(R.id.confirm_pass, "1234567")
        val toasts = ShadowToast.shownToastCount()
        register.tap(R.id.register)
        assertEquals(register.getString(R.string.password_not_match), toastAfter(toasts))
        assertNull(Host.backend.code(phone))

        // the phone is taken once registered: the server's msg
        register.type(R.id.confirm_pass, "123456")
        register.tap(R.id.register)
        assertTrue(nextAfter(register) is ActiviateCodeActivity)
        // A second registration screen, filled with the values copied from the first one.
        val twice = Host.start(RegisterActivity::class.java)
        for (id in listOf(R.id.name, R.id.phone, R.id.email, R.id.password, R.id.confirm_pass))
            twice.type(id, register.text(id))
        twice.tap(R.id.city)
        chooseRow(0)
        val before = ShadowToast.shownToastCount()
        twice.tap(R.id.register)
        // The duplicate passes every local check and is refused only by the server.
        assertEquals(Api.msg("phone_used"), toastAfter(before))
    }

    @Test
    fun aResentCodeActivatesTheNewAccount() {
        val register = Host.start(RegisterActivity::class.java)
        val phone = Host.newPhone()
        register.type(R.id.name, "Lina")
        register.type(R.id.phone, phone)
        register.type(R.id.email, "lina$phone@mail.test")
        register.tap(R.id.city)
        chooseRow(0)
        register.type(R.id.password, "secret1")
        register.type(R.id.confirm_pass, "secret1")
        register.tap(R.id.register)
        val activate = nextAfter(register) as ActiviateCodeActivity
        val toasts = ShadowToast.shownToastCount()
        // Asks the server to send the code again before any code is typed.
        activate.tap(R.id.resend)
        assertEquals(Api.msg("code_sent"), toastAfter(toasts))
        // The code read after the resend is the one expected to activate the account.
        activate.type(R.id.code, Host.backend.code(phone)!!)
        activate.tap(R.id.confirm)
        assertTrue(nextAfter(activate) is LoginActivity)
    }

    @Test
    fun forgottenPasswordIsResetWithTheCodeSent() {
        // Only the phone of the account from Host.member is used.
        val phone = Host.member("Nora").phone!!
        val login = Host.start(LoginActivity::class.java)
        login.tap(R.id.forgot_pass)
        val forgot = Host.next(login) as ForgotPasswordActivity
        forgot.tap(R.id.confirm)
        assertEquals(forgot.getString(R.string.phone_number), forgot.findViewById<EditText>(R.id.phone).error)
        // A phone that belongs to no account, so the server answers with its no_phone msg.
        forgot.type(R.id.phone, "0599999999x")
        var toasts = ShadowToast.shownToastCount()
        forgot.tap(R.id.confirm)
        assertEquals(Api.msg("no_phone"), toastAfter(toasts))
        forgot.type(R.id.phone, phone)
        forgot.tap(R.id.confirm)
        val reset = nextAfter(forgot) as NewPasswordActivity
        assertTrue(forgot.isFinishing)

        // The code is filled, so the first error reached is the password length.
        reset.type(R.id.code, "0000")
        reset.type(R.id.password, "12345")
        reset.tap(R.id.confirm)
        assertEquals(reset.getString(R.string.password_length), reset.findViewById<EditText>(R.id.password).error)
        reset.type(R.id.password, "newpass")
        reset.type(R.id.confirm_pass, "newpas")
        reset.tap(R.id.confirm)
        // Here a mismatch is an error on confirm_pass, unlike registration, which shows a toast.
        assertEquals(reset.getString(R.string.password_not_match), reset.findViewById<EditText>(R.id.confirm_pass).error)
        reset.type(R.id.confirm_pass, "newpass")
        toasts = ShadowToast.shownToastCount()
        reset.tap(R.id.confirm)
        // Every local check passes now, so the wrong code reaches the server.
        assertEquals(Api.msg("bad_code"), toastAfter(toasts))
        reset.type(R.id.code, Host.backend.code(phone)!!)
        toasts = ShadowToast.shownToastCount()
        reset.tap(R.id.confirm)
        assertEquals(Api.msg("password_changed"), toastAfter(toasts))
        // The toast wait already covered the server's answer, so Host.next is enough here.
        val login2 = Host.next(reset) as LoginActivity
        login2.type(R.id.phone, phone)
        login2.type(R.id.password, "newpass")
        login2.tap(R.id.login)
        assertTrue(nextAfter(login2) is SearchActivity)
    }

    @Test
    fun visitorEntersWithoutAccountAndTheMenuOffersSignIn() {
        val login = Host.start(LoginActivity::class.java)
        // Visitor entry saves no login and leaves the login screen open behind the search screen.
        login.tap(R.id.visitor)
        val search = Host.next(login) as SearchActivity
        assertEquals(false, user.loginStatus)
        assertFalse(login.isFinishing)
        search.tap(R.id.menu)
        val menu = Host.next(search) as MenuActivity
        // For a visitor the logout button reads sign in and the profile entry is hidden.
        assertEquals(menu.getString(R.string.sign_in), menu.text(R.id.logout))
        assertEquals(View.GONE, menu.findViewById<View>(R.id.profile).visibility)
        menu.tap(R.id.logout)
        assertTrue(Host.next(menu) is LoginActivity)
        assertTrue(menu.isFinishing)
    }

    @Test
    fun officeDocumentsAreSentAsPickedPictures() {
        Host.signIn(Host.member("Fahd"))
        val office = Host.start(OfficeActivity::class.java)
        val toasts = ShadowToast.shownToastCount()
        office.tap(R.id.next)
        assertEquals(office.getString(R.string.Upload_ad_pictures), toastAfter(toasts))
        grantPictures()
        val a = picture("deed.png", 0xff00aa00.toInt())
        val b = picture("licence.jpg", 0xffaa0000.toInt())
        office.tap(R.id.add)
        pick(office, a, b)
        // Both picked files must show as rows before anything is sent.
        assertEquals(2, office.findViewById<RecyclerView>(R.id.images).adapter!!.itemCount)
        office.tap(R.id.next)
        assertTrue(Host.waitFor { office.isFinishing })
    }

    @Test
    fun anEndedSessionSendsThePasswordChangeToLogin() {
        val member = Host.member("Reem")
        Host.signIn(member)
        // Ends the session outside the app, which leaves the token saved in its prefs.
        Api.post("log-out", member.token)
        val profile = Host.start(ProfileActivity::class.java)
        profile.tap(R.id.change_pass)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.type(R.id.old_pass, "secret1")
        dialog.type(R.id.new_pass, "secret2")
        dialog.type(R.id.confirm_pass, "secret2")
        dialog.tap(R.id.confirm)
        assertTrue(nextAfter(profile) is LoginActivity)
        assertEquals(false, user.loginStatus)
        assertNull(stored())
    }

    /** The saved user as stored (SharedPrefManager.userData gives an empty one once it is cleared). */
    private fun stored() = RuntimeEnvironment.getApplication().getSharedPreferences("Wasite_pref", 0).getString("USER", null)

    /**
     * Reads the message from the app's own toast layout; null when no toast has been shown.
     */
    private fun toastText(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast_message)?.text?.toString()

    /** Waits for a toast after the [count] already shown, and returns its text. */
    private fun toastAfter(count: Int): String? {
        assertTrue("no toast", Host.waitFor { ShadowToast.shownToastCount() > count })
        return toastText()
    }

    /** Waits until [from] starts a screen (after a server answer), then starts it. */
    private fun nextAfter(from: Activity): Activity {
        // peek leaves the intent in place, so Host.next can still take it afterwards.
        assertTrue("${from.javaClass.simpleName} started nothing", Host.waitFor { shadowOf(from).peekNextStartedActivity() != null })
        return Host.next(from)
    }

    /** Waits for the ListDialog filled from the server, taps row [index] and returns its name. */
    private fun chooseRow(index: Int): String {
        // as? gives null while the latest dialog is not a ListDialog, which keeps the wait going.
        assertTrue(Host.waitFor { (ShadowDialog.getLatestDialog() as? ListDialog)?.isShowing == true })
        // A short idle lets the recycler lay out its rows before one is looked up.
        Host.idle(100)
        val row = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_recycle)
            .findViewHolderForAdapterPosition(index)!!.itemView.findViewById<TextView>(R.id.name)
        row.performClick()
        return row.text.toString()
    }

    /**
     * The same three permissions as PermissionUtils.IMAGE_PERMISSIONS.
     */
    private fun grantPictures() = shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** A picture on the phone, where the picker looks. */
    private fun picture(name: String, color: Int): File {
        // The directory is created when missing; !! fails when there is no external files
        // directory.
        val dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.also { it.mkdirs() }
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        // PNG ignores the quality argument, so the bytes depend only on size and colour.
        return File(dir, name).also { f -> f.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    /** Opens the picker [from] started, checks [files], presses OK and hands the result back. */
    private fun pick(from: Activity, vararg files: File) {
        // The picker is the screen the tap started.
        val pix = Host.next(from) as Pix
        val views = pix.window.decorView.all()
        // single fails unless exactly one checkbox carries the file's name.
        for (f in files) views.filterIsInstance<CheckBox>().single { it.text == f.name }.performClick()
        // CheckBox is itself a Button, so checkboxes are excluded to reach the picker's confirm
        // button.
        views.filterIsInstance<Button>().first { it !is CheckBox }.performClick()
        // Passes the picker's result code and intent back to the starting activity as its activity
        // result.
        shadowOf(from).receiveResult(pix.intent, shadowOf(pix).resultCode, shadowOf(pix).resultIntent)
    }

    /**
     * Lists the view and every descendant, depth first with each parent before its children.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Dialog.tap(id: Int) = findViewById<View>(id).performClick()
    private fun Dialog.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
}

/** Test setup straight against the stand-in backend, for the steps a test does not walk through the screens. */
object Api {
    /**
     * Loaded once from the data file; each key maps to its texts by language.
     */
    private val messages = JsonParser.parseString(File("stubs/backend/data.json").readText()).asJsonObject["messages"].asJsonObject

    /** The server's msg for [key], in the app's default language. */
    fun msg(key: String): String = messages[key].asJsonObject["ar"].asString

    /**
     * A form-encoded POST in which each value is URL-encoded, e.g. "a b" becomes "a+b"; a given
     * token is sent as a Bearer header.
     */
    fun post(path: String, token: String? = null, vararg params: Pair<String, Any>): JsonObject {
        Host.backend
        val c = URL(Host.url + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        c.outputStream.use { out -> out.write(params.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v.toString(), "UTF-8") }.toByteArray()) }
        // The body is parsed as one JSON object; an HTTP error status makes inputStream throw
        // instead.
        return JsonParser.parseString(c.inputStream.bufferedReader().readText()).asJsonObject
    }
}
