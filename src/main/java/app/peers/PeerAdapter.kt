/*
 * Shows a list of Wi-Fi P2P devices in a RecyclerView, one row per device with its address in
 * upper case. Callers replace the whole list through setDevices, which puts the collection into
 * the array that getItemCount and onBindViewHolder read.
 */
package app.peers

import android.net.wifi.p2p.WifiP2pDevice
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.wifi.app.R
import java.util.Locale

class PeerAdapter : RecyclerView.Adapter<PeerAdapter.PeerViewHolder>() {
    var devices: Array<WifiP2pDevice> = arrayOf()

    fun setDevices(newDataset: Collection<WifiP2pDevice>) {
        devices = newDataset.toTypedArray()
        // Redraws every row, since no change to a single item is tracked.
        notifyDataSetChanged()
    }

    class PeerViewHolder(val peerView: View) : RecyclerView.ViewHolder(peerView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PeerViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.peer_view, parent, false)
    )

    override fun getItemCount() = devices.size

    override fun onBindViewHolder(holder: PeerViewHolder, position: Int) {
        val device = devices[position]
        holder.peerView.findViewById<TextView>(R.id.peer_address).text =
            device.deviceAddress?.uppercase(Locale.getDefault())
    }
}
