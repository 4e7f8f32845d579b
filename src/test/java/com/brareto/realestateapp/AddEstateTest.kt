/*
 * Robolectric tests that drive the J33 add-estate flow screen by screen, from the search screen's
 * add button, the menu's exclusive entry and the location and features steps alone, and then read
 * the server's state back through the signed-in session. device() prepares permissions, a GPS fix
 * and a gallery picture, so it has to run before a screen that reads them is started. Each step's
 * helper taps a view, waits for the screen that tap starts and hands that screen to the next
 * helper. The Geo shadow replaces geocoding, so every address checked here is built from the
 * coordinates themselves.
 */
package com.brareto.realestateapp

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brareto.realestateapp.Models.ListModel
import com.brareto.realestateapp.Perefernces.SharedPrefManager
import com.brareto.realestateapp.UI.Activities.AddEstate.AddingDoneActivity
import com.brareto.realestateapp.UI.Activities.AddEstate.AdsLocationActivity
import com.brareto.realestateapp.UI.Activities.AddEstate.AdvertisementReview
import com.brareto.realestateapp.UI.Activities.AddEstate.FeaturesActivity
import com.brareto.realestateapp.UI.Activities.Auth.LoginActivity
import com.brareto.realestateapp.UI.Activities.LocationActivity
import com.brareto.realestateapp.UI.Activities.Main.MenueActivity
import com.brareto.realestateapp.UI.Activities.Main.SearchActivity
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Locale

