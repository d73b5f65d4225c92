/*
 * Runs tasks on a thread pool with three core threads, five at most and a 10-second keep-alive.
 */
package com.didi.aam.core.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 后台线程池的执行
 */
public class BackgroundExecutor implements Executor {

  private final BlockingQueue<Runnable> taskQueue;

  private final ThreadFactory threadFactory;

  private final ThreadPoolExecutor  threadPool;
  private static final TimeUnit timeUnit = TimeUnit.SECONDS;


  public BackgroundExecutor() {
    this.taskQueue = new LinkedBlockingQueue<>();
    this.threadFactory = new NamedThreadFactory();
    // Because the queue is unbounded, tasks beyond three wait in it and the pool runs at most
    // three threads.
    this.threadPool = new ThreadPoolExecutor(
        3,
        5,
        10L,
        timeUnit,
        this.taskQueue,
        this.threadFactory);
  }

  @Override
  public void execute(Runnable run) {
    // A null task is rejected here with IllegalArgumentException before it reaches the pool.
    if (run == null) {
      throw new IllegalArgumentException("Runnable to execute cannot be null");
    }

    this.threadPool.execute(run);
  }

  private static class NamedThreadFactory implements ThreadFactory {
    private int threadCount = 0;

    @Override
    public Thread newThread(Runnable r) {
      // Each pool thread is a plain Thread named "android_" followed by threadCount.
      return new Thread(r, "android_" + this.threadCount);
    }
  }
}
