/*
 * Confirms deleting a transfer, carried as a TransferBillBean in the arguments, and on OK returns
 * that bean to the listener; the message is fixed and names no amount or account.
 */
package cn.evvetra.account.dialog;

import android.os.Bundle;

import cn.evvetra.account.R;
import cn.evvetra.account.bean.TransferBillBean;

/**
 * Asks before a transfer, both of its halves, is deleted. The caller deletes.
 */
public class DeleteTransferDialogFragment
		extends SureDialogFragment<DeleteTransferDialogFragment.DeleteTransferDialogListener> {

	public interface DeleteTransferDialogListener {
		void onSureDeleteTransferClick(TransferBillBean transferAccount);
	}

	public DeleteTransferDialogFragment() {
		super(DeleteTransferDialogListener.class);
	}

	public static DeleteTransferDialogFragment newInstance(TransferBillBean deletingTransfer) {
		DeleteTransferDialogFragment frag = new DeleteTransferDialogFragment();
		Bundle b = new Bundle();
		// Kept in the arguments Bundle so the transfer survives the fragment being recreated.
		b.putParcelable("deleting_transfer", deletingTransfer);
		frag.setArguments(b);
		return frag;
	}

	@Override
	CharSequence getMessage() {
		return getString(R.string.dialog_message_delete_transfer);
	}

	@Override
	void onSure(DeleteTransferDialogListener listener) {
		// The listener receives only the transfer, not the dialog itself.
		listener.onSureDeleteTransferClick((TransferBillBean) getArguments().getParcelable("deleting_transfer"));
	}
}
