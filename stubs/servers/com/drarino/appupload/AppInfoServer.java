// Stand-in for the app-info upload server (https://appinfo.example/upload.php, setting
// drarino.appinfo.url): takes the app's JSON upload, rejects one without package, version or info,
// keeps the accepted ones and answers with how many it holds for that package.
package com.drarino.appupload;

import com.drarino.JsonServer;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class AppInfoServer extends JsonServer {
	/** The accepted uploads, as sent. */
	public final List<JSONObject> uploads = new CopyOnWriteArrayList<JSONObject>();

	public AppInfoServer() throws IOException {
		serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), "/upload.php");
	}

	@Override
	protected JSONObject answer(JSONObject upload) throws Exception {
		String pkg = upload.getString("package");
		upload.getString("version");
		upload.getString("info");
		uploads.add(upload);
		int count = 0;
		for (JSONObject each : uploads) {
			count += pkg.equals(each.getString("package")) ? 1 : 0;
		}
		return new JSONObject().put("status", "ok").put("count", count);
	}
}
