package cn.evvetra.account.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import cn.evvetra.account.R;

/**
 * Asks before the app is reset to a new install. The caller resets.
 */
public class ResetDialogActivity extends DialogFragment {
	private ResetDialogListener mListener;

	public interface ResetDialogListener {
		void onSureResetClick();
	}

	public static ResetDialogActivity newInstance() {
		return new ResetDialogActivity();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof ResetDialogListener) {
			mListener = (ResetDialogListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fragment fragment = getTargetFragment();
		if (fragment instanceof ResetDialogListener) {
			mListener = (ResetDialogListener) fragment;
		}
		if (mListener == null) {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle(android.R.string.dialog_alert_title)
				.setMessage(R.string.dialog_message_reset)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mListener.onSureResetClick();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
