/*
 * Two callbacks through which hotspot changes and Wi-Fi Direct group changes are delivered.
 */
package app.peers

import android.net.wifi.p2p.WifiP2pGroup

/**
 * Hears every change of the application's hotspot (null when stopped) and peer group.
 */
interface HotSpotListener {
    fun onTetherStateChanged(hotspot: HotSpot?)

    fun onGroupUpdated(group: WifiP2pGroup?)
}
