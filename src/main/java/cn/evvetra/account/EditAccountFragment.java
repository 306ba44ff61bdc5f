/*
 * A fragment holding the form for one bookkeeping entry: income or outlay, amount, account, tag,
 * date, time and description. The host activity must implement MoneyChangeListener, and each edit
 * of the amount sends the trimmed text to it. initializeData fills the form, either from a new
 * AccountBean stamped with the current time or from an entry passed in. getAccount writes the form
 * back into that same bean. The account, tag, date and time labels open dialogs, and setAccount,
 * setTag, setDate and setTime put a chosen index or date into the shared fields and labels.
 */
package cn.evvetra.account;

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

import cn.evvetra.account.bean.AccountBean;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.dialog.DatePickerDialogFragment;
import cn.evvetra.account.dialog.ListDialogFragment;
import cn.evvetra.account.dialog.TimePickerDialogFragment;
import cn.evvetra.account.util.Utils;
import cn.evvetra.calculator2.Calculator;
import cn.evvetra.util.tools.AndroidUtil;
import cn.evvetra.util.tools.TimeUtil;

import java.util.Calendar;

public class EditAccountFragment extends Fragment implements View.OnClickListener {
	public static final int REQUEST_CODE_MONEY = 100;
	private RadioButton radioIncome, radioOutlay;
	private EditText edittextMoney,edittextDiscription;
	private TextView textviewAccount, textviewTag, textviewDate, textviewTime;
	/**
	 * Counter added to accountTime on each getAccount call; setDate and setTime reset it to 0.
	 */
	private int time = 0;
	private String selectTag = null;
	private String[] tagsArray = null;
	private String selectAccount = null;
	private String[] accountsArray = null;
	/** 是否显示可编辑的列表 */
	public boolean isToModify = true;
	private Calendar calendar = null;
	/** 正被操作的这条account */
	private AccountBean account = null;

