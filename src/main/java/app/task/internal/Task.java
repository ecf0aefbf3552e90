/*
 * setResult, setException and setCanceled all go through complete, which records the outcome under
 * the task's lock and then, outside it, runs every listener queued while the task was pending. A
 * listener added after completion is handed to its executor at once. Each add method wraps its
 * listener in a Runnable that checks the outcome only when it runs, so a success listener stays
 * silent on failure or cancellation and a failure listener stays silent on success or
 * cancellation.
 */
package app.task.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/**
 * The outcome of an asynchronous operation: a result, an exception or cancellation, set once.
 * Each listener runs on its executor when the task completes, or at once when it already has.
 */
public class Task<TResult> {
	/**
	 * Each entry submits a wrapped listener to the executor given when it was added; complete
	 * empties the list once.
	 */
	private final List<Runnable> pending = new ArrayList<>();
	private boolean complete;
	private boolean canceled;
	private TResult result;
	private Exception exception;

	/**
	 * Throws CancellationException for a canceled task and TaskExecutionException wrapping the
	 * exception of a failed one.
	 */
	public synchronized TResult getResult() {
		if (canceled) {
			throw new CancellationException();
		}
		if (exception != null) {
			throw new TaskExecutionException(exception);
		}
		return result;
	}

	public synchronized boolean isSuccessful() {
		return complete && !canceled && exception == null;
	}

	public synchronized Exception getException() {
		return exception;
	}

	public void setResult(TResult result) {
		complete(result, null, false);
	}

	public void setException(Exception exception) {
		complete(null, exception, false);
	}

	public void setCanceled() {
		complete(null, null, true);
	}

	public Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener) {
		return addListener(executor, () -> {
			if (isSuccessful()) {
				listener.onSuccess(result);
			}
		});
	}

	public Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
		return addListener(executor, () -> {
			if (getException() != null) {
				listener.onFailure(exception);
			}
		});
	}

	public Task<TResult> addOnCompleteListener(Executor executor, TaskListener<TResult> listener) {
		return addListener(executor, () -> listener.onComplete(this));
	}

	private Task<TResult> addListener(Executor executor, Runnable listener) {
		synchronized (this) {
			if (!complete) {
				pending.add(() -> executor.execute(listener));
				return this;
			}
		}
		// The task is already complete, so the listener is submitted now, without holding the
		// lock.
		executor.execute(listener);
		return this;
	}

	private void complete(TResult result, Exception exception, boolean canceled) {
		List<Runnable> listeners;
		synchronized (this) {
			if (complete) {
				// A second completion of any kind throws, and the first outcome stays.
				throw new IllegalStateException("Task is already complete");
			}
			complete = true;
			this.result = result;
			this.exception = exception;
			this.canceled = canceled;
			listeners = new ArrayList<>(pending);
			pending.clear();
		}
		for (Runnable listener : listeners) {
			listener.run();
		}
	}
}
