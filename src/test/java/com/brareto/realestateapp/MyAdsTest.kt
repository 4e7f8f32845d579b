/*
 * Drives the my-ads journeys in Robolectric on a 360x640dp screen. Each test first publishes a
 * fresh estate through the add-estate screens with its own price, then reaches it through my ads
 * or the review screen and acts on it. Afterwards it reads the server back through api and
 * details. The price doubles as the key that tells each test's ad apart on the map and in the
 * review. published, myAds, review and archived are the shared steps. Their order matters:
 * published signs the member in before any screen opens, and review waits for the price before
 * anything on the review screen is touched.
 */
package com.brareto.realestateapp

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Environment
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.brareto.realestateapp.AddEstateTest.Companion.addEstate
import com.brareto.realestateapp.AddEstateTest.Companion.api
import com.brareto.realestateapp.AddEstateTest.Companion.details
import com.brareto.realestateapp.AddEstateTest.Companion.mapCard
import com.brareto.realestateapp.AddEstateTest.Companion.next
import com.brareto.realestateapp.AddEstateTest.Companion.pick
import com.brareto.realestateapp.AddEstateTest.Companion.pickLocation
import com.brareto.realestateapp.AddEstateTest.Companion.pix
import com.brareto.realestateapp.AddEstateTest.Companion.row
import com.brareto.realestateapp.AddEstateTest.Companion.text
import com.brareto.realestateapp.AddEstateTest.Companion.toast
import com.brareto.realestateapp.UI.Activities.AddEstate.AdvertisementReview
import com.brareto.realestateapp.UI.Activities.AddEstate.CommentsActivity
import com.brareto.realestateapp.UI.Activities.AddEstate.EditFeaturesActivity
import com.brareto.realestateapp.UI.Activities.AddEstate.EditImagesActivity
import com.brareto.realestateapp.UI.Activities.AddEstate.EditLocationActivity
import com.brareto.realestateapp.UI.Activities.AppInfo.MyAdsActivity
import com.brareto.realestateapp.UI.Activities.Main.SearchActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** J36-J41 on an estate a new user added and published through the screens: my ads, review, reports, edits, archive, delete. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp", shadows = [AddEstateTest.Geo::class])
class MyAdsTest {

    @Test
    fun myAdsListsTheAdWhoseReviewShowsItsDetailsCommentsAndReports() {
        // The comment and report are posted straight to the server before my ads opens, so the
        // review loads them along with the ad.
        val id = published("640000")
        val guest = Host.member("Guest").token
        Api.post("add-comment", guest, "estate_id" to id, "comment" to "Is the price negotiable?")
        Api.post("add-report", guest, "estate_id" to id, "report_id" to 1, "reason" to "Sold already")

        val ads = myAds()
        // The price cell shows the number followed by the localized Rial string, so the expected
        // text is built from the same resource: 640000 becomes "640000" plus that string.
        val rial = ads.getString(R.string.Rial)
        assertEquals("640000$rial", text(row(ads, R.id.rv_recycle, 0), R.id.price))
        // The only ad is published, so the closed tab empties the list and shows the empty layout.
        // Switching back to active is needed before row 0 exists to be tapped.
        ads.findViewById<View>(R.id.closed).performClick()
        val list = ads.findViewById<RecyclerView>(R.id.rv_recycle)
        assertTrue(Host.waitFor { list.adapter!!.itemCount == 0 })
        assertEquals(View.VISIBLE, ads.findViewById<View>(R.id.lay_no_item).visibility)
        ads.findViewById<View>(R.id.active).performClick()
        // The tap opens the review through an intermediate screen, which review follows.
        row(ads, R.id.rv_recycle, 0).performClick()

        val review = review(ads, "640000")
        // For a published ad the publish button reads unpublish; the next test taps that same
        // button.
        assertEquals(review.getString(R.string.unpublish), text(review.window.decorView, R.id.publish))
        assertEquals("Is the price negotiable?", text(row(review, R.id.comments, 0), R.id.comment))
        // The report button opens a CommentsActivity whose rows show each report's reason in the
        // comment field.
        review.findViewById<View>(R.id.report).performClick()
        val reports = next(review)
        assertTrue(reports is CommentsActivity)
        assertEquals("Sold already", text(row(reports, R.id.rv_recycle, 0), R.id.comment))
    }

    @Test
    fun unpublishingTakesTheAdOutOfTheMapAndIntoTheClosedAds() {
        // The returned id is not needed here; the price alone finds the ad's card on the map.
        published("640001")
        var search = Host.start(SearchActivity::class.java)
        assertEquals("640001" + search.getString(R.string.Rial), mapCard(search, "640001"))
        search.findViewById<View>(R.id.profile).performClick()
        val ads = next(search)
        row(ads, R.id.rv_recycle, 0).performClick()
        val review = review(ads, "640001")
        // Tapping publish on a published ad unpublishes it and returns to the search screen, where
        // mapCard then finds no card for that price.
        review.findViewById<View>(R.id.publish).performClick()
        search = next(review) as SearchActivity
        assertNull(mapCard(search, "640001", 3))

        // The my ads screen opened earlier is still live. Its closed tab must now list the one ad
        // that was just unpublished.
        ads.findViewById<View>(R.id.closed).performClick()
        assertTrue(Host.waitFor { ads.findViewById<RecyclerView>(R.id.rv_recycle).adapter!!.itemCount == 1 })
    }

