/*
 * Runs one HTTP GET or POST off the main thread and hands the outcome to a Callback on the main
 * thread. doInBackground reads a positional argument array (URL, method, body, user agent, JSON
 * headers), sets request headers, writes the body for POST, collects response headers and reads
 * the body, then wraps them in an HttpResponse. Redirects are not followed, so a 302 yields an
 * empty body along with its headers. Failures caught inside doInBackground become an HttpResponse
 * whose body is "ERROR", which onPostExecute passes on like any other result.
 */
package app.data.radio;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpTask extends AsyncTask<String, Object, Object> {

	/**
	 * Receives the result in onPostExecute; it must be set before the task finishes, since it is
	 * called without a null check.
	 */
	public Callback callback = null;

	public interface Callback {
		void onResponse(HttpResponse httpResponse);
	}

	public HttpTask(Callback callback) {
		this.callback = callback;
	}

	/**
	 * params[0] is the URL, [1] the method ("POST" sends a body), [2] the body, [3] the user agent
	 * ("" picks the built-in one) and [4] a JSON object of extra headers.
	 */
	@Override
	public Object doInBackground(String... params) {
		String urlString = params[0];
		HttpResponse httpResponse = null;
		URL u = null;
		try {
			u = new URL(urlString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) u.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String requestUrl = c.getURL().toString();
		Map<String, List<String>> headerFields = null;
		ArrayList<KeyValue> lstHeaders = new ArrayList<KeyValue>();
		ArrayList<KeyValue> returnheaders = new ArrayList<KeyValue>();

		String postData;
		try {
			// Reading params[2] here means fewer than three arguments end in an error response,
			// before the five-argument check below is reached.
			postData = params[2];
		} catch (Exception e) {
			System.out.println("ERROR");
			e.printStackTrace();
			return new HttpResponse("ERROR", true);
		}
		// user agent and JSON headers arguments are required
		if (params.length < 5) {
			// With three or four arguments this throws instead of returning an error response,
			// since it sits outside the try blocks.
			throw new NullPointerException();
		}
		String userAgent;
		JSONObject headers = null;

		try {
			// A malformed headers string is only logged; headers stays null and the request goes
			// out without custom headers.
			try {
				headers = new JSONObject(params[4]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (params[3].equals("")) {
				userAgent = "Mozilla/5.0 (Linux; Android 6.0; LG-H422 Build/MRA58K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/49.0.2623.91 Mobile Zalupa/537.36";

			} else {
				userAgent = params[3];
			}
			// The branch is picked by whether the text "https" occurs anywhere in the URL; the
			// second branch opens its own HttpsURLConnection.
			if (u.toString().indexOf("https") < 0) {
				c.setRequestProperty("user-agent", userAgent);
				// Redirects are left to the caller: the response headers, including Location when
				// the server sends one, are returned instead of being followed.
				c.setInstanceFollowRedirects(false);
				if(headers != null && headers.length() > 0) {
					for (int i = 0; i < headers.names().length(); i++) {
						Log.d("headers", headers.names().getString(i)+":"+headers.get(headers.names().getString(i)).toString());
						c.setRequestProperty(headers.names().getString(i), headers.get(headers.names().getString(i)).toString());
					}
				}
				// Set after the custom headers, so setRequestProperty replaces a custom value
				// given under the same key.
				c.setRequestProperty("accept-language", "ru-RU,ru;q=0.8,en-US;q=0.6,en;q=0.4");
				c.setRequestProperty("accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
				String result = "";
				c.setConnectTimeout(13000);
				// setRequestMethod must run before the connection is made; getOutputStream and
				// getHeaderFields below both connect.
				c.setRequestMethod(params[1]);
				if (params[1].equals("POST")) {
					c.setDoInput(true);
					c.setDoOutput(true);
					OutputStream os = c.getOutputStream();
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					writer.write(postData);
					writer.flush();
					writer.close();
					os.close();
				}
				// Entries with a null key (the status line) and keys containing "X-Android" are
				// skipped; each value of a multi-valued header becomes its own KeyValue, e.g. two
				// Set-Cookie lines give two entries.
				headerFields = c.getHeaderFields();
				System.out.println("URL : " + c.getURL().toString());
				for (Iterator<Map.Entry<String, List<String>>> it = headerFields.entrySet().iterator(); it.hasNext(); ) {
					Map.Entry<String, List<String>> entry = it.next();
					if (entry.getKey() != null) {
						if (!entry.getKey().contains("X-Android")) {
							for (String v : c.getHeaderFields().get(entry.getKey())) {
								lstHeaders.add(new KeyValue(entry.getKey(), v));
							}
						}
					}
				}
				// Only 302 skips the body and yields ""; other codes read getInputStream, which
				// throws for 4xx and 5xx and lands in the outer catch as an "ERROR" response.
				if (c.getResponseCode() != HttpURLConnection.HTTP_MOVED_TEMP) {
					BufferedReader in = new BufferedReader(
							new InputStreamReader(c.getInputStream(), "UTF-8"));
					StringBuilder response = new StringBuilder();
					String line;
					// readLine drops line breaks, so a body of "a\nb" comes back as "ab".
					while ((line = in.readLine()) != null) {
						response.append(line);
					}
					result = response.toString();
				} else {
					result = "";
				}
				c.disconnect();
				// This branch reports the URL read before connecting, while the HTTPS branch reads
				// it after the response.
				httpResponse = new HttpResponse(result, requestUrl, lstHeaders);
			} else {
				HttpsURLConnection c1 = (HttpsURLConnection) u.openConnection();
				c1.setRequestProperty("user-agent", userAgent);
				c1.setInstanceFollowRedirects(false);
				if(headers != null && headers.length() > 0) {
					for (int i = 0; i < headers.names().length(); i++) {
						System.out.println("X:"+headers.names().getString(i) +":"+headers.get(headers.names().getString(i)).toString());
						c1.setRequestProperty(headers.names().getString(i), headers.get(headers.names().getString(i)).toString());
					}
				}
				c1.setRequestProperty("accept-language", "ru-RU,ru;q=0.8,en-US;q=0.6,en;q=0.4");
				c1.setRequestProperty("accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
				String result = "";
				c1.setRequestMethod(params[1]);
				c1.setConnectTimeout(13000);
				if (params[1].equals("POST")) {
					c1.setDoInput(true);
					c1.setDoOutput(true);
					OutputStream os = c1.getOutputStream();
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					writer.write(postData);
					writer.flush();
					writer.close();
					os.close();
				}
				headerFields = c1.getHeaderFields();
				System.out.println("URL : " + c1.getURL().toString());
				for (Iterator<Map.Entry<String, List<String>>> it = headerFields.entrySet().iterator(); it.hasNext(); ) {
					Map.Entry<String, List<String>> entry = it.next();
					if (entry.getKey() != null) {
						if (!entry.getKey().contains("X-Android")) {
							for (String v : c1.getHeaderFields().get(entry.getKey())) {
								returnheaders.add(new KeyValue(entry.getKey(), v));
							}
						}
					}
				}
				String responseUrl = c1.getURL().toString();
				int responseCode = c1.getResponseCode();
				System.out.println("code" + responseCode);
				if (responseCode != HttpURLConnection.HTTP_MOVED_TEMP) {
					BufferedReader in = new BufferedReader(
							new InputStreamReader(c1.getInputStream(), "UTF-8"));
					StringBuilder response = new StringBuilder();
					String line;
					while ((line = in.readLine()) != null) {
						response.append(line);
					}
					result = response.toString();
				} else {
					result = "";
				}
				c1.disconnect();
				httpResponse = new HttpResponse(result, responseUrl, returnheaders);
			}
		} catch (Exception e) {
			System.out.println("ERROR");
			e.printStackTrace();
			httpResponse = new HttpResponse("ERROR", true);
		}
		return httpResponse;
	}

	@Override
	public void onPostExecute(Object result) {
		System.out.println("bodyhttpResponse");
		callback.onResponse((HttpResponse) result);
	}
}
