package dradelor.sdk.support.record.core;

/**
 * 录音机类型: the format a recorder writes, with the file suffix that goes with it.
 */
public enum AudioRecorderType {

	AUDIO_RECORDER_TYPE_MP3(".mp3");

	private final String suffix;

	AudioRecorderType(String suffix) {
		this.suffix = suffix;
	}

	public String getSuffix() {
		return suffix;
	}
}
