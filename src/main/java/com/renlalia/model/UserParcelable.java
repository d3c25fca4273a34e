/*
 * Profile fields (nickname, avatar URL, gender, chess id and token, server host) that the lobby
 * passes to other processes as a Parcelable. writeToParcel and createFromParcel use the same
 * order: nickName, userHead, gender, chessid, chesstoken, host. Changing one side alone shifts
 * every later string.
 */
package com.renlalia.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserParcelable implements Parcelable {
	private String nickName = "";
	private String userHead = "";
	private String gender = "";
	/**
	 * Unlike the other strings, these two start as null rather than empty, so a receiver gets null
	 * for them if they were never set.
	 */
	private String chesstoken;
	private String chessid;
	private String host = "";
	
	
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.nickName);
		dest.writeString(this.userHead);
		dest.writeString(this.gender);
		dest.writeString(this.chessid);
		dest.writeString(this.chesstoken);
		dest.writeString(this.host);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getChesstoken() {
		return chesstoken;
	}
	public void setChesstoken(String chesstoken) {
		this.chesstoken = chesstoken;
	}
	public String getChessid() {
		return chessid;
	}
	public void setChessid(String chessid) {
		this.chessid = chessid;
	}
	public String getUserHead() {
		return userHead;
	}
	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}

	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}

	public static final Parcelable.Creator<UserParcelable> CREATOR = new Parcelable.Creator<UserParcelable>() {

		// Each value is set as read, so a null written by the sender arrives as null, even for
		// fields whose default is the empty string.
		@Override
		public UserParcelable createFromParcel(Parcel source) {
			UserParcelable user = new UserParcelable();

			user.setNickName(source.readString());
			user.setUserHead(source.readString());
			user.setGender(source.readString());
			user.setChessid(source.readString());
			user.setChesstoken(source.readString());
			user.setHost(source.readString());
			return user;
		}

		@Override
		public UserParcelable[] newArray(int size) {
			return new UserParcelable[size];
		}
	};

}
