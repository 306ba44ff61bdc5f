/*
 * Groups bills into one time range and keeps running totals for them. A constructor records the
 * week and month start offsets. It then calls init, which turns the range type into startTime and
 * endTime by moving the shared calendar to a range edge. addAccount filters single bills into that
 * range and updates the income, outlay and transfer counts and sums. addAccountCollectionts merges
 * a whole smaller collection whose range fits inside this one. The balance and the item count are
 * read back from those totals.
 */
package cn.evvetra.account.bean;

import cn.evvetra.account.util.ConfigData;
import cn.evvetra.util.tools.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;

//账单集合
public class BillsCollectionBean {

	/**
	 * Range kinds picked in init; any value outside 0 to 3 falls to the default branch and spans
	 * all time, like TYPE_ALL.
	 */
	public final static int TYPE_DAY = 0; //构建类型为日
	public final static int TYPE_WEEK = 1; //构建类型为周
	public final static int TYPE_MONTH = 2; //构建类型为月
	public final static int TYPE_YEAR = 3; //构建类型为年
	public final static int TYPE_ALL = 4; //构建类型为所有
	
	/**
	 * Both offsets have 1 added before use, so 0 means Calendar day 1 for weeks and the 1st for
	 * months; TYPE_YEAR also uses firstDayOfMonth for its January start day.
	 */
	private int firstDayOfWeek; //每周的开始
	private int firstDayOfMonth; //每月的开始
	
	
	/**
	 * Sums are kept positive: addAccount subtracts negative amounts into the outlay and
	 * transfer-out totals.
	 */
	public long allIncome = 0; //总获得金额(正)
	public long allOutlay = 0; //总支出金额(正)
	public int incomeNum = 0; //获得次数(正)
	public int outlayNum = 0; //支出次数(正)
	public long allTransferIn = 0; //总转入金额(正)
	public long allTransferOut = 0; //总转出金额(正)
	public int transferInNum = 0; //转入次数(正)
	public int transferOutNum = 0; //转出次数(正)
	public long previousBalance = 0; //以前的余额
	
	/**
	 * Together the two bounds form a half-open range, startTime <= time < endTime.
	 */
	public long startTime; //开始时间
	public long endTime; //结束时间
	/**
	 * init moves this calendar to a range edge as a side effect, so afterwards it no longer holds
	 * the time it was built with.
	 */
	public Calendar calendar = null; 

	
	
	/**
	 * Replaced by a fresh empty list on each init call.
	 */
	public ArrayList<BillBean> allBills = null;
	
	/**
	 * @param type 集合类型
	 * @param firstDayOfWeek 一周中第一天
	 * @param firstDayOfMonth 一月中第一天
	 */
	public BillsCollectionBean(int type, int firstDayOfWeek, int firstDayOfMonth) {
		// Without a time argument, the range is built around the current moment.
		calendar = Calendar.getInstance();
		this.firstDayOfWeek = firstDayOfWeek;
		this.firstDayOfMonth = firstDayOfMonth;
		init(type);
	}

	/**
	 * @param time 时间
	 * @param type 集合类型
	 * @param firstDayOfWeek 一周中第一天
	 * @param firstDayOfMonth 一月中第一天
	 */
	public BillsCollectionBean(long time, int type, int firstDayOfWeek, int firstDayOfMonth) {
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		this.firstDayOfWeek = firstDayOfWeek;
		this.firstDayOfMonth = firstDayOfMonth;
		init(type);
	}

