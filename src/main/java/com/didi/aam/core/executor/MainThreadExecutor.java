/*
 * Queues each task on a Handler bound to the main Looper, so it runs later on the main thread even
 * when posted from it.
 */
package com.didi.aam.core.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * 主线程的任务执行
 */
public class MainThreadExecutor implements Executor {
   private Handler handler;

  public MainThreadExecutor() {
    this.handler = new Handler(Looper.getMainLooper());
  }

  @Override
  public void execute(Runnable run) {
    handler.post(run);
  }

}
