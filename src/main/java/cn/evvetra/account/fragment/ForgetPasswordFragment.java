/*
 * Runs a two-step password reset. The user first asks for a captcha by email, then submits the
 * email, a new password and that captcha. Each step checks its inputs on the UI thread, then
 * starts an AsyncTask that runs a SimpleHttpRunnable in the background and parses the JSON reply
 * with Gson in onPostExecute. The two task fields track the request in flight, and back presses
 * and view teardown read them to decide what to cancel. Server error messages go into the info
 * text view, while HTTP and parse failures show a toast and are sent to Utils.reportError.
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

public class ForgetPasswordFragment extends BackPressedFragment implements View.OnClickListener,
		TextView.OnEditorActionListener {
	private static final String TAG = "RegisterFragment";

	private FrameLayout progressBar;
	private EditText editEmail, editCaptcha, editNewPassword;
	private TextView textAccountInfo;

	/**
	 * Each task field is non-null from the moment its task is started until the reply is handled
	 * or the task is cancelled, and onBackPressed reads it to decide whether to consume the back
	 * press.
	 */
	private RequestCaptchaTask requestCaptchaTask = null;
	private ModifyPasswordTask modifyPasswordTask = null;

	public static ForgetPasswordFragment newInstance() {
		ForgetPasswordFragment fragment = new ForgetPasswordFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(
				R.layout.fragment_account_forget_password, container, false);

		editEmail = (EditText) view.findViewById(R.id.edit_text_account_email);
		// Only the email and new-password fields get editor listeners, so pressing DONE in the
		// captcha field never reaches onEditorAction.
		editEmail.setOnEditorActionListener(this);
		editCaptcha = (EditText) view
				.findViewById(R.id.edit_text_account_captcha);
		editNewPassword = (EditText) view
				.findViewById(R.id.edit_text_new_password);
		editNewPassword.setOnEditorActionListener(this);

		progressBar = (FrameLayout) view
				.findViewById(R.id.fragment_account_progress_bar);

		view.findViewById(R.id.button_request_captcha).setOnClickListener(this);
		view.findViewById(R.id.button_modify_password).setOnClickListener(this);

		textAccountInfo = (TextView) view
				.findViewById(R.id.text_view_account_info);

		return view;
	}

	@Override
	public void onStart() {
		// The activity title is set every time the fragment starts, before the base class runs its
		// own onStart.
		getActivity().setTitle(R.string.app_fragment_forget_password);
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The page-end call here pairs with the page-start call in onResume, so analytics time
		// only the span when the page is in the foreground.
		MobclickAgent.onPageEnd("ForgetPasswordFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ForgetPasswordFragment");
	}

	@Override
	public void onDestroyView() {
		// Hiding the keyboard first keeps it from staying on screen after this fragment's view is
		// gone.
		AndroidUtil.closeKeyboard(this);
		// A reply after this would find no activity.
		if (null != modifyPasswordTask) {
			modifyPasswordTask.cancel(true);
			modifyPasswordTask = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_request_captcha:
			requestCaptcha();
			break;
		case R.id.button_modify_password:
			modifyPassword();
			break;
		}
	}

	/**
	 * Pressing DONE in the email field asks for a captcha, and pressing DONE in the password field
	 * submits the change. Any DONE returns true so the IME takes no default action, and other
	 * action ids return false.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean rc = false;
		if (EditorInfo.IME_ACTION_DONE == actionId) {
			switch (v.getId()) {
			case R.id.edit_text_account_email:
				requestCaptcha();
				break;
			case R.id.edit_text_new_password:
				modifyPassword();
				break;
			}
			rc = true;
		}
		return rc;
	}

	/**
	 * A captcha request is cancelled and its spinner hidden. A pending password change is left
	 * running, but the back press is still consumed until that reply clears the field. With no
	 * task running this returns false, and the host handles back as usual.
	 */
	@Override
	public boolean onBackPressed() {
		boolean rc = false;
		if (null != requestCaptchaTask) {
			requestCaptchaTask.cancel(true);
			requestCaptchaTask = null;
			progressBar.setVisibility(View.GONE);
			rc = true;
		} else if (null != modifyPasswordTask) {
			rc = true;
		}
		return rc;
	}

	private void requestCaptcha() {
		// The network check comes first, so with no usable network no field is validated and only
		// the no-network toast appears.
		if (AndroidUtil.isNetUsable(getActivity())) {
			String email = editEmail.getEditableText().toString().trim();
			if (TextUtils.isEmpty(email)) {
				Toast.makeText(getActivity(), R.string.toast_error_no_email,
						Toast.LENGTH_SHORT).show();
			} else if (!AndroidUtil.isEmail(email)) {
				Toast.makeText(getActivity(), R.string.toast_error_email,
						Toast.LENGTH_SHORT).show();
			} else {
				// An AsyncTask instance can execute only once, so the old request is cancelled and
				// a fresh task replaces it in the field.
				if (null != requestCaptchaTask) {
					requestCaptchaTask.cancel(true);
				}
				requestCaptchaTask = new RequestCaptchaTask(getActivity());
				requestCaptchaTask.execute(email);
			}
		} else {
			Toast.makeText(getActivity(), R.string.toast_error_no_network,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void modifyPassword() {
		if (AndroidUtil.isNetUsable(getActivity())) {
			String email = editEmail.getEditableText().toString().trim();
			String captcha = editCaptcha.getEditableText().toString().trim();
			String password = editNewPassword.getEditableText().toString()
					.trim();
			// The checks run in order and only the first failure is shown. The password must be 6
			// to 16 characters after trimming, so "abc12" (5 characters) fails. The captcha must
			// be exactly 6 characters.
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
			} else if (TextUtils.isEmpty(captcha) || captcha.length() != 6) {
				Toast.makeText(getActivity(), R.string.toast_error_captcha,
						Toast.LENGTH_SHORT).show();
			} else {
				if (null != modifyPasswordTask) {
					modifyPasswordTask.cancel(true);
				}
				modifyPasswordTask = new ModifyPasswordTask(getActivity());
				// The argument order must match the indices read in doInBackground: 0 is the
				// email, 1 the password and 2 the captcha.
				modifyPasswordTask.execute(email, password, captcha);
			}
		} else {
			Toast.makeText(getActivity(), R.string.toast_error_no_network,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends the email to the captcha endpoint and reports the outcome in the info text view or in
	 * a toast.
	 */
	private class RequestCaptchaTask extends AsyncTask<String, Void, Void> {

		/**
		 * The context is captured when the task is created and used for toasts and error reports
		 * once the reply comes back.
		 */
		private Context context;
		private SimpleHttpRunnable httpRunnable;

		public RequestCaptchaTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... params) {
			httpRunnable = new SimpleHttpRunnable(ConfigData.URL_REQUEST_CAPTCHA);
			// The email travels as a query parameter on a GET request.
			httpRunnable.addGetList(new NameValuePair(ConfigData.URL_PARAM_KEY_EMAIL, params[0]));
			httpRunnable.run();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A cancelled task changes nothing. Otherwise the field is cleared first, so a later
			// back press is no longer consumed by this finished request.
			if (!isCancelled()) {
				progressBar.setVisibility(View.GONE);
				requestCaptchaTask = null;
				if (httpRunnable.isOk()) {
					try {
						Gson gson = new Gson();
						// The anonymous TypeToken subclass keeps the generic type argument that
						// erasure would otherwise drop, so Gson can build the typed result bean.
						Type objectType = new TypeToken<GsonResultObjectBean<Object>>() {
						}.getType();
						GsonResultObjectBean<Object> gsonResult = gson
								.fromJson(httpRunnable.resString, objectType);
						// Gson returns null for an empty body, and that case is reported the same
						// way as malformed JSON.
						if (null != gsonResult) {
							// The keyboard is closed only once a reply has been parsed, so the
							// user can read the result in the info text.
							AndroidUtil.closeKeyboard(ForgetPasswordFragment.this);
							// A code of 0 means the captcha was sent; any other code shows the
							// server's own error text.
							if (0 == gsonResult.code) {
								textAccountInfo
										.setText(R.string.button_account_captcha_send_sucessfully);
							} else {
								textAccountInfo.setText(gsonResult.error);
							}
						} else {
							Toast.makeText(context,
									R.string.toast_failing_to_parse_json,
									Toast.LENGTH_SHORT).show();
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
					// A failed HTTP result is reported with the full URL, the response code and
					// the body.
					Toast.makeText(context,
							R.string.toast_response_code_error,
							Toast.LENGTH_SHORT).show();
					Utils.reportError(context, httpRunnable.fullUrlString,
							httpRunnable.responseCode, httpRunnable.resString);
				}
			}
		}
	}

	/**
	 * Posts the email, the new password and the captcha, and on success stores the returned user
	 * and notifies the host activity.
	 */
	private class ModifyPasswordTask extends AsyncTask<String, Void, Void> {
		private SimpleHttpRunnable httpRunnable;
		private Context context;

		public ModifyPasswordTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... params) {
			httpRunnable = new SimpleHttpRunnable(ConfigData.URL_MODIFY_PASSWORD);
			httpRunnable.addPostList(new NameValuePair(ConfigData.URL_PARAM_KEY_EMAIL, params[0]));
			httpRunnable.addPostList(new NameValuePair(ConfigData.URL_PARAM_KEY_PASSWORD, params[1]));
			// The captcha is sent under the change-password key parameter.
			httpRunnable.addPostList(new NameValuePair(ConfigData.URL_PARAM_KEY_CHANGE_PASSWORD_KEY,
					params[2]));
			httpRunnable.run();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!isCancelled()) {
				// The field is cleared before the UI is updated, which ends onBackPressed
				// consuming back presses for this request.
				modifyPasswordTask = null;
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
								// The user is saved before the activity is notified, so stored
								// preferences already hold the returned user when
								// modifyPasswordSuccess runs.
								Preference.saveGsonUser(context, gsonResult.data);
								// The cast requires the fragment to be hosted by
								// AccountServerActivity.
								AccountServerActivity registerActivity = (AccountServerActivity) getActivity();
								registerActivity.modifyPasswordSuccess(gsonResult.data);
							} else {
								// A rejected change is shown in the info text view rather than in
								// a toast.
								textAccountInfo.setText(gsonResult.error);
							}
						} else {
							Toast.makeText(context,
									R.string.toast_failing_to_parse_json,
									Toast.LENGTH_SHORT).show();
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
