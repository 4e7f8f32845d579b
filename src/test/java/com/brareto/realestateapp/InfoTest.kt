/*
 * Walks the visitor and member menus and the information, service, contact and payment screens
 * they lead to. It checks which screen each row starts, what text loads from the backend, and
 * exactly what each form submits. Journeys are built from a few helpers: visitorMenu and
 * memberSearch reach a screen through the login screen, tapped plus Host.next follow a tap into
 * the next screen, tap only captures the intent a click started, and pick and row select entries
 * in dialogs and lists after forcing a layout. Each sent form is checked against the last entry of
 * Host.backend.records, a path with its parameter map. refuses checks that missing or short input
 * blocks sending.
 */
package com.brareto.realestateapp

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brareto.realestateapp.Perefernces.LanguagePrefManager
import com.brareto.realestateapp.UI.Activities.AddEstate.AddingTermsActivity
import com.brareto.realestateapp.UI.Activities.AddEstate.FeesBankActivity
import com.brareto.realestateapp.UI.Activities.AppInfo.AboutAppActivity
import com.brareto.realestateapp.UI.Activities.AppInfo.BankTransferActivity
import com.brareto.realestateapp.UI.Activities.AppInfo.BanksActivity
import com.brareto.realestateapp.UI.Activities.AppInfo.ContactActivity
import com.brareto.realestateapp.UI.Activities.AppInfo.ContrastingActivity
import com.brareto.realestateapp.UI.Activities.AppInfo.FavouriteActivity
import com.brareto.realestateapp.UI.Activities.AppInfo.MarketingAgrementActivity
import com.brareto.realestateapp.UI.Activities.AppInfo.MyAdsActivity
import com.brareto.realestateapp.UI.Activities.AppInfo.PaymentActivity
import com.brareto.realestateapp.UI.Activities.AppInfo.QuestionsActivity
import com.brareto.realestateapp.UI.Activities.AppInfo.RequestServiceActivity
import com.brareto.realestateapp.UI.Activities.AppInfo.ServicesActivity
import com.brareto.realestateapp.UI.Activities.AppInfo.SocialMediaActivity
import com.brareto.realestateapp.UI.Activities.AppInfo.SpecialEstatesActivity
import com.brareto.realestateapp.UI.Activities.AppInfo.TodayEstatesActivty
import com.brareto.realestateapp.UI.Activities.AppInfo.UserGideActivity
import com.brareto.realestateapp.UI.Activities.Auth.LoginActivity
import com.brareto.realestateapp.UI.Activities.Auth.ProfileActivity
import com.brareto.realestateapp.UI.Activities.ChooseLanguageActivity
import com.brareto.realestateapp.UI.Activities.Main.MenuActivity
import com.brareto.realestateapp.UI.Activities.Main.MenueActivity
import com.brareto.realestateapp.UI.Activities.Main.SearchActivity
import com.brareto.realestateapp.UI.Activities.SplashActivity
import com.brareto.realestateapp.UI.Views.ListDialog
import com.brareto.realestateapp.UI.Views.SearchDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** The menus, J14 language from the menu, J44-J52 services, contact, information pages and bank transfer. */
@RunWith(RobolectricTestRunner::class)
class InfoTest {
    /**
     * Read afresh on each access. Tests compare its size before and after sending and split its
     * last entry into the request path and its string parameters.
     */
    private val records get() = Host.backend.records

