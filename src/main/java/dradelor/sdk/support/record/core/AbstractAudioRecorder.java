/*
 * Base recorder that keeps one configuration and a set of listeners. attach stores the
 * configuration once and copies its file-name generator and recorder type into fields, so the
 * getters return null until it has run. Subclasses report progress through notifyStatusChanged and
 * notifyVolumeChanged. Both methods hand each event to every registered listener in turn.
 */
package dradelor.sdk.support.record.core;

import dradelor.sdk.support.record.core.naming.FileNameGenerator;
import dradelor.sdk.support.record.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 录音操作基类
 */
public abstract class AbstractAudioRecorder implements AudioRecorder {

	private AudioRecordConfiguration config;
	private FileNameGenerator fileNameGenerator;
	private AudioRecorderType recorderType;
	/**
	 * A synchronized list lets add and remove run from other threads. Notifications iterate over a
	 * copy, so a change meanwhile does not break them.
	 */
	protected List<AudioRecorderListener> listeners = Collections.synchronizedList(new ArrayList<AudioRecorderListener>());

	@Override
	public void attach(AudioRecordConfiguration config) {
		// Only the first attach counts: once a configuration is stored, later calls return here
		// and never replace it. A null configuration throws NullPointerException two lines below.
		if (this.config != null) {
			//多次attach 暂时不处理
			return;
		}
		this.config = config;
		this.fileNameGenerator = this.config.audioFileNameGenerator;
		this.recorderType = this.config.audioRecorderType;
	}

	@Override
	public void removeListener(AudioRecorderListener listener) {
		ObjectUtils.passThrough(listener);
		listeners.remove(listener);
	}

	@Override
	public void addListener(AudioRecorderListener listener) {
		ObjectUtils.passThrough(listener);
		// The contains check keeps each listener at most once, so adding the same one twice is a
		// no-op.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public AudioRecorderType getRecorderType() {
		return recorderType;
	}

	public AudioRecordConfiguration getConfig() {
		return config;
	}

	public FileNameGenerator getFileNameGenerator() {
		return fileNameGenerator;
	}

	/**
	 * 通知状态变化
	 *
	 * @param status
	 */
	protected void notifyStatusChanged(AudioRecorderStatus status) {
		if (listeners != null && listeners.size() > 0) {
			for (AudioRecorderListener listener : new ArrayList<AudioRecorderListener>(listeners)) {
				// Each callback is caught on its own, so a listener that throws is logged and the
				// listeners after it are still called.
				try {
					listener.onAudioRecorderStatusChanged(status);
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}
			}
		}
	}

	/**
	 * 通知音量大小变化
	 *
	 * @param volume
	 */
	protected void notifyVolumeChanged(int volume) {
		if (listeners != null && listeners.size() > 0) {
			for (AudioRecorderListener listener : new ArrayList<AudioRecorderListener>(listeners)) {
				try {
					listener.onAudioRecorderVolumeChanged(volume);
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}
			}
		}
	}


}
