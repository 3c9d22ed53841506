/*
 * Lists one directory at a time as clickable text rows, each tagged with its File, and reports a
 * chosen file or a cancel to a FileBrowserListener. showDir rebuilds the path label and the rows,
 * and onClick reads a row's tag to open a directory or report a file.
 */
package com.garsadex.activity.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsadex.ssl.vpn.common.strings.Messages;

import java.io.File;
import java.util.Arrays;

/**
 * Browses the directories below root: a tap on a directory opens it, ".." goes up (never above
 * root), a tap on a file picks it.
 */
public class FileBrowserView extends LinearLayout implements View.OnClickListener {
	private final File root;
	private FileBrowserListener listener = null;
	private final TextView pathText;
	private final LinearLayout list;
	private final Button cancelButton;

	public FileBrowserView(Context context, File root) {
		super(context);
		this.root = root;
		setOrientation(VERTICAL);
		pathText = new TextView(context);
		addView(pathText);
		list = new LinearLayout(context);
		list.setOrientation(VERTICAL);
		ScrollView scroll = new ScrollView(context);
		scroll.addView(list);
		addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		cancelButton = new Button(context);
		cancelButton.setText(Messages.cancelText);
		cancelButton.setOnClickListener(this);
		addView(cancelButton);
		showDir(root);
	}

	public void setOnBrowserListener(FileBrowserListener listener) {
		this.listener = listener;
	}

	private void showDir(File dir) {
		pathText.setText(dir.getAbsolutePath());
		list.removeAllViews();
		if (!dir.equals(root)) {
			// The tag is the parent directory, so a tap takes the same directory branch of onClick
			// as any other directory row.
			addRow("..", dir.getParentFile());
		}
		// listFiles returns null for an unreadable directory or an I/O error, and then only the
		// ".." row shows.
		File[] files = dir.listFiles();
		if (files != null) {
			// Arrays.sort uses File's natural order, which compares path names, so the rows come
			// out by name.
			Arrays.sort(files);
			for (int i = 0; i < files.length; i++) {
				addRow(files[i].isDirectory() ? files[i].getName() + "/" : files[i].getName(), files[i]);
			}
		}
	}

	private void addRow(String text, File file) {
		TextView row = new TextView(getContext());
		row.setText(text);
		row.setPadding(8, 16, 8, 16);
		row.setTag(file);
		row.setOnClickListener(this);
		list.addView(row);
	}

	@Override
	public void onClick(View v) {
		// The cancel button has no tag, so file is null for it and the click falls through to the
		// listener branches.
		File file = (File) v.getTag();
		if (file != null && file.isDirectory()) {
			showDir(file);
		} else if (listener == null) {
			return;
		} else if (v == cancelButton) {
			listener.onBrowserCancel();
		} else {
			listener.onFileSelected(file);
		}
	}
}