    @Test
    fun editsOfLocationImagesAndDetailsAreSavedAndReadBack() {
        val id = published("640002")
        // Starting the review directly with the id extra skips my ads. review, given the review
        // itself, only waits for the price to show.
        val review = Host.start(AdvertisementReview::class.java, Intent().putExtra("id", id))
        review(review, "640002")
        // This snapshot is what the location screen must prefill, and it supplies the image id
        // that must be gone after the image edit.
        val before = api("edit-estate", "estate_id" to "$id")["data"].asJsonObject

        review.findViewById<View>(R.id.more).performClick()
        review.findViewById<View>(R.id.edit_location).performClick()
        val location = next(review) as EditLocationActivity
        assertTrue(Host.waitFor { text(location.window.decorView, R.id.city) == before["city"].asString })
        assertEquals(before["address"].asString, text(location.window.decorView, R.id.location))
        // The simulated fix at 21.5433, 39.1728 is the one pickLocation takes. The saved address
        // is those coordinates followed by " Street", and lat keeps the string "21.5433".
        shadowOf(location.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 21.5433; longitude = 39.1728 })
        pickLocation(location)
        location.findViewById<View>(R.id.city).performClick()
        // The test expects these picks, the second city and then its first neighborhood, to save
        // city_id 2 and neighborhood_id 4.
        pick(1)
        // The old city's neighborhood is cleared, so next waits for one of the new city's.
        location.findViewById<View>(R.id.next).performClick()
        assertEquals("", text(location.window.decorView, R.id.neighborhood))
        location.findViewById<View>(R.id.neighborhood).performClick()
        pick(0)
        location.findViewById<View>(R.id.next).performClick()
        assertTrue(Host.waitFor { location.isFinishing })
        assertEquals(location.getString(R.string.data_updated), toast())
        var saved = api("edit-estate", "estate_id" to "$id")["data"].asJsonObject
        assertEquals(2, saved["city_id"].asInt)
        assertEquals(4, saved["neighborhood_id"].asInt)
        assertEquals("21.5433, 39.1728 Street", saved["address"].asString)
        assertEquals("21.5433", saved["lat"].asString)

        // A 32-byte file in the app's pictures directory is the image pix later selects by name.
        File(review.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "kitchen.jpg").writeBytes(ByteArray(32))
        review.findViewById<View>(R.id.edit_images).performClick()
        val images = next(review) as EditImagesActivity
        // The existing image is deleted before one is added, so the server must keep exactly one
        // image whose id differs from the first one before.
        row(images, R.id.images, 0).findViewById<View>(R.id.delete).performClick()
        images.findViewById<View>(R.id.add).performClick()
        images.findViewById<View>(R.id.upload_images).performClick()
        Host.idle()
        val choose = ArrayList<View>()
        // The upload choice is found in the latest dialog by its text. single() fails the test if
        // no view, or more than one, carries that text.
        ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(choose, images.getString(R.string.Upload_ad_pictures), View.FIND_VIEWS_WITH_TEXT)
        choose.single().performClick()
        pix(images, "kitchen.jpg")
        images.findViewById<View>(R.id.next).performClick()
        assertTrue(Host.waitFor { images.isFinishing })
        saved = api("edit-estate", "estate_id" to "$id")["data"].asJsonObject
        val kept = saved["images"].asJsonArray.map { it.asJsonObject }
        assertEquals(1, kept.size)
        assertFalse(kept[0]["id"] == before["images"].asJsonArray[0].asJsonObject["id"])

