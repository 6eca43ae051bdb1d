/*
 * Validator for bream_list.txt entries; throws InvalidFileException when NativeLibraries.verify
 * rejects the name.
 */
package com.opera;

import com.opera.bream.jni.NativeLibraries;
import com.opera.common.FileValidator;
import com.opera.common.InvalidFileException;

final class NativeLibChecker implements FileValidator {
	@Override
	public final void validate(String name) throws InvalidFileException {
		if (!NativeLibraries.verify(name)) {
			throw new InvalidFileException();
		}
	}
}
