/*
 * Drives MyFirebaseMessagingService directly, with no messaging backend. A RemoteMessage built
 * from a Bundle goes into onMessageReceived, and the resulting notification is read back from the
 * shadow NotificationManager. onNewToken is expected to reach the local panel server, which
 * appends each posted token as a line of tokens.txt in StandIn's folder. setupService has already
 * run the service's onCreate before either test calls it.
 */
package com.cylanex.apps.lumenchristi

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import com.cylanex.apps.lumenchristi.notifications.MyFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class MessagingTest {
    private val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)

    @Test
    fun pushMessageShowsANotificationThatOpensTheNotifications() {
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            // A notification message as the messaging library receives it.
            putString("gcm.n.e", "1")
            putString("gcm.n.body", "Mass at noon")
        }))
        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        // single also asserts that exactly one notification was posted.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("Mass at noon", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The content intent is a PendingIntent; its shadow keeps the intent it wraps, whose
        // target must be NotificationActivity.
        assertEquals(NotificationActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun newTokenIsStoredByThePanelServer() {
        // StandIn starts the server on first use, so before the token is posted.
        val tokens = StandIn.folder.resolve("tokens.txt")
        service.onNewToken("device-token-1")
        // The server writes the file on its own thread, so the test polls. It checks line
        // membership rather than equality because every post appends another line.
        waitFor { Files.exists(tokens) && "device-token-1" in Files.readAllLines(tokens) }
    }
}
