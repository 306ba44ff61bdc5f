/*
 * Shows one bill's details as HTML-formatted text and offers modify and delete buttons. Both
 * buttons hand the bill and this dialog to a listener. newInstance places the bill in the
 * arguments, and onCreateDialog reads it into the bill field that the button handlers later pass
 * on. The listener is the activity or, when it implements the interface, the target fragment; with
 * neither, onCreate dismisses the dialog.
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
import cn.evvetra.account.bean.BillBean;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.util.TranslateValue;
import cn.evvetra.util.tools.TimeUtil;

/**
 * 账单详细信息对话框
 */
public class DetailDialogActivity extends DialogFragment {
	/**
	 * 回调监听器
	 */
	private DetailDialogListener mListener = null;
	/**
	 * 当前显示的账单实例
	 */
	private BillBean bill = null;

	/**
	 * 处理账单详细信息对话框按钮事件
	 */
	public interface DetailDialogListener {
		/**
		 * 点击了删除按钮
		 * 
		 * @param dialog     当前对话框
		 * @param deleteBill 要删除的账单
		 */
		void onDeleteClick(DialogFragment dialog, BillBean deleteBill);

		/**
		 * 点击了修改按钮
		 * 
		 * @param dialog       当前对话框
		 * @param modifingBill 要修改的账单
		 */
		void onModifyClick(DialogFragment dialog, BillBean modifingBill);
	}

	/**
	 * 查看详细信息
	 * @param detailBill 要查看的账单
	 * @return 当前dialog实例
	 */
	public static DetailDialogActivity newInstance(BillBean detailBill) {
		DetailDialogActivity frag = new DetailDialogActivity();
		Bundle b = new Bundle();
		b.putParcelable("bill", detailBill);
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
		// The bill is read here and kept in the field for the button handlers. If it is null, the
		// message stays empty and both buttons pass null to the listener.
		bill = getArguments().getParcelable("bill");

		StringBuilder detailString = new StringBuilder();
		if (bill != null) {
			// The sign selects income or outlay, and zero counts as income. An outlay is shown
			// negated, e.g. money -1500 is formatted from 1500 and shown in the outlay color.
			if (bill.money >= 0) {
				detailString.append(getString(R.string.textview_income));
				detailString.append("<font color=\"");
				// The color resource's int value is appended into the font tag's color attribute.
				detailString.append(getResources().getColor(R.color.money_income));
				detailString.append("\">");
				detailString.append(TranslateValue.getMoneyString(Preference.getDecimalFormat(getActivity()), bill.money));
			} else {
				detailString.append(getString(R.string.textview_outlay));
				detailString.append("<font color=\"");
				detailString.append(getResources().getColor(R.color.money_outlay));
				detailString.append("\">");
				detailString.append(TranslateValue.getMoneyString(Preference.getDecimalFormat(getActivity()), -bill.money));
			}
			// The font tag is closed after either branch, so both amount variants share one
			// closing tag.
			detailString.append("</font>");
			detailString.append("<br/><br/>");

			detailString.append(getString(R.string.detail_title_account));
			// Stored account and tag values are converted to their readable forms before display.
			detailString.append(TranslateValue.getReadAccount(getActivity(), bill.accountName));
			detailString.append("<br/>");

			detailString.append(getString(R.string.detail_title_tag));
			detailString.append(TranslateValue.getReadTag(getActivity(), bill.tag));
			detailString.append("<br/>");

			detailString.append(getString(R.string.detail_title_create_time));
			detailString.append(TimeUtil.getDateAndTimeString(bill.createTime, false));
			detailString.append("<br/>");

			detailString.append(getString(R.string.detail_title_modify_time));
			detailString.append(TimeUtil.getDateAndTimeString(bill.lastModifyTime, false));
			detailString.append("<br/>");

			detailString.append(getString(R.string.detail_title_account_time));
			detailString.append(TimeUtil.getDateAndTimeString(bill.accountTime, false));
			detailString.append("<br/>");

			detailString.append(getString(R.string.detail_title_description));
			// A null or empty description shows the default remark. Any other description is
			// escaped with htmlEncode so characters such as < or & appear literally instead of
			// being parsed by Html.fromHtml.
			if (TextUtils.isEmpty(bill.description)) {
				detailString.append(getString(R.string.default_empty_remark));
			} else {
				detailString.append(TextUtils.htmlEncode(bill.description));
			}
		}

		// OK only closes the dialog. Modify and delete pass this fragment along with the bill, and
		// when there is no listener they do nothing.
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.app_activity_view)
				.setMessage(Html.fromHtml(detailString.toString()))
				.setPositiveButton(android.R.string.ok, null)
				// 修改
				.setNeutralButton(R.string.button_modify, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mListener != null) {
							mListener.onModifyClick(DetailDialogActivity.this, bill);
						}
					}
				})
				// 删除
				.setNegativeButton(R.string.button_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mListener != null) {
							mListener.onDeleteClick(DetailDialogActivity.this, bill);
						}
					}
				}).create();
	}
}
