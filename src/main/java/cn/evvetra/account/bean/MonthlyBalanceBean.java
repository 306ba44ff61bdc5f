/*
 * Holds one month's income, outlay, transfer and balance totals, anchored by accountTime.
 */
package cn.evvetra.account.bean;

import cn.evvetra.util.tools.TimeUtil;

public class MonthlyBalanceBean {

    public long accountTime;

    public String showDate;

    // 收入总计
    public float allIncome = 0;

    // 支出总计
    public float allOutlay = 0;

    // 转入总计
    public float allTransferIn = 0;

    // 转出总计
    public float allTransferOut = 0;

    // 结余
    public float balance = 0;

    /**
     * Both bounds are recomputed through TimeUtil on each call, so changing accountTime moves the
     * range.
     */
    public long getStartTime(){
        return TimeUtil.getMonthStartTime(accountTime);
    }

    public long getEndTime(){
        return TimeUtil.getMonthEndTime(accountTime);
    }
}
