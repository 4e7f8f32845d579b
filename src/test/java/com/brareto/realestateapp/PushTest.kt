/*
 * Hands data maps to MyFirebaseMessagingService.onMessageReceived and checks what each message
 * type does. A chat for the open conversation joins its list without a notification. Any other
 * chat, and every other non-account type, posts a notification on channel "10001" that opens
 * ChatsActivity or SearchActivity. block and user_deleted clear the session and restart at the
 * splash screen, and with nobody signed in nothing happens. chat builds its payload from a real
 * send-message answer, so its fields match what the server stores.
 */
package com.brareto.realestateapp

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.brareto.realestateapp.FCM.MyFirebaseMessagingService
import com.brareto.realestateapp.Models.UserModel
import com.brareto.realestateapp.Perefernces.SharedPrefManager
import com.brareto.realestateapp.UI.Activities.Main.ChatsActivity
import com.brareto.realestateapp.UI.Activities.Main.ChattActivity
import com.brareto.realestateapp.UI.Activities.Main.SearchActivity
import com.brareto.realestateapp.UI.Activities.SplashActivity
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J53: push messages handed to MyFirebaseMessagingService as the Firebase stand-in hands them. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    /**
     * Getters, so each test reads the application and notification shadow of its own run.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    private fun push(vararg data: Pair<String, String>) {
        // A service is set up for every push. Host.idle then runs the queued work so the
        // assertions see its effect.
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage(mapOf(*data)))
        Host.idle()
    }

    /** A chat push for the message [from] sent in [conversation], from what the server answered. */
    private fun chat(from: UserModel, conversation: Int, text: String): Array<Pair<String, String>> {
        val sent = Api.post("send-message", from.token, "conversation_id" to conversation, "type" to "text", "message" to text)["data"].asJsonObject
        // Every field of the sent message becomes a string pair, and type, title and body are
        // appended. mapOf in push keeps the later of any duplicate keys, so these three win over
        // same-named server fields.
        return (sent.entrySet().map { (k, v) -> k to v.asString } + listOf("type" to "chat", "title" to from.name!!, "body" to text)).toTypedArray()
    }

    /** Opens the conversation between [me] (signed in on this phone) and [other]; returns its id and last page. */
    private fun conversation(me: UserModel, other: UserModel): JsonObject {
        // edit-profile with no fields is used here to read the other member's id.
        val otherId = Api.post("edit-profile", other.token)["data"].asJsonObject["id"].asInt
        // The answer carries conversation_id and receiver_id, which start ChattActivity below.
        return Api.post("conversation-id", me.token, "receiver_id" to otherId, "estate_id" to 0)["data"].asJsonObject
    }

    @Test
    fun aChatMessageForTheOpenConversationReachesItsList() {
        val me = Host.member("Sara")
        val other = Host.member("Khalid")
        Host.signIn(me)
        val c = conversation(me, other)
        // The first message is sent before the screen opens, so the list starts with one row.
        chat(other, c["conversation_id"].asInt, "hello")
        val intent = Intent(app, ChattActivity::class.java).putExtra("id", c["conversation_id"].asInt)
            .putExtra("receiver", c["receiver_id"].asInt).putExtra("lastpage", 1)
        val controller = Robolectric.buildActivity(ChattActivity::class.java, intent).setup()
        val screen = controller.get()
        val list = screen.findViewById<RecyclerView>(R.id.chats)
        assertTrue(Host.waitFor { list.adapter!!.itemCount == 1 })

        push(*chat(other, c["conversation_id"].asInt, "is it still for sale?"))
        // The count grows as soon as the push is handled. The row's text is checked only after a
        // further idle lets the list lay it out.
        assertEquals(2, list.adapter!!.itemCount)
        Host.idle(100)
        val shown = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tv_name)
        assertEquals("is it still for sale?", shown.text.toString())
        // No notification is posted, because the message's conversation is on screen.
        assertEquals(0, notifications.size())

        // A message without text reaches the list too.
        push(*chat(other, c["conversation_id"].asInt, "photo").filter { it.first != "message" }.toTypedArray())
        assertEquals(3, list.adapter!!.itemCount)
        // Once the screen is left, another conversation's message no longer reaches its list.
        controller.pause().stop()
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("new_message").putExtra("id", "1").putExtra("receiver_id", "1").putExtra("conversation_id", "1"))
        Host.idle()
        assertEquals(3, list.adapter!!.itemCount)
    }

    @Test
    fun aChatMessageForAnotherConversationIsANotificationOpeningTheChats() {
        val me = Host.member("Lama")
        val other = Host.member("Majed")
        Host.signIn(me)
        val c = conversation(me, other)
        push(*chat(other, c["conversation_id"].asInt, "any news?"))
        // The first posted notification is read; the other member's name is its title.
        val n = notifications.getNotification(0)
        assertEquals("10001", n.channelId)
        assertEquals("Majed", shadowOf(n).contentTitle)
        assertEquals("any news?", shadowOf(n).contentText)
        assertEquals(ChatsActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun aNotificationOrAnyOtherTypeOpensTheSearchScreen() {
        Host.signIn(Host.member("Amal"))
        for (type in listOf("notification", "estate_published")) {
            push("type" to type, "title" to "Real estate", "body" to "A new offer near you: $type")
            val n = notifications.getNotification(0)
            // The count stays 1 after the second type too, so the second push does not add a
            // second entry.
            assertEquals(1, notifications.size())
            assertEquals("10001", n.channelId)
            assertEquals("A new offer near you: $type", shadowOf(n).contentText)
            assertEquals(SearchActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
        }
    }

    @Test
    fun blockOrDeletionClearsTheSessionAndStartsOver() {
        for (type in listOf("block", "user_deleted")) {
            // Signing in again on each pass is needed because the previous pass cleared the
            // session.
            Host.signIn(Host.member("Badr"))
            push("type" to type, "title" to "Account", "body" to type)
            assertEquals(false, SharedPrefManager(app).loginStatus)
            // The stored USER entry in the Wasite_pref preferences is removed, not just the login
            // flag.
            assertNull(app.getSharedPreferences("Wasite_pref", 0).getString("USER", null))
            val started = shadowOf(app).nextStartedActivity
            assertEquals(SplashActivity::class.java.name, started.component!!.className)
            // The splash screen is started with FLAG_ACTIVITY_NEW_TASK.
            assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        }
        // Neither account message posts a notification.
        assertEquals(0, notifications.size())
    }

    @Test
    fun nothingHappensWhenLoggedOut() {
        // No member is signed in, so the service must show nothing, start nothing and leave the
        // login status false.
        push("type" to "notification", "title" to "t", "body" to "b")
        assertEquals(0, notifications.size())
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(false, SharedPrefManager(app).loginStatus)
    }
}
