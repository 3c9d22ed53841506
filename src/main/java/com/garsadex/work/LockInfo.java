/*
 * An immutable value: all three fields are final and set once by the constructor, with no checks
 * on their ranges.
 */
package com.garsadex.work;

/**
 * The work app's lock: its pattern and the allowed and current failed unlocks.
 */
public class LockInfo {
	public final String password;
	public final int maxWrongTimes;
	public final int wrongTimes;

	public LockInfo(String password, int maxWrongTimes, int wrongTimes) {
		this.password = password;
		this.maxWrongTimes = maxWrongTimes;
		this.wrongTimes = wrongTimes;
	}
}
