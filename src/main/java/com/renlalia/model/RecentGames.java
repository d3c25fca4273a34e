/*
 * Decodes a JSON object whose "gamelist" array holds a user's recent games into a list of
 * RecentGame entries. Each entry has a date, a best rank and a game name, all as strings.
 */
package com.renlalia.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户近期游戏
 */
public class RecentGames {
	private ArrayList<RecentGame> list;

	public RecentGames() {
		list = new ArrayList<RecentGame>();
	}

	/**
	 * Appends to the existing list, so decoding twice doubles the entries. On a parse error the
	 * entries added before it are kept, and the same instance is still returned.
	 */
	public RecentGames decode(String content) {
		JSONObject gamejson;
		try {
			JSONArray games = new JSONObject(content).getJSONArray("gamelist");
			int len = games.length();
			for (int i = 0; i < len; i++) {
				gamejson = games.getJSONObject(i);
				RecentGame game = new RecentGame(gamejson);
				list.add(game);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	public ArrayList<RecentGame> getList() {
		return this.list;
	}

	public class RecentGame {
		private String date;

		private String rank;

		private String gameName;

		/**
		 * Fields are read in the order date, bestrank, gamename. The first missing one stops the
		 * rest, which are left null.
		 */
		public RecentGame(JSONObject json) {
			try {
				this.date = json.getString("date");
				this.rank = json.getString("bestrank");
				this.gameName = json.getString("gamename");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getGameName() {
			return gameName;
		}

		public void setGameName(String gameName) {
			this.gameName = gameName;
		}

		public String getRank() {
			return rank;
		}

		public void setRank(String rank) {
			this.rank = rank;
		}

	}
}
