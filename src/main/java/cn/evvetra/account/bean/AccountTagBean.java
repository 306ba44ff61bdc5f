/*
 * Gathers the entries carrying one tag and summarizes them: addAccount accepts only entries whose
 * tag equals tagName, and statistics then totals their money and orders them by size.
 */
package cn.evvetra.account.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 *	本Bean用于，用于对带有某个标签的帐目进行一次简单的统计
 */
public class AccountTagBean {

	public String tagName;
	public long allMoney;
	public int percent;
	
	private ArrayList<AccountBean> accountList = null;
	
	public AccountTagBean(String tagName) {
		this.tagName = tagName;
		accountList = new ArrayList<AccountBean>();
	}
	
	public boolean addAccount(AccountBean account){
		if(tagName.equals(account.tag)){
			accountList.add(account);
			return true;
		}
		else return false;
	}
	
	public ArrayList<AccountBean> getAccountList(){
		return  accountList;
	}
	
	public void statistics(){
		allMoney = 0;
		for(AccountBean temp : accountList){
			allMoney += temp.money;
		}
		// The sign is dropped only after summing, so amounts -300 and -50 give 350.
		allMoney = Math.abs(allMoney);
		// Sorts the largest absolute amount first, so -300 comes before -50.
		Collections.sort(accountList, new Comparator<AccountBean>() {
			@Override
			public int compare(AccountBean lhs, AccountBean rhs) {
				long lhsMoney = Math.abs(lhs.money);
				long rhsMoney = Math.abs(rhs.money);
				if(lhsMoney > rhsMoney) {
					return -1;
				}
				else if(lhsMoney < rhsMoney) {
					return 1;
				}
				else {
					return 0;
				}
			}
		});
	}
}
