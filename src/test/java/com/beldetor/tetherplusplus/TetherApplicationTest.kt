/*
 * Runs under Robolectric against the real application object. One test checks that
 * TetherApplication passes every hotspot and group assignment to its listener until the listener
 * is cleared. The other checks that MainActivity shows a new hotspot only after it is resumed.
 */
package com.beldetor.tetherplusplus

import android.animation.ValueAnimator
import android.net.wifi.p2p.WifiP2pGroup
import android.widget.TextView
import app.peers.HotSpot
import app.peers.HotSpotListener
import com.wifi.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TetherApplicationTest {
    private val app = RuntimeEnvironment.getApplication() as TetherApplication

    @Test
    fun listenerHearsEveryChangeUntilCleared() {
        val heard = ArrayList<Any?>()
        app.setListener(object : HotSpotListener {
            override fun onTetherStateChanged(hotspot: HotSpot?) {
                heard.add(hotspot)
            }

            override fun onGroupUpdated(group: WifiP2pGroup?) {
                heard.add(group)
            }
        })
        val hotspot = HotSpot("DIRECT-Te-Phone", "secret123")
        val group = WifiP2pGroup()
        app.hotspot = hotspot
        // Assigning the same hotspot twice still notifies twice, which is why the expected list
        // holds it two times.
        app.hotspot = hotspot
        app.peerList = group
        assertEquals(listOf(hotspot, hotspot, group), heard)
        assertSame(group, app.peerList)
        app.clearListener()
        // After clearListener this change must not reach the list, so it stays at three entries.
        app.hotspot = null
        assertEquals(3, heard.size)
        assertNull(app.hotspot)
        // Passing null to setListener throws a NullPointerException instead of detaching the
        // listener.
        assertThrows(NullPointerException::class.java) { app.setListener(null) }
    }

    @Test
    fun mainActivityAppliesTheStateOnResume() {
        // A zero duration scale makes animators finish at once, so the text is settled when the
        // test reads it.
        ValueAnimator.setDurationScale(0f)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val status = controller.get().findViewById<TextView>(R.id.status)
        controller.pause()
        // While the activity is paused it does not pick up this hotspot, so the status stays
        // Disabled until resume applies the state.
        app.hotspot = HotSpot("DIRECT-Te-Phone", "secret123")
        assertEquals("Disabled", status.text.toString())
        controller.resume()
        assertEquals("Enabled", status.text.toString())
        assertEquals("DIRECT-Te-Phone", controller.get().findViewById<TextView>(R.id.name).text.toString())
    }
}
