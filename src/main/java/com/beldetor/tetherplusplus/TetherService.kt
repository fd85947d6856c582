/*
 * Runs a started, unbound foreground service that creates a Wi-Fi Direct group, can launch a
 * bundled native proxy executable, and tears both down again. onCreate must run first: it
 * registers the broadcast receiver and assigns the P2P manager that onStartCommand, the receiver
 * and stopTethering all use. Each start intent either stops everything, when its action is
 * "stop_hotspot", or builds a notification, enters the foreground and asks for a group. The
 * receiver runs one-shot waiters keyed by broadcast action and, on peers-changed broadcasts,
 * publishes the current group to the application object, which stopTethering clears again.
 */
package com.beldetor.tetherplusplus

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.RemoteInput
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.net.wifi.p2p.WifiP2pConfig
import android.net.wifi.p2p.WifiP2pGroup
import android.net.wifi.p2p.WifiP2pManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.util.Log

import androidx.core.app.NotificationCompat

import app.tether.peers.GroupActionListener
import app.tether.peers.PeerReceiver

import com.wifi.app.R

import java.io.BufferedReader
import java.io.InputStreamReader

class TetherService : Service() {
    /**
     * Assigned on startProxy's worker thread and read and cleared by stopTethering on the main
     * thread; null before any proxy starts and after a stop.
     */
    var proxyProcess: Process? = null
    var networkName: String? = null
    var ipAddress: String? = null

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var manager: WifiP2pManager

