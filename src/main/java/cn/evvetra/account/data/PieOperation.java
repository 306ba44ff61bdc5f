/*
 * Sorts a list of bills into an income pie and an outlay pie and has each pie total its bills. The
 * constructor reads the labels, the account names and the decimal format from resources and
 * Preference, then builds both pies with the same seven colours. statistics() feeds every bill to
 * one pie by its sign, then asks both pies to compute their totals with the shared labels.
 */
package cn.evvetra.account.data;

import android.content.Context;
import android.content.res.Resources;

import cn.evvetra.account.R;
import cn.evvetra.account.bean.BillBean;
import cn.evvetra.account.bean.BillsPieBean;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PieOperation {

	public boolean showItemTime = true;
	public ArrayList<BillBean> accountList = null;
	public String[] accountsNameArray = null;

	public BillsPieBean incomePie;
	public BillsPieBean outlayPie;
	
	public String noTag;
	public String transferTag;
	public String remaining;

	public DecimalFormat decimalFormat;

	/**
	 * accountList is kept as given and must be non-null before statistics() runs.
	 */
	public PieOperation(Context context, ArrayList<BillBean> accountList) {
		// 需要的参数初始化
		Resources resources = context.getResources();
		// 饼状图使用固定的颜色
		int[] colors = { resources.getColor(R.color.pie_chart_color1),
				resources.getColor(R.color.pie_chart_color2),
				resources.getColor(R.color.pie_chart_color3),
				resources.getColor(R.color.pie_chart_color4),
				resources.getColor(R.color.pie_chart_color5),
				resources.getColor(R.color.pie_chart_color6),
				resources.getColor(R.color.pie_chart_color7) };

		noTag = context.getString(R.string.default_empty_tag_name);
		transferTag = context.getString(R.string.transfer_tag);
		remaining = context.getString(R.string.default_remaining);
		accountsNameArray = Preference.getAccounts(context);
		showItemTime = Preference.isShowItemTime(context);
		this.decimalFormat = Preference.getDecimalFormat(context);
		this.accountList = accountList;
		// 创建需要的两个饼状图
		incomePie = new BillsPieBean(
				context.getString(R.string.chart_month_detail_income_button_title),
				colors, accountsNameArray);
		outlayPie = new BillsPieBean(
				context.getString(R.string.chart_month_detail_outlay_button_title),
				colors, accountsNameArray);

	}

	/*
	 * 按收入和支出分别统计账单
	 */
	public void statistics() {
		for (BillBean temp : accountList) {
			// Zero amounts count as income, so only negative bills reach the outlay pie.
			if (temp.money >= 0)
				incomePie.addBill(temp);
			else
				outlayPie.addBill(temp);
		}
		incomePie.statistics(this.decimalFormat,noTag, transferTag, remaining);
		outlayPie.statistics(this.decimalFormat,noTag, transferTag, remaining);
	}

}
