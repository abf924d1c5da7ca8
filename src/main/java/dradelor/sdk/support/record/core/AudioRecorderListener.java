package dradelor.sdk.support.record.core;

/**
 * 录音回调接口
 */
public interface AudioRecorderListener {
	/**
	 * 音频状态变化
	 */
	void onAudioRecorderStatusChanged(AudioRecorderStatus status);

	/**
	 * 音频音量值变化
	 * @param volume
	 */
	void onAudioRecorderVolumeChanged(int volume);
}
