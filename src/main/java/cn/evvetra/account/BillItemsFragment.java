/*
 * Lists bookkeeping entries for a time range and an optional account filter, and fills a header
 * with totals, a count and the interval shown. onActivityCreated builds the QueryBean (all history
 * or the current month), onStart reads display preferences and calls updateDate(null), and
 * updateDate writes the interval text and runs UpdateShowValue on a clone of the query. The task
 * loads entries through DBOperation, publishes them so accountList is swapped and AccountAdapter
 * rebuilds its display rows, then sums the amounts into the fragment's total fields, which
 * onPostExecute writes into the header. The date buttons and the host callbacks
 * (changeStartingTime, changeEndingTime, updateData) all edit a cloned QueryBean and pass it to
 * updateDate, which drops it when nothing changed. updateDate touches views and query, so
 * onCreateView and onActivityCreated must both have run first.
 */
package cn.evvetra.account;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.evvetra.account.bean.AccountBean;
import cn.evvetra.account.bean.AccountListShowBean;
import cn.evvetra.account.bean.QueryBean;
import cn.evvetra.account.data.DBHelper;
import cn.evvetra.account.data.DBOperation;
import cn.evvetra.account.data.HistoryOperation;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.dialog.DatePickerDialogFragment;
import cn.evvetra.account.dialog.DetailDialogFragment;
import cn.evvetra.account.fragment.ParentFragment;
import cn.evvetra.util.tools.TimeUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class BillItemsFragment extends ParentFragment {

    private TextView	  showTimeInterval = null;
    private TextView	  showAllOutlayFloat = null;
    private TextView	  showAllIncomeFloat = null;
    private TextView	  showAllTransferOutFloat = null;
    private TextView	  showAllTransferInFloat = null;
    private TextView	  showAllBalance = null;
    private TextView	  showNumber = null;
    /**
     * count and the four totals are written only by UpdateShowValue.statistcAllItemsMoney on the
     * worker thread and read in onPostExecute; amounts are in hundredths, so 12345 is shown as
     * 123.45.
     */
    private int			  count = 0;
    public long			  allIncome = 0;
    public long			  allOutlay = 0;
    public long    		  allTransferIn = 0;
    public long			  allTransferOut = 0;
    /**
     * Read only in getView: when it is non-null and its length is other than one, each row shows
     * the short date of accountTime instead of the full showTime.
     */
    public String[]		  accountsArray = null;
    private TextView	  listviewFootText = null;
    private LinearLayout  showTitleLayout = null;
    private TextView	  listTitle = null;
    /**
     * Refreshed from preferences on every onStart, together with decimalFormat, before the reload
     * that redraws the rows.
     */
    private boolean		  showItemTime = true;
    private DecimalFormat decimalFormat = null;
    /**
     * The current filter, created in onActivityCreated and afterwards changed only by updateDate;
     * background tasks get clones, so a later change cannot alter a load already running.
     */
    private QueryBean	  query = null;
    private AccountAdapter accountAdapter = null;
    public ArrayList<AccountBean> accountList = null;
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.history_bill_items, container, false);
    	ListView listview = (ListView) view.findViewById(R.id.main_history_list_listview);
    	view.findViewById(R.id.button_set_starting_time).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateDialog("starting_date_dialog", R.string.dialog_title_set_starting_time, query.startTime);
			}
		});
    	view.findViewById(R.id.button_set_ending_time).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// endTime is exclusive (midnight that starts the next period), so stepping back
				// one second puts the picker on the last day still included, e.g. the first of
				// next month at 00:00 becomes the last of this month at 23:59:59.
				showDateDialog("ending_date_dialog", R.string.dialog_title_set_ending_time, query.endTime - 1000L);
			}
		});
    	
    	//show time interval
    	showTimeInterval = (TextView)view.findViewById(R.id.listview_header_history_textview_time_interval);
        //show all money
        showAllOutlayFloat = (TextView)view.findViewById(R.id.listview_header_history_textview_show_all_outlay);
        showAllIncomeFloat = (TextView)view.findViewById(R.id.listview_header_history_textview_show_all_income);
        showAllTransferOutFloat = (TextView)view.findViewById(R.id.listview_header_history_textview_show_all_transfer_out);
        showAllTransferInFloat = (TextView)view.findViewById(R.id.listview_header_history_textview_show_all_transfer_in);
        showAllBalance = (TextView)view.findViewById(R.id.listview_header_history_textview_show_all_balance);
        //show statistic number
        showNumber = (TextView)view.findViewById(R.id.listview_header_history_textview_show_number);
        //listview foot text
        listviewFootText = new TextView(getActivity());
    	listviewFootText.setText(R.string.listview_foot_textview_onloading);
    	listviewFootText.setGravity(Gravity.CENTER);
    	listviewFootText.setTextColor(getResources().getColor(R.color.normal_color));
    	listviewFootText.setTextSize(18.f);
    	listviewFootText.setPadding(15, 15, 15, 15);
        // The footer is not selectable and shows the loading text until the first result arrives;
        // AccountAdapter.notifyDataSetChanged then switches it to the no-data text or hides it.
        listview.addFooterView(listviewFootText, null, false);
        //show title
        showTitleLayout = (LinearLayout)view.findViewById(R.id.main_history_layout_title);
        listTitle = (TextView)view.findViewById(R.id.main_history_account_title);
        
        //set listview adapter
        accountAdapter = new AccountAdapter();
        accountList = new ArrayList<AccountBean>();
        listview.setAdapter(accountAdapter);
        //set item click
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The size check keeps taps past the end of accountList, such as on the footer,
				// from reaching get().
				if(accountList.size() > position){
					AccountBean mAccount = accountList.get(position);
					if(mAccount != null){
						DetailDialogFragment detailDialog = DetailDialogFragment.newInstance(mAccount);
						detailDialog.show(getActivity().getSupportFragmentManager(), "detail_dialog");
					}
				}
			}
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// getTitle returns null when the first visible position has no row, as with an
				// empty list, which hides the floating title bar.
				String title = accountAdapter.getTitle(firstVisibleItem);
				if(title != null){
					showTitleLayout.setVisibility(View.VISIBLE);
					listTitle.setText(title);
				}else{
					showTitleLayout.setVisibility(View.INVISIBLE);
				}
			}
    	});
        return view;
    }

	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		query = new QueryBean();
		// Showing all history means a range from epoch zero up to the moment the fragment is
		// created.
		if(Preference.isShowAllHistory(getActivity())){
			query.startTime = 0;
			query.endTime = System.currentTimeMillis();
		}else{
        	Calendar calendar = Calendar.getInstance();
        	int year = calendar.get(Calendar.YEAR);
        	int month = calendar.get(Calendar.MONTH);
        	// Start is midnight on the first of the current month; milliseconds are cleared
        	// separately because this set() leaves them untouched.
        	calendar.set(year, month, 1, 0, 0, 0);
        	calendar.set(Calendar.MILLISECOND, 0);
        	query.startTime = calendar.getTimeInMillis();
        	// Calendar months are zero-based, so month 11 is December and the end rolls to January
        	// 1 of the next year; otherwise it is the first of the next month. The end is
        	// exclusive.
        	if(month >= 11){
        		calendar.set(year + 1, 0, 1, 0, 0, 0);
        	}else{
        		calendar.set(year, month + 1, 1, 0, 0, 0);
        	}
        	calendar.set(Calendar.MILLISECOND, 0);
        	query.endTime = calendar.getTimeInMillis();
		}
		// A null filterAccount means entries of every account.
		if(Preference.isShowAllAccountHistory(getActivity())){
			query.filterAccount = null;
		}else{
			query.filterAccount = Preference.getSelectAccount(getActivity());
		}
		// Ordering by time by default makes the adapter group rows under a day title.
		query.orderBy = DBHelper.TB_ACCOUNT_TIME;
		query.filterTag = null;
	}
	
	@Override
	public void onStart(){
		super.onStart();
		showItemTime = Preference.isShowItemTime(getActivity());
		decimalFormat = Preference.getDecimalFormat(getActivity());
		// Every start reloads with the current query, so returning to the screen picks up entries
		// changed elsewhere.
		updateDate(null);
	}
	
    public void updateDate(QueryBean tempQuery){
    	if(tempQuery == null){
    		// One minute is taken off the exclusive end so a range ending at midnight shows the
    		// previous day as its last date.
    		showTimeInterval.setText(getString(R.string.textview_show_time_interval, TimeUtil.getDate(query.startTime), TimeUtil.getDate(query.endTime - 60 *1000)));
    		// The task receives a snapshot of the query and only the application context.
    		new UpdateShowValue(getActivity().getApplicationContext()).execute(query.clone());
    	}else{
    		// Relies on QueryBean.equals: an unchanged query, such as picking the same date again,
    		// skips both the text update and the reload.
    		if(tempQuery.equals(query)){
    			return ;
    		}
    		// The new values are copied into the existing query object, so the field keeps the
    		// same instance.
    		query.copy(tempQuery);
    		showTimeInterval.setText(getString(R.string.textview_show_time_interval, TimeUtil.getDate(query.startTime), TimeUtil.getDate(query.endTime - 60 *1000)));
    		new UpdateShowValue(getActivity().getApplicationContext()).execute(query.clone());
    	}
    }
    
    public QueryBean getCloneQueryBean(){
    	return query.clone();
    }

    public static BillItemsFragment newInstance() {
    	return new BillItemsFragment();
    }

    /**
     * The host (HistoryActivity) answers the date dialog and hands the day back through
     * changeStartingTime or changeEndingTime.
     */
    private void showDateDialog(String tag, int titleRes, long time) {
    	// The picker is preset with the year, zero-based month and day of the given time.
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTimeInMillis(time);
    	DatePickerDialogFragment.newInstance(titleRes, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
    			calendar.get(Calendar.DAY_OF_MONTH)).show(getActivity().getSupportFragmentManager(), tag);
    }

    public void changeStartingTime(long startTime) {
    	QueryBean newQuery = getCloneQueryBean();
    	// Only the start changes; updateDate ignores the call if the new value equals the current
    	// one.
    	newQuery.startTime = startTime;
    	updateDate(newQuery);
    }

    public void changeEndingTime(long endTime) {
    	QueryBean newQuery = getCloneQueryBean();
    	newQuery.endTime = endTime;
    	updateDate(newQuery);
    }

    /**
     * A change of account in the host's drop-down narrows the list to that account, or to none
     * for all accounts; a reload of the host's data reloads the list.
     */
    @Override
    public void updateData(Object object, boolean changeAccount) {
    	// The host may call before onActivityCreated has built the query; such calls are ignored.
    	if (query == null) {
    		return;
    	}
    	QueryBean newQuery = getCloneQueryBean();
    	if (changeAccount) {
    		HistoryOperation history = (HistoryOperation) object;
    		// The current statistics object is matched by reference against the host's list; with
    		// no match the filter stays null, meaning all accounts, and with several matches the
    		// last one wins.
    		newQuery.filterAccount = null;
    		for (int i = 0; i < history.accountsNameArray.length; i++) {
    			if (history.accountsStatisticsList[i] == history.currentAccountsStatistics) {
    				newQuery.filterAccount = history.accountsNameArray[i];
    			}
    		}
    		updateDate(newQuery);
    	} else {
    		// Without an account change the same query is reloaded, so the list follows the host's
    		// reloaded data.
    		updateDate(null);
    	}
    }

	/**
	 * Holds one row's views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder{
    	public TextView textviewTitle = null;
    	public LinearLayout linearLayoutTitle = null;
    	public TextView textviewTime = null;
    	public TextView textviewMoneyType = null;
    	public TextView textviewMoney = null;
    	public TextView textviewDescription = null;
    	public TextView textviewTag = null;
    	public TextView textviewAccount = null;
    }
    
    public class AccountAdapter extends BaseAdapter{
    	/**
    	 * Rebuilt in notifyDataSetChanged, one element per entry of accountList at the same index.
    	 */
    	private AccountListShowBean[] showList = null;
    	
    	@Override
    	public void notifyDataSetChanged() {
    		String income = getString(R.string.textview_income);
    		String outlay = getString(R.string.textview_outlay);
    		final int incomeColor = getResources().getColor(R.color.money_color_income);
    		final int outlayColor = getResources().getColor(R.color.money_color_outlay);
			String noDescription = getString(R.string.defalut_empty_remark);
			String defaultAccount = getString(R.string.default_empty_account_name);
			String noTag = getString(R.string.default_empty_tag_name);
			
    		showList = new AccountListShowBean[accountList.size()];
    		int index = 0;
    		String[] tempArray = null;
    		String currentTitle = null;
    		// Money ordering starts with a non-null title because its grouping test calls
    		// startsWith on it; the other orderings start at null so the first row always gets a
    		// title.
    		if(DBHelper.TB_MONEY == query.orderBy){
    			currentTitle = "zzm";
    		}
	        for(AccountBean tempAccount : accountList){
	        	AccountListShowBean tempShowAccount = new AccountListShowBean();
	        	showList[index++] = tempShowAccount;
	        	tempShowAccount.showTime = tempAccount.showTime;
	        	tempShowAccount.accountTime = tempAccount.accountTime;
	         	// The sign picks the label and color; the text is the absolute value in
	         	// hundredths, so -2550 becomes 25.50 under a two-decimal format.
	         	if(tempAccount.money >= 0){
	         		tempShowAccount.moneyType = income;
	         		tempShowAccount.moneyColor = incomeColor;
	         		tempShowAccount.money = decimalFormat.format(tempAccount.money * 1.0 / 100);
	         	}else{
	         		tempShowAccount.moneyType = outlay;
	         		tempShowAccount.moneyColor = outlayColor;
	         		tempShowAccount.money = decimalFormat.format(tempAccount.money * -1.0 / 100);
	         	}
	         	if(TextUtils.isEmpty(tempAccount.discription)){
	         		tempShowAccount.description = noDescription;
	         	}else{
	         		tempShowAccount.description = tempAccount.discription;
	         	}
	         	if(TextUtils.isEmpty(tempAccount.tag)){
	         		tempShowAccount.tag = noTag;
	         	}else{
	         		tempShowAccount.tag = tempAccount.tag;
	         	}
	         	if(TextUtils.isEmpty(tempAccount.accountName)){
	         		tempShowAccount.accountName = defaultAccount;
	         	}else{
	         		tempShowAccount.accountName = tempAccount.accountName;
	         	}
	         	// For time ordering the title is the text before the first space of showTime, the
	         	// date part. An entry without a space keeps its default title fields and is
	         	// skipped for grouping.
	         	if(DBHelper.TB_ACCOUNT_TIME == query.orderBy){
	         		tempArray = tempShowAccount.showTime.split(" ");
	         		if(tempArray == null || tempArray.length < 2){
	         			continue ;
	         		}
	         		// Only the first row of each run of equal titles shows the header, so grouping
	         		// relies on the list already being sorted by the same key.
	         		if(tempArray[0].equals(currentTitle)){
	         			tempShowAccount.showTitle = false;
	         		}else{
	         			currentTitle = tempArray[0];
	         			tempShowAccount.showTitle = true;
	         		}
	         		tempShowAccount.title = currentTitle;
	         	}else if(DBHelper.TB_TAG == query.orderBy){
	         		if(tempShowAccount.tag.equals(currentTitle)){
	         			tempShowAccount.showTitle = false;
	         		}else{
	         			currentTitle = tempShowAccount.tag;
	         			tempShowAccount.showTitle = true;
	         		}
	         		tempShowAccount.title = currentTitle;
	         	}else if(DBHelper.TB_MONEY == query.orderBy){
	         		if(tempShowAccount.moneyType.startsWith(currentTitle)){
	         			tempShowAccount.showTitle = false;
	         		}else{
	         			// For money ordering the group title is the first two characters of the
	         			// income or outlay label.
	         			currentTitle = tempShowAccount.moneyType.substring(0, 2);
	         			tempShowAccount.showTitle = true;
	         		}
	         		tempShowAccount.title = currentTitle;
	         	}
	        }
	        // An empty result replaces the loading text with the no-data text; otherwise the
	        // footer is hidden.
	        if(accountList.size() == 0){
	        	listviewFootText.setText(R.string.listview_foot_textview_no_data);
	        	listviewFootText.setVisibility(View.VISIBLE);
	        }else{
	        	listviewFootText.setVisibility(View.GONE);
	        }
    		super.notifyDataSetChanged();
    	}

		@Override
		public int getCount() {
			// Before the first notifyDataSetChanged showList is null, so the adapter reports no
			// rows.
			return showList != null ? showList.length : 0;
		}
		
		public String getTitle(int index){
			AccountListShowBean accountListShow = getItem(index);
			return accountListShow != null ? accountListShow.title : null;
		}

		@Override
		public AccountListShowBean getItem(int position) {
			// Positions at or past the end give null, which getTitle and getView both handle.
			return position < getCount() ? showList[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_item_account, null);
				viewHolder = new ViewHolder();
				viewHolder.textviewTitle = (TextView)convertView.findViewById(R.id.listview_item_account_title);
				viewHolder.linearLayoutTitle = (LinearLayout)convertView.findViewById(R.id.listview_item_layout_title);
				viewHolder.textviewTime = (TextView)convertView.findViewById(R.id.listview_item_account_time);
				viewHolder.textviewMoneyType = (TextView)convertView.findViewById(R.id.listview_item_account_money_type);
				viewHolder.textviewMoney = (TextView)convertView.findViewById(R.id.listview_item_account_money);
				viewHolder.textviewDescription = (TextView)convertView.findViewById(R.id.listview_item_account_description);
				viewHolder.textviewTag = (TextView)convertView.findViewById(R.id.listview_item_account_tag);
				viewHolder.textviewAccount = (TextView)convertView.findViewById(R.id.listview_item_account_account);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			AccountListShowBean showAccount = getItem(position);
			if(showAccount != null){
				if(showItemTime){
					viewHolder.textviewTime.setVisibility(View.VISIBLE);
					//several accounts in the query show the short date, otherwise the full time is shown
					if(accountsArray != null && accountsArray.length != 1){
						viewHolder.textviewTime.setText(TimeUtil.getShortDate(showAccount.accountTime));
					}else{
						viewHolder.textviewTime.setText(showAccount.showTime);
					}
				}else{
					viewHolder.textviewTime.setVisibility(View.GONE);
				}
				viewHolder.textviewMoneyType.setText(showAccount.moneyType);
		     	viewHolder.textviewMoney.setText(showAccount.money);
		     	viewHolder.textviewMoney.setTextColor(showAccount.moneyColor);
		     	viewHolder.textviewDescription.setText(showAccount.description);
		     	viewHolder.textviewTag.setText(showAccount.tag);
		     	viewHolder.textviewAccount.setText(showAccount.accountName);
		     	// A recycled row may have shown a title before, so the title bar is hidden
		     	// explicitly when this row has none.
		     	if(showAccount.showTitle){
		     		viewHolder.textviewTitle.setText(showAccount.title);
		     		viewHolder.linearLayoutTitle.setVisibility(View.VISIBLE);
		     	}else{
		     		viewHolder.linearLayoutTitle.setVisibility(View.GONE);
		     	}
			}
			return convertView;
		}
    }

    /**
     * Loads entries on a worker thread, hands them to the adapter through onProgressUpdate on the
     * UI thread, then computes totals that onPostExecute shows.
     */
    public class UpdateShowValue extends AsyncTask<QueryBean, Void, Void>{
    	private ArrayList<AccountBean> queryAccountList = null;
    	private Context context = null;
    	public UpdateShowValue(Context context){
    		this.context = context;
    	}
    	@Override
    	protected Void doInBackground(QueryBean... params) {
    		QueryBean query = params[0];
    		// A fragment no longer attached to its activity skips the load.
    		if(BillItemsFragment.this == null || !BillItemsFragment.this.isAdded()){
    			return null;
    		}
    		// This local query is the clone passed to execute and shadows the fragment's field.
    		// The -1 and 100 arguments are passed to DBOperation as they stand.
    		queryAccountList = DBOperation.getAllAccountBean(context, query.startTime, query.endTime, query.orderBy, query.filterTag, -1, 100, query.filterAccount, query.keyword);
    		// Publishing before the totals are computed lets the rows appear while the sums are
    		// still running.
    		publishProgress();
    		// Checked again because statistcAllItemsMoney calls getString, which needs an attached
    		// fragment.
    		if(BillItemsFragment.this == null || !BillItemsFragment.this.isAdded()){
    			return null;
    		}
    		statistcAllItemsMoney(queryAccountList);
    		return null;
    	}
    	
    	@Override
    	protected void onProgressUpdate(Void... values) {
    		if(BillItemsFragment.this == null || !BillItemsFragment.this.isAdded()){
    			return ;
    		}
    		if(accountList != null){
    			// The previous list is emptied before the reference moves to the new one.
    			accountList.clear();
    		}
    		accountList = queryAccountList;
    		accountAdapter.notifyDataSetChanged();
    	}
    	
    	@Override
		protected void onPostExecute(Void result) {
    		if(BillItemsFragment.this == null || !BillItemsFragment.this.isAdded()){
    			return ;
    		}
			// Each total is divided by 100 for display. The balance is income plus transfers in
			// minus outlay and transfers out: 10000 + 2000 - 3000 - 500 = 8500, shown as 85.00.
			showAllIncomeFloat.setText(decimalFormat.format(allIncome * 1.0 / 100));
			showAllTransferInFloat.setText(decimalFormat.format(allTransferIn * 1.0 / 100));
			showAllOutlayFloat.setText(decimalFormat.format(allOutlay * 1.0 / 100));
			showAllTransferOutFloat.setText(decimalFormat.format(allTransferOut * 1.0 / 100));
			showAllBalance.setText(decimalFormat.format((allIncome + allTransferIn - allOutlay - allTransferOut) * 1.0 / 100));
			showNumber.setText(String.valueOf(count));
		}
    	
    	/**
    	 * Positive amounts count as income or, when the tag equals the transfer tag, as transfers
    	 * in. Other amounts are subtracted so the outlay totals stay positive, e.g. -1200 adds
    	 * 1200. Zero falls in the second branch but adds nothing.
    	 */
    	public void statistcAllItemsMoney(ArrayList<AccountBean> accountList){
    		String transferTag = getString(R.string.transfer_tag);
    		long allIncome = 0;
    		long allOutlay = 0;
    		long allTransferIn = 0;
    		long allTransferOut = 0;
    		for(AccountBean account:accountList){
    			if(account.money > 0){
    				if(transferTag.equals(account.tag)){
    					allTransferIn += account.money;
    				}else{
    					allIncome += account.money;
    				}
    			}else{
    				if(transferTag.equals(account.tag)){
    					allTransferOut -= account.money;
    				}else{
    					allOutlay -= account.money;
    				}
    			}
    		}
    		// The sums are built in locals and written to the fragment only after the loop, so
    		// onPostExecute reads finished values.
    		BillItemsFragment.this.allIncome = allIncome;
    		BillItemsFragment.this.allOutlay = allOutlay;
    		BillItemsFragment.this.allTransferIn = allTransferIn;
    		BillItemsFragment.this.allTransferOut = allTransferOut;
    		BillItemsFragment.this.count = accountList.size();
    	}
    }

}