    @Test
    fun visitorMenuReachesEachScreen() {
        val menu = visitorMenu()
        // A visitor's menu hides the profile row and labels the logout row with R.string.sign_in.
        assertEquals(View.GONE, menu.profile.visibility)
        assertEquals(menu.getString(R.string.sign_in), menu.logout.text.toString())
        val rows = mapOf(
            menu.main to SearchActivity::class.java, menu.services to ServicesActivity::class.java,
            menu.about_app to AboutAppActivity::class.java, menu.contact_us to ContactActivity::class.java,
            menu.today_ads to TodayEstatesActivty::class.java, menu.special to SpecialEstatesActivity::class.java,
            menu.construction to ContrastingActivity::class.java, menu.marketing to MarketingAgrementActivity::class.java
        )
        // tap clears earlier intents before each click, so every row's intent is checked alone and
        // none of the target screens is actually started.
        for ((row, screen) in rows) assertEquals(screen.name, tap(menu, row)?.component?.className)
        // Favourites, my ads and exclusive marketing start nothing for a visitor and show
        // R.string.you_visitor instead.
        for (row in listOf(menu.fav, menu.myAds, menu.exclusive)) {
            assertNull(tap(menu, row))
            assertEquals(menu.getString(R.string.you_visitor), toast())
        }
        // The sign-in row opens LoginActivity and finishes the menu, so the visitor menu is not
        // left behind.
        assertEquals(LoginActivity::class.java.name, tap(menu, menu.logout)?.component?.className)
        assertTrue(menu.isFinishing)
    }

    @Test
    fun memberMenuReachesEachScreen() {
        // A signed-in member opening the menu from search gets MenueActivity, a different class
        // from the visitor's MenuActivity.
        val menu = Host.next(tapped(memberSearch(), R.id.menu)) as MenueActivity
        assertEquals(View.VISIBLE, menu.profile.visibility)
        // The shown name is the one memberSearch registered with through Host.member.
        assertEquals("Info", menu.name.text.toString())
        assertEquals(menu.getString(R.string.logout), menu.logout.text.toString())
        val rows = mapOf(
            menu.profile to ProfileActivity::class.java, menu.fav to FavouriteActivity::class.java,
            menu.myAds to MyAdsActivity::class.java, menu.services to ServicesActivity::class.java,
            menu.about_app to AboutAppActivity::class.java, menu.contact_us to ContactActivity::class.java,
            menu.construction to ContrastingActivity::class.java, menu.marketing to MarketingAgrementActivity::class.java
        )
        for ((row, screen) in rows) assertEquals(screen.name, tap(menu, row)?.component?.className)
        // The exclusive row opens AddingTermsActivity with type "add" and marketing 1; reading
        // with a default of 0 means a missing extra would fail the check.
        val exclusive = tap(menu, menu.exclusive)!!
        assertEquals(AddingTermsActivity::class.java.name, exclusive.component?.className)
        assertEquals("add", exclusive.getStringExtra("type"))
        assertEquals(1, exclusive.getIntExtra("marketing", 0))
    }

    @Test
    fun languageChangesFromEitherMenu() {
        val menu = visitorMenu()
        // Choosing English stores "en" through LanguagePrefManager and finishes the menu.
        menu.en.performClick()
        assertEquals("en", LanguagePrefManager(menu).appLanguage)
        assertTrue(menu.isFinishing)
        // The app restarts through the splash. For this visitor it reaches ChooseLanguageActivity,
        // already in English; for the member below it reaches SearchActivity.
        val choose = afterSplash(menu)
        assertTrue(choose is ChooseLanguageActivity)
        assertEquals("Confirm", choose.findViewById<TextView>(R.id.choose).text.toString())

        val member = Host.next(tapped(memberSearch(), R.id.menu)) as MenueActivity
        assertEquals("Contact us", member.findViewById<TextView>(R.id.five).text.toString())
        // The member's about page now loads its English text from the backend.
        val aboutEn = Host.next(tapped(member, R.id.about_app)) as AboutAppActivity
        assertTrue(Host.waitFor { aboutEn.about.text.toString() == "An app for real estate advertisements." })
        // Switching back to Arabic from the member menu; after the restart, both the about title
        // and the loaded text are Arabic.
        member.ar.performClick()
        assertEquals("ar", LanguagePrefManager(member).appLanguage)
        val search = afterSplash(member)
        assertTrue(search is SearchActivity)
        val about = Host.next(tapped(Host.next(tapped(search, R.id.menu)), R.id.about_app)) as AboutAppActivity
        assertEquals("عن التطبيق", about.title.text.toString())
        assertTrue(Host.waitFor { about.about.text.toString() == "تطبيق للإعلانات العقارية." })
    }

