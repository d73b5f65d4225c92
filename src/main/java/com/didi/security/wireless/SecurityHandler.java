/*
 * Lazily created singleton that runs a background Looper thread and queues work on it. The post
 * methods first make sure the thread's Handler exists, waiting up to 500 ms, and silently drop the
 * work if it is still not ready. Messages with what 1 are requests that may be retried with
 * growing delays, and messages with what 2 start location updates. The constructor also hands the
 * context to SecurityUtils, whose helpers read it.
 */
package com.didi.security.wireless;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class SecurityHandler {
	private Handler handler;
	private SecurityInfo info;
	private Context context;
	private static SecurityHandler instance;
	/**
	 * Written by the looper thread and read by posting threads, so it is volatile; it becomes true
	 * only after the handler is assigned.
	 */
	private volatile boolean ready;
	private Object lock = new Object();

	/**
	 * Construct function
	 */
	private SecurityHandler(Context context) {
		this.context = context;
		SecurityUtils.context = context;
		this.ready = false;

		this.startThread();
	}

	public static SecurityHandler getInstance(Context context) {
		if (instance == null) {
			instance = new SecurityHandler(context);
		}

		return instance;
	}

	/**
	 * Get version of security lib
	 * @return current version
	 */
	public String getVersion() {
		return this.info.getVersion();
	}

	public void postMessage(SecurityMessage message, long delay) {
		if (this.ensureReady()) {
			// arg1 starts at 0 and counts how many times the request has been retried.
			handler.sendMessageDelayed(this.obtainMessage(1, 0, 0, message), delay);
		}
	}

	public void post(Runnable r) {
		this.postDelayed(r, 0L);
	}

	public void postDelayed(Runnable r, long delay) {
		if (this.ensureReady()) {
			handler.postDelayed(r, delay);
		}
	}

	/**
	 * 启动消息处理线程
	 */
	public void startThread() {
		if (!this.ready) {
			// Several threads may be started while ready is false; the check under the lock lets
			// only the first one create the handler, and the others return.
			new Thread() {
				@Override
				public void run() {
					synchronized (lock) {
						if (ready) {
							return;
						}

						// Looper.prepare must run before the Handler is made so that the Handler
						// binds to this thread's queue.
						Looper.prepare();

						handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								dispatchMessage(msg);
							}
						};

						ready = true;
						// Wakes the callers blocked in ensureReady once the handler can take
						// messages.
						lock.notifyAll();
					}

					Looper.loop();

					// Reached only after the looper quits; later posts then try to start a new
					// thread.
					synchronized (lock) {
						ready = false;
					}
				}
			}.start();
		}
	}

	private boolean ensureReady() {
		if (!this.ready) {
			this.startThread();

			synchronized (lock) {
				if (!this.ready) {
					try {
						// Waits at most 500 ms, so a caller is never blocked longer than that. If
						// the thread is still not ready, the result is false and the work is
						// dropped.
						lock.wait(500);
					} catch (InterruptedException e) {
					}
				}
			}
		}

		return this.ready;
	}
	
	private Message obtainMessage(int code, int retries, int value, Object obj) {
		return handler.obtainMessage(code, retries, value, obj);
	}
	
	private Message retryMessage(Message message) {
		// The copy keeps what, arg2 and obj, and raises arg1 by one to count the retry.
		return this.obtainMessage(message.what, message.arg1 + 1, message.arg2, message.obj);
	}

	private void dispatchMessage(Message message) {
		switch (message.what) {
		case 1: // request
			this.handleRequest(message);
			break;
		case 2: // start location updates
			SecurityUtils.startLocationUpdates();
			break;
		default:
			break;
		}
	}

	private void handleRequest(Message message) {
		// Requests are dropped while info is null or when the payload is not a SecurityMessage.
		if (this.info == null || message == null || message.obj == null || !(message.obj instanceof SecurityMessage)) {
			return;
		}

		SecurityMessage request = (SecurityMessage) message.obj;
		if (request.data == null) {
			// Data is built only once and stored on the request, so retries resend the same bytes.
			request.data = SecurityLib.a(context, info, request);
		}

		if (request.data != null && !this.info.verify(18, request.data)) {
			// retry with exponential backoff, at most 10 times and below one hour
			int retries = message.arg1;
			if (retries++ < 10) {
				// The delay in ms is 10 to the power of the new retry count: arg1 0 gives 10 ms
				// and arg1 5 gives 1,000,000 ms. From arg1 6 the delay reaches 10,000,000 ms,
				// which fails the one-hour check, and no retry is sent.
				long delay = (long) Math.pow(10, retries);
				if (delay < 1000 * 60 * 60) {
					handler.sendMessageDelayed(this.retryMessage(message), delay);
				}
			}
		}
	}
}
