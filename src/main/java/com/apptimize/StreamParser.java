/*
 * Base for a request whose response stream is parsed into T; its four public request fields start
 * null until a subclass fills them.
 */
package com.apptimize;

import java.io.InputStream;

abstract class StreamParser<T> {
	final ApiClient client;

	public String requestId;
	public String endpoint;
	public String cacheKey;
	public String method;

	StreamParser(ApiClient client) {
		this.client = client;
		this.requestId = null;
		this.endpoint = null;
		this.cacheKey = null;
		this.method = null;
	}

	public abstract T parseResponse(InputStream input);
}
