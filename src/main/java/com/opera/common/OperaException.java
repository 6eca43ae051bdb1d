/*
 * Base checked exception whose describe() supplies log text; throwIfError throws
 * NativeErrorException for any code other than OK's 0, and throwIfFalse does so with ERR's -1.
 */
package com.opera.common;

public class OperaException extends Exception {

	public OperaException() {
		super();
	}

	public OperaException(String detailMessage) {
		super(detailMessage);
	}

	public OperaException(Throwable throwable) {
		super(throwable);
	}

	public String describe() {
		return getMessage();
	}

	public static void throwIfError(int error, String message) throws NativeErrorException {
		if (error != ErrorCode.OK.getCode()) {
			throw new NativeErrorException(message, error);
		}
	}

	public static void throwIfFalse(boolean test, String message) throws NativeErrorException {
		if (!test) {
			throw new NativeErrorException(message, ErrorCode.ERR.getCode());
		}
	}
}
