/*
 * Maps a file name or extension to a drawable id. It matches the extension case-insensitively
 * against a small table and falls back to the CSV icon.
 */
package cn.evvetra.account.util;

import cn.evvetra.account.R;

public class FileIconTypeUtil {
  
  private static final String[] extensionNames = {"dir", "csv"};
  /**
   * Parallel to extensionNames: each index pairs an extension with its icon.
   */
  private static final int[] typeIconId = {
    R.drawable.thum_folder, R.drawable.thum_file_csv
  };
  
  public static int getTypeIconIdByFileName(String fileName) {
    // With no dot, lastIndexOf gives -1 and the whole name is used, so "dir" matches and "a.CSV"
    // gives "csv".
    String extensionName = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
    return getTypeIconIdByExtensionName(extensionName);
  }

  public static int getTypeIconIdByExtensionName(String extensionName) {
    extensionName = extensionName.toLowerCase();
    for (int index = 0, length = extensionNames.length; index < length; index ++) {
      if (extensionNames[index].equalsIgnoreCase(extensionName)) {
        return typeIconId[index];
      }
    }
    return R.drawable.thum_file_csv;
  }

}
