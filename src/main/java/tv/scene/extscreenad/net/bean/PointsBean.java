/*
 * Groups a code, a message and a PointInfo list in public fields.
 */
package tv.scene.extscreenad.net.bean;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class PointsBean {
    public int code;
    public ArrayList<PointInfo> data;
    public String message;
}
