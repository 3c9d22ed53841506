package com.garsadex.sso;

import android.content.Context;

public class SsoVerifyTask extends Thread {
	public SsoVerifyTask(Context context, SsoVerifyListener listener) {
	}
}
