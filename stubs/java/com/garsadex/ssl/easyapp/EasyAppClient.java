package com.garsadex.ssl.easyapp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garsadex.ssl.vpn.VpnClient;
import com.garsadex.ssl.vpn.VpnDelegate;
import com.garsadex.ssl.vpn.VpnEvent;
import com.garsadex.ssl.vpn.VpnInitCallback;
import com.garsadex.ssl.vpn.common.ConfigStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the SSL VPN engine (the product's engine can't be had). It speaks plain HTTP to the
 * gateway stand-in at the address given to vpnInit (wire format: stubs/server LoginService).
 * Requests run on one background thread; every callback reaches the main thread.
 */
public class EasyAppClient implements VpnClient {
	private static final EasyAppClient instance = new EasyAppClient();

	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	/** The id by which the gateway counts this client's failed logins. */
	private final String clientId = UUID.randomUUID().toString();
	private final Map params = new HashMap();
	private VpnInitCallback callback;
	private VpnEvent listener;
	private VpnDelegate delegate;
	private String host;
	private int port;
	private String language = "en_US";
	private int userType;
	/** The session text handed over by GarsadexAuthForward.vpnSessionCallback(1, text). */
	private String handedSession;
	private String loginId;
	private int nextType = -1;
	private int lastPassed = -1;
	private String error = "";
	private String challenge;
	private String smsPhone;
	private int smsTimeout;
	private boolean smsStillValid;
	private String twfId;
	private String rank;
	private boolean connected;

	public static EasyAppClient getInstance() {
		return instance;
	}

	@Override
	public void init(Context context, VpnInitCallback callback) {
		this.callback = callback;
	}

	@Override
	public void setListener(VpnEvent listener) {
		this.listener = listener;
	}

