/*
 * Shows pie statistics for a list of bills handed in through the intent. They appear in a pager
 * with one page per title: a bill list, an outlay pie and an income pie. The list is read in
 * onCreate from the extras or, after recreation, from the saved bundle, and written back in
 * onSaveInstanceState. onStart launches a background task that builds a PieOperation and runs its
 * statistics. When it completes, the result is stored and pushed to every page already created,
 * and getData serves it to pages on request.
 */
package cn.evvetra.account;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.evvetra.account.bean.AccountBean;
import cn.evvetra.account.data.DBOperation;
import cn.evvetra.account.data.PieOperation;
import cn.evvetra.account.fragment.ChartPieFragment;
import cn.evvetra.account.fragment.ParentFragment;
import cn.evvetra.account.fragment.SimpleBillItemsFragment;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ChartPieActivity extends ParentActivity implements ParentFragment.ParentInterface{
	
	public static final String INTENT_KEY_ACCOUNT_LIST = "account_list";
	public static final String ID = "id";
	
	private FrameLayout progressFrame = null;
	private FragmentAdapter fragmentAdapter = null;
	private PieOperation pieOperation = null;
	private LoadData loadDataTask = null;
	private ArrayList<AccountBean> allAccountList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_chart_pie);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		progressFrame = (FrameLayout)findViewById(R.id.main_chart_pie_frame_progress);
		
		fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(),getResources().getStringArray(R.array.pie_chart_titles));
		ViewPager fragmentViewPager = (ViewPager)findViewById(R.id.main_chart_pie_pager);
		fragmentViewPager.setAdapter(fragmentAdapter);
		fragmentViewPager.setCurrentItem(1);
		PagerTabStrip pagerTab = (PagerTabStrip)findViewById(R.id.main_chart_pie_tab);
		pagerTab.setDrawFullUnderline(false);
		pagerTab.setTextColor(Color.WHITE);
		pagerTab.setTabIndicatorColor(getResources().getColor(R.color.pageview_title_bg));
		// Without extras the saved bundle is read instead, since onSaveInstanceState stores the
		// list under the same key. With neither, there is nothing to chart and the activity
		// closes.
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			if (savedInstanceState != null) {
				extras = savedInstanceState;
			} else {
				finish();
				return;
			}
		}
		allAccountList = extras.getParcelableArrayList(INTENT_KEY_ACCOUNT_LIST);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList(INTENT_KEY_ACCOUNT_LIST, allAccountList);
	}

	@Override
	protected void onStart() {
		super.onStart();
		loadData();
	}

	public void loadData(){
		// A stored result or a running task each block a new load, so every onStart after a
		// successful load reuses the statistics instead of computing them again.
		if(pieOperation==null && loadDataTask==null){
			loadDataTask = new LoadData(progressFrame);
			loadDataTask.execute(allAccountList);
		}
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
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
			
		default:
			return false;
		}
	}

	@Override
	public Object getData(int id) {
		if(pieOperation!=null){
			// Even ids give the outlay pie and odd ids the income pie, matching the ids 0 and 1
			// passed to the chart pages in getItem; id 2 would also give outlay. Both return null
			// until the task has finished.
			if(id%2==0){
				return pieOperation.outlayPie;
			}else{
				return pieOperation.incomePie;
			}
		}else{
			return null;
		}
	}

	@Override
	public Object getData() {
		if(pieOperation!=null){
			return pieOperation;
		}else{
			return null;
		}
	}

	public class FragmentAdapter extends FragmentPagerAdapter {
		private int FRAGMENT_SIZE = 3;
		private ParentFragment[] fragments = null;
		private String[] titles = null;
		
		public FragmentAdapter(FragmentManager fm,String[] titles) {
			super(fm);
			this.titles = titles;
			// The page count follows the title array's length, while getItem builds pages only for
			// positions 0 to 2.
			FRAGMENT_SIZE = titles.length;
			fragments = new ParentFragment[FRAGMENT_SIZE];
		}

		@Override
		public int getCount() {
			return FRAGMENT_SIZE;
		}
		
		public void updateAllFragment(PieOperation pieOperation){
			if(pieOperation!=null){
				// Each created page gets what it shows: the list page gets the whole PieOperation,
				// and each chart page gets one pie. Pages not created yet are skipped.
				for(int i=0;i<FRAGMENT_SIZE;i++){
					if(fragments[i]!=null){
						switch (i) {
						case 0:
							fragments[i].updateData(pieOperation,false);
							break;
							
						case 1:
							fragments[i].updateData(pieOperation.outlayPie,false);
							break;
							
						case 2:
							fragments[i].updateData(pieOperation.incomePie,false);
							break;
						}
					}
				}
			}
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public Fragment getItem(int position) {
			// Built once per position and kept in the array, so updateAllFragment can reach them
			// later.
			if(fragments[position]==null){
				switch (position) {
				case 0:
					fragments[0] =SimpleBillItemsFragment.newInstance();
					break;
					
				case 1:
					fragments[1] = ChartPieFragment.newInstance(0);
					break;
					
				case 2:
					fragments[2] = ChartPieFragment.newInstance(1);
					break;
				}
			}
			return fragments[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages restored after recreation skip getItem, so they are cached here as well.
			fragments[position] = (ParentFragment) super.instantiateItem(container, position);
			return fragments[position];
		}
	}
	
	public class LoadData extends AsyncTask<ArrayList<AccountBean>, PieOperation, PieOperation> {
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
		protected PieOperation doInBackground(ArrayList<AccountBean>... params) {
			PieOperation pieOperation = null;
			// With no argument the result is null. onPostExecute stores that null and clears the
			// task, so the next onStart tries again.
			if(params.length>0){
				pieOperation = new PieOperation(ChartPieActivity.this, DBOperation.toBillBeans(params[0]));
				// A task cancelled while the PieOperation was being built returns it without
				// statistics.
				if (!isCancelled()) {
					pieOperation.statistics();
				}
			}
			return pieOperation;
		}
		
		@Override
		protected void onPostExecute(PieOperation result) {
			// Only an uncancelled task publishes its result. Clearing loadDataTask last means the
			// stored result, not the task, now blocks loadData.
			if (!isCancelled()) {
				ChartPieActivity.this.pieOperation = result;
				fragmentAdapter.updateAllFragment(result);
				progressFrame.setVisibility(View.GONE);
				loadDataTask = null;
			}
			super.onPostExecute(result);
		}
		
	}
}
