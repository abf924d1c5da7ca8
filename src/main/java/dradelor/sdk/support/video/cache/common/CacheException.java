/*
 * Checked exception for cache operations that keeps the message passed to its constructors in its
 * own field as well as in the superclass.
 */
package dradelor.sdk.support.video.cache.common;

/**
 * 缓存操作相关的异常。
 */
public class CacheException extends Exception {

	private String errorMessage;

	public CacheException(String message) {
		super(message);
		errorMessage = message;
	}

	public CacheException(String message, Throwable cause) {
		super(message, cause);
		errorMessage = message;
	}

	public CacheException(Throwable cause) {
		super(cause);
	}
}
