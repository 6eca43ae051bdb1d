/*
 * Parses the semicolon-separated string returned by the payment service into a memo, a callback
 * URL and a success flag. Each getter reparses the whole string with ProtocolUtils.parseQuery and
 * strips the braces that wrap values. getSuccessValue parses twice, because the result value is
 * itself an &-separated list that is read only when resultStatus is 9000.
 */
package com.drarino.alipay;

import com.drarino.installer.ProtocolUtils;

import org.json.JSONObject;

public final class PayResult {
	String result;

	PayResult(String resultStr) {
		result = resultStr;
	}

	public final String getMemo() {
		String memo = "";

		try {
			JSONObject obj = ProtocolUtils.parseQuery(result, ";");
			// A missing memo key throws and leaves memo as "".
			memo = obj.getString("memo");
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// replace removes every brace in the value, including any inside the text.
		memo = memo.replace("{", "");
		memo = memo.replace("}", "");
		
		return memo;
	}

	public final String getCallBackUrl() {
		String callbackUrl = null;

		try {
			JSONObject obj = ProtocolUtils.parseQuery(result, ";");
			// A missing key leaves callbackUrl null, so the replace below throws out of this
			// method.
			callbackUrl = obj.getString("callBackUrl");
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		callbackUrl = callbackUrl.replace("{", "");
		callbackUrl = callbackUrl.replace("}", "");
		
		return callbackUrl;
	}

	/**
	 * Example: resultStatus={9000};result={success="true"&x=1} gives status 9000, then the inner
	 * list success="true"&x=1, then success "true" with its quotes removed.
	 */
	final String getSuccessValue() {
		String successValue = "";

		try {
			JSONObject obj = ProtocolUtils.parseQuery(result, ";");
			// values are wrapped in braces; strip the first and last character
			String s = obj.getString("resultStatus");
			// A value shorter than two characters throws here and is caught, which yields "".
			s = s.substring(1, s.length() - 1);
			if (s.equalsIgnoreCase("9000")) {
				s = obj.getString("result");
				s = s.substring(1, s.length() - 1);
				obj = ProtocolUtils.parseQuery(s, "&");
				successValue = obj.getString("success");
				successValue = successValue.replace("\"", "");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return successValue;
	}
}
