package com.landarel.dan_tax.net;

import android.content.Context;

import com.landarel.dan_tax.data.FileHandler;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Blocking HTTP calls; callers run them off the main thread. The listener is called on the
 * calling thread with result false on a network error or a status other than 2xx.
 */
public class HttpHelper {
	private static final int TIMEOUT = 30000;

	public interface ResponseListener {
		void onResponse(boolean result, String response);
	}

	public static void getRequest(String url, ResponseListener l) {
		request("GET", url, null, null, l);
	}

	public static void putRequest(String url, String json, ResponseListener l) {
		Hashtable<String, String> headers = new Hashtable<String, String>();
		headers.put("Content-Type", "application/json;charset=UTF-8");
		request("PUT", url, headers, json, l);
	}

	public static void postRequest(String url, Hashtable<String, String> form, ResponseListener l) {
		postRequestWithHeader(url, new Hashtable<String, String>(), form, l);
	}

	public static void postRequestWithHeader(String url, Hashtable<String, String> headers,
			Hashtable<String, String> form, ResponseListener l) {
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : form.entrySet()) {
				if (body.length() > 0)
					body.append('&');
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		if (!headers.containsKey("Content-Type"))
			headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		request("POST", url, headers, body.toString(), l);
	}

	/** The cookies the server sets on a GET of url, or null when it can't be reached. */
	public static List<Cookie> getRequestCookies(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(encode(url)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			List<Cookie> cookies = new ArrayList<Cookie>();
			for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet())
				if ("Set-Cookie".equalsIgnoreCase(field.getKey()))
					for (String header : field.getValue())
						for (HttpCookie c : HttpCookie.parse(header)) {
							BasicClientCookie cookie = new BasicClientCookie(c.getName(), c.getValue());
							cookie.setPath(c.getPath());
							cookie.setDomain(conn.getURL().getHost());
							cookies.add(cookie);
						}
			FileHandler.readStream(conn.getInputStream());
			return cookies;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Saves the body of url as the private file fileName, which InternalStorageHelper reads. */
	public static void download(Context context, String url, String fileName) {
		final String[] body = new String[1];
		getRequest(url, new ResponseListener() {
			public void onResponse(boolean result, String response) {
				body[0] = result ? response : null;
			}
		});
		if (body[0] == null)
			return;
		try {
			FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(body[0].getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void request(String method, String url, Hashtable<String, String> headers,
			String body, ResponseListener l) {
		boolean result = false;
		String response = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(encode(url)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			if (headers != null)
				for (Map.Entry<String, String> e : headers.entrySet())
					conn.setRequestProperty(e.getKey(), e.getValue());
			if (body != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			result = code >= 200 && code < 300;
			InputStream in = result ? conn.getInputStream() : conn.getErrorStream();
			response = in == null ? "" : FileHandler.readStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		l.onResponse(result, response);
	}

	/** Percent-encodes the non-ASCII characters and spaces of user text put into a URL. */
	private static String encode(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i = url.offsetByCodePoints(i, 1)) {
			String c = new String(Character.toChars(url.codePointAt(i)));
			sb.append(c.charAt(0) > 127 || c.equals(" ") ? URLEncoder.encode(c, "UTF-8").replace("+", "%20") : c);
		}
		return sb.toString();
	}
}
