/*
 * Reads login, account, lock and hidden-time state from a content provider through
 * ContentResolver.call. Every query first fetches all VPN URLs and goes on only when the
 * provider's input VPN URL has the same host:port as the configured login line; on a mismatch each
 * method returns its empty result. setApplicationContext must run before the first getInstance,
 * because the constructor rejects a missing context. initLoginType caches loginType, which
 * LoginStateReceiver reads, and registerReceiver connects that receiver once.
 */
package com.garsadex.work;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.config.ConfigManager;
import com.garsadex.ssl.vpn.common.ErrorStrings.Messages;
import com.garsadex.sso.AuthInfo;

import java.net.MalformedURLException;
import java.net.URL;

public class WorkConfig {
	/**
	 * Static so setApplicationContext can run before the singleton exists; both the constructor
	 * and callProvider depend on it.
	 */
	private static Context appContext = null;
	private boolean initialized = false;
	// 0: 未登录或VPN地址不一致, 1: 已登录且启用L3VPN, 2: 已登录但未启用L3VPN
	int loginType = 0;
	/**
	 * Session id recorded by markSessionInvalid; needRelogin treats a provider session equal to it
	 * as still stale.
	 */
	private String markedSession = null;
	
	/**
	 * Millisecond timestamp, local or reported by the provider, used by isHiddenTimeout; 0 means
	 * unknown, which counts as timed out.
	 */
	private long lastHiddenTime = 0;
    private boolean receiverRegistered = false;
    
    /**
     * Created together with the instance; receiverRegistered ensures it is registered at most
     * once.
     */
    private final BroadcastReceiver stateReceiver = new LoginStateReceiver(this);
	
	WorkConfig() {
		if (appContext == null) {
			throw new IllegalStateException("MUST call setApplicationContext() first");
		}
	}
	
	/**
	 * Returns null when the context is missing or the provider call throws, so every caller must
	 * handle a null bundle.
	 */
	private Bundle callProvider(String method, String arg, Bundle extras) {
		Bundle ret = null;
		if (appContext == null) {
			Log.error("WorkConfig", "try get config before init config");
		} else {
			try {
				Uri uri = Uri.parse("content://com.garsadex.vpn.client.authinfo");
				ret = appContext.getContentResolver().call(uri, method, arg, extras);
			} catch (Exception e) {
				Log.error("WorkConfig", "get config fail");
			}
		}
		return ret;
	}
	
	public static WorkConfig getInstance() {
		return WorkConfigHolder.instance;
	}
	
