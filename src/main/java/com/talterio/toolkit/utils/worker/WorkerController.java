/*
 * Runs Worker tasks on a shared thread pool, one at a time per getId() key. submit() appends to
 * the key's queue, and dispatchNext() starts the head only when the key's running flag is clear.
 * When a worker ends, a release job on the pool clears the flag, waits 100 ms and dispatches the
 * key's next worker. A failed worker with retries left waits in a DelayQueue until a daemon retry
 * thread resubmits it to the tail of its key's queue. That thread exits when nothing runs, waits
 * or awaits retry, and submit() starts it again.
 */
package com.talterio.toolkit.utils.worker;

import android.annotation.SuppressLint;

import com.talterio.toolkit.utils.log.L;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressLint("DefaultLocale")
public class WorkerController {
  // --------------- 核心数据结构 ---------------
  /**
   * 队列：key-Task绑定
   */
  private final ConcurrentHashMap<String, LinkedBlockingQueue<Worker>> queues = new ConcurrentHashMap<>();
  /**
   * 重试队列
   */
  private final DelayQueue<RetryWrapper> retryQueue = new DelayQueue<>();
  /**
   * key-锁绑定
   */
  private final ConcurrentHashMap<String, Boolean> runningFlags = new ConcurrentHashMap<>();
  /**
   * 共享线程池
   */
  private final ExecutorService executor;
  /**
   * 全局锁
   */
  private final Object lock = new Object();
  /**
   * 重试线程
   */
  private Thread retryThread;
  /**
   * 开启状态：false-停止
   */
  private volatile boolean running = true;

  public WorkerController() {
    int coreCount = Runtime.getRuntime().availableProcessors();
    // At least two core threads; on an 8-core device corePoolSize is 8 and maximumPoolSize 16.
    int corePoolSize = Math.max(2, coreCount);
    int maximumPoolSize = corePoolSize * 2;
    executor = new ThreadPoolExecutor(
        corePoolSize,
        maximumPoolSize,
        60L, TimeUnit.SECONDS,
        new LinkedBlockingQueue<>(),
        Executors.defaultThreadFactory()
    );
  }

  /**
   * 提交重试任务
   */
  private void scheduleRetry(Worker task) {
    // The delay is measured from the moment of failure, not from the original submit.
    RetryWrapper retryWrapper = new RetryWrapper(task);
    retryQueue.offer(retryWrapper);
    ensureRetryThread();
  }

  /**
   * 按需启动重试处理线程（保证只有一个存在）
   */
  private void ensureRetryThread() {
    // 快速路径：线程已存在
    if (retryThread != null && retryThread.isAlive()) return;

    // Synchronizes on this rather than lock, so starting the thread never waits on dispatch.
    synchronized (this) {
      // 双重检查
      if (running && (retryThread == null || !retryThread.isAlive())) {
        // A stopped controller starts no new thread, so a submit after shutdown does not restart
        // retries.
        startRetryThread();
      }
    }
  }

  /**
   * 执行 Worker
   */
  private void dispatch(Worker command) {
    executor.submit(() -> runTask(command));
  }

  /**
   * 执行 Task 并处理结果
   */
  private void runTask(Worker task) {
    String key = task.getId();
    try {
      logDebug("worker start: " + key);
      task.execute();
      logDebug("worker end: " + key);
      onWorkerFinished(key, true);
    } catch (Throwable e) {
      logError("worker error: " + key, e);
      // The count is checked before it is raised. With getMaxRetryCount() of 3 the count goes 1,
      // 2, 3 and a fourth failure is final, so a worker executes at most four times.
      if (task.getCurrentRetryCount() < task.getMaxRetryCount()) {
        logDebug(String.format("worker:%s add to retry list，current retry count: %d/%d",
            key, task.getCurrentRetryCount() + 1, task.getMaxRetryCount()));
        task.incrementRetryCount();
        scheduleRetry(task);
      } else {
        logWarning(String.format("worker:%s already try max count %d，break",
            key, task.getMaxRetryCount()));
      }
      // The key is freed whether or not a retry was scheduled, so other queued workers of the same
      // key can run before the retry comes back.
      onWorkerFinished(key, false);
    }
  }

  /**
   * 释放 key
   */
  private void onKeyReleased(String key) {
    // The flag is cleared first so that dispatchNext below can start the next worker of this key.
    synchronized (lock) {
      runningFlags.put(key, false);
      try {
        // 稍作等待后分发下一个任务
        Thread.sleep(100);
        dispatchNext(key);
      } catch (InterruptedException e) {
        // If the pool thread is interrupted, for example by executor.shutdownNow(), the next
        // worker is not dispatched and the interrupt status is kept.
        Thread.currentThread().interrupt();
      }
    }
  }

