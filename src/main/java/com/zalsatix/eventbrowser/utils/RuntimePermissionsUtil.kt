/*
 * A screen checks whether it must still ask, asks with its own request code, and then hands the
 * system's answer back here to be sorted into granted, denied or blocked.
 */
package com.zalsatix.eventbrowser.utils

import android.app.Activity
import android.content.pm.PackageManager

object RuntimePermissionsUtil {

    interface PermissionActions {
        fun permissionGranted(requestCode: Int)
        /** Refused, and the system may ask again. */
        fun permissionDenied(requestCode: Int)
        /** Refused with "never ask again": only the app's settings can grant it now. */
        fun permissionBlocked(requestCode: Int)
    }

    @JvmStatic
    fun shouldAskPermission(activity: Activity, permission: String): Boolean =
        activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED

    @JvmStatic
    fun askPermission(activity: Activity, permission: String, requestCode: Int) {
        activity.requestPermissions(arrayOf(permission), requestCode)
    }

    @JvmStatic
    fun receivedPermissionResult(activity: Activity, requestCode: Int, permission: String, actions: PermissionActions) {
        when {
            // The answer is judged from the permission state now held, not from any result arrays;
            // a refusal counts as denied while the system would still show a rationale, else as
            // blocked.
            !shouldAskPermission(activity, permission) -> actions.permissionGranted(requestCode)
            activity.shouldShowRequestPermissionRationale(permission) -> actions.permissionDenied(requestCode)
            else -> actions.permissionBlocked(requestCode)
        }
    }
}
