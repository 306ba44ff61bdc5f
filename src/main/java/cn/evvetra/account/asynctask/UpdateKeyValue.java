/*
 * Runs a database change off the UI thread behind a progress dialog. onPreExecute shows the
 * dialog, doInBackground waits 400 ms and then deletes or updates through DBOperation depending on
 * how many strings it got, and onPostExecute dismisses the dialog.
 */
package cn.evvetra.account.asynctask;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import cn.evvetra.account.data.DBOperation;
import cn.evvetra.account.dialog.ProgressDialogFragment;

public class UpdateKeyValue extends AsyncTask<String, Void, Void> {

	private FragmentActivity activity = null;
	private ProgressDialogFragment progressDialog = null;

	public UpdateKeyValue(FragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialogFragment.newInstance();
		progressDialog.show(activity.getSupportFragmentManager(),
				"progress_dialog");
	}

	@Override
	protected Void doInBackground(String... params) {
		try {
			Thread.sleep(400);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Two strings go to the delete call and three to the update call, whose last argument is
		// null; any other count writes nothing, though the dialog still appears and closes.
		if (params.length == 2) {
			// 删除
			DBOperation.deleteAllAccount(activity.getApplicationContext(),
					params[0], params[1]);
		} else if (params.length == 3) {
			// 更改
			DBOperation.updateAllAccount(activity.getApplicationContext(),
					params[0], params[1], params[2], null);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (progressDialog != null && !progressDialog.isHidden())
			progressDialog.dismissAllowingStateLoss();
	}

}
