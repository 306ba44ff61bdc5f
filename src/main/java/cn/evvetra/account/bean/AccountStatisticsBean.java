/*
 * Groups a newest-first list of account entries into consecutive month collections with per-month
 * balances, then builds day, week, month, year and all-time collections and balances for the
 * current period and the one before it. statistics runs classifiedByMonth before doGeneral, and
 * that order is required: doGeneral builds its month, year and all-time figures from
 * monthlyAccountList, which only classifiedByMonth fills. All results are left in public fields
 * for callers to read.
 */
package cn.evvetra.account.bean;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *	此类为一个数据bean，用于对帐目数据进行一些基本统计
 */
public class AccountStatisticsBean {

	//	按月分类帐目与月度结餘情況
	public ArrayList<AccountCollectionsBean> monthlyAccountList = null;
	/**
	 * Parallel to monthlyAccountList: entry i is the balance of month collection i, newest month
	 * first.
	 */
	public ArrayList<BalanceBean> monthlyBalanceList = null;
	
	//	今天、昨日、本周、上周、本月、上月、今年、去年、全部 的 帐目统计情况
	public BalanceBean todayBalance = null, yesterdayBalance = null, 
			thisWeekBalance = null, lastWeekBalance = null, 
			thisMonthBalance = null, lastMonthBalance = null, 
			thisYearBalance = null, lastYearBalance = null, 
			allBalance = null;

	//	今天、昨日、本周、上周、本月、上月、今年、去年、全部 的 帐目集合
	public AccountCollectionsBean todayAccounts = null, yesterdayAccounts = null,
			thisWeekAccounts = null, lastWeekAccounts = null,
			thisMonthAccounts = null, lastMonthAccounts = null,
			thisYearAccounts = null, lastYearAccounts = null,
			allAccounts = null;
	
	/**
	 * Must be ordered newest first, because both the monthly grouping and the early break in
	 * doGeneral depend on that order.
	 */
	public ArrayList<AccountBean> accountList;

	public AccountStatisticsBean(ArrayList<AccountBean> accountList) {
		this.accountList = accountList;
	}

	public void statistics(int firstDayOfWeek, int firstDayOfMonth){
		classifiedByMonth(firstDayOfWeek, firstDayOfMonth);
		doGeneral(firstDayOfWeek, firstDayOfMonth);
	}
	
	/**
	 * Walks the list once while keeping a current month. When the current month rejects an
	 * account, the loop steps back one month at a time until some month accepts it, so months with
	 * no entries still get an empty collection. For example, entries in May and then February give
	 * May, April, March and February. An empty list leaves both lists empty.
	 */
	public void classifiedByMonth(int firstDayOfWeek, int firstDayOfMonth) {
		monthlyAccountList = new ArrayList<AccountCollectionsBean>();
		monthlyBalanceList = new ArrayList<BalanceBean>();
		if(accountList.size() > 0){
            Iterator<AccountBean> iterator1 = accountList.iterator();
            AccountCollectionsBean tempMonthAccount = new AccountCollectionsBean(accountList.get(0).accountTime, AccountCollectionsBean.TYPE_MONTH, firstDayOfWeek, firstDayOfMonth);
            monthlyAccountList.add(tempMonthAccount);
            while (iterator1.hasNext()) {
                AccountBean tempAccount = iterator1.next();
                while (!tempMonthAccount.addAccount(tempAccount)) {
                    // One second before the current month's start lands in the previous month.
                    tempMonthAccount = new AccountCollectionsBean(tempMonthAccount.startTime - 1000L, AccountCollectionsBean.TYPE_MONTH, firstDayOfWeek, firstDayOfMonth);
                    monthlyAccountList.add(tempMonthAccount);
                }
            }
            Iterator<AccountCollectionsBean> iterator2 = monthlyAccountList.iterator();
            while(iterator2.hasNext()){
                AccountCollectionsBean tempMonthAccount1 = iterator2.next();
                BalanceBean tempMonthlyBalance = new BalanceBean();
                tempMonthlyBalance.initFromAccountCollections(tempMonthAccount1);
                monthlyBalanceList.add(tempMonthlyBalance);
            }
			// Sums from the oldest month at the end of the list up to the newest. Each
			// previousBalance is therefore that month's currentBalance plus those of all older
			// months: balances 50, -30, 100 (newest to oldest) give 120, 70, 100.
			double allBalance = 0;
            for (int i = monthlyBalanceList.size() - 1; i >= 0; i--) {
                allBalance += monthlyBalanceList.get(i).currentBalance;
                monthlyBalanceList.get(i).previousBalance = allBalance;
            }
		}
	}

