/*
 * Lists per-month summaries for one account beneath a line chart of outlay, income and balance,
 * and opens a detail screen with a month's bills when its row is tapped. The fragment builds a
 * RecyclerView whose adapter puts the chart at position 0 and one ViewHolderBalance row per month
 * after it. updateData hands new lists to the adapter, which redraws the chart and rebinds the
 * rows. One flag, isShowBalanceAdded, is read from and saved to preferences and is shared by the
 * chart and the rows: it picks which balance the chart plots and is passed to each row when bound.
 * Tapping the toggle row flips it, updates the switch and stores it.
 */
package cn.evvetra.account.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.evvetra.account.BillsDetailActivity;
import cn.evvetra.account.R;
import cn.evvetra.account.bean.BillsCollectionBean;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.util.TranslateValue;
import cn.evvetra.account.util.ViewHolderBalance;
import cn.evvetra.util.view.ChartLineView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AccountMonthlyFragment extends AccountDetailParentFragment implements View.OnClickListener {
    private View hintNoData;
    /**
     * The switch only mirrors the adapter's flag; its state is set from code, and taps are handled
     * by the surrounding linear_layout_balance_added row's listener.
     */
    private SwitchCompat showBalanceAdded = null;
    private RecyclerAdapter recyclerAdapter = null;

    public static AccountMonthlyFragment newInstance(String accountName) {
        AccountMonthlyFragment fragment = new AccountMonthlyFragment();
        Bundle args = getBundle(accountName);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_monthly, container, false);

        rootView.findViewById(R.id.linear_layout_balance_added).setOnClickListener(this);
        showBalanceAdded = (SwitchCompat) rootView.findViewById(R.id.switch_compat_balance_added);

        hintNoData = rootView.findViewById(R.id.text_view_hint_no_data);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerAdapter = new RecyclerAdapter(getActivity());
        recyclerView.setAdapter(recyclerAdapter);
        // The switch starts from the adapter's flag, which the adapter read from preferences in
        // its constructor.
        showBalanceAdded.setChecked(recyclerAdapter.isShowBalanceAdded);

        return rootView;
    }

    @Override
    protected String getTitleString() {
        return getString(R.string.action_view_monthly);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AccountMonthlyFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AccountMonthlyFragment");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linear_layout_balance_added:
                // The adapter gets the new value first; the switch and the stored preference are
                // then both set from the adapter's field, so all three agree.
                recyclerAdapter.refreshAllData(!recyclerAdapter.isShowBalanceAdded);
                showBalanceAdded.setChecked(recyclerAdapter.isShowBalanceAdded);
                Preference.saveShowBalanceAdded(getActivity(), recyclerAdapter.isShowBalanceAdded);
                break;
        }
    }

    /**
     * A non-empty list replaces the adapter's data and hides the hint. An empty list only shows
     * the hint and notifies the adapter, which keeps its current list.
     */
    public void updateData(ArrayList<BillsCollectionBean> monthlyBillsCollections) {
        if (monthlyBillsCollections.size() > 0) {
            hintNoData.setVisibility(View.GONE);
            recyclerAdapter.refreshAllData(monthlyBillsCollections);
        } else {
            hintNoData.setVisibility(View.VISIBLE);
            recyclerAdapter.notifyDataSetChanged();
        }
    }

    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ViewHolderBalance.ViewHolderClickListener {
        /**
         * The chart occupies position 0 only; every later position is a month row.
         */
        private static final int TYPE_CHART = 0;
        private static final int TYPE_ITEM = 1;

        /**
         * Months in list order, where the row at position p shows entry p-1. The list starts
         * empty, so getItemCount is 1 (the chart alone) before data arrives.
         */
        public ArrayList<BillsCollectionBean> monthlyBillsCollections = null;
        public boolean isShowBalanceAdded;

        /**
         * Kept from onCreateViewHolder so that refresh calls can redraw the chart directly, since
         * onBindViewHolder does nothing for the chart.
         */
        private ViewHolderChart viewHolderChart;

        public RecyclerAdapter(Context context) {
            this.isShowBalanceAdded = Preference.isShowBalanceAdded(context);
            monthlyBillsCollections = new ArrayList<>();
        }

        /**
         * Changing the flag alters the chart's balance series and every row's content, so the
         * chart is rebuilt from the current list and all rows are rebound.
         */
        public void refreshAllData(boolean isShowBalanceAdded) {
            this.isShowBalanceAdded = isShowBalanceAdded;
            if (viewHolderChart != null) {
                viewHolderChart.setContent(monthlyBillsCollections);
            }
            notifyDataSetChanged();
        }

        /**
         * A non-null list replaces the stored one. The chart is redrawn if it has already been
         * created, and all rows are rebound.
         */
        public void refreshAllData(ArrayList<BillsCollectionBean> monthlyBillsCollections) {
            if (monthlyBillsCollections != null) {
                this.monthlyBillsCollections = monthlyBillsCollections;
            }
            if (viewHolderChart != null) {
                viewHolderChart.setContent(monthlyBillsCollections);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // One extra slot for the chart; for example, 12 months give 13 items.
            return monthlyBillsCollections.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_CHART :  TYPE_ITEM;
        }

        public BillsCollectionBean getItem(int position) {
            // Shifts by one for the chart: position 1 returns entry 0, while position 0 or any
            // position past the end returns null.
            return (position > 0 && position < getItemCount()) ? monthlyBillsCollections.get(position - 1) : null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);

            switch (type) {
                case TYPE_CHART:
                    // The chart holder is filled at creation and by refreshAllData, so binding
                    // leaves it alone.
                    break;
                case TYPE_ITEM:
                    BillsCollectionBean bill = getItem(position);
                    if (bill != null) {
                        ViewHolderBalance viewHolder = (ViewHolderBalance) holder;
                        viewHolder.setContent(bill, isShowBalanceAdded);
                    }
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;
            // Passing viewType through getItemViewType maps 0 to TYPE_CHART and any other value to
            // TYPE_ITEM, which matches the two constants.
            int type = getItemViewType(viewType);

            switch (type) {
                case TYPE_CHART:
                    viewHolderChart = new ViewHolderChart(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chart_line, parent, false));
                    if (monthlyBillsCollections != null) {
                        viewHolderChart.setContent(monthlyBillsCollections);
                    }
                    vh = viewHolderChart;
                    break;
                case TYPE_ITEM:
                    ViewHolderBalance viewHolder = ViewHolderBalance.newInstance(parent);
                    // The adapter listens to every month row and receives that row's
                    // BillsCollectionBean in onClickBalance.
                    viewHolder.setOnClickListener(this);
                    vh = viewHolder;
                    break;
            }

            return vh;
        }

        /**
         * Opens the detail screen with the account name and all bills of the tapped month.
         */
        @Override
        public void onClickBalance(BillsCollectionBean billsCollectionBean) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), BillsDetailActivity.class);
            intent.putExtra(BillsDetailActivity.INTENT_KEY_ACCOUNT_NAME, accountName);
            intent.putParcelableArrayListExtra(BillsDetailActivity.INTENT_KEY_ACCOUNT_LIST, billsCollectionBean.allBills);
            startActivity(intent);
        }

        /**
         * Holds the chart row. Colours and legend strings are read once from resources when the
         * holder is created.
         */
        public class ViewHolderChart extends RecyclerView.ViewHolder {
            private ChartLineView chartLineView = null;

            private int colorIncome = 0;
            private int colorOutlay = 0;
            private int colorBalance = 0;

            private String stringTitle;
            private String stringOutlay;
            private String stringIncome;
            private String stringBalance;

            public ViewHolderChart(View view) {
                super(view);
                chartLineView = (ChartLineView) view.findViewById(R.id.chart_line_view);

                final Resources resources = view.getResources();

                colorIncome = resources.getColor(R.color.money_income);
                colorOutlay = resources.getColor(R.color.money_outlay);
                colorBalance = resources.getColor(R.color.money_balance);

                stringTitle = resources.getString(R.string.chart_line_title_name_comparison);
                stringOutlay = resources.getString(R.string.chart_line_legend_name_outlay);
                stringIncome = resources.getString(R.string.chart_line_legend_name_income);
                stringBalance = resources.getString(R.string.chart_line_legend_name_balance);
            }

            /**
             * Resets and titles the chart, adds series only for a non-empty list, and always
             * redraws, so an empty list leaves a titled chart with no series.
             */
            public void setContent(ArrayList<BillsCollectionBean> monthlyBillsCollections) {
                chartLineView.resetData();
                chartLineView.setTitle(stringTitle);

                if (monthlyBillsCollections.size() > 0) {
                    int length = monthlyBillsCollections.size();
                    String[] names = new String[length];
                    double[] incomes = new double[length];
                    double[] outlays = new double[length];
                    double[] balances = new double[length];

                    // Only the balance series depends on the flag: previousBalance when it is set,
                    // getCurrentBalance otherwise. Names, incomes and outlays are filled the same
                    // way in both branches.
                    if (isShowBalanceAdded) {
                        // Walks the list backwards so the last entry lands in slot 0. With three
                        // months, i=3 puts entry 2 at slot 0 and i=1 puts entry 0 at slot 2.
                        for (int i = length; i > 0; --i) {
                            BillsCollectionBean temp = monthlyBillsCollections.get(i - 1);
                            names[length - i] = temp.getShotMonth();
                            incomes[length - i] = TranslateValue.getMoneyDouble(temp.allIncome);
                            outlays[length - i] = TranslateValue.getMoneyDouble(temp.allOutlay);
                            balances[length - i] = TranslateValue.getMoneyDouble(temp.previousBalance);
                        }
                    } else {
                        for (int i = length; i > 0; --i) {
                            BillsCollectionBean temp = monthlyBillsCollections.get(i - 1);
                            names[length - i] = temp.getShotMonth();
                            incomes[length - i] = TranslateValue.getMoneyDouble(temp.allIncome);
                            outlays[length - i] = TranslateValue.getMoneyDouble(temp.allOutlay);
                            balances[length - i] = TranslateValue.getMoneyDouble(temp.getCurrentBalance());
                        }
                    }

                    chartLineView.setXScaleName(names);

                    // Series are added in the order outlay, income, balance. All three share the x
                    // labels set just above and hold one value per month.
                    chartLineView.addValues(outlays, stringOutlay, colorOutlay);
                    chartLineView.addValues(incomes, stringIncome, colorIncome);
                    chartLineView.addValues(balances, stringBalance, colorBalance);
                }

                chartLineView.reDraw();
            }
        }
    }
}
