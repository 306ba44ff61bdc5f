/*
 * Background two-way sync for the given user: a download, then an upload of unsynced bills, with
 * counts and error text collected in syncAccount.syncResult. The task registers itself in
 * application.syncAccountTask before running and clears it when done, and isTaskLive reads that
 * field. On completion it passes itself to an attached AccountFragment, which may be set or
 * cleared while it runs. When no fragment is attached, it shows a Toast of getStatusString
 * instead.
 */
package cn.evvetra.account.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import cn.evvetra.account.MyApplication;
import cn.evvetra.account.R;
import cn.evvetra.account.bean.GsonUser;
import cn.evvetra.account.bean.ServerBillBean;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.data.SyncAccountData;
import cn.evvetra.account.fragment.AccountFragment;
import cn.evvetra.account.util.CheckVersion;

import java.util.ArrayList;

public class SyncAccountTask extends AsyncTask<CheckVersion, Void, Void> {
	
	private static final String TAG = "SyncAccountTask";
	
	public SyncAccountData syncAccount = null;
	private AccountFragment accountFragment = null;
	private MyApplication application = null;

	public SyncAccountTask(MyApplication application, GsonUser gsonUser) {
		super();
		this.application = application;
		this.syncAccount = new SyncAccountData(application, gsonUser);
	}

	public void setAccountFragment(AccountFragment accountFragment) {
		this.accountFragment = accountFragment;
	}
	
	public void clearAccountFragment() {
		this.accountFragment = null;
	}
	
	/**
	 * Error text takes precedence; otherwise the backup-info format receives the update, add and
	 * upload counts in that order.
	 */
	public String getStatusString() {
		if(!TextUtils.isEmpty(syncAccount.syncResult.errorString)) {
			return syncAccount.syncResult.errorString;
		} else {
			return String.format(application.getString(R.string.text_backup_info),
					syncAccount.syncResult.updateNum,
					syncAccount.syncResult.addNum,
					syncAccount.syncResult.uploadNum);
		}
	}

	/**
	 * Reads the shared application field, so it reports whether any registered sync task is
	 * pending, not only this one.
	 */
	public boolean isTaskLive() {
		return application.syncAccountTask != null;
	}

	@Override
	protected void onPreExecute() {
		application.syncAccountTask = this;
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(CheckVersion... params) {
		try {
			// Upload only follows a successful download. The last sync time is saved when nothing
			// is left to upload or the upload succeeds. Any exception is reported as an error
			// answer.
			if(syncAccount.downloadAccountData()) {
				ArrayList<ServerBillBean> unsyncAccountList = SyncAccountData.getAllUnsyncAccountList(application);
				if(unsyncAccountList.size() > 0) {
					if(syncAccount.uploadAccountData(unsyncAccountList)) {
						Preference.saveLastSyncTime(application);
					}
				} else {
					Preference.saveLastSyncTime(application);
				}
			}
		} catch (Exception e) {
			// Replaces any error text the sync already set with a generic response-code message.
			syncAccount.syncResult.errorString = application.getString(R.string.toast_response_code_error);
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Cleared before the fragment is updated, so isTaskLive already reads false when the
		// fragment inspects this task.
		application.syncAccountTask = null;
		if(accountFragment != null) {
			accountFragment.setViewSyncState(this);
		} else {
			Toast.makeText(application, getStatusString(), Toast.LENGTH_SHORT).show();
		}
	}
}
