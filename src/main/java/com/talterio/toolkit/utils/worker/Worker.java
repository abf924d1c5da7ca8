package com.talterio.toolkit.utils.worker;

/**
 * A worker runs in the queue for its id; workers with the same id run one at a time, in order.
 */
public interface Worker {
  /**
   * @return 分组唯一标识
   */
  String getId();

  /**
   * worker内容实现
   *
   * @throws Throwable
   */
  void execute() throws Throwable;

  /**
   * @return 当前重试次数
   */
  int getCurrentRetryCount();

  /**
   * @return 最大重试次数
   */
  int getMaxRetryCount();

  /**
   * @return 重试间隔（毫秒）
   */
  long getRetryInterval();

  /**
   * 当一个worker异常失败且未达到最大重试次数时，会调用这个方法，将重试次数+1
   */
  void incrementRetryCount();
}
