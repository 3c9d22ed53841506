/*
 * Accepts regular files whose name ends in .p12 or .pfx in any letter case, such as User.PFX;
 * directories are rejected whatever their name.
 */
package com.garsadex.activity;

import android.content.Context;

import java.io.File;
import java.io.FileFilter;

/**
 * PKCS#12 certificate files: .p12 and .pfx.
 */
class CertFileFilter implements FileFilter {
	final Context owner;

	CertFileFilter(Context owner) {
		this.owner = owner;
	}

	@Override
	public boolean accept(File file) {
		String name = file.getName().toLowerCase();
		return file.isFile() && (name.endsWith(".p12") || name.endsWith(".pfx"));
	}
}
