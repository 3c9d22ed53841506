package com.garsadex.activity.view;

import android.content.Context;
import android.widget.LinearLayout;

public class CertManageView extends LinearLayout {
	public CertManageView(Context context) {
		super(context);
	}

	public void setCertEventListener(CertEventListener listener) {
	}

	public void clear() {
	}

	public void addItem(String name, Object object) {
	}

	public void setSelectedItem(int index) {
	}

	public void refresh() {
	}
}
