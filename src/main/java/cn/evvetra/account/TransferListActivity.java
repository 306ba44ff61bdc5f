/*
 * Hosts a TransferListFragment, adding it only when there is no saved state so that recreation
 * does not add a duplicate.
 */
package cn.evvetra.account;

import android.os.Bundle;

import cn.evvetra.account.fragment.TransferListFragment;

/**
 * 转账列表界面
 */
public class TransferListActivity extends ParentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content);
        showBackButton();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, TransferListFragment.newInstance()).commit();
        }
    }
}
