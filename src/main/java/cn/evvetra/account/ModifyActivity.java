package cn.evvetra.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;

import cn.evvetra.account.bean.AccountBean;
import cn.evvetra.account.bean.BillBean;
import cn.evvetra.account.data.AllDataOperation;
import cn.evvetra.account.data.DBOperation;
import cn.evvetra.account.fragment.NewEditBillFragment;

/**
 * Edits the bill passed under "account_bean" and returns it, edited, under the same key; the
 * caller saves it. The older history screen passes an AccountBean instead and doesn't wait for
 * the result, so that bill is saved here. Back returns nothing.
 */
public class ModifyActivity extends ParentActivity {

	private NewEditBillFragment editBillFragment;
	private boolean savesItself;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Parcelable bill = getIntent().getParcelableExtra("account_bean");
		savesItself = bill instanceof AccountBean;
		if (savesItself && ((AccountBean) bill).accountType == AccountBean.TYPE_TRANSFER) {
			// Transfers are edited as a pair in the transfer list, as the current screens do.
			startActivity(new Intent(this, TransferListActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.content);
		showBackButton();
		if (savedInstanceState == null) {
			editBillFragment = new NewEditBillFragment();
			editBillFragment.setModifyBill(savesItself ? DBOperation.toBillBean((AccountBean) bill) : (BillBean) bill);
			getSupportFragmentManager().beginTransaction().add(R.id.content, editBillFragment).commit();
		} else {
			editBillFragment = (NewEditBillFragment) getSupportFragmentManager().findFragmentById(R.id.content);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The transfer form's menu holds only the save item.
		getMenuInflater().inflate(R.menu.menu_transfer, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_save) {
			BillBean bill = editBillFragment.getBill();
			if (bill != null) {
				if (savesItself) {
					AllDataOperation.updateOneNormalAccount(this, bill);
				}
				setResult(RESULT_OK, new Intent().putExtra("account_bean", bill));
				finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
