/*
 * Repeats a task on the main looper. start() posts tick, which runs the task and posts itself
 * again 500 ms later while running is true. stop() clears the flag and removes the queued tick,
 * which ends the chain.
 */
package com.lorsalin.freeonline12;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a screen's task (blinking the current time while paused, or updating the progress) on the
 * main thread every half second, from start() until stop().
 */
public class ProgressTicker {
	private static final int INTERVAL = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable task;
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// A tick already taken off the queue when stop() ran sees running false and neither
			// runs the task nor posts again.
			if (running) {
				task.run();
				handler.postDelayed(this, INTERVAL);
			}
		}
	};

	public ProgressTicker(Runnable task) {
		this.task = task;
	}

	public void start() {
		// A second start() while running is ignored, so only one chain of ticks is ever queued.
		if (!running) {
			running = true;
			handler.post(tick);
		}
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(tick);
	}
}
