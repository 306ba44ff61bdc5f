/*
 * Shows nine fixed period summaries for one account, from today through all time, and opens a
 * detail screen with a period's bills when its row is tapped. onCreateView finds each row, makes
 * this fragment its click listener and writes its period label. onActivityCreated then loads the
 * number format from preferences. updateData stores the collection list and fills each row's
 * totals from the entry at the matching index. Rows and list are tied by position (0 is today, 1
 * yesterday, up to 8 for all), and onClick reads the same indices, so updateData must have run
 * with at least nine entries before any row is tapped.
 */
package cn.evvetra.account.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.evvetra.account.BillsDetailActivity;
import cn.evvetra.account.R;
import cn.evvetra.account.bean.BillsCollectionBean;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.util.TranslateValue;

import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Implements the click listener itself, so a single onClick serves all nine rows and tells them
 * apart by view id.
 */
public class AccountGeneralFragment extends AccountDetailParentFragment implements View.OnClickListener {
    /**
     * Row views are kept so that updateData can fill them later; every row uses the same child ids
     * for its time label, balance, income, outlay and the two transfer fields.
     */
    private View todayItem;
    private View yesterdayItem;
    private View thisWeekItem;
    private View lastWeekItem;
    private View thisMonthItem;
    private View lastMonthItem;
    private View thisYearItem;
    private View lastYearItem;
    private View allItem;

    /**
     * Holds the last list passed to updateData, and onClick reads allBills from the same index
     * each row was filled from. It stays null until updateData runs.
     */
    private ArrayList<BillsCollectionBean> billsCollections;

    /**
     * Read from preferences in onActivityCreated and used for every amount in setOneItemData; it
     * is null before then.
     */
    public DecimalFormat decimalFormat;

