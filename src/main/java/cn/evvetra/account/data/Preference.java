/*
 * Reads and writes the app's settings and small stored state in one private SharedPreferences file
 * named by PREFERENCE_NAME: the signed-in user and its token, the cloud backup account,
 * version-check data, tag and account lists and selections, a hashed password, an email template
 * and display options. Every method is static and opens the file through the given Context, so the
 * class itself keeps no state between calls. Most writers use apply, which returns before the disk
 * write finishes; saveArrayAccounts and saveArrayTags use commit and report whether it succeeded.
 * Getters supply a default for each absent key, so reading before any write is allowed.
 */
package cn.evvetra.account.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.evvetra.account.R;
import cn.evvetra.account.bean.GsonUser;
import cn.evvetra.account.bean.VersionBean;
import cn.evvetra.account.bean.YunAccountBean;
import cn.evvetra.account.util.TranslateValue;
import cn.evvetra.util.tools.Security;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Preference {
	/**
	 * Name of the single private preferences file every method here opens; the KEY_ constants
	 * below name the entries inside it, and the public ones can also be written directly through
	 * saveStringValue.
	 */
	public static final String PREFERENCE_NAME = "preference";
	public static final String KEY_TAGS = "tags";
	public static final String KEY_ACCOUNTS = "accounts";
	public static final String KEY_SELECT_TAG = "select_tag";
	public static final String KEY_SELECT_ACCOUNT = "select_account";
	/**
	 * Kept private so the password flag and hash change only through savePassword and
	 * cancelPassword, and are read only through isSetPassword and getSetPassword.
	 */
	private static final String KEY_SET_PASSWORD = "set_new_password";
	private static final String KEY_PASSWORD = "password";
	
	public static final String KEY_TEMPLATE_RECEIVER = "template_receiver";
	public static final String KEY_TEMPLATE_SUBJECT = "template_subject";
	public static final String KEY_TEMPLATE_BODY = "template_body";
	
	public static final String KEY_SETTING_SHOW_CURRENCY_FORMAT = "show_currency_format";
	public static final String KEY_SETTING_FIRST_DAY_OF_WEEK = "first_day_of_week";
	public static final String KEY_SETTING_FIRST_DAY_OF_MONTH = "first_day_of_month";
	public static final String KEY_SETTING_SHOW_BALANCE_ADDED = "show_balance_added";
	public static final String KEY_SETTING_SHOW_ITEM_TIME = "show_item_time";
	public static final String KEY_SETTING_SHOW_TRANSFER_INFO = "show_transfer_info";
	
	public static final String KEY_VERSION_PACKAGE_NAME = "version_package_name";
	public static final String KEY_VERSION_CODE = "version_code";
	public static final String KEY_VERSION_NAME = "version_name";
	public static final String KEY_VERSION_TITLE = "version_title";
	public static final String KEY_VERSION_CONTENT = "version_content";
	public static final String KEY_VERSION_URL = "version_url";
	public static final String KEY_VERSION_ISENFORCE = "version_is_enforce";
	public static final String KEY_VERSION_UPDATE_TIME = "version_update_time";
	public static final String KEY_VERSION_IGNORE = "version_ignore";
	public static final String KEY_VERSION_CHECK_TIME = "version_check_time";
	
	public static final String KEY_ACCOUNT_TOKEN = "account_token";
	public static final String KEY_ACCOUNT_USER = "account_user";
	public static final String KEY_ACCOUNT_LOGIN_ERROR = "account_login_error";
	public static final String KEY_SYNC_LAST_TIME = "sync_last_time";
	public static final String KEY_SHOW_ALL_HISTORY = "show_all_history";
	public static final String KEY_SHOW_ALL_ACCOUNT_HISTORY = "show_all_account_history";
	public static final String KEY_YUN_ACCOUNT_NAME = "yun_account_name";
	public static final String KEY_YUN_ACCESS_TOKEN = "yun_access_token";
	public static final String KEY_YUN_LAST_BACKUP_TIME = "yun_last_backup_time";
	public static final String KEY_YUN_EXPIRATION_TIME = "yun_expiration_time";
	
	/**
	 * Writes name, token and login-error flag in one edit so they land together; getGsonUser reads
	 * the same three keys back.
	 */
	public static void saveGsonUser(Context context, GsonUser user){
		SharedPreferences preference = context.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(Preference.KEY_ACCOUNT_USER, user.userName);
		editor.putString(Preference.KEY_ACCOUNT_TOKEN, user.token);
		editor.putBoolean(Preference.KEY_ACCOUNT_LOGIN_ERROR, user.loginError);
		// apply queues the disk write and returns at once, yet a read in this process sees the new
		// values right away.
		editor.apply();
	}
	
	/**
	 * Reads the three entries saveGsonUser writes, with "" for the strings and false for the flag
	 * when they are absent.
	 */
	public static GsonUser getGsonUser(Context context) {
		SharedPreferences preference = context.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		GsonUser user = new GsonUser();
		user.userName = preference.getString(Preference.KEY_ACCOUNT_USER, "");
		user.token = preference.getString(Preference.KEY_ACCOUNT_TOKEN, "");
		user.loginError = preference.getBoolean(Preference.KEY_ACCOUNT_LOGIN_ERROR, false);
		// An empty token means no signed-in user, so callers get null rather than an empty object.
		// This is the case when nothing was saved or after clearGsonUser.
		if(user.token.length()==0) user = null;
		return user;
	}
	
	/**
	 * The cloud backup account; never null, and empty when none is stored.
	 */
	public static YunAccountBean getYunAccount(Context context) {
		SharedPreferences preference = context.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		YunAccountBean yunAccount = new YunAccountBean();
		yunAccount.accountName = preference.getString(Preference.KEY_YUN_ACCOUNT_NAME, null);
		yunAccount.accessToken = preference.getString(Preference.KEY_YUN_ACCESS_TOKEN, null);
		yunAccount.lastBackupTime = preference.getLong(Preference.KEY_YUN_LAST_BACKUP_TIME, 0);
		yunAccount.expirationTime = preference.getLong(Preference.KEY_YUN_EXPIRATION_TIME, 0);
		return yunAccount;
	}
	
	/**
	 * A null accountName or accessToken removes that key, because putString with null acts as
	 * remove; getYunAccount then reads it back as null.
	 */
	public static void saveYunAccount(Context context, YunAccountBean yunAccount){
		SharedPreferences preference = context.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(Preference.KEY_YUN_ACCOUNT_NAME, yunAccount.accountName);
		editor.putString(Preference.KEY_YUN_ACCESS_TOKEN, yunAccount.accessToken);
		editor.putLong(Preference.KEY_YUN_LAST_BACKUP_TIME, yunAccount.lastBackupTime);
		editor.putLong(Preference.KEY_YUN_EXPIRATION_TIME, yunAccount.expirationTime);
		editor.apply();
	}
	
	/**
	 * Whether the history shows all bills rather than this month's; nothing writes it yet.
	 */
	public static boolean isShowAllHistory(Context context) {
		return context.getSharedPreferences(Preference.PREFERENCE_NAME, Context.MODE_PRIVATE)
				.getBoolean(Preference.KEY_SHOW_ALL_HISTORY, false);
	}
	
	/**
	 * Whether the history shows all accounts rather than the selected one; nothing writes it yet.
	 */
	public static boolean isShowAllAccountHistory(Context context) {
		return context.getSharedPreferences(Preference.PREFERENCE_NAME, Context.MODE_PRIVATE)
				.getBoolean(Preference.KEY_SHOW_ALL_ACCOUNT_HISTORY, false);
	}
	
	/**
	 * Stamps the current wall-clock time in milliseconds; getLastSyncTime returns 0 until this
	 * runs, and again after clearGsonUser removes the key.
	 */
	public static void saveLastSyncTime(Context context){
		SharedPreferences preference = context.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putLong(Preference.KEY_SYNC_LAST_TIME, System.currentTimeMillis());
		editor.apply();
	}
	
	public static long getLastSyncTime(Context context){
		return context.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE).getLong(Preference.KEY_SYNC_LAST_TIME, 0);
	}
	
	/**
	 * Also drops the last sync time, so after this call getGsonUser returns null and
	 * getLastSyncTime returns 0.
	 */
	public static void clearGsonUser(Context context){
		SharedPreferences preference = context.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.remove(Preference.KEY_ACCOUNT_USER);
		editor.remove(Preference.KEY_ACCOUNT_TOKEN);
		editor.remove(Preference.KEY_ACCOUNT_LOGIN_ERROR);
		editor.remove(Preference.KEY_SYNC_LAST_TIME);
		editor.apply();
	}
	
	/**
	 * Stores every field of the bean in one edit, and getVersionInfo reads all of them back.
	 */
	public static void saveVersionInfo(Context context, VersionBean versionBean){
		SharedPreferences preference = context.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(Preference.KEY_VERSION_PACKAGE_NAME, versionBean.packageName);
		editor.putInt(Preference.KEY_VERSION_CODE, versionBean.versionCode);
		editor.putString(Preference.KEY_VERSION_NAME, versionBean.versionName);
		editor.putString(Preference.KEY_VERSION_TITLE, versionBean.title);
		editor.putString(Preference.KEY_VERSION_CONTENT, versionBean.content);
		editor.putString(Preference.KEY_VERSION_URL, versionBean.downloadUrl);
		editor.putBoolean(Preference.KEY_VERSION_ISENFORCE, versionBean.isEnforce);
		editor.putString(Preference.KEY_VERSION_UPDATE_TIME, versionBean.updateTime);
		editor.putBoolean(Preference.KEY_VERSION_IGNORE, versionBean.ignore);
		editor.putLong(Preference.KEY_VERSION_CHECK_TIME, versionBean.checkTime);
		editor.apply();
	}
	
	/**
	 * Builds a new bean from the stored entries on each call; nothing is cached between calls.
	 */
	public static VersionBean getVersionInfo(Context context){
		SharedPreferences preference = context.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		VersionBean versionBean = new VersionBean();
		// -1 marks that no version info was ever saved, and it triggers the fallback below.
		versionBean.versionCode = preference.getInt(Preference.KEY_VERSION_CODE, -1);
		versionBean.versionName = preference.getString(Preference.KEY_VERSION_NAME, "");
		versionBean.title = preference.getString(Preference.KEY_VERSION_TITLE, "");
		versionBean.content = preference.getString(Preference.KEY_VERSION_CONTENT, "");
		versionBean.downloadUrl = preference.getString(Preference.KEY_VERSION_URL, "");
		versionBean.isEnforce = preference.getBoolean(Preference.KEY_VERSION_ISENFORCE, false);
		versionBean.updateTime = preference.getString(Preference.KEY_VERSION_UPDATE_TIME, "");
		versionBean.packageName = preference.getString(Preference.KEY_VERSION_PACKAGE_NAME, "");
		versionBean.ignore = preference.getBoolean(Preference.KEY_VERSION_IGNORE, false);
		versionBean.checkTime = preference.getLong(Preference.KEY_VERSION_CHECK_TIME, 0);
		// With nothing saved, the bean is filled from this installed package instead: its version
		// code and name and the package name, with ignore set to true. If the lookup throws,
		// versionCode stays -1 and the other fields keep their defaults.
		if(versionBean.versionCode==-1){
			try {
				PackageInfo packageInfo = context.getPackageManager().
						getPackageInfo(context.getPackageName(), 0);
				versionBean.versionCode = packageInfo.versionCode;
				// String.valueOf turns a null versionName into the text "null" rather than leaving
				// the field null.
				versionBean.versionName = String.valueOf(packageInfo.versionName);
				versionBean.packageName = context.getPackageName();
				versionBean.ignore = true;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return versionBean;
	}
	
	/**
	 * Writes any string under any caller-given key in the same file, so a caller can set one of
	 * the public KEY_ entries directly.
	 */
	public static void saveStringValue(Context context, String key, String value){
		SharedPreferences preference = context.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(key, value);
		editor.apply();
	}
	
	/**
	 * The list is stored as one string, "" when absent, and TranslateValue turns it into the
	 * array; acceptDefault is passed through unchanged.
	 */
	public static String[] getTags(Context mContext, boolean acceptDefault){
		String value = mContext.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE).getString(Preference.KEY_TAGS, "");
		return TranslateValue.translateTagsFromPreference(mContext, value, acceptDefault);
	}
	
	public static String[] getAccounts(Context mContext){
		String value = mContext.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE).getString(Preference.KEY_ACCOUNTS, "");
		return TranslateValue.translateAccountsFromPreference(value);
	}
	
	/**
	 * A null or empty array is refused before anything is written, so false can mean nothing
	 * changed. Otherwise the result is commit's, which writes synchronously and reports whether
	 * the write succeeded.
	 */
	public static boolean saveArrayAccounts(Context mContext, String[] accounts){
		if(accounts==null || accounts.length==0) return false;
		SharedPreferences preference = mContext.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		String value = TranslateValue.translateAccountsToPreference(accounts);
		editor.putString(Preference.KEY_ACCOUNTS, value);
		return editor.commit();
	}
	
	/**
	 * There is no empty check here: whatever TranslateValue makes of the array is stored, and
	 * commit's result is returned.
	 */
	public static boolean saveArrayTags(Context mContext, String[] tags){
		SharedPreferences preference = mContext.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		String value = TranslateValue.translateTagsToPreference(tags);
		editor.putString(Preference.KEY_TAGS, value);
		return editor.commit();
	}
	
	/**
	 * A missing selection is read as "" before TranslateValue converts it.
	 */
	public static String getSelectTag(Context mContext){
		String value = mContext.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE).getString(Preference.KEY_SELECT_TAG, "");
		return TranslateValue.translateTagFromPreference(value);
	}
	
	/**
	 * The tag is converted by TranslateValue before storing, and getSelectTag applies the matching
	 * reverse conversion.
	 */
	public static void saveSelectTag(Context mContext, String tag){
		SharedPreferences preference = mContext.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(Preference.KEY_SELECT_TAG, TranslateValue.translateTagToPreference(tag));
		editor.apply();
	}
	
	public static String getSelectAccount(Context mContext){
		String value = mContext.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE).getString(Preference.KEY_SELECT_ACCOUNT, "");
		return TranslateValue.translateAccountFromPreference(value);
	}
	
	/**
	 * Same pairing as saveSelectTag, using the account converters.
	 */
	public static void saveSelectAccount(Context mContext, String account){
		SharedPreferences preference = mContext.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(Preference.KEY_SELECT_ACCOUNT, TranslateValue.translateAccountToPreference(account));
		editor.apply();
	}
	
	/**
	 * The flag and the value's SHA-256 are written in one edit, so they are applied together.
	 */
	public static void savePassword(Context mContext, boolean isSet, String password){
		SharedPreferences preference = mContext.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(Preference.KEY_SET_PASSWORD, isSet);
		// The password text itself isn't stored. A caller checks an entry by hashing it the same
		// way and comparing the result with getSetPassword.
		editor.putString(Preference.KEY_PASSWORD, Security.getSHA256(password));
		editor.apply();
	}
	
	/**
	 * The flag is read on its own, so it is false while a hash is still present when savePassword
	 * was called with isSet false.
	 */
	public static boolean isSetPassword(Context mContext){
		return mContext.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE).getBoolean(Preference.KEY_SET_PASSWORD, false);
	}
	
	/**
	 * The flag is cleared and the stored value removed.
	 */
	public static void cancelPassword(Context mContext){
		SharedPreferences preference = mContext.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(Preference.KEY_SET_PASSWORD, false);
		editor.remove(Preference.KEY_PASSWORD);
		editor.apply();
	}
	
	/**
	 * The SHA-256 of the saved password, or "" when none is saved.
	 */
	public static String getSetPassword(Context mContext){
		return mContext.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE).getString(Preference.KEY_PASSWORD, "");
	}
	
	/**
	 * Returns receiver, subject and body in that order. When unset, subject falls back to the
	 * app_name string resource, body to data_email_body_content and receiver to "".
	 */
	public static String[] getTemplate(Context mContext){
		SharedPreferences preference = mContext.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		return new String[]{
			preference.getString(Preference.KEY_TEMPLATE_RECEIVER, ""),
			preference.getString(Preference.KEY_TEMPLATE_SUBJECT, mContext.getString(R.string.app_name)),
			preference.getString(Preference.KEY_TEMPLATE_BODY, mContext.getString(R.string.data_email_body_content))
		};
	}
	
	/**
	 * Writes all three template parts in one edit; a null part removes its key, so getTemplate
	 * falls back to the default for it.
	 */
	public static void saveTemplate(Context mContext, String receiver,
			String subject, String body){
		SharedPreferences preference = mContext.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(Preference.KEY_TEMPLATE_RECEIVER, receiver);
		editor.putString(Preference.KEY_TEMPLATE_SUBJECT, subject);
		editor.putString(Preference.KEY_TEMPLATE_BODY, body);
		editor.apply();
	}
	
	/**
	 * Returns 0 when never saved; the number means whatever the callers that save it intend.
	 */
	public static int getFirstDayOfWeek(Context mContext){
		return mContext.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE).getInt(Preference.KEY_SETTING_FIRST_DAY_OF_WEEK, 0);
	}
	
	public static void saveFirstDayOfWeek(Context mContext, int firstDay){
		SharedPreferences preference = mContext.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt(Preference.KEY_SETTING_FIRST_DAY_OF_WEEK, firstDay);
		editor.apply();
	}
	
	/**
	 * Defaults to 0 when never saved, like getFirstDayOfWeek.
	 */
	public static int getFirstDayOfMonth(Context mContext){
		return mContext.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE).getInt(Preference.KEY_SETTING_FIRST_DAY_OF_MONTH, 0);
	}
	
	public static void saveFirstDayOfMonth(Context mContext, int firstDay){
		SharedPreferences preference = mContext.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt(Preference.KEY_SETTING_FIRST_DAY_OF_MONTH, firstDay);
		editor.apply();
	}
	
	/**
	 * Defaults to false, while isShowItemTime and isShowTransferInfo default to true.
	 */
	public static boolean isShowBalanceAdded(Context mContext){
		return mContext.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE).getBoolean(Preference.KEY_SETTING_SHOW_BALANCE_ADDED, false);
	}
	
	public static void saveShowBalanceAdded(Context mContext, boolean display){
		SharedPreferences preference = mContext.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(Preference.KEY_SETTING_SHOW_BALANCE_ADDED, display);
		editor.apply();
	}
	
	/**
	 * getDecimalFormat reads this same key, so turning the flag on also changes how amounts are
	 * formatted there.
	 */
	public static boolean isShowCurrencyFormat(Context mContext){
		return mContext.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE).getBoolean(Preference.KEY_SETTING_SHOW_CURRENCY_FORMAT, false);
	}
	
	public static void saveShowCurrencyFormat(Context mContext, boolean display){
		SharedPreferences preference = mContext.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(Preference.KEY_SETTING_SHOW_CURRENCY_FORMAT, display);
		editor.apply();
	}
	
	/**
	 * Defaults to true, so item times show until saveShowItemTime stores false.
	 */
	public static boolean isShowItemTime(Context mContext){
		return mContext.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE).getBoolean(Preference.KEY_SETTING_SHOW_ITEM_TIME, true);
	}
	
	public static void saveShowItemTime(Context mContext, boolean display){
		SharedPreferences preference = mContext.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(Preference.KEY_SETTING_SHOW_ITEM_TIME, display);
		editor.apply();
	}
	
	public static boolean isShowTransferInfo(Context mContext){
		return mContext.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE).getBoolean(Preference.KEY_SETTING_SHOW_TRANSFER_INFO, true);
	}
	
	public static void saveShowTransferInfo(Context mContext, boolean display){
		SharedPreferences preference = mContext.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(Preference.KEY_SETTING_SHOW_TRANSFER_INFO, display);
		editor.apply();
	}
	
	/**
	 * When the currency flag is on, the default-locale currency format is returned, cast to
	 * DecimalFormat. Otherwise "##0.##" gives at most two decimals and no grouping: 1234.5 gives
	 * "1234.5", 3.456 gives "3.46" and 2.0 gives "2".
	 */
	public static DecimalFormat getDecimalFormat(Context mContext){
		boolean isShowCurrency = mContext.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE).getBoolean(Preference.KEY_SETTING_SHOW_CURRENCY_FORMAT, false);
		if(isShowCurrency)return (DecimalFormat)NumberFormat.getCurrencyInstance();
		else return new DecimalFormat("##0.##");
	}
	
	/**
	 * Removes every key in the file, including the signed-in user, the password hash and the
	 * selections, not only the display settings.
	 */
	public static void clearPreference(Context mContext){
		SharedPreferences preference = mContext.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.clear();
		editor.apply();
	}
}
