/*
 * Shows a list of bill entries under a header row of totals (balance, income, transfers in,
 * outlay, transfers out, each with its entry count), plus a floating date title. Data comes from a
 * PieOperation, either passed to updateData or fetched through parentInterface when the fragment
 * starts. AccountAdapter.notifyDataSetChanged turns the raw AccountBeans into display beans, marks
 * where each date group starts, then calls updateListHead to refill the header. The scroll
 * listener reads each item's group title from the adapter and pins it above the list.
 */
package cn.evvetra.account.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.evvetra.account.R;
import cn.evvetra.account.bean.AccountBean;
import cn.evvetra.account.bean.AccountListShowBean;
import cn.evvetra.account.data.DBOperation;
import cn.evvetra.account.data.PieOperation;
import cn.evvetra.account.util.MoneyMathUtils;
import cn.evvetra.util.tools.TimeUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The header TextViews are written only by updateListHead, and showTitleLayout/listTitle only by
 * the scroll listener, so onCreateView must have run before either is used.
 */
public class SimpleBillItemsFragment extends ParentFragment {
	private TextView textHintNoData;
	private TextView textBalance,textAllIncome,textAllTransferIn,textAllOutlay,textAllTransferOut;// 最上面的label
	private LinearLayout showTitleLayout;
	private TextView listTitle;
	private AccountAdapter accountAdapter;

