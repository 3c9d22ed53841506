package com.garsadex.ssl.vpn.common;

public class AuthTimer {
	public void schedule(AuthCheckCallback task, long delay, long period) {
	}

	public void schedule(long delay, long period) {
	}

	public void cancel() {
	}

	public void start() {
	}

	public void stop() {
	}
}
