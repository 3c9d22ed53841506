/*
 * Turns on per-app file encryption or path redirection in a native library and can later wipe the
 * redirected data. installFileHook runs once per instance under the class lock. It resolves and
 * caches the app's PackageInfo and derives two MD5 keys from device identity. It then registers
 * either redirect rules, which map app data and storage roots into a sandbox subfolder, or
 * encryption rules with a whitelist, and passes the keys and SDK level to the native init. The
 * rule builders and broadcastProcessExit read the cached mPackageInfo, so they need getPackageInfo
 * to have succeeded first. clearSecureData removes the two data-root sandboxes with rm -rf and
 * then broadcasts an exit action to the app's own package.
 */
package com.garsadex.ssl.easyapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.garsadex.config.LoginConfig;
import com.garsadex.ssl.vpn.common.AppLogger;
import com.garsadex.ssl.vpn.common.DeviceIdProvider;
import com.garsadex.ssl.vpn.common.SystemKeyProvider;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * <b>Description:App数据安全隔离管理，开放接口调用</b><br>
 */
public class CryptoFilesManager {
    private static final String TAG = "CryptoFilesManager";
    /**
     * Created lazily by getInstance; mInit and mPackageInfo live on this single shared instance.
     */
    private static CryptoFilesManager sInstance = null;
    /**
     * Set by installFileHook after a successful package lookup, even when neither mode flag is on,
     * so any later call does nothing.
     */
    private boolean mInit = false;
    /**
     * Cached by getPackageInfo; setupCryptoRules, setupIORedirectRules and broadcastProcessExit
     * read its packageName without a null check.
     */
    private PackageInfo mPackageInfo = null;
    static {
        // Loaded during class initialization so the native methods are bound before any instance
        // exists; if the library is absent, class init fails with UnsatisfiedLinkError.
        System.loadLibrary("auth_forward");
    }
    /**
     * Receives the V1 key first and the device-key digest second; iorFlag is true in redirect mode
     * and false in encryption mode, matching the rule set registered just before.
     */
    private native void nativeInitCryptoFiles(byte[] keys_v1, byte[] keys,
                                              int sdkVersion,
                                              boolean iorFlag);
    private native void nativeAddRedirectRule(String src_path,
                                              String dst_path);
    private native void nativeAddRedirectWhiteRule(String white_path);
    private native void nativeAddCryptoRule(String rule);
    private native void nativeAddCryptoWihteRule(String white);
    private native void nativeRedirectFilepathTo(String dir,
                                                 String filename);

    private native void nativeRemovePath(String path);
    private native void nativeMakeDirectory(String path);
    private native void nativeCreateRedirectPath();
    private native void nativeRedirecFilepath(String dir,
                                              boolean remove);

    private CryptoFilesManager() {
    }
    /**
     * 获取安全文件系统管理实例
     *
     * @return 安全文件管理对象
     */
    public static CryptoFilesManager getInstance() {
        // Fast path without locking once the instance exists; the second null check inside the
        // lock keeps two racing first callers from each creating one.
        if (null != sInstance) {
            return sInstance;
        } else {
            synchronized (CryptoFilesManager.class) {
                if (null == sInstance) {
                    sInstance = new CryptoFilesManager();
                }
            }
            return sInstance;
        }
    }

    /**
     * 目标目录创建文件夹
     *
     * @param dir 目录路径
     */
    public void makeDirectory(String dir) {
        nativeMakeDirectory(dir);
    }

    /**
     * 重定向文件
     *
     * @param dir     目录路径
     * @param isToSdk 传给底层的重定向标志
     */
    public void redirectFilepath(String dir, boolean isToSdk) {
        nativeRedirecFilepath(dir, isToSdk);
    }

    public void redirectFilepathTo(String src_dir, String dst_dir) {
        nativeRedirectFilepathTo(src_dir, dst_dir);
    }

    /**
     * 创建重定向路径
     */
    public void initRedirectPath() {
        nativeCreateRedirectPath();
    }

    /**
     * The key is the MD5 digest (16 bytes) of the device key, encoded in the platform default
     * charset. A different default charset changes the key for non-ASCII input. If any step
     * throws, the failure is thrown on as an IllegalStateException; no other key stands in.
     */
    private byte[] getCryptoKeys(Context context) {
        byte[] convertKeys;
        try {
            String key ;
            key = DeviceIdProvider.getDeviceKey(context);
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(key.getBytes(Charset.defaultCharset()));
            convertKeys = md.digest();
        } catch (Exception err) {
            throw new IllegalStateException(err);
        }
        return convertKeys;
    }

