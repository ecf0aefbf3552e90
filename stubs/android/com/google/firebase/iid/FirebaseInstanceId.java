// A plain stand-in for Firebase Instance ID (firebase-iid), which does not run under Robolectric:
// its token is a random UUID made on this device and kept for the process.
package com.google.firebase.iid;

import app.task.internal.Task;

import java.util.UUID;

public final class FirebaseInstanceId {
	private static final FirebaseInstanceId instance = new FirebaseInstanceId();

	private final String token = UUID.randomUUID().toString();

	private FirebaseInstanceId() {
	}

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	public Task<InstanceIdResult> getInstanceId() {
		Task<InstanceIdResult> task = new Task<>();
		task.setResult(new InstanceIdResult(token));
		return task;
	}
}
