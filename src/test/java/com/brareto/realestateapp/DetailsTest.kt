/*
 * Drives the estate-details screens under Robolectric against the backend that Host starts. Before
 * each test, one member posts two nearby estates. Each test then opens the first estate and checks
 * what the details show, or what their buttons start and send. open() reaches the details the way
 * a list tap would: it starts AdvertismentDetailsActivity with the estate id, starts whatever that
 * screen forwards to through Host.next, and waits for the price text, which marks the details
 * answer as applied. The @Before method sets the fields owner, estate and similar, and every test
 * reads them. Each test signs in as a second member on its own; a test that does not sign in acts
 * as a visitor.
 */
package com.brareto.realestateapp

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.brareto.realestateapp.Models.UserModel
import com.brareto.realestateapp.Seed.at
import com.brareto.realestateapp.UI.Activities.AppInfo.FavouriteActivity
import com.brareto.realestateapp.UI.Activities.Main.AdvertismentDetails
import com.brareto.realestateapp.UI.Activities.Main.AdvertismentDetailsActivity
import com.brareto.realestateapp.UI.Activities.Main.ImagesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J21-J29: an estate's details, its images, favourites, notes, reports, call, directions and share. */
@RunWith(RobolectricTestRunner::class)
class DetailsTest {
    /**
     * The member who posts both estates. Its phone is what the dialer must receive, and its token
     * is used to read the comments and reports back as the owner.
     */
    private lateinit var owner: UserModel
    private var estate = 0
    /**
     * Id of the second estate, which j21 expects among the similar estates, while the opened
     * estate itself must not appear there.
     */
    private var similar = 0

    @Before
    fun estates() {
        Seed.english()
        owner = Host.member("Sara")
        // Two files are posted with the estate: a PNG picture and 64 bytes named tour.mp4. That is
        // why the details pager expects 2 items and the full-screen list holds a picture and then
        // a video.
        estate = Seed.offer(owner, 2, "24.6801", "46.6801", "2700", "Yarmouk street",
            features = """[{"feature_id":1,"value_id":"4"},{"feature_id":3,"value_id":"1"}]""",
            files = mapOf("front.png" to png, "tour.mp4" to ByteArray(64) { it.toByte() }))
        // Posted without files, about 0.0001 degrees from the first estate and by the same owner;
        // j21 expects it in the similar list and on the map.
        similar = Seed.offer(owner, 2, "24.6802", "46.6802", "2600", "Rawabi street")
        Seed.gps(24.68, 46.68)
        Seed.grant()
    }

    /** Opens the estate as the system would from a list: the forwarding screen, then the details. */
    private fun open(): AdvertismentDetails {
        // The estate travels under the key "id", the same key that similar-estate and favourite
        // rows are checked to forward.
        val forward = Host.start(AdvertismentDetailsActivity::class.java, Intent().putExtra("id", estate))
        // Host.next skips started intents without a component, such as permission requests, and
        // starts the first real screen the forwarding activity launched.
        val a = Host.next(forward) as AdvertismentDetails
        // The price text stays empty until the details answer is applied, so later reads see
        // loaded data; the assertion fails after Host.waitFor's default 10 seconds.
        assertTrue(Host.waitFor { a.findViewById<TextView>(R.id.price).text.isNotEmpty() })
        return a
    }

