/*
 * Order request that an app hands to the lobby, sent across processes as a Parcelable. Unset
 * fields default to chargecfgid 0, ratio 1 and orderType 0. The strings start as null, and Parcel
 * carries null strings as null.
 */
package com.renlalia.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用于应用生成大厅订单
 */
public class LobbyOrderInfo implements Parcelable {

	private String orderId;
	private String extInfo;
	/**
	 * Kept as a long and written with writeLong, so the reader must use readLong at the same
	 * position.
	 */
	private long totalPrice;
	private int chargecfgid = 0;
	private String productName;
	private int ratio = 1;
	private int appid;
	private String appkey;
	private int orderType = 0;

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getExtInfo() {
		return extInfo;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	public long getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(long totalPrice) {
		this.totalPrice = totalPrice;
	}

	public int getChargecfgid() {
		return chargecfgid;
	}

	public void setChargecfgid(int chargecfgid) {
		this.chargecfgid = chargecfgid;
	}

	public int getRatio() {
		return ratio;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public static final Parcelable.Creator<LobbyOrderInfo> CREATOR = new Parcelable.Creator<LobbyOrderInfo>() {

		// Field order here must mirror writeToParcel exactly: orderId, extInfo, totalPrice,
		// chargecfgid, productName, ratio, appid, appkey, orderType. Inserting a field on one side
		// only misaligns every later read.
		@Override
		public LobbyOrderInfo createFromParcel(Parcel source) {
			LobbyOrderInfo info = new LobbyOrderInfo();

			info.setOrderId(source.readString());
			info.setExtInfo(source.readString());
			info.setTotalPrice(source.readLong());
			info.setChargecfgid(source.readInt());
			info.setProductName(source.readString());
			info.setRatio(source.readInt());
			info.setAppid(source.readInt());
			info.setAppkey(source.readString());
			info.setOrderType(source.readInt());
			return info;
		}

		@Override
		public LobbyOrderInfo[] newArray(int size) {
			return new LobbyOrderInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.orderId);
		dest.writeString(this.extInfo);
		dest.writeLong(this.totalPrice);
		dest.writeInt(this.chargecfgid);
		dest.writeString(this.productName);
		dest.writeInt(this.ratio);
		dest.writeInt(this.appid);
		dest.writeString(this.appkey);
		dest.writeInt(this.orderType);
	}

}
