/*
 * A BroadcastReceiver with no logic of its own: every onReceive, nulls included, is passed
 * unchanged to the callback given at construction.
 */
package app.tether.peers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Hands each Wi-Fi Direct broadcast that it receives to its callback.
 */
class PeerReceiver(private val callback: Callback) : BroadcastReceiver() {
    interface Callback {
        fun onReceive(context: Context?, intent: Intent?)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        callback.onReceive(context, intent)
    }
}
