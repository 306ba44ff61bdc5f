/*
 * Main screen: an editor for a new bill above a list of the bills changed today, behind an
 * optional password lock. onCreate builds the list, starts application startup work and shows a
 * version dialog when one is available. Each onResume either opens the password screen or reloads
 * the preferences and today's bills. onActivityResult unlocks the screen or stores an edited bill.
 * Adapter position 0 is a header with the add and statistics buttons, and each later position is a
 * bill, so saving and deleting shift list indexes by one; dialog callbacks route modify and delete
 * requests, and in a Chinese-language locale an ad wall entry is wired up.
 */
package cn.evvetra.account;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import cn.evvetra.account.bean.BillBean;
import cn.evvetra.account.data.AllDataOperation;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.dialog.DeleteBillDialogFragment;
import cn.evvetra.account.dialog.DetailDialogActivity;
import cn.evvetra.account.dialog.VersionDialogFragment;
import cn.evvetra.account.fragment.NewEditBillFragment;
import cn.evvetra.account.util.BillListUtils;
import cn.evvetra.account.util.FloatLayout;
import cn.evvetra.account.util.ViewHolderBill;
import cn.evvetra.util.tools.AndroidUtil;

import com.wandoujia.ads.sdk.Ads;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 主界面
 * 
 */
public class MainActivity extends ParentActivity implements DetailDialogActivity.DetailDialogListener,
				DeleteBillDialogFragment.DeleteBillDialogListener,FloatLayout.OnFloatChangeListener{

	/**
	 * Bundle key for isPassPassword, so a recreated activity keeps its unlocked state instead of
	 * asking for the password again.
	 */
	private final static String KEY_INSTANCE_STATE_PASS_PASSWORD = "pass_password";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		this.recyclerAdapter = new RecyclerAdapter();
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setAdapter(this.recyclerAdapter);
		
		// Runs on every creation of this screen; MyApplication guards its background task so it
		// starts once per process, and fills version, which is offered in a dialog when non-null.
		MyApplication myApplication = (MyApplication)getApplication();
		myApplication.startPreparatoryWork();
		if(myApplication.version != null) {
			VersionDialogFragment versionDialog = VersionDialogFragment.newInstance(myApplication.version);
			versionDialog.show(getSupportFragmentManager(), "version_dialog");
		}
		
		businessCode();
		
		// On a fresh start the screen is locked exactly when a password is stored; on recreation
		// the saved flag wins, so a rotation after unlocking does not prompt again.
		boolean isSetPassword = Preference.isSetPassword(this);
		if(savedInstanceState == null) {
			if(isSetPassword) {
				isPassPassword = false;
			} else {
				isPassPassword = true;
			}
		} else {
			isPassPassword = savedInstanceState.getBoolean(KEY_INSTANCE_STATE_PASS_PASSWORD);
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_INSTANCE_STATE_PASS_PASSWORD, this.isPassPassword);
	}
	
	protected void onResume() {
		super.onResume();
		// While locked, only the password screen is started and no bill data is loaded. Once
		// unlocked, the list is rebuilt from storage each time the activity resumes, after the
		// password screen's result has arrived.
		if(!this.isPassPassword) {
			Intent intent = new Intent();
			intent.setClass(this, PasswordActivity.class);
			startActivityForResult(intent, REQUEST_CODE_PASSWORD);
		} else {
			// Display settings are re-read on every resume so changes made in other screens take
			// effect; with no stored accounts or exactly one, rows are told there is a single
			// account.
			this.decimalFormat = Preference.getDecimalFormat(this);
			String[] accounts = Preference.getAccounts(this);
			if((accounts == null) || (accounts.length == 1)) {
				this.recyclerAdapter.isSingleAccount = true;
			} else {
				this.recyclerAdapter.isSingleAccount = false;
			}
			this.recyclerAdapter.showItemTime = Preference.isShowItemTime(this);
			// The list is replaced by a fresh load, which also picks up a bill stored by
			// onActivityResult just before this resume.
			this.recyclerAdapter.todayModifyAccountList = AllDataOperation.getTodayModifyAccounts(this);
			this.recyclerAdapter.notifyDataSetChanged();
		}
	}
	
	protected void onDestroy() {
		// Finishing work is started before teardown; MyApplication starts the sync service only on
		// its first call per process.
		MyApplication myApplication = (MyApplication)getApplication();
		myApplication.startMopUpWork();
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean canSolved = true;
		// The keyboard is closed for any menu choice; unknown ids return false so other handlers
		// may take them.
		AndroidUtil.closeKeyboard(this);
		switch (item.getItemId()) {
		case R.id.menu_transfer:
			Intent intent1 = new Intent();
			intent1.setClass(MainActivity.this, TransferListActivity.class);
			MainActivity.this.startActivity(intent1);
			break;
		case R.id.menu_save:
			saveBill();
			break;
		case R.id.menu_accounts:
			goToAccountsInfo();
			break;
		case R.id.menu_data:
			Intent intent = new Intent();
			intent.setClass(this, DataHandleActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_more:
			Intent intent2 = new Intent(this, MoreActivity.class);
			startActivity(intent2);
			break;
		default:
			canSolved = false;
			break;
		}
		return canSolved;
	}
	
	public void onBackPressed() {
		// Runs after the default back handling; a bill still held by the editor is then stored,
		// and its tag and account are kept as the next default selections, as saveBill does but
		// without touching the list.
		super.onBackPressed();
		NewEditBillFragment setBillFragment = getEditBillFragment();
		if(setBillFragment != null 
				&& setBillFragment.hasData()) {
			BillBean newAccount = setBillFragment.getBill();
			if(newAccount != null) {
				AllDataOperation.saveOneNormalAccount(this, newAccount);
				Preference.saveSelectTag(this, newAccount.tag);
				Preference.saveSelectAccount(this, newAccount.accountName);
				Toast.makeText(this, R.string.toast_account_save_success, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private NewEditBillFragment getEditBillFragment() {
		return (NewEditBillFragment)getSupportFragmentManager().findFragmentById(
					R.id.fragment_edit_bill);
	}
	
	/**
	 * Expects the edit fragment in the layout; a null bill means nothing to save. The editor is
	 * cleared and redrawn, then the bill is prepended: with bills [a, b], saving c gives [c, a,
	 * b], and c appears at adapter position 1 because position 0 is the header.
	 */
	private void saveBill() {
		NewEditBillFragment setBillFragment = getEditBillFragment();
		BillBean newAccount = setBillFragment.getBill();
		if(newAccount != null) {
			AllDataOperation.saveOneNormalAccount(this, newAccount);
			Preference.saveSelectTag(this, newAccount.tag);
			Preference.saveSelectAccount(this, newAccount.accountName);
			setBillFragment.resetEmpty();
			setBillFragment.setDataToView();
			this.recyclerAdapter.todayModifyAccountList.add(0, newAccount);
			this.recyclerAdapter.notifyItemInserted(1);
		}
	}
	
	private void goToAccountsInfo() {
		Intent intent = new Intent();
		intent.setClass(this, AccountsInfoActivity.class);
		startActivity(intent);
	}
	
	private RecyclerAdapter recyclerAdapter;
	private boolean isPassPassword = true;
	
	
	/**
	 * Request codes that tell the two results apart in onActivityResult.
	 */
	private static final int REQUEST_CODE_PASSWORD = 1;
	private static final int REQUEST_CODE_MODIFY = 2;
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case REQUEST_CODE_PASSWORD:
			// Cancelling the password screen closes the app screen. Any result other than OK or
			// cancel leaves it locked, so the next onResume asks again.
			if(RESULT_CANCELED == resultCode) {
				MainActivity.this.finish();
			} else if(RESULT_OK == resultCode) {
				isPassPassword = true;
			}
			break;
		case REQUEST_CODE_MODIFY:
			// The edited bill comes back under the same extra key that onModifyClick sends; only
			// storage is updated here, and the following onResume reloads today's list from it.
			if(RESULT_OK == resultCode && data != null) {
				BillBean newAccount = data.getParcelableExtra("account_bean");
				AllDataOperation.updateOneNormalAccount(this, newAccount);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Position 0 is always the add header and position p > 0 shows todayModifyAccountList[p - 1],
	 * so there is one more item than there are bills.
	 */
	public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private static final int TYPE_ADD = 0;
		private static final int TYPE_ITEM = 1;
		
		public boolean showItemTime = true;
		public boolean isSingleAccount = true;

		/**
		 * Replaced each time a header holder is created.
		 */
		public ViewHolderAdd viewHolderAdd = null;
		
		public ArrayList<BillBean> todayModifyAccountList = new ArrayList<BillBean>();
		
		public BillBean getAccount (int index) {
			// Maps an adapter position to a list index. With 2 bills the count is 3: position 1
			// gives bill 0, while positions 0 and 3 give null.
			if(index <= 0 || index >= getItemCount()) {
				return null;
			}
			return todayModifyAccountList.get(index - 1);
		}
		
		@Override
		public int getItemCount() {
			return todayModifyAccountList.size() + 1;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			int viewType = getItemViewType(position);
			switch(viewType){
			// The header needs no binding; its views are wired in ViewHolderAdd.
			case TYPE_ADD:
				break;
			case TYPE_ITEM:
				BillBean mAccount = getAccount(position);
				if(mAccount != null) {
					ViewHolderBill viewHolderBill = (ViewHolderBill)holder;
					viewHolderBill.setContent(mAccount, showItemTime, isSingleAccount, decimalFormat);
				}
				break;
			}
		}

		@Override
		public int getItemViewType(int position) {
			int viewType = TYPE_ADD;
			if(position == 0) {
				viewType = TYPE_ADD;
			} else {
				viewType = TYPE_ITEM;
			}
			return viewType;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			RecyclerView.ViewHolder viewHolder = null;
			// viewType is passed through getItemViewType as a position; since TYPE_ADD is 0 and
			// TYPE_ITEM is 1, 0 still yields the header and 1 a bill row.
			switch(getItemViewType(viewType)){
			case TYPE_ADD:
				View view = LayoutInflater.from(viewGroup.getContext()).inflate(
						R.layout.layout_main_add_bill, viewGroup, false);
				this.viewHolderAdd = new ViewHolderAdd(view);
				viewHolder = this.viewHolderAdd;
				break;
			case TYPE_ITEM:
				viewHolder = ViewHolderBill.newInstance(viewGroup, MainActivity.this.getSupportFragmentManager());
				break;
			}
			return viewHolder;
		}
		
		/**
		 * Header holder: the add button saves the editor's bill and stays disabled until the edit
		 * fragment reports a non-empty money text.
		 */
		public class ViewHolderAdd extends RecyclerView.ViewHolder implements View.OnClickListener, 
				NewEditBillFragment.EditBillFragmentListener{

			private Button buttonAdd;
			
			public ViewHolderAdd (View view) {
				super(view);
				buttonAdd = (Button)view.findViewById(R.id.button_add);
				buttonAdd.setOnClickListener(this);
				buttonAdd.setEnabled(false);
				view.findViewById(R.id.button_statistics).setOnClickListener(this);
				// Expects the edit fragment in the activity layout; each new header holder takes
				// over as its listener.
				NewEditBillFragment fragment = getEditBillFragment();
				fragment.setEditBillFragmentListener(this);
			}
			
			@Override
			public void onClick(View v) {
				switch(v.getId()) {
				case R.id.button_add:
					saveBill();
					break;
				case R.id.button_statistics:
					goToAccountsInfo();
					break;
				}
			}

			@Override
			public void onMoneyChange(String outMoney) {
				// An empty money text disables the button, so a click on it reaches saveBill only
				// after some amount has been entered.
				if(outMoney.length() > 0) {
					buttonAdd.setEnabled(true);
				} else {
					buttonAdd.setEnabled(false);
				}
			}
		}
		
	}
	
	/**
	 * Number format read from preferences in onResume and handed to every bill row when it is
	 * bound.
	 */
	private DecimalFormat decimalFormat = null;
	
	/**
	 * The result comes back under REQUEST_CODE_MODIFY.
	 */
	@Override
	public void onModifyClick(DialogFragment dialog, BillBean mAccount) {
		Intent intent = new Intent();
		intent.setClass(this, ModifyActivity.class);
		intent.putExtra("account_bean", mAccount);
		startActivityForResult(intent, REQUEST_CODE_MODIFY);
	}

	/**
	 * Deletion needs a second confirmation, which calls back onSureDeleteBillClick.
	 */
	@Override
	public void onDeleteClick(DialogFragment dialog, BillBean mAccount) {
		DeleteBillDialogFragment deleteDialog = DeleteBillDialogFragment.newInstance(mAccount);
		deleteDialog.show(getSupportFragmentManager(), "delete_dialog");
	}

	@Override
	public void onSureDeleteBillClick(DialogFragment dialog, BillBean deletingAccount) {
		// The bill is removed from storage first. If it is among today's rows (index > -1), it is
		// also removed there, and the row at index + 1 is animated out, so list index 0 is adapter
		// position 1.
		if(deletingAccount != null) {
			AllDataOperation.deleteOneNormalAccount(this, deletingAccount);
			Toast.makeText(this, R.string.toast_account_delete_success, Toast.LENGTH_SHORT).show();
			
			int index = BillListUtils.findBillIndexInList(deletingAccount, recyclerAdapter.todayModifyAccountList);
			if(index > -1) {
				recyclerAdapter.todayModifyAccountList.remove(index);
				recyclerAdapter.notifyItemRemoved(index + 1);
			}
		}
	}
	
	/**
	 * Ad wall entry view; it stays null outside a Chinese-language locale and is cleared when ad
	 * setup fails, which makes onFloatChange do nothing.
	 */
	private View entranceView;
	
	@Override
	public void onFloatChange(boolean floatLayoutShow) {
		if(entranceView != null) {
			if(floatLayoutShow) {
				this.entranceView.setVisibility(View.VISIBLE);
			} else {
				this.entranceView.setVisibility(View.GONE);
			}
		}
	}
	
	private void businessCode() {
		// Set up only when the default locale's language is Chinese; the float layout reports its
		// changes against the float_layout_show_limit dimension.
		if(Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage())) {
			this.entranceView = findViewById(R.id.image_view_show_umeng_xp);
			
			FloatLayout keyboardFrameLayout = (FloatLayout)findViewById(R.id.float_layout_keyboard_frame);
			keyboardFrameLayout.setOnFloatChangeListener(this, getResources().getDimensionPixelSize(R.dimen.float_layout_show_limit));
			
			new AsyncTask<Void, Void, Boolean>() {
	
				@Override
				protected Boolean doInBackground(Void... params) {
					// SDK setup and the app wall preload run off the main thread; any exception
					// yields false.
					boolean init = false;
					try {
						Ads.init( MainActivity.this, "YOUR_WANDOUJIA_APP_ID", "YOUR_WANDOUJIA_SECRET_KEY");
					    Ads.preLoad( "YOUR_WANDOUJIA_APPWALL_TAG", Ads.AdFormat.appwall);
					    init = true;
					} catch (Exception e) {
						init = false;
					}
					return init; 
				}
				
				protected void onPostExecute(Boolean result) {
					// Back on the main thread: on success the view opens the app wall; otherwise
					// it is hidden and dropped, so later float changes no longer show it.
					if(result && MainActivity.this.entranceView != null) {
						 MainActivity.this.entranceView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Ads.showAppWall(MainActivity.this, "YOUR_WANDOUJIA_APPWALL_TAG");
								}
						 });
					} else {
						if(MainActivity.this.entranceView != null) {
							MainActivity.this.entranceView.setVisibility(View.GONE);
							MainActivity.this.entranceView = null;
						}
					}
				};
			}.execute();
		}
	}
}
