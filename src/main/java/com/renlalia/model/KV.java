/*
 * Wraps a user's key/value JSON and reads integer amounts from it. Each lookup expects its key to
 * map to an object of entries, each entry having an "amount" field.
 */
package com.renlalia.model;

import com.renlalia.constant.Const;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户K/V信息
 */
public class KV {
	private JSONObject kv;

	/**
	 * If content is not valid JSON, kv stays empty and every amount is 0.
	 */
	public KV(String content) {
		try {
			kv = new JSONObject(content);
		} catch (JSONException e) {
			kv = new JSONObject();
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 when the key is missing or not an object, and an error partway through keeps the
	 * amount read so far. Each entry overwrites the previous amount, so {"k":{"a":{"amount":5}}}
	 * gives 5, and with several entries the last one iterated wins.
	 */
	private int getAmount(String key) {
		int amount = 0;
		try {
			JSONObject entries = kv.getJSONObject(key);

			Iterator<String> it = entries.keys();

			for (; it.hasNext();) {
				String k = it.next();
				JSONObject entry = entries.getJSONObject(k);
				if (entry != null) {
					amount = entry.getInt("amount");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return amount;
	}

	/**
	 * 获取钻石
	 */
	public int diamond() {
		return getAmount(Const.D.LOBBY_DIAMOND);
	}

	/**
	 * 获取余额
	 */
	public int phonebean() {
		return getAmount(Const.D.PHONE_REWARD_TICKET);
	}

	/**
	 * 获取点券
	 */
	public int ticketbean() {
		return getAmount("1006");
	}

	/**
	 * 获取等级
	 */
	public int level() {
		return getAmount(Const.D.LEVEL);
	}
}
