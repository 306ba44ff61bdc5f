/*
 * Shows a lock pattern grid that either sets a new pattern or checks the one drawn, depending on
 * the SET_PASSWORD boolean from the launching intent or from saved state. All the work happens in
 * the pattern listener. In set mode, the first pattern of four or more cells is held in
 * enterPassword, and a matching second draw is saved through Preference and finishes with
 * RESULT_OK. In check mode, the SHA-256 of the pattern string is compared with the stored value. A
 * mismatch or a short pattern shows red error text and the Wrong display mode.
 */
package cn.evvetra.account;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import cn.evvetra.account.data.Preference;
import cn.evvetra.account.lock.LockPatternUtils;
import cn.evvetra.account.lock.LockPatternView;
import cn.evvetra.util.tools.Security;

import java.util.List;

/**
 * 密码界面
 */
public class PasswordActivity extends ParentActivity {

    /**
     * Intent extra key read in onCreate; a true value switches the screen from checking the
     * pattern to setting a new one.
     */
    public static final String SET_PASSWORD = "set_password";
    /**
     * Bundle key used only for saved state; it holds the same string as SET_PASSWORD.
     */
    private static final String KEY_INSTANCE_STATE_SET_PASSWORD = "set_password";

    // 是否为设置密码
    private boolean setPassword = false;
    /**
     * Pattern string from the first draw in set mode; null or empty means no first draw is
     * pending, so the next valid draw is taken as the first one.
     */
    private String enterPassword = null;
    private LockPatternView mLockPatternView;
    private TextView passwordInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_password);
        // Saved state takes precedence over the intent, so the mode survives recreation; a missing
        // extra defaults to check mode.
        if (savedInstanceState != null) {
            setPassword = savedInstanceState.getBoolean(KEY_INSTANCE_STATE_SET_PASSWORD);
        } else {
            setPassword = getIntent().getBooleanExtra(SET_PASSWORD, false);
        }
        if (setPassword) {
            // 添加返回按钮
            showBackButton();
        }
        mLockPatternView = (LockPatternView) findViewById(R.id.lock_pattern_view_lock_pattern);
        passwordInfo = (TextView) findViewById(R.id.text_view_lock_info);
        passwordInfo.setTextColor(Color.WHITE);
        mLockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                // Patterns shorter than four cells are rejected in both modes: a three-cell draw
                // only shows the too-short message and never reaches the comparisons below.
                if (pattern.size() >= 4) {
                    if (setPassword) {
                        if (TextUtils.isEmpty(enterPassword)) {
                            mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                            enterPassword = LockPatternUtils.patternToString(pattern);
                            passwordInfo.setText(getApplicationContext().getString(R.string.string_password_set_second_password));
                            passwordInfo.setTextColor(Color.WHITE);
                            // The grid is cleared for the confirmation draw; enterPassword stays
                            // set, so the next valid draw goes to the comparison branch.
                            mLockPatternView.clearPattern();
                        } else {
                            if (enterPassword.equals(LockPatternUtils.patternToString(pattern))) {
                                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                                Preference.savePassword(getApplicationContext(), true, enterPassword);
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                // Resetting enterPassword makes a mismatch restart the set flow
                                // from the first draw, rather than allowing another confirmation
                                // attempt.
                                enterPassword = null;
                                passwordInfo.setText(getString(R.string.string_password_password_error_different));
                                passwordInfo.setTextColor(Color.RED);
                                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                            }
                        }
                    } else {
                        // The stored value is compared with the SHA-256 of the pattern string;
                        // equals is called on what getSetPassword returns, so that value must be
                        // non-null here.
                        if (Preference.getSetPassword(getApplicationContext()).equals(Security.getSHA256(LockPatternUtils.patternToString(pattern)))) {
                            // 正确
                            mLockPatternView.clearPattern();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            passwordInfo.setText(getApplicationContext().getString(R.string.string_password_password_error));
                            passwordInfo.setTextColor(Color.RED);
                            mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        }
                    }
                } else {
                    passwordInfo.setText(getApplicationContext().getString(R.string.string_password_password_error_little));
                    passwordInfo.setTextColor(Color.RED);
                    mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                }
            }
        });
        // The initial prompt matches the mode; the listener overwrites this text after each draw.
        if (setPassword) {
            passwordInfo.setText(getString(R.string.string_password_set_first_password));
        } else {
            passwordInfo.setText(getString(R.string.string_password_enter_password));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_INSTANCE_STATE_SET_PASSWORD, setPassword);
    }

    @Override
    public void onBackPressed() {
        // Reports cancellation explicitly so the caller can tell leaving apart from a successful
        // set or check.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