	public static SimpleBillItemsFragment newInstance() {
		SimpleBillItemsFragment billItemsFragment = new SimpleBillItemsFragment();
		return billItemsFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 View view = inflater.inflate(R.layout.fragment_simple_bill_items, container, false);
		 textHintNoData = (TextView)view.findViewById(R.id.fragment_simple_monthly_hint_no_data);
		 ListView listview = (ListView)view.findViewById(R.id.fragment_simple_bill_items_listview);
		 showTitleLayout = (LinearLayout) view.findViewById(R.id.fragment_simple_bill_items_layout_title);
		 listTitle = (TextView)view.findViewById(R.id.fragment_simple_bill_items_account_title);
		 
		 //Head
		 View headView = inflater.inflate(R.layout.general_item_balance, null);
		 headView.setBackgroundColor(getResources().getColor(R.color.list_item_no_click));
		 ((TextView)headView.findViewById(R.id.general_item_balance_time)).setText(R.string.textview_balance);
		 textBalance = (TextView)headView.findViewById(R.id.general_item_balance);
		 textAllIncome = (TextView)headView.findViewById(R.id.general_item_balance_allincome);
		 textAllTransferIn = (TextView)headView.findViewById(R.id.general_item_balance_all_transfer_in);
		 textAllOutlay = (TextView)headView.findViewById(R.id.general_item_balance_alloutlay);
		 textAllTransferOut = (TextView)headView.findViewById(R.id.general_item_balance_all_transfer_out);
		 // The header is added before setAdapter, so every ListView position is one higher than
		 // the matching adapter index.
		 listview.addHeaderView(headView);
		 //ListView
		 accountAdapter = new AccountAdapter(getActivity());
		 listview.setAdapter(accountAdapter);
		 //Listener
		 listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Position 0 is the header row, so the floating title is hidden while it is
				// visible; otherwise the ListView position is shifted back by one, e.g.
				// firstVisibleItem 3 reads the title of adapter item 2.
				if (firstVisibleItem > 0) {
					String title = accountAdapter.getTitle(firstVisibleItem - 1);
					if (title != null) {
						showTitleLayout.setVisibility(View.VISIBLE);
						listTitle.setText(title);
					}else {
						showTitleLayout.setVisibility(View.GONE);
					}
				}else {
					showTitleLayout.setVisibility(View.GONE);
				}
			}
		});
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Passing null makes updateData pull the current PieOperation from parentInterface each
		// time the fragment becomes visible.
		updateData(null, false);
	}

	@Override
	public void updateData(Object object,boolean changeAccount) {
		 PieOperation pieOperation;
		 // A null argument means "use the parent's current data"; a non-null one must be a
		 // PieOperation or the cast throws.
		 if (object == null) {
			 pieOperation = (PieOperation)parentInterface.getData();
		 }else {
			 pieOperation = (PieOperation)object;
		 }
		 if (pieOperation != null) {
			 accountAdapter.showItemTime = pieOperation.showItemTime;
			 accountAdapter.decimalFormat = pieOperation.decimalFormat;
			 accountAdapter.accountsArray = pieOperation.accountsNameArray;
			 // The adapter's format, time flag and name array are set before its list, because
			 // notifyDataSetChanged below reads all of them while rebuilding.
			 accountAdapter.accountList = DBOperation.toReadAccountBeans(getActivity(), pieOperation.accountList);
			 // For an empty list the no-data hint shows as well; the adapter is refreshed either way.
			 if (accountAdapter.accountList != null && accountAdapter.accountList.size() > 0) {
				textHintNoData.setVisibility(View.GONE);
			 }else {
				textHintNoData.setVisibility(View.VISIBLE);
			 }
			 accountAdapter.notifyDataSetChanged();
		 }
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
	
	/**
	 * Keeps the raw entries in accountList and rebuilds the parallel showList from them on every
	 * notifyDataSetChanged; all row lookups go through showList.
	 */
	public class AccountAdapter extends BaseAdapter { 
		private ArrayList<AccountListShowBean> showList = null;
		public String[] accountsArray = null;
		public ArrayList<AccountBean> accountList = null;
		public boolean showItemTime = true;
		public DecimalFormat decimalFormat = null;
		
		private String income;
		private String outlay;
		private int incomeColor;
		private int outlayColor;
		private String noDescription;
		private String defaultAccount;
		private String noTag;
		
		public AccountAdapter(Context context) {
			income = context.getString(R.string.textview_income);
			outlay = context.getString(R.string.textview_outlay);
			incomeColor = context.getResources().getColor(R.color.money_color_income);
			outlayColor = context.getResources().getColor(R.color.money_color_outlay);
			noDescription = context.getString(R.string.defalut_empty_remark);
			defaultAccount = context.getString(R.string.default_empty_account_name);
			noTag = context.getString(R.string.default_empty_tag_name);
			accountList = new ArrayList<AccountBean>();
			showList = new ArrayList<AccountListShowBean>();
		}
		
		/**
		 * Every refresh clears and rebuilds showList from accountList, so a change to accountList
		 * is only seen after this call, which also recomputes the header totals.
		 */
		@Override
		public void notifyDataSetChanged() {
			// 先填充好数据
			showList.clear();
			String currentTitle = null;
			for (AccountBean tempAccount : accountList) {
				AccountListShowBean tempShowAccount = new AccountListShowBean();
				showList.add(tempShowAccount);
				tempShowAccount.showTime = tempAccount.showTime;
				tempShowAccount.accountTime = tempAccount.accountTime;
				tempShowAccount.account = tempAccount;
				// A zero amount takes this branch and is shown as income, while updateListHead
				// counts it as outlay.
				if (tempAccount.money >= 0) {
					tempShowAccount.moneyType = income;
					tempShowAccount.moneyColor = incomeColor;
					// Amounts are stored in hundredths; e.g. money -1250 becomes -1250 * -1.0 /
					// 100 = 12.5 before formatting, always shown as a positive number with the
					// outlay label and color.
					tempShowAccount.money = decimalFormat.format(tempAccount.money * 1.0 / 100);
				}else {
					tempShowAccount.moneyType = outlay;
					tempShowAccount.moneyColor = outlayColor;
					tempShowAccount.money = decimalFormat.format(tempAccount.money * -1.0 / 100);
				}
				if (TextUtils.isEmpty(tempAccount.discription)) {
					tempShowAccount.description = noDescription;
				}else {
					tempShowAccount.description = tempAccount.discription;
				}
				if (TextUtils.isEmpty(tempAccount.tag)) {
					tempShowAccount.tag = noTag;
				}else {
					tempShowAccount.tag = tempAccount.tag;
				}
				if (TextUtils.isEmpty(tempAccount.accountName)) {
					tempShowAccount.accountName = defaultAccount;
				}else {
					tempShowAccount.accountName = tempAccount.accountName;
				}
				// The date part is the text before the first space of showTime, e.g. "A 10:30"
				// gives title "A"; a showTime with no space leaves the title fields as
				// AccountListShowBean initialises them and does not change currentTitle.
				String[] tempArray = tempShowAccount.showTime.split(" ");
				if (tempArray != null && tempArray.length > 1) {
					// Only the first entry of a run with the same date shows the title row, so
					// grouping relies on accountList keeping same-date entries next to each other;
					// a date that comes back after another gets a second title.
					if (tempArray[0].equals(currentTitle)) {
						tempShowAccount.showTitle = false;
					}else {
						tempShowAccount.showTitle = true;
						currentTitle = tempArray[0];
					}
					tempShowAccount.title = currentTitle;
				}
			}
			// 跟新顶部 
			updateListHead(showList, decimalFormat);
			super.notifyDataSetChanged();
		}

		/**
		 * Builds a new list of the underlying AccountBeans in the order the rows are shown.
		 */
		public ArrayList<AccountBean> getShowAccounts() {
			ArrayList<AccountBean> accountList = new ArrayList<AccountBean>();
			for (AccountListShowBean temp : showList) {
				accountList.add(temp.account);
			}
			return accountList;
		}
		
		@Override
		public int getCount() {
			return showList.size();
		}

		public String getTitle(int index) {
			AccountListShowBean accountListShow = getItem(index);
			return accountListShow != null ? accountListShow.title : null;
		}

		@Override
		public AccountListShowBean getItem(int position) {
			// Out-of-range positions give null instead of throwing, which lets getTitle and the
			// scroll listener pass any index.
			return position < getCount() && position >= 0 ? showList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Views are looked up once per inflated row and cached in a ViewHolder through setTag,
			// so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.listview_item_account, null);
				viewHolder = new ViewHolder();
				viewHolder.textviewTitle = (TextView) convertView.findViewById(R.id.listview_item_account_title);
				viewHolder.linearLayoutTitle = (LinearLayout)convertView.findViewById(R.id.listview_item_layout_title);
				convertView.findViewById(R.id.listview_item_account_linearlayout_content).setBackgroundColor(getResources().getColor(R.color.list_item_no_click));
				viewHolder.textviewTime = (TextView) convertView
						.findViewById(R.id.listview_item_account_time);
				viewHolder.textviewMoneyType = (TextView) convertView
						.findViewById(R.id.listview_item_account_money_type);
				viewHolder.textviewMoney = (TextView) convertView
						.findViewById(R.id.listview_item_account_money);
				viewHolder.textviewDescription = (TextView) convertView
						.findViewById(R.id.listview_item_account_description);
				viewHolder.textviewTag = (TextView) convertView
						.findViewById(R.id.listview_item_account_tag);
				viewHolder.textviewAccount = (TextView) convertView
						.findViewById(R.id.listview_item_account_account);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			AccountListShowBean showAccount = getItem(position);
			if (showAccount != null) {
				if (showItemTime) {
					viewHolder.textviewTime.setVisibility(View.VISIBLE);
					// The full showTime is shown when there is no account name array or just one
					// name; otherwise the short date from accountTime is used.
					if (accountsArray == null || accountsArray.length == 1) {
						viewHolder.textviewTime.setText(showAccount.showTime);
					}else {
						viewHolder.textviewTime.setText(TimeUtil.getShortDate(showAccount.accountTime));
					}
				}else {
					viewHolder.textviewTime.setVisibility(View.GONE);
				}
				viewHolder.textviewMoneyType.setText(showAccount.moneyType);
				viewHolder.textviewMoney.setText(showAccount.money);
				viewHolder.textviewMoney.setTextColor(showAccount.moneyColor);
				viewHolder.textviewDescription.setText(showAccount.description);
				viewHolder.textviewTag.setText(showAccount.tag);
				viewHolder.textviewAccount.setText(showAccount.accountName);
				// Visibility is set on both branches because a recycled row may still show the
				// title row of the entry it held before.
				if(showAccount.showTitle){
					viewHolder.textviewTitle.setText(showAccount.title);
					viewHolder.linearLayoutTitle.setVisibility(View.VISIBLE);
				}else {
					viewHolder.linearLayoutTitle.setVisibility(View.GONE);
				}
			}
			
			return convertView;
		}
	}
	
	/**
	 * Sums the entries in showList into four totals and counts, stored as positive values in
	 * hundredths and converted with MoneyMathUtils before formatting with the given DecimalFormat.
	 */
	public void updateListHead(ArrayList<AccountListShowBean> showList,DecimalFormat decimalFormat) {
		long allIncome = 0,allOutlay = 0;
		long allTransferIn = 0,allTransferOut = 0;
		int incomeNum = 0,outlayNum = 0;
		int transferInNum = 0,transferOutNum = 0;
		for (AccountListShowBean tempListShow : showList) {
			AccountBean account = tempListShow.account;
			// Only strictly positive amounts are income or transfer-in; zero and negative amounts
			// fall to the else branch.
			if (account.money > 0) {
				// accountType 1: transfer
				if (account.accountType == AccountBean.TYPE_TRANSFER) {
					transferInNum ++ ;
					allTransferIn += account.money;
				}else {
					incomeNum ++ ;
					allIncome += account.money;
				}
			}else {
				if (account.accountType == AccountBean.TYPE_TRANSFER) {
					transferOutNum ++ ;
					// Subtracting a negative amount adds its size, e.g. money -300 raises
					// allTransferOut by 300.
					allTransferOut -= account.money;
				}else {
					outlayNum ++ ;
					allOutlay -= account.money;
				}
			}
		}
		
		int itemNum = transferInNum + incomeNum + transferOutNum + outlayNum;
		// e.g. income 500, outlay -200 and transfer out -100 give allIncome 500, allOutlay 200,
		// allTransferOut 100, so the balance is 500 - 200 - 100 = 200 with an item count of 3.
		long currentBalance = allIncome + allTransferIn - allOutlay - allTransferOut;
		textBalance.setText(decimalFormat.format(MoneyMathUtils.getMoneyDouble(currentBalance))+" ("+itemNum+")");
		textAllIncome.setText(decimalFormat.format(MoneyMathUtils.getMoneyDouble(allIncome))+" ("+incomeNum+")");
		textAllTransferIn.setText(decimalFormat.format(MoneyMathUtils.getMoneyDouble(allTransferIn))+" ("+transferInNum+")");
		textAllOutlay.setText(decimalFormat.format(MoneyMathUtils.getMoneyDouble(allOutlay))+" ("+outlayNum+")");
		textAllTransferOut.setText(decimalFormat.format(MoneyMathUtils.getMoneyDouble(allTransferOut))+" ("+transferOutNum+")");
	}
	
	/**
	 * Holds the child views of one inflated row, attached to that row with setTag in getView.
	 */
	class ViewHolder {
		public LinearLayout linearLayoutTitle;
		public TextView textviewTitle;
		public TextView textviewTime;
		public TextView textviewMoneyType; // 收入/支出
		public TextView textviewMoney;
		public TextView textviewDescription; // 备注描述  String
		public TextView textviewTag; // 标签   String
		public TextView textviewAccount; // 账户   String
	}

}
