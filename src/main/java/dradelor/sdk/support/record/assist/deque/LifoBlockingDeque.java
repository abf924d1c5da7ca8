package dradelor.sdk.support.record.assist.deque;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * A blocking deque that queues at its head, so the element added last is taken first.
 */
public class LifoBlockingDeque<T> extends LinkedBlockingDeque<T> {

	@Override
	public boolean offer(T t) {
		return offerFirst(t);
	}

	@Override
	public boolean offer(T t, long timeout, TimeUnit unit) throws InterruptedException {
		return offerFirst(t, timeout, unit);
	}

	@Override
	public void put(T t) throws InterruptedException {
		putFirst(t);
	}

	@Override
	public boolean add(T t) {
		addFirst(t);
		return true;
	}
}
