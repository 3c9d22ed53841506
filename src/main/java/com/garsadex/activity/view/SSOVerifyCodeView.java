/*
 * Shows a number field and a submit button, centred on an optional background image from the app's
 * assets. The submit click is handled by VerifyCodeClickListener, which reads the package-private
 * codeView and listener straight from this view.
 */
package com.garsadex.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garsadex.ssl.vpn.common.ErrorStrings;

/**
 * The verify-code screen: the code field and the submit button on the configured background.
 */
public class SSOVerifyCodeView extends LinearLayout {
	public interface OnSubmitListener {
		void onSubmit(String code);
	}

	final NumberEditView codeView;
	OnSubmitListener listener;

	public SSOVerifyCodeView(Context context, String backImage) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// A null backImage skips the asset lookup. An asset that can't be read or decoded also
		// gives null, and then the default background stays.
		Bitmap back = backImage != null ? ViewUtils.loadBitmap(context, backImage) : null;
		if (back != null) {
			setBackground(new BitmapDrawable(getResources(), back));
		}
		this.codeView = new NumberEditView(context);
		this.codeView.setHint(ErrorStrings.Messages.SSO_VERIFY_CODE_HINT);
		addView(this.codeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		Button submit = new Button(context);
		submit.setText(ErrorStrings.Messages.SUBMIT);
		// The click handler holds this view, so it reads whatever listener is set at click time,
		// including one set after construction.
		submit.setOnClickListener(new VerifyCodeClickListener(this));
		addView(submit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnVerifyCodeSubmitListener(OnSubmitListener listener) {
		this.listener = listener;
	}
}
