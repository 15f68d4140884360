/*
 * Gives code a logger bound to one class: each i, d or e call picks the info, debug or error
 * level, turns its argument into text and pushes it to a JdicLoggerAgent built for that class.
 * Strings pass as they are, while stack-trace arrays and throwables are first formatted by
 * ExceptionUtil.getStackMsg. The agent's cache is bounded, so any of these calls can block until a
 * consumer fetches.
 */
package com.zalrovex.log;

public class JdicLogger {
	/**
	 * Hold only the level and text of the latest call; each call overwrites both before pushing.
	 */
	private LogLevel logLevel;
	private String message;
	private JdicLoggerAgent jdicLoggerAgent;
	
	public JdicLogger(Class<?> clazz){
		jdicLoggerAgent = new JdicLoggerAgent(clazz);
	}
	
	public void i(String message){
		logLevel = LogLevel.i;
		this.message = message;
		jdicLoggerAgent.push(logLevel, this.message);
	}
	
	public void d(String message){
		logLevel = LogLevel.d;
		this.message = message;
		jdicLoggerAgent.push(logLevel, this.message);
	}
	
	public void e(String message){
		logLevel = LogLevel.e;
		this.message = message;
		jdicLoggerAgent.push(logLevel, this.message);
	}
	
	public void i(StackTraceElement[] stackArray){
		logLevel = LogLevel.i;
		message = ExceptionUtil.getStackMsg(stackArray);
		jdicLoggerAgent.push(logLevel, message);
	}
	
	public void d(StackTraceElement[] stackArray){
		logLevel = LogLevel.d;
		message = ExceptionUtil.getStackMsg(stackArray);
		jdicLoggerAgent.push(logLevel, message);
	}
	
	public void e(StackTraceElement[] stackArray){
		logLevel = LogLevel.e;
		message = ExceptionUtil.getStackMsg(stackArray);
		jdicLoggerAgent.push(logLevel, message);
	}
	
	public void i(Throwable e){
		logLevel = LogLevel.i;
		message = ExceptionUtil.getStackMsg(e);
		jdicLoggerAgent.push(logLevel, message);
	}
	
	public void d(Throwable e){
		logLevel = LogLevel.d;
		message = ExceptionUtil.getStackMsg(e);
		jdicLoggerAgent.push(logLevel, message);
	}
	
	public void e(Throwable e){
		logLevel = LogLevel.e;
		message = ExceptionUtil.getStackMsg(e);
		jdicLoggerAgent.push(logLevel, message);
	}
}
