/*
 * Drives the chat screens as members made on the backend through the app's own Service. Members
 * adds and publishes estates, grants location and looks up an estate's owner. Each test signs a
 * member in with Host.signIn, starts a details, chat or chats screen and reads its fields once
 * Host.waitFor sees the awaited state. Messages are made by tapping send or by calling Service
 * directly, and the server's copy is read back where a screen shows nothing.
 */
package com.brareto.realestateapp

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brareto.realestateapp.Models.UserModel
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.UI.Activities.Main.AdvertismentDetails
import com.brareto.realestateapp.UI.Activities.Main.AdvertismentDetailsActivity
import com.brareto.realestateapp.UI.Activities.Main.ChatsActivity
import com.brareto.realestateapp.UI.Activities.Main.ChattActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Members' estates, made through the app's own Service as the screens make them, and the phone's location. */
internal object Members {
    /**
     * Host.backend is read before each Service is made, and create runs on every read of api.
     */
    val api: Service get() = Host.backend.let { Client.getClient()!!.create(Service::class.java) }

    /** An apartment for sale in Riyadh/Olaya, added and published by [owner]; returns its id. */
    fun estate(owner: UserModel): Int {
        val id = api.AddProperty("ar", "Bearer " + owner.token, 1, "Olaya street", "24.69", "46.68", 1, 1, "900000", "Near the park", "[]", 0)
            .execute().body()!!.data!!
        // Seed.offer takes this same EstateDetails call with 1 as the publishing step after
        // AddProperty.
        api.EstateDetails("Bearer " + owner.token, "ar", id, 1).execute()
        return id
    }

    /** A phone that lets the app use its location, with a GPS fix in Riyadh. */
    fun locate() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 24.7; longitude = 46.7 })
    }

    /** The id of the user who owns [estate]. */
    fun ownerOf(estate: Int, viewer: UserModel) = api.EstateDetails("Bearer " + viewer.token, "ar", estate, "24.7", "46.7").execute().body()!!.data!!.user!!
}

