/*
 * Describes one media item to be cast: its kind and URL plus optional metadata such as title,
 * artist, duration, size, video dimensions and subtitle details. Callers build it with the public
 * two-argument constructor and fill the rest through setters. CREATOR uses the private empty
 * constructor and reads the fields in exactly the order writeToParcel writes them, with the media
 * type sent as its enum name. toString gives a multi-line log view that shows only whether each
 * URL is present and masks the custom data.
 */
package com.huawei.castpluskit.castrender;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class CastMediaInfo implements Parcelable {
    public static final Parcelable.Creator<CastMediaInfo> CREATOR = new Parcelable.Creator<CastMediaInfo>() {
        public CastMediaInfo createFromParcel(Parcel in) {
            // Values pass through the public setters, so a negative duration, start position or
            // size read from the Parcel is logged and dropped, and the field keeps its default
            // (-1, 0 and 0).
            CastMediaInfo mediaInfo = new CastMediaInfo();
            mediaInfo.setAppName(in.readString());
            mediaInfo.setAppIconUrl(in.readString());
            mediaInfo.setTitle(in.readString());
            // Turns the name written by writeToParcel back into the constant; a name that matches
            // no constant makes valueOf throw IllegalArgumentException and the read fails.
            mediaInfo.setMediaType(CastMediaType.valueOf(in.readString()));
            mediaInfo.setUrl(in.readString());
            mediaInfo.setMimeType(in.readString());
            mediaInfo.setFileCreateDate(in.readString());
            mediaInfo.setAlbumName(in.readString());
            mediaInfo.setIconUrl(in.readString());
            mediaInfo.setDuration(in.readInt());
            mediaInfo.setStartPosition(in.readInt());
            mediaInfo.setArtist(in.readString());
            mediaInfo.setMediaSize(in.readLong());
            mediaInfo.setDefaultVideoWidth(in.readInt());
            mediaInfo.setDefaultVideoHeight(in.readInt());
            mediaInfo.setSubtitleUrl(in.readString());
            mediaInfo.setSubtitleType(in.readString());
            mediaInfo.setDefaultLanguage(in.readString());
            mediaInfo.setCustomData(in.readString());
            return mediaInfo;
        }

        public CastMediaInfo[] newArray(int size) {
            return new CastMediaInfo[size];
        }
    };
    private static final String TAG = "Cast-R-CastMediaInfo";
    private String mAlbumName = null;
    private String mAppIconUrl = null;
    private String mAppName = null;
    private String mArtist = null;
    private String mCustomData = null;
    private String mDefaultLanguage = null;
    /**
     * -1 is the unset default for the video width, height and duration.
     */
    private int mDefaultVideoHeight = -1;
    private int mDefaultVideoWidth = -1;
    /**
     * setDuration refuses negative values, so a duration of -1 means no valid duration was ever
     * set.
     */
    private int mDuration = -1;
    private String mFileCreateDate = null;
    private String mIconUrl = null;
    /**
     * Zero is both the default and a value the setter accepts, so it does not tell an unset size
     * from an empty one.
     */
    private long mMediaSize = 0;
    /**
     * Only the empty constructor keeps this default, and CREATOR then replaces it with the type
     * read from the Parcel.
     */
    private CastMediaType mMediaType = CastMediaType.OTHERS;
    private String mMimeType = null;
    private int mStartPosition = 0;
    private String mSubtitleType = null;
    private String mSubtitleUrl = null;
    private String mTitle = null;
    private String mUrl = null;

    /**
     * Used only by CREATOR, which sets every field itself.
     */
    private CastMediaInfo() {
    }

    /**
     * Neither argument is checked, so either may be stored as null.
     */
    public CastMediaInfo(CastMediaType mediaType, String url) {
        this.mMediaType = mediaType;
        this.mUrl = url;
    }

    /**
     * Used by toString so URL text never appears in the log, only whether the URL is present.
     */
    private String getUrlDesc(String url) {
        if (url == null) {
            return "null";
        }
        return "not null";
    }

    /**
     * Private so that, apart from CREATOR, the media type can only be chosen in the constructor.
     */
    private void setMediaType(CastMediaType mediaType) {
        this.mMediaType = mediaType;
    }

    public int describeContents() {
        return 0;
    }

    public String getAlbumName() {
        return this.mAlbumName;
    }

    public String getAppIconUrl() {
        return this.mAppIconUrl;
    }

    public String getAppName() {
        return this.mAppName;
    }

    public String getArtist() {
        return this.mArtist;
    }

    public String getCustomData() {
        return this.mCustomData;
    }

    public String getDefaultLanguage() {
        return this.mDefaultLanguage;
    }

    public int getDefaultVideoHeight() {
        return this.mDefaultVideoHeight;
    }

    public int getDefaultVideoWidth() {
        return this.mDefaultVideoWidth;
    }

    public int getDuration() {
        return this.mDuration;
    }

    public String getFileCreateDate() {
        return this.mFileCreateDate;
    }

    public String getIconUrl() {
        return this.mIconUrl;
    }

    public long getMediaSize() {
        return this.mMediaSize;
    }

    public CastMediaType getMediaType() {
        return this.mMediaType;
    }

    public String getMimeType() {
        return this.mMimeType;
    }

    public int getStartPosition() {
        return this.mStartPosition;
    }

    public String getSubtitleType() {
        return this.mSubtitleType;
    }

    public String getSubtitleUrl() {
        return this.mSubtitleUrl;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public String getUrl() {
        return this.mUrl;
    }

    public void setAlbumName(String albumName) {
        this.mAlbumName = albumName;
    }

    public void setAppIconUrl(String appIconUrl) {
        this.mAppIconUrl = appIconUrl;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public void setArtist(String artist) {
        this.mArtist = artist;
    }

    public void setCustomData(String customData) {
        this.mCustomData = customData;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        this.mDefaultLanguage = defaultLanguage;
    }

    public void setDefaultVideoHeight(int defaultVideoHeight) {
        this.mDefaultVideoHeight = defaultVideoHeight;
    }

    public void setDefaultVideoWidth(int defaultVideoWidth) {
        this.mDefaultVideoWidth = defaultVideoWidth;
    }

    /**
     * A negative value is logged and ignored, leaving the earlier value: setDuration(1000) then
     * setDuration(-5) leaves 1000.
     */
    public void setDuration(int duration) {
        if (duration >= 0) {
            this.mDuration = duration;
        } else {
            Log.e(TAG, "ERROR : setDuration in, but duration is " + duration + ", illegal!");
        }
    }

    public void setFileCreateDate(String fileCreateDate) {
        this.mFileCreateDate = fileCreateDate;
    }

    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    /**
     * Zero is accepted; a negative size is logged and the previous size kept.
     */
    public void setMediaSize(long mediaSize) {
        if (mediaSize >= 0) {
            this.mMediaSize = mediaSize;
        } else {
            Log.e(TAG, "ERROR : setFileCreateDate in, but MediaSize is " + mediaSize + ", illegal!");
        }
    }

    public void setMimeType(String mimeType) {
        this.mMimeType = mimeType;
    }

    /**
     * Zero, the default, is accepted; a negative position is logged and ignored.
     */
    public void setStartPosition(int startPosition) {
        if (startPosition >= 0) {
            this.mStartPosition = startPosition;
        } else {
            Log.e(TAG, "ERROR : setStartPosition in, but startPosition is " + startPosition + ", illegal!");
        }
    }

    public void setSubtitleType(String subtitleType) {
        this.mSubtitleType = subtitleType;
    }

    public void setSubtitleUrl(String subtitleUrl) {
        this.mSubtitleUrl = subtitleUrl;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    /**
     * Prints the plain fields as they are, while the app icon, media, icon and subtitle URLs go
     * through getUrlDesc and the custom data is shown only as stars.
     */
    public String toString() {
        return System.lineSeparator() + "CastMediaInfo is {" + System.lineSeparator() + "    AppName is " + this.mAppName + System.lineSeparator() + "    AppIconUrl is " + getUrlDesc(this.mAppIconUrl) + System.lineSeparator() + "    Title is " + this.mTitle + System.lineSeparator() + "    MediaType is " + this.mMediaType.name() + System.lineSeparator() + "    Url is " + getUrlDesc(this.mUrl) + System.lineSeparator() + "    MimeType is " + this.mMimeType + System.lineSeparator() + "    FileCreateDate is " + this.mFileCreateDate + System.lineSeparator() + "    AlbumName is " + this.mAlbumName + System.lineSeparator() + "    IconUrl is " + getUrlDesc(this.mIconUrl) + System.lineSeparator() + "    Duration is " + this.mDuration + System.lineSeparator() + "    StartPosition is " + this.mStartPosition + System.lineSeparator() + "    Artist is " + this.mArtist + System.lineSeparator() + "    MediaSize is " + this.mMediaSize + System.lineSeparator() + "    DefaultVideoWidth is " + this.mDefaultVideoWidth + System.lineSeparator() + "    DefaultVideoHeight is " + this.mDefaultVideoHeight + System.lineSeparator() + "    SubtitleUrl is " + getUrlDesc(this.mSubtitleUrl) + System.lineSeparator() + "    SubtitleType is " + this.mSubtitleType + System.lineSeparator() + "    DefaultLanguage is " + this.mDefaultLanguage + System.lineSeparator() + "    CustomData is ***" + System.lineSeparator() + "}." + System.lineSeparator();
    }

    /**
     * Writes 19 values, whose order and types (String, int, long) CREATOR reads back one by one; a
     * new field must be added at the same position in both or every later value will be read into
     * the wrong field.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mAppName);
        dest.writeString(this.mAppIconUrl);
        dest.writeString(this.mTitle);
        // The type goes out as its name, not its numeric code, to match the valueOf call in
        // CREATOR.
        dest.writeString(this.mMediaType.name());
        dest.writeString(this.mUrl);
        dest.writeString(this.mMimeType);
        dest.writeString(this.mFileCreateDate);
        dest.writeString(this.mAlbumName);
        dest.writeString(this.mIconUrl);
        // Duration and start position are written as ints between the string fields, so their
        // place in the sequence matters as much as the strings' does.
        dest.writeInt(this.mDuration);
        dest.writeInt(this.mStartPosition);
        dest.writeString(this.mArtist);
        dest.writeLong(this.mMediaSize);
        dest.writeInt(this.mDefaultVideoWidth);
        dest.writeInt(this.mDefaultVideoHeight);
        dest.writeString(this.mSubtitleUrl);
        dest.writeString(this.mSubtitleType);
        dest.writeString(this.mDefaultLanguage);
        dest.writeString(this.mCustomData);
    }
}