	private String getHostPort(String url) {
		String hostPort = null;
		if (url != null) {
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "https://" + url;
			}
			try {
				URL u = new URL(url);
				String host = u.getHost();
				int port = u.getPort();
				if (port < 0) {
					port = u.getDefaultPort();
				}
				hostPort = host + ":" + port;
			} catch (MalformedURLException e) {
				Log.error("WorkConfig", "getHostPortByUrl failed", e);
			}
		}
		return hostPort;
	}
	
	public static void setApplicationContext(Context context) {
		appContext = context;
	}
	
	/**
	 * Two null host:port values do not count as a match, so the result is true only when at least
	 * one parses and both are equal. A missing bundle or a missing input-URL key also gives false.
	 */
	private boolean isSameVpnUrl(Bundle allUrls)
	{
		boolean same = false;
		if (allUrls != null && allUrls.containsKey("key.string.input_vpn_url")) {
			String inputUrl = getHostPort(allUrls.getString("key.string.input_vpn_url"));
			final String currentUrl = getHostPort(ConfigManager.getInstance().getLoginConfig().vpnLine);
			
			if (inputUrl != null || currentUrl != null) {
				same = TextUtils.equals(inputUrl, currentUrl);
			}
		}
		return same;
	}
	
	private Bundle queryConfig(String action) {
		return callProvider(action, null, null);
	}
	
	/**
	 * A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK; if no activity handles the
	 * action, the exception is shown as a toast.
	 */
	public static void startLoginActivity(Context context) {
		Intent i = new Intent("com.garsadex.vpn.ACTION_LOGIN_AWORK");
		try {
			if (!(context instanceof Activity)) {
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(i);
		} catch (Exception e) {
			Toast.makeText(context, Messages.startLoginFailed, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Every failure path keeps the default 0, and the L3VPN flag is checked only after the
	 * logged-in flag is true.
	 */
	private int queryLoginType() {
	    int loginType = 0;
		final Bundle allUrls = getAllVpnUrls();
		if (!isSameVpnUrl(allUrls)) {
	        Log.debug("WorkConfig", "vpn url not same as aWork's VPN url");
		} else {
		    Bundle bundle = queryConfig("get_login_info");
	        if (bundle == null) {
	            Log.error("WorkConfig", "get vpn login info fail");
	        } else {
	            boolean isLogged = bundle.getBoolean("key.boolean.vpn_logined", false);
	            boolean isSetL3VPN = bundle.getBoolean("key.boolean.l3vpn_enable", false);
	            if (!isLogged) {
	                Log.debug("WorkConfig", "aWork not login vpn");
	            } else if (isSetL3VPN) {
	                Log.debug("WorkConfig", "aWork enable l3vpn, no need login");
	                loginType = 1;
	            } else {
	                Log.debug("WorkConfig", "aWork not enable l3vpn, need login");
	                loginType = 2;
	            }
	        }
		}
		
		return loginType;
	}
	
	private Bundle getAllVpnUrls() {
		return queryConfig("get_all_vpn_url");
	}
	
	/**
	 * Returns 0 on a URL mismatch or a failed query, which makes isHiddenTimeout report a timeout.
	 */
	private long queryLastHiddenTime() {
		long last = 0;
		final Bundle allUrls = getAllVpnUrls();
		if (isSameVpnUrl(allUrls)) {
			Bundle bundle = queryConfig("get_last_hidden_time");
			if (bundle == null) {
				Log.error("WorkConfig", "unknown error");
			} else {
			    last = bundle.getLong("key.long.last_hidden_time", 0);
			}
		}
		return last;
	}
	
	/**
	 * A null sessionInfo clears the mark, after which needRelogin treats any non-null session id
	 * as new.
	 */
	public void markSessionInvalid(SessionInfo sessionInfo) {
		String sessionId = null;
		if (sessionInfo != null) {
			sessionId = sessionInfo.session;
		}
		Log.info("WorkConfig", "markSessionInvlid: " + sessionId);
		markedSession = sessionId;
	}
	
	/**
	 * Queries the provider only on the first call unless force is set; later calls keep the cached
	 * value even if the provider state has changed.
	 */
	public void initLoginType(boolean force) {
		if (!initialized || force) {
			initialized = true;
			loginType = queryLoginType();
			Log.info("WorkConfig", "init login type is " + loginType);
		}
	}
	
    public void registerReceiver() {
        if (!receiverRegistered) {
            receiverRegistered = true;
            final IntentFilter filter = new IntentFilter("com.garsadex.action.ACTION_WORK_LOGIN_STATE_CHANGED");
            appContext.registerReceiver(stateReceiver, filter);
        }
    }
	
	public int getLoginType() {
		return loginType;
	}
	
	public boolean isVpnUrlMatch() {
		return isSameVpnUrl(getAllVpnUrls());
	}
	
	/**
	 * True only when the URLs match, the provider reports a login, and getTwfId returns an id
	 * different from markedSession. getTwfId repeats the URL query on its own.
	 */
	public boolean needRelogin() {
		boolean need = false;
		final Bundle allUrls = getAllVpnUrls();
		if (isSameVpnUrl(allUrls)) {
			Bundle bundle = queryConfig("get_login_info");
	        if (bundle != null) {
	            boolean isLogged = bundle.getBoolean("key.boolean.vpn_logined", false);
	            if (isLogged) {
	            	String twfId = getTwfId();
	            	if (twfId != null && !twfId.equals(markedSession)) {
	            		// 当前的TwfId不再是被标记为无效的TwfId，以此判断aWork登录成功
	            		need = true;
	            	}
	            }
	        }
		}
		return need;
	}
	
	/**
	 * Builds relogin info with type 1 only for a non-empty session id and a successful account
	 * query. Missing credentials default to "", and the author result stays null if its own query
	 * fails.
	 */
	public SessionInfo getReloginInfo() {
		SessionInfo sessionInfo = null;
		final Bundle allUrls = getAllVpnUrls();
		if (isSameVpnUrl(allUrls)) {
			String twfId = getTwfId();
			if (twfId != null && !TextUtils.equals(twfId, "")) {
				Bundle bundle = queryConfig("get_vpn_account");
				if (bundle != null) {
					String username = bundle.getString("key.string.vpn_user", "");
					String password = bundle.getString("key.string.vpn_password", "");
					String authorResult = null;
					Bundle authorResultBundle = queryConfig("get_author_info");
					if (authorResultBundle != null) {
						authorResult = authorResultBundle.getString("key.int.author.rank", "");
					}
					sessionInfo = new SessionInfo(twfId, 1, username, password, authorResult);
				}
			}
		}
		return sessionInfo;
	}
	
	/**
	 * Only the URL match guards this read; a bundle without the selected-URL key gives null.
	 */
	public String getSelectedVpnUrl() {
		String url = null;
		Bundle allUrls = getAllVpnUrls();
		if (isSameVpnUrl(allUrls)) {
			url = allUrls.getString("key.string.selected_vpn_url");
		}
		return url;
	}
	
	public AuthInfo getVpnAuthInfo() {
		AuthInfo authInfo = null;
		final Bundle allUrls = getAllVpnUrls();
		if (isSameVpnUrl(allUrls)) {
			Bundle bundle = queryConfig("get_vpn_account");
			if (bundle != null) {
                String username = bundle.getString("key.string.vpn_user", "");
                String password = bundle.getString("key.string.vpn_password", "");
                String certPassword = bundle.getString("key.string.vpn_cert", "");
                authInfo = AuthInfo.create(username, password, certPassword);
            }
		}
		return authInfo;
	}
	
	/**
	 * Returns null when the URLs differ, the query fails, or the provider does not report the work
	 * area; a missing work-area flag reads as false. Otherwise the limit defaults to 5 wrong
	 * attempts and the count to 0.
	 */
	public LockInfo getLockInfo() {
	    LockInfo info = null;
	    final Bundle allUrls = getAllVpnUrls();
        if (isSameVpnUrl(allUrls)) {
            Bundle bundle = queryConfig("get_lock_info");
            if (bundle == null) {
                Log.error("WorkConfig", "get lock password fail");
            } else {
                if (!bundle.getBoolean("key.boolean.in_workarea")) {
                    Log.warn("WorkConfig", "EMM APP not allowed in personal area");
                } else {
                    String password = bundle.getString("key.string.lock_password", "");
                    int maxCount = bundle.getInt("key.int.max_unlock_wrong_times", 5);
                    int curCount = bundle.getInt("key.int.unlock_wrong_times", 0);
                    info = new LockInfo(password, maxCount, curCount);
                }
            }
        }
	    return info;
	}
	
	/**
	 * Separates a URL mismatch, which gives null, from a failed query, which gives "";
	 * getReloginInfo rejects both.
	 */
	public String getTwfId() {
        String twfId = null;
        final Bundle allUrls = getAllVpnUrls();
        if (isSameVpnUrl(allUrls)) {
            Bundle bundle = queryConfig("get_twf_id");
            if (bundle == null) {
                Log.error("WorkConfig", "get twfid fail");
                twfId = "";
            } else {
                twfId = bundle.getString("key.string.twf_id", "");
            }
        }
        return twfId;
    }
	
	/**
	 * Asks the provider to count one wrong unlock attempt; a nonzero result code is only logged.
	 */
	public void incUnlockWrongTimes() {
	    final Bundle allUrls = getAllVpnUrls();
	    if (isSameVpnUrl(allUrls)) {
	        Bundle bundle = queryConfig("inc_unlock_wrong_times");
	        if (bundle == null) {
	            Log.error("WorkConfig", "unknown error");
	        } else {
	            int ret = bundle.getInt("key.int.result");
	            if (ret != 0) {
	                Log.error("WorkConfig", "error code:%d", ret);
	            }
	        }
	    }
	}
	
	/**
	 * Same flow as incUnlockWrongTimes, but resets the provider's counter.
	 */
	public void resetUnlockWrongTimes() {
	    final Bundle allUrls = getAllVpnUrls();
        if (isSameVpnUrl(allUrls)) {
            Bundle bundle = queryConfig("reset_unlock_wrong_times");
            if (bundle == null) {
                Log.error("WorkConfig", "unknown error");
            } else {
                int ret = bundle.getInt("key.int.result");
                if (ret != 0) {
                    Log.error("WorkConfig", "error code:%d", ret);
                }
            }
        }
	}
	
    /**
     * 该EMM APP是否长时间被隐藏了。
     * 
     * @return true 60000毫秒没有调用过{@link #updateLastHiddenTime()}，否则false.
     */
    public boolean isHiddenTimeout() {
        // The provider is queried only when the local timestamp is more than 60 seconds old.
        // Example: after a local update at t, a check at t+30000 returns false with no query,
        // while at t+90000 the provider's time decides.
        final long now = System.currentTimeMillis();
        if (now - lastHiddenTime > 60000L) {
            lastHiddenTime = queryLastHiddenTime();
        }
        return now - lastHiddenTime > 60000L;
    }
    
    public void updateLastHiddenTime() {
        // The local time is set before the URL check, so isHiddenTimeout stays false for 60
        // seconds even when the provider is not updated.
        lastHiddenTime = System.currentTimeMillis();
        final Bundle allUrls = getAllVpnUrls();
        if (isSameVpnUrl(allUrls)) {
            Bundle bundle = queryConfig("update_last_hidden_time");
            if (bundle == null) {
                Log.error("WorkConfig", "unknown error");
            } else {
                int ret = bundle.getInt("key.int.result");
                if (ret != 0) {
                    Log.error("WorkConfig", "error code: " + ret);
                }
            }
        }
    }
}
