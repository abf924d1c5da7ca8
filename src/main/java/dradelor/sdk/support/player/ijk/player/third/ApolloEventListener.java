/*
 * Adapts the Apollo MediaPlayer's listener callbacks to one ApolloPlayer. Each callback shown here
 * ignores the MediaPlayer argument and calls the player's matching dispatch method.
 */
package dradelor.sdk.support.player.ijk.player.third;

import com.MelvaLor.Apollo.MediaPlayer;

import dradelor.sdk.support.ijk.base.IjkTimedText;

/**
 * Takes the Apollo player's events and hands each to the {@link ApolloPlayer} that owns it.
 */
class ApolloEventListener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnTimedTextListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnAutoReplayListener,
        MediaPlayer.OnCachedPositionsListener, MediaPlayer.SubtitleListener, MediaPlayer.StatisticHelper {

    /**
     * Fixed at construction, so events from any MediaPlayer this listener is attached to go to
     * this same player.
     */
    private final ApolloPlayer player;

    ApolloEventListener(ApolloPlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        player.dispatchPrepared();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        player.dispatchCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The player's answer goes back to Apollo unchanged, so dispatchError decides whether the
        // error counts as handled.
        return player.dispatchError(what, extra);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, String extra) {
        return player.dispatchInfo(what, extra);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        player.dispatchBufferingUpdate(percent);
    }

    @Override
    public void onTimedText(MediaPlayer mp, String text) {
        // Apollo hands over plain text, which is wrapped in the IjkTimedText type that
        // dispatchTimedText takes.
        player.dispatchTimedText(new IjkTimedText(text));
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        player.dispatchSeekComplete();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Apollo reports only width and height, so the sample aspect ratio is read back from the
        // player when the event arrives.
        player.dispatchVideoSizeChanged(width, height, player.getVideoSarNum(), player.getVideoSarDen());
    }
}
