/*
 * Drains the shared log cache on a timer: each run fetches one entry, prints it to standard output
 * and the Android log, and then branches on whether the network is available.
 */
package com.zalrovex.log;

import android.content.Context;

import com.zalrovex.utils.NetworkStateUtil;

import java.util.Date;
import java.util.TimerTask;

/**
 * LoggerHandler 日志处理器
 */
public class LoggerHandler {
	LoggerTask loggerTask;
	private JdicLoggerAgent logger;

	public LoggerHandler(Context context) {
		loggerTask = new LoggerTask(10);
		logger = new JdicLoggerAgent();
		this.context = context;
	}

	private Context context = null;

	public void handle() {
		// The task starts at once and repeats every 3 ms; fetch blocks while the cache is empty,
		// so runs pause until an entry arrives.
		loggerTask.schedule(new TimerTask() {
			@Override
			public void run() {
				String message = logger.fetch();

				if (!message.equals("")) {

					System.out.println(message);
					MyLog.show("GloableLog", message);

					// 网络可用时组装日志内容
					if (NetworkStateUtil.isNetworkAvailable(context)) {

						String time = new Date().toLocaleString();

						try {
							StringBuilder logMsg = new StringBuilder();
							logMsg.append("time=").append(time).append(";");
							logMsg.append("log=").append(message);

						} catch (Exception e) {
							MyLog.show("LoggerHandler", "网络通讯异常，无法发送日志!");
						}

					} else {
						MyLog.show("LoggerHandler", message);
					}
				}

			}
		}, 3);


	}
}
