package cn.evvetra.account.util;

/**
 * Holds shared constants: the version-check interval, reserved tag names, server endpoint URLs and
 * the query parameter names sent to them. Each endpoint is concatenated from URL_HOST once, when
 * the class initializes.
 */
public class ConfigData {
  /**
   * 3*24*3600 = 259200 fits in an int, and the trailing 1000L makes the final product a long:
   * 259200000 ms.
   */
  public static final long CHECK_VERSION_INTERVAL_TIME = 3 * 24 * 3600 * 1000L;//3 days
  public static final String TAG_INIT = "tag_init";
  /**
   * Every endpoint is this host with a path appended, so it must end with "/". The system
   * property bookkeeping.server points runs and tests at a replacement server.
   */
  public static final String URL_HOST = System.getProperty("bookkeeping.server", "https://bookkeeping.example/");
  /**
   * These are built at class initialization, so bookkeeping.server must be set before ConfigData
   * is first used.
   */
  public static final String URL_CHECK_VERSION = URL_HOST + "api/checkversion/";
  public static final String URL_REGISTER = URL_HOST + "api/register/";
  public static final String URL_LOGIN = URL_HOST + "api/login/";
  public static final String URL_REQUEST_CAPTCHA = URL_HOST + "api/requestcaptcha/";
  public static final String URL_MODIFY_PASSWORD = URL_HOST + "api/modifypassword/";
  public static final String URL_UPLOAD_ACCOUNTS = URL_HOST + "api/uploadaccounts/";
  public static final String URL_GET_ACCOUNTS = URL_HOST + "api/getaccounts/";

  public static final String URL_PARAM_KEY_EMAIL = "email";
  public static final String URL_PARAM_KEY_LANGUAGE = "language";
  public static final String URL_PARAM_KEY_PASSWORD = "password";
  /**
   * CheckVersion sends version, package and language as GET parameters.
   */
  public static final String URL_PARAM_KEY_VERSION = "version";
  public static final String URL_PARAM_KEY_PACKAGE = "package";
  public static final String URL_PARAM_KEY_TOKEN = "token";
  public static final String URL_PARAM_KEY_DATA = "data";
  public static final String URL_PARAM_KEY_LAST_SYNC_TIME = "last_sync";
  public static final String URL_PARAM_KEY_OLD_PASSWORD = "old_password";
  public static final String URL_PARAM_KEY_CHANGE_PASSWORD_KEY = "change_password_key";
  public static final String INIT_ACCOUNT_DESCRIPTION = "init account";

  /**
   * Utils.importTags skips TAG_INIT and TAG_TRANSFER, and ViewHolderBalance counts bills tagged
   * TAG_TRANSFER as transfers.
   */
  public static final String TAG_TRANSFER = "tag_transfer";
}
