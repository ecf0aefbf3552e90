// A plain stand-in for Google Play services' SMS retriever client (play-services-auth-api-phone),
// which does not run under Robolectric: starting the retriever succeeds at once.
package com.google.android.gms.auth.api.phone;

import app.task.internal.Task;

public final class SmsRetrieverClient {
	SmsRetrieverClient() {
	}

	public Task<Void> startSmsRetriever() {
		Task<Void> task = new Task<>();
		task.setResult(null);
		return task;
	}
}
