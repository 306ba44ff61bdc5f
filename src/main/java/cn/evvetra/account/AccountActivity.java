/*
 * Swaps the account screens in R.id.content as the user moves between them. Steps forward to
 * register or forget-password are pushed on the back stack. A successful login, register or
 * password change instead puts up an account screen built from the returned user, and keeps that
 * user in a field. Back, from the key or the home button, first unwinds the back stack, and the
 * key also lets the top fragment handle the press itself. Quitting stops the application's sync
 * task, clears the stored user and upload time, and shows the login screen.
 */
package cn.evvetra.account;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import cn.evvetra.account.bean.GsonUser;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.data.SyncAccountData;
import cn.evvetra.account.fragment.AccountFragment;
import cn.evvetra.account.fragment.BackPressedFragment;
import cn.evvetra.account.fragment.ForgetPasswordFragment;
import cn.evvetra.account.fragment.LoginFragment;
import cn.evvetra.account.fragment.RegisterFragment;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Hosts the login, register, forget-password and account screens in R.id.content. The first screen
 * depends on whether Preference holds a stored user. It sets up as its twin AccountServerActivity
 * does, whose type the hosted screens expect.
 */
public class AccountActivity extends AccountServerActivity{
	
	/**
	 * Last user passed to a success callback; reset to null on quit.
	 */
	private GsonUser gsonUser = null;
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:{
				FragmentManager fm = getSupportFragmentManager();
				// Home acts like back: it pops one entry while a forward screen is open, and
				// closes the activity only when the stack is empty.
				if(fm.getBackStackEntryCount()>0){
					fm.popBackStack();
				}else{
					finish();
				}
				return true;
			}
			
			default:
				return false;
		}
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
        if(fm.getBackStackEntryCount()>0){
        	List<Fragment> fragments = fm.getFragments();
        	// The last listed fragment is taken as the one on top and cast, so every fragment
        	// shown while the stack is non-empty has to implement BackPressedFragment. A true
        	// return means it handled the press, and the default back is skipped.
        	BackPressedFragment backPressedFragment = (BackPressedFragment)fragments.get(fragments.size()-1);
        	if(backPressedFragment!=null && backPressedFragment.onBackPressed()){
        		return;
        	}
        }
		super.onBackPressed();
	}

	public void loginSuccess(GsonUser gsonUser) {
		this.gsonUser = gsonUser;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Not added to the back stack, so back from the account screen does not return to the
		// login form.
		ft.replace(R.id.content, AccountFragment.newInstance(this.gsonUser));
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
		ft.commit();
	}

	public void registerSuccess(GsonUser gsonUser) {
		this.gsonUser = gsonUser;
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Popping every entry first removes the register or forget-password step, so back cannot
		// reopen a form that already succeeded.
		fragmentManager.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.content, AccountFragment.newInstance(this.gsonUser));
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
		ft.commit();
	}

	public void modifyPasswordSuccess(GsonUser gsonUser) {
		this.gsonUser = gsonUser;
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.content, AccountFragment.newInstance(this.gsonUser));
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
		ft.commit();
	}

	public void goToRegister() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content, RegisterFragment.newInstance());
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Recorded so that back or home returns to the screen underneath.
		ft.addToBackStack(null);
		ft.commit();
	}
	
	public void goToForgetPassword(){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content, ForgetPasswordFragment.newInstance());
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	public void accountQuit(){
		MyApplication myApplication = (MyApplication)getApplication();
		if (myApplication.syncAccountTask != null) {
			// Stopped before the stored user is cleared.
			myApplication.syncAccountTask.cancel(true);
		}
		
		Preference.clearGsonUser(this);
		gsonUser = null;
		SyncAccountData.clearServiceUploadTime(getApplicationContext());
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content, LoginFragment.newInstance());
		ft.commit();
	}
}
