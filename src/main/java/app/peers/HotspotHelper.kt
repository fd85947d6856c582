/*
 * Puts the start of tethering behind the fine-location permission and sends every outcome back
 * into MainActivity. requestPermission either starts tethering at once, passes the activity a
 * PermissionRequest whose proceed() asks the system, or asks the system directly. The system's
 * answer must reach onRequestPermissionsResult, carrying the same request code. A grant starts
 * tethering. A refusal becomes never-ask-again or plain denial, depending on whether a rationale
 * would still be shown.
 */
package app.peers

import android.Manifest
import androidx.core.app.ActivityCompat
import com.beldetor.tetherplusplus.MainActivity
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.PermissionUtils

/**
 * Asks for the location permission that Wi-Fi Direct needs before MainActivity starts tethering.
 */
object HotspotHelper {
    private const val REQUEST_START_TETHERING = 0
    private val PERMISSION_START_TETHERING = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    fun requestPermission(activity: MainActivity) {
        if (PermissionUtils.hasSelfPermissions(activity, *PERMISSION_START_TETHERING)) {
            activity.startTethering()
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, *PERMISSION_START_TETHERING)) {
            // Nothing is requested here: the system is only asked if the activity calls proceed()
            // on this request, and cancel() counts as a denial.
            activity.onHandlePermissionResult(StartTetheringRequest(activity))
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSION_START_TETHERING, REQUEST_START_TETHERING)
        }
    }

    fun onRequestPermissionsResult(activity: MainActivity, requestCode: Int, grantResults: IntArray) {
        // A result for any other request code is ignored, so only code 0 can start tethering.
        if (requestCode != REQUEST_START_TETHERING) return
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            activity.startTethering()
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, *PERMISSION_START_TETHERING)) {
            activity.onPermissionNeverAskAgain()
        } else {
            activity.onPermissionDenied()
        }
    }

    private class StartTetheringRequest(private val activity: MainActivity) : PermissionRequest {
        override fun proceed() {
            ActivityCompat.requestPermissions(activity, PERMISSION_START_TETHERING, REQUEST_START_TETHERING)
        }

        override fun cancel() {
            activity.onPermissionDenied()
        }
    }
}
