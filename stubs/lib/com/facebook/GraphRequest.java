// Stand-in for the Facebook SDK's com.facebook.GraphRequest (a sign-in service, not rebuilt):
// answers from the in-memory GraphStore, on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Here executeAsync returns void, unlike the SDK, which returns the GraphRequestAsyncTask that
 * runs the request.
 */
public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
		this.callback = callback;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				GraphResponse response = new GraphResponse(GraphStore.answer(accessToken, graphPath, parameters, httpMethod));
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}
}
