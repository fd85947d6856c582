/*
 * Robolectric tests that run MainActivity and TetherService through a whole hotspot life cycle,
 * with P2pSystem shadowing WifiP2pManager. setUp gives every test the same start: zero animation
 * durations, permission granted with Wi-Fi on, a known group, and a fresh activity. The helpers
 * startHotspot, stopHotspot and startRequestedService then do the system's work between the
 * activity's taps and the service. The checks cover the foreground notification, the screen texts,
 * a restart by the system, the connected-device list, and the edit dialog's validation.
 */
package com.beldetor.tetherplusplus

import android.animation.ValueAnimator
import android.app.NotificationManager
import android.app.Notification
import android.net.wifi.p2p.WifiP2pManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.wifi.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [P2pSystem::class])
class HotspotTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // ripples end at once, so that idling the looper ends while the hotspot runs
        ValueAnimator.setDurationScale(0f)
        hostAllows()
        // Each test starts with this group and loopback owner info, and with no config,
        // createGroup count or failure left over from an earlier test.
        P2pSystem.reset("DIRECT-Te-Phone", "secret123")
        // setup() takes the activity through create, start and resume, so the screen is live
        // before each test begins.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Reads every notification that the shadowed NotificationManager still holds.
     */
    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun startShowsRunningHotspot() {
        // commit() writes synchronously, so the service sees Phone before the tap; the config
        // below shows it as DIRECT-Te-Phone, just as Tab later becomes DIRECT-Te-Tab.
        app.getSharedPreferences("pref_tether", 0).edit().putString("key_name", "Phone")
            .putString("key_password", "secret123").commit()
        val service = startHotspot(activity).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(app.getString(R.string.service_notify_text), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Tapping the notification must lead back to MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        // config is whatever was passed to the last createGroup that took a WifiP2pConfig.
        assertEquals("DIRECT-Te-Phone", P2pSystem.config!!.networkName)
        assertEquals("secret123", P2pSystem.config!!.passphrase)
        assertEquals("Enabled", text(R.id.status))
        assertEquals("Stop hotspot", text(R.id.toggle_hotspot))
        assertEquals("DIRECT-Te-Phone", text(R.id.name))
        assertEquals("secret123", text(R.id.password))
        // These views are only checked as visible while running; the stop test shows that
        // edit_name_pass becomes INVISIBLE again.
        for (id in listOf(R.id.hint, R.id.connected_devices, R.id.recycler_view, R.id.edit_name_pass)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
        }
        // a restart by the system, with no intent, asks for a group again
        Robolectric.buildService(TetherService::class.java, null).create().startCommand(0, 3)
        // The count includes the first start's call, so 2 means exactly one more createGroup call
        // came from this start with no intent.
        assertEquals(2, P2pSystem.createGroups)
        // the ripples stop while the screen is away and start again when it is back
        val looper = shadowOf(android.os.Looper.getMainLooper())
        controller.pause()
        looper.idleFor(Duration.ofSeconds(1))
        // nextScheduledTaskTime of ZERO means the main looper holds no future task, which is how
        // the test sees that the ripples have stopped.
        assertEquals(Duration.ZERO, looper.nextScheduledTaskTime)
        controller.resume()
        assertNotEquals(Duration.ZERO, looper.nextScheduledTaskTime)
    }

    @Test
    fun stopAndFailedStartEndStopped() {
        val service = startHotspot(activity)
        stopHotspot(activity, service)
        // isStoppedBySelf shows that the service called stopSelf, rather than being stopped from
        // outside.
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertTrue(notifications().isEmpty())
        assertEquals("Disabled", text(R.id.status))
        assertEquals("Start hotspot", text(R.id.toggle_hotspot))
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.edit_name_pass).visibility)
        // Stopping also clears the application's hotspot field.
        assertNull((app as TetherApplication).hotspot)

        // BUSY makes createGroup report failure, which reaches GroupActionListener.onFailure and
        // so stops the service.
        P2pSystem.failure = WifiP2pManager.BUSY
        activity.findViewById<Button>(R.id.toggle_hotspot).performClick()
        // The tap only asks for the service; this call starts it as the system would.
        val failed = startRequestedService()
        assertTrue(shadowOf(failed.get()).isStoppedBySelf)
        assertEquals("Start hotspot", text(R.id.toggle_hotspot))
        // the button works again
        activity.findViewById<Button>(R.id.toggle_hotspot).performClick()
        // A fresh service request after the failure shows the button was not left stuck.
        assertNotNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun connectedDevicesFollowTheGroup() {
        startHotspot(activity)
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Two lower-case client addresses join the group; the list must show them upper-cased, in
        // the same order.
        P2pSystem.group = P2pSystem.group("DIRECT-Te-Phone", "secret123", "aa:bb:cc:00:11:22", "de:ad:be:ef:00:01")
        broadcast(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)
        // RecyclerView only creates its rows during layout, so measure and layout must come before
        // the rows are read.
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        assertEquals("Connected devices:", text(R.id.connected_devices))
        assertEquals(listOf("AA:BB:CC:00:11:22", "DE:AD:BE:EF:00:01"),
            (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() })
        P2pSystem.group = P2pSystem.group("DIRECT-Te-Phone", "secret123")
        broadcast(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)
        // With no clients, the heading switches to a form that ends in the count 0.
        assertEquals("Connected devices: 0", text(R.id.connected_devices))
    }

    @Test
    fun editNameAndPasswordRestartsWithThem() {
        val service = startHotspot(activity)
        activity.findViewById<TextView>(R.id.edit_name_pass).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val name = dialog.findViewById<EditText>(R.id.name_edt)
        val pass = dialog.findViewById<EditText>(R.id.pass_edt)
        // key_name is absent from the preferences, as the loop below asserts, yet the dialog still
        // fills in Phone and secret123.
        assertEquals("Phone", name.text.toString())
        assertEquals("secret123", pass.text.toString())
        val prefs = app.getSharedPreferences("pref_tether", 0)
        // Each bad pair must show its own toast and store nothing: an empty name, a
        // seven-character passphrase, and a passphrase with a non-ASCII character.
        for ((n, p, error) in listOf(
            Triple("", "secret123", R.string.network_name_must_be_non_empty),
            Triple("Tab", "1234567", R.string.passphrase_length_is_between_8_63),
            Triple("Tab", "sécret123", R.string.passphrase_must_be_an_ASCII_string))) {
            name.setText(n)
            pass.setText(p)
            dialog.findViewById<Button>(R.id.apply).performClick()
            assertEquals(app.getString(error), ShadowToast.getTextOfLatestToast())
            assertFalse(prefs.contains("key_name"))
        }
        name.setText("Tab")
        pass.setText("password1")
        dialog.findViewById<Button>(R.id.apply).performClick()
        assertEquals("Tab", prefs.getString("key_name", null))
        assertEquals("password1", prefs.getString("key_password", null))
        assertFalse(dialog.isShowing)
        // Delivers the intent that apply sent to the running service, lets 100 ms pass on the main
        // looper, and starts the next requested service; its config must carry the new name and
        // password.
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        startRequestedService()
        assertEquals("DIRECT-Te-Tab", P2pSystem.config!!.networkName)
        assertEquals("password1", P2pSystem.config!!.passphrase)
    }
}
