/*
 * Confirms deleting one bill, or all data when the arguments hold no bill, and on OK passes that
 * same bill, possibly null, back to the listener together with this dialog.
 */
package cn.evvetra.account.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import cn.evvetra.account.R;
import cn.evvetra.account.bean.BillBean;

/**
 * Asks before a bill is deleted; with no bill it asks before all data is deleted. The caller
 * deletes.
 */
public class DeleteBillDialogFragment extends SureDialogFragment<DeleteBillDialogFragment.DeleteBillDialogListener> {

	public interface DeleteBillDialogListener {
		void onSureDeleteBillClick(DialogFragment dialog, BillBean deletingBill);
	}

	public DeleteBillDialogFragment() {
		super(DeleteBillDialogListener.class);
	}

	public static DeleteBillDialogFragment newInstance(BillBean deletingBill) {
		DeleteBillDialogFragment frag = new DeleteBillDialogFragment();
		Bundle b = new Bundle();
		// Kept in the arguments so the bill outlasts recreation of the fragment.
		b.putParcelable("deleting_bill", deletingBill);
		frag.setArguments(b);
		return frag;
	}

	private BillBean getBill() {
		return getArguments().getParcelable("deleting_bill");
	}

	@Override
	CharSequence getMessage() {
		// A null bill, as from newInstance(null), picks the delete-all message, and onSure then
		// hands null to the listener as well.
		return getString(getBill() == null ? R.string.dialog_message_delete_all_data : R.string.dialog_message_delete_bill);
	}

	@Override
	void onSure(DeleteBillDialogListener listener) {
		listener.onSureDeleteBillClick(this, getBill());
	}
}
