/*
 * Signs up a new user by email and password. Clicking the register button or pressing Done in the
 * confirm-password box runs registerAccount, which checks the network and inputs and then starts
 * one RegisterTask that posts the form while a progress overlay shows. On success the returned
 * user is saved to Preference and handed to the hosting AccountServerActivity; a server error
 * shows its message, and a bad response is shown and reported. Back press, view destruction and a
 * new attempt each cancel the running task.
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

/**
 * 注册Fragment
 */
public class RegisterFragment extends BackPressedFragment implements View.OnClickListener, TextView.OnEditorActionListener {
    
    @SuppressWarnings("unused")
    private static final String TAG = "RegisterFragment";

    /** 邮箱输入框 */
    private EditText editEmail;
    /** 密码输入框 */
    private EditText editPassword;
    /** 确认密码输入框 */
    private EditText editRepassword;
    /** 进度条 */
    private FrameLayout progressBar;
    /** 注册任务 */
    private RegisterTask registerTask = null;
    
    public static RegisterFragment newInstance() {
        RegisterFragment registerFragment = new RegisterFragment();
        return registerFragment;
    }
    
    /**
     * Inflates the form and wires the register button and the Done action of the confirm-password
     * field to the same registration path.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_account_register, container, false);
        editEmail = (EditText) v.findViewById(R.id.edit_text_account_email);
        editPassword = (EditText) v.findViewById(R.id.edit_text_account_password);
        editRepassword = (EditText) v.findViewById(R.id.edit_text_account_repassword);
        editRepassword.setOnEditorActionListener(this);
        progressBar = (FrameLayout) v.findViewById(R.id.fragment_account_progress_bar);
        v.findViewById(R.id.button_account_register).setOnClickListener(this);
        return v;
    }
    
    @Override
    public void onStart() {
        getActivity().setTitle(R.string.app_fragment_register_free);
        super.onStart();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RegisterFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RegisterFragment");
    }

    @Override
    public void onDestroyView() {
        AndroidUtil.closeKeyboard(this);
        // A reply after this would find no activity.
        if (registerTask != null) {
            registerTask.cancel(true);
            registerTask = null;
        }
        super.onDestroyView();
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.button_account_register:
            registerAccount();
            break;
        }
    }
    
    /**
     * 注册用户
     */
    private void registerAccount() {
        // Checks run in order and stop at the first failure, each with its own toast: network,
        // empty email, email format, password length, then matching confirmation.
        if (AndroidUtil.isNetUsable(getActivity())) {
            String email = editEmail.getEditableText().toString().trim();
            String password = editPassword.getEditableText().toString().trim();
            // All three inputs are trimmed first, so surrounding spaces never count toward the
            // password length.
            String repassword = editRepassword.getEditableText().toString().trim();
            if (TextUtils.isEmpty(email)) {
                Toast.makeText(getActivity(), R.string.toast_error_no_email, 
                        Toast.LENGTH_SHORT).show();
            } else if (!AndroidUtil.isEmail(email)) {
                Toast.makeText(getActivity(), R.string.toast_error_email, 
                        Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 16) {
                // Reached when the trimmed password is outside 6 to 16 characters inclusive:
                // "abc12" (5) fails, "abc123" (6) passes.
                Toast.makeText(getActivity(), R.string.toast_error_password, 
                        Toast.LENGTH_SHORT).show();
            } else if (!password.equals(repassword)) {
                Toast.makeText(getActivity(), R.string.toast_error_passwords_different, 
                        Toast.LENGTH_SHORT).show();
            } else {
                // Only one request runs at a time: a previous task is cancelled before the new one
                // starts with email and password as params[0] and params[1].
                if (registerTask != null) {
                    registerTask.cancel(true);
                }
                registerTask = new RegisterTask(getActivity());
                registerTask.execute(email, password);
            }
        } else {
            Toast.makeText(getActivity(), R.string.toast_error_no_network, 
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
        // Only the Done action registers and is consumed; other actions return false so the
        // default handling goes on.
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            registerAccount();
            return true;
        }
        return false;
    }
    
    /**
     * Consumes the back press only while a request is running, cancelling it and hiding the
     * progress overlay; otherwise false lets the default back handling run.
     */
    @Override
    public boolean onBackPressed() {
        if (registerTask != null) {
            registerTask.cancel(true);
            registerTask = null;
            progressBar.setVisibility(View.GONE);
            return true;
        }
        return false;
    }
    
    /**
     * 注册的异步任务
     */
    private class RegisterTask extends AsyncTask<String, Void, Void> {
        
        /**
         * Context taken at construction and used for strings, toasts, preferences and error
         * reports after the request.
         */
        private Context context;
        private SimpleHttpRunnable httpRunnable = null;
        
        public RegisterTask(Context context) {
            this.context = context;
        }
        
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            // Runs on the background thread: email and password go in the POST body, the app's
            // language string as a GET parameter, and run() performs the request in place so the
            // result fields are filled by the time onPostExecute reads them.
            httpRunnable = new SimpleHttpRunnable(ConfigData.URL_REGISTER);
            httpRunnable.addPostList(new NameValuePair(ConfigData.URL_PARAM_KEY_EMAIL, params[0]));
            httpRunnable.addPostList(new NameValuePair(ConfigData.URL_PARAM_KEY_PASSWORD, params[1]));
            httpRunnable.addGetList(new NameValuePair(ConfigData.URL_PARAM_KEY_LANGUAGE, context.getString(R.string.language)));
            httpRunnable.run();
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            // A cancelled task leaves registerTask and the overlay to whoever cancelled it.
            if (!isCancelled()) {
                registerTask = null;
                progressBar.setVisibility(View.GONE);
                if (httpRunnable.isOk()) {
                    try {
                        Gson gson = new Gson();
                        // The TypeToken keeps the generic GsonUser type so Gson can fill
                        // resultBean.data.
                        Type gsonStringType = new TypeToken<GsonResultObjectBean<GsonUser>>(){}.getType();
                        GsonResultObjectBean<GsonUser> resultBean = gson.fromJson(httpRunnable.resString, gsonStringType);
                        if (resultBean != null) {
                            // Code 0 means success; any other code shows the server's error text.
                            if (resultBean.code == 0) {
                                // Saves the user before notifying the host, which must be an
                                // AccountServerActivity for the cast to hold.
                                Preference.saveGsonUser(context, resultBean.data);
                                ((AccountServerActivity)getActivity()).registerSuccess(resultBean.data);
                            } else {
                                Toast.makeText(context, resultBean.error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // An empty body parses to null, which is handled like malformed JSON.
                            Toast.makeText(context, R.string.toast_failing_to_parse_json, Toast.LENGTH_SHORT).show();
                            Utils.reportError(context, httpRunnable.fullUrlString, httpRunnable.responseCode, httpRunnable.resString);
                        }
                    } catch (JsonSyntaxException e) {
                        // 解析json字符串异常
                        Toast.makeText(context, R.string.toast_failing_to_parse_json, Toast.LENGTH_SHORT).show();
                        Utils.reportError(context, httpRunnable.fullUrlString, httpRunnable.responseCode, httpRunnable.resString);
                    }
                } else {
                    // A failed request or error status shows a toast and is reported with the URL,
                    // response code and body.
                    Toast.makeText(context, R.string.toast_response_code_error, Toast.LENGTH_SHORT).show();
                    Utils.reportError(context, httpRunnable.fullUrlString, httpRunnable.responseCode, httpRunnable.resString);
                }
            }
        }
    }
}
