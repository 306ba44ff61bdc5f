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
import cn.evvetra.account.bean.TransferBillBean;

/**
 * Asks before a transfer, both of its halves, is deleted. The caller deletes.
 */
public class DeleteTransferDialogFragment extends DialogFragment {
	private DeleteTransferDialogListener mListener;
	private TransferBillBean deletingTransfer;

	public interface DeleteTransferDialogListener {
		void onSureDeleteTransferClick(TransferBillBean transferAccount);
	}

	public static DeleteTransferDialogFragment newInstance(TransferBillBean deletingTransfer) {
		DeleteTransferDialogFragment frag = new DeleteTransferDialogFragment();
		Bundle b = new Bundle();
		b.putParcelable("deleting_transfer", deletingTransfer);
		frag.setArguments(b);
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof DeleteTransferDialogListener) {
			mListener = (DeleteTransferDialogListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fragment fragment = getTargetFragment();
		if (fragment instanceof DeleteTransferDialogListener) {
			mListener = (DeleteTransferDialogListener) fragment;
		}
		deletingTransfer = getArguments().getParcelable("deleting_transfer");
		if (mListener == null) {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle(android.R.string.dialog_alert_title)
				.setMessage(R.string.dialog_message_delete_transfer)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mListener.onSureDeleteTransferClick(deletingTransfer);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
