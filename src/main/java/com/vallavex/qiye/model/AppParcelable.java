/*
 * Carries an arbitrary object through a Parcel by writing it with Java serialization and reading
 * it back as a new object on the other side.
 */
package com.vallavex.qiye.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AppParcelable implements Parcelable {
	private Object info;

	public AppParcelable(Object info) {
		this.info = info;
	}

	public Object getInfo() {
		return info;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// The cast requires info to implement Serializable, otherwise writing throws
		// ClassCastException.
		dest.writeSerializable((Serializable) info);
	}

	public static final Parcelable.Creator<AppParcelable> CREATOR = new Parcelable.Creator<AppParcelable>() {
		public AppParcelable createFromParcel(Parcel source) {
			return new AppParcelable(source.readSerializable());
		}

		public AppParcelable[] newArray(int size) {
			return new AppParcelable[size];
		}
	};
}
