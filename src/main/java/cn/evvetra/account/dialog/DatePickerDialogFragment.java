/*
 * Shows a date picker inside an alert dialog and, on OK, hands the chosen year, zero-based month
 * and day to a DateDialogListener. The title resource and start date travel in the arguments
 * Bundle built by newInstance, so they survive the fragment being recreated. The listener is found
 * in two steps: onAttach takes the activity, then onCreate replaces it with the target fragment
 * when that implements the interface. With neither, the dialog dismisses itself before it shows.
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
import android.widget.DatePicker;

/**
 * Dialog for picking a date. The result goes to a DateDialogListener, and a target fragment takes
 * precedence over the host activity; callers tell their dialogs apart by tag.
 */
public class DatePickerDialogFragment extends DialogFragment {
    /**
     * Filled by onAttach or onCreate; when it is still null at the end of onCreate, the dialog is
     * dismissed.
     */
    private DateDialogListener mListener = null;

    /**
     * monthOfYear is zero-based, like Calendar.MONTH.
     */
    public static DatePickerDialogFragment newInstance(int titleStringId, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialogFragment frag = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title_string_id", titleStringId);
        args.putInt("year", year);
        args.putInt("monthOfYear", monthOfYear);
        args.putInt("dayOfMonth", dayOfMonth);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof DateDialogListener) {
            this.mListener = (DateDialogListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment fragment = this.getTargetFragment();
        if (fragment instanceof DateDialogListener) {
            this.mListener = (DateDialogListener) fragment;
        }
        if (this.mListener == null) {
            this.dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = this.getArguments();
        final DatePicker datePicker = new DatePicker(getActivity());
        // The null change listener means nothing is reported while the user scrolls the picker;
        // its values are read only when OK is pressed.
        datePicker.init(args.getInt("year"), args.getInt("monthOfYear"), args.getInt("dayOfMonth"), null);
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt("title_string_id"))
                .setView(datePicker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing focus makes the picker take in a value still being typed into
                        // one of its fields before the getters read it.
                        datePicker.clearFocus();
                        // Passing the dialog itself lets one listener serve several date dialogs
                        // and tell them apart by tag.
                        mListener.onSureDateSet(DatePickerDialogFragment.this, datePicker.getYear(),
                                datePicker.getMonth(), datePicker.getDayOfMonth());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public interface DateDialogListener {
        void onSureDateSet(DatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth);
    }
}
