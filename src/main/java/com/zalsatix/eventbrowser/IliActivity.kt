package com.zalsatix.eventbrowser

import androidx.fragment.app.FragmentActivity

/**
 * Base of the app's screens.
 */
open class IliActivity : FragmentActivity()
