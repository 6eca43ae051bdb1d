package com.opera;

import com.opera.common.FileValidator;
import com.opera.common.InvalidFileException;
import com.opera.core.bridge.CoreLibraries;

/**
 * A file that CoreLibraries.verify rejects raises InvalidFileException.
 */
final class CoreLibChecker implements FileValidator {
	@Override
	public final void validate(String name) throws InvalidFileException {
		if (!CoreLibraries.verify(name)) {
			throw new InvalidFileException();
		}
	}
}
