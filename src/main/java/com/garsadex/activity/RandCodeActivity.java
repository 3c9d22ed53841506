/*
 * Shows a picture code fetched from the VPN client and returns what the user types. On creation it
 * makes itself the client's extra delegate and requests the image, and onImageReceived turns the
 * bytes into a drawable for the view. Entering a code returns it in the randcode extra with
 * RESULT_OK, and cancelling returns RESULT_CANCELED. The view is cleaned up on both paths, and
 * onDestroy detaches the delegate.
 */
package com.garsadex.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;

import com.garsadex.activity.view.RandCodeEventListener;
import com.garsadex.activity.view.RandCodeView;
import com.garsadex.activity.view.ScreenConfig;
import com.garsadex.ssl.easyapp.EasyAppClient;
import com.garsadex.ssl.vpn.VpnClient;
import com.garsadex.ssl.vpn.VpnDelegate;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class RandCodeActivity extends BaseAuthActivity implements RandCodeEventListener,
		VpnDelegate {
	private RandCodeView randCodeView = null;
	/**
	 * One static client for all instances, taken from EasyAppClient when the class loads.
	 */
	static VpnClient vpnClient = EasyAppClient.getInstance();

	@Override
	public void onImageReceived(byte[] imgRandCode) {
		InputStream inputStream = new ByteArrayInputStream(imgRandCode);
		// Drawable.createFromStream returns null for bytes it cannot decode.
		Drawable img = Drawable.createFromStream(inputStream, "rand_code");
		randCodeView.setImgRandCode(img);
	}

	@Override
	public void onCodeEntered(String randCodeValue) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("randcode", randCodeValue);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		randCodeView.cleanup();
		finish();
	}

	@Override
	public void onCancel() {
		setResult(RESULT_CANCELED);
		randCodeView.cleanup();
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyTheme();
		ScreenConfig.apply(this);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		randCodeView = new RandCodeView(this);
		randCodeView.setRandCodeEventListener(this);
		randCodeView.setOnRandCodeClickListener(new RandCodeClickListener(this));
		setContentView(randCodeView);

		// The delegate is set before the request, so the image callback has a receiver.
		vpnClient.setDelegateExt(this);

		vpnClient.vpnGetRndCode();
	}

	@Override
	protected void onDestroy() {
		// the client no longer hands images to a closed screen
		vpnClient.setDelegateExt(null);
		super.onDestroy();
	}

}
