/*
 * Sets up a live stream screen: onCreate reads the stream id and an optional chat Node from the
 * launching intent, and builds a floating chat fragment only when a Node arrived. Subclasses fetch
 * stream details through getStreamingDetail once onCreate has stored streamId.
 */
package com.zalsatix.eventbrowser.livestream

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.zalsatix.datastructure.Node
import com.zalsatix.eventbrowser.IliActivity
import com.zalsatix.eventbrowser.IliApplication
import com.zalsatix.eventbrowser.R
import com.zalsatix.eventbrowser.chat.InAppStreamingFloatingChatFragment
import com.zalsatix.model.jsonobjects.InAppStreamDetails
import com.zalsatix.network.NetworkResponseHandler

open class InAppStreamingActivity : IliActivity() {

    protected var chatNode: Node? = null
    protected var floatingChatFragment: InAppStreamingFloatingChatFragment? = null
    protected var streamId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_app_streaming)
        streamId = intent?.getStringExtra(STREAM_ID)
        // Without a Node under CHAT_NODE the screen has no chat.
        chatNode = intent.extras?.get(CHAT_NODE) as Node?
        Log.d("InAppStreamingActivity", "")
        if (chatNode != null) {
            floatingChatFragment = InAppStreamingFloatingChatFragment()
            val bundle = Bundle()
            bundle.putSerializable("node", chatNode)
            // The fragment reads the Node under "node"; this class only builds the fragment and
            // never adds it to a layout.
            floatingChatFragment!!.arguments = bundle
        }
    }

    /**
     * Sends streamId as stored in onCreate; it is null before onCreate or when the intent lacked
     * STREAM_ID.
     */
    protected fun getStreamingDetail(networkResponseHandler: NetworkResponseHandler<InAppStreamDetails>) {
        IliApplication.getInstance().iliRequester.getInAppLiveStreaming(streamId, networkResponseHandler)
    }

    interface OnInAppLiveStream {
        fun onStartRecordPressed()
    }

    companion object {
        @JvmField
        val STREAM_ID = "streamId"
        @JvmField
        val CHAT_NODE = "chatNode"
    }
}
