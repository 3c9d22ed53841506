/*
 * Singleton wrapper around the EasyApp VPN client that receives its status and result callbacks
 * and relays each to registered AuthListeners. Listeners are notified newest first, and relaying
 * stops at the first one that returns true. setApplicationContext must be called before
 * construction, because the constructor initialises the client with that context and reads the SDK
 * version from the app's meta-data. startVpnInit resets the client, records the configured auth
 * type and starts initialisation. onVpnResult then logs per-method events and informs the
 * SessionListener of new or ended sessions.
 */
package com.garsadex.auth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.config.ConfigManager;
import com.garsadex.ssl.easyapp.GarsadexAuthForward;
import com.garsadex.ssl.easyapp.EasyAppClient;
import com.garsadex.ssl.vpn.VpnClient;
import com.garsadex.ssl.vpn.VpnException;
import com.garsadex.ssl.vpn.VpnInitCallback;
import com.garsadex.ssl.vpn.common.AddressUtil;
import com.garsadex.ssl.vpn.common.AppLogger;
import com.garsadex.work.WorkConfig;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * VPN客户端认证引擎的封装，代理并维护VPN认证过程中的各种事件和状态，
 * 并把认证结果分发给已注册的AuthListener。
 * </p>
 *
 * @see VpnClient
 *
 */
public class AuthManager implements VpnInitCallback {

	/**
	 * Static and shared by every instance, and it must be set before an AuthManager is constructed
	 * or the constructor throws IllegalStateException.
	 */
	private static Context appContext;

	/**
	 * Raw list of AuthListener guarded by locking on the list itself. Dispatch copies it under
	 * that lock and calls listeners outside it, so a listener may add or remove listeners during a
	 * notification without changing the current round.
	 */
	private List/* <AuthListener> */resultListeners = new ArrayList/* <AuthListener> */(4);

	private final VpnClient vpnClient;

	private com.garsadex.work.SessionInfo session;

	private SessionListener sessionListener;

	/**
	 * Changed by acquire and release without locking. isIdle is true only at exactly 0, so a
	 * release without a matching acquire leaves the count negative and not idle.
	 */
	private int refCount = 0;

	/**
	 * Copied from the login configuration by startVpnInit and used only to choose which event
	 * onVpnResult logs.
	 */
	private int authType = 0;

	private String sdkVersion;

	/**
	 * Only setAuthenticated changes this; auth results received here never set it.
	 */
	private boolean authenticated = false;// 本客户端是否已经被认证成功过

	AuthManager() {
		if (null == appContext) {
			throw new IllegalStateException("MUST call setApplicationContext first");
		}

		vpnClient = EasyAppClient.getInstance();
		// Any VpnException from init is swallowed, so construction still completes and the SDK
		// version is still loaded.
		try {
			vpnClient.init(appContext, this);
		} catch (VpnException e) {
			// Should not run to here.
		}
		loadSdkVersion();
	}

	public static AuthManager getInstance() {
		return AuthManagerHolder.instance;
	}

	/**
	 * For example, formatResult(2, 0, "ok", null) gives "result: 2, nextAuthType: 0, notes: ok",
	 * and a non-null err adds ", err: " and its text.
	 */
	private String formatResult(int result, int nextAuthType, String notes, String err) {
		StringBuilder sb = new StringBuilder();
		sb.append("result: ").append(result).append(", nextAuthType: ").append(nextAuthType)
				.append(", notes: ").append(notes);
		if (null != err) {
			sb.append(", err: ").append(err);
		}
		return sb.toString();
	}

	/**
	 * 设置应用程序上下文，在AuthManager初次使用之前必须设置。
	 *
	 * @param context
	 *            应用程序上下文
	 */
	public static void setApplicationContext(Context context) {
		// A second call only logs a warning and replaces the context; an instance built earlier
		// keeps its client initialised with the older context.
		if (null != appContext) {
			Log.warn(TAG, "call setApplicationContext twice, sContext=" + appContext);
		}
		appContext = context;
	}

