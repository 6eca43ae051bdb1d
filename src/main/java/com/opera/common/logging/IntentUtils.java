package com.opera.common.logging;

import android.content.Intent;
import android.net.Uri;

import com.opera.common.AppHelper;
import com.opera.common.UrlIntentHandler;

import java.io.File;

public class IntentUtils {
	/**
	 * Send a task to the main thread.
     */
	public static void postTask(String taskName) {
		// The task name is wrapped in a MainThreadTask and posted to the UI thread.
		AppHelper.postToUi(new MainThreadTask(taskName));
	}

	/**
	 * Open a file.
	 *
	 * @param path
	 *            local path of the file
	 */
	public static void openDocument(String path) {
		// A null path is logged and dropped without starting anything.
		if (path == null) {
			LogCategory.DEFAULT.log(LogLevel.ERROR, "openDocument in java: path is null!");
			return;
		}

		LogCategory.DEFAULT.log(LogLevel.DEBUG, "openDocument in java: path: " + path);

		String mime_type = AppHelper.getMimeType(path);
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), mime_type);
		// A chooser lets the user pick the viewer instead of using a default app.
		AppHelper.startActivitySafely(Intent.createChooser(intent, "Open file:"));
	}

	/**
	 * Share the URL of the current page.
	 *
	 * @param url
	 *            URL of the current page
	 * @param title
	 *            Title of the current page
	 */
	public static void shareUrl(String url, String title) {
		// A null url is logged and dropped.
		if (url == null) {
			LogCategory.DEFAULT.log(LogLevel.ERROR, "shareURL: url is null!");
			return;
		}
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, url);
		// The subject is added only when a title is present.
		if (title != null)
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
		AppHelper.startActivitySafely(Intent.createChooser(intent, null));
	}

	public static boolean isValidUrl(String url) {
		return UrlIntentHandler.handleUrl(url);
	}
}
