/*
 * Shows the income pie chart, feeding the shared pie view in ChartPieFragment with the income data
 * held by the hosting BillsDetailActivity.
 */
package cn.evvetra.account.fragment;

import cn.evvetra.account.BillsDetailActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * UI element to show income pie chart.
 *
 */
public class IncomePieFragment extends ChartPieFragment {

	public static IncomePieFragment newInstance() {
		IncomePieFragment incomePieFragment = new IncomePieFragment();
		return incomePieFragment;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("IncomePieFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("IncomePieFragment");
	}

	/**
	 * When the fragment is detached, getActivity() is null and the update is skipped.
	 */
	@Override
	public void updateData() {
		BillsDetailActivity activity = (BillsDetailActivity) getActivity();
		if (null != activity) {
			updateData(activity.pieOperation.incomePie);
		}
	}

}
