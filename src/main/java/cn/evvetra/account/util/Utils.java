package cn.evvetra.account.util;

import android.content.Context;

import cn.evvetra.account.bean.AccountBean;
import cn.evvetra.account.data.Preference;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Utils {

  /**
   * Appends trimmed tags from the bills to the stored tags. Existing order is kept. Blanks,
   * duplicates and the reserved TAG_TRANSFER and TAG_INIT are skipped. Returns the result of
   * saveArrayTags.
   */
  public static boolean importTags(Context context, ArrayList<AccountBean> accountList) {
    String[] tagsArray = Preference.getTags(context, false);
    // Copied into an ArrayList because the list from Arrays.asList is fixed-size and add would
    // throw.
    List<String> tagsList = new ArrayList<String>(Arrays.asList(tagsArray));
    String tempTag;
    for (AccountBean temp : accountList) {
      tempTag = temp.tag.trim();
      if (tempTag.length() > 0
           && !tagsList.contains(tempTag)
           && !ConfigData.TAG_TRANSFER.equals(tempTag)
           && !ConfigData.TAG_INIT.equals(tempTag)) {
        tagsList.add(tempTag);
      }
    }
    tagsArray = new String[tagsList.size()];
    for (int i = 0; i < tagsArray.length; i++) {
      tagsArray[i] = tagsList.get(i);
    }
    return Preference.saveArrayTags(context, tagsArray);
  }

  /**
   * Appends account names of the bills that are not yet stored, in bill order, then saves the
   * whole list and returns the result of saveArrayAccounts.
   */
  public static boolean importAccountNames(Context context, ArrayList<AccountBean> accountList) {
    String[] accountNamesArray = Preference.getAccounts(context);
    List<String> accountNamesList = new ArrayList<String>(Arrays.asList(accountNamesArray));
    for (AccountBean temp : accountList) {
      String accountName = temp.accountName.trim();
      if (accountName.length() > 0 && !accountNamesList.contains(accountName)) {
        accountNamesList.add(accountName);
      }
    }
    accountNamesArray = new String[accountNamesList.size()];
    for (int i = 0; i < accountNamesArray.length; i++) {
      accountNamesArray[i] = accountNamesList.get(i);
      if (accountNamesArray[i].length() <= 0) {
        accountNamesArray[i] = "";
      }
    }
    return Preference.saveArrayAccounts(context, accountNamesArray);
  }

  /**
   * report an http error to the analytics service
   * @param mContext
   * @param urlString
   * @param responseCode
   * @param returnString
   */
  public static void reportError(Context mContext,
                                 String urlString, int responseCode,
                                 String returnString) {
    // Null url and response text are written as "null".
    MobclickAgent.reportError(mContext, "Http error: "
        +"\r\nurlString:" + (urlString == null ? "null" : urlString)
        + " \r\nresponseCode:" + responseCode
        + " \r\nreturnString:" + (returnString == null ? "null" : returnString));
  }

  /**
   * Linear scan. Appends only when no equal string is already present.
   */
  public static void addNorepeatStringToList(ArrayList<String> list, String string) {
    boolean hasSameItem = false;
    for (String temp : list) {
      if (temp.equals(string)) {
        hasSameItem = true;
        break;
      }
    }
    if (!hasSameItem) {
      list.add(string);
    }
  }

}
