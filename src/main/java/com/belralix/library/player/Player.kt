/*
 * Creates an ExoPlayer for one video URL, binds it to the given view and makes the view visible.
 * It then attaches the caller's listener and sets the player to loop and to start as soon as it is
 * prepared. Nothing here releases the player, so the caller holds the returned instance.
 */
package com.belralix.library.player

import android.content.Context
import android.view.View
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

fun initPlayer(
    context: Context,
    videoUrl: String,
    playerView: PlayerView,
    listener: com.google.android.exoplayer2.Player.Listener
): SimpleExoPlayer {
    val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(context, "luedong")

    val exoPlayer = SimpleExoPlayer.Builder(context).build().let {
        playerView.player = it
        playerView.visibility= View.VISIBLE
        playerView.player = it
        it.addListener(listener)
        it.repeatMode = Player.REPEAT_MODE_ALL
        it.playWhenReady = true
        val mediaItem = MediaItem.fromUri(videoUrl)
        it.setMediaItem(mediaItem)
        // Loading starts here; because playWhenReady is set, playback begins once enough has been
        // buffered.
        it.prepare()
        it
    }
    return exoPlayer
}
