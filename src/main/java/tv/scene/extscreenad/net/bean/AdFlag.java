/*
 * Plain bean for an ad marker label: an optional image and its MD5, a size, x and y offsets, text
 * with its colour and size, a background colour and a location code. It only stores the values
 * named by the sample keys below and checks none of them.
 */
package tv.scene.extscreenad.net.bean;

import androidx.annotation.Keep;

@Keep
public class AdFlag {
    /**
     * image :
     * image_md5 :
     * width : 0
     * height : 0
     * offset_x : 60
     * offset_y : 35
     * text : 广告
     * text_color : #ffffff
     * background_color : #9b000000
     * text_size : 14
     * location : 3
     */

    private String image;
    private String image_md5;
    /**
     * Width and height are 0 in the sample; the class gives 0 no special meaning.
     */
    private int width;
    private int height;
    private int offset_x;
    private int offset_y;
    private String text;
    /**
     * Colours stay strings such as #ffffff or the eight-digit #9b000000 from the sample; nothing
     * here parses them, so parsing and its errors belong to the code that reads them.
     */
    private String text_color;
    private String background_color;
    private int text_size;
    /**
     * An int code for which this class defines no constants.
     */
    private int location;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage_md5() {
        return image_md5;
    }

    public void setImage_md5(String image_md5) {
        this.image_md5 = image_md5;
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

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }
}
