/*
 * Keeps the context and flag bits so the hook installer can wrap each intercepted clipboard
 * service in a new SecureClipboardHandler. The service is cast to IClipboard, so an object of any
 * other type fails with ClassCastException.
 */
package com.garsadex.sec.clipboard;

import android.content.Context;
import android.content.IClipboard;

import com.garsadex.hook.InvocationHandlerFactory;

import java.lang.reflect.InvocationHandler;

final class ClipboardHandlerFactory implements InvocationHandlerFactory {

    final Context context;
    final int flags;

    ClipboardHandlerFactory(Context context, int flags) {
        this.context = context;
        this.flags = flags;
    }

    @Override
    public InvocationHandler createHandler(Object service) {
        return new SecureClipboardHandler(context, (IClipboard) service, flags);
    }
}
