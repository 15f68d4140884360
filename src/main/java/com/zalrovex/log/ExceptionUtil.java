/*
 * Turns a throwable or a raw stack trace into log text, one frame per line.
 */
package com.zalrovex.log;

/**
 * 把异常堆栈转换为日志文本
 * 
 */
public class ExceptionUtil {

	/**
	 * 堆栈数组转为文本，每个栈帧一行
	 */
	public static String getStackMsg(StackTraceElement[] stackArray) {
		StringBuffer sb = new StringBuffer();
		for (StackTraceElement element : stackArray) {
			// Each frame line ends with a newline, so an empty array yields an empty string.
			sb.append(element.toString()).append("\n");
		}
		return sb.toString();
	}

	/**
	 * 异常转为文本：异常本身一行，随后是它的堆栈
	 */
	public static String getStackMsg(Throwable e) {
		StringBuffer sb = new StringBuffer();
		// The exception's own toString comes first, then its frames through the array overload;
		// the frames of causes are not added.
		sb.append(e.toString()).append("\n");
		sb.append(getStackMsg(e.getStackTrace()));
		return sb.toString();
	}
}
