/*
 * Screen for a Baidu cloud backup account: it rebuilds the account from its fragment arguments,
 * shows the account name and last backup time, and either reuses a stored token that has not
 * expired or starts an OAuth login. Login results come back through onComplete, onException or
 * onCancel; a login failure or cancel, like the logout button, hands control to the host's
 * OnQuitListener. The sync button runs SyncData, which exports, checks and syncs through BaiduYun
 * off the main thread and then stamps and saves the account. updateData is the single place that
 * writes the account to Preference and back into the arguments.
 */
package cn.evvetra.account.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvetra.account.R;
import cn.evvetra.account.bean.YunAccountBean;
import cn.evvetra.account.data.BaiduYun;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.dialog.ProgressDialogFragment;
import cn.evvetra.account.util.OnQuitListener;
import cn.evvetra.util.tools.TimeUtil;

import com.baidu.oauth.BaiduOAuth;

public class BaiduYunFragment extends Fragment implements BaiduOAuth.OAuthListener {
    /**
     * Bundle keys under which the arguments carry every field needed to rebuild the account.
     */
    private static final String KEY_ACCESS_TOKEN = "key_access_token";
    private static final String KEY_USER_NAME = "key_user_name";
    private static final String KEY_LAST_BACKUP_TIME = "key_last_backup_time";
    private static final String KEY_EXPIRATION_TIME = "key_expiration_time";
    
    /**
     * The host activity, cast in onAttach; a host that does not implement OnQuitListener throws
     * ClassCastException there.
     */
    private OnQuitListener onQuitListener = null;
    
    /**
     * Rebuilt in onActivityCreated, then changed by onComplete and updateData.
     */
    private YunAccountBean yunAccount = null;
    
    private TextView textBackupAccountName = null;
    private TextView textBackupLastBackupTime = null;
    private Button syncButton = null;
    
    /**
     * Created in onActivityCreated and handed to each SyncData task.
     */
    private BaiduYun baiduYun = null; 
    private SyncData syncData = null;
    
