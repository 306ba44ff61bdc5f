/*
 * Result whose data is a list of T; toString prints the code, the error and the list.
 */
package cn.evvetra.account.bean;

import java.util.ArrayList;

public class GsonResultListBean<T> extends GsonResultBean{
	public ArrayList<T> data;

	@Override
	public String toString() {
		return "GsonResultListBean [code=" + code + ", error=" + error + ", data=" + data + "]";
	}
	
	
}
