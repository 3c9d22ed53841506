/*
 * Keeps pending camera requests keyed by activity token. All access goes through one lock, so
 * pushes and pops from different callers see a consistent map.
 */
package com.garsadex.sec.camera;

import android.os.IBinder;

import com.garsadex.bugreport.logger.Log;

import java.util.HashMap;
import java.util.Map;

public class ActivityInfoManager {

    private Object lock = new Object();

    private Map requests = new HashMap();

    /**
     * Looks up and removes the request in one locked step, so each request is handed out at most
     * once; an unknown token returns null.
     */
    public PendingRequest popRequest(IBinder token) {
        synchronized (lock) {
            PendingRequest request = (PendingRequest) requests.get(token);
            if (null != request) {
                requests.remove(token);
            }
            return request;
        }
    }

    public void logCount() {
        synchronized (lock) {
            Log.info("ActivityInfoManager", "count is " + requests.size());
        }
    }

    public void pushRequest(PendingRequest request) {
        synchronized (lock) {
            // A second request with the same token replaces the earlier one.
            requests.put(request.token, request);
        }
    }
}
