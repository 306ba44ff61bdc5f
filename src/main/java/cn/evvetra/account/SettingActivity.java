/*
 * Settings screen for the first day of the week and of the month, plus three display toggles; each
 * setting is saved through Preference as soon as it changes. onCreate loads the stored values into
 * fields and labels, and onStart pushes the toggle fields into the switches. Clicking a row either
 * flips a toggle, updating the field, switch and preference together, or opens a
 * ListDialogFragment. The dialog reports the choice back through onListItemClick, where the
 * dialog's tag decides whether the week or the month setting is updated.
 */
package cn.evvetra.account;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import cn.evvetra.account.data.Preference;
import cn.evvetra.account.dialog.ListDialogFragment;

public class SettingActivity extends ParentActivity implements View.OnClickListener, ListDialogFragment.ListDialogListener {

    /**
     * Fragment tags used both when showing the two dialogs and to route their results in
     * onListItemClick.
     */
    private static final String DIALOG_TAG_WEEK_DAYS = "weekdays";
    private static final String DIALOG_TAG_MONTH_DAYS = "monthdays";

    private TextView setFirstDayOfWeek = null;
    private TextView setFirstDayOfMonth = null;
    private SwitchCompat showCurrencyFormat = null;
    private SwitchCompat showItemTime = null;
    private SwitchCompat showTransferInfo = null;

    /**
     * Zero-based index into weekDays, used directly as the array index.
     */
    private int firstDayOfWeek;
    /**
     * Zero-based index into monthDays, so 0 means day 1 and 27 means day 28.
     */
    private int firstDayOfMonth;
    private boolean isShowCurrencyFormat;
    private boolean isShowItemTime;
    private boolean isShowTransferInfo;

    private String[] weekDays;
    private String[] monthDays;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_setting);
        showBackButton();
        findViewById(R.id.linear_layout_set_first_day_of_week).setOnClickListener(this);
        setFirstDayOfWeek = (TextView) findViewById(R.id.text_view_first_day_of_week);
        findViewById(R.id.linear_layout_set_first_day_of_month).setOnClickListener(this);
        setFirstDayOfMonth = (TextView) findViewById(R.id.text_view_first_day_of_month);
        findViewById(R.id.relative_layout_show_currency_format).setOnClickListener(this);
        showCurrencyFormat = (SwitchCompat) findViewById(R.id.switch_compat_show_currency_format);
        findViewById(R.id.relative_layout_show_item_time).setOnClickListener(this);
        showItemTime = (SwitchCompat) findViewById(R.id.switch_compat_show_item_time);
        findViewById(R.id.relative_layout_show_transfer_in_statistics).setOnClickListener(this);
        showTransferInfo = (SwitchCompat) findViewById(R.id.switch_compat_show_transfer_in_statistics);
        // 初始化
        firstDayOfWeek = Preference.getFirstDayOfWeek(this);
        firstDayOfMonth = Preference.getFirstDayOfMonth(this);
        isShowCurrencyFormat = Preference.isShowCurrencyFormat(this);
        isShowItemTime = Preference.isShowItemTime(this);
        isShowTransferInfo = Preference.isShowTransferInfo(this);

        weekDays = getResources().getStringArray(R.array.week_name);
        // Labels for days 1 to 28 only: for example, index 0 holds "1" and index 27 holds "28".
        monthDays = new String[28];
        for (int i = 0; i < 28; i++) {
            monthDays[i] = String.valueOf(i + 1);
        }
        // The stored indexes are used directly as array positions, so a stored value outside 0 to
        // 27, or past the end of week_name, would throw here.
        setFirstDayOfWeek.setText(getString(R.string.setting_set_first_day_of_week, weekDays[firstDayOfWeek]));
        setFirstDayOfMonth.setText(getString(R.string.setting_set_first_day_of_month, monthDays[firstDayOfMonth]));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The switches are set from the fields each time the activity starts, so they match the
        // values loaded in onCreate.
        showCurrencyFormat.setChecked(isShowCurrencyFormat);
        showItemTime.setChecked(isShowItemTime);
        showTransferInfo.setChecked(isShowTransferInfo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_layout_set_first_day_of_week: {
                ListDialogFragment weekDaySelectDialog = ListDialogFragment.newInstance(R.string.setting_set_dialog_title_select,
                        weekDays, 0);
                weekDaySelectDialog.show(getSupportFragmentManager(), DIALOG_TAG_WEEK_DAYS);
                break;
            }
            case R.id.linear_layout_set_first_day_of_month: {
                ListDialogFragment monthDaySelectDialog = ListDialogFragment.newInstance(R.string.setting_set_dialog_title_select,
                        monthDays, 0);
                monthDaySelectDialog.show(getSupportFragmentManager(), DIALOG_TAG_MONTH_DAYS);
                break;
            }
            case R.id.relative_layout_show_currency_format:
                // Each toggle flips the field first, then mirrors it into the switch and saves it,
                // keeping all three in step.
                isShowCurrencyFormat = !isShowCurrencyFormat;
                showCurrencyFormat.setChecked(isShowCurrencyFormat);
                Preference.saveShowCurrencyFormat(this.getApplicationContext(), isShowCurrencyFormat);
                break;
            case R.id.relative_layout_show_item_time:
                isShowItemTime = !isShowItemTime;
                showItemTime.setChecked(isShowItemTime);
                Preference.saveShowItemTime(this.getApplicationContext(), isShowItemTime);
                break;
            case R.id.relative_layout_show_transfer_in_statistics:
                isShowTransferInfo = !isShowTransferInfo;
                showTransferInfo.setChecked(isShowTransferInfo);
                Preference.saveShowTransferInfo(this.getApplicationContext(), isShowTransferInfo);
                break;
            default:
                break;
        }
    }

    /**
     * No action is taken on the dialog's button.
     */
    @Override
    public void onOneButtonClick(ListDialogFragment dialog) {

    }

    @Override
    public void onListItemClick(ListDialogFragment dialog, int position) {
        // The position is an index into the same array the dialog was built from, so it is stored
        // and displayed without conversion.
        if (DIALOG_TAG_WEEK_DAYS.equals(dialog.getTag())) {
            firstDayOfWeek = position;
            setFirstDayOfWeek.setText(getString(R.string.setting_set_first_day_of_week, weekDays[firstDayOfWeek]));
            Preference.saveFirstDayOfWeek(this.getApplicationContext(), firstDayOfWeek);
        } else if (DIALOG_TAG_MONTH_DAYS.equals(dialog.getTag())) {
            firstDayOfMonth = position;
            setFirstDayOfMonth.setText(getString(R.string.setting_set_first_day_of_month, monthDays[firstDayOfMonth]));
            Preference.saveFirstDayOfMonth(this.getApplicationContext(), firstDayOfMonth);
        }
    }
}
