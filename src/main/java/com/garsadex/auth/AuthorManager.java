/*
 * Singleton that drives periodic authorization checks for the VPN session. On construction it
 * copies two key files from the app assets into private storage and derives the client rank from
 * the login config. startAuthorCheck chooses a path by login type. Skip logins compare the rank
 * found in the session info with the client rank. Normal logins rely on a stored authorized flag
 * and may first run line selection on a worker thread, whose LineCallback results reach
 * AuthHandler as what 1 messages. Check outcomes go through sendTimerMessage to AuthHandler on the
 * main looper, which changes the interval and triggers logout through the package-private fields
 * shared here.
 */
package com.garsadex.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.classloaderhook.HookedApplication;
import com.garsadex.config.ConfigManager;
import com.garsadex.config.LoginConfig;
import com.garsadex.net.http.PubkeyDownloader;
import com.garsadex.ssl.vpn.common.ActivityTracker;
import com.garsadex.ssl.vpn.common.AddressUtil;
import com.garsadex.ssl.vpn.common.AuthCheckCallback;
import com.garsadex.ssl.vpn.common.AuthTimer;
import com.garsadex.ssl.vpn.common.ErrorStrings;
import com.garsadex.ssl.vpn.common.PrefsStore;
import com.garsadex.ssl.vpn.common.TimerListener;
import com.garsadex.ssl.vpn.line.LineCallback;
import com.garsadex.work.WorkConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

public final class AuthorManager implements LineCallback {

	/**
	 * Set by AuthHandler while the one-minute retry period replaces checkInterval after a network
	 * error result (-4).
	 */
	boolean shortIntervalActive = false;

	// 客户端配置的检测周期是否 有效
	private boolean checkEnabled = false;

	// 认证检测的间隔，单位：毫秒
	long checkInterval = 1000 * 60 * 60;

	// 标记认证检测任务是否开始
	boolean checkStarted = false;

	// 标记认证检测定时器开启任务
	private final TimerListener startTimerListener = new StartTimerListener(
			this);
	// 标记认证检查定时器关闭任务
	private final TimerListener stopTimerListener = new StopTimerListener(this);

	/**
	 * Handed to the timer by startTimerCheck, so every firing requests one native authorization
	 * check.
	 */
	private final AuthCheckCallback authCheckTask = new AuthCheckTask(this);

	// 认证检测的定时器消息处理
	AuthHandler handler = new AuthHandler(this, Looper.getMainLooper());

	// 认证检测的定时器执行
	AuthTimer timer = new AuthTimer();

	/**
	 * Application context used for assets, the files directory, toasts and connectivity lookups.
	 */
	Context context = HookedApplication.getInstance()
			.getApplicationContext();

	AuthManager vpnManager = AuthManager.getInstance();

	// 从配置文件公司过来的vpn启用与否
	LoginConfig config = ConfigManager.getInstance().getLoginConfig();
	
	/**
	 * Last result passed to setAuthorizationResult; sendAuthResult replays it through the handler.
	 */
	private int authResult;
	
	private int authorRank; // 认证级别
	private int clientRank; // 客户端配置级别
	
	//获取的ip信息
	long selectAddr;
	//获取的端口信息
	int selectPort;
	
	// 获取会话信息中的认证级别：未找到认证结果返回 -1，结果格式无效返回 -2
	private int parseAuthResult(String sessionInfo) {
		// Scans the CRLF-separated lines. The first line that contains Auth.Author.Result and
		// splits into exactly two parts on '=' returns its value, so 'Auth.Author.Result=2' gives
		// 2. A matching line with any other split count sets -2 and the scan goes on, so a later
		// well-formed line still wins.
		int rankTag = -1;
		String authorRanKPrefix = "Auth.Author.Result";
		if (!TextUtils.isEmpty(sessionInfo)) {
			String[] authInfo = sessionInfo.split("\r\n");
			for (int index = 0; index < authInfo.length; index++) {
				if (authInfo[index].indexOf(authorRanKPrefix) != -1) {
					rankTag = -2;
					String[] items = authInfo[index].split("=");
					if (items.length == 2) {
						try {
							// A value with surrounding spaces, such as '= 2', makes
							// Integer.valueOf throw, and the method returns -2.
							return Integer.valueOf(items[1]);
						} catch (NumberFormatException e) {
							Log.error("AuthorManager",
									"format session rank error: "
											+ e.getMessage());
							return rankTag;
						}
					}
				}
			}
		}

		return rankTag;
	}

