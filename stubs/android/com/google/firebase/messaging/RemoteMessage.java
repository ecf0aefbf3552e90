// A plain stand-in for Firebase Cloud Messaging's message (firebase-messaging), which does not run
// under Robolectric: a data message built from its payload map.
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {
	private final Map<String, String> data;

	public RemoteMessage(Map<String, String> data) {
		this.data = data;
	}

	public Map<String, String> getData() {
		return data;
	}
}
