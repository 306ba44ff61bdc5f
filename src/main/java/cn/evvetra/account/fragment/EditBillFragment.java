/*
 * Presents an editable form for one bill: an amount with an income or outlay choice, plus account,
 * tag, date, time and description. The host first calls initializeData with the bill and the
 * allowed account and tag arrays. The pick dialogs launched from onClick report back through the
 * listener methods, which write the choice into the views or into the shared calendar and bill.
 * hasData and getBill later read the views back into that same bill object, so the bill is mutated
 * in place rather than rebuilt. Amount edits and calculator taps are forwarded to the host through
 * EditBillFragmentListener.
 */
package cn.evvetra.account.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvetra.account.ManageAccountsActivity;
import cn.evvetra.account.ManageTagsActivity;
import cn.evvetra.account.R;
import cn.evvetra.account.bean.BillBean;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.dialog.DatePickerDialogFragment;
import cn.evvetra.account.dialog.ListDialogFragment;
import cn.evvetra.account.dialog.TimePickerDialogFragment;
import cn.evvetra.account.util.TranslateValue;
import cn.evvetra.util.tools.AndroidUtil;
import cn.evvetra.util.tools.TimeUtil;

import java.util.Calendar;

public class EditBillFragment extends Fragment implements ListDialogFragment.ListDialogListener,
		TimePickerDialogFragment.TimeDialogListener, DatePickerDialogFragment.DateDialogListener, View.OnClickListener {

	private RadioButton radioIncome;
	private RadioButton radioOutlay;
	private EditText edittextMoney;

	private TextView textviewAccount;
	private TextView textviewTag;
	private TextView textviewDate;
	private TextView textviewTime;
	private EditText edittextDiscription;

	/**
	 * Must be set by the host before the calculator icon is tapped, because onClick calls it
	 * without a null check; the money watcher skips the call while it is null.
	 */
	public EditBillFragmentListener editBillFragmentListener = null;
	/**
	 * Offset added to bill.accountTime by each getBill call, growing by one per call. Example:
	 * three calls starting from accountTime T leave T+1+2+3 = T+6. A date or time pick resets it
	 * to 0.
	 */
	private int time = 0;
	private String[] tagsArray = null;
	private String[] accountsArray = null;
	
	/**
	 * Created from bill.accountTime on the first date or time tap. The pick callbacks modify it in
	 * place, so they depend on one of those taps having happened first.
	 */
	private Calendar calendar = null;
	private BillBean bill = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_edit_account, container, false);

		radioIncome = (RadioButton) view.findViewById(R.id.radio_button_income);
		radioOutlay = (RadioButton) view.findViewById(R.id.radio_button_outlay);
		edittextMoney = (EditText) view.findViewById(R.id.edit_text_money);
		textviewAccount = (TextView) view.findViewById(R.id.text_view_account);
		textviewTag = (TextView) view.findViewById(R.id.text_view_tag);
		textviewDate = (TextView) view.findViewById(R.id.text_view_account_date);
		textviewTime = (TextView) view.findViewById(R.id.text_view_account_time);
		edittextDiscription = (EditText) view.findViewById(R.id.edit_text_discription);

		textviewAccount.setOnClickListener(this);
		textviewTag.setOnClickListener(this);
		textviewDate.setOnClickListener(this);
		textviewTime.setOnClickListener(this);
		view.findViewById(R.id.image_view_cal).setOnClickListener(this);

		// Reports the trimmed text after every change, including the programmatic setText calls in
		// initializeData and resetEmpty.
		edittextMoney.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (editBillFragmentListener != null) {
					editBillFragmentListener.onMoneyChange(s.toString().trim());
				}
			}
		});

		RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group_property);
		// Keeps the amount's colour in step with the income or outlay choice.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radio_button_income) {
					edittextMoney.setTextColor(getActivity().getResources().getColor(R.color.money_income));
				} else if (checkedId == R.id.radio_button_outlay) {
					edittextMoney.setTextColor(getActivity().getResources().getColor(R.color.money_outlay));
				}
			}
		});

		return view;
	}

	@Override
	public void onClick(View arg0) {

		// Closes the keyboard so that it does not cover the dialog or calculator that opens next.
		AndroidUtil.closeKeyboard(getActivity());

		switch (arg0.getId()) {
			case R.id.image_view_cal: {
				editBillFragmentListener.onClickCalculator(edittextMoney.getText().toString());
			}
			break;

			case R.id.text_view_account: {
				// The dialog lists translated readable names, but setAccount indexes the raw
				// accountsArray with the returned position. Positions therefore line up only if
				// the readable array keeps the raw order.
				ListDialogFragment accountsDialog = ListDialogFragment.newInstance(
						R.string.dialog_title_select_account,
						TranslateValue.getReadAccountArray(getActivity(), accountsArray),
						R.string.app_activity_manage_account);
				// Setting the target fragment lets the dialog deliver its result to this
				// fragment's listener methods.
				accountsDialog.setTargetFragment(this, 0);
				// onListItemClick and onOneButtonClick compare against this tag; any other tag is
				// treated as the tag dialog.
				accountsDialog.show(getChildFragmentManager(), "accounts_dialog");
			}
			break;

			case R.id.text_view_tag: {
				ListDialogFragment tagsDialog = ListDialogFragment.newInstance(
						R.string.dialog_title_select_tag,
						TranslateValue.getReadTagArray(getActivity(), tagsArray), 
						R.string.app_activity_manage_tag);
				tagsDialog.setTargetFragment(this, 0);
				tagsDialog.show(getChildFragmentManager(), "tags_dialog");
			}
			break;
			
			case R.id.text_view_account_date: {
				if (calendar == null) {
					calendar = Calendar.getInstance();
					calendar.setTimeInMillis(bill.accountTime);
				}
				DatePickerDialogFragment dateDialog = DatePickerDialogFragment
						.newInstance(R.string.dialog_title_set_date,
								calendar.get(Calendar.YEAR),
								calendar.get(Calendar.MONTH),
								calendar.get(Calendar.DAY_OF_MONTH));
				dateDialog.setTargetFragment(this, 0);
				dateDialog.show(getChildFragmentManager(), "date_dialog");
			}
			break;
	
			case R.id.text_view_account_time: {
				if (calendar == null) {
					calendar = Calendar.getInstance();
					calendar.setTimeInMillis(bill.accountTime);
				}
				TimePickerDialogFragment timeDialog = TimePickerDialogFragment
						.newInstance(R.string.dialog_title_set_time,
								calendar.get(Calendar.HOUR_OF_DAY),
								calendar.get(Calendar.MINUTE));
				timeDialog.setTargetFragment(this, 0);
				timeDialog.show(getChildFragmentManager(), "time_dialog");
			}
			break;
		}
	}
	
	/**
	 * Must run after onCreateView, because it writes to the views. A non-null textMoney is shown
	 * as is, ahead of bill.money, and does not touch the radio buttons. Otherwise a zero amount
	 * leaves the field empty instead of showing 0.
	 */
	public void initializeData(BillBean account, String textMoney,
			String[] accountsArray, String[] tagsArray) {
		checkTagAndAccount(account, accountsArray, tagsArray);
		this.accountsArray = accountsArray;
		this.tagsArray = tagsArray;
		bill = account;
		
		if (textMoney == null) {
			if (account.money != 0) {
				setMoney(account.money);
			} else {
				edittextMoney.setText("");
				edittextMoney.setSelection(edittextMoney.length());
			}
		} else {
			edittextMoney.setText(textMoney);
		}

		textviewTag.setText(TranslateValue.getReadTag(getActivity(), account.tag));
		textviewAccount.setText(TranslateValue.getReadAccount(getActivity(), account.accountName));
		setTimeToView();
	}
	
	/**
	 * The sign only picks the radio button and colour; the field shows the magnitude. Example:
	 * -1250 shows the formatted 1250 with outlay checked, and 0 counts as income.
	 */
	private void setMoney(long money) {
		edittextMoney.setText(TranslateValue.getMoneyString(Preference.getDecimalFormat(getActivity()), Math.abs(money)));
		edittextMoney.setSelection(edittextMoney.length());

		if (money >= 0) {
			radioIncome.setChecked(true);
			edittextMoney.setTextColor(getActivity().getResources().getColor(R.color.money_income));
		} else {
			radioOutlay.setChecked(true);
			edittextMoney.setTextColor(getActivity().getResources().getColor(R.color.money_outlay));
		}
	}
	
	/**
	 * 检测传入的bill.tag、bill.accountName是否在所给的tagsArray、accountsArray中存在，
	 * 不存在则将bill的tag和accountName变为""或accountsArray[0],使之合法
	 * */
	private void checkTagAndAccount(BillBean bill, String[] accountsArray, String[] tagsArray) {
		
		if (!TextUtils.isEmpty(bill.tag)) {
			boolean isExist = false;
			for (String tempTag : tagsArray) {
				if (bill.tag.equals(tempTag)) {
					isExist = true;
					break;
				}
			}
			if (!isExist) {
				bill.tag = "";
			}
		}
		
		// The account check has no emptiness guard. bill.accountName must be non-null and
		// accountsArray non-empty; an unknown name falls back to the first entry.
		boolean isExist = false;
		for (String tempAccount : accountsArray) {
			if (bill.accountName.equals(tempAccount)) {
				isExist = true;
				break;
			}
		}
		if (!isExist) {
			bill.accountName = accountsArray[0];
		}
	}
	
	/**
	 * 输入的金额无法解析时判定为没有data，否则同时更新bill.money
	 * */
	public boolean hasData() {
		String money = edittextMoney.getText().toString();
		
		boolean result = true;
		try {
			// The sign comes from the radio choice, so "12.5" under outlay is stored negative. On
			// a parse failure bill.money keeps its previous value.
			bill.money = TranslateValue.getMoneyInLong(money) * (radioIncome.isChecked() ? 1 : -1);
		} catch (NumberFormatException e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * 判断这个页面的视图是否存在，edittextMoney为空就说明不存在
	 * */
	public boolean isExist() {
		return edittextMoney != null;
	}
	
	public String getTextMoney() {
		return edittextMoney.getText().toString();
	}
	
	/**
	 * With forSave false the amount is not read, and bill.money keeps whatever hasData or an
	 * earlier call stored. With forSave true an empty or unparsable amount shows a toast and
	 * returns null before any other field is copied.
	 */
	public BillBean getBill(boolean forSave) {
		if (forSave) {
			String money = edittextMoney.getText().toString();
			if (money.length() == 0) {
				Toast.makeText(getActivity(), R.string.toast_money_can_not_empty, Toast.LENGTH_SHORT).show();
				return null;
			} else {
				try {
					bill.money = TranslateValue.getMoneyInLong(money) * (radioIncome.isChecked() ? 1 : -1);
				} catch (NumberFormatException e) {
					bill.money = 0;
					Toast.makeText(getActivity(), R.string.toast_money_not_number, Toast.LENGTH_SHORT).show();
					return null;
				}
			}
		}
		
		bill.description = edittextDiscription.getText().toString().trim();
		// Converts the displayed readable names back to the stored tag and account values.
		bill.tag = TranslateValue.getSaveTag(getActivity(), (String) textviewTag.getText());
		bill.accountName = TranslateValue.getSaveAccount(getActivity(), (String) textviewAccount.getText());
		// Bumps accountTime by the growing offset on each call.
		bill.accountTime += ++time;
		
		return bill;
	}

	public void setTimeToView() {
		if (!TextUtils.isEmpty(bill.showTime)) {
			// showTime must be exactly a date and a time separated by one space; any other shape
			// leaves both views unchanged.
			String[] time = bill.showTime.split(" ");
			if (time.length == 2) {
				textviewDate.setText(time[0]);
				textviewTime.setText(time[1]);
			}
		}
	}

	/**
	 * Clears only the amount and description and stamps a new createTime. Account, tag and time
	 * are kept for the next entry.
	 */
	public void resetEmpty() {
		bill.createTime = System.currentTimeMillis();
		bill.description = "";
		bill.money = 0l;
		edittextMoney.setText("");
		edittextDiscription.setText("");
	}

	public void setTag(int position) {
		// Positions outside the array are ignored, leaving the current text.
		if (tagsArray.length > position && position >= 0) {
			textviewTag.setText(TranslateValue.getReadTag(getActivity(), tagsArray[position]));
		}
	}
	
	public void setAccount(int position) {
		if (accountsArray.length > position && position >= 0) {
			textviewAccount.setText(TranslateValue.getReadAccount(getActivity(), accountsArray[position]));
		}
	}
	
	@Override
	public void onSureDateSet(DatePickerDialogFragment dialog, int year,
			int monthOfYear, int dayOfMonth) {
		// Restarts the getBill offsets from the newly picked moment.
		time = 0;
		
		// Keeps the hour and minute already in the calendar; monthOfYear is zero-based, as
		// Calendar expects.
		calendar.set(year, monthOfYear, dayOfMonth);
		bill.accountTime = calendar.getTimeInMillis();
		bill.showTime = TimeUtil.getTime(calendar.getTimeInMillis());
		setTimeToView();
	}
	
	@Override
	public void onSureTimeSet(TimePickerDialogFragment dialog, int hourOfDay, int minute) {
		time = 0;
		
		// Seconds and milliseconds remain from the original accountTime; only the hour and minute
		// change.
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		bill.accountTime = calendar.getTimeInMillis();
		bill.showTime = TimeUtil.getTime(calendar.getTimeInMillis());
		setTimeToView();
	}
	
	@Override
	public void onListItemClick(ListDialogFragment dialog, int position) {
		if ("accounts_dialog".equals(dialog.getTag())) {
			setAccount(position);
		} else {
			setTag(position);
		}
	}

	@Override
	public void onOneButtonClick(ListDialogFragment dialog) {
		// Opens the manage screen that matches the dialog. The arrays held here change only
		// through initializeData.
		Intent i = new Intent();
		
		if ("accounts_dialog".equals(dialog.getTag())) {
			i.setClass(getActivity(), ManageAccountsActivity.class);
		} else {
			i.setClass(getActivity(), ManageTagsActivity.class);
		}
		
		startActivity(i);
	}
	
	public interface EditBillFragmentListener {

		/**
		 * 当输入的符号后，通知这个金额发生了变化,改变计算器区域的数值
		 * */
		public void onMoneyChange(String newMoney);

		public void onClickCalculator(String currentText);
	}
}