    /**
     * The V1 key is the MD5 of the device id followed by the system key, in the default charset.
     */
    private byte[] getCryptoKeys_V1(Context context) {
        byte[] convertKeysV1 = {0, 0, 0, 0, 0, 0, 0, 0};
        try {
            String keyV1;
            keyV1 = DeviceIdProvider.getDeviceId(context)
                    + SystemKeyProvider.getSystemKey(context);
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(keyV1.getBytes(Charset.defaultCharset()));
            convertKeysV1 = md.digest();

        } catch (Exception err) {
            // On any failure the V1 key becomes the same digest as getCryptoKeys, so native init
            // then gets two equal keys; if that call throws too, its IllegalStateException leaves
            // this method.
            convertKeysV1 = getCryptoKeys(context);
        }
        return convertKeysV1;
    }

    //沙箱目录名
    private static final String SANDBOX_NAME = ".garsadex/isofs";

    /**
     * Looks the own package up once and caches it; on NameNotFoundException it logs and returns
     * null, and because the cache stays null the next call tries again.
     */
    private PackageInfo getPackageInfo(Context context) {
        if (mPackageInfo != null)
            return mPackageInfo;
        try {
            String packageName = context.getPackageName();
            mPackageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.error(TAG, "getPackage info failed, packageinfo is null.");
        }

        return mPackageInfo;
    }


    /**
     * Adds redirect whitelist entries for the app_SGLib folder under both data roots, and only for
     * one exact package name; every other package gets no extra rule.
     */
    private void setupSpecialRules(String packageName) {
        if (packageName.equals("com.alibaba.android.rimet")) {
            String pack_lib = String.format("/data/data/%s/app_SGLib", packageName);
            nativeAddRedirectWhiteRule(pack_lib);
            pack_lib = String.format("/data/user/0/%s/app_SGLib", packageName);
            nativeAddRedirectWhiteRule(pack_lib);
        }
    }

    /**
     * Encrypts everything under the app's two data roots and five storage roots, except lib and
     * code_cache in the data roots and the caller's whitelist. It needs mPackageInfo set.
     */
    private void setupCryptoRules(String whitePath) {

        /*路径包括两种：
         *1、/data/data
         *2、/data/user/0
         * */

        //data/data
        String data_data = String.format("/data/data/%s/*",
                mPackageInfo.packageName);
        String data_data_lib_white = String.format("/data/data/%s/lib/*",
                mPackageInfo.packageName);
        String data_data_cache_white = String.format("/data/data/%s/code_cache/*",
                mPackageInfo.packageName);

        nativeAddCryptoRule(data_data);
        nativeAddCryptoWihteRule(data_data_lib_white);
        nativeAddCryptoWihteRule(data_data_cache_white);

        //data/user/0
        String data_user_0 = String.format("/data/user/0/%s/*", mPackageInfo.packageName);
        String data_user_0_lib_white = String.format("/data/user/0/%s/lib/*",
                mPackageInfo.packageName);
        String data_user_0_cache_white = String.format("/data/user/0/%s/code_cache/*",
                mPackageInfo.packageName);

        nativeAddCryptoRule(data_user_0);
        nativeAddCryptoWihteRule(data_user_0_lib_white);
        nativeAddCryptoWihteRule(data_user_0_cache_white);

        //storage/emulated/0
        String storage_emulated_0 = String.format("/storage/emulated/0/*");
        nativeAddCryptoRule(storage_emulated_0);

        //sdcard
        String sdcard = String.format("/sdcard/*");
        nativeAddCryptoRule(sdcard);

        //mnt/sdcard
        String mnt_sdcard = String.format("/mnt/sdcard/*");
        nativeAddCryptoRule(mnt_sdcard);

        String sdcard0 = String.format("/storage/sdcard0/*");
        String sdcard1 = String.format("/storage/sdcard1/*");
        nativeAddCryptoRule(sdcard0);
        nativeAddCryptoRule(sdcard1);

        if (!TextUtils.isEmpty(whitePath)) {
            String[] eachWhitePath = whitePath.split(";");
            for (int i = 0; i < eachWhitePath.length; i++) {
                String path = eachWhitePath[i];
                if (!TextUtils.isEmpty(path)) {
                    nativeAddCryptoWihteRule(path);
                }
            }
        }

    }

