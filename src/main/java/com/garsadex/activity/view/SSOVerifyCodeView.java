package com.garsadex.activity.view;

import android.content.Context;
import android.widget.LinearLayout;

public class SSOVerifyCodeView extends LinearLayout {
	public interface OnSubmitListener {
		void onSubmit(String code);
	}

	public SSOVerifyCodeView(Context context, String backImage) {
		super(context);
	}

	public void setOnVerifyCodeSubmitListener(OnSubmitListener listener) {
	}
}
