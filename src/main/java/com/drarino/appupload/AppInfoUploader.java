/*
 * Posts the app's package name, version name and device info as one JSON object to UPLOAD_URL.
 * scheduleUpload queues this runnable on the main looper, and run starts a new thread for upload,
 * so the network call never runs on the UI thread. pause sets the volatile flag and removes a run
 * that is still queued. Any failure in building or sending is logged as a warning and not
 * rethrown.
 */
package com.drarino.appupload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.opera.common.AppHelper;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;
import com.opera.deviceinfo.internal.DeviceInfoProvider;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * One upload of the app's info (package, version, DeviceInfoProvider's ALL_INFO) as a JSON POST to
 * the URL in system property drarino.appinfo.url. pause() cancels an upload not yet sent.
 */
public final class AppInfoUploader implements Runnable {
	/**
	 * Read once, when the class loads, so a property set later has no effect.
	 */
	static final String UPLOAD_URL = System.getProperty("drarino.appinfo.url",
			"https://appinfo.example/upload.php");
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Volatile because pause writes it on the caller's thread and upload reads it on the worker
	 * thread.
	 */
	private volatile boolean cancelled = false;

	public final void scheduleUpload() {
		handler.post(this);
	}

	public final void pause() {
		cancelled = true;
		handler.removeCallbacks(this);
	}

	/** Runs on the UI thread; the request goes out from a worker thread. */
	@Override
	public final void run() {
		new Thread(this::upload).start();
	}

	private void upload() {
		try {
			Context context = AppHelper.getActivity();
			JSONObject body = new JSONObject();
			body.put("package", context.getPackageName());
			body.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			body.put("info", DeviceInfoProvider.getInfo("ALL_INFO"));
			HttpPost httpPost = new HttpPost(UPLOAD_URL);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-Type", "application/json");
			// Connect and read each time out after 30 s.
			HttpConnectionParams.setConnectionTimeout(httpPost.getParams(), 30000);
			HttpConnectionParams.setSoTimeout(httpPost.getParams(), 30000);
			httpPost.setEntity(new StringEntity(body.toString(), "UTF-8"));
			// Checked only here, so a pause while the request is being built still stops the send,
			// but a send already under way runs to the end.
			if (!cancelled) {
				// BasicResponseHandler throws for a status of 300 or more, which the catch below
				// logs, and the response body is not used.
				new DefaultHttpClient().execute(httpPost, new BasicResponseHandler());
			}
		} catch (Exception e) {
			LogCategory.DEFAULT.log(LogLevel.WARNING, "AppInfoUploader: upload failed: " + e);
		}
	}
}
