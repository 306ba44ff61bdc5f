/*
 * Groups one account's bills around its opening-balance bill initBill. allBills holds every bill,
 * and each one is also in exactly one of transferBills or normalBills, chosen by the caller's
 * isTransferAccount flag. Appends, sorted inserts and removals by create time all touch allBills
 * and that one sublist.
 */
package cn.evvetra.account.bean;

import cn.evvetra.account.util.BillListUtils;

import java.util.ArrayList;

public class AccountDetailBean {
	
	public String accountName = "";
	public BillBean initBill = null;
	public ArrayList<BillBean> allBills = null;
	public ArrayList<BillBean> transferBills = null;
	public ArrayList<BillBean> normalBills = null;
	
	public AccountDetailBean(String accountName) {
		this.accountName = accountName;
		transferBills = new ArrayList<BillBean>();
		normalBills = new ArrayList<BillBean>();
		allBills = new ArrayList<BillBean>();
	}
	
	public AccountDetailBean(BillBean initBill) {
		this(initBill.accountName);
		this.initBill = initBill;
	}
	
	/**
	 * Needs initBill set; the name-only constructor leaves it null, and this call would then fail.
	 */
	public void modifyAllAccountName(String newAccountName) {
		this.accountName = newAccountName;
		this.initBill.accountName = newAccountName;
		for(BillBean temp : allBills) {
			temp.accountName = newAccountName;
		}
	}
	
	/**
	 * Keeps the more recently modified bill, with ties going to addBill, and returns the other for
	 * the caller to discard, or null when none was held; e.g. held time 5 and added time 7 return
	 * the held bill.
	 */
	public BillBean addInitAccount(BillBean addBill) {
		BillBean deleteBill = null;
		if(initBill == null) {
			initBill = addBill;
		} else if(initBill.lastModifyTime <= addBill.lastModifyTime) {
			deleteBill = initBill;
			initBill = addBill;
		} else {
			deleteBill = addBill;
		}
		return deleteBill;
	}
	
	public void addAccountToListTail(BillBean addBill, boolean isTransferAccount) {
		allBills.add(addBill);
		if(isTransferAccount) {
			transferBills.add(addBill);
		} else{
			normalBills.add(addBill);
		}
	}
	
	public void insertAccountIntoList(BillBean addBill, boolean isTransferAccount) {
		BillListUtils.insertBillIntoList(addBill, allBills);
		if(isTransferAccount) {
			BillListUtils.insertBillIntoList(addBill, transferBills);
		} else{
			BillListUtils.insertBillIntoList(addBill, normalBills);
		}
	}
	
	/**
	 * The flag must match the one used when the bill was added, or the sublist holding it keeps
	 * it.
	 */
	public void removeAccount(long billCreateTime, boolean isTransferAccount) {
		BillListUtils.removeBillFromList(billCreateTime, allBills);
		if(isTransferAccount) {
			BillListUtils.removeBillFromList(billCreateTime, transferBills);
		} else{
			BillListUtils.removeBillFromList(billCreateTime, normalBills);
		}
	}
	
	/**
	 * Every bill gets one shared timestamp; initBill is marked only if it is also in allBills.
	 * Returns the live list.
	 */
	public ArrayList<BillBean> delete() {
		long currentTime = System.currentTimeMillis();
		for(BillBean temp : allBills) {
			temp.hasDeleted = true;
			temp.lastModifyTime = currentTime;
		}
		return allBills;
	}
	
	/**
	 * Only bills whose accountName equals this account's name are totalled; initBill must be
	 * non-null for the opening amount.
	 */
	public AccountInfoBean getAccountInfo() {
		AccountInfoBean info = new AccountInfoBean(accountName, initBill.money);
		for(BillBean temp : normalBills) {
			if(accountName.equals(temp.accountName)) {
				info.addNormalAccount(temp);
			}
		}

		for(BillBean temp : transferBills) {
			if(accountName.equals(temp.accountName)) {
				info.addTransferAccount(temp);
			}
		}
		
		return info;
	}
}
