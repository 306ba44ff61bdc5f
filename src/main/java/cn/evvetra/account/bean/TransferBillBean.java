/*
 * Pairs the two bills of one transfer, an outgoing side and an incoming side, so they can be read
 * and edited as one. Getters read transferFrom and fall back to transferTo when it is null.
 * Setters update whichever sides exist. The pair is parcelled by writing both bills as nested
 * Parcelables in a fixed order.
 */
package cn.evvetra.account.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.evvetra.util.tools.TimeUtil;

/**
 * 转账账单
 */
public class TransferBillBean implements Parcelable {

	/**
	 * The outgoing side, which stores the amount as negative money.
	 */
	public BillBean transferFrom;
	public BillBean transferTo;
	
	public TransferBillBean() {
		
	}
	
	public TransferBillBean(BillBean transferFrom, BillBean transferTo) {
		this.transferFrom = transferFrom;
		this.transferTo = transferTo;
	}
	
	private TransferBillBean(Parcel source) {
		// Read order matches writeToParcel, from first and then to; either side can be null.
		transferFrom = source.readParcelable(BillBean.class.getClassLoader());
		transferTo = source.readParcelable(BillBean.class.getClassLoader());
	}
	
	//得到账单时间
	public long getAccountTime() {
		// Throws when both sides are null; check isEmpty first.
		return transferFrom==null?transferTo.accountTime:transferFrom.accountTime;
	}
	
	//设置账单时间
	public void setAccountTime(long accountTime) {
		if(transferTo!=null) {
			transferTo.accountTime = accountTime;
		}
		if(transferFrom!=null) {
			transferFrom.accountTime = accountTime;
		}
	}
	
	
	//得到创建时间
	public long getCreateTime() {
		return transferFrom==null?transferTo.createTime:transferFrom.createTime;
	}
	
	//得到最后修改时间
	public long getLastModifyTime() {
		return transferFrom==null?transferTo.lastModifyTime:transferFrom.lastModifyTime;
	}
	
	//设置修改时间
	public void setLastModifyTime(long lastModifyTime) {
		if(transferFrom!=null) {
			transferFrom.lastModifyTime = lastModifyTime;
		}
		if(transferTo!=null) {
			// The incoming side is stamped 1000 ms later than the outgoing one.
			transferTo.lastModifyTime = lastModifyTime+1000;
		}
	}

	//得到显示时间
	public String getShowTime() {
		return TimeUtil.getDateAndTimeString(getAccountTime(),false);
	}
	
	//得到金额
	public long getMoney() {
		// Returns a positive amount: transferFrom money of -500 gives 500.
		return transferFrom==null?transferTo.money:-transferFrom.money;
	}
	
	//设置金额
	public void setMoney(long money) {
		// setMoney(500) stores -500 on the outgoing side and 500 on the incoming side.
		if(transferFrom!=null)
			transferFrom.money = -money;
		if(transferTo!=null)
			transferTo.money = money;
	}

	//是否是空
	public boolean isEmpty() {
		if(transferFrom==null && transferTo==null) {
			return true;
		} else {
			return false;
		}
	}
	
	public String getDescription() {
		if(transferFrom==null) {
			return transferTo.description;
		} else if(transferTo==null) {
			return transferFrom.description;
		} else if(transferFrom.description.equals(transferTo.description)) {
			return transferFrom.description;
		} else {
			return null;
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(transferFrom, flags);
		dest.writeParcelable(transferTo, flags);
	}


	public static final Parcelable.Creator<TransferBillBean> CREATOR = new Parcelable.Creator<TransferBillBean>() {
		@Override
		public TransferBillBean createFromParcel(Parcel source) {
			return new TransferBillBean(source);
		}
	
		@Override
		public TransferBillBean[] newArray(int size) {
			return new TransferBillBean[size];
		}
	};

}
