/*
 * Match settings for one caller package: an activity id and type, parcelled as two ints in that
 * order. The class extends DataBase, but only these two fields cross the parcel, so anything put
 * in its key/value map stays local.
 */
package com.renlalia.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MatchParcelable extends DataBase implements Parcelable {
	private int activityId;
	private int activityType;

	public MatchParcelable() {
		super("MatchParcelable");
		// -1 marks no activity. DataManager hands out this default when a package has no stored
		// settings.
		this.activityId = -1;
		this.activityType = 0;
	}

	public int getActivityId() {
		return activityId;
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	public int getActivityType() {
		return this.activityType;
	}

	public void setActivityType(int activityType) {
		this.activityType = activityType;
	}

	public static final Parcelable.Creator<MatchParcelable> CREATOR = new Parcelable.Creator<MatchParcelable>() {

		@Override
		public MatchParcelable createFromParcel(Parcel source) {
			MatchParcelable match = new MatchParcelable();
			match.setActivityId(source.readInt());
			match.setActivityType(source.readInt());
			return match;
		}

		@Override
		public MatchParcelable[] newArray(int size) {
			return new MatchParcelable[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(activityId);
		dest.writeInt(activityType);
	}

}