	/**
	 * Field initializers, including context and config, run before this body, so both helpers can
	 * read them here.
	 */
	AuthorManager() {
		// 把公钥文件拷贝到本地存储
		extractKeyFiles();
		// 初始化客户端自检级别
		initClientRank();
	}

	/**
	 * Streams the named asset in 1 KB chunks into dstFile, replacing its contents. Any exception
	 * makes the method return false, and the finally block closes both streams whether or not the
	 * copy succeeded.
	 */
	private boolean copyAssetToFile(Context context, File dstFile, String name) {
		boolean result = true;
		InputStream is = null;
		OutputStream os = null;
		try {
			is = context.getAssets().open(name);
			os = new FileOutputStream(dstFile);
			byte[] buffer = new byte[1024];
			int bytesRead;
			while ((bytesRead = is.read(buffer)) > 0) {
				os.write(buffer, 0, bytesRead);
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				Log.error("AuthorManager", e.getMessage());
			}
		}
		if(!result){
			Log.error("AuthorManager", "Extract pubkey file failed");	
		}
		return result;
	}

	/**
	 * Copies only when the file is missing or force is set; an existing file with force false
	 * returns true untouched. The delete clears any previous copy before the asset is written.
	 */
	private boolean extractKeyFile(String name, boolean force) {
		boolean result = true;
		File f = new File(context.getFilesDir(), name);
		if (!f.exists() || force) {
			f.delete();
			if (!copyAssetToFile(context, f, name)) {
				result = false;
			} else {
				if (!f.setReadable(true)) {
					Log.error("AuthorManager", "set read able failed");
					result = false;
				}
			}
		}

		return result;
	}

	public static final AuthorManager getInstance() {
		return AuthorManagerHolder.INSTANCE;
	}

	private void initClientRank() {
		// Rank 2 means authorization is required; notifyAuthorFailure and the skip-login rank
		// comparison both compare against this value.
		if (config.authCheckEnabled) { // 启用认证
			clientRank = 2;
		} else { // 未启用认证
			clientRank = 1;
		}

		Log.debug("AuthorManager", "init clent rank to " + clientRank);
	}

	private boolean notifyAuthorFailure() {
		boolean result = false;
		// Only a client rank of 2 or more posts result -5 and returns true. At rank 1 nothing is
		// posted and the caller gets false.
		if (clientRank >= 2) {
			sendTimerMessage(-5);
			result = true;
		}
		return result;
	}

	final void scheduleLogoutRedirect() {
		// A zero delay still queues the logout behind the current message on the calling thread's
		// looper, which is the main thread when AuthHandler calls this.
		Handler handler = new Handler();
		handler.postDelayed(new EasyappLauncher(this), 0);
	}

	private void registerNetworkListeners() {
		// Links the timer's start to ActivityTracker events and detaches the stop listener, so the
		// tracker can resume the timer.
		ActivityTracker.getInstance().addTimerListener(startTimerListener);
		ActivityTracker.getInstance().removeTimerListener(stopTimerListener);
	}

	private boolean extractKeyFiles() {
		// The second key is forced, so it is recopied from assets on every construction. The first
		// is kept once present, for example after downloadPubkey has replaced it. If the first
		// copy fails, && skips the second.
		return extractKeyFile("emm_pubkey_svpn.enc.key", false)
				&& extractKeyFile("emm_pubkey_sxf.key", true);
	}

	final boolean reselectLine() {
		boolean result = false;
		// 从配置文件中取出服务器地址信息
		String url = config.vpnLine;
		// Returns false without selecting when the config has no line address. Otherwise selection
		// runs on a new thread, and its outcome arrives through onContent or onError.
		if (!TextUtils.isEmpty(url)) {
			new Thread(new SelectLineTask(this, url)).start();
			result = true;
		}

		return result;
	}

