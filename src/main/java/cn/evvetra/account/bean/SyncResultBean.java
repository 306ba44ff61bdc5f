package cn.evvetra.account.bean;

/**
 * Counts from one sync run; errorString stays null unless set.
 */
public class SyncResultBean {
	public int updateNum = 0; //更新
	public int addNum = 0; //添加
	public int uploadNum = 0; //上传
	public String errorString = null; //错误信息
}
