package dradelor.sdk.support.record.core;

/**
 * 录音时提供的api
 */
public interface AudioRecorder {

	/**
	 * 录音机初始化
	 *
	 * @param configuration
	 */
	void attach(AudioRecordConfiguration configuration);

	/**
	 * 移除监听
	 *
	 * @param listener
	 */
	void removeListener(AudioRecorderListener listener);

	/**
	 * 添加监听
	 *
	 * @param listener
	 */
	void addListener(AudioRecorderListener listener);

	/**
	 * 是否正在录音
	 *
	 * @return
	 */
	boolean isRecording();

	/**
	 * 开始录音
	 */
	void start();

	/**
	 * 结束录音
	 */
	void stop();

	/**
	 * 取消录音
	 */
	void cancel();

	/**
	 * 释放资源
	 */
	void release();
}
