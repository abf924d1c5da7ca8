/*
 * Holds one cache task's parameters and state, all supplied at once through the constructor.
 * Afterwards only the priority can be changed, and every other field is read through a getter.
 */
package dradelor.sdk.support.video.cache.common;

/**
 * 缓存任务的参数与状态信息，由构造函数一次性传入，优先级可单独修改。
 */
public class CacheTaskInfo {

	private long contentLength;
	private long startOffset;
	private int segmentCount;
	private int bufferSize;
	private boolean prefetchEnabled;
	private int priority;
	private boolean completed;
	private int retryCount;
	private int maxRetries;
	private int connectTimeout;

	/**
	 * Arguments are stored as given with no range checks, so a negative startOffset or zero
	 * bufferSize is kept unchanged and callers must validate them first.
	 */
	public CacheTaskInfo(long contentLength, long startOffset, int segmentCount, int bufferSize,
						 boolean prefetchEnabled, int priority, boolean completed, int retryCount,
						 int maxRetries, int connectTimeout) {
		this.contentLength = contentLength;
		this.startOffset = startOffset;
		this.segmentCount = segmentCount;
		this.bufferSize = bufferSize;
		this.prefetchEnabled = prefetchEnabled;
		this.priority = priority;
		this.completed = completed;
		this.retryCount = retryCount;
		this.maxRetries = maxRetries;
		this.connectTimeout = connectTimeout;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public int getMaxRetries() {
		return maxRetries;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public long getContentLength() {
		return contentLength;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public long getStartOffset() {
		return startOffset;
	}

	public int getSegmentCount() {
		return segmentCount;
	}

	public boolean isPrefetchEnabled() {
		return prefetchEnabled;
	}

	/**
	 * This is the only mutator, so every other value keeps its constructor value for the life of
	 * the object.
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	public boolean isCompleted() {
		return completed;
	}
}
