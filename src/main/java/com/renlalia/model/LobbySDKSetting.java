/*
 * Holds an app's SDK settings (app id, key and a debug flag) and passes them between processes as
 * a Parcelable. appid, appKey and isDebug are written and read in that order.
 */
package com.renlalia.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 大厅SDK配置信息
 */
public class LobbySDKSetting implements Parcelable {

	private int appid;
	private String appKey = "";
	/**
	 * An int flag rather than a boolean, 0 by default. The class gives no value a meaning of its
	 * own.
	 */
	private int isDebug = 0;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(appid);
		dest.writeString(appKey);
		dest.writeInt(isDebug);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public int getIsDebug() {
		return isDebug;
	}

	public void setIsDebug(int isDebug) {
		this.isDebug = isDebug;
	}

	public static final Parcelable.Creator<LobbySDKSetting> CREATOR = new Parcelable.Creator<LobbySDKSetting>() {

		// An instance built here keeps appKey exactly as read. It can therefore be null even
		// though a new instance defaults it to the empty string.
		@Override
		public LobbySDKSetting createFromParcel(Parcel source) {
			LobbySDKSetting info = new LobbySDKSetting();

			info.setAppid(source.readInt());
			info.setAppKey(source.readString());
			info.setIsDebug(source.readInt());
			return info;
		}

		@Override
		public LobbySDKSetting[] newArray(int size) {
			return new LobbySDKSetting[size];
		}
	};

}
