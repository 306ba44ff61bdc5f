/*
 * Confirms that an account should be deleted and asks whether its bills should go too. It returns
 * the account and the checkbox choice to a listener, which does the actual deleting. The account
 * travels in the arguments and is read in onCreate, and onCreateDialog reads its name for the
 * message. The listener is chosen in onAttach and onCreate, with the target fragment taking
 * priority, and the dialog dismisses itself when neither one provides it.
 */
package cn.evvetra.account.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.evvetra.account.R;
import cn.evvetra.account.bean.BillBean;
import cn.evvetra.account.util.TranslateValue;

/**
 * <p>
 * Description:删除账户对话框。<br>
 * 本类不处理帐户删除，只是返回一些参数，至于怎样删除。由调用处决定。
 */
public class DeleteAccountDialogFragment extends DialogFragment {
	/**
	 * 要删除的账户
	 */
	private BillBean deletingBill;
	/**
	 * 监听器
	 */
	private DeleteAccountDialogListener mListener;

	/**
	 * 删除对话框监听器
	 */
	public interface DeleteAccountDialogListener {
		/**
		 * 确定删除
		 * 
		 * @param deletingAccount 要删除的账户
		 * @param andDeleteBill   是否一同删除账单
		 */
		void onSureDeleteAccountClick(BillBean deletingAccount, boolean andDeleteBill);
	}

	/**
	 * The account is kept in the fragment arguments rather than a field, so it is restored when
	 * the fragment is recreated.
	 */
	public static DeleteAccountDialogFragment newInstance(BillBean deletingAccount) {
		DeleteAccountDialogFragment frag = new DeleteAccountDialogFragment();
		Bundle b = new Bundle();
		b.putParcelable("deleting_account", deletingAccount);
		frag.setArguments(b);
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof DeleteAccountDialogListener) {
			mListener = (DeleteAccountDialogListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Fragment fragment = getTargetFragment();
		// Checked after onAttach, so a target fragment that implements the listener overrides the
		// activity.
		if (fragment != null && fragment instanceof DeleteAccountDialogListener) {
			mListener = ((DeleteAccountDialogListener) fragment);
		}

		Bundle b = getArguments();
		deletingBill = b.getParcelable("deleting_account");

		if (mListener == null) {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public @NonNull
	Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = View.inflate(getActivity(), R.layout.dialog_account_delete, null);
		TextView deleteInfo = (TextView) v.findViewById(R.id.delete_info);
		// The stored account name is converted to its readable form before it goes into the
		// confirmation message.
		deleteInfo.setText(getString(R.string.dialog_message_alert_delete_account,
				TranslateValue.getReadAccount(getActivity(), deletingBill.accountName)));

		// The checkbox is final so the OK handler can read its state at click time.
		final CheckBox checkbox = (CheckBox) v.findViewById(R.id.and_delete_bill);

		return new AlertDialog.Builder(getActivity()).setTitle(android.R.string.dialog_alert_title)
				.setView(v)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mListener!=null){
							// The checkbox state at the moment OK is pressed decides whether the
							// listener is asked to delete the bills as well.
							mListener.onSureDeleteAccountClick(deletingBill, checkbox.isChecked());
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

}
