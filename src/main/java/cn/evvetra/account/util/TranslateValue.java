/*
 * Converts values between three forms. Stored preference strings join lists with ";" and write
 * blank entries as the placeholders "empty" or "Default account". In memory a blank entry is "",
 * and on screen it becomes a localized resource string. Save methods undo the matching read
 * methods by comparing against the same resource strings. Money is converted between a long count
 * of hundredths and decimal text or doubles through BigDecimal.
 */
package cn.evvetra.account.util;

import android.content.Context;
import android.text.TextUtils;

import cn.evvetra.account.R;
import cn.evvetra.account.bean.BillBean;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class TranslateValue {
  /**
   * Placeholder written in place of a blank account name, so that its position survives in the
   * ";"-joined string.
   */
  public static final String PREFERENCE_DEFAULT_ACCOUNT = "Default account";
  /**
   * Placeholder for the blank first tag; translateTagsToPreference puts it at index 0.
   */
  public static final String PREFERENCE_DEFAULT_TAG = "empty";
  private static final String PREFERENCE_ARRAY_SEPARATE = ";";
  /**
   * @return the tags split from the string, or the default array in resources
   * (a single-element array if defaults are not accepted) when the string is empty;
   * the first element is always replaced by an empty string
   */
  public static String[] translateTagsFromPreference(Context mContext, String tagsString, boolean acceptDefault) {
    String[] tagsArray = null;
    if (!TextUtils.isEmpty(tagsString)) {
      // split drops trailing empty strings, so "food;rent;" gives two elements, and ";;" gives
      // none and falls back to the defaults below.
      tagsArray = tagsString.split(PREFERENCE_ARRAY_SEPARATE);
      if (tagsArray.length <= 0) {
        tagsArray = null;
      }
    }
    if (tagsArray == null) {
      if (acceptDefault) {
        tagsArray = mContext.getResources().getStringArray(R.array.array_tags);
      } else {
        tagsArray = new String[1];
      }
    }
    // Index 0 is the blank tag slot; in a stored string it holds the "empty" placeholder.
    tagsArray[0] = "";
    return tagsArray;
  }
  public static String translateTagsToPreference(String[] tagsArray) {
    String tags = PREFERENCE_DEFAULT_TAG;
    // With null or at most one element, only the placeholder is stored, with no separator.
    if (tagsArray != null && tagsArray.length > 1) {
      // This overwrites element 0 of the caller's array with the placeholder.
      tagsArray[0] = PREFERENCE_DEFAULT_TAG;
      StringBuilder tagsString = new StringBuilder();
      // Blank tags are dropped, so ["", "food", "", "rent"] becomes "empty;food;rent;" with a
      // trailing separator.
      for (String temp : tagsArray) {
        if (!TextUtils.isEmpty(temp)) {
          tagsString.append(temp);
          tagsString.append(PREFERENCE_ARRAY_SEPARATE);
        }
      }
      tags = tagsString.toString();
    }
    return tags;
  }
  public static String translateTagFromPreference(String tag) {
    return PREFERENCE_DEFAULT_TAG.equals(tag) ? "" : tag;
  }
  public static String translateTagToPreference(String tag) {
    return TextUtils.isEmpty(tag) ? PREFERENCE_DEFAULT_TAG : tag;
  }
  public static String[] translateAccountsFromPreference(String accountsString) {
    // "" splits to one empty element, while ";" splits to none, which the branch below handles.
    String[] accountsArray = accountsString.split(PREFERENCE_ARRAY_SEPARATE);
    if (accountsArray.length < 1) {
      accountsArray = new String[] {""};
    } else {
      for (int i = 0; i < accountsArray.length; i++) {
        if (PREFERENCE_DEFAULT_ACCOUNT.equals(accountsArray[i])) {
          accountsArray[i] = "";
        }
      }
    }
    return accountsArray;
  }
  public static String translateAccountsToPreference(String[] accountsArray) {
    String accounts = "";
    StringBuilder accountsString = new StringBuilder();
    // Blank names become the placeholder instead of being dropped, so ["", "Cash"] gives "Default
    // account;Cash;", which reads back as ["", "Cash"].
    for (String temp : accountsArray) {
      if (!TextUtils.isEmpty(temp)) {
        accountsString.append(temp);
        accountsString.append(PREFERENCE_ARRAY_SEPARATE);
      } else {
        accountsString.append(PREFERENCE_DEFAULT_ACCOUNT);
        accountsString.append(PREFERENCE_ARRAY_SEPARATE);
      }
    }
    accounts = accountsString.toString();
    return accounts;
  }
  public static String translateAccountFromPreference(String account) {
    return PREFERENCE_DEFAULT_ACCOUNT.equals(account) ? "" : account;
  }
  public static String translateAccountToPreference(String account) {
    return TextUtils.isEmpty(account) ? PREFERENCE_DEFAULT_ACCOUNT : account;
  }
  /**
   * Reverses getReadAccount for one name: the localized empty-account label maps back to "".
   */
  public static String getSaveAccount(Context mContext, String account) {
    String emptyReadAccount = mContext.getString(R.string.default_empty_account_name);
    return emptyReadAccount.equals(account) ? "" : account;
  }
  public static BillBean getSaveAccount(Context mContext, BillBean account) {
    // The name change is made on the result of clone(); the passed bill's fields are not assigned
    // here.
    BillBean newAccount = account.clone();
    String emptyReadAccount = mContext.getString(R.string.default_empty_account_name);
    if (emptyReadAccount.equals(account.accountName)) {
      newAccount.accountName =  "";
    }
    return newAccount;
  }
  public static String getReadAccount(Context mContext, String account) {
    // null and "" are handled apart: null means all accounts, while "" is the unnamed account.
    if (account == null) {
      account = mContext.getString(R.string.default_all_accounts);
    } else if (account.length() == 0) {
      account = mContext.getString(R.string.default_empty_account_name);
    }
    return account;
  }
    
  public static String getSaveTag(Context mContext, String tag) {
    String emptyReadTag = mContext.getString(R.string.default_empty_tag_name);
    return emptyReadTag.equals(tag) ? "" : tag;
  }
  public static String getReadTag(Context mContext, String tag) {
    return TextUtils.isEmpty(tag) ?
               mContext.getString(R.string.default_empty_tag_name)
               : tag;
  }
  public static String getReadDescription(Context mContext, String description) {
    return TextUtils.isEmpty(description) ?
               mContext.getString(R.string.default_empty_remark)
               : description;
  }
  public static String[] getReadAccountArray(Context mContext, String[] accountArray) {
    String[] tempAccountsArray = new String[accountArray.length];
    for (int i = 0; i < accountArray.length; i++) {
      if (TextUtils.isEmpty(accountArray[i])) {
        tempAccountsArray[i] = mContext.getString(R.string.default_empty_account_name);
      } else {
        tempAccountsArray[i] = accountArray[i];
      }
    }
    return tempAccountsArray;
  }
  public static ArrayList<String> getReadAccountList(Context mContext, String[] accountArray) {
    ArrayList<String> tempAccountsList = new ArrayList<String>(accountArray.length);
    for (String temp : accountArray) {
      if (TextUtils.isEmpty(temp)) {
        tempAccountsList.add(mContext.getString(R.string.default_empty_account_name));
      } else {
        tempAccountsList.add(temp);
      }
    }
    return tempAccountsList;
  }
  /**
   * Each bill supplies only its accountName, and the localized empty-account label is stored as
   * "".
   */
  public static String[] getSaveAccountArray(Context mContext, ArrayList<BillBean> accountList) {
    String emptyReadAccount = mContext.getString(R.string.default_empty_account_name);
    int length = accountList.size();
    String[] saveAccounts = new String[length];
    for (int i = 0; i < length; i++) {
      if (emptyReadAccount.equals(accountList.get(i).accountName)) {
        saveAccounts[i] =  "";
      } else {
        saveAccounts[i] = accountList.get(i).accountName;
      }
    }
    return saveAccounts;
  }
  public static String[] getReadTagArray(Context mContext, String[] tagArray) {
    String[] tempTagsArray = new String[tagArray.length];
    for (int i = 0; i < tagArray.length; i++) {
      if (TextUtils.isEmpty(tagArray[i])) {
        tempTagsArray[i] = mContext.getString(R.string.default_empty_tag_name);
      } else {
        tempTagsArray[i] = tagArray[i];
      }
    }
    return tempTagsArray;
  }
  /**
   * Money is held as a long count of hundredths, and this divisor converts between that count and
   * the decimal value.
   */
  public static final BigDecimal int100 = new BigDecimal(100);
  public static double getMoneyDouble(long moneyLong) {
    BigDecimal money = new BigDecimal(moneyLong);
    // A long divided by 100 to two decimals is always exact, so the rounding mode never applies:
    // 12345 gives 123.45.
    return money.divide(int100, 2, BigDecimal.ROUND_HALF_EVEN).doubleValue();
  }
  public static String getMoneyString(DecimalFormat decimalFormat, long moneyLong) {
    BigDecimal money = new BigDecimal(moneyLong);
    // Without a format the BigDecimal text is used, so -5 gives "-0.05". With a format, the value
    // passes through a double first.
    return (decimalFormat == null) ? 
               money.divide(int100, 2, BigDecimal.ROUND_HALF_EVEN).toString() :
               decimalFormat.format(money.divide(int100, 2, BigDecimal.ROUND_HALF_EVEN).doubleValue());
  }
  public static String getMoneyString(DecimalFormat decimalFormat, double moneyDouble) {
    String s;
    if (decimalFormat == null) {
      // new BigDecimal(double) takes the exact binary value and then rounds half-even to two
      // places, so 0.125 gives "0.12".
      BigDecimal money = new BigDecimal(moneyDouble);
      s =  money.setScale(2, BigDecimal.ROUND_HALF_EVEN).toString();
    } else {
      s = decimalFormat.format(moneyDouble);
    }
    return s;
  }
  public static long getMoneyInLong(String moneyString) throws NumberFormatException {
    // Grouping commas are stripped first, so "1,234.5" gives 123450. Non-numeric text makes
    // BigDecimal throw NumberFormatException.
    moneyString = moneyString.replace(",", "");
    BigDecimal moneyDecimal = new BigDecimal(moneyString);
    // longValue drops any fraction left after scaling, so "12.345" gives 1234.
    return moneyDecimal.multiply(int100).longValue();
  }
}
