/*
 * Holds the cloud account that selects the backup provider: a non-empty accessToken means Baidu, a
 * name with no token means Google, and clear() empties both so neither test holds.
 */
package cn.evvetra.account.bean;

import android.text.TextUtils;

public class YunAccountBean {
    public String accountName = null;
    public long lastBackupTime = 0;
    public String accessToken = null;
    public long expirationTime = 0;
    
    public boolean isGoogleAccount(){
        return !TextUtils.isEmpty(accountName) && TextUtils.isEmpty(accessToken);
    }
    
    public boolean isBaiduAccount(){
        return !TextUtils.isEmpty(accessToken);
    }
    
    public void clear(){
        accountName = null;
        lastBackupTime = 0;
        accessToken = null;
        expirationTime = 0;
    }
}
