/*
 * Collects bills sharing one tag; statistics then totals their amounts and sorts them by size.
 * percent is not set here.
 */
package cn.evvetra.account.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BillTagBean {
	
	public String tagName;
	public long allMoney;
	private ArrayList<BillBean> bills = null;
	public int percent;

	public BillTagBean(String tag) {
		this.tagName = tag;
		bills = new ArrayList<BillBean>();
	}
	
	/**
	 * Accepts only an exact tag match; false means the bill was not added.
	 */
	public boolean addBill(BillBean bill) {
		boolean result = false;
		if(this.tagName.equals(bill.tag)) {
			bills.add(bill);
			result = true;
		}
		return result;
	}
	
	public ArrayList<BillBean> getBillList() {
		return bills;
	}
	
	/**
	 * Signed amounts are summed before taking the magnitude, so +300 and -500 give 200. The sort
	 * is stable, so equal magnitudes keep their order.
	 */
	public void statistics() {
		allMoney = 0;
		for(BillBean temp : bills) {
			allMoney += temp.money;
		}

		allMoney = Math.abs(allMoney);

		//按金额绝对值从大到小排序
		Collections.sort(bills, new Comparator<BillBean>() {
			@Override
			public int compare(BillBean lhs, BillBean rhs) {
				long lhsMoney = Math.abs(lhs.money);
				long rhsMoney = Math.abs(rhs.money);
				return lhsMoney > rhsMoney ? -1 : (lhsMoney < rhsMoney ? 1 : 0);
			}
		});
	}
}