/** J33 adding an estate, from the home screen's "+" and from the menu's exclusive entry, and the checks of its steps. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp", shadows = [AddEstateTest.Geo::class])
class AddEstateTest {

    @Test
    fun anEstateAddedFromTheStartIsStoredPublishedAndFoundOnTheMapAndInMyAds() {
        // The member's phone is read before anyone signs in, because tapping add while signed out
        // must lead to the login screen rather than into the flow.
        val phone = Host.member().phone
        device()
        var search = Host.start(SearchActivity::class.java)
        search.findViewById<View>(R.id.add).performClick()
        search.findViewById<View>(R.id.add_estate).performClick()
        // Here the next screen is taken without waiting for it, so the add tap must already have
        // started the login screen.
        val login = Host.next(search)
        assertTrue(login is LoginActivity)
        login.findViewById<EditText>(R.id.phone).setText(phone)
        login.findViewById<EditText>(R.id.password).setText("secret1")
        login.findViewById<View>(R.id.login).performClick()
        // After login the app is expected to return to the search screen, and the same two taps
        // then enter the flow; any other screen fails the cast.
        search = next(login) as SearchActivity
        search.findViewById<View>(R.id.add).performClick()
        search.findViewById<View>(R.id.add_estate).performClick()

        val review = addEstate(next(search), "870000")
        // The stored estate has the typed price and the single front.jpg picture, and it stays
        // unpublished until publish is tapped.
        val stored = details(review.id)
        assertEquals("870000", stored["price"].asString)
        assertEquals(1, stored["images"].asJsonArray.size())
        assertEquals(0, stored["published"].asInt)
        val form = api("edit-estate", "estate_id" to "${review.id}")["data"].asJsonObject
        // Both ids are 1 because pick(0) took the first row. The address is the Geo line for the
        // Riyadh fix, with the coordinates formatted to four decimals.
        assertEquals(listOf(1, 1, "24.6911, 46.6853 Street"), listOf(form["city_id"].asInt, form["neighborhood_id"].asInt, form["address"].asString))
        // Feature values are keyed by feature_id. Features left empty are dropped, so only the
        // three set in addEstate are compared: "4" was typed, "22" is the second option of the
        // list row and "1" is the toggled switch.
        val values = form["features"].asJsonArray.associate { it.asJsonObject["feature_id"].asInt to it.asJsonObject["value"].asString }
        assertEquals(mapOf(1 to "4", 2 to "22", 3 to "1"), values.filterValues { it.isNotEmpty() })

        review.findViewById<View>(R.id.publish).performClick()
        val done = next(review)
        assertTrue(done is AddingDoneActivity)
        assertEquals(1, details(review.id)["published"].asInt)
        // Four seconds let the confirmation screen's delay run out, so it opens the search screen
        // by itself.
        Host.idle(4000)
        search = Host.next(done) as SearchActivity
        // The card is found by tapping markers until one shows the price; the currency string
        // follows the number with no space.
        assertEquals("870000" + search.getString(R.string.Rial), mapCard(search, "870000"))

        search.findViewById<View>(R.id.profile).performClick()
        val ads = Host.next(search)
        // The newest estate is expected in the first row of the user's ads.
        assertEquals("870000" + search.getString(R.string.Rial), text(row(ads, R.id.rv_recycle, 0), R.id.price))

        // Back from the confirmation opens the search screen once, not again when its delay ends.
        val back = Robolectric.buildActivity(AddingDoneActivity::class.java).setup()
        back.get().findViewById<View>(R.id.back).performClick()
        // The screen is destroyed before its delay ends, so any start still queued would fire
        // afterwards and be counted.
        back.pause().stop().destroy()
        Host.idle(4000)
        // generateSequence pops started activities until it gets null, so the count is the number
        // of starts made.
        assertEquals(1, generateSequence { shadowOf(back.get()).nextStartedActivity }.count())
    }

    @Test
    fun theMenusExclusiveEntryAddsAnEstateWithMarketing1() {
        // The user is signed in directly, so the menu leads straight to the terms screen with no
        // login step.
        Host.signIn(Host.member())
        device()
        val menu = Host.start(MenueActivity::class.java)
        menu.findViewById<View>(R.id.exclusive).performClick()
        val review = addEstate(Host.next(menu), "1200")
        review.findViewById<View>(R.id.publish).performClick()
        next(review)
        // Only the estates returned as special are collected, so the new id must be among them.
        val special = api("special-estates")["data"].asJsonArray.map { it.asJsonObject["id"].asInt }
        assertTrue(review.id in special)
    }

    @Test
    fun theLocationStepNeedsLocationCityAndNeighborhood() {
        Host.signIn(Host.member())
        device()
        // Only the extras the screen reads are passed: a category and an empty picture list.
        val screen = Host.start(AdsLocationActivity::class.java, Intent()
            .putExtra("cat", ListModel(1, "")).putExtra("imgs", ArrayList<String>()))
        val next = screen.findViewById<View>(R.id.next)
        val location = screen.findViewById<TextView>(R.id.location)
        val city = screen.findViewById<TextView>(R.id.city)
        val neighborhood = screen.findViewById<TextView>(R.id.neighborhood)
        // With nothing chosen, the location is the first field to be flagged.
        next.performClick()
        assertNotNull(location.error)
        // Tapping neighborhood before a city opens no list and flags the city instead.
        neighborhood.performClick()
        assertNotNull(city.error)
        pickLocation(screen)
        next.performClick()
        assertNotNull(city.error)
        city.performClick()
        pick(0)
        next.performClick()
        assertNotNull(neighborhood.error)
        // While the neighborhood is missing, no next screen is started.
        assertNull(shadowOf(screen).peekNextStartedActivity())
        neighborhood.performClick()
        pick(0)
        // Another city drops the neighborhood picked for the first one.
        city.performClick()
        pick(1)
        next.performClick()
        assertNull(shadowOf(screen).peekNextStartedActivity())
        neighborhood.performClick()
        pick(0)
        next.performClick()
        // The expected value is the id of the first neighborhood under the second city, as the
        // server lists it.
        assertEquals(4, (next(screen) as FeaturesActivity).neigh)
    }

    @Test
    fun theFeaturesStepNeedsAPriceAndAFeature() {
        Host.signIn(Host.member())
        // These extras stand in for everything the earlier steps would pass on.
        val screen = Host.start(FeaturesActivity::class.java, Intent()
            .putExtra("cat", ListModel(1, "")).putExtra("imgs", ArrayList<String>())
            .putExtra("lat", "24.7").putExtra("lng", "46.6").putExtra("address", "Olaya St").putExtra("city", 1).putExtra("neigh", 1))
        // This waits until the first feature row is bound, so the feature views exist before they
        // are looked up.
        row(screen, R.id.lay, 0)
        // The user's inactive estates are counted before and after, which shows whether a failed
        // submit created one anyway.
        val count = estates()
        screen.findViewById<View>(R.id.next).performClick()
        assertNotNull(screen.findViewById<EditText>(R.id.price).error)
        screen.findViewById<EditText>(R.id.price).setText("5000")
        screen.findViewById<View>(R.id.next).performClick()
        // With a price but no feature filled, a toast asks for details instead of submitting.
        assertEquals(screen.getString(R.string.Enter_advertisement_details), toast())
        // Half a second lets any delayed start happen before asserting that none did.
        Host.idle(500)
        assertNull(shadowOf(screen).peekNextStartedActivity())
        assertEquals(count, estates())
        // Feature inputs carry their feature id as view id, as the stored feature_id 1 holding "4"
        // in the first test bears out.
        screen.findViewById<EditText>(1).setText("2")
        screen.findViewById<View>(R.id.next).performClick()
        next(screen)
        assertEquals(count + 1, estates())
    }

    @Test
    fun theMapHandsBackTheLastChosenSpotWithItsOwnAddress() {
        device()
        val map = Host.start(LocationActivity::class.java)
        // The map first resolves the device fix to an address, so the test waits for that before
        // tapping.
        assertTrue(Host.waitFor { map.result.isNotEmpty() })
        // At latitude 80 Geo returns no address, so next leaves the map open.
        map.onMapClick(LatLng(80.0, 20.0))
        map.findViewById<View>(R.id.next).performClick()
        assertFalse(map.isFinishing)
        map.onMapClick(LatLng(21.5433, 39.1728))
        // The location button moves the choice back to the GPS fix, so the tapped Jeddah point is
        // not what is returned.
        map.findViewById<View>(R.id.location).performClick()
        map.findViewById<View>(R.id.next).performClick()
        val back = shadowOf(map).resultIntent
        assertEquals(listOf("24.6911", "46.6853", "24.6911, 46.6853 Street"), listOf("lat", "lng", "result").map { back.getStringExtra(it) })
    }

    @Test
    fun theMapReadsTheLocationOnceItIsAllowed() {
        device()
        // With both location permissions denied, the map must ask for them itself.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val map = Host.start(LocationActivity::class.java)
        assertTrue(Host.waitFor { shadowOf(map).lastRequestedPermission != null })
        val request = shadowOf(map).lastRequestedPermission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        // IntArray(2) is all zeros, which is PERMISSION_GRANTED for both requested permissions.
        map.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2))
        assertEquals("24.6911, 46.6853 Street", map.result)
    }

    /** The device's geocoding service: the address line names the coordinates; the Arctic has none. */
    @Implements(Geocoder::class)
    class Geo {
        /**
         * Any latitude above 70 returns no address. Otherwise Locale.US keeps the decimal point,
         * so 24.6911, 46.6853 becomes "24.6911, 46.6853 Street".
         */
        @Implementation
        fun getFromLocation(lat: Double, lng: Double, max: Int): List<Address> = if (lat > 70) emptyList() else
            listOf(Address(Locale.getDefault()).apply { setAddressLine(0, "%.4f, %.4f Street".format(Locale.US, lat, lng)) })
    }

    companion object {
        /** A request in the signed-in user's session, for reading the server's state as the app does. */
        fun api(path: String, vararg params: Pair<String, String>) =
            Api.post(path, SharedPrefManager(RuntimeEnvironment.getApplication()).userData.token, *params)

        fun details(id: Int): JsonObject = api("estate-details", "estate_id" to id.toString())["data"].asJsonObject

        /**
         * The number of estates returned for active "0" is what theFeaturesStep compares before
         * and after a submit.
         */
        private fun estates() = api("my-estates", "active" to "0")["data"].asJsonArray.size()

        /** Location and media permissions granted, a GPS fix in Riyadh, one picture in the gallery. */
        fun device() {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val locations = shadowOf(app.getSystemService(LocationManager::class.java))
            locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 24.6911; longitude = 46.6853 })
            // This 64-byte file is the picture that pix later chooses by name in the picker.
            File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "front.jpg").writeBytes(ByteArray(64) { it.toByte() })
        }

        /** The J33 steps from the terms screen to the review of the new estate. */
        fun addEstate(terms: Activity, price: String): AdvertisementReview {
            // Accept is tapped only once the terms text has loaded.
            assertTrue(Host.waitFor { text(terms.window.decorView, R.id.terms).isNotEmpty() })
            terms.findViewById<View>(R.id.accept).performClick()
            val category = next(terms)
            row(category, R.id.rv_recycle, 0).findViewById<View>(R.id.name).performClick()
            val fees = next(category)
            // Pay waits until the fees screen has filled its email field.
            assertTrue(Host.waitFor { text(fees.window.decorView, R.id.email).isNotEmpty() })
            fees.findViewById<View>(R.id.pay).performClick()

            val images = next(fees)
            images.findViewById<View>(R.id.add).performClick()
            images.findViewById<View>(R.id.upload_images).performClick()
            Host.idle()
            (ShadowDialog.getLatestDialog().window!!.decorView.findViewWithText(images.getString(R.string.Upload_ad_pictures))).performClick()
            pix(images, "front.jpg")
            images.findViewById<View>(R.id.next).performClick()

            val location = next(images)
            pickLocation(location)
            location.findViewById<View>(R.id.city).performClick()
            pick(0)
            location.findViewById<View>(R.id.neighborhood).performClick()
            pick(0)
            location.findViewById<View>(R.id.next).performClick()

            val features = next(location)
            row(features, R.id.lay, 0)
            // The first feature is typed into the field whose view id is 1.
            features.findViewById<EditText>(1).setText("4")
            // The second feature row opens a list dialog, and its second option is picked.
            row(features, R.id.lay, 1).performClick()
            pick(1)
            features.findViewById<CompoundButton>(3).performClick()
            features.findViewById<EditText>(R.id.price).setText(price)
            features.findViewById<EditText>(R.id.details).setText("Sunny, near the metro")
            features.findViewById<View>(R.id.next).performClick()
            // Two screens start in turn after the features step, and the second one is the review.
            val review = Host.next(next(features)) as AdvertisementReview
            // Review is returned only after it shows the price, so callers can read it at once.
            assertTrue(Host.waitFor { text(review.window.decorView, R.id.price).startsWith(price) })
            return review
        }

        /** Opens the map from [screen], takes the fix's point with its address, and hands it back. */
        fun pickLocation(screen: Activity) {
            screen.findViewById<View>(R.id.location).performClick()
            // The request is peeked before the map is taken, because receiveResult must match it
            // to the screen's pending request.
            val request = shadowOf(screen).peekNextStartedActivity()
            val map = Host.next(screen) as LocationActivity
            assertTrue(Host.waitFor { map.result.isNotEmpty() })
            // Tapping the map view chooses its current point, which is the GPS fix.
            map.findViewById<View>(R.id.map).performClick()
            map.findViewById<View>(R.id.next).performClick()
            shadowOf(screen).receiveResult(request, shadowOf(map).resultCode, shadowOf(map).resultIntent)
            // Location text ending in "Street" shows the screen took the Geo address from the
            // map's result.
            assertTrue(text(screen.window.decorView, R.id.location).endsWith("Street"))
        }

        /** Picks [file] in the picker [screen] opened and hands the result back. */
        fun pix(screen: Activity, file: String) {
            val request = shadowOf(screen).peekNextStartedActivity()
            val picker = Host.next(screen)
            picker.window.decorView.findViewWithText(file).performClick()
            picker.window.decorView.findViewWithText(picker.getString(android.R.string.ok)).performClick()
            // The picker's result code and intent go back to the screen that started it.
            shadowOf(screen).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        }

        /** Taps row [position] of the list dialog showing now. */
        fun pick(position: Int) {
            // Loading dialogs are skipped, so the tap lands on the list once it has loaded.
            assertTrue(Host.waitFor { ShadowDialog.getLatestDialog().let { it.isShowing && it !is ProgressDialog } })
            row(ShadowDialog.getLatestDialog().window!!.decorView, R.id.rv_recycle, position).findViewById<View>(R.id.name).performClick()
        }

        /** The price on the card of the map marker whose card shows [price], tapping each marker for [seconds]. */
        fun mapCard(search: Activity, price: String, seconds: Long = 10): String? {
            val map = search.findViewById<ViewGroup>(R.id.map)
            val card = search.findViewById<TextView>(R.id.price)
            Host.waitFor(seconds) {
                (0 until map.childCount).any { map.getChildAt(it).performClick(); card.text.startsWith(price) }
            }
            // Null is returned if no marker's card showed the price in time.
            return card.text.toString().takeIf { it.startsWith(price) }
        }

        fun row(screen: Activity, list: Int, position: Int) = row(screen.window.decorView, list, position)

        fun row(root: View, list: Int, position: Int): View {
            val rv = root.findViewById<RecyclerView>(list)
            // A row has a holder only once it is laid out, so this waits for that before returning
            // its view.
            assertTrue(Host.waitFor { rv.findViewHolderForAdapterPosition(position) != null })
            return rv.findViewHolderForAdapterPosition(position)!!.itemView
        }

        fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

        /**
         * The text is read from the toast's own layout; null is returned when no toast has been
         * shown.
         */
        fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast_message)?.text?.toString()

        /** The activity [from] starts, once it has started one. */
        fun next(from: Activity): Activity {
            // Waits until a start is queued, since Host.next is called with no wait of its own.
            assertTrue(Host.waitFor { shadowOf(from).peekNextStartedActivity() != null })
            return Host.next(from)
        }

        private fun View.findViewWithText(text: String): View {
            val found = ArrayList<View>()
            findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
            // first() throws if no view holds the text, so a missing label fails the test at once.
            return found.first()
        }
    }
}
