/*
 * Stand-in for the Flurry analytics SDK: no served version has init(Context, String). It keeps
 * the key and the logged events (name and parameters) in memory instead of sending them.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
	public static final class Event {
		public final String name;
		public final Map<String, String> parameters;

		Event(String name, Map<String, String> parameters) {
			this.name = name;
			this.parameters = parameters;
		}
	}

	private static String apiKey;
	private static final List<Event> events = new ArrayList<Event>();

	private FlurryAgent() {}

	/** Logging of the SDK itself: the stand-in has none. */
	public static void setLogEnabled(boolean enabled) {}

	public static void init(Context context, String key) { apiKey = key; }

	public static synchronized void logEvent(String eventName) { logEvent(eventName, null); }

	public static synchronized void logEvent(String eventName, Map<String, String> parameters) {
		events.add(new Event(eventName, parameters));
	}

	public static String getApiKey() { return apiKey; }

	public static synchronized List<Event> getEvents() { return Collections.unmodifiableList(new ArrayList<Event>(events)); }
}
