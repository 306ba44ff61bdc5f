/*
 * Shows the account information page by hosting AccountsInfoFragment, adding it only on first
 * creation because the fragment manager restores it after recreation.
 */
package cn.evvetra.account;

import android.os.Bundle;

import cn.evvetra.account.fragment.AccountsInfoFragment;

/**
 * 各类账户的信息。显示用的activity。
 *
 *
 */
public class AccountsInfoActivity extends ParentActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.content);
		showBackButton();
		
		if(savedInstanceState==null){
			getSupportFragmentManager().beginTransaction().add(R.id.content,AccountsInfoFragment.newInstance()).commit();
		}
	}
}
