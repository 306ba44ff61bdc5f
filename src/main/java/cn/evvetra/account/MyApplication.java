/*
 * Process-wide state shared by activities: a lazily created AllData, the version found at startup
 * and the background work. MainActivity calls startPreparatoryWork when created and startMopUpWork
 * when destroyed, and null checks on the task fields keep each from starting twice.
 */
package cn.evvetra.account;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import cn.evvetra.account.asynctask.MopUpWork;
import cn.evvetra.account.asynctask.PreparatoryWork;
import cn.evvetra.account.asynctask.SyncAccountTask;
import cn.evvetra.account.bean.VersionBean;
import cn.evvetra.account.data.AllData;
import cn.evvetra.account.data.DataSecurity;
import cn.evvetra.account.util.CheckVersion;
import cn.evvetra.util.tools.AndroidUtil;

public class MyApplication extends Application {

	private final static String TAG = "MyApplication";
	
	public VersionBean version = null;
	public PreparatoryWork preparatoryWork = null;
	public MopUpWork mopUpWork = null;
	public SyncAccountTask syncAccountTask = null;
	
	private AllData allData = null;

	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Created on the first request and reused afterwards.
	 */
	public AllData getAllAccount() {
		if(this.allData == null) {
			this.allData = new AllData(this);
		}
		return this.allData;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void startPreparatoryWork() {
		DataSecurity.checkData(this);
		
		CheckVersion checkVersion = new CheckVersion(this);
		this.version = checkVersion.getVersion();
		
		// Started once per process and only when the network is usable, with the same CheckVersion
		// passed to the task; executeOnExecutor needs API 11.
		if(this.preparatoryWork == null && AndroidUtil.isNetUsable(this)) {
			this.preparatoryWork = new PreparatoryWork(this);
			this.preparatoryWork.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, checkVersion);
		}
	}
	
	public void startMopUpWork() {
		// First call only: creates MopUpWork and starts SyncService; later calls do nothing.
		if(this.mopUpWork == null) {
			this.mopUpWork = new MopUpWork(this);
			Intent service = new Intent(this, SyncService.class);
			startService(service);
		}
	}
}
