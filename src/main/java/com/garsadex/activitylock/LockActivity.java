package com.garsadex.activitylock;

import android.app.Activity;

public class LockActivity extends Activity {
}
