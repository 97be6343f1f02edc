/*
 * Plays an HLS stream full screen from the URL in the launching intent's "URL" extra.
 * initializeAdaptivePlayer builds an ExoPlayer with adaptive track selection, attaches it to the
 * PlayerView, adds a listener that toggles the loading dots on buffering and shows an alert on
 * playback errors, then prepares the stream. onPause releases the player and each onResume builds
 * a new one, with shouldAutoPlay carrying whether it starts playing. onCreate also builds a
 * player, which the first onResume releases right away.
 */
package com.cylanex.apps.lumenchristi

import android.app.Activity
import android.app.AlertDialog
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View

import com.eyalbira.loadingdots.LoadingDots
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

class FullScreenActivity : Activity() {

    private lateinit var player: SimpleExoPlayer
    private lateinit var hlsUrl: String
    private lateinit var playerView: PlayerView
    private var startTime: Long = 0
    /**
     * Starts false, so the player built in onCreate is prepared paused; onCreate sets it true
     * afterwards, so the player built by onResume starts playing.
     */
    private var shouldAutoPlay: Boolean = false
    /**
     * Starts false, so initializeAdaptivePlayer takes the branch that disables and hides the
     * playback controls.
     */
    private var use_controllers = false
    private lateinit var loading: LoadingDots

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen)
        loading = findViewById<LoadingDots>(R.id.loading)
        playerView = findViewById<PlayerView>(R.id.playerView)
        // The launching intent must carry the stream address under the "URL" key; it is kept so
        // onResume can rebuild the player.
        hlsUrl = intent.getStringExtra("URL")
        initializeAdaptivePlayer(hlsUrl)
        shouldAutoPlay = true
    }

    private fun initializeAdaptivePlayer(url: String) {
        // One meter is shared by the player's track selection and the data source, so measured
        // download speed drives the adaptive bitrate choice.
        val bandwidthMeter = DefaultBandwidthMeter()
        val adaptiveTrackSelection = AdaptiveTrackSelection.Factory()
        val adaptiveDataSourceFactory = DefaultDataSourceFactory(this,
                Util.getUserAgent(this, getString(R.string.app_name)),
                bandwidthMeter)
        player = SimpleExoPlayer.Builder(this)
                .setTrackSelector(DefaultTrackSelector(adaptiveTrackSelection))
                .setBandwidthMeter(bandwidthMeter).build()
        // Playlists and segments are fetched through the data source factory above.
        val mediaSource = HlsMediaSource.Factory(adaptiveDataSourceFactory)
                .createMediaSource(Uri.parse(url))

        playerView.setPlayer(player)

        if (use_controllers) {
            playerView.setUseController(true)
            playerView.showController()
        } else {
            playerView.setUseController(false)
            playerView.hideController()
        }

        player.addListener(object : Player.EventListener {
            override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {

            }

            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {

            }

            override fun onTimelineChanged(timeline: Timeline?, reason: Int) {

            }

            override fun onRepeatModeChanged(repeatMode: Int) {

            }

            override fun onPlayerError(error: ExoPlaybackException?) {
                // Only source, renderer and unexpected errors show a dialog; a null error or any
                // other type is ignored.
                when (error?.type) {
                    ExoPlaybackException.TYPE_SOURCE ->
                        showErrorMessage("Stream source has some problems. Please check this channel again later.")
                    ExoPlaybackException.TYPE_RENDERER ->
                        showErrorMessage("Stream rendering problem occured. Please check this channel again later.")
                    ExoPlaybackException.TYPE_UNEXPECTED ->
                        showErrorMessage("Unexpected error occured. Please check this channel again later.")
                }
            }

            override fun onPositionDiscontinuity(reason: Int) {

            }

            override fun onLoadingChanged(isLoading: Boolean) {

            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // The loading dots show only while buffering; idle, ready and ended states all
                // hide them.
                if(playbackState == Player.STATE_BUFFERING)
                    loading.visibility = View.VISIBLE
                else
                    loading.visibility = View.GONE
            }
        })
        player.playWhenReady = shouldAutoPlay
        // Once prepared, playback starts by itself only if playWhenReady was set true just above.
        player.prepare(mediaSource)
    }

    override fun onResume() {
        super.onResume()
        // Releases the paused player built in onCreate; after onPause this one is already released.
        player.release()
        initializeAdaptivePlayer(hlsUrl)
    }

    override fun onPause() {
        Log.d("PlayerActivity", "onPause()")
        // The player is released on every pause; the next onResume builds a fresh one from hlsUrl.
        releasePlayer()
        super.onPause()
    }

    private fun releasePlayer() {
        try {
            player.stop()
            player.release()
            // The saved value decides whether the player built by the next onResume starts
            // playing.
            shouldAutoPlay = player.playWhenReady
        } catch (ex: Exception) {
            Log.d("PlayerActivity", "releasePlayer()", ex)
        }
    }

    private fun showErrorMessage(message: String) {
        // OK only dismisses the dialog; the player and the activity are left as they are.
        AlertDialog.Builder(this)
                .setTitle("Error!")
                .setMessage(message)
                .setNeutralButton("OK") { dialogInterface, i ->
                    dialogInterface.dismiss()
                }
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show()
    }
}
