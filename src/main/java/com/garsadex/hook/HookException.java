/*
 * A checked exception that keeps the underlying reflection failure as its cause.
 */
package com.garsadex.hook;

/**
 * A hook on a framework internal could not be installed.
 */
public class HookException extends Exception {
	public HookException(String message, Throwable cause) {
		super(message, cause);
	}
}
