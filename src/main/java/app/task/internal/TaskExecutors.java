/*
 * Provides an executor that posts each runnable to the main looper, creating a new Handler on
 * every call.
 */
package app.task.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class TaskExecutors {
	/**
	 * Posts listeners to the main thread.
	 */
	public static final Executor listenerExecutor = runnable -> new Handler(Looper.getMainLooper()).post(runnable);

	private TaskExecutors() {
	}
}
