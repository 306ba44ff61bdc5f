package cn.evvetra.account.dialog;

import cn.evvetra.account.R;

/**
 * Asks before the app is reset to a new install. The caller resets.
 */
public class ResetDialogActivity extends SureDialogFragment<ResetDialogActivity.ResetDialogListener> {

	public interface ResetDialogListener {
		void onSureResetClick();
	}

	public ResetDialogActivity() {
		super(ResetDialogListener.class);
	}

	public static ResetDialogActivity newInstance() {
		return new ResetDialogActivity();
	}

	@Override
	CharSequence getMessage() {
		return getString(R.string.dialog_message_reset);
	}

	@Override
	void onSure(ResetDialogListener listener) {
		listener.onSureResetClick();
	}
}
