package com.garsadex.test;

import android.app.Activity;

public class ProcessActivity extends Activity {
}
