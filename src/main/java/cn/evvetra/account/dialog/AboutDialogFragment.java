/*
 * Builds an about dialog that shows the app name and version, with a button that hands an email
 * draft to another app and a cancel button. The version label is computed once in onCreateDialog
 * and reused for both the message text and the email subject.
 */
package cn.evvetra.account.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import cn.evvetra.account.R;
import cn.evvetra.util.tools.AndroidUtil;

/**
 * 关于对话框
 */
public class AboutDialogFragment extends DialogFragment {
	/**
	 * 创建关于对话框
	 * 
	 * @return 对话框实例
	 */
	public static AboutDialogFragment newInstance() {
		return new AboutDialogFragment();
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The label is the app name followed by the version in parentheses, e.g. version 1.2 gives
		// name(1.2); it is final so the click listener can capture it.
		final String versionName = getString(R.string.app_name) + "("
				+ AndroidUtil.getAppVersionName(getActivity()) + ")";
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dialog_title_about)
				.setMessage(getString(R.string.dialog_message_about, versionName))
				.setPositiveButton(R.string.dialog_button_send_email,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The official_email string resource is parsed as the URI that the
								// view intent opens.
								Uri uri = Uri.parse(getString(R.string.official_email));
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								it.putExtra(Intent.EXTRA_SUBJECT,
										getString(R.string.send_email_subject, versionName));
								// Two blank lines come before the system info, leaving room for
								// the user to type above it.
								it.putExtra(Intent.EXTRA_TEXT,
										"\r\n\r\n" + AndroidUtil.getSystemInfo());
								// When no installed activity can handle the intent, startActivity
								// throws ActivityNotFoundException; it is caught here and a long
								// toast is shown instead.
								try {
									startActivity(it);
								} catch (ActivityNotFoundException e) {
									Toast.makeText(getActivity().getApplicationContext(),
											R.string.toast_not_found_app_email, Toast.LENGTH_LONG)
											.show();
								}
							}
						})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
