/*
 * Parses a raw payment result string of the form key={value};key={value} into its resultStatus and
 * result parts. The constructor runs getValue once per key and keeps an empty string for any part
 * that is missing.
 */
package com.zalrovex.classes.pay;

import android.text.TextUtils;

/**
 * 支付宝支付结果，原始格式为 resultStatus={9000};result={...};memo={...}
 */
public class PayResult {
	/**
	 * The empty defaults mean the getters never return null, even when the raw string is null or
	 * empty and the constructor returns early.
	 */
	private String resultStatus = "";
	private String result = "";

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	/**
	 * 取 key={...} 中的值；值本身可能含有分号或括号，所以以 "};" 或结尾的 "}" 为界
	 */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		// The key is matched only at the very start or right after a ';', so a longer key that
		// merely ends with the same letters is not taken.
		int start = content.startsWith(prefix) ? 0 : content.indexOf(";" + prefix);
		if (start < 0) {
			return "";
		}
		start = content.indexOf(prefix, start) + prefix.length();
		// For resultStatus={9000};result={ok}, start lands just after 'resultStatus={' and end at
		// the first '};', giving 9000; the last key has no '};' after it, so the final '}' closes
		// it and result gives ok.
		int end = content.indexOf("};", start);
		if (end < 0) {
			end = content.lastIndexOf("}");
		}
		// When no closing brace follows the value, end is -1 or an earlier brace, and an empty
		// string is returned.
		if (end < start) {
			return "";
		}
		return content.substring(start, end);
	}

	/**
	 * 9000 支付成功，8000 结果确认中，其他为失败
	 */
	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
