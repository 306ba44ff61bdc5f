/*
 * Syncs the backup files with a folder on Baidu PCS, on top of the shared flow in DataBackup.
 * setYunAccount must come first because it builds the client from the account's access token.
 * needStartSync fills remoteList, and it is the only path to getFileList, which downloadAllFile
 * and uploadAllFile later read inside startSync. Local and remote files are matched by base name
 * and byte size. Every service status passes through errorCode(), which writes the shared
 * errorCode field so isOk() stops the flow at the first failure.
 */
package cn.evvetra.account.data;

import android.content.Context;

import cn.evvetra.account.bean.BackupFile;
import cn.evvetra.account.bean.YunAccountBean;

import com.baidu.oauth.BaiduOAuth;
import com.baidu.oauth.BaiduOAuth.OAuthListener;
import com.baidu.pcs.BaiduPCSActionInfo.PCSCommonFileInfo;
import com.baidu.pcs.BaiduPCSActionInfo.PCSFileInfoResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSListInfoResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSSimplefiedResponse;
import com.baidu.pcs.BaiduPCSClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaiduYun extends DataBackup {
    private static final String mbApiKey = "YOUR_BAIDU_API_KEY";
    /**
     * Remote folder that is listed, uploaded to and deleted from.
     */
    private static final String mbRootPath = "/apps/Easy_Account";
    private BaiduPCSClient api;
    /**
     * Listing from the last getFileList call; it is null before that call and after a failed
     * listing.
     */
    private List<PCSCommonFileInfo> remoteList = null;

    public BaiduYun(Context mContext) {
        super(mContext);
    }

    /**
     * Requests the basic and netdisk scopes. The outcome goes only to authListener and is not
     * stored here.
     */
    public void loginBaiduYun(OAuthListener authListener) {
        BaiduOAuth oauthClient = new BaiduOAuth();
        oauthClient.startOAuth(mContext, mbApiKey, new String[] { "basic", "netdisk" }, authListener);
    }
    
    @Override
    public void setYunAccount(YunAccountBean yunAccount){
        super.setYunAccount(yunAccount);
        // A new client is built for each account, so the token in use always belongs to the
        // account set last.
        api = new BaiduPCSClient();
        api.setAccessToken(this.yunAccount.accessToken);
    }

    @Override
    public boolean needStartSync() {
        // Refreshes remoteList. On a listing error isOk() is false and the method falls through to
        // needSync = false.
        getFileList();
        if (isOk()) {
            // A count mismatch alone decides the result. Example: 3 local files and 2 remote
            // entries return true without comparing any names.
            if (localFiles.size() != remoteList.size()) {
                needSync = true;
                return true;
            }
            // With equal counts, each remote entry needs a local file with the same name and
            // length; the first entry without one triggers a sync.
            for (PCSCommonFileInfo temp : remoteList) {
                File remoteFile = new File(temp.path);
                boolean hasSameFile = false;
                for (BackupFile localFile : localFiles) {
                    if (localFile.file.getName().equals(remoteFile.getName()) &&
                            localFile.file.length() == temp.size) {
                        hasSameFile = true;
                        break;
                    }
                }
                if (!hasSameFile) {
                    needSync = true;
                    return true;
                }
            }
        }
        needSync = false;
        return false;
    }

    private void getFileList() {
        // Lists the folder sorted by name, ascending.
        PCSListInfoResponse ret = api.list(mbRootPath, "name", "asc");
        errorCode(ret.status.errorCode);
        if (isOk()) {
            remoteList = ret.list;
        } else {
            remoteList = null;
        }
    }

    /**
     * Maps a PCS status onto the shared field: 0 stays 0, the codes listed below become 3, and any
     * other nonzero code becomes 2. getErrorString turns these into a message.
     */
    private void errorCode(int errorCode) {
        if (errorCode == 0) {
            this.errorCode = 0;
        } else {
            switch (errorCode) {
                case 4:
                case 5:
                case 31042:
                case 31043:
                case 31044:
                case 31045:
                case 110:
                    this.errorCode = 3;
                    break;
                default:
                    this.errorCode = 2;
                    break;
            }
        }
    }
    
    @Override
    protected boolean downloadAllFile() {
        // getRemoteBackupDir sets errorCode itself, so isOk() here reports whether the local
        // remote-copy directory is available.
        File remoteDir = getRemoteBackupDir();
        if(isOk()){
            // Copies left by an earlier download. checkFile also deletes any file that BackupFile
            // rejects.
            ArrayList<BackupFile> tempRemoteFiles = checkFile(remoteDir.listFiles());
            ArrayList<String> hasInLocalFiles = new ArrayList<String>();
            ArrayList<BackupFile> toDeleteLocalFiles = new ArrayList<BackupFile>();
            // 将本地多余的文件先删除
            for (BackupFile remoteFile : tempRemoteFiles) {
                File tempFile = null;
                boolean hasSync = false;
                for (PCSCommonFileInfo tempInfo : remoteList) {
                    tempFile = new File(tempInfo.path);
                    if (remoteFile.file.getName().equals(tempFile.getName()) &&
                            remoteFile.file.length() == tempInfo.size) {
                        // Keyed by remote path so the download loop below skips files already held
                        // with the same name and size.
                        hasInLocalFiles.add(tempInfo.path);
                        hasSync = true;
                        break;
                    }
                }
                if(!hasSync){
                    // 本地多余的文件
                    toDeleteLocalFiles.add(remoteFile);
                }
            }
            // Local copies that match no remote entry are removed, so the directory ends up
            // mirroring the remote folder.
            for(BackupFile deleteFile : toDeleteLocalFiles){
                deleteFile.file.delete();
            }
            
            for (PCSCommonFileInfo temp : remoteList) {
                if(hasInLocalFiles.contains(temp.path))
                    continue;
                File remoteFile = new File(temp.path);
                // Saves under the remote base name inside the remote directory. A failure returns
                // false at once and keeps files already downloaded.
                PCSSimplefiedResponse ret = api.downloadFileFromStream(
                        temp.path, remoteDir.getAbsolutePath()+"/"+remoteFile.getName(), null);
                errorCode(ret.errorCode);
                if(!isOk())
                    return false;
            }
            // Re-reads the directory so remoteFiles holds exactly what mergeData will compare
            // against localFiles.
            remoteFiles = checkFile(remoteDir.listFiles());
            
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    protected boolean uploadAllFile() {
        // Works in the opposite direction to downloadAllFile. Remote entries with no local match
        // by name and size are deleted in one call, then every unmatched local file is uploaded.
        ArrayList<String> toDeleteRemoteFiles = new ArrayList<String>();
        ArrayList<BackupFile> hasInRemoteFiles = new ArrayList<BackupFile>();
        for (PCSCommonFileInfo temp : remoteList) {
            File remoteFile = new File(temp.path);
            boolean hasSync = false;
            for(BackupFile localFile : localFiles){
                if(localFile.file.getName().equals(remoteFile.getName()) &&
                        localFile.file.length() == temp.size){
                    // The same objects from localFiles are stored, so the contains check in the
                    // upload loop finds them.
                    hasInRemoteFiles.add(localFile);
                    hasSync = true;
                    break;
                }
            }
            if(!hasSync){
                // 服务器多余的文件
                toDeleteRemoteFiles.add(temp.path);
            }
        }
        
        if(toDeleteRemoteFiles.size() > 0){
            // One batch delete covers all unmatched paths. The call is skipped when there are
            // none.
            PCSSimplefiedResponse ret = api.deleteFiles(toDeleteRemoteFiles);
            errorCode(ret.errorCode);
            if(!isOk())
                return false;
        }
        
        for(BackupFile uploadFile : localFiles){
            if(hasInRemoteFiles.contains(uploadFile))
                continue;
            // Uploads under mbRootPath with the local name, so the next listing matches the file
            // by name and size.
            PCSFileInfoResponse res = api.uploadFile(uploadFile.file.getAbsolutePath(), mbRootPath + "/"
                    + uploadFile.file.getName(), null);
            errorCode(res.status.errorCode);
            if(!isOk())
                return false;
        }
        
        return true;
    }

}
