/*
 * Placement of an ad as a location code plus x and y offsets, all ints that default to 0.
 */
package tv.scene.extscreenad.net.bean;

import androidx.annotation.Keep;

@Keep
public class AdLocation {
    /**
     * location : 1
     * offset_x : 0
     * offset_y : 0
     */

    private int location;
    /**
     * The sample sets both offsets to 0; no unit is fixed here.
     */
    private int offset_x;
    private int offset_y;

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public int getOffset_x() {
        return offset_x;
    }

    public void setOffset_x(int offset_x) {
        this.offset_x = offset_x;
    }

    public int getOffset_y() {
        return offset_y;
    }

    public void setOffset_y(int offset_y) {
        this.offset_y = offset_y;
    }
}
