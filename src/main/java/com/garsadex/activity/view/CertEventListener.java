/*
 * Callbacks from CertManageView for a picked or deleted certificate, an import request and cancel.
 */
package com.garsadex.activity.view;

public interface CertEventListener {
	void onCertSelected(String certName, Object object);

	void onCertDeleted(String certName, Object object);

	void onImportRequested();

	void onCancel();
}
