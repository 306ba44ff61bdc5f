/*
 * Base fragment whose default back-press hook leaves the key unhandled.
 */
package cn.evvetra.account.fragment;

import android.support.v4.app.Fragment;

/**
 * 如果处理了后退键,则返回true.否则返回false
 */
public class BackPressedFragment extends Fragment {
	public boolean onBackPressed() {
		return false;
	}
}
