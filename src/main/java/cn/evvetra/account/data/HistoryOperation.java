/*
 * Loads every account entry from the database, computes statistics for all accounts together and
 * for each named account, and lets the caller choose one set as current. The constructor reads
 * display and period settings from Preference. loadAccountsData must run before
 * setAccountStatistics, selectAccounts or getSpecifyAccounts, because those read the statistics it
 * builds.
 */
package cn.evvetra.account.data;

import android.content.Context;

import cn.evvetra.account.bean.AccountBean;
import cn.evvetra.account.bean.AccountStatisticsBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class HistoryOperation {
	
	public Context context;
	
	public boolean showItemTime = true;
	
	public DecimalFormat decimalFormat = null;
	
	public String[] tagsArray = null;
	public String[] accountsNameArray = null;
	public AccountStatisticsBean[] accountsStatisticsList = null;
	public AccountStatisticsBean allAccountsStatistics = null;
	public AccountStatisticsBean currentAccountsStatistics = null;

	private int firstDayOfWeek, firstDayOfMonth;
	
	public HistoryOperation(Context context) {
		this.context = context;
		showItemTime = Preference.isShowItemTime(context);
		decimalFormat = Preference.getDecimalFormat(context);
		tagsArray = Preference.getTags(context, true);
		accountsNameArray = Preference.getAccounts(context);
		firstDayOfWeek = Preference.getFirstDayOfWeek(context);
		firstDayOfMonth = Preference.getFirstDayOfMonth(context);
	}
	
	public void loadAccountsData(){
		// 获得帐目数据
		ArrayList<AccountBean> allAccountList  = DBOperation.getAllAccountBean(context);
		// One slot per account name, in the same order as accountsNameArray.
		accountsStatisticsList = new AccountStatisticsBean[accountsNameArray.length];
		//	对 所有帐户数据进行统计
		allAccountsStatistics = new AccountStatisticsBean(allAccountList);
		// The all-accounts statistics must exist before the loop, because selectAccounts filters
		// their accountList.
		allAccountsStatistics.statistics(firstDayOfWeek, firstDayOfMonth);
		//	对 不同帐户的 原始帐目数据进行分类、初裎统计
		for(int i = 0; i < accountsNameArray.length; i++){
			accountsStatisticsList[i] = new AccountStatisticsBean(selectAccounts(i));
			accountsStatisticsList[i].statistics(firstDayOfWeek, firstDayOfMonth);
		}
	}
	
	public void setAccountStatistics(int position){
		// Position 0 means all accounts, and positions 1 to n map to index position-1, so position
		// 2 selects accountsStatisticsList[1]. Any other value falls back to all accounts.
		if(--position < 0 || position >= accountsStatisticsList.length){
			currentAccountsStatistics = allAccountsStatistics;
		}
		else {
			currentAccountsStatistics = accountsStatisticsList[position];
		}
	}
	
	public ArrayList<AccountBean> selectAccounts(int position) {
		String filterAccount = accountsNameArray[position];
		ArrayList<AccountBean> accountList = new ArrayList<AccountBean>();
        Iterator<AccountBean> iterator = allAccountsStatistics.accountList.iterator();
        while(iterator.hasNext()){
            AccountBean temp = iterator.next();
            if(filterAccount.equals(temp.accountName)){
                accountList.add(temp);
            }
        }
		return accountList;
	}
	
	public ArrayList<AccountBean> getSpecifyAccounts(long startTime, long endTime){
		ArrayList<AccountBean> accountList = new ArrayList<AccountBean>();
		ArrayList<AccountBean> allAccounts = allAccountsStatistics.accountList;
		for(AccountBean account : allAccounts){
			// Entries at or after endTime are skipped, and the first entry before startTime ends
			// the scan, which relies on newest-first order. The result runs from startTime
			// inclusive to endTime exclusive.
			if(account.accountTime < endTime){
				if(account.accountTime >= startTime){
					accountList.add(account);
				}
				else {
					break;
				}
			}
		}
		return accountList;
	}
	
	public void recycle(){
		
	}
	
}
