/*
 * Shows statistics for one account's bills on three swipeable pages: a bill list, an outlay pie
 * chart and an income pie chart. The bill list comes from the intent, with transfers dropped when
 * the preference hides them, or from saved state, and PieOperation computes the statistics from
 * it. allBills and pieOperation are public fields on the activity. Deletes and edits update
 * storage through AllDataOperation, patch allBills in place, rebuild PieOperation, and ask the
 * adapter to refresh whichever pages exist.
 */
package cn.evvetra.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.evvetra.account.bean.BillBean;
import cn.evvetra.account.data.AllDataOperation;
import cn.evvetra.account.data.PieOperation;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.dialog.DeleteBillDialogFragment;
import cn.evvetra.account.dialog.DetailDialogActivity;
import cn.evvetra.account.fragment.BillItemsFragment;
import cn.evvetra.account.fragment.IncomePieFragment;
import cn.evvetra.account.fragment.OutlayPieFragment;
import cn.evvetra.account.util.BillListUtils;
import cn.evvetra.account.util.ConfigData;
import cn.evvetra.account.util.TranslateValue;

import java.util.ArrayList;

/**
 * 统计的account的详情activity。
 * 包含账目详情的ListView，还有账目的饼状图。
 * 
 *
 */
public class BillsDetailActivity extends ParentActivity implements DetailDialogActivity.DetailDialogListener,
        DeleteBillDialogFragment.DeleteBillDialogListener {
    private static final int REQUEST_CODE_MODIFY = 1;
    /**
     * Both keys serve two roles: they name the intent extras and the entries in the saved instance
     * state.
     */
    public static final String INTENT_KEY_ACCOUNT_NAME = "account_name"; //KEY
    public static final String INTENT_KEY_ACCOUNT_LIST = "account_list"; //KEY

    /**
     * The bills behind every page. It is replaced when transfers are filtered out and patched in
     * place by updateAccount.
     */
    public ArrayList<BillBean> allBills = null;
    public PieOperation pieOperation = null;
    private String accountName = null;
    private FragmentAdapter fragmentAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_chart_pie);
        showBackButton();

        if (savedInstanceState == null) {
            accountName = getIntent().getStringExtra(INTENT_KEY_ACCOUNT_NAME);
            allBills = getIntent().getParcelableArrayListExtra(
                    INTENT_KEY_ACCOUNT_LIST);

            // When transfers are hidden, bills tagged TAG_TRANSFER are dropped; e.g. five bills
            // with two transfers leave three. This runs only on first creation, so the saved list
            // is already filtered.
            if (!Preference.isShowTransferInfo(this)) {
                ArrayList<BillBean> newBills = new ArrayList<BillBean>();
                for (BillBean bill : allBills) {
                    if (!ConfigData.TAG_TRANSFER.equals(bill.tag)) {
                        newBills.add(bill);
                    }
                }

                allBills = newBills;
            }
        } else {
            // Restores the list from onSaveInstanceState instead of the intent, keeping deletes
            // and edits made since the activity opened.
            accountName = savedInstanceState.getString(INTENT_KEY_ACCOUNT_NAME);
            allBills = savedInstanceState
                    .getParcelableArrayList(INTENT_KEY_ACCOUNT_LIST);
        }

        setTitle(getString(R.string.app_activity_statistics) + "("
                + TranslateValue.getReadAccount(this, accountName) + ")");

        // A new adapter is made on each create. After recreation the pages come back from the
        // fragment manager, and instantiateItem links them to this adapter's fields.
        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), this);

        ViewPager fragmentViewPager = (ViewPager) findViewById(R.id.view_pager);
        fragmentViewPager.setAdapter(fragmentAdapter);
        // Opens on page 1, which getItem maps to the outlay pie chart.
        fragmentViewPager.setCurrentItem(1);

        PagerTabStrip pagerTab = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
        pagerTab.setDrawFullUnderline(false);
        pagerTab.setTextColor(Color.WHITE);
        pagerTab.setTabIndicatorColor(getResources().getColor(R.color.pager_tab_strip_bg));

        // The statistics are not saved, so they are recomputed from allBills on every create.
        pieOperation = new PieOperation(this, allBills);
        pieOperation.statistics();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(INTENT_KEY_ACCOUNT_NAME, accountName);
        // Saves the current, already patched list, so edits and deletes survive recreation.
        outState.putParcelableArrayList(INTENT_KEY_ACCOUNT_LIST, allBills);
    }

    @Override
    public void onDeleteClick(DialogFragment dialog, BillBean mAccount) {
        DeleteBillDialogFragment deleteDialog = DeleteBillDialogFragment
                .newInstance(mAccount);
        deleteDialog.show(getSupportFragmentManager(), "delete_dialog");
    }

    @Override
    public void onSureDeleteBillClick(DialogFragment dialog, BillBean deletingAccount) {
        if (deletingAccount != null) {
            AllDataOperation.deleteOneNormalAccount(this, deletingAccount);
            // Flagged so that updateAccount removes the bill from the list without inserting it
            // again.
            deletingAccount.hasDeleted = true;
            updateAccount(deletingAccount);

            Toast.makeText(this, R.string.toast_account_delete_success, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onModifyClick(DialogFragment dialog, BillBean mAccount) {
        Intent intent = new Intent();
        intent.setClass(this, ModifyActivity.class);
        intent.putExtra("account_bean", mAccount);
        startActivityForResult(intent, REQUEST_CODE_MODIFY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_MODIFY && resultCode == RESULT_OK && data != null) {
            BillBean account = data.getParcelableExtra("account_bean");
            AllDataOperation.updateOneNormalAccount(this, account);

            // Storage has already been updated above, so this only brings the in-memory list and
            // the pages into line with it.
            updateAccount(account);
        }
    }

    /**
     * 更新账目操作
     *
     * @param account
     */
    public void updateAccount(BillBean account) {
        // Bills are matched by createTime. The old copy is always removed, and a bill that is not
        // deleted is then inserted again, so an edit replaces its entry instead of duplicating it:
        // editing the bill with time t removes entry t and inserts the new version.
        BillListUtils.removeBillFromList(account.createTime, allBills);
        if (!account.hasDeleted) {
            BillListUtils.insertBillIntoList(account, allBills);
        }

        // The statistics are rebuilt from the whole list after every change, and then each
        // existing page is told to refresh.
        pieOperation = new PieOperation(this, allBills);
        pieOperation.statistics();
        fragmentAdapter.updateData();
    }


    public class FragmentAdapter extends FragmentPagerAdapter {
        /**
         * Starts at 3 but is replaced by the length of the titles array in the constructor, so the
         * page count follows R.array.pie_chart_titles while getItem covers positions 0 to 2.
         */
        private int FRAGMENT_SIZE = 3;
        private String[] titles = null;

        private BillItemsFragment billItemsFragment;
        private OutlayPieFragment outlayPieFragment;
        private IncomePieFragment incomePieFragment;

        public FragmentAdapter(FragmentManager fm, Context context) {
            super(fm);

            this.titles = context.getResources().getStringArray(
                    R.array.pie_chart_titles);
            FRAGMENT_SIZE = titles.length;
        }

        @Override
        public int getCount() {
            return FRAGMENT_SIZE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            Log.d("temp", "getItem");
            Fragment fragment = null;
            // Each page's fragment is kept in a field so updateData can reach it. The pager calls
            // getItem only for pages not already in the fragment manager; instantiateItem keeps
            // the restored ones.
            switch (position) {
                case 0:
                    if (billItemsFragment == null) {
                        billItemsFragment = BillItemsFragment.newInstance();
                    }

                    fragment = billItemsFragment;
                    break;
                case 1:
                    if (outlayPieFragment == null) {
                        outlayPieFragment = OutlayPieFragment.newInstance();
                    }

                    fragment = outlayPieFragment;
                    break;
                case 2:
                    if (incomePieFragment == null) {
                        incomePieFragment = IncomePieFragment.newInstance();
                    }

                    fragment = incomePieFragment;
                    break;
                default:
                    break;
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The super call returns the fragment the manager already holds, or the one made by
            // getItem. The type checks store it in the matching field, so each field is the
            // instance actually on screen, even after a restore in which getItem never ran.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (fragment instanceof BillItemsFragment) {
                billItemsFragment = (BillItemsFragment) fragment;
            } else if (fragment instanceof OutlayPieFragment) {
                outlayPieFragment = (OutlayPieFragment) fragment;
            } else if (fragment instanceof IncomePieFragment) {
                incomePieFragment = (IncomePieFragment) fragment;
            }
            return fragment;
        }

        /**
         * Pages whose fragment was never created are skipped.
         */
        public void updateData() {
            if (billItemsFragment != null) {
                billItemsFragment.updateData();
            }

            if (outlayPieFragment != null) {
                outlayPieFragment.updateData();
            }

            if (incomePieFragment != null) {
                incomePieFragment.updateData();
            }
        }
    }
}
