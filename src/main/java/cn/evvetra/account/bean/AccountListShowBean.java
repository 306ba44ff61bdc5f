package cn.evvetra.account.bean;

/**
 * Display fields hold ready-formatted strings, while account and accountTime keep the raw data.
 */
public class AccountListShowBean {// 记账显示bean

	// 界面显示
	public String title,accountName,showTime,description,money,tag;//标题,账户名称,发生时间,（备注）描述,金额,标签--点击显示
	public int moneyColor;//金额颜色
	public boolean showTitle;//是否显示标题
	public String moneyType;//钱币类型
	// 后台使用
	public AccountBean account;//账户原始数据
	public long accountTime;//账户原始时间
}
