/*
 * Builds period summaries of one account's bills, lazily on first use of each getter: a monthly
 * list, newest month first, and a fixed list of general periods. Both calculations assume bills is
 * ordered by accountTime from newest to oldest, since one stops early and the other only steps
 * backward in time. Month, year and all-time totals in the general list are summed from the
 * monthly list, which is built first when missing.
 */
package cn.evvetra.account.bean;

import java.util.ArrayList;

public class AccountCollectionBean{
	
	public String accountName;
	/**
	 * null means not yet calculated; the public caculate methods rebuild unconditionally.
	 */
	private ArrayList<BillsCollectionBean> monthlyBillsCollections = null;
	private ArrayList<BillsCollectionBean> generalBillsCollections = null;
	/**
	 * Holds the caller's list reference, so later changes to that list show only after a
	 * recalculation.
	 */
	private ArrayList<BillBean> bills;
	
	private int firstDayOfWeek;
	private int firstDayOfMonth;
	
	public AccountCollectionBean(String accountName, int firstDayOfWeek, int firstDayOfMonth, ArrayList<BillBean> bills) {
		super();
		this.accountName = accountName;
		this.firstDayOfWeek = firstDayOfWeek;
		this.firstDayOfMonth = firstDayOfMonth;
		this.bills = bills;
	}
	
	public ArrayList<BillsCollectionBean> getMonthlyBillsCollection() {
		if(monthlyBillsCollections == null) {
			caculateForMonthlyCollections();
		}
		return monthlyBillsCollections;
	}
	
	public ArrayList<BillsCollectionBean> getGeneralBillsCollection() {
		if(generalBillsCollections == null) {
			caculateForGeneralCollections();
		}
		return generalBillsCollections;
	}
	
	public void caculateForGeneralCollections() {
		generalBillsCollections = new ArrayList<BillsCollectionBean>();
		
		//这两个都是Day
		BillsCollectionBean todayBillsCollection = new BillsCollectionBean(
				BillsCollectionBean.TYPE_DAY, firstDayOfWeek, firstDayOfMonth);
		generalBillsCollections.add(todayBillsCollection);
		// A moment one second before the current period's start lies in the previous period; e.g.
		// if today starts at 00:00:00, yesterday is built from 23:59:59 of the day before. The
		// same step builds last week, month and year.
		BillsCollectionBean yesterdayBillsCollection = new BillsCollectionBean(
				todayBillsCollection.startTime - 1000,
				BillsCollectionBean.TYPE_DAY,
				firstDayOfWeek,
				firstDayOfMonth);
		generalBillsCollections.add(yesterdayBillsCollection);
		
		//这两个都是Week
		BillsCollectionBean thisWeekBillsCollection = new BillsCollectionBean(
				BillsCollectionBean.TYPE_WEEK, firstDayOfWeek, firstDayOfMonth);
		generalBillsCollections.add(thisWeekBillsCollection);
		BillsCollectionBean lastWeekBillsCollection = new BillsCollectionBean(
				thisWeekBillsCollection.startTime - 1000,
				BillsCollectionBean.TYPE_WEEK,
				firstDayOfWeek,
				firstDayOfMonth);
		generalBillsCollections.add(lastWeekBillsCollection);
		
		//这两个都是Month
		BillsCollectionBean thisMonthBillsCollection = new BillsCollectionBean(
				BillsCollectionBean.TYPE_MONTH, firstDayOfWeek, firstDayOfMonth);
		generalBillsCollections.add(thisMonthBillsCollection);
		BillsCollectionBean lastMonthBillsCollection = new BillsCollectionBean(
				thisMonthBillsCollection.startTime - 1000,
				BillsCollectionBean.TYPE_MONTH,
				firstDayOfWeek,
				firstDayOfMonth);
		generalBillsCollections.add(lastMonthBillsCollection);
		
		//这两个都是Year
		BillsCollectionBean thisYearBillsCollection = new BillsCollectionBean(
				BillsCollectionBean.TYPE_YEAR, firstDayOfWeek, firstDayOfMonth);
		generalBillsCollections.add(thisYearBillsCollection);
		BillsCollectionBean lastYearBillsCollection = new BillsCollectionBean(
				thisYearBillsCollection.startTime - 1000,
				BillsCollectionBean.TYPE_YEAR,
				firstDayOfWeek,
				firstDayOfMonth);
		generalBillsCollections.add(lastYearBillsCollection);
		
		// The list ends with these nine entries in fixed order: today, yesterday, this week, last
		// week, this month, last month, this year, last year, all.
		BillsCollectionBean allBillsCollection = new BillsCollectionBean(
				BillsCollectionBean.TYPE_ALL, firstDayOfWeek, firstDayOfMonth);
		generalBillsCollections.add(allBillsCollection);
		
		//统计今天、昨天、这周、上周的花销
		for(BillBean temp : bills) {
			// In newest-first order, once a bill is older than last week's start, it and every
			// bill after it are outside all four day and week periods.
			if(temp.accountTime < lastWeekBillsCollection.startTime) {
				break;
			}

			// Each bill is offered to both collections of a pair, relying on addAccount to keep
			// only bills within its own period.
			if(temp.accountTime >= yesterdayBillsCollection.startTime) {
				todayBillsCollection.addAccount(temp);
				yesterdayBillsCollection.addAccount(temp);
			}

			thisWeekBillsCollection.addAccount(temp);
			lastWeekBillsCollection.addAccount(temp);
		}

		//月、年和全部的统计由每月的统计汇总
		if(monthlyBillsCollections == null) {
			caculateForMonthlyCollections();
		}

		// Longer periods are filled by combining per-month totals rather than rescanning the
		// bills.
		for(BillsCollectionBean temp : monthlyBillsCollections) {
			thisMonthBillsCollection.addAccountCollectionts(temp);
			lastMonthBillsCollection.addAccountCollectionts(temp);
			thisYearBillsCollection.addAccountCollectionts(temp);
			lastYearBillsCollection.addAccountCollectionts(temp);
			allBillsCollection.addAccountCollectionts(temp);
		}
	}
	
	public void caculateForMonthlyCollections() {
		
		monthlyBillsCollections = new ArrayList<BillsCollectionBean>();
		
		if(bills.size() > 0) {
			// The first, newest bill fixes the starting month; an empty bill list leaves an empty
			// result.
			BillsCollectionBean tempMonthAccount = new BillsCollectionBean(bills.get(0).accountTime,
					BillsCollectionBean.TYPE_MONTH,
					firstDayOfWeek,
					firstDayOfMonth);
			monthlyBillsCollections.add(tempMonthAccount);
			
			for(BillBean temp : bills) {
				// While a bill does not fit the current month, step to the month before and add it
				// even if it stays empty; e.g. bills in March then January produce March, an empty
				// February, then January.
				while(!tempMonthAccount.addAccount(temp)) {
					tempMonthAccount = new BillsCollectionBean(tempMonthAccount.startTime - 1000,
							BillsCollectionBean.TYPE_MONTH,
							firstDayOfWeek,
							firstDayOfMonth);
					monthlyBillsCollections.add(tempMonthAccount);
				}
			}
			
			//计算每个月的累计余额
			long allBalance = 0;
			// Runs from the oldest month to the newest, so previousBalance is the running total
			// through that month, including its own balance; monthly balances 100, -30, 50 from
			// oldest give 100, 70, 120.
			for(int i = monthlyBillsCollections.size() - 1; i >= 0; i --) {
				allBalance += monthlyBillsCollections.get(i).getCurrentBalance();
				monthlyBillsCollections.get(i).previousBalance = allBalance;
			}
		}
	}
}
