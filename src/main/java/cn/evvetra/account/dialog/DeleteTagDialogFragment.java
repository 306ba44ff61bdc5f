/*
 * Confirms deleting a tag named in the arguments; the name both fills the message and goes back to
 * the listener on OK.
 */
package cn.evvetra.account.dialog;

import android.os.Bundle;

import cn.evvetra.account.R;

/**
 * Asks before a tag is deleted. The caller deletes it and moves its bills to no tag.
 */
public class DeleteTagDialogFragment extends SureDialogFragment<DeleteTagDialogFragment.DeleteTagDialogListener> {

	public interface DeleteTagDialogListener {
		void onSureDeleteTagClick(String deletingTagName);
	}

	public DeleteTagDialogFragment() {
		super(DeleteTagDialogListener.class);
	}

	public static DeleteTagDialogFragment newInstance(String deletingTag) {
		DeleteTagDialogFragment frag = new DeleteTagDialogFragment();
		Bundle b = new Bundle();
		b.putString("deleting_tag", deletingTag);
		frag.setArguments(b);
		return frag;
	}

	@Override
	CharSequence getMessage() {
		// The tag name fills the placeholder in the message resource, so the user sees which tag
		// is meant.
		return getString(R.string.dialog_message_delete_tag, getArguments().getString("deleting_tag"));
	}

	@Override
	void onSure(DeleteTagDialogListener listener) {
		// Only the name is returned; the listener gets no reference to the dialog.
		listener.onSureDeleteTagClick(getArguments().getString("deleting_tag"));
	}
}