    /**
     * Only these four P2P actions reach the receiver, so a waiter whose action is anything else
     * never runs.
     */
    val intentFilter: IntentFilter = IntentFilter().apply {
        addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
        addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)
        addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
        addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
    }

    /**
     * Pairs a broadcast action with a runnable to run once; the runnable must be non-null by the
     * time its action arrives, because onReceive dereferences it with !!.
     */
    data class ActionWaiter(var action: String?, var runnable: Runnable?)
    /**
     * Walked and pruned inside onReceive on the main thread; each entry runs at most once, on the
     * first matching broadcast, and is then removed.
     */
    val waiters = ArrayList<ActionWaiter>()

    /** Opened on the first peers-changed broadcast and reused for the later ones. */
    val peerChannel: WifiP2pManager.Channel by lazy { manager.initialize(this, mainLooper, null) }

    val receiver: PeerReceiver = PeerReceiver(object : PeerReceiver.Callback {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d("TetherService", "receive intent: " + intent?.action)

            // An explicit iterator lets matched waiters be removed during the walk; a runnable
            // that adds to waiters itself makes the next hasNext or next call throw
            // ConcurrentModificationException.
            val iterator = waiters.iterator()
            while (iterator.hasNext()) {
                val w = iterator.next()
                if (w.action == intent?.action) {
                    w.runnable!!.run()
                    iterator.remove()
                }
            }

            // Each peers-changed broadcast asks on the one peer channel and republishes the
            // current group, possibly null, to the application's peerList.
            if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION == intent?.action) {
                val channel = peerChannel
                manager.requestGroupInfo(channel, object : WifiP2pManager.GroupInfoListener {
                    // The cast to TetherApplication is a hard cast, so any other Application type
                    // throws ClassCastException here.
                    override fun onGroupInfoAvailable(group: WifiP2pGroup?) {
                        (application as TetherApplication).peerList = group
                    }
                })
            }
        }
    })

    fun startProxy(ip: String) {
        val config = "allow * * * *\n" +
                "auth none\n" +
                "nserver 1.1.1.1\n" +
                "nserver 8.8.8.8\n" +
                "internal $ip\n" +
                "socks -p1080\n" +
                "proxy -p8080 -n"

        (Thread {
            val process: Process = ProcessBuilder("${applicationInfo.nativeLibraryDir}/libproxy.so")
                .redirectErrorStream(true).start()
            // Stored before the output is read, so stopTethering can destroy the process while
            // this thread is still blocked in readLine.
            proxyProcess = process

            val out = process.outputStream
            out.write(config.toByteArray())
            out.flush()
            // Closing standard input gives the process end-of-file after the configuration;
            // nothing more can be written to it afterwards.
            out.close()
            Log.d("TetherService", "written: $config")

            try {
                val reader = BufferedReader(InputStreamReader(process.inputStream))
                // readLine returns null only once the process closes its output, so this thread
                // stays blocked here for as long as the proxy runs.
                do {
                    val oLine = reader.readLine()
                    if (oLine != null) {
                        Log.d("TetherService", oLine)
                    }
                } while (null != oLine)

                // Standard error is merged into standard output, so a full error pipe cannot block
                // the process while standard output is read; this stream is empty.
                val errReader = BufferedReader(InputStreamReader(process.errorStream))
                do {
                    val oLine = errReader.readLine()
                    if (oLine != null) {
                        Log.e("TetherService", oLine)
                    }
                } while (null != oLine)

            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                // Runs after the output has been drained; the exit status it returns is ignored.
                process.waitFor()
                Log.d("TetherService", "process waitFor() end")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }).start()
    }

    /**
     * Destroys the proxy, requests group removal, clears the application's hotspot and peer list,
     * then removes the notification and stops the service; a second call finds proxyProcess null
     * and skips the destroy.
     */
    fun stopTethering() {
        proxyProcess?.run {
            Log.d("TetherService", "process destroy() called")
            destroy()
        }
        proxyProcess = null

        // Uses a new channel rather than peerChannel; the removal result arrives later and is only
        // logged, and nothing below waits for it.
        val channel = manager.initialize(this, mainLooper, null)
        manager.removeGroup(channel, RemoveGroupListener())

        (application as? TetherApplication)?.run {
            hotspot = null
        }
        (application as? TetherApplication)?.run {
            peerList = null
        }

        // Passing true also removes notification id 1, which onStartCommand posted with
        // startForeground.
        stopForeground(true)
        stopSelf()
    }

    /**
     * A null intent takes the else branch too, so a sticky restart after the system kills the
     * service builds the notification and creates a group again.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("TetherService", "onStartCommand: ${intent?.action}")

        if ("stop_hotspot" == intent?.action) {
            stopTethering()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Repeating this on every start with the same id reuses the existing channel
                // rather than adding a second one.
                val channel = NotificationChannel(
                    CHANNEL_SERVICE_ID,
                    CHANNEL_SERVICE_NAME,
                    NotificationManager.IMPORTANCE_NONE
                )
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE)
                val notificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(channel)
            }

            val actionList = ArrayList<NotificationCompat.Action>()
            val invisibleActionList = ArrayList<NotificationCompat.Action>()
            // A freshly constructed Notification serves only as a source of field values for the
            // builder calls below: its flags are 0 and its views, ticker, vibration pattern and
            // delete intent are null.
            val notification = Notification()
            notification.`when` = System.currentTimeMillis()
            notification.audioStreamType = Notification.STREAM_DEFAULT
            val peopleList = ArrayList<String>()

            // Tapping the notification opens MainActivity; request code and flags are both 0.
            val pendingIntent = PendingIntent.getActivity(
                this,
                0,
                Intent(applicationContext, MainActivity::class.java),
                0
            )
            var text: CharSequence? = getText(R.string.service_notify_text)
            // Caps the text at 5 * 1024 = 5120 characters, so a 6000-character string keeps only
            // its first 5120.
            if (text != null && text.length > 5 * 1024) {
                text = text.subSequence(0, 5 * 1024)
            }

            notification.icon = R.drawable.ic_wifi_tethering
            val builder: Notification.Builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification.Builder(this, CHANNEL_SERVICE_ID)
            } else {
                Notification.Builder(this)
            }
            val extras = Bundle()
            // Because the template's flags are 0, setOngoing, setOnlyAlertOnce, setAutoCancel and
            // the full-screen high-priority flag all receive false here.
            builder.setWhen(notification.`when`)
                .setSmallIcon(notification.icon, notification.iconLevel)
                .setContent(notification.contentView)
                .setTicker(notification.tickerText, null)
                .setVibrate(notification.vibrate)
                .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
                .setOngoing(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
                .setOnlyAlertOnce(notification.flags and Notification.FLAG_ONLY_ALERT_ONCE != 0)
                .setAutoCancel(notification.flags and Notification.FLAG_AUTO_CANCEL != 0)
                .setDefaults(notification.defaults)
                .setContentTitle(null)
                .setContentText(text)
                .setContentInfo(null)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(notification.deleteIntent)
                .setFullScreenIntent(null, notification.flags and Notification.FLAG_HIGH_PRIORITY != 0)
                .setLargeIcon(null as Bitmap?)
                .setNumber(0).setProgress(0, 0, false)
            builder.setSubText(null).setUsesChronometer(false)
                .setPriority(Notification.PRIORITY_DEFAULT)
            // Converts each compat action into a platform action and copies its generated-replies,
            // semantic-action and shows-UI values into extras under the "android.support" keys.
            for (action in actionList) {
                val actionBuilder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val icon: Icon? = action.iconCompat?.toIcon()
                    Notification.Action.Builder(icon, action.title, action.actionIntent)
                } else {
                    Notification.Action.Builder(action.icon, action.title, action.actionIntent)
                }
                val remoteInputs: Array<androidx.core.app.RemoteInput>? = action.remoteInputs
                if (remoteInputs != null) {
                    val inputs = arrayOfNulls<RemoteInput>(remoteInputs.size)
                    if (remoteInputs.isNotEmpty()) {
                        // compat remote inputs cannot be converted and end in a null dereference
                        throw NullPointerException()
                    }
                    for (input in inputs) {
                        actionBuilder.addRemoteInput(input)
                    }
                }

                // The action's extras are copied into a new Bundle, so the keys added below never
                // modify the action's own Bundle.
                val actionExtras =
                    if (action.extras != null) Bundle(action.extras) else Bundle()
                actionExtras.putBoolean("android.support.allowGeneratedReplies", action.allowGeneratedReplies)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    actionBuilder.setAllowGeneratedReplies(action.allowGeneratedReplies)
                }
                actionExtras.putInt("android.support.action.semanticAction", action.semanticAction)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    actionBuilder.setSemanticAction(action.semanticAction)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    actionBuilder.setContextual(action.isContextual)
                }
                actionExtras.putBoolean("android.support.action.showsUserInterface", action.showsUserInterface)
                actionBuilder.addExtras(actionExtras)
                builder.addAction(actionBuilder.build())
            }

            builder.setShowWhen(true)
            builder.setLocalOnly(false).setGroup(null).setGroupSummary(false)
                .setSortKey(null)
            builder.setCategory(null).setColor(Notification.COLOR_DEFAULT).setVisibility(Notification.VISIBILITY_PRIVATE)
                .setPublicVersion(null)
                .setSound(notification.sound, notification.audioAttributes)
            for (str in peopleList) {
                builder.addPerson(str)
            }

            // Stays null unless invisible actions exist; each one is stored under its index as a
            // string, so three actions use the keys "0", "1" and "2".
            var carExtenderBundle: Bundle? = null
            if (invisibleActionList.size > 0) {
                carExtenderBundle = Bundle()
                val carExtensions =
                    if (extras.getBundle("android.car.EXTENSIONS") != null) Bundle(
                        extras.getBundle("android.car.EXTENSIONS")
                    ) else Bundle()
                val invisibleActions = Bundle()
                for (i in 0 until invisibleActionList.size) {
                    invisibleActions.putBundle(
                        i.toString(),
                        ActionBundle.fromAction(
                            invisibleActionList[i]
                        )
                    )
                }
                carExtensions.putBundle("invisible_actions", invisibleActions)
                carExtenderBundle.putBundle("android.car.EXTENSIONS", carExtensions)
                // The same carExtensions Bundle goes into both carExtenderBundle and extras.
                extras.putBundle("android.car.EXTENSIONS", carExtensions)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On N and later this replaces the builder's extras with carExtenderBundle, which
                // is null when there are no invisible actions.
                builder.setExtras(carExtenderBundle).setRemoteInputHistory(null as Array<CharSequence>?)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setBadgeIconType(Notification.BADGE_ICON_NONE).setShortcutId(null).setTimeoutAfter(0)
                    .setGroupAlertBehavior(Notification.GROUP_ALERT_ALL)
                // CHANNEL_SERVICE_ID is a non-empty constant, so on O and later this branch always
                // clears the sound, defaults, lights and vibration set above.
                if (!TextUtils.isEmpty(CHANNEL_SERVICE_ID)) {
                    builder.setSound(null).setDefaults(0).setLights(0, 0, 0)
                        .setVibrate(null)
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                builder.setAllowSystemGeneratedContextualActions(true)
                builder.setBubbleMetadata(null)
            }

            // The combined condition holds only below N, so only those versions get the extras
            // Bundle through this call.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                builder.setExtras(extras)
            }

            val notify = builder.build()

            // Notification id 1 is the one stopForeground(true) removes in stopTethering.
            startForeground(1, notify) // Show the notification in the foreground

            // Each start opens its own channel and hands it, along with this service, to the
            // listener for the createGroup call.
            val channel = manager.initialize(this, mainLooper, null)
            val listener: WifiP2pManager.ActionListener = GroupActionListener(this, channel)

            val prefTether = getSharedPreferences("pref_tether", Context.MODE_PRIVATE)
            val wifiName = prefTether.getString("key_name", null)
            val wifiPass = prefTether.getString("key_password", null)

            // A configured name and password are applied only on Q and later, and only when both
            // are stored; otherwise the group is created with system-chosen credentials. Stored
            // name "Home" becomes "DIRECT-Te-Home". WifiP2pConfig.Builder throws
            // IllegalArgumentException for a passphrase outside 8 to 63 characters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && wifiName != null && wifiPass != null) {
                manager.createGroup(
                    channel,
                    WifiP2pConfig.Builder()
                        .setNetworkName("DIRECT-Te-$wifiName")
                        .setPassphrase(wifiPass)
                        .build(),
                    listener
                )
            } else {
                manager.createGroup(channel, listener)
            }
        }
        return START_STICKY
    }

    /**
     * Returning null means clients cannot bind; the service runs only through start intents.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Log.d("TetherService", "onCreate")
        // Broadcasts reach the receiver on the main thread, which stays busy in onCreate until
        // manager is assigned on the next line, so onReceive never runs before manager is set.
        registerReceiver(receiver, intentFilter)
        manager = getSystemService(Context.WIFI_P2P_SERVICE) as WifiP2pManager
    }

    override fun onDestroy() {
        Log.d("TetherService", "onDestroy")
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL_SERVICE_ID = "TetherServiceChannel"
        private const val CHANNEL_SERVICE_NAME = "TetherService"

        /**
         * JvmStatic exposes this as a static method on TetherService to Java callers; it simply
         * delegates to stopTethering.
         */
        @JvmStatic
        fun stopFromService(service: TetherService) {
            service.stopTethering()
        }
    }
}