	@Override
	public void setDelegateExt(VpnDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public void setServer(String server) {
		host = server;
	}

	@Override
	public void connect() {
	}

	/** Drops the connection; the gateway keeps the session (a type 19 login takes it up again). */
	@Override
	public synchronized void disconnect() {
		twfId = null;
		setConnected(false);
	}

	@Override
	public void release() {
	}

	/** Asks the gateway for a new SMS code while an SMS step is waiting (the SMS dialog's re-get). */
	@Override
	public synchronized void refresh() {
		if (loginId != null && nextType == 2) {
			worker.execute(new Call(this, Call.SMS, "/por/sms", "login=" + loginId + "&lang=" + language));
		}
	}

	@Override
	public int getStatus() {
		return connected ? 1 : 0;
	}

	/** The type of the last auth step passed. */
	@Override
	public int getPassedAuthType() {
		return lastPassed;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public int getErrorCode() {
		return 0;
	}

	@Override
	public String getChallengeMsg() {
		return challenge;
	}

	@Override
	public boolean getSmsIsStillValid() {
		return smsStillValid;
	}

	@Override
	public long getTrafficBytes() {
		return 0;
	}

	@Override
	public long getConnectTime() {
		return 0;
	}

	@Override
	public String getServerAddress() {
		return host;
	}

	@Override
	public synchronized boolean setLoginParam(String key, String value) {
		params.put(key, value);
		return true;
	}

	@Override
	public synchronized boolean vpnInit(long ip, int port) {
		host = (ip >> 24 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip & 0xff);
		this.port = port;
		worker.execute(new Call(this, Call.INIT, "/por/init", null));
		return true;
	}

	/** Fetches a new graphic code image for the delegate. */
	@Override
	public synchronized int vpnGetRndCode() {
		if (host == null) {
			return -1;
		}
		worker.execute(new Call(this, Call.IMAGE, "/por/randcode?client=" + clientId, null));
		return 0;
	}

	@Override
	public int vpnQueryStatus() {
		return getStatus();
	}

	@Override
	public String vpnGeterr() {
		return error;
	}

	/**
	 * Sends one auth step: 0 certificate, 1 name/password/graphic code, 2 SMS code, 6 challenge
	 * reply, 7 token code, 19 the handed-over or stored session. A step the gateway asked for
	 * goes with its login id; any other starts a new login.
	 */
	@Override
	public synchronized boolean vpnLogin(int authType) {
		if (host == null) {
			return false;
		}
		StringBuilder form = new StringBuilder("type=" + authType);
		add(form, "client", clientId);
		add(form, "lang", language);
		add(form, "usertype", String.valueOf(userType));
		if (loginId != null && nextType == authType) {
			add(form, "login", loginId);
		} else {
			loginId = null;
		}
		switch (authType) {
			case 0:
				add(form, "cert", fingerprint((String) params.get("CertAuth.Certs.P12File"), (String) params.get("CertAuth.Certs.PassWord")));
				break;
			case 1:
				add(form, "name", (String) params.get("NamePasswordAuth.name"));
				add(form, "password", (String) params.get("NamePasswordAuth.password"));
				add(form, "randcode", (String) params.get("NamePasswordAuth.svpn_rand_code"));
				break;
			case 2:
				add(form, "code", (String) params.get("Message.Auth.Code"));
				break;
			case 6:
				add(form, "reply", (String) params.get("Challenge.Auth.Reply"));
				break;
			case 7:
				add(form, "token", (String) params.get("Token.Auth.Code"));
				break;
			case 19:
				add(form, "session", sessionValue(handedSession != null ? handedSession : readSessionFile(), "Auth.Shared.Session"));
				break;
			default:
				return false;
		}
		worker.execute(new Call(this, authType, "/por/login", form.toString()));
		return true;
	}

	@Override
	public synchronized boolean vpnLogout() {
		if (twfId == null) {
			return false;
		}
		worker.execute(new Call(this, Call.LOGOUT, "/por/logout", "twfid=" + twfId));
		return true;
	}

	/** Forgets the login in progress and the connection, ready for a new login. */
	@Override
	public synchronized boolean vpnReset() {
		loginId = null;
		nextType = -1;
		error = "";
		twfId = null;
		rank = null;
		setConnected(false);
		return true;
	}

	/** Removes the stored login info: login parameters, handed-over session, session file. */
	@Override
	public synchronized void clearLoginInfo() {
		params.clear();
		handedSession = null;
		String path = sessionFilePath();
		if (path != null) {
			new File(path).delete();
		}
	}

	/** The MAM status is never granted by this stand-in. */
	@Override
	public int getMamStatus() {
		return 0;
	}

	@Override
	public String getSmsPhoneNumber() {
		return smsPhone;
	}

	@Override
	public int getSmsRegetTimeout() {
		return smsTimeout;
	}

	@Override
	public synchronized boolean cancelSmsLogin() {
		if (loginId == null) {
			return false;
		}
		worker.execute(new Call(this, Call.CANCEL, "/por/cancel", "login=" + loginId));
		loginId = null;
		return true;
	}

	/** Keeps the session in the session file named by the setting Settings_SessionFile. */
	@Override
	public synchronized void confirmLogin() {
		String path = sessionFilePath();
		if (twfId == null || path == null) {
			return;
		}
		try {
			File file = new File(path);
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			out.write(getSessionInfo().getBytes("utf-8"));
			out.close();
		} catch (Exception e) {
			error = "session file: " + e.getMessage();
		}
	}

	public synchronized String getTwfId() {
		return twfId;
	}

	public synchronized String getVpnUrl() {
		return host == null ? null : "https://" + host + ":" + port;
	}

	/**
	 * An HTTP request through the VPN session (the TWFID cookie): GET, or POST when data is given.
	 * server is host[:port] or a URL (empty: the gateway); url a path or a whole URL. Returns the
	 * body, or null when the request fails.
	 */
	public String sendRequest(String server, String url, byte[] data) {
		String base = server == null || server.length() == 0 ? host + ":" + port : server.replaceFirst("^https?://", "");
		String target = url.startsWith("http") ? url.replaceFirst("^https://", "http://") : "http://" + base + url;
		try {
			return new String(http(target, data, "TWFID=" + getTwfId()), "utf-8");
		} catch (Exception e) {
			return null;
		}
	}

	synchronized void setLanguage(String language) {
		this.language = language;
	}

	synchronized void setUserType(int type) {
		userType = type;
	}

	synchronized void setSession(String text) {
		handedSession = text;
	}

	/** The current session: twfid, user name and, when the gateway gave one, the authorization rank. */
	synchronized String getSessionInfo() {
		if (twfId == null) {
			return "";
		}
		return "Auth.Relogin.First.Type=1\r\nAuth.Shared.Session=" + twfId + "\r\nNamePasswordAuth.name="
				+ (params.get("NamePasswordAuth.name") == null ? "" : params.get("NamePasswordAuth.name"))
				+ (rank == null ? "" : "\r\nAuth.Author.Result=" + rank);
	}

	/** Runs on the worker thread: the gateway's answer to one request, handed to the main thread. */
	void onReply(int kind, byte[] body) throws java.io.UnsupportedEncodingException {
		Map reply = parse(body);
		Dispatch d = new Dispatch(this, kind);
		synchronized (this) {
			if (kind == Call.INIT) {
				d.result = "1".equals(reply.get("result")) ? 1 : -2;
				if (d.result == -2) {
					error = body == null ? "The gateway can't be reached." : "Gateway init failed.";
				}
			} else if (kind == Call.IMAGE) {
				d.image = body;
			} else if (kind == Call.SMS) {
				d.status = body == null ? 3 : Integer.parseInt((String) reply.get("status"));
				if (d.status == 0) {
					smsPhone = (String) reply.get("phone");
					smsTimeout = Integer.parseInt((String) reply.get("timeout"));
				}
			} else if (kind == Call.CANCEL || kind == Call.LOGOUT) {
				d.result = kind == Call.CANCEL ? 4 : 3;
				if (kind == Call.LOGOUT) {
					twfId = null;
					rank = null;
					setConnected(false);
				}
			} else if ("2".equals(reply.get("result"))) {
				lastPassed = kind;
				d.result = 2;
				d.next = Integer.parseInt((String) reply.get("next"));
				if (d.next == 20) {
					loginId = null;
					nextType = -1;
					twfId = (String) reply.get("twfid");
					rank = (String) reply.get("rank");
					d.session = twfId;
					setConnected(true);
				} else {
					loginId = (String) reply.get("login");
					nextType = d.next;
					challenge = (String) reply.get("challenge");
					smsPhone = (String) reply.get("phone");
					smsTimeout = reply.get("timeout") == null ? 0 : Integer.parseInt((String) reply.get("timeout"));
					smsStillValid = "1".equals(reply.get("valid"));
				}
			} else {
				d.result = -1;
				d.next = kind;
				error = body == null ? "The gateway can't be reached." : String.valueOf(reply.get("error"));
			}
			d.message = d.result == -1 || d.result == -2 ? error : "ok";
		}
		new Handler(Looper.getMainLooper()).post(d);
	}

	/** Runs on the main thread. */
	void deliver(Dispatch d) {
		if (d.image != null && delegate != null) {
			delegate.onImageReceived(d.image);
		} else if (d.status >= 0 && callback != null) {
			callback.onVpnStatus(d.status);
		} else if (d.result != 0 && callback != null) {
			callback.onVpnResult(d.result, d.next, new VpnInitCallback.VpnResult(d.message, d.session));
		}
		if (d.event >= 0 && listener != null) {
			listener.onVpnEvent(d.event);
		}
	}

	/** Tells the listener of a change of connection, on the main thread. */
	private void setConnected(boolean now) {
		if (connected != now) {
			connected = now;
			Dispatch d = new Dispatch(this, Call.EVENT);
			d.event = now ? 1 : 0;
			new Handler(Looper.getMainLooper()).post(d);
		}
	}

	byte[] request(String pathAndQuery, String form) {
		try {
			return http("http://" + host + ":" + port + pathAndQuery, form == null ? null : form.getBytes("utf-8"), null);
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] http(String url, byte[] data, String cookie) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		if (data != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.getOutputStream().write(data);
		}
		if (conn.getResponseCode() != 200) {
			throw new java.io.IOException("HTTP " + conn.getResponseCode());
		}
		return readAll(conn.getInputStream());
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static Map parse(byte[] body) throws java.io.UnsupportedEncodingException {
		Map map = new HashMap();
		if (body != null) {
			for (String line : new String(body, "utf-8").split("\n")) {
				int eq = line.indexOf('=');
				if (eq > 0) {
					map.put(line.substring(0, eq), line.substring(eq + 1));
				}
			}
		}
		return map;
	}

	private static void add(StringBuilder form, String key, String value) {
		try {
			form.append('&').append(key).append('=').append(URLEncoder.encode(value == null ? "" : value, "utf-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** SHA-256 hex of the first certificate in the PKCS#12 file, or "" when it can't be read. */
	private static String fingerprint(String p12File, String password) {
		try {
			KeyStore store = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(p12File);
			store.load(in, password == null ? new char[0] : password.toCharArray());
			in.close();
			for (Enumeration aliases = store.aliases(); aliases.hasMoreElements();) {
				Certificate cert = store.getCertificate((String) aliases.nextElement());
				if (cert != null) {
					StringBuilder sb = new StringBuilder();
					for (byte b : MessageDigest.getInstance("SHA-256").digest(cert.getEncoded())) {
						sb.append(String.format("%02x", b));
					}
					return sb.toString();
				}
			}
		} catch (Exception e) {
			// an unreadable file or a wrong password sends no certificate
		}
		return "";
	}

	private static String sessionFilePath() {
		return (String) ConfigStore.getInstance().get("Settings_SessionFile", null);
	}

	private static String readSessionFile() {
		String path = sessionFilePath();
		try {
			return path == null ? null : new String(readAll(new FileInputStream(path)), "utf-8");
		} catch (Exception e) {
			return null;
		}
	}

	private static String sessionValue(String text, String key) {
		if (text != null) {
			for (String line : text.split("\r\n")) {
				if (line.startsWith(key + "=")) {
					return line.substring(key.length() + 1);
				}
			}
		}
		return "";
	}

	/** One request to the gateway, on the worker thread. */
	static final class Call implements Runnable {
		static final int INIT = 100, IMAGE = 101, SMS = 102, CANCEL = 103, LOGOUT = 104, EVENT = 105;
		final EasyAppClient client;
		final int kind;
		final String path;
		final String form;

		Call(EasyAppClient client, int kind, String path, String form) {
			this.client = client;
			this.kind = kind;
			this.path = path;
			this.form = form;
		}

		@Override
		public void run() {
			try {
				client.onReply(kind, client.request(path, form));
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** One callback, on the main thread. */
	static final class Dispatch implements Runnable {
		final EasyAppClient client;
		final int kind;
		int result;
		int next;
		int status = -1;
		int event = -1;
		String message;
		String session;
		byte[] image;

		Dispatch(EasyAppClient client, int kind) {
			this.client = client;
			this.kind = kind;
		}

		@Override
		public void run() {
			client.deliver(this);
		}
	}
}
