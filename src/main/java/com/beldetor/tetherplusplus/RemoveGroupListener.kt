/*
 * Logs the result of a Wi-Fi Direct group removal: the failure reason code as an error, or success
 * at debug level.
 */
package com.beldetor.tetherplusplus

import android.net.wifi.p2p.WifiP2pManager
import android.util.Log

class RemoveGroupListener : WifiP2pManager.ActionListener {

    override fun onFailure(reason: Int) {
        Log.e("TetherService", "removeGroup onFailure: $reason")
    }

    override fun onSuccess() {
        Log.d("TetherService", "removeGroup onSuccess")
    }
}
