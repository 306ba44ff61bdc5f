/*
 * Runs, on IntentService's worker thread, the background work held in the application's mopUpWork
 * field, and does nothing when that field is null.
 */
package cn.evvetra.account;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.content.Intent;
import android.os.Build;

/**
 * 同步Service
 */
public class SyncService extends IntentService {

    private static final String TAG = "SyncService";

    public SyncService() {
        // Used to name the worker thread, important only for debugging.
        super("SyncService");
        // With redelivery on, the system restarts the service with the same intent if the process
        // dies before onHandleIntent returns.
        setIntentRedelivery(true);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onHandleIntent(Intent intent) {
        MyApplication application = (MyApplication) getApplication();
        if (application.mopUpWork != null) {
            application.mopUpWork.doInBackground();
        }
    }
}
