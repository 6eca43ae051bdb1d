/*
 * An OperaException that carries a native integer error code, which describe() puts before the
 * message.
 */
package com.opera.common;

public final class NativeErrorException extends OperaException {

	private int errorCode = ErrorCode.OK.getCode();

	public NativeErrorException(String detailMessage, int error) {
		super(detailMessage);
		this.errorCode = error;
	}

	@Override
	public final String describe() {
		return "Native Error (" + this.errorCode + ") " + this.getMessage();
	}

}
