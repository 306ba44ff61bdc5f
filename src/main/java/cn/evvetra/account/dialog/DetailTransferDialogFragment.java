/*
 * Shows a transfer record as HTML text with its amount, source and target accounts, times and
 * description. Modify and delete buttons pass the record to a listener. The record is read from
 * the arguments in onCreateDialog and captured as a final local by both handlers, so no field
 * holds it. The listener comes from the activity or, taking priority, the target fragment, and
 * onCreate dismisses the dialog when neither implements it.
 */
package cn.evvetra.account.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;

import cn.evvetra.account.R;
import cn.evvetra.account.bean.TransferBillBean;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.util.TranslateValue;
import cn.evvetra.util.tools.TimeUtil;

/**
 * 详细转账信息对话框
 */
public class DetailTransferDialogFragment extends DialogFragment {
	/**
	 * 回调监听器
	 */
	private DetailDialogListener mListener = null;

	/**
	 * 处理转账详细信息对话框按钮事件
	 */
	public interface DetailDialogListener {
		/**
		 * 点击了删除按钮
		 * @param deleteBill 要删除的转账记录
		 */
		void onDeleteClick(TransferBillBean deleteBill);

		/**
		 * 点击了修改按钮
		 * @param modifingBill 要修改的转账记录
		 */
		void onModifyClick(TransferBillBean modifingBill);
	}
	
	/**
	 * 查看详细记录
	 * @param transferAccount 要查看的转账记录
	 * @return 当前dialog实例
	 */
	public static DetailTransferDialogFragment newInstance(TransferBillBean transferAccount) {
		DetailTransferDialogFragment frag = new DetailTransferDialogFragment();
		Bundle b = new Bundle();
		b.putParcelable("transfer_account", transferAccount);
		frag.setArguments(b);

		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof DetailDialogListener) {
			mListener = (DetailDialogListener) activity;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Fragment fragment = getTargetFragment();
		if (fragment != null && fragment instanceof DetailDialogListener) {
			mListener = ((DetailDialogListener) fragment);
		}

		if (mListener == null) {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public @NonNull
	Dialog onCreateDialog(Bundle savedInstanceState) {
		StringBuilder detailString = new StringBuilder();
		// The record is dereferenced below without a null check, so the arguments must contain
		// one.
		final TransferBillBean transferAccount = getArguments().getParcelable("transfer_account");

		detailString.append(getString(R.string.detail_title_transfer_money));
		detailString.append("<font color=\"");
		// The amount always uses the balance color; there is no income or outlay branch, and the
		// value from getMoney is formatted as it is.
		detailString.append(getResources().getColor(R.color.money_balance));
		detailString.append("\">");
		detailString.append(TranslateValue.getMoneyString(Preference.getDecimalFormat(getActivity()), transferAccount.getMoney()));
		detailString.append("</font>");
		detailString.append("<br/><br/>");

		detailString.append(getString(R.string.detail_title_account_transfer_from));
		// A missing source or target account leaves its line with only the title.
		if (transferAccount.transferFrom != null) {
			detailString.append(TranslateValue.getReadAccount(getActivity(), transferAccount.transferFrom.accountName));
		}
		detailString.append("<br/>");

		detailString.append(getString(R.string.detail_title_account_transfer_to));
		if (transferAccount.transferTo != null) {
			detailString.append(TranslateValue.getReadAccount(getActivity(), transferAccount.transferTo.accountName));
		}
		detailString.append("<br/>");

		detailString.append(getString(R.string.detail_title_create_time));
		// Create and modify times go through TimeUtil, while the account time line appends
		// getShowTime directly.
		detailString.append(TimeUtil.getDateAndTimeString(transferAccount.getCreateTime(), false));
		detailString.append("<br/>");

		detailString.append(getString(R.string.detail_title_modify_time));
		detailString.append(TimeUtil.getDateAndTimeString(transferAccount.getLastModifyTime(), false));
		detailString.append("<br/>");

		detailString.append(getString(R.string.detail_title_account_time));
		detailString.append(transferAccount.getShowTime());
		detailString.append("<br/>");

		detailString.append(getString(R.string.detail_title_description));
		String description = transferAccount.getDescription();
		// A null or empty description is replaced by the default remark text.
		if (TextUtils.isEmpty(description)) {
			detailString.append(getString(R.string.default_empty_remark));
		} else {
			detailString.append(description);
		}

		// OK only closes the dialog. Modify and delete give the listener just the record, not the
		// dialog, and when there is no listener they do nothing.
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.app_activity_view)
				.setMessage(Html.fromHtml(detailString.toString()))
				.setPositiveButton(android.R.string.ok, null)
				// 修改
				.setNeutralButton(R.string.button_modify,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (mListener != null) {
									mListener.onModifyClick(transferAccount);
								}
							}
						})
				// 删除
				.setNegativeButton(R.string.button_delete,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (mListener != null) {
									mListener.onDeleteClick(transferAccount);
								}
							}
						}).create();
	}
}
