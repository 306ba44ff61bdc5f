/*
 * Hosts a ManageAccountsFragment with a back button; the fragment is added only on first creation,
 * because the fragment manager restores it after recreation.
 */
package cn.evvetra.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.evvetra.account.fragment.ManageAccountsFragment;

public class ManageAccountsActivity extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content);
		showBackButton();
		if (savedInstanceState == null) {
			Fragment fragment = ManageAccountsFragment.newInstance();
			getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
		}
	}

}
