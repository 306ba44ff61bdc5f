/*
 * Shows a spinner with a wait message in a dialog that the user cannot close; whoever shows it has
 * to dismiss it when the work ends.
 */
package cn.evvetra.account.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import cn.evvetra.account.R;

/**
 * An indeterminate wait dialog that the user can't cancel; its task dismisses it.
 */
public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment newInstance() {
        ProgressDialogFragment frag = new ProgressDialogFragment();
        // Set on the fragment, which applies it to its dialog, so back presses and touches outside
        // are ignored.
        frag.setCancelable(false);
        return frag;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.dialog_message_wait));
        return dialog;
    }
}
