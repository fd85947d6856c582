/*
 * Main screen that starts and stops a Wi-Fi hotspot through TetherService and shows its state,
 * name, password and connected devices. A tap on the toggle sets updating, then either asks for
 * permission through HotspotHelper or sends a stop intent. Results come back through the
 * HotSpotListener callbacks onTetherStateChanged and onGroupUpdated, which clear the flag and
 * refresh the views. The listener is registered only between onResume and onPause, and onResume
 * first replays the current hotspot from TetherApplication so the screen matches it. Editing the
 * name or password saves them, stops the hotspot and, once the stop is reported, asks for
 * permission again.
 */
package com.beldetor.tetherplusplus

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.wifi.WifiManager
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pGroup
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.peers.HotSpot
import app.peers.HotSpotListener
import app.peers.HotspotHelper
import app.peers.PeerAdapter
import app.peers.ViewIds
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.startapp.sdk.adsbase.AutoInterstitialPreferences
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.StartAppSDK
import com.wifi.app.R
import permissions.dispatcher.PermissionRequest

class MainActivity : AppCompatActivity(), HotSpotListener {
    private lateinit var handler: Handler

    /**
     * Set when the toggle is clicked and cleared in onTetherStateChanged, or when Wi-Fi is off, so
     * clicks made before the state is reported are ignored.
     */
    private var updating = false
    /**
     * Null until onCreate, so the callbacks use it null-safely.
     */
    private var peerAdapter: PeerAdapter? = null

    var view: View? = null

    /**
     * Re-posts itself every 800 ms until removed from handler, as on pause.
     */
    private val rippleRunnable: Runnable = object : Runnable {
        override fun run() {
            findCachedView<RippleView>(ViewIds.ripple).startRipple()
            // Uses the lateinit handler, so this must never run before onCreate assigns it.
            handler.postDelayed(this, 800)
        }
    }

    /**
     * Set after a new name and password are saved. The next null hotspot report makes one delayed
     * permission request and clears the flag.
     */
    private var startPending = false

