/*
 * Recycles Event objects through a static list. getEvent reuses the oldest pooled event or
 * allocates a new one, then sets both fields. Events are reused only after callers hand them to
 * disposeEvent.
 */
package com.renlalia.event;

import java.util.ArrayList;

public class EventPool {

	private static ArrayList<Event> pool = new ArrayList<Event>();
	
	public static Event getEvent(String eventName, Object data) {
		Event e;
		if (pool.size() > 0) {
			e = pool.remove(0);
		} else {
			e = new Event();
		}

		e.eventName = eventName;
		e.data = data;

		return e;
	}

	public static void disposeEvent(Event event) {
		event.data = null;
		event.eventName = null;
		pool.add(event);
	}
}
