package cn.evvetra.account.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * A question with OK and cancel. Its listener is the target fragment, else the activity, when
 * either has the listener's type; with neither the dialog closes at once. OK hands the listener
 * to onSure; the caller does the work.
 */
abstract class SureDialogFragment<L> extends DialogFragment {
	private final Class<L> listenerType;
	private L mListener;

	SureDialogFragment(Class<L> listenerType) {
		this.listenerType = listenerType;
	}

	abstract CharSequence getMessage();

	abstract void onSure(L listener);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (listenerType.isInstance(activity)) {
			mListener = listenerType.cast(activity);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (listenerType.isInstance(getTargetFragment())) {
			mListener = listenerType.cast(getTargetFragment());
		}
		if (mListener == null) {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle(android.R.string.dialog_alert_title)
				.setMessage(getMessage())
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onSure(mListener);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
