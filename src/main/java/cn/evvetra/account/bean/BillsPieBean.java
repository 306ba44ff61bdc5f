/*
 * Builds pie chart data from bills grouped by tag. addBill files each bill under a tag entry.
 * statistics must then be called to total each tag, work out its share, sort the tags by amount
 * and fill the parallel chartColors, chartNames and chartValues arrays. Tags beyond the color
 * count are merged into a final "other" slice that otherInfo describes.
 */
package cn.evvetra.account.bean;

import android.text.TextUtils;

import cn.evvetra.account.util.ConfigData;
import cn.evvetra.account.util.TranslateValue;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * 用于统计的标签账单
 * 应该保存的信息有
 * 标签分类
 * 标签分类各个标签
 * 标签各个账单
 */
public class BillsPieBean {

	public ArrayList<BillTagBean> tagList = null;//账单标签表
	public String[] accountNames = null;//统计的账户名称
	public String chartTitle = null;//图标标题
	/**
	 * Its length caps how many slices the chart arrays hold.
	 */
	private int[] colors;//图标颜色表
	
	public int[] chartColors = null; //图标中颜色
	public String[] chartNames = null; //图表中名称
	public double[] chartValues = null; //图表中值
	public String otherInfo = null; //其他部分信息
	
	/**
	 * @param chartTitle 标题
	 * @param colors 颜色表
	 */
	public BillsPieBean(String chartTitle, int[] colors, String[] accountNames) {
		this.chartTitle = chartTitle;
		this.colors = colors;
		this.accountNames = accountNames;
		tagList = new ArrayList<BillTagBean>();
	}
	
	
	/**
	 * 将账单加入某标签
	 * @param bill 账单
	 */
	public void addBill(BillBean bill) {
		// The first tag entry whose addBill returns true keeps the bill; only when none does is a
		// new entry made from the bill's own tag.
		for(BillTagBean temp:tagList) {
			if(temp.addBill(bill)) {
				return;
			}
		}
		
		BillTagBean temp = new BillTagBean(bill.tag);
		temp.addBill(bill);
		tagList.add(temp);
	}
	
	/**
	 * 得到账单数量
	 * @return 账单数量
	 */
	public int getBillSize() {
		int size = 0;
		if(tagList != null) {
			for(BillTagBean temp:tagList) {
				size += temp.getBillList().size();
			}
		}
		return size;
	}
	
	/**
	 * 统计总金额,标签比例大小,等
	 */
	public void statistics(final DecimalFormat decimal, String notag, String tagTransfer, String otherTagName) {
		long allMoney = 0;
		
		for(BillTagBean temp:tagList) {
			temp.statistics();
			allMoney+=temp.allMoney;
			
			// Names are swapped after the tag totals are computed, so entries for an empty tag or
			// the transfer tag show the labels passed in.
			if(TextUtils.isEmpty(temp.tagName)) {
				temp.tagName=notag;
			} else if(ConfigData.TAG_TRANSFER.equals(temp.tagName)) {
				temp.tagName=tagTransfer;
			}
		}
		
		// Percent is in tenths of a percent: 250 out of 1000 gives 250, shown as 25.0%. When the
		// total is zero or less, percent is not set, which avoids dividing by zero.
		if(allMoney > 0) {
			for(BillTagBean temp:tagList) {
				temp.percent= (int) (temp.allMoney * 1000 / allMoney);			
			}
		}
		
		// Sorts by amount, largest first, so the slices that keep their own color are the biggest
		// ones.
		Collections.sort(tagList, new Comparator<BillTagBean>() {
            @Override
            public int compare(BillTagBean lhs, BillTagBean rhs) {
                if (lhs.allMoney > rhs.allMoney) {
                    return -1;
                } else if (lhs.allMoney < rhs.allMoney){
                    return 1;
                } else {
                	return 0;
				}
            }
        }); 
		
		int size = tagList.size();
		if(size > colors.length) {
			size = colors.length;
		}
		
		chartColors = new int[size];
		chartNames = new String[size];
		chartValues = new double[size];
		for(int i=0;i<size;i++) {
			chartColors[i] = colors[i];
			BillTagBean accountTag = tagList.get(i);
			chartValues[i] = TranslateValue.getMoneyDouble(accountTag.allMoney);
			chartNames[i] = accountTag.tagName+" "+Math.round(accountTag.percent)*1f/10+"% ("+TranslateValue.getMoneyString(decimal,chartValues[i])+")  ";
		}
		
		// With more tags than colors, the last slot takes its own tag plus every later one. With 5
		// colors and 7 tags, slots 0 to 3 stay as they are, slot 4 sums tags 4, 5 and 6, and
		// otherInfo lists those three.
		if(tagList.size() > colors.length) {
			otherInfo = chartNames[size-1];
			int otherPercent = tagList.get(size-1).percent;
			long otherMoney = tagList.get(size-1).allMoney;
			for(int i = colors.length;i<tagList.size();i++) {
				BillTagBean tempAccountTag = tagList.get(i);
				otherPercent += tempAccountTag.percent;
				otherMoney += tempAccountTag.allMoney;
				otherInfo += tempAccountTag.tagName+" "+ Math.round(tempAccountTag.percent)*1f/10+"% ("+TranslateValue.getMoneyString(decimal,TranslateValue.getMoneyDouble(tempAccountTag.allMoney))+")  ";
			}
			chartValues[size-1] = TranslateValue.getMoneyDouble(otherMoney);
			chartNames[size-1] = otherTagName+" "+Math.round(otherPercent)*1f/10+"% ("+TranslateValue.getMoneyString(decimal, chartValues[size-1])+")  ";
			otherInfo = otherTagName+"["+otherInfo+"]";
		} else {
			otherInfo = null;
		}
	}
	
}
