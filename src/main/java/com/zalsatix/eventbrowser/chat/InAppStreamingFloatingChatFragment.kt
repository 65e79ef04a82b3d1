/*
 * Shows a chat's name over the live stream; the inflated layout's root must be a TextView, or the
 * cast fails.
 */
package com.zalsatix.eventbrowser.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zalsatix.datastructure.Node
import com.zalsatix.eventbrowser.R

/**
 * Floats over the live stream the chat whose [Node] it gets under "node".
 */
class InAppStreamingFloatingChatFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_in_app_streaming_floating_chat, container, false) as TextView
        // No arguments, no node or a null name all give empty text.
        view.text = (arguments?.getSerializable("node") as Node?)?.name
        return view
    }
}