	private void loadSdkVersion() {
		try {
			String pkgName = appContext.getPackageName();
			// GET_META_DATA is needed for applicationInfo.metaData to be filled in; without it the
			// version would fall back to "0".
			PackageInfo info = appContext.getPackageManager().getPackageInfo(
					pkgName, PackageManager.GET_META_DATA);
			Bundle metaData = info.applicationInfo.metaData;
			sdkVersion = metaData != null ? metaData.getString("com.garsadex.inject.easyapp_sdk_version") : null;
		} catch (PackageManager.NameNotFoundException e) {
			Log.error(TAG, e.getMessage());
		}
		// No meta-data, an empty value or a failed package lookup leaves the version as "0".
		if (TextUtils.isEmpty(sdkVersion)) {
			sdkVersion = "0";
		}
		Log.info(TAG, "current sdk version is " + sdkVersion);
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	/**
	 * Status events go only to onVpnEvent and never reach the SessionListener.
	 */
	@Override
	public void onVpnStatus(int event) {

		final AuthListener[] listeners;

		synchronized (resultListeners) {
			// 准备复制listeners的快照
			listeners = new AuthListener[resultListeners.size()];
			resultListeners.toArray(listeners);
		}

		// 从最后注册的监听者开始通知，某个监听者返回true后不再继续传递
		for( int k = listeners.length - 1; k >= 0; --k ) {
			// With listeners A, B and C added in that order, C is asked first; if C returns false
			// B is asked, and if B returns true A never sees the event.
			boolean consumed = listeners[k].onVpnEvent(event);

			if(consumed) {
				break;
			}
		}
	}

	@Override
	public void onVpnResult(int result, int nextAuthType, VpnResult vpnResult) {
		// The message is read once and passed as errMessage to both onAuthSucceeded and
		// onAuthFailed.
		final String notes = vpnResult.getMessage();

		final AuthListener[] listeners;

		synchronized (resultListeners) {
			// 准备复制listeners的快照
			listeners = new AuthListener[resultListeners.size()];
			resultListeners.toArray(listeners);
		}

		// Result codes are identified only by the names in the log lines below; an unlisted code
		// is logged and reaches no listener.
		switch (result) {
			case 1: {
				Log.debug(TAG, "RESULT_VPN_INIT_SUCCESS: "
						+ formatResult(result, nextAuthType, notes, null));

				for( int k = listeners.length - 1; k >= 0; --k ) {
					final AuthListener listener = listeners[k];

					boolean consumed = listener.onInitSucceeded(this);

					if(consumed) {
						break;
					}
				}
			}
			break;
			case -2: {
				Log.debug(TAG, "RESULT_VPN_INIT_FAIL: "
						+ formatResult(result, nextAuthType, notes, vpnClient.vpnGeterr()));

				for( int k = listeners.length - 1; k >= 0; --k ) {
					final AuthListener listener = listeners[k];

					boolean consumed = listener.onInitFailed(this);

					if(consumed) {
						break;
					}
				}
			}
			break;
			case 2: {
				Log.debug(TAG, "RESULT_VPN_AUTH_SUCCESS: "
						+ formatResult(result, nextAuthType, notes, null));
				// 认证成功
				if (authType == 2) {
					switch (vpnClient.getPassedAuthType()) {
						case 1:
							AppLogger.logEvent(6926,
									"password auth passed");
							break;
						case 0:
							AppLogger.logEvent(6905,
									"cert auth passed");
							break;
						case 2:
							AppLogger.logEvent(6907,
									"sms auth passed");
							break;
						case 19:
							AppLogger.logEvent(6931,
									"shared session auth passed");
							break;
						case 7:
							AppLogger.logEvent(6909,
									"token auth passed");
							break;
						default:
							break;
					}
				}

				// The SessionListener is told before any AuthListener, and only when both a
				// session and a listener exist.
				if (null != vpnResult.getSession() && null != sessionListener) {
					sessionListener.onSession(vpnResult.getSession());
				}

				for( int k = listeners.length - 1; k >= 0; --k ) {
					final AuthListener listener = listeners[k];

					boolean consumed = listener.onAuthSucceeded(nextAuthType, notes, this);

					if(consumed) {
						break;
					}
				}
			}
			break;
			case -1:
				// 认证失败
				Log.debug(TAG, "RESULT_VPN_AUTH_FAIL: "
						+ formatResult(result, nextAuthType, notes, vpnClient.vpnGeterr()));

				// The failure event depends on authType: types 0 and 1 each log one fixed event,
				// while type 2 picks one by nextAuthType. For example, authType 2 with
				// nextAuthType 7 logs the token-failure event, and other types log nothing.
				switch (authType) {
					case 0:
						AppLogger.logEvent(6902,
								"anonymous-user auth failed");
						break;
					case 1:
						AppLogger.logEvent(6904,
								"public-user auth failed");
						break;
					case 2:
						switch (nextAuthType) {
							case 1:
								AppLogger.logEvent(
										6927,
										"password auth failed");
								break;
							case 0:
								AppLogger.logEvent(6906,
										"cert auth failed");
								break;
							case 2:
								AppLogger.logEvent(6908,
										"sms auth failed");
								break;
							case 19:
								AppLogger.logEvent(
										6932,
										"shared session auth failed");
								break;
							case 7:
								AppLogger.logEvent(6910,
										"token auth failed");
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}

				for( int k = listeners.length - 1; k >= 0; --k ) {
					final AuthListener listener = listeners[k];

					boolean consumed = listener.onAuthFailed(nextAuthType, notes, this);

					if(consumed) {
						break;
					}
				}
			break;
			case 4:
				// 认证被取消
				Log.debug(TAG, "RESULT_VPN_AUTH_CANCEL: "
						+ formatResult(result, nextAuthType, notes, vpnClient.vpnGeterr()));

				for( int k = listeners.length - 1; k >= 0; --k ) {
					final AuthListener listener = listeners[k];

					boolean consumed = listener.onAuthCancelled(this);

					if(consumed) {
						break;
					}
				}
				break;
			case 3: {
				// 注销
				Log.debug(TAG, "RESULT_VPN_AUTH_LOGOUT: "
						+ formatResult(result, nextAuthType, notes, vpnClient.vpnGeterr()));
				// The session end is reported before the logout is relayed, and it is reported
				// even when no AuthListener is registered.
				if (null != sessionListener) {
					sessionListener.onSessionEnded();
				}

				for( int k = listeners.length - 1; k >= 0; --k ) {
					final AuthListener listener = listeners[k];

					boolean consumed = listener.onLogout(this);

					if(consumed) {
						break;
					}
				}
			}
			break;
			default: {
				Log.debug(TAG, "Unknown Result: " + formatResult(result, nextAuthType, notes, vpnClient.vpnGeterr()));
				break;
			}
		}
	}

	/**
	 * Null is ignored, and nothing checks for duplicates, so a listener added twice is notified
	 * twice per event.
	 */
	public void addAuthListener(AuthListener listener) {
		if (listener != null) {
			synchronized (resultListeners) {
				resultListeners.add(listener);
			}
		}
	}

	/**
	 * Only one SessionListener is held; a new one replaces the old one, and null stops session
	 * reports.
	 */
	public void setSessionListener(SessionListener listener) {
		this.sessionListener = listener;
	}

	public void setSession(com.garsadex.work.SessionInfo session) {
		this.session = session;
		if (null != session) {
			// A non-null session is also sent to native code as its string form with mode 1, and
			// getSessionInfo calls the same entry with mode 0. Passing null only clears the field.
			GarsadexAuthForward.vpnSessionCallback(1, session.toString());
		}
	}

	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}

	/**
	 * Synchronized on this instance so two initialisations cannot interleave. The client is reset
	 * even when the host check below then fails.
	 */
	public synchronized boolean startVpnInit(InetAddress host, int port) {
		vpnClient.vpnReset();
		if (null == host || null == host.getHostAddress()) {
			Log.debug(TAG, "startVpnInit failed: host addr error.");
			return false;
		}

		// Captured at init time, so a later change in the login configuration only matters after
		// the next startVpnInit.
		authType = ConfigManager.getInstance().getLoginConfig().authType;

		// The textual address is converted to a long for vpnInit, while setServer gets the text
		// form, and only after vpnInit succeeds.
		long ipInHex = AddressUtil.ipToLong(host.getHostAddress());

		if (!vpnClient.vpnInit(ipInHex, port)) {
			Log.debug(TAG, "startVpnInit failed: vpnInit failed");
			return false;
		}
		vpnClient.setServer(host.getHostAddress());
		return true;
	}

	public com.garsadex.work.SessionInfo getSession() {
		return session;
	}

	/**
	 * Scans from the end and removes only the most recently added entry that is the same object by
	 * identity, so a listener added twice needs two calls.
	 */
	public void removeAuthListener(AuthListener listener) {
		if (listener != null) {
			synchronized (resultListeners) {
				int len = resultListeners.size();
				int k;
				for (k = len - 1; k >= 0; --k) {
					final Object obj = resultListeners.get(k);
					if (obj == listener) {
						break;
					}
				}

				if (k >= 0) {
					resultListeners.remove(k);
				}
			}
		}
	}

	public String getSessionInfo() {
		return GarsadexAuthForward.vpnSessionCallback(0, "");
	}

	public boolean isIdle() {
		return this.refCount == 0;
	}

	public void acquire() {
		++refCount;
	}

	public void release() {
		--refCount;
	}

	public VpnClient getVpnClient() {
		return vpnClient;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	/**
	 * 判断是否应该执行认证过程。
	 *
	 * @return 是否应该执行认证过程
	 */
	public boolean shouldAuthenticate() {
		// False as soon as any condition fails. For example, after setAuthenticated(true) it stays
		// false until setAuthenticated(false), whatever the connection state.
		return ConfigManager.getInstance().getLoginConfig().vpnEnabled
				&& !vpnClient.isConnected()
				&& !authenticated
				&& WorkConfig.getInstance().getLoginType() != 1;
	}

	/**
	 * 清除认证回调监听者
	 */
	public void clearAuthListeners() {
		Log.debug(TAG, "clearAuthResultListener");
		synchronized (resultListeners) {
			// Clears under the same lock that dispatch uses; a dispatch already past its snapshot
			// still notifies the listeners it copied.
			resultListeners.clear();
		}
	}

	private static final String TAG = "EasyApp.AuthManager";
}
