/*
 * Edits one bill through a form of income/outlay choice, amount, account, tag, date, time and
 * description, each mirrored in a field that the views, dialogs and saved state read and write.
 * setModifyBill may be called before or after the view exists; its values reach the views once
 * onViewStateRestored has run. onStart reloads the account and tag lists and swaps in their first
 * entries when the current choice is missing. Picker, list and calculator results return through
 * the callbacks and onActivityResult, and getBill turns the fields into a BillBean signed by the
 * checked radio button.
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

import cn.evvetra.account.ManageAccountsActivity;
import cn.evvetra.account.ManageTagsActivity;
import cn.evvetra.account.R;
import cn.evvetra.account.bean.BillBean;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.dialog.DatePickerDialogFragment;
import cn.evvetra.account.dialog.ListDialogFragment;
import cn.evvetra.account.dialog.TimePickerDialogFragment;
import cn.evvetra.account.util.TranslateValue;
import cn.evvetra.calculator2.Calculator;
import cn.evvetra.util.tools.AndroidUtil;
import cn.evvetra.util.tools.TimeUtil;

import java.util.Calendar;

/**
 * 新建账目或编辑具体账目的Fragment
 */
public class NewEditBillFragment extends Fragment implements View.OnClickListener, ListDialogFragment.ListDialogListener,
        TimePickerDialogFragment.TimeDialogListener, DatePickerDialogFragment.DateDialogListener {
    
    /**
     * Request code for the calculator activity; onActivityResult only reads the result when this
     * code comes back.
     */
    private static final int REQUEST_CODE_MONEY = 0;
    
    /** RadioButton收入 */
    private RadioButton radioButtonIncome;
    
    /** RadioButton支出 */
    private RadioButton radioButtonOutlay;
    
    /** 金额输入框 */
    private EditText editTextMoney;
    
    /** 账户显示的TextView */
    private TextView textViewAccount;
    
    /** 标签显示的TextView */
    private TextView textViewTag;
    
    /** 日期 */
    private TextView textViewDate;
    
    /** 时间 */
    private TextView textViewTime;
    
    /** 描述输入框 */
    private EditText editTextDescription;
    
    /** 是否是收入 */
    private boolean isIncome;
    
    /** 记账编辑区显示的记账时间 */
    private long time;
    
    /** 金额 */
    private String moneyString;
    
    /** 账户 */
    private String account;
    
    /** 标签 */
    private String tag;
    
    /** 描述 */
    private String description;
    
    /**
     * Bundle keys under which onSaveInstanceState stores each field and onViewStateRestored reads
     * it back.
     */
    private static final String INSTANCE_KEY_INCOME = "income",
                                INSTANCE_KEY_TIME = "time", 
                                INSTANCE_KEY_MONEY = "money",
                                INSTANCE_KEY_DESCRIPTION = "description",
                                INSTANCE_KEY_MODIFY_BILL = "modify_bill",
                                INSTANCE_KEY_TAG = "tag",
                                INSTANCE_KEY_ACCOUNT = "account";
    
    /**
     * Receives the trimmed amount whenever the money text changes; null until
     * setEditBillFragmentListener is called.
     */
    private EditBillFragmentListener editBillFragmentListener = null;
    
    /**
     * The bill being edited, or null for a new bill; getBill copies its create and last-modify
     * times instead of taking the current time.
     */
    private BillBean modifyBill = null;
    
    /**
     * Stored account and tag values, reloaded in onStart; list dialog positions index straight
     * into them.
     */
    private String[] tagsArray = null, accountsArray = null;
    
    /**
     * Becomes true after the first onViewStateRestored, so setModifyBill only touches views once
     * they exist.
     */
    private boolean hasInitView = false;
    
    /**
     * 在onViewStateRestored()方法中获得的calendar
     */
    private Calendar calendar = null;
    
    /**
     * Inflates the form, routes clicks on account, tag, date, time and the calculator icon to
     * onClick, and installs listeners that copy user edits back into the fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_account, container, false);
        radioButtonIncome = (RadioButton) view.findViewById(R.id.radio_button_income);
        radioButtonOutlay = (RadioButton) view.findViewById(R.id.radio_button_outlay);
        editTextMoney = (EditText) view.findViewById(R.id.edit_text_money);
        textViewAccount = (TextView) view.findViewById(R.id.text_view_account);
        textViewTag = (TextView) view.findViewById(R.id.text_view_tag);
        textViewDate = (TextView) view.findViewById(R.id.text_view_account_date);
        textViewTime = (TextView) view.findViewById(R.id.text_view_account_time);
        editTextDescription = (EditText) view.findViewById(R.id.edit_text_description);
        textViewAccount.setOnClickListener(this);
        textViewTag.setOnClickListener(this);
        textViewDate.setOnClickListener(this);
        textViewTime.setOnClickListener(this);
        view.findViewById(R.id.image_view_cal).setOnClickListener(this);
        
        // Keeps moneyString equal to the text, including text set by setDataToView or the
        // calculator, and passes the trimmed value to the listener.
        editTextMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                moneyString = s.toString();
                if (editBillFragmentListener != null) {
                    editBillFragmentListener.onMoneyChange(moneyString.trim());
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        
        editTextDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                description = s.toString();
            }});
        
        // Checking a radio button in setDataToView also comes through here, so isIncome and the
        // amount color follow both user taps and loaded data.
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group_property);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_button_income) {
                    isIncome = true;
                    editTextMoney.setTextColor(getActivity().getResources().getColor(R.color.money_income));
                } else if (checkedId == R.id.radio_button_outlay) {
                    isIncome = false;
                    editTextMoney.setTextColor(getActivity().getResources().getColor(R.color.money_outlay));
                }
            }
        });
        return view;
    }
    
    /**
     * Runs after onCreateView, so the views are ready. A saved bundle wins over everything;
     * without one, a preset modifyBill keeps the values initLocalData already stored, and
     * otherwise the form is reset. A new Calendar is made here so that the pickers and
     * setDataToView share it.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState); 
        calendar = Calendar.getInstance();
        if (savedInstanceState != null) {
            time = savedInstanceState.getLong(INSTANCE_KEY_TIME);
            isIncome = savedInstanceState.getBoolean(INSTANCE_KEY_INCOME);
            moneyString = savedInstanceState.getString(INSTANCE_KEY_MONEY);
            account = savedInstanceState.getString(INSTANCE_KEY_ACCOUNT);
            tag = savedInstanceState.getString(INSTANCE_KEY_TAG);
            description = savedInstanceState.getString(INSTANCE_KEY_DESCRIPTION);
            modifyBill = savedInstanceState.getParcelable(INSTANCE_KEY_MODIFY_BILL);
        } else if (modifyBill == null) {
            resetEmpty();
        }
        setDataToView();
        hasInitView = true;
    }
    
    /**
     * Rereads the lists on each start, so changes made in the management activities opened from
     * the list dialogs show up on return.
     */
    @Override
    public void onStart() {
        super.onStart();
        accountsArray = Preference.getAccounts(getActivity());
        tagsArray = Preference.getTags(getActivity(), true);
        checkAccountAndTag();
    }
    
    /**
     * Needs both arrays to hold at least one entry, since index 0 is the fallback. Example: if the
     * stored account was removed elsewhere, the account becomes accountsArray[0] and the view is
     * updated; a null account or tag never matches and falls back the same way.
     */
    private void checkAccountAndTag() {
        boolean isOk = isInArray(accountsArray, account);
        if (!isOk) {
            account = accountsArray[0];
            setAccountToView();
        }
        isOk = isInArray(tagsArray, tag);
        if (!isOk) {
            tag = tagsArray[0];
            setTagToView();
        }
    }
    
    /**
     * Compares with equals on each element, so a null string gives false.
     */
    private boolean isInArray(String[] array, String string) {
        for (String temp: array) {
            if (temp.equals(string)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Starts a blank outlay bill at the current time; an account and tag already chosen stay, and
     * only null ones take the selected values from Preference.
     */
    public void resetEmpty() {
        time = System.currentTimeMillis();
        isIncome = false;
        moneyString = "";
        if (account == null) {
            account = Preference.getSelectAccount(getActivity());
        }
        if (tag == null) {
            tag = Preference.getSelectTag(getActivity());
        }
        description = "";
    }
    
    /**
     * The sign of bill.money picks the direction, with zero counted as income; the amount text is
     * built from the absolute value, so -1250 gives outlay plus the text of 1250. A null bill
     * leaves the fields unchanged.
     */
    private void initLocalData(BillBean bill) {
        if (bill != null) {
            time = bill.accountTime;
            isIncome = bill.money >= 0;
            moneyString = TranslateValue.getMoneyString(null, Math.abs(bill.money));
            account = bill.accountName;
            tag = bill.tag;
            description = bill.description;
        }
    }
    
    /**
     * Needs the views from onCreateView and the calendar from onViewStateRestored; setting the
     * money text fires the money watcher and so the listener.
     */
    public void setDataToView() {      
        calendar.setTimeInMillis(time);
        if (isIncome) {
            radioButtonIncome.setChecked(true);
        } else {
            radioButtonOutlay.setChecked(true);
        }
        editTextMoney.setText(moneyString);
        setTimeToView();
        setAccountToView();
        setTagToView();
        editTextDescription.setText(description);
    }
    
    private void setAccountToView() {
        textViewAccount.setText(TranslateValue.getReadAccount(getActivity(), account));
    }
    
    private void setTagToView() {
        textViewTag.setText(TranslateValue.getReadTag(getActivity(), tag));
    }
    
    public void setTimeToView() {
        textViewDate.setText(TimeUtil.getOnlyDateFormatString(time, true));
        textViewTime.setText(TimeUtil.getOnlyTimeFormatString(time));
    }
    
    // 保存数据到bundle
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // moneyString and description hold what the watchers last saw, so the saved values match
        // the visible text.
        super.onSaveInstanceState(outState);      
        outState.putLong(INSTANCE_KEY_TIME, time);
        outState.putBoolean(INSTANCE_KEY_INCOME, isIncome);
        outState.putString(INSTANCE_KEY_MONEY, moneyString);
        outState.putString(INSTANCE_KEY_ACCOUNT, account);
        outState.putString(INSTANCE_KEY_TAG, tag);
        outState.putString(INSTANCE_KEY_DESCRIPTION, description);
        outState.putParcelable(INSTANCE_KEY_MODIFY_BILL, modifyBill);
    }
    
    @Override
    public void onClick(View v) {
        // Closes the keyboard before any dialog or activity opens on top of the form.
        AndroidUtil.closeKeyboard(getActivity());
        switch (v.getId()) {
        case R.id.image_view_cal:
            // The current text, if any, seeds the calculator; the answer arrives in
            // onActivityResult.
            String textMoney = editTextMoney.getText().toString();
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(textMoney)) {
                intent.putExtra(Calculator.INTENT_INIT_NUMBER, textMoney);
            }
            intent.setClass(getActivity(), Calculator.class);
            startActivityForResult(intent, REQUEST_CODE_MONEY);
            break;
        case R.id.text_view_account:
            // The dialog lists readable names in the same order as accountsArray, so the chosen
            // position maps back to the stored value; the "accounts_dialog" tag tells the shared
            // callbacks which list answered.
            ListDialogFragment accountsDialog = ListDialogFragment.newInstance(R.string.dialog_title_select_account, 
                    TranslateValue.getReadAccountArray(getActivity(), accountsArray), R.string.app_activity_manage_account);
            // Setting this fragment as target makes the dialog's listener callbacks land here.
            accountsDialog.setTargetFragment(this, 0);
            accountsDialog.show(getChildFragmentManager(), "accounts_dialog");
            break;
        case R.id.text_view_tag:
            ListDialogFragment tagsDialog = ListDialogFragment.newInstance(R.string.dialog_title_select_tag, 
                    TranslateValue.getReadTagArray(getActivity(), tagsArray), R.string.app_activity_manage_tag);
            tagsDialog.setTargetFragment(this, 0);
            tagsDialog.show(getChildFragmentManager(), "tags_dialog");
            break;
        case R.id.text_view_account_date:
            // The pickers open on the date and time currently held in calendar.
            DatePickerDialogFragment dateDialog = DatePickerDialogFragment.newInstance(
                    R.string.dialog_title_set_date, calendar.get(Calendar.YEAR), 
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dateDialog.setTargetFragment(this, 0);
            dateDialog.show(getChildFragmentManager(), "date_dialog");
            break;
        case R.id.text_view_account_time:
            TimePickerDialogFragment timeDialog = TimePickerDialogFragment.newInstance(
                    R.string.dialog_title_set_time, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            timeDialog.setTargetFragment(this, 0);
            timeDialog.show(getChildFragmentManager(), "time_dialog");
            break;
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_MONEY) {
            if (Activity.RESULT_OK == resultCode) {
                moneyString = data.getStringExtra(Calculator.CALCULATOR_RESULT);
                // The radio buttons carry the direction, so a leading minus from the calculator is
                // dropped: "-30" becomes "30".
                if (moneyString.startsWith("-")) {
                    moneyString = moneyString.substring(1);
                }
                if (editTextMoney != null) {
                    // setText also runs the money watcher, which stores the same string and
                    // notifies the listener.
                    editTextMoney.setText(moneyString);
                    // 将光标设置到最后的位置
                    editTextMoney.setSelection(moneyString.length());
                }
            }
        }
    }
    
    /**
     * Sends the current amount at once when there is one, so a listener set after text was entered
     * still learns it; this value is passed untrimmed.
     */
    public void setEditBillFragmentListener(EditBillFragmentListener editBillFragmentListener) {
        this.editBillFragmentListener = editBillFragmentListener;
        if (!TextUtils.isEmpty(moneyString)) {
            this.editBillFragmentListener.onMoneyChange(moneyString);
        }
    }
    
    /**
     * Loads the bill into the fields at once; the views are updated now only if already built,
     * otherwise onViewStateRestored shows the values later. The account and tag are checked only
     * after onStart has loaded the lists.
     */
    public void setModifyBill(BillBean bill) {
        this.modifyBill = bill;
        initLocalData(bill);
        if (hasInitView) {
            setDataToView();
            if (accountsArray != null) {
                checkAccountAndTag();
            }
        }
    }
    
    /**
     * Returns null after a toast when the amount is blank or not a number. The amount is signed by
     * the income radio button, so an outlay "12" becomes the negative of getMoneyInLong("12").
     * moneyString is trimmed in place.
     */
    public BillBean getBill() {
        BillBean bill = new BillBean();
        moneyString = moneyString.trim();
        if (moneyString.length() == 0) {
            Toast.makeText(getActivity(), R.string.toast_money_can_not_empty, Toast.LENGTH_SHORT).show();
            return null;
        } else {
            try {
                long money = TranslateValue.getMoneyInLong(moneyString);
                bill.money = money * (radioButtonIncome.isChecked() ? 1 : -1);
            } catch (NumberFormatException e) {
                Toast.makeText(getActivity(), R.string.toast_money_not_number, Toast.LENGTH_SHORT).show();
                return null;
            }
        }
        // A new bill gets the current time as both create and last-modify time; an edited bill
        // keeps both from modifyBill.
        if (modifyBill == null) {
            bill.createTime = System.currentTimeMillis();
            bill.lastModifyTime = bill.createTime;
        } else {
            bill.createTime = modifyBill.createTime;
            bill.lastModifyTime = modifyBill.lastModifyTime;
        }
        bill.description = description.trim();
        bill.accountName = account;
        bill.tag = tag;
        bill.accountTime = time;
        bill.showTime = TimeUtil.getDateAndTimeString(time, false);
        return bill;
    }
    
    /**
     * The result depends only on whether getMoneyInLong accepts moneyString.
     */
    public boolean hasData() {
        try {
            long money = TranslateValue.getMoneyInLong(moneyString);
            money = money * (radioButtonIncome.isChecked() ? 1 : -1);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    @Override
    public void onSureDateSet(DatePickerDialogFragment dialog, int year, int monthOfYear,
            int dayOfMonth) {
        // Only year, month and day change, keeping the chosen hour and minute; the month is
        // zero-based as in Calendar.
        calendar.set(year, monthOfYear, dayOfMonth);
        time = calendar.getTimeInMillis();
        setTimeToView();
    }

    @Override
    public void onSureTimeSet(TimePickerDialogFragment dialog, int hourOfDay, int minute) {
        // Hour and minute change while the date and seconds stay as they were.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        time = calendar.getTimeInMillis();
        setTimeToView();
    }

    @Override
    public void onListItemClick(ListDialogFragment dialog, int position) {
        // Any dialog whose tag is not "accounts_dialog" is treated as the tag list. Positions
        // outside the array are ignored.
        if ("accounts_dialog".equals(dialog.getTag())) {
            if (accountsArray.length > position && position >= 0) {
                account = accountsArray[position];
                setAccountToView();
            }
        } else {
            if (tagsArray.length > position && position >= 0) {
                tag = tagsArray[position];
                setTagToView();
            }
        }
    }

    @Override
    public void onOneButtonClick(ListDialogFragment dialog) {
        // Opens the management screen for the list that was showing; on return onStart reloads
        // that list.
        Intent intent = new Intent();
        if ("accounts_dialog".equals(dialog.getTag())) {
            intent.setClass(getActivity(), ManageAccountsActivity.class);
        } else {
            intent.setClass(getActivity(), ManageTagsActivity.class);
        }
        startActivity(intent);
    }
    
    /**
     * 编辑Fragment的监听器
     */
    public interface EditBillFragmentListener {
        /**
         * 金额改变时调用这个方法
         * @param moneyString 金额的String
         */
        public void onMoneyChange(String moneyString);
    }
}