    private fun text(a: AdvertismentDetails, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * Yields the resource id the favourite icon's drawable was created from, so it can be compared
     * with R.mipmap.white_fav (not a favourite) or R.mipmap.like_active (a favourite).
     */
    private fun icon(a: AdvertismentDetails) = shadowOf(a.findViewById<ImageView>(R.id.fav).drawable).createdFromResId

    @Test
    fun j21_theDetailsShowTheEstateItsAdvertiserAndSimilarOnes() {
        // Signed in as a second member rather than the owner, so the advertiser block and the
        // actions are the ones another user sees.
        Host.signIn(Host.member("Omar"))
        val a = open()
        assertEquals("Apartment for rent", text(a, R.id.category))
        // The views counter must read 1 after this single opening of a freshly posted estate.
        assertEquals("1", text(a, R.id.views))
        // The price is the raw amount followed directly by R.string.Rial, so 2700 shows as "2700"
        // plus that text, with nothing between them.
        assertEquals("2700" + a.getString(R.string.Rial), text(a, R.id.price))
        assertEquals("Yarmouk street", text(a, R.id.address))
        assertEquals(estate.toString(), text(a, R.id.ads_num))
        assertEquals("About Yarmouk street", text(a, R.id.details))
        // Features are not drawn as views: the WebView must have loaded a page whose URL ends in
        // /pages/features/ followed by the estate id.
        assertTrue(shadowOf(a.findViewById<WebView>(R.id.features)).lastLoadedUrl.endsWith("/pages/features/$estate"))
        assertEquals(2, a.findViewById<RecyclerView>(R.id.viewPager).adapter!!.itemCount)
        // The advertiser block.
        assertEquals("Sara", text(a, R.id.name))
        assertEquals(owner.phone, text(a, R.id.phone))
        // All four advertiser views, including chat and the more button, must be visible.
        for (id in listOf(R.id.name, R.id.phone, R.id.chat, R.id.more)) assertEquals(View.VISIBLE, a.findViewById<View>(id).visibility)
        // Similar estates, listed and on the map.
        assertTrue(a.estates.any { it.id == similar } && a.estates.none { it.id == estate })
        assertTrue(Seed.map(a).at(similar) != null)
        // The estate is new and this member has not favourited it, so the icon starts as
        // white_fav.
        assertEquals(R.mipmap.white_fav, icon(a))
        a.findViewById<View>(R.id.similar).performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.similar_lay).visibility)
        // The similar estate's row is found by its index in a.estates, and its tap must start a
        // screen carrying its id; that screen is only inspected, not started.
        Seed.row(a.findViewById(R.id.ads), a.estates.indexOfFirst { it.id == similar }).performClick()
        assertEquals(similar, shadowOf(a).nextStartedActivity.getIntExtra("id", 0))
    }

    @Test
    fun j21_withoutLocationTheDetailsLoadOnceItIsGranted() {
        Host.signIn(Host.member("Omar"))
        val location = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Both location permissions are denied at the application level before the forwarding
        // screen exists.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(*location)
        val forward = Host.start(AdvertismentDetailsActivity::class.java, Intent().putExtra("id", estate))
        // The forwarding screen must not ask for location itself; the request is left to the
        // details screen.
        assertNull(shadowOf(forward).lastRequestedPermission)
        val a = Host.next(forward) as AdvertismentDetails
        // The details screen asks with request code 800, and the test answers that code below.
        assertEquals(800, shadowOf(a).lastRequestedPermission.requestCode)
        // Before the details arrive, the address and the favourite do nothing.
        for (id in listOf(R.id.address, R.id.fav)) a.findViewById<View>(id).performClick()
        // Permissions are granted again before the result is delivered, so the application state
        // matches the granted answer.
        Seed.grant()
        // Calling onRequestPermissionsResult directly plays the system's answer, with one granted
        // entry for each of the two requested permissions.
        a.onRequestPermissionsResult(800, location, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        // The price only fills after this answer, which shows that loading waited for the
        // permission.
        assertTrue(Host.waitFor { text(a, R.id.price).isNotEmpty() })
    }

    @Test
    fun j22_theImagesFullScreen_aPictureOrAVideo() {
        // Opened without signing in: viewing images needs no account.
        val a = open()
        // Tapping the first pager item starts ImagesActivity, which Host.next then brings up.
        Seed.row(a.findViewById(R.id.viewPager), 0).performClick()
        val images = Host.next(a) as ImagesActivity
        // The full-screen list holds the same two files that the estate was posted with.
        assertEquals(2, images.list.size)
        val pager = images.findViewById<RecyclerView>(R.id.viewPager)
        val picture = Seed.row(pager, 0)
        assertEquals(View.VISIBLE, picture.findViewById<View>(R.id.image).visibility)
        // Row 0 is the picture, so its image view is shown and its video view is gone.
        assertEquals(View.GONE, picture.findViewById<View>(R.id.video).visibility)
        val video = Seed.row(pager, 1)
        assertEquals(View.VISIBLE, video.findViewById<View>(R.id.video).visibility)
        assertTrue(images.list[1].endsWith(".mp4"))
        // Row 1's URL ends in .mp4, and its VideoView must be pointed at exactly that URL.
        assertEquals(images.list[1], shadowOf(video.findViewById<VideoView>(R.id.video)).videoURIString)
    }

    @Test
    fun j23_j24_addingThenRemovingAFavourite_togglesTheIconAndTheList() {
        Host.signIn(Host.member("Omar"))
        val a = open()
        a.findViewById<View>(R.id.fav).performClick()
        // The icon changes only once the favourite request has returned, hence the wait.
        assertTrue(Host.waitFor { icon(a) == R.mipmap.like_active })
        assertEquals("Added to favourites", Seed.toast())

        // The favourites screen is started separately while the details screen stays alive, so
        // both screens reflect the same backend state.
        val favourites = Host.start(FavouriteActivity::class.java)
        // Exactly one favourite is expected, because this member was created in this test.
        assertTrue(Host.waitFor { favourites.estates.size == 1 })
        assertEquals(estate, favourites.estates[0].id)
        Seed.row(favourites.findViewById(R.id.rv_recycle), 0).performClick()
        // Tapping the favourite row forwards the estate id under "id", just as the list rows do.
        assertEquals(estate, shadowOf(favourites).nextStartedActivity.getIntExtra("id", 0))
        // A fresh opening of the details reports is_favorite as 1 from the backend.
        assertEquals(1, open().estateDetailsModel.is_favorite)

        // A second tap on the original details screen removes the favourite.
        a.findViewById<View>(R.id.fav).performClick()
        assertTrue(Host.waitFor { icon(a) == R.mipmap.white_fav })
        assertEquals("Removed from favourites", Seed.toast())
        // Pulled again, the list of favourites is empty.
        favourites.getData(null)
        // getData(null) reloads the list, and an empty answer shows lay_no_item.
        assertTrue(Host.waitFor { favourites.findViewById<View>(R.id.lay_no_item).visibility == View.VISIBLE })
        assertEquals(0, favourites.findViewById<RecyclerView>(R.id.rv_recycle).adapter!!.itemCount)
    }

    @Test
    fun j23_aVisitorCannotFavourite_norWriteANote_norReport() {
        // Nobody is signed in, so every action below is attempted as a visitor.
        val a = open()
        a.findViewById<View>(R.id.fav).performClick()
        assertEquals(a.getString(R.string.you_visitor), Seed.toast())
        Seed.settle()
        // After pending work settles, the icon must still be white_fav: the refusal changed
        // nothing.
        assertEquals(R.mipmap.white_fav, icon(a))
        a.findViewById<EditText>(R.id.notes).setText("Hello")
        // Save (a note) and more (a report) must each be refused with R.string.you_visitor, even
        // with text entered.
        for (id in listOf(R.id.save, R.id.more)) {
            // Clearing earlier toasts makes each pass check only the toast of its own tap.
            org.robolectric.shadows.ShadowToast.reset()
            a.findViewById<View>(id).performClick()
            assertEquals(a.getString(R.string.you_visitor), Seed.toast())
        }
        Seed.settle()
        // The owner's comment list stays empty, so no note reached the backend.
        assertTrue(comments().isEmpty())
    }

    @Test
    fun j25_aNoteReachesTheOwner_anEmptyOneIsRefused() {
        Host.signIn(Host.member("Omar"))
        val a = open()
        val notes = a.findViewById<EditText>(R.id.notes)
        // Text of spaces only counts as empty: R.string.please_write_notes is shown, and settling
        // first lets any request finish before the comments are checked.
        notes.setText("   ")
        a.findViewById<View>(R.id.save).performClick()
        assertEquals(a.getString(R.string.please_write_notes), Seed.toast())
        Seed.settle()
        assertTrue(comments().isEmpty())

        notes.setText("Is the price negotiable?")
        a.findViewById<View>(R.id.save).performClick()
        assertTrue(Host.waitFor { Seed.toast() == "Sent successfully" })
        // The note comes back to the owner under the sender's name, formatted by comments().
        assertEquals(listOf("Omar: Is the price negotiable?"), comments())
    }

    /**
     * Reads the estate's comments through the app's own Service with the owner's Bearer token,
     * turning each into "name: comment" in the order the server returns them.
     */
    private fun comments() = Seed.service.Comments("en", "Bearer " + owner.token, estate).execute().body()!!.data!!.map { it.name + ": " + it.comment }

    @Test
    fun j26_aReportWithAListedReason_orItsOwnText() {
        Host.signIn(Host.member("Omar"))
        val a = open()
        a.findViewById<View>(R.id.more).performClick()
        val reasons = Seed.listDialog()
        val list = reasons.findViewById<RecyclerView>(R.id.rv_recycle)
        // The more button opens a dialog listing 4 report reasons.
        assertEquals(4, list.adapter!!.itemCount)
        // Row 1 is a listed reason: tapping its name closes the dialog and sends the report at
        // once.
        Seed.row(list, 1).findViewById<View>(R.id.name).performClick()
        assertFalse(reasons.isShowing)
        assertTrue(Host.waitFor { Seed.toast() == "Sent successfully" })

        // "Other reason" asks for the text, and refuses a blank one.
        a.findViewById<View>(R.id.more).performClick()
        // Row 0 of the reopened list is the other-reason entry, which opens a further dialog
        // instead of sending.
        Seed.row(Seed.listDialog(reasons).findViewById(R.id.rv_recycle), 0).findViewById<View>(R.id.name).performClick()
        val own = ShadowDialog.getLatestDialog()
        own.findViewById<View>(R.id.send).performClick()
        // Sending with the reason field blank shows R.string.other and sends nothing.
        assertEquals(a.getString(R.string.other), Seed.toast())
        own.findViewById<EditText>(R.id.reason).setText("The photos are of another flat")
        own.findViewById<View>(R.id.send).performClick()
        assertTrue(Host.waitFor { Seed.toast() == "Sent successfully" })

        val reports = Seed.service.Reports("en", "Bearer " + owner.token, estate).execute().body()!!.data!!.map { it.comment }
        // The owner sees both reports in the order they were sent: the listed reason's text first,
        // then the typed one.
        assertEquals(listOf("Duplicate advertisement", "The photos are of another flat"), reports)
    }

    @Test
    fun j27_j28_j29_callDirectionsAndShare() {
        // Not signed in: calling, directions and sharing all work for a visitor.
        val a = open()
        // Call: the first tap asks for the permission, then the dialer opens with the number.
        a.findViewById<View>(R.id.phone).performClick()
        // Without CALL_PHONE, the first phone tap asks for it with request code 300.
        assertEquals(300, shadowOf(a).lastRequestedPermission.requestCode)
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).nextStartedActivity.action)
        // Robolectric records the permission request as a started activity, and nothing follows
        // it, so the dialer is not yet open.
        assertNull(shadowOf(a).nextStartedActivity)
        // Refused or not, the answer opens the dialer, which needs no permission.
        a.onRequestPermissionsResult(300, arrayOf(Manifest.permission.CALL_PHONE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("tel:" + owner.phone, shadowOf(a).nextStartedActivity.data.toString())
        // Once CALL_PHONE is granted, a further tap goes straight to the dialer without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        a.findViewById<View>(R.id.phone).performClick()
        val dial = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:" + owner.phone, dial.data.toString())

        // Directions.
        a.findViewById<View>(R.id.address).performClick()
        val maps = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, maps.action)
        // The destination is the estate's latitude and longitude exactly as they were posted,
        // joined by a comma in the daddr parameter.
        assertEquals("http://maps.google.com/maps?daddr=24.6801,46.6801", maps.data.toString())

        // Share: a chooser with the estate's share link from the details answer.
        a.findViewById<View>(R.id.share).performClick()
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The shared text is the server root followed by pages/estate/ and the id; for a url
        // ending in /api/ and estate 7, the text ends in /pages/estate/7.
        assertEquals(Host.url.removeSuffix("api/") + "pages/estate/$estate", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    private val png = android.util.Base64.decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", 0)
}
