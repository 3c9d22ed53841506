package com.garsadex.activity.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

public class RandCodeView extends LinearLayout {
	public RandCodeView(Context context) {
		super(context);
	}

	public void setImgRandCode(Drawable img) {
	}

	public void setRandCodeEventListener(RandCodeEventListener listener) {
	}

	public void setOnRandCodeClickListener(View.OnClickListener listener) {
	}

	public void cleanup() {
	}
}
