/*
 * Passed to HookInstaller.hookClipboard, which hands it the real clipboard service; each call
 * wraps that service in a new ClipboardHandler.
 */
package com.garsadex.clipboard;

import com.garsadex.hook.InvocationHandlerFactory;

import java.lang.reflect.InvocationHandler;

/**
 * Puts ClipboardHandler, the audit filter of clipboard reads, in front of the clipboard service.
 */
public final class AuditHandlerFactory implements InvocationHandlerFactory {
	@Override
	public InvocationHandler createHandler(Object service) {
		return new ClipboardHandler(service);
	}
}
