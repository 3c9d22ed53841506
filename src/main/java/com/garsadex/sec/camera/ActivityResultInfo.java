package com.garsadex.sec.camera;

import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class ActivityResultInfo {
    IBinder token = null;
    /**
     * Never null; getResults returns this live list, not a copy.
     */
    List results = new ArrayList();

    public List getResults() {
        return results;
    }

    public void addResult(int requestCode, int resultCode, Intent data) {

        ActivityResultEntry e = new ActivityResultEntry();
        e.requestCode = requestCode;
        e.resultCode = resultCode;
        e.data = data;

        results.add(e);
    }
}
