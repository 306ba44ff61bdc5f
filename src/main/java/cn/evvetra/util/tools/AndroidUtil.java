/*
 * Static helpers over Android services and framework calls: network state, input checks, hiding
 * the keyboard, sharing text, and reading app and device details. Each method stands alone, and
 * the class keeps no state beyond one compiled pattern.
 */
package cn.evvetra.util.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.regex.Pattern;

public class AndroidUtil {

    /**
     * Needs word characters, dots, plus signs or hyphens before a single @, then at least two
     * dot-separated labels after it, so a host name with no dot fails.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isNetUsable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as unusable.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean isSdcardUsable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void closeKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // Only a focused view supplies a window token to hide the keyboard from; with no focus the
        // call does nothing.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Does nothing while the fragment is not attached to an activity.
     */
    public static void closeKeyboard(Fragment fragment) {
        closeKeyboard(fragment.getActivity());
    }

    public static void shareString(Context context, String title, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        Intent chooser = Intent.createChooser(intent, title);
        // The new-task flag lets the chooser start from a context that is not an activity, such as
        // the application context.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string stands for an unknown version instead of an exception.
            return "";
        }
    }

    public static String getSystemInfo() {
        return "Model: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\r\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * With density 2.0, 16 dp gives 32 pixels; the result is a float and is not rounded.
     */
    public static float getNewDigitFromDpToPx(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