  /**
   * 重试循环
   */
  private void retryLoop() {
    // A later submit() or scheduleRetry() starts a fresh thread after this one exits.
    while (running && !isIdle()) {
      try {
        // 阻塞等待，直到有任务到期或超时
        RetryWrapper wrapper = retryQueue.poll(1, TimeUnit.SECONDS);
        if (wrapper != null) {
          Worker task = wrapper.getTask();
          logDebug(String.format("retry %s，count: %d/%d", task.getId(),
              task.getCurrentRetryCount(), task.getMaxRetryCount()));
          // 重新提交到对应的任务队列
          resubmitRetry(task);
        }
      } catch (InterruptedException e) {
        // 中断是正常关闭信号，不视为错误
        if (!isIdle()) {
          // shutdown() and shutdownNow() clear running before interrupting, so the while check
          // then ends the loop.
          Thread.currentThread().interrupt(); // 恢复中断状态
        } else {
          break; // 空闲则退出
        }
      } catch (Exception e) {
        logError("retry thread error", e);
      }
    }
    logDebug("retry thread exit");
  }

  private void logDebug(String tag) {
    L.logD("WorkerController " + tag);
  }

  private void logWarning(String tag) {
    logError(tag, null);
  }

  private void logError(String tag, Throwable t) {
    L.logE("WorkerController " + tag, t);
  }

  private void onWorkerFinished(String key, boolean isSuccess) {
    try {
      // Releasing through the pool keeps the 100 ms pause and the next dispatch off the finished
      // worker's own run.
      executor.submit(() -> onKeyReleased(key));
    } catch (RejectedExecutionException e) {
      // The pool is closed: free the key here without dispatching another worker.
      runningFlags.put(key, false);
    }
  }

  /**
   * 分发下个任务
   */
  private void dispatchNext(String key) {
    synchronized (lock) {
      // 检查是否已有正在运行的Command
      Boolean running = runningFlags.get(key);
      // A busy key leaves its next worker queued; that key's release job dispatches it later.
      if (running != null && running) {
        return;
      }
      // 获取队列
      LinkedBlockingQueue<Worker> queue = queues.get(key);
      if (queue == null || queue.isEmpty()) {
        return;
      }
      // 标记为正在运行
      runningFlags.put(key, true);
      // 获取并执行队列中的command
      Worker command = queue.poll();
      if (command == null) {
        runningFlags.put(key, false);
        return;
      }
      try {
        dispatch(command);
      } catch (RejectedExecutionException e) {
        // Frees the key if the pool refuses the job, for example after shutdown, then passes the
        // exception to the caller.
        runningFlags.put(key, false);
        throw e;
      }
    }
  }

  /**
   * 重新提交任务（用于重试）
   */
  private void resubmitRetry(Worker task) {
    // 重试任务需要重新加入正常队列
    submit(task);
  }

  /**
   * 检查是否空闲（无运行任务、无排队任务、无待重试任务）
   */
  private boolean isIdle() {
    // Flags and queues are read under lock, so a dispatch cannot move a worker between them in the
    // middle of the check.
    synchronized (lock) {
      for (Boolean running : runningFlags.values()) {
        if (running != null && running) return false;
      }

      for (LinkedBlockingQueue<Worker> queue : queues.values()) {
        if (queue != null && !queue.isEmpty()) return false;
      }
    }
    // Read after the flags: a failed worker's retry is queued before its key's flag clears, so a
    // cleared flag is never seen with its retry still to come.
    return retryQueue.isEmpty();
  }

  /**
   * 初始化单线程处理延迟任务
   */
  private void startRetryThread() {
    retryThread = new Thread(this::retryLoop, "Retry-Checker-Thread");
    retryThread.setDaemon(true);
    retryThread.start();
  }

  /**
   * 等待所有任务完成
   *
   * @param timeout 超时时间
   * @param unit    时间单位
   * @throws InterruptedException 如果等待过程中被中断或超时
   */
  public void awaitTermination(long timeout, TimeUnit unit)
      throws InterruptedException {
    // A timeout of 2 SECONDS sets a deadline 2000 ms ahead, checked about every 100 ms. A timeout
    // of 0 or less skips the loop and throws at once, even when nothing is active.
    long endTime = System.currentTimeMillis() + unit.toMillis(timeout);

    while (System.currentTimeMillis() < endTime) {
      if (!hasActiveTasks()) {
        return;
      }
      Thread.sleep(100);
    }

    // Running out of time is reported by throwing InterruptedException, not by a return value.
    throw new InterruptedException("timeout after " + unit.toMillis(timeout));
  }

  /**
   * 获取当前队列（key）的数量
   */
  public int getQueueCount() {
    // Counts keys, not tasks; a key whose queue has drained still counts until shutdown.
    return queues.size();
  }

  /**
   * 获取重试队列中的任务数量
   */
  public int getRetryTaskCount() {
    return retryQueue.size();
  }

