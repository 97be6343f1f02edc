/*
 * Plays one of two HLS live channels in a PlayerView and links to the other screens and social
 * pages. onCreate binds the views and builds a paused player; onResume then replaces it with one
 * that auto-plays. initializeAdaptivePlayer builds a new ExoPlayer into the shared player field
 * and prepares it. releasePlayer tears that player down and saves its playWhenReady in
 * shouldAutoPlay, so the next player it builds keeps the same play or pause state. Channel
 * buttons, onPause and player errors all release the player. onResume and the channel buttons
 * build a new one.
 */
package com.cylanex.apps.lumenchristi

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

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

class MainActivity : Activity() , View.OnClickListener {
    
    /**
     * Tracks what the play button currently shows. It starts true to match the pause icon shown
     * while playback auto-starts, and onClick is the only place that flips it.
     */
    private var playing : Boolean = true
    /**
     * Gives each new player its playWhenReady. It is false while onCreate builds the first player,
     * then true. After that, releasePlayer copies each released player's playWhenReady into it.
     */
    private var shouldAutoPlay: Boolean = false
    /**
     * Picks whether initializeAdaptivePlayer turns the PlayerView's own on-screen controls on or
     * hides them.
     */
    private var use_controllers: Boolean = false
    private lateinit var loading: LoadingDots
    private lateinit var playBtn: ImageView
    private lateinit var playBtnText: TextView
    private lateinit var enlargeBtn: ImageView
    private lateinit var enlargeBtnText: TextView
    private lateinit var mitvlagosBtn : Button
    private lateinit var mitvibandanBtn : Button
    private lateinit var playBtnArea : RelativeLayout
    private lateinit var facebookBtnArea : RelativeLayout
    private lateinit var contactBtnArea : RelativeLayout
    private lateinit var enlargeBtnArea : RelativeLayout
    private lateinit var newsBtnArea : RelativeLayout
    private lateinit var twitterBtnArea : RelativeLayout
    private lateinit var notificationBtnArea : RelativeLayout
    private lateinit var context : Context
    /**
     * URL of the channel now playing. onResume rebuilds from it, and the enlarge button hands it
     * to the full-screen screen.
     */
    private lateinit var hlsUrl:String
    /**
     * Reassigned on every initializeAdaptivePlayer call. A caller must release the old instance
     * first, or it is no longer reachable for release.
     */
    private lateinit var player: SimpleExoPlayer
    private lateinit var playerView: PlayerView

    /**
     * Views must be found before initializeAdaptivePlayer, because it binds playerView and its
     * listener toggles loading.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        context = this

        hlsUrl = getString(R.string.lagos_url)

        mitvlagosBtn = findViewById(R.id.mitvlagos)
        mitvibandanBtn = findViewById(R.id.mitvibandan)
        playBtn = findViewById(R.id.playBtn)
        enlargeBtn = findViewById(R.id.enlargeBtn)
        playBtnText = findViewById(R.id.playBtnText)
        enlargeBtnText = findViewById(R.id.enlargeBtnText)
        enlargeBtnArea = findViewById(R.id.enlargeBtnArea)
        playBtnArea = findViewById(R.id.playBtnArea)
        facebookBtnArea = findViewById(R.id.facebookBtnArea)
        twitterBtnArea = findViewById(R.id.twitterBtnArea)
        contactBtnArea = findViewById(R.id.contactBtnArea)
        newsBtnArea = findViewById(R.id.newsBtnArea)
        notificationBtnArea = findViewById(R.id.notificationBtnArea)

        mitvlagosBtn.setOnClickListener(this)
        mitvibandanBtn.setOnClickListener(this)
        enlargeBtnArea.setOnClickListener(this)
        playBtnArea.setOnClickListener(this)
        facebookBtnArea.setOnClickListener(this)
        twitterBtnArea.setOnClickListener(this)
        contactBtnArea.setOnClickListener(this)
        newsBtnArea.setOnClickListener(this)
        notificationBtnArea.setOnClickListener(this)

        loading = findViewById(R.id.loading)

        playerView  = findViewById(R.id.playerView)
        initializeAdaptivePlayer(hlsUrl)
        // Set only after the first build, so the player made here is prepared but paused. The one
        // onResume builds starts playing.
        shouldAutoPlay = true
    }

    override fun onResume() {
        super.onResume()
        // Releases the paused player built in onCreate; after onPause this one is already released.
        player.release()
        initializeAdaptivePlayer(hlsUrl)
    }

    /**
     * Releasing before super.onPause stores the current play state in shouldAutoPlay, and onResume
     * builds from it.
     */
    override fun onPause() {
        Log.d("PlayerActivity", "onPause()")
        releasePlayer()
        super.onPause()
    }

