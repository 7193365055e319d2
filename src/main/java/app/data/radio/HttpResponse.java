/*
 * Carries the result of one HTTP request to the callback: body text, final URL and response
 * headers, or an error body.
 */
package app.data.radio;

import java.util.List;

public class HttpResponse {
	public String body;
	public String responseUrl;
	public List<KeyValue> headers;

	public HttpResponse(String body, String responseUrl, List<KeyValue> lstHeaders) {
		this.body = body;
		this.responseUrl = responseUrl;
		this.headers = lstHeaders;
	}

	public HttpResponse(String body, Boolean isError) {
		this.body = body;
	}

}
