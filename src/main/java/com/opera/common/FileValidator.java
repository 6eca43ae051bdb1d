/*
 * validate returns normally for an accepted file and throws InvalidFileException to reject it.
 */
package com.opera.common;

/**
 * Checks a file extracted by AssetExtractor.
 */
public interface FileValidator {
	void validate(String name) throws InvalidFileException;
}
