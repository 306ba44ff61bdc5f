/*
 * Hosts one sorting fragment in R.id.content: the accounts fragment when the KEY_TYPE extra equals
 * "accounts", and the tags fragment for any other or missing value.
 */
package cn.evvetra.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.evvetra.account.fragment.SortAccountsFragment;
import cn.evvetra.account.fragment.SortTagsFragment;

public class SortActivity extends ParentActivity {

    public static final String KEY_TYPE = "type";

    public static final String VALUE_TYPE_TAGS = "tags";

    public static final String VALUE_TYPE_ACCOUNTS = "accounts";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content);
        showBackButton();
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment;
            if (VALUE_TYPE_ACCOUNTS.equals(getIntent().getStringExtra(KEY_TYPE))) {
                fragment = SortAccountsFragment.newInstance(this);
            } else {
                fragment = SortTagsFragment.newInstance(this);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
        }
    }
}
