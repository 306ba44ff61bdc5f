/*
 * Shows a titled list of strings, with an optional single button, and reports to a listener which
 * item was tapped or that the button was pressed. newInstance puts the title id, the items and the
 * button text id into the arguments, and onCreateDialog reads them back. The listener comes from
 * the activity or, taking priority, the target fragment, and onCreate dismisses the dialog when
 * neither implements it.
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

/**
 * Description:只显示一个列表的对话框。至于列表的每一项的点击事件，由调用处决定。
 */
public class ListDialogFragment extends DialogFragment {
	/**
	 * 回调监听器
	 */
	private ListDialogListener mListener = null;

	/**
	 * 列表对话框监听器接口
	 */
	public interface ListDialogListener {
		/**
		 * 点击了列表某一项
		 * 
		 * @param dialog 当前对话框
		 * @param pos    点击位置
		 */
		void onListItemClick(ListDialogFragment dialog, int pos);

		/**
		 * 点击了对话框上的按钮
		 * 
		 * @param dialog 当前对话框
		 */
		void onOneButtonClick(ListDialogFragment dialog);
	}

	/**
	 * @Description:创建单个列表对话框
	 * 
	 * @param titleId      标题id
	 * @param items        显示的内容
	 * @param buttonTextId 按钮id。如果没有按钮，则为0；否则为按钮上字符串的id
	 * @return 对话框实例
	 */
	public static ListDialogFragment newInstance(int titleId, String[] items, int buttonTextId) {
		ListDialogFragment frag = new ListDialogFragment();
		Bundle b = new Bundle();
		b.putInt("title_id", titleId);
		b.putStringArray("string_array", items);
		// A button id of 0 means the dialog has no button.
		b.putInt("button_id", buttonTextId);
		frag.setArguments(b);

		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof ListDialogListener) {
			mListener = (ListDialogListener) activity;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Fragment fragment = getTargetFragment();
		if (fragment != null && fragment instanceof ListDialogListener) {
			mListener = ((ListDialogListener) fragment);
		}

		if (mListener == null) {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public @NonNull
	Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getArguments().getInt("title_id"));
		// which is the index into the items array; e.g. tapping the third item reports 2.
		builder.setItems(getArguments().getStringArray("string_array"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mListener != null) {
					mListener.onListItemClick(ListDialogFragment.this, which);
				}
			}
		});

		int buttonId = getArguments().getInt("button_id");
		// The button is added only for a nonzero id, because 0 is never a valid Android resource
		// id.
		if (buttonId != 0) {
			builder.setPositiveButton(buttonId, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mListener != null) {
						// The fragment passes itself so a listener that serves several list
						// dialogs can tell which one was clicked.
						mListener.onOneButtonClick(ListDialogFragment.this);
					}
				}
			});
		}

		return builder.create();
	}
}
