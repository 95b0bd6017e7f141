// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), which can't be had
// offline: only the members this app calls.
package com.google.firebase.messaging

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

/**
 * The install's messaging token, made here once and kept in the app's preferences, and the topics
 * it is subscribed to. Both tasks come back completed.
 */
class FirebaseMessaging private constructor(private val context: Context) {

    private val prefs = context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE)

    val token: Task<String>
        get() {
            var token = prefs.getString("token", null)
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "")
                prefs.edit().putString("token", token).apply()
            }
            return Tasks.forResult(token)
        }

    fun subscribeToTopic(topic: String): Task<Void> {
        val topics = HashSet(prefs.getStringSet("topics", emptySet())!!)
        topics.add(topic)
        prefs.edit().putStringSet("topics", topics).apply()
        return Tasks.forResult(null)
    }

    companion object {
        @SuppressLint("PrivateApi")
        @JvmStatic
        fun getInstance(): FirebaseMessaging {
            // Firebase finds the application on its own; so does this stand-in.
            val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Application
            return FirebaseMessaging(app)
        }
    }
}
