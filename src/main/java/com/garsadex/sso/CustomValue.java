/*
 * Keeps a single shared map from SSO form control names to entered values, persisted as an
 * encrypted JSON array in the app's files directory. load must run first: it sets the file path,
 * cache directory and cipher key that save relies on, then decrypts and parses any saved file into
 * the map. putValue and getValue work only in memory until save writes the whole map back.
 */
package com.garsadex.sso;

import android.content.Context;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.vpn.common.DataCipher;
import com.garsadex.ssl.vpn.common.SystemKeyProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 认证填写的信息
 */
public class CustomValue {
	private static final String TAG = CustomValue.class.getSimpleName();
	private String savedFilePath = "";
	private String cipherKey = "";
	/**
	 * Values are read back with a String cast in getValue, so only strings belong here.
	 */
	private HashMap values = new HashMap();
	private String cacheDir = "";

	CustomValue() {
	}

	/**
	 * 获取CustomValue实例
	 */
	public static CustomValue getInstance() {
		return CustomValueHolder.INSTANCE;
	}

	/**
	 * A plain file at the path is left untouched; otherwise it tries delete and then mkdir so the
	 * directory exists before save opens its file.
	 */
	private void ensureCacheDir() {
		File f = new File(this.cacheDir);
		if (f.exists()) {
			if (!f.isDirectory()) {
				return;
			}
			f.delete();
		}
		f.mkdir();
	}

	private static native String nGetCustomFileName();

	/**
	 * 通过key找到对应的值
	 */
	public String getValue(String key) {
		Log.info(TAG, String.format("get (%s)", key));
		return (String) this.values.get(key);
	}

	/**
	 * 加载用户认证填写的信息
	 */
	public void load(Context context) {
		// The file name is the native-supplied name plus ".sso".
		String savedFileName = String.format("%s.sso", new Object[] { nGetCustomFileName() });
		Log.info(TAG, "custom file:" + savedFileName);
		this.cacheDir = new File(context.getFilesDir(), ".easyapp_sso").getAbsolutePath();
		this.savedFilePath = new File(this.cacheDir, savedFileName).getAbsolutePath();

		this.cipherKey = SystemKeyProvider.getSystemKey(context);
		File f = new File(this.savedFilePath);
		if (!f.exists()) {
			Log.info(TAG, "no saved sso info");
			return;
		}
		try {
			FileInputStream fin = new FileInputStream(this.savedFilePath);
			// The whole file is read into one buffer sized by available().
			byte[] dataBytes = new byte[fin.available()];
			fin.read(dataBytes);
			fin.close();

			dataBytes = DataCipher.decrypt(dataBytes, this.cipherKey);
			String json = new String(dataBytes, "utf-8");

			// Cleared only after the file is read and decrypted, so failures there keep earlier
			// values; a parse failure partway leaves a partial map.
			this.values.clear();
			JSONArray jarray = (JSONArray) new JSONTokener(json).nextValue();
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject object = jarray.getJSONObject(i);
				// Each element needs "control" and "value"; if either is missing, getString throws
				// and the rest of the load stops, with the error logged.
				String name = object.getString("control");
				String value = object.getString("value");
				this.values.put(name, value);
			}
			Log.info(TAG, "saved sso info parse finish");
		} catch (Exception e) {
			Log.error(TAG, "parse sso custom values fail", e);
		}
	}

	/**
	 * 添加认证信息
	 */
	public void putValue(String key, String value) {
		Log.info(TAG, String.format("update (%s)", new Object[] { key }));
		this.values.put(key, value);
	}

	/**
	 * 保存用户信息
	 */
	public void save() {
		Log.info(TAG, "save sso info");
		try {
			JSONArray jarray = new JSONArray();
			// Each entry becomes one object in the shape load reads, e.g. {"user":"bob"} gives
			// [{"control":"user","value":"bob"}].
			Iterator it = this.values.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				JSONObject object = new JSONObject();
				object.put("control", entry.getKey());
				object.put("value", entry.getValue());

				jarray.put(object);
			}
			ensureCacheDir();
			String json = jarray.toString();

			byte[] dataBytes = json.getBytes("utf-8");
			dataBytes = DataCipher.encrypt(dataBytes, this.cipherKey);

			// The stream closes even when write fails; all errors are logged, not thrown.
			try (FileOutputStream fout = new FileOutputStream(this.savedFilePath)) {
				fout.write(dataBytes);
			}
		} catch (Exception e) {
			Log.error(TAG, "save sso custom values fail", e);
		}
	}
}
