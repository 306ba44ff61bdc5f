/*
 * Form for entering a new transfer between two accounts, or for editing one passed in as a
 * TransferBillBean argument. onCreate reads the bean. onViewCreated fills the fields from it, or
 * from the selected account and the current time when there is none. Accounts, date and time are
 * picked in child dialogs, whose callbacks update accountFrom, accountTo and accountTime and
 * refresh their views. addTransferAccount, reached from the save menu item or the add button,
 * checks the input, adds or updates the record through AllDataOperation and finishes the activity.
 */
package cn.evvetra.account.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvetra.account.R;
import cn.evvetra.account.bean.TransferBillBean;
import cn.evvetra.account.data.AllDataOperation;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.dialog.DatePickerDialogFragment;
import cn.evvetra.account.dialog.ListDialogFragment;
import cn.evvetra.account.dialog.TimePickerDialogFragment;
import cn.evvetra.account.util.TranslateValue;
import cn.evvetra.util.tools.AndroidUtil;
import cn.evvetra.util.tools.TimeUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class TransferFragment extends Fragment implements View.OnClickListener,
		DatePickerDialogFragment.DateDialogListener, TimePickerDialogFragment.TimeDialogListener,
		ListDialogFragment.ListDialogListener {

	/**
	 * Raw account names, loaded in onStart. The list dialogs show readable forms of these, and a
	 * picked position indexes back into this array.
	 */
	private String[] accountsArray = null;
	private EditText editTextMoney;
	private TextView textViewAccountFrom;
	private TextView textViewAccountTo;
	private TextView textViewDate;
	private TextView textViewTime;
	private EditText editTextDescription;

	/**
	 * Null means a new transfer is being entered; otherwise this is the record that
	 * addTransferAccount updates.
	 */
	private TransferBillBean transferAccount;
	/**
	 * Transfer time in milliseconds. The date and time pickers each replace only their own fields
	 * of it.
	 */
	private long accountTime = 0;
	private String accountFrom = null;
	private String accountTo = null;

	public static TransferFragment newInstance(TransferBillBean transferAccount) {
		TransferFragment fragment = new TransferFragment();

		Bundle bundle = new Bundle();
		// The same key is read back in onCreate.
		bundle.putParcelable("account_transfer_account", transferAccount);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this, onCreateOptionsMenu is not called and the save item does not appear.
		setHasOptionsMenu(true);

		transferAccount = getArguments().getParcelable("account_transfer_account");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_transfer, container, false);

		editTextMoney = (EditText) v.findViewById(R.id.edit_text_money);
		textViewAccountFrom = (TextView) v.findViewById(R.id.text_view_account_from);
		textViewAccountTo = (TextView) v.findViewById(R.id.text_view_account_to);
		textViewDate = (TextView) v.findViewById(R.id.text_view_account_date);
		textViewTime = (TextView) v.findViewById(R.id.text_view_account_time);
		editTextDescription = (EditText) v.findViewById(R.id.edit_text_description);

		v.findViewById(R.id.button_add).setOnClickListener(this);
		v.findViewById(R.id.button_cancel).setOnClickListener(this);
		textViewAccountFrom.setOnClickListener(this);
		textViewAccountTo.setOnClickListener(this);
		textViewDate.setOnClickListener(this);
		textViewTime.setOnClickListener(this);

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// For a new transfer both ends start at the same selected account, so the user must change
		// one of them before addTransferAccount will save.
		if (transferAccount == null) {
			accountFrom = Preference.getSelectAccount(getActivity());
			accountTo = accountFrom;
			accountTime = System.currentTimeMillis();
		} else {
			// A missing end becomes an empty name rather than null, so the equals call in
			// addTransferAccount has a non-null receiver.
			if (transferAccount.transferFrom != null) {
				accountFrom = transferAccount.transferFrom.accountName;
			} else {
				accountFrom = "";
			}

			if (transferAccount.transferTo != null) {
				accountTo = transferAccount.transferTo.accountName;
			} else {
				accountTo = "";
			}
			
			// Only an edited transfer has its amount and description prefilled; a new one starts
			// with both fields empty.
			accountTime = transferAccount.getAccountTime();

			editTextMoney.setText(TranslateValue.getMoneyString(null, transferAccount.getMoney()));
			editTextDescription.setText(transferAccount.getDescription());
		}

		textViewAccountFrom.setText(TranslateValue.getReadAccount(getActivity(), accountFrom));
		textViewAccountTo.setText(TranslateValue.getReadAccount(getActivity(), accountTo));

		setTimeToView();
	}

	@Override
	public void onStart() {
		// Reloaded on every onStart, so the account dialogs list whatever accounts exist when the
		// fragment becomes visible again.
		accountsArray = Preference.getAccounts(getActivity());
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TransferFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TransferFragment");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_transfer, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AndroidUtil.closeKeyboard(this);

		boolean selected = true;

		switch (item.getItemId()) {
		case R.id.menu_save:
			addTransferAccount();
			break;
		default:
			selected = false;
		}
		// Returning false for unknown items lets other menu handlers process them.
		return selected;
	}

	@Override
	public void onClick(View v) {
		AndroidUtil.closeKeyboard(this);

		switch (v.getId()) {
		case R.id.text_view_account_from:
			// Both account dialogs show the same list. The tag passed to show is what
			// onListItemClick uses to tell them apart.
			ListDialogFragment accountFromDialog = ListDialogFragment.newInstance(R.string.dialog_title_select_account_from,
					TranslateValue.getReadAccountArray(getActivity(), accountsArray), 0);
			accountFromDialog.setTargetFragment(this, 0);
			accountFromDialog.show(getChildFragmentManager(), "accounts_from_dialog");
			break;
		case R.id.text_view_account_to:
			ListDialogFragment accountToDialog = ListDialogFragment.newInstance(R.string.dialog_title_select_account_to,
					TranslateValue.getReadAccountArray(getActivity(), accountsArray), 0);
			accountToDialog.setTargetFragment(this, 0);
			accountToDialog.show(getChildFragmentManager(), "accounts_to_dialog");
			break;
		case R.id.text_view_account_date:
			// The calendar is seeded from accountTime so the dialog opens at the current value.
			// Calendar.MONTH is zero-based, and onSureDateSet passes monthOfYear straight back to
			// Calendar.set, so both sides use the same base.
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(accountTime);
			
			DatePickerDialogFragment dateDialog = DatePickerDialogFragment.newInstance(R.string.dialog_title_set_date,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			dateDialog.setTargetFragment(this, 0);
			dateDialog.show(getChildFragmentManager(), "date_dialog");
			break;
		case R.id.text_view_account_time:
			Calendar calendar1 = Calendar.getInstance();
			calendar1.setTimeInMillis(accountTime);
			
			TimePickerDialogFragment timeDialog = TimePickerDialogFragment.newInstance(R.string.dialog_title_set_time,
					calendar1.get(Calendar.HOUR_OF_DAY), calendar1.get(Calendar.MINUTE));
			timeDialog.setTargetFragment(this, 0);
			timeDialog.show(getChildFragmentManager(), "time_dialog");
			break;
		case R.id.button_cancel:
			// Cancel leaves without saving anything.
			getActivity().finish();
			break;
		case R.id.button_add:
			addTransferAccount();
			break;
		default:
			break;
		}
	}

	/**
	 * Called after every change to accountTime so the date and time labels stay in step with it.
	 */
	public void setTimeToView() {
		textViewDate.setText(TimeUtil.getOnlyDateFormatString(accountTime, true));
		textViewTime.setText(TimeUtil.getOnlyTimeFormatString(accountTime));
	}

	private void addTransferAccount() {
		String money = editTextMoney.getEditableText().toString();

		// Checks run in order: an empty amount, then the same account at both ends, then parsing.
		// Only input that passes all three is saved.
		if (money.length() == 0) { // 金额空
			Toast.makeText(getActivity(), R.string.toast_money_can_not_empty, Toast.LENGTH_SHORT).show();
		} else if (accountFrom.equals(accountTo)) { // 账户一样
			Toast.makeText(getActivity(), R.string.toast_account_name_not_same, Toast.LENGTH_SHORT).show();
		} else {
			long moneyLong;
			try {
				// A parse failure shows a toast and returns, so nothing is saved and the form
				// stays open.
				moneyLong = TranslateValue.getMoneyInLong(money);
			} catch (NumberFormatException e) { // 解析数字失败
				Toast.makeText(getActivity(), R.string.toast_money_not_number, Toast.LENGTH_SHORT).show();
				return;
			}

			// An edit passes the original bean along with the new values; a new transfer passes
			// none.
			if (transferAccount == null) {
				AllDataOperation.addNewTransferAccount(getActivity(), moneyLong, accountFrom, accountTo, accountTime,
						editTextDescription.getEditableText().toString().trim());
			} else {
				AllDataOperation.updateTransferAccount(getActivity(), moneyLong, accountFrom, accountTo, accountTime,
						editTextDescription.getEditableText().toString().trim(), transferAccount);
			}

			// The activity closes only after a save call has been made.
			getActivity().finish();
		}
	}

	/**
	 * Required by the listener interface; this screen takes no action for it.
	 */
	@Override
	public void onOneButtonClick(ListDialogFragment dialog) {
	}

	@Override
	public void onListItemClick(ListDialogFragment dialog, int position) {
		// Positions outside accountsArray are ignored, and both accounts stay as they were.
		if (accountsArray.length > position && position >= 0) {
			// Any dialog whose tag is not "accounts_from_dialog" sets the destination account.
			if ("accounts_from_dialog".equals(dialog.getTag())) {
				accountFrom = accountsArray[position];
				textViewAccountFrom.setText(TranslateValue.getReadAccount(getActivity(), accountFrom));
			} else {
				accountTo = accountsArray[position];
				textViewAccountTo.setText(TranslateValue.getReadAccount(getActivity(), accountTo));
			}
		}
	}

	@Override
	public void onSureTimeSet(TimePickerDialogFragment dialog, int hourOfDay, int minute) {
		// Example: with accountTime at 09:15, picking 18:30 keeps the day and the old seconds and
		// milliseconds, and changes only the hour and minute.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(accountTime);
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		accountTime = calendar.getTimeInMillis();
		setTimeToView();
	}

	@Override
	public void onSureDateSet(DatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(accountTime);
		// set(year, month, day) leaves the hour, minute and second of the old accountTime
		// unchanged.
		calendar.set(year, monthOfYear, dayOfMonth);
		accountTime = calendar.getTimeInMillis();
		setTimeToView();
	}

}
