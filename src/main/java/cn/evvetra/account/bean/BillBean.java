/*
 * One ledger record, identified by createTime alone, since equals compares nothing else. It moves
 * three ways: through a Parcel, field by field in a fixed order; as a CSV row written by
 * getCSVStrings and read by one of three setters for different column layouts; and by clone or
 * copy. A transfer is stored as two bills, which isAnotherTransferAccount pairs by amount, account
 * time and create time.
 */
package cn.evvetra.account.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.evvetra.account.util.ConfigData;
import cn.evvetra.account.util.TranslateValue;
import cn.evvetra.util.tools.TimeUtil;

public class BillBean implements Parcelable, Cloneable {
	
	public long createTime;       //创建时间
	public long lastModifyTime;   //上次修改时间
	public long accountTime;      //记账日期
	public String showTime;       //显示时间
	public long money;            //记账金额
	public String description;    //描述
	public String tag;            //标签
	public String accountName;    //账户名称
	public boolean hasDeleted;    //是否被删除
	
	public BillBean() {
		showTime = "";
		money = 0;
		description = "";
		tag = "";
		accountName = "";
		hasDeleted = false;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side without the
	 * other shifts every later field.
	 */
	private BillBean(Parcel p) {
		createTime = p.readLong();
		lastModifyTime = p.readLong();
		accountTime = p.readLong();
		showTime = p.readString();
		money = p.readLong();
		description = p.readString();
		tag = p.readString();
		accountName = p.readString();
		boolean[] booleanArray = new boolean[1];
		p.readBooleanArray(booleanArray);
		hasDeleted = booleanArray[0];
	}
	
	/**
	 * Two bills with the same createTime are equal even when every other field differs.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if(o instanceof BillBean) {
			BillBean temp = (BillBean) o;
			result = createTime == temp.createTime;
		}
		return result;
	}
	
	/**
	 * Ten columns, where column 0 is a fixed "0" that every setter skips, and the setters' trim
	 * calls remove the tab prefixes. Column 4 holds the formatted account time, which setters read
	 * back into showTime.
	 */
	public String[] getCSVStrings() {
		String[] CSVStrings =  new String[] {
			"0",                                                         // id
			"\t" + String.valueOf(createTime),                          //创建时间
			"\t" + String.valueOf(lastModifyTime),                      //上次修改时间
			"\t" + String.valueOf(accountTime),                         //记账日期
			"\t" + TimeUtil.getDateAndTimeString(accountTime, false),   //显示时间
			"\t" + TranslateValue.getMoneyString(null, money),          //记账金额
			tag,                                                        //标签
			accountName,                                                //账户名称
			description,                                                //描述
			String.valueOf(hasDeleted)                                  //是否被删除
		};
		
		return CSVStrings;
	}
	
	/**
	 * Oldest layout, with no account name: description comes from column 7, while accountName and
	 * hasDeleted keep their current values.
	 */
	public void setCSVStringsV1(String[] CSVStrings) {
		createTime = Long.valueOf(CSVStrings[1].trim());
		lastModifyTime = Long.valueOf(CSVStrings[2].trim());
		accountTime = Long.valueOf(CSVStrings[3].trim());
		showTime = CSVStrings[4].trim();
		money = TranslateValue.getMoneyInLong(CSVStrings[5].trim());
		tag = CSVStrings[6].trim();
		description = CSVStrings[7].trim();
	}
	
	/**
	 * Adds accountName at column 7 and moves description to 8; hasDeleted is left unchanged.
	 */
	public void setCSVStringsV2(String[] CSVStrings) {
		createTime = Long.valueOf(CSVStrings[1].trim());
		lastModifyTime = Long.valueOf(CSVStrings[2].trim());
		accountTime = Long.valueOf(CSVStrings[3].trim());
		showTime = CSVStrings[4].trim();
		money = TranslateValue.getMoneyInLong(CSVStrings[5].trim());
		tag = CSVStrings[6].trim();
		accountName = CSVStrings[7].trim();
		description = CSVStrings[8].trim();
	}
	
	/**
	 * Reads the layout getCSVStrings writes; hasDeleted is true only for the text "true" in any
	 * case. A non-numeric time column throws NumberFormatException and a short row throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setCSVStringsV3(String[] CSVStrings) {
		createTime = Long.valueOf(CSVStrings[1].trim());
		lastModifyTime = Long.valueOf(CSVStrings[2].trim());
		accountTime = Long.valueOf(CSVStrings[3].trim());
		showTime = CSVStrings[4].trim();
		money = TranslateValue.getMoneyInLong(CSVStrings[5].trim());
		tag = CSVStrings[6].trim();
		accountName = CSVStrings[7].trim();
		description = CSVStrings[8].trim();
		hasDeleted = Boolean.valueOf(CSVStrings[9].trim());
	}
	
	/**
	 * Shallow copy, enough here because every field is a primitive or an immutable String. The
	 * class is Cloneable, so the null return is not reached.
	 */
	@Override
	public BillBean clone() {
		BillBean temp = null;
		try {
			temp = (BillBean) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return temp;
	}
	
	/**
	 * Overwrites every field, createTime included, so afterwards this bill equals the source.
	 */
	public void copy(BillBean account) {
		createTime = account.createTime;
		lastModifyTime = account.lastModifyTime;
		accountTime = account.accountTime;
		showTime = account.showTime;
		money = account.money;
		description = account.description;
		tag = account.tag;
		accountName = account.accountName;
		hasDeleted = account.hasDeleted;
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
		dest.writeString(description);
		dest.writeString(tag);
		dest.writeString(accountName);
		// Written as a one-element array; the Parcel constructor reads it back the same way.
		boolean[] booleanArray = new boolean[] {hasDeleted};
		dest.writeBooleanArray(booleanArray);
	}
	
	/**
	 * Required by Parcelable to rebuild bills from a Parcel.
	 */
	public static final Parcelable.Creator<BillBean> CREATOR = new Creator<BillBean>() {
		
		@Override
		public BillBean[] newArray(int size) {
			return new BillBean[size];
		}
		
		@Override
		public BillBean createFromParcel(Parcel p) {
			return new BillBean(p);
		}
	};

	@Override
	public String toString() {
		return "AccountBean [createTime=" + createTime + ", accountTime="
				+ accountTime + ", lastModifyTime=" + lastModifyTime
				+ ", showTime=" + showTime + ", money=" + money
				+ ", description=" + description + ", tag=" + tag
				+ ", accountName=" + accountName + ", hasDeleted=" + hasDeleted
				+ "]";
	}
	
	/**
	 * In a pair the positive bill is created exactly 1000 ms after the negative one; e.g. +500
	 * created at 2000 matches -500 created at 1000 with the same account time. A zero amount never
	 * matches.
	 */
	public boolean isAnotherTransferAccount(BillBean temp) {
		//这是一笔转账
		//＋－的金额相加为0
		//账单记录的时间一致
		//创建时间一前一后，相差1000ms
		boolean result = (money + temp.money == 0 && accountTime == temp.accountTime);
		if(result) {
			if(money > 0) {
				result = createTime - temp.createTime == 1000;
			} else if(money < 0) {
				result = temp.createTime - createTime == 1000;
			} else {
				result = false;
			}
		}
		return result;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public boolean isHasDeleted() {
		return hasDeleted;
	}

	public void setHasDeleted(boolean hasDeleted) {
		this.hasDeleted = hasDeleted;
	}
	
	/**
	 * A null tag gives false.
	 */
	public boolean isTransferBill() {
		return ConfigData.TAG_TRANSFER.equals(tag);
	}
}
