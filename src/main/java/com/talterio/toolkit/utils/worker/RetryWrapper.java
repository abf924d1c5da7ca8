/*
 * Wraps a Worker for a DelayQueue. The retry moment is fixed at construction as now plus the retry
 * interval, getDelay counts down to it, and compareTo puts the earliest retry first.
 */
package com.talterio.toolkit.utils.worker;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

final class RetryWrapper implements Delayed {
  private final Worker task;
  private final long retryTime;

  public RetryWrapper(Worker task) {
    this.task = task;
    this.retryTime = System.currentTimeMillis() +
        task.getRetryInterval();
  }

  @Override
  public long getDelay(TimeUnit unit) {
    long diff = retryTime - System.currentTimeMillis();
    // Overdue wrappers report 0; a 2000 ms interval read in SECONDS after 500 ms gives 1, because
    // convert truncates.
    diff = Math.max(0, diff);
    return unit.convert(diff, TimeUnit.MILLISECONDS);
  }

  @Override
  public int compareTo(Delayed o) {
    if (o instanceof RetryWrapper) {
      RetryWrapper other = (RetryWrapper) o;
      return Long.compare(this.retryTime, other.retryTime);
    }
    return 0;
  }

  public Worker getTask() {
    return task;
  }

  public long getNextRetryTime() {
    return retryTime;
  }
}