    private val startAppAd = StartAppAd(this)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true)
        StartAppAd.showAd(this)
        startAppAd.loadAd()
        StartAppAd.enableAutoInterstitial()
        StartAppAd.setAutoInterstitialPreferences(AutoInterstitialPreferences().setActivitiesBetweenAds(2))

        setSupportActionBar(findCachedView<Toolbar>(ViewIds.toolbar))
        // Underline the hint and the edit name/password link
        findCachedView<TextView>(ViewIds.hint).paintFlags = findCachedView<TextView>(
            ViewIds.hint
        ).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        findCachedView<TextView>(ViewIds.edit_name_pass).paintFlags = findCachedView<TextView>(
            ViewIds.hint
        ).paintFlags or Paint.UNDERLINE_TEXT_FLAG


        findCachedView<TextView>(ViewIds.hint).apply {
            setOnClickListener(ButtonClickListener(0, this@MainActivity))
        }

        // Assigned before any path that posts rippleRunnable; onResume runs after onCreate and is
        // the first to call updateHotspotState.
        handler = Handler()
        // setup toggle hotspot
        findCachedView<Button>(ViewIds.toggle_hotspot).apply {
            setOnClickListener(ButtonClickListener(1, this@MainActivity))
        }

        // setup view holders
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        // false keeps the normal item order.
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Starts empty; rows arrive only through onGroupUpdated.
        peerAdapter = PeerAdapter()
        recyclerView.adapter = peerAdapter
    }

    // kind 0 opens the help screen, kind 1 toggles the hotspot
    class ButtonClickListener(val kind: Int, val activity: MainActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (kind == 0) {
                val intent: Intent = Intent(activity, HelpActivity::class.java)
                activity.startActivity(intent)
            } else {
                if (!activity.updating) {
                    Log.d("TETHER", "updating state")
                    activity.updating = true
                    // No hotspot in the application is treated as off, so the tap starts the
                    // permission flow; otherwise the tap stops the running hotspot.
                    val hotspot = (activity.application as? TetherApplication)?.hotspot
                    if (hotspot == null) {
                        HotspotHelper.requestPermission(activity)
                    } else {
                        activity.stopTethering()
                    }
                } else {
                    Log.d("TETHER", "skip updating")
                }
            }
        }
    }

    /**
     * Calls super after handling the item, so the help item opens HelpActivity and still reaches
     * the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.help -> {
                val intent = Intent(this, HelpActivity::class.java)
                startActivity(intent)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the request code and the results to HotspotHelper together with this activity.
        HotspotHelper.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    /**
     * Starts TetherService only when Wi-Fi is on. The shown state is not changed here and is
     * updated only when onTetherStateChanged runs.
     */
    fun startTethering() {
        // Check that Wi-Fi is enabled
        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        if (wifiManager.isWifiEnabled) {
            // Start hotspot
            startService(Intent(this, TetherService::class.java))
        } else {
            // No state is reported and the dialog does not pause this screen, so the toggle is
            // freed here for the tap after Wi-Fi is turned on.
            updating = false
            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.please_enable_dialog_title)
                .setMessage(R.string.please_enable_dialog_message)
                .setPositiveButton(R.string.ok, null)
                .show()
        }
    }

    fun onHandlePermissionResult(request: PermissionRequest) {
        request.proceed()
    }

    fun stopTethering() {
        val intent = Intent(this, TetherService::class.java)
        // The action distinguishes this intent from the start intent in startTethering, which has
        // no action.
        intent.action = "stop_hotspot"
        startService(intent)
        StartAppAd.showAd(this)
    }

    override fun onTetherStateChanged(hotspot: HotSpot?) {
        // Any reported state ends the pending toggle, whether it comes from a start, a stop or the
        // replay in onResume.
        updating = false
        if (hotspot != null) {
            updateHotspotState(true)
            findCachedView<TextView>(ViewIds.name).text = hotspot.name
            findCachedView<TextView>(ViewIds.password).text = hotspot.password

            // Below Android 10 (Q), only the status, name and password are updated; the hint,
            // device list and edit link keep their earlier visibility.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return
            }

            // make the hint visible
            findCachedView<TextView>(ViewIds.hint).visibility = View.VISIBLE
            // show  connected devices
            findCachedView<TextView>(ViewIds.connected_devices).visibility = View.VISIBLE
            findCachedView<RecyclerView>(ViewIds.recycler_view).visibility = View.VISIBLE
            // show edit name and pass word btn
            findCachedView<TextView>(ViewIds.edit_name_pass).apply {
                visibility = View.VISIBLE
                // Each non-null report replaces this listener, so the dialog always opens with the
                // latest reported name and password.
                setOnClickListener {
                    val editLayout =
                        layoutInflater.inflate(R.layout.name_pass_dialog, null) as View
                    val passEdt = editLayout.findViewById<EditText>(R.id.pass_edt).apply {
                        setText(hotspot.password)
                    }
                    val nameEdt = editLayout.findViewById<EditText>(R.id.name_edt).apply {
                        // Keeps only what follows the first ten characters. A 14-character name
                        // yields its last four, and a name of ten or fewer characters leaves the
                        // field empty.
                        val name = if (hotspot.name.length > 10) hotspot.name.substring(10) else ""
                        setText(name)
                    }
                    // The apply handler reads dialog only when it is clicked. By then dialog holds
                    // the one returned by builder.show below, not the one from create.
                    var dialog: AlertDialog? = null
                    val builder = MaterialAlertDialogBuilder(this@MainActivity)
                        .setTitle(R.string.edit_name_password)
                        .setView(editLayout)
                    dialog = builder.create()
                    editLayout.findViewById<Button>(R.id.apply).setOnClickListener {
                        val pass = passEdt.text.toString()
                        val name = nameEdt.text.toString()
                        var textId: Int? = null
                        // Checks run in order and only the first failure is shown. An empty name
                        // takes precedence over a bad passphrase, and a 5- or 64-character
                        // passphrase fails the length test before the ASCII test.
                        if (name.isEmpty()) {
                            textId = R.string.network_name_must_be_non_empty;
                        } else if (pass.length !in 8..63) {
                            textId = R.string.passphrase_length_is_between_8_63
                        } else if (!Charsets.US_ASCII.newEncoder().canEncode(pass)) {
                            textId = R.string.passphrase_must_be_an_ASCII_string
                        }
                        if (textId == null) {
                            val sharedPref = this@MainActivity.getSharedPreferences(
                                "pref_tether", MODE_PRIVATE
                            )
                            // apply() stores the edit in the background without blocking the
                            // click.
                            with(sharedPref.edit()) {
                                putString("key_name", name)
                                putString("key_password", pass)
                                apply()
                            }
                            dialog?.cancel()
                            // Set before stopTethering so that the null state reported for the
                            // stop finds it and asks for permission again.
                            startPending = true
                            stopTethering()
                        } else {
                            Toast.makeText(
                                this@MainActivity,
                                textId, Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                    dialog = builder.show()
                }
            }
        } else {
            updateHotspotState(false)
            findCachedView<TextView>(ViewIds.name).text = ""
            findCachedView<TextView>(ViewIds.password).text = ""
            // hide not-necessary fields
            for (i in arrayOf(
                findCachedView<TextView>(ViewIds.hint),
                findCachedView<TextView>(ViewIds.edit_name_pass),
                findCachedView<TextView>(ViewIds.connected_devices),
                findCachedView<RecyclerView>(ViewIds.recycler_view),
            )
            ) {
                // INVISIBLE keeps their space in the layout, so the rest of the screen does not
                // shift when the hotspot stops.
                i.visibility = View.INVISIBLE
            }
            if (startPending) {
                startPending = false
                // Posted 100 ms later on a new Handler for the calling thread, instead of calling
                // requestPermission directly inside this callback.
                Handler().postDelayed({
                    HotspotHelper.requestPermission(this)
                }, 100)
            }
        }
    }

    override fun onGroupUpdated(group: WifiP2pGroup?) {
        Log.d("TETHER", "onNewDeviceList: ${group?.clientList}")
        // With a group and an adapter, the client list is shown and the method returns. Every
        // other case, including a null group, falls through to a zero count and an empty list.
        if (group != null) {
            findCachedView<TextView>(ViewIds.connected_devices)
                .text = if (group.clientList.isEmpty()) "Connected devices: 0" else "Connected devices:"
            if (peerAdapter != null) {
                peerAdapter!!.setDevices(group.clientList)
                return
            }
        }
        findCachedView<TextView>(ViewIds.connected_devices).text =
            "Connected devices: 0"
        peerAdapter?.setDevices(ArrayList<WifiP2pDevice>())
    }

    fun updateHotspotState(enabled: Boolean) {
        findCachedView<TextView>(ViewIds.status).text = if (enabled) "Enabled" else "Disabled"
        findCachedView<Button>(ViewIds.toggle_hotspot).text =
            if (enabled) "Stop hotspot" else "Start hotspot"

        if (enabled) {
            // Removing first keeps a single repeating chain. Without it, each call with enabled
            // true would add another loop, and ripples would start more than once per 800 ms.
            handler.removeCallbacks(rippleRunnable)
            // Runs once now on this thread, which also schedules the next run.
            rippleRunnable.run()

        } else {
            handler.removeCallbacks(rippleRunnable)
        }
    }

    private var viewCache: HashMap<Int, View>? = null

    /**
     * Looks each id up once and reuses the view after that. The cache is never cleared, so it
     * relies on the content view set in onCreate staying the same. The caller picks T and the cast
     * is not checked here, so a wrong type fails where the result is used.
     */
    fun <T : View> findCachedView(id: Int): T {
        var cache = viewCache;
        if (cache == null) {
            cache = HashMap<Int, View>();
            viewCache = cache;
        }
        @Suppress("UNCHECKED_CAST")
        return cache.getOrPut(id) { findViewById(id) } as T
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPause() {
        super.onPause()
        (application as? TetherApplication)?.apply {
            // Stops hotspot callbacks while the screen is not in front; onResume registers the
            // listener again.
            clearListener()
        }
        // onResume starts the ripples again through onTetherStateChanged.
        handler.removeCallbacks(rippleRunnable)
    }

    override fun onResume() {
        super.onResume()
        val tetherApplication = application as? TetherApplication
        // Syncs the views to the current hotspot before registering, so a change missed while
        // paused is shown and updating is cleared.
        onTetherStateChanged(tetherApplication?.hotspot)
        tetherApplication?.setListener(this@MainActivity)
    }

    fun onPermissionDenied() {
        Toast.makeText(this, R.string.permission_location_denied, Toast.LENGTH_SHORT).show()
    }

    fun onPermissionNeverAskAgain() {
        Toast.makeText(

            this,
            R.string.permission_location_never_ask_again, Toast.LENGTH_SHORT
        ).show()

    }
}
