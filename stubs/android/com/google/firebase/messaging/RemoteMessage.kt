// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), which can't be had
// offline: only the members this app calls.
package com.google.firebase.messaging

/** One push message: its sender and its data payload. */
class RemoteMessage(val from: String?, val data: Map<String, String>)
