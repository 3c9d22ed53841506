/*
 * Certificate file helpers: the app-private certs directory under the files dir, and a test that a
 * PKCS#12 file opens with a password.
 */
package com.garsadex.ssl.vpn.common;

import com.garsadex.classloaderhook.HookedApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

public class CertUtil {

	/** The app's certificate directory, made on first use; null if it can't be made. */
	public static String getCertDir() {
		File dir = new File(HookedApplication.getInstance().getFilesDir(), "certs");
		// When mkdirs fails, for example because a plain file named certs exists, the result is
		// null.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		return dir.getAbsolutePath();
	}

	/** True when the PKCS#12 file opens with the password. */
	public static boolean checkPassword(String path, String password) {
		try (InputStream in = new FileInputStream(path)) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, password.toCharArray());
			return true;
		} catch (Exception e) {
			// Any failure, whether a missing file, a wrong password or a file that isn't PKCS#12,
			// is logged and returns false.
			AppLogger.info("CertUtil", "check password of " + path + " failed: " + e);
			return false;
		}
	}
}
