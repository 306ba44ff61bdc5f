/*
 * Keeps the app's backup files mirrored with the hidden app-data folder of a Google Drive account.
 * setYunAccount builds the Drive client, and getFileList fills remoteList, which checkAccount and
 * needStartSync refresh and which downloadAllFile and uploadAllFile then read without listing
 * again. Files are compared only by name against remote title and by byte length against remote
 * size. Failures are not thrown to callers: they set errorCode (2 for I/O, 3 for authorization)
 * and keep the caught exception for the UI to inspect.
 */
package cn.evvetra.account.data;

import android.content.Context;

import cn.evvetra.account.bean.BackupFile;
import cn.evvetra.account.bean.YunAccountBean;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class GoogleDrive extends DataBackup {
    /**
     * Last caught failure, kept so the fragment can pull the recovery intent out of a
     * UserRecoverableAuthIOException; read together with errorCode.
     */
    public Exception exception = null;
    
    /**
     * Null until setYunAccount runs, and every remote call below goes through it, so setYunAccount
     * must come first.
     */
    private Drive service = null;
    /**
     * Replaced by each getFileList call; the download and upload passes trust it as the current
     * remote state.
     */
    private ArrayList<File> remoteList = null;
    
    public GoogleDrive(Context mContext) {
        super(mContext);
    }
    
    @Override
    public void setYunAccount(YunAccountBean yunAccount) {
        super.setYunAccount(yunAccount);
        // The credential is scoped only to drive.appdata, so this client sees only the app's
        // private folder and not the user's other Drive files.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(mContext,
                Arrays.asList("https://www.googleapis.com/auth/drive.appdata"));
        // Reads the account that super.setYunAccount has just stored.
        credential.setSelectedAccountName(this.yunAccount.accountName);
        // The system property bookkeeping.drive points runs and tests at a replacement server.
        service = new Drive.Builder(AndroidHttp.newCompatibleTransport(),
                new GsonFactory(), credential)
                .setRootUrl(System.getProperty("bookkeeping.drive", Drive.DEFAULT_ROOT_URL)).build();
    }

    // errorCode 3: authorization needed, errorCode 2: I/O failure
    public void checkAccount() {
        // Listing files doubles as an authorization probe. The recoverable subtype must be caught
        // before IOException, its ancestor, or that catch would be unreachable and fail to
        // compile.
        try {
            getFileList();
        } catch (UserRecoverableAuthIOException e) {
            errorCode = 3;
            exception = e;
            e.printStackTrace();
        } catch (IOException e) {
            errorCode = 2;
            exception = e;
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the counts differ or some remote file has no local file with the same name
     * and length. Example: local a.json of 120 bytes against remote a.json of 118 bytes gives
     * true.
     */
    @Override
    public boolean needStartSync() {
        try {
            getFileList();
            // A count mismatch already proves a difference, so the per-file loop is skipped.
            if (localFiles.size() != remoteList.size()) {
                needSync = true;
                return true;
            }
            for (File temp : remoteList) {
                boolean hasSameFile = false;
                for (BackupFile localFile : localFiles) {
                    if (localFile.file.getName().equals(temp.getTitle()) &&
                            localFile.file.length() == temp.getFileSize()) {
                        hasSameFile = true;
                        break;
                    }
                }
                if (!hasSameFile) {
                    needSync = true;
                    return true;
                }
            }
        } catch (GoogleAuthIOException e){
            errorCode = 3;
            exception = e;
            e.printStackTrace();
        } catch (IOException e) {
            errorCode = 2;
            exception = e;
            e.printStackTrace();
        }
        // Reached both on a full match and after an error, so false alone does not mean success;
        // callers check isOk().
        needSync = false;
        return false;
    }
    
    /**
     * Resets remoteList first, so a failure on a later page leaves only the pages already read.
     * Returns true or throws.
     */
    private boolean getFileList() throws UserRecoverableAuthIOException, IOException {
        remoteList = new ArrayList<File>();
        Drive.Files.List request = service.files().list();
        request.setQ("'appdata' in parents");
        
        do {
            FileList files = request.execute();
            remoteList.addAll(files.getItems());
            // Putting the next token on the same request makes the next execute fetch the
            // following page; a null or empty token ends the loop.
            request.setPageToken(files.getNextPageToken());
        } while (request.getPageToken() != null && request.getPageToken().length() > 0);
        
        return true;
    }
    
    @Override
    public boolean downloadAllFile() {
        java.io.File remoteDir = getRemoteBackupDir();
        // When isOk() is false, nothing is deleted or downloaded and the method returns false.
        if (isOk()) {
            ArrayList<BackupFile> tempRemoteFiles = checkFile(remoteDir.listFiles());
            ArrayList<String> hasInLocalFiles = new ArrayList<String>();
            ArrayList<BackupFile> toDeleteLocalFiles = new ArrayList<BackupFile>();
            try {
                boolean hasSync;
                for (BackupFile remoteFile : tempRemoteFiles) {
                    hasSync = false;
                    for (File temp : remoteList) {
                        if (remoteFile.file.getName().equals(temp.getTitle()) &&
                                remoteFile.file.length() == temp.getFileSize()) {
                            // Kept titles are recorded by name so the download loop below can skip
                            // them.
                            hasInLocalFiles.add(temp.getTitle());
                            hasSync = true;
                            break;
                        }
                    }
                    if (!hasSync) {
                        toDeleteLocalFiles.add(remoteFile);
                    }
                }
                for (BackupFile deleteFile : toDeleteLocalFiles) {
                    // Local copies that match no remote file are removed; the result of delete is
                    // ignored.
                    deleteFile.file.delete();
                }
                for (File temp : remoteList) {
                    if (!hasInLocalFiles.contains(temp.getTitle())) {
                        // Fetches the raw content from the file's download URL through the
                        // service's request factory, so the request carries the account
                        // credential.
                        HttpResponse resp = service.getRequestFactory()
                                .buildGetRequest(new GenericUrl(temp.getDownloadUrl())).execute();
                        // Saves under the remote title inside remoteDir, truncating any file of
                        // that name; try-with-resources closes the stream even if download throws.
                        try (FileOutputStream out = new FileOutputStream(new java.io.File(remoteDir, temp.getTitle()))) {
                            resp.download(out);
                        }
                    }
                }
                // Rescans the directory so remoteFiles reflects both the deletions and the new
                // downloads.
                remoteFiles = checkFile(remoteDir.listFiles());
                return true;
            } catch (IOException e) {
                exception = e;
                errorCode = 2;
                e.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * Expects remoteList from an earlier listing. Remote entries with no local name-and-length
     * match are deleted by id before the unmatched local files are inserted.
     */
    @Override
    public boolean uploadAllFile() {
        ArrayList<String> toDeleteRemoteFiles =  new ArrayList<String>();
        ArrayList<BackupFile> hasInRemoteFiles = new ArrayList<BackupFile>();
        ArrayList<BackupFile> toUploadFiles = new ArrayList<BackupFile>();
        boolean hasSync;
        for (File temp : remoteList) {
            hasSync = false;
            for (BackupFile localFile : localFiles) {
                if (localFile.file.getName().equals(temp.getTitle()) && 
                        localFile.file.length() == temp.getFileSize()) {
                    hasInRemoteFiles.add(localFile);
                    hasSync = true;
                    break;
                }
            }
            if (!hasSync) {
                toDeleteRemoteFiles.add(temp.getId());
            }
        }
        for (BackupFile uploadFile : localFiles) {
            // hasInRemoteFiles holds the very objects taken from localFiles, so contains finds
            // each matched one.
            if (!hasInRemoteFiles.contains(uploadFile)) {
                toUploadFiles.add(uploadFile);
            }
        }
        
        if (toDeleteRemoteFiles.size() > 0) {
            try {
                // The first failing delete stops the remaining deletes and all uploads.
                for (String fileId : toDeleteRemoteFiles) {
                    service.files().delete(fileId).execute();
                }
            } catch (IOException e) {
                exception = e;
                errorCode = 2;
                e.printStackTrace();
                return false;
            }
        }
        
        if (toUploadFiles.size() > 0) {
            try {
                File body;
                FileContent mediaContent;
                File result;
                for (BackupFile backupFile : toUploadFiles) {
                    body = new File();
                    body.setTitle(backupFile.file.getName());
                    body.setMimeType("application/json");
                    // Parent id "appdata" places the upload in the folder that getFileList
                    // queries.
                    body.setParents(Arrays.asList(new ParentReference().setId("appdata")));
                    mediaContent = new FileContent ("application/json", backupFile.file);
                    result = service.files().insert(body, mediaContent).execute();
                    // A null result counts as an I/O failure, but exception is left as it was.
                    if (result == null) {
                        errorCode = 2;
                        return false;
                    }
                }
            } catch (IOException e) {
                exception = e;
                errorCode = 2;
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }
}
