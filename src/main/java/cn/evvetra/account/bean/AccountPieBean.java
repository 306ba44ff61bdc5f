/*
 * Groups entries by tag for a pie chart, then turns the groups into parallel arrays of colors,
 * labels and values. Every addAccount call must come before statistics, which totals each group,
 * sorts the groups from largest amount down and fills the chart arrays, which stay null until
 * then. When there are more groups than colors, the last slice merges the leftover groups and
 * otherInfo lists them.
 */
package cn.evvetra.account.bean;

import android.text.TextUtils;

import cn.evvetra.account.util.MoneyMathUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AccountPieBean {

	public ArrayList<AccountTagBean> tagList = null;
	private long allMoney;
	public DecimalFormat decimalFormat = null;
	public String[] accountsNameArray = null;
	// 绘图需要数据
	public String chartTitle = null;
	public int[] chartColors = null;
	private int[] colors;
	public String[] chartNames = null;
	public double[] chartValues = null;
	public String otherInfo = null;

	public AccountPieBean(String title, int[] colors,
			DecimalFormat decimalFormat, String[] accountsNameArray) {
		chartTitle = title;
		this.colors = colors;
		this.decimalFormat = decimalFormat;
		this.accountsNameArray = accountsNameArray;
		tagList = new ArrayList<AccountTagBean>();
	}

	/**
	 * The first group whose addAccount returns true takes the entry, and a new group is made from
	 * the entry's tag only when none does.
	 */
	public void addAccount(AccountBean account) {
		for (AccountTagBean temp : tagList) {
			if (temp.addAccount(account)) {
				return;
			}
		}
		// 新增加的标签
		AccountTagBean temp = new AccountTagBean(account.getTag());
		temp.addAccount(account);
		tagList.add(temp);
	}

	public int getAccountSize() {
		int size = 0;
		if (tagList != null) {
			for (AccountTagBean accountTag : tagList) {
				size += accountTag.getAccountList().size();
			}
			return size;
		} else {
			return size;
		}
	}

	/**
	 * Percentages are per mille held in an int, so 2500 out of 10000 gives 250, shown as 25.0%.
	 * They are recomputed only when the total is positive, which avoids dividing by zero.
	 */
	public void statistics(String noTag, String remaining) {// 统计，传入--无标签
		allMoney = 0;
		for (AccountTagBean temp : tagList) {
			temp.statistics();
			allMoney += temp.allMoney;
		}
		// 计算百分比
		if (allMoney > 0) {
			for (AccountTagBean temp : tagList) {
				temp.percent = (int) ((temp.allMoney * 1000) / allMoney);
			}
		}
		// 排序
		Collections.sort(tagList, new Comparator<AccountTagBean>() {

			@Override
			public int compare(AccountTagBean lhs, AccountTagBean rhs) {
				return lhs.allMoney > rhs.allMoney ? -1
						: (lhs.allMoney < rhs.allMoney ? 1 : 0);
			}
		});

		// Keeps at most one slice per color. With 5 colors and 7 groups, slices 0 to 3 are the
		// four largest groups and slice 4 combines groups 4, 5 and 6 under the remaining label.
		int size = tagList.size();
		if (size > colors.length) {
			size = colors.length;
		}
		chartColors = new int[size];
		chartNames = new String[size];
		chartValues = new double[size];
		for (int i = 0; i < size; i++) {
			chartColors[i] = colors[i];
			AccountTagBean accountTag = tagList.get(i);
			chartValues[i] = MoneyMathUtils.getMoneyDouble(accountTag.allMoney);
			if (TextUtils.isEmpty(accountTag.tagName)) {
				accountTag.tagName = noTag;
			}
			chartNames[i] = accountTag.tagName + " "
					+ (Math.round(accountTag.percent) * 1.f / 10.f) + "% ("
					+ decimalFormat.format(chartValues[i]) + ")  ";
		}
		if (tagList.size() > colors.length) {
			// otherInfo starts from the label of the group already in the last slot and then
			// appends each group past the color count, before the merged value and label replace
			// that slot.
			otherInfo = chartNames[size - 1];
			AccountTagBean tempAccountTag = tagList.get(size - 1);
			int otherPercent = tempAccountTag.percent;
			long otherMoney = tempAccountTag.allMoney;

			for (int i = colors.length; i < tagList.size(); i++) {
				tempAccountTag = tagList.get(i);
				otherPercent += tempAccountTag.percent;
				otherMoney += tempAccountTag.allMoney;
				if (TextUtils.isEmpty(tempAccountTag.tagName)) {
					otherInfo += noTag
							+ " "
							+ (Math.round(tempAccountTag.percent) * 1.f / 10.f)
							+ "% ("
							+ decimalFormat.format(MoneyMathUtils
									.getMoneyDouble(tempAccountTag.allMoney))
							+ ")  ";
				} else {
					otherInfo += tempAccountTag.tagName
							+ " "
							+ (Math.round(tempAccountTag.percent) * 1.f / 10.f)
							+ "% ("
							+ decimalFormat.format(MoneyMathUtils
									.getMoneyDouble(tempAccountTag.allMoney))
							+ ")  ";
				}
			}
			chartValues[size - 1] = MoneyMathUtils.getMoneyDouble(otherMoney);
			chartNames[size - 1] = remaining
					+ " "
					+ (Math.round(otherPercent) * 1.f / 10.f)
					+ "% ("
					+ decimalFormat.format(chartValues[size - 1]) + ")  ";
			otherInfo = remaining + "[" + otherInfo + "]";
		} else {
			otherInfo = null;
		}
	}

}
