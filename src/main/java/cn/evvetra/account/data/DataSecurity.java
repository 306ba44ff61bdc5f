/*
 * Keeps a copy of the bill database and of the preference.xml shared preferences file in a backup
 * folder on external storage, and brings them back when the local database is gone. backupData
 * copies both files out. checkData copies the database back only when no local copy exists, then
 * re-applies a fixed set of preference keys parsed from the backed-up XML. If no sync token was
 * restored, it clears the upload times so the bills merge with the server again. resetSoftWare and
 * deleteBackUpDB remove data, and every method finds the folder through getBackupDir.
 */
package cn.evvetra.account.data;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.evvetra.util.tools.FileUtil;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Backups live in this app's own directory on external storage. Every method silently does
 * nothing when that directory cannot be resolved.
 */
public class DataSecurity {

    private static final String TAG = "DataSecurity";

    /**
     * 删除备份的数据库
     */
    public static void deleteBackUpDB(Context context) {
        // Only the database copy is removed; a backed-up preference.xml stays.
        File backupsDir = getBackupDir(context);
        if (backupsDir != null) {
            File targetFile = new File(backupsDir, DBHelper.DB_NAME);
            if (targetFile.exists()) targetFile.delete();
        }
    }

    /**
     * 恢复原始设置，清除所有的
     */
    public static void resetSoftWare(Context context) {
        // 清除设置数据
        Preference.clearPreference(context);

        // 清除本地的数据库
        File sourceFile = new File(context.getFilesDir().getParentFile(), "databases/");
        // The app's data directory is the parent of getFilesDir(), so this path points at its
        // databases folder.
        FileUtil.removeAllFile(sourceFile.getAbsolutePath(), false);

        // 清除备份的数据和数据库
        sourceFile = getBackupDir(context);
        // Skipped when no backup folder can be resolved, which leaves any backup in place.
        if (sourceFile != null)
            FileUtil.removeAllFile(sourceFile.getAbsolutePath(), true);
    }

