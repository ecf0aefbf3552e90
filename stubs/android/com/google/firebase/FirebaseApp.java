// A plain stand-in for Firebase's app (firebase-common), which finds no options under Robolectric:
// initializing it gives the one app of the process.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
	private static final FirebaseApp instance = new FirebaseApp();

	private FirebaseApp() {
	}

	public static FirebaseApp initializeApp(Context context) {
		return instance;
	}
}
