/*
 * Asks for a tag name, either a new tag or a replacement for an existing one, and hands the result
 * to a listener. The old tag given to newInstance selects the mode, with null meaning add.
 * onCreateDialog reads it into oldString, and onOKClick uses it to choose the callback. The
 * listener comes from the activity or, taking priority, the target fragment; with neither,
 * onCreate dismisses the dialog.
 */
package cn.evvetra.account.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import cn.evvetra.account.R;

/**
 * 新增或修改标签的Dialog
 */
public class AddOrEditTagDialogFragment extends DialogFragment {
	/**
	 * 要修改的标签的旧字符串值
	 */
	private String oldString;
	/**
	 * 回调监听器
	 */
	private TagEditDialogListener mListener;

	/**
	 * 处理编辑标签的callback
	 */
	public interface TagEditDialogListener {
		/**
		 * 点击了新增标签的确定按钮
		 * 
		 * @param newString 编辑后的新标签
		 */
		void onTagAddOkClick(String newString);

		/**
		 * 点击了编辑标签的确定按钮
		 * 
		 * @param oldString 编辑前的旧标签
		 * @param newString 编辑后的新标签
		 */
		void onTagEditOkClick(String oldString, String newString);
	}

	/**
	 * 编辑标签
	 * 
	 * @param titleId  标签对话框标题ID，如修改标签、增加标签等
	 * @param oldTitle 新增标签，此为null，编辑标签，此为要编辑的旧标签
	 * @return 当前dialog实例
	 */
	public static AddOrEditTagDialogFragment newInstance(int titleId, String oldTitle) {
		AddOrEditTagDialogFragment frag = new AddOrEditTagDialogFragment();
		Bundle b = new Bundle();
		b.putInt("title_id", titleId);
		b.putString("old_string", oldTitle);
		frag.setArguments(b);

		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof TagEditDialogListener) {
			mListener = (TagEditDialogListener) activity;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Fragment fragment = getTargetFragment();
		if (fragment != null && fragment instanceof TagEditDialogListener) {
			mListener = ((TagEditDialogListener) fragment);
		}

		if (mListener == null) {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public @NonNull
	Dialog onCreateDialog(Bundle savedInstanceState) {
		final EditText editText = new EditText(getActivity());
		// This dimension is applied as padding on all four sides of the EditText inside the
		// dialog.
		int margin = (int) getResources().getDimension(R.dimen.dialog_edge_margin);
		editText.setSingleLine();

		Bundle b = this.getArguments();
		// oldString is set here rather than in onCreate, so onOKClick relies on onCreateDialog
		// having already run.
		oldString = b.getString("old_string");
		if (oldString == null) {
			editText.setHint(R.string.dialog_edittext_hint_add_new_tag);
		} else {
			// The old tag is only a hint, so the field starts empty when editing.
			editText.setHint(oldString);
		}

		return new AlertDialog.Builder(getActivity()).setView(editText, margin, margin, margin, margin)
				.setTitle(b.getInt("title_id"))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The input is trimmed, so a whitespace-only entry is passed on as an
						// empty string.
						onOKClick(editText.getText().toString().trim());
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
	}

	/**
	 * 点击了确定按钮
	 * 
	 * @param newString 要编辑的新标签内容
	 */
	public void onOKClick(String newString) {
		// With no listener the click has no effect; otherwise a null oldString sends an add and
		// any other value sends an edit.
		if (mListener != null) {
			if (oldString == null) {
				mListener.onTagAddOkClick(newString);
			} else {
				mListener.onTagEditOkClick(oldString, newString);
			}
		}
	}
}
