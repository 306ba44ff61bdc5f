/*
 * Signs a user in. After local checks on the email and password, LoginTask posts the credentials
 * in the background. On a success code it stores the returned user and hands it to the hosting
 * AccountServerActivity. The loginTask field tracks the request in flight: back presses and view
 * teardown cancel it, and onPostExecute clears it. The register and forgot-password links only ask
 * the host activity to switch screens, so the fragment must live in an AccountServerActivity.
 */
package cn.evvetra.account.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvetra.account.AccountServerActivity;
import cn.evvetra.account.R;
import cn.evvetra.account.bean.GsonResultObjectBean;
import cn.evvetra.account.bean.GsonUser;
import cn.evvetra.account.data.Preference;
import cn.evvetra.account.util.ConfigData;
import cn.evvetra.account.util.Utils;
import cn.evvetra.util.net.NameValuePair;
import cn.evvetra.util.net.SimpleHttpRunnable;
import cn.evvetra.util.tools.AndroidUtil;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

public class LoginFragment extends BackPressedFragment implements
		View.OnClickListener, TextView.OnEditorActionListener {
	private static final String TAG = "LoginFragment";

	private FrameLayout progressBar;
	private EditText editEmail, editPassword;

	/**
	 * Non-null only while a login request is pending, which is what makes onBackPressed cancel it
	 * and consume the press.
	 */
	private LoginTask loginTask = null;

	public static LoginFragment newInstance() {
		LoginFragment fragment = new LoginFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_account_login, container, false);

		editEmail = (EditText) view.findViewById(R.id.edit_text_account_email);
		editPassword = (EditText) view.findViewById(R.id.edit_text_account_password);
		// Only the password field listens for editor actions, so DONE there submits the login.
		editPassword.setOnEditorActionListener(this);
		progressBar = (FrameLayout) view.findViewById(R.id.fragment_account_progress_bar);

		// The login button and the two text links all route through onClick by view id.
		view.findViewById(R.id.button_account_login).setOnClickListener(this);
		view.findViewById(R.id.text_view_register_free).setOnClickListener(this);
		view.findViewById(R.id.text_view_forget_password).setOnClickListener(this);

		return view;
	}

	@Override
	public void onStart() {
		// The title is set on each start, before the base onStart runs.
		getActivity().setTitle(R.string.app_fragment_login);
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LoginFragment");
	}

	@Override
	public void onDestroyView() {
		// The keyboard is hidden and any pending login is cancelled before the view is torn down,
		// so no reply is handled without a view.
		AndroidUtil.closeKeyboard(this);
		// A reply after this would find no activity.
		if (null != loginTask) {
			loginTask.cancel(true);
			loginTask = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_account_login:
			loginAccount();
			break;
		case R.id.text_view_register_free:
			// Both links delegate screen changes to the host activity; the cast fails if the
			// fragment is hosted elsewhere.
			AccountServerActivity loginActivity = (AccountServerActivity) getActivity();
			loginActivity.goToRegister();
			break;
		case R.id.text_view_forget_password:
			AccountServerActivity activity = (AccountServerActivity) getActivity();
			activity.goToForgetPassword();
			break;
		}
	}

	private void loginAccount() {
		// Checks run in order and stop at the first failure: network, empty email, email format,
		// then a trimmed password length of 6 to 16. For example, a 17-character password is
		// rejected before any request is sent.
		if (AndroidUtil.isNetUsable(getActivity())) {
			String email = editEmail.getEditableText().toString().trim();
			String password = editPassword.getEditableText().toString().trim();
			if (TextUtils.isEmpty(email)) {
				Toast.makeText(getActivity(), R.string.toast_error_no_email,
						Toast.LENGTH_SHORT).show();
			} else if (!AndroidUtil.isEmail(email)) {
				Toast.makeText(getActivity(), R.string.toast_error_email,
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(password) || password.length() < 6
					|| password.length() > 16) {
				Toast.makeText(getActivity(), R.string.toast_error_password,
						Toast.LENGTH_SHORT).show();
			} else {
				// A new task replaces any earlier one, because an AsyncTask can execute only once.
				if (null != loginTask) {
					loginTask.cancel(true);
				}
				loginTask = new LoginTask(getActivity());
				loginTask.execute(email, password);
			}
		} else {
			Toast.makeText(getActivity(), R.string.toast_error_no_network,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean rc = false;
		// Any DONE action triggers a login and is reported as handled, while other actions fall
		// through to the IME default.
		if (EditorInfo.IME_ACTION_DONE == actionId) {
			loginAccount();
			rc = true;
		}
		return rc;
	}

	@Override
	public boolean onBackPressed() {
		boolean rc = false;
		// Cancelling hides the spinner at once, since onPostExecute will not run its handling for
		// a cancelled task.
		if (null != loginTask) {
			loginTask.cancel(true);
			loginTask = null;
			progressBar.setVisibility(View.GONE);
			rc = true;
		}
		return rc;
	}

	private class LoginTask extends AsyncTask<String, Void, Void> {
		private Context context;
		private SimpleHttpRunnable httpRunnable;

		public LoginTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... params) {
			httpRunnable = new SimpleHttpRunnable(ConfigData.URL_LOGIN);
			// The credentials go in the POST body, while the language comes from the language
			// string resource and is added as a query parameter.
			httpRunnable.addPostList(new NameValuePair(ConfigData.URL_PARAM_KEY_EMAIL, params[0]));
			httpRunnable.addPostList(new NameValuePair(ConfigData.URL_PARAM_KEY_PASSWORD, params[1]));
			httpRunnable.addGetList(new NameValuePair(ConfigData.URL_PARAM_KEY_LANGUAGE, context.getString(R.string.language)));
			httpRunnable.run();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The field is cleared before the spinner is hidden, so back presses are no longer
			// consumed once the reply arrives.
			if (!isCancelled()) {
				loginTask = null;
				progressBar.setVisibility(View.GONE);
				if (httpRunnable.isOk()) {
					try {
						Gson gson = new Gson();
						Type objectType = new TypeToken<GsonResultObjectBean<GsonUser>>() {
						}.getType();
						GsonResultObjectBean<GsonUser> gsonResult = gson
								.fromJson(httpRunnable.resString, objectType);
						if (null != gsonResult) {
							if (0 == gsonResult.code) {
								// The user is stored before loginSuccess runs, so the activity can
								// rely on saved preferences.
								Preference.saveGsonUser(context, gsonResult.data);
								AccountServerActivity activity = (AccountServerActivity) getActivity();
								activity.loginSuccess(gsonResult.data);
							} else {
								// Server rejections show the server's error text in a toast, as
								// this screen has no info text view.
								Toast.makeText(context, gsonResult.error,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(context,
									R.string.toast_failing_to_parse_json,
									Toast.LENGTH_SHORT).show();
							// Unparseable replies, including an empty body that Gson turns into
							// null, are reported with the URL, response code and body.
							Utils.reportError(context, httpRunnable.fullUrlString,
									httpRunnable.responseCode, httpRunnable.resString);
						}
					} catch (JsonSyntaxException e) {
						Toast.makeText(context,
								R.string.toast_failing_to_parse_json,
								Toast.LENGTH_SHORT).show();
						Utils.reportError(context, httpRunnable.fullUrlString,
								httpRunnable.responseCode, httpRunnable.resString);
					}
				} else {
					Toast.makeText(context,
							R.string.toast_response_code_error,
							Toast.LENGTH_SHORT).show();
					Utils.reportError(context, httpRunnable.fullUrlString,
							httpRunnable.responseCode, httpRunnable.resString);
				}
			}
		}
	}
}
