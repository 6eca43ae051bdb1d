package com.opera.common.logging;

import com.opera.common.AppHelper;

import java.io.File;

/**
 * Defines file operations.
 */
public class FileUtils {
	/**
	 * Assembles full path from {@code directory} and {@code name}
	 * and reads the specified file into a byte buffer.
	 *
	 * @param directory
	 *            representation of the directory where the file is located
	 * @param name
	 *            of the file
	 * @return contents of the file as byte buffer
	 */
	public static byte[] readFile(String directory, String name) {
		// Joins with the platform separator, e.g. "fonts" and "a.ttf" give "fonts/a.ttf".
		String path = directory + File.separator + name;
		// Reads through the asset loader, not the plain file system.
		return AppHelper.readAsset(path);
	}
}
