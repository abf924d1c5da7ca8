package com.huawei.hisight.hisight.media;

/**
 * 编解码器变化通知回调用
 */
public interface MediaCallback {
    /**
     * 编解码器开始
     */
    void notifyStart();

    /**
     * 状态改变通知
     *
     * @param state int 状态
     */
    void notifyStatus(int state);

    /**
     * 解码器分辨率通知
     *
     * @param width  int 视频宽度
     * @param height int 视频高度
     */
    void notifySize(int width, int height);

    /**
     * 帧信息通知(仅编码)
     *
     * @param time int 处理时间
     * @param size int 编码bitStream长度
     * @param flag int 视频帧标志
     */
    void notifyFrameInfo(int time, int size, int flag);

    /**
     * 碎片信息通知(仅编码)
     *
     * @param time         int 处理时间
     * @param size         int 编码bitStream长度
     * @param sliceNum     int 碎片总数
     * @param sliceIndex   int 碎片下标
     * @param isCompressed boolean 是否为压缩帧
     */
    void notifySliceInfo(int time, int size, int sliceNum, int sliceIndex, boolean isCompressed);

    /**
     * 解码器错误通知
     *
     * @param messageType    int 错误类型
     * @param messageContent String 错误详情
     */
    void notifyError(int messageType, String messageContent);

    /**
     * 解码器消息
     *
     * @param message String 字符串消息
     */
    void notifyMessage(String message);

    /**
     * 视频数据回调
     *
     * @param bitStream byte[] 编码bitStream或者解码YUV
     */
    void onPayload(byte[] bitStream);

    /**
     * 返回帧索引数据
     *
     * @param sliceIdxes 帧索引数据
     */
    void onIntArray(int[] sliceIdxes);

    /**
     * 编解码器停止
     */
    void notifyStop();

    /**
     * 编解码器改变分辨率
     *
     * @param width  int 视频宽度
     * @param height int 视频高度
     */
    void notifyResize(int width, int height);

    /**
     * 编解码器暂停
     */
    void notifyPause();

    /**
     * 编解码器销毁
     */
    void notifyRelease();

    /**
     * 网络质量变化通知
     *
     * @param quality int 接收端网络质量
     */
    default void onNetworkQualityChanged(int quality) {
    }
}
