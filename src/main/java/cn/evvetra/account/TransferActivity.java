/*
 * Hosts a TransferFragment built from the TransferBillBean passed as a parcelable extra, adding it
 * only on first creation because the fragment manager restores it after recreation.
 */
package cn.evvetra.account;

import android.os.Bundle;

import cn.evvetra.account.bean.TransferBillBean;
import cn.evvetra.account.fragment.TransferFragment;

/**
 * 转账界面
 */
public class TransferActivity extends ParentActivity {

    public static final String KEY_ACCOUNT_TRANSFER_ACCOUNT = "account_transfer_account";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content);
        showBackButton();
        if (savedInstanceState == null) {
            // getParcelableExtra returns null when the extra is absent, and that null is passed on
            // to the fragment.
            TransferBillBean transferAccount = getIntent().getParcelableExtra(KEY_ACCOUNT_TRANSFER_ACCOUNT);
            getSupportFragmentManager().beginTransaction().add(R.id.content, TransferFragment.newInstance(transferAccount)).commit();
        }
    }
}
