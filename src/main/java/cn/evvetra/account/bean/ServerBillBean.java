package cn.evvetra.account.bean;

/**
 * 服务器版本账单
 */
public class ServerBillBean extends BillBean {

	//服务器上传此条数据的时间
	public long serviceUploadTime = 0;
	
}
