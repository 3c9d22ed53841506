package com.garsadex.stub;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.IOnPrimaryClipChangedListener;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the system clipboard service behind ClipboardManager.mService (Robolectric's own
 * answers no clip there): keeps the primary clip set through it and tells its listeners of
 * changes. Installed before the app's hooks, which then wrap it.
 */
public class SystemClipboardService implements InvocationHandler {
    private ClipData clip;
    private final List<IOnPrimaryClipChangedListener> listeners = new ArrayList<IOnPrimaryClipChangedListener>();

    public static void install(Context context) {
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            Field field = ClipboardManager.class.getDeclaredField("mService");
            field.setAccessible(true);
            Class<?> iClipboard = Class.forName("android.content.IClipboard");
            field.set(cm, Proxy.newProxyInstance(iClipboard.getClassLoader(), new Class<?>[] {iClipboard},
                    new SystemClipboardService()));
        } catch (Exception e) {
            throw new IllegalStateException("clipboard service stand-in not installed", e);
        }
    }

    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        // Only the clip is read from the arguments, and the caller package and user id are
        // ignored; Android's clipboard service keeps a clip per user and checks the caller.
        if (name.equals("setPrimaryClip") || name.equals("setPrimaryClipAsPackage") || name.equals("clearPrimaryClip")) {
            clip = name.equals("clearPrimaryClip") ? null : (ClipData) args[0];
            for (IOnPrimaryClipChangedListener listener : listeners) {
                listener.dispatchPrimaryClipChanged();
            }
            return null;
        }
        if (name.equals("getPrimaryClip")) {
            return clip;
        }
        if (name.equals("getPrimaryClipDescription")) {
            return clip == null ? null : clip.getDescription();
        }
        if (name.equals("hasPrimaryClip")) {
            return clip != null;
        }
        if (name.equals("hasClipboardText")) {
            return clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null;
        }
        if (name.equals("addPrimaryClipChangedListener")) {
            listeners.add((IOnPrimaryClipChangedListener) args[0]);
            return null;
        }
        if (name.equals("removePrimaryClipChangedListener")) {
            listeners.remove(args[0]);
            return null;
        }
        if (name.equals("equals")) {
            return proxy == args[0];
        }
        if (name.equals("hashCode")) {
            return System.identityHashCode(proxy);
        }
        // Any other call does nothing and gets false, 0 or null, unlike Android's service.
        Class<?> type = method.getReturnType();
        return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
    }
}