    @Test
    fun contractingRequestIsSent() {
        // Reached from the visitor menu's construction row, so no sign-in is needed to send this
        // request.
        val form = Host.next(tapped(visitorMenu(), R.id.construction)) as ContrastingActivity
        form.service.performClick()
        // Row 1 of the services list is sent as contract_id "2", and below, city row 2 is sent as
        // city_id "3": in these lists the sent id is the row index plus one.
        pick<ListDialog>(1)
        assertEquals("ترميم", form.service.text.toString())
        form.city.performClick()
        pick<SearchDialog>(2)
        assertEquals("الدمام", form.city.text.toString())
        form.phone.setText("0551234567")
        form.details.setText("A second floor")
        // The count taken before sending proves that exactly one request was recorded.
        val before = records.size
        form.send.performClick()
        // The form finishes itself only after the backend answers, so the wait covers the round
        // trip.
        assertTrue(Host.waitFor { form.isFinishing })
        assertEquals("تم الإرسال بنجاح", toast())
        assertEquals(before + 1, records.size)
        val (path, p) = records.last()
        assertEquals("construction-contracting", path)
        // Every value, including the ids, arrives as a string, and no other parameter is sent.
        assertEquals(mapOf("phone" to "0551234567", "details" to "A second floor", "contract_id" to "2", "city_id" to "3"), p)
    }

    @Test
    fun serviceRequestIsSent() {
        val list = Host.next(tapped(visitorMenu(), R.id.services)) as ServicesActivity
        // The services list is filled from the backend with three entries.
        assertTrue(Host.waitFor { list.listModels.size == 3 })
        val tile = row(list.rv_recycle, 1)
        assertEquals("إدارة أملاك", tile.findViewById<TextView>(R.id.name).text.toString())
        tile.performClick()
        // Tapping the tile starts RequestServiceActivity for that service, whose name becomes the
        // form's title.
        val form = Host.next(list) as RequestServiceActivity
        assertEquals("إدارة أملاك", form.title.text.toString())
        form.name.setText("Sara")
        form.city.performClick()
        pick<SearchDialog>(0)
        form.neighborhood.performClick()
        pick<SearchDialog>(0)
        // Picking another city clears the chosen neighbourhood, so a neighbourhood of the earlier
        // city cannot be sent. Here city row 1 is picked after row 0, the field empties, and a new
        // neighbourhood must be picked.
        form.city.performClick()
        pick<SearchDialog>(1)
        assertEquals("", form.neighborhood.text.toString())
        form.neighborhood.performClick()
        pick<SearchDialog>(0)
        assertEquals("جدة", form.city.text.toString())
        assertEquals("الروضة", form.neighborhood.text.toString())
        form.phone.setText("0551234568")
        form.request.setText("Manage two flats")
        form.send.performClick()
        assertTrue(Host.waitFor { form.isFinishing })
        // Besides finishing, the form starts SearchActivity.
        assertEquals(SearchActivity::class.java.name, shadowOf(form).nextStartedActivity.component?.className)
        assertEquals("تم الإرسال بنجاح", toast())
        val (path, p) = records.last()
        assertEquals("request-service", path)
        // service_id "2" is the tile at row 1, and city_id "2" is the city picked at row 1.
        assertEquals(
            mapOf("name" to "Sara", "phone" to "0551234568", "service_id" to "2", "city_id" to "2", "neighborhood_id" to "4", "request" to "Manage two flats"),
            p
        )
    }

