/*
 * Shows monthly income, outlay and balance for one account, or for all accounts, as a line chart
 * with a per-month list below it. onCreate loads the accounts, colours, label strings and the
 * filter (from saved state or the intent), then fills the account spinner. Both the spinner
 * listener and onResume call updateDraw, which starts a GetMonthlyBalance task only when the
 * filter differs from lastDrawAccount. The task reads monthly rows from DBOperation off the UI
 * thread, inserts empty entries for months with no records, and hands the list to showViewData on
 * the UI thread.
 */
package cn.evvetra.account;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.evvetra.account.bean.MonthlyBalanceBean;
import cn.evvetra.account.data.DBOperation;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.dialog.ProgressDialogFragment;
import cn.evvetra.account.util.TranslateValue;
import cn.evvetra.util.tools.TimeUtil;
import cn.evvetra.util.view.ChartLineView;

import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 处理月的结余,状况等
 */
public class MonthlyChartActivity extends ActionBarActivity {

    /**
     * Key shared by the starting intent extra and the saved instance state, so onCreate can read
     * the filter from either source.
     */
    public static final String INTENT_CURRENT_ACCOUNT = "current_account";          //当前账户（null表示所有账户）
    private String[] accountsArray = null;                                          //所有账户（编码后的）
    private String filterAccount = null;                                            //当前筛选的账户
    /**
     * Starts as a non-null marker rather than null, so the first updateDraw call sees a difference
     * from both null and any real account and triggers a load.
     */
    private String lastDrawAccount = "zzm_zxx_account";                             //记录上次绘制的账户，避免无用数据的重复读取
    private Spinner filterAccountSpinner = null;                                    //筛选账户Spinner
    private ChartLineView chartLineView = null;                                     //折线图
    private LinearLayout chartList = null;                                          //list
    private LayoutInflater layoutInflater = null;                                   //LayoutInflater
    private DecimalFormat decimalFormat = null;                                     //DecimalFormat
    private String stringIncome = null;                                             //各种String格式
    private String stringOutlay = null;
    private String stringTransferIn = null;
    private String stringTransferOut = null;
    private String stringBalance = null;
    /**
     * Built in ascending month order by GetMonthlyBalance; showViewData reads it, and may
     * overwrite each entry's balance with a running total.
     */
    private ArrayList<MonthlyBalanceBean> monthlyBalanceList = null;                //每月数据
    private int colorIncome = 0;                                                    //预加载颜色
    private int colorOutlay = 0;
    private int colorBalance = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_monthly_chart);     //设置分析的布局
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        chartLineView = (ChartLineView) findViewById(R.id.main_monthly_chart_1);
        chartList = (LinearLayout) findViewById(R.id.main_monthly_chart_list);
        accountsArray = Preference.getAccounts(this);
        layoutInflater = LayoutInflater.from(this);
        decimalFormat = Preference.getDecimalFormat(this);

        //获取颜色值
        Resources res = getResources();
        colorIncome = res.getColor(R.color.money_color_income);
        colorOutlay = res.getColor(R.color.money_color_outlay);
        colorBalance = res.getColor(R.color.money_color_balance);

        //String
        stringIncome = getString(R.string.textview_income);
        stringOutlay = getString(R.string.textview_outlay);
        stringTransferIn = getString(R.string.textview_transfer_in);
        stringTransferOut = getString(R.string.textview_transfer_out);
        stringBalance = getString(R.string.textview_balance);

        // A restored state takes priority over the intent, so a chosen filter survives a rotation.
        if (savedInstanceState != null) {
            filterAccount = savedInstanceState.getString(INTENT_CURRENT_ACCOUNT);
        } else {
            filterAccount = getIntent().getStringExtra(INTENT_CURRENT_ACCOUNT);
        }

        //设置过滤账户Spinner
        setFilterAccountSpinner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //如果账户改变了,则刷新数据
        updateDraw();

        // The analytics session is resumed after updateDraw; onPause closes it again.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Saves the current filter so onCreate can restore it. A null value stands for all
        // accounts.
        savedInstanceState.putString(INTENT_CURRENT_ACCOUNT, filterAccount);
    }

    /**
     * 监听home的按钮，返回上一界面
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            // The action bar up arrow, enabled in onCreate, closes this screen.
            case android.R.id.home:
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * 设置过滤账户Spinner
     */
    private void setFilterAccountSpinner() {
        // The listener is only attached the first time; later calls only rebuild the adapter and
        // the selection.
        if (filterAccountSpinner == null) {
            filterAccountSpinner = (Spinner) findViewById(R.id.main_history_list_account_spinner);
            filterAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the all-accounts entry; position n maps to accountsArray[n -
                    // 1]. Any other position leaves filterAccount unchanged.
                    if (position == 0) {
                        filterAccount = null;
                    } else if (position >= 1 && position <= accountsArray.length) {
                        filterAccount = accountsArray[position - 1];
                    }
                    //如果账户改变了,则刷新数据
                    updateDraw();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        // One extra slot for the all-accounts entry at index 0, so index i + 1 holds the readable
        // name of accountsArray[i].
        String[] tempAccountsArray = new String[accountsArray.length + 1];
        //第一项,默认项
        tempAccountsArray[0] = getString(R.string.default_all_accounts);
        //将账户列表名解码
        for (int i = 0; i < accountsArray.length; i++) {
            tempAccountsArray[i + 1] = TranslateValue.getReadAccount(getApplicationContext(), accountsArray[i]);
        }
        ArrayAdapter<CharSequence> filterByAdapter = new ArrayAdapter<CharSequence>(this,
                R.layout.spinner_checked_text_view, tempAccountsArray);
        filterByAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filterAccountSpinner.setAdapter(filterByAdapter);
        // If the filter matches no stored account, no selection is made here.
        if (filterAccount != null) {
            for (int i = 0; i < accountsArray.length; i++) {
                if (filterAccount.equals(accountsArray[i])) {
                    filterAccountSpinner.setSelection(i + 1);
                    break;
                }
            }
        } else {
            filterAccountSpinner.setSelection(0);
        }
    }

    /**
     * 如果账户改变了,则刷新数据
     */
    private void updateDraw() {
        //如果账户改变了,则刷新数据
        if (lastDrawAccount == null) {
            // A null-aware inequality test. A null last account reloads only for a real filter,
            // and a non-null one reloads when the filter becomes null or names a different
            // account. For example, a null filter after a null draw does nothing.
            if (filterAccount != null) {
                lastDrawAccount = filterAccount;
                new GetMonthlyBalance().execute();
            }
        } else {
            if (filterAccount == null || !lastDrawAccount.equals(filterAccount)) {
                lastDrawAccount = filterAccount;
                new GetMonthlyBalance().execute();
            }
        }
    }

    /**
     * 更新数据,得到图、list
     */
    private class GetMonthlyBalance extends AsyncTask<Void, Void, ArrayList<MonthlyBalanceBean>> {

        /**
         * Runs on the UI thread before doInBackground. onPostExecute later finds the dialog again
         * by the tag "progress_dialog".
         */
        @Override
        protected void onPreExecute() {
            //显示正在处理的进度框
            ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance();
            progressDialog.show(getSupportFragmentManager(), "progress_dialog");

            //修改当前账户
            lastDrawAccount = filterAccount;
        }

        @Override
        protected ArrayList<MonthlyBalanceBean> doInBackground(Void... params) {
            long startTime = System.currentTimeMillis();
            // filterAccount is passed as is, so null requests the data for all accounts.
            ArrayList<MonthlyBalanceBean> tempMonthlyBalanceList = DBOperation.getMonthlyBalanceBean(
                    MonthlyChartActivity.this, filterAccount);
            ArrayList<MonthlyBalanceBean> monthlyBalanceList = new ArrayList<MonthlyBalanceBean>();

            if (tempMonthlyBalanceList != null && tempMonthlyBalanceList.size() > 0) {
                //按月整理,没有记录的月份用空数据补上
                MonthlyBalanceBean tempMonthlyBalance = tempMonthlyBalanceList.get(tempMonthlyBalanceList.size() - 1);
                monthlyBalanceList.add(tempMonthlyBalance); //把第一个加入
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(tempMonthlyBalance.accountTime);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                // After each pass, year and month equal the month of the entry just added. The
                // increment at the top of the next pass then gives the month that should follow
                // it.
                for (int i = tempMonthlyBalanceList.size() - 2; i >= 0; i--) {
                    //在前一次的基础上跳一个月
                    if ((++month) > 11) {
                        year++;
                        month = 0;
                    }
                    MonthlyBalanceBean nextMonthlyBalance = tempMonthlyBalanceList.get(i);
                    calendar.setTimeInMillis(nextMonthlyBalance.accountTime);
                    int tempYear = calendar.get(Calendar.YEAR);
                    int tempMonth = calendar.get(Calendar.MONTH);

                    //中间缺失的月份用空数据填充
                    while (year < tempYear || month < tempMonth) {
                        MonthlyBalanceBean temp = new MonthlyBalanceBean();
                        //设置时间（跳月）
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        temp.accountTime = calendar.getTimeInMillis();
                        temp.showDate = TimeUtil.getMonth(temp.accountTime);
                        monthlyBalanceList.add(temp);    //因为是按最新在前,所以直接添加
                        //在前一次的基础上继续跳月
                        if ((++month) > 11) {
                            year++;
                            month = 0;
                        }
                    }
                    monthlyBalanceList.add(nextMonthlyBalance);    //因为是按最新在前,所以直接添加
                }
            }
            //加个延时,使总耗时约200ms
            startTime = 200 - (System.currentTimeMillis() - startTime);
            if (startTime > 20) {
                try {
                    Thread.sleep(startTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // This is an empty list, not null, when the query returns nothing, so showViewData can
            // call size() without a check.
            return monthlyBalanceList;
        }

        @Override
        protected void onPostExecute(ArrayList<MonthlyBalanceBean> monthlyBalanceList) {
            //消除旋转条
            ProgressDialogFragment progressDialog = (ProgressDialogFragment) getSupportFragmentManager()
                    .findFragmentByTag("progress_dialog");
            if (progressDialog != null && !progressDialog.isHidden()) {
                // The allowing-state-loss variant avoids an exception if the task finishes after
                // the activity has saved its state.
                progressDialog.dismissAllowingStateLoss();
            }
            // The result is stored in the outer field before the UI refresh, because showViewData
            // reads that field.
            MonthlyChartActivity.this.monthlyBalanceList = monthlyBalanceList;
            //在UI显示
            showViewData();
        }
    }

    /**
     * 在UI显示
     */
    private void showViewData() {
        //重置View的数据
        chartLineView.resetData();
        // The chart is reset and redrawn even with an empty list, so the data of a previous
        // account does not remain.
        chartLineView.setTitle(getString(R.string.chart_line_title_name_comparison));

        //图
        if (monthlyBalanceList.size() > 0) {
            int length = monthlyBalanceList.size();
            String[] names = new String[length];
            float[] incomes = new float[length];
            float[] outlays = new float[length];
            float[] balances = new float[length];
            //是否累加结余
            boolean balanceAdded = Preference.isShowBalanceAdded(getApplicationContext());
            float preAllBalance = 0;
            for (int i = 0; i < length; i++) {
                MonthlyBalanceBean temp = monthlyBalanceList.get(i);
                names[i] = TimeUtil.getShotMonth(temp.accountTime);
                incomes[i] = temp.allIncome;
                outlays[i] = temp.allOutlay;
                // preAllBalance stays 0 unless accumulation is on, so balances keep the raw
                // monthly values. With accumulation on, monthly balances of 100, -30 and 50 become
                // 100, 70 and 120.
                balances[i] = temp.balance + preAllBalance;
                if (balanceAdded) {
                    //累加结余
                    preAllBalance = balances[i];
                    //修改显示的需要
                    temp.balance = preAllBalance;
                }
            }
            chartLineView.setXScaleName(names);
            // Series are added in this order: outlay, income, balance, each with the colour loaded
            // in onCreate.
            chartLineView.addValues(outlays, getString(R.string.chart_line_legend_name_outlay), colorOutlay);
            chartLineView.addValues(incomes, getString(R.string.chart_line_legend_name_income), colorIncome);
            chartLineView.addValues(balances, getString(R.string.chart_line_legend_name_balance), colorBalance);
        }
        chartLineView.reDraw();

        //list
        chartList.removeAllViews();
        // Walks the ascending list from its end, so the newest month is at the top, while the
        // chart runs oldest to newest from left to right.
        for (int i = monthlyBalanceList.size() - 1; i >= 0; i--) {
            // A null parent means the root's own layout params are not applied; addView gives the
            // row default ones.
            View view = layoutInflater.inflate(R.layout.listview_item_monthly_balance, null);
            TextView textviewTime = (TextView) view.findViewById(R.id.listview_monthly_balance_time);
            TextView textviewAllIncome = (TextView) view.findViewById(R.id.listview_monthly_balance_allincome);
            TextView textviewAllOutlay = (TextView) view.findViewById(R.id.listview_monthly_balance_alloutlay);
            TextView textviewAllTransferIn = (TextView) view.findViewById(R.id.listview_monthly_balance_all_transfer_in);
            TextView textviewAllTransferOut = (TextView) view
                    .findViewById(R.id.listview_monthly_balance_all_transfer_out);
            MonthlyBalanceBean monthlyBalance = monthlyBalanceList.get(i);
            // The colour ints are written into the font tag as decimal numbers. Html.fromHtml
            // turns each string into styled text.
            textviewTime.setText(Html.fromHtml(monthlyBalance.showDate + " " + stringBalance + " <font color=\""
                    + colorBalance + "\">" + decimalFormat.format(monthlyBalance.balance) + "</font>"));
            // Amounts are shown as absolute values, so the sign is carried only by the label and
            // the colour, not by the number.
            textviewAllOutlay.setText(Html.fromHtml(stringOutlay + "<font color=\"" + colorOutlay + "\">"
                    + decimalFormat.format(Math.abs(monthlyBalance.allOutlay)) + "</font>"));
            textviewAllTransferOut.setText(Html.fromHtml(stringTransferOut + "<font color=\"" + colorOutlay + "\">"
                    + decimalFormat.format(Math.abs(monthlyBalance.allTransferOut)) + "</font>"));
            textviewAllIncome.setText(Html.fromHtml(stringIncome + "<font color=\"" + colorIncome + "\">"
                    + decimalFormat.format(Math.abs(monthlyBalance.allIncome)) + "</font>"));
            textviewAllTransferIn.setText(Html.fromHtml(stringTransferIn + "<font color=\"" + colorIncome + "\">"
                    + decimalFormat.format(Math.abs(monthlyBalance.allTransferIn)) + "</font>"));
            chartList.addView(view);
        }
    }
}
