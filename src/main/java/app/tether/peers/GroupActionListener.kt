/*
 * Turns the result of createGroup into either a step queued on the service or a stop of the whole
 * service.
 */
package app.tether.peers

import android.net.wifi.p2p.WifiP2pManager
import android.util.Log
import app.peers.HotSpot
import com.beldetor.tetherplusplus.TetherApplication
import com.beldetor.tetherplusplus.TetherService

/**
 * createGroup's listener. Once the group is created, the next connection-changed broadcast reads
 * the group's address and credentials, starts the proxy there and publishes the hotspot; a failure
 * stops the service.
 */
class GroupActionListener(
    private val service: TetherService,
    private val channel: WifiP2pManager.Channel
) : WifiP2pManager.ActionListener {

    override fun onSuccess() {
        Log.d("TetherService", "createGroup onSuccess")
        // The group details are not read at success time; they are queued as a waiter keyed on the
        // connection-changed action, and TetherService decides when to run it.
        service.waiters.add(TetherService.ActionWaiter(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION, Runnable {
            // Connection info gives the owner address, and group info gives the name and
            // passphrase, so the two requests are nested to have both before acting.
            service.manager.requestConnectionInfo(channel) { info ->
                service.manager.requestGroupInfo(channel) { group ->
                    val ip = info?.groupOwnerAddress?.hostAddress
                    // A missing owner address or a missing group only logs: the proxy is not
                    // started and the application's hotspot is left unchanged.
                    if (ip == null || group == null) {
                        Log.e("TetherService", "no group formed: $info")
                        return@requestGroupInfo
                    }
                    service.ipAddress = ip
                    service.networkName = group.networkName
                    service.startProxy(ip)
                    (service.application as TetherApplication).apply {
                        hotspot = HotSpot(group.networkName, group.passphrase)
                        peerList = group
                    }
                }
            }
        }))
    }

    override fun onFailure(reason: Int) {
        Log.e("TetherService", "createGroup onFailure: $reason")
        // Every reason code, for example BUSY, ends the service; the code itself is only logged.
        TetherService.stopFromService(service)
    }
}