    /**
     * 备份数据和preference
     */
    public static void backupData(Context context) {
        // Nothing is copied when no backup folder is available.
        File backupsDir = getBackupDir(context);
        if (backupsDir != null) {
            // 备份数据库
            File targetFile = new File(backupsDir, DBHelper.DB_NAME);
            File sourceFile = new File(context.getFilesDir().getParentFile(),
                    "databases/" + DBHelper.DB_NAME);
            // Each file is copied in its own try block, so a failed database copy does not stop
            // the preference copy. A missing source is skipped, leaving any earlier backup of that
            // file unchanged.
            if (sourceFile.exists()) {
                try {
                    FileUtil.copyFile(sourceFile, targetFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // 备份preference
            targetFile = new File(backupsDir, "preference.xml");
            // This is the only preference file that is backed up.
            sourceFile = new File(context.getFilesDir().getParentFile(),
                    "shared_prefs/preference.xml");
            if (sourceFile.exists()) {
                try {
                    FileUtil.copyFile(sourceFile, targetFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 检查数据是否丢失，丢失则从备份中恢复数据
     */
    public static void checkData(Context context) {
        File backupsDir = getBackupDir(context);
        if (backupsDir != null) {
            // 检查数据库
            File sourceFile = new File(backupsDir, DBHelper.DB_NAME);
            // getFilesDir() and its parent are checked before the database path is built, because
            // the target sits under that parent.
            File tempFileDir = context.getFilesDir();
            if (tempFileDir == null || tempFileDir.getParentFile() == null) return;
            File targetFile = new File(context.getFilesDir().getParentFile(),
                    "databases/" + DBHelper.DB_NAME);
            // Restores only when a backup exists and the local database is missing, so an existing
            // database is never overwritten. For example, if the app's data is cleared but the
            // external backup survives, the database is copied back here.
            if (sourceFile.exists() && !targetFile.exists()) {
                try {
                    // token stays empty unless a token entry with a non-empty value is restored
                    // below. It decides the final step of the restore.
                    String token = "";
                    // 恢复数据库
                    FileUtil.copyFile(sourceFile, targetFile);

                    // 开始解析文档，用于恢复preference
                    sourceFile = new File(backupsDir, "preference.xml");
                    // Preferences are restored only together with a restored database, never on
                    // their own.
                    if (sourceFile.exists()) {
                        DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
                        // 禁止DOCTYPE，防止外部实体注入
                        try {
                            domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException ignored) {
                            // 解析器不支持该特性时按默认方式解析
                        }
                        DocumentBuilder domBuilder = domfac.newDocumentBuilder();
                        Element rootElement = domBuilder.parse(sourceFile).getDocumentElement();
                        // String entries carry their value as element text, so the first child
                        // node is read. Only the eight keys listed below are restored, and all
                        // other names are ignored.
                        NodeList selectTagName = rootElement.getElementsByTagName("string");
                        if (selectTagName != null) {
                            Element tempElement;
                            String tempName, tempValue;
                            Node tempNode;
                            for (int i = 0; i < selectTagName.getLength(); i++) {
                                tempElement = (Element) selectTagName.item(i);
                                if (tempElement != null) {
                                    tempName = tempElement.getAttribute("name");
                                    if (!TextUtils.isEmpty(tempName)) {
                                        tempNode = tempElement.getFirstChild();
                                        if (tempNode != null) {
                                            tempValue = tempNode.getNodeValue();
                                            if (!TextUtils.isEmpty(tempValue)) {
                                                if (Preference.KEY_SELECT_TAG.equals(tempName)) {
                                                    Preference.saveStringValue(context,
                                                            Preference.KEY_SELECT_TAG, tempValue);
                                                } else if (Preference.KEY_TAGS.equals(tempName)) {
                                                    Preference.saveStringValue(context,
                                                            Preference.KEY_TAGS, tempValue);
                                                } else if (Preference.KEY_ACCOUNTS.equals(tempName)) {
                                                    Preference.saveStringValue(context,
                                                            Preference.KEY_ACCOUNTS, tempValue);
                                                } else if (Preference.KEY_ACCOUNT_USER.equals(tempName)) {
                                                    Preference.saveStringValue(context,
                                                            Preference.KEY_ACCOUNT_USER, tempValue);
                                                } else if (Preference.KEY_ACCOUNT_TOKEN.equals(tempName)) {
                                                    // Kept so that the step after parsing knows a sync
                                                    // token came back.
                                                    token = tempValue;
                                                    Preference.saveStringValue(context,
                                                            Preference.KEY_ACCOUNT_TOKEN, tempValue);
                                                } else if (Preference.KEY_TEMPLATE_RECEIVER
                                                        .equals(tempName)) {
                                                    Preference.saveStringValue(context,
                                                            Preference.KEY_TEMPLATE_RECEIVER, tempValue);
                                                } else if (Preference.KEY_TEMPLATE_SUBJECT
                                                        .equals(tempName)) {
                                                    Preference.saveStringValue(context,
                                                            Preference.KEY_TEMPLATE_SUBJECT, tempValue);
                                                } else if (Preference.KEY_TEMPLATE_BODY
                                                        .equals(tempName)) {
                                                    Preference.saveStringValue(context,
                                                            Preference.KEY_TEMPLATE_BODY, tempValue);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // int and boolean entries carry their value in the value attribute rather
                        // than as text.
                        selectTagName = rootElement.getElementsByTagName("int");
                        if (selectTagName != null) {
                            Element tempElement;
                            String tempName, tempValue;
                            for (int i = 0; i < selectTagName.getLength(); i++) {
                                tempElement = (Element) selectTagName.item(i);
                                if (tempElement != null) {
                                    tempName = tempElement.getAttribute("name");
                                    if (!TextUtils.isEmpty(tempName)) {
                                        tempValue = tempElement.getAttribute("value");
                                        if (!TextUtils.isEmpty(tempValue)) {
                                            if (Preference.KEY_SETTING_FIRST_DAY_OF_WEEK.equals(tempName)) {
                                                // A value that is not a whole number makes
                                                // Integer.valueOf throw, and the outer catch then
                                                // ends the restore.
                                                Preference.saveFirstDayOfWeek(context,
                                                        Integer.valueOf(tempValue));
                                            } else if (Preference.KEY_SETTING_FIRST_DAY_OF_MONTH
                                                    .equals(tempName)) {
                                                Preference.saveFirstDayOfMonth(context,
                                                        Integer.valueOf(tempValue));
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        selectTagName = rootElement.getElementsByTagName("boolean");
                        if (selectTagName != null) {
                            Element tempElement;
                            String tempName, tempValue;
                            for (int i = 0; i < selectTagName.getLength(); i++) {
                                tempElement = (Element) selectTagName.item(i);
                                if (tempElement != null) {
                                    tempName = tempElement.getAttribute("name");
                                    if (!TextUtils.isEmpty(tempName)) {
                                        tempValue = tempElement.getAttribute("value");
                                        if (!TextUtils.isEmpty(tempValue)) {
                                            if (Preference.KEY_SETTING_SHOW_BALANCE_ADDED.equals(tempName)) {
                                                // Any value other than "true" is saved as false.
                                                Preference.saveShowBalanceAdded(context,
                                                        "true".equals(tempValue));
                                            } else if (Preference.KEY_SETTING_SHOW_CURRENCY_FORMAT
                                                    .equals(tempName)) {
                                                Preference.saveShowCurrencyFormat(context,
                                                        "true".equals(tempValue));
                                            } else if (Preference.KEY_SETTING_SHOW_ITEM_TIME.equals(tempName)) {
                                                Preference.saveShowItemTime(context,
                                                        "true".equals(tempValue));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // 如果令牌为空
                    if (token.length() == 0) {
                        // 将数据库中的所有的同步标志置0，用作和服务器合并
                        SyncAccountData.clearServiceUploadTime(context);
                    }
                } catch (Exception e) {
                    // Any failure, whether from the copy, the parser or a number, is printed and
                    // ends checkData. The database may already be restored, but the remaining
                    // entries and the upload-time reset do not run.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when external storage is not mounted. The backup sits in the backup folder of
     * getExternalFilesDir(null), .../Android/data/<package>/files, this app's own directory.
     */
    private static File getBackupDir(Context context) {
        File backupsDir = null;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            backupsDir = context.getExternalFilesDir(null);
            // getExternalFilesDir can return null even when storage is mounted. The fallback
            // builds the same .../Android/data/<package>/files/backup path by hand from the
            // storage root.
            if (backupsDir == null) {
                backupsDir = Environment.getExternalStorageDirectory();
                if (backupsDir == null) return null;
                backupsDir = new File(backupsDir, "Android/data/" + context.getPackageName() + "/files/backup");
            } else {
                backupsDir = new File(backupsDir, "backup");
            }

            // The folder is created on first use. The path is returned whether or not mkdirs
            // succeeds, and callers build file paths on it.
            if (!backupsDir.exists()) {
                backupsDir.mkdirs();
            }
        }

        return backupsDir;
    }
}
