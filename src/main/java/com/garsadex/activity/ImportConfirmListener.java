/*
 * Overwrite-button listener for the existing-certificate prompt; it copies the remembered file
 * over the old one and closes the import screen with the result.
 */
package com.garsadex.activity;

import android.content.DialogInterface;

class ImportConfirmListener implements DialogInterface.OnClickListener {

    final ImportCertActivity activity;

    ImportConfirmListener(ImportCertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.copyAndReturn();
    }
}
