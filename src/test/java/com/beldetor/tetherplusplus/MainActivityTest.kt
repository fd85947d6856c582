/*
 * Robolectric tests of MainActivity alone, without the P2pSystem shadow. They cover the stopped
 * first screen, the Wi-Fi-off dialog, the two permission refusal messages, and the help screen.
 * Each test builds a fresh activity through launch(), and nextStartedService shows whether a tap
 * reached the service.
 */
package com.beldetor.tetherplusplus

import android.Manifest
import android.content.pm.PackageManager
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.TextView
import com.wifi.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * setup() takes the activity through create, start and resume, so its views and options menu
     * exist before any check.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun startsStopped() {
        val activity = launch()
        // Shows that the application class in use is TetherApplication.
        assertTrue(app is TetherApplication)
        assertEquals("Disabled", text(activity, R.id.status))
        assertEquals("Start hotspot", text(activity, R.id.toggle_hotspot))
        assertNotNull(shadowOf(activity).optionsMenu.findItem(R.id.help))
    }

    @Test
    fun wifiOffShowsDialogAndStartsNoService() {
        // Wi-Fi is off but the permission is granted, so only the Wi-Fi check can stop the start.
        hostAllows(wifi = false)
        val activity = launch()
        activity.findViewById<Button>(R.id.toggle_hotspot).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.please_enable_dialog_message),
            dialog.findViewById<TextView>(android.R.id.message).text.toString())
        // No service request means the Wi-Fi check stopped the start before any service was asked
        // for.
        assertNull(shadowOf(app).nextStartedService)
        // once Wi-Fi is on, the next tap starts the hotspot
        dialog.dismiss()
        hostAllows()
        activity.findViewById<Button>(R.id.toggle_hotspot).performClick()
        assertNotNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun refusedPermissionIsAskedAgainThenToasted() {
        val permission = Manifest.permission.ACCESS_FINE_LOCATION
        // Denied with a rationale due: the tap takes HotspotHelper's rationale branch, and the
        // recorded permission request below shows the activity proceeded.
        shadowOf(app).denyPermissions(permission)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(permission, true)
        val activity = launch()
        activity.findViewById<Button>(R.id.toggle_hotspot).performClick()
        // refused earlier: the request goes on and asks again
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(permission), request.requestedPermissions.toList())
        val denied = intArrayOf(PackageManager.PERMISSION_DENIED)
        // The system's answer is fed in by hand. With a rationale still due, the plain denied
        // toast shows; once the rationale is false, never-ask-again follows, matching
        // HotspotHelper's two branches.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied)
        assertEquals(app.getString(R.string.permission_location_denied), ShadowToast.getTextOfLatestToast())
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(permission, false)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied)
        assertEquals(app.getString(R.string.permission_location_never_ask_again), ShadowToast.getTextOfLatestToast())
        // Neither refusal may lead to a service request.
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun helpListsStepsAndGoesBack() {
        val activity = launch()
        shadowOf(activity).clickMenuItem(R.id.help)
        // The menu click only records an intent; building HelpActivity from that intent shows it
        // is enough to open the help screen.
        val help = Robolectric.buildActivity(HelpActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val list = help.findViewById<ExpandableListView>(R.id.ex_list_view)
        assertEquals(4, list.expandableListAdapter.groupCount)
        // Expanding the fourth group must show exactly the two hint_win rows, the first with a
        // drawable.
        list.expandGroup(3)
        // idle runs the pending main-looper work before the list is measured and laid out.
        idle()
        list.measure(0, 0)
        list.layout(0, 0, 480, 2000)
        // Only rows that hold R.id.text are compared.
        val rows = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<TextView>(R.id.text) != null }
        assertEquals(listOf(app.getString(R.string.hint_win_1), app.getString(R.string.hint_win_2)),
            rows.map { it.findViewById<TextView>(R.id.text).text.toString() })
        assertNotNull(rows[0].findViewById<android.widget.ImageView>(R.id.image).drawable)
        // The up button must finish the help activity.
        shadowOf(help).clickMenuItem(android.R.id.home)
        assertTrue(help.isFinishing)
    }
}
