/*
 * Shows the share-disallowed message as a short toast and finishes at once, so no content of its
 * own is displayed.
 */
package com.garsadex.sec.share;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.garsadex.ssl.vpn.common.ErrorStrings;

public class DisallowShareActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ErrorStrings.ensureInitialized();
        Toast.makeText(this, ErrorStrings.Messages.shareDisallowedMessage, Toast.LENGTH_SHORT).show();

        finish();
    }
}