        review.findViewById<View>(R.id.edit_details).performClick()
        val features = next(review) as EditFeaturesActivity
        val price = features.findViewById<EditText>(R.id.price)
        assertTrue(Host.waitFor { price.text.toString() == "640002" })
        // Laying out the first features row creates the EditText with view id 1. Its value is
        // saved under feature_id 1, where the test expects "4" to become "5".
        row(features, R.id.lay, 0)
        assertEquals("4", features.findViewById<EditText>(1).text.toString())
        features.findViewById<EditText>(1).setText("5")
        price.setText("610000")
        features.findViewById<View>(R.id.next).performClick()
        assertTrue(Host.waitFor { features.isFinishing })
        saved = api("edit-estate", "estate_id" to "$id")["data"].asJsonObject
        assertEquals("610000", saved["price"].asString)
        val rooms = saved["features"].asJsonArray.map { it.asJsonObject }.first { it["feature_id"].asInt == 1 }
        assertEquals("5", rooms["value"].asString)
        // The public details return the new price too, not only the edit endpoint.
        assertEquals("610000", details(id)["price"].asString)
    }

    @Test
    fun theSpecialButtonsArchiveDialogSavesTextAndFiles() {
        val id = published("640003")
        val review = Host.start(AdvertisementReview::class.java, Intent().putExtra("id", id))
        review(review, "640003")
        review.findViewById<View>(R.id.special).performClick()
        // The dialog first loads the current archive, which would overwrite a text typed before it arrives.
        Host.settle()
        // Dialogs shown earlier stay in the list, so the last one that holds an archive field is
        // the one taken.
        val dialog = ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.archive) != null }
        dialog.findViewById<EditText>(R.id.archive).setText("Contract signed in March")
        dialog.findViewById<View>(R.id.image).performClick()
        pix(review, "front.jpg")
        // Laying out the first picked-image row confirms front.jpg reached the dialog before save
        // is tapped.
        row(dialog.window!!.decorView, R.id.images, 0)
        dialog.findViewById<View>(R.id.save).performClick()
        // Waits until the server keeps one file and the dialog's uploaded list shows the same
        // count.
        var archive = archived(id, dialog) { it["files"].asJsonArray.size() == 1 }
        assertEquals("Contract signed in March", archive["archive"].asString)

        // Deleting the uploaded file and saving again must leave no files while keeping the text.
        row(dialog.window!!.decorView, R.id.uploded, 0).findViewById<View>(R.id.delete).performClick()
        dialog.findViewById<View>(R.id.save).performClick()
        archive = archived(id, dialog) { it["files"].asJsonArray.size() == 0 }
        assertEquals("Contract signed in March", archive["archive"].asString)
    }

    @Test
    fun aDeletedAdIsGoneFromMyAds() {
        val id = published("640004")
        val ads = myAds()
        row(ads, R.id.rv_recycle, 0).performClick()
        val review = review(ads, "640004")
        review.findViewById<View>(R.id.more).performClick()
        review.findViewById<View>(R.id.delete).performClick()
        assertTrue(Host.waitFor { review.isFinishing })
        // After deletion the details endpoint answers with a value of "0" for this id.
        assertEquals("0", api("estate-details", "estate_id" to "$id")["value"].asString)

        // A fresh my ads screen is opened so its list is loaded after the deletion.
        val list = myAds().findViewById<RecyclerView>(R.id.rv_recycle)
        assertTrue(Host.waitFor { list.adapter!!.itemCount == 0 })
    }

    /** A new user's estate, added from the home screen's "+" and published; returns its id. */
    private fun published(price: String): Int {
        // Each call signs in a new member, so the ad it publishes is the only one in that member's
        // my ads.
        Host.signIn(Host.member())
        AddEstateTest.device()
        val search = Host.start(SearchActivity::class.java)
        search.findViewById<View>(R.id.add).performClick()
        search.findViewById<View>(R.id.add_estate).performClick()
        // addEstate fills the add-estate screens with the given price and returns the review
        // screen it ends on.
        val review = addEstate(next(search), price)
        review.findViewById<View>(R.id.publish).performClick()
        next(review)
        // The review's id is the new estate's id, which the tests pass to the server calls.
        return review.id
    }

    /** My ads, reached from the home screen's profile button. */
    private fun myAds(): MyAdsActivity {
        val search = Host.start(SearchActivity::class.java)
        search.findViewById<View>(R.id.profile).performClick()
        return next(search) as MyAdsActivity
    }

    /** The review [from] opened (through its trampoline), or [from] itself, once it shows [price]. */
    private fun review(from: Activity, price: String): AdvertisementReview {
        // If from is already the review it is used as is. Otherwise two hops are taken: next
        // reaches the intermediate screen, and Host.next the review it starts.
        val review = from as? AdvertisementReview ?: Host.next(next(from)) as AdvertisementReview
        // startsWith is used because the price text carries the currency suffix after the number.
        assertTrue(Host.waitFor { text(review.window.decorView, R.id.price).startsWith(price) })
        return review
    }

    /** The archive the server keeps, once [done] holds for it and the dialog [shows] it. */
    private fun archived(id: Int, shows: Dialog, done: (JsonObject) -> Boolean): JsonObject {
        val files = shows.findViewById<RecyclerView>(R.id.uploded)
        // Reassigned inside the wait, so the object returned is the last fetch, the one that met
        // the condition.
        var archive = JsonObject()
        assertTrue(Host.waitFor {
            archive = api("estate-archive", "estate_id" to "$id")["data"].asJsonObject
            // Both must hold at once: the server state that done asks for, and a dialog list as
            // long as the server's files.
            done(archive) && files.adapter!!.itemCount == archive["files"].asJsonArray.size()
        })
        return archive
    }
}
