/*
 * Running totals for one account or a group: opening amount, plus income, outlay and transfers in
 * and out kept as magnitudes. Signed bill amounts are split by sign, and addAccountInfo adds
 * another set of totals without its bill lists.
 */
package cn.evvetra.account.bean;

import java.util.ArrayList;

public class AccountInfoBean {
	
	public String accountName;  //账户名称
	public long accountInit;    //初始金额
	public long income;         //收入
	public long outlay;         //支出
	public long transferIn;     //转入
	public long transferOut;    //转出
	public ArrayList<BillBean> normalBills; //普通账户记录(income, outlay)
	public ArrayList<BillBean> transferBills; //转账记录(transferIn, transferOut)
	
	public AccountInfoBean(String accountName, long money) {
		super();
		this.accountName = accountName;
		accountInit = money;
		this.normalBills = new ArrayList<BillBean>();
		this.transferBills = new ArrayList<BillBean>();
	}
	
	/**
	 * Positive amounts add to income; others add their magnitude to outlay, so -500 raises outlay
	 * by 500 and zero changes nothing.
	 */
	public void addNormalAccount(BillBean account) {
		normalBills.add(account);
		if(account.money > 0) {
			income += account.money;
		} else {
			outlay -= account.money;
		}
	}
	
	public void addTransferAccount(BillBean account) {
		transferBills.add(account);
		if(account.money > 0) {
			transferIn += account.money;
		} else {
			transferOut -= account.money;
		}
	}
	
	public void addAccountInfo(AccountInfoBean info) {
		accountInit += info.accountInit;
		income += info.income;
		outlay += info.outlay;
		transferIn += info.transferIn;
		transferOut += info.transferOut;
	}
}
