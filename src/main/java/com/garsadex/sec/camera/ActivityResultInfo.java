/*
 * Collects the token and the list of results from one activity-result message, so they can be
 * matched against a pending camera request.
 */
package com.garsadex.sec.camera;

import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class ActivityResultInfo {
    IBinder token = null;
    List results = new ArrayList();

    /**
     * Returns the live list rather than a copy.
     */
    public List getResults() {
        return results;
    }

    public void addResult(int requestCode, int resultCode, Intent data) {

        ActivityResultEntry entry = new ActivityResultEntry();
        entry.requestCode = requestCode;
        entry.resultCode = resultCode;
        entry.data = data;

        results.add(entry);
    }
}