/** J30 start a chat, J31 read and send messages, J32 my conversations. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    /**
     * Reads a TextView in a bound row; the !! fails when the row has no view holder yet, which is
     * why the tests idle before calling it.
     */
    private fun RecyclerView.text(row: Int, id: Int) = findViewHolderForAdapterPosition(row)!!.itemView.findViewById<TextView>(id).text.toString()

    /**
     * Starts ChattActivity with the conversation id, receiver and page as the extras id, receiver
     * and lastpage, without going through another screen.
     */
    private fun chat(conversation: Int, receiver: Int, lastpage: Int) = Host.start(ChattActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ChattActivity::class.java).putExtra("id", conversation).putExtra("receiver", receiver).putExtra("lastpage", lastpage))

    @Test
    fun twoMembersTalkAboutAnEstate() {
        // The names are asserted later: the details screen shows Salem as owner, and the owner's
        // list shows Fahd.
        val owner = Host.member("Salem")
        val buyer = Host.member("Fahd")
        val estate = Members.estate(owner)

        // The buyer opens the estate (the details screen needs a location fix) and taps chat.
        val app = RuntimeEnvironment.getApplication()
        Members.locate()
        Host.signIn(buyer)
        val details = Host.start(AdvertismentDetails::class.java, Intent(app, AdvertismentDetails::class.java).putExtra("id", estate))
        // Waiting for the owner's name means the details have come back from the server before
        // chat is tapped.
        assertTrue(Host.waitFor { details.findViewById<TextView>(R.id.name).text.toString() == "Salem" })
        details.findViewById<View>(R.id.chat).performClick()
        assertTrue(Host.waitFor { shadowOf(details).peekNextStartedActivity() != null })
        val talk = Host.next(details) as ChattActivity
        // The estate card appears once the conversation is loaded; its num field shows the estate
        // id.
        assertTrue(Host.waitFor { talk.ad_lay.visibility == View.VISIBLE })
        assertEquals(estate.toString(), talk.num.text.toString())
        talk.ad_lay.performClick()
        val card = shadowOf(talk).nextStartedActivity
        assertEquals(AdvertismentDetailsActivity::class.java.name, card.component!!.className)
        assertEquals(estate, card.getIntExtra("id", 0))

        talk.message.setText("Is it still for sale?")
        talk.send.performClick()
        assertTrue(Host.waitFor { talk.messageModels.size == 1 })
        // A sent message clears the input and is added to messageModels once, with its text.
        assertEquals("", talk.message.text.toString())
        assertEquals("Is it still for sale?", talk.messageModels[0].message)

        // The owner sees the conversation in his list, and the message in it.
        Host.signIn(owner)
        val list = Host.start(ChatsActivity::class.java)
        assertTrue(Host.waitFor { list.chatModels.size == 1 })
        // Idling lets the RecyclerView bind row 0 before text reads it.
        Host.idle()
        assertEquals("Fahd", list.rv_recycle.text(0, R.id.name))
        assertEquals("Is it still for sale?", list.rv_recycle.text(0, R.id.message))
        list.rv_recycle.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val reply = Host.next(list) as ChattActivity
        assertTrue(Host.waitFor { reply.messageModels.size == 1 })
        Host.idle()
        // In a message row the tv_name view holds the message body.
        assertEquals("Is it still for sale?", reply.rv_recycle.text(0, R.id.tv_name))

    }

    /**
     * Sixty messages at twenty a page give three pages; the chat opens on the last page and loads
     * the one before it when scrolled to the top.
     */
    @Test
    fun olderPageLoadsOnScrollingUp() {
        val owner = Host.member("Nora")
        val buyer = Host.member("Huda")
        val estate = Members.estate(owner)
        val to = Members.ownerOf(estate, buyer)
        val id = Members.api.Conversation("Bearer " + buyer.token, "ar", to, estate).execute().body()!!.data!!.conversation_id!!
        // Sent in order as the buyer, so page 3 holds m41 to m60 and page 2 holds m21 to m40.
        for (i in 1..60) Members.api.Send("ar", "Bearer " + buyer.token, to, id, "text", "m$i").execute()
        // Asked again after sending, so lastPage counts the new messages.
        val lastPage = Members.api.Conversation("Bearer " + buyer.token, "ar", to, estate).execute().body()!!.data!!.lastPage!!
        assertEquals(3, lastPage)

        Host.signIn(buyer)
        val talk = chat(id, to, lastPage)
        assertTrue(Host.waitFor { talk.messageModels.size == 20 })
        Host.idle(500)
        // Still 20 after half a second: opening alone does not fetch the older page.
        assertEquals(20, talk.messageModels.size)
        assertEquals("m41", talk.messageModels.first().message)
        assertTrue(talk.linearLayout.findFirstVisibleItemPosition() >= 2)

        talk.rv_recycle.scrollToPosition(0)
        assertTrue(Host.waitFor { talk.messageModels.size == 40 })
        // The older page goes before the loaded one: m21 leads and m60 still ends the list.
        assertEquals("m21", talk.messageModels.first().message)
        assertEquals("m60", talk.messageModels.last().message)
    }

    @Test
    fun emptyMessageSendsNothing() {
        val owner = Host.member("Maha")
        val buyer = Host.member("Omar")
        val estate = Members.estate(owner)
        val to = Members.ownerOf(estate, buyer)
        val c = Members.api.Conversation("Bearer " + buyer.token, "ar", to, estate).execute().body()!!.data!!

        Host.signIn(buyer)
        val talk = chat(c.conversation_id!!, to, c.lastPage!!)
        assertTrue(Host.waitFor { talk.ad_lay.visibility == View.VISIBLE })
        talk.findViewById<EditText>(R.id.message).setText("")
        talk.send.performClick()
        Host.idle(500)
        // Send stays enabled and nothing is added locally after an empty message.
        assertTrue(talk.send.isEnabled)
        assertTrue(talk.messageModels.isEmpty())
        // This Conversation overload reads page 1 of the messages; a total of 0 shows nothing
        // reached the server.
        val page = Members.api.Conversation("ar", c.conversation_id!!, "Bearer " + buyer.token, 1, "android").execute().body()!!
        assertEquals(0, page.paginate!!.total)
        assertFalse(page.data!!.any())

        // A conversation without messages is not listed: the list shows its empty text.
        val list = Host.start(ChatsActivity::class.java)
        assertTrue(Host.waitFor { list.layNoItem!!.visibility == View.VISIBLE })
        // The expected text is Arabic; this class sets no app language, unlike BrowseTest's
        // Seed.english.
        assertEquals("لا يوجد محادثات", list.tvNoContent!!.text.toString())
    }

    @Test
    fun moreDoesNothingWhenTheConversationDidNotLoad() {
        Host.signIn(Host.member("Rana"))
        val talk = chat(999999, 1, 1)
        Host.settle()
        talk.more.performClick()
        // Conversation 999999 was never created here; once its load has settled, tapping more
        // leaves the estate card hidden.
        assertEquals(View.GONE, talk.ad_lay.visibility)
    }
}
