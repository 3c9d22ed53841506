/*
 * Callbacks from FileBrowserView for a picked file or a cancel.
 */
package com.garsadex.activity.view;

import java.io.File;

public interface FileBrowserListener {
	void onFileSelected(File file);

	void onBrowserCancel();
}
