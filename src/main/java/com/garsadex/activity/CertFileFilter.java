package com.garsadex.activity;

import java.io.File;
import java.io.FileFilter;

/**
 * PKCS#12 certificate files: .p12 and .pfx.
 */
class CertFileFilter implements FileFilter {
	final CertManageActivity activity;

	CertFileFilter(CertManageActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(File file) {
		String name = file.getName().toLowerCase();
		return file.isFile() && (name.endsWith(".p12") || name.endsWith(".pfx"));
	}
}