    @Test
    fun contactUsShowsDetailsOpensLinksAndSends() {
        val hub = Host.next(tapped(visitorMenu(), R.id.contact_us)) as ContactActivity
        val page = Host.next(tapped(hub, R.id.contacts)) as SocialMediaActivity
        // snap starts empty and is filled from the contact answer, so it marks the details as
        // loaded.
        assertTrue(Host.waitFor { page.snap != "" })
        assertEquals("0500000000", page.phone.text.toString())
        assertEquals("info@example.com", page.email.text.toString())
        assertEquals("الرياض", page.address.text.toString())
        // Each social icon opens its own link with ACTION_VIEW.
        for ((icon, link) in listOf(page.twitter to "https://twitter.com/example", page.instgram to "https://instagram.com/example", page.snapchat to "https://snapchat.com/add/example")) {
            val view = tap(page, icon)!!
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals(link, view.dataString)
        }
        page.name.setText("Omar")
        // The field named email_add takes the phone and is sent under "phone"; the complaint is
        // sent under "message".
        page.email_add.setText("0551234569")
        page.complaint.setText("The map is slow")
        page.send.performClick()
        assertTrue(Host.waitFor { page.isFinishing })
        assertEquals("تم الإرسال بنجاح", toast())
        val (path, p) = records.last()
        assertEquals("contact-us", path)
        assertEquals(mapOf("name" to "Omar", "phone" to "0551234569", "message" to "The map is slow"), p)
    }

    @Test
    fun questionsAreListed() {
        val hub = Host.next(tapped(visitorMenu(), R.id.contact_us)) as ContactActivity
        val page = Host.next(tapped(hub, R.id.questions)) as QuestionsActivity
        assertTrue(Host.waitFor { page.listModels.size == 2 })
        val first = row(page.rv_recycle, 0)
        // Questions are shown with a "--" prefix before the text loaded from the backend.
        assertEquals("--كيف أضيف إعلانا؟", first.findViewById<TextView>(R.id.question).text.toString())
        assertEquals("من القائمة اختر إضافة إعلان.", first.findViewById<TextView>(R.id.answer).text.toString())
    }

    @Test
    fun userGuideIsShown() {
        val hub = Host.next(tapped(visitorMenu(), R.id.contact_us)) as ContactActivity
        val page = Host.next(tapped(hub, R.id.guide)) as UserGideActivity
        assertTrue(Host.waitFor { page.about.text.toString() == "دليل استخدام التطبيق." })
    }

    @Test
    fun aboutIsShown() {
        val page = Host.next(tapped(visitorMenu(), R.id.about_app)) as AboutAppActivity
        assertTrue(Host.waitFor { page.about.text.toString() == "تطبيق للإعلانات العقارية." })
    }

    @Test
    fun marketingAgreementIsShown() {
        val page = Host.next(tapped(visitorMenu(), R.id.marketing)) as MarketingAgrementActivity
        assertTrue(Host.waitFor { page.about.text.toString() == "اتفاقية التسويق الحصري." })
    }

    @Test
    fun loanCalculatorOpensInTheBrowser() {
        val menu = visitorMenu()
        // The menu's link starts empty and is filled from the backend; the finance row uses it to
        // open the browser.
        assertTrue(Host.waitFor { menu.link != "" })
        val view = tap(menu, menu.finance)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The calculator URL is Host.url without its trailing api/, followed by
        // pages/loan-calculator.
        assertEquals(Host.url.removeSuffix("api/") + "pages/loan-calculator", view.dataString)
    }

