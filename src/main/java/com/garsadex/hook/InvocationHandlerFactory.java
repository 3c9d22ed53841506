/*
 * HookInstaller calls createHandler once per hook, passing the original object the proxy replaces.
 */
package com.garsadex.hook;

import java.lang.reflect.InvocationHandler;

/**
 * Makes the handler of a proxy that stands in for the given framework service object.
 */
public interface InvocationHandlerFactory {
	InvocationHandler createHandler(Object orig);
}
