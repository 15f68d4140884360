/*
 * Wraps java.util.Timer; schedule runs the task first with no delay, then repeatedly, using the
 * given value as its period in milliseconds.
 */
package com.zalrovex.log;

import java.util.Timer;
import java.util.TimerTask;

public class LoggerTask {

	Timer timer;
	private int corePoolSize = 10;

	public LoggerTask(int corePoolSize) {
		this.corePoolSize = corePoolSize;
		timer = new java.util.Timer();
	}

	public void schedule(TimerTask event, long delay) {

		Timer timer = new Timer();
		timer.schedule(event, 0, delay);

	}

}
