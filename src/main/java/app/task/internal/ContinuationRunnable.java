/*
 * Applies the owner's continuation to a finished task's result and settles the owner's result task
 * from what happens. A TaskExecutionException, a CancellationException or any other exception
 * settles that result task at once, as does a null next task. Otherwise the owner is registered as
 * success, failure and completion listener on the returned task, all on the shared listener
 * executor.
 */
package app.task.internal;

import java.util.concurrent.CancellationException;

public final class ContinuationRunnable implements Runnable {
	public final ContinuationTask owner;
	public final Task task;


	public ContinuationRunnable(ContinuationTask owner, Task task) {

		this.owner = owner;
		this.task = task;
	}

	@Override
	public final void run() {
		Task nextTask;

		try {
			nextTask = owner.continuation.then(task.getResult());
		} catch (TaskExecutionException e) {
			// Report the wrapped exception itself when there is one
			if (e.getCause() instanceof Exception) {
				owner.resultTask.setException((Exception) e.getCause());
			} else {
				owner.resultTask.setException(e);
			}

			return;
		} catch (CancellationException e) {
			// Cancellation marks the result task canceled instead of failing it.
			owner.resultTask.setCanceled();
			return;
		} catch (Exception e) {
			owner.resultTask.setException(e);
			return;
		}

		// A null next task cannot be chained, so it becomes a failure.
		if (nextTask == null) {
			owner.resultTask.setException(new NullPointerException("Continuation returned null"));
			return;
		}

		nextTask.addOnSuccessListener(TaskExecutors.listenerExecutor, owner);
		nextTask.addOnFailureListener(TaskExecutors.listenerExecutor, owner);
		nextTask.addOnCompleteListener(TaskExecutors.listenerExecutor, owner);
	}
}
