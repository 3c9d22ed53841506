/*
 * Singleton bridge to native auth routines. Its constructor initialises the native side with the
 * app's files directory path and AuthorManager's client rank, so HookedApplication and
 * AuthorManager must be ready when it is first built. updateKey and setAuthorResult delegate to
 * AuthorManager.
 */
package com.garsadex.auth;

import android.content.Context;

import com.garsadex.classloaderhook.HookedApplication;

public final class AuthNativesManager {
	private Context mAppContext;
	public native String nRequetAuthorCheck();
	public native String nEncryptoMobileId(String mobileId);
	public native boolean nAuthNativesManagerInit(String path, int rank);

	public static final AuthNativesManager getInstance() {
		return AuthNativesManagerHolder.instance;
	}

	AuthNativesManager() {
		mAppContext = HookedApplication.getInstance().getApplicationContext();
		String strPath = mAppContext.getFilesDir()
				.getAbsolutePath();
		nAuthNativesManagerInit(strPath, AuthorManager.getInstance().getClientRank());
	}

	public boolean updateKey() {
		return AuthorManager.getInstance().downloadPubkey();

	}

	public void setAuthorResult(int remoteRet, int nextAuthType,
			int errorCode, boolean deleteData) {
		AuthorManager.getInstance().setAuthorizationResult(remoteRet,
				nextAuthType, errorCode);
		// The result is always stored first, and sendAuthResult is also called only when
		// deleteData is true.
		if (deleteData) {
			AuthorManager.getInstance().sendAuthResult();
		}
	}
}
