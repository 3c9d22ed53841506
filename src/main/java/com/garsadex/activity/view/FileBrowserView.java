package com.garsadex.activity.view;

import android.content.Context;
import android.widget.LinearLayout;

import java.io.File;

public class FileBrowserView extends LinearLayout {
	public FileBrowserView(Context context, File root) {
		super(context);
	}

	public void setOnBrowserListener(FileBrowserListener listener) {
	}
}
