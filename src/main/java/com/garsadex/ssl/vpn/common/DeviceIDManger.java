/*
 * Returns a persistent device id kept in the private "easyapp_key" preferences; the first call
 * picks it, and later calls read it back.
 */
package com.garsadex.ssl.vpn.common;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Fixes the device id once: Android's id, or a random one where the device has none.
 */
public class DeviceIDManger {
	private static final DeviceIDManger instance = new DeviceIDManger();

	public static DeviceIDManger getInstance() {
		return instance;
	}

	public synchronized String init(Context context) {
		String id = context.getSharedPreferences("easyapp_key", Context.MODE_PRIVATE).getString("device_id", null);
		if (id == null) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (TextUtils.isEmpty(id)) {
				// A random UUID without dashes is 32 hex characters.
				id = UUID.randomUUID().toString().replace("-", "");
			}
			// commit writes synchronously, so the id is on disk before any caller uses it. Once
			// stored, a changed ANDROID_ID is no longer picked up.
			context.getSharedPreferences("easyapp_key", Context.MODE_PRIVATE).edit().putString("device_id", id).commit();
		}
		return id;
	}
}
