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
import cn.evvetra.account.bean.BillBean;

/**
 * Asks before a bill is deleted; with no bill it asks before all data is deleted. The caller
 * deletes.
 */
public class DeleteBillDialogFragment extends DialogFragment {
	private DeleteBillDialogListener mListener;
	private BillBean deletingBill;

	public interface DeleteBillDialogListener {
		void onSureDeleteBillClick(DialogFragment dialog, BillBean deletingBill);
	}

	public static DeleteBillDialogFragment newInstance(BillBean deletingBill) {
		DeleteBillDialogFragment frag = new DeleteBillDialogFragment();
		Bundle b = new Bundle();
		b.putParcelable("deleting_bill", deletingBill);
		frag.setArguments(b);
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof DeleteBillDialogListener) {
			mListener = (DeleteBillDialogListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fragment fragment = getTargetFragment();
		if (fragment instanceof DeleteBillDialogListener) {
			mListener = (DeleteBillDialogListener) fragment;
		}
		deletingBill = getArguments().getParcelable("deleting_bill");
		if (mListener == null) {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle(android.R.string.dialog_alert_title)
				.setMessage(deletingBill == null ? R.string.dialog_message_delete_all_data
						: R.string.dialog_message_delete_bill)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mListener.onSureDeleteBillClick(DeleteBillDialogFragment.this, deletingBill);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
