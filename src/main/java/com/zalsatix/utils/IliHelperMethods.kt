/*
 * Starts the system's app-details settings screen for this package, addressed by a package URI
 * built from the activity's package name.
 */
package com.zalsatix.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object IliHelperMethods {

    /** Opens the system settings page of this app, where blocked permissions can be granted. */
    @JvmStatic
    fun goToThisAppSettings(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
    }
}
