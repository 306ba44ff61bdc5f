/*
 * Runs the sign-in and sync screens in one content container: the login page when no user is
 * stored, otherwise the account page. The fragments call the public methods here to swap pages.
 * Register and forget-password are pushed onto the back stack, while the success paths clear that
 * stack and replace the content with the account page. gsonUser holds the current user and is
 * cleared on quit, together with the stored user, the upload time and any running sync task. A
 * back press goes first to the top fragment, which may consume it.
 */
package cn.evvetra.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.evvetra.account.bean.GsonUser;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.data.SyncAccountData;
import cn.evvetra.account.fragment.AccountFragment;
import cn.evvetra.account.fragment.BackPressedFragment;
import cn.evvetra.account.fragment.ForgetPasswordFragment;
import cn.evvetra.account.fragment.LoginFragment;
import cn.evvetra.account.fragment.RegisterFragment;

import java.util.List;

/**
 * 服务器的同步的activity.可以进行登录和注册、同步的操作。
 *
 */
public class AccountServerActivity extends ParentActivity{
	/**
	 * Null means no signed-in user. It is read from Preference only on first creation, so after
	 * recreation it stays null until one of the success methods sets it.
	 */
	private GsonUser gsonUser=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.content);
		showBackButton();
		
		if(savedInstanceState==null){
			gsonUser=Preference.getGsonUser(this);
			
			FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
			if(gsonUser==null){
				ft.add(R.id.content, LoginFragment.newInstance());
			}else{
				ft.add(R.id.content,AccountFragment.newInstance(gsonUser));
			}
			
			// Allowing state loss lets the commit go through even after state has been saved, at
			// the cost of the change possibly not being restored.
			ft.commitAllowingStateLoss();
		}
	}
	
	@Override
	public void onBackPressed() {
		FragmentManager fm=getSupportFragmentManager();
		
		// True only while a pushed page such as register or forget password is showing. With an
		// empty stack, the default back finishes the activity.
		if(fm.getBackStackEntryCount()>0){
			List<Fragment> fragments=fm.getFragments();
			// The last fragment in the manager's list is taken as the top page, and it must
			// implement BackPressedFragment for the cast to hold.
			BackPressedFragment backPressedFragment=(BackPressedFragment)fragments.get(fragments.size()-1);
			
			// A true return means the fragment handled back itself, so the default action is
			// skipped.
			if(backPressedFragment!=null && backPressedFragment.onBackPressed()){
				return;
			}
		}
		
		super.onBackPressed();
	}
	
	/**
	 * 登录成功后跳到帐户操作
	 * @param gsonUser 本地持有的帐户实例
	 */
	public void loginSuccess(GsonUser gsonUser){
		this.gsonUser=gsonUser;
		
		FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
		// No back stack entry is added, so back from the account page leaves the activity instead
		// of returning to login.
		ft.replace(R.id.content,AccountFragment.newInstance(this.gsonUser));
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * 成功注册后进入帐户
	 * @param gsonUser 本地持有的帐户实例
	 */
	public void registerSuccess(GsonUser gsonUser){
		this.gsonUser=gsonUser;
		
		FragmentManager fragmentManager=getSupportFragmentManager();
		
		// Pops every entry, so the register form is gone and back from the account page leaves the
		// activity instead of reopening the form.
		fragmentManager.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
		
		FragmentTransaction ft=fragmentManager.beginTransaction();
		ft.replace(R.id.content,AccountFragment.newInstance(this.gsonUser));
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * 成功修改密码后进入帐户
	 * @param gsonUser 本地持有的帐户实例
	 */
	public void modifyPasswordSuccess(GsonUser gsonUser){
		this.gsonUser=gsonUser;
		
		FragmentManager fragmentManager=getSupportFragmentManager();
		
		// As in registerSuccess, this clears the pushed pages before the account page is shown.
		fragmentManager.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
		
		FragmentTransaction ft=fragmentManager.beginTransaction();
		ft.replace(R.id.content,AccountFragment.newInstance(this.gsonUser));
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * 跳到注册页面
	 */
	public void goToRegister(){
		FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content,RegisterFragment.newInstance());
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Pushed so that back returns to the login page, with the fragment's own onBackPressed
		// getting the first chance.
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * 跳到忘记密码页面
	 */
	public void goToForgetPassword(){
		FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content,ForgetPasswordFragment.newInstance());
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * 帐户注销
	 */
	public void accountQuit(){
		MyApplication myApplication=(MyApplication)getApplication();
		if(myApplication.syncAccountTask!=null){
			// A running sync is stopped first, so it does not go on after the stored user is
			// cleared below.
			myApplication.syncAccountTask.cancel(true);
		}
		
		Preference.clearGsonUser(this);
		
		gsonUser=null;
		// Also resets the last upload time kept by SyncAccountData, together with the user data.
		SyncAccountData.clearServiceUploadTime(getApplicationContext());
		
		FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
		// The account page is replaced without touching the back stack, so login becomes the root
		// page again.
		ft.replace(R.id.content,LoginFragment.newInstance());
		ft.commitAllowingStateLoss();
	}
}