    /**
     * A lastBackupTime of 0 is later shown as "---".
     */
    public static BaiduYunFragment newInstance(YunAccountBean yunAccount) {
        BaiduYunFragment fragment = new BaiduYunFragment();
        Bundle args = new Bundle();
        args.putString(KEY_ACCESS_TOKEN, yunAccount.accessToken);
        args.putString(KEY_USER_NAME, yunAccount.accountName);
        args.putLong(KEY_LAST_BACKUP_TIME, yunAccount.lastBackupTime);
        args.putLong(KEY_EXPIRATION_TIME, yunAccount.expirationTime);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onAttach(Activity activity) {
        onQuitListener = (OnQuitListener)activity;
        super.onAttach(activity);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View currentFragmentView = inflater.inflate(R.layout.fragment_manage_yun_data,
                container, false);
        TextView yunName = (TextView)currentFragmentView.findViewById(R.id.main_backup_yun_name);
        yunName.setText(R.string.data_backup_yun_name_baidu);
        textBackupAccountName = 
                (TextView)currentFragmentView.findViewById(R.id.main_backup_account_name);
        textBackupLastBackupTime =
                (TextView)currentFragmentView.findViewById(R.id.main_backup_last_backuptime);
        currentFragmentView.findViewById(R.id.main_backup_button_logout).setOnClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQuitListener.onQuit();
            }
        });
        syncButton = (Button)currentFragmentView.findViewById(R.id.main_backup_button_sync);
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap replaces syncData. An earlier task keeps running, but its onPostExecute
                // only closes its dialog because syncData no longer refers to it.
                syncData = new SyncData();
                syncData.execute(baiduYun);
            }
        });
        return currentFragmentView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the text views already exist when updateData(false, false)
        // renders them without saving.
        yunAccount = new YunAccountBean();
        yunAccount.accessToken = getArguments().getString(KEY_ACCESS_TOKEN);
        yunAccount.accountName = getArguments().getString(KEY_USER_NAME);
        yunAccount.lastBackupTime = getArguments().getLong(KEY_LAST_BACKUP_TIME);
        yunAccount.expirationTime = getArguments().getLong(KEY_EXPIRATION_TIME);
        updateData(false, false);
        baiduYun = new BaiduYun(getActivity());
        // The token is reused only if it is non-empty and its expiration is now or later;
        // otherwise a login starts, and its answer arrives through the OAuth callbacks.
        if (!TextUtils.isEmpty(yunAccount.accessToken) && 
                yunAccount.expirationTime >= System.currentTimeMillis()) {
            baiduYun.setYunAccount(yunAccount);
        } else {
            baiduYun.loginBaiduYun(this);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        if (syncData != null) {
            // A cancelled AsyncTask gets onCancelled rather than onPostExecute, so a cancelled
            // sync shows no toast and saves nothing.
            syncData.cancel(true);
        }
        super.onDestroy();
    }
    
    /**
     * Returns the same BaiduYun it was given, so onPostExecute reads the state the background
     * steps left on it.
     */
    private class SyncData extends AsyncTask<BaiduYun, Void, BaiduYun> {
        private ProgressDialogFragment progressDialog = null;
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialogFragment.newInstance();
            progressDialog.show(getActivity().getSupportFragmentManager(), "progress_dialog");
        }
        
        @Override
        protected BaiduYun doInBackground(BaiduYun... params) {
            BaiduYun baiduYun = params[0];
            // The cancel flag is checked between steps only; a step already running finishes
            // before it is seen.
            if (!isCancelled()) {
                baiduYun.exportToLocal();
                if (baiduYun.isOk() && !isCancelled()) {
                    // The return value is ignored; the needSync field it sets decides the next
                    // step and the toast.
                    baiduYun.needStartSync();
                    if (baiduYun.needSync && !isCancelled()) {
                        baiduYun.startSync();
                    }
                }
            }
            return baiduYun;
        }

        @Override
        protected void onPostExecute(BaiduYun result) {
            // Only the current, non-cancelled task updates the screen and the saved account.
            if (!isCancelled() && syncData == this) {
                progressDialog.dismissAllowingStateLoss();
                if (result.isOk()) {
                    // Toasts are skipped when the fragment is no longer attached to an activity.
                    if (isAdded()) {
                        if (result.needSync) {
                            Toast.makeText(getActivity(), getResources().getString(
                                    R.string.toast_backup_sync_complete), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(
                                    R.string.toast_backup_no_need_sync), Toast.LENGTH_LONG).show();
                        }
                    }
                    // Stamps and saves the backup time even when nothing needed syncing, so the
                    // time shown is the last successful check.
                    updateData(true, true);
                } else if (isAdded()) {
                    Toast.makeText(getActivity(), 
                            result.getErrorString(), Toast.LENGTH_LONG).show();
                }
                // Cleared so onDestroy has no finished task to cancel.
                syncData = null;
            } else {
                // A superseded task still closes its own progress dialog.
                progressDialog.dismissAllowingStateLoss();
            }
        }
    }
    
    @Override
    public void onException(String msg) {
        // Shows the login error message, then leaves through the host.
        Toast.makeText(getActivity(), getString(R.string.toast_backup_login_faile, msg),
                Toast.LENGTH_SHORT).show();
        onQuitListener.onQuit();
    }

    @Override
    public void onComplete(BaiduOAuth.BaiduOAuthResponse response) {
        // A null response leaves the account unchanged.
        if (response != null) {
            yunAccount.accountName = response.getUserName();
            yunAccount.accessToken = response.getAccessToken();
            // treat the token as expiring one day (86400 s) earlier than reported
            yunAccount.expirationTime = System.currentTimeMillis() +
                    (Integer.valueOf(response.getExpiresIn()) - 86400L) * 1000L;
            baiduYun.setYunAccount(yunAccount);
            // Saves the new token and name without stamping a backup time.
            updateData(false, true);
        }
    }

    @Override
    public void onCancel() {
        // A cancelled login leaves the screen through the host.
        onQuitListener.onQuit();
    }
    
    /**
     * flashTime stamps lastBackupTime with the current time, and save writes the whole account to
     * Preference and the arguments. An empty name or a zero time is shown as "---".
     */
    public void updateData(boolean flashTime, boolean save) {
        if (flashTime) {
            yunAccount.lastBackupTime = System.currentTimeMillis();
        }
        if (save) {
            Preference.saveYunAccount(getActivity(), yunAccount);
            // A recreated fragment starts again from its arguments, so they follow the account.
            getArguments().putString(KEY_ACCESS_TOKEN, yunAccount.accessToken);
            getArguments().putString(KEY_USER_NAME, yunAccount.accountName);
            getArguments().putLong(KEY_LAST_BACKUP_TIME, yunAccount.lastBackupTime);
            getArguments().putLong(KEY_EXPIRATION_TIME, yunAccount.expirationTime);
        }
        // Fallback text shown when the field is missing.
        String nameString = "---";
        if (!TextUtils.isEmpty(yunAccount.accountName)) {
            nameString = yunAccount.accountName;
        }
        String timeString = "---";
        if (yunAccount.lastBackupTime != 0) {
            timeString = TimeUtil.getTime(yunAccount.lastBackupTime);
        }
        textBackupAccountName.setText(getString(R.string.data_backup_account_name, nameString));
        textBackupLastBackupTime.setText(getString(R.string.data_backup_last_backup_time,
                timeString));
    }
}