	/**
	 * Each call replaces all nine balances and collections. With an empty list the balances keep
	 * their zero defaults.
	 */
	public void doGeneral(int firstDayOfWeek, int firstDayOfMonth) {
		todayBalance = new BalanceBean();
		yesterdayBalance = new BalanceBean();
		thisWeekBalance = new BalanceBean();
		lastWeekBalance = new BalanceBean();
		thisMonthBalance = new BalanceBean();
		lastMonthBalance = new BalanceBean();
		thisYearBalance = new BalanceBean();
		lastYearBalance = new BalanceBean();
		allBalance = new BalanceBean();
		
		todayAccounts = new AccountCollectionsBean(AccountCollectionsBean.TYPE_DAY, firstDayOfWeek, firstDayOfMonth);
		// Each earlier period is built from one second before the start of the matching current
		// period.
		yesterdayAccounts = new AccountCollectionsBean(todayAccounts.startTime - 1000L, AccountCollectionsBean.TYPE_DAY, firstDayOfWeek, firstDayOfMonth);
		thisWeekAccounts = new AccountCollectionsBean(AccountCollectionsBean.TYPE_WEEK, firstDayOfWeek, firstDayOfMonth);
		lastWeekAccounts = new AccountCollectionsBean(thisWeekAccounts.startTime - 1000L, AccountCollectionsBean.TYPE_WEEK, firstDayOfWeek, firstDayOfMonth);
		thisMonthAccounts = new AccountCollectionsBean(AccountCollectionsBean.TYPE_MONTH, firstDayOfWeek, firstDayOfMonth); 
		lastMonthAccounts = new AccountCollectionsBean(thisMonthAccounts.startTime - 1000L, AccountCollectionsBean.TYPE_MONTH, firstDayOfWeek, firstDayOfMonth); 
		thisYearAccounts = new AccountCollectionsBean(AccountCollectionsBean.TYPE_YEAR, firstDayOfWeek, firstDayOfMonth);  
		lastYearAccounts = new AccountCollectionsBean(thisYearAccounts.startTime - 1000L, AccountCollectionsBean.TYPE_YEAR, firstDayOfWeek, firstDayOfMonth);
		allAccounts = new AccountCollectionsBean(AccountCollectionsBean.TYPE_ALL, firstDayOfWeek, firstDayOfMonth);
		
		if(accountList.size() > 0) {
            Iterator<AccountBean> iterator1 = accountList.iterator();

            while (iterator1.hasNext()) {
                AccountBean tempAccount = iterator1.next();
                // Entries older than last week's start fit no day or week period. With
                // newest-first order, every later entry is older too, so the scan can stop here.
                if (tempAccount.accountTime < lastWeekAccounts.startTime) {
                    break;
                }
                // Entries from yesterday's start on are offered to both day collections, and every
                // entry before the break is offered to both week collections. The boolean results
                // are ignored, so addAccount decides what each collection keeps.
                if (tempAccount.accountTime >= yesterdayAccounts.startTime) {
                    todayAccounts.addAccount(tempAccount);
                    yesterdayAccounts.addAccount(tempAccount);
                }
                thisWeekAccounts.addAccount(tempAccount);
                lastWeekAccounts.addAccount(tempAccount);
            }

            // Month, year and all-time figures are merged from whole month collections, not single
            // entries. If classifiedByMonth has not run, monthlyAccountList is null and this
            // throws NullPointerException.
            Iterator<AccountCollectionsBean> iterator2 = monthlyAccountList.iterator();
            while(iterator2.hasNext()){
                AccountCollectionsBean tempCollections = iterator2.next();
                thisMonthAccounts.addAccountCollents(tempCollections);
                lastMonthAccounts.addAccountCollents(tempCollections);
                thisYearAccounts.addAccountCollents(tempCollections);
                lastYearAccounts.addAccountCollents(tempCollections);
                allAccounts.addAccountCollents(tempCollections);
            }

            todayBalance.initFromAccountCollections(todayAccounts);
            yesterdayBalance.initFromAccountCollections(yesterdayAccounts);
            thisWeekBalance.initFromAccountCollections(thisWeekAccounts);
            lastWeekBalance.initFromAccountCollections(lastWeekAccounts);
            thisMonthBalance.initFromAccountCollections(thisMonthAccounts);
            lastMonthBalance.initFromAccountCollections(lastMonthAccounts);
            thisYearBalance.initFromAccountCollections(thisYearAccounts);
            lastYearBalance.initFromAccountCollections(lastYearAccounts);
            allBalance.initFromAccountCollections(allAccounts);
        }
	}
	
}
