/*
 * Shows the signed-in user's name, the last sync time and the state of a data sync, and starts a
 * new sync on request. The SyncAccountTask lives in MyApplication rather than in the fragment, so
 * a recreated fragment finds a running task in onActivityCreated, registers itself with it and
 * redraws from its state; onDestroyView unregisters. setViewSyncState is the single place that
 * turns the user's login error flag and the task's state into button, progress and result
 * visibility.
 */
package cn.evvetra.account.fragment;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvetra.account.AccountServerActivity;
import cn.evvetra.account.MyApplication;
import cn.evvetra.account.R;
import cn.evvetra.account.asynctask.SyncAccountTask;
import cn.evvetra.account.bean.GsonUser;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.util.CheckVersion;
import cn.evvetra.util.tools.AndroidUtil;
import cn.evvetra.util.tools.TimeUtil;

import com.umeng.analytics.MobclickAgent;

public class AccountFragment extends BackPressedFragment {
	private static final String KEY_USER = "key_user";
	private GsonUser user;
	public Button syncButton = null;
	private TextView textAccountName = null;
	private TextView textLastBackupTime = null;
	private TextView textSyncResult = null;
	private MyApplication myApplication = null;
	private LinearLayout linearProgress = null;

	public static AccountFragment newInstance(GsonUser user) {
		AccountFragment fragment = new AccountFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(KEY_USER, user);
		fragment.setArguments(bundle);
		return fragment;
	}

	public AccountFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_account_main, container,
				false);
		textAccountName = (TextView) rootView.findViewById(R.id.text_view_account_name);
		textLastBackupTime = (TextView) rootView
				.findViewById(R.id.text_view_last_backup_time);
		textSyncResult = (TextView) rootView
				.findViewById(R.id.text_view_account_sync_result);
		linearProgress = (LinearLayout) rootView
				.findViewById(R.id.linear_layout_account_progress);
		rootView.findViewById(R.id.text_view_account_logout)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((AccountServerActivity) getActivity()).accountQuit();
					}
				});
		syncButton = (Button) rootView.findViewById(R.id.button_account_sync);
		syncButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After starting, the view is redrawn from whatever task the application now
				// holds: the new one, or the old one when there was no network.
				startSyncData();
				setViewSyncState(myApplication.syncAccountTask);
			}
		});
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// user is read here, before setViewSyncState, which needs it for the login error check.
		user = getArguments().getParcelable(KEY_USER);
		textAccountName.setText(user.userName);
		myApplication = (MyApplication) getActivity().getApplication();
		if (myApplication.syncAccountTask != null) {
			myApplication.syncAccountTask.setAccountFragment(this);
		}
		setViewSyncState(myApplication.syncAccountTask);
	}

	@Override
	public void onStart() {
		// The title is set on every start.
		getActivity().setTitle(R.string.app_activity_backup_data);
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AccountFragment"); //统计页面
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AccountFragment"); //统计页面
	}

	@Override
	public void onDestroyView() {
		// Pairs with setAccountFragment, so the task is not left holding this fragment after its
		// views are gone.
		if (myApplication.syncAccountTask != null) {
			myApplication.syncAccountTask.clearAccountFragment();
		}
		super.onDestroyView();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void startSyncData() {
		if (AndroidUtil.isNetUsable(getActivity())) {
			// Any earlier task in MyApplication is replaced. executeOnExecutor with the thread
			// pool needs API 11, hence the target annotation, and the task is given no parameters.
			myApplication.syncAccountTask = new SyncAccountTask(myApplication, user);
			myApplication.syncAccountTask.setAccountFragment(this);
			myApplication.syncAccountTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new CheckVersion[0]);
		} else {
			Toast.makeText(getActivity(), R.string.toast_error_no_network,
					Toast.LENGTH_SHORT).show();
		}
	}

	public void setViewSyncState(SyncAccountTask syncAccountTask) {
		setViewLastSyncTime();
		// Four states, in priority order: a login error disables sync outright; no task yet allows
		// sync; a live task shows progress; a finished task shows its status text and allows
		// another run.
		if (user != null && user.loginError) {
			syncButton.setEnabled(false);
			textSyncResult.setVisibility(View.VISIBLE);
			linearProgress.setVisibility(View.GONE);
			textSyncResult.setText(R.string.text_status_account_error);
		} else if (syncAccountTask == null) {
			// 任务未开始
			syncButton.setEnabled(true);
			textSyncResult.setVisibility(View.GONE);
			linearProgress.setVisibility(View.GONE);
		} else if (syncAccountTask.isTaskLive()) {
			// 任务执行中
			syncButton.setEnabled(false);
			textSyncResult.setVisibility(View.GONE);
			linearProgress.setVisibility(View.VISIBLE);
		} else {
			// 任务结束
			syncButton.setEnabled(true);
			textSyncResult.setVisibility(View.VISIBLE);
			linearProgress.setVisibility(View.GONE);
			textSyncResult.setText(syncAccountTask.getStatusString());
		}
	}

	public void setViewLastSyncTime() {
		long lastSyncTime = Preference.getLastSyncTime(getActivity());
		String timeString = "---";
		// A stored time of zero or less shows the placeholder instead of a date.
		if (lastSyncTime > 0) {
			timeString = TimeUtil.getLocalFullTimeString(lastSyncTime);
		}
		textLastBackupTime.setText(getString(R.string.data_backup_last_backup_time,
				timeString));
	}
}
