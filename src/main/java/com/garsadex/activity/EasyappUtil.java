/*
 * Runs the startup and login flow of a launcher activity, which must clear network, permission,
 * VPN, lock-screen, SSO and second-factor checks before it hands off to the user's activity.
 * onCreate reads the show reason and the login config, then picks a path by work login type. For
 * ordinary starts it enters at onNetworkTypeDetected, which either goes straight to
 * enterUserActivity on an intranet or asks for permissions and then runs initDeviceServices. Line
 * selection, session-file checks and lock screens lead to initVpnAddress and doVpnLogin, whose
 * outcomes arrive through the AuthListener callbacks onAuthSucceeded, onAuthFailed and onVpnEvent.
 * Credentials sit in instance fields that the UI callbacks fill and doVpnLogin reads, while the
 * chosen VPN address and port are saved in ConfigStore so a later start can skip line selection.
 */
package com.garsadex.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.garsadex.activity.dialog.AuthInput;
import com.garsadex.activity.dialog.LoginCallback;
import com.garsadex.activity.dialog.SmsInput;
import com.garsadex.activity.view.AuthView;
import com.garsadex.activity.view.AuthViewCallback;
import com.garsadex.activity.view.AuthViewListener;
import com.garsadex.activity.view.ScreenConfig;
import com.garsadex.activity.view.ViewHelper;
import com.garsadex.activitylock.LockActivity;
import com.garsadex.activitylock.LockActivityForWork;
import com.garsadex.activitylock.LockManager;
import com.garsadex.activitylock.LockUtil;
import com.garsadex.activitylock.LockVpnListener;
import com.garsadex.auth.AuthListener;
import com.garsadex.auth.AuthManager;
import com.garsadex.auth.AuthStateManager;
import com.garsadex.auth.AuthorManager;
import com.garsadex.auth.SessionFileUtil;
import com.garsadex.bugreport.BugReporter;
import com.garsadex.bugreport.logger.Log;
import com.garsadex.classloaderhook.HookedActivity;
import com.garsadex.classloaderhook.HookedApplication;
import com.garsadex.config.ConfigManager;
import com.garsadex.config.LoginConfig;
import com.garsadex.ssl.easyapp.CryptoFilesManager;
import com.garsadex.ssl.easyapp.GarsadexAuthForward;
import com.garsadex.ssl.vpn.common.ActivityTracker;
import com.garsadex.ssl.vpn.common.AddressUtil;
import com.garsadex.ssl.vpn.common.AppLogger;
import com.garsadex.ssl.vpn.common.AuthHelper;
import com.garsadex.ssl.vpn.common.ConfigStore;
import com.garsadex.ssl.vpn.common.DeviceIDManger;
import com.garsadex.ssl.vpn.common.ErrorStrings;
import com.garsadex.ssl.vpn.common.ErrorStrings.Messages;
import com.garsadex.ssl.vpn.common.PrefsStore;
import com.garsadex.ssl.vpn.common.SystemKeyProvider;
import com.garsadex.ssl.vpn.line.LineCallback;
import com.garsadex.sso.SsoAuthTask;
import com.garsadex.sso.SsoConfig;
import com.garsadex.sso.SsoMonitor;
import com.garsadex.sso.SsoVerifyListener;
import com.garsadex.sso.SsoVerifyTask;
import com.garsadex.work.WorkConfig;
import com.garsadex.work.WorkLoginActivity;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EasyappUtil extends BaseAuthActivity implements LoginCallback, LoginActionListener, SecondAuthListener, AuthViewListener, AuthViewCallback, AuthListener, LineCallback, SsoVerifyListener {

	/**
	 * Permissions checked one by one in needsPermissionRequest; only the ones not yet granted are
	 * requested.
	 */
	private static final String[] REQUIRED_PERMISSIONS = new String[] { Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

	private static final int NETWORK_TYPE_UNKNOWN = 0;
	private static final int NETWORK_TYPE_INTRANET = 1;
	private static final int NETWORK_TYPE_INTERNET = 2;
	/**
	 * Static, so the detected type outlives this activity instance: a later onCreate in the same
	 * process calls onNetworkTypeDetected with the stored value instead of probing the network
	 * again.
	 */
	private static int sNetworkType = NETWORK_TYPE_UNKNOWN;

	LoginConfig loginConfig; // load line or authinfo

	private String startAddress = null;
	InetAddress vpnAddress = null;
	/**
	 * Stays -1 until checkSessionAndLogin, onContent or initVpnSession sets it. onContent falls
	 * back to 443 when the URL carries no port.
	 */
	private int vpnPort = -1;
	private String certPath = null;
	private String certPassword = null;
	private String userName = null;
	private String userPassword = null;
	private String randCode = "";
	private boolean isSavePassword = false;
	private boolean isAutoLogin = false;
	/**
	 * Copied from loginConfig.authType in loadAuthConfig. Values 0 and 1 make setupLoginView log
	 * in at once with the stored credentials. Any other value shows the login form, and only 2
	 * allows the cert and SMS next-auth steps in onAuthSucceeded.
	 */
	private int authMode = 2;
	AuthView authView = null;
	/**
	 * Also read by showAlert, where -1 means no login has been attempted yet, and by
	 * enterUserActivity, which checks it against AuthStateManager.
	 */
	int currentAuthType = -1; // auth type for returning result
	/**
	 * Set by onAuthFailed for error classes 1 and 2 and never cleared here, so every later
	 * password login first asks for a random code.
	 */
	private boolean randCodeNeeded = false;
	/**
	 * Starts at 20, a value onSecondAuthInput does not handle, so input that arrives before a
	 * second-factor dialog has opened is ignored.
	 */
	private int secondAuthType = 20;
	/**
	 * The dialog that onDialogCancel dismisses, which is whichever SMS, challenge or token dialog
	 * onAuthSucceeded opened last.
	 */
	private BaseAuthDialog activeDialog = null;
	SmsDialog smsDialog = null;
	private String smsCode = null;
	TokenDialog tokenDialog = null;
	private String tokenCode = null;
	ChallengeDialog challengeDialog = null;
	private String challengeReply = null;
	/** 指示应用程序启动界面的原因 */
	private int showReason = 0;
	private LockManager lockManager = null;
	private ConfigStore settingsStore = null;
	private boolean ssoLoginMode = false;
	private boolean ssoVerified = false;

	/**
	 * finishAuthIfReady needs both pendingLogin and injectReady to be true. startLogin resets both
	 * and sets pendingLogin either at once or after the work lock returns OK under request code 6.
	 */
	private boolean pendingLogin = false;

	boolean injectReady = false;
	ArrayList ssoControls = null;
	private ConfigManager injectManager;
	private WorkConfig workManager;
	private EasyappMessageHandler uiHandler;
	private Intent originalIntent = null;

	/**
	 * Filled by needsPermissionRequest and turned into an array by requestMissingPermissions, so
	 * it must be computed before any request is sent.
	 */
	private List pendingPermissions;

	private final com.garsadex.activity.LoginCallback alertCallback = new LoginStateListener(this);

	@Override
	public void onError(int err) {
		// Message 2 is the same one onContent posts when a host lookup fails or no network is
		// active.
		uiHandler.sendEmptyMessage(2);
	}

	/**
	 * Lock applies in work mode: any login type other than 0 combined with the lock flag from the
	 * config.
	 */
	private boolean isWorkLockNeeded() {
		boolean enableAwork = (workManager.getLoginType() != 0);
		return enableAwork && loginConfig.lockEnabled;
	}

	/**
	 * The counterpart for non-work mode. It also needs authType 2, so anonymous or public users
	 * (types 0 and 1) never get the pattern lock.
	 */
	private boolean isLockRequired() {
		boolean enableAwork = (workManager.getLoginType() != 0);
		return (loginConfig.lockEnabled && (loginConfig.authType == 2) && !enableAwork);
	}

	/**
	 * Loads the lock config as a side effect before it asks whether a lock password exists. It is
	 * true only in non-work, non-SSO mode with the lock enabled and no password stored yet.
	 */
	private boolean needsLockRecord() {
		boolean needRecord = false;
		if (loginConfig.lockEnabled && (workManager.getLoginType() == 0) && !ssoLoginMode) {
			lockManager.loadConfig();
			if (!lockManager.hasLockPassword()) {
				needRecord = true;
			}
		}
		return needRecord;
	}

	private boolean needsSsoVerify() {
		return loginConfig.ssoEnabled && (workManager.getLoginType() == 0) && ssoLoginMode && !ssoVerified;
	}

	private boolean needsStartupAuth() {
		// For a work login (type other than 0), the answer depends on whether a hidden timeout
		// passed while no login was pending. For type 0 with VPN enabled, it also needs a session
		// file that has not expired. For example, a stored password, startup auth on and an
		// expired session give false.
		boolean needLock = loginConfig.lockEnabled && (showReason == 0);
		if (!needLock)
			return false;

		if (workManager.getLoginType() == 0) {
			boolean needRegisterLock = true;
			if (loginConfig.vpnEnabled) {
				needRegisterLock = SessionFileUtil.hasSessionFile() &&
										   !lockManager.isSessionExpired();
			}

			return needRegisterLock && lockManager.hasLockPassword() && lockManager.isStartupAuthEnabled();
		}

		return !pendingLogin && workManager.isHiddenTimeout();
	}

	private boolean needsSecondAuth() {
		// Applies only to work logins with SSO enabled, started normally, while injectReady is
		// still false.
		return loginConfig.ssoEnabled && (showReason == 0)
				&& !injectReady && (workManager.getLoginType() != 0);
	}
	private boolean needsVpnLogin() {
		// Login type 1 never needs a VPN login here. onCreate sends that type straight to
		// startLogin, and checkSessionAndLogin throws for it.
		boolean needLogin = loginConfig.vpnEnabled && (workManager.getLoginType() != 1);

		if (!needLogin)
			return false;

		return !vpnManager.isConnected() && !authManager.isAuthenticated();
	}

	private boolean needsDeviceAuthorization() {
		// A missing preference counts as false, so a device with no stored flag is treated as
		// needing authorization.
		boolean booLen = (Boolean) PrefsStore.get("IS_AUTHORED_BOO1L", false);
		return !booLen;
	}
	/**
	 * Finishes an instance started from the launcher that is not the task root.
	 * @return true if the activity was finished
	 */
	private boolean isDuplicateLauncher() {
	    // A launcher start of a non-root activity means the app's task already exists. Finishing
	    // returns the user to that task, and onCreate then stops at once.
	    if (!isTaskRoot()) {
	        final Intent intent = getIntent();
	        final String intentAction = intent.getAction();
	        if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
	                intentAction != null &&
	                intentAction.equals(Intent.ACTION_MAIN)) {
	        	Log.info("EasyappUtil", "Detected vulnerable new task, finish to go back to the previous task.");
	            finish();
	            return true;
	        }
	    }
		return false;
	}
	private void detectNetworkType() {
		Log.debug("EasyappUtil", "Detecting network type...");
		ensureAuthView();
		showProgress(Messages.CONNECTING_TITLE, Messages.DETECTING_NETWORK);
		// The probe is given the current time and a handler that receives its result. detectPort
		// is narrowed to short, so it must fit in a signed 16-bit value.
		new NetworkTypeDetector(this, loginConfig.detectHost, (short) loginConfig.detectPort, System.currentTimeMillis(), new EasyappUtilHandler(this)).start();
	}

	/**
	 * Initialises bug reporting and the device ID first, because both branches below depend on
	 * them.
	 */
	private void initDeviceServices() {
		BugReporter.init(this);
		DeviceIDManger.getInstance().init(this);
		if (loginConfig.cryptoFilesEnabled)
			CryptoFilesManager.getInstance().initRedirectPath();

		if (loginConfig.vpnEnabled) {
			initVpnSession();
		}
		else {
			// Without VPN the lock manager is configured with the configured line's host. A VPN
			// session is still started when the device needs authorization or a lock password must
			// be recorded. Otherwise the lock path checks a session, and without a lock the user
			// activity opens directly.
			lockManager.setup(this, AddressUtil.getHost(loginConfig.vpnLine),
									   loginConfig.shareSession, loginConfig.vpnEnabled,
									   vpnManager);
			if (needsDeviceAuthorization() || needsLockRecord()) {
				Log.debug("EasyappUtil", "needDeviceAuthorization: " + needsDeviceAuthorization() + ", needRecordLockPassword: " + needsLockRecord());
				initVpnSession();
			}
			else {
				if (loginConfig.lockEnabled) {
					// A null file is safe only because checkSession is false, which stops
					// checkSessionFile from calling exists on it.
					checkSessionFile(null, false);
				}
				else {
					enterUserActivity();
				}
			}
		}
	}

	private boolean needsPermissionRequest() {
        boolean needRequest = false;
        // Android M之后
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            // The list is reused and cleared on each call, so stale entries from an earlier check
            // never get requested again.
            if (pendingPermissions == null) {
                pendingPermissions = new ArrayList();
            }
            else {
                pendingPermissions.clear();
            }
            for (int index = 0; index < REQUIRED_PERMISSIONS.length; index++) {
                if (checkSelfPermission(REQUIRED_PERMISSIONS[index]) != PackageManager.PERMISSION_GRANTED) {
                    pendingPermissions.add(REQUIRED_PERMISSIONS[index]);
                }
            }
            // Below Android M, or when the target SDK is below M, permissions are granted at
            // install time, so this stays false.
            needRequest = !pendingPermissions.isEmpty();
        }
        return needRequest;
    }
	private void ensureAuthView() {
		// Idempotent: the view is built once. Theme and screen configuration are applied before
		// setContentView, because they have to be in place before the content is shown.
		if (authView == null) {
			prepareContentView();
			authView = new AuthView(this, loginConfig);
			setContentView(authView);
			authView.initView();
		}
	}

    private void initVpnSession() {
		Log.info("EasyappUtil", "enter");

		ensureAuthView();
		// When the VPN is already up on a normal start, the rest of the setup is skipped.
		if (vpnManager.isConnected() && (showReason == 0)) {
			enterUserActivity();
		}
		else {
			if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
				GarsadexAuthForward.setLanguage("zh_CN");
			} else {
				GarsadexAuthForward.setLanguage("en_US");
			}
			GarsadexAuthForward.vpnSetUserType(2);
			// A shared session directory on external storage is used only when sessions are shared
			// and storage is mounted. Otherwise it falls back to the app's private files
			// directory. checkSessionAndLogin later builds the session file path from this
			// setting.
			if (loginConfig.shareSession && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File externalDir = Environment.getExternalStorageDirectory();
				settingsStore.put("Settings_SharedDir", new File(externalDir, ".easyapp_directory").getAbsolutePath());
			}
			else {
				settingsStore.put("Settings_SharedDir", new File(getFilesDir(), ".easyapp_directory").getAbsolutePath());
			}

			// Clears any earlier VPN state and leaves this activity as the only auth listener, so
			// callbacks from an earlier flow cannot reach a stale listener.
			vpnManager.vpnReset();
			authManager.clearAuthListeners();
			authManager.addAuthListener(this);

			if (loginConfig.vpnEnabled) {
			    vpnManager.setListener(new LockVpnListener());
			}

			// These values are written by checkSessionAndLogin after a line has been chosen. The
			// port defaults to 0 when none is stored.
			vpnAddress = ((InetAddress) settingsStore.get("Settings_SelectedVpnAddr", null));
			vpnPort = ((Integer) settingsStore.get("Settings_SelectedVpnPort", 0)).intValue();

			if (isLockRequired()) {
				LockUtil.startGuard();
				lockManager.refreshLockState();
				// A saved address with no lock password means earlier credentials cannot be
				// protected by the lock, so the saved password is cleared.
				if ((vpnAddress != null) && !lockManager.hasLockPassword()) {
					AuthHelper.clearPassword(this);
				}
			}

			// Line selection runs when no address is stored, and always for work logins, whose
			// address comes from startAddress. Otherwise the form is shown and message 291 is
			// posted after 500 ms to carry on with the stored address.
			if ((vpnAddress == null)
					|| (workManager.getLoginType() != 0)) {
				selectLine(loginConfig.vpnLine);
			}
			else {
				setupLoginView();
                new ContinueLoginHandler(this).sendEmptyMessageDelayed(291, 500L);
			}
		}
    }
    private void beginPermissionRequest() {
        Log.info("EasyappUtil", "requestPermissions");
        ensureAuthView();
        showPermissionRationale();
    }
    private void showPermissionRationale() {
        new AlertDialog.Builder(this)
                .setTitle(Messages.PERMISSION_REQUEST)
                .setMessage(Messages.PERMISSION_RATIONALE)
                .setPositiveButton(Messages.GOT_IT, new RationaleListener(this))
                .setCancelable(false)
                .show();
    }
    final void requestMissingPermissions() {
        // Request code 1 is the one onRequestPermissionsResult matches. Other codes are passed to
        // the superclass.
        String[] permissions = new String[pendingPermissions.size()];
        pendingPermissions.toArray(permissions);
        requestPermissions(permissions, 1);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // One denied permission is enough to show the settings prompt. An empty grantResults
            // array, as after a cancelled request, counts as all granted and the flow resumes.
            int index = 0;
            boolean result = true;
            while (true) {
                if (index >= grantResults.length) {
                    break;
                }
                else if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                    break;
                }
                ++index;
            }

            if (!result) {
                showPermissionDeniedDialog();
            }
            else {
                // Re-entering with the stored network type resumes where the permission check
                // paused, so initDeviceServices runs next.
                onNetworkTypeDetected(sNetworkType);
            }
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void showPermissionDeniedDialog() {
        new AlertDialog.Builder(this)
                .setTitle(Messages.PERMISSION_REQUEST)
                .setMessage(Messages.PERMISSION_DENIED)
                .setPositiveButton(Messages.SETTINGS, new OpenSettingsListener(this))
                .setNegativeButton(Messages.CANCEL, new CancelPermissionListener(this))
                .setCancelable(false)
                .show();
    }
    final void openAppSettings() {
        // Opens this app's own details page in system settings, so the user can grant what was
        // denied.
        Intent intentSetting = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intentSetting.setData(Uri.parse("package:" + getPackageName()));
        intentSetting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intentSetting);
    }
    void onNetworkTypeDetected(int networkType) {
        // An intranet result skips permissions and VPN entirely and goes straight to the user
        // activity. Any other value, including NETWORK_TYPE_UNKNOWN, follows the internet path.
        sNetworkType = networkType;
        if (sNetworkType == NETWORK_TYPE_INTRANET) {
            Log.info("EasyappUtil", "sNetworkType = NETWORK_TYPE_INTRANET");
            AppLogger.logEvent(6922, "intranet detected");

            enterUserActivity();
        }
        else {
            Log.info("EasyappUtil", "sNetworkType = NETWORK_TYPE_INTERNET");
            AppLogger.logEvent(6925, "internet detected");

            if (needsPermissionRequest()) {
                Log.info("EasyappUtil", "shouldRequestPermissions: true");
                beginPermissionRequest();
            } else {
                initDeviceServices();
            }
        }
    }
	void doVpnLogin(int authType) {
		boolean loginStatus = false; // VPN login status
		Log.debug("EasyappUtil", "doVpnLogin authType " + authType);

		// Recorded before any parameters are set, so later callbacks and enterUserActivity see the
		// type being attempted even if the call fails.
		currentAuthType = authType; // will be used for returning authType

		// These common parameters are set for every type. The switch below adds only the fields
		// that type needs: cert path and password for 0, name, password and random code for 1, SMS
		// code for 2, challenge reply for 6, token for 7, and nothing for 19.
		vpnManager.setLoginParam("GarsadexSdk.AutoLogin.Off.Key", "false");
		vpnManager.setLoginParam("InjectConfig.vpnEnabled", String.valueOf(loginConfig.vpnEnabled));
		vpnManager.setLoginParam("Inject.Sdk.Version", authManager.getSdkVersion());
		switch (authType) {
		case 0:
			vpnManager.setLoginParam("CertAuth.Certs.P12File", certPath);
			vpnManager.setLoginParam("CertAuth.Certs.PassWord", certPassword);
			loginStatus = vpnManager.vpnLogin(0);
			break;
		case 1:
			vpnManager.setLoginParam("NamePasswordAuth.name", userName);
			vpnManager.setLoginParam("NamePasswordAuth.password", userPassword);
			vpnManager.setLoginParam("NamePasswordAuth.svpn_rand_code", randCode);
			loginStatus = vpnManager.vpnLogin(1);
			break;
		case 2:
			vpnManager.setLoginParam("Message.Auth.Code", smsCode);
			loginStatus = vpnManager.vpnLogin(2);
			break;
		case 6:
			vpnManager.setLoginParam("Challenge.Auth.Reply", challengeReply);
			loginStatus = vpnManager.vpnLogin(6);
			break;
		case 7:
			vpnManager.setLoginParam("Token.Auth.Code", tokenCode);
			loginStatus = vpnManager.vpnLogin(7);
			break;
		case 19:
			loginStatus = vpnManager.vpnLogin(19);
			break;
		// An unsupported type only logs a warning. No login call is made and loginStatus stays
		// false.
		default:
			Log.warn("EasyappUtil", "default authType " + authType);
			break;
		}
		// loginStatus only reports what vpnLogin returned, as the log text says. Nothing else
		// reads it.
		if (loginStatus) {
			Log.info("EasyappUtil", "success to call login method");
		} else {
			Log.info("EasyappUtil", "fail to call login method");
		}
	}
    final void selectLine(String lineContent) {

		Log.info("EasyappUtil", "startSelectAddress!");
		showProgress(Messages.CONNECTING_TITLE, Messages.CONNECTING_MESSAGE_LINE);

		// a known start address is parsed directly, on a new thread as its host is looked up
		if (!TextUtils.isEmpty(startAddress)) {
			new Thread(new StartAddressTask(this, startAddress)).start();
			return;
		}

		// Otherwise line selection runs on a new thread.
		new Thread(new UrlSelectTask(this, lineContent)).start();
	}
    void showAlert(int auth, String mesTitle, String message) {
    	dismissProgress();
    	// Picks the alert scene from auth and login state. For example, auth 1 with authMode 2 and
    	// a login already tried (currentAuthType not -1) gives scene 5. With authMode 0 it gives
    	// 6. auth 0 gives 0 only under the same authMode and attempt condition, and 1 otherwise.
    	int nowscene = 1;
    	if (auth == 1)
    	{
    		if ((authMode != 0) && (1 != authMode) && (currentAuthType != -1))
    			nowscene = 5;
    		else
    			nowscene = 6;
    	} else if ((authMode != 0) && (1 != authMode) && (currentAuthType != -1))
    	{
    		nowscene = 0;
    	}
    	showAlert(nowscene, mesTitle, message, alertCallback);
    }
    final void exitProcess() {
    	// The lock manager is stopped before the process ends.
    	if (activityLockManager != null) {
    		activityLockManager.stop();
    	}
		System.exit(0);
    }
	private void showLoginError(String errorString) {
		showAlert(0, Messages.LOGIN_FAILED, errorString, null);
	}
	private void prepareContentView() {
		applyTheme();
		ScreenConfig.apply(this);
	}
	private void showErrorMessage(String errorString) {
		dismissProgress();
		showLoginError(errorString);
	}
	private void onSmsAuthFailed(String errorString) {
		// An SMS-related message keeps the dialog and lets the user retry through
		// ShowDialogListener. Any other error resets the VPN and drops the SMS dialog, so the SMS
		// step has to start again.
		if (errorString.toLowerCase().contains("sms") || errorString.contains("短信")) {
			showAlert(0, Messages.LOGIN_FAILED, errorString, new ShowDialogListener(this));
		}
		else {
			vpnManager.vpnReset();

			smsDialog.dismiss();
			smsDialog = null;
            showAlert(0, Messages.LOGIN_FAILED, errorString, null);
		}
	}
	private void onTokenAuthFailed(String errorString) {
        showAlert(0, Messages.LOGIN_FAILED, errorString, new TokenRetryListener(this));
	}
	private void onChallengeAuthFailed(String errorString) {
        showAlert(0, Messages.LOGIN_FAILED, errorString, new ChallengeRetryListener(this));
	}
    @Override
    public void onCertSelected(String path, String pwd) {
        certPath = path;
        certPassword = pwd;
        authView.setCertPath(certPath);
    }
    @Override
    public void onPasswordLogin(String name, String pwd, boolean savePassword, boolean autoLogin, boolean needReset) {
        // needReset lets the caller drop the earlier VPN state before a fresh password attempt.
        if (needReset)
            vpnManager.vpnReset();

        showProgress(Messages.CONNECTING_TITLE, Messages.CONNECTING_MESSAGE_LOGIN);
        userName = name;
        userPassword = pwd;
        isSavePassword = savePassword;
        isAutoLogin = autoLogin;
        // After a class 1 or 2 failure, randCodeNeeded routes every later attempt through
        // requestRandCode. The login then continues from onRandCodeEntered or from request code 2
        // in onActivityResult.
        if (randCodeNeeded) {
            requestRandCode();
        }
        else {
            doVpnLogin(1);
        }
    }

    @Override
    public void onCertLogin() {
        // Certificate logins never save or auto-fill credentials, so onAuthPassed clears any saved
        // password.
        vpnManager.vpnReset();
        isAutoLogin = false;
        isSavePassword = false;

        showProgress(Messages.CONNECTING_TITLE, Messages.CONNECTING_MESSAGE_LOGIN);
        doVpnLogin(0);
    }

    @Override
    public void onCertManage() {
        if (!ViewHelper.isDialogMode(this)) {
            Intent intent = new Intent(EasyappUtil.this, CertManageActivity.class);
            // Request code 1 returns the chosen path and password in onActivityResult. Dialog mode
            // reports them through onCertSelected.
            startActivityForResult(intent, 1);
        } else {
            new CertAuthDialog(this, this, false).show();
        }
    }
	@Override
	public void onSsoVerifyResult(boolean verified) {
		// On success SSO monitoring switches mode and the user activity opens. On failure SSO mode
		// is turned off and the VPN is logged out, which later leads to onLogout.
		if (verified) {
			ssoVerified = true;
			SsoMonitor.getInstance().setMode(2);
			enterUserActivity();
		}
		else {
			ssoVerified = false;
			setSsoMode(false);
			showProgress(Messages.CONNECTING_TITLE, Messages.CONNECTING_MESSAGE_LOGOUT);
			vpnManager.vpnLogout();
		}
	}
	private void setSsoMode(boolean mode) {
		ssoLoginMode = mode;
		// Needs authView to exist, because only the login button text changes with the mode.
		if (ssoLoginMode) {
			authView.setLoginText(Messages.SSO_LOGIN);
		}
		else {
			authView.setLoginText(Messages.LOGIN);
		}
	}
	@Override
	public boolean onAuthFailed(int scenario, String errorString, AuthManager manager) {
		// Scenario 1 failures turn off auto login and password saving, so bad credentials are not
		// stored in onAuthPassed.
		if (scenario == 1) {
			isAutoLogin = false;
			isSavePassword = false;
		}

		// classifyError sorts the message into classes. Class 1 is logged and then handled like
		// class 2: both demand a random code from now on.
		switch (classifyError(errorString)) {
            case 1:
                AppLogger.logEvent(6911, "evil login detected");
                // falls through
            case 2:
                randCodeNeeded = true;
                if ((authMode != 0) && (1 != authMode))
                    showAlert(0, Messages.LOGIN_FAILED, vpnManager.vpnGeterr());
                else
                    showAlert(1, Messages.LOGIN_FAILED, Messages.RANDCODE_RESET);
                break;
			case 4:
				showErrorMessage(errorString);
				break;
			default:
				// Scenario 19 failed, which is the auth type doVpnLogin uses right after init
				// succeeds. Work type 2 marks its session invalid and restarts the work login.
				// Other types fall back to the login form.
				if (scenario == 19) {
					if (workManager.getLoginType() == 2) {
						workManager.markSessionInvalid(manager.getSession());
						launchWorkLogin();
					}
					else {
						setupLoginView();
					}
				}
				else if (scenario == 2) {
					dismissProgress();
					onSmsAuthFailed(vpnManager.vpnGeterr());
				}
				else if (scenario == 7) {
					dismissProgress();
					onTokenAuthFailed(vpnManager.vpnGeterr());
				}
				else if (scenario == 6) {
					dismissProgress();
					onChallengeAuthFailed(vpnManager.vpnGeterr());
				}
				else {
					if ((authMode != 0) && (1 != authMode))
	                    showAlert(0, Messages.LOGIN_FAILED, vpnManager.vpnGeterr());
                    else
                        showAlert(1, Messages.LOGIN_FAILED, vpnManager.vpnGeterr());
                    Log.info("EasyappUtil", "RESULT_VPN_AUTH_FAIL, error is " + vpnManager.vpnGeterr());
                }
				break;
        }
        // The result is false on every path.
        return false;
	}
	@Override
	public boolean onLogout(AuthManager session) {
		onLogoutSuccess();
		return true;
	}

	private void onLogoutSuccess() {

        Log.debug("EasyappUtil", "onLogoutSucess  clearLoginInfo==================");
        dismissProgress();
        vpnManager.vpnReset();
        vpnManager.clearLoginInfo();

        // The logout toast is shown when the inject config has not expired or when the MAM status
        // is 1.
        if (!isInjectExpired() || (vpnManager.getMamStatus() == 1)) {
			Toast.makeText(EasyappUtil.this, Messages.LOGOUT_SUCCESS, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRandCodeEntered(String code) {
		randCode = code;
		showProgress(Messages.CONNECTING_TITLE, Messages.CONNECTING_MESSAGE_LOGIN);
		doVpnLogin(1);
	}

	@Override
	public boolean onInitFailed(AuthManager session) {
		showAlert(1, Messages.INTERNET_DETECTING_TITLE, Messages.NETWORK_SELECTION_ERROR);
		Log.info("EasyappUtil", "RESULT_VPN_INIT_FAIL, error is " + vpnManager.vpnGeterr());
		return false;
	}

	@Override
	public boolean onInitSucceeded(AuthManager session) {
		if (WorkConfig.getInstance().getLoginType() == 2) {
			// For work login type 2, the relogin info from the work config is put into the session
			// before the type-19 login.
			session.setSession(workManager.getReloginInfo());
		}
		doVpnLogin(19);
		return false;
	}

	@Override
	public boolean onVpnEvent(int event) {
		boolean bError = true;
		dismissProgress();

		// The array is indexed by the event number, so events 0 to 4 must match its order. Event
		// 0's message is a format that takes the phone number.
		String msg[] = {Messages.SMS_SEND_OK, Messages.SMS_SEND_FAIL,
				Messages.SMS_SEND_TIMEOUT, Messages.CONNECT_SERVER_FAIL,
				Messages.MESSAGE_SIGN_ILLEGAL
		};
		// Assumes an SMS dialog is open. onAuthSucceeded creates it in scenario 2.
		SmsInput input = smsDialog.getSmsInput();
		switch (event) {

		case 0:
		{
			String tip =
				String.format(msg[event], vpnManager.getSmsPhoneNumber());
			input.setTips(tip);
			input.setRegetTimeout(vpnManager.getSmsRegetTimeout());

			bError = false;
		}
		break;

		case 1:
		case 3:
		case 4:
			showAlert(0, Messages.SMS_LABEL, msg[event], null);
			break;

		case 2:
			input.setTips(msg[event]);
			input.setRegetEnabled(true);
			bError = false;
			break;

		default:
			showAlert(0, Messages.SMS_LABEL, Messages.UNKNOWN_ERROR, null);
			break;
		}

		// Events 0 and 2 keep the dialog for another try. Event 2 also enables the re-send button.
		// Every other event dismisses the dialog and resets the VPN.
		if (bError)
		{
			smsDialog.dismiss();
			smsDialog = null;
			vpnManager.vpnReset();
		}
		else
        {
			smsDialog.show();
		}
		return false;
	}

	@Override
	public boolean onAuthSucceeded(int scenario, String errorString, AuthManager manager) {
		// Scenario 20 is the final success. Every other scenario asks for a further auth step:
		// cert, next password, SMS, challenge or token.
		if (scenario == 20) {
            int enableMam = vpnManager.getMamStatus();
            Log.debug("EasyappUtil", "enableMam ==" + enableMam);
			// Login passes when MAM status is 1 or the inject config has not expired. Otherwise
			// the expiry alert is shown, with LogoutStateListener as its callback.
			if ((enableMam != 1)
					&& isInjectExpired()) {
				showAlert(0, Messages.INTERNET_DETECTING_TITLE, Messages.INJECT_EXPIRED, new LogoutStateListener(this));
			}
			else {
				Log.info("EasyappUtil", "Ssl vpn auth success!");
				onAuthPassed();
			}
		}
		else {
			switch (scenario) {
			case 0:
				dismissProgress();
				// Cert and SMS next-auth steps are allowed only for authMode 2. Modes 0 and 1 log
				// an event and fail.
				if (authMode != 2) {
					if (authMode == 0) {
                        AppLogger.logEvent(6902, "anonymous-user auth failed");
                    } else {
                        AppLogger.logEvent(6904, "public-user auth failed");
                    }
					showAlert(0, Messages.LOGIN_FAILED,
							Messages.NEXT_AUTH_UNSUPPORTED);
				}
				else {
			        if (!ViewHelper.isDialogMode(this)) {
			            Intent intent = new Intent(EasyappUtil.this, CertManageActivity.class);
			            intent.putExtra("NextAuth.Cert", true);
			            startActivity(intent);
			        } else {
			            new CertAuthDialog(this, null, true).show();
			        }
				}
				break;

			case 1:
				dismissProgress();
				if (!ViewHelper.isDialogMode(this)) {
					startActivity(new Intent(EasyappUtil.this, NextPassAuthActivity.class));
				} else {
					new NextPassDialog(this, this).show();
				}
				break;

			case 2:
				if (authMode != 2) {
					if (authMode == 0) {
                        AppLogger.logEvent(6902, "anonymous-user auth failed");
                    } else {
                        AppLogger.logEvent(6904, "public-user auth failed");
                    }
					showAlert(0, Messages.LOGIN_FAILED,
							Messages.NEXT_AUTH_UNSUPPORTED);
					break;
				}
				// secondAuthType tells onSecondAuthInput which field to fill and which type
				// doVpnLogin should use.
				secondAuthType = 2;
				smsDialog = new SmsDialog(this, vpnManager.getSmsRegetTimeout());
				activeDialog = smsDialog;
				smsDialog.setListener(this);

				// When an earlier code is still valid, the already-sent tip is shown instead of
				// the phone number tip.
				if (vpnManager.getSmsIsStillValid()) {
					smsDialog.getSmsInput().setTips(Messages.ALREADY_SEND_SMS);
				} else {
					String tip =
						String.format(Messages.SEND_SMS_OK, vpnManager.getSmsPhoneNumber());
					smsDialog.getSmsInput().setTips(tip);
				}

				dismissProgress();
				smsDialog.show();
				break;

			case 6:
				secondAuthType = 6;
                challengeDialog = new ChallengeDialog(this,
                        Messages.CHALLENGE_PREFIX + vpnManager.getChallengeMsg());
				activeDialog = challengeDialog;
                challengeDialog.setListener(this);
				// Outside authMode 2 the dialog gets a cancel button, and cancelling it exits the
				// process through onDialogCancel.
				if (authMode != 2) {
					challengeDialog.getInput().
						setCancelCaption(Messages.CANCEL);
				}
				dismissProgress();
                challengeDialog.show();
				break;

			case 7:
				secondAuthType = 7;
                tokenDialog = new TokenDialog(this);
				activeDialog = tokenDialog;
                tokenDialog.setListener(this);
				if (authMode != 2) {
					tokenDialog.getInput().setCancelCaption(Messages.CANCEL);
				}
				dismissProgress();
                tokenDialog.show();
				break;

			default:
				Log.info("EasyappUtil", "Ssl vpn second auth not support.");
				showAlert(0, Messages.LOGIN_FAILED, Messages.NOT_SUPPORT);
				break;
            }
        }
		return false;
	}
	@Override
	public void onSecondAuthInput(AuthInput input) {
		String text = input.getText();
		if (secondAuthType == 2) {
            // An SMS code must be non-blank. Token and challenge replies are passed on as entered,
            // with no check.
            if (text != null && text.trim().length() != 0) {
            	smsCode = text;
				input.hideSoftInput();
				smsDialog.hide();
				showProgress(Messages.CONNECTING_TITLE, Messages.CONNECTING_MESSAGE_LOGIN);
				doVpnLogin(2);
            }
            else {
                showAlert(0, Messages.SMS_LABEL, Messages.SMS_EMPTY, null);
            }
		}
		else if (secondAuthType == 7) {
			tokenCode = text;

			input.hideSoftInput();
			tokenDialog.hide();
			showProgress(Messages.CONNECTING_TITLE, Messages.CONNECTING_MESSAGE_LOGIN);
			doVpnLogin(7);
		}
        else if (secondAuthType == 6) {
			challengeReply = text;

			input.hideSoftInput();
			challengeDialog.hide();
			showProgress(Messages.CONNECTING_TITLE, Messages.CONNECTING_MESSAGE_LOGIN);
			doVpnLogin(6);
		}
	}

	@Override
	public void onSmsCancelled(SmsInput input) {
		input.hideSoftInput();
		smsDialog.hide();
		showProgress(Messages.CONNECTING_TITLE, Messages.SMS_CANCELLING);
		// Progress stays up until the cancel result comes back. onAuthCancelled then runs the
		// logout cleanup.
		vpnManager.cancelSmsLogin();
	}
	@Override
	public void onDialogCancel(AuthInput input) {
		input.hideSoftInput();

		activeDialog.dismiss();
		// For authMode 0 or 1 there is no login form to fall back to, so the process ends.
		if (authMode != 2)
			System.exit(0);
	}
	public boolean isInjectExpired() {
    	// Starts as true, so a missing inject time or any parse error counts as expired.
    	boolean expired = true;

    	try {
    		String injectTime = injectManager.getInjectTime();
    		Log.debug("EasyappUtil", "inject time -->" + injectTime);
			if (injectTime != null) {
				DateFormat df3 = new SimpleDateFormat("yyyy-MM-dd");
				Date end = df3.parse(injectTime);
				Date now = new Date();
				// The gap is in whole days, rounded down. A time 45 days back gives 45 and
				// expired. Ten days back gives 10 and not expired. A future date makes the gap
				// negative, so it also counts as expired.
				long gap = now.getTime() - end.getTime();
				if (gap >= 0) {
					gap /= (24 * 60 * 60 * 1000);
					Log.debug("EasyappUtil", "up to date =============" + gap);
					if (gap < 30) {
						expired = false;
					}
				}
			}
		} catch (Exception e) {}

    	return expired;
    }

    private void loadAuthConfig() {
    	// Also supplies the credentials that setupLoginView uses for the automatic login in
    	// authMode 0 and 1.
    	authMode = loginConfig.authType;
    	userName = loginConfig.userName;
    	userPassword = loginConfig.password;
    }

	private void requestRandCode() {
    	dismissProgress();
    	if (!ViewHelper.isDialogMode(this)) {
    		Intent intent = new Intent(EasyappUtil.this, RandCodeActivity.class);
    		// Request code 2 returns the code in onActivityResult. Dialog mode reports it through
    		// onRandCodeEntered.
    		startActivityForResult(intent, 2);
    	}
    	else {
    		new RandCodeDialog(this, this).show();
    	}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
                    // The request codes match where each screen is started: 1 cert manage, 2
                    // random code, 3 startup lock, 4 lock password record, 6 work lock. RESULT_OK
                    // data must carry the named extras.
                    certPath = data.getExtras().getString("pathname");
                    certPassword = data.getExtras().getString("password");
                    authView.setCertPath(certPath);
                }
            break;
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				randCode = data.getExtras().getString("randcode");
				showProgress(Messages.CONNECTING_TITLE, Messages.CONNECTING_MESSAGE_LOGIN);
				doVpnLogin(1);
			}
			break;
		case 3:
			// RESULT_CANCELED restarts the auth flow. Any other result, including
			// the direct call from startLockAuth, counts as passed.
			if (resultCode == Activity.RESULT_CANCELED) {
				setupAuthFlow();
			}
			else {
				onStartupLockPassed();
			}
			break;
		case 4:
			if (resultCode == Activity.RESULT_OK) {
				String lockPassword = data.getStringExtra("EasyApp.Lock.AuthPassword");
				saveLockPassword(lockPassword);
			}
			break;
		case 6:
			// For work type 2 with VPN, an OK work lock continues into the VPN address init.
			// Otherwise an OK sets pendingLogin and waits for injectReady. Any other result exits
			// the process.
			if (loginConfig.vpnEnabled && (workManager.getLoginType() == 2)) {
				if (resultCode == Activity.RESULT_OK) {
					onStartupLockPassed();
				} else {
					exitProcess();
				}
			} else {
				if (resultCode == Activity.RESULT_OK) {
					pendingLogin = true;
					finishAuthIfReady();
				} else
					exitProcess();
			}
			break;
		default:
			break;
		}
    }

	private void launchWorkLogin() {
		Intent intent = new Intent(this, WorkLoginActivity.class);
		intent.putExtra("extra_start_easyapp_if_awork_loggedin",
									 true);
		intent.putExtra("EasyApp.ShowMeReason", 0);
		// The forward-result flag passes this activity's reply target to the work login screen
		// before this activity finishes.
		intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(intent);
		finish();
	}

	private void enterUserActivity() {
    	// The guard covers every caller. While the current auth type is incomplete, the form is
    	// shown again and the VPN is logged out instead of moving on.
    	if (AuthStateManager.getInstance().isAuthIncomplete(currentAuthType)) {
	    	if (authView != null) {
	    		authView.showLoginForm();
	    	}
	    	vpnManager.vpnLogout();
	    	Log.info("EasyappUtil", "disallow enterUserActivity until loggedin");
	    	return;
    	}

    	Log.info("EasyappUtil", "enterUserActivity");
		dismissLockGuard();

		// Only a normal start launches the user activity. Other reasons just close this screen and
		// return to what was already running.
		if (showReason == 0)
			startUserActivity();
		else
			finish();
	}

    private void startUserActivity() {
    	Intent intent = new Intent();

		// The target is the inject launch component when inject is on, and SSOVerifyCodeActivity
		// otherwise.
		if (injectManager.isInjectEnabled()) {
			intent = new Intent().setComponent(injectManager.getLaunchComponent());
		} else {
		    intent = new Intent(this, SSOVerifyCodeActivity.class);
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		// a calling package is present when started for result by another app
		boolean hasCaller = !TextUtils.isEmpty(getCallingPackage());
		if (injectManager.isInjectEnabled() && (
			(injectManager.getStartType() == 1 ||
					(injectManager.getStartType() == 2)))) {
			// For start types 1 and 2, an intent captured by the hook is used once and then
			// cleared. Without one, the activity's own start intent is modified and redirected to
			// the launch component.
			if (HookedActivity.launchIntent != null) {
				intent = HookedActivity.launchIntent;
				HookedActivity.launchIntent = null;
				if (HookedActivity.resetFlags) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				}
			}
			else {
			    intent = originalIntent;
                intent.setComponent(injectManager.getLaunchComponent());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			}
		}
		HookedApplication.getInstance().setLaunching(false);
		// With no caller, this activity finishes first. When a caller waits for a result, it
		// finishes only after startActivity, so FLAG_ACTIVITY_FORWARD_RESULT can pass the reply
		// target on.
		if (!hasCaller) {
			finish();
		}
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(intent);
		if (hasCaller) {
		    finish();
        }
	}

    void setupAuthFlow() {
    	// Used when the startup lock is cancelled. With VPN the login form is shown again, and
    	// without VPN the session setup starts over.
    	if (loginConfig.vpnEnabled) {
    		setupLoginView();
    	}
    	else {
    		initVpnSession();
    	}
    }

    private void setupLoginView() {
		// Modes 0 and 1 log in straight away with the configured credentials. Other modes wire the
		// form's listeners and wait for the user.
		if ((1 == authMode) || (authMode == 0)) {
            doVpnLogin(1);
		}
		else {
			authView.setOnLoginLongClickListener(this);
	    	authView.setOnLoginListener(this);
	    	dismissProgress();
	    	authView.showLoginForm();
		}
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.info("EasyappUtil", "Easyapp onCreate...");

		super.onCreate(savedInstanceState);
        // After a duplicate launcher start has finished itself, the rest of onCreate is skipped.
        if (isDuplicateLauncher()) {
            Log.info("EasyappUtil", "fix intent");
            return;
        }
        showReason = getIntent().getIntExtra("EasyApp.ShowMeReason", 0);
        Log.info("EasyappUtil", "mShowEasyAppReason: " + showReason);
		injectManager = ConfigManager.getInstance();
		loginConfig = injectManager.getLoginConfig();
		// Kept so startUserActivity can redirect this same intent to the injected component.
		originalIntent = getIntent();
        workManager = WorkConfig.getInstance();
        uiHandler = new EasyappMessageHandler(this);
		lockManager = LockManager.getInstance();
		settingsStore = ConfigStore.getInstance();

		// The work login type is initialised only on a normal start. Other show reasons keep the
		// existing value.
		if (showReason == 0)
			workManager.initLoginType(true);

		ActivityTracker.getInstance().init(getApplication());

		// The UI and flow are set up on a normal start or when any check is still pending.
		// Otherwise the activity goes straight to the user activity.
		if (showReason == 0 || needsVpnLogin() || needsLockRecord() || needsStartupAuth() || needsSsoVerify() || needsSecondAuth() || needsDeviceAuthorization()) {
            ViewHelper.init(this);
			ViewHelper.applyWindowStyle(this);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			ErrorStrings.ensureInitialized();

			loadAuthConfig();

			SsoConfig.load(this);

			if (SsoConfig.isEnabled()) {
				SsoMonitor.getInstance().init(getApplication());
			}

			activityLockManager.init(getApplication());

			AuthStateManager.getInstance().reset();

			if (loginConfig.startWorkAgent)
				workManager.registerReceiver();

			// Work type 1 always uses startLogin. Type 2 uses it only without VPN, and with VPN it
			// stores the work URL as startAddress and continues through the usual VPN path.
			switch (workManager.getLoginType()) {
			case 1:
				if (loginConfig.vpnEnabled) {
					workManager.registerReceiver();
				}
				startLogin(workManager.getSelectedVpnUrl(),
												  workManager.getTwfId());
				return;
			case 2:
			    if (!loginConfig.vpnEnabled) {
			    	startLogin(workManager.getSelectedVpnUrl(),
						workManager.getTwfId());
			    	return;
			    }
			    workManager.registerReceiver();
			    startAddress = workManager.getSelectedVpnUrl();
				break;
			default:
				break;
			}

		    // Network detection runs only when it is enabled, a host is configured and VPN is on.
		    // Otherwise the internet path is assumed.
		    if (loginConfig.detectNetwork && loginConfig.detectHost != null && loginConfig.vpnEnabled) {
		    	if (sNetworkType == NETWORK_TYPE_UNKNOWN) {
		    		detectNetworkType();
		    	}
		    	else {
		    		onNetworkTypeDetected(sNetworkType);
		    	}
		    }
		    else {
		    	onNetworkTypeDetected(NETWORK_TYPE_INTERNET);
		    }
        }
		else {
			Log.info("EasyappUtil", "All tasks of EasyappUtil finish, goto user Activity");
			enterUserActivity();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Resuming with a non-zero show reason and nothing left to do closes this screen through
		// enterUserActivity. Otherwise the lock state is refreshed.
		if ((showReason != 0) && !needsVpnLogin() && !needsLockRecord() && !needsStartupAuth() && !needsSsoVerify() && !needsSecondAuth() && !needsDeviceAuthorization()) {
			Log.info("EasyappUtil", "All tasks of EasyappUtil finish, goto user Activity");

			enterUserActivity();
			return;
		}
		else if (lockManager != null) {
			lockManager.refreshLockState();
		}
	}

	private void dismissLockGuard() {
		// The guard is stopped only outside SSO mode, and only when one of the lock conditions
		// that started it still holds.
		if (!ssoLoginMode && (isLockRequired() || isWorkLockNeeded()))
			LockUtil.stopGuard();
	}


	@Override
	public void onBackPressed() {
        // On a normal start, back ends the process. For other reasons the press is consumed and
        // nothing happens.
        if (showReason == 0) {
    		System.exit(0);
        }
	}

	final void checkSessionAndLogin() {
		File sessionFile;

		// vpnAddress must already be set. The session file name comes from the host address and
		// the system key, inside the shared directory that initVpnSession stored.
		String hostAddress = this.vpnAddress.getHostAddress();
		String fileName =
						GarsadexAuthForward.generateFileName(hostAddress,
																						SystemKeyProvider.getSystemKey(this));
		String sharedDir = (String) settingsStore.get("Settings_SharedDir", null);
		sessionFile = new File(sharedDir, fileName);
		settingsStore.put("Settings_SessionFile",
															   sessionFile.getAbsolutePath());

		// Saving the address and port lets the next initVpnSession skip line selection.
		settingsStore.put("Settings_SelectedVpnAddr", this.vpnAddress);
		settingsStore.put("Settings_SelectedVpnPort", Integer.valueOf(this.vpnPort));

		if (sessionFile.exists()) {
			AppLogger.logEvent(6930,
							   "session file exist");
		}
		else {
			AppLogger.logEvent(6929,
                    			"session file not exist");
		}

		int loginType = workManager.getLoginType();
		switch (loginType) {
		case 2:
			if (showReason == 0 && isWorkLockNeeded()) {
				startWorkLock();
			}
			else {
				initVpnAddress();
			}
			break;
		case 0:
			if (isLockRequired()) {
				if (loginConfig.vpnEnabled) {
					lockManager.setup(this, hostAddress,
											   loginConfig.shareSession, loginConfig.vpnEnabled, vpnManager);
				}
				checkSessionFile(sessionFile, true);
			}
			else {
				// Without the lock, and unless sessions are shared, any leftover session file is
				// removed before the VPN init.
				if (!loginConfig.shareSession)
					SessionFileUtil.clearSessionFile();
				initVpnAddress();
			}
			break;
		case 1:
			// Login type 1 never reaches this method, because onCreate sends it to startLogin.
			throw new IllegalStateException("L3VPN mode not need to login");
		default:
			throw new IllegalArgumentException("unknown loginType: " + loginType);
		}
	}
	private void checkSessionFile(File sessionFile, boolean checkSession) {
		lockManager.loadConfig();
		// With checkSession false the file is never dereferenced, which is why initDeviceServices
		// can pass null.
		boolean sessionInvalid = checkSession
				&& (lockManager.isSessionExpired() || !sessionFile.exists());
		boolean passwordSet = lockManager.hasLockPassword();
		boolean notAuthored = needsDeviceAuthorization();
		// An unshared session with no lock password cannot be reused, so it is marked invalid.
		if (checkSession && !loginConfig.shareSession && !passwordSet) {
			sessionInvalid = true;
		}

		// Equal to sessionInvalid or no password set. For example, a valid session with no
		// password still clears the file.
		if (sessionInvalid || (!sessionInvalid && !passwordSet))
		{
			Log.debug("EasyappUtil", "session invalid");
			SessionFileUtil.clearSessionFile();
		}

		if (showReason == 0) {
			// A normal start asks for the lock only when a password exists, the session is valid
			// and the device is authorized. Otherwise it sets up a session or starts VPN init.
			if (passwordSet && !sessionInvalid && !notAuthored) {
				startLockAuth();
			} else if (!loginConfig.vpnEnabled && vpnAddress == null) {
				initVpnSession();
			}
			else {
				initVpnAddress();

			}
		} else {
			if (vpnAddress != null) {
				initVpnAddress();
			}
			else {
				initVpnSession();
			}
		}
	}

	/**
	 * The failure count is reset along with the new password, then saved before the user activity
	 * opens.
	 */
	private void saveLockPassword(String lockPassword) {
		lockManager.setConfig("LockPassword", lockPassword);
		lockManager.setConfig("AuthFailedTimes", "0");
		lockManager.saveConfig();

		enterUserActivity();
	}

    private void startLockAuth() {
    	// With startup auth turned off, request code 3 is completed at once with RESULT_OK, which
    	// leads to onStartupLockPassed.
    	if (!lockManager.isStartupAuthEnabled()) {
    		onActivityResult(3, Activity.RESULT_OK, null);
    	}
    	else {
	    	Intent intent = new Intent(EasyappUtil.this, LockActivity.class);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    	intent.putExtra("EasyApp.Lock.AuthType", 0);
	    	intent.putExtra("EasyApp.Lock.StartupAuth", true);
	    	startActivityForResult(intent, 3);
    	}
    }

    private void startWorkLock() {
    	// Without a hidden timeout the work lock is skipped, and request code 6 is completed at
    	// once with RESULT_OK.
    	if (!workManager.isHiddenTimeout()) {
    		onActivityResult(6, Activity.RESULT_OK, null);
    	}
    	else {
		    Intent intent = new Intent(this, LockActivityForWork.class);
		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    intent.putExtra("EasyApp.Lock.AuthType", 0);
		    intent.putExtra("EasyApp.Lock.StartupAuth", true);
		    startActivityForResult(intent, 6);
    	}
    }

	private void onStartupLockPassed() {
		Log.debug("EasyappUtil", "startupLockAuthPassed");

		if (!loginConfig.vpnEnabled) {
			enterUserActivity();
			return;
		}

		// Progress is shown only when the init call was accepted. On failure, initVpnAddress has
		// already shown an alert.
		if (initVpnAddress())
			showProgress(Messages.CONNECTING_TITLE,
							Messages.CONNECTING_MESSAGE_LOGIN);
	}

	final void finishAuthIfReady() {
		// Calls made while either flag is false do nothing, so it can be called again each time a
		// flag changes.
		if (pendingLogin && injectReady) {
			if (ssoControls != null) {
				SsoMonitor.getInstance().setControls(ssoControls);
			}

			enterUserActivity();
		}
	}

	public boolean initVpnAddress() {
    	Log.info("EasyappUtil", "startVpnAddrInit...");
    	String errMesg = Messages.NETWORK_SELECTION_ERROR;
		// Returns false after showing the alert, so callers do not show progress as well.
		if (!authManager.startVpnInit(vpnAddress, vpnPort)) {
    		Log.debug("EasyappUtil", "startVpnInit failed: " + vpnManager.vpnGeterr());
    		showAlert(1, Messages.INTERNET_DETECTING_TITLE, errMesg);
			return false;
    	}
		return true;
	}
	@Override
	public void onSsoCheck() {
		// SSO mode is turned on only when SSO is enabled with VPN and the SSO config is valid.
		// Otherwise a toast reports the failed init.
		if (SsoConfig.isEnabled() && loginConfig.vpnEnabled) {
			if (!SsoConfig.isValid()) {
				Log.error("EasyappUtil", "sso config init fail");
				Toast.makeText(this, Messages.SSOCONFIG_INIT_FAIL, Toast.LENGTH_SHORT).show();
			}
			else {
				setSsoMode(true);
			}
		}
	}

	private void startLogin(String corpLine, String twfId) {
		// Clears the state of any earlier attempt, so finishAuthIfReady cannot fire on stale
		// flags.
		pendingLogin = false;
		injectReady = false;
		ssoControls = null;

		activityLockManager.init(getApplication());
		if (isWorkLockNeeded())
			LockUtil.startGuard();
        // A normal start that needs the work lock waits for request code 6 to set pendingLogin.
        // Otherwise the login is marked pending at once.
        if (showReason == 0 && isWorkLockNeeded()) {
        	startWorkLock();
        }
        else {
        	pendingLogin = true;
        }

		new SsoAuthTask(corpLine, twfId, new EasyappLoadListener(this)).execute();
	}

	@Override
	public void onContent(String url) {
		if (url == null || url.equals("")) {
			Log.info("EasyappUtil", "select line success,but the addr is empty");
			return;
		}
		// strip the "https://" prefix
		String vpnAddr = url.substring("https://".length()).trim();
		if (vpnAddr.equals(""))
		{
			return;
		}
		String parts[] = vpnAddr.split(":");
		if (parts.length > 1)
		{
		    vpnPort = Integer.parseInt(parts[1]);
		}
		else
		{
		    vpnPort = 443;
		}

		// A failed lookup posts message 2 and ends here, leaving vpnAddress unchanged.
		try {
			vpnAddress = InetAddress.getByName(parts[0]);
		} catch (UnknownHostException uhe) {
			uiHandler.sendEmptyMessage(2);
			uhe.printStackTrace();
			return;
		}
		// An address is kept only while a network is active. Without one, vpnAddress is cleared
		// and message 2 is posted as for a failed lookup.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()) {
            uiHandler.sendEmptyMessage(1);
        }
        else {
            vpnAddress = null;
            uiHandler.sendEmptyMessage(2);
        }
	}

	@Override
	public boolean onAuthCancelled(AuthManager session) {
		onLogoutSuccess();
		return true;
	}

	private void onAuthPassed() {
		// Type 19 logins never touch the saved password. For other types it is saved or cleared
		// according to the flags from the login form.
		vpnManager.confirmLogin();
		AuthorManager.getInstance().startAuthorCheck(currentAuthType);
		if (currentAuthType != 19) {
			if (isSavePassword) {
				AuthHelper.savePassword(this, isAutoLogin, userName, userPassword);
			}
			else {
				AuthHelper.clearPassword(this);
			}
		}
		// In SSO mode the flow continues in onSsoVerifyResult, which decides whether the user
		// activity opens.
		if (ssoLoginMode) {
			dismissProgress();
			new SsoVerifyTask(EasyappUtil.this, EasyappUtil.this).start();
		}
		else {
			dismissProgress();
			Toast.makeText(EasyappUtil.this, Messages.LOGIN_SUCCESS, Toast.LENGTH_SHORT).show();
			Log.debug("EasyappUtil", "PatternLockEnabled = " + isLockRequired()
					+ ", LockPassword = ***"
					+ ", Reason = " + showReason);
			// The lock timer is reset on each login. A missing lock password sends the user to
			// record one under request code 4, and saveLockPassword then enters the user activity.
			if (isLockRequired()) {
				lockManager.resetLockTimer();
				if (needsLockRecord()) {
					Intent intent = new Intent(EasyappUtil.this, LockActivity.class);
					intent.putExtra("EasyApp.Lock.AuthType", 1);
					startActivityForResult(intent, 4);
					return;
				}

				/* Failed times are cleared after auth ok. */
				lockManager.setConfig("AuthFailedTimes",
						"0");
				lockManager.saveConfig();
			}

			if (authMode == 0) {
				AppLogger.logEvent(6901, "anonymous-user auth passed");
			}
			else if (authMode == 1) {
				AppLogger.logEvent(6903, "public-user auth passed");
			}

			AppLogger.logEvent(6928, "all auth passed");
			enterUserActivity();
		}
	}
}
