/*
 * Negative-button listener for the overwrite prompt: it copies nothing, so the existing
 * certificate stays and the file browser remains open.
 */
package com.garsadex.activity;

import android.content.DialogInterface;

class ImportCancelListener implements DialogInterface.OnClickListener {

    final ImportCertActivity activity;

    ImportCancelListener(ImportCertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
