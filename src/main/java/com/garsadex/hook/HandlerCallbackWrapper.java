/*
 * HookInstaller.hookActivityThreadHandler installs whatever wrapCallback returns as the handler's
 * callback.
 */
package com.garsadex.hook;

import android.os.Handler;

/**
 * Wraps the callback of the main thread's handler; orig may be null.
 */
public interface HandlerCallbackWrapper {
	Handler.Callback wrapCallback(Handler.Callback orig);
}
