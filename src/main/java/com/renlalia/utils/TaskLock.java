/*
 * Tracks busy string keys under a single lock. entryLock claims a free key and returns true; a
 * repeat claim returns false and starts a Timer that frees the key after 2000 ms. unlock and
 * unlockAll free keys directly.
 */
package com.renlalia.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TaskLock {

	private Map<String, Integer>  keyMap = new HashMap<String, Integer>();

	public synchronized boolean entryLock(final String key) {
		if(keyMap.get(key) == null) {
			keyMap.put(key, 1);
		}else {
			// 已被锁定时，2秒后自动解锁
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					unlock(key);
					timer.cancel();
				}
			}, 2000);
			return false;
		}
		return true;
	}

	public synchronized void unlock(String key) {
		if(keyMap.containsKey(key))  {
			keyMap.remove(key);
		}
	}

	public synchronized void unlockAll() {
		keyMap.clear();
	}
}
