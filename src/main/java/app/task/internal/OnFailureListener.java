/*
 * Receives a task's exception; Task calls it only when the task failed.
 */
package app.task.internal;

public interface OnFailureListener {
	void onFailure(Exception e);
}
