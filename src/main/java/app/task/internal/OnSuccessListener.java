/*
 * Receives a task's result; Task calls it only after success, never on failure or cancellation.
 */
package app.task.internal;

public interface OnSuccessListener<TResult> {
	void onSuccess(TResult result);
}