    /**
     * Builds a new player for url, binds it to playerView and attaches a listener for errors and
     * buffering. playWhenReady is set before prepare so playback starts from the first buffered
     * data.
     */
    private fun initializeAdaptivePlayer(url: String) {

        // The same bandwidth meter feeds both the player's track selection and the data source, so
        // the adaptive selection picks HLS variants from measured throughput.
        val bandwidthMeter = DefaultBandwidthMeter()
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
        val dataSourceFactory = DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)), bandwidthMeter)
        player = SimpleExoPlayer.Builder(this).setTrackSelector(DefaultTrackSelector(videoTrackSelectionFactory))
                .setBandwidthMeter(bandwidthMeter).build()
        val hlsMediaSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url))
        playerView.player = player
        if (use_controllers) {
            playerView.useController = true
            playerView.showController()
        } else {
            playerView.useController = false
            playerView.hideController()
        }

        player.addListener(object : Player.EventListener {
            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {

            }

            override fun onRepeatModeChanged(repeatMode: Int) {

            }

            // Only the source, renderer and unexpected types raise a dialog; any other type
            // releases silently. The released player stays unused until onResume or a channel
            // button builds a new one.
            override fun onPlayerError(error: ExoPlaybackException?) {
                when (error?.type) {
                    ExoPlaybackException.TYPE_SOURCE -> {
                        showErrorMessage("Stream source has some problems. Please check this channel again later.")
                    }
                    ExoPlaybackException.TYPE_RENDERER -> {
                        showErrorMessage("Stream rendering problem occured. Please check this channel again later.")
                    }
                    ExoPlaybackException.TYPE_UNEXPECTED -> {
                        showErrorMessage("Unexpected error occured. Please check this channel again later.")
                    }
                }

                releasePlayer()
            }

            override fun onLoadingChanged(isLoading: Boolean) {
            }

            override fun onPositionDiscontinuity(reason: Int) {
            }

            override fun onTimelineChanged(timeline: Timeline?, reason: Int) {
            }

            override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {
            }

            // Loading dots show only in the buffering state and hide for idle, ready and ended.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if(playbackState == Player.STATE_BUFFERING){
                    loading.visibility = View.VISIBLE
                }else{
                    loading.visibility = View.GONE
                }
            }

        })

        // On the first build this is false. On later builds it is whatever the previous player
        // had, so a paused stream comes back paused.
        player.playWhenReady = shouldAutoPlay
        player.prepare(hlsMediaSource)

    }

    /**
     * Stops and frees the current player, then records its playWhenReady for the next build. If
     * stop or release throws, the error is only logged and shouldAutoPlay keeps its old value.
     */
    private fun releasePlayer() {
        try {
            player.stop()
            player.release()
            // Example: the user taps pause, so playWhenReady becomes false. onPause stores false
            // here, and the player onResume builds stays paused.
            shouldAutoPlay = player.playWhenReady
        } catch (e: Exception) {
            Log.d("PlayerActivity", "releasePlayer()", e)
        }
    }

    /**
     * Modal alert with one OK button that only dismisses it; playback is not restarted.
     */
    private fun showErrorMessage(message: String) {
        AlertDialog.Builder(this)
                .setTitle("Error!")
                .setMessage(message)
                .setNeutralButton("OK") { dialog, _ ->
                    dialog.dismiss()
                }.setIcon(android.R.drawable.ic_dialog_alert)
                .show()
    }

    override fun onClick(v: View?) {
        when(v!!.id){
            // Releasing first saves the old player's play state. Example: paused on one channel,
            // switching keeps the new channel paused too, while the play button still shows play.
            R.id.mitvlagos -> {
                releasePlayer()
                hlsUrl = getString(R.string.lagos_url)
                initializeAdaptivePlayer(hlsUrl)
            }
            R.id.mitvibandan -> {
                releasePlayer()
                hlsUrl = getString(R.string.ibandan_url)
                initializeAdaptivePlayer(hlsUrl)
            }
            R.id.enlargeBtnArea -> {
                // Hands the current channel's URL to the full-screen screen as the "URL" extra.
                // This player keeps running until onPause releases it.
                val intent = Intent(context,FullScreenActivity::class.java)
                intent.putExtra("URL",hlsUrl)
                startActivity(intent)
            }
            R.id.contactBtnArea -> {
                startActivity(Intent(context,ContactActivity::class.java))
            }
            R.id.newsBtnArea -> {
                startActivity(Intent(context,NewsActivity::class.java))
            }
            R.id.notificationBtnArea -> {
                startActivity(Intent(context,NotificationActivity::class.java))
            }
            // Only flips playWhenReady on the current player, which stays prepared. The icon,
            // label and playing flag are updated together, so each tap alternates between pause
            // and play.
            R.id.playBtnArea -> {
                if(playing){
                    player.playWhenReady = false
                    playBtn.setImageResource(R.drawable.ic_play)
                    playBtnText.text = getString(R.string.play)
                    playing = false
                }else{
                    player.playWhenReady = true
                    playBtn.setImageResource(R.drawable.ic_pause)
                    playBtnText.text = getString(R.string.pause)
                    playing = true
                }
            }
            R.id.facebookBtnArea -> {
                var facebookIntent: Intent? = null

                // Open the installed app if present, otherwise fall back to the website
                try
                {
                    // getPackageInfo throws when the package is not installed. The catch then
                    // switches to the web address, so the app link is used only when the app
                    // exists.
                    context.packageManager.getPackageInfo("com.facebook.katana", 0)
                    facebookIntent = Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"))
                }
                catch (e:Exception) {
                    facebookIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplechannel"))
                }

                startActivity(facebookIntent)
            }
            R.id.twitterBtnArea -> {
                var twitterIntent: Intent? = null

                try
                {
                    // Same check as the other social button: the app URI if the package is
                    // installed, otherwise the catch picks the web profile.
                    context.packageManager.getPackageInfo("com.twitter.android", 0);
                    twitterIntent = Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=example_channel"))
                }
                catch (e:Exception) {
                    twitterIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_channel"))
                }

                startActivity(twitterIntent)
            }
        }
    }
}
