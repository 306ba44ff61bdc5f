/*
 * Confirms deleting one history record, carried as an AccountBean in the arguments, and on OK
 * gives that record back to the listener along with this dialog.
 */
package cn.evvetra.account.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import cn.evvetra.account.R;
import cn.evvetra.account.bean.AccountBean;

/**
 * Asks before a bill of the history is deleted. The caller deletes.
 */
public class DeleteDialogFragment extends SureDialogFragment<DeleteDialogFragment.DeleteDialogListener> {

	public interface DeleteDialogListener {
		void onSureDeleteClick(DialogFragment dialog, AccountBean deletingAccount);
	}

	public DeleteDialogFragment() {
		super(DeleteDialogListener.class);
	}

	public static DeleteDialogFragment newInstance(AccountBean deletingAccount) {
		DeleteDialogFragment frag = new DeleteDialogFragment();
		Bundle b = new Bundle();
		// Read back only in onSure; the message is fixed and never mentions the record.
		b.putParcelable("deleting_account", deletingAccount);
		frag.setArguments(b);
		return frag;
	}

	@Override
	CharSequence getMessage() {
		return getString(R.string.dialog_message_delete_bill);
	}

	@Override
	void onSure(DeleteDialogListener listener) {
		listener.onSureDeleteClick(this, (AccountBean) getArguments().getParcelable("deleting_account"));
	}
}