	private boolean isNetworkAvailable() {
		// Returns true only when an active network exists and reports itself available. A missing
		// service or no active network gives false.
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				return true;
			}
		}
		return false;
	}

	public int getClientRank() {
		return clientRank;
	}

	@Override
	public void onError(int code) {
		Log.info("AuthorManager", "select line failed return info");
		// Reports the failure as what 1 with arg1 1, which AuthHandler turns into a retry after
		// one minute. The error code itself is not used.
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}

	public void setAuthorizationResult(int result, int interval, int rank) {
		// The interval arrives in minutes and is converted to milliseconds, so 30 becomes
		// 1,800,000. A non-positive value, or one equal to the current interval, leaves the timer
		// alone; a new value reschedules it with zero delay.
		interval *= 1000 * 60;
		authResult = result;
		// 设置检测周期
		if (interval > 0 && checkInterval != interval) {
			checkInterval = interval;
			timer.schedule(0, checkInterval);
		}

		// A non-positive rank keeps the previous authorRank.
		if (rank > 0)
			authorRank = rank;

		Log.info("AuthorManager",
				"setAuthorizationResult: " + result + "|" + interval + "|"
						+ rank);

		// Results 1 and -4 both count as authorized, so a network error does not clear the flag
		// that startAuthorCheck reads for normal logins.
		if (result == 1 || result == -4)
			PrefsStore.putValue("IS_AUTHORED_BOO1L", true);
		else
			PrefsStore.putValue("IS_AUTHORED_BOO1L", false);

		setEnabled(true);
	}

	public void setEnabled(boolean enabled) {
		this.checkEnabled = enabled;
	}

	/**
	 * Clearing checkStarted lets a later startAuthorCheck run its checks again.
	 */
	public void stopAuthorCheck() {
		// 标记定时检测任务为关闭
		checkStarted = false;
		// 使定时检测任务无效
		setEnabled(false);
		// 停止定时检测的定时器
		timer.cancel();
	}

	/**
	 * Runs only once until stopAuthorCheck is called, and returns true only when a failure or
	 * low-rank message was posted. A login type other than 0 skips checking; type 19 uses the
	 * session rank, and any other type uses the stored authorized flag.
	 */
	public boolean startAuthorCheck(int type) {
		boolean result = false;
		if (!checkStarted) {
			// 标记认证检测已经开始
			checkStarted = true;
			// 判断是否从awork登录，如果是，则不进行认证检测
			if (WorkConfig.getInstance().getLoginType() != 0)
				Log.info("AuthorManager",
						"login in awork, do not need authored check");
			// 判断是否为skip登录
			else if (type == 19) {
				// 使用skip方式登录，查询本次登录的认证等级
				int rank = parseAuthResult(vpnManager.getSessionInfo());
				Log.info("AuthorManager", "init shread rank to "
						+ rank);

				// -1 means the session info has no result line, which counts as unauthorized
				// access.
				if (rank == -1) {
					// 通知用户非法访问
					result = notifyAuthorFailure();
				} else {
					// A malformed result line (-2) still starts periodic checks instead of
					// failing.
					if (rank == -2)
						// 默认启动定时检测任务
						startTimerCheck();
					else {
						// With rank 1 against client rank 2, result -2 is posted, which
						// AuthHandler treats as an error and answers with logout.
						if (rank < clientRank) { // 认证级别低于客户端配置级别，通知用户
							result = true;
							sendTimerMessage(-2);
						} else {
							// 可成功认证接入
							startTimerCheck();
						}
					}
				}
			} else { // 常规登录方式
				boolean vpnEnabled = config.vpnEnabled;
				if (PrefsStore.getBoolean("IS_AUTHORED_BOO1L")) {
					if (vpnEnabled) { // 启用了vpn认证
						Log.info("AuthorManager",
								"enable vpn and login in normal with authored , init timer check");
						startTimerCheck();
					} else { // 存在非法接入
						Log.info("AuthorManager",
								"disable vpn and  login in normal with authored, must select line first");
						// The flag is set but VPN is disabled in config, so a line must be
						// selected first. Periodic checks start only after onContent reports
						// success.
						reselectLine();
					}
				} else {// 常规方式登录后，未执行过检测接口
					Log.info("AuthorManager",
							"enable vpn and login in normal without authored , check author state");
					result = notifyAuthorFailure();
				}
			}
		}

		return result;

	}

	public void sendAuthResult() {
		sendTimerMessage(authResult);
	}

	/**
	 * 向检测任务定时器发送检测结果
	 * 
	 * @param result
	 */
	public void sendTimerMessage(int result) {
		// obtainMessage(0) sets what to 0, the timer-result branch of AuthHandler. The message is
		// handled on the main looper whichever thread sends it.
		Message msg = handler.obtainMessage(0);
		msg.arg1 = result;
		handler.sendMessage(msg);
	}

	// 根据检测结果获取提示信息，无需提示时返回空字符串
	public String getAuthorMessage(int result) {
		// An empty string for 1 and -4 suppresses the toast. 0 and -1 share one message, and any
		// unlisted code gets the default text.
		String toast = "";
		switch (result) {
		case -7:
			toast = ErrorStrings.Messages.msgAuthUnknown;
			break;
		case -6:
			toast = ErrorStrings.Messages.msgAuthNoResponse;
			break;
		case -5:
			toast = ErrorStrings.Messages.msgAuthCheckFailed;
			break;
		case -4:
		case 1:
			break;
		case -3:
			toast = ErrorStrings.Messages.msgAuthDisabled;
			break;
		case -2:
			toast = ErrorStrings.Messages.msgAuthBlocked;
			break;
		case -1:
			toast = ErrorStrings.Messages.msgAuthLicenseInvalid;
			break;
		case 0:
			toast = ErrorStrings.Messages.msgAuthLicenseInvalid;
			break;
		case 2:
			toast = ErrorStrings.Messages.msgAuthWarning;
			break;
		default:
			toast = ErrorStrings.Messages.msgAuthDefault;
			break;
		}

		return toast;
	}

	// 开始定时器任务
	public void startTimerCheck() {
		// A zero initial delay runs the first native check at once, and later checks follow every
		// checkInterval ms.
		Log.info("AuthorManager", "init author interval check");
		// 启动定时器，并延时执行
		timer.schedule(authCheckTask, 0, checkInterval);
		// 注册网络断开监听
		registerNetworkListeners();
	}

	/**
	 * 实现选路成功
	 */
	@Override
	public void onContent(String result) {
		Log.info("AuthorManager", "select line success return info");
		Message msg = handler.obtainMessage();
		msg.what = 1;
		// Every failure path sets arg1 to 1 so that AuthHandler retries. arg1 0 requires a
		// resolved address and an available network.
		if (TextUtils.isEmpty(result)) {
			msg.arg1 = 1;
			Log.error("AuthorManager",
					"select line failed, addr is empty");
		} else {
			// Drops the first eight characters and trims the rest. If what remains is 'host:8443',
			// the port becomes 8443; 'host' alone gets the default port 443.
			String addr = result.substring(8).trim();
			if (addr.equals("")) {
				msg.arg1 = 1;
				Log.error("AuthorManager",
						"select line failed, addr = " + result);
			} else {
				// 解析地址信息,检测是否为域名，如果是则解析，如果不是直接获取原始数据
				String[] infos = addr.split(":");
				if (infos.length > 1) {
					selectPort = Integer.parseInt(infos[1]);
				} else { // 取默认端口
					selectPort = 443;
				}

				try {
					// getByName resolves a host name through DNS or parses a literal IP. The
					// resulting text is packed into a long by AddressUtil.
					InetAddress inetAddress = InetAddress.getByName(infos[0]);
					String ip = inetAddress.getHostAddress();
					if (TextUtils.isEmpty(ip)) {
						msg.arg1 = 1;
						Log.error("AuthorManager",
								"inetAddress get host address is empty");
					} else {
						selectAddr = AddressUtil.ipToLong(ip);
						if (isNetworkAvailable()) {
							msg.arg1 = 0;
						} else {
							msg.arg1 = 1;
						}
					}
				} catch (UnknownHostException e) {
					msg.arg1 = 1;
					Log.error("AuthorManager",
							"select line catch UnknownHostException");
				}
			}
		}
		handler.sendMessage(msg);
	}
	
	public boolean downloadPubkey() {
		boolean result = true;
		// The key URL is the configured line address plus a fixed path. TLS and host name settings
		// are applied only to https URLs.
		String url = ConfigManager.getInstance().getLoginConfig().vpnLine
				+ "/com/emm_pubkey_svpn.enc.key";
		try {
			PubkeyDownloader downloader = PubkeyDownloader.create((CharSequence) url);
			if (url.startsWith("https://")) {
				downloader.configureTls();
				downloader.configureHostname();
			}

			if (downloader.download()) {
				// The existing key is deleted only after the download has been saved to the .tmp
				// file. If saving throws, the catch returns false and the old key stays in place.
				File tmpFile = new File(context.getFilesDir(),
						"emm_pubkey_svpn.enc.key.tmp");
				if (tmpFile.exists()) {
					tmpFile.delete();
				}

				// 保存到磁盘
				downloader.saveTo(tmpFile);
				tmpFile.setReadable(true);

				File pubkeyFile = new File(context.getFilesDir(),
						"emm_pubkey_svpn.enc.key");
				if (pubkeyFile.exists()) {
					pubkeyFile.delete();
				}
				tmpFile.renameTo(pubkeyFile);
			} else {
				result = false;
			}
		} catch (Exception e) {
			Log.error("AuthorManager", e.getMessage());
			result = false;
		}

		return result;
	}

}