    @Test
    fun feeIsPaidByBankTransfer() {
        // Only a member reaches the transfer form: menu, contact us, fees, then bank.
        val menu = Host.next(tapped(memberSearch(), R.id.menu))
        val hub = Host.next(tapped(menu, R.id.contact_us))
        val payment = Host.next(tapped(hub, R.id.fees)) as PaymentActivity
        val fees = Host.next(tapped(payment, R.id.bank)) as FeesBankActivity
        assertTrue(Host.waitFor { fees.points.text.toString() == "تدفع العمولة بعد إتمام الصفقة." })
        // The rent text must mention the 1% rate given by the backend.
        assertTrue(fees.rent.text.toString().contains("1%"))
        val banks = Host.next(tapped(fees, R.id.pay)) as BanksActivity
        assertTrue(Host.waitFor { banks.banksModel.size == 2 })
        // Row 1 of the banks list shows the second bank's IBAN.
        assertTrue(row(banks.banks, 1).findViewById<TextView>(R.id.iban_name).text.toString().contains("SA0000000000000098765432"))
        val form = Host.next(tapped(banks, R.id.pay)) as BankTransferActivity
        form.bank_name.setText("Second Bank")
        form.phone.setText("0551234570")
        form.amount.setText("500")
        form.process.setText("transfer")
        form.date.performClick()
        // The date picker is driven directly: it is set to tomorrow and confirmed with its
        // positive button.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val next = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        picker.updateDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH))
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.idle()
        // The form writes the date as day-month-year, unpadded and with a 1-based month; day 5 of
        // Calendar.MONTH 2 in year Y gives 5-3-Y. The same text is sent as payment_date.
        val date = "${next.get(Calendar.DAY_OF_MONTH)}-${next.get(Calendar.MONTH) + 1}-${next.get(Calendar.YEAR)}"
        assertEquals(date, form.date.text.toString())
        form.send.performClick()
        assertTrue(Host.waitFor { form.isFinishing })
        // After sending, the form starts SearchActivity and finishes.
        assertEquals(SearchActivity::class.java.name, shadowOf(form).nextStartedActivity.component?.className)
        assertEquals("تم الإرسال بنجاح", toast())
        val (path, p) = records.last()
        assertEquals("bank-transfer", path)
        assertEquals("500", p["amount"])
        assertEquals("Second Bank", p["bank_name"])
        assertEquals("transfer", p["operation_type"])
        assertEquals(date, p["payment_date"])
        assertEquals("0551234570", p["phone"])
    }

    @Test
    fun visitorCannotPayTheFee() {
        val hub = Host.next(tapped(visitorMenu(), R.id.contact_us))
        val payment = Host.next(tapped(hub, R.id.fees)) as PaymentActivity
        // A visitor's tap on bank starts nothing and shows R.string.you_visitor.
        assertNull(tap(payment, payment.bank))
        assertEquals(payment.getString(R.string.you_visitor), toast())
    }

    /** Every form refuses an empty required field and a phone shorter than 9 digits, and sends nothing. */
    @Test
    fun formsRefuseEmptyFieldsAndShortPhones() {
        // Four forms are tried below, and none may send anything, so this count must not change.
        val before = records.size
        val contracting = Host.start(ContrastingActivity::class.java)
        // The phone view is passed both as the phone argument and among the required fields, so it
        // is also checked for being empty.
        refuses(contracting, contracting.send, contracting.phone, contracting.service, contracting.phone, contracting.city, contracting.details)

        // RequestServiceActivity is given a "service" extra with an id and a name, as the services
        // list supplies one.
        val service = Intent().putExtra("service", com.brareto.realestateapp.Models.ServicesModel().apply { id = 1; name = "s" })
        val request = Host.start(RequestServiceActivity::class.java, service)
        refuses(request, request.send, request.phone, request.name, request.city, request.neighborhood, request.phone, request.request)

        val contact = Host.start(SocialMediaActivity::class.java)
        refuses(contact, contact.send, contact.email_add, contact.name, contact.email_add, contact.complaint)

        val transfer = Host.start(BankTransferActivity::class.java)
        refuses(transfer, transfer.send, transfer.phone, transfer.bank_name, transfer.phone, transfer.amount, transfer.process, transfer.date)

        // Idling the looper, waiting in real time, then idling again gives any request started on
        // another thread time to reach the backend before the count is compared.
        Host.idle(500)
        Thread.sleep(500)
        Host.idle()
        assertEquals(before, records.size)
    }

    // ---- moves ----

