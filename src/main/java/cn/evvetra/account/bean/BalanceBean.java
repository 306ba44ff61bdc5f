/*
 * Holds one period's income, outlay, transfer and balance totals plus its entry counts.
 * initFromAccountCollections copies these from an AccountCollectionsBean, and the month getters
 * derive their results from that collection's start time.
 */
package cn.evvetra.account.bean;

import cn.evvetra.account.util.MoneyMathUtils;
import cn.evvetra.util.tools.TimeUtil;

/**
 *	本Bean是每个Item的数据属性：包括 一段时间（周、月、全部时间等）之内的收入、支出、转账统计，以及（平衡）结余统计等。
 */
public class BalanceBean {
	/**
	 * Start time of the source collection. It is 0 until initFromAccountCollections runs.
	 */
	private long accountTime;
	
	public double allIncome = 0, allOutlay = 0, allTransferIn = 0, allTransferOut = 0, currentBalance = 0;
	public int itemNum;
	public int incomeNum = 0, outlayNum = 0, transferInNum = 0, transferOutNum = 0; 
	/**
	 * Not set by initFromAccountCollections. AccountStatisticsBean.classifiedByMonth sets it to a
	 * running total; otherwise it stays 0.
	 */
	public double previousBalance = 0;
	
	public BalanceBean(){}
	
	public long getMonthStartTime(){
		return TimeUtil.getMonthStartTime(accountTime);
	}
	
	public long getMonthEndTime(){
		return TimeUtil.getMonthEndTime(accountTime);
	}
	
	public String getMonth(){
		return TimeUtil.getMonth(accountTime);
	}
	
	public String getShotMonth() {
		return TimeUtil.getShotMonth(accountTime);
	}
	
	public void initFromAccountCollections(AccountCollectionsBean accountCollections){
		accountTime = accountCollections.startTime;
		// Net change for the period: income 500 plus transfers in 100, minus outlay 200 and
		// transfers out 50, gives 350 before getMoneyDouble.
		currentBalance = MoneyMathUtils.getMoneyDouble(accountCollections.allIncome + accountCollections.allTransferIn - accountCollections.allOutlay - accountCollections.allTransferOut);
		allIncome = MoneyMathUtils.getMoneyDouble(accountCollections.allIncome);
		allOutlay = MoneyMathUtils.getMoneyDouble(accountCollections.allOutlay);
		allTransferIn = MoneyMathUtils.getMoneyDouble(accountCollections.allTransferIn);
		allTransferOut = MoneyMathUtils.getMoneyDouble(accountCollections.allTransferOut);
		incomeNum = accountCollections.incomeNum;
		outlayNum = accountCollections.outlayNum;
		transferInNum = accountCollections.transferInNum;
		transferOutNum = accountCollections.transferOutNum;
		itemNum = incomeNum + outlayNum + transferInNum + transferOutNum;
	}
}
