/*
 * Common result shape holding a status code and error text, extended by typed data holders.
 */
package cn.evvetra.account.bean;

public class GsonResultBean {
	public int code;
	public String error;
}
