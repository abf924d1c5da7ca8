/*
 * Assets of a native ad: an id, a description and title, a thumbnail, a video and a list of
 * images.
 */
package tv.scene.extscreenad.net.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class AdNative {
    /**
     * description :
     * image : [{"md5":"","w":64,"h":64,"url":""},{"md5":"","w":256,"h":64,"url":""},{"md5":"","w":256,"h":256,"url":""}]
     * thumbnail : {"md5":"","w":50,"h":50,"url":""}
     * title :
     * video : {"md5":"","d":100,"w":1920,"h":1080,"url":""}
     */

    private String native_asset_id;
    private String description;
    private String title;
    private NativeThumbnail thumbnail;
    private NativeVideo video;
    /**
     * A list because several sizes can arrive together, as in the sample's 64x64, 256x64 and
     * 256x256 entries; the order given is kept and no size is picked here.
     */
    private List<NativeImage> image;

    public String getNative_asset_id() {
        return native_asset_id;
    }

    public void setNative_asset_id(String native_asset_id) {
        this.native_asset_id = native_asset_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public NativeThumbnail getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(NativeThumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }

    public NativeVideo getVideo() {
        return video;
    }

    public void setVideo(NativeVideo video) {
        this.video = video;
    }

    public List<NativeImage> getImage() {
        return image;
    }

    public void setImage(List<NativeImage> image) {
        this.image = image;
    }
}
