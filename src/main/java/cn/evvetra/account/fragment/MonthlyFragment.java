/*
 * Shows per-month account totals as a line chart in a list header with one row per month below it,
 * and opens a pie chart screen when a month row is tapped. Data arrives as a HistoryOperation,
 * either passed to updateData or, when null, fetched through parentInterface, as onStart does.
 * updateData copies the monthly lists into fields that the adapter, the chart builder and the item
 * click listener all read. A toggle switches both chart and rows between previous and current
 * balance, saves the choice through Preference and redraws.
 */
package cn.evvetra.account.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evvetra.account.ChartPieActivity;
import cn.evvetra.account.R;
import cn.evvetra.account.bean.AccountCollectionsBean;
import cn.evvetra.account.bean.BalanceBean;
import cn.evvetra.account.data.HistoryOperation;
import cn.evvetra.account.data.Preference;
import cn.evvetra.util.view.ChartLineView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MonthlyFragment extends ParentFragment implements View.OnClickListener {
	
	private TextView textHintNoData;
	private ImageView showBalanceAdded = null;

	private ChartLineView chartLineView = null;
	
	private MonthlyAdapter monthlyAdapter = null;
	
	/**
	 * One BalanceBean per month, shared by the adapter rows and the chart; null until updateData
	 * finds data.
	 */
	private ArrayList<BalanceBean> monthlyBalanceList = null;
	
	/**
	 * Read in step with the list rows: the month row at list position p uses index p - 1 here.
	 */
	public ArrayList<AccountCollectionsBean> monthlyAccountList = null;
	
	/**
	 * Resolved once in onCreate and used as the line colors of the three chart series.
	 */
	private int colorIncome = 0;
	private int colorOutlay = 0;
	private int colorBalance = 0;
	
	public static MonthlyFragment newInstance() {
		MonthlyFragment monthlyFragment = new MonthlyFragment();
		return monthlyFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		monthlyAdapter = new MonthlyAdapter();
		// Read before the view exists so that onCreateView can set the toggle icon to match the
		// restored state.
		monthlyAdapter.isShowBalanceAdded = Preference.isShowBalanceAdded(getActivity());
		Resources resources = getResources();
		colorIncome = resources.getColor(R.color.money_color_income);
		colorOutlay = resources.getColor(R.color.money_color_outlay);
		colorBalance = resources.getColor(R.color.money_color_balance);
		// Appended after the month text in each row's time label, separated by a space.
		monthlyAdapter.stringBalance = getString(R.string.textview_balance);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.history_monthly, container, false);
		textHintNoData = (TextView) view.findViewById(R.id.fragment_monthly_hint_no_data);
		ListView listview = (ListView) view.findViewById(R.id.fragment_monthly_listview);
		// The inflated header holds the chart; it is added to the list before setAdapter, which
		// older ListView versions require.
		View headerView = inflater.inflate(R.layout.listview_monthly_header, null);
		
		view.findViewById(R.id.fragment_monthly_relativelayout_balance_added).setOnClickListener(this);
		showBalanceAdded = (ImageView) view.findViewById(R.id.fragment_monthly_imageview_balance_added);
		chartLineView = (ChartLineView) headerView.findViewById(R.id.fragment_monthly_chart_1);
		
		// Level 1 means previous balance is shown and 0 means current balance, the same mapping
		// onClick uses.
		showBalanceAdded.setImageLevel(monthlyAdapter.isShowBalanceAdded?1:0);
		
		listview.addHeaderView(headerView);
		listview.setAdapter(monthlyAdapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the chart header
				if(monthlyAccountList != null && position > 0 && position <= monthlyAccountList.size()) {
					// Tapping the first month row gives position 1 and reads index 0; the
					// condition above keeps the index within 0 to size - 1.
					AccountCollectionsBean accountCollections = monthlyAccountList.get(position - 1);
					Intent i = new Intent();
					i.setClass(getActivity(), ChartPieActivity.class);
					// The tapped month's allAccount list goes to the pie chart screen under that
					// screen's intent key.
					i.putParcelableArrayListExtra(ChartPieActivity.INTENT_KEY_ACCOUNT_LIST, accountCollections.allAccount);
					startActivity(i);
				}
			}});
		
		return view;
	}
	
	/**
	 * Holds the six text views found once per inflated row, so a recycled row is filled without
	 * another findViewById.
	 */
	class ViewHolder {
		public TextView textviewTime;
		public TextView textviewBalance;
		
		public TextView textviewAllIncome;
		public TextView textviewAllOutlay;
		
		public TextView textviewAllTransferIn;
		public TextView textviewAllTransferOut;
	}
	
	public class MonthlyAdapter extends BaseAdapter {
		public DecimalFormat decimalFormat = null;
		public String stringBalance = null;
		
		/**
		 * True shows previousBalance and false shows currentBalance, in both the rows and the
		 * chart; onClick flips it.
		 */
		private boolean isShowBalanceAdded;
		
		@Override
		public int getCount() {
			return monthlyBalanceList != null ? monthlyBalanceList.size() : 0;
		}

		@Override
		public BalanceBean getItem(int position) {
			// Returns null, rather than throwing, when the list is null or the position is past
			// its end.
			return monthlyBalanceList != null && monthlyBalanceList.size() > position ?
					monthlyBalanceList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply its position, so ids do not stay with a month across data
			// changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_item_monthly_balance, null);
				viewHolder = new ViewHolder();
				viewHolder.textviewTime = (TextView) convertView.findViewById(R.id.listview_monthly_balance_time);
				viewHolder.textviewBalance = (TextView) convertView.findViewById(R.id.listview_monthly_balance);
				viewHolder.textviewAllIncome = (TextView) convertView.findViewById(R.id.listview_monthly_balance_allincome);
				viewHolder.textviewAllOutlay = (TextView) convertView.findViewById(R.id.listview_monthly_balance_alloutlay);
				
				viewHolder.textviewAllTransferIn = (TextView) convertView.findViewById(R.id.listview_monthly_balance_all_transfer_in);
				viewHolder.textviewAllTransferOut = (TextView) convertView.findViewById(R.id.listview_monthly_balance_all_transfer_out);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			BalanceBean monthlyBalance = getItem(position);
			
			viewHolder.textviewTime.setText(new StringBuilder()
					.append(monthlyBalance.getMonth()).append(" ").append(stringBalance).toString());
			
			// The same flag that picks the chart's balance series also picks which balance each
			// row shows.
			if(isShowBalanceAdded) {
				viewHolder.textviewBalance.setText(new StringBuilder()
						.append(decimalFormat.format(monthlyBalance.previousBalance))
						.append(" (").append(monthlyBalance.itemNum).append(")")
						.toString());
			} else {
				viewHolder.textviewBalance.setText(new StringBuilder()
						.append(decimalFormat.format(monthlyBalance.currentBalance))
						.append(" (").append(monthlyBalance.itemNum).append(")")
						.toString());
			}
			
			// Amounts are shown as magnitudes whatever sign they are stored with, so an outlay of
			// -120.5 over 3 items appears as the formatted 120.5 followed by " (3)".
			viewHolder.textviewAllOutlay.setText(new StringBuilder()
					.append(decimalFormat.format(Math.abs(monthlyBalance.allOutlay)))
					.append(" (").append(monthlyBalance.outlayNum).append(")")
					.toString());
			
			viewHolder.textviewAllTransferOut.setText(new StringBuilder()
					.append(decimalFormat.format(Math.abs(monthlyBalance.allTransferOut)))
					.append(" (").append(monthlyBalance.transferOutNum).append(")")
					.toString());
			
			viewHolder.textviewAllIncome.setText(new StringBuilder()
					.append(decimalFormat.format(Math.abs(monthlyBalance.allIncome)))
					.append(" (").append(monthlyBalance.incomeNum).append(")")
					.toString());
			
			viewHolder.textviewAllTransferIn.setText(new StringBuilder()
					.append(decimalFormat.format(Math.abs(monthlyBalance.allTransferIn)))
					.append(" (").append(monthlyBalance.transferInNum).append(")")
					.toString());
			return convertView;
		}
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Passing null makes updateData fetch from the hosting activity, and running on every
		// start refreshes the list when the screen comes back.
		updateData(null, false);
	}
	
	@Override
	public void updateData(Object object, boolean changeAccount) {
		HistoryOperation historyOperation = (HistoryOperation) object;
		if(historyOperation == null) {
			// Falls back to the host activity's data when no HistoryOperation is passed in.
			historyOperation = (HistoryOperation) parentInterface.getData();
		}
		if(historyOperation != null) {
			monthlyAdapter.decimalFormat = historyOperation.decimalFormat;
			// Both lists come from the current account's statistics and are replaced together, so
			// rows, chart and click lookups stay consistent.
			monthlyBalanceList = historyOperation.currentAccountsStatistics.monthlyBalanceList;
			monthlyAccountList = historyOperation.currentAccountsStatistics.monthlyAccountList;
			
			// An empty or null list also shows the hint; showViewData clears the chart and rows.
			if(monthlyBalanceList != null && monthlyBalanceList.size() > 0) {
				textHintNoData.setVisibility(View.GONE);
			} else {
				textHintNoData.setVisibility(View.VISIBLE);
			}
			showViewData();
		}
	}
	
	private void showViewData() {
		// Cleared before any series are added, so the chart shows only this call's data; with no
		// data it is redrawn empty.
		chartLineView.resetData();
		chartLineView.setTitle(getString(R.string.chart_line_title_name_comparison));
		if(monthlyBalanceList != null && monthlyBalanceList.size() > 0) {
			int length = monthlyBalanceList.size();
			String[] names = new String[length];
			double[] incomes = new double[length];
			double[] outlays = new double[length];
			double[] balances = new double[length];
			
			// the list is newest first; the chart runs oldest to newest
			if(monthlyAdapter.isShowBalanceAdded) {
				// With length 3, i = 3 writes slot 0 from list index 2, and i = 1 writes slot 2
				// from list index 0.
				for(int i = length ; i > 0; i--) {
					BalanceBean temp = monthlyBalanceList.get(i - 1); 
					names[length - i] = temp.getShotMonth();
					incomes[length - i] = temp.allIncome;
					outlays[length - i] = temp.allOutlay;
					balances[length - i] = temp.previousBalance;
				}
			} else {
				for(int i = length ; i > 0; i--) {
					BalanceBean temp = monthlyBalanceList.get(i - 1); 
					names[length - i] = temp.getShotMonth();
					incomes[length - i] = temp.allIncome;
					outlays[length - i] = temp.allOutlay;
					balances[length - i] = temp.currentBalance;
				}
			}
			
			chartLineView.setXScaleName(names);
			// Series are added as outlay, income and balance, each with its legend text and color.
			chartLineView.addValues(outlays, getString(R.string.chart_line_legend_name_outlay), colorOutlay);
			chartLineView.addValues(incomes, getString(R.string.chart_line_legend_name_income), colorIncome);
			chartLineView.addValues(balances, getString(R.string.chart_line_legend_name_balance), colorBalance);
		}
		chartLineView.reDraw();
		// Rebinds the rows so they pick up a new list or a flipped balance choice.
		monthlyAdapter.notifyDataSetChanged();
	}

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

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.fragment_monthly_relativelayout_balance_added) {
			// Flips the flag, updates the icon, saves the choice and redraws, so the chart and the
			// rows switch together.
			monthlyAdapter.isShowBalanceAdded = !monthlyAdapter.isShowBalanceAdded;
			showBalanceAdded.setImageLevel(monthlyAdapter.isShowBalanceAdded?1:0);
			
			// Saved so that the next onCreate restores the same choice.
			Preference.saveShowBalanceAdded(getActivity(), monthlyAdapter.isShowBalanceAdded);
			
			showViewData();
		}
	}
}
