/*
 * Hosts the cloud backup screen in one container and picks the fragment to show from the stored
 * cloud account. A non-empty access token shows the Baidu fragment, a name without a token shows
 * the Google Drive fragment, and anything else shows the location picker. The picker listener
 * callbacks swap the matching cloud fragment in. onQuit swaps the picker back and empties the
 * stored account. The yunAccount field is loaded in onCreate and is the object handed to each
 * cloud fragment and cleared on quit.
 */
package cn.evvetra.account;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;

import cn.evvetra.account.bean.YunAccountBean;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.fragment.BaiduYunFragment;
import cn.evvetra.account.fragment.GoogleDriveFragment;
import cn.evvetra.account.fragment.SelectYunPositionFragment;
import cn.evvetra.account.util.OnQuitListener;

import com.umeng.analytics.MobclickAgent;

public class BackupActivity extends ActionBarActivity implements SelectYunPositionFragment.OnClickItemListener, OnQuitListener {
    final static int REQUEST_ACCOUNT_PICKER = 1;
    final static int REQUEST_AUTHORIZATION = 2;
    final static int CAPTURE_IMAGE = 3;
    private YunAccountBean yunAccount = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_scrollview);
        
        // Loaded before the savedInstanceState check so the field is also set after recreation,
        // when the fragment manager restores fragments by itself.
        yunAccount = Preference.getYunAccount(this);
        // Only on a fresh start: after recreation the previous fragment is restored, and adding
        // another would stack a second fragment in the same container.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if(yunAccount.isGoogleAccount()){
                GoogleDriveFragment googleDriveFragment = GoogleDriveFragment.newInstance(yunAccount);
                ft.add(R.id.main_scrollview_container, googleDriveFragment);
            } else if(yunAccount.isBaiduAccount()){
                BaiduYunFragment baiduYunFragment = BaiduYunFragment.newInstance(yunAccount);
                ft.add(R.id.main_scrollview_container, baiduYunFragment);
            } else {
                SelectYunPositionFragment selectYunPositionFragment = SelectYunPositionFragment.newInstance();
                ft.add(R.id.main_scrollview_container, selectYunPositionFragment);
            }
            // Commits even after the activity state was saved, where commit() would throw
            // IllegalStateException; the change may then be lost if the activity is restored.
            ft.commitAllowingStateLoss();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The analytics session is opened here and closed in onPause, so the two calls stay
        // paired.
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClickGoogleItem() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        GoogleDriveFragment googleDriveFragment = GoogleDriveFragment.newInstance(yunAccount);
        // replace rather than add, so the picker leaves the container instead of sitting under the
        // cloud fragment.
        ft.replace(R.id.main_scrollview_container, googleDriveFragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClickBaiduItem() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        BaiduYunFragment baiduYunFragment = BaiduYunFragment.newInstance(yunAccount);
        ft.replace(R.id.main_scrollview_container, baiduYunFragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onQuit() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        SelectYunPositionFragment selectYunPositionFragment = SelectYunPositionFragment.newInstance();
        ft.replace(R.id.main_scrollview_container, selectYunPositionFragment);
        ft.commitAllowingStateLoss();
        
        // The emptied account has neither a name nor a token, which onCreate maps to the picker on
        // the next visit.
        yunAccount.clear();
        Preference.saveYunAccount(this.getApplicationContext(), yunAccount);
    }
}
