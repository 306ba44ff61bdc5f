/*
 * Base for an account's detail fragments: keeps the account name across recreation and sets the
 * activity title to the subclass's title followed by the account's readable name in parentheses.
 */
package cn.evvetra.account.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.evvetra.account.util.TranslateValue;

public abstract class AccountDetailParentFragment extends Fragment {
	private static final String BUNDLE_ACCOUNT_NAME = "account_name";
	protected String accountName;

	public static Bundle getBundle(String accountName) {
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_ACCOUNT_NAME, accountName);
		return bundle;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes precedence over the arguments, and the name is null when neither
		// exists.
		if (savedInstanceState != null) {
			// 意外情况
			accountName = savedInstanceState.getString(BUNDLE_ACCOUNT_NAME);
		} else if (getArguments() != null) {
			accountName = getArguments().getString(BUNDLE_ACCOUNT_NAME);
		} else {
			accountName = null;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle(getTitleString() + "(" +
				TranslateValue.getReadAccount(getActivity(), accountName) + ")");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(BUNDLE_ACCOUNT_NAME, accountName);
	}

	/**
	 * Supplies the part of the activity title that comes before the account name.
	 */
	protected abstract String getTitleString();
}
