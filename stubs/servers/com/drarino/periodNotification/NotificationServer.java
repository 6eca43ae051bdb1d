// Stand-in for the server notification server (https://notifications.example/cnmhd.php, setting
// drarino.notification.url): devices POST their data as JSON; the server answers with the poll
// interval and the notification published for the device's channel that this device (uid) has
// not been sent yet, or nulls when there is none.
package com.drarino.periodNotification;

import com.drarino.JsonServer;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class NotificationServer extends JsonServer {
	/** The devices' requests, as sent. */
	public final List<JSONObject> requests = new ArrayList<JSONObject>();
	private final Map<String, String[]> published = new HashMap<String, String[]>();
	private final Set<String> delivered = new HashSet<String>();
	private volatile double intervalHours = 24;

	public NotificationServer() throws IOException {
		serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), "/cnmhd.php");
	}

	/** The interval the server asks devices to wait between polls. */
	public void setIntervalHours(double hours) {
		intervalHours = hours;
	}

	/** Publishes a notification for the devices of a channel (url may be null). */
	public synchronized void publish(String channel, String title, String content, String url) {
		published.put(channel, new String[] { title, content, url });
		delivered.removeIf(sent -> sent.endsWith("\n" + channel));
	}

	@Override
	protected JSONObject answer(JSONObject request) throws Exception {
		JSONObject response = new JSONObject();
		response.put("reqinterval", intervalHours);
		synchronized (this) {
			requests.add(request);
			String[] note = published.get(request.getString("channel"));
			if (note != null && delivered.add(request.getString("uid") + "\n" + request.getString("channel"))) {
				response.put("title", note[0]).put("content", note[1]).put("url", note[2] == null ? JSONObject.NULL : note[2]);
			} else {
				response.put("title", JSONObject.NULL).put("content", JSONObject.NULL).put("url", JSONObject.NULL);
			}
		}
		return response;
	}
}
