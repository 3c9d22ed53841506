/*
 * Sends HTTP or HTTPS requests through HttpURLConnection and returns the body as bytes or as a
 * UTF-8 string. requestBytes does the work: it fixes the URL scheme, adds GET parameters to the
 * URL, and opens the connection via openConnection. applyHeaders then adds the stored headers and
 * matching cookies, and the POST form and optional upload file are written. On 200 the body is
 * read; on 301 or 302 the Location is followed with a GET. Cookies from those responses go into a
 * static list shared by every instance, matched by exact host and cookie name.
 */
package com.garsadex.ssl.vpn.utils.network;

import android.os.Build;

import com.garsadex.bugreport.logger.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class HttpClient {
	/**
	 * Static, so every HttpClient instance reads and writes the same CookieItem list; each entry's
	 * domain is a lowercased host name.
	 */
	private static List cookies = new ArrayList();
	private static int bufferSize = 4096;

	/**
	 * Static copy buffer used only when streaming uploadFile in requestBytes.
	 */
	private static byte[] buffer = new byte[bufferSize];

	private int timeout = 30000;
	private boolean useCaches = true;
	private Map headers = new HashMap();
	/**
	 * Holds -1 until a request reads a status code; requestBytes resets it at the start of each
	 * call.
	 */
	private int responseCode = -1;
	/**
	 * While null, HTTPS connections keep the platform's default socket factory.
	 */
	private SSLContext sslContext = null;
	/**
	 * When set, it is streamed into the request body after any POST form, then cleared so only one
	 * request sends it.
	 */
	private File uploadFile = null;

	public HttpClient() {
		setHeader("User-Agent",
				"Mozilla/5.0 (Linux; U; Google; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
		// Before Gingerbread, keep-alive is switched off for the whole process through the system
		// property as well as per request; later versions ask for keep-alive.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			System.setProperty("http.keepAlive", "false");

			setHeader("connection", "close");
		} else {
			setHeader("connection", "keep-alive");
		}
		sslContext = null;
	}

	/**
	 * Joins entries as key=value with '&'. Values are URL-encoded, keys are not, and a null value
	 * gives "key=". For example {a:"x y", b:null} gives "a=x+y&b=", in the map's iteration order.
	 */
	protected static StringBuilder buildQuery(Map parameters) {
		StringBuilder query = new StringBuilder();
		if (parameters != null) {
			Iterator itor = parameters.keySet().iterator();
			while (itor.hasNext()) {
				String key = (String) itor.next();
				if (query.length() != 0)
					query.append('&');
				query.append(key);
				query.append('=');
				if (parameters.get(key) == null) {
					query.append("");
				} else {
					query.append(URLEncoder.encode((String) parameters.get(key)));
				}
			}
		}

		return query;
	}

	private void applyHeaders(HttpURLConnection urlConnection) {
		if (urlConnection == null) {
			return;
		}
		Iterator itor = headers.keySet().iterator();
		while (itor.hasNext()) {
			String key = (String) itor.next();
			String value = (String) headers.get(key);
			urlConnection.setRequestProperty(key, value);
		}
		// Cookies go in last through addRequestProperty, which adds to a Cookie header set via
		// setHeader rather than replacing it.
		applyCookies(urlConnection);
	}

	public static boolean isHttps(String url) {
		return url.toLowerCase().indexOf("https://") == 0;
	}

	/**
	 * Read failures are logged and thrown on, so the caller never takes a cut-off body for the
	 * whole one.
	 */
	private static byte[] readStream(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] data = new byte[4096];
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(is);
			int count;
			while ((count = bis.read(data, 0, 4096)) >= 0)
				baos.write(data, 0, count);
		} catch (FileNotFoundException e) {
			Log.warn("network", "read input stream fail:FileNotFoundException.", e);
			throw e;
		} catch (IOException e) {
			Log.warn("network", "read input stream fail:IOException.", e);
			throw e;
		}
		if (bis != null) {
			bis.close();
		}
		return baos.toByteArray();
	}

	private void applyCookies(HttpURLConnection urlConnection) {
		// Matching uses the connection's full URL, including any GET query, but only its host is
		// compared.
		String value = getCookiesFor(urlConnection.getURL().toString());
		if (value.length() > 0) {
			urlConnection.addRequestProperty("Cookie", value);
		}
	}

	public static boolean isHttp(String url) {
		return url.toLowerCase().indexOf("http://") == 0;
	}

	/**
	 * Builds the Cookie header value from stored cookies whose domain equals the host exactly;
	 * subdomains do not match a parent domain. Pairs are joined by ';' with no space, e.g.
	 * "sid=1;lang=en". It returns "" for a null or unparsable URL.
	 */
	private String getCookiesFor(String url) {
		if (url == null) {
			return "";
		}
		URL parsedUrl = null;
		try {
			parsedUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return "";
		}

		String host = parsedUrl.getHost().toLowerCase();
		Iterator itor = cookies.iterator();
		StringBuilder sb = new StringBuilder();
		while (itor.hasNext()) {
			CookieItem cookie = (CookieItem) itor.next();
			// Every stored cookie needs a domain; a null domain throws here.
			if (cookie.getDomain().equals(host)) {
				if (sb.length() > 0) {
					sb.append(';');
				}
				sb.append(cookie.getName());
				sb.append('=');
				sb.append(cookie.getValue());
			}
		}
		return sb.toString();
	}

	private void saveCookies(HttpURLConnection connection) {
		if (connection == null) {
			return;
		}
		Map headerFields = connection.getHeaderFields();
		List cookieList = (List) headerFields.get("set-cookie");
		if (cookieList == null) {
			return;
		}

		Iterator itor = cookieList.iterator();
		while (itor.hasNext()) {
			String cookie = (String) itor.next();
			// Only the part before the first ';' is used, so attributes such as Path or Expires
			// are ignored. Values that don't split into exactly two parts are skipped: "a=b=c"
			// gives 3 parts, and "a=" gives 1 because split drops the trailing empty string.
			String[] pairs = cookie.split(";")[0].split("=");
			if (pairs.length != 2) {
				continue;
			}
			String name = pairs[0];
			String value = pairs[1];
			boolean isExist = false;
			Iterator citor = cookies.iterator();
			while (citor.hasNext()) {
				CookieItem ck = (CookieItem) citor.next();
				// An existing cookie with the same name and host is updated, or removed when the
				// value is "deleted" in any case. The break right after keeps the iterator from
				// advancing over the modified list.
				if ((ck.getName().equals(name))
						&& (ck.getDomain().equals(connection.getURL().getHost().toLowerCase()))) {
					isExist = true;
					if (value.toLowerCase().equals("deleted"))
						removeCookie(ck);
					else {
						ck.setValue(value);
					}
					break;
				}
			}

			if (!isExist) {
				CookieItem ck = new CookieItem(name, value);
				ck.setDomain(connection.getURL().getHost().toLowerCase());
				addCookie(ck);
			}
		}
	}

	public String post(String url, Map parameters) throws IOException, KeyManagementException,
			NoSuchAlgorithmException {
		byte[] data = requestBytes(url, parameters, "POST");
		if (data == null) {
			return null;
		}
		return new String(data, "utf-8");
	}

	public String request(String url, Map parameters, String method) throws IOException, KeyManagementException,
			NoSuchAlgorithmException {
		byte[] data = requestBytes(url, parameters, method);
		if (data == null) {
			return null;
		}
		return new String(data, "utf-8");
	}

	/**
	 * Returns null for an empty URL. Automatic redirects are off so requestBytes can save cookies
	 * from each 301/302 response before following it. The one timeout value applies to both
	 * connect and read.
	 */
	protected HttpURLConnection openConnection(String url, String method, int timeout, boolean hasOutput,
			boolean useCaches, boolean isHttps) throws IOException, KeyManagementException, NoSuchAlgorithmException {
		HttpURLConnection conn = null;
		if ((url == null) || (url.length() == 0)) {
			return conn;
		}
		if (isHttps) {
			URL requestUrl = new URL(url);
			conn = (HttpsURLConnection) requestUrl.openConnection();
			SSLContext sc = this.sslContext;
			if (sc != null) {
				((HttpsURLConnection) conn).setSSLSocketFactory(sc.getSocketFactory());
			}
		} else {
			URL requestUrl = new URL(url);
			conn = (HttpURLConnection) requestUrl.openConnection();
		}
		conn.setRequestMethod(method);
		conn.setDoOutput(hasOutput);
		conn.setUseCaches(useCaches);
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setInstanceFollowRedirects(false);

		return conn;
	}

	public void addCookie(CookieItem cookie) {
		cookies.add(cookie);
	}

	/**
	 * A null key is ignored, and a later call with the same key replaces the earlier value. Keys
	 * are case-sensitive, so "Connection" and "connection" are kept as separate headers.
	 */
	public void setHeader(String key, String value) {
		if (key == null) {
			return;
		}

		if (headers.containsKey(key)) {
			headers.remove(key);
		}
		headers.put(key, value);
	}

	public void removeCookie(CookieItem cookie) {
		cookies.remove(cookie);
	}

	/**
	 * Returns the response body only for a 200 response, or the result of following a 301/302; in
	 * every other case it returns null, with the last status in responseCode.
	 */
	public byte[] requestBytes(String url, Map parameters, String method) throws IOException, KeyManagementException,
			NoSuchAlgorithmException {
		byte[] ret = null;
		responseCode = -1;
		if ((url != null) && (url.length() != 0)) {
			boolean isHttps = false;
			if (isHttps(url)) {
				isHttps = true;
			} else if (isHttp(url)) {
				isHttps = false;
			} else {
				url = "http://" + url;
				isHttps = false;
			}
			String queryString = url;
			if ((method.toUpperCase().equals("GET")) && (parameters != null)) {
				String query = buildQuery(parameters).toString();
				String separator = "?";
				if (url.contains("?")) {
					separator = "&";
				}
				if ((query != null) && (query.length() > 0)) {
					queryString = String.format("%s%s%s", new Object[] { url, separator, query });
				}
			}
			// Output is disabled only for the exact string "GET".
			boolean hasOutput = method.equals("GET") ? false : true;
			HttpURLConnection conn = openConnection(queryString, method, this.timeout, hasOutput, this.useCaches,
					isHttps);
			if (conn == null) {
				Log.warn("network", String.format("[%d]make http connection failed!", new Object[] { Long
						.valueOf(Thread.currentThread().getId()) }));
			} else {
				applyHeaders(conn);
				conn.connect();

				// The POST body is the same encoded form as a GET query, sent as UTF-8 bytes; no
				// Content-Type is set here beyond what setHeader added.
				if ((method.toUpperCase().equals("POST")) && (parameters != null) && (parameters.size() > 0)) {
					StringBuilder sb = buildQuery(parameters);
					OutputStream out = conn.getOutputStream();
					out.write(sb.toString().getBytes("utf-8"));
					out.flush();
				}
				// File bytes are written after any POST form on the same stream. Read and write
				// errors are swallowed, and the file is cleared regardless.
				if (uploadFile != null) {
					InputStream bis = null;
					OutputStream out = null;
					try {
						bis = new FileInputStream(uploadFile);
						out = conn.getOutputStream();
						int size = 0;
						while ((size = bis.read(buffer, 0, bufferSize)) != -1) {
							out.write(buffer, 0, size);
						}
						out.flush();
					} catch (IOException e) {

					} finally {
						if (bis != null) {
							try {
								bis.close();
							} catch (IOException e) {

							}
						}
						if (out != null) {
							try {
								out.close();
							} catch (IOException e) {

							}
						}
					}
					uploadFile = null;
				}
				try {
					// If reading the status fails, responseCode stays -1 and the request ends in
					// the final disconnect branch.
					this.responseCode = conn.getResponseCode();
				} catch (IOException e) {
					Log.error("network", String.format("[%d]fail to get Response Code", new Object[] { Long
							.valueOf(Thread.currentThread().getId()) }), e);
				}
				// Other 2xx codes such as 201 or 204 are not read and give null.
				if (this.responseCode == HttpURLConnection.HTTP_OK) {
					saveCookies(conn);
					try {
						ret = readStream(conn.getInputStream());
					} catch (IOException e) {
						e.printStackTrace();
					}
					conn.disconnect();
				} else if ((this.responseCode == HttpURLConnection.HTTP_MOVED_TEMP) || (this.responseCode == HttpURLConnection.HTTP_MOVED_PERM)) {
					saveCookies(conn);
					String redirectLocation = conn.getHeaderField("Location");
					conn.disconnect();
					ret = requestBytes(redirectLocation, null, "GET");
				} else {
					conn.disconnect();
				}
			}
		} else {
			Log.warn("network", String.format("[%d]url is empty.", new Object[] { Long.valueOf(Thread.currentThread()
					.getId()) }));
		}
		return ret;
	}
}
