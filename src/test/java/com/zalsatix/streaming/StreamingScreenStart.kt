package com.zalsatix.streaming

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalsatix.datastructure.Node
import com.zalsatix.eventbrowser.livestream.InAppStreamingActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/**
 * The start, not a test: opens the streaming screen, hosted by Robolectric, as the event screen would,
 * and prints what it shows. Run as the README says:
 * mvn -q test -Dtest=StreamingScreenStart -DstreamId=<stream id> -DchatName=<chat name>
 */
@RunWith(RobolectricTestRunner::class)
class StreamingScreenStart {

    @Test
    fun start() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ExecutiveWomenInAppStreamingActivity::class.java)
            .putExtra(InAppStreamingActivity.STREAM_ID, System.getProperty("streamId", "board-2026"))
            .putExtra(InAppStreamingActivity.CHAT_NODE, Node(System.getProperty("chatName", "Board chat")))
        val activity = Robolectric.buildActivity(ExecutiveWomenInAppStreamingActivity::class.java, intent).setup().get()
        println("Streaming screen for stream ${intent.getStringExtra(InAppStreamingActivity.STREAM_ID)}, chat ${System.getProperty("chatName", "Board chat")}:")
        ShadowToast.shownToastCount().takeIf { it > 0 }?.let { println("  toast: ${ShadowToast.getTextOfLatestToast()}") }
        printViews(activity.findViewById(android.R.id.content))
        shadowOf(activity).lastRequestedPermission?.let { println("  asks for: ${it.requestedPermissions.joinToString()}") }
        ShadowAlertDialog.getLatestAlertDialog()?.let { println("  dialog: ${shadowOf(it).message}") }
    }

    private fun printViews(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) println("  ${view.javaClass.simpleName} \"${view.text}\"")
        if (view is ViewGroup) (0 until view.childCount).forEach { printViews(view.getChildAt(it)) }
    }
}
