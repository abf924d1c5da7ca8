/*
 * Event passed to listeners. The state is fixed when the object is made, while the recorder type
 * and file path are filled in later through setters and stay null until then.
 */
package dradelor.sdk.support.record.core;

public class AudioRecorderStatus {

	/**
	 * 录音机类型
	 */
	private AudioRecorderType recorderType;

	/**
	 * 录音文件
	 */
	private String recordFile;

	/**
	 * 状态
	 */
	private RecorderStatus status;

	public AudioRecorderStatus(RecorderStatus status) {
		this.status = status;
	}

	public String getRecordFile() {
		return recordFile;
	}

	/**
	 * 录音机类型
	 * @return
	 */
	public AudioRecorderType getRecorderType() {
		return recorderType;
	}

	public RecorderStatus getStatus() {
		return status;
	}

	public void setRecordFile(String recordFile) {
		this.recordFile = recordFile;
	}

	/**
	 * 录音机类型
	 */
	public void setRecorderType(AudioRecorderType recorderType) {
		this.recorderType = recorderType;
	}

	@Override
	public String toString() {
		return "AudioRecorderStatus{" +
				"audioRecorderType=" + recorderType +
				", audioRecoderFile='" + recordFile + '\'' +
				", status=" + status +
				'}';
	}
}
