package dradelor.sdk.support.record.assist;

/**
 * Order in which queued recorder tasks run: first in first out, or the newest first.
 */
public enum QueueOrder {
	FIFO,
	LIFO
}