    /** Fills [fields] validly, then for each leaves it empty and presses [send]; last, gives [phone] 8 digits. */
    private fun refuses(screen: Activity, send: View, phone: TextView, vararg fields: TextView) {
        // Puts "055123456" (9 digits) in the phone field and "x" in every other field, and clears
        // every error, so an error seen later comes from the latest click.
        fun fill() = fields.forEach { it.text = if (it === phone) "055123456" else "x"; it.error = null }
        // Each field in turn is emptied while the others stay valid; the error must land on that
        // field, and the screen must not finish.
        for (f in fields) {
            fill()
            f.text = ""
            send.performClick()
            assertTrue("${screen.javaClass.simpleName}: empty ${screen.resources.getResourceEntryName(f.id)}", f.error != null)
            assertFalse(screen.isFinishing)
        }
        fill()
        // Eight digits, one fewer than the 9 used by fill, must set R.string.phone_length as the
        // phone's error.
        phone.text = "05512345"
        send.performClick()
        assertEquals(screen.getString(R.string.phone_length), phone.error?.toString())
    }

    /** A visitor who chose "continue as visitor" on the login screen, then opened the menu. */
    private fun visitorMenu(): MenuActivity {
        val login = Host.start(LoginActivity::class.java)
        // Continuing as a visitor from login leads to search, whose menu button then opens
        // MenuActivity.
        val search = Host.next(tapped(login, R.id.visitor))
        return Host.next(tapped(search, R.id.menu)) as MenuActivity
    }

    /** A new user registered and activated with the stand-in, then logged in on the login screen. */
    private fun memberSearch(): Activity {
        // Host.member registers and activates a new phone with the password secret1, which the
        // login form then uses.
        val phone = Host.member("Info").phone
        val login = Host.start(LoginActivity::class.java)
        login.phone.setText(phone)
        login.password.setText("secret1")
        login.login.performClick()
        // Login finishes once its answer arrives, and Host.next then starts the screen it
        // launched.
        assertTrue(Host.waitFor { login.isFinishing })
        return Host.next(login)
    }

    /**
     * Returns the same screen after the click, so that calls can be chained into Host.next.
     */
    private fun tapped(screen: Activity, id: Int) = screen.also { it.findViewById<View>(id).performClick() }

    /** Taps [view] and returns the intent it started, if any. */
    private fun tap(screen: Activity, view: View): Intent? {
        // Clearing first keeps an older started intent from being mistaken for this tap's result.
        shadowOf(screen).clearNextStartedActivities()
        view.performClick()
        return shadowOf(screen).nextStartedActivity
    }

    /** The splash the menu started, run through its delays, and the screen it opened. */
    private fun afterSplash(menu: Activity): Activity {
        val splash = Host.next(menu)
        assertTrue(splash is SplashActivity)
        // Advances the main looper's clock by 4 seconds, so delayed work posted by the splash runs
        // before its next screen is taken.
        Host.idle(4000)
        return Host.next(splash)
    }

    /** Waits for the picker dialog of type [T] and taps the name in row [n]. */
    private inline fun <reified T : Dialog> pick(n: Int) {
        // List dialogs may appear only after their data loads, so this waits until the newest
        // dialog is of type T and showing.
        assertTrue(Host.waitFor { ShadowDialog.getLatestDialog().let { it is T && it.isShowing } })
        val dialog = ShadowDialog.getLatestDialog()
        row(dialog.findViewById(R.id.rv_recycle), n).findViewById<View>(R.id.name).performClick()
        // Picking a name must close the dialog.
        assertFalse(dialog.isShowing)
    }

    private fun row(list: RecyclerView, n: Int): View {
        Host.idle()
        // The list is measured and laid out at 1000 by 3000 pixels, so it binds enough rows for
        // findViewHolderForAdapterPosition to find row n; !! fails the test if that row is not
        // bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 3000)
        return list.findViewHolderForAdapterPosition(n)!!.itemView
    }

    /**
     * Reads the text of tv_toast_message in the latest toast's custom view; it is null when no
     * toast was shown or the view is missing.
     */
    private fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast_message)?.text?.toString()
}
