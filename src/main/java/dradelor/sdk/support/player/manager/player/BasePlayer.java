/*
 * The contract through which PlayerBaseView and PlayerBaseComponent drive a player. It covers
 * playback control, position and rate, state flags, size and full screen, volume, decode,
 * definition, aspect ratio, and a view to show. The component maps JS function names onto these
 * methods.
 */
package dradelor.sdk.support.player.manager.player;

import android.view.View;

import java.util.List;

import dradelor.sdk.support.player.manager.aspect.IAspectRatio;
import dradelor.sdk.support.player.manager.decode.IDecode;
import dradelor.sdk.support.player.manager.definition.IDefinition;
import dradelor.sdk.support.player.manager.model.MediaModel;
import dradelor.sdk.support.player.manager.model.PlayerDimension;
import dradelor.sdk.support.player.manager.volume.IVolume;

/**
 * What every player offers the view that hosts it. Times are in ms.
 */
public interface BasePlayer {

    void play(MediaModel model);

    void start();

    void pause();

    void resume();

    void stop();

    void release();

    void reset();

    void setStartPosition(long time);

    void seekTo(long time);

    void setPlayRate(float rate);

    List<Float> getPlayRateList();

    float getCurrentPlayRate();

    /**
     * Along with getCurrentPosition, this is what JS gets back, in ms, for its function of the
     * same name.
     */
    long getDuration();

    long getCurrentPosition();

    long getBufferPercentage();

    boolean isPlaying();

    boolean isPaused();

    boolean isStopped();

    void setStopped(boolean stopped);

    boolean isBuffering();

    void setEnabled(boolean enable);

    boolean isEnabled();

    /**
     * A player that plays each media once ignores this.
     */
    default void setLooping(boolean looping) {
    }

    void setPlayerSize(int width, int height);

    PlayerDimension getPlayerDimension();

    void setPlayerDimension(PlayerDimension dimension);

    /**
     * PlayerBaseView takes this view from any old parent and adds it at full size. It removes the
     * view again when another player replaces this one.
     */
    View getPlayerView();

    PlayerType getPlayerType();

    void setVolume(IVolume volume);

    IVolume getVolume();

    /**
     * PlayerBaseComponent registers one callback here for each view it makes. That callback turns
     * each event, error and volume change into a JS event.
     */
    void registerPlayerCallback(PlayerCallback callback);

    void changeToFullScreen(boolean fullScreen);

    void setDecode(IDecode decode);

    IDecode getDecode();

    List<IDecode> getDecodeList();

    void setDefinition(IDefinition definition);

    IDefinition getDefinition();

    List<IDefinition> getDefinitionList();

    IAspectRatio getAspectRatio();

    void setAspectRatio(IAspectRatio aspectRatio);

    List<IAspectRatio> getAspectRatioList();
}
