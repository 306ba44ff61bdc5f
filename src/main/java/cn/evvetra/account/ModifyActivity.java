package cn.evvetra.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import cn.evvetra.account.bean.BillBean;
import cn.evvetra.account.fragment.NewEditBillFragment;

/**
 * Edits the bill passed under "account_bean" and returns it, edited, under the same key; the
 * caller saves it. Back returns nothing.
 */
public class ModifyActivity extends ParentActivity {

	private NewEditBillFragment editBillFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content);
		showBackButton();
		if (savedInstanceState == null) {
			editBillFragment = new NewEditBillFragment();
			editBillFragment.setModifyBill((BillBean) getIntent().getParcelableExtra("account_bean"));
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
				setResult(RESULT_OK, new Intent().putExtra("account_bean", bill));
				finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
