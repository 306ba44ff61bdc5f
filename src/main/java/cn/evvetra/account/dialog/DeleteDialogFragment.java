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
import cn.evvetra.account.bean.AccountBean;

/**
 * Asks before a bill of the history is deleted. The caller deletes.
 */
public class DeleteDialogFragment extends DialogFragment {
	private DeleteDialogListener mListener;
	private AccountBean deletingAccount;

	public interface DeleteDialogListener {
		void onSureDeleteClick(DialogFragment dialog, AccountBean deletingAccount);
	}

	public static DeleteDialogFragment newInstance(AccountBean deletingAccount) {
		DeleteDialogFragment frag = new DeleteDialogFragment();
		Bundle b = new Bundle();
		b.putParcelable("deleting_account", deletingAccount);
		frag.setArguments(b);
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof DeleteDialogListener) {
			mListener = (DeleteDialogListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fragment fragment = getTargetFragment();
		if (fragment instanceof DeleteDialogListener) {
			mListener = (DeleteDialogListener) fragment;
		}
		deletingAccount = getArguments().getParcelable("deleting_account");
		if (mListener == null) {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle(android.R.string.dialog_alert_title)
				.setMessage(R.string.dialog_message_delete_bill)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mListener.onSureDeleteClick(DeleteDialogFragment.this, deletingAccount);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
