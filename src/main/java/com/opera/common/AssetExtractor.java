/*
 * copyFileList reads a list asset line by line, trims each name and skips blank lines. For each
 * name it either keeps a valid existing file or copies the asset over it and validates the copy.
 * copyAsset copies a single asset, or only the plain files one level inside an asset folder. Both
 * use copy, which creates parent folders and streams the asset in 16 KB chunks, always through the
 * current activity's AssetManager.
 */
package com.opera.common;

import android.content.res.AssetManager;

import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Copies assets into the app's data directory (data/opera unless a directory is given).
 */
public final class AssetExtractor {

	/**
	 * Copies each asset named in listAsset (one name a line). An existing file is kept unless
	 * overwrite is set or the validator rejects it; a copy the validator rejects is an error.
	 */
	public void copyFileList(String listAsset, boolean overwrite, String destDir, FileValidator validator)
			throws IOException, InvalidFileException {
		File dir = destDir != null ? new File(destDir) : new File(AppHelper.getApplicationInfo().dataDir, "opera");
		BufferedReader reader = new BufferedReader(new InputStreamReader(assets().open(listAsset)));
		try {
			for (String name; (name = reader.readLine()) != null;) {
				name = name.trim();
				if (name.length() == 0)
					continue;
				File target = new File(dir, name);
				// With overwrite set, an existing file is replaced without being validated first.
				if (!overwrite && target.exists()) {
					try {
						validator.validate(target.getPath());
						continue;
					} catch (InvalidFileException e) {
						LogCategory.DEFAULT.log(LogLevel.WARNING, "Replacing invalid file " + target);
					}
				}
				copy(name, target);
				// A copy that fails validation throws out of the loop, so later names are not
				// copied while earlier copies stay on disk.
				validator.validate(target.getPath());
			}
		} finally {
			// Closing in finally releases the list asset's stream even when a copy or validation
			// throws.
			reader.close();
		}
	}

	/**
	 * Copies one asset file, or the files directly inside an asset folder, to destDir/asset.
	 */
	public static void copyAsset(String asset, String destDir) throws IOException {
		String[] children = assets().list(asset);
		// AssetManager.list gives an empty array for a plain file, so the asset itself is copied;
		// e.g. copyAsset("fonts/a.ttf", d) writes d/fonts/a.ttf.
		if (children == null || children.length == 0) {
			copy(asset, new File(destDir, asset));
			return;
		}
		for (String child : children) {
			String path = asset + "/" + child;
			// Subfolders are skipped; callers copy them by name.
			if (assets().list(path).length == 0)
				copy(path, new File(destDir, path));
		}
	}

	private static AssetManager assets() {
		return AppHelper.getActivity().getAssets();
	}

	private static void copy(String asset, File target) throws IOException {
		// Creates the whole folder chain, e.g. d/fonts, before the file is opened; an existing
		// folder is left as it is.
		target.getParentFile().mkdirs();
		InputStream in = assets().open(asset);
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[16384];
			for (int n; (n = in.read(buffer)) != -1;)
				out.write(buffer, 0, n);
		} finally {
			in.close();
			out.close();
		}
	}
}
