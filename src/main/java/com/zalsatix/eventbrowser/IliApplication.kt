/*
 * Stores the application statically on start and builds its one requester for the event server URL
 * from resources; getInstance before onCreate throws.
 */
package com.zalsatix.eventbrowser

import android.app.Application
import com.zalsatix.network.IliRequester

class IliApplication : Application() {

    lateinit var iliRequester: IliRequester

    override fun onCreate() {
        super.onCreate()
        instance = this
        iliRequester = IliRequester(getString(R.string.event_server_url))
    }

    companion object {
        private lateinit var instance: IliApplication

        @JvmStatic
        fun getInstance(): IliApplication = instance
    }
}
