/*
 * Shows the bill history in a pager of a general page, a bill list and a monthly page, filtered by
 * the account chosen in an action-bar drop-down. A background task builds a HistoryOperation and
 * publishes it early, so the drop-down can be filled from its account names. It then loads the
 * account data and applies the selected account before handing the result to every created page.
 * The loaded result is dropped whenever the user opens a screen that can change bills, so the next
 * onStart reloads; deleting a bill reloads at once. Date dialogs set the start and end day of the
 * bill list page.
 */
package cn.evvetra.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import cn.evvetra.account.bean.AccountBean;
import cn.evvetra.account.data.AllDataOperation;
import cn.evvetra.account.data.DBHelper;
import cn.evvetra.account.data.DBOperation;
import cn.evvetra.account.data.HistoryOperation;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.dialog.DatePickerDialogFragment;
import cn.evvetra.account.dialog.DeleteDialogFragment;
import cn.evvetra.account.dialog.DetailDialogFragment;
import cn.evvetra.account.fragment.GeneralFragment;
import cn.evvetra.account.fragment.MonthlyFragment;
import cn.evvetra.account.fragment.ParentFragment;
import cn.evvetra.account.util.TranslateValue;

import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class HistoryActivity extends ParentActivity implements DetailDialogFragment.DetailDialogListener,
															   DeleteDialogFragment.DeleteDialogListener,
															   ActionBar.OnNavigationListener,
															   ParentFragment.ParentInterface,
															   DatePickerDialogFragment.DateDialogListener{
	
	private ActionBar actionBar = null;
	private FrameLayout progressFrame = null;
	private FragmentAdapter fragmentAdapter = null;
	private HistoryOperation historyOperation = null;
	private LoadData loadDataTask = null;
	/**
	 * Account name to preselect in the drop-down, or null when Preference asks for all accounts.
	 */
	private String selectAccount = null;
	/**
	 * Drop-down position: 0 means all accounts and i+1 means accountsNameArray[i]; -1 until the
	 * drop-down is first built.
	 */
	private int currentAccountPosition = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	setContentView(R.layout.main_history);
    	
    	actionBar = getSupportActionBar();
    	actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
    	actionBar.setDisplayHomeAsUpEnabled(true);
    	
    	progressFrame = (FrameLayout)findViewById(R.id.main_history_frame_progress);
    	
    	fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(),getResources().getStringArray(R.array.history_titles));
		ViewPager fragmentViewPager = (ViewPager)findViewById(R.id.main_history_pager);
		fragmentViewPager.setAdapter(fragmentAdapter);
		fragmentViewPager.setCurrentItem(1);
		PagerTabStrip pagerTab = (PagerTabStrip)findViewById(R.id.main_history_tab);
		pagerTab.setDrawFullUnderline(false);
		pagerTab.setTextColor(Color.WHITE);
		pagerTab.setTabIndicatorColor(getResources().getColor(R.color.pageview_title_bg));
		
		if(Preference.isShowAllAccountHistory(this)){
 			selectAccount = null;
 		}else{
 			selectAccount = Preference.getSelectAccount(this);
 		}
    	
    	// Both cleared so the first onStart starts a load.
    	historyOperation = null;
		loadDataTask = null;
	}

	@Override
	protected void onStart() {
		super.onStart();
		loadData();
	}
	
	public void loadData(){
		if(historyOperation==null && loadDataTask==null){
			loadDataTask = new LoadData(progressFrame);
			loadDataTask.execute();
		}
	}
	
	/**
	 * Skips super, so nothing, fragment state included, is written to the bundle for recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {}
	
	@Override
	public boolean onNavigationItemSelected(int position, long id) {
		// The position is stored even before data exists, so onPostExecute can apply it. With data
		// present, the statistics are recomputed for the new account and the pages are told that
		// the account changed.
		currentAccountPosition = position;
		if(historyOperation!=null){
			historyOperation.setAccountStatistics(currentAccountPosition);
			fragmentAdapter.updateAllFragment(historyOperation,true);
		}
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(loadDataTask!=null){
			// Once the task is cancelled, its onPostExecute does not run, so no late result
			// reaches this activity's pages.
			loadDataTask.cancel(true);
			loadDataTask = null;
		}
		if(historyOperation!=null){
			historyOperation.recycle();
			historyOperation = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_history, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:{
				finish();
				break;
			}
			
			case R.id.menu_data:{
				startActivity(new Intent(HistoryActivity.this, DataHandleActivity.class));
				// Dropping the result makes loadData in the next onStart reload, picking up
				// changes made on the other screen.
				historyOperation = null;
				break;
			}	
			
			case R.id.menu_more:{
				startActivity(new Intent(this,MoreActivity.class));
				historyOperation = null;
				break;
			}
				
			default:
				result = false;
				break;
		}
		return result;
	}
	
	@Override
	public void onModifyClick(DialogFragment dialog, AccountBean mAccount) {
		Intent intent = new Intent();
		intent.setClass(this, ModifyActivity.class);
		intent.putExtra("account_bean", mAccount);
		startActivity(intent);
		// Cleared for the same reason as the menu items: the edit screen can change bills.
		historyOperation = null;
	}
	
	@Override
	public void onDeleteClick(DialogFragment dialog, AccountBean mAccount) {
		DeleteDialogFragment deleteDialog = DeleteDialogFragment.newInstance(mAccount);
		deleteDialog.show(getSupportFragmentManager(), "delete_dialog");
	}

	@Override
	public void onSureDeleteClick(DialogFragment dialog,AccountBean deletingAccount) {
		if(deletingAccount!=null){
			// The bill is matched on the create-time column by its createTime value.
			DBOperation.deleteAllAccount(this, DBHelper.TB_CREATE_TIME, String.valueOf(deletingAccount.createTime));
			// The other screens read the bills from memory, which is reloaded without this one.
			AllDataOperation.reloadData(this);
			// Cleared first so loadData starts a fresh load right away, unless one is already
			// running.
			historyOperation = null;
			loadData();
			Toast.makeText(this,R.string.toast_account_delete_success,Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public HistoryOperation getData() {
		return historyOperation;
	}

	/**
	 * The id is ignored; every page receives the same HistoryOperation.
	 */
	@Override
	public Object getData(int id) {
		return historyOperation;
	}

	private void setFilterAccountSpinner(HistoryOperation historyOperation){
		// Slot 0 holds the all-accounts label, so each account moves one place down; names [a, b]
		// become [all, readable a, readable b].
		String[] tempAccountsArray = new String[historyOperation.accountsNameArray.length+1];
		tempAccountsArray[0] = getString(R.string.default_all_accounts);
		for(int i=0;i<historyOperation.accountsNameArray.length;i++){
			tempAccountsArray[i+1] = TranslateValue.getReadAccount(getApplicationContext(), historyOperation.accountsNameArray[i]);
		}
		SpinnerAdapter mSpinnerAdapter = new ArrayAdapter<String>(this,R.layout.action_bar_sprinner_item, tempAccountsArray);
		actionBar.setListNavigationCallbacks(mSpinnerAdapter, this);
		// Only the first build picks a position: one past the index of the preferred account, or 0
		// when no preference is set or the name is missing. For example, a match at
		// accountsNameArray[2] gives 3. Later builds keep the user's choice.
		if(currentAccountPosition==-1){
			if(selectAccount!=null){
				for(int i=0;i<historyOperation.accountsNameArray.length;i++){
					if(selectAccount.equals(historyOperation.accountsNameArray[i])){
						currentAccountPosition = i+1;
						break;
					}
				}
			}
			if(currentAccountPosition==-1){
				currentAccountPosition = 0;
			}
		}
		actionBar.setSelectedNavigationItem(currentAccountPosition);
	}

	@Override
	public void onSureDateSet(DatePickerDialogFragment dialog, int year,int monthOfYear, int dayOfMonth) {
		// The dialog tag tells which bound is being set. Any other tag is ignored, and so is a
		// bill list page not yet created.
		if("starting_date_dialog".equals(dialog.getTag())){
			BillItemsFragment billItemsFragment = fragmentAdapter.getBillItemsFragment();
			if(billItemsFragment!=null){
				Calendar calendar = Calendar.getInstance();
				// Midnight at the start of the chosen day, with milliseconds zeroed, so the bound
				// is the exact start of that day.
				calendar.set(year, monthOfYear, dayOfMonth,0,0,0);
				calendar.set(Calendar.MILLISECOND, 0);
				billItemsFragment.changeStartingTime(calendar.getTimeInMillis());
			}
		}else if("ending_date_dialog".equals(dialog.getTag())){
			BillItemsFragment billItemsFragment = fragmentAdapter.getBillItemsFragment();
			if(billItemsFragment!=null){
				Calendar calendar = Calendar.getInstance();
				calendar.set(year, monthOfYear, dayOfMonth,0,0,0);
				calendar.set(Calendar.MILLISECOND, 0);
				// One day is added so the bound falls at the next midnight: picking the 5th gives
				// the start of the 6th, which takes in the whole 5th.
				billItemsFragment.changeEndingTime(calendar.getTimeInMillis()+DateUtils.DAY_IN_MILLIS);
			}
		}
	}
	
	public class FragmentAdapter extends FragmentPagerAdapter {
		private int FRAGMENT_SIZE = 3;
		private ParentFragment[] fragments = null;
		private String[] titles = null;
		
		public FragmentAdapter(FragmentManager fm,String[] titles) {
			super(fm);
			this.titles = titles;
			FRAGMENT_SIZE = titles.length;
			fragments = new ParentFragment[FRAGMENT_SIZE];
		}

		@Override
		public int getCount() {
			return FRAGMENT_SIZE;
		}
		
		/**
		 * changeAccount is true from the drop-down and false after a load, so pages can tell the
		 * two cases apart.
		 */
		public void updateAllFragment(HistoryOperation historyOperation,boolean changeAccount){
			if(historyOperation!=null){
				for(int i=0;i<FRAGMENT_SIZE;i++){
					if(fragments[i]!=null){
						fragments[i].updateData(historyOperation,changeAccount);
					}
				}
			}
		}
		
		public BillItemsFragment getBillItemsFragment(){
			// The bill list is always at position 1; the result is null until that page has been
			// created.
			return (BillItemsFragment)fragments[1];
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public Fragment getItem(int position) {
			if(fragments[position]==null){
				switch (position) {
				case 0:
					fragments[0] = GeneralFragment.newInstance();
					break;
					
				case 1:
					fragments[1] = BillItemsFragment.newInstance();
					break;
					
				case 2:
					fragments[2] = MonthlyFragment.newInstance();
					break;
				}
			}
			return fragments[position];
		}
	}

	public class LoadData extends AsyncTask<Void, HistoryOperation, HistoryOperation> {
		public FrameLayout progressFrame;
		
		public LoadData(FrameLayout progressFrame) {
			this.progressFrame = progressFrame;
		}
		
		@Override
		protected void onPreExecute() {
			progressFrame.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected HistoryOperation doInBackground(Void... params) {
			HistoryOperation historyOperation = new HistoryOperation(HistoryActivity.this);
			// The fresh object is published before loading, so the drop-down is built from the
			// account names it already holds.
			publishProgress(historyOperation);
			// If the task is cancelled, the unloaded object is returned and onPostExecute then
			// ignores it.
			if (!isCancelled()) {
				historyOperation.loadAccountsData();
			}
			return historyOperation;
		}
		
		@Override
		protected void onProgressUpdate(HistoryOperation... values) {
			if (!isCancelled() && values!=null && values.length>0) {
				setFilterAccountSpinner(values[0]);
			}
		}
		
		@Override
		protected void onPostExecute(HistoryOperation result) {
			if (!isCancelled()) {
				// By now onProgressUpdate has built the drop-down, because publishProgress was
				// posted to the main thread before the result. So currentAccountPosition is no
				// longer -1.
				result.setAccountStatistics(currentAccountPosition);
				HistoryActivity.this.historyOperation = result;
				fragmentAdapter.updateAllFragment(result,false);
				progressFrame.setVisibility(View.GONE);
				// Clearing the task last means the stored result, not a running task, blocks
				// further loads until something resets historyOperation.
				loadDataTask = null;
			}
			super.onPostExecute(result);
		}
		
	}
}
