/*
 * Rejects an extracted file by throwing InvalidFileException when NativeLibraries.verify fails for
 * its name.
 */
package com.opera;

import com.opera.common.FileValidator;
import com.opera.common.InvalidFileException;
import com.opera.bream.jni.NativeLibraries;

final class CoreLibChecker implements FileValidator {
	@Override
	public final void validate(String name) throws InvalidFileException {
		if (!NativeLibraries.verify(name)) {
			throw new InvalidFileException();
		}
	}
}
