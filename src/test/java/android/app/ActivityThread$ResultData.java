/*
 * The dollar sign in this top-level class name gives it the same binary name as a nested
 * ActivityThread.ResultData, so code that loads that class by name finds this one. It carries a
 * binder token and a list of ResultInfo results as public fields.
 */
package android.app;

import android.os.IBinder;

import java.util.List;

/**
 * STAND-IN (test scope) for the pre-API-28 ActivityThread.ResultData, the payload of the main
 * thread's SEND_RESULT message (108) that HandlerCallbackProxy reads. API 35 has no such class
 * (results arrive in a ClientTransaction), so tests supply it to hand the installed handler
 * callback the message it was written for.
 */
public class ActivityThread$ResultData {
    public IBinder token;
    public List<ResultInfo> results;
}
