/*
 * Keeps a bill list ordered by accountTime, newest first, and finds bills by createTime. Insertion
 * takes its position from findAccountTimeIndexInList, while removal and lookup scan for the first
 * bill with a matching createTime.
 */
package cn.evvetra.account.util;

import cn.evvetra.account.bean.BillBean;

import java.util.ArrayList;

public class BillListUtils {

  public static int insertBillIntoList(BillBean bill, ArrayList<BillBean> billList) {
    int index = findAccountTimeIndexInList(bill.accountTime, billList);
    billList.add(index, bill);
    return index;
  }

  /**
   * Returns the index of the first bill whose accountTime is at or below the given time, or size()
   * if there is none. For times [50,30,10], a time of 30 gives 1, so a tie goes in front.
   */
  public static int findAccountTimeIndexInList(long accountTime, ArrayList<BillBean> billList) {
    int index = 0;
    for (BillBean temp : billList) {
      if (temp.accountTime <= accountTime) {
        return index;
      }
      index++;
    }
    return billList.size();
  }

  public static BillBean removeBillFromList(long createTime, ArrayList<BillBean> billList) {
    int index = findBillIndexInList(createTime, billList);
    return (index > -1) ? billList.remove(index) : null;
  }

  public static int findBillIndexInList(BillBean bill, ArrayList<BillBean> billList) {
    return findBillIndexInList(bill.createTime, billList);
  }

  public static int findBillIndexInList(long createTime, ArrayList<BillBean> billList) {
    int index = 0;
    for (BillBean temp : billList) {
      if (temp.createTime == createTime) {
        return index;
      }
      index++;
    }
    return -1;
  }

}
