package cn.evvetra.account.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import cn.evvetra.account.R;

/**
 * Asks before a tag is deleted. The caller deletes it and moves its bills to no tag.
 */
public class DeleteTagDialogFragment extends DialogFragment {
	private DeleteTagDialogListener mListener;
	private String deletingTag;

	public interface DeleteTagDialogListener {
		void onSureDeleteTagClick(String deletingTagName);
	}

	public static DeleteTagDialogFragment newInstance(String deletingTag) {
		DeleteTagDialogFragment frag = new DeleteTagDialogFragment();
		Bundle b = new Bundle();
		b.putString("deleting_tag", deletingTag);
		frag.setArguments(b);
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof DeleteTagDialogListener) {
			mListener = (DeleteTagDialogListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fragment fragment = getTargetFragment();
		if (fragment instanceof DeleteTagDialogListener) {
			mListener = (DeleteTagDialogListener) fragment;
		}
		deletingTag = getArguments().getString("deleting_tag");
		if (mListener == null) {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle(android.R.string.dialog_alert_title)
				.setMessage(getString(R.string.dialog_message_delete_tag, deletingTag))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mListener.onSureDeleteTagClick(deletingTag);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
