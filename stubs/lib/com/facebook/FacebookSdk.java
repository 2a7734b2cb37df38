// Stand-in for the Facebook SDK's com.facebook.FacebookSdk (a sign-in service, not rebuilt):
// only the member the app calls.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private FacebookSdk() {
	}

	// The stand-in needs no app id or setup.
	public static void sdkInitialize(Context context) {
	}
}
