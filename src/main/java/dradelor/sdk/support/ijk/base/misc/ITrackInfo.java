package dradelor.sdk.support.ijk.base.misc;

/**
 * One track of the media: its stream index, type (1 video, 2 audio, 3 subtitle) and language.
 */
public interface ITrackInfo {
    IMediaFormat getFormat();

    String getInfoInline();

    String getLanguage();

    int getStreamIndex();

    int getSubType();

    String getTitle();

    int getTrackType();
}
