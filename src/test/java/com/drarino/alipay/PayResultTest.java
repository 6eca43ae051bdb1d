/*
 * Checks how PayResult reads a result string of key={value} pairs separated by semicolons: the
 * braces are stripped from memo and callBackUrl, and the success value inside the result part is
 * reported only when resultStatus is 9000.
 */
package com.drarino.alipay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PayResultTest {
	@Test
	public void onlyStatus9000CarriesTheSuccessFlagAndBracesAreStripped() {
		PayResult paid = new PayResult("resultStatus={9000};memo={ok};result={a=\"1\"&success=\"true\"};callBackUrl={http://cb.example/?x=1}");
		assertEquals("true", paid.getSuccessValue());
		assertEquals("ok", paid.getMemo());
		assertEquals("http://cb.example/?x=1", paid.getCallBackUrl());
		assertEquals("false", new PayResult("resultStatus={9000};memo={};result={success=\"false\"}").getSuccessValue());
		assertEquals("", new PayResult("resultStatus={6001};memo={};result={success=\"true\"}").getSuccessValue());
		// A string with no key={value} pairs at all still parses and gives an empty success value
		// instead of failing.
		assertEquals("", new PayResult("java.lang.NullPointerException").getSuccessValue());
	}
}
