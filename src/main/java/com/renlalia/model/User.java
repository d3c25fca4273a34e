/*
 * The signed-in user's profile, registered in DataManager under the name "user". init parses the
 * profile JSON, builds the KV and RecentGames helpers from two of its string fields and fills the
 * UserParcelable that is sent to other processes. Profile setters mark the object dirty and init
 * clears that flag. The chess id and token setters instead push the value straight into the
 * parcelable.
 */
package com.renlalia.model;

import com.renlalia.constant.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends DataBase {
	private String nickName = "";
	private String userHead = "";
	private String gender = "";
	private String recentGames = "";
	private String bestScore = "";
	private String kv = "";
	private KV kvObject;
	private RecentGames recentGamesObject;
	private boolean isDirty = false;
	private String chessid = "";
	private String chesstoken = "";
	private UserParcelable userParcelable;

	public User() {
		super("user");
		userParcelable = new UserParcelable();
	}

	/**
	 * Every field is read with getString, so a missing key stops parsing at that point. Earlier
	 * fields keep their new values, later fields and the helper objects keep their old ones, and
	 * isDirty is still reset.
	 */
	public void init(String jsonContent) {
		try {
			JSONObject json = new JSONObject(jsonContent);
			this.nickName = json.getString("nickname");
			this.userHead = json.getString("userhead");
			this.gender = json.getString("gender");
			this.recentGames = json.getString("recentgames");
			this.bestScore = json.getString("bestscore");
			this.kv = json.getString("kv");
			kvObject = new KV(this.kv);
			recentGamesObject = new RecentGames().decode(this.recentGames);
			this.initUserParcelable();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		isDirty = false;
	}

	private void initUserParcelable() {
		this.userParcelable.setNickName(nickName);
		// The chess id and token come from Config here, not from this object's fields, so a later
		// setChessid or setChesstoken overwrites them.
		this.userParcelable.setChesstoken(Config.chesstoken);
		this.userParcelable.setChessid(Config.chessid);
		this.userParcelable.setGender(gender);
		// Builds IMAGE_HOST + "avatar" + head + "1.png". For example, head "12" gives IMAGE_HOST +
		// "avatar121.png".
		this.userParcelable.setUserHead(Config.IMAGE_HOST + "avatar" + this.userHead + "1.png");
		this.userParcelable.setHost(Config.HOST);
	}

	public RecentGames getRecentGameList() {
		return this.recentGamesObject;
	}

	public KV kv() {
		return kvObject;
	}

	public String getBestScore() {
		return bestScore;
	}

	public void setBestScore(String bestScore) {
		this.bestScore = bestScore;
		isDirty = true;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
		isDirty = true;
	}

	public String getUserHead() {
		return userHead;
	}

	public void setUserHead(String userHead) {
		this.userHead = userHead;
		isDirty = true;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
		isDirty = true;
	}

	public String getChessid() {
		return chessid;
	}

	public void setChessid(String chessid) {
		this.chessid = chessid;
		this.userParcelable.setChessid(this.chessid);
	}

	public String getChesstoken() {
		return chesstoken;
	}

	public void setChesstoken(String chesstoken) {
		this.chesstoken = chesstoken;
		this.userParcelable.setChesstoken(this.chesstoken);
	}

	/**
	 * Stores only the raw string. kv() keeps returning the object built by the last init.
	 */
	public void setKv(String kv) {
		this.kv = kv;
	}

	public void setRecentGames(String recentGames) {
		this.recentGames = recentGames;
	}

	public UserParcelable getUserParcelable() {
		return userParcelable;
	}

}
