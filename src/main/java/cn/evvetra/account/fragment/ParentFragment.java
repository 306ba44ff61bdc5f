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
		// A host that does not implement ParentInterface fails here with ClassCastException.
		parentInterface = (ParentInterface) activity;
	}
	
	public abstract void updateData(Object object, boolean changeAccount);
}
