/*
 * Named event observer whose execute does nothing unless a subclass overrides it.
 */
package com.renlalia.event;

import com.renlalia.model.DataBase;

public class Handler extends DataBase {
	public Handler(String name) {
		super(name);
	}

	// 默认实现无实际效果，由子类重写
	public void execute(Event e) {
	}
}
