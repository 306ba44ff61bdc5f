/*
 * Holder pairing a bill with its display title, date and time text.
 */
package cn.evvetra.account.bean;

public class BillShowItemBean {
	public BillBean bill;
	public String title;
	public String showDate;
	public String showTime;
	public boolean showTitle;
}
