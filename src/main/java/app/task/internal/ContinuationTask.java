package app.task.internal;

/**
 * Completes resultTask with the outcome of the task that the continuation returns:
 * ContinuationRunnable runs the continuation and adds this as the returned task's three listeners.
 */
public class ContinuationTask<TResult, TContinuationResult> implements OnSuccessListener<TContinuationResult>, OnFailureListener, TaskListener<TContinuationResult> {
	public interface Continuation<TResult, TContinuationResult> {
		Task<TContinuationResult> then(TResult result) throws Exception;
	}

	public final Continuation<TResult, TContinuationResult> continuation;
	public final Task<TContinuationResult> resultTask = new Task<>();

	public ContinuationTask(Continuation<TResult, TContinuationResult> continuation) {
		this.continuation = continuation;
	}

	@Override
	public void onSuccess(TContinuationResult result) {
		resultTask.setResult(result);
	}

	@Override
	public void onFailure(Exception e) {
		resultTask.setException(e);
	}

	@Override
	public void onComplete(Task<TContinuationResult> task) {
		// Success and failure arrive through the other two listeners; only cancellation is left.
		if (!task.isSuccessful() && task.getException() == null) {
			resultTask.setCanceled();
		}
	}
}
