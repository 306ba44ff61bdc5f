package cn.evvetra.account.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * The host activity must implement ParentInterface.
 */
public abstract class ParentFragment extends Fragment {
	public interface ParentInterface {
		public Object getData();
		public Object getData(int currentAccountInDrawlayout);
	}
	
	public ParentInterface parentInterface = null; 
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The pie pages also live in BillsDetailActivity, which hands them their data itself.
		if (activity instanceof ParentInterface) {
			parentInterface = (ParentInterface) activity;
		}
	}
	
	public abstract void updateData(Object object, boolean changeAccount);
}
