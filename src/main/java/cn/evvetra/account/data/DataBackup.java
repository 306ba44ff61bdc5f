/*
 * Forms the base of the backup flow and the fallback used when no cloud account is set.
 * getDataBackup chooses BaiduYun, GoogleDrive or this plain class from the account. exportToLocal
 * writes every record from DBOperation.getAllAccountEvenDelete as JSON into a local directory, one
 * file per 30-day bucket. startSync then runs the subclass download, mergeData and the subclass
 * upload in that order, stopping at the first failure. All steps report through the shared
 * errorCode field, which isOk and getErrorString read and reset clears along with the cached file
 * lists.
 */
package cn.evvetra.account.data;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Environment;

import cn.evvetra.account.MyApplication;
import cn.evvetra.account.R;
import cn.evvetra.account.bean.AccountBean;
import cn.evvetra.account.bean.BackupFile;
import cn.evvetra.account.bean.YunAccountBean;
import cn.evvetra.account.util.Utils;
import cn.evvetra.util.tools.Security;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DataBackup {
    YunAccountBean yunAccount = null;
    Context mContext = null;
    /**
     * 0 means success, and 1 to 3 select messages in getErrorString. Each directory lookup and
     * service step overwrites it, so only the latest step's result is kept.
     */
    public int errorCode = 0;
    /**
     * Written by the subclass needStartSync; this class only clears it in reset.
     */
    public boolean needSync = false;
    /**
     * Valid files in the local directory, filled by exportToLocal. It is null before the first
     * export and after reset.
     */
    protected ArrayList<BackupFile> localFiles = null;
    /**
     * Valid files in the remote-copy directory after downloadAllFile; mergeData iterates over
     * them.
     */
    protected ArrayList<BackupFile> remoteFiles = null;
    
    /**
     * Bucket width for exportToLocal: 30 days in milliseconds, 30 × 86,400,000 = 2,592,000,000,
     * computed as a long.
     */
    public static final long TIME_INTERVAL            = 30*AlarmManager.INTERVAL_DAY;
    
    public DataBackup(Context mContext){
        this.mContext = mContext;
    }
    
    public void setYunAccount(YunAccountBean yunAccount){
        this.yunAccount = yunAccount;
    }
    
    /**
     * A null account, or one with neither a token nor a name, gets a plain DataBackup. Its
     * download and upload return false, and couldStartYunSync reports false for it.
     */
    public static DataBackup getDataBackup(Context mContext, YunAccountBean yunAccount){
        DataBackup backup;
        if(yunAccount != null){
            if(yunAccount.isBaiduAccount()){
                backup = new BaiduYun(mContext);
                backup.setYunAccount(yunAccount);
                return backup;
            } else if(yunAccount.isGoogleAccount()){
                backup = new GoogleDrive(mContext);
                backup.setYunAccount(yunAccount);
                return backup;
            }
        }
        backup = new DataBackup(mContext);
        return backup;
    }
    
    public void exportToLocal() {
        File localDir = getLocalBackupDir();
        if (localDir != null) {
            String rootPath = localDir.getAbsolutePath()+"/";
            
            // The directory is emptied first because file names carry a content hash. Without
            // this, a bucket whose records changed would leave its old file next to the new one.
            File[] files = localDir.listFiles();
            if(files != null){
                for (File temp : files) {
                    temp.delete();
                }
            }
            
            ArrayList<AccountBean> allAccountList = DBOperation.getAllAccountEvenDelete(
                    mContext, DBHelper.TB_CREATE_TIME);
            HashMap<String, String> resultMap = new HashMap<String, String>();
            ArrayList<AccountBean> tempList = new ArrayList<AccountBean>();
            Gson gson = new GsonBuilder().create();
            if(allAccountList != null && allAccountList.size() > 0){
                long startTime = 0, endTime = 0;
                // Walks the list from the end. Start and end both begin at 0, so the first record
                // always opens a bucket, whether its createTime is negative or not.
                for(int i=allAccountList.size()-1; i>=0; i--) {
                    AccountBean temp = allAccountList.get(i);
                    // A record joins the current bucket only if its createTime is in [startTime,
                    // endTime). Otherwise the bucket built so far is flushed and a new one opens.
                    if(temp.getCreateTime() < startTime ||
                            temp.getCreateTime() >= endTime){
                        if(tempList.size() > 0){
                            String tempContent = gson.toJson(tempList);
                            // File path is <dir>/<startTime>_<MD5 of the JSON>; BackupFile reads
                            // its startTime and md5 from files in this form.
                            resultMap.put(rootPath+String.valueOf(startTime)+"_"
                                    +Security.getMD5(tempContent), tempContent);
                            tempList.clear();
                        }
                        // Rounds down to the bucket start. Example: createTime 5,000,000,000 /
                        // 2,592,000,000 = 1 gives startTime 2,592,000,000 and endTime
                        // 5,184,000,000.
                        startTime = temp.getCreateTime()/TIME_INTERVAL*TIME_INTERVAL;
                        endTime = startTime+TIME_INTERVAL;
                    }
                    tempList.add(temp);
                }
                // Flushes the last bucket, which the loop leaves open.
                if(tempList.size() > 0){
                    String tempContent = gson.toJson(tempList);
                    resultMap.put(rootPath+String.valueOf(startTime)+"_"
                                    +Security.getMD5(tempContent), tempContent);
                }
            }
            try {
                if(resultMap.size() > 0){
                    Iterator<Map.Entry<String, String>> iter = resultMap.entrySet().iterator();
                    while(iter.hasNext()){
                        Map.Entry<String, String> entry = iter.next();
                        // try-with-resources closes each stream even when write throws. getBytes()
                        // encodes with the platform default charset.
                        try (FileOutputStream fos = new FileOutputStream(entry.getKey())) {
                            fos.write(entry.getValue().getBytes());
                        }
                    }
                }
                // Re-reads the directory so localFiles matches what was written, dropping any file
                // BackupFile rejects.
                localFiles = checkFile(localDir.listFiles());
                errorCode = 0;
            } catch (IOException e) {
                // A failed write skips the remaining files and leaves localFiles as it was.
                errorCode = 1;
                e.printStackTrace();
            }
        } else {
            errorCode = 1;
        }
    }
    
    public boolean couldStartYunSync(){
        return (this instanceof BaiduYun) || (this instanceof GoogleDrive);
    }
    
    public boolean needStartSync(){
        return false;
    }
    
    public boolean startSync(){
        try {
            // Short-circuit && fixes the order: merging runs only after a successful download, and
            // uploading only after a successful merge.
            if(downloadAllFile() && mergeData() && uploadAllFile())
                return true;
        } catch (IOException e) {
            errorCode = 1;
            e.printStackTrace();
        }
        return false;
    }
    
    protected boolean downloadAllFile() {return false;}
    
    private boolean mergeData() throws IOException{
        ArrayList<AccountBean> remoteNewAccounts = new ArrayList<AccountBean>();
        // Each downloaded bucket is paired with the local file that has the same startTime.
        for(BackupFile remoteFile : remoteFiles){
            BackupFile sameLocalFile = null;
            for(BackupFile localFile : localFiles){
                if(remoteFile.startTime == localFile.startTime){
                    sameLocalFile = localFile;
                    break;
                }
            }
            if(sameLocalFile != null && remoteFile.md5 == sameLocalFile.md5)
                continue;
            ArrayList<AccountBean> remoteAccount = getFileContent(remoteFile.file.getAbsolutePath());
            if(!isOk())
                return false;
            // A bucket with no local counterpart contributes all of its records.
            if(sameLocalFile == null){
                remoteNewAccounts.addAll(remoteAccount);
            } else {
                ArrayList<AccountBean> localFileAccount = getFileContent(
                        sameLocalFile.file.getAbsolutePath());
                if(!isOk())
                    return false;
                // Records are matched by createTime. A remote record is taken when no local record
                // matches (flag 0) or when its lastModifyTime is strictly newer (flag 1). Example:
                // remote 200 against local 150 is taken, while equal times keep the local record
                // (flag 2).
                for(AccountBean tempRemoteAccount : remoteAccount){
                    int flag = 0;
                    for(AccountBean tempLocalAccount : localFileAccount){
                        if(tempRemoteAccount.createTime == tempLocalAccount.createTime){
                            if(tempRemoteAccount.lastModifyTime > tempLocalAccount.lastModifyTime)
                                flag = 1;
                            else
                                flag = 2;
                            break;
                        }
                    }
                    if(flag == 0 || flag == 1){
                        remoteNewAccounts.add(tempRemoteAccount);
                    }
                }
            }
        }
        // Saves the merged records, imports their tags and account names, then re-exports. The
        // re-export makes localFiles, which uploadAllFile sends, include the merged data.
        if(remoteNewAccounts.size() > 0){
            DBOperation.saveAccountList(mContext, remoteNewAccounts);
            if(remoteNewAccounts.size() == 0) {
                errorCode = 1;
                return false;
            }
            if(!Utils.importTags(mContext, remoteNewAccounts) ||
                    !Utils.importAccountNames(mContext, remoteNewAccounts)){
                errorCode = 1;
                return false;
            }
            exportToLocal();
            if(!isOk())
                return false;
            // The app's screens read the bills from memory, which is reloaded to hold them.
            AllDataOperation.reloadData((MyApplication) mContext.getApplicationContext());
        }
        return true;
    }
    
    /**
     * Reads the whole file, joining lines without separators, and parses it as a JSON array of
     * AccountBean. An empty file or malformed JSON gives an empty list. Any other failure sets
     * errorCode to 1 and returns null, which callers catch through isOk().
     */
    private ArrayList<AccountBean> getFileContent(String filePath) {
        BufferedReader reader = null;
        ArrayList<AccountBean> resultList = null;
        try {
            reader = new BufferedReader(new FileReader(filePath));
            String temp = null;
            StringBuilder builder = new StringBuilder();
            while((temp = reader.readLine()) != null){
                builder.append(temp);
            }
            if(builder.length() > 0){
                Gson gson = new GsonBuilder().create();
                resultList = gson.fromJson(builder.toString(),
                        new TypeToken<ArrayList<AccountBean>>() {}.getType());
            } else {
                resultList = new ArrayList<AccountBean>();
            }
        } catch(JsonSyntaxException e){
            resultList = new ArrayList<AccountBean>();
        } catch (Exception e) {
            errorCode = 1;
            e.printStackTrace();
        } finally {
            // Closed in finally so the reader is released on every path, including parse errors.
            if(reader != null){
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return resultList;
    }
    
    protected boolean uploadAllFile() {return false;}
    
    /**
     * Wraps each file in a BackupFile. Any file that isFileOk rejects is deleted from disk, not
     * just skipped. A null array, as listFiles gives for an unreadable directory, yields an empty
     * list.
     */
    public ArrayList<BackupFile> checkFile(File[] files){
        ArrayList<BackupFile> list = new ArrayList<BackupFile>();
        if(files != null){
            BackupFile backupFile;
            for (File temp : files) {
                backupFile = new BackupFile(temp);
                if (!backupFile.isFileOk()) {
                    temp.delete();
                } else {
                    list.add(backupFile);
                }
            }
        }
        return list;
    }

    /**
     * getExternalFilesDir(null) is <storage>/Android/data/<package>/files, this app's own
     * directory. Both branches give Android/data/<package>/files/local. Returns null with
     * errorCode 1 when storage is not mounted; otherwise sets errorCode to 0, clearing any earlier
     * error.
     */
    public File getLocalBackupDir() {
        File backupDir = null;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            backupDir = mContext.getExternalFilesDir(null);
            if (backupDir == null) {
                backupDir = Environment.getExternalStorageDirectory();
                if (backupDir == null) {
                    errorCode = 1;
                    return null;
                }
                backupDir = new File(backupDir, "Android/data/" + mContext.getPackageName() + "/files/local");
            } else {
                backupDir = new File(backupDir, "local");
            }
            if (!backupDir.exists()) {
                backupDir.mkdirs();
            }
        }

        if (backupDir == null) {
            errorCode = 1;
        } else {
            errorCode = 0;
        }
        return backupDir;
    }

    /**
     * Builds the same path as getLocalBackupDir but with the remote subdirectory, which holds the
     * downloaded copies. It also resets errorCode to 0 whenever a directory is returned.
     */
    public File getRemoteBackupDir() {
        File backupDir = null;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            backupDir = mContext.getExternalFilesDir(null);
            if (backupDir == null) {
                backupDir = Environment.getExternalStorageDirectory();
                if (backupDir == null) {
                    errorCode = 1;
                    return null;
                }
                backupDir = new File(backupDir, "Android/data/" + mContext.getPackageName() + "/files/remote");
            } else {
                backupDir = new File(backupDir, "remote");
            }
            if (!backupDir.exists()) {
                backupDir.mkdirs();
            }
        }

        if (backupDir == null) {
            errorCode = 1;
        } else {
            errorCode = 0;
        }
        return backupDir;
    }
    
    public boolean isOk(){
        return errorCode == 0;
    }
    
    /**
     * Any other value, 0 included, yields the fourth message.
     */
    public String getErrorString(){
        String message = null;
        switch (errorCode) {
            case 1:
                message = mContext.getString(R.string.toast_backup_sync_error1);
                break;
            case 2:
                message = mContext.getString(R.string.toast_backup_sync_error2);
                break;
            case 3:
                message = mContext.getString(R.string.toast_backup_sync_error3);
                break;
            default:
                message = mContext.getString(R.string.toast_backup_sync_error4);
                break;
        }
        return message;
    }
    
    /**
     * Returns the object to a fresh state for another check. The account and context are kept.
     */
    public void reset(){
        errorCode = 0;
        needSync = false;
        localFiles = null;
        remoteFiles = null;
    }
}
