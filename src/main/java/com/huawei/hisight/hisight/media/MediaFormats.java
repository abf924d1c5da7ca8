/*
 * Holds the video settings for one codec session and picks the MIME type the codec will use.
 * Width, height, frame rate and a numeric codec code are fixed in the constructor. The constructor
 * then parses a JSON negotiation string into slicing flags, slice limits and H.265 support, and
 * only after that chooses the codec type. The choice reads the parsed H.265 flag, so negotiated
 * support overrides the numeric code. The flag and the four typed parameter maps stay mutable:
 * each setter replaces the whole map, and each getter returns the live map rather than a copy.
 */
package com.huawei.hisight.hisight.media;

import java.util.HashMap;

import android.media.MediaFormat;

import com.huawei.hisight.util.HiSightLog;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaFormats {
    private final int videoWidth;
    private final int videoHeight;
    private final int codecTypeCode;
    private final int videoFps;
    private int flag = 0;
    /**
     * Each map starts empty and is swapped out, not merged, by its setter.
     */
    private HashMap<String, Integer> integerParams = new HashMap<>();
    private HashMap<String, Long> longParams = new HashMap<>();
    private HashMap<String, Float> floatParams = new HashMap<>();
    private HashMap<String, String> stringParams = new HashMap<>();
    private String videoCodecType; // 默认H264

    // 是否支持H265协商
    private boolean h265Supported = false;
    // 是否支持帧间切分
    private boolean sliceNumSplice = false;
    // 是否支持帧内切分
    private boolean sliceNumAdvance = false;
    // 是否支持单帧大小帧间切分
    private boolean sliceSizeSplice = false;
    // 是否支持单帧大小帧内切分
    private boolean sliceSizeAdvance = false;
    // 是否不需要切分
    private boolean noneSlice = true;
    /**
     * Both limits stay at 1 when the key is absent, the string is null or parsing fails before
     * these keys are read.
     */
    private int maxInputBufferSliceNum = 1; // 最大碎片数量
    private int maxInputBufferSliceSize = 1; // 最大碎片大小

    // CHECKSTYLE:OFF
    public MediaFormats(int width, int height, int codecType, int fps, String negotiationParams) {
        HiSightLog.debug("HiSight-M-MediaFormats", "MediaFormats in, videoWidth is : " + width
                + ", videoHeight is : " + height + ", videoCodecType is : " + codecType
                + ", videoFps is : " + fps);
        // CHECKSTYLE:ON

        videoWidth = width;
        videoHeight = height;
        codecTypeCode = codecType;
        videoFps = fps;

        // Must run before chooseCodecType, which depends on the h265Supported value set here.
        parseNegotiationInfo(negotiationParams);

        chooseCodecType();
    }

    /**
     * 解析协商参数
     */
    private void parseNegotiationInfo(String negotiationParams) {
        HiSightLog.debug("HiSight-M-MediaFormats", "solveNegotiationParams in, negotiationInfo is " + negotiationParams);
        // A null string leaves every default: noneSlice true, the other flags false and both
        // limits 1.
        if (negotiationParams == null) {
            HiSightLog.error("HiSight-M-MediaFormats", "solveNegotiationParams negotiationInfo is null");
            return;
        }

        // A flag is true only if its key exists and holds true, so a missing key writes false. For
        // example, "{}" turns noneSlice from its default true to false, while null input keeps it
        // true. If a JSONException is thrown midway, fields assigned before it keep their new
        // values and later ones keep their defaults.
        try {
            final JSONObject jsonObject = new JSONObject(negotiationParams);
            // 解析是否支持h265
            h265Supported = jsonObject.has("h265_supported") && jsonObject.getBoolean("h265_supported");
            // 是否支持编码器不进行任何切分
            noneSlice = jsonObject.has("none_slice") && jsonObject.getBoolean("none_slice");
            // 是否支持帧间切分
            sliceNumSplice = jsonObject.has("slice_num_splice") && jsonObject.getBoolean("slice_num_splice");
            // 是否支持帧内切分
            sliceNumAdvance = jsonObject.has("slice_num_advance") && jsonObject.getBoolean("slice_num_advance");
            // 是否支持单帧大小帧间切分
            sliceSizeSplice = jsonObject.has("slice_size_splice") && jsonObject.getBoolean("slice_size_splice");
            // 是否支持单帧大小帧内切分
            sliceSizeAdvance = jsonObject.has("slice_size_advance") && jsonObject.getBoolean("slice_size_advance");

            // The value is stored exactly as given, including zero or negative numbers.
            if (jsonObject.has("max_inputbuffer_size_slice_num")) {
                // 最大碎片数量
                maxInputBufferSliceNum = jsonObject.getInt("max_inputbuffer_size_slice_num");
            }
            if (jsonObject.has("max_inputbuffer_size_slice_size")) {
                // 最大碎片大小
                maxInputBufferSliceSize = jsonObject.getInt("max_inputbuffer_size_slice_size");
            }
        } catch (JSONException e) {
            HiSightLog.error("HiSight-M-MediaFormats", "ERROR : solveNegotiationParams, JSONException : " + e.toString());
        }
    }

    /**
     * 根据视频编码格式码和协商参数选择视频编码格式
     */
    private void chooseCodecType() {
        // 如果协商需要使用H265则使用H265
        if (isH265Supported()) {
            // H265: "video/hevc"
            videoCodecType = MediaFormat.MIMETYPE_VIDEO_HEVC;
        } else {
            // 根据视频编码格式码选择编码格式类型
            switch (this.codecTypeCode) {
                // H264
                case 1:
                    // Code 1 selects AVC when H.265 was not negotiated.
                    videoCodecType = MediaFormat.MIMETYPE_VIDEO_AVC;
                    break;

                // H265
                case 2:
                    // Code 2 selects HEVC even when negotiation did not report H.265 support.
                    videoCodecType = MediaFormat.MIMETYPE_VIDEO_HEVC;
                    break;

                // default
                default:
                    // H264
                    videoCodecType = MediaFormat.MIMETYPE_VIDEO_AVC;
                    // Any other code, for example 0 or 3, falls back to AVC and logs an error
                    // instead of failing.
                    HiSightLog.error("HiSight-M-MediaFormats", "ERROR : VideoCodecType is " + this.codecTypeCode
                            + " illegal, use default VideoCodecType");
            }
        }
    }

    /**
     * Each of these getters logs its value on every call.
     */
    public int getVideoWidth() {
        HiSightLog.debug("HiSight-M-MediaFormats", "getVideoWidth, VideoWidth is " + videoWidth);
        return videoWidth;
    }

    public int getVideoHeight() {
        HiSightLog.debug("HiSight-M-MediaFormats", "getVideoHeight, VideoHeight is " + videoHeight);
        return videoHeight;
    }

    public int getVideoFps() {
        HiSightLog.debug("HiSight-M-MediaFormats", "getVideoFps, VideoFps is " + videoFps);
        return videoFps;
    }

    public String getVideoCodecType() {
        HiSightLog.debug("HiSight-M-MediaFormats", "getVideoCodecType, VideoCodecType is " + videoCodecType);
        return videoCodecType;
    }

    public int getFlag() {
        return flag;
    }

    public HashMap<String, Integer> getIntegerParams() {
        return integerParams;
    }

    public HashMap<String, Long> getLongParams() {
        return longParams;
    }

    public HashMap<String, Float> getFloatParams() {
        return floatParams;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setIntegerParams(HashMap integerParams) {
        this.integerParams = integerParams;
    }

    public void setLongParams(HashMap longParams) {
        this.longParams = longParams;
    }

    public void setFloatParams(HashMap floatParams) {
        this.floatParams = floatParams;
    }

    public HashMap<String, String> getStringParams() {
        return stringParams;
    }

    public void setStringParams(HashMap stringParams) {
        this.stringParams = stringParams;
    }

    public boolean isH265Supported() {
        return h265Supported;
    }

    public boolean isSliceNumSplice() {
        return sliceNumSplice;
    }

    public boolean isSliceNumAdvance() {
        return sliceNumAdvance;
    }

    public boolean isSliceSizeAdvance() {
        return sliceSizeAdvance;
    }

    /**
     * True when either intra-frame flag (sliceNumAdvance or sliceSizeAdvance) is set; for example,
     * sliceSizeAdvance alone gives true. The splice flags and noneSlice have no effect here.
     */
    public boolean usesSliceNum() {
        return isSliceNumAdvance() || isSliceSizeAdvance();
    }
}
