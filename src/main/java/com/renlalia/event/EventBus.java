/*
 * Process-wide publish/subscribe registry keyed by event name. regEvent appends a Handler to that
 * name's list, send walks the list calling execute, and delEvent drops handlers by name. Each
 * execute call gets its own Event from EventPool, and send never returns events to the pool.
 */
package com.renlalia.event;

import java.util.ArrayList;
import java.util.HashMap;

public class EventBus {

	private static EventBus mInstance;
	private HashMap<String, ArrayList<Handler>> observerMap = new HashMap<String, ArrayList<Handler>>();

	private EventBus() {
	}

	public static EventBus getInstance() {
		if (mInstance == null) {
			mInstance = new EventBus();
		}
		return mInstance;
	}

	/**
	 * Duplicates are kept, so a handler registered twice runs twice on each send.
	 */
	public void regEvent(String eventName, Handler e) {
		ArrayList<Handler> c = observerMap.get(eventName);
		if (c == null) {
			c = new ArrayList<Handler>();
			observerMap.put(eventName, c);
		}

		c.add(e);
	}

	public void delEvent(String eventName, String target) {
		ArrayList<Handler> c = observerMap.get(eventName);

		if (c != null) {
			Handler e;
			for (int j = 0; j < c.size(); j++) {
				e = c.get(j);
				// A null target removes handlers whose get_name() is null; otherwise it matches
				// with equals and removes every match.
				if (target == null ? e.get_name() == null : target.equals(e.get_name())) {
					c.remove(j);
					// 删除后下标回退，避免跳过下一个
					j--;
				}
			}
		}
	}

	public void send(String eventName, Object data) {
		ArrayList<Handler> c = observerMap.get(eventName);

		if (c != null && c.size() > 0) {
			for (int j = 0; j < c.size(); j++) {
				// A separate pooled Event is fetched for each handler, so one handler changing its
				// event does not affect the others.
				c.get(j).execute(EventPool.getEvent(eventName, data));
			}
		}
	}

	public void send(String eventName) {
		ArrayList<Handler> c = observerMap.get(eventName);

		if (c != null && c.size() > 0) {
			for (int j = 0; j < c.size(); j++) {
				c.get(j).execute(EventPool.getEvent(eventName, null));
			}
		}
	}

	/* 测试用main方法 */
	public static void main(String[] args) {
		getInstance().regEvent("hello", new Handler("helloHandler") {
			@Override
			public void execute(Event e) {
				System.out.println("event called " + e.eventName + " data " + e.data);
			}
		});

		getInstance().send("hello", 123456);
		getInstance().delEvent("hello", "helloHandler");
	}
}
