/*
 * The dialog becomes the client's extra delegate when it is created and requests a code image at
 * once. Images arrive in onImageReceived, and the delegate is cleared in onStop.
 */
package com.garsadex.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.garsadex.activity.view.RandCodeEventListener;
import com.garsadex.activity.view.RandCodeView;
import com.garsadex.ssl.easyapp.EasyAppClient;
import com.garsadex.ssl.vpn.VpnClient;
import com.garsadex.ssl.vpn.VpnDelegate;
import com.garsadex.ssl.vpn.common.strings.Messages;

import java.io.ByteArrayInputStream;

/**
 * The graphic code on pads, as RandCodeActivity on phones: the code typed goes to the listener.
 */
public class RandCodeDialog extends Dialog implements RandCodeEventListener, VpnDelegate, View.OnClickListener {
	private final SecondAuthListener listener;
	private final RandCodeView view;
	private final VpnClient vpnClient = EasyAppClient.getInstance();

	public RandCodeDialog(Context context, SecondAuthListener listener) {
		super(context);
		this.listener = listener;
		setTitle(Messages.randCodeTitle);
		view = new RandCodeView(context);
		view.setRandCodeEventListener(this);
		view.setOnRandCodeClickListener(this);
		setContentView(view);
		// Registered before the request, so the first image reaches this dialog.
		vpnClient.setDelegateExt(this);
		vpnClient.vpnGetRndCode();
	}

	@Override
	public void onImageReceived(byte[] image) {
		// The raw bytes are decoded as an image stream; the name passed is only a source label.
		view.setImgRandCode(Drawable.createFromStream(new ByteArrayInputStream(image), "rand_code"));
	}

	/** A click on the image fetches a new one. */
	@Override
	public void onClick(View v) {
		vpnClient.vpnGetRndCode();
	}

	@Override
	public void onCodeEntered(String randCodeValue) {
		view.cleanup();
		// Dismissed before the listener runs, so onStop has already detached the delegate by the
		// time the code is used.
		dismiss();
		listener.onRandCodeEntered(randCodeValue);
	}

	/** Dismissed however, the dialog no longer receives images. */
	@Override
	protected void onStop() {
		vpnClient.setDelegateExt(null);
		super.onStop();
	}

	@Override
	public void onCancel() {
		// Cancel only closes the dialog; the listener is not told.
		view.cleanup();
		dismiss();
	}
}
