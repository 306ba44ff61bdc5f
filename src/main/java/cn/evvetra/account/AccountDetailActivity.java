/*
 * Shows one of three views of an account's bills, chosen by an int extra, and keeps that view
 * matched to stored data as bills are edited or deleted. onCreate reads the type and account name,
 * adds the matching fragment once, and finishes the activity if the type is not one of the three
 * constants. refreshData reloads that fragment from AllDataOperation on each onStart and after
 * every delete or modify. A delete goes through a confirmation dialog, while a modify goes to
 * ModifyActivity and back, and the returned bill is written to storage before the refresh.
 */
package cn.evvetra.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import cn.evvetra.account.bean.BillBean;
import cn.evvetra.account.data.AllDataOperation;
import cn.evvetra.account.dialog.DeleteBillDialogFragment;
import cn.evvetra.account.dialog.DetailDialogActivity;
import cn.evvetra.account.fragment.AccountBillsFragment;
import cn.evvetra.account.fragment.AccountGeneralFragment;
import cn.evvetra.account.fragment.AccountMonthlyFragment;

import java.util.List;

/**
 * 用于显示账目详情的activity。可以显示3中不同效果的账目，然后可以对账目进行编辑和删除。
 * 传入账目类型和账户名，然后后续会关联显示的Fragment进行不同的显示工作。
 *
 */
public class AccountDetailActivity extends ParentActivity implements DetailDialogActivity.DetailDialogListener,
		DeleteBillDialogFragment.DeleteBillDialogListener {
	/**显示普通单账目的Fragment*/
	public static final int TYPE_GENERAL = 1;
	/**显示普通账目组合的按月显示的Fragment*/
	public static final int TYPE_MONTHLY_GENERAL = 2;
	/**显示所有账目的Fragment*/
	public static final int TYPE_ALL_BILLS = 3;

	public static final String KEY_TYPE = "type";
	public static final String KEY_ACCOUNT_NAME = "account_name";
	private int type;
	private String accountName;
	private static final int REQUEST_CODE_MODIFY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.content);
		showBackButton();

		Intent intent = getIntent();

		// A missing extra falls back to TYPE_ALL_BILLS. Both fields are read on every create,
		// including recreation, because refreshData needs them.
		type = intent.getIntExtra(KEY_TYPE, TYPE_ALL_BILLS);
		accountName = intent.getStringExtra(KEY_ACCOUNT_NAME);

		// Only on first creation. After recreation the fragment manager restores the existing
		// fragment, and adding here again would stack a second one.
		if (savedInstanceState == null) {
			Fragment fragment = null;
			switch (type) {
			case TYPE_GENERAL:
				fragment = AccountGeneralFragment.newInstance(accountName);
				break;
			case TYPE_MONTHLY_GENERAL:
				fragment = AccountMonthlyFragment.newInstance(accountName);
				break;
			case TYPE_ALL_BILLS:
				fragment = AccountBillsFragment.newInstance(accountName);
				break;

			default:
				break;
			}

			if (fragment != null) {
				getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
			} else {
				// A type matching none of the cases, e.g. 4, leaves fragment null and the activity
				// closes itself.
				finish();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads on every start, so data changed while this screen was hidden is shown when it
		// comes back.
		refreshData();
	}

	@Override
	public void onDeleteClick(DialogFragment dialog, BillBean mAccount) {
		// The detail dialog only reports the click; storage is changed later, in
		// onSureDeleteBillClick, once the user confirms.
		DeleteBillDialogFragment deleteDialog = DeleteBillDialogFragment.newInstance(mAccount);
		deleteDialog.show(getSupportFragmentManager(), "delete_dialog");
	}

	@Override
	public void onSureDeleteBillClick(DialogFragment dialog, BillBean deletingAccount) {
		if (deletingAccount != null) {
			AllDataOperation.deleteOneNormalAccount(this, deletingAccount);

			// 刷新数据
			refreshData();

			Toast.makeText(this, R.string.toast_account_delete_success, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onModifyClick(DialogFragment dialog, BillBean mAccount) {
		Intent intent = new Intent();
		intent.setClass(this, ModifyActivity.class);
		intent.putExtra("account_bean", mAccount);
		// The bill travels under "account_bean" both ways; onActivityResult reads the edited copy
		// under the same key.
		startActivityForResult(intent, REQUEST_CODE_MODIFY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled edit or a result without data leaves storage untouched.
		if (requestCode == REQUEST_CODE_MODIFY && resultCode == RESULT_OK && data != null) {
			BillBean account = data.getParcelableExtra("account_bean");
			AllDataOperation.updateOneNormalAccount(this, account);

			refreshData();
		}
	}

	/**
	 * 刷新数据
	 */
	private void refreshData() {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		// With no fragment attached there is nothing to refresh. Index 0 is taken as the fragment
		// added in onCreate, so the cast is chosen by the same type value that chose the fragment.
		if (fragments.size() > 0) {
			switch (type) {
			case TYPE_GENERAL:
				AccountGeneralFragment accountGeneralFragment = (AccountGeneralFragment) fragments
						.get(0);
				accountGeneralFragment.updateData(AllDataOperation.getGeneralBillsCollection(this,
						accountName));
				break;
			case TYPE_MONTHLY_GENERAL:
				AccountMonthlyFragment accountMonthlyFragment = (AccountMonthlyFragment) fragments
						.get(0);
				accountMonthlyFragment.updateData(AllDataOperation.getMonthlyBillsCollection(this,
						accountName));
				break;
			case TYPE_ALL_BILLS:
				AccountBillsFragment accountBillsFragment = (AccountBillsFragment) fragments.get(0);
				accountBillsFragment.updateData(AllDataOperation.getAllBills(this, accountName));
				break;
			default:
				break;
			}
		}
	}
}
