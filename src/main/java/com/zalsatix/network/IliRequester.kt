/*
 * Fetches a stream's live details from the event server. The URL is built from baseUrl when the
 * call is made. The download and JSON parse run on one background thread, so requests run one at a
 * time in the order they were made, and the outcome is posted to the main thread.
 */
package com.zalsatix.network

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import com.zalsatix.model.jsonobjects.InAppStreamDetails
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * Asks the event server over HTTP; each request is queued on a background thread under an id.
 */
class IliRequester(var baseUrl: String) {

    private val queue = Executors.newSingleThreadExecutor()
    private val requestIds = AtomicInteger()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val gson = Gson()

    fun getInAppLiveStreaming(streamId: String?, handler: NetworkResponseHandler<InAppStreamDetails>) {
        val url = URL("$baseUrl/inAppLiveStreaming/$streamId")
        queue.execute {
            val result = try {
                url.openStream().reader().use { gson.fromJson(it, InAppStreamDetails::class.java) }
            } catch (e: Exception) {
                Log.e("IliRequester", "GET $url failed", e)
                // Any failure, an HTTP error status such as 404 included, gives null and so takes
                // the handler's common error path.
                null
            }
            mainHandler.post { if (result != null) handler.onSuccess(result) else handler.handleCommonErrorBehaviour() }
        }
        handler.onRequestAddedToQueue(requestIds.incrementAndGet())
    }
}
