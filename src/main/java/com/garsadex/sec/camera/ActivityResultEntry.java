/*
 * Holds one activity result; -1 and null mean the field has not been filled.
 */
package com.garsadex.sec.camera;

import android.content.Intent;

public class ActivityResultEntry {
    public int requestCode = -1;
    public int resultCode = -1;
    public Intent data = null;
}
