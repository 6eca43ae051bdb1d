/*
 * Carries no message or cause; the exception type alone signals a rejection.
 */
package com.opera.common;

/**
 * Thrown by a FileValidator for a file that fails its check.
 */
public class InvalidFileException extends Exception {
	public InvalidFileException() {
		super();
	}
}
