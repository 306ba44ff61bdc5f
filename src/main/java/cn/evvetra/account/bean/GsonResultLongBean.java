/*
 * Result whose data is a single long value, next to the code and error.
 */
package cn.evvetra.account.bean;

public class GsonResultLongBean extends GsonResultBean{
	public long data;
}