	/**
	 * Set in onAttach; the amount watcher checks it for null before each call.
	 */
	private MoneyChangeListener moneyChangeListener = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_edit_account, container, false);
		radioIncome = (RadioButton)view.findViewById(R.id.main_radiobutton_income);
		radioOutlay = (RadioButton)view.findViewById(R.id.main_radiobutton_outlay);
		edittextMoney = (EditText)view.findViewById(R.id.main_edittext_money);
		textviewAccount = (TextView)view.findViewById(R.id.main_textview_account);
		textviewTag = (TextView)view.findViewById(R.id.main_textview_tag);
		textviewDate = (TextView)view.findViewById(R.id.main_textview_account_date);
		textviewTime = (TextView)view.findViewById(R.id.main_textview_account_time);
		edittextDiscription = (EditText)view.findViewById(R.id.main_edittext_discription);
		textviewAccount.setOnClickListener(this);
		textviewTag.setOnClickListener(this);
		textviewDate.setOnClickListener(this);
		textviewTime.setOnClickListener(this);
		view.findViewById(R.id.main_imagebutton_cal).setOnClickListener(this);
		edittextMoney.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// main界面可能已经初始化了，但是此fragment可能并未初始化，因此这里需要检依下此listener是否为null
				if (null != moneyChangeListener) {
					moneyChangeListener.onMoneyChange(s.toString().trim());
				}

			}
		});

		RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.main_radiogroup_property);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.main_radiobutton_income) {
					edittextMoney.setTextColor(getActivity().getResources().getColor(R.color.money_color_income));
				} else if (checkedId == R.id.main_radiobutton_outlay) {
					edittextMoney.setTextColor(getActivity().getResources().getColor(R.color.money_color_outlay));
				}
			}
		});
		return view;
	}

	/*
	 * 为了获取moneyChangeListener，需要初始化
	 */
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement
		// MoneyChangeListener.
		moneyChangeListener = (MoneyChangeListener) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		/*
		 * 若 calendar 为null，则 account也为null；
		 * 若 account 为null， 则显示为new add状态
		 */
		if(calendar == null || account == null){
			// onResume only builds a new entry while nothing is loaded, so an entry passed in
			// earlier survives pause and resume.
			initializeData(null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_CODE_MONEY == requestCode && Activity.RESULT_OK == resultCode) {
			String value = data.getStringExtra("calculator_result");
			if (!TextUtils.isEmpty(value)) {
				// 只保留两位小数
				int pointPos = value.indexOf(".");
				// Keeps at most two decimals: "12.3456" has the point at 2, and 2+3=5 < 7, so it
				// becomes "12.34"; "12.3" gives 5 < 4, false, so it stays as is.
				if (pointPos >= 0 && (pointPos + 3) < value.length()) {
					value = value.substring(0, pointPos + 3);
				}
				edittextMoney.setText(value);
			}
		}
	}

	@Override
	public void onClick(View v) {
		AndroidUtil.closeKeyboard(getActivity());
		switch (v.getId()){
		case R.id.main_imagebutton_cal:
			Intent intent = new Intent();
			String value = edittextMoney.getText().toString();
			if (!TextUtils.isEmpty(value)) {
				// The calculator gets the current amount as its starting value; its answer comes
				// back through onActivityResult under REQUEST_CODE_MONEY.
				intent.putExtra("intent_start_money", value);
			}

			intent.setClass(getActivity(), Calculator.class);
			startActivityForResult(intent, REQUEST_CODE_MONEY);
			break;

		case R.id.main_textview_account:
			ListDialogFragment tagDialog = ListDialogFragment
					.newInstance(R.string.dialog_title_select_account,
							Utils.getReadAccountsArray(getActivity(), accountsArray),
							isToModify ? 0 : R.string.app_activity_manage_account);
			tagDialog.show(getActivity().getSupportFragmentManager(), "accounts_dialog");
			break;

		case R.id.main_textview_tag:
			ListDialogFragment tagsDialog = ListDialogFragment
					.newInstance(R.string.dialog_title_select_tag,
							Utils.getReadTagsArray(getActivity(), tagsArray),
							isToModify ? 0 : R.string.app_activity_manage_tag);
			tagsDialog.show(getActivity().getSupportFragmentManager(), "tags_dialog");
			break;

		case R.id.main_textview_account_date:
			// The calendar is created lazily from the entry's accountTime, so the picker opens on
			// the entry's stored date.
			if (null == calendar) {
				calendar = Calendar.getInstance();
				calendar.setTimeInMillis(account.accountTime);
			}
			DatePickerDialogFragment dateDialog = DatePickerDialogFragment.newInstance(
					R.string.dialog_title_set_date,
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dateDialog.show(getActivity().getSupportFragmentManager(), "date_dialog");
			break;

		case R.id.main_textview_account_time:
			// Same lazy creation as the date case, so the time picker starts at the stored hour
			// and minute.
			if (null == calendar) {
				calendar = Calendar.getInstance();
				calendar.setTimeInMillis(account.accountTime);
			}
			TimePickerDialogFragment timeDialog = TimePickerDialogFragment
					.newInstance(R.string.dialog_title_set_time,
							calendar.get(Calendar.HOUR_OF_DAY),
							calendar.get(Calendar.MINUTE));
			timeDialog.show(getActivity().getSupportFragmentManager(), "time_dialog");
			break;
		}
	}


	/** accountsArray里是否只有一个account */
	public boolean isSingleAccount() {
		// Also true while accountsArray is still null, before initializeData has loaded it.
		return accountsArray == null || accountsArray.length == 1;
	}

	/**
	 * 初始化数据，分为两种情况，一是刚进入程序，二是点击账单，跳到此界面
	 * @param account 当且仅当为第二种情况时
	 *
	 */
	public void initializeData(AccountBean account){
		//当account不为null时，account为传递过来的account，account==null时为进入程序的状态
		if(null != this.account){
			// The branch tests the field, not the parameter. Once an entry is loaded, a later call
			// only reloads the tag and account lists, whatever is passed, and it rewrites the
			// labels only when a selection was dropped or replaced.
			tagsArray = Preference.getTags(getActivity());
			accountsArray = Preference.getAccounts(getActivity());
			if(checkTagAndAccount()){
				textviewTag.setText(Utils.getReadTag(getActivity(), selectTag));
				textviewAccount.setText(Utils.getReadAccount(getActivity(),selectAccount));
			}
		}else{	//account = null;此fragment刚初始化时
			// Reached on the first load, when no entry is held yet.
			calendar = Calendar.getInstance();
			if(null == account){	//进入程序初始化状态
				// A new entry takes creation, account and display times from one timestamp, and
				// the last-used tag and account are read from preferences.
				this.account = new AccountBean();
				this.account.createTime = System.currentTimeMillis();
				this.account.accountTime = this.account.createTime;
				this.account.showTime = TimeUtil.getTime(this.account.accountTime);
				selectTag = Preference.getSelectTag(getActivity());
				selectAccount = Preference.getSelectAccount(getActivity());
			}else{	//来源为点击某条账单
				this.account = account;
				// The amount field shows the absolute value over 100, so money -1250 shows "12.5"
				// with outlay checked. The sign sets the radio and the colour.
				edittextMoney.setText(String.valueOf(Math.abs(this.account.money) / 100.0));
				edittextDiscription.setText(this.account.discription);
				calendar.setTimeInMillis(this.account.accountTime);
				if (account.money >= 0) {
					radioIncome.setChecked(true);
					edittextMoney.setTextColor(getActivity().getResources()
							.getColor(R.color.money_color_income));
				} else {
					radioOutlay.setChecked(true);
					edittextMoney.setTextColor(getActivity().getResources()
							.getColor(R.color.money_color_outlay));
				}
				selectTag = account.tag;
				selectAccount = account.accountName;
			}
			// Lists are read after the selection is known, so checkTagAndAccount can check the
			// selection against current preferences.
			tagsArray = Preference.getTags(getActivity());
			accountsArray = Preference.getAccounts(getActivity());
			checkTagAndAccount();
			textviewTag.setText(Utils.getReadTag(getActivity(), selectTag));
			textviewAccount.setText(Utils.getReadAccount(getActivity(),selectAccount));
			setTimeToView();
		}
	}

	/**检查Tag和Account是否存在，若不存在，则清空Tag或将Account置为第一个并返回true*/
	private boolean checkTagAndAccount(){
		// A tag no longer in tagsArray is cleared to "". An account no longer in accountsArray
		// becomes the first one. Empty selections are left as they are. For example, account
		// "cash" missing from {"bank","card"} becomes "bank" and the method returns true.
		boolean hasChange = false;
		// 检查Tag是否已不存在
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
		// 检查Account是否已不存在
		if (!TextUtils.isEmpty(selectAccount)) {
			isExist = false;
			for (String tempAccount : accountsArray) {
				if (selectAccount.equals(tempAccount)) {
					isExist = true;
					break;
				}
			}
			// 若account已不存在，则将account置为第一个
			if (!isExist) {
				selectAccount = accountsArray[0];
				hasChange = true;
			}
		}
		return hasChange;
	}

	/**判断金额是否合法*/
	public boolean hasData(){
		boolean result = true;
		String money = edittextMoney.getEditableText().toString();
		try {
			// Writes the signed amount into the entry as a side effect; a NumberFormatException
			// makes the method return false and leaves the old money in place.
			account.money = Utils.getMoneyInLong(money) * (radioIncome.isChecked() ? 1 : -1);
		} catch (NumberFormatException e) {
			//非法金额
			result = false;
		}
		return result;
	}
	/**获得要保存、更新、删除的account*/
	public AccountBean getAccount(){
		AccountBean accountBean = null;
		String money = edittextMoney.getEditableText().toString();
		// 保存
		if (money == null || money.length() == 0) {
			// An empty amount only shows a toast and leaves the method returning null.
			Toast.makeText(getActivity(), R.string.toast_money_can_not_empty, Toast.LENGTH_SHORT)
					.show();
		}else{
			try {
				// 由于统一了金额的输入，所以判断是收入或支出由这里的radioIncome,radioOutlay进行修改
				account.money = Utils.getMoneyInLong(money) * (radioIncome.isChecked() ? 1 : -1);
			} catch (NumberFormatException e) {
				// A bad amount sets money to 0 and returns null, before any other field is copied.
				account.money = 0;
				Toast.makeText(getActivity(), R.string.toast_money_not_number, Toast.LENGTH_SHORT)
						.show();
				return accountBean;// 非法金额
			}

			account.lastModifyTime = System.currentTimeMillis();
			account.discription = edittextDiscription.getEditableText().toString()
					.trim();
			// Tag and account are converted through Utils into the stored form, while the labels
			// use Utils' read form.
			account.tag = Utils.getSaveTag(getActivity(), selectTag);
			account.accountName = Utils.getSaveAccount(
					getActivity(), selectAccount);

			// The value grows on every save without a date change. With base T, the first save
			// stores T+1 and the second stores T+1+2 = T+3, so consecutive saves get distinct,
			// increasing times.
			account.accountTime = account.accountTime + (++time);
			// Returns the fragment's own bean, not a copy, so later edits and resetEmpty change
			// the returned object too.
			accountBean = account;
		}
		return accountBean;
	}


	public void setTimeToView(){
		// 注：account.showTime是以日期和时间之间用空格分隔的形式保存的
		if (!TextUtils.isEmpty(account.showTime)) {
			String[] time = (account.showTime).split(" ");
			if (time.length == 2) {
				textviewDate.setText(time[0]);
				textviewTime.setText(time[1]);
			}
		}
	}

	/**
	 * 当点击【继续添加】时，已经保存了account，为了避免修改已保存的account,需要重置account
	 */
	public void resetEmpty(){
		// Clears the id, creation time, description and amount so the next save describes a new
		// entry. Date, time, tag and account stay as they were.
		account.id = 0;
		account.createTime = System.currentTimeMillis();
		account.discription = "";
		account.money = 0;
		edittextMoney.setText("");
		edittextDiscription.setText("");
	}

	public interface MoneyChangeListener{
		public void onMoneyChange(String jine);
	}

	public void setTag(int which){
		// An index outside tagsArray is ignored and keeps the current tag.
		if(tagsArray.length > which && which >= 0){
			selectTag = tagsArray[which];
			textviewTag.setText(Utils.getReadTag(getActivity(), selectTag));
		}
	}

	public void setAccount(int which){
		// An index outside accountsArray is ignored and keeps the current account.
		if(accountsArray.length > which && which >= 0){
			selectAccount = accountsArray[which];
			textviewAccount.setText(Utils.getReadAccount(getActivity(),selectAccount));
		}
	}

	public void setDate(int year, int monthOfYear, int dayOfMonth){
		// Resetting the counter makes the first save after a date change store the picked time
		// plus 1 ms. calendar.set keeps the existing hour and minute.
		time = 0;
		calendar.set(year, monthOfYear, dayOfMonth);
		account.accountTime = calendar.getTimeInMillis();
		account.showTime = TimeUtil.getTime(calendar.getTimeInMillis());
		setTimeToView();
	}

	public void setTime(int hourOfDay, int minuteOfHour){
		// Changes only hour and minute, so the date picked earlier is kept, and accountTime and
		// showTime are rebuilt from the calendar.
		time = 0;
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE,minuteOfHour);
		account.accountTime = calendar.getTimeInMillis();
		account.showTime = TimeUtil.getTime(calendar.getTimeInMillis());
		setTimeToView();
	}
}
