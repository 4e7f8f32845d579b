package com.brareto.realestateapp

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brareto.realestateapp.Models.UserModel
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.Perefernces.LanguagePrefManager
import com.brareto.realestateapp.Seed.at
import com.brareto.realestateapp.Seed.first
import com.brareto.realestateapp.UI.Activities.AddEstate.RequestDetailsActivity
import com.brareto.realestateapp.UI.Activities.AppInfo.SpecialEstatesActivity
import com.brareto.realestateapp.UI.Activities.AppInfo.TodayEstatesActivty
import com.brareto.realestateapp.UI.Activities.Main.AdvertismentDetails
import com.brareto.realestateapp.UI.Activities.Main.AdvertismentDetailsActivity
import com.brareto.realestateapp.UI.Activities.Main.ListActivity
import com.brareto.realestateapp.UI.Activities.Main.RequestActivity
import com.brareto.realestateapp.UI.Activities.Main.SearchActivity
import com.brareto.realestateapp.Utils.PermissionUtils
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** J15-J20: the map home, the list, the filter drawer, today's and special estates, the requests list. */
@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    @Before
    fun english() = Seed.english()

    @Test
    fun j15_aFixLoadsTheOffersAsMarkers_aCategoryNarrowsThem_aCardOpensTheDetails() {
        val owner = Host.member()
        val flat = Seed.offer(owner, 1, "24.6101", "46.7101", "1250", "Takhassusi street")
        val villa = Seed.offer(owner, 3, "24.6102", "46.7102", "3400", "Thumama road")
        Seed.gps(24.61, 46.71)
        // A new user: location is asked for first, and the host grants it.
        val c = Robolectric.buildActivity(SearchActivity::class.java).setup()
        val a = c.get()
        assertEquals(800, shadowOf(a).lastRequestedPermission.requestCode)
        Seed.grant()
        c.pause()
        // Two zeros are PERMISSION_GRANTED for both permissions. The pause before and the resume
        // after match how the platform wraps the permission dialog. The request code 800 must
        // match the one asserted above.
        a.onRequestPermissionsResult(800, PermissionUtils.GPS_PERMISSION, IntArray(2))
        c.resume()

        val map = Seed.map(a)
        assertTrue(Host.waitFor { map.at(flat) != null && map.at(villa) != null })
        // Panning reloads the offers around the map's new centre.
        Host.settle()
        val later = Seed.offer(owner, 2, "24.6103", "46.7103", "900", "Olaya street")
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(24.65, 46.75), 9f))
        assertTrue(Host.waitFor { map.at(later) != null })
        val strip = a.findViewById<RecyclerView>(R.id.cats)
        // Five chips: "All" at 0, then row i is category i. Row 3 is category 3, "Villa for sale",
        // and row 4 is "Land for sale".
        assertTrue(Host.waitFor { strip.adapter!!.itemCount == 5 })
        assertEquals(a.getString(R.string.all), Seed.row(strip, 0).findViewById<TextView>(R.id.cat).text.toString())

        // The category strip: "Villa for sale" leaves only villas on the map.
        Host.settle()
        Seed.row(strip, 3).findViewById<View>(R.id.cat).performClick()
        assertTrue(Host.waitFor { map.at(flat) == null && map.at(villa) != null })
        // Late answers from the unfiltered load land first, so the check below sees them too.
        Seed.settle()
        assertTrue(map.markers.all { a.hmap[it]?.category == "Villa for sale" })

        // A marker shows its card, and the card opens the estate's details.
        map.at(villa)!!.view.performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ad_lay).visibility)
        assertEquals("3400" + a.getString(R.string.Rial), a.findViewById<TextView>(R.id.price).text.toString())
        assertEquals("Thumama road", a.findViewById<TextView>(R.id.address).text.toString())
        a.findViewById<View>(R.id.estate_lay).performClick()
        // The card opens AdvertismentDetailsActivity, which starts AdvertismentDetails with the
        // same id.
        val forward = Host.next(a)
        assertTrue(forward is AdvertismentDetailsActivity)
        val details = Host.next(forward)
        assertTrue(details is AdvertismentDetails)
        assertEquals(villa, details.intent.getIntExtra("id", 0))
    }

    @Test
    fun j15_noFixYetKeepsWaiting_untilTheHostReportsOne() {
        val owner = Host.member()
        val flat = Seed.offer(owner, 1, "24.6201", "46.7201", "990", "Olaya street")
        Seed.gps(null, null)
        Seed.grant()
        val c = Robolectric.buildActivity(SearchActivity::class.java).setup()
        val a = c.get()
        Seed.settle()
        // No position yet: the screen has none to load the offers around, nor to hand to the list.
        assertTrue(a.startTracker)
        assertEquals("", a.mLat)
        a.findViewById<View>(R.id.list).performClick()
        // With no fix, the list gets an empty "lat" too.
        assertEquals("", shadowOf(a).nextStartedActivity.getStringExtra("lat"))

        // The tracker still listens: the host's GPS reports, and back on the screen the offers around it load.
        Seed.report(24.62, 46.72)
        assertEquals(24.62, a.gps.latitude, 0.0)
        // Resuming makes the screen load around the position the tracker received.
        c.pause().resume()
        val map = Seed.map(a)
        assertTrue(Host.waitFor { map.at(flat) != null })
        // 24.62 kept as the string "24.62".
        assertEquals("24.62", a.mLat)
        a.findViewById<View>(R.id.list).performClick()
        assertEquals("46.72", shadowOf(a).nextStartedActivity.getStringExtra("lng"))
    }

    @Test
    fun j16_theListSortsByLatestOrPrice_refreshes_andARowOpensTheDetails() {
        val owner = Host.member()
        val cheap = Seed.offer(owner, 1, "24.6301", "46.7301", "700", "First street")
        val dear = Seed.offer(owner, 2, "24.6302", "46.7302", "5000", "Second street")
        val middle = Seed.offer(owner, 3, "24.6303", "46.7303", "1800", "Third street")
        Seed.gps(24.63, 46.73)
        Seed.grant()
        val home = Host.start(SearchActivity::class.java)
        // The list is opened only once a fix is known, so it gets a lat.
        assertTrue(Host.waitFor { home.mLat != "" })
        home.findViewById<View>(R.id.list).performClick()
        val a = Host.next(home) as ListActivity
        assertEquals("24.63", a.lat)

        // "latest" first: the newest offers lead.
        assertTrue(Host.waitFor { a.estates.size >= 3 })
        // Newest first: middle was made last, cheap first.
        assertEquals(listOf(middle, dear, cheap), a.estates.take(3).map { it.id })
        val rows = a.findViewById<RecyclerView>(R.id.rv_recycle)
        assertEquals("1800" + a.getString(R.string.Rial), Seed.row(rows, 0).findViewById<TextView>(R.id.price).text.toString())

        // "price": cheapest first.
        a.findViewById<View>(R.id.price).performClick()
        // The server holds other tests' offers too, so only the relative order of these three is
        // checked.
        assertTrue(Host.waitFor { a.estates.map { it.id }.let { it.indexOf(cheap) < it.indexOf(middle) && it.indexOf(middle) < it.indexOf(dear) } })
        Seed.settle()
        // Missing or non-numeric prices are left out of the order check.
        val prices = a.estates.mapNotNull { it.price?.toDoubleOrNull() }
        assertEquals(prices.sorted(), prices)

        // Pull to refresh: an offer published meanwhile shows up, still in price order.
        val newer = Seed.offer(owner, 1, "24.6304", "46.7304", "1000", "Fourth street")
        Seed.pull(a.findViewById(R.id.swipe_refresh))
        assertTrue(Host.waitFor { a.estates.any { it.id == newer } })
        val ids = a.estates.map { it.id }
        // 700 < 1000 < 1800: the new offer sits between cheap and middle.
        assertTrue(ids.indexOf(cheap) < ids.indexOf(newer) && ids.indexOf(newer) < ids.indexOf(middle))
        // The screen must stop the spinner started by the pull.
        assertFalse(a.swipeRefresh!!.isRefreshing)

        Seed.row(rows, 0).performClick()
        val open = shadowOf(a).nextStartedActivity
        assertEquals(AdvertismentDetailsActivity::class.java.name, open.component!!.className)
        assertEquals(a.estates[0].id, open.getIntExtra("id", 0))
    }

    @Test
    fun j17_theFilterDrawerNarrowsByCategoryFeaturesAddressAndDate() {
        val owner = Host.member()
        // A street name unique to this run, 0 to 99999 after "Qx", so the address search finds
        // only these three offers.
        val street = "Qx${System.nanoTime() % 100000} street"
        val match = Seed.offer(owner, 1, "24.6401", "46.7401", "1500", street,
            features = """[{"feature_id":1,"value_id":"3"},{"feature_id":2,"value_id":"22"},{"feature_id":3,"value_id":"1"},""" +
                """{"feature_id":4,"value_id":"41"},{"feature_id":6,"value_id":"About 5 years"}]""")
        val other = Seed.offer(owner, 1, "24.6402", "46.7402", "1600", street,
            features = """[{"feature_id":1,"value_id":"5"},{"feature_id":2,"value_id":"21"}]""")
        val villa = Seed.offer(owner, 3, "24.6403", "46.7403", "4000", street)
        Seed.gps(24.64, 46.74)
        Seed.grant()
        val a = Host.start(SearchActivity::class.java)
        val map = Seed.map(a)
        Seed.settle()
        a.findViewById<View>(R.id.search).performClick()
        val result = a.findViewById<TextView>(R.id.result)
        // The result reads as the count followed by the Advertisement string, e.g. "3" + that
        // text.
        val found = { n: Int -> Host.waitFor { result.text.toString() == n.toString() + a.getString(R.string.Advertisement) } }

        // The address search: every keystroke asks again.
        a.findViewById<EditText>(R.id.addr).setText(street)
        assertTrue(found(3))
        assertTrue(Host.waitFor { map.at(match) != null && map.at(other) != null && map.at(villa) != null })
        assertEquals(3, map.markers.size)

        // The category dialog rebuilds the feature form for "Apartment for sale".
        a.findViewById<View>(R.id.category).performClick()
        val dialog = Seed.listDialog()
        Seed.row(dialog.findViewById(R.id.rv_recycle), 1).findViewById<View>(R.id.name).performClick()
        assertFalse(dialog.isShowing)
        assertEquals("Apartment for sale", a.findViewById<TextView>(R.id.estate_type).text.toString())
        val form = a.findViewById<RecyclerView>(R.id.features)
        // Six rows for "Apartment for sale", of the types listed below.
        assertTrue(Host.waitFor { form.adapter!!.itemCount == 6 })
        assertEquals(listOf("number", "select", "switch", "radio", "number", "text"), a.featurAdapter.data.map { it.type })

        // Rooms 3, Bathrooms "2" from its option dialog, Furnished on, Facade "North", Property age "5 years".
        Seed.row(form, 0).first(EditText::class.java)!!.setText("3")
        Seed.row(form, 1).performClick()
        // The category dialog can still be the latest one, so it is passed in to be skipped.
        val options = Seed.listDialog(dialog)
        Seed.row(options.findViewById(R.id.rv_recycle), 1).findViewById<View>(R.id.name).performClick()
        assertFalse(options.isShowing)
        // value_id keeps the option's id, and value keeps its label.
        assertEquals("22", a.featurAdapter.data[1].value_id)
        assertEquals("2", a.featurAdapter.data[1].value)
        Seed.row(form, 2).first(Switch::class.java)!!.isChecked = true
        // Two picks in the radio group: the later one is kept.
        Seed.row(form, 3).findViewById<RadioButton>(42).isChecked = true
        Seed.row(form, 3).first(RadioButton::class.java)!!.isChecked = true
        assertEquals("41", a.featurAdapter.data[3].value_id)
        Seed.row(form, 5).first(EditText::class.java)!!.setText("5 years")
        Seed.row(form, 5).performClick()
        Host.idle(2000)
        // A second tap on that row replaces its entry in the filter instead of adding another.
        Seed.row(form, 5).performClick()
        Host.idle(2000)
        // Two taps on one row leave one filter entry for feature 6.
        assertEquals(1, a.models.count { it.feature_id == "6" })
        // Scrolled away and back, the rows show what was chosen, once.
        Seed.row(form, 5)
        val rooms = Seed.row(form, 0)
        assertEquals("3", rooms.first(EditText::class.java)!!.text.toString())
        // Rebinding must not add a second input to the row.
        assertEquals(1, (rooms as ViewGroup).childCount)
        assertTrue(Seed.row(form, 2).first(Switch::class.java)!!.isChecked)

        // "Result" sends the filled features with the address, shows the count and closes the drawer.
        a.findViewById<View>(R.id.result_lay).performClick()
        // Only match has every chosen value. other carries 5 and 21, and villa is in another
        // category.
        assertTrue(found(1))
        assertTrue(Host.waitFor { map.markers.size == 1 && map.at(match) != null })

        // The date switch: today's offers of the category, with this address. The answers to the
        // feature rows' earlier requests come in any order, so they are all in first.
        Host.settle()
        a.findViewById<Switch>(R.id._switch).isChecked = true
        // 2 = match and other, both category 1 and made today. villa is in category 3.
        assertTrue(found(2))
        assertTrue(Host.waitFor { map.markers.size == 2 && map.at(villa) == null })
    }

    @Test
    fun j18_todaysEstates_filteredByCity() {
        val owner = Host.member()
        val riyadh = Seed.offer(owner, 1, "24.6501", "46.7501", "1100", "King Fahd road", city = 1)
        val jeddah = Seed.offer(owner, 2, "21.5401", "39.1701", "2100", "Tahlia street", city = 2, neighborhood = 4)
        val a = Host.start(TodayEstatesActivty::class.java)
        assertTrue(Host.waitFor { a.estates.any { it.id == riyadh } && a.estates.any { it.id == jeddah } })

        a.findViewById<View>(R.id.city).performClick()
        val dialog = Seed.listDialog()
        dialog.findViewById<EditText>(R.id.text).setText("Jed")
        dialog.findViewById<View>(R.id.search).performClick()
        val cities = dialog.findViewById<RecyclerView>(R.id.rv_recycle)
        Host.idle()
        // "Jed" leaves one city.
        assertEquals(1, cities.adapter!!.itemCount)
        Seed.row(cities, 0).findViewById<View>(R.id.name).performClick()
        assertEquals("Jeddah", a.findViewById<TextView>(R.id.city).text.toString())
        assertTrue(Host.waitFor { a.estates.none { it.id == riyadh } && a.estates.any { it.id == jeddah } })

        Seed.row(a.findViewById(R.id.rv_recycle), a.estates.indexOfFirst { it.id == jeddah }).performClick()
        assertEquals(jeddah, shadowOf(a).nextStartedActivity.getIntExtra("id", 0))

        // A city with no ads today leaves none of Jeddah's listed.
        a.findViewById<View>(R.id.city).performClick()
        // The city dialog from above is skipped in the same way.
        Seed.row(Seed.listDialog(dialog).findViewById(R.id.rv_recycle), 2).findViewById<View>(R.id.name).performClick()
        assertTrue(Host.waitFor { a.findViewById<View>(R.id.lay_no_item).visibility == View.VISIBLE })
        assertTrue(a.estates.isEmpty())
    }

    @Test
    fun j19_specialEstates() {
        val owner = Host.member()
        val special = Seed.offer(owner, 3, "24.6601", "46.7601", "8800", "Diplomatic quarter", marketing = 1)
        val plain = Seed.offer(owner, 3, "24.6602", "46.7602", "8700", "Hittin")
        val a = Host.start(SpecialEstatesActivity::class.java)
        assertTrue(Host.waitFor { a.estates.any { it.id == special } })
        // Only offers made with marketing = 1 are listed here.
        assertTrue(a.estates.none { it.id == plain })
        assertEquals(a.getString(R.string.special_offers), a.findViewById<TextView>(R.id.title).text.toString())
        Seed.row(a.findViewById(R.id.rv_recycle), a.estates.indexOfFirst { it.id == special }).performClick()
        assertEquals(special, shadowOf(a).nextStartedActivity.getIntExtra("id", 0))
    }

    @Test
    fun j20_theRequestsList_byCategory_andARowOpensTheRequest() {
        val owner = Host.member()
        val flat = Seed.order(owner, 1, "500", "900")
        val land = Seed.order(owner, 4, "100000", "250000")
        Seed.gps(24.67, 46.77)
        val home = Host.start(SearchActivity::class.java)
        home.findViewById<View>(R.id.orders).performClick()
        val a = Host.next(home) as RequestActivity
        // A first launch: the screen asks for location and loads once the host grants it.
        assertEquals(800, shadowOf(a).lastRequestedPermission.requestCode)
        Seed.grant()
        a.onRequestPermissionsResult(800, PermissionUtils.GPS_PERMISSION, IntArray(2))
        assertTrue(Host.waitFor { a.orders.any { it.id == flat } && a.orders.any { it.id == land } })
        val chips = a.findViewById<RecyclerView>(R.id.cats)
        assertEquals(5, chips.adapter!!.itemCount)

        Seed.row(chips, 4).findViewById<View>(R.id.cat).performClick()
        assertTrue(Host.waitFor { a.orders.none { it.id == flat } && a.orders.any { it.id == land } })
        Seed.settle()
        assertTrue(a.orders.all { it.category == "Land for sale" })
        val row = Seed.row(a.findViewById(R.id.rv_recycle), a.orders.indexOfFirst { it.id == land })
        // A request shows its range as "from - to" followed by the currency.
        assertEquals("100000 - 250000" + a.getString(R.string.Rial), row.findViewById<TextView>(R.id.price).text.toString())

        row.performClick()
        val open = shadowOf(a).nextStartedActivity
        assertEquals(RequestDetailsActivity::class.java.name, open.component!!.className)
        assertEquals(land, open.getIntExtra("id", 0))

        // A category with no requests empties the list.
        Seed.row(chips, 3).findViewById<View>(R.id.cat).performClick()
        assertTrue(Host.waitFor { a.orders.isEmpty() })
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.lay_no_item).visibility)

        // A pull with no fix loads nothing, and the spinner stops.
        Seed.gps(null, null)
        Seed.pull(a.findViewById(R.id.swipe_refresh))
        // With no fix the screen still clears the spinner the pull started.
        assertFalse(a.swipeRefresh!!.isRefreshing)
    }
}

