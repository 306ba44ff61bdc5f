/*
 * Holds one bookkeeping entry and converts it to and from a CSV row and an Android Parcel, and
 * copies it through clone. Money is kept as a whole number of hundredths, so the CSV readers scale
 * decimal text by 100 and round. getCSVStrings writes the ten-column layout that setCSVStringsV3
 * reads back, while the V1 and V2 readers accept older layouts with fewer columns.
 */
package cn.evvetra.account.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.evvetra.account.util.MoneyMathUtils;

public class AccountBean implements Parcelable, Cloneable {// 记账bean

	/**
	 * addAccount in AccountCollectionsBean sends TYPE_TRANSFER entries to the transfer totals and
	 * every other type to income or outlay.
	 */
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_TRANSFER = 1;	// 转账

	public static final Parcelable.Creator<AccountBean> CREATOR = new Parcelable.Creator<AccountBean>() {
		@Override
		public AccountBean createFromParcel(Parcel source) {
			return new AccountBean(source);
		}

		@Override
		public AccountBean[] newArray(int size) {
			return new AccountBean[size];
		}
	};

	public long createTime; // 创建时间
	public long accountTime; // 记账时间
	public long lastModifyTime; // 最后修改时间
	public String showTime = ""; // 页面显示时间
	/**
	 * Amount in hundredths, so 1234 means 12.34; AccountCollectionsBean reads a positive sign as
	 * money coming in.
	 */
	public long money = 0; // 记账金额
	public String discription = ""; // 描述
	public String tag = ""; // 标签
	public String accountName = ""; // 账目所属账户
	public boolean hasDeleted = false; // 是否被删除
	/**
	 * transient only affects Java serialization: the Parcel path still writes and reads this
	 * field, but the CSV forms leave it out, so a new bean filled from CSV stays TYPE_NORMAL.
	 */
	public transient int accountType = TYPE_NORMAL; // 账目类型

	public AccountBean() {
	}

	/**
	 * Column 0 is always "0", and the four time columns get a leading tab that the readers strip
	 * again with trim(). Columns 6 to 8 hold tag, account name and description, the order the V2
	 * and V3 readers expect.
	 */
	public String[] getCSVStrings() {// 1:id

		String[] CSVStrings = { "0", "\t" + createTime,
				"\t" + lastModifyTime,
				"\t" + accountTime,
				"\t" + showTime,
				"\t" + MoneyMathUtils.getMoneyString(money),
				tag,
				accountName,
				discription,
				String.valueOf(hasDeleted)
				};
		return CSVStrings;
	}

	/**
	 * Oldest layout: column 7 is the description and there is no account-name or deleted column,
	 * so those fields keep their current values. Bad number text throws NumberFormatException and
	 * a short row throws ArrayIndexOutOfBoundsException, with fields before the failure already
	 * overwritten.
	 */
	public void setCSVStringsV1(String[] CSVStrings) {
		createTime = Long.valueOf(CSVStrings[1].trim());
		lastModifyTime = Long.valueOf(CSVStrings[2].trim());
		accountTime = Long.valueOf(CSVStrings[3].trim());
		showTime = CSVStrings[4].trim();
		// Rounding rather than truncating matters: "0.29" times 100 gives 28.999999999999996,
		// which rounds to 29 but would truncate to 28.
		money = Math.round(Double.valueOf(CSVStrings[5].trim()) * 100);
		tag = CSVStrings[6].trim();
		discription = CSVStrings[7].trim();
	}

	public void setCSVStringsV2(String[] CSVStrings) {
		createTime = Long.valueOf(CSVStrings[1].trim());
		lastModifyTime = Long.valueOf(CSVStrings[2].trim());
		accountTime = Long.valueOf(CSVStrings[3].trim());
		showTime = CSVStrings[4].trim();
		money = Math.round(Double.valueOf(CSVStrings[5].trim()) * 100);
		tag = CSVStrings[6].trim();
		accountName = CSVStrings[7].trim();
		discription = CSVStrings[8].trim();
	}
	
	public void setCSVStringsV3(String[] CSVStrings) {
		createTime = Long.valueOf(CSVStrings[1].trim());
		lastModifyTime = Long.valueOf(CSVStrings[2].trim());
		accountTime = Long.valueOf(CSVStrings[3].trim());
		showTime = CSVStrings[4].trim();
		money = Math.round(Double.valueOf(CSVStrings[5].trim()) * 100);
		tag = CSVStrings[6].trim();
		accountName = CSVStrings[7].trim();
		discription = CSVStrings[8].trim();
		// Boolean.valueOf gives true only for the text "true" in any letter case, and false for
		// anything else.
		hasDeleted = Boolean.valueOf(CSVStrings[9].trim());
	}

	@Override
	public AccountBean clone() {
		AccountBean o = null;
		try {
			o = (AccountBean) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(createTime);
		dest.writeLong(lastModifyTime);
		dest.writeLong(accountTime);
		dest.writeString(showTime);
		dest.writeLong(money);
		dest.writeString(discription);
		dest.writeString(tag);
		dest.writeString(accountName);
		dest.writeBooleanArray(new boolean[] { hasDeleted });
		dest.writeInt(accountType);
	}

	private AccountBean(Parcel source) {
		createTime = source.readLong();
		lastModifyTime = source.readLong();
		accountTime = source.readLong();
		showTime = source.readString();
		money = source.readLong();
		discription = source.readString();
		tag = source.readString();
		accountName = source.readString();
		// readBooleanArray fills an existing array and needs its length to match the written one,
		// here 1.
		boolean[] hasDeleted = new boolean[1];
		source.readBooleanArray(hasDeleted);
		this.hasDeleted = hasDeleted[0];
		accountType = source.readInt();
	}

	@Override
	public String toString() {
		return "AccountBean [createTime=" + createTime + ", accountTime="
				+ accountTime + ", lastModifyTime=" + lastModifyTime
				+ ", showTime=" + showTime + ", money=" + money
				+ ", discription=" + discription + ", tag=" + tag
				+ ", accountName=" + accountName + ", hasDeleted=" + hasDeleted
				+ ", accountType=" + accountType + "]";
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getAccountTime() {
		return accountTime;
	}

	public void setAccountTime(long accountTime) {
		this.accountTime = accountTime;
	}

	public long getLastModifyTime() {
		return lastModifyTime;
	}

	public void setLastModifyTime(long lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	public String getShowTime() {
		return showTime;
	}

	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}

	public long getMoney() {
		return money;
	}

	public void setMoney(long money) {
		this.money = money;
	}

	public String getDiscription() {
		return discription;
	}

	public void setDiscription(String discription) {
		this.discription = discription;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * @return the accountName
	 */
	public String getAccountName() {
		return accountName;
	}

	/**
	 * @param accountName
	 *            the accountName to set
	 */
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	/**
	 * @return the hasDeleted
	 */
	public boolean isHasDeleted() {
		return hasDeleted;
	}

	/**
	 * @param hasDeleted
	 *            the hasDeleted to set
	 */
	public void setHasDeleted(boolean hasDeleted) {
		this.hasDeleted = hasDeleted;
	}

	/**
	 * @return the accountType
	 */
	public int getAccountType() {
		return accountType;
	}

	/**
	 * @param accountType
	 *            the accountType to set
	 */
	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

}
