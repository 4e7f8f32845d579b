/*
 * Handles incoming Firebase data messages for a logged-in user and acts on the payload's "type"
 * value. Messages of type "notification" and unknown types post a system notification that opens
 * SearchActivity. "block" and "user_deleted" both log the user out and restart at SplashActivity.
 * For "chat", the message is broadcast in-process if its conversation matches the id stored in the
 * "home" preferences; otherwise a notification that opens ChatsActivity is posted.
 * onMessageReceived sets up the preference objects and the title, body and type fields on every
 * call before showNotification builds from the same payload.
 */
package com.brareto.realestateapp.FCM

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brareto.realestateapp.Perefernces.LanguagePrefManager
import com.brareto.realestateapp.Perefernces.SharedPrefManager
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Activities.Main.ChatsActivity
import com.brareto.realestateapp.UI.Activities.Main.SearchActivity
import com.brareto.realestateapp.UI.Activities.SplashActivity
import com.brareto.realestateapp.Utils.CommonUtil
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    private val TAG = "FCM Messaging"
    internal lateinit var sharedPreferences: SharedPreferences
    internal var notificationMessage: String? = null
    internal var notificationType: String? = null
    internal var notificationData: String? = null
    internal var notificationTitle: String? = null
    internal lateinit var mSharedPrefManager: SharedPrefManager
    internal lateinit var mLanguagePrefManager: LanguagePrefManager


    /**
     * The refreshed token is only logged; nothing in this class stores or sends it.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)

        Log.e("NEW_TOKEN", token)

    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Read again on each message, so the chat check below sees the latest stored "sender_id".
        sharedPreferences = getSharedPreferences("home", Context.MODE_PRIVATE)

        // Log the incoming payload and its delivery metadata.
        CommonUtil.onPrintLog(remoteMessage.data)
        CommonUtil.onPrintLog(remoteMessage.originalPriority)
        CommonUtil.onPrintLog(remoteMessage.priority)
        CommonUtil.onPrintLog(remoteMessage.sentTime)
        CommonUtil.onPrintLog(remoteMessage.ttl)
        // Both managers are created per message, so the lateinit fields are always set before they
        // are used below.
        mSharedPrefManager = SharedPrefManager(applicationContext)
        mLanguagePrefManager = LanguagePrefManager(applicationContext)

        notificationTitle = remoteMessage.data!!["title"]
        notificationMessage = remoteMessage.data!!["body"]
        notificationType = remoteMessage.data!!["type"]
        // While logged out, every payload is dropped here, including chat, block and user_deleted
        // messages.
        val login = mSharedPrefManager.loginStatus!!
        if (!login) return
        if (notificationType == "notification") {
            showNotification(remoteMessage, Intent(this@MyFirebaseMessagingService, SearchActivity::class.java))
        } else if (notificationType == "block") {
            // NEW_TASK is needed because a service has no activity task to launch into.
            mSharedPrefManager.loginStatus = false
            mSharedPrefManager.Logout()
            startActivity(Intent(this@MyFirebaseMessagingService, SplashActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } else if (notificationType == "user_deleted") {
            // Handled exactly like "block".
            mSharedPrefManager.loginStatus = false
            mSharedPrefManager.Logout()
            startActivity(Intent(this@MyFirebaseMessagingService, SplashActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } else if (notificationType == "chat") {
            // When nothing is stored, the value is "0", so a chat is then broadcast only if its
            // conversation_id is "0".
            val id = sharedPreferences.getString("sender_id", "0")

            // Deliver the message straight to the open conversation, otherwise notify.
            if (id == remoteMessage.data!!["conversation_id"]) {


                // Any component that registered with LocalBroadcastManager for the "new_message"
                // action receives these string extras; keys missing from the payload become null
                // extras.
                val intent = Intent("new_message")
                intent.putExtra("msg", remoteMessage.data!!["message"])
                Log.e("msg", remoteMessage.data!!["message"].toString())
                intent.putExtra("receiver_id", remoteMessage.data!!["receiver_id"])
                intent.putExtra("show", remoteMessage.data!!["show"])
                intent.putExtra("avatar", remoteMessage.data!!["avatar"])
                intent.putExtra("conversation_id", remoteMessage.data!!["conversation_id"])
                intent.putExtra("messageType", remoteMessage.data!!["messageType"])
                intent.putExtra("id", remoteMessage.data!!["id"])
                intent.putExtra("created", remoteMessage.data!!["created"])
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
            } else {
                showNotification(remoteMessage, Intent(this@MyFirebaseMessagingService, ChatsActivity::class.java))
            }
        } else {
            // Any type not matched above, or a missing type, falls back to a notification that
            // opens SearchActivity.
            showNotification(remoteMessage, Intent(this@MyFirebaseMessagingService, SearchActivity::class.java))
        }
    }

    private fun showNotification(message: RemoteMessage, intent: Intent) {
        // NEW_TASK together with CLEAR_TASK means that tapping the notification replaces whatever
        // task the app already has with the target activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Request code 0 and FLAG_ONE_SHOT: the intent can be fired only once, and every
        // notification reuses the same request code.
        val pendingIntent = PendingIntent.getActivity(this@MyFirebaseMessagingService, 0, intent, PendingIntent.FLAG_ONE_SHOT)
        // Title and body are read from the payload again rather than from the fields set in
        // onMessageReceived.
        val notificationBuilder: NotificationCompat.Builder = NotificationCompat.Builder(this@MyFirebaseMessagingService)
                .setContentTitle(message.data["title"])
                .setContentText(message.data["body"])
                .setTicker("Notification!")
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)

                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setSmallIcon(R.mipmap.logo_app)

        val notificationManager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O onward; below that, the builder's own priority and
        // defaults apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance: Int = NotificationManager.IMPORTANCE_HIGH
            // The id "10001" has to match the setChannelId call below. Creating a channel that
            // already exists does not reset its importance or vibration settings.
            val mChannel: NotificationChannel = NotificationChannel("10001", "NOTIFICATION_CHANNEL_NAME", importance)
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.DKGRAY);

            mChannel.setShowBadge(true);
            mChannel.enableVibration(true);
            mChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400);
            notificationBuilder.setChannelId("10001");
            notificationManager.createNotificationChannel(mChannel);
        }
        // Every notification uses id 0, so each new one replaces the one currently shown.
        notificationManager.notify(0, notificationBuilder.build())
    }




}
