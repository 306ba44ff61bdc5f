/*
 * Collects the entries that fall inside one time window and keeps counts and totals for income,
 * outlay, transfer in and transfer out. A constructor fixes the window from now or from a given
 * time, and init turns the period type into a half-open range [startTime, endTime) by moving the
 * shared calendar. addAccount files single entries, and addAccountCollents folds in a smaller
 * collection whose range lies inside this one.
 */
package cn.evvetra.account.bean;

import java.util.ArrayList;
import java.util.Calendar;

public class AccountCollectionsBean {

	public static final int TYPE_DAY = 0;
	public static final int TYPE_WEEK = 1;
	public static final int TYPE_MONTH = 2;
	public static final int TYPE_YEAR = 3;
	public static final int TYPE_ALL = 4;

	/**
	 * Outlay and transfer-out totals stay positive because addAccount subtracts the negative
	 * amounts.
	 */
	public long allIncome = 0, allOutlay = 0, allTransferIn = 0,
			allTransferOut = 0; // 所有收入和支出
	public int incomeNum = 0, outlayNum = 0, transferInNum = 0,
			transferOutNum = 0; // 收入，支出，转入和转出次数
	public long startTime, endTime; // 统计开始和结束时间
	public Calendar calendar = null;
	public ArrayList<AccountBean> allAccount = null;
	/**
	 * Zero-based offsets that init raises by 1, so 0 means Calendar's weekday 1 (Sunday) and the
	 * first day of a month.
	 */
	private int firstDayOfWeek = 0, firstDayOfMonth = 0;

	public AccountCollectionsBean(int type, int firstDayOfWeek,
			int firstDayOfMonth) { // 现实统计

		calendar = Calendar.getInstance();
		this.firstDayOfWeek = firstDayOfWeek;
		this.firstDayOfMonth = firstDayOfMonth;
		init(type);
	}

	public AccountCollectionsBean(long time, int type, int firstDayOfWeek,
			int firstDayOfMonth) { // 实例化Bean
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		this.firstDayOfWeek = firstDayOfWeek;
		this.firstDayOfMonth = firstDayOfMonth;
		init(type);
	}

	/**
	 * Reads and moves calendar in place, so a second call starts from the date the last call left
	 * behind, not the original time.
	 */
	public void init(int type) {

		allAccount = new ArrayList<AccountBean>();
		switch (type) {
		case TYPE_DAY: // 天
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			startTime = calendar.getTimeInMillis();
			endTime = startTime + 1000 * 60 * 60 * 24;
			break;
		case TYPE_WEEK: // 周
			// If today is on or after the start weekday, the week begins there; otherwise the
			// weekday reached by the set becomes the end and the week runs seven days back from
			// it.
			if (calendar.get(Calendar.DAY_OF_WEEK) >= (firstDayOfWeek + 1)) {
				calendar.set(Calendar.DAY_OF_WEEK, firstDayOfWeek + 1);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				startTime = calendar.getTimeInMillis();
				// 1000 * 60 * 60 * 24 * 7 is 604,800,000, which still fits in an int before it is
				// added to the long.
				endTime = startTime + 1000 * 60 * 60 * 24 * 7;
			} else {
				calendar.set(Calendar.DAY_OF_WEEK, firstDayOfWeek + 1);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				endTime = calendar.getTimeInMillis();
				startTime = endTime - 1000 * 60 * 60 * 24 * 7;
			}
			break;
		case TYPE_MONTH: // 月
			// With firstDayOfMonth 9, the 15th of March gives 10 March to 10 April, and the 5th
			// gives 10 February to 10 March.
			if (calendar.get(Calendar.DAY_OF_MONTH) >= (firstDayOfMonth + 1)) {
				calendar.set(Calendar.DAY_OF_MONTH, firstDayOfMonth + 1);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				startTime = calendar.getTimeInMillis();
				// Month 11 is December, so the end rolls to January of the next year; the else
				// branch mirrors this by stepping from January back to December.
				if (calendar.get(Calendar.MONTH) >= 11) {
					calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
					calendar.set(Calendar.MONTH, 0);
				} else {
					calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
				}
				endTime = calendar.getTimeInMillis();
			} else {
				calendar.set(Calendar.DAY_OF_MONTH, firstDayOfMonth + 1);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				endTime = calendar.getTimeInMillis();
				if (calendar.get(Calendar.MONTH) <= 0) {
					calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
					calendar.set(Calendar.MONTH, 11);
				} else {
					calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
				}
				startTime = calendar.getTimeInMillis();
			}
			break;
		case TYPE_YEAR: // 年
			// Before day firstDayOfMonth + 1 of January, the year still runs from the last one.
			if (calendar.get(Calendar.DAY_OF_YEAR) < firstDayOfMonth + 1) {
				calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
			}
			calendar.set(Calendar.MONTH, 0);
			calendar.set(Calendar.DAY_OF_MONTH, firstDayOfMonth + 1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			startTime = calendar.getTimeInMillis();
			calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
			endTime = calendar.getTimeInMillis();
			break;
		// TYPE_ALL and any unknown type cover every time from 0 up to Long.MAX_VALUE.
		default: // 所有
			startTime = 0;
			endTime = Long.MAX_VALUE;
			break;
		}
	}

	/**
	 * Entries outside the range are neither stored nor counted, and the call returns false. Zero
	 * or negative amounts count as outlay or transfer out, so a normal entry of -1500 adds 1 to
	 * outlayNum and 1500 to allOutlay.
	 */
	public boolean addAccount(AccountBean account) { // 上一级，下一级都使用该方法
		boolean isThis = true;
		if (startTime <= account.getAccountTime()
				&& account.getAccountTime() < endTime) {
			allAccount.add(account);
		} else {
			isThis = false;
		}
		if (isThis) {
			if (account.getMoney() > 0) {
				if (account.getAccountType() == AccountBean.TYPE_TRANSFER) {
					transferInNum++;
					allTransferIn += account.getMoney();
				} else {
					incomeNum++;
					allIncome += account.getMoney();
				}
			} else {
				if (account.getAccountType() == AccountBean.TYPE_TRANSFER) {
					transferOutNum++;
					allTransferOut -= account.getMoney();
				} else {
					outlayNum++;
					allOutlay -= account.getMoney();
				}
			}
		}
		return isThis;
	}

	/**
	 * Accepts only a collection whose whole range lies inside this one, then adds its entries,
	 * counts and totals as they are without checking each entry again.
	 */
	public boolean addAccountCollents(AccountCollectionsBean tempCollections) {
		boolean isThis = true;
		if ( startTime <= tempCollections.startTime && tempCollections.endTime <= endTime) {
			allAccount.addAll(tempCollections.allAccount);
		} else {
			isThis = false;
		}
		if (isThis) {
			incomeNum += tempCollections.incomeNum;
			allIncome += tempCollections.allIncome;
			outlayNum += tempCollections.outlayNum;
			allOutlay += tempCollections.allOutlay;
			transferInNum += tempCollections.transferInNum;
			allTransferIn += tempCollections.allTransferIn;
			transferOutNum += tempCollections.transferOutNum;
			allTransferOut += tempCollections.allTransferOut;
		}
		return isThis;
	}
}
