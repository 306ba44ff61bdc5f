/*
 * Extends AccountBean with one long field, serviceUploadTime, which starts at zero.
 */
package cn.evvetra.account.bean;

/**
 *	此bean继承自 AccountBean ，比AccountBean多了如下字段：serviceUploadTime
 */
public class GsonAccountBean extends AccountBean{
	public long serviceUploadTime = 0;
}
