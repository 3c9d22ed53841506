/*
 * Uses one HttpURLConnection in a fixed order. create opens it with 10-second connect and read
 * timeouts. The configure methods optionally adjust https settings. download reads the body into
 * memory and always disconnects. saveTo then writes that body out. The connection serves a single
 * download, and saveTo needs a prior download to have filled data.
 */
package com.garsadex.net.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Downloads the server's public key file: GET the URL, keep the body, save it to a file. For
 * https, configureTls and configureHostname set up the connection's TLS and host name check.
 */
public class PubkeyDownloader {
	private final HttpURLConnection connection;
	private byte[] data;

	private PubkeyDownloader(HttpURLConnection connection) {
		this.connection = connection;
	}

	public static PubkeyDownloader create(CharSequence url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		return new PubkeyDownloader(connection);
	}

	public void configureTls() throws GeneralSecurityException {
		if (connection instanceof HttpsURLConnection) {
			SSLContext context = SSLContext.getInstance("TLS");
			// Null key managers, trust managers and random source make the context use the
			// platform defaults.
			context.init(null, null, null);
			((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
		}
	}

	public void configureHostname() {
		if (connection instanceof HttpsURLConnection) {
			((HttpsURLConnection) connection).setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
		}
	}

	/** True when the server answered 200 with a non-empty key. */
	public boolean download() throws IOException {
		try {
			// Any status other than 200 returns false without reading the body; the finally block
			// still disconnects.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			// read returns -1 at end of stream, so the loop copies the whole body in 1 KB chunks.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			data = out.toByteArray();
			// An empty body counts as failure, though data is then an empty array.
			return data.length > 0;
		} finally {
			connection.disconnect();
		}
	}

	public void saveTo(File file) throws IOException {
		// FileOutputStream replaces any existing content of the file.
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
