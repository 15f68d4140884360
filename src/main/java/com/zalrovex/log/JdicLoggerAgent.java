/*
 * Shares one bounded list of formatted log lines between pushers and a fetcher, guarded by wait
 * and notify on one common lock. The list is static, so an agent made without a class can fetch
 * what class-bound agents pushed.
 */
package com.zalrovex.log;

import java.util.LinkedList;
import java.util.List;

/**
 * JdicLoggerAgent 日志缓存代理
 */
public class JdicLoggerAgent {

	private static final int MAXSIZE = 32;
	public static volatile List<String> CACHE = new LinkedList<String>();
	private static final String[] lock = new String[0];
	private Class<?> clazz;

	public JdicLoggerAgent() {
	}

	public JdicLoggerAgent(Class<?> clazz) {
		this.clazz = clazz;
	}

	/**
	 * Waits in a loop, so a woken pusher rechecks the size and never adds past MAXSIZE.
	 */
	public void push(LogLevel level, String message) {
		synchronized (lock) {
			StringBuilder sb = new StringBuilder();
			while (CACHE.size() == MAXSIZE) {
				try {
					lock.wait();
				} catch (Exception e) {
					// An interrupted wait leaves its note in the builder, so the stored entry then
					// carries the interruption text ahead of the message.
					sb.append("moduleName: ").append(clazz.toString()).append(
							", message:").append(e.getMessage());
				}
			}
			sb.append("moduleName: ").append(clazz.toString()).append(
					", message:").append(message);
			CACHE.add(sb.toString());
			lock.notify();
		}
	}

	/**
	 * 从缓存列表中取出日志的内容，缓存为空时等待新日志
	 * 
	 * @return 日志内容，没有则为空字符串
	 */
	public String fetch() {
		String result = "";

		synchronized (lock) {
			// Waits only once; if woken with nothing queued, the method returns the empty string.
			if (CACHE.size() == 0) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					CACHE.add(ExceptionUtil.getStackMsg(e));
					lock.notify();
				}
			}

			// 取出最新的信息
			if (CACHE.size() > 0) {
				// Takes the newest entry: after pushing A then B, fetch returns B first, then A.
				result = ((LinkedList<String>) CACHE).removeLast();
				lock.notify();
			}
		}

		return result;
	}

}
