/*
 * Lets the user edit an email-style receiver, subject and body, prefilled from the arguments, and
 * hands the edited values to the host activity. newInstance stores the three strings in the
 * arguments. onCreateDialog inflates the template layout, fills its three EditTexts and wires OK
 * to the listener. Cancel only closes the dialog.
 */
package cn.evvetra.account.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import cn.evvetra.account.R;

public class TemplateDialogFragment extends DialogFragment
{
	public interface SaveTemplateDialogListener
	{
		public void onSaveTemplateClick(TemplateDialogFragment dialogFragment, String receiver, String subject, String body);
	}

	private SaveTemplateDialogListener mListener 	= null;

	public TemplateDialogFragment()
	{

	}

	static public TemplateDialogFragment newInstance(String receiver, String subject, String body)
	{
		TemplateDialogFragment saveTemplateDialogFragment = new TemplateDialogFragment();

		Bundle args = new Bundle();
		args.putString("receiver", receiver);
		args.putString("subject", subject);
		args.putString("body", body);
		saveTemplateDialogFragment.setArguments(args);

		return saveTemplateDialogFragment;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// The cast throws ClassCastException when the host activity does not implement
		// SaveTemplateDialogListener.
		mListener = (SaveTemplateDialogListener)activity;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The layout is inflated with no parent, because the AlertDialog supplies the container
		// through setView.
		View template = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_template, null);
		final EditText receiver = (EditText) template.findViewById(R.id.dialog_template_receiver);
		final EditText subject  = (EditText) template.findViewById(R.id.dialog_template_subject);
		final EditText body     = (EditText) template.findViewById(R.id.dialog_template_body);
		
		// The fields are filled from the arguments every time the dialog is created, starting from
		// the values given to newInstance.
		Bundle args   = getArguments();
		receiver.setText(args.getString("receiver"));
		subject.setText(args.getString("subject"));
		body.setText(args.getString("body"));
		
		return new AlertDialog.Builder(getActivity())
																.setView(template)
																.setTitle(R.string.dialog_template_title)
																.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
																{
																	@Override
																	public void onClick(DialogInterface dialog, int whichButton)
																	{
																		// The receiver and subject are trimmed. The body is
																		// passed untouched, so its leading and trailing
																		// whitespace and line breaks are kept.
																		String receiverString = receiver.getText().toString().trim();
																		String subjectString  = subject.getText().toString().trim();
																		String bodyString     = body.getText().toString();
																		
																		mListener.onSaveTemplateClick(TemplateDialogFragment.this, receiverString, subjectString, bodyString);
																	}
																})
																.setNegativeButton(android.R.string.cancel, null)
																.create();
	}
}
