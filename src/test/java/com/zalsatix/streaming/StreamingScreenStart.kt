/*
 * Opens the streaming screen under Robolectric from the test runner, with the stream id and chat
 * name taken from system properties or their defaults. It then prints the latest toast if there is
 * one, every visible text view and the permissions the screen last asked for.
 */
package com.zalsatix.streaming

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The start, not a test: opens the screen as the README says and prints what it shows. */
@RunWith(RobolectricTestRunner::class)
class StreamingScreenStart {

    @Test
    fun start() {
        val streamId = System.getProperty("streamId", "board-2026")
        val chatName = System.getProperty("chatName", "Board chat")
        val activity = open(streamId, chatName).get()
        println("Streaming screen for stream $streamId, chat $chatName:")
        if (ShadowToast.shownToastCount() > 0) println("  toast: ${ShadowToast.getTextOfLatestToast()}")
        printViews(activity.findViewById(android.R.id.content))
        shadowOf(activity).lastRequestedPermission?.let { println("  asks for: ${it.requestedPermissions.joinToString()}") }
    }

    private fun printViews(view: View) {
        // A hidden view ends the walk for its whole subtree, so children of a gone or invisible
        // group are never printed.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) println("  ${view.javaClass.simpleName} \"${view.text}\"")
        if (view is ViewGroup) (0 until view.childCount).forEach { printViews(view.getChildAt(it)) }
    }
}
