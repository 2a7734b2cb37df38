// Stand-in for the Facebook SDK's com.facebook.HttpMethod (a sign-in service, not rebuilt).
package com.facebook;

public enum HttpMethod {
	GET, POST
}
