/*
 * Shows nine balance summaries: today, yesterday, this and last week, this and last month, this
 * and last year, and all time. Tapping a row opens ChartPieActivity with that period's records.
 * Every figure comes from a HistoryOperation, which is either passed into updateData or fetched
 * from parentInterface.getData() when the argument is null. onStart runs that fetch on every
 * start. updateData keeps the last non-null operation, so onClick reads the record lists behind
 * the same figures the rows display.
 */
package cn.evvetra.account.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.evvetra.account.ChartPieActivity;
import cn.evvetra.account.R;
import cn.evvetra.account.bean.AccountStatisticsBean;
import cn.evvetra.account.bean.BalanceBean;
import cn.evvetra.account.data.HistoryOperation;

import java.text.DecimalFormat;

public class GeneralFragment extends ParentFragment implements View.OnClickListener {
	
	/**
	 * All nine rows use one item layout with the same child ids, so each row is kept as its own
	 * View and its children are looked up inside it.
	 */
	private View todayItem;
	private View yesterdayItem;
	
	private View thisWeekItem;
	private View lastWeekItem;
	
	private View thisMonthItem;
	private View lastMonthItem;
	
	private View thisYearItem;
	private View lastYearItem;
	
	private View allItem;
	
	/**
	 * Set by the last updateData that found data, so taps use what the rows show; null until then.
	 */
	private HistoryOperation historyOperation = null;
	
	/**
	 * Creates the fragment without an arguments bundle; all data arrives later through updateData.
	 */
	public static GeneralFragment newInstance(){
		GeneralFragment generalFragment = new GeneralFragment();
				
		return generalFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Each row gets its click listener and its fixed period label here; the amounts stay empty
		// until updateData fills them.
		View view = inflater.inflate(R.layout.history_general, container, false);
		
		todayItem = view.findViewById(R.id.fragment_general_today);
		todayItem.setOnClickListener(this);
		((TextView)todayItem.findViewById(R.id.general_item_balance_time)).setText(
				R.string.history_general_balance_today);
		
		yesterdayItem = view.findViewById(R.id.fragment_general_yesterday);
		yesterdayItem.setOnClickListener(this);
		((TextView)yesterdayItem.findViewById(R.id.general_item_balance_time))
				.setText(R.string.history_general_balance_yesterday);
		
		thisWeekItem = view.findViewById(R.id.fragment_general_this_week);
		thisWeekItem.setOnClickListener(this);
		((TextView)thisWeekItem.findViewById(R.id.general_item_balance_time)).setText(
				R.string.history_general_balance_this_week);
		
		lastWeekItem = view.findViewById(R.id.fragment_general_last_week);
		lastWeekItem.setOnClickListener(this);
		((TextView)lastWeekItem.findViewById(R.id.general_item_balance_time)).setText(
				R.string.history_general_balance_last_week);
		
		thisMonthItem = view.findViewById(R.id.fragment_general_this_month);
		thisMonthItem.setOnClickListener(this);
		((TextView)thisMonthItem.findViewById(R.id.general_item_balance_time)).setText(
				R.string.history_general_balance_this_month);
		
		lastMonthItem = view.findViewById(R.id.fragment_general_last_month);
		lastMonthItem.setOnClickListener(this);
		((TextView)lastMonthItem.findViewById(R.id.general_item_balance_time)).setText(
				R.string.history_general_balance_last_month);
		
		thisYearItem = view.findViewById(R.id.fragment_general_this_year);
		thisYearItem.setOnClickListener(this);
		((TextView)thisYearItem.findViewById(R.id.general_item_balance_time)).setText(
				R.string.history_general_balance_this_year);
		
		lastYearItem = view.findViewById(R.id.fragment_general_last_year);
		lastYearItem.setOnClickListener(this);
		((TextView)lastYearItem.findViewById(R.id.general_item_balance_time)).setText(
				R.string.history_general_balance_last_year);
		
		allItem = view.findViewById(R.id.fragment_general_all);
		allItem.setOnClickListener(this);
		((TextView)allItem.findViewById(R.id.general_item_balance_time)).setText(
				R.string.history_general_balance_all);
		
		return view;
	}
	
