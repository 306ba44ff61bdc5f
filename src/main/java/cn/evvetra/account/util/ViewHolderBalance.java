/*
 * A RecyclerView holder that fills one balance row. The row shows a total balance plus income,
 * outlay, transfer-in and transfer-out amounts, each followed by its item count in parentheses.
 * One setContent sums a list of shown bills itself. The other copies precomputed totals from a
 * BillsCollectionBean and keeps that bean, so a click can hand it to ViewHolderClickListener.
 * Amounts are long hundredths, turned into text by TranslateValue with the decimal format read
 * from Preference when the holder is built.
 */
package cn.evvetra.account.util;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.evvetra.account.R;
import cn.evvetra.account.bean.BillBean;
import cn.evvetra.account.bean.BillShowItemBean;
import cn.evvetra.account.bean.BillsCollectionBean;
import cn.evvetra.account.data.Preference;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ViewHolderBalance extends RecyclerView.ViewHolder {
  /**
   * Localized balance label, appended after the month by the collection version of setContent.
   */
  public String stringBalance = null;
  public TextView textTime;
  private TextView textBalance;
  private TextView textAllIncome;
  private TextView textAllOutlay;
  private TextView textAllTransferIn;
  private TextView textAllTransferOut;
  private DecimalFormat decimalFormat;
  
  /**
   * Set only by the collection version of setContent. The click listener receives it, so it is
   * null until that method has run.
   */
  private BillsCollectionBean billsCollectionBean;

  public ViewHolderBalance(View itemView) {
    super(itemView);
    
    textTime = (TextView) itemView.findViewById(R.id.text_view_time);
    textBalance = (TextView) itemView.findViewById(R.id.text_view_balance);
    textAllIncome = (TextView) itemView.findViewById(R.id.text_view_allincome);
    textAllOutlay = (TextView) itemView.findViewById(R.id.text_view_alloutlay);
    textAllTransferIn= (TextView) itemView.findViewById(R.id.text_view_all_transfer_in);
    textAllTransferOut = (TextView) itemView.findViewById(R.id.text_view_all_transfer_out);
    // Read once here; the holder keeps this format for every later setContent.
    decimalFormat = Preference.getDecimalFormat(itemView.getContext());
    stringBalance = itemView.getContext().getString(R.string.textview_balance);
  }

  public static ViewHolderBalance newInstance(ViewGroup viewGroup) {
    // attachToRoot is false because RecyclerView attaches item views itself.
    return new ViewHolderBalance(
        LayoutInflater.from(viewGroup.getContext())
            .inflate(R.layout.item_balance, viewGroup, false));
  }
  
  public void setContent(ArrayList<BillShowItemBean> showList) {
    long allIncome = 0;
    long allOutlay = 0;
    long allTransferIn = 0;
    long allTransferOut = 0;
    int incomeNum = 0;
    int outlayNum = 0;
    int transferInNum = 0;
    int transferOutNum = 0;
    for (BillShowItemBean tempListShow : showList) {
      BillBean bill = tempListShow.bill;
      // The sign decides direction: positive money counts as incoming, and zero or negative as
      // outgoing. Bills tagged TAG_TRANSFER go to the transfer totals, the others to income or
      // outlay.
      if (bill.money > 0) {
        if (ConfigData.TAG_TRANSFER.equals(bill.tag)) {
          transferInNum++;
          allTransferIn += bill.money;
        } else {
          incomeNum++;
          allIncome += bill.money;
        }
      } else {
        if (ConfigData.TAG_TRANSFER.equals(bill.tag)) {
          transferOutNum++;
          // Subtracting a non-positive amount keeps the outgoing totals non-negative.
          allTransferOut -= bill.money;
        } else {
          outlayNum++;
          allOutlay -= bill.money;
        }
      }
    }
    int itemNum = transferInNum + incomeNum + transferOutNum + outlayNum;
    // For bills of +500 income, -200 outlay and -100 transfer out, the totals are income 500,
    // outlay 200 and transfer out 100, with a balance of 200 over 3 items.
    long currentBalance = allIncome + allTransferIn - allOutlay - allTransferOut;

    textTime.setText(R.string.textview_balance);
    // The long overload of getMoneyString divides by 100 here.
    textBalance.setText(new StringBuilder()
        .append(TranslateValue.getMoneyString(decimalFormat, currentBalance))
        .append(" (").append(itemNum).append(")").toString());
    textAllIncome.setText(new StringBuilder()
        .append(TranslateValue.getMoneyString(decimalFormat, allIncome))
        .append(" (").append(incomeNum).append(")").toString());
    textAllOutlay.setText(new StringBuilder()
        .append(TranslateValue.getMoneyString(decimalFormat, allOutlay))
        .append(" (").append(outlayNum).append(")").toString());
    textAllTransferIn.setText(new StringBuilder()
        .append(TranslateValue.getMoneyString(decimalFormat, allTransferIn))
        .append(" (").append(transferInNum).append(")").toString());
    textAllTransferOut.setText(new StringBuilder()
        .append(TranslateValue.getMoneyString(decimalFormat, allTransferOut))
        .append(" (").append(transferOutNum).append(")").toString());
  }

  public void setContent(BillsCollectionBean monthlyBalance,
                         boolean isShowBalanceAdded) {
    billsCollectionBean = monthlyBalance;
    textTime.setText(monthlyBalance.getMonth() + " " + stringBalance);
    // When true, the row shows previousBalance instead of getCurrentBalance(); the item count is
    // the same either way.
    if (isShowBalanceAdded) {
      textBalance.setText(TranslateValue.getMoneyString(decimalFormat, TranslateValue.getMoneyDouble(monthlyBalance.previousBalance))
          + " ("
          + monthlyBalance.getItemNum() + ")");
    } else {
      textBalance.setText(TranslateValue.getMoneyString(decimalFormat, TranslateValue.getMoneyDouble(monthlyBalance.getCurrentBalance()))
          + " ("
          + monthlyBalance.getItemNum() + ")");
    }
    // Totals pass through Math.abs, so they show as positive whatever sign the bean stores.
    // getMoneyDouble then turns hundredths into a double for the double overload.
    textAllOutlay.setText(TranslateValue.getMoneyString(decimalFormat, TranslateValue.getMoneyDouble(Math.abs(monthlyBalance.allOutlay)))
        + " ("
        + monthlyBalance.outlayNum + ")");
    textAllIncome.setText(TranslateValue.getMoneyString(decimalFormat, TranslateValue.getMoneyDouble(Math.abs(monthlyBalance.allIncome)))
        + " ("
        + monthlyBalance.incomeNum + ")");
    textAllTransferOut.setText(TranslateValue.getMoneyString(decimalFormat, TranslateValue.getMoneyDouble(Math.abs(monthlyBalance.allTransferOut)))
        + " ("
        + monthlyBalance.transferOutNum
        + ")");
    textAllTransferIn.setText(TranslateValue.getMoneyString(decimalFormat, TranslateValue.getMoneyDouble(Math.abs(monthlyBalance.allTransferIn)))
        + " ("
        + monthlyBalance.transferInNum
        + ")");
  }
  
  public interface ViewHolderClickListener {
    public void onClickBalance(BillsCollectionBean balance);
  }
  
  /**
   * Each call replaces the previous listener. The bean is read at click time, so a later
   * setContent changes what the listener receives.
   */
  public void setOnClickListener(final ViewHolderClickListener listener) {
    itemView.setClickable(true);
    itemView.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        listener.onClickBalance(billsCollectionBean);
      }
    });
  }
  
}
