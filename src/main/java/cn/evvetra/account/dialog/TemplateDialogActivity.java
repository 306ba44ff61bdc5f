/*
 * Shows an edit dialog filled in with a receiver, subject and body from the fragment arguments,
 * and hands the edited values to a listener when OK is pressed. The listener is first taken from
 * the host activity in onAttach. In onCreate it is replaced by the target fragment if that
 * implements the interface, so a target fragment wins over the activity. If neither supplies a
 * listener, the dialog dismisses itself before it is shown. Cancel only closes the dialog and
 * sends no callback.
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
import android.view.View;
import android.widget.EditText;

import cn.evvetra.account.R;

public class TemplateDialogActivity extends DialogFragment {
    private SaveTemplateDialogListener mListener = null;

    /**
     * Stores the three strings under fixed argument keys so they survive the fragment being
     * recreated; onCreateDialog reads them back by the same keys.
     */
    public static TemplateDialogActivity newInstance(String receiver, String subject, String body){
        TemplateDialogActivity frag = new TemplateDialogActivity();
        Bundle args = new Bundle();
        args.putString("receiver", receiver);
        args.putString("subject", subject);
        args.putString("body", body);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SaveTemplateDialogListener) {
            this.mListener = (SaveTemplateDialogListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment fragment = this.getTargetFragment();
        // Runs after onAttach, so a matching target fragment overrides any listener already taken
        // from the activity.
        if (fragment != null && fragment instanceof SaveTemplateDialogListener) {
            this.mListener = (SaveTemplateDialogListener) fragment;
        }

        if (this.mListener == null) {
            // Without a listener the OK result has nowhere to go, so the dialog closes; the
            // state-loss variant does not fail when the host's state has already been saved.
            this.dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View template = View.inflate(getActivity(), R.layout.dialog_template, null);
        final EditText receiver = (EditText) template.findViewById(R.id.dialog_template_receiver);
        final EditText subject = (EditText) template.findViewById(R.id.dialog_template_subject);
        final EditText body = (EditText) template.findViewById(R.id.dialog_template_body);
        Bundle args = this.getArguments();
        // A missing argument gives null here, which leaves that field empty.
        receiver.setText(args.getString("receiver"));
        subject.setText(args.getString("subject"));
        body.setText(args.getString("body"));
        return new AlertDialog.Builder(getActivity())
                .setView(template)
                .setTitle(R.string.dialog_template_title)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            String receiverString = receiver.getText().toString().trim();
                            String subjectString = subject.getText().toString().trim();
                            String bodyString = body.getText().toString();
                            mListener.onSaveTemplateClick(TemplateDialogActivity.this, receiverString, subjectString, bodyString);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();

    }


    /**
     * Implemented by the host activity or target fragment; the dialog instance is passed along
     * with the three edited values.
     */
    public interface SaveTemplateDialogListener{
        void onSaveTemplateClick(TemplateDialogActivity dialog, String receiver, String subject, String body);
    }

}
