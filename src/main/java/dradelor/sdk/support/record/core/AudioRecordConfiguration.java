/*
 * Immutable recording settings built by Builder. The builder marks unset values with -1 or null,
 * and build() swaps in defaults before the constructor copies every field. The result is 16 kHz
 * mono 16-bit PCM from the microphone, a fixed thread pool, an "audio" cache folder, the default
 * name generator and the MP3 recorder type. Setters return the builder so calls can be chained
 * before build().
 */
package dradelor.sdk.support.record.core;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaRecorder;

import dradelor.sdk.support.record.assist.QueueOrder;
import dradelor.sdk.support.record.core.naming.FileNameGenerator;

import java.io.File;
import java.util.concurrent.Executor;

/**
 * 录音配置
 *
 */
public final class AudioRecordConfiguration {

	//==========system
	private Context context;

	//===========record
	public final AudioRecorderType audioRecorderType;
	public final int audioSource;
	public final int sampleRateInHz;
	public final int channelConfig;
	public final int audioFormat;
	public final Executor taskExecutor;
	public final File audioCacheDir;
	public final FileNameGenerator audioFileNameGenerator;

	/**
	 * Copies the builder's fields as they are. Defaults are applied only in build(), so a builder
	 * that was never built yields -1 values and null references here.
	 */
	public AudioRecordConfiguration(Builder builder) {
		this.context = builder.context;
		this.audioSource = builder.audioSource;
		this.sampleRateInHz = builder.sampleRateInHz;
		this.channelConfig = builder.channelConfig;
		this.audioFormat = builder.audioFormat;
		this.taskExecutor = builder.taskExecutor;
		this.audioCacheDir = builder.audioCacheDir;
		this.audioFileNameGenerator = builder.fileNameGenerator;
		this.audioRecorderType = builder.recorderType;
	}

	@Override
	public String toString() {
		return "AudioRecordConfiguration{" +
				"context=" + context +
				", audioSource=" + audioSource +
				", sampleRateInHz=" + sampleRateInHz +
				", channelConfig=" + channelConfig +
				", audioFormat=" + audioFormat +
				", taskExecutor=" + taskExecutor +
				", audioCacheDir=" + audioCacheDir +
				", audioFileNameGenerator=" + audioFileNameGenerator +
				", audioRecorderType=" + audioRecorderType +
				'}';
	}

	public static class Builder {

		/**
		 * The pool size, priority and queue order are read only by build(), and only when no
		 * executor has been set. With these defaults that means 3 threads at Thread priority 3,
		 * taking tasks in FIFO order.
		 */
		private static final int DEFAULT_THREAD_POOL_SIZE = 3;
		private static final int DEFAULT_THREAD_PRIORITY = 3;
		public final static QueueOrder DEFAULT_QUEUE_ORDER = QueueOrder.FIFO;

		private final Context context;

		// ====== pool ======
		private int poolSize = DEFAULT_THREAD_POOL_SIZE;
		private int threadPriority = DEFAULT_THREAD_PRIORITY;
		private QueueOrder queueOrder = DEFAULT_QUEUE_ORDER;

		// ======= record ========
		private int audioSource = -1;
		private int sampleRateInHz = -1;
		private int channelConfig = -1;
		private int audioFormat = -1;

		// ======= record ========
		private Executor taskExecutor = null;
		private File audioCacheDir = null;
		private FileNameGenerator fileNameGenerator;
		private AudioRecorderType recorderType;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * build() writes the defaults back into the builder's own fields. A second build() on the
		 * same builder therefore reuses the same executor and generator. For example, new
		 * Builder(ctx).setSampleRateInHz(44100).build() gives MIC, 44100 Hz, CHANNEL_IN_MONO and
		 * ENCODING_PCM_16BIT.
		 */
		public AudioRecordConfiguration build() {
			if (audioSource == -1) {
				audioSource = MediaRecorder.AudioSource.MIC;
			}
			if (sampleRateInHz == -1) {
				sampleRateInHz = 16000;
			}
			if (channelConfig == -1) {
				channelConfig = AudioFormat.CHANNEL_IN_MONO;
			}
			if (audioFormat == -1) {
				audioFormat = AudioFormat.ENCODING_PCM_16BIT;
			}
			if (taskExecutor == null) {
				// This creates a new pool with its own threads each time a builder builds without
				// an executor.
				taskExecutor = AudioRecorderUtils.createExecutor(poolSize, threadPriority, queueOrder);
			}
			if (audioCacheDir == null) {
				audioCacheDir = AudioRecorderUtils.getAudioCacheDir(context);
			}
			if (fileNameGenerator == null) {
				fileNameGenerator = AudioRecorderUtils.createFileNameGenerator();
			}
			if (recorderType == null) {
				recorderType = AudioRecorderType.AUDIO_RECORDER_TYPE_MP3;
			}
			return new AudioRecordConfiguration(this);
		}

		/**
		 * 录音缓存目录
		 *
		 * @param audioCacheDir
		 * @return
		 */
		public Builder setAudioCacheDir(File audioCacheDir) {
			// A null directory selects the "audio" folder under the app cache in build().
			this.audioCacheDir = audioCacheDir;
			return this;
		}

		/**
		 * 录音数据格式
		 *
		 * @param audioFormat see class AudioFormat
		 * @return
		 */
		public Builder setAudioFormat(int audioFormat) {
			this.audioFormat = audioFormat;
			return this;
		}

		/**
		 * 录音来源
		 *
		 * @param audioSource see class MediaRecorder.AudioSource
		 * @return
		 */
		public Builder setAudioSource(int audioSource) {
			// Pass a MediaRecorder.AudioSource constant; -1 selects MIC.
			this.audioSource = audioSource;
			return this;
		}

		/**
		 * 声道
		 *
		 * @param channelConfig see AudioFormat.CHANNEL_IN_MONO
		 *                      see AudioFormat.CHANNEL_IN_STEREO
		 * @return
		 */
		public Builder setChannelConfig(int channelConfig) {
			this.channelConfig = channelConfig;
			return this;
		}

		/**
		 * 采样率
		 *
		 * @param sampleRateInHz
		 * @return
		 */
		public Builder setSampleRateInHz(int sampleRateInHz) {
			this.sampleRateInHz = sampleRateInHz;
			return this;
		}

	}
}
