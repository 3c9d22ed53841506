/*
 * Stands in for IClipboard inside this process and keeps its own current clip, which it shares
 * with other apps through permission-protected broadcasts instead of, or as well as, the system
 * clipboard. The constructor reads the system clip and sends an ordered request for other apps'
 * data. It then registers receivers for requests and for change notices, and listens to the system
 * clipboard. invoke answers the clipboard calls that matter locally and forwards the rest to the
 * real service. The receiver classes write clipHistory, latestSource, currentClip and
 * clipboardChanged directly, without locking.
 */
package com.garsadex.sec.clipboard;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.IClipboard;
import android.content.IOnPrimaryClipChangedListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class SecureClipboardHandler implements InvocationHandler {

    private final IClipboard clipboardService;
    final Context context;
    private final String packageName;

    /**
     * Slot 0 holds the system clip read at construction, and slot 1 the latest clip received from
     * other apps; latestSource tells which slot is newest.
     */
    ClipData[] clipHistory = new ClipData[]{
            null,
            null
    };

    int latestSource = 0;
    /**
     * What the proxied getPrimaryClip, hasPrimaryClip, getPrimaryClipDescription and
     * hasClipboardText return; it stays null unless flag 2 or a broadcast fills it.
     */
    ClipData currentClip = null;
    // 1: also write to the system clipboard, 2: start from the system clipboard,
    // 4: broadcast changes, 8: take clips broadcast by other apps
    final int flags;
    /**
     * False until another app's clip arrives. The init receiver accepts a reply only while it is
     * false, and the request receiver answers only once it is true.
     */
    boolean clipboardChanged = false;
    /**
     * Raw list of the app's IOnPrimaryClipChangedListener objects; every access locks on the list
     * itself.
     */
    private final List listeners = new ArrayList();

    private static final String TAG = "SecureClipboardService";
    // held by the SDK apps only (signature level, see the manifest); every clipboard broadcast needs it
    static final String PERMISSION = "com.garsadex.permission.SECURE_CLIPBOARD";

    /**
     * Field initializers run before this body, so the receivers are already built when they are
     * registered. resolveLegacyMethods must come first because fetchSystemClip and
     * startSystemMonitor choose a call form from its flags.
     */
    public SecureClipboardHandler(Context context, IClipboard service, int flags) {
        this.context = context;
        this.clipboardService = service;
        packageName = this.context.getPackageName();
        this.flags = flags;

        resolveLegacyMethods();

        clipHistory[0] = fetchSystemClip();
        latestSource = 0;
        if ((this.flags & 2) != 0) {
            currentClip = clipHistory[0];
        }

        requestClipboardData();
        // A random priority in 0 to 999 varies which app's request receiver sees an ordered
        // request first; the first one holding data aborts the broadcast and replies.
        Random random = new Random(System.currentTimeMillis());
        IntentFilter intentFilter = new IntentFilter(
                "com.garsadex.action.ACTION_REQUEST_SECURE_CLIPBOARD_DATA");
        intentFilter.setPriority(random.nextInt(1000));
        this.context.registerReceiver(requestReceiver, intentFilter, PERMISSION, null);

        this.context.registerReceiver(changedReceiver,
                new IntentFilter("com.garsadex.action.ACTION_SECURE_CLIPBOARD_CHANGED"), PERMISSION, null);

        startSystemMonitor();
    }

    static ClipData getClipDataFromIntent(Intent intent) {
        return extractClipData(intent);
    }

    private ClipData handleGetPrimaryClip(String pkg) {
        Log.debug(TAG, "getPrimaryClip");
        return currentClip;
    }

    /**
     * Listeners are copied under the lock and called outside it, so a listener that removes itself
     * during the callback does not disturb iteration and the remote calls don't hold the lock. A
     * RemoteException from one listener is logged, and the others are still called.
     */
    final void notifyListeners() {

        Object[] listenerArray;
        IOnPrimaryClipChangedListener listener;
        synchronized (listeners) {
            if (listeners.size() <= 0)
                return;

            listenerArray = listeners.toArray();
        }

        for (int i = 0; i < listenerArray.length; i++) {
            try {
                listener = (IOnPrimaryClipChangedListener) listenerArray[i];
                listener.dispatchPrimaryClipChanged();
            } catch (RemoteException e) {
                Log.error(TAG, "", e);
            }
        }
    }

    /**
     * The local clip and listeners update first. Flag 4 then broadcasts the clip to other apps,
     * and flag 1 also writes it to the real clipboard, with hasPrimaryNoArg choosing the call
     * form. Example: flags 5 does both, while flags 0 keeps the clip inside this process.
     */
    private void setPrimaryClipInternal(ClipData clip, String pkg) {
        Log.debug(TAG, "setPrimaryClip");

        currentClip = clip;
        notifyListeners();

        if ((flags & 4) != 0) {
            Intent changedIntent = new Intent("com.garsadex.action.ACTION_SECURE_CLIPBOARD_CHANGED");
            putClipDataIntoIntent(changedIntent, clip);
            context.sendBroadcast(changedIntent, PERMISSION);
        }

        if ((flags & 1) != 0) {
            try {
                if (hasPrimaryNoArg) {
                    clipboardService.setPrimaryClip(clip);
                } else {
                    clipboardService.setPrimaryClip(clip, pkg);
                }
            } catch (RemoteException e) {
                Log.error(TAG, "setSystemClipboard failed", e);
            }
        }
    }

    private void removeListener(IOnPrimaryClipChangedListener listener) {
        Log.debug(TAG, "removePrimaryClipChangedListener");

        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * pkg is not used. Duplicates are not checked, so a listener added twice is notified twice and
     * needs two removals.
     */
    private void addListener(IOnPrimaryClipChangedListener listener, String pkg) {

        Log.debug(TAG, "addPrimaryClipChangedListener");

        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * From Jelly Bean on, the clip travels as the intent's ClipData, and before that as the
     * extra_clipdata parcelable; putClipDataIntoIntent follows the same rule so sender and
     * receiver agree.
     */
    private static ClipData extractClipData(Intent intent) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? intent.getClipData() : intent.getParcelableExtra("extra_clipdata");
    }

    private ClipDescription getPrimaryClipDescription(String pkg) {
        ClipData clip = currentClip;
        return clip != null ? clip.getDescription() : null;
    }

    static Intent putClipDataIntoIntent(Intent intent, ClipData clip) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            intent.setClipData(clip);
        } else {
            intent.putExtra("extra_clipdata", clip);
        }
        return intent;
    }

    /**
     * True when IClipboard lacks getPrimaryClip(String), so fetchSystemClip calls the no-argument
     * form.
     */
    private boolean getPrimaryNoArg;
    /**
     * True when IClipboard lacks hasPrimaryClip(String); this flag also selects the forms of
     * setPrimaryClip and addPrimaryClipChangedListener.
     */
    private boolean hasPrimaryNoArg;

    /**
     * A missing method only leaves its local null, and the finally block turns that null into the
     * flag.
     */
    private void resolveLegacyMethods() {
        Method getMethod = null;
        try {
            getMethod = IClipboard.class.getDeclaredMethod("getPrimaryClip", new Class[]{String.class});
        } catch (NoSuchMethodException e) {
        } finally {
            getPrimaryNoArg = (getMethod == null);
        }

        Method hasMethod = null;
        try {
            hasMethod = IClipboard.class.getDeclaredMethod("hasPrimaryClip", new Class[]{String.class});
        } catch (NoSuchMethodException e) {
        } finally {
            hasPrimaryNoArg = (hasMethod == null);
        }
    }

    /**
     * Any failure, including a remote error, yields null, so a failed read leaves slot 0 empty
     * instead of stopping the constructor.
     */
    final ClipData fetchSystemClip() {
        ClipData clip;
        try {
            clip = getPrimaryNoArg ? clipboardService.getPrimaryClip():
                    clipboardService.getPrimaryClip(this.packageName);
        } catch (Exception e) {
            Log.error(TAG, "Get SystemClipboard Data Failed", e);
            clip = null;
        }
        return clip;
    }

    private boolean hasPrimaryClipInternal(String pkg) {
        Log.debug(TAG, "hasPrimaryClip");

        ClipData clip = currentClip;
        // A ClipData with no items counts as no clip.
        return (clip != null) && (clip.getItemCount() > 0);
    }

    /**
     * The reply action is registered before the request goes out, so an early reply is not missed,
     * and clipboardChanged is cleared so the first reply is accepted. Example: for package
     * com.example.app the reply action is
     * com.example.app.action.ACTION_RESPOND_SECURE_CLIPBOARD_DATA.
     */
    private void requestClipboardData() {
        String respondAction =
                context.getPackageName() + ".action.ACTION_RESPOND_SECURE_CLIPBOARD_DATA";
        IntentFilter respondFilter = new IntentFilter(respondAction);
        context.registerReceiver(respondReceiver, respondFilter, PERMISSION, null);

        clipboardChanged = false;
        Intent intent = new Intent("com.garsadex.action.ACTION_REQUEST_SECURE_CLIPBOARD_DATA");
        intent.putExtra("extra_respond_action", respondAction);
        context.sendOrderedBroadcast(intent, PERMISSION);
    }

    private boolean hasClipboardText(String pkg) {
        Log.debug(TAG, "hasClipboardText");

        ClipData clip = currentClip;
        // Only the first item's text is checked.
        return (clip != null) && (clip.getItemCount() > 0) &&
                !TextUtils.isEmpty(clip.getItemAt(0).getText());
    }

    private final BroadcastReceiver changedReceiver = new ClipboardChangedReceiver(this);

    /**
     * respondReceiver takes replies to this handler's own request, while requestReceiver below
     * answers other apps' requests.
     */
    private final BroadcastReceiver respondReceiver = new ClipboardInitReceiver(this);

    private final IOnPrimaryClipChangedListener.Stub clipListener = new ClipListener(this);

    final Handler mainHandler = new MainHandler(this);

    /**
     * A registration failure is only logged, and the handler still serves its local clip.
     */
    private void startSystemMonitor() {
        try {
            if (hasPrimaryNoArg) {
                clipboardService.addPrimaryClipChangedListener(clipListener);
            } else {
                clipboardService.addPrimaryClipChangedListener(clipListener, this.packageName);
            }
        } catch (RemoteException e) {
            Log.error(TAG, "startSystemClipboardMonitor failed", e);
        }
    }

    private final BroadcastReceiver requestReceiver = new ClipboardRespondReceiver(this);

    /**
     * pkg comes from the caller's arguments when present, and otherwise is this app's package
     * name. getData, UpdateClipboardDB and addData are answered locally with an empty list or
     * null. Every other call is forwarded by reflection to the real service, so its exceptions
     * arrive wrapped in InvocationTargetException.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
            throws IllegalAccessException, InvocationTargetException {
        final String methodName = method.getName();
        String pkg = this.packageName;
        if (methodName.equals("setPrimaryClip")) {
            if (args.length >= 2) {
                pkg = (String) args[1];
            }
            setPrimaryClipInternal((ClipData) args[0], pkg);
            return null;
        } else if (methodName.equals("getPrimaryClip")) {
            if ((args != null) && (args.length >= 1)) {
                pkg = (String) args[0];
            }
            return handleGetPrimaryClip(pkg);
        } else if (methodName.equals("getPrimaryClipDescription")) {
            if ((args != null) && (args.length >= 1)) {
                pkg = (String) args[0];
            }
            return getPrimaryClipDescription(pkg);
        } else if (methodName.equals("hasPrimaryClip")) {
            if ((args != null) && (args.length >= 1)) {
                pkg = (String) args[0];
            }
            return Boolean.valueOf(hasPrimaryClipInternal(pkg));
        } else if (methodName.equals("addPrimaryClipChangedListener")) {
            if (args.length >= 2) {
                pkg = (String) args[1];
            }
            addListener((IOnPrimaryClipChangedListener) args[0], pkg);
            return null;
        } else if (methodName.equals("removePrimaryClipChangedListener")) {
            removeListener((IOnPrimaryClipChangedListener) args[0]);
            return null;
        } else if (methodName.equals("hasClipboardText")) {
            if ((args != null) && (args.length >= 1)) {
                pkg = (String) args[0];
            }
            return hasClipboardText(pkg);
        } else if (methodName.equals("getData")) {
            return Collections.EMPTY_LIST;
        } else if (methodName.equals("UpdateClipboardDB")) {
            return null;
        } else if (methodName.equals("addData")) {
            return null;
        }
        return method.invoke(clipboardService, args);
    }


}
