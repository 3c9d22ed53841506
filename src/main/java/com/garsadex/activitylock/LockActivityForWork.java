package com.garsadex.activitylock;

import android.app.Activity;

public class LockActivityForWork extends Activity {
}
