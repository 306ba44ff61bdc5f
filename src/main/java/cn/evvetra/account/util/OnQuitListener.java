package cn.evvetra.account.util;

/**
 * The host of a cloud page: called when the page logs out.
 */
public interface OnQuitListener {
	void onQuit();
}