/**
 * The list with no offers at all. Its own @Config gives it a Robolectric sandbox of its own, hence its own Host and
 * stand-in server, which holds no other test's offers.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.brareto.realestateapp.Models"])
class BrowseEmptyTest {
    @Test
    fun j16_anEmptyListShowsItsNoContentView() {
        Seed.english()
        // The extras give a position directly, since no home screen passes one.
        val a = Host.start(ListActivity::class.java, Intent().putExtra("lat", "24.7").putExtra("lng", "46.7"))
        val empty = a.findViewById<View>(R.id.lay_no_item)
        assertTrue(Host.waitFor { empty.visibility == View.VISIBLE })
        assertEquals(a.getString(R.string.content_not_found_you_can_still_search_the_app_freely),
            a.findViewById<TextView>(R.id.tv_no_content).text.toString())
        assertEquals(0, a.findViewById<RecyclerView>(R.id.rv_recycle).adapter!!.itemCount)
    }
}

/** Users, estates and requests made through the app's own Service, the host's GPS, and reading the screens. */
object Seed {
    /**
     * Host.backend is read before the client is built, so whatever that getter sets up comes
     * first.
     */
    val service: Service get() = Host.backend.let { Client.getClient()!!.create(Service::class.java) }
    private val places = HashMap<Int, LatLng>()
    private val app get() = RuntimeEnvironment.getApplication()
    private val gps get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    fun english() = LanguagePrefManager(app).setAppLanguage("en")

