/*
 * Shows one account record's details in an alert dialog and passes the user's modify or delete
 * choice back to the hosting activity. newInstance stores the record in the arguments, and
 * onAttach casts the host activity to the listener interface. onCreateDialog reads the record back
 * and builds an HTML message from the amount, account, tag, times and remark, then renders it with
 * Html.fromHtml. The modify and delete buttons pass this fragment and the record to the listener,
 * while OK only closes the dialog.
 */
package cn.evvetra.account.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.TextUtils;

import cn.evvetra.account.R;
import cn.evvetra.account.bean.AccountBean;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.util.MoneyMathUtils;
import cn.evvetra.account.util.TranslateValue;
import cn.evvetra.util.tools.TimeUtil;

public class DetailDialogFragment extends DialogFragment
{
	/**
	 * The host activity must implement these callbacks. Both receive the record that was shown,
	 * which is null if the arguments held none.
	 */
	public interface DetailDialogListener
	{
		public void onModifyClick(DialogFragment dialogfragment, AccountBean account);
		public void onDeleteClick(DialogFragment dialogfragment, AccountBean account);
	}
	private DetailDialogListener mListener 	= null;
	private AccountBean mAccount			= null;

	public DetailDialogFragment()
	{

	}

	static public DetailDialogFragment newInstance(AccountBean account)
	{
		DetailDialogFragment detailDialogFragment = new DetailDialogFragment();
		// The account is carried in the arguments, so a rebuilt fragment reads it back in
		// onCreateDialog.
		Bundle b = new Bundle();
		b.putParcelable("account", account);
		detailDialogFragment.setArguments(b);
		return detailDialogFragment;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The cast throws ClassCastException when the host activity does not implement
		// DetailDialogListener.
		mListener = (DetailDialogListener) activity;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// This needs the arguments set by newInstance, because getArguments() returns null for a
		// fragment built with the bare constructor.
		mAccount = getArguments().getParcelable("account");
		StringBuilder detailString = new StringBuilder();

		// Without a record the message stays empty, but the modify and delete buttons still appear
		// and report a null record.
		if (mAccount != null)
		{
			//收入，支出金额
			if (mAccount.money >= 0)
			{
				detailString.append(getString(R.string.textview_income));
				detailString.append("<font color=\"");
				detailString.append(getResources().getColor(R.color.money_color_income));
				detailString.append("\">");
				detailString.append(Preference.getDecimalFormat(getActivity()).format(MoneyMathUtils.getMoneyDouble(mAccount.money)));
			}

			else
			{
				detailString.append(getString(R.string.textview_outlay));
				detailString.append("<font color=\"");
				detailString.append(getResources().getColor(R.color.money_color_outlay));
				detailString.append("\">");
				detailString.append(Preference.getDecimalFormat(getActivity()).format(MoneyMathUtils.getMoneyDouble(mAccount.money)));
			}

			// Only the amount sits inside the font tag, so only the amount is colored.
			detailString.append("</font>");

			//账户信息
			detailString.append("<br/><br/>");
			detailString.append(getString(R.string.detail_title_account));
			detailString.append(TranslateValue.getReadAccount(getActivity(), mAccount.accountName));

			//分类信息
			detailString.append("<br/>");
			detailString.append(getString(R.string.detail_title_tag));
			detailString.append(TranslateValue.getReadTag(getActivity(), mAccount.tag));

			//创建时间
			detailString.append("<br/>");
			detailString.append(getString(R.string.detail_title_create_time));
			// The creation and modification timestamps are formatted by TimeUtil, while showTime
			// below is appended exactly as stored.
			detailString.append(TimeUtil.getTime(mAccount.createTime));

			//修改时间
			detailString.append("<br/>");
			detailString.append(getString(R.string.detail_title_modify_time));
			detailString.append(TimeUtil.getTime(mAccount.lastModifyTime));

			//消费时间
			detailString.append("<br/>");
			detailString.append(getString(R.string.detail_title_account_time));
			detailString.append(mAccount.showTime);

			//备注信息
			detailString.append("<br/>");
			detailString.append(getString(R.string.detail_title_description));
			// An empty or null remark shows a default text. Any other remark is HTML-escaped so
			// that Html.fromHtml shows its characters literally instead of reading them as tags.
			if (TextUtils.isEmpty(mAccount.discription))
				detailString.append(getString(R.string.defalut_empty_remark));
			else
				detailString.append(TextUtils.htmlEncode(mAccount.discription));
		}

		// The OK button has a null listener, so it only dismisses the dialog.
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.app_activity_view)
					.setMessage(Html.fromHtml(detailString.toString()))
					.setPositiveButton(android.R.string.ok, null)
					.setNeutralButton(R.string.button_modify, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							mListener.onModifyClick(DetailDialogFragment.this, mAccount);
						}
					})
					.setNegativeButton(R.string.button_delete, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							mListener.onDeleteClick(DetailDialogFragment.this, mAccount);
						}
					})
					.create();
	}
}
