// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), which can't be had
// offline: only the members this app calls.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import java.util.concurrent.Executors

/**
 * Receives pushes the way the platform delivers them: each intent the service is started with
 * (action com.google.firebase.MESSAGING_EVENT) becomes a RemoteMessage, its extra "from" the
 * sender and its other extras the data, handed to onMessageReceived on a worker thread.
 */
open class FirebaseMessagingService : Service() {

    private val worker = Executors.newSingleThreadExecutor()

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras
        val data = HashMap<String, String>()
        extras?.keySet()?.filter { it != "from" }?.forEach { key -> extras.get(key)?.let { data[key] = it.toString() } }
        val message = RemoteMessage(extras?.getString("from"), data)
        worker.execute {
            onMessageReceived(message)
            stopSelf(startId)
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        worker.shutdown()
        super.onDestroy()
    }
}