    /** Adds an offer as [owner] and publishes it; the files are uploaded as its images. */
    fun offer(
        owner: UserModel, category: Int, lat: String, lng: String, price: String, address: String,
        city: Int = 1, neighborhood: Int = 1, marketing: Int = 0, features: String? = null, files: Map<String, ByteArray> = emptyMap()
    ): Int {
        val token = "Bearer " + owner.token
        val parts = ArrayList(files.map { (name, bytes) ->
            MultipartBody.Part.createFormData("images[]", name, RequestBody.create(MediaType.parse("application/octet-stream"), bytes))
        })
        val details = "About $address"
        // With no files, the overload without image parts is called.
        val id = (if (parts.isEmpty()) service.AddProperty("en", token, category, address, lat, lng, city, neighborhood, price, details, features, marketing)
        else service.AddProperty("en", token, category, address, lat, lng, city, neighborhood, price, details, features, parts, marketing))
            .execute().body()!!.data!!
        // Publishes the offer; the answer is not read.
        service.EstateDetails(token, "en", id, 1).execute()
        // As the app places a marker: through Float.
        places[id] = LatLng(lat.toFloat().toDouble(), lng.toFloat().toDouble())
        return id
    }

    /** Adds a request (wanted estate) as [owner] and publishes it. */
    fun order(owner: UserModel, category: Int, from: String, to: String): Int {
        val token = "Bearer " + owner.token
        val id = service.RequestEstate(token, "en", category, 1, 1, "1,2", "Riyadh", "24.7", "46.7", from, to, null, "Wanted")
            .execute().body()!!.data!!
        service.RequestDetails(token, "en", id, 1).execute()
        return id
    }

