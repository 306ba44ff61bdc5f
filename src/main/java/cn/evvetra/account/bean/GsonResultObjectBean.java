/*
 * Result whose data is a single object of type T, printed by toString.
 */
package cn.evvetra.account.bean;

public class GsonResultObjectBean<T> extends GsonResultBean{
	public T data;

	@Override
	public String toString() {
		return "GsonResultObjectBean [code=" + code + ", error=" + error + ", data=" + data + "]";
	}
	
	
}
