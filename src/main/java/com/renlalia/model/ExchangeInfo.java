/*
 * Carries a payment request between processes as a Parcelable: an order id, a cost, extra data and
 * the caller's app id and key. writeToParcel and createFromParcel must handle the fields in the
 * same order: orderId, costLobbyBean, extra, appid, appkey.
 */
package com.renlalia.model;

import android.os.Parcel;
import android.os.Parcelable;

/** 用于应用调用大厅充值 */
public class ExchangeInfo implements Parcelable {
	private String appkey;
	private int appid;
	private String orderId;
	private long costLobbyBean;
	private String extra;

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public long getCostLobbyBean() {
		return costLobbyBean;
	}

	public void setCostLobbyBean(long costLobbyBean) {
		this.costLobbyBean = costLobbyBean;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
	
	public static final Parcelable.Creator<ExchangeInfo> CREATOR = new Parcelable.Creator<ExchangeInfo>() {

		// Reads in exactly the order writeToParcel wrote. Moving or adding a field on one side
		// only shifts every later value, for example an int read where the long cost was written.
		@Override
		public ExchangeInfo createFromParcel(Parcel source) {
			ExchangeInfo info = new ExchangeInfo();

			info.setOrderId(source.readString());
			info.setCostLobbyBean(source.readLong());
			info.setExtra(source.readString());
			info.setAppid(source.readInt());
			info.setAppkey(source.readString());
			return info;
		}

		@Override
		public ExchangeInfo[] newArray(int size) {
			return new ExchangeInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.orderId);
		dest.writeLong(this.costLobbyBean);
		dest.writeString(this.extra);
		dest.writeInt(this.appid);
		dest.writeString(this.appkey);
	}

}
