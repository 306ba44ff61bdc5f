/*
 * Holds a user name and token and passes them between Android components as a Parcelable.
 */
package cn.evvetra.account.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GsonUser implements Parcelable {
	
	public String userName;
	public String token;
	/**
	 * Not written to the parcel, so a copy made through CREATOR starts with false.
	 */
	public boolean loginError = false; //登陆是否出现错误

	public GsonUser() {
		
	}
	
	/**
	 * Reads in the same order writeToParcel writes: name, then token.
	 */
	public GsonUser(Parcel source) {
		userName = source.readString();
		token = source.readString();
	}
	
	@Override
	public String toString() {
		return "GsonUser [userName=" + userName + ", token=" + token + ", loginError=" + loginError + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userName);
		dest.writeString(token);
		
	}

	public static final Parcelable.Creator<GsonUser> CREATOR = new Parcelable.Creator<GsonUser>() {
		
		@Override
		public GsonUser[] newArray(int size) {
			return new GsonUser[size];
		}
		
		@Override
		public GsonUser createFromParcel(Parcel source) {
			return new GsonUser(source);
		}
	};
}
