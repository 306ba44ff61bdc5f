/*
 * Edits one money record in a form (amount, income or outlay, account, tag, date, time and
 * description), held in one AccountBean plus a Calendar. The host activity must implement
 * MoneyChangeListener, which receives the trimmed amount text after every change. Tag and account
 * names come from Preference. initializeData fills the form once, either for a new record on the
 * first onResume or from a bean passed in. onClick opens the calculator and the pickers; setTag,
 * setAccount, setDate and setTime apply choices; getAccount copies the form back into the bean and
 * returns it.
 */
package cn.evvetra.account.fragment;

import android.app.Activity;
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

import cn.evvetra.account.R;
import cn.evvetra.account.bean.AccountBean;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.dialog.DatePickerDialogFragment;
import cn.evvetra.account.dialog.ListDialogFragment;
import cn.evvetra.account.dialog.TimePickerDialogFragment;
import cn.evvetra.account.util.MoneyMathUtils;
import cn.evvetra.account.util.Utils;
import cn.evvetra.calculator2.Calculator;
import cn.evvetra.util.tools.AndroidUtil;
import cn.evvetra.util.tools.TimeUtil;

import java.text.DecimalFormat;
import java.util.Calendar;

public class EditAccountFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Request code for the calculator launched from onClick; onActivityResult reads only a result
	 * that carries this code together with RESULT_OK.
	 */
	public static final int REQUEST_CODE_MONEY = 100;
	
	private EditText edittextMoney;
	private EditText edittextDiscription;
	private TextView textviewAccount;
	private TextView textviewTag;
	private TextView textviewDate;
	private TextView textviewTime;
	private RadioButton radioIncome;
	private RadioButton radioOutlay;

	/**
	 * Counter that getAccount adds to accountTime; setDate and setTime put it back to 0 when they
	 * rebuild accountTime from the calendar.
	 */
	private int time = 0;

	private String selectTag = null;
	private String[] tagsArray = null;

	private String selectAccount = null;
	private String[] accountsArray = null;

	/**
	 * When true, the account and tag dialogs get 0 as their third argument instead of the
	 * manage-account or manage-tag string resource.
	 */
	public boolean isToModify = true;

	/**
	 * Both calendar and account stay null until initializeData runs; onResume uses that pair to
	 * tell whether the form still needs its first fill.
	 */
	private Calendar calendar = null;
	private AccountBean account = null;

	private MoneyChangeListener moneyChangeListener = null;

	/**
	 * The host activity must implement this, because onAttach casts the activity to it and any
	 * other host throws ClassCastException there.
	 */
	public interface MoneyChangeListener {
		void onMoneyChange(String money);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_edit_account, container,
				false);

		radioIncome = (RadioButton) view
				.findViewById(R.id.main_radiobutton_income);
		radioOutlay = (RadioButton) view
				.findViewById(R.id.main_radiobutton_outlay);

		edittextMoney = (EditText) view.findViewById(R.id.main_edittext_money);

		textviewAccount = (TextView) view
				.findViewById(R.id.main_textview_account);
		textviewTag = (TextView) view.findViewById(R.id.main_textview_tag);
		textviewDate = (TextView) view
				.findViewById(R.id.main_textview_account_date);
		textviewTime = (TextView) view
				.findViewById(R.id.main_textview_account_time);

		edittextDiscription = (EditText) view
				.findViewById(R.id.main_edittext_discription);

		textviewAccount.setOnClickListener(this);
		textviewTag.setOnClickListener(this);
		textviewDate.setOnClickListener(this);
		textviewTime.setOnClickListener(this);

		View viewCal = view.findViewById(R.id.main_imagebutton_cal);
		viewCal.setOnClickListener(this);

		// afterTextChanged also fires for programmatic setText calls such as those in setMoney and
		// resetEmpty, so the listener hears every change, not only typing.
		edittextMoney.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (moneyChangeListener != null) {
					moneyChangeListener.onMoneyChange(s.toString().trim());
				}
			}
		});

		RadioGroup radioGroup = (RadioGroup) view
				.findViewById(R.id.main_radiogroup_property);
		// Only recolours the amount; the sign itself is read from radioIncome later, in hasData
		// and getAccount.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.main_radiobutton_income) {
							edittextMoney.setTextColor(getActivity()
									.getResources().getColor(
											R.color.money_color_income));
						} else if (checkedId == R.id.main_radiobutton_outlay) {
							edittextMoney.setTextColor(getActivity()
									.getResources().getColor(
											R.color.money_color_outlay));
						}
					}
				});
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		moneyChangeListener = (MoneyChangeListener) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Loaded as soon as the activity exists, so isSingleAccount and the dialogs have arrays
		// even before initializeData reloads them.
		tagsArray = Preference.getTags(getActivity());
		accountsArray = Preference.getAccounts(getActivity());
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (calendar == null || account == null) {
			initializeData(null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The calculator's string is scaled by 100, rounded to a whole count and stripped of its
		// sign; for example "-12.345" gives -1234.5, rounds to -1234 and is kept as 1234. The
		// income or outlay choice is left as it was.
		if (REQUEST_CODE_MONEY == requestCode && Activity.RESULT_OK == resultCode) {
			String result = data.getStringExtra("calculator_result");
			if (!TextUtils.isEmpty(result)) {
				// The pattern "##0.##" keeps at least one integer digit and drops trailing zeros,
				// so 3.5 prints as "3.5" and 3.0 as "3".
				DecimalFormat decimalFormat = new DecimalFormat("##0.##");
				edittextMoney
						.setText(decimalFormat.format(MoneyMathUtils
								.getMoneyDouble(Math.abs((Math.round(Double
										.valueOf(result) * 100))))));
				edittextMoney.setSelection(edittextMoney.length());
			}
		}
	}

	/**
	 * @param money
	 *            带符号的金额，非负为收入，负为支出
	 */
	private void setMoney(long money) {
		DecimalFormat decimalFormat = new DecimalFormat("##0.##");
		edittextMoney.setText(decimalFormat.format(MoneyMathUtils
				.getMoneyDouble(Math.abs(money))));
		edittextMoney.setSelection(edittextMoney.length());
		// A zero amount counts as income, so it selects radioIncome.
		if (money >= 0) {
			radioIncome.setChecked(true);
			edittextMoney.setTextColor(getActivity().getResources().getColor(
					R.color.money_color_income));
		} else {
			radioOutlay.setChecked(true);
			edittextMoney.setTextColor(getActivity().getResources().getColor(
					R.color.money_color_outlay));
		}
	}

	@Override
	public void onClick(View view) {
		// Closes the soft keyboard before any dialog or the calculator opens.
		AndroidUtil.closeKeyboard(getActivity());

		switch (view.getId()) {
		case R.id.main_imagebutton_cal:
			Intent intent = new Intent();
			String money = edittextMoney.getText().toString();
			if (!TextUtils.isEmpty(money)) {
				intent.putExtra("intent_start_money", money);
			}
			intent.setClass(getActivity(), Calculator.class);
			startActivityForResult(intent, REQUEST_CODE_MONEY);
			break;
		case R.id.main_textview_account:
			// The list is built from accountsArray through Utils, while setAccount indexes
			// accountsArray itself.
			ListDialogFragment accountsDialog = ListDialogFragment
					.newInstance(
							R.string.dialog_title_select_account,
							Utils.getReadAccountsArray(getActivity(),
									accountsArray),
							isToModify ? 0 : R.string.app_activity_manage_account);
			accountsDialog.show(getActivity().getSupportFragmentManager(),
					"accounts_dialog");
			break;
		case R.id.main_textview_tag:
			ListDialogFragment tagsDialog = ListDialogFragment
					.newInstance(
							R.string.dialog_title_select_tag,
							Utils.getReadTagsArray(getActivity(), tagsArray),
							isToModify ? 0 : R.string.app_activity_manage_tag);
			tagsDialog.show(getActivity().getSupportFragmentManager(),
					"tags_dialog");
			break;
		case R.id.main_textview_account_date:
			// Builds the calendar from the record's accountTime if initializeData has not made
			// one; this path still needs account to be set.
			if (calendar == null) {
				calendar = Calendar.getInstance();
				calendar.setTimeInMillis(account.accountTime);
			}
			// The month handed over is Calendar's zero-based value, which is the form setDate
			// expects back.
			DatePickerDialogFragment dateDialog = DatePickerDialogFragment
					.newInstance(R.string.dialog_title_set_date,
							calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DAY_OF_MONTH));
			dateDialog.show(getActivity().getSupportFragmentManager(),
					"date_dialog");
			break;
		case R.id.main_textview_account_time:
			if (calendar == null) {
				calendar = Calendar.getInstance();
				calendar.setTimeInMillis(account.accountTime);
			}
			TimePickerDialogFragment timeDialog = TimePickerDialogFragment
					.newInstance(R.string.dialog_title_set_time,
							calendar.get(Calendar.HOUR_OF_DAY),
							calendar.get(Calendar.MINUTE));
			timeDialog.show(getActivity().getSupportFragmentManager(),
					"time_dialog");
			break;
		default:
			break;
		}
	}

	/**
	 * @return 账户是否单一，单一时可以不用在编辑记录的时候选择
	 */
	public boolean isSingleAccount() {
		// Null also counts as single, so before the arrays load, callers are told no account
		// choice is needed.
		return accountsArray == null || accountsArray.length == 1;
	}

	/**
	 * Only the first call fills the form. Once this.account is set, later calls ignore their
	 * argument, reload both arrays and rewrite the two labels only when checkTagAndAccount changed
	 * a selection.
	 */
	public void initializeData(AccountBean account) {
		if (this.account != null) {
			tagsArray = Preference.getTags(getActivity());
			accountsArray = Preference.getAccounts(getActivity());
			if (checkTagAndAccount()) {
				textviewTag.setText(Utils.getReadTag(getActivity(), selectTag));
				textviewAccount.setText(Utils.getReadAccount(getActivity(),
						selectAccount));
			}

		} else {
			calendar = Calendar.getInstance();
			// New-record path: creation, record and display times all come from the same current
			// millis, and tag and account default to the selections stored in Preference.
			if (account == null) {
				this.account = new AccountBean();
				this.account.createTime = System.currentTimeMillis();
				this.account.accountTime = this.account.createTime;
				this.account.showTime = TimeUtil
						.getTime(this.account.accountTime);
				selectTag = Preference.getSelectTag(getActivity());
				selectAccount = Preference.getSelectAccount(getActivity());
			} else {
				// Editing path: the signed money sets the income or outlay radio through setMoney,
				// and the calendar moves to the record's time so the pickers open on it.
				this.account = account;
				setMoney(this.account.money);
				edittextMoney.setSelection(edittextMoney.length());
				edittextDiscription.setText(this.account.discription);
				calendar.setTimeInMillis(this.account.accountTime);
				selectTag = account.tag;
				selectAccount = account.accountName;
			}

			// 从设置中获取最新的已选择的tag、accounts以及tagsArray、accountsArray
			tagsArray = Preference.getTags(getActivity());
			accountsArray = Preference.getAccounts(getActivity());
			// Its result is not needed here because both labels are rewritten right after.
			checkTagAndAccount();
			textviewTag.setText(Utils.getReadTag(getActivity(), selectTag));
			textviewAccount.setText(Utils.getReadAccount(getActivity(),
					selectAccount));

			setTimeToView();
		}
	}

	/**
	 * 检测selectTag与selectAccount是否有效，无效则还原到默认状态
	 * 
	 * @return 是否有数据被改变
	 */
	private boolean checkTagAndAccount() {
		// A tag not in tagsArray becomes the empty string, while an account not in accountsArray
		// falls back to the first entry. For example, "cash" with accounts {"bank","card"} becomes
		// "bank" and the method returns true. Empty selections are not checked.
		boolean hasChange = false;
		boolean isExist = false;

		if (!TextUtils.isEmpty(selectTag)) {
			for (String tempTag : tagsArray) {
				if (selectTag.equals(tempTag)) {
					isExist = true;
					break;
				}
			}
			if (!isExist) {
				selectTag = "";
				hasChange = true;
			}
		}

		if (!TextUtils.isEmpty(selectAccount)) {
			// Reset because the tag loop above may have left it true.
			isExist = false;
			for (String tempAccount : accountsArray) {
				if (selectAccount.equals(tempAccount)) {
					isExist = true;
					break;
				}
			}
			if (!isExist) {
				selectAccount = accountsArray[0];
				hasChange = true;
			}
		}
		return hasChange;
	}

	/**
	 * Returns false only when the amount text cannot be parsed. As a side effect it stores the
	 * signed amount in the bean, negative when outlay is checked.
	 */
	public boolean hasData() {
		boolean result = true;
		String money = edittextMoney.getEditableText().toString();
		try {
			account.money = Utils.getMoneyInLong(money)
					* (radioIncome.isChecked() ? 1 : -1);
		} catch (NumberFormatException e) {
			result = false;
		}
		return result;
	}

	public AccountBean getAccount() {
		String money = edittextMoney.getEditableText().toString();
		// Empty text and unparsable text both show a toast and return null; only a successful
		// parse copies the rest of the form into the bean.
		if (money != null && money.length() != 0) {
			try {
				account.money = Utils.getMoneyInLong(money)
						* (radioIncome.isChecked() ? 1 : -1);
			} catch (NumberFormatException e) {
				account.money = 0;
				Toast.makeText(getActivity(), R.string.toast_money_not_number,
						Toast.LENGTH_SHORT).show();
				return null;
			}

			// The accountTime shift below grows with each call. From a base T, successive calls
			// give T+1, T+3, T+6, because the counter rises by one and is added to the already
			// shifted value.
			account.lastModifyTime = System.currentTimeMillis();
			account.discription = edittextDiscription.getEditableText()
					.toString().trim();
			account.tag = Utils.getSaveTag(getActivity(), selectTag);
			account.accountName = Utils.getSaveAccount(getActivity(),
					selectAccount);
			// 每次获取时记录时间递增1毫秒，使连续保存的记录时间各不相同
			account.accountTime += ++time;
		} else {
			Toast.makeText(getActivity(), R.string.toast_money_can_not_empty,
					Toast.LENGTH_SHORT).show();
			return null;
		}
		// The same bean object is returned on every call and keeps being changed by later edits.
		return account;
	}

	public void setTimeToView() {
		// showTime must be a date and a time split by one space; any other shape leaves both
		// labels unchanged.
		if (!TextUtils.isEmpty(account.showTime)) {
			String[] time = account.showTime.split(" ");
			if (time.length == 2) {
				textviewDate.setText(time[0]);
				textviewTime.setText(time[1]);
			}
		}
	}

	/**
	 * Clears only amount and description and restarts createTime; tag, account, accountTime and
	 * showTime carry over to the next entry.
	 */
	public void resetEmpty() {
		account.createTime = System.currentTimeMillis();
		account.discription = "";
		account.money = 0;
		edittextMoney.setText("");
		edittextDiscription.setText("");
	}

	public void setTag(int position) {
		// A position outside the array is ignored, keeping the previous tag and label.
		if (tagsArray.length > position && position >= 0) {
			selectTag = tagsArray[position];
			textviewTag.setText(Utils.getReadTag(getActivity(), selectTag));
		}
	}

	public void setAccount(int position) {
		if (accountsArray.length > position && position >= 0) {
			selectAccount = accountsArray[position];
			textviewAccount.setText(Utils.getReadAccount(getActivity(),
					selectAccount));
		}
	}

	public void setDate(int year, int month, int day) {
		time = 0;
		// Setting year, month and day keeps the hour and minute already in the calendar. Resetting
		// time to 0 above restarts getAccount's shift from this new base.
		calendar.set(year, month, day);
		account.accountTime = calendar.getTimeInMillis();
		account.showTime = TimeUtil.getTime(calendar.getTimeInMillis());
		setTimeToView();
	}

	public void setTime(int hour, int minute) {
		time = 0;
		// Only hour and minute change; seconds and milliseconds stay as the calendar holds them
		// and flow into accountTime.
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		account.accountTime = calendar.getTimeInMillis();
		account.showTime = TimeUtil.getTime(calendar.getTimeInMillis());
		setTimeToView();
	}

}
