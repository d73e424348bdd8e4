package com.obnovia.xunxin.cnt.qqcg.alipay;

/**
 * The result string PayTask.pay returns: resultStatus={..};memo={..};result={..}.
 */
public class AlipayResult {

	private String resultStatus;

	public AlipayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus")) {
				int start = part.indexOf('{');
				int end = part.lastIndexOf('}');
				if (start >= 0 && end > start) {
					resultStatus = part.substring(start + 1, end);
				}
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
