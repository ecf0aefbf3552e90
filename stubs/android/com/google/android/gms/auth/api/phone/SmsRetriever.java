// A plain stand-in for Google Play services' SMS retriever (play-services-auth-api-phone), which
// does not run under Robolectric. A retrieved SMS arrives as a broadcast of SMS_RETRIEVED_ACTION
// with a Status under EXTRA_STATUS and the message text under EXTRA_SMS_MESSAGE.
package com.google.android.gms.auth.api.phone;

import android.content.Context;

public final class SmsRetriever {
	public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
	public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
	public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";

	private SmsRetriever() {
	}

	public static SmsRetrieverClient getClient(Context context) {
		return new SmsRetrieverClient();
	}
}