	/**
	 * @param type 类型
	 */
	public void init(int type) {
		// Only the list is reset; totals from earlier adds stay if init is called again.
		allBills = new ArrayList<BillBean>();
		
		switch (type) {
		case TYPE_DAY:
			//构建单天账单
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			startTime = calendar.getTimeInMillis();
			endTime = startTime+86400000L; //一天的毫秒数
			break;
		// Weekday is compared with firstDayOfWeek+1: with firstDayOfWeek 1 (Calendar day 2) and a
		// Wednesday (4), the first branch runs from that week's day 2 at 00:00 for 7 days. A day 1
		// weekday takes the second branch, which ends where Calendar sets day 2 in the current
		// week and starts 7 days earlier.
		case TYPE_WEEK:
			//按周来分
			if(calendar.get(Calendar.DAY_OF_WEEK)>=firstDayOfWeek+1) {
				//星期不早于一周第一天,从一周第一天往后生成一周账单
				calendar.set(Calendar.DAY_OF_WEEK, firstDayOfWeek+1);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				startTime = calendar.getTimeInMillis();
				// 604800000 ms is 7 × 86400000.
				endTime = startTime+604800000L; //一周的毫秒数
			} else {
				//星期早于一周第一天,以一周第一天为结束往前生成一周账单
				calendar.set(Calendar.DAY_OF_WEEK, firstDayOfWeek+1);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				endTime = calendar.getTimeInMillis();
				startTime = endTime-604800000L;
			}
			break;
		// Same split by day of month: with firstDayOfMonth 0 every date is at least 1, so only the
		// first branch runs, from the 1st at 00:00 to the next 1st.
		case TYPE_MONTH:
			//按月来分
			if(calendar.get(Calendar.DATE)>=firstDayOfMonth+1) {
				//日期不早于一月的第一天,向后生成一月账单
				calendar.set(Calendar.DATE, firstDayOfMonth+1);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				startTime = calendar.getTimeInMillis();
				// MONTH is zero-based, so 11 is December, and the end rolls over to January of the
				// next year.
				if(calendar.get(Calendar.MONTH) >= 11) {
					//年份向前进一位
					calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)+1);
					calendar.set(Calendar.MONTH, 0);
				} else {
					//月份向前加一
					calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)+1);
				}
				endTime = calendar.getTimeInMillis();
			} else {				
				//日期早于一月第一天,向前生成一月账单
				calendar.set(Calendar.DATE, firstDayOfMonth+1);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				// Here the range ends on this month's start day and begins on that day one month
				// back; firstDayOfMonth 9 on the 5th gives the 10th of last month to the 10th of
				// this month.
				endTime = calendar.getTimeInMillis();
				if(calendar.get(Calendar.MONTH) <= 0) {
					//年份向后退一位
					calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-1);
					calendar.set(Calendar.MONTH, 11);
				} else {
					//月份向后退一个月
					calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)-1);
				}
				startTime = calendar.getTimeInMillis();
			}
			break;
		// With firstDayOfMonth 0 the year runs from 1 January 00:00 to the next 1 January; the
		// start day is shared with the month ranges.
		case TYPE_YEAR:
			//按年分日历,默认一月为第一个月
			// Before day firstDayOfMonth + 1 of January, the year still runs from the last one.
			if (calendar.get(Calendar.DAY_OF_YEAR) < firstDayOfMonth + 1) {
				calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
			}
			calendar.set(Calendar.MONTH, 0);
			calendar.set(Calendar.DATE, firstDayOfMonth+1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			startTime = calendar.getTimeInMillis();
			// The end is the start plus one calendar year.
			calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)+1);
			endTime = calendar.getTimeInMillis();
			break;
		case TYPE_ALL:
		default:
			//全分
			startTime = 0;
			// Used as the exclusive end, Long.MAX_VALUE lets every earlier bill time pass the
			// addAccount check.
			endTime = Long.MAX_VALUE;
			break;
		}
	}
	
	
	//如果该条账单在区间内,则加入
	public boolean addAccount(BillBean item) {
		boolean isThis;
		
		// A bill at exactly endTime belongs to the next range, not this one.
		if(startTime<=item.accountTime && item.accountTime<endTime) {
			allBills.add(item);
			isThis = true;
		} else {
			isThis = false;
		}
		
		if(isThis) {
			// The sign picks the side: positive money is income or transfer-in, while zero or
			// negative money is outlay or transfer-out. A zero adds a count with no amount; a
			// transfer of -500 raises transferOutNum by 1 and allTransferOut by 500.
			if(item.money>0) {
				if(ConfigData.TAG_TRANSFER.equals(item.tag)) {
					transferInNum++;
					allTransferIn+=item.money;
				} else {
					incomeNum++;
					allIncome+=item.money;	
				}
			} else {
				if(ConfigData.TAG_TRANSFER.equals(item.tag)) {
					transferOutNum++;
					allTransferOut-=item.money;
				} else {
					outlayNum++;
					allOutlay-=item.money;	
				}			
			}
		}
		
		return isThis;
	}
	
	//如果该账单集合在区间内
	public boolean addAccountCollectionts(BillsCollectionBean collections) {
		boolean isThis;
		
		// Accepts a collection only when its whole range lies inside this one, with both ends
		// inclusive; its bill references are appended and its counts and sums are added field by
		// field.
		if(startTime<=collections.startTime && collections.endTime<=endTime) {
			allBills.addAll(collections.allBills);
			isThis = true;
		} else {
			isThis = false;
		}
		
		if(isThis) {
			incomeNum+=collections.incomeNum;
			allIncome+=collections.allIncome;
			outlayNum+=collections.outlayNum;
			allOutlay+=collections.allOutlay;
			transferInNum+=collections.transferInNum;
			allTransferIn+=collections.allTransferIn;
			transferOutNum+=collections.transferOutNum;
			allTransferOut+=collections.allTransferOut;
		}
		
		return isThis;
	}
	
	public long getCurrentBalance() {
		// Totals are positive, so outflows are subtracted: income 1000, outlay 300, transfers in
		// 200 and out 100 give 800.
		return allIncome-allOutlay+allTransferIn-allTransferOut;
	}
	
	//得到项目数量
	public long getItemNum() {
		// The int sum is widened to long on return.
		return incomeNum+outlayNum+transferInNum+transferOutNum;
	}
	
	/**
	 * 获得集合开始时间的月份
	 * @return 月份字符串
	 */
	public String getMonth() {
		return TimeUtil.getOnlyMonthString(startTime, false);
	}
	
	/**
	 * 获得集合开始时间的月份(短格式)
	 * @return 月份字符串
	 */
	public String getShotMonth() {
		return TimeUtil.getOnlyMonthString(startTime, true);
	}
	
}
