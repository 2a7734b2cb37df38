// Stand-in for the Facebook SDK's com.facebook.GraphResponse (a sign-in service, not rebuilt):
// the answer's JSON, or null when the request failed.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
	private final JSONObject json;

	GraphResponse(JSONObject json) {
		this.json = json;
	}

	public JSONObject getJSONObject() {
		return json;
	}
}
