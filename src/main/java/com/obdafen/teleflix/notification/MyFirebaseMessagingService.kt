/*
 * Receives Firebase Cloud Messaging pushes and turns their data payloads into tray notifications.
 * onMessageReceived passes a non-empty data map to handleDataMessage. That method packs the fields
 * as extras into an Intent for NotificationDetailActivity, then takes the plain path or the
 * big-image path depending on whether an image value is present. Both paths create a fresh
 * NotificationUtils, mark the Intent to start in a new cleared task, and hand it over.
 */
package com.obdafen.teleflix.notification

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONException

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * A new NotificationUtils replaces this for each notification, and nothing else in the class
     * reads it.
     */
    private var notificationUtils: NotificationUtils? = null
    val TAG:String = "MessagingService"

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        Log.e("FCM Token", "new token received")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        Log.e(TAG, "From: " + remoteMessage.from)

        // Messages with an empty data map are only logged, so this code shows nothing for them.
        if (remoteMessage.data.isNotEmpty()) {
            Log.e(TAG, "Data Payload: " + remoteMessage.data)

            // Exceptions from the handler are logged here, so a malformed payload ends at this
            // point.
            try {
                handleDataMessage(remoteMessage.data)
            } catch (e: Exception) {
                Log.e(TAG, "Exception: " + e.message)
            }

        }
    }

    private fun handleDataMessage(push: Map<String,String>) {
        Log.e(TAG, "push json: $push")

        try {

            // A missing key turns into the text "null" here, not an empty string; a missing image
            // is empty, so the plain notification shows.
            val title = push.get("title").toString()
            val desc = push.get("description").toString()
            val message = push.get("message").toString()
            val image = push.get("image") ?: ""
            val timeStamp = push.get("timestamp").toString()
            val url = push.get("url").toString()
            val buttonText = push.get("button_text").toString()


            // These extra keys must match the getStringExtra keys in NotificationDetailActivity,
            // and the payload's button_text travels as buttonText.
            val resultIntent = Intent(applicationContext, NotificationDetailActivity::class.java)
            resultIntent.putExtra("title", title)
            resultIntent.putExtra("timestamp", timeStamp)
            resultIntent.putExtra("description", desc)
            resultIntent.putExtra("image", image)
            resultIntent.putExtra("url", url)
            resultIntent.putExtra("buttonText", buttonText)

            // A missing or empty image value takes the plain-text branch.
            if (TextUtils.isEmpty(image)) {
                // image is not there, show notification with text
                showNotificationMessage(applicationContext, title, message, timeStamp, resultIntent)
            }else{
                // image is there, show big notification
                showNotificationMessageWithBigImage(applicationContext, title, message, timeStamp, resultIntent, image)
            }
        }catch (e: JSONException) {
            Log.e(TAG, "Json Exception: " + e.message)

        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
    }

    /**
     * Showing the notification message in the notification tray
     */

    private fun showNotificationMessage(context: Context, title: String, message: String, timeStamp: String, intent: Intent) {
        notificationUtils = NotificationUtils(context)
        // CLEAR_TASK takes effect only together with NEW_TASK, and together they make the detail
        // screen start a fresh task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        notificationUtils?.showNotificationMessage(title, message, timeStamp, intent)
    }

    /**
     * Showing the notification with image in the notification tray
     */
    private fun showNotificationMessageWithBigImage(context: Context, title: String, message: String, timeStamp: String, intent: Intent, imageUrl: String) {
        notificationUtils = NotificationUtils(context)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // This differs from the plain path only by the extra imageUrl argument passed to
        // NotificationUtils.
        notificationUtils?.showNotificationMessage(title, message, timeStamp, intent, imageUrl)
    }
}