  /**
   * 获取控制器状态快照
   */
  public ControllerStatus getStatus() {
    int totalRunning = 0;
    int totalQueued = 0;
    // Running and queued counts are read together under lock, but the retry size and running flag
    // are read afterwards, so the four values are not one atomic snapshot.
    synchronized (lock) {
      // 统计正在执行的任务
      for (Boolean running : runningFlags.values()) {
        if (running != null && running) {
          totalRunning++;
        }
      }
      // 统计队列中的任务
      for (LinkedBlockingQueue<Worker> queue : queues.values()) {
        if (queue != null) {
          totalQueued += queue.size();
        }
      }
    }
    return new ControllerStatus(
        running,
        totalRunning,
        totalQueued,
        retryQueue.size()
    );
  }

  /**
   * 获取总任务数（排队、执行中与待重试的任务总数）
   */
  public int getTotalTaskCount() {
    int total = 0;
    synchronized (lock) {
      for (LinkedBlockingQueue<Worker> queue : queues.values()) {
        if (queue != null) {
          total += queue.size();
        }
      }
      // 加上正在执行的任务
      for (Boolean running : runningFlags.values()) {
        if (running != null && running) {
          total++;
        }
      }
    }
    total += retryQueue.size();
    return total;
  }

  /**
   * 检查是否有活动任务
   */
  public boolean hasActiveTasks() {
    synchronized (lock) {
      // 检查是否有正在执行的任务
      for (Boolean running : runningFlags.values()) {
        if (running != null && running) {
          return true;
        }
      }
      // 检查是否有排队中的任务
      for (LinkedBlockingQueue<Worker> queue : queues.values()) {
        if (queue != null && !queue.isEmpty()) {
          return true;
        }
      }
    }
    // 检查重试队列
    return !retryQueue.isEmpty();
  }

  /**
   * 关闭：停止重试线程，等待线程池中的任务完成（最多10秒），然后清理所有队列
   */
  public void shutdown() {
    // running goes false first, so neither the retry loop nor ensureRetryThread starts more work.
    // Then the retry thread is woken and joined for up to 5 seconds before the pool stops.
    logDebug("TaskController shutdown...");
    // 设置停止标志
    running = false;
    // 中断重试线程（如果它在sleep或等待）
    if (retryThread != null) {
      retryThread.interrupt();
      try {
        // 等待重试线程自然结束（最多5秒）
        retryThread.join(5000);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    // 关闭线程池，不再接受新任务，但等待现有任务完成
    executor.shutdown();
    try {
      // 等待线程池中的任务完成（最多10秒）
      if (!executor.awaitTermination(10, TimeUnit.SECONDS)) {
        // 如果超时，则强制关闭
        executor.shutdownNow();
        logWarning("task threadpool exit");
      }
    } catch (InterruptedException e) {
      // 被中断，强制关闭
      executor.shutdownNow();
      Thread.currentThread().interrupt();
    }
    // 清理队列
    retryQueue.clear();
    queues.clear();
    runningFlags.clear();
    logDebug("TaskController shutdown");
  }

  /**
   * 关闭控制器，停止所有任务
   */
  public void shutdownNow() {
    logDebug("TaskController shutdownNow...");
    running = false;

    if (retryThread != null) {
      retryThread.interrupt();
    }

    // Interrupts running workers and drops pool jobs not yet started; unlike shutdown(), it does
    // not wait for the retry thread.
    executor.shutdownNow();
    retryQueue.clear();
    queues.clear();
    runningFlags.clear();
    logDebug("TaskController shutdownNow");
  }

  /**
   * 提交任务
   */
  public void submit(Worker task) {
    if (task == null) {
      throw new IllegalArgumentException("Worker cannot be null");
    }

    String key = task.getId();
    // get followed by putIfAbsent means two threads adding the first worker for a new key both
    // offer to the same queue.
    LinkedBlockingQueue<Worker> queue = queues.get(key);
    if (queue == null) {
      queue = new LinkedBlockingQueue<>();
      LinkedBlockingQueue<Worker> old = queues.putIfAbsent(key, queue);
      if (old != null) queue = old;
    }
    queue.offer(task);

    // Restarts the retry thread if it has exited, so a later failure of this worker can still be
    // retried.
    ensureRetryThread();
    // Starts the worker now only if no worker of this key is running; otherwise it waits for that
    // key's release job.
    dispatchNext(key);
  }

  /**
   * 控制器状态快照
   */
  public static class ControllerStatus {
    public final boolean isRunning;             // 是否运行中
    public final int executingTaskCount;        // 正在执行的任务数
    public final int queuedTaskCount;           // 队列中的任务数
    public final int retryTaskCount;            // 重试队列中的任务数

    public ControllerStatus(boolean isRunning,
                            int executingTaskCount,
                            int queuedTaskCount,
                            int retryTaskCount) {
      this.isRunning = isRunning;
      this.executingTaskCount = executingTaskCount;
      this.queuedTaskCount = queuedTaskCount;
      this.retryTaskCount = retryTaskCount;
    }

    @Override
    public String toString() {
      return String.format("ControllerStatus{运行中=%s, 执行中任务=%d, 排队任务=%d, 重试任务=%d}",
          isRunning, executingTaskCount, queuedTaskCount, retryTaskCount);
    }
  }
}
