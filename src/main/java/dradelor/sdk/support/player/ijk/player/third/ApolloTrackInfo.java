/*
 * Wraps one ApolloMetaData.TrackInfo as an ITrackInfo and reads the wrapped fields on each call.
 * ApolloPlayer.getTrackInfo creates one per metadata track, and ApolloPlayer.findTrackType matches
 * on getStreamIndex and getTrackType.
 */
package dradelor.sdk.support.player.ijk.player.third;

import com.MelvaLor.Apollo.ApolloMetaData;

import dradelor.sdk.support.ijk.base.misc.IMediaFormat;
import dradelor.sdk.support.ijk.base.misc.ITrackInfo;

public class ApolloTrackInfo implements ITrackInfo {

    private final ApolloMetaData.TrackInfo trackInfo;

    public ApolloTrackInfo(ApolloMetaData.TrackInfo info) {
        trackInfo = info;
    }

    @Override
    public IMediaFormat getFormat() {
        return null;
    }

    @Override
    public String getInfoInline() {
        // Only this getter tolerates a null wrapped track; the others read its fields directly.
        return trackInfo != null ? trackInfo.toString() : null;
    }

    @Override
    public String getLanguage() {
        return trackInfo.language;
    }

    @Override
    public int getStreamIndex() {
        return trackInfo.index;
    }

    /**
     * Callers therefore cannot tell an SDK subtype 2 from a real 0, while values such as 1 pass
     * through unchanged.
     */
    @Override
    public int getSubType() {
        // Apollo 的子类型 2 统一返回为 0
        return trackInfo.subType != 2 ? trackInfo.subType : 0;
    }

    @Override
    public String getTitle() {
        return trackInfo.title;
    }

    @Override
    public int getTrackType() {
        // The raw SDK type, which ApolloPlayer compares with 2 for audio and 3 for subtitle
        // selection.
        return trackInfo.type;
    }

    /**
     * 获取检测语言名称
     */
    public String getDetectedLanguage() {
        return trackInfo.detectedLanguage;
    }

    /**
     * 获取资源ID
     */
    public String getResourceId() {
        return trackInfo.resourceID;
    }

    /**
     * 查询当前轨道是否为插件轨道.
     *
     * @return 表示是否为插件轨道的布尔值.
     */
    public boolean isPlugin() {
        return trackInfo.isPlugin;
    }

}
