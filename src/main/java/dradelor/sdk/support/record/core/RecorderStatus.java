/*
 * States a recorder reports to listeners inside AudioRecorderStatus. They run from not initialised
 * through ready, started and stopping, to three endings: cancelled, succeeded or failed.
 */
package dradelor.sdk.support.record.core;

public enum RecorderStatus {

	/**
	 * 录音机未初始化
	 */
	AUDIO_RECORDER_STATUS_NOT_INIT,

	/**
	 * 准备录音
	 */
	AUDIO_RECORDER_STATUS_READY,

	/**
	 * 录音开始
	 */
	AUDIO_RECORDER_STATUS_START,

	/**
	 * 录音结束中
	 */
	AUDIO_RECORDER_STATUS_STOP,

	/**
	 * 录音手动取消
	 */
	AUDIO_RECORDER_STATUS_CANCEL,

	/**
	 * 录音结束成功
	 */
	AUDIO_RECORDER_STATUS_SUCCESS,

	/**
	 * 录音结束错误
	 */
	AUDIO_RECORDER_STATUS_ERROR
}