    /** The host's GPS is on, with [lat],[lng] as its last position (none when null). */
    fun gps(lat: Double?, lng: Double?) {
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // A null lat leaves no last position. A non-null lat requires lng, or lng!! throws.
        shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, lat?.let { fix(it, lng!!) })
    }

    /** The host's GPS reports a new position to whoever listens. */
    fun report(lat: Double, lng: Double) {
        shadowOf(gps).simulateLocation(fix(lat, lng))
        Host.idle()
    }

    private fun fix(lat: Double, lng: Double) = Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() }

    fun grant() = shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** Lets answers already on their way arrive. */
    fun settle() {
        // The condition is never true, so this always waits out the whole limit of 1, and whatever
        // answers are queued get delivered.
        Host.waitFor(1) { false }
    }

    fun map(a: Activity, id: Int = R.id.map): GoogleMap {
        var map: GoogleMap? = null
        a.findViewById<MapView>(id).getMapAsync { map = it }
        Host.idle()
        // Throws if the map callback did not arrive during the idle.
        return map!!
    }

    /** The marker standing where offer [id] lies. */
    fun GoogleMap.at(id: Int): Marker? = markers.firstOrNull { it.position == places[id] }

    /** Row [i] of a list on screen, scrolled to and laid out. */
    fun row(list: RecyclerView, i: Int): View {
        Host.idle()
        list.scrollToPosition(i)
        // A list not laid out yet has size 0, so 320 by 470 is used. EXACTLY forces that size.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width.takeIf { it > 0 } ?: 320, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(list.height.takeIf { it > 0 } ?: 470, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.left + list.measuredWidth, list.top + list.measuredHeight)
        // Throws if row i was not bound by this layout pass.
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** The first view of class [cls] in this one, depth first. */
    fun <T : View> View.first(cls: Class<T>): T? = if (cls.isInstance(this)) cls.cast(this)
    else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).first(cls) } }

    /** A pull on the list: SwipeRefreshLayout calls its listener once the pull is let go. */
    fun pull(swipe: SwipeRefreshLayout) {
        // The listener is private, so reflection reads it. The spinner is turned on first, as a
        // real pull does, so a test can check that the screen turns it off.
        val f = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        swipe.isRefreshing = true
        (f.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** The list dialog shown next (after [previous]), once its list has come. */
    fun listDialog(previous: Dialog? = null): Dialog {
        // The latest dialog may still be the earlier one, so [previous] is skipped. Requiring
        // rv_recycle keeps other dialogs from matching.
        val shown = { ShadowDialog.getLatestDialog()?.takeIf { it !== previous && it.isShowing && it.findViewById<View>(R.id.rv_recycle) != null } }
        assertTrue(Host.waitFor { shown() != null })
        return shown()!!
    }

    fun toast(): String? = org.robolectric.shadows.ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast_message)?.text?.toString()
}
