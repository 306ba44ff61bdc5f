/*
 * Screen for a Google Drive backup account, which stores only an account name and a last backup
 * time; authorization itself is left to the Google account system. With no saved name it opens the
 * account chooser; the chosen name is saved at once and then checked by CheckAccount, which lists
 * the Drive app folder. A recoverable authorization error from either the check or a sync launches
 * Google's consent screen; a refusal there reopens the chooser, and a grant saves the account. The
 * sync button runs SyncData, which works like the Baidu screen's task but adds this authorization
 * recovery. Both tasks share one GoogleDrive instance, and each result is applied only by the task
 * stored in its field.
 */
package cn.evvetra.account.fragment;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvetra.account.R;
import cn.evvetra.account.bean.YunAccountBean;
import cn.evvetra.account.data.GoogleDrive;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.dialog.ProgressDialogFragment;
import cn.evvetra.account.util.OnQuitListener;
import cn.evvetra.util.tools.TimeUtil;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

import java.util.Arrays;

public class GoogleDriveFragment extends Fragment {
    /**
     * Only the name and last backup time travel in the arguments; no token is stored by this
     * screen.
     */
    private static final String KEY_ACCOUNT = "key_account";
    private static final String KEY_LAST_BACKUP_TIME = "key_last_backup_time";
    
    /**
     * Request codes that onActivityResult uses to tell the chooser's answer from the consent
     * screen's answer.
     */
    private static final int REQUEST_ACCOUNT_PICKER = 1;
    private static final int REQUEST_AUTHORIZATION = 2;
    
    private OnQuitListener onQuitListener = null;
    
    private YunAccountBean yunAccount = null;
    
    private TextView textBackupAccountName = null;
    private TextView textBackupLastBackupTime = null;
    private Button syncButton = null;
    
    private GoogleDrive googleDrive = null;
    /**
     * The running tasks; each onPostExecute compares itself with these fields and acts only if it
     * is still the current one.
     */
    private CheckAccount checkAccount = null;
    private SyncData syncData = null;
    
