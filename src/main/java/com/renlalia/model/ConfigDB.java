/*
 * Parses a flat JSON object of configuration sections into the inherited key/value store. Five of
 * those sections are exposed as strings, and any section that no decode has supplied reads as an
 * empty string.
 */
package com.renlalia.model;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置内容
 */
public class ConfigDB extends DataBase {
	private final static String configGoods = "goods";
	private final static String configCompetition = "competition";
	private final static String configExchange = "userpay";
	private final static String configProduct = "product";
	private final static String configGames = "games";

	public ConfigDB() {
		super("ConfigDB");
	}

	/**
	 * Returns 0 on success and -1 if the content is not valid JSON or a value cannot be read. Keys
	 * stored before a failure stay in place, and each call overwrites only the keys it contains.
	 */
	public int decodeConfig(String content) {
		int code = 0;
		try {
			JSONObject configs = new JSONObject(content);

			Iterator<String> it = configs.keys();

			for (; it.hasNext();) {
				String key = it.next();
				// getString coerces non-string values, so a nested object under "goods" is kept as
				// its JSON text.
				String value = configs.getString(key);
				setData(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			code = -1;
		}
		return code;
	}

	public String getConfigGoods() {
		return getData(configGoods, "").toString();
	}

	public String getConfigCompetition() {
		return getData(configCompetition, "").toString();
	}

	public String getConfigExchange() {
		return getData(configExchange, "").toString();
	}
	
	public String getConfigProduct() {
		return getData(configProduct, "").toString();
	}
	
	public String getConfigGames() {
		return getData(configGames, "").toString();
	}


}
