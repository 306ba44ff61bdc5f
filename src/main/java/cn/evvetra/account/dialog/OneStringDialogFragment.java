/*
 * Asks the user for one line of text in an alert dialog and returns it to the host activity.
 * newInstance puts the title and hint resource ids in the arguments, and the optional default
 * content goes into a public field. onCreateDialog builds a single-line EditText. OK passes the
 * trimmed text to onOkClick, and Cancel does nothing.
 */
package cn.evvetra.account.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.widget.EditText;

/** 
* @ Description -- 从dialog中得到一个字符串
*/
public class OneStringDialogFragment extends DialogFragment
{
	public interface OneStringDialogListener
	{
		public void onOkClick(OneStringDialogFragment dialogFragment, String arg);
	}

	private OneStringDialogListener mListener 	= null;
	/**
	 * This is kept as a plain field, not in the arguments, so a fragment rebuilt through the empty
	 * constructor has null here and falls back to the hint resource.
	 */
	public String defaultContent				= null;

	public OneStringDialogFragment()
	{

	}

	static public OneStringDialogFragment newInstance(int titleId, int hintId)
	{
		OneStringDialogFragment oneStringDialogFragment = new OneStringDialogFragment();

		oneStringDialogFragment.defaultContent = null;

		Bundle args						= new Bundle();
		args.putInt("title_id", titleId);
		args.putInt("hint_id", hintId);
		oneStringDialogFragment.setArguments(args);

		return oneStringDialogFragment;
	}

	static public OneStringDialogFragment newInstance(int titleId, int hintId, String defaultContent)
	{
		OneStringDialogFragment oneStringDialogFragment 	= new OneStringDialogFragment();
		oneStringDialogFragment.defaultContent 	= defaultContent;

		Bundle args = new Bundle();
		args.putInt("title_id", titleId);
		args.putInt("hint_id", hintId);
		oneStringDialogFragment.setArguments(args);

		return oneStringDialogFragment;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The cast throws ClassCastException when the host activity does not implement
		// OneStringDialogListener.
		mListener = (OneStringDialogListener)activity;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final EditText edittextAdd = new EditText(getActivity());

		// The default content is shown only as a hint, not as entered text. Pressing OK without
		// typing therefore returns an empty string.
		if (TextUtils.isEmpty(defaultContent))
			edittextAdd.setHint(getArguments().getInt("hint_id"));
		else
			edittextAdd.setHint(defaultContent);

		edittextAdd.setSingleLine();

		return new AlertDialog.Builder(getActivity())
					.setView(edittextAdd)
					.setTitle(getArguments().getInt("title_id"))
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// Surrounding whitespace is removed, so input made only of spaces also
							// arrives as an empty string.
							String newString		= edittextAdd.getText().toString().trim();
							mListener.onOkClick(OneStringDialogFragment.this, newString);
						}
					})
					.setNegativeButton(android.R.string.cancel, null)
					.create();
	}
}
