/*
 * Runs at process start and publishes itself as the static instance before anything else. It then
 * initialises logging, contexts and strings, and installs each protection the injected config asks
 * for. Order matters: instance must be set before ConfigManager.getInstance, which builds itself
 * from HookedApplication.getInstance(), and before HookInstaller.hookClipboard, which reads the
 * clipboard through it. Hook failures are logged rather than thrown, so a missing hook does not
 * stop the app from starting.
 */
package com.garsadex.classloaderhook;

import android.app.Application;

import com.garsadex.auditpolicy.AuditPolicyManager;
import com.garsadex.auth.AuthManager;
import com.garsadex.bugreport.logger.Log;
import com.garsadex.clipboard.AuditHandlerFactory;
import com.garsadex.config.ConfigManager;
import com.garsadex.config.LoginConfig;
import com.garsadex.hook.HookException;
import com.garsadex.hook.HookInstaller;
import com.garsadex.sec.camera.CameraRestrictionManager;
import com.garsadex.sec.clipboard.ClipboardHook;
import com.garsadex.sec.share.ShareHook;
import com.garsadex.sec.windowhook.WindowSessionHook;
import com.garsadex.ssl.easyapp.CryptoFilesManager;
import com.garsadex.ssl.vpn.common.ErrorStrings;
import com.garsadex.work.WorkConfig;

/**
 * The app's Application: sets up the SDK's parts from the injected config before any activity
 * runs.
 */
public class HookedApplication extends Application {
	private static HookedApplication instance;

	/**
	 * Starts true; only setLaunching changes it.
	 */
	private boolean launching = true;

	public static HookedApplication getInstance() {
		return instance;
	}

	public void setLaunching(boolean launching) {
		this.launching = launching;
	}

	public boolean isLaunching() {
		return launching;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Log.init(this);
		AuthManager.setApplicationContext(this);
		WorkConfig.setApplicationContext(this);
		ErrorStrings.ensureInitialized();

		ConfigManager configManager = ConfigManager.getInstance();
		LoginConfig config = configManager.getLoginConfig();
		// File hooks go in when either encrypted files or I/O redirection is on; a null result
		// from CameraRestrictionManager.create is only logged.
		if (config.cryptoFilesEnabled || config.ioRedirectEnabled) {
			CryptoFilesManager.getInstance().installFileHook(this, config);
			if (CameraRestrictionManager.create(this) == null) {
				Log.warn("HookedApplication", "camera and download redirection not installed");
			}
		}
		if (config.policyEnabled) {
			AuditPolicyManager.getInstance().init(this);
			try {
				HookInstaller.hookClipboard(new AuditHandlerFactory());
			} catch (HookException e) {
				Log.warn("HookedApplication", "audit clipboard hook not installed", e);
			}
		}
		// A missing or non-numeric value gives 0, which installs no secure clipboard hook.
		int clipboardFlags = configManager.getInt("secureClipboardFlags", 0);
		if (clipboardFlags != 0) {
			ClipboardHook.hookClipboard(this, clipboardFlags);
		}
		// These two hooks are installed whatever the config says.
		WindowSessionHook.installHook(this);
		ShareHook.installHook(this);
	}
}