	@Override
	public void onClick(View v) {
		// Opens the pie chart with the records of the tapped period. Until updateData has stored
		// historyOperation, a tap does nothing.
		if (historyOperation == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(getActivity(), ChartPieActivity.class);
		
		// Each row id picks the matching period's allAccount list from currentAccountsStatistics;
		// an unknown id returns without starting anything.
		switch (v.getId()) {
		case R.id.fragment_general_today:
			intent.putParcelableArrayListExtra(ChartPieActivity.INTENT_KEY_ACCOUNT_LIST, 
					historyOperation.currentAccountsStatistics.todayAccounts.allAccount);
			break;
		case R.id.fragment_general_yesterday:
			intent.putParcelableArrayListExtra(ChartPieActivity.INTENT_KEY_ACCOUNT_LIST, 
					historyOperation.currentAccountsStatistics.yesterdayAccounts.allAccount);
			break;
		case R.id.fragment_general_this_week:
			intent.putParcelableArrayListExtra(ChartPieActivity.INTENT_KEY_ACCOUNT_LIST, 
					historyOperation.currentAccountsStatistics.thisWeekAccounts.allAccount);
			break;
		case R.id.fragment_general_last_week:
			intent.putParcelableArrayListExtra(ChartPieActivity.INTENT_KEY_ACCOUNT_LIST, 
					historyOperation.currentAccountsStatistics.lastWeekAccounts.allAccount);
			break;
		case R.id.fragment_general_this_month:
			intent.putParcelableArrayListExtra(ChartPieActivity.INTENT_KEY_ACCOUNT_LIST, 
					historyOperation.currentAccountsStatistics.thisMonthAccounts.allAccount);
			break;
		case R.id.fragment_general_last_month:
			intent.putParcelableArrayListExtra(ChartPieActivity.INTENT_KEY_ACCOUNT_LIST, 
					historyOperation.currentAccountsStatistics.lastMonthAccounts.allAccount);
			break;
		case R.id.fragment_general_this_year:
			intent.putParcelableArrayListExtra(ChartPieActivity.INTENT_KEY_ACCOUNT_LIST, 
					historyOperation.currentAccountsStatistics.thisYearAccounts.allAccount);
			break;
		case R.id.fragment_general_last_year:
			intent.putParcelableArrayListExtra(ChartPieActivity.INTENT_KEY_ACCOUNT_LIST, 
					historyOperation.currentAccountsStatistics.lastYearAccounts.allAccount);
			break;
		case R.id.fragment_general_all:
			intent.putParcelableArrayListExtra(ChartPieActivity.INTENT_KEY_ACCOUNT_LIST, 
					historyOperation.currentAccountsStatistics.allAccounts.allAccount);
			break;
		default:
			return;
		}
		startActivity(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Asks the parent for data on every start, so the rows show whatever HistoryOperation the
		// parent holds at that moment.
		updateData(null, false);
	}
	
	@Override
	public void updateData(Object object, boolean changeAccount) {
		// The argument must be a HistoryOperation or null, or the cast throws; null falls back to
		// the parent's data. If both are null, the rows and the stored operation stay as they
		// were.
		HistoryOperation historyOperation = (HistoryOperation) object;
		if (historyOperation == null) {
			historyOperation = (HistoryOperation) parentInterface.getData();
		}
		if (historyOperation != null) {
			this.historyOperation = historyOperation;
			DecimalFormat decimalFormat = historyOperation.decimalFormat;
			AccountStatisticsBean currentAccountsStatistics =  historyOperation.currentAccountsStatistics;
			// Rows are filled in pairs of current and previous period, then the all-time row, all
			// with the operation's shared DecimalFormat.
			setOneItemData(todayItem, currentAccountsStatistics.todayBalance, decimalFormat);
			setOneItemData(yesterdayItem, currentAccountsStatistics.yesterdayBalance, decimalFormat);
			
			setOneItemData(thisWeekItem, currentAccountsStatistics.thisWeekBalance, decimalFormat);
			setOneItemData(lastWeekItem, currentAccountsStatistics.lastWeekBalance, decimalFormat);
			
			setOneItemData(thisMonthItem, currentAccountsStatistics.thisMonthBalance, decimalFormat);
			setOneItemData(lastMonthItem, currentAccountsStatistics.lastMonthBalance, decimalFormat);
			
			setOneItemData(thisYearItem, currentAccountsStatistics.thisYearBalance, decimalFormat);
			setOneItemData(lastYearItem, currentAccountsStatistics.lastYearBalance, decimalFormat);
			
			setOneItemData(allItem, currentAccountsStatistics.allBalance, decimalFormat);
		}
	}
	
	private void setOneItemData(View itemView, BalanceBean balance, DecimalFormat decimalFormat){
		// Lookups are scoped to itemView because every row repeats these ids.
		TextView textviewBalance = (TextView) itemView.findViewById(R.id.general_item_balance);
		
		TextView textviewAllIncome = (TextView) itemView.findViewById(R.id.general_item_balance_allincome);
		TextView textviewAllTransferIn = (TextView) itemView.findViewById(R.id.general_item_balance_all_transfer_in);
		
		TextView textviewAllOutlay = (TextView) itemView.findViewById(R.id.general_item_balance_alloutlay);
		TextView textviewAllTransferOut = (TextView) itemView.findViewById(R.id.general_item_balance_all_transfer_out);
		
		// Each text is the formatted amount followed by its record count in parentheses; for
		// example, an amount formatted as "120.5" with itemNum 3 shows "120.5 (3)".
		textviewBalance.setText(
				new StringBuilder(decimalFormat.format(balance.currentBalance)).append(" (").append(balance.itemNum).append(")").toString());
		
		textviewAllIncome.setText(
				new StringBuilder(decimalFormat.format(balance.allIncome)).append(" (").append(balance.incomeNum).append(")").toString());
		textviewAllTransferIn.setText(
				new StringBuilder(decimalFormat.format(balance.allTransferIn)).append(" (").append(balance.transferInNum).append(")").toString());
		
		textviewAllOutlay.setText(
				new StringBuilder(decimalFormat.format(balance.allOutlay)).append(" (").append(balance.outlayNum).append(")").toString());
		textviewAllTransferOut.setText(
				new StringBuilder(decimalFormat.format(balance.allTransferOut)).append(" (").append(balance.transferOutNum).append(")").toString());
	}
	
	/**
	 * onResume, onPause and onStop add nothing to the superclass; refreshing happens in onStart.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
