/*
 * Pie chart fragment for outlay data: it reports page start and end to the Umeng analytics agent
 * and fills the chart from the outlay pie held by its BillsDetailActivity host.
 */
package cn.evvetra.account.fragment;

import cn.evvetra.account.BillsDetailActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * 支出饼状图的Fragment
 */
public class OutlayPieFragment extends ChartPieFragment {
    
    public static OutlayPieFragment newInstance() {
        OutlayPieFragment outlayPieFragment = new OutlayPieFragment();
        return outlayPieFragment;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OutlayPieFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("OutlayPieFragment");
    }

    /**
     * Does nothing while detached, when getActivity returns null; otherwise passes the host's
     * outlayPie to the inherited updateData. Expects the host to be a BillsDetailActivity.
     */
    @Override
    public void updateData() {
        BillsDetailActivity activity = (BillsDetailActivity) getActivity();
        if (activity != null) {
            this.updateData(activity.pieOperation.outlayPie);
        }
    }
}
