/*
 * Covers requesting an estate, viewing a request, matching orders and member interests, driven
 * through the screens and, for setup, direct Service calls. An agent's interest decides which
 * requests show in OrdersActivity. The tests add an interest, publish a matching request, then
 * check the orders list, its empty layout and the request details from both sides. pick, row and
 * next wait for dialogs, rows and started screens before touching them, because the screens fill
 * from server answers. The form test checks that the request is refused until it has a
 * neighborhood and a filled feature.
 */
package com.brareto.realestateapp

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brareto.realestateapp.Models.ListModel
import com.brareto.realestateapp.Models.UserModel
import com.brareto.realestateapp.UI.Activities.AddEstate.AddingDoneActivity
import com.brareto.realestateapp.UI.Activities.AddEstate.AddingTermsActivity
import com.brareto.realestateapp.UI.Activities.AddEstate.RequestActivity
import com.brareto.realestateapp.UI.Activities.AddEstate.RequestDetails
import com.brareto.realestateapp.UI.Activities.AddEstate.RequestDetailsActivity
import com.brareto.realestateapp.UI.Activities.Main.AddTypeActivity
import com.brareto.realestateapp.UI.Activities.Main.ChattActivity
import com.brareto.realestateapp.UI.Activities.Main.OrdersActivity
import com.brareto.realestateapp.UI.Activities.Main.TypeActivity
import com.brareto.realestateapp.UI.Views.ListDialog
import com.brareto.realestateapp.UI.Views.OptionDialog
import com.brareto.realestateapp.UI.Views.SearchDialog
import com.brareto.realestateapp.Utils.PermissionUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J34 request an estate, J35 request details, J42 matching orders, J43 my interests. */
@RunWith(RobolectricTestRunner::class)
class RequestsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Taps row [row] of the list in the open dialog of type [cls], once its list has arrived. */
    private fun pick(cls: Class<out Dialog>, row: Int) {
        // Waits until a dialog of that type is showing, since its list comes from the server.
        assertTrue(Host.waitFor { ShadowDialog.getShownDialogs().any { cls.isInstance(it) && it.isShowing } })
        // Earlier dialogs of the same type stay in the list, so the last one still showing is
        // taken.
        val rows = ShadowDialog.getShownDialogs().last { cls.isInstance(it) && it.isShowing }.findViewById<RecyclerView>(R.id.rv_recycle)
        // Idling lets the list lay out its rows. Otherwise findViewHolderForAdapterPosition
        // returns null and the !! fails.
        Host.idle()
        rows.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.name).performClick()
        Host.idle()
    }

    private fun RecyclerView.row(i: Int): View {
        Host.idle()
        // The !! fails the test if row i has not been laid out, for example when it lies past the
        // visible rows.
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Reads the text of the custom toast layout, or null when no toast, view or message field
     * exists.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast_message)?.text?.toString()

    private inline fun <reified T : Activity> next(from: Activity): T {
        // Waits until from has started an activity. The reified cast then fails the test if that
        // screen is not a T.
        assertTrue(Host.waitFor { shadowOf(from).peekNextStartedActivity() != null })
        return Host.next(from) as T
    }

    /** Adds an interest through TypeActivity: first city, its first neighborhood, first category. */
    private fun addInterest(types: AddTypeActivity) {
        types.add.performClick()
        val type = next<TypeActivity>(types)
        type.city.performClick()
        pick(SearchDialog::class.java, 0)
        type.neighborhood.performClick()
        pick(SearchDialog::class.java, 0)
        // Picking the city again asks for its neighborhood again.
        type.city.performClick()
        pick(SearchDialog::class.java, 0)
        assertEquals("", type.neighborhood.text.toString())
        type.neighborhood.performClick()
        pick(SearchDialog::class.java, 0)
        type.category.performClick()
        pick(ListDialog::class.java, 0)
        type.confirm.performClick()
        // confirm finishes TypeActivity once the interest is saved.
        assertTrue(Host.waitFor { type.isFinishing })
    }

    /** A request by [by] in Jeddah/Rawdah for category 2, published through the Service. */
    private fun publishedRequest(by: UserModel): Int {
        // The request id is read from the answer's data, and the !!s fail the test if the call
        // returned no body or no data. The second call below, on that id, is the step the doc
        // comment calls publishing.
        val id = Members.api.RequestEstate("Bearer " + by.token, "ar", 2, 2, 1, "4", "", "", "", "2000", "4000", "[{\"feature_id\":\"1\",\"value\":\"3\",\"type\":\"number\"}]", "Family of four")
            .execute().body()!!.data!!
        Members.api.RequestDetails("Bearer " + by.token, "ar", id, 1).execute()
        return id
    }

    @Test
    fun aRequestShowsInTheOrdersOfAMemberInterestedInIt() {
        val agent = Host.member("Khalid")
        val seeker = Host.member("Rami")

        // J43: the agent adds an interest (Riyadh, Olaya, the first category) from his orders.
        Host.signIn(agent)
        val orders = Host.start(OrdersActivity::class.java)
        orders.add_order.performClick()
        val types = next<AddTypeActivity>(orders)
        addInterest(types)
        // A fresh AddTypeActivity loads the agent's interests, and the one just added must be
        // there.
        val mine = Host.start(AddTypeActivity::class.java)
        assertTrue(Host.waitFor { mine.intestes.size == 1 })

        // J34: the seeker asks for an apartment there.
        Members.locate()
        Host.signIn(seeker)
        // The terms screen is opened for a request, with marketing 0.
        val terms = Host.start(AddingTermsActivity::class.java, Intent(app, AddingTermsActivity::class.java).putExtra("type", "request").putExtra("marketing", 0))
        terms.findViewById<View>(R.id.accept).performClick()
        val categories = next<Activity>(terms)
        val list = categories.findViewById<RecyclerView>(R.id.rv_recycle)
        assertTrue(Host.waitFor { (list.adapter?.itemCount ?: 0) > 0 })
        list.row(0).findViewById<View>(R.id.name).performClick()
        val fees = next<Activity>(categories)
        fees.findViewById<View>(R.id.pay).performClick()
        val form = next<RequestActivity>(fees)
        // The form's feature components arrive from the server; five are expected before the form
        // is used.
        assertTrue(Host.waitFor { form.comps.size == 5 })
        form.type.performClick()
        pick(ListDialog::class.java, 0)
        form.city.performClick()
        pick(SearchDialog::class.java, 0)
        // Picking the city loads its neighborhoods, three of them, shown as rows with a neighbor
        // toggle.
        assertTrue(Host.waitFor { form.neighbors.size == 3 })
        form.neighborhood.row(0).findViewById<View>(R.id.neighbor).performClick()
        // The second feature row opens an OptionDialog. Picking its second option sets that
        // component's value_id to "22".
        form.lay.row(1).performClick()
        pick(OptionDialog::class.java, 1)
        assertEquals("22", form.comps[1].value_id)
        form.start_price.setText("500000")
        form.end_price.setText("900000")
        form.details.setText("Three rooms at least")
        form.next.performClick()
        val forward = next<RequestDetailsActivity>(form)
        // Moving forward finishes the form, so back does not return to it.
        assertTrue(form.isFinishing)

        // J35: the seeker sees the request and publishes it.
        val own = next<RequestDetails>(forward)
        assertTrue(Host.waitFor { own.details.text.toString() == "Three rooms at least" })
        // The owner sees publish and no contact info; the agent, below, sees the reverse.
        assertEquals(View.GONE, own.info.visibility)
        assertEquals(View.VISIBLE, own.publish.visibility)
        own.publish.performClick()
        next<AddingDoneActivity>(own)

        // J42: the agent finds it in his orders, opens it and can reach the seeker.
        Host.signIn(agent)
        val matching = Host.start(OrdersActivity::class.java)
        assertTrue(Host.waitFor { matching.orders.size == 1 })
        // The order's price is the range written as "start - end", here "500000 - 900000".
        assertEquals("500000 - 900000", matching.orders[0].price)
        matching.rv_recycle.row(0).performClick()
        val details = next<RequestDetails>(next<RequestDetailsActivity>(matching))
        assertTrue(Host.waitFor { details.name.text.toString() == "Rami" })
        assertEquals(View.VISIBLE, details.info.visibility)
        assertEquals(View.GONE, details.publish.visibility)

        details.whats.performClick()
        val wa = shadowOf(details).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, wa.action)
        // The phone's first character is dropped and +966 put in front. For example, "0551234567"
        // becomes "+966551234567" in the link.
        assertEquals("https://api.whatsapp.com/send?phone=+966" + seeker.phone!!.substring(1) + "&text=", wa.data.toString())
        // Without CALL_PHONE the dialer still opens once the prompt is answered, even with a no.
        details.call.performClick()
        // The permission prompt is answered with a denial, and the dialer intent must still
        // follow.
        details.onRequestPermissionsResult(300, PermissionUtils.CALL_PHONE, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("tel:" + seeker.phone, shadowOf(details).nextStartedActivity.data.toString())
        // With the permission granted, the call button opens the dialer again with the same tel:
        // URI.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        details.call.performClick()
        assertEquals("tel:" + seeker.phone, shadowOf(details).nextStartedActivity.data.toString())
        details.chat.performClick()
        val chat = next<ChattActivity>(details)
        // The chat shows an ad card for the request, carrying its price range.
        assertTrue(Host.waitFor { chat.ad_lay.visibility == View.VISIBLE })
        assertEquals("500000 - 900000", chat.estateModel.price)
        chat.ad_lay.performClick()
        val card = shadowOf(chat).nextStartedActivity
        assertEquals(RequestDetailsActivity::class.java.name, card.component!!.className)
        // Tapping the card reopens the request details with the order's estate_id as the id extra.
        assertEquals(matching.orders[0].estate_id, card.getIntExtra("id", 0))
    }

    @Test
    fun aRequestWithoutNeighborhoodOrFeatureIsRefused() {
        Host.signIn(Host.member("Sara"))
        // The form is started directly with category 1 as its cat extra, skipping terms and fees.
        val form = Host.start(RequestActivity::class.java, Intent(app, RequestActivity::class.java).putExtra("cat", ListModel(1, "")))
        // Once the prompt grants location, the fix that comes after it is taken.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(form).nextStartedActivity.action)
        shadowOf(app).grantPermissions(*PermissionUtils.GPS_PERMISSION)
        // Both location permissions are reported granted for the prompt's request code 800.
        form.onRequestPermissionsResult(800, PermissionUtils.GPS_PERMISSION, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        Members.locate()
        // lat and lng hold the fix as strings.
        assertTrue(Host.waitFor { form.lat == "24.7" && form.lng == "46.7" })
        assertTrue(Host.waitFor { form.comps.size == 5 })
        form.type.performClick()
        pick(ListDialog::class.java, 0)
        form.city.performClick()
        pick(SearchDialog::class.java, 0)
        assertTrue(Host.waitFor { form.neighbors.size == 3 })
        form.start_price.setText("1")
        form.end_price.setText("2")

        // With no neighborhood chosen, next is refused with the neighborhoods toast.
        form.next.performClick()
        assertEquals(form.getString(R.string.neighborhoods), toast())

        form.neighborhood.row(2).findViewById<View>(R.id.neighbor).performClick()
        form.next.performClick()
        // With a neighborhood chosen but the feature left empty, next shows the details toast
        // instead. After a 500 ms idle no screen has been started.
        assertEquals(form.getString(R.string.Enter_advertisement_details), toast())
        Host.idle(500)
        assertNull(shadowOf(form).peekNextStartedActivity())

        // Filling the first feature's field, view id 1, is what lets the request through. The new
        // request id passed on must be positive.
        form.findViewById<RecyclerView>(R.id.lay).row(0).findViewById<EditText>(1).setText("4")
        form.next.performClick()
        assertTrue(next<RequestDetailsActivity>(form).intent.getIntExtra("id", 0) > 0)
    }

    @Test
    fun anInterestBringsMatchingRequestsAndDeletingItTakesThemOut() {
        // Laila's request is published through the Service before the agent has any interest.
        val id = publishedRequest(Host.member("Laila"))
        val agent = Host.member("Yousef")
        Host.signIn(agent)
        val none = Host.start(OrdersActivity::class.java)
        // With no interest yet, the orders screen shows its empty layout.
        assertTrue(Host.waitFor { none.layNoItem!!.visibility == View.VISIBLE })

        // An interest in Jeddah/Rawdah for category 2 brings the request.
        Members.api.AddInterst("ar", "Bearer " + agent.token, 2, 4, 2).execute()
        // A pull on the empty screen shows it in place of the empty-state layout.
        Seed.pull(none.findViewById(R.id.swipe_refresh))
        assertTrue(Host.waitFor { none.orders.size == 1 })
        // After the pull the empty layout is hidden again.
        assertEquals(View.GONE, none.layNoItem!!.visibility)
        // A freshly opened orders screen also lists the request, with the published id.
        val one = Host.start(OrdersActivity::class.java)
        assertTrue(Host.waitFor { one.orders.size == 1 })
        assertEquals(id, one.orders[0].estate_id)

        // Deleting that interest in AddTypeActivity takes the request out of the orders.
        val types = Host.start(AddTypeActivity::class.java)
        assertTrue(Host.waitFor { types.intestes.size == 1 })
        // Deleting the only interest must empty the interests list.
        types.types.row(0).findViewById<View>(R.id.delete).performClick()
        assertTrue(Host.waitFor { types.intestes.isEmpty() })
        val after = Host.start(OrdersActivity::class.java)
        // A fresh orders screen then shows the empty layout and holds no orders.
        assertTrue(Host.waitFor { after.layNoItem!!.visibility == View.VISIBLE })
        assertTrue(after.orders.isEmpty())
        // A pull on the screen that showed it empties its list too.
        Seed.pull(one.findViewById(R.id.swipe_refresh))
        assertTrue(Host.waitFor { one.orders.isEmpty() })
    }
}
