/*
 * Background task that first runs an optional version check from its first argument. Then, for a
 * stored user without a login error, it downloads account data and records the last sync time only
 * if that download reports success. Sync exceptions are printed and swallowed.
 */
package cn.evvetra.account.asynctask;

import android.os.AsyncTask;

import cn.evvetra.account.MyApplication;
import cn.evvetra.account.bean.GsonUser;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.data.SyncAccountData;
import cn.evvetra.account.util.CheckVersion;

public class PreparatoryWork extends AsyncTask<CheckVersion, Void, Void> {
	
	private MyApplication application;

	public PreparatoryWork(MyApplication application) {
		super();
		this.application = application;
	}


	@Override
	protected Void doInBackground(CheckVersion... params) {
		// A due version check stores what the server offers; the main screen shows it next start.
		if(params.length > 0 && params[0].shoudCheckVersion()) {
			params[0].checkVersionFromInternet();
		}
		
		GsonUser gsonUser = Preference.getGsonUser(application);
		if(gsonUser != null && !gsonUser.loginError) {
			try {
				SyncAccountData syncAccount = new SyncAccountData(application, gsonUser);
				if(syncAccount.downloadAccountData()) {
					Preference.saveLastSyncTime(application);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Cleared from the background thread on every path, once the download attempt is over.
		application.preparatoryWork = null;
		return null;
	}
}
