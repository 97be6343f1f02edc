/*
 * Tests the live-stream screens, MainActivity and FullScreenActivity, against HLS playlists served
 * from StandIn's folder. Before each test, playlists writes a live playlist with no segments for
 * both channels, so the player loads the manifest and stays buffering rather than ending. A
 * PlayerView's stream is identified by the base URI of its loaded media playlist, compared with
 * the lagos_url and ibandan_url strings. Running players are counted as threads named
 * ExoPlayer:Playback, minus a snapshot taken beforehand, so players left over from other tests are
 * not counted.
 */
package com.cylanex.apps.lumenchristi

import android.app.Activity
import android.app.AlertDialog
import android.content.ContextWrapper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.hls.HlsManifest
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val lagos = app.getString(R.string.lagos_url)
    private val ibadan = app.getString(R.string.ibandan_url)

    // A live playlist whose segments are still to come: the player loads it and keeps buffering.
    private val live = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n".toByteArray()

    @Before
    fun playlists() {
        StandIn.write("lagos.m3u8", live)
        StandIn.write("ibadan.m3u8", live)
    }

    /**
     * Starts the app through its launch intent, asserting that the intent resolves to
     * MainActivity. It returns the controller so a test can drive pause and resume.
     */
    private fun starting(): ActivityController<MainActivity> {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launcher.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, launcher).setup()
    }

    private fun launch() = starting().get()

    /**
     * A set, so the difference against an earlier snapshot leaves only the threads started since
     * then.
     */
    private fun playerThreads() = Thread.getAllStackTraces().keys.filter { it.name == "ExoPlayer:Playback" }.toSet()

    /**
     * Null until a player exists and has loaded a manifest.
     */
    private fun playlistOf(view: PlayerView) = (view.player?.currentManifest as HlsManifest?)?.mediaPlaylist?.baseUri

    @Test
    fun launchLoadsTheLagosStreamWithDotsWhileBuffering() {
        val before = playerThreads()
        val screen = starting()
        val activity = screen.get()
        val view = activity.findViewById<PlayerView>(R.id.playerView)
        waitFor { playlistOf(view) == lagos }
        // The playlist has no segments yet, so the player must still be buffering once the
        // manifest has loaded.
        assertEquals(Player.STATE_BUFFERING, view.player!!.playbackState)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.loading).visibility)
        // Only the visible player is left running, also after the screen pauses and resumes.
        val alone = { (playerThreads() - before).size == 1 && view.player!!.playbackState == Player.STATE_BUFFERING }
        waitFor(alone)
        // Checked again after pause and resume, so resuming neither adds a second player nor
        // leaves the stream stopped.
        screen.pause().resume()
        waitFor(alone)
        assertTrue(view.player!!.playWhenReady)
    }

    @Test
    fun channelButtonsReleaseThePlayerAndLoadTheOtherStream() {
        val activity = launch()
        val view = activity.findViewById<PlayerView>(R.id.playerView)
        waitFor { playlistOf(view) == lagos }
        val lagosPlayer = view.player!!
        // The Lagos player captured above must be idle as soon as the click returns. The Ibadan
        // manifest may load later.
        activity.findViewById<View>(R.id.mitvibandan).performClick()
        assertEquals(Player.STATE_IDLE, lagosPlayer.playbackState)
        waitFor { playlistOf(view) == ibadan }
        activity.findViewById<View>(R.id.mitvlagos).performClick()
        waitFor { playlistOf(view) == lagos }
    }

    @Test
    fun playAreaPausesAndResumes() {
        val activity = launch()
        val player = activity.findViewById<PlayerView>(R.id.playerView).player!!
        val icon = activity.findViewById<ImageView>(R.id.playBtn)
        val label = activity.findViewById<TextView>(R.id.playBtnText)
        // The first click pauses. The icon resource and label must change, and a second click
        // restores playback, icon and label.
        activity.findViewById<View>(R.id.playBtnArea).performClick()
        assertFalse(player.playWhenReady)
        assertEquals(R.drawable.ic_play, shadowOf(icon.drawable).createdFromResId)
        assertEquals("Play", label.text.toString())
        activity.findViewById<View>(R.id.playBtnArea).performClick()
        assertTrue(player.playWhenReady)
        assertEquals(R.drawable.ic_pause, shadowOf(icon.drawable).createdFromResId)
        assertEquals("Pause", label.text.toString())
    }

    @Test
    fun fullScreenPlaysTheChannelSelectedLast() {
        val activity = launch()
        // Ibadan is chosen before enlarging, so the full-screen intent must carry the last choice
        // rather than the Lagos default.
        activity.findViewById<View>(R.id.mitvibandan).performClick()
        activity.findViewById<View>(R.id.enlargeBtnArea).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(FullScreenActivity::class.java.name, intent.component!!.className)
        // The snapshot already includes the main screen's player, so exactly one new thread means
        // the full screen started one player of its own.
        val before = playerThreads()
        val full = Robolectric.buildActivity(FullScreenActivity::class.java, intent).setup().get()
        waitFor { playlistOf(full.findViewById(R.id.playerView)) == ibadan }
        waitFor { (playerThreads() - before).size == 1 }
    }

    /**
     * Both screens show dialogs, so this picks the AlertDialog whose context wraps the given
     * activity. It returns null until that dialog is shown.
     */
    private fun errorDialogOf(activity: Activity) = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .firstOrNull { (it.context as ContextWrapper).baseContext === activity }?.let { shadowOf(it) }

    @Test
    fun missingStreamShowsAnErrorDialogOnBothScreens() {
        // With this file gone, the default channel's playlist request gets a 404.
        StandIn.delete("lagos.m3u8")
        val activity = launch()
        activity.findViewById<View>(R.id.enlargeBtnArea).performClick()
        val full = Robolectric.buildActivity(FullScreenActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // Each screen must show its own error dialog with the same title and message.
        for (screen in listOf(activity, full)) {
            waitFor { errorDialogOf(screen) != null }
            val dialog = errorDialogOf(screen)!!
            assertEquals("Error!", dialog.title.toString())
            assertEquals("Stream source has some problems. Please check this channel again later.", dialog.message.toString())
        }
    }
}
