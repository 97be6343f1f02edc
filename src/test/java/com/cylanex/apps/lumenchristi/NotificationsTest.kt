/*
 * Checks that NotificationActivity lists every message from messages.json, served by the local
 * panel server from StandIn's folder, together with its date and in the file's order. Each row's
 * message and date are joined into one string, so a single comparison checks order and pairing
 * together.
 */
package com.cylanex.apps.lumenchristi

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    @Test
    fun listsTheServersMessagesWithTheirDates() {
        StandIn.write("messages.json", """{"status": true, "messages": [
            {"message": "Mass at noon", "created_at": "2026-12-03"},
            {"message": "New programme tonight", "created_at": "2026-12-04"}]}""".toByteArray())
        val activity = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The list fills only after the asynchronous request, so the test idles the main looper
        // until both rows exist.
        waitFor { list.childCount == 2 }
        val rows = (0..1).map { list.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.notificationMessage).text.toString() + " " +
                it.findViewById<TextView>(R.id.notificationPostDate).text
        }
        assertEquals(listOf("Mass at noon 2026-12-03", "New programme tonight 2026-12-04"), rows)
    }
}
