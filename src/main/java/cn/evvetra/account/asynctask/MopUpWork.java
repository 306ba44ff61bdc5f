/*
 * Runs housekeeping synchronously on the calling thread. It backs up local data first, then
 * uploads the bills not yet synced, but only when the network is usable and a stored user has no
 * login error. Upload exceptions are printed and swallowed.
 */
package cn.evvetra.account.asynctask;

import cn.evvetra.account.MyApplication;
import cn.evvetra.account.bean.GsonUser;
import cn.evvetra.account.bean.ServerBillBean;
import cn.evvetra.account.data.DataSecurity;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.data.SyncAccountData;
import cn.evvetra.util.tools.AndroidUtil;

import java.util.ArrayList;

public class MopUpWork {
	
	private MyApplication application;

	public MopUpWork(MyApplication application) {
		this.application = application;
	}
	
	public void doInBackground() {
		
		//备份数据
		DataSecurity.backupData(application);
		
		if(AndroidUtil.isNetUsable(application)) {

			GsonUser gsonUser = Preference.getGsonUser(application);
			if(gsonUser != null && !gsonUser.loginError) {
				ArrayList<ServerBillBean> unsyncAccountList = SyncAccountData.getAllUnsyncAccountList(application);
				if(unsyncAccountList.size() > 0) {
					try {
						SyncAccountData syncAccount = new SyncAccountData(application, gsonUser);
						syncAccount.uploadAccountData(unsyncAccountList);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		// Cleared on every path, including offline or logged-out runs, so the application's
		// reference shows the work has finished.
		application.mopUpWork = null;
	}
}
