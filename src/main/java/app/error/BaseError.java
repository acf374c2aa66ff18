/*
 * Exception base whose constructor, for every instance, queues a tracking report on a shared
 * thread pool and then resets the default XuidManager state without waiting for that report. The
 * report puts device header fields under "main" and a one-event list under "ext", then hands the
 * JSON string to ReportClient.
 */
package app.error;

import device.DeviceParamsManager;

import app.xuid.util.ThreadPool;

import java.util.List;
import java.util.Map;

import app.net.ReportClient;

import org.json.JSONArray;
import org.json.JSONObject;

import app.xuid.util.Logger2;
import app.xuid.util.RequestHeaders;

import xuid.XuidManager;

public class BaseError extends Exception {
	public BaseError(String message) {
		super(message);

		// Runs on a pool thread, so the JSON build and send happen after the constructor may have
		// returned.
		ThreadPool.executor.execute(() -> report(message));

		XuidManager.getDefaultInstance().resetState();
	}

	// Builds a tracking event for this error and sends it.
	public final void report(String error) {
		Class<?> source = getClass();

		JSONObject root = new JSONObject();

		JSONObject main = new JSONObject();
		List basic = XuidManager.getDefaultInstance().basicFields;
		Map params = DeviceParamsManager.getInstance().getParams(basic);

		try {
			RequestHeaders.putHeadersIntoJson(main, params);
			root.put("main", main);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		String eventType;
		// Exact class comparison: BaseError itself, or any subclass of these three, gets an empty
		// type string.
		if (source == NativeError.class) {
			eventType = "nativeErr";
		}
		else if (source == ApiError.class) {
			eventType = "ApiErr";
		}
		else if (source == JavaError.class) {
			eventType = "jErr";
		}
		else {
			eventType = "";
		}

		JSONObject exp = new JSONObject();

		JSONArray events = new JSONArray();

		JSONObject item = new JSONObject();

		try {
			exp.put("error", "");
			item.put("type", eventType);
			item.put("ts", String.valueOf(System.currentTimeMillis()));
			item.put("msg", error == null ? "" : error);

			events.put(item);

			exp.put("events", events);

			root.put("ext", exp);
		}
		catch (Exception e) {
			e.printStackTrace();
			Logger2.logError(RequestHeaders.HEADER_TAG, "tracking add json failed");
		}

		// Sent even when a put above failed, carrying whatever fields were added before the
		// failure.
		ReportClient.sendTrace(root.toString());
	}
}