    /**
     * Builds the fragment with the account name packed by the parent's getBundle and passes it in
     * through setArguments, so the framework keeps it when it re-creates the fragment.
     */
    public static AccountGeneralFragment newInstance(String accountName) {
        AccountGeneralFragment fragment = new AccountGeneralFragment();
        Bundle args = getBundle(accountName);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected String getTitleString() {
        return getString(R.string.action_view_general);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_general, container, false);

        // All rows share one item layout, so the same text_view_time id is looked up inside each
        // row to set that row's own period label. The amount fields stay empty until updateData.
        todayItem = rootView.findViewById(R.id.layout_today);
        todayItem.setOnClickListener(this);
        ((TextView)todayItem.findViewById(R.id.text_view_time)).setText(R.string.history_general_balance_today);

        yesterdayItem = rootView.findViewById(R.id.layout_yesterday);
        yesterdayItem.setOnClickListener(this);
        ((TextView)yesterdayItem.findViewById(R.id.text_view_time)).setText(R.string.history_general_balance_yesterday);

        thisWeekItem = rootView.findViewById(R.id.layout_this_week);
        thisWeekItem.setOnClickListener(this);
        ((TextView)thisWeekItem.findViewById(R.id.text_view_time)).setText(R.string.history_general_balance_this_week);

        lastWeekItem = rootView.findViewById(R.id.layout_last_week);
        lastWeekItem.setOnClickListener(this);
        ((TextView)lastWeekItem.findViewById(R.id.text_view_time)).setText(R.string.history_general_balance_last_week);

        thisMonthItem = rootView.findViewById(R.id.layout_this_month);
        thisMonthItem.setOnClickListener(this);
        ((TextView)thisMonthItem.findViewById(R.id.text_view_time)).setText(R.string.history_general_balance_this_month);

        lastMonthItem = rootView.findViewById(R.id.layout_last_month);
        lastMonthItem.setOnClickListener(this);
        ((TextView)lastMonthItem.findViewById(R.id.text_view_time)).setText(R.string.history_general_balance_last_month);

        thisYearItem = rootView.findViewById(R.id.layout_this_year);
        thisYearItem.setOnClickListener(this);
        ((TextView)thisYearItem.findViewById(R.id.text_view_time)).setText(R.string.history_general_balance_this_year);

        lastYearItem = rootView.findViewById(R.id.layout_last_year);
        lastYearItem.setOnClickListener(this);
        ((TextView)lastYearItem.findViewById(R.id.text_view_time)).setText(R.string.history_general_balance_last_year);

        allItem = rootView.findViewById(R.id.layout_all);
        allItem.setOnClickListener(this);
        ((TextView)allItem.findViewById(R.id.text_view_time)).setText(R.string.history_general_balance_all);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // updateData formats every amount with this value, so data should only be pushed after
        // this point.
        decimalFormat = Preference.getDecimalFormat(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Umeng page timing: onPageEnd here pairs with onPageStart in onResume under the same page
        // name.
        MobclickAgent.onPageEnd("AccountGeneralFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AccountGeneralFragment");
    }

    @Override
    public void onClick(View view) {
        // The intent always carries the account name; each row adds its own bill list below.
        Intent intent = new Intent();
        intent.setClass(getActivity(), BillsDetailActivity.class);
        intent.putExtra(BillsDetailActivity.INTENT_KEY_ACCOUNT_NAME, accountName);

        // Maps the tapped row's id to the index it was filled from in updateData. For example,
        // tapping layout_this_month sends the bills of entry 4.
        switch (view.getId()) {
            case R.id.layout_today:
                intent.putParcelableArrayListExtra(BillsDetailActivity.INTENT_KEY_ACCOUNT_LIST, billsCollections.get(0).allBills);
                break;
            case R.id.layout_yesterday:
                intent.putParcelableArrayListExtra(BillsDetailActivity.INTENT_KEY_ACCOUNT_LIST, billsCollections.get(1).allBills);
                break;
            case R.id.layout_this_week:
                intent.putParcelableArrayListExtra(BillsDetailActivity.INTENT_KEY_ACCOUNT_LIST, billsCollections.get(2).allBills);
                break;
            case R.id.layout_last_week:
                intent.putParcelableArrayListExtra(BillsDetailActivity.INTENT_KEY_ACCOUNT_LIST, billsCollections.get(3).allBills);
                break;
            case R.id.layout_this_month:
                intent.putParcelableArrayListExtra(BillsDetailActivity.INTENT_KEY_ACCOUNT_LIST, billsCollections.get(4).allBills);
                break;
            case R.id.layout_last_month:
                intent.putParcelableArrayListExtra(BillsDetailActivity.INTENT_KEY_ACCOUNT_LIST, billsCollections.get(5).allBills);
                break;
            case R.id.layout_this_year:
                intent.putParcelableArrayListExtra(BillsDetailActivity.INTENT_KEY_ACCOUNT_LIST, billsCollections.get(6).allBills);
                break;
            case R.id.layout_last_year:
                intent.putParcelableArrayListExtra(BillsDetailActivity.INTENT_KEY_ACCOUNT_LIST, billsCollections.get(7).allBills);
                break;
            case R.id.layout_all:
                intent.putParcelableArrayListExtra(BillsDetailActivity.INTENT_KEY_ACCOUNT_LIST, billsCollections.get(8).allBills);
                break;
            default:
                // An id outside the nine rows starts no activity.
                return;
        }

        this.startActivity(intent);
    }

    /**
     * Stores the list for onClick, then fills the rows by fixed index. A list shorter than nine
     * throws IndexOutOfBoundsException at the first missing index, after the earlier rows have
     * already been filled.
     */
    public void updateData(ArrayList<BillsCollectionBean> billsCollections) {
        this.billsCollections = billsCollections;

        setOneItemData(todayItem, billsCollections.get(0));
        setOneItemData(yesterdayItem, billsCollections.get(1));
        setOneItemData(thisWeekItem, billsCollections.get(2));
        setOneItemData(lastWeekItem, billsCollections.get(3));
        setOneItemData(thisMonthItem, billsCollections.get(4));
        setOneItemData(lastMonthItem, billsCollections.get(5));
        setOneItemData(thisYearItem, billsCollections.get(6));
        setOneItemData(lastYearItem, billsCollections.get(7));
        setOneItemData(allItem, billsCollections.get(8));
    }

    /**
     * Writes five amounts into one row, each followed by its count in parentheses. The balance
     * line uses getCurrentBalance and getItemNum, while the other four lines read the bean's
     * fields directly.
     */
    private void setOneItemData(View itemView, BillsCollectionBean billsCollection) {
        // init view
        TextView textBalance = (TextView)itemView.findViewById(R.id.text_view_balance);
        TextView textAllIncome = (TextView)itemView.findViewById(R.id.text_view_allincome);
        TextView textAllOutlay = (TextView)itemView.findViewById(R.id.text_view_alloutlay);
        TextView textAllTransferIn = (TextView)itemView.findViewById(R.id.text_view_all_transfer_in);
        TextView textAllTransferOut = (TextView)itemView.findViewById(R.id.text_view_all_transfer_out);

        // set text
        textBalance.setText(TranslateValue.getMoneyString(decimalFormat, TranslateValue.getMoneyDouble(billsCollection.getCurrentBalance()))
                + " (" + billsCollection.getItemNum() + ")");
        // Income, outlay and transfer totals pass through Math.abs, so they display as magnitudes
        // while the balance keeps its sign. For example, an outlay total of -30 over two bills
        // shows as the formatted value of 30 followed by " (2)".
        textAllIncome.setText(TranslateValue.getMoneyString(decimalFormat, TranslateValue.getMoneyDouble(Math.abs(billsCollection.allIncome)))
                + " (" + billsCollection.incomeNum + ")");
        textAllOutlay.setText(TranslateValue.getMoneyString(decimalFormat, TranslateValue.getMoneyDouble(Math.abs(billsCollection.allOutlay)))
                + " (" + billsCollection.outlayNum + ")");
        textAllTransferIn.setText(TranslateValue.getMoneyString(decimalFormat, TranslateValue.getMoneyDouble(Math.abs(billsCollection.allTransferIn)))
                + " (" + billsCollection.transferInNum + ")");
        textAllTransferOut.setText(TranslateValue.getMoneyString(decimalFormat, TranslateValue.getMoneyDouble(Math.abs(billsCollection.allTransferOut)))
                + " (" + billsCollection.transferOutNum + ")");
    }
}