    /**
     * Maps each root onto root plus SANDBOX_NAME. For example, /data/data/p goes to
     * /data/data/p/.garsadex/isofs. lib and code_cache stay in place in the data roots, and
     * Pictures and DCIM stay in place on each storage root. It needs mPackageInfo set.
     */
    private void setupIORedirectRules() {
        //data/data
        String data_data = String.format("/data/data/%s", mPackageInfo.packageName);
        String data_sandbox = String.format("/data/data/%s/%s",
                mPackageInfo.packageName, SANDBOX_NAME);

        String data_data_lib_white = String.format("/data/data/%s/lib",
                mPackageInfo.packageName);
        String data_data_cache_white = String.format("/data/data/%s/code_cache",
                mPackageInfo.packageName);

        nativeAddRedirectWhiteRule(data_data_lib_white);
        nativeAddRedirectWhiteRule(data_data_cache_white);

        nativeAddRedirectRule(data_data, data_sandbox);

        //data/user/0
        String data_user_0 = String.format("/data/user/0/%s", mPackageInfo.packageName);
        String data_user_0_sandbox = String.format("/data/user/0/%s/%s",
                mPackageInfo.packageName, SANDBOX_NAME);

        String data_user_0_lib_white = String.format("/data/user/0/%s/lib",
                mPackageInfo.packageName);
        String data_user_0_cache_white = String.format("/data/user/0/%s/code_cache",
                mPackageInfo.packageName);

        nativeAddRedirectWhiteRule(data_user_0_lib_white);
        nativeAddRedirectWhiteRule(data_user_0_cache_white);

        nativeAddRedirectRule(data_user_0, data_user_0_sandbox);
        //sdcard
        String sdcard_0 = String.format("/storage/emulated/0");
        String sdcard_0_sandbox = String.format("/storage/emulated/0/%s", SANDBOX_NAME);

        //Pictures and DCIM are not redirected
        String sdcard_0_pictures = String.format("/storage/emulated/0/Pictures");
        String sdcard_0_dcim = String.format("/storage/emulated/0/DCIM");

        nativeAddRedirectRule(sdcard_0, sdcard_0_sandbox);
        nativeAddRedirectWhiteRule(sdcard_0_pictures);
        nativeAddRedirectWhiteRule(sdcard_0_dcim);

        //sdcard
        String sdcard = String.format("/sdcard");
        String sdcard_sandbox = String.format("/sdcard/%s", SANDBOX_NAME);

        //Pictures and DCIM are not redirected
        String sdcard_pictures = String.format("/sdcard/Pictures");
        String sdcard_dcim = String.format("/sdcard/DCIM");

        nativeAddRedirectRule(sdcard, sdcard_sandbox);
        nativeAddRedirectWhiteRule(sdcard_pictures);
        nativeAddRedirectWhiteRule(sdcard_dcim);

        //mnt/sdcard
        String mnt_sdcard = String.format("/mnt/sdcard");
        String mnt_sdcard_sandbox = String.format("/mnt/sdcard/%s", SANDBOX_NAME);

        //Pictures and DCIM are not redirected
        String mnt_sdcard_pictures = String.format("/mnt/sdcard/Pictures");
        String mnt_sdcard_dcim = String.format("/mnt/sdcard/DCIM");

        nativeAddRedirectRule(mnt_sdcard, mnt_sdcard_sandbox);
        nativeAddRedirectWhiteRule(mnt_sdcard_pictures);
        nativeAddRedirectWhiteRule(mnt_sdcard_dcim);

        //storage/sdcard0
        String storage_sdcard_0 = String.format("/storage/sdcard0");
        String storage_sdcard_0_sandbox = String.format("/storage/sdcard0/%s", SANDBOX_NAME);

        //Pictures and DCIM are not redirected
        String storage_sdcard_0_pictures = String.format("/storage/sdcard0/Pictures");
        String storage_sdcard_0_dcim = String.format("/storage/sdcard0/DCIM");

        nativeAddRedirectRule(storage_sdcard_0, storage_sdcard_0_sandbox);
        nativeAddRedirectWhiteRule(storage_sdcard_0_pictures);
        nativeAddRedirectWhiteRule(storage_sdcard_0_dcim);

        //storage/sdcard1
        String storage_sdcard_1 = String.format("/storage/sdcard1");
        String storage_sdcard_1_sandbox = String.format("/storage/sdcard1/%s", SANDBOX_NAME);

        //Pictures and DCIM are not redirected
        String storage_sdcard_1_pictures = String.format("/storage/sdcard1/Pictures");
        String storage_sdcard_1_dcim = String.format("/storage/sdcard1/DCIM");

        nativeAddRedirectRule(storage_sdcard_1, storage_sdcard_1_sandbox);
        nativeAddRedirectWhiteRule(storage_sdcard_1_pictures);
        nativeAddRedirectWhiteRule(storage_sdcard_1_dcim);
    }

