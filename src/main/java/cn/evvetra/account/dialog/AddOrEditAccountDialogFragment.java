/*
 * Collects a name and an initial amount for a new account, or new values for an existing one, and
 * passes the result to a listener without saving anything itself. newInstance stores the account
 * being edited, or null for add mode, in the arguments. onAttach and onCreate pick the listener,
 * and a target fragment that implements it overrides the activity. onCreateDialog fills hints from
 * the old account, and the OK button passes both fields to onClickOK, which builds the new record
 * and chooses the add or edit callback. If neither the activity nor the target fragment is a
 * listener, the fragment dismisses itself in onCreate.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.evvetra.account.R;
import cn.evvetra.account.bean.BillBean;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.util.ConfigData;
import cn.evvetra.account.util.TranslateValue;

/**
 * 新增或编辑账户对话框
 */
public class AddOrEditAccountDialogFragment extends DialogFragment {
	/**
	 * 当前正在编辑的账户
	 */
	private BillBean oldInitAccount;
	/**
	 * 回调监听器
	 */
	private AccountEditDialogListener mListener;

	public interface AccountEditDialogListener {
		/**
		 * 新增账户对话框点击确定
		 * 
		 * @param accountName  要添加的账户名称
		 * @param accountMoney 要添加的账户初始金额
		 */
		void onAccountAddOkClick(String accountName, long accountMoney);

		/**
		 * 编辑账户对话框点击确定
		 * 
		 * @param oldAccount 旧账户
		 * @param newAccount 编辑后的新账户信息
		 */
		void onAccountEditOkClick(BillBean oldAccount, BillBean newAccount);
	}

	/**
	 * 编辑账户
	 * 
	 * @param oldAccount 要编辑的账户，如果为null，表示增加账户；否则表示编辑账户
	 * @return 对话框实例
	 */
	public static AddOrEditAccountDialogFragment newInstance(BillBean oldAccount) {
		AddOrEditAccountDialogFragment frag = new AddOrEditAccountDialogFragment();
		Bundle b = new Bundle();
		// A null account is stored too, and onCreate reads it back as null, which means add mode.
		b.putParcelable("old_init_account", oldAccount);
		frag.setArguments(b);
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof AccountEditDialogListener) {
			mListener = (AccountEditDialogListener) activity;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This runs after onAttach, so a target fragment that implements the listener replaces the
		// activity listener.
		Fragment fragment = getTargetFragment();
		if (fragment != null && fragment instanceof AccountEditDialogListener) {
			mListener = ((AccountEditDialogListener) fragment);
		}

		Bundle b = getArguments();
		oldInitAccount = b.getParcelable("old_init_account");

		// Without a listener no result can be delivered, so the dialog closes;
		// dismissAllowingStateLoss does not throw if the state has already been saved.
		if (mListener == null) {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public @NonNull
	Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = View.inflate(getActivity(), R.layout.dialog_account_add_or_edit, null);
		final EditText accountNameView = (EditText) v.findViewById(R.id.text_view_account_name);
		final EditText accountInitMoney = (EditText) v
				.findViewById(R.id.text_view_account_init_money);

		if (oldInitAccount == null) {
			accountNameView.setHint(R.string.dialog_edittext_hint_add_new_account_name);
			accountInitMoney.setHint(R.string.dialog_edittext_hint_add_new_account_init_money);
		} else {
			// In edit mode the old values are only hints, so both fields start empty: an empty
			// name keeps the old name in onClickOK, while an empty amount becomes 0.
			accountNameView
					.setHint(TranslateValue.getReadAccount(getActivity(), oldInitAccount.accountName));
			accountInitMoney.setHint(TranslateValue.getMoneyString(
					Preference.getDecimalFormat(getActivity()), oldInitAccount.money));
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(v);
		if (oldInitAccount == null) {
			builder.setTitle(R.string.dialog_title_add_account);
		} else {
			builder.setTitle(R.string.dialog_title_modify_account);
		}
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String accountName = accountNameView.getEditableText().toString();
				String initMoney = accountInitMoney.getEditableText().toString();

				onClickOK(accountName, initMoney);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);

		return builder.create();
	}

	/**
	 * 点击了保存按钮
	 * 
	 * @param accountName 输入的账户名称
	 * @param initMoney   输入的账户初始金额
	 */
	public void onClickOK(String accountName, String initMoney) {
		BillBean newInitAccount = new BillBean();

		// Both an empty and an unparsable amount become 0; e.g. input "abc" throws
		// NumberFormatException, so money is set to 0.
		if (TextUtils.isEmpty(initMoney)) {
			newInitAccount.money = 0;
		} else {
			try {
				newInitAccount.money = TranslateValue.getMoneyInLong(initMoney);
			} catch (NumberFormatException e) {
				newInitAccount.money = 0;
			}
		}
		// The typed name is converted to its stored form before either branch uses it.
		newInitAccount.accountName = TranslateValue.getSaveAccount(getActivity(), accountName);

		if (mListener != null) {
			if (oldInitAccount == null) {
				// In add mode an empty name is reported as a null name with amount 0, and the
				// listener decides what to do with it.
				if (TextUtils.isEmpty(accountName)) {
					mListener.onAccountAddOkClick(null, 0);
				} else {
					mListener.onAccountAddOkClick(newInitAccount.accountName, newInitAccount.money);
				}
			} else {
				// In edit mode the record is rebuilt as an initial account entry with the fixed
				// init description and tag. Only the name and money come from the input.
				newInitAccount.description = ConfigData.INIT_ACCOUNT_DESCRIPTION;
				newInitAccount.tag = ConfigData.TAG_INIT;
				if (TextUtils.isEmpty(accountName)) {
					newInitAccount.accountName = oldInitAccount.accountName;
				}

				// The old account's create, account and show times are carried over so the edited
				// entry keeps its place in time.
				newInitAccount.createTime = oldInitAccount.createTime;
				newInitAccount.accountTime = oldInitAccount.accountTime;
				newInitAccount.showTime = oldInitAccount.showTime;

				mListener.onAccountEditOkClick(oldInitAccount, newInitAccount);
			}
		}
	}

}
