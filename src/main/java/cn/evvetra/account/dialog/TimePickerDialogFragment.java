/*
 * Shows a 24-hour time picker in a dialog and reports the chosen hour and minute to a listener
 * when OK is pressed. The title resource id and the starting time travel in the fragment
 * arguments, and the start defaults to the current clock time when only a title is given. The
 * listener comes from the host activity in onAttach. A target fragment that implements the
 * interface replaces it in onCreate, and the dialog dismisses itself if neither does.
 */
package cn.evvetra.account.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerDialogFragment extends DialogFragment {
    private TimeDialogListener mListener = null;

    /**
     * Reads the device's current time; at 14:05, for example, this delegates with hourOfDay 14 and
     * minute 5.
     */
    public static TimePickerDialogFragment newInstance(int titleStringId){
        Calendar calendar = Calendar.getInstance();
        return newInstance(titleStringId,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE));
    }

    /**
     * The hour and minute are stored unchecked and fed straight to the picker in onCreateDialog.
     */
    public static TimePickerDialogFragment newInstance(int titleStringId, int hourOfDay, int minutOfHour){
        TimePickerDialogFragment frag = new TimePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title_string_id", titleStringId);
        args.putInt("hourOfDay", hourOfDay);
        args.putInt("minuteOfHour", minutOfHour);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof TimeDialogListener) {
            this.mListener = (TimeDialogListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment fragment = this.getTargetFragment();
        if (fragment != null && fragment instanceof TimeDialogListener) {
            this.mListener = (TimeDialogListener) fragment;
        }

        // With no listener the OK callback would have no receiver, so the dialog closes before it
        // is shown.
        if (this.mListener == null) {
            this.dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = this.getArguments();
        final TimePicker timePicker = new TimePicker(getActivity());
        // In 24-hour mode the hour read back on OK is in the range 0-23, with no AM/PM conversion.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(args.getInt("hourOfDay"));
        timePicker.setCurrentMinute(args.getInt("minuteOfHour"));
        // Wrap-content size with centre gravity keeps the picker at its natural size in the middle
        // of the dialog's content area.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        timePicker.setLayoutParams(layoutParams);
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt("title_string_id"))
                .setView(timePicker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing focus commits any value still being typed into the picker's
                        // fields, so the hour and minute read next match what is shown.
                        timePicker.clearFocus();
                        // Only an OK press reports a time; there is no negative button, and
                        // closing the dialog any other way sends nothing.
                        mListener.onSureTimeSet(
                                TimePickerDialogFragment.this,
                                timePicker.getCurrentHour(),
                                timePicker.getCurrentMinute());
                    }
                })
                .create();
    }

    public interface TimeDialogListener {
        void onSureTimeSet(TimePickerDialogFragment timeDialog, int hourOfDay, int minute);
    }
}
