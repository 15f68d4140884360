/*
 * Names the three log levels, each with a readable label returned by getValue.
 */
package com.zalrovex.log;

/**
 * LogLevel 日志标记
 */
public enum LogLevel {
	i("info"), d("debug"), e("error");
	private final String level;

	LogLevel(String level) {
		this.level = level;
	}
	
	public String getValue(){
		return this.level;
	}
	
	
}