    /**
     * 广播通知进程退出
     */
    private void broadcastProcessExit(Context context) {
        // setPackage limits delivery to receivers in this app's own package; mPackageInfo must
        // already be cached.
        Intent intent = new Intent();
        intent.setAction("com.garsadex.vpn.ACTION_EXIT_PROCESS");
        intent.setPackage(mPackageInfo.packageName);
        context.sendBroadcast(intent);
    }

    /**
     * Only the sandbox subfolder in the two data roots is removed, not other app data and not the
     * storage-root sandboxes. Each failure is swallowed, and the exit broadcast is sent
     * regardless.
     */
    public void clearSecureData(Context context) {
        AppLogger.info(TAG, "clearSecureData start .");
        PackageInfo pk = getPackageInfo(context);

        try {

            String dataSandboxPath = String.format("/data/data/%s/%s", pk.packageName, SANDBOX_NAME);

            // Example: package "p" gives "rm -rf /data/data/p/.garsadex/isofs".
            // Runtime.exec(String) splits on whitespace, so this relies on the path holding none.
            String command = String.format("rm -rf %s", dataSandboxPath);

            // rm is waited for, then destroyed to release its pipes, so the exit broadcast goes
            // out after deletion is done. Each path has its own try, so a failure on the first
            // path does not skip the second.
            Process rm = Runtime.getRuntime().exec(command);
            rm.waitFor();
            rm.destroy();

            AppLogger.debug(TAG, "clearSecureData command " + command);

        } catch (Exception e) {

        }

        try {
            String userSandboxPath = String.format("/data/user/0/%s/%s", pk.packageName, SANDBOX_NAME);

            String command = String.format("rm -rf %s", userSandboxPath);

            Process rm = Runtime.getRuntime().exec(command);
            rm.waitFor();
            rm.destroy();

            AppLogger.debug(TAG, "clearSecureData command " + command);

        } catch (Exception e) {

        }

        broadcastProcessExit(context);
        AppLogger.info(TAG, "clearSecureData end .");
    }

    /**
     * 初始化沙箱环境，只会初始化一次
     *
     * @param c       Android上下文
     * @param config 沙箱配置
     */
    public void installFileHook(Context c, LoginConfig config) {

        // Same class lock that getInstance uses, so concurrent calls initialise at most once.
        synchronized (CryptoFilesManager.class) {

            if (mInit) {
                AppLogger.debug(TAG, "sandbox already init, nothing to do.");
            } else {

                mPackageInfo = getPackageInfo(c);

                if (mPackageInfo == null) {
                    AppLogger.error(TAG, "sandbox init failed, getPackage info failed .");
                } else {
                    // Both keys are derived before the mode check. An IllegalStateException from
                    // getCryptoKeys leaves this method with mInit still false, so a later call
                    // retries.
                    byte[] keys = getCryptoKeys(c);
                    byte[] keysV1 = getCryptoKeys_V1(c);
                    // Redirect mode wins when both flags are set; with neither set, no rules are
                    // added and native init is not called.
                    if (config.ioRedirectEnabled) {
                        setupIORedirectRules();
                        setupSpecialRules(mPackageInfo.packageName);
                        // Rules are registered before the native init call, in both branches.
                        nativeInitCryptoFiles(keysV1, keys, Build.VERSION.SDK_INT, true);
                    } else if (config.cryptoFilesEnabled) {
                        setupCryptoRules(config.cryptoWhitePath);
                        setupSpecialRules(mPackageInfo.packageName);
                        nativeInitCryptoFiles(keysV1, keys, Build.VERSION.SDK_INT, false);
                    }
                    mInit = true;
                }
            }
        }
    }
}
