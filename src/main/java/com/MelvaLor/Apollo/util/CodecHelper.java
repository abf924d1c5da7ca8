/*
 * Answers which video formats the device can decode, using a decoders-only snapshot of
 * MediaCodecList that is built once and cached in a volatile field. loadCodecList fills the
 * snapshot on a pool thread. The HDR checks only read the field, so they never block and answer
 * DETECTING until it is set. isH265DecoderAvailable and getH265HwSupportMaxResolution call
 * decoders(), so they build the snapshot on the caller's thread if it is missing. Each check
 * narrows the snapshot to the decoders of one MIME type, then inspects their advertised profiles
 * or size limits.
 */
package com.MelvaLor.Apollo.util;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the device's video decoders can do, read from {@link MediaCodecList}. The list is read
 * once, by {@link #loadCodecList}; until then the HDR checks answer DETECTING.
 */
public class CodecHelper {
    private static final String TAG = "CodecHelper";
    private static final String MIME_HEVC = "video/hevc";
    private static final String MIME_VP9 = "video/x-vnd.on2.vp9";
    private static final String MIME_AV1 = "video/av01";
    private static final String MIME_DOLBY_VISION = "video/dolby-vision";

    /**
     * Null until decoders() first succeeds, then fixed. It is volatile so lock-free readers in the
     * check methods see the finished list.
     */
    private static volatile List<MediaCodecInfo> sDecoders;

    /**
     * Reads the decoder list on a pool thread.
     *
     * @param delayMs how long to wait first, so that start-up work goes ahead
     */
    public static void loadCodecList(final int delayMs) {
        ThreadPool.getCachedThreadExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (delayMs > 0) {
                        Thread.sleep(delayMs);
                    }
                    decoders();
                } catch (Throwable e) {
                    ApolloLog.w(TAG, "loading the codec list failed", e);
                }
            }
        });
    }

    /**
     * synchronized so a pool-thread load and a direct caller racing here build the list only once;
     * the second caller waits and gets the same list.
     */
    private static synchronized List<MediaCodecInfo> decoders() {
        if (sDecoders == null) {
            List<MediaCodecInfo> list = new ArrayList<>();
            // ALL_CODECS lists every codec on the device, not only those meant for regular
            // playback; encoders are dropped below.
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                if (!info.isEncoder()) {
                    list.add(info);
                }
            }
            // Unmodifiable because the same list is handed to every caller and thread.
            sDecoders = Collections.unmodifiableList(list);
        }
        return sDecoders;
    }

    public static HDRSupportStatus checkDolbyVisionDecoderSupport() {
        // Copying the field into a local keeps the null check and the later use on one consistent
        // value.
        List<MediaCodecInfo> decoders = sDecoders;
        if (decoders == null) {
            return HDRSupportStatus.DETECTING;
        }
        return findDecoders(decoders, MIME_DOLBY_VISION).isEmpty()
                ? HDRSupportStatus.NOT_SUPPORTED : HDRSupportStatus.SUPPORTED;
    }

    /**
     * @param codecName the stream's codec ("hevc", "vp9", "av1")
     * @param pixFormat the stream's pixel format; PQ needs 10 or 12 bits ("yuv420p10le")
     */
    public static HDRSupportStatus checkPqHdrDecoderSupport(String codecName, String pixFormat) {
        return checkProfile(codecName, pixFormat, true);
    }

    /** Same as {@link #checkPqHdrDecoderSupport} for HLG, which a 10 bit profile decodes. */
    public static HDRSupportStatus checkHlgHdrDecoderSupport(String codecName, String pixFormat) {
        return checkProfile(codecName, pixFormat, false);
    }

    private static HDRSupportStatus checkProfile(String codecName, String pixFormat, boolean pq) {
        List<MediaCodecInfo> decoders = sDecoders;
        if (decoders == null) {
            return HDRSupportStatus.DETECTING;
        }
        // A null pixFormat skips the bit-depth test. "yuv420p" contains neither "10" nor "12" and
        // fails at once, while "yuv420p10le" passes on to the codec match.
        if (pixFormat != null && !pixFormat.contains("10") && !pixFormat.contains("12")) {
            return HDRSupportStatus.NOT_SUPPORTED;
        }
        String mime;
        int[] profiles;
        // Lower-casing lets "HEVC" or "H265" match; a null or unknown codec ends in NOT_SUPPORTED.
        String codec = codecName == null ? "" : codecName.toLowerCase();
        if (codec.equals("hevc") || codec.equals("h265")) {
            mime = MIME_HEVC;
            // PQ needs a profile that advertises HDR10 or HDR10+, while HLG is accepted on the
            // plain 10-bit profile.
            profiles = pq ? new int[]{MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10,
                    MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10Plus}
                    : new int[]{MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10};
        } else if (codec.equals("vp9")) {
            mime = MIME_VP9;
            profiles = pq ? new int[]{MediaCodecInfo.CodecProfileLevel.VP9Profile2HDR,
                    MediaCodecInfo.CodecProfileLevel.VP9Profile3HDR}
                    : new int[]{MediaCodecInfo.CodecProfileLevel.VP9Profile2, MediaCodecInfo.CodecProfileLevel.VP9Profile3};
        } else if (codec.equals("av1")) {
            mime = MIME_AV1;
            profiles = pq ? new int[]{MediaCodecInfo.CodecProfileLevel.AV1ProfileMain10HDR10,
                    MediaCodecInfo.CodecProfileLevel.AV1ProfileMain10HDR10Plus}
                    : new int[]{MediaCodecInfo.CodecProfileLevel.AV1ProfileMain10};
        } else {
            return HDRSupportStatus.NOT_SUPPORTED;
        }
        // Stops at the first decoder that advertises any wanted profile; only when no decoder does
        // is the answer NOT_SUPPORTED.
        for (MediaCodecInfo info : findDecoders(decoders, mime)) {
            try {
                for (MediaCodecInfo.CodecProfileLevel level : info.getCapabilitiesForType(mime).profileLevels) {
                    for (int profile : profiles) {
                        if (level.profile == profile) {
                            return HDRSupportStatus.SUPPORTED;
                        }
                    }
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        return HDRSupportStatus.NOT_SUPPORTED;
    }

    /**
     * MIME types are compared case-insensitively, and the break adds a decoder only once even if
     * it lists the type twice.
     */
    private static List<MediaCodecInfo> findDecoders(List<MediaCodecInfo> decoders, String mime) {
        List<MediaCodecInfo> found = new ArrayList<>();
        for (MediaCodecInfo info : decoders) {
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mime)) {
                    found.add(info);
                    break;
                }
            }
        }
        return found;
    }

    public static boolean isH265DecoderAvailable() {
        // Unlike the HDR checks, this blocks on decoders() and may build the snapshot on the
        // caller's thread.
        return !findDecoders(decoders(), MIME_HEVC).isEmpty();
    }

    /**
     * @return the largest picture a hardware H.265 decoder takes, or 0 x 0 without one
     */
    public static VideoResolution getH265HwSupportMaxResolution(Context context) {
        int width = 0;
        int height = 0;
        for (MediaCodecInfo info : findDecoders(decoders(), MIME_HEVC)) {
            if (!isHardware(info)) {
                continue;
            }
            try {
                MediaCodecInfo.VideoCapabilities caps = info.getCapabilitiesForType(MIME_HEVC).getVideoCapabilities();
                // Decoders are ranked by area. For example, 4096 x 2176 (8,912,896 pixels) beats
                // 3840 x 2160 (8,294,400 pixels), so the larger pair is kept.
                if (caps != null && caps.getSupportedWidths().getUpper() * caps.getSupportedHeights().getUpper() > width * height) {
                    width = caps.getSupportedWidths().getUpper();
                    height = caps.getSupportedHeights().getUpper();
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        return new VideoResolution(width, height);
    }

    private static boolean isHardware(MediaCodecInfo info) {
        // From API 29 the platform reports hardware acceleration directly. Before that, names
        // starting with the software prefixes "omx.google." or "c2.android.", or containing
        // ".sw.", count as software.
        if (Build.VERSION.SDK_INT >= 29) {
            return info.isHardwareAccelerated();
        }
        String name = info.getName().toLowerCase();
        return !name.startsWith("omx.google.") && !name.startsWith("c2.android.") && !name.contains(".sw.");
    }
}
