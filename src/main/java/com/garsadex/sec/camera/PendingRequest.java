/*
 * Holds one captured camera request: the caller's output uri, the redirected DCIM uri, and the
 * token and code used for matching.
 */
package com.garsadex.sec.camera;

import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

public class PendingRequest {
    IBinder token = null;
    int requestCode = -1;
    Uri outputUri = null;
    Uri fileUri = null;
    Intent intent = null;
}