    public static GoogleDriveFragment newInstance(YunAccountBean yunAccount) {
        GoogleDriveFragment fragment = new GoogleDriveFragment();
        Bundle args = new Bundle();
        args.putString(KEY_ACCOUNT, yunAccount.accountName);
        args.putLong(KEY_LAST_BACKUP_TIME, yunAccount.lastBackupTime);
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
        yunName.setText(R.string.data_backup_yun_name_google);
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
                // Each tap replaces syncData, so only the newest task updates the account; an
                // older task merely closes its own dialog.
                syncData = new SyncData();
                syncData.execute(googleDrive);
            }
        });
        return currentFragmentView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        yunAccount = new YunAccountBean();
        yunAccount.accountName = getArguments().getString(KEY_ACCOUNT);
        yunAccount.lastBackupTime = getArguments().getLong(KEY_LAST_BACKUP_TIME);
        updateData(false, false);
        googleDrive = new GoogleDrive(getActivity());
        // An empty name means no account has been chosen yet; the answer comes back in
        // onActivityResult under REQUEST_ACCOUNT_PICKER.
        if (TextUtils.isEmpty(yunAccount.accountName)) {
            try {
                GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(getActivity(),
                        Arrays.asList("https://www.googleapis.com/auth/drive.appdata"));
                startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
            } catch (ActivityNotFoundException e) {
                // No activity can handle the chooser intent, so the screen reports it and quits.
                Toast.makeText(getActivity(), R.string.toast_backup_no_google_app, 
                        Toast.LENGTH_LONG).show();
                onQuitListener.onQuit();
            }
        } else {
            // A saved name is used as is, without a check; authorization problems then show up
            // during sync.
            googleDrive.setYunAccount(yunAccount);
        }
    }

    @Override
    public void onDestroy() {
        // Both tasks are cancelled; a cancelled task gets onCancelled instead of onPostExecute and
        // applies nothing.
        if (checkAccount != null) {
            checkAccount.cancel(true);
        }
        if (syncData != null) {
            syncData.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * flashTime stamps the current time and save writes the account to Preference and the
     * arguments; an empty name or a zero time shows as "---".
     */
    public void updateData(boolean flashTime, boolean save) {
        if (flashTime) {
            yunAccount.lastBackupTime = System.currentTimeMillis();
        }
        if (save) {
            Preference.saveYunAccount(getActivity(), yunAccount);
            // A recreated fragment starts again from its arguments, so they follow the account.
            getArguments().putString(KEY_ACCOUNT, yunAccount.accountName);
            getArguments().putLong(KEY_LAST_BACKUP_TIME, yunAccount.lastBackupTime);
        }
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ACCOUNT_PICKER:
                // A missing intent or missing extras is treated like a cancelled chooser and
                // leaves the screen.
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    yunAccount.accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    googleDrive.setYunAccount(yunAccount);
                    // The choice is saved before it is verified, so it persists even if the check
                    // below fails.
                    Preference.saveYunAccount(getActivity(), yunAccount);
                    checkAccount = new CheckAccount();
                    checkAccount.execute(googleDrive);
                } else {
                    onQuitListener.onQuit();
                }
                break;
            case REQUEST_AUTHORIZATION:
                // Declined consent reopens the chooser, so the user can pick another account or
                // cancel it and leave.
                if (resultCode != Activity.RESULT_OK) {
                    GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(getActivity(),
                            Arrays.asList("https://www.googleapis.com/auth/drive.appdata"));
                    startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
                } else {
                    // Consent granted: the account is saved, but the interrupted check or sync is
                    // not rerun here.
                    updateData(false, true);
                }
                break;
        }
    }
    
    /**
     * Verifies the chosen account by listing the app folder in the background, then applies the
     * result on the main thread.
     */
    private class CheckAccount extends AsyncTask<GoogleDrive, Void, GoogleDrive> {
        private ProgressDialogFragment progressDialog = null;
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialogFragment.newInstance();
            progressDialog.show(getActivity().getSupportFragmentManager(), "progress_dialog");
        }
        
        @Override
        protected GoogleDrive doInBackground(GoogleDrive... params) {
            GoogleDrive googleDrive = params[0];
            googleDrive.checkAccount();
            return googleDrive;
        }
        
        @Override
        protected void onPostExecute(GoogleDrive result) {
            if (!isCancelled() && checkAccount == this) {
                progressDialog.dismissAllowingStateLoss();
                if (result.isOk()) {
                    updateData(false, true);
                } else if (result.errorCode == 3 && result.exception instanceof 
                        UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException)result.exception).getIntent(),
                            REQUEST_AUTHORIZATION);
                } else {
                    Toast.makeText(getActivity(), result.getErrorString(), Toast.LENGTH_LONG).show();
                }
                checkAccount = null;
            }
        }
    }
    
    private class SyncData extends AsyncTask<GoogleDrive, Void, GoogleDrive> {
        private ProgressDialogFragment progressDialog = null;
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialogFragment.newInstance();
            progressDialog.show(getActivity().getSupportFragmentManager(), "progress_dialog");
        }
        
        @Override
        protected GoogleDrive doInBackground(GoogleDrive... params) {
            GoogleDrive googleDrive = params[0];
            // The cancel flag is checked between steps only; a step already running finishes
            // before it is seen.
            if (!isCancelled()) {
                googleDrive.exportToLocal();
                if (googleDrive.isOk() && !isCancelled()) {
                    googleDrive.needStartSync();
                    if (googleDrive.needSync && !isCancelled()) {
                        googleDrive.startSync();
                    }
                }
            }
            return googleDrive;
        }

        @Override
        protected void onPostExecute(GoogleDrive result) {
            if (!isCancelled() && syncData == this) {
                progressDialog.dismissAllowingStateLoss();
                if (result.isOk()) {
                    if (result.needSync) {
                        Toast.makeText(getActivity(), getResources().getString(
                                R.string.toast_backup_sync_complete), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(
                                R.string.toast_backup_no_need_sync), Toast.LENGTH_LONG).show();
                    }
                    // Stamps and saves the backup time even when no sync was needed.
                    updateData(true, true);
                } else if (result.errorCode == 3 && result.exception instanceof 
                        UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException)result.exception).getIntent(),
                            REQUEST_AUTHORIZATION);
                } else {
                    Toast.makeText(getActivity(), result.getErrorString(), Toast.LENGTH_LONG).show();
                }
                // Cleared so onDestroy has no finished task to cancel.
                syncData = null;
            } else {
                // A superseded task still closes its own progress dialog.
                progressDialog.dismissAllowingStateLoss();
            }
        }
    }
}
