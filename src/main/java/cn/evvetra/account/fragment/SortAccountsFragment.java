/*
 * Lets the user reorder accounts: newInstance turns the stored account values into readable names
 * and passes them as arguments to SortItemFragment, and saveItems maps the adapter's order back to
 * stored values and saves that order. Page start and end go to the Umeng analytics agent.
 */
package cn.evvetra.account.fragment;

import android.content.Context;

import cn.evvetra.account.data.AllDataOperation;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.util.TranslateValue;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SortAccountsFragment extends SortItemFragment {
    /**
     * Reads the accounts from Preference at creation, so the list starts in the order saved at
     * that moment.
     */
    public static SortAccountsFragment newInstance(Context context) {
        String[] accountsArray = Preference.getAccounts(context);
        ArrayList<String> accountsArrayList = TranslateValue.getReadAccountList(context, accountsArray);
        SortAccountsFragment sortAccountsFragment = new SortAccountsFragment();
        sortAccountsFragment.setArguments(SortItemFragment.getBundle(accountsArrayList));
        return sortAccountsFragment;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SortAccountsFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SortAccountsFragment");
    }

    @Override
    protected void saveItems() {
        // Walks the adapter in display order; each readable name is turned back into its stored
        // form with getSaveAccount, so the saved array has the same length and order as the list
        // on screen.
        int length = itemsAdapter.getCount();
        String[] saveAccounts = new String[length];
        for (int i = 0; i < length; i++) {
            saveAccounts[i] = TranslateValue.getSaveAccount(getActivity(), itemsAdapter.getItem(i));
        }
        AllDataOperation.saveNewInitAccountOrder(getActivity(), saveAccounts);
    }
}
