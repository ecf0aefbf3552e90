package app.task.internal;

/**
 * Thrown by Task.getResult for a failed task; its cause is the task's exception.
 */
public class TaskExecutionException extends RuntimeException {
	public TaskExecutionException(Throwable cause) {
		super(cause);
	}
}
