/*
 * Single-method callback that is handed a Task typed by its result.
 */
package app.task.internal;

public interface TaskListener<TResult> {
	void onComplete(Task<TResult> task);
}
