/*
 * Factories for the defaults that AudioRecordConfiguration.Builder falls back on: the cache
 * folder, a fixed-size worker pool with named threads, and the default file-name generator.
 */
package dradelor.sdk.support.record.core;

import android.content.Context;

import dradelor.sdk.support.record.assist.QueueOrder;
import dradelor.sdk.support.record.assist.deque.LifoBlockingDeque;
import dradelor.sdk.support.record.core.naming.DefaultFileNameGenerator;
import dradelor.sdk.support.record.core.naming.FileNameGenerator;
import dradelor.sdk.support.record.utils.CacheDirUtils;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 音频录音相关辅助
 *
 */
public class AudioRecorderUtils {

	public static File getAudioCacheDir(Context context) {
		File file = CacheDirUtils.getCacheDir(context, false);
		File audio = new File(file, "audio");
		// mkdir creates only the last folder level. If "audio" is missing and cannot be made, the
		// cache root itself is returned instead.
		return audio.exists() || audio.mkdir() ? audio :file;
	}

	public static Executor createExecutor(int threadPoolSize, int threadPriority, QueueOrder tasksProcessingType) {
		boolean lifo = tasksProcessingType == QueueOrder.LIFO;
		BlockingQueue<Runnable> taskQueue = lifo ? new LifoBlockingDeque<Runnable>() : new LinkedBlockingQueue<Runnable>();
		// Core and maximum size are equal, so the pool stays fixed and the zero keep-alive has no
		// effect on core threads. With FIFO order the LinkedBlockingQueue has no capacity limit,
		// so extra tasks wait rather than being rejected.
		return new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 0L, TimeUnit.MILLISECONDS, taskQueue, createThreadFactory(threadPriority, "audio-pool-"));
	}

	public static FileNameGenerator createFileNameGenerator() {
		return new DefaultFileNameGenerator();
	}

	private static ThreadFactory createThreadFactory(int threadPriority, String threadNamePrefix) {
		return new AudioRecorderUtils.NamedThreadFactory(threadPriority, threadNamePrefix);
	}


	private static class NamedThreadFactory implements ThreadFactory {
		/**
		 * The static counter gives each factory its own number, so thread names differ across
		 * pools. The first pool's threads are named audio-pool-1-thread-1, audio-pool-1-thread-2,
		 * and so on.
		 */
		private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
		private final int threadPriority;
		private final ThreadGroup group;
		private final AtomicInteger threadNumber = new AtomicInteger(1);
		private final String namePrefix;

		NamedThreadFactory(int threadPriority, String threadNamePrefix) {
			this.threadPriority = threadPriority;
			group = Thread.currentThread().getThreadGroup();
			namePrefix = threadNamePrefix + POOL_NUMBER.getAndIncrement() + "-thread-";
		}

		@Override
		public Thread newThread(Runnable runnable) {
			// A stack size of 0 asks for the platform default.
			Thread thread = new Thread(group, runnable, namePrefix + threadNumber.getAndIncrement(), 0);
			// New threads inherit daemon status from the creating thread, so this forces pool
			// threads to be non-daemon.
			if (thread.isDaemon())
				thread.setDaemon(false);
			thread.setPriority(threadPriority);
			return thread;
		}
	}

}
