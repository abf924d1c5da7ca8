/*
 * Describes a text prompt drawn over an ad: its text, colours and size, an optional width and
 * height, margin and padding arrays, and two position codes whose values are the constants below.
 */
package tv.scene.extscreenad.net.bean;

import androidx.annotation.Keep;

@Keep
public class AdTextPrompt {

    /**
     * Values for location: top row 1 to 3 and bottom row 4 to 6, each row going left, centre,
     * right.
     */
    public static final int TOP_LEFT = 1;
    public static final int TOP_CENTER = 2;
    public static final int TOP_RIGHT = 3;
    public static final int BOTTOM_LEFT = 4;
    public static final int BOTTOM_CENTER = 5;
    public static final int BOTTOM_RIGHT = 6;

    /**
     * Values for view_location, which chooses the area that location is measured against.
     */
    public static final int LOCATION_OUT_VIEW = 1;//以视频区域为基准
    public static final int LOCATION_IN_VIEW = 2;//以视频控件为基准

    /**
     * location : 4
     * view_location : 1
     * text : 点击屏幕关闭广告
     * text_color : #ead518
     * background_color :
     * text_size : 14
     * width : 0
     * height : 0
     * margin : [0,0,0,10]
     * padding : [0,0,10,10]
     */

    private int location;
    private int view_location;
    private String text;
    private String text_color;
    private String background_color;
    private int text_size;
    private int width;
    private int height;
    /**
     * Four entries in the sample, such as [0,0,0,10]; the array length is never checked.
     */
    private int[] margin;
    private int[] padding;

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public int getView_location() {
        return view_location;
    }

    public void setView_location(int view_location) {
        this.view_location = view_location;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText_color() {
        return text_color;
    }

    public void setText_color(String text_color) {
        this.text_color = text_color;
    }

    public String getBackground_color() {
        return background_color;
    }

    public void setBackground_color(String background_color) {
        this.background_color = background_color;
    }

    public int getText_size() {
        return text_size;
    }

    public void setText_size(int text_size) {
        this.text_size = text_size;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Returns the stored array itself, so writes to it change this object; setMargin likewise
     * keeps the caller's array rather than a copy.
     */
    public int[] getMargin() {
        return margin;
    }

    public void setMargin(int[] margin) {
        this.margin = margin;
    }

    public int[] getPadding() {
        return padding;
    }

    public void setPadding(int[] padding) {
        this.padding = padding;
    }
}
