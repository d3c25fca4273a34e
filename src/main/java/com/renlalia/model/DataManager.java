/*
 * Process-wide registry, created lazily on the first getInstance call. It holds the named data
 * stores, the match settings for each caller package and one BinderWorker per caller package. init
 * must run before getUser, getLocalDB or getConfigDB. Those look up the names "user", "LocalDB"
 * and "ConfigDB" and cast the result, so before init they return null.
 */
package com.renlalia.model;

import android.util.Log;

import com.renlalia.service.BinderWorker;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class DataManager {
	private static DataManager mInstance;

	public static DataManager getInstance() {
		if (mInstance == null) {
			mInstance = new DataManager();
		}
		return mInstance;
	}

	private HashMap<String, DataBase> dataList;
	private final HashMap<String, MatchParcelable> matchList;
	private Map<String, BinderWorker> stubMap;

	private DataManager() {
		dataList = new HashMap<String, DataBase>();
		stubMap = new HashMap<String, BinderWorker>();
		matchList = new HashMap<String, MatchParcelable>();
	}

	public void init() {
		// 注册data
		this.regData(new User());
		this.regData(new LocalDB());
		this.regData(new ConfigDB());
	}

	/**
	 * A duplicate name is logged, and the new store then replaces the old one.
	 */
	public void regData(DataBase d) {
		if (dataList.containsKey(d.get_name())) {
			Log.e("DATABASE", "try to register data :" + d.get_name() + " which is already exist");
		}
		dataList.put(d.get_name(), d);
	}

	public void removeData(String key) {
		DataBase d = dataList.remove(key);
		if (d == null) {
			Log.e("DATABASE", "try to remove data :" + key + " which is not exist");
		}
	}

	public User getUser() {
		return (User) dataList.get("user");
	}

	public LocalDB getLocalDB() {
		return (LocalDB) dataList.get("LocalDB");
	}

	public ConfigDB getConfigDB() {
		return (ConfigDB) dataList.get("ConfigDB");
	}

	/**
	 * Never returns null. An unknown package gets a fresh MatchParcelable with activity id -1, and
	 * that default is not stored.
	 */
	public MatchParcelable getMatchParcelable(String cp) {
		MatchParcelable match = matchList.get(cp);
		if (match == null) {
			return new MatchParcelable();
		} else {
			return match;
		}
	}

	public void addMatchParcelable(String cp, MatchParcelable p) {
		matchList.put(cp, p);
	}

	public void deleteMatchParcelable(String cp) {
		matchList.remove(cp);
	}

	public BinderWorker getBinder(String packName) {
		return stubMap.get(packName);
	}

	/**
	 * Reuses the worker already mapped to the package, so repeated calls for one package share a
	 * single instance.
	 */
	public BinderWorker buildWorker(String cpPackageName) {
		if (stubMap.containsKey(cpPackageName)) {
			return stubMap.get(cpPackageName);
		} else {
			BinderWorker worker = new BinderWorker();
			stubMap.put(cpPackageName, worker);
			worker.setPackageName(cpPackageName);
			return worker;
		}
	}

	public void removeBinder(String cpPackageName) {
		stubMap.remove(cpPackageName);
	}

	/**
	 * Calls dispose on each worker and clears the match settings. The workers stay in the map, so
	 * getBinder still returns them afterwards.
	 */
	public void disposeAll() {
		Set<String> packages = stubMap.keySet();
		for (String packageName : packages) {
			BinderWorker worker = stubMap.get(packageName);
			worker.dispose();
		}
		matchList.clear();
	}

}
