// Stand-in for ijkplayer's AndroidMediaPlayer (the player type that would wrap the platform player): the
// same non-decoding player core as IjkMediaPlayer, without ijkplayer's options.
package tv.danmaku.ijk.media.player;

/**
 * Unlike ijkplayer's class, this does not wrap android.media.MediaPlayer.
 */
public class AndroidMediaPlayer extends AbstractMediaPlayer {
}
