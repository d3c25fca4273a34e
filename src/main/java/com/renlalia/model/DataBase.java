/*
 * Named in-memory key/value store that the model classes extend. DataManager registers each store
 * under this name.
 */
package com.renlalia.model;

import android.app.Activity;

import java.util.HashMap;

public class DataBase {

	public DataBase(String name) {
		_name = name;
		hub = new HashMap<String, Object>();
	}

	private HashMap<String, Object> hub;
	private String _name;

	public void setData(String key, Object val) {
		hub.put(key, val);
	}

	/**
	 * Returns expect when the key is absent or was stored as null. For example, setData("a", null)
	 * followed by getData("a", "") gives "".
	 */
	public Object getData(String key, Object expect) {
		Object obj = hub.get(key);
		if (obj != null) {
			return obj;
		} else {
			return expect;
		}
	}

	public Object getData(String key) {
		return hub.get(key);
	}

	public void save(Activity context) {

	}

	public String get_name() {
		return _name;
	}

	public void set_name(String _name) {
		this._name = _name;
	}

}
