/*
 * Playback control settings for an ad: a loop flag, an exit time, a volume and a total duration,
 * with plain getters and setters.
 */
package tv.scene.extscreenad.net.bean;

import androidx.annotation.Keep;

@Keep
public class AdControlBean {


    /**
     * Absent keys leave false or 0; the class checks no ranges and fixes no units.
     */
    private boolean loop_play;
    private int exit_time;
    private int volume;
    private int total_duration;

    public boolean isLoop_play() {
        return loop_play;
    }

    public void setLoop_play(boolean loop_play) {
        this.loop_play = loop_play;
    }

    public int getExit_time() {
        return exit_time;
    }

    public void setExit_time(int exit_time) {
        this.exit_time = exit_time;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getTotal_duration() {
        return total_duration;
    }

    public void setTotal_duration(int total_duration) {
        this.total_duration = total_duration;
    }
}
