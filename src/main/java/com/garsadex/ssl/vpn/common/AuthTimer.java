/*
 * Runs an AuthCheckCallback periodically: a Handler on the main looper posts AuthTimerTick, whose
 * onTick starts a thread for the check and posts the tick again.
 */
package com.garsadex.ssl.vpn.common;

import android.os.Handler;
import android.os.Looper;

/**
 * The authorization check's timer: ticks are timed on the main looper, and each tick runs the
 * check on a thread of its own, since the check goes to the network. stop() pauses the ticks and
 * start() resumes them; cancel() also drops the task.
 */
public class AuthTimer {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final AuthTimerTick tick = new AuthTimerTick(this);
	private AuthCheckCallback task;
	private long period;
	private boolean running;

	/**
	 * For example, schedule(task, 0, 60000) checks at once and then every 60 s. After stop and
	 * start, the next check comes a full period later.
	 */
	public synchronized void schedule(AuthCheckCallback task, long delay, long period) {
		this.task = task;
		schedule(delay, period);
	}

	public synchronized void schedule(long delay, long period) {
		this.period = period;
		handler.removeCallbacks(tick);
		// A null task leaves the timer stopped, and start stays a no-op until a task is set.
		running = task != null;
		if (running) {
			handler.postDelayed(tick, delay);
		}
	}

	public synchronized void cancel() {
		stop();
		task = null;
	}

	public synchronized void start() {
		if (!running && task != null) {
			running = true;
			handler.postDelayed(tick, period);
		}
	}

	public synchronized void stop() {
		running = false;
		handler.removeCallbacks(tick);
	}

	synchronized void onTick() {
		// A tick that was already under way when stop ran on another thread finds running false
		// and ends here.
		if (running) {
			// A tick doesn't wait for the previous check, so checks overlap when one takes longer
			// than the period.
			new Thread(new AuthCheckRunner(task), "AuthCheck").start();
			handler.postDelayed(tick, period);
		}
	}
}
