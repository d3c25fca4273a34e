/*
 * Mutable name-and-payload pair that EventBus hands to handlers, recycled through EventPool.
 */
package com.renlalia.event;

public class Event {
	public String eventName;
	public Object data;
}
