/*
 * A Robolectric shadow of WifiP2pManager whose answers come from companion fields that the tests
 * set. Top-level helpers act as the user and the system around MainActivity and TetherService. The
 * state lives in the companion, so every manager instance shares it, and it carries over between
 * tests until reset() runs. HotspotTest and ProxyTest call reset() before building an activity.
 * The helpers that start services or send broadcasts idle the main looper afterwards, so posted
 * work finishes before a test asserts.
 */
package com.beldetor.tetherplusplus

import android.Manifest
import android.content.Intent
import android.net.wifi.WifiManager
import android.net.wifi.p2p.WifiP2pConfig
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pGroup
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager
import android.os.Looper
import android.widget.Button
import com.wifi.app.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWifiP2pManager
import java.net.InetAddress

/**
 * Plays the system's Wi-Fi Direct part: the test's group and connection info for every channel,
 * the config of the last createGroup, and a createGroup failure when asked for.
 */
@Implements(WifiP2pManager::class)
class P2pSystem : ShadowWifiP2pManager() {
    companion object {
        /**
         * Handed to every requestGroupInfo call; null reports no group.
         */
        var group: WifiP2pGroup? = null
        /**
         * Until reset fills it, info has no group formed and no owner address.
         */
        var info = WifiP2pInfo()
        var config: WifiP2pConfig? = null
        var createGroups = 0
        /**
         * While set, this failure code is applied to every createGroup, not just the next one;
         * null lets createGroup succeed.
         */
        var failure: Int? = null

        fun reset(networkName: String, passphrase: String, vararg clients: String) {
            group = group(networkName, passphrase, *clients)
            info = WifiP2pInfo().apply {
                groupFormed = true
                isGroupOwner = true
                groupOwnerAddress = InetAddress.getByName("127.0.0.1")
            }
            config = null
            createGroups = 0
            failure = null
        }

        fun group(networkName: String, passphrase: String, vararg clients: String) = WifiP2pGroup().apply {
            setNetworkName(networkName)
            setPassphrase(passphrase)
            // Each client is a device with only its address set.
            for (client in clients) addClient(WifiP2pDevice().apply { deviceAddress = client })
        }
    }

    @Implementation
    override fun createGroup(c: WifiP2pManager.Channel, listener: WifiP2pManager.ActionListener) {
        // The count goes up before any failure is applied, so failed attempts count too.
        createGroups++
        failure?.let { setNextActionFailure(it) }
        // The parent shadow then answers the listener, with the failure if one was set.
        super.createGroup(c, listener)
    }

    @Implementation
    override fun createGroup(c: WifiP2pManager.Channel, config: WifiP2pConfig, listener: WifiP2pManager.ActionListener) {
        // Records the config, then counts and answers through the one-listener form.
        P2pSystem.config = config
        createGroup(c, listener)
    }

    @Implementation
    override fun requestGroupInfo(c: WifiP2pManager.Channel, listener: WifiP2pManager.GroupInfoListener) {
        // Answers synchronously on the caller's thread, so GroupActionListener's nested requests
        // finish within the broadcast that triggered them.
        listener.onGroupInfoAvailable(group)
    }

    @Implementation
    override fun requestConnectionInfo(c: WifiP2pManager.Channel, listener: WifiP2pManager.ConnectionInfoListener) {
        listener.onConnectionInfoAvailable(info)
    }
}

/** Grants the location permission and turns Wi-Fi on or off, as the user would have. */
fun hostAllows(wifi: Boolean = true) {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    (app.getSystemService(WifiManager::class.java)).isWifiEnabled = wifi
}

/** Starts the service that the app asked for last, as the system would, and lets it run. */
fun startRequestedService(): ServiceController<TetherService> {
    // nextStartedService takes the intent off the queue, so each call uses up one service request.
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
    val controller = Robolectric.buildService(TetherService::class.java, intent).create().startCommand(0, 1)
    idle()
    return controller
}

/** Sends a Wi-Fi Direct broadcast, as the system would, and lets the receivers run. */
fun broadcast(action: String) {
    // Sent with no extras, so receivers see only the action.
    RuntimeEnvironment.getApplication().sendBroadcast(Intent(action))
    idle()
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Taps "Start hotspot" and plays the system until the group has formed. */
fun startHotspot(activity: MainActivity): ServiceController<TetherService> {
    activity.findViewById<Button>(R.id.toggle_hotspot).performClick()
    val service = startRequestedService()
    // Connection-changed is the action that the waiter, left by GroupActionListener.onSuccess, is
    // keyed on.
    broadcast(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
    return service
}

/** Taps "Stop hotspot" and hands the stop request to the running service. */
fun stopHotspot(activity: MainActivity, service: ServiceController<TetherService>) {
    activity.findViewById<Button>(R.id.toggle_hotspot).performClick()
    // The tap only asks for the service; giving that intent to the existing controller delivers it
    // to the same running instance with start id 2.
    service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).nextStartedService).startCommand(0, 2)
    idle()
}
