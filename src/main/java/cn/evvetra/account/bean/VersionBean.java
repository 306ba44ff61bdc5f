/*
 * Carries update information for an app version, together with the user's ignore choice and the
 * time it was fetched, and copies it through an Android Parcel.
 */
package cn.evvetra.account.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VersionBean implements Parcelable {
	public String packageName;
	
	public int versionCode; //版本号
	public String versionName; //版本名称
	public String title; //升级主题
	public String content;//升级内容
	public String downloadUrl; //下载地址
	public boolean isEnforce; //是否强制更新
	public String updateTime;//更新时间
	
	public long checkTime; //获得该信息的时间
	
	//用户选择保存
	public boolean ignore = false; //用户选择忽略此特定版本；
	
	public VersionBean() {
		
	}

	public boolean hasVersionInfo() {
		// Offers an update only when it is not ignored and the version code is positive, so a bean
		// from the empty constructor (code 0) reports nothing.
		return !ignore && versionCode>0;
	}
	
	/**
	 * Fields are read in exactly the order writeToParcel writes them, with booleans sent as the
	 * ints 1 or 0; a change to one method must be made in the other too.
	 */
	private VersionBean(Parcel in) {
		versionCode = in.readInt();
		versionName = in.readString();
		title = in.readString();
		content = in.readString();
		downloadUrl = in.readString();
		isEnforce = in.readInt()==1;
		updateTime = in.readString();
		
		packageName = in.readString();
		ignore = in.readInt()==1;
		checkTime = in.readLong();
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(versionCode);
		out.writeString(versionName);
		out.writeString(title);
		out.writeString(content);
		out.writeString(downloadUrl);
		out.writeInt(isEnforce? 1 : 0);
		out.writeString(updateTime);
		out.writeString(packageName);
		out.writeInt(ignore? 1 : 0);
		out.writeLong(checkTime);
	}
	
	public static final Parcelable.Creator<VersionBean> CREATOR
			= new Parcelable.Creator<VersionBean>() {

		@Override
		public VersionBean createFromParcel(Parcel in) {
			return new VersionBean(in);
		}

		@Override
		public VersionBean[] newArray(int size) {
			return new VersionBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "VersionBean [packageName=" + packageName + ", versionCode=" + versionCode + ", versionName=" + versionName + ", title="
				+ title + ", content=" + content + ", downloadUrl=" + downloadUrl + ", isEnforce=" + isEnforce + ", updateTime=" + updateTime
				+ ", ignore=" + ignore + ", checkTime=" + checkTime + "]";
	}
}
